/*
 * Undoable removal or re-insertion of a mark. flag sets what undo does: true removes the shape's
 * mark by name, and false inserts it again at the recorded start and re-sorts the marks. Redo does
 * the opposite, and both steps refresh the editor for the document if one is found.
 */
package app.ui.shape;

import app.doc.model.DocumentModel;
import app.doc.attrs.command.AttrCommand;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

public class ToggleCommand extends AttrCommand {
    private long startPos;
    private MarkManager view;
    private ShapeElement shape;
    private boolean flag;

    public ToggleCommand(MarkManager view, ShapeElement shape, boolean flag) {
        this.view = view;
        this.shape = shape;
        // Read once, so every later re-insert uses the offset the shape had when the command was
        // made.
        this.startPos = shape.readStart(view.getDocument());
        this.flag = flag;
    }

    @Override
    public boolean undo() {
        applyState(this.flag);
        return true;
    }

    @Override
    public boolean redo() {
        applyState(!this.flag);
        return true;
    }

    private void applyState(boolean state) {
        DocumentModel doc = this.view.getDocument();
        if (state) {
            this.view.removeMark(this.shape.getName());
        } else {
            this.view.insertMark(doc, this.startPos, this.shape);
            // Re-sorting follows an insert only; removal skips it.
            this.view.sortMarks();
        }

        TextEditor ce = EditorHelper.getNavigationService().getEditor(doc);
        if (ce != null)
            ce.refresh();
    }

    @Override
    public void dispose() {
        this.view = null;
        this.shape = null;
    }
}
