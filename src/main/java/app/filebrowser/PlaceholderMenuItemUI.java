/*
 * Paints a menu item as its text only, in the menu font color with the graphics' current font, at
 * a DPI-adjusted offset of 10 from the top-left, with no background, icon or selection highlight.
 */
package app.filebrowser;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

import javax.swing.JComponent;

class PlaceholderMenuItemUI extends BasicEMenuItemUI{

	final MenuFactory owner;

	PlaceholderMenuItemUI(MenuFactory _owner) {
		owner = _owner;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		EMenuItem item = (EMenuItem)c;

		g.setColor(UIConstants.MENU_FONTCOLOR);
		EBeanUtilities.paintText(g, item.getText(),
				UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(10), g
				.getFont(), 0);
	}
}
