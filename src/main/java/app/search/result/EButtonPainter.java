/*
 * Swing UI delegate that paints EButton instances, choosing what to draw from bit flags in the
 * button's type field and from UIConstants.disableEIOLAF. Some type bits hand the whole job to
 * BasicButtonUI. Otherwise it draws a flat style or a classic bevelled style, or no custom
 * background when disableEIOLAF is set. It then lays out icon and text, reserving room for a
 * drop-down arrow when the low byte of type is 64, shifts the content one pixel while the button
 * is pressed, and draws the arrow, icon, text and, in the plain mode, a focus border.
 */
package app.search.result;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class EButtonPainter extends BasicButtonUI {

    @Override
	public void paint(Graphics graphics, JComponent jComponent) {
        // The cast requires the component to be an EButton; installing this UI on any other
        // component fails here with a ClassCastException.
        EButton eButton = (EButton)jComponent;
        int type = eButton.type;
        // A type sharing any bit with this mask gets plain BasicButtonUI painting and skips every
        // custom step below, including arrow and text handling.
        if ((type & 805306368) != 0) {
            super.paint(graphics, jComponent);
            return;
        }
        ButtonModel buttonModel = eButton.getModel();
        String text = eButton.getText();
        int width = jComponent.getWidth();
        // With disableEIOLAF set, no background is drawn at all; only the layout, arrow, icon,
        // text and focus-border steps after this block run.
        if (!UIConstants.disableEIOLAF) {
            int height = jComponent.getHeight();
            // A clear flag selects the flat style here; a set flag selects the classic bevelled
            // style in the else branch.
            if ((type & 1073741824) == 0) {
                UI2019 ui2019 = UI2019.get(graphics, true);
                // Bit 1024 draws the button as a panel-coloured strip with one vertical line near
                // its right edge, inset 4 DPI-adjusted pixels at top and bottom.
                if ((type & 1024) != 0) {
                    graphics.setColor(UIConstants.C2019_PANEL);
                    graphics.fillRect(0, 0, width, height);
                    // With DPIAdjust returning its argument, a 100-wide, 40-high button gets the
                    // line at x = 99 running from y = 4 to y = 36.
                    float right = (float)width - UIConstants.DPIAdjust(1.0f);
                    float inset = UIConstants.DPIAdjust(4.0f);
                    ui2019.poly(new float[]{right, inset, right, (float)height - inset}, UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1.0f));
                } else {
                    // Rollover counts only while neither bit 8192 nor bit 4096 is set.
                    boolean rollover = buttonModel.isRollover() && (type & 8192) == 0 && (type & 4096) == 0;
                    // Since && binds tighter than ||, a focused button is emphasized even when
                    // disabled, while the default-button case also needs it enabled.
                    boolean emphasized = eButton.isEnabled() && eButton.isDefaultButton() || eButton.hasFocus();
                    boolean pressed = (type & 0x40000000) == 0 && buttonModel.isPressed() && buttonModel.isArmed();
                    int arc = (eButton.getVerticalTextPosition() == 0 && width >= height * 2 && text != null && text.length() > 0) ? height : UIConstants.DPIAdjust(8);
                    // The pressed colour is used whenever the mouse is over the button, or when it
                    // is emphasized and pressed; every other case fills white.
                    Color fill = emphasized
                            ? (pressed ? UIConstants.C2019_BUTTONITEM_PRESSED
                            : rollover ? UIConstants.C2019_BUTTONITEM_PRESSED : Color.white)
                            : (rollover ? UIConstants.C2019_BUTTONITEM_PRESSED : Color.white);
                    // The fill spans the full width, starting one pixel down and ending two
                    // DPI-adjusted pixels short of the full height.
                    ui2019.rect(0.0f, 1.0f, width, height - UIConstants.DPIAdjust(2), 0.0f, 0, fill, 0.0f);
                    if (!emphasized) {
                        Color borderColor = rollover ? UIConstants.C2019_BUTTON_ROLLOVER_BORDER : UIConstants.C2019_BUTTON_NORMAL_BORDER;
                    }
                }
            } else {
                // classic look: sizes are forced to odd values
                width = width - 1 | 1;
                // Even sizes shrink by one and odd sizes stay: a height of 20 becomes 19 | 1 = 19,
                // while 21 becomes 20 | 1 = 21.
                height = height - 1 | 1;
                // The highlight colour is the rollover colour first, then the default or focus
                // colour; it stays null when neither applies, which drops the thick border and
                // uses the smaller inset.
                Color color = null;
                if (buttonModel.isRollover() && (type & 8192) == 0 && (type & 4096) == 0) {
                    color = UIConstants.BUTTON_ROLLOVER_BORDER_COLOR;
                } else if (eButton.isEnabled() && eButton.isDefaultButton() || eButton.hasFocus()) {
                    color = UIConstants.BUTTON_DEFAULT_BORDER_COLOR;
                }
                // Example: a highlighted 61-wide button gets inset 3 and innerWidth 61 - 6 = 55;
                // without a highlight the inset is 1 and innerWidth is 59.
                int inset = color != null && (type & 1024) == 0 ? 3 : 1;
                int right = width - 1;
                int bottom = height - 1;
                int innerHeight = height - 2 * inset;
                int innerWidth = width - 2 * inset;
                if ((type & 1073741824) != 0) {
                    graphics.setColor(eButton.getBackground());
                    graphics.fillRect(0, 0, width, height);
                } else if (buttonModel.isPressed() && buttonModel.isArmed()) {
                    EBeanUtilities.drawHorizontalGradient((Graphics2D)graphics, inset, inset, innerWidth, innerHeight, innerHeight / 2 + 1, UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
                } else {
                    EBeanUtilities.drawHorizontalGradient((Graphics2D)graphics, inset, inset, innerWidth, innerHeight, innerHeight / 2, UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
                }
                // A low byte of 64 adds a grey separator 15 DPI-adjusted pixels from the right
                // edge. If the button is enabled, the strip to its right gets a reversed toolbar
                // gradient when bit 8192 is set, or else a menu rollover gradient when bit 256 is
                // set.
                if ((byte)type == 64) {
                    graphics.setColor(Color.gray);
                    int separatorX = width - UIConstants.DPIAdjust(15);
                    graphics.drawLine(separatorX, inset + 2, separatorX, bottom - inset);
                    if (buttonModel.isEnabled()) {
                        int arrowX = width - UIConstants.DPIAdjust(14);
                        if ((type & 8192) != 0) {
                            EBeanUtilities.drawHorizontalGradient((Graphics2D)graphics, arrowX, inset, UIConstants.DPIAdjust(14) - inset, innerHeight, innerHeight / 2 + 1, UIConstants.TOOLBAR_GRADIENT_COLOR_4, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_1);
                        } else if ((type & 256) != 0) {
                            EBeanUtilities.drawHorizontalGradient((Graphics2D)graphics, arrowX, inset, UIConstants.DPIAdjust(14) - inset, innerHeight, innerHeight / 2 + 1, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4);
                        }
                    }
                }
                // White highlight lines run just inside the left, right and top edges, placed by
                // the inset.
                graphics.setColor(Color.white);
                graphics.drawLine(inset, 3, inset, height - 3);
                graphics.drawLine(right - inset, 3, right - inset, height - 3);
                graphics.drawLine(inset + 1, inset + 1, right - inset, inset + 1);
                // Draws two-pixel-thick border pairs in the highlight colour; bit 1024 drops the
                // top, left and right pairs and keeps only the bottom pair.
                if (color != null) {
                    graphics.setColor(color);
                    if ((type & 1024) == 0) {
                        graphics.drawLine(1, 1, right - 1, 1);
                        graphics.drawLine(1, 2, right - 1, 2);
                        graphics.drawLine(1, 1, 1, bottom - 1);
                        graphics.drawLine(2, 1, 2, bottom - 1);
                        graphics.drawLine(right - 1, 1, right - 1, bottom - 1);
                        graphics.drawLine(right - 2, 1, right - 2, bottom - 1);
                    }
                    graphics.drawLine(1, bottom - 1, right - 1, bottom - 1);
                    graphics.drawLine(1, bottom - 2, right - 1, bottom - 2);
                    if (eButton.isFocusPainted() && eButton.hasFocus()) {
                        // dotted focus rectangle
                        graphics.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
                        // Dots fall on every second pixel from 2 while below width - 2, so an
                        // 11-wide button gets dots at x = 2, 4, 6 and 8 on both rows.
                        for (int dot = 2; dot < width - 2; dot += 2) {
                            graphics.drawLine(dot, 2, dot, 2);
                            graphics.drawLine(dot, bottom - 2, dot, bottom - 2);
                        }
                        for (int dot = 2; dot < height - 2; dot += 2) {
                            graphics.drawLine(2, dot, 2, dot);
                            graphics.drawLine(right - 2, dot, right - 2, dot);
                        }
                    }
                }
                // The outer one-pixel outline stops 3 pixels short of each corner; the dark and
                // bright single pixels drawn next round those corners off.
                graphics.setColor(UIConstants.TABBEDPANE_SELECTED_BORDER_COLOR);
                graphics.drawLine(0, 3, 0, bottom - 3);
                graphics.drawLine(right, 3, right, bottom - 3);
                graphics.drawLine(3, 0, right - 3, 0);
                graphics.drawLine(3, bottom, right - 3, bottom);
                graphics.setColor(UIConstants.BUTTON_CORNER_DRAK_COLOR);
                graphics.drawLine(0, 2, 0, 2);
                graphics.drawLine(2, 0, 2, 0);
                graphics.drawLine(0, bottom - 2, 0, bottom - 2);
                graphics.drawLine(2, bottom, 2, bottom);
                graphics.drawLine(right, 2, right, 2);
                graphics.drawLine(right - 2, 0, right - 2, 0);
                graphics.drawLine(right, bottom - 2, right, bottom - 2);
                graphics.drawLine(right - 2, bottom, right - 2, bottom);
                graphics.setColor(UIConstants.BUTTON_CORNER_BRIGHT_COLOR);
                graphics.drawLine(0, 1, 0, 1);
                graphics.drawLine(0, bottom - 1, 0, bottom - 1);
                graphics.drawLine(right, 1, right, 1);
                graphics.drawLine(right, bottom - 1, right, bottom - 1);
                graphics.drawLine(1, 0, 1, 1);
                graphics.drawLine(1, bottom - 1, 1, bottom);
                graphics.drawLine(right - 1, 0, right - 1, 1);
                graphics.drawLine(right - 1, bottom - 1, right - 1, bottom);
            }
        }
        // space reserved for the drop-down arrow, packed into the high word
        int arrowSpace = 0;
        if ((byte)type == 64) {
            // With DPIAdjust(15) = 15 this gives 15 << 16 = 983040, so the reserve sits in the
            // upper 16 bits and the lower 16 bits stay zero.
            arrowSpace = UIConstants.DPIAdjust(15) << 16;
        }
        Icon icon = eButton.getIcon();
        // The icon rectangle starts as a separate copy of the empty text rectangle, so the layout
        // call can fill each one independently.
        Rectangle textRect = new Rectangle(0, 0, 0, 0);
        Rectangle iconRect = (Rectangle)textRect.clone();
        // The returned text is what gets painted; a null result skips text painting further down.
        Object clippedText = EBeanUtilities.layoutCompoundLabel(eButton, eButton.getFont(), text, icon, eButton.getVerticalAlignment(), eButton.getHorizontalAlignment(), eButton.getVerticalTextPosition(), eButton.getHorizontalTextPosition(), arrowSpace, null, iconRect, textRect, eButton.getIconTextGap());
        int pressOffset = 0;
        // Pressed and armed buttons with bit 0x10 clear shift text and icon one pixel right and
        // down; pressOffset carries the same shift to the plain-mode arrow.
        if (buttonModel.isArmed() && buttonModel.isPressed() && (type & 0x10) == 0) {
            ++textRect.x;
            ++textRect.y;
            ++iconRect.x;
            ++iconRect.y;
            pressOffset = 1;
        }
        if ((byte)type == 64) {
            // The plain mode uses raw pixel offsets that move with the press: an 80-wide button
            // passes 8 + 64 = 72, or 73 while pressed, in the slot the other branch fills with
            // arrowX. The other branch places the arrow at width minus 16 DPI-adjusted pixels and
            // ignores the press shift.
            if (UIConstants.disableEIOLAF) {
                graphics.setColor(buttonModel.isEnabled() ? eButton.getForeground() : Color.gray);
                EBeanUtilities.drawArrow(graphics, pressOffset + 9, pressOffset + 8 + (width - 16), UIConstants.DPIAdjust(3), 0, null);
            } else {
                int arrowX = width - UIConstants.DPIAdjust(16);
                // Enabled buttons get the arrow drawn with size 4 plus a light grey extra colour;
                // disabled ones get a grey arrow with size 3 and no extra colour.
                if (buttonModel.isEnabled()) {
                    graphics.setColor(eButton.getForeground());
                    EBeanUtilities.drawArrow(graphics, UIConstants.DPIAdjust(9), arrowX, UIConstants.DPIAdjust(4), 0, Color.lightGray);
                } else {
                    graphics.setColor(Color.gray);
                    EBeanUtilities.drawArrow(graphics, UIConstants.DPIAdjust(9), arrowX, UIConstants.DPIAdjust(3), 0, null);
                }
            }
        }
        if (icon != null) {
            this.paintIcon(graphics, jComponent, iconRect);
        }
        if (clippedText != null) {
            if (buttonModel.isEnabled()) {
                graphics.setColor(eButton.getForeground());
            }
            int mnemonic = 0;
            mnemonic = buttonModel.getMnemonic();
            // The mnemonic travels in the upper 16 bits of the last argument.
            EBeanUtilities.paintText(graphics, null, textRect.x, textRect.y, eButton, mnemonic << 16);
        }
        // This focus border is drawn only in the plain mode, 3 pixels in from every edge; the
        // classic style draws its own dotted focus rectangle earlier.
        if (UIConstants.disableEIOLAF && eButton.isFocusPainted() && eButton.hasFocus()) {
            EBorder.SELECT_BORDER.paintBorder(null, graphics, 3, 3, eButton.getWidth() - 6, eButton.getHeight() - 6);
        }
    }
}
