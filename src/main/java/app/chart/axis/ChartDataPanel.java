/*
 * Builds the options tab for a split pie chart and mirrors its controls into AxisSettings. A combo
 * box picks how the series is split: by position (0), by value (1) or by percentage (2).
 * layoutComponents lays out the input for the stored mode, and actionPerformed swaps inputs in
 * place when the choice changes. Spinner edits are written back at once through stateChanged and
 * the value field on focus loss, while applyChanges validates and writes everything together, also
 * when Enter is typed in the value field. releaseResources detaches listeners and drops
 * references.
 */
package app.chart.axis;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 图表"选项"标签页面板。
 */
public class ChartDataPanel extends EPanel implements ActionListener, ChangeListener, FocusListener, KeyListener
{
	
	/** 所有者对话框 */
	private EDialog owner;
	/** 图表属性 */
	private AxisSettings options;
	/** 组合框 */
	private EComboBox modeCombo;
	/** "按扇区着色"复选框 */
	private ECheckBox colorCheck;

	/** 第二绘图区的尺寸设置 */
	private ESpinner sizeSpinner;
	/** 分类间距设置 */
	private ESpinner gapSpinner;
	/** 分割系列设置 */
	private ESpinner splitSpinner;
	/** "第二绘图区包含最后"标签 */
	private ELabel lastLabel;
	/** 扇区值设置 */
	private ETextField valueField;
	/** 扇区值标签 */
	private ELabel valueLabel;
	/** 扇区百分比标签 */
	private ELabel percentLabel;
	/**
	 * Label shared by the value and percentage modes; only one of these modes has its controls on
	 * the panel at a time.
	 */
	private ELabel lessThanLabel;

	/** 构造函数 */
	public ChartDataPanel(EDialog owner, AxisSettings settings)
	{
		// Absolute layout: every control is placed by explicit coordinates through added().
		setLayout(null);
		setBorder(null);
		this.owner = owner;
		this.options = settings;
		layoutComponents();
	}

