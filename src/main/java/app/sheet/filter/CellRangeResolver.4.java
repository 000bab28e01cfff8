package app.sheet.filter;

import app.cell.CellAttributes;
import app.props.ErrorValue;
import app.pivot.style2.BorderPainter;
import sheet.cell.AttrValue;
import sheet.cell.CellLink;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Series;
import app.pivot.style.PivotTableStyle;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import java.util.Vector;

public class CellRangeResolver {
    private boolean changed2;
    private boolean enabled = true;
    private boolean grouped2 = true;
    private boolean dirty3 = true;
    private boolean allowCycles;
    private boolean active = true;
    private Object value;
    private Object cellValue = "";
    private boolean done = true;
    private boolean ended = true;
    private boolean replaceErrors;
    private boolean replaceEmpty = true;
    private Vector rows = new Vector<>();
    private Vector pageItems = new Vector<>();
    private Vector columnItems = new Vector<>();
    private Vector rowItems = new Vector<>();
    private Vector arrows = new Vector<>();
    private PivotTableStyle cache;
    private boolean autoRecalc = true;
    private boolean collapsed2;
    private boolean extended;
    AppContext2 context2;
    private PivotTable owner3;
    private Vector formulaRows;
    private Vector cache2;
    private ItemFlags[] heights;
    private int[] ids;
    private int[] colIndexes;
    private int[] rowIndexes;
    private FormulaToken[][] cellGridCopy;
    private FormulaToken[][] cellGridLast;

