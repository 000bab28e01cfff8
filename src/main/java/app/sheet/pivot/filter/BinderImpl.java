package app.sheet.pivot.filter;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;

import app.sheet.formula.parser.token.ColorNames;
import app.sheet.formula.parser.token.FormulaToken;
import sheet.formula.text.FormulaUtil;
import app.sheet.pivot.filter.cache.CacheValue;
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
import app.data.numfmt.CellRange;
import app.format.CellStyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Pivot table model holding its fields, their layout areas, filter state and cached result rows.
 */
public class BinderImpl { 
	private boolean closed;

	private boolean compact;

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

	private Object cellValue = "";

	private String hint;

	private boolean collapsed;

	private int count;

	private boolean cleared;

	private boolean outlineForm;

	private boolean dropped;

	private boolean enabled = true;

	private Vector rows = new Vector();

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

	private Vector pageItems;

	private boolean autoRecalc = true;

	private boolean collapsed2;

	private boolean repeatLabels;

	private boolean showTooltips = true;

	private boolean preserveFormat = true;

	private boolean mergeCells;

	private boolean classicLayout;

	private boolean filtered2 = false;

	AppContext2 appContext;

	private PivotSource owner3;

	private boolean refreshing;

	private Vector formulaRows;

	private Vector colGroups;

	private Vector cache2;

	private Vector comments;

	private Vector pivotItems;

	private Vector snapshotD;

	private Vector cloneCache;

	private HashMap indexCache = new HashMap();

	private HashMap arrayCache = new HashMap();

	private HashMap cellMap = new HashMap();

	private ItemFlags[] heights;

	private double[] weights;

	boolean cyclic;

	private int[] rowOffsets;

	private int[] columnOffsets;

	private int[] levelOffsets;

	private GridCell[][] cellGrid;

	private GridCell[][] cellGridCopy;

	private int depth;

	private int width;

	private GridCell[][] cellGridLast;

	private int firstRow;

	private int firstColumn;

	private int dataColumn;

	private boolean colAllowed;

	private boolean rowAllowed;

	private FormulaEvaluator context4;

	private CellStyle cellStyle;

	public boolean showSubtotals = true;

	private int levelLimit = 2;

