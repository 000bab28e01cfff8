/*
 * Paints a toggle button as a rounded background rectangle, then its icon and text. It reads every
 * value from the component it is given, so one painter instance can serve many buttons.
 */
package app.comment;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EToggleButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class ExpandToggleButtonUI extends BasicButtonUI
{
    public void paint(Graphics g, JComponent component)
    {
        UI2019 ui = UI2019.get(g, true);
        int arc = UIConstants.DPIAdjust(8);
        EToggleButton button = (EToggleButton)component;
        ButtonModel model = button.getModel();
        int width = component.getWidth();
        int height = component.getHeight();
        Icon icon = button.getIcon();
        String text = button.getText();
        Rectangle rectangle = new Rectangle(0, 0, 0, 0);
        // Centers the icon vertically. For a 40-pixel-high button and a 16-pixel icon, y is (40 -
        // 16) / 2 = 12. With no icon the rectangle stays at zero.
        if (icon != null)
            rectangle = new Rectangle(0, (height - icon.getIconHeight()) / 2, 0, (height - icon.getIconHeight()) / 2);
        Color color;
        // Hovered, pressed or armed buttons get the border color; all others get white.
        if (model.isRollover() || model.isPressed() || model.isArmed())
            color = UIConstants.C2019_BUTTON_NORMAL_BORDER;
        else
            color = Color.white;
        // The rectangle is inset 6 scaled pixels at top and bottom and leaves 40 scaled pixels
        // free on the right.
        ui.rect(0.0F, UIConstants.DPIAdjust(6), width - UIConstants.DPIAdjust(40), height - UIConstants.DPIAdjust(12), arc, 0, color, 0.0F);
        if (icon != null)
            paintIcon(g, component, rectangle);
        // Text starts 4 scaled pixels past the icon's width, or at 4 when there is no icon.
        EBeanUtilities.paintText(g, text, (icon != null ? icon.getIconWidth() : 0) + UIConstants.DPIAdjust(4), rectangle.y, UIConstants.FONT, 0);
    }
}
