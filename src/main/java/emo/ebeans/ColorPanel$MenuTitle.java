package emo.ebeans;

import java.awt.Font;

/**
 * The heading of a group of swatches in a colour menu ("theme colours", "standard colours").
 */
class ColorPanel$MenuTitle extends ELabel {

	ColorPanel$MenuTitle(String text) {
		super(text);
		Font font = getFont();
		if (font != null) {
			setFont(font.deriveFont(Font.BOLD));
		}
	}
}
