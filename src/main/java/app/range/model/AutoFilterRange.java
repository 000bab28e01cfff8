/*
 * Holds one autofilter over a rectangular block of cells: its row and column bounds, plus parallel
 * per-column arrays of column types, filter values and FilterCondition objects, each indexed from
 * startCol. An instance is built either from explicit bounds, which are then clamped and the
 * arrays sized to match, or from a DoorData row that stores its slots by index. save, indexOfCell
 * and lastIndexOfCell write the state back into DoorData. applyFilter takes a FilterResult,
 * records an undo command and rewrites the per-column values and condition formats. It then
 * refreshes a popup or floating-bar layout. The header row, startRow across startCol to endCol, is
 * kept in the sheet's range list when the start or end column changes through the setters.
 */
package app.range.model;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.doors.CellArea;
import emo.interfaces.ss.ma.ConditionInfo;
import emo.interfaces.ss.ma.RangeHolder;
import app.format2.CellRange3;
import app.format2.CellStyle2;
import app.sheet.criteria.result.FilterResult;
import app.filter.dialog.ConditionState;
import app.filter.view.RangeLayout;
import app.sheet.range.CellLookup;
import app.sheet.range.ConditionalFormat;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * Maps interface accessors named after grid geometry onto filter fields: getRowHeights returns the
 * column types, getFrozenRow and getFrozenColumn return startRow and endRow, getHiddenRows and
 * getHiddenColumns return startCol and endCol, and getColumnWidths returns the filter values.
 */
public class AutoFilterRange implements Anchored, Disposable, RangeHolder, emo.interfaces.ss.ma.MGrid, Serializable {

    /**
     * Row index of this filter in DoorData; 0 means no row has been written yet, so save and
     * indexOfCell create one, and clone resets it to 0 so a copy is stored as a new row.
     */
    private int storageId;

    /**
     * The four bounds stay -1 until set, including when the DoorData constructor finds no stored
     * row.
     */
    private int startRow = -1;

    private int endRow = -1;

    private int startCol = -1;

    private int endCol = -1;

    /**
     * One entry per column from startCol to endCol; a nonzero entry marks that column for
     * isProtected and for loading hidden and selected rows, while isDirty treats 7 the same as 0.
     */
    private int[] columnTypes;

    /**
     * One entry per column, -1 when the column has no value; applyFilter resets every entry to -1
     * before writing new types.
     */
    private int[] filterValues;

    /**
     * One condition per column, at the same index as columnTypes and filterValues.
     */
    private FilterCondition[] columns;

    /**
     * isRowVisible reads the first and last entries as the lower and upper bound, so it expects
     * ascending order.
     */
    private int[] hiddenRows;

    private int[] selectedRows;

    /**
     * Shared by reference with clones rather than copied.
     */
    private ConditionState filterRule;

    private SheetModel2 sheet;

    private boolean visible = true;

    /**
     * Loaded from slot 7 when that slot exists; otherwise changed only through setPending.
     */
    private boolean pending;

    private int groupLevel = -1;

    /**
     * Leaves the bounds at -1 and every array null; nothing is normalized.
     */
    public AutoFilterRange() {
    }

    /**
     * The header row is registered in the sheet's range list with the bounds exactly as passed,
     * because normalizeBounds runs afterwards and only then clamps them and sizes the per-column
     * arrays.
     */
    public AutoFilterRange(SheetModel2 sheet, int startRow, int endRow, int startCol, int endCol, int[] columnTypes, FilterCondition[] columns) {
        this.startRow = startRow;
        this.endRow = endRow;
        this.startCol = startCol;
        this.endCol = endCol;
        this.columnTypes = columnTypes;
        this.columns = columns;
        this.sheet = sheet;
        registerRange(new CellRange(startRow, startCol, startRow, endCol));
        normalizeBounds();
    }

