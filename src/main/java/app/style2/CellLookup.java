/*
 * Static lookups over a DocumentModel: cursors built by SolidObjectEnumeration over the model's
 * underlying DoorData, plus the model's attribute table.
 */
package app.style2;

import app.attrs.CellHelper;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import app.doc.layout.SolidObjectEnumeration;
import app.doc.model.DocumentModel;
import app.api.kit.model.ElementCursor;

public final class CellLookup extends CellHelper {


	/**
	 * Builds the cursor with the sheet factory, passing the model, its DoorData and the row.
	 */
	public static ElementCursor getRowOf(DocumentModel doc, int row){
		return SolidObjectEnumeration.createForSheet(doc, doc.getDocument(), row);
	}			
	
	/**
	 * Same as getRowOf, but goes through the type factory, which also takes the column.
	 */
	public static ElementCursor getCellOf(DocumentModel doc, int row, int col){
		return SolidObjectEnumeration.createForTypes(doc, doc.getDocument(), row, col);
	}
	
	

	/** The attribute table of doc. */
	public static AttrTable getAttrTable(DocumentModel doc) {
		return doc.getAttrTable();
	}
}
