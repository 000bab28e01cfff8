/*
 * Holds the settings of one pivot table: its source fields, the fields placed as columns, rows,
 * page rules and data series, and a cache of the source rows that pass its filters.
 * refreshWithEditor, or the lighter prepareSort, works out which source columns are needed and
 * fetches matching rows from the owner's result cache into cache2. It then drops rows of hidden or
 * excluded items, clones the rows into snapshot lists and rebuilds the slot layouts. processRange
 * fills cellGrid through addEntry, with the count field as the write cursor. fillGroupLevels,
 * collectCells and findCellRow later read the finished grids cellGridCopy and cellGridLast, which
 * refresh resets to null.
 */
package app.sheet.pivot.filter;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;

import app.sheet.formula.parser.token.ColorNames;
import app.sheet.filter2.FormulaToken;
import sheet.formula.text.FormulaUtil;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.pivot.filter.layout.PivotLayout;
import app.sheet.filter2.FilterColumn;
import app.sheet.pivot.filter.field.GridCell;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Ref;
import app.sheet.filter2.Series;
import app.filter.ui.FilterRule;
import app.pivot.FormulaEvaluator;
import app.pivot.style2.BorderPainter;
import emo.doors.CellRange;
import app.format.CellStyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import app.format2.IntList;
import sheet.cell.AttrValue;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pivot table model holding its fields, their layout areas, filter state and cached result rows.
 */
public class BinderImpl { 
	private boolean closed;

	private boolean compact;

	/**
	 * Starts at -1; isHiddenLink only treats the value 1 specially, and getItemArray returns it
	 * unchanged.
	 */
	private int filterMode = -1;

	private boolean active = true;

	private boolean checkable = true;

	private boolean showHidden = true;

	private boolean autoSort = true;

	private boolean allowCycles;

	private boolean showGrid = true;

	private Object value;

	private boolean ascending;

	private boolean active2;

	private String caption;
 
	private boolean expanded2;

	private boolean pendingRefresh;

	private int count2;

	private boolean autoSize = true;

	private boolean inverted2;

	/**
	 * Starts as an empty string, which getCellValueNumeric returns as is because only non-empty
	 * strings are parsed.
	 */
	private Object cellValue = "";

	private String hint;

	private boolean collapsed;

	private int count;

	private boolean cleared;

	private boolean outlineForm;

	private boolean dropped;

	private boolean enabled = true;

	/**
	 * Every source field, indexed by source field index: computeFlag and filterByType look fields
	 * up here by that index, and addSubtotalRow reads its last element.
	 */
	private Vector rows = new Vector();

	/**
	 * Ref entries for the page filters; applySortOrder remaps them through each Ref's level, which
	 * is an old source position.
	 */
	private Vector ruleEntries = new Vector();

	// column fields
	private Vector columnItems = new Vector();

	// row fields
	private Vector rowItems = new Vector();

	// data fields
	private Vector arrows = new Vector();

	private PivotLayout layout;

	private boolean layoutDirty;

	private boolean dataDirty;

	private boolean showRowHeaders = true;

	private boolean showColumnHeaders = true;

	private boolean showDropZones = true;

	/**
	 * Page field items.
	 */
	private Vector pageItems;

	private boolean autoRecalc = true;

	private boolean collapsed2;

	private boolean repeatLabels;

	private boolean showTooltips = true;

	private boolean preserveFormat = true;

	private boolean mergeCells;

	private boolean classicLayout;

	private boolean filtered2 = false;

	/**
	 * Application context shared with this model's callers.
	 */
	AppContext2 appContext;

	/**
	 * Source of the fields, the data fields and the result cache that refreshes read rows from.
	 */
	private PivotSource owner3;

	private boolean refreshing;

	private Vector formulaRows;

	private Vector colGroups;

	private Vector cache2;

	private Vector comments;

	private Vector pivotItems;

	private Vector snapshotD;

	private Vector cloneCache;

	/**
	 * Per-refresh caches keyed by source field index: this one holds the int[] from
	 * getStyleIndexes, arrayCache holds ItemFlags[], and refreshWithEditor clears all three so
	 * stale arrays are not reused.
	 */
	private HashMap indexCache = new HashMap();

	private HashMap arrayCache = new HashMap();

	private HashMap cellMap = new HashMap();

	/**
	 * Scratch arrays for sortByValue, kept between calls and replaced only when a longer item
	 * array arrives; heights must be at least as long as weights because swapElements moves both
	 * together.
	 */
	private ItemFlags[] heights;

	private double[] weights;

	/**
	 * Copied from the owner's hasRowFields on each refresh; while it is true, processRange checks
	 * grouped row fields against earlier fields in the same list.
	 */
	boolean cyclic;

	private int[] rowOffsets;

	private int[] columnOffsets;

	private int[] levelOffsets;

	/**
	 * Token grid built by processRange: the first index is the field position, the second is the
	 * count cursor, and putEntry doubles a row when it fills up.
	 */
	private FormulaToken[][] cellGrid;

	/**
	 * Previous grid read by fillGroupLevels and by collectCells and findCellRow when prev is true;
	 * refresh sets it to null.
	 */
	private FormulaToken[][] cellGridCopy;

	private int depth;

	private int width;

	/**
	 * Latest grid read by collectCells and findCellRow when prev is false; refresh sets it to
	 * null.
	 */
	private FormulaToken[][] cellGridLast;

	private int firstRow;

	private int firstColumn;

	private int dataColumn;

	/**
	 * Results of computeFlag(true) and computeFlag(false); when the flag for the other axis is
	 * set, processRange emits an item's entry without testing its rows.
	 */
	private boolean colAllowed;

	private boolean rowAllowed;

	private FormulaEvaluator context4;

	private CellStyle cellStyle;

	public boolean showSubtotals = true;

	private int levelLimit = 2;
   private boolean changed;
   private boolean pending;
   private boolean locked;
   private boolean dirty2 = true;
   private boolean visible = true;
   private String name;
   private Object tag;
   private int mode;
   /**
    * Ref entries that removeStaleEntries uses to delete non-matching rows from cache2.
    */
   private Vector refs = new Vector<>();
   private boolean valid = true;
   private PivotData pivotData;
   /**
    * Field indexes that processRange checks with contains to decide whether an earlier field
    * affects the current one.
    */
   private IntList painter;