    /**
     * When DoorData has no row at storageId the constructor returns early, leaving sheet null,
     * storageId 0 and every field at its default.
     */
    public AutoFilterRange(SheetModel2 sheet, int storageId) {
        Object[] data = sheet.getDoorData().getRow(storageId);
        if (data == null) {
            return;
        }
        this.sheet = sheet;
        this.storageId = storageId;
        // Slot 0 holds the bounds, slot 1 the column types and slot 2 the condition row ids; later
        // slots are optional and are checked against data.length.
        CellRange bounds = (CellRange) data[0];
        startRow = bounds.getStartRow();
        endRow = bounds.getEndRow();
        startCol = bounds.getStartCol();
        endCol = bounds.getEndCol();
        registerRange(new CellRange(startRow, startCol, startRow, endCol));
        if (data[1] != null) {
            columnTypes = (int[]) data[1];
        } else {
            // Without stored types every column starts at 0, one entry per column.
            columnTypes = new int[endCol - startCol + 1];
        }
        if (data[2] == null) {
            // With no stored condition ids the entries stay null, and returning here leaves
            // filterValues null and visible and pending at their defaults.
            columns = new FilterCondition[columnTypes.length];
            return;
        } else {
            int[] ids = (int[]) data[2];
            columns = new FilterCondition[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Each id is the DoorData row from which one column's condition is read back.
                columns[i] = new FilterCondition(sheet.getDoorData(), ids[i]);
                // For type 1 or 4, the kind resolved from the loaded condition replaces the stored
                // type, but only when it is not negative.
                if ((columnTypes[i] == 1) || (columnTypes[i] == 4)) {
                    int kind = columns[i].resolveKind();
                    if (kind >= 0) {
                        columnTypes[i] = kind;
                    }
                }
            }
            // Hidden and selected rows are loaded only when at least one column has a nonzero
            // type.
            boolean hasTypes = false;
            for (int i = 0; i <= endCol - startCol; i++) {
                if (columnTypes[i] != 0) {
                    hasTypes = true;
                    break;
                }
            }
            if (hasTypes) {
                if (data.length > 3 && data[3] != null) {
                    hiddenRows = (int[]) data[3];
                }
                if (data.length > 4 && data[4] != null) {
                    selectedRows = (int[]) data[4];
                }
            }
        }
        if (data.length > 5 && data[5] != null) {
            filterValues = (int[]) data[5];
        } else {
            // With columns 2 through 5, this yields four entries, all -1.
            filterValues = new int[endCol - startCol + 1];
            Arrays.fill(filterValues, -1);
        }

        if (data.length > 6 && data[6] != null) {
            visible = (Boolean) data[6];
        }
        if (data.length > 7 && data[7] != null) {
            pending = (Boolean) data[7];
        }
    }

    /**
     * Clamps each bound to the range 0 to 1048575 for rows and 0 to 16383 for columns, then raises
     * the end to at least the start. For example, startRow -3 becomes 0, endCol 20000 becomes
     * 16383, and endRow 2 with startRow 5 becomes 5. Each per-column array is then resized to
     * count, keeping its leading entries.
     */
    private void normalizeBounds() {
        // Clamp to the sheet's row and column limits
        if (startRow < 0) {
            startRow = 0;
        } else if (startRow > 1048575) {
            startRow = 1048575;
        }
        if (endRow < 0) {
            endRow = 0;
        } else if (endRow > 1048575) {
            endRow = 1048575;
        }
        if (startCol < 0) {
            startCol = 0;
        } else if (startCol > 16383) {
            startCol = 16383;
        }
        if (endCol < 0) {
            endCol = 0;
        } else if (endCol > 16383) {
            endCol = 16383;
        }
        // This runs after clamping, so the range always spans at least one row and one column.
        if (endRow < startRow) {
            endRow = startRow;
        }
        if (endCol < startCol) {
            endCol = startCol;
        }
        // For startCol 2 and endCol 5 the count is 4, so a six-entry columnTypes keeps only its
        // first four entries.
        int count = endCol - startCol + 1;
        if (columnTypes == null) {
            columnTypes = new int[count];
        } else if (columnTypes.length < count) {
            int[] resized = new int[count];
            System.arraycopy(columnTypes, 0, resized, 0, columnTypes.length);
            columnTypes = resized;
        } else if (columnTypes.length > count) {
            int[] resized = new int[count];
            System.arraycopy(columnTypes, 0, resized, 0, count);
            columnTypes = resized;
        }

        // New filter slots are filled with -1 before the old entries are copied over the front, so
        // only the added tail reads -1.
        if (filterValues == null) {
            filterValues = new int[count];
            Arrays.fill(filterValues, -1);
        } else if (filterValues.length < count) {
            int[] resized = new int[count];
            Arrays.fill(resized, -1);
            System.arraycopy(filterValues, 0, resized, 0, filterValues.length);
            filterValues = resized;
        } else if (filterValues.length > count) {
            int[] resized = new int[count];
            System.arraycopy(filterValues, 0, resized, 0, count);
            filterValues = resized;
        }

        // Added condition slots get fresh FilterCondition objects, so no slot in a grown or new
        // array is left null.
        if (columns == null) {
            columns = new FilterCondition[count];
            for (int i = 0; i < count; i++) {
                columns[i] = new FilterCondition();
            }
        } else if (columns.length < count) {
            FilterCondition[] resized = new FilterCondition[count];
            System.arraycopy(columns, 0, resized, 0, columns.length);
            for (int i = columns.length; i < count; i++) {
                resized[i] = new FilterCondition();
            }
            columns = resized;
        } else if (columns.length > count) {
            FilterCondition[] resized = new FilterCondition[count];
            System.arraycopy(columns, 0, resized, 0, count);
            columns = resized;
        }
    }

