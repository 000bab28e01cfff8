package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

/**
 * Follows the cells of a sheet a format or result depends on: attached to a sheet view, told when
 * they change, and giving the result range.
 */
public interface ChangeListener2 {
	void setSource(CellRange cellRange);
	void setOption(boolean b);
	void setSheet(SheetModel2 sheetModel2);
	void attach(SheetView sheetView0, int i1, boolean b2);
	void dispose();
	Object refresh();
	void setResult(CellRange cellRange);
	boolean isFormatChanged();
	void onChanged();
}
