package app.sheet.subtotal;

import emo.interfaces.spreadsheet.SheetGrid;
import sheet.edit.Command;

/**
 * Undo/redo command for a change to the filter range of an AutoFilter (cells inserted or deleted
 * in or beside it): it holds a copy of the range from before the change, and each undo or redo
 * puts the held range back into the AutoFilter and keeps the one it replaces for the next call.
 */
public class LinkSwapAction extends Command {
	private static final long serialVersionUID = 1L;
	private AutoFilter target;
	private SheetGrid savedRange;

	/**
	 * @param savedRange a copy of the filter range before the change
	 */
	public LinkSwapAction(SheetGrid savedRange, AutoFilter target) {
		this.target = target;
		this.savedRange = savedRange;
	}

	/**
	 * @param inserted whether the change inserts cells; the swap is the same either way
	 */
	public LinkSwapAction(SheetGrid savedRange, AutoFilter target, boolean inserted) {
		this(savedRange, target);
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		swap();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		swap();
		return true;
	}

	private void swap() {
		SheetGrid current = target.filterRange;
		target.filterRange = savedRange;
		savedRange = current;
	}

	@Override
	public void release() {
		super.release();
		target = null;
		savedRange = null;
	}
}
