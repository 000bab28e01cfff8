package app.sheet.paste;

import emo.interfaces.spreadsheet.Workbook;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ClipRange;
import emo.interfaces.spreadsheet.Sheet;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * A block of cells of one sheet taken for a cut, a copy or a move, seen through the sheet and
 * workbook of the macro model. Its cells, its checks and its cache are those of a {@link CellBlock}
 * over the same area; the public fields give the area as the move code reads it.
 */
public class ClipRangeImpl implements ClipRange {

    /** The first row and column of the area, and how many rows and columns it spans. */
    public int startRow;
    public int startColumn;
    public int rowCount;
    public int columnCount;

    /** The rows of the area that are shown (hidden rows left out). */
    public int rowSpan;

    /** The position of the sheet in its workbook, and the name of the workbook the block keys on. */
    public int sheetIndex;
    public String sheetName;

    private final Sheet sheet;
    private final CellBlock block;

    /**
     * The area of rowCount x columnCount cells whose first cell is (startRow, startColumn), on a
     * sheet given both as the macro model's sheet and as the sheet model.
     */
    public ClipRangeImpl(Sheet sheet, SheetModel2 model, int startRow, int startColumn, int rowCount, int columnCount) {
        this.sheet = sheet;
        this.block = new CellBlock(sheet.getBook(), model, startRow, startColumn, startRow + rowCount - 1,
                startColumn + columnCount - 1);
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.rowSpan = block.visibleWidth;
        this.sheetIndex = sheet.getIndex();
        this.sheetName = block.getName();
    }

    public Sheet getSheet() {
        return sheet;
    }

    public Workbook getWorkbook() {
        return sheet.getWorkbook();
    }

    /** Whether the block's workbook has a name (the block keys on it). */
    public boolean getName() {
        return sheetName != null;
    }

    /** The area as a range, ends included. */
    public Object getArea() {
        return new CellRange(startRow, startColumn, startRow + rowCount - 1, startColumn + columnCount - 1);
    }

    /** Whether the block is the whole sheet, every row and every column. */
    public boolean isWholeSheet() {
        return rowCount == CellRange.MAX_ROW + 1 && columnCount == CellRange.MAX_COLUMN + 1;
    }

    /**
     * Checks the block as the source of a cut or copy: "CORRECT", or the key of the message that
     * says why not (flag bit 0x1: locked cells).
     */
    public String checkSource(byte flag, boolean select) {
        return block.checkFlags(flag, select);
    }

    /**
     * Checks the block as the target of a paste or move from src: "CORRECT", or the key of the
     * message that says why not (flag bit 0x1: locked cells, 0x2: cells that may not change).
     */
    public String checkTarget(ClipRangeImpl src, byte flag) {
        return block.checkConflicts(src.block, flag);
    }

    public Object check(byte flag) {
        return block.formatLabel(flag);
    }

    public int getRowTotal() {
        return startRow;
    }

    public int getColumnTotal() {
        return startColumn;
    }

    public int getPageCount() {
        return rowCount;
    }

    public int getFirstRow() {
        return columnCount;
    }

    public int getColumnSpan() {
        return block.visibleHeight;
    }

    public int getSheetCount() {
        return block.getSheetCount();
    }

    /** Takes the cells of the block into its cache (a copy into the given Document2, when there is one). */
    public void selectRange(Object target) {
        block.selectRange((Document2) target);
    }

    /** Whether the block holds its cells cell by cell. */
    public boolean isGridLines() {
        return block.isGridLines();
    }

    public Object getCellAt(Object source, int row, int col) {
        return block.getCellAt((Document2) source, row, col);
    }
}
