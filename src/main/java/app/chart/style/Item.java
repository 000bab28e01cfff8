package app.chart.style;

import java.util.Vector;

/**
 * A custom slide show: a name and the ids of the slides it shows, in order (a slide may come more
 * than once). Documents keep their custom shows in entry table 81 of the store (app.format2.ItemList).
 */
public class Item implements Cloneable {

	private String name;

	private int[] slideIds = new int[0];

	public Item() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name a hyperlink to this show names it by. */
	public String getKey() {
		return name;
	}

	/** The slide ids in show order (a copy). */
	public int[] getSlideIds() {
		return slideIds.clone();
	}

	public void setIndexes(int[] ids) {
		slideIds = ids == null ? new int[0] : ids.clone();
	}

	/** Sets the slide ids from a vector of Integers. */
	public void setItems(Vector ids) {
		int[] a = new int[ids == null ? 0 : ids.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = ((Number) ids.get(i)).intValue();
		}
		slideIds = a;
	}

	public int getCount() {
		return slideIds.length;
	}

	public int getSlideCount() {
		return slideIds.length;
	}

	public int getSize() {
		return slideIds.length;
	}

	/** The last position in the show (-1 when it is empty). */
	public int getMaxColumn() {
		return slideIds.length - 1;
	}

	/** Puts the slide id at the position. */
	public void setColumnSize(int id, int pos) {
		slideIds[pos] = id;
	}

	/** Appends the slide id. */
	public void addColumnSize(int id) {
		int[] a = new int[slideIds.length + 1];
		System.arraycopy(slideIds, 0, a, 0, slideIds.length);
		a[slideIds.length] = id;
		slideIds = a;
	}

	/** Removes the slide at the position. */
	public void removeColumn(int pos) {
		int[] a = new int[slideIds.length - 1];
		System.arraycopy(slideIds, 0, a, 0, pos);
		System.arraycopy(slideIds, pos + 1, a, pos, a.length - pos);
		slideIds = a;
	}

	/** Removes every occurrence of the slide id. */
	public void removeSlide(int id) {
		int n = 0;
		int[] a = new int[slideIds.length];
		for (int v : slideIds) {
			if (v != id) {
				a[n++] = v;
			}
		}
		slideIds = java.util.Arrays.copyOf(a, n);
	}

	@Override
	public Object clone() {
		try {
			Item copy = (Item) super.clone();
			copy.slideIds = slideIds.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
