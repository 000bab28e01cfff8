/*
 * Builds the wizard's legend page: a "show legend" check box, five position radios and a "don't
 * overlap" check box. updateState() copies the model into these controls. Every click or radio
 * choice funnels into applyChanges(), which writes the legend position, shadow and frame
 * visibility back to the model, rebuilds an object task pane if one is present and schedules a
 * preview refresh. Radio index i is stored as position i + 1, from bottom = 1 through left = 5.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import app.chart.data.ChartUtil;
import app.fill2.ObjectTaskPane;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LegendPositionPanel extends EPanel implements ActionListener,
		EButtonGroupListener {

	/**
	 * 位置标识串
	 */
	private ETitle positionTitle;
	// 复选框
	/**
	 * 显示图例(S)
	 */
	private ECheckBox legendCheck;

	/**
	 * 显示图例，但不与图表重叠(S)
	 */
	private ECheckBox legendOverlapCheck;

	/**
	 * 靠下(B)
	 */
	private ERadioButton bottomRadio;

	/**
	 * 右上(O)
	 */
	private ERadioButton topRightRadio;

	/**
	 * 靠上(T)
	 */
	private ERadioButton topRadio;

	/**
	 * 靠右(R)
	 */
	private ERadioButton rightRadio;

	/**
	 * 靠左(L)
	 */
	private ERadioButton leftRadio;

	/**
	 * 按钮组
	 */
	private EButtonGroup positionGroup;

	/**
	 * Owning wizard, cast from the constructor argument. Every model access goes through it until
	 * release() clears it.
	 */
	private ChartWizardDialog wizardDialog;

	// 构造函数
	public LegendPositionPanel(EDialog parent) {

		setLayout(null);
		setBorder(null);
		this.wizardDialog = (ChartWizardDialog) parent;
		int width = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.panelWidth;
		int paneTop = LayoutMetrics.panelTop
				- LayoutMetrics.titleHeight;

		int x0 = paneTop + LayoutMetrics.gap;
		// The radio rows start below the legend check box and title. Each following row steps down
		// by rowHeight + itemGap, and the last row (y6) uses gap instead.
		int y0 = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.sectionTop
				+ LayoutMetrics.rowSpacing
				+ 4
				* LayoutMetrics.itemGap;

		int y1 = y0 + LayoutMetrics.rowHeight + LayoutMetrics.itemGap;

		int y2 = y1 + LayoutMetrics.rowHeight
				+ LayoutMetrics.itemGap;

		int y3 = y2 + LayoutMetrics.rowHeight
				+ LayoutMetrics.itemGap;

		int y4 = y3 + LayoutMetrics.rowHeight
				+ LayoutMetrics.itemGap;

		int y5 = y4 + LayoutMetrics.rowHeight
				+ LayoutMetrics.itemGap;

		int y6 = y5 + LayoutMetrics.rowHeight + LayoutMetrics.gap;

		legendCheck = new ECheckBox("显示图例(S)", false, 'S', wizardDialog,
				this);
		legendCheck.added(this, paneTop, UiMetrics.ChartLayoutMetrics.LayoutMetrics2.sectionTop);

		positionTitle = new ETitle("位置", width);
		positionTitle.added(this, paneTop, y0);

		bottomRadio = new ERadioButton("靠下(B)", false, 'm');
		bottomRadio.added(this, x0, y1);

		topRightRadio = new ERadioButton("右上(O)", false, 'o');
		topRightRadio.added(this, x0, y2);

		topRadio = new ERadioButton("靠上(T)", false, 'T');
		topRadio.added(this, x0, y3);

		rightRadio = new ERadioButton("靠右(R)", false, 'R');
		rightRadio.added(this, x0, y4);

		leftRadio = new ERadioButton("靠左(L)", false, 'e');
		leftRadio.added(this, x0, y5);

		// 按钮组对象
		positionGroup = new EButtonGroup(new ERadioButton[] { bottomRadio,
				topRightRadio, topRadio, rightRadio, leftRadio }, wizardDialog, this);

		// 显示图例，但不与图表重叠
		legendOverlapCheck = new ECheckBox(
				"显示图例，但不与图表重叠(S)", false, 'V', wizardDialog, this);
		legendOverlapCheck.added(this, paneTop, y6);

		// 刷新状态
		updateState();

	}

	/**
	 * 更新状态
	 */
	public void updateState() {
		// 显示图例(S)
		legendCheck.setSelected(wizardDialog.getModel().isOpen());

		// 显示图例，但不与图表重叠(S)
		legendOverlapCheck.setSelected(!wizardDialog.getModel().hasSelection());

		// A stored position p selects radio p - 1. For example, 4 selects the right radio, and 0
		// gives index -1.
		int legend = wizardDialog.getModel().getLabelPosition();

		// The radios and the overlap check box are usable only while the legend is shown.
		setPositionsEnabled(legendCheck.isSelected());
		positionGroup.setSelectIndex(legend - 1);

		if (legend > 0 && wizardDialog.getModel().isOpen()) {
			positionGroup.setSelectIndex(legend - 1);
		} else {
			rightRadio.setSelected(false);
		}
	}

	/**
	 * 点击复选框处理方法
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e == null) {
			return;
		}
		Object obj = e.getSource();
		// Enablement is re-synced for any source before the legend check box gets its extra
		// handling.
		setPositionsEnabled(legendCheck.isSelected());
		if (obj == legendCheck) {

			// 取出formula
			int[] formulars = ChartUtil.getItemIds(wizardDialog.getModel().chartDocument,
					wizardDialog.getModel().objectIndex);
			int len = formulars.length;
			for (int i = 0; i < len; i++) {
				CommonKit.setSubValue(wizardDialog.getModel().chartDocument,
						wizardDialog.getModel().objectIndex, 655360,
						formulars[i], -181, 1);
			}
		}
		applyChanges();
	}

	// 刻度单选选择发生了改变，ButtonGroup监听程序
	@Override
	public void selected(EButtonGroup bg, int subIndex) {
		applyChanges();
	}

	/**
	 * 设置位置
	 * 
	 * @param enabled
	 */
	private void setPositionsEnabled(boolean enabled) {
		bottomRadio.setEnabled(enabled);
		topRightRadio.setEnabled(enabled);
		topRadio.setEnabled(enabled);
		rightRadio.setEnabled(enabled);
		leftRadio.setEnabled(enabled);
		legendOverlapCheck.setEnabled(enabled);
	}

	/**
	 * 应用改变
	 */
	private void applyChanges() {

		// Stays 0 when no radio is chosen, unless the x-origin case below applies.
		int legendPos = 0;
		if (legendCheck.isSelected()) {

			if (positionGroup.getSelectIndex() < -1) {
				legendPos = 1;
			} else {
				positionGroup.setSelectIndex(positionGroup.getSelectIndex());
				// Converts the 0-based radio index to the stored 1-based position. For example,
				// the top radio at index 2 is stored as 3.
				legendPos = positionGroup.getSelectIndex() + 1;
				if (wizardDialog.getModel().chartControl.getOriginX() == 4
						&& positionGroup.getSelectIndex() == -1) {

					// With nothing selected (index -1) and getOriginX() equal to 4, the position
					// is forced to 4 instead of 0.
					legendPos = 4;
				}
				legendOverlapCheck.setEnabled(true);
			}
			wizardDialog.getModel().setLineStyle(legendPos);
		} else {
			ChartControl chartControl = wizardDialog.getModel().chartControl;
			int type = chartControl.getFillMode();
			// When the legend is hidden, the line style is not written. Fill modes 2, 3 and 4 also
			// get their stroke width set to 0.
			if (type == 2
					|| type == 3
					|| type == 4) {
				chartControl.setStrokeWidth(0);
			}
		}

		// 不与图表重叠
		wizardDialog.getModel().setShadow(!legendOverlapCheck.isSelected());

		// 刷新图例状态
		wizardDialog.getModel().setFrameVisible(legendCheck.isSelected());

		ITaskPanel taskPanel = wizardDialog.getModel().chartControl.getSurface()
				.getTaskPaneManager().getTaskPanel(67);

		// The task panel fetched with id 67 is rebuilt only when it is an ObjectTaskPane. Any
		// other result, including null, is skipped.
		if (taskPanel instanceof ObjectTaskPane) {
			((ObjectTaskPane) taskPanel).rebuildPanels();
		}
		wizardDialog.getModel().startRefreshTask();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (positionTitle != null) {
			remove(positionTitle);
			positionTitle = null;
		}

		if (legendCheck != null) {
			remove(legendCheck);
			legendCheck = null;
		}

		if (bottomRadio != null) {
			remove(bottomRadio);
			bottomRadio = null;
		}

		if (topRightRadio != null) {
			remove(topRightRadio);
			topRightRadio = null;
		}

		if (topRadio != null) {
			remove(topRadio);
			topRadio = null;
		}

		if (rightRadio != null) {
			remove(rightRadio);
			rightRadio = null;
		}

		if (leftRadio != null) {
			remove(leftRadio);
			leftRadio = null;
		}

		// The group and the dialog reference are dropped last, after the title, legend check box
		// and radios are detached.
		positionGroup = null;
		wizardDialog = null;

	}
}
