/*
 * Paints a button-style menu item: items whose type is negative as a 16-bit value go to the
 * inherited painter, and the rest are drawn here. Those are drawn as an optional background, an
 * icon or its disabled form, an optional colour strip under the icon, a drop arrow and text. The
 * strip and arrow are delegated to the DynamicTaskPanel given at construction.
 */
package app.fill2;
import ui.LayoutMetrics;

import app.codes.LayoutSizes;
import app.constants.IconSpacing;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EButtonMenuUI;
import emo.ebeans.EMenuItem;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.Icon;

class ButtonMenuItemUI extends EButtonMenuUI {
	final DynamicTaskPanel painter;
	
	ButtonMenuItemUI(DynamicTaskPanel dynamictaskpanel) {
		painter = dynamictaskpanel;
	}

	@Override
	protected void paintMenuItem(Graphics g, EMenuItem emenuitem, Color color, Color color1) {
		EButtonMenu ebuttonmenu = (EButtonMenu) emenuitem;
		int type = emenuitem.type;
		// The cast keeps only the low 16 bits, so any type with bit 0x8000 set there is handled
		// entirely by the superclass.
		if ((short) type < 0) {
			super.paintMenuItem(g, emenuitem, color, color1);
		} else {
			boolean enabled = ebuttonmenu.isEnabled();
			int masks = ebuttonmenu.masks;
			boolean paintsBackground = ((emenuitem.flag & 0x40000000) != 0);
			boolean bigIcon = ebuttonmenu.isBigIcon();
			int arrowWidth = (bigIcon ? LayoutMetrics.bigArrowWidth : paintsBackground
					? LayoutSizes.compactArrowWidth
					: LayoutMetrics.arrowWidth);
			ButtonModel buttonmodel = emenuitem.getModel();
			int width = emenuitem.getWidth();
			int height = emenuitem.getHeight();
			Color oldColor = g.getColor();
			if (paintsBackground && (short) type != 3341) {
				PaintGraphics paintgraphics = PaintGraphics.get(0, 0);
				if (paintgraphics != null) {
					paintgraphics.paintBackground(g, emenuitem);
				}
			}
			String text = null;
			// Text is read only when type bit 32 is set, and an empty string becomes null so the
			// text branch below is skipped.
			if ((type & 32) > 0 && (text = ebuttonmenu.getText()) != null && text.length() <= 0) {
				text = null;
			}
			Icon icon = ebuttonmenu.getIcon();
			boolean disabledIcon = false;
			// The disabled icon is also used when the background is painted and property 3 is
			// absent. The flag is later passed on to the strip painter.
			if (icon != null && (!enabled || (paintsBackground && emenuitem.getProperty(3) == null))) {
				disabledIcon = true;
				icon = ebuttonmenu.getDisabledIcon();
			}
			int leftInset = 0;
			Font font = null;
			if (text != null) {
				font = emenuitem.getFont();
				Insets insets = emenuitem.getInsets();
				if (insets != null) {
					leftInset += insets.left;
				}
			}
			int x = leftInset;
			x += IconSpacing.iconGap >> 1;
			int offset = 0;
			if (icon != null) {
				int iconWidth = icon.getIconWidth();
				int iconHeight = icon.getIconHeight();
				if (text == null) {
					x = (width - iconWidth) >> 1;
				}
				int iconX = x;
				int iconY = ((text != null && (masks & 0x200) != 0) ? leftInset + (IconSpacing.iconGap >> 1)
						: (height - iconHeight) >> 1);
				x += iconWidth + IconSpacing.iconGap;
				// Unless flag bit 0x4000000 is set, the icon moves down and right one pixel for
				// mask bit 0x20000 and one more when the low three mask bits are all set, so masks
				// 0x20007 shift it by 2.
				if ((ebuttonmenu.flag & 0x4000000) == 0) {
					int shift = 0;
					if ((masks & 0x20000) != 0) {
						shift++;
					}
					if ((masks & 0x7) == 7) {
						shift++;
					}
					iconX += shift;
					iconY += shift;
				}
				icon.paintIcon(emenuitem, g, iconX, iconY);
				if ((type & 0x4) != 0) {
					// colour strip below the icon
					int barHeight = (bigIcon ? 7 : 4);
					painter.paintMenuBackground(ebuttonmenu, g, disabledIcon, iconX, iconY + (iconHeight - barHeight), iconWidth,
							barHeight);
				}
			}
			if (text != null) {
				int textX = x;
				int arrowState = 0;
				int arrowAreaWidth = (arrowWidth + (paintsBackground ? 0 : IconSpacing.iconGap));
				boolean centered = (icon != null && (emenuitem.flag & 0x10000) != 0);
				// The text width is measured against the room right of the icon, less the arrow
				// area when type bit 1 is clear. Centring adds half the spare room: 100 available
				// and 60 measured move textX by 20.
				if ((emenuitem.flag & 0x80000) != 0 || centered) {
					int available = width - x;
					if ((type & 0x1) == 0) {
						available -= arrowAreaWidth - IconSpacing.iconGap;
					}
					char textWidth = (char) EBeanUtilities.getTextWidth(text, font,
							((emenuitem.flag & 0x80000) != 0 ? available : 0), 32);
					text = null;
					if (centered) {
						textX += (available - textWidth) >> 1;
					}
				}
				g.setColor(ebuttonmenu.getForeground());
				if ((type & 0x1) == 0) {
					int arrowY = 0;
					painter.paintMenuArrow(ebuttonmenu, g, width - arrowAreaWidth, arrowY, arrowAreaWidth,
							ebuttonmenu.getHeight(), arrowState << 16, UIConstants.C2019_TPLIST_ARROW);
				}
				EBeanUtilities.paintText(g, text, textX + UIConstants.DPIAdjust(4),
						(ebuttonmenu.getHeight() - EBeanUtilities.getFontHeight(font, 0)) / 2, ebuttonmenu,
						buttonmodel.getMnemonic() << 16);
			}
			// Restores the caller's colour, which the text branch changed.
			g.setColor(oldColor);
		}
	}
}
