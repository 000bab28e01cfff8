/*
 * Builds the axis page of the chart wizard as two columns of fixed-position controls: x-axis
 * settings on the left, y-axis or chart-sheet settings on the right. The constructor casts the
 * owning dialog to ChartWizardDialog, places every control and then calls refresh(). refresh()
 * reads the wizard model to decide which right-column controls are attached and what each shows,
 * and it needs every component to exist before it runs. Check box clicks (actionPerformed) and
 * radio choices (selected) each write one model property through wizardDialog.getModel() and then
 * call startRefreshTask. release() detaches part of the panel and drops the dialog reference.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.office.labels.ChartDialogLabels;
import game.commonkit.CommonKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AxisOptionPanel extends EPanel implements ActionListener,
		EButtonGroupListener {

	private ETitle valueAxisTitle;

	private ETitle categoryAxisTitle;

	private ECheckBox xAxisCheck;

	private ECheckBox yAxisCheck;

	private ECheckBox secondaryCheck;

	private ECheckBox labelCheck;

	private ECheckBox otherCheck;

	// 单选按钮组
	private EButtonGroup xAxisGroup, yAxisGroup;

	/**
	 * "自动"
	 */
	private ERadioButton xAutoRadio;

	/**
	 * "分类"
	 */
	private ERadioButton xCategoryRadio;

	/**
	 * "时间刻度"
	 */
	private ERadioButton xTimeRadio;

	/**
	 * "自动"
	 */
	private ERadioButton yAutoRadio;

	/**
	 * "分类"
	 */
	private ERadioButton yCategoryRadio;

	/**
	 * "时间刻度"
	 */
	private ERadioButton yTimeRadio;

	/**
	 * Owning wizard; every read and write of chart state goes through its model. It is cast from
	 * the constructor argument, so any other EDialog there throws ClassCastException.
	 */
	private ChartWizardDialog wizardDialog;

	/**
	 * Narrow width of the value-axis title, used when the model's scale is not 1. Computed once in
	 * the constructor and reused by refresh().
	 */
	private int titleWidth;

	// 处理刻度选择状态改变
	@Override
	public void selected(EButtonGroup bg, int subIndex) {
		// The x group stores its choice under border slot 0 and the y group under slot 2;
		// refresh() reads back the same slots through getBorderPosition(0) and
		// getBorderPosition(2).
		if (bg == xAxisGroup) {
			wizardDialog.getModel().setBorderStyle(subIndex, 0);
		} else if (bg == yAxisGroup) {
			wizardDialog.getModel().setBorderStyle(subIndex, 2);
		}
		// Reached for any group, so each radio change also schedules a preview refresh.
		wizardDialog.getModel().startRefreshTask();
	}

	/**
	 * 添加通用的组件
	 * 
	 * @param parent
	 */
	public AxisOptionPanel(EDialog parent) {

		setLayout(null);
		setBorder(null);
		this.wizardDialog = (ChartWizardDialog) parent;

		int width = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.panelWidth;

		int paneTop = LayoutMetrics.panelTop
				- LayoutMetrics.titleHeight;

		int y0 = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.sectionTop;

		int xCol = paneTop + LayoutMetrics.gap;

		int xRow = y0 + LayoutMetrics.rowHeight;

		int secondaryRow = xRow + 4 * LayoutMetrics.rowSpacing;

		int yCol = width / 2 + LayoutMetrics.gap;

		int yRow = xRow;

		int yName = xRow + LayoutMetrics.rowHeight;

		// The space between the left column's start and the panel's midpoint. The narrow title
		// therefore stays out of the right column.
		titleWidth = width / 2 - xCol;

		valueAxisTitle = new ETitle(ChartDialogLabels.axisLabels[1],
				wizardDialog.getModel().scale != 1 ? titleWidth
						: width);

		valueAxisTitle.added(this, paneTop, y0);

		xAxisCheck = new ECheckBox(ChartDialogLabels.axisTitleLabels[1]
				, false, 'G', wizardDialog, this);
		
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int w1 = fm.stringWidth(ChartDialogLabels.axisTitleLabels[1]);
		int w2 = fm.stringWidth("数值 (X) 轴(A):");
		// The check box is sized to the wider of its two possible captions. updateXAxisState later
		// swaps in the alternative text, and this keeps both captions from being clipped.
		int checkWdith = w1 > w2 ? w1 : w2;

		EBeanUtilities.added(xAxisCheck, this, xCol, xRow, checkWdith
				+ UiMetrics.ChartLayoutMetrics.LayoutMetrics2.checkPadding,
				LayoutMetrics.checkHeight);

		xAutoRadio = new ERadioButton("自动", false, '\0');
		xAutoRadio.added(this, xCol
				+ LayoutMetrics.gap, xRow
				+ LayoutMetrics.rowSpacing);

		xCategoryRadio = new ERadioButton("分类", false, '\0');
		xCategoryRadio.added(this, xCol
				+ LayoutMetrics.gap, xRow + 2
				* LayoutMetrics.rowSpacing);

		xTimeRadio = new ERadioButton("时间刻度", false, '\0');
		xTimeRadio.added(this, xCol
				+ LayoutMetrics.gap, xRow + 3
				* LayoutMetrics.rowSpacing);

		xAxisGroup = new EButtonGroup(new ERadioButton[] { xAutoRadio,
				xCategoryRadio, xTimeRadio }, wizardDialog, this);

		secondaryCheck = new ECheckBox(ChartDialogLabels.axisLabels[6], false, 'V',
				wizardDialog, this);

		// The secondary check box sits four row spacings below the x check box, under the three
		// radio buttons.
		secondaryCheck.added(this, xCol, secondaryRow);

		categoryAxisTitle = new ETitle(ChartDialogLabels.axisTitleLabels[0],
				width);
		categoryAxisTitle.added(this, yCol, y0);
		
		yAxisCheck = new ECheckBox(ChartDialogLabels.axisTitleLabels[2]
				, false, 'T', wizardDialog, this);
		
		// Same sizing rule as for the x check box: it must fit both texts that updateYAxisState
		// can assign.
		w1 = fm.stringWidth(ChartDialogLabels.axisTitleLabels[2]);
		w2 = fm.stringWidth("数值 (X) 轴(U)");
		checkWdith = w1 > w2 ? w1 : w2;
		
		EBeanUtilities.added(yAxisCheck, this, yCol, yRow, checkWdith
				+ UiMetrics.ChartLayoutMetrics.LayoutMetrics2.checkPadding,
				LayoutMetrics.checkHeight);
		
		otherCheck = new ECheckBox(ChartDialogLabels.axisTitleLabels[5], false, 'V',
				wizardDialog, this);
		
		w1 = fm.stringWidth(ChartDialogLabels.axisTitleLabels[5]);
		// The other check box starts detached. refresh() removes it and attaches it again only for
		// the special chart type.
		EBeanUtilities.added(otherCheck, this, yCol, yName, w1
		+ UiMetrics.ChartLayoutMetrics.LayoutMetrics2.checkPadding,
		LayoutMetrics.checkHeight);

		yAutoRadio = new ERadioButton("自动", false, '\0');
		yAutoRadio.added(this, yCol + LayoutMetrics.gap, yRow
				+ LayoutMetrics.rowSpacing);

		yCategoryRadio = new ERadioButton("分类", false, '\0');
		yCategoryRadio.added(this, yCol
				+ LayoutMetrics.gap, yRow + 2
				* LayoutMetrics.rowSpacing);

		yTimeRadio = new ERadioButton("时间刻度", false, '\0');
		yTimeRadio.added(this, yCol
				+ LayoutMetrics.gap, yRow + 3
				* LayoutMetrics.rowSpacing);

		yAxisGroup = new EButtonGroup(new ERadioButton[] { yAutoRadio,
				yCategoryRadio, yTimeRadio }, wizardDialog, this);

		labelCheck = new ECheckBox(ChartDialogLabels.axisTitleLabels[3], false, 'L',
				wizardDialog, this);

		labelCheck.added(this, yCol, secondaryRow);

		
		// Must come last, because refresh() adds and removes components that were all created
		// above.
		refresh();
	}

	/**
	 * Enables all three x radios and then narrows them down. The enabled states set here are later
	 * replaced by the last step of refresh(), but the caption and mnemonic changes remain.
	 */
	private void updateXAxisState() {
		xAutoRadio.setEnabled(true);
		xCategoryRadio.setEnabled(true);
		xTimeRadio.setEnabled(true);
		if (!wizardDialog.getModel().isAutoScale()) {
			xAutoRadio.setEnabled(false);
			xCategoryRadio.setEnabled(false);
			xTimeRadio.setEnabled(false);
		} else {
			// Bit 0 of these flags is combined below with the date test on the first category.
			int fflags = CommonKit.read(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
					131072, 0, -189);

			// 是否是日期类型
			boolean isDateTypeCategory = false;

			int[] categoryIndexs = ChartUtil.selectIndices(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
					true, false, false);

			if (categoryIndexs != null && categoryIndexs.length > 0) {
				// 获取x轴的第一个数据的类型
				int _formlaIndex = categoryIndexs[0];

				// 第一个分类标签数据
				int firstCategoryType = ChartUtil.getEffectiveType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
						_formlaIndex);
				// Only the high 16 bits are compared. For example, an effective type of 0x00040000
				// shifts to 4 and counts as a date-type category.
				firstCategoryType = firstCategoryType >> 16;
				if (firstCategoryType == 4
						|| firstCategoryType == 8) {

					isDateTypeCategory = true;
				}
			}

			// Both conditions are needed. The caption then drops its trailing colon, so "数值 (X)
			// 轴(A):" becomes "数值 (X) 轴(A)", and the mnemonic switches to A.
			if (CommonKit.isBitSet(fflags, 0)
					&& isDateTypeCategory) {

				String name = "数值 (X) 轴(A):";
				name = name.substring(0, name.length() - 1);
				xAxisCheck.setText(name);
				xAxisCheck.setMnemonic('A');
				xAutoRadio.setEnabled(false);
				xCategoryRadio.setEnabled(false);
				xTimeRadio.setEnabled(false);
			} else {
				xAxisCheck.setText(ChartDialogLabels.axisTitleLabels[1]);
				xAxisCheck.setMnemonic('G');
				String[][] grid = BorderEditor.getStringMatrixWithMode(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
						-1, 1);
				// The time radio is allowed only when the category string matrix has at most one
				// row. A null matrix counts as single-level.
				boolean hasMultiLevel = grid != null && grid.length > 1 ? true : false;
				xTimeRadio.setEnabled(!hasMultiLevel);
			}
		}
	}

	/**
	 * Follows updateXAxisState, but is gated by isLocked instead of auto scale, and it branches on
	 * the data orientation.
	 */
	private void updateYAxisState() {
		yAutoRadio.setEnabled(true);
		yCategoryRadio.setEnabled(true);
		yTimeRadio.setEnabled(true);
		if (!wizardDialog.getModel().isLocked()) {
			yAutoRadio.setEnabled(false);
			yCategoryRadio.setEnabled(false);
			yTimeRadio.setEnabled(false);
		} else {

			// 行
			if (ChartUtil.isRowOriented(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex)) {
				// Same read as the x axis, but with 2 in place of 0. The indices below are
				// selected with false as the first flag.
				int fflags = CommonKit.read(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
						131072, 2, -189);

				// 是否是日期类型
				boolean isDateTypeCategory = false;

				int[] categoryIndexs = ChartUtil.selectIndices(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
						false, false, false);

				if (categoryIndexs != null && categoryIndexs.length > 0) {
					// 获取y轴的第一个数据的类型
					int _formlaIndex = categoryIndexs[0];

					// 第一个分类标签数据
					int firstCategoryType = ChartUtil.getEffectiveType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
							_formlaIndex);
					firstCategoryType = firstCategoryType >> 16;
					if (firstCategoryType == 4
							|| firstCategoryType == 8) {

						isDateTypeCategory = true;
					}
				}

				if (CommonKit.isBitSet(fflags, 0)
						&& isDateTypeCategory) {

					yAxisCheck.setText("数值 (X) 轴(U)");
					yAxisCheck.setMnemonic('U');
					yAutoRadio.setEnabled(false);
					yCategoryRadio.setEnabled(false);
					yTimeRadio.setEnabled(false);
				} else {
					yAxisCheck.setText(ChartDialogLabels.axisTitleLabels[2]);
					yAxisCheck.setMnemonic('T');
					String[][] grid = BorderEditor.getStringMatrixWithMode(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex,
							-1, 1);
					boolean hasMultiLevel = grid != null && grid.length > 1 ? true
							: false;
					yTimeRadio.setEnabled(!hasMultiLevel);
				}
			} else {
				
				// Column-oriented data: a non-negative result from findItemOfType with type 4
				// relabels the check box and disables the radios. A negative result leaves them
				// enabled and the caption as it was.
				int direction = ChartUtil.findItemOfType(wizardDialog.getModel().chartDocument,	wizardDialog.getModel().objectIndex, 4);
				
				if(direction >= 0) {
					yAxisCheck.setText("数值 (X) 轴(U)");
					yAxisCheck.setMnemonic('U');
					yAutoRadio.setEnabled(false);
					yCategoryRadio.setEnabled(false);
					yTimeRadio.setEnabled(false);
					return;
				}
				
			}
		}
	}

	/**
	 * 更新状态
	 */
	protected void refresh() {
		// Keeps the value-axis title width in step with the current scale, using the same rule as
		// the constructor.
		valueAxisTitle
				.setSize(wizardDialog.getModel().scale != 1 ? titleWidth
						: UiMetrics.ChartLayoutMetrics.LayoutMetrics2.panelWidth,
						valueAxisTitle.getHeight());

		// Each call first restores a fixed baseline: the right column attached and the other check
		// box detached. That way the removals below never pile up across repeated refreshes.
		add(categoryAxisTitle);
		add(yAxisCheck);
		add(labelCheck);
		add(yAutoRadio);
		add(yCategoryRadio);
		add(yTimeRadio);
		add(secondaryCheck);

		remove(otherCheck);

		// 更新 X 轴 状态 需要首先更新x轴的状态
		updateXAxisState();

		// For the special chart type, the right column collapses to two check boxes. The y check
		// box becomes a data-table toggle, and the other check box mirrors axis visibility.
		boolean sheet = ChartUtil.isSpecialChartType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex);

		if (sheet) {
			remove(categoryAxisTitle);
			remove(labelCheck);
			remove(yAutoRadio);
			remove(yCategoryRadio);
			remove(yTimeRadio);
			remove(secondaryCheck);

			yAxisCheck.setText(ChartDialogLabels.axisTitleLabels[4]);
			yAxisCheck.setMnemonic('S');

			yAxisCheck.setSelected(wizardDialog.getModel().isDataTableVisible());

			add(otherCheck);

			otherCheck.setSelected(wizardDialog.getModel().isAxisVisible());

			int mixedCount = ChartUtil.classifyChartType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex);

			// The data-table toggle is enabled only when classifyChartType returns 0.
			yAxisCheck.setEnabled(mixedCount == 0 ? true : false);

		} else {

			yAxisCheck.setText(ChartDialogLabels.axisTitleLabels[2]);
			yAxisCheck.setMnemonic('T');

			secondaryCheck
					.setText(ChartDialogLabels.axisLabels[6]);

			// A scale of 1 or -1 removes the whole right column. Otherwise the column is removed
			// only when the first selected index has a high-16-bit type of 3 or 6.
			if (wizardDialog.getModel().scale == 1
					|| wizardDialog.getModel().scale == -1) {
				remove(categoryAxisTitle);
				remove(yAxisCheck);
				remove(labelCheck);
				remove(yAutoRadio);
				remove(yCategoryRadio);
				remove(yTimeRadio);
			} else {
				int[] xIndexs = ChartUtil.selectIndices(wizardDialog.getModel().chartDocument,
						wizardDialog.getModel().objectIndex, false, false, false);
				if (null != xIndexs) {
					if (ChartUtil.getEffectiveType(
							wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex, xIndexs[0]) >> 16 == 3
							|| ChartUtil.getEffectiveType(wizardDialog.getModel().chartDocument,
									wizardDialog.getModel().objectIndex, xIndexs[0]) >> 16 == 6) {
						remove(categoryAxisTitle);
						remove(yAxisCheck);
						remove(labelCheck);
						remove(yAutoRadio);
						remove(yCategoryRadio);
						remove(yTimeRadio);
					}
				}
			}

			// 更新 Y 轴 状态
			updateYAxisState();

			yAxisGroup.setSelectIndex(wizardDialog.getModel().getBorderPosition(2));

			// Y 轴
			yAxisCheck.setEnabled(wizardDialog.getModel().isLocked());

			// Checked state comes from isBusy; the matching click handler writes it back through
			// setBold.
			yAxisCheck.setSelected(wizardDialog.getModel().isBusy());

			labelCheck.setEnabled(wizardDialog.getModel().isLabelAllowed());
			labelCheck.setSelected(wizardDialog.getModel().isLabelVisible());

		}
		// X 轴
		xAxisGroup.setSelectIndex(wizardDialog.getModel().getBorderPosition(0));

		xAxisCheck.setEnabled(wizardDialog.getModel().isAutoScale());

		xAxisCheck.setSelected(wizardDialog.getModel().isGridVisible());

		secondaryCheck.setEnabled(wizardDialog.getModel().isMarkersVisible());

		secondaryCheck.setSelected(wizardDialog.getModel().isAxisVisible());

		// This final step sets the x radios' enabled state for every chart. For the special type
		// they are off with index 0 selected; otherwise they simply follow the x check box.
		if (ChartUtil.isSpecialChartType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex)) {
			xAxisGroup.setSelectIndex(0);
			xAutoRadio.setEnabled(false);
			xCategoryRadio.setEnabled(false);
			xTimeRadio.setEnabled(false);
		} else {
			boolean selected = xAxisCheck.isSelected() ? true : false;

			xAutoRadio.setEnabled(selected);
			xCategoryRadio.setEnabled(selected);
			xTimeRadio.setEnabled(selected);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e == null) {
			return;
		}
		Object object = e.getSource();
		// 数值(X)轴
		if (object == xAxisCheck) {

			wizardDialog.getModel().setGridVisible(xAxisCheck.isSelected());

			boolean selected = xAxisCheck.isSelected() ? true : false;

			boolean isChartSheet = ChartUtil
					.isSpecialChartType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex);

			// Uses the same rule as the end of refresh(): the radios are usable only while the
			// check box is on and the chart is not the special type.
			xAutoRadio.setEnabled(selected && !isChartSheet);
			xCategoryRadio.setEnabled(selected && !isChartSheet);
			xTimeRadio.setEnabled(selected && !isChartSheet);

		} else if (object == secondaryCheck) {
			wizardDialog.getModel().setAxisVisible(secondaryCheck.isSelected());
		} else if (object == labelCheck) {
			// The label check box is stored through setItalic, and refresh() reads it back with
			// isLabelVisible.
			wizardDialog.getModel().setItalic(labelCheck.isSelected());
		} else if (object == yAxisCheck) {
			// The meaning of the y check box depends on the chart type. It toggles the data table
			// for the special type and is stored through setBold otherwise, matching how refresh()
			// labels it.
			if (ChartUtil.isSpecialChartType(wizardDialog.getModel().chartDocument, wizardDialog.getModel().objectIndex)) {
				wizardDialog.getModel().setDataTableVisible(yAxisCheck.isSelected());
			} else { // 数值轴
				wizardDialog.getModel().setBold(yAxisCheck.isSelected());

			}
		} else if (object == otherCheck) {
			// Both this and the secondary check box write the same setAxisVisible property.
			wizardDialog.getModel().setAxisVisible(otherCheck.isSelected());
		}
		wizardDialog.getModel().startRefreshTask();

	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Detaches and clears the value-axis title and three check boxes: x, secondary and other.
		// The remaining controls keep their references.
		if (valueAxisTitle != null) {
			remove(valueAxisTitle);
			valueAxisTitle = null;
		}

		if (xAxisCheck != null) {
			remove(xAxisCheck);
			xAxisCheck = null;
		}
		if (secondaryCheck != null) {
			remove(secondaryCheck);
			secondaryCheck = null;
		}
		if (otherCheck != null) {
			remove(otherCheck);
			otherCheck = null;

		}

		// After this, any event or refresh that reaches the model would throw
		// NullPointerException.
		wizardDialog = null;
	}

}
