/*
 * Paints a read-only grid of text cells taken from a TextWrapper. The constructor sizes the panel
 * from the table, but painting is skipped until refresh is first called, which clears that flag,
 * reads the size again and repaints. Each paint reads the cells, scroll position and column widths
 * anew.
 */
package app.mail.dialog;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.sheet.input.TextWrapper;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * 预览区组件，绘制表格单元文本和列分隔线。
 */

public class PreviewPanel extends EPanel {

	private static final long serialVersionUID = 1L;
	
	private	int width;
	private	int height;
	private boolean layoutPending = true;
	private TextWrapper table;
	private String[][] cells;
	/**
	 * Used as the right-edge x position of each column; text starts 2 pixels past the previous
	 * edge, and separators are drawn on these edges.
	 */
	private int[] columnX;
	
	
	
	public PreviewPanel(TextWrapper previewTable) {
		super(null);
		this.table = previewTable;
		setFont(UIConstants.FONT);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setForeground(UIConstants.WINDOW_FONTCOLOR);
		
		width = previewTable.getMaxWidth();
		height = previewTable.getTotalHeight();
		
		setPreferredSize(new Dimension(width, height));
		setOpaque(false);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		if(layoutPending) {
			return;
		}
		super.paintComponent(g);
		
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int cellHeight = LayoutMetrics.rowHeight;
		int lh = fm.getHeight();
		int sh = cellHeight - lh;
		// Centres text in the row: with a row height of 20 and a font height of 14, y starts at 3
		// plus the ascent.
		int y = sh/2 + fm.getAscent();
		
		cells = table.getCells();
		int rowCount = cells.length;
		// Shifts every row down by the table's scroll position in whole rows.
		y += cellHeight * table.getScrollPosition();
		columnX = table.getColumnWidths();
		String s;
		for(int i = 0; i < rowCount; i++) {
			int x = 0;
			for(int j = 0; j < cells[i].length; j++) {
				if(cells[i][j] != null) {
					if(j != 0) {
						x = columnX[j-1] + 2;//加上隔栏宽度
					}
					s = cells[i][j];
					// Tabs and newlines become spaces, so each cell draws on a single line.
					s = s.replace('\t', ' ');
					s = s.replace('\n', ' ');
					g.drawString(s, x, y);
				}
			}
			y += cellHeight;
		}
		int columnLength = columnX.length;
		for(int i = 1; i < columnLength; i++) {
			g.drawLine(columnX[i-1], 0, columnX[i-1], height);
		}
	}
	
	public void refresh() {
		layoutPending = false;
		width = table.getMaxWidth();
		height = table.getTotalHeight();
		setPreferredSize(new Dimension(width, height));
		revalidate();
		repaint();
	}
}
