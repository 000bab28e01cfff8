/*
 * Paints a menu item. It draws the background only when the item's flags ask for it, then draws
 * the icon centered in the item.
 */
package app.menu2;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EMenuItem;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * 菜单项绘制代理
 */
class MenuItemPainter extends BasicEMenuItemUI {
	@Override
	public void paint(Graphics g, JComponent c) {
		EMenuItem bitem = (EMenuItem)c;

		int width = bitem.getWidth();
		int height = bitem.getHeight();
		Color oldColor = g.getColor();
		int masks = bitem.masks;
		// paintBg is 1 when flag bit 0x40000000 is set, or when exFlag bit 8 is set and a shared
		// paint helper exists.
		int paintBg = (bitem.flag & 0x40000000) == 0 && ((bitem.exFlag & 8) == 0 || EMenuItem.paintGraphics == null) ? 0 : 1;
		if (!UIConstants.disableEIOLAF && bitem.isEnabled()) {
			bitem.stateColors = new Color[] {UIConstants.C2022_TOGGLE_ROLLOVER, UIConstants.C2019_BUTTON_D_ROLLOVER};
		}
		// Mask bit 0x800000 skips the background and the colour restore.
		if ((masks & 0x800000) == 0) {
			if (paintBg != 0) {
				PaintGraphics pg = PaintGraphics.get(0, 0);
				if (pg != null) {
					pg.paintBackground(g, bitem);
				}
			}
			g.setColor(oldColor);
		}
		
		Icon icon = bitem.getIcon();
		Object values = null;
		int x = 0;
		int dx = 0;
		if (icon != null) {
			int w = icon.getIconWidth(),h = icon.getIconHeight();//图标宽高
			
			// A big icon is drawn in a box twice its natural size. For example, a 16×16 icon gets
			// a 32×32 slot.
			if(bitem.isBigIcon()) {
				w <<= 1;
				h <<= 1;
			}
			
			int xoff = 0;
            int yoff = 0;
            if(values == null) {
                // Centering: with an item 40 wide and an icon 16 wide, xoff = (40-16)>>1 = 12. The
                // subtraction binds before the shift.
                xoff = width-w >> 1;
                yoff = height-h >> 1;
            }
			int iconX = xoff + dx; 
			int iconY = yoff + dx;
            
            icon.paintIcon(bitem, g, iconX, iconY);

		}
	}
}
