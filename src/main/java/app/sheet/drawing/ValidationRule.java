/*
 * Holds one data-validation rule: its type, operator and two bounds, each either a plain value or
 * formula storage. It also holds flags for blanks, the drop-down, the input message and the error
 * alert, and the texts that go with them. The rule saves to and loads from a single DoorData row
 * with handle 0 meaning unsaved. It compares rules strictly or by formula shape at anchor cells,
 * and shifts formula bounds through accept. The sheet view is used to compare formula shapes and
 * to turn formula bounds into text, so it must be set before either happens.
 */
package app.sheet.drawing;

import game.commonkit.SheetUtils;
import emo.doors.PairHandler;
import emo.doors.DoorData;
import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;

import app.layout.BorderMatcher;
import formula.eval.CellDrawing;
import formula.eval.FormulaFormatter;

/**
 * 数据有效性规则
 */
public class ValidationRule implements Anchored, PairHandler {

	/**
	 * 工作表视图对象，用于公式变换成文本
	 */
	private transient SpreadsheetView sheet;

	/**
	 * Row handle in the bag; 0 until save and again after delete.
	 */
	private int handle;

	/**
	 * 类型
	 */
	private int allow;

	/**
	 * 操作符
	 */
	private int operator;

	/**
	 * 最小值
	 */
	private Object minimum;

	/**
	 * 最大值
	 */
	private Object maximum;

	/**
	 * 忽略空单元格
	 */
	private boolean ignoreBlank = true;

	/**
	 * 单元格内下拉箭头标志
	 */
	private boolean showDropDown = true;

	/**
	 * 输入信息选项卡显示
	 */
	private boolean showMessage = true;

	/**
	 * 标题，输入信息
	 */
	private String title = "";

	/**
	 * 信息，输入信息
	 */
	private String message = "";

	/**
	 * 无效数据后显示出错信息
	 */
	private boolean showError = true;

	/**
	 * 提示样式
	 */
	private int alertStyle;

	/**
	 * 标题，错误提示
	 */
	private String alertTitle = "";

	/**
	 * 信息，错误提示
	 */
	private String alertMessage = "";

	/**
	 * 构造指定工作表的数据有效性规则
	 * @param sheet
	 */
	public ValidationRule(SpreadsheetView sheet) {
		this.sheet = sheet;
	}

	/**
	 * 构造数据有效性规则
	 */
	public ValidationRule() {
	}

	/**
	 * Reads the row that save writes: 0 handle, 1 allow, 2 operator, 3 minimum, 4 maximum, 5
	 * ignoreBlank, 6 showDropDown, 7 showMessage, 8 title, 9 message, 10 showError, 11 alertStyle,
	 * 12 alertTitle, 13 alertMessage. It takes the sheet view from the bag's binder.
	 */
	public ValidationRule(DoorData bag, int handle) {
		this.handle = handle;
		Object[] rule = bag.getRow(handle);
		allow = (Integer) rule[1];
		operator = (Integer) rule[2];
		minimum = rule[3];
		maximum = rule[4];
		ignoreBlank = (Boolean) rule[5];
		showDropDown = (Boolean) rule[6];
		showMessage = (Boolean) rule[7];
		title = (String) rule[8];
		message = (String) rule[9];
		showError = (Boolean) rule[10];
		alertStyle = (Integer) rule[11];
		alertTitle = (String) rule[12];
		alertMessage = (String) rule[13];
		sheet = bag.getBinder().getView();
	}

	/**
	 * Sets every field except handle, which stays 0 until save.
	 */
	public ValidationRule(SpreadsheetView view, int allow, int operator, int alertStyle, boolean ignore, boolean dropDown, boolean showMessage, boolean showError, String inputTitle, String inputMessage, String errorTitle, String errorMessage, Object min, Object max) {
		this.sheet = view;
		this.allow = allow;
		this.operator = operator;
		this.alertStyle = alertStyle;
		ignoreBlank = ignore;
		showDropDown = dropDown;
		this.showMessage = showMessage;
		this.showError = showError;
		this.title = inputTitle;
		this.message = inputMessage;
		this.alertTitle = errorTitle;
		this.alertMessage = errorMessage;
		minimum = min;
		maximum = max;
	}

