/*
 * Paints the search box background. A white rounded rectangle is inset 5 scaled pixels on every
 * side. In mode 1 a vertical separator is drawn at scaled x 46 between icon and input. Around the
 * box, five rounded outlines step outward one pixel at a time with alpha falling from 10 to 2,
 * giving a soft shadow. The shadow height is fixed at a scaled 56 whatever the component's height.
 */
package app.template.ui;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.filebrowser.AppStyles;
import game.commonkit.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

public class SearchBoxUI extends BasicPanelUI {
	private int mode;
	final TemplateChooserPanel owner;

	public SearchBoxUI(TemplateChooserPanel chooser, int mode) {
		super();
		owner = chooser;
		this.mode = mode;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		EPanel panel = (EPanel) c;
		int width = panel.getWidth();
		int height = panel.getHeight();
		// g2 is a separate copy: the shadow outlines go through it, while the fill and the
		// separator use g.
		Graphics2D g2 = (Graphics2D) g.create();

		g.setColor(Color.white);
		// At scale 1 a 300-wide panel gives a fill from x 5 that is 290 wide.
		g.fillRoundRect(UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(5), width - UIConstants.DPIAdjust(10),
				height - UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4));

		if (mode == 1) {
			// 图标 输入框之间的竖线
			g.setColor(AppStyles.separatorColor);
			g.drawLine(UIConstants.DPIAdjust(46), UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(46),
					UIConstants.DPIAdjust(43));
		}

		// 渐变阴影
		g2.setColor(ColorUtil.getColor(0, 0, 0, 10));
		// The innermost ring sits 4 pixels out and is the darkest. Each later ring is one pixel
		// further out and fainter, and all of them surround the fill drawn above.
		g2.drawRoundRect(UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4), width - UIConstants.DPIAdjust(8),
				UIConstants.DPIAdjust(56) - UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4));
		g2.setColor(ColorUtil.getColor(0, 0, 0, 8));
		g2.drawRoundRect(UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(3), width - UIConstants.DPIAdjust(6),
				UIConstants.DPIAdjust(56) - UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4));
		g2.setColor(ColorUtil.getColor(0, 0, 0, 6));
		g2.drawRoundRect(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), width - UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(56) - UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4));
		g2.setColor(ColorUtil.getColor(0, 0, 0, 4));
		g2.drawRoundRect(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), width - UIConstants.DPIAdjust(2),
				UIConstants.DPIAdjust(56) - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4));
		g2.setColor(ColorUtil.getColor(0, 0, 0, 2));
		g2.drawRoundRect(0, 0, width, UIConstants.DPIAdjust(56), UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4));
	}
}
