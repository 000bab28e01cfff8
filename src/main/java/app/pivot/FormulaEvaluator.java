package app.pivot;

import app.filter.rule.CellAnchor;
import app.filter.rule.ConditionItem;
import app.filter.rule.DataItem;
import app.filter.rule.ItemGroup;
import app.filter.rule.SheetView;
import app.pivot.style.PivotTableStyle;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter.PivotTable;
import app.sheet.filter2.ItemFlags;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.cell.Expression;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One pivot table on a sheet: it reads the source data of its CellAnchor, sums up the data fields
 * over the row and column items its layout (SheetView) places, writes the result into the sheet
 * at its origin, and answers where its areas (pages, row and column headers, data) lie and what
 * each of its cells holds.
 */
public class FormulaEvaluator implements SheetHost, CellInfo {

    /** The summary functions, in the order the function indexes count. */
    public static final String[] summaryNames = {
        "\u6c42\u548c", "\u8ba1\u6570", "\u5e73\u5747\u503c", "\u6700\u5927\u503c", "\u6700\u5c0f\u503c", "\u4e58\u79ef",
        "\u8ba1\u6570\u503c", "\u6807\u51c6\u504f\u5dee", "\u603b\u4f53\u6807\u51c6\u504f\u5dee", "\u65b9\u5dee", "\u603b\u4f53\u65b9\u5dee"};

    /** The number the next default table name ("数据透视表N") takes. */
    public static int defaultTableNumber = 1;

    /** Cell kinds of a cell key (SheetInteractions.unpackKind). */
    public static final int KIND_PAGE_CAPTION = 1;
    public static final int KIND_PAGE_ITEM = 2;
    public static final int KIND_ROW_CAPTION = 3;
    public static final int KIND_ROW_ITEM = 4;
    public static final int KIND_COLUMN_CAPTION = 5;
    public static final int KIND_COLUMN_ITEM = 6;
    public static final int KIND_TOTAL = 7;
    public static final int KIND_DATA = 8;
    public static final int KIND_DATA_CAPTION = 9;
    public static final int KIND_DATA_NAME = 10;

    /** Area types of a cell key: pages, row header, column header, data. */
    public static final int AREA_PAGE = 1;
    public static final int AREA_ROW = 2;
    public static final int AREA_COLUMN = 3;
    public static final int AREA_DATA = 4;

    /** The table's id on its sheet. */
    public int id;
    /** The undo edits (ViewEdit) that still hold this table; it is disposed when none does. */
    public int lastIndex;
    /** Set while the table is taken off the sheet by an undo. */
    public boolean hidden;
    /** Refresh the table when its workbook opens. */
    public boolean autoRefresh;
    /** Refresh the table whenever its source data changes. */
    public boolean autoRefresh2;
    /** Cleared while an edit moves the table, so that it is not laid out meanwhile. */
    public boolean enabled2 = true;
    /** Set when the source data changed after the table was laid out; the refresh timer then stops. */
    public boolean dirty;
    /** Saved layout state that the undo of a field move swaps (arguments, items, rows, columns). */
    public Vector argList = new Vector();
    public Vector items = new Vector();
    public Vector cachedRows = new Vector();
    public Vector hiddenColumns = new Vector();
    /** The indexes of the fields used as data fields. */
    public Vector dataItems = new Vector();

    private SheetModel2 sheet;
    private PivotSettings settings;
    private PivotStyleManager manager;
    private PivotTableStyle tableStyle;
    private int originRow;
    private int originColumn;
    private int span;
    private boolean expanded = true;
    private boolean editable = true;
    private boolean enabled = true;
    private boolean updating;
    private boolean frozen;
    private boolean busy;
    private boolean showGrid = true;
    private boolean showRowHeaders = true;
    private boolean showColumnHeaders = true;
    private boolean bandedRows;
    private boolean bandedColumns;

    // the last layout: row count of the page area (with its blank row), header rows, row-header
    // columns, table size, and a key for each cell of the table
    private int pageRows;
    private int headerRows;
    private int headerColumns;
    private int rowCount;
    private int columnCount;
    private boolean totalRow;
    private long[][] keys = new long[0][0];
    private CellRange activeCell;

    /** An empty table of sheet with id; refresh fills it. */
    public FormulaEvaluator(SheetModel2 sheet, int id) {
        this.sheet = sheet;
        this.id = id;
    }

