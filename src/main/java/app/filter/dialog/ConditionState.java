package app.filter.dialog;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import app.format2.IntList;
import sheet.edit.CompoundEdit;
import app.range.model.Layout;
import app.range.model.ConditionRenderer;
import app.range.model.RangeEditHandler;
import app.range.model.FilterCondition;
import app.range.model.AutoFilterRange;
import app.range.model.FormatUndoCommand;
import app.range.model.RangeSet;
import app.range.model.RangeStateEdit;
import app.range.model.FilterUtils;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.paste.ClipItemFactory;
import app.shape.sync.RangeHelper;
import app.sheet.view.SheetViewBase;
import app.filter.view.RangeLayout;
import app.chart.interaction.SheetShapeModel;
import app.dalsavia.CellSyncSender;

import java.awt.Color;
import java.io.Serializable;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Auto filter state of a sheet: applies, clears and records filter criteria.
 */
public class ConditionState implements Layout, ConditionRenderer, Serializable {

	private FilterCondition condition;

	private SheetGrid range;

	public boolean silent;

	private int index;

	private int lastRow;

	private Vector rangeList = new Vector<>();

	private boolean filterActive;
	private boolean lastActive;
	private boolean pending;
	public boolean dirty;
	private boolean locked;

	boolean active;

	private boolean[] hiddenRows;

	private IntList fillIndexes;

	private Vector colorList;

	private Vector items;

	private boolean averageInvalid;

	private boolean fillColorSet;

	private boolean enabled;

	private boolean blankIncluded;

	private boolean includesNoFill;

	private boolean includesAutomaticColor;

	private boolean checked;

	private boolean customFilter;

	private boolean autoApply;

	private boolean pendingRefresh;

	private int listSize;

	private boolean tableFilter;

	private int filterLevel;

	private boolean averageValid;

	private double threshold;

	private int levelCount = 0;

	TreeMap valueMap;

	Object[] values;

