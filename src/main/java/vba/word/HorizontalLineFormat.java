/*
 * Holds the properties of a horizontal line format (alignment, shading, percent width and width
 * type) as getter and setter pairs that route through the inherited invoke to matching Impl
 * methods. Each public method boxes its argument, names the Impl and its parameter types, and
 * casts invoke's result back to the primitive return type, while each Impl records the call with
 * writeLog.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class HorizontalLineFormat extends OfficeBaseImpl{
	@SuppressWarnings("unused")
	private static final short clsid = 99;
	public HorizontalLineFormat(Application application,Object parent) {
		super(application,parent);
	}
	public int getAlignment() {
		return (Integer)invoke(this,"getAlignmentImpl",null,null);
	}
	public int getAlignmentImpl() {
		writeLog("HorizontalLineFormat::getAlignment");
		return 0;
	}
	public void setAlignment(int alignment) {
		invoke(this,"setAlignmentImpl",new Class<?>[]{int.class},new Object[]{Integer.valueOf(alignment)});
	}
	public void setAlignmentImpl(int alignment) {
		writeLog("HorizontalLineFormat::setAlignment(" + alignment + ")");
	}
	public boolean isNoShade() {
		// Unboxing the Boolean from invoke throws NullPointerException if invoke returns null.
		return (Boolean)invoke(this,"isNoShadeImpl",null,null);
	}
	public boolean isNoShadeImpl() {
		writeLog("HorizontalLineFormat::isNoShade");
		return true;
	}
	public void setNoShade(boolean isNoShade) {
		invoke(this,"setNoShadeImpl",new Class<?>[]{boolean.class},new Object[]{Boolean.valueOf(isNoShade)});
	}
	public void setNoShadeImpl(boolean isNoShade) {
		writeLog("HorizontalLineFormat::setNoShade(" + isNoShade + ")");
	}
	public double getPercentWidth() {
		return (Double)invoke(this,"getPercentWidthImpl",null,null);
	}
	public double getPercentWidthImpl() {
		writeLog("HorizontalLineFormat::getPercentWidth");
		return 0;
	}
	public void setPercentWidth(double width) {
		// The double is autoboxed to Double, while double.class names the primitive parameter type
		// of setPercentWidthImpl.
		invoke(this,"setPercentWidthImpl",new Class<?>[]{double.class},new Object[]{width});
	}
	public void setPercentWidthImpl(double width) {
		writeLog("HorizontalLineFormat::setPercentWidth(" + width + ")");
	}
	public int getWidthType() {
		return (Integer)invoke(this,"getWidthTypeImpl",null,null);
	}
	public int getWidthTypeImpl() {
		writeLog("HorizontalLineFormat::getWidthType");
		return 0;
	}
	public void setWidthType(int widthType) {
		invoke(this,"setWidthTypeImpl",new Class<?>[]{int.class},new Object[]{Integer.valueOf(widthType)});
	}
	public void setWidthTypeImpl(int widthType) {
		writeLog("HorizontalLineFormat::setWidthType(" + widthType + ")");
	}
}
