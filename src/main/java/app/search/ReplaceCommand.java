/*
 * Runs find-and-replace over spreadsheet cells in two modes: a single replacement at the active
 * cell that then moves on to the next match, or a bulk replacement over the selected ranges on the
 * selected sheets or on every sheet. The static helpers pack their flags into an 11-slot int array
 * (slots 0, 1, 7, 8, 9 and 10) and pass it to execute or replaceAll. Both modes unescape the find
 * and replace text and test cells with CellMatcher. They build the new text, editing a clone for
 * rich-text values and using CellMatcher.replace for plain text, then store a value chosen by
 * prepareCellValue or by the matching inline steps. Undo steps go into a CompoundEdit that is
 * ended and handed to SheetFormulaUtil. The inherited sheet and book fields and the static
 * CellMatcher.matchCount counter are shared state, and each mode returns either null or a message
 * key, which is also shown when a dialog is given.
 */
package app.search;

import sheet.formula.text.FormulaUtil;
import app.sheet.calc.RecalcController;
import app.shape.sync.RangeHelper;
import app.sheet.view.SheetView;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.ProtectionHandler;
import app.validation.cell.ValidationHelper;
import core.collab.route.grid.SheetRouteImpl;
import app.attrs.RowSpanElement;
import app.layout.CalcFactory;
import core.sheet.edit.AttributeEdit;
import app.sheet.style.CellStyle;
import app.doc.model.TextRun;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.system.MessageBox;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReplaceCommand extends FindReplace {
    /**
     * Index of the workbook's active sheet, captured in the constructor and refreshed whenever
     * setWorkbook swaps the workbook.
     */
    protected int sheetIndex;

    /**
     * Name of the active sheet, kept in step with sheetIndex by the constructor and setWorkbook.
     */
    protected String sheetName;

    /** Whether a cell of the sheet was being edited when the search began. */
    public boolean editMode;

    /**
     * Captures the active sheet's name and index at construction, after the superclass has taken
     * the workbook.
     */
    public ReplaceCommand(SpreadsheetView workbook) {
        super(workbook);
        this.sheetName = workbook.getActiveSheet().getSheetName();
        this.sheetIndex = workbook.getActiveSheetIndex();
    }

    /**
     * Refreshes the cached sheet name and index so they describe the new workbook's active sheet
     * rather than the previous one.
     */
    @Override
    protected void setWorkbook(SpreadsheetView workbook) {
        super.setWorkbook(workbook);
        this.sheetName = workbook.getActiveSheet().getSheetName();
        this.sheetIndex = workbook.getActiveSheetIndex();
    }

    /**
     * Replaces at the active cell, matching and applying cell styles as well as text. Slot 0 holds
     * match-case, slot 1 whole-cell, slot 7 search order, slot 9 match-width and slot 10 scope,
     * where any non-zero scope means every sheet.
     */
    public static void replaceWithFormat(SheetView view, String findText, String replaceText, int searchOrder, boolean wholeCell,
            boolean matchCase, boolean matchWidth, int scope, CellStyle findStyle, CellStyle replaceStyle) {
        int[] options = new int[11];
        options[0] = matchCase ? 1 : 0;
        options[1] = wholeCell ? 1 : 0;
        options[7] = searchOrder;
        // Slot 8 set to 0 makes doReplace match against the cell's display text rather than its
        // formatted edit text.
        options[8] = 0;
        options[9] = matchWidth ? 1 : 0;
        options[10] = scope;
        new ReplaceCommand(view.getSheet()).execute(options, findText, findStyle, replaceText, replaceStyle, null);
    }

    /**
     * Text-only variant of replaceWithFormat: both style arguments are null, so doReplace skips
     * the format check and always writes the replacement text.
     */
    public static void replaceText(SheetView view, String findText, String replaceText, int searchOrder, boolean wholeCell,
            boolean matchCase, boolean matchWidth, int scope) {
        int[] options = new int[11];
        options[0] = matchCase ? 1 : 0;
        options[1] = wholeCell ? 1 : 0;
        options[7] = searchOrder;
        options[8] = 0;
        options[9] = matchWidth ? 1 : 0;
        options[10] = scope;
        new ReplaceCommand(view.getSheet()).execute(options, findText, null, replaceText, null, null);
    }

    /**
     * Bulk variant with styles; it runs replaceAll over the current selection, or over every sheet
     * when scope is non-zero.
     */
    public static void replaceAllWithFormat(SheetView view, String findText, String replaceText, int searchOrder, boolean wholeCell,
            boolean matchCase, boolean matchWidth, int scope, CellStyle findStyle, CellStyle replaceStyle) {
        int[] options = new int[11];
        options[0] = matchCase ? 1 : 0;
        options[1] = wholeCell ? 1 : 0;
        options[7] = searchOrder;
        options[8] = 0;
        options[9] = matchWidth ? 1 : 0;
        options[10] = scope;
        new ReplaceCommand(view.getSheet()).replaceAll(options, findText, findStyle, replaceText, replaceStyle, null);
    }

    /**
     * Bulk text-only variant, passing null for both styles so every match is treated as a text
     * replacement.
     */
    public static void replaceAllText(SheetView view, String findText, String replaceText, int searchOrder, boolean wholeCell,
            boolean matchCase, boolean matchWidth, int scope) {
        int[] options = new int[11];
        options[0] = matchCase ? 1 : 0;
        options[1] = wholeCell ? 1 : 0;
        options[7] = searchOrder;
        options[8] = 0;
        options[9] = matchWidth ? 1 : 0;
        options[10] = scope;
        new ReplaceCommand(view.getSheet()).replaceAll(options, findText, null, replaceText, null, null);
    }

    /**
     * Wraps the single replacement in a fresh CompoundEdit, so the whole step is recorded as one
     * undoable unit.
     */
    public void execute(int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg) {
        CompoundEdit compoundEdit = new CompoundEdit();
        this.executeWithListener(options, findText, findStyle, replaceText, replaceStyle, dlg, compoundEdit);
    }

    /**
     * Runs doReplace on the current sheet field with the caller's CompoundEdit, so callers can
     * collect the edit into their own undo unit.
     */
    public void executeWithListener(int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg, CompoundEdit listener) {
        this.doReplace(sheet, options, findText, findStyle, replaceText, replaceStyle, dlg, listener);
    }

    /**
     * Replaces text or style in the active cell only, then calls findNext to move to the next
     * match. Guards run in order: empty sheet, format mismatch of the active cell, selected shape,
     * the code-26 check, a value type that cannot be replaced, and the code-25 range check. Each
     * guard returns a message key or an error object before any change is made. On success it
     * returns null; if the cell did not match and no further match exists, it returns w10065.
     */
    public Object doReplace(SheetModel2 sheetModel, int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg, CompoundEdit listener) {
        if (sheetModel != null) {
            // A non-null sheetModel retargets the command; with null, the sheet field already held
            // is used.
            sheet = sheetModel;
        }
        if (sheet.isEmpty()) {
            if (dlg != null) {
                MessageBox.showMessage(dlg, "w10065");
            }
            return "w10065";
        }
        String cellText = "";
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        // The active cell's style drives display-text formatting, the format check and the
        // quote-prefix handling further down.
        CellStyle cellStyle = sheet.getCellStyle(row, col);
        String findValue = this.unescapeText(findText, true);
        String replaceValue = this.unescapeText(replaceText, true);
        boolean nextFound = true;
        boolean currentMatched = true;
        // With a find style, the active cell must match it. A cell without a style is compared as
        // a fresh default CellStyle for the sheet.
        if (findStyle != null) {
            this.initFormatSearch(sheet);
            if (cellStyle == null) {
                cellStyle = new CellStyle(sheet);
            }
            if (cellStyle == null || !Dispatch.stylesMatch(findStyle, cellStyle, sheet)) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10065");
                }
                return "w10065";
            }
        }
        if (sheet.isShapeSelected()) {
            if (dlg != null) {
                MessageBox.showMessage(dlg, "w11392");
            }
            return "w11392";
        }
        // The code-26 check is skipped only for a pure style replacement, where a replace style is
        // given and the replace text is empty.
        if (replaceStyle == null || replaceValue.length() > 0) {
            CellRange cellRange = new CellRange(row, col, row, col);
            Object error = book.getCellValueChecked(sheetModel, cellRange, 26, true);
            if (error != null) {
                return error;
            }
        }
        Object value = sheet.getCellValue(row, col);
        // Null values and text or SheetStorage values pass; any other kind of value stops the
        // replacement with w10711.
        if (this.isUnreplaceableValue(value)) {
            if (dlg != null) {
                MessageBox.showMessage(dlg, "w10711");
            }
            return "w10711";
        }
        Object rangeError = sheet.getSheet().getCellValue(sheet, new CellRange(row, col, row, col), 25);
        if (rangeError != null) {
            return rangeError;
        }
        // Records the cell's old value and its one-cell range before anything changes, so undo can
        // restore the cell as a whole.
        if (listener != null) {
            Vector oldValues = new Vector<>();
            oldValues.add(new SheetExtension(row, col, value));
            ArrayList rangeList = new ArrayList<>();
            rangeList.add(new CellRange(row, col, row, col));
            listener.addEdit(new TemplateHelper(sheet, oldValues, rangeList));
        }
        boolean matchCase = options[0] == 1;
        boolean matchWidth = options[9] == 1;
        // currentMatched stays true when the find text is empty or null, so an empty search treats
        // the active cell as matching.
        if (findValue != null && findValue.length() != 0) {
            cellText = "";
            if (options[8] == 0) {
                cellText = SheetView.getDisplayText(sheet.getSheet(), sheet, row, col, value, cellStyle, true);
                // A leading apostrophe in the display text is stripped so quote-prefixed cells
                // match on their visible content.
                if (cellText.length() > 0 && cellText.charAt(0) == '\'') {
                    cellText = cellText.substring(1);
                }
            } else if (SheetUtils.isTextValue(value)) {
                cellText = SheetUtils.formatText(sheet.getSheet(), value, sheet.getCellStyleForEdit(row, col));
            }
            if (CellMatcher.find(findValue, cellText, options[0] == 1, matchWidth, true, options[1] == 1, 0) == null) {
                currentMatched = false;
            }
        }
        // The replace style is applied only if the active cell actually matched the find text.
        if (replaceStyle != null && currentMatched) {
            sheet.applyCellStyle(row, col, replaceStyle, listener);
        }
        // Text is rewritten unless this is a pure style replacement, meaning a replace style was
        // given and the replace text is empty.
        if (replaceValue.length() > 0 || replaceStyle == null) {
            String newText;
            // Rich-text values are edited on a clone so their runs keep their formatting;
            // multi-line text falls back to a plain string replacement.
            if (value instanceof RowSpanElement && !cellText.contains("\n")) {
                value = this.cloneWithReplacements(sheet, matchCase, (RowSpanElement) value, findValue, replaceValue, false, matchWidth);
                newText = SheetUtils.getTrimmedText((TextRun) value);
            } else {
                newText = this.buildReplacementText(matchCase, cellText, findValue, replaceValue, matchWidth, new StringBuffer());
            }
            Object newValue = newText;
            SheetModel2[] sheetArray = {sheet};
            CellRange[] cellRangeArray = {new CellRange(row, col, row, col)};
            // Opens a range change on the single cell; endRange at the end of this block closes it
            // with the same arrays and code.
            sheet.getSheet().beginRangeChange(sheetArray, cellRangeArray, 25, true, listener);
            boolean quoted = newText != null && newText.length() > 0 && newText.charAt(0) == '\'';
            // The text is numeric when it parses to a non-NaN number once a leading apostrophe is
            // removed; for example "'42" gives quoted true and numeric true.
            boolean numeric = !Double.isNaN(Double.valueOf(FormulaUtil.parseNumber(quoted ? newText.substring(1) : newText, sheet, 1)).doubleValue());
            // A replacement containing a line break turns on wrap text for the cell, so the new
            // lines are visible.
            if (replaceValue != null && replaceValue.contains("\n")) {
                CellStyle wrapStyle = sheet.getCellStyleForEdit(row, col);
                if (wrapStyle == null) {
                    wrapStyle = new CellStyle(sheet);
                }
                wrapStyle.setWrapText(true);
                sheet.setCellStyle(row, col, wrapStyle, listener);
            }
            // For a cell already flagged quotePrefix, the attribute is derived with 4 only when
            // the new text is numeric and carries no apostrophe; otherwise the attribute is reset.
            if (cellStyle != null && cellStyle.quotePrefix) {
                if (numeric && !quoted) {
                    if (listener != null) {
                        listener.addEdit(new AttributeEdit(sheet, row, col, row, col));
                    }
                    AttributeStore attributeStore = (AttributeStore) sheet.getSheet().getSheetFlags();
                    int attributeIndex = attributeStore.deriveAttribute(sheet.getAttributeIndex(row, col), 4);
                    sheet.setAttributeIndex(row, col, attributeIndex);
                } else {
                    if (listener != null) {
                        listener.addEdit(new AttributeEdit(sheet, row, col, row, col));
                    }
                    AttributeStore attributeStore = (AttributeStore) sheet.getSheet().getSheetFlags();
                    int attributeIndex = attributeStore.resetAttribute(sheet.getAttributeIndex(row, col));
                    sheet.setAttributeIndex(row, col, attributeIndex);
                }
            } else if (cellStyle == null || cellStyle.formatType != 9) {
                CellStyle workStyle = new CellStyle(sheet);
                newValue = ReplaceCommand.prepareCellValue(sheet, row, col, newText, cellStyle, null, -1, listener, workStyle, numeric);
            }
            // If prepareCellValue shortened the string, for example by dropping an apostrophe, the
            // rich-text run's text is rewritten to the shortened string.
            if (newValue instanceof String && value instanceof RowSpanElement && ((String) newValue).length() != newText.length()) {
                RowSpanElement rowSpanElement = (RowSpanElement) value;
                CellTextBuilder.replaceText(sheet, rowSpanElement, 0L, newText.length(), (String) newValue);
            }
            String displayText = SheetView.getDisplayText(sheet.getSheet(), sheet, row, col, value, cellStyle, true);
            // Single-line rich text is stored as the edited element itself rather than as a plain
            // string.
            if (value instanceof RowSpanElement && displayText != null && !displayText.contains("\n")) {
                newValue = value;
            }
            // Sends the cell's new value over the grid route before it is stored locally.
            SheetRouteImpl.sendGridRoute(book, String.valueOf('\0'), new int[]{sheet.getIndex()}, new int[][]{{row, col, row, col}}, null, newValue);
            // An empty replacement result clears the cell by storing null instead of an empty
            // string.
            if ("".equals(newValue)) {
                sheet.setCellValue(row, col, null);
            } else {
                sheet.setCellValue(row, col, newValue);
            }
            // Resets slot 8 so the next search in this options array matches against display text
            // again.
            options[8] = 0;
            sheet.getSheet().endRangeChange(sheetArray, cellRangeArray, 25, listener);
        }
        // Row height is refitted because the new text or wrap setting can change how tall the row
        // needs to be.
        sheet.adjustRowHeights(row, row, listener);
        if (listener != null) {
            // The compound edit is ended before findNext, so moving the selection is not part of
            // the undo unit; it is then applied with a fixed label.
            listener.end();
            SheetFormulaUtil.applyToSheet(listener, book, "\u66ff\u6362");
        }
        // When no further match exists, the editor's text for the replaced cell is cleared.
        if (!this.findNext(options, findValue, findStyle, sheet)) {
            nextFound = false;
            SheetCommands sheetCommands = book.getEditorContext().sheetCommands;
            if (sheetCommands != null) {
                sheetCommands.setCellText(row, col, "");
            }
        }
        if (!nextFound && !currentMatched) {
            if (dlg != null) {
                MessageBox.showMessage(dlg, "w10065");
            }
            return "w10065";
        }
        // Recalculates formulas that depend on the replaced cell, then flags the sheet with the
        // mask 33554432.
        RecalcController.applyFormulaRange(book.getEditorContext(), book.getActiveSheet().getSheetName(), sheet.getIndex(), row, col);
        sheet.markDirty(33554432L);
        return null;
    }

    /**
     * Bulk replacement wrapped in its own CompoundEdit so the whole pass undoes as one step.
     */
    public Object replaceAll(int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg) {
        CompoundEdit compoundEdit = new CompoundEdit();
        return this.replaceAllWithListener(options, findText, findStyle, replaceText, replaceStyle, dlg, compoundEdit);
    }

    /**
     * Uses the active sheet's selection list as the ranges to search, on every sheet when slot 10
     * is non-zero and on the selected sheets otherwise.
     */
    public Object replaceAllWithListener(int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg, CompoundEdit listener) {
        Vector selection = sheet.getSelectionList();
        int[] indexes = options[10] != 0 ? getAllSheetIndexes(book) : book.getSelectedIndices();
        return this.replaceInRanges(options, findText, findStyle, replaceText, replaceStyle, dlg, selection, indexes, null, listener);
    }

    /**
     * Visits every cell of every range on each target sheet, replacing matches and tallying
     * protected, unreplaceable and validated cells in flags. After the pass it turns those flags
     * and replaceCount into a message key. When table is given, it receives the total count and a
     * list of changed areas. Workbook notifications are switched off during the pass and restored
     * in the finally block, even on an early return.
     */
    public Object replaceInRanges(int[] options, String findText, CellStyle findStyle, String replaceText, CellStyle replaceStyle, Dialog dlg, Vector ranges, int[] sheetIndexes, Hashtable table, CompoundEdit listener) {
        int rangeCount = ranges.size();
        boolean replacedAny = false;
        boolean hitProtected = false;
        boolean hitUnreplaceable = false;
        boolean hitValidation = false;
        boolean matchCase = options[0] == 1;
        boolean wholeCell = options[1] == 1;
        boolean cancelled = false;
        boolean matchWidth = options[9] == 1;
        ArrayList sheets = new ArrayList<>();
        ArrayList changedAreas = new ArrayList<>();
        int replaceCount = 0;
        // The matcher keeps its match count in a static field, so it is zeroed before the pass to
        // stop earlier searches from leaking into replaceCount.
        CellMatcher.matchCount = 0;
        String findValue = this.unescapeText(findText, true);
        String replaceValue = this.unescapeText(replaceText, true);
        this.book.commitEditing();
        int findLength = findValue.length();
        // '~', '*' and '?' are wildcard characters
        boolean hasWildcards = findValue.indexOf(126) >= 0 || findValue.indexOf(42) >= 0 || findValue.indexOf(63) >= 0;
        // The replace style's index is looked up once and reused for each numeric cell that has no
        // style of its own.
        int replaceStyleIndex = this.book.getSheetFlags().indexOfStyle(replaceStyle);
        // One scratch style is shared by every prepareCellValue call in the pass; that method
        // resets it after each use.
        CellStyle workStyle = new CellStyle(this.book.getDefaultSheet());
        boolean notifying = this.book.isEnabled();
        this.book.setEnabled(false);
        ArrayList resultList = table != null ? new ArrayList<>() : null;
        Vector changedCells = new Vector<>();
        try {
            if (sheetIndexes == null) {
                sheetIndexes = options[10] != 0 ? getAllSheetIndexes(this.book) : this.book.getSelectedIndices();
            }
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasEditableSheet = false;
            // At least one target sheet must be free of a shape selection, otherwise the pass
            // stops with w11392. This loop also leaves the sheet field pointing at the sheet it
            // stopped on.
            for (int i = 0; i < sheetIndexes.length; i++) {
                sheet = this.book.getSheetByIndex(sheetIndexes[i]);
                if (!sheet.isShapeSelected()) {
                    hasEditableSheet = true;
                    break;
                }
            }
            if (!hasEditableSheet) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w11392");
                }
                return "w11392";
            }
            for (int sheetPos = 0; sheetPos < sheetIndexes.length; sheetPos++) {
                if (sheetIndexes[sheetPos] > 0) {
                    Vector oldValues = listener != null ? new Vector<>() : null;
                    sheet = this.book.getSheetByIndex(sheetIndexes[sheetPos]);
                    if (!sheet.isEmpty()) {
                        // Whether the replace text is numeric is decided once per sheet from the
                        // replace text itself (apostrophe removed), not from each cell's resulting
                        // text.
                        boolean replaceNumeric = !Double.isNaN(Double.valueOf(FormulaUtil.parseNumber(replaceValue != null && replaceValue.length() > 0
                                && replaceValue.charAt(0) == '\'' ? replaceValue.substring(1) : replaceValue, sheet, 1)).doubleValue());
                        sheets.add(sheet);
                        // A format search covers the formatted extent of the sheet, because cells
                        // with styles but no values must be visited too.
                        int rowCount = findStyle == null ? sheet.getMaxRow() : sheet.getFormattedRowCount();
                        int columnCount = findStyle == null ? sheet.getMaxColumn() : sheet.getFormattedColumnCount();
                        ArrayList areas = new ArrayList<>();
                        // Hidden rows and columns are skipped only while a filter is active;
                        // without a filter, hidden cells are searched as well.
                        boolean filtered = SheetUtils.hasActiveFilter(this.book, sheet);
                        ProtectionHandler protectedRanges = (ProtectionHandler) sheet.getOperations(0);
                        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex++) {
                            CellRange cellRange = (CellRange) ranges.elementAt(rangeIndex);
                            int startRow = cellRange.getStartRow();
                            int startCol = cellRange.getStartColumn();
                            int endRow = cellRange.getEndRow();
                            int endCol = cellRange.getEndColumn();
                            boolean areaChanged = false;
                            // A lone selected cell, a range that containsRange accepts, or
                            // whole-workbook scope widens the search to the sheet's used area,
                            // from row 0 and column 0 to rowCount-1 and columnCount-1.
                            if (rangeCount == 1 && (startRow == endRow && startCol == endCol || this.containsRange(sheet, new CellRange(startRow, startCol, endRow, endCol)))
                                    || options[10] != 0) {
                                startRow = 0;
                                startCol = 0;
                                endRow = rowCount - 1;
                                endCol = columnCount - 1;
                            }
                            // The end row and column are capped at the used extent, so a
                            // whole-column selection does not scan empty rows.
                            if (endRow > rowCount) {
                                endRow = rowCount;
                            }
                            if (endCol > columnCount) {
                                endCol = columnCount;
                            }
                            for (int row = startRow; row <= endRow; row++) {
                                // Each row stops at its last data column (or last formatted column
                                // in a format search), capped at endCol; a negative result means
                                // the row is empty and is skipped.
                                int lastCol = Math.min(findStyle == null ? sheet.getLastDataColumn(row) : sheet.getLastFormattedColumn(row), endCol);
                                if ((!filtered || !sheet.isRowHidden(row)) && lastCol >= 0) {
                                    boolean rowChanged = false;
                                    // The cancelled flag also ends every later row's column loop
                                    // at once, so no more cells change once it is set.
                                    for (int col = startCol; col <= lastCol && !cancelled; col++) {
                                        if (!filtered || !sheet.isColumnHidden(col)) {
                                            Object object = sheet.getCellValue(row, col);
                                            // Empty cells are visited only in a format search or
                                            // when the find text is empty, in which case they are
                                            // filled with the replace text.
                                            if (object != null || findStyle != null || findLength <= 0) {
                                                // matchedStyle stays the empty-string marker unless
                                                // a format search stores the cell's style, which
                                                // then also serves for display text.
                                                Object matchedStyle = "";
                                                if (findStyle != null) {
                                                    CellStyle style = sheet.getCellStyle(row, col);
                                                    CellRange merged = sheet.getRangeAt(row, col);
                                                    if (merged != null) {
                                                        int mergedRow = merged.getStartRow();
                                                        int mergedCol = merged.getStartColumn();
                                                        // Cells of a merged block other than its top-left
                                                        // anchor are skipped, so the block is matched and
                                                        // styled once.
                                                        if (merged.contains(row, col) && (row != mergedRow || col != mergedCol)) {
                                                            continue;
                                                        }
                                                    }
                                                    if (!this.matchesFindStyle(findStyle, style, sheet)) {
                                                        continue;
                                                    }
                                                    matchedStyle = style;
                                                }
                                                String cellText;
                                                // Plain strings are matched as they are, rich text
                                                // by its trimmed text and anything else by its
                                                // display text with any leading apostrophe removed.
                                                if (findLength > 0) {
                                                    if (object instanceof String) {
                                                        cellText = object.toString();
                                                    } else if (object instanceof RowSpanElement) {
                                                        cellText = SheetUtils.getTrimmedText((RowSpanElement) object);
                                                    } else {
                                                        cellText = SheetView.getDisplayText(this.book, sheet, row, col, object,
                                                                matchedStyle == "" ? sheet.getCellStyle(row, col) : (CellStyle) matchedStyle, true);
                                                        if (cellText.length() > 0 && cellText.charAt(0) == '\'') {
                                                            cellText = cellText.substring(1);
                                                        }
                                                    }
                                                    if (CellMatcher.find(findValue, cellText, matchCase, matchWidth, hasWildcards, wholeCell, 0) == null) {
                                                        continue;
                                                    }
                                                } else {
                                                    // With an empty find text the cell's text becomes
                                                    // the replace text itself, so every visited cell
                                                    // counts as a match.
                                                    cellText = replaceValue;
                                                }
                                                // Protected cells are left untouched but recorded;
                                                // when nothing at all was replaced, that record
                                                // produces w10473.
                                                if (protectedRanges != null && protectedRanges.checkArea(row, col, row, col)) {
                                                    hitProtected = true;
                                                } else {
                                                    replacedAny = true;
                                                    // A pure style replacement only restyles the cell
                                                    // and skips all of the value checks below.
                                                    if (replaceStyle != null && replaceValue.length() <= 0) {
                                                        if (replaceStyle != null) {
                                                            sheet.applyCellStyle(row, col, replaceStyle, listener);
                                                        }
                                                    } else {
                                                        if (this.isUnreplaceableValue(object)) {
                                                            hitUnreplaceable = true;
                                                            continue;
                                                        }
                                                        // A non-null code-25 result for the cell skips it
                                                        // silently, with no flag set.
                                                        if (sheet.getSheet().getCellValue(sheet, new CellRange(row, col, row, col), 25) != null) {
                                                            continue;
                                                        }
                                                        // Any cell with validation sets hitValidation. A
                                                        // non-null code-26 check on the active sheet then
                                                        // cancels the rest of the pass.
                                                        if (ValidationHelper.getValidation(sheet, row, col) != null) {
                                                            hitValidation = true;
                                                            if (this.book.getCellValueChecked(this.book.getActiveSheet(), new CellRange(row, col, row, col), 26, true) != null) {
                                                                cancelled = true;
                                                                continue;
                                                            }
                                                        }
                                                        Object newValue;
                                                        // Single-line rich text is cloned and edited run by
                                                        // run. If prepareCellValue returns a string, that
                                                        // shortened string is written back into the clone;
                                                        // if it returns a number, the number is stored
                                                        // instead.
                                                        if (object instanceof RowSpanElement && !cellText.contains("\n")) {
                                                            RowSpanElement replaced = this.cloneWithReplacements(sheet, matchCase, (RowSpanElement) object, findValue, replaceValue, wholeCell, matchWidth);
                                                            String text = SheetUtils.getTrimmedText((TextRun) replaced);
                                                            Object prepared = ReplaceCommand.prepareCellValue(sheet, row, col, text, sheet.getDisplayStyle(row, col), replaceStyle, replaceStyleIndex,
                                                                    listener, workStyle, replaceNumeric);
                                                            if (prepared instanceof String) {
                                                                if (text.length() != ((String) prepared).length()) {
                                                                    CellTextBuilder.replaceText(sheet, replaced, 0L, text.length(), (String) prepared);
                                                                }
                                                                newValue = replaced;
                                                            } else {
                                                                newValue = prepared;
                                                            }
                                                        } else {
                                                            // The whole-cell flag is passed to
                                                            // CellMatcher.replace, so with whole-cell on only
                                                            // complete-text matches are rewritten.
                                                            String text = CellMatcher.replace(findValue, replaceValue, cellText, matchCase, matchWidth, true, wholeCell, stringBuffer);
                                                            newValue = ReplaceCommand.prepareCellValue(sheet, row, col, text, sheet.getDisplayStyle(row, col), replaceStyle, replaceStyleIndex, listener, workStyle, replaceNumeric);
                                                        }
                                                        SheetRouteImpl.sendGridRoute(this.book, String.valueOf('\0'), new int[]{sheet.getIndex()},
                                                                new int[][]{{row, col, row, col}}, null, newValue);
                                                        // A validation result of -1 for the new value ends
                                                        // the whole method at once with null.
                                                        if (ValidationHelper.validate(sheet, row, col, newValue) == -1) {
                                                            return null;
                                                        }
                                                        if (replaceValue != null && replaceValue.contains("\n")) {
                                                            CellStyle wrapStyle = sheet.getCellStyleForEdit(row, col);
                                                            if (wrapStyle == null) {
                                                                wrapStyle = new CellStyle(sheet);
                                                            }
                                                            wrapStyle.setWrapText(true);
                                                            sheet.setCellStyle(row, col, wrapStyle, listener);
                                                        }
                                                        // An empty result clears the cell. Other results are
                                                        // stored through the undo-aware setter, so the
                                                        // listener can revert them.
                                                        if ("".equals(newValue)) {
                                                            sheet.setCellValue(row, col, null);
                                                        } else {
                                                            sheet.setCellValueWithUndo(row, col, newValue, listener);
                                                        }
                                                        changedCells.add(new CellRange(row, col, row, col));
                                                    }
                                                    rowChanged = true;
                                                    // Adds the matcher's count of replacements in this
                                                    // cell, or 1 when the matcher reported none, such as
                                                    // a style-only change.
                                                    replaceCount += CellMatcher.matchCount == 0 ? 1 : CellMatcher.matchCount;
                                                    // The pre-change value is kept for the sheet's undo
                                                    // record, which covers protection-free matched
                                                    // cells, including style-only ones.
                                                    if (oldValues != null) {
                                                        oldValues.add(new SheetExtension(row, col, object));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (rowChanged) {
                                        // Rows with a fixed height keep it; other rows are
                                        // refitted to their new content.
                                        if (!sheet.hasFixedRowHeight(row)) {
                                            sheet.adjustRowHeights(row, row, listener);
                                        }
                                        areaChanged = true;
                                    }
                                }
                            }
                            // A range with at least one changed row is recalculated, marked dirty,
                            // repainted and flagged with 33554432 as a whole, using its possibly
                            // widened bounds.
                            if (areaChanged) {
                                areas.add(new CellRange(startRow, startCol, endRow, endCol));
                                RecalcController.applyRect(sheet.getSheet(), sheet, startRow, startCol, endRow, endCol);
                                CalcFactory.getCalculator(sheet.getSheet(), null).setDirty(true);
                                RangeHelper.repaintRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, sheet);
                                sheet.setRangeChangeFlag(startRow, startCol, endRow, endCol, 33554432L);
                                // Each changed range is reported as a map of sheet index and
                                // start/end row and column under the keys sheetId, sr, sc, er and
                                // ec.
                                if (resultList != null) {
                                    HashMap hashMap = new HashMap<>();
                                    hashMap.put("sheetId", sheet.getIndex());
                                    hashMap.put("sr", startRow);
                                    hashMap.put("sc", startCol);
                                    hashMap.put("er", endRow);
                                    hashMap.put("ec", endCol);
                                    resultList.add(hashMap);
                                }
                            }
                        }
                        changedAreas.addAll(areas);
                        // One undo record per sheet restores all old values in that sheet's
                        // changed areas together.
                        if (listener != null && oldValues != null && oldValues.size() > 0) {
                            listener.addEdit(new TemplateHelper(sheet, oldValues, areas));
                        }
                        sheet.getSheet().fireActionInRanges(sheet, (CellRange[]) changedCells.toArray(new CellRange[changedCells.size()]), 25, listener);
                    }
                }
            }
        }
        finally {
            this.book.setEnabled(notifying);
        }
        String result = null;
        // When something was replaced, each flag overwrites the result in turn, so validation
        // outranks unreplaceable, which outranks protected; for example, protected plus validation
        // returns w10941.
        if (replacedAny) {
            if (hitProtected) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10472");
                }
                result = "w10472";
            }
            if (hitUnreplaceable) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10711");
                }
                result = "w10711";
            }
            if (hitValidation) {
                result = "w10941";
            }
            if (replaceCount > 0) {
                // The count message is shown only if the pass was not cancelled by the validation
                // check.
                if (dlg != null && !cancelled) {
                    MessageBox.showMessage(dlg, "c10841", String.valueOf(replaceCount), "");
                }
                if (table != null) {
                    table.put("counter", replaceCount);
                    table.put("list", resultList);
                }
            }
        } else {
            // When nothing was replaced, protection takes priority: it ends and applies the
            // compound edit, then returns w10473.
            if (hitProtected) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10473");
                }
                if (listener != null) {
                    listener.end();
                    SheetFormulaUtil.applyToSheet(listener, this.book, "\u66ff\u6362");
                }
                return "w10473";
            }
            if (hitUnreplaceable) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10711");
                }
                return "w10711";
            }
            if (hitValidation) {
                if (dlg != null) {
                    MessageBox.showMessage(dlg, "w10941");
                }
                String message = "w10941";
            }
            // Reached when nothing matched or every match was skipped for validation; the result
            // is w10066.
            if (dlg != null) {
                MessageBox.showMessage(dlg, "w10066");
            }
            result = "w10066";
        }
        // Ends and applies the compound edit under a fixed label different from the single-replace
        // one.
        if (listener != null) {
            listener.end();
            SheetFormulaUtil.applyToSheet(listener, this.book, "\u5168\u90e8\u66ff\u6362");
        }
        return result;
    }

    /**
     * Returns true only for a non-null value that is neither a SheetStorage nor a text value; null
     * cells count as replaceable.
     */
    private boolean isUnreplaceableValue(Object object) {
        if (object != null) {
            return !(object instanceof SheetStorage) && !SheetUtils.isTextValue(object);
        }
        return false;
    }

    /**
     * A null find style matches every cell, while a cell with no style never matches a non-null
     * find style.
     */
    private boolean matchesFindStyle(CellStyle findStyle, CellStyle cellStyle, SheetModel2 sheetModel) {
        if (findStyle == null) {
            return true;
        }
        if (cellStyle == null) {
            return false;
        }
        return Dispatch.stylesMatch(findStyle, cellStyle, sheetModel);
    }

    /**
     * Clones a rich-text element and replaces each match in the copy, counting replacements in
     * CellMatcher.matchCount. An empty find text replaces the whole trimmed text once. Any
     * exception returns the original element unchanged.
     */
    private RowSpanElement cloneWithReplacements(SheetModel2 sheetModel, boolean matchCase, RowSpanElement rowSpanElement, String findValue, String replaceValue, boolean wholeCell, boolean matchWidth) {
        CellMatcher.matchCount = 0;
        try {
            RowSpanElement source = rowSpanElement;
            int replaceLength = replaceValue.length();
            Document document = sheetModel.getDocument();
            // The clone is placed at the source's own position in the same document, so the edits
            // below never touch the original element.
            RowSpanElement copy = (RowSpanElement) source.clone(document, source.getPosition(), document, source.getPosition(), 0);
            if (findValue.length() == 0) {
                CellTextBuilder.replaceText(sheetModel, copy, 0L, SheetUtils.getTrimmedText(rowSpanElement).length(), replaceValue);
                CellMatcher.matchCount++;
                return copy;
            }
            int start = 0;
            while (true) {
                int[] match = CellMatcher.find(findValue, SheetUtils.getTrimmedText(copy), matchCase, matchWidth, true, wholeCell, start);
                // A zero-length match ends the loop; continuing would repeat the same position
                // forever.
                if (match == null || match[0] == match[1]) {
                    return copy;
                }
                // The search resumes after the inserted text. For example, find "a" and replace
                // "bb" in "aXa" gives "bbXa" with start 2, so the next match is found at 3.
                start = match[0] + replaceLength;
                CellTextBuilder.replaceText(sheetModel, copy, match[0], match[1], replaceValue);
                CellMatcher.matchCount++;
            }
        } catch (Exception e) {
            return rowSpanElement;
        }
    }

    /**
     * An empty find text keeps the cell text when the replace text is also empty, and otherwise
     * swaps in the whole replace text. For example, find "" and replace "x" on "abc" gives "x".
     * Any other find text goes to CellMatcher.replace with whole-cell off.
     */
    private String buildReplacementText(boolean matchCase, String cellText, String findText, String replaceText, boolean matchWidth, StringBuffer stringBuffer) {
        String result;
        if (findText.length() == 0) {
            if (replaceText.length() == 0) {
                result = cellText;
            } else {
                result = replaceText;
            }
        } else {
            result = CellMatcher.replace(findText, replaceText, cellText, matchCase, matchWidth, true, false, stringBuffer);
        }
        return result;
    }

    /**
     * Turns replacement text into the value to store and updates the cell's attributes on the way.
     * A cell flagged quotePrefix keeps the text and only gets its attribute adjusted. A leading
     * apostrophe marks the cell quote-prefixed and removes the apostrophe. Otherwise the text is
     * parsed, so "12" can come back as a Number with a detected number format applied. workStyle
     * is reset after each use because callers share it across cells.
     */
    private static Object prepareCellValue(SheetModel2 sheetModel, int row, int col, String text, CellStyle cellStyle, CellStyle replaceStyle, int replaceStyleIndex, CompoundEdit listener, CellStyle workStyle, boolean numeric) {
        boolean quoted = text != null && text.length() > 0 && text.charAt(0) == '\'';
        // For already quote-prefixed cells the attribute is derived with 4 when numeric and reset
        // otherwise, and the raw text is returned unparsed.
        if (cellStyle != null && cellStyle.quotePrefix) {
            if (listener != null) {
                listener.addEdit(new AttributeEdit(sheetModel, row, col, row, col));
            }
            int attributeIndex = sheetModel.getAttributeIndex(row, col);
            AttributeStore attributeStore = (AttributeStore) sheetModel.getSheet().getSheetFlags();
            int newIndex;
            if (numeric) {
                newIndex = attributeStore.deriveAttribute(attributeIndex, 4);
            } else {
                newIndex = attributeStore.resetAttribute(attributeIndex);
            }
            sheetModel.setAttributeIndex(row, col, newIndex);
            sheetModel.applyCellStyle(row, col, replaceStyle, null);
            return text;
        }
        workStyle.quotePrefixSet = false;
        workStyle.quotePrefix = false;
        // For example, "'123" returns "123" and marks the cell quote-prefixed, merged with any
        // replace style.
        if (quoted) {
            workStyle.quotePrefixSet = true;
            workStyle.quotePrefix = true;
            String unquoted = text.substring(1);
            workStyle.merge(replaceStyle);
            sheetModel.applyCellStyle(row, col, workStyle, listener);
            workStyle.reset();
            return unquoted;
        }
        // Text is parsed with mode 1; cells whose formatType is 6 are parsed again with mode -1,
        // and that result wins.
        Object object = FormulaUtil.parseValue(text, sheetModel, row, col, 1);
        if (cellStyle != null && cellStyle.formatType == 6) {
            object = FormulaUtil.parseValue(text, sheetModel, row, col, -1);
        }
        // For a numeric result in a cell with no style, the detected style merged with the replace
        // style becomes the cell's attribute; failing that, the precomputed replace-style index is
        // used.
        if (object instanceof Number) {
            if (cellStyle == null) {
                CellStyle detectedStyle = FormulaUtil.getDetectedStyle(sheetModel);
                if (detectedStyle != null) {
                    if (listener != null) {
                        listener.addEdit(new AttributeEdit(sheetModel, row, col, row, col));
                    }
                    detectedStyle.merge(replaceStyle);
                    sheetModel.setAttributeIndex(row, col, sheetModel.getSheet().getSheetFlags().indexOfStyle(detectedStyle));
                } else if (replaceStyle != null) {
                    if (listener != null) {
                        listener.addEdit(new AttributeEdit(sheetModel, row, col, row, col));
                    }
                    sheetModel.setAttributeIndex(row, col, replaceStyleIndex);
                }
            } else {
                // A styled cell with formatType 0 or below picks up the detected number format,
                // while a styled cell with a positive formatType keeps its own format.
                if (cellStyle.formatType <= 0) {
                    CellStyle detectedStyle = FormulaUtil.getDetectedStyle(sheetModel);
                    if (detectedStyle != null) {
                        workStyle.formatTypeSet = true;
                        workStyle.formatType = detectedStyle.formatType;
                        workStyle.formatCode = detectedStyle.formatCode;
                    }
                }
                workStyle.merge(replaceStyle);
                sheetModel.applyCellStyle(row, col, workStyle, listener);
                workStyle.reset();
            }
        } else if (replaceStyle != null) {
            sheetModel.applyCellStyle(row, col, replaceStyle, listener);
        }
        return object;
    }
}