	private void layoutComponents()
	{
		// Each row starts controlHeight plus a gap below the previous one, with a doubled gap
		// before the size row and before the checkbox row.
		int y0 = ChartLayoutMetrics.pieOptions.top;
		int y1 = y0 + LayoutMetrics.controlHeight + ChartLayoutMetrics.pieOptions.rowGap;
		int y2 = y1 + LayoutMetrics.controlHeight + (ChartLayoutMetrics.pieOptions.rowGap * 2);
		int y3 = y2 + LayoutMetrics.controlHeight + ChartLayoutMetrics.pieOptions.rowGap;
		int y4 = y3 + LayoutMetrics.controlHeight + (ChartLayoutMetrics.pieOptions.rowGap * 2);

		// The label column width is the measured width of the split caption plus the indent, so
		// the combo starts just past its caption.
		int labelWidth = ((TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT)).stringWidth("分割系列(P):") + ChartLayoutMetrics.pieOptions.indent;
		String[] items = new String[]{"位置", "数值", "百分比值"};
		modeCombo = new EComboBox(items, UIConstants.DPIAdjust(90));
		// The combo index equals the stored split type, so the initial mode follows the settings.
		modeCombo.setSelectedIndex(options.getSplitType());
		modeCombo.addActionListener(this);
		modeCombo.added(this, ChartLayoutMetrics.pieOptions.left, ChartLayoutMetrics.pieOptions.top,
			new ELabel("分割系列(P):", 'p'), labelWidth, owner);

		lastLabel = new ELabel("第二绘图区包含最后(E):", 'E');
		// Created in every mode, but added to the panel below only in position and percentage
		// modes.
		splitSpinner = new ESpinner(options.getSplitPosition(), 1d,
			ChartLayoutMetrics.pieOptions.spinnerWidth, 0, null, this);
		// Position mode accepts 0 to 32000 in steps of 1; percentage mode narrows this to 0 to 100
		// further down.
		splitSpinner.setLimit(0,32000, true, false, 0D);
		splitSpinner.enableCheck();

		sizeSpinner = new ESpinner(options.getSecondPlotSize(), 5d,
			ChartLayoutMetrics.pieOptions.spinnerWidth, 0, null, this);
		sizeSpinner.setLimit(5,200, true, false, 0D);
		sizeSpinner.enableCheck();
		sizeSpinner.added(this, ChartLayoutMetrics.pieOptions.left, y2,
			new ELabel("第二绘图区的尺寸(I):", 'I'), ChartLayoutMetrics.pieOptions.sizeLabelWidth, owner);
		
		// Gap width spans 0 to 200 in steps of 5.
		gapSpinner = new ESpinner(options.getGapWidth(), 5d,
			ChartLayoutMetrics.pieOptions.spinnerWidth, 2, "", this);
		gapSpinner.setLimit(0,200, true, false, 0D);
		gapSpinner.enableCheck();
		gapSpinner.enableBlank();
		gapSpinner.added(this, ChartLayoutMetrics.pieOptions.left, y3,
			new ELabel("分类间距(G):", 'G'), ChartLayoutMetrics.pieOptions.gapLabelWidth, owner);

		lessThanLabel = new ELabel("第二绘图区包含数据的值小于(E):", 'E');
		String str = ESpinner.toString(15, options.getSplitValue());
		valueField = new ETextField(str, ChartLayoutMetrics.pieOptions.valueFieldWidth);
		valueField.addFocusListener(this);
		valueField.addKeyListener(this);
		percentLabel = new ELabel("%");
		valueLabel = new ELabel("值");

		// Only the controls for the current split type are added; the others stay detached until
		// the combo changes.
		if(options.getSplitType() == 0)
		{
			splitSpinner.added(this, ChartLayoutMetrics.pieOptions.indent,
				ChartLayoutMetrics.pieOptions.spinnerWidth, lastLabel,
				ChartLayoutMetrics.pieOptions.lastLabelWidth, owner);
		}
		else if(options.getSplitType() == 1)
		{
			valueField.added(this, ChartLayoutMetrics.pieOptions.indent, y1,
				lessThanLabel, ChartLayoutMetrics.pieOptions.lessThanLabelWidth, owner);
		}
		else
		{
			// In percentage mode the spinner shows the stored percent instead of the split
			// position it was created with.
			splitSpinner.setLimit(0, 100,
				true, true, 0D);
			splitSpinner.setIncrement(5);
			splitSpinner.setValue(options.getSplitPercent());
			splitSpinner.added(this, ChartLayoutMetrics.pieOptions.indent, y1,
				lessThanLabel, ChartLayoutMetrics.pieOptions.percentLessThanLabelWidth, owner);

			percentLabel.added(this, ChartLayoutMetrics.pieOptions.percentLabelX, y1);
		}

		//"按扇区着色"复选框
		String cont = "按扇区着色(V)";
		// Vary-colors is stored as 1 when checked and 0 otherwise.
		colorCheck = new ECheckBox(cont, options.getVaryColors() == 1, 'V', owner, this);
		colorCheck.added(this, ChartLayoutMetrics.pieOptions.left, y4);
	}

