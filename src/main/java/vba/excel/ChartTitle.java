/*
 * Exposes a chart title to macro code as an object whose properties read and write an underlying
 * LeaderResolver. Each public member forwards to a matching ...Impl method through the inherited
 * invoke, passing that method's name, parameter types and arguments, then casts or unboxes what
 * comes back. The Impl method logs the call and does the work. Text, position, size, orientation,
 * shadow, fill, alignment, deletion and selection go to the resolver, while Font, ChartFillFormat
 * and Characters wrappers are built over the same title. Most Impl methods dereference the
 * resolver without a null check, so it must be supplied at construction.
 */
package vba.excel;

import app.model.attr.AttributeSink;
import tools.office.chart.LeaderResolver;
import tools.office.chart.TitleAlignment;

import vba.office.OfficeBaseImpl;

public class ChartTitle extends OfficeBaseImpl {
	private static final short clsid = 2033;
	/**
	 * The application and parent are kept here as well as in the superclass so that Font and
	 * ChartFillFormat can be built with the same pair.
	 */
	Object app;
	Object parent;
	/**
	 * Title model used by nearly every Impl method and handed on to the Font and Characters
	 * wrappers this class builds.
	 */
	LeaderResolver mTitle;
	public ChartTitle(Object theapp, Object theparent, LeaderResolver chartTitle){
		super(theapp, theparent);
		this.app = theapp;
		this.parent = theparent;
		mTitle = chartTitle;
	}
	public void setAutoScaleFont(boolean autoscale){
		invoke(this,"setAutoScaleFontImpl", new Class[]{boolean.class}, new Object[]{autoscale});
	}
	public void setAutoScaleFontImpl(boolean autoscale){
		writeLog("ChartTitle::setAutoScaleFont("+autoscale+")");	
	}
	public boolean isAutoScaleFont(){
		return ((Boolean) invoke(this,"isAutoScaleFontImpl", null, null)).booleanValue();
	}
	public boolean isAutoScaleFontImpl(){
		writeLog("ChartTitle::isAutoScaleFont");	
		return false;
	}	
	public Border getBorder(){
		return (Border)invoke(this,"getBorderImpl", null, null);
	}	
	public Border getBorderImpl(){
		writeLog("ChartTitle::getBorder");
		return null;
	}	
	
	/**
	 * setCaption and setText both end in setTitleText, so either one writes the same text and
	 * either getter reads it back.
	 */
	public void setCaption(String caption){
		invoke(this,"setCaptionImpl", new Class[]{String.class}, new Object[]{caption});
	}	
	public void setCaptionImpl(String caption){
		writeLog("ChartTitle::setCaption(" + caption +")");
		mTitle.setTitleText(caption);
	}	
	public String getCaption(){
		return (String)invoke(this,"getCaptionImpl", null, null);
	}	
	public String getCaptionImpl(){
		writeLog("ChartTitle::getCaption");
		return mTitle.getTitleText();
	}	
	
	/**
	 * Built on first use and then reused; start and length are only logged, so getCharacters(1,3)
	 * and getCharacters(5,2) return the same object over the whole title.
	 */
	Characters characters;
	public Characters getCharacters(Object start, Object length){
		return (Characters)invoke(this,"getCharactersImpl", new Class[]{Object.class, Object.class}, new Object[]{start, length});
	}
	public Characters getCharactersImpl(Object start, Object length){
		writeLog("ChartTitle::getCharacters("+start+","+length+")");
		if (characters == null){
			characters = new Characters(this.getApplication(), this, mTitle);
		}
		return characters;
	}	
	
	public ChartFillFormat getFill(){
		return (ChartFillFormat)invoke(this,"getFillImpl", null, null);		
	}
	public ChartFillFormat getFillImpl(){
		writeLog("ChartTitle::getFill");
		// A new ChartFillFormat is made on each call, but only when the title already has a fill
		// attribute; with none, the caller gets null rather than an empty format. The format
		// receives this title as its owner, whose getFillAttribute and setFill reach the
		// resolver's attribute.
		if (mTitle.getFillAttribute() != null){
			return new ChartFillFormat(app, parent, this);
		}else
			return null;
	}	

