package emo.ebeans.data;

import java.lang.reflect.Array;

/**
 * The keeper of the tool bars of a frame: a bar asks it for its title, its flags, whether the bars
 * are locked, and the width the user gave it; it is told when a bar is closed or must be shown anew.
 */
public abstract class AbstractBarManager {

	/** The width the user gave each bar (by its index), 0 where none was given. */
	private int[] widths = new int[0];

	/** Whether the bars keep their docks and places (no dragging). */
	public abstract boolean isLocked();

	/** The extended flags of the bar under the mask. */
	public abstract int getExFlag(int id, int mask);

	public abstract String getTitle(int id);

	/** Hides the bar with the id. */
	public abstract void closeToolBar(int id);

	/** Puts the shown bars into their docks anew. */
	public abstract void update();

	/**
	 * The width the user gave the bar, or 0 where it takes its preferred width.
	 */
	public int getWidth(int id) {
		return id >= 0 && id < widths.length ? widths[id] : 0;
	}

	/**
	 * Keeps the width the user gave the bar (0: its preferred width again).
	 */
	public void setWidth(int id, int width) {
		if (id < 0) {
			return;
		}
		if (id >= widths.length) {
			int[] w = new int[id + 1];
			System.arraycopy(widths, 0, w, 0, widths.length);
			widths = w;
		}
		widths[id] = width < 0 ? 0 : width;
	}

	/**
	 * An array (Object[], int[], short[] or any other) with count entries inserted at index
	 * (count &gt; 0, left empty) or -count entries removed there (count &lt; 0). A null array, or
	 * one that is not an array, is handed back as it is; so is the array when count is 0.
	 */
	public static Object expandArray(Object array, int index, int count) {
		if (array == null || !array.getClass().isArray() || count == 0) {
			return array;
		}
		int length = Array.getLength(array);
		if (index < 0) {
			index = 0;
		} else if (index > length) {
			index = length;
		}
		if (count < 0 && index - count > length) {
			count = index - length;
		}
		Object result = Array.newInstance(array.getClass().getComponentType(), length + count);
		System.arraycopy(array, 0, result, 0, index);
		if (count > 0) {
			System.arraycopy(array, index, result, index + count, length - index);
		} else {
			System.arraycopy(array, index - count, result, index, length - index + count);
		}
		return result;
	}
}
