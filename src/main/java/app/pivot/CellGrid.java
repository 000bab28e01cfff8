/*
 * Lays out the header cells of one pivot axis and writes them to a sheet. The constructor walks
 * the axis fields (`items`) level by level in `layoutItems`/`layoutLastItem`, using `indexMap` to
 * narrow the source records under each item. It writes `ChartModel` entries through `putCell` at
 * the shared `cursor`, so each level's row in `cells` lines up position by position.
 * `drawGrid`/`drawCell` render those cells, and `fillCellValues`/`computeValueTable` aggregate
 * each data field over the surviving records. `findCellValue`, `getIndicesInRange`, `findSpanInfo`
 * and related lookups map sheet positions back to layout cells. The sort helpers share
 * `sortedItems`/`sortKeys`, and `filterByCondition` reads `currentIndex`, so these must only run
 * during layout.
 */
package app.pivot;

import app.range.model.FilterUtils;
import sheet.formula.text.FormulaUtil;
import app.filter.ui.FilterRule;
import app.filter.rule.CellAnchor;
import app.filter.rule.ConditionItem;
import app.filter.rule.DataItem;
import app.filter.rule.ItemGroup;
import app.filter.rule.SheetCell;
import app.filter.rule.SheetView;
import app.pivot.style2.BorderPainter;
import app.format2.CellStyle2;
import app.props.ErrorValue;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.EditState;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.AttributeStore;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class CellGrid implements ObjectMediatorHub {
    // Bit flags accepted by findCellValue
    static final int QUERY_HEADER = 1;
    static final int QUERY_ITEM = 2;
    static final int QUERY_FIELDS = 4;
    static final int QUERY_CELL = 8;
    /**
     * Scratch buffer that `sortItemsByValue` fills and that `swapValues` permutes in step with
     * `sortKeys` when `syncItems` is false. It is reused across calls and dropped once the
     * constructor finishes.
     */
    private ConditionItem[] sortedItems;
    /**
     * Next free position along the axis. Every level writes at `cells[level][cursor]`, so a label
     * and the children laid out after it share one position numbering.
     */
    private int cursor;
    /**
     * Number of levels counted by `countVisibleItems`, which leaves out locked levels.
     */
    private int visibleCount;
    /**
     * `cells[level][position]`: one row per entry of `items`, each row trimmed to the final cursor
     * after layout. This stays null when there are no items, or when nothing is laid out.
     */
    private EditState[][] cells;
    private Vector items;
    private Vector columns;
    /**
     * `indexMap[field][record]` is the item value of that source record for that field.
     * `removeMissingIndices` sets entries to -1 for records that filtering drops, and the total
     * methods skip those records.
     */
    private int[][] indexMap;
    /**
     * Record indices still in play after root-level filtering, as returned by the top
     * `layoutItems` call. This is null when `indexMap` is null.
     */
    private int[] columnIndices;
    /**
     * Index of the data field whose header block is being laid out, or -1. `filterByCondition`
     * ignores rules aimed at any other data field while this is set.
     */
    private int currentIndex;
    private boolean hasHeader;
    /**
     * Position of the `ItemGroup` (data-field header group) within `items`, or -1 when there is
     * none.
     */
    private int headerIndex;
    /**
     * When true the axis runs down the sheet. `drawCell`, `findCellValue` and the lookups then
     * swap their row and column roles.
     */
    private boolean transposed;
    private SheetView owner;
    private CellAnchor model;
    /**
     * Reused by `computeValueTable` and cleared on each call, so a returned vector changes on the
     * next call.
     */
    private Vector resultCache;
    AppContext2 painter;
    /**
     * Sort keys parallel to `sortedItems`. They only grow, reallocated when an item list is longer
     * than the current buffer.
     */
    private double[] sortKeys;
    private Vector sortedCache;

    public CellGrid(Vector items, Vector columns, SheetView owner, CellAnchor model, int[][] indexMap, boolean transposed) {
        this.headerIndex = -1;
        this.currentIndex = -1;
        this.transposed = transposed;
        this.items = items;
        this.indexMap = indexMap;
        this.columns = columns;
        this.model = model;
        this.owner = owner;
        // With no items the method returns here, before `cells` is created; `drawGrid`,
        // `fillCellValues` and the lookups then return early.
        int count = items.size();
        if (count == 0) {
            return;
        }
        int i = 0;
        // First pass: record where the header group sits, and let uncached fields with a sort mode
        // but no data-field sort key (index 0) sort themselves. `sortItemsByValue` returns such
        // lists unchanged.
        while (i < count) {
            SheetData data = (SheetData) items.get(i);
            if (data instanceof ItemGroup) {
                this.headerIndex = i;
                this.hasHeader = true;
            } else if (data != null) {
                DataItem dataItem = (DataItem) data;
                if (!dataItem.isCached() && dataItem.getSortMode() != 0 && dataItem.getSortFieldIndex() == 0) {
                    dataItem.applySort();
                }
            }
            i++;
        }
        // In compact form, an axis holding only the header group is neither counted nor laid out,
        // so `cells` stays null.
        if (!owner.compactForm || transposed || count != 1 || this.headerIndex != 0) {
            this.visibleCount = countVisibleItems(items);
            // Without an index map there are no records to lay out. Only a lone header group still
            // gets a row: one type-3 cell per data field, each spanning one position.
            if (indexMap == null) {
                if (count == 1 && this.hasHeader && this.headerIndex == 0) {
                    ItemGroup grp = (ItemGroup) items.get(0);
                    this.cells = new EditState[1][1];
                    int gc = columns.size();
                    i = 0;
                    while (i < gc) {
                        this.currentIndex = i;
                        putCell(-1, 0, this.currentIndex, (byte) 3, grp.getSubtotal(i), null);
                        if (this.cells[0][this.cursor] != null) {
                            // `putCell` has already grown the single row when the cursor passes
                            // its length, so this cell exists at `cursor`.
                            this.cells[0][this.cursor].setSpan(1);
                        }
                        this.cursor++;
                        i++;
                    }
                    return;
                }
                return;
            }
            // One row per level, each starting one position wide; `putCell` doubles a row whenever
            // the cursor reaches its end.
            this.cells = new EditState[count][1];
            int cc = indexMap[0].length;
            this.columnIndices = new int[cc];
            i = 0;
            // Start with every source record: the length of `indexMap[0]` is the record count.
            while (i < cc) {
                this.columnIndices[i] = i;
                i++;
            }
            this.columnIndices = layoutItems(items, 0, this.columnIndices, false, true);
            // Resize every level row to exactly `cursor` positions. Longer rows lose their unused
            // tail and shorter rows get null padding, so all rows have equal length for the
            // lookups.
            i = this.cells.length;
            while (true) {
                i--;
                if (i >= 0) {
                    if (this.cells[i].length != this.cursor) {
                        EditState[] temp = new EditState[this.cursor];
                        System.arraycopy(this.cells[i], 0, temp, 0, Math.min(this.cursor, this.cells[i].length));
                        this.cells[i] = temp;
                    }
                } else {
                    // The sort buffers are only needed during layout, so they are released once it
                    // is done.
                    if (this.sortedItems != null) {
                        this.sortedItems = null;
                        this.sortedCache = null;
                        this.sortKeys = null;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Counts the levels that take their own line. Each locked data level, and each header group
     * whose first data field is locked, reduces the count. The last item is never examined,
     * because the loop stops one short of it. For example, items [unlocked field, locked field,
     * group] give 3 - 1 = 2.
     */
    private int countVisibleItems(Vector items) {
        int c = items.size();
        int i = 0;
        while (i != items.size() - 1) {
            SheetData data = (SheetData) items.get(i);
            if ((data instanceof DataItem) && data.isLocked()) {
                c--;
            } else if ((data instanceof ItemGroup) && i != items.size() - 1 && ((ItemGroup) data).getFieldAt(0).isLocked()) {
                c--;
            }
            i++;
        }
        return c;
    }

    /**
     * Builds a grid for another view from the same items, columns and index-map content. The new
     * constructor runs the whole layout again with `targetOwner` and its anchor.
     */
    public CellGrid cloneForSheet(SheetView targetOwner) {
        Vector itemsClone = new Vector();
        if (this.items != null) {
            itemsClone = (Vector) this.items.clone();
        }
        Vector columnsClone = new Vector();
        if (this.columns != null) {
            columnsClone = (Vector) this.columns.clone();
        }
        return new CellGrid(itemsClone, columnsClone, targetOwner, targetOwner.getAnchor(), (int[][]) SheetUtils.copyIndexMap(this.indexMap), this.transposed);
    }

    // Lays out one level and recurses into the next; returns the row indices still in play at this level.
    private int[] layoutItems(Vector list, int level, int[] rowIndices, boolean forceEmit, boolean isRoot) {
        // The deepest level has no children, so it is laid out flat by `layoutLastItem`.
        if (level == list.size() - 1) {
            return layoutLastItem(rowIndices, level, forceEmit, isRoot);
        }
        SheetData sheetData = (SheetData) list.get(level);
        if (sheetData instanceof DataItem) {
            // Null indices mean no records reach this level. Nothing is emitted unless the caller
            // forces empty items out.
            if (rowIndices == null && !forceEmit) {
                return null;
            }
            DataItem field2 = (DataItem) sheetData;
            // Cached fields are not laid out at this level; the record set passes through
            // unchanged.
            if (field2.isCached()) {
                return rowIndices;
            }
            int index = field2.getIndex();
            ConditionItem[] fieldItems;
            // Value filters pick the visible items. When output is not forced, records of
            // filtered-out items are also dropped from the working set and marked -1 in every
            // `indexMap` row.
            if (field2.hasFilters(false)) {
                fieldItems = applyFilters(field2, rowIndices);
                if (!forceEmit) {
                    rowIndices = removeMissingIndices(rowIndices, index, fieldItems);
                }
            } else {
                fieldItems = field2.getItems();
            }
            // Non-root calls only narrow the record set: they are used as probes under collapsed
            // items and never write cells.
            if (!isRoot || fieldItems == null) {
                return rowIndices;
            }
            ConditionItem[] ordered = sortItemsByValue(fieldItems, rowIndices, field2);
            boolean repeatLabels = field2.isRepeatLabels();
            boolean keepEmpty = field2.isKeepEmpty();
            // In the transposed layout, expandable fields leave one extra empty position after
            // each item's block.
            boolean singleSelectFlag = this.transposed ? field2.isExpandable() : false;
            // Transposed non-compact (outline) layout puts each label on its own position before
            // its children.
            int indentFlag = (this.transposed && !field2.isCompact()) ? 1 : 0;
            // Set when the next level is the trailing header group. Collapsed items at this level
            // are then laid out like expanded ones.
            int flattenFlag = (level == list.size() - 2 && this.headerIndex == list.size() - 1) ? 1 : 0;
            int[] selIds = field2.getDefaultIndices();
            // A single-select outline field with at most one default index gets no subtotal
            // entries. This is switched off again when several data fields share a header group.
            int simpleSingleMode = (indentFlag == 0 || !field2.isSingleSelect() || selIds.length > 1) ? 0 : 1;
            if (simpleSingleMode != 0 && this.columns.size() > 1 && this.hasHeader) {
                simpleSingleMode = 0;
            }
            for (int i2 = 0; i2 < ordered.length; i2++) {
                ConditionItem item = ordered[i2];
                if (!item.isHidden()) {
                    // The records of this item within the parent's set. The result is null when
                    // none match.
                    int[] newIndices = selectMatchingIndices(rowIndices, index, item);
                    int startCursor = this.cursor;
                    boolean isControl = item instanceof SheetCell;
                    // An item is emitted when it is a `SheetCell`, output is forced, it has
                    // records, or empty items are kept.
                    if (isControl || forceEmit || newIndices != null || keepEmpty) {
                        // Collapsed item: the children are only probed, not written, so the item
                        // occupies one position plus any per-data-field totals.
                        if (item.isCollapsed() && flattenFlag == 0) {
                            // With the header group below this level, the collapsed label is
                            // followed by one type-3 total per data field. Those totals are
                            // written on the header group's row at the same positions, so they
                            // line up under the label.
                            if (this.hasHeader && this.headerIndex > level) {
                                int[] newIndices3 = layoutItems(list, level + 1, newIndices, isControl | forceEmit | (keepEmpty && newIndices == null), false);
                                // No records and no reason to show the item, so the cursor is
                                // rewound and the item leaves no trace.
                                if (newIndices3 == null && !isControl && !keepEmpty && !forceEmit) {
                                    this.cursor = startCursor;
                                    continue;
                                }
                                if (isControl) {
                                    putCell(index, level, item.getValue(), (byte) 4, ((SheetCell) item).getGroupKey(), newIndices3);
                                } else {
                                    putCell(index, level, item.getValue(), (byte) 1, 0, newIndices3);
                                }
                                ((ChartModel) this.cells[level][this.cursor]).visible = false;
                                if (indentFlag != 0) {
                                    this.cursor++;
                                }
                                ItemGroup group = (ItemGroup) list.get(this.headerIndex);
                                int c = group.getGroupCount();
                                for (int k = 0; k < c; k++) {
                                    putCell(-1, this.headerIndex, k, (byte) 3, group.getSubtotal(k), newIndices3);
                                    this.cursor++;
                                }
                            } else {
                                // Without a deeper header group, the collapsed item takes one
                                // position: `addSpanEntries` with `false` only advances the
                                // cursor.
                                int[] newIndices2 = layoutItems(list, level + 1, newIndices, isControl | forceEmit | (keepEmpty && newIndices == null), false);
                                if (isControl) {
                                    putCell(index, level, item.getValue(), (byte) 4, ((SheetCell) item).getGroupKey(), newIndices2);
                                } else {
                                    putCell(index, level, item.getValue(), (byte) 1, 0, newIndices2);
                                }
                                ((ChartModel) this.cells[level][this.cursor]).visible = false;
                                addSpanEntries(index, selIds, level, item, false, newIndices2);
                            }
                        } else {
                            if (indentFlag != 0) {
                                this.cursor++;
                            }
                            // Expanded item: its children are written first, at root depth. That
                            // lets the block length be known before the label's span is set.
                            int[] newIndices4 = layoutItems(list, level + 1, newIndices, isControl | forceEmit | (keepEmpty && newIndices == null), true);
                            if (newIndices4 == null && !isControl && !keepEmpty && !forceEmit) {
                                this.cursor = startCursor;
                                continue;
                            }
                            // Children end at `endCursor`. The label is then written back at the
                            // start of the block.
                            int endCursor = this.cursor;
                            this.cursor = startCursor;
                            if (isControl) {
                                putCell(index, level, item.getValue(), (byte) 4, ((SheetCell) item).getGroupKey(), newIndices4);
                            } else {
                                putCell(index, level, item.getValue(), (byte) 1, 0, newIndices4);
                            }
                            // Repeated labels fill every position after the label up to the end of
                            // the block. For example, start 3 and end 6 put type-5 copies at 4 and
                            // 5.
                            if (repeatLabels) {
                                while (this.cursor < endCursor - 1) {
                                    this.cursor++;
                                    putCell(index, level, item.getValue(), (byte) 5, -1, null);
                                }
                            }
                            this.cursor = endCursor;
                            // Subtotal entries follow the block whenever the item had records,
                            // keeps empty items, or is a `SheetCell`, unless `simpleSingleMode`
                            // suppresses them.
                            if (simpleSingleMode == 0 && (newIndices4 != null || (newIndices4 == null && keepEmpty) || (newIndices4 == null && isControl))) {
                                addSpanEntries(index, selIds, level, item, true, newIndices4);
                            }
                        }
                        // The span counts every position used by this item: indent, children,
                        // repeats, subtotals. A span of 4 from position 2 means positions 2
                        // through 5.
                        if (this.cells[level][startCursor] != null) {
                            this.cells[level][startCursor].setSpan(this.cursor - startCursor);
                        }
                        // Extra blank position for expandable transposed fields; `findSpanInfo`
                        // accounts for it through its own `blankAfter` test.
                        if (singleSelectFlag) {
                            this.cursor++;
                        }
                    }
                }
            }
            return rowIndices;
        }
        // Only the root pass lays out the header group; probes return the record set untouched.
        if (!isRoot) {
            return rowIndices;
        }
        ItemGroup grp = (ItemGroup) sheetData;
        DataItem field = grp.getFieldAt(0);
        // The outline layout gives each data-field header its own position ahead of the levels
        // beneath it.
        int i = (this.transposed && !field.isCompact()) ? 1 : 0;
        int c = grp.getGroupCount();
        int j = 0;
        while (j < c) {
            // Set so that condition filters on deeper levels apply only to this data field while
            // its block is laid out.
            this.currentIndex = j;
            int start = this.cursor;
            putCell(-1, level, this.currentIndex, (byte) 3, grp.getSubtotal(j), rowIndices);
            if (i != 0) {
                this.cursor++;
            }
            // Each data field gets a full copy of the deeper levels, all starting from the same
            // record set.
            layoutItems(list, level + 1, rowIndices, forceEmit, isRoot);
            if (this.cells[level][start] != null) {
                this.cells[level][start].setSpan(this.cursor - start);
            }
            j++;
        }
        return rowIndices;
    }

    /**
     * Reorders items by an aggregate of one data field over each item's records. Sort mode 1 is
     * ascending and any other nonzero mode is descending. The sort field index is 1-based into the
     * data fields. The result is written back into the passed array. For example, items A, B, C
     * with keys 5, 2, 9 ascending become B, A, C.
     */
    private ConditionItem[] sortItemsByValue(ConditionItem[] items, int[] indices, DataItem field) {
        int order = field.getSortMode();
        if (order == 0 || this.columns.size() == 0) {
            return items;
        }
        int length = items.length;
        // A sort field index of 0 gives -1 here, so such fields keep their own order.
        int grpIndex = field.getSortFieldIndex() - 1;
        if (grpIndex < 0 || grpIndex >= this.columns.size() || length <= 1) {
            return items;
        }
        // The buffers are reused across calls and grow only when a longer item list arrives.
        if (this.sortedItems == null) {
            this.sortedItems = new ConditionItem[length];
            this.sortKeys = new double[length];
        } else if (this.sortKeys.length < length) {
            this.sortKeys = new double[length];
            this.sortedItems = new ConditionItem[length];
        }
        ItemGroup grp = this.owner.getItemGroup();
        int grpIndex2 = grp.getFieldAt(grpIndex).getIndex();
        int method = grp.getSubtotal(grpIndex);
        int page = field.getIndex();
        boolean ascending = order == 1;
        for (int i = 0; i < length; i++) {
            // The key is the data field's aggregate over the records where this field equals the
            // item, using `method` (the data field's subtotal code).
            Object ov = aggregateMatching(indices, items[i].getValue(), page, grpIndex2, method);
            if (!(ov instanceof Number)) {
                // Non-numeric aggregates get the largest key in the sort direction, so they end up
                // last whether ascending or descending.
                this.sortKeys[i] = ascending ? Double.MAX_VALUE : -1.7976931348623157E308d;
            } else {
                this.sortKeys[i] = ((Number) ov).doubleValue();
            }
            this.sortedItems[i] = items[i];
        }
        // `syncItems` false makes `swapValues` move `sortedItems` along with the keys.
        sortDoubles(this.sortKeys, 0, length - 1, ascending, false);
        for (int i2 = 0; i2 < length; i2++) {
            items[i2] = this.sortedItems[i2];
        }
        return items;
    }

    /**
     * Keeps the items whose aggregated value for the rule's data field satisfies the rule's one or
     * two comparisons, via `FilterUtils.matches`. Hidden items and non-numeric aggregates are
     * dropped. When nothing matches the result is null, which makes `removeMissingIndices` discard
     * every record in the set.
     */
    private ConditionItem[] filterByCondition(ConditionItem[] items, int level, int[] indices, FilterRule rule) {
        int i = items.length;
        int dataIndex = rule.getFieldIndex();
        // Rules aimed at a data field other than the one currently being laid out (`currentIndex`)
        // have no effect here.
        if (dataIndex < 0 || dataIndex >= this.columns.size() || (this.currentIndex != -1 && this.currentIndex != dataIndex)) {
            return items;
        }
        ItemGroup grp = this.owner.getItemGroup();
        int page = grp.getFieldAt(dataIndex).getIndex();
        // Data fields with a cached source are not filtered by value.
        if (this.owner.getField(page).isCached()) {
            return items;
        }
        int method = grp.getSubtotal(dataIndex);
        int j = 0;
        int operand1 = rule.getOperator1();
        String val1 = rule.getValue1();
        // Both operands are parsed once, before the item loop.
        Object comparable1 = FilterUtils.parseValue(val1);
        int op2 = rule.getOperator2();
        String val2 = rule.getValue2();
        Object comparable2 = FilterUtils.parseValue(val2);
        ConditionItem[] filtered = new ConditionItem[i];
        for (int i2 = 0; i2 < i; i2++) {
            boolean matched = true;
            if (!items[i2].isHidden()) {
                Object v = aggregateMatching(indices, items[i2].getValue(), level, page, method);
                if (v != null && (v instanceof Number)) {
                    if (rule.isAndMode()) {
                        if (op2 > 0) {
                            matched = FilterUtils.matches(null, false, v, -1, -1, operand1, comparable1, val1, false, false, null)
                                    && FilterUtils.matches(null, false, v, -1, -1, op2, comparable2, val2, false, false, null);
                        }
                    } else if (op2 > 0) {
                        // In or-mode with a second operator, an item passes when either comparison
                        // matches.
                        matched = FilterUtils.matches(null, false, v, -1, -1, operand1, comparable1, val1, false, false, null)
                                || FilterUtils.matches(null, false, v, -1, -1, op2, comparable2, val2, false, false, null);
                    } else {
                        matched = FilterUtils.matches(null, false, v, -1, -1, operand1, comparable1, val1, false, false, null);
                    }
                    if (matched) {
                        filtered[j] = items[i2];
                        j++;
                    }
                }
            }
        }
        if (j == 0) {
            return null;
        }
        ConditionItem[] filtered2 = new ConditionItem[j];
        System.arraycopy(filtered, 0, filtered2, 0, j);
        return filtered2;
    }

    /**
     * Keeps the top or bottom N items by aggregated value, in their original order. For top 2 of
     * values 4, 9, 1, 7, the ascending copy is 1, 4, 7, 9. The threshold is `sorted[4-2]` = 7, so
     * 9 and 7 are kept. Ties at the threshold can keep more than N items.
     */
    private ConditionItem[] filterTopItems(ConditionItem[] items, int level, int[] indices, FilterRule rule) {
        int topCount = rule.getTopN();
        int totalCount = items.length;
        // Asking for at least as many items as exist leaves the list as is.
        if (topCount >= totalCount) {
            return items;
        }
        int dataIndex = rule.getFieldIndex();
        if (dataIndex < 0 || dataIndex >= this.columns.size()) {
            return items;
        }
        ItemGroup grp = this.owner.getItemGroup();
        int page = grp.getFieldAt(dataIndex).getIndex();
        if (this.owner.getField(page).isCached()) {
            return items;
        }
        int method = grp.getSubtotal(dataIndex);
        ConditionItem[] cells = new ConditionItem[totalCount];
        double[] values = new double[totalCount];
        // Hidden items and non-numeric aggregates are dropped here. Only the first `count` slots
        // of `cells` and `values` are filled.
        int count = collectNumericValues(indices, items, level, page, method, cells, values);
        if (count <= topCount) {
            return items;
        }
        boolean keepTop = rule.isTopDirection();
        double[] sorted = (double[]) values.clone();
        // Sorted ascending for top N and descending for bottom N, so in both cases the threshold
        // sits N places from the end. Passing `true` keeps `swapValues` away from `sortedItems`.
        sortDoubles(sorted, 0, count - 1, keepTop, true);
        // For bottom 2 of 4, 9, 1, 7 the descending copy is 9, 7, 4, 1. The threshold is 4, and
        // `passesThreshold` keeps values at or below it: 4 and 1.
        double threshold = sorted[count - topCount];
        List<ConditionItem> result = new ArrayList();
        for (int k = 0; k < count; k++) {
            if (passesThreshold(values[k], threshold, keepTop)) {
                result.add(cells[k]);
            }
        }
        return (ConditionItem[]) result.toArray(new ConditionItem[result.size()]);
    }

    /**
     * Keeps the items whose values, taken from the largest down (top) or the smallest up (bottom),
     * first reach a target sum. The target is either the rule's evaluated formula or `topN`
     * percent of the total. The kept items stay in their original order.
     */
    private ConditionItem[] filterTopPercent(ConditionItem[] items, int level, int[] indices, FilterRule rule) {
        int totalCount = items.length;
        int dataIndex = rule.getFieldIndex();
        if (dataIndex < 0 || dataIndex >= this.columns.size()) {
            return items;
        }
        ItemGroup grp = this.owner.getItemGroup();
        int page = grp.getFieldAt(dataIndex).getIndex();
        if (this.owner.getField(page).isCached()) {
            return items;
        }
        int method = grp.getSubtotal(dataIndex);
        ConditionItem[] cells = new ConditionItem[totalCount];
        double[] values = new double[totalCount];
        int count = collectNumericValues(indices, items, level, page, method, cells, values);
        boolean isPercent = rule.isTopDirection();
        double[] sorted = (double[]) values.clone();
        // `origIndex` follows each value through the sort, so positions in `cells` can be
        // recovered afterwards.
        int[] origIndex = new int[sorted.length];
        int i = sorted.length;
        while (i-- > 0) {
            origIndex[i] = i;
        }
        quickSortValues(sorted, origIndex, 0, count - 1, true, true);
        // The total is taken over every item, hidden ones included.
        double total = sumValues(indices, items, level, page, method);
        // When bit 1 of the flag bits is set, the target comes from evaluating `value1` with
        // `FormulaUtil`. Otherwise it is `topN` percent of the total.
        double target = (rule.getFlagBits() & 1) == 1 ? FormulaUtil.evaluate(rule.getValue1(), null) : rule.getTopN() / 100.0d * total;
        double sum = 0.0d;
        int endIndex;
        int[] kept;
        // From the top: for values 10, 30, 60 with target 50 (50%), 60 alone reaches the target,
        // so one item is kept.
        if (isPercent) {
            endIndex = count;
            do {
                endIndex--;
                sum += sorted[endIndex];
                if (sum >= target) {
                    break;
                }
            } while (endIndex > 0);
            kept = new int[(count - endIndex)];
            System.arraycopy(origIndex, endIndex, kept, 0, count - endIndex);
        } else {
            // From the bottom with the same numbers: 10, then 40, then 100 reaches 50, so all
            // three are kept.
            endIndex = 0;
            do {
                sum += sorted[endIndex];
                endIndex++;
                if (sum >= target) {
                    break;
                }
            } while (endIndex < count);
            kept = new int[endIndex];
            System.arraycopy(origIndex, 0, kept, 0, endIndex);
        }
        // The kept positions are re-sorted so the result follows the original item order rather
        // than value order.
        Arrays.sort(kept);
        List<ConditionItem> result = new ArrayList();
        int j = kept.length;
        for (i = 0; i < j; i++) {
            result.add(cells[kept[i]]);
        }
        return (ConditionItem[]) result.toArray(new ConditionItem[result.size()]);
    }

    /**
     * Chooses at most one value filter. The rule in slot 4 is used when its type is 1
     * (`filterTopItems`) or 2 and 3 (`filterTopPercent`). Otherwise the rule in slot 6
     * (`filterByCondition`) applies. With no data fields, the field's items are returned
     * unfiltered.
     */
    private ConditionItem[] applyFilters(DataItem field, int[] indices) {
        ConditionItem[] filtered = field.getItems();
        if (this.columns.size() == 0) {
            return filtered;
        }
        // The field's index selects its `indexMap` row, which the filters use to group records by
        // item.
        int level = field.getIndex();
        FilterRule topRule = field.getFilterRule(4);
        if (topRule != null) {
            switch (topRule.getFilterType()) {
                case 1:
                    return filterTopItems(filtered, level, indices, topRule);
                case 2:
                case 3:
                    return filterTopPercent(filtered, level, indices, topRule);
                default:
                    break;
            }
        }
        FilterRule ruleByCondition = field.getFilterRule(6);
        if (ruleByCondition != null) {
            return filterByCondition(filtered, level, indices, ruleByCondition);
        }
        return filtered;
    }

    /**
     * Compacts the items that are not hidden and have a numeric aggregate into the front of the
     * two parallel output arrays. It returns how many were written, so `outCells[i]` and
     * `outValues[i]` belong together for `i < count`.
     */
    private int collectNumericValues(int[] indices, ConditionItem[] items, int level, int page, int method, ConditionItem[] outCells, double[] outValues) {
        int count = 0;
        int i = items.length;
        for (int j = 0; j < i; j++) {
            if (!items[j].isHidden()) {
                Object v = aggregateMatching(indices, items[j].getValue(), level, page, method);
                if (v != null && (v instanceof Number)) {
                    outCells[count] = items[j];
                    count++;
                    outValues[count - 1] = ((Number) v).doubleValue();
                }
            }
        }
        return count;
    }

    /**
     * `value == value` is false only for NaN, so NaN never passes in either direction.
     */
    private boolean passesThreshold(double value, double threshold, boolean keepTop) {
        if (keepTop) {
            if (value == value && value >= threshold) {
                return true;
            }
        } else if (value == value && value <= threshold) {
            return true;
        }
        return false;
    }

    /**
     * Unlike `collectNumericValues`, this sums over hidden items too; non-numeric aggregates add
     * nothing.
     */
    private double sumValues(int[] indices, ConditionItem[] items, int level, int page, int method) {
        double sum = 0.0d;
        for (ConditionItem item : items) {
            Object v = aggregateMatching(indices, item.getValue(), level, page, method);
            if (v != null && (v instanceof Number)) {
                sum += ((Number) v).doubleValue();
            }
        }
        return sum;
    }

    /**
     * Sorts without a position array; `syncItems` alone decides whether `sortedItems` moves too.
     */
    private void sortDoubles(double[] a, int low, int high, boolean ascending, boolean syncItems) {
        quickSortValues(a, null, low, high, ascending, syncItems);
    }

    /**
     * In-place quicksort that carries the pivot by swapping. Elements out of order before the
     * pivot are swapped with it from the left, then elements after it from the right, until the
     * scans meet; the pivot then sits in its final place. For [3,1,2] ascending, 3 swaps with the
     * pivot 1, giving [1,3,2]. The right half [3,2] then sorts to [1,2,3].
     */
    private void quickSortValues(double[] a, int[] index, int low, int high, boolean ascending, boolean syncItems) {
        if (low < high) {
            int orig_low = low;
            int orig_high = high;
            // The unsigned shift keeps the midpoint correct even if `high + low` overflows.
            int pivotIdx = (high + low) >>> 1;
            while (low < high) {
                while (low < pivotIdx) {
                    if (ascending) {
                        if (a[low] > a[pivotIdx]) {
                            swapValues(a, low, pivotIdx, syncItems, index);
                            pivotIdx = low;
                            break;
                        }
                        low++;
                    } else {
                        if (a[low] < a[pivotIdx]) {
                            swapValues(a, low, pivotIdx, syncItems, index);
                            pivotIdx = low;
                            break;
                        }
                        low++;
                    }
                }
                while (pivotIdx < high) {
                    if (ascending) {
                        if (a[pivotIdx] > a[high]) {
                            swapValues(a, high, pivotIdx, syncItems, index);
                            pivotIdx = high;
                            break;
                        }
                        high--;
                    } else {
                        if (a[pivotIdx] < a[high]) {
                            swapValues(a, high, pivotIdx, syncItems, index);
                            pivotIdx = high;
                            break;
                        }
                        high--;
                    }
                }
            }
            quickSortValues(a, index, orig_low, pivotIdx - 1, ascending, syncItems);
            quickSortValues(a, index, pivotIdx + 1, orig_high, ascending, syncItems);
        }
    }

    /**
     * Swaps two keys, along with the same two slots of `index` when given and of `sortedItems`
     * when `syncItems` is false. Callers passing `false` must have filled `sortedItems` in
     * parallel.
     */
    private void swapValues(double[] a, int i, int j, boolean syncItems, int[] index) {
        double t = a[i];
        a[i] = a[j];
        a[j] = t;
        if (index != null) {
            int tempIndex = index[i];
            index[i] = index[j];
            index[j] = tempIndex;
        }
        if (!syncItems) {
            ConditionItem tempItem = this.sortedItems[i];
            this.sortedItems[i] = this.sortedItems[j];
            this.sortedItems[j] = tempItem;
        }
    }

    // Aggregates the source values of the rows whose entry in the given field equals target.
    private Object aggregateMatching(int[] indices, int target, int row, int column, int method) {
        Vector vv = new Vector();
        // `row` selects the grouping field's `indexMap` row, used to test each record against
        // `target`. `column` is the data field whose values are gathered.
        int[] mapping = this.indexMap[row];
        DataItem srcField = this.owner.getField(column);
        // Null indices yield null, which every caller treats as a non-numeric aggregate.
        if (indices == null) {
            return null;
        }
        for (int k = 0; k < indices.length; k++) {
            // A target of -1 matches no record, so the aggregate is taken over an empty vector.
            if (target != -1 && mapping[indices[k]] == target) {
                if (srcField.isCached()) {
                    // Cached source fields are read by name and record index through the anchor;
                    // other fields go through the data field's own `indexMap` row.
                    vv.add(this.model.getNamedValue(this.model.getSource(this.owner), srcField.getFieldName(), indices[k]));
                } else {
                    vv.add(this.model.getSourceValue(column, this.indexMap[column][indices[k]]));
                }
            }
        }
        return BorderPainter.aggregate(method, vv, 0, vv.size());
    }

    /**
     * After an expanded item's block, writes one type-2 entry per default index, with the tag set
     * to index+1. When a header group lies below this level, one entry is written per default
     * index and data field, with the data field number+1 packed above bit 6. For example, index 2
     * with data field 1 gives 3 | (2 << 6) = 131. For collapsed items (`grpExpandable` false) only
     * one position is taken.
     */
    private void addSpanEntries(int index, int[] items, int level, ConditionItem item, boolean grpExpandable, int[] indices) {
        if (grpExpandable && items != null && items.length > 0) {
            // No entries are written when this is the level just above a trailing header group.
            if (this.headerIndex != this.items.size() - 1 || level != this.items.size() - 2) {
                int i;
                int smask = item.getValue();
                if (!this.hasHeader || this.headerIndex <= level) {
                    i = 0;
                    while (i < items.length) {
                        putCell(index, level, smask, (byte) 2, items[i] + 1, indices);
                        this.cursor++;
                        i++;
                    }
                } else {
                    i = 0;
                    while (i < items.length) {
                        int j = 0;
                        int cc = this.columns.size();
                        while (j < cc) {
                            putCell(index, level, smask, (byte) 2, (items[i] + 1) | ((j + 1) << 6), indices);
                            this.cursor++;
                            j++;
                        }
                        i++;
                    }
                }
            }
        }
        if (!grpExpandable) {
            this.cursor++;
        }
    }

    /**
     * Writes the deepest level: one position per visible item, or one type-3 header per data field
     * when the level is the header group. `writeCells` false turns the call into a probe that
     * writes nothing and returns the indices unchanged.
     */
    private int[] layoutLastItem(int[] indices, int itemIndex, boolean forceEmit, boolean writeCells) {
        SheetData data = (SheetData) this.items.get(itemIndex);
        if (data instanceof DataItem) {
            DataItem field = (DataItem) data;
            int page = field.getIndex();
            ConditionItem[] items;
            if (field.hasFilters(false)) {
                items = applyFilters(field, indices);
            } else {
                items = field.getItems();
            }
            if (!field.isCached() && items != null && writeCells) {
                ConditionItem[] ordered = sortItemsByValue(items, indices, field);
                // A field whose index has no `indexMap` row is sorted but not laid out.
                if (page >= this.indexMap.length) {
                    return indices;
                }
                int[] ifx = this.indexMap[page];
                boolean keepEmpty = field.isKeepEmpty();
                for (int i = 0; i < ordered.length; i++) {
                    ConditionItem item = ordered[i];
                    if (!item.isHidden()) {
                        int id = item.getValue();
                        // `SheetCell` items are always written, whether or not they have records.
                        if (item instanceof SheetCell) {
                            putCell(page, itemIndex, id, (byte) 4, ((SheetCell) item).getGroupKey(), null);
                            this.cursor++;
                        } else {
                            // Normally an item is shown only if at least one record in the set
                            // carries it. It is shown unconditionally when output is forced with
                            // no records, or when empty items are kept for a field that is neither
                            // expanded by default nor right after a level whose source column the
                            // anchor matches.
                            if ((!forceEmit || indices != null)
                                    && (!keepEmpty || field.isExpandedByDefault() || itemIndex > 0 && this.owner.getAnchor().matchesColumn(((SheetData) this.items.get(itemIndex - 1)).getSourceColumn()))) {
                                // Stops at the first matching record: one hit is enough to show
                                // the item once.
                                for (int k = 0; k < indices.length; k++) {
                                    if (ifx != null && id == ifx[indices[k]]) {
                                        putCell(page, itemIndex, id, (byte) 1, -1, null);
                                        this.cursor++;
                                        break;
                                    }
                                }
                                continue;
                            }
                            putCell(page, itemIndex, id, (byte) 1, -1, null);
                            this.cursor++;
                        }
                    }
                }
                return indices;
            }
            return indices;
        }
        if (data instanceof ItemGroup) {
            // A trailing header group gets one type-3 cell per data field, in data-field order.
            ItemGroup grp = (ItemGroup) data;
            int cc = grp.getGroupCount();
            int j = 0;
            while (j < cc) {
                putCell(-1, itemIndex, j, (byte) 3, grp.getSubtotal(j), null);
                this.cursor++;
                j++;
            }
            return indices;
        }
        return indices;
    }

    /**
     * Restricts a record set to records whose value in field `page` is among `items`. Every
     * dropped record is marked -1 in every `indexMap` row, so later aggregates and totals skip it.
     * A null item list drops the whole set and returns null.
     */
    private int[] removeMissingIndices(int[] indices, int page, ConditionItem[] items) {
        int k = 0;
        int[] t1 = null;
        int i;
        int j;
        if (items == null) {
            i = 0;
            while (i < indices.length) {
                j = 0;
                while (j < this.indexMap.length) {
                    if (this.indexMap[j] != null) {
                        this.indexMap[j][indices[i]] = -1;
                    }
                    j++;
                }
                i++;
            }
            return null;
        }
        i = 0;
        while (i < indices.length) {
            int v = this.indexMap[page][indices[i]];
            boolean found = false;
            j = items.length;
            while (j-- > 0) {
                if (items[j].getValue() == v) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                j = 0;
                while (j < this.indexMap.length) {
                    if (this.indexMap[j] != null) {
                        this.indexMap[j][indices[i]] = -1;
                    }
                    j++;
                }
                // The copy is made only on the first drop, taking the `k` records kept so far. For
                // [4,7,9] with 7 missing, [4] is copied, 9 follows, and [4,9] is returned.
                if (t1 == null) {
                    t1 = new int[indices.length];
                    System.arraycopy(indices, 0, t1, 0, k);
                }
            } else {
                if (t1 != null) {
                    t1[k] = indices[i];
                }
                k++;
            }
            i++;
        }
        // When nothing was dropped, the original array is returned as is.
        if (t1 != null) {
            indices = new int[k];
            System.arraycopy(t1, 0, indices, 0, k);
        }
        return indices;
    }

    /**
     * Returns the records of `indices` whose value in field `level` equals the item's value. The
     * result is null when none match, when the field has no `indexMap` row, or when `indices` is
     * null. A full match returns the working array without trimming.
     */
    private int[] selectMatchingIndices(int[] indices, int level, ConditionItem item) {
        int[] map;
        if (level >= this.indexMap.length) {
            return null;
        } else {
            map = this.indexMap[level];
        }
        if (map == null || indices == null) {
            return null;
        }
        int k = 0;
        int id = item.getValue();
        int[] t = new int[indices.length];
        int i = 0;
        while (i < indices.length) {
            if (map[indices[i]] == id) {
                t[k] = indices[i];
                k++;
            }
            i++;
        }
        if (k == 0) {
            return null;
        }
        if (k != t.length) {
            int[] indices2 = new int[k];
            System.arraycopy(t, 0, indices2, 0, k);
            return indices2;
        }
        return t;
    }

    /**
     * Stores a new `ChartModel` at `cells[level][cursor]` without moving the cursor. Callers
     * advance it. Item labels use type 1, subtotal entries type 2, data-field headers type 3,
     * `SheetCell` items type 4 and repeated labels type 5. Only types 2 and 4 keep `tag`, and type
     * 5 keeps no record indices.
     */
    private void putCell(int row, int level, int groupKey, byte type, int tag, int[] indices) {
        // Doubling from the cursor rather than the row length keeps growth ahead of the write. A
        // row of length 4 with cursor 4 becomes 8 long.
        if (this.cells[level].length <= this.cursor) {
            EditState[] temp = new EditState[(this.cursor * 2)];
            System.arraycopy(this.cells[level], 0, temp, 0, this.cells[level].length);
            this.cells[level] = temp;
        }
        switch (type) {
            case (byte) 1:
                this.cells[level][this.cursor] = new ChartModel((byte) 1, row, groupKey, indices);
                return;
            case (byte) 2:
                this.cells[level][this.cursor] = new ChartModel((byte) 2, row, groupKey, tag, indices);
                return;
            case (byte) 3:
                this.cells[level][this.cursor] = new ChartModel((byte) 3, row, groupKey, indices);
                return;
            case (byte) 4:
                this.cells[level][this.cursor] = new ChartModel((byte) 4, row, groupKey, tag, indices);
                return;
            case (byte) 5:
                this.cells[level][this.cursor] = new ChartModel((byte) 5, row, groupKey, null);
                return;
            // Other type codes leave the slot untouched.
            default:
                return;
        }
    }

    /**
     * Writes the captions at (r, c) and then the layout cells from the next line on. `writeAll` in
     * the non-transposed layout skips an axis that holds only the header group.
     */
    public void drawGrid(SheetModel2 grid, int r, int c, boolean writeAll, SheetView view) {
        if (!this.transposed && writeAll && this.hasHeader && this.items.size() == 1) {
            return;
        }
        int itemCount = this.items.size();
        boolean supported = BorderPainter.isSupported(this.owner);
        CellStyle2 captionStyle = null;
        if (this.owner.hasFlag(4)) {
            captionStyle = new CellStyle2(grid);
            captionStyle.hasFilterButton = true;
            captionStyle.filterButtonMode = 2;
        }
        // When `BorderPainter` supports this view, a single caption is written whose text depends
        // on `transposed`. Otherwise each field's own text is written along the caption row.
        if (supported && this.owner.isShowFieldCaptions()) {
            grid.setCellValue(r, c, this.transposed ? "\u884c\u6807\u7b7e" : "\u5217\u6807\u7b7e");
            if (captionStyle != null) {
                grid.setCellStyle(r, c, captionStyle, null);
            }
        } else if (this.owner.isShowFieldCaptions()) {
            for (int i = 0; i < itemCount; i++) {
                grid.setCellValue(r, c + i, ((SheetData) this.items.get(i)).getText());
            }
        }
        if (this.cells == null) {
            return;
        }
        if (this.columns != null && (this.columns.size() >= 1 || this.owner.isShowAllItems())) {
            boolean depGroup = false;
            SheetFlags m = grid.getSheetFlags();
            int i2 = 0;
            while (i2 < this.cells.length) {
                SheetData obj = (SheetData) this.items.get(i2);
                int i3 = -1;
                CellStyle2 maxLevelStyle = null;
                // Each data level, or every level when `BorderPainter` supports the view, gets a
                // pivot style with a filter button. A style index is registered in the sheet flags
                // for the font lookup in `drawCell`.
                if ((obj instanceof DataItem) || supported) {
                    int k = obj.getType();
                    if (k > 0 || supported) {
                        maxLevelStyle = new CellStyle2(grid);
                        maxLevelStyle.isPivotCell = true;
                        maxLevelStyle.pivotIndex = k;
                        maxLevelStyle.pivotFormula = obj.getFormula();
                        maxLevelStyle.hasFilterButton = true;
                        maxLevelStyle.filterButtonMode = 1;
                        if (!this.transposed && this.owner.hasFlag(4)) {
                            maxLevelStyle.filterButtonMode = 2;
                        }
                        // When the previous level shared this line, this level is indented by the
                        // owner's indent times its depth.
                        if (depGroup) {
                            maxLevelStyle.hasIndent = true;
                            maxLevelStyle.indentWidth = this.owner.getIndent() * i2;
                        }
                        i3 = ((AttributeStore) m).getFontSize(m.indexOfStyle(maxLevelStyle));
                        m.indexOfStyle(maxLevelStyle);
                    }
                }
                for (int row = 0; row < this.cells[i2].length; row++) {
                    // These per-cell styles replace the level style for the non-transposed layout
                    // with owner flag 4, and fill in for transposed levels that had none.
                    if (!this.transposed && this.owner.hasFlag(4)) {
                        maxLevelStyle = new CellStyle2(grid);
                        maxLevelStyle.hasFilterButton = true;
                        maxLevelStyle.filterButtonMode = 2;
                    }
                    if (maxLevelStyle == null && this.transposed) {
                        maxLevelStyle = new CellStyle2(grid);
                        maxLevelStyle.hasFilterButton = true;
                        maxLevelStyle.filterButtonMode = 1;
                    }
                    // Cells start one line below the caption row. In the non-transposed layout
                    // levels run down rows and positions across columns; transposed swaps the two.
                    drawCell(grid, r + 1, c, this.cells[i2][row], !this.transposed, i2, row, i3, m, view, maxLevelStyle);
                }
                // A locked transposed data level, or a group that reports it should be skipped,
                // makes the next level reuse this level's line. Moving `c` back by one achieves
                // that because transposed levels map to columns.
                depGroup = obj instanceof DataItem ? obj.isLocked() && this.transposed : ((ItemGroup) obj).shouldSkipRow(this.transposed);
                i2++;
                c = depGroup ? c - 1 : c;
            }
        }
    }

    /**
     * Maps a level index and a position to a sheet cell, applies the font entry and the style,
     * then writes the cell's display value. Null slots are skipped.
     */
    private void drawCell(SheetModel2 grid, int r, int c, EditState cell, boolean col, int idx1, int idx2, int fontSize, SheetFlags m, SheetView view, CellStyle2 defaultStyle) {
        if (cell == null) {
            return;
        }
        int grid_row;
        int grid_col;
        if (col) {
            grid_row = r + idx1;
            grid_col = c + idx2;
        } else {
            grid_row = r + idx2;
            grid_col = c + idx1;
        }
        // Positions beyond these maximum row and column indices are not written.
        if (grid_row > 1048575 || grid_col > 16383) {
            return;
        }
        if (fontSize >= 0) {
            grid.setCellEntry(grid_row, grid_col, ((AttributeStore) m).getOwnFontAttr(grid.resolveIndex(grid_row, grid_col), fontSize));
        }
        if (defaultStyle != null) {
            grid.setCellStyle(grid_row, grid_col, defaultStyle, null);
        }
        grid.setCellValue(grid_row, grid_col, ((ChartModel) cell).toDisplayValue(view, this.hasHeader));
    }

    /**
     * In the transposed layout, each level whose data field asks for a page break after every item
     * puts a break before each of that level's header cells except the first. Break rows are
     * offset from `rt` by one for the caption line.
     */
    void updateBreakPoints(SheetModel2 grid, int rt, int ci) {
        if (this.transposed && this.cells != null) {
            boolean breakPoint = false;
            Vector vv = grid.getHiddenRows();
            if (vv == null) {
                vv = new Vector();
            }
            for (int i = 0; i < this.cells.length - 1; i++) {
                Object obj = this.items.get(i);
                boolean bk = false;
                if (obj instanceof DataItem) {
                    bk = ((DataItem) obj).isPageBreakAfterItem();
                }
                if (bk) {
                    if (!breakPoint) {
                        breakPoint = true;
                    }
                    // The first header of the level gets no break before it
                    boolean first = true;
                    for (int j = 0; j < this.cells[i].length; j++) {
                        if (this.cells[i][j] != null && this.cells[i][j].isHeader()) {
                            if (first) {
                                first = false;
                            } else {
                                insertSorted(vv, j + rt + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts `b` into an ascending vector of Integers, scanning from the end, and ignores
     * duplicates. Inserting 6 into [2,5,9] gives [2,5,6,9].
     */
    private void insertSorted(Vector vv, int b) {
        int i = vv.size();
        while (true) {
            i--;
            if (i < 0) {
                vv.insertElementAt(b, 0);
                return;
            } else if (((Integer) vv.get(i)).intValue() == b) {
                return;
            } else {
                if (((Integer) vv.get(i)).intValue() < b) {
                    vv.insertElementAt(b, i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Writes one grand total per data field when every level has at least one position. Each total
     * is the data field's aggregate over the records that survived layout. It returns false,
     * writing nothing, when the axis is transposed without a header group or the layout is
     * incomplete.
     */
    public boolean fillCellValues(SheetModel2 grid, int origin_row, int origin_col) {
        if ((this.hasHeader || !this.transposed) && hasFullCells()) {
            Vector vv = new Vector();
            ItemGroup grp = this.owner.getItemGroup();
            int cc2 = grp.getGroupCount();
            PivotStyleManager styleManager = (PivotStyleManager) grid.getSheet().findEntry(14);
            // The pivot whose handler is this view supplies the context for reading cached named
            // values; it stays null when none matches.
            MainFrame[] xa = styleManager != null ? styleManager.getPivotsOf(grid) : null;
            MainFrame helper = null;
            if (xa != null) {
                int i = xa.length;
                while (true) {
                    i--;
                    if (i < 0) {
                        break;
                    } else if (((FormulaEvaluator) xa[i]).getHandler() == this.owner) {
                        helper = xa[i];
                        break;
                    }
                }
            }
            for (int c2 = 0; c2 < cc2; c2++) {
                DataItem item = grp.getFieldAt(c2);
                if (item != null) {
                    int page = item.getIndex();
                    int[] ifx;
                    int i2;
                    // Cached data fields read values by record index, so an identity map stands in
                    // for the `indexMap` row.
                    if (item.isCached()) {
                        ifx = new int[this.indexMap[0].length];
                        for (i2 = ifx.length - 1; i2 >= 0; i2--) {
                            ifx[i2] = i2;
                        }
                    } else {
                        if (page >= this.indexMap.length) {
                            continue;
                        }
                        ifx = this.indexMap[page];
                    }
                    vv.removeAllElements();
                    // Only records kept by root-level filtering contribute, and entries marked -1
                    // are skipped.
                    if (this.columnIndices != null) {
                        for (i2 = 0; i2 < this.columnIndices.length; i2++) {
                            if (ifx[this.columnIndices[i2]] != -1) {
                                if (item.isCached()) {
                                    vv.add(this.model.getNamedValue(helper, item.getFieldName(), ifx[this.columnIndices[i2]]));
                                } else {
                                    vv.add(this.model.getSourceValue(page, ifx[this.columnIndices[i2]]));
                                }
                            }
                        }
                    } else {
                        for (i2 = 0; i2 < ifx.length; i2++) {
                            if (ifx[i2] != -1) {
                                if (item.isCached()) {
                                    vv.add(this.model.getNamedValue(helper, item.getFieldName(), ifx[i2]));
                                } else {
                                    vv.add(this.model.getSourceValue(page, ifx[i2]));
                                }
                            }
                        }
                    }
                    int pos_row = origin_row;
                    // Totals fill the last `cc2` positions ending at the origin. With three data
                    // fields and origin column 10 they go to columns 8, 9 and 10; transposed uses
                    // rows instead.
                    int pos_col = origin_col + c2 - cc2 + 1;
                    if (this.transposed) {
                        pos_row = origin_row + c2 - cc2 + 1;
                        pos_col = origin_col;
                    }
                    putTotalValue(grid, pos_row, pos_col, BorderPainter.aggregate(grp.getSubtotal(c2), vv, 0, vv.size()));
                    // A new style is built and the existing one copied into it, so the extra pivot
                    // marks are set on a separate object rather than on the style already read
                    // from the cell.
                    if (grp.getExtraCount(c2) > 0 && grp.getExtraLabel(c2) != null) {
                        CellStyle2 style = grid.getCellStyle(pos_row, pos_col);
                        if (style == null) {
                            style = new CellStyle2(grid);
                        } else {
                            CellStyle2 ns = new CellStyle2(grid);
                            ns.copyFrom(style);
                            style = ns;
                        }
                        style.isPivotCell = true;
                        style.pivotIndex = grp.getExtraCount(c2);
                        style.pivotFormula = grp.getExtraLabel(c2);
                        grid.setCellStyle(pos_row, pos_col, style, null);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null aggregate shows the view's default value, or 0 when there is none. Errors are
     * replaced when the view shows errors as blank. A null or empty string result leaves the cell
     * unwritten.
     */
    private void putTotalValue(SheetModel2 grid, int row, int col, Object value) {
        Object obj = value;
        if (obj == null) {
            if (this.owner.hasDefaultValue()) {
                obj = this.owner.getDefaultValue();
            } else {
                obj = Long.valueOf(0);
            }
        } else if ((obj instanceof ErrorValue) && this.owner.isErrorAsBlank()) {
            obj = this.owner.getErrorReplacement();
        }
        if (obj != null && (!(obj instanceof String) || ((String) obj).length() != 0)) {
            grid.setCellValue(row, col, obj);
        }
    }

    public int getCursor() {
        return this.cursor;
    }

    public int getVisibleCount() {
        return this.visibleCount;
    }

    /**
     * With a header group the data fields sit inside this axis, so only one value column is
     * reported.
     */
    public int getColumnCount() {
        if (this.hasHeader) {
            return 1;
        }
        return this.columns.size();
    }

    @Override
    public EditState[][] getCells() {
        return this.cells;
    }

    public Object getCellValue(int row, int col, int flag) {
        return findCellValue(row, col, flag, false);
    }

    /**
     * Resolves a (row, col) sheet offset to what lies there. Flag 8 returns the raw cell. Flag 4
     * on the last level returns the view's fields not on this axis. Flag 1 returns headers, or the
     * unused fields when `b` is set on the last level. Reference cells resolve to their data
     * field. Empty slots fall back to the covering cell on a higher level, then to the nearest
     * cell to the left on the same level.
     */
    public Object findCellValue(int row, int col, int flag, boolean b) {
        if (this.cells == null) {
            return null;
        }
        // After the swap, `row` is always a level and `col` a position.
        if (this.transposed) {
            int i = row;
            row = col;
            col = i;
        }
        if (row >= this.cells.length || col >= this.cells[row].length) {
            return null;
        }
        int mx = this.items.size();
        // "Last level" also means the level just above a trailing header group.
        if ((flag & 4) != 0 && (row == mx - 1 || (row == mx - 2 && (this.items.get(mx - 1) instanceof ItemGroup)))) {
            DataItem[] fields = this.owner.getFields();
            DataItem[] sx = new DataItem[fields.length];
            int c1 = 0;
            for (int i2 = 0; i2 < fields.length; i2++) {
                if (!this.items.contains(fields[i2])) {
                    sx[c1++] = fields[i2];
                }
            }
            DataItem[] sx1 = new DataItem[c1];
            System.arraycopy(sx, 0, sx1, 0, c1);
            return sx1;
        }
        int c2 = 0;
        for (int i2 = 0; i2 < mx; i2++) {
            if ((!((SheetData) this.items.get(i2)).isLocked() || i2 == mx - 1) && this.transposed) {
                c2++;
            }
            if (c2 > row) {
                row = i2;
                break;
            }
        }
        if (this.cells[row][col] != null) {
            if ((flag & 8) != 0) {
                return this.cells[row][col];
            }
            if ((flag & 1) != 0 && this.cells[row][col].isHeader()) {
                if (b && row == this.cells.length - 1) {
                    DataItem[] fields = this.owner.getFields();
                    DataItem[] sx = new DataItem[fields.length];
                    int c1 = 0;
                    for (int i2 = 0; i2 < fields.length; i2++) {
                        if (!this.items.contains(fields[i2])) {
                            sx[c1++] = fields[i2];
                        }
                    }
                    DataItem[] ditem = new DataItem[c1];
                    System.arraycopy(sx, 0, ditem, 0, c1);
                    return ditem;
                }
                return this.cells[row][col];
            }
            if (this.cells[row][col].isBlank()) {
                return null;
            }
            if (this.cells[row][col].isReference()) {
                return this.owner.getItemGroup().getFieldAt(this.cells[row][col].getItemIndex());
            }
            if (row != mx - 1 && (row != mx - 2 || !(this.items.get(mx - 1) instanceof ItemGroup))) {
                return this.cells[row][col];
            }
            if (this.transposed) {
                return getCellValue(col, row, flag);
            }
            return getCellValue(row, col, flag);
        }
        // An empty slot lies inside a parent's span, so the nearest non-null cell above at the
        // same position is what covers it.
        for (int i2 = row - 1; i2 >= 0; i2--) {
            if (this.cells[i2][col] != null) {
                if (this.cells[i2][col].isBlank()) {
                    return null;
                }
                if (i2 != mx - 1 && (i2 != mx - 2 || !(this.items.get(mx - 1) instanceof ItemGroup))) {
                    return this.cells[i2][col];
                }
                if (this.transposed) {
                    return getCellValue(col, i2, flag);
                }
                return getCellValue(i2, col, flag);
            }
        }
        // Next, the nearest cell to the left on the same level is the one whose span reaches this
        // position.
        for (int i2 = col - 1; i2 >= 0; i2--) {
            if (this.cells[row][i2] != null) {
                if (this.cells[row][i2].isReference()) {
                    return this.owner.getItemGroup().getFieldAt(this.cells[row][i2].getItemIndex());
                }
                if (this.cells[row][i2].isBlank()) {
                    return null;
                }
                return this.cells[row][i2];
            }
        }
        return null;
    }

    /**
     * Collects the item indices of header and footer cells that the given sheet ranges touch on
     * the level holding field `row`. Range coordinates are made relative to (`startRow`,
     * `startCol`), and positions run along rows when transposed. The result is null when there are
     * no cells, when a range starts past the end, or when the last range starts before the origin.
     */
    public int[] getIndicesInRange(int row, Vector rang, int startRow, int startCol) {
        if (this.cells == null || this.cells.length == 0) {
            return null;
        }
        int i = this.items.size();
        // Converts the field index in `row` into its level position in `items`; if no level has
        // that field, the original number is used.
        while (i-- > 0) {
            if ((this.items.get(i) instanceof DataItem) && ((DataItem) this.items.get(i)).getIndex() == row) {
                row = i;
                break;
            }
        }
        Vector vl = new Vector();
        EditState[] cs = this.cells[row];
        int count = rang.size();
        for (int j = 0; j < count; j++) {
            CellRange rn = (CellRange) rang.get(j);
            int srow = rn.getStartRow() - startRow;
            int scol = rn.getStartCol() - startCol;
            int erow = rn.getEndRow() - startRow;
            int ecol = rn.getEndCol() - startCol;
            // Ranges that start before the origin are skipped, unless they are the last one.
            if (srow >= 0 && scol >= 0) {
                int bcol;
                int last;
                if (this.transposed) {
                    if (srow >= cs.length) {
                        return null;
                    }
                    bcol = srow;
                    last = Math.min(cs.length - 1, erow);
                } else {
                    if (scol >= cs.length) {
                        return null;
                    }
                    bcol = scol;
                    last = Math.min(cs.length - 1, ecol);
                }
                if (cs[bcol] == null) {
                    // A header starting before the range may still span into it
                    for (int k = bcol - 1; k >= 0; k--) {
                        if (cs[k] != null) {
                            if (cs[k].isHeader() && k + cs[k].getSpan() > bcol) {
                                vl.add(cs[k]);
                            }
                            break;
                        }
                    }
                }
                for (int k = bcol; k <= last; k++) {
                    if (cs[k] != null && (cs[k].isHeader() || cs[k].isFooter())) {
                        vl.add(cs[k]);
                    }
                }
            } else if (j >= count - 1) {
                return null;
            }
        }
        // Duplicate cells are removed by identity, so an item counted by two ranges appears once.
        for (i = 0; i < vl.size(); i++) {
            EditState a = (EditState) vl.get(i);
            for (int j = i + 1; j < vl.size(); j++) {
                if (a == vl.get(j)) {
                    vl.remove(j);
                }
            }
        }
        int[] o = new int[vl.size()];
        i = vl.size();
        while (i-- > 0) {
            o[i] = ((EditState) vl.get(i)).getItemIndex();
        }
        return o;
    }

    /**
     * Gathers, from the bottom level up, the cell covering one layout position: `itemIndex` when
     * transposed, otherwise `start`. The result is null when no level has a cell at that position.
     * `pos` is not reset between levels: a parent label starts at or before its children, so each
     * upper level continues searching left from where the level below stopped.
     */
    public Vector collectColumnCells(int itemIndex, int start, Vector into) {
        if (this.cells == null || this.cells.length == 0) {
            return into;
        }
        int pos = this.transposed ? itemIndex : start;
        if (pos >= this.cells[0].length) {
            return into;
        }
        boolean columnEmpty = true;
        int j = this.cells.length;
        while (j-- > 0) {
            if (this.cells[j][pos] != null) {
                columnEmpty = false;
                break;
            }
        }
        if (columnEmpty) {
            return null;
        }
        j = this.cells.length;
        while (j-- > 0) {
            for (; pos >= 0; pos--) {
                if (this.cells[j][pos] != null) {
                    into.add(this.cells[j][pos]);
                    break;
                }
            }
        }
        return into;
    }

    public SheetData getItem(int level) {
        if (level >= this.items.size()) {
            return null;
        }
        return (SheetData) this.items.get(level);
    }

    // Finds the level and run of cells covering positions startRow..startCol; the result holds the level,
    // the run start and item positions, followed by (item, span) pairs from index 10.
    public int[] findSpanInfo(int row, int startRow, int startCol) {
        if (this.cells == null || this.cells.length == 0) {
            return null;
        }
        EditState[][] grid = this.cells;
        int scol = 0;
        int ecol = grid[0].length;
        // `row` packs two values: the high 16 bits are an upper position limit and the low 16 bits
        // are the target level.
        char limit = (char) (row >> 16);
        int level;
        // A range starting past the layout is accepted only when it also ends past it and the
        // limit reaches further. It is then read on level 0.
        if (startCol >= ecol) {
            if (startRow < ecol || limit <= ecol) {
                return null;
            }
            level = 0;
        } else {
            level = (short) row;
        }
        int n = grid.length - 1;
        int i = 0;
        outer:
        while (i < level) {
            int bcol_srow = -1;
            int bcol_erow = -1;
            int j = scol;
            EditState[] cols = grid[i];
            Object item;
            boolean blankAfter = this.transposed && i != n && (item = this.items.get(i)) instanceof DataItem && ((DataItem) item).isExpandable()
                    && (i != n - 1 || !(this.items.get(n) instanceof ItemGroup));
            while (true) {
                scan:
                {
                    if (j < ecol) {
                        EditState x0 = cols[j];
                        if (x0 == null) {
                            j++;
                            continue;
                        }
                        int v = x0.getSpan();
                        int n2;
                        // `n2` is the span minus the occupied positions at its end (repeats or
                        // subtotal entries at this level). Positions at or past `j+n2` are in that
                        // tail.
                        for (n2 = v; n2 > 1 && cols[j + n2 - 1] != null; n2--) {
                        }
                        int next = j + v;
                        // Matches the extra blank position that `layoutItems` adds after
                        // expandable transposed items.
                        if (blankAfter && next < ecol) {
                            v++;
                            next++;
                        }
                        if (bcol_srow < 0 && startRow >= j && startRow < next) {
                            if (startRow == j && (n == i || grid[i + 1][startRow] == null)) {
                                level = i;
                                break scan;
                            }
                            // Cell start in the low 16 bits and the filled length above them, so a
                            // single comparison checks both ends' cells.
                            bcol_srow = j | n2 << 16;
                            if (startRow >= j + n2) {
                                level = -1;
                                bcol_srow++;
                            }
                        }
                        if (bcol_erow < 0 && startCol >= j && startCol < next) {
                            if (startCol == j && (n == i || grid[i + 1][startCol] == null)) {
                                level = i;
                                break scan;
                            }
                            bcol_erow = j | n2 << 16;
                            if (startCol >= j + n2) {
                                level = -1;
                                bcol_erow++;
                            }
                        }
                        if (bcol_srow < 0 || bcol_erow < 0) {
                            j = next;
                            continue;
                        }
                    }
                }
                if (level == i) {
                    break;
                }
                // Both ends fell in a cell's tail: they must be the same cell, and then the search
                // stops on this level.
                if (level < 0) {
                    if (bcol_srow != bcol_erow) {
                        return null;
                    }
                    level = i;
                    break;
                }
                if (bcol_erow >= 0 && bcol_erow == bcol_srow) {
                    scol = (char) bcol_srow;
                    ecol = (char) bcol_erow + (bcol_erow >> 16);
                    i++;
                    continue outer;
                }
                return null;
            }
            break;
        }
        Object groupItem = this.items.get(level);
        boolean blankAfter = false;
        ConditionItem[] items = null;
        int gc;
        if (groupItem instanceof ItemGroup) {
            gc = this.columns.size();
        } else {
            DataItem dataItem = (DataItem) groupItem;
            if (this.transposed && level != n && dataItem.isExpandable() && (level != n - 1 || !(this.items.get(n) instanceof ItemGroup))) {
                blankAfter = true;
            }
            items = dataItem.getItems();
            gc = items.length;
        }
        // `info[0]` is the level, `[1]` the first cell start, `[2]` and `[3]` the item positions
        // of the two ends, `[4]` the item count and `[5]` the cell count. `[6]`–`[9]` describe a
        // shared tail, and the (position, span) pairs start at index 10.
        int[] info = new int[gc * 2 + 10];
        info[0] = level;
        info[1] = scol;
        info[4] = gc;
        int cc = 0;
        EditState[] levelCells = grid[level];
        while (scol < ecol) {
            EditState x = levelCells[scol];
            if (x == null) {
                // Leading empty slots move the start forward. The first gap after a cell ends the
                // scan.
                if (cc <= 0) {
                    scol++;
                    info[1] = scol;
                    continue;
                }
            } else {
                int pos = cc;
                if (items != null) {
                    // For data fields the position is the item's index in the field's item list;
                    // for a header group it is the running cell count.
                    pos = x.getItemIndex();
                    for (int k = 0; k < gc; k++) {
                        if (items[k].getValue() == pos) {
                            pos = k;
                            break;
                        }
                    }
                }
                if (cc * 2 + 10 < info.length) {
                    info[cc * 2 + 10] = pos;
                    int span = x.getSpan();
                    int filled;
                    for (filled = span; filled > 1 && levelCells[scol + filled - 1] != null; filled--) {
                    }
                    int bcol = scol + span;
                    if (blankAfter && bcol < ecol) {
                        span++;
                        bcol++;
                    }
                    // On level 0 the last cell is stretched to the limit when `startRow` falls in
                    // its tail. That lets a range past the layout still resolve to it.
                    if (level == 0 && bcol == ecol && limit > ecol && startRow >= scol + filled) {
                        span = limit - scol;
                        bcol = limit;
                    }
                    info[cc * 2 + 11] = span;
                    boolean inTail = false;
                    if (startRow >= scol && startRow < bcol) {
                        info[2] = pos;
                        if (startRow >= scol + filled) {
                            inTail = true;
                        }
                    }
                    if (startCol >= scol && startCol < bcol) {
                        info[3] = pos;
                        if (inTail) {
                            int tail = scol + filled;
                            info[6] = tail - info[1];
                            info[7] = startRow - tail;
                            info[8] = startCol - tail;
                            info[9] = span - filled;
                        }
                    }
                    scol = bcol;
                    cc++;
                    continue;
                }
            }
            break;
        }
        info[5] = cc;
        return info;
    }

    public boolean hasHeaderRow() {
        return this.hasHeader;
    }

    /**
     * True only when every level has at least one position; `fillCellValues` requires this.
     */
    public boolean hasFullCells() {
        if (this.cells == null) {
            return false;
        }
        int length = this.cells.length;
        while (length-- > 0) {
            if (this.cells[length] == null || this.cells[length].length < 1) {
                return false;
            }
        }
        return true;
    }

    public int getHeaderIndex() {
        if (this.hasHeader) {
            return this.headerIndex;
        }
        return -1;
    }

    /**
     * Walks left or right along the same level from the given slot and returns the item index of
     * the first header met. It returns -1 when none is met before the row's end or the slot lies
     * outside the layout.
     */
    public int findNeighborValue(int idx1, int idx2, boolean left) {
        int k;
        int idx_1 = idx1;
        int idx_2 = idx2;
        if (this.transposed) {
            k = idx2;
            idx_2 = idx1;
            idx_1 = k;
        }
        if (idx_1 >= this.cells.length || idx_2 >= this.cells[idx_1].length) {
            return -1;
        }
        k = left ? -1 : 1;
        EditState[] arrCell = this.cells[idx_1];
        int end = left ? 0 : arrCell.length - 1;
        int j = idx_2 + k;
        while (j != k + end) {
            EditState cell = arrCell[j];
            if (cell == null || !cell.isHeader()) {
                j += k;
            } else {
                return cell.getItemIndex();
            }
        }
        return -1;
    }

    /**
     * Adds the cells at position `col` from the bottom level up. After a gap that follows a found
     * cell, it moves left, no further than the top level's cell start at or before `col`, to reach
     * the covering parent.
     */
    public void collectColumnValues(Vector values, int col) {
        if (this.cells != null && col < this.cells[0].length) {
            boolean hasLast = false;
            int leftIndex = 0;
            int i = col;
            while (i >= 0) {
                if (this.cells[0][i] != null) {
                    leftIndex = i;
                    break;
                }
                i--;
            }
            i = this.cells.length - 1;
            while (i >= 0) {
                if (this.cells[i][col] != null) {
                    hasLast = true;
                    values.add(this.cells[i][col]);
                    i--;
                } else if (hasLast) {
                    while (true) {
                        if (this.cells[i][col] != null) {
                            values.add(this.cells[i][col]);
                            i--;
                            break;
                        } else if (col <= leftIndex) {
                            break;
                        } else {
                            col--;
                        }
                    }
                    hasLast = i == 0;
                } else {
                    i--;
                }
            }
        }
    }

    /**
     * Same record selection as `fillCellValues`, but returns one aggregate per data field in
     * `resultCache` instead of writing to the sheet. It returns null for a transposed axis with no
     * header group.
     */
    public Vector computeValueTable(SheetModel2 grid) {
        if (this.resultCache == null) {
            this.resultCache = new Vector();
        } else {
            this.resultCache.removeAllElements();
        }
        if (this.hasHeader || !this.transposed) {
            Vector vv = new Vector();
            ItemGroup grp = this.owner.getItemGroup();
            int groupCount = grp.getGroupCount();
            PivotStyleManager styleManager = (PivotStyleManager) grid.getSheet().findEntry(14);
            MainFrame[] xa = styleManager != null ? styleManager.getPivotsOf(grid) : null;
            MainFrame helper = null;
            if (xa != null) {
                int i = xa.length;
                while (true) {
                    i--;
                    if (i < 0) {
                        break;
                    } else if (((FormulaEvaluator) xa[i]).getHandler() == this.owner) {
                        helper = xa[i];
                        break;
                    }
                }
            }
            for (int c = 0; c < groupCount; c++) {
                DataItem item = grp.getFieldAt(c);
                if (item != null) {
                    int index = item.getIndex();
                    int[] ifx;
                    int i2;
                    if (item.isCached()) {
                        ifx = new int[this.indexMap[0].length];
                        for (i2 = ifx.length - 1; i2 >= 0; i2--) {
                            ifx[i2] = i2;
                        }
                    } else {
                        if (index >= this.indexMap.length) {
                            continue;
                        }
                        ifx = this.indexMap[index];
                    }
                    vv.removeAllElements();
                    // Without a root record set, every record not marked -1 in the field's row
                    // contributes.
                    if (this.columnIndices == null || ifx == null) {
                        if (ifx != null) {
                            for (i2 = 0; i2 < ifx.length; i2++) {
                                if (ifx[i2] != -1) {
                                    if (item.isCached()) {
                                        vv.add(this.model.getNamedValue(helper, item.getFieldName(), ifx[i2]));
                                    } else {
                                        vv.add(this.model.getSourceValue(index, ifx[i2]));
                                    }
                                }
                            }
                        }
                    } else {
                        int[] listInts = (int[]) this.columnIndices.clone();
                        for (i2 = 0; i2 < this.columnIndices.length; i2++) {
                            if (ifx[this.columnIndices[i2]] != -1) {
                                if (item.isCached()) {
                                    vv.add(this.model.getNamedValue(helper, item.getFieldName(), ifx[this.columnIndices[i2]]));
                                } else {
                                    listInts[i2] = ifx[this.columnIndices[i2]];
                                    vv.add(this.model.getSourceValue(index, ifx[this.columnIndices[i2]]));
                                }
                            }
                        }
                    }
                    this.resultCache.add(BorderPainter.aggregate(grp.getSubtotal(c), vv, 0, vv.size()));
                }
            }
            return this.resultCache;
        }
        return null;
    }

    public int[][] getIndexMap() {
        return this.indexMap;
    }

    /**
     * Replaces the map only; `cells` keeps the layout built from the previous map.
     */
    public void setIndexMap(int[][] indexMap) {
        this.indexMap = indexMap;
    }

    /**
     * The layout is read-only through this interface; the other hub methods below do nothing and
     * return empty values.
     */
    @Override
    public boolean isEditable(boolean row) {
        return false;
    }

    @Override
    public void attach(CallbackHandler callback) {
    }

    @Override
    public void setContext(AppContext2 context) {
    }

    @Override
    public void setIndex(int i) {
    }

    @Override
    public Object invoke(int ypos, Object filter) {
        return null;
    }

    @Override
    public int getLevelCount() {
        return 0;
    }
}