	/**
	 * 将面板中的设置写回图表属性。
	 */
	protected boolean applyChanges()
	{
		if(modeCombo.getSelectedIndex() == 1)
		{
			try
			{
				String text = valueField.getText();
				double value = valueField.getValue(text, 15);
				// Zero and negative values pass; NaN or a positive value below 1e-309 or at least
				// 1E308 is rejected, focus returns to the field, and nothing else is written.
				if(Double.isNaN(value) || (value > 0 && (value < 1e-309 || value >= 1E308)))
				{
					valueField.requestFocus();
					emo.system.MessageBox.show("w10061");
					return false;
				}
				options.setSplitValue(value);
			}
			catch (NumberFormatException e)
			{
				valueField.requestFocus();
				emo.system.MessageBox.show("w10061");
				return false;
			}
		}
		else
		{
			if(modeCombo.getSelectedIndex() == 2)
			{
				// The percentage is stored as is and also mapped to a split position: below 9
				// gives 0, 9–10 gives 1, 11–22 gives 2, 23–58 gives 3, and 59 or more gives 4. For
				// example, 15 is stored as percent 15 and position 2.
				int splitValue = (int)splitSpinner.getValue();
				options.setSplitPercent((int)splitSpinner.getValue());
				if(splitValue < 9)
					options.setSplitPosition(0);
				else if(splitValue >= 9 && splitValue < 11)
					options.setSplitPosition(1);
				else if(splitValue >= 11 && splitValue < 23)
					options.setSplitPosition(2);
				else if(splitValue >= 23 && splitValue < 59)
					options.setSplitPosition(3);
				else if(splitValue >= 59)
					options.setSplitPosition(4);
			}
			else
			{
				options.setSplitPosition((int)splitSpinner.getValue());
			}

			// A spinner input error stops before size and gap are written, though the split values
			// above are already stored.
			if(splitSpinner.getErrorType() != 0)
				return false;
		}

		// Size and gap are written in every mode once the split input has passed.
		options.setSecondPlotSize((int)sizeSpinner.getValue());
		options.setGapWidth((int)gapSpinner.getValue());

		return true;
	}

