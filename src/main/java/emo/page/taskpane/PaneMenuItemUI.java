/*
 * Paints the content of a task-pane menu item in one of two layouts, chosen by bit 536870912 of
 * the item's masks: icon above centered text, or an icon placed in a row with an optional press
 * offset followed by a background pass. Flags and masks are read from the EMenuItem, and the text
 * and the icon are looked up again on every paint.
 */
package emo.page.taskpane;

import emo.ebeans.BasicEMenuItemUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.pg.taskpane.DrawSurface;

import app.codes.LayoutSizes;
import app.constants.IconSpacing;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class PaneMenuItemUI extends BasicEMenuItemUI {
    @Override
    protected void paintButtonItem(Graphics graphics, EMenuItem item) {
        int width = item.getWidth();
        int height = item.getHeight();
        Color color = graphics.getColor();
        int masks = item.masks;
        int flag = item.flag;
        String text = null;
        Font font = null;
        // checkMode is 1 when bit 1073741824 of the item's flag is set; in the stacked layout it
        // switches both the icon position and the text routine.
        int checkMode = (item.flag & 1073741824) != 0 ? 1 : 0;
        Icon icon = item.getIcon();
        // A disabled item paints its disabled icon only when it also has a normal icon.
        if (icon != null && !item.isEnabled()) {
            icon = item.getDisabledIcon();
        }

        // With flag 256 set, an empty text is treated as no text.
        if ((flag & 256) > 0 && (text = item.getText()) != null && text.length() == 0) {
            text = null;
        }

        if ((masks & 536870912) != 0) {
            int iconHeight = icon != null ? icon.getIconHeight() : LayoutMetrics.ICON_HEIGHT;
            font = item.getFont();
            // Without check mode, the free height is split into three parts: for example, height
            // 60, icon 16 and font 12 give top (60 - 16 - 12) / 3 = 10, and the text starts at 16
            // + 2 * 10 = 36.
            int top = checkMode != 0 && height == LayoutSizes.ITEM_HEIGHT ? (LayoutSizes.ITEM_HEIGHT / 2 + 1 - iconHeight) / 2 : (height - iconHeight - EBeanUtilities.getFontHeight(font, 0)) / 3;
            if (icon != null) {
                icon.paintIcon(item, graphics, (width - icon.getIconWidth()) / 2, top);
            }

            if (text != null) {
                if (checkMode != 0) {
                    graphics.setColor(color);
                    // The y position is passed in the upper 16 bits, because + binds tighter than
                    // <<; at the standard item height 0 is passed instead.
                    EBeanUtilities.checkText(graphics, item, text, font, width, height == LayoutSizes.ITEM_HEIGHT ? 0 : iconHeight + top * 2 << 16);
                    return;
                }

                int textWidth = EBeanUtilities.getTextWidth(text, font, 0, 32);
                graphics.setColor(color);
                // The mnemonic is shifted into the upper 16 bits of the last argument, and the
                // text is centered using its measured width.
                EBeanUtilities.paintText(graphics, null, (width - textWidth) / 2, iconHeight + top * 2, item, item.getMnemonic() << 16);
            }
        } else {
            int left = 0;
            if (text != null) {
                Insets insets = item.getInsets();
                if (insets != null) {
                    left = insets.left;
                }
            }

            int pressOffset = 0;
            // Unless flag 67108864 is set, the icon shifts one pixel down and right when both low
            // mask bits or mask 268435456 are set, and one more pixel when the item is selected.
            if ((flag & 67108864) == 0) {
                if ((masks & 3) == 3 || (masks & 268435456) != 0) {
                    ++pressOffset;
                }

                if (item.isSelected()) {
                    ++pressOffset;
                }
            }

            int textOffset = 0;
            if (icon != null) {
                int iconStart = left + (IconSpacing.ICON_GAP >> 1);
                int iconWidth = icon.getIconWidth();
                int iconHeight = icon.getIconHeight();
                boolean bigIcon = item.isBigIcon();
                // A big icon is drawn at twice its size; only an ImageIcon is actually scaled,
                // while other icons paint at their natural size inside the doubled slot.
                if (bigIcon) {
                    iconWidth <<= 1;
                    iconHeight <<= 1;
                }

                int labelX = 0;
                int labelY = 0;
                int iconX;
                int iconY;
                // Without text the icon is centered; with mask 512 it sits at the top and is
                // centered horizontally; otherwise it sits at the left inset plus half the icon
                // gap plus a DPI-adjusted 3.
                if (text == null) {
                    iconX = width - iconWidth >> 1;
                    iconY = height - iconHeight >> 1;
                } else if ((masks & 512) != 0) {
                    iconY = iconStart;
                    iconX = width - iconWidth >> 1;
                    int iconBottom = iconY + iconWidth;
                } else {
                    iconX = iconStart + UIConstants.DPIAdjust(3);
                    iconY = height - iconHeight >> 1;
                    int iconRight = iconX + iconWidth;
                }

                if (bigIcon && icon instanceof ImageIcon) {
                    graphics.drawImage(((ImageIcon) icon).getImage(), iconX + pressOffset, iconY + pressOffset, iconWidth, iconHeight, item);
                } else {
                    icon.paintIcon(item, graphics, iconX + pressOffset, iconY + pressOffset);
                }
            }

            // The shared surface paints the background unless mask 8388608 is set, and the
            // caller's color is restored afterwards.
            if ((masks & 8388608) == 0) {
                DrawSurface surface = DrawSurface.getInstance(0, 0);
                if (surface != null) {
                    surface.paintBackground(graphics, item);
                }

                graphics.setColor(color);
            }

        }
    }
}