    /** A table of sheet built from settings, standing at row and column. */
    public FormulaEvaluator(SheetModel2 sheet, PivotSettings settings, int row, int column) {
        this(sheet, defaultTableNumber++);
        this.originRow = row;
        this.originColumn = column;
        setSettings(settings);
    }

    private void setSettings(PivotSettings settings) {
        if (this.settings != null && this.settings.getCellAnchor() != null) {
            this.settings.getCellAnchor().getEvaluators().remove(this);
        }
        this.settings = settings;
        if (settings != null && settings.getResolver() != null) {
            settings.getResolver().setContext(this);
        }
        if (settings != null && settings.getCellAnchor() != null
                && !settings.getCellAnchor().getEvaluators().contains(this)) {
            settings.getCellAnchor().getEvaluators().add(this);
        }
    }

    // ---- what the table is made of

    public SheetModel2 getSheetModel() {
        return sheet;
    }

    public PivotSettings getPivotSettings() {
        return settings;
    }

    /** The layout of the table. */
    public SheetView getHandler() {
        return settings != null ? settings.getView() : null;
    }

    public CellRangeResolver getDefinition() {
        return settings != null ? settings.getResolver() : null;
    }

    /** The source data. */
    public CellAnchor getTable() {
        return settings != null ? settings.getCellAnchor() : null;
    }

    /** The cache of the source data. */
    public PivotTable getRenderer() {
        return getTable() != null ? getTable().getPivotTable() : null;
    }

    /** The pivot tables and table styles of the workbook. */
    public PivotStyleManager getSheetLink() {
        return manager;
    }

    public void setSheetLink(PivotStyleManager manager) {
        this.manager = manager;
    }

    public PivotTableStyle getTableStyle() {
        return tableStyle;
    }

    /** Gives the table a style and lays it out again. */
    public void applyLayout(PivotTableStyle style, Object options) {
        this.tableStyle = style;
        refresh();
    }

    // ---- laying out

    /**
     * Places the table of settings on model with its top-left cell at the start of at and lays it
     * out; with clear set the cells it covered before are emptied first.
     */
    public void layoutTable(PivotSettings settings, SheetModel2 model, CellRange at, boolean clear) {
        if (clear) {
            clearCells();
        }
        setSettings(settings);
        this.sheet = model;
        if (at != null) {
            originRow = at.getStartRow();
            originColumn = at.getStartColumn();
        }
        layout(true);
    }

    public void place(SheetModel2 model, PivotSettings settings, CellRange at, boolean clear) {
        layoutTable(settings, model, at, clear);
    }

    /** Lays the table out again from its source data. */
    public void refresh() {
        clearCells();
        layout(true);
    }

    public void refreshView(boolean write) {
        clearCells();
        layout(write);
    }

    /**
     * Takes over the layout a dialog edited (a copy of getHandler()) and lays the table out again;
     * false when the table has no source data.
     */
    public boolean refreshTarget(SheetView view, SheetModel2 model, int mode) {
        if (settings == null || settings.getCellAnchor() == null) {
            return false;
        }
        if (view != null && view != settings.getView()) {
            settings = new PivotSettings(settings.getCellAnchor(), view, settings.getResolver(),
                    model != null ? model : settings.getModel());
        }
        if (model != null) {
            sheet = model;
        }
        refresh();
        return true;
    }

    /** Puts back settings that an undo saved, and lays the table out with them. */
    public void replacePivotSettings(PivotSettings settings) {
        clearCells();
        setSettings(settings);
        layout(true);
    }

    /** Empties the table's cells and lets go of its source data. */
    public void dispose() {
        clearCells();
        if (manager != null) {
            manager.removePivot(this);
        }
        setSettings(null);
    }

    private void clearCells() {
        if (sheet == null || keys.length == 0) {
            return;
        }
        int top = originRow;
        int bottom = originRow + pageRows + rowCount - 1;
        int right = originColumn + Math.max(columnCount, pageRows > 0 ? 2 : 0) - 1;
        for (int r = top; r <= bottom; r++) {
            for (int c = originColumn; c <= right; c++) {
                sheet.setCellValue(r, c, null);
            }
        }
        keys = new long[0][0];
        rowCount = columnCount = pageRows = 0;
    }

