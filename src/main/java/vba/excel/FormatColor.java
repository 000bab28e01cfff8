/*
 * Holds one color of a conditional-format element and writes each change through to the parent
 * model object that the type code selects. That model object is a data bar's axis, bar or bar
 * border, a negative bar's fill or border, or a color-scale criterion. The rgb field caches the
 * current value in Java form, and the getters read only that cache, never the parent. Each public
 * accessor passes the name and argument types of its Impl counterpart to the inherited invoke, and
 * the Impl method does the logging and the work.
 */
package vba.excel;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class FormatColor extends OfficeBaseImpl {
	private static final short clsid = 2076;
	/**
	 * Compared against the FormatConditions color constants. It also decides which class parent is
	 * cast to, so parent must match it. Any other value only updates rgb.
	 */
	private int type;
	/**
	 * The constructor always overwrites this initial white.
	 */
	private int rgb = Color.WHITE.getRGB();
	Application app;
	Object parent;

	public FormatColor(Application app, Object parent, int rgb, int type) {
		super(app, parent);
		this.rgb = rgb;
		this.app = app;
		this.parent = parent;
		this.type = type;
	}

	public void setColor(Object color) {
		invoke(this, "setColorImpl", new Class[] { Object.class }, new Object[] { color });
	}

	public void setColorImpl(Object color) {
		writeLog("FormatColor::setColor(" + color + ")");
		// A color that is not a Number is treated as 0.
		int c = color instanceof Number ? ((Number) color).intValue() : 0;
		// The cached value is stored in translated Java form so that getColorImpl can translate it
		// back. The parent instead receives the Color made by getJavaColorFromVBColor.
		rgb = Utilities.translateToJavaColor(c);
		if (type == FormatConditions.axisColorType) {
			((Databar) parent).getMDatabar().setAxisColor(Utilities.getJavaColorFromVBColor(c));
		} else if (type == FormatConditions.barColorType) {
			((Databar) parent).getMDatabar().setBarColor(Utilities.getJavaColorFromVBColor(c));
		} else if (type == FormatConditions.barBorderColor) {
			((Databar) parent).getMDatabar().setBarBorderColor(Utilities.getJavaColorFromVBColor(c));
		} else if (type == FormatConditions.negativeBarFormatBorderColor) {
			((NegativeBarFormat) parent).getMNegativeBarFormat().setBorderColor(Utilities.getJavaColorFromVBColor(c));
		} else if (type == FormatConditions.negativeBarFormatColor) {
			((NegativeBarFormat) parent).getMNegativeBarFormat().setColor(Utilities.getJavaColorFromVBColor(c));
		} else if (type == FormatConditions.colorScaleFormatColor) {
			((ColorScaleCriterion) parent).getMColorScaleCriterion().setColor(Utilities.getJavaColorFromVBColor(c));
		}
	}

	public Object getColor() {
		return invoke(this, "getColorImpl", null, null);
	}

	public Object getColorImpl() {
		writeLog("FormatColor::getColor");
		return Utilities.translateToVBColor(rgb);
	}

	public void setColorIndex(int index) {
		invoke(this, "setColorIndexImpl", new Class[] { int.class }, new Object[] { index });
	}

	public void setColorIndexImpl(int index) {
		writeLog("FormatColor::setColorIndex(" + index + ")");
		// Uses the same second argument, 0, that getColorIndexImpl passes for the reverse lookup.
		Color t = Utilities.getJavaColorFromVBColorIndex(index, 0);
		if (type == FormatConditions.axisColorType) {
			((Databar) parent).getMDatabar().setAxisColor(t);
		} else if (type == FormatConditions.barColorType) {
			((Databar) parent).getMDatabar().setBarColor(t);
		} else if (type == FormatConditions.barBorderColor) {
			((Databar) parent).getMDatabar().setBarBorderColor(t);
		} else if (type == FormatConditions.negativeBarFormatBorderColor) {
			((NegativeBarFormat) parent).getMNegativeBarFormat().setBorderColor(t);
		} else if (type == FormatConditions.negativeBarFormatColor) {
			((NegativeBarFormat) parent).getMNegativeBarFormat().setColor(t);
		} else if (type == FormatConditions.colorScaleFormatColor) {
			((ColorScaleCriterion) parent).getMColorScaleCriterion().setColor(t);
		}
		// The cache is updated only after the parent write, so a failed cast leaves rgb unchanged.
		rgb = t.getRGB();
	}

	public int getColorIndex() {
		return (Integer) invoke(this, "getColorIndexImpl", null, null);
	}

	public int getColorIndexImpl() {
		writeLog("FormatColor::getColorIndex");
		// new Color(int) takes only the low 24 bits and treats the color as opaque.
		int index = Utilities.getVBColorIndexFromJavaColor(new Color(rgb), 0);
		return index;
	}
}
