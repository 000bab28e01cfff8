/*
 * Grows a cell range over adjacent cells that hold values, stepping past whole merged ranges whose
 * top-left cell has a value. expandRange shifts coordinates up by one to address the CellGrid. It
 * then repeatedly probes the column right of, the row below, the column left of and the row above
 * the range, each scan asking measureStep how far to move. The result is shifted back and clamped
 * at 0. expandRangeHorizontal grows only the end row, and getDefaultSize is a separate lookup by
 * range shape.
 */
package app.layout;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellGrid;

import java.util.Vector;

public class RangeExpander {
    /**
     * measureStep receives these values as literals: scanLeft passes 0, scanRight 1, scanDown 2
     * and scanUp 3.
     */
    private static final int DIR_LEFT = 0;
    private static final int DIR_RIGHT = 1;
    private static final int DIR_DOWN = 2;
    private static final int DIR_UP = 3;

    public static int getDefaultSize(int rows, int columns) {
        // Returns 40 for one cell and 50 when rows are 1048576 and columns 16384. It returns 10
        // when only rows are 1048576, 30 when only columns are 16384, and 20 otherwise. The
        // combined test must come before the two single ones.
        if (rows == 1 && columns == 1) {
            return 40;
        }
        if (rows == 1048576 && columns == 16384) {
            return 50;
        }
        if (rows == 1048576) {
            return 10;
        }
        if (columns == 16384) {
            return 30;
        }
        return 20;
    }

    private static int scanDown(CellGrid cellGrid, int startRow, int endRow, int column, Vector mergedRanges) {
        // Walks the rows of one column, skipping rows whose column count is below that column or
        // whose cell is null, and returns the first nonzero step. scanUp does the same with
        // direction 3.
        for (int i = startRow; i <= endRow && i <= cellGrid.getMaxRows(); ++i) {
            int step;
            if (cellGrid.getColumnsInRow(i) < column || cellGrid.getCell(i, column) == null || (step = RangeExpander.measureStep(cellGrid, i, column, 2, mergedRanges)) == 0) continue;
            return step;
        }
        return 0;
    }

    private static int scanRight(CellGrid cellGrid, int startColumn, int endColumn, int row, Vector mergedRanges) {
        int lastColumn;
        // A negative column count for the row returns 0; otherwise the scan stops at that count
        // and the first nonzero step wins. scanLeft differs only in passing direction 0.
        if ((lastColumn = cellGrid.getColumnsInRow(row)) < 0) {
            return 0;
        }
        if (endColumn > lastColumn) {
            endColumn = lastColumn;
        }
        for (int column = startColumn; column <= endColumn; ++column) {
            int step;
            if (cellGrid.getCell(row, column) == null || (step = RangeExpander.measureStep(cellGrid, row, column, 1, mergedRanges)) == 0) continue;
            return step;
        }
        return 0;
    }

    private static int scanUp(CellGrid cellGrid, int startRow, int endRow, int column, Vector mergedRanges) {
        for (int i = startRow; i <= endRow && i <= cellGrid.getMaxRows(); ++i) {
            int step;
            if (cellGrid.getColumnsInRow(i) < column || cellGrid.getCell(i, column) == null || (step = RangeExpander.measureStep(cellGrid, i, column, 3, mergedRanges)) == 0) continue;
            return step;
        }
        return 0;
    }

    private static int scanLeft(CellGrid cellGrid, int startColumn, int endColumn, int row, Vector mergedRanges) {
        int lastColumn;
        if ((lastColumn = cellGrid.getColumnsInRow(row)) < 0) {
            return 0;
        }
        if (endColumn > lastColumn) {
            endColumn = lastColumn;
        }
        for (int column = startColumn; column <= endColumn; ++column) {
            int step;
            if (cellGrid.getCell(row, column) == null || (step = RangeExpander.measureStep(cellGrid, row, column, 0, mergedRanges)) == 0) continue;
            return step;
        }
        return 0;
    }

    public static CellRange expandCell(SheetModel2 sheetModel, int row, int column) {
        return RangeExpander.expandRange(sheetModel, row, column, row, column);
    }

