/*
 * Undoable command that records a cell's content when it is created. Undo and redo both call swap,
 * which exchanges the recorded content with the cell's current content. So undo returns the cell
 * to what it held at construction, and redo brings back the later content. Charts are refreshed
 * after every swap.
 */
package app.sheet.format;

import app.chart.data.ChartObject;
import sheet.edit.Command;
import emo.chart.control.ChartHelper;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

class CellSwapCommand extends Command {

	ChartObject owner;
	
	SheetModel2 sheet;

	CellData saved;

	int row;

	int column;

	CellSwapCommand(ChartObject owner, SheetModel2 sheet, int row, int column) {
		this.owner = owner;
		this.sheet = sheet;
		this.row = row;
		this.column = column;
		// The cell is captured here, so the command must be created before the cell is changed.
		saved = sheet.getCellObject(row, column);
	}

	public CellSwapCommand(SheetModel2 sheet, int row, int column) {
		this(null, sheet, row, column);
	}

	@Override
	public void dispose() {
		saved = null;
		sheet = null;
		super.dispose();
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		swap();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		swap();
		return true;
	}

	/**
	 * After the exchange, saved holds what the cell had just before, ready for the opposite step.
	 */
	private void swap() {
		CellData temp = sheet.getCellObject(row, column);
		sheet.setCellObject(row, column, saved);
		saved = temp;
		ChartHelper.refreshCharts(sheet.getSheet().getAppContext());
	}

}
