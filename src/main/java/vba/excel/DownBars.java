/*
 * Script-facing wrapper for a chart's down bars. Each public accessor passes the name of its
 * matching Impl method to the inherited invoke. Each Impl method only writes a log entry and
 * returns null, or an empty string for the name.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class DownBars extends OfficeBaseImpl {
	private static final short clsid = 2064;

	public DownBars(vba.word.Application app, Object parent) {
		super(app, parent);
	}

	/**
	 * The result is cast from invoke's Object return, so getBorderImpl must return a Border or
	 * null.
	 */
	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("DownBars::getBorder");
		return null;
	}

	public Object delete() {
		return invoke(this, "deleteImpl", null, null);
	}

	public Object deleteImpl() {
		writeLog("DownBars::delete");
		return null;
	}

	public FillFormat getFill() {
		return (FillFormat) invoke(this, "getFillImpl", null, null);
	}

	public FillFormat getFillImpl() {
		writeLog("DownBars::getFill");
		return null;
	}

	public Interior getInterior() {
		return (Interior) invoke(this, "getInteriorImpl", null, null);
	}

	public Interior getInteriorImpl() {
		writeLog("DownBars::getInterior");
		return null;
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("DownBars::getName");
		return "";
	}

	public Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public Object selectImpl() {
		writeLog("DownBars::select");
		return null;
	}

}
