/*
 * Keeps a pivot layout. It holds the full field list rows, the filter area refs, the column area
 * columnItems, the row area rowItems and the value area arrows. It also tracks a data placeholder
 * field (findIndex -2), which joins the column or row area while several value fields exist.
 * moveItem and removeFromArea move fields between these lists and keep rule indexes, sort
 * positions and the placeholder in step. prepareSort or refreshWithEditor filters result rows into
 * cache2. Then buildPrimarySlots and buildSecondarySlots run layoutChain and processRange, which
 * fill the token grids cellGridCopy and cellGridLast through the shared counter count.
 */
package app.sheet.filter;

import game.commonkit.CompareContext;
import emo.system.MessageBox;
import emo.system.AppContext2;
import app.pivot.style.PivotTableStyle;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Series;
import app.sheet.filter2.Ref;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.FormulaToken;
import app.filter.ui.FilterRule;
import app.pivot.FormulaEvaluator;
import app.format2.IntList;
import java.util.HashMap;
import java.util.Vector;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.props.ErrorValue;
import app.pivot.style2.BorderPainter;
import sheet.cell.AttrValue;
import app.pivot.PivotStyleManager;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import game.commonkit.BitUtil;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import app.format2.CellStyle2;
import app.sheet.filter2.Binding;
import app.sheet.pivot.render.PivotTableView;
import app.pivot.SheetInteractions;
import app.filter.rule.CellAnchor;
import app.edit.undo.EditRecorder;
import app.filter.ui.RangeBinding;
import app.pivot.ViewEdit;
import java.util.Iterator;
import app.sheet.formula.parser.token.ColorNames;
import sheet.formula.text.FormulaUtil;
import app.sheet.pivot.filter.layout.PivotLayout;
import app.sheet.pivot.filter.field.GridCell;
import emo.doors.CellRange;
import app.format.CellStyle;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays out fields across the filter area (refs), column area (columnItems), row area (rowItems)
 * and value area (arrows). Region codes used below: 1 filter, 2 column, 3 row, 4 and 5 value;
 * region 0 takes a field out of every area. The data placeholder field reports index -2.
 * Pivot table model holding its fields, their layout areas, filter state and cached result rows.
 */
public class CellRangeResolver {
    /**
     * Id of this layout's stored record in the sheet model. 0 means the layout is not stored yet:
     * save then creates a new record, and flush does nothing.
     */
    private int layoutMode;
    private boolean checked;
    private boolean showEmpty;
    private boolean collapsed;
    private boolean cleared;
    private boolean hidden;
    /**
     * One of four state flags, with ended, grouped2 and dirty3, that resetState, suspend and
     * disable set together. isReady, isStable and getSourceId read different combinations of them,
     * and packFlags persists them.
     */
    private boolean done = true;
    /**
     * Read by isHiddenLink, where the value 1 together with filtered2 makes it true. setFocusIndex
     * writes it, getItemArray returns it and save stores it.
     */
    private int filterMode = -1;
    private boolean ended = true;
    private boolean active = true;
    private boolean compact = true;
    /**
     * Custom caption for the column-label header. null makes getColumnLabel return its built-in
     * default text.
     */
    private String columnLabel;
    private boolean ordered = true;
    private boolean showGrid = true;
    private boolean extended = true;
    /**
     * Caption returned by hasActiveCriteria. null selects the built-in default there.
     */
    private String caption;
    // true while the data placeholder field (index -2) sits in the column area
    private boolean allowCycles;
    // position at which the data placeholder field is put back
    private int anchorIndex = -1;
    private boolean editable = true;
    /**
     * Written in place of ErrorValue results by putCellValue when replaceErrors is set; isFilterOn
     * also returns it.
     */
    private Object value;
    private boolean expanded;
    private boolean dropped;
    private String hint;
    private boolean closed;
    private boolean ascending;
    /**
     * Next free column of the working grid cellGrid while layoutChain and processRange run.
     * putEntry writes each token at this column, and callers advance it or rewind it to drop a
     * branch. The two build methods copy it into countPrimary or countSecondary and set it back to
     * 0.
     */
    private int count;
    private boolean enabled = true;
    private boolean inited;
    private Object displayValue = "";
    /**
     * Chooses how removing a value field treats inverted row or column fields whose rule pointed
     * at it. When false their selection is cleared; when true the rule is removed and the icon and
     * inverted state are reset.
     */
    private boolean autoFilter;
    /**
     * Caption of the values field. null makes getLabel return its built-in default.
     */
    private String label;
    private boolean checkable = true;
    private boolean grouped = true;
    private boolean dirtyFlag;
    private int borderStyle;
    private boolean colAllowed;
    private boolean rowAllowed;
    /**
     * Row-label caption read by getRowLabel and getLabel(true). null selects the default.
     */
    private String description;
    private boolean autoCollapse = true;
    private boolean pendingRefresh;
    private boolean autoExpand = true;
    private boolean autoSize = true;
    private Vector rows = new Vector(); // all fields
    private Vector refs = new Vector(); // filter area
    // column fields
    private Vector columnItems = new Vector(); // column area
    // row fields
    private Vector rowItems = new Vector(); // row area
    // data fields
    private Vector arrows = new Vector(); // value area
    private FormulaEvaluator evaluator;
    private boolean modified;
    private boolean locked;
    private boolean autoResize = true;
    private boolean autoFit = true;
    private boolean autoRecalc = true;
    /**
     * Binding list saved as record ids by saveItemIds and replaced through setChildren or
     * addChild. Each refresh starts it as a new empty Vector.
     */
    private Vector formulaRows;
    private boolean refreshNeeded = true;
    private boolean collapsedAll;
    private boolean sorted;
    private boolean visible = true;
    private boolean resizable = true;
    private boolean merged;
    private boolean repeated;
    private boolean dirtyCache = true;
    private boolean expanding = false;
    AppContext2 context2;
    /**
     * Pivot table that owns this layout. Source fields, data fields and the result cache all come
     * from it.
     */
    private PivotTable owner3;
    /**
     * Set by updateAnchor to the value of allowCycles, so it records whether the placeholder last
     * sat in the column area. moveItem reads it to put the placeholder back into that area when a
     * second value field arrives.
     */
    private boolean changed;
    private Vector colGroups;
    private Vector comments;
    /**
     * Binding list that the copy methods duplicate with Binding.copy and pass to the copy's
     * setChildren. getSortItems returns it.
     */
    private Vector cacheVector;
    private Vector snapshot;
    /**
     * Per-row clones of cache2, taken after hidden rows are removed and only when hasAnyActive is
     * true. getPivotItemsOrder reads it.
     */
    private Vector pivotItems;
    /**
     * Per-row clones of cache2 taken before hidden rows are removed, so its row positions are
     * those of the unfiltered result. getCellValue reads it first.
     */
    private Vector cloneCache;
    private Vector pendingItems;
    /**
     * Per-refresh cache from field index to the row key array of getStyleIndexes. It lets one
     * layout pass compute each field's keys once; refreshWithEditor clears it.
     */
    private HashMap indexCache = new HashMap();
    /**
     * Per-refresh cache from field index to that field's item array, filled and read by
     * processRange.
     */
    private HashMap arrayCache = new HashMap();
    /**
     * Per-refresh map cleared by refreshWithEditor together with the two caches above.
     */
    private HashMap cellMap = new HashMap();
    private ItemFlags[] itemFlags;
    /**
     * Sort keys for sortByValue, kept index-aligned with heights.
     */
    private double[] weights;
    /**
     * Copied from owner3.hasRowFields in refreshWithEditor. When set, it turns on the linked-field
     * checks in layoutChain and processRange.
     */
    boolean cyclic;
    /**
     * Row positions of cache2 that layoutChain works on during a build. Each build method fills
     * it, then moves the result into colIndexes or ids and sets it back to null.
     */
    private int[] rowIndexes;
    /**
     * Row positions kept after laying out the column area, in layout order. writeDataValues and
     * collectValues take their values in this order.
     */
    private int[] colIndexes;
    /**
     * Row positions kept after laying out the row area.
     */
    private int[] ids;
    /**
     * Finished token grid of the column area: one array per field layer, all of width
     * countPrimary. It is null when nothing was laid out.
     */
    private FormulaToken[][] cellGridCopy;
    /**
     * Finished token grid of the row area, with one array per layer of width countSecondary.
     */
    private FormulaToken[][] cellGridLast;
    /**
     * Width of cellGridCopy, meaning the number of columns the column-area build used.
     */
    private int countPrimary;
    /**
     * Width of cellGridLast.
     */
    private int countSecondary;
    /**
     * Working grid that putEntry writes during one build: one row per layer, grown on demand. At
     * the end of the build it moves into cellGridCopy or cellGridLast.
     */
    private FormulaToken[][] cellGrid;
    /**
     * Number of row-area fields that are not fully filtered, from countEffective.
     */
    private int colCount;
    private int rowCount;
    private int totalCount;
    private boolean inverted;
    private boolean linked;
    private PivotTableStyle style;
    private IntList selection;
    /**
     * Together with isLinkEnabled, makes moveItem read a position in the full field list as a
     * position in its name-sorted order.
     */
    public boolean autoSort = true;
    /**
     * Limit value read and written through getLevelLimit and setLevelLimit, and carried by both
     * copy methods.
     */
    private int levelLimit = 2;
	private boolean dirty10;
	private boolean grouped2 = true;
	private boolean dirty3 = true;
	private boolean active2;
	private boolean expanded2;
	/**
	 * Level value kept by save. The update path writes -1 as 127, and the record reader turns 127
	 * back into -1.
	 */
	private int count2;
	/**
	 * Returned by isHidden. When set, layoutChain stops writing subtotal cells.
	 */
	private boolean inverted2;
	/**
	 * Written for null results by putCellValue when replaceEmpty is set. getCellValueNumeric may
	 * return it converted to an Integer.
	 */
	private Object cellValue = "";
	/**
	 * Filter-area list searched by removeFromArea and tested by isRowsOnly and hasSubTotal. It is
	 * a separate list from refs.
	 */
	private Vector refItems = new Vector();
	private boolean ready3 = true;
	/**
	 * Result rows taken from the owner's result cache: one AttrValue array per row, indexed by
	 * field. Rows hidden by area selections are removed from it before layout.
	 */
	private Vector cache2;
	private boolean refreshPending;
	private boolean showGrandRows = true;
	private boolean showGrandColumns = true;
	private boolean autoFormat = true;
	private boolean layoutDirty;
    /**
     * List tested by restoreChangedValues and indexed by getItemByKey for key type 1.
     */
    private Vector pageItems = new Vector<>();
	private boolean preserveFormatting = true;
	private boolean compactMode;
	AppContext2 appContext;
	/**
	 * Released together with painter2 at the end of each grid build.
	 */
	private ItemFlags[] generator;
	private double[] painter2;
	/**
	 * Number of column-area fields that are not fully filtered, from countEffective.
	 */
	private int colCount2;
	/**
	 * Evaluator stored by refreshWithEditor. layoutChain and processRange set its editable flag,
	 * and undo edits are created against it.
	 */
	private FormulaEvaluator context4;
	/**
	 * Source field indexes whose current item is linked. They are added and removed while
	 * layoutChain descends, and deeper layers test them to decide whether to emit or skip an item.
	 * Each build sets a new list and drops it afterwards.
	 */
	private IntList painter;
    private boolean changed2;
    /**
     * When set, putCellValue writes value instead of an ErrorValue result.
     */
    private boolean replaceErrors;
    /**
     * When set, putCellValue writes cellValue for a null result; otherwise it writes 0L.
     */
    private boolean replaceEmpty = true;
    /**
     * Table style. save stores its name, and the record constructor looks the style up again by
     * that name.
     */
    private PivotTableStyle cache;
    private boolean collapsed2;
    /**
     * Item buffer that sortByValue reorders together with weights. It is replaced by a longer one
     * when a field has more items than its length.
     */
    private ItemFlags[] heights;
    private boolean changed3;
    private boolean dirty2 = true;
    private boolean showHidden = true;
    private boolean filtered2 = false;
    private Vector extraItems;
    private Vector spareItems;
    boolean marked;
    private int[] positions;
    private int spareCount;

    /**
     * Builds rows so that position i holds a FilterColumn for field i of owner3. Most later code
     * indexes rows by field index, so this order must be kept.
     */
    public CellRangeResolver(AppContext2 context2, PivotTable owner3) {
        Vector sourceFields = owner3.getFields();
        this.context2 = context2;
        this.owner3 = owner3;
        if (this.rows == null) {
            this.rows = new Vector();
        }
        int size = sourceFields.size();
        for (int i = 0; i <= size - 1; i++) {
            FilterColumn fc = new FilterColumn((Expression) sourceFields.get(i), this);
            this.rows.add(fc);
        }
    }

    public PivotTable getOwner2() {
        return this.owner3;
    }

    /**
     * Returns the built-in default caption while columnLabel is null, so setColumnLabel(null)
     * restores the default.
     */
    public String getColumnLabel() {
        if (this.columnLabel == null) {
            return "列标签";

        }
        return this.columnLabel;
    }

    public void setColumnLabel(String colText) {
        this.columnLabel = colText;
    }

    public String getRowLabel() {
        if (this.description == null) {
            return "行标签";
        }
        return this.description;
    }

    /**
     * Row fields use the description field as their caption, and column fields use columnLabel.
     */
    public String getLabel(boolean isRowField) {
        if (isRowField) {
            return getRowLabel();
        }
        return getColumnLabel();
    }

    public void setLabel(boolean isRowField, String value) {
        if (isRowField) {
            this.description = value;
        } else {
            this.columnLabel = value;
        }
    }

    public void setRowLabel(String label) {
        this.description = label;
    }

    /**
     * Acts only when value fields leave the value area for region 0 (opt 4 to region 0); other
     * combinations do nothing. sel holds positions in arrows, and they are visited from last to
     * first so that earlier removals do not shift the positions still to be processed. Example:
     * sel [0,2] removes position 2 first, then position 0.
     */
    public void removeSelected(int opt, IntList sel, int activeRegion, int activeDoc) {
        if ((opt != activeRegion) && (opt == 4) && (activeRegion == 0)) {
            int s1 = this.arrows.size();
            for (int i = sel.size(); i-- > 0; ) {
                int idx = sel.get(i);
                ((Series) this.arrows.get(idx)).getAttr().setFiltered(
                        false);

                this.arrows.remove(idx);
                // After a removal, rules that point past the removed position must move down one
                // to keep naming the same value field. The break limits this to the first such
                // rule of each field.
                for (int j = 0; j < this.rows.size(); j++) {
                    if (((FilterColumn) this.rows.get(j)).hasAnyRule()) {
                        FilterRule[] rules = ((FilterColumn) this.rows.get(j)).getRules();
                        for (FilterRule r : rules) {
                            int dVI = r.getDataIndex();
                            if (dVI > idx) {
                                dVI--;
                                r.setDataIndex(dVI);
                                break;
                            }
                        }
                    }
                }
            }
            // When the value count falls from at least two to fewer than two, the placeholder is
            // removed from the area that allowCycles names, and allowCycles is cleared.
            int s2 = this.arrows.size();
            if ((s1 > 1) && (s2 < 2)) {
                Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;

                for (int i = fcs.size(); i-- > 0; ) {
                    if (((FilterColumn) fcs.get(i)).findIndex() == -2) {
                        fcs.remove(i);
                    }
                }

                this.allowCycles = false;
            }
        }
    }


