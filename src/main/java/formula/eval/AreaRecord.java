package formula.eval;

import emo.doors.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

/**
 * An area of a sheet that one formula fills, as the formula engine keeps it: its first and last
 * row and column, the base cell the formula's relative references were written for, the sheet it
 * is on, and the ranges its references cover once spread across the area (rebuilt by
 * CellDrawing.rebuildRanges). A relative reference of the base cell's formula moves by the area's
 * offset from the base: with base row 2 and rows 2 to 5, a relative row 7 covers rows 7 to 10.
 */
public class AreaRecord extends CellArea {

    /** The first and last row and column of the area. */
    public int row, column, endRow, endColumn;
    /** The cell the formula's relative references were written for. */
    public int baseRow, baseColumn;
    /** The sheet the area is on. */
    public SheetModel2 sheet;
    /** The ranges the area's references cover; the same list as getRanges(). */
    public final Vector ranges;

    /**
     * The area from row, column to endRow, endColumn of the sheet, whose formula was written for
     * the cell baseRow, baseColumn.
     */
    public AreaRecord(SheetModel2 sheet, int row, int column, int endRow, int endColumn, int baseRow, int baseColumn) {
        super(column, row, endColumn, endRow);
        this.sheet = sheet;
        setModel(sheet);
        this.row = getStartRow();
        this.column = getLeft();
        this.endRow = getEndRow();
        this.endColumn = getRight();
        this.baseRow = baseRow;
        this.baseColumn = baseColumn;
        this.ranges = getRanges();
    }
}
