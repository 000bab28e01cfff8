/*
 * Edits one data-validation rule in a modal dialog with three tabs (settings, input message and
 * error alert) and writes it to every selected range of the active sheet. The constructor records
 * the selection and active cell. loadSource then takes the rule from an existing range or starts a
 * blank one, and buildUi lays out the tabs and buttons. On OK the three panels are checked, and
 * commitSettings copies their values into the rule and evaluates the minimum and maximum. It then
 * adds or subtracts ranges in the sheet's range editor inside one compound edit. extraAction keeps
 * the open tab and drops references when the dialog closes.
 */
package app.filter.view;

import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.MessageBox;

import sheet.edit.CompoundEdit;
import app.sheet.drawing.FormulaOffsets;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import app.search.RangeHelper;
import sheet.formula.text.FormulaUtil;
import app.sheet.view.SheetView;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ErrorSettingsDialog extends EDialog implements ActionListener {
    private ETabbedPane tabbedPane;
    private EButton clearButton;
    /**
     * 数据有效性规则对象
     */
    ValidationRule cellRange;
    /**
     * Selection list captured at construction; removeValidity rebuilds the view's selection from
     * it in reverse order.
     */
    private Vector savedRanges;
    /**
     * Static, so the value that init returns is handed to the next dialog's init call.
     */
    private static int savedDialogState;
    private InputMessagePanel inputPanel;
    private ErrorAlertPanel errorPanel;
    private SheetModel2 sheet;
    private SheetView view;
    /**
     * Static tab index, written by extraAction on close and selected again by buildUi in the next
     * dialog.
     */
    private static int lastTab;
    /**
     * Active cell of the view at construction; used as the base cell for evaluating the limits and
     * for finding the range in applyMatchingRanges.
     */
    int viewRow;
    int viewCol;
    int targetRow;
    int targetCol;
    /**
     * Taken from the source range's getTop and getLeft respectively, or -1 when there is none;
     * both are passed to matchesRule against the default rule.
     */
    int anchorCol;
    int anchorRow;
    private ValidationPanel settingsPanel;
    /**
     * Carries the intermediate value through the steps of evaluateFormula.
     */
    Object tempResult;

    /**
     * The view must be set before the active cell is read from it, and the selection list is
     * captured before any dialog action changes the selection.
     */
    public ErrorSettingsDialog(Frame frame, SheetView sheetView, ValidationRange range, int row, int col, SheetModel2 model) {
        super(frame, true);
        this.setTitle("数据有效性");
        this.savedRanges = model.getSelectionList();
        this.view = sheetView;
        this.dialogFlag = 8;
        this.viewRow = this.view.getSheet().getActiveRow();
        this.viewCol = this.view.getSheet().getActiveColumn();
        this.loadSource(range, row, col, model);
        this.buildUi();
    }

    /**
     * With a range, reuses its rule and anchors; with null, creates a blank rule for the model's
     * view and marks both anchors as -1.
     */
    private void loadSource(ValidationRange range, int row, int col, SheetModel2 model) {
        if (range != null) {
            this.cellRange = range.getRule();
            this.anchorCol = range.getTop();
            this.anchorRow = range.getLeft();
        } else {
            this.cellRange = new ValidationRule(model.getSpreadsheetView());
            this.anchorCol = -1;
            this.anchorRow = -1;
        }

        this.sheet = model;
        this.targetRow = row;
        this.targetCol = col;
    }

    /**
     * The tab pane leaves room below it for the button row. Cancel sits flush right at WIDTH -
     * BUTTON_WIDTH, and OK sits one button width and one gap further left; with a width of 400,
     * buttons of 80 and a gap of 6, OK is at 234 and Cancel at 320.
     */
    private void buildUi() {
        this.tabbedPane = new ETabbedPane();
        this.tabbedPane.setBounds(0, 0, DialogSizes.WIDTH + 0, DialogSizes.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT - LayoutMetrics.BUTTON_GAP);
        this.settingsPanel = new ValidationPanel(this.view.getSheet());
        this.settingsPanel.setOpaque(false);
        this.inputPanel = new InputMessagePanel();
        this.inputPanel.setOpaque(false);
        this.errorPanel = new ErrorAlertPanel();
        this.errorPanel.setOpaque(false);
        this.tabbedPane.add("设置", this.settingsPanel);
        this.tabbedPane.add("输入信息", this.inputPanel);
        this.tabbedPane.add("出错警告", this.errorPanel);
        this.panel.add(this.tabbedPane);
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        int buttonWidth = metrics.stringWidth("全部清除(R)") + DialogSizes.TEXT_PADDING;
        // The clear button is the text width plus padding, but never narrower than a standard
        // button.
        if (buttonWidth < LayoutMetrics.BUTTON_WIDTH) {
            buttonWidth = LayoutMetrics.BUTTON_WIDTH;
        }

        this.clearButton = new EButton("全部清除(R)", 'R', this.panel, 0, DialogSizes.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, buttonWidth, this);
        this.clearButton.addActionListener(this);
        this.ok = new EButton("确定");
        this.cancel = new EButton("取消");
        this.ok.added(this.panel, DialogSizes.WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, DialogSizes.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        this.ok.addActionListener(this);
        this.cancel.added(this.panel, DialogSizes.WIDTH - LayoutMetrics.BUTTON_WIDTH, DialogSizes.HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        // init receives the stored state and its result is stored back, so the value carries
        // across dialog instances.
        savedDialogState = this.init(savedDialogState, DialogSizes.WIDTH + 0, DialogSizes.HEIGHT + 3);
        this.tabbedPane.setSelectedIndex(lastTab);
    }

    /**
     * Handles OK, the clear button and the settings panel's apply-to-all box; any other source is
     * ignored.
     */
    public void actionPerformed(ActionEvent action) {
        Object source = action.getSource();
        if (source == this.ok) {
            // The checks short-circuit, so the first failing panel stops the rest and the dialog
            // stays open.
            if (!this.settingsPanel.checkInput() || !this.inputPanel.isEditable() || !this.errorPanel.checkInput()) {
                return;
            }

            if (!this.commitSettings()) {
                return;
            }

            // The dialog closes and the input prompt is shown only after the commit succeeds.
            this.close();
            DataValidation.showInputPrompt(this.view);
        } else if (source == this.clearButton) {
            // Each reset runs only when that panel's control field is non-null, the same test
            // commitSettings uses before reading the panel.
            if (this.settingsPanel.typeBox != null) {
                this.settingsPanel.reset();
            }

            if (this.inputPanel.enableBox != null) {
                this.inputPanel.resetInput();
            }

            if (this.errorPanel.enableCheck != null) {
                this.errorPanel.resetControls();
            }

            // A fresh rule, so no value of the source rule survives the clear.
            this.cellRange = new ValidationRule(this.sheet.getSpreadsheetView());
            this.clearButton.requestFocus();
        } else if (source == this.settingsPanel.applyAllBox) {
            if (this.settingsPanel.applyAllBox.isSelected()) {
                this.applyMatchingRanges();
            } else {
                this.removeValidity();
            }
        }

    }

    /**
     * Finds the validation range under the active cell and collects every range whose rule matches
     * it, with both positions passed to matchesRule. It adds those ranges to the edit target at
     * the active cell. Nothing happens when the sheet has no editor or no range covers the cell.
     */
    private void applyMatchingRanges() {
        // extension 6 holds the validation ranges of the sheet
        RangeEditor editor = (RangeEditor) this.sheet.getOperations(6);
        if (editor != null) {
            ValidationRange range = editor.findRangeAt(this.viewRow, this.viewCol);
            if (range != null) {
                Vector ranges = new Vector();
                Vector allRanges = editor.getRanges();
                int size = allRanges.size();
                int top = range.getTop();
                int left = range.getLeft();
                ValidationRule rule = range.getRule();

                for(int i = 0; i < size; ++i) {
                    ValidationRange other = (ValidationRange)allRanges.elementAt(i);
                    if (rule.matchesRule(other.getRule(), top, left, other.getTop(), other.getLeft(), false)) {
                        int startRow = other.getTop();
                        int startCol = other.getLeft();
                        // Ends are inclusive: a range at row 2, column 3 with height 4 and width 5
                        // spans rows 2–5 and columns 3–7.
                        int endRow = startRow + other.getHeight() - 1;
                        int endCol = startCol + other.getWidth() - 1;
                        ranges.addElement(new CellRange(startRow, startCol, endRow, endCol));
                    }
                }

                this.view.getEditTarget().addObjectsAt(ranges, this.viewRow, this.viewCol, true);
            }
        }
    }

    /**
     * Restores the selection captured at construction, copied in reverse order, and puts the
     * active cell back where it was. This replaces whatever applyMatchingRanges added.
     */
    private void removeValidity() {
        Vector ranges = new Vector();
        int size = this.savedRanges.size();

        for(int i = size - 1; i >= 0; --i) {
            ranges.addElement(this.savedRanges.elementAt(i));
        }

        this.view.setSelectionRanges(ranges);
        this.view.getEditTarget().setActiveCell(this.viewRow, this.viewCol);
    }

    /**
     * Returns false with no sheet change when the active sheet is blocked for action 54 or a limit
     * cannot be evaluated. Limits that start with '=' are kept as text and evaluated later for
     * each range relative to its top-left cell. Other limits are evaluated once at the active
     * cell. Each selected range then either loses its validation or receives the rule.
     */
    private boolean commitSettings() {
        SpreadsheetView spreadsheet = this.view.getSheet();
        SheetModel2 activeSheet = spreadsheet.getActiveSheet();
        if (spreadsheet.checkBlocked(new SheetModel2[]{activeSheet}, spreadsheet.getSelectionState(), 54) != null) {
            return false;
        }

        boolean isFormula = false;
        boolean formulaMax = false;
        // Left empty when the settings panel has no controls, so no formula is evaluated per
        // range.
        String itemText = "";
        String itemTextMax = "";
        if (this.settingsPanel.typeBox != null) {
            this.commitCellSettings();
            Object value = null;
            itemText = this.settingsPanel.getMinRange().getText();
            if (itemText.length() != 0 && itemText.charAt(0) == '=') {
                isFormula = true;
            } else {
                try {
                    // Allow type 3 stores the trimmed text itself rather than an evaluated value.
                    if (this.cellRange.getAllow() == 3) {
                        this.cellRange.setMinimum(itemText.trim());
                    } else {
                        value = FormulaUtil.evaluateArrayResult(itemText, activeSheet, this.viewRow, this.viewCol);
                        if (value == null) {
                            return false;
                        }

                        // A hidden minimum field stores null instead of the evaluated value.
                        this.cellRange.setMinimum(this.settingsPanel.getMinRange().isVisible() ? value : null);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            itemTextMax = this.settingsPanel.getMaxRange().getText();
            if (itemTextMax.length() != 0 && itemTextMax.charAt(0) == '=') {
                formulaMax = true;
            } else {
                try {
                    value = FormulaUtil.evaluateArrayResult(itemTextMax, activeSheet, this.viewRow, this.viewCol);
                    // Unlike the minimum, a null maximum is not rejected.
                    this.cellRange.setMaximum(this.settingsPanel.getMaxRange().isVisible() ? value : null);
                } catch (Exception e) {
                    return false;
                }
            }
        }

        if (this.inputPanel.enableBox != null) {
            this.commitInputSettings();
        }

        if (this.errorPanel.enableCheck != null) {
            this.commitErrorSettings();
        }

        RangeEditor editor = null;
        CellRange[] cellRanges = activeSheet.getSelectedRanges();
        // Every subtract, add and fired action records into this one edit, which is applied once
        // at the end under a single name.
        CompoundEdit compoundEdit = new DeferredApplyTask(this.view, spreadsheet, activeSheet, ((SheetContent) activeSheet).defaultFormat, false);
        SpreadsheetView target = activeSheet.getSpreadsheetView();
        // Updates are suspended during the loop, and the finally block restores the previous flag
        // even on an early return.
        boolean locked = target.getDocument().isUpdatesEnabled();
        target.getDocument().setUpdatesEnabled(false);

        try {
            editor = (RangeEditor) activeSheet.getOperations(6);
            // Blank rule used only as the comparison that decides between removing and adding.
            ValidationRule defaultRule = new ValidationRule(spreadsheet);
            int i = 0;

            for(int length = cellRanges.length; i < length; ++i) {
                CellRange cellRange = cellRanges[i];
                int startRow = cellRange.getStartRow();
                int startCol = cellRange.getStartColumn();
                int endRow = cellRange.getEndRow();
                int endCol = cellRange.getEndColumn();
                // a rule equal to the default one removes the validation
                if (this.cellRange.matchesRule(defaultRule, this.anchorCol, this.anchorRow, 0, 0, false)) {
                    if (editor != null) {
                        // Sizes come from inclusive ends: rows 4–6 give a height of 3.
                        editor.subtractRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, compoundEdit);
                    }
                } else {
                    // Cloned so that the minimum and maximum set for this range below go on a new
                    // object.
                    this.cellRange = (ValidationRule)this.cellRange.clone();
                    // Formula limits are evaluated only when the allow type index is not 0.
                    if (this.settingsPanel.typeBox != null && this.settingsPanel.typeBox.getSelectedIndex() != 0) {
                        if (isFormula && !this.evaluateFormula(itemText, activeSheet, startRow, startCol, this.viewRow, this.viewCol, true)) {
                            return false;
                        }

                        if (formulaMax && !this.evaluateFormula(itemTextMax, activeSheet, startRow, startCol, this.viewRow, this.viewCol, false)) {
                            return false;
                        }
                    }

                    // Created here when the sheet has no editor yet, so the first added range can
                    // be stored.
                    if (editor == null) {
                        editor = new RangeEditor(activeSheet);
                    }

                    editor.addCellRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, this.cellRange, compoundEdit);
                }

                // The apply-to-all flag counts as false when the settings panel has no such box.
                DataValidation.applyValidation(spreadsheet.getActiveSheet(), startRow, startCol, this.settingsPanel.applyAllBox == null ? false : this.settingsPanel.applyAllBox.isSelected(), this.cellRange);
            }

            // An editor left with no ranges clears the sheet's defaultFormat flag, which the
            // refresh below reads.
            if (editor != null && (editor.getRanges() == null || editor.getRanges().isEmpty())) {
                ((SheetContent) activeSheet).defaultFormat = false;
            }

            target.fireActionInRanges(activeSheet, cellRanges, 54, compoundEdit);
        } finally {
            target.getDocument().setUpdatesEnabled(locked);
        }

        // The edit is ended before it is applied, and the state is updated before the markers are
        // refreshed and the view repainted.
        compoundEdit.end();
        SheetFormulaUtil.applyToSheet(compoundEdit, spreadsheet, "设置单元格有效性");
        spreadsheet.updateState();
        DataValidation.refreshInvalidMarkers(this.view, spreadsheet, activeSheet, ((SheetContent) activeSheet).defaultFormat, false);
        this.view.repaint();
        return true;
    }

    /**
     * Combo indices are stored as they are, so the item order of each box defines the codes kept
     * in the rule.
     */
    private void commitCellSettings() {
        this.cellRange.setAllow(this.settingsPanel.typeBox.getSelectedIndex());
        this.cellRange.setOperator(this.settingsPanel.opBox.getSelectedIndex());
        this.cellRange.setIgnoreBlank(this.settingsPanel.ignoreBlankBox.isSelected());
        this.cellRange.setShowDropDown(this.settingsPanel.dropdownBox.isSelected());
    }

    /**
     * Evaluates the formula at the range's top-left cell and rejects the result if it is not
     * SheetStorage or shows an error text; #VALUE! is accepted only for allow type 3. The result
     * is then offset by the range's distance from the base cell and checked again. For example, a
     * range at row 10 with base row 4 gives a row offset of 6. On success the value becomes the
     * minimum or maximum and true is returned.
     */
    private boolean evaluateFormula(String formula, SheetModel2 model, int row, int col, int baseRow, int baseCol, boolean isMinimum) {
        this.tempResult = RangeHelper.evaluateAt(model, row, col, formula);
        String text = this.tempResult.toString();
        if (this.tempResult != null && this.tempResult instanceof SheetStorage && !text.equals("#REF!") && !text.equals("#NUM!") && !text.equals("#NAME?") && !text.equals("#NULL!") && !text.equals("#N/A") && !text.equals("#DIV/0!") && (!text.equals("#VALUE!") || this.cellRange.getAllow() == 3)) {
            this.tempResult = FormulaOffsets.createSheetObject(model, (SheetStorage) this.tempResult, baseRow, baseCol, row - baseRow, col - baseCol);
            text = this.tempResult.toString();
            if (!text.equals("#REF!") && !text.equals("#NUM!") && !text.equals("#NAME?") && !text.equals("#NULL!") && !text.equals("#N/A") && !text.equals("#DIV/0!") && (!text.equals("#VALUE!") || this.cellRange.getAllow() == 3)) {
                Object payload = ((SheetStorage)this.tempResult).getPayload();
                // When the formula, evaluated without its leading '=', equals the payload's
                // number, the bare payload is stored instead of the storage object.
                if (formula.length() > 1 && formula.charAt(0) == '=' && payload instanceof Number && FormulaUtil.evaluateNumberInBook(model.getSpreadsheetView().getCalcContext(), formula.substring(1)) == ((Number)payload).doubleValue()) {
                    this.tempResult = payload;
                }

                if (isMinimum) {
                    this.cellRange.setMinimum(this.tempResult);
                } else {
                    this.cellRange.setMaximum(this.tempResult);
                }

                return true;
            } else {
                // Shown on the minimum field for both limits.
                this.settingsPanel.showError("w10117", this.settingsPanel.getMinRange());
                return false;
            }
        } else {
            // A first-stage failure shows the formula in a message and moves focus to the minimum
            // field's editor.
            MessageBox.showMessageWith(this, "w50015", formula);
            this.settingsPanel.getMinRange().editor.requestFocus();
            return false;
        }
    }

    private void commitInputSettings() {
        this.cellRange.setShowMessage(this.inputPanel.enableBox.isSelected());
        this.cellRange.setTitle(this.inputPanel.titleField.getText());
        this.cellRange.setMessage(this.inputPanel.messageArea.getText());
    }

    private void commitErrorSettings() {
        this.cellRange.setShowError(this.errorPanel.enableCheck.isSelected());
        this.cellRange.setAlertStyle(this.errorPanel.styleCombo.getSelectedIndex());
        this.cellRange.setAlertTitle(this.errorPanel.titleField.getText());
        this.cellRange.setAlertMessage(this.errorPanel.messageArea.getText());
    }

    /**
     * Runs the check of the panel matching the component, and any failure returns false before the
     * superclass check is reached. A null or unrelated component goes straight to the superclass.
     */
    protected boolean autoCheck(Component component) {
        if (component != null) {
            if (component == this.settingsPanel) {
                if (!this.settingsPanel.checkInput()) {
                    return false;
                }
            } else if (component == this.inputPanel) {
                if (!this.inputPanel.isEditable()) {
                    return false;
                }
            } else if (component == this.errorPanel && !this.errorPanel.checkInput()) {
                return false;
            }
        }

        return super.autoCheck(component);
    }

    protected void extraAction() {
        // The tab index must be read before the pane reference is dropped below.
        lastTab = this.tabbedPane.getSelectedIndex();
        this.cellRange = null;
        this.view = null;
        this.sheet = null;
        this.savedRanges = null;
        this.clearButton = null;
        this.settingsPanel = null;
        this.inputPanel = null;
        this.errorPanel = null;
        this.tabbedPane = null;
    }
}