    /**
     * Sums the data fields up over the row and column items of the layout, and (with write) puts
     * the result into the sheet.
     */
    private void layout(boolean write) {
        SheetView view = getHandler();
        CellAnchor anchor = getTable();
        if (view == null || anchor == null || anchor.getPivotTable() == null || hidden || !enabled2) {
            return;
        }
        busy = true;
        try {
            Vector<DataItem> rows = view.getRowFields();
            Vector<DataItem> cols = view.getColumnFields();
            Vector<DataItem> pages = view.getPageFields();
            ItemGroup data = view.getItemGroup();
            int d = data.getGroupCount();
            int sourceRows = anchor.getPivotTable().getFields().isEmpty() ? 0 : anchor.getRowCount(0);

            // gather the rows that pass the hidden items of the placed fields
            List<Key> rowKeys = new ArrayList<Key>();
            List<Key> colKeys = new ArrayList<Key>();
            HashMap<Key, HashMap<Key, Accumulator[]>> cells = new HashMap<Key, HashMap<Key, Accumulator[]>>();
            for (int r = 0; r < sourceRows; r++) {
                if (!passes(pages, anchor, r) || !passes(rows, anchor, r) || !passes(cols, anchor, r)) {
                    continue;
                }
                Key rk = keyOf(rows, anchor, r);
                Key ck = keyOf(cols, anchor, r);
                if (!rowKeys.contains(rk)) {
                    rowKeys.add(rk);
                }
                if (!colKeys.contains(ck)) {
                    colKeys.add(ck);
                }
                // without fields in an area its one key is the total itself, counted once
                Key[] rowSums = rk.equals(Key.TOTAL) ? new Key[] {Key.TOTAL} : new Key[] {rk, Key.TOTAL};
                Key[] colSums = ck.equals(Key.TOTAL) ? new Key[] {Key.TOTAL} : new Key[] {ck, Key.TOTAL};
                for (Key a : rowSums) {
                    for (Key b : colSums) {
                        HashMap<Key, Accumulator[]> line = cells.get(a);
                        if (line == null) {
                            cells.put(a, line = new HashMap<Key, Accumulator[]>());
                        }
                        Accumulator[] acc = line.get(b);
                        if (acc == null) {
                            line.put(b, acc = new Accumulator[d]);
                        }
                        for (int i = 0; i < d; i++) {
                            if (acc[i] == null) {
                                acc[i] = new Accumulator();
                            }
                            acc[i].add(anchor.getSourceValue(data.getFieldAt(i).getIndex(), r));
                        }
                    }
                }
            }
            sortKeys(rowKeys, rows);
            sortKeys(colKeys, cols);

            // geometry
            int p = pages.size();
            pageRows = p > 0 ? p + 1 : 0;
            int c = cols.size();
            headerRows = 1 + Math.max(c, 1) + (d > 1 ? 1 : 0);
            headerColumns = Math.max(rows.size(), 1);
            boolean colTotals = c > 0 && view.isShowColumnTotals();
            totalRow = rows.size() > 0 && view.isShowRowTotals();
            int dataColumns = (c > 0 ? colKeys.size() : 1) * Math.max(d, 1) + (colTotals ? Math.max(d, 1) : 0);
            rowCount = headerRows + (rows.size() > 0 ? rowKeys.size() : 1) + (totalRow ? 1 : 0);
            columnCount = headerColumns + dataColumns;
            keys = new long[rowCount][columnCount];
            Object[][] values = new Object[rowCount][columnCount];

            // header: the data caption, the column field captions, the column items
            values[0][0] = d == 1 ? data.getNames()[0] : data.getName();
            keys[0][0] = SheetInteractions.packKey(KIND_DATA_CAPTION, AREA_COLUMN, -1, -1, -1);
            for (int i = 0; i < c; i++) {
                values[0][headerColumns + i] = cols.get(i).getName();
                keys[0][headerColumns + i] = SheetInteractions.packKey(KIND_COLUMN_CAPTION, AREA_COLUMN, cols.get(i).getIndex(), -1, -1);
            }
            int col = headerColumns;
            List<Key> shownCols = new ArrayList<Key>(c > 0 ? colKeys : new ArrayList<Key>());
            if (c == 0 || colTotals) {
                shownCols.add(Key.TOTAL);
            }
            for (Key ck : shownCols) {
                for (int i = 0; i < Math.max(d, 1); i++, col++) {
                    for (int level = 0; level < Math.max(c, 1); level++) {
                        int row = 1 + level;
                        if (ck == Key.TOTAL) {
                            if (level == 0 && c > 0) {
                                values[row][col] = "\u603b\u8ba1";
                            }
                            keys[row][col] = SheetInteractions.packKey(KIND_TOTAL, AREA_COLUMN, -1, -1, i);
                        } else {
                            values[row][col] = ck.value(cols.get(level), level);
                            keys[row][col] = SheetInteractions.packKey(KIND_COLUMN_ITEM, AREA_COLUMN,
                                    cols.get(level).getIndex(), ck.items[level], i);
                        }
                    }
                    if (d > 1) {
                        values[headerRows - 1][col] = data.getNames()[i];
                        keys[headerRows - 1][col] = SheetInteractions.packKey(KIND_DATA_NAME, AREA_COLUMN, data.getFieldAt(i).getIndex(), -1, i);
                    }
                }
            }
            // row field captions on the last header row
            for (int i = 0; i < rows.size(); i++) {
                values[headerRows - 1][i] = rows.get(i).getName();
                keys[headerRows - 1][i] = SheetInteractions.packKey(KIND_ROW_CAPTION, AREA_ROW, rows.get(i).getIndex(), -1, -1);
            }

            // body
            List<Key> shownRows = new ArrayList<Key>(rows.size() > 0 ? rowKeys : new ArrayList<Key>());
            if (rows.isEmpty() || totalRow) {
                shownRows.add(Key.TOTAL);
            }
            int row = headerRows;
            for (Key rk : shownRows) {
                for (int level = 0; level < headerColumns; level++) {
                    if (rk == Key.TOTAL) {
                        if (level == 0 && rows.size() > 0) {
                            values[row][0] = "\u603b\u8ba1";
                        }
                        keys[row][level] = SheetInteractions.packKey(KIND_TOTAL, AREA_ROW, -1, -1, -1);
                    } else {
                        values[row][level] = rk.value(rows.get(level), level);
                        keys[row][level] = SheetInteractions.packKey(KIND_ROW_ITEM, AREA_ROW,
                                rows.get(level).getIndex(), rk.items[level], -1);
                    }
                }
                col = headerColumns;
                HashMap<Key, Accumulator[]> line = cells.get(rk);
                for (Key ck : shownCols) {
                    Accumulator[] acc = line != null ? line.get(ck) : null;
                    for (int i = 0; i < Math.max(d, 1); i++, col++) {
                        if (d > 0 && acc != null && acc[i] != null) {
                            values[row][col] = acc[i].result(data.getSubtotal(i));
                        }
                        int kind = rk == Key.TOTAL || ck == Key.TOTAL ? KIND_TOTAL : KIND_DATA;
                        keys[row][col] = SheetInteractions.packKey(kind, AREA_DATA,
                                d > 0 ? data.getFieldAt(i).getIndex() : -1, -1, i);
                    }
                }
                row++;
            }

            if (write && sheet != null) {
                for (int i = 0; i < p; i++) {
                    DataItem page = pages.get(i);
                    sheet.setCellValue(originRow + i, originColumn, page.getName());
                    sheet.setCellValue(originRow + i, originColumn + 1, pageSelection(page));
                }
                for (int r = 0; r < rowCount; r++) {
                    for (int k = 0; k < columnCount; k++) {
                        sheet.setCellValue(originRow + pageRows + r, originColumn + k, values[r][k]);
                    }
                }
            }
            dataItems.clear();
            for (int i = 0; i < d; i++) {
                dataItems.add(Integer.valueOf(data.getFieldAt(i).getIndex()));
            }
        } finally {
            busy = false;
        }
    }

