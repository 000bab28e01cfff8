/*
 * Links a FilterColumn with a level, a start and an index, and converts to and from an int array
 * {level, start, index}. Each constructor that takes a column sets that column's type to 1.
 * toArray refreshes the level from the column first, so the stored level is the column's current
 * position.
 */
package app.sheet.filter2;

import app.sheet.filter.CellRangeResolver;

import java.util.Vector;

public class Ref {
	private FilterColumn attr;
	private int index = -1;
	private int level;
	private int start = -1;

    public int refreshLevel() {
        this.level = this.attr.findIndex();
        return this.level;
    }
	
	public FilterColumn getAttr() {
		return this.attr;
	}
	
	/**
	 * Asks the column each time instead of returning the cached level.
	 */
	public int getLevel() {
		return attr.findIndex();
	}

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return attr.getDisplayName();
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public int[] toArray() {
		return new int[] { refreshLevel(), start, index };
	}

	/**
	 * Start and index are copied, while the level comes from the new column.
	 */
	public Ref copyWith(FilterColumn attr) {
		Ref ref = new Ref(attr);
		ref.start = this.start;
		ref.index = this.index;
		return ref;
	}

	public Ref(FilterColumn attr) {
		level = attr.findIndex();
		this.attr = attr;
		this.attr.setType(1);
	}

	public Ref(FilterColumn attr, boolean ded) {
        level = attr.findIndex();
        this.attr = attr;
        this.attr.setType(1);
        index = attr.getLevel();
	}
	
	/**
	 * @param ided { level, start, index }
	 */
	public Ref(int[] ided, CellRangeResolver pi) {
		level = ided[0];
		attr = pi.setType(level);
		start = ided[1];
		index = ided[2];
		// When an index was stored and the column has selected items, every other unmarked item is
		// selected. The index is then cleared to -1 and the column is flagged as matching.
		if (index != -1 && attr.hasSelectedItems()) {
			Vector v = attr.getItems();
			for (int i = 0; i < v.size(); i++)
				if (i != index && !((ItemFlags) v.get(i)).isMarked())
					((ItemFlags) v.get(i)).setSelected(true);
			index = -1;
            this.attr.setHasMatch(true);
		}
    }
}
