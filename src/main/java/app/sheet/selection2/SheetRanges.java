/*
 * Runs filtering on a sheet model over a list of ranges fixed at construction. Operation 5 of the
 * sheet supplies an optional RangeEditHandler whose grid holds a ConditionState filter;
 * filterField and reapplyFilter attach a new ConditionState to that grid when it has none, and the
 * filter methods that return arrays read the resulting row offsets from sheet property 216,
 * shifted up by one. When the handler or its grid is missing, toggleFilter works on a fresh
 * ConditionState while reapplyFilter does nothing.
 */
package app.sheet.selection2;

import app.filter.dialog.ConditionState;
import app.filter.dialog.FilterController;
import app.range.model.FilterUtils;
import app.range.model.RangeEditHandler;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.interfaces.ss.ma.SheetRangeSource;

import java.util.Vector;

/**
 * The Class SheetRanges.
 */
public class SheetRanges implements SheetRangeSource {
	
	private SheetModel2 sheet;
	
	private Vector ranges;
	
	private RangeEditHandler extension;
	
	public SheetRanges(SheetModel2 sheet, Vector ranges) {
		this.sheet = sheet;
		extension = (RangeEditHandler) sheet.getOperations(5);
		// Without given ranges, the handler's grid supplies one range built from its frozen row,
		// hidden rows, frozen column and hidden columns; failing that, the sheet's selection list
		// is used as is.
		if (ranges == null) {
			SheetGrid range = null;
			if (extension != null)
				range = extension.getRange();
			if (range != null) {
				int rl = range.getFrozenRow();
				int rt = range.getHiddenRows();
				int rr = range.getFrozenColumn();
				int rb = range.getHiddenColumns();
				this.ranges = new Vector();
				this.ranges.add(new CellRange(rl, rt, rr, rb));
			} else {
				this.ranges = sheet.getSelectionList();
			}
		} else
			this.ranges = ranges;
		
	}
	
	@Override
	public void toggleFilter() {
		SheetGrid range = null;
		if (extension != null)
			range = extension.getRange();
		if (range != null) {
			ConditionState filter = range.getFilter();
			if (filter == null) {
				filter = new ConditionState();
				// A filter created here is not stored on the grid, unlike in filterField and
				// reapplyFilter, so each toggle without one starts fresh.
				filter.toggle(sheet, this.ranges);
			} else
				filter.toggle(sheet, this.ranges);
		} else {
			ConditionState filter = new ConditionState();
			filter.toggle(sheet, this.ranges);
		}
	}
	
	@Override
	public int[] filterField(int field, int grp1, String sub1,
			int type, String sub2, int grp2) {
		SheetGrid range = null;
		if (extension != null)
			range = extension.getRange();
		if (range != null) {
			ConditionState filter = range.getFilter();
			if (filter == null) {
				filter = new ConditionState();
				range.setFilter(filter);
			}
			filter.setCondition(sheet, field, grp1, sub1, type, sub2, grp2, null);
		}
		Object obj = sheet.getProperty(216, 0);
		if (obj instanceof int[]) {
			// The property array is cloned before each offset is raised by one, so {0, 3} becomes
			// {1, 4} and the sheet's own array is unchanged; a non-array value gives null.
			int[] offsets = ((int[]) obj).clone();
			int i = offsets.length;
			while (i-- > 0)
				offsets[i] += 1;
			return offsets;
		}
		return null;
	}
	
	@Override
	public void reapplyFilter() {
		SheetGrid range = null;
		if (extension != null)
			range = extension.getRange();
		if (range != null) {
			ConditionState filter = range.getFilter();
			if (filter == null) {
				filter = new ConditionState();
				range.setFilter(filter);
			}
			filter.reapply(sheet, range, false);
		}
	}
	
	@Override
	public int[] advancedFilter(String field, String v1, String v2,
			boolean range, boolean idx) {
		SheetSelection filter = null;
		if (extension != null)
			filter = extension.getFilter();
		FilterController controller;
		if (filter == null) {
			controller = new FilterController();
		} else {
			controller = new FilterController();
			// An existing filter selection configures the new controller before applyFilter runs.
			filter.setRangeStyle(controller);
		}
		controller.applyFilter(sheet, field, v1, v2, range, idx);
		Object obj = sheet.getProperty(216, 0);
		if (obj instanceof int[]) {
			int[] offsets = ((int[]) obj).clone();
			int i = offsets.length;
			while (i-- > 0)
				offsets[i] += 1;
			return offsets;
		}
		return null;
	}
	
	@Override
	public int[] getVisibleRows() {
		Object obj = FilterUtils.getFilterResult(sheet.getSheet(), sheet);
		// Only a three-element result whose third element is an int array yields rows; anything
		// else returns null.
		if ((obj instanceof Object[]) && ((Object[]) obj).length == 3 && (((Object[]) obj)[2] instanceof int[])) {
			int[] offsets = ((int[]) (((Object[]) obj)[2])).clone();
			int i = offsets.length;
			while (i-- > 0)
				offsets[i] += 1;
			return offsets;
		} else {
			return null;
		}
	}
	
	@Override
	public int[] filterTop(int column, int start, int num) {
		// The start value is shifted by 11 before ConditionState sees it.
		new ConditionState().applyTopItems(sheet, column, start + 11, num);
		Object obj = sheet.getProperty(216, 0);
		if (obj instanceof int[]) {
			int[] offsets = ((int[]) obj).clone();
			int i = offsets.length;
			while (i-- > 0)
				offsets[i] += 1;
			return offsets;
		}
		return null;
	}
	
	@Override
	public int getFieldState(int index, int row) {
		return new ConditionState().getFieldState(sheet, index, row);
	}
	
	@Override
	public boolean hasRange() {
		if (extension != null)
			return extension.hasRange();
		return false;
	}
	
	@Override
	public Vector getRanges() {
		// Returns the stored vector itself, which can be the caller's vector or the sheet's
		// selection list.
		return ranges;
	}
}