    /** The item a page field shows: the one item left shown, else "(全部)". */
    private static Object pageSelection(DataItem page) {
        ConditionItem shown = null;
        for (ConditionItem item : page.getItems()) {
            if (!item.isHidden()) {
                if (shown != null) {
                    return "(\u5168\u90e8)";
                }
                shown = item;
            }
        }
        return shown == null ? "(\u5168\u90e8)" : page.getSource().getDisplayValue(shown.getValue(), true);
    }

    /** Whether source row r shows under fields: none of their items that it falls under is hidden. */
    private static boolean passes(Vector<DataItem> fields, CellAnchor anchor, int r) {
        for (DataItem f : fields) {
            int item = itemOf(f, anchor, r);
            if (item < 0) {
                continue;
            }
            for (ConditionItem ci : f.getItems()) {
                if (ci.getValue() == item && ci.isHidden()) {
                    return false;
                }
            }
            if (f.getSource() != null && f.getSource().getHiddenItems().contains(Integer.valueOf(item))) {
                return false;
            }
        }
        return true;
    }

    /** The item of field f that source row r falls under, -1 when it has none. */
    private static int itemOf(DataItem f, CellAnchor anchor, int r) {
        Expression source = f.getSource();
        if (source == null) {
            return -1;
        }
        Object v = anchor.getSourceValue(f.getIndex(), r);
        Vector its = source.getItems();
        for (int i = 0; i < its.size(); i++) {
            Object w = source.getItemValue(i);
            if (v == null ? w == null : v.equals(w)) {
                return i;
            }
        }
        return -1;
    }

