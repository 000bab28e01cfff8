/*
 * Holds an owning CellRange, four edge coordinates and a flags value.
 */
package app.sheet.filter2;

import emo.doors.CellRange;

public class Bounds {
	private CellRange owner;
	private int top;
	private int left;
	private int bottom;
	private int right;
	private int flags;
}
