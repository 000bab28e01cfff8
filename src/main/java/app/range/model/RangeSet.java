/*
 * Holds three cell ranges and a FilterController as a SheetSelection. The data range maps to the
 * selected range, the criteria range to the active range and the paste range to the anchor range.
 */
package app.range.model;

import app.filter.dialog.FilterController;
import app.format2.CellRange3;

import emo.interfaces.spreadsheet.SheetSelection;

public class RangeSet implements SheetSelection {

	private CellRange3 dataRange;

	private CellRange3 criteriaRange;

	private CellRange3 pasteRange;

	private FilterController format;

	public RangeSet() {

	}

	public RangeSet(CellRange3 dataRange, CellRange3 criteriaRange,
			CellRange3 pasteRange) {
		this.dataRange = dataRange;
		this.criteriaRange = criteriaRange;
		this.pasteRange = pasteRange;
	}

	@Override
	public CellRange3 getSelectedRange() {
		// A null range yields a new empty CellRange3 on each call, so callers never get null.
		// Changes made to that object are not stored here.
		return dataRange == null ? new CellRange3() : dataRange;
	}

	@Override
	public CellRange3 getActiveRange() {
		return criteriaRange == null ? new CellRange3() : criteriaRange;
	}

	@Override
	public CellRange3 getAnchorRange() {
		return pasteRange == null ? new CellRange3() : pasteRange;
	}

	@Override
	public String toString() {
		return "DataRagne: " + dataRange + ", CritiaRange: " + criteriaRange
				+ ", PasteRange: " + pasteRange;
	}

	@Override
	public FilterController getRangeStyle() {
		return format;
	}

	@Override
	public void setRangeStyle(FilterController format) {
		this.format = format;
	}

	/**
	 * Only the data and criteria ranges have setters; the paste range is fixed after construction.
	 */
	public void setDataRange(CellRange3 dataRange) {
		this.dataRange = dataRange;
	}

	public void setCriteriaRange(CellRange3 criteriaRange) {
		this.criteriaRange = criteriaRange;
	}
}
