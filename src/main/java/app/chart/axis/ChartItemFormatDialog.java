/*
 * Builds a modal dialog with one pattern tab for a chart item, choosing the panel that fills that
 * tab from the flags and from the item's chart type and subtype. All three constructors lead into
 * layoutDialog. extraAction later pushes edits back only when an ItemPanel was the one built.
 */
package app.chart.axis;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;

import ui.LayoutMetrics;
import layout.dialog.DialogSizes;

import java.awt.Frame;

public class ChartItemFormatDialog extends EDialog {
	private PatternChooserPanel symbolPanel;
	private ItemPanel itemPanel;
	private ETabbedPane tabPane;
	/**
	 * Passed to init and replaced by what it returns, so the value is shared by every instance of
	 * this dialog.
	 */
	static private int savedState;
	private MarkerChartType chartItem;

	public ChartItemFormatDialog(Frame parent, AxisSettings item) {
		this(parent, item, false, false, false);
	}

	public ChartItemFormatDialog(Frame parent, AxisSettings item, boolean isDataTable) {
		this(parent, item, false, isDataTable, false);
	}

	public ChartItemFormatDialog(Frame parent, AxisSettings item, boolean isLine, boolean isDataTable, boolean veriAll) {
		super(parent, true);
		// Throws ClassCastException unless the item is a MarkerChartType.
		this.chartItem = (MarkerChartType) item;
		layoutDialog(isLine, isDataTable, veriAll);
	}

	public void layoutDialog(boolean isLine, boolean isDataTable, boolean veriAll) {
		int chartType = chartItem.getChartType(), lineType = chartItem.getSubType();

		this.setTitle("图例项格式");
		int width = DialogSizes.tabWidth;

		tabPane = new ETabbedPane();

		// The data-table flag takes priority over the chart type. Otherwise && binds tighter than
		// ||, so type 7 with subtype 1 gets ItemPanel mode 3, while type 2 with subtype 6 falls
		// through to the pattern chooser.
		if (isDataTable) {
			itemPanel = new ItemPanel(this, chartItem, 2);
			tabPane.add("图案", itemPanel);
		} else if (chartType == 2 && lineType != 6
				|| chartType == 7 && (lineType == 1 || lineType == 0)
				|| chartType == 4
				|| chartType == 9 && (lineType == 0 || lineType == 1)) {
			itemPanel = new ItemPanel(this, chartItem, 3, false, veriAll);
			tabPane.add("图案", itemPanel);
		} else {
			symbolPanel = new PatternChooserPanel(chartItem, this, isLine ? 0 : 1);
			tabPane.add("图案", symbolPanel);
		}

		int height = DialogSizes.tabHeight;
		tabPane.setBounds(0, 0, width, height);
		panel.add(tabPane);

		cancel = new EButton("关闭", panel, width - LayoutMetrics.closeButtonOffset, height + LayoutMetrics.buttonGap,
				this);
		savedState = init(savedState, width, height + LayoutMetrics.buttonGap + LayoutMetrics.buttonHeight);
	}

	@Override
	public void extraAction() {
		if (itemPanel != null)
			itemPanel.applyFormat();
	}
}
