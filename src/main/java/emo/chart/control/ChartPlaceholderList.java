/*
 * Task-pane list that, after normal painting, draws a placeholder image centred in its owning
 * panel's pane when no chart is found for the panel's control and the first cell count is missing
 * or zero.
 */
package emo.chart.control;

import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.system.ImageLoader;

import java.awt.Graphics;
import java.awt.Image;

class ChartPlaceholderList extends ETPList
{
	private static final long serialVersionUID = 1L;

	private Image placeholderImage = ImageLoader.getImage3(8166);

	final ChartTaskPanel chartPanel;

	public ChartPlaceholderList(ChartTaskPanel panel, int listType, ICellRenderer renderer, int firstFocusable,
			int firstCount, int secondFocusable, int secondCount)
	{
		super(listType, renderer, firstFocusable, firstCount, secondFocusable, secondCount);

		chartPanel = panel;
	}

	@Override
	public void paint(Graphics graphics)
	{
		super.paint(graphics);

		// 无选定图表且列表为空时居中绘制占位图
		if (ChartAccess.getChartViewWith(chartPanel.mainControl, false, true) == null
				&& (cellCounts == null || cellCounts.length == 0 || cellCounts[0] == 0))
		{
			int imageWidth = placeholderImage.getWidth(null);

			int imageHeight = placeholderImage.getHeight(null);

			// Centred against chartPanel.pane, not this list: a 200-wide pane and a 64-wide image
			// give x = 68.
			int imageX = (chartPanel.pane.getWidth() - imageWidth) / 2;

			int imageY = (chartPanel.pane.getHeight() - imageHeight) / 2;

			graphics.drawImage(placeholderImage, imageX, imageY, imageWidth, imageHeight, null);
		}
	}
}
