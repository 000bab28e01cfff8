/*
 * Keeps a filter condition item with an extra group key, loaded from a SheetModel2 row and stored
 * in column 4 next to the value and two flags in columns 1 to 3. save writes these fields and
 * returns the record handle, and release2 frees that handle.
 */
package app.filter.rule;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetRef;
import emo.interfaces.spreadsheet.SheetStorage;

import app.sheet.filter.ref.FilterRef;
import formula.eval.FormulaFormatter;

public class SheetCell extends ConditionItem {

	/**
	 * -1 means no group key; it stays -1 when column 4 of the loaded row is null.
	 */
	private int groupKey = -1;

	SheetCell(int value) {
		super(value);
	}

	SheetCell(int index, SheetModel2 model, boolean flag, int lastIndex) {
		super(index, model, flag, lastIndex);

		Object[] row = model.getRow(index);
		if (row[4] != null) {
			groupKey = (Integer) row[4];
		}
	}

	@Override
	public int save(SheetModel2 model, boolean reset) {
		// Clearing the handle sends save into the insert branch, so a new record is added instead
		// of the old one being overwritten.
		if (reset) {
			handle = 0;
		}

		if (handle != 0) {
			model.setInt(handle, 1, value);
			model.setValue(handle, 2, flagA);
			model.setValue(handle, 3, flagB);
			model.setInt(handle, 4, groupKey);
		} else {
			// The record's own handle is unknown until indexOfAll returns. Column 0 is first
			// written as 0, then overwritten with the real handle.
			handle = model.indexOfAll(new Object[] { handle, value, flagA, flagB, groupKey });
			model.setInt(handle, 0, handle);
		}

		return handle;
	}

	@Override
	public SheetCell copy() {
		SheetCell cell = new SheetCell(value);

		cell.flagA = flagA;
		cell.flagB = flagB;
		cell.groupKey = groupKey;

		return cell;
	}

	public void release2(SheetModel2 model) {
		// Setting the handle back to 0 makes the next save insert a new record.
		if (handle > 0) {
			model.releaseStoreId(handle);
			handle = 0;
		}
	}

	public int getGroupKey() {
		return groupKey;
	}

	void setGroupKey(int groupKey) {
		this.groupKey = groupKey;
	}

	public String describe(SheetStorage sheet, SheetRef ref, int originalSheet) {
		// originalSheet is not used, and ref must be a FilterRef or the cast throws
		// ClassCastException.
		return FormulaFormatter.format(sheet, (FilterRef) ref);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SheetCell))
			return false;

		SheetCell cell = (SheetCell) obj;

		if (getValue() != cell.getValue())
			return false;

		if (groupKey != cell.getGroupKey())
			return false;

		return true;
	}
}
