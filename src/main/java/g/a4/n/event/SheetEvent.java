/*
 * Event that names a sheet and an index. The sheet is stored as Object and cast when it is read.
 */
package g.a4.n.event;

import emo.interfaces.spreadsheet.SheetModel2;

import java.util.EventObject;

public class SheetEvent extends EventObject {

	private Object sheet;
	
	private int index;

	public SheetEvent(Object source, Object sheet, int index) {
		super(source);
        this.sheet = sheet;
        this.index = index;
	}
	
	/**
	 * Throws ClassCastException if the stored object is not a SheetModel2.
	 */
	public SheetModel2 getSheet() {
		return (SheetModel2) sheet;
	}

	public int getIndex() {
		return index;
	}

}
