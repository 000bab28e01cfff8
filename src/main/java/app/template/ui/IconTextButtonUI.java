/*
 * Paints a button with its icon centred horizontally and its text centred below it, the pair
 * centred vertically as one block.
 */
package app.template.ui;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class IconTextButtonUI extends BasicButtonUI {

    final CloudDocHomePanel owner;

    public IconTextButtonUI(CloudDocHomePanel ribbon)
	{
		super();
        this.owner = ribbon;
	}

    @Override
    public void paint(Graphics g, JComponent c)
	{
		EButton button = (EButton)c;
		
		int btnWidth = button.getWidth();
		int btnHeight = button.getHeight();

        if (button.getModel().isRollover()) {

            g.setColor(ColorUtil.getColor(200, 200, 200, 50));
        }

        // Text height comes from the owner panel's metrics for the button's font.
        FontMetrics fm = owner.getFontMetrics(button.getFont());
        int textHeight = fm.getHeight();

        Icon icon = button.getIcon();
        int iconHeight = 0;
        if (icon != null) {
            // The icon top centres the icon, a 4-pixel gap and one text line: a 60-pixel button,
            // 16-pixel text and a 24-pixel icon give (60 - 16 - 4 - 24) / 2 = 8, and the text then
            // starts at 8 + 24 + 2 = 34. Without an icon the text starts 2 pixels from the top.
            iconHeight = (btnHeight - textHeight - UIConstants.DPIAdjust(4) - icon.getIconHeight()) / 2;
            icon.paintIcon(c, g, (btnWidth - icon.getIconWidth()) / 2, iconHeight);
        }

        g.setColor(button.getForeground());
        EBeanUtilities.paintText(g, button.getText(), (btnWidth - fm.stringWidth(button.getText())) / 2,
                iconHeight + (icon != null ? icon.getIconHeight() : 0) + UIConstants.DPIAdjust(2), button.getFont(), 768);
	}


}
