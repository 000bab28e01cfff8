/*
 * Exposes a worksheet's tab color to macro code. The color getter and setter pass values straight
 * through to the worksheet, and the setter casts its argument to java.awt.Color, so a non-null
 * value of another type throws ClassCastException. The color index getter returns a fixed constant
 * without reading the worksheet, and its setter passes null to setTabColor whatever value it
 * receives.
 */
package vba.excel;

import emo.interfaces.ss.ma.MWorksheet;

import java.awt.Color;

import vba.office.OfficeBaseImpl;

public class Tab extends OfficeBaseImpl {
	private static final short clsid = 2197; 	
	/**
	 * Worksheet whose tab color is read and written, set once by the constructor.
	 */
	private MWorksheet mWorksheet = null;
	
	public Tab(Object application, Object parent, MWorksheet worksheet ) {
		super(application, parent); 
		mWorksheet = worksheet;
	}
	public Object getColor() {
		return (Object)invoke(this, "getColorImpl", null, null); 
	}
	public Object getColorImpl() {
		writeLog("Tab::getColor");
		return mWorksheet.getTabColor(); 
	}
	public void setColor(Object value) { 
		invoke(this, "setColorImpl", new Class[] {Object.class}, new Object[] {value});
	} 
	public void setColorImpl(Object value) { 
		writeLog("Tab::setColor(" + value + ")");
		mWorksheet.setTabColor((Color)value); 
	} 
	public int getColorIndex() {
		return ((Integer)invoke(this, "getColorIndexImpl", null, null)).intValue(); 
	}
	public int getColorIndexImpl() {
		writeLog("Tab::getColorIndex"); 
		// A fixed value; the worksheet is not consulted.
		return 4142;
	}

	public void setColorIndex(int value) { 
		invoke(this, "setColorIndexImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	public void setColorIndexImpl(int value) { 
		writeLog("Tab::setColorIndex(" + value + ")");
		// The value is only logged; the tab color is set to null.
		mWorksheet.setTabColor(null); 
	} 	
}
