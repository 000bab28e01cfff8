/*
 * Records filter state for an undoable command. On construction it takes a snapshot of the sheet's
 * state flags, copies of the data and criteria ranges, and each data row's color and hidden flag.
 * Undo and redo both call swapState, which writes the saved values into the sheet and the source
 * selection while saving the current ones, so each call reverses the one before.
 */
package app.range.model;

import app.filter.dialog.FilterController;
import app.format2.CellRange3;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;

import sheet.edit.Command;

import java.awt.Color;

public class RangeStateEdit extends Command {

	private static final long serialVersionUID = 1L;

	private FilterController sheet;
	private SheetSelection source;
	private boolean[] savedStates;
	private boolean[] savedFlags;
	private Color[] savedColors;

	private CellRange3 dataRange;
	private CellRange3 criteriaRange;

	public RangeStateEdit(FilterController sheet, SheetSelection source,
			CellRange3 dataRange, CellRange3 criteriaRange) {
		this.sheet = sheet;
		this.source = source;

		savedStates = sheet.getStates();
		// Copies the bounds into a new object so later changes to the caller's range leave the
		// saved one unchanged, then attaches the copy to the sheet model.
		this.dataRange = (dataRange == null ? null : new CellRange3(
				dataRange.startRow, dataRange.endRow, dataRange.startCol,
				dataRange.endCol));
		if (dataRange != null) 
			this.dataRange.attachTo(sheet.getSheetModel());
		this.criteriaRange = (criteriaRange == null ? null : new CellRange3(
				criteriaRange.startRow, criteriaRange.endRow,
				criteriaRange.startCol, criteriaRange.endCol));
		if (criteriaRange != null) 
			this.criteriaRange.attachTo(sheet.getSheetModel());
		if (dataRange != null) {
			int startRow = dataRange.startRow;
			int endRow = dataRange.endRow;
			SheetModel2 model = sheet.getSheetModel();
			// Indexed by row minus startRow, so rows 5 to 8 fill four entries, at indexes 0 to 3.
			savedColors = new Color[endRow - startRow + 1];
			for(int i = startRow; i <= endRow;i++) 
				savedColors[i-startRow] = model.getRowColor(i);
			savedFlags = new boolean[endRow - startRow + 1];
			for(int i = startRow; i <= endRow;i++)
				savedFlags[i-startRow]= model.isRowHidden(i);
		}
	}

	@Override
	public boolean undo() {
		// If the base command refuses, no state is touched and false is returned.
		if(!super.undo()) 
			return false;

		swapState();
		return true;
	}

	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		swapState();
		return true;
	}

	/**
	 * 交换行颜色、标志、区域和状态，使撤销与重做互为逆操作。
	 */
	private void swapState() {
		int startRow = dataRange.startRow;
		int endRow = dataRange.endRow;
		Color[] colors = new Color[endRow - startRow + 1];
		boolean[] flags = new boolean[endRow - startRow + 1];
		SheetModel2 model = sheet.getSheetModel();
		if(savedFlags != null && savedColors != null) {
			// Each row's current color and hidden flag are read before the saved ones are written,
			// so the next swap can put them back.
			for (int i = startRow; i <= endRow; i++) {
				colors[i - startRow] = model.getRowColor(i);
				flags[i - startRow] = model.isRowHidden(i);
				if (savedFlags != null && (i - startRow) < savedFlags.length) {
					model.setRowHidden(i, savedFlags[i - startRow], null);
				}
				if (savedColors != null
						&& (i - startRow) < savedColors.length) {
					model.setRowColor(i, savedColors[i - startRow]);
				}
			}
		}

		this.savedColors = colors;
		this.savedFlags = flags;

		// The current ranges are read before the source is overwritten with the saved ones, then
		// copied into the fields for the next swap.
		CellRange3 selectedRange = source.getSelectedRange();
		CellRange3 activeRange = source.getActiveRange();

		((RangeSet) source).setCriteriaRange(criteriaRange);
		((RangeSet) source).setDataRange(dataRange);

		dataRange = (selectedRange == null ? null : new CellRange3(
				selectedRange.startRow, selectedRange.endRow,
				selectedRange.startCol, selectedRange.endCol));
		if(selectedRange !=null)
			dataRange.attachTo(sheet.getSheetModel());
		criteriaRange = (activeRange == null ? null : new CellRange3(
				activeRange.startRow, activeRange.endRow,
				activeRange.startCol, activeRange.endCol));
		if(activeRange !=null)
			criteriaRange.attachTo(sheet.getSheetModel());

		// The states are swapped the same way, and the current states are cloned before being
		// kept.
		boolean[] previous = savedStates;
		savedStates = sheet.getStates() == null ? null : (boolean[]) (sheet
				.getStates().clone());
		sheet.setStates(previous);
	}

	@Override
	public void dispose() {
		this.sheet = null;
	}
}
