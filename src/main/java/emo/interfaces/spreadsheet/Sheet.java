/*
 * Declares the calls other parts use to read and change one worksheet. As a plain interface it
 * holds no state or method bodies, so any needed order of calls is kept by its implementations.
 */
package emo.interfaces.spreadsheet;

import emo.doors.BookData;
import emo.doors.DataStore;
import emo.interfaces.graphics.ShapeModel;
import emo.spreadsheet.Cell;
import java.util.Vector;
import vba.word.Section;

/**
 * A worksheet of the sheet model: its index and workbook, the cells and their values, row heights
 * and column widths, hidden rows and columns, merged ranges and panes.
 */
public interface Sheet {
	int getIndex();
	Workbook getWorkbook();
	ShapeModel getShapeModel();
	int getStore();
	BookData getBookData();
	int getRowsHeight(int i0, int i1, float f2);
	int getColumnsWidth(int i0, int i1, float f2);
	SpreadsheetView getBook();
	boolean isRowHidden(int i);
	boolean isColumnHidden(int i);
	int getRowHeightAt(int i0, float f1);
	Object getCellValue(int i0, int i1);
	/**
	 * Cell here means emo.spreadsheet.Cell, because the single-type import shadows the Cell
	 * interface of this package. getCell returns, and setCell takes, that imported type, not the
	 * one declared beside this file.
	 */
	Cell getCell(int i0, int i1);
	Object getCommentObject(int i);
	/**
	 * Gives an untyped Object, while getRowHeightAt gives the height as an int; getColumnWidth and
	 * getColumnWidthAt differ the same way.
	 */
	Object getRowHeight(int i);
	Object getColumnWidth(int i0, boolean b1);
	DataStore getDataStore();
	int getPaneStartRow(int i0, int i1);
	int getPaneStartColumn(int i0, int i1);
	void setActiveCell(int i0, int i1);
	void fireChange(long l);
	void setCellObject(int i0, int i1, Object o2);
	void setCellValue(int i0, int i1, Object o2);
	void setCell(int i0, int i1, Cell cell2);
	String getName();
	Vector getMergedRanges();
	int getTotalWidth();
	Object getPaneInfo(int i);
	int getPaneTop(int i);
	int getFreezeFlags();
	Object getSplitRow();
	int getPaneLeft(int i);
	Object getSplitColumn();
	int getColumnWidthAt(int i0, float f1);
	boolean isHidden();
	Section getSection();
	void setSelection(Vector vector0, boolean b1);
	int getStylePoolId();
	int getRowStyle(int i);
	int getColumnStyle(int i);
	Object setCellFormat(int i0, int i1, int i2);
	Object getLinkRanges();
	Object getScrollX();
	Object getScrollY();
	int getSheetId();
	Object getCellStyle(int i0, int i1);
	boolean isRightToLeft();
	int getDefaultRowHeight();
	int getDefaultColumnWidth();
	int getTotalHeight();
	Object getSheetManager(int i);
	Object getOwner();
}
