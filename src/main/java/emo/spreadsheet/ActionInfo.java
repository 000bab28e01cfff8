/*
 * Holds the details of one sheet action: its kind, name, label, affected sheet models and a free
 * data object. It is passed to SheetActionListener.onSheetAction. Every setter except setData is
 * package-private, so only classes in this package can fill in the other fields.
 */
package emo.spreadsheet;

import emo.interfaces.spreadsheet.SheetModel2;

public class ActionInfo {

	/**
	 * These are candidate values for type, but setType accepts any int and does not check it
	 * against them.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	
	
	private int type;
	
	private int count;
	
	private SheetModel2[] cells;
	
	private String name;
	
	private String label;
	
	private Object data;

	void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}

	void setCells(SheetModel2[] cells) {
		this.cells = cells;
	}

	public SheetModel2[] getCells() {
		return cells;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
	
}