    /**
     * normalizeBounds replaces the given array with a new one whenever its length differs from the
     * column count, so the caller's array is kept only when it is already the right length.
     */
    @Override
    public void setRowHeights(int[] types) {
        columnTypes = types;
        normalizeBounds();
    }

    @Override
    public int[] getRowHeights() {
        return columnTypes;
    }

    /**
     * An index past the end is ignored, while a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setSize(int index, int value) {
        if (index >= columnTypes.length) {
            return;
        }
        columnTypes[index] = value;
        normalizeBounds();
    }

    /**
     * An index past the end returns length - 1, not a type; for example, a four-entry array
     * queried at index 9 gives 3.
     */
    @Override
    public int getRowSize(int index) {
        if (columnTypes == null) {
            return 0;
        }
        if (index >= columnTypes.length) {
            return columnTypes.length - 1;
        }
        return columnTypes[index];
    }

    /**
     * This writes one filter value without resizing; an index past the end is ignored.
     */
    @Override
    public void setSpan(int index, int value) {
        if (index >= filterValues.length) {
            return;
        }
        filterValues[index] = value;
    }

    /**
     * Returns -1 when there are no filter values, and length - 1 for an index past the end, as
     * getRowSize does.
     */
    @Override
    public int getColumnSize(int index) {
        if (filterValues == null) {
            return -1;
        }
        if (index >= filterValues.length) {
            return filterValues.length - 1;
        }
        return filterValues[index];
    }

    @Override
    public int[] getColumnWidths() {
        return filterValues;
    }

    /**
     * The array is stored as given and is not resized to the column count.
     */
    @Override
    public void setColumnWidths(int[] values) {
        filterValues = values;
    }

    /**
     * Creates the list when the sheet has none, and adds the range only when contains finds no
     * equal range, so repeated calls do not duplicate it.
     */
    private void registerRange(CellRange range) {
        if (sheet != null) {
            Vector ranges = sheet.getRangeList();
            if (ranges == null) {
                ranges = new Vector();
            }
            if (!ranges.contains(range)) {
                ranges.add(range);
                sheet.setRangeList(ranges);
            }
        }
    }

    /**
     * Does nothing when the list is null or empty; otherwise it removes the first equal range and
     * writes the list back.
     */
    private void unregisterRange(CellRange range) {
        if (sheet != null) {
            Vector ranges = sheet.getRangeList();
            if ((ranges == null) || (ranges.size() == 0)) {
                return;
            }
            ranges.remove(range);
            sheet.setRangeList(ranges);
        }
    }

    /**
     * Assigns the bounds directly, without updating the registered header range or resizing the
     * per-column arrays.
     */
    @Override
    public void setFormat(CellArea area) {
        startRow = area.getStartRow();
        startCol = area.getLeft();
        endRow = area.getEndRow();
        endCol = area.getRight();
    }

    /**
     * Passes column, row, width and height; for example, columns 1 to 3 and rows 0 to 9 give a
     * width of 3 and a height of 10.
     */
    @Override
    public String getLabel(boolean absolute) {
        return SheetUtils.getRefText(0, 0, startCol, startRow, endCol - startCol + 1, endRow - startRow + 1, absolute, SheetFormulaUtil.isEnabled());
    }

