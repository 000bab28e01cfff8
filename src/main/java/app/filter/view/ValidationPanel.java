/*
 * Builds and checks the condition section of a data-validation dialog. Two combo boxes choose the
 * rule type and comparison operator, and two range fields hold the bounds, the list source or a
 * formula. buildControls copies the rule held by the owning ErrorSettingsDialog into the controls,
 * and every item change re-runs updateControls to show, hide and relabel the fields. checkInput
 * validates the field text by type against the active sheet and rewrites the fields in normalized
 * form; checkByType runs the same kind of checks on strings passed in and reports only through
 * message boxes. The validators share currentValue and currentText as scratch state, so each
 * evaluation step must run before the step that reads them.
 */
package app.filter.view;

import app.props.CellAddress;
import app.props.ErrorValue;
import app.numfmt.DateFormatter;
import app.numfmt.NumberFormatter;
import app.numfmt.NumberParser2;
import app.numfmt.TimeFormatter;
import emo.doors.CellRange;
import app.search.RangeHelper;
import app.sheet.drawing.ValidationDialogs;
import app.sheet.drawing.ValidationRule;
import app.value.CellValue;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;

import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;

import ui.LayoutMetrics;
import layout.dialog.DialogMetrics;

import sheet.formula.text.FormulaUtil;

import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens to both combo boxes, so a change of type or operator re-lays out the bound fields
 * straight away.
 */
public class ValidationPanel extends EPanel implements ItemListener {

    /**
     * The selected index is the rule type: 0 any value, 1 integer, 2 decimal, 3 list, 4 date, 5
     * time, 6 text length, 7 custom. checkInput, updateControls and fillRange all switch on these
     * indexes, so the item order must stay in step with them.
     */
    protected EComboBox typeBox;
    /**
     * The selected index is the operator: 0 between, 1 not between, 2 equal, 3 not equal, 4
     * greater, 5 less, 6 greater or equal, 7 less or equal. The label and message switches treat
     * them in pairs: (0,1), (2,3), (4,6) and (5,7).
     */
    protected EComboBox opBox;
    /**
     * minRange holds the lower bound, the single value, the list source or the formula, depending
     * on the type. maxRange is left visible only for operators 0 and 1.
     */
    protected ERange minRange, maxRange;
    protected ECheckBox ignoreBlankBox;
    protected ECheckBox dropdownBox;
    /**
     * Starts disabled. buildControls enables it only when the rule check there returns false, and
     * the dialog receives its action events.
     */
    protected ECheckBox applyAllBox; // 对同样设置单元格应用更改

    private ELabel minLabel;
    private ELabel maxLabel;
    private ETitle titleLabel;
    /**
     * Active sheet dimensions cached at construction. They are passed as the row and column
     * position for every formula evaluation and formula-to-text conversion in this class.
     */
    private SpreadsheetView context;
    private int rowCount;
    private int colCount;
    /**
     * Scratch result of the latest evaluation, shared by all validators. parseInput,
     * evaluateInput, parseFormula and the validators overwrite it, so callers copy it to a local
     * before evaluating a second field.
     */
    private Object currentValue;
    /**
     * Text form of currentValue. It is set by checkCell, checkResult or the validators, and it is
     * the text that the numeric evaluators read.
     */
    private String currentText;


    
    /**
     * Error texts compared with the string form of evaluated results.
     */
    static final String VALUE_ERROR = "#VALUE!";
    static final String NAME_ERROR = "#NAME?";
    /**
     * Range limits for the date and time checks: a time-of-day value must lie in [ZERO, MAX_TIME),
     * and a plain date must lie in [MIN_DATE, MAX_DATE_SERIAL].
     */
    static final float MAX_DATE_SERIAL = 2958466f;
    static final float MIN_DATE = 2;
    static final float MAX_TIME = 1.0f;
    static final float ZERO = 0.0f;
    /**
     * Tolerance for the whole-number tests in the integer and text-length checks.
     */
    static final double EPSILON = 0.000000000001;
    

    /**
     * Stores the view and caches the active sheet's size only. No controls exist until
     * initComponents runs buildControls.
     */
    public ValidationPanel(SpreadsheetView aContext) {
        
        super(null);

        context = aContext;
        rowCount = aContext.getActiveSheet().getRowCount();
        colCount = aContext.getActiveSheet().getColumnCount();
    }

    /**
     * The cast requires the owner to be an ErrorSettingsDialog; any other dialog type throws
     * ClassCastException here.
     */
    @Override
    public void initComponents(EDialog dialog) {
        buildControls((ErrorSettingsDialog) dialog);
    }
    /**
     * Shared by formatDate and formatTime.
     */
    DateFormatter dateFormatter = new DateFormatter();
    TimeFormatter timeFormatter = new TimeFormatter();
    /**
     * Set in buildControls. It owns every message box, and its cellRange, anchor and view
     * positions supply the rule being edited.
     */
    private ErrorSettingsDialog dialog;

    /**
     * Creates every control, then loads the dialog's current rule into them. It must run before
     * any other method, because every other method dereferences these fields.
     */
    private void buildControls(final ErrorSettingsDialog dialog) {

        this.dialog = dialog;
        titleLabel = new ETitle(" 有效性条件", LayoutMetrics.PANEL_WIDTH);
        titleLabel.added(this, LayoutMetrics.TITLE_X, LayoutMetrics.TITLE_Y);
        // type combo box
        String[] ops = new String[]{
            "任何值",
            "整数",
            "小数",
            "序列",
            "日期",
            "时间",
            "文本长度",
            "自定义"};
        typeBox = new EComboBox(ops, 2 * LayoutMetrics.FIELD_WIDTH);

        // Controls are stacked in slots of ROW_HEIGHT + ROW_GAP: type in slot 1, operator in slot
        // 3, min in slot 5, max in slot 7 and apply-all in slot 9. The two check boxes sit on the
        // right in slots 2 and 3.
        typeBox.added(this, DialogMetrics.LABEL_X,
                LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP,
                new ELabel("允许(A):", 'A'), -1, dialog);
        typeBox.addItemListener(this);

        // operator combo box
        String[] opns = new String[]{
            "介于",
            "未介于",
            "等于",
            "不等于",
            "大于",
            "小于",
            "大于等于",
            "小于等于"
        };

        opBox = new EComboBox(opns, 2 * LayoutMetrics.FIELD_WIDTH);

        opBox.added(this, DialogMetrics.LABEL_X,
                3 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP),
                new ELabel("数据(D):", 'D'), -1, dialog);

        opBox.addItemListener(this);

        // min range
        minRange = new ERange("", 3 * LayoutMetrics.FIELD_WIDTH, 0x1012);

