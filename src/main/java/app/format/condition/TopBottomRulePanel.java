/*
 * Specialises the ranking rule editor for a fixed rule type from 8 to 11: the layout shows a
 * heading, a spinner for the number and a style combo of preset looks plus a custom entry. The
 * inherited top/bottom combo and percentage box are set from the type rather than chosen by the
 * user, so the inherited validate and subtype code give matching results. Changes in the spinner
 * or the style combo are reported to the owning dialog between begin and end update calls.
 */
package app.format.condition;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import game.commonkit.TextMeasure;

import app.sheet.range.ConditionalRule;
import ui.LayoutMetrics;
import app.panel.geometry.SearchGeometry;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TopBottomRulePanel extends TopBottomPanel implements ActionListener, ChangeListener {

	private EComboBox styleCombo;
	private EDialog dialog;
	private SheetModel2 sheet;
	private int ruleType;
	private int formatIndex = -1;

	public TopBottomRulePanel(EDialog owner, SheetModel2 sheet,
							  int type) {
		super(owner, type);
		this.dialog = owner;
		this.sheet = sheet;
		this.ruleType = type;
	}

	@Override
	protected void initLayout(EDialog owner, int type) {
		int x = SearchGeometry.margin;
		int y = LayoutMetrics.topMargin;
		String ruleStr = "";
		String suffixLabel = "";
		// Types 8 and 10 describe the largest values, 9 and 11 the smallest; the percentage types
		// 10 and 11 add a percent sign to the suffix.
		switch (type) {
			case 8:
				ruleStr = "为值最大的那些单元格设置格式:";
				suffixLabel = "设置为";
				break;
			case 9:
				ruleStr = "为值最小的那些单元格设置格式:";
				suffixLabel = "设置为";
				break;
			case 10:
				ruleStr = "为值最大的那些单元格设置格式:";
				suffixLabel = "％ , 设置为";
				break;
			case 11:
				ruleStr = "为值最小的那些单元格设置格式:";
				suffixLabel = "％ , 设置为";
				break;
			default:
				break;
		}
		ELabel desc = new ELabel(ruleStr);
		desc.setFont(desc.getFont().deriveFont(Font.BOLD));
		desc.added(this, x, y);

		y += LayoutMetrics.labelHeight + SearchGeometry.gap * 2;
		String[] typeItems = {"前", "后"};

		this.typeCombo = new EComboBox(typeItems, SearchGeometry.comboWidth);
		typeCombo.setTitleLabel(desc);
		this.typeCombo.setPrefix("Condition Box");
		ESpinner spinner = new ESpinner(10.0D, 1.0D, SearchGeometry.comboWidth, 0, null,
				null, 4243);
		this.valueField = spinner.getEditor();

		// The spinner's editor becomes valueField; percentages allow 1 to 100 in three characters,
		// counts 1 to 9999 in four.
		if ((type == 10)
				|| (type == 11)) {
			this.valueField.setLimit(3);
			spinner.setLimit(1.0D, 100.0D, true, false, 0.0D);
		} else {
			this.valueField.setLimit(4);
			spinner.setLimit(1.0D, 9999.0D, true, false, 0.0D);
		}
		spinner.added(this, x, y);
		spinner.addChangeListener(this);

		x += SearchGeometry.comboWidth + SearchGeometry.gap;

		ELabel suffix = new ELabel(suffixLabel);
		suffix.added(this, x, y);

		this.percentCheck = new ECheckBox("所选范围的百分比(G)", false, 'G', owner);

		switch (type) {
			case 8:
				this.typeCombo.setSelectedIndex(0);
				this.percentCheck.setSelected(false);
				break;
			case 9:
				this.typeCombo.setSelectedIndex(1);
				this.percentCheck.setSelected(false);
				break;
			case 10:
				this.typeCombo.setSelectedIndex(0);
				this.percentCheck.setSelected(true);
				break;
			case 11:
				this.typeCombo.setSelectedIndex(1);
				this.percentCheck.setSelected(true);
				break;
			default:
				break;
		}

		String[] items = {"浅红填充色深红色文本", "黄填充色深黄色文本", "绿填充色深绿色文本",
				"浅红色填充", "红色文本", "红色边框", "自定义格式..."};

		// The style combo is as wide as its first preset text plus insets and arrow, but never
		// narrower than styleComboWidth.
		int width = TextMeasure.textWidth("浅红填充色深红色文本") + 3 * LayoutMetrics.textInset + LayoutMetrics.arrowWidth;

		width = width > SearchGeometry.styleComboWidth ? width : SearchGeometry.styleComboWidth;

		x += EBeanUtilities.getTextWidth(suffixLabel, UIConstants.FONT, Font.PLAIN, 0) + SearchGeometry.gap;


		this.styleCombo = new EComboBox(items, width);
		styleCombo.setPrefix("Condition Box");
		this.styleCombo.added(this, x, y, null, -1, owner);
		this.styleCombo.addActionListener(this);

		// Preferred size ends one gap below the row and one margin right of the style combo.
		y += LayoutMetrics.comboHeight + SearchGeometry.gap;
		x += width;
		x += SearchGeometry.margin;
		this.setPreferredSize(new Dimension(x, y));
	}

	public ConditionalRule applyFormat(ConditionalRule format) {
		// Re-syncs the inherited controls from ruleType before the inherited applyFormat computes
		// the subtype, so type 10, for example, becomes top with the percentage box ticked and
		// yields subtype 10.
		switch (ruleType) {
			case 8:
				this.typeCombo.setSelectedIndex(0);
				this.percentCheck.setSelected(false);
				break;
			case 9:
				this.typeCombo.setSelectedIndex(1);
				this.percentCheck.setSelected(false);
				break;
			case 10:
				this.typeCombo.setSelectedIndex(0);
				this.percentCheck.setSelected(true);
				break;
			case 11:
				this.typeCombo.setSelectedIndex(1);
				this.percentCheck.setSelected(true);
				break;
			default:
				break;
		}

		format = super.applyFormat(format);
		this.formatIndex = resolveFormatIndex(getStyleIndex(), dialog, sheet, sheet
				.getSheet().getAppContext());
		format.setStyleIndex(this.formatIndex);

		return format;
	}

	public void actionPerformed(ActionEvent e) {
		int index = 0;
		// Entries 0 to 5 are presets and only close the update; entry 6, the custom entry, opens a
		// format dialog and records the style index countStyle gives for its result. The dialog
		// field is cast to CellStyle, so the owner must be one.
		if (e.getSource() == this.styleCombo) {
			((CellStyle) this.dialog).updateState(CellStyle.UPDATE_BEGIN);
			index = this.styleCombo.getSelectedIndex();
			switch (index) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					((CellStyle) this.dialog).updateState(CellStyle.UPDATE_END);
					break;
				case 6:
					CellFormatDialog dialog = new CellFormatDialog(
							this.dialog, this.sheet, this.sheet
							.getSheet().getAppContext());
					dialog.show();
					this.customFormatIndex = this.sheet
							.getSheet()
							.getSheetFlags().countStyle(dialog.getFormatState());
					((CellStyle) this.dialog).updateState(CellStyle.UPDATE_END);
					break;
			}
		}
	}

	@Override
	public int getStyleIndex() {
		return this.styleCombo.getSelectedIndex();
	}

	public void release() {
		super.release();
		this.styleCombo = null;
		this.dialog = null;
		this.sheet = null;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// A spinner change is only reported as an empty update to the dialog; a
		// NumberFormatException from that is ignored.
		try {
			((CellStyle) this.dialog).updateState(CellStyle.UPDATE_BEGIN);
			((CellStyle) this.dialog).updateState(CellStyle.UPDATE_END);
		} catch (NumberFormatException ne) {
		}

	}

}
