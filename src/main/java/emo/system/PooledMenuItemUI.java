/*
 * Paints a pooled menu item from its masks and flag bits: first an optional background, then the
 * icon in one of three layouts. Mask bit 0x20000000 centres the icon horizontally. Flag 0x800,
 * when both text and icon exist, puts the icon at the right edge and places text before it.
 * Otherwise the icon sits left, top or centred, shifted by a shadow offset.
 */
package emo.system;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;

import app.codes.LayoutSizes;
import app.constants.IconSpacing;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class PooledMenuItemUI extends BasicEMenuItemUI
{
	@Override
	protected void paintButtonItem(Graphics g, EMenuItem mi)
    {
		int w = mi.getWidth();
		int h = mi.getHeight();

		Color cc = g.getColor();
		int masks = mi.masks;
		int flags = mi.flag;
		boolean grip = (mi.flag & 0x40000000) != 0;

		if((masks & 0x800000) == 0)
		{
			if(grip)
			{
				PaintGraphics pg = PaintGraphics.get(0, 0);
				if(pg != null)
  				  pg.paintBackground(g, mi);
			}
			else if((flags & 0x20000) == 0)
			{
                if((mi.isEnabled() && (masks & 3) == 3)
					|| (masks & 0x10000000) != 0
					|| (masks & 0x108) != 0
					|| (mi.isEnabled() && (masks & 0x42) == 2)
					|| mi.isSelected() && mi.isPaintSelected())
				{
					UI2019 c = UI2019.get(g, true);
					c.rect(0, 0, w, h, 9, 6, Color.WHITE, 0);
				}
            }
			// The color saved on entry is restored because the background paths change it.
			g.setColor(cc);
		}

		Icon icon = mi.getIcon();
		if(icon != null && !mi.isEnabled())
          icon = mi.getDisabledIcon();

		String text = null;
		// Text counts only when flag 0x100 is set; an empty string is treated as none.
		if((flags & 0x100) > 0)
		{
			if((text = mi.getText()) != null && text.length() == 0)
			  text = null;
        }

		if((masks & 0x20000000) != 0)
		{
			int height = icon!=null? icon.getIconHeight() : LayoutMetrics.iconHeight;
			Font fr = mi.getFont();

			int y;
			// The height left after icon and font is split in thirds: with h 60, icon 24 and font
			// 12, y is 8.
			if(!grip || h != LayoutSizes.itemHeight)
			  y = (h-height-EBeanUtilities.getFontHeight(fr, 0))/3;
			else
			  y = (LayoutSizes.itemHeight/2+1-height)/2;

			if(icon != null)
			{
				icon.paintIcon(mi, g, (w-icon.getIconWidth())/2, y);
			}
		}
		else
		{
            int a = 0;
            if((flags & 0x800) != 0 && text != null && icon != null)
			{
				Font fr = mi.getFont();
				int v = EBeanUtilities.getTextWidth(text, fr, 0, 32);

				int x = w-icon.getIconWidth()-IconSpacing.gap;
				EBeanUtilities.paintText(g, null, x-v-IconSpacing.gap, (h-fr.getSize())/2, mi, 0);
				icon.paintIcon(mi, g, x, (h-icon.getIconHeight())/2);
			}
			else
			{
				// shadow, from 0 to 2, moves the icon down and right by one for each condition
				// met.
				int shadow = 0;

				if((flags & 0x4000000) == 0)
                {
                    if((masks & 3) == 3
						|| (masks & 0x10000000) != 0)
						shadow++;
                    if(mi.isSelected())
					  shadow++;
                }

				if((flags & 0x10) > 0)
				{
					g.setColor(cc);
					if(icon != null)
					{
						h -= 8;
						int x, y;
						int iw = icon.getIconWidth();
						if(text == null)
						  x = ((w-iw) >> 1)+4;
						else
						  x = 6;
						y = 6;

						icon.paintIcon(mi, g, x, y);
						a = iw + IconSpacing.gap;
					}
				}
				else if(icon != null)
                {
					a += IconSpacing.gap>>1;
					int hh, ww;

					// hh holds the icon width and ww its height, both doubled for big icons; a big
					// ImageIcon is drawn scaled to that size, and other icons are drawn at their
					// own size.
					hh = icon.getIconWidth(); ww = icon.getIconHeight();
					boolean b = mi.isBigIcon();
					if(b)
					{
						hh <<= 1;
						ww <<= 1;
					}
					int x = 0, y = 0;
					if(text == null)
					{
						x = (w-hh)>>1; y = (h-ww)>>1;
						a = 0;
					}
					else if((masks & 0x200) != 0)
					{
						y = a; x = (w-hh)>>1; a = y+hh;
					}
					else
					{
						x = a; y = (h-ww) >> 1; a = x+hh;
					}

					if(b && icon instanceof ImageIcon)
					{
						ImageIcon ii = (ImageIcon)icon;
						g.drawImage(ii.getImage(), x+shadow, y+shadow, hh, ww, mi);
					}
					else
					{
						icon.paintIcon(mi, g, x+shadow, y+shadow);
					}
				}
			}
		}
	}
}