    private static Key keyOf(Vector<DataItem> fields, CellAnchor anchor, int r) {
        int[] items = new int[fields.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemOf(fields.get(i), anchor, r);
        }
        return new Key(items);
    }

    /** Orders keys field by field, each by the place of its item in the field's item order. */
    private static void sortKeys(List<Key> list, final Vector<DataItem> fields) {
        final HashMap<DataItem, int[]> rank = new HashMap<DataItem, int[]>();
        for (DataItem f : fields) {
            ConditionItem[] its = f.getItems();
            int size = 0;
            for (ConditionItem ci : its) {
                size = Math.max(size, ci.getValue() + 1);
            }
            int[] r = new int[size];
            for (int i = 0; i < its.length; i++) {
                r[its[i].getValue()] = i;
            }
            rank.put(f, r);
        }
        java.util.Collections.sort(list, new java.util.Comparator<Key>() {
            public int compare(Key a, Key b) {
                for (int i = 0; i < fields.size(); i++) {
                    int[] r = rank.get(fields.get(i));
                    int x = a.items[i] >= 0 && a.items[i] < r.length ? r[a.items[i]] : Integer.MAX_VALUE;
                    int y = b.items[i] >= 0 && b.items[i] < r.length ? r[b.items[i]] : Integer.MAX_VALUE;
                    if (x != y) {
                        return x < y ? -1 : 1;
                    }
                }
                return 0;
            }
        });
    }

    /** The items a row or column of the table stands for, one per field of its area. */
    private static final class Key {
        static final Key TOTAL = new Key(new int[0]);
        final int[] items;

        Key(int[] items) {
            this.items = items;
        }

        Object value(DataItem field, int level) {
            return field.getSource() != null ? field.getSource().getDisplayValue(items[level], true) : null;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && java.util.Arrays.equals(items, ((Key) o).items);
        }

        @Override
        public int hashCode() {
            return java.util.Arrays.hashCode(items);
        }
    }

    /** The values of one data cell, summed up by any of the summary functions. */
    private static final class Accumulator {
        int count;
        int numbers;
        double sum;
        double sumSquares;
        double product = 1;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        void add(Object v) {
            if (v == null || "".equals(v)) {
                return;
            }
            count++;
            if (v instanceof Number) {
                double x = ((Number) v).doubleValue();
                numbers++;
                sum += x;
                sumSquares += x * x;
                product *= x;
                min = Math.min(min, x);
                max = Math.max(max, x);
            }
        }

        Object result(int function) {
            double mean = numbers > 0 ? sum / numbers : 0;
            double squares = sumSquares - numbers * mean * mean;
            switch (function) {
                case 1:
                    return Double.valueOf(count);
                case 2:
                    return numbers > 0 ? Double.valueOf(mean) : null;
                case 3:
                    return numbers > 0 ? Double.valueOf(max) : null;
                case 4:
                    return numbers > 0 ? Double.valueOf(min) : null;
                case 5:
                    return numbers > 0 ? Double.valueOf(product) : null;
                case 6:
                    return Double.valueOf(numbers);
                case 7:
                    return numbers > 1 ? Double.valueOf(Math.sqrt(squares / (numbers - 1))) : null;
                case 8:
                    return numbers > 0 ? Double.valueOf(Math.sqrt(squares / numbers)) : null;
                case 9:
                    return numbers > 1 ? Double.valueOf(squares / (numbers - 1)) : null;
                case 10:
                    return numbers > 0 ? Double.valueOf(squares / numbers) : null;
                default:
                    return Double.valueOf(sum);
            }
        }
    }

