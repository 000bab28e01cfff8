/*
 * Static helpers that read and write cell values in a DoorData store, choosing the access call
 * from the store's getCount() mode. When the count is 1, the store is treated as a ProxyNode whose
 * rows split into three bands: a head band [headStart, bodyStart), a body band [bodyStart,
 * bodyEnd) and all remaining rows. Each band uses its own getter or setter; other counts use
 * indexed access. Bulk edits first resize the target (columns in replaceRange, rows in
 * insertValueAt) and then write each record in order through setValueImpl, so the slots line up
 * with the record array.
 */
package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.ProxyNode;

public class CellHelper {
	/**
	 * A negative row or a null store gives 0 here and in the next two getters, without calling
	 * into the store.
	 */
	public static int getSpan(DoorData cells, int row) {
		if (row < 0 || cells == null) {
			return 0;
		}
		return cells.getFlags(row);
	}

	public static int getValueCount(DoorData cells, int row) {
		if (row < 0 || cells == null) {
			return 0;
		}
		return cells.getIndexAt(row);
	}

	public static int getItemCount(DoorData cells, int row) {
		if (row < 0 || cells == null) {
			return 0;
		}
		return cells.getWidth();
	}

	/**
	 * Example with headStart 0, bodyStart 2 and bodyEnd 5: row 1 uses getIndexed, row 3 uses
	 * getValue, and row 7 falls back to getIndexed. Stores whose count is not 1 always use
	 * getIndexed.
	 */
	public static Object getValueAt(DoorData cells, int row, int col) {
		if (row < 0 || cells == null) {
			return null;
		}
		if (cells.getCount() == 1) {
			if ((((ProxyNode) cells).getHeadStart() <= row) && (row < ((ProxyNode) cells).getBodyStart())) {
				return cells.getIndexed(row, col);
			}
			if ((((ProxyNode) cells).getBodyStart() <= row) && (row < ((ProxyNode) cells).getBodyEnd())) {
				return cells.getValue(row, col);
			}
			return cells.getIndexed(row, col);
		}
		return cells.getIndexed(row, col);
	}

	public static DoorData getSheetAt(DocumentModel sheet, long pos) {
		return sheet.getRootStore(pos).getTable(pos);
	}

	public static TextRun getItemAt(DoorData cells, int row, int col) {
		if (row < 0 || cells == null) {
			return null;
		}
		return (TextRun) cells.getValueAt(row, col);
	}

	public static AttrTable getBook(DocumentModel sheet) {
		return sheet.getAttrTable();
	}

	public static void applyValues(DocumentModel sheet, DoorData cells, int row, int col, int colCount,
			Object[] records) {
		replaceRange(sheet, null, cells, row, col, colCount, records);
	}

	/**
	 * A node accessor is looked up only when the type bits of pos equal the single value tested
	 * below; any other position passes a null accessor on.
	 */
	public static void applyValuesAt(DocumentModel sheet, long pos, DoorData cells, int row, int col, int colCount,
			Object[] records) {
		TextRun accessor = null;
		if (BitMaskUtil.getTypeBits(pos) == 5764607523034234880L) {
			accessor = sheet.getNodeAt(pos);
		}
		replaceRange(sheet, accessor, cells, row, col, colCount, records);
	}

	/**
	 * Resizes by the difference between the record count and colCount, then overwrites from col
	 * onward. Example: colCount 3 with 5 records inserts 2 columns at col and writes col to col+4.
	 * colCount 3 with 1 record deletes 2 columns and writes only col. Null records count as 0, and
	 * nothing happens when both counts are 0.
	 */
	public static void replaceRange(DocumentModel sheet, TextRun accessor, DoorData cells, int row, int col,
			int colCount, Object[] records) {
		int newColCount = 0;
		if (records != null) {
			newColCount = records.length;
		}
		if (colCount == 0 && newColCount == 0) {
			return;
		}
		int delta = newColCount - colCount;
		if (delta > 0) {
			cells.insertColumns(row, col, 1, delta);
		} else if (delta < 0) {
			cells.deleteColumns(row, col, 1, -delta);
		}
		for (int i = 0; i < newColCount; i++) {
			setValueImpl(sheet, accessor, cells, row, col + i, records[i]);
		}
	}

