/*
 * Shows the model's lines on a grid of fixed-width columns and lets the user place, move and
 * remove column breaks with the mouse. Break positions live in the model's break-mark array, where
 * 1 marks a break after that column, and the model recomputes its columns after each change.
 * Painting is skipped until resizeGrid has run, which also sizes the panel to the model. Drags
 * draw a hover line in XOR mode directly on the component's graphics, so the previous line is
 * erased by drawing it a second time.
 */
package app.sheet.input;

import emo.commonkit.font.FontCache;
import uikit.layout.LayoutConstants;
import static ui.layout.LayoutConstants.MIN_WIDTH;
import static ui.layout.LayoutConstants.lineHeight;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

public class SplitGridPanel extends EPanel {
	/**
	 * Starts true, which makes paintComponent return at once; resizeGrid clears it.
	 */
	private boolean ready;
	private TextWrapper model;
	private int columnWidth;
	/**
	 * Column of the XOR hover line currently on screen; the next drag step erases it.
	 */
	private int hoverIndex;
	private JScrollPane scrollPane;
	private FontMetrics metrics;
	private int gridWidth, gridHeight;
	/**
	 * Column where the current press began; a release on another column clears that column's
	 * break.
	 */
	private int dragStart;

	public SplitGridPanel(final TextWrapper tw, final int charWidth,
			final JScrollPane sb) {
		super(null);
		this.ready = true;
		this.setFont(FontCache.getFamilyFont("Dialog", 0,
				UIConstants.DPIAdjust(12)));
		this.metrics = this.getFontMetrics(FontCache.getFamilyFont("Dialog", 0, UIConstants
				.DPIAdjust(12)));
		this.setBackground(UIConstants.WINDOW_BACKCOLOR);
		this.setForeground(UIConstants.WINDOW_FONTCOLOR);
		this.model = tw;
		this.scrollPane = sb;
		this.columnWidth = charWidth;
		this.gridWidth = this.model.getMaxWidth()
				+ LayoutConstants.textPadding + LayoutConstants.numberPadding;
		this.gridHeight = this.model.getTotalHeight()
				+ LayoutConstants.numberPadding;
		if (this.gridWidth < MIN_WIDTH) {
			this.gridWidth = MIN_WIDTH;
		}
		this.setPreferredSize(new Dimension(this.gridWidth, this.gridHeight));
		// Mask 48 is mouse plus mouse-motion events (16 | 32), which then reach processMouseEvent
		// and processMouseMotionEvent without any listener.
		this.enableEvents(48L);
		this.setOpaque(false);
	}

	@Override
	public void paintComponent(final Graphics g) {
		if (this.ready) {
			return;
		}
		super.paintComponent(g);
		final int startX = 0;
		final int H = lineHeight;
		final int baseline = (H - this.metrics.getHeight()) / 2
				+ this.metrics.getAscent();
		g.setColor(Color.black);
		// Text starts at the baseline, moved down by the model's scroll position in rows.
		int startY = baseline + this.model.getScrollPosition() * H;
		final int rowCount = this.model.getRowCount();
		final int[] flags = this.model.getBreakMarks();
		final String[] contents = this.model.getLines();
		for (int row = 0; row < rowCount; ++row) {
			// Tabs become spaces so each character fills one cell run.
			final String line = contents[row].replaceAll("\t", " ");
			int cellX = startX;
			for (int col = 0; col < line.length(); ++col) {
				// Glyph widths are measured with a fixed 16-point font, while the text itself is
				// painted in the dialog font.
				this.metrics = this.getFontMetrics(new Font("宋体",
					0, 16));
				final String cell = line.substring(col, col + 1);
				final int width = this.metrics.stringWidth(cell);
				// number of grid columns this character occupies
				int cells = width / (this.columnWidth + 1);
				// The count is rounded up: with columnWidth 7 a cell is 8 pixels wide, so a
				// 16-pixel glyph takes 2 cells and a 17-pixel glyph takes 3.
				if (width % (this.columnWidth + 1) > 0) {
					++cells;
				}
				EBeanUtilities.paintText(g, cell, cellX, startY,
						UIConstants.FONT, 768);
				cellX += cells * (this.columnWidth + 1);
			}
			startY += H;
		}
		g.setColor(Color.blue);
		// A blue line marks the right edge of every column whose mark is 1; column k's edge is
		// (k+1)*(columnWidth+1)-1, which is 15 for column 1 with columnWidth 7.
		for (int seps = 0; seps < flags.length; ++seps) {
			if (flags[seps] == 1) {
				final int linex = (seps + 1) * (this.columnWidth + 1) - 1;
				g.drawLine(linex, 0, linex, this.gridHeight);
			}
		}
	}

