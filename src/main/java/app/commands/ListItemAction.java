/*
 * Adds an item to the document's table list and stores it under key 89 at the given index; undo
 * removes it from the list and clears that slot.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;
import app.style2.CellLookup;
import app.doc.model.DocumentModel;

public class ListItemAction extends UndoableCommand {
	
	private DocumentModel workbook;
	
	private Object item;
	
	private int index;
	
	public ListItemAction(DocumentModel workbook, Object item, int index) {
		this.workbook = workbook;
		this.item = item;
		this.index = index;
	}

	@Override
	public boolean undo() {
		TableHelper.getTableList(workbook).remove(item);
		if (item != null) {
			CellLookup.setValue(workbook, workbook.getDocument(), 89, index, null);
		}
		return true;
	}

	@Override
	public boolean execute() {
		// The item is cast to ShapeNode, so any non-null item must be one; the keyed store is
		// skipped for null.
		TableHelper.addTable(workbook, (ShapeNode) item);
		if (item != null) {
			CellLookup.setValue(workbook, workbook.getDocument(), 89, index, item);
		}
		return true;
	}

	@Override
	public void release() {
		workbook = null;
		item = null;
	}

}
