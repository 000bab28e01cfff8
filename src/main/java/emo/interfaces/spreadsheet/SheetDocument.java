package emo.interfaces.spreadsheet;

import app.dispatch.Handler2;
import app.format2.CellStyle2;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * A workbook document: its sheets and the active one, the view and print settings, the rows and
 * columns (sizes, hidden), the ranges and formats, and the undo and redo stacks.
 */
public interface SheetDocument {
	SheetModel2 getCursor();
	String getName();
	SpreadsheetView getPrintSettings();
	int getSheetCount();
	CellRange[] getRanges();
	SpreadsheetView getView();
	SheetModel2 getSheet();
	boolean isRowHidden(int i);
	CellData getCellAt(Document2 document20, int i1, int i2);
	CellRange[] getFormats();
	int getPageCount();
	int getFirstRow();
	boolean isReadOnly();
	void selectRange(Document2 sheets);
	boolean getWorkbook();
	boolean isColumnHidden(int i);
	boolean hasClipboard();
	int getRowTotal();
	int getColumnTotal();
	int getStartRow();
	Object getStartColumn();
	float getScale();
	String validate(byte b);
	Vector getRedoStack(boolean b);
	CellStyle2 getRangeValue(Document2 document20, int i1, int i2);
	Handler2[] getLinks();
	boolean isHidden();
	int getRowHeight(int i);
	int getColumnWidth(int i);
	boolean isBusy();
	String getBookName();
	int getSheetIndex();
	String formatLabel(byte b);
	int getRowSize(int i);
	Vector getUndoStack();
	boolean isRangeSelection();
	int getLastRow();
	int getFirstColumn();
	Object getClipItems(ClipItem clipItem);
	boolean isExternal();
	boolean hasComments();
	int getRowCount();
	Object getColumnCount();
	boolean isEmpty();
	CellRange getFormat();
	Object callEvent(int i0, ClipItem clipItem1);
	boolean isGridLines();
	Object getBook();
	boolean isSheetCopy();
	boolean isCheckBlock();
	void setSnapshot(Object o);
	boolean isXLSOFile();
	CellData getCellData(Object o0, int i1, int i2);
	boolean isFormulaCopy();
	Object getSelectionRange();
	int getLineCount();
}
