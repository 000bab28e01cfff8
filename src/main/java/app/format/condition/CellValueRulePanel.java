/*
 * Builds one row of a conditional-format dialog, with its controls chosen by the mode: a title,
 * range or choice inputs for the condition, and a combo of preset formats. The range inputs are
 * prefilled from FunctionCalculator.summarizeRange over the current selection. Key releases, text
 * edits, range changes and date-choice changes all make the owning dialog, cast to CellStyle, run
 * updateState with RESET and then UPDATE. buildRule adds the chosen format's style index to the
 * rule that the superclass builds.
 */
package app.format.condition;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.panel.geometry.SearchGeometry;
import app.sheet.range.ConditionalRule;
import formula.eval.FunctionCalculator;
import game.commonkit.TextMeasure;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CellValueRulePanel extends ActionTarget implements ItemListener, ChangeListener, KeyListener, TextEventListener
{
	/**
	 * Combo of preset formats; its selected index, 0 to 6, is what getRuleType returns, and index
	 * 6, the last entry, opens the custom format dialog.
	 */
	private EComboBox ruleTypeBox;
	/**
	 * Defaults for the range boxes; they stay empty when the mode does no prefill, and secondValue
	 * is set only in mode 0.
	 */
	private String firstValue = "";
	private String secondValue = "";
	/**
	 * Stays -1 until buildRule resolves it.
	 */
	private int formatIndex = -1;
	/**
	 * Every handler casts this to CellStyle, so a dialog of any other type fails with
	 * ClassCastException on the first event.
	 */
	private EDialog dialog;

	public CellValueRulePanel(EDialog dialog, SheetModel2 context, int mode)
	{
		super(dialog, context, mode);
		this.dialog = dialog;
	}

	@Override
	protected void initLayout(EDialog dialog, int mode)
	{
		// y is the running horizontal offset, and each control advances it by its width plus
		// spacing; lastY is the vertical position of the control row.
		int y = SearchGeometry.margin;
		int b_margin = LayoutMetrics.topInset;

		String prefix = "";
		// Label shown before the format combo; its measured width decides where that combo starts.
		String text = "\u8bbe\u7f6e\u4e3a";
		String[] args =
		{ "\u4ecb\u4e8e", "\u672a\u4ecb\u4e8e", "\u7b49\u4e8e", "\u4e0d\u7b49\u4e8e",
				"\u5927\u4e8e", "\u5c0f\u4e8e", "\u5927\u4e8e\u6216\u7b49\u4e8e",
				"\u5c0f\u4e8e\u6216\u7b49\u4e8e" };
		// Modes: 0 between, 2 equal to, 4 greater than, 5 less than, 22 text contains, 26 date occurring
		switch (mode)
		{
		// For modes 0, 2, 4 and 5 the preselected operator index equals the mode number.
		case 0:
			prefix = "\u4e3a\u4ecb\u4e8e\u4ee5\u4e0b\u503c\u4e4b\u95f4\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f";
			this.operatorBox = new EComboBox(args, SearchGeometry.conditionBoxWidth);
			this.operatorBox.setSelectedIndex(0);
			break;

		case 2:
			prefix = "\u4e3a\u7b49\u4e8e\u4ee5\u4e0b\u503c\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f";
			this.operatorBox = new EComboBox(args, SearchGeometry.conditionBoxWidth);
			this.operatorBox.setSelectedIndex(2);
			break;

		case 4:
			prefix = "\u4e3a\u5927\u4e8e\u4ee5\u4e0b\u503c\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f:";
			this.operatorBox = new EComboBox(args, SearchGeometry.conditionBoxWidth);
			this.operatorBox.setSelectedIndex(4);
			break;

		case 5:
			prefix = "\u4e3a\u5c0f\u4e8e\u4ee5\u4e0b\u503c\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f:";
			this.operatorBox = new EComboBox(args, SearchGeometry.conditionBoxWidth);
			this.operatorBox.setSelectedIndex(5);
			break;

		// Text mode uses its own four-entry operator list instead of the comparison list.
		case 22:
			prefix = "\u4e3a\u5305\u542b\u4ee5\u4e0b\u6587\u672c\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f:";
			String[] textCon =
			{ "\u5305\u542b", "\u4e0d\u5305\u542b", "\u59cb\u4e8e", "\u6b62\u4e8e" };
			this.operatorBox = new EComboBox(textCon, SearchGeometry.conditionBoxWidth);
			this.operatorBox.setSelectedIndex(0);
			break;

		// Mode 26 builds its operatorBox later, in the layout switch, and other modes get no
		// operator box and an empty title.
		case 26:
			prefix = "\u4e3a\u5305\u542b\u4ee5\u4e0b\u65e5\u671f\u7684\u5355\u5143\u683c\u8bbe\u7f6e\u683c\u5f0f:";
			break;

		default:
			break;
		}
		ELabel sub = new ELabel(prefix);
		sub.setFont(sub.getFont().deriveFont(Font.BOLD));
		sub.added(this, y, b_margin);
		// The controls sit one label height plus a gap below the bold title.
		int lastY = b_margin + LayoutMetrics.labelHeight + SearchGeometry.gap;

		String[] cellValue =
		{ "\u5355\u5143\u683c\u503c", "\u7279\u5b9a\u6587\u672c", "\u53d1\u751f\u65e5\u671f",
				"\u7a7a\u503c", "\u65e0\u7a7a\u503c", "\u9519\u8bef", "\u65e0\u9519\u8bef" };
		this.cellValueBox = new EComboBox(cellValue, SearchGeometry.valueTypeBoxWidth);
		this.cellValueBox.setTitleLabel(sub);
		this.cellValueBox.setPrefix("Cell Value Box");
		switch (mode)
		{
		case 0:
			// The count passed differs by mode (2, 1 or 3), but only the first one or two results
			// are read.
			String[] result = FunctionCalculator.summarizeRange(context, context.getSelectedRanges(), 2);
			firstValue = result[0];
			secondValue = result[1];
			break;

		case 2:
		case 4:
		case 5:
			result = FunctionCalculator.summarizeRange(context, context.getSelectedRanges(), 1);
			firstValue = result[0];
			break;

		case 22:
			result = FunctionCalculator.summarizeRange(context, context.getSelectedRanges(), 3);
			firstValue = result[0];
			break;

		default:
			break;
		}

		switch (mode)
		{
		case 0:
		case 5:
		case 4:
		case 2:
			this.cellValueBox.setSelectedIndex(0);
			// Mode 0 places two range boxes on the row, so each one gets pairRangeWidth.
			int width = (mode == 0) ? SearchGeometry.pairRangeWidth : SearchGeometry.rangeWidth;

			this.criteriaBox = new ERange(firstValue, width,
					4112);
			this.criteriaBox.setAbsolute(true);
			this.criteriaBox.setPrefix("Criteria Box");
			// Each range box reports changes, key releases and document inserts and removes back
			// to this panel, and those events lead to stateChanged or refreshRule.
			this.criteriaBox.added(this, y, lastY, null, 0, dialog);
			this.criteriaBox.setChangeListener(this);
			this.criteriaBox.editor.addKeyListener(this);
			this.criteriaBox.editor.getDocument().addTextEventListener(this);

			y += width + SearchGeometry.spacing;

			// Between mode adds a separator label and a second box for the upper bound; y moves on
			// by the label's text width plus spacing.
			if (mode == 0)
			{
				this.toLabel = new ELabel("\u5230");
				this.toLabel.added(this, y, lastY);
				y += EBeanUtilities.getTextWidth(
						"\u5230", UIConstants.FONT, 0, 0) + SearchGeometry.spacing;

				this.upperBox = new ERange(secondValue, SearchGeometry.pairRangeWidth, 4112);
				this.upperBox.setAbsolute(true);
				this.upperBox.setPrefix("Criteria Box");
				this.upperBox.added(this, y, lastY, null, -1, dialog);
				this.upperBox.setChangeListener(this);
				this.upperBox.editor.addKeyListener(this);
				this.upperBox.editor.getDocument().addTextEventListener(this);

				y += SearchGeometry.pairRangeWidth + SearchGeometry.spacing;
			}
			break;

		case 22:
			// Index 1 of cellValueBox marks a text rule, and index 2 below marks a date rule.
			this.cellValueBox.setSelectedIndex(1);
			width = SearchGeometry.rangeWidth;

			this.criteriaBox = new ERange(firstValue, width,
					4112);
			this.criteriaBox.setAbsolute(true);
			this.criteriaBox.setPrefix("Criteria Box");
			this.criteriaBox.added(this, y, lastY, null, 0, dialog);
			this.criteriaBox.setChangeListener(this);
			this.criteriaBox.editor.addKeyListener(this);
			this.criteriaBox.editor.getDocument().addTextEventListener(this);

			y += width + SearchGeometry.spacing;
			break;

		case 26:
			this.cellValueBox.setSelectedIndex(2);
			String[] items =
			{ "\u6628\u5929", "\u4eca\u5929", "\u660e\u5929", "\u6700\u8fd17\u5929",
					"\u4e0a\u5468", "\u672c\u5468", "\u4e0b\u5468", "\u4e0a\u6708",
					"\u672c\u6708", "\u4e0b\u6708" };
			this.operatorBox = new EComboBox(items, SearchGeometry.conditionBoxWidth);
			this.operatorBox.added(this, y, lastY, null, -1, dialog);
			this.operatorBox.setPrefix("Condition Box");
			this.operatorBox.addActionListener(this);

			y += SearchGeometry.conditionBoxWidth + SearchGeometry.spacing;
			// The item listener is added after the first selection is set, so setting that
			// selection cannot reach itemStateChanged.
			this.operatorBox.setSelectedIndex(0);
			this.operatorBox.addItemListener(this);
			break;

		default:
			break;
		}

		ELabel label = new ELabel(text);
		label.added(this, y, lastY);
		String[] al =
		{ "\u6d45\u7ea2\u586b\u5145\u8272\u6df1\u7ea2\u8272\u6587\u672c",
				"\u9ec4\u586b\u5145\u8272\u6df1\u9ec4\u8272\u6587\u672c",
				"\u7eff\u586b\u5145\u8272\u6df1\u7eff\u8272\u6587\u672c", "\u6d45\u7ea2\u8272\u586b\u5145", "\u7ea2\u8272\u6587\u672c",
				"\u7ea2\u8272\u8fb9\u6846", "\u81ea\u5b9a\u4e49\u683c\u5f0f..." };
		// Width of the first format entry plus padding and button width; for example, 100 + 3×4 +
		// 18 = 130, and strWidth takes the larger of this and the minimum width.
		int tempWidth = TextMeasure.textWidth(
				"\u6d45\u7ea2\u586b\u5145\u8272\u6df1\u7ea2\u8272\u6587\u672c") + 3 * LayoutMetrics.comboPadding + LayoutMetrics.comboButtonWidth;
		int strWidth = tempWidth > SearchGeometry.formatBoxMinWidth ? tempWidth : SearchGeometry.formatBoxMinWidth;
		// The format combo starts past the label's text width plus a gap.
		int y1 = y + EBeanUtilities.getTextWidth(
				text, UIConstants.FONT, 0, 0) + SearchGeometry.gap;
		this.ruleTypeBox = new EComboBox(al, strWidth);
		this.ruleTypeBox.setPrefix("Condition Box");
		this.ruleTypeBox.added(this, y1, lastY, null, -1, dialog);
		this.ruleTypeBox.addActionListener(this);

		// Preferred height ends one combo height plus a gap below the control row, and the width
		// ends one margin past the format combo.
		y = lastY + LayoutMetrics.comboHeight + SearchGeometry.gap;
		int contentWidth = y1 + strWidth + SearchGeometry.margin;

		Dimension prefSize = new Dimension(contentWidth, y);
		setPreferredSize(prefSize);
	}

	@Override
	public ConditionalRule buildRule(ConditionalRule rule)
	{
		// The superclass fills in the rule first, then the style index is resolved from the
		// selected format entry and also kept in formatIndex.
		ConditionalRule result = super.buildRule(rule);
		this.formatIndex = resolveFormatIndex(getRuleType(),
				this.dialog, this.context, this.context.getWorkbook().getMainControl());
		result.setStyleIndex(this.formatIndex);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if (e.getSource() == this.ruleTypeBox)
		{
			int selected = this.ruleTypeBox.getSelectedIndex();
			// Preset entries 0 to 5 reset and then update; entry 6 resets only after the format
			// dialog closes.
			if (selected != 6)
				((CellStyle) dialog).updateState(CellStyle.STATE_RESET);

			switch (selected)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				((CellStyle) dialog).updateState(CellStyle.STATE_UPDATE);
				break;
			case 6:
				CellFormatDialog formatDlg = new CellFormatDialog(this.dialog,
						this.context, this.context.getWorkbook().getMainControl());
				formatDlg.show();
				((CellStyle) dialog).updateState(CellStyle.STATE_RESET);
				// customFormat is registered before UPDATE runs, so the update sees the newly
				// registered style.
				customFormat = this.context.getWorkbook().getStyleManager()
						.register(formatDlg.getFormatState());
				((CellStyle) dialog).updateState(CellStyle.STATE_UPDATE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int getRuleType()
	{
		// Returns the index of the format choice, not of the operator.
		return this.ruleTypeBox.getSelectedIndex();
	}

	@Override
	protected void setGeometry(ConditionalRule rule, int type, int comparator,
			int firstColumn, int firstRow, int lastColumn)
	{
		// Stores the comparator, first column, first row and last column in the inherited text,
		// left, top and width fields; rule and type are not used.
		this.text = comparator;
		this.left = firstColumn;
		this.top = firstRow;
		this.width = lastColumn;
	}

	@Override
	public void release()
	{
		// After this call getRuleType and the format-combo handler cannot be used, since
		// ruleTypeBox is null.
		super.release();
		this.ruleTypeBox = null;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A NumberFormatException raised during the refresh is caught and ignored, so the listener
		// returns normally.
		try
		{
			((CellStyle) dialog).updateState(CellStyle.STATE_RESET);
			((CellStyle) dialog).updateState(CellStyle.STATE_UPDATE);
		}
		catch (NumberFormatException nfe)
		{
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Same reset-then-update refresh as for date choices, run when a range box reports a
		// change.
		try
		{
			((CellStyle) dialog).updateState(CellStyle.STATE_RESET);
			((CellStyle) dialog).updateState(CellStyle.STATE_UPDATE);
		}
		catch (NumberFormatException nfe)
		{
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Refreshes after the key is released, once the editor text already includes the
		// keystroke.
		this.refreshRule();
	}

	@Override
	public void onTextInserted(TextEvent event)
	{
		// Inserts and removes refresh the rule, while changed and updated events do nothing.
		this.refreshRule();
	}

	@Override
	public void onTextRemoved(TextEvent event)
	{
		this.refreshRule();
	}

	@Override
	public void onTextChanged(TextEvent event)
	{
	}

	@Override
	public void onTextUpdated(TextEvent event)
	{
	}

	private void refreshRule()
	{
		// Only criteriaBox is checked: when it is empty no refresh happens, even if upperBox was
		// edited.
		if (this.criteriaBox.getText().length() == 0)
			return;

		try
		{
			((CellStyle) dialog).updateState(CellStyle.STATE_RESET);
			((CellStyle) dialog).updateState(CellStyle.STATE_UPDATE);
		}
		catch (NumberFormatException nfe)
		{
		}
	}
}
