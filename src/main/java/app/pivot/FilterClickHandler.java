/*
 * Reacts to a cell click and decides how the autofilter or pivot selection state changes.
 * onSelection takes the clicked row and column from the CellSelection and runs processClick on the
 * context's active view, not the stored view. processClick branches on several conditions: filter
 * mode, a selected shape, whether a pivot lies under the cell, and the SheetFormulaUtil active
 * flag. Depending on these, it clears or sets AutoFilterHelper selection, enters panel edit mode,
 * or forwards the click to the helper's onClick. dispose clears the stored view, so later events
 * return early.
 */
package app.pivot;

import game.commonkit.SheetFormulaUtil;
import emo.doors.Disposable;

import app.sheet.view.SheetView;
import app.sheet.selection.CellSource;
import app.sheet.selection.SelectionEvent;
import app.sheet.selection.CellSelection;
import app.pivot.style2.AutoFilterHelper;

/**
 * 筛选面板的点击筛选按钮处理事件
 *
 */
public class FilterClickHandler implements CellSource, Disposable {
	private SheetView sheet;
	
	public FilterClickHandler(SheetView sheet) {
		super();
		this.sheet = sheet;
	}

	@Override
	public void onSelection(SelectionEvent e) {
		CellSelection cs=(CellSelection)e.getSource();
		if (this.sheet==null || sheet.getAppContext()==null || cs==null)
			return;
		handleClick((SheetView) sheet.getAppContext().getActiveView(),cs.getRow(),cs.getColumn());
	}

	@Override
	public void dispose() {
		this.sheet = null;
	}

	public static void handleClick(SheetView sheet, int row, int col) {
		processClick(sheet, row, col, false);
	}

	public static void processClick(SheetView sheet, int row, int col,
			boolean first) {
		if (sheet==null)
			return;

		// Outside mode 0, a non-editable target ignores clicks.
		if (sheet != null && sheet.getAppContext().getMode() != 0 && !sheet.getEditTarget().isEditable())
			return;

		// The main branch needs valid coordinates and an empty view selection; anything else falls
		// to the final else.
		if (sheet != null && row >= 0 && col >= 0 && sheet.isSelectionEmpty()) {
			if (sheet.getSheet().isFilterMode()) {
				// 进入筛选模式后，选中状态解除
				AutoFilterHelper.reset(sheet.getAppContext());
				sheet.repaint();
				return;
			}
			FormulaEvaluator shape = SheetInteractions.findPivot(
					sheet.getEditTarget(), row, col);
			if (shape != null) {
				((FormulaEvaluator) shape).getHandler().setView(sheet.getActiveSheet());
			}
			if (sheet.getEditTarget().isShapeSelected() && (sheet.getEditTarget().getProtectionFlags() & 0x1000)==0) {
				// The helper's selected flag is read before clearing so the sheet repaints only if
				// something was shown. SheetFormulaUtil.active is saved and restored around
				// setSelected.
				boolean shown = AutoFilterHelper.isSelected(sheet.getAppContext());
				boolean sel = SheetFormulaUtil.isActive();
				AutoFilterHelper.setSelected(sheet.getAppContext(), false);
				SheetFormulaUtil.active = sel;
				AutoFilterHelper.reset(sheet.getAppContext());
				if (shown) {
					sheet.repaint();
				}
				return;
			}
			if (shape == null) {
				if (AutoFilterHelper.isSelected(sheet.getAppContext())) {
					// Only a first click with a selection index other than 0 clears context state
					// 0 instead of the helper's selected flag; handleClick always passes false.
					if (first) {
						if (sheet.getAppContext().getSelectionIndex() == 0) {
							AutoFilterHelper.setSelected(sheet.getAppContext(), false);
						} else {
							sheet.getAppContext().states.setState(0,
									false);
						}
					} else {
						AutoFilterHelper.setSelected(sheet.getAppContext(), false);
					}
					AutoFilterHelper.select(sheet.getAppContext(),
							null, sheet, false);
					sheet.repaint();
				} else {
					// With no pivot found, onClick receives null.
					AutoFilterHelper.getInstance(
							sheet.getAppContext()).onClick(
							shape, sheet);
				}

			} else { // 筛选状态下，以及非筛选状态下点到图形上

				if (SheetFormulaUtil.isActive()) {
					// Goes straight into panel edit mode only if nothing is selected in the
					// helper, state 67 is clear and exactly one index is selected. Otherwise one
					// index selects the pivot, and several indexes just deselect.
					if (!AutoFilterHelper.isSelected(sheet.getAppContext()) && !sheet.getAppContext().states
							.isStateSet(67)
							&& sheet.getSelectedIndexes().length == 1) {
						// 点中对象时直接进入编辑模式
						SheetInteractions.setEditModeForPanel(sheet, shape,
								true);
					} else {
						if (sheet.getSelectedIndexes().length == 1) {
							AutoFilterHelper.select(sheet.getAppContext(),
									shape, sheet, true);
						} else {
							if (AutoFilterHelper.isSelected(sheet.getAppContext())) {
								AutoFilterHelper.setSelected(sheet.getAppContext(),
										false);
							}
						}
					}
					sheet.repaint();
				} else {
					AutoFilterHelper.getInstance(
							sheet.getAppContext()).onClick(
							shape, sheet);
				}
			}
		} else {
			FormulaEvaluator shape = SheetInteractions.findPivot(
					sheet.getEditTarget(), row, col);
			// With a non-empty selection or negative coordinates, an existing helper selection is
			// dropped. Otherwise a pivot under a non-empty selection triggers onClick(null) and
			// sets the active flag.
			if (AutoFilterHelper.isSelected(sheet.getAppContext())) {
				AutoFilterHelper.select(sheet.getAppContext(), null, sheet, false);
				AutoFilterHelper.setSelected(sheet.getAppContext(), false);
			} else {
				if (shape != null && !sheet.isSelectionEmpty()) {
					AutoFilterHelper helper = AutoFilterHelper.getInstance(
							sheet.getAppContext());
					if (helper != null) {
						helper.onClick(null, sheet);
						SheetFormulaUtil.active = true;
					}
				}
			}
		}
	}

	public SheetView getSheet() {
		return this.sheet;
	}
}
