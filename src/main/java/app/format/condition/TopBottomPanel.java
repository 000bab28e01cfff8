/*
 * Edits a top or bottom ranking rule: a combo chooses top or bottom, a text field takes the number
 * and a check box makes it a percentage. loadFormat maps a rule's subtype onto these controls,
 * validate checks the number and stores it, and applyFormat writes kind 5 with a subtype from 8 to
 * 11 and the last stored limit.
 */
package app.format.condition;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.sheet.range.ConditionalRule;
import ui.LayoutMetrics;
import app.panel.geometry.SearchGeometry;

import java.awt.Dimension;
import java.awt.Font;

public class TopBottomPanel extends RulePanelBase {
	private int percentLimit = 10;
	private int valueLimit = 10;
	protected EComboBox typeCombo;
	protected ETextField valueField;

	protected ECheckBox percentCheck;

	public TopBottomPanel(CellFormatPanel owner) {
		this(owner.dialogParent, -1);
	}

	/**
	 * initLayout is overridable and runs from this constructor, so an override sees only its
	 * parameters, not fields its own class's constructor sets later.
	 */
	public TopBottomPanel(EDialog dialog, int style) {
		initLayout(dialog, style);
	}

	protected void initLayout(EDialog dialog, int style) {
		int x = SearchGeometry.margin;
		int y = LayoutMetrics.topMargin;
		ELabel desc = new ELabel("为以下排名内的值设置格式(O):", 'O');
		desc.added(this, x, y);

		y += LayoutMetrics.labelHeight + SearchGeometry.gap;
		String[] items = {"前", "后"};
		typeCombo = new EComboBox(items, SearchGeometry.comboWidth);
		typeCombo.setTitleLabel(desc);
		typeCombo.added(this, x, y, null, -1, dialog);
		typeCombo.setPrefix("Condition Box");

		x += SearchGeometry.comboWidth + SearchGeometry.gap;
		valueField = new ETextField("10", SearchGeometry.fieldWidth);
		valueField.added(this, x, y);

		x += SearchGeometry.fieldWidth + SearchGeometry.gap;
		percentCheck = new ECheckBox("所选范围的百分比(G)", false, 'G', dialog);
		percentCheck.added(this, x, y);
		y += LayoutMetrics.comboHeight + SearchGeometry.gap * 3;
		int width = EBeanUtilities.getTextWidth("预览:", UIConstants.FONT,
				Font.PLAIN, 0)
				+ SearchGeometry.labelPadding * 4 + SearchGeometry.previewWidth + LayoutMetrics.buttonWidth
				+ SearchGeometry.margin * 2;
		setPreferredSize(new java.awt.Dimension(width, y));
	}

	protected void loadFormat(ConditionalRule format, final int formatType, int startRow, int startCol, int totalRows, int totalCols) {
		// A missing rule, or one of another kind, resets the controls to top 10 by count.
		if (format == null) {
			typeCombo.setSelectedIndex(0);
			valueField.setText("10");
			percentCheck.setSelected(false);
		} else if (format.getKind() == formatType) {
			int type = format.getSubType();
			typeCombo.setSelectedIndex(formatIndexFor(type));
			valueField.setText(format.getValue().toString());
			// Subtypes 10 and 11 are the percentage forms; for example 11 gives the second combo
			// entry with the box ticked.
			boolean isPct = (type == 10 || type == 11);
			percentCheck.setSelected(isPct);
		} else {
			typeCombo.setSelectedIndex(0);
			valueField.setText("10");
			percentCheck.setSelected(false);
		}
	}

	protected boolean validateInput() {
		return this.validate(true);
	}

	/**
	 * Percentages must be 1 to 100 and counts 1 to 1000; a valid number is stored in the matching
	 * limit and gives true. With showErrorDialog false an invalid or unparsable number also gives
	 * true and leaves the stored limit as it was.
	 */
	protected boolean validate(boolean showErrorDialog) {
		try {
			int limit;
			if (percentCheck.isSelected()) {
				limit = Integer.parseInt(valueField.getText());
				if (limit < 1 || limit > 100) {
					if (showErrorDialog) {
						MessageBox.show("w11605");
						return false;
					}
				} else {
					this.percentLimit = limit;
					return true;
				}
			} else {
				limit = Integer.parseInt(valueField.getText());
				if (limit < 1 || limit > 1000) {
					if (showErrorDialog) {
						MessageBox.show("w11606");
						return false;
					}
				} else {
					this.valueLimit = limit;
					return true;
				}
			}
		} catch (NumberFormatException e) {
			if (showErrorDialog) {
				if (percentCheck.isSelected()) {
					MessageBox.show("w11605");
					return false;
				}
				MessageBox.show("w11606");
				return false;
			}
		}
		return true;
	}


	/**
	 * The value comes from the limit stored by the last successful validate, not from the field,
	 * so validateInput must run first; before that it is 10.
	 */
	public ConditionalRule applyFormat(ConditionalRule format) {
		format.setKind(5);
		format.setOperator(0);
		format.setSubType(computeFormatCode());

		if (percentCheck.isSelected()) {
			try {
				format.setValue(this.percentLimit);
			} catch (NumberFormatException ignored) {
				format.setValue(this.percentLimit);
			}
		} else {
			format.setValue(this.valueLimit);
		}
		return format;
	}

	/**
	 * Top gives 8, or 10 as a percentage; bottom gives 9, or 11; formatIndexFor maps these back,
	 * with unknown codes falling to the first entry.
	 */
	private int computeFormatCode() {
		if (typeCombo.getSelectedIndex() == 0) {
			return percentCheck.isSelected() ? 10 : 8;
		}
		return percentCheck.isSelected() ? 11 : 9;
	}

	private int formatIndexFor(int formatCode) {
		switch (formatCode) {
			case 8:
			case 10:
				return 0;
			case 9:
			case 11:
				return 1;
		}
		return 0;
	}

	public void release() {
		typeCombo = null;
		percentCheck = null;
		if (valueField != null) valueField.clearReference();
		valueField = null;
	}

	public int getStyleIndex() {
		return 0;
	}
}
