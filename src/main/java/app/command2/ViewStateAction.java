/*
 * Saves the document state and the panel mode when built; undo and redo both call applyState to
 * bring the panel back to them, and release drops the panel reference.
 */
package app.command2;

import app.slide.view.ModeChangeEvent;
import app.slide.view.SlideEditorPanel;
import sheet.edit.Command;

public final class ViewStateAction extends Command {
    private SlideEditorPanel view;
    /**
     * 前后状态值
     */
    private int savedState=-1;
    /**
     * 前后模式值
     */
    private int savedMode=-1;
    /**
     * 构造。
     *
     * @param comp 当前文档编辑器
     */
    public ViewStateAction(SlideEditorPanel comp) {
        view = comp;
        savedState = view.getDocument().getState();
        savedMode = comp.getCurrentMode();
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyState();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyState();
        return true;
    }

    private void applyState() {
        // A saved state of -1 skips both the state step and the mode step.
        if (savedState == -1) {
            return;
        }
        int currentState = view.getDocument().getState();
        // 前后状态都在 0..2 之间时只记下当前状态，否则恢复保存的状态
        if ((currentState >= 0 && currentState <= 2) &&
            (savedState >= 0 && savedState <= 2)) {
            // Keeping the current state means the next call compares against it instead of the
            // value captured at construction.
            savedState = currentState;
        }
        else {
            view.setCurrentMode(savedState);
        }
        if(savedMode != view.getCurrentMode()){
            // Saved mode 3 is restored by setting zoom mode 2 and firing a change event from 3 to
            // 2; any other saved mode is passed straight to setModeZoom.
            if(savedMode == 3){
                view.setModeZoom(2);
                view.fireModeChanged(new ModeChangeEvent(view, savedMode, 2));
            }else{
                view.setModeZoom(savedMode);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }
}
