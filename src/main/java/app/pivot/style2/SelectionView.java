package app.pivot.style2;

import app.sheet.filter2.FilterColumn;

import java.util.Vector;

/**
 * The state of one field's filter drop-down: the filter controller fills it and the filter menu
 * builds its items from it. Anchor is the check state, row the sort kind, column the filter type;
 * the index slots hold the date and value filter kinds.
 */
public abstract class SelectionView
{
	public abstract void setAnchor(int value);

	public abstract int getAnchor();

	public abstract void setRow(int value);

	public abstract int getRow();

	public abstract void setColumn(int value);

	public abstract int getColumn();

	public abstract void setIndex(int value);

	public abstract int getIndex();

	/**
	 * Sets the primary index slot, or the alternate one when secondFlag is true.
	 */
	public abstract void setRowFlag(int value, boolean secondFlag);

	/**
	 * Reads the primary index slot, or the alternate one when secondFlag is true.
	 */
	public abstract int countItems(boolean secondFlag);

	public abstract void setItems(Vector values);

	public abstract Vector getItems();

	public abstract void setSelectedIndices(int[] indices);

	public abstract int[] getSelectedIndices();

	public abstract String getText();

	public abstract void setText(String value);

	public abstract String[] getNames();

	public abstract void setNames(String[] names);

	public abstract boolean isResizable();

	public abstract void setResizable(boolean value);

	public abstract boolean isMoving();

	public abstract void setMoving(boolean value);

	public abstract void setRenderer(FilterColumn value);

	public abstract FilterColumn getRenderer();
}
