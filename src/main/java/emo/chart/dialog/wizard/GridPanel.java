/*
 * Builds the chart wizard page of grid-line checkboxes for the X, Y and series axes and for the
 * secondary X and Y axes, placed at fixed coordinates in a panel with no layout manager. Each
 * checkbox starts from a flag read from the dialog's model. refreshControls then adds, removes,
 * enables or selects whole groups according to the chart type and the selected chart's axes.
 * Clicks reach actionPerformed, which writes the checkbox state into the model's border-edge slots
 * for primary axes or dashed-edge slots for secondary axes, and then starts a model refresh task.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.chart.control.ChartControl;
import emo.chart.control.AxisDescriptor;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import app.chart.data.ChartUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * 用于生成主、次要网格线的面板
 */
public class GridPanel extends JPanel
		implements ActionListener {
	private ETitle xAxisTitle; // "X轴"标题
	private ETitle yAxisTitle; // "Y轴"标题
	private ETitle seriesAxisTitle; // "系列轴"标题
	/**
	 * Checkboxes come in major/minor pairs per axis, and the pairing matches the edge indices
	 * written by actionPerformed.
	 */
	private ECheckBox majorXGrid; // X轴主要网格
	private ECheckBox minorXGrid; // X轴次要网格
	private ECheckBox majorYGrid; // Y轴主要网格
	private ECheckBox minorYGrid; // Y轴次要网格
	private ECheckBox majorSeriesGrid; // 系列轴主要网格
	private ECheckBox minorSeriesGrid; // 系列轴次要网格

	/**
	 * Secondary-axis widgets are all built in the constructor, but they stay in the panel only
	 * when refreshControls finds a displayed secondary axis.
	 */
	private ETitle secondXAxisTitle; // "次X轴"标题
	private ETitle secondYAxisTitle; // "次Y轴"标题
	private ECheckBox majorSecondXGrid; // 次X轴主要网格
	private ECheckBox minorSecondXGrid; // 次X轴次要网格
	private ECheckBox majorSecondYGrid; // 次Y轴主要网格
	private ECheckBox minorSecondYGrid; // 次Y轴次要网格

	/**
	 * Holds the constructor argument after a cast, so passing any other EDialog fails with
	 * ClassCastException; every model read and write goes through its getModel().
	 */
	private ChartWizardDialog dialog; // 对话框句柄

	/**
	 * 构造函数
	 * @param dialog 对话框句柄
	 */
	public GridPanel(EDialog dialog) {

		// No layout manager, so children sit at the x/y passed to added, and a new row means
		// shifting every later Y value by hand.
		setLayout(null);

		setBorder(null);

		// ---- 取得对话框引用 ------
		this.dialog = (ChartWizardDialog) dialog;

		// 布局常量
		int iTitleWidth = LayoutMetrics.titleWidth;
		// The title column starts titleInset left of the wizard content edge, and the checkboxes
		// sit checkBoxIndent further right than the titles.
		int iCheckboxX = UiMetrics.ChartLayoutMetrics.WizardLayoutMetrics.contentLeft - LayoutMetrics.titleInset;

		int iX = iCheckboxX;
		int iCheckboxXOffset = iX + UiMetrics.ChartLayoutMetrics.WizardLayoutMetrics.checkBoxIndent;

		// Rows stack as title, rowGap, checkbox row, rowGap, next title, in the order X, Y,
		// series, secondary X, secondary Y. For example, with topMargin 10, titleHeight 16, rowGap
		// 4 and checkBoxHeight 20, the X title is at 10, its checkboxes at 30 and the Y title at
		// 54.
		int iXTitleY = LayoutMetrics.topMargin;
		int iXGridY = iXTitleY + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;
		int iYTitleY = iXGridY + LayoutMetrics.checkBoxHeight + LayoutMetrics.rowGap;

		int iYGridY = iYTitleY + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;
		int iSeriesTitleY = iYGridY + LayoutMetrics.checkBoxHeight + LayoutMetrics.rowGap;

		// The series rows come before the secondary rows, so when refreshControls removes the
		// series widgets their fixed space stays empty.
		int iSeriesGridY = iSeriesTitleY + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;
		int iSecondXTitleY = iSeriesGridY + LayoutMetrics.checkBoxHeight + LayoutMetrics.rowGap;

		int iSecondXGridY = iSecondXTitleY + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;
		int iSecondYTitleY = iSecondXGridY + LayoutMetrics.checkBoxHeight + LayoutMetrics.rowGap;
		int iSecondYGridY = iSecondYTitleY + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;
		// ---- X轴标题 ------
		xAxisTitle = new ETitle("X 轴", iTitleWidth);
		xAxisTitle.added(this, iX, iXTitleY);


		// ---- X轴主要网格 ------
		String szCheck = "主要网格线(M)";

		// The initial state comes from isChartLinked; refreshControls later either reads the same
		// flag again or clears and disables the box.
		majorXGrid = new ECheckBox(szCheck,
				this.dialog.getModel().isChartLinked(),
				'M', this.dialog, this);
		majorXGrid.added(this, iCheckboxXOffset, iXGridY);


		// ---- X轴次要网格 ------
		szCheck = "次要网格线(I)";

		minorXGrid = new ECheckBox(szCheck,
				this.dialog.getModel().isDropLines(),
				'I', this.dialog, this);
		// The minor checkbox shares the major row, offset DPIAdjust(160) to the right.
		minorXGrid.added(this, iCheckboxXOffset + UIConstants.DPIAdjust(160), iXGridY);


		// ---- Y轴标题 ------
		yAxisTitle = new ETitle("Y 轴", iTitleWidth);
		yAxisTitle.added(this, iX, iYTitleY);


		// ---- Y轴主要网格 ------
		szCheck = "主要网格线(O)";

		majorYGrid = new ECheckBox(szCheck, this.dialog.getModel().isExplodedPie(),
				'o', this.dialog, this);
		majorYGrid.added(this, iCheckboxXOffset, iYGridY);


		// ---- Y轴次要网格 ------
		szCheck = "次要网格线(G)";
		minorYGrid = new ECheckBox(szCheck, this.dialog.getModel().isHiLoLines()
				, 'G', this.dialog, this);
		minorYGrid.added(this, iCheckboxXOffset + UIConstants.DPIAdjust(160), iYGridY);


		// ---- 次X轴标题 ------
		secondXAxisTitle = new ETitle("次X轴", iTitleWidth);
		secondXAxisTitle.added(this, iX, iSecondXTitleY);


		// ---- 次X轴主要网格 ------
		szCheck = "主要网格线(S)";

		// Starts from the same model flag as the primary X major box; when refreshControls shows
		// and enables the secondary X pair it reselects from isErrorBars and isDirty instead.
		majorSecondXGrid = new ECheckBox(szCheck, this.dialog.getModel().isChartLinked(),
				'S', this.dialog, this);
		majorSecondXGrid.added(this, iCheckboxXOffset, iSecondXGridY);


		// ---- 次X轴次要网格 ------
		szCheck = "次要网格线(Y)";

		minorSecondXGrid = new ECheckBox(szCheck,
				this.dialog.getModel().isDropLines(),
				'Y', this.dialog, this);
		minorSecondXGrid.added(this, iCheckboxXOffset + UIConstants.DPIAdjust(160), iSecondXGridY);


		// ---- 次Y轴标题 ------
		secondYAxisTitle = new ETitle("次Y轴", iTitleWidth);
		secondYAxisTitle.added(this, iX, iSecondYTitleY);


		// ---- 次Y轴主要网格 ------
		szCheck = "主要网格线(E)";
		majorSecondYGrid = new ECheckBox(szCheck, this.dialog.getModel().isExplodedPie(),
				'E', this.dialog, this);
		majorSecondYGrid.added(this, iCheckboxXOffset, iSecondYGridY);


		// ---- 次Y轴次要网格 ------
		szCheck = "次要网格线(N)";
		minorSecondYGrid = new ECheckBox(szCheck, this.dialog.getModel().isHiLoLines(),
				'N', this.dialog, this);
		minorSecondYGrid.added(this, iCheckboxXOffset + UIConstants.DPIAdjust(160), iSecondYGridY);


		// ---- 系列轴标题 ------
		seriesAxisTitle = new ETitle("系列轴", iTitleWidth);
		seriesAxisTitle.added(this, iX, iSeriesTitleY);


		// ---- 系列轴主要网格 ------
		szCheck = "主要网格线(A)";
		majorSeriesGrid = new ECheckBox(szCheck, this.dialog.getModel().isExplodedPie(),
				'A', this.dialog, this);
		majorSeriesGrid.added(this, iCheckboxXOffset, iSeriesGridY);


		// ---- 系列轴次要网格 ------
		szCheck = "次要网格线(R)";
		minorSeriesGrid = new ECheckBox(szCheck, this.dialog.getModel().isHiLoLines(),
				'R', this.dialog, this);
		minorSeriesGrid.added(this, iCheckboxXOffset + UIConstants.DPIAdjust(160), iSeriesGridY);

		// Runs once every child has been added, so it only has to remove, disable or reselect the
		// ones that do not fit the current chart.
		refreshControls();
	}

	/**
	 * 定制的ActionPerformed方法
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A null event returns without touching the model; any other event, from any source, ends
		// by calling startRefreshTask.
		if (e == null)
			return;

		// ---- 按钮引用 ------
		Object o = e.getSource();

		// ---- X轴主要网格 ------
		if (o == majorXGrid) {
			// Primary-axis slots for setBorderEdge are X major 0, X minor 1, Y major 2, Y minor 3,
			// series major 4, series minor 5, so even indices are major and odd ones are minor.
			dialog.getModel().setBorderEdge(0,
					majorXGrid.isSelected());
		}

		// ---- Y轴主要网格 ------
		if (o == majorYGrid) {
			int iPrimeIndex = 2;
			dialog.getModel().setBorderEdge(iPrimeIndex,
					majorYGrid.isSelected());
		}

		// ---- X轴次要网格 ------
		if (o == minorXGrid) {
			dialog.getModel().setBorderEdge(1,
					minorXGrid.isSelected());
		}

		// ---- Y轴次要网格 ------
		if (o == minorYGrid) {
			int iPrimeIndex = 3;

			dialog.getModel().setBorderEdge(iPrimeIndex,
					minorYGrid.isSelected());
		}

		// ---- 系列轴主要网格 ------
		if (o == majorSeriesGrid) {
			dialog.getModel().setBorderEdge(4,
					majorSeriesGrid.isSelected());
		}

		// ---- 系列轴次要网格 ------
		if (o == minorSeriesGrid) {
			dialog.getModel().setBorderEdge(5,
					minorSeriesGrid.isSelected());
		}

		// ---- 次X轴主要网格 ------
		if (o == majorSecondXGrid) {
			// Secondary axes use setDashedEdge with the same layout: X major 0, X minor 1, Y major
			// 2, Y minor 3.
			dialog.getModel().setDashedEdge(0,
					majorSecondXGrid.isSelected());
		}

		// ---- 次Y轴主要网格 ------
		if (o == majorSecondYGrid) {
			dialog.getModel().setDashedEdge(2,
					majorSecondYGrid.isSelected());
		}

		// ---- 次X轴次要网格 ------
		if (o == minorSecondXGrid) {
			dialog.getModel().setDashedEdge(1,
					minorSecondXGrid.isSelected());
		}

		// ---- 次Y轴次要网格 ------
		if (o == minorSecondYGrid) {
			dialog.getModel().setDashedEdge(3,
					minorSecondYGrid.isSelected());
		}

		// ---- 更新图表 ------
		dialog.getModel().startRefreshTask();
	}

	/**
	 * 刷新控件
	 */
	protected void refreshControls() {
		// ---- 如果有系列轴 ------
		if (ChartUtil.isSpecialChartType(dialog.getModel().chartDocument,
				dialog.getModel().objectIndex)) {
			// 显示系列轴主要网格和次要网格
			add(majorSeriesGrid);
			add(seriesAxisTitle);
			add(minorSeriesGrid);

			// These selections are provisional; the branch below either clears them or reads
			// isGridShown and isAdvancedMode again.
			majorSeriesGrid.setSelected(dialog.getModel().isGridShown());
			minorSeriesGrid.setSelected(dialog.getModel().isAdvancedMode());

			// A nonzero classifyChartType result disables and clears the series pair. Zero enables
			// both, and the final selection still comes from isGridShown and isAdvancedMode,
			// because the later setSelected calls replace the true set just before them.
			if (ChartUtil.classifyChartType(dialog.getModel().chartDocument,
					dialog.getModel().objectIndex) != 0) {
				majorSeriesGrid.setEnabled(false);
				majorSeriesGrid.setSelected(false);

				minorSeriesGrid.setEnabled(false);
				minorSeriesGrid.setSelected(false);
			} else {
				majorSeriesGrid.setEnabled(true);
				majorSeriesGrid.setSelected(true);
				minorSeriesGrid.setEnabled(true);

				majorSeriesGrid.setSelected(dialog.getModel().isGridShown());

				minorSeriesGrid.setSelected(dialog.getModel().isAdvancedMode());
			}
		} else {
			// 隐藏系列轴主要网格和次要网格
			remove(majorSeriesGrid);
			// Container.remove does nothing for a component that is not a child, so repeated calls
			// leave the panel unchanged.
			remove(seriesAxisTitle);
			remove(minorSeriesGrid);

			// The Y pair is reselected only in this branch, when the chart has no series axis.
			majorYGrid.setSelected(dialog.getModel().isExplodedPie());
			minorYGrid.setSelected(dialog.getModel().isHiLoLines());
		}

		// ---- 如果图表类型中包含类型 7 ------
		if (ChartUtil.findItemOfType(dialog.getModel().chartDocument,
				dialog.getModel().objectIndex, 7) >= 0) {
			// 禁用X轴主要网格和次要网格
			majorXGrid.setEnabled(false);
			// An item of type 7 (lookup result 0 or more) disables and clears both X checkboxes;
			// otherwise they are re-enabled and reread from isChartLinked and isDropLines.
			majorXGrid.setSelected(false);

			minorXGrid.setEnabled(false);
			minorXGrid.setSelected(false);
		} else {
			// 启用X轴主要网格和次要网格
			majorXGrid.setEnabled(true);
			minorXGrid.setEnabled(true);

			majorXGrid.setSelected(dialog.getModel().isChartLinked());
			minorXGrid.setSelected(dialog.getModel().isDropLines());
		}

		// ---- 次X轴和次Y轴 ------
		if (ChartUtil.getGroupCount(dialog.getModel().chartDocument,
				dialog.getModel().objectIndex) > 1
				&& ChartUtil.findItemOfType(dialog.getModel().chartDocument,
				dialog.getModel().objectIndex, 3) <= 0
				&& ChartUtil.findItemOfType(dialog.getModel().chartDocument,
				dialog.getModel().objectIndex, 6) <= 0) {
			// Reached only with more than one group and with lookups for types 3 and 6 returning 0
			// or less. The secondary rows then appear only if the selected chart exists and its
			// second category axis or second value axis (index 1) exists and is displayed.
			ChartControl chart = (ChartControl) ChartUtils
					.getSelectedChart(dialog.getModel().settings);
			if (chart != null
					&& ((chart.getAuxHandles().getCategoryAxes().size() > 1 &&
					((AxisDescriptor) chart.getAuxHandles().getCategoryAxes().
							get(1)).isDisplayed())
					|| (chart.getAuxHandles().getValueAxes().size() > 1 &&
					((AxisDescriptor) chart.getAuxHandles().getValueAxes().
							get(1)).isDisplayed()))) {
				// 显示次X轴和次Y轴
				add(secondXAxisTitle);
				add(secondYAxisTitle);

				add(majorSecondXGrid);
				add(majorSecondYGrid);

				add(minorSecondXGrid);
				add(minorSecondYGrid);

				// The secondary Y pair is read from hasChanges and isAxisShown whatever the type 7
				// check finds; only the secondary X pair depends on it.
				majorSecondYGrid.setSelected(dialog.getModel().hasChanges());
				minorSecondYGrid.setSelected(dialog.getModel().isAxisShown());

				if (ChartUtil.findItemOfType(dialog.getModel().chartDocument,
						dialog.getModel().objectIndex, 7) >= 0) {
					// 禁用次X轴主要网格和次要网格
					majorSecondXGrid.setEnabled(false);
					majorSecondXGrid.setSelected(false);

					minorSecondXGrid.setEnabled(false);
					minorSecondXGrid.setSelected(false);
				} else {
					// 启用次X轴主要网格和次要网格
					majorSecondXGrid.setEnabled(true);
					minorSecondXGrid.setEnabled(true);

					majorSecondXGrid.setSelected(dialog.getModel().isErrorBars());
					minorSecondXGrid.setSelected(dialog.getModel().isDirty());
				}
			} else {
				// 隐藏次X轴和次Y轴
				remove(secondXAxisTitle);
				remove(secondYAxisTitle);

				remove(majorSecondXGrid);
				remove(majorSecondYGrid);

				remove(minorSecondXGrid);
				remove(minorSecondYGrid);
			}
		} else {
			// 隐藏次X轴和次Y轴
			remove(secondXAxisTitle);
			remove(secondYAxisTitle);

			remove(majorSecondXGrid);
			remove(majorSecondYGrid);

			remove(minorSecondXGrid);
			remove(minorSecondYGrid);
		}
	}

	/**
	 * Removes and nulls the X and Y titles and checkboxes, then clears dialog. The null checks
	 * make a second call do nothing beyond clearing dialog again.
	 */
	public void releaseComponents() {
		if (xAxisTitle != null) {
			remove(xAxisTitle);
			xAxisTitle = null;
		}

		if (yAxisTitle != null) {
			remove(yAxisTitle);
			yAxisTitle = null;
		}

		if (majorXGrid != null) {
			remove(majorXGrid);
			majorXGrid = null;
		}

		if (majorYGrid != null) {
			remove(majorYGrid);
			majorYGrid = null;
		}

		if (minorYGrid != null) {
			remove(minorYGrid);
			minorYGrid = null;
		}

		if (minorXGrid != null) {
			remove(minorXGrid);
			minorXGrid = null;
		}

		dialog = null;
	}
}
