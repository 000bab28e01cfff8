/*
 * Undoable command that applies or reverts subtotals on one sheet range. Each undo or redo runs
 * applySubtotal. It ungroups the range's outline when there are no items or a previous state
 * exists, has the controller rebuild subtotals for the current items and columns, then swaps
 * current and previous state. Because of that swap, alternating undo and redo flips between the
 * two states.
 */
package app.subtotal;

import app.outline.bar.OutlineController;
import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

import java.util.Vector;

class SubtotalApplyTask extends Command {

	private static final long serialVersionUID = 1L;

	private SheetView context;
	private int[] items;
	private CellRange range;
	private SheetModel2 sheet;
	private int[] previousItems;
	private boolean refresh;

	private int[] previousColumns;
	private int[] columns;

	final SubtotalController controller;

	public SubtotalApplyTask(SubtotalController controller, SheetView context, int[] items,
							 CellRange range, SheetModel2 sheet, int[] previousItems, boolean refresh, boolean flag, int[] previousColumns, int[] columns) {
		this.controller = controller;
		this.context = context;
		this.items = items;
		this.range = range;
		this.sheet = sheet;
		this.previousItems = previousItems;
		this.refresh = refresh;
		this.previousColumns = previousColumns;
		this.columns = columns;
	}

	/**
	 * With items empty, only the ungroup happens, so subtotals are removed. Otherwise the range is
	 * ungrouped first only when previousItems is non-null, then rebuilt, and the sheet is marked
	 * dirty.
	 */
	private void applySubtotal() {
		int length = items.length;
		int[] oldItems = previousItems;
		int[] oldColumns = previousColumns;
		// May be null; each use below is guarded.
		OutlineController outline = (OutlineController) sheet.getOperations(20);

		if (length == 0) {
			if (outline != null) {
				Vector vector = new Vector();
				vector.add(range);
				outline.ungroupSelection(vector);
			}
		} else {
			if (previousItems != null) {
				Vector vector = new Vector();
				vector.add(range);
				if (outline != null) {
					outline.ungroupSelection(vector);
				}
			}

			controller.syncLinksWithTargets(context, sheet, range, items, columns);
			sheet.markDirty(274877906944L);
		}

		// Runs before the swap, so updateItems receives the new items together with the ones they
		// replace.
		if (refresh) {
			controller.summaryState.updateItems(items, previousItems);
		}

		// swap current and previous state so the next call reverts this one
		previousItems = items;
		previousColumns = columns;
		columns = oldColumns;
		items = oldItems;

		if (controller.dialog == null) {
			return;
		}
	}

	@Override
	public boolean undo() {
		// applySubtotal runs only when the base command accepted the undo; redo follows the same
		// rule.
		if (!super.undo()) {
			return false;
		}
		applySubtotal();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		applySubtotal();
		return true;
	}
}
