/*
 * Gives do-nothing defaults for five CellOperations methods, so a subclass overrides only what it
 * needs. fillRange does nothing, the lookups return null, and both counts return -1. The class
 * stays abstract, leaving the rest of CellOperations, such as getLayoutMode, to subclasses.
 */
package emo.spreadsheet;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import app.format2.CellStyle2;

public abstract class SheetEventAdapter implements CellOperations {

	
	public void fillRange(SheetModel2 model2, CellRange[] range,
			int type, int offset, int value, Object obj) {
		
	}

	
	public CellStyle2 resolveBounds(SheetModel2 model2, int type,
			int row, CellStyle2 style) {
		return null;
	}

	
	public CellRange[] mapCells(SheetModel2 model2, CellRange[] range,
			Object obj, int type) {
		return null;
	}

	
	public int countRows(SheetModel2 model2, int intputStart, int inputEnd) {
		return -1;
	}

	
	public int countColumns(SheetModel2 model2, int intputStart, int inputEnd) {
		return -1;
	}

}
