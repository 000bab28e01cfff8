/*
 * Holds the space after and the width of one text column. Each public accessor forwards to its
 * Impl through invoke, and the Impl logs the call and then reads or writes a field.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TextColumn extends OfficeBaseImpl {
	private static final short clsid = 232;
	public TextColumn(Application app, Object parent) {
		super(app, parent);
	}
	
	private double spaceAfter;
	public void setSpaceAfter(double spaceAfter){
		invoke(this, "setSpaceAfterImpl", new Class[]{double.class},new Object[]{spaceAfter});
	}
	
	public void setSpaceAfterImpl(double spaceAfter){
		writeLog("TextColumn::setSpaceAfter("+spaceAfter+")");
		// The value is narrowed to float before it is stored, so it reads back with float
		// precision: 0.1 returns 0.10000000149011612.
		this.spaceAfter = (float)spaceAfter;
	}
	
	public double getSpaceAfter(){
		return (Double)invoke(this, "getSpaceAfterImpl", null, null);
	}
	
	public double getSpaceAfterImpl(){
		writeLog("TextColumn::getSpaceAfter");
		return this.spaceAfter;
	}
	
	private double width;
	public void setWidth(double width){
		invoke(this, "setWidthImpl", new Class[]{double.class},new Object[]{width});
	}
	
	public void setWidthImpl(double width){
		writeLog("TextColumn::setWidth("+width+")");
		// Same float narrowing as for spaceAfter.
		this.width = (float)width;
	}
	
	public double getWidth(){
		return (Double)invoke(this, "getWidthImpl", null, null);
	}
	
	public double getWidthImpl(){
		writeLog("TextColumn::getWidth");
		return this.width;
	}

}