    // ---- where the table lies (ranges on the sheet)

    private CellRange absolute(int top, int left, int bottom, int right) {
        if (bottom < top || right < left) {
            return null;
        }
        int r0 = originRow + pageRows;
        return new CellRange(r0 + top, originColumn + left, r0 + bottom, originColumn + right);
    }

    /** The table without its page area. */
    public CellRange getTableRange() {
        return rowCount == 0 ? new CellRange(originRow + pageRows, originColumn, originRow + pageRows, originColumn)
                : absolute(0, 0, rowCount - 1, columnCount - 1);
    }

    /** The table with its page area. */
    public CellRange getTotalBounds() {
        CellRange t = getTableRange();
        return new CellRange(originRow, originColumn, t.getEndRow(), Math.max(t.getEndColumn(), originColumn + (pageRows > 0 ? 1 : 0)));
    }

    /** The top-left cell of the table (without its page area). */
    public CellRange getOrigin() {
        return new CellRange(originRow + pageRows, originColumn, originRow + pageRows, originColumn);
    }

    /** The page fields with their items, or null without page fields. */
    public CellRange getFilterBounds() {
        return pageRows == 0 ? null : new CellRange(originRow, originColumn, originRow + pageRows - 2, originColumn + 1);
    }

    public CellRange getDataBounds() {
        return absolute(headerRows, headerColumns, rowCount - 1, columnCount - 1);
    }

    public CellRange getRowHeaderBounds() {
        return absolute(headerRows, 0, rowCount - 1, headerColumns - 1);
    }

    public CellRange getColumnHeaderBounds() {
        return absolute(0, headerColumns, headerRows - 1, columnCount - 1);
    }

    /** The grand total row, or null. */
    public CellRange getSummaryBounds() {
        return totalRow ? absolute(rowCount - 1, 0, rowCount - 1, columnCount - 1) : null;
    }

    /** The cell of the table last made current (checkCurrentCell). */
    public CellRange getSelection() {
        return activeCell != null ? activeCell : getOrigin();
    }

    /** Keeps the current cell inside the table after its size changed. */
    public void checkCurrentCell() {
        CellRange t = getTableRange();
        if (activeCell == null || !t.contains(activeCell.getStartRow(), activeCell.getStartColumn())) {
            activeCell = new CellRange(t.getStartRow(), t.getStartColumn(), t.getStartRow(), t.getStartColumn());
        }
    }

    // ---- where the table's areas lie, counted from its top-left cell

    private CellRange relative(int top, int left, int bottom, int right) {
        return bottom < top || right < left ? null : new CellRange(top, left, bottom, right);
    }

    public CellRange getDataArea() {
        return relative(headerRows, headerColumns, rowCount - 1, columnCount - 1);
    }

    public CellRange getHeaderArea() {
        return relative(0, headerColumns, headerRows - 1, columnCount - 1);
    }

    public CellRange getSideArea() {
        return relative(headerRows, 0, rowCount - 1, headerColumns - 1);
    }

    /** The whole table. */
    public CellRange getTitleArea() {
        return relative(0, 0, rowCount - 1, columnCount - 1);
    }

    /** The grand total row, or null. */
    public CellRange getTotalArea() {
        return totalRow ? relative(rowCount - 1, 0, rowCount - 1, columnCount - 1) : null;
    }

    /** The captions of the row (rows set) or column fields. */
    public Vector getFieldLabelRanges(boolean rows) {
        Vector out = new Vector();
        int kind = rows ? KIND_ROW_CAPTION : KIND_COLUMN_CAPTION;
        for (int r = 0; r < keys.length; r++) {
            for (int c = 0; c < keys[r].length; c++) {
                if (SheetInteractions.unpackKind(keys[r][c]) == kind) {
                    out.add(absolute(r, c, r, c));
                }
            }
        }
        return out;
    }

    /** The cells of the page fields, one range (caption and item) per field. */
    public Vector getPageFieldRanges() {
        Vector out = new Vector();
        for (int i = 0; i < pageRows - 1; i++) {
            out.add(new CellRange(originRow + i, originColumn, originRow + i, originColumn + 1));
        }
        return out;
    }