	public AttributeSink getFillAttribute(){
		return (AttributeSink)invoke(this,"getFillAttributeImpl", null, null);
	}
	public AttributeSink getFillAttributeImpl(){
		writeLog("ChartTitle::getFillAttribute");
		return mTitle.getFillAttribute();
	}
	
	public void setFill(AttributeSink border){
		invoke(this,"setFillImpl", new Class[]{AttributeSink.class}, new Object[]{border});
	}
	public void setFillImpl(AttributeSink border){
		writeLog("ChartTitle::setFill("+border+")");
		mTitle.setFillAttribute(border);
	}
	public Font getFont(){
		return (Font)invoke(this,"getFontImpl", null, null);
	}
	public Font getFontImpl(){
		writeLog("ChartTitle::getFont");
		// A fresh Font is created on every call, so two calls give distinct objects over the same
		// title.
		return new Font(app, parent, mTitle);
	}	
	public void setHorizontalAlignment(Object alignment){
		invoke(this,"setHorizontalAlignmentImpl", new Class[]{Object.class}, new Object[]{alignment});
	}
	public void setHorizontalAlignmentImpl(Object alignment){
		writeLog("ChartTitle::setHorizontalAlignment("+alignment+")");
		// Any non-Number input, including null, falls back to 0; a Number is truncated by
		// intValue, so 2.7 becomes 2 and -1.5 becomes -1.
		int align = 0;
		if (alignment instanceof Number){
			align = ((Number)alignment).intValue();
		}
		TitleAlignment a = mTitle.getAlignment();
		// If the resolver has no TitleAlignment, the value is dropped without any error.
		if (a != null)
			a.setHorizontal(align);
	}	
	
	public Object getHorizontalAlignment(){
		return invoke(this,"getHorizontalAlignmentImpl", null, null);
	}
	public Object getHorizontalAlignmentImpl(){
		writeLog("ChartTitle::getHorizontalAlignment");
		TitleAlignment a = mTitle.getAlignment();
		// With no alignment object this returns a boxed Integer 0, the same value the setter uses
		// for non-numeric input; otherwise it returns the resolver's current horizontal value.
		if (a == null) return 0;
		else
			return a.getHorizontal();
	}
	public Interior getInterior(){
		return (Interior)invoke(this,"getInteriorImpl", null, null);
	}
	public Interior getInteriorImpl(){
		writeLog("ChartTitle::getInterior");
		return null;
	}	
	
	public void setLeft(double left){
		// The value is boxed to match the double.class type passed alongside it; getLeft below
		// casts the result back to Double before unboxing.
		invoke(this,"setLeftImpl", new Class[]{double.class}, new Object[]{new Double(left)});
	}
	public void setLeftImpl(double left){
		writeLog("ChartTitle::setLeft("+left+")");
		mTitle.setLeft(left);
	}
	public double getLeft(){
		// The cast expects invoke to return the Impl's double in boxed Double form.
		return ((Double)invoke(this,"getLeftImpl", null, null)).doubleValue();
	}
	public double getLeftImpl(){
		writeLog("ChartTitle::getLeft");
		return mTitle.getLeft();
	}	
	
	public String getName(){
		return (String)invoke(this,"getNameImpl", null, null);
	}
	public String getNameImpl(){
		writeLog("ChartTitle::getName");
		return "";
	}	
	
	public void setOrientation(int orientation){
		invoke(this,"setOrientationImpl", new Class[]{int.class}, new Object[]{new Integer(orientation)});
	}
	public void setOrientationImpl(int orientation){
		writeLog("ChartTitle::setOrientation("+orientation+")");
		// The int is passed to the resolver unchanged, and getOrientation returns whatever the
		// resolver reports, as an Object.
		mTitle.setOrientation(orientation);
	}		

	public Object getOrientation(){
		return invoke(this,"getOrientationImpl", null, null);
	}
	public Object getOrientationImpl(){
		writeLog("ChartTitle::getOrientation");
		return mTitle.getOrientation();
	}	
	
	public void setReadingOrder(Object order){
		invoke(this,"setReadingOrderImpl", new Class[]{Object.class}, new Object[]{order});
	}
	public void setReadingOrderImpl(Object order){
		writeLog("ChartTitle::setReadingOrder("+order+")");
	}	
	public int getReadingOrder(){
		return ((Integer)invoke(this,"getReadingOrderImpl", null, null)).intValue();
	}	
	public int getReadingOrderImpl(){
		writeLog("ChartTitle::getReadingOrder");
		return 0;
	}	
	