	public int[] getSnapshotDOrder(int col) {
		int ii[];
		// Returns each row's value in column col only when the first row's entry there has type 0;
		// otherwise it returns null.
		if (cache2 != null && cache2.size() != 0 && ((CacheValue[]) cache2.get(0))[col] != null
				&& ((CacheValue[]) cache2.get(0))[col].getType() == 0) {
			int num = cache2.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((CacheValue[]) cache2.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

	public int[] getPivotItemsOrder(int col) {
		int ii[];
		if (pivotItems != null && pivotItems.size() != 0 && ((CacheValue[]) pivotItems.get(0))[col] != null
				&& ((CacheValue[]) pivotItems.get(0))[col].getType() == 0) {
			int num = pivotItems.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((CacheValue[]) pivotItems.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}
	
	public int[] getSnapshotDOrdera(int col) {
		int ii[];
		// Unlike the other order getters, this one does not check the first row's entry for null,
		// so that entry must be present.
		if (snapshotD != null && snapshotD.size() != 0 && ((CacheValue[]) snapshotD.get(0))[col].getType() == 0) {
			int num = snapshotD.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((CacheValue[]) snapshotD.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

	public int[] getReorderItemsOrder(int col) {
		int ii[];
		// Returns null when col is beyond the width of the first row.
		if (cloneCache != null && cloneCache.size() != 0 && ((CacheValue[]) cloneCache.get(0)).length > col
				&& ((CacheValue[]) cloneCache.get(0))[col].getType() == 0) {
			int num = cloneCache.size();
			ii = new int[num];
			while (num-- > 0) {
				ii[num] = ((CacheValue[]) cloneCache.get(num))[col].toInt();
			}
			return ii;
		}
		return null;
	}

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

	public int isShowDate() {
		return count;
	}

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
		if (numObj instanceof String) {
			String s = (String) numObj;
			if (s.length() > 0) {
				try {
						// A non-empty string that parses is returned as an Integer. One that does
						// not parse is returned unchanged.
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
		autoRecalc = editable;
		// Turning this off clears the children by passing null for both arguments.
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

		// Turning this on also calls disable.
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
		// True when filterMode is 1 and filtered2 is set, or when filtered2 is clear and a refresh
		// is pending.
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

	public void addSubtotalRow() {
		// Takes the last source column as the base of the new series.
		FilterColumn dim = (FilterColumn) rows.get(rows.size() - 1);
		Series m = new Series(dim);
		m.setLabel(dim.getFormatPattern());
		m.setColumn(dim.getFormatType());
		assignUniqueName(m);
		int oldSize = arrows.size();

		arrows.add(m);
		int newSize = arrows.size();
		// When the data fields grow from one to two, a column holding all data fields is added to
		// the row fields; this happens only at that step.
		if (oldSize == 1 && newSize == 2) {
			FilterColumn keyField2 = new FilterColumn(arrows);

			rowItems.add(keyField2);
		}

	}

	/**
	 * Rebuilds the field lists after the source columns were reordered; -1 marks a new column.
	 */
	public void applySortOrder(int src2dst[]) {

		Vector src2items = new Vector();
		for (int i = 0; i < src2dst.length; i++) {
			// -1 marks a source column with no previous field, so a fresh column is built for it;
			// every other entry is the old index to reuse.
			if (src2dst[i] == -1) {
				src2items.add(new FilterColumn(owner3.getField(i), this));
			} else {
				FilterColumn dim = (FilterColumn) rows.get(src2dst[i]);
				dim.updateItems(owner3.getField(i), false, null, null);
				src2items.add(dim);
			}
		}
		
		if (ruleEntries != null && ruleEntries.size() > 0) {
			Vector rulesCopy = new Vector();
			int ruleSize = ruleEntries.size();
			for (int i = 0; i < ruleSize; i++) {
				int lv = ((Ref) ruleEntries.get(i)).getLevel();
				// Rules, series and field lists below are matched by old index, so each entry is
				// rebuilt on the reused or new column at the same source position.
				for (int l = src2dst.length; l-- > 0;) {
					if (src2dst[l] == lv) {
						rulesCopy.add(new Ref((FilterColumn) src2items.get(l)));
					}
				}
			}
			ruleEntries = rulesCopy;
		}
		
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
			// Once fewer than two data fields remain, the entry with index -2 is dropped from the
			// area that holds it; allowCycles tells whether that is the column or the row area.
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

		if (columnItems.size() > 0) {
			int colSize = columnItems.size();
			Vector newV = new Vector();
			// These loops walk the old lists backwards, so the rebuilt columnItems and rowItems
			// come out in reverse of their old order.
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

	public void prepareSort() {
		HashSet usedFieldIndices = new HashSet();

		formulaRows = new Vector();
		colGroups = new Vector();
		cache2 = owner3.getResultCache().collectRows(usedFieldIndices);
		this.colAllowed = computeFlag(true);
		this.rowAllowed = computeFlag(false);

		for (Series m : (Vector<Series>) arrows) {
			if(!m.getAttr().isLinkSpecial())
				m.getAttr().clearChanged();
		}
		
		removeStaleEntries();
		removeEntriesFor(columnItems);
		removeEntriesFor(rowItems);
		BorderPainter.refreshPivotLayout(this);
		cellGridCopy = null;
		cellGridLast = null;

		buildPrimarySlots();
		buildSecondarySlots();
		
		comments = new Vector();
		int size = cache2.size();
		for (int i = 0; i < size; i++) {

			comments.add(cache2.get(i));

		}
	}

	public void refreshWithEditor(FormulaEvaluator eva) {
		this.context4 = eva;
		HashSet usedFieldIndices = new HashSet();
		Vector fields = owner3.getFields();
		if (columnItems.size() > 0) {

			for (int i = 0; i < columnItems.size(); i++) {
				int ii = ((FilterColumn) columnItems.get(i)).findIndex();
				// -2 is the entry that holds all data fields and has no source column, so it is
				// skipped before fields.get.
				if (ii == -2)
					continue;
				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);

					boolean isPending2 = owner3.getField(ii).isPending2();
					boolean ishas3 = setType(ii).hasItems();
					// A field that is not pending is rebuilt; a pending one is only reloaded when
					// its type has no items yet.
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

		if (arrows.size() > 0) {

			for (int i = 0; i < arrows.size(); i++) {
				int ii = ((Series) arrows.get(i)).getAttr().findIndex();

				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);
				}
			}
		}

		if (owner3.hasDataFields()) {
			Vector link2 = owner3.getDataFields();
			for (int i = 0; i < link2.size(); i++) {
				CellLink ref2 = ((CellLink) link2.get(i));
				int ii = ref2.getFieldIndex();
				usedFieldIndices.add(ii);
			}
		}

		
		if(owner3.hasDataFieldItems()) {
			for(int i = 0; i < rows.size(); i++) {
				if(((FilterColumn)rows.get(i)).isLinkSpecial()) {
					String formulaStr = ((FilterColumn)rows.get(i)).getLink().getFormulaText();
					SheetStorage sf = ((FilterColumn)rows.get(i)).getLink().getParsedFormula();
					if(formulaStr != null&&sf == null) {
						try {
							//判断是否和字段相同
							if(formulaStr.substring(1).equals(((FilterColumn)rows.get(i)).getLink().getName())){
								// A formula whose text after the leading character equals the
								// field's own name would refer to itself, so it is parsed as
								// "=#NAME?" instead.
								formulaStr = "=#NAME?";
							}
							// The parsed result is stored on the link, so this parse runs only
							// while the link has formula text and no parsed formula yet.
							sf = FormulaUtil.parse(formulaStr, eva, true, i, -1);
							((FilterColumn)rows.get(i)).getLink().setParsedFormula(sf);
						} catch (CellRange e) {
							e.printStackTrace();
						}
					}
					if(sf != null) {
						FormulaToken[] ts = sf.getItems();
						for(int j = 0; j < ts.length;j++) {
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
		
		
		// Derived fields pull in their source field's index, so the cache keeps the columns they
		// are computed from.
		boolean hasRowFields = owner3.hasRowFields();
		if (hasRowFields) {
			for (int i = fields.size(); i-- > 0;) {
				if (((Expression) fields.get(i)).isDerived()) {
					usedFieldIndices.add(((Expression) fields.get(i)).getSourceField().getIndex());
				}

			}
		}

		formulaRows = new Vector();
		colGroups = new Vector();
		// The result rows are collected only for the field indices gathered above.
		cache2 = owner3.getResultCache().collectRows(usedFieldIndices);

		this.colAllowed = computeFlag(true);
		this.rowAllowed = computeFlag(false);

		// cloneCache, pivotItems and snapshotD each hold per-row array clones, so changing them
		// does not alter cache2's row arrays; the CacheValue elements are still shared.
		if (cache2 != null) {
			cloneCache = new Vector();
			int num2 = cache2.size();
			for (int i = 0; i < num2; i++) {
				cloneCache.add(((CacheValue[]) cache2.get(i)).clone());
			}

		}
		
		
		removeStaleEntries();
		removeEntriesFor(columnItems);
		removeEntriesFor(rowItems);
		BorderPainter.refreshPivotLayout(this);
		cellGridCopy = null;
		cellGridLast = null;



		// pivotItems is refreshed only when hasAnyActive holds; otherwise the earlier snapshot is
		// kept.
		if (cache2 != null && hasAnyActive()) {

			pivotItems = new Vector();
			int num = cache2.size();
			for (int i = 0; i < num; i++)
				pivotItems.add(((CacheValue[]) cache2.get(i)).clone());

		}

		if (cache2 != null) {
			snapshotD = new Vector();
			int num = cache2.size();
			for (int i = 0; i < num; i++)
				snapshotD.add(((CacheValue[]) cache2.get(i)).clone());
		}

		cyclic = hasRowFields;

		// The per-layout caches are cleared before the slots are rebuilt from the new rows.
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
				// A data field index beyond the known columns stops the scan and yields false,
				// even if a later field would match.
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

	public Vector getFilterItems(boolean b) {
		Vector vicker = new Vector();
		int count2 = rows.size();
		while (--count2 >= 0) {
			FilterRule flo = ((FilterColumn) rows.get(count2)).getRule(5);
			// Rules 5 and 7 are collected when b is false, rule 8 only when b is true; columns are
			// walked from last to first.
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
		if(cellGridCopy == null) {
			return ;
		}
		// The last row of cellGridCopy is not walked as a level; it is only read below as the
		// innermost row when measuring how far back the previous entry lies.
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
				// tt tracks the item number of the most recent literal cell in this level,
				// starting from the top-left cell.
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
							// If the first item of the first column field is disabled, no outline
							// rows are recorded at all.
							if(fc2.getItem(0) != null && !fc2.getItem(0).isEnabled()) return;
							ItemFlags item = fc2.getItem(tt - 1);
							if ((item != null && item.isEnabled())||(j != 0)) {
								if (j != 0) {
									int length = 0;
									// length becomes the distance back to the nearest non-null
									// cell of the innermost row, ignoring the cell directly at i.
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
												// Row numbers are sheet rows: grid index plus the
												// start row plus one, with a further one for the
												// position after this cell.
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
												// Only the first such earlier cell on this level is
												// used, and the whole collection stops there.
												return;
											}
										}
									} else if (length != 0) {
										insertSorted(vTopIndex, i - length + 1 + row + 1);
									}
								} else {
									insertSorted(vTopIndex, i + row + 1);
									FilterColumn fc4 = (FilterColumn) columnItems.get(0);
									ItemFlags item4 = fc4.getItem(tt);
									// A disabled item at this position on the first level ends the
									// collection.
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
		// Scans from the end of the list; the list is kept ascending, so the scan stops at the
		// first value below num and num goes right after it. Example: inserting 5 into [2, 4, 7]
		// stops at 4 and gives [2, 4, 5, 7]. Inserting 4 leaves the list unchanged.
		int i = vTopIndex.size();
		while (i-- > 0) {
			if ((Integer) vTopIndex.get(i) == num) {
				return;
			} else if ((Integer) vTopIndex.get(i) >= num) {

			} else {
				break;
			}
			
		}
		// When every entry is larger, i ends at -1 and num is inserted at index 0; an empty list
		// also inserts at 0.
		vTopIndex.insertElementAt(num, i + 1);
	}

}