    @Override
    public int getFrozenRow() {
        return startRow;
    }

    /**
     * Changes startRow without moving the header range registered in the sheet.
     */
    @Override
    public void setFrozenRow(int startRow) {
        this.startRow = startRow;
    }

    @Override
    public int getFrozenColumn() {
        return endRow;
    }

    @Override
    public void setFrozenColumn(int endRow) {
        this.endRow = endRow;
    }

    @Override
    public int getHiddenRows() {
        return startCol;
    }

    /**
     * The old header range is removed before startCol changes, so the removal matches the range
     * that was registered; the new range is then added.
     */
    @Override
    public void setHiddenRows(int startCol) {
        unregisterRange(new CellRange(startRow, this.startCol, startRow, endCol));
        this.startCol = startCol;
        registerRange(new CellRange(startRow, startCol, startRow, endCol));
    }

    @Override
    public int getHiddenColumns() {
        return endCol;
    }

    /**
     * Uses the same unregister, assign, register order as setHiddenRows, applied to endCol.
     */
    @Override
    public void setHiddenColumns(int endCol) {
        unregisterRange(new CellRange(startRow, startCol, startRow, this.endCol));
        this.endCol = endCol;
        registerRange(new CellRange(startRow, startCol, startRow, endCol));
    }

    @Override
    public void setHiddenRowList(int[] hiddenRows) {
        this.hiddenRows = hiddenRows;
    }

    @Override
    public int[] getHiddenRowList() {
        return hiddenRows;
    }

    @Override
    public void setSelectedRowList(int[] rows) {
        selectedRows = rows;
    }

    @Override
    public int[] getSelectedRowList() {
        return selectedRows;
    }

    /**
     * Throws ClassCastException unless the array is actually a FilterCondition[]; afterwards
     * normalizeBounds pads or truncates it to the column count.
     */
    @Override
    public void setMerges(ConditionInfo[] conditions) {
        columns = (FilterCondition[]) conditions;
        normalizeBounds();
    }

    @Override
    public FilterCondition[] getColumns() {
        return columns;
    }

    /**
     * When a condition already exists, its eleven fields are copied in place, so other holders of
     * that object see the change; an empty slot instead stores the given object itself after a
     * cast.
     */
    @Override
    public void setMerge(int index, ConditionInfo condition) {
        if (checkIndex(index)) {
            FilterCondition current = columns[index];
            if (current != null) {
                current.setMinOrMax(condition.getMinOrMax());
                current.setAndOrOr(condition.getAndOrOr());
                current.setHowMuch(condition.getHowMuch());
                current.setComData1(condition.getComData1());
                current.setComData2(condition.getComData2());
                current.setCompare1(condition.getCompare1());
                current.setCompare2(condition.getCompare2());
                current.setItemOrPer(condition.getItemOrPer());
                current.setExclusive(condition.getExclusive());
                current.setHidden(condition.getHidden());
                current.setPriority(condition.getPriority());
            } else {
                columns[index] = (FilterCondition) condition;
            }
        }
    }

    /**
     * Never returns false: an empty or null array throws NullPointerException and an out-of-range
     * index throws ArrayIndexOutOfBoundsException.
     */
    private boolean checkIndex(int index) {
        if ((columns == null) || (columns.length <= 0)) {
            throw new NullPointerException("No AutoFiltered Data");
        }
        if ((index < 0) || (index >= columns.length)) {
            throw new ArrayIndexOutOfBoundsException(new StringBuilder().append("ArrayIndexOutOfBounds: index:").append(index).append(",length:").append(columns.length).toString());
        }
        return true;
    }

    @Override
    public FilterCondition getSheetAt(int index) {
        return checkIndex(index) ? columns[index] : null;
    }

    /**
     * Copies the conditions and both int arrays deeply, but shares hiddenRows, selectedRows, sheet
     * and filterRule. It returns null if the superclass clone throws.
     */
    @Override
    public Object clone() {
        try {
            AutoFilterRange copy = (AutoFilterRange) super.clone();
            int count = columns.length;
            copy.columns = new FilterCondition[count];
            for (int i = 0; i < count; i++) {
                if (columns[i] != null) {
                    copy.columns[i] = ((FilterCondition) columns[i].clone());
                }
            }
            if (columnTypes != null) {
                copy.columnTypes = ((int[]) columnTypes.clone());
            }
            if (filterValues != null) {
                copy.filterValues = ((int[]) filterValues.clone());
            }
            copy.storageId = 0;
            copy.filterRule = filterRule;
            return copy;
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public String toString() {
        String text = " Operator Data:";
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                text = text + "[" + i + "]" + columns[i];
            }
        }
        return "row: " + startRow + ", startCol:" + startCol + ", endCol: " + endCol + text;
    }

