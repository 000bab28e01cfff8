package emo.interfaces.spreadsheet;

import app.chart.data.ChartObject;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.system.AppContext2;
import java.awt.FontMetrics;
import java.util.Vector;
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

	// The page layout of a printed book (SheetPageLayout implements these).
	boolean canLayout(PrintController printctrl, PrintSettings pageSet, SpreadsheetView bookview);
	float computeFitScale(PageSetup pageSet, SheetModel2 layout);
	String wrapText(String value, int width, FontMetrics fm, boolean flag);
	int[] paginate(SpreadsheetView bookview, int[] entries, float fScale, boolean flag);
	int indexOfSheet(int[] sheetIndices, int nIndex);
	void onPrintModeChanged(boolean printing);
	void setDataRanges(Vector ranges);
	int[] findSingleTarget(SpreadsheetView bookview);
	int[] getSortedSheetIndices(SpreadsheetView bookview);
	int[] getTargetIndices();
	void release();
	SheetViewport acquirePage(AppContext2 context);
	int getTotalRows();
	void setPages(FormulaRefs[] outPages);
}
