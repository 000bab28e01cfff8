/*
 * Paints a button on a white background. When the EIO look is enabled (UIConstants.disableEIOLAF
 * is false) it first draws a gradient face, an optional thick frame, a one-pixel outline and
 * stepped rounded corners. It then lays out and draws the icon and text, plus a drop arrow with a
 * side strip for buttons whose type has a low byte of 64. Bits of the button's int type field pick
 * each variant. The ButtonModel's rollover, pressed and armed states choose the frame and the face
 * gradient. EBeanUtilities.layoutCompoundLabel fills the icon and text rectangles that the later
 * icon and text drawing use.
 */
package app.filebrowser;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI that needs an EButton, because paint casts the component and reads its public type
 * field.
 */
class FileButtonUI extends BasicButtonUI {

    Image icon;

    final RecentPanel owner;

    /**
     * Keeps both references as given; paint draws the icon from the button itself via getIcon.
     */
    public FileButtonUI(RecentPanel owner, Image image) {
        this.owner = owner;
        this.icon = image;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        EButton b = (EButton) c;
        // The background is forced to white both before and after painting, so the button keeps
        // that background whatever a caller set in between.
        b.setBackground(Color.WHITE);
        c.setBackground(Color.WHITE);
        int type = b.type;
        // If any bit of 0x30000000 is set, the whole custom look is skipped and BasicButtonUI
        // paints the button instead.
        boolean paintUnique = (type & 0x30000000) != 0;
        if (paintUnique) {
            super.paint(g, c);
            return;
        }
        ButtonModel model = b.getModel();
        int ww = c.getWidth();
        // The frame, face and corner drawing below happens only in the EIO look; otherwise control
        // goes straight to the icon and text layout.
        if (!UIConstants.disableEIOLAF)
        {
            int hh = c.getHeight();
            // round the size minus one up to an odd number
            ww = (ww - 1) | 1;
            // Worked example: a height of 32 gives 31|1 = 31, and 33 gives 32|1 = 33. The result
            // is always odd and never larger than the original size.
            hh = (hh - 1) | 1;
            Color frameColor = null;
            // A frame colour is chosen on rollover unless bit 0x2000 or 0x1000 is set, or else
            // when the button is an enabled default button or has focus. A null colour means no
            // thick frame.
            if (model.isRollover() && (type & 0x2000) == 0 && (type & 0x1000) == 0) {
                frameColor = ColorUtil.getThemeColor(2, 2, 2, 0);
            } else if ((b.isEnabled() && b.isDefaultButton()) || b.hasFocus()) {
                frameColor = ColorUtil.getThemeColor(2, 2, 2, 0);
            }

            // Inset of the face: 3 when a frame is drawn and bit 0x400 is clear, otherwise 1. For
            // example, ww 99 and hh 31 with k0 3 give a face of 93 by 25 starting at (3,3).
            int k0 = frameColor != null && (type & 0x400) == 0 ? 3 : 1;
            int w1 = ww - 1, h1 = hh - 1, hh1 = hh - 2 * k0, ww2 = ww - 2 * k0;
            // Bit 0x40000000 fills the whole area flat with the background colour instead of
            // drawing a gradient.
            if ((type & 0x40000000) != 0) {
                g.setColor(b.getBackground());
                g.fillRect(0, 0, ww, hh);
            } else if (model.isPressed() && model.isArmed()) {
                // While the button is pressed and armed, the gradient's split point moves one
                // DPI-adjusted unit below the middle of the face.
                EBeanUtilities.drawHorizontalGradient((Graphics2D) g, k0, k0, ww2, hh1, hh1 / 2 + UIConstants.DPIAdjust(1),
                        ColorUtil.getThemeColor(2, 2, 2, 0), ColorUtil.getThemeColor(2, 2, 2, 0),
                        ColorUtil.getThemeColor(2, 2, 2, 0), ColorUtil.getThemeColor(2, 2, 2, 0));
            } else {
                EBeanUtilities.drawHorizontalGradient((Graphics2D) g, k0, k0, ww2, hh1, hh1 / 2,
                        ColorUtil.getThemeColor(2, 2, 2, 0), ColorUtil.getThemeColor(2, 2, 2, 0),
                        ColorUtil.getThemeColor(2, 2, 2, 0), ColorUtil.getThemeColor(2, 2, 2, 0));
            }

            // Only the low byte of type is compared. For example, type 0x2040 has a low byte of
            // 0x40 = 64, so it takes this path. That path draws a white separator 15 units from
            // the right edge. When the button is enabled, it also fills the right-hand 14-unit
            // strip with the toolbar gradient (bit 0x2000) or the menu-rollover gradient (bit
            // 0x100).
            if ((byte) type == 64) {
                g.setColor(ColorUtil.getColor(255, 255, 255));
                int xx = ww - UIConstants.DPIAdjust(15);
                g.drawLine(xx, k0 + UIConstants.DPIAdjust(2), xx, h1 - k0);
                if (model.isEnabled()) {
                    int dx = ww - UIConstants.DPIAdjust(14);
                    if ((type & 0x2000) != 0) {
                        EBeanUtilities.drawHorizontalGradient((Graphics2D) g, dx, k0, UIConstants.DPIAdjust(14) - k0, hh1, hh1 / 2 + UIConstants.DPIAdjust(1),
                                UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3,
                                UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
                    } else if ((type & 0x100) != 0) {
                        EBeanUtilities.drawHorizontalGradient((Graphics2D) g, dx, k0, UIConstants.DPIAdjust(14) - k0, hh1, hh1 / 2 + UIConstants.DPIAdjust(1),
                                UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2,
                                UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4);
                    }
                }
            }

            // Inner border at the k0 inset: two side lines that stop 3 units short of the top and
            // bottom, and a top line one unit below the inset.
            g.setColor(ColorUtil.getThemeColor(2, 2, 2, 0));//边框
            //竖线3
            g.drawLine(k0, UIConstants.DPIAdjust(3), k0, hh - UIConstants.DPIAdjust(3));
            g.drawLine(w1 - k0, UIConstants.DPIAdjust(3), w1 - k0, hh - UIConstants.DPIAdjust(3));
            //横线1处理
            g.drawLine(k0 + UIConstants.DPIAdjust(1), k0 + UIConstants.DPIAdjust(1), w1 - k0, k0 + UIConstants.DPIAdjust(1));

            // The thick frame is two pixels wide. The top rows and both side columns are drawn
            // only when bit 0x400 is clear. The bottom two rows are drawn whenever a frame colour
            // was chosen.
            if (frameColor != null) {
                g.setColor(ColorUtil.getThemeColor(2, 2, 2, 0));
                if ((type & 0x400) == 0) {
                    g.drawLine(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), w1 - UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1));
                    g.drawLine(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(2), w1 - UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(2));
                    g.drawLine(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1));
                    g.drawLine(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(2), h1 - UIConstants.DPIAdjust(1));
                    g.drawLine(w1 - UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), w1 - UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1));
                    g.drawLine(w1 - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(1), w1 - UIConstants.DPIAdjust(2), h1 - UIConstants.DPIAdjust(1));
                }
                g.drawLine(UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1), w1 - UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1));
                g.drawLine(UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(2), w1 - UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(2));

            }


            // Outer one-pixel outline on the edge of the rounded area. Each side stops 3 units
            // short of the corners, so the corner pixels drawn next can shape the rounding.
            g.setColor(ColorUtil.getThemeColor(2, 2, 2, 0));
            //竖线1
            g.drawLine(0, UIConstants.DPIAdjust(3), 0, h1 - UIConstants.DPIAdjust(3));
            g.drawLine(w1, UIConstants.DPIAdjust(3), w1, h1 - UIConstants.DPIAdjust(3));
            //横线2
            g.drawLine(UIConstants.DPIAdjust(3), 0, w1 - UIConstants.DPIAdjust(3), 0);
            g.drawLine(UIConstants.DPIAdjust(3), h1, w1 - UIConstants.DPIAdjust(3), h1);

            // Single points 2 units in from each corner along both edges. Together with the points
            // at 1 unit below, they give a stepped corner.
            g.setColor(ColorUtil.getThemeColor(2, 2, 2, 0));
            //左上角圆弧
            g.drawLine(0, UIConstants.DPIAdjust(2), 0, UIConstants.DPIAdjust(2));
            g.drawLine(UIConstants.DPIAdjust(2), 0, UIConstants.DPIAdjust(2), 0);
            //左下角圆弧
            g.drawLine(0, h1 - UIConstants.DPIAdjust(2), 0, h1 - UIConstants.DPIAdjust(2));
            g.drawLine(UIConstants.DPIAdjust(2), h1, UIConstants.DPIAdjust(2), h1);
            //右上角圆弧
            g.drawLine(w1, UIConstants.DPIAdjust(2), w1, UIConstants.DPIAdjust(2));
            g.drawLine(w1 - UIConstants.DPIAdjust(2), 0, w1 - UIConstants.DPIAdjust(2), 0);
            //右下角圆弧
            g.drawLine(w1, h1 - UIConstants.DPIAdjust(2), w1, h1 - UIConstants.DPIAdjust(2));
            g.drawLine(w1 - UIConstants.DPIAdjust(2), h1, w1 - UIConstants.DPIAdjust(2), h1);

            // Points 1 unit in from each corner, followed by short two-pixel segments one unit
            // inside each corner. Together these fill the remaining steps of the rounded corners.
            g.setColor(ColorUtil.getThemeColor(2, 2, 2, 0));
            //左上角圆弧
            g.drawLine(0, UIConstants.DPIAdjust(1), 0, UIConstants.DPIAdjust(1));
            //左下角圆弧
            g.drawLine(0, h1 - UIConstants.DPIAdjust(1), 0, h1 - UIConstants.DPIAdjust(1));
            //右上角圆弧
            g.drawLine(w1, UIConstants.DPIAdjust(1), w1, UIConstants.DPIAdjust(1));
            //右下角圆弧
            g.drawLine(w1, h1 - UIConstants.DPIAdjust(1), w1, h1 - UIConstants.DPIAdjust(1));

            //左上角圆弧
            g.drawLine(UIConstants.DPIAdjust(1), 0, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1));
            //左下角圆弧
            g.drawLine(UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), h1);
            //右上角圆弧
            g.drawLine(w1 - UIConstants.DPIAdjust(1), 0, w1 - UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1));
            //右下角圆弧
            g.drawLine(w1 - UIConstants.DPIAdjust(1), h1 - UIConstants.DPIAdjust(1), w1 - UIConstants.DPIAdjust(1),
                    h1);

        }

        int dx = 0;
        //BUTTON按钮的边框(左侧，中间，右侧)宽度15个像素
        if ((byte) type == 64) {
            // For arrow buttons, DPIAdjust(15) is shifted into the upper 16 bits of the offset
            // passed to layoutCompoundLabel. If DPIAdjust(15) returns 15, the value is 15 << 16 =
            // 983040.
            dx = UIConstants.DPIAdjust(15) << 16;
        }
        Icon b_icon = b.getIcon();
        String b_text = b.getText();
        Rectangle text_rect = new Rectangle(0, 0, 0, 0);
        // icon_rect starts as the button's bounds in its parent. layoutCompoundLabel then fills
        // icon_rect and text_rect, and the returned object decides below whether text is drawn.
        Rectangle icon_rect = new Rectangle(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        Object obj = EBeanUtilities.layoutCompoundLabel(b, b.getFont(), b_text, b_icon, b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(), dx, null, icon_rect,
                text_rect, b.getIconTextGap());

        int delta = 0;
        // A pressed and armed button moves its icon and text one pixel right and down, unless bit
        // 0x10 is set. delta carries the same one-pixel shift to the arrow in the old look.
        if (model.isArmed() && model.isPressed() && (type & 0x10) == 0) {
            text_rect.x++;
            text_rect.y++;
            icon_rect.x++;
            icon_rect.y++;
            delta = 1;
        }
        //画一个箭头
        if ((byte) type == 64) {
            if (!UIConstants.disableEIOLAF)
            {
                // The arrow's second coordinate is 8 units in from the right edge, inside the
                // strip drawn above. The arrow size is 4 when enabled and 3 when disabled.
                int dy_l = ww - UIConstants.DPIAdjust(8);
                if (model.isEnabled()) {
                    g.setColor(UIConstants.C2019_TPLIST_ARROW);
                    EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), dy_l, UIConstants.DPIAdjust(4), 0, UIConstants.C2019_TPLIST_ARROW);
                } else {
                    g.setColor(UIConstants.C2019_DISABLED_INNER_FONT);
                    EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), dy_l, UIConstants.DPIAdjust(3), 0, UIConstants.C2019_DISABLED_INNER_FONT);
                }
            } else//old laf
            {
                g.setColor(model.isEnabled() ? b.getForeground() : ColorUtil.getThemeColor(2, 2, 2, 0));
                // In the old look the arrow positions are not DPI-adjusted, and they follow the
                // pressed shift through delta.
                EBeanUtilities.drawArrow(g, 9 + delta, ww - 8 + delta, UIConstants.DPIAdjust(3), 0, null);
            }

        }
        //绘制图片
        if (b_icon != null) {
            // Uses the inherited BasicButtonUI.paintIcon with the rectangle after layout and any
            // pressed shift.
            paintIcon(g, b, icon_rect);
        }

        //绘制文字
        if (obj != null) {
            if (model.isEnabled()) {
                g.setColor(b.getForeground());
            }

            int fightStartColumn = 0;
            // The mnemonic is moved into the upper 16 bits before it is passed to paintText.
            int mnemonic = model.getMnemonic() << 16;
            EBeanUtilities.paintText(g, null, text_rect.x, text_rect.y, b, mnemonic);
        }

        // A dashed selection border inset by 3 units on every side is drawn only in the old look,
        // and only when focus painting is on and the button has focus.
        if (UIConstants.disableEIOLAF && b.isFocusPainted() && b.hasFocus()) {
            EBorder.SELECT_BORDER.paintBorder(null, g, UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(3), b.getWidth() - UIConstants.DPIAdjust(6), b.getHeight() - UIConstants.DPIAdjust(6));
        }
        b.setBackground(Color.WHITE);
    }
}
