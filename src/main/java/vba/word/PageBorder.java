/*
 * Controls one side of a page border for macro code by reading and writing the BorderAttributes
 * object held by the owning Borders collection. The inherited type field picks the side: -1 top,
 * -2 left, -3 bottom, -4 right. Each public accessor hands its work to the matching ...Impl method
 * through invoke, giving the method name and parameter types, so those names must match exactly.
 * Setters set the border setting to 4 (or -1 when hiding), change the chosen side or all four
 * sides, and finish with borders.applyForBorder.
 */
package vba.word;


import tools.word.model.BorderAttributes;
import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.Utilities;
import vba.word.constants.YwColor;

public class PageBorder extends Border {
	private final static short clsid = 152;

	public PageBorder(Application _app, Object _parent, Borders _borders, int _type) {
		super(_app, _parent, _borders, _type);
	}

	public void setVisible(boolean v) {
		this.invoke(this, "setVisibleImpl", new Class[] { boolean.class }, //$NON-NLS-1$
				new Object[] { v });
	}

	/**
	 * The border setting switches between 4 and -1 for the whole page border first. The side
	 * itself changes only when its style disagrees: a hidden side (style -1 or lower) gets style 0
	 * when shown, a visible side gets -1 when hidden, and a side already in the asked state keeps
	 * its style. A type outside -1 to -4 changes only the border setting.
	 */
	public void setVisibleImpl(boolean v) {
		writeLog( "PageBorder::setVisible(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		int orvalue = -1;
		BorderAttributes ba = getPageBordersAttr();
		if (v)
			ba.setBorderSetting(4);
		else
			ba.setBorderSetting(-1);

		// type: -1 top, -2 left, -3 bottom, -4 right
		switch (type) {
		case -4:
			orvalue = getPageBordersAttr().getRightStyle();
			if (v) {
				if (orvalue <= -1)
					getPageBordersAttr().setRightStyle(0);
			} else {
				if (orvalue > -1)
					getPageBordersAttr().setRightStyle(-1);
			}
			break;
		case -3:
			orvalue = getPageBordersAttr().getBottomStyle();
			if (v) {
				if (orvalue <= -1)
					getPageBordersAttr().setBottomStyle(0);
			} else {
				if (orvalue > -1)
					getPageBordersAttr().setBottomStyle(-1);
			}
			break;
		case -2:
			orvalue = getPageBordersAttr().getLeftStyle();
			if (v) {
				if (orvalue <= -1)
					getPageBordersAttr().setLeftStyle(0);
			} else {
				if (orvalue > -1)
					getPageBordersAttr().setLeftStyle(-1);
			}
			break;
		case -1:
			orvalue = getPageBordersAttr().getTopStyle();
			if (v) {
				if (orvalue <= -1)
					getPageBordersAttr().setTopStyle(0);
			} else {
				if (orvalue > -1)
					getPageBordersAttr().setTopStyle(-1);
			}
			break;
		default:
			break;
		}
		borders.applyForBorder();
	}

	public void setArtStyle(int v) {
		this.invoke(this, "setArtStyleImpl", new Class[] { int.class }, new Object[] { //$NON-NLS-1$
				Integer.valueOf(v) });
	}

	public void setArtStyleImpl(int v) {
		writeLog( "PageBorder::setArtStyle(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Accepts 0 to 165; anything else throws MacroRunException with nothing changed. For
		// example 5 is stored as 68 while 0 stays 0, and the value goes to all four sides whatever
		// type is.
		if (v >= 0 && v < 166) {
			// art styles are stored offset by 63
			if (v >= 1)
				v = v + 63;
			getPageBordersAttr().setBorderSetting(4);
			getPageBordersAttr().setBottomStyle(v);
			getPageBordersAttr().setTopStyle(v);
			getPageBordersAttr().setLeftStyle(v);
			getPageBordersAttr().setRightStyle(v);
			borders.applyForBorder();
		} else
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + v); //$NON-NLS-1$
	}

	public int getArtStyle() {
		return ((Integer) this.invoke(this, "getArtStyleImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getArtStyleImpl() {
		writeLog( "PageBorder::getArtStyle"); //$NON-NLS-1$
		// Only the top side is read. A stored value above 63 is turned back into an art style, so
		// 68 gives 5; any plain line style (63 or below) reports 0.
		int getarttype = getPageBordersAttr().getTopStyle();
		if (getarttype > 63) {
			getarttype = getarttype - 63;
			return getarttype;
		}
		return 0;
	}

	public void setArtWidth(int w) {
		this.invoke(this, "setArtWidthImpl", new Class[] { int.class }, new Object[] { //$NON-NLS-1$
				Integer.valueOf(w) });
	}

	public void setArtWidthImpl(int w) {
		writeLog( "PageBorder::setArtWidth(" + w + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// The width is written unchanged to all four sides, without the getWidth conversion that
		// setLineWidthImpl uses.
		getPageBordersAttr().setBorderSetting(4);
		getPageBordersAttr().setBottomWidth(w);
		getPageBordersAttr().setTopWidth(w);
		getPageBordersAttr().setLeftWidth(w);
		getPageBordersAttr().setRightWidth(w);
		borders.applyForBorder();
	}

	public int getArtWidth() {
		return ((Integer) this.invoke(this, "getArtWidthImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getArtWidthImpl() {
		writeLog( "PageBorder::getArtWidth"); //$NON-NLS-1$
		// Reads the bottom side only and drops any fraction in the int cast.
		return (int) getPageBordersAttr().getBottomWidth();
	}

	public void setColor(int c) {
		this.invoke(this, "setColorImpl", new Class[] { int.class }, new Object[] { //$NON-NLS-1$
				Integer.valueOf(c) });
	}

	public void setColorImpl(int c) {
		writeLog( "PageBorder::setColor(" + c + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		getPageBordersAttr().setBorderSetting(4);
		// The VB color value is converted once, then stored only on the side chosen by type.
		Color color = Utilities.getJavaColorFromVBColor(c);
		switch (type) {
		case -4:
			getPageBordersAttr().setRightColor(color);
			break;
		case -3:
			getPageBordersAttr().setBottomColor(color);
			break;
		case -2:
			getPageBordersAttr().setLeftColor(color);
			break;
		case -1:
			getPageBordersAttr().setTopColor(color);
			break;
		default:
			break;
		}
		borders.applyForBorder();
	}

	public int getColor() {
		return ((Integer) this.invoke(this, "getColorImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getColorImpl() {
		writeLog( "PageBorder::getColor"); //$NON-NLS-1$
		Color color = null;

		switch (type) {
		case -4:
			color = getPageBordersAttr().getRightColor();
			break;
		case -3:
			color = getPageBordersAttr().getBottomColor();
			break;
		case -2:
			color = getPageBordersAttr().getLeftColor();
			break;
		case -1:
			color = getPageBordersAttr().getTopColor();
			break;
		default:
			break;
		}

		// A side with no stored color reports ywColorAutomatic rather than a converted value.
		if (color != null)
			return YwColor.getTypeFromColor(color);
		return YwColor.ywColorAutomatic;
	}

	public void setColorIndex(int ci) {
		this.invoke(this, "setColorIndexImpl", new Class[] { int.class }, new Object[] { //$NON-NLS-1$
				Integer.valueOf(ci) });
	}

	public void setColorIndexImpl(int ci) {
		writeLog( "PageBorder::setColorIndex(" + ci + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		getPageBordersAttr().setBorderSetting(4);
		// The index is converted with mode 1, the same mode getColorIndexImpl uses to map back.
		Color color = Utilities.getJavaColorFromVBColorIndex(ci, 1);
		switch (type) {
		case -4:
			getPageBordersAttr().setRightColor(color);
			break;
		case -3:
			getPageBordersAttr().setBottomColor(color);
			break;
		case -2:
			getPageBordersAttr().setLeftColor(color);
			break;
		case -1:
			getPageBordersAttr().setTopColor(color);
			break;
		default:
			break;
		}
		borders.applyForBorder();
	}

	public int getColorIndex() {
		return ((Integer) this.invoke(this, "getColorIndexImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getColorIndexImpl() {
		writeLog( "PageBorder::getColorIndex"); //$NON-NLS-1$
		// Goes through the public getColor, and so through invoke again, then maps the resulting
		// color value to an index.
		return Utilities.getVBColorIndexFromVBColor(getColor(), 1);
	}

	public boolean isInside() {
		return ((Boolean) this.invoke(this, "isInsideImpl", null, null)).booleanValue(); //$NON-NLS-1$
	}

	public boolean isInsideImpl() {
		writeLog( "PageBorder::isInside"); //$NON-NLS-1$
		return super.isInside();
	}

	public void setLineStyle(int ls) {
		this.invoke(this, "setLineStyleImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(ls) }); //$NON-NLS-1$
	}

	public void setLineStyleImpl(int ls) {
		writeLog( "PageBorder::setLineStyle(" + ls + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Accepts 1 to 24 and stores one less, so line style 1 is stored as 0; values outside
		// throw MacroRunException with nothing changed.
		if (ls >= 1 && ls < 25) {
			ls = ls - 1;
			getPageBordersAttr().setBorderSetting(4);
			switch (type) {
			case -4:
				getPageBordersAttr().setRightStyle(ls);
				break;
			case -3:
				getPageBordersAttr().setBottomStyle(ls);
				break;
			case -2:
				getPageBordersAttr().setLeftStyle(ls);
				break;
			case -1:
				getPageBordersAttr().setTopStyle(ls);
				break;
			default:
				break;
			}
			borders.applyForBorder();
		} else
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + ls); //$NON-NLS-1$
	}

	public int getLineStyle() {
		return ((Integer) this.invoke(this, "getLineStyleImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getLineStyleImpl() {
		writeLog( "PageBorder::getLineStyle"); //$NON-NLS-1$
		int ls = 0;
		switch (type) {
		case -4:
			ls = getPageBordersAttr().getRightStyle();
			break;
		case -3:
			ls = getPageBordersAttr().getBottomStyle();
			break;
		case -2:
			ls = getPageBordersAttr().getLeftStyle();
			break;
		case -1:
			ls = getPageBordersAttr().getTopStyle();
			break;
		default:
			break;
		}
		// Adds back the one the setter removed: stored 0 gives 1, a hidden side (-1) gives 0, and
		// a type outside -1 to -4 leaves ls at 0 and gives 1.
		return ls + 1;
	}

	public void setLineWidth(int lw) {
		this.invoke(this, "setLineWidthImpl", new Class[] { int.class }, new Object[] { //$NON-NLS-1$
				Integer.valueOf(lw) });
	}

	public void setLineWidthImpl(int lw) {
		writeLog( "PageBorder::setLineWidth(" + lw + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		getPageBordersAttr().setBorderSetting(4);
		// getWidth(lw) yields the float width stored on the side; getLineWidthImpl maps it back
		// with getWidthConstants.
		float width = getWidth(lw);
		switch (type) {
		case -4:
			getPageBordersAttr().setRightWidth(width);
			break;
		case -3:
			getPageBordersAttr().setBottomWidth(width);
			break;
		case -2:
			getPageBordersAttr().setLeftWidth(width);
			break;
		case -1:
			getPageBordersAttr().setTopWidth(width);
			break;
		default:
			break;
		}
		borders.applyForBorder();
	}

	public int getLineWidth() {
		return ((Integer) this.invoke(this, "getLineWidthImpl", null, null)).intValue(); //$NON-NLS-1$
	}

	public int getLineWidthImpl() {
		writeLog( "PageBorder::getLineWidth"); //$NON-NLS-1$
		float f = 0;
		switch (type) {
		case -4:
			f = getPageBordersAttr().getRightWidth();
			break;
		case -3:
			f = getPageBordersAttr().getBottomWidth();
			break;
		case -2:
			f = getPageBordersAttr().getLeftWidth();
			break;
		case -1:
			f = getPageBordersAttr().getTopWidth();
			break;
		default:
			break;
		}
		// A type outside -1 to -4 leaves f at 0 before the mapping.
		return getWidthConstants(f);
	}

	public boolean isVisible() {
		return ((Boolean) this.invoke(this, "isVisibleImpl", null, null)).booleanValue(); //$NON-NLS-1$
	}

	public boolean isVisibleImpl() {
		writeLog( "PageBorder::isVisible"); //$NON-NLS-1$
		int state = -1;
		switch (type) {
		case -4:
			state = getPageBordersAttr().getRightStyle();
			break;
		case -3:
			state = getPageBordersAttr().getBottomStyle();
			break;
		case -2:
			state = getPageBordersAttr().getLeftStyle();
			break;
		case -1:
			state = getPageBordersAttr().getTopStyle();
			break;
		default:
			break;
		}

		// A side counts as visible when its style is 0 or higher, matching the -1 that
		// setVisibleImpl writes to hide it; an unmatched type stays at -1 and reports false.
		return state >= 0;
	}

	private BorderAttributes getPageBordersAttr() {
		// Fetched from the Borders collection on every call rather than kept in a field.
		return borders.getMPageBorderAttribute();
	}

}
