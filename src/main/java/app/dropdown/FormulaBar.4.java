package app.dropdown;

import app.attrs.RowSpanElement;
import app.format.presets.FormatConstants;
import app.editor.cell.api.CellEditorInterface;
import app.numfmt.FormatTypeParser;
import app.layout.BorderMatcher;
import app.sheet.edit.AddressFormat;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit.MergeUtil;
import g.a4.n.event.RangeListener;
import app.sheet.calc.RecalcController;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.range.RangeHelper;
import app.sheet.view.SheetView;
import app.style.CseSheetHost2;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EPanel;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.Icon;

public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener, MouseListener,
        CellEditorInterface, KeyListener, SheetCommands, Disposable, SSAwtInvokeInterface {
    private boolean popupVisible;
    private Icon icon;
    private int selectedIndex;
    ComboEditor comboEditor;
    ToolbarButton toolbarButton;
    boolean updating;
    boolean quickCalcEnabled = true;
    boolean refreshPending;
    private Component lastFocused;
    boolean firstShow = true;
    AppContext2 appContext;

    @Override
    public void applyFunctionToRange(String function, boolean horizontal, boolean hasHeaderRow, boolean hasHeaderColumn) {
        SheetView editState = getEditState();
        if (editState != null && quickCalcEnabled) {
            // While the instant bar is open, the bar is only refreshed and the sheet is not
            // changed.
            if (editState.hasInstantBarOpen()) {
                refreshIfEditing();
                return;
            }
            SpreadsheetView sheet = editState.getSheet();
            SheetModel2 model = sheet.getSheetModel();
            if (model == null) {
                return;
            }
            Vector selectedDoors = editState.getSelectedDoors();
            // Only a single selected range is handled. A selection of two or more ranges returns
            // without doing anything.
            if (selectedDoors != null && selectedDoors.size() <= 1) {
                boolean valuesOnly = sheet.isValueOnlyMode();
                boolean autoRepaint = sheet.isAutoRepaint();
                sheet.setAutoRepaint(false);
                String prefix = subtotalPrefix(function);
                CellRange cellRange = (CellRange) selectedDoors.get(0);
                int target = horizontal ? cellRange.getEndColumn() : cellRange.getEndRow();
                int lastIndex = horizontal ? cellRange.getEndRow() : cellRange.getEndColumn();
                int firstIndex = horizontal ? cellRange.getStartRow() : cellRange.getStartColumn();
                int hasContent = 0;
                if (horizontal) {
                    // the totals go into the next visible column
                    target++;
                    // Hidden columns are skipped, so the totals land in the first visible column
                    // after the selection. For example, if columns 5 and 6 are hidden and the
                    // range ends at column 4, the target is column 7.
                    for (; model.isColumnHidden(target); target++) {}
                    new CellRange(firstIndex, target, lastIndex, target);
                    for (int index = firstIndex; index <= lastIndex; index++) {
                        Object cellValue = model.getCellValue(index, target);
                        // Only empty cells, numbers, text, formulas (SheetStorage) and
                        // RowSpanElement values may be overwritten; any other value aborts before
                        // anything is written. Auto-repaint is restored on every early return
                        // because the try/finally has not started yet.
                        if (cellValue != null && !(cellValue instanceof Number) && !(cellValue instanceof RowSpanElement)
                                && !(cellValue instanceof SheetStorage) && !(cellValue instanceof String)) {
                            MessageBox.show("w11326");
                            sheet.setAutoRepaint(autoRepaint);
                            return;
                        }
                        if (cellValue != null) {
                            hasContent = 1;
                        }
                    }
                } else {
                    // the totals go into the next visible row
                    target++;
                    // Hidden rows are skipped in the same way, so the totals land in the first
                    // visible row below the selection.
                    for (; model.isRowHidden(target); target++) {}
                    new CellRange(target, firstIndex, target, lastIndex);
                    for (int index = firstIndex; index <= lastIndex; index++) {
                        Object cellValue = model.getCellValue(target, index);
                        if (cellValue != null && !(cellValue instanceof Number) && !(cellValue instanceof RowSpanElement)
                                && !(cellValue instanceof SheetStorage) && !(cellValue instanceof String)) {
                            MessageBox.show("w11326");
                            sheet.setAutoRepaint(autoRepaint);
                            return;
                        }
                        if (cellValue != null) {
                            hasContent = 1;
                        }
                    }
                }
                if (!valuesOnly) {
                    CellRange targetRange;
                    if (horizontal) {
                        targetRange = new CellRange(cellRange.getStartRow(), target, cellRange.getEndRow(), target);
                    } else {
                        targetRange = new CellRange(target, cellRange.getStartColumn(), target, cellRange.getEndColumn());
                    }
                    // the target line must not cut through a merged region
                    CellRange[] mergedRanges = MergeUtil.getMergedRanges(model);
                    int allowed = 1;
                    if (mergedRanges != null) {
                        for (int index = 0; index < mergedRanges.length; index++) {
                            if (mergedRanges[index] != null && targetRange.intersects(mergedRanges[index])
                                    && !targetRange.contains(mergedRanges[index])) {
                                allowed = 0;
                                break;
                            }
                        }
                    }
                    if (allowed == 0) {
                        MessageBox.show("w10203");
                        sheet.setAutoRepaint(autoRepaint);
                        return;
                    }
                    // Existing content in the target line needs confirmation; a dialog result of 2
                    // cancels the operation.
                    if (hasContent != 0 && MessageBox.show("w20121") == 2) {
                        sheet.setAutoRepaint(autoRepaint);
                        return;
                    }
                }
                try {
                    CompoundEdit compoundEdit = new CompoundEdit();
                    int firstRow = cellRange.getFirstRow();
                    int firstColumn = cellRange.getFirstColumn();
                    int lastRow = cellRange.getLastRow();
                    int lastColumn = cellRange.getLastColumn();
                    if (!horizontal) {
                        int targetRow = target;
                        if (hasHeaderRow) {
                            // With a header row, that row is left out of the summed range. The
                            // label check below uses the same flag, so the first column of the
                            // total row can hold a label instead of a formula.
                            firstRow++;
                        }
                        MergeRegionManager mergeManager = (MergeRegionManager) model.getHelper(2);
                        if (mergeManager == null) {
                            mergeManager = new MergeRegionManager(model);
                        }
                        // The whole target row is unmerged inside the same compound edit, so one
                        // undo restores both the merges and the values.
                        mergeManager.unmergeRange(targetRow, firstColumn, targetRow, lastColumn, true, compoundEdit);
                        int formatIndex = model.getFormatIndex(firstRow, firstColumn);
                        StringBuffer buffer = new StringBuffer();
                        int column = firstColumn;
                        while (column <= lastColumn) {
                            String totalRef = null;
                            String ref;
                            if ("QA_SUBTOTAL".equals(function)) {
                                // QA_SUBTOTAL builds a running range. It is anchored absolutely at
                                // the first data cell and ends at this column's last row, so each
                                // total covers the block from the top-left corner to its own
                                // column.
                                ref = SheetUtils.buildRefText(buffer, 0, 0, firstColumn, firstRow, 1, 1, true, true, SheetFormulaUtil.refStyle)
                                        + ":" + SheetUtils.buildRefText(buffer, column, target, column, lastRow, 1, 1, false, false, SheetFormulaUtil.refStyle);
                            } else if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                ref = editState.formatRef(firstRow, column, lastRow, column);
                                if (SheetFormulaUtil.isEnabled()) {
                                    // The percentage divides this line's sum by the sum of the
                                    // whole block. The denominator range is built in the notation
                                    // the sheet uses at the moment.
                                    totalRef = SheetUtils.getRangeFormula(firstRow, firstColumn, lastRow, lastColumn, target, column, model, true);
                                } else {
                                    totalRef = AddressFormat.toRangeText(firstRow, firstColumn, lastRow, lastColumn);
                                }
                            } else {
                                ref = SheetUtils.getRangeFormula(firstRow, column, lastRow, column, targetRow, column, model, true);
                            }
                            Object value;
                            try {
                                // On a range wider than one column with a header column, the first
                                // total cell gets a text label instead of a formula.
                                if (firstColumn != lastColumn && column == firstColumn && hasHeaderColumn) {
                                    value = functionLabel(function);
                                } else if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    value = FormulaUtil.parseFormula(prefix + ref + ")/" + "SUM" + '(' + totalRef + ")", model, target, column);
                                } else {
                                    value = FormulaUtil.parseFormula(prefix + ref + ")", model, target, column);
                                }
                            } catch (Exception e) {
                                value = null;
                            }
                            // In values-only mode the formula is evaluated and only its result is
                            // stored. In that case the cell shows a number that no longer follows
                            // the source data.
                            if (valuesOnly) {
                                if (value instanceof SheetStorage) {
                                    CellEvaluator.evaluate((SheetStorage) value, model, lastRow, column);
                                    model.setCellValue(targetRow, column, ((SheetStorage) value).getPayload(), compoundEdit);
                                } else {
                                    model.setCellValue(targetRow, column, value, compoundEdit);
                                }
                            } else {
                                model.setCellValue(targetRow, column, value, compoundEdit);
                            }
                            CseSheetHost2 style = new CseSheetHost2(model);
                            int cellFormatIndex = model.getFormatIndex(targetRow, column);
                            if (cellFormatIndex != -1) {
                                CseSheetHost2 existing = model.getWorkbook().getStyleTable().getStyleCopy(cellFormatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            // Percentage totals are forced to 0.00% and COUNTA totals to General,
                            // because a count or a ratio should not inherit the currency or date
                            // format of the data. Other functions take their number format from
                            // the data through pickNumberFormat.
                            if (value instanceof SheetStorage) {
                                if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 6;
                                    style.formatPattern = "0.00%";
                                } else if ("COUNTA".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 0;
                                    style.formatPattern = "General";
                                } else {
                                    int sourceFormatIndex;
                                    if (valuesOnly) {
                                        sourceFormatIndex = model.getFormatIndex(firstRow, column);
                                    } else {
                                        sourceFormatIndex = formatIndex;
                                    }
                                    CseSheetHost2 picked = pickNumberFormat(model, targetRow, column,
                                            model.getWorkbook().getStyleTable().getStyle(sourceFormatIndex));
                                    if (picked != null) {
                                        style.formatSet = picked.formatSet;
                                        style.formatType = picked.formatType;
                                        style.formatPattern = picked.formatPattern;
                                    }
                                }
                            } else if (value instanceof String && cellFormatIndex <= -1 && targetRow >= 3) {
                                int matchIndex = BorderMatcher.findStyleIndex(model, targetRow <= 5 ? 0 : targetRow - 5, targetRow - 1, column, column, value);
                                formatIndex = ((AttributeStore) model.getWorkbook().getStyleTable()).copyAlignment(matchIndex);
                                CseSheetHost2 existing = model.getWorkbook().getStyleTable().getStyle(formatIndex);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            style.setModified(true);
                            model.setCellStyle(targetRow, column, style, false, compoundEdit);
                            column++;
                        }
                        if (!valuesOnly) {
                            // Marks the new formulas for recalculation. Values-only results are
                            // constants, so they are not marked.
                            RecalcController.applyRectFlag(sheet, model, targetRow, firstColumn, targetRow, lastColumn, true);
                        }
                        RangeHelper.refreshRange(sheet, model, targetRow, firstColumn, 1, lastColumn - firstColumn + 1, true);
                    } else {
                        int targetColumn = target;
                        if (hasHeaderColumn) {
                            firstColumn++;
                        }
                        MergeRegionManager mergeManager = (MergeRegionManager) model.getHelper(2);
                        if (mergeManager == null) {
                            mergeManager = new MergeRegionManager(model);
                        }
                        mergeManager.unmergeRange(firstRow, targetColumn, lastRow, targetColumn, true, compoundEdit);
                        StringBuffer buffer = new StringBuffer();
                        int formatIndex = model.getFormatIndex(firstRow, firstColumn);
                        int row = firstRow;
                        while (row <= lastRow) {
                            String totalRef = null;
                            String ref;
                            if (function.equals("QA_SUBTOTAL")) {
                                // Running QA_SUBTOTAL range for a row, anchored absolutely at the
                                // first data cell.
                                ref = SheetUtils.buildRefText(buffer, 0, 0, firstColumn, firstRow, 1, 1, true, true, SheetFormulaUtil.refStyle)
                                        + ":" + SheetUtils.buildRefText(buffer, target, row, lastColumn, row, 1, 1, false, false, SheetFormulaUtil.refStyle);
                            } else if (function.equals("QA_SUBTOTAL_PERCENTAGE")) {
                                ref = editState.formatRef(row, firstColumn, row, lastColumn);
                                if (SheetFormulaUtil.isEnabled()) {
                                    totalRef = SheetUtils.getRangeFormula(firstRow, firstColumn, lastRow, lastColumn, row, target, model, true);
                                } else {
                                    totalRef = AddressFormat.toRangeText(firstRow, firstColumn, lastRow, lastColumn);
                                }
                            } else {
                                ref = editState.formatRef(row, firstColumn, row, lastColumn);
                            }
                            Object value;
                            try {
                                if (firstRow != lastRow && row == firstRow && hasHeaderRow) {
                                    value = functionLabel(function);
                                } else if (function.equals("QA_SUBTOTAL_PERCENTAGE")) {
                                    value = FormulaUtil.parseFormula(prefix + ref + ")/" + "SUM" + '(' + totalRef + ")", model, row, target);
                                } else {
                                    value = FormulaUtil.parseFormula(prefix + ref + ")", model, row, target);
                                }
                            } catch (Exception e) {
                                value = null;
                            }
                            if (valuesOnly) {
                                if (value instanceof SheetStorage) {
                                    // The values-only formula is evaluated at this row before its
                                    // result is stored.
                                    CellEvaluator.evaluate((SheetStorage) value, model, row, lastColumn);
                                    model.setCellValue(row, targetColumn, ((SheetStorage) value).getPayload(), compoundEdit);
                                } else {
                                    model.setCellValue(row, targetColumn, value, compoundEdit);
                                }
                            } else {
                                model.setCellValue(row, targetColumn, value, compoundEdit);
                            }
                            CseSheetHost2 style = new CseSheetHost2(model);
                            int cellFormatIndex = model.getFormatIndex(row, targetColumn);
                            if (cellFormatIndex != -1) {
                                CseSheetHost2 existing = model.getWorkbook().getStyleTable().getStyleCopy(cellFormatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            if (value instanceof SheetStorage) {
                                if ("QA_SUBTOTAL_PERCENTAGE".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 6;
                                    style.formatPattern = "0.00%";
                                } else if ("COUNTA".equals(function)) {
                                    style.formatSet = true;
                                    style.formatType = 0;
                                    style.formatPattern = "General";
                                } else {
                                    int sourceFormatIndex;
                                    if (valuesOnly) {
                                        sourceFormatIndex = model.getFormatIndex(row, firstColumn);
                                    } else {
                                        sourceFormatIndex = formatIndex;
                                    }
                                    CseSheetHost2 picked = pickNumberFormat(model, row, targetColumn,
                                            model.getWorkbook().getStyleTable().getStyle(sourceFormatIndex));
                                    if (picked != null) {
                                        style.formatSet = picked.formatSet;
                                        style.formatType = picked.formatType;
                                        style.formatPattern = picked.formatPattern;
                                    }
                                }
                            } else if (value instanceof String && cellFormatIndex <= -1 && targetColumn >= 3) {
                                // Label alignment is looked up in up to five cells to the left on
                                // the same row.
                                int matchIndex = BorderMatcher.findStyleIndex(model, row, row, targetColumn <= 5 ? 0 : targetColumn - 5, targetColumn - 1, value);
                                formatIndex = ((AttributeStore) model.getWorkbook().getStyleTable()).copyAlignment(matchIndex);
                                CseSheetHost2 existing = model.getWorkbook().getStyleTable().getStyleCopy(formatIndex, true);
                                if (existing != null) {
                                    style.copyFrom(existing);
                                }
                            }
                            style.setModified(true);
                            model.setCellStyle(row, targetColumn, style, false, compoundEdit);
                            row++;
                        }
                        if (!valuesOnly) {
                            RecalcController.applyRect(sheet, model, firstRow, targetColumn, lastRow, targetColumn);
                        }
                        RangeHelper.refreshRange(sheet, model, firstRow, targetColumn, lastRow - firstRow + 1, 1, true);
                    }
                    // The compound edit is closed before the document is notified and the edit is
                    // registered under the undo name "添加总计公式", so the whole operation undoes as
                    // one step.
                    compoundEdit.end();
                    editState.getSheetDocument().notifyChange(33554432L);
                    if (compoundEdit != null) {
                        SheetFormulaUtil.applyToSheet(compoundEdit, sheet, "添加总计公式");
                    }
                    appContext.statusBar.setState(0);
                } finally {
                    sheet.setAutoRepaint(autoRepaint);
                }
                return;
            }
            return;
        }
    }

    /**
     * QA_SUBTOTAL and the percentage variant are both built on SUM. Any other name is used as the
     * function itself; for example, "AVERAGE" becomes "=AVERAGE(".
     */
    private String subtotalPrefix(String fn) {
        if ("QA_SUBTOTAL_PERCENTAGE".equals(fn)) {
            return "=SUM(";
        }
        if ("QA_SUBTOTAL".equals(fn)) {
            return "=SUM(";
        }
        return "=" + fn + "(";
    }

    /**
     * Header labels for the known functions. Any other function name returns null, which leaves
     * the header cell empty.
     */
    private String functionLabel(String fn) {
        if (fn.equals("SUM")) {
            return "求和";
        }
        if (fn.equals("AVERAGE")) {
            return "平均值";
        }
        if (fn.equals("COUNTA")) {
            return "计数";
        }
        if (fn.equals("QA_SUBTOTAL_PERCENTAGE")) {
            return "汇总百分比";
        }
        if (fn.equals("QA_SUBTOTAL")) {
            return "汇总";
        }
        return null;
    }

    /**
     * Decides which number format a new total cell gets: the cell's current style or the style of
     * the summed data (targetFmt). Returns null when there is no source style; callers then keep
     * the copied style unchanged.
     */
    private CseSheetHost2 pickNumberFormat(SheetModel2 sheetModel, int row, int col, CseSheetHost2 targetFmt) {
        if (targetFmt == null) {
            return null;
        }
        CseSheetHost2 original = sheetModel.getCellStyle(row, col);
        if (original == null) {
            return targetFmt;
        }
        int originalType = original.formatType;
        // Type 11 is resolved from the pattern text so both switches compare concrete types. For
        // example, a type-11 cell whose pattern parses to 6 is handled as a percentage cell.
        if (originalType == 11) {
            originalType = FormatTypeParser.parseType(original.formatPattern);
        }
        int targetType = targetFmt.formatType;
        if (targetType == 11) {
            targetType = FormatTypeParser.parseType(targetFmt.formatPattern);
        }
        // The first switch keeps the cell's own format when it is a specific, non-default choice;
        // for the listed stock patterns (accounting, 0.00%, # ?/?, 0.00E+00) and unknown types it
        // falls through, so the source format can win in the second switch. A target cell in
        // General (type 0) always takes the source format.
        switch (originalType) {
            case 0:
                return targetFmt;
            case 1:
                return original;
            case 2:
                return original;
            case 3:
                if (original.formatPattern.equals("_ [$¥-804]* #,##0.00_ ;_ [$¥-804]* -#,##0.00_ ;_ [$¥-804]* \"-\"??_ ;_ @_ ")) {
                    break;
                } else {
                    return original;
                }
            case 4:
                if (original.formatPattern.equals(FormatConstants.ACCOUNTING_PATTERNS[0])) {
                    break;
                } else {
                    return original;
                }
            case 5:
                return original;
            case 6:
                if (original.formatPattern.equals("0.00%")) {
                    break;
                } else {
                    return original;
                }
            case 7:
                if (original.formatPattern.equals("# ?/?")) {
                    break;
                } else {
                    return original;
                }
            case 8:
                if (original.formatPattern.equals("0.00E+00")) {
                    break;
                } else {
                    return original;
                }
            case 10:
                return original;
            case 11:
                return original;
            default:
                break;
        }
        // Reached only when the cell's format is one of the stock patterns or an unlisted type. A
        // source of the same type keeps the cell's own format; any other known source type
        // replaces it. An unknown source type returns null, which leaves the style's format fields
        // untouched.
        switch (targetType) {
            case 0:
                return original;
            case 1:
                if (originalType == 0) {
                    return targetFmt;
                }
                return original;
            case 2:
                return targetFmt;
            case 3:
                if (originalType == 3) {
                    return original;
                }
                return targetFmt;
            case 4:
                if (originalType == 4) {
                    return original;
                }
                return targetFmt;
            case 5:
                return targetFmt;
            case 6:
                if (originalType == 6) {
                    return original;
                }
                return targetFmt;
            case 7:
                if (originalType == 7) {
                    return original;
                }
                return targetFmt;
            case 8:
                if (originalType == 8) {
                    return original;
                }
                return targetFmt;
            case 9:
                return targetFmt;
            case 10:
                return targetFmt;
            case 11:
                return targetFmt;
            default:
                return null;
        }
    }
}
