/*
 * Replays a stored notification when the command is undone or redone. The notification is either a
 * SlideEvent handed to the model's action sink or a ChangeEvent2 handler dispatched through the
 * navigation service against the editor view and target document. The onUndo flag picks the one
 * direction that fires, and runMode picks which of the two payloads is used. release drops all
 * three references.
 */
package app.command2;

import app.attrs.ChangeEvent2;
import app.doc.util.EditorHelper;
import app.imagecache.DocumentModel;
import app.style2.WpDocument;
import app.view.layout.event.SlideEvent;
import sheet.edit.Command;

public final class DeferredCommand extends Command {
    private DocumentModel host;
    private SlideEvent action;
    private ChangeEvent2 callback;
    private boolean onUndo;
    // 模式：0 发送事件，1 交给处理器分发
    private int runMode = MODE_ACTION;
    /**
     * 使用事件
     */
    public static final int MODE_ACTION = 0;
    /**
     * 使用处理器
     */
    public static final int MODE_CALLBACK = 1;

    public DeferredCommand(DocumentModel guest, SlideEvent action, boolean onUndo){
        host = guest;
        this.action = action;
        this.onUndo = onUndo;
    }

    /**
     * With a mode other than MODE_ACTION or MODE_CALLBACK, neither redo nor undo fires anything
     * beyond the base call.
     */
    public DeferredCommand(DocumentModel guest, ChangeEvent2 handler, boolean onUndo, int mode) {
        host = guest;
        this.callback = handler;
        this.onUndo = onUndo;
        this.runMode = mode;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Fires on redo only when onUndo is true; undo below tests the inverse, so each instance
        // fires in exactly one direction.
        if (onUndo) {
            if (runMode == MODE_ACTION) {
                host.setActionSink(action);
            }
            else if (runMode == MODE_CALLBACK) {
                EditorHelper.getNavigationService().dispatch(host.getViewport().getEditorView(),
                        (WpDocument) host.getTarget(), callback);
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (!onUndo) {
            if (runMode == MODE_ACTION) {
                host.setActionSink(action);
            }
            else if (runMode == MODE_CALLBACK) {
                EditorHelper.getNavigationService().dispatch(host.getViewport().getEditorView(),
                        (WpDocument) host.getTarget(), callback);
            }
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        host = null;
        action = null;
        callback = null;
    }
}