	/**
	 * 设置ValidationRule属性：类型
	 */
	public void setAllow(int value) {
		allow = value;

	}

	/**
	 * 获取ValidationRule属性：类型
	 */
	public int getAllow() {
		return allow;
	}

	/**
	 * 设置ValidationRule属性：操作符
	 */
	public void setOperator(int value) {
		operator = value;
	}

	/**
	 * 获取ValidationRule属性：操作符
	 */
	public int getOperator() {
		return operator;
	}

	/**
	 * 设置ValidationRule属性：最小值
	 */
	public void setMinimum(Object value) {
		minimum = value;
	}

	/**
	 * 获取ValidationRule属性：最小值
	 */
	public Object getMinimum() {
		return minimum;
	}

	/**
	 * 设置ValidationRule属性：最大值
	 */
	public void setMaximum(Object value) {
		maximum = value;
	}

	/**
	 * 获取ValidationRule属性：最大值
	 */
	public Object getMaximum() {
		return maximum;
	}

	/**
	 * 设置ValidationRule属性：忽略空单元格
	 */
	public void setIgnoreBlank(boolean yes) {
		ignoreBlank = yes;
	}

	/**
	 * 获取ValidationRule属性：忽略空单元格
	 */
	public boolean isIgnoreBlank() {
		return ignoreBlank;
	}

	/**
	 * 设置ValidationRule属性：提供列表
	 */
	public void setShowDropDown(boolean yes) {
		showDropDown = yes;
	}

	/**
	 * 获取ValidationRule属性：提供列表
	 */
	public boolean isShowDropDown() {
		return showDropDown;
	}

	/**
	 * 设置ValidationRule属性：显示帮助信息
	 */
	public void setShowMessage(boolean yes) {
		showMessage = yes;
	}

	/**
	 * 获取ValidationRule属性：显示帮助信息
	 */
	public boolean isShowMessage() {
		return showMessage;
	}

	/**
	 * 设置ValidationRule属性：标题
	 */
	public void setTitle(String value) {
		title = value;
	}

	/**
	 * 获取ValidationRule属性：标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置ValidationRule属性：信息
	 */
	public void setMessage(String value) {
		message = value;
	}

	/**
	 * 获取ValidationRule属性：信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置ValidationRule属性：显示出错警告
	 */
	public void setShowError(boolean yes) {
		showError = yes;
	}

	/**
	 * 获取ValidationRule属性：显示出错警告
	 */
	public boolean isShowError() {
		return showError;
	}

	/**
	 * 设置ValidationRule属性：样式
	 */
	public void setAlertStyle(int value) {
		alertStyle = value;
	}

	/**
	 * 获取ValidationRule属性：样式
	 */
	public int getAlertStyle() {
		return alertStyle;
	}

	/**
	 * 设置ValidationRule属性：标题
	 */
	public void setAlertTitle(String value) {
		alertTitle = value;
	}

	/**
	 * 获取ValidationRule属性：标题
	 */
	public String getAlertTitle() {
		return alertTitle;
	}