    /** The key of the cell at row and column of the table (counted from its top-left cell). */
    public long getCellKey(int row, int column) {
        if (row >= 0 && row < keys.length && column >= 0 && column < keys[row].length) {
            return keys[row][column];
        }
        int pageRow = row + pageRows;
        if (row < 0 && pageRow >= 0 && pageRow < pageRows - 1 && (column == 0 || column == 1)) {
            Vector<DataItem> pages = getHandler().getPageFields();
            return SheetInteractions.packKey(column == 0 ? KIND_PAGE_CAPTION : KIND_PAGE_ITEM, AREA_PAGE,
                    pages.get(pageRow).getIndex(), -1, -1);
        }
        return 0;
    }

    /** The rows of each item of the outer row field, each over the whole width of the table. */
    public Vector getGroupRanges() {
        Vector out = new Vector();
        int start = -1;
        int item = -1;
        for (int r = headerRows; r <= rowCount; r++) {
            long key = r < rowCount ? keys[r][0] : 0;
            int k = SheetInteractions.unpackKind(key) == KIND_ROW_ITEM ? SheetInteractions.unpackItemIndex(key) : -1;
            if (k != item || k < 0) {
                if (item >= 0) {
                    out.add(absolute(start, 0, r - 1, columnCount - 1));
                }
                start = r;
                item = k;
            }
        }
        return out;
    }

    /** Where source field field stands in its area of the layout, -1 where it is not placed. */
    public int collectItems(int field) {
        SheetView view = getHandler();
        for (Vector<DataItem> list : new Vector[] {view.getRowFields(), view.getColumnFields(), view.getPageFields()}) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIndex() == field) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The item (as ItemFlags) a header cell of the given kind shows at row and column, or null. */
    private Object headerItem(int row, int column, int kind) {
        long key = getCellKey(row, column);
        if (SheetInteractions.unpackKind(key) != kind) {
            return null;
        }
        return new ItemFlags(SheetInteractions.unpackItemIndex(key));
    }

    /** The row item at row and column of the sheet, or null. */
    public Object getRowHeaderAt(int row, int column, boolean inner) {
        return headerItem(row - originRow - pageRows, column - originColumn, KIND_ROW_ITEM);
    }

    /** The column item at row and column of the sheet, or null. */
    public Object getColumnHeaderAt(int row, int column, boolean inner) {
        return headerItem(row - originRow - pageRows, column - originColumn, KIND_COLUMN_ITEM);
    }

    /** The column item at row and column of the table, or null. */
    public Object getHeaderItem(int row, int column, boolean inner) {
        return headerItem(row, column, KIND_COLUMN_ITEM);
    }

    /** The row item at row and column of the table, or null. */
    public Object getSideItem(int row, int column, boolean inner) {
        return headerItem(row, column, KIND_ROW_ITEM);
    }

    /** The value of the data cell at row and column of the table, or null for other cells. */
    public Object getDataItem(int row, int column) {
        int kind = SheetInteractions.unpackKind(getCellKey(row, column));
        if ((kind != KIND_DATA && kind != KIND_TOTAL) || SheetInteractions.unpackType(getCellKey(row, column)) != AREA_DATA) {
            return null;
        }
        return sheet.getCellValue(originRow + pageRows + row, originColumn + column, false);
    }

    /** Gives the table its style again after an undo put it back. */
    public void applySelectionStyle() {
        if (tableStyle != null) {
            applyLayout(tableStyle, null);
        }
    }

    /** Forgets the current cell. */
    public void clearMarkers() {
        activeCell = null;
    }

    // ---- SheetHost and CellInfo

    public boolean isLocked() {
        return !editable;
    }

    /** A pivot table edits in the sheet's own cells; it has no editor of its own. */
    public Component getEditorComponent() {
        return null;
    }

    public Object getWorkbook() {
        return manager;
    }

    public Object getSpanArray() {
        return Integer.valueOf(span);
    }

    public void moveToModel(SheetModel2 model) {
        clearCells();
        this.sheet = model;
        if (settings != null) {
            settings.bindModel(model);
        }
        layout(true);
    }

    /** Moves the table by rows and columns; with relayout set it is written again at once. */
    public void translate(int rows, int columns, boolean relayout) {
        clearCells();
        originRow += rows;
        originColumn += columns;
        if (relayout) {
            layout(true);
        }
    }

    public Object getLayoutTarget() {
        return sheet;
    }

