/*
 * Works out row heights and column widths that fit a sheet's cell contents and writes them back
 * through the SheetModel2 setters, with undo steps recorded in a CompoundEdit when one is given.
 * Row fitting runs through computeRowHeight or computeBestHeight, which pick the cells worth
 * measuring and pass each to computeCellHeight; that method handles merged ranges, embedded
 * objects and measured text, and keeps text results in a character cache held by the sheet flags.
 * Column fitting runs through measureCellHeight, which returns a horizontal extent built from text
 * widths and object widths. Font heights come from getFontHeight and measureFont, which share a
 * class-wide metrics cache of at most 128 entries keyed by font hash. Border allowances are added
 * from the borderOffsets table.
 */
package app.layout;

import app.chart.data.ChartObject;
import app.media.MediaObject;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.border2.SheetStateUndo;
import app.sheet.render.font.layout.FontLayoutHelper;
import app.attrs.RowSpanElement;
import app.text.run.FillStyle;
import sheet.edit.CompoundEdit;
import app.view.control.ControlEditor;
import game.commonkit.CellPool;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.Cell;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.StyledCell;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Vector;

/**
 * Every member is static, so the metrics cache below is one shared state for all sheets and
 * callers.
 */
public class RowAutoFit {

    /**
     * Capacity of the font metrics cache; once cacheCount reaches it, cacheMetrics replaces the
     * entry with the fewest hits instead of growing.
     */
    private static final short CACHE_SIZE = 128;
    /**
     * Allocated on the first cacheMetrics call; findCachedMetrics only reads indices below
     * cacheCount, which is 0 until then, so a null array is never read.
     */
    private static long[] cacheKeys;
    /**
     * The preallocated inner arrays are overwritten by the arrays handed to cacheMetrics, and
     * callers get the stored array itself, so writing into a returned array changes the cached
     * entry.
     */
    private static float[][] cacheValues = new float[CACHE_SIZE][2];
    /**
     * Hit count per slot, incremented on each lookup hit and reset to 0 when the slot is filled or
     * replaced.
     */
    private static int[] cacheHits = new int[CACHE_SIZE];
    /**
     * Number of filled slots; it rises by one per insertion until it equals CACHE_SIZE and never
     * exceeds it.
     */
    private static short cacheCount;

