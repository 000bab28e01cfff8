/*
 * Offers the color properties a script expects (type, RGB, scheme color, tint and shade, theme
 * color, brightness) through the same invoke-to-Impl dispatch as the other wrappers. Each getter
 * Impl answers a fixed zero, and each setter Impl returns without storing or logging its argument.
 * So a value written through this object cannot be read back from it.
 */
package vba.office;

public class ColorFormat extends OfficeBaseImpl {
	public ColorFormat(Object obj, Object parent) {
		super(obj, parent);
	}

	private static final short clsid = 10008;

	/**
	 * Unboxes invoke's result as Integer to match the int from getTypeImpl; the double properties
	 * unbox as Double. Changing an Impl return type means changing the cast here as well.
	 */
	public int getType() {
		return ((Integer) invoke(this, "getTypeImpl", null, null)).intValue();
	}

	public int getTypeImpl() {
		return 0;
	}

	public int getRGB() {
		return ((Integer) invoke(this, "getRGBImpl", null, null)).intValue();
	}

	public int getRGBImpl() {
		return 0;
	}

	public void setRGB(int RGB) {
		// The Class array lists int.class, not Integer.class, because it must name the primitive
		// parameter of setRGBImpl.
		invoke(this, "setRGBImpl", new Class[] { int.class },
				new Object[] { RGB });
	}

	public void setRGBImpl(int RGB) {
	}

	public int getSchemeColor() {
		return ((Integer) invoke(this, "getSchemeColorImpl", null, null)).intValue();
	}

	public int getSchemeColorImpl() {
		return 0;
	}

	public void setSchemeColor(int rbgColor) {
		invoke(this, "setSchemeColorImpl", new Class[] { int.class },
				new Object[] { rbgColor });
	}

	public void setSchemeColorImpl(int rbgColor) {
	}

	public double getTintAndShade() {
		return ((Double) invoke(this, "getTintAndShadeImpl", null, null)).doubleValue();
	}

	public double getTintAndShadeImpl() {
		return 0;
	}

	public void setTintAndShade(double tintAndShade) {
		invoke(this, "setTintAndShadeImpl", new Class[] { double.class },
				new Object[] { tintAndShade });
	}

	public void setTintAndShadeImpl(double tintAndShade) {
	}

	public int getObjectThemeColor() {
		return ((Integer) invoke(this, "getObjectThemeColorImpl", null, null)).intValue();
	}

	public int getObjectThemeColorImpl() {
		return 0;
	}

	public void setObjectThemeColor(int objectThemeColor) {
		invoke(this, "setObjectThemeColorImpl", new Class[] { int.class },
				new Object[] { objectThemeColor });
	}

	public void setObjectThemeColorImpl(int objectThemeColor) {
	}

	public double getBrightness() {
		return ((Double) invoke(this, "getBrightnessImpl", null, null)).doubleValue();
	}

	public double getBrightnessImpl() {
		return 0;
	}

	public void setBrightness(double brightness) {
		invoke(this, "setBrightnessImpl", new Class[] { double.class },
				new Object[] { brightness });
	}

	public void setBrightnessImpl(double brightness) {
	}
}
