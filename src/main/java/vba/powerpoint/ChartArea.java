package vba.powerpoint;

import vba.excel.Border;
import vba.excel.ChartFillFormat;
import vba.excel.Font;
import vba.excel.Interior;
import vba.office.OfficeBaseImpl;

/**
 * Represents the chart area, including the plot area and all visible elements
 * on a chart except the titles. The plot area is the area bounded by the axes.
 */
public class ChartArea extends OfficeBaseImpl {

	/**
	 * Class id of this wrapper.
	 */
	private static final short clsid = 4025;

	public ChartArea(Object parent, Object application) {
		super(parent, application);
	}

	/**
	 * @return Returns a String that represents the name of the object. The
	 *         property is read-only.
	 */
	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	/**
	 * @return Returns a String that represents the name of the object. The
	 *         property is read-only.
	 */
	public String getNameImpl() {
		writeLog("ChartArea::getName");
		return "";
	}

	/**
	 * Selects the object.
	 */
	public Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	/**
	 * Selects the object.
	 */
	public Object selectImpl() {
		writeLog("ChartArea::select");
		return null;
	}

	/**
	 * @return Returns a ChartBorder object that represents the border of the
	 *         object.
	 */
	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	/**
	 * @return Returns a ChartBorder object that represents the border of the
	 *         object.
	 */
	public Border getBorderImpl() {
		writeLog("ChartArea::getBorder");
		return null;
	}

	/**
	 * Clears the entire chart area, including all text and formatting.
	 */
	public Object clear() {
		return invoke(this, "clearImpl", null, null);
	}

	/**
	 * Clears the entire chart area, including all text and formatting.
	 */
	public Object clearImpl() {
		writeLog("ChartArea::clear");
		return null;
	}

	/**
	 * Clears the object's content, leaving the formatting intact.
	 */
	public Object clearContents() {
		return invoke(this, "clearContentsImpl", null, null);
	}

	/**
	 * Clears the object's content, leaving the formatting intact.
	 */
	public Object clearContentsImpl() {
		writeLog("ChartArea::clearContents");
		return null;
	}

	/**
	 * Copies the object to the Clipboard.
	 */
	public Object copy() {
		return invoke(this, "copyImpl", null, null);
	}

	/**
	 * Copies the object to the Clipboard.
	 */
	public Object copyImpl() {
		writeLog("ChartArea::copy");
		return null;
	}

	/**
	 * @return Returns a ChartFont object that represents the font of the
	 *         object.
	 */
	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	/**
	 * @return Returns a ChartFont object that represents the font of the
	 *         object.
	 */
	public Font getFontImpl() {
		writeLog("ChartArea::getFont");
		return null;
	}

	/**
	 * Clears all of the formatting for the object.
	 */
	public Object clearFormats() {
		return invoke(this, "clearFormatsImpl", null, null);
	}

	/**
	 * Clears all of the formatting for the object.
	 */
	public Object clearFormatsImpl() {
		writeLog("ChartArea::clearFormats");
		return null;
	}

	/**
	 * @return Returns a ChartFillFormat object that contains fill formatting.
	 */
	public ChartFillFormat getFill() {
		return (ChartFillFormat) invoke(this, "getFillImpl", null, null);
	}

	/**
	 * @return Returns a ChartFillFormat object that contains fill formatting.
	 */
	public ChartFillFormat getFillImpl() {
		writeLog("ChartArea::getFill");
		return null;
	}

	/**
	 * @return Returns a ChartFormat object that represents formatting for
	 *         special elements in a chart.
	 */
	public ChartFormat getFormat() {
		// Calls getFormatImpl directly rather than through invoke, unlike the other accessors
		// here.
		return getFormatImpl();
	}

	/**
	 * @return Returns a ChartFormat object that represents formatting for
	 *         special elements in a chart.
	 */
	public ChartFormat getFormatImpl() {
		writeLog("ChartArea::getFormat");
		return null;
	}

	/**
	 * @return Returns True if the specified object has a shadow.
	 */
	public boolean isShadow() {
		// The result of invoke is unboxed to boolean; a null result would throw
		// NullPointerException.
		return (Boolean) invoke(this, "isShadowImpl", null, null);
	}

	/**
	 * @return Returns True if the specified object has a shadow.
	 */
	public boolean isShadowImpl() {
		writeLog("ChartArea::isShadow");
		return false;
	}

	/**
	 * @param shadow
	 *            Specifies whether the object has a shadow.
	 */
	public void setShadow(boolean shadow) {
		invoke(this, "setShadowImpl", new Class[] { boolean.class }, new Object[] { shadow });
	}

	/**
	 * @param shadow
	 *            Specifies whether the object has a shadow.
	 */
	public void setShadowImpl(boolean shadow) {
		writeLog("ChartArea::setShadow(" + shadow + ")");
	}

