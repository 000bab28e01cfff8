/*
 * Modal dialog for editing a chart's legend, with two tabs: a pattern chooser, and a radio group
 * for position plus a no-overlap checkbox. Changes go straight to ChartSettings as the user
 * clicks, through selected for the position and actionPerformed for the checkbox, so the dialog
 * offers only a close button. The last chosen tab and the init state are static, so they carry
 * over to the next dialog opened.
 */
package app.chart.axis;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import emo.system.AppContext2;

import ui.LayoutMetrics;
import layout.dialog.DialogSizes;
import layout.dialog.GroupSizes;
import layout.dialog.LayoutMetrics2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LegendFormatDialog extends EDialog implements EButtonGroupListener, ChangeListener, ActionListener {
	private ETabbedPane tabPane;
	static private int initState;

	private ERadioButton bottomRadio, topRadio, topRightRadio, rightRadio, leftRadio;
	private ECheckBox showLegendCheck;
	private PatternChooserPanel symbolPanel;
	private ChartSettings chartSettings;
	/**
	 * Written by stateChanged and restored at the end of initLayout, so the dialog reopens on the
	 * tab last viewed.
	 */
	private static int selectedTab;

	public LegendFormatDialog(AppContext2 context, Frame parent, ChartSettings model) {
		super(parent, true);
		this.chartSettings = model;
		initLayout(context);
	}

	private void initLayout(AppContext2 context) {
		this.setTitle("图例格式");
		int width = DialogSizes.tabWidth + DialogSizes.extraWidth;

		tabPane = new ETabbedPane();
		symbolPanel = new PatternChooserPanel(chartSettings, this, 1);
		tabPane.add("图案", symbolPanel);
		tabPane.addChangeListener(this);

		int height = DialogSizes.tabHeight;
		if (context.getOptions().getThemeIndex() == 1 || context.getOptions().getThemeIndex() == 2) {
			// UI styles 1 and 2 need taller tabs
			height += 3 * LayoutMetrics.rowHeight;
		}
		tabPane.setBounds(0, 0, width, height);
		panel.add(tabPane);

		cancel = new EButton("关闭", panel, width - LayoutMetrics.closeButtonOffset, height + LayoutMetrics.buttonGap,
				this);
		initState = init(initState, width, height + LayoutMetrics.buttonGap + LayoutMetrics.buttonHeight);

		EPanel figurePanel1 = new EPanel();
		figurePanel1.setBorder(null);

		EPanel radioPanel = new EPanel("", GroupSizes.panelWidth, LayoutMetrics.rowHeight * 10);

		// Each radio row sits one row height plus radioGap below the previous one, starting half a
		// row down. The checkbox uses checkGap instead of radioGap.
		int gap1 = LayoutMetrics.rowHeight / 2,
				gap2 = gap1 + LayoutMetrics.rowHeight + LayoutMetrics2.radioGap,
				gap3 = gap2 + LayoutMetrics.rowHeight + LayoutMetrics2.radioGap,
				gap4 = gap3 + LayoutMetrics.rowHeight + LayoutMetrics2.radioGap,
				gap5 = gap4 + LayoutMetrics.rowHeight + LayoutMetrics2.radioGap,
				gap6 = gap5 + LayoutMetrics.rowHeight + LayoutMetrics2.checkGap;

		bottomRadio = new ERadioButton(" 靠下(B)", false, 'm');
		topRadio = new ERadioButton(" 靠上(T)", false, 't');
		topRightRadio = new ERadioButton(" 右上(O)", false, 'o');
		rightRadio = new ERadioButton(" 靠右(R)", false, 'r');
		leftRadio = new ERadioButton(" 靠左(L)", false, 'e');
		showLegendCheck = new ECheckBox("显示图例，但不与图表重叠(S)", false, 'V', this, this);

		bottomRadio.added(radioPanel, GroupSizes.indent, gap1);
		// The top-right radio is placed second so that the screen order matches the order of the
		// button group below.
		topRightRadio.added(radioPanel, GroupSizes.indent, gap2);
		topRadio.added(radioPanel, GroupSizes.indent, gap3);
		rightRadio.added(radioPanel, GroupSizes.indent, gap4);
		leftRadio.added(radioPanel, GroupSizes.indent, gap5);
		showLegendCheck.added(radioPanel, GroupSizes.indent, gap6);

		// The stored legend position is the group index plus one: 1 bottom, 2 top right, 3 top, 4
		// right, 5 left. For example, position 3 selects index 2, the top radio.
		new EButtonGroup(new ERadioButton[] { bottomRadio, topRightRadio, topRadio, rightRadio, leftRadio }, this, this)
				.setSelectIndex(chartSettings.getLegendPosition() - 1);

		showLegendCheck.setSelected(chartSettings.isLegendNoOverlap());
		// The checkbox stays disabled unless the stored position is above 0.
		showLegendCheck.setEnabled(chartSettings.getLegendPosition() > 0);

		radioPanel.added(figurePanel1, UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(8));
		tabPane.add("图例显示位置", figurePanel1);
		tabPane.setSelectedIndex(selectedTab);
	}

	public void actionPerformed(ActionEvent e) {
		if (e == null) {
			return;
		}

		if (e.getSource() == showLegendCheck) {
			chartSettings.setLegendNoOverlap(showLegendCheck.isSelected());
		}
	}

	public void selected(EButtonGroup group, int index) {
		int legendPos = 0;
		// With no radio selected, the position falls back to 4, the right. Any selection stores
		// the index plus one and enables the checkbox.
		if (group.getSelectIndex() < 0) {
			legendPos = 4;
		} else {
			legendPos = group.getSelectIndex() + 1;
			showLegendCheck.setEnabled(true);
		}
		chartSettings.setLegendPosition(legendPos);
	}

	public void stateChanged(ChangeEvent e) {
		selectedTab = ((ETabbedPane) e.getSource()).getSelectedIndex();
	}
}
