/*
 * Binding holds one stored row of six columns: its own row id, an index, the row id of a
 * BorderEdge group, a count, a depth and a width. It is loaded from a SheetModel2 row by id and
 * written back by save, which saves the group first so the group's row id can go into column 2.
 * copy gives an unsaved duplicate with its own copy of the group.
 */
package app.sheet.filter2;

import app.sheet.pivot.filter.border.BorderEdge;
import emo.interfaces.spreadsheet.SheetModel2;

public class Binding {
	private int index;
	private BorderEdge group;
	private int count;
	private int id;
	private int depth;
	private int width;

	public Binding() {
	}

	/**
	 * An index of -1 starts with count 1; any other index leaves count at 0.
	 */
	public Binding(BorderEdge group, int index) {
		if (index == -1)
			count = 1;
		this.group = group;
		this.index = index;
	}

	/**
	 * Columns 1, 3, 4 and 5 are optional and leave their fields at 0 when not Integers, so rows of
	 * four or five columns load with depth or width 0; column 2 is read directly as the group's
	 * row id.
	 */
	public Binding(int id, SheetModel2 fb) {
		Object[] fs = fb.getRow(id);
		this.id = id;
		if (fs[1] instanceof Integer)
			index = ((Integer) fs[1]).intValue();
		group = new BorderEdge(((Integer) fs[2]).intValue(), fb);
		if (fs[3] instanceof Integer)
			count = ((Integer) fs[3]).intValue();
		if (fs.length > 4 && fs[4] instanceof Integer)
			depth = ((Integer) fs[4]).intValue();
		if (fs.length > 5 && fs[5] instanceof Integer)
			width = ((Integer) fs[5]).intValue();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public BorderEdge getGroup() {
		return group;
	}

	public void setGroup(BorderEdge group) {
		this.group = group;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int save(SheetModel2 fb) {
		// A non-zero id updates the existing row; with id 0 the row is created with 0 in column 0,
		// and the id from indexOfAll is then written there.
		if (id != 0) {
			fb.setInt(id, 1, index);
			fb.setInt(id, 2, group.save(fb));
			fb.setInt(id, 3, count);
			fb.setInt(id, 4, depth);
			fb.setInt(id, 5, width);
		} else {
			Object[] arr = new Object[] { id, index, group.save(fb), count,
					depth, width };
			id = fb.indexOfAll(arr);
			fb.setInt(id, 0, id);
		}
		return id;
	}

	public Binding copy() {
		Binding bind = new Binding();
		bind.index = index;
		bind.count = count;
		bind.group = group.copy();
		bind.depth = depth;
		bind.width = width;
		return bind;
	}
}
