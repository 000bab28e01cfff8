package emo.interfaces.ss.ma;

/**
 * Follows the scrolling of a sheet view, by rows and by columns, and updates what depends on it.
 */
public interface SelectionSink {
	void scroll(int column, int row);
	boolean isActive();
	void scrollRows(int row);
	void scrollColumns(int column);
	void update();
}
