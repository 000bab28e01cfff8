/*
 * Lets script code read and change a chart axis title. Caption, text, position, size, orientation,
 * deletion and selection are passed to the wrapped ChartTitle. Font scaling, shadow, reading order
 * and the two alignments live only in fields of this wrapper. Each public accessor reaches its
 * *Impl counterpart through invoke, and each *Impl writes a log entry before it acts.
 */
package vba.excel;

import emo.chart.control.ChartTitle;

import vba.office.OfficeBaseImpl;

/**
 * Wraps a ChartTitle title and exposes it through paired methods: each public accessor routes
 * through invoke to a matching *Impl method by name and parameter types. Renaming an *Impl method
 * or changing its signature breaks that lookup at runtime, not at compile time.
 */
public class AxisTitle extends OfficeBaseImpl {
	/**
	 * The title that this wrapper acts on. It is set once in the constructor and used without a
	 * null check by every method that passes work to the title.
	 */
	private ChartTitle mTitle;
	/**
	 * Created by the first getCharactersImpl call and then returned by every later call.
	 */
	private Characters characters;
	private double Top;
	private int VerticalAlignment;
	private boolean AutoScaleFont;
	private String Caption;
	private int HorizontalAlignment;
	private int Orientation;
	private int ReadingOrder;
	private boolean Shadow;
	private String Text;

	/**
	 * The parent must be the owning Axis. selectImpl casts it to Axis and walks up from there, so
	 * any other parent makes select fail.
	 */
	public AxisTitle(Object application, Object parent,ChartTitle title) {
		super(application, parent);
		this.mTitle = title;
	}

	public boolean isAutoScaleFont() {
		// The boxed result is unboxed here, so a null coming back from invoke would throw
		// NullPointerException.
		return (Boolean) invoke(this, "isAutoScaleFontImpl", null, null);
	}

	public boolean isAutoScaleFontImpl() {
		writeLog("AxisTitle::isAutoScaleFont");
		return AutoScaleFont;
	}

	public void setAutoScaleFont(boolean AutoScaleFont) {
		// The boolean is boxed, and Boolean.TYPE is passed as its class so that the reflective
		// lookup matches the primitive boolean parameter of setAutoScaleFontImpl.
		invoke(this, "setAutoScaleFontImpl", new Class[] { Boolean.TYPE },
				new Object[] { Boolean.valueOf(AutoScaleFont) });
	}

