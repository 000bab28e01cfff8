/*
 * Script-facing stub for a chart's drop lines. Each public method hands its Impl method's name to
 * the inherited invoke, and the Impl methods only log, returning null or an empty name.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class DropLines extends OfficeBaseImpl {
	private static final short clsid = 2066;

	public DropLines(vba.word.Application app, java.lang.Object parent) {
		super(app, parent);
	}

	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("DropLines::getBorder");
		return null;
	}

	public java.lang.Object delete() {
		return invoke(this, "deleteImpl", null, null);
	}

	public java.lang.Object deleteImpl() {
		writeLog("DropLines::delete");
		return null;
	}

	/**
	 * The cast requires getNameImpl to return a String; it returns an empty one.
	 */
	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("DropLines::getName");
		return "";
	}

	public java.lang.Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public java.lang.Object selectImpl() {
		writeLog("DropLines::select");
		return null;
	}

}
