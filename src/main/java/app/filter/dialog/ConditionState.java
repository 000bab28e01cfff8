/*
 * Hides and shows the data rows under a filter header, and builds the item, color and icon lists
 * behind each column's drop-down. The filter area is a SheetGrid cast to AutoFilterRange. It comes
 * either from a table filter found through the view's TableStyleManager, in which case done is
 * true, or from the RangeEditHandler in operation slot 5 of the sheet. Each column keeps a type
 * code in the grid's getRowHeights array plus a FilterCondition. filter dispatches through
 * applyRule to one matcher per code, and all matchers share the hiddenRows flags. With locked set,
 * matchers only record those flags, which the list builders rely on.
 */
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
import formula.eval.FunctionCalculator;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.paste.ClipItemFactory;
import app.shape.sync.RangeHelper;
import app.sheet.view.SheetView;
import app.filter.view.RangeLayout;
import app.chart.interaction.SheetShapeModel;
import app.dalsavia.CellSyncSender;

import java.awt.Color;
import java.io.Serializable;
import java.util.TreeMap;
import java.util.Vector;
import game.commonkit.CompareContext;
import app.sheet.calc.RecalcController;
import emo.doors.DoorData;
import java.util.Arrays;
import app.filter.rule.DateRanges;
import app.layout.RangeExpander;
import app.value.CellValue;
import app.format2.CellStyle2;
import app.numfmt.ArgSeparator;
import app.names.LinkRange;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetStorage;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.range.CellLookup;
import app.tablestyle.StyleManager;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import java.awt.Cursor;
import java.util.ArrayList;
import app.doc.model.TextRun;
import app.numfmt.CellTextUtil;
import app.props.ErrorValue;
import app.sheet.range.ConditionalFormat;
import app.sheet.format.ToolSelector;
import app.numfmt.DoubleUtil;
import app.sheet.data.fill.Cell;
import app.sheet.fill.FillHandler;
import formula.eval.CellDrawing;
import sheet.formula.text.FormulaUtil;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.EventContext;
import java.awt.Container;
import app.format2.ShapePaintCache;
import emo.spreadsheet.AttributeStore;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.LongToken;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Iterator;
import app.format.presets.FormatConstants;
import app.sheet.action.ActionState;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;

/**
 * Auto filter state of a sheet: applies, clears and records filter criteria.
 */
public class ConditionState implements Layout, ConditionRenderer, Serializable {

	private FilterCondition condition;

	// 作为过滤基准的区域
    private SheetGrid range;

	/**
	 * When true, filterRows skips the MessageBox for the w10011 key but still resets the action
	 * states and returns that key.
	 */
	public boolean silent;

	private int index;

	/**
	 * Last data row used by showFilteredRows, setCondition, setValueFilter and applyCriteria.
	 * setCondition and applyCriteria take the larger of the stored range end and the expanded area
	 * end.
	 */
	private int lastRow;

	private Vector rangeList = new Vector<>();

	//当前列文本信息
    private boolean        filterActive;
	private boolean lastActive;
	private boolean pending;
	public boolean dirty;
    /**
     * When true, every row matcher only records exclusions in hiddenRows. It then leaves the sheet
     * rows, the hidden and shown lists and the result reporting alone. collectValues and
     * collectFilterValues set it so the other columns' rules can be evaluated without changing
     * what the sheet shows.
     */
    private boolean locked;

	boolean active;

    /**
     * One flag per data row below the header: slot k belongs to sheet row header + 1 + k. A true
     * flag means some rule already excluded that row, so later matchers skip it. Its length must
     * be at least last row minus header row, and each filtering entry point reallocates or copies
     * it first.
     */
    private boolean[] hiddenRows;

	/**
	 * Fill color indexes found in the current column by updateColorFlags. setValueFilter picks
	 * from this list and createPaints turns it into paints.
	 */
	private IntList fillIndexes;

	/**
	 * Font colors gathered by updateColorFlags for the current column. setValueFilter reads an
	 * entry's RGB for type 12, and toPropertyMap exposes the list.
	 */
	private Vector colorList;

	// 某一列中使用过的图标
    private Vector items;

	/**
	 * Set by the average matchers when averageValue returns NaN. filter then skips
	 * reportMatchCount, and applyCommand restores the previous column type instead of saving the
	 * condition. applyCommand clears this flag before each run.
	 */
	private boolean averageInvalid;

	/**
	 * True when updateColorFlags found at least one usable fill color; reported through isEnabled
	 * and toPropertyMap.
	 */
	private boolean fillColorSet;

	/**
	 * True when updateColorFlags found at least one explicit font color; reported through isLocked
	 * and toPropertyMap.
	 */
	private boolean enabled;

	private boolean blankIncluded;

	/**
	 * When true, setValueFilter treats index 0 as the no-fill entry and shifts the remaining fill
	 * indexes by one.
	 */
	private boolean includesNoFill;

	/**
	 * Font-color counterpart of includesNoFill, used for type 12 in setValueFilter.
	 */
	private boolean includesAutomaticColor;

	private boolean checked;

	/**
	 * Set by updateColorFlags when a fill color choice is worth offering; read through isBold.
	 */
	private boolean customFilter;

	/**
	 * Font-color counterpart of customFilter, set by updateColorFlags and read through isItalic.
	 */
	private boolean autoApply = false;

	private boolean pendingRefresh;

	/**
	 * Count of date tree entries placed at the front of collectValues' result. applyCommand also
	 * adds one for each single-level date group it receives.
	 */
	private int listSize;

	/**
	 * Whether the last prepareFilterState call worked on a table filter rather than on the sheet
	 * filter kept by the range edit handler.
	 */
	private boolean tableFilter;

	private int filterLevel;

	private boolean averageValid;

	/**
	 * Cut-off value chosen by the last top, bottom or average matcher. applyCommand formats it
	 * into the column's condition text after filtering.
	 */
	private double threshold;

	// 智能表格的标记
	private int levelCount = 0;

	/**
	 * Occurrence count per display text of the current column, filled by collectValues and keyed
	 * mostly by upper-case text. getSortedValues exposes it, and onItemClick passes it to the
	 * drop-down.
	 */
	TreeMap valueMap;

	Object[] values;
	/**
	 * Last data row, used as the loop bound by filter and by the matchers it calls. Entry points
	 * such as applyCommand, applyAutoFilter, collectValues and reload must set it before calling
	 * filter.
	 */
	private int lastIndex;
    /**
     * True when the filter area came from a table filter found through the table-style manager.
     * clearFilter and copy use it to choose between the table lists and the sheet attributes under
     * key 216.
     */
    private boolean done;
    /**
     * Set by the last collectValues run to 0, 1 or 2, depending on whether text, plain numbers and
     * booleans, or dates formed the largest group. getMaxIndex returns it, and resolveEditCode
     * tells the condition dialog whether it is 2.
     */
    private int dialogMode;
    /**
     * Set by updateColorFlags: false when the column offers nothing to choose between.
     * toPropertyMap reports it.
     */
    private boolean colorUseful;
    /**
     * Set by updateColorFlags when some visible styled cell in the column has no usable fill
     * color. It decides how highlightChangedRows treats fill matches, and getCount adds one
     * no-fill entry for it.
     */
    private boolean byRow;
    /**
     * Set by updateColorFlags when some visible cell uses the window font color or none; getCount
     * adds one entry for it.
     */
    private boolean autoColor;
    private boolean spare;
    TreeMap itemMap;
   /**
    * When true, applyFilter2 and the range finders skip their message boxes, and applyFilter2 does
    * not move the active cell. copy carries this flag over.
    */
   public boolean dirty2;
    /**
     * Holds the sheet column of the filter column being edited. getRule, setRule and
     * getCurrentType subtract the area's first column from it to index the condition arrays.
     */
    private int row;
    /**
     * Set when the last item scan met an empty cell, or a zero counted as blank. The drop-down
     * then gets the blank label entry.
     */
    private boolean blankCell;
    /**
     * Passed to configureColumn by onItemClick.
     */
    private boolean useColorFilter;
    private boolean flagged;
    /**
     * Passed to configureColumn together with valueMap by onItemClick.
     */
    Object[] cachedValues;
    /**
     * Display names from the last collectItems run: date texts first, then the sorted value lists.
     * getItemNames hands them to the condition dialog.
     */
    private Vector entries = new Vector<>();
    /**
     * Set by collectValues when the column holds plain numbers. When it is false,
     * resolveDialogCode returns -1 without opening the top-N dialog.
     */
    private boolean filterEnabled;
    /**
     * The four lists of the last collectValues run: numbers, texts, special entries and the date
     * tree.
     */
    Object[] collectedLists;
	/**
	 * Condition of the column being changed, cached by applyFilter and resolveEditCode through
	 * getRule.
	 */
	private FilterCondition criteria;
	private boolean pendingChange;
    public boolean applied;
    // 某一列中使用过的填充色索引
    private IntList fillColors;
    // 某一列中使用过的字体颜色
    private Vector fontColors;
    /**
     * Set by propagateFlags on the object passed to it, when a color or icon filter column offers
     * exactly one entry.
     */
    private boolean isRandomSelection;
    // 是否有无填充色的单元格
    private boolean hasNoFillColor;
    // 是否有自动字体颜色的单元格
    private boolean hasAutoFontColor;
    // 是否有无图标的单元格
    private boolean hasNoIcon;
    private boolean refreshing;

