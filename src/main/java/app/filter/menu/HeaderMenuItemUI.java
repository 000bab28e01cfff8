/*
 * Menu item look that draws nothing but the item's text, in the menu font colour, at a DPI-scaled
 * offset of 22 across and 10 down.
 */
package app.filter.menu;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

import javax.swing.JComponent;

class HeaderMenuItemUI extends BasicEMenuItemUI {

	@Override
	public void paint(Graphics g, JComponent src) {
		EMenuItem item = (EMenuItem) src;
		g.setColor(UIConstants.MENU_FONTCOLOR);
		EBeanUtilities.paintText(g, item.getText(),
				UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(10),
				g.getFont(), 0);
	}
}
