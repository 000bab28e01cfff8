/*
 * Web-page font settings: fixed-width and proportional font names and sizes. Each public accessor
 * calls the inherited invoke, naming its matching Impl method together with parameter types and
 * arguments. The Impl methods log the call; getters return an empty name or a size of 0.
 */
package vba.office;

public class WebPageFont extends OfficeBaseImpl {
	private static final short clsid = 0x2767; //10087
	public WebPageFont(Object iapp, Object text) {
		super(iapp, text);
	}
	public String getFixedWidthFont() {
		// Null type and argument arrays select the no-argument Impl. The Object result is cast
		// back to String.
		return (String) invoke(this, "getFixedWidthFontImpl", null, null);
	}
	public String getFixedWidthFontImpl() {
		writeLog("WebPageFont::getFixedWidthFont");
		String fontName = ""; //$NON-NLS-1$
		return fontName;
	}
	public void setFixedWidthFont(String fontName) {
		// The type array mirrors the Impl signature, here a single String, so the named method can
		// be matched.
		invoke(this, "setFixedWidthFontImpl", new Class<?>[]{String.class}, new Object[]{fontName});
	}
	public void setFixedWidthFontImpl(String fontName) {
		writeLog("WebPageFont::setFixedWidthFont(" + fontName + ")");
	}
	public double getFixedWidthFontSize() {
		// The Impl returns a primitive double, which arrives boxed as an Object and is unboxed
		// through the Double cast. A null result would throw NullPointerException here.
		return (Double) invoke(this, "getFixedWidthFontSizeImpl", null, null);
	}
	public double getFixedWidthFontSizeImpl() {
		writeLog("WebPageFont::getFixedWidthFontSize");
		double fontSize = 0;
		return fontSize;
	}
	public void setFixedWidthFontSize(double fontSize) {
		// The type array uses double.class to match the Impl's primitive parameter, while the
		// value itself is boxed into the Object array.
		invoke(this, "setFixedWidthFontSizeImpl", new Class<?>[]{double.class}, new Object[]{fontSize});
	}
	public void setFixedWidthFontSizeImpl(double fontSize) {
		writeLog("WebPageFont::setFixedWidthFontSize(" + fontSize + ")");
	}
	public String getProportionalFont() {
		return (String) invoke(this, "getProportionalFontImpl", null, null);
	}
	public String getProportionalFontImpl() {
		writeLog("WebPageFont::getProportionalFont");
		String fontName = ""; //$NON-NLS-1$
		return fontName;
	}
	public void setProportionalFont(String fontName) {
		invoke(this, "setProportionalFontImpl", new Class<?>[]{String.class}, new Object[]{fontName});
	}
	public void setProportionalFontImpl(String fontName) {
		writeLog("WebPageFont::setProportionalFont(" + fontName + ")");
	}
	public double getProportionalFontSize() {
		// As with the fixed-width size, the boxed result is unboxed through the Double cast.
		return (Double) invoke(this, "getProportionalFontSizeImpl", null, null);
	}
	public double getProportionalFontSizeImpl() {
		writeLog("WebPageFont::getProportionalFontSize");
		double fontSize = 0;
		return fontSize;
	}
	public void setProportionalFontSize(double fontSize) {
		// The type array uses double.class for the same primitive-parameter match as the
		// fixed-width size setter.
		invoke(this, "setProportionalFontSizeImpl", new Class<?>[]{double.class}, new Object[]{fontSize});
	}
	public void setProportionalFontSizeImpl(double fontSize) {
		writeLog("WebPageFont::setProportionalFontSize(" + fontSize + ")");
	}
}
