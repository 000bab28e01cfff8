package emo.doors;

/**
 * A rectangle of cells that a paste or a filter covers; built like a CellRange from its first
 * row and column and its last row and column.
 */
public class Region extends CellRange {

	public Region(int startRow, int startColumn, int endRow, int endColumn) {
		super(startRow, startColumn, endRow, endColumn);
	}
}
