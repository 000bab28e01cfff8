/*
 * Runs an edit command on the stored text editor, chosen by the command id the parent action
 * holds. Id 90 undoes one step, 89 redoes one step, 88 cuts, 67 copies, 86 pastes and 65 selects
 * all; other ids do nothing here. Afterwards it hands the event to the parent action's handling,
 * except after a paste or when one of the copy checks fails.
 */
package app.doc.util;

import emo.system.AppContext2;

import app.editor.input.AutoFormatAction;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class ButtonMenuAction extends AutoFormatAction{
    private TextEditor view;
    private AppContext2 context;

    /**
     * The command id goes to the parent and is read back through getCommandId() in
     * actionPerformed.
     */
    public ButtonMenuAction(AppContext2 context,TextEditor view,int commandId,int command){
        super(context,commandId,command);
        this.view = view;
        this.context = context;
    }



    @Override
    public void actionPerformed(ActionEvent e) {
        int id = getCommandId();
        boolean suc = true;
        // With no view nothing runs, including the parent handling.
        if (view == null){
            return;
        }
        switch(id){
            case 90:
                view.getActionHandler().undoSteps(view, 1);
                break;
            case 89:
                view.getActionHandler().redoSteps(view, 1);
                break;
            case 88:
                view.getActionHandler().cut(view);
                break;
            case 67:
                // Copy is checked by the context both before and after copying; a failed check
                // returns early, so the parent handling is skipped.
                if (!context.canPerform(3856, null, null)) return;
                view.getActionHandler().copy(view);
                if (!context.canPerform(3849, null, null)) return;
                break;
            case 86:
                Cursor saved = view.getCursor();
                if (view != null) {
                    // The clipboard's paste flag and the wait cursor are set only for the duration
                    // of pasteClip; the saved cursor is put back afterwards.
                    context.getClipBoard().isDuringPaste = true;
                    view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                context.getClipBoard().upStateBeforePaste();
                view.getActionHandler().pasteClip(view, -1);
                if (view != null) {
                    context.getClipBoard().isDuringPaste = false;
                    view.setCursor(saved);
                }
                // Clearing suc keeps the parent handling from running after a paste.
                suc = false;
                break;
            case 65:
                view.selectAll();
                break;
            default:break;
        }
        if (suc){
            super.actionPerformed(e);
        }
    }
}
