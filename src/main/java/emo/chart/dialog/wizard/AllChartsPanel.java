package emo.chart.dialog.wizard;

import emo.ebeans.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 图表向导的“所有图表”页：为所选数据区域生成的全部图表预览，逐行排列，单击选中一个。
 * The previews come from a {@link ChartSampleGrid} built for the wizard's sheet and range; the
 * same previews are handed to the recommend page, which takes them over while it is shown, so
 * {@link #refresh()} lays them out here again.
 */
public class AllChartsPanel extends JPanel {
	private ChartWizardDialog dialog; // 图表向导主对话框
	private ChartSampleGrid grid; // 预览网格
	private Vector charts; // 预览（ChartPreviewPanel）
	private int selectedIndex = -1; // 选中的预览，-1 为无
	private JPanel content; // 预览的容器
	private JScrollPane scrollPane;
	private final int gap = UIConstants.DPIAdjust(8);

	/**
	 * 构造函数
	 * @param dialog 图表向导主对话框
	 */
	public AllChartsPanel(ChartWizardDialog dialog) {
		super(new BorderLayout());
		this.dialog = dialog;
		content = new JPanel(null) {
			/** Frames the selected preview over the previews. */
			protected void paintChildren(Graphics g) {
				super.paintChildren(g);
				Component selected = getPanel();
				if (selected != null && selected.getParent() == this) {
					Rectangle r = selected.getBounds();
					g.setColor(UIConstants.SELECTED_BORDERCOLOR);
					g.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
					g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
				}
			}
		};
		content.setBackground(Color.white);
		content.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				select(content.getComponentAt(e.getPoint()));
			}
		});
		scrollPane = new JScrollPane(content);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Builds the previews of the charts the wizard's selected range can make. The first is
	 * selected; when the range gives none, nothing is.
	 */
	public void load() {
		releaseCharts();
		ChartEditTask model = dialog.getModel();
		grid = new ChartSampleGrid();
		charts = grid.buildGrid(model.settings, model.currentObject) ? grid.collectCells() : null;
		selectedIndex = charts != null && charts.size() > 0 ? 0 : -1;
		refresh();
	}

	/** The previews, in the order {@link #getChartIndex()} counts them; null before load. */
	public Vector getCharts() {
		return charts;
	}

	/** The selected preview, or null when none is. */
	public Component getPanel() {
		if (charts == null || selectedIndex < 0 || selectedIndex >= charts.size()) {
			return null;
		}
		return (Component) charts.get(selectedIndex);
	}

	/** The position of the selected chart among the previews, -1 when none is selected. */
	public int getChartIndex() {
		return selectedIndex;
	}

	/** Inserts the selected chart into the sheet in place of the wizard's chart. */
	public void apply() {
		if (grid != null && selectedIndex >= 0) {
			grid.selectCell(selectedIndex);
		}
	}

	/**
	 * Lays the previews out again in rows as wide as the page, and repaints.
	 */
	public void refresh() {
		content.removeAll();
		int width = scrollPane.getViewport().getWidth() > 0 ? scrollPane.getViewport().getWidth()
				: getPreferredSize().width;
		int x = gap;
		int y = gap;
		int rowHeight = 0;
		int count = charts == null ? 0 : charts.size();
		for (int i = 0; i < count; i++) {
			Component preview = (Component) charts.get(i);
			if (preview == null) {
				continue;
			}
			Dimension size = preview.getPreferredSize();
			if (x > gap && x + size.width + gap > width) {
				x = gap;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			content.add(preview);
			preview.setBounds(x, y, size.width, size.height);
			// Clicks on a preview select it, as clicks on the space around it do.
			if (preview.getMouseListeners().length == 0) {
				preview.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						select(e.getComponent());
					}
				});
			}
			x += size.width + gap;
			rowHeight = Math.max(rowHeight, size.height);
		}
		content.setPreferredSize(new Dimension(width, y + rowHeight + gap));
		content.revalidate();
		revalidate();
		repaint();
	}

	private void select(Component preview) {
		int index = charts == null ? -1 : charts.indexOf(preview);
		if (index >= 0 && index != selectedIndex) {
			selectedIndex = index;
			content.repaint();
		}
	}

	private void releaseCharts() {
		if (charts != null) {
			for (int i = 0; i < charts.size(); i++) {
				Object preview = charts.get(i);
				if (preview instanceof ChartPreviewPanel) {
					((ChartPreviewPanel) preview).releaseChart();
				}
			}
		}
		charts = null;
		selectedIndex = -1;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		content.removeAll();
		releaseCharts();
		grid = null;
		dialog = null;
	}
}