	/**
	 * The parent is kept only for kinds 10000 and 350. The row's offset from the parent's start
	 * row is taken before the delete and insert, and the row is rebuilt from that offset
	 * afterwards, because the parent's start row may change. Records are written down column 0,
	 * one per row.
	 */
	public static void insertValueAt(RowSpanElement parent, DocumentModel sheet, DoorData cells, int row,
			int colCount, Object[] records) {
		if (parent != null && parent.getKind() != 10000 && parent.getKind() != 350) {
			parent = null;
		}
		int offset = parent == null ? 0 : row - parent.getStartRow();
		int newColCount = 0;
		if (records != null) {
			newColCount = records.length;
		}
		if ((colCount == 0) && (newColCount == 0)) {
			return;
		}
		if (colCount > 0) {
			deleteSlots(cells, parent, row, colCount);
		}
		if (newColCount > 0) {
			insertSlots(cells, parent, row, newColCount);
		}
		if (parent != null) {
			row = offset + parent.getStartRow();
		}
		for (int i = 0; i < newColCount; i++) {
			setValueImpl(sheet, parent, cells, row + i, 0, records[i]);
		}
	}

	public static void removeRange(DoorData cells, CellRange accessor, int pos, int count) {
		cells.applyToRange(accessor, pos, count);
	}
	
	/**
	 * Mode 0 inserts rows directly. Mode 1 applies count empty one-column rows at a position
	 * relative to the accessor's start row, so it needs a non-null accessor. Any other mode
	 * changes nothing; deleteSlots follows the same split.
	 */
	protected static void insertSlots(DoorData cells, CellRange accessor, int pos, int count) {
		int mode = cells.getCount();
		if (mode == 0) {
			cells.insertRows(pos, count);
		} else if (mode == 1) {
			Object[][] records = new Object[count][1];
			cells.applyRows(accessor, pos - accessor.getStartRow(), records);
		}
	}

	public static void deleteSlots(DoorData cells, CellRange accessor, int pos, int count) {
		int mode = cells.getCount();
		if (mode == 0) {
			cells.deleteRows(pos, count);
		} else if (mode == 1) {
			cells.clearRange(accessor, pos - accessor.getStartRow(), count);
		}
	}

	/**
	 * True only for the four codes listed.
	 */
	public static boolean isSpecialCode(int code) {
		switch (code) {
		case 32630:
		case 32631:
		case 32633:
		case 32766:
			return true;
		}
		return false;
	}
	
	public static void setValue(DocumentModel sheet, DoorData cells, int row, int col, Object value) {
		setValueImpl(sheet, null, cells, row, col, value);
	}

	public static void setValueAt(DocumentModel sheet, long pos, DoorData cells, int row, int col, Object value) {
		setValueImpl(sheet, null, cells, row, col, value);
	}

	/**
	 * Uses the same band choice as getValueAt, but for writes: head rows use replaceItem, body
	 * rows putObject and other rows putIndexed. Count 0 uses putIndexed, and any other count
	 * writes nothing.
	 */
	public static void setValueImpl(DocumentModel sheet, TextRun accessor, DoorData cells, int row, int col,
			Object value) {
		if (cells.getCount() == 1) {
			if ((((ProxyNode) cells).getHeadStart() <= row) && (row < ((ProxyNode) cells).getBodyStart())) {
				cells.replaceItem(row, col, value);
			} else if ((((ProxyNode) cells).getBodyStart() <= row) && (row < ((ProxyNode) cells).getBodyEnd())) {
				cells.putObject(row, col, value);
			} else {
				cells.putIndexed(row, col, value);
			}
		} else if (cells.getCount() == 0) {
			cells.putIndexed(row, col, value);
		}
	}
}
