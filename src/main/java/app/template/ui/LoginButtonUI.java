/*
 * Paints the login button with its icon centred horizontally and its text centred beneath it,
 * measuring the text with the owning CloudPanel's font metrics.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class LoginButtonUI extends BasicButtonUI {
   final CloudPanel panel;

   public LoginButtonUI(CloudPanel panel) {
      this.panel = panel;
   }

   @Override
   public void paint(Graphics graphics, JComponent component) {
      EButton button = (EButton)component;
      int width = button.getWidth();
      int height = button.getHeight();
      FontMetrics fontMetrics = this.panel.getFontMetrics(button.getFont());
      int textHeight = fontMetrics.getHeight();
      Icon icon = button.getIcon();
      int iconY = 0;
      if (icon != null) {
         // Icon, a 4-unit gap and the text are centred as one block: height 90, text 17 and icon
         // 48 give iconY 10, and the text starts at 10 + 48 + 2 = 60.
         iconY = (height - textHeight - UIConstants.DPIAdjust(4) - icon.getIconHeight()) / 2;
         icon.paintIcon(component, graphics, (width - icon.getIconWidth()) / 2, iconY);
      }

      graphics.setColor(button.getForeground());
      EBeanUtilities.paintText(graphics, button.getText(), (width - fontMetrics.stringWidth(button.getText())) / 2, iconY + (icon != null ? icon.getIconHeight() : 0) + UIConstants.DPIAdjust(2), button.getFont(), 768);
   }
}
