package emo.doors;

/**
 * A table of a workbook document read row by row: each row an array of entries, of its own
 * length. BaseSheet, the DoorData implementation, is one.
 */
public interface DataStore {

	/** One past the last row written. */
	int getRowCount();

	/** One past the last column written in row. */
	int getColumnCount(int row);

	/** The number of entries held in row. */
	int getRowLength(int row);

	/** The entries held in row (its length is getRowLength(row)). */
	Object[] getRow(int row);

	Object getValue(int row, int column);

	/** The type of the table (the door type of its header). */
	int getDoorType();

	/** The store this one belongs to, or null. */
	DataStore getParent();
}