	/**
	 * Turns painting on and sizes the panel to the model with 450 extra pixels of width and
	 * bottomPadding below; revalidate lets the enclosing scroll pane pick up the new size.
	 */
	protected void resizeGrid() {
		this.ready = false;
		this.gridWidth = this.model.getMaxWidth() + LayoutConstants.textPadding
				+ LayoutConstants.numberPadding + 450;
		this.gridHeight = this.model.getTotalHeight()
				+ LayoutConstants.bottomPadding;
		if (this.gridWidth < MIN_WIDTH) {
			this.gridWidth = MIN_WIDTH;
		}
		this.setPreferredSize(new Dimension(this.gridWidth, this.gridHeight));
		this.revalidate();
		this.repaint();
	}

	@Override
	protected void processMouseMotionEvent(final MouseEvent me) {
		super.processMouseMotionEvent(me);
		final int wordCount = this.model.getWidth();
		final int[] breakFlags = this.model.getBreakMarks();
		// 506 is a drag event, handled only while button 1 (modifier bit 0x10) is held.
		if (me.getID() == 506) {
			if ((me.getModifiers() & 0x10) == 0x0) {
				return;
			}
			// The x position less 3, divided by the cell width, gives the column; this value is
			// not capped, so a drag past the last column is drawn in red.
			int index = me.getX() - 3;
			index /= this.columnWidth + 1;
			final Graphics g = this.getGraphics();
			g.setXORMode(this.getBackground());
			// erase the previous hover line, then draw the new one (XOR mode)
			for (int i = 0; i < 2; ++i) {
				// Red marks a column without a break and green one with a break; a negative
				// position draws nothing.
				final int pos = (i == 0) ? this.hoverIndex : index;
				if (pos >= 0) {
					if (pos < wordCount) {
						if (breakFlags[pos] == 0) {
							g.setColor(Color.red);
							final int linex = (pos + 1)
									* (this.columnWidth + 1) - 1;
							g.drawLine(linex, 0, linex, this.gridHeight);
						} else {
							g.setColor(Color.green);
							final int linex = (pos + 1)
									* (this.columnWidth + 1) - 1;
							g.drawLine(linex, 0, linex, this.gridHeight);
						}
					} else {
						g.setColor(Color.red);
						final int linex = (pos + 1) * (this.columnWidth + 1)
								- 1;
						g.drawLine(linex, 0, linex, this.gridHeight);
					}
				}
			}
			// Remembered so the next drag event can erase this line.
			this.hoverIndex = index;
			g.dispose();
			return;
		}
	}

	@Override
	protected void processMouseEvent(final MouseEvent me) {
		super.processMouseEvent(me);
		final int wordCount = this.model.getWidth();
		final int[] breakFlags = this.model.getBreakMarks();
		// 500 is a click; a double click clears the break at the clicked column, whose index is
		// clamped to 0 and to wordCount - 1.
		if (me.getID() == 500) {
			if ((me.getModifiers() & 0x10) == 0x0) {
				return;
			}
			final int x = me.getX();
			int index = ((x - 3 > 0) ? (x - 3) : 0) / (this.columnWidth + 1);
			if (index > wordCount - 1) {
				index = wordCount - 1;
			}
			if (me.getClickCount() >= 2) {
				breakFlags[index] = 0;
				this.model.computeColumnsFromMarks();
				this.repaint();
			}
		} else if (me.getID() == 501) {
			if ((me.getModifiers() & 0x10) == 0x0) {
				return;
			}
			final int x = me.getX();
			int index = ((x - 3 > 0) ? (x - 3) : 0) / (this.columnWidth + 1);
			if (index > wordCount - 1) {
				index = wordCount - 1;
			}
			this.hoverIndex = (this.dragStart = index);
			final Graphics g = this.getGraphics();
			g.setXORMode(this.getBackground());
			if (breakFlags[this.hoverIndex] == 0) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.green);
			}
			final int linex = (index + 1) * (this.columnWidth + 1) - 1;
			g.drawLine(linex, 0, linex, this.gridHeight);
			g.dispose();
		} else if (me.getID() == 502) {
			if ((me.getModifiers() & 0x10) == 0x0) {
				return;
			}
			final Point p = new Point(me.getX(), me.getY());
			int index = -1;
			final Rectangle viewRect = this.scrollPane.getViewport()
					.getViewRect();
			if (p.x >= viewRect.x && p.y >= viewRect.y
					&& p.x < viewRect.x + viewRect.width
					&& p.y < viewRect.y + viewRect.height) {
				final int x = me.getX();
				index = ((x - 3 > 0) ? (x - 3) : 0) / (this.columnWidth + 1);
				if (index > wordCount - 1) {
					index = wordCount - 1;
				}
				breakFlags[index] = 1;
				this.model.computeColumnsFromMarks();
			}
			// the break was dragged away from where it started
			if (index != this.dragStart) {
				// Clearing the start column's break makes press and release on different columns
				// move the break. A release on the start column just keeps its break set, and a
				// release outside the viewport only clears it.
				breakFlags[this.dragStart] = 0;
				this.model.computeColumnsFromMarks();
			}
			this.repaint();
		}
	}

	protected void detachScrollPane() {
		this.scrollPane = null;
	}

	/**
	 * Release handling reads the visible rectangle through this pane.
	 */
	public void setScrollPane(final JScrollPane sb) {
		this.scrollPane = sb;
	}
}