	/**
	 * 响应组合框的选择事件
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Switching modes removes the other modes' controls, adds this mode's controls, then
		// stores the new split type and relayouts the panel.
		if(e.getSource() == modeCombo)
		{
			if(modeCombo.getSelectedIndex() == 0)
			{
				remove(valueField);
				remove(lessThanLabel);
				remove(percentLabel);
				// Value mode may have discarded the spinner, so it is rebuilt on demand; increment
				// and limits are reset each time because one object serves both spinner modes.
				if(splitSpinner == null)
					splitSpinner = new ESpinner(options.getSplitPosition(), 1d,
						ChartLayoutMetrics.pieOptions.spinnerWidth, 0, null, this);
				splitSpinner.setIncrement(1);
				splitSpinner.setLimit(0,32000,
					true, false, 0D);
				splitSpinner.setValue(options.getSplitPosition());
				splitSpinner.added(this, ChartLayoutMetrics.pieOptions.indent,
					ChartLayoutMetrics.pieOptions.spinnerWidth, lastLabel,
					ChartLayoutMetrics.pieOptions.lastLabelWidth, owner);

				valueLabel.added(this, ChartLayoutMetrics.pieOptions.valueLabelX,
					ChartLayoutMetrics.pieOptions.spinnerWidth);
			}
			else if(modeCombo.getSelectedIndex() == 1)
			{
				if(splitSpinner != null)
				{
					// Value mode disposes of the spinner after detaching this listener, which is
					// why the other branches and applyChanges only touch it in modes 0 and 2.
					splitSpinner.removeChangeListener(this);
					remove(splitSpinner);
					splitSpinner.clearReference();
					splitSpinner = null;
				}
				remove(lastLabel);
				remove(valueLabel);
				remove(percentLabel);
				valueField.added(this, ChartLayoutMetrics.pieOptions.indent,
					ChartLayoutMetrics.pieOptions.spinnerWidth, lessThanLabel,
					ChartLayoutMetrics.pieOptions.lessThanLabelWidth, owner);
			}
			else
			{
				remove(valueField);
				remove(lastLabel);
				remove(valueLabel);
				if(splitSpinner == null)
					splitSpinner = new ESpinner(options.getSplitPosition(), 1d,
						ChartLayoutMetrics.pieOptions.spinnerWidth, 0, null, this);
				splitSpinner.setIncrement(5);
				splitSpinner.setLimit(0, 100, true, false, 0D);
				splitSpinner.setValue(options.getSplitPercent());
				splitSpinner.added(this, ChartLayoutMetrics.pieOptions.indent,
					ChartLayoutMetrics.pieOptions.spinnerWidth, lessThanLabel,
					ChartLayoutMetrics.pieOptions.percentLessThanLabelWidth, owner);

				percentLabel.added(this, ChartLayoutMetrics.pieOptions.percentLabelX,
					ChartLayoutMetrics.pieOptions.spinnerWidth);
			}
			// The split type is stored as soon as it is selected, before applyChanges runs.
			options.setSplitType(modeCombo.getSelectedIndex());
			revalidate();
			repaint();
		}
		//按扇区着色
		else if(e.getSource() == colorCheck)
		{
			options.setVaryColors(colorCheck.isSelected() ? 1 : 0);
		}
	}

	/**
	 * 侦听ESpinner对象的状态改变事件。
	 */
	public void stateChanged(ChangeEvent evt)
	{
		// No spinner value is written while the chart's row in the book is missing.
		if (options.book.getRow(options.chartIndex) == null)	//如果图表为空
			return;

		Object source = evt.getSource();

		// splitSpinner is null in value mode; the reference comparison then simply fails.
		if(source == splitSpinner)
		{
			if (splitSpinner.getErrorType() != 0)	//如果输入值出错
			{
				return;
			}

			// In value mode no split setting is written here.
			if(modeCombo.getSelectedIndex() == 2)
				options.setSplitPercent((int)splitSpinner.getValue());
			else if(modeCombo.getSelectedIndex() == 0)
				options.setSplitPosition((int)splitSpinner.getValue());
		}
		else if(source == sizeSpinner)
		{
			if (sizeSpinner.getErrorType() != 0)	//如果输入值出错
			{
				return;
			}
			options.setSecondPlotSize((int)sizeSpinner.getValue());
		}
		else if (source == gapSpinner)
		{
			if (gapSpinner.getErrorType() != 0)
			{
				return;
			}
			options.setGapWidth((int)gapSpinner.getValue());
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Uses the same range check as applyChanges, but invalid or unparsable text is ignored
		// silently and the stored value stays unchanged.
		if(e.getSource() == valueField)
		{
			try
			{
				String text = valueField.getText();
				double value = valueField.getValue(text, 15);
				if(Double.isNaN(value) || (value > 0 && (value < 1e-309 || value >= 1E308)))
				{
					return;
				}
				options.setSplitValue(value);
			}
			catch (NumberFormatException e2)
			{
				return;
			}
		}
		
	}

	public void keyTyped(KeyEvent e) {
		if(e == null)return;
		// Enter in the value field applies all settings; the boolean result is ignored here, so
		// invalid input only triggers the warning.
		if(e.getSource() == valueField && e.getKeyChar() == KeyEvent.VK_ENTER)
		{
			applyChanges();
		}	
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		
	}

	/**
	 * Removes this panel as a listener from its controls and nulls the fields; applyChanges and
	 * stateChanged dereference these fields, so the panel must not be used afterwards.
	 */
	public void releaseResources() {
		
		if(modeCombo != null){
			modeCombo.removeActionListener(this);
			modeCombo = null;
		}
		
		if(splitSpinner != null){
			splitSpinner.removeChangeListener(this);
			splitSpinner = null;
		}
		
		if(lastLabel != null){
			lastLabel.setLabelFor(null);
			lastLabel = null;
		}
		
		if(lessThanLabel != null){
			lessThanLabel.setLabelFor(null);
			lessThanLabel = null;
		}
		
		if(sizeSpinner != null){
			sizeSpinner.removeChangeListener(this);
			sizeSpinner = null;
		}
		
		if(gapSpinner != null){
			gapSpinner.removeChangeListener(this);
			gapSpinner = null;
		}
		
		if(valueField != null){
			valueField.removeFocusListener(this);
			valueField.clearReference();
			valueField = null;
		}
		
		if(valueLabel != null){
			valueLabel.setLabelFor(null);
			valueLabel = null;
		}
		
		if(percentLabel != null){
			percentLabel.setLabelFor(null);
			percentLabel = null;
		}
				
		options = null;
		owner = null;
	}
}
