/*
 * Paints a menu item in one of two styles chosen by flag bit 0x40000000: a flat style drawn with
 * rectangles and a pixel-stepped check mark, and a UI2019 style with rounded boxes and a polyline
 * check. paintMenuItem first calls checkLayout, which measures the text, accelerator, icon and
 * check columns and writes their positions into inherited fields and the shared viewRect. Painting
 * then reads those positions. The object checkLayout returns tells painting whether there is text
 * and whether it is HTML.
 */
package emo.ebeans;

import app.constants.IconSpacing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class FilterMenuItemUI extends BasicEMenuItemUI {
    /**
     * Static, so every instance shares it; checkLayout both reads it and shifts its y and height,
     * so it holds the layout of the latest item measured.
     */
    static Rectangle viewRect = new Rectangle();
    private static byte[] checkIconDataForMAC;

    @Override
    public void paintMenuItem(Graphics g, EMenuItem menuItem, Color foreColor,
                              Color bkColor) {
        foreColor = getColor(g, menuItem, foreColor);
        Font f = g.getFont();
        Font f1 = menuItem.getFont();
        String accel = getAccelerator(menuItem.getAccelerator());
        Icon normalIcon = menuItem.getIcon();
        int status = menuItem.masks;
        // This must run before any drawing below, because it fills checkIconX, normalIconX,
        // textRect, arrowIconRect and the accelerator position. It returns null for no text, the
        // String itself when an HTML view is attached, or this for plain text.
        Object layoutText = checkLayout(menuItem, f1, normalIcon, menuItem
                .getDefaultIconSize(), accel, viewRect);
        int height = menuItem.getHeight();
        int width = menuItem.getWidth();
        boolean enable = menuItem.isEnabled();
        // Menus never get a check column. For other items, bits 0x30 pick the check kind, and the
        // value 32 means the item's own icon (or its disabled icon) is drawn as the check glyph.
        int bFlag = (menuItem instanceof EMenu ? 0
                : status & 0x30);
        if (bFlag != 0) {
            Icon ck = null;
            if ((normalIcon != null) && (bFlag == 32)) {
                ck = (enable) ? normalIcon : menuItem.getDisabledIcon();
            }
            if ((menuItem.flag & 0x40000000) == 0) {
                int xPos = 1;
                Object masksOBJ = null;
                // A Color in colorObject is shown as a swatch: a two-pixel outline plus a fill in
                // the same hue with alpha 0x40, about 25% opacity.
                if (ck == null && (masksOBJ = menuItem.colorObject) instanceof Color) {
                    g.setColor((Color) masksOBJ);
                    g.drawRect(xPos + 2, 3, height - 7, height - 7);
                    g.drawRect(xPos + 3, 4, height - 9, height - 9);
                    g.setColor(new Color(((Color) masksOBJ).getRGB() & 0xFFFFFF
                            | 0x40000000,
                            true));
                    g.fillRect(xPos + 4, 5, height - 10, height - 10);
                }
                if (menuItem.isSelected()) {
                    // The selected background is filled only when there is no swatch and status
                    // bit 8 is clear.
                    if (masksOBJ == null && (status & 8) == 0) {
                        g.setColor(UIConstants.OBJECT_BACKCOLOR);
                        g.fillRect(xPos, 1, height - 3, height - 3);
                    }
                    g.setColor((enable) ? UIConstants.MENU_BORDER_COLOR : UIConstants.DISABLED_TEXT_COLOR);
                    g.drawRect(xPos, 1, height - 3, height - 3);
                    if (ck == null) {
                        if (enable)
                            g.setColor(foreColor);
                        // Scales the mark with the item font: an 18 pt font against a 12 pt
                        // default gives a zoom of 1.5 and a 10 by 6 mark.
                        float iconZoom = (float) f1.getSize() / UIConstants.FONT.getSize();
                        int ckSize = (int) (iconZoom * 7);
                        int ckH = (int) (iconZoom * 4);
                        // Centres the mark in the square check column, one pixel to the left.
                        int x = xPos + ((height - ckSize) >> 1) - 1;
                        int y = (height - ckH) >> 1;
                        g.translate(x, y);
                        // draw the check mark column by column from right to left:
                        // down to the bottom, then back up until the short arm ends
                        int step = 1;
                        // Row where the short arm stops: for ckSize 7 and ckH 4, minY is 2, so
                        // columns 6 to 2 step down rows 0 to 4 and columns 1 and 0 climb back to
                        // rows 3 and 2.
                        int minY = (int) (0.382f * ckH + 0.5f);
                        int col = ckSize;
                        int row = 0;
                        while (col-- > 0) {
                            if (step == 1) {
                                if (row == ckH) {
                                    step = -1;
                                }
                            } else if (row < minY) {
                                break;
                            }
                            g.drawLine(col, row, col, row + 1);
                            row += step;
                        }
                        g.translate(-x, -y);
                    }
                }
            }
            if ((menuItem.flag & 0x40000000) != 0) {
                boolean sel = menuItem.isSelected();
                // A check icon takes over the slot, so the swatch is ignored whenever ck is set.
                Object masksOBJ = ck == null ? menuItem.colorObject : null;
                Color cc = masksOBJ instanceof Color ? (Color) masksOBJ : null;
                if (cc != null || sel) {
                    UI2019 ui2019 = UI2019.get(g, true);
                    int arc = UIConstants.DPIAdjust(4);
                    // Insets the box by height/16, but at least 2: a 24-pixel row gives an offset
                    // of 2 and a 20-pixel box.
                    int offset = height / 16;
                    if (offset < 2)
                        offset = 2;
                    int aliasH = height - offset * 2;
                    int startX = checkIconX + offset;
                    if (cc != null) {
                        // The swatch fill uses alpha 0x5C, about 36%, under a full-colour outline
                        // whose width is 4.9% of the box but never under one pixel (20 * 0.049 =
                        // 0.98, raised to 1).
                        ui2019.rect(startX + 1, offset + 1, aliasH - 2, aliasH - 2, arc, 0, new Color(cc.getRGB() & 0xFFFFFF | 0x5C000000, true), 0);
                        float strokeWidth = aliasH * 0.049f;
                        ui2019.rect(startX, offset, aliasH, aliasH, arc, 0, cc, strokeWidth < 1.0f ? 1.0f : strokeWidth);
                    } else if (ck != null) {
                        ui2019.rect(startX, offset, aliasH, aliasH, arc, 0, UIConstants.C2019_CHECK_SELECTED, 0);
                    }
                    if (sel && ck == null) {
                        int cx = startX + aliasH / 2;
                        int cy = height / 2;
                        // Three points of the check polyline, placed around the box centre as
                        // fractions of the box size so the mark scales with the row.
                        float[] pts = new float[]{cx - aliasH * 0.242f, cy + aliasH * 0.025f,
                                cx - aliasH * 0.049f, cy + aliasH * 0.242f,
                                cx + aliasH * 0.242f, cy - aliasH * 0.146f};
                        ui2019.poly(pts, Color.gray, aliasH * 0.085f);
                    }
                }
            }
            // When the icon serves as the check, it is centred in a column as wide as the row,
            // starting at checkIconX.
            if (ck != null) {
                int iconWidth = ck.getIconWidth();
                ck.paintIcon(menuItem, g, checkIconX + (height - iconWidth) / 2, (height - ck.getIconHeight()) / 2);
            }
            g.setColor(foreColor);
        }
        // The normal icon is skipped when it has already been drawn as the check glyph.
        if (bFlag != 32 && normalIcon != null) {
            if (!enable) {
                normalIcon = menuItem.getDisabledIcon();
            } else if ((status & 0x03) == 3) {
                Icon in = menuItem.getPressedIcon();
                if (in != null) {
                    normalIcon = in;
                }
            }
            if (normalIcon != null) {
                int iconWidth = normalIcon.getIconWidth();
                int hw = width;
                // Icons exactly 50 * DPIZoom wide get a grey rounded frame. With no text they are
                // centred in hw, which for a flag of exactly 0x40000000 is recomputed from
                // normalIconX instead of the item width.
                if (iconWidth == 50.0 * UIConstants.DPIZoom) {
                    if (menuItem.flag == 0x40000000) {
                        hw = normalIconX + (height + iconWidth - 2) / 2 + iconWidth;
                    }
                    normalIcon.paintIcon(menuItem, g, (layoutText == null) ? (hw - iconWidth) / 2 : normalIconX + (height - iconWidth) / 2, (height - normalIcon.getIconHeight()) / 2);
                    UI2019 ui2019 = UI2019.get(g, true);
                    int arc = UIConstants.DPIAdjust(4);
                    Color color = new Color(130, 130, 130);
                    ui2019.rect((layoutText == null) ? (hw - iconWidth) / 2 : normalIconX + (height - iconWidth) / 2,
                            (height - normalIcon.getIconHeight()) / 2, iconWidth, normalIcon.getIconHeight(), arc, 0,
                            color, 1);
                } else
                    normalIcon.paintIcon(menuItem, g, (layoutText == null) ? (hw - iconWidth) / 2 : normalIconX + (height - iconWidth) / 2, (height - normalIcon.getIconHeight()) / 2);
            }
        }
        if (layoutText != null) {
            Color alterColor = null;
            // In the UI2019 style, a colour-choice row with no icon paints its text with that
            // colour as both background and foreground.
            if (bFlag == 32 && normalIcon == null && (menuItem.flag & 0x40000000) != 0 && menuItem.colorObject instanceof Color) {
                bkColor = alterColor = (Color) menuItem.colorObject;
            }
            // For plain text (layoutText is this), null is passed as the string; for HTML, the
            // item text is passed.
            paintText(g, menuItem, layoutText instanceof String ? (String) layoutText : null, textRect, bkColor,  alterColor != null ? alterColor : foreColor);
        }
        if (accel != null) {
            // Drawn six pixels left of the accelerator position computed by checkLayout.
            EBeanUtilities.paintText(g, accel, accelX - 6, accelY, menuItem, 512);
        }
        if (menuItem instanceof EMenu) {
            g.setColor((!enable) ? UIConstants.MENU_DARKER_BACKCOLOR : (status & 0x08) != 0 ? UIConstants.MENU_SELECTED_FONTCOLOR : bkColor);
            // The arrow size is half the arrow rectangle height plus one, and the arrow is
            // vertically centred on the row.
            int param = (arrowIconRect.height >> 1) + 1;
            EBeanUtilities.drawArrow(g, arrowIconRect.x, height >> 1, param, 2, null);
        }
        g.setColor(foreColor);
        g.setFont(f);
    }

    private Object checkLayout(EMenuItem menu, Font f,
                               Icon icon, int defaultIconSize, String accel, Rectangle bounds) {
        // hh keeps the bare font height, while h grows to the HTML view height and the default
        // icon size.
        int h = EBeanUtilities.getFontHeight(f, 0);
        int hh = h;
        Object text;
        String ss = menu.getText();
        View v = null;
        int sh = h, sw = 0;

        if (ss == null || ss.length() == 0) {
            ss = null;
            text = null;
        } else {
            text = ss;
            // An HTML view stored by BasicHTML supplies its own preferred width and height in
            // place of font metrics.
            v = (View) menu.getClientProperty(BasicHTML.propertyKey);
            if (v != null) {
                sw = (int) v.getPreferredSpan(View.X_AXIS);
                sh = (int) v.getPreferredSpan(View.Y_AXIS);
                if (h < sh)
                    h = sh;
            }
        }
        int masks = menu.masks;
        int flag = menu.flag;
        if (h < defaultIconSize) // 确保icon高度最小为icon默认尺寸
            h = defaultIconSize;
        int textAreaHeight = h;
        Insets insets = menu.getInsets();
        if (insets != null) {
            textAreaHeight += insets.top + insets.bottom;
            // The UI2019 style adds four pixels of row height.
            if ((flag & 0x40000000) != 0) {
                textAreaHeight+=4;
            }
        }
        if (hh >= defaultIconSize) { // 菜单行加高
            // With hh 20 and a default icon size of 16, extra is 8: the row grows by 8, and the
            // bounds move down 4 and shrink by 8.
            int extra = 4 + hh - defaultIconSize;
            textAreaHeight += extra;
            if (bounds != null) {
                bounds.y += extra >> 1;
                bounds.height -= extra;
            }
        }
        accelWidth = accel == null ? 0 : EBeanUtilities.getTextWidth(
                accel, f, 0, 768);
        int checkIconAreaWidth = 0;
        int normalIconAreaWidth = 0;
        int flatAreaWidth = 0;
        if (menu instanceof EMenu) {
            // The submenu arrow column is odd-width: a 16-pixel default gives 16 / 2 | 1 = 9.
            flatAreaWidth = (Math.max(defaultIconSize, sh)) / 2 | 1;
        }
        int status = menu instanceof EMenu ? 0
                : masks & 0x30;
        // An icon column is reserved unless the icon is the check glyph. In the UI2019 style with
        // bit 0x20000 set, it is reserved only when an icon exists, fetched again from the item if
        // the argument was null.
        if (status != 32) {
            if ((flag & 0x40000000) == 0
                    || (flag & 0x20000) == 0 || icon != null
                    || (icon = menu.getIcon()) != null) {
                if (icon != null) {
                    normalIconAreaWidth = icon.getIconWidth();
                }
                if (normalIconAreaWidth < textAreaHeight) { // 确保icon宽度不小于行高
                    normalIconAreaWidth = textAreaHeight;
                }
            }
        }
        if (status != 0) {
            // Any check kind reserves a square column as wide as the row.
            checkIconAreaWidth=textAreaHeight;
        }
        // Fixed width: gap, check and icon columns, gap, arrow column or 6 pixels, plus a gap
        // before the text when there is any.
        int w = IconSpacing.gap;
        if (checkIconAreaWidth > 0) {
            w += checkIconAreaWidth;  // 勾选框
        }
        if (normalIconAreaWidth > 0) {
            w += normalIconAreaWidth;
        }
        w += IconSpacing.gap;
        w += flatAreaWidth > 0 ? flatAreaWidth : 6;
        if (text != null) {
            w += IconSpacing.gap;
        }
        if (bounds != null) {
            int width = bounds.width;
            // Width left for the label after the columns and the accelerator are taken from the
            // row.
            int maxWidth = width - w - accelWidth;
            if (text != null) {
                if (v != null) {
                    if (sw > maxWidth)
                        sw = maxWidth;
                } else {
                    // Plain text is measured with the remaining width as the limit unless bit
                    // 0x10000000 is set. The char cast keeps the result within 0 to 65535, and
                    // returning this marks the text as measured plain text.
                    sw = (char)EBeanUtilities.getTextWidth(ss, f,
                            (flag & 0x10000000) == 0 ? maxWidth : 0,
                            (flag & 0x10000000) == 0 ? 1056 : 17440);
                    text = this;
                }
            }
            // xx walks from left to right, recording each column's start before adding its width.
            int xx = viewRect.x - 1;
            int yy=viewRect.y;
            if((flag&0x40000000)!=0){
                yy+=2;
            }
            if (checkIconAreaWidth > 0) {  // 勾选框
                checkIconX=xx;
                xx += checkIconAreaWidth;
            }
            if (normalIconAreaWidth > 0) {
                normalIconX = xx;
                xx += normalIconAreaWidth;
            }
            if (sw > 0) {
                // Text is centred in h: a 14-pixel label in a 16-pixel row starts one pixel lower.
                textRect.setBounds(xx + IconSpacing.gap, yy + ((h - sh) / 2), sw, sh);
            }

            if (flatAreaWidth > 0) {
                // The arrow height is odd: a 16-pixel font gives (16 + 8) / 3 | 1 = 9.
                int k = (hh + 8) / 3 | 1;

                arrowIconRect.setBounds(width - IconSpacing.gap - flatAreaWidth,
                        yy + ((textAreaHeight - k) / 2), flatAreaWidth, k);
            }
            if (accelWidth > 0) {
                accelX = width - IconSpacing.gap - accelWidth;
                // The accelerator is right-aligned and shifted down by half the difference between
                // row height and font height.
                accelY = yy + ((h - hh) / 2);
            }
        } else {

            // Without bounds, only the preferred size is computed: the total width goes into
            // viewRect.width, and the label width and row height go into textRect.
            if (insets != null) {
                w += insets.left + insets.right;
            }
            if (text != null && sw == 0) {
                sw = EBeanUtilities.getTextWidth(ss, f, 0, 32);
            }
            viewRect.width = w;
            textRect.width = sw;
            textRect.height = textAreaHeight;
        }
        return text;
    }

}
