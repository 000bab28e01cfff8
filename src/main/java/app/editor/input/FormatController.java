package app.editor.input;

import app.doc.util.ActionContext;
import app.doc.util.EditCommandHandler;
import app.doc.util.TextEditor;

import emo.system.AppContext2;

/**
 * The command handler of word-processor editors: the text commands of EditCommandHandler, run
 * against the application that owns the editor.
 */
public class FormatController extends EditCommandHandler {
    protected AppContext2 appContext;

    public FormatController() {
    }

    public FormatController(AppContext2 appContext) {
        super(appContext);
        this.appContext = appContext;
    }

    /*
     * The names below are the ones callers use for checkEditable and updateView.
     */

    public boolean canEdit(TextEditor editor, int modCode) {
        return checkEditable(editor, modCode);
    }

    public boolean isActionEnabled(ActionContext context, int modCode) {
        return context instanceof TextEditor && checkEditable((TextEditor) context, modCode);
    }

    /** Checks that the editor may be changed before an action; modCode as for checkEditable. */
    public boolean beginAction(TextEditor editor, int modCode) {
        return checkEditable(editor, modCode);
    }

    /** Brings the view up to date after an action; hint as for updateView. */
    public void endAction(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void refresh(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void notifyChange(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void notifyUpdate(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void fireUpdate(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void fire(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void afterCommand(TextEditor editor, int hint) {
        updateView(editor, hint);
    }

    public void updateState(ActionContext context, int hint) {
        if (context instanceof TextEditor) {
            updateView((TextEditor) context, hint);
        }
    }
}