    /** The name in quotes where it holds other than letters, digits and '_'. */
    public String quoteName(String name) {
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_') {
                return "'" + name.replace("'", "''") + "'";
            }
        }
        return name;
    }

    /** base, or base with the first number appended that makes it differ from all of names. */
    public Object getUniqueName(String[] names, String base) {
        String name = base;
        for (int n = 2; contains(names, name); n++) {
            name = base + n;
        }
        return name;
    }

    private static boolean contains(String[] names, String name) {
        for (String s : names) {
            if (name.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    // ---- fields and items

    private Vector<DataItem> area(int area) {
        SheetView view = getHandler();
        return area == 2 ? view.getColumnFields() : area == 1 ? view.getPageFields() : view.getRowFields();
    }

    /** Moves the field at index of area (0 rows, 1 pages, 2 columns) to position of toArea. */
    public void removeField(int area, int index, int toArea, int position) {
        Vector<DataItem> from = area(area);
        if (index < 0 || index >= from.size()) {
            return;
        }
        DataItem field = from.get(index);
        getHandler().placeField(field, toArea == 2 ? 2 : toArea == 1 ? 4 : 1, position);
        refresh();
    }

    /**
     * Takes the field at index out of area; with the item set, only that item is hidden instead.
     */
    public void removeField(int area, int index, int kind, int item, boolean hideItem, boolean relayout) {
        Vector<DataItem> from = area(area);
        if (index < 0 || index >= from.size()) {
            return;
        }
        if (hideItem) {
            setItemState(area, item, kind, from.get(index).getIndex(), true, relayout);
            return;
        }
        from.remove(index);
        if (relayout) {
            refresh();
        }
    }

    /** Places source field field in area (0 rows, 1 pages, 2 columns) at index. */
    public void insertField(int area, int index, int kind, int field, boolean relayout) {
        getHandler().placeField(getHandler().getField(field), area == 2 ? 2 : area == 1 ? 4 : 1, index);
        if (relayout) {
            refresh();
        }
    }

    /** Hides (hide set) or shows item item of source field field. */
    public void setItemState(int area, int item, int kind, int field, boolean hide, boolean relayout) {
        Vector hiddenItems = getHandler().getField(field).getSource().getHiddenItems();
        Integer key = Integer.valueOf(item);
        if (hide && !hiddenItems.contains(key)) {
            hiddenItems.add(key);
        } else if (!hide) {
            hiddenItems.remove(key);
        }
        if (relayout) {
            refresh();
        }
    }

    /** A calculated item added to the cache of field at position of the field's item order. */
    public void insertItem(int field, ItemFlags item, int position) {
        getHandler().getField(field).insertItem(item.getIndex(), position);
    }

    /** Takes the grouping field index out of the layout. */
    public void removeGroup(int index) {
        SheetView view = getHandler();
        if (index >= 0 && index < view.getFields().length) {
            DataItem field = view.getField(index);
            view.getRowFields().remove(field);
            view.getColumnFields().remove(field);
            view.getPageFields().remove(field);
        }
        refresh();
    }

    /** Whether a field of view filters its items. */
    public boolean hasFilter(SheetView view) {
        for (DataItem f : view.getFields()) {
            if (f.hasFilters(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the inner items of the row or column item at row and column of the table
     * (counted from its top-left cell); false where no such item is.
     */
    public boolean drillDown(int row, int column) {
        long key = getCellKey(row, column);
        int kind = SheetInteractions.unpackKind(key);
        if (kind != KIND_ROW_ITEM && kind != KIND_COLUMN_ITEM) {
            return false;
        }
        DataItem field = getHandler().getField(SheetInteractions.unpackIndex(key));
        if (!field.toggleCollapsed(SheetInteractions.unpackItemIndex(key))) {
            return false;
        }
        refresh();
        return true;
    }

    // ---- state

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The data field the current cell's values come from. */
    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    /** While updating, edits of the table's cells are the table's own. */
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }

    /** A frozen table keeps its place while the sheet around it changes. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    /** Whether the table is being laid out. */
    public boolean isBusy() {
        return busy;
    }

    public boolean showsRowHeaders() {
        return showRowHeaders;
    }

    public boolean showsColumnHeaders() {
        return showColumnHeaders;
    }

    public boolean isBandedRows() {
        return bandedRows;
    }

    public boolean isBandedColumns() {
        return bandedColumns;
    }
}
