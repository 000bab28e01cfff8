/*
 * Undoable command over a pasted span held in a WpDocument. Execute collects the cell ids between
 * the stored positions from the cell store, clears those cells and restores the old edit values.
 * Redo restores the new values and hands the collected ids back to the cell store. releaseIds
 * disposes the sheet components behind the collected ids and drops the cache.
 */
package app.style2;

import app.attrs.ElementCache;
import app.doc.attrs.undo.UndoableCommand;
import app.doc.model.DocumentModel;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetComponent;

import java.util.ArrayList;

class PasteCommand extends UndoableCommand {

	private DocumentModel document;
	private long startPos;
	private long endPos;
	private Object[] oldValues;
	private Object[] newValues;
	private ElementCache cellIds;
	private long lastPos;
	
	public PasteCommand(DocumentModel wp, long pos, long endPos, long lastPos, Object[] oldValues, Object[] newValues){
		this.document = wp;
		this.startPos = pos;
		this.endPos = endPos;
		this.oldValues = oldValues;
		this.newValues = newValues;
		this.lastPos = lastPos;
	}
	
	@Override
	public boolean redo() {
		
		super.redo();
		
		document.getEditSupport().setActive(false);
		
		// The document must be a WpDocument, since both redo and execute cast it to reach the cell
		// store.
		document.getEditSupport().restore(newValues);
		((WpDocument)document).getCellStore().restore(document, startPos, endPos, cellIds);
		
		document.getEditSupport().setActive(true);
		
		return true;
	}

	@Override
	public boolean execute() {
		
		super.execute();

		document.getEditSupport().setActive(false);

		try {
			document.writeLock();
			
			// The ids are collected before clearCells runs, and redo later gives this same cache
			// back to the cell store.
			cellIds = ((WpDocument)document).getCellStore().collect(document, this.endPos, startPos, lastPos);
			TextEditUtil.clearCells(document, this.endPos, startPos, lastPos);
		} finally {
			document.writeUnlock();
			document.getEditSupport().restore(oldValues);
			document.getEditSupport().setActive(true);
		}
		
		return true;
	}

	@Override
	public void releaseIds() {
		
		// Each id names an entry in indexed table 91 of the underlying document, and its slot is
		// nulled before the component is disposed. The cache is then reset and set to null, so a
		// second call does nothing.
		if(cellIds != null){
			ArrayList<Integer> ids = (ArrayList<Integer>)cellIds.listRanges(document);
			for(int i:ids){
				Disposable wb = (SheetComponent)document.getDocument().getEntry(91, i);
				document.getDocument().putIndexed(91, i, null);
				wb.dispose();
			}
			cellIds.reset();
			cellIds = null;
		}
		
	}

	
}
