/*
 * Collects a goal-seek request: a target cell, a target value, a variable cell, an iteration limit
 * and a precision. It checks each in order, stopping at the first failure with a message, then
 * hands the resolved sheets and cells to SeekProgressDialog. actionPerformed runs these checks for
 * the dialog fields and usually returns focus to the field at fault. runGoalSeek repeats the same
 * checks for values passed in directly and runs BrentSolver on the calling thread. checkReference
 * and isRangeValid are shared by both paths.
 */
package app.scheme.cell;

import emo.doors.CellRange;
import app.macro.support.record.FormulaWriter;
import app.sheet.edit.ProtectionHandler;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.pivot.SheetInteractions;
import app.sheet.fill.PrintNames;
import app.numfmt.DoubleUtil;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.layout.BorderWidths;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

/**
 * 单变量求解的输入对话框. 负责解析并校验目标/可变单元格引用、目标值、
 * 最大迭代次数与计算精度，随后弹出 {@link SeekProgressDialog} 执行求解.
 */
public class GoalSeekDialog extends EDialog implements ActionListener {

    private ERange targetCellField;
    private ERange variableCellField;
    private ETextField targetValueField;
    private ETextField maxIterationsField;
    private ETextField precisionField;
    private boolean confirmed;
    private Frame ownerFrame;
    private SpreadsheetView sheet;

    /**
     * The id is shared by all instances. It is passed to init, replaced by init's result, and
     * later handed to SeekProgressDialog.
     */
    private static int lastDialogId;

    public GoalSeekDialog() {
        // With a null frame, the full constructor returns right after the superclass call, so no
        // controls are built and the dialog is not shown.
        this(null, null, false, "", "", true);
    }

    public GoalSeekDialog(Frame frame, SpreadsheetView devices, boolean modal,
                          String defaultTargetAddress, String defaultValue,
                          boolean selectTarget) {

        super(frame, modal);
        if (frame == null) {
            return;
        }

        ownerFrame = frame;
        sheet = devices;
        setTitle("\u5355\u53d8\u91cf\u6c42\u89e3");

        // ① 创建控件与布局
        final String labelTarget = "\u76ee\u6807\u5355\u5143\u683c(E):";
        final String labelValue = "\u76ee\u6807\u503c(V):";
        final String labelVar = "\u53ef\u53d8\u5355\u5143\u683c(C):";
        final String labelMaxIter = "\u6700\u5927\u8fed\u4ee3\u6b21\u6570(N):";
        final String labelPrec = "\u8ba1\u7b97\u7cbe\u5ea6(P):";

        final ELabel targetLabel = new ELabel(labelTarget, 'E');
        final ELabel valueLabel = new ELabel(labelValue, 'V');
        final ELabel variableLabel = new ELabel(labelVar, 'C');
        final ELabel maxIterLabel = new ELabel(labelMaxIter, 'N');
        final ELabel precLabel = new ELabel(labelPrec, 'P');

        // Each row is one field height plus a gap. The button row sits below the fifth row's
        // field, and the dialog height adds the button height to that.
        final int lineHeight = LayoutMetrics.FIELD_HEIGHT + BorderWidths.ROW_GAP;
        final int okRowY = 4 * lineHeight + LayoutMetrics.BUTTON_TOP_GAP + LayoutMetrics.FIELD_HEIGHT;
        final int height = okRowY + LayoutMetrics.BUTTON_HEIGHT;

        targetLabel.added(panel, 0, 0);
        valueLabel.added(panel, 0, lineHeight);
        variableLabel.added(panel, 0, 2 * lineHeight);
        maxIterLabel.added(panel, 0, 3 * lineHeight);
        precLabel.added(panel, 0, 4 * lineHeight);

        // Every input field is aligned at the pixel width of the iteration-limit label text.
        final int textFieldX = getFontMetrics(UIConstants.FONT).stringWidth(labelMaxIter);

        // 目标单元格引用 (ERange)
        targetCellField = new ERange(defaultTargetAddress, BorderWidths.FIELD_WIDTH, true);
        targetCellField.setTitleLabel(targetLabel);
        // When requested, the active cell's address replaces the default target text.
        if (selectTarget) {
            targetCellField.setText(toCellAddress(sheet.getActiveRow(), sheet.getActiveColumn()));
        }
        targetCellField.added(panel, textFieldX, 0, null, 0, this);
        targetCellField.setDialog(this);

        // 目标值
        targetValueField = new ETextField(defaultValue, BorderWidths.FIELD_WIDTH);
        targetValueField.setTitleLabel(valueLabel);
        targetValueField.added(panel, textFieldX, lineHeight);
        targetValueField.setDialog(this);

        // 可变单元格引用
        variableCellField = new ERange("", BorderWidths.FIELD_WIDTH, true);
        variableCellField.setTitleLabel(variableLabel);
        variableCellField.added(panel, textFieldX, 2 * lineHeight, null, 0, this);
        variableCellField.setDialog(this);

        // 最大迭代次数
        maxIterationsField = new ETextField("100", BorderWidths.FIELD_WIDTH);
        maxIterationsField.setTitleLabel(maxIterLabel);
        maxIterationsField.added(panel, textFieldX, 3 * lineHeight);
        maxIterationsField.setDialog(this);

        // 计算精度 (默认 0.001)
        DecimalFormat precFormat = new DecimalFormat("0.000");
        precisionField = new ETextField(precFormat.format(0.001), BorderWidths.FIELD_WIDTH);
        precisionField.setTitleLabel(precLabel);
        precisionField.added(panel, textFieldX, 4 * lineHeight);
        precisionField.setDialog(this);

        // OK / Cancel
        ok = new EButton("\u786e\u5b9a", panel,
                BorderWidths.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, okRowY, this);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88",
                panel, BorderWidths.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, okRowY, this);

