/*
 * Holds a chart color as an int RGB together with a fill type and a color type. When built with a
 * macro object, it pushes color changes into that object's fill attributes. Getters and setters
 * route through invoke to Impl methods. setRGB translates the incoming value with
 * Utilities.translateToJavaColor and stores it; for a ChartTitle owner it reads the fill
 * attributes, applies a visible solid fill in the new color and writes them back. Scheme color and
 * type are logged but not kept.
 */
package vba.excel;

import java.awt.Color;

import app.macro.support.FormatAttributes;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ChartColorFormat extends OfficeBaseImpl {
	private final static short clsid = 2026;

	/**
	 * Starts as opaque white when the constructor without a color is used.
	 */
	private int rgb = Color.WHITE.getRGB();
	/**
	 * Owner whose fill setRGB updates; the first two constructors leave it null, and then setRGB
	 * only stores the color.
	 */
	private Object macrObj;
	/**
	 * Together with colorType this picks the setRGB branch: fillType 1 acts with colorType 0, and
	 * fillType 0 acts with colorType 1.
	 */
	private int fillType;
	private int colorType;

	public ChartColorFormat(Object application, Object parent) {
		super(application, parent);

	}

	public ChartColorFormat(Object application, Object parent, int rgb,
			int fillType, int colorType) {
		super(application, parent);
		this.colorType = colorType;
		this.fillType = fillType;
		this.rgb = rgb;

	}

	public ChartColorFormat(Object application, Object parent, Object macrObj,
			int rgb, int fillType, int colorType) {
		super(application, parent);
		this.colorType = colorType;
		this.fillType = fillType;
		this.rgb = rgb;
		this.macrObj = macrObj;
	}

	public int getRGB() {
		return ((Integer) invoke(this, "getRGBImpl", null, null)).intValue();
	}

	public int getRGBImpl() {
		writeLog("ChartColorFormat::getRGB");
		// Returns the stored value, which after setRGB is the translated Java color rather than
		// the number passed in.
		return rgb;

	}

	public void setRGB(int val) {
		invoke(this, "setRGBImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(val) });
	}

	public void setRGBImpl(int val) {
		writeLog("ChartColorFormat::setRGB(" + val + ")");
		// Stored before any fill work, so getRGB reflects the change even when no fill update
		// follows.
		rgb = Utilities.translateToJavaColor(val);
		if (macrObj != null) {
			FormatAttributes fsp = null;

			if (macrObj instanceof ChartTitle) {
				fsp = (FormatAttributes) ((ChartTitle) macrObj)
						.getFillAttribute();
			}
			// Both acting branches set a visible, solid, non-pattern fill in the new color, and
			// only the fillType 0 branch also sets transparency to -1. Any other combination
			// leaves the fill attributes untouched.
			if (fillType == 1) {
				fsp.setVisible(true);
				fsp.setFillSolid(true);
				fsp.setFillPattern(false);
				if (colorType == 0) {
					// new Color(int) takes the low 24 bits as red, green and blue and makes the
					// color opaque.
					fsp.setFillColor(new Color(rgb));
					if (macrObj instanceof ChartTitle) {
						((ChartTitle) macrObj).setFill(fsp);
					}
				}
			} else {
				if (fillType == 0) {
					if (colorType == 1) {
						fsp.setVisible(true);
						fsp.setFillSolid(true);
						fsp.setFillPattern(false);
						fsp.setFillColor(new Color(rgb));
						fsp.setTransparency(-1);
						if (macrObj instanceof ChartTitle) {
							((ChartTitle) macrObj).setFill(fsp);
						}

					}
				}
			}

		}

	}

	public int getType() {
		return ((Integer) invoke(this, "getTypeImpl", null, null)).intValue();
	}

	public int getTypeImpl() {
		writeLog("ChartColorFormat::getType");
		// Always reports 0, whatever fill type the object holds.
		return 0;

	}

	public void setSchemeColor(int val) {
		invoke(this, "setSchemeColorImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(val) });
	}

	public void setSchemeColorImpl(int val) {
		writeLog("ChartColorFormat::setSchemeColor(" + val + ")");

	}

	public int getSchemeColor() {
		return ((Integer) invoke(this, "getSchemeColorImpl", null, null))
				.intValue();
	}

	public int getSchemeColorImpl() {
		writeLog("ChartColorFormat::getSchemeColor");
		return 0;

	}
}
