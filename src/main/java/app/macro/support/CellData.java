/*
 * Holds one sheet element's attributes as plain fields behind the SheetAttributes interface, plus
 * an extra values array. Each setter stores its argument as given, and the matching getter returns
 * that same reference with no checks or copying. The index reads -1 until setIndex is called.
 */
package app.macro.support;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetAttributes;

public class CellData implements SheetAttributes{
	
	int index = -1;
	double number;
	String text;
	CellRange format;
	boolean enabled;
	Object content;
	SheetAttributes[][] grid;
	Object[] values;
	
	@Override
	public void setIndex(int ind){
		index = ind;
	}
	
	@Override
	public int getIndex(){
		return index;
	}	
	
	@Override
	public void setScale(double n){
		number = n;
	}
	
	@Override
	public double getScale(){
		return number;
	}
	
	@Override
	public void setLabel(String title){
		text = title;
	}
	
	@Override
	public String getLabel(){
		return text;
	}
	
	@Override
	public void setRangeAddress(CellRange rangeAddress){
		format = rangeAddress;
	}
	
	@Override
	public void setValue(Object o){
		content = o;
	}
	
	@Override
	public void setCells(SheetAttributes[][] attributes){
		grid = attributes;
	}
	
	@Override
	public CellRange getRangeAddress(){
		return format ;
	}
	
	@Override
	public void setEnabled(boolean flag){
		enabled = flag;
	}

	@Override
	public boolean isEnabled(){
		return enabled;
	}
	
	@Override
	public Object getValue(){
		return content;
	}
	
	public void setValues(Object[] o){
		values = o;
	}

	public Object[] getValues(){
		return values;
	}
}
