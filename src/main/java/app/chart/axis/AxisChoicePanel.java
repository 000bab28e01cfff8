/*
 * Lets the user choose which axis group a series is drawn on, using two radio buttons in a titled
 * box. The starting choice is read from the shared AxisSettings. Each new choice is written back
 * through the selected callback. When axisChoiceEnabled is false, the buttons are shown but
 * disabled.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

public class AxisChoicePanel extends EPanel implements EButtonGroupListener {
	/**
	 * 框
	 */
	private EPanel groupPanel;
	private ERadioButton r1, r2;

	/**
	 * 按钮组
	 */
	private EButtonGroup radioGroup;

	private AxisSettings settings;

	/**
	 * 构造器
	 * 
	 * @param dialog
	 * @param settings
	 */
	public AxisChoicePanel(EDialog dialog, AxisSettings settings) {
		// With a null layout, every child is placed with explicit bounds in buildUi, and anything
		// added later must be positioned the same way.
		setLayout(null);// 设置开发者空间的布局为空布局
		setBorder(null);// 设置边框为空
		this.settings = settings;
		buildUi(dialog);// 构造界面
	}

	/**
	 * 构造界面
	 */
	private void buildUi(EDialog dialog) {
		groupPanel = new EPanel("系列绘制在", UIConstants.DPIAdjust(140),
				UIConstants.DPIAdjust(70));// ，外框
		EBeanUtilities.added(groupPanel, this, UIConstants.DPIAdjust(10),
				UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(140), UIConstants.DPIAdjust(70));

		r1 = new ERadioButton("主坐标轴(P)", false, 'P');
		EBeanUtilities
				.added(r1, groupPanel, UIConstants.DPIAdjust(3),
						LayoutMetrics.rowHeight, UIConstants.DPIAdjust(140), LayoutMetrics.radioHeight);
		r2 = new ERadioButton("次坐标轴(S)", false, 'S');
		EBeanUtilities.added(r2, groupPanel, 3, LayoutMetrics.rowHeight
				+ LayoutMetrics.radioHeight, UIConstants.DPIAdjust(140), LayoutMetrics.radioHeight);

		// The button's position in this array is the selection index: r1 is 0 and r2 is 1. So the
		// value from getAxisGroup and the index passed to selected use the same numbering.
		radioGroup = new EButtonGroup(new ERadioButton[] { r1, r2 }, dialog,
				this);
		radioGroup.setSelectIndex(settings.getAxisGroup());
		
		// Disabling only the buttons keeps the stored selection visible while preventing the user
		// from changing it.
		if(!settings.axisChoiceEnabled) {
			r1.setEnabled(false);
			r2.setEnabled(false);
		}
	}

	/**
	 * 触发事件，实现接口的selected方法
	 * 
	 * @param bg
	 * @param index
	 */
	@Override
	public void selected(EButtonGroup bg, int index) {
		this.settings.setAxisGroup(index);
	}

	/**
	 * Drops the references to the child widgets, the group and the settings. After this, the panel
	 * must not receive selected events, because settings is null.
	 */
	public void release() {
		if (groupPanel != null) {
			groupPanel = null;
		}
		if (r1 != null) {
			r1 = null;
		}
		if (r1 != null) {
			r1 = null;
		}
		if (groupPanel != null) {
			groupPanel = null;
		}
		radioGroup = null;
		settings = null;
	}
}