	public void setShadow(boolean shadow){
		invoke(this,"setShadowImpl", new Class[]{boolean.class}, new Object[]{new Boolean(shadow)});
	}
	public void setShadowImpl(boolean shadow){
		writeLog("ChartTitle::setShadow("+shadow+")");
		// The shadow flag is stored on the resolver and read back by isShadowImpl.
		mTitle.setShadow(shadow);
	}	
	public boolean isShadow(){
		return ((Boolean)invoke(this,"isShadowImpl", null, null)).booleanValue();
	}
	public boolean isShadowImpl(){
		writeLog("ChartTitle::isShadow");
		return mTitle.isShadow();
	}	

	public void setText(String text){
		invoke(this,"setTextImpl", new Class[]{String.class}, new Object[]{text});
	}	
	public void setTextImpl(String text){
		writeLog("ChartTitle::setText("+ text +")");
		mTitle.setTitleText(text);
	}	
	public String getText(){
		return (String)invoke(this,"getTextImpl", null, null);
	}	
	public String getTextImpl(){
		writeLog("ChartTitle::getText");
		return mTitle.getTitleText();
	}		
	
	public void setVerticalAlignment(Object alignment){
		invoke(this,"setVerticalAlignmentImpl", new Class[]{Object.class}, new Object[]{alignment});
	}
	public void setVerticalAlignmentImpl(Object alignment){
		writeLog("ChartTitle::setVerticalAlignment("+alignment+")");
		// Uses the same conversion and silent-drop rules as horizontal alignment, applied to the
		// vertical setting.
		int align = 0;
		if (alignment instanceof Number){
			align = ((Number)alignment).intValue();
		}
		TitleAlignment a = mTitle.getAlignment();
		if (a != null)
			a.setVertical(align);		
	}	
	
	public Object getVerticalAlignment(){
		return invoke(this,"getVerticalAlignmentImpl", null, null);
	}
	public Object getVerticalAlignmentImpl(){
		writeLog("ChartTitle::getVerticalAlignment");
		TitleAlignment a = mTitle.getAlignment();
		// Returns 0 when there is no alignment object, mirroring getHorizontalAlignmentImpl.
		if (a == null) return 0;
		else
			return a.getVertical();
	}	
	
	public void setTop(double top){
		invoke(this,"setTopImpl", new Class[]{double.class}, new Object[]{new Double(top)});
	}
	public void setTopImpl(double top){
		writeLog("ChartTitle::setTop("+top+")");
		// Top is handled like left: the value is boxed on the way in and unboxed by getTop on the
		// way out.
		mTitle.setTop(top);
	}
	public double getTop(){
		return ((Double)invoke(this,"getTopImpl", null, null)).doubleValue();
	}
	public double getTopImpl(){
		writeLog("ChartTitle::getTop");
		return mTitle.getTop();
	}	
	
	public Object delete(){
		return invoke(this,"deleteImpl", null, null);
	}	
	public Object deleteImpl(){
		writeLog("ChartTitle::delete");
		// The delete is carried out on the resolver; this wrapper keeps its reference, and the
		// method returns null in every case.
		mTitle.delete();
		return null;
	}

	public Object select(){
		return invoke(this,"selectImpl", null, null);
	}	
	public Object selectImpl(){
		writeLog("ChartTitle::select");
		// Only sets the selected flag to true; nothing in this class clears it.
		mTitle.setSelected(true);
		return null;
	}	
	
	public double getHeight(){
		return ((Double)invoke(this,"getHeightImpl", null, null)).doubleValue();
	}
	public double getHeightImpl(){
		writeLog("ChartTitle::getHeightImpl");
		// Height and width are read-only here because there are no setters, and both values come
		// straight from the resolver.
		return mTitle.getHeight();
	}	
	
	public double getWidth(){
		return ((Double)invoke(this,"getWidthImpl", null, null)).doubleValue();
	}
	public double getWidthImpl(){
		writeLog("ChartTitle::getHeightImpl");
		return mTitle.getWidth();
	}	
}