	/**
	 * Toggles the filter for the current selection with b false. filterRows then uses
	 * computeFilterRangeDown or applyFilter2, and resets action 224 on refusal.
	 */
	public Object applyFilter(SheetModel2 sheet, Vector ranges) {
		return applyFilterWithRefresh(sheet, ranges, false);
	}
	/**
	 * Toggles the filter and records one undo step. A non-null grid before the call means a filter
	 * exists, so the call removes it; the undo label is chosen from that same test. The popup
	 * window is disposed in every case before the result is inspected.
	 */
	public Object applyFilterWithRefresh(SheetModel2 sheet, Vector ranges, boolean refresh) {

		// Receives the FormatUndoCommand that executeFilter adds before any row changes.
		CompoundEdit compoundEdit = new CompoundEdit();
		// Operation slot 5 holds the RangeEditHandler that owns the sheet (non-table) filter area.
		// It may be absent on a sheet that never had one.
		RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(5);
		SheetGrid grid = handler != null ? handler.getRange() : null;
		// executeFilter records the snapshot before filterRows changes anything.
		Object result = executeFilter(sheet, ranges, grid, refresh, compoundEdit);
		if (sheet.getSheet().getPopupWindow() != null) {
			sheet.getSheet().getPopupWindow().dispose();
		}
		// When the edit holds nothing, no undo step is registered and null is returned, whatever
		// filterRows produced.
		if (compoundEdit.isEmpty()) {
			return null;
		} else {
			// A String is a message key such as w10011 or w10377 from a refused request. It is
			// returned before the edit is ended, so no undo step is registered for it.
			if (result instanceof String) {
				return result;
			}
			// Code 10 is fired over the old filter rectangle. The rectangle is built from the
			// grid's header row, first column, last row and last column getters.
			if (grid != null) {
				sheet.getSheet().fireActionInRange(sheet,
						new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
								grid.getFrozenColumn(), grid.getHiddenColumns()),
						10, compoundEdit);
			}
			// The edit must be ended before SheetFormulaUtil.applyToSheet registers it.
			compoundEdit.end();
			if (grid != null) {
				SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getSheet(), "\u7981\u7528\u81ea\u52a8\u7b5b\u9009");
			} else {
				SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getSheet(), "\u542f\u7528\u81ea\u52a8\u7b5b\u9009");
			}
			return result;
		}
	}
	/**
	 * Records an undo snapshot, then hands control to filterRows with no explicit range, so the
	 * current selection decides what happens.
	 */
	public Object executeFilter(SheetModel2 sheet, Vector ranges, SheetGrid grid, boolean refresh, CompoundEdit compoundEdit) {

		// When a sheet filter exists, the caller's ranges are replaced by one CellRange over that
		// filter. The undo command then stores the area that is about to change.
		if (grid != null) {
			ranges = new Vector<>();
			ranges.add(new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
					grid.getFrozenColumn(), grid.getHiddenColumns()));
		}

		if (compoundEdit != null) {
			// copy() is taken before filtering, so the undo command holds the previous row flags
			// and state. When the grid's filter was this object, copy also re-points it at the
			// snapshot.
			compoundEdit.addEdit(new FormatUndoCommand(this.copy(), sheet, ranges, 1));
		}

		// refresh becomes filterRows' b and chooses which finder and action group it uses.
		return filterRows(sheet, null, refresh);
	}

	/**
	 * Toggles the filter like applyFilter and returns the filter rectangle: the new area after a
	 * filter was created, the old area after one was removed, or a message key on refusal.
	 */
	public Object refreshFilterRange(SheetModel2 sheet, Vector range) {
		RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(
				5);
		SheetGrid grid = handler != null ? handler
				.getRange() : null;
		CellRange oldRange = null;
		if (grid != null) {
			oldRange = new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
					grid.getFrozenColumn(), grid.getHiddenColumns());
		}
		// Only a single rectangle is pushed into the selection; several rectangles leave the
		// current selection in place.
		if (range != null && range.size() == 1) {
			sheet.applySelections(range, true);
		}
		// applyFilter may clear or create the handler's range, so the grid is read again
		// afterwards.
		Object result = applyFilter(sheet, null);
		if (result instanceof String) {
			return result;
		}
		grid = handler != null ? handler
				.getRange() : null;
		CellRange retRange = null;
		// No grid after the toggle means the filter was removed. The area captured before the call
		// is returned, which is null if there was none.
		if (grid == null) {
			return oldRange;
		}
		retRange = new CellRange(grid.getFrozenRow(), grid.getHiddenRows(),
				grid.getFrozenColumn(), grid.getHiddenColumns());
		return retRange;
	}
	/**
	 * Filters the given ranges with b false. A non-null vector bypasses the selection lookup in
	 * filterRows.
	 */
	public Object filterItems(SheetModel2 sheetModel2, Vector vector) {
		return filterRows(sheetModel2, vector, false);
	}
	/**
	 * Turns the sheet filter on or off. An existing sheet filter area is removed and the method
	 * returns. Otherwise leftover RangeSet filters or stored hidden rows are cleared, and a table
	 * filter covering both selection and target is toggled through AutoFilter.applyFilter. Failing
	 * that, a new area is computed from the target or the selection. It returns null on success
	 * and a message key on refusal. b picks computeFilterRange and the 1139 action group over the
	 * 224 group.
	 */
	public Object filterRows(SheetModel2 sheetModel2, Vector vector, boolean b) {
		SpreadsheetView spreadsheetView = sheetModel2.getSheet();
		ClipItemFactory.refreshViews(sheetModel2.getSheet().getAppContext());
		// Entry 10 of the view is the TableStyleManager that knows the table filters; null means
		// there are none.
		TableStyleManager style = (TableStyleManager) sheetModel2.getSheet().findEntry(10);
		AutoFilter selectedFilter = null;
		boolean sameFilter = false;
		if (style != null) {
			Vector selection = sheetModel2.getSelectionList();
			if (selection != null && selection.size() != 0) {
				CellRange cellRange = (CellRange) selection.elementAt(0);
				// The table filter under the first selected rectangle; it is compared below with
				// the one under the target range.
				selectedFilter = style.findCellAt(sheetModel2, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
			}
			if (vector != null) {
				CellRange cellRange = (CellRange) vector.elementAt(0);
				AutoFilter targetFilter = style.findCellAt(sheetModel2, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
				// sameFilter holds only when the target lies in the same table filter as the
				// selection. In that case that filter is toggled instead of a sheet filter being
				// created.
				if (targetFilter != null && targetFilter.equals(selectedFilter)) {
					sameFilter = true;
				}
			}
		}
		RangeEditHandler rangeEditHandler = (RangeEditHandler) sheetModel2.getOperations(5);
		SheetGrid activeRange = rangeEditHandler != null ? rangeEditHandler.getRange() : null;
		// An existing sheet filter area means this call turns the filter off, after any comment
		// shape is deselected.
		if (activeRange != null) {
			((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
			// getRowHeights holds one filter type per column, not pixel heights. The loop looks
			// for any column with a type above zero.
			int[] heights = activeRange.getRowHeights();
			boolean hasFilteredRows = false;
			for (int i = heights.length; i-- > 0; ) {
				if (heights[i] > 0) {
					hasFilteredRows = true;
					break;
				}
			}
			// With an active column rule, clearFilter unhides the rows and restores colors.
			// Without one, clearMarks only resets the stored marks.
			if (hasFilteredRows) {
				clearFilter(sheetModel2);
			} else {
				clearMarks(spreadsheetView, sheetModel2);
			}
			// Dropping the range makes the next call create a new filter area.
			rangeEditHandler.setRange(null);
			return null;
		}
		// Because && binds tighter than ||, this block runs when the handler has a RangeSet
		// filter, or when sheet value (216, 2) still holds hidden rows.
		if (rangeEditHandler != null && rangeEditHandler.getFilter() != null || sheetModel2.getValue(216, 2) != null) {
			((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
			clearFilter(sheetModel2);
			if (rangeEditHandler != null) {
				rangeEditHandler.setFilter(null);
			}
		}

		// A table filter shared by selection and target toggles itself, and nothing else is done.
		if (selectedFilter != null && sameFilter) {
			selectedFilter.applyFilter();
			return null;
		}
		if (vector != null) {
			// several ranges cannot be filtered at once
			if (vector.size() > 1) {
				if (!silent)
					MessageBox.show("w10011");
				// Which action states are reset depends on b: action 224 and 225 when false;
				// action 1139, its property 8 and 225 when true.
				ActionManager actionManager = sheetModel2.getSheet().getAppContext().getActionManager();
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
			// The first range is cloned so applyFilter2 may move its edges without changing the
			// caller's vector. A non-null result is a message key.
			Object result = applyFilter2(sheetModel2, (CellRange) ((CellRange) vector.elementAt(0)).clone(), b);
			if (result != null) {
				return result;
			}
		} else {
			Vector vector1 = sheetModel2.getSelectionList();
			// For a table-like selection the area is grown from the selection: by
			// computeFilterRangeDown when b is false, by computeFilterRange with expansion when b
			// is true.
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
				// A missing selection or more than one rectangle is refused with w10011.
				if (vector1 == null || vector1.size() > 1) {
					if (!silent)
						MessageBox.show("w10011");

					ActionManager actionManager = sheetModel2.getSheet().getAppContext().getActionManager();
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
				// Otherwise the selection is used as given. applyFilter2 trims it to the data when
				// b is false; computeFilterRange clamps it without expansion when b is true.
				if (!b) {
					result = applyFilter2(sheetModel2, (CellRange) ((CellRange) vector1.elementAt(0)).clone(), false);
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
	 * Shows every row of a table filter area and hands the grid back to the AutoFilter.
	 * getFrozenRow serves as the header row and getFrozenColumn as the last data row. Rows from
	 * the header to the last row are unhidden one by one, with their drawing objects refreshed.
	 */
	public void showFilteredRows(SheetModel2 sheetModel2, SheetGrid range, AutoFilter autoFilter) {
		SpreadsheetView spreadsheetView = sheetModel2.getSheet();
		boolean b = spreadsheetView.isEnabled();
		// The view is disabled while rows change, and its previous state is restored in finally,
		// also when a call throws.
		spreadsheetView.setEnabled(false);
		try {
			int i = range.getFrozenRow();
			int n = range.getFrozenColumn();
			for (int j = i; j <= n; ++j) {
				sheetModel2.setRowHidden(j, false, null);
				RangeHelper.refreshRows(j, j, sheetModel2);
			}
			lastRow = n;
			// The grid's fill and font color lists are dropped. Rows get black text only when a
			// font color list existed.
			range.setFillColors(null);
			if (range.getFontColors() != null) {
				for (int l = i; l <= n; ++l) {
					sheetModel2.setRowColor(l, Color.black);
				}
			}
			range.setFontColors(null);
			autoFilter.setFilterState(range);
			// rows lists every row from header to last: header 4 and last 7 give {4, 5, 6, 7}.
			int[] rows = new int[n - i + 1];
			for (int k = 0; k < n - i + 1; ++k) {
				rows[k] = i + k;
			}
			RangeHelper.updateRows(rows, sheetModel2);
			// When locked, only the rows were shown; the flags, colors and cell flags are kept.
			if (!locked) {
				if (hiddenRows != null) {
					for (int i2 = 0; i2 < hiddenRows.length; ++i2) {
						hiddenRows[i2] = false;
					}
				}
				// lastRow is kept unless it lies above the header row; in that case the range's
				// last row is used.
				lastRow = ((lastRow >= range.getFrozenRow()) ? lastRow : range.getFrozenColumn());
				for (int n2 = range.getFrozenRow(); n2 <= lastRow; ++n2) {
					sheetModel2.setRowColor(n2, UIConstants.MENU_FONTCOLOR);
					if (sheetModel2.isRowHidden(n2)) {
						sheetModel2.setRowHidden(n2, false, null);
					}
				}
				// Flag 0x800000000L is cleared on the rows after the header through the last row,
				// across columns 0 to 16383.
				sheetModel2.clearCellFlags(range.getFrozenRow() + 1, 0, range.getFrozenColumn(), 16383, 0x800000000L);
				spreadsheetView.getRowHeader().refresh(sheetModel2);
			}
		} finally {
			spreadsheetView.setEnabled(b);
		}
	}

	/**
	 * Stores a condition of the given type for one column of the sheet filter, then reapplies
	 * every column's rule. colIndex is an offset from the area's first column and must be below
	 * the column count, hiddenColumns - hiddenRows + 1. For columns 2 to 5 that count is 4, so
	 * offsets 0 to 3 are accepted.
	 */
	public void setCondition(SheetModel2 sheet, int colIndex, int type, String text1, int op1, String text2, int op2, String[] items) {
		if (colIndex < 0) {
			return;
		}

		if (sheet == null) {
			return;
		}

		RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(5);
		SheetGrid range = handler != null ? handler
				.getRange() : null;
		if (range == null) {
			return;
		}

		int hiddenRows = range.getHiddenRows();
		if (colIndex >= range.getHiddenColumns() - hiddenRows + 1) {
			return;
		}

		// Each case writes the type code into the column's slot with setSize and, where it has
		// one, a FilterCondition. Types 2, 3, 5 and 6 parse text1 as a count, and type 10 carries
		// the item list.
		switch (type) {
			// Type 0 marks the column with code 7 and rebuilds all rows through applyAutoFilter
			// with no table filter, which clears first.
			case 0:
				range.setSize(colIndex, 7);
				applyAutoFilter(sheet, null, range);
				break;
			case 1:
				range.setSize(colIndex, 1);
				range.setMerge(colIndex, new FilterCondition(false,
						0, false, op1, text1, false, op2, text2, null));
				break;
			case 2:
				range.setSize(colIndex, 2);
				range.setMerge(colIndex, new FilterCondition(true,
						parseThreshold(text1), false, 0, null, false, 0, null, null));
				break;
			case 3:
				range.setSize(colIndex, 3);
				range.setMerge(colIndex, new FilterCondition(true,
						parseThreshold(text1), true, 0, null, false, 0, null, null));
				break;
			case 4:
				range.setSize(colIndex, 4);
				range.setMerge(colIndex, new FilterCondition(false,
						0, false, op1, text1, true, op2, text2, null));
				break;
			case 5:
				range.setSize(colIndex, 5);
				range.setMerge(colIndex, new FilterCondition(false,
						parseThreshold(text1), false, 0, null, false, 0, null, null));
				break;
			case 6:
				range.setSize(colIndex, 6);
				range.setMerge(colIndex, new FilterCondition(false,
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
				range.setMerge(colIndex, new FilterCondition(false,
						0, false, 0, text1, false, 0, null, items));
				break;
			default:
				break;

		}
		// Common tail for every case: locked is cleared so refreshRows changes the sheet rows.
		this.locked = false;
		handler.setRange(range);
		// expandRect may grow the area downward, and it writes the new last row back into range.
		CellRange dataRange = expandRect(sheet, range, null);
		// lastRow is the larger of the stored and expanded end rows. With 20 and 25 the flags
		// cover rows header + 1 to 25.
		this.lastRow = Math.max(range.getFrozenColumn(), dataRange.getEndRow());
		// A fresh all-false flag array means rows hidden by earlier runs are evaluated again from
		// scratch.
		this.hiddenRows = new boolean[this.lastRow - range.getFrozenRow()];
		SpreadsheetView view = sheet.getSheet();
		boolean isEdit = view.isEnabled();
		try {
			view.setEnabled(false);
			// -1 is outside the column range, so filter applies the rule of every column.
			refreshRows(sheet, range, -1, null);
		} finally {
			view.setEnabled(isEdit);
		}

	}

	/**
	 * Builds a fill or font color rule from the entry the user picked in the color list. The lists
	 * are rebuilt for the column first. Then value selects one entry: type 11 reads a fill color
	 * index, type 12 a font color's RGB. An index outside the accepted range gives -1.
	 */
	public void setValueFilter(SheetModel2 sheet, int columnOffset, int type, int value) {
		fillIndexes = new IntList();
		colorList = new Vector<>();
		RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(5);
		range = handler != null ? handler
				.getRange() : null;
		if (range == null) {
			return;
		}

		// getFrozenRow is the header row and getFrozenColumn the last data row of the area.
		int frozenRow = range.getFrozenRow();
		lastRow = range.getFrozenColumn();
		// Absolute sheet column: the area's first column plus the offset, so first column 2 and
		// offset 3 give column 5.
		int col = range.getHiddenRows() + columnOffset;

		hiddenRows = new boolean[lastRow - frozenRow];

		// A positive type means the column already has a rule.
		boolean filtered = range.getRowSize(columnOffset) > 0;

		if (!filtered) {
			// Without a rule for this column, the current hidden state of the sheet rows is
			// copied, so rows hidden by other columns stay out of the lists.
			copyHiddenFlags(sheet, hiddenRows, frozenRow, lastRow);
		}

		// Rows start one below the header, matching hiddenRows slot 0.
		updateColorFlags(sheet, fillIndexes, colorList, frozenRow + 1, col, lastRow, range.getRowSize(columnOffset));

		int result = -1;
		int size = this.fillIndexes.size();
		int colorSize = this.colorList.size();
		boolean byFillColor = false;
		switch (type) {
			case 11:
				if (size > 0) {
					// with the "no fill" entry first, list indexes are shifted by one
					if (includesNoFill) {
						// With three fill entries and the no-fill entry present, value 3 selects
						// fillIndexes.get(2). Value 0 sets byFillColor instead of choosing a
						// color.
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
					// Font colors follow the same layout, with the automatic-color entry at index
					// 0. The RGB of the chosen Color becomes the rule value.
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

		// Uses this.range, which was just read from the handler.
		applyCriteria(sheet, columnOffset, type, result, byFillColor, this.range);
	}

	/**
	 * Stores a color rule for one column and reapplies every column. It reuses the hiddenRows
	 * array prepared by setValueFilter, so it must run after that method.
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

		// A fresh condition replaces whatever the column held before.
		FilterCondition fc = new FilterCondition();

		switch (type) {
			// Types 11 and 12 differ only in the flags set. The picked value is stored as the
			// condition's priority.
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

		// exclusive records that the no-color entry was chosen rather than a concrete color.
		fc.setExclusive(byFillColor);
		range.setMerge(columnOffset, fc);

		RangeEditHandler handler = (RangeEditHandler) sheet.getOperations(5);
		if (handler == null) {
			// A sheet with no handler gets a new one before the range is set.
			handler = new RangeEditHandler(sheet);
		}
		handler.setRange(range);
		CellRange dataRange = expandRect(sheet, range, null);
		// As in setCondition, the loop bound is the larger of the stored and expanded end rows.
		// Unlike there, hiddenRows is not reallocated.
		this.lastRow = Math.max(range.getFrozenColumn(), dataRange.getEndRow());

		SpreadsheetView view = sheet.getSheet();
		boolean isEdit = view.isEnabled();
		try {
			view.setEnabled(false);
			refreshRows(sheet, range, -1, null);
		} finally {
			view.setEnabled(isEdit);
		}
	}

	/**
	 * Returns the integer in value, or 10 when it cannot be parsed. "5" gives 5; "abc" or null
	 * gives 10, since Integer.parseInt throws NumberFormatException for both and the catch
	 * swallows it.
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
	 * Shows all rows, resets every column's state through loadRange, fires code 10 over the area
	 * and registers the edit under a label string.
	 */
	public void showAllRows(SheetModel2 sheet, SheetGrid range, boolean resolveSelection) {

		CompoundEdit compoundEdit = new CompoundEdit();
		// b2 false here makes prepareFilterState also send the new state through CellSyncSender.
		prepareFilterState(sheet, range, resolveSelection, false, compoundEdit);
		this.loadRange(sheet, range, false, compoundEdit);
		if (range != null) {
			sheet.getSheet().fireActionInRange(sheet,
					new CellRange(range.getFrozenRow(), range.getHiddenRows(),
							range.getFrozenColumn(), range.getHiddenColumns()),
					10, compoundEdit);
		}
		if (compoundEdit != null) {
			compoundEdit.end();
			SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getSheet(), "\u5168\u90e8\u663e\u793a");
		}
	}

	/**
	 * Like showAllRows, but without loadRange and without firing code 10.
	 */
	public void showAllRowsQuietly(SheetModel2 sheet, SheetGrid range, boolean resolveSelection) {
		CompoundEdit compoundEdit = new CompoundEdit();
		prepareFilterState(sheet, range, resolveSelection, false, compoundEdit);
		if (compoundEdit != null) {
			compoundEdit.end();
			SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getSheet(), "\u5168\u90e8\u663e\u793a");
		}
	}

	/**
	 * Shows every row and resets all columns of an area to empty conditions, recording an undo
	 * command first. b asks for table-filter handling and is forced on when the active cell lies
	 * in a table filter. b2 true suppresses the CellSyncSender message. With no area, a RangeSet
	 * filter attached to the handler is detached and recorded instead.
	 */
	public void prepareFilterState(SheetModel2 sheetModel2, SheetGrid work,
								   boolean b, boolean b2, CompoundEdit compoundEdit2) {
		SpreadsheetView spreadsheetView = sheetModel2.getSheet();
		TableStyleManager manager = (TableStyleManager) spreadsheetView.findEntry(10);
		Vector vector = sheetModel2.getSelectionList();
		AutoFilter autoFilter = null;
		if (manager != null && vector != null && vector.size() > 0) {
			// Only the single active cell is tested, not the whole selection.
			autoFilter = manager.findCellAt(sheetModel2, sheetModel2.getActiveRow(), sheetModel2.getActiveColumn(), sheetModel2.getActiveRow(), sheetModel2.getActiveColumn());
		}
		if (autoFilter != null) {
			b = true;
		}
		// tableFilter keeps the final decision for later calls.
		this.tableFilter = b;

		// The field is pointed at the area before clearFilter reads it.
		range = work;

		// The undo command stores the previous ConditionState, a clone of the current grid and the
		// previous row flags, with kind 2.
		if (compoundEdit2 != null && work != null) {
			ConditionState origin = work.getFilter();
			SheetGrid undo = null;
			if (b) {
				if (autoFilter != null) {
					undo = (AutoFilterRange) ((AutoFilterRange) autoFilter.getFilterState()).clone();
				}
			} else {
				RangeEditHandler handler = (RangeEditHandler) sheetModel2.getOperations(5);
				undo = handler != null ? (AutoFilterRange) ((AutoFilterRange) handler.getRange()).clone() : null;
			}
			// The old flags are cloned when present. Otherwise an all-false array sized last row
			// minus header row stands in for them.
			boolean[] visible = (origin != null) && origin.getChecked() != null ? (boolean[]) origin.getChecked().clone() :
					new boolean[undo.getFrozenColumn() - undo.getFrozenRow()];
			compoundEdit2.addEdit(new FormatUndoCommand(origin, undo, sheetModel2, autoFilter, visible, 2));
		}

		((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
		RangeEditHandler handler = (RangeEditHandler) sheetModel2.getOperations(5);
		if (work != null) {
			// Every column type is zeroed, leaving no active rule, and the same array object is
			// written back.
			int[] heights = work.getRowHeights();
			int length;
			if (heights != null && ((length = heights.length) != 0)) {
				for (int i = 0; i < length; ++i) {
					heights[i] = 0;
				}
			}
			work.setRowHeights(heights);
			// A sheet filter keeps the area registered with the handler; table filters are held by
			// their AutoFilter.
			if (!b) {
				if (handler == null) {
					handler = new RangeEditHandler(sheetModel2);
				}
				handler.setRange(work);
			}
		} else if (handler != null && handler.getFilter() != null) {
			// The RangeSet path records a RangeStateEdit with its style, selection and active
			// range before detaching it. The call then proceeds as a sheet filter.
			RangeSet rangeSet = (RangeSet) handler.getFilter();
			FilterController list = rangeSet.getRangeStyle();
			compoundEdit2.addEdit(new RangeStateEdit(rangeSet.getRangeStyle(), rangeSet, rangeSet.getSelectedRange(), rangeSet.getActiveRange()));
			list.setRangeSet(null);
			handler.setFilter(null);
			this.tableFilter = false;
			b = false;
		}

		// Table filters unhide through showFilteredRows; everything else goes through clearFilter.
		if (b && autoFilter != null && work != null) {
			showFilteredRows(sheetModel2, work, autoFilter);
		} else {
			this.clearFilter(sheetModel2);
		}

		// Every column gets a new empty condition that keeps only the active flag. A column
		// without a condition takes the last flag seen, starting from true, so conditions null,
		// inactive, null give true, false, false.
		if (range != null) {
			FilterCondition[] cons = new FilterCondition[range.getHiddenColumns() - range.getHiddenRows() + 1];
			boolean active = true;

			for (int i = 0; i < cons.length; i++) {
				FilterCondition con = ((AutoFilterRange) work).getSheetAt(i);
				if (con != null) {
					active = con.getActive();
				}
				cons[i] = new FilterCondition();
				cons[i].setActive(active);
			}

			work.setMerges(cons);
		}

		// The drop-down strip is the table's popup for table filters, otherwise the active view's
		// floating bar. It is told about the reset area.
		RangeLayout popup = null;
		if (b) {
			if (autoFilter != null && autoFilter.getFilterState() != null) {
				popup = autoFilter.getPopup();
			}
		} else {
			SheetView view = (SheetView) spreadsheetView.getAppContext().getActiveView();
			if (view != null) {
				popup = view.getFloatingBar();
			}
		}
		if (popup != null) {
			popup.setRange(work);
		}

		// Unless b2 is set, the state of the filter under the active cell goes to
		// CellSyncSender.sendPlainVectors. The message carries tag "]", the sheet index, the
		// selection and values {state, row, column, 7, null}.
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
			SpreadsheetView sp2 = sheetModel2.getSheet();
			String tag = String.valueOf(']');
			int[] sheetIndexs = {sheetModel2.getIndex()};
			Vector shapeData = sheetModel2.getSelectionList();
			int shape_type = 7;
			Object[] values = new Object[]{state, row, col, shape_type, null};
			CellSyncSender.sendPlainVectors(sp2, tag, sheetIndexs, shapeData, null, values);
		}

		spreadsheetView.repaint();

	}

	/**
	 * Points the field and the drop-down strip at work without touching any rows. The floating bar
	 * is used only when no table filter is given and the context is not headless.
	 */
	public void restoreFilterState(SheetModel2 sheetModel2, SheetGrid work, AutoFilter autoFilter) {
		SpreadsheetView spreadsheetView = sheetModel2.getSheet();
		range = work;
		((SheetShapeModel) sheetModel2.getShapeModel()).getCommentModel().setSelected(null);
		RangeLayout layout = null;
		if (autoFilter != null && autoFilter.getFilterState() != null) {
			layout = autoFilter.getPopup();
		}

		if (autoFilter == null) {
			if (!AppContext2.headless) {
				layout = ((SheetView) spreadsheetView.getAppContext().getActiveView()).getFloatingBar();
			}
		}
		if (layout != null) {
			layout.setRange(work);
		}

	}

	/**
	 * Runs filter with show false, so the matchers do not set the dirty mark.
	 */
	public void refreshRows(SheetModel2 sheetModel2, SheetGrid range, int n2, AutoFilter autoFilter) {
		filter(sheetModel2, range, n2, autoFilter, false);
	}


	/**
	 * Applies column rules to rows header + 1 through lastIndex, then reports the outcome. trues
	 * collects rows to hide and falses rows to show. trues starts with the grid's stored
	 * hidden-row list, so rows hidden by a table filter stay in it. Callers must set lastIndex and
	 * size hiddenRows beforehand.
	 */
	public void filter(SheetModel2 sheetModel, SheetGrid grid, int type, AutoFilter subtotal, boolean show) {
		int[] rowHeights = grid.getRowHeights();
		// One FilterCondition per column, indexed like the type array.
		FilterCondition[] conditions = ((AutoFilterRange) grid).getColumns();
		
		int length = rowHeights.length;

		IntList trues = new IntList();
		IntList falses = new IntList();

		int[] validRows = grid.getHiddenRowList();
		if (validRows != null && validRows.length > 0) {
			for (int i = 0; i < validRows.length; i++) {
				trues.add(validRows[i]);
			}
		}
		// getHiddenRows is the area's first column; adding it to a column index gives the sheet
		// column.
		int frozen = grid.getHiddenRows();
		int row = grid.getFrozenRow();
		// Apply every column's rule unless a single column is given
		if (locked || type < 0 || type >= length) {
			// In locked mode the given column is skipped while all others run; this is how
			// collectValues and collectFilterValues learn which rows the other columns exclude. In
			// normal mode type is out of range, so no column is skipped. Columns marked -1 are
			// always skipped.
			for (int i = length - 1; i >= 0; i--) {
				if (rowHeights[i] == -1 || i == type)
					continue;
				// Columns run from last to first. Each one only tests rows not yet flagged in
				// hiddenRows, so exclusions accumulate.
				applyRule(sheetModel, row, lastIndex, i + frozen, rowHeights[i], conditions[i], trues, falses, show);
			}
			// Nothing is reported in locked mode.
			if (!locked) { 
				if (subtotal != null) {
					commitResult(sheetModel, trues, falses, grid, subtotal);
				} else {
					reportMatchCount(sheetModel, row, lastIndex, trues, falses);
				}
			}
		} else {
			// Single-column mode: only this column's rule runs, on top of the flags the caller
			// prepared.
			applyRule(sheetModel, row, lastIndex, type + frozen, rowHeights[type], conditions[type], trues, falses, show);
			// Type 0 means the column was just cleared. Sheet rows are set from the prepared
			// flags: hidden where flagged, shown in black otherwise.
			if (rowHeights[type] == 0) {
				for (int col = row + 1; col <= grid.getFrozenColumn(); col++) {
					if (hiddenRows != null && hiddenRows.length > 0) {
						// Slot col - row - 1 maps sheet row col to its flag; the variable named
						// col counts rows here.
						if (hiddenRows[col - row - 1]) {
							sheetModel.setRowHidden(col, true, null);
						} else {
							sheetModel.setRowHidden(col, false, null);
							sheetModel.setRowColor(col, Color.black);
						}
					}
				}					
			}
			
			if (subtotal != null) {
				commitResult(sheetModel, trues, falses, grid, subtotal);
				// Table filters recalculate rows header through lastIndex across columns 0 to
				// 16383 after the lists are committed.
				RecalcController.applyRect(sheetModel.getSheet(), sheetModel, row, 0, lastIndex, 16383);
			} else {
				// A failed average leaves the rows untouched, so nothing is reported.
				if (!averageInvalid)
					reportMatchCount(sheetModel, row, lastIndex, trues, falses);
			}
		}
	}

	/* 
	 * Applies the rule of one filter type to the column hRow.
	 */
	private void applyRule(SheetModel2 sheetModel, int first, int last, int hRow, int rowHeights, FilterCondition cond, IntList trues, IntList falses, boolean show) {
		// The type code picks the matcher. Codes without a case, such as 0 and 7, leave rows as
		// they are. Code 15 picks the OR or AND matcher from the condition's andOr flag.
		switch (rowHeights) {
			case 1: 
				applyEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 2: 
				applyTopItems(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 3: 
				applyTopPercent(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 4: 
				applyNotEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 5: 
				applyBottomItems(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 6: 
				applyBottomPercent(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 8: 
				applyNonBlank(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 9:
				applyBlank(sheetModel, first, last, hRow, trues, falses, show);
				 break;
			case 10:
			case 24:
			case 25:
				filterByText(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 11:
				filterByNumber(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 12:
				filterByDate(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 13:
				applyBelowAverage(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 14:
				applyAboveAverage(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 15:
				if (cond.getAndOrOr()) {
					applyNotEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				} else {
					applyEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				}
				break;
			case 16:
				filterByTime(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 17:
				filterByValue(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
		}
	}

	/**
	 * Keeps a row only when its value satisfies both comparisons. A comparison text that
	 * FilterUtils.isWildcard recognizes is matched as a pattern, and the variable named numeric1
	 * or numeric2 carries that result. Other texts are parsed once by FilterUtils.parseValue
	 * before the loop.
	 */
	private void applyEquals(SheetModel2 sheetModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
	    boolean caseInsensitive = !sheetModel.isCaseSensitive(sheetModel.getBinder().getSettings());
	    int compareSign1 = cond.getCompare1();
	    String comData1 = cond.getComData1();
	    Object data1 = null;
	    int num = 0;
	    boolean numeric1 = false;
	    if (!(numeric1 = FilterUtils.isWildcard(comData1))) {
	        data1 = FilterUtils.parseValue(comData1);
	    }
	    
	    int compareSign2 = cond.getCompare2();
	    String comData2 = cond.getComData2();
	    Object data2 = null;
	    int num2 = 0;
	    boolean numeric2 = false;
	    if (!(numeric2 = FilterUtils.isWildcard(comData2))) {
	        data2 = FilterUtils.parseValue(comData2);
	    }
	    
        // CompareContext is switched to all-match mode. This is shared state, so the OR matcher
        // sets the opposite mode before its own loop.
        CompareContext.setMatchAny(false);
        for (int i = row + 1; i <= lastTitle; i++) {
            // Every data row gets blue text while the filter is active, whether it ends up shown
            // or hidden.
            sheetModel.setRowColor(i, Color.blue);
            // Rows flagged by an earlier column are not tested again; they are only re-hidden if
            // visible.
            if (!hiddenRows[i - row - 1]) {
                Object o = sheetModel.getCellValue(i, hRow);
                if (FilterUtils.matches(sheetModel, caseInsensitive, o, i, hRow, compareSign1, data1, comData1, numeric1, false, null)
                		&& FilterUtils.matches(sheetModel, caseInsensitive, o, i, hRow, compareSign2, data2, comData2, numeric2, false, null)) {
                    // Unless locked, matching rows go to the shown list and are unhidden.
                    if (!locked) {
                        falses.add(i);
                        sheetModel.setRowHidden(i, false, null);
                    }
                } else {
                    // The flag is set even in locked mode; that is all a probe run records.
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        sheetModel.setRowHidden(i, true, null);
                    }
                }
            } else if (!locked && !sheetModel.isRowHidden(i)) {
                sheetModel.setRowHidden(i, true, null);
            }
        }
        
    // The same markDirty value is passed by each matcher when show is true.
    if (show)
     	sheetModel.markDirty(70368744177664L);
	}

	/**
	 * Keeps a row when either comparison holds; the second is tested only when its sign is not 0.
	 * Wildcard texts are preprocessed by sign. For signs 3 and 5 the wildcards are stripped and
	 * the text is compared plainly. For signs 4 and 6 the stripped text becomes the operand while
	 * the wildcard flag stays set.
	 */
	private void applyNotEquals(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
		boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel
				.getBinder().getSettings());
	
		int compareSign1 = cond.getCompare1();
		String comData1 = cond.getComData1();
		Object data1 = null;
		int num = 0;
		boolean numeric1 = false;
		if (!(numeric1 = FilterUtils.isWildcard(comData1))) {
			data1 = FilterUtils.parseValue(comData1);
		} else {
			if (compareSign1 == 3 || compareSign1 == 5) {
				comData1 = FilterUtils.stripWildcards(comData1);
				numeric1 = false;
			} else if (compareSign1 == 4 || compareSign1 == 6) {
				data1 = FilterUtils.stripWildcards(comData1);
			}
		}
		
		int compareSign2 = cond.getCompare2();	
		String comData2 = cond.getComData2();
		Object data2 = null;
		int num2 = 0;
		boolean numeric2 = false;
		if (!(numeric2 = FilterUtils.isWildcard(comData2))) {
			data2 = FilterUtils.parseValue(comData2);
		} else {
			if (compareSign2 == 3 || compareSign2 == 5) {
				comData2 = FilterUtils.stripWildcards(comData2);
				numeric2 = false;
			} else if (compareSign2 == 4 || compareSign2 == 6) {
				data2 = FilterUtils.stripWildcards(comData2);
			}
		}

        // Any-match mode pairs with the OR test below.
        CompareContext.setMatchAny(true);
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object o = rangeModel.getCellValue(i, hRow);
                if (FilterUtils.matches(
						rangeModel, caseInsensitive, o, i, hRow,
						compareSign1, data1, comData1, numeric1, false, null)
						|| (compareSign2 != 0 && FilterUtils
								.matches(rangeModel, caseInsensitive, o,
										i, hRow, compareSign2, data2,
										comData2, numeric2, false, null))) {
                    if (!locked) {
                        falses.add(i);
                        rangeModel.setRowHidden(i, false, null);
                    }
                } else {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
    	rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Resets the marks of a sheet whose filter had no active column. Rows listed in slot (0, 0) of
	 * the sheet's DoorData get the menu font color, and slots 2, 1 and 0 are emptied. Nothing
	 * happens when the view, the sheet or the data is null.
	 */
	private void clearMarks(SpreadsheetView grid, SheetModel2 grid2Sheet) {
		if (grid == null || grid2Sheet == null) { return; }
		
		DoorData da = grid.getDoorData(grid2Sheet.getIndex());
		if (da == null) { return; }
		
		Object o = da.getValue(0, 0);
		if (o instanceof int[]) {
			int[] rows = (int[]) o;
			
			for (int i = 0; i < rows.length; i++) {
				grid2Sheet.setRowColor(rows[i], UIConstants.MENU_FONTCOLOR);
			}
		}
		
		da.putObject(0, 2, null);
		da.putObject(0, 1, null);
		da.putObject(0, 0, null);
	}

	/**
	 * Stores a table filter's outcome in the grid, then refreshes the AutoFilter. The shown rows
	 * go in with setValidColumns, a status message is shown, and the union of old and new hidden
	 * rows, sorted, goes in with setHiddenRowList.
	 */
	private void commitResult(SheetModel2 rangeModel, IntList trues, IntList falses, SheetGrid grid, AutoFilter subtotal) {
		grid.setValidColumns(falses.toArray());

		// Without a hidden list only the shown rows are stored.
		if (trues == null){ 

			 return;

		}

		// The record count is lastIndex minus the header row. With header 3 and lastIndex 13 the
		// message counts 10 records, with the size of falses as the number found.
		rangeModel.getBinder().getMessageBar().showMessage(rangeModel, "在 " + (this.lastIndex - grid.getFrozenRow()) + ' ' + "条记录中找到" + ' ' + falses.size() + ' ' + "个");		
		int[] oldIncluded = grid.getHiddenRowList();
		int[] newIncluded = trues.toArray();
		
		// With no stored list, the new list is sorted and stored as is, and the AutoFilter is not
		// refreshed.
		if (oldIncluded == null) {
			Arrays.sort(newIncluded);
			grid.setHiddenRowList(newIncluded);
			return;
		}
		
		int oldLength = oldIncluded.length;
		int newLength = trues.size();
		// When the new list is longer, old rows are appended to it. Otherwise the old rows come
		// first and the new rows are appended. In both branches an entry is appended only when
		// Arrays.binarySearch in the other sorted array returns -1.
		if (oldLength < newLength) {
			Arrays.sort(newIncluded);
			for (int i = oldLength - 1; i >= 0; i--) {
				if (Arrays.binarySearch(newIncluded, oldIncluded[i]) == -1) {
					trues.add(oldIncluded[i]);
				}
			}
		} else {
			trues.clear();
			for (int i = oldLength - 1; i >= 0; i--) {
				trues.add(oldIncluded[i]);
			}
			for (int i = newLength - 1; i >= 0; i--) {
				if (Arrays.binarySearch(oldIncluded, newIncluded[i]) == -1) {
					trues.add(newIncluded[i]);
				}
			}
		}
		
		// The merged list is sorted before it is stored.
		int[] total = trues.toArray();
		Arrays.sort(total);
		grid.setHiddenRowList(total);
		subtotal.refresh(grid);
	}

	/**
	 * Stores the sorted rows of record under key 216, slot rowNumber, for the given location. A
	 * null list leaves the stored data alone.
	 */
	public void refreshMarks(SpreadsheetView grid, int location, IntList record, int rowNumber) {
		if (record == null) { return; }
		
		int[] rows = record.toArray();
		Arrays.sort(rows);
		grid.setRowData(location, 216, rowNumber, rows);
	}

	/**
	 * Keeps the rows whose number is at most the Nth entry of the column's numbers in ascending
	 * order. N is the condition's count, capped at the number count. Numbers 3, 5, 5, 8 with N = 2
	 * give threshold 5: both 5s and the 3 stay and the 8 is hidden. Cells without a number are
	 * hidden too, because isGreaterThan returns true for them.
	 */
	private void applyTopItems(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        // A column without any numeric cell leaves every row as it is and records no threshold.
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
		int itemTop = cond.getHowMuch();
		if (itemTop > totalCount) {
			itemTop = totalCount;
		}

        double threshold = findThresholdValue(itemArray, itemTop);
        // The threshold is kept so applyCommand can write it into the condition text.
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isGreaterThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
       rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Reapplies a stored table filter result to the sheet. Rows in getValidRows are hidden and
	 * rows in getValidColumns shown. Visible data rows get blue text and hidden ones black, then
	 * rows header through lastIndex are recalculated. Nothing happens when the grid is null or the
	 * AutoFilter is disabled.
	 */
	public void refreshRange(SheetModel2 rangeModel, SheetGrid grid, AutoFilter subtotal) {
		if (grid == null || !subtotal.isEnabled()) return;
		int[] hiddenRowNumbers = grid.getValidRows();
		int[] hiddenColNumbers = grid.getValidColumns();
		
		if (hiddenRowNumbers != null) {
			for (int i = 0; i < hiddenRowNumbers.length; i++) { 
			    if (!rangeModel.isRowHidden(hiddenRowNumbers[i])) {
			       rangeModel.setRowHidden(hiddenRowNumbers[i], true, null);
			    }
			}
		}
		
		if (hiddenColNumbers != null) {
			for (int i = 0; i < hiddenColNumbers.length; i++) {
				if (rangeModel.isRowHidden(hiddenColNumbers[i])) {
					rangeModel.setRowHidden(hiddenColNumbers[i], false, null);
				}
			}
		}
		
		for (int i = grid.getFrozenRow() + 1; i <= grid.getFrozenColumn(); i++) {
			if (!rangeModel.isRowHidden(i)) {
				rangeModel.setRowColor(i, Color.blue);
			} else {
				rangeModel.setRowColor(i, Color.black);
			}
		} 
		
		RecalcController.applyRect(rangeModel.getSheet(), rangeModel, grid.getFrozenRow(), 0, lastIndex, 16383);
	}

	/**
	 * Returns numbers[num - 1] of an ascending array; the loop only walks over later entries equal
	 * to it. num must lie between 1 and the array length; applyTopItems caps it at the length.
	 */
	private double findThresholdValue(double[] numbers, int num) {
        int total = numbers.length;
        double value = numbers[num - 1];
        int i = 0;
        while (num + i < total && numbers[num + i] == value) {
            value = numbers[num + i++];
        }
        return value;
    }

    /**
     * Keeps the rows whose number is at most the sorted entry at index (int)(count * percent /
     * 100) - 1, clamped to the array. With 10 numbers and 25 percent the index is (int)2.5 - 1 =
     * 1, the second smallest. 0 percent gives -1, which becomes 0.
     */
    private void applyTopPercent(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
        float num = cond.getHowMuch();
        int index = (int) (totalCount * num / 100f) - 1;
        if (index < 0) index = 0;
        if (index >= totalCount) index = totalCount - 1;
        double threshold = itemArray[index];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isGreaterThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        if (show)
       rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Keeps the rows whose number is at least the entry N places from the end of the sorted
	 * numbers. With 1, 2, 4, 9 and N = 2 the threshold is itemArray[2] = 4, so the rows holding 1
	 * and 2 are hidden. An N above the count is capped, giving index 0. Non-numeric cells are
	 * hidden, since isLessThan returns true for them.
	 */
	private void applyBottomItems(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition compareValue, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
		int itemTop = compareValue.getHowMuch();
		if (itemTop > totalCount) {
			itemTop = totalCount;
		}
		
        double threshold = itemArray[totalCount - itemTop];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isLessThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
    if (show)
       rangeModel.markDirty(70368744177664L);
  }

	/**
	 * The threshold index is count - (int)(count * percent / 100), lowered by one when it reaches
	 * the end. With 10 numbers and 30 percent it is 10 - 3 = 7; with 0 percent it is 10 and
	 * becomes 9, the largest number. Rows below the threshold and rows without a number are
	 * hidden.
	 */
	private void applyBottomPercent(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
		int totalCount = itemArray.length;
        if (totalCount == 0) return;
		float num = cond.getHowMuch();

		int index = totalCount-(int) (totalCount * num / 100f);
		if (index < 0) index = 0;
		if (index >= totalCount) index--; 
        double threshold = itemArray[index];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isLessThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
 		rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Used for code 14: hides rows whose number is at least the column average, plus non-numeric
	 * rows, and shows the rest. A NaN average sets averageInvalid and leaves every row untouched.
	 * NaN comes from an error cell, no numbers, or an infinite sum.
	 */
	private void applyAboveAverage(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        double avgVal = averageValue(rangeModel, row, lastTitle, hRow);
        if (Double.isNaN(avgVal)) {
            this.averageInvalid = true;
            return;
        }
        this.threshold = avgVal;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isAtLeast(cellObj, avgVal)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
       rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Used for code 13: hides rows whose number is at most the average, plus rows without a
	 * number. The NaN rule is the same as in applyAboveAverage.
	 */
	private void applyBelowAverage(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        double avgVal = averageValue(rangeModel, row, lastTitle, hRow);
        if (Double.isNaN(avgVal)) {
            this.averageInvalid = true;
            return;
        }
        this.threshold = avgVal;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isAtMost(cellObj, avgVal)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
        rangeModel.markDirty(70368744177664L);
  }

    /**
     * Unwraps formula results before comparing. Any non-number, null included, counts as beyond
     * the threshold, so the matchers hide such cells. isAtLeast, isLessThan and isAtMost follow
     * the same pattern with their own comparison.
     */
    private boolean isGreaterThan(Object cellObj, double comparedNum) {
        Object obj = FunctionCalculator.unwrapValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d > comparedNum) return true;
            else return false;
        } else return true;
    }

    private boolean isAtLeast(Object cellObj, double comparedNum) {
        Object obj = FunctionCalculator.unwrapValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d >= comparedNum) return true;
            else return false;
        } else return true;
    }

    private boolean isLessThan(Object cellObj, double comparedNum) {
        Object obj = FunctionCalculator.unwrapValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d < comparedNum) return true;
            else return false;
        } else return true;
    }

    private boolean isAtMost(Object cellObj, double comparedNum) {
        Object obj = FunctionCalculator.unwrapValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d <= comparedNum) return true;
            else return false;
        } else return true;
    }

	/**
	 * Used for code 8: rows whose value FilterUtils.isBlank accepts are shown, and all others
	 * hidden.
	 */
	private void applyNonBlank(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
	        boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel.getBinder().getSettings());

			for (int i = row + 1; i <= lastTitle; i++) {
				rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
	            if (!hiddenRows[i - row - 1]) {
	                Object o = rangeModel.getCellValue(i, hRow);
	                if (FilterUtils.isBlank(o, caseInsensitive)) {
	    					if (!locked) {
	    					    falses.add(i);
	    						rangeModel.setRowHidden(i, false, null);
	    					}
	                } else {
	                    hiddenRows[i - row - 1] = true;
	                    if (!locked) {
	                        trues.add(i);
	                        rangeModel.setRowHidden(i, true, null);
	                    }
	                }
	            } else if (!locked && !rangeModel.isRowHidden(i)) {
	                rangeModel.setRowHidden(i, true, null);
	            }
	        }
	       
	        if (show)
	        rangeModel.markDirty(70368744177664L);
	}

	/**
	 * Used for code 9, the reverse of applyNonBlank: blank rows are hidden and the rest shown.
	 */
	private void applyBlank(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel.getBinder().getSettings());

		for (int i = row + 1; i <= lastTitle; i++) {
			rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object o = rangeModel.getCellValue(i, hRow);
                if (FilterUtils.isBlank(o, caseInsensitive)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else {
					if (!locked) {
					    falses.add(i);
						rangeModel.setRowHidden(i, false, null);
					}
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
        if (show)
        	rangeModel.markDirty(70368744177664L);
	}

    /**
     * Returns the non-null names upper-cased and sorted, so a case-insensitive lookup can use
     * Arrays.binarySearch on upper-cased text. {"b", null, "A"} gives {"A", "B"}. An input holding
     * only nulls gives an array of the input's length filled with nulls.
     */
    private String[] sortedUpperNames(String[] subtotals) {
        int len = subtotals.length;
        Vector group = new Vector();
        for (int i = 0; i < len; i++) {
            if (subtotals[i] != null) group.add(subtotals[i]);
        }
        String[] names = new String[group.size()];
        group.copyInto(names);

        len = names.length;
        if (len > 0) {
            String[] key = new String[len];
            for (int j = 0; j < len; j++) {
                key[j] = names[j].toUpperCase();
            }
            Arrays.sort(key);
            return key;
        }
        else {
            return new String[subtotals.length];
        }
    }

   /**
    * Tests a date serial against groups of date parts. toDateParts yields year, month, day, hour,
    * minute and second, and a group of length k must equal the first k parts. So a group of length
    * 2 accepts any time within that year and month. Groups of other lengths never match, and null
    * groups give false.
    */
   private boolean matchesValueSet(int[][] groups, double value, boolean date1904) {
      if (groups == null) {
         return false;
      }
      int[] parts = DateRanges.toDateParts(value, date1904);
      for (int[] group : groups) {
         switch(group.length) {
         case 1:
            if (parts[0] == group[0]) {
               return true;
            }
            break;
         case 2:
            if (parts[0] == group[0] && parts[1] == group[1]) {
               return true;
            }
            break;
         case 3:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2]) {
               return true;
            }
            break;
         case 4:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3]) {
               return true;
            }
            break;
         case 5:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3] && parts[4] == group[4]) {
               return true;
            }
            break;
         case 6:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3] && parts[4] == group[4] && parts[5] == group[5]) {
               return true;
            }
            break;
         default:
            break;
         }
      }
      return false;
   }

   /**
    * Text-list matcher for codes 10, 24 and 25. A row stays visible when its date serial falls in
    * one of the condition's date groups, when it is blank and blanks are accepted, or when its
    * trimmed display text is in the value list, ignoring case. All other rows are hidden.
    */
   private void filterByText(SheetModel2 sheet, int headerRow, int lastRow, int column, FilterCondition condition, IntList hiddenList, IntList shownList, boolean fireEvent) {
      // external is passed to FilterUtils.isBlankMatch and is true when the sheet does not contain
      // the active book.
      boolean external = !sheet.containsBook(sheet.getSheet().getActiveBook());
      boolean matchBlanks = condition.getEnabled();
      int[][] dateGroups = condition.getTable();
      String[] values = condition.getValues();
      String[] sortedValues;
      // An empty or null value list is replaced by a single empty string, so the binary search
      // below has an array to work on.
      if (values != null && values.length != 0) {
         sortedValues = this.sortedUpperNames(values);
      } else {
         sortedValues = new String[]{""};
      }

      SpreadsheetView view = sheet.getSheet();

      for(int row = headerRow + 1; row <= lastRow; ++row) {
         int valueRow = row;
         int valueColumn = column;
         // A cell inside a merged block is judged by the block's top-left value, so every row of
         // the block gets the same outcome.
         CellRange merged = sheet.getRangeAt(row, column);
         if (merged != null) {
            valueRow = merged.getFirstRow();
            valueColumn = merged.getFirstColumn();
         }

         sheet.setRowColor(row, Color.blue);
         // This matcher also accepts a null flag array.
         if (this.hiddenRows != null && this.hiddenRows[row - headerRow - 1]) {
            if (!this.locked && !sheet.isRowHidden(row)) {
               sheet.setRowHidden(row, true, null);
            }
         } else {
            Object cellValue = sheet.getCellValue(valueRow, valueColumn);
            boolean isDate = false;
            boolean dateMatched = false;
            boolean outOfRange = false;
            Object plainValue = FunctionCalculator.unwrapValue(cellValue);
            // A number whose style passes isPercentFormat is read as a date serial and tested
            // against the date groups. Values from 0 to 2958465.999999 are accepted; others are
            // marked out of range.
            if (plainValue instanceof Number && this.isPercentFormat(sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(valueRow, valueColumn), true))) {
               double number = ((Number)plainValue).doubleValue();
               if (number >= 0.0 && number <= 2.958465999999E06) {
                  isDate = true;
                  dateMatched = this.matchesValueSet(dateGroups, number, view.isDate1904());
               } else {
                  outOfRange = true;
               }
            }

            boolean matched = isDate && dateMatched;
            // Text is built only when neither the date test nor the blank test kept the row.
            if (!matched && !(matchBlanks && FilterUtils.isBlankMatch(cellValue, external))) {
               String text = null;
               // Link payloads are compared by their own text. Out-of-range serials are compared
               // by the "#######" text used for them.
               if (cellValue instanceof SheetStorage) {
                  Object data = ((SheetStorage)cellValue).getPayload();
                  if (data instanceof LinkRange) {
                     text = ((LinkRange)data).getText();
                  }
               }

               if (text == null) {
                  if (outOfRange) {
                     text = "#######";
                  } else {
                     text = SheetUtils.toDisplayString(view, cellValue, sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(valueRow, valueColumn), true));
                     if (text != null && text.length() > 0) {
                        text = text.trim();
                     }
                  }
               }

               // Empty text always hides the row, even when the list holds an empty string.
               if (text == null || text.length() == 0 || Arrays.binarySearch(sortedValues, text.toUpperCase()) < 0) {
                  this.hiddenRows[row - headerRow - 1] = true;
                  if (this.locked) {
                     continue;
                  }
                  hiddenList.add(row);
                  sheet.setRowHidden(row, true, null);
                  continue;
               }
            }

            if (!this.locked) {
               shownList.add(row);
               sheet.setRowHidden(row, false, null);
            }
         }
      }

      // Drawing objects on the rows are refreshed only when getCount(80) of the object manager is
      // positive.
      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.refreshRows(headerRow + 1, lastRow, sheet);
      }

      if (fireEvent) {
         sheet.markDirty(70368744177664L);
      }

   }

   /**
    * Date-period matcher: the condition's period type picks a date span, and rows whose date
    * serial falls in it stay visible. Rows without a number, without a date-like style, or outside
    * 0 to 2958465.999999 are hidden.
    */
   private void filterByNumber(SheetModel2 sheet, int headerRow, int lastRow, int column, FilterCondition condition, IntList hiddenList, IntList shownList, boolean fireEvent) {
      int rangeStart = 0;
      int rangeEnd = 0;
      int periodType = condition.getPeriodType();
      int periodGroup = 0;
      int offset = 0;
      int quarter = 0;
      int month = 0;
      // Types 0-14 come in groups of three, 20-23 pick a quarter and 30-41 a month.
      switch(periodType) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
         // Types 0 to 14 form five groups of three. The group is the type rounded down to a
         // multiple of 3, and the offset is 1, 0 or -1 for the first, second and third member.
         // Type 7 gives group 6 and offset 0; type 6 gives offset 1 and type 8 offset -1.
         periodGroup = periodType / 3 * 3;
         offset = 1 - periodType % 3;
         break;
      case 15:
         periodGroup = 15;
         break;
      case 20:
      case 21:
      case 22:
      case 23:
         periodGroup = 20;
         // Types 20 to 23 give quarter indexes 0 to 3.
         quarter = periodType - 20;
         break;
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
         periodGroup = 30;
         // Types 30 to 41 give months 1 to 12.
         month = periodType - 30 + 1;
         break;
      default:
         break;
      }

      boolean date1904 = sheet.getSheet().isDate1904();
      int[] bounds = null;
      // Groups 0, 3, 6, 9 and 12 take their bounds from the DateRanges day, week, month, quarter
      // and year helpers with the offset. Group 15 uses yearToDateRange. Quarter and month groups
      // keep bounds null and compare date parts per row instead.
      switch(periodGroup) {
      case 0:
         bounds = DateRanges.dayRange(offset, date1904);
         break;
      case 3:
         bounds = DateRanges.weekRange(offset, date1904);
         break;
      case 6:
         bounds = DateRanges.monthRange(-1, offset, date1904);
         break;
      case 9:
         bounds = DateRanges.quarterRange(-1, offset, date1904);
         break;
      case 12:
         bounds = DateRanges.yearRange(offset, date1904);
         break;
      case 15:
         bounds = DateRanges.yearToDateRange(date1904);
         break;
      default:
         break;
      }

      // The span found is written back into the condition as two date texts joined with the
      // argument separator, with signs 4 and 5 and AND, so the stored rule shows the dates used.
      if (bounds != null) {
         rangeStart = bounds[0];
         rangeEnd = bounds[1];
         char separator = ArgSeparator.getSeparator();
         int[] startParts = DateRanges.toDateParts(rangeStart, sheet.getSheet().isDate1904());
         condition.setComData1(new StringBuilder(String.valueOf(Integer.toString(startParts[0]))).append(separator).append(startParts[1]).append(separator)
               .append(startParts[2]).toString());
         condition.setCompare1(4);
         int[] endParts = DateRanges.toDateParts(rangeEnd, sheet.getSheet().isDate1904());
         condition.setComData2(new StringBuilder(String.valueOf(Integer.toString(endParts[0]))).append(separator).append(endParts[1]).append(separator)
               .append(endParts[2]).toString());
         condition.setCompare2(5);
         condition.setAndOrOr(false);
      }

      for(int row = headerRow + 1; row <= lastRow; ++row) {
         sheet.setRowColor(row, Color.blue);
         if (this.hiddenRows[row - headerRow - 1]) {
            if (!this.locked && !sheet.isRowHidden(row)) {
               sheet.setRowHidden(row, true, null);
            }
         } else {
            Object value = FunctionCalculator.unwrapValue(sheet.getCellValue(row, column));
            boolean matched = false;
            if (value instanceof Number && this.isPercentFormat(sheet.getCellStyle(row, column))) {
               double number = ((Number)value).doubleValue();
               if (number >= 0.0 && number <= 2.958465999999E06) {
                  switch(periodGroup) {
                  case 20:
                     // The quarter index comes from the month as (month - 1) / 3, so month 8 gives
                     // 2 and matches type 22.
                     matched = (DateRanges.toDateParts((int)number, sheet.getSheet().isDate1904())[1] - 1) / 3 == quarter;
                     break;
                  case 30:
                     matched = DateRanges.toDateParts((int)number, sheet.getSheet().isDate1904())[1] == month;
                     break;
                  default:
                     // The start is inclusive and the end exclusive.
                     matched = number >= rangeStart && number < rangeEnd;
                     break;
                  }
               }
            }

            if (!matched) {
               this.hiddenRows[row - headerRow - 1] = true;
               if (!this.locked) {
                  hiddenList.add(row);
                  sheet.setRowHidden(row, true, null);
               }
            } else if (!this.locked) {
               shownList.add(row);
               sheet.setRowHidden(row, false, null);
            }
         }
      }

      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.refreshRows(headerRow + 1, lastRow, sheet);
      }

      if (fireEvent) {
         sheet.markDirty(70368744177664L);
      }

   }

   /**
    * Empties the shown and hidden row lists of the sheet, slots 0 and 2 of key 216; slot 1 stays.
    */
   private void resetStoredRange(SheetModel2 sheet) {
      SpreadsheetView view = sheet.getSheet();
      view.setAttr(sheet.getIndex(), 216, 0, null);
      view.setAttr(sheet.getIndex(), 216, 2, null);
   }

   /**
    * Publishes a sheet filter's outcome. Action 225 is enabled; shown rows go to slot 0 of key 216
    * and hidden ones through applyHiddenRows to slot 2. The status bar shows the shown count out
    * of lastRow - headerRow records. Rows headerRow + 1 to lastRow are marked for repaint.
    */
   void reportMatchCount(SheetModel2 sheet, int headerRow, int lastRow, IntList hiddenList, IntList shownList) {
      ActionManager actions = sheet.getBinder().getApp().getActionManager();
      actions.setEnabled3(225, true);
      // Drawing objects are updated with the hidden rows, or with the shown rows when none were
      // hidden.
      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.updateRows(hiddenList.size() == 0 ? shownList.toArray() : hiddenList.toArray(), sheet);
      }

      SpreadsheetView view = sheet.getSheet();
      int sheetIndex = sheet.getIndex();
      view.setAttr(sheetIndex, 216, 0, shownList.toArray());
      this.applyHiddenRows(view, sheetIndex, hiddenList, 2);
      view.getStatusBar().showMessage(sheet, "\u5728 " + (lastRow - headerRow) + ' ' + "\u6761\u8bb0\u5f55\u4e2d\u627e\u5230" + ' ' + shownList.size() + ' ' + "\u4e2a");
      sheet.addDirtyRect(headerRow + 1, 0, lastRow, 16383, 34359738368L);
   }

   /**
    * Rebuilds every column's rule from a fully shown state. Rows are first unhidden, through
    * clearFilter or, for a table filter, showFilteredRows. Then refreshRows runs all columns.
    * lastIndex only grows here, so a larger value from an earlier call is kept.
    */
   public void applyAutoFilter(SheetModel2 sheet, AutoFilter autoFilter, SheetGrid grid) {
      this.range = grid;
      this.lastIndex = Math.max(grid.getFrozenColumn(), this.lastIndex);
      this.hiddenRows = new boolean[this.lastIndex - grid.getFrozenRow()];
      if (autoFilter == null) {
         this.clearFilter(sheet);
      } else {
         this.showFilteredRows(sheet, grid, autoFilter);
      }

      this.refreshRows(sheet, grid, -1, autoFilter);
      ActionManager actions = sheet.getBinder().getApp().getActionManager();
      actions.setEnabled3(225, false);
   }

   /**
    * Unhides the rows of the current filter and resets their colors. Table filters (done true)
    * take the hidden and shown lists from the range. Sheet filters take them from key 216 and then
    * empty those slots. Painting is disabled meanwhile and restored in finally.
    */
   public void clearFilter(SheetModel2 sheet) {
      SpreadsheetView view = sheet.getSheet();
      boolean paintEnabled = view.isPaintEnabled();
      view.setPaintEnabled(false);

      try {
         // Property 216 keeps the filter rows per sheet: 0 shown rows, 1 filter area, 2 hidden rows.
         int[] hidden;
         if (this.done) {
            hidden = this.range.getHiddenRows();
         } else {
            hidden = (int[])view.getAttr(sheet.getIndex(), 216, 2);
         }

         int lastRow = 0;
         if (hidden != null) {
            int length = hidden.length;
            if (length > 0) {
               int index = length;
               // Rows are unhidden from the end of the list. The last entry is taken as the lowest
               // affected row, which assumes the list is ascending.
               while (index-- > 0) {
                  sheet.setRowHidden(hidden[index], false, null);
                  RangeHelper.refreshRows(hidden[index], hidden[index], sheet);
               }

               lastRow = hidden[length - 1];
            }

            if (!this.done) {
               view.setAttr(sheet.getIndex(), 216, 2, null);
            }
         }

         int[] shown;
         if (this.done) {
            shown = this.range.getShownRows();
         } else {
            shown = (int[])view.getAttr(sheet.getIndex(), 216, 0);
         }

         if (shown != null) {
            int length = shown.length;
            if (length > 0) {
               // lastRow ends as the larger of the last hidden and the last shown row.
               lastRow = lastRow >= shown[length - 1] ? lastRow : shown[length - 1];
            }
         }

         if (!this.done) {
            view.setAttr(sheet.getIndex(), 216, 0, null);
         }

         RangeHelper.updateRows(hidden, sheet);
         // In locked mode only the listed rows are unhidden; colors and flags stay.
         if (!this.locked) {
            int[] area;
            // The filter rectangle comes from the table filter at the area's top-left cell for
            // tables. For sheet filters it comes from slot 1 of key 216, the {header row, last
            // row} pair that applyCommand writes.
            if (this.done) {
               TableStyleManager manager = (TableStyleManager)view.findEntry(10);
               int firstRow = this.range.getFrozenRow();
               int firstColumn = this.range.getHiddenRows();
               CellRange filterRange = manager.getFilterAt(sheet, firstRow, firstColumn, firstRow, firstColumn).getRange();
               area = new int[]{filterRange.getStartRow(), filterRange.getEndRow()};
            } else {
               area = (int[])view.getAttr(sheet.getIndex(), 216, 1);
            }

            if (area != null && area.length >= 2) {
               if (this.hiddenRows != null) {
                  Arrays.fill(this.hiddenRows, false);
               }

               // Rows after the header up to the larger of the stored end and the last listed row
               // are unhidden and recolored. Header 4, stored end 20 and last listed row 25 give
               // rows 5 to 25.
               int endRow = lastRow >= area[1] ? lastRow : area[1];

               for(int row = area[0] + 1; row <= endRow; ++row) {
                  sheet.setRowColor(row, UIConstants.MENU_FONTCOLOR);
                  if (sheet.isRowHidden(row)) {
                     sheet.setRowHidden(row, false, null);
                  }
               }

               sheet.addDirtyRect(area[0] + 1, 0, endRow, 16383, 34359738368L);
            } else if (hidden != null && hidden.length > 0 && shown != null && shown.length > 0) {
               for(int row = Math.min(hidden[0], shown[0]); row <= lastRow; ++row) {
                  sheet.setRowColor(row, UIConstants.MENU_FONTCOLOR);
                  if (sheet.isRowHidden(row)) {
                     sheet.setRowHidden(row, false, null);
                  }
               }
            }

            view.getStatusBar().clearMessage(sheet);
         }
      } finally {
         view.setPaintEnabled(paintEnabled);
      }
   }

   /**
    * Finds the area to filter by growing the first selected cell into its data region and deciding
    * which row is the header. A single empty cell, or a region that overlaps a table filter, is
    * refused with w10377. Returns the result of applyFilter for the area, or Boolean false when
    * there is no selection.
    */
   private Object computeFilterRangeDown(SheetModel2 sheet, Vector ranges) {
      if (ranges != null && ranges.size() >= 1 && ranges.get(0) != null) {
         CellRange selection = (CellRange)((CellRange)ranges.get(0)).clone();
         CellRange area = RangeExpander.expandRange(sheet, selection.getFirstRow(), selection.getFirstColumn(), selection.getFirstRow(), selection.getFirstColumn());
         int startRow = area.getStartRow();
         int startColumn = area.getStartColumn();
         Object firstValue;
         // Both refusals share one path; dirty2 suppresses only the message box, not the action
         // resets.
         if (app.search.AppContext2.isSingleCell(area) && ((firstValue = sheet.getCellValue(startRow, startColumn)) == null || "".equals(firstValue)) || this.isInFilterArea(sheet, selection, area)) {
            if (!this.dirty2) {
               MessageBox.show("w10377");
            }

            sheet.getBinder().getApp().getActionManager().setSelectedFlag(224, false);
            sheet.getBinder().getApp().getActionManager().setEnabled3(225, false);
            return "w10377";
         }

         boolean headerEmpty = true;
         boolean headerHighlighted = false;
         boolean nextHighlighted = false;
         SpreadsheetView view = sheet.getSheet();
         int emptyCount = 0;
         int textCount = 0;

         // Columns are scanned from right to left. headerEmpty ends true only when no first-row
         // cell or merged origin has a value. emptyCount counts empty first-row cells; textCount
         // counts columns whose next-row cell holds a non-numeric value, unwrapped from CellValue
         // when needed.
         for(int column = area.getEndColumn(); column >= startColumn; --column) {
            CellStyle2 style = sheet.getCellStyle(startRow, column);
            if (sheet.getCellValue(startRow, column) != null) {
               headerEmpty = false;
            } else if (style != null && style.merged) {
               CellRange merged = sheet.getRangeAt(startRow, column);
               if (sheet.getCellValue(merged.getFirstRow(), merged.getFirstColumn()) != null) {
                  headerEmpty = false;
               } else {
                  ++emptyCount;
               }
            } else {
               ++emptyCount;
            }

            Object below = sheet.getCellValue(startRow + 1, column);
            if (below != null && (below instanceof CellValue ? !(((CellValue)below).getPayload() instanceof Number) : !(below instanceof Number))) {
               ++textCount;
            }

            // Highlight state is sampled until some next-row cell is found highlighted. The
            // first-row flag stops changing at the first highlighted header cell.
            if (!nextHighlighted) {
               nextHighlighted = sheet.getCellStyle(startRow + 1, column) != null && sheet.getCellStyle(startRow + 1, column).isHighlighted(view);
               if (!headerHighlighted) {
                  CellStyle2 attributes = sheet.getCellStyle(startRow, column);
                  headerHighlighted = attributes != null && attributes.isHighlighted(view);
               }
            }
         }

         // An empty first row is skipped, unless it is highlighted while the next row is not; then
         // it stays the header.
         if (headerEmpty) {
            area.setStartRow(area.getStartRow() + 1);
            if (headerHighlighted && !nextHighlighted) {
               area.setStartRow(area.getStartRow() - 1);
            }
         } else if (emptyCount > 0 && textCount == area.getColumnCount()) {
            area.setStartRow(startRow + 1);
         }

         TableStyleManager manager = (TableStyleManager)view.findEntry(10);
         if (manager != null) {
            // Each table filter inside the area trims it through clipRange, so the new area does
            // not overlap a table.
            AutoFilter[] filters = manager.findCellsInRange(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
            if (filters != null && filters.length > 0) {
               for (AutoFilter filter : filters) {
                  area = this.clipRange(selection, area, filter);
               }
            }
         }

         return this.applyFilter(sheet, area, false);
      }
      return false;
   }

   /**
    * Like computeFilterRangeDown, but it also handles merged header cells. With expand it grows
    * the area downward; without expand it clamps the selection to the data edges. Returns the
    * applyFilter result, a message key, or Boolean false without a selection.
    */
   private Object computeFilterRange(SheetModel2 sheet, Vector ranges, boolean expand) {
      if (ranges != null && ranges.size() >= 1 && ranges.get(0) != null) {
         CellRange selection = (CellRange)((CellRange)ranges.get(0)).clone();
         CellRange area = expand ? RangeExpander.expandRange(sheet, selection.getFirstRow(), selection.getFirstColumn(), selection.getFirstRow(), selection.getFirstColumn()) : selection;
         int startRow = area.getStartRow();
         int startColumn = area.getStartColumn();
         area.getEndRow();
         int endColumn = area.getEndColumn();
         Object firstValue;
         // Refusal here resets action 1139, its property 8 and action 225, the group filterRows
         // uses when b is true.
         if (app.search.AppContext2.isSingleCell(area) && ((firstValue = sheet.getCellValue(startRow, startColumn)) == null || "".equals(firstValue)) || this.isInFilterArea(sheet, selection, area)) {
            if (!this.dirty2) {
               MessageBox.show("w10377");
            }

            ActionManager actions = sheet.getBinder().getApp().getActionManager();
            actions.setSelectedState(1139, 0, false);
            actions.setProperty(1139, 8, 0, false);
            actions.setEnabled3(225, false);
            return "w10377";
         }

         // -1: no merged header, 0: header merged over several rows, 1: header merged over several columns
         int mergeMode = -1;
         CellRange merged = null;

         // mergeMode becomes 0 when a header cell is merged over rows that end above the area's
         // last row; that stops the scan. It becomes 1 when a header cell spans several columns
         // and its header-row neighbors are empty. That means a first column above 1 with both
         // neighbors empty, or first column 0 with the right neighbor empty.
         for(int column = startColumn; column <= endColumn; ++column) {
            CellStyle2 style = sheet.getCellStyle(startRow, column);
            if (style != null && style.merged) {
               merged = sheet.getRangeAt(startRow, column);
            }

            if (merged != null && style != null && style.merged) {
               if (merged.getLastRow() > merged.getFirstRow() && merged.getLastRow() < area.getLastRow()) {
                  mergeMode = 0;
                  break;
               }

               if (merged.getLastColumn() > merged.getFirstColumn() && (merged.getFirstColumn() > 1 && sheet.getCellValue(startRow, merged.getFirstColumn() - 1) == null
                     && sheet.getCellValue(startRow, merged.getLastColumn() + 1) == null || merged.getFirstColumn() == 0 && sheet.getCellValue(startRow, merged.getLastColumn() + 1) == null)) {
                  mergeMode = 1;
               }
            }
         }

         // For a multi-row merged header, the header moves to the deepest row-merge found among
         // the header rows to the right of the merge, never above the first merge's last row. A
         // merge over rows 1 to 2 next to one over rows 1 to 3 gives row 3.
         if (mergeMode == 0) {
            int mergedLastRow = merged.getLastRow();
            int headerEnd = mergedLastRow;

            for(int column = merged.getLastColumn() + 1; column <= endColumn; ++column) {
               for(int row = startRow; row <= mergedLastRow; ++row) {
                  CellRange cellMerge = null;
                  CellStyle2 style = sheet.getCellStyle(row, column);
                  if (style != null && style.merged) {
                     cellMerge = sheet.getRangeAt(row, column);
                  }

                  if (cellMerge != null && cellMerge.getFirstRow() != cellMerge.getLastRow() && cellMerge.getLastRow() > headerEnd) {
                     headerEnd = cellMerge.getLastRow();
                  }
               }
            }

            if (headerEnd < mergedLastRow) {
               area.setStartRow(headerEnd);
            } else {
               area.setStartRow(mergedLastRow);
            }
         } else if (mergeMode == 1) {
            // For a header merged across columns, the next row is examined; a merge there spanning
            // several rows moves the header to that merge's last row.
            int headerEnd = startRow;

            for(int column = startColumn; column <= endColumn; ++column) {
               CellStyle2 style = sheet.getCellStyle(startRow + 1, column);
               if (style != null && style.merged) {
                  merged = sheet.getRangeAt(startRow + 1, column);
               }

               if (merged != null && merged.getLastRow() > merged.getFirstRow()) {
                  headerEnd = merged.getLastRow();
               }
            }

            if (headerEnd > startRow) {
               area.setStartRow(headerEnd);
            }
         } else if (expand) {
            // The same header heuristic as computeFilterRangeDown, used when no merged header was
            // found and expand is set.
            boolean headerEmpty = true;
            boolean headerHighlighted = false;
            boolean nextHighlighted = false;
            int emptyCount = 0;
            int textCount = 0;

            for(int column = area.getEndColumn(); column >= startColumn; --column) {
               CellStyle2 style = sheet.getCellStyle(startRow, column);
               if (sheet.getCellValue(startRow, column) != null) {
                  headerEmpty = false;
               } else if (style != null && style.merged) {
                  CellRange cellMerge = sheet.getRangeAt(startRow, column);
                  if (sheet.getCellValue(cellMerge.getFirstRow(), cellMerge.getFirstColumn()) != null) {
                     headerEmpty = false;
                  } else {
                     ++emptyCount;
                  }
               } else {
                  ++emptyCount;
               }

               Object below = sheet.getCellValue(startRow + 1, column);
               if (below != null && (below instanceof CellValue ? !(((CellValue)below).getPayload() instanceof Number) : !(below instanceof Number))) {
                  ++textCount;
               }

               if (!nextHighlighted) {
                  nextHighlighted = sheet.getCellStyle(startRow + 1, column) != null && sheet.getCellStyle(startRow + 1, column).isHighlighted(sheet.getSheet());
                  if (!headerHighlighted) {
                     CellStyle2 attributes = sheet.getCellStyle(startRow, column);
                     headerHighlighted = attributes != null && attributes.isHighlighted(sheet.getSheet());
                  }
               }
            }

            if (headerEmpty) {
               area.setStartRow(area.getStartRow() + 1);
               if (headerHighlighted && !nextHighlighted) {
                  area.setStartRow(area.getStartRow() - 1);
               }
            } else if (emptyCount > 0 && textCount == area.getColumnCount()) {
               area.setStartRow(startRow + 1);
            }

            // Grow the area downwards while rows hold data, allowing a few empty rows in between.
            int lastSheetRow = sheet.getRowCount() - 1;
            int endRow = area.getEndRow();
            int firstColumn = area.getFirstColumn();
            int lastColumn = area.getLastColumn();
            // Rows below the current end are added while they have a value in the area's columns,
            // bridging up to four empty rows in a row. With data ending at row 20, rows 21 to 24
            // empty and data in row 25, the end becomes 25; a fifth empty row stops the scan.
            if (lastSheetRow > endRow) {
               int newEndRow = endRow;
               int emptyRows = 0;

               for(int row = endRow + 1; row <= lastSheetRow; ++row) {
                  if (sheet.getLastColumnInRow(row) > 0 && this.hasValueInRange(firstColumn, lastColumn, row, sheet)) {
                     newEndRow = row;
                     emptyRows = 0;
                  } else {
                     if (emptyRows > 3) {
                        break;
                     }
                     ++emptyRows;
                  }
               }

               area.setEndRow(newEndRow);
            }
         } else {
            // Without expand the selection is clamped. The start row and column move to the first
            // data found by findRowEdge and findColumnEdge, the end to the sheet's last row and
            // column. An end before its start is raised to the start.
            int firstRowLimit = Math.max(area.getStartRow(), this.findRowEdge(sheet, area.getStartRow(), area.getStartColumn(), area.getEndColumn()));
            int firstColumnLimit = Math.max(area.getStartColumn(), this.findColumnEdge(sheet, startRow, area.getStartColumn(), area.getEndColumn(), area.getEndRow()));
            int lastRowLimit = Math.min(area.getEndRow(), sheet.getRowCount() - 1);
            int lastColumnLimit = Math.min(area.getEndColumn(), Math.min(sheet.getMaxColumnCount(), sheet.getColumnCount()) - 1);
            if (lastRowLimit < firstRowLimit) {
               lastRowLimit = firstRowLimit;
            }

            if (lastColumnLimit < firstColumnLimit) {
               lastColumnLimit = firstColumnLimit;
            }

            area.setStartRow(firstRowLimit);
            area.setStartColumn(firstColumnLimit);
            area.setEndRow(lastRowLimit);
            area.setEndColumn(lastColumnLimit);
         }

         TableStyleManager manager = (TableStyleManager)sheet.getSheet().findEntry(10);
         if (manager != null) {
            AutoFilter[] filters = manager.findCellsInRange(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
            if (filters != null && filters.length > 0) {
               for (AutoFilter filter : filters) {
                  area = this.clipRange(selection, area, filter);
               }
            }
         }

         return this.applyFilter(sheet, area, true);
      }
      return false;
   }

    /**
     * Trims newArea so it stops at the table filter. When the selection's start column lies left
     * or right of the table, the column edge next to the table is moved; otherwise the row edge
     * is. Table columns 5 to 8 with selection start column 2 give end column 4.
     */
    private CellRange clipRange(CellRange range,
            CellRange newArea, AutoFilter record) {
        CellRange retRange = new CellRange(newArea);
        int r = range.getStartRow();
        int c = range.getStartColumn();
        CellRange recordRange = record.getRange();
        int sRow = recordRange.getStartRow();
        int sCol = recordRange.getStartColumn();
        int eRow = recordRange.getEndRow();
        int eCol = recordRange.getEndColumn();

        if (c < sCol || c > eCol) {
            if (c < sCol) {
                retRange.setEndColumn(sCol - 1);
            }

            if (c > eCol) {
                retRange.setStartColumn(eCol + 1);
            }
        } else {
            if (r < sRow) {
                retRange.setEndRow(sRow - 1);
            }

            if (r > eRow) {
                retRange.setStartRow(eRow + 1);
            }
        }

        return retRange;
    }

    /**
     * Returns the start row in view of row marks. If any row from the start up to row 1 has a
     * mark, the start comes back unchanged. Otherwise the first marked row at or below the start
     * is found. If table filters intersect the rows between, the row above the first such table
     * starting at or above it is returned; else the marked row. With no marked row the start is
     * returned.
     */
    private int findRowEdge(SheetModel2 sheetModel, int maxStartRowPos,
            int startColPos, int endColPos) {
        int rReturn = maxStartRowPos;
        TableStyleManager tableStyleManager = (TableStyleManager) sheetModel
                .getSheet().findEntry(10);
        int rows = sheetModel.getRowCount();

        for (int rs = maxStartRowPos; rs > 0; --rs) {
            if (sheetModel.getRowMark(rs) > 0) {
                return maxStartRowPos;
            }
        }

        for (int r = maxStartRowPos; r < rows; ++r) {
            int nowRow = r;
            int realRow = r;
            if (sheetModel.getRowMark(realRow) > 0) {
                CellRange range = new CellRange(
                        maxStartRowPos, startColPos, realRow, endColPos);
                AutoFilter[] autoFilter = null;
                if (tableStyleManager != null) {
                    autoFilter = tableStyleManager.findCellsIntersecting(sheetModel,
                            new CellRange[]{range});
                }

                if (autoFilter != null && autoFilter.length > 0) {
                    for (int af = 0; af < autoFilter.length; ++af) {
                        CellRange afRange = autoFilter[af].getRange();
                        if (afRange.getFirstRow() <= nowRow) {
                            nowRow = afRange.getFirstRow() - 1;
                        }
                    }

                    rReturn = nowRow;
                } else {
                    rReturn = realRow;
                }

                return rReturn;
            }
        }

        return rReturn;
    }

    /**
     * Finds the first column with data in rows minStartRowPos to maxEndRowPos. Each non-empty row
     * is scanned from column 0 until a cell with a value, or a merged cell whose origin has one.
     * On the start row the hit is taken as is, except in a one-row area not on row 1048575 with a
     * hit right of the start; there the leftmost column with a value in the next row wins. On
     * later rows a hit only lowers the result. The scan stops once a hit gives column 0.
     */
    private int findColumnEdge(SheetModel2 sheetModel, int minStartRowPos,
            int maxStartColPos, int maxEndColPos, int maxEndRowPos) {
        int cReturn = maxStartColPos;
        boolean done = false;

        for (int r = minStartRowPos; r <= maxEndRowPos; ++r) {
            if (sheetModel.getLastColumnInRow(r) > 0) {
                for (int c = 0; c < maxEndColPos; ++c) {
                    CellStyle2 style = sheetModel.getCellStyle(r, c);
                    CellRange mergeRange = null;
                    if (style != null && style.isMerged()) {
                        mergeRange = sheetModel.getRangeAt(r, c);
                    }

                    if (mergeRange == null
                            || sheetModel.getCellObject(mergeRange.getFirstRow(),
                                    mergeRange.getFirstColumn()) == null) {
                        if (sheetModel.getCellObject(r, c) != null) {
                            done = true;
                            if (r == minStartRowPos) {
                                // a single header row: take the leftmost column that has data in the row below
                                if (minStartRowPos == maxEndRowPos
                                        && c > maxStartColPos
                                        && r != 1048575) {
                                    cReturn = c;

                                    for (int col = c; col >= 0; --col) {
                                        if (sheetModel.getCellObject(r + 1, col) != null) {
                                            cReturn = col;
                                        }
                                    }
                                } else {
                                    cReturn = c;
                                }
                            } else if (c < cReturn) {
                                cReturn = c;
                            }

                            break;
                        }
                    } else {
                        done = true;
                        if (c < cReturn) {
                            cReturn = c;
                        }

                        break;
                    }
                }
            }

            if (done && cReturn == 0) {
                break;
            }
        }

        return cReturn;
    }

    /**
     * Turns a rectangle into a new sheet filter area, or reapplies the stored one. The rectangle
     * is trimmed to the data by findRowEdge, findColumnEdge and the sheet limits, then empty
     * bottom rows are dropped. Nothing left gives w10377; a null or inverted rectangle gives
     * w10011. Returns null on success.
     */
    private Object applyFilter2(SheetModel2 sheetModel, CellRange range2, boolean notDisplay2) {
        if (range2 == null) {
            if (!dirty2) {
                MessageBox.show("w10011");
            }

            ActionManager mgrTemp = sheetModel.getBinder().getApp().getActionManager();
            mgrTemp.setSelectedState(1139, 0, false);
            mgrTemp.setProperty(1139, 8, 0, false);
            mgrTemp.setSelectedFlag(224, false);
            mgrTemp.setEnabled3(225, false);
            return "w10011";
        } else if (range2.getStartRow() <= range2.getEndRow()
                && range2.getStartColumn() <= range2.getEndColumn()) {
            int startRowPos = Math.max(range2.getStartRow(),
                    this.findRowEdge(sheetModel, range2.getStartRow(), range2.getStartColumn(),
                            range2.getEndColumn()));
            int startColPos = Math.max(range2.getStartColumn(),
                    this.findColumnEdge(sheetModel, startRowPos, range2.getStartColumn(),
                            range2.getEndColumn(), range2.getEndRow()));
            int endColPos = Math.min(range2.getEndColumn(), sheetModel.getColumnCount() - 1);
            int endRowPos = Math.min(range2.getEndRow(), sheetModel.getRowCount() - 1);
            boolean done = false;
            int temp;
            // When the clamped end lies before the start, it is set equal to the start.
            if (endRowPos < startRowPos) {
                temp = startRowPos;
                endRowPos = startRowPos;
                startRowPos = temp;
            }

            if (endColPos < startColPos) {
                temp = startColPos;
                endColPos = startColPos;
                startColPos = temp;
            }

            // The style named by that string serves as the default. Cells whose format or fill
            // differ from it count as content.
            StyleManager styleManager = (StyleManager) sheetModel.getSheet().findEntry(1);
            CellStyle2 defaultStyle = sheetModel.getSheet().getSheetFlags()
                    .getStyle(styleManager.getStyleIndex("\u5e38\u89c4"));

            // Walk up from the last row until a row holds a value or a non-default style.
            while (endRowPos >= startRowPos) {
                // A row counts as used when a cell has a value, a number format above 1 that
                // differs from the default's, or a fill pattern that differs from the default's.
                // The first such row from the bottom becomes the last row.
                for (int c = endColPos; c >= startColPos; --c) {
                    Object value = FunctionCalculator.unwrapValue(sheetModel.getCellValue(endRowPos, c));
                    if (value != null) {
                        done = true;
                        break;
                    }

                    CellStyle2 style = CellLookup.getCellStyle(sheetModel, endRowPos, c);
                    if (style == null) {
                        continue;
                    }

                    if (style.formatIndex > 1
                            && (defaultStyle == null || style.formatIndex != defaultStyle.formatIndex)) {
                        done = true;
                        break;
                    }

                    if (value instanceof RowSpanElement) {
                        if (CellTextBuilder.collectRefs(sheetModel, (RowSpanElement) value).size() <= 0) {
                            continue;
                        }

                        done = true;
                        break;
                    }

                    if (style.fillPattern == null
                            || defaultStyle != null && style.fillPattern.equals(defaultStyle.fillPattern)) {
                        continue;
                    }

                    done = true;
                    break;
                }

                if (done) {
                    break;
                }

                --endRowPos;
            }

            if (!done) {
                if (!dirty2) {
                    MessageBox.show("w10377");
                }

                ActionManager mgrTemp = sheetModel.getBinder().getApp().getActionManager();
                mgrTemp.setSelectedState(1139, 0, false);
                mgrTemp.setProperty(1139, 8, 0, false);
                mgrTemp.setSelectedFlag(224, false);
                mgrTemp.setEnabled3(225, false);
                return "w10377";
            }

            // One empty condition is created per count from countFilterableRows; the column array
            // cols stays zero-filled.
            int cc = this.countFilterableRows(sheetModel, startRowPos,
                    startColPos, endColPos);
            FilterCondition[] nfc = new FilterCondition[cc];
            int[] cols = new int[cc];

            for (int i = 0; i < cc; ++i) {
                nfc[i] = new FilterCondition();
            }

            // A drawing held in the last row removes that row from the area.
            if (this.hasChartAt(sheetModel, endRowPos, startColPos,
                    endColPos)) {
                --endRowPos;
            }

            RangeEditHandler itemListEditor = (RangeEditHandler) sheetModel.getOperations(5);
            SheetView view = (SheetView) sheetModel.getBinder().getApp().getActiveView();
            // A null field range means a first-time filter: a new AutoFilterRange is built from
            // the trimmed bounds and registered. Otherwise the existing area is re-registered with
            // this object as its filter, and rules are reapplied around the column in row.
            if (range == null) {
                AutoFilterRange ar = new AutoFilterRange(sheetModel, startRowPos,
                        endRowPos, startColPos, endColPos, cols, nfc);
                // notDisplay2 is stored as the area's pending flag, and it also skips the
                // merged-column check below.
                ar.setPending(notDisplay2);
                if (itemListEditor == null) {
                    itemListEditor = new RangeEditHandler(sheetModel);
                }

                FilterCondition[] conditions = ar.getColumns();
                int startIndex = ar.getFrozenRow();
                int firstField = ar.getHiddenRows();
                // When there is more than one condition, columns covered by a merged header cell
                // that does not end in them are deactivated.
                if (!notDisplay2 && conditions.length > 1) {
                    for (int idx = 0; idx < conditions.length; ++idx) {
                        this.clearFilterRow(conditions, startIndex,
                                sheetModel, firstField, idx);
                    }
                }

                itemListEditor.setRange(ar);
                // Old shown and hidden lists under key 216 are dropped for the new area.
                resetStoredRange(sheetModel);
            } else {
                range.setFilter(this);
                if (itemListEditor == null) {
                    itemListEditor = new RangeEditHandler(sheetModel);
                }

                itemListEditor.setRange(range);
                // Flags are reset to all false, keeping the old length when there was an array.
                if (hiddenRows != null) {
                    hiddenRows = new boolean[hiddenRows.length];
                } else {
                    hiddenRows = new boolean[range.getFrozenColumn()
                            - range.getFrozenRow()];
                }

                this.refreshRows(sheetModel, range,
                        this.row - range.getHiddenRows(), null);
            }

            // The active cell moves to the area's top-left cell unless dirty2 is set.
            if (view != null && !dirty2) {
                view.setActiveCell(-1, startRowPos, startColPos);
            }

            return null;
        } else {
            MessageBox.show("w10011");
            ActionManager mgrTemp = sheetModel.getBinder().getApp().getActionManager();
            mgrTemp.setSelectedState(1139, 0, false);
            mgrTemp.setProperty(1139, 8, 0, false);
            mgrTemp.setSelectedFlag(224, false);
            mgrTemp.setEnabled3(225, false);
            return "w10011";
        }
    }

    /**
     * Counts header cells in columns startCol to endCol - 1 that the MergeRegionManager reports as
     * merged. offset ends as the number of unmerged cells, and the result is the span minus that.
     * Columns 2 to 6 with merges at 3 and 4: the loop sees 2 to 5, offset is 2 and the result 2.
     * Without a manager it returns 0.
     */
    private int countFilterableRows(SheetModel2 sheetModel, int row1, int startCol, int endCol) {
        MergeRegionManager grm = (MergeRegionManager) sheetModel.getOperations(2);
        if (grm == null) {
            return 0;
        }
        int offset = 0;

        for (int c = startCol; c < endCol; ++c) {
            if (grm.getRegion(row1, c, row1, c) != null) {
                --offset;
            }

            ++offset;
        }

        return endCol - startCol - offset;
    }

    /**
     * Prepares the drop-down of a filter column after a click on its button. The filter area comes
     * from the table filter at the click, or else from the sheet handler. Its ConditionState,
     * created when absent, collects the column's items. The stored condition then decides the list
     * mode, the preselected entries and the dialog condition, which go to configureColumn.
     */
    @Override
    public void onItemClick(Object src, int icol, int irow) {
        int refreshRow;
        if (!(src instanceof RangeLayout)) {
            return;
        }
        RangeLayout frs = (RangeLayout) src;
        SheetView view = frs.getSheet();
        if (view == null) {
            return;
        }

        SpreadsheetView tframe = view.getSheet();
        if (tframe == null) {
            return;
        }

        // Only a single selected index proceeds.
        int[] n = tframe.getSelectedIndices();
        if (n == null || n.length != 1) {
            return;
        }

        SheetModel2 sheetModel = tframe.getActiveSheet();
        if (sheetModel == null) {
            return;
        }

        AutoFilter tempAutoFilter = null;
        TableStyleManager tableStyleManager = (TableStyleManager) tframe.findEntry(10);
        SheetGrid grid = null;
        if (tableStyleManager != null) {
            // icol is passed in the row position and irow in the column position of findCellAt, so
            // irow is the clicked column.
            tempAutoFilter = tableStyleManager.findCellAt(sheetModel, icol,
                    irow, icol, irow);
            if (tempAutoFilter != null) {
                grid = tempAutoFilter.getFilterRange();
            }
        }

        if (grid == null) {
            RangeEditHandler itemListEditor = (RangeEditHandler) sheetModel.getOperations(5);
            grid = itemListEditor == null ? null : itemListEditor.getRange();
        }

        if (grid == null) {
            return;
        }

        ConditionState fce = grid.getFilter();
        if (fce == null) {
            // A new ConditionState is created and bound to the grid in both directions when the
            // grid has none.
            fce = new ConditionState();
            grid.setFilter(fce);
            fce.range = grid;
        }

        if (tempAutoFilter == null) {
            // Sheet filters map the column through the area's findLastVisibleRow; table filters
            // use the clicked column directly.
            fce.row = ((AutoFilterRange) grid).findLastVisibleRow(irow);
        } else {
            fce.row = irow;
        }

        // The wait cursor covers the item scan and is put back afterwards.
        Cursor cursortemp = view.getCursor();
        view.setCursor(SheetUtil.getWaitCursor());
        Vector t = fce.collectItems(sheetModel, icol, fce.row);
        view.setCursor(cursortemp);
        // refreshRow is the column's offset into the type and condition arrays.
        refreshRow = fce.row - grid.getHiddenRows();
        int fielditemtype = grid.getRowSize(refreshRow);
        int colorMode = grid.getColorMode(refreshRow);
        int topType = fce.dialogMode;
        int yearCount = 0;
        int condition = -1;
        int mode = 9;
        FilterCondition fca = ((AutoFilterRange) grid).getSheetAt(refreshRow);
        int[][] dateData = null;
        String[] items = null;
        IntList ilist = new IntList();
        boolean needBlank = false;
        int blankCellBackup = 0;
        int operator = fca.getCompare1();
        boolean applyForAll;
        int colorSelect;

        // Each stored column type maps to a list mode and a condition code, starting from mode 9
        // and condition -1. Equality types 1 and 4 use mode 6. Top and bottom types 2, 3, 5 and 6
        // use condition 21. List types use mode 10, color and icon types mode 4, and average types
        // conditions 22 and 23. Type 15 uses condition 20, and type 16 mode 8 with the stored
        // count.
        switch (fielditemtype) {
            case 1:
            case 4:
                mode = 6;
                // For a single comparison with empty text, the sign is offered only when the
                // dialog mode accepts it. Signs 1 and 2 open the list view instead: 1 preselects
                // the blank entry and 2 all entries.
                if (fca.getCompare2() == 0) {
                    if ("".equals(fca.getComData1())) {
                        if (topType != 1 || operator < 3 || operator > 6) {
                            if (topType != 2 || operator != 3 && operator != 5) {
                                condition = -1;
                            } else {
                                condition = fca.getCompare1();
                            }
                        } else {
                            condition = fca.getCompare1();
                        }

                        if (fca.getCompare1() == 1) {
                            mode = 10;
                            blankCellBackup = 1;
                        } else if (fca.getCompare1() == 2) {
                            mode = 10;
                            blankCellBackup = 2;
                        }
                    } else if ((topType != 1 && topType != 2 || operator < 7
                            || operator > 12)
                            && (topType != 0 || operator < 3 || operator > 6)) {
                        // A non-empty single comparison keeps its sign, unless the sign falls in a
                        // range the current dialog mode does not offer: 7 to 12 for modes 1 and 2,
                        // 3 to 6 for mode 0.
                        condition = fca.getCompare1();
                    } else {
                        condition = -1;
                    }
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                mode = 6;
                condition = 21;
                break;
            case 8:
                mode = 10;
                dateData = fca.getTable();
                items = fca.getValues();
                needBlank = fca.getEnabled();
                break;
            case 10:
            case 24:
            case 25:
                mode = 10;
                dateData = fca.getTable();
                items = fca.getValues();
                needBlank = fca.getEnabled();
                condition = fielditemtype;
                break;
            case 11:
            case 12:
            case 17:
                mode = 4;
                switch (fielditemtype) {
                    case 11:
                    case 12:
                        condition = fielditemtype == 11 ? 0 : 1;
                        // Entry 0 of the selection list is -1 for the exclusive no-color choice
                        // and 0 otherwise; entry 1 is the stored color value.
                        applyForAll = fca.getExclusive();
                        colorSelect = fca.getPriority();
                        ilist.add(applyForAll ? -1 : 0);
                        ilist.add(colorSelect);
                        break;
                    case 17:
                        condition = 2;
                        colorSelect = fca.getPriority();
                        // A value of -1 or 0 means all colors. Otherwise the color kind and value
                        // are joined as decimal text, so kind 2 with value 15 gives 215.
                        applyForAll = colorSelect == -1
                                || colorSelect == 0;
                        ilist.add(applyForAll ? -1 : 0);
                        if (!applyForAll) {
                            colorSelect = Integer
                                    .parseInt(String.valueOf(fca.getLevel())
                                            + colorSelect);
                        }

                        ilist.add(colorSelect);
                }
                break;
            case 13:
            case 14:
            case 15:
                mode = 6;
                if (fielditemtype == 13) {
                    condition = 22;
                } else if (fielditemtype == 14) {
                    condition = 23;
                } else {
                    condition = 20;
                }
                break;
            case 16:
                mode = 8;
                condition = fca.getCount();
        }

        int k = 0;

        // the year nodes come first in the item list
        for (int temp = t.size(); k < temp; ++k) {
            Object tempObj = t.get(k);
            if (!(tempObj instanceof YearUnit)) {
                break;
            }

            ++yearCount;
        }

        // blankCellBackup 2 selects everything. All year nodes are negated, the blank label is
        // inserted first when blanks exist, and every later index is added.
        if (blankCellBackup == 1) {
            needBlank = true;
        } else if (blankCellBackup == 2) {
            for (k = 0; k < yearCount; ++k) {
                YearUnit yu = (YearUnit) t.get(k);
                yu.value = -yu.value;
            }

            if (fce.blankCell) {
                t.add(0, "(\u7a7a\u767d)");
                ++yearCount;
                if (needBlank) {
                    ilist.add(0);
                }
            }

            for (k = yearCount; k < t.size(); ++k) {
                ilist.add(k);
            }
        } else {
            // Each stored date group is matched against the tree by its length: 1 for a year, 2
            // for a month, 3 for a day, 4 to 6 for hour, minute and second. The deeper levels are
            // examined only when levelCount is 2. A node matched at one level is not searched
            // below.
            int selectLen = dateData == null ? 0 : dateData.length;
            if (selectLen > 0) {
                // selected date nodes are marked by negating their value
                int i;
                int ii;
                YearUnit yu;
                ArrayList cul;
                int i_cul;
                int d;
                int i_d;
                MonthUnit m;
                MinuteUnit mu;
                for (k = 0; k < yearCount; ++k) {
                    boolean selectflag = false;
                    yu = (YearUnit) t.get(k);

                    for (i = 0; i < selectLen; ++i) {
                        ii = dateData[i].length;
                        if (ii == 1 && dateData[i][0] == yu.value) {
                            selectflag = true;
                            yu.value = -yu.value;
                            break;
                        }
                    }

                    if (!selectflag) {
                        cul = yu.units;
                        i_cul = cul.size();

                        for (d = 0; d < i_cul; ++d) {
                            m = (MonthUnit) cul.get(d);
                            selectflag = false;

                            for (ii = 0; ii < selectLen; ++ii) {
                                i = dateData[ii].length;
                                if (i == 2 && dateData[ii][0] == yu.value
                                        && dateData[ii][1] == m.value) {
                                    selectflag = true;
                                    m.value = -m.value;
                                    break;
                                }
                            }

                            if (!selectflag) {
                                ArrayList cul2 = m.units;
                                i_d = cul2.size();

                                for (int d2 = 0; d2 < i_d; ++d2) {
                                    DayUnit d3 = (DayUnit) cul2.get(d2);
                                    selectflag = false;

                                    for (ii = 0; ii < selectLen; ++ii) {
                                        i = dateData[ii].length;
                                        if (i == 3 && dateData[ii][0] == yu.value
                                                && dateData[ii][1] == m.value
                                                && dateData[ii][2] == d3.value) {
                                            selectflag = true;
                                            d3.value = -d3.value;
                                            break;
                                        }
                                    }

                                    if (fce.levelCount == 2 && !selectflag) {
                                        ArrayList cul3 = d3.units;
                                        int i_d3 = cul3.size();

                                        for (int h = 0; h < i_d3; ++h) {
                                            HourUnit hu = (HourUnit) cul3.get(h);
                                            selectflag = false;

                                            for (i = 0; i < selectLen; ++i) {
                                                ii = dateData[i].length;
                                                if (ii == 4 && dateData[i][0] == yu.value
                                                        && dateData[i][1] == m.value
                                                        && dateData[i][2] == d3.value
                                                        && dateData[i][3] == hu.value) {
                                                    selectflag = true;
                                                    hu.value = -hu.value;
                                                    break;
                                                }
                                            }

                                            if (!selectflag) {
                                                ArrayList cul4 = hu.units;
                                                int i_h = cul4.size();

                                                for (int f = 0; f < i_h; ++f) {
                                                    mu = (MinuteUnit) cul4.get(f);
                                                    selectflag = false;

                                                    for (i = 0; i < selectLen; ++i) {
                                                        ii = dateData[i].length;
                                                        if (ii == 5 && dateData[i][0] == yu.value
                                                                && dateData[i][1] == m.value
                                                                && dateData[i][2] == d3.value
                                                                && dateData[i][3] == hu.value
                                                                && dateData[i][4] == mu.value) {
                                                            selectflag = true;
                                                            mu.value = -mu.value;
                                                            break;
                                                        }
                                                    }

                                                    if (!selectflag) {
                                                        ArrayList cul5 = mu.units;
                                                        int i_f = cul5.size();

                                                        for (int s = 0; s < i_f; ++s) {
                                                            SecondUnit su = (SecondUnit) cul5
                                                                    .get(s);

                                                            for (i = 0; i < selectLen; ++i) {
                                                                ii = dateData[i].length;
                                                                if (ii == 6 && dateData[i][0] == yu.value
                                                                        && dateData[i][1] == m.value
                                                                        && dateData[i][2] == d3.value
                                                                        && dateData[i][3] == hu.value
                                                                        && dateData[i][4] == mu.value
                                                                        && dateData[i][5] == su.value) {
                                                                    su.value = -su.value;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The blank label is inserted at index 0, so later indexes are one higher. It is
            // preselected when blanks were part of the rule.
            if (fce.blankCell) {
                t.add(0, "(\u7a7a\u767d)");
                if (needBlank) {
                    ilist.add(0);
                }
            }

            // Value entries are preselected by case-insensitive lookup, starting after the date
            // nodes. yearCount grows by one to skip the blank label only when date nodes exist.
            if (items != null && (items.length != 1 || items[0] != null)) {
                String[] items2 = sortedUpperNames(items);
                if (fce.blankCell && yearCount != 0) {
                    ++yearCount;
                }

                for (int i = yearCount; i < t.size(); ++i) {
                    Object tn = t.get(i);
                    if (Arrays.binarySearch(items2, ((String) tn).toUpperCase()) >= 0) {
                        ilist.add(i);
                    }
                }
            }
        }

        String[] temp = fca == null ? null : fca.getValues();
        // A rule that accepted blanks but holds no values, on a column without blank cells, is
        // shown as a plain comparison in mode 6.
        if (needBlank && !fce.blankCell && (temp == null || temp.length == 0
                || temp.length == 1 && temp[0] == null)) {
            condition = fca.getCompare1();
            mode = 6;
        }

        // With nothing preselected, a type 10 list rule with one value falls back to mode 6 with
        // its sign; with two values, to mode 6 and condition -1.
        if (ilist.isEmpty()) {
            if (fielditemtype == 10) {
                k = fca.getValues().length;
                if (k == 1) {
                    condition = fca.getCompare1();
                    mode = 6;
                } else if (k == 2) {
                    condition = -1;
                    mode = 6;
                }
            }

            n = null;
        } else {
            n = ilist.toArray();
        }

        if (t == null) {
            t = this.createVector();
        }

        // The items, the preselection, the date tree depth and the format information reach the
        // drop-down in a CellArea. propagateFlags marks single-entry color or icon lists.
        CellArea rect = new CellArea(this);
        rect.cells = (Vector) t.clone();
        rect.bounds = n;
        rect.level = fce.levelCount;
        rect.formatInfo = fca.getFormatInfo(sheetModel);
        this.propagateFlags(colorMode, fielditemtype, fce);

        frs.configureColumn(irow, colorMode, mode, condition, fce.useColorFilter,
                fce.dialogMode, rect, fce.valueMap, fce.cachedValues);
    }

    public ArrayList getFilterInfo(SheetModel2 model, int col, int row, Vector items){
    	if(model == null){
    		return null;
    	}
    	SpreadsheetView view = model.getSheet();
		if(view == null){
			return null;
		}
		
		int[] sels = view.getSelectedIndices();
		if(sels == null || sels.length != 1 ){
			return null;
		}
		
		TableStyleManager tableStyleManager = (TableStyleManager) view.findEntry(10);
		AutoFilter autoFilter = null;
		SheetGrid filterRange = null;
		if(tableStyleManager != null){
			autoFilter = tableStyleManager.findCellAt(model, col, row, col, row);
			if(autoFilter != null){
				filterRange = autoFilter.getFilterState(); 
			}
		}
		if(filterRange == null){
			RangeEditHandler cachedRange = (RangeEditHandler) model.getOperations(5);
			if(cachedRange != null){
				filterRange = cachedRange.getRange(); 
			}
		}
		if(filterRange == null){
			return null;
		}
		
		ConditionState condFilter = filterRange.getFilter();
		if(condFilter == null){
			condFilter = new ConditionState();
			filterRange.setFilter(condFilter);
			condFilter.range = filterRange;
		}
		
		condFilter.row = row; 
    	int lrow = row - filterRange.getHiddenRows();
    	int rowSize = filterRange.getRowSize(lrow);
    	FilterCondition condition = ((AutoFilterRange)filterRange).getSheetAt(lrow);
    	
    	int conType = 9;
		int conditon = -1;
		int[][] curConTable = null;
		String[] curConValue = null;
		IntList selectItems = new IntList();
		boolean selectBlank = false;
		int maxIndex = condFilter.getMaxIndex();
		// 1：选中空白项；2：反选全部项
		int colorMode = 0;
    	switch (rowSize) {
            case 1:
            case 4:
                 conType = 6;
                 if(condition.getCompare2() == 0){
                 	int compare1 = condition.getCompare1();
                 	if("".equals(condition.getComData1())){
                 		if(maxIndex == 1 && compare1 >= 3 && compare1 <= 6 ||
                 				maxIndex == 2 && (compare1 == 3 || compare1 == 5)){
                 			conditon = condition.getCompare1();
                 		}
                 		if(condition.getCompare1() == 1){
                 			conType = 10;
                 			colorMode = 1;
                 		}else if(condition.getCompare1() == 2){
                 			conType = 10;
                 			colorMode = 2;
                 		}
                 		break;
                 	}
                 	if((maxIndex != 1 && maxIndex != 2 || compare1 < 7 || compare1 > 12)
                 			&& (maxIndex != 0 || compare1 < 3 || compare1 > 6)){
                 		conditon = condition.getCompare1();
                 		break;
                 	}
                 	conditon = -1;
                 }
                 break;
                 
            case 5:
            case 2:
            case 3:
            case 6:{
                 conType = 6;
                 conditon = 21;
            }
                 break;
            case 10:
                 conType = 10;
                 curConTable = condition.getTable();
                 curConValue = condition.getValues();
                 selectBlank = condition.getEnabled();
                 break;
            case 11: 
            case 12:{
                 conType = 4;
                 conditon = rowSize == 11 ? 0 : 1;
                 boolean isPEr = condition.getExclusive();
                 int per = condition.getPriority();
                 selectItems.add(isPEr ? -1 : 0);
                 selectItems.add(per);
            }
                 break;
            case 13:
            case 14: 
            case 15:{
                 conType = 6;
                 if(rowSize == 13){
                	 conditon = 22;
                 }else if(rowSize == 14){
                	 conditon = 23;
                 }else{
                	 conditon = 20;
                 }
            }
                 break;
            case 16:
            		conType = 8;
            		conditon = condition.getCount();
                 break;
        }
    	
        
        int yearLength = 0;
        int length = items.size();
        for(int i = 0; i< length; i++){
        	if(items.get(i) instanceof YearUnit){
        		yearLength++;
        	}else{
        		break;
        	}
        }
        
		if(colorMode == 1){
			selectBlank = true;
		}else if(colorMode == 2){
			for(int i =0; i<yearLength; i++){
				YearUnit year = (YearUnit) items.get(i);
				year.value = -year.value;
			}
		
			for(int k = yearLength; k<length; k++){
				selectItems.add(k);
			}
		}else {
			if(curConTable != null && curConTable.length > 0){
				for(int year = 0; year <yearLength; year++){
					YearUnit yearUnit = (YearUnit) items.get(year);
					boolean custom = false;
					for(int i = 0; i< curConTable.length; i++){
						int[] temp = curConTable[i];
						if(temp.length == 1 && temp[0] == yearUnit.value){
							yearUnit.value = -yearUnit.value;
							custom = true;
							break;
						}
					}
					
					if(!custom){
						ArrayList months = yearUnit.units;		
						for(int mon = 0; mon< months.size(); mon++){
							MonthUnit monthUnit =(MonthUnit) months.get(mon);
							boolean customMonth = false;
							for(int j = 0; j< curConTable.length; j++){
								int[] temp = curConTable[j];
								if(temp.length == 2 && temp[0] == yearUnit.value 
										&& temp[1] == monthUnit.value){
									monthUnit.value = -monthUnit.value;
									customMonth = true;
									break;
								}
							}
							if(!customMonth){
								ArrayList dayUnits = monthUnit.units;
								for(int day = 0; day< dayUnits.size(); day++){
									DayUnit dayUnit =(DayUnit) dayUnits.get(day);
									for(int j = 0; j< curConTable.length; j++){
										int[] temp = curConTable[j];
										if(temp.length == 3 && temp[0] == yearUnit.value
												&& temp[1] == monthUnit.value
												&& temp[2] == dayUnit.value){
											dayUnit.value = -dayUnit.value;
											break;
										}
									}
								}
							}
						}
					}
				}

			}
			
			if(curConValue != null){
				String[] sortedValue = sortedUpperNames(curConValue);
				
				for(int i =yearLength ; i <length; i++){
					if(Arrays.binarySearch(sortedValue, ((String) items.get(i)).toUpperCase()) >=0 ){
						selectItems.add(i);
					}
				}
			}
		}

		if (condFilter.blankCell) {
			items.add("(\u7a7a\u767d)");
		    if(selectBlank){
		    	selectItems.add(items.size()-1);
		    }
		}
        
        String[] curValue = condition == null ? null : condition.getValues();

		if(selectBlank && !condFilter.blankCell && (curValue == null || curValue.length ==0)){
			conType = 6;
            conditon = condition.getCompare1();
		}
		int[] curItems = null;
		if(selectItems.isEmpty()){
			if(rowSize == 10){
				int size = condition.getValues().length;
				if(size == 1){
					conType = 6;
	                conditon = condition.getCompare1();
				}else if(size == 2){
					conType = 6;
	                conditon = -1;
				}
			}
		}else{
			curItems = selectItems.toArray();
		}
		
		ArrayList retval = new ArrayList();
		retval.add(conType);
		retval.add(conditon);
		retval.add(curItems);
		
		return retval;
		
    }

    private int[] getSelectedIndices(IntList list){
		int total = list.size();
		if (total == 0) {
			return null;
		}
	
		if (total == 1) {
		    if (list.get(0) == -1) {
		    	return null;
		    }
		}
        int[] indices = list.toArray();
	
	    return indices;           
	}

    private Color[] toColorArray(Vector _list){
		int total = _list.size();
		if (total == 0) {
		    return null;
		}
	
		if (total == 1) {
		    if (_list.get(0) == null) {
		    	return null;
		    }
		}
		
		Color[] array = new Color[total];
        _list.toArray(array);
	
	    return array;           
	}

	private String[] toStringArray(Vector _list){
		int total = _list.size();
		if (total == 0) {
			return null;
		}
	
		if (total == 1) {
		    if (_list.get(0) == "-1") {
		    	return null;
		    }
		}
		
		String[] array = new String[0];
        array = (String[]) _list.toArray(array);
	
	    return array;           
	}

	@Override
	public IntList getFillColor() {
		return null;
	}

	@Override
	public IntList getStrokeColor() {
		return null;
	}

    public boolean isDone() {
        return done ;
    }

    public Vector collectItems(SheetModel2 model, int col, int row) {
        blankCell = false;

        entries.clear();

        return collectValues(model, col, row);
    }

    /**
     * 扩展区域，扩展点X
     *        XXX
     *        XXX
     * @param range 原始区域
     */
    public CellRange expandRect(SheetModel2 model, SheetGrid range, TableStyleManager sytleMgr) {
        int top = range.getFrozenRow();
        int left = range.getFrozenColumn();
        int bottom = range.getHiddenRows();
        int right = range.getHiddenColumns();
        
        CellRange oldrect = new CellRange(top, bottom, left, right);
        if(left >= model.getRowCount()){
        	return oldrect;
        }
        
        CellRange rec = RangeExpander.expandRangeHorizontal(model, top, bottom, left, right);
        Vector v = new Vector();
        v.add(rec);

        int rightBound = model.getLastRow()+1;
        AutoFilter[] filters = null;
        AutoFilter filter = null;
        if(sytleMgr != null){
        	filters = 	sytleMgr.findCellsForRanges(model, v);
        	if(filters != null){
        		for(int i=0; i<filters.length; i++){
        			filter = filters[i];
        			CellRange filterRange = filter.getRange();
        			if(filterRange.getStartRow() >= left){
        				if((filterRange.getStartColumn() <= bottom && filterRange.getEndColumn() <= right && filterRange.getEndColumn() >= bottom)
        					|| (filterRange.getStartColumn() <= bottom && filterRange.getEndColumn() >= right) 
        					|| (filterRange.getStartColumn() >= bottom && filterRange.getEndColumn() >= right && filterRange.getStartColumn() <= right)
        					|| (filterRange.getStartColumn() > bottom && filterRange.getEndColumn() < right)){
        					rightBound = rightBound > filterRange.getStartRow()-1 ? filterRange.getStartRow()-1: rightBound;
        				}
        			}
        		}
        		if(rightBound != model.getLastRow()+1){
        			rec.setEndRow(rightBound);
        		}
        	}
        }
        
        if(oldrect.getEndRow() < rec.getEndRow()){
            oldrect.setEndRow(rec.getEndRow());
            range.setFrozenColumn(rec.getEndRow());
        }
        
        return oldrect;
    }

    private void copyHiddenFlags(SheetModel2 model, boolean[] dst, int start, int end) {
        for(int i = start+1, j = 0; i <= end; i++) {
            dst[j++] = model.isRowHidden(i);
        }
    }

    /**
     * 判断单元格式样是否为百分数
     * 
     * @param style 单元格样式
     * @return boolean
     */
    private boolean isPercentFormat(CellStyle2 style) {
        if(style == null || !style.numberFormatSet) {
            return false;
        }

        // 百分比
        if(style.formatType == 4) {
            return true;
        } else if(style.formatType == 11) {
            if(CellTextUtil.getFormatType(style.formatCode) == 4) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }

    private Vector collectValues(SheetModel2 model, int col, int row) {
		RangeEditHandler cachedRange;
		TableStyleManager sytleMgr = (TableStyleManager) model.getSheet().findEntry(10);
		AutoFilter filter = null;
		boolean booleanFlag = false;
		
		if(sytleMgr != null){
			filter = sytleMgr.findCellAt(model, col, row, col, row);
		}
		if(filter != null && filter.getFilterState() != null){
			booleanFlag = true;
			range = filter.getFilterState();
			CellRange tempRect = filter.getInnerRange();
			range.setFrozenColumn(tempRect.getEndRow());
			filter.setFilterState(range);
		}else{
			cachedRange = (RangeEditHandler) model.getOperations(5);
			range = cachedRange == null ? null : cachedRange.getRange();   
		}
		
		CellRange rect = booleanFlag ? new CellRange(range.getFrozenRow(), range.getHiddenRows(), range.getFrozenColumn(), range.getHiddenColumns()) : 
			expandRect(model, range, sytleMgr);
		
		//隐藏行
        lastIndex = range.getFrozenColumn();
        if (lastIndex < rect.getEndRow()) {
            lastIndex = rect.getEndRow();
        }          

        int lrow = this.row - range.getHiddenRows();
        
        hiddenRows = new boolean[lastIndex - col];
        locked = true;

        final SpreadsheetView view = model.getSheet();		    
        boolean bool = range.getRowSize(lrow) > 0 ? true : false;
        
        if(bool) {
    	     refreshRows(model, range, lrow, filter);               
        } else if (!bool && range != null) {
    		int[]rowHeight = range.getRowHeights();
    		boolean Flag = false;
    		if(rowHeight != null){
    			for (int l = rowHeight.length - 1; l >= 0; l--) {						
    				if (rowHeight[l] == 0) {
    					continue;
    				}else {
    					Flag = true;
    					break;
    				}
    			}
    			if (Flag) {
    				copyHiddenFlags(model, hiddenRows, col, lastIndex);
    			}
    		}
        }
        
        levelCount = 0;
        byRow = false;
        autoColor = false;
        checked = false;
        fillIndexes = new IntList();
		colorList = new Vector();
        items = new Vector();
        CellStyle2 style = ToolSelector.select(model, 5);
        
        model.getCalcEngine().recalculate();
        
        locked = false;
        boolean zeroIsBlank = !model.isZeroDisplayed(view.getActiveSheet());
        
        SortedObjectList unique = new SortedObjectList();
        SortedObjectList doubleSet = new SortedObjectList();
        ArrayList doubleList = new ArrayList();

        SortedObjectList others = new SortedObjectList();
        SortedObjectList equalList = new SortedObjectList();
        
        valueMap = new TreeMap();//排序
        
        String[] specialItems =  new String[9];
		
        CellRange lastStart = null;
        filterEnabled = false;
        blankCell = false;
        
        Vector filterValues = new Vector();
        int nameSize = 0;
        int textSize = 0;
        int numeSize = 0;

        CompareContext.setEnabled(false);
        //判断是否存在动态条件格式
        hasDynamicCriteria((ConditionalFormat) model.getOperations(4));
        
        CellStyle2 tmpStyle = null;
        style.customIndexSet = false;
        style.customIndex = 0;
        style.customDataSet = false;
        style.customData = null;
		
		tmpStyle = view.getDefaultStyle();
		
		if (tmpStyle.customIndexSet) {
			style.customIndexSet = true;
			style.customIndex = tmpStyle.customIndex;
		}
		if (tmpStyle.customDataSet) {
			style.customDataSet = true;
        	style.customData = tmpStyle.customData;
		}
		
		//合并单元格忽略后续单元格内容
        model.loadColumn(row);
        for(int i = col + 1; i <= lastIndex; i++) {
        	CellStyle2 style0 = (CellStyle2) style.clone();
        	
            if(hiddenRows[i - col - 1] && model.isRowHidden(i)) {
                continue;
            }
            if (!bool && model.isRowHidden(i)) {
            	continue;
            }
     
            Object v = model.getCellValue(i, row);
            v = FunctionCalculator.unwrapValue(v);
			if (i < col + 10001) {
            	if (lastStart != null) {
        			if (lastStart.contains(i, row, i, row)) {
        				continue;
					} else {
						lastStart = null;
						if (v == null && row != 0) {
							CellStyle2 cs = model.getCellStyle(i, row);
							if (cs != null && cs.isMerged()) {
								lastStart = model.getRangeAt(i, row);
							}
						}
					}
        		} else if (v == null){
        			CellStyle2 cs = model.getCellStyle(i, row);
        			if (cs != null && cs.isMerged()) {
        				lastStart = model.getRangeAt(i, row);
					}
        		}
			}

            if(zeroIsBlank && v instanceof Number && ((Number) v).doubleValue() == 0) {
                if (model.getRangeAt(i, row) == null) {
                	if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
            			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
            		}else {
            			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
            		}
					blankCell = true;
                }                            	
            } else if(v instanceof Number) {
            	CellStyle2 numStyle = model.getSheet().getSheetFlags().getCellStyleFlag(model.resolveIndex(i, row), true);            	
            	double tempValue = ((Number)v).doubleValue();
            	// 超出日期范围时显示为 #######
            	boolean overflow = false;
            	//是否是百分数
                if(isPercentFormat(numStyle)){
                	if(tempValue < 0 || tempValue > 2958465.999999) {
                		overflow = true;
                	}
                	else{
		                levelCount = levelCount > 0 ? levelCount : 1;
	                	
		                if(tempValue % 1 > 0){
		                	levelCount = 2;
		                }
	                	
		                String key = "";
	                	key = SheetUtils.getCellDisplayText(model, i, row);
		                if(valueMap.containsKey(key)) {
	                		valueMap.put(key, (Long)valueMap.get(key) + 1);
		                }else {
	                		valueMap.put(key, 1l);
		                }
					
	                	int color = indexOfOption(numStyle.getFormatName());
	                	numeSize++;
	                	int[] array = DateRanges.toDateParts(tempValue, view.isDate1904());
	                	addSpan(doubleList, array[0], array[1], array[2], array[3], array[4], array[5], color);
		                String item = SheetUtils.toDisplayString(view, v, numStyle);
		                if (!doubleSet.contains(item)) {
	        				doubleSet.add(item);
	        			}
	                    continue;
                	}
                }
                	if(zeroIsBlank && ((Number) v).doubleValue() == 0) {
                		 if (model.getRangeAt(i, row) == null) {
                     		if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
                     			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
                     		}else {
                     			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
                     		}
       						blankCell = true;
                	}
            	} else {
                    filterEnabled = true;
                    String display = null;
                    	
                    	if(overflow){
	                		display = "#######";
	                	}else{
	                		display = SheetUtils.toDisplayString(view, v, numStyle);
	                		 if(display != null && display.length() > 0){
	     	                	display = display.trim();
	     	                }
	                	}

                    KeyValueItem item = new KeyValueItem();
                    item.key = display;
                    item.value = v;
                    
                    textSize++;
                    String key = display.toUpperCase();
                    if(valueMap.containsKey(key)) {
                		valueMap.put(key, (Long)valueMap.get(key) + 1);
                    }else {
                		valueMap.put(key, 1l);
                    }
					
					if (!unique.contains(key)) {
						unique.add(key);
						others.add(item);
					}
                    
                	}
            } else if(v instanceof ErrorValue) {
                final int code = ((ErrorValue) v).getCode();
                String display = ErrorValue.codeToText(code);
                
                if(valueMap.containsKey(display)) {
            		valueMap.put(display, (Long)valueMap.get(display) + 1);
                }else {
            		valueMap.put(display, 1l);
                }
                
				if (!unique.contains(display)) {
					unique.add(display);
					specialItems[code - 5] = display;
				}
            } else if(v instanceof Boolean) {
                Boolean b = (Boolean) v;
                String display = null;
                int type = -1;

                if(b == Boolean.FALSE) {
                    display = "FALSE";
                    type = 0;
                } else if(b == Boolean.TRUE) {
                    display = "TRUE";
                    type = 1;
                }
              
                textSize++;
                
                if(valueMap.containsKey(display)) {
            		valueMap.put(display, (Long)valueMap.get(display) + 1);
                }else {
            		valueMap.put(display, 1l);
                }
                
				if (!unique.contains(display)) {
					unique.add(display);
					specialItems[type] = display;
				}
            } else {
                final String display;
                
                if (v instanceof LinkRange) {
                	display = ((LinkRange)v).toRangeString();
                }else {
                  display = SheetUtils.toDisplayString(view, v, model.getCellStyle(i, row));
                  if(v instanceof TextRun){
                    	v = SheetUtils.getTrimmedText((TextRun) v);
                    }
                }
                String txt = display;
                CellStyle2 ss = null;

                if(txt != null && txt.length() > 0){
                	txt = txt.trim();//根据所需,过滤前面和后面的空格               	
                }
			
                if(txt == null || txt.length() == 0) {
                    if(lastStart == null || model.getCellValue(lastStart.getStartRow(), lastStart.getStartColumn()) == null || lastStart.getStartRow() == range.getFrozenRow()) {
                    	if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
                			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
                		}else {
                			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
                		}
						blankCell = true;
						continue;
                    }
                    v = model.getCellValue(lastStart.getStartRow(), lastStart.getStartColumn());
                    v = FunctionCalculator.unwrapValue(v);
                    if (row == lastStart.getStartColumn() && lastStart.getStartRow() != col) {
                    	continue;
                    }
                    txt = SheetUtils.toDisplayString(view, v, model.getCellStyle(lastStart.getStartRow(), lastStart.getStartColumn()));
                    if(txt != null && txt.length() > 0){
                    	txt = txt.trim();//根据所需,过滤前面和后面的空格
                    }
                }
                NamedSortKey item = new NamedSortKey();
                item.key = txt;
                item.value = v.toString();
                
                nameSize++;
                String key = txt.toUpperCase();
                
                if(valueMap.containsKey(key)) {
            		valueMap.put(key, (Long)valueMap.get(key) + 1);
                }else {
            		valueMap.put(key, 1l);
                }
				
				if (!unique.contains(key)) {
					unique.add(key);
					equalList.add(item);
				}
            }
        }

		int finalNumber = Math.max(Math.max(nameSize, textSize), numeSize);

		if (nameSize == finalNumber) {
			dialogMode = 0;
		}else if (textSize == finalNumber) {
			dialogMode = 1;
		}else {
			dialogMode = 2;
		}

		Vector vec = new Vector();
		for (int l = doubleList.size() - 1; l >= 0; l--) {
			vec.add(doubleList.get(l));
		}
		listSize = vec.size();
		
		if (doubleSet.size() > 0) {
			entries.addAll(doubleSet.toVector());
		}

		Vector vec2 = new Vector();
		if (others != null) {
			others.sort();
			vec2.addAll(others.toVector());
		}
		if (equalList != null) {
			equalList.sort();
			vec2.addAll(equalList.toVector());
		}
		
		for (int j = 0; j < specialItems.length; j++) {
			if (specialItems[j] != null) {
				vec2.add(specialItems[j]);
			}
		}
		
		collectedLists = new Object[]{others, equalList, specialItems, doubleList};

		vec.addAll(vec2);
		entries.addAll(vec2);

		return vec;
    }

	//把日期加到队列中(年、月、日、小时、分钟、秒)
	private int addSpan(ArrayList vector, int y, int M, int d, int H, int m,
			int s, int value) {
		int size = vector.size();
		YearUnit yearUnit;
		MonthUnit monthUnit;
		DayUnit dayUnit;
		HourUnit hourUnit;
		MinuteUnit minuteUnit;
		SecondUnit secondUnit;
		int i;
		for (i = 0; i < size; i++) {
			yearUnit = (YearUnit) vector.get(i);
			if (y > yearUnit.value)
				continue;
			else if (y == yearUnit.value) {
				yearUnit.level++;
				ArrayList vector1 = yearUnit.units;
				int size1 = vector1.size();
				int j;
				for (j = 0; j < size1; j++) {
					monthUnit = (MonthUnit) vector1.get(j);
					if (M > monthUnit.value)
						continue;
					else if (M == monthUnit.value) {
						monthUnit.level++;
						ArrayList vector2 = monthUnit.units;
						int size2 = vector2.size();
						int k;
						for (k = 0; k < size2; k++) {
							dayUnit = (DayUnit) vector2.get(k);
							if (d > dayUnit.value)
								continue;
							else if (d == dayUnit.value) {
								dayUnit.level++;
								ArrayList vector3 = dayUnit.units;
								int size3 = vector3.size();
								int n;
								for (n = 0; n < size3; n++) {
									hourUnit = (HourUnit) vector3.get(n);
									if (hourUnit.value > H)
										continue;
									else if (hourUnit.value == H) {
										ArrayList vector4 = hourUnit.units;
										int size4 = vector4.size();
										int p;
										for (p = 0; p < size4; p++) {
											minuteUnit = (MinuteUnit) vector4
													.get(p);
											if (minuteUnit.value > m) {
												continue;
											} else if (minuteUnit.value == m) {
												minuteUnit.level++;
												ArrayList vector5 = minuteUnit.units;
												int size5 = vector5.size();
												int q;
												for (q = 0; q < size5; q++) {
													secondUnit = (SecondUnit) vector5
															.get(q);
													if (secondUnit.value > s) {
														continue;
													} else if (secondUnit.value == s) {
														secondUnit.level++;
														return 0;
													} else
														break;
												}
												secondUnit = new SecondUnit(s,
														value);
												minuteUnit.units.add(q,
														secondUnit);
												return 1;
											} else
												break;
										}
										vector4.add(p, new MinuteUnit(
												m, s, value));
										return 1;
									} else
										break;
								}
								hourUnit = new HourUnit(H, m, s, value);
								dayUnit.units.add(n, hourUnit);
								return 1;
							} else
								break;
						}
						vector2.add(k, new DayUnit(d, H, m, s, value));
						return 1;
					} else
						break;
				}
				vector1.add(j, new MonthUnit(M, d, H, m, s, value));
				return 1;
			} else
				break;
		}
		vector.add(i, new YearUnit(y, M, d, H, m, s, value));
		return 1;
	}

	private Object parseNumber(String str, SheetModel2 sheet) {
		if (isNumeric(str)) {
			Object number = FormulaUtil.evaluateReference(str, sheet, 0, 0);
			if (number instanceof Number) {
				return number;
			}
		}
		return null;
	}

	private boolean isNumeric(String str) {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (!(ch >= '0' && ch <= '9' || ch == '-' || ch == '$'
					|| ch == 65509 || ch == ':' || ch == '/' || ch == '.'
					|| ch == 'E' || ch == ' ' || ch == '(' || ch == ')'
					|| ch == '%' || ch == ',' || ch == '+'))
				return false;
		}
		return true;
	}

	private boolean hasChartAt(SheetModel2 sheet, int row, int start, int end) {
		if (sheet == null) {
			return false;
		}
		for (int i = start; i <= end; i++) {
			Object object = sheet.getCellValue(row, i);
			if (object instanceof SheetStorage) {
				if (CellDrawing.isDrawing((SheetStorage) object, sheet)) {
					return true;
				}
			}
		}
		return false;
	}

	private double[] collectNumbers(SheetModel2 sheet, int startRow,
			int endRow, int col, boolean needClearTemp) {
		int capacity = endRow - startRow;
		double[] numbers = new double[capacity];
		int count = 0;
		Object cellValue;
		double[] newArray;
		for (int i = startRow + 1; i <= endRow; i++) {
			if (hiddenRows[i - startRow - 1] && !locked && !sheet.isRowHidden(i)) {
				// 已筛掉的行保持隐藏
				sheet.setRowHidden(i, true, null);
				if (needClearTemp) {
					sheet.markDirty(70368744177664L);
				}
			}
			cellValue = FunctionCalculator.unwrapValue(sheet.getCellValue(i, col));
			if (cellValue instanceof Number) {
				if (count == capacity) {
					capacity = capacity * 2;
					newArray = new double[capacity];
					System.arraycopy(numbers, 0, newArray, 0, count);
					numbers = newArray;
				}
				numbers[count++] = ((Number) cellValue).doubleValue();
			}
		}
		if (count == 0) {
			return null;
		}
		if (count < capacity) {
			newArray = new double[count];
			System.arraycopy(numbers, 0, newArray, 0, count);
			numbers = newArray;
			//排序
			Arrays.sort(numbers);
		} else {
			Arrays.sort(numbers);
		}
		return numbers;
	}

	// 从小到大排序.
	private int insertSortedPair(Vector list, String str, Object number) {
		// 二分查找法
		int start = 0;
		int end = list.size() / 2;
		int pos = end / 2;

		while (start < end) {
			double num = ((Number) number).doubleValue();
			double compareNum = ((Number) list.get(pos * 2)).doubleValue();
			double compare = DoubleUtil.compare(num, compareNum);

			if (compare < 0) {
				if (end == pos) {
					pos--;
					break;
				}
				end = pos;
				pos = (start + end) / 2;
				continue;
			} else if (compare == 0) {
				Object values = list.get(pos * 2 + 1);
				if (!(values instanceof String)) {
					Vector vec = (Vector) values;
					int i = vec.size();
					while (--i >= 0) {
						if (str.equalsIgnoreCase((String) vec.get(i))) {
							return 0;
						}
					}
					// 加入新的字符
					vec.add(str);
				} else {// 如果里面只有一个字符串
					if (!str.equalsIgnoreCase(values.toString())) {
						Vector vec = new Vector();
						vec.add(values);
						vec.add(str);
						list.set(pos * 2 + 1, vec);
					} else {
						//相同的项只是记录一次
						return 0;
					}
				}
				return 1;
			}
			// >
			if (start == pos) {
				pos++;
				break;
			}
			start = pos;
			pos = (start + end) / 2;
		}
		list.insertElementAt(number, pos * 2);
		list.insertElementAt(str, pos * 2 + 1);
		return 1;
	}

	// 如果str不在列表list里面则将其按序插入, 返回是否插入过
	private int insertSortedString(Vector list, String str) {
		int start = 0;
		int end = list.size();
		int pos = end / 2;

		while (start < end) {
			int compare = CompareContext.compareString(str, (String) list.get(pos), false);
			if (compare < 0) {
				if (end == pos) {
					pos--;
					break;
				}
				end = pos;
				pos = (start + end) / 2;
				continue;
			} else if (compare <= 0) {
				return 0;
			}
			//大于的情况
			if (start == pos) {
				pos++;
				break;
			}
			start = pos;
			pos = (start + end) / 2;
		}
		list.insertElementAt(str, pos);
		return 1;
	}

	// 将list1里面所有在list2里面出现的字符串从list1里删除, 返回删除的个数.
	private int removeMatching(Vector list1, Vector list2) {
		int s2 = 0;
		int n2 = list2.size();
		int len = list1.size();
		int cred = 0;
		for (int i = 0; i < len && s2 < n2;) {
			String sh1 = (String) list1.get(i);

			while (s2 < n2) {
				int compare = CompareContext.compareString(sh1, (String) list2.get(s2),
						false);

				if (compare < 0) {
					break;
				} // sh1 < sh2 或 sh1 不在 list2 内

				s2++;
				if (compare != 0) {
					continue;
				} // sh1 > sh2

				// sh1 == sh2
				list1.remove(i);
				i--;
				len--;
				cred++;
				break;
			}
			i++;
		}
		return cred;
	}

	// 指定范围内(共同一个标题)筛选应用。
	public void applyFilterWithParent(AppContext2 appContext,
			Container container, Object value, int start, int end, int type,
			int condition, boolean flag, CompoundEdit undoEdit) {
		SheetView sheetView = (container instanceof SheetView) ? (SheetView) container
				: null;

		int oldDelayID = -1;
		if (sheetView == null)
			sheetView = (SheetView) appContext.getActiveView();
		if (sheetView != null) {
			oldDelayID = sheetView.getDelayId();
		}

		SpreadsheetView sp = sheetView.getSheet();
		boolean odm = sp.isEnabled();
		sp.setEnabled(false);
		applyFilter(sp.getActiveSheet(), sheetView, value, start, end, type, condition,
				flag, undoEdit, false);
		sp.setEnabled(odm);

		if (sheetView != null) {
			// 给予筛选过程去除延迟绘画,一次性更新
			sheetView.setDelayId(oldDelayID);
			// 刷新
			sheetView.refresh();
			if (sheetView.getViewState().instantMode
					&& sheetView.getShell(-1, null) != null) {
				// 更新即时面板
				if (!sheetView.getInstantPanel().isUpdated()) {
					sheetView.updateInstantPanel();
				}
				if (sheetView.getAppContext().getInstantBar() != null) {
					sheetView.getAppContext().getInstantBar().close();
				}
				// 重新设置参数
				sheetView.getInstantPanel().setPending(false);
			}
		}
	}

	public Object applyFilter(SheetModel2 sheet, SheetView sv, Object value,
			int end, int start, int type, int condition,
			boolean topDown, CompoundEdit edit, boolean callFormula) {
		SpreadsheetView sptv = sheet.getSpreadsheetView();
		if (type <= 2) {
			if (sv != null) {
				EventContext ec = sv.getEditContext();
				if (sv.isPopupVisible())
					sv.hidePopup();
				if (ec.getEditState() != 0) {// 如果有编辑状态则取消
					ec.stopEdit("");
				}
			}

			TableStyleManager smart = (TableStyleManager) sheet.getSpreadsheetView().findEntry(10);
			range = null;
			done = false;

			AutoFilter filter = null;
			if (smart != null) {
				filter = smart.findCellAt(sheet, end, start, end, start);
				if (filter != null) {
					range = filter.getDropdown();
					done = true;
				}
			}
			if (range == null) {
				RangeEditHandler rm = (RangeEditHandler) sheet.getOperations(5);
				range = rm != null ? rm.getRange() : null;
			}
			if (range == null)
				return null;

			int rows = range.getHiddenColumns() - range.getHiddenRows();
			int[] rws = range.getRowHeights();
			if (rws == null) {
				rws = new int[rows + 1];
			}

			AutoFilterRange afr = (AutoFilterRange) range;
			// 获得类型的条件。
			FilterCondition acondition = afr.getSheetAt(start - range.getHiddenRows());
			// 填充模式
			Cell cells;
			if (sv != null) {
				cells = acondition.getFillPattern(sv.getSheet());
			} else {
				cells = acondition.getFillPattern(sheet);
			}

			// 填充模式
			Object obj = FillHandler.fillWithOptions(sheet, end, start, range, type,
					condition, value, cells, rws, callFormula, filter);
			Cell rg = obj != null ? (Cell) obj : null;
			return null;
		}
		done = false;
		try {
			CompoundEdit undoEdit = edit;

			TableStyleManager smart = (TableStyleManager) sptv
					.findEntry(10);
			ConditionState filterState = null;
			AutoFilter filter = null;
			if (smart != null) {
				filter = smart.findCellAt(sheet, end, start, end, start);
				if (filter != null) {
					if (filter.getRange() == null) {
						filter.createRange(undoEdit);
						filterState = filter.getRange().getFilterState();
						// 范围智能表格首次建立智能表格，无筛选条件对象。
						if (filterState == null) {
							filterState = new ConditionState();
							filterState.setRange(filter.getRange());
						}
					}
					done = true;
					if (filterState == null) {
						filterState = filter.getRange().getFilterState();
						// 范围智能表格首次建立智能表格，无筛选条件对象。
						if (filterState == null) {
							filterState = new ConditionState();
							filterState.setRange(filter.getRange());
							filterState.setBlankCell(blankCell);
						}
					}
				}
			}
			if (filterState == null) {
				RangeEditHandler rm = (RangeEditHandler) sheet.getOperations(5);
				// 范围表第一次建立
				SheetGrid range = rm != null ? rm.getRange() : null;
				if (range == null)
					return null;

				filterState = range.getFilter();
				if (filterState == null) {
					filterState = new ConditionState();
					filterState.setBlankCell(blankCell);
					filterState.setRange(range);
					filterState.setChecked(hiddenRows);
				} else {
					if (filterState.range == null) {
						filterState.setRange(range);
					}
				}

				int baseRow = range.getHiddenRows();
				if (!((AutoFilterRange) range).getSheetAt(start - baseRow)
						.hasCondition()) {
					CellRange cr = sheet.getRangeAt(range.getFrozenRow(),
							start);
					if (cr != null) {
						int mergedBase = cr.getStartColumn();
						// 合并单元格时，看合并区域的起始列是否已有筛选条件。
						if (!((AutoFilterRange) range).getSheetAt(
								mergedBase - baseRow).hasCondition()) {
							filterState.row = mergedBase;
						} else {
							filterState.row = start;
						}
					} else {
						filterState.row = start;
					}
				} else {
					filterState.row = start;
				}
			}

			criteria = filterState.getRule();
			// 通过筛选完全获取到完整的范围表。
			SheetGrid op3 = null;
			if (done) {
				if (filter != null) {
					op3 = (AutoFilterRange) ((AutoFilterRange) filter.getRange())
							.clone();
				}
			} else {
				RangeEditHandler rm = (RangeEditHandler) sheet.getOperations(5);
				op3 = rm != null ? (AutoFilterRange) ((AutoFilterRange) rm
						.getRange()).clone() : null;
			}
			boolean[] hidtmp = null;
			if (filterState.getChecked() != null)
				hidtmp = (boolean[]) filterState.getChecked().clone();
			else
				hidtmp = new boolean[op3.getFrozenColumn() - op3.getFrozenRow()];
			FormatUndoCommand undo2 = null;
			if (undoEdit != null) {
				undo2 = new FormatUndoCommand(filterState.copy(),
						(SheetGrid) op3.clone(), sheet, filter, hidtmp,
						2);
				undoEdit.addEdit(undo2);
			}
			boolean oldE = criteria.getEnabled();
			criteria.setEnabled(false);
			int returnvalue = filterState.resolveIconKind(value, type, condition, sheet,
					end, start, callFormula);
			if (returnvalue == -1) {
				if (undoEdit != null) {
					undoEdit.discard();
				}
				criteria.setEnabled(oldE);
			}
			if (returnvalue != -1 && filterState != null) {
				boolean appState = false;
				if (criteria != null) {
					appState = criteria.getEnabled();
				}
				int length = 0, start1 = 0;
				int[][] runs = null;
				Object result = null;
				if (value instanceof Object[]) {
					Object[] values = (Object[]) value;
					length = values.length;
					start1 = 0;
					if (filterState.blankCell) {
						appState = topDown;
						if (appState) {
							start1 = 1;
						}
					}
					ArrayList runVec = new ArrayList(); // int[]
					ArrayList strVec = new ArrayList(); // String
					for (int i = start1; i < length; i++) {
						Object objs2 = values[i];
						if (callFormula && (objs2 instanceof ArrayList)) {
							Object[] param = new Object[((ArrayList) objs2)
									.size()];
							((ArrayList) objs2).toArray(param);
							int[] is = new int[param.length];
							for (int m = 0; m < param.length; m++) {
								is[m] = Integer.parseInt((String) param[m]);
							}
							objs2 = is;
						}
						if (objs2 instanceof int[]) {
							runVec.add((int[]) objs2);
						} else {
							strVec.add((String) objs2);
						}
					}
					length = runVec.size();
					runs = new int[length][];
					for (int i = 0; i < length; i++) {
						int[] rs = (int[]) runVec.get(i);
						runs[i] = rs;
					}
					result = strVec.toArray(new String[strVec.size()]);
				} else if (returnvalue == 11 || returnvalue == 12
						|| returnvalue == 17) {
					result = value;
				} else if (returnvalue == 16) {
					result = new Integer(condition);
				}
				filterState.applyRule(sheet, end, start,
						returnvalue, runs, result, appState);

				if (op3 != null)
					sheet.getSpreadsheetView().fireActionInRange(sheet,
							new CellRange(op3.getFrozenRow(), op3.getHiddenRows(),
									op3.getFrozenColumn(), op3.getHiddenColumns()), 10, undoEdit);
				op3 = null;
				// 重新获取筛选后的范围表。
				if (done) {
					if (filter != null) {
						op3 = (AutoFilterRange) ((AutoFilterRange) filter.getRange())
								.clone();
					}
				} else {
					RangeEditHandler rm = (RangeEditHandler) sheet
							.getOperations(5);
					op3 = rm != null ? (AutoFilterRange) ((AutoFilterRange) rm
							.getRange()).clone() : null;
				}
				CellSyncSender.sendPlainVectors(
						sheet.getSpreadsheetView(),
						String.valueOf(']'),
						new int[] { sheet.getIndex() },
						sheet.getBookId(),
						null,
						new Object[] { op3, end, start, returnvalue,
								result });
			}
		}

		finally {
			if (sv != null) {
				if (done) {
					sv.setDelayId(14);
				} else {
					sv.setDelayId(10);
				}
			}
			if (edit != null && callFormula) {
				edit.end();
				SheetFormulaUtil.applyToSheet(edit, sptv, "筛选");
			}
		}
		return null;
	}

	@Override
	public void applyFilterToView(AppContext2 appContext, Container container,
			int end, int start, int type, int condition, Object value,
			boolean topDown) {
		CompoundEdit undoEdit = new CompoundEdit();
		applyFilterWithParent(appContext, container, value, end, start, type, condition, topDown, undoEdit);
		if (undoEdit != null) {
			undoEdit.end();
			SheetFormulaUtil.applyToSheet(undoEdit, ((container instanceof SheetView) ? (SheetView) container
							: (SheetView) appContext.getActiveView()).getSheet(), "筛选");
		}
	}

	// 按单元格背景色筛选：不匹配的行隐藏，匹配的行显示
	private void highlightChangedRows(SheetModel2 table, int rowStart,
			int end, int col, FilterCondition interval, IntList hiddenList2,
			IntList visibleList2, boolean update) {

		AttrTable attrTable = table.getSheet().getDocContext();
		boolean vi = interval.getExclusive();
		int tail = interval.getPriority();
		CellStyle2 attr;
		CellStyle2 attr2;

		Color cl = null;
		for (int i = getRange().getFrozenRow() + 1; i <= end; i++) {
			table.setRowColor(i, Color.blue);
			attr = CellLookup.getStyle(table, i, col);
			attr2 = FilterUtils.getCellStyle(i, col, table);

			int indexStandard = table.getSpreadsheetView().getSheetFlags().countStyle(attr);

			if (hiddenRows[i - rowStart - 1]) {
				if (!locked && !table.isRowHidden(i)) {
					table.setRowHidden(i, true, null);
				}
				continue;
			}
			// 不是隐藏的行情况
			int type = -1;
			if (attr != null) {
				type = attr.backColor > 0 ? attr.backColor : attr2 != null ? attr2.backColor : attr.backColor;
			}

			cl = getCellColor(type, table.getSpreadsheetView());
			Color checkColor = getCellColor(tail, table.getSpreadsheetView());

			if (byRow) {
				if (vi) {
					if (attr != null
							&& CellAttributes3.isFillVisible(attrTable,
									268435479,
									type)) {
						hiddenRows[i - rowStart - 1] = true;
						if (locked) {
							continue;
						}
						hiddenList2.add(i);
						table.setRowHidden(i, true, null);
						continue;
					}
				} else if (!(type != -1 && type == tail)
						&& !(cl != null && checkColor != null && checkColor
								.getRGB() == cl.getRGB())) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			} else {
				if (!(attr == null || (type == tail) || (cl != null && checkColor != null && checkColor
						.getRGB() == cl.getRGB()))) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			}

			if (locked) {
				continue;
			}
			// 筛选出的行显示
			if (true) {
				visibleList2.add(i);
				table.setRowHidden(i, false, null);
				interval.setLevel(indexStandard);
			}
		}
		if (table.getSettings().getCount(80) > 0) {
			RangeHelper.refreshRows(rowStart + 1, end, table);
		}
		if (update) {
			table.markDirty(70368744177664L);
		}
	}

	/**
	 * 按字体颜色筛选：不匹配的行隐藏，匹配的行显示
	 * 
	 * @param table
	 *            工作表
	 * @param rowStart
	 *            标题所在行
	 * @param end
	 *            结束行
	 * @param col
	 *            作为筛选的列号
	 * @param interval
	 *            筛选的FilterCondition对象
	 * @param hiddenList2
	 *            隐藏的行
	 * @param visibleList2
	 *            显示的行
	 * @param update
	 *            是否设置修改标记
	 */
	private void refreshChangedRows(SheetModel2 table, int rowStart,
			int end, int col, FilterCondition interval, IntList hiddenList2,
			IntList visibleList2, boolean update) {

		boolean vi = interval.getExclusive();
		int tail = interval.getPriority();
		Object obj;
		CellStyle2 attr;
		CellStyle2 attrInterval;
		attrInterval = null;

		for (int i = getRange().getFrozenRow() + 1; i <= end; i++) {
			table.setRowColor(i, Color.blue);
			attr = CellLookup.getStyle(table, i, col);
			if (attr != null && attr.fontColor == null) {
				attr = FilterUtils.getCellStyle(i, col, table);
			}
			attrInterval = null;
			if (attr != null) {
				attrInterval = (CellStyle2) attr.clone();
				if (interval.getExclusive()) {
					attrInterval.fontColor = UIConstants.WINDOW_FONTCOLOR;
					attrInterval.autoColor = true;
				}
			}

			int indexStandard = table.getSpreadsheetView().getSheetFlags()
					.countStyle(attrInterval);
			obj = FunctionCalculator.unwrapValue(table.getCellValue(i, col));
			if (hiddenRows[i - rowStart - 1]) {
				if (!locked && !table.isRowHidden(i)) {
					table.setRowHidden(i, true, null);
				}
				continue;
			}
			if (obj instanceof RowSpanElement) {
				if (!hasColorMatch(table, obj, vi, tail, i, col)) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			} else if (vi && attr != null && attr.fontColor != null
					&& !UIConstants.WINDOW_FONTCOLOR.equals(attr.fontColor)
					|| !vi
					&& (attr == null || attr.fontColor == null || tail != attr.fontColor
					.getRGB())) {
				hiddenRows[i - rowStart - 1] = true;
				if (locked) {
					continue;
				}
				hiddenList2.add(i);
				table.setRowHidden(i, true, null);
				continue;
			}
			if (locked) {
				continue;
			}
			// 筛选出的行显示
			if (true) {
				visibleList2.add(i);
				table.setRowHidden(i, false, null);
				interval.setLevel(indexStandard);
			}
		}
		if (table.getSettings().getCount(80) > 0) {
			RangeHelper.refreshRows(rowStart + 1, end, table);
		}
		if (update) {
			table.markDirty(70368744177664L);
		}
	}

    //判断单元格文本的字体颜色是否与指定颜色匹配
    private boolean hasColorMatch(SheetModel2 model, Object cellValue, boolean fromLast, int targetColor, int gridRow, int selRow) {
        RowSpanElement rowSpan = (RowSpanElement) cellValue;
        ArrayList colorLines = CellTextBuilder.getColors(model, rowSpan);

        int lineCount = colorLines.size();
        if (lineCount > 0) {
            if (fromLast) {
                // 从后往前遍历
                for (int i = lineCount - 1; i >= 0; i--) {
                    Object cellColor = colorLines.get(i);
                    if (cellColor == null) {
                        return true;
                    }
                    if (((Color) cellColor).equals(UIConstants.WINDOW_FONTCOLOR)) {
                        return true;
                    }
                }
            } else {
                // 从前往后遍历
                for (int i = 0; i < lineCount; i++) {
                    Object cellColor = colorLines.get(i);
                    if (cellColor == null) {
                        // 取单元格样式中的字体颜色
                        CellStyle2 cellStyle = FilterUtils.lookupStyle(gridRow, selRow, model);
                        if (cellStyle != null) {
                            cellColor = cellStyle.fontColor;
                        }
                    }
                    if (cellColor != null) {
                        if (targetColor == ((Color) cellColor).getRGB()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    //根据条件类型计算过滤方式
    private int resolveIconKind(Object tip, int iconType, int matchCol, SheetModel2 model, int minCol, int gridRow, boolean probeMode) {
        switch (iconType) {
            case 9:
            case 3:
                return 7;
            case 4:
                if (matchCol == 5) {
                    return 17;
                }
                return matchCol % 2 == 0 ? 11 : 12;
            case 5:
                if (matchCol == 24 || matchCol == 25) {
                    return matchCol;
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 6:
                if (matchCol == 20) {
                    return resolveEditCode(model, minCol, gridRow, 15, probeMode);
                }
                if (matchCol == 21) {
                    return resolveDialogCode(model.getBinder().getApp(), probeMode);
                }
                if (matchCol == 22) {
                    return 13;
                }
                if (matchCol == 23) {
                    return 14;
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 7:
                if (matchCol == 20) {
                    return resolveEditCode(model, minCol, gridRow, 15, probeMode);
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 8:
                return 16;
            case 10:
                return 10;
            default:
                if (tip != null) {
                    return 10;
                }
                return 0;
        }
    }

    private int resolveDialogCode(AppContext2 ctx, boolean probeMode) {
        //过滤不可用时直接返回
        if (!filterEnabled) {
            return -1;
        }

        //设置过滤
        if (!probeMode) {
            filterActive = true;
        }

        // 前n项
        if (!probeMode) {
            new TopNFilterDialog(ctx.getOwnerWindow(), this).show();
        }

        //取消过滤
        if (filterActive) {
            return -1;
        }

        FilterCondition cri = getRule();
        boolean percent = cri.getItemOrPer();
        if (cri.getMinOrMax()) {
            return percent ? 3 : 2;
        }
        return percent ? 6 : 5;
    }

    private int resolveEditCode(SheetModel2 sheet, int row, int col, int code, boolean probeMode) {
        //设置过滤
        if (!probeMode) {
            filterActive = true;
        }

        // 读取中间过滤信息
        criteria = getRule();
        FilterCondition cri = criteria;

        // 当前列的类型
        int hidden = range.getHiddenRows();
        int colKind = range.getRowSize(col - hidden);
        
        // 算计当前列过滤类型
        int matched = 0;
        switch (colKind) {
        case 1:
        case 4:
            if (cri.getCompare2() == 0) {
                matched = cri.getCompare1();
            } else {
                matched = -1;
            }
            break;
        case 10:
            String[] vals = cri.getValues();
            int valCount = vals != null ? vals.length : 0;
            if (cri.getEnabled()) {
                valCount++;
            }
            if (valCount == 1) {
                matched = 1;
            }
            break;
        case 15:
            matched = colKind;
            break;
        }

        Object tip = sheet.getCellValue(row, col);
        String[] pairs = getItemNames();

        // 打开条件对话框
        if (!probeMode) {
            new AlignParams(sheet.getBinder().getApp().getOwnerWindow(), tip == null ? "" : SheetUtils.getCellDisplayText(sheet, row, col), this, pairs, matched, code, dialogMode == 2).show();
        }

        //当对话框模式处于取消
        if (filterActive) {
            return -1;
        }

        //对话框模式已设置过滤
        int t1 = cri.getCompare1();
        int t2 = cri.getCompare2();
        String s1 = cri.getComData1();
        String s2 = cri.getComData2();

        //正常条件
        if ((t1 != 0 && FilterUtils.isSpecialText(s1)) || (t2 != 0 && FilterUtils.isSpecialText(s2))) {
            return cri.getAndOrOr() ? 4 : 1;
        }
        
        //等于其中之一
        if (t1 == 1) {
            if (t2 == 0) {
                if ("".equals(s1)) {
                    cri.setEnabled(true);
                    cri.setValues(new String[] {});
                } else {
                    cri.setValues(new String[] { s1 });
                }
                return 10;
            }

            //条件1或条件2成立
            if (cri.getAndOrOr() && t2 == 1) {
                cri.setValues(new String[] { s1, s2 });
                if ("".equals(s1) || "".equals(s2)) {
                    cri.setEnabled(true);
                }
                return 10;
            }
        }

        //两个条件类型分别为4和6
        else if (!cri.getAndOrOr() || cri.getAndOrOr()) {
            if (Math.min(t1, t2) == 4 && Math.max(t1, t2) == 6) {
                return 15;
            }
        }

        //条件1或条件2
        return cri.getAndOrOr() ? 4 : 1;
    }

    //将颜色列表转换为RGB值列表
    private IntList buildColorSet(Vector varValue) {
        int itemCount = varValue.size();
        IntList colorSet = new IntList(itemCount);
        for (int i = 0; i < itemCount; i++) {
            colorSet.add(((Color) varValue.get(i)).getRGB());
        }
        return colorSet;
    }

    //收集背景色与字体颜色列表，去重后设置颜色过滤相关的开关
    private void updateColorFlags(SheetModel2 grid, IntList fillBuf, Vector fontBuf, int minRow, int mainCol, int maxRow, int markCol) {
        ArrayList colors = new ArrayList();
        IntList fillRefs = new IntList();
        IntList fontRefs = new IntList();

        //取单元格的当前底纹相关
        final SheetModel2 sheetModel = grid;
        emo.doors.Document2 doc = sheetModel.getBinder();

        byRow = false;
        autoColor = false;

        int amount=0;
        // 遍历未隐藏的行
        for(int row = minRow; row <= maxRow; row++ ){
            if (hiddenRows[row - minRow]) {
                continue;
            }
            if (markCol < 0 && sheetModel.isRowHidden(row)) {
                continue;
            }
            //取单元格的值
            Object value =FunctionCalculator.unwrapValue( sheetModel.getCellValue(row, mainCol));

            CellStyle2 style = CellLookup.findStyle(grid, row, mainCol);
            if (style != null) {
                int colorIdx = style.colorIndex;
                if (colorIdx >= 1 && CellAttributes3.resolvePaint(doc.getAttrTable(), 268435479, colorIdx) != null) {
                    fillBuf.add(colorIdx);
                    fillRefs.add(row);
                } else {
                    byRow = true;
                }

            }

            if (value instanceof RowSpanElement) {
                ArrayList fonts = CellTextBuilder.getColors(grid, (RowSpanElement)value);
                int cc = fonts.size();
                if (cc > 0) {
                    for (int i = 0; i < cc; i++) {
                        Object cellColor = fonts.get(i);
                        if (cellColor != null && !((Color) cellColor).equals(UIConstants.WINDOW_FONTCOLOR)) {
                            colors.add((Color)cellColor);
                            fontRefs.add(amount++);
                        } else {
                            autoColor = true;
                        }
                    }
                }
            } else {
                if (style != null) {
                    Color fColor = (Color) style.fontColor;
                    if (fColor == null || fColor.equals(UIConstants.WINDOW_FONTCOLOR)) {
                        autoColor = true;
                    } else {
                        colors.add((Color) fColor);
                        fontRefs.add(amount++);
                    }
                }
            }
        }

        // 底纹去重，并按所在行的先后排列
        int fillCount = fillBuf.size();
        if (fillCount > 2) {
            sortPairsByFirst(fillBuf, fillRefs, 0, fillCount - 1);
            fillCount = removeDuplicatePairs(fillBuf, fillRefs, fillCount);
            sortPairsBySecond(fillBuf, fillRefs, 0, fillCount - 1);
        } else if (fillCount == 2) {
            if (fillBuf.get(0) == fillBuf.get(1)) {
                fillBuf.removeAt(1);
                fillRefs.removeAt(1);
            }
            fillCount = fillBuf.size();
        }

        // 添加字体颜色，去重后按出现的先后排列
        amount = colors.size();
        for(int i = 0; i <amount; i++){
            fontBuf.add((Color)colors.get(i));
        }
        if (amount > 2) {
            IntList fontList = buildColorSet(fontBuf);
            sortPairsByFirst(fontList, fontRefs, 0, amount - 1);
            amount = removeDuplicatePairs(fontList, fontRefs, amount);
            sortPairsBySecond(fontList, fontRefs, 0, amount - 1);
        } else if (amount == 2) {
            if (((Color) fontBuf.get(0)).getRGB() == ((Color) fontBuf.get(1)).getRGB()) {
                fontBuf.remove(1);
                fontRefs.removeAt(1);
            }
            amount = fontBuf.size();
        }

        //目标列无可用于过滤的颜色
        if((markCol <=10 && ((fillCount == 0 && amount == 0) || (fillCount == 1 && !byRow && (amount == 0 || amount == 1 && !autoColor)) || 
				(fillCount == 0 && amount == 1 && !autoColor)) || (markCol > 10 && fillCount == 0 && amount == 0))){
        	colorUseful = false;
        }else{
        	colorUseful = true;
        }
        
        // 背景色过滤的可用性
        if (fillCount == 0) {
            fillColorSet = false;
        } else {
            fillColorSet = true;
        }
        
        // 字体颜色过滤
        if (amount == 0) {
            enabled = false;
        } else {
            enabled = true;
        }
        
        //自定义过滤方式的开关
        if (markCol != 11 && fillCount < 2 && (fillCount != 1 || !byRow)) {
            customFilter = false;
        } else {
            customFilter = true;
        }
        
        //自动过滤的开关
        if (markCol != 12 && amount < 2  && (amount != 1 || !autoColor)) {
            autoApply = false;
        } else {
            autoApply = true;
        }
    }

    //按第二个列表的值升序同步排序两个列表，值相等时按第一个列表的值排序
    private void sortPairsBySecond(IntList lt1, final IntList lt2, int low,int high) {
        if (low >= high) {
            return;
        }
        int wayleft = low;
        int wayright= high;
        int mid = (wayleft + wayright)/2;
        
        //开始排序
        while (wayleft < wayright) {
        	//从左边开始与基准元素比较
        	while (wayleft <  mid) {
        		if (lt2.get(wayleft) > lt2.get(mid)) {
        			//交换数值列表中的排序依据
        			int temp = lt2.get(wayleft);
        			lt2.set(wayleft, lt2.get(mid));
        			lt2.set(mid, temp);
        			//同样交换关联列表中的元素数值
        			temp = lt1.get(wayleft);
        			lt1.set(wayleft, lt1.get(mid));
        			lt1.set(mid, temp);
        			//基准元素的位置更新
        			mid = wayleft;
        			break;
        		}else if(lt2.get(wayleft) == lt2.get(mid)){
        			//当两元素相等时，左边关联的大于中间额关联的，需要调换下
        			if(lt1.get(wayleft) > lt1.get(mid)){
        				int temp = lt1.get(wayleft);
        				lt1.set(wayleft, lt1.get(mid));
        				lt1.set(mid, temp);
        				//基准元素的位置更新
        				mid = wayleft;
        				break;
        			}else{
        				wayleft++;
        			}
        		}else{
        			wayleft++;
        		}
        	}
        	//从右边开始与基准元素比较
        	while (mid < wayright) {
        		if (lt2.get(mid) > lt2.get(wayright)) {
        			//交换数值列表中的排序依据
        			int temp = lt2.get(wayright);
        			lt2.set(wayright, lt2.get(mid));
        			lt2.set(mid, temp);
        			//同样交换关联列表中的元素数值
        			temp = lt1.get(wayright);
        			lt1.set(wayright, lt1.get(mid));
        			lt1.set(mid, temp);
        			//基准元素的位置更新
        			mid = wayright;
        			break;
        		}else if (lt2.get(mid) == lt2.get(wayright)) {
        			//继续比较关联数值的大小，调整后退出循环
        			if (lt1.get(mid) > lt1.get(wayright)) {
        				//交换关联列表中的元素数值
        				int temp = lt1.get(wayright);
        				lt1.set(wayright, lt1.get(mid));
        				lt1.set(mid, temp);
        				mid = wayright;
        				break;
        			}
        		}
        		wayright--;
        	}
        }
        //对基准元素两侧递归排序
        sortPairsBySecond(lt1, lt2, low, mid - 1);
        sortPairsBySecond(lt1, lt2, mid + 1, high);
    }

    //按第一个列表的值升序同步排序两个列表，值相等时按第二个列表的值排序
    private void sortPairsByFirst(IntList lt1, IntList lt2, int low,
			int high) {
    	if(low > high){
    		return;
    	}
    	
        int wleft = low;
        int wright = high;
        int mid = (wleft+ wright)/2;
        
        //开始根据中间元素来排序
        while (wleft < wright) {
        	//从左边开始与基准元素比较
        	while (wleft < mid) {
        		if (lt1.get(wleft) > lt1.get(mid)) {
        			//交换数值列表中的排序依据
        			int temp = lt1.get(wleft);
        			lt1.set(wleft, lt1.get(mid));
        			lt1.set(mid, temp);
        			//交换关联列表中的依据
        			temp = lt2.get(wleft);
        			lt2.set(wleft, lt2.get(mid));
        			lt2.set(mid, temp);
        			//基准元素的位置更新
        			mid = wleft;
        			break;
        		}else if(lt1.get(wleft) == lt1.get(mid)){
        			//当两元素相等时，左边关联的大于中间额关联的，需要调换下
        			if(lt2.get(wleft) > lt2.get(mid)){
        				//交换关联列表中的排序依据
        				int temp = lt2.get(wleft);
        				lt2.set(wleft, lt2.get(mid));
        				lt2.set(mid, temp);
        				//基准元素的位置更新
        				mid = wleft;
        				break;
        			}else{
        				wleft++;
        			}
        		}else{
        			wleft++;
        		}
        	}
        	//从右边开始与基准元素比较
        	while (mid < wright) {
        		if (lt1.get(mid) > lt1.get(wright)) {
        			//交换数值列表中的排序依据
        			int temp = lt1.get(wright);
        			lt1.set(wright, lt1.get(mid));
        			lt1.set(mid, temp);
        			//同样对关联列表中的元素进行排序
        			temp = lt2.get(wright);
        			lt2.set(wright, lt2.get(mid));
        			lt2.set(mid, temp);
        			//记录中间基准元素位置的更新
        			mid = wright;
        			break;
        		}else if (lt1.get(mid) == lt1.get(wright)) {
        			//继续比较关联数值的大小，调整后退出循环
        			if (lt2.get(mid) > lt2.get(wright)) {
        				//交换关联列表中的排序依据
        				int temp = lt2.get(wright);
        				lt2.set(wright, lt2.get(mid));
        				lt2.set(mid, temp);
        				mid = wright;
        				break;
        			}
        		}
        		wright--;
        	}
        }
        //对基准元素两侧递归排序
        sortPairsByFirst(lt1, lt2, low, mid - 1);
        sortPairsByFirst(lt1, lt2, mid + 1, high);
	}

    //去除相邻的重复项
    private int removeDuplicatePairs(IntList keys1, IntList keys2, int len) {
        IntList rk1 = new IntList();
        IntList rk2 = new IntList();
        int prev = keys1.get(0);
        rk1.add(prev);
        rk2.add(keys2.get(0));
        for(int i = 1; i < len; i++){
            int next = keys1.get(i);
            if (next != prev) {
                prev = next;
                rk1.add(prev);
                rk2.add(keys2.get(i));
            }
        }
        
        //重置数据列表，修正长度
        keys1.clear();
        keys2.clear();
        int rlen = rk1.size();
        for(int i = 0; i < rlen; i++){
            keys1.add(rk1.get(i));
            keys2.add(rk2.get(i));
        }
        return rlen;
    }

    //设置选择的项名称列表
    private String[] getItemNames() {
        int dataSize;
        if (entries == null || (dataSize = entries.size()) == 0) {
            return new String[] { "" };
        }
        String[] values = new String[dataSize];
        entries.toArray(values);
        return values;
    }

    public void applyRule(SheetModel2 grid, int markedRow, int fromType, int toType, int[][] typeList, Object condition, boolean fromDoc) {
     this.applyCommand(grid, markedRow, fromType, toType, typeList, condition, fromDoc, false);
    }

	public void applyCommand(SheetModel2 sheetModel, int row, int column, int command, int[][] operands, Object options, boolean preserveCase, boolean caseSensitive)
	{

		TableStyleManager sm = (TableStyleManager) sheetModel.getSheet().findEntry(10);

		this.range = null;
		done = false;
		AutoFilter autoFilter = null;
		if (sm != null)
		{ 
			autoFilter = sm.findAutoFilter(sheetModel, row, column, row, column);
			if(autoFilter != null)
			{			
				range = autoFilter.getFilterState();
				done = true;
			}			
		}
		
		if(range == null)
		{
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getOperations(5);
			range = erm!= null?erm.getRange():null;
		}

		if (range == null)
			return;
		this.row = ((AutoFilterRange) range).findLastVisibleRow(column);

		lastIndex = range.getFrozenColumn();


		SpreadsheetView sv= sheetModel.getSheet();
		int sheetIndex = sheetModel.getIndex();
		if(!done)
			sv.setAttr(sheetIndex, 216, 1, new int[] { row, lastIndex });
		if(!done && hasMarkedCell(sheetModel, lastIndex, range.getHiddenRows(), range.getHiddenColumns()))
			lastIndex--;

		if (hiddenRows == null)
			hiddenRows = new boolean[lastIndex - range.getFrozenRow()];
		((SheetShapeModel) sheetModel.getShapeModel()).getSelectionModel().setSelection(null);

		int realRow = this.row - range.getHiddenRows();
		int oldHeight = range.getRowSize(realRow);
		FilterCondition fc = getRule();
		
		switch (command)
		{
		
		case 0:
		case 7:
			fc.setCompare1(1);
			fc.setComData1("");
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			fc.setRangeOnly(false);
			fc.setPriority(0);
			range.setSize(realRow, 0);      //清除
			boolean clearBySelf=true;
			int[] rowHeights = range.getRowHeights();
			for (int i = 0; i < rowHeights.length; i++)
			{
				if (rowHeights[i] == 0 || rowHeights[i] == 7)
					continue;
				clearBySelf = false;
				break;
			}
			if (clearBySelf)
			{
				if (done)
					showFilteredRows(sheetModel, this.range, autoFilter);
				else
					clearFilter(sheetModel);
				if(!done)
				{
					RangeEditHandler erm = (RangeEditHandler) sheetModel.getOperations(5);
					if (erm == null)
						erm = new RangeEditHandler(sheetModel);
					erm.setRange(this.range);
				}
				else
					sheetModel.addDirtyRect((row + 1), 0, this.lastIndex, 16383, 34359738368L);
				(sv.getAppContext()).refresh();
				return;
			}
			if(!done)
			{
			sv.setAttr(sheetIndex, 216, 2, null);
			sv.setAttr(sheetIndex, 216, 0, null);
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getOperations(5);
			if (erm == null)
				erm = new RangeEditHandler(sheetModel);
			erm.setRange(this.range);
			}
			else
			{
				sheetModel.addDirtyRect((row + 1), 0, this.lastIndex, 16383, 34359738368L);				
			}

			IntList hidden = new IntList();
			IntList shown = new IntList();
			for (int i = row + 1; i <= this.lastIndex; i++)
			{
				if (hiddenRows[i - row - 1])
				{
					sheetModel.setRowHidden(i, true, null);
					hidden.add(i);
				}
				else
				{
					shown.add(i);
					sheetModel.setRowHidden(i, false, null);
					sheetModel.setRowColor(i, Color.blue);
				}
			}
			if (done)
				if(autoFilter!=null)
				commitResult(sheetModel, hidden, shown, this.range, autoFilter);
			if (caseSensitive)
				sheetModel.markDirty(70368744177664L); 
			reportMatchCount(sheetModel, row, lastIndex, hidden, shown);
			return;
		case 16:
			range.setSize(realRow, command);
			Integer in = (Integer) options;
			fc.setCount(in);
			break;
		case 10:
		case 24:
		case 25:
			int count = operands == null ? 0 : operands.length;
			for (int i = 0; i < count; i++)
			{
				if (operands[i].length == 1)
					listSize++;
			}
			if (options != null)
			{
				String[] values = (String[]) options;

				int length = values.length;
				count = length;
				int oopLen = operands.length;
				if (length>0 ) 
				{
					// a leading "add current selection to filter" entry merges the new choice into the existing one
					if (values[0] == "\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668" && (fc.getTable() != null || fc.getValues() != null))
					{
						ArrayList afterValues = new ArrayList(Arrays.asList(values));
						if (length > 1)
						{
							String outer[] = fc.getValues();
							if (outer != null && outer.length > 0)
							{
								for (int i = 0; i < outer.length; i++)
								{
									if (outer[i] != null && !afterValues.contains(outer[i]))
									{
										afterValues.add(outer[i]);
									}
								}									
							}
						}
						else if (oopLen > 0)
						{
							ArrayList afterTable = new ArrayList(Arrays.asList(operands));
							ArrayList oldTable = new ArrayList(Arrays.asList(fc.getTable()));
							if (afterTable != null && oldTable != null && afterTable.size() > 0 && oldTable.size() > 0)
							{
								for (Iterator it = afterTable.iterator(); it.hasNext();)
								{
									int[] aa = (int[]) it.next();
									for (Iterator it1 = oldTable.iterator(); it1.hasNext();)
									{
										int[] ob = (int[]) it1.next();

										if (aa != null && ob != null)
										{
											if (aa.length > ob.length)
											{
												boolean allExist = true;
												for (int i = 0; i < ob.length; i++)
												{
													if (aa[i] != ob[i])
													{
														allExist = false;
														break;
													}
												}
												if (allExist)
												{
													it.remove();
													break;
												}
											}
											if (aa.length < ob.length)
											{
												boolean allExist = true;
												for (int i = 0; i < aa.length; i++)
												{
													if (aa[i] != ob[i])
													{
														allExist = false;
														break;
													}
												}
												if (allExist)
												{
													it1.remove();
												}
											}
											if (aa.length == ob.length)
											{
												boolean NoSame = true;
												for (int i = 0; i < ob.length; i++)
												{
													if (aa[i] != ob[i])
													{
														NoSame = false;
														break;
													}
												}
												if (NoSame)
												{
													it1.remove();
												}
											}
										}
									}
								}
							}
							afterTable.addAll(oldTable);
							operands = new int[afterTable.size()][];
							operands = (int[][]) afterTable.toArray(operands);
						}
						afterValues.remove("\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668");
						values = new String[afterValues.size()];
						values = (String[]) afterValues.toArray(values);
						count = values.length;
					}
					else if (values[0] == "\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668")
					{
						if (length != 1)
						{
							String temp[] = new String[length - 1];
							for (int i = 1; i < length; i++)
							{
								temp[i - 1] = values[i];
							}
							values = temp;
							count = values.length;
						}
						else
						{
							values = new String[0];
							count = 0;
						}
					}
				}
				
				if (blankCell)
					;
				if (preserveCase)
				{
					count++;
				}
				if (count == 1)
				{
					fc.setComData1(preserveCase ? "" : values[0]);
					fc.setComData2("");
					fc.setCompare1(1);
					fc.setCompare2(0);
					fc.setAndOrOr(false);
				}
				else if (count == 2)
				{
					String s1 = values[0];
					String s2 = preserveCase ? "" : values[1];
					fc.setComData1(s1);
					fc.setComData2(s2);
					fc.setCompare1(1);
					fc.setCompare2(1);
					fc.setAndOrOr(true);
				}
				else
				{
					fc.setComData1("");
					fc.setComData2("");
					fc.setCompare1(1);
					fc.setCompare2(0);
					fc.setAndOrOr(false);
				}
				fc.setValues(values);
			}
			fc.setTable(operands);
			fc.setEnabled(preserveCase);
			range.setSize(realRow, command);
			break;
		case 11:
		case 12:
		case 17:
			if(options!=null)
			{
				int rgb;
				if (options instanceof Color)
					rgb = ((Color) options).getRGB();
				else if (command == 17)
					rgb = Integer.valueOf(options.toString()).intValue();
				else
					rgb = ((Number) options).intValue();
				fc.setHidden(command == 11);
				fc.setRangeOnly(command == 17);
				fc.setPriority(rgb);
			}
			fc.setExclusive(options == null);
			range.setSize(realRow, command);
			break;
		default:
			range.setSize(realRow, command);
			break;
		}
		this.averageInvalid = false;
		filter(sheetModel, range, realRow, done ? autoFilter : null, caseSensitive);
		if (this.averageInvalid)
		{
			range.setSize(realRow, oldHeight);
			return;
		}
		switch (command)
		{
		case 2:
		case 3:
		case 5:
		case 6:
			if (command == 2 || command == 3)
				fc.setCompare1(6);
			else
				fc.setCompare1(4);
			fc.setComData1(DoubleUtil.format(this.threshold));
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			break;
		case 13:
		case 14:
			if (command == 13)
				fc.setCompare1(3);
			else
				fc.setCompare1(5);
			fc.setComData1(DoubleUtil.format(this.threshold));
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			break;
		default:
			break;
		}
		range.setMerge(realRow, fc);
		
		if(!done)
		{
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getOperations(5);
			if (erm == null)
				erm = new RangeEditHandler(sheetModel);
			erm.setRange(range);
		}
		else
		{
			sheetModel.markDirty(34359738368L);
		}
		(sv.getAppContext()).refresh();
	}

	private boolean hasMarkedCell(SheetModel2 sheetModel, int row, int lineCol, int lastCol)
	{
		for (int k = lineCol; k <= lastCol; k++)
		{
			Object o = sheetModel.getCellValue(row, k);
			if (o instanceof CellValue)
			{
				CellValue value = (CellValue) o;
				FormulaToken[] fs = value.getItems();
				if(fs!=null&&fs.length>=3)
				{
					if(fs.length == 3 && fs[2].getCode() == 469
						&& fs[0] instanceof LongToken)
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setRule(FilterCondition r)
	{
		range.setMerge(row - range.getHiddenRows(), r);
	}

	@Override
	public FilterCondition getRule()
	{
		return ((AutoFilterRange) range).getSheetAt(row - range.getHiddenRows());
	}

	int getCurrentType()
	{
		return range.getRowHeights()[row - range.getHiddenRows()];
	}

	public int getCount(SheetModel2 sheetModel, int row, int operator)
	{
		fillIndexes = new IntList();
		colorList = new Vector();
		RangeEditHandler erm = (RangeEditHandler) sheetModel.getOperations(5);
		range = erm!= null?erm.getRange():null;
		if (range == null)
			return -1;
		int frameRow = range.getFrozenRow();
		lastIndex = range.getFrozenColumn();
		int realRow = range.getHiddenRows() + row;
		hiddenRows = new boolean[lastIndex - frameRow];
		int h = range.getRowSize(row);
		boolean fill = h > 0;
		if (!fill)
			copyHiddenFlags(sheetModel, hiddenRows, frameRow, lastIndex);
		
		updateColorFlags(sheetModel, fillIndexes, colorList, frameRow + 1, realRow, lastIndex, range.getRowSize(row));
		
		switch (operator)
		{
		case 0:
			return byRow ? fillIndexes.size() + 1 : fillIndexes.size();
		case 1:
			return autoColor ? colorList.size() + 1 : colorList.size();
		default:
			return -1;
		}
	}

	private void filterByValue(SheetModel2 sheetModel, int rowIdx, int maxrow, int firstline, FilterCondition fc, IntList hiddenRows, IntList stuff, boolean blanks)
	{
		boolean conditionFilter = fc.getPriority() == -1;
		int cond = 0;
		if (!fc.getExclusive())
		{
			cond = Integer.valueOf(String.valueOf(fc.getPriority()));
		}
		int[] hidden = new int[] { -1, -1 };
		ConditionalFormat cf = (ConditionalFormat) sheetModel.getOperations(4);
		for (int i = getRange().getFrozenRow() + 1; i <= maxrow; i++)
		{
			hidden[0] = -1;hidden[1] = -1;
			sheetModel.setRowColor(i, Color.blue);
			if (cf != null)
				hidden = cf.getFormatIndex(sheetModel, i, firstline, true);

			// both format indexes joined as decimal digits give the value to compare
			int match;
			if (hidden[0] == -1 && hidden[1] == -1)
			{
				hidden[1] = 0;
				match = 0;
			}
			else
			{
				match = Integer.valueOf(new StringBuilder(String.valueOf(String.valueOf(hidden[0]))).append(String.valueOf(hidden[1])).toString());
			}

			if (this.hiddenRows[(i - rowIdx - 1)])
			{
				if (!this.locked)
					if (!sheetModel.isRowHidden(i))
						sheetModel.setRowHidden(i, true, null);
			}
			else if (!conditionFilter && match != cond || conditionFilter && match > cond)
			{
				this.hiddenRows[(i - rowIdx - 1)] = true;
				if (!this.locked)
				{
					hiddenRows.add(i);
					sheetModel.setRowHidden(i, true, null);
				}
			}
			else if (!this.locked)
			{
				stuff.add(i);
				sheetModel.setRowHidden(i, false, null);
				fc.setPriority(hidden[1]);
				fc.setLevel(hidden[0]);
			}
		}
		if(sheetModel.getDoors().getRowLength(80)>0)
		{
			RangeHelper.refreshRows((rowIdx+1),maxrow,sheetModel);
		}
		if (blanks)
		{
			sheetModel.markDirty(70368744177664L);
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.filterActive = visible;
	}

	@Override
	public boolean isEnabled()
	{
		return this.fillColorSet;
	}

	@Override
	public boolean isLocked()
	{
		return enabled;
	}

	@Override
	public boolean isReversed()
	{
		return this.byRow;
	}

	@Override
	public boolean isAutoFit()
	{
		return this.autoColor;
	}

	@Override
	public boolean isBold()
	{
		return this.customFilter;
	}

	@Override
	public boolean isItalic()
	{
		return this.autoApply;
	}

	@Override
	public Paint[] createPaints(SheetModel2 sheetModel2, int cellIndex)
	{
		int count = fillIndexes.size();
		AttrTable attrView=sheetModel2.getSheet().getDocContext();
		ArrayList page = new ArrayList();
		ShapePaintCache[] shapes = new ShapePaintCache[count];
		AttributeStore as = (AttributeStore) sheetModel2.getAttributeStore();
		for (int k = 0; k < count; k++)
		{
			shapes[k] = as.getShape(fillIndexes.get(k));
			Paint p = shapes[k].getPaint(attrView,268435479, fillIndexes.get(k));
			if (p != null)
			{
				page.add(p);
			}
		}
		
		int size = page.size();
		Paint[] data = new Paint[size];
		for(int i=0;i<size;i++)
		{
			data[i] = (Paint) page.get(i);
		}
		return data;
	}

	public void reload(SheetModel2 sheetModel)
	{
		SpreadsheetView sv = sheetModel.getSheet();
		boolean repainting = sv.isEnabled();
		try
		{
			sv.setEnabled(false);
			int key=210;
			Object data = sheetModel.getValue(key, 9);
			if (data instanceof int[])
			{
				int[] indexes = (int[]) data;
				SheetGrid grid = new AutoFilterRange(sheetModel, indexes[0]);
				
				RangeEditHandler rh = (RangeEditHandler) sheetModel.getOperations(5);
				if (rh == null)
					rh = new RangeEditHandler(sheetModel);
				rh.setRange(grid);
				
				CellRange cr = expandRect(sheetModel, grid, null);
				lastIndex = grid.getFrozenColumn();
				if(lastIndex<cr.getEndRow())
				{
					lastIndex = cr.getEndRow();
				}
				hiddenRows = new boolean[lastIndex - grid.getFrozenRow()];
				refreshRows(sheetModel, grid, -1, null);
			}
		}
		finally
		{
			sv.setEnabled(repainting);
		}
	}

	@SuppressWarnings("unused")
	private Vector createVector()
	{
		return new Vector();
	}

	public void setRange(SheetGrid r)
	{
		this.range = r;
	}

	public boolean isChecked(int index)
	{
		return this.hiddenRows[index];
	}

	public boolean hasFilterValues(SheetModel2 sheetModel2)
	{
		int key=216;
		Object r = sheetModel2.getValue(key, 2);
		if(r!=null)
			return true;
		else
			return false;
		
	}

	@SuppressWarnings("unused")
	private double averageValue(SheetModel2 sheetModel, int first, int last, int col)
	{
		double sum = 0.0;
		int count = 0;
		for (int r = first + 1; r <= last; r++)
		{
			Object obj = sheetModel.getCellValue(r, col);
			obj = FunctionCalculator.unwrapValue(obj);
			if (obj instanceof ErrorValue)
				return Double.NaN;
			if (obj instanceof Number)
			{
				double d = ((Number) obj).doubleValue();
				sum += d;
				count++;
			}
		}
		return count == 0 || Double.isInfinite(sum) ? Double.NaN : sum / count;
	}

	public int getCellIndex()
	{
		return this.row;
	}

	public void setCellIndex(int i)
	{
		this.row = i;
	}

	public SheetGrid getRange()
	{
		return this.range;
	}

	public void setLastIndex(int i)
	{
		lastIndex = i;
	}

	public boolean[] getChecked()
	{
		return this.hiddenRows;
	}

	public void setChecked(boolean[] r)
	{
		this.hiddenRows = r;
	}

	public boolean isHeaderRow()
	{
		return this.blankCell;
	}

	public int getMaxIndex()
	{
		return this.dialogMode;
	}

	public TreeMap getSortedValues()
	{
		return this.valueMap;
	}

	public HashMap toPropertyMap()
	{
		HashMap p = new HashMap();
		p.put("fillIndexs", getSelectedIndices(fillIndexes));
		p.put("fontColors", toColorArray(colorList));
		p.put("hasFillColor", fillColorSet);
		p.put("hasFontColor", enabled);
		p.put("isColorUseful", colorUseful);
		p.put("hasNoFill", byRow);
		p.put("hasAutoColor", autoColor);
		return p;
	}

	public ConditionState copy()
	{
		ConditionState r = new ConditionState();
		r.range = this.range;
		r.lastIndex = this.lastIndex;
		r.hiddenRows = (this.hiddenRows != null ? (boolean[]) this.hiddenRows.clone() : null);
		r.threshold = this.threshold;
		r.locked = this.locked;
		r.dirty2 = this.dirty2;
		r.row = this.row;
		r.averageInvalid = this.averageInvalid;
		r.byRow = this.byRow;
		r.done=isDone();
		if(r.range!=null&&r.range.getFilter()!=null && r.range.getFilter().equals(this)){
			r.range.setFilter(r);
		}
		return r;
	}

	private void loadRange(SheetModel2 sheet, SheetGrid newRange,boolean mTable,CompoundEdit edit)
	{
		SpreadsheetView sv=sheet.getSheet();
		TableStyleManager sm = (TableStyleManager) sv.findEntry(10);
		Vector selection = sheet.getSelectionList();
		AutoFilter filter = null;
	
		if(sm != null)
			if(selection != null && selection.size() > 0)
				filter = sm.findAutoFilter(sheet, sheet.getActiveRow(), sheet.getActiveColumn(),sheet.getActiveRow(),sheet.getActiveColumn());
		if(filter != null)
			mTable = true;
		done=mTable;
		range = newRange;
		if (edit != null && newRange!=null)
		{
			ConditionState c=newRange.getFilter();
			SheetGrid newR=null;
			boolean[] flags;
			if(mTable){
			if(filter!=null)
			{
				newR=(AutoFilterRange) ((AutoFilterRange)filter.getFilterState()).clone();
			}}
			else{
				RangeEditHandler erm= (RangeEditHandler) sheet.getOperations(5);
				newR = erm!=null?(AutoFilterRange) ((AutoFilterRange) erm.getRange()).clone():null;
			}
			if(c==null||c.getChecked()==null)
				flags=new boolean[newR.getFrozenColumn()-newR.getFrozenRow()];
			else
				flags=(boolean[]) c.getChecked().clone();
			//提交记录命令
			edit.addEdit(new FormatUndoCommand(c,newR,sheet,filter,flags,2));
		}
		
		((SheetShapeModel) sheet.getShapeModel()).getSelectionModel().setSelection(null);
		RangeEditHandler erm = (RangeEditHandler) sheet.getOperations(5);
		if (range != null) 
		{
			int len = range.getHiddenColumns() - range.getHiddenRows() + 1;
			int[] saveSpan = new int[len];
			for (int h = 0; h < len; h++)
			{
				saveSpan[h] = range.getColumnSize(h);
				range.setSpan(h, -1);
			}
			FilterCondition[] conditions = ((AutoFilterRange) range).getColumns();
			if (conditions != null && conditions.length > 0)
			{
				for (int i = 0; i < conditions.length; i++)
				{
					conditions[i].setType(((byte) -1));
					conditions[i].setDataItem(null);
					conditions[i].setFormats(null);
				}
			}
			if(!mTable){
				if (erm == null)
					erm = new RangeEditHandler(sheet);
	
				erm.setRange(range);
			}
		}
		RangeLayout rl = null;
		if (mTable)
		{
			if (filter != null&&filter.getFilterState()!=null)
			{
				rl = filter.getPopup();	
			}
		}
		else
		{
			SheetView view=(SheetView) sv.getAppContext().getActiveFrame().getActiveView();
			if(view!=null)
			{
				rl = view.getFloatingBar();
			}
		}
		if(rl!=null){
			rl.setCellIndex(-1, -1);
			rl.applyModel(range);
		}

	
	}

    /**
     * 判断条件在条件列表中的索引
     *
     * @param operator
     *            条件文字
     * @return index 判断条件在条件列表中的索引，找不到时为-1
     */
    private int indexOfOption(String operator) {
        String[] h = FormatConstants.OPERATORS;
        for (int i = 0; i < h.length; i++) {
            if (h[i].equals(operator)) {
                return i;
            }
        }
        String[] topten = FormatConstants.TOP_TEN_OPERATORS;
        for (int i = 0; i < topten.length; i++) {
            if ((topten[i]).equals(operator)) {
                return i + h.length;
            }
        }
        String[] dyn = FormatConstants.DYNAMIC_OPERATORS;
        for (int i = 0; i < dyn.length; i++) {
            if (dyn[i].equals(operator)) {
                return i + h.length + topten.length;
            }
        }
        return -1;
    }

    /**
     * 按所选单元格的值或格式进行筛选
     *
     * @param criterion
     *            0=值; 1=单元格颜色; 2=字体颜色; 3=图标; 4=自定条件
     * @param isFreeSelection 是否为启用自动筛选
     */
    public void applyAutoFilter(boolean isFreeSelection, int criterion, SheetModel2 smodel, int rowIndex, int colIndex, CompoundEdit edit, app.sheet.subtotal.AutoFilter autofilter2) {

        ActionState.clear(smodel.getSheet().getAppContext());
        CellStyle2 lastStyle = CellLookup.lookupStyle(smodel, rowIndex, colIndex);
        // 把隐藏的行信息保存
        if (getRange() != null) {
            int lastIndexN = getRange().getFrozenColumn();
            int firstIndexN = getRange().getFrozenRow();
            hiddenRows = new boolean[lastIndexN - firstIndexN];
            lastIndex = lastIndexN;
            int chosenLine = colIndex - getRange().getHiddenRows();
            boolean hid = this.getRange().getRowSize(chosenLine) > 0;
            if (hid) {
                locked = true;
                refreshRows(smodel, getRange(), chosenLine, autofilter2);
                locked = false;
                getRange().setFilter(this);
            } else {
                boolean hiddenFlag = false;
                int[] isHidden2 = null;
                if (getRange() != null) {
                    isHidden2 = getRange().getRowHeights();
                    if (isHidden2 != null) {
                        for (int i = isHidden2.length; --i >= 0;) {
                            if (isHidden2[i] != 0) {
                                hiddenFlag = true;
                                break;
                            }
                        }
                    }
                }
                if (hiddenFlag) {
                    copyHiddenFlags(smodel, hiddenRows, firstIndexN, lastIndexN);
                }
            }
        }
        switch (criterion) {
        // 按值
        case 0:
            Object cellValue = smodel.getCellValue(rowIndex, colIndex);
            String listValue = null;
            if (cellValue != null) {
                listValue = SheetUtils.toDisplayString(smodel.getSpreadsheetView(), cellValue, smodel.getSpreadsheetView().getSheetFlags().getFormat(smodel.getCellAttrIndex(rowIndex, colIndex), true)).trim();
            } else {
                blankCell = true;
            }
            applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), cellValue != null ? new String[] { listValue } : new String[] { "(空白)" }, getRange().getFrozenRow(), colIndex, 10, criterion - 1, cellValue == null?true:false, edit);

            break;
        // 按单元格颜色
        case 1:
            if (lastStyle == null || ((lastStyle != null) && lastStyle.fillColorIndex == 0)) {
                lastStyle = FilterUtils.getConditionalStyle(rowIndex, colIndex, smodel);
                applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), lastStyle == null ? null : (lastStyle.fillColorIndex == 0 ? null : Integer.valueOf(lastStyle.fillColorIndex)), getRange().getFrozenRow(), colIndex, 4, criterion - 1, true, edit);
            } else {
                applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), lastStyle.fillColorIndex, getRange().getFrozenRow(), colIndex, 4, criterion - 1, true, edit);
            }
            break;
        // 按字体颜色
        case 2:
            if (lastStyle == null || ((lastStyle != null) && lastStyle.fontColor == null)) {
                lastStyle = FilterUtils.getConditionalStyle(rowIndex, colIndex, smodel);
                applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), lastStyle == null ? null : lastStyle.fontColor, getRange().getFrozenRow(), colIndex, 4, criterion - 1, true, edit);
            } else {
                applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), lastStyle.fontColor, getRange().getFrozenRow(), colIndex, 4, criterion - 1, true, edit);
            }
            break;
        // 按图标
        case 3:
            Object value = null;
            ConditionalFormat c = (ConditionalFormat) smodel.getOperations(4);
            String val = null;
            if (c != null) {
                int i[] = c.getIconIndex(smodel, rowIndex, colIndex, true);
                if (i != null) {
                    if (i[0] == -1 && i[1] == -1) {
                        val = "0";
                    } else if (i[0] < 10) {
                        val = "0" + String.valueOf(i[0]) + String.valueOf(i[1]);
                    } else if (i[0] >= 10) {
                        val = String.valueOf(i[0]) + String.valueOf(i[1]);
                    }
                }
            }
            value = val;
            applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), value, getRange().getFrozenRow(), colIndex, 4, 5, true, edit);

            break;
        // 自定条件
        case 4:
            value = null;
            applyFilterWithParent(smodel.getSheet().getAppContext(), (SheetView) smodel.getSheet().getAppContext().getActiveView(), value, getRange().getFrozenRow(), colIndex, 9, -1, false, edit);
            break;

        default:
            break;
        }
        edit.end();
        if (isFreeSelection) {
            SheetFormulaUtil.applyToSheet(edit, smodel.getSpreadsheetView(), "启用自动筛选");
        } else {
            SheetFormulaUtil.applyToSheet(edit, smodel.getSpreadsheetView(), "筛选");
        }
    }

    public void setBlankCell(boolean blankCell) {
        this.blankCell = blankCell;
    }

    /**
     * 列表中只有一项时给copy设置标志
     */
    private void propagateFlags(int contents, int value, ConditionState copy) {
        // 颜色列表
        if (contents == 2 || value == 11) {
            if ((copy.fillColors != null) && (copy.fillColors.size() == 1) && value == 11) {
                copy.isRandomSelection = true;
            }
        }
        // 字体颜色列表
        if (contents == 3 || value == 12) {
            if ((copy.fontColors != null) && (copy.fontColors.size() == 1) && value == 12) {
                copy.isRandomSelection = true;
            }
        }
        // 图标列表
        if (contents == 4 || value == 17) {
            if ((copy.items != null) && (copy.items.size() == 1) && value == 17) {
                copy.isRandomSelection = true;
            }
        }
    }

    // 列表中只有一项时把该项写入listbackup
    private void fillFilterValues(int contents, int value, Object[] listbackup) {
        if (contents == 2 || value == 11) {
            if ((fillColors != null) && (fillColors.size() == 1) && value == 11) {
                listbackup[0] = fillColors.toArray();
            }
        }
        if (contents == 3 || value == 12) {
            if ((fontColors != null) && (fontColors.size() == 1) && value == 12) {
                listbackup[1] = fontColors.toArray(new Color[0]);
            }
        }
        if (contents == 4 || value == 17) {
            if ((items != null) && (items.size() == 1) && value == 17) {
                listbackup[2] = items.toArray(new String[0]);
            }
        }
    }

    /**
     * 更新过滤列表
     */
    public void updateFilter(SheetModel2 smodel, Vector indexRegion) {
        doUpdateFilter(smodel, indexRegion);
    }

    /**
     * 单元格在合并区域内且不在其最后一列时，使对应的过滤面板失效
     */
    private void clearFilterRow(FilterCondition[] filterMG, int appItemID, SheetModel2 currentSheet, int currentColumn,
            int data) {
        CellRange contents = null;
        if (currentSheet != null) {
            contents = currentSheet.getRangeAt(appItemID, currentColumn + data);
        }
        if (contents != null) {
            if (contents.getEndColumn() != currentColumn + data) {
                if (filterMG != null && filterMG.length > 1) {
                    filterMG[data].setActive(false);
                }
            }
        }
    }

    /**
     * 由自动筛选的范围使用，取得要过滤的区域
     */
    public CellRange expandFilterRange(Vector indexRegion, SheetModel2 sheetModel2) {
        if (indexRegion == null || indexRegion.size() < 1 || indexRegion.get(0) == null) {
            return null;
        }
        CellRange expandRegion = (CellRange) ((CellRange) indexRegion.get(0)).clone();
        if (FilterUtils.needsExpansion(sheetModel2, indexRegion)) {
            expandRegion = RangeExpander.expandRange(sheetModel2, expandRegion.getFirstRow(), expandRegion.getFirstColumn(), expandRegion.getFirstRow(), expandRegion.getFirstColumn());
            int xStart  = expandRegion.getStartRow();
            int yStart = expandRegion.getStartColumn();
            boolean isBlankLastCell = true;
            boolean isColorCrossTop = false;
            boolean hascolor = false;
            SpreadsheetView table = sheetModel2.getSpreadsheetView();
            // 第一行的空单元格数目，第二行的非数字单元格数目
            int notNumCell = 0, nullCellCount = 0;
            for (int y = expandRegion.getEndColumn(); y >= yStart; y--) {
                if (sheetModel2.getCellValue(xStart, y) != null) {
                    isBlankLastCell = false;
                } else {
                    nullCellCount++;
                }
                if (sheetModel2.getCellValue(xStart + 1, y) != null) {
                    if (!(sheetModel2.getCellValue(xStart + 1, y) instanceof Number)) {
                        notNumCell++;
                    }
                }
                if (!hascolor) {
                    hascolor = (sheetModel2.getCellStyle(xStart + 1, y) != null ? sheetModel2.getCellStyle(xStart + 1, y).isHighlighted(table) : false);
                    if (!isColorCrossTop) {
                        CellStyle2 topCells = sheetModel2.getCellStyle(xStart, y);
                        isColorCrossTop = (topCells == null ? false : topCells.isHighlighted(table));
                    }
                }
            }
            if (isBlankLastCell) {
                expandRegion.setStartRow(expandRegion.getStartRow() + 1);
                if (isColorCrossTop && !hascolor) {
                    expandRegion.setStartRow(expandRegion.getStartRow() - 1);
                }
            } else if (nullCellCount > 0 && (notNumCell == expandRegion.getColumnCount() || notNumCell > expandRegion.getColumnCount() - nullCellCount)) {
                expandRegion.setStartRow(xStart + 1);
            }
            TableStyleManager checker = (TableStyleManager) table.findEntry(10);
            if (checker != null) {
                app.sheet.subtotal.AutoFilter af = checker.findCellAt(sheetModel2, expandRegion.getStartRow(), expandRegion.getStartColumn(), expandRegion.getEndRow(), expandRegion.getEndColumn());
                if (af != null) {
                    expandRegion = clipRange(expandRegion, expandRegion, af);
                }
            }
        }

        // 限制在表格范围内
        int col1 = Math.max(expandRegion.getStartRow(), findRowEdge(sheetModel2, expandRegion.getStartRow(), expandRegion.getStartColumn(), expandRegion.getEndColumn()));
        int row1 = Math.max(expandRegion.getStartColumn(), findColumnEdge(sheetModel2, col1, expandRegion.getStartColumn(), expandRegion.getEndColumn(), expandRegion.getEndRow()));
        int col2 = Math.min(expandRegion.getEndColumn(), sheetModel2.getMaxColumn() - 1);
        int row2 = Math.min(expandRegion.getEndRow(), sheetModel2.getMaxRow() - 1);
        // 边界检测
        if (row2 < col1) {
            int num=col1;
            row2=col1;
            col1=num;
        }
        if(col2<row1){
            int num=row1;
            col2=row1;
            row1=num;
        }
        if (isExtraRow(sheetModel2, row2, row1, col2)) {
            row2--;
        }
        expandRegion.setBounds(col1, row1, row2, col2);
        return expandRegion;
    }

    /**
     * 所选区域是否与指定区域所属的过滤区域相交
     *
     *@return: boolean
     */
    private boolean isInFilterArea(SheetModel2 sheetModel2, CellRange selection, CellRange indexRegion) {
        TableStyleManager checker = (TableStyleManager) sheetModel2.getSpreadsheetView().findEntry(10);
        if (checker != null) {
            app.sheet.subtotal.AutoFilter af = checker.findCellAt(sheetModel2, indexRegion.getFirstRow(), indexRegion.getFirstColumn(), indexRegion
                    .getLastRow(), indexRegion.getLastColumn());
            if (af != null) {
                if (selection.getLastColumn() >= af.getArea().getFirstColumn() && selection.getFirstColumn() <= af.getArea().getLastColumn() && selection.getFirstRow() <= af
                        .getArea().getLastRow() && selection.getLastRow() >= af.getArea().getFirstRow()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取颜色索引对应的颜色
     *
     * @return Color||null
     */
    private Color getCellColor(int colorIndex, SpreadsheetView table) {
        ShapePaintCache cellattrs = ((AttributeStore) table.getSheetFlags()).getPaintCache(colorIndex);
        AttrTable attrTable = table.getDocument().getAttrTable();
        Paint color = cellattrs != null ? cellattrs.getPaint(attrTable, 268435479, colorIndex) : null;
        if (color != null && color instanceof Color) {
            return (Color) color;
        }
        return null;
    }

    /**
     * 条件格式中是否有类型为3的规则
     *
     * @return : boolean
     */
    private boolean hasDynamicCriteria(ConditionalFormat c) {
        if (c != null) {
            Vector v = c.regions;
            if (v != null && v.size() > 0) {
                for (RectRegion r : (Vector<RectRegion>) (v.clone())) {
                    CellAttrs attr = r.getAttrs();
                    if (attr == null) {
                        continue;
                    }
                    ConditionalRule[] rules = attr.getRules();
                    if (rules == null) {
                        continue;
                    }
                    for (ConditionalRule rule : rules) {
                        if (rule.getType() == 3) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 取得某一列的填充色、字体颜色和图标列表
     */
    @Override
    public Object[] collectFilterValues(int firstLine, int data, SheetModel2 smodel) {
        // 0 = 填充色; 1 = 字体颜色; 2 = 图标
        Object[] listvalue = new Object[3];
        TableStyleManager checker = (TableStyleManager) smodel
                .getSpreadsheetView().findEntry(10);
        app.sheet.subtotal.AutoFilter af = null;
        if (checker != null) {
            af = checker.findCellAt(smodel, firstLine, data, firstLine, data);
        }
        if ((af != null) && (af.getDropdown() != null)) {
            range = af.getDropdown();
            CellRange temp = af.getRange();
            range.setFrozenColumn(temp.getEndRow());
            af.setGrid(range);
            done = true;
        } else {
            RangeEditHandler roan = (RangeEditHandler) smodel
                    .getOperations(5);
            if (roan != null) {
                range = roan.getRange();
            } else {
                range = null;
            }
        }

        lastIndex = range.getFrozenColumn();
        ConditionState filterMGTemp = range
                .getFilter();
        if (af == null) {
            row = ((AutoFilterRange) range).findLastVisibleRow(data);
        } else {
            row = (data);
        }

        int startRow = row - range.getHiddenRows();

        hiddenRows = new boolean[lastIndex - firstLine];

        locked = true;

        SpreadsheetView table = smodel.getSpreadsheetView();
        int dynamicCriteria = range.getRowSize(startRow);
        int isPutY = range.getCriteriaKind(startRow);
        boolean needRefresh = dynamicCriteria > 0;
        if (needRefresh) {
            refreshRows(smodel, range, startRow, af);
        } else {
            boolean hiddenFlag = false;
            int[] isHidden2 = null;
            if (range != null) {
                isHidden2 = range.getRowHeights();
                if (isHidden2 != null) {
                    for (int i = isHidden2.length; --i >= 0;) {
                        if (isHidden2[i] != 0) {
                            hiddenFlag = true;
                            break;
                        }
                    }
                }
            }
            if (hiddenFlag) {
                copyHiddenFlags(smodel, hiddenRows, firstLine, lastIndex);
            }
        }

        levelCount = 0;
        hasNoFillColor = false;
        hasAutoFontColor = false;
        hasNoIcon = false;
        fillColors = new IntList();
        fontColors = new Vector();
        items = new Vector();
        CellStyle2 unionStyle = ToolSelector.select(smodel, 5);
        AttrTable attrTable = smodel.getSheet().getDocContext();
        // 当前所在的合并区域
        CellRange mergetest = null;

        filterEnabled = false;
        blankCell = false;

        Vector tempColor = new Vector();
        CompareContext.setActive(false);

        ConditionalFormat c = (ConditionalFormat) smodel
                .getOperations(4);
        boolean exist = hasDynamicCriteria(c);
        unionStyle.hasFillColor = false;
        unionStyle.fillColorIndex = 0;
        unionStyle.hasFontColor = false;
        unionStyle.fontColor = null;

        CellStyle2 attr2 = table.getDefaultStyle();
        if (attr2.hasFillColor) {
            unionStyle.hasFillColor = true;
            unionStyle.fillColorIndex = attr2.fillColorIndex;
        }
        if (attr2.hasFontColor) {
            unionStyle.hasFontColor = true;
            unionStyle.fontColor = attr2.fontColor;
        }
        CellStyle2[] smodelstyles = null;
        int size = smodel.getLastRow(data);
        int arraySize = range.getHiddenColumns() - range.getHiddenRows() + 1;
        if (c != null) {
            if (firstLine < size) {
                smodelstyles = c.getRangeStyles(smodel, firstLine + 1, data, (lastIndex < size ? lastIndex : size), data, arraySize, unionStyle);
            }
        }
        Object value;
        for (int i = firstLine + 1; i <= lastIndex; i++) {
            CellStyle2 attr1 = (CellStyle2) unionStyle.clone();
            boolean rel = hiddenRows[i - firstLine - 1];

            if (rel) {
                if (smodel.isRowHidden(i)) {
                    continue;
                }
            } else if (!needRefresh) {
                if (smodel.isRowHidden(i)) {
                    continue;
                }
            }
            value = FunctionCalculator.unwrapValue(smodel.getCellValue(i, data));
            if (i < firstLine + 10001) {
                smodel.getSpreadsheetView().refreshCell(smodel, i, data, null, true);
                // 合并单元格只取第一个格子
                if (mergetest != null) {
                    if (mergetest.contains(i, data, i, data)) {
                        continue;
                    } else {
                        mergetest = null;
                        if (value == null) {
                            if (data != 0) {
                                CellStyle2 leftStyle = smodel.getCellFormat(i, data);
                                if (leftStyle != null) {
                                    if (leftStyle.isMerged()) {
                                        mergetest = smodel.getRangeAt(i, data);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (value == null) {
                        CellStyle2 leftStyle = smodel.getCellFormat(i, data);
                        if (leftStyle != null) {
                            if (leftStyle.isMerged()) {
                                mergetest = smodel.getRangeAt(i, data);
                            }
                        }
                    }
                }
                // 没有预先取得的样式时，合并条件格式和单元格自身的颜色
                if (c == null || smodelstyles == null) {
                    int attrIndex = smodel.getCellAttrIndex(i, data);
                    CellStyle2 condStyle = FilterUtils.getConditionalStyle(i, data, smodel);
                    if (condStyle != null) {
                        if (condStyle.hasFillColor) {
                            attr1.hasFillColor = true;
                            attr1.fillColorIndex = condStyle.fillColorIndex;
                        }
                        if (condStyle.hasFontColor) {
                            attr1.hasFontColor = true;
                            attr1.fontColor = condStyle.fontColor;
                        }
                    }
                    if (attrIndex >= 0) {
                        CellStyle2 cellStyle = ((AttributeStore) table.getSheetFlags()).getStyle(attrIndex);
                        if (cellStyle != null) {
                            if (cellStyle.hasFillColor) {
                                attr1.hasFillColor = true;
                                attr1.fillColorIndex = cellStyle.fillColorIndex;
                            }
                            if (cellStyle.hasFontColor) {
                                attr1.hasFontColor = true;
                                attr1.fontColor = cellStyle.fontColor;
                            }
                        }
                    }
                }
                if (c != null) {
                    if (smodelstyles != null) {
                        attr2 = (i - firstLine - 1 < smodelstyles.length ? smodelstyles[i - firstLine - 1] : attr1);
                    } else {
                        attr2 = attr1;
                    }
                } else {
                    attr2 = attr1;
                }
                if (attr2 != null) {
                    int index = attr2.fillColorIndex;
                    if (index == 0 && c != null && smodelstyles != null) {
                        CellStyle2 style = FilterUtils.getConditionalStyle(i, data, smodel);
                        if (style != null) {
                            index = style.fillColorIndex;
                        }
                    }
                    if (index >= 1 && CellAttributes3.getAttribute(attrTable, 268435479, index) != null) {
                        Color color = getCellColor(index, table);
                        if (color != null) {
                            if (!tempColor.contains(color)) {
                                fillColors.add(index);
                            }
                            tempColor.add(color);
                        } else if (fillColors.contains(index) == false) {
                            // 防止对同一索引的重复添加
                            fillColors.add(index);
                        }
                    } else {
                        // 无填充色
                        hasNoFillColor = true;
                        if (filterMGTemp != null) {
                            filterMGTemp.hasNoFillColor = true;
                        }
                    }
                }

                int j[] = { -1, -1 };
                if (c != null) {
                    if (exist) {
                        j = c.getIconIndex(smodel, i, data, true);
                    }
                }
                if (c != null) {
                    if (j[0] > -1) {
                        if (j[0] < 10) {
                            String newContext = "0" + String.valueOf(j[0]) + String.valueOf(j[1]);
                            if (!items.contains(newContext)) {
                                items.add("0" + String.valueOf(j[0]) + String.valueOf(j[1]));
                            }
                        } else if (j[0] >= 10) {
                            String newContext = String.valueOf(j[0]) + String.valueOf(j[1]);
                            if (!items.contains(newContext)) {
                                items.add(String.valueOf(j[0]) + String.valueOf(j[1]));
                            }
                        }
                    } else {
                        if (filterMGTemp != null) {
                            filterMGTemp.hasNoIcon = true;
                        }
                        hasNoIcon = true;
                    }
                } else {
                    if (filterMGTemp != null) {
                        filterMGTemp.hasNoIcon = true;
                    }
                    hasNoIcon = true;
                }

                if (value instanceof RowSpanElement) {
                    ArrayList colors = CellTextBuilder
                            .getColors(smodel, (RowSpanElement) value);
                    int colorSize = colors.size();
                    for (int h = 0; h < colorSize; h++) {
                        Color tempColor3 = (Color) colors.get(h);
                        if (tempColor3 == null) {
                            // 颜色可能来自条件格式
                            CellStyle2 attr = FilterUtils.getConditionalStyle(i, data, smodel);
                            if (attr != null) {
                                tempColor3 = attr.fontColor;
                            }
                        }
                        if ((tempColor3 == null) || (tempColor3 != null && tempColor3.equals(UIConstants.WINDOW_FONTCOLOR))) {
                            hasAutoFontColor = true;
                            if (filterMGTemp != null) {
                                filterMGTemp.hasAutoFontColor = true;
                            }
                        } else {
                            if (!fontColors.contains(tempColor3)) {
                                fontColors.add(tempColor3);
                            }
                        }
                    }// for
                } else {
                    if (attr2 != null) {
                        Color tempColor3 = attr2.fontColor;
                        if (tempColor3 == null && c != null && smodelstyles != null) {
                            CellStyle2 attr = FilterUtils.getConditionalStyle(i, data, smodel);
                            if (attr != null) {
                                tempColor3 = attr.fontColor;
                            }
                        }

                        if ((tempColor3 == null) || (tempColor3 != null && tempColor3.equals(UIConstants.WINDOW_FONTCOLOR))) {
                            hasAutoFontColor = true;
                        } else {
                            if (!fontColors.contains(tempColor3)) {
                                fontColors.add(tempColor3);
                            }
                        }
                    }
                }
            }
        }// for

        if (hasNoFillColor) {
            fillColors.add(-1);
        }
        if (hasAutoFontColor) {
            fontColors.add(null);
        }

        if (hasNoIcon) {
            items.add("-1");
        }

        listvalue[0] = getSelectedIndices(fillColors);
        listvalue[1] = toColorArray(fontColors);
        listvalue[2] = toStringArray(items);

        fillFilterValues(isPutY, dynamicCriteria, listvalue);
        return listvalue;
    }

    /**
     * 检查某一行在给定列范围内的单元格是否有值
     *
     * @param tLeft
     *            起始列
     * @param tBottom
     *            结束列
     * @param colIndex
     *            行
     * @return 是否有值
     */
    public boolean hasValueInRange(int tLeft, int tBottom, int colIndex, SheetModel2 smodel) {
        boolean hasValue = false;
        for (int i = tLeft; i <= tBottom; i++) {
            if (smodel.getCellValue(colIndex, i) != null) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }
}