    // 边框类型 x 边框宽度档位 对应的占用高度(磅)
    private static double[][] borderOffsets = {{0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0.0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.999, 0.875, 0.75, 0.0, 1.875, 2.999, 4.125, 0.0, 0.0},
            {1.749, 1.625, 1.499, 0.0, 3.375, 5.249, 7.125, 0.0, 0.0},
            {0.0, 0.0, 0.0, 0.0, 1.125, 1.499, 1.875, 2.625, 3.375},
            {0.0, 0.0, 0.0, 0.0, 1.125, 1.499, 1.875, 2.625, 3.375},
            {0.0, 0.0, 0.0, 0.0, 1.875, 2.249, 2.625, 3.375, 4.499},
            {0.999, 1.625, 0.749, 1.0, 1.125, 1.499, 2.625, 4.125, 5.625},
            {0.999, 1.625, 0.749, 1.0, 1.125, 1.499, 2.625, 4.125, 5.625},
            {0.999, 0.875, 1.499, 1.749, 1.875, 2.249, 4.125, 6.375, 0.0},
            {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
            {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
            {2.125, 1.999, 1.875, 2.499, 2.625, 3.375, 4.125, 5.625, 7.125},
            {0.0, 0.0, 1.125, 0.0, 1.499, 0.0, 0.0, 0.0, 0.0}, {0.0, 0.0, 1.875, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
            {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.125, 0.0, 0.0}, {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
            {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
            {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625}};

    /***
     * 根据变化类型重新调整范围内各行的行高
     */
    public static void adjustRowHeights(SheetModel2 model, int startRow, int startCol, int endRow, int endCol,
                                        int changeType, int anchorRow, int anchorCol, CompoundEdit edit) {
        // The active index is the last fallback when neither cell, row nor column has a style
        // index (-1).
        int defaultStyle = model.getActiveIndex();
        // Case 0 walks the given rows bottom-up; case 1 first tries whole-sheet shortcuts and then
        // fits from startRow to the row count; cases 2 and 3 measure cells individually; any other
        // value does nothing.
        switch (changeType) {
            case 0: {
                if (endCol < startCol) {
                    return;
                }
                // One slot per column holding the style seen on the previous visible row; -3 as
                // the start value makes the first visible row count as changed.
                int[] lastStyles = new int[endCol - startCol + 1];
                for (int index = 0; index < lastStyles.length; index++) {
                    lastStyles[index] = -3;
                }
                int unusedIndex = 0;
                int previousHeight = 0;
                int height = 0;
                // Rows run bottom-up, so "previous" below means the visible row just under the
                // current one.
                for (int row = endRow; row >= startRow; row--) {
                    if (!model.isRowHidden(row)) {
                        int rowStyle = model.getRowValue(row);
                        int index = 0;
                        int rowHeight = model.getRowHeight(row);
                        int computed = 0;
                        boolean changed = false;
                        for (int col = startCol; col <= endCol; col++) {
                            // Resolves the style in order: cell, then row, then column (row index
                            // -1), then the active index.
                            int style = model.getCellValueIndex(row, col);
                            if (style == -1) {
                                style = rowStyle;
                            }
                            if (style == -1) {
                                style = model.getCellValueIndex(-1, col);
                            }
                            if (style == -1) {
                                style = defaultStyle;
                            }
                            if (lastStyles[index] != style) {
                                lastStyles[index] = style;
                                changed = true;
                            }
                            index++;
                        }
                        // Measures only when some column's style differs from the row below or
                        // this row's current height differs from that row's; otherwise the height
                        // found for the row below is reused. Example: rows 5 to 3 all of style 7
                        // and height 20: row 5 is measured (say 24), and rows 4 and 3 see no
                        // change and take 24 without measuring.
                        if (changed || previousHeight != rowHeight) {
                            computed = computeAutoRowHeight(model, row);
                        }
                        // A result of 0 means no measurement happened, so height keeps the value
                        // carried from the row below.
                        if (computed > 0) {
                            height = computed;
                        }
                        if (height != rowHeight) {
                            // Each change goes to edit individually here, unlike case 1, which
                            // records one SheetStateUndo and passes null.
                            model.setRowHeight(row, height, false, edit);
                        }
                        // The original height is stored, not the new one, so the next row is
                        // compared with this row's height as it was before fitting.
                        previousHeight = rowHeight;
                    }
                }
                break;
            }
            case 1: {
                if (endRow == 1) {
                    // The neighbour is the row above the anchor, or the row below when the anchor
                    // is row 0.
                    int neighborHeight = model.getRowHeight(anchorRow - 1 >= 0 ? anchorRow - 1 : anchorRow + 1);
                    int best = computeBestHeight(model, anchorRow, anchorCol, anchorCol, 0);
                    // If the anchor cell's best height already equals the neighbour's height,
                    // nothing is changed.
                    if (best == neighborHeight) {
                        break;
                    }
                    int anchorHeight = model.getRowHeight(anchorRow);
                    // 其余行高度都一致时，整张表统一处理
                    if (neighborHeight * 1048575 == model.getTotalHeight() - anchorHeight) {
                        if (neighborHeight == anchorHeight) {
                            break;
                        }
                        if (edit != null) {
                            // One undo step covers the whole block, so setRowHeight below is
                            // called with a null edit to avoid recording each row.
                            edit.addEdit(new SheetStateUndo(model, startRow, 1048575, (byte) 4));
                        }
                        // Hidden rows keep their height; every visible row from startRow to
                        // 1048575 gets the anchor cell's best height.
                        for (int row = startRow; row <= 1048575; row++) {
                            if (!model.isRowHidden(row)) {
                                model.setRowHeight(row, best, false, null);
                            }
                        }
                        break;
                    }
                } else if (endRow - 1 == 1048575) {
                    int neighborHeight = model.getRowHeight(anchorRow - 1 >= 0 ? anchorRow - 1 : anchorRow + 1);
                    // Total height equal to neighbour × 1048576 means every row already has the
                    // neighbour's height, so nothing changes.
                    if (neighborHeight * 1048576 == model.getTotalHeight()) {
                        break;
                    }
                    int anchorHeight = model.getRowHeight(anchorRow);
                    if (neighborHeight * 1048575 == model.getTotalHeight() - anchorHeight) {
                        if (edit != null) {
                            edit.addEdit(new SheetStateUndo(model, startRow, 1048575, (byte) 4));
                        }
                        // Here the best height is measured on the neighbour row, not on the anchor
                        // row.
                        int best = computeBestHeight(model, anchorRow - 1 >= 0 ? anchorRow - 1 : anchorRow + 1,
                                anchorCol, anchorCol, 0);
                        // Rows before and after the anchor get the new height; the anchor row
                        // itself is left as it is.
                        if (startRow < anchorRow) {
                            for (int row = startRow; row < anchorRow; row++) {
                                if (!model.isRowHidden(row)) {
                                    model.setRowHeight(row, best, false, null);
                                }
                            }
                        }
                        if (endRow > anchorRow) {
                            for (int row = anchorRow + 1; row <= 1048575; row++) {
                                if (!model.isRowHidden(row)) {
                                    model.setRowHeight(row, best, false, null);
                                }
                            }
                        }
                        break;
                    }
                }
                // General pass, reached when neither shortcut above applied; it mirrors case 0 but
                // walks top-down to the model's row count.
                int[] lastStyles = new int[endCol - startCol + 1];
                for (int index = 0; index < lastStyles.length; index++) {
                    lastStyles[index] = -3;
                }
                int unusedIndex = 0;
                int previousHeight = 0;
                int height = 0;
                // lastRow from getRowCount is included in the loop, and one undo step covers
                // startRow through lastRow.
                int lastRow = model.getRowCount();
                if (edit != null) {
                    edit.addEdit(new SheetStateUndo(model, startRow, lastRow, (byte) 4));
                }
                for (int row = startRow; row <= lastRow; row++) {
                    // The row style comes from getCellValueIndex(row, -1) here, whereas case 0
                    // uses getRowValue.
                    int rowStyle = model.getCellValueIndex(row, -1);
                    if (!model.isRowHidden(row)) {
                        int index = 0;
                        int rowHeight = model.getRowHeight(row);
                        int computed = 0;
                        boolean changed = false;
                        for (int col = startCol; col <= endCol; col++) {
                            int style = model.getCellValueIndex(row, col);
                            if (style == -1) {
                                style = rowStyle;
                                if (style == -1) {
                                    style = model.getCellValueIndex(-1, col);
                                    if (style == -1) {
                                        style = defaultStyle;
                                    }
                                }
                            }
                            if (lastStyles[index] != style) {
                                lastStyles[index] = style;
                                changed = true;
                            }
                            index++;
                        }
                        if (changed || previousHeight != rowHeight) {
                            computed = computeAutoRowHeight(model, row);
                        }
                        if (computed > 0) {
                            height = computed;
                        }
                        if (height != rowHeight) {
                            model.setRowHeight(row, height, false, null);
                        }
                        previousHeight = rowHeight;
                    }
                }
                int unusedRow = 0;
                // Rows after lastRow are handled together: the first one is measured and, if its
                // height would change, every row from there to 1048575 gets that height; hidden
                // rows are not skipped here.
                if (lastRow + 1 <= 1048575) {
                    int nextHeight = computeAutoRowHeight(model, lastRow + 1);
                    if (nextHeight != model.getRowHeight(lastRow + 1) && lastRow + 1 <= 1048575) {
                        if (edit != null) {
                            edit.addEdit(new SheetStateUndo(model, startRow, 1048575, (byte) 4));
                        }
                        for (int row = lastRow + 1; row <= 1048575; row++) {
                            model.setRowHeight(row, nextHeight, false, null);
                        }
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // An endCol of exactly 1 ends this case with no change.
                if (endCol == 1) {
                    break;
                }
                SpreadsheetView view = model.getSheet();
                // A shallow copy of the merged-range list, so later changes to the model's Vector
                // do not alter the ranges searched in the loop.
                Vector mergedRanges = model.getMergedRanges();
                if (mergedRanges != null) {
                    mergedRanges = (Vector) mergedRanges.clone();
                }
                for (int row = startRow; row <= endRow; row++) {
                    if (!model.isRowHidden(row)) {
                        int rowHeight = model.getRowHeight(row);
                        int maxHeight = -1;
                        int lastStyle = -3;
                        for (int col = startCol; col <= endCol; col++) {
                            // A cell is measured only when its resolved style differs from the
                            // previous column's in the same row, so runs of same-style cells cost
                            // one measurement.
                            int style = model.resolveIndex(row, col);
                            if (lastStyle != style) {
                                lastStyle = style;
                                int cellHeight = computeCellHeight(view, model, row, col,
                                        findMatchingDoor(mergedRanges, row, endRow, startCol, endCol, row, col), 0);
                                if (cellHeight > maxHeight) {
                                    maxHeight = cellHeight;
                                }
                            }
                        }
                        // maxHeight stays -1 when nothing was measured, which leaves the row
                        // unchanged.
                        if (maxHeight > -1 && maxHeight != rowHeight) {
                            model.setRowHeight(row, maxHeight, false, edit);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /***
     * 根据变化类型重新调整范围内各列的列宽
     */
    public static void adjustColumnWidths(SheetModel2 model, int startRow, int startCol, int endRow, int endCol,
                                          int changeType, int anchorRow, int anchorCol, CompoundEdit edit) {
        // Same style fallback as for rows, but here getCellHeight (measureCellHeight) supplies a
        // width for each cell.
        int defaultStyle = model.getActiveIndex();
        switch (changeType) {
            case 0: {
                // One slot per row of the range, holding the style seen in that row in the
                // previous fitted column; -3 forces a measurement in the first column.
                int[] lastStyles = new int[endRow - startRow + 1];
                for (int index = 0; index < lastStyles.length; index++) {
                    lastStyles[index] = -3;
                }
                int width = 0;
                for (int col = startCol; col <= endCol; col++) {
                    // Hidden and width-locked columns are skipped entirely and do not update
                    // lastStyles.
                    if (!model.isColumnHidden(col) && !model.isColumnWidthLocked(col)) {
                        int columnStyle = model.getColumnValue(col);
                        int columnWidth = model.getColumnWidthAt(col, true);
                        int index = 0;
                        int maxWidth = 0;
                        for (int row = startRow; row <= endRow; row++) {
                            int style = model.getCellValueIndex(row, col);
                            if (style == -1) {
                                style = model.getCellValueIndex(row, -1);
                            }
                            if (style == -1) {
                                style = columnStyle;
                            }
                            if (style == -1) {
                                style = defaultStyle;
                            }
                            if (style != lastStyles[index]) {
                                lastStyles[index] = style;
                                int cellWidth = getCellHeight(model, row, col);
                                if (cellWidth > maxWidth) {
                                    maxWidth = cellWidth;
                                }
                            }
                            index++;
                        }
                        // A column with nothing measured inherits width from the previous column.
                        // Example: column A fits to 80, column B measures nothing and is 60 wide,
                        // so B is widened to 80.
                        if (maxWidth > 0) {
                            width = maxWidth;
                        }
                        // Columns only grow: a narrower fitted width never shrinks a column.
                        if (width > columnWidth) {
                            model.setColumnWidth(col, width, false, edit);
                        }
                    }
                }
                break;
            }
            case 1: {
                // The row range is extended by one row unless that would pass 1048575.
                if (endRow + 1 <= 1048575) {
                    endRow++;
                }
                int width = 0;
                for (int col = startCol; col <= endCol; col++) {
                    if (!model.isColumnHidden(col)) {
                        int columnStyle = model.getCellValueIndex(-1, col);
                        int columnWidth = model.getColumnWidthAt(col, true);
                        // endRow - 1 is the endRow passed in when it was extended; for 1 or
                        // 1048575 only the anchor cell is measured and applied to each column.
                        if (endRow - 1 != 1 && endRow - 1 != 1048575) {
                            int maxWidth = 0;
                            // A single last-style value reset for each column, so within a column
                            // only rows whose style differs from the row above are measured.
                            int lastStyle = -3;
                            for (int row = startRow; row <= endRow; row++) {
                                int style = model.getCellValueIndex(row, col);
                                if (style == -1) {
                                    style = model.getCellValueIndex(row, -1);
                                }
                                if (style == -1) {
                                    style = columnStyle;
                                }
                                if (style == -1) {
                                    style = defaultStyle;
                                }
                                if (style != lastStyle) {
                                    lastStyle = style;
                                    int cellWidth = getCellHeight(model, row, col);
                                    if (cellWidth > maxWidth) {
                                        maxWidth = cellWidth;
                                    }
                                }
                            }
                            if (maxWidth > 0) {
                                width = maxWidth;
                            }
                            if (width > columnWidth) {
                                model.setColumnWidth(col, width, false, edit);
                            }
                            continue;
                        }
                        int anchorWidth = getCellHeight(model, anchorRow, anchorCol);
                        if (anchorWidth > columnWidth) {
                            model.setColumnWidth(col, anchorWidth, false, edit);
                        }
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // Shortcut for an endCol of 1 or when endCol - 1 equals 16383, checked against the
                // neighbour column (left of the anchor, or right for column 0).
                if (endCol == 1 || endCol - 1 == 16383) {
                    int neighborWidth = model.getColumnWidthAt(anchorCol - 1 >= 0 ? anchorCol - 1 : anchorCol + 1, true);
                    int anchorWidth = getCellHeight(model, anchorRow, anchorCol);
                    // 所有列宽一致时，整张表统一处理
                    if (neighborWidth * 16384 == model.getTotalWidth()) {
                        if (anchorWidth > neighborWidth) {
                            if (edit != null) {
                                // Unlike the row shortcut, this records a SheetStateUndo and also
                                // passes edit to each setColumnWidth call.
                                edit.addEdit(new SheetStateUndo(model, startCol, 16383, (byte) 8));
                            }
                            for (int col = startCol; col <= 16383; col++) {
                                if (!model.isColumnHidden(col)) {
                                    model.setColumnWidth(col, anchorWidth, false, edit);
                                }
                            }
                        }
                        break;
                    }
                }
                int[] lastStyles = new int[endRow - startRow + 1];
                for (int index = 0; index < lastStyles.length; index++) {
                    lastStyles[index] = -3;
                }
                // The column range is extended by one unless that would pass 16383.
                if (endCol + 1 <= 16383) {
                    endCol++;
                }
                int width = 0;
                // Declared outside the loop so that, after it, it holds the width the last visible
                // column had before fitting.
                int columnWidth = 0;
                for (int col = startCol; col <= endCol; col++) {
                    if (!model.isColumnHidden(col)) {
                        columnWidth = model.getColumnWidthAt(col, true);
                        int maxWidth = 0;
                        int index = 0;
                        for (int row = startRow; row <= endRow; row++) {
                            int style = model.resolveIndex(row, col);
                            if (style != lastStyles[index]) {
                                lastStyles[index] = style;
                                int cellWidth = getCellHeight(model, row, col);
                                if (cellWidth > maxWidth) {
                                    maxWidth = cellWidth;
                                }
                            }
                            index++;
                        }
                        if (maxWidth > 0) {
                            width = maxWidth;
                        }
                        if (width > columnWidth) {
                            model.setColumnWidth(col, width, false, edit);
                        }
                    }
                }
                // When the last fitted width exceeded the last column's previous width, every
                // column after endCol up to 16383 gets that width, hidden ones included.
                if (width > columnWidth) {
                    for (int col = endCol + 1; col <= 16383; col++) {
                        model.setColumnWidth(col, width, false, edit);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public static void fitRowHeights(SheetModel2 model, CompoundEdit edit) {
        // Despite its name this holds the active style index, compared below with each row's style
        // index.
        int DEFAULT_HEIGHT = model.getActiveIndex();
        // Without a custom default row height, the default becomes the largest font height among
        // the active style and every column style of 1 or more; it stays -1 when the active index
        // is below 1 and no column has a style.
        if (!model.hasCustomDefaultRowHeight()) {
            SheetFlags flags = model.getSheet().getSheetFlags();
            int h = DEFAULT_HEIGHT >= 1 ? getFontHeight(flags.getStyle(DEFAULT_HEIGHT)) : -1;

            int col = model.getColumnCount(-1) - 1;
            for( ; col>=0; col--){
                int columnStyle = model.getColumnValue(col);
                if( columnStyle >= 1 ) h = Math.max(h, getFontHeight(flags.getStyle(columnStyle)));
            }

            model.setDefaultRowHeight(h, edit);
        }
        int DEF_ROW_HEIGHT = model.getDefaultRowHeight();
        int row=model.getRowCount()-1;
        for( ; row>=0; row--){
            if (model.isRowHidden(row)) continue;
            int h = model.getRowValue(row);
            // && binds tighter than ||, so a row is refit when it has its own style other than the
            // active one, or when its height differs from the default row height.
            if( h >= 1 && h != DEFAULT_HEIGHT || DEF_ROW_HEIGHT != model.getRowHeightAt(row, true) ) {
                // computeRowHeights over the single row returns a one-element array.
                int[] heights = computeRowHeights(model, row, row);
                model.setRowHeight(row, heights[0], false, edit);
            }
        }
    }

    public static void fitRowsForDoors(SheetModel2 model, CellRange [] targetRange, CellStyle2 style, CompoundEdit edit){
        // unwrap is passed on to fitColumnCells, where it makes every cell measured rather than
        // one representative per run.
        boolean unwrap = style!=null && (style.formatType == 4 || style.formatType == 5 || style.formatType == 11);
        // Ranges are fitted from the last array element to the first, then one value action with
        // "NOTPIVOT" and code 15 is fired over all of them.
        for(int i=targetRange.length-1;i>=0; i--){
            CellRange range = targetRange[i];
            fitColumnCells(model, range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn(), unwrap, edit);
        }
        model.getSheet().fireValueActionOnCells(new SheetModel2[]{model}, targetRange, "NOTPIVOT", 15, false, edit);
    }

    /***
     * 按列计算范围内单元格所需的最大宽度，超过当前列宽时加宽
     */
    public static void fitColumnCells(SheetModel2 model, int targetRow, int beginCol, int endRow, int endCol, boolean unwrap, CompoundEdit edit){
        if( beginCol > endCol ) return;
        // findRow(beginCol, endCol) - 1 caps the last row examined; a negative result ends the
        // method.
        int row = model.findRow(beginCol, endCol) - 1;
        if( row < endRow ) endRow = row;
        if( endRow < 0 ) return;
        int[] calcHeights = new int[endCol - beginCol + 1];
        for(int col=beginCol; col <= endCol; col++){
            // Hidden or width-locked columns are marked -1 and left unchanged.
            if( model.isColumnHidden(col) || model.isColumnWidthLocked(col) ) {
                calcHeights[col - beginCol] = -1;
                continue;
            }

            CellData target_cell = null;
            int max = -1;
            boolean toCompute = unwrap;
            boolean b = true;
            row = targetRow;
            int last_cell_type_style = -1;
            Object widest = null;

            for(int tmp_row=targetRow; tmp_row<=endRow; tmp_row++){
                CellData cell = model.getCellObject(tmp_row, col);
                // Null cells and consecutive rows returning the same CellData object are skipped,
                // so a cell shared by several rows is looked at once.
                if(cell == null || cell == target_cell) continue;
                target_cell = cell;
                Object tmp = cell.getValue();

                int type = cell.getStyleIndex();
                // A change of style index forces a measurement, since the same value may render at
                // a different width.
                if( last_cell_type_style != type ){
                    last_cell_type_style = type;
                    toCompute = true;
                }

                if( tmp instanceof SheetStorage ) tmp = ((SheetStorage)tmp).getPayload();
                b = true;
                // 数字取字符最长的一个, 布尔值只需测一次, 其余值逐个计算
                if( !(tmp instanceof Long) && !(tmp instanceof Double) ) {
                    if( tmp instanceof Boolean ) {
                        if( !toCompute && !(widest instanceof Boolean) ){
                            widest = tmp;
                            toCompute = true;
                        }
                    }
                    else {
                        toCompute = true;
                        b = false;
                        widest = null;
                    }
                }
                else if( !(widest instanceof Long) && !(widest instanceof Double) ) {
                    row = tmp_row;
                    widest = tmp;
                    toCompute = true;
                }
                else if( tmp.toString().length() > widest.toString().length() ){
                    row = tmp_row;
                    widest = tmp;
                }

                if( toCompute ){
                    if( b ){
                        int w = measureCellHeight(model, tmp_row, col, false);
                        if( w > max ) max = w;
                    }
                    // After a measurement, unwrap decides whether the next cell is measured too;
                    // with unwrap set, widest is cleared so each number is treated as a first one.
                    toCompute = unwrap;
                    if( toCompute ) widest = null;
                }
            }

            // b holds the state of the last visited cell (true if none was visited), and row
            // points at the widest number found, or at targetRow.
            if( b && row <= endRow ){
                int w = measureCellHeight(model, row, col, false);
                if( w > max ) max = w;
            }
            // Only widens; a fitted width at or below the current width leaves the column alone.
            if( max > model.getColumnWidthAt(col, true) ) model.setColumnWidth(col, max, false, edit);
            calcHeights[col - beginCol] = max;
        }
    }

    public static void fitRowsToRanges(SheetModel2 model, CellRange[] targets, CompoundEdit edit){
        if( targets == null ) return;
        int len = targets.length;
        // Arrays.sort reorders the caller's array in place.
        Arrays.sort(targets, new CellRangeComparator(true));

        int lastEndRow = 0;
        // lastEndRow is the first row not yet fitted; ranges are visited from the last element of
        // the sorted array to the first.
        for(int r1,r2,i=len-1; i>=0; --i){

            r1 = targets[i].getStartRow();
            r2 = targets[i].getEndRow();
            if( r1 > lastEndRow ) lastEndRow = r1;
            // 已处理过的行不再重复处理
            if( lastEndRow > r2 ) continue;
            // Example, in visiting order: rows 10 to 20, then 15 to 30. The first fits 10 to 20
            // and sets lastEndRow to 21; the second starts below 21, so only rows 21 to 30 are
            // fitted.
            fitRowRange(model , lastEndRow, r2, edit);
            lastEndRow = r2 + 1;
        }
    }

    private static void fitRowRange(SheetModel2 model, int r1, int r2, CompoundEdit edit){
        final int DEF_ROW_HEIGHT = model.getDefaultRowHeight();
        // Holds the active style index, not a height, and is compared with each row's style index
        // below.
        final int DEFAULT_HEIGHT = model.getActiveIndex();

        for(int rh,row=r2; row>=r1; row--){
            if (model.isRowHidden(row)) continue;
            rh = model.getRowValue(row);
            // Same test as in fitRowHeights: refit when the row has its own style other than the
            // active one, or when its height is not the default.
            if( rh >= 1 && rh != DEFAULT_HEIGHT || DEF_ROW_HEIGHT != model.getRowHeightAt(row, true) ) {
                int[] heights = computeRowHeights(model, row, row);
                model.setRowHeight(row, heights[0], false, edit);
            }
        }
    }

    public static void fitRowsAndRefresh(SheetModel2 model, CellRange []targetRanges, CompoundEdit edit){
        if(targetRanges == null ) return;
        int defaultHeight = 0;
        // One height per styled column, with the active default style's height in the last slot;
        // defaultHeight is the largest of them.
        int[] defaults = collectDefaultHeights(model);
        // A new style built from the sheet's style settings; its wrapText flag decides below
        // whether hidden rows are refitted too.
        CellStyle2 styles = new CellStyle2( model.getSheet().getStyleSettings());
        if( defaults != null ) {
            for(int i = defaults.length-1; i >= 0 ; --i){
                if( defaultHeight < defaults[i]) defaultHeight = defaults[i];
            }
        }

        Vector pivotRanges = model.getMergedRanges();
        if( pivotRanges != null ) pivotRanges = (Vector)pivotRanges.clone();

        int len = targetRanges.length;
        if( len > 1) {
            Arrays.sort(targetRanges, new CellRangeComparator(true));
        }
        boolean shouldUpdateStatus = false;
        int lastRow = 0;
        int i = len;
        // Scans ranges from the last one; at the first range whose SheetUtils.getRangeType is 3 or
        // 1, the default row height is updated (when not custom) and only that range is kept.
        while (--i >= 0) {
            CellRange cellRange = targetRanges[i];
            // lastRow covers only the ranges scanned before the break, or all of them when none
            // matched.
            lastRow = Math.max( lastRow, cellRange.getEndRow() );
            int rangeType = SheetUtils.getRangeType(cellRange.getFirstRow(), cellRange.getFirstColumn(), cellRange.getLastRow(), cellRange.getLastColumn());
            if( rangeType != 3 && rangeType != 1 ) continue;
            if( !model.hasCustomDefaultRowHeight()){
                shouldUpdateStatus |= model.setDefaultRowHeight(defaultHeight, edit);
            }
            if( len > 1 ) {
                // 整行/整列范围时只处理这一个范围
                len = 1;
                targetRanges = new CellRange[ len ];
                targetRanges[0] = cellRange;
            }
            break;
        }
        // Rows beyond the model's last row or beyond lastRow are never fitted.
        int rowCnt = Math.min( model.getRowCount()-1, lastRow );
        int alastEndRow = 0;
        int index = len;
        while (--index >= 0) {
            int p = targetRanges[index].getStartRow();
            int r = targetRanges[index].getEndRow();
            // Same skip-ahead as in fitRowsToRanges, so overlapping ranges do not fit a row twice.
            if( p > alastEndRow ) alastEndRow = p;
            if( alastEndRow > r ) continue;
            boolean finishAll = false;
            for (int row=alastEndRow; row<=r; row++) {
                if (row > rowCnt) {
                    // Passing rowCnt ends all remaining ranges, not just this one.
                    finishAll = true;
                    break;
                }
                if( styles == null || styles.wrapText || !model.isRowHidden(row) ){
                    // setRowHeightFull reports whether something changed, and any true result
                    // turns on the refresh below.
                    shouldUpdateStatus |= model.setRowHeightFull(row, computeRowHeight(model, row, defaults, defaultHeight, pivotRanges, row, rowCnt, 0, null), false, edit, false );
                }
            }
            if (finishAll) break;
            alastEndRow = r + 1;
        }

        // Change flag 4 and action 14 are sent only when at least one height or the default
        // changed.
        if( shouldUpdateStatus ) {
            model.addChangeFlags(4L);
            model.getSheet().fireActionOnCells(new SheetModel2[]{model}, targetRanges, 14, edit);
        }
    }

    public static void fitRowSpan(SheetModel2 model, int rBegin, int rCnt, CompoundEdit edit){
        // Same default heights as fitRowsAndRefresh; addim is the largest of them and is returned
        // for rows with no content and no row style.
        int[] defaults = collectDefaultHeights(model);
        int addim = 0;
        if( defaults != null ) {
            for(int i = defaults.length-1; i >= 0 ; --i){
                if( addim < defaults[i]) addim = defaults[i];
            }
        }

        Vector tmpDoors = model.getMergedRanges();
        if( tmpDoors!=null )
            tmpDoors = (Vector)tmpDoors.clone();
        // rCnt is used as the inclusive last row, and hidden rows are skipped.
        for(int row = rBegin; row<=rCnt; row++){
            if( model.isRowHidden(row)) continue;
            model.setRowHeight(row, computeRowHeight(model, row, defaults, addim, tmpDoors, row, rCnt, 0, null), false, edit);
        }
    }

    public static int[] computeRowHeights(SheetModel2 model, int beginRow, int endRow){
        // Plain height computation without the merged-range action mode or undo.
        return computeRowHeightsRange(model, beginRow, endRow, 0, null);
    }

    public static int[] computeRowHeightsRange(SheetModel2 model, int beginRow, int endRow, int action, CompoundEdit operator){
        int[] defaults = collectDefaultHeights(model);
        int addim = 0;
        if( defaults != null ) {
            for(int i=defaults.length-1; i>=0 ; --i){
                if( addim < defaults[i]) addim = defaults[i];
            }
        }
        Vector tmpDoors = model.getMergedRanges();
        if( tmpDoors != null ) tmpDoors = (Vector)tmpDoors.clone();
        int rangeLength = endRow - beginRow + 1;
        int[] rowHeights = new int[rangeLength];
        // The result is indexed by row - beginRow; hidden rows are computed as well, and nothing
        // is written to the model except when action is 2 (setRowFitted).
        for (int row = beginRow; row <= endRow; row++) {
            int calculatedHeight = computeRowHeight(model, row, defaults, addim, tmpDoors, row, endRow, action, operator);
            rowHeights[row-beginRow] = calculatedHeight;
        }
        return rowHeights;
    }

    /**
     * Reads the row's style index from getRowValue into rowHeight, while h accumulates the actual
     * height; targetRanges are merged ranges, matched against rows beginRow..endRow.
     */
    private static int computeRowHeight(SheetModel2 model, int row, int[] allRowDefaults, int defaultHeight, Vector targetRanges, int beginRow, int endRow, int action, CompoundEdit operator) {
        int rowHeight = model.getRowValue(row);
        int lastDataCol = model.getColumnCount(row) - 1;

        // getColumnCount(row) - 1 is the last column holding data, or -1 for an empty row.
        if (lastDataCol < 0 && rowHeight == -1) {
            // 行无内容且无行格式, 采用默认行高
            return defaultHeight;
        }

        final int cnt = allRowDefaults != null ? allRowDefaults.length : 0;
        // A row style adds its font height as a floor unless data reaches column 16383, in which
        // case h starts at 0.
        int h = rowHeight != -1 && lastDataCol < 16383
                ? getFontHeight(model.getSheet().getSheetFlags().getStyle(rowHeight)) : 0;
        CellData prev = null;
        for (int col=0; col <= lastDataCol; col++) {
            CellData cell = model.getCellObject(row, col);
            if (cell == null) {
                // 空单元格按所在列格式的高度参与比较
                if (rowHeight == -1 && col < cnt && h < allRowDefaults[col]) {
                    h = allRowDefaults[col];
                }
            } else if( isSameLayoutCell(prev, cell, model, ((CellEditor2)((SheetContent)model).owner).sheetView) ) {
                CellRange targetRange = findMatchingDoor(targetRanges, beginRow, endRow, 0, 16383, row, col);
                int ce_height = computeCellHeight((CellEditor2) ((SheetContent)model).owner, model, row, col, targetRange, action);
                // Example: a merged range on rows 4 to 6 needs 60; rows 5 and 6 are 15 each,
                // leaving 30; if row 4 is 20, it gets 30 and is marked fitted.
                if( action == 2 && targetRange != null && targetRange.getFirstRow() == row ) {
                    // 合并区域的高度扣除其下方各行已有的高度
                    int height = ce_height;
                    int r2 = targetRange.getLastRow();
                    for(int r=row+1; r<=r2; r++){
                        height -= model.getRowHeight(r);
                    }
                    if( height > model.getRowHeight(row) ){
                        ce_height = height;
                        model.setRowFitted(row, true, operator);
                    }
                }
                if (ce_height > h) h = ce_height;
                prev = cell;
            }
        }

        // With no row style and h below the default, column default heights count for columns
        // beyond the last data column; the array's last slot holds the default style's height.
        if( rowHeight == -1 && h < defaultHeight ) {
            // Example: defaults of length 5 (styled columns up to 3, default in slot 4) and last
            // data in column 1: slots 4, 3 and 2 are taken into the maximum.
            if (lastDataCol >= 16383 || lastDataCol < cnt - 1) {
                for (int col = cnt - 1; col > lastDataCol; col--) {
                    h = Math.max( h, allRowDefaults[col] );
                }
                return h;
            }
            h = Math.max(h, allRowDefaults[cnt - 1]);
        }

        return h;
    }

    /***
     * 各列格式对应的高度, 末尾一项为默认格式的高度
     */
    private static int[] collectDefaultHeights(SheetModel2 model){
        int h;
        int[] allRowDefaults=null;
        // Columns are scanned right to left, so the array is sized at the first styled column
        // found, which is the rightmost one.
        for(int col=model.getColumnCount(-1)-1; col>=0; col--) {
            h = model.getColumnValue(col);
            if( h >= 1 ){
                if( allRowDefaults == null ){
                    // Example: styled columns 2 and 5 give length 7, [0, 0, h2, 0, 0, h5,
                    // hDefault]; unstyled columns stay 0. When column 16383 is styled there is no
                    // extra slot for the default style.
                    if( col < 16383 ){
                        allRowDefaults = new int[ col + 2 ];
                        allRowDefaults[ col + 1 ] = getFontHeight( ((CellEditor2)((SheetContent)model).owner).sheetView.getStyle(((SheetContent)model).defaultStyleIndex) );
                    } else {
                        allRowDefaults = new int[ col+1 ];
                    }
                }
                allRowDefaults[ col ] = getFontHeight( ((CellEditor2)((SheetContent)model).owner).sheetView.getStyle(h) );
            }
        }
        // With no styled column the result has one slot, the default style's height, so the result
        // is never null.
        if( allRowDefaults == null ) {
            allRowDefaults = new int[1];
            allRowDefaults[0] = getFontHeight( ((CellEditor2)((SheetContent)model).owner).sheetView.getStyle(((SheetContent)model).defaultStyleIndex) );
        }
        return allRowDefaults;
    }

    /***
     * 判断当前单元格是否需要重新测量
     */
    private static boolean isSameLayoutCell(CellData lastCell, CellData cell, SheetModel2 sheet, SheetFlags spreadDelegate){
        // Returns true when cell must be measured: a repeat of the same object returns false, and
        // any pair not matched below returns true.
        if( cell == lastCell ) return false;
        int ltype;
        int ctype;
        if( lastCell != null && cell != null
                && ((ltype = lastCell.getStyleIndex()) == (ctype = cell.getStyleIndex()) || ltype < 1 && ctype < 1) ) {
            Object lvalue = lastCell.getValue() instanceof SheetStorage ? ((SheetStorage) lastCell.getValue()).getPayload() : lastCell.getValue();
            Object cvalue = cell.getValue() instanceof SheetStorage ? ((SheetStorage) cell.getValue()).getPayload() : cell.getValue();
            // Two numbers need a new measurement only if the style has autoFormat and the new
            // display string is at least as long as the previous one.
            if( lvalue instanceof Number && cvalue instanceof Number ) {
                CellStyle2 style1 = spreadDelegate.findStyle(ltype);
                if( style1 != null && style1.autoFormat
                        && SheetUtils.toDisplayString(sheet.getSheet(), lastCell, null).length()
                        <= SheetUtils.toDisplayString(sheet.getSheet(), cell, null).length() ){
                    return true;
                }
                return false;
            }
            // Two strings in unstyled cells need a new measurement only when the new string is not
            // shorter. Example: "abc" then "ab" returns false and the second is skipped.
            if( ctype < 1 && lvalue instanceof String && cvalue instanceof String ){
                if( ((String) lvalue).length() > ((String) cvalue).length() ) return false;
                return true;
            }
        }
        return true;
    }

    public static int computeShrinkHeight( SheetModel2 model, int row, int begCol, int endCol ){

        int bestH = computeBestHeight(model, row, begCol, endCol, 0);
        // -1 means nothing should change: nothing measured or the height is already right.
        if( bestH == -1 ) return -1;
        int oldH = model.getRowHeight(row);

        if( bestH==oldH ) return -1;

        // When shrinking, the parts of the row left of begCol and right of endCol are measured
        // too; if either still needs the old height, the row is kept.
        if( bestH < oldH ){
            // 左右两侧仍有与原行高相同的内容时不处理
            int bh1=-1, bh2=-1;
            if( begCol - 1 >= 0 ){
                bh1 = computeBestHeight(model, row, 0, begCol -1, 0);
                if( bh1==oldH ) return -1;
            }
            if( endCol + 1 <= model.getColumnCount(row)){
                bh2 = computeBestHeight(model, row, endCol + 1, model.getColumnCount(row), 0);
                if( bh2==oldH ) return -1;
            }
            // Example: old 30, range needs 18, left part 24, right part -1: the row becomes 24.
            bestH = Math.max(Math.max(bh1, bh2), bestH);
        }
        return bestH;
    }

    public static int computeAutoRowHeight(SheetModel2 model, int row) {
        // Columns 0 through getColumnCount(row) are scanned inclusively, capped at 16383.
        int lastColIdx = model.getColumnCount(row);
        if (lastColIdx > 16383) {
            lastColIdx = 16383;
        }

        int calculatedHeight = computeBestHeight(model, row, 0, lastColIdx, 0);
        int rowHeight = model.getRowValue(row);
        // With no row style the active style is used, and its font height acts as a floor.
        if (rowHeight == -1) {
            rowHeight = model.getActiveIndex();
        }
        if (rowHeight >= 1) {
            int h = getFontHeight(((CellEditor2) ((SheetContent) model).owner).getSheetFlags().getStyle(rowHeight));
            if (calculatedHeight < h) calculatedHeight = h;
        }

        // Returns the default row height only when nothing was measured and no style floor
        // applied.
        if( calculatedHeight > -1 )
            return calculatedHeight;
        return model.getDefaultRowHeight();
    }

    private static int computeBestHeight(SheetModel2 model, int row, int beginCol,  int endCol, int action) {
        Vector doors = model.getMergedRanges();

        CellData cell_parent = null;
        int last = -1;
        int h = -1;
        int maxHeightTreeside = -1;
        SheetFlags delegate_flags = model.getSheet().getSheetFlags();
        // Holds the row's style index, used as the fallback style for cells without one.
        int defaultRowHeight = model.getRowValue(row);

        Vector fitRangesOfTargetRow = new Vector<>();
        boolean built = false;
        for (int col = beginCol; col <= endCol; col++) {
            CellData cell = model.getCellObject(row, col);
            // Style fallback order: cell, then row style, then column style, then the active
            // index.
            int cur = cell != null ? cell.getStyleIndex() : -1;
            if( cur == -1 ) {
                if( defaultRowHeight == -1 ){
                    cur = model.getColumnValue(col);
                    if (cur == -1) cur = model.getActiveIndex();
                } else {
                    cur = defaultRowHeight;
                }
            }

            // A cell is measured when its style differs from the last measured one, or when
            // isSameLayoutCell says its content may need more room.
            if( last != cur || isSameLayoutCell(cell_parent, cell, model, delegate_flags) ) {
                cell_parent = cell;
                last = cur;

                // The merged ranges crossing this row are filtered once, on the first measurement;
                // built prevents a second call even when filtering gave null.
                if( !built && fitRangesOfTargetRow.isEmpty() ){
                    // 仅在需要时筛选与本行相交的区域
                    fitRangesOfTargetRow = filterDoorsForRow(doors, row, beginCol, endCol);
                    built=true;
                }
                CellRange overCellCnt = findMatchingDoor(fitRangesOfTargetRow, row, row, col, endCol, row, col);

                // The matched range (null when the cell is in none) is set on the model before
                // each measurement.
                model.setCurrentRange(overCellCnt);
                int calculateCHeight = computeCellHeight(model.getSheet(), model, row, col, overCellCnt, action);

                if (calculateCHeight > maxHeightTreeside) {
                    maxHeightTreeside = calculateCHeight;
                }
            }
        }
        return maxHeightTreeside;
    }

    /***
     * 过滤出与指定行及列范围相交的区域
     */
    private static Vector filterDoorsForRow(Vector targetRanges, int row, int beginCol, int endCol){
        // Returns null for a null list; otherwise keeps ranges that span row and overlap columns
        // beginCol..endCol.
        if( targetRanges==null) return null;
        Vector doors = new Vector<>();

        for(int r,q,p,s, i=targetRanges.size()-1; i>=0; --i){
            CellRange range = (CellRange) targetRanges.get(i);
            p = range.getStartRow();
            r = range.getEndRow();
            q = range.getStartColumn();
            s = range.getEndColumn();
            if( p <= row && r >= row && q <= endCol && s >= beginCol && p <= row && r >= row ){
                doors.add(range);
            }
        }
        return doors;
    }

    /***
     * 查找与参数范围相交且包含指定单元格的区域
     */
    private static CellRange findMatchingDoor(Vector targetRanges, int beginRow, int endRow, int beginCol, int endCol, int calc_row_id, int calc_col_id){
        // Ranges are tried from the end of the list, so the highest-index match is returned.
        if( targetRanges==null) return null;

        for(int r,q,p,s, i=targetRanges.size()-1; i>=0; --i){
            CellRange range = (CellRange) targetRanges.get(i);
            p = range.getStartRow();
            r = range.getEndRow();
            q = range.getStartColumn();
            s = range.getEndColumn();

            if( p <= endRow && r >= beginRow && q <= endCol && s >= beginCol
                    && p <= calc_row_id && r >= calc_row_id
                    && q <= calc_col_id && s >= calc_col_id){
                return range;
            }
        }
        return null;
    }

    /**
     * herchFIT selects a mode: 1 returns font or default heights for cells it does not measure, 2
     * lets the first row of a merged range be measured, and other values keep the current row
     * height.
     */
    private static int computeCellHeight(SpreadsheetView editor, SheetModel2 model, int row, int col, CellRange targetRange, int herchFIT){
        CellData cell = model.getCellObject(row, col);
        if( targetRange!=null ){
            // 跨行区域的高度不由单元格内容决定
            int fr=targetRange.getStartRow();
            // Example: a range on rows 4 to 6 measured at row 5 in mode 0 returns row 5's current
            // height unless (5, col) is the anchor, which gets the default row height.
            if( fr != targetRange.getEndRow() && (fr != row || herchFIT != 2) ){
                return herchFIT != 1 && !targetRange.isAnchor(row, col) ? model.getRowHeightAt(row, true) : model.getDefaultRowHeight();
            }
        }

        int h = -1;
        SheetFlags delegate_flags = editor.getSheetFlags();
        CellStyle2 style = RangeStyler.resolveStyle(delegate_flags, model, row, col);

        if (editor.getViewMode() != 9 && herchFIT != 2
              && style != null && (style.wrapText || style.hidden)
                && targetRange !=null && targetRange.getFirstRow()!=targetRange.getLastRow() ) {
            return herchFIT == 1 ? getFontHeight(style) : model.getRowHeightAt(row, true);
        }

        // An empty cell needs only its style's font height, or the default row height when it has
        // no style.
        if (cell == null || cell.getValue()==null || cell.getValue().equals("")) {
            // 空单元格, 高度取格式的字体高度
            int fontHeight = style == null ? model.getDefaultRowHeight() : getFontHeight( style );
            return fontHeight;
        }

        // Styles whose height is not flexible are never measured.
        if( style != null && !style.isHeightFlexible() ){
            return herchFIT == 1 ? getFontHeight(style) : model.getRowHeightAt(row, true);
        }
        // The border allowance is added to each object height below as well as to measured text.
        short BORDER_H = getBorderWidth(style);

        Object o = cell.getValue();

        if(o instanceof SheetStorage ){
            o = ((SheetStorage)o).getPayload();
        }
        if ( o instanceof SheetViewport ) {
            int _H = ((SheetViewport) o).getHeight();
            // Integer.MAX_VALUE from getHeight is treated as no height, and the default row height
            // is used.
            if( _H == Integer.MAX_VALUE ){
                return model.getDefaultRowHeight() + BORDER_H;
            }
            return _H + BORDER_H;
        }
        if( o instanceof ControlEditor
                || o instanceof RowSpanElement && ((RowSpanElement)o).getType()==10000){
            return model.getDefaultRowHeight() + BORDER_H;
        }
        if (o instanceof PictureObject) {
            PictureObject audio = (PictureObject) o;
            ObjectView widget = editor.getActiveContext().getObjectView();
            // An attached picture in a StyledCell keeps the current row height when an object view
            // exists, otherwise uses its display height if positive.
            if( cell instanceof StyledCell && !((StyledCell) cell).isDetached() ){
                if( widget != null ){
                    return model.getRowHeight(row) + BORDER_H;
                }
                if( audio.getDisplayHeight() > 0.0F ){
                    return (int) (audio.getDisplayHeight() + BORDER_H);
                }
                return model.getRowHeight(row) + BORDER_H;
            }
            return model.getDefaultRowHeight() + BORDER_H;
        }
        if( o instanceof ChartObject ) {
            return (int) (216.0F * DlgUtility.POINT_TO_PIXEL) + 2 + BORDER_H;
        }
        int width = model.getColumnWidthAt(col, true);
        int format = cell.getStyleIndex();

        if( format >= 1) {
            // Horizontal alignment 6 skips the cache lookup, so such cells are always measured and
            // then stored.
            if( style != null && style.getHorizontalAlign() != 6){
                // Cache entries are keyed by value, style index and column width, so a change of
                // column width forces a new measurement.
                h = ((AttributeStore) delegate_flags).findCharCache(o, format, width);
            }
            if (h == -1) {
                // 缓存中没有时测量一次并写入缓存
                int nearTD = SheetUtil.measureTextHeight(model, row, col, false);
                h = nearTD + BORDER_H;
                // For a StyledCell a pooled cell from CellPool is stored as the key instead of the
                // cell itself.
                if( cell instanceof StyledCell ) ((AttributeStore) delegate_flags).putCharCache((Cell) CellPool.findOrCreateCell(o, format), width, h); else ((AttributeStore) delegate_flags).putCharCache((Cell) cell, width, h);
            }
            return h;
        }
        // Without a cell style index, the resolved index is used, falling back to the editor's
        // defaultFormatIndex when below 1.
        int fmt = model.resolveIndex(row, col);
        if (fmt < 1) {
            fmt = ((CellEditor2) editor).defaultFormatIndex;
        }

        h = ((AttributeStore) delegate_flags).findCharCache(o, fmt, width);
        if( h != -1 ) return h;

        int nearTD = SheetUtil.measureTextHeight(model, row, col, false);
        h = nearTD + BORDER_H;
        ((AttributeStore) delegate_flags).putCharCache((Cell) CellPool.findOrCreateCell(o, fmt), width, h);
        return h;
    }

    /**
     * 竖排或旋转文字时的占用高度
     */
    static int applyRotation(CellStyle2 style, int refHeight) {
        // Without a style, refHeight is returned unchanged.
        if (style == null) {
            return refHeight;
        }

        int h = refHeight;
        int ROTATION = 0;
        double afterRadian = 0;

        // Vertical text needs just one line height of the style's font.
        if( style.verticalText ){
            FontMetrics metrics = SheetUtils.getFontMetrics(style.font);
            h = getLineHeight( metrics );
        } else if( style.rotation != 0 ){

            // Rotated text with wrapping keeps refHeight.
            if( style.wrapText ){
                return refHeight;
            }

            int rotation = style.rotation;
            afterRadian = -rotation * Math.PI / 180.;
            FontMetrics metrics = SheetUtils.getFontMetrics(style.font);
            int lineH = getLineHeight( metrics );

            if( rotation != 90 && rotation != -90 ){
                // Example: rotation 30, refHeight 20, lineH 16: (int)(20 × 0.866) = 17 plus
                // (int)(16 × 0.5) = 8 gives 25.
                h = (int) (refHeight * Math.cos( afterRadian ) ) + (int) (lineH * Math.abs( Math.sin( afterRadian ) ));
            } else {
                // At ±90 degrees the height is one line plus twice the descent.
                h = lineH + metrics.getDescent() * 2;
            }
        }
        return h;
    }

    public static int getLineHeight(FontMetrics fontMetrics) {
        // Passes the same metrics twice, so ascent, descent and leading all come from one font.
        return computeLineHeight(fontMetrics, fontMetrics);
    }

    public static int computeLineHeight(FontMetrics format, FontMetrics fontMetrics) {
        // Max descent comes from the first argument, leading and max ascent from the second.
        int bottom = fontMetrics.getMaxAscent();
        int top = format.getMaxDescent();
        return top + fontMetrics.getLeading() + bottom;
    }

    /***
     * 格式字体所需的行高, 含边框占用
     */
    public static int getFontHeight(CellStyle2 style) {
        // A null style or one with emptyFont contributes 0.
        if (style == null || style.emptyFont) return 0;
        // The cache key is the font's hashCode only, so the first style measured with a given font
        // sets the values later styles with that font receive.
        int h = (int) measureFont( style.font.hashCode(),  style)[ 1 ];
        // The border allowance is added only to a non-negative height.
        return h >=0 ? h + getBorderWidth(style) : h;
    }

    public static float[] measureFont(long font, CellStyle2 style ) {
        // A hit returns the shared cached array.
        float[] cccc = findCachedMetrics(font);
        if (cccc != null) return cccc;

        CompositeFont tempFont = (CompositeFont) createFont( style, 1.0F );
        FillStyle eglxy = style.getFillStyle(new FillStyle());
        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics( tempFont);
        float[] cc = new float[3];
        cc[2] = fontMetrics.cjkInternalLeading(eglxy);
        // Ascent gets two fifths of the internal leading; the second value is the height plus
        // leading minus that ascent. Example: ascent 12, leading 2, height 16 gives 12.8 and 5.2.
        cc[0] = fontMetrics.cjkAscent(eglxy) + cc[2] * 2.0F / 5.0F;
        cc[1] = fontMetrics.cjkHeight(eglxy) + cc[2] - cc[0];
        float cjkHeight = cc[0] + cc[1];
        // The CJK pair is kept only as its sum; cc is then overwritten with the roman values.
        cc[2] = fontMetrics.romanInternalLeading(eglxy);
        cc[0] = fontMetrics.romanAscent(eglxy) + cc[2] * 2.0F / 5.0F;
        cc[1] = fontMetrics.romanHeight(eglxy) + cc[2] - cc[0];

        // The roman line height and the CJK height feed FontLayoutHelper, and its first two
        // results are what gets cached and returned.
        float[] paddingF = FontLayoutHelper.computeFontOffsets(fontMetrics, style, cc[0] + cc[1], cjkHeight, new float[]{1.0F, 1.0F});

        cccc = new float[]{paddingF[0], paddingF[1]};

        cacheMetrics(font, cccc);

        return cccc;
    }

    private static float[] findCachedMetrics(long key) {
        // Linear scan over the filled slots; each hit increments that slot's counter.
        for (int i = 0; i < cacheCount; i++) {
            if (key == cacheKeys[i]) {
                ++cacheHits[i];
                return cacheValues[i];
            }
        }

        return null;
    }

    private static void cacheMetrics(long key, float[] metrics) {
        if (cacheKeys == null) {
            cacheKeys = new long[CACHE_SIZE];
        }

        // When full, the slot with the fewest hits is replaced, the lowest index winning ties; the
        // new entry starts at 0 hits and may be the next one replaced.
        if (cacheCount == CACHE_SIZE) {
            // 缓存已满时替换命中次数最少的一项
            int unimportant = 0;
            int least = Integer.MAX_VALUE;
            for (int i = 0; i < cacheCount; i++) {
                if (cacheHits[i] < least) {
                    least = cacheHits[i];
                    unimportant = i;
                }
            }

            cacheHits[unimportant] = 0;
            cacheKeys[unimportant] = key;
            cacheValues[unimportant] = metrics;
            return;
        } else {
            cacheHits[cacheCount] = 0;
            cacheKeys[cacheCount] = key;
            cacheValues[cacheCount] = metrics;
            cacheCount++;
        }
    }

    public static Font createFont(CellStyle2 style, float fontSize) {
        // The linked east Asian fonts are requested at pixel size, while the complex font is
        // requested at point size.
        int symbolStyle = style.font.getStyle();
        Font symbolFont = FontCache.getLinkedFont(style.eastAsianFontName, symbolStyle, style.fontSize * DlgUtility.POINT_TO_PIXEL );
        if (symbolFont == null) symbolFont = style.font;
        Font solidEastFont = FontCache.getLinkedFont(style.eastAsianFontName , symbolStyle, style.fontSize * DlgUtility.POINT_TO_PIXEL);
        Font complexFont = FontCache.getPointFont(style.complexFontName, symbolStyle, style.fontSize);
        if (solidEastFont == null)
            solidEastFont = style.font;
        // style.font fills the first three slots; the two linked fonts fall back to style.font
        // when FontCache returns null.
        CompositeFont font = FontCache.getFontGroupFromSix(style.font, style.font, style.font, complexFont,  symbolFont, solidEastFont);
        // A factor of exactly 1.0 skips scaling.
        if (fontSize != 1.0f) {
            font = FontCache.scale(font, fontSize);
        }
        return font;
    }

    /**
     * 指定列在行范围内单元格所需的最大宽度
     */
    public static int getMaxCellHeight(SheetModel2 model, int startRowIndex, int endRowIndex, int cellIndex)
    {
        int unusedWidth = -1;
        int maxCellHeight = -1;
        CellData preCell = null;
        // Consecutive rows returning the same object are measured once; when every measurement is
        // -1, the column's display width is returned.
        for( int row=startRowIndex; row <= endRowIndex; row++){
            CellData cell = model.getCellObject(row, cellIndex);
            if( preCell == cell ) continue;
            preCell = cell;
            int tempWidth = measureCellHeight(model, row, cellIndex, false);
            if(tempWidth > maxCellHeight){
                maxCellHeight = tempWidth;
            }
        }
        return maxCellHeight != -1 ? maxCellHeight : model.getColumnDisplayWidth(cellIndex);
    }

    public static int getCellHeight(SheetModel2 model, int row, int col) {
        // onlyData is always false here.
        return measureCellHeight(model, row, col, false);
    }

    /**
     * 单元格位于自动筛选区域首行时下拉按钮的额外占用
     */
    public static int getBorderHeight(SheetModel2 model, int row, int col, CellStyle2 style){

        // A layoutMode of 3 adds nothing; other modes add 16, or 32 for mode 2, to a cell in the
        // first row of an auto-filter range within its columns.
        int top = style.layoutMode;
        if( top == 3 ) return 0;
        Vector targetRanges = model.getAutoFilterRanges();
        int count = targetRanges != null ? targetRanges.size() : 0;

        for(int i = 0; i < count; i++){
            CellRange range = (CellRange) targetRanges.get(i);
            if( row == range.getFirstRow() && col <= range.getLastColumn() && col >= range.getFirstColumn() ){
                return top != 2 ? 16 : 32;
            }
        }
        return 0;
    }

    public static int measureCellHeight( SheetModel2 model, int row, int col, boolean onlyData ) {
        int unusedHeight = -1;
        CellData cell = model.getCellObject(row, col);
        // -1 means the cell adds nothing to the width: empty, blocked by merge type 0 or 2, or
        // hidden.
        if( cell == null ) return -1;
        Object o = cell.getValue();
        if( o == null || o.equals("")) return -1;
        MergeRegionManager mr = (MergeRegionManager) model.getOperations(2);
        // Without a merge manager, type 3 is assumed, which lets the cell be measured.
        int trigger_type = mr != null ? mr.getMergeType(row, col) : 3;
        if( trigger_type == 0 || trigger_type == 2 ) return -1;
        CellStyle2 style = model.getCellStyle(row, col);
        if( style != null && style.hidden ) return -1;

        // A layoutMode 6 cell next to an empty layoutMode 6 cell is not measured.
        if( style !=null && style.layoutMode == 6 ){
            CellStyle2 next = model.getCellStyle(row, col + 1);
            if( next !=null && next.layoutMode == 6 && model.getCellObject(row, col + 1) == null )
                return -1;
        }

        // Media objects use the text width without the +1 added to other results.
        if ( o instanceof MediaObject ) {
            return SheetUtil.measureTextWidth(model, row, col, onlyData);
        }
        if (o instanceof PictureObject ) {
            PictureObject audio = (PictureObject) o;
            // An attached picture in a StyledCell reports its own width; otherwise the default
            // column width.
            if( cell instanceof StyledCell && !((StyledCell) cell).isDetached() ){
                return audio.getWidth();
            }
            return model.getDefaultColumnWidth();
        }
        if( o instanceof SheetStorage ){
            o = ((SheetStorage) o).getPayload();
            if( o instanceof PictureObject ){
                PictureObject audio = (PictureObject) o;
                ObjectView widget = model.getSheetContext().getObjectView();
                if( cell instanceof StyledCell && !((StyledCell) cell).isDetached() ){
                    if( widget != null ){
                        return model.getColumnDisplayWidth(col);
                    }
                    if( audio.getDisplayWidth() > 0.0F ){
                        return (int) audio.getDisplayWidth();
                    }
                }
                return model.getDefaultColumnWidth();
            }
        }
        int h;
        if( o instanceof SheetViewport) {
            // A viewport without a fixed width is sized as 16 plus the width of a fixed label in
            // the default cell style's font.
            if (((SheetViewport) o).hasFixedWidth()) {
                h = ((SheetViewport) o).getWidth();
            } else {
                CompositeFont font = (CompositeFont) createFont(((CellEditor2)model.getSheet()).defaultCellStyle, 1.0F);
                h = 16 + SheetUtils.stringWidth(FontCache.getCompositeFontMetrics(font), "链接区域");
            }
        } else {
            if( o instanceof ControlEditor) {
                return -1;
            }
            if( !(o instanceof ChartObject) ){
                // Plain text is measured and returned with one extra unit.
                return SheetUtil.measureTextWidth(model, row, col, onlyData) + 1;
            }
            h = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
        }

        // Every non-negative width from this branch gets one extra unit.
        return h != -1 ? h + 1 : h;
    }

    /**
     * 按数字格式计算值的显示宽度, 数字显示为#时返回-1
     */
    public static int getFormatWidth(SheetModel2 model, Object o, CellStyle2 cellStyle, int formatIndex, int col ){
        // Hidden styles have no display width.
        if( cellStyle != null && cellStyle.hidden ) return -1;

        int kind = 0;
        String format = "General";
        // kind is only taken from custom-format styles, with -1 treated as 0.
        if (cellStyle != null && cellStyle.customFormat) {
            kind = cellStyle.formatType;
            String pattern = cellStyle.formatPattern;
            if( kind == -1 ) kind = 0;

            if( pattern == null ) {
                String defaultPattern = "General";
            }
        }

        boolean thousandSymbol = model.getSheet().getAppContext().getNumberSettings().usesThousandsSeparator(model.getIndex());
        FormatResult actLength = FormatHelper.format(formatIndex, o, cellStyle, FormatHelper.getFormatContext(model, cellStyle), model.getColumnDisplayWidth(col), thousandSymbol);

        // Only kinds 4 and 5 whose formatted text starts with "#" return -1; any other result
        // returns its width.
        if( kind != 4 && kind != 5 || actLength.getText() == null || !actLength.getText().startsWith("#") ){
            return actLength.getWidth();
        }
        return -1;
    }

    private static int indexOfFormatName(String name) {
        // Matches on the name's hashCode, so any other string with the same hash maps to the same
        // index.
        switch (name.hashCode()) {
            case 746792:
                return 1;
            case 499763907:
                return 0;
            default:
                return -1;
        }
    }

    private static int indexOfSize(int size) {
        // Maps the listed sizes from 60 to 720 to indices 0 to 16; any other size gives -1.
        switch (size) {
            case 60:
                return 0;
            case 80:
                return 1;
            case 90:
                return 2;
            case 100:
                return 3;
            case 110:
                return 4;
            case 120:
                return 5;
            case 140:
                return 6;
            case 160:
                return 7;
            case 180:
                return 8;
            case 200:
                return 9;
            case 220:
                return 10;
            case 240:
                return 11;
            case 260:
                return 12;
            case 280:
                return 13;
            case 360:
                return 14;
            case 480:
                return 15;
            case 720:
                return 16;
            default:
                return -1;
        }
    }

    /**
     * 边框占用的高度
     */
    public static short getBorderWidth(CellStyle2 cellStyle) {
        if( cellStyle == null ) return 0;
        double h = 0.0;

        // Each side adds borderOffsets[type][indexByBorder(width)] × POINT_TO_PIXEL; types 0 to 23
        // index the table's 24 rows, and a larger type throws ArrayIndexOutOfBoundsException.
        if (cellStyle.hasBottomBorder && cellStyle.bottomBorderType >= 0){
            h = borderOffsets[cellStyle.bottomBorderType][indexByBorder( cellStyle.bottomBorderWidth )] * DlgUtility.POINT_TO_PIXEL;
        }
        if (cellStyle.hasTopBorder && cellStyle.topBorderType >= 0) {
            h += borderOffsets[cellStyle.topBorderType][indexByBorder( cellStyle.topBorderWidth )] * DlgUtility.POINT_TO_PIXEL;
        }

        // The sum of both sides is truncated to a whole number, not rounded.
        return (short) (int) h;
    }

    /**
     * 边框宽度(磅)对应的档位
     */
    private static int indexByBorder(float width){
        // Quarter-points decide the column: for example 1.5 gives 6 and column 4; widths not
        // listed, such as 1.25 (5), fall back to column 0.
        switch( (int)(width*4.0F) ) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 6:
                return 4;
            case 9:
                return 5;
            case 12:
                return 6;
            case 18:
                return 7;
            case 24:
                return 8;
            default:
                return 0;
        }
    }
}