        minLabel = new ELabel("最小值(M):", 'M');
        minRange.added(this, DialogMetrics.LABEL_X,
                5 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP),
                minLabel, -1, dialog);

        maxRange = new ERange(null, 3 * LayoutMetrics.FIELD_WIDTH, 0x1013);
        maxLabel = new ELabel("最大值(X):", 'X');
        maxRange.added(this, DialogMetrics.LABEL_X,
                7 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP),
                maxLabel, -1, dialog);

        // ignore blank checkbox, placed by the width of the wider checkbox text
        FontMetrics metrics = getFontMetrics(UIConstants.FONT);
        int width1 = metrics.stringWidth(" 忽略空单元格(B) ");
        int width2 = metrics.stringWidth(" 提供下拉箭头(N) ");
        // Both check boxes share one width: the wider caption plus padding, but never less than
        // one field width. For example, captions of 90 and 96 px with a padding of 20 give w =
        // 116, and both boxes are placed at x = PANEL_WIDTH - 116 - RIGHT_MARGIN, right-aligned.
        int w = Math.max(Math.max(width1, width2) + DialogMetrics.CHECKBOX_PADDING,
                LayoutMetrics.FIELD_WIDTH);
        ignoreBlankBox = new ECheckBox(" 忽略空单元格(B) ",
                true, 'B', dialog);
        ignoreBlankBox.added(this,
                LayoutMetrics.PANEL_WIDTH - w - LayoutMetrics.RIGHT_MARGIN,
                2 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP));

        // dropdown box
        dropdownBox = new ECheckBox(" 提供下拉箭头(N) ", true, 'N', dialog);
        dropdownBox.
                added(this, LayoutMetrics.PANEL_WIDTH - w - LayoutMetrics.RIGHT_MARGIN,
                3 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP));

        // apply all checkbox
        applyAllBox = new ECheckBox(" 对有同样设置的所有其他单元格应用这些更改(P)",
                false, 'P', dialog);
        applyAllBox.added(
                this, DialogMetrics.LABEL_X,
                9 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP));
        applyAllBox.addActionListener(dialog);

        // Lays out the controls for type 0 and operator 0 first, so every control has a defined
        // state before the saved rule is loaded.
        updateControls(0, 0);

        applyAllBox.setEnabled(false);

        // The saved allow and operator codes are used directly as combo indexes, so rule codes and
        // item order must match. The type must be set before fillRange, because fillRange formats
        // plain numbers by the selected type.
        typeBox.setSelectedIndex(dialog.cellRange.getAllow());
        opBox.setSelectedIndex(dialog.cellRange.getOperator());

        // True only for allow codes 1, 4 and 6. fillRange then formats formula results that come
        // out as numbers through formatNumber.
        boolean needParse = isSelectionAllowed(dialog.cellRange);

        fillRange(dialog, needParse, minRange,
                dialog.cellRange.getMinimum());
        fillRange(dialog, needParse, maxRange,
                dialog.cellRange.getMaximum());

        ignoreBlankBox.setSelected(dialog.cellRange.isIgnoreBlank());

        dropdownBox.setSelected(dialog.cellRange.isShowDropDown());

        // Allows apply-all only when the ValidationRule check returns false for the dialog's rule
        // at its anchor column and row.
        boolean b = !new ValidationRule(context).matchesRule(dialog.cellRange, 0, 0, dialog.anchorCol, dialog.anchorRow, false) && applyAllBox != null;
        
        applyAllBox.setEnabled(b);

    }

    /**
     * Returns true only for allow codes 1, 4 and 6 (integer, date and text length in typeBox
     * order).
     */
    private boolean isSelectionAllowed(ValidationRule rule) {
        int allow = rule.getAllow();
        if (allow == 1 || allow == 4 || allow == 6) {
            return true;
        }
        return false;
    }

    /**
     * Turns a stored bound into field text; a null bound leaves the field empty. A SheetStorage
     * bound is rebuilt relative to the dialog's anchor and view positions. It then becomes formula
     * text if the rebuilt object is still a SheetStorage, formatNumber text if it is a Number and
     * enable is set, or its string form otherwise.
     */
    private void fillRange(ErrorSettingsDialog dialog, boolean enable,
            ERange range, Object data) {
        String val = "";
        if (data != null) {
            SheetModel2 model = context.getActiveSheet();
            if (data instanceof SheetStorage) {
                Object create = ValidationDialogs.createSheetObject(model, (SheetStorage) data,
                        dialog.anchorCol, dialog.anchorRow, dialog.viewRow - dialog.anchorCol,
                        dialog.viewCol - dialog.anchorRow);
                if (create instanceof SheetStorage) {
                    val = FormulaFormatter.toText((SheetStorage) create, model, dialog.viewRow, dialog.viewCol);
                } else if (enable && create instanceof Number) {
                    val = formatNumber(((Number) create).doubleValue());
                } else {
                    val = create.toString();
                }
            } else if (data instanceof Number) {
                // A plain number is shown according to the selected type. For example, 5.0 under
                // integer becomes "5" through formatNumber, while date and time types go through
                // formatDate and formatTime. Type 3 and any unknown index fall back to toString.
                switch (typeBox.getSelectedIndex()) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:

                        val = formatNumber(((Number) data).doubleValue());
                        break;
                    case 4:

                        val = formatDate(((Number) data).doubleValue());
                        break;
                    case 5:
                        val = formatTime(((Number) data).doubleValue());
                        break;
                    default:
                        val = data.toString();
                        break;
                }

            } else {
                val = data.toString();
            }
        }

        range.setText(val);
    }

    /**
     * Re-reads both boxes on any event from either one, deselect events included, so the layout
     * always matches the current type and operator pair.
     */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        int typeSelectedIndex = typeBox.getSelectedIndex();
        int opSelectedIndex = opBox.getSelectedIndex();
        updateControls(typeSelectedIndex, opSelectedIndex);
    }

    /**
     * Restores defaults: operator 0 and type 0, both check boxes checked, and both fields emptied.
     * The null checks let it run even when the fields were never created.
     */
    protected void reset() {

        opBox.setSelectedIndex(0);
        typeBox.setSelectedIndex(0);
        ignoreBlankBox.setSelected(true);
        dropdownBox.setSelected(true);
        if (minRange != null) {
            minRange.setText("");
        }
        if (maxRange != null) {
            maxRange.setText("");
        }
    }

    /**
     * Picks the validator for the selected type. It returns true for type 0 and when typeBox does
     * not exist. A false result means a message has already been shown and the offending field
     * focused. On success, the validators may rewrite the fields with normalized text.
     */
    protected boolean checkInput() {

        if (typeBox != null) {

            int typeIndex = typeBox.getSelectedIndex();

            switch (typeIndex) {
                // integer
                case 1:
                    return validateInteger();
                // decimal
                case 2:
                    return validateDecimal();

                // list
                case 3:
                    return validateList();

                case 4:
                    return validateDate();

                case 7:
                    return validateFormula();

                case 6:
                    return validateTextLength();

                case 5:
                    return validateTime();
            }
        }
        return true;
    }

    /**
     * Validates the custom-formula field. Empty text is rejected, and so is a reference to more
     * than one cell. Bare TRUE or FALSE is turned into a formula, and other text that does not
     * start with '=' is accepted as typed. A formula is evaluated, then rejected if it yields
     * #VALUE! or #NAME?, and otherwise written back through applyValue.
     */
    private boolean validateFormula() {
        String textInput = minRange.getText();
        if (textInput == null || textInput.length() == 0) {
            return showError("w10096", minRange);
        }

        // a range of more than one cell is not accepted as the formula
        String rgstr = textInput.charAt(0) == '=' ? textInput.substring(1) : textInput;
        CellRange cr = CellReferenceParser.parseAtRangeDefault(rgstr,
                context.getActiveSheet(), context.getActiveRow(), context.getActiveColumn());
        if (cr != null) {
            if (cr.startColumn < cr.endColumn || cr.startRow < cr.endRow) {
                return showError("w10110", minRange);
            }
        }

        // "true" becomes "=true", so it takes the formula path below instead of being accepted as
        // literal text.
        if (textInput.equalsIgnoreCase("TRUE") || textInput.equalsIgnoreCase("FALSE")) {
            textInput = ('=') + textInput;
        }
        if (textInput.indexOf('=') != 0) {
            return true;
        }
        // parseInput returns false without showing a message when evaluation gives null.
        if (!parseInput(context, textInput, false)) {
            return false;
        }
        // currentValue is non-null here, because parseInput returned true.
        currentText = currentValue.toString();
        if (currentText.equals(VALUE_ERROR)) {
            return showError("w10110", minRange);
        } else if (currentText.equals(NAME_ERROR)) {
            return showError("w10024", minRange);
        }
        return applyValue(context, minRange, currentValue, currentText);
    }

    /**
     * Validates text-length bounds. Each bound must evaluate to a whole number between 0 and
     * 65536, and a visible max must not be below the min. Values pass through float, and min1 !=
     * min1 tests for NaN. If either bound is a formula result, the order check and the write-back
     * are skipped.
     */
    private boolean validateTextLength() {
        
        final int max = 65536;
        final int min = 0;
        float min1 = 0;

        float max1 = 0;

        int opIndex = opBox.getSelectedIndex();

        String textInput = minRange.getText();

        // showBlankError always returns false, so blank min text always ends validation; the
        // operator only picks which message is shown.
        if (textInput.length() == 0
                && !showBlankError("w10092", "w10100", "w10102", "w10101", minRange, opIndex)) {
            return false;
        }

        if (!parseInput(context, textInput, false)) {
            return false;
        }
        if (!checkCell(context, minRange)) {
            return false;
        }
        // currentText was set by checkCell. It holds a General-formatted number, the value's
        // string, or the key of a formula result.
        min1 = (float) FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                context.getActiveSheet());
        if (min1 != min1) {
            return showTypeError(opIndex, "w10126", "w10036", "w10022");
        }
        // For example, 3.0f gives "3.0" from String.valueOf, and formatNumber trims it to "3".
        currentText = formatNumber(min1);
        // Checks run in a fixed order: fraction, then negative, then too large. For example, 2.5
        // differs from rint(2.5) = 2.0 by 0.5 and gets w10034 before any sign test.
        if (Math.abs(min1 - Math.rint(min1)) > EPSILON) {
            return showError("w10034", minRange);
        } else if (min1 < 0) {
            return showError("w10035", minRange);
        } else if (min1 > 65536) {
            return showError("w10037", minRange);
        }

        // Saves the min result before the max evaluation overwrites the shared fields.
        Object tmpValue = currentValue;
        String tmpText = currentText;

        // For single-field operators the max is hidden and takes the min's value, so the checks
        // below repeat on the min and the order test always passes.
        if (!maxRange.isVisible()) {
            max1 = min1;
        } else {
            textInput = maxRange.getText();
            if (textInput.length() == 0) {
                return showError("w10092", maxRange);
            }

            if (!parseInput(context, textInput, true)) {
                return false;
            }
            if (!checkCell(context, maxRange)) {
                return false;
            }
            max1 = (float) FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                    context.getActiveSheet());
            if (max1 != max1) {
                return showError("w10022", maxRange);
            }
            currentText = formatNumber(max1);
        }
        if (Math.abs(max1 - Math.rint(max1)) > EPSILON) {
            return showError("w10034", maxRange);
        } else if (max1 < 0) {
            return showError("w10035", maxRange);
        } else if (max1 > 65536) {
            return showError("w10037", maxRange);
        }
        // A formula result can change later, so ordering is not checked and the fields keep the
        // user's text.
        if ((currentValue instanceof SheetStorage) || tmpValue instanceof SheetStorage) {
            return true;
        }
        if (min1 > max1) {
            return showError("w10023", maxRange);
        }
        // The min is written first and its result ignored, since applyValue always returns true.
        applyValue(context, minRange, tmpValue, tmpText);
        return applyValue(context, maxRange, currentValue, currentText);
    }

    /**
     * Validates time bounds. The min must evaluate to a number. Values in [0, 1) are accepted as
     * times of day; values from 1 up to MAX_DATE_SERIAL are accepted for a CellValue result
     * (recorded in isValueObject) and rejected for a Long. A visible max must itself lie in [0, 1)
     * and not be below a time-of-day min. With the max hidden, the min field is rewritten as time
     * text.
     */
    private boolean validateTime() {
        double max1 = 0.0;
        double min1 = 0.0;
        String textInput;
        int opIndex = opBox.getSelectedIndex();
        boolean isValueObject = false;

        textInput = minRange.getText();
        if (Double.isNaN(FormulaUtil.evaluateNumberInSheet(textInput, context.getActiveSheet()))) {
            return showError("w10031", minRange);
        }

        if (textInput.length() == 0
                && !showBlankError("w10095", "w10099", "w10105", "w10106", minRange, opIndex)) {
            return false;
        }
        if (!parseInput(context, textInput, false)) {
            return false;
        }
        if (!checkCell(context, minRange)) {
            return false;
        }
        min1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                context.getActiveSheet());
        if (Double.isNaN(min1)) {
            return showTypeError(opIndex, "w10124", "w10031", "w10032");
        }

        // For example, 0.5 passes the first test directly, 1.25 goes on to the type test, and -0.1
        // fails both and gets the type message.
        if (!(min1 >= ZERO
                && min1 < MAX_TIME)) {
            if (!(min1 >= MAX_TIME
                    && min1 <= MAX_DATE_SERIAL)) {
                return showTypeError(opIndex, "w10124", "w10031", "w10032");
            } else {
                if (currentValue instanceof CellValue) {
                    isValueObject = true;
                } else if (currentValue instanceof Long) {
                    return showTypeError(opIndex, "w10124", "w10031", "w10032");
                }
            }
        }
        // Time text is produced even for a min of 1 or more that passed the type test.
        currentText = formatTime(min1);

        Object tmpValue = currentValue;
        String tmpText = currentText;
        if (!maxRange.isVisible()) {
            max1 = min1;
        } else {
            textInput = maxRange.getText();
            if (Double.isNaN(FormulaUtil.evaluateNumberInSheet(textInput, context.getActiveSheet()))) {
                return showError("w10031", maxRange);
            }

            if (textInput.length() == 0) {
                return showError("w10095", maxRange);
            }

            if (!parseInput(context, textInput, true)) {
                return false;
            }
            if (!checkCell(context, maxRange)) {
                return false;
            }
            max1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                    context.getActiveSheet());

            if (Double.isNaN(max1)) {
                return showError("w10032", maxRange);
            }
        }

        // Every max outside [0, 1) ends in an error. The type of each result only decides between
        // w10032 and the operator-chosen type message.
        if (maxRange.isVisible()) {
            if (max1 < ZERO
                    || max1 >= MAX_TIME) {
                if (max1 > MAX_TIME
                        && max1 <= MAX_DATE_SERIAL) {
                    if ((currentValue instanceof CellValue && isValueObject)
                            || ((currentValue instanceof Long) && !isValueObject)) {
                        return showError("w10032", maxRange);
                    } else if ((currentValue instanceof CellValue && !isValueObject)) {
                        return showTypeError(opIndex, "w10124", "w10031", "w10032");
                    }
                    return showError("w10032", maxRange);
                }
                return showError("w10032", maxRange);
            } else {
                // Formula results on either side skip the ordering check and the write-back.
                if ((currentValue instanceof SheetStorage)
                        || (tmpValue instanceof SheetStorage)) {
                    return true;
                }
                if (max1 >= ZERO
                        && max1 < MAX_TIME) {
                    // For example, min 0.75 (18:00) with max 0.5 (12:00) gets w10033.
                    if (min1 > max1) {
                        return showError("w10033", maxRange);
                    }
                }
                currentText = formatTime(max1);
                return applyValue(context, maxRange, currentValue, currentText);
            }
        } else {
            applyValue(context, minRange, tmpValue, tmpText);
            return true;
        }
    }

    /**
     * Validates date bounds. Text that starts with '=' is treated as a formula; any other text
     * must evaluate to a number. A formula whose body evaluates to a number in the workbook is
     * treated as a plain value. Plain values must lie in [MIN_DATE, MAX_DATE_SERIAL]. A visible
     * plain max must not be below the min and is written back as date text; otherwise the min
     * field is written back.
     */
    private boolean validateDate() {
        String textInput;
        double max1 = 0.0;
        double min1 = 0.0;
        boolean isFormula = false;
        int opIndex = opBox.getSelectedIndex();

        textInput = minRange.getText();
        if (textInput.equals("")) {
            return showError("w10028", minRange);
        }
        // Safe to index position 0 because empty text has already been rejected above.
        isFormula = (textInput.charAt(0) == '=');

        if (!isFormula && Double.isNaN(FormulaUtil.evaluateNumberInSheet(textInput, context.getActiveSheet()))) {
            return showError("w10028", minRange);
        }
        if (textInput.length() == 0
                && !showBlankError("w10094", "w10098", "w10103", "w10104", minRange, opIndex)) {
            return false;
        }
        if (!parseInput(context, textInput, false)) {
            return false;
        }
        if (!checkCell(context, minRange)) {
            return false;
        }

        // When the body after '=' evaluates to a number, the leading '=' is dropped and the input
        // is checked as a plain date.
        if (isFormula && !Double.isNaN(FormulaUtil.evaluateNumberInBook(context.getAppContext(),
                textInput.substring(1)))) {
            textInput = textInput.substring(1);
            isFormula = false;
        }

        if (!isFormula) {
            min1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                    context.getActiveSheet());
            if (Double.isNaN(min1)) {
                return showTypeError(opIndex, "w10123", "w10028", "w10029");
            }
            if (min1 < MIN_DATE || min1 > MAX_DATE_SERIAL) {
                return showTypeError(opIndex, "w10123", "w10028", "w10029");
            }
        }

        currentText = formatDate(min1);
        Object tmpValue = currentValue;
        String tmpText = currentText;
        if (!maxRange.isVisible()) {
            max1 = -1;
        } else {
            textInput = maxRange.getText();
            if (textInput.equals("")) {
                return showError("w10029", maxRange);
            }
            isFormula = (textInput.charAt(0) == '=');
            if (!isFormula && Double.isNaN(FormulaUtil.evaluateNumberInSheet(textInput, context.getActiveSheet()))) {
                return showError("w10029", maxRange);
            }

            if (textInput.length() == 0) {
                return showError("w10094", maxRange);
            }
            if (!parseInput(context, textInput, false)) {
                return false;
            }
            if (!checkCell(context, maxRange)) {
                return false;
            }

            // The assignment inside the condition leaves the workbook result in max1. A formula
            // max then skips the plain-value checks, and the min is written back in the final else
            // branch.
            if (isFormula && !Double.isNaN(max1 = FormulaUtil.evaluateNumberInBook(context.getAppContext(),
                    textInput.substring(1)))) {
                textInput = textInput.substring(1);
                isFormula = false;
            }

            if (!isFormula) {
                max1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                        context.getActiveSheet());
                if (Double.isNaN(max1)) {
                    return showError("w10029", maxRange);
                }
                if (max1 < MIN_DATE || max1 > MAX_DATE_SERIAL) {
                    return showError("w10029", maxRange);
                }
            }
            currentText = formatDate(max1);
        }
        // Ordering and the max write-back apply only when the max is visible and is a plain value.
        if (!isFormula && maxRange.isVisible()) {
            if (min1 > max1) {
                return showError("w10030", maxRange);
            }
            currentText = formatDate(max1);
            return applyValue(context, maxRange, currentValue, currentText);
        } else {

            applyValue(context, minRange, tmpValue, tmpText);
            return true;
        }
    }

    /**
     * Validates a list source. Empty text is rejected, and text not starting with '=' is kept
     * unchanged. A formula is resolved by parseFormula; on success the min field is rewritten as
     * formula text at the cached sheet position.
     */
    private boolean validateList() {
        String textInput = minRange.getText();
        if (textInput == null || textInput.length() == 0) {
            return showError("w10093", minRange);
        }

        if (textInput.indexOf('=') != 0) {
            return true;
        }
        if ((currentValue = parseFormula(textInput, rowCount, colCount))
                == null) {
            return false;
        }
        minRange.setText(
                FormulaFormatter.toText((SheetStorage) currentValue, context.getActiveSheet(), rowCount, colCount));
        return true;
    }

    /**
     * Resolves a list-source formula, including its '='. It rejects a bare "=", an unresolved
     * range, a range spanning two sheets and a two-dimensional range, each with w10038. It then
     * evaluates the formula, storing the result in currentValue, and returns it, or returns null
     * after showing a message.
     */
    private Object parseFormula(String formula, int row, int col) {

        String rangeStr = formula;
        
        // nothing after the "=" character
        if (rangeStr.length() <= 1) {
            showError("w10038", minRange);
            return null;
        }
        if (context == null) {
            return null;
        }
        SheetModel2 model = context.getActiveSheet();
        // Parsing gives null for text that is not a range, so "=abc" fails here unless the sheet
        // model resolves it.
        SheetStorage ct = FormulaUtil.evaluateRange(rangeStr, model, row, col);
        if (ct == null) {
            showError("w10038", minRange);

            return null;
        }

        CellRange cr = CellEvaluator.getCellRange(ct, model, row, col);
        if (cr == null) {
            showError("w10038", minRange);

            return null;
        }

        // A range counts as single-sheet when endSheet is missing or empty, or equals startSheet.
        if ((cr.endSheet != null) && (cr.endSheet.length() > 0)) {
            if (!cr.endSheet.equals(cr.startSheet)) {
                showError("w10038", minRange);
                return null;
            }
        }
        int startCol = cr.startColumn;
        int startRow = cr.startRow;
        int Col = cr.endColumn;
        int Row = cr.endRow;
        // A bound equal to -1 skips the shape test. Otherwise a range whose rows and columns both
        // differ is rejected. For example, "=A1:A5" passes because its columns match, while
        // "=A1:C3" is rejected.
        if ((startRow != -1) && (Row != -1)) {
            if ((startCol != -1) && (Col != -1)) {
                if ((startRow != Row) && (startCol != Col)) {
                    showError("w10038", minRange);

                    return null;
                }
            }
        }
        
        if (context == null) {
            return null;
        }
        
        currentValue = RangeHelper.evaluateAt(context.getActiveSheet(), row, col, formula);
        if (currentValue == null) {
            showError("w10038", minRange);
            return null;
        }
        // If the payload is an ErrorValue, its text is used, so error results can be compared
        // below.
        String str = currentValue.toString();
        if (currentValue instanceof SheetStorage) {
            Object tmpCell = ((SheetStorage) currentValue).getPayload();
            if (tmpCell instanceof ErrorValue) {
                str = ((ErrorValue) tmpCell).getText();
            }
        }

        // A second shape test on the evaluated result. It is skipped for #VALUE! and whenever an
        // end bound is -1, and it reports #NAME? with w10024.
        if (((Col - startCol != 0) && (Row - startRow != 0))
                && !str.equals(VALUE_ERROR)
                && (Row != -1) && (Col != -1)) {
            if (str.equals(NAME_ERROR)) {
                showError("w10024", minRange);
            } else {
                showError("w10038", minRange);
            }
            return null;
        } else {
            return currentValue;
        }
    }

    /**
     * Validates decimal bounds the same way as validateInteger, without the whole-number test.
     */
    private boolean validateDecimal() {

        double min1 = 0.00;
        double max1 = 0.00;

        int opIndex = opBox.getSelectedIndex();

        String textInput = minRange.getText();

        if (textInput.length() == 0
                && !showBlankError("w10092", "w10097", "w10102", "w10101", minRange, opIndex)) {
            return false;
        }

        if (!parseInput(context, textInput, false)) {
            return false;
        }
        if (!checkCell(context, minRange)) {
            return false;
        }
        min1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                context.getActiveSheet());
        if (min1 != min1) {
            return showTypeError(opIndex, "w10125", "w10036", "w10022");
        }

        Object tmpValue = currentValue;
        String tmpText = currentText;

        if (!maxRange.isVisible()) {
            max1 = min1;
        } else {
            textInput = maxRange.getText();
            if (textInput.length() == 0) {
                return showError("w10092", maxRange);
            }

            if (!parseInput(context, textInput, true)) {
                return false;
            }
            if (!checkCell(context, maxRange)) {
                return false;
            }
            max1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                    context.getActiveSheet());
            if (max1 != max1) {
                return showError("w10022", maxRange);
            }
        }
        if ((currentValue instanceof SheetStorage) || tmpValue instanceof SheetStorage) {
            return true;
        }
        if (min1 > max1) {
            return showError("w10023", maxRange);
        }
        applyValue(context, minRange, tmpValue, tmpText);
        return applyValue(context, maxRange, currentValue, currentText);
    }

    /**
     * Picks the blank-field message by operator pair: 0/1, 2/3, 4/6, and 5/7 with any other index
     * using the last message. It always returns false, because showError does.
     */
    private boolean showBlankError(String between, String equal, String greater,
            String other, ERange range, int opIndex) {
        switch (opIndex) {
            case 0:
            case 1:
                return showError(between, range);
            case 2:
            case 3:
                return showError(equal, range);
            case 4:
            case 6:
                return showError(greater, range);
        }
        return showError(other, range);
    }

    /**
     * Validates integer bounds. Each must evaluate to a number, and its fraction is checked only
     * while the value is within long range. A visible max must not be below the min, unless either
     * side is a formula result. On success both fields are rewritten through applyValue.
     */
    private boolean validateInteger() {
        double min1 = 0;
        double max1 = 0;

        int opIndex = opBox.getSelectedIndex();

        String textInput = minRange.getText();

        if (textInput.length() == 0
                && !showBlankError("w10092", "w10097", "w10102", "w10101", minRange, opIndex)) {
            return false;
        }

        if (!parseInput(context, textInput, false)) {
            return false;
        }
        if (!checkCell(context, minRange)) {
            return false;
        }
        min1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                context.getActiveSheet());
        if (min1 != min1) {
            return showTypeError(opIndex, "w10125", "w10036", "w10022");
        }
        currentText = formatNumber(min1);
        // For example, 3.5 casts to 3, leaving 0.5 > EPSILON, so w10026. 1e20 lies outside long
        // range and skips the test.
        if (((min1 > -9223372036854775808.0)
                && (min1 < 9223372036854775808.0))
                && Math.abs(min1 - (long) min1) > EPSILON) {
            return showError("w10026", minRange);
        }

        Object tmpValue = currentValue;
        // Saved before the max evaluation overwrites the shared fields.
        String tmpText = currentText; // save as the min

        if (!maxRange.isVisible()) {
            max1 = min1;
        } else {
            textInput = maxRange.getText();
            if (textInput.length() == 0) {
                return showError("w10092", maxRange);
            }

            if (!parseInput(context, textInput, true)) {
                return false;
            }
            if (!checkCell(context, maxRange)) {
                return false;
            }
            max1 = FormulaUtil.evaluateNumberAt(currentValue == null ? "" : currentText,
                    context.getActiveSheet());
            if (max1 != max1) {
                return showError("w10022", maxRange);
            }
            currentText = formatNumber(max1);
        }
        // Only the upper long limit guards the max test; larger values skip it.
        if ((max1 < 9223372036854775808.0)
                && Math.abs(max1 - (long) max1) > EPSILON) {
            return showError("w10026", maxRange);
        }
        if ((currentValue instanceof SheetStorage) || (tmpValue instanceof SheetStorage)) {
            return true;
        }
        if (min1 > max1) {
            return showError("w10023", maxRange);
        }
        applyValue(context, minRange, tmpValue, tmpText);
        return applyValue(context, maxRange, currentValue, currentText);
    }

    /**
     * Picks a type-mismatch message by operator: 2/3 take the first, 0/1/4/6 the second, and 5/7
     * or any other index the third. The message always refers to minRange.
     */
    private boolean showTypeError(int opIndex, String between,
            String notBetween, String greater) {
        switch (opIndex) {
            case 2:
            case 3:
                return showError(between, minRange);
            case 0:
            case 1:
            case 4:
            case 6:
                return showError(notBetween, minRange);
        }
        return showError(greater, minRange);
    }

    /**
     * Shows the message with the given id, focuses the field's editor and returns false, so
     * callers can write return showError(...).
     */
    protected boolean showError(String errorInfo, ERange rang) {
        MessageBox.showMessage(dialog, errorInfo);
        rang.editor.requestFocus();
        return false;
    }

    /**
     * Sets the enabled and visible state for the type, then the labels for the operator. The label
     * setters also set field visibility, so for types 1, 2, 4, 5 and 6 the max field stays visible
     * only for operators 0 and 1. Type 0 hides both fields and disables the operator box. Types 3
     * and 7 keep a single field and disable the operator box, and only type 3 shows the dropdown
     * check box.
     */
    private void updateControls(int typeIndex, int opIndex) {
        switch (typeIndex) {
            case 0:
                setControlStates(false, false, false, false, false);
                break;

            case 1:
                setControlStates(true, true, true, true, false);

                setMinMaxLabels(opIndex);
                break;

            case 2:
                setControlStates(true, true, true, true, false);

                setNumberLabels(opIndex);
                break;

            case 3:
                setControlStates(false, true, false, true, true);

                setDataSourceLabels();
                break;

            case 4:
                setControlStates(true, true, true, true, false);

                setDateLabels(opIndex);
                break;

            case 6:
                setControlStates(true, true, true, true, false);
                setLengthLabels(opIndex);
                break;
            case 7:
                setControlStates(false, true, false, true, false);
                setFormulaLabels();
                break;
            case 5:
                setControlStates(true, true, true, true, false);

                setTimeLabels(opIndex);
                break;
        }
    }

    /**
     * Labels the fields for integer and decimal rules. Operators 0/1 show a min and a max field.
     * Operators 2/3 show a single value field, 4/6 a single min-labelled field and 5/7 a single
     * max-labelled field, all held in minRange. An unknown index leaves the labels unchanged.
     * References typed into the field are kept relative.
     */
    private void setMinMaxLabels(int opIndex) {
        final String MIN = "最小值(M):";
        final String MAX = "最大值(X):";
        final char MIN_M = 'M';
        final char MAX_X = 'X';
        final char VALUE_V = 'V';
        final String VALUE = "数值(V):";


        switch (opIndex) {
            case 0:
            case 1:
                setLabelTexts(MIN, MIN_M, true, MAX, MAX_X, true);
                break;

            case 2:
            case 3:
                setLabelTexts(VALUE, VALUE_V, true, null, (char) 0, false);
                break;

            case 6:
            case 4:
                setLabelTexts(MIN, MIN_M, true, null, (char) 0, false);

                break;
            case 7:
            case 5:
                setLabelTexts(MAX, MAX_X, true, null, (char) 0, false);

                break;
        }

        minRange.setAbsolute(false);
    }

    /**
     * Decimal rules use the same labels as integer rules.
     */
    private void setNumberLabels(int opIndex) {
        setMinMaxLabels(opIndex);
    }

    /**
     * The list source is the only field whose references are set to absolute.
     */
    private void setDataSourceLabels() {
        setLabelTexts("数据源(S):", 'S', true, null, (char) 0, false);
        minRange.setAbsolute(true);
    }

    /**
     * Same operator grouping as setMinMaxLabels, with start-date, end-date and date captions.
     */
    private void setDateLabels(int opIndex) {
        final String START_DATE = "起始日期(S):";
        final String END_DATE = "终止日期(N):";
        final String DATE = "日期(T):";
        final char START_S = 'S';
        final char END_N = 'N';
        final char DATE_T = 'T';

        switch (opIndex) {
            case 0:
            case 1:
                setLabelTexts(START_DATE, START_S, true, END_DATE, END_N, true);
                break;
            case 2:
            case 3:
                setLabelTexts(DATE, DATE_T, true, null, (char) 0, false);
                break;

            case 6:
            case 4:
                setLabelTexts(START_DATE, START_S, true, null, (char) 0, false);

                break;
            case 7:
            case 5:
                setLabelTexts(END_DATE, END_N, true, null, (char) 0, false);

                break;
        }
        minRange.setAbsolute(false);
    }

    /**
     * Same operator grouping as setDateLabels, with time captions.
     */
    private void setTimeLabels(int opIndex) {
        final String START_DATE = "起始时间(S):";
        final String END_DATE = "终止时间(N):";
        final String DATE = "时间(T):";
        final char START_S = 'S';
        final char END_N = 'N';
        final char DATE_T = 'T';

        switch (opIndex) {
            case 0:
            case 1:
                setLabelTexts(START_DATE, START_S, true, END_DATE, END_N, true);
                break;
            case 2:
            case 3:
                setLabelTexts(DATE, DATE_T, true, null, (char) 0, false);
                break;

            case 6:
            case 4:
                setLabelTexts(START_DATE, START_S, true, null, (char) 0, false);

                break;
            case 7:
            case 5:
                setLabelTexts(END_DATE, END_N, true, null, (char) 0, false);

                break;
        }

        minRange.setAbsolute(false);
    }

    /**
     * Same operator grouping as setMinMaxLabels, with a length caption for the equal pair.
     */
    private void setLengthLabels(int opIndex) {
        final String MIN = "最小值(M):";
        final String MAX = "最大值(X):";
        final String LENGTH = "长度(L):";
        final char MIN_M = 'M';
        final char MAX_X = 'X';
        final char LENGTH_L = 'L';

        switch (opIndex) {
            case 0:
            case 1:
                setLabelTexts(MIN, MIN_M, true, MAX, MAX_X, true);
                break;

            case 2:
            case 3:
                setLabelTexts(LENGTH, LENGTH_L, true, null, (char) 0, false);
                break;

            case 6:
            case 4:
                setLabelTexts(MIN, MIN_M, true, null, (char) 0, false);

                break;
            case 7:
            case 5:
                setLabelTexts(MAX, MAX_X, true, null, (char) 0, false);

                break;
        }

        minRange.setAbsolute(false);
    }

    /**
     * The custom type shows a single formula field with relative references.
     */
    private void setFormulaLabels() {
        setLabelTexts("公式(F):", 'F', true, null, (char) 0, false);
        minRange.setAbsolute(false);
    }

    /**
     * In order, the arguments set: operator box enabled, min visible, max visible, ignore-blank
     * enabled and dropdown visible.
     */
    private void setControlStates(boolean operatorEnabled, boolean minVisible,
            boolean maxVisible, boolean ignoreBlankEnabled,
            boolean dropdownVisible) {
        opBox.setEnabled(operatorEnabled);
        minRange.setVisible(minVisible);
        maxRange.setVisible(maxVisible);
        ignoreBlankBox.setEnabled(ignoreBlankEnabled);
        dropdownBox.setVisible(dropdownVisible);
    }

    /**
     * Sets each label's text and mnemonic, re-attaches it to its field and sets the field's
     * visibility. Single-field layouts pass null text and mnemonic 0 for the hidden max.
     */
    private void setLabelTexts(String minText, char minMnemonic,
            boolean minRangeVisible, String maxText, char maxMnemonic,
            boolean maxRangeVisible) {
        minLabel.setText(minText);
        minLabel.setDisplayedMnemonic(minMnemonic);
        minRange.setTitleLabel(minLabel);
        minRange.setVisible(minRangeVisible);
        maxLabel.setText(maxText);
        maxLabel.setDisplayedMnemonic(maxMnemonic);
        maxRange.setVisible(maxRangeVisible);
        maxRange.setTitleLabel(maxLabel);
    }

    /**
     * A formula result is written as formula text at the cached sheet position; any other value is
     * written as the given text. It always returns true.
     */
    private boolean applyValue(SpreadsheetView context,
            ERange range, Object value, String text) {
        if (value instanceof SheetStorage) {
            range.setText(
                    FormulaFormatter.toText((SheetStorage) value, context.getActiveSheet(),
                            rowCount, colCount));
        } else {
            range.setText(text);
        }
        return true;
    }

    /**
     * Evaluates the field text into currentValue and returns false, with no message, when the
     * result is null. Text without a decimal point is then scaled for fixed decimals. For example,
     * if the option is on with 2 places, "5" becomes 5 × 100 = 500, while "5.0" stays unscaled.
     */
    private boolean parseInput(SpreadsheetView context, String str1, boolean isMax) {
        boolean hasDecimalPoint = ((str1 == null) ? false
                : str1.indexOf('.') > -1) ? true : false;
        if (context == null) {
            return false;
        }
        currentValue = FormulaUtil.evaluateDisplay(str1, context.getActiveSheet(), rowCount, colCount);
        if (currentValue == null) {
            return false;

        } else if (currentValue == null && str1 != null) {
            if (isMax) {
                maxRange.editor.requestFocus();
            } else {
                minRange.editor.requestFocus();
            }
            return false;
        }
        // 如果输入包含十进制点，则不应用标度
        if (!hasDecimalPoint) {
            currentValue = applyScale(context.getAppContext(), currentValue, true);
        }
        return true;
    }

    /**
     * Scales only when the fixed-decimal option is on and its place count is non-zero; otherwise
     * the value is returned unchanged.
     */
    protected static Object applyScale(AppContext2 context, Object value, boolean autoInsert) {
        if (context.getOptions().isFixedDecimal()) {
            int factor = context.getOptions().getFixedDecimalPlaces();
            if (factor != 0) {
                value = scaleValue(value, factor, autoInsert);
            }
        }
        return value;
    }

    /**
     * Numbers are multiplied by a power of ten. A SheetStorage with autoInsert set is replaced by
     * its scaled payload. Any other value is returned as is.
     */
    private static Object scaleValue(Object value, int factor, boolean autoInsert) {
        if (value instanceof Number) {
            return scaleByPower(((Number) value).doubleValue(), factor);
        } else if (value instanceof SheetStorage) {
            return autoInsert ? scaleValue(((SheetStorage) value).getPayload(), factor, autoInsert) : value;
        } else {
            return value;
        }
    }

    private static Object scaleByPower(double value, int factor) {
        return ColorUtil.toValue(value * powerOfTen(factor));
    }

    /**
     * 返回 10 的 pow 次方。
     *
     * @param pow 指数
     * @return 10 的 pow 次方
     */
    private static double powerOfTen(int pow) {
        return Math.pow(10d, pow);
    }

    /**
     * Sets currentText from currentValue. A plain number is formatted as General in the view's
     * locale; any other non-formula value uses its string form and passes. A formula result is
     * recalculated over the whole sheet, and its key becomes the text. It is then rejected if the
     * field's address is on another sheet (w10125 when that sheet resolves to the active one,
     * w10122 otherwise) or if the key is #VALUE! or #NAME?.
     */
    private boolean checkCell(SpreadsheetView aContext, ERange aMinRange) {
        if (!(currentValue instanceof SheetStorage)) {
            if (currentValue instanceof Number) {
                currentText = NumberFormatter.format(
                        ((Number) currentValue).doubleValue(), 0, "General", aContext.getFormatLocale());
            } else {
                currentText = currentValue.toString();
            }
            return true;
        }
        SheetModel2 model = aContext.getActiveSheet();
        CellEvaluator.recalcCell((SheetStorage) currentValue, model,
                model.getRowCount(), model.getColumnCount());
        currentText = ((SheetStorage) currentValue).getKey();
        CellAddress addr = (CellAddress) aMinRange.getCellAddress();
        if ((addr != null) && addr.isOnOtherSheet()) {
            return addr.getSheet(model.getSheet().getAppContext()) == aContext.getActiveSheet()
                    ? showError("w10125", aMinRange) : showError("w10122", aMinRange);
        } else if (currentText.equals(VALUE_ERROR)) {
            return showError("w10125", aMinRange);
        } else if (currentText.equals(NAME_ERROR)) {
            return showError("w10024", aMinRange);
        }
        return true;
    }

    /**
     * Checks the given min and max strings for a type code without reading or writing the fields.
     * Messages come from showErrorMsg, so most failures move no focus. Type 0 and unknown codes
     * return true.
     */
    protected boolean checkByType(SpreadsheetView context, int ty, int operator, String min, String max) {
        switch (ty) {
            case 1:
                return checkInteger(context, operator, min, max);
            case 2:
                return checkDecimal(context, operator, min, max);
            case 3:
                return checkList(context, min);
            case 4:
                return checkDate(context, operator, min, max);
            case 5:
                return checkTime(context, operator, min, max);
            case 6:
                return checkTextLength(context, operator, min, max);
            case 7:
                return checkCustom(context, min);
        }
        return true;
    }

    /**
     * Shows the message without moving focus and returns false.
     */
    private boolean showErrorMsg(String errorInfo) {
        MessageBox.showMessage(dialog, errorInfo);
        return false;
    }

    /**
     * Like validateFormula, but with no range-shape test, no TRUE/FALSE handling and no
     * write-back.
     */
    private boolean checkCustom(SpreadsheetView context, String str1) {
        if (str1 == null || str1.length() == 0) {
            return showErrorMsg("w10096");
        }
        if (str1.indexOf('=') != 0) {
            return true;
        }
        if (!evaluateInput(context, str1)) {
            return false;
        }
        currentText = currentValue.toString();
        if (currentText.equals(VALUE_ERROR)) {
            return showErrorMsg("w10110");
        } else if (currentText.equals(NAME_ERROR)) {
            return showErrorMsg("w10024");
        }
        return true;
    }

    /**
     * Text-length check on strings. Each bound's result text is parsed with Float.parseFloat, and
     * a parse failure gets the type message. Operators other than 0 and 1 reuse the min as the
     * max. Bounds must be whole, between 0 and 65536, and min ≤ max.
     */
    private boolean checkTextLength(SpreadsheetView context, int opIndex, String min, String max) {
        final int max1 = 65536;
        final int min1 = 0;
        float min2a = 0;

        float max1b = 0;

        if (min.length() == 0
                && !showBlankErrorMsg("w10092", "w10100", "w10102", "w10101", opIndex)) {
            return false;
        }

        if (!evaluateInput(context, min)) {
            return false;
        }
        if (!checkResult()) {
            return false;
        }
        try {
            // For example, a result text "12" parses to 12.0f, while "abc" throws and gets the
            // operator-chosen type message.
            min2a = Float.parseFloat(currentValue == null ? "" : currentText);
        } catch (NumberFormatException ex) {
            return showTypeErrorMsg(opIndex, "w10126", "w10036", "w10022");
        }
        currentText = formatNumber(min2a);
        if (Math.abs(min2a - Math.rint(min2a)) > EPSILON) {
            return showErrorMsg("w10034");
        } else if (min2a < 0) {
            return showErrorMsg("w10035");
        } else if (min2a > 65536) {
            return showErrorMsg("w10037");
        }
        if (opIndex != 0 && opIndex != 1) {
            max1b = min2a;
        } else {
            if (max.length() == 0) {
                return showErrorMsg("w10092");
            }
            if (!evaluateInput(context, max)) {
                return false;
            }
            if (!checkResult()) {
                return false;
            }
            try {
                max1b = Float.parseFloat(currentValue == null ? "" : currentText);
            } catch (NumberFormatException ex) {
                return showError("w10022", maxRange);
            }
            currentText = formatNumber(max1b);
        }
        if (Math.abs(max1b - Math.rint(max1b)) > EPSILON) {
            return showErrorMsg("w10034");
        } else if (max1b < 0) {
            return showErrorMsg("w10035");
        } else if (max1b > 65536) {
            return showErrorMsg("w10037");
        }
        if (min2a > max1b) {
            return showErrorMsg("w10023");
        }
        return true;
    }

    /**
     * Time check on strings. Both bounds must parse and lie in [0, 1), and the min must not exceed
     * the max. For example, 0.25 and 0.5 pass, while 1.5 gets w10031 as a min or w10032 as a max.
     */
    private boolean checkTime(SpreadsheetView context, int opIndex, String min, String max) {
        float min2a = 0;
        float max1b = 0;

        if (min.length() == 0
                && !showBlankErrorMsg("w10095", "w10099", "w10105", "w10106", opIndex)) {
            return false;
        }

        if (!evaluateInput(context, min)) {
            return false;
        }
        if (!checkResult()) {
            return false;
        }
        try {
            min2a = Float.parseFloat(currentValue == null ? "" : currentText);
        } catch (NumberFormatException ex) {
            return showTypeErrorMsg(opIndex, "w10124", "w10031", "w10032");
        }
        if ((min2a < 0) || (min2a >= 1)) {
            return showErrorMsg("w10031");
        }
        currentText = formatTime(min2a);
        if (opIndex != 0 && opIndex != 1) {
            max1b = min2a;
        } else {
            if (max.length() == 0) {
                return showErrorMsg("w10095");
            }
            if (!evaluateInput(context, max)) {
                return false;
            }
            if (!checkResult()) {
                return false;
            }
            try {
                max1b = Float
                        .parseFloat(currentValue == null ? "" : currentText);
            } catch (NumberFormatException ex) {
                return showErrorMsg("w10032");
            }
        }
        if ((max1b < 0) || (max1b >= 1)) {
            return showErrorMsg("w10032");
        }
        if (min2a > max1b) {
            return showErrorMsg("w10033");
        }
        currentText = formatTime(max1b);
        return true;
    }

    /**
     * Date check on strings. The min must parse and lie in [MIN_DATE, MAX_DATE_SERIAL]. For
     * operators 0 and 1 the max must too, and it must not be below the min; other operators skip
     * the max.
     */
    private boolean checkDate(SpreadsheetView context, int opIndex, String min, String max1) {
        float min2a = 0;
        float max1b = 0;

        if (min.length() == 0
                && !showBlankErrorMsg("w10094", "w10098", "w10103", "w10104", opIndex)) {
            return false;
        }
        if (!evaluateInput(context, min)) {
            return false;
        }
        if (!checkResult()) {
            return false;
        }
        try {
            min2a = Float.parseFloat(currentValue == null ? "" : currentText);
        } catch (NumberFormatException ex) {
            return showTypeErrorMsg(opIndex, "w10123", "w10028", "w10029");
        }
        if ((min2a < MIN_DATE) || (min2a > MAX_DATE_SERIAL)) {
            return showTypeErrorMsg(opIndex, "w10123", "w10028", "w10029");
        }
        currentText = formatDate(min2a);
        if (opIndex != 0 && opIndex != 1) {
            max1b = -1;
        } else {
            if (max1.length() == 0) {
                return showErrorMsg("w10094");
            }
            if (!evaluateInput(context, max1)) {
                return false;
            }
            if (!checkResult()) {
                return false;
            }
            try {
                max1b = Float
                        .parseFloat(currentValue == null ? "" : currentText);
            } catch (NumberFormatException ex) {
                return showErrorMsg("w10029");
            }
            currentText = formatDate(max1b);
            if ((max1b < MIN_DATE)
                    || (max1b > MAX_DATE_SERIAL)) {
                return showErrorMsg("w10029");
            }
            if (min2a > max1b) {
                return showErrorMsg("w10030");
            }
            currentText = formatDate(max1b);
        }
        return true;
    }

    /**
     * List check on strings. Empty text is rejected, literal lists are accepted, and a formula
     * must resolve through evaluateListSource.
     */
    private boolean checkList(SpreadsheetView context, String str1) {
        if (str1 == null || str1.length() == 0) {
            return showErrorMsg("w10093");
        }
        if (str1.indexOf('=') != 0) {
            return true;
        }
        if ((currentValue = evaluateListSource(context, str1, rowCount, colCount))
                == null) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a list-source formula. The text after '=' must parse as a range at the given
     * offsets, must not name a sheet (a sheet index other than -1 gets w10122) and must not be
     * two-dimensional. It is then evaluated, its result stored in currentValue and returned, or
     * null after a message.
     */
    private Object evaluateListSource(SpreadsheetView context, String formula, int offsetRow, int offsetCol) {
        String rangeStr = formula.substring(1);
        if (rangeStr.length() == 0) {
            MessageBox.showMessageWith(dialog, "w50015", formula);
            return null;
        }
        // 解析单元格范围
        CellRange cr = CellReferenceParser.parseAtRangeDefault(rangeStr,
                context.getActiveSheet(), offsetRow, offsetCol);

        if (cr == null) {
            MessageBox.showMessageWith(dialog, "w50015", formula);
            return null;
        }
        if ((cr.startSheetIndex(context.getAppContext().getWorkbookIndex()) != -1)
                || (cr.endSheetIndex(context.getAppContext().getWorkbookIndex()) != -1)) {
            showErrorMsg("w10122");
            return null;
        }

        int startCol = cr.startColumn;
        int startRow = cr.startRow;
        int Col = cr.endColumn;
        int Row = cr.endRow;
        if ((startRow != -1) && (Row != -1)) {
            if (startCol != -1 && Col != -1) {
                if (startRow != Row && startCol != Col) {
                    showErrorMsg("w10038");
                    return null;
                }
            }
        }
        if (context == null) {
            return null;
        }
        
        currentValue = RangeHelper.evaluateAt(context.getActiveSheet(), offsetRow, offsetCol, formula);
        if (currentValue == null) {
            MessageBox.showMessageWith(dialog, "w50015", formula);
            return null;
        }
        String str = currentValue.toString();
        if (currentValue instanceof SheetStorage) {
            Object tmpCell = ((SheetStorage) currentValue).getPayload();
            if (tmpCell instanceof ErrorValue) {
                str = ((ErrorValue) tmpCell).getText();
            }
        }
        // Same post-evaluation shape test as in parseFormula, reporting #NAME? with w10024.
        if ((Col - startCol != 0) && (Row - startRow != 0)
                && !str.equals(VALUE_ERROR)
                && Row != -1 && Col != -1) {
            if (str.equals(NAME_ERROR)) {
                showErrorMsg("w10024");
            } else {
                MessageBox.showMessageWith(dialog, "w50015", formula);
            }
            return null;
        }
        return currentValue;
    }

    /**
     * Decimal check on strings. A NaN from NumberParser2 counts as a parse failure. The max is
     * read only for operators 0 and 1, and the min must not exceed it.
     */
    private boolean checkDecimal(SpreadsheetView context, int opIndex, String min, String max) {
        double min2a = 0.00;
        double max1b = 0.00;

        if (min.length() == 0
                && !showBlankErrorMsg("w10092", "w10097", "w10102", "w10101", opIndex)) {
            return false;
        }
        if (!evaluateInput(context, min)) {
            return false;
        }
        if (!checkResult()) {
            return false;
        }
        min2a = NumberParser2.parse(currentValue == null ? "" : currentText);
        if (min2a != min2a) {
            return showTypeErrorMsg(opIndex, "w10125", "w10036", "w10022");
        }
        if (opIndex != 0 && opIndex != 1) {
            max1b = min2a;
        } else {
            if (max.length() == 0) {
                return showErrorMsg("w10092");
            }
            if (!evaluateInput(context, max)) {
                return false;
            }
            if (!checkResult()) {
                return false;
            }
            max1b = NumberParser2.parse(currentValue == null ? "" : currentText);
            if (max1b != max1b) {
                return showErrorMsg("w10022");
            }
        }
        if (min2a > max1b) {
            return showErrorMsg("w10023");
        }
        return true;
    }

    /**
     * Same operator grouping as showBlankError, with no field focus; it always returns false.
     */
    private boolean showBlankErrorMsg(String between, String greaterEqual,
            String less, String notBetween, int opIndex) {
        switch (opIndex) {
            case 0:

            case 1:
                return showErrorMsg(between);
            case 2:

            case 3:
                return showErrorMsg(greaterEqual);
            case 4:

            case 6:
                return showErrorMsg(less);
        }
        return showErrorMsg(notBetween);
    }

    /**
     * Integer check on strings. Values are parsed as doubles, and the fraction is tested only
     * below 2^63. For example, 7.25 fails with w10026. The max is read only for operators 0 and 1,
     * and the min must not exceed it.
     */
    private boolean checkInteger(SpreadsheetView context, int opIndex, String min, String max) {
        double min2a = 0;
        double max1b = 0;

        if (min.length() == 0
                && !showBlankErrorMsg("w10092", "w10097", "w10102", "w10101", opIndex)) {
            return false;
        }
        if (!evaluateInput(context, min)) {
            return false;
        }
        if (!checkResult()) {
            return false;
        }
        min2a = NumberParser2.parse(currentValue == null ? "" : currentText);
        if (min2a != min2a) {
            return showTypeErrorMsg(opIndex, "w10125", "w10036", "w10022");
        }
        currentText = formatNumber(min2a);
        if (min2a < 9.223372036854775808E18
                && Math.abs(min2a - (long) min2a) > EPSILON) {
            return showError("w10026", minRange);
        }

        if (opIndex != 0 && opIndex != 1) {
            max1b = min2a;
        } else {
            if (max.length() == 0) {
                return showErrorMsg("w10092");
            }
            if (!evaluateInput(context, max)) {
                return false;
            }
            if (!checkResult()) {
                return false;
            }
            max1b = NumberParser2.parse(currentValue == null ? "" : currentText);
            if (max1b != max1b) {
                return showErrorMsg("w10022");
            }
            currentText = formatNumber(max1b);
        }
        if (max1b < 9.223372036854775808E18
                && Math.abs(max1b - (long) max1b) > EPSILON) {
            return showErrorMsg("w10026");
        }
        if (min2a > max1b) {
            return showErrorMsg("w10023");
        }
        return true;
    }

    /**
     * Same grouping as showTypeError, with no field focus.
     */
    private boolean showTypeErrorMsg(int opIndex, String between,
            String notBetween, String greater) {
        switch (opIndex) {
            case 2:

            case 3:
                return showErrorMsg(between);
            case 0:

            case 1:

            case 4:

            case 6:
                return showErrorMsg(notBetween);
        }
        return showErrorMsg(greater);
    }

    /**
     * Evaluates the text at the cached sheet size into currentValue; a null result fails with no
     * message.
     */
    private boolean evaluateInput(SpreadsheetView context, String str1) {
        if (context == null) {
            return false;
        }
        currentValue = RangeHelper.evaluateAt(context.getActiveSheet(), rowCount, colCount,
                str1);
        if (currentValue == null) {
            return false;
        }
        return true;
    }

    /**
     * Sets currentText to the result's string and rejects #VALUE! (w10125) and #NAME? (w10024).
     */
    private boolean checkResult() {
        currentText = currentValue.toString();
        if (currentText.equals(VALUE_ERROR)) {
            return showErrorMsg("w10125");
        } else if (currentText.equals(NAME_ERROR)) {
            return showErrorMsg("w10024");
        }
        return true;
    }

    /**
     * A whole serial is formatted as a date only; a fractional serial also gets the time. For
     * example, 45000 uses the short pattern, while 45000.5 uses the full one.
     */
    String formatDate(double serialDate) {
        final String DATE_FORMAT_SHORT = "yyyy-M-d";

        final String DATE_FORMAT_FULL = "yyyy-M-d h:mm:ss";

        if (serialDate != (int) serialDate) {
            return dateFormatter.format(serialDate, DATE_FORMAT_FULL);
        }

        return dateFormatter.format(serialDate, DATE_FORMAT_SHORT);
    }

    /**
     * Formats a serial time with the 12-hour pattern.
     */
    String formatTime(double serialTime) {
        final String TIME_FORMAT = "h:mm:ss AM/PM";
        return timeFormatter.format(serialTime, TIME_FORMAT);
    }

    public ERange getMinRange() {
        return minRange;
    }

    public ERange getMaxRange() {
        return maxRange;
    }

    /**
     * Drops an all-zero fraction from String.valueOf output unless it is in scientific form. For
     * example, 5.0 becomes "5", 2.5 stays "2.5", and 1.0E20 is left unchanged.
     */
    public static String formatNumber(double db) {
        String ret = String.valueOf(db);
        if (ret.indexOf("E") < 0 && ret.indexOf("e") < 0) {
            int index = ret.lastIndexOf(".");
            if (index > 0) {
                if (isAllZeros(ret.substring(index + 1))) {
                    ret = ret.substring(0, index);
                }
            }
        }
        return ret;
    }

    /**
     * Returns true for null or empty text as well as for text made only of '0' characters.
     */
    private static boolean isAllZeros(String text) {
        int size = 0;
        if (text != null && (size = text.length()) > 0) {
            char[] cs = text.toCharArray();
            for (int i = 0; i < size; i++) {
                if (cs[i] != '0') {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
