package emo.interfaces.spreadsheet;

import app.filter.dialog.FilterController;
import app.format2.CellRange3;

/**
 * The ranges of an advanced filter of a sheet: the list range it filters (the selected range), the
 * criteria range (the active range) and the range the result is copied to (the anchor range), with
 * the filter's format.
 */
public interface SheetSelection {
	CellRange3 getSelectedRange();
	CellRange3 getActiveRange();
	CellRange3 getAnchorRange();
	FilterController getRangeStyle();
	void setRangeStyle(FilterController format);
}
