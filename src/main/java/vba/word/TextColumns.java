/*
 * Exposes column layout settings to the scripting layer. Each public method forwards to the Impl
 * of the same name through invoke, and each Impl logs the call before it reads or writes a field
 * of this object. The values set here stay on this object, and nothing shown passes them on.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TextColumns extends OfficeBaseImpl {
	private static final short clsid = 233;
	public TextColumns(Application app, Object parent) {
		super(app, parent);
	}
	
	public int getCount(){
		// The Impl's int is unboxed here, so a null from invoke would throw NullPointerException;
		// the same holds for every primitive getter below.
		return (Integer)invoke(this, "getCountImpl", null,null);
	}
	
	public int getCountImpl(){
		writeLog("TextColumns::getCount");
		return 0;
	}
	
	/**
	 * Each of these settings starts at 0 and returns the last value set; no range is checked, so
	 * any int is stored as given.
	 */
	private int evenlySpace;
	public void setEvenlySpace(int evenlySpace){
		invoke(this, "setEvenlySpaceImpl", new Class[]{int.class},new Object[]{evenlySpace});
	}
	
	public void setEvenlySpaceImpl(int evenlySpace){
		writeLog("TextColumns::setEvenlySpace("+evenlySpace+")");
		this.evenlySpace = evenlySpace;
	}
	
	public int getEvenlySpace(){
		return (Integer)invoke(this, "getEvenlySpaceImpl", null,null);
	}
	
	public int getEvenlySpaceImpl(){
		writeLog("TextColumns::getEvenlySpace");
		return this.evenlySpace;
	}
	
	private int flowDirection;
	public void setFlowDirection(int flowDirection){
		invoke(this, "setFlowDirectionImpl", new Class[]{int.class},new Object[]{flowDirection});
	}
	
	public void setFlowDirectionImpl(int flowDirection){
		writeLog("TextColumns::setFlowDirection("+flowDirection+")");
		this.flowDirection = flowDirection;
	}
	
	public int getFlowDirection(){
		return (Integer)invoke(this, "getFlowDirectionImpl", null,null);
	}
	
	public int getFlowDirectionImpl(){
		writeLog("TextColumns::getFlowDirection");
		return this.flowDirection;
	}
	
	private int lineBetween;
	public void setLineBetween(int lineBetween){
		invoke(this, "setLineBetweenImpl", new Class[]{int.class},new Object[]{lineBetween});
	}
	
	public void setLineBetweenImpl(int lineBetween){
		writeLog("TextColumns::setLineBetween("+lineBetween+")");
		this.lineBetween = lineBetween;
	}
	
	public int getLineBetween(){
		return (Integer)invoke(this, "getLineBetweenImpl", null,null);
	}
	
	public int getLineBetweenImpl(){
		writeLog("TextColumns::getLineBetween");
		return this.lineBetween;
	}
	
	/**
	 * Spacing is taken as an int but kept and returned as a double, so setting 12 reads back 12.0.
	 */
	private double spacing;
	public void setSpacing(int spacing){
		// The Class array has to keep naming int.class for as long as setSpacingImpl takes an int,
		// even though the getter side uses double.
		invoke(this, "setSpacingImpl", new Class[]{int.class},new Object[]{spacing});
	}
	
	public void setSpacingImpl(int spacing){
		writeLog("TextColumns::setSpacing("+spacing+")");
		this.spacing = spacing;
	}
	
	public double getSpacing(){
		return (Double)invoke(this, "getSpacingImpl", null,null);
	}
	
	public double getSpacingImpl(){
		writeLog("TextColumns::getSpacing");
		return this.spacing;
	}
	
	private double width;
	public void setWidth(double width){
		invoke(this, "setWidthImpl", new Class[]{double.class},new Object[]{width});
	}
	
	public void setWidthImpl(double width){
		writeLog("TextColumns::setWidth("+width+")");
		// Narrowed to float before it is stored, unlike spacing, so 0.1 reads back as
		// 0.10000000149011612.
		this.width = (float)width;
	}
	
	public double getWidth(){
		return (Double)invoke(this, "getWidthImpl", null,null);
	}
	
	public double getWidthImpl(){
		writeLog("TextColumns::getWidth");
		return this.width;
	}
	
	private TextColumn textColumn;
	public TextColumn add(Object width, Object evenlySpaced, Object startNew){
		return (TextColumn)invoke(this, "addImpl", new Class[]{Object.class,Object.class,Object.class},
				new Object[]{width,evenlySpaced,startNew});
	}
	
	public TextColumn addImpl(Object width, Object evenlySpaced, Object startNew){
		writeLog("TextColumns::add("+width+","+evenlySpaced+","+startNew+")");
		return this.textColumn;
	}
	
	public TextColumn getItem(int index){
		return (TextColumn)invoke(this, "getItemImpl", new Class[]{int.class},new Object[]{index});
	}
	
	public TextColumn getItemImpl(int index){
		writeLog("TextColumns::getItem("+index+")");
		return this.textColumn;
	}
	
	public void setCount(int count){
		invoke(this, "setCountImpl", new Class[]{int.class},new Object[]{count});
	}
	
	public void setCountImpl(int count){
		writeLog("TextColumns::setCount("+count+")");
	}

}
