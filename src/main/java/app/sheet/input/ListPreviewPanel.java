/*
 * Paints a read-only grid of the wrapper's cell text, one row per line height, with a vertical
 * line at each column edge except the last. Nothing is drawn until reveal is first called. reveal
 * recomputes the preferred size from the wrapper and revalidates, so an enclosing container can
 * resize the panel.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.layout.LayoutConstants;

import java.awt.Dimension;
import java.awt.Graphics;

public class ListPreviewPanel extends EPanel {

	private static final long serialVersionUID = 1L;

	private TextWrapper model;
	private String[][] cells;
	private int[] columnEdges;
	private int width;
	private int height;

	private boolean hidden = true;

	public ListPreviewPanel(TextWrapper model) {

		super(null);

		this.model = model;
		setFont(UIConstants.FONT);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setForeground(UIConstants.WINDOW_FONTCOLOR);

		width = model.getMaxWidth() + LayoutConstants.MARGIN + LayoutConstants.EXTRA_WIDTH;
		height = model.getTotalHeight() + LayoutConstants.EXTRA_HEIGHT;

		if (this.width < LayoutConstants.MIN_WIDTH) {
			this.width = LayoutConstants.MIN_WIDTH;
		}

		this.setPreferredSize(new Dimension(width, height));
		this.setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g) {

		if (hidden)
			return;

		super.paintComponent(g);

		int rowHeight = LayoutConstants.lineHeight;
		// Baseline that centres the font in a row: a row height of 20, font height of 16 and
		// ascent of 12 give y = 2 + 12 = 14. The baseline is then shifted down by the scroll
		// position in rows.
		int y = ((rowHeight - getFontMetrics(UIConstants.FONT).getHeight()) / 2)
				+ getFontMetrics(UIConstants.FONT).getAscent();
		cells = model.getCells();
		int rows = cells.length;

		y += rowHeight * model.getScrollPosition();
		columnEdges = model.getColumnWidths();

		int x = 0;
		for (int i = 0; i < rows; i++) {
			x = 0;
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] != null) {
					if (j != 0) {
						x = columnEdges[j - 1] + 2;
					}
					// Tabs and newlines become spaces so each cell stays on one line; columns
					// after the first start 2 pixels right of the previous edge.
					EBeanUtilities.paintText(g, cells[i][j].replace('\t', ' ').replace('\n', ' '), x, y,
							UIConstants.FONT, 768);
				}
			}
			y += rowHeight;
		}
		int cols = columnEdges.length;

		for (int i = 1; i < cols; i++) {
			g.drawLine(columnEdges[i - 1], 0, columnEdges[i - 1], height);
		}
	}

	public void reveal() {

		hidden = false;

		width = model.getMaxWidth() + LayoutConstants.MARGIN + LayoutConstants.EXTRA_WIDTH;
		height = model.getTotalHeight() + LayoutConstants.EXTRA_HEIGHT;
		if (this.width < LayoutConstants.MIN_WIDTH) {
			this.width = LayoutConstants.MIN_WIDTH;
		}

		this.setPreferredSize(new Dimension(width, height));
		this.revalidate();

		repaint();
	}

}
