package emo.interfaces.spreadsheet;

import app.chart.data.ChartObject;
import emo.doors.DoorData;
import org.milato.Document;

/**
 * The model of a sheet as the printing and formula code see it: its book and styles, the objects
 * at cells, the page layouts, row count and the current sheet.
 */
public interface SheetModel {
	DoorData getDoorData();
	Object getStyleTable();
	Object getBook();
	int getPageCount();
	SpreadsheetView getView();
	Object getEditor();
	Object getPageLayouts();
	Object getObject(int i0, int i1);
	FormulaRefs[] getRefs();
	void setAttributeIndex(int i0, int i1, int i2);
	boolean isRefStyleLocked();
	Object getCurrentSheetId();
	Object getCurrentDataPointer();
	void setObject(int i0, int i1, ChartObject chartObject2);
	Object getSheetIndexes();
	Object getCurrentIndex();
	Object getCells();
	int getCount();
	void recycleViewport(SheetViewport sheetViewport);
	Object getRootLevel();
	Document getDocument();
	int getAttributeIndex(int i0, int i1);
	void setOwner(Object o);
	Object getSheetIndex();
	int rowCount();
	int getRowCount();
}
