package emo.interfaces.ss.ma;

/**
 * Moves the active cell of a sheet view and refreshes the view while it is active.
 */
public interface SelectionControl {
	void moveTo(int row, int column);
	boolean isActive();
	void setRow(int row);
	void setColumn(int column);
	void refreshIfActive();
}
