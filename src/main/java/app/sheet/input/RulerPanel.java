/*
 * Draws a horizontal ruler above a separator line, with a red tick for each column, taller ticks
 * at half and full intervals, and a number at each full interval. The width is the given width
 * plus text padding, raised when it falls below the minimum.
 */
package app.sheet.input;

import uikit.layout.LayoutConstants;
import static ui.layout.LayoutConstants.MIN_WIDTH;
import static ui.layout.LayoutConstants.headerHeight;

import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSeparator;

public class RulerPanel extends EPanel {
	private int width;
	private int stepSize;
	private int tickInterval;

	public RulerPanel(final int width, final int tickInterval,
			final int stepSize) {
		super(null);
		this.stepSize = stepSize;
		this.tickInterval = tickInterval;
		this.width = width + LayoutConstants.textPadding;
		// A ruler narrower than MIN_WIDTH is widened to MIN_WIDTH + 2.
		if (this.width < MIN_WIDTH) {
			this.width = MIN_WIDTH + 2;
		}
		final JSeparator sep = new JSeparator();
		sep.setBounds(0, headerHeight - 1, this.width,
				LayoutConstants.separatorHeight);
		this.add(sep);
		this.setPreferredSize(new Dimension(this.width,
				headerHeight));
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final int endY = headerHeight - 2;
		final int topY = endY - 2;
		int tick = 0;
		int num = 0;
		// Half-interval ticks are drawn only when tickInterval is even; for 10, taller ticks fall
		// on every 5th column and numbers on every 10th.
		final int halfFlag = this.tickInterval % 2;
		final int halfMark = this.tickInterval / 2;
		g.setColor(Color.red);
		// one tick per column, each column is stepSize + 1 pixels wide
		for (int x = 0; x < this.width; x += this.stepSize, ++x) {
			// x advances by stepSize + 1 on each pass, so with stepSize 7 the ticks sit at 0, 8,
			// 16 and so on.
			g.drawLine(x, topY, x, endY);
			if (halfFlag == 0) {
				if (tick % halfMark == 0) {
					g.drawLine(x, topY - 3, x, endY);
				}
			}
			if (tick % this.tickInterval == 0) {
				g.drawLine(x, topY - 3, x, endY);
				g.drawLine(x + 1, topY - 3, x + 1, endY);
				// The first label, 0, is drawn at the left edge; later labels show num *
				// tickInterval columns and are shifted 5 pixels left of their tick.
				if (num != 0) {
					g.drawString(Integer.toString(num * this.tickInterval), x - 5,
						topY - 5);
				} else {
					g.drawString(Integer.toString(0), 0, topY - 5);
				}
				++num;
			}
			++tick;
		}
	}
}
