/*
 * Exposes a table style's formatting properties to macro code as pairs of methods. Each public
 * getter or setter calls invoke with the name of its Impl counterpart, its parameter types and its
 * argument values, and the Impl method holds the behaviour. Every Impl method writes its call,
 * with any argument, through writeLog. Getters then return fixed values (0, true or null), setters
 * keep nothing, and calls share no state.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TableStyle extends OfficeBaseImpl {
	private static final short clsid = 223;
	
	/**
	 * Hands the application and the owning object straight to OfficeBaseImpl; apart from the class
	 * id constant, the class keeps no fields of its own.
	 */
	public TableStyle(Application psr,Object parent) {
		super(psr,parent);
	}
	/**
	 * The public entry point passes null for both the parameter-type array and the argument array,
	 * because getAlignmentImpl takes no arguments. The result is cast to Integer and unboxed, so a
	 * null coming back from invoke raises a NullPointerException here.
	 */
	public int getAlignment(){
		return (Integer) invoke(this, "getAlignmentImpl", null, null);
	}
	/**
	 * Logs the property name and answers 0 for every style; the other int and double getters below
	 * follow this same shape.
	 */
	public int getAlignmentImpl(){
		writeLog("TableStyle::getAlignment");
		return 0;
	}
	
	public int getAllowBreakAcrossPage(){
		return (Integer) invoke(this, "getAllowBreakAcrossPageImpl", null, null);
	}
	public int getAllowBreakAcrossPageImpl(){
		writeLog("TableStyle::getAllowBreakAcrossPage");
		return 0;
	}
	
	/**
	 * Unlike the numeric getters, this one unboxes a Boolean, and its Impl answers true rather
	 * than 0.
	 */
	public boolean isAllowPageBreaks(){
		return (Boolean) invoke(this, "isAllowPageBreaksImpl", null, null);
	}
	public boolean isAllowPageBreaksImpl(){
		writeLog("TableStyle::isAllowPageBreaks");
		return true;
	}
	
	/**
	 * Object-typed getters such as this one and getShading return what invoke hands back without
	 * unboxing, so a null from getBordersImpl reaches the caller as null.
	 */
	public Borders getBorders(){
		return (Borders) invoke(this, "getBordersImpl", null, null);
	}
	public Borders getBordersImpl(){
		writeLog("TableStyle::getBorders");
		return null;
	}
	
	/**
	 * Double results are unboxed from the Double that invoke returns, and the literal 0 in
	 * getBottomPaddingImpl is widened to 0.0.
	 */
	public double getBottomPadding(){
		return (Double) invoke(this, "getBottomPaddingImpl", null, null);
	}
	public double getBottomPaddingImpl(){
		writeLog("TableStyle::getBottomPadding");
		return 0;
	}
	
	public int getColumnStripe(){
		return (Integer) invoke(this, "getColumnStripeImpl", null, null);
	}
	public int getColumnStripeImpl(){
		writeLog("TableStyle::getColumnStripe");
		return 0;
	}
	
	public double getLeftIndent(){
		return (Double) invoke(this, "getLeftIndentImpl", null, null);
	}
	public double getLeftIndentImpl(){
		writeLog("TableStyle::getLeftIndent");
		return 0;
	}
	
	public double getLeftPadding(){
		return (Double) invoke(this, "getLeftPaddingImpl", null, null);
	}
	public double getLeftPaddingImpl(){
		writeLog("TableStyle::getLeftPadding");
		return 0;
	}
	
	public double getRightPadding(){
		return (Double) invoke(this, "getRightPaddingImpl", null, null);
	}
	public double getRightPaddingImpl(){
		writeLog("TableStyle::getRightPadding");
		return 0;
	}
	
	public int getRowStripe(){
		return (Integer) invoke(this, "getRowStripeImpl", null, null);
	}
	public int getRowStripeImpl(){
		writeLog("TableStyle::getRowStripe");
		return 0;
	}
	
	public Shading getShading(){
		return (Shading) invoke(this, "getShadingImpl", null, null);
	}
	public Shading getShadingImpl(){
		writeLog("TableStyle::getShading");
		return null;
	}
	
	public double getSpacing(){
		return (Double) invoke(this, "getSpacingImpl", null, null);
	}
	public double getSpacingImpl(){
		writeLog("TableStyle::getSpacing");
		return 0;
	}
	
	public int getTableDirection(){
		return (Integer) invoke(this, "getTableDirectionImpl", null, null);
	}
	public int getTableDirectionImpl(){
		writeLog("TableStyle::getTableDirection");
		return 0;
	}
	
	public double getTopPadding(){
		return (Double) invoke(this, "getTopPaddingImpl", null, null);
	}
	public double getTopPaddingImpl(){
		writeLog("TableStyle::getTopPadding");
		return 0;
	}
	
	/**
	 * Setters pass a one-element Class array and a matching one-element argument array. The Class
	 * array names int.class to mirror setAlignmentImpl's primitive parameter, and val is autoboxed
	 * into the Object array.
	 */
	public void setAlignment(int val){
		invoke(this, "setAlignmentImpl", new Class[]{int.class}, new Object[]{val});
	}
	/**
	 * Only records the call: setAlignment(2) is logged as TableStyle::setAlignment(2). No value is
	 * kept, so a later getAlignment still returns 0.
	 */
	public void setAlignmentImpl(int val){
		writeLog("TableStyle::setAlignment("+val+")");
	}
	
	public void setAllowBreakAcrossPage(int val){
		invoke(this, "setAllowBreakAcrossPageImpl", new Class[]{int.class}, new Object[]{val});
	}
	public void setAllowBreakAcrossPageImpl(int val){
		writeLog("TableStyle::setAllowBreakAcrossPage("+val+")");
	}
	
	public void setAllowPageBreaks(boolean val){
		invoke(this, "setAllowPageBreaksImpl", new Class[]{boolean.class}, new Object[]{val});
	}
	public void setAllowPageBreaksImpl(boolean val){
		writeLog("TableStyle::setAllowPageBreaks("+val+")");
	}
	
	/**
	 * The parameter type here is the reference class Borders, so a null val can be forwarded;
	 * string concatenation then logs it as setBorders(null).
	 */
	public void setBorders(Borders val){
		invoke(this, "setBordersImpl", new Class[]{Borders.class}, new Object[]{val});
	}
	public void setBordersImpl(Borders val){
		writeLog("TableStyle::setBorders("+val+")");
	}
	
	public void setBottomPadding(double val){
		invoke(this, "setBottomPaddingImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setBottomPaddingImpl(double val){
		writeLog("TableStyle::setBottomPadding("+val+")");
	}
	
	public void setColumnStripe(int val){
		invoke(this, "setColumnStripeImpl", new Class[]{int.class}, new Object[]{val});
	}
	public void setColumnStripeImpl(int val){
		writeLog("TableStyle::setColumnStripe("+val+")");
	}
	
	public void setLeftIndent(double val){
		invoke(this, "setLeftIndentImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setLeftIndentImpl(double val){
		writeLog("TableStyle::setLeftIndent("+val+")");
	}
	
	public void setLeftPadding(double val){
		invoke(this, "setLeftPaddingImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setLeftPaddingImpl(double val){
		writeLog("TableStyle::setLeftPadding("+val+")");
	}
	
	public void setRightPadding(double val){
		invoke(this, "setRightPaddingImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setRightPaddingImpl(double val){
		writeLog("TableStyle::setRightPadding("+val+")");
	}
	
	public void setRowStripe(int val){
		invoke(this, "setRowStripeImpl", new Class[]{int.class}, new Object[]{val});
	}
	public void setRowStripeImpl(int val){
		writeLog("TableStyle::setRowStripe("+val+")");
	}
	
	public void setSpacing(double val){
		invoke(this, "setSpacingImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setSpacingImpl(double val){
		writeLog("TableStyle::setSpacing("+val+")");
	}
	
	public void setTableDirection(int val){
		invoke(this, "setTableDirectionImpl", new Class[]{int.class}, new Object[]{val});
	}
	public void setTableDirectionImpl(int val){
		writeLog("TableStyle::setTableDirection("+val+")");
	}
	
	public void setTopPadding(double val){
		invoke(this, "setTopPaddingImpl", new Class[]{double.class}, new Object[]{val});
	}
	public void setTopPaddingImpl(double val){
		writeLog("TableStyle::setTopPadding("+val+")");
	}
	
	/**
	 * The only method that takes an index forwards i with int.class. ConditionImpl logs it and
	 * returns null for any value.
	 */
	public ConditionalStyle Condition(int i){
		return (ConditionalStyle) invoke(this, "ConditionImpl", new Class[]{int.class}, new Object[]{i});
	}
	public ConditionalStyle ConditionImpl(int i){
		writeLog("TableStyle::Condition("+i+")");
		return null;
	}
}