	/**
	 * @return Returns the height, in points, of the specified object.
	 */
	public double getHeight() {
		// The result of invoke is unboxed to double, as in the other size and position getters.
		return (Double) invoke(this, "getHeightImpl", null, null);
	}

	/**
	 * @return Returns the height, in points, of the specified object.
	 */
	public double getHeightImpl() {
		writeLog("ChartArea::getHeight");
		return 0.0;
	}

	/**
	 * @param height
	 *            The height, in points, of the specified object.
	 */
	public void setHeight(double height) {
		invoke(this, "setHeightImpl", new Class[] { double.class }, new Object[] { height });
	}

	/**
	 * @param height
	 *            The height, in points, of the specified object.
	 */
	public void setHeightImpl(double height) {
		writeLog("ChartArea::setHeight(" + height + ")");
	}

	/**
	 * @return Returns the distance, in points, from the left edge of the
	 *         object.
	 */
	public double getLeft() {
		return (Double) invoke(this, "getLeftImpl", null, null);
	}

	/**
	 * @return Returns the distance, in points, from the left edge of the
	 *         object.
	 */
	public double getLeftImpl() {
		writeLog("ChartArea::getLeft");
		return 0.0;
	}

	/**
	 * @param left
	 *            The distance, in points, from the left edge of the object.
	 */
	public void setLeft(double left) {
		invoke(this, "setLeftImpl", new Class[] { double.class }, new Object[] { left });
	}

	/**
	 * @param left
	 *            The distance, in points, from the left edge of the object.
	 */
	public void setLeftImpl(double left) {
		writeLog("ChartArea::setLeft(" + left + ")");
	}

	/**
	 * @return Returns the distance, in points, from the top edge of the object.
	 */
	public double getTop() {
		return (Double) invoke(this, "getTopImpl", null, null);
	}

	/**
	 * @return Returns the distance, in points, from the top edge of the object.
	 */
	public double getTopImpl() {
		writeLog("ChartArea::getTop");
		return 0.0;
	}

	/**
	 * @param top
	 *            The distance, in points, from the top edge of the object.
	 */
	public void setTop(double top) {
		invoke(this, "setTopImpl", new Class[] { double.class }, new Object[] { top });
	}

	/**
	 * @param top
	 *            The distance, in points, from the top edge of the object.
	 */
	public void setTopImpl(double top) {
		writeLog("ChartArea::setTop(" + top + ")");
	}

	/**
	 * @return Returns the width, in points, of the specified object.
	 */
	public double getWidth() {
		return (Double) invoke(this, "getWidthImpl", null, null);
	}

	/**
	 * @return Returns the width, in points, of the specified object.
	 */
	public double getWidthImpl() {
		writeLog("ChartArea::getWidth");
		return 0.0;
	}

	/**
	 * @param width
	 *            The width, in points, of the specified object.
	 */
	public void setWidth(double width) {
		invoke(this, "setWidthImpl", new Class[] { double.class }, new Object[] { width });
	}

	/**
	 * @param width
	 *            The width, in points, of the specified object.
	 */
	public void setWidthImpl(double width) {
		writeLog("ChartArea::setWidth(" + width + ")");
	}

	/**
	 * @return Specifies the automatic scaling of the font size when the chart
	 *         is resized.
	 */
	public Object getAutoScaleFont() {
		// Returns Object because no fixed type is used for this value.
		return invoke(this, "getAutoScaleFontImpl", null, null);
	}

	/**
	 * @return Specifies the automatic scaling of the font size when the chart
	 *         is resized.
	 */
	public Object getAutoScaleFontImpl() {
		writeLog("ChartArea::getAutoScaleFont");
		return null;
	}

	/**
	 * @param autoScaleFont
	 *            Specifies the automatic scaling of the font size when the
	 *            chart is resized.
	 */
	public void setAutoScaleFont(Object autoScaleFont) {
		invoke(this, "setAutoScaleFontImpl", new Class[] { Object.class }, new Object[] { autoScaleFont });
	}

	/**
	 * @param autoScaleFont
	 *            Specifies the automatic scaling of the font size when the
	 *            chart is resized.
	 */
	public void setAutoScaleFontImpl(Object autoScaleFont) {
		writeLog("ChartArea::setAutoScaleFont(" + autoScaleFont + ")");
	}

	/**
	 * @return Returns an Interior object that represents the interior of a chart
	 *         element.
	 */
	public Interior getInterior() {
		return (Interior) invoke(this, "getInteriorImpl", null, null);
	}

	/**
	 * @return Returns an Interior object that represents the interior of a chart
	 *         element.
	 */
	public Interior getInteriorImpl() {
		writeLog("ChartArea::getInterior");
		return null;
	}
}
