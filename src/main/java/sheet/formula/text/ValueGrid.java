package sheet.formula.text;

/**
 * Values laid out in rows and columns that a formula function reads by position: an array
 * (MatrixToken) or the cells of a referenced range (CellRangeIterator). Positions count from the
 * first row and column of the grid.
 */
public interface ValueGrid {

	/** The value at (row, col) of the grid, null where the grid holds none. */
	Object valueAt(int row, int col);
}
