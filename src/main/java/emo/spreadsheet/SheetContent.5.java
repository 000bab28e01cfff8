package emo.spreadsheet;

import app.layout.RangeExpander;
import app.task.CellRangeUndo;
import app.actions.undo.DefaultWidthUndo;
import app.task.PropertyUndoAction;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.border2.CellFlagUndo;
import app.sheet.border2.SheetStateUndo;
import app.shape.sync.RangeHelper;
import app.ui.table.header.ColumnHeaderNotifier;
import app.ui.table.header.RowHeaderNotifier;
import sheet.edit.CompoundEdit;
import game.commonkit.DlgUtility;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Vector;

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {

    public SpreadsheetView sheet;
    public CellGrid cellTable;
    private byte flags;
    private byte anchorType;
    private int lastEditIndex = -1;
    private int borderWidth = -1;
    public int cachedHeight = -1;
    public int cachedCol = -1;
    public int activeId = -1;
    private float scaleX = 1.0f;
    private float scaleY = scaleX;
    public byte rowScanState;
    public byte colScanState;
    public int cachedRowCount;
    public int cachedColCount;
    private static int defaultWidth = DlgUtility.toPixels(409.0f);
    private static int largeSize = DlgUtility.toPixels(1530.0f);
    private Vector stringList;
    private Vector extensions;

    /**
     * Compute the total pixel height of the given row range.
     *
     * @param startRow first row (0-based)
     * @param endRow   last row (0-based)
     * @param scale    zoom factor
     * @return total pixel height
     */
    @Override
    public int getRowsHeight(int startRow, int endRow, float scale) {
        if (scale == 0) scale = scaleX;
        int rowPx = (int) (getLineWidth() * scale + 0.5);
        int limit = getRowOffset(-1) - 1;

        // When the whole range lies past the last used row, every row has the default height, or 0
        // when rows not listed in the table are hidden.
        if (limit < startRow) {
            // Entire range below last used row
            if (isWrapRows()) return 0;
            return (endRow - startRow + 1) * rowPx;
        }

        int extra = 0;
        // With hidden default rows the tail past the limit adds nothing, so endRow is kept and the
        // loop covers the full range.
        if (limit < endRow && !isWrapRows()) {
            extra = (endRow - limit) * rowPx;
            endRow = limit;
        }

        // Rows past the last used row all share the default height, so only the used part is
        // summed through the cached offsets; the rest is counted as extra. Example: default 20 px
        // at scale 1, limit 9, rows 5..14 gives 5 * 20 plus offset(9) - offset(4).
        return extra + (computeRowOffset(endRow, scale) - computeRowOffset(startRow - 1, scale));
    }

    /**
     * Compute cumulative pixel offset for a row (no wrap check).
     *
     * @param row   the 0-based row
     * @param scale zoom factor
     * @return pixel offset
     */
    private int computeRowOffset(int row, float scale) {
        if (row < 0) return 0;

        // The cache holds one (row, offset) pair; walking from it up or down costs only the
        // distance between the rows instead of a full sum from row 0.
        int[] cached = cellTable.lookupCache(row, scale);
        if (cached != null) {
            if (cached[0] == row) return cached[1];

            int offset = cached[1];
            // The cached row lies before the requested one: add the heights of the rows after it,
            // up to and including the requested row.
            if (cached[0] - row < 0) {
                for (int i = cached[0] + 1; i <= row; i++) {
                    offset += (int) (getRowHeightAt(i) * scale + 0.5);
                }
            } else {
                // The cached row lies after the requested one: remove heights from the cached row
                // down to the row just past the requested one, since an offset includes its own
                // row.
                for (int i = cached[0]; i > row; i--) {
                    offset -= (int) (getRowHeightAt(i) * scale + 0.5);
                }
            }
            // The cache is moved to the row just computed, so scanning nearby rows next stays
            // cheap.
            cellTable.storeCache(row, offset);
            return offset;
        }

        // With no cache entry the offset is summed from row 0, each row rounded on its own so the
        // result matches the incremental walk above.
        int offset = 0;
        for (int i = 0; i <= row; i++) {
            offset += (int) (getRowHeightAt(i) * scale + 0.5);
        }
        cellTable.storeCache(row, offset);
        return offset;
    }

    /**
     * Returns the height of a row at the given zoom factor (0 uses the sheet's own).
     *
     * @param row   the row
     * @param scale the zoom factor
     * @return the row height in pixels
     */
    @Override
    public int getRowHeight(int row, float scale) {
        int heightValue = -1;

        if (cellTable != null) {
            SheetNumber attr = cellTable.getRowHeader(row);
            if (attr != null) {
                heightValue = attr.getPrecision();
                // An explicit height of 0 means the row is collapsed, whatever the scale.
                if (heightValue == 0) return 0;
            } else if ((flags & 0x01) != 0) {
                return 0;
            }
        }
        return (int) ((heightValue < 0 ? getLineWidth() : heightValue)
                * (scale == 0 ? scaleX : scale) + 0.5);
    }

    /**
     * Getter for scaled row height.
     *
     * @param row  the row
     * @param pane the pane
     * @return the scaled row height
     */
    @Override
    public int getScaledRowHeight(int row, int pane) {
        return (int) (getRowHeightAt(row) * Math.min(scaleX, scaleY) * getScaleAt(pane) + 0.5);
    }

    /**
     * Getter for the height of a row.
     *
     * @param r the row
     * @return the row height, 0 for hidden rows
     */
    @Override
    public int getRowHeightAt(int r) {
        return getRowHeightAt(r, false);
    }

    @Override
    public int getRowHeightAt(int row, boolean raw) {
        SheetNumber attr = cellTable.getRowHeader(row);
        if (attr == null) {
            // Rows not listed take the default height, or 0 when default rows are hidden; raw
            // skips that hidden check.
            return !raw && isWrapRows() ? 0 : getLineWidth();
        }
        return attr.getScale(raw) == -1 ? getLineWidth() : attr.getScale(raw);
    }

    /**
     * Returns the row height shared by all selected ranges, or -1 if they differ.
     *
     * @return the common row height
     */
    @Override
    public int getCommonRowHeight() {
        // Each range's height is checked inside the range first, then against the heights of all
        // earlier ranges; the first mismatch returns -1.
        Vector ranges = getObjectList();
        int[] heights = new int[ranges.size()];
        int h = 0;
        boolean uniform = true, hidden = false;
        int count = ranges.size();

        for (int k = 0; k < count; k++) {
            CellRange range = (CellRange) ranges.elementAt(k);
            int start = range.getStartRow();
            int span = range.getRowCount();
            int opType = RangeExpander.getDefaultSize(span, range.getColumnCount());
            switch (opType) {
                case 10:
                case 50:
                    if (!isWrapRows()) {
                        h = getRowHeightAt(0);
                        // The whole-sheet scan stops at the last table row, and never past row
                        // 1048575.
                        int last = Math.min(cellTable.getMaxRow(), 1048575);
                        for (int j = 1; j <= last; j++) {
                            if (getRowHeightAt(j) != h) {
                                uniform = false;
                                break;
                            }
                        }
                    }
                    break;
                case 20:
                case 30:
                case 40:
                    if (cellTable.getRowHeader(start) != null) {
                        hidden = isRowHidden(start);
                        // A hidden row counts as height 0, so mixing hidden and shown rows always
                        // breaks the match, even if their stored heights are equal.
                        if (hidden) h = 0;
                        else h = getRowHeightAt(start);
                    } else {
                        h = getLineWidth();
                    }
                    for (int j = start + 1; j < start + span; j++) {
                        if (cellTable.getRowHeader(j) != null) {
                            boolean jHidden = isRowHidden(j);
                            int jH = getRowHeightAt(j);
                            if (jHidden != hidden) {
                                uniform = false;
                                break;
                            }
                            if (jHidden) jH = 0;
                            if (jH != h) {
                                uniform = false;
                                break;
                            }
                        } else if (getLineWidth() != h) {
                            uniform = false;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (uniform == false) return -1;
            for (int j = 0; j < k; j++) {
                if (h != heights[j]) return -1;
            }
            heights[k] = h;
        }
        return h;
    }

    /**
     * Updates anchor flag.
     *
     * @param anchored the anchored
     */
    private void updateAnchorFlag(boolean anchored) {
        if (anchored) {
            // Bit 2 of anchorType is the auto-fit flag read by isAutoFitFlag; 0xfd clears only
            // that bit.
            anchorType |= 2;
        } else {
            anchorType &= 0xfd;
        }
        setIntProperty(0xc9, 5, anchorType);
    }

    /**
     * Setter for column width.
     * @param columnIndex the column index
     * @param width the column width
     * @param animated the flag kept with the width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnWidth(int columnIndex, int width, boolean animated, CompoundEdit compoundEdit) {
        // Widths are capped at largeSize before the compare, so asking for a wider value twice
        // adds no second edit.
        if (width > largeSize) width = largeSize;

        int oldWidth = getColumnWidthAt(columnIndex, true);
        // Equal widths return early, so no undo entry or dirty mark is left for a no-op.
        if (oldWidth == width) return;

        boolean hidden = isColumnAutoFit(columnIndex);
        cellTable.setColumnWidth(columnIndex, width, animated);
        cachedCol = -1;
        markDirty(8L);

        if (compoundEdit != null) {
            // Columns go into the undo entry as -columnIndex - 1, so column 0 becomes -1 and never
            // meets the positive row numbers that setRowHidden records.
            compoundEdit.addEdit(new CellFlagUndo(this, -columnIndex - 1, false, oldWidth, hidden, false));
        }
    }

    /**
     * Setter for column widths.
     * @param ranges the cell ranges
     * @param width the column width
     * @param animated the flag kept with the width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnWidths(CellRange[] ranges, int width, boolean animated, CompoundEdit compoundEdit) {
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            // A range over all 16384 columns changes the default width and then sets every listed
            // column to it.
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new DefaultWidthUndo(this, borderWidth, anchorType, false));
                }
                updateBorderWidth(width, null);
                updateAnchorFlag(animated);
                for (int c = getColumnCount() - 1; c >= 0; c--) {
                    setColumnWidth(c, width, animated, compoundEdit);
                }
                break;
            }

            int first = range.getFirstColumn();
            int last = range.getLastColumn();
            // For ranges wider than 8191 columns it is cheaper to turn the new width into the
            // default than to touch each column inside.
            if (last - first + 1 > 8191) {
                // Wide range: make its width the default, pin the columns outside it
                // to the old default and clear explicit widths inside it
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new CellRangeUndo(this, -1, 0, -1, 16383));
                    compoundEdit.addEdit(new DefaultWidthUndo(this, borderWidth, anchorType, false));
                }
                int defaultWidth = getBorderWidth();
                boolean autoFit = isAutoFitFlag();
                // Columns outside the range that use the default keep the old width by being
                // pinned to it before the default changes. This must run before updateBorderWidth.
                for (int c = 16383; c > last; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr == null || attr.getAlign(true) == -1) {
                        cellTable.setColumnWidth(c, defaultWidth, attr != null ? attr.isItalic() : autoFit);
                    }
                }
                for (int c = first - 1; c >= 0; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr == null || attr.getAlign(true) == -1) {
                        cellTable.setColumnWidth(c, defaultWidth, attr != null ? attr.isItalic() : autoFit);
                    }
                }
                // Explicit widths inside the range are cleared with -1 so those columns take the
                // new default.
                for (int c = last; c >= first; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr != null && attr.getAlign(true) != -1) {
                        cellTable.setColumnWidth(c, -1, animated);
                    }
                }
                updateBorderWidth(width, null);
                updateAnchorFlag(animated);
            } else {
                for (int c = last; c >= first; c--) {
                    setColumnWidth(c, width, animated, compoundEdit);
                }
            }
        }
        sheet.fireRangeChanged(new SheetModel2[]{this}, ranges,
                new int[]{width, animated ? 1 : 0}, 15, false, compoundEdit);
        markDirty(8L);
    }

    // Sum of all column widths in range
    @Override
    public int getColumnsWidth(int startCol, int endCol, float scale) {
        if (scale == 0) scale = scaleY;
        // At scale 1 a full-width span comes from the cached total width.
        if (scale == 1f && endCol - startCol == 16383) return getCachedWidth();
        int limit = getColumnCountForRow(-1);
        if (limit < startCol) {
            // Past the last used column every column has the same width, so one width times the
            // count gives the total.
            return (endCol - startCol + 1) * (int) (getColumnWidthAt(startCol) * scale + 0.5);
        }
        int total = 0;
        if (limit < endCol) {
            // The tail past the limit is counted with one column's width, and the loop below then
            // sums only the used columns.
            total = (endCol - limit) * (int) (getColumnWidthAt(endCol) * scale + 0.5);
            endCol = limit;
        }
        for (int c = startCol; c <= endCol; c++) {
            total += (int) (getColumnWidthAt(c) * scale + 0.5);
        }
        return total;
    }

    @Override
    public float getColumnWidthScaled(int col, float scale) {
        int width = -1;
        if (cellTable != null) {
            SheetNumber attr = cellTable.getColumnHeader(col);
            if (attr != null) {
                width = attr.getWidth();
                if (width == 0) return 0;
            } else if ((flags & 0x02) != 0) {
                return 0;
            }
        }
        return (width < 0 ? getBorderWidth() : width) * (scale == 0 ? scaleY : scale);
    }

    @Override
    public int getScaledColumnWidth(int col, int pane) {
        return (int) (getColumnWidthAt(col) * Math.min(scaleX, scaleY) * getScaleAt(pane) + 0.5);
    }

    @Override
    public int getColumnWidthAt(int col) {
        return getColumnWidthAt(col, false);
    }

    /**
     * Getter for the width of a column.
     * @param col the column
     * @param raw whether to use the raw column value
     * @return the column width
     */
    @Override
    public int getColumnWidthAt(int col, boolean raw) {
        if (cellTable == null) {
            return getBorderWidth();
        }
        SheetNumber attr = cellTable.getColumnHeader(col);
        if (attr == null) {
            // Columns not listed take the default width, or 0 when default columns are hidden; raw
            // skips that hidden check.
            return !raw && isWrapColumns() ? 0 : getBorderWidth();
        }
        return attr.getAlign(raw) == -1 ? getBorderWidth() : attr.getAlign(raw);
    }

    @Override
    public void setRowHidden(int row, boolean hidden, CompoundEdit compoundEdit) {
        boolean wasHidden = isRowHidden(row);
        if (wasHidden == hidden) {
            return;
        }
        // Changing one row drops the cached row count and height, so they are worked out again on
        // the next read.
        rowScanState = hidden ? (byte) 1 : 0;
        cachedRowCount = 0;
        cellTable.setRowHeaderState(row, hidden);
        cachedHeight = -1;
        markDirty(16L);
        if (compoundEdit != null) {
            // Rows go into the undo entry as row + 1, so row 0 becomes 1 and stays clear of the
            // negative column numbers.
            compoundEdit.addEdit(new CellFlagUndo(this, row + 1, wasHidden, 0, false, true));
        }
    }

    /**
     * Setter for rows hidden.
     * @param ranges the cell ranges
     * @param hidden whether to hide the rows
     * @param compoundEdit the compound edit
     */
    @Override
    public void setRowsHidden(CellRange[] ranges, boolean hidden, CompoundEdit compoundEdit) {
        // Events stay off while many rows change and come back in finally, even when a call
        // throws.
        boolean prev = sheet.isEventsEnabled();
        sheet.setEventsEnabled(false);

        try {
            for (int k = ranges.length - 1; k >= 0; k--) {
                CellRange range = ranges[k];
                // For all 1048576 rows the hidden state of default rows flips with one flag, and
                // then only the listed rows are set one by one.
                if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
                    if (isWrapRows() != hidden) {
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(new PropertyUndoAction(this, flags, true));
                        }
                        setWrapRows(hidden);
                    }
                    int i = cellTable.getRowHeaderCount() - 1;
                    while (true) {
                        if (i < 0) {
                            // On unhide, rows up to the max row that still read as hidden are
                            // shown one at a time.
                            if (!hidden) {
                                for (int last = Math.min(range.getEndRow(), getMaxRow()); last >= range.getStartRow(); last--) {
                                    if (isRowHidden(last) != hidden) {
                                        setRowHidden(last, hidden, compoundEdit);
                                    }
                                }
                            }
                            // This branch returns straight away, so the event and dirty mark are
                            // sent here and not by the code after the loop.
                            sheet.fireRangeChanged(new SheetModel2[]{this}, ranges, hidden, 10, false, compoundEdit);
                            markDirty(16L);
                            return;
                        }
                        if (cellTable.getRowHeader(i) != null) {
                            setRowHidden(i, hidden, compoundEdit);
                        }
                        i--;
                    }
                } else {
                    if (compoundEdit != null) {
                        // Partial ranges store one range-wide undo entry; the rows inside are
                        // changed with a null edit, so they add no entry of their own.
                        compoundEdit.addEdit(new SheetStateUndo(this, range.getStartRow(), range.getEndRow(), (byte) 1));
                    }
                    int start = range.getStartRow();
                    for (int r = range.getEndRow(); r >= start; r--) {
                        if (isRowHidden(r) != hidden) {
                            setRowHidden(r, hidden, null);
                        }
                    }
                }
            }
            sheet.fireRangeChanged(new SheetModel2[]{this}, ranges, hidden, 10, false, compoundEdit);
            markDirty(16L);
        } finally {
            sheet.setEventsEnabled(prev);
        }
    }

    /**
     * Returns whether row hidden.
     * @param row the row
     * @return true if row hidden
     */
    @Override
    public boolean isRowHidden(int row) {
        // Rows outside 0..1048575, or no cell table, read as shown.
        if (cellTable != null && row >= 0 && row <= 1048575) {
            SheetNumber attr = cellTable.getRowHeader(row);
            return attr != null ? attr.isBold() : isWrapRows();
        } else {
            return false;
        }
    }

    /**
     * Setter for column hidden.
     * @param col the column
     * @param hidden whether to hide the column
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnHidden(int col, boolean hidden, CompoundEdit compoundEdit) {
        boolean wasHidden = isColumnHidden(col);
        if (wasHidden == hidden) {
            return;
        }
        colScanState = hidden ? (byte) 1 : 0;
        cachedColCount = 0;
        cellTable.setColumnAttribute(col, hidden);
        cachedCol = -1;
        RangeHelper.onColumnHidden(col, this);
        markDirty(32L);
        if (compoundEdit != null) {
            compoundEdit.addEdit(new CellFlagUndo(this, -col - 1, wasHidden, 0, false, true));
        }
    }

    /**
     * Setter for columns hidden.
     * @param ranges the cell ranges
     * @param hidden whether to hide the columns
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnsHidden(CellRange[] ranges, boolean hidden, CompoundEdit compoundEdit) {
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new PropertyUndoAction(this, flags, false));
                }
                // For all columns the hidden state of default columns flips with one flag, and
                // then the listed columns are set.
                setWrapColumns(hidden);
                int i = cellTable.getColumnHeaderCount() - 1;
                while (true) {
                    if (i < 0) {
                        if (!hidden) {
                            for (int last = Math.min(range.getEndColumn(), getColumnCount() - 1); last >= range.getStartColumn(); last--) {
                                setColumnHidden(last, hidden, compoundEdit);
                            }
                        }
                        sheet.fireRangeChanged(new SheetModel2[]{this}, ranges, hidden, 12, false, compoundEdit);
                        return;
                    }
                    if (cellTable.getColumnHeader(i) != null) {
                        setColumnHidden(i, hidden, compoundEdit);
                    }
                    i--;
                }
            } else if (hidden) {
                for (int c = range.getEndColumn(); c >= range.getStartColumn(); c--) {
                    setColumnHidden(c, hidden, compoundEdit);
                }
            } else {
                // This bound is getColumnCount(), while the whole-sheet branch above uses
                // getColumnCount() - 1.
                for (int last = Math.min(range.getEndColumn(), getColumnCount()); last >= range.getStartColumn(); last--) {
                    setColumnHidden(last, hidden, compoundEdit);
                }
            }
        }
        sheet.fireRangeChanged(new SheetModel2[]{this}, ranges, hidden, 12, false, compoundEdit);
    }

    /**
     * Returns whether column hidden.
     * @param col the column
     * @return true if column hidden
     */
    @Override
    public boolean isColumnHidden(int col) {
        if (cellTable != null && col >= 0 && col <= 16383) {
            SheetNumber attr = cellTable.getColumnHeader(col);
            return attr != null ? attr.isBold() : isWrapColumns();
        } else {
            return false;
        }
    }

    /**
     * Checks if row auto fit.
     *
     * @param row the row
     * @return true if row auto fit
     */
    @Override
    public boolean isRowAutoFit(int row) {
        return cellTable.isRowAutoFit(row);
    }

    /**
     * Returns whether auto fit flag.
     *
     * @return true if auto fit flag
     */
    @Override
    public boolean isAutoFitFlag() {
        // True only while bit 2 of anchorType is set.
        if ((anchorType & 2) != 0) return true;
        return false;
    }

    /**
     * Checks if column auto fit.
     *
     * @param col the column
     * @return true if column auto fit
     */
    @Override
    public boolean isColumnAutoFit(int col) {
        return cellTable.isColumnAutoFit(col);
    }

    /**
     * Reset row heights.
     * @param compoundEdit the compound edit
     */
    @Override
    public void resetRowHeights(CompoundEdit compoundEdit) {
        Vector ranges = getObjectList();
        for (int k = ranges.size() - 1; k >= 0; k--) {
            CellRange range = (CellRange) ranges.elementAt(k);
            // Resetting the whole row span also clears the flag that hides default rows.
            if (range.getStartRow() == 0 && range.getEndRow() == 1048575 && isWrapRows()) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new PropertyUndoAction(this, flags, true));
                }
                setWrapRows(false);
            }
            for (int r = range.getEndRow(); r >= range.getStartRow(); r--) {
                // Only listed rows can hold a height that differs from the default, so the rest
                // are skipped.
                if (cellTable.getRowHeader(r) != null) {
                    setRowHeight(r, getLineWidth(), true, compoundEdit);
                }
            }
        }
        RangeHelper.onRowHeightsReset(ranges, this);
        RowHeaderNotifier.refresh(sheet.getWorkbook());
    }

    /**
     * Reset column widths.
     * @param compoundEdit the compound edit
     */
    @Override
    public void resetColumnWidths(CompoundEdit compoundEdit) {
        Vector ranges = getObjectList();
        for (int k = ranges.size() - 1; k >= 0; k--) {
            CellRange range = (CellRange) ranges.elementAt(k);
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383 && isWrapColumns()) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new PropertyUndoAction(this, flags, false));
                }
                setWrapColumns(false);
            }
            for (int c = range.getEndColumn(); c >= range.getStartColumn(); c--) {
                // Columns already at the default width are skipped, so they add no undo entry.
                if (getColumnWidthAt(c, true) != getBorderWidth()) {
                    setColumnWidth(c, getBorderWidth(), true, compoundEdit);
                }
            }
        }
        RangeHelper.onColumnWidthsReset(ranges, this);
        ColumnHeaderNotifier.refresh(sheet.getWorkbook());
    }

    /**
     * Setter for border width.
     * @param width the column width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setBorderWidth(int width, CompoundEdit compoundEdit) {
        if (width != getBorderWidth()) {
            updateBorderWidth(width, compoundEdit);
        }
    }

    // Re-applies the saved default row height and column width
    protected void restoreDefaults() {
        // lastEditIndex and borderWidth hold the saved default row height and column width.
        setLineWidth(lastEditIndex);
        updateBorderWidth(borderWidth, null);
    }

    @Override
    public int getLastRow() {
        return cellTable.getRowExtent() - 1;
    }

    @Override
    public int getLastColumn() {
        return cellTable.getColumnExtent();
    }

    @Override
    public int getLastColumnInRow(int row) {
        return cellTable.getColumnExtentInRow(row + 1);
    }

    @Override
    public int getUsedRowCount() {
        return cellTable.getLastContentRow();
    }

    @Override
    public int findRow(int row) {
        return findRow(row, row);
    }

    @Override
    public int findRow(int startRow, int endRow) {
        return findRow(startRow, endRow, true);
    }

    /**
     * Find row.
     * @param startRow the start row
     * @param endRow the end row
     * @param forward whether the search is forward
     * @return the found row index
     */
    @Override
    public int findRow(int startRow, int endRow, boolean forward) {
        // The cell table counts from 1, so every index passed to it here is shifted by one.
        return cellTable.findRow(startRow + 1, endRow + 1, forward);
    }

    @Override
    public int getWidth() {
        return cellTable.getRowHeaderCount();
    }

    @Override
    public int getRowOffset(int row) {
        return cellTable.getRowOffset(row + 1);
    }

    @Override
    public int getMaxRow() {
        return cellTable.getMaxRow();
    }

    @Override
    public int getRowLimit() {
        // While activeId is 1 or more the full sheet bound is used in place of the table's own
        // limit.
        return activeId >= 1 ? 1048575 : cellTable.getRowLimit();
    }

    /**
     * Find last row in range.
     * @param startRow the start row
     * @param endRow the end row
     * @return the found row index
     */
    @Override
    public int findLastRowInRange(int startRow, int endRow) {
        int last;
        if (startRow < 0) {
            if (endRow < 0) {
                last = cellTable.getLastContentRow();
            } else {
                last = cellTable.findRow(1, endRow + 1, true);
            }
        } else {
            int e = endRow < 0 ? 16384 : endRow + 1;
            last = cellTable.findRow(startRow + 1, e, true);
        }
        // Results at or past the last sheet row are capped there, and extensions are not asked.
        if (last >= 1048575) return 1048575;

        // Extensions can only make the result larger, and a negative bound means the full sheet
        // span.
        if (extensions != null) {
            if (startRow < 0) startRow = 0;
            if (endRow < 0) endRow = 1048575;
            for (int k = extensions.size() - 1; k >= 0; k--) {
                int extent = ((CellOperations) extensions.get(k)).countRows(this, startRow, endRow);
                if (extent > last) last = extent;
            }
            return last;
        }
        return last;
    }

    @Override
    public int getContentSpan(int row, int col) {
        return cellTable.getContentSpan(row + 1, col + 1);
    }

    @Override
    public int findContentRow(int startRow, int endRow, int startCol, int endCol) {
        return cellTable.findContentRow(startRow + 1, endRow + 1, startCol + 1, endCol + 1);
    }

    // Same as getContentSpan
    @Override
    public int getOccupiedSpan(int row, int col) {
        return cellTable.getContentSpan(row + 1, col + 1);
    }


    /**
     * Find last row in.
     * @param row the row
     * @param col the column
     * @return the found row index
     */
    @Override
    public int findLastRowIn(int row, int col) {
        return cellTable.findLastRowIn(row + 1, col + 1);
    }

    @Override
    public int getUsedColumns() {
        return cellTable.getLastContentColumn();
    }

    /**
     * Find column.
     * @param row the row
     * @param col the column
     * @return the found column index
     */
    @Override
    public int findColumn(int row, int col) {
        return findColumn(row, col, true);
    }

    /**
     * Find column.
     * @param row the row
     * @param col the column
     * @param forward whether the search is forward
     * @return the found column index
     */
    @Override
    public int findColumn(int row, int col, boolean forward) {
        return cellTable.findColumn(row + 1, col + 1, forward);
    }

    @Override
    public int findColumn(int col) {
        return findColumn(col, col);
    }

    @Override
    public int getColumnCount() {
        return cellTable.getColumnHeaderCount();
    }

    /**
     * Getter for column count for row.
     * @param row the row
     * @return the column count for row
     */
    @Override
    public int getColumnCountForRow(int row) {
        return cellTable.getColumnCountForRow(row + 1);
    }

    @Override
    public int getOccupiedColumns(int row, int col) {
        return cellTable.getOccupiedColumns(row + 1, col + 1);
    }

    @Override
    public int getMaxSize() {
        return cellTable.getMaxColumn();
    }

    @Override
    public int getColumnLimit() {
        return activeId >= 1 ? 16383 : cellTable.getColumnLimit();
    }

    /**
     * Find column in range.
     * @param row the row
     * @param col the column
     * @return the found column index
     */
    @Override
    public int findColumnInRange(int row, int col) {
        int found;
        if (row < 0) {
            if (col < 0) {
                found = cellTable.getLastContentColumn();
            } else {
                found = cellTable.findColumn(1, col + 1, true);
            }
        } else {
            int e = col < 0 ? 1048576 : col + 1;
            found = cellTable.findColumn(row + 1, e, true);
        }
        // Results at or past the last sheet column are capped there, and extensions are not asked.
        if (found >= 16383) return 16383;

        if (extensions != null) {
            if (row < 0) row = 0;
            if (col < 0) col = 16383;
            for (int k = extensions.size() - 1; k >= 0; k--) {
                int extent = ((CellOperations) extensions.get(k)).countColumns(this, row, col);
                if (extent > found) found = extent;
            }
            return found;
        }
        return found;
    }

    /**
     * Getter for max column in.
     * @param row the row
     * @param col the column
     * @param startRow the start row
     * @param endRow the end row
     * @return the max column in
     */
    @Override
    public int getMaxColumnIn(int row, int col, int startRow, int endRow) {
        return cellTable.getMaxColumnIn(row + 1, col + 1, startRow + 1, endRow + 1);
    }

    @Override
    public int getRangeSize(int row, int col) {
        return cellTable.getRangeSize(row + 1, col + 1);
    }

    @Override
    public int getRowSize(int row) {
        return cellTable.getRowSize(row + 1);
    }

    /**
     * Getter for row slot count.
     * @param row the row
     * @return the row slot count
     */
    @Override
    public int getRowSlotCount(int row) {
        return cellTable.getRowSlotCount(row + 1);
    }

    @Override
    public int getColumnsInRowCount(int row) {
        return cellTable.getRowSize( row + 1);
    }

    // Level of the anchor stored for the cell, or 0 if there is none
    @Override
    public int getShapeLevel(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getLevel();
        }
        return 0;
    }

    @Override
    public int getShapePosition(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getPosition();
        }
        return 0;
    }

    @Override
    public int getShapeStartIndex(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getStartIndex();
        }
        return 0;
    }

    @Override
    public void setShapeAttributeRange(int row, int start, int end) {
        AttributeTable table = getAttributeTable(row);
        // The table is used without a null check, unlike the shape getters above.
        table.setRange(start, end);
    }

}
