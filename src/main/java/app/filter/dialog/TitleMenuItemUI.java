/*
 * Paints a menu item as text only, in the menu font colour at a DPI-scaled x offset; this method
 * draws no background, icon or border.
 */
package app.filter.dialog;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

import javax.swing.JComponent;

class TitleMenuItemUI extends BasicEMenuItemUI {
	
	public void paint(Graphics g, JComponent com) {
		EMenuItem item = (EMenuItem) com;
		g.setColor(UIConstants.MENU_FONTCOLOR);
		EBeanUtilities.paintText(g, item.getText(), UIConstants.DPIAdjust(9), 10, g.getFont(), 0);
	}

}
