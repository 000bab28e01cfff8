/*
 * Holds one clipboard cell's value, style, border, text, flags and state; setting the value
 * recomputes the item and column counts from it.
 */
package app.sheet.paste;

import app.format2.CellStyle2;
import app.hyperlink.dialog.BorderState;
import app.attrs.RowSpanElement;

import java.util.Vector;

public class ClipCellData {
	// ClipCellData[]的长度
	private int itemCount;
	// ClipCellData[]中所有项的最大长度
	private int columnCount;
	private Object value;
	private CellStyle2 format;
	private BorderState border;
	private String text;
	private int flags;
	private int state;

	protected int getItemCount() {
		return itemCount;
	}

	protected void setItemCount(int columnCount) {
		this.itemCount = columnCount;
	}

	protected void setColumnCount(int itemCount) {
		this.columnCount = itemCount;
	}

	protected int getColumnCount() {
		return columnCount;
	}

	protected void setValue(Object value) {
		this.value = value;
		updateCounts(value);
	}

	protected Object getValue() {
		return value;
	}

	protected void setFormat(CellStyle2 format) {
		this.format = format;
	}

	protected CellStyle2 getFormat() {
		return format;
	}

	protected void setBorder(BorderState border) {
		this.border = border;
	}

	protected BorderState getBorder() {
		return border;
	}

	void setText(String txt) {
		text = txt;
	}

	String getText() {
		return text;
	}

	/**
	 * A row-span element counts as a 1 by 1 item. In a Vector, each row-span element adds one
	 * item, and each nested grid adds its row count and widens columnCount to its first row's
	 * length. So one element plus a 3 by 4 grid gives 4 and 4. Any other value leaves the counts
	 * unchanged, and nested grids need at least one row.
	 */
	private void updateCounts(Object value) {
		if (value instanceof RowSpanElement) {
			itemCount = 1;
			columnCount = 1;
		}
		else if (value instanceof Vector) {
			itemCount = 0;
			columnCount = 0;
			Vector v = (Vector) value;
			int length = v.size();
			for (int i = 0; i < length; i++) {
				Object o = v.get(i);
				if (o instanceof RowSpanElement)
				itemCount++;
				else if (o instanceof ClipCellData[][]) {
					ClipCellData[][] ccds = (ClipCellData[][])o;
					itemCount += ccds.length;
					columnCount = Math.max(columnCount, ccds[0].length);
				}
			}
		}
	}

	protected void setFlags(int flags) {
		this.flags = flags;
	}

	protected int getFlags() {
		return flags;
	}

	protected void setState(int state) {
		this.state = state;
	}

	protected int getState() {
		return state;
	}
}