    /**
     * CellRange3 takes both rows first, then both columns, unlike the row, column, row, column
     * order of CellRange.
     */
    @Override
    public CellRange3 toRange() {
        return new CellRange3(startRow, endRow, startCol, endCol);
    }

    /**
     * Drops the type and filter arrays and disposes the conditions, but keeps the bounds and the
     * sheet reference.
     */
    @Override
    public void dispose() {
        columnTypes = null;
        filterValues = null;
        SheetUtils.disposeAll(columns);
    }

    /**
     * Returns true when there are no column types or every type is 0, and false as soon as any
     * type is nonzero.
     */
    @Override
    public boolean isProtected() {
        if ((columnTypes == null) || (columnTypes.length == 0)) {
            return true;
        }
        for (int i = columnTypes.length; i-- > 0; ) {
            if (columnTypes[i] != 0) {
                return false;
            }
        }
        return true;
    }

    // Slots: 0 bounds, 1 column types, 2 condition ids, 3 hidden rows, 4 selected rows, 5 filter values, 6 visible
    public int save(DoorData data) {
        // On the first save, indexOfAll creates a row and its index becomes storageId; later saves
        // overwrite each slot of that row in place.
        if (storageId == 0) {
            Object[] slots = new Object[7];
            slots[0] = new CellRange(startRow, startCol, endRow, endCol);
            slots[1] = columnTypes;
            int[] ids = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Each condition is stored first, so slot 2 can hold the row id that saveState
                // returns for it.
                ids[i] = columns[i].saveState(data);
            }
            slots[2] = ids;
            slots[3] = hiddenRows;
            slots[4] = selectedRows;
            slots[5] = filterValues;
            slots[6] = visible;
            storageId = data.indexOfAll(slots);
        } else {
            data.setValueAt(storageId, 0, new CellRange(startRow, startCol, endRow, endCol));
            data.setValueAt(storageId, 1, columnTypes);
            int[] ids = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                ids[i] = columns[i].saveState(data);
            }
            data.setValueAt(storageId, 2, ids);
            data.setValueAt(storageId, 3, hiddenRows);
            data.setValueAt(storageId, 4, selectedRows);
            data.setValueAt(storageId, 5, filterValues);
            data.setValueAt(storageId, 6, visible);
        }
        return storageId;
    }

    /**
     * Works like save but leaves slots 3 and 4 unwritten. When no sheet is set, it takes one from
     * data.duplicate() before storing.
     */
    @Override
    public int indexOfCell(DoorData data) {
        if (sheet == null) {
            sheet = ((SheetModel2) data.duplicate());
        }
        if (storageId == 0) {
            Object[] slots = new Object[7];
            slots[0] = new CellRange(startRow, startCol, endRow, endCol);
            slots[1] = columnTypes;
            int[] ids = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                ids[i] = columns[i].saveState(data);
            }
            slots[2] = ids;
            slots[5] = filterValues;
            slots[6] = visible;
            storageId = data.indexOfAll(slots);
        } else {
            int[] ids = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                ids[i] = columns[i].saveState(data);
            }
            // Slot 2 is written with setAt here, while the other slots use setValueAt.
            data.setAt(storageId, 2, ids);
            data.setValueAt(storageId, 0, new CellRange(startRow, startCol, endRow, endCol));
            data.setValueAt(storageId, 1, columnTypes);
            data.setValueAt(storageId, 5, filterValues);
            data.setValueAt(storageId, 6, visible);
            data.setValueAt(storageId, 6, visible);
        }
        return storageId;
    }

    /**
     * Frees the DoorData rows of the conditions listed in slot 2, then the filter's own row;
     * storageId is left unchanged.
     */
    @Override
    public void setCell(SheetModel2 model) {
        if (storageId > 0) {
            Object[] rowData = model.getDoorData().getRow(storageId);
            if ((rowData != null) && (rowData.length > 2) && ((rowData[2] instanceof int[]))) {
                int[] ids = (int[]) rowData[2];
                for (int i = ids.length; i-- > 0; ) {
                    model.getDoorData().disposeRow(ids[i]);
                }
            }
            model.getDoorData().disposeRow(storageId);
        }
    }

    /**
     * Always creates a new DoorData row from copies of the arrays and fresh condition rows from
     * createState, and returns its index without changing storageId.
     */
    @Override
    public int lastIndexOfCell(DoorData data) {
        Object[] slots = new Object[7];
        slots[0] = new CellRange(startRow, startCol, endRow, endCol);
        slots[1] = columnTypes.clone();
        int[] ids = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ids[i] = columns[i].createState(data);
        }
        slots[2] = ids;
        slots[5] = filterValues.clone();
        slots[6] = visible;
        return data.indexOfAll(slots);
    }

    @Override
    public ConditionState getFilter() {
        return filterRule;
    }

    @Override
    public void setFilter(ConditionState filter) {
        filterRule = filter;
    }

    /**
     * Rows outside the bounds, or any row when there is no rule, are not visible. In row-based
     * mode a row listed in hiddenRows returns true, and a row outside the first and last listed
     * rows returns false. Every other row is looked up in the rule with the header removed, so
     * with startRow 4, row 5 maps to index 0.
     */
    @Override
    public boolean isRowVisible(int row) {
        if ((row < startRow) || (row > endRow)) {
            return false;
        }
        if (filterRule == null) {
            return false;
        }
        if (filterRule.isRowBased()) {
            if (hiddenRows == null) {
                return false;
            }
            int count = hiddenRows.length;
            if ((row < hiddenRows[0]) || (row > hiddenRows[(count - 1)])) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (row == hiddenRows[i]) {
                    return true;
                }
            }
        }
        return filterRule.isChecked(row - startRow - 1);
    }

    /**
     * Returns true as soon as any column type other than 0 or 7 is found.
     */
    @Override
    public boolean isDirty() {
        for (int i = columnTypes.length - 1; i >= 0; i--) {
            int type = columnTypes[i];
            if (type == 7) {
                type = 0;
            }
            if (type != 0) {
                return true;
            }
        }
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns at once for a null or String result. Before any change, it records an undo command
     * holding a copy of the rule and a deep copy of this filter. It then resets every filter value
     * to -1, clears the condition formats and rebuilds them from the result's range entries.
     */
    public void applyFilter(SheetModel2 model, int index, Object result, CompoundEdit edit) {
        if ((result instanceof String) || (result == null)) {
            return;
        }
        // The AutoFilter is located by the filter's bounds in the sheet entry returned for key 10;
        // it stays null when that entry is missing.
        TableStyleManager styleManager = (TableStyleManager) model.getSheet().findEntry(10);
        AutoFilter autoFilter = styleManager == null ? null : styleManager.findCellAt(model, getFrozenRow(), getHiddenRows(), getFrozenColumn(), getHiddenColumns());
        ConditionState filter = getFilter();
        if (filter == null) {
            filter = new ConditionState();
        }
        if (filter.getOwner() == null) {
            filter.setOwner(this);
        }
        Object unused = null;
        boolean[] flags;
        if ((filter != null) && (filter.getChecked() != null)) {
            flags = (boolean[]) filter.getChecked().clone();
        } else {
            // Without existing flags the array length is endRow - startRow; for example, rows 0 to
            // 10 give 10 flags.
            flags = new boolean[(getFrozenColumn() - getFrozenRow())];
        }
        // Built before anything is changed, so undo restores the state that existed before this
        // call.
        edit.add(new FormatUndoCommand(filter.copy(), copyWithColumns(this), model, autoFilter, flags, 2));
        FilterResult filterResult = (result != null) ? (FilterResult) result : null;
        // Only the outer array is cloned here; each entry is cloned again before it is edited, so
        // the result's own arrays are not modified.
        int[][] ranges = (int[][]) filterResult.getRangeData().clone();
        int type = -1;
        // This is endCol - startCol + 1, one entry per filter column.
        int count = getHiddenColumns() - getHiddenRows() + 1;
        int[] oldValues = new int[count];
        for (int i = 0; i < count; i++) {
            oldValues[i] = getColumnSize(i);
            setSpan(i, -1);
        }
        FilterCondition[] conditions = getColumns();
        if ((conditions != null) && (conditions.length > 0)) {
            for (int i = 0; i < count; i++) {
                conditions[i].setFormats(null);
            }
        }
        if (ranges != null) {
            // An empty table clears every column's formats.
            if (ranges.length == 0) {
                if (conditions != null) {
                    for (int i = 0; i < conditions.length; i++) {
                        conditions[i].setFormats(ranges);
                    }
                }
            } else {
                // entry[0] is the column offset. A five-element entry with entry[1] equal to 3
                // gets entry[2] from findMatchingValue and type 5; any other five-element entry
                // gets entry[3] and type entry[1] + 1. A three-element entry takes entry[2] as its
                // type, and a four-element entry takes type 7. For example, {2,1,a,b,c} sets
                // entry[3] and stores type 2 at column 2.
                for (int i = 0; i < ranges.length; i++) {
                    // The sheet column used for matching is the last entry's offset plus startCol,
                    // and every entry in the loop uses it.
                    int column = ranges[(ranges.length - 1)][0] + getHiddenRows();
                    int[] entry = (int[]) ranges[i].clone();
                    if (entry.length == 5) {
                        if (entry[1] == 3) {
                            entry[2] = findMatchingValue(entry, column);
                            type = 5;
                        } else {
                            entry[3] = findMatchingValue(entry, column);
                            type = entry[1] + 1;
                        }
                    }
                    if (entry.length == 3) {
                        type = entry[2];
                    }
                    if (entry.length == 4) {
                        type = 7;
                    }
                    setSpan(entry[0], type);
                    ranges[i] = entry;
                    conditions[entry[0]].setType((byte) filterResult.getType());
                    conditions[entry[0]].setDataItem(filterResult.getDataValue());
                    // Each touched condition receives the same ranges table by reference.
                    conditions[entry[0]].setFormats(ranges);
                }
            }
            if (autoFilter != null) {
                RangeLayout layout = autoFilter.getPopup();
                if (layout != null) {
                    // The layout is reset with -1, -1, then given each entry's column with element
                    // 4 for five elements, element 2 for three elements, and element 2 minus 2
                    // otherwise.
                    layout.setCellIndex(-1, -1);
                    if ((ranges != null) && (ranges.length != 0)) {
                        for (int j = 0; j < ranges.length; j++) {
                            if (ranges[j].length == 5) {
                                layout.setCellIndex(ranges[j][0], ranges[j][4]);
                            } else if (ranges[j].length == 3) {
                                layout.setCellIndex(ranges[j][0], ranges[j][2]);
                            } else {
                                layout.setCellIndex(ranges[j][0], ranges[j][2] - 2);
                            }
                        }
                    }
                    // The updated filter is written to the sheet's DoorData only on this path,
                    // where an AutoFilter exists.
                    indexOfCell(model.getDoorData());
                }
            } else {
                // Without an AutoFilter, the floating bar of the focused sheet view receives the
                // same reset and per-entry indexes.
                SheetView view = (SheetView) model.getBinder().getViewHost().getActiveView().getFocusedSheet();
                if (view != null) {
                    RangeLayout layout = view.getFloatingBar();
                    if (layout != null) {
                        layout.setCellIndex(-1, -1);
                        if ((ranges != null) && (ranges.length != 0)) {
                            for (int j = 0; j < ranges.length; j++) {
                                if (ranges[j].length == 5) {
                                    layout.setCellIndex(ranges[j][0], ranges[j][4]);
                                } else if (ranges[j].length == 3) {
                                    layout.setCellIndex(ranges[j][0], ranges[j][2]);
                                } else {
                                    layout.setCellIndex(ranges[j][0], ranges[j][2] - 2);
                                }
                            }
                        }
                    }
                }
            }
        } else if (conditions != null) {
            // With no ranges at all, every condition's formats are set to null.
            for (int i = 0; i < conditions.length; i++) {
                conditions[i].setFormats(ranges);
            }
        }
    }

    /**
     * Scans the data rows below the header, startRow + 1 to endRow, in the given column.
     * criteria[1] chooses the property to test. When criteria[3] is -1, the first style that is
     * unlocked (1) or not underlined (2), or the first rule value above -1 (3), is returned.
     * Otherwise the match is on border index, fill RGB or color index equal to criteria[3]. If no
     * row matches, criteria[3] is returned unchanged; for example, 5 stays 5.
     */
    public int findMatchingValue(int[] criteria, int column) {
        for (int row = startRow + 1; row <= endRow; row++) {
            CellStyle2 style = CellLookup.lookupCell(sheet, row, column, null);
            if (criteria[3] == -1) {
                if (criteria[1] == 1) {
                    if ((style != null) && (!style.isLocked)) {
                        return sheet.getSheetFlags().indexOfStyle(style);
                    }
                } else if (criteria[1] == 2) {
                    if ((style != null) && (!style.isUnderlined)) {
                        return sheet.getSheetFlags().indexOfStyle(style);
                    }
                } else if (criteria[1] == 3) {
                    int[] values = new int[2];
                    ConditionalFormat format = (ConditionalFormat) sheet.getOperations(4);
                    if (format != null) {
                        values = format.lookupRuleValue(sheet, row, column, true);
                        if ((values != null) && (values[0] > -1)) {
                            return values[0];
                        }
                    }
                }
            } else {
                // The fallback style is used only when the looked-up style has a border index of 0
                // or less.
                CellStyle2 fallback = CellStyleLookup.lookupCellOrDefault(row, column, sheet);
                if (criteria[1] == 1) {
                    if (style != null) {
                        if (style.borderIndex > 0) {
                            if (style.borderIndex == criteria[3]) {
                                return sheet.getSheetFlags().indexOfStyle(style);
                            }
                        } else if ((fallback != null) && (fallback.borderIndex > 0) && (fallback.borderIndex == criteria[3])) {
                            return sheet.getSheetFlags().indexOfStyle(fallback);
                        }
                    }
                } else if (criteria[1] == 2) {
                    if ((style != null) && (style.fillColor != null) && (style.fillColor.getRGB() == criteria[3])) {
                        return sheet.getSheetFlags().indexOfStyle(style);
                    }
                } else if (criteria[1] == 3) {
                    int colorIndex = CellLookup.lookupColorIndex(sheet, row, column);
                    if (colorIndex == criteria[3]) {
                        int[] values = new int[2];
                        return ((ConditionalFormat) sheet.getOperations(4)).lookupRuleValue(sheet, row, column, true)[0];
                    }
                }
            }
        }
        return criteria[3];
    }

    public void setSheet(SheetModel2 sheet) {
        this.sheet = sheet;
    }

    public SheetModel2 getSheet() {
        return sheet;
    }

    /**
     * Clones the source and then clones each condition. Every condition is given one deep copy of
     * the formats read from the first condition, and setMerges then resizes the conditions to the
     * column count.
     */
    public SheetGrid copyWithColumns(AutoFilterRange source) {
        AutoFilterRange copy = (AutoFilterRange) source.clone();
        if ((source.getColumns() == null) || (source.getColumns().length <= 0)) {
            return copy;
        }
        FilterCondition[] conditions = (FilterCondition[]) source.getColumns().clone();
        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = ((FilterCondition) conditions[i].clone());
        }
        // All conditions share one deep-copied formats table
        if ((conditions[0].getFormats() != null) && (conditions[0].getFormats().length > 0)) {
            int[][] formats = (int[][]) conditions[0].getFormats().clone();
            for (int i = 0; i < formats.length; i++) {
                formats[i] = ((int[]) formats[i].clone());
            }
            for (int i = 0; i < conditions.length; i++) {
                conditions[i].setFormats(formats);
            }
        }
        copy.setMerges(conditions);
        return copy;
    }

    /**
     * Walks left from the column before col and returns the column just right of the nearest
     * active condition, or startCol when none is active. For example, with startCol 2 and col 6,
     * an inactive condition 3 and an active condition 2 give 5.
     */
    public int findLastVisibleRow(int col) {
        int offset = col - getHiddenRows();
        FilterCondition[] conditions = getColumns();
        for (int i = offset - 1; i >= 0; i--) {
            if (conditions[i].getActive()) {
                return col;
            }
            col--;
        }
        return col;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Starts at -1 and is changed only through setGroupLevel.
     */
    public int getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }
}
