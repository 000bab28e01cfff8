/*
 * Modal dialog that edits one filter rule for a pivot field: the user picks a comparison and one
 * or two operands, and on confirmation the rule is filled in, attached to the field and the host
 * view is refreshed. The constructor resolves the field through the host's pivot view, then
 * buildUi lays out the condition list and one of two input layouts chosen by type: plain text
 * fields plus a data-field selector for value filters, or editable combo boxes listing the field's
 * items for label and date filters. Changing the condition shows or hides the second operand. OK
 * validates the input for the type, turns the chosen list position into operator codes, and stores
 * a type-specific condition code (selected index plus 4, 18 or 26) in the rule.
 */
package app.filter.menu;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.MainFrame;
import emo.system.MessageBox;
import game.commonkit.SheetUtils;
import sheet.formula.text.FormulaUtil;
import ui.LayoutMetrics;
import app.filter.rule.SheetView;
import app.filter.ui.FilterRule;
import app.sheet.filter2.FilterColumn;
import app.pivot.FormulaEvaluator;
import app.format2.CellStyle2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class FilterDialog extends EDialog implements ActionListener {
	private static final long serialVersionUID = 12013234454L;

	private EComboBox conditionBox;
	private EComboBox valueBox;
	private EComboBox fieldBox;
	private EComboBox secondValueBox;

	private SheetView dataContext;
	private FilterRule filterItem;
	private FilterColumn fieldInfo;

	private ETextField firstValueField;
	private ETextField secondValueField;
	private ELabel andLabel;

	/**
	 * Condition code already stored in the rule; it is compared with index to decide whether the
	 * rule's saved operands prefill the inputs.
	 */
	private int currentIndex;
	/**
	 * Condition code the dialog was opened for, or -1; selectCurrentCondition subtracts the
	 * per-type offset from it to preselect the list entry.
	 */
	private int index;
	// 5: label filter, 6: value filter, 7 and 8: date filter
	private byte type;

	/**
	 * Shared by every instance: the value init returns is kept here and passed back on the next
	 * build, so it carries over between dialogs.
	 */
	private static int lastPosition;

	private MainFrame host;

	public FilterDialog(Frame frame, FilterRule rule, FilterColumn column, int index, byte sheetType,
			MainFrame context) {
		super(frame, true);
		this.filterItem = rule;
		// The host must be a FormulaEvaluator. The field is looked up again in the view's field
		// manager by the column's index, so later edits go to the view's field object rather than
		// to the column that was passed in.
		this.dataContext = ((FormulaEvaluator) context).getPivotSettings().getView();
		this.fieldInfo = dataContext.getFieldManager().getField(column.findIndex());
		this.currentIndex = rule.getCondition();
		this.index = index;
		this.type = sheetType;
		this.host = context;
		buildUi();
	}

	private void buildUi() {
		setTitle(buildTitle());
		// Width of two input columns plus the gap between them and the left indent. The title and
		// the button positions are laid out from it.
		int dialogWidth = 2 * LayoutMetrics.fieldWidth + LayoutMetrics.gap + LayoutMetrics.indent;
		ETitle title = new ETitle("显示符合以下条件的项目:", dialogWidth);
		title.added(this.panel, 0, 0);

		conditionBox = new EComboBox(getConditionNames(), LayoutMetrics.fieldWidth);
		conditionBox.setMaximumRowCount(6);
		conditionBox.setPrefix("条件一");
		conditionBox.added(this.panel, LayoutMetrics.indent, LayoutMetrics.rowHeight, null, 0, this);
		conditionBox.addActionListener(this);

		// Type 6 gets numeric text fields and a data-field selector. Every other type gets
		// editable item lists; type 5 also shows the two wildcard hints on rows 3 and 4.
		if (type == 6) {
			buildStandardInputs();
		} else if (type == 5) {
			buildEditableInputs();
			ELabel singleLabel = new ELabel("可用 ? 代表单个字符");
			singleLabel.added(this.panel, 0, 3 * LayoutMetrics.rowHeight);
			ELabel multiLabel = new ELabel("可用 * 代表任意多个字符");
			multiLabel.added(this.panel, 0, 4 * LayoutMetrics.rowHeight);
		} else {
			buildEditableInputs();
		}

		andLabel = new ELabel("与");
		andLabel.added(this.panel, LayoutMetrics.indent + LayoutMetrics.fieldWidth + LayoutMetrics.gap,
				2 * LayoutMetrics.rowHeight);
		// The "与" label sits between the two operand rows and is shown only for the two range
		// conditions, "介于" and "不介于".
		andLabel.setVisible(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");

		ok = new EButton("确定", this.panel,
				dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, 5 * LayoutMetrics.rowHeight,
				this);
		ok.addActionListener(this);

		cancel = new EButton("取消", this.panel, dialogWidth - LayoutMetrics.buttonWidth, 5 * LayoutMetrics.rowHeight,
				this);

		// The height covers five rows plus the bottom margin, with the OK and Cancel buttons on
		// row 5.
		lastPosition = init(lastPosition, dialogWidth, 5 * LayoutMetrics.rowHeight + LayoutMetrics.bottomMargin);
	}

	/**
	 * Builds the value-filter inputs. The first operand goes on row 1 next to the condition, the
	 * data-field selector on row 2 and the second operand on row 3. The second operand is disabled
	 * unless a range condition is selected.
	 */
	private void buildStandardInputs() {
		selectCurrentCondition();
		firstValueField = new ETextField(getInitialValue(true), LayoutMetrics.fieldWidth);
		firstValueField.setPrefix("标准一");
		firstValueField.added(this.panel,
				LayoutMetrics.indent + LayoutMetrics.fieldWidth + LayoutMetrics.gap,
				LayoutMetrics.rowHeight, null, 0, this);
		firstValueField.requestFocusInWindow();

		secondValueField = new ETextField(getInitialValue(false), LayoutMetrics.fieldWidth);
		secondValueField.added(this.panel,
				LayoutMetrics.indent + LayoutMetrics.fieldWidth + LayoutMetrics.gap,
				3 * LayoutMetrics.rowHeight, null, 0, this);
		secondValueField.setEnabled(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");

		String[] fields = new String[0];
		// Fetches the view again through the host when it is null, so the field-name lookup below
		// does not fail.
		if (dataContext == null) {
			dataContext = ((FormulaEvaluator) host).getPivotSettings().getView();
		}
		// With no item group the selector is built from an empty array and has no entries.
		if (dataContext.getFieldManager().getItemGroup() != null) {
			fields = dataContext.getFieldManager().getDataFieldNames();
		}
		fieldBox = new EComboBox(fields, LayoutMetrics.fieldWidth);
		fieldBox.added(this.panel,
				LayoutMetrics.indent,
				2 * LayoutMetrics.rowHeight,
				new ELabel("使用字段(G):", 'G'),
				-1,
				this);
		// A stored data field index of -1 means none was chosen yet, so the first data field is
		// preselected.
		fieldBox.setSelectedIndex(filterItem.getDataFieldIndex() == -1 ? 0 : filterItem.getDataFieldIndex());

	}

	/**
	 * Both operand boxes list the field's display items and can also be typed into. The second box
	 * is visible only for the range conditions, but it is always enabled, so it is ready as soon
	 * as it is shown.
	 */
	private void buildEditableInputs() {
		selectCurrentCondition();
		valueBox = new EComboBox(new DefaultComboBoxModel<String>(this.getFieldNames()), LayoutMetrics.fieldWidth);
		valueBox.setMaximumRowCount(6);
		valueBox.setEditable(true);
		valueBox.editor.setText(getInitialValue(true));
		valueBox.added(this.panel, LayoutMetrics.indent + LayoutMetrics.fieldWidth + LayoutMetrics.gap,
				LayoutMetrics.rowHeight, null, 0, this);
		valueBox.editor.grabFocus();

		secondValueBox = new EComboBox(new DefaultComboBoxModel<String>(this.getFieldNames()),
				LayoutMetrics.fieldWidth);
		secondValueBox.setMaximumRowCount(6);
		secondValueBox.setEditable(true);
		secondValueBox.setVisible(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");
		secondValueBox.setEnabled(true);
		secondValueBox.editor.setText(getInitialValue(false));
		secondValueBox.added(this.panel,
				LayoutMetrics.indent + LayoutMetrics.fieldWidth + LayoutMetrics.gap,
				3 * LayoutMetrics.rowHeight,
				null, 0, this);
	}

	/**
	 * Reverses the offsets used when saving. For example, label code 16 selects entry 12 ("介于").
	 * Types other than 5, 6 and 7 leave the selection unchanged.
	 */
	private void selectCurrentCondition() {
		switch (type) {
		case 5:
			conditionBox.setSelectedIndex(index - 4);
			break;

		case 6:
			conditionBox.setSelectedIndex(index - 18);
			break;

		case 7:
			conditionBox.setSelectedIndex(index - 26);
			break;
		}
	}

	/**
	 * Returns the saved operand only when the dialog opens without a specific condition (-1) or
	 * for the condition the rule already holds. Otherwise the field starts empty. Date types pass
	 * the stored serial number through formatDate.
	 */
	private String getInitialValue(boolean isFirst) {
		String result = "";
		if (type == 5) {
			if (isFirst) {
				if (filterItem.getFirstLabel() != null && (index == -1 || index == currentIndex)) {
					result = filterItem.getFirstLabel();
				}
			} else {
				if (filterItem.getSecondLabel() != null && (index == -1 || index == currentIndex)) {
					result = filterItem.getSecondLabel();
				}
			}
		} else if (type == 6) {
			if (isFirst) {
				if (filterItem.getFirstValue() != null && (index == -1 || index == currentIndex)) {
					result = filterItem.getFirstValue();
				}
			} else {
				if (filterItem.getFirstValue() != null && (index == -1 || index == currentIndex)) {
					result = filterItem.getSecondValue();
				}
			}
		} else {
			if (isFirst) {
				if (filterItem.getFirstValue() != null && (index == -1 || index == currentIndex)) {
					result = formatDate(filterItem.getFirstValue());
				}
			} else {
				if (filterItem.getFirstValue() != null && (index == -1 || index == currentIndex)) {
					result = formatDate(filterItem.getSecondValue());
				}
			}
		}
		return result;
	}

	private String buildTitle() {
		String title = "";
		// Wraps the field's display name in parentheses and appends it to the type's title, for
		// example "值筛选(Amount)".
		String suffix = new StringBuilder("(").append(fieldInfo.getDisplayName()).append(")").toString();
		switch (type) {
		case 5:
			title = "标签筛选";
			break;
		case 6:
			title = "值筛选";
			break;

		case 7:
		case 8:
			title = "日期筛选";
			break;
		}
		return title.concat(suffix);
	}

	/**
	 * The 1-based position of each entry is the operator code stored on OK. For label and value
	 * filters, 1 to 6 are equal, not equal, greater, greater or equal, less, less or equal. The
	 * four starts/ends entries drop their last six characters, for example "开头是(I)..." has 9
	 * characters and becomes "开头是". Any type other than 5 to 8 returns null.
	 */
	private String[] getConditionNames() {
		String[] items = null;
		switch (type) {
		case 5:
			items = new String[] {
					"等于",
					"不等于",
					"大于",
					"大于等于",
					"小于",
					"小于等于",
					"开头是(I)...".substring(0, "开头是(I)...".length() - 6),
					"开头不是(T)...".substring(0, "开头不是(T)...".length() - 6),
					"结尾是(T)...".substring(0, "结尾是(T)...".length() - 6),
					"结尾不是(H)...".substring(0, "结尾不是(H)...".length() - 6),
					"包含",
					"不包含",
					"介于",
					"不介于"
			};
			break;

		case 6:
			items = new String[] {
					"等于",
					"不等于",
					"大于",
					"大于等于",
					"小于",
					"小于等于",
					"介于",
					"不介于"
			};
			break;

		case 7:
		case 8:
			items = new String[] {
					"等于",
					"不等于",
					"在以下日期之前",
					"在以下日期之前或与之相同",
					"在以下日期之后",
					"在以下日期之后或与之相同",
					"介于",
					"不介于"
			};
			break;
		}
		return items;
	}

	private String[] getFieldNames() {
		// Passes true to getDisplayValues and copies the resulting Vector into an array for the
		// combo box models.
		Vector<String> v = fieldInfo.getDisplayValues(true);
		String[] fields = v.toArray(new String[v.size()]);
		return fields;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only the range entries need a second operand. Value filters enable their second text
		// field; the other types show or hide the second box together with the "与" label.
		if (event.getSource() == conditionBox) {
			if (secondValueField != null) {
				secondValueField.setEnabled(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");
			}
			if (secondValueBox != null) {
				andLabel.setVisible(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");
				secondValueBox.setVisible(conditionBox.getSelectedText() == "介于" || conditionBox.getSelectedText() == "不介于");
			}
		}

		if (event.getSource() == ok) {
			if (type == 5) {
				// Converts to the 1-based operator code, so entries 7 to 12 are the
				// starts/ends/contains family and 13 and 14 are the ranges.
				int option = conditionBox.getSelectedIndex() + 1;
				int kind = option;
				int sub = 0;
				boolean flag = false;

				String text = valueBox.editor.getText();
				// an empty text with a starts/ends/contains condition matches everything
				if (text.length() == 0 && (option >= 7 && option <= 12)) {
					// Odd options (starts with, ends with, contains) become 1 and even options
					// (their negations) become 2. The text "*" is stored as the first value, while
					// the first label keeps what the user typed.
					option = ((option & 1) != 0) ? 1 : 2;
					text = "*";
				}

				// "between" becomes two conditions joined by "and", "not between" two joined by "or"
				if (option == 13) {
					kind = 4;
					sub = 6;
					flag = true;
				} else if (option == 14) {
					kind = 5;
					sub = 3;
				}

				filterItem.setFirstOperator(kind);
				filterItem.setSecondOperator(sub);
				filterItem.setFirstLabel(valueBox.editor.getText());
				filterItem.setFirstValue(text);
				filterItem.setSecondValue(secondValueBox.editor.getText());
				filterItem.setSecondLabel(secondValueBox.editor.getText());
				// Label condition codes run from 4 to 17. Both the label and the value are stored
				// for each operand; selectCurrentCondition and getInitialValue read them back the
				// next time the dialog opens.
				filterItem.setCondition((byte) (conditionBox.getSelectedIndex() + 4));
				filterItem.setFieldIndex(fieldInfo.findIndex());
				filterItem.setAnd(flag);
				fieldInfo.addRule(filterItem);

			} else if (type == 6) {
				int option = conditionBox.getSelectedIndex() + 1;
				int kind = option;
				int sub = 0;
				boolean flag = false;

				// The first operand is checked before anything is written, so a failed check
				// returns with the rule unchanged and the dialog still open.
				String first = firstValueField.getText().trim();
				if (!isValidNumber(first)) {
					MessageBox.show("w11843");
					firstValueField.requestFocus();
					return;
				}

				if (option > 6) {
					String second = secondValueField.getText().trim();
					if (!isValidNumber(second)) {
						MessageBox.show("w11843");
						secondValueField.requestFocus();
						return;
					} else if (FormulaUtil.parseNumber(first, null) >= FormulaUtil.parseNumber(second, null)) {
						MessageBox.show("w11844");
						secondValueField.requestFocus();
						return;
					}
					if (option == 7) {
						kind = 4;
						sub = 6;
						flag = true;
					} else {
						kind = 5;
						sub = 3;
					}
				}

				filterItem.setFirstValue(firstValueField.getText().trim());
				filterItem.setSecondValue(secondValueField.getText().trim());

				filterItem.setFirstOperator(kind);
				filterItem.setSecondOperator(sub);
				filterItem.setAnd(flag);

				fieldInfo.setIconIndex(fieldBox.getSelectedIndex());
				// Besides the rule, the field's icon index is set to the chosen data field and the
				// field is marked inverted.
				fieldInfo.setInverted(true);
				filterItem.setDataFieldIndex(fieldBox.getSelectedIndex());
				// Value condition codes run from 18 to 25.
				filterItem.setCondition((byte) (conditionBox.getSelectedIndex() + 18));
				filterItem.setFieldIndex(fieldInfo.findIndex());
				fieldInfo.addRule(filterItem);

			} else {
				int option = conditionBox.getSelectedIndex() + 1;
				int kind = option;
				int sub = 0;
				boolean flag = false;
				Double firstValue = null;
				Double secondValue = null;

				String first = valueBox.editor.getText().trim();
				if (!isValidDate(first)) {
					MessageBox.show("w11846");
					valueBox.editor.requestFocus();
					return;
				}

				// The date is parsed to a serial number and rounded half-up to five decimals, for
				// example 45000.123456 becomes 45000.12346. The second operand is stored without
				// this rounding.
				double number = FormulaUtil.parseDate(first, null);
				firstValue = new BigDecimal(number).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
				// Date entries 3 and 4 (before, before or same) map to codes 5 and 6 (less, less
				// or equal). Entries 5 and 6 (after, after or same) map to 3 and 4. For example,
				// "在以下日期之后" is option 5 and becomes code 3.
				if (option > 2 && option < 5) {
					kind = option + 2;
				} else if (option > 4 && option < 7) {
					kind = option - 2;
				} else if (option > 6) {
					String second = secondValueBox.editor.getText().trim();
					if (!isValidDate(second)) {
						// An invalid second date shows a different message key from an invalid
						// first date.
						MessageBox.show("w11839");
						secondValueBox.editor.requestFocus();
						return;
					} else if (FormulaUtil.parseDate(first, null) >= FormulaUtil.parseDate(second, null)) {
						MessageBox.show("w11844");
						secondValueBox.editor.requestFocus();
						return;
					} else {
						secondValue = FormulaUtil.parseDate(second, null);
					}
					if (option == 7) {
						kind = 4;
						sub = 6;
						flag = true;
					} else {
						kind = 5;
						sub = 3;
					}
				}
				filterItem.setFirstValue(firstValue);
				filterItem.setSecondValue(secondValue);
				filterItem.setFirstOperator(kind);
				filterItem.setSecondOperator(sub);
				filterItem.setAnd(flag);
				// Date condition codes run from 26 to 33. Only this branch also calls linkRelated
				// after adding the rule to the field.
				filterItem.setCondition((byte) (conditionBox.getSelectedIndex() + 26));
				filterItem.setFieldIndex(fieldInfo.findIndex());
				fieldInfo.addRule(filterItem);
				fieldInfo.linkRelated(fieldInfo, filterItem, false);
			}

			// The host is refreshed in mode 2 with no second argument, and its handler is updated,
			// before the dialog closes. Validation failures return earlier and skip both steps.
			if (this.host != null) {
				((FormulaEvaluator) this.host).refreshTarget(dataContext, null, 2);
				((FormulaEvaluator) this.host).getHandler().update(null);
			}
			this.close();
		}
	}

	private boolean isValidNumber(String text) {
		if (text == null || text.length() == 0)
			return false;
		double value = FormulaUtil.parseNumber(text, null);
		// false only for NaN
		if (value == value) {
			return true;
		}
		return false;
	}

	private boolean isValidDate(String text) {
		if (text == null || text.length() == 0)
			return false;
		double value = FormulaUtil.parseDate(text, null);
		// false only for NaN
		if (value == value) {
			return true;
		}
		return false;
	}

	@Override
	protected void extraAction() {
		// Releases the widgets and model objects the dialog held; andLabel and host are not
		// cleared.
		conditionBox = null;
		valueBox = null;
		fieldBox = null;
		secondValueBox = null;
		firstValueField = null;
		secondValueField = null;
		dataContext = null;
		filterItem = null;
		fieldInfo = null;
	}

	/**
	 * Turns a stored serial number back into display text. Text that does not parse gives an empty
	 * string. The base format comes from the sheet column when the field is a hidden link,
	 * otherwise from the field's own format type.
	 */
	private String formatDate(String source) {
		String result = "";

		double value = FormulaUtil.parseNumber(source, null);
		if (source != null && value == value) {
			CellStyle2 fmt = new CellStyle2(host.getWorkbook());
			if (fieldInfo.isHiddenLink()) {
				int column = fieldInfo.getColumnIndex();
				fmt.setBaseFormat(host.getActiveSheet().getModel().getColumn(column).getNumberFormat());
			} else {
				fmt.setBaseFormat(fieldInfo.getFormatType());
			}
			// A whole number such as 45000 gets a date-only pattern, and a fraction such as
			// 45000.5 also shows the time.
			String pattern = (value % 1 == 0) ? "yyyy/m/d" : "yyyy/m/d h:mm:ss";
			fmt.setPattern(pattern);
			result = SheetUtils.toDisplayString(host.getWorkbook().getFormatContext(), value, fmt);
		}
		return result;
	}
}
