package app.commands;

import app.attrs.FtRangeAttr;
import app.doc.attrs.undo.UndoableCommand;
import app.doc.model.DocumentModel;
import app.layout.page.ShapeNode;

/**
 * Undo step of a change of the row span of a table's text run (CellFormatter.setRowSpan, which
 * makes it before it writes the new span). Undo gives the table's layout state the old span back,
 * execute (and so redo) the new one, through the same setter, as ChangeAction does for the
 * table's other layout values.
 */
public class AlignUndo extends UndoableCommand {

    private ShapeNode host;

    private final int oldSpan;

    private final int newSpan;

    /**
     * workbook and run are the table's document and text run, which the layout state's setter
     * reaches through host itself.
     */
    public AlignUndo(DocumentModel workbook, ShapeNode host, FtRangeAttr run, int oldSpan, int newSpan) {
        this.host = host;
        this.oldSpan = oldSpan;
        this.newSpan = newSpan;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {
            host.getLayoutState().setRowSpan(newSpan);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            host.getLayoutState().setRowSpan(oldSpan);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        host = null;
    }
}