    /**
     * Moves a field from area opt, at position idx, to area activeRegion, at position activeDoc,
     * where -1 means append. A source code outside 1 to 5 is read as a position in the full field
     * list. A same-area move only reorders. Otherwise the first switch takes the field out, the
     * second inserts it, and updateAnchor runs at the end. activeLayout turns off the downward
     * correction of activeDoc.
     */
    public void moveItem(int opt, int idx, int activeRegion, int activeDoc, boolean activeLayout) {
        if (opt == activeRegion) {
            switch (opt) {
                case 1: {
                    Ref moved = (Ref) this.refs.remove(idx);
                    // A target of -1, or one past the end of the list, appends.
                    if ((activeDoc == -1) || (activeDoc > this.refs.size())) {
                        this.refs.add(moved);
                    } else {
                        // Removing first shifts later positions down one, so a downward move is
                        // corrected unless activeLayout is set. Example: [A,B,C,D] with idx 0 and
                        // activeDoc 2 gives [B,A,C,D]; with activeLayout it gives [B,C,A,D].
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        this.refs.add(activeDoc, moved);
                    }

                    break;
                }
                case 2:
                case 3: {
                    Vector fcs = opt == 2 ? this.columnItems : this.rowItems;

                    FilterColumn fc = (FilterColumn) fcs.remove(idx);
                    if ((activeDoc == -1) || (activeDoc > fcs.size())) {
                        fcs.add(fc);
                    } else {
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        fcs.add(activeDoc, fc);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // rf is the source index of the moved value field. Sorts of column and row
                    // fields by that field follow it to its new position, which is stored
                    // zero-based in the sort cells and one-based through setTopN.
                    int rf = ((Series) this.arrows.get(idx)).getAttr().findIndex();
                    for (int i = 0; i < this.columnItems.size(); i++) {
                        FilterColumn t1 = (FilterColumn) this.columnItems.get(i);
                        if ((t1.findIndex() != -2) && (t1.getSortInfo() != null)) {
                            int[] temp = t1.getSortInfo().getCells();
                            if (temp[0] == rf) {
                                if (idx < activeDoc) {
                                    activeDoc--;
                                }
                                temp[1] = activeDoc;
                                t1.setTopN(activeDoc + 1);
                            }
                        }
                    }
                    for (int i = 0; i < this.rowItems.size(); i++) {
                        FilterColumn t1 = (FilterColumn) this.rowItems.get(i);
                        if ((t1.findIndex() != -2) && (t1.getSortInfo() != null)) {
                            int[] temp = t1.getSortInfo().getCells();
                            if (temp[0] == rf) {
                                if (idx < activeDoc) {
                                    activeDoc--;
                                }
                                temp[1] = activeDoc;
                                t1.setTopN(activeDoc + 1);
                            }
                        }
                    }

                    Series fd = (Series) this.arrows.remove(idx);

                    // An in-range target inserts and leaves at once; the renumbering of rule data
                    // indexes below runs only on the append path.
                    if ((activeDoc != -1) && (activeDoc <= this.arrows.size())) {
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        this.arrows.add(activeDoc, fd);
                        break;
                    }

                    // Only the first rule of each field is examined. A rule pointing at idx takes
                    // activeDoc, and a rule pointing above idx moves down one.
                    Vector f = getFilterColumns();
                    for (int i = 0; i < f.size(); i++) {
                        if (((FilterColumn) f.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                            if (rules.length != 0) {
                                FilterRule r = rules[0];
                                int dVI = r.getDataIndex();
                                if (dVI == idx) {
                                    r.setDataIndex(activeDoc);
                                } else if (dVI > idx) {
                                    dVI--;
                                    r.setDataIndex(dVI);
                                }
                            }
                        }
                    }
                    this.arrows.add(fd);
                    break;
                }
                default:
                    break;
            }

            updateAnchor();
            return;
        }

        // Cross-area move. ref ends up as the field to insert, or stays null so that nothing is
        // inserted.
        FilterColumn ref = null;
        switch (opt) {
            case 1:
                if ((idx >= 0) && (idx < this.refs.size())) {
                    // The Ref wrapper is dropped and its field goes back to type 0. If no visible
                    // item is selected, the field's match flag is cleared.
                    ref = ((Ref) this.refs.remove(idx)).getAttr();
                    ref.setType(0);
                    Vector items = ref.getVisibleItems();

                    if (items != null) {
                        boolean noValue = true;
                        for (int k = items.size(); k-- > 0; ) {
                            if (((ItemFlags) items.get(k)).isSelected()) {
                                noValue = false;
                            }
                        }

                        if (noValue) {
                            ref.setHasMatch(false);
                        }
                    }
                }

                // Leaving for region 0 with activeLayout turns the target into -1, which skips the
                // value-field cleanup in the region 0 case below.
                if ((activeRegion == 0) && (activeLayout)) {
                    activeDoc = -1;
                }
                break;
            case 2:
                if ((idx >= 0) && (idx < this.columnItems.size())) {
                    ref = (FilterColumn) this.columnItems.get(idx);

                    // isOptionEnabled can refuse the target region before anything is removed. In
                    // that case the message id is shown and the move stops with the lists
                    // unchanged.
                    if (!ref.isOptionEnabled(activeRegion)) {
                        MessageBox.show("w11346");
                        return;
                    }
                    this.columnItems.remove(idx);
                    ref.setType(0);
                    // Taking the placeholder out of the column area leaves no placeholder there,
                    // so allowCycles is cleared.
                    if (ref.findIndex() == -2) {
                        this.allowCycles = false;
                    }
                    if ((activeRegion == 0) && (activeLayout)) {
                        activeDoc = -1;
                    }
                }

                break;
            case 3:
                if ((idx >= 0) && (idx < this.rowItems.size())) {
                    ref = (FilterColumn) this.rowItems.get(idx);
                    if (!ref.isOptionEnabled(activeRegion)) {
                        MessageBox.show("w11346");
                        return;
                    }
                    this.rowItems.remove(idx);
                    ref.setType(0);
                    if ((activeRegion == 0) && (activeLayout)) {
                        activeDoc = -1;
                    }
                }

                break;
            case 4:
            case 5: {
                // Source is a value field: ref is its base field and refIdx that field's index.
                // Sorts by it are cleared, and rules of inverted row or column fields aimed at
                // position idx are cleared or removed depending on autoFilter. This cleanup runs
                // before the permission check, so it stays in effect even when the check refuses
                // the move.
                ref = ((Series) this.arrows.get(idx)).getAttr();
                int refIdx = ref.findIndex();

                if (this.columnItems.size() > 0) {
                    for (int i = 0; i < this.columnItems.size(); i++) {
                        FilterColumn fc = (FilterColumn) this.columnItems.get(i);

                        if ((fc.getSortInfo() != null) &&
                                (refIdx == fc.getSortInfo().getCells()[0])) {
                            fc.clearSort();
                        }

                        if ((fc.findIndex() != -2) && (fc.isInverted())) {
                            FilterRule[] rules = fc.getRules();
                            if (rules != null) {
                                for (int k = 0; k < rules.length; k++) {
                                    if (rules[k].getDataIndex() == idx) {
                                        if (!this.autoFilter) {
                                            fc.clearSelection();
                                        } else {
                                            fc.removeRule(rules[k]);
                                            fc.setIconIndex(-1);
                                            fc.setInverted(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (this.rowItems.size() > 0) {
                    for (int i = 0; i < this.rowItems.size(); i++) {
                        FilterColumn fc = (FilterColumn) this.rowItems.get(i);
                        if ((fc.getSortInfo() != null) &&
                                (refIdx == fc.getSortInfo().getCells()[0]))
                            fc.clearSort();
                        if ((fc.findIndex() != -2) && (fc.isInverted())) {
                            FilterRule[] rules = fc.getRules();
                            if (rules != null) {
                                for (int k = 0; k < rules.length; k++) {
                                    if (rules[k].getDataIndex() == idx) {
                                        if (!this.autoFilter) {
                                            fc.clearSelection();
                                        } else {
                                            fc.removeRule(rules[k]);
                                            fc.setIconIndex(-1);
                                            fc.setInverted(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (!ref.isOptionEnabled(activeRegion)) {
                    MessageBox.show("w11346");
                    return;
                }

                // opt2 is the area that the base field currently occupies.
                int opt2 = ref.getType();
                // Target region 0 removes just the value field. Rule data indexes above idx shift
                // down, and when one value field is left the placeholder leaves its area.
                if (activeRegion == 0) {
                    this.arrows.remove(idx);
                    ref.setFiltered(false);
                    for (int i = 0; i < this.rows.size(); i++) {
                        if (((FilterColumn) this.rows.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) this.rows.get(i)).getRules();
                            for (FilterRule r : rules) {
                                int dVI = r.getDataIndex();
                                if (dVI > idx) {
                                    dVI--;
                                    r.setDataIndex(dVI);
                                    break;
                                }
                            }
                        }
                    }
                    if (this.arrows.size() == 1) {
                        int ll;
                        if (this.allowCycles) {
                            for (ll = this.columnItems.size(); ll-- > 0; ) {
                                if (((FilterColumn) this.columnItems.get(ll)).findIndex() == -2) {
                                    this.columnItems.remove(ll);
                                    this.allowCycles = false;
                                    break;
                                }
                            }
                        } else {
                            for (ll = this.rowItems.size(); ll-- > 0; ) {
                                if (((FilterColumn) this.rowItems.get(ll)).findIndex() == -2) {
                                    this.rowItems.remove(ll);
                                    break;
                                }
                            }
                        }
                    }
                    updateAnchor();
                    return;
                }
                // Dropping a value field on the area its base field already occupies repositions
                // the base field there. arrows is not changed on this path.
                if (opt2 == activeRegion) {
                    if (opt2 == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (refIdx != ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                continue;
                            }
                            if ((activeDoc == -1) || (activeDoc >= this.refs.size())) {
                                this.refs.add(new Ref(ref));
                            } else {
                                // The insert lands before the old entry, so the old entry's
                                // position grows by one before it is removed. Example: refs
                                // [A,B,C] with the base field at 2 and activeDoc 0; the insert
                                // gives [X,A,B,C] and removing position 3 gives [X,A,B].
                                if (activeDoc < j) {
                                    j++;
                                }
                                this.refs.add(activeDoc, new Ref(ref));
                            }

                            this.refs.remove(j);
                            updateAnchor();
                            return;
                        }
                        // If the base field is not found, the move continues to the insertion
                        // switch below.
                        break;
                    }
                    Vector fcs = opt2 == 2 ? this.columnItems : this.rowItems;
                    for (int j = fcs.size(); j-- > 0; ) {
                        FilterColumn fc = (FilterColumn) fcs.get(j);
                        if (refIdx != fc.findIndex()) {
                            continue;
                        }
                        if ((activeDoc == -1) || (activeDoc >= fcs.size())) {
                            fcs.add(ref);
                        } else {
                            if (activeDoc < j) {
                                j++;
                            }
                            fcs.add(activeDoc, ref);
                        }

                        fcs.remove(j);
                        updateAnchor();
                        return;
                    }
                    break;
                }
                // The base field sits in another area. It is taken from there, or for type 4 the
                // value field itself is removed, and the second switch inserts it into the target.
                if (opt2 != 0) {
                    if (opt2 == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (refIdx == ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                this.refs.remove(j);
                            }
                        }
                        break;
                    }
                    if (opt2 == 4) {
                        Series fd = (Series) this.arrows.remove(idx);
                        fd.getAttr().setFiltered(false);
                        if (this.arrows.size() == 1) {
                            Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;
                            this.allowCycles = false;
                            FilterColumn fc;
                            for (int j = fcs.size(); j-- > 0; ) {
                                if ((fc = (FilterColumn) fcs.get(j)).findIndex() == -2) {
                                    fcs.remove(fc);
                                }
                            }
                        }
                        break;
                    }
                    Vector fcs = opt2 == 2 ? this.columnItems : this.rowItems;
                    fcs.remove(ref);
                    break;
                }
                // The base field is in no area. The value field is removed and later rule data
                // indexes shift down.
                Vector f = getFilterColumns();
                for (int i = 0; i < f.size(); i++) {
                    if (((FilterColumn) f.get(i)).hasAnyRule()) {
                        FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                        for (FilterRule r : rules) {
                            int dVI = r.getDataIndex();
                            if (dVI > idx) {
                                dVI--;
                                r.setDataIndex(dVI);
                                break;
                            }
                        }
                    }
                }
                Series fd = (Series) this.arrows.remove(idx);

                // the source field stays marked while another value field still uses it
                boolean need2set = false;
                for (int j = this.arrows.size(); j-- > 0; ) {
                    if (((Series) this.arrows.get(j)).refreshKind() != fd
                            .refreshKind()) {
                        continue;
                    }
                    need2set = true;
                    break;
                }

                if (!need2set) {
                    fd.getAttr().setFiltered(false);
                }
                // With one value field left, the placeholder is dropped from its area and
                // allowCycles is cleared.
                if (this.arrows.size() == 1) {
                    Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;
                    this.allowCycles = false;
                    FilterColumn fc;
                    for (int j = fcs.size(); j-- > 0; ) {
                        if ((fc = (FilterColumn) fcs.get(j)).findIndex() == -2) {
                            fcs.remove(fc);
                        }
                    }
                }
                break;
            }
            default: {
                // When the field list is shown sorted (isLinkEnabled together with autoSort), idx
                // is a position in that sorted order and is mapped to the real field index.
                if (isLinkEnabled() && (idx < getFilterColumns().size()) && (this.autoSort)) {
                    idx = getSortedIndex(idx);
                }
                ref = (FilterColumn) this.rows.get(idx);
                // Vector.get throws for an index out of range; this check only covers a null
                // entry.
                if (ref == null) {
                    return;
                }
                if (!ref.isOptionEnabled(activeRegion)) {
                    MessageBox.show("w11346");
                    return;
                }
                // For a value-area target the field keeps its current area and gains a series
                // below. For any other target it leaves its current area first and drops to type
                // 0.
                if ((activeRegion != 4) && (activeRegion != 5)) {
                    int type = ref.getType();
                    if (type == 2) {
                        this.columnItems.remove(ref);
                    } else if (type == 3) {
                        this.rowItems.remove(ref);
                    } else if (type == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (ref.findIndex() == ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                this.refs.remove(j);
                            }
                        }
                    }
                    ref.setType(0);
                }
                break;
            }
        }

        if (ref == null) {
            return;
        }

        // Second step: place ref in the target area.
        switch (activeRegion) {
            case 0:
                // Removing the placeholder removes every value field and clears each one's
                // filtered flag.
                if (ref.findIndex() == -2) {
                    for (int i = this.arrows.size(); i-- > 0; ) {
                        ((Series) this.arrows.get(i)).getAttr().setFiltered(false);
                        this.arrows.remove(i);
                    }
                }
                // Unless the source code is 4 or the target position is -1, series built on this
                // field are removed. If fewer than two remain out of two or more, the placeholder
                // goes as well: the column area is searched first, then the row area.
                if ((opt != 4) && (activeDoc != -1)) {
                    int s1 = this.arrows.size();
                    for (int i = s1; i-- > 0; ) {
                        if (((Series) this.arrows.get(i)).refreshKind() == ref.findIndex()) {
                            this.arrows.remove(i);
                            ref.setFiltered(false);
                        }
                    }
                    int s2 = this.arrows.size();
                    if ((s1 > 1) && (s2 < 2)) {
                        boolean found = false;
                        for (int i = this.columnItems.size(); i-- > 0; ) {
                            if (((FilterColumn) this.columnItems.get(i)).findIndex() == -2) {
                                this.columnItems.remove(i);
                                this.allowCycles = false;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            for (int i = this.rowItems.size(); i-- > 0; ) {
                                if (((FilterColumn) this.rowItems.get(i)).findIndex() == -2) {
                                    this.rowItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                // Parsed as hasAnyRule() || (hasActiveCriteria() && getRules() != null). A field
                // matching this loses its selection on entering the filter area.
                if (ref.hasAnyRule() ||
                        (ref.hasActiveCriteria()) &&
                                (ref.getRules() != null)) {
                    ref.clearSelection();
                }
                if ((activeDoc != -1) && (activeDoc < this.refs.size())) {
                    this.refs.add(activeDoc, new Ref(ref));
                } else {
                    this.refs.add(new Ref(ref));
                }

                // Fields with active criteria are flagged pending once they are in the filter
                // area.
                if (ref.hasActiveCriteria()) {
                    ref.setPending(true);
                }
                ref.setType(1);
                break;
            case 2:
                if ((activeDoc != -1) && (activeDoc < this.columnItems.size())) {
                    this.columnItems.add(activeDoc, ref);
                } else {
                    this.columnItems.add(ref);
                }
                ref.setType(2);
                // The placeholder entering the column area sets allowCycles.
                if (ref.findIndex() == -2) {
                    this.allowCycles = true;
                }
                break;
            case 3:
                if ((activeDoc != -1) && (activeDoc < this.rowItems.size())) {
                    this.rowItems.add(activeDoc, ref);
                } else {
                    this.rowItems.add(ref);
                }
                ref.setType(3);
                break;
            case 4:
            case 5: {
                int s1 = this.arrows.size();
                if ((activeDoc == -1) || (activeDoc >= s1)) {
                    // The new series is added before assignUniqueName runs, so the name check
                    // covers the full list.
                    Series fd = new Series(ref);
                    this.arrows.add(fd);
                    assignUniqueName(fd);
                } else {
                    Series fd = new Series(ref);

                    // For an inserted series, the first rule of each field whose data index is at
                    // or below activeDoc is raised by one.
                    Vector f = getFilterColumns();
                    for (int i = 0; i < f.size(); i++) {
                        if (((FilterColumn) f.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                            for (FilterRule r : rules) {
                                int dVI = r.getDataIndex();
                                if (dVI > activeDoc) {
                                    continue;
                                }
                                dVI++;
                                r.setDataIndex(dVI);

                                break;
                            }
                        }
                    }

                    this.arrows.add(activeDoc, fd);
                    assignUniqueName(fd);
                }
                int s2 = this.arrows.size();

                // a second value field brings in the data placeholder field
                if ((s1 < 2) && (s2 > 1)) {
                    // changed tells whether the placeholder last sat in the column area. It goes
                    // back to that area at anchorIndex when that position still exists, otherwise
                    // to the end.
                    if (this.changed) {
                        this.allowCycles = true;
                        if ((this.anchorIndex != -1) && (this.anchorIndex < this.columnItems.size())) {
                            this.columnItems.add(this.anchorIndex,
                                    new FilterColumn(this.arrows));
                        } else {
                            this.columnItems.add(new FilterColumn(this.arrows));
                        }
                    } else if ((this.anchorIndex != -1) && (this.anchorIndex < this.rowItems.size())) {
                        this.rowItems.add(this.anchorIndex,
                                new FilterColumn(this.arrows));
                    } else {
                        this.rowItems.add(new FilterColumn(this.arrows));
                    }
                }
                break;
            }
            default:
                break;
        }
        updateAnchor();
    }

    // maps a position in the name-sorted field list to the field's real index
    private int getSortedIndex(int idx) {
        // Sorts an index array by display name using CompareContext.compareString with its third
        // argument true. It makes count-1 passes of adjacent swaps from the end. Example: names
        // [C,A,B] give [1,2,0], so idx 0 maps to field 1.
        Vector rows = getFilterColumns();
        int count = rows.size();
        int[] indexes = new int[count];
        for (int i = count; i-- > 0; ) {
            indexes[i] = i;
        }
        int index;
        for (int i = count - 1; i-- > 0; ) {
            for (int j = count; j-- > 1; ) {
                String top = ((FilterColumn) rows.get(indexes[j])).getDisplayName();
                String bottom = ((FilterColumn) rows.get(indexes[(j - 1)])).getDisplayName();

                int k = CompareContext.compareString(top, bottom, true);

                if (k < 0) {
                    index = indexes[j];
                    indexes[j] = indexes[(j - 1)];
                    indexes[(j - 1)] = index;
                }
            }
        }

        return indexes[idx];
    }


    // remembers the area and position of the data placeholder field
    private void updateAnchor() {
        // Runs only while allowCycles or hasMultipleEntries is true. anchorIndex becomes -1 when
        // the chosen area is empty or ends with the placeholder, so a later re-add appends.
        // Otherwise anchorIndex holds the placeholder's position as found by findBlankItem.
        if ((this.allowCycles) || (hasMultipleEntries())) {
            this.changed = this.allowCycles;
            Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;

            if ((fcs.size() == 0) || (((FilterColumn) fcs.lastElement())
                    .findIndex() == -2)) {
                this.anchorIndex = -1;
            } else {
                this.anchorIndex = fcs.indexOf(findBlankItem());
            }
        }
    }



	/**
	 * 将columnIndex对应的字段移出其所在区域
	 * @param columnIndex
	 * @param fields
	 */
	public void removeFromArea(int columnIndex, Vector fields) {
		// rows is indexed by field index, so columnIndex selects the field directly.
		app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) rows.get(columnIndex);
		int areaType = column.getAreaType();
		sheet.cell.FieldInfo field = null;
		if (fields != null) {
			field = (sheet.cell.FieldInfo) fields.get(columnIndex);
		}
		// parentIndex is the group parent's field index, or -1 when fields is null or the field
		// has no group parent.
		int parentIndex = -1;
		if (field != null && field.getGroupParent() != null) {
			parentIndex = field.getGroupParent().getIndex();
		}
		// A grouped field leaving a filter, column or row area pulls its parent into that same
		// area through moveItem, unless collectIds shows the parent is already placed.
		if (areaType != 4 && areaType != 0 && parentIndex != -1) {
			sheet.cell.FieldInfo parent = owner3.getField(parentIndex);
			int size = owner3.getFields().size();
			for (int i = 0; i < size; i++) {
				if (((sheet.cell.FieldInfo) owner3.getFields().get(i)).equals(parent)) {
					if (collectIds().contains(parentIndex)) {
						break;
					}
					moveItem(0, i, areaType, -1, false);
				}
			}
		}

		// Filter entries are searched in refItems, and the first match from the end is removed.
		if (areaType == 1) {
			int index = refItems.size();
			while (index-- > 0) {
				if (((Ref) refItems.get(index)).getIndex() == columnIndex) {
					refItems.remove(index);
					break;
				}
			}
		} else if (areaType == 2) {
			int index = columnItems.size();
			while (index-- > 0) {
				if (((app.sheet.filter2.FilterColumn) columnItems.get(index)).findIndex() == columnIndex) {
					columnItems.remove(index);
					break;
				}
			}
		} else if (areaType == 3) {
			int index = rowItems.size();
			while (index-- > 0) {
				if (((app.sheet.filter2.FilterColumn) rowItems.get(index)).findIndex() == columnIndex) {
					rowItems.remove(index);
					break;
				}
			}
		}

		column.setAreaType(0);
		// A field in the data area also loses every series built on it. The placeholder goes when
		// the count falls from two or more to below two.
		if (column.isInDataArea()) {
			int oldCount = arrows.size();
			int index = arrows.size();
			while (index-- > 0) {
				if (((app.sheet.filter2.Series) arrows.get(index)).refreshKind() == columnIndex) {
					arrows.remove(index);
				}
			}
			int newCount = arrows.size();
			// 系列不足两个时，移除索引为-2的字段
			if (oldCount >= 2 && newCount < 2) {
				Vector area = allowCycles ? columnItems : rowItems;
				int pos = area.size();
				while (pos-- > 0) {
					if (((app.sheet.filter2.FilterColumn) area.get(pos)).findIndex() == -2) {
						area.remove(pos);
						break;
					}
				}
				allowCycles = false;
			}
			column.setInDataArea(false);
		}
	}

    /**
	 * 该函数用于构建系列属性名
	 * @param series
	 */
	private void assignUniqueName(app.sheet.filter2.Series series) {
		// The suggested name joins three parts: the series' summary function name from
		// FormulaEvaluator.summaryNames, a fixed separator, and the field's display name.
		String suggested = new StringBuilder(String.valueOf(app.pivot.FormulaEvaluator.summaryNames[series.getState()]))
				.append("项:").append(series.getAttr().getDisplayName()).toString();

        String candidate = suggested;
		int totalCount = arrows.size();
		int duplicates = 0;
		int order = 1;
		// duplicates is the scan position. It restarts at 0 after each clash, so the loop ends
		// once the candidate matches no name in arrows, compared case-insensitively. Each clash
		// raises order and builds base_order with a trailing space. Example: with 'N' and 'N_2 '
		// already present, the result is 'N_3 '.
		while(duplicates!=totalCount){
			app.sheet.filter2.Series otherSeries = (app.sheet.filter2.Series) arrows.get(duplicates);
			String otherName = otherSeries.getName();
			if(otherName!=null&&candidate.equalsIgnoreCase(otherName)){
				order++;

				String baseName = suggested;
				if(baseName.endsWith(" ")){
					baseName = baseName.substring(0,baseName.length()-1);
				}
				candidate = new StringBuilder(String.valueOf(baseName))
						.append('_').append(order).append(' ')
						.toString();
				duplicates = 0;
			}else{
				duplicates++;
			}
		}

		series.setName(candidate);
	}

	public AppContext2 isTopFilter() {
		return context2;
	}

				public Vector isShowEmpty(){
					return rows;
				}

				public Vector isLoaded(){
					 return columnItems;
				}

			public void setFocusIndex(int focusIndex) {
				filterMode = focusIndex;
			}

			public Vector getRightItems() {
				return rowItems;
			}

    public Vector getType() {
        return refItems;
    }

    /**
     * Returns the field at position columnIndex of rows, or null when the position is out of range
     * or rows is null. Many methods use it to turn a field index into its FilterColumn.
     */
    public app.sheet.filter2.FilterColumn setType(int columnIndex) {
        if (rows != null && columnIndex >= 0 && columnIndex < rows.size()) {
            return (app.sheet.filter2.FilterColumn) rows.get(columnIndex);
        }
        return null;
    }

    /**
	 * 该函数用于根据字段名称查找FilterColumn
	 * @param fieldName
	 * @return
	 */
	public app.sheet.filter2.FilterColumn findRow(String fieldName) {
		if (rows == null) {
			return null;
		}

		// Scans from the end, so with duplicate names the last field wins. The comparison ignores
		// case.
		int index = rows.size();
		while(index-->0){
			app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) rows.get(index);
			if(column.getDisplayName().equalsIgnoreCase(fieldName)){
				return column;
			}
		}

		return null;
	}

    /**
	 * 获取对象的标签范围
	 * @param colIndex 低16位为层序号，高16位为范围上限
	 * @param startCol
	 * @param endCol
	 * @param autoWidth
	 * @return
	 */
	public int[] getSpanBounds(int colIndex, int startCol, int endCol, boolean autoWidth) {
		// autoWidth selects the column area's grid and fields; otherwise the row area's are used.
		app.sheet.filter2.FormulaToken[][] cellGrid = autoWidth ? cellGridCopy : cellGridLast;
		Vector sourceFields = autoWidth ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int rangeStart = 0;
		int rangeEnd = cellGrid[0].length;
		// extent is the upper 16 bits of colIndex read unsigned, and level is the lower 16 bits
		// read signed. Example: (8 << 16) | 1 gives extent 8 and level 1.
		int extent = (char)(colIndex>>16);
		int level;
		// When endCol is past the grid, startCol must be past it too and extent must lie beyond
		// it, which starts at layer 0. Otherwise the result is null.
		if(endCol>=rangeEnd){
			if(startCol<rangeEnd||extent<=rangeEnd){
				return null;
			}
			level = 0;
		}else{
			level = (short)colIndex;
		}

		int bottom = cellGrid.length - 1;
		int index = 0;
		// Descends from layer 0 toward level. On each layer it finds the cells holding startCol
		// and endCol and narrows [rangeStart, rangeEnd) to their shared cell. A selection that
		// crosses two cells of a parent layer gives null.
		while(index<level){

			int startSpan = -1;
            int endSpan = -1;
            int pos = rangeStart;
			app.sheet.filter2.FormulaToken[] colCells = cellGrid[index];
			boolean span = false;

			// span adds one column to each cell of an expandable column-area field, except on the
			// layer just above a trailing placeholder.
			if (autoWidth && index != bottom) {
				Object column = sourceFields.get(index);
				if (column instanceof app.filter.rule.DataItem&&((app.filter.rule.DataItem)column).isExpandable()) {
					if(index != bottom -1 ||((app.sheet.filter2.FilterColumn) sourceFields.get(bottom)).findIndex()!=-2){
						span = true;
					}
				}
			}

			while(pos<rangeEnd){
				app.sheet.filter2.FormulaToken cell = colCells[pos];
				if(cell==null){
					pos++;
					continue;
				}
				int cellLength = cell.getLength();
				int expandLength;
				// expandLength is the largest k, from cellLength down to 2, with an empty cell at
				// pos+k-1, else 1. Columns from pos+expandLength to the cell end hold other tokens
				// of this layer; they form the cell's tail.
				for(expandLength = cellLength;expandLength>1;expandLength--){
					if(colCells[pos+expandLength-1]==null){
						break;
					}
				}
				int wrapLength = pos+cellLength;
				if(span&&wrapLength<rangeEnd){
					cellLength++;
					wrapLength++;
				}

				// startSpan packs pos in the low 16 bits and expandLength above them. A start on
				// the cell's own first column with nothing below it ends the descent at this
				// layer. A start in the tail sets level to -1 and adds one to mark the tail.
				if(startSpan<0&&startCol>=pos&&startCol<wrapLength){
					if(startCol==pos&&(bottom==index||cellGrid[index+1][startCol]==null)){
						level = index;
						break;
					}
					startSpan = pos|expandLength<<16;
					if(startCol>=pos + expandLength){
						level = -1;
						startSpan ++;
					}
				}
				// Same test for endCol.
				if(endSpan<0&&endCol>=pos&&endCol<wrapLength){
					if(endCol==pos&&(bottom==index||cellGrid[index+1][endCol]==null)){
						level = index;
						break;
					}
					endSpan = pos|expandLength<<16;
					if(endCol>=pos + expandLength){
						level = -1;
						endSpan ++;
					}
				}
				if(startSpan>=0&&endSpan>=0){
					break;
				}
				pos = wrapLength;
			}
			if(level == index){
				break;
			}
			// On a tail hit, both ends must fall in the same tail; otherwise the result is null.
			if(level<0){
				if(startSpan!=endSpan){
					return null;
				}
				level = index;
				break;
			}
			// Both ends in one body: the range becomes [pos, pos+expandLength). Example: packed 3
			// | 4 << 16 gives rangeStart 3 and rangeEnd 7.
			if(endSpan>=0&&endSpan==startSpan){
				rangeStart = (char)startSpan;
				rangeEnd = (char)endSpan+(endSpan>>16);
				index++;
				continue;
			}
			return null;
		}

		app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) sourceFields.get(level);
		boolean indent = false;
		int itemCount = 0;
		ItemFlags[] items = null;
		// For the placeholder the items are the value fields, indexed by their position.
		if(column.findIndex()==-2) {
			itemCount = arrows.size();
		}else{
			// indent applies the same one-column widening as span, here for a grouped field on the
			// chosen layer.
			if (autoWidth&&level!=bottom&&column.isGrouped()
					&&(level != bottom - 1||((app.sheet.filter2.FilterColumn) sourceFields.get(bottom)).findIndex()!=-2)) {
				indent = true;
			}
			Vector visibleItems = column.getVisibleItems();
			itemCount = visibleItems.size();
			items = new ItemFlags[itemCount];
			visibleItems.toArray(items);
		}

		// Result layout: [0] layer, [1] first filled column, [2] and [3] items at startCol and
		// endCol, [4] item count, [5] cells listed. [6..9] give the tail offset, the start and end
		// within the tail, and the tail length when startCol is in a tail. From [10] come pairs of
		// item index and cell length.
		int[] output = new int[itemCount*2+10];
		output[0] = level;
		output[1] = rangeStart;
		output[4] = itemCount;
		int matchCount = 0;
		app.sheet.filter2.FormulaToken[] colCells = cellGrid[level];
		// Leading empty columns move output[1] forward. A gap after the first listed cell ends the
		// list, and so does a full output array.
		while(rangeStart<rangeEnd){
			app.sheet.filter2.FormulaToken cell = colCells[rangeStart];
			if(cell==null){
				if(matchCount<=0){
					rangeStart++;
					output[1] = rangeStart;
					continue;
				}
				break;
			}else{
				int itemIndex = matchCount;
				if(items!=null){
					itemIndex = cell.getArg();
				}
				if(matchCount*2+10>=output.length){
					break;
				}
				output[matchCount*2+10] = itemIndex;
				int cellLength = cell.getLength();
				int expandSpan;
				for(expandSpan = cellLength;expandSpan>1;expandSpan--){
					if(colCells[rangeStart+expandSpan-1]==null){
						break;
					}
				}
				int wrapEnd = rangeStart+cellLength;
				if(indent&&wrapEnd<rangeEnd){
					cellLength++;
					wrapEnd++;
				}
				// On layer 0 the last cell stretches to extent when the start lies past its body.
				if(level==0&&wrapEnd==rangeEnd&&extent>rangeEnd&&startCol>=rangeStart+expandSpan){
					cellLength = extent-rangeStart;
					wrapEnd = extent;
				}
				output[matchCount*2+11] = cellLength;
				boolean inTail = false;
				if(startCol>=rangeStart&&startCol<wrapEnd){
					output[2] = itemIndex;
					if (startCol >= rangeStart+expandSpan) {
						inTail = true;
					}
				}
				if(endCol>=rangeStart&&endCol<wrapEnd){
					output[3] = itemIndex;
					if (inTail) {
						int tailStart = rangeStart+ expandSpan;
						output[6] = tailStart -output[1];
						output[7] = startCol - tailStart;
						output[8] = endCol - tailStart;
						output[9] = cellLength-expandSpan;
					}
				}

				rangeStart = wrapEnd;
				matchCount++;
			}
		}
		output[5] = matchCount;

		return output;
	}

	public Vector getListEntries() {
		return arrows;
	}

    public boolean isPending2() {
        return allowCycles;
    }

    /** Whether the grand total row is shown below the table. */
    public boolean showsGrandTotalRow() {
        return showGrandRows;
    }

    /** Whether the grand total column is shown right of the table. */
    public boolean showsGrandTotalColumn() {
        return showGrandColumns;
    }

	public boolean isExpanded2() {
		return this.expanded2;
	}

	public boolean isHidden() {
		return inverted2;
	}

    /** The fields of the filter (page) area, in their order there. */
    public Vector getPageFields() {
        return refs;
    }

    /** All fields of the table (FilterColumn each), with their filter rules. */
    public Vector getFilterColumns() {
        return rows;
    }

    /**
     * The values row cannot be hidden while the data placeholder field is the only field of the
     * column area: that row then carries the captions of the value fields.
     */
    public boolean isValuesRowForced() {
        return allowCycles && columnItems.size() == 1;
    }

    public boolean hasMultipleEntries(){
		if(arrows.size()>=2&&!allowCycles){
			return true;
		}
		return false;
	}

	public boolean isRightOnly() {
		if (columnItems.isEmpty() && arrows.isEmpty() && !rowItems.isEmpty() && !expanded2) {
			return true;
		}
		return false;
	}

	public boolean isRowsOnly() {
		if (columnItems.isEmpty() && arrows.isEmpty() && rowItems.isEmpty() && !refItems.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean hasSubTotal() {
		if (columnItems.isEmpty() && arrows.isEmpty() && !rowItems.isEmpty() && refItems.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isOnlyEntries() {
		if (columnItems.isEmpty()&&!arrows.isEmpty()&&rowItems.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取已分配的字段或系列
	 * 如果asSeries为false，返回当前index项对应的字段
	 * 否则返回系列
	 * @param index
	 * @param asSeries
	 * @return
	 */
	public Object getEntry(int index,boolean asSeries) {
		if ( index >= arrows.size()) {
			return null;
		}
		if (asSeries) {
			return arrows.get(index);
		}
		return setType(((app.sheet.filter2.Series) arrows.get(index)).refreshKind());
	}

	/**
	 * 查找范围列表在字段所在层中覆盖的项序号
	 * toLast为true时使用列区域
	 * 否则使用行区域
	 * @param columnCol
	 * @param currentRow
	 * @param offsetCol
	 * @param offsetRow
	 * @param toLast
	 * @return
	 */
	public int[] findCellsInRegion(int columnCol, Vector currentRow, int offsetCol, int offsetRow, boolean toLast) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		// Turns the field index columnCol into its layer in the area. When the field is absent,
		// the value is used as a layer index exactly as passed.
		int targetRow = sourceFields.size();
        while(targetRow-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(targetRow)).findIndex()==columnCol){
				columnCol = targetRow;
				break;
			}

		}
		Vector matchedTokens = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[columnCol];
		int rangeCount = currentRow.size();
        int startCol;
		// Each range is moved into grid coordinates with the offsets. Ranges that start left of or
		// above the grid are skipped, except the last one, which returns null.
		for(startCol = 0;startCol<rangeCount;startCol++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(startCol);
			int lowerBound = range.getStartColumn()-offsetCol;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol;
			int endRow = range.getEndRow()-offsetRow;
			if(lowerBound<0||startRow<0){
				if(startCol<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			// Column-area lookups read grid columns and fail when the start is past the grid.
			// Row-area lookups read rows and skip such ranges. The end is clipped to the grid.
			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					continue;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			// A range starting on an empty cell may still lie inside an item further left. The
			// nearest token to the left is taken if it is literal and its length reaches startPos.
			fillTokens: {
				if(rowCells[startPos]==null){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									matchedTokens.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			// Collects the literal, variable, string and error tokens within the range.
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()||rowCells[startPos].isStringKind()||rowCells[startPos].isError()){

						matchedTokens.add(rowCells[startPos]);
					}
				}
			}
		}

		if(matchedTokens.isEmpty()){
			return null;
		}

		// Removes repeated tokens by identity, then turns the rest into distinct item indexes
		// (getArg) in reverse order. An empty result gives null above.
		startCol = 0;
		while(startCol<matchedTokens.size()){
			app.sheet.filter2.FormulaToken sample = (app.sheet.filter2.FormulaToken) matchedTokens.get(startCol);
            int compare = startCol+1;
            while(compare<matchedTokens.size()) {
				if (sample == matchedTokens.get(compare)) {
					matchedTokens.remove(compare);
				}
				compare++;
			}
			startCol++;
		}

		IntList indexes = new IntList();
		for(startCol = matchedTokens.size(); startCol-->0;){
			int value = ((app.sheet.filter2.FormulaToken) matchedTokens.get(startCol)).getArg();
			if(!indexes.contains(value)){
				indexes.add(value);
			}
		}

        int[] result = new int[indexes.size()];
        return indexes.toArray();
	}

    /**
     * Works like findCellsInRegion with these differences. Row-area ranges must cover sheet column
     * colIndex+offsetCol (colIndex taken after the layer lookup) or the result is null. A start
     * past the grid returns null in both areas, and the left search runs for the row area only.
     * Only literal and variable tokens count, and repeated item indexes from different tokens stay
     * in the result.
     */
    public int[] findCellsForRange(int colIndex, Vector currentRow, int offsetCol, int offsetRow, boolean toLast) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int targetRow = sourceFields.size();
        while(targetRow-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(targetRow)).findIndex()==colIndex){
				colIndex = targetRow;
				break;
			}

		}

		Vector references = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[colIndex];
		int rangeCount = currentRow.size();

		for(int rangeIndex = 0;rangeIndex<rangeCount;rangeIndex++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(rangeIndex);
			int lowerBound = range.getStartColumn()-offsetCol;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol;
			int endRow = range.getEndRow()-offsetRow;

			// A row-area range that does not cover the layer's sheet column gives null for the
			// whole call.
			if(!toLast&&(range.getStartColumn()>colIndex+offsetCol||
					range.getLastColumn()<colIndex+offsetCol)){
				return null;
			}

			if(lowerBound<0||startRow<0){
				if(rangeIndex<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					return null;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			fillTokens: {
				if(rowCells[startPos]==null&&!toLast){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									references.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()){

						references.add(rowCells[startPos]);
					}
				}
			}
		}

		int refIndex = 0;
		while(refIndex<references.size()){
			app.sheet.filter2.FormulaToken reference = (app.sheet.filter2.FormulaToken) references.get(refIndex);
            int compare = refIndex+1;
            while(compare<references.size()){
				if(reference==references.get(compare)){
					references.remove(compare);
				}
				compare++;
			}
			refIndex++;
		}

		int[] output = new int[references.size()];
		for(int refIndex2 = references.size();refIndex2-->0;){
			output[refIndex2] = ((app.sheet.filter2.FormulaToken) references.get(refIndex2)).getArg();
		}
		return output;
	}

    /**
     * Like findCellsForRange, but without the column coverage test. Column positions are also
     * shifted by the layer minus lastRow, and the left search runs for both areas.
     */
    public int[] findCellsOffset(int colIndex, Vector currentRow, int offsetCol, int offsetRow, boolean toLast, int lastRow) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int currentRowIndex = sourceFields.size();
        while(currentRowIndex-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(currentRowIndex)).findIndex()==colIndex){
				colIndex = currentRowIndex;
				break;
			}

		}

		Vector references = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[colIndex];
		int rangeCount = currentRow.size();
        int rangeIndex;
		for(rangeIndex = 0;rangeIndex<rangeCount;rangeIndex++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(rangeIndex);
			// Example: startColumn 10, offsetCol 2, layer 1 and lastRow 0 give grid column 9.
			int lowerBound = range.getStartColumn()-offsetCol+colIndex-lastRow;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol+colIndex-lastRow;
			int endRow = range.getEndRow()-offsetRow;

			if(lowerBound<0||startRow<0){
				if(rangeIndex<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					return null;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			fillTokens: {
				if(rowCells[startPos]==null){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									references.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()){

						references.add(rowCells[startPos]);
					}
				}
			}
		}



		int refIndex = 0;
		while(refIndex<references.size()){
			app.sheet.filter2.FormulaToken reference = (app.sheet.filter2.FormulaToken) references.get(refIndex);
            int compare = refIndex+1;
            while(compare<references.size()){
				if(reference==references.get(compare)){
					references.remove(compare);
				}
				compare++;
			}
			refIndex++;
		}

		int[] output = new int[references.size()];
		for(int refIndex2 = references.size();refIndex2-->0;){
			output[refIndex2] = ((app.sheet.filter2.FormulaToken) references.get(refIndex2)).getArg();
		}
		return output;
	}

	public boolean clearSelection() {
			return editable;
	}

			public boolean isVisibleAll() {
                return ready3;
            }

	public void setEditable(boolean value) {
		this.editable = value;
	}

	public void setAutoFit(boolean autoWidth) {
		autoFit = autoWidth;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

    public boolean getGroupIndex() {

        return autoFilter;

    }

    public void setAutoFilter(boolean autoFilter) {

        this.autoFilter = autoFilter;

    }

    public void setReversed(boolean autoResize) {
		this.autoResize = autoResize;
	}

	public boolean isReversed() {
		return autoResize;
	}

    public Vector applyFilter() {
		return cache2;
	}

    public void setCache2(Vector cache) {
        this.cache2 = cache;
    }

    public Vector getComments() {
		return comments;
	}

	/**
	 * 获取当前rowIndex行，columIndex列对应的缓存
	 * 值
	 * @param columIndex
	 * @param rowIndex
	 * @return
	 */
	public Object getCellValue(int columIndex,int rowIndex) {
		// Needs cloneCache from refreshWithEditor. It returns null before that, and also when the
		// owner's result cache has no values.
		if (cloneCache == null) {
			return null;
		}
		sheet.cell.AttrValue[][] cache = getOwner2().getResultCache().getValues();
		if (cache == null) {
			return null;
		}

		// cloneCache rows use the unfiltered positions, the same as the owner's cache. Hidden-link
		// fields and empty clone entries read the owner's cache instead.
		sheet.cell.AttrValue entry = ((sheet.cell.AttrValue[]) cloneCache.get(rowIndex))[columIndex];
		if (setType(columIndex).isHiddenLink()) {
			entry = cache[rowIndex][columIndex];
		}
		if (entry == null) {
			entry = cache[rowIndex][columIndex];
		}

		if(entry==null){
			return null;
		}

		// Type 0 entries hold item keys and are resolved through the field's link; other entries
		// carry their value directly.
		if (entry.getType() == 0) {
			return setType(columIndex).getLink().resolveItem(entry).getValue();
		}

		return entry.getValue();
	}

	/**
	 * Returns, for each row of cache2, the item key of field rowIndex (toInt of that row's entry).
	 * The result is null when cache2 is empty or the first row's entry is missing or not of type
	 * 0. layoutChain, processRange and filterByType compare these keys with item ids.
	 */
	public int[] getStyleIndexes(int rowIndex) {
		if (cache2 == null || cache2.size() == 0||
				((sheet.cell.AttrValue[]) cache2.get(0))[rowIndex] == null ||
				((sheet.cell.AttrValue[]) cache2.get(0))[rowIndex].getType() != 0) {
			return null;
		}

		int len = cache2.size();
		int[] result = new int[len];

		int index = len;
		while(index-->0){
			result[index] = ((sheet.cell.AttrValue[]) cache2.get(index))[rowIndex].toInt();
		}

		return result;
	}

	public int getCountPrimary() {
		return countPrimary;
	}

	/**
	 * 未被完全过滤的主字段个数
	 */
	public int getTotalPrimary()
	{
		return colCount2;
	}

	/**
	 * 未被完全过滤的次字段个数
	 */
	public int getTotalSecondary()
	{
		return colCount;
	}

	/**
	 * 次字段生成的元素个数
	 */
	public int getCountSecondary()
	{
		return countSecondary;
	}

	/**
	 * 构建主字段的单元格槽位
	 */
	private void buildPrimarySlots()
	{
		int size = this.columnItems.size();
		// With no column fields, the counts and the column grid are cleared.
		if (size == 0) {
			this.countPrimary = 0;
			this.colCount2 = 0;
			this.formulaRows.add(new FormulaToken(false));
			this.cellGridCopy = null;
			this.colIndexes = null;
			return;
		}
		
		this.countPrimary = 0;
		
		// Fields whose filter state is not yet applied apply it before layout, so their hidden
		// flags are current.
		for (int i = 0; i < size; i++)
		{
			FilterColumn column = (FilterColumn)this.columnItems.get(i);
			if ((column.findIndex() != -2) && (!column.isFilterApplied()) && (column.getFilterState() != 0)) {
				column.applyFilter();
			}
		}

		this.colCount2 = this.countEffective(this.columnItems);
		// Starts one working row per layer, one cell wide; putEntry widens a row as count grows.
		this.cellGrid = new FormulaToken[size][1];
		// Without result rows, only a lone placeholder in the column area is laid out: one
		// value-field token per column, each one column wide.
		if (this.cache2 == null)
		{
			if ((size != 1) || (!this.allowCycles)) {
				return;
			}

			this.cellGridCopy = new FormulaToken[1][1];
			int seriesCount = this.arrows.size();
			for (int m = 0; m < seriesCount; m++) {
				this.addEntry(-2, 0, m, (byte)3, ((Series)this.arrows.get(m)).getFieldIndex(), null);
				if (this.cellGrid[0][this.countPrimary] != null) {
					this.cellGrid[0][this.countPrimary].setExtent(1);
				}
				this.count += 1;
			}
			this.countPrimary = count;
			count = 0;
			
			this.cellGridCopy = this.cellGrid;
			this.cellGrid = null;
			return;
		}

		int cacheSize = this.cache2.size();
		this.rowIndexes = new int[cacheSize];
		// Starts from every row position of cache2, in order; layoutChain narrows them.
		for (int j = 0; j < cacheSize; j++) {
			this.rowIndexes[j] = j;
		}

		// painter gets a fresh list for this build and is dropped afterwards.
		this.painter = new IntList();
		this.rowIndexes = this.layoutChain(this.columnItems, 0, this.rowIndexes, false, true, 0);
		this.painter = null;
		this.colIndexes = this.rowIndexes;
		this.rowIndexes = null;

		// If every layer still holds only its initial empty cell, nothing was laid out and the
		// grid is dropped.
		boolean allEmpty = true;
		int rowCount = this.cellGrid.length;
		if (rowCount == size) {
			for (int n = 0; n < rowCount; n++) {
				if ((this.cellGrid[n].length == 1) && (this.cellGrid[n][0] == null)) {
					continue;
				}
				allEmpty = false;
				break;
			}
		}

		if (allEmpty) {
			this.cellGrid = null;
			rowCount = 0;
		}

		int n = rowCount;

		// Each layer is cut or padded to count, so the layers line up column for column.
		while (--n >= 0)
		{
			FormulaToken[] row = this.cellGrid[n];

			if (row.length != this.count)
			{
				FormulaToken[] resized = new FormulaToken[this.count];

				System.arraycopy(row, 0, resized, 0, Math.min(this.count, row.length));

				this.cellGrid[n] = resized;
			}
		}

		this.cellGridCopy = this.cellGrid;
		this.cellGrid = null;
		// count goes back to 0 so that the row-area build starts at column 0.
		this.countPrimary = this.count;
		this.count = 0;
		if(generator != null){
			this.generator = null;
			this.painter2 = null;
		}
			
	}

	/**
	 * 计算数量的(排除被完全过滤的)
	 */
	private int countEffective(Vector fieldList) {
		// Starts from the field count and subtracts fully filtered fields among all but the last.
		// A placeholder that is not in last place counts as filtered when the first value field's
		// base column is fully filtered. Example: [A fully filtered, B, C] gives 2. Needs a
		// non-empty list.
		int effective = fieldList.size();
		for (int j = 0; j != fieldList.size() - 1; j++) {
			FilterColumn column = (FilterColumn)fieldList.get(j);
			if ((column.findIndex() != -2) && (column.isFullyFiltered()))
				effective--;
			else if ((column.findIndex() == -2) && (j != fieldList.size() - 1) && (((Series)this.arrows.get(0)).getBaseColumn().isFullyFiltered()))
				effective--;
		}
		return effective;
	}

	/**
	 * 构建次字段的单元格槽位
	 */
	private void buildSecondarySlots()
	{
		// Row-area counterpart of buildPrimarySlots with the same steps. hasMultipleEntries
		// decides the lone-placeholder case, the result goes to cellGridLast and countSecondary,
		// and the kept row positions go to ids.
		int size = this.rowItems.size();
		if (size == 0) {
			this.colGroups.add(new FormulaToken(false));
			this.countSecondary = 0;
			this.colCount = 0;
			this.cellGridLast = null;
			this.ids = null;
			return;
		}

		this.countSecondary = 0;
		
		for (int i = 0; i < size; i++)
		{
			FilterColumn column = (FilterColumn)this.rowItems.get(i);
			if ((column.findIndex() != -2) && (!column.isFilterApplied()) && (column.getFilterState() != 0))
				column.applyFilter();
		}

		this.colCount = this.countEffective(this.rowItems);
		this.cellGrid = new FormulaToken[size][1];
		if (this.cache2 == null)
		{
			if ((size != 1) || (!this.hasMultipleEntries())) {
				return;
			}

			int seriesCount = this.arrows.size();
			for (int m = 0; m < seriesCount; m++) {
				this.addEntry(-2, 0, m, (byte)3, ((Series)this.arrows.get(m)).getFieldIndex(), null);
				if (this.cellGrid[0][this.countSecondary] != null) {
					this.cellGrid[0][this.countSecondary].setExtent(1);
				}
				this.count += 1;
			}
			this.countSecondary = count;
			count = 0;
			this.cellGridLast = this.cellGrid;
			this.cellGrid = null;
			return;
		}

		int cacheSize = this.cache2.size();
		this.rowIndexes = new int[cacheSize];
		for (int j = 0; j < cacheSize; j++) {
			this.rowIndexes[j] = j;
		}

		this.painter = new IntList();
		this.rowIndexes = this.layoutChain(this.rowItems, 0, this.rowIndexes, false, true, 0);
		this.painter = null;
		this.ids = this.rowIndexes;
		this.rowIndexes = null;

		boolean allEmpty = true;
		int rowCount = this.cellGrid.length;
		if (rowCount == size) {
			for (int n = 0; n < rowCount; n++) {
				if ((this.cellGrid[n].length == 1) && (this.cellGrid[n][0] == null)) {
					continue;
				}
				allEmpty = false;
				break;
			}
		}

		if (allEmpty) {
			this.cellGrid = null;
			rowCount = 0;
		}

		int n = rowCount;
		while (--n >= 0)
		{
			FormulaToken[] row = this.cellGrid[n];
			if (row.length != this.count)
			{
				FormulaToken[] resized = new FormulaToken[this.count];
				System.arraycopy(row, 0, resized, 0, Math.min(this.count, row.length));
				this.cellGrid[n] = resized;
			}
		}
		this.cellGridLast = this.cellGrid;
		this.cellGrid = null;
		this.countSecondary = this.count;
		this.count = 0;
		
		if(generator != null){
			this.generator = null;
			this.painter2 = null;
		}	
	}

	/**
	 * True when a column or row field isDependent. refreshWithEditor then keeps the pivotItems
	 * snapshot.
	 */
	public boolean hasAnyActive()
	{
		if (this.columnItems != null && this.columnItems.size() != 0) {
			for (int i = 0; i < this.columnItems.size(); i++) {
				FilterColumn column = (FilterColumn)this.columnItems.get(i);
				if (column.isDependent()) {
					return true;
				}
			}
		}
		if (this.rowItems != null && this.rowItems.size() != 0) {
			for (int i = 0; i < this.rowItems.size(); i++) {
				FilterColumn column = (FilterColumn)this.rowItems.get(i);
				if (column.isDependent()) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * 递归地为每一层字段排列项目并生成单元格槽位
	 */
	private int[] layoutChain(Vector fieldList, int depth, int[] colIndex, boolean forceNext, boolean emit, int itemIndex)
	{
		// Lays out layer depth of fieldList for the row positions colIndex and returns the
		// positions to keep. The last layer goes to processRange. With emit false a non-data layer
		// returns right after fetching its items and writes nothing, which lets callers probe
		// deeper layers. forceNext keeps items that have no matching rows, and itemIndex is passed
		// on as processRange's parentType.
		if (depth == fieldList.size() - 1) {
			return this.processRange(fieldList, colIndex, depth, forceNext, emit, itemIndex);
		}
		int[] childResult = null;
		FilterColumn column = (FilterColumn)fieldList.get(depth);
		boolean skipGrouping = false;
		int mSid = -1;
		// mSid is the position of the last data field in the list, or -1 when there is none.
		// skipGrouping is set together with it.
		int search = fieldList.size();
		while (search-- > 0) {
			if (((FilterColumn)fieldList.get(search)).isDataField())
			{
				mSid = search;
				skipGrouping = true;
				break;
			}
		}

		// stillDependent is set by the first data-field link whose first index names a field
		// deeper than this layer or on the other axis (2 against 3). Under cyclic, when that field
		// has a formula, the flag is cleared again if an earlier layer is linked to that same
		// field.
		Vector dataFields = getOwner2().getDataFields();
		boolean stillDependent = false;
		int itemType = column.getAxis();
		for (int j = 0; j < dataFields.size(); j++) {
			int[] linkIndexes = ((CellLink)dataFields.get(j)).getIndexes();
			FilterColumn linkedColumn = (FilterColumn)this.rows.get(linkIndexes[0]);
			int linkedType = linkedColumn.getAxis();
			if ((fieldList.indexOf(linkedColumn) <= depth) && ((itemType != 2) || (linkedType != 3))
					&& ((linkedType != 2) || (itemType != 3))) {
				continue;
			}
			Expression linkedExpression = linkedColumn.getExpression();

			stillDependent = true;
			if (this.cyclic && (linkedExpression.getFormula() != null)) {
				for (int n = 0; n < depth; n++) {
					FilterColumn previous = (FilterColumn)fieldList.get(n);
					//如果曾经出现过，那么就不再是依赖了
					if ((previous.isLinked()) && (previous.getParentIndex() == linkIndexes[0])) {
						stillDependent = false;
						break;
					}
				}
			}

			break;
		}

		if (!column.isDataField()) {
			// No rows, nothing forcing output, nothing linked and the field not always shown: this
			// layer yields null.
			if ((colIndex == null) && (!forceNext) && (this.painter.isEmpty()) && (!stillDependent) && 
					(!column.isAlwaysShown())) {
				return null;
			}
			int fieldIndex = column.findIndex();
			ItemFlags[] items;

			// Dependent fields narrow their items to the current rows; other fields use their full
			// item array.
			if (column.isDependent()) {
				items = column.filterItems(colIndex);
			}
			else {
				items = column.getAllItems();
			}
			if (!emit) {
				return colIndex;
			}

			// With no items, the evaluator's editable flag becomes true at the top layer and false
			// below, and the layer yields null.
			if (items == null) {
				if (depth == 0) {
					this.context4.setEditable(true);
				} else {
					this.context4.setEditable(false);
				}
				return null;
			}

			if (column.getSortInfo() != null) {
				items = sortByValue(items, colIndex, column);
			}

			boolean hasSubtotal = column.hasSubTotal();
			boolean showEmpty = column.showsEmptyItems();
			// blankLine and compactStep apply to axis 2 only. compactStep reserves an extra column
			// for fields that are not compact.
			boolean blankLine = column.getAxis() == 2 ? column.insertsBlankRow() : false;
			boolean compactStep = (column.getAxis() == 2) && (!column.isCompact());
			// beforeDataField means this layer sits just above a trailing data field.
			boolean beforeDataField = (depth == fieldList.size() - 2) && (((FilterColumn)fieldList.lastElement()).isDataField());
			int[] subtotalTypes = column.getSubtotalTypes();
			// outlineSingle means a compact step in outline form with at most one subtotal type
			// and no data field. topSubtotal needs a compact step or hasSourceId, subtotals at the
			// top, not outlineSingle, and at most one subtotal type.
			boolean outlineSingle = compactStep && (column.isOutlineForm()) && (subtotalTypes.length <= 1) && (!skipGrouping);
			boolean topSubtotal = !((!compactStep && !hasSourceId()) || (!column.showsSubtotalAtTop()) || outlineSingle
					|| (subtotalTypes.length > 1));

			int[] styleIndexes;
			// Row keys per field are fetched once per refresh and then reused from indexCache.
			if (this.indexCache.isEmpty()) {
				styleIndexes = getStyleIndexes(fieldIndex);
				this.indexCache.put(Integer.valueOf(fieldIndex), styleIndexes);
			}
			else if (this.indexCache.containsKey(Integer.valueOf(fieldIndex))) {
				styleIndexes = (int[])this.indexCache.get(Integer.valueOf(fieldIndex));
			}
			else {
				styleIndexes = getStyleIndexes(fieldIndex);
				this.indexCache.put(Integer.valueOf(fieldIndex), styleIndexes);
			}

			Expression expression = column.getExpression();

			IntList selectedIndexes = new IntList();
			if (colIndex != null) {
				for (int k2 = 0; k2 < colIndex.length; k2++) {
					selectedIndexes.add(colIndex[k2]);
				}
			}

			for (int k1 = 0; k1 < items.length; k1++) {
				ItemFlags item = items[k1];
				if ((item == null) || (item.isHidden()))
					continue;

				// filtered holds the rows that carry this item, or null when there are none.
				int[] filtered = filterByType(colIndex, fieldIndex, item, styleIndexes);

				// savedCount is the column of this item's token. Putting count back to it discards
				// every column the item used.
				int savedCount = this.count;

				// An item is linked when it is calculated. For an unresolved linked field under
				// cyclic, it is also linked when matchesReference succeeds, unless an earlier
				// related layer blocks the check. Linked fields enter painter and unlinked ones
				// leave it, so deeper layers can see which ancestors are linked.
				boolean linked = item.isCalculated();

				if (!linked && this.cyclic && column.isLinked() && !column.isResolved())
				{
					boolean checkReference = true;
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (!previous.isSkipped() && ((column.getParentIndex() == previous.getParentIndex())
								|| (column.getParentIndex() == previous.findIndex()))) {
							if (this.painter.contains(previous.findIndex())) {
								checkReference = true;
								break;
							}
							checkReference = false;
						}
					}

					if (checkReference) {
						linked = matchesReference(column, expression, styleIndexes, item);
					}
				}

				if (linked) {
					this.painter.add(fieldIndex);
				}
				else {
					int linkPos = this.painter.indexOf(fieldIndex);
					if (linkPos >= 0) {
						this.painter.removeAt(linkPos);
					}
				}

				// Skip rules: a blocked item without rows is dropped. An unlinked item without
				// rows is also dropped unless forceNext, showEmpty or stillDependent keeps it.
				// earlierLinked records a linked field on an earlier layer.
				boolean blocked = false;
				boolean earlierLinked = false;
				if (linked) {
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (this.painter.contains(previous.findIndex())) continue;
						if (linked) {
							if ((previous.isLinked()) && (!previous.isResolved()) && (previous.getParentIndex() == fieldIndex))
							{
								blocked = true;
								break;
							}
						}
						else if ((column.getParentIndex() == previous.getParentIndex()) || 
								(column.getParentIndex() == previous.findIndex()))
						{
							blocked = true;
							break;
						}
					}

					if ((blocked) && (filtered == null)) {
						continue;
					}

				}
				else if ((this.cyclic) && (column.isLinked()) && (!column.isResolved()))
				{
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (!this.painter.contains(previous.findIndex()))
							continue;
						if ((column.getParentIndex() != previous.getParentIndex()) && 
								(column.getParentIndex() != previous.findIndex()))
							continue;
						blocked = true;
						break;
					}

					if ((filtered == null) && ((blocked) || ((!forceNext) && (!showEmpty) && (!stillDependent))))
						continue;
				}
				else if (!this.painter.isEmpty()) {
					for (int i3 = 0; i3 < this.painter.size(); i3++) {
						int linkedIndex = this.painter.get(i3);
						FilterColumn previous = (FilterColumn)this.rows.get(linkedIndex);
						if (fieldList.indexOf(previous) < depth) {
							if ((this.cyclic) && (previous.isLinked()) && (!previous.isResolved()) && 
									(previous.getParentIndex() == column.findIndex()))
							{
								blocked = true;
								break;
							}

							earlierLinked = true;
						}
					}

					if ((blocked) && (filtered == null)) {
						continue;
					}
				}
				else if ((!forceNext) && (filtered == null) && (!showEmpty) && (!stillDependent)) {
					continue;
				}

				// A field that is not linked itself is treated as linked while a deeper data field
				// still depends on it.
				if ((stillDependent) && (!column.isLinked())) {
					linked = true;
				}

				// For items that report not collapsed and are not just above a trailing data
				// field, deeper layers are only probed here (emit false). Collapsed items, and
				// items just above a data field, take the branch below, which writes the deeper
				// layers.
				if (!item.isCollapsed() && !beforeDataField) {
					// With a data field deeper than this layer, the method writes the item token,
					// an optional compact column, subtotal cells, and then one value-field token
					// per value field on layer mSid.
					if ((skipGrouping) && (mSid > depth)) {
						int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, linked | forceNext | (showEmpty && filtered == null), false, 0);

						// With no deeper rows and nothing keeping the item, count is rewound and
						// the item is dropped.
						if ((childIndexes == null) && (!linked) && (!showEmpty) && (!forceNext))
						{
							this.count = savedCount;
							continue;
						}

						// itemSlot is the item's position in the field's full item list. linkSlot
						// is the data field whose indexes match this field and item; it is used
						// with token type 4 for calculated items.
						int itemSlot = 0;
						Vector itemList = column.getItems();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						if (linked) {
							int linkSlot = 0;
							for (int l = 0; l < dataFields.size(); l++) {
								int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
								if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
									linkSlot = l;
									break;
								}
							}

							addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
						} else {
							addEntry(fieldIndex, depth, itemSlot, (byte)1, -2, childIndexes);
						}

						item.setPending(false);

						if (compactStep)
							this.count += 1;

						// Subtotal cells of type 5, one per value field, start at afterCount. With
						// overwrite, putEntry leaves out cells that have no token below them.
						int afterCount = this.count;
						int seriesCount = this.arrows.size();
						if ((hasSubtotal) && (!isHidden()) && (!column.isFullyFiltered())) {
							while (this.count < afterCount + seriesCount) {
								int subSlot = -1;
								Vector subItems = column.getItems();
								int sub = subItems.size();
								while (sub-- > 0) {
									if (subItems.get(sub) == item) {
										subSlot = sub;
										break;
									}
								}

								if ((this.allowCycles && (!this.allowCycles || this.columnItems.size() == 0)) || !blankLine
										|| ((depth >= this.columnItems.size() - 2 || this.columnItems.size() <= 2)
												&& (item.isCollapsed() || !column.isLinked()) && item.isCollapsed())) {
									addEntry(fieldIndex, depth, subSlot, (byte)5, -2, null);
								}
								else {
									putEntry(fieldIndex, depth, subSlot, (byte)5, -2, null, true);
								}
								this.count += 1;
							}
						}

						// count goes back to afterCount, so the value-field tokens on layer mSid
						// take the same columns as the subtotal cells on this layer.
						this.count = afterCount;

						for (int s = 0; s < seriesCount; s++) {
							addEntry(-2, mSid, s, (byte)3, ((Series)this.arrows.get(s)).getFieldIndex(), childIndexes);
							this.count += 1;
						}
					}
					else {
						// With no data field deeper, the item token follows the probe, and then
						// addTotalEntries with expanded false reserves one column.
						int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, linked | forceNext | (showEmpty && filtered == null), false, 0);
						int itemSlot = -1;

						Vector itemList = column.getItems();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						if (linked) {
							int linkSlot = 0;
							for (int l = 0; l < dataFields.size(); l++) {
								int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
								if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
									linkSlot = l;
									break;
								}
							}

							addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
						} else {
							addEntry(fieldIndex, depth, itemSlot, (byte)1, 0, childIndexes);
						}

						addTotalEntries(fieldIndex, subtotalTypes, depth, item, false, childIndexes);
					}
				}
				else {
					// This branch writes the deeper layers first (emit true) and keeps their
					// result in childResult.
					if (compactStep)
						this.count += 1;

					int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, item.isCalculated() | forceNext | (showEmpty && filtered == null), true, 0);
					childResult = childIndexes;
					if ((childIndexes == null) && (!linked) && (!showEmpty) && (!forceNext) && (!earlierLinked)) {
						this.count = savedCount;
						continue;
					}

					int afterCount = this.count;
					// count rewinds to savedCount so the item token lands before its children.
					// Subtotal cells then fill the columns up to afterCount-1, and count returns
					// to afterCount.
					this.count = savedCount;
					if (linked) {
						int itemSlot = -1;
						Vector itemList = column.getItems();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						int linkSlot = 0;
						for (int l = 0; l < dataFields.size(); l++) {
							int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
							if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
								linkSlot = l;
								break;
							}
						}

						addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
					} else {
						int itemSlot = -1;
						Vector itemList = column.getItems();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						addEntry(fieldIndex, depth, itemSlot, (byte)1, -2, childIndexes);
					}

					if ((hasSubtotal) && (!isHidden()) && (!column.isFullyFiltered())) {
						while (this.count < afterCount - 1) {
							this.count += 1;
							int subSlot = -1;
							Vector subItems = column.getItems();
							int sub = subItems.size();
							while (sub-- > 0) {
								if (subItems.get(sub) == item) {
									subSlot = sub;
									break;
								}
							}

							if ((this.allowCycles && (!this.allowCycles || this.columnItems.size() == 0)) || !blankLine
									|| ((depth >= this.columnItems.size() - 2 || this.columnItems.size() <= 2)
											&& (item.isCollapsed() || !column.isLinked()) && item.isCollapsed())) {
								addEntry(fieldIndex, depth, subSlot, (byte)5, -2, null);
							}
							else {
								putEntry(fieldIndex, depth, subSlot, (byte)5, -2, null, true);
							}
						}
					}

					this.count = afterCount;

					// fieldPos is this field's position in the list, compared below with the data
					// field position mSid.
					int fieldPos = -1;
					if (mSid != -1) {
						for (int p = 0; p < fieldList.size(); p++) {
							if (((FilterColumn)fieldList.get(p)).findIndex() == fieldIndex) {
								fieldPos = p;
							}
						}
					}

					// Total cells follow when the item kept children, or is shown empty or linked,
					// and the data-field position allows it.
					if (!outlineSingle && ((childIndexes != null) || (childIndexes == null && showEmpty) || (childIndexes == null && linked))
							&& ((mSid > fieldPos) || (!this.allowCycles) || (mSid == -1) || hasSourceId() || (allCellsFree(true) && !hasSourceId()))) {
						addTotalEntries(fieldIndex, subtotalTypes, depth, item, true, childIndexes);
					}
				}

				// The item's token spans every column used since savedCount.
				if (this.cellGrid[depth][savedCount] != null) {
					this.cellGrid[depth][savedCount].setExtent(this.count - savedCount);
				}

				// A blank column follows the item in axis-2 layouts under the listed conditions.
				if (((!this.allowCycles) || (this.allowCycles && this.columnItems.size() != 0)) && blankLine
						&& ((depth == fieldList.size() - 2) || (depth != fieldList.size() - 1 && topSubtotal)
								|| (!item.isCollapsed() && column.isLinked()) || !item.isCollapsed())) {
					this.count += 1;
				}
			}

			// allCollapsed holds when no visible item of a non-placeholder field above the last
			// layer reports not collapsed.
			boolean allCollapsed = true;
			outer:
			for (int p = 0; p < fieldList.size() - 1; p++) {
				if (((FilterColumn)fieldList.get(p)).findIndex() != -2) {
					Vector visibleItems = ((FilterColumn)fieldList.get(p)).getVisibleItems();
					for (int v = 0; v < visibleItems.size(); v++) {
						if (!((ItemFlags)visibleItems.get(v)).isCollapsed()) {
							allCollapsed = false;
							break outer;
						}
					}
				}
			}

			FilterColumn lastColumn = (FilterColumn)fieldList.lastElement();
			// At the top layer with all items collapsed, total cells for the last field's visible
			// items are appended, unless that field puts its subtotals at the top.
			if ((lastColumn.findIndex() != -2) && (depth == 0) && allCollapsed && !lastColumn.showsSubtotalAtTop()) {
				int[] lastStyles = getStyleIndexes(lastColumn.findIndex());
				int[] lastTypes = lastColumn.getSubtotalTypes();
				Vector lastItems = lastColumn.getVisibleItems();
				for (int v = 0; v < lastItems.size(); v++) {
					ItemFlags lastItem = (ItemFlags)lastItems.get(v);
					int[] lastFiltered = filterByType(colIndex, lastColumn.findIndex(), lastItem, lastStyles);
					if (!lastItem.isHidden()) {
						addTotalEntries(lastColumn.findIndex(), lastTypes, fieldList.size() - 1, lastItem, true, lastFiltered);
					}
				}
			}
		}
		else {
			// Data-field layer: one type-3 token per value field, plus an extra column when
			// allowCycles holds and the first base column is not compact. Then come the deeper
			// layers, with the value-field position as itemIndex. Each token spans the columns the
			// deeper layers used.
			if (!emit) {
				return colIndex;
			}

			Series localSeries = (Series)this.arrows.get(0);
			FilterColumn baseColumn = localSeries.getBaseColumn();
			boolean seriesStep = (this.allowCycles) && (!baseColumn.isCompact());

			int seriesCount = this.arrows.size();
			for (int j1 = 0; j1 < seriesCount; j1++) {
				int savedCount = this.count;
				this.addEntry(-2, depth, j1, (byte)3, localSeries.getFieldIndex(), colIndex);
				if (seriesStep) this.count += 1;
				this.layoutChain(fieldList, depth + 1, colIndex, forceNext, emit, j1);
				if (this.cellGrid[depth][savedCount] != null) {
					this.cellGrid[depth][savedCount].setExtent(this.count - savedCount);
				}
			}
		}

		// A data-field layer below the top, followed by a field with group info, returns null.
		if ((depth != 0) && (((FilterColumn)fieldList.get(depth)).isDataField()) && (childResult == null) && ((depth + 1 < fieldList.size()) && 
				(((FilterColumn)fieldList.get(depth + 1)).getGroupInfo() != null)))
		{
			return null;
		}

		return colIndex;
	}

    /**
     * Writes one aggregate per value field next to (row, col). vertical uses the column grid and
     * needs allowCycles; otherwise the row grid is used. Returns false when the grid is missing or
     * a layer is empty.
     */
    public boolean writeDataValues(boolean vertical, SheetModel2 sheet, int row, int col) {
        boolean axisEnabled = vertical ? allowCycles : hasMultipleEntries();
        int gridComplete = 1;
        FormulaToken[][] grid = vertical ? cellGridCopy : cellGridLast;
        if (grid != null && grid.length != 0) {
            int length = grid.length;
            while (length-- > 0) {
                if (grid[length] == null || grid[length].length == 0) {
                    gridComplete = 0;
                    break;
                }
            }
        } else {
            gridComplete = 0;
        }
        if (!axisEnabled && vertical || gridComplete == 0) {
            return false;
        }
        Vector vect = new Vector();
        Vector list = arrows;
        int count = list.size();
        for (int a = 0; a < count; a++) {
            Series series = (Series) list.get(a);
            FilterColumn column = series.getAttr();
            int columnId = column.findIndex();
            int[] ids1;
            // ids1 holds, for each result row, the item key of the value field's base column;
            // link-special fields use the row positions themselves. A field index past the row
            // width skips that value field.
            if (!column.isLinkSpecial()) {
                if (columnId >= ((AttrValue[]) cache2.get(0)).length) {
                    continue;
                }
                int c = cache2.size();
                ids1 = new int[c];
                for (int b = 0; b < c; b++) {
                    ids1[b] = ((AttrValue[]) cache2.get(b))[columnId].toInt();
                }
            } else {
                ids1 = new int[cache2.size()];
                int b = ids1.length;
                while (--b >= 0) {
                    ids1[b] = b;
                }
            }
            vect.removeAllElements();
            // Rows are taken in the laid-out order of colIndexes or rowIndexes when that array
            // exists. Keys of -1 are skipped.
            int[] arr = vertical ? colIndexes : rowIndexes;
            if (arr != null) {
                for (int b = 0; b < arr.length; b++) {
                    if (ids1[arr[b]] != -1) {
                        if (column.isLinkSpecial()) {
                            vect.add(column.getCachedValue(ids1[arr[b]]));
                        } else {
                            vect.add(column.getLink().getItemValue(ids1[arr[b]], true));
                        }
                    }
                }
            } else {
                for (int b = 0; b < ids1.length; b++) {
                    if (ids1[b] != -1) {
                        if (column.isLinkSpecial()) {
                            vect.add(column.getCachedValue(ids1[b]));
                        } else {
                            vect.add(owner3.getCellValue(columnId, ids1[b]));
                        }
                    }
                }
            }
            // the last data field lands on the given cell, earlier ones before it
            int targetRow = row;
            // Example: three value fields and col 10 place them at columns 8, 9 and 10. Vertically
            // the rows move in the same way instead.
            int targetCol = col + a - count + 1;
            if (vertical) {
                targetRow = row + a - count + 1;
                targetCol = col;
            }
            putCellValue(sheet, targetRow, targetCol,
                    BorderPainter.aggregate(series.getState(), vect, 0, vect.size()));
            // A custom number format is applied on a copy of the cell's existing style, or on a
            // new style when the cell has none.
            if (series.getFormatIndex() > 0 && series.getFormatObject() != null) {
                CellStyle2 old = sheet.getCellStyle(targetRow, targetCol);
                CellStyle2 attributes;
                if (old == null) {
                    attributes = new CellStyle2(sheet);
                } else {
                    CellStyle2 copy = new CellStyle2(sheet);
                    copy.copyFrom(old);
                    attributes = copy;
                }
                attributes.customFormat = true;
                attributes.formatIndex = series.getFormatIndex();
                attributes.formatObject = series.getFormatObject();
                sheet.applyCellStyle(targetRow, targetCol, attributes, null);
            }
        }
        return true;
    }

    private void putCellValue(SheetModel2 sheet, int row, int col, Object content) {
        // Null content becomes cellValue or 0L. After that, null and empty-string content are not
        // written, so the cell keeps what it had.
        if (content == null) {
            if (replaceEmpty) {
                content = cellValue;
            } else {
                content = 0L;
            }
        } else if (content instanceof ErrorValue && replaceErrors) {
            content = value;
        }
        if (content != null && (!(content instanceof String) || ((String) content).length() != 0)) {
            sheet.setCellValue(row, col, content);
        }
    }

    /**
     * The low four bits of the key select the list, the bits from 8 up the index in it.
     */
    public Object getItemByKey(int key) {
        // Example: key (4 << 8) | 3 returns rowItems.get(4), and key (7 << 8) | 0 returns field 7
        // of rows. Other low values, and negative or too-large indexes, give null.
        Vector items;
        switch (key & 0xf) {
            case 0:
                return setType(key >> 8);
            case 1:
                items = pageItems;
                break;
            case 2:
                items = columnItems;
                break;
            case 3:
                items = rowItems;
                break;
            case 6:
                items = arrows;
                break;
            default:
                return null;
        }
        int index;
        if (items != null && (index = key >> 8) >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public PivotTableStyle isLinkDate() {
        return cache;
    }

    /**
     * Takes the manager's current style on first use; later calls return that stored style even if
     * the manager's current style changes.
     */
    public PivotTableStyle getOrCreateCache(PivotStyleManager manager) {
        if (cache != null)
            return cache;
        cache = manager.getCurrentStyle();
        return cache;
    }

    public void setCache(PivotTableStyle style) {
        cache = style;
    }

    public ItemFlags[] getRanges() {
        return heights;
    }

    public FormulaToken[][] isPending() {
        return cellGridCopy;
    }

    public FormulaToken[][] getVertGrid() {
        return cellGridLast;
    }

    /**
     * True when a non-placeholder column or row field isShown.
     */
    public boolean isFiltered() {
        int count2 = columnItems.size();
        int a;
        if (count2 > 0) {
            a = count2;
            while (a-- > 0) {
                if (((FilterColumn) columnItems.get(a)).findIndex() != -2
                        && ((FilterColumn) columnItems.get(a)).isShown())
                    return true;
            }
        }
        count2 = rowItems.size();
        if (count2 > 0) {
            a = count2;
            while (a-- > 0) {
                if (((FilterColumn) rowItems.get(a)).findIndex() != -2
                        && ((FilterColumn) rowItems.get(a)).isShown())
                    return true;
            }
        }
        return false;
    }

    /**
     * Per-area form of isFiltered; table1 picks the column area.
     */
    public boolean hasCellInList(boolean table1) {
        Vector filters = table1 ? columnItems : rowItems;
        if (filters.isEmpty()) {
            return false;
        }
        int count = filters.size();
        while (count-- > 0) {
            if (((FilterColumn) filters.get(count)).findIndex() != -2
                    && ((FilterColumn) filters.get(count)).isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the area is non-empty and every non-placeholder field isHidden. An area holding
     * only the placeholder counts as true.
     */
    public boolean allCellsFree(boolean table2) {
        Vector filters = table2 ? columnItems : rowItems;
        if (filters.isEmpty()) {
            return false;
        }
        int count = filters.size();
        while (count-- > 0) {
            if (((FilterColumn) filters.get(count)).findIndex() != -2
                    && !((FilterColumn) filters.get(count)).isHidden()) {
                return false;
            }
        }
        return true;
    }

    public boolean isRecalcNeeded() {
        return grouped2;
    }

    public boolean getBinding() {
        return dirty3;
    }

    /**
     * For a column or row field: false when it is the last of more than two fields. True when it
     * is first, second after a leading placeholder, or when the first field is a non-placeholder
     * with isLinkEnabled. Fields in other areas give false. Example: in [A,B,C], C gives false.
     */
    public boolean canMoveCell(int row) {
        FilterColumn filter = (FilterColumn) rows.get(row);
        Vector vect = null;
        if (filter.getType() == 2) {
            vect = columnItems;
        } else if (filter.getType() == 3) {
            vect = rowItems;
        }
        if (vect != null) {
            int ii = vect.indexOf(filter);
            if (vect.size() > 2 && ii == vect.size() - 1) {
                return false;
            }
            if (ii == 0 || (ii == 1 && ((FilterColumn) vect.firstElement()).findIndex() == -2) ||
                    (((FilterColumn) vect.firstElement()).findIndex() != -2
                            && ((FilterColumn) vect.firstElement()).isLinkEnabled())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the column, row and value lists and pageItems are all empty; refs is not
     * consulted.
     */
    public boolean restoreChangedValues() {
        if (columnItems.isEmpty() && rowItems.isEmpty()
                && arrows.isEmpty() && pageItems.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * True only while grouped2 and done are both false.
     */
    public boolean getSourceId() {
        if (grouped2 || done) {
            return false;
        }
        return true;
    }

    public boolean getLevel() {
        if (columnItems.isEmpty() && arrows.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns one aggregate per value field over all result rows, for totals. single selects the
     * column area and returns null unless allowCycles; the non-single form does not return early.
     */
    public Vector collectValues(boolean single, SheetModel2 sheet) {
        Vector values = new Vector();
        if (single ? !allowCycles : !hasMultipleEntries()) {
            if (single)
                return null;
        }

        Vector vect = new Vector();
        Vector list = arrows;
        int count = list.size();
        SheetHost cell = null;
        int b, c;
        int[] arr = null;
        int offset;
        // Finds, among the sheet's pivots, the evaluator whose definition is this layout; it
        // evaluates data-field formulas below.
        PivotStyleManager manager = (PivotStyleManager) sheet.getSheet().getProperty(14);
        SheetHost[] sheets = manager != null ? manager.getAllPivots() : null;
        {
            if (sheets != null) {
                b = sheets.length;
                while (--b >= 0) {
                    if (((FormulaEvaluator) sheets[b]).getDefinition() == this) {
                        cell = sheets[b];
                        break;
                    }
                }
            }
        }
        Vector vc1 = new Vector();
        Vector vc2 = new Vector();
        Vector vc3 = new Vector();
        // vc1 lists the first index of each of the owner's data fields.
        Vector vc0 = getOwner2().getDataFields();
        if (vc0 != null && vc0.size() != 0) {
            for (offset = 0; offset < vc0.size(); offset++)
                vc1.add((((CellLink) vc0.get(offset)).getIndexes()[0]));
        }
        for (int a = 0; a < count; a++) {
            Series series = (Series) list.get(a);
            FilterColumn column = series.getAttr();
            if (column == null)
                continue;
            // data-field formulas whose first index is this series' start
            int colIndex = series.getStart();
            // For a series whose start is one of those indexes, vc3 collects the second indexes of
            // the matching data fields and vc2 their positions.
            if (vc1.contains(colIndex)) {
                vc3.removeAllElements();
                vc2.removeAllElements();
                for (offset = 0; offset < vc0.size(); offset++) {
                    arr = ((CellLink) vc0.get(offset)).getIndexes();
                    if (arr[0] == colIndex) {
                        vc3.add(arr[1]);
                        vc2.add(offset);
                    }
                }
            }

            int columnId = column.findIndex();
            int[] ids1 = null;
            if (!column.isLinkSpecial()) {
                if (columnId >= ((AttrValue[]) cache2.get(0)).length)
                    continue;
                c = cache2.size();
                ids1 = new int[c];
                for (b = 0; b < c; b++) {
                    ids1[b] = ((AttrValue[]) cache2.get(b))[columnId].toInt();
                }
            } else {
                ids1 = new int[cache2.size()];
                for (b = ids1.length; --b >= 0; ) {
                    ids1[b] = b;
                }
            }
            vect.removeAllElements();
            // Link-special fields without cached values load them first; which loader runs depends
            // on the sheet settings level.
            if (column.isLinkSpecial() && column.getCachedValues() == null) {
                if (sheet.getSheet().getSettings().getLevel(0) >= 41) {
                    getOwner2().getEngine().getValueAt(cell, columnId);
                } else {
                    ((FormulaEvaluator) cell).getTable().getSourceValue(cell, columnId);
                }
            }
            // Without column fields, the non-single form reads rows in rowIndexes order; otherwise
            // it uses colIndexes.
            if (!single && (columnItems == null || columnItems.size() <= 0 || series == null))
                arr = rowIndexes;
            else
                arr = colIndexes;
            if (arr == null || ids1 == null) {
                if (ids1 != null) {
                    for (b = 0; b < ids1.length; b++) {
                        if (ids1[b] != -1) {
                            if (column.isLinkSpecial()) {
                                vect.add(column.getCachedValue(ids1[b]));
                            } else {
                                vect.add(owner3.getItem(columnId).getEntry(ids1[b]).getValue());
                            }
                        }
                    }
                }
            } else {
                // Rows whose key is -1 contribute their raw cached value.
                int[] box = (int[]) arr.clone();
                for (b = 0; b < arr.length; b++) {
                    if (ids1[arr[b]] == -1) {
                        AttrValue attr = ((AttrValue[]) cache2.get(arr[b]))[columnId];
                        vect.add(attr.getValue());
                    } else if (column.isLinkSpecial()) {
                        vect.add(column.getCachedValue(ids1[arr[b]]));
                    } else {
                        box[b] = ids1[arr[b]];
                        vect.add(column.getLink().getItemValue(ids1[arr[b]], true));
                    }
                }
            }
            // Formulas of the matching data fields are evaluated with the evaluator expanded, and
            // its previous setting is restored afterwards. Their results join the values being
            // aggregated.
            if (vc3.size() > 0) {
                for (b = 0; b < vc2.size(); b++) {
                    if (!column.isLinkSpecial() || ((CellLink) owner3.getDataFields().get(((Integer) vc2.get(b)).intValue())).getIndexes()[0] != series.getStart()) {
                        SheetStorage range1 = ((CellLink) owner3.getDataFields().get((Integer) vc2.get(b))).getFormula();
                        ((FormulaEvaluator) cell).setSpan(a);
                        if (range1 != null) {
                            boolean expanded = ((FormulaEvaluator) cell).getExpanded();
                            ((FormulaEvaluator) cell).setExpanded(true);
                            Object singleValue = ((FormulaEvaluator) cell).evaluateFullRange(range1);
                            ((FormulaEvaluator) cell).setExpanded(expanded);
                            vect.add(singleValue);
                        }
                    }
                }
            }
            // Link-special fields aggregate with function 0, others with the series state.
            Object size = BorderPainter.aggregate(column.isLinkSpecial() ? 0 : series.getState(), vect, 0, vect.size());
            values.add(size);
        }
        return values;
    }

    /**
     * Position of the placeholder in the row area, or -1 when allowCycles holds, the area is
     * empty, or the placeholder is absent.
     */
    public int clearItems() {
        int a;
        if (allowCycles || rowItems.size() == 0) {
            return -1;
        }
        a = rowItems.size();
        while (a-- > 0) {
            if (((FilterColumn) rowItems.get(a)).findIndex() == -2)
                return a;
        }
        return -1;
    }

    /**
     * Position of the placeholder in the column area while allowCycles holds, else -1.
     */
    public int findLastIndexFirst() {
        int a;
        if (!allowCycles)
            return -1;
        a = columnItems.size();
        while (a-- > 0) {
            if (((FilterColumn) columnItems.get(a)).findIndex() == -2)
                return a;
        }
        return -1;
    }

    /**
     * Resolves cell (ri, ci) of an area grid to a token or a field array. For the column area
     * (table4) the indexes are swapped so ri is the layer. bitFlags 4 asks for the fields outside
     * the area on the bottom layer, 8 returns the raw token, and 1 accepts literal, variable and
     * error tokens. Returns null outside the grid.
     */
    public Object findCell(int ri, int ci, int bitFlags, boolean bUp, boolean table4) {
        int a, b, c;
        FormulaToken[][] grid = table4 ? cellGridCopy : cellGridLast;
        Vector filters = table4 ? columnItems : rowItems;
        int endRow = -1;
        boolean vert = false;
        boolean bLast = false;

        if (grid == null)
            return null;
        if (table4) {
            endRow = ri;
            ri = ci;
            ci = endRow;
        }
        if (ri >= grid.length || ci >= grid[ri].length)
            return null;
        Object value = null;

        // vert holds when there is more than one field and every field isLoaded or isShown.
        c = filters.size();
        vert = c > 1;
        for (a = 0; a <= c - 1; a++) {
            if (((FilterColumn) filters.get(a)).isLoaded() || ((FilterColumn) filters.get(a)).isShown()) {
                continue;
            }
            vert = false;
            break;
        }
        if (table4 && vert) {
            // bLast: the bottom layer, or the layer above a trailing placeholder, has a token at
            // ci.
            bLast = ((FilterColumn) filters.lastElement()).findIndex() == -2 ? grid[grid.length - 2][ci] != null : grid[grid.length - 1][ci] != null;
        }

        if ((bitFlags & 4) != 0
                && (table4 && vert ? bLast
                : (ri == c - 1 && grid[ri][ci] != null
                || ri == c - 2 && ((FilterColumn) filters.get(c - 1)).findIndex() == -2))) {
            // Fields of rows that are not in this area, packed into an array.
            Vector arr1 = rows;
            int areaCnt = 0;
            FilterColumn[] areas = new FilterColumn[arr1.size()];
            for (b = 0; b < arr1.size(); b++) {
                if (!filters.contains(arr1.get(b))) {
                    areas[areaCnt++] = (FilterColumn) arr1.get(b);
                }
            }
            FilterColumn[] fcs = new FilterColumn[areaCnt];
            System.arraycopy(areas, 0, fcs, 0, areaCnt);
            return fcs;
        }

        if (table4 && vert) {
            for (a = 0; a < grid.length; a++) {
                if (grid[a][ci] != null) {
                    ri = a;
                }
            }
        }
        if (grid[ri][ci] != null) {
            {
                if ((bitFlags & 8) != 0) {
                    return grid[ri][ci];
                } else if ((bitFlags & 1) != 0
                        && (grid[ri][ci].isLiteral() ||
                        grid[ri][ci].isVariable() ||
                        grid[ri][ci].isError())) {
                    if (bUp && ri == grid.length - 1) {
                        Vector arr1 = rows;
                        int areaCnt = 0;
                        FilterColumn[] areas = new FilterColumn[arr1.size()];
                        for (b = 0; b < arr1.size(); b++) {
                            if (!filters.contains(arr1.get(b))) {
                                areas[areaCnt++] = (FilterColumn) arr1.get(b);
                            }
                        }
                        FilterColumn[] fcs = new FilterColumn[areaCnt];
                        System.arraycopy(areas, 0, fcs, 0, areaCnt);
                        return fcs;
                    }
                    value = grid[ri][ci];
                } else if (grid[ri][ci].isStringKind()) {
                    value = null;
                } else if (grid[ri][ci].isFunction()) {
                    value = ((Series) arrows.get(grid[ri][ci].getArg())).getAttr();
                } else {
                    // On the bottom layers the lookup repeats with bUp false. For the column area
                    // the indexes are swapped back first, because the callee swaps them again.
                    if (ri == c - 1 || (ri == c - 2 && ((FilterColumn) filters.get(c - 1)).findIndex() == -2)) {
                        if (table4) {
                            return findCell(ci, ri, bitFlags, false, table4);
                        } else {
                            return findCell(ri, ci, bitFlags, false, table4);
                        }
                    }
                    value = grid[ri][ci];
                }
                return value;
            }
        }

        // For an empty cell in the column area, ri is read as a count over the fields that are not
        // shown, plus the last field, and becomes the layer of the field at that count.
        for (b = endRow = 0; b < c; b++) {
            if (((FilterColumn) filters.get(b)).isShown() && b != c - 1) {
                continue;
            }
            if (table4) {
                endRow++;
            }
            if (endRow > ri) {
                ri = b;
                break;
            }
        }
        // Walks up from that layer to the nearest token at ci. A string token gives null, and a
        // bottom-layer token goes through the repeated lookup.
        for (a = ri; a-- > 0; ) {
            if (grid[a][ci] != null) {
                if (grid[a][ci].isStringKind()) {
                    return null;
                }
                if (a == c - 1 || (a == c - 2 && ((FilterColumn) filters.get(c - 1)).findIndex() == -2)) {
                    if (table4) {
                        return findCell(ci, a, bitFlags, false, table4);
                    } else {
                        return findCell(a, ci, bitFlags, false, table4);
                    }
                }
                return grid[a][ci];
            }
        }
        // For the column area, if no token lies below ri, the result is null.
        if (table4) {
            vert = true;
            for (b = ri + 1; b < grid.length; b++) {
                if (grid[b][ci] != null) {
                    vert = false;
                    break;
                }
            }
            if (vert) {
                return null;
            }
        }

        // Otherwise the result is the nearest token to the left on layer ri.
        for (b = ci; b-- > 0; ) {
            if (grid[ri][b] != null) {
                if (grid[ri][b].isFunction()) {
                    return ((Series) arrows.get(grid[ri][b].getArg())).getAttr();
                } else if (grid[ri][b].isStringKind()) {
                    return null;
                }
                return grid[ri][b];
            }
        }
        return null;
    }

    public void setDefinedName(String s) {
        owner3.setDefinedName(s);
    }

    public String getViewFlags() {
        return owner3.getDefinedName();
    }

    /**
     * Bare layout with empty lists, used by the copy methods. The caller fills owner3 and the rest
     * of the state.
     */
    private CellRangeResolver(AppContext2 ct) {
        context2 = ct;

        rows = new Vector();
        columnItems = new Vector();
        rowItems = new Vector();
        pageItems = new Vector();
        arrows = new Vector();
    }

    /**
     * Display names in rows order, so position i names field i.
     */
    public String[] getFlags() {
        String[] names = new String[rows.size()];
        for (int a = 0; a < names.length; a++) {
            names[a] = ((FilterColumn) rows.get(a)).getDisplayName();
        }
        return names;
    }

    /**
     * Value field names in arrows order; unlike getItemNames, this returns an empty array rather
     * than null when there are none.
     */
    public String[] isExpanded() {
        String[] names = new String[arrows.size()];
        int a = names.length;
        while (a-- > 0) {
            names[a] = ((Series) arrows.get(a)).getName();
        }
        return names;
    }

    /**
     * True after resetState, which sets all three flags read here.
     */
    public boolean isStable() {
        if (grouped2 && done && dirty3) {
            return true;
        }
        return false;
    }

    /**
     * Sets the four state flags and resets each field's flags. The placeholder in the column area
     * is not in rows, so it is reset separately. This relies on allowCycles being true only while
     * the column area holds the placeholder, because findLastIndexFirst returns -1 otherwise.
     */
    public void resetState() {
        grouped2 = true;
        dirty3 = true;
        done = true;
        ended = true;
        int a;
        a = rows.size();
        while (a-- > 0) {
            ((FilterColumn) rows.get(a)).resetFlags();
        }
        if (allowCycles) {
            a = findLastIndexFirst();
            ((FilterColumn) columnItems.get(a)).resetFlags();
        }
    }

    /**
     * Sets done and ended, clears grouped2 and dirty3, and makes each field visible-only; the
     * column-area placeholder is treated the same way.
     */
    public void suspend() {
        done = true;
        ended = true;
        grouped2 = false;
        dirty3 = false;
        int a = rows.size();
        while (a-- > 0) {
            ((FilterColumn) rows.get(a)).setVisibleOnly();
        }
        if (allowCycles) {
            a = findLastIndexFirst();
            ((FilterColumn) columnItems.get(a)).setVisibleOnly();
        }
    }

    /**
     * True after suspend, which sets done and clears grouped2.
     */
    public boolean isReady() {
        if (done && !grouped2) {
            return true;
        }
        return false;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isEnded() {
        return ended;
    }

    /**
     * Clears all four state flags. Each field's items are hidden through hideAll and
     * setExpanded(false) is called on it. setExpanded2(true) calls this.
     */
    public void disable() {
        done = false;
        ended = false;
        grouped2 = false;
        dirty3 = false;
        int a = rows.size();
        while (a-- > 0) {
            ((FilterColumn) rows.get(a)).hideAll();
            ((FilterColumn) rows.get(a)).setExpanded(false);
        }
        if (allowCycles) {
            a = findLastIndexFirst();
            ((FilterColumn) columnItems.get(a)).hideAll();
        }
    }

    public void applyVisibility(boolean flag) {
        int a = rows.size();
        while (a-- > 0) {
            ((FilterColumn) rows.get(a)).setShowDate(flag);
        }
    }

    /**
     * True for an empty field list, and otherwise only when every field isShowDate.
     */
    public boolean allChecked() {
        int a = rows.size();
        while (a-- > 0) {
            if (!((FilterColumn) rows.get(a)).isShowDate()) {
                return false;
            }
        }
        return true;
    }

    public void applyFlag(boolean flag) {
        int a = rows.size();
        while (a-- > 0) {
            ((FilterColumn) rows.get(a)).setGrouped(flag);
        }
    }

    public void setInverted2(boolean bInvert) {
        extended = bInvert;
    }

    public boolean isInverted2() {
        return extended;
    }

    /**
     * Collects the ids of all refs, arrows, column items and row items.
     */
    public Vector collectIds() {
        // Order: filter, value, column and row entries. The placeholder contributes -2 and
        // duplicates stay, since callers only test with contains.
        Vector vector = new Vector();
        if (this.refs != null) {
            for (int i = 0; i < this.refs.size(); i++) {
                vector.add(Integer.valueOf(((Ref) this.refs.get(i)).getLevel()));
            }
        }
        if (this.arrows != null) {
            for (int i = 0; i < this.arrows.size(); i++) {
                vector.add(Integer.valueOf(((Series) this.arrows.get(i)).refreshKind()));
            }
        }
        if (this.columnItems != null) {
            for (int i = 0; i < this.columnItems.size(); i++) {
                vector.add(Integer.valueOf(((FilterColumn) this.columnItems.get(i)).findIndex()));
            }
        }
        if (this.rowItems != null) {
            for (int i = 0; i < this.rowItems.size(); i++) {
                vector.add(Integer.valueOf(((FilterColumn) this.rowItems.get(i)).findIndex()));
            }
        }
        return vector;
    }

    /**
     * Returns the last column or row item whose index is -2, or, when neither
     * list is searched, a new item built from the arrows.
     */
    public FilterColumn findBlankItem() {
        // The object built from arrows in the last case is not added to any area. A searched area
        // that lacks the placeholder gives null.
        FilterColumn f2;
        int i;
        if (this.allowCycles) {
            for (i = this.columnItems.size(); i-- > 0; ) {
                f2 = (FilterColumn) this.columnItems.get(i);
                if (f2.findIndex() == -2) {
                    return f2;
                }
            }
        } else if (this.hasMultipleEntries()) {
            for (i = this.rowItems.size(); i-- > 0; ) {
                f2 = (FilterColumn) this.rowItems.get(i);
                if (f2.findIndex() == -2) {
                    return f2;
                }
            }
        } else {
            return new FilterColumn(this.arrows);
        }
        return null;
    }

    /**
     * Collects, for each grid row, the nearest non-null token at or before the selected index.
     * If useRow is true the copy grid and the row index are used, otherwise the last grid
     * and the column index.
     */
    public Vector collectCells(int row, int col, Vector out, boolean useRow) {
        // Returns null instead of out when the selected column is empty on every layer.
        FormulaToken[][] f2 = useRow ? this.cellGridCopy : this.cellGridLast;
        if (f2 == null || f2.length == 0) {
            return out;
        }
        int sel = useRow ? row : col;
        if (sel >= f2[0].length) {
            return out;
        }
        boolean allNull = true;
        for (int i = f2.length; i-- > 0; ) {
            if (f2[i][sel] != null) {
                allNull = false;
                break;
            }
        }
        if (allNull) {
            return null;
        }
        // Layers are read from the bottom up. Example: bottom token at column 5, top token at
        // column 2, sel 5: the bottom token is found at 5, then the top layer is searched from 5
        // down and finds column 2.
        for (int i = f2.length; i-- > 0; ) {
            // the search position carries over from one row to the next
            for (; sel >= 0; sel--) {
                if (f2[i][sel] != null) {
                    out.add(f2[i][sel]);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Built-in default caption while label is null.
     */
    public String getLabel() {
        return this.label == null ? "数据" : this.label;
    }

    public void setLabel(String label) {
        // Setting the text getLabel already returns, including the default, leaves label
        // unchanged, so an unset label stays null.
        if (this.getLabel().equals(label)) {
            return;
        }
        this.label = label;
    }

    public void setCollapsed2(boolean collapsed) {
        this.allowCycles = collapsed;
    }

    /**
     * Return the name of all arrows in list arrows.
     */
    public String[] getItemNames() {
        if (this.arrows == null || this.arrows.size() == 0) {
            return null;
        }
        int size = this.arrows.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = ((Series) this.arrows.get(i)).getName();
        }
        return result;
    }

    /**
     * Writes the headers and item labels of one area onto host at (row, col); vertical selects the
     * column area. Nothing happens when no pivot is found at that cell.
     */
    public void renderItems(SheetModel2 host, int row, int col, boolean vertical, boolean flag) {
        MainFrame table = SheetInteractions.findPivot(host, row, col);
        if (table == null) {
            return;
        }
        Vector items = vertical ? this.columnItems : this.rowItems;
        int itemsCount = items.size();
        // hasDateOrGrp holds when some field of type 2 or 3 is shown. It leads to a single caption
        // cell instead of per-field names.
        boolean hasDateOrGrp = false;
        int i = itemsCount;
        while (i-- > 0) {
            FilterColumn item = (FilterColumn) items.get(i);
            if ((item.getType() == 2 || item.getType() == 3) && item.isShown()) {
                hasDateOrGrp = true;
                break;
            }
        }
        // empty holds when the row area has one field while several value fields exist, and
        // isExpanded2 or isHiddenLink is false. The caption row is then not written, and the grid
        // starts at row instead of row + 1.
        boolean empty = !vertical && this.hasMultipleEntries() && items.size() == 1 && !this.isExpanded2();
        if (!vertical && this.hasMultipleEntries() && items.size() == 1 && !this.isHiddenLink()) {
            empty = true;
        }
        if (empty && this.isStable()) {
            hasDateOrGrp = true;
        }
        if (this.autoFit && !empty) {
            if (hasDateOrGrp && itemsCount > 0) {
                // A lone placeholder takes the values caption; otherwise the area caption is used.
                if (itemsCount == 1 && ((FilterColumn) items.get(0)).findIndex() == -2) {
                    host.setCellValue(row, col, this.getLabel());
                } else {
                    host.setCellValue(row, col, this.getItemsCaption(vertical));
                }
            } else {
                // Field names go one per column, up to the title area's last column plus the view
                // offset.
                for (i = 0; i < itemsCount; i++) {
                    if (col + i <= ((PivotTableView) table).getTitleArea().getLastColumn()
                            + ((PivotTableView) table).getOffset().getColumn()) {
                        host.setCellValue(row, col + i, ((FilterColumn) items.get(i)).getDisplayName());
                    }
                }
            }
        } else if (this.autoFit && !empty) {
            for (i = 0; i < itemsCount; i++) {
                host.setCellValue(row, col + i, ((FilterColumn) items.get(i)).getDisplayName());
            }
        }
        FormulaToken[][] grid = vertical ? this.cellGridCopy : this.cellGridLast;
        if (grid == null) {
            return;
        }
        SheetFlags attrStore = host.getSheet().getSheetFlags();
        boolean useStored = this.owner3.useStoredValues();
        i = 0;
        while (i < grid.length) {
            FilterColumn item = (FilterColumn) items.get(i);
            int animMemberIdx = -1;
            CellStyle2 cellStyle = null;
            int tagStyleId = item.getFormatType();
            String xscale = item.getFormatPattern();
            // A format style is built for layers whose field has a format type, or for every layer
            // when hasDateOrGrp holds, and it is registered with the sheet's style store.
            // animMemberIdx is the font size index passed on to renderCell.
            if ((item.findIndex() != -2 || hasDateOrGrp) && (tagStyleId > 0 || hasDateOrGrp)) {
                cellStyle = new CellStyle2(host);
                cellStyle.hasFormat = true;
                cellStyle.formatType = tagStyleId;
                cellStyle.formatPattern = xscale;
                animMemberIdx = ((AttributeStore) attrStore).getFontSize(attrStore.indexOfStyle(cellStyle));
                attrStore.indexOfStyle(cellStyle);
            }
            AttrValue attrs = null;
            Object wrapText = null;
            for (int n = 0; n < grid[i].length; n++) {
                if (grid[i][n] != null && item.findIndex() != -2) {
                    int ent = item.getItemIndex(grid[i][n].getArg());
                    attrs = item.getLink().getItemValue(ent);
                    if (useStored || attrs != null && attrs.getType() == 3) {
                        wrapText = item.getDisplayValueWith(grid[i][n].getArg(), true);
                    }
                }
                // Stored date values (attribute type 3) get a date pattern, including the time
                // when the display value is not a Long. Other values get the field's own format.
                if (!(wrapText != null && useStored && !(wrapText instanceof Number)) && useStored && attrs != null) {
                    if (attrs.getType() == 3) {
                        cellStyle.formatType = 11;
                        cellStyle.formatPattern = wrapText instanceof Long ? "yyyy/m/d" : "yyyy/m/d h:mm";
                        cellStyle.hasFormat = true;
                    } else {
                        cellStyle.formatType = tagStyleId;
                        cellStyle.formatPattern = xscale;
                        cellStyle.hasFormat = true;
                    }
                }
                this.renderCell(host, empty ? row : row + 1, col, grid[i][n], !vertical, i, n, animMemberIdx, attrStore, cellStyle, flag);
            }
            // In the column area, col moves left by one after a shown field's layer, and after the
            // placeholder's layer when grouped2 is set.
            boolean shift = vertical ? item.findIndex() != -2 ? item.isShown() && vertical : this.grouped2 : false;
            i++;
            col = shift ? col - 1 : col;
        }
    }

    /**
     * Places grid cell (layer idx, position idx2) at an offset from (i, j). With vertical true the
     * layer index moves down and the position moves right; false swaps them.
     */
    private void renderCell(SheetModel2 host, int i, int j, FormulaToken cell, boolean vertical, int idx, int idx2, int animMemberIdx, SheetFlags attrStore, CellStyle2 cellStyle, boolean flag) {
        if (cell == null) {
            return;
        }
        int y = vertical ? i + idx : i + idx2;
        int x = vertical ? j + idx2 : j + idx;
        // last row and column index of a sheet
        if (y > 1048575 || x > 16383) {
            return;
        }
        // A non-negative font index replaces the cell's font attributes before the style is
        // applied.
        if (animMemberIdx >= 0) {
            host.setCellEntry(y, x, ((AttributeStore) attrStore).getOwnFontAttr(host.getCellValueIndex(y, x), animMemberIdx));
        }
        if (cellStyle != null) {
            host.applyStyle(y, x, cellStyle, null);
        }
        boolean textWrap = vertical ? this.hasMultipleEntries() : this.allowCycles;
        // With flag set, string tokens leave the cell's value as it is.
        if (!cell.isStringKind() || !flag) {
            host.setCellValue(y, x, cell.evaluateWith(this, textWrap, null, host, 0));
        }
    }

    public boolean getShowTotals() {
        return this.ordered;
    }

    public void setShowTotals(boolean showTotals) {
        this.ordered = showTotals;
    }

    public boolean getShowSubtotals() {
        return this.dirtyCache;
    }

    public void setShowSubtotals(boolean showSubtotals) {
        this.dirtyCache = showSubtotals;
    }

    public boolean getShowGrandTotals() {
        return this.expanding;
    }

    public void setShowGrandTotals(boolean showGrand) {
        this.expanding = showGrand;
    }

   public FormulaEvaluator getContext() {
      return this.context4;
   }

   public void setContext(FormulaEvaluator context) {
      this.context4 = context;
   }

    public boolean getCompact() {
        return this.compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean getAutoFormat() {
        return this.autoFormat;
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    public int getLevelLimit() {
        return this.levelLimit;
    }

    public void setLevelLimit(int limit) {
        this.levelLimit = limit;
    }

    /**
     * Returns a deep copy of this layout for the same table.
     */
    public CellRangeResolver copy() {
        // The copy's area lists point at the copy's own FilterColumns by field index, so they
        // share objects with copy.rows. Placeholder entries get their own copy, and value fields
        // with refreshKind -2 are left out.
        CellRangeResolver copy = new CellRangeResolver(this.context2);
        copy.owner3 = this.owner3;
        int size = this.rows.size();
        for (int i = 0; i < size; i++) {
            copy.rows.add(((FilterColumn) this.rows.get(i)).copy(copy));
        }
        int size1 = this.refs.size();
        for (int i = 0; i < size1; i++) {
            Ref f2 = (Ref) this.refs.get(i);
            copy.refs.add(f2.copyWith(copy.setType(f2.getLevel())));
        }
        int size2 = this.columnItems.size();
        for (int i = 0; i < size2; i++) {
            FilterColumn f3 = (FilterColumn) this.columnItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.columnItems.add(f3.copy(copy));
            } else {
                copy.columnItems.add(copy.setType(fi));
            }
        }
        int size3 = this.rowItems.size();
        for (int i = 0; i < size3; i++) {
            FilterColumn f3 = (FilterColumn) this.rowItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.rowItems.add(f3.copy(copy));
            } else {
                copy.rowItems.add(copy.setType(fi));
            }
        }
        int size4 = this.arrows.size();
        for (int i = 0; i < size4; i++) {
            Series f4 = (Series) this.arrows.get(i);
            if (f4.refreshKind() != -2) {
                copy.arrows.add(f4.copyWith(copy.setType(f4.refreshKind())));
            }
        }
        // Sort buffers are cloned element by element.
        if (this.heights != null) {
            int length = this.heights.length;
            copy.heights = new ItemFlags[length];
            for (int i = 0; i < length; i++) {
                copy.heights[i] = this.heights[i].clone();
            }
        }
        if (this.weights != null) {
            copy.weights = (double[]) this.weights.clone();
        }
        copy.changed2 = this.changed2;
        copy.hidden = this.hidden;
        copy.dirty10 = this.dirty10;
        copy.changed3 = this.changed3;
        copy.expanded = this.expanded;
        copy.dirty2 = this.dirty2;
        copy.filterMode = this.filterMode;
        copy.active = this.active;
        copy.checkable = this.checkable;
        copy.showHidden = this.showHidden;
        copy.columnLabel = this.columnLabel;
        copy.grouped2 = this.grouped2;
        copy.dirty3 = this.dirty3;
        copy.autoResize = this.autoResize;
        copy.label = this.label;
        copy.allowCycles = this.allowCycles;
        copy.anchorIndex = this.anchorIndex;
        copy.showGrid = this.showGrid;
        copy.value = this.value;
        copy.ascending = this.ascending;
        copy.active2 = this.active2;
        copy.caption = this.caption;
        copy.expanded2 = this.expanded2;
        copy.pendingRefresh = this.pendingRefresh;
        copy.count2 = this.count2;
        copy.autoSize = this.autoSize;
        copy.inverted2 = this.inverted2;
        copy.cellValue = this.cellValue;
        copy.autoFilter = this.autoFilter;
        copy.hint = this.hint;
        copy.done = this.done;
        copy.ended = this.ended;
        copy.collapsed = this.collapsed;
        copy.borderStyle = this.borderStyle;
        copy.cleared = this.cleared;
        copy.closed = this.closed;
        copy.description = this.description;
        copy.editable = this.editable;
        copy.dropped = this.dropped;
        copy.autoFit = this.autoFit;
        copy.enabled = this.enabled;
        copy.cache = this.cache;
        copy.dirtyFlag = this.dirtyFlag;
        copy.checked = this.checked;
        copy.autoExpand = this.autoExpand;
        copy.autoCollapse = this.autoCollapse;
        copy.ready3 = this.ready3;
        Vector newTypes = new Vector();
        if (this.cacheVector != null) {
            int size5 = this.cacheVector.size();
            for (int i = 0; i < size5; i++) {
                newTypes.add(((Binding) this.cacheVector.get(i)).copy());
            }
            if (!newTypes.isEmpty()) {
                copy.setChildren(newTypes, null);
            }
        }
        copy.autoRecalc = this.autoRecalc;
        copy.collapsed2 = this.collapsed2;
        // Grids are copied token by token with FormulaToken.copy. The result-row vectors cache2,
        // comments and cloneCache are assigned by reference.
        if (this.cellGridLast != null) {
            int rows = this.cellGridLast.length;
            FormulaToken[][] tmps = new FormulaToken[rows][];
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridLast[i] != null ? this.cellGridLast[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridLast[i][j] != null ? this.cellGridLast[i][j].copy() : null;
                }
            }
            copy.cellGridLast = tmps;
        }
        if (this.cellGridCopy != null) {
            int rows = this.cellGridCopy.length;
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridCopy.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridCopy[i] != null ? this.cellGridCopy[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridCopy[i][j] != null ? this.cellGridCopy[i][j].copy() : null;
                }
            }
            copy.cellGridCopy = tmps;
        }
        copy.changed = this.changed;
        copy.extended = this.extended;
        copy.cache2 = this.cache2;
        copy.comments = this.comments;
        copy.cloneCache = this.cloneCache;
        copy.countPrimary = this.countPrimary;
        copy.countSecondary = this.countSecondary;
        copy.ordered = this.ordered;
        copy.dirtyCache = this.dirtyCache;
        copy.expanding = this.expanding;
        copy.compact = this.compact;
        copy.cache = cache;
        copy.filtered2 = this.filtered2;
        copy.levelLimit = this.levelLimit;
        return copy;
    }

    /**
     * Returns a copy for the table of the given anchor. When the target view differs
     * from the source view, the style is taken from or registered with the target view.
     */
    public CellRangeResolver copyWithCache(CellAnchor filter, SpreadsheetView from, SpreadsheetView to) {
        // Unlike copy, the owner comes from the anchor, every value field is copied, cloneCache is
        // not carried over, and the style is chosen by view.
        CellRangeResolver copy = new CellRangeResolver(this.context2);
        copy.owner3 = filter.getPivotTable();
        copy.rows = new Vector();
        int size = this.rows.size();
        for (int i = 0; i < size; i++) {
            copy.rows.add(((FilterColumn) this.rows.get(i)).copy(copy));
        }
        int size1 = this.refs.size();
        copy.refs = new Vector();
        for (int i = 0; i < size1; i++) {
            Ref f2 = (Ref) this.refs.get(i);
            copy.refs.add(f2.copyWith(copy.setType(f2.getLevel())));
        }
        int size2 = this.columnItems.size();
        copy.columnItems = new Vector();
        for (int i = 0; i < size2; i++) {
            FilterColumn f3 = (FilterColumn) this.columnItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.columnItems.add(f3.copy(copy));
            } else {
                copy.columnItems.add(copy.setType(fi));
            }
        }
        int size3 = this.rowItems.size();
        copy.rowItems = new Vector();
        for (int i = 0; i < size3; i++) {
            FilterColumn f3 = (FilterColumn) this.rowItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.rowItems.add(f3.copy(copy));
            } else {
                copy.rowItems.add(copy.setType(fi));
            }
        }
        int size4 = this.arrows.size();
        for (int i = 0; i < size4; i++) {
            Series f4 = (Series) this.arrows.get(i);
            copy.arrows.add(f4.copyWith(copy.setType(f4.refreshKind())));
        }
        if (this.heights != null) {
            int length = this.heights.length;
            copy.heights = new ItemFlags[length];
            for (int i = 0; i < length; i++) {
                copy.heights[i] = this.heights[i].clone();
            }
        }
        if (this.weights != null) {
            copy.weights = (double[]) this.weights.clone();
        }
        copy.changed2 = this.changed2;
        copy.hidden = this.hidden;
        copy.dirty10 = this.dirty10;
        copy.changed3 = this.changed3;
        copy.expanded = this.expanded;
        copy.dirty2 = this.dirty2;
        copy.filterMode = this.filterMode;
        copy.active = this.active;
        copy.checkable = this.checkable;
        copy.showHidden = this.showHidden;
        copy.columnLabel = this.columnLabel;
        copy.grouped2 = this.grouped2;
        copy.dirty3 = this.dirty3;
        copy.autoResize = this.autoResize;
        copy.label = this.label;
        copy.allowCycles = this.allowCycles;
        copy.anchorIndex = this.anchorIndex;
        copy.showGrid = this.showGrid;
        copy.value = this.value;
        copy.ascending = this.ascending;
        copy.active2 = this.active2;
        copy.caption = this.caption;
        copy.expanded2 = this.expanded2;
        copy.pendingRefresh = this.pendingRefresh;
        copy.count2 = this.count2;
        copy.autoSize = this.autoSize;
        copy.inverted2 = this.inverted2;
        copy.cellValue = this.cellValue;
        copy.autoFilter = this.autoFilter;
        copy.hint = this.hint;
        copy.done = this.done;
        copy.ended = this.ended;
        copy.collapsed = this.collapsed;
        copy.borderStyle = this.borderStyle;
        copy.cleared = this.cleared;
        copy.closed = this.closed;
        copy.description = this.description;
        copy.editable = this.editable;
        copy.dropped = this.dropped;
        copy.autoFit = this.autoFit;
        copy.enabled = this.enabled;
        copy.cache = this.cache;
        copy.dirtyFlag = this.dirtyFlag;
        copy.checked = this.checked;
        copy.autoExpand = this.autoExpand;
        copy.autoCollapse = this.autoCollapse;
        copy.ready3 = this.ready3;
        Vector newTypes = new Vector();
        if (this.cacheVector != null) {
            int size5 = this.cacheVector.size();
            for (int i = 0; i < size5; i++) {
                newTypes.add(((Binding) this.cacheVector.get(i)).copy());
            }
            if (!newTypes.isEmpty()) {
                copy.setChildren(newTypes, null);
            }
        }
        copy.autoRecalc = this.autoRecalc;
        copy.collapsed2 = this.collapsed2;
        if (this.cellGridLast != null) {
            int rows = this.cellGridLast.length;
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridLast.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridLast[i] != null ? this.cellGridLast[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridLast[i][j] != null ? this.cellGridLast[i][j].copy() : null;
                }
            }
            copy.cellGridLast = tmps;
        }
        if (this.cellGridCopy != null) {
            int rows = this.cellGridCopy.length;
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridCopy.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridCopy[i] != null ? this.cellGridCopy[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridCopy[i][j] != null ? this.cellGridCopy[i][j].copy() : null;
                }
            }
            copy.cellGridCopy = tmps;
        }
        copy.changed = this.changed;
        copy.extended = this.extended;
        copy.cache2 = this.cache2;
        copy.comments = this.comments;
        copy.ordered = this.ordered;
        copy.dirtyCache = this.dirtyCache;
        copy.expanding = this.expanding;
        copy.compact = this.compact;
        // Same view: a copy of the style. Another view: a style whose state version is 0 is looked
        // up by name in the target's style manager; any other style is copied across and
        // registered there.
        if (from == to) {
            copy.cache = this.cache.copy();
        } else {
            if (this.cache.getStateVersion() == 0) {
                copy.cache = ((PivotStyleManager) to.findEntry(14)).getStyle(this.cache.getName());
            } else {
                copy.cache = (PivotTableStyle) this.cache.copyBetween(from, to);
                ((PivotStyleManager) to.findEntry(14)).addStyle(copy.cache);
            }
        }
        return copy;
    }

    /**
     * These bit positions are the stored format read back by the record constructor. Moving a flag
     * to another bit changes how existing records load.
     */
    public long packFlags() {
        long flg = 0L;
        flg = BitUtil.setLongBit(flg, 0, this.changed2);
        flg = BitUtil.setLongBit(flg, 1, this.hidden);
        flg = BitUtil.setLongBit(flg, 2, this.dirty10);
        flg = BitUtil.setLongBit(flg, 3, this.changed3);
        flg = BitUtil.setLongBit(flg, 4, this.expanded);
        flg = BitUtil.setLongBit(flg, 5, this.dirty2);
        flg = BitUtil.setLongBit(flg, 6, this.active);
        flg = BitUtil.setLongBit(flg, 7, this.checkable);
        flg = BitUtil.setLongBit(flg, 8, this.showHidden);
        flg = BitUtil.setLongBit(flg, 9, this.grouped2);
        flg = BitUtil.setLongBit(flg, 10, this.dirty3);
        flg = BitUtil.setLongBit(flg, 11, this.autoResize);
        flg = BitUtil.setLongBit(flg, 12, this.allowCycles);
        flg = BitUtil.setLongBit(flg, 13, this.showGrid);
        flg = BitUtil.setLongBit(flg, 14, this.ascending);
        flg = BitUtil.setLongBit(flg, 15, this.active2);
        flg = BitUtil.setLongBit(flg, 16, this.expanded2);
        flg = BitUtil.setLongBit(flg, 17, this.pendingRefresh);
        flg = BitUtil.setLongBit(flg, 18, this.autoSize);
        flg = BitUtil.setLongBit(flg, 19, this.inverted2);
        flg = BitUtil.setLongBit(flg, 20, this.autoFilter);
        flg = BitUtil.setLongBit(flg, 21, this.done);
        flg = BitUtil.setLongBit(flg, 22, this.ended);
        flg = BitUtil.setLongBit(flg, 23, this.collapsed);
        flg = BitUtil.setLongBit(flg, 24, this.cleared);
        flg = BitUtil.setLongBit(flg, 25, this.closed);
        flg = BitUtil.setLongBit(flg, 26, this.editable);
        flg = BitUtil.setLongBit(flg, 27, this.dropped);
        flg = BitUtil.setLongBit(flg, 28, this.autoFit);
        flg = BitUtil.setLongBit(flg, 29, this.enabled);
        flg = BitUtil.setLongBit(flg, 30, this.dirtyFlag);
        flg = BitUtil.setLongBit(flg, 31, this.checked);
        flg = BitUtil.setLongBit(flg, 32, this.autoExpand);
        flg = BitUtil.setLongBit(flg, 33, this.autoCollapse);
        flg = BitUtil.setLongBit(flg, 34, this.ready3);
        flg = BitUtil.setLongBit(flg, 35, this.autoRecalc);
        flg = BitUtil.setLongBit(flg, 36, this.collapsed2);
        flg = BitUtil.setLongBit(flg, 37, this.ordered);
        flg = BitUtil.setLongBit(flg, 38, this.dirtyCache);
        flg = BitUtil.setLongBit(flg, 39, this.expanding);
        flg = BitUtil.setLongBit(flg, 40, this.compact);
        flg = BitUtil.setLongBit(flg, 41, this.autoFormat);
        return BitUtil.setLongBit(flg, 42, this.filtered2);
    }

    public boolean isFiltered2() {
        return this.filtered2;
    }

    public Vector getSortItems() {
        return this.cacheVector;
    }

	/**
	 * 功能：替换绑定列表，并记录撤销信息
	 */
	public void setChildren(Vector v, EditRecorder recorder) {
		// With a recorder and an evaluator, an undo edit receives copies of the current bindings,
		// or null when there is no list, before v replaces them. v itself is stored.
		if (recorder != null) {
			Vector data = new Vector();
			if (formulaRows != null)
				for (int i = 0, size = formulaRows.size(); i < size; i++) {
					data.add(((Binding) formulaRows.get(i)).copy());
				}
			if (context4 != null)
				recorder.addEdit(new ViewEdit(context4, formulaRows == null ? null : data));
		}
		formulaRows = v;
	}

	/**
	 * 功能：添加绑定，并记录撤销信息
	 */
	public void addChild(Binding item, EditRecorder recorder) {
		// Records the same undo snapshot as setChildren, then appends the item, creating the list
		// if needed.
		if (recorder != null && context4 != null) {
			Vector data = new Vector();
			if (formulaRows != null)
				for (int i = 0, size = formulaRows.size(); i < size; i++) {
					data.add(((Binding) formulaRows.get(i)).copy());
				}
			recorder.addEdit(new ViewEdit(context4, formulaRows == null ? null : data));
		}
		if (formulaRows == null)
			formulaRows = new Vector();
		formulaRows.add(item);
	}

	/**
	 * 功能：保存
	 */
	public int save(SheetModel2 model) {
		// A new record gets 25 slots, with slot 18 left empty. indexOfAll gives its id, which is
		// written into slot 0 and kept in layoutMode. Later saves update the slots in place.
		if (layoutMode == 0) {
			Object[] data = new Object[25];
			data[0] = layoutMode;
			data[1] = Long.valueOf(packFlags());
			data[2] = Integer.valueOf(filterMode);
			data[3] = columnLabel;
			data[4] = label;
			data[5] = Integer.valueOf(anchorIndex);
			data[6] = value;
			data[7] = caption;
			data[8] = Integer.valueOf(count2);
			data[9] = cellValue;
			data[10] = hint;
			data[11] = Integer.valueOf(borderStyle);
			data[12] = description;
			// Sub-records are saved first, and this record refers to them by id.
			data[13] = saveChildIds(model);
			data[14] = saveConnectorIds();
			data[15] = saveLinkIds(true);
			data[16] = saveLinkIds(false);
			data[17] = saveArrowIds(model);
			data[19] = cache != null ? cache.getName() : null;
			data[20] = saveItemIds(model);
			data[21] = cellGridCopy;
			data[22] = countPrimary;
			data[23] = cellGridLast;
			data[24] = countSecondary;
			layoutMode = model.indexOfAll(data);
			model.setInt(layoutMode, 0, layoutMode);
		} else {
			model.setValue(layoutMode, 1, Long.valueOf(packFlags()));
			model.setInt(layoutMode, 2, filterMode);
			model.setValue(layoutMode, 3, columnLabel);
			model.setValue(layoutMode, 4, label);
			model.setInt(layoutMode, 5, anchorIndex);
			model.setValue(layoutMode, 6, value);
			model.setValue(layoutMode, 7, caption);
			// -1 is stored as 127 here, and the reader turns 127 back into -1.
			model.setInt(layoutMode, 8, count2 == -1 ? 127 : count2);
			model.setValue(layoutMode, 9, cellValue);
			model.setValue(layoutMode, 10, hint);
			model.setInt(layoutMode, 11, borderStyle);
			model.setValue(layoutMode, 12, description);
			model.setValue(layoutMode, 13, saveChildIds(model));
			model.setValue(layoutMode, 14, saveConnectorIds());
			model.setValue(layoutMode, 15, saveLinkIds(true));
			model.setValue(layoutMode, 16, saveLinkIds(false));
			model.setValue(layoutMode, 17, saveArrowIds(model));
			model.setValue(layoutMode, 18, null);
			model.setValue(layoutMode, 19, cache != null ? cache.getName() : null);
			model.setValue(layoutMode, 20, saveItemIds(model));
			model.setValue(layoutMode, 21, cellGridCopy);
			model.setInt(layoutMode, 22, countPrimary);
			model.setValue(layoutMode, 23, cellGridLast);
			model.setInt(layoutMode, 24, countSecondary);
		}
		return layoutMode;
	}

	/**
	 * Saves every field and returns their record ids in field order; the reader rebuilds rows from
	 * these ids.
	 */
	private int[] saveChildIds(SheetModel2 model) {
		int size = rows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((FilterColumn) rows.get(i)).save(model);
		}
		return arr;
	}

	/**
	 * Returns null when there is no filter entry.
	 */
	private int[][] saveConnectorIds() {
		if (refs.isEmpty())
			return null;
		int size = refs.size();
		int[][] arr = new int[size][];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Ref) refs.get(i)).toArray();
		}
		return arr;
	}

	/**
	 * Field indexes of the area, with -2 for the placeholder; null when the area is empty.
	 */
	private int[] saveLinkIds(boolean vertical) {
		Vector items = vertical ? columnItems : rowItems;
		if (items.isEmpty())
			return null;
		int size = items.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((FilterColumn) items.get(i)).findIndex();
		}
		return arr;
	}

	private int[] saveArrowIds(SheetModel2 model) {
		if (arrows.isEmpty())
			return null;
		int size = arrows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Series) arrows.get(i)).save(model);
		}
		return arr;
	}

	private int[] saveItemIds(SheetModel2 model) {
		if (formulaRows == null || formulaRows.isEmpty())
			return null;
		int size = formulaRows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Binding) formulaRows.get(i)).save(model);
		}
		return arr;
	}

	/**
	 * Reads a record written by save, slot for slot. Series are loaded before the area lists,
	 * because placeholders are built from arrows and sort states index into it.
	 */
	public CellRangeResolver(int i, SheetModel2 model, CellAnchor rule, PivotStyleManager context3) {
		context2 = model.getSheet().getAppContext();
		owner3 = rule.getPivotTable();
		Object[] obj = model.getRow(i);
		layoutMode = i;

		// Flag bits follow the positions used by packFlags.
		long flags = ((Long) obj[1]).longValue();
		int j;

		changed2 = BitUtil.getLongBit(flags, 0);
		hidden = BitUtil.getLongBit(flags, 1);
		dirty10 = BitUtil.getLongBit(flags, 2);
		changed3 = BitUtil.getLongBit(flags, 3);
		expanded = BitUtil.getLongBit(flags, 4);
		dirty2 = BitUtil.getLongBit(flags, 5);
		active = BitUtil.getLongBit(flags, 6);
		checkable = BitUtil.getLongBit(flags, 7);
		showHidden = BitUtil.getLongBit(flags, 8);
		grouped2 = BitUtil.getLongBit(flags, 9);
		dirty3 = BitUtil.getLongBit(flags, 10);
		autoResize = BitUtil.getLongBit(flags, 11);
		allowCycles = BitUtil.getLongBit(flags, 12);
		showGrid = BitUtil.getLongBit(flags, 13);
		ascending = BitUtil.getLongBit(flags, 14);
		active2 = BitUtil.getLongBit(flags, 15);
		expanded2 = BitUtil.getLongBit(flags, 16);
		pendingRefresh = BitUtil.getLongBit(flags, 17);
		autoSize = BitUtil.getLongBit(flags, 18);
		inverted2 = BitUtil.getLongBit(flags, 19);
		autoFilter = BitUtil.getLongBit(flags, 20);
		done = BitUtil.getLongBit(flags, 21);
		ended = BitUtil.getLongBit(flags, 22);
		collapsed = BitUtil.getLongBit(flags, 23);
		cleared = BitUtil.getLongBit(flags, 24);
		closed = BitUtil.getLongBit(flags, 25);
		editable = BitUtil.getLongBit(flags, 26);
		dropped = BitUtil.getLongBit(flags, 27);
		autoFit = BitUtil.getLongBit(flags, 28);
		enabled = BitUtil.getLongBit(flags, 29);
		dirtyFlag = BitUtil.getLongBit(flags, 30);
		checked = BitUtil.getLongBit(flags, 31);
		autoExpand = BitUtil.getLongBit(flags, 32);
		autoCollapse = BitUtil.getLongBit(flags, 33);
		ready3 = BitUtil.getLongBit(flags, 34);
		autoRecalc = BitUtil.getLongBit(flags, 35);
		collapsed2 = BitUtil.getLongBit(flags, 36);
		ordered = BitUtil.getLongBit(flags, 37);
		dirtyCache = BitUtil.getLongBit(flags, 38);
		expanding = BitUtil.getLongBit(flags, 39);
		compact = BitUtil.getLongBit(flags, 40);
		autoFormat = BitUtil.getLongBit(flags, 41);
		filtered2 = BitUtil.getLongBit(flags, 42);

		// Optional slots are read only when they have the expected type, so missing values keep
		// the field defaults.
		if (obj[2] instanceof Integer)
			filterMode = ((Integer) obj[2]).intValue();
		if (obj[3] instanceof String)
			columnLabel = (String) obj[3];
		if (obj[4] instanceof String)
			label = (String) obj[4];
		if (obj[5] instanceof Integer)
			anchorIndex = ((Integer) obj[5]).intValue();
		if (obj[6] instanceof String)
			value = (String) obj[6];
		if (obj[7] instanceof String)
			caption = (String) obj[7];
		if (obj[8] instanceof Integer)
			count2 = ((Integer) obj[8]).intValue() == 127 ? -1 : ((Integer) obj[8]).intValue();
		if (obj[9] instanceof String)
			cellValue = (String) obj[9];
		hint = (String) obj[10];
		if (obj[11] instanceof Integer)
			borderStyle = ((Integer) obj[11]).intValue();
		if (obj[12] instanceof String)
			description = (String) obj[12];

		// Slot 13 holds one record id per field in field order; j is passed on as the field index.
		int[] list = (int[]) obj[13];
		for (j = 0; j < list.length; j++) {
			rows.add(new FilterColumn(list[j], model, this, j));
			// Fields whose source field has items start with three display flags off.
			if (rule.getPivotTable().getField(j).getItems() != null) {
				((FilterColumn) rows.get(j)).setShowItems(false);
				((FilterColumn) rows.get(j)).setCustomFilter(false);
				((FilterColumn) rows.get(j)).setTopFilter(false);
			}
		}

		if (obj[14] instanceof int[][]) {
			int[][] mm = (int[][]) obj[14];

			for (int k = 0; k < mm.length; k++)
				refs.add(new Ref(mm[k], this));

			// Filter fields with two or more selected items are marked pending.
			for (int k = 0; k < mm.length; k++) {
				FilterColumn attr = ((Ref) refs.get(k)).getAttr();
				boolean valid = attr.isPending();
				Vector condList = attr.getItems();
				if (!valid) {
					for (int cnt = 0, m = 0; m < condList.size(); m++) {
						if (!valid && cnt < 2 && ((ItemFlags) condList.get(m)).isSelected())
							cnt++;
						if (!valid && cnt > 1) {
							attr.setPending(true);
							break;
						}
					}
				}
			}
		}

		if (obj[17] instanceof int[]) {
			int[] series = (int[]) obj[17];
			int sz = series.length;
			// With one series or none, allowCycles is cleared.
			if (sz <= 1)
				allowCycles = false;
			for (int k = 0; k < sz; k++)
				arrows.add(new Series(series[k], model, this));
		}

		// Sort states are rebuilt from getTopN, a one-based series position. Example: topN 2 sorts
		// by the base field of arrows.get(1).
		for (int k = 0; k < rows.size(); k++) {
			FilterColumn column = (FilterColumn) rows.get(k);
			int sortSeriesIndex = column.getTopN();
			if (sortSeriesIndex > 0 && column.getSortType() != 0) {
				int sortColumn = ((Series) arrows.get(sortSeriesIndex - 1)).getAttr().findIndex();
				RangeBinding sortState = new RangeBinding();
				sortState.setCondition(column);
				sortState.setCells(new int[] { sortColumn, sortSeriesIndex - 1 });
				column.setSortInfo(sortState);
			}
		}

		if (obj[15] instanceof int[]) {
			int[] mm = (int[]) obj[15];
			for (int k = 0, n = mm.length; k < n; k++) {
				if (mm[k] != -2) {
					FilterColumn attr = (FilterColumn) rows.get(mm[k]);
					columnItems.add(attr);
				} else {
					columnItems.add(new FilterColumn(arrows));
				}
			}
		}
		if (obj[16] instanceof int[]) {
			int[] mm = (int[]) obj[16];
			for (int k = 0, n = mm.length; k < n; k++) {
				if (mm[k] != -2) {
					FilterColumn attr = (FilterColumn) rows.get(mm[k]);
					rowItems.add(attr);
				} else {
					rowItems.add(new FilterColumn(arrows));
				}
			}
		}

		// Records with 20 or more slots look the style up by name and fall back to the default
		// style. Shorter records use the none style and turn totals and subtotals on.
		if (obj.length > 19) {
			if (obj[19] instanceof String) {
				cache = context3.getStyle((String) obj[19]);
			}
			if (obj[19] == null || cache == null) {
				cache = context3.getStyle(null);
			}

		} else {
			cache = context3.getNoneStyle();
			ordered = true;
			dirtyCache = true;
		}

		// Bindings come from slot 20 when it is present.
		if (obj.length > 20) {
			if (obj[20] != null) {
				int[] in = (int[]) obj[20];
				formulaRows = new Vector();
				for (int k = 0, n = in.length; k < n; k++) {
					formulaRows.add(new Binding(in[k], model));
				}
			}
		}
		context2 = model.getSheet().getAppContext();
	}

	/**
	 * 功能：构造函数
	 */
	public CellRangeResolver(int index, SheetModel2 model, PivotTable parent, PivotTableStyle view) {
		// Builds a layout from a different record layout: fields from slot 5, value fields from
		// slot 4, filter entries from slot 1, the column area from slot 2, the row area from slot
		// 3, bit properties from slot 6, plus optional later slots.
		context2 = model.getSheet().getAppContext();
		owner3 = parent;
		this.cache = view;
		Object[] obj = model.getRow(index);
		int j;
		int[] rowList = (int[]) obj[5];

		for (j = 0; j < rowList.length; j++) {
			int u = rowList[j];
			FilterColumn attr = new FilterColumn(u, model, this, parent, j);
			rows.add(attr);
		}

		int size = rows.size();
		// 把序号小于 256 的字段移到序号不小于 256 的字段之前，order 记录各位置原来的下标
		int[] order = new int[size];
		for (int k = 0; k < size; k++) {
			order[k] = k;
			if (((FilterColumn) rows.get(k)).getSourceId() >= 256) {
				for (int n = k + 1; n < size; n++) {
					if (((FilterColumn) rows.get(n)).findIndex() < 256) {
						order[k] = n;
						order[k + 1] = k;
						FilterColumn attr = (FilterColumn) rows.remove(n);
						rows.add(k, attr);
						k++;
					}
				}
			}
		}

		// Value fields are matched to rows by source id. Their names, functions and formats then
		// come, by series position, from the record named in slot 15.
		if (obj[4] instanceof int[]) {
			int targets[] = (int[]) obj[4];
			for (int k = 0; k < targets.length; k++) {
				for (int n = rows.size(); n-- > 0;) {
					FilterColumn attr = (FilterColumn) rows.get(n);
					if (attr.getSourceId() == targets[k]) {
						Series ms = new Series(attr, true);
						assignUniqueName(ms);
						arrows.add(ms);
					}
				}
			}
			if (obj.length > 15 && obj[15] instanceof Integer) {
				Object o = model.getRow(((Integer) obj[15]).intValue());
				if (o != null) {
					Object[] meaning = (Object[]) o;
					String[] vv = (String[]) meaning[1];
					int[] ww = (int[]) meaning[2];
					int[] ii = (int[]) meaning[3];
					String[] jj = (String[]) meaning[4];
					int[] dd = null;
					int[] ss = null;
					int[] nn = null;
					int[] kk = null;
					String[] cc = null;

					if (meaning.length > 5)
						label = (String) meaning[5];
					if (meaning.length > 6)
						dd = (int[]) meaning[6];
					if (meaning.length > 7)
						ss = (int[]) meaning[7];
					if (meaning.length > 8)
						nn = (int[]) meaning[8];
					if (meaning.length > 9)
						kk = (int[]) meaning[9];
					if (meaning.length > 10)
						cc = (String[]) meaning[10];

					for (int n = arrows.size(); n-- > 0;) {

						Series ms = (Series) arrows.get(n);
						ms.setName(vv[n]);
						ms.setState(ww[n]);
						ms.setColumn(ii[n]);
						ms.setLabel(jj[n]);
						// Later optional arrays override earlier ones: kk replaces the column set
						// from ii, and cc replaces the label set from jj.
						if (dd != null)
							ms.setRow(dd[n]);
						if (ss != null)
							ms.setStart(ss[n]);
						if (nn != null)
							ms.setEnd(nn[n]);
						if (kk != null)
							ms.setColumn(kk[n]);
						if (cc != null)
							ms.setLabel(cc[n]);
					}
				}
			}
		}

		if (obj[1] instanceof int[]) {
			int targets[] = (int[]) obj[1];
			// Filter entries take the first field, searching from the end, with the matching
			// source id.
			for (int k = 0; k < targets.length; k++) {
				int u = targets[k];
				for (int n = rows.size(); n-- > 0;) {
					FilterColumn attr = (FilterColumn) rows.get(n);
					if (attr.getSourceId() == u) {
						refs.add(new Ref(attr, true));
						break;
					}
				}
			}
		}

		if (obj[2] instanceof int[]) {
			int vv[] = (int[]) obj[2];
			for (int k = 0; k < vv.length; k++) {
				int u = vv[k];
				// -1 marks the placeholder; in the column area it also sets allowCycles.
				if (u != -1) {
					for (int n = rows.size(); n-- > 0;) {
						FilterColumn attr = (FilterColumn) rows.get(n);
						if (attr.getSourceId() == u) {
							columnItems.add(attr);
							attr.setType(2);
						}
					}
				} else {
					columnItems.add(new FilterColumn(arrows));
					allowCycles = true;
				}
			}
		}
		if (obj[3] instanceof int[]) {
			int vv[] = (int[]) obj[3];
			for (int k = 0; k < vv.length; k++) {
				int u = vv[k];
				if (u != -1) {
					for (int n = rows.size(); n-- > 0;) {
						FilterColumn attr = (FilterColumn) rows.get(n);
						if (attr.getSourceId() == u) {
							rowItems.add(attr);
							attr.setType(3);
						}
					}
				} else {
					rowItems.add(new FilterColumn(arrows));
				}
			}
		}

		int properties = ((Integer) obj[6]).intValue();
		active = BitUtil.getIntBit(properties, 0);
		checkable = BitUtil.getIntBit(properties, 1);
		showHidden = BitUtil.getIntBit(properties, 2);
		closed = BitUtil.getIntBit(properties, 3);
		inverted2 = BitUtil.getIntBit(properties, 4);
		autoRecalc = BitUtil.getIntBit(properties, 5);
		autoSize = BitUtil.getIntBit(properties, 6);
		// Bit 7 is stored inverted.
		collapsed = !BitUtil.getIntBit(properties, 7);
		dropped = BitUtil.getIntBit(properties, 8);
		enabled = BitUtil.getIntBit(properties, 9);
		active2 = BitUtil.getIntBit(properties, 10);
		showGrid = BitUtil.getIntBit(properties, 13);
		parent.setCompact(BitUtil.getIntBit(properties, 14));

		autoFilter = BitUtil.getIntBit(properties, 20);
		autoResize = BitUtil.getIntBit(properties, 21);
		editable = BitUtil.getIntBit(properties, 22);

		autoFit = BitUtil.getIntBit(properties, 24);
		expanded2 = BitUtil.getIntBit(properties, 25);
		pendingRefresh = BitUtil.getIntBit(properties, 26);

		ascending = BitUtil.getIntBit(properties, 28);

		cleared = BitUtil.getIntBit(properties, 29);

		borderStyle = ((Integer) obj[7]).intValue();
		value = obj[8];
		cellValue = obj[9];
		hint = (String) obj[11];

		if (obj[12] instanceof Integer) {
			Object[] o = model.getRow(((Integer) obj[12]).intValue());
			if (o != null) {
				Object[][] itemNames = new Object[o.length][];
				for (int k = o.length; k-- > 0;) {
					itemNames[k] = (Object[]) o[k];
					for (int n = itemNames.length; n-- > 0;) {
						if (itemNames[n] != null) {
							((FilterColumn) rows.get(order[k])).getItem(n).setName(itemNames[n].toString());
						}
					}
				}
			}
		}
		if (obj.length > 18) {
			if (obj[18] instanceof Boolean)
				extended = ((Boolean) obj[18]).booleanValue();
		}
		if (obj.length > 19) {
			if (obj[19] instanceof Integer)
				count2 = ((Integer) obj[19]).intValue() - 1;
		}
		if (obj.length > 20) {
			if (obj[20] instanceof Integer)
				parent.setTableIndex(((Integer) obj[20]).intValue());
		}
		// Fields whose items are missing are rebuilt.
		for (int k = rowList.length; k-- > 0;) {
			if (((FilterColumn) rows.get(k)).getItems() == null) {
				((FilterColumn) rows.get(k)).rebuild();
			}
		}
	}

	/**
	 * 功能：释放已保存的记录
	 */
	public void flush(SheetModel2 model) {
		// Releases the records of the fields, the series and this layout, then sets layoutMode to
		// 0 so the next save creates a new record. Does nothing when the layout was never saved.
		if (layoutMode == 0) {
			return;
		}
		Iterator it = rows.iterator();
		while (it.hasNext()) {
			((FilterColumn) it.next()).releaseRecord(model);
		}

		if (arrows.size() > 0) {
			it = arrows.iterator();
			while (it.hasNext()) {
				((Series) it.next()).release(model);
			}
		}
		model.releaseStoreId(layoutMode);
		layoutMode = 0;
	}


	private boolean outlineForm;

	/**
	 * Entries rebuilt by applySortOrder and scanned by refreshWithEditor to collect used field
	 * indexes.
	 */
	private Vector ruleEntries = new Vector();

	private PivotLayout layout;

	private boolean dataDirty;

	private boolean showRowHeaders = true;

	private boolean showColumnHeaders = true;

	private boolean showDropZones = true;

	private boolean repeatLabels;

	private boolean showTooltips = true;

	private boolean preserveFormat = true;

	private boolean mergeCells;

	private boolean classicLayout;

	private boolean refreshing;

	private Vector snapshotD;

	private int[] rowOffsets;

	private int[] columnOffsets;

	private int[] levelOffsets;

	private int depth;

	private int width;

	private int firstRow;

	private int firstColumn;

	private int dataColumn;

	private CellStyle cellStyle;

	public boolean showSubtotals = true;
   private boolean pending;
   private String name;
   private Object tag;
   private int mode;
   private boolean valid = true;
   /**
    * Source of the result cache and the field definitions read by the private collectValues.
    */
   private PivotData pivotData;

	/**
	 * Item keys of column col for each row of cache2, as in getStyleIndexes. The three methods
	 * below do the same for pivotItems, snapshotD and cloneCache.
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
	
	public int[] getSnapshotDOrdera(int col) {
		int ii[];
		// Unlike the others, this one does not check that the first row's entry exists.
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

	public int[] getReorderItemsOrder(int col) {
		int ii[];
		// Also checks that col lies within the row width.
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

	public void setSourceName(String title) {
		this.hint = title;
	}

	public String hideAll() {
		return hint;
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
		// Example: '12' gives Integer 12, while '1.5' or 'abc' fail to parse and come back as the
		// string. Non-strings and empty strings are returned as they are.
		Object numObj = cellValue;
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
		// Turning this off drops the bindings without an undo record.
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

		// Turning this on runs disable, which clears the state flags and hides each field.
		if (draw) {
			disable();
		}

	}

	/**
	 * Returns the caption, or the default total caption when none is set.
	 */
	public String hasActiveCriteria() {
		// Returns the built-in default total caption while caption is null.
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
		// True when filterMode is 1 with filtered2 set, or when filtered2 is off and
		// pendingRefresh is on. getCellValue then reads the owner's cache, and renderItems uses it
		// in its empty test.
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
	 * Adds a value field on the last field of rows, copying its format pattern and type. Going
	 * from one to two value fields appends a placeholder to the row area; allowCycles and
	 * anchorIndex are left unchanged.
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

		// src2dst[i] is the old position in rows of the field now at source position i, or -1 for
		// a new field. src2items holds the fields in the new order and reuses the updated old
		// objects. ruleEntries, arrows and both areas are then rebuilt by finding, for each old
		// index, the new position l whose src2dst value equals it.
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
		
		// Value fields are rebuilt as new series with fresh names. When fewer than two remain out
		// of two or more, the placeholder is dropped.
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
	 * Rebuilds the layout from the owner's result cache with an empty used-field set. Hidden rows
	 * are removed first (filter entries, then column fields, then row fields), because the grid
	 * builds work on the rows that are left. buildPrimarySlots runs first and, on its full path,
	 * leaves count at 0 for the row-area build.
	 */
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
		
		// comments receives the remaining rows, in order.
		comments = new Vector();
		int size = cache2.size();
		for (int i = 0; i < size; i++) {

			comments.add(cache2.get(i));

		}
	}

	/**
	 * Full refresh with evaluator eva. It gathers the fields the result needs, loads and filters
	 * the result rows, takes snapshots, clears the per-refresh caches and rebuilds both grids.
	 */
	public void refreshWithEditor(FormulaEvaluator eva) {
		this.context4 = eva;
		HashSet usedFieldIndices = new HashSet();
		Vector fields = owner3.getFields();
		// In-use column, row and rule fields join the used set. Their items are rebuilt, or
		// reloaded when the source field is pending and the field has no items.
		if (columnItems.size() > 0) {

			for (int i = 0; i < columnItems.size(); i++) {
				int ii = ((FilterColumn) columnItems.get(i)).findIndex();
				if (ii == -2)
					continue;
				if (((Expression) fields.get(ii)).isInUse()) {
					usedFieldIndices.add(ii);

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

		// Fields named by data fields, by references in link-special formulas and by row-field
		// sources join the used set as well.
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
					SheetStorage sf = ((FilterColumn)rows.get(i)).getLink().getFormula();
					// A formula text that has no parsed form is parsed now. A formula equal to '='
					// plus the field's own name is replaced by a name error before parsing.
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
			// cloneCache is cloned before the hidden rows are removed, so its positions match the
			// unfiltered rows. pivotItems and snapshotD are taken after the removal.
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

		// cyclic is set before the builds, which read it.
		cyclic = hasRowFields;

		// The caches are cleared so that keys and item arrays are recomputed for the new rows.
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
			// Data fields are checked from last to first.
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
	 * With b false, rules of kinds 5 and 7 are collected from every field; with b true, rules of
	 * kind 8. Fields are visited from last to first.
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
		// Walks the column grid's layers above the last one whose field isSorted, and inserts
		// sheet rows offset by row + 1 into the model's outline rows through insertSorted. It
		// returns early when the first field's first item, or certain items examined on the way,
		// are not enabled.
		Vector vTopIndex = model.getOutlineRows();
		if (vTopIndex == null) {
			vTopIndex = new Vector();
			model.setOutlineRows(vTopIndex);
		}
		boolean isTop = false;
		if(cellGridCopy == null) {
			return ;
		}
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
				// tt follows the item argument of the latest literal token on the layer.
				int tt = cellGridCopy[0][0].getArg();
				for (int i = 0; i < cellGridCopy[j].length; i++) {
					if (cellGridCopy[j][i] != null && cellGridCopy[j][i].isLiteral()) {
						if (cellGridCopy[j][i] != null && cellGridCopy[j][i].getArg() != tt) {
							tt = cellGridCopy[j][i].getArg();
						}
						//如果是第一层或者第一行
						if ((rowLevel == true && j == 0)) {
							// The first literal token of layer 0 is passed over.
							rowLevel = rowLevel == true ? false : true;
							continue;
						} else {

							FilterColumn fc2 = (FilterColumn) columnItems.get(0);
							if(fc2.getItem(0) != null && !fc2.getItem(0).isEnabled()) return;
							ItemFlags item = fc2.getItem(tt - 1);
							if ((item != null && item.isEnabled())||(j != 0)) {
								if (j != 0) {
									int length = 0;
									// length is the distance back to the nearest bottom-layer
									// token left of column i.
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
		// Example: [2,5,9] with 6 gives [2,5,6,9]; inserting 5 leaves the list unchanged; an empty
		// list gets the number at position 0.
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
    * True when col is link-enabled and not value-linked, the source field's link has links, and
    * one of the source's targets equals the item id at a position whose attribute isPrimary.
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
    * Writes total cells for one item. With expanded false it only reserves one column. Otherwise
    * it writes one type-2 token per subtotal type, or per subtotal type and value field when the
    * placeholder lies deeper, each in its own column. Nothing is written when the placeholder is
    * the last field and this is the layer just above it.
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
         // displayIdx is the item's position in the full item list; the backward scan keeps the
         // lowest matching position.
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
               // Example: subtotal type 2 with value field 1 gives 3 | 2 << 6 = 131.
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
    * Collects, from the bottom layer up, the token heading column col on each layer. After a find,
    * an empty cell moves the search left, but not past firstFound, the first filled column of
    * layer 0 at or left of col. Unless isColumnLocked, the search also steps left after taking a
    * token that way. Tokens are added with the top layer first.
    */
   public void collectCells(Vector result, int col, boolean prev) {
      Vector<FormulaToken> tokens = new Vector<FormulaToken>();
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         // A col past the grid adds nothing.
         if (col >= grid[0].length) {
            return;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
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
               if (col > firstFound && !this.isColumnLocked()) {
                  --col;
               }
               found = row == 0;
               continue;
            }
            --row;
         }
      }
      if (!tokens.isEmpty()) {
         int size = tokens.size();
         while (size-- > 0) {
            result.add((FormulaToken) tokens.get(size));
         }
      }
   }

   public int findCellRow(int col, boolean prev) {
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         if (col >= grid[0].length) {
            // Past the grid width the method returns the excess: width 10 and col 12 give 2.
            return col - grid[0].length;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
         while (startCol >= 0) {
            if (grid[0][startCol] != null && !grid[0][startCol].isError()) {
               firstFound = startCol;
               break;
            }
            --startCol;
         }
         // Scans from the bottom up. A placeholder token returns its argument, the value field
         // position, and a string token with a sheet index returns that index. After a find, an
         // empty cell moves one column left, but not past firstFound, and restarts at the bottom
         // layer. Returns 0 when nothing decides.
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
    * Example: rows [0,3,4], keys [7,7,2,7,2] and item id 7 give [0,3]. When every row matches, the
    * full-length array is returned as it is.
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
      if (count == result.length) {
         return result;
      }
      filtered = new int[count];
      System.arraycopy(result, 0, filtered, 0, count);
      return filtered;
   }

   /**
    * Sorts items by the aggregate of the sort field over each item's rows. sortOrder 0, or having
    * no value field, leaves the order unchanged. The function comes from the last value field
    * whose getKind equals the sort field, else 0. Non-numeric results go last: Double.MAX_VALUE
    * when ascending, its negative when descending.
    */
   private ItemFlags[] sortByValue(ItemFlags[] arr, int[] data, FilterColumn col) {
      int i;
      int sortOrder = col.getSortOrder();
      if (sortOrder == 0) return arr;
      if (this.arrows.size() == 0) {
         return arr;
      }
      int length = arr.length;
      int fieldIndex = col.getSortInfo().getCells()[0];
      // heights and weights are reused across calls and replaced when shorter than the item count.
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
      boolean ascending = sortOrder == 1;
      i = 0;
      while (i < length) {
         int target = arr[i].getId();
         Object val = this.collectValues(data, target, fieldIdx, fieldIndex, type);
         if (val instanceof Number) {
            this.weights[i] = ((Number) val).doubleValue();
            this.heights[i] = arr[i];
         } else {
            this.weights[i] = ascending ? Double.MAX_VALUE : -1.7976931348623157E308;
            this.heights[i] = arr[i];
         }
         ++i;
      }
      // With the last argument false, heights moves together with weights, so the items follow
      // their keys.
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
    * Sorts ascending when longFlag is true, descending otherwise. pivot is an index that moves
    * with each swap: the left scan swaps the first value on the wrong side into the pivot's place,
    * then the right scan does the same from the other end, until i and j meet. Both sides of the
    * final pivot then recurse. Example: [3,1,2] ascending becomes [1,2,3].
    */
   private void quickSort2(double[] values, int[] indices, int low, int high, boolean longFlag, boolean signFlag) {
      if (low >= high) return;
      int i = low;
      int j = high;
      // The unsigned shift keeps the midpoint correct when low + high overflows.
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
    * With flag true only values and indices are swapped; with false heights is swapped too.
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
    * Aggregates, with function func, the values of field valueIdx over the rows in positions whose
    * key for field groupIdx equals targetType; returns null without positions. Link-special fields
    * add their cached value for targetType once per matching row, calculated fields look the value
    * up through pivotData by key, and other fields take the cell value.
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

   /**
    * Lays out the last layer. A placeholder layer writes one type-3 token per value field and
    * returns the positions unchanged. Otherwise each shown item gets a type-1 token when it has
    * rows or something keeps it, or a type-4 token when it is a data item. recursive false stops
    * after fetching items and returns null.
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
         // checking is cleared when, under cyclic, a non-placeholder field of the list is a
         // row-field link whose source is this field.
         boolean checking = true;
         int i2 = 0;
         while (i2 < items.size()) {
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

         // Items are rule-filtered when rows are given and the first rule's type equals parentType
         // or this is the top layer; a null result then sets the evaluator's editable flag.
         // Otherwise items come from arrayCache.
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

         // With no items, allowCycles set, an inactive first value field and a leading
         // placeholder, the column just reserved is given back.
         if (allItems == null && this.allowCycles && !((Series)this.arrows.get(0)).getAttr().isActive() && ((FilterColumn)this.getFieldList().get(0)).isLoaded()) {
            --this.count;
         }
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

            // displayIdx is the loop position when there are no rules and the evaluator is not
            // enabled; otherwise it is the position in the full item list.
            int displayIdx = 0;
            FilterColumn prevColumn = null;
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
               testIndices = ((int[])positions.clone());
            }
            // If the previous layer is linked (in painter), reads this field's column index and is
            // not link-enabled, and this field is not a row-field link, then the rows are dropped
            // and fromPrev is set. The remaining items are then emitted without a row test.
            if (fromPrev && positions == null || prevColumn == null || srcExpr.isRowField() || !this.painter.contains(prevColumn.findIndex()) || prevColumn.getColumnIndex() != fieldIdx || prevColumn.isLinkEnabled()) ; else {
               positions = null;
               fromPrev = true;
            }
            int targetType = 0;
            boolean isSelfLink = this.cyclic && srcExpr.isRowField() ? matchesReference(current, srcExpr, styles, item) : false;
            boolean jump = false;
            boolean handled = item.isDataItem();
            targetType = item.getId();
            // Under cyclic, a non-data, non-self-linked item of an ungrouped row-field link is
            // handled separately when its column matches a linked earlier layer. It gets a type-1
            // token when some row carries the item or the area flag applies, and the loop moves to
            // the next item.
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

            // Ordinary items get a token when the rows were dropped, or when the filter is on
            // without active criteria and the previous layer is not link-enabled. Otherwise they
            // get a token when the area flag is set or some row's key equals the item id.
            if (!handled && !isSelfLink) {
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

            // Data items: linkIdx becomes the data field matching this field and item, and keeps
            // its previous value when none matches.
            Vector dataFields = this.getOwner2().getDataFields();
            int i3 = 0;
            while (i3 < dataFields.size()) {
               int[] data = ((CellLink)dataFields.get(i3)).getIndexes();
               if (data[1] == targetType && data[0] == fieldIdx) {
                  linkIdx = i3;
                  break;
               }
               ++i3;
            }

            // addIt holds when an earlier layer outside painter relates to this field. A type-1
            // token is then written only under the row test; otherwise a type-4 token with linkIdx
            // is written.
            boolean addIt = false;
            int t = 0;
            while (t < idx) {
               FilterColumn pv = (FilterColumn)items.get(t);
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
            if (!addIt) {
               this.addEntry(fieldIdx, idx, displayIdx, (byte)4, linkIdx, null);
               ++this.count;
            }
         }
         return positions;
      }
   }

   private void addEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] aux) {
      this.putEntry(fieldIdx, colIdx, displayIdx, entryType, value, aux, false);
   }

   /**
    * Doubles a layer row to count*2 when count reaches its length; for example, length 2 at count
    * 2 becomes 4. With overwrite, the cell is left out when the next layer is shorter than count
    * or has no token at count, so a total cell is written only above an existing deeper token.
    */
   private void putEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] filteredSet, boolean overwrite) {
      if (this.cellGrid[colIdx].length <= this.count) {
         FormulaToken[] newRow2 = new FormulaToken[this.count * 2];
         System.arraycopy(this.cellGrid[colIdx], 0, newRow2, 0, this.cellGrid[colIdx].length);
         this.cellGrid[colIdx] = newRow2;
      }
      if (overwrite && (this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length > this.count && this.cellGrid[colIdx + 1][this.count] == null || this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length <= this.count)) {
         return;
      }
      FormulaToken newToken = new FormulaToken(fieldIdx, entryType, displayIdx, value, filteredSet);
      this.cellGrid[colIdx][this.count] = newToken;
   }

   /**
    * Removes cache2 rows hidden by filter-area entries. An entry with a chosen item (getIndex not
    * -1) keeps only rows whose key for the field equals that item's key. Otherwise, rows carrying
    * a hidden, non-fixed item are removed. Null rows and null entries stay. Row positions are
    * sorted and removed from the highest down, so lower positions stay valid.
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
            if (j > 0) continue;
            return;
         }
         colKey = new int[m];
         int i = m;
         while (i-- > 0) {
            colKey[i] = (Integer)keys.get(i);
         }
         Arrays.sort(colKey);
         i = m;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }

   /**
    * Removes cache2 rows that carry a hidden item of a column or row field, skipping the
    * placeholder. Positions are removed from the highest down, as in removeStaleEntries.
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
         Arrays.sort(colKey);
         i = n;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }
}
