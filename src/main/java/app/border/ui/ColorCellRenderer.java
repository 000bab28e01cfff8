package app.border.ui;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import app.chart.style2.BorderLine;

/**
 * Draws a line type of a ColorList: a horizontal sample of the line in its colour and width,
 * across the cell less a margin at each end, over the selection fill of the neighbouring
 * renderers. Style 0 is no line and shows "(无)", as in the style previews.
 */
public class ColorCellRenderer extends ELabel implements ListCellRenderer {

	private final int listWidth;
	private BorderLine line;
	private boolean selected;

	/**
	 * @param listWidth the width of the list; the sample never runs wider than it
	 */
	public ColorCellRenderer(int listWidth) {
		this.listWidth = listWidth;
		setOpaque(false);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		line = value instanceof BorderLine ? (BorderLine) value : null;
		selected = isSelected;
		return this;
	}

	public void paint(Graphics g) {
		int w = Math.min(getWidth(), listWidth);
		int h = getHeight();
		if (selected) {
			Color c = UIConstants.C2019_BUTTON_D_PRESSED;
			UI2019.get(g, true).rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0,
					new Color(c.getRed(), c.getGreen(), c.getBlue(), 80), 0);
		}
		if (line == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		int margin = UIConstants.DPIAdjust(6);
		if (line.getStyleId() == 0) {
			g2.setFont(UIConstants.FONT);
			g2.setColor(UIConstants.MESSAGEBOX_FONTCOLOR);
			g2.drawString("(\u65e0)", margin, (h + g2.getFontMetrics().getAscent()) / 2);
		} else {
			g2.setColor(line.getColor() != null ? line.getColor() : Color.BLACK);
			g2.setStroke(new BasicStroke(Math.max(1f, line.getWidth())));
			g2.drawLine(margin, h / 2, w - margin, h / 2);
		}
		g2.dispose();
	}
}
