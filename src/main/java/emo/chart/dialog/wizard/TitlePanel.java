package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.ebeans.EDialog;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.chart.data.ChartUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * 图表向导的标题页：图表标题、分类轴（X轴）标题和数值轴（Y轴）标题。
 * A field's text goes to the chart when the field is left or Enter is pressed; an empty field
 * removes that title.
 */
public class TitlePanel extends JPanel implements ActionListener, FocusListener {
	private ETitle chartTitleLabel; // "图表标题"
	private ETitle categoryTitleLabel; // "分类(X)轴"
	private ETitle valueTitleLabel; // "数值(Y)轴"
	private WizardTextField chartTitleField;
	private WizardTextField categoryTitleField;
	private WizardTextField valueTitleField;

	private ChartWizardDialog dialog; // 对话框句柄

	/**
	 * 构造函数
	 * @param dialog 对话框句柄
	 */
	public TitlePanel(EDialog dialog) {
		setLayout(null);
		setBorder(null);
		this.dialog = (ChartWizardDialog) dialog;

		int labelX = UiMetrics.ChartLayoutMetrics.WizardLayoutMetrics.contentLeft - LayoutMetrics.titleInset;
		int fieldX = labelX + LayoutMetrics.titleWidth + LayoutMetrics.rowGap;
		int fieldWidth = LayoutMetrics.tabPaneWidth - fieldX - UIConstants.DPIAdjust(12);
		// Each title is one row: its label, then its field on the same line.
		int rowHeight = LayoutMetrics.checkBoxHeight + LayoutMetrics.rowGap;
		int y = LayoutMetrics.topMargin;

		chartTitleLabel = new ETitle("图表标题(T)", LayoutMetrics.titleWidth);
		chartTitleLabel.added(this, labelX, y);
		chartTitleField = createField(fieldX, y, fieldWidth);

		y += rowHeight;
		categoryTitleLabel = new ETitle("分类(X)轴(C)", LayoutMetrics.titleWidth);
		categoryTitleLabel.added(this, labelX, y);
		categoryTitleField = createField(fieldX, y, fieldWidth);

		y += rowHeight;
		valueTitleLabel = new ETitle("数值(Y)轴(V)", LayoutMetrics.titleWidth);
		valueTitleLabel.added(this, labelX, y);
		valueTitleField = createField(fieldX, y, fieldWidth);

		refresh();
	}

	private WizardTextField createField(int x, int y, int width) {
		WizardTextField field = new WizardTextField("", width);
		field.added(this, x, y, width, LayoutMetrics.checkBoxHeight);
		field.addActionListener(this);
		field.addFocusListener(this);
		return field;
	}

	/**
	 * Shows the chart's titles. Charts without axes (chart types 3 and 6, the pie and doughnut
	 * kinds) leave the axis fields empty and disabled.
	 */
	public void refresh() {
		if (dialog == null) {
			return;
		}
		ChartEditTask model = dialog.getModel();
		chartTitleField.setText(textOf(model.getChartTitleText()));
		int chartType = model.countRows();
		boolean hasAxes = chartType != 3 && chartType != 6;
		categoryTitleField.setEnabled(hasAxes);
		valueTitleField.setEnabled(hasAxes);
		categoryTitleLabel.setEnabled(hasAxes);
		valueTitleLabel.setEnabled(hasAxes);
		categoryTitleField.setText(hasAxes ? textOf(model.getCategoryTitleText()) : "");
		valueTitleField.setText(hasAxes ? textOf(model.getTitleText()) : "");
	}

	/** The title text without the paragraph end the chart stores after it. */
	private static String textOf(String text) {
		if (text == null) {
			return "";
		}
		return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
	}

	public void actionPerformed(ActionEvent e) {
		apply(e.getSource());
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		apply(e.getSource());
	}

	/** Writes the text of field source to its title when it differs from the chart's. */
	private void apply(Object source) {
		if (dialog == null) {
			return;
		}
		ChartEditTask model = dialog.getModel();
		if (source == chartTitleField) {
			String text = chartTitleField.getText();
			if (!text.equals(textOf(model.getChartTitleText()))) {
				if (text.length() == 0) {
					ChartUtil.applyAction(model.chartDocument, model.objectIndex, 786432, 0);
				} else {
					model.setTitleText(0, text);
				}
			}
		} else if (source == categoryTitleField) {
			String text = categoryTitleField.getText();
			if (!text.equals(textOf(model.getCategoryTitleText()))) {
				model.setCategoryAxisTitle(text.length() == 0 ? -1 : 0, text);
			}
		} else if (source == valueTitleField) {
			String text = valueTitleField.getText();
			if (!text.equals(textOf(model.getTitleText()))) {
				// Option 0 turns the value axis title upright along the axis.
				model.setValueAxisTitle(text.length() == 0 ? -1 : 0, text);
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		removeAll();
		chartTitleLabel = null;
		categoryTitleLabel = null;
		valueTitleLabel = null;
		chartTitleField = null;
		categoryTitleField = null;
		valueTitleField = null;
		dialog = null;
	}
}
