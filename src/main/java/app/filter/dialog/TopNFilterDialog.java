/*
 * A modal dialog that edits a top-N filter rule for a ConditionRenderer: largest or smallest, a
 * count, and items or percent. The constructor preselects both combos from the searcher's current
 * type and sets the spinner from its rule's count. actionPerformed closes the dialog, builds a new
 * FilterCondition from the controls, hides the searcher and hands it the rule.
 */
package app.filter.dialog;

import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import ui.LayoutMetrics;

public class TopNFilterDialog extends EDialog implements ActionListener, ItemListener {
	private ConditionRenderer searcher;
	private static int savedPosition;
	private EComboBox typeCombo;
	private ESpinner countSpinner;
	private EComboBox unitCombo;

	public TopNFilterDialog(Frame frame, ConditionRenderer searcher) {
		super(frame, true);
		this.searcher = searcher;
		setTitle("自动筛选前 10 个");
		int width = 2 * LayoutMetrics.labelWidth + LayoutMetrics.comboWidth
				+ LayoutMetrics.spinnerWidth + LayoutMetrics.unitWidth;
		panel.setSize(width, 0);
		new ETitle("显示", width).added(panel, 0, 0);
		
		int selectTypeIndex = 0;
		int selectUnitIndex = 0;
		// Type 2 maps to smallest items, 3 to smallest percent and 6 to largest percent; any other
		// type keeps largest items.
		switch (((ConditionState) searcher).getCurrentType()) {
		case 2:
			selectTypeIndex = 1;
			break;
		case 3:
			selectUnitIndex = 1;
			selectTypeIndex = 1;
			break;
		case 6:
			selectUnitIndex = 1;
		}
		
		countSpinner = new ESpinner(
				searcher.getRule().getHowMuch(), 1.0,
				LayoutMetrics.spinnerWidth, 0, null, null);
		
		// Counts range from 1 to 500, and itemStateChanged lowers the top to 100 when percent is
		// chosen.
		countSpinner.setLimit(1.0, 500.0, false, true, 0.0);
		countSpinner.setPrefix("数目");
		countSpinner.enableCheck();
		countSpinner.added(panel, LayoutMetrics.labelWidth + LayoutMetrics.comboWidth,
				LayoutMetrics.unit, null, 0, this);
		typeCombo = new EComboBox(new String[] { "最大", "最小" }, LayoutMetrics.comboWidth);
		typeCombo.setSelectedIndex(selectTypeIndex);
		typeCombo.setPrefix("最大／最小");
		typeCombo.added(panel, 0, LayoutMetrics.unit, null, 0, this);
		int buttonY = 2 * LayoutMetrics.unit + LayoutMetrics.rowGap;
		unitCombo = new EComboBox(new String[] { "项", "百分比" }, LayoutMetrics.unitWidth);
		unitCombo.added(panel, LayoutMetrics.labelWidth * 2 + LayoutMetrics.comboWidth
				+ LayoutMetrics.spinnerWidth, LayoutMetrics.unit, null, 0, this);
		unitCombo.setPrefix("项／百分比");
		// The listener is added before the unit index is set, so a preselected percent unit can
		// cap the spinner if the combo reports that change.
		unitCombo.addItemListener(this);
		unitCombo.setSelectedIndex(selectUnitIndex);
		ok = new EButton("确定", panel, width - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.margin, buttonY, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, width - LayoutMetrics.buttonWidth, buttonY, this);
		savedPosition = init(savedPosition, width, buttonY + LayoutMetrics.bottomGap);
	}

	public void actionPerformed(ActionEvent e) {
		close();
		FilterCondition rule = new FilterCondition();
		// Index 1 (smallest, or percent) maps to true for both flags.
		rule.setMinOrMax(typeCombo.getSelectedIndex() != 0);
		rule.setHowMuch((int) countSpinner.getValue());
		rule.setItemOrPer(unitCombo.getSelectedIndex() != 0);
		searcher.setVisible(false);
		searcher.setRule(rule);

	}

	public void itemStateChanged(ItemEvent arg0) {
		// Index 0 (items) allows up to 500; otherwise percent allows up to 100.
		countSpinner.setMaximumValue(unitCombo.getSelectedIndex() == 0 ? 500 : 100);
	}

}
