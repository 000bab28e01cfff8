/*
 * Exposes the Walls object to VBA as a logging stub. Each public method passes the name of its
 * Impl counterpart to invoke, adding parameter types and arguments when it takes any, and the Impl
 * method does the work. Every Impl only writes a log line of the form Walls::member. Getters, and
 * methods that return a result, return null. Setters keep no state, so getPictureType still yields
 * null after a setPictureType call.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class Walls extends OfficeBaseImpl{

	private static final short clsid = 2216;

	public Walls(Object vbaHandler, Object ownerk) {
		super(vbaHandler, ownerk);
	}


	public Border getBorder() {
		// Null type and argument arrays select the parameterless getBorderImpl, so a caller always
		// receives null because that Impl returns null.
		return (Border)invoke(this, "getBorderImpl", null, null);	
	}


	public Border getBorderImpl() {
		writeLog("Walls::getBorder");
		return null;
	}


	public ChartFillFormat getFill() {
		return (ChartFillFormat)invoke(this, "getFillImpl", null, null);	
	}


	public ChartFillFormat getFillImpl() {
		writeLog("Walls::getFill");
		return null;
	}


	public Interior getInterior() {
		return (Interior)invoke(this, "getInteriorImpl", null, null);	
	}


	public Interior getInteriorImpl() {
		writeLog("Walls::getInterior");
		return null;
	}


	public String getName() {
		return (String)invoke(this, "getNameImpl", null, null);	
	}


	public String getNameImpl() {
		writeLog("Walls::getName");
		return null;
	}


	public Object getPictureType() {
		return (Object)invoke(this, "getPictureTypeImpl", null, null);	
	}


	public Object getPictureTypeImpl() {
		writeLog("Walls::getPictureType");
		return null;
	}


	public void setPictureType(Object value) {
		// The single-element type array mirrors setPictureTypeImpl(Object). The value is logged
		// through string concatenation, so a null value appears in the log as null.
		invoke(this, "setPictureTypeImpl", 
			new Class[]{Object.class}, 
			new Object[]{value});	
	}


	public void setPictureTypeImpl(Object value) {
		writeLog("Walls::setPictureType("+value+")");
	}


	public Object getPictureUnit() {
		return (Object)invoke(this, "getPictureUnitImpl", null, null);	
	}


	public Object getPictureUnitImpl() {
		writeLog("Walls::getPictureUnit");
		return null;
	}


	public void setPictureUnit(Object value) {
		invoke(this, "setPictureUnitImpl", 
			new Class[]{Object.class}, 
			new Object[]{value});	
	}


	public void setPictureUnitImpl(Object value) {
		writeLog("Walls::setPictureUnit("+value+")");
	}


	public Object clearFormats() {
		return (Object)invoke(this, "clearFormatsImpl", null, null);	
	}


	public Object clearFormatsImpl() {
		writeLog("Walls::clearFormats");
		return null;
	}


	public void paste() {
		invoke(this, "pasteImpl", 
			null, 
			null);	
	}


	public void pasteImpl() {
		writeLog("Walls::paste");
	}


	public Object select() {
		return (Object)invoke(this, "selectImpl", null, null);	
	}


	public Object selectImpl() {
		writeLog("Walls::select");
		return null;
	}

}
