/*
 * Script-facing font for a button control, reading and changing the java.awt.Font and foreground
 * colour of the wrapped EIOButton. Setters build a new Font from the current name, size and style,
 * install it, and do nothing when the button has no font. Getters read the same Font and fall back
 * to false, zero or an empty name. Some properties go through the inherited invoke by Impl method
 * name, while others call their Impl method directly, and several only log.
 */
package vba.excel;

import emo.eiobeans.EIOButton;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class EIOFont extends OfficeBaseImpl {
	private static final short clsid = 2241;
	private EIOButton eioButton;
	Object range;

	public EIOFont(Object app, Object parent, EIOButton button) {
		super(app, parent);
		// The instanceof test rejects a null button, leaving eioButton null.
		if (button instanceof EIOButton) {
			eioButton = button;
		}
	}

	public void setBold(Object bold) {
		setBoldImpl(bold);
	}

	public void setBoldImpl(Object bold) {
		writeLog("Font::setBold(" + bold + ")");
		// Script truth values arrive either as Boolean or as numbers. Both -1 and 1 mean true, and
		// any other number or type means false.
		boolean b = false;
		if (bold instanceof Boolean) {
			b = (boolean) (Boolean) bold;
		} else if (bold instanceof Number) {
			int num = ((Number) bold).intValue();
			if ((-1 == num || 1 == num)) {
				b = true;
			}
		}
		// The new Font keeps the name and size but gets only the BOLD or PLAIN style, so an italic
		// style is not carried over.
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			if (b) {
				eioButton.setFont(new java.awt.Font(font.getName(), java.awt.Font.BOLD, font
						.getSize()));
			} else {
				eioButton.setFont(new java.awt.Font(font.getName(), java.awt.Font.PLAIN, font
						.getSize()));
			}
		}
	}

	public Object getBold() {
		return getBoldImpl();
	}

	public Object getBoldImpl() {
		// Reads the Font's bold flag; with no font the answer is false.
		writeLog("Font::getBold");
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			return font.isBold();
		}
		return false;
	}

	public void setColor(Object color) {
		// Colour values are routed through the colour-index handling, so only numeric values have
		// any effect.
		setColorIndex(color);
	}

	public Object getColor() {
		return getColorImpl();
	}

	public Object getColorImpl() {
		writeLog("Font::getColor");
		// Not implemented
		return null;
	}

	public void setColorIndex(Object colorIndex) {
		setColorIndexImpl(colorIndex);
	}

	public void setColorIndexImpl(Object colorIndex) {
		writeLog("EIOFont::setColorIndex(" + colorIndex + ")");
		// Non-numeric values, including strings, are ignored.
		if (colorIndex instanceof Number) {
			int index = ((Number) colorIndex).intValue();
			if (eioButton.getFont() != null) {
				Color c = Utilities.getJavaColorFromVBColorIndex(index, 0);
				// Index -4105 overrides the table lookup with the colour translated from the value
				// 0.
				if (index == -4105) {
					c = new Color(Utilities.translateToJavaColor(0));
				}
				// Sets the button's foreground, the colour its text is drawn in.
				eioButton.setForeground(c);
			}
		}
	}

	public Object getColorIndex() {
		return invoke(this, "getColorIndexImpl", null, null);
	}

	public Object getColorIndexImpl() {
		writeLog("Font::getColorIndex");
		if (eioButton.getFont() != null) {
			@SuppressWarnings("unused")
			Color c = eioButton.getForeColor();
			return null;
		}
		return null;
	}

	public void setItalic(Object italic) {
		setItalicImpl(italic);
	}

	/**
	 * Same truth rules as setBoldImpl: true, -1 and 1 turn italic on.
	 */
	public void setItalicImpl(Object italic) {
		writeLog("Font::setItalic(" + italic + ")");
		boolean b = false;
		if (italic instanceof Boolean) {
			b = ((Boolean) italic).booleanValue();
		} else if (italic instanceof Number) {
			int num = ((Number) italic).intValue();
			if ((-1 == num || 1 == num)) {
				b = true;
			}
		}
		// Italic replaces the whole style, so a bold font becomes italic only, and false gives
		// PLAIN.
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			if (b) {
				eioButton.setFont(new java.awt.Font(font.getName(), java.awt.Font.ITALIC, font
						.getSize()));
			} else {
				eioButton.setFont(new java.awt.Font(font.getName(), java.awt.Font.PLAIN, font
						.getSize()));
			}
		}
	}

	public Object getItalic() {
		return getItalicImpl();
	}

	public Object getItalicImpl() {
		writeLog("Font::getItalic");
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			return font.isItalic();
		}
		return false;
	}

	public void setFontStyle(Object fontStyle) {

	}

	public void setFontStyleImpl(Object fontStyle) {
		writeLog("Font::setFontStyle(" + fontStyle + ")");
	}

	public Object getFontStyle() {
		return getFontStyleImpl();
	}

	public Object getFontStyleImpl() {
		writeLog("Font::getFontStyle");
		return "";
	}

	public void setName(Object name) {
		setNameImpl(name);
	}

	/**
	 * Non-string names are ignored. The new font keeps the size and the bold state, but not
	 * italic.
	 */
	public void setNameImpl(Object name) {
		writeLog("Font::setName(" + name + ")");
		if (name instanceof String) {
			java.awt.Font font = eioButton.getFont();
			if (font != null) {
				eioButton.setFont(new java.awt.Font((String) name,
						font.isBold() ? java.awt.Font.BOLD : java.awt.Font.PLAIN, font.getSize()));
			}
		}
	}

	public Object getName() {
		return getNameImpl();
	}

	/**
	 * Returns the Font's name, or an empty string when no font is set.
	 */
	public Object getNameImpl() {
		writeLog("Font::getName");
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			return font.getName();
		}
		return "";
	}

	public void setOutlineFont(Object outlineFont) {
		// The Class array names the Impl method's parameter type, Object, next to the argument
		// array.
		invoke(this, "setOutlineFontImpl", new Class[] { Object.class },
				new Object[] { outlineFont });
	}

	public void setOutlineFontImpl(Object outlineFont) {
		writeLog("Font::setOutlineFont(" + outlineFont + ")");
	}

	public Object getOutlineFont() {
		return invoke(this, "getOutlineFontImpl", null, null);
	}

	public Object getOutlineFontImpl() {
		writeLog("Font::getOutlineFont");
		// Not implemented
		return null;
	}

	public void setShadow(Object shadow) {
		invoke(this, "setShadowImpl", new Class[] { Object.class },
				new Object[] { shadow });
	}

	public void setShadowImpl(Object shadow) {
		writeLog("Font::setShadow(" + shadow + ")");
	}

	public Object getShadow() {
		return invoke(this, "getShadowImpl", null, null);
	}

	public Object getShadowImpl() {
		writeLog("Font::getShadow");
		// Not implemented
		return null;
	}

	public void setSize(Object size) {
		setSizeImpl(size);
	}

	/**
	 * Fractional sizes are truncated by intValue, so 10.5 gives 10. The bold state and the name
	 * are kept.
	 */
	public void setSizeImpl(Object size) {
		writeLog("Font::setSize(" + size + ")");
		if (size instanceof Number) {
			int fontSize = ((Number) size).intValue();
			java.awt.Font font = eioButton.getFont();
			if (font != null) {
				eioButton.setFont(new java.awt.Font(font.getName(), font.isBold() ? java.awt.Font.BOLD : java.awt.Font.PLAIN, fontSize));
			}
		}
	}

	public Object getSize() {
		return getSizeImpl();
	}

	/**
	 * Returns the Font's integer point size, or 0 when there is none.
	 */
	public Object getSizeImpl() {
		writeLog("Font::getSize");
		java.awt.Font font = eioButton.getFont();
		if (font != null) {
			return font.getSize();
		}
		return 0;
	}

	/**
	 * Both spellings of the strikethrough setter and getter lead to the same Impl methods, so
	 * scripts may use either case.
	 */
	public void setStrikeThrough(Object strikeThrough) {
		invoke(this, "setStrikethroughImpl", new Class[] { Object.class },
				new Object[] { strikeThrough });
	}

	public void setStrikethrough(Object StrikeThrough) {
		invoke(this, "setStrikethroughImpl", new Class[] { Object.class },
				new Object[] { StrikeThrough });
	}

	public void setStrikethroughImpl(Object strikeThrough) {
		writeLog("Font::setStrikeThrough(" + strikeThrough + ")");
	}

	public Object getStrikeThrough() {
		return invoke(this, "getStrikeThroughImpl", null, null);
	}

	public Object getStrikethrough() {
		return invoke(this, "getStrikeThroughImpl", null, null);
	}

	public Object getStrikeThroughImpl() {
		writeLog("Font::getStrikeThrough");
		// Not implemented
		return null;
	}

	/**
	 * Subscript, superscript and underline setters only log; their getters return null.
	 */
	public void setSubscript(Object Subscript) {
		setSubscriptImpl(Subscript);
	}

	public void setSubscriptImpl(Object Subscript) {
		writeLog("Font::setSubscript(" + Subscript + ")");
	}

	public Object getSubscript() {
		return getSubscriptImpl();
	}

	public Object getSubscriptImpl() {
		writeLog("Font::getSubscript");
		// Not implemented
		return null;
	}

	public void setSuperscript(Object superscript) {
		setSuperscriptImpl(superscript);
	}

	public void setSuperscriptImpl(Object superscript) {
		writeLog("Font::setSuperscript(" + superscript + ")");
	}

	public Object getSuperscript() {
		return getSuperscriptImpl();
	}

	public Object getSuperscriptImpl() {
		writeLog("Font::getSuperscript");
		// Not implemented
		return null;
	}

	public void setUnderline(Object underline) {
		setUnderlineImpl(underline);
	}

	public void setUnderlineImpl(Object underline) {
		writeLog("Font::setUnderline(" + underline + ")");
	}

	public Object getUnderline() {
		return getUnderlineImpl();
	}

	public Object getUnderlineImpl() {
		writeLog("Font::getUnderline");
		// Not implemented
		return null;
	}

}
