/*
 * Paints an arrow button for a chart options panel. It draws a white face, then an arrow in a
 * disabled colour inset by DPI-scaled margins, and draws the menu-coloured border last.
 */
package app.fill2;

import emo.ebeans.EArrowButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

public class MenuArrowButton extends EArrowButton {
    final ChartOptionsPanel panel;

    public MenuArrowButton(ChartOptionsPanel chartOptionsPanel, int i) {
        // Passes i and the panel workbook's arrowOwner to EArrowButton.
        super(i, chartOptionsPanel.workbook.arrowOwner);
        this.panel = chartOptionsPanel;
    }

    @Override
    public void paint(Graphics g) {
        // Each pass widens a white outline by one pixel from the left edge and redraws the arrow
        // on top. If the width is 1 or less, the loop never runs and only the border is painted.
        for (int i=0; i<getWidth()-1; i++) {
            g.setColor(Color.WHITE);
            g.drawRect(0, 0, i, getHeight()-1);
            UI2019.get(g, false).arrow(
                    UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1),
                    (getWidth()-UIConstants.DPIAdjust(3)),

                    (getHeight()-UIConstants.DPIAdjust(3)),
                    type, 0.25f, UIConstants.C2019_DISABLED_FONT
            );
        }

        // The border is drawn after the loop so the white outlines and the arrow cannot cover it.
        g.setColor(UIConstants.MENU_BORDER_COLOR);
        g.drawRect(0, 0, getWidth()-1, getHeight()-1);
    }
}
