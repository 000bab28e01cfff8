/*
 * A menu item whose border is drawn with the shared text border, in the menu border colour when
 * enabled and in the disabled text colour otherwise.
 */
package app.filter.dialog;

import emo.ebeans.EBorder;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

import javax.swing.Icon;

class BorderedMenuItem extends EMenuItem {
	
	public BorderedMenuItem(String text, Icon icon, int offset, int style) {
		super(text, icon, offset, style);
	}

	public void paintBorder(Graphics g) {
		g.setColor(isEnabled() ? UIConstants.MENU_BORDER_COLOR : UIConstants.DISABLED_TEXT_COLOR);
		EBorder.TEXT_BORDER.paintBorder(this, g, 0, 0, getWidth(), getHeight());
	}
}
