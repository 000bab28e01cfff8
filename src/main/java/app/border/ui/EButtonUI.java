/*
 * Paints an EButton. When type bits 0x30000000 are set it falls back to the plain BasicButtonUI
 * path. Otherwise it draws a rounded background and outline based on the rollover, pressed and
 * active states, then lays out and paints the icon and text, plus a drop-down arrow when the low
 * type byte is 64. A button also counts as active when its owning BorderPanel's selectedIndex
 * equals this UI's flags value, so only the button whose flags match gets that highlight.
 */
package app.border.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class EButtonUI extends BasicButtonUI {
    int flags;
    BorderPanel owner;

    public EButtonUI(int flags, BorderPanel owner) {
        this.flags = flags;
        this.owner = owner;
    }

    public void paint(Graphics g, JComponent c) {
        EButton button = (EButton) c;
        int type = button.type;
        if ((type & 0x30000000) != 0) {
            super.paint(g, c);
        } else {
            ButtonModel model = button.getModel();
            String text = button.getText();
            int width = c.getWidth();
            if (!UIConstants.disableEIOLAF) {
                int height = c.getHeight();
                // Type bits 4096 and 8192 suppress the rollover look, and bit 0x40000000
                // suppresses the pressed look below.
                boolean rollover = model.isRollover() && (type & 8192) == 0 &&
                        (type & 4096) == 0;
                boolean active = button.isEnabled() && button.isDefaultButton() ||
                        button.hasFocus() || button.isSelected() ||
                        this.owner.selectedIndex == this.flags;
                boolean pressed = (type & 1073741824) == 0 && model.isPressed() &&
                        model.isArmed();

                UI2019 ui = UI2019.get(g, true);
                // text-only buttons wide enough get fully rounded ends
                int arc = button.getVerticalTextPosition() != 0 ||
                          width < height << 1 || text == null ||
                          text.length() <= 0 ? UIConstants.DPIAdjust(8) : height;
                Color fill = active ? (pressed ? UIConstants.C2019_PANEL :
                                       (rollover ? UIConstants.C2019_BUTTON_D_ROLLOVER :
                                        UIConstants.C2019_PANEL)) :
                              (rollover ? UIConstants.C2019_BUTTON_ROLLOVER :
                               UIConstants.C2019_BUTTON_NORMAL);
                // Active or pressed buttons get a rollover-coloured shape with zero as the last
                // argument. Every highlighted state then gets a second shape in the border colour
                // with a DPI-adjusted one-pixel value.
                if (active || pressed) {
                    ui.rect(0.0F, 0.0F, width, height, arc, 0,
                            UIConstants.C2019_BUTTON_ROLLOVER, 0.0F);
                }

                if (rollover || pressed || active) {
                    ui.rect(0.0F, 0.0F, width, height, arc, 0,
                            UIConstants.C2019_BUTTON_ROLLOVER_BORDER,
                            UIConstants.DPIAdjust(1.0F));
                }
            }

            int rightInset = 0;
            if ((byte) type == 64) {
                // Reserves room for the drop-down arrow; the inset is passed to
                // layoutCompoundLabel in the upper 16 bits.
                rightInset = UIConstants.DPIAdjust(15) << 16;
            }

            Icon icon = button.getIcon();
            Rectangle textRect = new Rectangle(0, 0, 0, 0);
            Rectangle iconRect = (Rectangle) textRect.clone();
            Object layout = EBeanUtilities.layoutCompoundLabel(
                    button, button.getFont(), text, icon, button.getVerticalAlignment(),
                    button.getHorizontalAlignment(), button.getVerticalTextPosition(),
                    button.getHorizontalTextPosition(), rightInset, null, iconRect,
                    textRect, button.getIconTextGap());
            byte shift = 0;
            // When pressed and armed, the text and icon move one pixel down and right unless type
            // bit 16 is set; in the legacy look, shift also moves the arrow.
            if (model.isArmed() && model.isPressed() && (type & 16) == 0) {
                ++textRect.x;
                ++textRect.y;
                ++iconRect.x;
                ++iconRect.y;
                shift = 1;
            }

            if ((byte) type == 64) {
                if (!UIConstants.disableEIOLAF) {
                    // The arrow is drawn DPIAdjust(8) from the right edge. When enabled it gets a
                    // light grey extra colour; when disabled the colour is grey and no extra
                    // colour is passed.
                    int arrowX = width - UIConstants.DPIAdjust(8);
                    if (model.isEnabled()) {
                        g.setColor(button.getForeground());
                        EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9),
                                                 arrowX, UIConstants.DPIAdjust(4), 0,
                                                 Color.lightGray);
                    } else {
                        g.setColor(Color.gray);
                        EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9),
                                                 arrowX, UIConstants.DPIAdjust(3), 0,
                                                 null);
                    }
                } else {
                    g.setColor(model.isEnabled() ? button.getForeground() :
                               Color.gray);
                    EBeanUtilities.drawArrow(g, 9 + shift, -8 + width + shift,
                                             UIConstants.DPIAdjust(3), 0, null);
                }
            }

            if (icon != null) {
                this.paintIcon(g, c, iconRect);
            }

            // Text colour is set only when the button is enabled, so a disabled button keeps
            // whatever colour the graphics already holds. The mnemonic is passed in the upper 16
            // bits.
            if (layout != null) {
                if (model.isEnabled()) {
                    g.setColor(button.getForeground());
                }

                int unused = 0;
                int mnemonic = model.getMnemonic() << 16;
                EBeanUtilities.paintText(g, null, textRect.x,
                                         textRect.y, button, mnemonic);
            }

            // Only the legacy look draws a focus rectangle, inset three pixels on each side.
            if (UIConstants.disableEIOLAF && button.isFocusPainted() &&
                button.hasFocus()) {
                EBorder.SELECT_BORDER.paintBorder(null, g, 3, 3,
                                                  button.getWidth() - 6,
                                                  button.getHeight() - 6);
            }

        }
    }
}
