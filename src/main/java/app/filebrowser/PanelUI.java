/*
 * Paints an EPanel as a white rounded card that stops 5 scaled pixels short of the right edge. It
 * adds a short grey vertical divider 30 scaled pixels from the left and a rounded outline drawn
 * through UI2019.
 */
package app.filebrowser;

import static emo.ebeans.UIConstants.DPIAdjust;

import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

import game.commonkit.ColorUtil;

public class PanelUI extends BasicPanelUI {
	final RecentPanel owner;

	public PanelUI(RecentPanel panel) {
		owner = panel;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		EPanel panel = (EPanel) c;
		int cw = panel.getWidth();
		int ch = panel.getHeight();
		// The component border is cleared on every paint so that only this outline shows.
		panel.setBorder(null);
		g.setColor(Color.white);
		g.fillRoundRect(0, 0, cw - DPIAdjust(5), ch, 30, 30);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(ColorUtil.getColor(188, 195, 203));
        BasicStroke stroke = new BasicStroke(DPIAdjust(1f));
        g2.setStroke(stroke);
        g2.drawLine(DPIAdjust(30), DPIAdjust(5), DPIAdjust(30), DPIAdjust(25));
		
		UI2019.get(g, true).pBorder(0, 0, cw - DPIAdjust(5), ch, DPIAdjust(30f), DPIAdjust(15f), DPIAdjust(15f),UIConstants.C2019_RADIO_DISABLED, DPIAdjust(1f));
	}
}