    public static CellRange expandRange(SheetModel2 sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        // Coordinates become 1-based for the CellGrid, measureStep subtracts 1 again to compare
        // with merged ranges, and the range is shifted back at the end.
        ++endRow;
        ++startRow;
        ++startColumn;
        ++endColumn;
        if (sheetModel != null) {
            CellGrid cellGrid = sheetModel.getCellTable();
            if (sheetModel.getCellCount() > 0) {
                Vector mergedRanges = sheetModel.getMergedRanges();
                int rowLimit = cellGrid.getMaxRows() + 1;
                int columnLimit = cellGrid.getMaxColumns() + 1;
                // A start beyond the grid's extent returns the input range unchanged.
                if (rowLimit < startRow || columnLimit < startColumn) {
                    return new CellRange(startRow - 1, startColumn - 1, endRow - 1, endColumn - 1);
                }
                // grow on all four sides until a whole pass adds nothing
                boolean done = false;
                while (!done) {
                    int step;
                    done = true;
                    // Probes reach one row or column past the range's corners, so a filled
                    // diagonal neighbour is taken in too. Example with no merges: cell 2,2 becomes
                    // 3,3. A value at grid 3,4 makes scanDown over rows 2 to 3 of column 4 return
                    // 1, so endColumn becomes 4 and the result is row 2, columns 2 to 3.
                    int fromRow = startRow > 1 ? startRow - 1 : startRow;
                    while (endColumn < columnLimit - 1 && (step = RangeExpander.scanDown(cellGrid, fromRow, endRow, endColumn + 1, mergedRanges)) != 0) {
                        endColumn += step;
                        done = false;
                    }
                    int toColumn = endColumn >= columnLimit - 1 ? endColumn : endColumn + 1;
                    while (endRow < rowLimit - 1 && (step = RangeExpander.scanRight(cellGrid, startColumn, toColumn, endRow + 1, mergedRanges)) != 0) {
                        endRow += step;
                        done = false;
                    }
                    int toRow = endRow >= rowLimit - 1 ? endRow : endRow + 1;
                    while (startColumn > 1 && (step = RangeExpander.scanUp(cellGrid, startRow, toRow, startColumn - 1, mergedRanges)) != 0) {
                        startColumn -= step;
                        done = false;
                    }
                    int fromColumn = startColumn > 1 ? startColumn - 1 : startColumn;
                    while (startRow > 1 && (step = RangeExpander.scanLeft(cellGrid, fromColumn, endColumn, startRow - 1, mergedRanges)) != 0) {
                        startRow -= step;
                        done = false;
                    }
                }
            }
        }
        // Shifting back to 0-based clamps each bound at 0.
        if (startRow > 0) {
            --startRow;
        } else {
            startRow = 0;
        }
        if (startColumn > 0) {
            --startColumn;
        } else {
            startColumn = 0;
        }
        if (endRow > 0) {
            --endRow;
        } else {
            endRow = 0;
        }
        if (endColumn > 0) {
            --endColumn;
        } else {
            endColumn = 0;
        }
        return new CellRange(startRow, startColumn, endRow, endColumn);
    }

    // Returns how far the range must grow in the given direction to take in the cell, 0 if it holds nothing
    private static int measureStep(CellGrid cellGrid, int row, int column, int direction, Vector mergedRanges) {
        // Without merged ranges, the step is 1 when the cell has a value and 0 otherwise. Callers
        // have already checked that the cell is not null.
        if (mergedRanges == null || mergedRanges.size() == 0) {
            return ((CellData)cellGrid.getCell(row, column)).getValue() != null ? 1 : 0;
        }
        --row;
        --column;
        int index = mergedRanges.size();
        // Merged ranges are checked from the last. The first one containing the cell decides,
        // returning 0 when its top-left cell is empty, so the range does not grow into it.
        while (index-- > 0) {
            CellRange cellRange = (CellRange)mergedRanges.get(index);
            if (!cellRange.contains(row, column)) continue;
            CellData cellData = (CellData)cellGrid.getCell(cellRange.getStartRow() + 1, cellRange.getStartColumn() + 1);
            if (cellData != null && cellData.getValue() != null) {
                switch (direction) {
                    // Each step covers the rest of the merged range in that direction. Example: a
                    // merge over rows 4 to 6 (0-based) with the range ending at grid row 4.
                    // scanRight probes grid row 5, which is row 4, and direction 1 returns
                    // 6-4+1=3, moving endRow to grid 7, the merge's last row.
                    case 0: {
                        return row - cellRange.getStartRow() + 1;
                    }
                    case 1: {
                        return cellRange.getEndRow() - row + 1;
                    }
                    case 2: {
                        return cellRange.getEndColumn() - column + 1;
                    }
                    case 3: {
                        return column - cellRange.getStartColumn() + 1;
                    }
                }
                // A direction outside 0 to 3 falls back to the cell's own value.
                return ((CellData)cellGrid.getCell(row + 1, column + 1)).getValue() != null ? 1 : 0;
            }
            return 0;
        }
        return ((CellData)cellGrid.getCell(row + 1, column + 1)).getValue() != null ? 1 : 0;
    }

    public static CellRange expandRangeHorizontal(SheetModel2 sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        // Only rows become 1-based here. Columns stay 0-based, are shifted by one inside the
        // scanRight call, and are returned unchanged.
        ++endRow;
        ++startRow;
        if (sheetModel != null) {
            CellGrid cellGrid = sheetModel.getCellTable();
            if (sheetModel.getCellCount() > 0) {
                Vector mergedRanges = sheetModel.getMergedRanges();
                int rowLimit = cellGrid.getMaxRows() + 1;
                int columnLimit = cellGrid.getMaxColumns() + 1;
                if (rowLimit < startRow || columnLimit < startColumn) {
                    return new CellRange(startRow - 1, startColumn, endRow - 1, endColumn);
                }
                boolean done = false;
                // The inner loop already runs until scanRight returns 0, so the second outer pass
                // finds no growth and ends the loop.
                while (!done) {
                    int step;
                    done = true;
                    while (endRow < rowLimit - 1 && (step = RangeExpander.scanRight(cellGrid, startColumn + 1, endColumn + 1, endRow + 1, mergedRanges)) != 0) {
                        endRow += step;
                        done = false;
                    }
                }
            }
        }
        if (startRow > 0) {
            --startRow;
        } else {
            startRow = 0;
        }
        if (endRow > 0) {
            --endRow;
        } else {
            endRow = 0;
        }
        return new CellRange(startRow, startColumn, endRow, endColumn);
    }
}
