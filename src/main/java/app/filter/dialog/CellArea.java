/*
 * Plain holder of a cell vector, kind, sheet reference and bounds, bound at construction to an
 * AreaOwner that cannot change.
 */
package app.filter.dialog;

import app.sheet.data.fill.SheetRange;

import java.util.Vector;

public class CellArea{	
	public Vector cells;
    public int kind;
	public SheetRange sheetRef;
	public int[] bounds;
	final AreaOwner owner;
	
	public CellArea(AreaOwner owner){
		this.owner = owner;
	}
}
