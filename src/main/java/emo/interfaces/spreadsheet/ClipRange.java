package emo.interfaces.spreadsheet;


/**
 * A range of a workbook to copy or print: its sheet and area, the rows and columns it spans, its
 * cells, and the pages it takes.
 */
public interface ClipRange {
	Sheet getSheet();
	boolean getName();
	Object getArea();
	Workbook getWorkbook();
	Object check(byte b);
	int getRowTotal();
	int getColumnTotal();
	int getColumnSpan();
	int getSheetCount();
	void selectRange(Object o);
	boolean isGridLines();
	Object getCellAt(Object o0, int i1, int i2);
	int getPageCount();
	int getFirstRow();
}
