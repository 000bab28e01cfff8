/*
 * Paints the model's lines as plain text, one per lineHeight row, starting at the model's scroll
 * position. The preferred size follows the model's widest line and total height, with the width
 * kept to at least MIN_WIDTH less a five-digit number gutter. updateSize applies that sizing again
 * after the model changes.
 */
package app.sheet.input;

import uikit.layout.LayoutConstants;
import static ui.layout.LayoutConstants.MIN_WIDTH;
import static ui.layout.LayoutConstants.lineHeight;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextLinesPanel extends EPanel {
	private TextWrapper model;
	private int width;
	private int height;
	private int minWidth;
	private FontMetrics metrics;

	public TextLinesPanel(final TextWrapper tw) {
		super(null);
		this.model = tw;
		this.setFont(UIConstants.FONT);
		this.setBackground(UIConstants.WINDOW_BACKCOLOR);
		this.setForeground(UIConstants.WINDOW_FONTCOLOR);
		this.height = this.model.getTotalHeight();
		this.width = this.model.getMaxWidth() + LayoutConstants.textPadding;
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		// The width of five digits plus padding, matching LineNumberPanel's gutter for shorter
		// texts, so this panel and that gutter together reach MIN_WIDTH.
		this.minWidth = this.metrics.stringWidth("99999") + LayoutConstants.numberPadding;
		if (this.width < MIN_WIDTH - this.minWidth) {
			this.width = MIN_WIDTH - this.minWidth;
		}
		this.setPreferredSize(new Dimension(this.width, this.height));
		this.setOpaque(false);
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final String[] content = this.model.getLines();
		final int H = lineHeight;
		// Half the space the font leaves in a row, moved down by scrollPosition rows below.
		final int baseline = (H - this.metrics.getHeight()) / 2;
		int count = content.length;
		int startY = baseline + this.model.getScrollPosition() * H;
		for (int i = 0; i < count; ++i) {
			// Tabs and newlines become spaces so each line draws on a single row.
			EBeanUtilities.paintText(g, content[i].replace('\t', ' ').replace('\n', ' '),
				2, startY, UIConstants.FONT, 768);
			startY += H;
		}
	}

	/**
	 * Call after the model's text or layout changes; revalidate lets a scroll pane adopt the new
	 * preferred size.
	 */
	protected void updateSize() {
		this.width = this.model.getMaxWidth() + LayoutConstants.textPadding;
		this.height = this.model.getTotalHeight();
		if (this.width < MIN_WIDTH - this.minWidth) {
			this.width = MIN_WIDTH - this.minWidth;
		}
		this.setPreferredSize(new Dimension(this.width, this.height));
		this.revalidate();
		this.repaint();
	}
}
