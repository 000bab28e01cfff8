/*
 * Event carrying a source plus a row and a column, both -1 until set. setIndexes retargets the
 * source and both indexes at once, so one instance can be reused. clearSource drops the source
 * reference.
 */
package app.attrs;

import java.util.EventObject;

public class IndexChangeEvent extends EventObject {
	private int row = -1;
	private int col = -1;

	/**
	 * Creates a new <code>IndexChangeEvent</code> object.
	 *
	 * @param source 事件源
	 */
	public IndexChangeEvent(Object source) {
		super(source);

	}

	public void setIndexes(Object source, int row, int col) {
		this.source = source;
		this.row = row;
		this.col = col;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	/**
	 * 设置 row
	 */
	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * 设置 col
	 */
	public void setCol(int col) {
		this.col = col;
	}

	public void clearSource() {
		source = null;
	}
}