        // init returns the id that is stored back for the next dialog.
        lastDialogId = init(lastDialogId, BorderWidths.DIALOG_WIDTH, height + 3);
        show();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the OK button is handled here. Each check that fails shows a message and returns,
        // leaving the dialog open unless noted.
        if (e.getSource() == ok) {

            // ---- 1) 解析并校验目标单元格 ----
            String targetCellText = targetCellField.getText();
            // A defined name is replaced by its reference text. An empty result means the text is
            // not a name and is parsed as typed.
            String nameRef = PrintNames.resolveNameRef(sheet, targetCellText);
            if (!"".equals(nameRef)) {
                targetCellText = nameRef;
            }
            CellRange targetRange = CellReferenceParser.parseAtRange(targetCellText, sheet, 0, 0);

            // checkReference returns 1 for an unparsable reference, 2 for a workbook that is not
            // open, and 3 for an inverted range. Code 3 gets its own message; the others share
            // one.
            int retCode = checkReference(sheet.getAppContext(), targetRange);
            if (retCode != 0) {
                if (retCode == 3) {
                    MessageBox.show("w10200");
                } else {
                    MessageBox.show("w10110");
                }
                targetCellField.editor.requestFocus();
                return;
            }

            ConfigStore config = sheet.getAppContext().getDocumentManager();
            SpreadsheetView targetDocument;
            // An empty path plus name means the reference is in this workbook. Otherwise
            // checkReference has already confirmed the named document and its view exist.
            String targetIx0 = targetRange.bookPath + targetRange.bookName;
            if ("".equals(targetIx0)) {
                targetDocument = sheet;
            } else {
                targetDocument = config.findBinder(targetIx0).getView();
            }
            // Only the end corner is used, so a multi-cell range resolves to its bottom-right
            // cell.
            int row = targetRange.endRow;
            int col = targetRange.endColumn;
            int targetSheetIx = targetRange.getEndSheetIndex(config);
            // Index -1 means the reference named no sheet, so the target document's active sheet
            // is used.
            if (targetSheetIx == -1) {
                targetSheetIx = targetDocument.getActiveSheetIndex();
            }
            SheetModel2 targetSheet = targetDocument.getSheetByIndex(targetSheetIx);
            Object targetObj = targetSheet.getCellObject(row, col);

            // 1.1 校验目标单元格内容
            if (!(targetObj instanceof SheetStorage)) {
                MessageBox.show("w10199");
                targetCellField.editor.requestFocus();
                return;
            } else if (Double.isNaN(VariableCell.toDouble(((SheetStorage)targetObj).getValue()))) {
                MessageBox.show("w10887");
                targetCellField.editor.requestFocus();
                return;
            }

            // ---- 2) 解析并校验可变单元格 ----
            String variableCellText = variableCellField.getText();
            String varNameRef = PrintNames.resolveNameRef(sheet, variableCellText);
            if (!"".equals(varNameRef)) {
                variableCellText = varNameRef;
            }
            CellRange variableRange = CellReferenceParser.parseAtRange(variableCellText, sheet, 0, 0);

            retCode = checkReference(sheet.getAppContext(), variableRange);
            if (retCode != 0) {
                if (retCode == 3) {
                    MessageBox.show("w10200");
                } else {
                    MessageBox.show("w10110");
                }
                variableCellField.editor.requestFocus();
                return;
            }

            ConfigStore variableConfig = sheet.getAppContext().getDocumentManager();
            SpreadsheetView variableDocument;
            String variableIx = variableRange.bookPath + variableRange.bookName;
            if ("".equals(variableIx)) {
                variableDocument = sheet;
            } else {
                variableDocument = variableConfig.findBinder(variableIx).getView();
            }

            int rowV = variableRange.endRow;
            int colV = variableRange.endColumn;
            int variableSheetIx = variableRange.getEndSheetIndex(config);
            SheetModel2 variableSheet;
            if (variableSheetIx == -1) {
                variableSheet = variableDocument.getSheetByIndex(variableDocument.getActiveSheetIndex());
            } else {
                variableSheet = variableDocument.getSheetByIndex(variableSheetIx);
            }

            // 2.1 保护表保护
            ProtectionHandler sp = (ProtectionHandler)variableSheet.getOperations(0);
            if (sp != null &&
                    sp.checkArea(rowV, colV, rowV, colV)) {
                MessageBox.show("w11392");
                close();
                return;
            }

            // 2.2 可变单元格区域检查
            if (SheetInteractions.viewHitTest(variableSheet, rowV, colV, rowV, colV)) {
                MessageBox.show("w10941");
                return;
            }

            // 2.3 可变单元格必须可转为 double
            Object variableObj = variableSheet.getCellObject(rowV, colV);
            if (Double.isNaN(VariableCell.toDouble(variableObj))) {
                MessageBox.show("w10198");
                variableCellField.editor.requestFocus();
                return;
            }

            // ---- 3) 解析目标值与迭代次数 ----
            if ("".equals(targetValueField.getText())) {
                close();
                return;
            }
            boolean valueFlag = false;
            double targetValue = 0.0;
            try {
                // The text is evaluated against the target sheet. Any exception or a NaN result
                // leaves valueFlag false and is rejected.
                targetValue = FormulaUtil.evaluateNumberAt(targetValueField.getText(), targetSheet);
                if (!Double.isNaN(targetValue)) {
                    valueFlag = true;
                }
            } catch (Exception e1) {
                //无处理
            }
            if (!valueFlag) {
                MessageBox.show("w10061");
                targetValueField.requestFocus();
                return;
            }

            boolean maxIterFlag = false;
            int maxIterations = 0;
            try {
                // Must be a plain integer from 1 to 10000. For example, "100" passes, while "0",
                // "20000" and "1.5" are rejected.
                maxIterations = Integer.parseInt(maxIterationsField.getText());
                if (maxIterations >= 1 && maxIterations <= 10000) {
                    maxIterFlag = true;
                }
            } catch (NumberFormatException enfe) {
                //无处理
            }
            if (!maxIterFlag) {
                MessageBox.show("w10273");
                maxIterationsField.requestFocus();
                return;
            }

            // A precision of 0 is accepted; the solver then converges only on an exact match of
            // the target value.
            double precision = FormulaUtil.evaluateNumberInBook(sheet.getAppContext(), precisionField.getText());
            if (!DoubleUtil.isValid(precision) || precision < 0) {
                MessageBox.show("w10404");
                precisionField.requestFocus();
                return;
            }

            // ---- 4) 写入用户设置并启动求解 ----
            FormulaWriter.saveGoalSeek(sheet.getAppContext(),
                    targetCellField.getText(), variableCellField.getText(),
                    targetValue, maxIterations, precision);

            close();
            // The input dialog closes before the progress dialog runs. The value returned by
            // execute is what isOK reports later.
            SeekProgressDialog progressDlg = new SeekProgressDialog(ownerFrame, true, lastDialogId, targetSheet,
                    row, col, variableSheet, rowV, colV, variableObj, targetValue, maxIterations, precision);
            confirmed = progressDlg.execute();
        }
    }

    /**
     * Runs the same checks as the OK button but shows messages without focusing any field. A
     * reference without a sheet falls back to the view argument rather than the active sheet.
     */
    public static void runGoalSeek(SpreadsheetView sheet, SheetModel2 view,
                                   String goalCell, String changeCell,
                                   double goalValue, int maxIterations, double accuracy) {

        // ---- 1) 解析目标单元格 ----
        String goalCellText = goalCell;
        String nameRef = PrintNames.resolveNameRef(sheet, goalCellText);
        if (!"".equals(nameRef)) goalCellText = nameRef;
        CellRange goalRange = CellReferenceParser.parseAtRange(goalCellText, sheet, 0, 0);

        int retCode = checkReference(sheet.getAppContext(), goalRange);
        if (retCode != 0) {
            if (retCode == 3) {
                MessageBox.show("w10200");
            } else {
                MessageBox.show("w10110");
            }
            return;
        }

        ConfigStore config = sheet.getAppContext().getDocumentManager();
        SpreadsheetView goalDocument;
        String goalTarget = goalRange.bookPath + goalRange.bookName;
        if ("".equals(goalTarget)) {
            goalDocument = sheet;
        } else {
            goalDocument = config.findBinder(goalTarget).getView();
        }
        int goalSheetIx = goalRange.getEndSheetIndex(config);
        SheetModel2 goalSheet = goalSheetIx == -1 ? view : goalDocument.getSheetByIndex(goalSheetIx);
        int goalRow = goalRange.endRow;
        int goalCol = goalRange.endColumn;
        Object goalObj = goalSheet.getCellObject(goalRow, goalCol);

        if (!(goalObj instanceof SheetStorage)) {
            MessageBox.show("w10199");
            return;
        } else if (Double.isNaN(VariableCell.toDouble(((SheetStorage)goalObj).getValue()))) {
            MessageBox.show("w10887");
            return;
        }

        // ---- 2) 解析可变单元格 ----
        String changeCellText = changeCell;
        String varNameRef = PrintNames.resolveNameRef(sheet, changeCellText);
        if (!"".equals(varNameRef)) changeCellText = varNameRef;
        CellRange changeRange = CellReferenceParser.parseAtRange(changeCellText, sheet, 0, 0);

        retCode = checkReference(sheet.getAppContext(), changeRange);
        if (retCode != 0) {
            if (retCode == 3) {
                MessageBox.show("w10200");
            } else {
                MessageBox.show("w10110");
            }
            return;
        }

        SpreadsheetView variableDocument;
        String variableIx = changeRange.bookPath + changeRange.bookName;
        if ("".equals(variableIx)) {
            variableDocument = sheet;
        } else {
            variableDocument = config.findBinder(variableIx).getView();
        }

        int variableSheetIx = changeRange.getEndSheetIndex(config);
        SheetModel2 variableSheet = variableSheetIx == -1 ? view : variableDocument.getSheetByIndex(variableSheetIx);
        int changeRowIx = changeRange.endRow;
        int changeColIx = changeRange.endColumn;

        // 2.1 保护表保护
        ProtectionHandler sp = (ProtectionHandler)variableSheet.getOperations(0);
        if (sp != null &&
                sp.checkArea(changeRowIx, changeColIx, changeRowIx, changeColIx)) {
            MessageBox.show("w11392");
            return;
        }

        // 2.2 可变单元格区域检查
        if (SheetInteractions.viewHitTest(variableSheet, changeRowIx, changeColIx,
                changeRowIx, changeColIx)) {
            MessageBox.show("w10941");
            return;
        }
        // 2.3 可变单元格必须可转为 double
        Object variableObj = variableSheet.getCellObject(changeRowIx, changeColIx);
        if (Double.isNaN(VariableCell.toDouble(variableObj))) {
            MessageBox.show("w10198");
            return;
        }

        // ---- 3) 目标值、迭代次数、精度合法性校验 ----
        if (!DoubleUtil.isValid(goalValue)) {
            MessageBox.show("w10061");
            return;
        }

        // The accepted range is 1 to 10000, the same as in the dialog.
        if (!DoubleUtil.isValid(maxIterations) || maxIterations < 1 || maxIterations > 10000) {
            MessageBox.show("w10273");
            return;
        }

        if (!DoubleUtil.isValid(accuracy) || accuracy < 0) {
            MessageBox.show("w10404");
            return;
        }

        // ---- 4) 构造目标函数并执行求解 ----
        VariableCell func = new VariableCell(goalSheet, variableSheet,
                goalRow, goalCol, changeRowIx, changeColIx);
        // solve is called directly, so the solver's started flag stays false and it never sleeps
        // or pauses. The call returns only when solving ends.
        BrentSolver seeker = new BrentSolver(func, goalValue, maxIterations, accuracy);
        seeker.solve();
        // Sets bit 25 (the value 1 << 25) on the view's flags after each solve attempt.
        view.setFlags(1 << 25);
    }

    /**
     * Returns 0 when the reference can be used. Otherwise: 1 for null, 2 when a named workbook is
     * missing or has no view, and 3 when isRangeValid rejects the range.
     */
    private static int checkReference(AppContext2 wk, CellRange reference) {

        if (reference == null) {
            return 1;
        } else {
            String bookIx = reference.bookPath + reference.bookName;
            if (!"".equals(bookIx)) {
                Document2 document = wk.getDocumentManager().findBinder(bookIx);
                if (document == null || document.getView() == null) {
                    return 2;
                }
            }

            if (!isRangeValid(wk.getDocumentManager(), reference)) {
                return 3;
            }
        }
        return 0;
    }

    public static boolean isRangeValid(ConfigStore wtd, CellRange reference) {

        // Start must not come after end on sheet index, row and column. For example, a range with
        // start row 4 and end row 1 fails.
        if (reference.getStartSheetIndex(wtd) <= reference.getEndSheetIndex(wtd)
                && reference.startRow <= reference.endRow
                && reference.startColumn <= reference.endColumn) {
            return true;
        } else {
            return false;
        }
    }

    private static String toCellAddress(int row, int col) {

        // Row and column are converted from zero-based to one-based. In R1C1 mode, row 0 and
        // column 0 give "R1C1"; otherwise the result is an absolute reference built as "$", the
        // column label, "$", then the row plus 1.
        StringBuffer local = new StringBuffer();
        if (SheetFormulaUtil.ssEnabled) {
            local.append('R').append(row + 1).append('C').append(col + 1);
        } else {
            local.append('$').append(FormulaFormatter.columnLabel(col)).append('$').append(row + 1);
        }
        return local.toString();
    }

    @Override
    public boolean isOK() {
        // Stays false unless the progress dialog was reached and its execute call returned true.
        return confirmed;
    }
}
