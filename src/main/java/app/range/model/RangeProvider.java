/*
 * Declares how a selection of cells is applied, read back and cleared.
 */
package app.range.model;

import emo.interfaces.spreadsheet.SheetSelection;

public interface RangeProvider {

	public void applyRange(SheetSelection source,boolean reprocessIfOutdated,boolean truncate);

	public SheetSelection getRangeSource();

	public void clearRange();
}
