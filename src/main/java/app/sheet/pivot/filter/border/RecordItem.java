/*
 * RecordItem is one stored child row of a BorderEdge: a value, a flag, a ranges array and an extra
 * number, saved into a SheetModel2 row whose id it keeps. save updates columns 1 to 4 when a row
 * exists and otherwise creates one, writing its new id into column 0.
 */
package app.sheet.pivot.filter.border;

import emo.interfaces.spreadsheet.SheetModel2;

public class RecordItem {
	private int value;
	private int[] ranges;
	private boolean flag;
	private int id;

	/**
	 * -2 unless given by the four-argument constructor or loaded from column 4.
	 */
	private int extra = -2;
	
	public RecordItem() {
	}

	public RecordItem(int value, int[] ranges, boolean flag) {
		this.value = value;
		this.ranges = ranges;
		this.flag = flag;
	}

	public RecordItem(int value, boolean flag, int[] ranges, int extra) {
		this.value = value;
		this.flag = flag;
		this.ranges = ranges;
		this.extra = extra;
	}

	public RecordItem(int id, SheetModel2 fb) {
		Object[] fs = fb.getRow(id);
		this.id = id;
		this.value = ((Integer) fs[1]).intValue();
		flag = ((Boolean) fs[2]).booleanValue();
		ranges = (int[]) fs[3];
		this.extra = ((Integer) fs[4]).intValue();
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int[] getRanges() {
		return ranges;
	}

	public void setRanges(int[] ranges) {
		this.ranges = ranges;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int save(SheetModel2 fb) {
		if (id != 0) {
			fb.setInt(id, 1, value);
			fb.setBoolean(id, 2, flag);
			fb.setValue(id, 3, ranges);
			fb.setInt(id, 4, extra);
		} else {
			Object[] arr = new Object[] { this.id, value, flag, ranges, extra };
			id = fb.indexOfAll(arr);
			fb.setInt(id, 0, id);
		}
		return id;
	}

	/**
	 * Only value, a cloned ranges array and flag are carried; the copy has id 0, so its save
	 * creates a new row, and its extra is back at -2.
	 */
	public RecordItem copy() {
		RecordItem ri = new RecordItem();
		ri.value = this.value;
		if (this.ranges != null) {
			ri.ranges = (int[]) this.ranges.clone();
		}
		ri.flag = this.flag;
		return ri;
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}
}
