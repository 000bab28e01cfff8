/*
 * Paints a read-only grid of the wrapper's cells, each column's text starting just right of the
 * previous column edge, with a vertical line at each inner edge. Its preferred size comes from the
 * wrapper's widest line and total height, set once in the constructor and again by updateSize
 * after the wrapper changes. Mouse events are enabled but both process methods ignore them, so
 * mouse listeners on this panel receive nothing.
 */
package app.sheet.input;

import ui.LayoutMetrics;
import dialog.layout.LayoutConstants;
import static ui.layout.LayoutConstants.EXTRA_HEIGHT;
import static ui.layout.LayoutConstants.EXTRA_WIDTH;
import static ui.layout.LayoutConstants.MARGIN;
import static ui.layout.LayoutConstants.MIN_WIDTH;
import static ui.layout.LayoutConstants.lineHeight;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

/**
 * 分列线门板类
 */
public class PreviewTextPanel extends EPanel
{

	private static final long serialVersionUID = 1L;
	private JScrollPane scrollPane;
	private FontMetrics metrics;
	private boolean sizeDirty = true;
	private int preferredWidth, preferredHeight;
	private String[][] cells;
	private int[] columnEdges;
	private TextWrapper modelSettings;
	private int rowCount;
	private int textWidth;
	private int cellHeight;

	public PreviewTextPanel(TextWrapper modelSettings,
			int textWidth, JScrollPane scrollPane)
	{
		super(null);
		
		setFont(FontCache.getFamilyFont("Dialog", Font.PLAIN,
				UIConstants.DPIAdjust(12)));
		metrics = getFontMetrics(FontCache.getFamilyFont("Dialog",
				Font.PLAIN, UIConstants.DPIAdjust(12)));
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setForeground(UIConstants.WINDOW_FONTCOLOR);
		this.modelSettings = modelSettings;
		this.scrollPane = scrollPane;
		this.textWidth = textWidth;
		// The width includes left and right margins and is never less than MIN_WIDTH, so a
		// short text still fills the visible area.
		this.preferredWidth = this.modelSettings.getMaxWidth()
				+ MARGIN + EXTRA_WIDTH;
		// Height adds q and a DPI-adjusted 9 to the wrapper's total line height.
		this.preferredHeight = this.modelSettings.getTotalHeight()
				+ LayoutConstants.q + UIConstants.DPIAdjust(9);

		if (preferredWidth < MIN_WIDTH)
		{
			preferredWidth = MIN_WIDTH;
		}
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		enableEvents(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);// 接收鼠标事件
		this.setOpaque(false);

	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		int cellHeight = lineHeight;// 预览表格单元高度
		// The baseline centres UIConstants.FONT in one lineHeight: lineHeight 20, font height 14
		// and ascent 11 give (20 - 14) / 2 + 11 = 14.
		int baseLine = (cellHeight - getFontMetrics(UIConstants.FONT)
				.getHeight())
				/ 2 + getFontMetrics(UIConstants.FONT).getAscent();

		cells = modelSettings.getCells();

		// cells[0] is drawn scrollPosition rows down, so the rows the wrapper holds land at their
		// place in the scrolled content.
		int itemY = baseLine
				+ cellHeight * modelSettings.getScrollPosition();
		// 文本开始的坐标;
		columnEdges = modelSettings.getColumnWidths();
		int cursorX;
		for (int row = 0; row < cells.length; row++)
		{
			cursorX = 0;
			for (int col = 0; col < cells[row].length; col++)
			{
				if (cells[row][col] != null)
				{
					// Column 0 starts at x 0 and column col starts 2 pixels right of
					// columnEdges[col - 1]; null cells are skipped, and tabs and newlines become
					// spaces so each cell stays on one line.
					if (col != 0)
					{
						cursorX = columnEdges[col - 1] + 2;
					}
					EBeanUtilities.paintText(g, 
							cells[row][col].replace('\t', ' ').replace('\n', ' '),
							cursorX, itemY, UIConstants.FONT, 768);
					// 在预览表格中绘制文本

				}
			}
			itemY += cellHeight;
		}
		
		// Lines go at columnEdges[0] through columnEdges[length - 2], so the last edge gets none;
		// three edges draw two lines, each as tall as preferredHeight.
		for (int line = 1; line < columnEdges.length; line++)
		{
			g.drawLine(columnEdges[line - 1], 0, columnEdges[line - 1],
					preferredHeight);
		}
	}

	protected void updateSize()
	{
		sizeDirty = false;
		// Width gets 450 more than the constructor's formula, and height is never less than r - D
		// + q, the viewport height SplitLinePreviewPanel gives its scroll pane.
		preferredWidth = modelSettings.getMaxWidth() + MARGIN
				+ EXTRA_WIDTH + 450;
		preferredHeight = modelSettings.getTotalHeight()
				+ EXTRA_HEIGHT;
		if (preferredHeight < LayoutConstants.r - LayoutMetrics.D
				+ LayoutConstants.q)
		{
			preferredHeight = LayoutConstants.r - LayoutMetrics.D
					+ LayoutConstants.q;
		}

		if (preferredWidth < MIN_WIDTH)
		{
			preferredWidth = MIN_WIDTH;
		}
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));

		// revalidate lets the enclosing scroll pane pick up the new preferred size.
		revalidate();
		repaint();
	}

	/* 以下重写鼠标事件 */
	protected void processMouseMotionEvent(MouseEvent e)
	{

	}

	protected void processMouseEvent(MouseEvent e)
	{

	}

	protected void releaseScrollPane()
	{
		scrollPane = null;
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
	}

}
