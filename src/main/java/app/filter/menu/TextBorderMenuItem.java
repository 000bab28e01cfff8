/*
 * Menu item that passes its arguments straight to EMenuItem and paints its border with
 * EBorder.TEXT_BORDER over its full bounds.
 */
package app.filter.menu;

import emo.ebeans.EBorder;
import emo.ebeans.EMenuItem;

import java.awt.Graphics;

import javax.swing.Icon;

class TextBorderMenuItem extends EMenuItem {

	public TextBorderMenuItem(String displayText, Icon icon, int fontSize, int fontAttrs) {
		super(displayText, icon, fontSize, fontAttrs);
	}

	@Override
	public void paintBorder(Graphics g) {
		EBorder.TEXT_BORDER.paintBorder(this, g, 0, 0, this.getWidth(), this.getHeight());
	}
}
