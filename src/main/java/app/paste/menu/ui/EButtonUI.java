/*
 * Paints EButton instances. With the EIO look enabled it draws either a rounded background and
 * outline through UI2019, or, when bit 0x40000000 of the button's type is set, a bevelled border
 * built from single-pixel lines, choosing colours from rollover, pressed, default and focus state.
 * Type bits 0x1000 and 0x2000 suppress rollover highlighting in both styles, and bit 0x400 keeps
 * the bevelled border's inset at 1. The icon is then drawn at a fixed offset in every mode, and
 * with the EIO look disabled only a selection border is added around a focused, focus-painting
 * button.
 */
package app.paste.menu.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Class: ButtonUI ：按钮类UI
 */
public class EButtonUI extends BasicButtonUI
{
        /**
         * Protected, so instances come only from this package or subclasses.
         */
        protected EButtonUI()
        {
        }

        @Override
        public void paint(Graphics g, JComponent comp)
        {
                // The cast requires the component to be an EButton; its type bit flags steer every
                // branch below.
                EButton button = (EButton)comp;
                int type = button.type;

                ButtonModel model = button.getModel();
                String text = button.getText();
                int width = button.getWidth();
                //判断是否启用EIO界面外观
                if (!UIConstants.disableEIOLAF)
                {
                        int height = button.getHeight();
                        //绘制圆角按钮背景及边框
                        if ((type & 0x40000000) == 0)
                        {
                                UI2019 c2007 = UI2019.get(g, true);
                                // Rollover counts only while neither bit 0x1000 nor bit 0x2000 is
                                // set.
                                boolean rollover = model.isRollover() && (type & 0x2000) == 0
                                        && (type & 0x1000) == 0;
                                // An enabled default button or any focused button gets the
                                // emphasised colours; the pressed look applies only to those
                                // buttons.
                                boolean paintDefaultBorder = button.isEnabled() && button.isDefaultButton() || button.hasFocus();
                                boolean p = (type & 0x40000000) == 0 && model.isPressed() && model.isArmed();
                                int r;
                                // A vertically centred, non-empty label on a button at least twice
                                // as wide as high uses the full height as corner size; an 80 by 24
                                // button with text gets 24, anything else a DPI-adjusted 8.
                                if (button.getVerticalTextPosition() == SwingConstants.CENTER
                                        && width >= 2 * height && text != null && text.length() > 0)
                                {
                                        r = height;
                                }
                                else
                                {
                                        r = UIConstants.DPIAdjust(8);
                                }
                                // Fill colour: emphasised buttons use pressed, then toggle
                                // rollover, then normal; other buttons use button rollover or
                                // normal.
                                c2007.rect(0.0f, 0.0f, width, height, r, 0, paintDefaultBorder ? (p ? UIConstants.C2019_BUTTONITEM_PRESSED : (rollover ? UIConstants.C2022_TOGGLE_ROLLOVER :UIConstants.C2019_BUTTON_NORMAL)) : (rollover ? UIConstants.C2019_BUTTON_ROLLOVER : UIConstants.C2019_BUTTON_NORMAL) , 0.0f );
                                // Only non-emphasised buttons get an extra outline, drawn with a
                                // DPI-adjusted 1 as the last argument and coloured by rollover
                                // state.
                                if(!paintDefaultBorder)
                                {
                                    c2007.rect(0.0f, 0.0f, width, height, r, 0, rollover ? UIConstants.C2022_TOGGLE_ROLLOVER :UIConstants.C2019_BUTTON_NORMAL_BORDER , UIConstants.DPIAdjust(1.0f));
                                }
                        }
                        else //画按钮边框及背景
                        {
                                // Forces odd dimensions: an even width of 80 becomes 79, while an
                                // odd 81 stays 81, so endX is always even.
                                width = (width - 1) | 1;
                                height = (height - 1) | 1;
                                Color borderColor = null;
                                // Rollover takes precedence over default or focus when choosing
                                // the border colour; with neither, borderColor stays null.
                                if (model.isRollover() && (type & 0x2000) == 0
                                        && (type & 0x1000) == 0)
                                {
                                        borderColor = UIConstants.BUTTON_ROLLOVER_BORDER_COLOR;
                                }
                                else if (button.isEnabled() && button.isDefaultButton() || button.hasFocus())
                                {
                                        borderColor = UIConstants.BUTTON_DEFAULT_BORDER_COLOR;
                                }
                                // The inset is 3 for a highlighted border unless bit 0x400 is set,
                                // else 1; with height 23 and inset 3 the inner bar is 17 high.
                                int corner = borderColor != null && (type & 0x400) == 0 ? 3 : 1;
                                int endX = width - 1;
                                int endY = height - 1;
                                //渐变区域高度,宽度
                                int barH = height - 2 * corner;
                                int barW = width - 2 * corner;
                                //绘制按钮背景
                                if ((type & 0x40000000) != 0)
                                {
                                        // Fills the full, already odd-sized area with the button's
                                        // own background colour.
                                        g.setColor(button.getBackground());
                                        g.fillRect(0, 0, width, height);
                                }
                                else
                                {
                                        if (model.isPressed() && model.isArmed())
                                        {
                                                EBeanUtilities.drawHorizontalGradient((Graphics2D) g, corner, corner, barW, barH, barH / 2 + 1, UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
                                        }
                                        else
                                        {
                                                EBeanUtilities.drawHorizontalGradient((Graphics2D) g, corner, corner, barW, barH, barH / 2, UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
                                        }
                                }
                                //画左,右,上边框
                                g.setColor(Color.white);
                                // White highlight lines run down the inner left and right edges at
                                // the inset and across just below the top inset.
                                g.drawLine(corner, 3, corner, height - 3);
                                g.drawLine(endX - corner, 3, endX - corner, height - 3);
                                g.drawLine(corner + 1, corner + 1, endX - corner, corner + 1);
                                if (borderColor != null)
                                {
                                        g.setColor(borderColor);
                                        // Two horizontal lines in the border colour form a thick
                                        // bottom edge inside the outer frame.
                                        g.drawLine(1, endY - 1, endX - 1, endY - 1);
                                        g.drawLine(1, endY - 2, endX - 1, endY - 2);
                                        if (button.isFocusPainted() && button.hasFocus())
                                        {
                                                g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
                                                // Equal start and end points draw single pixels, so
                                                // stepping by 2 gives a dotted focus rectangle two
                                                // pixels in from every edge.
                                                for (int i = 2; i < width - 2; i += 2)
                                                {
                                                        g.drawLine(i, 2, i, 2);
                                                        g.drawLine(i, endY - 2, i, endY - 2);
                                                }
                                                for (int i = 2; i < height - 2; i += 2)
                                                {
                                                        g.drawLine(2, i, 2, i);
                                                        g.drawLine(endX - 2, i, endX - 2, i);
                                                }
                                        }
                                }
                                //画外边框
                                g.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
                                // Each outer edge stops three pixels short of the corners so the
                                // corners can be shaded separately below.
                                g.drawLine(0, 3, 0, endY - 3);
                                g.drawLine(endX, 3, endX, endY - 3);
                                g.drawLine(3, 0, endX - 3, 0);
                                g.drawLine(3, endY, endX - 3, endY);
                                //画上,下,左,右边框的边角线
                                g.setColor(UIConstants.BUTTON_CORNER_DRAK_COLOR);
                                // Dark pixels sit two steps from each corner along both edges, and
                                // the bright pixels below sit one step in, leaving the extreme
                                // corner pixels unpainted for a bevelled look.
                                g.drawLine(0, 2, 0, 2);
                                g.drawLine(2, 0, 2, 0);
                                g.drawLine(0, endY - 2, 0, endY - 2);
                                g.drawLine(2, endY, 2, endY);
                                g.drawLine(endX, 2, endX, 2);
                                g.drawLine(endX - 2, 0, endX - 2, 0);
                                g.drawLine(endX, endY - 2, endX, endY - 2);
                                g.drawLine(endX - 2, endY, endX - 2, endY);
                                g.setColor(UIConstants.BUTTON_CORNER_BRIGHT_COLOR);
                                g.drawLine(0, 1, 0, 1);
                                g.drawLine(0, endY - 1, 0, endY - 1);
                                g.drawLine(endX, 1, endX, 1);
                                g.drawLine(endX, endY - 1, endX, endY - 1);
                                // These short vertical strokes cover the second column of each
                                // corner, joining the bright corner pixels to the frame.
                                g.drawLine(1, 0, 1, 1);
                                g.drawLine(1, endY - 1, 1, endY);
                                g.drawLine(endX - 1, 0, endX - 1, 1);
                                g.drawLine(endX - 1, endY - 1, endX - 1, endY);
                        }
                }
                //画图标
                ImageIcon icon = (ImageIcon) button.getIcon();
                if (icon != null)
                {
                        // The icon is drawn at offset (2, 1) regardless of look or button size; a
                        // non-ImageIcon icon would fail the cast above.
                        icon.paintIcon(button, g, 2, 1);
                }
                if (UIConstants.disableEIOLAF)
                {
                        if (button.isFocusPainted() && button.hasFocus())
                        {
                                // The selection border is inset three pixels on every side of the
                                // full button size.
                                EBorder.SELECT_BORDER.paintBorder(
                                        null, g, 3, 3, button.getWidth() - 3 - 3, button.getHeight() - 3 - 3);
                        }
                }
        }                                // end of paint(Graphics g, JComponent c)
}