	public void setAutoScaleFontImpl(boolean AutoScaleFont) {
		writeLog("AxisTitle::setAutoScaleFont(" + AutoScaleFont + ")");
		this.AutoScaleFont = AutoScaleFont;
	}

	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("AxisTitle::getBorder");
		return (Border) null;
	}

	public Characters getCharacters(Object start, Object length) {
		return (Characters) invoke(this, "getCharactersImpl",
				new Class[] { Object.class, Object.class }, new Object[] {
						start, length });
	}

	public Characters getCharactersImpl(Object start, Object length) {
		writeLog("AxisTitle::getCharacters(" + start + "," + length + ")");
		// Start and length only reach the log. For example, getCharacters(1, 5) followed by
		// getCharacters(3, 2) returns the same Characters instance, built over the same title with
		// this object as its parent.
		if (this.characters == null) {
			this.characters = new Characters(getApplication(), this, this.mTitle);
		}
		return this.characters;
	}

	public String getCaption() {
		return (String) invoke(this, "getCaptionImpl", null, null);
	}

	public String getCaptionImpl() {
		writeLog("AxisTitle::getCaption");
		// Reads the same title text as getTextImpl, so Caption and Text are two names for one
		// value, and setting either one changes both.
		return this.mTitle.getText();
	}

	public void setCaption(String Caption) {
		invoke(this, "setCaptionImpl", new Class[] { String.class },
				new Object[] { Caption });
	}

	public void setCaptionImpl(String Caption) {
		writeLog("AxisTitle::setCaption(" + Caption + ")");
		this.mTitle.setText(Caption);
	}

	public ChartFillFormat getFill() {
		return (ChartFillFormat) invoke(this, "getFillImpl", null, null);
	}

	public ChartFillFormat getFillImpl() {
		writeLog("AxisTitle::getFill");
		return null;
	}

	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	public Font getFontImpl() {
		writeLog("AxisTitle::getFont");
		return null;
	}

	public Object getHorizontalAlignment() {
		return invoke(this, "getHorizontalAlignmentImpl", null, null);
	}

	public Object getHorizontalAlignmentImpl() {
		writeLog("AxisTitle::getHorizontalAlignment");
		// The stored int is returned boxed as an Integer and is 0 until a numeric value is set.
		return Integer.valueOf(this.HorizontalAlignment);
	}

	public void setHorizontalAlignment(Object HorizontalAlignment) {
		invoke(this, "setHorizontalAlignmentImpl",
				new Class[] { Object.class },
				new Object[] { HorizontalAlignment });
	}

	public void setHorizontalAlignmentImpl(Object HorizontalAlignment) {
		writeLog("AxisTitle::setHorizontalAlignment(" + HorizontalAlignment
				+ ")");
		// Any Number is cut to an int, so a Double 2.9 stores 2. Null, a String or a Boolean
		// stores 0.
		this.HorizontalAlignment = (HorizontalAlignment instanceof Number) ? ((Number) HorizontalAlignment)
				.intValue() : 0;
	}

	public Interior getInterior() {
		return (Interior) invoke(this, "getInteriorImpl", null, null);
	}

	public Interior getInteriorImpl() {
		writeLog("AxisTitle::getInterior");
		return null;
	}

	public void setLeft(double value) {
		invoke(this, "setLeftImpl", new Class[] { Double.TYPE },
				new Object[] { Double.valueOf(value) });
	}

	public void setLeftImpl(double value) {
		writeLog("AxisTitle::setLeft(" + value + ")");
		// The left value is handed to the title and not kept in this object.
		this.mTitle.setLeft(value);
	}

	public double getLeft() {
		// The reflective call returns a boxed Double, which is unboxed here to a primitive double.
		return ((Double) invoke(this, "getLeftImpl", null, null)).doubleValue();
	}

	public double getLeftImpl() {
		writeLog("AxisTitle::getLeft");
		// The result is the title's getWidth3 value.
		return this.mTitle.getWidth3();
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("AxisTitle::getName");
		return "";
	}

	public Object getOrientation() {
		return invoke(this, "getOrientationImpl", null, null);
	}

	public Object getOrientationImpl() {
		writeLog("AxisTitle::getOrientation");
		// Orientation is passed to and read from the title as an Object, with no numeric coercion
		// here, unlike the alignment setters.
		return this.mTitle.getOrientation();
	}

	public void setOrientation(Object Orientation) {
		invoke(this, "setOrientationImpl", new Class[] { Object.class },
				new Object[] { Orientation });
	}

	public void setOrientationImpl(Object value) {
		writeLog("AxisTitle::setOrientation(" + value + ")");
		this.mTitle.setOrientation(value);
	}

	public int getReadingOrder() {
		return ((Integer) invoke(this, "getReadingOrderImpl", null, null))
				.intValue();
	}

	public int getReadingOrderImpl() {
		writeLog("AxisTitle::getReadingOrder");
		return this.ReadingOrder;
	}

	public void setReadingOrder(int value) {
		invoke(this, "setReadingOrderImpl", new Class[] { Integer.TYPE },
				new Object[] { Integer.valueOf(value) });
	}

	public void setReadingOrderImpl(int value) {
		writeLog("AxisTitle::setReadingOrder(" + value + ")");
		// Any int is stored without a range check.
		this.ReadingOrder = value;
	}

	public boolean isShadow() {
		return (Boolean) invoke(this, "isShadowImpl", null, null);
	}

	public boolean isShadowImpl() {
		writeLog("AxisTitle::isShadow");
		return this.Shadow;
	}

	public void setShadow(boolean Shadow) {
		invoke(this, "setShadowImpl", new Class[] { Boolean.TYPE },
				new Object[] { Boolean.valueOf(Shadow) });
	}

	public void setShadowImpl(boolean Shadow) {
		writeLog("AxisTitle::setShadow(" + Shadow + ")");
		this.Shadow = Shadow;
	}

	public String getText() {
		return (String) invoke(this, "getTextImpl", null, null);
	}

	public String getTextImpl() {
		writeLog("AxisTitle::getText");
		return this.mTitle.getText();
	}

	public void setText(String value) {
		invoke(this, "setTextImpl", new Class[] { String.class },
				new Object[] { value });
	}

	public void setTextImpl(String value) {
		writeLog("AxisTitle::setText(" + value + ")");
		this.mTitle.setText(value);
	}

	public double getTop() {
		return ((Double) invoke(this, "getTopImpl", null, null))
				.doubleValue();
	}

	public double getTopImpl() {
		writeLog("AxisTitle::getTop");
		// The result is the title's getHeight2 value, while setTopImpl sends its argument to the
		// title's setTop.
		return this.mTitle.getHeight2();
	}

	public void setTop(double Top) {
		invoke(this, "setTopImpl", new Class[] { Double.TYPE },
				new Object[] { Double.valueOf(Top) });
	}

	public void setTopImpl(double Top) {
		writeLog("AxisTitle::setTop(" + Top + ")");
		this.mTitle.setTop(Top);
	}

	public Object getVerticalAlignment() {
		return invoke(this, "getVerticalAlignmentImpl", null, null);
	}

	public Object getVerticalAlignmentImpl() {
		writeLog("AxisTitle::getVerticalAlignment");
		return Integer.valueOf(this.VerticalAlignment);
	}

	public void setVerticalAlignment(Object VerticalAlignment) {
		invoke(this, "setVerticalAlignmentImpl", new Class[] { Object.class },
				new Object[] { VerticalAlignment });
	}

	public void setVerticalAlignmentImpl(Object VerticalAlignment) {
		writeLog("AxisTitle::setVerticalAlignment(" + VerticalAlignment + ")");
		// Uses the same coercion as the horizontal setter: a Long 3 stores 3, and a Boolean true
		// stores 0 because Boolean is not a Number.
		this.VerticalAlignment = (VerticalAlignment instanceof Number) ? ((Number) VerticalAlignment)
				.intValue() : 0;
	}

	public Object delete() {
		return invoke(this, "deleteImpl", null, null);
	}

	public Object deleteImpl() {
		writeLog("AxisTitle::delete");
		// The deletion is passed to the title, and this wrapper still holds its reference to that
		// title afterward.
		this.mTitle.delete();
		return null;
	}

	public Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public Object selectImpl() {
		writeLog("AxisTitle::select");
		// select the chart's shape first, then the title inside it
		ChartObject chartObject = (ChartObject) ((Chart) ((Axis) getParent())
				.getParent()).getParent();
		chartObject.getMShape().setSelected(true);
		this.mTitle.setSelected(true);
		// Returns Boolean true once the chart shape and the title have both been marked selected.
		return Boolean.valueOf(true);
	}

	public double getHeight() {
		return ((Double) invoke(this, "getHeightImpl", null, null))
				.doubleValue();
	}

	public double getHeightImpl() {
		writeLog("AxisTitle::getHeightImpl");
		// Height and width are the title's preferred sizes, and this class has no setters for
		// them.
		return this.mTitle.getPreferredHeight();
	}

	public double getWidth() {
		return ((Double) invoke(this, "getWidthImpl", null, null))
				.doubleValue();
	}

	public double getWidthImpl() {
		writeLog("AxisTitle::getWidthImpl");
		return this.mTitle.getPreferredWidth();
	}
		private static final short clsid = 2014;
}
