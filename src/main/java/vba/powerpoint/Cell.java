package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * Represents a cell within a table. A Cell object represents a single cell
 * within a table. A cell is where a row and column intersect.
 */
public class Cell extends OfficeBaseImpl {

	/**
	 * Class id of this wrapper.
	 */
	private static final short clsid = 4022;

	public Cell(Object parent, Object application) {
		super(parent, application);
	}

	/**
	 * @return Returns a Borders object that represents all four borders of a
	 *         cell.
	 */
	public Borders getBorders() {
		return (Borders) invoke(this, "getBordersImpl", null, null);
	}

	/**
	 * @return Returns a Borders object that represents all four borders of a
	 *         cell.
	 */
	public Borders getBordersImpl() {
		writeLog("Cell::getBorders");
		return null;
	}

	/**
	 * @return Returns True if the Cell is selected in the specified table. The
	 *         property is read-only.
	 */
	public boolean isSelected() {
		return (Boolean) invoke(this, "isSelectedImpl", null, null);
	}

	/**
	 * @return Returns True if the Cell is selected in the specified table. The
	 *         property is read-only.
	 */
	public boolean isSelectedImpl() {
		writeLog("Cell::isSelected");
		return false;
	}

	/**
	 * @return Returns the Shape object that contains the table cell. The
	 *         property is read-only.
	 */
	public Shape getShape() {
		// Calls getShapeImpl directly rather than through invoke, unlike the other accessors here.
		return getShapeImpl();
	}

	/**
	 * @return Returns the Shape object that contains the table cell. The
	 *         property is read-only.
	 */
	public Shape getShapeImpl() {
		writeLog("Cell::getShape");
		return null;
	}

	/**
	 * Merges the Cell object with another cell in the specified table.
	 * 
	 * @param mergeTo
	 *            The cell to merge to. A Cell object in the specified table.
	 */
	public void merge(Cell mergeTo) {
		invoke(this, "mergeImpl", new Class[] { Cell.class }, new Object[] { mergeTo });
	}

	/**
	 * Merges the Cell object with another cell in the specified table.
	 * 
	 * @param mergeTo
	 *            The cell to merge to. A Cell object in the specified table.
	 */
	public void mergeImpl(Cell mergeTo) {
		writeLog("Cell::merge(" + mergeTo + ")");
	}

	/**
	 * Selects the cell.
	 */
	public void select() {
		invoke(this, "selectImpl", null, null);
	}

	/**
	 * Selects the cell.
	 */
	public void selectImpl() {
		writeLog("Cell::select");
	}

	/**
	 * Splits the cell in a specified table into smaller cells that occupy the
	 * same amount of space.
	 * 
	 * @param numRows
	 *            The number of rows to split the cell into.
	 * @param numColumns
	 *            The number of columns to split the cell into.
	 */
	public void split(int numRows, int numColumns) {
		invoke(this, "splitImpl", new Class[] { int.class, int.class }, new Object[] { numRows, numColumns });
	}

	/**
	 * Splits the cell in a specified table into smaller cells that occupy the
	 * same amount of space.
	 * 
	 * @param numRows
	 *            The number of rows to split the cell into.
	 * @param numColumns
	 *            The number of columns to split the cell into.
	 */
	public void splitImpl(int numRows, int numColumns) {
		writeLog("Cell::split(" + numRows + "," + numColumns + ")");
	}
}
