/*
 * Undoable addition of a mark: redo inserts the shape into the MarkManager at the shape's current
 * start offset, and undo removes it by name.
 */
package app.ui.shape;

import app.doc.model.DocumentModel;
import app.doc.attrs.command.AttrCommand;

public class ViewCommand extends AttrCommand {
    private ShapeElement shape;
    private MarkManager view;
    private DocumentModel context;

    public ViewCommand(DocumentModel context, MarkManager view, ShapeElement shape) {
        this.context = context;
        this.view = view;
        this.shape = shape;
    }

    @Override
    public boolean redo() {
        DocumentModel doc = this.view.getDocument();
        // The start is read from the shape at redo time rather than stored.
        this.view.insertMark(doc, this.shape.readStart(doc), this.shape);
        return true;
    }

    @Override
    public boolean undo() {
        this.view.removeMark(this.shape.getName());
        return true;
    }

    @Override
    public void dispose() {
        this.shape = null;
        this.view = null;
    }
}
