/*
 * Undoable edit on the first row of a RowSpanElement. Execute inserts content at the end of that
 * row's first cell and updates the row's cell lists; redo re-reads the row and removes its first
 * cell's content. Both methods run between beginWrite and endWrite with edit support switched off.
 * Each then records an AttrChange on a ChangeEvent2, tells the tracker and listeners, and
 * refreshes any views.
 */
package app.style2;

import app.attrs.AttrChange;
import app.attrs.ChangeEvent2;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.doc.attrs.undo.UndoableCommand;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;

class InsertCellsCommand extends UndoableCommand {

	private TextRun firstCell;
	private TextRun[] cells;
	private long startPos;
	final WpDocument owner;
	private RowSpanElement row;
	
	/**
	 * Snapshots the row: firstCell is column 0 and cells holds columns 1 to count-1, so a row of 4
	 * values gives cells of length 3. startPos stores the first cell's length, which execute later
	 * uses as the inserted length.
	 */
	InsertCellsCommand(WpDocument owner, RowSpanElement row, DocumentModel doc){
		this.owner = owner;
		
		int r = row.getFirstRow();
		DoorData sheet = row.getOwnerSheet(owner);
		int count = CellLookup.getValueCount(sheet, r);
		firstCell = (TextRun)sheet.getValueAt(r, 0);
		this.startPos = firstCell.getLength(owner);

		cells = new TextRun[count -1];
		for(int i=1;i<count;i++){
			cells[i-1] = (TextRun)sheet.getValueAt(r, i);
		}
		this.row = row;
	}
	
	@Override
	public boolean execute() {

		try{
			owner.beginWrite();
			owner.getEditSupport().setActive(false);
			
			int r = row.getFirstRow();
			// The insert point is the end position of the row's current first cell, read at
			// execute time rather than taken from the snapshot.
			long pos = CellLookup.getItemAt(row.getOwnerSheet(owner), r, 0).getEndPosition(owner);
			
			// The event is built before the insert with pos-1 as its offset; its position is then
			// set to pos.
			ChangeEvent2 e = new ChangeEvent2(owner, pos-1, startPos, 1, 0);
			e.setPosition(pos);
			
			TextRun[] first = {firstCell};
			TextRun[] empty = new TextRun[]{};
			// Inserts startPos units at pos, so the new content has the same length the first cell
			// had when the command was built.
			this.owner.insertContent(pos, startPos, true);
			Searcher.updateCells(row, owner, row.getFirstRow()+1, 0, 1, empty, first);
			Searcher.updateCells(row, owner, row.getFirstRow(), 1, 0, empty, cells);

			// offset is the distance from the row element's base row to its first row; it is
			// passed to the AttrChange.
			int offset = row.getFirstRow() - row.getBaseRow();
			AttrChange ac = new AttrChange(this.owner, row, r, offset, empty, first);
			e.setChange(ac);
			
			e.setElements(new TextRun[]{row});
			owner.tracker.insertUpdate(owner, pos, startPos, true);
			owner.fireInsertUpdate(e);
			if(this.owner.hasViews()){
				ViewRefresher.refresh(this.owner, row.getStartPosition(owner));
			}
        } finally {
            this.owner.getEditSupport().setActive(true);
            this.owner.endWrite();
			
        }
		return true;
	}

	@Override
	public boolean redo() {
		
		try{
			
			owner.beginWrite();
			owner.getEditSupport().setActive(false);
			// Redo rebuilds firstCell and cells from the sheet, so the snapshot matches the row as
			// it is now rather than as the constructor saw it.
			int r = this.row.getFirstRow();
			int offset = this.row.getFirstRow() - this.row.getBaseRow();
			DoorData sheet = this.row.getOwnerSheet(owner);
			int count = CellLookup.getValueCount(sheet, r);
			this.firstCell = (TextRun)sheet.getValueAt(r, 0);
			this.cells = new TextRun[count -1];
			for(int i=1;i<count;i++){
				this.cells[i-1] = (TextRun)sheet.getValueAt(r, i);
			}
		
			TextRun fc = CellLookup.getItemAt(this.row.getOwnerSheet(owner), r, 0);
			long p = fc.getStartPosition(owner);
			long p1 = fc.getLength(owner);
			// The removal covers the first cell from its start for its full length, and the event
			// offset is one before that start.
			ChangeEvent2 e = new ChangeEvent2(this.owner, p-1, p1, 2, 0);
			
			this.owner.removeContent(p, p1, true);
			TextRun[] first = new TextRun[]{fc};
			TextRun[] empty = new TextRun[]{};
			// The old and new item arrays are swapped compared with execute, describing the first
			// cell as removed.
			Searcher.updateCells(this.row, owner, r, 0, 1, first, empty);
			AttrChange ac = new AttrChange(this.owner, row, r, offset, first, empty);
			e.setChange(ac);
			e.setElements(new TextRun[]{this.row});
			// The tracker is updated and the event position set to p-1 before listeners are
			// notified of the removal.
			owner.tracker.removeUpdate(owner, p, p1, true);
			e.setPosition(p-1);
			
			owner.notifyRemove(e);
			
			if(this.owner.hasViews()){
				ViewRefresher.refresh(this.owner, this.row.getStartPosition(owner));
			}
			
			return true;
			
		} finally {
            this.owner.getEditSupport().setActive(true);
            this.owner.endWrite();
			
		}
		
	}

}
