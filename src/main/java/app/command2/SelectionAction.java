/*
 * Undoable command that selects a set of slide rows in the document, stores a row and optional row
 * data, and posts slide event 104. Undo writes back the saved cell ids, clears the selection and
 * posts event 103. Release detaches the cells only if redo ran last.
 */
package app.command2;

import app.view.layout.event.SlideEvent;
import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import emo.interfaces.graphics.ISolidObject;

public final class SelectionAction extends Command {

    private DocumentModel owner;
    private int row;
    private int[] rowData;
    private PresentationSlide[] cells;
    private int[] rowIndexes;
    private int[] oldValues;
    private boolean done;

    public SelectionAction(DocumentModel view, PresentationSlide[] cells,
			int row, int[] rowData) {
        this.owner = view;
        this.cells = cells;
        this.row = row;
        this.rowData = rowData;
    }

    @Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
        // Row positions are computed on the first redo only and then reused, so later redos select
        // the same rows.
        if (rowIndexes == null) {
			rowIndexes = new int[cells.length];
			for (int i = 0; i < cells.length; i++) {
				rowIndexes[i] = owner.getRowIndexOf(cells[i]);
			}
		}
        if (oldValues == null) {
            oldValues = new int[cells.length];
        }
        // Cell ids, by contrast, are re-read on each redo, and these are what undo restores.
        for (int i = 0; i < cells.length; i++) {
            oldValues[i] = cells[i].getId();
        }
        SlideUtils.prepareLayouts(cells, 3);
        owner.selectRows(rowIndexes);
        int[] temp = null;
        // Row data is passed only when it has more than one entry. A single entry, such as one
        // made by setRow, is sent as null.
        if (rowData != null && rowData.length > 1) {
            temp = rowData;
        }

        owner.setRowData(temp);
        owner.setRow(row);
        SlideEvent event = new SlideEvent(owner, 104);
        event.setIndexes(rowIndexes);
        event.setRow(row);
        owner.setActionSink(event);
        done = true;
        return true;
    }

    @Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// Cells are restored to consecutive rows starting at the first saved row. With first row 5
		// and three cells, rows 5, 6 and 7 get the saved ids and row ends as 7. With no cells, row
		// stays 0.
		int row = 0;
		for (int i = 0; i < cells.length; i++) {
			row = rowIndexes[0] + i;
			owner.restoreCell(row, oldValues[i]);
		}
		owner.getMediator().deSelectAll();
		// The row positions themselves become the row data here.
		owner.setRowData(rowIndexes);
		owner.setRow(row);
		SlideEvent event = new SlideEvent(owner, 103);
		event.setIndexes(rowIndexes);
		event.setRow(row);
		owner.setActionSink(event);
		done = false;
		ISolidObject[] selected = owner.getDocument().getSelectedObjects();
		if (selected != null && selected.length > 0) {
			for (int i = 0; i < selected.length; i++) {
				selected[i].setWantRecalTextSize();
				selected[i].setWantResetContentSize();
			}
		}

		return true;
	}

    @Override
	public void release() {
		super.release();
		if (done && cells != null) {
			for (int i = 0; i < cells.length; i++) {
				cells[i].detachFromDocument(cells[i].getDocumentData(), 104,
						cells[i].getDocumentData().size());
			}
		}
        owner = null;
        if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				cells[i] = null;
			}
			cells = null;
		}
        rowIndexes = null;
        oldValues = null;
    }

    public int getRow() {
        return row;
    }

    /**
     * Keeps the first row-data entry in step with row, creating a one-entry array when none
     * exists.
     */
    public void setRow(int row) {
        this.row = row;
        if (rowData != null) {
            rowData[0] = row;
        } else {
            rowData = new int[]{row};
        }
    }
}
