/*
 * An undoable action for a span merge: it holds a snapshot of the removed cells and replays it
 * through the sheet's cache manager. setCells must run before undo, because undo loads exactly
 * count cells. release disposes each component the snapshot lists and drops the references.
 */
package app.attrs;

import sheet.edit.ActionList;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetComponent;

import java.util.ArrayList;

class DeferredTask extends ActionList {
	private DocumentModel sheet;
	private long position;
	private ElementCache snapshot;
	private int rowIndex;
	private int[] cellIds;
	private int count;

	public DeferredTask(DocumentModel sheet, long position, long lastKey, int rowIndex, int[] cellIds) {
		this.sheet = sheet;
		this.position = position;
		this.snapshot = new ElementCache();
		this.snapshot.setLastKey(lastKey);
		this.rowIndex = rowIndex;
		this.cellIds = cellIds;
	}

	@Override
	public boolean redo() {
		this.sheet.getCacheManager().store(this.sheet, this.position, this.rowIndex, this.cellIds, this.snapshot);
		return true;
	}

	@Override
	public boolean undo() {
		// The key is read before mergeFrom runs, so the merge cannot change the value that restore
		// receives.
		long lastKey = this.snapshot.getLastKey();
		ElementCache updated = this.sheet.getCacheManager().load(this.sheet, this.position, this.rowIndex, this.count);
		this.snapshot.mergeFrom(updated);
		BitMaskUtil.restore(this.sheet, this.position, lastKey);
		return true;
	}

	public void setCells(TextRun[] cells) {
		this.snapshot.setCells(cells);
		this.count = cells.length;
	}

	@Override
	public void release() {
		if (this.snapshot != null) {
			// Each listed id indexes an entry in column 91 of the document; the entry is cleared
			// before its component is disposed.
			for (Integer cellId : (ArrayList<Integer>) this.snapshot.listRanges(this.sheet)) {
				int id = cellId.intValue();
				Disposable dispose = (SheetComponent) this.sheet.getDocument().getValue(91, id);
				this.sheet.getDocument().putIndexed(91, id, null);
				dispose.dispose();
			}
			this.snapshot.reset();
			this.snapshot = null;
		}
		this.sheet = null;
	}
}
