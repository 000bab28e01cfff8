/*
 * Undoable command that updates or restores the cells at the document's current cell index in its
 * current text model, then logs every resulting cell value. Redo updates the cells through the
 * lookup helper. Undo restores them from the held formula element.
 */
package app.command2;

import app.attrs.TextDocument;
import app.core.doc.model.TextElement;
import sheet.edit.Command;
import app.attrs.RowSpanElement;
import app.imagecache.DocumentModel;
import app.style2.CellLookup;
import app.style2.WpDocument;
import emo.doors.DoorData;

public final class CellFormulaAction extends Command {

    private DocumentModel owner;
    private RowSpanElement formula;
    int offset = 0;
    private int mode;

    public CellFormulaAction(DocumentModel owner, RowSpanElement formula, int mode) {
        this.owner = owner;
        this.formula = formula;
        this.mode = mode;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        DoorData data = owner.getDocument();
        int flag = owner.getCellIndex();
        TextDocument docModel = owner.getCurrentModel();
		CellLookup.updateCells(docModel, null, data, flag, mode, 1, new Object[0]);
        // The current model must be a WpDocument or this cast throws. Only an editable document
        // gets its values logged.
        if (((WpDocument) docModel).isEditable()) {
            // The loop writes one undo-log entry per cell column, each tagged with the data's
            // current size. A count of zero logs nothing.
            int col = data.getFlags(flag);
            Object value = null;
            for (int i = 0; i < col; i++) {
                value = CellLookup.getCellValueAt(data, flag, i);                
				data.getBinder().getUndoLog().record(data.size(), flag, i, value);
            }
        }
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        DoorData data = owner.getDocument();
        int flag = owner.getCellIndex();
        TextDocument docModel = owner.getCurrentModel();
		// The held formula element is the single source element passed back for restoring.
		CellLookup.restoreCells(docModel, data, flag, mode, 0, new TextElement[] { formula });
        if (((WpDocument) docModel).isEditable()) {
            int col = data.getFlags(flag);
            Object value = null;
            for (int i = 0; i < col; i++) {
                value = CellLookup.getCellValueAt(data, flag, i);
                
				data.getBinder().getUndoLog().record(data.size(), flag, i, value);
            }
        }
        return true;
    }

    public void dispose() {
        super.dispose();
        formula = null;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