	public Object applyFilter(SheetModel2 sheet, Vector ranges) {
		return applyFilterWithRefresh(sheet, ranges, false);
	}
	/**
	 * Returns null when no edit was recorded. A String result is a message key such as "w10011";
	 * it is returned before the edit is ended or posted.
	 */
	public Object applyFilterWithRefresh(SheetModel2 sheet, Vector ranges, boolean refresh) {

		CompoundEdit compoundEdit = new CompoundEdit();
		RangeEditHandler handler = (RangeEditHandler) sheet.getAttachment(5);
		SheetGrid grid = handler != null ? handler.getRange() : null;
		Object result = executeFilter(sheet, ranges, grid, refresh, compoundEdit);
		if (sheet.getView().getPopupWindow() != null) {
			sheet.getView().getPopupWindow().dispose();
		}
		if (compoundEdit.isEmpty()) {
			return null;
		} else {
			if (result instanceof String) {
				return result;
			}
			// grid was read before executeFilter ran, so a non-null grid means a filter range
			// existed when the call began. It also decides which undo label is posted.
			if (grid != null) {
				sheet.getView().recordRangeChange(sheet,
						new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
								grid.getFrozenColumn(), grid.getHiddenColumns()),
						10, compoundEdit);
			}
			compoundEdit.end();
			if (grid != null) {
				SheetFormulaUtil.postEdit(compoundEdit, sheet.getView(), "\u7981\u7528\u81ea\u52a8\u7b5b\u9009");
			} else {
				SheetFormulaUtil.postEdit(compoundEdit, sheet.getView(), "\u542f\u7528\u81ea\u52a8\u7b5b\u9009");
			}
			return result;
		}
	}
	public Object executeFilter(SheetModel2 sheet, Vector ranges, SheetGrid grid, boolean refresh, CompoundEdit compoundEdit) {

		// When a filter range exists, the undo command records that range's rectangle instead of
		// the ranges passed in.
		if (grid != null) {
			ranges = new Vector<>();
			ranges.add(new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
					grid.getFrozenColumn(), grid.getHiddenColumns()));
		}

		if (compoundEdit != null) {
			// The state is copied before filterRows changes it, so undo restores the earlier
			// criteria.
			compoundEdit.addEdit(new FormatUndoCommand(this.copy(), sheet, ranges, 1));
		}

		// A null vector makes filterRows work from the sheet's current selection.
		return filterRows(sheet, null, refresh);
	}

	/**
	 * Returns the filter rectangle after toggling, or the rectangle from before the call if the
	 * filter was removed. A String message key is passed straight through.
	 */
	public Object refreshFilterRange(SheetModel2 sheet, Vector range) {
		RangeEditHandler handler = (RangeEditHandler) sheet.getAttachment(
				5);
		SheetGrid grid = handler != null ? handler
				.getRange() : null;
		CellRange oldRange = null;
		if (grid != null) {
			oldRange = new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
					grid.getFrozenColumn(), grid.getHiddenColumns());
		}
		// Only a single range becomes the selection. Otherwise the existing selection is used.
		if (range != null && range.size() == 1) {
			sheet.setSelectedRanges(range, true);
		}
		Object result = applyFilter(sheet, null);
		if (result instanceof String) {
			return result;
		}
		grid = handler != null ? handler
				.getRange() : null;
		CellRange retRange = null;
		if (grid == null) {
			return oldRange;
		}
		retRange = new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
				grid.getFrozenColumn(), grid.getHiddenColumns());
		return retRange;
	}
	public Object filterItems(SheetModel2 sheetModel2, Vector vector) {
		return filterRows(sheetModel2, vector, false);
	}
	/**
	 * Toggles filtering. An existing range filter is removed and null is returned. Otherwise
	 * filtering is set up on the given ranges or the selection. A String return is a message key.
	 */
	public Object filterRows(SheetModel2 sheetModel2, Vector vector, boolean b) {
		SpreadsheetView spreadsheetView = sheetModel2.getView();
		ClipItemFactory.reset(sheetModel2.getView().getMainControl());
		TableStyleManager style = (TableStyleManager) sheetModel2.getView().getManager(10);
		AutoFilter selectedFilter = null;
		boolean sameFilter = false;
		if (style != null) {
			Vector selection = sheetModel2.getSelectedRanges();
			if (selection != null && selection.size() != 0) {
				CellRange cellRange = (CellRange) selection.elementAt(0);
				selectedFilter = style.findCellAt(sheetModel2, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
			}
			if (vector != null) {
				CellRange cellRange = (CellRange) vector.elementAt(0);
				AutoFilter targetFilter = style.findCellAt(sheetModel2, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
				// Both the selection and the target fall inside the same table filter. That filter
				// is applied directly further down.
				if (targetFilter != null && targetFilter.equals(selectedFilter)) {
					sameFilter = true;
				}
			}
		}
		RangeEditHandler rangeEditHandler = (RangeEditHandler) sheetModel2.getAttachment(5);
		SheetGrid activeRange = rangeEditHandler != null ? rangeEditHandler.getRange() : null;
		if (activeRange != null) {
			((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
			int[] heights = activeRange.getRowHeights();
			boolean hasFilteredRows = false;
			// Any positive row height means rows are currently filtered, so the criteria must be
			// cleared. Otherwise only the marks are removed.
			for (int i = heights.length; i-- > 0; ) {
				if (heights[i] > 0) {
					hasFilteredRows = true;
					break;
				}
			}
			if (hasFilteredRows) {
				clearFilter(sheetModel2);
			} else {
				clearMarks(spreadsheetView, sheetModel2);
			}
			rangeEditHandler.setRange(null);
			return null;
		}
		if (rangeEditHandler != null && rangeEditHandler.getFilter() != null || sheetModel2.getAttribute(216, 2) != null) {
			((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
			clearFilter(sheetModel2);
			if (rangeEditHandler != null) {
				rangeEditHandler.setFilter(null);
			}
		}

		if (selectedFilter != null && sameFilter) {
			selectedFilter.applyFilter();
			return null;
		}
		if (vector != null) {
			// several ranges cannot be filtered at once
			if (vector.size() > 1) {
				if (!silent)
					MessageBox.show("w10011");
				ActionManager actionManager = sheetModel2.getView().getMainControl().getActionManager();
				if (!b) {
					actionManager.setSelectedFlag(224, false);
					actionManager.setEnabled3(225, false);
				} else {
					actionManager.setSelectedState(1139, 0, false);
					actionManager.setProperty(1139, 8, 0, false);
					actionManager.setEnabled3(225, false);
				}
				return "w10011";
			}
			// Works on a clone so the caller's range in vector is not changed.
			Object result = filterRange(sheetModel2, (CellRange) ((CellRange) vector.elementAt(0)).clone(), b);
			if (result != null) {
				return result;
			}
		} else {
			Vector vector1 = sheetModel2.getSelectedRanges();
			if (FilterUtils.isTableSelection(sheetModel2, vector1)) {

				Object result = null;
				if (!b) {
					result = computeFilterRangeDown(sheetModel2, vector1);
				} else {
					result = computeFilterRange(sheetModel2, vector1, true);
				}
				if (result != null) {
					return result;
				}
			} else {
				// A null selection is rejected the same way as a multi-range one.
				if (vector1 == null || vector1.size() > 1) {
					if (!silent)
						MessageBox.show("w10011");

					ActionManager actionManager = sheetModel2.getView().getMainControl().getActionManager();
					if (!b) {
						actionManager.setSelectedFlag(224, false);
						actionManager.setEnabled3(225, false);
					} else {
						actionManager.setSelectedFlag(1139, false);
						actionManager.setProperty(1139, 8, 0, false);
						actionManager.setEnabled3(225, false);
					}
					return "w10011";
				}
				Object result = null;
				if (!b) {
					result = filterRange(sheetModel2, (CellRange) ((CellRange) vector1.elementAt(0)).clone(), false);
				} else {
					result = computeFilterRange(sheetModel2, vector1, false);
				}
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Rows getFrozenRow() through getFrozenColumn() are the range's rows, both ends included.
	 * Repainting stays off until the finally block restores the previous setting.
	 */
	public void showFilteredRows(SheetModel2 sheetModel2, SheetGrid range, AutoFilter autoFilter) {
		SpreadsheetView spreadsheetView = sheetModel2.getView();
		boolean b = spreadsheetView.isRepaintEnabled();
		spreadsheetView.setRepaintEnabled(false);
		try {
			int i = range.getFrozenRow();
			int n = range.getFrozenColumn();
			for (int j = i; j <= n; ++j) {
				sheetModel2.setRowHidden(j, false, null);
				RangeHelper.resetRows(j, j, sheetModel2);
			}
			lastRow = n;
			range.setFillColors(null);
			if (range.getFontColors() != null) {
				for (int l = i; l <= n; ++l) {
					sheetModel2.setRowFontColor(l, Color.black);
				}
			}
			range.setFontColors(null);
			autoFilter.setFilterState(range);
			// Lists every row in the range. For example, i = 3 and n = 6 give {3, 4, 5, 6}.
			int[] rows = new int[n - i + 1];
			for (int k = 0; k < n - i + 1; ++k) {
				rows[k] = i + k;
			}
			RangeHelper.repaintRows(rows, sheetModel2);
			// The per-row reset below is skipped while locked is set.
			if (!locked) {
				if (hiddenRows != null) {
					for (int i2 = 0; i2 < hiddenRows.length; ++i2) {
						hiddenRows[i2] = false;
					}
				}
				lastRow = ((lastRow >= range.getFrozenRow()) ? lastRow : range.getFrozenColumn());
				for (int n2 = range.getFrozenRow(); n2 <= lastRow; ++n2) {
					FilterUtils.resetRowColor(sheetModel2, n2, UIConstants.MENU_FONTCOLOR);
					if (sheetModel2.isRowHidden(n2)) {
						sheetModel2.setRowHidden(n2, false, null);
					}
				}
				// Clears this flag bit for every row after the first range row, across columns 0
				// to 16383.
				sheetModel2.clearCellFlags(range.getFrozenRow() + 1, 0, range.getFrozenColumn(), 16383, 0x800000000L);
				spreadsheetView.getRowHeader().refresh(sheetModel2);
			}
		} finally {
			spreadsheetView.setRepaintEnabled(b);
		}
	}

	/**
	 * Sets one column's criterion by type and re-runs the filter. Calls with a negative column,
	 * null sheet, no filter range or an out-of-range column do nothing.
	 */
	public void setCondition(SheetModel2 sheet, int colIndex, int type, String text1, int op1, String text2, int op2, String[] items) {
		if (colIndex < 0) {
			return;
		}

		if (sheet == null) {
			return;
		}

		RangeEditHandler handler = (RangeEditHandler) sheet.getAttachment(5);
		SheetGrid range = handler != null ? handler
				.getRange() : null;
		if (range == null) {
			return;
		}

		int hiddenRows = range.getHiddenRows();
		// The column count is getHiddenColumns() - getHiddenRows() + 1. For example, 2 and 5 allow
		// offsets 0 to 3.
		if (colIndex >= range.getHiddenColumns() - hiddenRows + 1) {
			return;
		}

		switch (type) {
			// Type 0 resets the column to type 7 and reapplies the auto filter itself. Types 7, 8
			// and 9 only set the kind and attach no condition.
			case 0:
				range.setSize(colIndex, 7);
				applyAutoFilter(sheet, null, range);
				break;
			case 1:
				range.setSize(colIndex, 1);
				range.setCondition(colIndex, new FilterCondition(false,
						0, false, op1, text1, false, op2, text2, null));
				break;
			case 2:
				range.setSize(colIndex, 2);
				range.setCondition(colIndex, new FilterCondition(true,
						parseThreshold(text1), false, 0, null, false, 0, null, null));
				break;
			case 3:
				range.setSize(colIndex, 3);
				range.setCondition(colIndex, new FilterCondition(true,
						parseThreshold(text1), true, 0, null, false, 0, null, null));
				break;
			case 4:
				range.setSize(colIndex, 4);
				range.setCondition(colIndex, new FilterCondition(false,
						0, false, op1, text1, true, op2, text2, null));
				break;
			case 5:
				range.setSize(colIndex, 5);
				range.setCondition(colIndex, new FilterCondition(false,
						parseThreshold(text1), false, 0, null, false, 0, null, null));
				break;
			case 6:
				range.setSize(colIndex, 6);
				range.setCondition(colIndex, new FilterCondition(false,
						parseThreshold(text1), true, 0, null, false, 0, null, null));
				break;
			case 7:
				range.setSize(colIndex, 7);
				break;
			case 8:
				range.setSize(colIndex, 8);
				break;
			case 9:
				range.setSize(colIndex, 9);
				break;
			case 10:
				range.setSize(colIndex, 10);
				range.setCondition(colIndex, new FilterCondition(false,
						0, false, 0, text1, false, 0, null, items));
				break;
			default:
				break;

		}
		this.locked = false;
		handler.setRange(range);
		CellRange dataRange = expandRect(sheet, range, null);
		// The last row is the range end, or the end of the expanded data rectangle if that lies
		// further down.
		this.lastRow = Math.max(range.getFrozenColumn(), dataRange.getEndRow());
		// One flag per row after getFrozenRow(). For example, rows 2 to 10 give 8 entries.
		this.hiddenRows = new boolean[this.lastRow - range.getFrozenRow()];
		SpreadsheetView view = sheet.getView();
		boolean isEdit = view.isRepaintEnabled();
		try {
			view.setRepaintEnabled(false);
			refreshRows(sheet, range, -1, null);
		} finally {
			view.setRepaintEnabled(isEdit);
		}

	}

	public void setValueFilter(SheetModel2 sheet, int columnOffset, int type, int value) {
		fillIndexes = new IntList();
		colorList = new Vector<>();
		RangeEditHandler handler = (RangeEditHandler) sheet.getAttachment(5);
		range = handler != null ? handler
				.getRange() : null;
		if (range == null) {
			return;
		}

		int frozenRow = range.getFrozenRow();
		lastRow = range.getFrozenColumn();
		// Turns the column offset into a sheet column by adding the range's first column.
		int col = range.getHiddenRows() + columnOffset;

		hiddenRows = new boolean[lastRow - frozenRow];

		boolean filtered = range.getFilterCount(columnOffset) > 0;

		// Hidden flags are copied from the sheet only while this column has no filter yet.
		if (!filtered) {
			copyHiddenFlags(sheet, hiddenRows, frozenRow, lastRow);
		}

		// Fills fillIndexes and colorList with the colors found in the column's rows, from the row
		// after getFrozenRow() to lastRow.
		updateColorFlags(sheet, fillIndexes, colorList, frozenRow + 1, col, lastRow, range.getFilterCount(columnOffset));

		int result = -1;
		int size = this.fillIndexes.size();
		int colorSize = this.colorList.size();
		boolean byFillColor = false;
		switch (type) {
			case 11:
				if (size > 0) {
					// with the "no fill" entry first, list indexes are shifted by one
					if (includesNoFill) {
						if (size < value - 1) {
							result = -1;
						} else if (value != 0) {
							result = this.fillIndexes.get(value - 1);
						} else {
							byFillColor = true;
						}
					} else if (size < value) {
						result = -1;
					} else {
						result = this.fillIndexes.get(value);
					}
				}
				break;

			case 12:
				if (colorSize > 0) {
					// With the automatic entry listed first, value 0 selects it and sets
					// byFillColor. value k selects colorList[k - 1].
					if (includesAutomaticColor) {
						if (colorSize < value - 1) {
							result = -1;
						} else if (value != 0) {
							result = ((Color) this.colorList.elementAt(value - 1)).getRGB();
						} else {
							byFillColor = true;
						}
					} else if (colorSize <= value) {
						result = -1;
					} else {
						result = ((Color) this.colorList.elementAt(value)).getRGB();
					}
				}
				break;
			default:
				break;
		}

		applyCriteria(sheet, columnOffset, type, result, byFillColor, this.range);
	}

	/**
	 * Builds a fill-color (type 11) or font-color (type 12) condition and re-runs the filter. The
	 * checks on the arguments match setCondition.
	 */
	private void applyCriteria(SheetModel2 sheet,
							   int columnOffset, int type, int value, boolean byFillColor, SheetGrid range) {
		if (columnOffset < 0) {
			return;
		}

		if (sheet == null) {
			return;
		}

		if (range == null) {
			return;
		}

		int hiddenRows = range.getHiddenRows();
		if (columnOffset >= range.getHiddenColumns() - hiddenRows + 1) {
			return;
		}

		FilterCondition fc = new FilterCondition();

		switch (type) {
			case 11:
				range.setSize(columnOffset, 11);
				fc.setPriority(value);
				fc.setHidden(true);
				fc.setHasSecondary(true);
				fc.setIgnoreCase(false);
				break;


			case 12:

				range.setSize(columnOffset, 12);
				fc.setPriority(value);
				fc.setHidden(false);
				fc.setHasSecondary(false);
				fc.setIgnoreCase(true);
				break;
			default:
				break;
		}

		this.locked = false;

		// The exclusive flag is set for every type, including types that leave the condition at
		// its defaults.
		fc.setExclusive(byFillColor);
		range.setCondition(columnOffset, fc);

		RangeEditHandler handler = (RangeEditHandler) sheet.getAttachment(5);
		// A handler is created when the sheet has none, so the range can still be set.
		if (handler == null) {
			handler = new RangeEditHandler(sheet);
		}
		handler.setRange(range);
		CellRange dataRange = expandRect(sheet, range, null);
		this.lastRow = Math.max(range.getFrozenColumn(), dataRange.getEndRow());

		SpreadsheetView view = sheet.getView();
		boolean isEdit = view.isRepaintEnabled();
		try {
			view.setRepaintEnabled(false);
			refreshRows(sheet, range, -1, null);
		} finally {
			view.setRepaintEnabled(isEdit);
		}
	}

	/**
	 * Falls back to 10 when value is null or is not an integer.
	 */
	private int parseThreshold(String value) {
		int result = 10;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Clears all criteria, reloads the range and records its rectangle, all in one undoable edit.
	 */
	public void showAllRows(SheetModel2 sheet, SheetGrid range, boolean resolveSelection) {

		CompoundEdit compoundEdit = new CompoundEdit();
		prepareFilterState(sheet, range, resolveSelection, false, compoundEdit);
		this.loadRange(sheet, range, false, compoundEdit);
		if (range != null) {
			sheet.getView().recordRangeChange(sheet,
					new CellRange(range.getFrozenRow(), range.getHiddenRows(),
							range.getFrozenColumn(), range.getHiddenColumns()),
					10, compoundEdit);
		}
		if (compoundEdit != null) {
			compoundEdit.end();
			SheetFormulaUtil.postEdit(compoundEdit, sheet.getView(), "\u5168\u90e8\u663e\u793a");
		}
	}

	/**
	 * Like showAllRows, but the range is neither reloaded nor recorded in the edit.
	 */
	public void showAllRowsQuietly(SheetModel2 sheet, SheetGrid range, boolean resolveSelection) {
		CompoundEdit compoundEdit = new CompoundEdit();
		prepareFilterState(sheet, range, resolveSelection, false, compoundEdit);
		if (compoundEdit != null) {
			compoundEdit.end();
			SheetFormulaUtil.postEdit(compoundEdit, sheet.getView(), "\u5168\u90e8\u663e\u793a");
		}
	}

	public void prepareFilterState(SheetModel2 sheetModel2, SheetGrid work,
								   boolean b, boolean b2, CompoundEdit compoundEdit2) {
		SpreadsheetView spreadsheetView = sheetModel2.getView();
		TableStyleManager manager = (TableStyleManager) spreadsheetView.getManager(10);
		Vector vector = sheetModel2.getSelectedRanges();
		AutoFilter autoFilter = null;
		if (manager != null && vector != null && vector.size() > 0) {
			autoFilter = manager.findCellAt(sheetModel2, sheetModel2.getActiveRow(), sheetModel2.getActiveColumn(), sheetModel2.getActiveRow(), sheetModel2.getActiveColumn());
		}
		// If the active cell lies inside a table filter, the table path is taken whatever b was.
		if (autoFilter != null) {
			b = true;
		}
		this.tableFilter = b;

		range = work;

		if (compoundEdit2 != null && work != null) {
			ConditionState origin = work.getState();
			SheetGrid undo = null;
			if (b) {
				if (autoFilter != null) {
					undo = (AutoFilterRange) ((AutoFilterRange) autoFilter.getFilterState()).clone();
				}
			} else {
				RangeEditHandler handler = (RangeEditHandler) sheetModel2.getAttachment(5);
				undo = handler != null ? (AutoFilterRange) ((AutoFilterRange) handler.getRange()).clone() : null;
			}
			// The undo entry keeps a copy of the current checked flags. Without them it gets
			// all-false flags, one per row of the undo range.
			boolean[] visible = (origin != null) && origin.getChecked() != null ? (boolean[]) origin.getChecked().clone() :
					new boolean[undo.getFrozenColumn() - undo.getFrozenRow()];
			compoundEdit2.addEdit(new FormatUndoCommand(origin, undo, sheetModel2, autoFilter, visible, 2));
		}

		((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
		RangeEditHandler handler = (RangeEditHandler) sheetModel2.getAttachment(5);
		if (work != null) {
			// Setting every row height to 0 means filterRows later finds no filtered rows in this
			// range.
			int[] heights = work.getRowHeights();
			int length;
			if (heights != null && ((length = heights.length) != 0)) {
				for (int i = 0; i < length; ++i) {
					heights[i] = 0;
				}
			}
			work.setRowHeights(heights);
			if (!b) {
				if (handler == null) {
					handler = new RangeEditHandler(sheetModel2);
				}
				handler.setRange(work);
			}
		} else if (handler != null && handler.getFilter() != null) {
			RangeSet rangeSet = (RangeSet) handler.getFilter();
			FilterController list = rangeSet.getController();
			compoundEdit2.addEdit(new RangeStateEdit(rangeSet.getController(), rangeSet, rangeSet.getOldValue(), rangeSet.getNewValue()));
			list.setRangeSet(null);
			handler.setFilter(null);
			this.tableFilter = false;
			b = false;
		}

		if (b && autoFilter != null && work != null) {
			showFilteredRows(sheetModel2, work, autoFilter);
		} else {
			this.clearFilter(sheetModel2);
		}

		if (range != null) {
			FilterCondition[] cons = new FilterCondition[range.getHiddenColumns() - range.getHiddenRows() + 1];
			boolean active = true;

			// A column without a condition inherits the active flag of the column before it,
			// starting from true. Every column gets a new blank condition.
			for (int i = 0; i < cons.length; i++) {
				FilterCondition con = ((AutoFilterRange) work).getCondition(i);
				if (con != null) {
					active = con.getActive();
				}
				cons[i] = new FilterCondition();
				cons[i].setActive(active);
			}

			work.setConditions(cons);
		}

		RangeLayout popup = null;
		if (b) {
			if (autoFilter != null && autoFilter.getFilterState() != null) {
				popup = autoFilter.getPopup();
			}
		} else {
			SheetViewBase view = (SheetViewBase) spreadsheetView.getWorkbook().getWindowManager().getActiveView();
			if (view != null) {
				popup = view.getFloatingBar();
			}
		}
		if (popup != null) {
			popup.setRange(work);
		}

		// Unless b2 is set, the new filter state, the active cell and type 7 are sent through
		// CellSyncSender.
		if (!b2) {

			int row = sheetModel2.getActiveRow(), col = sheetModel2.getActiveColumn();
			Object state = null;
			if (b) {
				AutoFilter current = manager.findCellAt(sheetModel2, row, col, row, col);
				if (current != null) {
					state = ((AutoFilterRange) current.getFilterState()).clone();
				}
			} else {
				state = ((handler == null) || (handler.getRange() == null)) ? null : ((AutoFilterRange) handler.getRange()).clone();
			}
			SpreadsheetView sp2 = sheetModel2.getView();
			String tag = String.valueOf(']');
			int[] sheetIndexs = {sheetModel2.getSheetIndex()};
			Vector shapeData = sheetModel2.getSelectedRanges();
			int shape_type = 7;
			Object[] values = new Object[]{state, row, col, shape_type, null};
			CellSyncSender.send(sp2, tag, sheetIndexs, shapeData, null, values);
		}

		spreadsheetView.getWorkbook().repaint();

	}

	/**
	 * Points the popup or floating bar at work. The floating bar is looked up only when not
	 * headless.
	 */
	public void restoreFilterState(SheetModel2 sheetModel2, SheetGrid work, AutoFilter autoFilter) {
		SpreadsheetView spreadsheetView = sheetModel2.getView();
		range = work;
		((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
		RangeLayout layout = null;
		if (autoFilter != null && autoFilter.getFilterState() != null) {
			layout = autoFilter.getPopup();
		}

		if (autoFilter == null) {
			if (!AppContext2.headless) {
				layout = ((SheetViewBase) spreadsheetView.getWorkbook().getWindowManager().getActiveView()).getFloatingBar();
			}
		}
		if (layout != null) {
			layout.setRange(work);
		}

	}

	/**
	 * -1 and a null filter are passed through unchanged to filter, with its last argument fixed to
	 * false.
	 */
	public void refreshRows(SheetModel2 sheetModel2, SheetGrid range, int n2, AutoFilter autoFilter) {
		filter(sheetModel2, range, n2, autoFilter, false);
	}

}