	/**
	 * 获取ValidationRule属性：错误警告
	 */
	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String value) {
		alertMessage = value;
	}

	/**
	 * 比较数据有效性是否相等
	 */
	@Override
	public boolean equals(Object objcet) {
		// Strict form: bounds are compared with equals, with both anchors at (0, 0), and then
		// every flag and text is compared.
		return matchesRule(objcet, 0, 0, 0, 0, true);
	}

	/**
	 * 比较数据有效性是否相等，数据范围，提示：输入信息错误警告，相等比较时包括最大最小值判断
	 * @param   obj                     - 比较项
	 * @param   row1                    - 当前项起始行
	 * @param   col1                    - 当前项起始列
	 * @param   row2                    - 比较项起始行
	 * @param  col2                     - 比较项起始列
	 * @param  includeFormulas          - 为true时直接用equals比较最大最小值
	 * @return true:相等  false:不相等
	 */
	public boolean matchesRule(Object obj, int row1, int col1, int row2, int col2, boolean includeFormulas) {
		// Stages run in order (bounds, then numbers and flags, then texts), each only if the one
		// before matched. The other rule's bounds are taken at (row2, col2) and this rule's at
		// (row1, col1).
		if (!(obj instanceof ValidationRule))
			return false;
		ValidationRule vr2 = (ValidationRule) obj;
		boolean eq = valuesEqual(sheet, vr2.minimum, row2, col2, minimum, row1, col1, includeFormulas) && valuesEqual(sheet, vr2.maximum, row2, col2, maximum, row1, col1, includeFormulas);
		if (eq)
			eq = allow == vr2.allow && operator == vr2.operator && ignoreBlank == vr2.ignoreBlank && showDropDown == vr2.showDropDown && showMessage == vr2.showMessage && alertStyle == vr2.alertStyle && showError == vr2.showError;
		if (eq)
			eq = stringsEqual(vr2.title, title) && stringsEqual(vr2.message, message) && stringsEqual(vr2.alertTitle, alertTitle) && stringsEqual(vr2.alertMessage, alertMessage);
		return eq ? true : false;
	}

	/**
	 * 判断是否相等
	 */
	public static boolean valuesEqual(SpreadsheetView sheet, Object value1, int row1, int col1, Object value2, int row2, int col2, boolean includeFormulas) {
		// Here both null counts as equal, or else equals decides. For example, the String "1" and
		// the Integer 1 are unequal.
		if (includeFormulas) {
			if ((value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals(value2)))
				return true;
		} else {
			// Two formula storages are compared by CellDrawing.sameShape at their anchor cells on
			// the active sheet, which needs sheet set. A formula never matches a non-formula.
			// Other values compare by toString, so "1" and the Integer 1 match.
			if (value1 instanceof SheetStorage) {
				if (value2 instanceof SheetStorage) {
					return CellDrawing.sameShape(sheet.getActiveSheet(), (SheetStorage) value1, row1, col1, (SheetStorage) value2, row2, col2);
				} else
					return false;
			} else if (value2 instanceof SheetStorage)
				return false;
			else {
				String s1 = null;
				String s2 = null;
				if (value1 != null)
					s1 = value1.toString();
				if (value2 != null)
					s2 = value2.toString();
				if ((s1 == null && s2 == null) || (s1 != null && s2 != null && s2.equals(s1)))
					return true;
			}
		}
		return false;
	}

	/**
	 * 比较字符串是否相等
	 */
	private boolean stringsEqual(String formula, String constant) {
		// null and "" count as the same; otherwise both must be non-null and equal. For example,
		// null against "" gives true, and "a" against null gives false.
		if (!((formula == null || "".equals(formula)) && (constant == null || "".equals(constant))) && (formula == null || constant == null || !(formula.equals(constant))))
			return false;
		return true;
	}

	/**
	 * 克隆复制
	 */
	@Override
	public Object clone() {
		// The copy shares the sheet view and keeps handle 0, so saving it adds a new row. The
		// bounds are deep-copied so that changing a formula in one rule doesn't reach the other.
		ValidationRule rule = new ValidationRule(sheet);
		rule.allow = this.allow;
		rule.operator = this.operator;
		rule.alertStyle = this.alertStyle;
		rule.ignoreBlank = this.ignoreBlank;
		rule.showDropDown = this.showDropDown;
		rule.showMessage = this.showMessage;
		rule.showError = this.showError;
		rule.title = this.title;
		rule.message = this.message;
		rule.alertTitle = this.alertTitle;
		rule.alertMessage = this.alertMessage;
		rule.minimum = SheetUtils.deepCopy(this.minimum);
		rule.maximum = SheetUtils.deepCopy(this.maximum);
		return rule;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Allow:").append(allow);
		builder.append(",data:").append(operator);
		// Formula bounds are shown as text through resolveFormula; other bounds are appended as
		// they are.
		builder.append(",minimum:").append(resolveFormula(minimum));
		builder.append(",maximum:").append(resolveFormula(maximum));
		builder.append(",ignoreBlank:").append(ignoreBlank);
		builder.append(",dropDown:").append(showDropDown);
		builder.append(",showMessage:").append(showMessage);
		builder.append(",title:").append(title);
		builder.append(",message:").append(message);
		builder.append(",showErrorAlert:").append(showError);
		builder.append(",alertStyle:").append(alertStyle);
		builder.append(",alertTitle:").append(alertTitle);
		builder.append(",alertMessage:").append(alertMessage);
		return builder.toString();
	}

	private Object resolveFormula(Object object) {
		if (object instanceof SheetStorage) {
			// Renders the formula relative to cell (0, 0) of the active sheet, so sheet must be
			// set whenever a bound is formula storage.
			return FormulaFormatter.toText((SheetStorage) object, sheet.getActiveSheet(), 0, 0);
		}
		return object;
	}

	/**
	 * 调整最小值和最大值中的公式
	 */
	@Override
	public void accept(SpreadsheetView sheet, SpreadsheetView sheet2, int deltaCol, int deltaRow) {
		// Both bounds are shifted by the same deltas from sheet to sheet2. The column delta comes
		// before the row delta.
		BorderMatcher.adjust(minimum, sheet, sheet2, deltaCol, deltaRow);
		BorderMatcher.adjust(maximum, sheet, sheet2, deltaCol, deltaRow);
	}

	/** The validation type, as getAllow. */
	public int getType() {
		return allow;
	}

	/** The first bound (value or formula), as getMinimum. */
	public Object getFirstValue() {
		return minimum;
	}

	/** The second bound (value or formula), as getMaximum. */
	public Object getSecondValue() {
		return maximum;
	}

	/**
	 * Same value as getMinimum.
	 */
	public Object getFormula1() {
		return minimum;
	}

	/**
	 * Same value as getMaximum.
	 */
	public Object getFormula2() {
		return maximum;
	}

	/**
	 * Same value as getAlertTitle.
	 */
	public String getErrorTitle() {
		return alertTitle;
	}

	/**
	 * Same value as getAlertMessage.
	 */
	public String getErrorMessage() {
		return alertMessage;
	}

	/**
	 * 设置sheet，用于把最小值和最大值的公式转换为文本
	 * @param sheet
	 */
	public void setSheet(SpreadsheetView sheet) {
		// The field is transient, so after Java deserialization it is null until this is called.
		this.sheet = sheet;
	}

	/**
	 * 保存数据有效性
	 * @param bag
	 */
	public int save(DoorData bag) {
		// A saved rule updates columns 1 to 13 of its existing row in place.
		if (handle > 0) {
			bag.setAt(handle, 1, allow);
			bag.setAt(handle, 2, operator);
			bag.setAt(handle, 3, minimum);
			bag.setAt(handle, 4, maximum);
			bag.setAt(handle, 5, ignoreBlank);
			bag.setAt(handle, 6, showDropDown);
			bag.setAt(handle, 7, showMessage);
			bag.setAt(handle, 8, title);
			bag.setAt(handle, 9, message);
			bag.setAt(handle, 10, showError);
			bag.setAt(handle, 11, alertStyle);
			bag.setAt(handle, 12, alertTitle);
			bag.setAt(handle, 13, alertMessage);
		} else {
			// handle is 0 in this branch, so column 0 starts as 0 and is overwritten with the
			// handle that indexOfAll returns.
			handle = bag.indexOfAll(new Object[] {
				handle,
				allow,
				operator,
				minimum,
				maximum,
				ignoreBlank,
				showDropDown,
				showMessage,
				title,
				message,
				showError,
				alertStyle,
				alertTitle,
				alertMessage });
			bag.setAt(handle, 0, handle);
		}
		return handle;
	}

	/**
	 * 从数据袋删除范围
	 * @param bag
	 */
	public void delete(DoorData bag) {
		// Bounds and texts are cleared even for an unsaved rule, so a later save would write nulls
		// for them.
		minimum = null;
		maximum = null;
		title = null;
		message = null;
		alertTitle = null;
		alertMessage = null;
		// Only a saved rule has a row to remove. Resetting handle to 0 means a second call leaves
		// the bag untouched.
		if (handle > 0) {
			bag.removeRange(handle);
			handle = 0;
		}
	}
}
