/*
 * Wraps one color setting of a shape's fill, picture, texture or line for macro callers, and reads
 * and writes it through the owning ShapeObject or a supplied attribute sink. Each public accessor
 * passes the name of a matching Impl method to invoke, and that Impl method logs the call and does
 * the work. Only the RGB accessors touch real state. The cached rgb field is refreshed from the
 * shape on read and written back on write, with fillType choosing the shape source and colorType
 * choosing fill or line. The remaining Impl getters return fixed defaults, and the remaining
 * setters only log.
 */
package vba.word;

import app.macro.support.FormatAttributes;
import app.model.attr.AttributeSink;
import app.clipboard.ShapeObject;

import java.awt.Color;
import java.util.regex.Pattern;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ColorFormat extends OfficeBaseImpl{
	private static final short clsid=30;
	/**
	 * Shape used as the color source and target whenever mFill is null, or when fillType is 3 or
	 * 4.
	 */
	private ShapeObject macroShape;
	private int colorType; //0-fillcolor, 1-linecolor
	/**
	 * Chooses the backing store in getRGBImpl and setRGBImpl: 0 or 1 selects fill attributes at
	 * that index, 3 the picture info and 4 the texture info. Any other value touches no shape, so
	 * only the cached rgb is used.
	 */
	private int fillType;
	/**
	 * Cached Java color value, starting as opaque white. A read that finds no source color keeps
	 * the last known value.
	 */
	private int rgb=Color.WHITE.getRGB();
	/**
	 * When non-null, this replaces macroShape.getFillAttributes for fillType 0 or 1. It is cast to
	 * FormatAttributes, so it must be of that type.
	 */
	private AttributeSink mFill=null;
	public ColorFormat(Application app, Object parent,ShapeObject object,AttributeSink fill,int rgb, int fillType, int colorType ) {
		super(app, parent);
		this.macroShape=object;
		this.colorType=colorType;
		this.fillType=fillType;
		this.rgb=rgb;
		mFill=fill;
	}
	public ColorFormat(Application app, Object parent,ShapeObject object,int rgb, int fillType, int colorType ) {
		super(app, parent);
		this.macroShape=object;
		this.colorType=colorType;
		this.fillType=fillType;
		this.rgb=rgb;

	}
	/**
	 * Leaves macroShape and mFill null, so getJavaRGB just returns the rgb given here.
	 */
	public ColorFormat(Application app, Object parent, int rgb, int fillType, int colorType ) {
		super(app, parent);
		this.colorType=colorType;
		this.fillType=fillType;
		this.rgb=rgb;
	}
	/**
	 * Each getter unboxes the result of invoke, so invoke must return the boxed value produced by
	 * the named Impl method.
	 */
	public int getBlack(){
		return (Integer) invoke(this, "getBlackImpl",null,null);
	}
	public int getBlackImpl(){
		writeLog("ColorFormat::getBlack");
		return 0;
	}
	public void setBlack(int c) {
		// The Class array must match the Impl method's parameter types exactly, for example
		// Integer.TYPE for an int parameter, or the method named by string will not match.
		this.invoke(this, "setBlackImpl",new Class[]{Integer.TYPE},new Object[]{c});
	}
	public void setBlackImpl(int c) {
		writeLog("ColorFormat::setBlack("+c+")");
	}
	public int getObjectThemeColor(){
		return (Integer) invoke(this, "getObjectThemeColorImpl",null,null);
	}
	public int  getObjectThemeColorImpl(){
		writeLog("ColorFormat::getObjectThemeColor");
		return 0;
	}
	public void setObjectThemeColor(int c) {
		this.invoke(this, "setObjectThemeColorImpl",new Class[]{Integer.TYPE},new Object[]{c});
	}
	public void setObjectThemeColorImpl(int c) {
		writeLog("ColorFormat::setObjectThemeColor("+c+")");
	}
	public double getBrightness(){
		return ((Double)invoke(this, "getBrightnessImpl",null,null)).doubleValue();
	}
	public double getBrightnessImpl(){
		writeLog("ColorFormat::getBrightness");
		return 0;
	}
	public void setBrightness(double b) {
		this.invoke(this, "setBrightnessImpl",new Class[]{Double.TYPE},new Object[]{b});
	}
	public void setBrightnessImpl(double b) {
		writeLog("ColorFormat::setBrightness("+b+")");
	}
	public int getCyan(){
		return (Integer) invoke(this, "getCyanImpl",null,null);
	}
	public int getCyanImpl(){
		writeLog("ColorFormat::getCyan");
		return 0;
	}
	public void setCyan(int c) {
		this.invoke(this, "setCyanImpl",new Class[]{Integer.TYPE},new Object[]{c});
	}
	public void setCyanImpl(int c) {
		writeLog("ColorFormat::setCyan("+c+")");
	}
	public void setInk(float c) {
		this.invoke(this, "setInkImpl",new Class[]{Float.TYPE},new Object[]{c});
	}
	public void setInkImpl(float c) {
		writeLog("ColorFormat::setInk("+c+")");
	}
	public double getInk(){
		return (Double) invoke(this, "getInkImpl",null,null);
	}
	public double getInkImpl(){
		writeLog("ColorFormat::getInk");
		return 0;
	}
	public int getMagenta(){
		return (Integer) invoke(this, "getMagentaImpl",null,null);
	}
	public int getMagentaImpl(){
		writeLog("ColorFormat::getMagenta");
		return 0;
	}
	public void setMagenta(int c) {
		this.invoke(this, "setMagentaImpl",new Class[]{Integer.TYPE},new Object[]{c});
	}
	public void setMagentaImpl(int c) {
		writeLog("ColorFormat::setMagenta("+c+")");
	}
	public void setName(String name) {
		this.invoke(this, "setNameImpl",new Class[]{String.class},new Object[]{name});
	}
	public void setNameImpl(String name) {
		writeLog("ColorFormat::setName("+name+")");
	}
	public String getName(){
		return (String) invoke(this, "getNameImpl",null,null);
	}
	public String getNameImpl(){
		writeLog("ColorFormat::getName");
		return "";
	}
	public void setOverPrint(boolean c) {
		this.invoke(this, "setOverPrintImpl",new Class[]{Boolean.TYPE},new Object[]{c});
	}
	public void setOverPrintImpl(boolean c) {
		writeLog("ColorFormat::setOverPrint("+c+")");
	}
	public boolean isOverPrint(){
		return (Boolean) invoke(this, "isOverPrintImpl",null,null);
	}
	public boolean isOverPrintImpl(){
		writeLog("ColorFormat::isOverPrint");
		return false;
	}
	public int getRGB(){
		return ((Integer) invoke(this, "getRGBImpl",null,null)).intValue();
	}
	/**
	 * Refreshes rgb from the source chosen by fillType and colorType, then converts it with
	 * Utilities.translateToVBColor. For fillType 0 or 1 only a fill colorType is read, so a line
	 * colorType returns the cached value. fillType 3 reads the picture color for fill only, and
	 * fillType 4 reads the texture color whatever colorType is. Missing attributes or a null color
	 * keep the cached rgb.
	 */
	public int getRGBImpl(){
		writeLog("ColorFormat::getRGB");
		if(fillType==0||fillType==1)
		{
			if(this.colorType==0)//fillcolor
			{
				FormatAttributes mM =null;
				// A supplied sink takes precedence over the shape's attributes at the fillType
				// index.
				if(mFill != null)
					mM = (FormatAttributes)mFill;
				else
					mM=(FormatAttributes) this.macroShape.getFillAttributes(this.fillType);
				if(mM!=null && mM.color!=null)
					this.rgb=mM.color.getRGB();
			}
		}
		else if(fillType==3)
		{
			if(this.colorType==0)//fillcolor
			{
				Color color=this.macroShape.getPictureInfo().getColor();
				if(color!=null)
					this.rgb=color.getRGB();
			}
		}
		else if(fillType==4)
		{
			Color color=this.macroShape.getTextureInfo().getColor();
			if(color!=null)
				this.rgb=color.getRGB();
		}
		return Utilities.translateToVBColor(this.rgb);
	}
	public int getJavaRGB(){
		return ((Integer) invoke(this, "getJavaRGBImpl",null,null)).intValue();
	}
	/**
	 * Returns the cached Java value with no refresh and no VB translation, so it reflects only the
	 * last getRGBImpl or setRGBImpl.
	 */
	public int getJavaRGBImpl(){
		writeLog("ColorFormat::getJavaRGB");
		return this.rgb;
	}
	/**
	 * Boxes the int and goes through the Object parameter, so numbers and strings share
	 * setRGBImpl.
	 */
	public void setRGB(int c) {
		this.invoke(this, "setRGBImpl",new Class[]{Object.class},new Object[]{Integer.valueOf(c)});
	}
	public void setRGB2(Object c) {
		this.invoke(this, "setRGBImpl",new Class[]{Object.class},new Object[]{c});
	}
	/**
	 * Stores a hex string or a VB color number into rgb, then writes that color to the store
	 * chosen by fillType. Other argument types, and strings that fail the pattern, leave rgb
	 * unchanged, but the store is still rewritten with the cached color.
	 */
	public void setRGBImpl(Object c) {
		writeLog("ColorFormat::setRGB("+c+")");
		if(c instanceof String)
		{
			//#XXXXXX or #XXX
			final String ex="^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
			final Pattern pc = Pattern.compile(ex);
			if(pc.matcher((String)c).matches())
				this.rgb=(int)Long.parseLong(((String)c).substring(1, ((String)c).length()).trim(), 16);
		}
		else if(c instanceof Number)
		{
			// A numeric argument is converted from VB form to Java form before it is cached.
			this.rgb=Utilities.translateToJavaColor(((Number)c).intValue());
		}
		if(fillType==0||fillType==1)
		{
			FormatAttributes mM=null;
			if(mFill != null)
				mM = (FormatAttributes)mFill;
			else
				mM=(FormatAttributes) this.macroShape.getFillAttributes(this.fillType);
			// With no attributes there is nothing to update, but rgb has already changed at this
			// point.
			if(mM==null)return ;
			// The fill is made solid, visible and fully opaque before the color is applied.
			mM.setFillSolid(true);
			mM.setVisible(true);
			mM.setTransparency(0);
			// Color(int) ignores the top alpha bits, so the attributes always receive an opaque
			// color.
			Color c1=new Color(rgb);
			if(this.colorType==0)//fillcolor
			{
				mM.setFillColor(c1);
				mM.setColorScope(-1);
				// Gradient start and end get the same color as the fill.
				mM.setGradientStartColor(c1);
				mM.setGradientEndColor(c1);
				this.macroShape.setFillAttributes(mM, this.fillType);
			}
			else if(this.colorType==1)//linecolor
			{
				mM.setLineColor(c1);
				mM.setBorderColor(c1);
				// A line color is always written back at attributes index 0, whichever of 0 or 1
				// fillType is.
				this.macroShape.setFillAttributes(mM, 0);
			}
		}
		else if(fillType==3)
		{
			if(this.colorType==0)//fillcolor
			{
				this.macroShape.getPictureInfo().setColor(new Color(rgb), -1);
			}
		}
		else if(fillType==4)
		{
			// The texture branch writes the color for both colorType values.
			this.macroShape.getTextureInfo().setColor(new Color(rgb), -1);
		}
	}
	public void setCMYK(int c,int c1,int c2,int c3) {
		this.invoke(this, "setCMYKImpl",new Class[]{Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE},
				new Object[]{Integer.valueOf(c),Integer.valueOf(c1),Integer.valueOf(c2),Integer.valueOf(c3)});
	}
	public void setCMYKImpl(int cyan,int magenta,int yellow,int keep) {
		writeLog("ColorFormat::setCMYK("+cyan+","+magenta+","+yellow+","+keep+")");
	}
	public double getTintAndShade(){
		return (Double) invoke(this, "getTintAndShadeImpl",null,null);
	}
	public double getTintAndShadeImpl(){
		writeLog("ColorFormat::getTintAndShade");
		return 0;
	}
	public void setTintAndShade(double c) {
		this.invoke(this, "setTintAndShadeImpl",new Class[]{Double.TYPE},new Object[]{c});
	}
	public void setTintAndShadeImpl(double c) {
		writeLog("ColorFormat::setTintAndShade("+c+")");
	}
	public int getType(){
		return (Integer) invoke(this, "getTypeImpl",null,null);
	}
	public int getTypeImpl(){
		writeLog("ColorFormat::getType");
		return 1;
	}
	public void setYellow(int c) {
		this.invoke(this, "setYellowImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(c)});
	}
	public void setYellowImpl(int c) {
		writeLog("ColorFormat::setYellow("+c+")");
	}
	public int getYellow(){
		return (Integer) invoke(this, "getYellowImpl",null,null);
	}
	public int getYellowImpl(){
		writeLog("ColorFormat::getYellow");
		return 0;
	}
}
