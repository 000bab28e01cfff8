package emo.interfaces.spreadsheet;

import java.util.EventObject;

/**
 * A change of a sheet (its rows or their state) as its listeners are told of it; the source is
 * the sheet model that changed.
 */
public class SheetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SheetEvent(Object source) {
		super(source);
	}
}