	/**
	 * Reads column col of every cached row as an int, in row order, but only when the first row's
	 * cell there is of type 0; rows holding 4, 1 and 7 give {4, 1, 7}. A null or empty cache, a
	 * null first cell or any other type gives null.
	 */
	public int[] getSnapshotDOrder(int col) {
		int ii[];
		if (cache2 != null && cache2.size() != 0 && ((AttrValue[]) cache2.get(0))[col] != null
				&& ((AttrValue[]) cache2.get(0))[col].getType() == 0) {
			int num = cache2.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((AttrValue[]) cache2.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

	/**
	 * Same extraction as getSnapshotDOrder, applied to the pivotItems clones, which
	 * refreshWithEditor fills only when hasAnyActive is true.
	 */
	public int[] getPivotItemsOrder(int col) {
		int ii[];
		if (pivotItems != null && pivotItems.size() != 0 && ((AttrValue[]) pivotItems.get(0))[col] != null
				&& ((AttrValue[]) pivotItems.get(0))[col].getType() == 0) {
			int num = pivotItems.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((AttrValue[]) pivotItems.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}
	
	/**
	 * Same extraction over the snapshotD clones; only the first row's type is tested before every
	 * row is read.
	 */
	public int[] getSnapshotDOrdera(int col) {
		int ii[];
		if (snapshotD != null && snapshotD.size() != 0 && ((AttrValue[]) snapshotD.get(0))[col].getType() == 0) {
			int num = snapshotD.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((AttrValue[]) snapshotD.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

	/**
	 * Same extraction over cloneCache, except that a col past the first row's length returns null
	 * instead of being read.
	 */
	public int[] getReorderItemsOrder(int col) {
		int ii[];
		if (cloneCache != null && cloneCache.size() != 0 && ((AttrValue[]) cloneCache.get(0)).length > col
				&& ((AttrValue[]) cloneCache.get(0))[col].getType() == 0) {
			int num = cloneCache.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((AttrValue[]) cloneCache.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

	/**
	 * The stored title is what hideAll returns.
	 */
	public void setSourceName(String title) {
		this.hint = title;
	}

	public String hideAll() {
		return hint;
	}

	public boolean isHidden() {
		return inverted2;
	}

	public void setVisible(boolean inverted) {
		inverted2 = inverted;
	}

	public void setLevel(int level) {
		this.count2 = level;

	}

	public int getLevel4() {
		return count2;

	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;

	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Returns count, the same field that processRange and addTotalEntries advance as the grid
	 * write cursor.
	 */
	public int isShowDate() {
		return count;
	}

	/**
	 * Because count is also the grid cursor, setting it moves the position where the next addEntry
	 * call writes.
	 */
	public void setCount(int count) {
		this.count = count;

	}

	public void setShowDetail(boolean show) {
		this.dropped = show;
	}

	public boolean isShowDetail() {
		return dropped;
	}

	public Object isFilterOn() {
		return value;
	}

	public void setValue(Object itemC) {
		this.value = itemC;

	}

	public void setEnabled4(boolean enabled) {
		this.enabled = enabled;

	}

	public boolean isEnabled4() {
		return enabled;
	}

	public boolean isOutlineForm() {
		return outlineForm;
	}

	public void setCellValue(Object value) {
		cellValue = value;
	}

	/**
	 * Returns the cell value, converted to an Integer when it is a parsable string.
	 */
	public Object getCellValueNumeric() {
		Object numObj = cellValue;
		// Only strings are converted: "42" becomes Integer 42, while an empty string or text such
		// as "3.5" or "12a" comes back unchanged because parseInt throws and the exception is
		// ignored.
		if (numObj instanceof String) {
			String s = (String) numObj;
			if (s.length() > 0) {
				try {
						numObj = Integer.parseInt(s);
						if (numObj instanceof Number && ((numObj instanceof Double) == false
							 || (((Double) numObj).isNaN() == false))) {
							;
						}
				} catch (NumberFormatException e) {
				}

			}
		}
		return numObj;
	}

	public Object isDirty() {
		return cellValue;
	}

	public boolean isShowHidden() {
		return showHidden;
	}

	public void setShowHidden(boolean show) {
		this.showHidden = show;
	}

	public boolean isEditable2() {
		return autoRecalc;
	}

	public void setEditable2(boolean editable) {
		// Turning auto recalc off also calls setChildren with two nulls; turning it on changes
		// nothing else.
		autoRecalc = editable;
		if (!autoRecalc) {
			setChildren(null, null);
		}
	}

	public void setSummaryBelow(boolean summaryBelow) {
		checkable = summaryBelow;
	}

	public boolean isSummaryBelow() {
		return checkable;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.active = filterEnabled;

	}

	public boolean isFilterEnabled() {
		return active;
	}

	public boolean getItems() {
		return collapsed2;
	}

	public int getItemArray() {
		return filterMode;
	}

	public void setHasRange(boolean hasRange) {
		this.collapsed2 = hasRange;
	}

	public void setExpanded2(boolean draw) {
		this.expanded2 = draw;

		// Setting the flag to true also calls disable; setting it to false only stores the flag.
		if (draw) {
			disable();
		}

	}

	public boolean isExpanded2() {
		return this.expanded2;
	}

	/**
	 * Returns the caption, or the default total caption when none is set.
	 */
	public String hasActiveCriteria() {
		return this.caption == null ? "\u603b\u8ba1" : this.caption;
	}

	public void setTitle(String title) {
		this.caption = title;

	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;

	}

	public boolean isClearedLink() {
		return pendingRefresh;
	}

	public boolean isHiddenLink() {
		// With filtered2 false the result equals pendingRefresh; with filtered2 true it is true
		// only when filterMode is 1.
		if (((filterMode == 1) && (filtered2)) || ((filtered2 == false) && (pendingRefresh))) {
			return true;
		} else {
			return false;
		}
	}

	public void setRows(Vector dims) {
		this.rows = dims;

	}

	public void setAutoSized(boolean ascending) {
		this.ascending = ascending;

	}

	public boolean isLinkEnabled() {
		return ascending;
	}

	public void setAllSelected(boolean b) {
		cleared = b;
	}

	public boolean isLocked() {
		return cleared;
	}

	public void setVisibleDefault(boolean default2) {
		autoSize = default2;

	}

	public boolean isVisibleDefault() {
		return autoSize;
	}

	public void setProtected(boolean active) {
		this.active2 = active;
	}

	public boolean isShowItems() {
		return active2;
	}

	public void setTopFilter(boolean right) {
		this.showGrid = right;

	}

	public boolean isTopEnabled() {
		return showGrid;
	}

	/**
	 * Turns the last source field into a new data series with that field's format pattern and type
	 * and a unique name. When the series list grows from one to two, a FilterColumn built over the
	 * whole series list is added to the row items; later additions do not add another. The method
	 * requires rows to be non-empty.
	 */
	public void addSubtotalRow() {
		FilterColumn dim = (FilterColumn) rows.get(rows.size() - 1);
		Series m = new Series(dim);
		m.setLabel(dim.getFormatPattern());
		m.setColumn(dim.getFormatType());
		assignUniqueName(m);
		int oldSize = arrows.size();

		arrows.add(m);
		int newSize = arrows.size();
		if (oldSize == 1 && newSize == 2) {
			FilterColumn keyField2 = new FilterColumn(arrows);

			rowItems.add(keyField2);
		}

	}

	/**
	 * Rebuilds the field lists after the source columns were reordered; -1 marks a new column.
	 */
	public void applySortOrder(int src2dst[]) {

		// src2items is parallel to src2dst: at new position i it holds the reused field from old
		// position src2dst[i], refreshed from the source, or a newly built field where the entry
		// is -1.
		Vector src2items = new Vector();
		for (int i = 0; i < src2dst.length; i++) {
			if (src2dst[i] == -1) {
				src2items.add(new FilterColumn(owner3.getField(i), this));
			} else {
				FilterColumn dim = (FilterColumn) rows.get(src2dst[i]);
				dim.updateItems(owner3.getField(i), false, null, null);
				src2items.add(dim);
			}
		}
		
		// Each rule is rebuilt over the field now sitting where its old level moved to; with
		// src2dst {1, 0, -1}, a rule at level 0 becomes a Ref over src2items[1]. A rule whose old
		// position no longer appears disappears.
		if (ruleEntries != null && ruleEntries.size() > 0) {
			Vector rulesCopy = new Vector();
			int ruleSize = ruleEntries.size();
			for (int i = 0; i < ruleSize; i++) {
				int lv = ((Ref) ruleEntries.get(i)).getLevel();
				for (int l = src2dst.length; l-- > 0;) {
					if (src2dst[l] == lv) {
						rulesCopy.add(new Ref((FilterColumn) src2items.get(l)));
					}
				}
			}
			ruleEntries = rulesCopy;
		}
		
		// Each series is replaced by a new Series over its field's new position with a fresh
		// unique name; series whose field index appears nowhere in src2dst are dropped.
		if (arrows != null && arrows.size() > 0) {

			int colSize = arrows.size();
			Vector newV = new Vector();
			int id;
			for (int i = 0; i < colSize; i++) {
				id = ((Series) arrows.get(i)).refreshKind();
				for (int l = src2dst.length; l-- > 0;) {
					if (src2dst[l] == id) {
						Series t = new Series((FilterColumn) src2items.get(l));
						assignUniqueName(t);
						newV.add(t);
					}
				}

			}
			arrows = newV;
			int newColSize = arrows.size();
			// If remapping leaves fewer than two series where there were several, the field with
			// index -2 is removed from the column items when allowCycles is set, clearing that
			// flag, and otherwise from the row items.
			if (colSize > 1 && newColSize < 2) {
				if (allowCycles) {
					for (int s = columnItems.size(); s-- > 0;) {
						if (((FilterColumn) columnItems.get(s)).findIndex() == -2) {
							columnItems.remove(s);
							allowCycles = false;
						}
					}
				} else {
					for (int s = rowItems.size(); s-- > 0;) {
						if (((FilterColumn) rowItems.get(s)).findIndex() == -2) {
							rowItems.remove(s);

						}
					}

				}

			}

		}

		// Column and row fields are kept only when their old index appears in src2dst and are
		// swapped for the objects at the new positions; a field whose index is absent is dropped.
		if (columnItems.size() > 0) {
			int colSize = columnItems.size();
			Vector newV = new Vector();
			for (int i = colSize; i-- > 0;) {
				int id = ((FilterColumn) columnItems.get(i)).findIndex();
				for (int l = src2dst.length; l-- > 0;) {
					if (src2dst[l] == id) {
						newV.add((FilterColumn) src2items.get(l));
					}
				}

			}
			columnItems = newV;
		}
		if (rowItems.size() > 0) {
			int rowSize = rowItems.size();
			Vector newV = new Vector();
			for (int i = rowSize; i-- > 0;) {
				int id = ((FilterColumn) rowItems.get(i)).findIndex();
				for (int l = src2dst.length; l-- > 0;) {
					if (src2dst[l] == id) {
						newV.add((FilterColumn) src2items.get(l));
					}
				}

			}
			rowItems = newV;

		}

	}

	/**
	 * Refreshes with an empty set of used field indexes and without re-examining fields, then
	 * applies the same filtering, grid reset and slot building as refreshWithEditor.
	 */
	public void prepareSort() {
		HashSet usedFieldIndices = new HashSet();

		formulaRows = new Vector();
		colGroups = new Vector();
		cache2 = owner3.getResultCache().collectRows(usedFieldIndices);
		this.colAllowed = computeFlag(true);
		this.rowAllowed = computeFlag(false);

		// Calculated series keep their changed state; all other series have it cleared.
		for (Series m : (Vector<Series>) arrows) {
			if(!m.getAttr().isLinkSpecial())
				m.getAttr().clearChanged();
		}
		
		// Hidden-item rows are removed before the slots are built, so the layout only sees visible
		// rows.
		removeStaleEntries();
		removeEntriesFor(columnItems);
		removeEntriesFor(rowItems);
		BorderPainter.refreshPivotLayout(this);
		cellGridCopy = null;
		cellGridLast = null;

		buildPrimarySlots();
		buildSecondarySlots();
		
		// comments receives the same row arrays as cache2, not copies, so changes to a row's cells
		// show through both lists.
		comments = new Vector();
		int size = cache2.size();
		for (int i = 0; i < size; i++) {

			comments.add(cache2.get(i));

		}
	}

	/**
	 * Stores the evaluator, gathers the index of every source column the layout needs, asks the
	 * result cache for rows limited to those columns, then rebuilds the snapshots, filters, caches
	 * and slots.
	 */
	public void refreshWithEditor(FormulaEvaluator eva) {
		this.context4 = eva;
		HashSet usedFieldIndices = new HashSet();
		Vector fields = owner3.getFields();
		if (columnItems.size() > 0) {

			for (int i = 0; i < columnItems.size(); i++) {
				int ii = ((FilterColumn) columnItems.get(i)).findIndex();
				// The -2 field has no source column, so it is skipped before fields.get is called
				// with it.
				if (ii == -2)
					continue;
				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);

					// A field that is not pending rebuilds its items; a pending field reloads them
					// only when its type has no items yet.
					boolean isPending2 = owner3.getField(ii).isPending2();
					boolean ishas3 = setType(ii).hasItems();
					if (!isPending2) {
						((FilterColumn) columnItems.get(i)).rebuild();
					} else if (!ishas3) {
						((FilterColumn) columnItems.get(i)).reloadItems(true);
					}
				}
			}
		}
		if (rowItems.size() > 0) {

			for (int i = 0; i < rowItems.size(); i++) {
				int ii = ((FilterColumn) rowItems.get(i)).findIndex();
				if (ii == -2)
					continue;
				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);

					boolean isPending2 = owner3.getField(((FilterColumn) rowItems.get(i)).findIndex()).isPending2();
					boolean ishas3 = setType(ii).hasItems();
					if (!isPending2) {
						((FilterColumn) rowItems.get(i)).rebuild();
					} else if (!ishas3) {
						((FilterColumn) rowItems.get(i)).reloadItems(true);
					}
				}
			}
		}
		// Rule fields go through the same rebuild or reload step as column and row fields.
		if (ruleEntries.size() > 0) {

			for (int i = 0; i < ruleEntries.size(); i++) {
				int ii = ((Ref) ruleEntries.get(i)).getAttr().findIndex();

				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);

					boolean isPending2 = owner3.getField(ii).isPending2();
					boolean ishas3 = setType(ii).hasItems();
					if (!isPending2) {
						((Ref) ruleEntries.get(i)).getAttr().rebuild();
					} else if (!ishas3) {
						((Ref) ruleEntries.get(i)).getAttr().reloadItems(true);
					}
				}
			}
		}

		// Series only add their column when it is in use; their items are not rebuilt.
		if (arrows.size() > 0) {

			for (int i = 0; i < arrows.size(); i++) {
				int ii = ((Series) arrows.get(i)).getAttr().findIndex();

				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);
				}
			}
		}

		// Every data field's column is added whether or not the field is marked in use.
		if (owner3.hasDataFields()) {
			Vector link2 = owner3.getDataFields();
			for (int i = 0; i < link2.size(); i++) {
				CellLink ref2 = ((CellLink) link2.get(i));
				int ii = ref2.getFieldIndex();
				usedFieldIndices.add(ii);
			}
		}

		
		// Calculated fields contribute the source columns their formulas refer to. Text without a
		// parsed form is parsed once through FormulaUtil and cached on the link.
		if(owner3.hasDataFieldItems()) {
			for(int i = 0; i < rows.size(); i++) {
				if(((FilterColumn)rows.get(i)).isLinkSpecial()) {
					String formulaStr = ((FilterColumn)rows.get(i)).getLink().getFormulaText();
					SheetStorage sf = ((FilterColumn)rows.get(i)).getLink().getFormula();
					if(formulaStr != null&&sf == null) {
						try {
							//判断是否和字段相同
							if(formulaStr.substring(1).equals(((FilterColumn)rows.get(i)).getLink().getName())){
								formulaStr = "=#NAME?";
							}
							sf = FormulaUtil.parse(formulaStr, eva, true, i, -1);
							((FilterColumn)rows.get(i)).getLink().setParsedFormula(sf);
						} catch (CellRange e) {
							e.printStackTrace();
						}
					}
					if(sf != null) {
						FormulaToken[] ts = sf.getItems();
						for(int j = 0; j < ts.length;j++) {
							// Each such token names a source column that must stay in the
							// collected rows for the formula to be evaluated.
							if(ts[j] instanceof ColorNames) {
								// the upper 32 bits of the reference hold the column
								int col2 = (int)(((ColorNames)ts[j]).reference >> 32);
								usedFieldIndices.add(col2);
							}
						}
					}
				}
			}
		}
		
		
		boolean hasRowFields = owner3.hasRowFields();
		if (hasRowFields) {
			// Grouped row fields keep the column of the field they are derived from.
			for (int i = fields.size(); i-- > 0;) {
				if (((Expression) fields.get(i)).isRowField()) {
					usedFieldIndices.add(((Expression) fields.get(i)).getSource().getIndex());
				}

			}
		}

		formulaRows = new Vector();
		colGroups = new Vector();
		cache2 = owner3.getResultCache().collectRows(usedFieldIndices);

		this.colAllowed = computeFlag(true);
		this.rowAllowed = computeFlag(false);

		// cloneCache, pivotItems and snapshotD each hold per-row array clones, so changing them
		// does not alter cache2's row arrays; the AttrValue elements are still shared.
		if (cache2 != null) {
			cloneCache = new Vector();
			int num2 = cache2.size();
			for (int i = 0; i < num2; i++) {
				cloneCache.add(((AttrValue[]) cache2.get(i)).clone());
			}

		}
		
		
		removeStaleEntries();
		removeEntriesFor(columnItems);
		removeEntriesFor(rowItems);
		BorderPainter.refreshPivotLayout(this);
		cellGridCopy = null;
		cellGridLast = null;



		// pivotItems is rebuilt only when hasAnyActive is true; otherwise the list from an earlier
		// refresh stays in place.
		if (cache2 != null && hasAnyActive()) {

			pivotItems = new Vector();
			int num = cache2.size();
			for (int i = 0; i < num; i++)
				pivotItems.add(((AttrValue[]) cache2.get(i)).clone());

		}

		if (cache2 != null) {
			snapshotD = new Vector();
			int num = cache2.size();
			for (int i = 0; i < num; i++)
				snapshotD.add(((AttrValue[]) cache2.get(i)).clone());
		}

		// cyclic is set after the filters have run and before the slots are built, which read it.
		cyclic = hasRowFields;

		indexCache.clear();
		arrayCache.clear();
		cellMap.clear();

		buildPrimarySlots();
		buildSecondarySlots();
		
		
		if (cache2 != null) {
			comments = new Vector();
			int size = cache2.size();
			for (int i = 0; i < size; i++) {

				comments.add(cache2.get(i));

			}

		}

	}

	public Vector getSnapshotB() {
		return pivotItems;
	}

	public void setSnapshotB(Vector v) {
		pivotItems = v;
	}

	public Vector getRules() {
		return snapshotD;
	}

	public Vector reorderItems() {
		return cloneCache;
	}

	public void setSnapshotD(Vector v) {
		snapshotD = v;
	}

	/**
	 * Tells whether any data field refers to a column of type 2 (column) or 3 (row);
	 * stops with false at the first reference beyond the known columns.
	 */
	private boolean computeFlag(boolean column) {
		boolean vData = false;
		if (owner3.hasDataFields()) {
			Vector link2 = owner3.getDataFields();
			int num2 = link2.size();
			for (int i = num2; i-- > 0;) {
				CellLink ref2 = ((CellLink) link2.get(i));
				int ii = ref2.getFieldIndex();
				if (ii >= rows.size()) {
					vData = false;
					break;
				}
				if (((FilterColumn) rows.get(ref2.getFieldIndex())).getType() == (column ? 2 : 3)) {
					vData = true;
					break;
				}

			}
		} else {
			vData = false;
		}

		return vData;
	}

	public void clearSnapshotA() {
		cache2 = null;

	}

	public Vector getFilterItems() {
		return getFilterItems(false);
	}

	/**
	 * Walks the source fields from last to first, so results come out in that order. With b false
	 * it returns the rules of kinds 5 and 7; with b true, only those of kind 8.
	 */
	public Vector getFilterItems(boolean b) {
		Vector vicker = new Vector();
		int count2 = rows.size();
		while (--count2 >= 0) {
			FilterRule flo = ((FilterColumn) rows.get(count2)).getRule(5);
			if (flo != null && !b) {
				vicker.add(flo);
			}
			flo = ((FilterColumn) rows.get(count2)).getRule(7);
			if (flo != null && !b) {
				vicker.add(flo);
			}
			flo = ((FilterColumn) rows.get(count2)).getRule(8);
			if (flo != null && b) {
				vicker.add(flo);
			}
		}
		return vicker;
	}

	/**
	 * Collects the sheet rows at which column field groups start into the model's outline rows.
	 */
	public void fillGroupLevels(SheetModel2 model, int row, int total) {
		Vector vTopIndex = model.getOutlineRows();
		if (vTopIndex == null) {
			vTopIndex = new Vector();
			model.setOutlineRows(vTopIndex);
		}
		boolean isTop = false;
		// The outline list is created and attached to the model before this check, so it exists
		// even when there is no earlier grid.
		if(cellGridCopy == null) {
			return ;
		}
		// Grid row j belongs to column field j; the last grid row is never treated as a level.
		for (int j = 0; j < cellGridCopy.length - 1; j++) {
			
			FilterColumn s2 = (FilterColumn) columnItems.get(j);
			boolean isLevel = false;
			if (s2.findIndex() != -2) {
				isLevel = s2.isSorted();
			}
			if (isLevel) {
				if (!isTop) {
					isTop = true;
				}
				boolean rowLevel = true;
				// The grid's top-left cell must be non-null; tt starts from its argument and then
				// follows each literal cell's argument along the row.
				int tt = cellGridCopy[0][0].getArg();
				for (int i = 0; i < cellGridCopy[j].length; i++) {
					if (cellGridCopy[j][i] != null && cellGridCopy[j][i].isLiteral()) {
						if (cellGridCopy[j][i] != null && cellGridCopy[j][i].getArg() != tt) {
							tt = cellGridCopy[j][i].getArg();
						}
						//如果是第一层或者第一行
						if ((rowLevel == true && j == 0)) {
							rowLevel = rowLevel == true ? false : true;
							continue;
						} else {

							FilterColumn fc2 = (FilterColumn) columnItems.get(0);
							// If the first column field's first item is disabled, the whole scan
							// stops without adding anything more.
							if(fc2.getItem(0) != null && !fc2.getItem(0).isEnabled()) return;
							ItemFlags item = fc2.getItem(tt - 1);
							if ((item != null && item.isEnabled())||(j != 0)) {
								if (j != 0) {
									int length = 0;
									// length is the distance back to the nearest filled cell in
									// the last grid row, looking at most i - 1 columns left; it
									// stays 0 when none is found.
									for(int ii = 1; ii < i; ii++) {
										if(cellGridCopy[cellGridCopy.length - 1][i - ii] != null) {
											length = ii;
											break;
										}
									}
									FilterColumn fc3 = (FilterColumn) columnItems.get(j);
									ItemFlags item2 = fc3.getItem(tt);
									if (item2 != null && !item2.isEnabled() && i != cellGridCopy[j].length - 1) {
										for(int subIndex = 0; subIndex <= i ; subIndex++) {
											if(cellGridCopy[j - 1][i - subIndex] != null) {
												insertSorted(vTopIndex, i + 1 + row + 1);
												break;
											} else if(subIndex != 0 && cellGridCopy[j][i - subIndex] != null){
												FilterColumn fc5 = (FilterColumn) columnItems.get(j);
												ItemFlags item5 = fc5.getItem(cellGridCopy[j][i - subIndex].getArg());
												if(item5 != null && !item5.isEnabled()) {
													insertSorted(vTopIndex, i - length + row + 1);
												}else {
													insertSorted(vTopIndex, i - length + 1 + row + 1);
												}
												return;
											}
										}
									} else if (length != 0) {
										insertSorted(vTopIndex, i - length + 1 + row + 1);
									}
								} else {
									// For the first level, the cell at column i under sheet row
									// row starts a group at i + row + 1; with row 10 and i 3 that
									// is 14.
									insertSorted(vTopIndex, i + row + 1);
									FilterColumn fc4 = (FilterColumn) columnItems.get(0);
									ItemFlags item4 = fc4.getItem(tt);
									if (item4 != null && !item4.isEnabled()) return;
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inserts the number into the ascending list unless it is already there.
	 */
	private void insertSorted(Vector vTopIndex, int num) {
		// Scans from the end: an equal value stops without inserting, larger values are stepped
		// over, and the first smaller one marks where to insert. Inserting 6 into [2, 5, 9] gives
		// [2, 5, 6, 9]; inserting 1 runs i down to -1 and puts it first.
		int i = vTopIndex.size();
		while (i-- > 0) {
			if ((Integer) vTopIndex.get(i) == num) {
				return;
			} else if ((Integer) vTopIndex.get(i) >= num) {

			} else {
				break;
			}
			
		}
		vTopIndex.insertElementAt(num, i + 1);
	}


   /**
    * Returns true only when the column's link is enabled, it is not value-linked, and the grouping
    * source lists the item's id in its targets at an index whose attribute is primary. With
    * targets {3, 7} and item id 7, getAttr(1) must be primary.
    */
   private boolean matchesReference(FilterColumn col, Expression expr, int[] positions, ItemFlags item) {
      if (!col.isLinkEnabled() || col.isValueLinked()) return false;
      int[] targets = expr.getSource().getTargets();
      int srcIdx = expr.getSource().getIndex();
      FilterColumn src = (FilterColumn) this.rows.get(srcIdx);
      Expression srcLink = src.getLink();
      if (srcLink.getLinks() == null || targets == null) return false;
      int i = 0;
      while (true) {
         if (i >= targets.length) return false;
         if (targets[i] == item.getId() && srcLink.getAttr(i).isPrimary()) break;
         ++i;
      }
      return true;
   }

   /**
    * Picks the column or row field list by the field's type, and finds the last -2 field in that
    * list. When expanded with positions, it writes one type 2 entry per position, or per position
    * and series when that -2 field comes after colIdx. The skip applies only when the -2 field is
    * last and colIdx is second to last. A collapsed field only advances the cursor by one.
    */
   private void addTotalEntries(int fieldIdx, int[] positions, int colIdx, ItemFlags item, boolean expanded, int[] aux) {
      FilterColumn column = this.getColumn(fieldIdx);
      Vector items = column.getType() == 2 ? this.columnItems : this.rowItems;
      int dataPos = 0;
      boolean hasData = false;
      int size = items.size();
      while (size-- > 0) {
         if (((FilterColumn) items.get(size)).findIndex() == -2) {
            hasData = true;
            dataPos = size;
            break;
         }
      }
      if (expanded && positions != null && positions.length > 0 && (dataPos != items.size() - 1 || colIdx != items.size() - 2)) {
         int displayIdx = -1;
         Vector all = column.getItems();
         int k = all.size();
         // Scanning down without stopping leaves displayIdx at the first position where the item
         // occurs, or -1 if it is absent.
         while (k-- > 0) {
            if (all.get(k) == item) {
               displayIdx = k;
            }
         }
         if (hasData && dataPos > colIdx) {
            int i = 0;
            while (i < positions.length) {
               int seriesCount = this.arrows.size();
               int s = 0;
               while (s < seriesCount) {
                  // position + 1 in the low six bits, series index + 1 above them
                  this.addEntry(fieldIdx, colIdx, displayIdx, (byte) 2, positions[i] + 1 | s + 1 << 6, aux);
                  ++this.count;
                  ++s;
               }
               ++i;
            }
         } else {
            int i = 0;
            while (i < positions.length) {
               this.addEntry(fieldIdx, colIdx, displayIdx, (byte) 2, positions[i] + 1, aux);
               ++this.count;
               ++i;
            }
         }
      }
      if (!expanded) {
         ++this.count;
      }
   }

   /**
    * Collects the chain of header tokens above column col, top row first, from the earlier grid
    * when prev is true or the latest grid otherwise. It reads from the bottom row upwards. After
    * the first hit, an empty cell makes it step left, never past firstFound, to reach the cell of
    * the enclosing group.
    */
   public void collectCells(Vector result, int col, boolean prev) {
      Vector<FormulaToken> tokens = new Vector<FormulaToken>();
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         if (col >= grid[0].length) {
            return;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
         // firstFound is the nearest column at or left of col with a token in the top row; it
         // stays 0 when there is none.
         while (startCol >= 0) {
            if (grid[0][startCol] != null) {
               firstFound = startCol;
               break;
            }
            --startCol;
         }
         int row = grid.length - 1;
         while (row >= 0 && col >= 0) {
            if (grid[row][col] != null) {
               found = true;
               tokens.add(grid[row][col]);
               --row;
               continue;
            }
            if (found) {
               while (grid[row][col] == null) {
                  if (col <= firstFound) {
                     break;
                  }
                  --col;
               }
               if (grid[row][col] == null) {
                  found = row == 0;
                  continue;
               }
               tokens.add(grid[row][col]);
               --row;
               // After a hit found by stepping left, the next row is read one column further left
               // as well unless the column is locked.
               if (col > firstFound && !this.isColumnLocked()) {
                  --col;
               }
               found = row == 0;
               continue;
            }
            --row;
         }
      }
      // Tokens were gathered bottom-up, so they are appended in reverse to put the top row first.
      if (!tokens.isEmpty()) {
         int size = tokens.size();
         while (size-- > 0) {
            result.add((FormulaToken) tokens.get(size));
         }
      }
   }

   /**
    * Returns the argument of the nearest token owned by -2 in column col, or the sheet index of a
    * string token that has one, searching upwards. It moves left to the enclosing group after a
    * hit. A col past the grid width returns the overflow, so with width 8 a col of 10 gives 2; 0
    * means nothing was found.
    */
   public int findCellRow(int col, boolean prev) {
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         if (col >= grid[0].length) {
            return col - grid[0].length;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
         while (startCol >= 0) {
            // Unlike collectCells, error tokens in the top row are not taken as the group's first
            // column.
            if (grid[0][startCol] != null && !grid[0][startCol].isError()) {
               firstFound = startCol;
               break;
            }
            --startCol;
         }
         int row = grid.length - 1;
         while (row >= 0) {
            FormulaToken token = grid[row][col];
            if (token != null) {
               found = true;
               if (token.getOwner() == -2) {
                  return token.getArg();
               }
               if (token.isStringKind() && token.getSheetIndex() != -1) {
                  return token.getSheetIndex();
               }
               --row;
               continue;
            }
            if (found) {
               if (token != null) {
                  if (token.getOwner() != -2) {
                     if (token.isStringKind() && token.getSheetIndex() != -1) {
                        return token.getSheetIndex();
                     }
                     --row;
                     continue;
                  }
                  return token.getArg();
               }
               // After a hit, an empty cell moves one column left and restarts from the bottom
               // row, but not left of firstFound.
               if (col > firstFound) {
                  --col;
                  row = grid.length - 1;
               }
               found = row == 0;
               continue;
            }
            --row;
         }
         return 0;
      }
      return 0;
   }

   /**
    * Keeps the row positions whose style index equals the item's id. With rows {0, 2, 5}, styles
    * {3, 1, 1, 3, 0, 3} and id 3 the result is {0, 5}. It gives null when type is not a known
    * field, an input array is null, or nothing matches. Positions past the end of styles are
    * skipped.
    */
   private int[] filterByType(int[] rows, int type, ItemFlags what, int[] styles) {
      int[] filtered;
      if (type >= this.rows.size()) {
         return null;
      }
      if (styles == null || rows == null) return null;
      int count = 0;
      int matchType = what.getId();
      int[] result = new int[rows.length];
      int i = 0;
      while (i < rows.length) {
         if (rows[i] < styles.length && styles[rows[i]] == matchType) {
            result[count++] = rows[i];
         }
         ++i;
      }
      if (count == 0) {
         return null;
      }
      // When every row matched, the working buffer is returned as is without a copy.
      if (count == result.length) {
         return result;
      }
      filtered = new int[count];
      System.arraycopy(result, 0, filtered, 0, count);
      return filtered;
   }

   /**
    * Orders the items by the aggregate of the sort field over the given rows, using the state of
    * the last series whose kind is that field as the aggregation function, or 0 when none matches.
    * A sort order of 0, or no series at all, returns the array unchanged.
    */
   private ItemFlags[] sortByValue(ItemFlags[] arr, int[] data, FilterColumn col) {
      int i;
      int sortOrder = col.getSortOrder();
      if (sortOrder == 0) return arr;
      if (this.arrows.size() == 0) {
         return arr;
      }
      int length = arr.length;
      int fieldIndex = col.getSortInfo().getFieldIndexes()[0];
      if (this.heights == null) {
         this.heights = new ItemFlags[length];
         this.weights = new double[length];
      } else if (this.weights.length < length) {
         this.weights = new double[length];
         this.heights = new ItemFlags[length];
      }
      Series series = null;
      int i2 = 0;
      while (i2 < this.arrows.size()) {
         if (((Series) this.arrows.get(i2)).getKind() == fieldIndex) {
            series = (Series) this.arrows.get(i2);
         }
         ++i2;
      }
      int type = series == null ? 0 : series.getState();
      int fieldIdx = col.findIndex();
      // Sort order 1 is ascending; any other non-zero value sorts descending.
      boolean ascending = sortOrder == 1;
      i = 0;
      while (i < length) {
         int target = arr[i].getId();
         Object val = this.collectValues(data, target, fieldIdx, fieldIndex, type);
         if (val instanceof Number) {
            this.weights[i] = ((Number) val).doubleValue();
            this.heights[i] = arr[i];
         } else {
            // A non-numeric aggregate becomes the largest double when ascending and the most
            // negative when descending, so such items end up last either way.
            this.weights[i] = ascending ? Double.MAX_VALUE : -1.7976931348623157E308;
            this.heights[i] = arr[i];
         }
         ++i;
      }
      // The false flag makes each swap of weights move the matching item in heights, which is then
      // copied back into arr.
      this.sortDoubles2(this.weights, 0, length - 1, ascending, false);
      i = 0;
      while (i < length) {
         arr[i] = this.heights[i];
         ++i;
      }
      return arr;
   }

   /**
    * Thin wrapper with no index array. The last argument is passed through as the swap flag, so
    * false makes every swap also move the matching ItemFlags in heights.
    */
   private void sortDoubles2(double[] values, int low, int high, boolean longFlag, boolean signFlag) {
      this.quickSort2(values, null, low, high, longFlag, signFlag);
   }

   /**
    * In-place quicksort on the range low to high. The pivot starts at the midpoint and is swapped
    * towards i and j, and each side of its final slot is then sorted recursively. With longFlag
    * true the order is ascending: [3, 1, 2] first becomes [1, 3, 2] with the pivot at 0, then [3,
    * 2] sorts to give [1, 2, 3]. With longFlag false the order is descending.
    */
   private void quickSort2(double[] values, int[] indices, int low, int high, boolean longFlag, boolean signFlag) {
      if (low >= high) return;
      int i = low;
      int j = high;
      int pivot = j + i >>> 1;
      while (i < j) {
         while (i < pivot) {
            if (longFlag) {
               if (values[i] > values[pivot]) {
                  this.swapElements(values, i, pivot, signFlag, indices);
                  pivot = i;
                  break;
               }
            } else if (values[i] < values[pivot]) {
               this.swapElements(values, i, pivot, signFlag, indices);
               pivot = i;
               break;
            }
            ++i;
         }
         while (pivot < j) {
            if (longFlag) {
               if (values[pivot] > values[j]) {
                  this.swapElements(values, j, pivot, signFlag, indices);
                  pivot = j;
                  break;
               }
            } else if (values[pivot] < values[j]) {
               this.swapElements(values, j, pivot, signFlag, indices);
               pivot = j;
               break;
            }
            --j;
         }
      }
      this.quickSort2(values, indices, low, pivot - 1, longFlag, signFlag);
      this.quickSort2(values, indices, pivot + 1, high, longFlag, signFlag);
   }

   /**
    * Swaps two values and, when present, the matching indexes. Unless flag is set, it also swaps
    * the same slots in heights, which must then be at least as long as values.
    */
   private void swapElements(double[] values, int i, int j, boolean flag, int[] indices) {
      double tempVal = values[i];
      values[i] = values[j];
      values[j] = tempVal;
      if (indices != null) {
         int tempIdx = indices[i];
         indices[i] = indices[j];
         indices[j] = tempIdx;
      }
      if (flag) return;
      ItemFlags tempTarget = this.heights[i];
      this.heights[i] = this.heights[j];
      this.heights[j] = tempTarget;
   }

   /**
    * Collects the valueIdx column's values from the rows in positions whose groupIdx style equals
    * targetType, then aggregates them with func. Null positions return null; a targetType of -1
    * collects nothing and aggregates an empty list.
    */
   private Object collectValues(int[] positions, int targetType, int groupIdx, int valueIdx, int func) {
      int i = 0;
      Vector values = new Vector();
      int[] styles = this.getStyleIndexes(groupIdx);
      FilterColumn sortColumn = this.getColumn(valueIdx);
      if (positions == null) {
         return null;
      }
      Expression expr = this.pivotData.getField(valueIdx);
      CellMatrix srcCells = this.pivotData.getResultCache();
      boolean isFormula = expr.isCalculatedField();
      i = 0;
      while (i < positions.length && targetType != -1) {
         if (styles[positions[i]] == targetType) {
            // Three sources: a calculated link uses its cached value for the target, a calculated
            // field looks up the value keyed by the cell's int, and any other field takes the
            // cell's value.
            if (sortColumn.isLinkSpecial()) {
               values.add(sortColumn.getCachedValue(targetType));
            } else if (isFormula) {
               int key = srcCells.getCells()[positions[i]][valueIdx].toInt();
               values.add(this.pivotData.getValue(valueIdx, key));
            } else {
               values.add(srcCells.getCells()[positions[i]][valueIdx].getValue());
            }
         }
         ++i;
      }
      return BorderPainter.aggregate(func, values, 0, values.size());
   }

   public FormulaEvaluator getContext() {
      return this.context4;
   }

   public void setContext(FormulaEvaluator context) {
      this.context4 = context;
   }

   /**
    * Writes one grid row for the field at idx among items and returns the positions to pass on,
    * which may have become null. A loaded field writes one type 3 entry per series and returns
    * positions unchanged. Otherwise each visible item gets a type 1, type 4 or no entry depending
    * on whether any of the rows in positions carry its id.
    */
   private int[] processRange(Vector items, int[] positions, int idx, boolean fromPrev, boolean recursive, int parentType) {
      int i;
      FilterColumn current = (FilterColumn) items.get(idx);
      int[] styles = null;
      int fieldIdx = current.findIndex();
      ItemFlags[] allItems = null;
      if (current.isLoaded()) {
         i = 0;
         while (i < this.arrows.size()) {
            this.addEntry(-2, idx, i, (byte)3, ((Series)this.arrows.get(i)).getState(), null);
            ++this.count;
            ++i;
         }
         return positions;
      } else {
         boolean checking = true;
         int i2 = 0;
         while (i2 < items.size()) {
            // checking becomes false when an unloaded grouped row field in the same list is
            // derived from this field while cyclic is set; that turns off the shortcut that emits
            // entries from the axis flag alone.
            if (!((FilterColumn)items.get(i2)).isLoaded() && this.cyclic && ((FilterColumn)items.get(i2)).getLink().isRowField() && ((FilterColumn)items.get(i2)).getLink().getSource().getIndex() == fieldIdx) {
               checking = false;
               break;
            }
            ++i2;
         }
         boolean hasCriteria = current.hasAnyRule();
         FilterRule[] rules = current.getRules();
         int ruleType = 0;
         if (rules != null) {
            ruleType = rules[0].getType();
         }

         // Rules filter the items by the current rows only for the first field or when the rule
         // type matches the parent's; otherwise the full item array is used and cached per field
         // index.
         if (positions != null && hasCriteria && (ruleType == parentType || idx == 0)) {
            allItems = current.filterItems(positions);
            if (allItems == null && idx != 0 && !((FilterColumn)items.get(0)).hasAnyRule()) {
               this.context4.setEditable(false);
            } else if (allItems == null && ((FilterColumn)items.get(0)).hasAnyRule() && this.context4.getEditable()) {
               this.context4.setEditable(true);
            }
         } else if (this.arrayCache.isEmpty()) {
            allItems = current.getItemArray();
            this.arrayCache.put(fieldIdx, allItems);
         } else if (this.arrayCache.containsKey(fieldIdx)) {
            Object obj = this.arrayCache.get(fieldIdx);
            if (obj instanceof ItemFlags[]) {
               allItems = (ItemFlags[])obj;
            }
         } else {
            allItems = current.getItemArray();
            this.arrayCache.put(fieldIdx, allItems);
         }

         if (allItems == null && this.allowCycles && !((Series)this.arrows.get(0)).getAttr().isActive() && ((FilterColumn)this.getFieldList().get(0)).isLoaded()) {
            --this.count;
         }
         // A non-recursive call, or a field with no items, returns null so that callers stop
         // descending.
         if (allItems == null || !recursive) {
            return null;
         }
         if (current.getSortInfo() != null) {
            allItems = this.sortByValue(allItems, positions, current);
         }
         if (this.indexCache.isEmpty()) {
            styles = this.getStyleIndexes(fieldIdx);
            this.indexCache.put(fieldIdx, styles);
         } else if (this.indexCache.containsKey(fieldIdx)) {
            Object obj = this.indexCache.get(fieldIdx);
            if (this.indexCache.get(fieldIdx) instanceof int[]) {
               styles = (int[])obj;
            }
         } else {
            styles = this.getStyleIndexes(fieldIdx);
            this.indexCache.put(fieldIdx, styles);
         }

         Expression srcExpr = current.getLink();
         boolean filterOn = current.isFilterOn();
         // data field index of the last data item found; kept across items
         int linkIdx = 0;
         int displayType = current.getType();
         int arrayLen = allItems.length;

         boolean hasSelection = current.hasActiveCriteria();
         for (i2 = 0; i2 < arrayLen; ++i2) {
            ItemFlags item = allItems[i2];
            if (item == null) continue;
            if (item.isHidden()) continue;

            int displayIdx = 0;
            FilterColumn prevColumn = null;
            // With no criteria and the context not enabled, the display index is the array
            // position; otherwise it is the item's position in the field's full item list, which
            // sorting does not change.
            if (!hasCriteria && !context4.getEnabled()) {
               displayIdx = i2;
            } else {
               displayIdx = current.getItems().indexOf(item);
            }
            if (idx > 0) {
               prevColumn = (FilterColumn)items.get(idx - 1);
            }
            int[] testIndices = null;
            if (positions != null) {
               // The clone keeps this item's row tests based on the positions in effect before the
               // step below may clear them.
               testIndices = ((int[])positions.clone());
            }
            // positions is cleared and fromPrev set when there is a previous field and the current
            // field is not a row field. The previous field must be in painter, have a column index
            // equal to this field's index and not have its link enabled. The step is skipped if
            // fromPrev is already set with positions null. Once cleared, positions stays null for
            // the remaining items.
            if (fromPrev && positions == null || prevColumn == null || srcExpr.isRowField() || !this.painter.contains(prevColumn.findIndex()) || prevColumn.getColumnIndex() != fieldIdx || prevColumn.isLinkEnabled()) ; else {
               positions = null;
               fromPrev = true;
            }
            int targetType = 0;
            boolean isSelfLink = this.cyclic && srcExpr.isRowField() ? matchesReference(current, srcExpr, styles, item) : false;
            boolean jump = false;
            boolean handled = item.isDataItem();
            targetType = item.getId();
            // An ordinary grouped row field that shares its column with an earlier painted field
            // writes a type 1 entry only if some tested row carries the item, or the axis flag
            // allows it, and then moves on.
            if (!handled && !isSelfLink && this.cyclic && srcExpr.isRowField() && !srcExpr.isGrouped()) {
               int j = 0;
               while (j < idx) {
                  FilterColumn pv = (FilterColumn)items.get(j);
                  if (!this.painter.contains(pv.findIndex())) ; else if (current.getColumnIndex() == pv.getColumnIndex()) {
                     jump = true;
                     break;
                  } else if (current.getColumnIndex() == pv.findIndex()) {
                     jump = true;
                     break;
                  }
                  ++j;
               }
               if (jump) {
                  if (testIndices != null) {
                     int s = 0;
                     while (s < testIndices.length) {
                        if ((displayType == 2 ? this.rowAllowed : this.colAllowed) && checking) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                        }
                        if (styles != null && testIndices[s] < styles.length && targetType == styles[testIndices[s]]) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                        }
                        ++s;
                     }
                  }
                  continue;
               }
            }

            if (!handled && !isSelfLink) {
               // With positions cleared, or a filter on without a selection and no link-enabled
               // previous field, the item gets a type 1 entry without checking rows. Otherwise it
               // needs at least one row with its id; with no rows at all it gets nothing and count
               // does not move.
               if (fromPrev && positions == null || filterOn && !hasSelection && (idx <= 0 || !((FilterColumn)items.get(idx - 1)).isLinkEnabled())) {
                  this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                  ++this.count;
               } else if (positions != null){
                  int j = 0;
                  while (j < positions.length) {
                     if (displayType == 2 ? this.rowAllowed : this.colAllowed) {
                        this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                        ++this.count;
                        break;
                     }
                     if (styles != null && positions[j] < styles.length && !(item.getId() != styles[positions[j]])) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                     }
                     ++j;
                  }
               }
               continue;
            }

            Vector dataFields = this.getOwner2().getDataFields();
            int i3 = 0;
            // Finds the data field whose indexes are this field and this item's id; if none
            // matches, linkIdx keeps the value from an earlier item, starting at 0.
            while (i3 < dataFields.size()) {
               int[] data = ((CellLink)dataFields.get(i3)).getIndexes();
               if (data[1] == targetType && data[0] == fieldIdx) {
                  linkIdx = i3;
                  break;
               }
               ++i3;
            }

            boolean addIt = false;
            int t = 0;
            while (t < idx) {
               FilterColumn pv = (FilterColumn)items.get(t);
               // An earlier field found in painter is ignored here. A data item is checked only
               // against link-enabled fields pointing at this field; other items are checked
               // against fields sharing its column.
               if (this.painter.contains(pv.findIndex())) ; else if (item.isDataItem()) {
                  if (pv.isLinkEnabled()) {
                     if (pv.getColumnIndex() != current.findIndex()) {

                     } else {
                        addIt = true;
                        break;
                     }
                  }
               } else if (current.getColumnIndex() == pv.getColumnIndex()) {
                  addIt = true;
                  break;
               } else if (current.getColumnIndex() == pv.findIndex()) {
                  addIt = true;
                  break;
               }
               ++t;
            }

            if (addIt) {
               if (testIndices != null) {
                  int s = 0;
                  while (s < testIndices.length) {
                     if ((displayType == 2 ? this.rowAllowed : this.colAllowed) && checking) {
                        this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                        ++this.count;
                        break;
                     }
                     if (styles != null && testIndices[s] < styles.length && item.getId() == styles[testIndices[s]]) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                     }
                     ++s;
                  }
               }
            }
            // A data item with no related earlier field gets a type 4 entry holding the data field
            // index.
            if (!addIt) {
               this.addEntry(fieldIdx, idx, displayIdx, (byte)4, linkIdx, null);
               ++this.count;
            }
         }
         return positions;
      }
   }

   /**
    * Writes at the current count without the overwrite check; callers advance count themselves
    * after each call.
    */
   private void addEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] aux) {
      this.putEntry(fieldIdx, colIdx, displayIdx, entryType, value, aux, false);
   }

   private void putEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] filteredSet, boolean overwrite) {
      // When the row is full at the cursor, it is doubled to count * 2; a row of length 8 with
      // count 8 becomes 16 long.
      if (this.cellGrid[colIdx].length <= this.count) {
         FormulaToken[] newRow2 = new FormulaToken[this.count * 2];
         System.arraycopy(this.cellGrid[colIdx], 0, newRow2, 0, this.cellGrid[colIdx].length);
         this.cellGrid[colIdx] = newRow2;
      }
      // With overwrite set, nothing is written when the next field's row has no token at the
      // cursor or is too short, so writes only land under existing entries; this requires a row
      // after colIdx.
      if (overwrite && (this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length > this.count && this.cellGrid[colIdx + 1][this.count] == null || this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length <= this.count)) {
         return;
      }
      FormulaToken newToken = new FormulaToken(fieldIdx, entryType, displayIdx, value, filteredSet);
      this.cellGrid[colIdx][this.count] = newToken;
   }

   /**
    * Processes the refs from last to first. A ref with an index keeps only cache rows whose value
    * at its level equals that item's key. A ref without one removes rows whose value matches any
    * hidden, non-fixed visible item. Rows with a null entry or a null cell at that level are left
    * alone.
    */
   private void removeStaleEntries() {
      int[] colKey;
      if (this.refs == null || this.refs.size() == 0) return;
      int j = this.refs.size();
      while (j-- > 0) {
         Ref ref = (Ref)this.refs.get(j);
         int typeKey = ref.getIndex();
         int typeIdx = ref.getLevel();
         if (typeKey != -1) {
            int extraKey = ref.getAttr().getItemKey(typeKey);
            int i = this.cache2.size();
            while (i-- > 0) {
               if (this.cache2.get(i) == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx] == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx].toInt() == extraKey) continue;
               this.cache2.remove(i);
            }
            continue;
         }
         ArrayList<Integer> keys = new ArrayList<Integer>();
         Vector members = ref.getAttr().getVisibleItems();
         int k = members.size();
         while (k-- > 0) {
            ItemFlags member = (ItemFlags)members.get(k);
            if (member.isFixed() || !member.isHidden()) continue;
            int i = this.cache2.size();
            while (i-- > 0) {
               if (this.cache2.get(i) == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx] == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx].toInt() != member.getId()) continue;
               keys.add(i);
            }
         }
         int m = keys.size();
         if (m == 0) {
            // When a ref matches no rows, the loop moves on to the remaining refs, or returns
            // after the last.
            if (j > 0) continue;
            return;
         }
         colKey = new int[m];
         int i = m;
         while (i-- > 0) {
            colKey[i] = (Integer)keys.get(i);
         }
         // Sorting and removing from the highest index down keeps the lower indexes valid: rows
         // [5, 2, 7] are removed as 7, 5, then 2.
         Arrays.sort(colKey);
         i = m;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }

   /**
    * For each field in the list except the -2 field, removes every cache row whose value in that
    * field equals the id of one of its hidden visible items. Fields without a visible item list
    * are skipped.
    */
   private void removeEntriesFor(Vector filters) {
      int i;
      if (filters == null || filters.size() == 0) return;
      int idx = filters.size();
      while (idx-- > 0) {
         FilterColumn filter = (FilterColumn)filters.get(idx);
         int fieldIdx = filter.findIndex();
         if (fieldIdx == -2) continue;
         Vector items = filter.getVisibleItems();
         if (items == null) continue;
         ArrayList<Integer> rowsToRemove = new ArrayList<Integer>();
         int i2 = items.size();
         while (i2-- > 0) {
            ItemFlags item = (ItemFlags)items.get(i2);
            if (!item.isHidden()) continue;
            i = this.cache2.size();
            while (i-- > 0) {
               if (item.getId() != ((AttrValue[])this.cache2.get(i))[fieldIdx].toInt()) continue;
               rowsToRemove.add(i);
            }
         }
         int n = rowsToRemove.size();
         if (n == 0) continue;
         int[] colKey = new int[n];
         i = n;
         while (i-- > 0) {
            colKey[i] = (Integer)rowsToRemove.get(i);
         }
         // Removal again goes from the highest row down after sorting, so each remaining index
         // still points at the intended row.
         Arrays.sort(colKey);
         i = n;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }
}
