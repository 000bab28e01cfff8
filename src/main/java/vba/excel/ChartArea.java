/*
 * Exposes a chart area to a macro object model, where each public accessor forwards to its
 * matching Impl method through invoke. The call passes the Impl name, its parameter types and
 * boxed arguments, and the Impl writes a log line and does the work. Position, size, name and
 * shadow are not stored here but delegated to the parent when it is a ChartObject. With any other
 * parent, getters fall back to 0, "" or false and setters only log. Selection goes to the wrapped
 * AuxHandleSet, and several format members only log and return null.
 */
package vba.excel;

import emo.chart.control.AuxHandleSet;
import vba.office.OfficeBaseImpl;

public class ChartArea extends OfficeBaseImpl {
	private final static short clsid = 2025;

	/**
	 * Chart-side handle for this area; selectImpl calls activate on it, so it must be set before
	 * select is used.
	 */
	AuxHandleSet mChartArea;

	public ChartArea(Object application, Object parent, AuxHandleSet ca) {
		super(application, parent);
		mChartArea = ca;
	}

	public AuxHandleSet getmChartArea() {
		return mChartArea;
	}

	/**
	 * Unlike the other setters, this calls the Impl directly rather than through invoke, and the
	 * value is only logged.
	 */
	public void setAutoScaleFont(Object val) {
		setAutoScaleFontImpl(val);
	}

	public void setAutoScaleFontImpl(Object val) {
		writeLog("ChartArea::setAutoScaleFont(" + val + ")");

	}

	public Object isAutoScaleFont() {
		return invoke(this, "isAutoScaleFontImpl", null, null);
	}

	public Object isAutoScaleFontImpl() {
		writeLog("ChartArea::isAutoScaleFont");
		// Always reports false, boxed to Boolean because the method returns Object.
		return false;

	}

	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	/**
	 * Border, fill, font and interior are not built here: each of these Impl getters logs and
	 * returns null, so the public getters hand back null.
	 */
	public Border getBorderImpl() {
		writeLog("ChartArea::getBorder");
		return null;

	}

	public ChartFillFormat getFill() {
		return (ChartFillFormat) invoke(this, "getFillImpl", null, null);
	}

	public ChartFillFormat getFillImpl() {
		writeLog("ChartArea::getFill");
		return null;

	}

	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	public Font getFontImpl() {
		writeLog("ChartArea::getFont");
		return null;

	}

	public void setHeight(double val) {
		// Boxes the double and names double.class so invoke is given the exact signature of
		// setHeightImpl(double).
		invoke(this, "setHeightImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(val) });
	}

	public void setHeightImpl(double val) {
		writeLog("ChartArea::setHeight(" + val + ")");

		// Height lives on the parent chart object: setHeight(120.0) with a ChartObject parent sets
		// that object's height to 120.0, while any other parent leaves nothing changed.
		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).setHeight(val);
		}
	}

	public double getHeight() {
		// Unboxes the Double that invoke returns; the Impl always yields a number, 0 when there is
		// no ChartObject parent.
		return ((Double) invoke(this, "getHeightImpl", null, null))
				.doubleValue();
	}

	public double getHeightImpl() {
		writeLog("ChartArea::getHeight");
		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).getHeight();
		}
		// The float literal widens to 0.0 as the double result.
		return 0f;
	}

	public Interior getInterior() {
		return (Interior) invoke(this, "getInteriorImpl", null, null);
	}

	public Interior getInteriorImpl() {
		writeLog("ChartArea::getInterior");
		return null;

	}

	public void setLeft(double val) {
		invoke(this, "setLeftImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(val) });
	}

	public void setLeftImpl(double val) {
		writeLog("ChartArea::setLeft(" + val + ")");

		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).setLeft(val);
		}
	}

	public double getLeft() {
		return ((Double) invoke(this, "getLeftImpl", null, null)).doubleValue();
	}

	public double getLeftImpl() {
		writeLog("ChartArea::getLeft");

		// Same parent delegation as height, so with no ChartObject parent the left edge reads as
		// 0.
		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).getLeft();
		}

		return 0;

	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("ChartArea::getName");
		// The name comes from the parent chart object; otherwise an empty string is returned.
		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).getName();
		}
		return "";

	}

	public void setShadow(boolean val) {
		invoke(this, "setShadowImpl", new Class[] { boolean.class },
				new Object[] { Boolean.valueOf(val) });
	}

	public void setShadowImpl(boolean val) {
		writeLog("ChartArea::setShadow(" + val + ")");

		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).setShadow(val);
		}
	}

	public boolean isShadow() {
		return ((Boolean) invoke(this, "isShadowImpl", null, null))
				.booleanValue();
	}

	public boolean isShadowImpl() {
		writeLog("ChartArea::isShadow");

		// The shadow flag is read from the parent chart object, and is false for any other parent.
		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).isShadow();
		}

		return false;

	}

	public void setTop(double val) {
		invoke(this, "setTopImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(val) });
	}

	public void setTopImpl(double val) {
		writeLog("ChartArea::setTop(" + val + ")");

		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).setTop(val);
		}
	}

	public double getTop() {
		return ((Double) invoke(this, "getTopImpl", null, null)).doubleValue();
	}

	public double getTopImpl() {
		writeLog("ChartArea::getTop");
		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).getTop();
		}
		return 0;
	}

	public void setWidth(double val) {
		invoke(this, "setWidthImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(val) });
	}

	public void setWidthImpl(double val) {
		writeLog("ChartArea::setWidth(" + val + ")");

		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).setWidth(val);
		}
	}

	public double getWidth() {
		return ((Double) invoke(this, "getWidthImpl", null, null))
				.doubleValue();
	}

	public double getWidthImpl() {
		writeLog("ChartArea::getWidth");

		if (getParent() instanceof ChartObject) {
			return ((ChartObject) getParent()).getWidth();
		}

		return 0;

	}

	public Object clear() {
		return invoke(this, "clearImpl", null, null);
	}

	public Object clearImpl() {
		writeLog("ChartArea::clear");
		// Clearing the area deletes the whole parent chart object, not just its contents; null is
		// returned whether or not a ChartObject parent existed.
		if (getParent() instanceof ChartObject) {
			((ChartObject) getParent()).delete();
		}

		return null;

	}

	public Object clearContents() {
		return invoke(this, "clearContentsImpl", null, null);
	}

	public Object clearContentsImpl() {
		// clearContents, clearFormats and copy only log and return null.
		writeLog("ChartArea::clearContents");

		return null;

	}

	public Object clearFormats() {
		return invoke(this, "clearFormatsImpl", null, null);
	}

	public Object clearFormatsImpl() {
		writeLog("ChartArea::clearFormats");

		return null;

	}

	public Object copy() {
		return invoke(this, "copyImpl", null, null);
	}

	public Object copyImpl() {
		writeLog("ChartArea::copy");

		return null;

	}

	public Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public Object selectImpl() {
		writeLog("ChartArea::select");
		// Selection activates the stored handle with true, then Boolean true is returned to the
		// caller.
		mChartArea.activate(true);
		return true;

	}
}
