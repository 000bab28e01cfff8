package app.style2;

import app.attrs.CellHelper;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import app.doc.layout.SolidObjectEnumeration;
import app.doc.model.DocumentModel;
import app.api.kit.model.ElementCursor;

/**
 * Adds enumeration helpers for solid objects over the inherited cell helpers.
 */
public final class CellLookup extends CellHelper {


	public static ElementCursor getRowOf(DocumentModel doc, int row){
		return SolidObjectEnumeration.createForSheet(doc, doc.getDocument(), row);
	}			
	
	public static ElementCursor getCellOf(DocumentModel doc, int row, int col){
		return SolidObjectEnumeration.createForTypes(doc, doc.getDocument(), row, col);
	}
	
	

	/** The element (a run, a paragraph, a range) kept in row, col of cells. */
	public static TextRun getCellAt(DoorData cells, int row, int col) {
		return getItemAt(cells, row, col);
	}

	/** The value kept in row, col of cells. */
	public static Object lookup(DoorData cells, int row, int col) {
		return getValueAt(cells, row, col);
	}

	public static Object getEntry(DoorData cells, int row, int col) {
		return getValueAt(cells, row, col);
	}

	public static Object itemAt(DoorData cells, int row, int col) {
		return getValueAt(cells, row, col);
	}

	public static Object getAttribute(DoorData cells, int row, int col) {
		return getValueAt(cells, row, col);
	}

	public static Object getElement(DoorData cells, int row, int col) {
		return getValueAt(cells, row, col);
	}

	public static int count(DoorData cells, int row) {
		return getValueCount(cells, row);
	}

	/** Puts value into row, col of cells, a store of doc. */
	public static void putObject(DocumentModel doc, DoorData cells, int row, int col, Object value) {
		setValue(doc, cells, row, col, value);
	}

	public static void setElement(DocumentModel doc, DoorData cells, int row, int col, Object value) {
		setValue(doc, cells, row, col, value);
	}

	/** The attribute table of doc. */
	public static AttrTable getAttrTable(DocumentModel doc) {
		return doc.getAttrTable();
	}

	public static AttrTable getAttributeStore(DocumentModel doc) {
		return doc.getAttrTable();
	}
}
