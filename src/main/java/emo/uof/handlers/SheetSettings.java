/*
 * Mutable record of public fields with no logic: flags, counts, names, IntList ranges and untyped
 * Vectors, plus a RangeInfo and an int array. Nothing is initialised, so references start null,
 * numbers zero and flags false until set.
 */
package emo.uof.handlers;

import app.doc.model.CellRef;
import app.format2.IntList;

import java.util.Vector;

public class SheetSettings {

	public boolean frozen;
	public String sheetName;

	public IntList startRange;

	public IntList endRange;
	public boolean locked;
	public boolean selected;
	

	public Vector items;

	public int index;
	public int rowCount;
	public int columnCount;

	public int firstRow;

	public int lastRow;

	public IntList anchor;

	public CellRef chart;

	public String title;

	public boolean visible;

	public int revision;

	public Vector shapesList;
	
	public int zOrder;

	public Vector children;

	public Vector rows;
	
	public RangeInfo rangeInfo;

	public int[] indices;
}
