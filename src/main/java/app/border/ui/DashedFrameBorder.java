package app.border.ui;

import game.commonkit.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * @category 虚线框。
 */
class DashedFrameBorder extends AbstractBorder {
	private int inset;
	private int lineCount;

	/**
	 * Constructs a border object with the specified number of lines and
	 * position.
	 */
	public DashedFrameBorder(int lineCount, int inset) {
		this.inset = inset;
		this.lineCount = lineCount;
	}

	/**
	 * 绘制虚线框边框。
	 */ 
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;  
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		// The dash pattern 1,1 alternates one pixel on and one off for the outer frame.
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2, new float[] { 1, 1 }, 0));
		g2.drawRect(x + inset, y + inset, width - inset - inset - 1, height - inset - inset - 1);
		g2.setStroke(oldStroke); 
		g2.setColor(ColorUtil.getColor(0, 0, 128));
		// One solid rectangle per line, each shrinking by one pixel on every side inside the
		// dotted frame.
		for (int i = 0; i < lineCount; i++) {
			g2.drawRect(x + i + inset + 1, y + i + inset + 1, width - i - i - inset - inset - 3, height - i - i - inset - inset - 3);
		}
		g2.setColor(oldColor);
	}

	/**
	 * Reinitializes the <code>insets</code>, sets left, right, bottom and
	 * top to the number of lines, and returns the resulting object.
	 */
	public Insets getBorderInsets(Component c, Insets insets) {
		// The insets reported equal lineCount and do not include the inset offset.
		insets.bottom = insets.right = insets.top = insets.left = lineCount;
		return insets;
	}
 
	public Insets getBorderInsets(Component c) {
		return new Insets(lineCount, lineCount, lineCount, lineCount);
	}
	 
}