    public boolean writeDataValues(boolean vertical, SheetModel2 sheet, int row, int col) {
        // The vertical axis is gated by allowCycles, the horizontal one by hasMultipleEntries; the
        // horizontal result is only used through gridComplete, so a disabled horizontal axis still
        // writes when its grid is complete.
        boolean axisEnabled = vertical ? allowCycles : hasMultipleEntries();
        int gridComplete = 1;
        FormulaToken[][] grid = vertical ? cellGridCopy : cellGridLast;
        // The grid counts as complete only if it exists, is non-empty and every row in it is
        // non-null and non-empty; any gap makes the method write nothing and return false.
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
            if (!column.isLinkSpecial()) {
                // A column index past the width of the first cached record is skipped for this
                // series, so no cell is written for it; records are assumed to share that width.
                if (columnId >= ((AttrValue[]) cache2.get(0)).length) {
                    continue;
                }
                int c = cache2.size();
                ids1 = new int[c];
                for (int b = 0; b < c; b++) {
                    // Each cached record contributes its item id in this column; an id of -1 marks
                    // a record that is left out of the aggregate below.
                    ids1[b] = ((AttrValue[]) cache2.get(b))[columnId].toInt();
                }
            } else {
                // Special-link columns use the record position itself as the id, so every record
                // is included.
                ids1 = new int[cache2.size()];
                int b = ids1.length;
                while (--b >= 0) {
                    ids1[b] = b;
                }
            }
            vect.removeAllElements();
            // When an index list exists for the axis, only the records it names are aggregated, in
            // its order; without one, every cached record is used.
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
            // With count data fields, field a goes a-count+1 cells before the given cell along the
            // axis; for count 3 and col 10 the fields land in columns 8, 9 and 10.
            int targetCol = col + a - count + 1;
            if (vertical) {
                targetRow = row + a - count + 1;
                targetCol = col;
            }
            putCellValue(sheet, targetRow, targetCol,
                    BorderPainter.aggregate(series.getState(), vect, 0, vect.size()));
            // The series number format is applied only when both an index above zero and a format
            // object are present; existing attributes are copied first so other settings of the
            // cell are kept.
            if (series.getFormatIndex() > 0 && series.getFormatObject() != null) {
                CellAttributes old = sheet.getCellAttributes(targetRow, targetCol);
                CellAttributes attributes;
                if (old == null) {
                    attributes = new CellAttributes(sheet);
                } else {
                    CellAttributes copy = new CellAttributes(sheet);
                    copy.copyFrom(old);
                    attributes = copy;
                }
                attributes.customFormat = true;
                attributes.formatIndex = series.getFormatIndex();
                attributes.formatObject = series.getFormatObject();
                sheet.setCellAttributes(targetRow, targetCol, attributes, null);
            }
        }
        return true;
    }

    /**
     * Empty content becomes cellValue when replaceEmpty is set, otherwise the long zero; an error
     * value becomes value when replaceErrors is set. A null or zero-length string after that
     * leaves the cell untouched rather than clearing it.
     */
    private void putCellValue(SheetModel2 sheet, int row, int col, Object content) {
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
        // For example key 0x203 selects rowItems at index 2, and key 0x200 returns field 2; bits 4
        // to 7 are ignored, and an unknown list code or an out-of-range index gives null.
        Vector items;
        switch (key & 0xf) {
            case 0:
                return getField(key >> 8);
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
     * The style is taken from the manager only on first use and then kept until setCache replaces
     * it.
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

    public boolean isFiltered() {
        // A column or row item counts as filtered only when its index is not the -2 marker and it
        // is shown.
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
     * An empty list gives false, not true; otherwise every item must be the -2 marker or hidden.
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
     * Only type 2 and type 3 fields, found in the column and row lists, can move. The last of more
     * than two entries never can; the first one can, so can the second when the first is the -2
     * marker, and any entry can when the first is a real, link-enabled field.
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

    public boolean restoreChangedValues() {
        if (columnItems.isEmpty() && rowItems.isEmpty()
                && arrows.isEmpty() && pageItems.isEmpty()) {
            return true;
        }
        return false;
    }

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

    public Vector collectValues(boolean single, SheetModel2 sheet) {
        Vector values = new Vector();
        // In single mode a disabled axis yields null; in the other mode the check has no effect
        // and collection goes on.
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
        PivotStyleManager manager = (PivotStyleManager) sheet.getBook().getProperty(14);
        // The evaluator region whose owner is this resolver is looked up; later steps cast and
        // call it without a null check, so such a region must exist whenever those steps are
        // reached.
        SheetHost[] sheets = manager != null ? manager.getAllRegions() : null;
        {
            if (sheets != null) {
                b = sheets.length;
                while (--b >= 0) {
                    if (((FormulaEvaluator) sheets[b]).getOwner() == this) {
                        cell = sheets[b];
                        break;
                    }
                }
            }
        }
        Vector vc1 = new Vector();
        Vector vc2 = new Vector();
        Vector vc3 = new Vector();
        Vector vc0 = getOwner().getDataFields();
        if (vc0 != null && vc0.size() != 0) {
            // vc1 holds the first index of every data field, so a series whose start is among them
            // has formula data fields attached; vc2 keeps their positions and vc3 their second
            // indexes.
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
            // Special-link values not yet cached are computed first, through the engine at
            // settings level 41 or higher and through the region's table below that.
            if (column.isLinkSpecial() && column.getCachedValues() == null) {
                if (sheet.getBook().getSettings().getLevel(0) >= 41) {
                    getOwner().getEngine().getValueAt(cell, columnId);
                } else {
                    ((FormulaEvaluator) cell).getTable().getValueAt(cell, columnId);
                }
            }
            // Outside single mode the row index list is used when there are no column items;
            // otherwise the column list is used.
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
                int[] box = (int[]) arr.clone();
                for (b = 0; b < arr.length; b++) {
                    // Records with id -1 are still counted here, with the raw cached attribute
                    // value, unlike in writeDataValues where they are dropped.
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
            if (vc3.size() > 0) {
                for (b = 0; b < vc2.size(); b++) {
                    if (!column.isLinkSpecial() || ((CellLink) owner3.getDataFields().get(((Integer) vc2.get(b)).intValue())).getIndexes()[0] != series.getStart()) {
                        SheetStorage range1 = ((CellLink) owner3.getDataFields().get((Integer) vc2.get(b))).getRange();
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
            // Special-link columns always aggregate with state 0, other columns with the series
            // state; the result is added once per series that is not skipped.
            Object size = BorderPainter.aggregate(column.isLinkSpecial() ? 0 : series.getState(), vect, 0, vect.size());
            values.add(size);
        }
        return values;
    }

    public int clearItems() {
        int a;
        // Returns the position of the last row item with the -2 marker, or -1 when cycles are
        // allowed, the list is empty or no marker exists.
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
     * Mirror of clearItems for the column list, only when cycles are allowed.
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

    public Object findCell(int ri, int ci, int bitFlags, boolean bUp, boolean table4) {
        int a, b, c;
        FormulaToken[][] grid = table4 ? cellGridCopy : cellGridLast;
        Vector filters = table4 ? columnItems : rowItems;
        int endRow = -1;
        boolean vert = false;
        boolean bLast = false;

        if (grid == null)
            return null;
        // On the column grid the row and column arguments are swapped, so the grid is indexed by
        // the crossing position first.
        if (table4) {
            endRow = ri;
            ri = ci;
            ci = endRow;
        }
        if (ri >= grid.length || ci >= grid[ri].length)
            return null;
        Object value = null;

        c = filters.size();
        // vert holds only when there are at least two filters and every one is loaded or shown.
        vert = c > 1;
        for (a = 0; a <= c - 1; a++) {
            if (((FilterColumn) filters.get(a)).isLoaded() || ((FilterColumn) filters.get(a)).isShown()) {
                continue;
            }
            vert = false;
            break;
        }
        if (table4 && vert) {
            bLast = ((FilterColumn) filters.lastElement()).findIndex() == -2 ? grid[grid.length - 2][ci] != null : grid[grid.length - 1][ci] != null;
        }

        // Flag 4 on the last level, or on the one before a trailing -2 marker, returns every field
        // in rows that is not in this axis list, in row order.
        if ((bitFlags & 4) != 0
                && (table4 && vert ? bLast
                : (ri == c - 1 && grid[ri][ci] != null
                || ri == c - 2 && ((FilterColumn) filters.get(c - 1)).findIndex() == -2))) {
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
                // Flag 8 returns the token as it is; flag 1 accepts only literal, variable or
                // error tokens; function tokens map to their series' field; string tokens give
                // null.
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
                    if (ri == c - 1 || (ri == c - 2 && ((FilterColumn) filters.get(c - 1)).findIndex() == -2)) {
                        if (table4) {
                            // On the last level the lookup restarts with bUp off, with the
                            // coordinates swapped back for the column grid, so it cannot take the
                            // bUp branch again.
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

        // An empty cell is resolved against its nearest filled level above, then across earlier
        // columns of the same row.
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
        // The first filled level above is returned, except that a string token stops the search
        // with null.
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
        // On the column grid nothing is returned when no level below holds a value in this column.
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

    private CellRangeResolver(AppContext2 ct) {
        context2 = ct;

        rows = new Vector();
        columnItems = new Vector();
        rowItems = new Vector();
        pageItems = new Vector();
        arrows = new Vector();
    }

    public String[] getFlags() {
        String[] names = new String[rows.size()];
        for (int a = 0; a < names.length; a++) {
            names[a] = ((FilterColumn) rows.get(a)).getDisplayName();
        }
        return names;
    }

    public String[] isExpanded() {
        String[] names = new String[arrows.size()];
        int a = names.length;
        while (a-- > 0) {
            names[a] = ((Series) arrows.get(a)).getName();
        }
        return names;
    }

    public boolean isStable() {
        // Stable means grouped2, done and dirty3 are all set, which is the state resetState
        // leaves.
        if (grouped2 && done && dirty3) {
            return true;
        }
        return false;
    }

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
        // With cycles allowed, the column item with the -2 marker is reset as well;
        // findLastIndexFirst must then find one, since -1 would fail the list access.
        if (allowCycles) {
            a = findLastIndexFirst();
            ((FilterColumn) columnItems.get(a)).resetFlags();
        }
    }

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
     * Clears all four state flags, hides every field and collapses them; suspend instead keeps
     * done and ended set and only shows visible items.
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
}
