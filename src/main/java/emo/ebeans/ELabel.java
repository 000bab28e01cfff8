package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label of the kit: the dialog font and colours, a mnemonic that moves the focus to the
 * control it titles, and placing by added().
 */
public class ELabel extends JLabel {

	/**
	 * State bits for a label that renders list cells: 16 keeps the focus outline on a selected
	 * row, 32 marks the row selected, 64 draws the focus outline.
	 */
	public int mode;

	/** Adds c to parent at x, y with the given width and height. */
	public static void add(Container parent, Component c, int x, int y, int w, int h) {
		EBeanUtilities.added(c, parent, x, y, w, h);
	}

	public ELabel() {
		this("", (char) 0);
	}

	public ELabel(String text) {
		this(text, (char) 0);
	}

	/**
	 * @param mnemonic the key (with Alt, or alone where no text field has the focus) that moves
	 *        the focus to the control the label titles; 0 for none
	 */
	public ELabel(String text, char mnemonic) {
		super(text);
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		if (mnemonic != 0) {
			setDisplayedMnemonic(mnemonic);
		}
	}

	public ELabel(Icon icon) {
		super(icon);
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
	}

	public ELabel(String text, Icon icon) {
		this(text);
		setIcon(icon);
	}

	public String getName() {
		return ".B01";
	}

	public char getMnemonic() {
		return (char) getDisplayedMnemonic();
	}

	/**
	 * Until a colour is set, the label takes the theme's text colour.
	 */
	public Color getForeground() {
		if (isForegroundSet() || UIConstants.C2019_FONT == null) {
			return super.getForeground();
		}
		return isEnabled() ? UIConstants.C2019_FONT : UIConstants.C2019_DISABLED_FONT;
	}

	/**
	 * Adds the label to the parent at x, y in its preferred size.
	 */
	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, 0, 0);
	}

	public void added(Container parent, int x, int y, int width, int height) {
		EBeanUtilities.added(this, parent, x, y, width, height);
	}
}
