/*
 * Script-facing stub for a chart's error bars. Each public method hands its Impl method name to
 * the inherited invoke, and setEndStyle also passes the int parameter type and the boxed value.
 * The Impl methods only log and return null, zero or an empty name, and setEndStyleImpl stores
 * nothing.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class ErrorBars extends OfficeBaseImpl {
	private static final short clsid = 2068;

	public ErrorBars(vba.word.Application app, java.lang.Object parent) {
		super(app, parent);
	}

	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("ErrorBars::getBorder");
		return null;
	}

	public java.lang.Object delete() {
		return invoke(this, "deleteImpl", null, null);
	}

	public java.lang.Object deleteImpl() {
		writeLog("ErrorBars::delete");
		return null;
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("ErrorBars::getName");
		// Not implemented
		return "";
	}

	public java.lang.Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public java.lang.Object selectImpl() {
		writeLog("ErrorBars::select");
		return null;
	}

	public Object clearFormats() {
		return invoke(this, "clearFormatsImpl", null, null);
	}

	public Object clearFormatsImpl() {
		writeLog("ErrorBars::clearFormats");
		return null;
	}

	public int getEndStyle() {
		// The Integer cast unboxes into int, so getEndStyleImpl's boxed 0 comes back as 0.
		return (Integer) invoke(this, "getEndStyleImpl", null, null);
	}

	public int getEndStyleImpl() {
		writeLog("ErrorBars::getEndStyle");
		// Not implemented
		return 0;
	}

	public void setEndStyle(int endStyle) {
		// The parameter type is given as int.class to match setEndStyleImpl(int), while the value
		// is boxed into the Object array.
		invoke(this, "setEndStyleImpl", new Class[] { int.class },
				new Object[] { endStyle });
	}

	public void setEndStyleImpl(int endStyle) {
		writeLog("ErrorBars::setEndStyle(" + endStyle + ")");
	}

}
