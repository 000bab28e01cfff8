/*
 * Paints a gutter of line numbers for the TextWrapper model, centering each number in the column
 * and separating rows with horizontal lines. The width is fixed at construction from the line
 * count, while the starting number and height are re-read from the model on every paint.
 */
package app.sheet.input;

import uikit.layout.LayoutConstants;
import static ui.layout.LayoutConstants.lineHeight;

import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class LineNumberPanel extends EPanel {
	private TextWrapper model;
	private int width;
	private int height;
	private int firstLine;
	private FontMetrics metrics;

	public LineNumberPanel(final TextWrapper tw) {
		super(null);
		this.model = tw;
		this.setFont(UIConstants.FONT);
		this.setBackground(UIConstants.WINDOW_BACKCOLOR);
		this.firstLine = this.model.getStartLine();
		this.height = this.model.getTotalHeight() + LayoutConstants.numberPadding;
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		// More than 100000 line offsets widen the gutter from five to seven digit widths.
		if (this.model.getLineOffsets().length > 100000) {
			this.width = this.metrics.stringWidth("9999999") + LayoutConstants.numberPadding;
		} else {
			this.width = this.metrics.stringWidth("99999") + LayoutConstants.numberPadding;
		}
		this.setPreferredSize(new Dimension(this.width, this.height));
	}

	@Override
	public void paintComponent(final Graphics g) {
		UI2019.get(g, true).rect(0.0f, 0.0f, this.getWidth(),
				this.getHeight(), UIConstants.DPIAdjust(8), 8,
				UIConstants.C2019_BUTTON_NORMAL_BORDER,
				UIConstants.DPIAdjust(1));
		g.setColor(UIConstants.WINDOW_BACKCOLOR);
		g.fillRect(0, 0, this.getWidth() - UIConstants.DPIAdjust(1),
				this.getHeight());
		this.firstLine = this.model.getStartLine();
		this.height = this.model.getTotalHeight()
				+ LayoutConstants.numberPadding;
		final int H = lineHeight;
		final int baseline = (H - this.metrics.getHeight()) / 2 + this.metrics.getAscent();
		int lineNumber = this.firstLine;
		int startY = 0;
		int py = baseline;
		int ly = startY;
		// only the rows inside the clip area are painted
		final Rectangle clipArea = g.getClipBounds();
		// With H = 20 and a clip from y 45 of height 50, startLine is 2 and space becomes 95/20 +
		// 1 = 5, so rows 2 to 5 are drawn and numbering starts at firstLine + 2.
		final int startLine = clipArea.y / H;
		int space = (clipArea.y + clipArea.height) / H;
		++space;
		lineNumber += startLine;
		py += startLine * H;
		ly += startLine * H;
		for (int i = startLine; i <= space; ++i) {
			final String number = Integer.toString(lineNumber++);
			final int offset = (this.width - this.metrics.stringWidth(number)) / 2;
			g.setColor(UIConstants.C2019_BUTTON_NORMAL_BORDER);
			// No divider is drawn above the first painted row or at the top edge.
			if (ly != 0 && i != startLine) {
				g.drawLine(0, ly, this.width, ly);
			}
			g.setColor(UIConstants.C2019_SELECTED);
			g.drawString(number, offset, py);
			py += H;
			ly += H;
		}
		super.paintComponent(g);
	}
}
