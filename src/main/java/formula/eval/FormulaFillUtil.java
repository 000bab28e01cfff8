/*
 * Runs an automatic-total command: given a function name such as SUM or MAX, autoFill looks at
 * each selected range and decides where the totals go. They can go into an empty row below, an
 * empty column to the right, the existing last row or column, or the selected cells themselves. It
 * then writes the evaluated results through the undo edit on each sheet listed by getSheetIds.
 * When it cannot place totals by itself, it returns a map describing a suggested formula for
 * interactive editing. buildRangeFormula, collectRefs, extendRefs and findEdge work out the
 * reference text, chaining through existing sum-style formulas, and parseRefs turns a formula's
 * argument list back into ranges. The static sumMode flag, set at the start of autoFill, controls
 * how isRangeRef and isRefCovering treat sum-style formulas.
 */
package formula.eval;

import app.numfmt.ArgSeparator;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import app.format.CellStyle;
import app.format2.CellStyle2;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.sheet.edit.SheetUtil;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.RectObject;
import app.sheet.paste.EditGuard;
import app.sheet.paste.ChangeBuilder;
import app.pivot.SheetInteractions;
import app.range.model.RangeEditHandler;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.shape.sync.RangeHelper;
import app.sheet.view.SheetView;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds only static members; the two static fields below are shared by every call, so their values
 * carry over between calls and are read by helpers that do not receive them as parameters.
 */
public class FormulaFillUtil {
    /**
     * Set by autoFill to whether the function is SUM. isRangeRef and isRefCovering only recognise
     * an existing sum or subtotal formula as a reference while this is true, so for any other
     * function name every non-empty cell counts as plain data there.
     */
    private static boolean sumMode = false;//是否用区域引用求和的方式填充单元格
    /**
     * Scratch holder for the display text of the cell most recently classified by autoFill or
     * buildRangeFormula; every scan step overwrites it just before comparing it with the literals
     * TRUE and FALSE.
     */
    private static String cellText;

    /**
     * Returns one of three things. When every range was filled directly, it is an Object[] holding
     * the selection before and after the fill. When the user has to complete the formula, it is a
     * HashMap with editRow, editCol, fName, address, lastRange and optionally dashedRange. When
     * EditGuard or a table conflict stops the work part way, it is a message key string. s is the
     * function name, and compoundEdit collects the undo records; every use of it is null-checked.
     */
    public static Object autoFill(SheetModel2 sheetModel2, String s, CompoundEdit compoundEdit) {
        SpreadsheetView spreadsheetview = sheetModel2.getSheet();
        // Automatic recalculation is switched off for the whole operation and the saved flag is
        // restored in the finally block, so every early return below, including the message-key
        // returns, still puts it back.
        boolean recalcEnabled = spreadsheetview.getAppContext().isRecalcEnabled();
        spreadsheetview.getAppContext().setRecalcEnabled(false);
        // Every write loop below walks these ids from the last to the first and repeats the writes
        // on each non-null sheet, while the decisions about where totals go read sheetModel2 only.
        int[] sheetIds = spreadsheetview.getSheetIds();
        Object result = null;
        RangeEditHandler rangeEditHandler = (RangeEditHandler) sheetModel2.getOperations(5);
        // filterActive is true only when operations slot 5 yields a RangeEditHandler that holds
        // stored row/column data and a range; it turns SUM into SUBTOTAL(9, here and skips the
        // table-based prefix checks further down.
        boolean filterActive = rangeEditHandler != null ? rangeEditHandler.hasStoredRowColData() && rangeEditHandler.getRange() != null : false;
        // Example: s = MAX gives =MAX(, and s = SUM with an active filter gives =SUBTOTAL(9,.
        // Every formula is later assembled as prefix + reference text + a closing parenthesis, so
        // the prefix supplies everything in front of the reference.
        String prefix = filterActive && SheetUtils.equalsNormalized(s, "SUM") ? "=SUBTOTAL(9,"
                : new StringBuilder("=").append(s).append("(").toString();
        boolean isSum = SheetUtils.equalsNormalized(s, "SUM");
        // Published to the static field before any helper runs, because isRangeRef and
        // isRefCovering read it rather than taking it as an argument.
        sumMode = isSum;
        // Merged areas are folded into the selection first; oldRanges is an independent copy
        // returned untouched, while newRanges is edited as ranges grow to include their new
        // totals.
        Vector selections = SheetUtils.collapseMergedRanges(sheetModel2, spreadsheetview.getActiveSheetRows());
        Vector oldRanges = (Vector) SheetUtils.deepCopy(selections);
        Vector newRanges = (Vector) SheetUtils.deepCopy(selections);
        // Collects the rectangles that received results as each fill branch finishes.
        Vector filledRanges = new Vector<>();
        int size = selections.size();
        // needsInput is the single exit signal of the range loop: whenever a range cannot be
        // filled automatically it is set and the loop is left with break, so later ranges are not
        // processed and the map-building section runs instead.
        boolean needsInput = false;
        CellRange lastRange = null;
        // allEmpty, noNumbers and labelBeforeValue describe the last range examined and steer how
        // the map-building section picks the cell to edit.
        boolean allEmpty = false;
        boolean noNumbers = false;
        boolean labelBeforeValue = false;
        try {
            AppContext2 appContext = spreadsheetview.getAppContext();
            CompoundEdit baseEdit = compoundEdit;
            for (int index = 0; index < size; index++) {
                // Each range starts from the caller's edit; the unchanged checks in the fill
                // branches may replace it with null, or restore it, while this range is processed.
                CompoundEdit edit = baseEdit;
                // Ready means the existing last row (or column) can take the totals as it is: each
                // cell there is empty, or under SUM already holds a sum-style formula. Can-grow
                // means a new row below (or column to the right) is available instead.
                boolean bottomRowReady = true;
                boolean canGrowDown = true;
                boolean rightColReady = true;
                boolean canGrowRight = true;
                CellRange range = (CellRange) selections.get(index);
                lastRange = range;
                int startRow = range.getStartRow();
                int startCol = range.getStartCol();
                int endRow = range.getEndRow();
                int endCol = range.getEndCol();
                // singleRow is a strip along one row of at least two cells and singleCol a strip
                // down one column; a single cell or a block with several rows and columns matches
                // neither.
                boolean singleRow = startRow == endRow && startCol < endCol;
                boolean singleCol = startCol == endCol && startRow < endRow;
                if (singleRow || singleCol) {
                    Object first = sheetModel2.getCellObject(startRow, startCol);
                    Object last = singleRow ? sheetModel2.getCellObject(startRow, endCol) : sheetModel2.getCellObject(endRow, startCol);
                    // The first cell holds non-numeric content and the last cell is numeric,
                    // formula cells counting through their payload. Example: A1 = "Total" and A3 =
                    // 7 in the selection A1:A3.
                    if (!(first instanceof Number) && (!(first instanceof SheetStorage)
                            || !(((SheetStorage) first).getPayload() instanceof Number)) && first != null
                            && (last instanceof Number
                            || last instanceof SheetStorage && ((SheetStorage) last).getPayload() instanceof Number)) {
                        // A two-cell strip of label then value leaves nothing to total, so the
                        // range goes to the interactive path.
                        if (startRow + 1 == endRow || startCol + 1 == endCol) {
                            labelBeforeValue = true;
                            needsInput = true;
                            break;
                        }
                        // For a longer strip the label case holds only if no middle cell is
                        // numeric: needsInput is rewritten on every step and becomes true only on
                        // the last middle cell, while a numeric middle cell breaks out first and
                        // leaves it false. Example: A1 text, B1 and C1 text, D1 = 5 gives true; B1
                        // = 3 would stop at B1 with false.
                        if (singleRow) {
                            for (int c = startCol + 1; c < endCol; c++) {
                                Object cell = sheetModel2.getCellObject(startRow, c);
                                if (cell instanceof Number || cell instanceof SheetStorage
                                        && ((SheetStorage) cell).getPayload() instanceof Number) {
                                    break;
                                }
                                needsInput = c == endCol - 1;
                            }
                            if (needsInput) {
                                labelBeforeValue = true;
                                break;
                            }
                        } else {
                            for (int r = startRow + 1; r < endRow; r++) {
                                Object cell = sheetModel2.getCellObject(r, startCol);
                                if (cell instanceof Number || cell instanceof SheetStorage
                                        && ((SheetStorage) cell).getPayload() instanceof Number) {
                                    break;
                                }
                                needsInput = r == endRow - 1;
                            }
                            if (needsInput) {
                                labelBeforeValue = true;
                                break;
                            }
                        }
                    }
                }
                // The selection's initial far edges; the growth loops below move endRow and
                // endCol, and these copies size the reference spans and rebuild the selection
                // afterwards.
                int origEndRow = endRow;
                int origEndCol = endCol;
                boolean endsWithArray = false;
                // Single-cell case: a formula whose last token has type code 470 is sent down the
                // same path as an empty range, and a table around or just above the cell switches
                // the prefix to the SUBTOTAL form.
                if (startRow == endRow && endCol == startCol) {
                    Object cell = sheetModel2.getCellObject(endRow, endCol);
                    if (cell instanceof CellValue) {
                        CellValue value = (CellValue) cell;
                        FormulaToken[] tokens = value.getItems();
                        // A cell with no own token list but size 1 takes its tokens from the
                        // format of the shared area whose index is getCount().
                        if (tokens == null && value.getSize() == 1) {
                            tokens = sheetModel2.getAreas()[value.getCount()].getFormat().getItems();
                        }
                        if (tokens[tokens.length - 1].type == 470) {
                            endsWithArray = true;
                        }
                    }
                    // Example: for AVERAGE in a table cell whose row differs from the table
                    // range's getRow(), the prefix becomes =SUBTOTAL(1,. A table found only in the
                    // row above counts when its getVertical() is false.
                    if (!filterActive) {
                        AutoFilter autofilter = lookupRangeBlock(sheetModel2, startRow, startCol, startRow, endCol);
                        if (autofilter != null && startRow != autofilter.getRange().getRow()) {
                            prefix = subtotalPrefix(s);
                        } else {
                            AutoFilter above = lookupRangeBlock(sheetModel2, startRow - 1, startCol, startRow - 1, endCol);
                            prefix = above != null && !above.getVertical() ? subtotalPrefix(s) : prefix;
                        }
                    }
                }
                // RANGE is never filled directly; it always goes to the interactive path.
                if (SheetUtils.equalsNormalized(s, "RANGE")) {
                    needsInput = true;
                    break;
                }
                // Stops on a lone single cell, and on ranges reaching the last row index 1048575
                // or last column index 16383 of a 1048576 by 16384 grid without starting at index
                // 0. A whole column starting at row 0 passes, but a range reaching both the last
                // row and the last column does not.
                if (size == 1 && startRow == endRow && startCol == endCol || endRow == 1048575 && startRow != 0
                        || endCol == 16383 && startCol != 0 || endRow == 1048575 && endCol == 16383) {
                    needsInput = true;
                    break;
                }
                // 检查区域中是否存在文本或数字
                allEmpty = true;
                // The row-major scan below stops at the first numeric cell. Text clears allEmpty
                // but keeps noNumbers, and text met in the top row moves startRow to the row of
                // the first number so a header row is left out. Example: A1 = "Qty", A2 = 4 in
                // A1:A5 gives startRow 1.
                noNumbers = true;
                boolean firstRowText = false;
                for (int scanRow = startRow; scanRow <= endRow; scanRow++) {
                    for (int scanCol = startCol; scanCol <= endCol; scanCol++) {
                        Object cell = sheetModel2.getCellObject(scanRow, scanCol);
                        // A cell whose toString is empty is treated like a blank cell and skipped.
                        String text = cell == null ? "" : cell.toString();
                        if (text == null || text.length() == 0) {
                            continue;
                        }
                        if (!(cell instanceof Number) && (!(cell instanceof SheetStorage)
                                || !(((SheetStorage) cell).getPayload() instanceof Number))) {
                            if (scanRow == startRow) {
                                firstRowText = true;
                            }
                            if (allEmpty) {
                                allEmpty = false;
                            }
                            continue;
                        }
                        if (firstRowText) {
                            startRow = scanRow;
                        }
                        noNumbers = false;
                        allEmpty = false;
                        break;
                    }
                    // Both flags false means a number was found, so the row loop ends as well.
                    if (!allEmpty && !noNumbers) {
                        break;
                    }
                }
                // No content at all, or an array-ending formula cell: the totals go into the
                // selected cells themselves, using the reference text buildRangeFormula derives
                // for the first cell, spread over the whole rectangle by ChangeBuilder.
                if (allEmpty || endsWithArray) {
                    if (!filterActive) {
                        TableStyleManager tablestylemanager = (TableStyleManager) spreadsheetview.findEntry(10);
                        if (tablestylemanager != null) {
                            AutoFilter above = tablestylemanager.findCellAt(sheetModel2, startRow - 1, startCol, startRow - 1, endCol);
                            prefix = above != null && !above.getVertical() ? subtotalPrefix(s) : prefix;
                        }
                    }
                    int targetRow = range.getStartRow();
                    int targetCol = range.getStartCol();
                    int targetEndRow = range.getEndRow();
                    int targetEndCol = range.getEndCol();
                    // With a single selection only a one-dimensional strip of two or more cells
                    // proceeds: the exclusive-or is false both for one cell and for a block
                    // spanning several rows and columns, and those ask for input.
                    if (size == 1 && !(targetEndRow == targetRow ^ targetEndCol == targetCol)) {
                        needsInput = true;
                        break;
                    }
                    // Reference text is derived for the top-left cell only; an empty result means
                    // no number was found above it or to its left.
                    String address = buildRangeFormula(sheetModel2, targetRow, targetCol, targetRow, targetCol, isSum);
                    if (address == "") {
                        needsInput = true;
                        break;
                    }
                    // sheetIndex is decremented in the loop test itself, so the body sees indices
                    // length-1 down to 0.
                    int sheetIndex = sheetIds.length;
                    while (sheetIndex-- > 0) {
                        SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                        if (sheet != null) {
                            // Evaluates the assembled text, for example =SUM(A1:A4), in the
                            // context of this sheet and the target cell.
                            Object formula = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address).append(")")
                                    .toString(), sheet, targetRow, targetCol);
                            CellStyle cellstyle = null;
                            boolean applyStyle = false;
                            // Style inheritance walks the reference's rows from its start row up
                            // to, but not including, its end row in the target column: a style
                            // with kind 0 stops the search without copying, and the first whose
                            // kind is neither 4 nor 5 is copied onto every target cell.
                            CellRange reference = CellReferenceParser.parseReferenceDefault(address, sheet);
                            if (reference != null) {
                                for (int refRow = reference.startRow; refRow < reference.endRow; refRow++) {
                                    cellstyle = sheet.getStyle(refRow, targetCol);
                                    if (cellstyle != null) {
                                        if (cellstyle.kind == 0) {
                                            break;
                                        }
                                        if (cellstyle.kind != 4 && cellstyle.kind != 5) {
                                            applyStyle = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // An endColumn of -1 marks a single-cell reference; then the
                            // referenced cell's own style is copied, but only when cellstyle is
                            // already non-null at this point.
                            if (reference != null && cellstyle != null && reference.endColumn == -1 && reference.endColumn == -1) {
                                cellstyle = sheet.getStyle(reference.startRow, reference.startColumn);
                                applyStyle = true;
                            }
                            if (applyStyle) {
                                sheet.applyStyle(targetRow, targetCol, targetEndRow, targetEndCol, cellstyle, edit);
                            }
                            // The CellRangeUndo for the whole target rectangle is queued in the
                            // edit ahead of the change list built next, so both land in the same
                            // edit in that order.
                            if (edit != null) {
                                edit.addEdit(new CellRangeUndo(sheet, targetRow, targetCol, targetEndRow, targetEndCol));
                            }
                            // ChangeBuilder returns the actions placing the evaluated formula over
                            // the target rectangle, anchored at its first cell; a null result
                            // skips the remaining bookkeeping for this sheet through continue.
                            ActionList actionlist = ChangeBuilder.build(spreadsheetview, sheet, formula, null, targetRow, targetCol, targetEndRow, targetEndCol, targetRow, targetCol);
                            if (actionlist == null) {
                                continue;
                            }
                            if (edit != null) {
                                edit.addEdit(actionlist);
                            }
                        }
                        CellRange filled = new CellRange(targetRow, targetCol, targetEndRow, targetEndCol);
                        filledRanges.add(filled);
                        // Listeners are told about the change with the tag AutoFunction and code
                        // 26, scoped to the filled rectangle.
                        spreadsheetview.fireValueAction(spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), new CellRange[]{filled}, "AutoFunction", 26, false, edit);
                        // refreshRange takes a start cell plus a height and a width: rows 2
                        // through 5 give a height of 4.
                        RangeHelper.refreshRange(spreadsheetview, sheet, targetRow, targetCol, targetEndRow - targetRow + 1, targetEndCol - targetCol + 1, true);
                    }
                } else {
                    // Only text and no numbers: nothing to total, so the user is asked instead.
                    if (noNumbers) {
                        needsInput = true;
                        break;
                    }
                    int skipped = 0;
                    // 去掉开头不含数字的行和列
                    CellRange trimmed = (CellRange) range.clone();
                    // Leading-row trimming applies only when the range spans several columns, and
                    // the column trimming below only when it spans several rows. Example: in
                    // B2:D5, with row 2 holding only labels and column B only labels, startRow
                    // moves past row 2 and startCol past column B.
                    if (startCol != endCol) {
                        for (int r = startRow; r <= endRow; r++) {
                            boolean rowEmpty = true;
                            for (int c = startCol; c <= endCol; c++) {
                                Object cell = sheetModel2.getCellObject(r, c);
                                if (cell != null && (cell instanceof Number || cell instanceof SheetStorage
                                        && ((SheetStorage) cell).getPayload() instanceof Number)) {
                                    rowEmpty = false;
                                    break;
                                }
                                // startRow is pushed below r only once the whole row has been
                                // checked, so the first row holding any numeric cell stops the
                                // trimming.
                                if (rowEmpty && c == endCol) {
                                    startRow = r + 1;
                                }
                            }
                            if (!rowEmpty) {
                                break;
                            }
                        }
                        trimmed.setStartRow(startRow);
                    }
                    if (startRow != endRow) {
                        for (int c = startCol; c <= endCol; c++) {
                            boolean colEmpty = true;
                            for (int r = startRow; r <= endRow; r++) {
                                Object cell = sheetModel2.getCellObject(r, c);
                                if (cell != null && (cell instanceof Number || cell instanceof SheetStorage
                                        && ((SheetStorage) cell).getPayload() instanceof Number)) {
                                    colEmpty = false;
                                    break;
                                }
                                if (colEmpty && r == endRow) {
                                    startCol = c + 1;
                                }
                            }
                            if (!colEmpty) {
                                break;
                            }
                        }
                        trimmed.setStartCol(startCol);
                    }
                    // Bottom-row test for multi-row ranges: for each column the ternary keeps
                    // bottomRowReady true only while the bottom cell is empty, or under SUM an
                    // existing sum-style formula (isRangeRef in mode 0); once false it stays false
                    // for the remaining columns.
                    if (startRow < endRow) {
                        for (int c = startCol; c <= endCol; c++) {
                            bottomRowReady = bottomRowReady && (isSum || sheetModel2.getCellObject(endRow, c) == null) ? isRangeRef(sheetModel2, endRow, c, 0, 0) : false;
                            if (!bottomRowReady) {
                                // When the bottom row is not free, endRow walks down while the
                                // next row's cell in this column is neither empty nor a sum-style
                                // formula and the current cell is filled, or while viewHitTest
                                // reports the next row; it stops on the last filled row of the
                                // block. A pivot with an empty cell below shows message w10941,
                                // moves startCol one column right and ends the walk.
                                for (; 1048575 > endRow && !isRangeRef(sheetModel2, endRow + 1, c, 0, 0) && sheetModel2.getCellObject(endRow, c) != null
                                        || SheetInteractions.viewHitTest(sheetModel2, endRow + 1, c, endRow + 1, c); endRow++) {
                                    if (SheetInteractions.findPivot(sheetModel2, endRow + 1, c) != null && sheetModel2.getCellObject(endRow + 1, c) == null) {
                                        MessageBox.show("w10941");
                                        startCol++;
                                        break;
                                    }
                                }
                                // Growth downward is possible only if the walk stopped short of
                                // the last sheet row.
                                canGrowDown = endRow < 1048575;
                            }
                        }
                    } else {
                        // A single-row range has no bottom row to fill and cannot grow down.
                        bottomRowReady = false;
                        canGrowDown = false;
                    }
                    if (startCol < endCol) {
                        for (int r = startRow; r <= origEndRow; r++) {
                            // The same readiness test for the right column, over the rows of the
                            // initial selection.
                            rightColReady = rightColReady && (isSum || sheetModel2.getCellObject(r, endCol) == null) ? isRangeRef(sheetModel2, r, endCol, 0, 0) : false;
                            // The right edge only extends when the bottom row is neither ready nor
                            // able to grow, so downward totals take precedence.
                            if (!rightColReady && !bottomRowReady && !canGrowDown) {
                                // endCol moves right until the next column's cell in row r is
                                // empty or a sum-style formula; a pivot with an empty cell there
                                // shows w10941 and moves startRow down one row.
                                while (16383 > endCol && !isRangeRef(sheetModel2, r, endCol + 1, 0, 0)) {
                                    endCol++;
                                }
                                if (SheetInteractions.findPivot(sheetModel2, r, endCol + 1) != null && sheetModel2.getCellObject(r, endCol + 1) == null) {
                                    MessageBox.show("w10941");
                                    startRow++;
                                }
                                canGrowRight = endCol < 16383;
                            }
                        }
                    } else {
                        rightColReady = false;
                        canGrowRight = false;
                    }
                    // Totals will go into the existing bottom row: a horizontal table found in the
                    // row just above it switches the prefix to the SUBTOTAL form.
                    if (bottomRowReady && !rightColReady && !filterActive) {
                        TableStyleManager tablestylemanager = (TableStyleManager) spreadsheetview.findEntry(10);
                        if (tablestylemanager != null) {
                            AutoFilter above = tablestylemanager.findCellAt(sheetModel2, endRow - 1, startCol, endRow - 1, endCol);
                            prefix = above != null && !above.getVertical() ? subtotalPrefix(s) : prefix;
                        }
                    }
                    // Both directions possible: growing down is kept only if the last column holds
                    // a number in some row, otherwise the range grows right. The loop writes false
                    // at each non-numeric cell and stops with true at the first numeric one.
                    if (!bottomRowReady && canGrowDown && !rightColReady && canGrowRight) {
                        for (int r = startRow; r <= endRow; r++) {
                            Object cell = sheetModel2.getCellObject(r, endCol);
                            if (cell instanceof Number || cell instanceof SheetStorage
                                    && ((SheetStorage) cell).getPayload() instanceof Number) {
                                canGrowDown = true;
                                break;
                            }
                            canGrowDown = false;
                        }
                    }
                    // Branches: right column ready but bottom not fills the right column; both
                    // ready fills both; bottom not ready but able to grow adds a row below; any
                    // other case adds a column to the right. The outer else handles a ready bottom
                    // row with a right column that is not ready.
                    if (!bottomRowReady || rightColReady) {
                        if (rightColReady && !bottomRowReady) {
                            // sourceCol searches left from the column before the totals for a
                            // numeric cell in the current row; a non-numeric one moves sourceCol
                            // left and repeats the same row by undoing the r increment.
                            int sourceCol = endCol - 1;
                            int sheetIndex = sheetIds.length;
                            while (sheetIndex-- > 0) {
                                SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                                boolean unchanged = true;
                                if (sheet != null) {
                                    for (int r = startRow; r <= origEndRow; r++) {
                                        // Once sourceCol has passed startCol the row holds no
                                        // numbers, so sourceCol is reset and that row gets no
                                        // write.
                                        if (sourceCol < startCol) {
                                            sourceCol = endCol - 1;
                                        } else {
                                            Object source = sheetModel2.getCellObject(r, sourceCol);
                                            if (!(source instanceof Number) && (!(source instanceof SheetStorage)
                                                    || !(((SheetStorage) source).getPayload() instanceof Number))) {
                                                sourceCol--;
                                                r--;
                                            } else {
                                                // current is the existing content of the target on
                                                // this sheet, compared with the new value to see
                                                // whether anything changes.
                                                Object current = sheet.getCellObject(r, endCol);
                                                // hasDataInLine checks row r from startCol through
                                                // the target column and applies the merged-cell
                                                // rules; rows that fail get no write.
                                                if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, r, endCol, true)) {
                                                    int fromCol = startCol;
                                                    int toCol = endCol - 1;
                                                    String formulaText = "";
                                                    String address;
                                                    // Under SUM, a numeric source that is itself a
                                                    // sum-style formula passing isRangeRef in mode 1
                                                    // lets buildRefFormula list the chained subtotal
                                                    // cells; an empty result falls back to the span
                                                    // startCol to endCol-1.
                                                    if (sheetModel2.getCellObject(r, sourceCol) instanceof SheetStorage
                                                            && isRangeRef(sheetModel2, r, sourceCol, 1, r) && isSum) {
                                                        address = buildRefFormula(sheetModel2, r, sourceCol, false);
                                                    } else {
                                                        address = SheetUtils.getStructuredReference(r, fromCol, r, toCol, r, endCol, sheet, false);
                                                    }
                                                    if (address.equals("")) {
                                                        address = SheetUtils.getStructuredReference(r, fromCol, r, toCol, r, endCol, sheet, false);
                                                    }
                                                    Object value;
                                                    // An exception during evaluation is swallowed and
                                                    // null is passed on as the value to write.
                                                    try {
                                                        value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix))
                                                                .append(address).append(")").toString(), sheet, r, endCol);
                                                    } catch (Exception e) {
                                                        value = null;
                                                    }
                                                    // A differing value marks this sheet as changed and
                                                    // brings back the caller's edit if it had been
                                                    // cleared; while every value so far matches, edit is
                                                    // set to null and the following style and cell
                                                    // writes receive that null.
                                                    if (current == null || !current.equals(value)) {
                                                        unchanged = false;
                                                        if (edit == null) {
                                                            edit = baseEdit;
                                                        }
                                                    }
                                                    if (unchanged) {
                                                        edit = null;
                                                    }
                                                    // The format from FormulaUtil.getFormat is applied
                                                    // to each written cell before its value.
                                                    CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                                    if (cellstyle != null) {
                                                        sheet.setRangeStyle(r, endCol, r, endCol, cellstyle, edit);
                                                    }
                                                    // EditGuard returning 2 for the target aborts the
                                                    // whole command: message w10203 is shown and its key
                                                    // returned, and nothing written before on earlier
                                                    // rows or sheets is rolled back here.
                                                    if (EditGuard.checkDoorOpening(spreadsheetview, r, endCol) == 2) {
                                                        MessageBox.show("w10203");
                                                        return "w10203";
                                                    }
                                                    sheet.setCellWithUndo(r, endCol, value, edit);
                                                    // sourceCol is reset so the next row searches from
                                                    // the right again.
                                                    sourceCol = endCol - 1;
                                                }
                                            }
                                        }
                                    }
                                }
                                // After each sheet the total column is recorded, flagged for
                                // recalculation and redrawn.
                                filledRanges.add(new CellRange(startRow, endCol, endRow, endCol));
                                RecalcController.applyRectFlag(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), startRow, endCol, endRow, endCol, true);
                                RangeHelper.refreshRange(spreadsheetview, sheet, startRow, endCol, endRow - startRow + 1, 1, true);
                            }
                        } else if (bottomRowReady && rightColReady) {
                            // Both edges ready: first the bottom row gets a column total for each
                            // column except the last, then the right column gets a row total for
                            // each row except the last, so the bottom-right corner is not written
                            // here.
                            int sourceRow = endRow - 1;
                            int sourceCol = endCol - 1;
                            int sheetIndex = sheetIds.length;
                            while (sheetIndex-- > 0) {
                                SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                                if (sheet != null) {
                                    for (int c = startCol; c <= endCol - 1; c++) {
                                        // The same skip logic as the column case, moving sourceRow
                                        // up until a numeric cell is found or the column is
                                        // exhausted.
                                        if (sourceRow < startRow) {
                                            sourceRow = endRow - 1;
                                        } else {
                                            Object source = sheetModel2.getCellObject(sourceRow, c);
                                            if (!(source instanceof Number) && (!(source instanceof SheetStorage)
                                                    || !(((SheetStorage) source).getPayload() instanceof Number))) {
                                                sourceRow--;
                                                c--;
                                            } else if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, endRow, c, false)) {
                                                // References here always span startRow to endRow-1
                                                // in column c; the chained-subtotal form is not used
                                                // in this branch.
                                                String address = SheetUtils.getStructuredReference(startRow, c, endRow - 1, c, endRow, c, sheet,
                                                        false);
                                                Object value;
                                                try {
                                                    value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address)
                                                            .append(")").toString(), sheet, endRow, c);
                                                } catch (Exception e) {
                                                    value = null;
                                                }
                                                CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                                if (cellstyle != null) {
                                                    sheet.setRangeStyle(endRow, c, endRow, c, cellstyle, edit);
                                                }
                                                if (EditGuard.checkDoorOpening(spreadsheetview, endRow, c) == 2) {
                                                    MessageBox.show("w10203");
                                                    return "w10203";
                                                }
                                                sheet.setCellWithUndo(endRow, c, value, edit);
                                                sourceRow = endRow - 1;
                                            }
                                        }
                                    }
                                    // The whole block is recorded, but only the bottom row is
                                    // flagged and redrawn at this point.
                                    filledRanges.add(new CellRange(startRow, startCol, endRow, endCol));
                                    RecalcController.applyRectFlag(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), endRow, startCol, endRow, endCol, true);
                                    RangeHelper.refreshRange(spreadsheetview, sheet, endRow, startCol, 1, endCol - startCol + 1, true);
                                    for (int r = startRow; r <= endRow - 1; r++) {
                                        if (sourceCol < startCol) {
                                            sourceCol = endCol - 1;
                                        } else {
                                            Object source = sheetModel2.getCellObject(r, sourceCol);
                                            if (!(source instanceof Number) && (!(source instanceof SheetStorage)
                                                    || !(((SheetStorage) source).getPayload() instanceof Number))) {
                                                sourceCol--;
                                                r--;
                                            } else if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, r, endCol, true)) {
                                                String address = SheetUtils.getStructuredReference(r, startCol, r, endCol - 1, r, endCol, sheet, false);
                                                Object value;
                                                try {
                                                    value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address)
                                                            .append(")").toString(), sheet, r, endCol);
                                                } catch (Exception e) {
                                                    value = null;
                                                }
                                                CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                                if (cellstyle != null) {
                                                    sheet.setRangeStyle(r, endCol, r, endCol, cellstyle, edit);
                                                }
                                                if (EditGuard.checkDoorOpening(spreadsheetview, r, endCol) == 2) {
                                                    MessageBox.show("w10203");
                                                    return "w10203";
                                                }
                                                sheet.setCellWithUndo(r, endCol, value, edit);
                                                sourceCol = endCol - 1;
                                            }
                                        }
                                    }
                                    filledRanges.add(new CellRange(startRow, endCol, endRow, endCol));
                                    RecalcController.applyRectFlag(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), startRow, endCol, endRow, endCol, true);
                                    RangeHelper.refreshRange(spreadsheetview, sheet, startRow, endCol, endRow - startRow + 1, 1, true);
                                }
                            }
                        } else if (!bottomRowReady && canGrowDown) {
                            // Growing down across tables: hasConflictingRange can refuse with
                            // message w13048 before anything is written.
                            if (hasConflictingRange(sheetModel2, startRow, startCol, endRow, endCol, range)) {
                                MessageBox.show("w13048");
                                return "w13048";
                            }
                            int sheetIndex = sheetIds.length;
                            while (sheetIndex-- > 0) {
                                SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                                SheetModel2[] sheets = {sheet};
                                if (sheet != null) {
                                    // endRow moves one row down only on the first sheet processed,
                                    // the one with the highest index, so every sheet writes into
                                    // the same new row.
                                    if (sheetIndex == sheetIds.length - 1) {
                                        endRow++;
                                    }
                                    for (int c = startCol; c <= endCol; c++) {
                                        if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, endRow, c, false)) {
                                            int lastRow;
                                            // lastRow starts at the selection's initial bottom and
                                            // steps up while isRowFilled reports true for it; the
                                            // reference then runs from startRow to lastRow in
                                            // column c.
                                            for (lastRow = origEndRow; sheetModel2.isRowFilled(lastRow); lastRow--) {}
                                            int fromRow = startRow;
                                            int toRow = lastRow;
                                            String formulaText = "";
                                            String address;
                                            // Under SUM, a sum-style formula at lastRow that
                                            // passes isRangeRef in mode 2 lets buildRefFormula
                                            // reference the chain of subtotals in that column.
                                            if (sheetModel2.getCellObject(toRow, c) instanceof SheetStorage
                                                    && isRangeRef(sheetModel2, toRow, c, 2, c) && isSum) {
                                                address = buildRefFormula(sheetModel2, toRow, c, true);
                                            } else {
                                                address = SheetUtils.getStructuredReference(fromRow, c, toRow, c, endRow, c, sheet, false);
                                            }
                                            if (address.equals("")) {
                                                address = SheetUtils.getStructuredReference(fromRow, c, toRow, c, endRow, c, sheet, false);
                                            }
                                            Object value;
                                            try {
                                                value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address)
                                                        .append(")").toString(), sheet, endRow, c);
                                            } catch (Exception e) {
                                                value = null;
                                            }
                                            CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                            if (cellstyle != null) {
                                                sheet.setRangeStyle(endRow, c, endRow, c, cellstyle, edit);
                                            }
                                            if (EditGuard.checkDoorOpening(spreadsheetview, endRow, c) == 2) {
                                                MessageBox.show("w10203");
                                                return "w10203";
                                            }
                                            CellRange cellRange = new CellRange(endRow, c, endRow, c);
                                            // Listeners receive code 25 with true for each cell
                                            // just before its value is written, and once more with
                                            // false for the whole new row after the column loop.
                                            spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{cellRange}, 25, true, edit);
                                            sheet.setCellWithUndo(endRow, c, value, edit);
                                        }
                                    }
                                    CellRange rowRange = new CellRange(endRow, startCol, endRow, endCol);
                                    RecalcController.applyRectFlag(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), endRow, startCol, endRow, endCol, true);
                                    spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{rowRange}, 25, false, edit);
                                    RangeHelper.refreshRange(spreadsheetview, sheet, endRow, startCol, 1, endCol - startCol + 1, true);
                                }
                            }
                        } else {
                            // Growing right is the last resort: a ready right column or no room on
                            // the right sends the range to the interactive path.
                            if (rightColReady || !canGrowRight) {
                                needsInput = true;
                                break;
                            }
                            int sheetIndex = sheetIds.length;
                            while (sheetIndex-- > 0) {
                                SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                                SheetModel2[] sheets = {sheet};
                                if (sheet != null) {
                                    // Advances endCol by one within this sheet pass; the row
                                    // totals are written into that column.
                                    endCol++;
                                    for (int r = startRow; r <= endRow; r++) {
                                        if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, r, endCol, true)) {
                                            int lastCol;
                                            // lastCol mirrors lastRow: it starts at the
                                            // selection's initial right edge and steps left while
                                            // isColFilled reports true.
                                            for (lastCol = origEndCol; sheetModel2.isColFilled(lastCol); lastCol--) {}
                                            int fromCol = startCol;
                                            int toCol = lastCol;
                                            String formulaText = "";
                                            String address;
                                            if (sheetModel2.getCellObject(r, toCol) instanceof SheetStorage
                                                    && isRangeRef(sheetModel2, r, toCol, 1, r) && isSum) {
                                                address = buildRefFormula(sheetModel2, r, toCol, false);
                                            } else {
                                                address = SheetUtils.getStructuredReference(r, fromCol, r, toCol, r, endCol, sheet, false);
                                            }
                                            if (address.equals("")) {
                                                address = SheetUtils.getStructuredReference(r, fromCol, r, toCol, r, endCol, sheet, false);
                                            }
                                            Object value;
                                            try {
                                                value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address)
                                                        .append(")").toString(), sheet, r, endCol);
                                            } catch (Exception e) {
                                                value = null;
                                            }
                                            CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                            if (cellstyle != null) {
                                                sheet.setRangeStyle(r, endCol, r, endCol, cellstyle, edit);
                                            }
                                            if (EditGuard.checkDoorOpening(spreadsheetview, r, endCol) == 2) {
                                                MessageBox.show("w10203");
                                                return "w10203";
                                            }
                                            CellRange cellRange = new CellRange(r, endCol, r, endCol);
                                            spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{cellRange}, 25, true, edit);
                                            sheet.setCellWithUndo(r, endCol, value, edit);
                                        }
                                    }
                                    CellRange colRange = new CellRange(startRow, endCol, endRow, endCol);
                                    filledRanges.add(colRange);
                                    // This branch flags the new column through markRect instead of
                                    // applyRectFlag.
                                    RecalcController.markRect(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), startRow, endCol, endRow, endCol);
                                    spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{colRange}, 25, false, edit);
                                    RangeHelper.refreshRange(spreadsheetview, sheet, startRow, endCol, endRow - startRow + 1, 1, true);
                                }
                            }
                        }
                    } else {
                        // Bottom row ready, right column not: each column's total goes into the
                        // existing bottom row. sourceRow climbs past null cells only (not past
                        // text) to find the cell that decides whether the chained-subtotal
                        // reference applies.
                        int sourceRow = endRow - 1;
                        int sheetIndex = sheetIds.length;
                        while (sheetIndex-- > 0) {
                            SheetModel2 sheet = spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]);
                            SheetModel2[] sheets = {sheet};
                            boolean unchanged = true;
                            if (sheet != null) {
                                for (int c = startCol; c <= endCol; c++) {
                                    // A null cell at sourceRow moves sourceRow up and repeats the
                                    // same column by undoing the c increment.
                                    if (sheetModel2.getCellObject(sourceRow, c) == null && sourceRow >= startRow) {
                                        sourceRow--;
                                        c--;
                                    } else {
                                        Object current = sheet.getCellObject(endRow, c);
                                        if (hasDataInLine(sheetModel2, startRow, startCol, endRow, endCol, endRow, c, false)) {
                                            int fromRow = startRow;
                                            int toRow = endRow - 1;
                                            String formulaText = "";
                                            String address;
                                            if (sheetModel2.getCellObject(sourceRow, c) instanceof SheetStorage
                                                    && isRangeRef(sheetModel2, sourceRow, c, 2, c) && isSum) {
                                                address = buildRefFormula(sheetModel2, sourceRow, c, true);
                                            } else {
                                                address = SheetUtils.getStructuredReference(fromRow, c, toRow, c, endRow, c, sheet, false);
                                            }
                                            if (address.equals("")) {
                                                address = SheetUtils.getStructuredReference(fromRow, c, toRow, c, endRow, c, sheet, false);
                                            }
                                            Object value;
                                            try {
                                                value = FormulaUtil.evaluateRange(new StringBuilder(String.valueOf(prefix)).append(address)
                                                        .append(")").toString(), sheet, endRow, c);
                                            } catch (Exception e) {
                                                value = null;
                                            }
                                            // As in the right-column branch, edit is set to null
                                            // while every computed value on this sheet still
                                            // equals the current content.
                                            if (current == null || !current.equals(value)) {
                                                unchanged = false;
                                            }
                                            if (unchanged) {
                                                edit = null;
                                            }
                                            CellStyle2 cellstyle = FormulaUtil.getFormat(sheet.getSheet(), appContext);
                                            if (cellstyle != null) {
                                                sheet.setRangeStyle(endRow, c, endRow, c, cellstyle, edit);
                                            }
                                            if (EditGuard.checkDoorOpening(spreadsheetview, endRow, c) == 2) {
                                                MessageBox.show("w10203");
                                                return "w10203";
                                            }
                                            // In this branch the per-cell code-25 notification
                                            // follows the write instead of preceding it.
                                            sheet.setCellWithUndo(endRow, c, value, edit);
                                            CellRange cellRange = new CellRange(endRow, c, endRow, c);
                                            spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{cellRange}, 25, true, edit);
                                            sourceRow = endRow - 1;
                                        }
                                    }
                                }
                            }
                            // The bottom-row rectangle is recorded, flagged, redrawn and announced
                            // once per sheet index.
                            CellRange rowRange = new CellRange(endRow, startCol, endRow, endCol);
                            filledRanges.add(rowRange);
                            RecalcController.applyRectFlag(spreadsheetview, spreadsheetview.getSheetByIndex(sheetIds[sheetIndex]), endRow, startCol, endRow, endCol, true);
                            RangeHelper.refreshRange(spreadsheetview, sheet, endRow, startCol, 1, endCol - startCol + 1, true);
                            spreadsheetview.fireActionOnCellsPrompt(sheets, new CellRange[]{rowRange}, 25, false, edit);
                        }
                    }
                    // The selection is rewritten only while edit is non-null, so a range whose
                    // values all matched, or a call without an edit, keeps its old rectangle. The
                    // new rectangle starts at the trimmed start and reaches one row or column past
                    // the initial edge when the totals went there.
                    if (edit != null) {
                        newRanges.remove(range);
                        CellRange updated = new CellRange(trimmed);
                        // If the bottom-right cell is still empty and not hit by viewHitTest, the
                        // initial bottom row stays; otherwise it grows by one when endRow passed
                        // it. Example: A1:B3 totalled into a new row 4 becomes A1:B4.
                        if (sheetModel2.getCellObject(endRow, endCol) == null && !SheetInteractions.viewHitTest(sheetModel2, endRow, endCol, endRow, endCol)) {
                            updated.setEndRow(origEndRow);
                        } else {
                            if (origEndRow < endRow) {
                                origEndRow++;
                            }
                            updated.setEndRow(origEndRow);
                        }
                        if (origEndCol < endCol) {
                            origEndCol++;
                        }
                        updated.setEndCol(origEndCol);
                        updated.setStartRow(startRow);
                        updated.setStartCol(startCol);
                        newRanges.add(updated);
                    }
                    // Reached only when the range was not handed to the interactive path; the
                    // sheet is marked dirty after each such range.
                    sheetModel2.markDirty(33554432L);
                }
            }
            // The selection is applied even when the loop was left for interactive input, so
            // ranges filled before that point show their new extent.
            sheetModel2.applySelections(newRanges, true);
            // Direct fill succeeded for every range: the caller gets the selection before and
            // after.
            if (!needsInput) {
                return new Object[]{oldRanges, newRanges};
            }
        } finally {
            spreadsheetview.getAppContext().setRecalcEnabled(recalcEnabled);
        }
        // 无法直接填充时，返回供编辑的信息
        if (needsInput) {
            // Describes a formula for the user to edit: editRow and editCol name the cell, fName
            // carries the prefix, address the suggested reference text, and dashedRange the
            // rectangles to outline. address stays empty when no suggestion applies.
            HashMap map = new HashMap<>();
            String address = "";
            int editRow = -1;
            int editCol = -1;
            int anchorRow = -1;
            int anchorCol = -1;
            // Several ranges ending on a multi-cell one: no suggestion is made; an all-empty last
            // range still names its first cell, otherwise the cell stays at -1.
            if (size != 1 && (lastRange == null || lastRange.getStartRow() != lastRange.getEndRow() || lastRange.getStartCol() != lastRange.getEndCol())) {
                if (allEmpty && lastRange != null) {
                    editRow = lastRange.getStartRow();
                    editCol = lastRange.getStartCol();
                    address = "";
                } else {
                    address = "";
                }
            } else {
                // One range, or several ending on a single cell: the suggestion is built around
                // the last range.
                CellRange last = lastRange;
                int firstRow = last.getStartRow();
                int firstCol = last.getStartCol();
                editRow = last.getEndRow();
                editCol = last.getEndCol();
                boolean useActiveCell = false;
                // A lone empty selection, or one touching the sheet's last row or column, edits
                // the cell given by getMaxRow and getMaxColumn.
                if (size == 1 && (allEmpty || editRow == 1048575 || editCol == 16383)) {
                    editRow = sheetModel2.getMaxRow();
                    editCol = sheetModel2.getMaxColumn();
                    useActiveCell = true;
                } else if (noNumbers && sheetModel2.getCellObject(editRow, firstCol) != null && sheetModel2.getCellObject(editRow, editCol) != null || labelBeforeValue) {
                    if (labelBeforeValue) {
                        firstRow = editRow;
                        firstCol = editCol;
                        sheetModel2.setActiveCell(editRow, editCol);
                    }
                } else {
                    editRow = firstRow;
                    editCol = firstCol;
                }
                // The suggestion scan runs when the chosen cell equals the first cell, as the
                // label and fallback assignments above arrange, when it lies on the sheet's last
                // row or column, or in the text-only and max-row cases.
                if (firstRow == editRow && firstCol == editCol || editRow == 1048575 || editCol == 16383
                        || noNumbers && (firstRow != editRow || firstCol != editCol) || useActiveCell) {
                    int row = editRow;
                    int col = editCol;
                    int minRow = 0;
                    int minCol = 0;
                    Object firstCell = null;
                    Object secondCell = null;
                    Object thirdCell = null;
                    // above and left are the direct neighbours of the cell to edit, null on the
                    // sheet's first row or column.
                    Object above = row > 0 ? sheetModel2.getCellObject(row - 1, col) : null;
                    Object left = col > 0 ? sheetModel2.getCellObject(row, col - 1) : null;
                    boolean sumAbove = false;
                    boolean sumLeft = false;
                    int skippedRows = 0;
                    int skippedCols = 0;
                    int numberCount = 0;
                    int textCount = 0;
                    int formulaCount = 0;
                    int blankCount = 0;
                    int errorCount = 0;
                    boolean firstFormula = true;
                    boolean selfRef = false;
                    int mergedRows = 0;
                    int mergedCols = 0;
                    int hiddenRows = 0;
                    int direction = 1;
                    boolean stopAtFormula = false;
                    int scanRow = row - 1;
                    int formulaRow = -1;
                    // The while(true) loop only repeats the upward classification: each continue
                    // climbs one row and re-enters the labelled block, and every path after the
                    // block ends the loop with break.
                    while (true) {
                        // 向上查找可求和的单元格
                        scanAbove: {
                            // The upward scan runs while scanRow is on the sheet. Each visit
                            // either climbs further (continue), settles on summing upward
                            // (sumAbove), or leaves the block so the left scan decides.
                            if (scanRow >= minRow) {
                                Object cell = sheetModel2.getCellObject(scanRow, col);
                                int filterEnd = 0;
                                // A table whose content ends directly above the first cell settles
                                // on summing upward straight away.
                                AutoFilter autofilter = lookupRangeBlock(sheetModel2, firstRow - 1, firstCol, firstRow - 1, editCol);
                                if (autofilter != null) {
                                    filterEnd = autofilter.getContentRange().getEndRow();
                                }
                                if (autofilter != null && filterEnd + 1 == firstRow) {
                                    sumAbove = true;
                                } else {
                                    boolean excluded = false;
                                    boolean numericA = false;
                                    boolean numericB = false;
                                    boolean logical = false;
                                    boolean subtotal = false;
                                    boolean sum = false;
                                    boolean auto = false;
                                    boolean refAuto = false;
                                    boolean refSubtotal = false;
                                    boolean refSum = false;
                                    boolean independent = true;
                                    stopAtFormula = false;
                                    CellStyle2 cellstyle = sheetModel2.getCellStyle(scanRow, col);
                                    cellText = SheetView.formatDisplayText(spreadsheetview, sheetModel2, scanRow, col, cell, cellstyle, false);
                                    // Formula cells are classified through their flags: two fixed
                                    // flag values count as numeric and a third as logical, while
                                    // the CellDrawing checks tell whether the formula is
                                    // sum-style, subtotal-style or automatic.
                                    if (cell instanceof SheetStorage) {
                                        numericA = ((CellValue) cell).getFlags() == -1879048210;
                                        numericB = ((CellValue) cell).getFlags() == -1879048208;
                                        logical = ((CellValue) cell).getFlags() == -1879048203;
                                        sum = CellDrawing.endsWithExportFlag((CellValue) cell, sheetModel2);
                                        subtotal = CellDrawing.endsWithPrintFlag((CellValue) cell, sheetModel2);
                                        auto = CellDrawing.isAutoFormula((CellValue) cell, sheetModel2);
                                        // formulaRow records the first sum or subtotal formula met
                                        // on the way up, which is the nearest one above the
                                        // target.
                                        if (firstFormula && (sum || subtotal)) {
                                            formulaRow = scanRow;
                                            firstFormula = false;
                                        }
                                    }
                                    // Numbers whose style kind is 4, or kind 5 anywhere except the
                                    // row directly above, are excluded, and that ends the climb
                                    // for this visit.
                                    if (cellstyle != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && scanRow != row - 1)
                                            && (cell instanceof Long || cell instanceof Double || numericA || numericB)) {
                                        excluded = true;
                                    }
                                    // TRUE or FALSE display text and logical formulas likewise end
                                    // the climb.
                                    if (!excluded && !cellText.equals("TRUE") && !cellText.equals("FALSE") && !logical) {
                                        // Inside a table and with a mappable function other than
                                        // SUM, the first numeric cell met settles on summing
                                        // upward.
                                        if (lookupRangeBlock(sheetModel2, firstRow, firstCol, firstRow, editCol) != null && !subtotalPrefix(s).equals(s) && !isSum) {
                                            if ((cell instanceof Long || cell instanceof Double || numericA || numericB)
                                                    && cell != null) {
                                                sumAbove = true;
                                            }
                                        } else if (!isSum && !subtotalPrefix(s).equals(s) && (subtotal || sum)) {
                                            // Outside a table, a mappable non-SUM function also
                                            // settles on upward as soon as it meets a sum or
                                            // subtotal formula.
                                            sumAbove = true;
                                        } else if ((cell instanceof Long || cell instanceof Double || numericA || numericB
                                                || formulaRow == -1) && (cell != null || formulaRow == -1)) {
                                            // Until a sum-style formula has been met every cell
                                            // enters here, afterwards only numeric ones do and
                                            // blanks or text end the climb. Non-formula cells:
                                            // text, blanks and numbers above an already found
                                            // formula are climbed past; a number with no formula
                                            // found yet settles on upward.
                                            if (!subtotal && !sum) {
                                                if (!(cell instanceof Long) && !(cell instanceof Double) && !numericA
                                                        && !numericB || formulaRow >= scanRow) {
                                                    scanRow--;
                                                    continue;
                                                }
                                                sumAbove = true;
                                            } else if (auto && scanRow == formulaRow) {
                                                // The nearest formula being automatic settles on
                                                // upward and sets stopAtFormula, which later rules
                                                // out the left-preference branch.
                                                sumAbove = true;
                                                stopAtFormula = true;
                                            } else {
                                                // A non-automatic sum or subtotal formula: if the
                                                // cell directly above the target is empty and the
                                                // left neighbour is filled, the left scan decides;
                                                // otherwise the formula's first reference decides
                                                // whether the climb goes on.
                                                if (!auto) {
                                                    if (above == null && left != null) {
                                                        break scanAbove;
                                                    }
                                                    String text = FormulaFormatter.toText((CellValue) sheetModel2.getCellObject(scanRow, col), sheetModel2, scanRow, col)
                                                            .trim();
                                                    // Only the text from the first opening parenthesis
                                                    // is parsed, so the function name is dropped.
                                                    Vector found = parseRefs(text.substring(text.indexOf("("), text.length()), sheetModel2);
                                                    if (found.size() > 0) {
                                                        CellRange ref = (CellRange) found.get(0);
                                                        int refStart = ref.startRow;
                                                        int refEnd = ref.endRow;
                                                        Object refCell = sheetModel2.getCellObject(ref.startRow, ref.startColumn);
                                                        if (refCell != null && refCell instanceof SheetStorage) {
                                                            refAuto = CellDrawing.isAutoFormula((CellValue) refCell, sheetModel2);
                                                            refSum = CellDrawing.endsWithExportFlag((CellValue) refCell, sheetModel2);
                                                            refSubtotal = CellDrawing.endsWithPrintFlag((CellValue) refCell, sheetModel2);
                                                        }
                                                        // independent turns false when the first reference
                                                        // starts on this row at a non-automatic sum or
                                                        // subtotal formula; selfRef turns true when the
                                                        // reference is a single cell or row on this very row
                                                        // and this is the nearest formula.
                                                        if ((refSum || refSubtotal) && !refAuto && refStart == scanRow) {
                                                            independent = false;
                                                        }
                                                        if (refStart == scanRow && (refEnd == -1 || refEnd == refStart) && formulaRow == scanRow) {
                                                            selfRef = true;
                                                        }
                                                        // The nearest such formula is climbed past when it
                                                        // refers to its own row, or to rows below it in the
                                                        // next test; a later one further up settles on
                                                        // upward with stopAtFormula and leaves the block.
                                                        if (found.size() == 1 && selfRef && independent
                                                                && (scanRow < refStart || refStart == scanRow && (refEnd == -1 || refEnd == refStart))) {
                                                            if (formulaRow >= scanRow + 1) {
                                                                sumAbove = true;
                                                                stopAtFormula = true;
                                                                break scanAbove;
                                                            }
                                                            scanRow--;
                                                            continue;
                                                        }
                                                        if (found.size() == 1 && !selfRef && scanRow < refStart) {
                                                            if (formulaRow >= scanRow + 1) {
                                                                sumAbove = true;
                                                                stopAtFormula = true;
                                                                break scanAbove;
                                                            }
                                                            scanRow--;
                                                            continue;
                                                        }
                                                    }
                                                }
                                                // Automatic formulas other than the nearest one are
                                                // climbed past.
                                                if (auto && scanRow != formulaRow) {
                                                    scanRow--;
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 向左查找数字
                        for (int c = col - 1; c >= minCol; c--) {
                            // The left scan along the target row passes over text and blanks; an
                            // excluded-style number, TRUE/FALSE or a logical formula ends it, and
                            // the first number sets sumLeft.
                            Object cell = sheetModel2.getCellObject(row, c);
                            boolean excluded = false;
                            boolean numericA = false;
                            boolean numericB = false;
                            boolean logical = false;
                            CellStyle2 cellstyle = sheetModel2.getCellStyle(row, c);
                            cellText = SheetView.formatDisplayText(spreadsheetview, sheetModel2, row, c, cell, cellstyle, false);
                            if (cell instanceof SheetStorage) {
                                numericA = ((CellValue) cell).getFlags() == -1879048210;
                                numericB = ((CellValue) cell).getFlags() == -1879048208;
                                logical = ((CellValue) cell).getFlags() == -1879048203;
                            }
                            // The same style exclusion as above, applied to the cells left of the
                            // target.
                            if (cellstyle != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && c != row - 1)
                                    && (cell instanceof Long || cell instanceof Double || numericA || numericB)) {
                                excluded = true;
                            }
                            if (excluded || cellText.equals("TRUE") || cellText.equals("FALSE") || logical) {
                                break;
                            }
                            if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                                sumLeft = true;
                                break;
                            }
                        }
                        // When neither direction found a number but a sum-style formula was met
                        // above, the totals still go upward over it.
                        if (!sumLeft && !sumAbove && formulaRow != -1) {
                            sumAbove = true;
                        }
                        int topRow = 0;
                        int spareRow = 0;
                        int leftCol = 0;
                        int spareCol = 0;
                        Vector refs = null;
                        // Summing upward still prefers the row to the left when the cell above is
                        // not a number (empty, text or a sum-style formula), the left neighbour is
                        // a number or formula that is not itself a sum or subtotal, and no
                        // automatic formula set stopAtFormula.
                        if (sumAbove) {
                            boolean leftSum = false;
                            boolean leftSubtotal = false;
                            if (left instanceof SheetStorage) {
                                leftSum = CellDrawing.endsWithExportFlag((CellValue) left, sheetModel2);
                                leftSubtotal = CellDrawing.endsWithPrintFlag((CellValue) left, sheetModel2);
                            }
                            if (!(above instanceof Long) && !(above instanceof Double)
                                    && (!(above instanceof SheetStorage) || isRangeRef(sheetModel2, row - 1, col, 0, 0))
                                    && (left instanceof Double || left instanceof Long || left instanceof SheetStorage)
                                    && !leftSubtotal && !leftSum && !stopAtFormula) {
                                int lowerCol = 0;
                                int scanCol;
                                // Finds the nearest number or formula to the left, then extends
                                // over the contiguous run of them; leftCol ends on the run's first
                                // column and lastCol on the column next to the target.
                                for (scanCol = col - 1; scanCol >= lowerCol; scanCol--) {
                                    Object cell = sheetModel2.getCellObject(row, scanCol);
                                    if (cell instanceof Long || cell instanceof Double || cell instanceof SheetStorage) {
                                        break;
                                    }
                                }
                                int lastCol = col - 1;
                                int firstNumericCol = scanCol;
                                while (scanCol >= lowerCol) {
                                    Object cell = sheetModel2.getCellObject(row, scanCol);
                                    if (!(cell instanceof Long) && !(cell instanceof Double)
                                            && !(cell instanceof SheetStorage)) {
                                        lastCol = col - 1;
                                        leftCol = scanCol + 1;
                                        break;
                                    }
                                    // Under SUM, a sum-style formula at the first cell of the run
                                    // switches to the chained-subtotal list from collectRefs,
                                    // while one met further left ends the run just right of it.
                                    if (!isRangeRef(sheetModel2, row, scanCol, 2, firstNumericCol) || !isSum) {
                                        scanCol--;
                                        leftCol = scanCol + 1;
                                        continue;
                                    }
                                    if (scanCol != firstNumericCol) {
                                        lastCol = col - 1;
                                        leftCol = scanCol + 1;
                                        break;
                                    }
                                    refs = collectRefs(sheetModel2, row, scanCol, false);
                                    if (refs.size() != 0) {
                                        break;
                                    }
                                    scanCol--;
                                    leftCol = scanCol + 1;
                                }
                                int topMergeRow = row;
                                int bottomMergeRow = row;
                                // A single chained entry narrows the span: type 3 to its start
                                // column only, type 4 to its start through end columns.
                                if (refs != null && refs.size() == 1) {
                                    if (((CellRange) refs.get(0)).getType() == 3) {
                                        leftCol = lastCol = ((CellRange) refs.get(0)).startColumn;
                                    } else if (((CellRange) refs.get(0)).getType() == 4) {
                                        leftCol = ((CellRange) refs.get(0)).startColumn;
                                        lastCol = ((CellRange) refs.get(0)).endColumn;
                                    }
                                }
                                // Merged cells in the run widen the reference vertically to their
                                // full height. Example: a merge over rows 4 to 5 in one column of
                                // the run makes the reference span rows 4 to 5.
                                for (int c = leftCol; c <= lastCol; c++) {
                                    if (sheetModel2.containsCell(row, c)) {
                                        CellRange span = sheetModel2.getRangeAt(row, c);
                                        if (span.getStartRow() < topMergeRow) {
                                            topMergeRow = span.getStartRow();
                                        }
                                        if (span.getEndRow() > bottomMergeRow) {
                                            bottomMergeRow = span.getEndRow();
                                        }
                                    }
                                }
                                Vector dashed = new Vector<>();
                                // Several chained entries become a comma-joined list of
                                // single-column references, each also outlined; otherwise one
                                // rectangle is referenced and outlined.
                                if (refs != null && refs.size() > 1) {
                                    address = SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow,
                                            ((CellRange) refs.get(0)).startColumn, row, col, sheetModel2, false);
                                    dashed.add(new CellRange(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow,
                                            ((CellRange) refs.get(0)).startColumn));
                                    for (int k = 1; k < refs.size(); k++) {
                                        address = new StringBuilder(String.valueOf(address)).append(",")
                                                .append(SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                                ((CellRange) refs.get(k)).startColumn, row, col, sheetModel2, false)).toString();
                                        dashed.add(new CellRange(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                                ((CellRange) refs.get(k)).startColumn));
                                    }
                                } else {
                                    address = SheetUtils.getStructuredReference(topMergeRow, leftCol, bottomMergeRow, lastCol, row, col, sheetModel2, true);
                                    dashed.add(new CellRange(topMergeRow, leftCol, bottomMergeRow, lastCol));
                                }
                                // dashedRange tells the caller which rectangles to outline around
                                // the suggestion.
                                map.put("dashedRange", dashed);
                                break;
                            }
                            // Upward reference: scanRowUp first climbs to the nearest number,
                            // plain or a formula with a numeric flag value.
                            int scanRowUp = row - 1;
                            int lowerRow = 0;
                            for (; scanRowUp >= lowerRow; scanRowUp--) {
                                Object cell = sheetModel2.getCellObject(scanRowUp, col);
                                boolean numericA = false;
                                boolean numericB = false;
                                if (cell instanceof SheetStorage) {
                                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                                }
                                if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                                    break;
                                }
                            }
                            boolean vertical = false;
                            // A table on the first row, or a horizontal table just above it, fixes
                            // topRow at the first row of that table's content and skips the climb
                            // below.
                            AutoFilter autofilter = lookupRangeBlock(sheetModel2, firstRow, firstCol, firstRow, editCol);
                            if (autofilter != null) {
                                topRow = autofilter.getContentRange().getStartRow();
                                int bottomGuess = row - 1;
                            } else {
                                autofilter = lookupRangeBlock(sheetModel2, firstRow - 1, firstCol, firstRow - 1, editCol);
                                if (autofilter != null) {
                                    vertical = autofilter.getVertical();
                                    if (autofilter != null && !autofilter.getVertical()) {
                                        topRow = autofilter.getContentRange().getStartRow();
                                        int bottomGuess = row - 1;
                                    }
                                }
                            }
                            int bottomRow = row - 1;
                            int firstFormulaRow = scanRowUp;
                            int startScan = scanRowUp;
                            boolean selfRefRow = false;
                            // The climb runs while no table was found, or while the table above is
                            // vertical; topRow follows it until a stopping cell ends the span just
                            // below that cell.
                            while (scanRowUp >= lowerRow && autofilter == null || vertical) {
                                boolean auto = false;
                                int spareA = 0;
                                int spareB = 0;
                                boolean refAuto = false;
                                boolean refSubtotal = false;
                                boolean refSum = false;
                                boolean independent = true;
                                Object cell = sheetModel2.getCellObject(scanRowUp, col);
                                CellStyle2 cellstyle = sheetModel2.getCellStyle(scanRowUp, col);
                                boolean numericA = false;
                                boolean numericB = false;
                                if (cell instanceof SheetStorage) {
                                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                                    auto = CellDrawing.isAutoFormula((CellValue) cell, sheetModel2);
                                    CellDrawing.endsWithExportFlag((CellValue) cell, sheetModel2);
                                    CellDrawing.endsWithPrintFlag((CellValue) cell, sheetModel2);
                                }
                                // A filled cell with style kind 4, or kind 5 except directly above
                                // the target, ends the span below it.
                                if (cellstyle != null && cell != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && scanRowUp != row - 1)) {
                                    bottomRow = row - 1;
                                    topRow = scanRowUp + 1;
                                    break;
                                }
                                // Any non-number ends the span below it.
                                if (!(cell instanceof Long) && !(cell instanceof Double) && !numericA && !numericB) {
                                    bottomRow = row - 1;
                                    topRow = scanRowUp + 1;
                                    break;
                                }
                                // Non-sum cells, functions other than SUM and automatic formulas
                                // are included in the span and climbed past.
                                if (!isRangeRef(sheetModel2, scanRowUp, col, 1, firstFormulaRow) || !isSum || auto) {
                                    scanRowUp--;
                                    topRow = scanRowUp + 1;
                                    continue;
                                }
                                // A sum-style formula under SUM: its first reference decides
                                // whether it totals its own row or rows below, in which case it is
                                // climbed past, or whether the span ends just below it.
                                String text = FormulaFormatter.toText((CellValue) sheetModel2.getCellObject(scanRowUp, col), sheetModel2, scanRowUp, col).trim();
                                Vector found = parseRefs(text.substring(text.indexOf("("), text.length()), sheetModel2);
                                CellRange ref = (CellRange) found.get(0);
                                int refStart = ref.startRow;
                                int refEnd = ref.endRow;
                                Object refCell = sheetModel2.getCellObject(ref.startRow, ref.startColumn);
                                if (refCell != null && refCell instanceof SheetStorage) {
                                    refAuto = CellDrawing.isAutoFormula((CellValue) refCell, sheetModel2);
                                    refSum = CellDrawing.endsWithExportFlag((CellValue) refCell, sheetModel2);
                                    refSubtotal = CellDrawing.endsWithPrintFlag((CellValue) refCell, sheetModel2);
                                }
                                if ((refSum || refSubtotal) && !refAuto && refStart == scanRowUp) {
                                    independent = false;
                                }
                                if (refStart == scanRowUp && (refEnd == -1 || refEnd == refStart) && startScan == scanRowUp) {
                                    selfRefRow = true;
                                }
                                if (found.size() == 1 && selfRefRow && independent) {
                                    if (scanRowUp < refStart || refStart == scanRowUp && (refEnd == -1 || refEnd == refStart)) {
                                        scanRowUp--;
                                        continue;
                                    }
                                    if (startScan >= scanRowUp + 1) {
                                        bottomRow = row - 1;
                                        topRow = scanRowUp + 1;
                                        break;
                                    }
                                }
                                if (found.size() == 1 && !selfRefRow) {
                                    if (scanRowUp < refStart) {
                                        scanRowUp--;
                                        continue;
                                    }
                                    if (startScan >= scanRowUp + 1) {
                                        bottomRow = row - 1;
                                        topRow = scanRowUp + 1;
                                        break;
                                    }
                                }
                                // Any sum-style formula other than the first one met ends the span
                                // below it; the first one is asked for its subtotal chain.
                                if (scanRowUp != firstFormulaRow) {
                                    bottomRow = row - 1;
                                    topRow = scanRowUp + 1;
                                    break;
                                }
                                // A non-empty chain ends the climb and is referenced in place of
                                // the topRow to bottomRow span.
                                refs = collectRefs(sheetModel2, scanRowUp, col, true);
                                if (refs.size() != 0) {
                                    break;
                                }
                                scanRowUp--;
                                topRow = scanRowUp + 1;
                            }
                            int leftMergeCol = col;
                            int rightMergeCol = col;
                            // Type 3 entries pin the span to one row, type 4 entries to that
                            // entry's own rows.
                            if (refs != null && refs.size() == 1) {
                                if (((CellRange) refs.get(0)).getType() == 3) {
                                    topRow = bottomRow = ((CellRange) refs.get(0)).startRow;
                                } else if (((CellRange) refs.get(0)).getType() == 4) {
                                    topRow = ((CellRange) refs.get(0)).startRow;
                                    bottomRow = ((CellRange) refs.get(0)).endRow;
                                }
                            }
                            // Merged cells in the target column widen the reference horizontally
                            // to their full width.
                            for (int r = topRow; r <= bottomRow; r++) {
                                if (sheetModel2.containsCell(r, col)) {
                                    CellRange span = sheetModel2.getRangeAt(r, col);
                                    if (span.getStartCol() < leftMergeCol) {
                                        leftMergeCol = span.getStartCol();
                                    }
                                    if (span.getEndCol() > rightMergeCol) {
                                        rightMergeCol = span.getEndCol();
                                    }
                                }
                            }
                            Vector dashed = new Vector<>();
                            // A chain becomes a comma-joined list of single-row references, each
                            // one outlined.
                            if (refs != null && refs.size() > 1) {
                                address = SheetUtils.getStructuredReference(((CellRange) refs.get(0)).startRow, leftMergeCol, ((CellRange) refs.get(0)).startRow,
                                        rightMergeCol, row, col, sheetModel2, false);
                                dashed.add(new CellRange(((CellRange) refs.get(0)).startRow, leftMergeCol,
                                        ((CellRange) refs.get(0)).startRow, rightMergeCol));
                                for (int k = 1; k < refs.size(); k++) {
                                    address = new StringBuilder(String.valueOf(address)).append(",")
                                            .append(SheetUtils.getStructuredReference(((CellRange) refs.get(k)).startRow, leftMergeCol,
                                            ((CellRange) refs.get(k)).startRow, rightMergeCol, row, col, sheetModel2, false)).toString();
                                    dashed.add(new CellRange(((CellRange) refs.get(k)).startRow, leftMergeCol,
                                            ((CellRange) refs.get(k)).startRow, rightMergeCol));
                                }
                            } else {
                                address = SheetUtils.getStructuredReference(topRow, leftMergeCol, bottomRow, rightMergeCol, row, col, sheetModel2, true);
                                dashed.add(new CellRange(topRow, leftMergeCol, bottomRow, rightMergeCol));
                            }
                            map.put("dashedRange", dashed);
                            break;
                        }
                        // Only the left has numbers: the prefix reverts to the plain function form
                        // even where a table had chosen SUBTOTAL, and the same run search as above
                        // builds a horizontal reference.
                        if (sumLeft && !sumAbove) {
                            prefix = new StringBuilder("=").append(s).append("(").toString();
                            int scanCol = col - 1;
                            int lowerCol = 0;
                            for (; scanCol >= lowerCol; scanCol--) {
                                Object cell = sheetModel2.getCellObject(row, scanCol);
                                boolean numericA = false;
                                boolean numericB = false;
                                if (cell instanceof SheetStorage) {
                                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                                }
                                if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                                    break;
                                }
                            }
                            int firstNumericCol = scanCol;
                            int lastCol = col - 1;
                            while (scanCol >= lowerCol) {
                                Object cell = sheetModel2.getCellObject(row, scanCol);
                                CellStyle2 cellstyle = sheetModel2.getCellStyle(row, scanCol);
                                boolean numericA = false;
                                boolean numericB = false;
                                if (cell instanceof SheetStorage) {
                                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                                }
                                // An excluded style ends the run here without updating leftCol,
                                // which keeps its previous value, 0 when no step set it.
                                if (cellstyle != null && cell != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && scanCol != col - 1)) {
                                    int bottomGuess = row - 1;
                                    int leftGuess = scanCol + 1;
                                    break;
                                }
                                if (!(cell instanceof Long) && !(cell instanceof Double) && !numericA && !numericB) {
                                    lastCol = col - 1;
                                    leftCol = scanCol + 1;
                                    break;
                                }
                                if (!isRangeRef(sheetModel2, row, scanCol, 2, firstNumericCol) || !isSum) {
                                    scanCol--;
                                    leftCol = scanCol + 1;
                                    continue;
                                }
                                if (scanCol != firstNumericCol) {
                                    lastCol = col - 1;
                                    leftCol = scanCol + 1;
                                    break;
                                }
                                refs = collectRefs(sheetModel2, row, scanCol, false);
                                if (refs.size() != 0) {
                                    break;
                                }
                                scanCol--;
                                leftCol = scanCol + 1;
                            }
                            int topMergeRow = row;
                            int bottomMergeRow = row;
                            if (refs != null && refs.size() == 1) {
                                if (((CellRange) refs.get(0)).getType() == 3) {
                                    leftCol = lastCol = ((CellRange) refs.get(0)).startColumn;
                                } else if (((CellRange) refs.get(0)).getType() == 4) {
                                    leftCol = ((CellRange) refs.get(0)).startColumn;
                                    lastCol = ((CellRange) refs.get(0)).endColumn;
                                }
                            }
                            for (int c = leftCol; c <= lastCol; c++) {
                                if (sheetModel2.containsCell(row, c)) {
                                    CellRange span = sheetModel2.getRangeAt(row, c);
                                    if (span.getStartRow() < topMergeRow) {
                                        topMergeRow = span.getStartRow();
                                    }
                                    if (span.getEndRow() > bottomMergeRow) {
                                        bottomMergeRow = span.getEndRow();
                                    }
                                }
                            }
                            Vector dashed = new Vector<>();
                            if (refs != null && refs.size() > 1) {
                                address = SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow,
                                        ((CellRange) refs.get(0)).startColumn, row, col, sheetModel2, false);
                                dashed.add(new CellRange(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow,
                                        ((CellRange) refs.get(0)).startColumn));
                                for (int k = 1; k < refs.size(); k++) {
                                    address = new StringBuilder(String.valueOf(address)).append(",")
                                            .append(SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                            ((CellRange) refs.get(k)).startColumn, row, col, sheetModel2, false)).toString();
                                    dashed.add(new CellRange(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                            ((CellRange) refs.get(k)).startColumn));
                                }
                            } else {
                                address = SheetUtils.getStructuredReference(topMergeRow, leftCol, bottomMergeRow, lastCol, row, col, sheetModel2, true);
                                dashed.add(new CellRange(topMergeRow, leftCol, bottomMergeRow, lastCol));
                            }
                            map.put("dashedRange", dashed);
                            break;
                        }
                        // No direction found: the map carries an empty address.
                        address = "";
                        break;
                    }
                }
            }
            // fName carries the prefix chosen while processing the ranges, including any SUBTOTAL
            // switch made for the last one.
            map.put("editRow", editRow);
            map.put("editCol", editCol);
            map.put("fName", prefix);
            map.put("address", address);
            map.put("lastRange", lastRange);
            return map;
        }
        return null;
    }

    /**
     * Derives reference text for the single cell at row1, col1 from its neighbours, like the
     * interactive suggestion but without dashed ranges or the automatic-formula rules. It returns
     * an empty string when no number is found above or to the left. bSumArea plays the role of
     * isSum and enables the chained-subtotal references.
     */
    private static String buildRangeFormula(SheetModel2 sheetModel2, int row1, int col1, int row2, int col2, boolean bSumArea) {
        String string = "";
        SpreadsheetView spreadsheetview = sheetModel2.getSheet();
        if (row1 == row2 && col1 == col2 || row2 == 1048575 || col2 == 16383) {
            int row = row1;
            int col = col1;
            int minRow = 0;
            int minCol = 0;
            Object firstCell = null;
            Object secondCell = null;
            Object thirdCell = null;
            Object above = row > 0 ? sheetModel2.getCellObject(row - 1, col) : null;
            Object left = col > 0 ? sheetModel2.getCellObject(row, col - 1) : null;
            boolean sumAbove = false;
            boolean sumLeft = false;
            int skippedRows = 0;
            int skippedCols = 0;
            int numberCount = 0;
            int textCount = 0;
            int formulaCount = 0;
            int blankCount = 0;
            boolean sum = false;
            boolean subtotal = false;
            int errorCount = 0;
            // The upward probe runs only when row1 is greater than 0; a table on the target row,
            // or a horizontal table just above it, settles on upward on the first pass.
            for (int r = row - 1; r >= minRow; r--) {
                Object cell = sheetModel2.getCellObject(r, col);
                if (lookupRangeBlock(sheetModel2, row1, col1, row1, col2) != null) {
                    sumAbove = true;
                    break;
                }
                AutoFilter autofilter = lookupRangeBlock(sheetModel2, row1 - 1, col1, row1 - 1, col2);
                if (autofilter != null && !autofilter.getVertical()) {
                    sumAbove = true;
                    break;
                }
                boolean excluded = false;
                boolean numericA = false;
                boolean numericB = false;
                boolean logical = false;
                subtotal = false;
                sum = false;
                boolean auto = false;
                CellStyle2 cellstyle = sheetModel2.getCellStyle(r, col);
                cellText = SheetView.formatDisplayText(spreadsheetview, sheetModel2, r, col, cell, cellstyle, false);
                if (cell instanceof SheetStorage) {
                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                    logical = ((CellValue) cell).getFlags() == -1879048203;
                    sum = CellDrawing.endsWithExportFlag((CellValue) cell, sheetModel2);
                    subtotal = CellDrawing.endsWithPrintFlag((CellValue) cell, sheetModel2);
                    auto = CellDrawing.isAutoFormula((CellValue) cell, sheetModel2);
                }
                if (cellstyle != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && r != row - 1)
                        && (cell instanceof Long || cell instanceof Double || numericA || numericB)) {
                    excluded = true;
                }
                // An excluded number, TRUE/FALSE, a logical formula or a sum or subtotal formula
                // ends the probe; only an automatic sum or subtotal formula there still counts as
                // a reason to sum upward.
                if (excluded || cellText.equals("TRUE") || cellText.equals("FALSE") || logical || subtotal || sum) {
                    if (auto && (sum || subtotal)) {
                        sumAbove = true;
                    }
                    break;
                }
                // Blanks and text are passed over; the first number settles on upward.
                if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                    sumAbove = true;
                    break;
                }
            }
            for (int c = col - 1; c >= minCol; c--) {
                Object cell = sheetModel2.getCellObject(row, c);
                boolean excluded = false;
                boolean numericA = false;
                boolean numericB = false;
                boolean logical = false;
                CellStyle2 cellstyle = sheetModel2.getCellStyle(row, c);
                cellText = SheetView.formatDisplayText(spreadsheetview, sheetModel2, row, c, cell, cellstyle, false);
                if (cell instanceof SheetStorage) {
                    numericA = ((CellValue) cell).getFlags() == -1879048210;
                    numericB = ((CellValue) cell).getFlags() == -1879048208;
                    logical = ((CellValue) cell).getFlags() == -1879048203;
                }
                if (cellstyle != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && c != row - 1)
                        && (cell instanceof Long || cell instanceof Double || numericA || numericB)) {
                    excluded = true;
                }
                if (excluded || cellText.equals("TRUE") || cellText.equals("FALSE") || logical) {
                    break;
                }
                if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                    sumLeft = true;
                    break;
                }
            }
            // subtotal and sum are reset on each step, so they hold the flags of the last cell
            // probed: a sum-style formula that stopped the probe still sends the totals upward
            // when the left holds no numbers.
            if (!sumLeft && !sumAbove && (subtotal || sum)) {
                sumAbove = true;
            }
            int topRow = 0;
            int leftCol = 0;
            int spareRow = 0;
            int spareCol = 0;
            Vector refs = null;
            if (sumAbove) {
                boolean leftSum = false;
                boolean leftSubtotal = false;
                if (left instanceof SheetStorage) {
                    leftSum = CellDrawing.endsWithExportFlag((CellValue) left, sheetModel2);
                    leftSubtotal = CellDrawing.endsWithPrintFlag((CellValue) left, sheetModel2);
                }
                // Unlike the interactive path, any formula directly above blocks the left
                // preference here.
                if (!(above instanceof Long) && !(above instanceof Double) && !(above instanceof SheetStorage)
                        && (left instanceof Double || left instanceof Long || left instanceof SheetStorage) && !leftSubtotal
                        && !leftSum) {
                    int lowerCol = 0;
                    int scanCol;
                    for (scanCol = col - 1; scanCol >= lowerCol; scanCol--) {
                        Object cell = sheetModel2.getCellObject(row, scanCol);
                        if (cell instanceof Long || cell instanceof Double || cell instanceof SheetStorage) {
                            break;
                        }
                    }
                    int firstNumericCol = scanCol;
                    int lastCol = col - 1;
                    while (scanCol >= lowerCol) {
                        Object cell = sheetModel2.getCellObject(row, scanCol);
                        if (!(cell instanceof Long) && !(cell instanceof Double) && !(cell instanceof SheetStorage)) {
                            lastCol = col - 1;
                            leftCol = scanCol + 1;
                            break;
                        }
                        // Under bSumArea, a sum-style formula at the first cell of the run
                        // switches to collectRefs' chain; one further left ends the run just right
                        // of it.
                        if (!isRangeRef(sheetModel2, row, scanCol, 2, firstNumericCol) || !bSumArea) {
                            scanCol--;
                            leftCol = scanCol + 1;
                            continue;
                        }
                        if (scanCol != firstNumericCol) {
                            lastCol = col - 1;
                            leftCol = scanCol + 1;
                            break;
                        }
                        refs = collectRefs(sheetModel2, row, scanCol, false);
                        if (refs.size() != 0) {
                            break;
                        }
                        scanCol--;
                        leftCol = scanCol + 1;
                    }
                    int topMergeRow = row;
                    int bottomMergeRow = row;
                    // A single chained entry narrows the column span exactly as in the interactive
                    // path.
                    if (refs != null && refs.size() == 1) {
                        if (((CellRange) refs.get(0)).getType() == 3) {
                            leftCol = lastCol = ((CellRange) refs.get(0)).startColumn;
                        } else if (((CellRange) refs.get(0)).getType() == 4) {
                            leftCol = ((CellRange) refs.get(0)).startColumn;
                            lastCol = ((CellRange) refs.get(0)).endColumn;
                        }
                    }
                    // Merged cells in the run widen the reference over their full height.
                    for (int c = leftCol; c <= lastCol; c++) {
                        if (sheetModel2.containsCell(row, c)) {
                            CellRange span = sheetModel2.getRangeAt(row, c);
                            if (span.getStartRow() < topMergeRow) {
                                topMergeRow = span.getStartRow();
                            }
                            if (span.getEndRow() > bottomMergeRow) {
                                bottomMergeRow = span.getEndRow();
                            }
                        }
                    }
                    // Several chained entries are joined with commas as single-column references.
                    if (refs != null && refs.size() > 1) {
                        string = SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow, ((CellRange) refs.get(0)).startColumn, row,
                                col, sheetModel2, false);
                        for (int k = 1; k < refs.size(); k++) {
                            string = new StringBuilder(String.valueOf(string)).append(",")
                                    .append(SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                    ((CellRange) refs.get(k)).startColumn, row, col, sheetModel2, false)).toString();
                        }
                        return string;
                    }
                    // Left preference result: one rectangle from leftCol to lastCol, widened over
                    // merged rows.
                    return SheetUtils.getStructuredReference(topMergeRow, leftCol, bottomMergeRow, lastCol, row, col, sheetModel2, false);
                }
                int scanRow = row - 1;
                int lowerRow = 0;
                for (; scanRow >= lowerRow; scanRow--) {
                    Object cell = sheetModel2.getCellObject(scanRow, col);
                    boolean numericA = false;
                    boolean numericB = false;
                    if (cell instanceof SheetStorage) {
                        numericA = ((CellValue) cell).getFlags() == -1879048210;
                        numericB = ((CellValue) cell).getFlags() == -1879048208;
                    }
                    if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                        break;
                    }
                }
                boolean vertical = false;
                // Table handling fixes topRow at the table content's first row and skips the
                // climb, except for a vertical table above.
                AutoFilter autofilter = lookupRangeBlock(sheetModel2, row1, col1, row1, col2);
                if (autofilter != null) {
                    topRow = autofilter.getContentRange().getStartRow();
                    int bottomGuess = row - 1;
                } else {
                    autofilter = lookupRangeBlock(sheetModel2, row1 - 1, col1, row1 - 1, col2);
                    if (autofilter != null) {
                        vertical = autofilter.getVertical();
                        if (autofilter != null && !autofilter.getVertical()) {
                            topRow = autofilter.getContentRange().getStartRow();
                            int bottomGuess = row - 1;
                        }
                    }
                }
                int bottomRow = row - 1;
                int firstFormulaRow = scanRow;
                // The climb that sets topRow follows the same stopping rules as the interactive
                // path.
                while (scanRow >= lowerRow && autofilter == null || vertical) {
                    boolean auto = false;
                    int spareCount = 0;
                    Object cell = sheetModel2.getCellObject(scanRow, col);
                    CellStyle2 cellstyle = sheetModel2.getCellStyle(scanRow, col);
                    boolean numericA = false;
                    boolean numericB = false;
                    if (cell instanceof SheetStorage) {
                        numericA = ((CellValue) cell).getFlags() == -1879048210;
                        numericB = ((CellValue) cell).getFlags() == -1879048208;
                        auto = CellDrawing.isAutoFormula((CellValue) cell, sheetModel2);
                        CellDrawing.endsWithExportFlag((CellValue) cell, sheetModel2);
                    }
                    if (cellstyle != null && cell != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && scanRow != row - 1)) {
                        bottomRow = row - 1;
                        topRow = scanRow + 1;
                        break;
                    }
                    if (!(cell instanceof Long) && !(cell instanceof Double) && !numericA && !numericB) {
                        bottomRow = row - 1;
                        topRow = scanRow + 1;
                        break;
                    }
                    // Non-sum cells, a false bSumArea and automatic formulas are included and
                    // climbed past.
                    if (!isRangeRef(sheetModel2, scanRow, col, 1, firstFormulaRow) || !bSumArea || auto) {
                        scanRow--;
                        topRow = scanRow + 1;
                        continue;
                    }
                    if (scanRow != firstFormulaRow) {
                        bottomRow = row - 1;
                        topRow = scanRow + 1;
                        break;
                    }
                    refs = collectRefs(sheetModel2, scanRow, col, true);
                    if (refs.size() != 0) {
                        break;
                    }
                    scanRow--;
                    topRow = scanRow + 1;
                }
                int leftMergeCol = col;
                int rightMergeCol = col;
                // Type 3 and type 4 chain entries replace the row span as in the interactive path.
                if (refs != null && refs.size() == 1) {
                    if (((CellRange) refs.get(0)).getType() == 3) {
                        topRow = bottomRow = ((CellRange) refs.get(0)).startRow;
                    } else if (((CellRange) refs.get(0)).getType() == 4) {
                        topRow = ((CellRange) refs.get(0)).startRow;
                        bottomRow = ((CellRange) refs.get(0)).endRow;
                    }
                }
                for (int r = topRow; r <= bottomRow; r++) {
                    if (sheetModel2.containsCell(r, col)) {
                        CellRange span = sheetModel2.getRangeAt(r, col);
                        if (span.getStartCol() < leftMergeCol) {
                            leftMergeCol = span.getStartCol();
                        }
                        if (span.getEndCol() > rightMergeCol) {
                            rightMergeCol = span.getEndCol();
                        }
                    }
                }
                // A chain becomes a comma-joined list of single-row references.
                if (refs != null && refs.size() > 1) {
                    string = SheetUtils.getStructuredReference(((CellRange) refs.get(0)).startRow, leftMergeCol, ((CellRange) refs.get(0)).startRow, rightMergeCol, row, col,
                            sheetModel2, false);
                    for (int k = 1; k < refs.size(); k++) {
                        string = new StringBuilder(String.valueOf(string)).append(",")
                                .append(SheetUtils.getStructuredReference(((CellRange) refs.get(k)).startRow, leftMergeCol,
                                ((CellRange) refs.get(k)).startRow, rightMergeCol, row, col, sheetModel2, false)).toString();
                    }
                    return string;
                }
                // Upward result: topRow to bottomRow in the target column, widened over merged
                // columns.
                return SheetUtils.getStructuredReference(topRow, leftMergeCol, bottomRow, rightMergeCol, row, col, sheetModel2, false);
            }
            // Only the left holds numbers: the run search builds a horizontal reference ending
            // next to the target.
            if (sumLeft) {
                int scanCol = col - 1;
                int lowerCol = 0;
                for (; scanCol >= lowerCol; scanCol--) {
                    Object cell = sheetModel2.getCellObject(row, scanCol);
                    boolean numericA = false;
                    boolean numericB = false;
                    if (cell instanceof SheetStorage) {
                        numericA = ((CellValue) cell).getFlags() == -1879048210;
                        numericB = ((CellValue) cell).getFlags() == -1879048208;
                    }
                    if (cell instanceof Long || cell instanceof Double || numericA || numericB) {
                        break;
                    }
                }
                int lastCol = col - 1;
                int firstNumericCol = scanCol;
                while (scanCol >= lowerCol) {
                    Object cell = sheetModel2.getCellObject(row, scanCol);
                    CellStyle2 cellstyle = sheetModel2.getCellStyle(row, scanCol);
                    boolean numericA = false;
                    boolean numericB = false;
                    if (cell instanceof SheetStorage) {
                        numericA = ((CellValue) cell).getFlags() == -1879048210;
                        numericB = ((CellValue) cell).getFlags() == -1879048208;
                    }
                    if (cellstyle != null && cell != null && (cellstyle.kind == 4 || cellstyle.kind == 5 && scanCol != col - 1)) {
                        int bottomGuess = row - 1;
                        int leftGuess = scanCol + 1;
                        break;
                    }
                    if (!(cell instanceof Long) && !(cell instanceof Double) && !numericA && !numericB) {
                        lastCol = col - 1;
                        leftCol = scanCol + 1;
                        break;
                    }
                    if (!isRangeRef(sheetModel2, row, scanCol, 2, firstNumericCol) || !bSumArea) {
                        scanCol--;
                        leftCol = scanCol + 1;
                        continue;
                    }
                    if (scanCol != firstNumericCol) {
                        lastCol = col - 1;
                        leftCol = scanCol + 1;
                        break;
                    }
                    refs = collectRefs(sheetModel2, row, scanCol, false);
                    if (refs.size() != 0) {
                        break;
                    }
                    scanCol--;
                    leftCol = scanCol + 1;
                }
                int topMergeRow = row;
                int bottomMergeRow = row;
                if (refs != null && refs.size() == 1) {
                    if (((CellRange) refs.get(0)).getType() == 3) {
                        leftCol = lastCol = ((CellRange) refs.get(0)).startColumn;
                    } else if (((CellRange) refs.get(0)).getType() == 4) {
                        leftCol = ((CellRange) refs.get(0)).startColumn;
                        lastCol = ((CellRange) refs.get(0)).endColumn;
                    }
                }
                for (int c = leftCol; c <= lastCol; c++) {
                    if (sheetModel2.containsCell(row, c)) {
                        CellRange span = sheetModel2.getRangeAt(row, c);
                        if (span.getStartRow() < topMergeRow) {
                            topMergeRow = span.getStartRow();
                        }
                        if (span.getEndRow() > bottomMergeRow) {
                            bottomMergeRow = span.getEndRow();
                        }
                    }
                }
                if (refs != null && refs.size() > 1) {
                    string = SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(0)).startColumn, bottomMergeRow, ((CellRange) refs.get(0)).startColumn, row, col,
                            sheetModel2, false);
                    for (int k = 1; k < refs.size(); k++) {
                        string = new StringBuilder(String.valueOf(string)).append(",")
                                .append(SheetUtils.getStructuredReference(topMergeRow, ((CellRange) refs.get(k)).startColumn, bottomMergeRow,
                                ((CellRange) refs.get(k)).startColumn, row, col, sheetModel2, false)).toString();
                    }
                    return string;
                }
                return SheetUtils.getStructuredReference(topMergeRow, leftCol, bottomMergeRow, lastCol, row, col, sheetModel2, false);
            }
            // Neither direction found a number: no reference.
            return "";
        }
        // Reached only for a multi-cell rectangle not at the sheet edge, where string is still
        // empty.
        return string;
    }

    /**
     * Maps a function name to its SUBTOTAL prefix using the standard SUBTOTAL function numbers:
     * AVERAGE 1, COUNT 2, COUNTA 3, MAX 4, MIN 5, SUM 9. Any other name comes back unchanged, and
     * callers use subtotalPrefix(s).equals(s) to detect a name with no SUBTOTAL form.
     */
    public static String subtotalPrefix(String s) {
        String string = s;
        if (SheetUtils.equalsNormalized(s, "AVERAGE")) {
            string = "=SUBTOTAL(1,";
        }
        if (SheetUtils.equalsNormalized(s, "COUNT")) {
            string = "=SUBTOTAL(2,";
        }
        if (SheetUtils.equalsNormalized(s, "COUNTA")) {
            string = "=SUBTOTAL(3,";
        }
        if (SheetUtils.equalsNormalized(s, "MAX")) {
            string = "=SUBTOTAL(4,";
        }
        if (SheetUtils.equalsNormalized(s, "MIN")) {
            string = "=SUBTOTAL(5,";
        }
        if (SheetUtils.equalsNormalized(s, "SUM")) {
            string = "=SUBTOTAL(9,";
        }
        return string;
    }

    /**
     * Returns the AutoFilter that findCellAt locates in the given rectangle, using the
     * TableStyleManager held as the view's entry 10, or null when that manager is absent or finds
     * nothing there.
     */
    public static AutoFilter lookupRangeBlock(SheetModel2 cellsheet, int row1, int col1, int row2, int col2) {
        AutoFilter autofilter = null;
        TableStyleManager tablestylemanager = (TableStyleManager) cellsheet.getSheet().findEntry(10);
        if (tablestylemanager != null) {
            autofilter = tablestylemanager.findCellAt(cellsheet, row1, col1, row2, col2);
        }
        return autofilter;
    }

    /**
     * For a sum-style formula at row, col, returns the cells a grand total should reference
     * instead of the raw data. bRowList true follows the references by row, false by column. The
     * list is empty when the reference starts past the cell or several references start at
     * different places. Otherwise it holds an entry for the cell itself, possibly followed by
     * earlier subtotal cells from extendRefs or replaced by one span.
     */
    private static Vector collectRefs(SheetModel2 cellsheet, int row, int col, boolean bRowList) {
        String string = FormulaFormatter.toText((CellValue) cellsheet.getCellObject(row, col), cellsheet, row, col).trim();
        Vector ranges = parseRefs(string.substring(string.indexOf("("), string.length()), cellsheet);
        Vector refList = new Vector<>();
        if (ranges.size() == 1) {
            CellRange refrange = (CellRange) ranges.get(0);
            int refStart = bRowList ? refrange.startRow : refrange.startColumn;
            // A reference starting after the formula cell does not total anything before it, so no
            // chain exists.
            if (bRowList && refStart > row || !bRowList && refStart > col) {
                return refList;
            }
            // A reference starting at index 0 has nothing before it to chain to, so the list is
            // just this cell.
            if (refStart == 0) {
                refList.add(new CellRange(row, false, col, false));
                return refList;
            }
            // Row case: a single-cell reference to a formula that itself has exactly one
            // single-cell reference ends the chain at this cell.
            if (refrange.endRow == -1 && refrange.endColumn == -1 && bRowList) {
                Object refCell = cellsheet.getCellObject(refrange.startRow, refrange.startColumn);
                if (refCell != null && refCell instanceof SheetStorage) {
                    String innerText = FormulaFormatter.toText((CellValue) refCell, cellsheet, refrange.startRow, refrange.startColumn).trim();
                    Vector innerRefs = parseRefs(innerText.substring(innerText.indexOf("("), innerText.length()), cellsheet);
                    CellRange innerRef = (CellRange) innerRefs.get(0);
                    if (innerRef.endRow == -1 && innerRef.endColumn == -1 && innerRefs.size() == 1) {
                        refList.add(new CellRange(row, false, col, false));
                        return refList;
                    }
                }
            }
            // The cell just before the referenced block decides: if it is not a number, directly
            // or as a formula payload, the chain is this cell alone; otherwise extendRefs looks
            // further. Example: a subtotal in A10 over A6:A9 with a number in A5 continues the
            // search at A5.
            Object before = bRowList ? cellsheet.getCellObject(refStart - 1, col) : cellsheet.getCellObject(row, refStart - 1);
            Object payload = before instanceof SheetStorage ? ((SheetStorage) before).getPayload() : null;
            if (before == null || !(before instanceof Number) && !(before instanceof SheetStorage)
                    || before instanceof SheetStorage && (payload == null || !(payload instanceof Number))) {
                refList.add(new CellRange(row, false, col, false));
                return refList;
            }
            refList.add(new CellRange(row, false, col, false));
            refList = extendRefs(cellsheet, row, col, refStart, bRowList, refList);
        } else if (ranges.size() > 1) {
            // Several references are accepted only when they all start on the same row (or
            // column), which then seeds the chain search.
            int refStart = bRowList ? ((CellRange) ranges.get(0)).startRow : ((CellRange) ranges.get(0)).startColumn;
            boolean aligned = true;
            for (int k = 1; k < ranges.size(); k++) {
                if ((bRowList ? ((CellRange) ranges.get(k)).startRow : ((CellRange) ranges.get(k)).startColumn) != refStart) {
                    aligned = false;
                    break;
                }
            }
            if (aligned) {
                refList.add(new CellRange(row, false, col, false));
                refList = extendRefs(cellsheet, row, col, refStart, bRowList, refList);
            }
            return refList;
        }
        return refList;
    }

    /**
     * Walks back from position nextRC-1. A formula there with exactly one reference and neither
     * flag bit 4096 nor 8192 has its position appended, and the search continues before its
     * referenced block, collecting a chain of subtotals. Any other cell, such as a plain number,
     * discards the list and replaces it with one range built from findEdge's result and
     * getMaxRow() - 1 (or getMaxColumn() - 1).
     */
    private static Vector extendRefs(SheetModel2 sheetModel2, int row, int col, int nextRC, boolean isRow, Vector refList) {
        Vector nextRefs = new Vector<>();
        int prevRC = nextRC - 1;
        int startRC = nextRC;
        Object nextCell = isRow ? sheetModel2.getCellObject(nextRC - 1, col) : sheetModel2.getCellObject(row, nextRC - 1);
        if (nextCell instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) nextCell;
            if (!storage.hasFlag(4096) && !storage.hasFlag(8192)) {
                String text = isRow ? FormulaFormatter.toText((SheetStorage) nextCell, sheetModel2, nextRC - 1, col).trim()
                        : FormulaFormatter.toText((SheetStorage) nextCell, sheetModel2, row, nextRC - 1).trim();
                int open = text.indexOf("(");
                if (open != -1) {
                    nextRefs = parseRefs(text.substring(open, text.length()), sheetModel2);
                }
            }
        }
        if (!(nextCell instanceof Number) && nextRefs.size() == 1) {
            if (nextRefs.size() == 1) {
                int refStart = isRow ? ((CellRange) nextRefs.get(0)).startRow : ((CellRange) nextRefs.get(0)).startColumn;
                Object before = isRow ? sheetModel2.getCellObject(refStart - 1, col) : sheetModel2.getCellObject(row, refStart - 1);
                Object payload = before instanceof SheetStorage ? ((SheetStorage) before).getPayload() : null;
                if (isRow) {
                    refList.add(new CellRange(prevRC, false, col, false));
                } else {
                    refList.add(new CellRange(row, false, prevRC, false));
                }
                // The chain ends once the cell just before the new reference is not a number.
                if (before == null || !(before instanceof Number) && !(before instanceof SheetStorage)
                        || before instanceof SheetStorage && (payload == null || !(payload instanceof Number))) {
                    return refList;
                }
                // If the new reference starts at nextRC itself, recursion continues from
                // refStart-1, so the next cell examined lies two positions before nextRC;
                // otherwise the cell just before the reference is examined.
                if (refStart == startRC) {
                    refList = extendRefs(sheetModel2, row, col, refStart - 1, isRow, refList);
                } else {
                    refList = extendRefs(sheetModel2, row, col, refStart, isRow, refList);
                }
            }
            return refList;
        }
        int edge = isRow ? findEdge(sheetModel2, nextRC - 1, col, isRow) : findEdge(sheetModel2, row, nextRC - 1, isRow);
        refList.clear();
        if (isRow) {
            refList.add(new CellRange(edge, false, col, false, sheetModel2.getMaxRow() - 1, false, col, false));
        } else {
            refList.add(new CellRange(row, false, edge, false, row, false, sheetModel2.getMaxColumn() - 1, false));
        }
        return refList;
    }

    /**
     * Returns the first index of the run of numeric cells ending at row, col, walking back along
     * the column (isRow) or the row; a walk reaching index -1 returns 0. Example: numbers in rows
     * 3 to 5 and a blank in row 2, starting at 5, gives 3; a non-numeric start cell gives its own
     * index plus one.
     */
    private static int findEdge(SheetModel2 sheetModel2, int row, int col, boolean isRow) {
        int edge = isRow ? row : col;
        for (int pos = edge; pos >= -1; pos--) {
            if (pos == -1) {
                return 0;
            }
            Object cell = isRow ? sheetModel2.getCellObject(pos, col) : sheetModel2.getCellObject(row, pos);
            if (cell == null || !(cell instanceof Number) && !(cell instanceof SheetStorage)
                    || cell instanceof SheetStorage && !(((SheetStorage) cell).getPayload() instanceof Number)) {
                edge = pos + 1;
                break;
            }
        }
        return edge;
    }

    /**
     * In mode 0 it is true for an empty cell or, while sumMode is set, for a sum or subtotal
     * formula. In modes 1 and 2 only such a formula qualifies, and its single reference must not
     * start below the cell's row (mode 1) or right of its column (mode 2). With several
     * references, a cell at the anchor passes outright and any other needs one reference starting
     * at or before it.
     */
    private static boolean isRangeRef(SheetModel2 sheetModel2, int row, int col, int mode, int anchor) {
        Object cell = sheetModel2.getCellObject(row, col);
        String string = cell == null ? "" : cell.toString();
        boolean sumFormula = false;
        if (string != null && string.length() != 0) {
            if (cell instanceof SheetStorage) {
                string = FormulaFormatter.toText((SheetStorage) cell, sheetModel2, row, col).trim();
            }
            if (string != null && cell instanceof SheetStorage && sumMode
                    && (CellDrawing.endsWithExportFlag((SheetStorage) cell, sheetModel2) || CellDrawing.endsWithPrintFlag((SheetStorage) cell, sheetModel2))) {
                // The formula text is cut to begin at its first parenthesis, dropping the function
                // name, before parseRefs reads it.
                string = string.substring(string.indexOf('('), string.length());
                sumFormula = true;
            }
            if (mode > 0 && sumFormula) {
                if (sumFormula) {
                    Vector refs = parseRefs(string, sheetModel2);
                    if (refs.size() == 1) {
                        if (mode == 1 && ((CellRange) refs.get(0)).startRow > row) {
                            return false;
                        }
                        if (mode == 2 && ((CellRange) refs.get(0)).startColumn > col) {
                            return false;
                        }
                        return true;
                    }
                    if (refs.size() > 1) {
                        if (mode == 1 && row != anchor) {
                            for (int k = 0; k < refs.size(); k++) {
                                if (((CellRange) refs.get(k)).startRow <= row) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        if (mode == 2 && col != anchor) {
                            for (int k = 0; k < refs.size(); k++) {
                                if (((CellRange) refs.get(k)).startColumn <= col) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                }
                // A sum-style formula whose argument list yields no references fails.
                return false;
            }
            return sumFormula;
        }
        // Blank cells qualify only in mode 0.
        if (mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a sum-style formula, recognised only while sumMode is set, has references
     * beginning or ending on the cell's own row (mode 1) or column (mode 2); with several
     * references every one must touch it. Plain values, blanks and other formulas give false.
     */
    private static boolean isRefCovering(SheetModel2 sheetModel2, int row, int col, int mode) {
        Object cell = sheetModel2.getCellObject(row, col);
        String string = cell == null ? "" : cell.toString();
        boolean sumFormula = false;
        if (cell instanceof SheetStorage) {
            string = FormulaFormatter.toText((SheetStorage) cell, sheetModel2, row, col).trim();
        }
        if (string != null && cell instanceof SheetStorage && sumMode
                && (CellDrawing.endsWithExportFlag((SheetStorage) cell, sheetModel2) || CellDrawing.endsWithPrintFlag((SheetStorage) cell, sheetModel2))) {
            string = string.substring(string.indexOf('('), string.length());
            sumFormula = true;
        }
        if (sumFormula) {
            Vector refs = parseRefs(string, sheetModel2);
            if (refs.size() == 1) {
                if (mode == 1 && (((CellRange) refs.get(0)).startRow == row || ((CellRange) refs.get(0)).endRow == row)
                        || mode == 2 && (((CellRange) refs.get(0)).startColumn == col || ((CellRange) refs.get(0)).endColumn == col)) {
                    return true;
                }
                return false;
            }
            if (refs.size() > 1) {
                if (mode == 1) {
                    for (int k = 0; k < refs.size(); k++) {
                        CellRange refRange = (CellRange) refs.get(k);
                        if (refRange.startRow != row && refRange.endRow != row) {
                            return false;
                        }
                    }
                    return true;
                }
                if (mode == 2) {
                    for (int k = 0; k < refs.size(); k++) {
                        CellRange refRange = (CellRange) refs.get(k);
                        if (refRange.startColumn != col && refRange.endColumn != col) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether the line up to the target holds content: with inRow, the cells of row rowC
     * from col1 through colC; otherwise the cells of column colC from row1 through rowC. Merges
     * change the result, as the checks below show. Example: col1 at B, B blank, C = 5 and target D
     * in the same row gives true.
     */
    private static boolean hasDataInLine(SheetModel2 sheetModel2, int row1, int col1, int row2, int col2, int rowC, int colC, boolean inRow) {
        Object cell = sheetModel2.getCellObject(rowC, colC);
        String string = cell == null ? "" : cell.toString();
        boolean found = false;
        CellRange span = SheetUtil.findMergedRange(sheetModel2, rowC, colC);
        if (inRow) {
            // A target merged across several columns whose merge ends on the range's right edge
            // gives false; one whose merge starts at row1 and at the target column gives true.
            if (span != null && span.getEndCol() == col2 && span.getStartCol() != span.getEndCol()) {
                return false;
            }
            if (span != null && row1 == span.getStartRow() && colC == span.getStartCol()) {
                return true;
            }
            for (int c = col1; c <= colC; c++) {
                Object other = sheetModel2.getCellObject(rowC, c);
                String text = other == null ? "" : other.toString();
                CellRange otherSpan = SheetUtil.findMergedRange(sheetModel2, rowC, c);
                // While the target is merged, the scan stops with false on reaching an unmerged
                // cell, or a merge starting on a different row; any non-empty cell before that
                // gives true.
                if (span != null && otherSpan == null && span.getEndRow() >= rowC || span != null && otherSpan != null && span.getStartRow() != otherSpan.getStartRow()) {
                    return found;
                }
                if (text != null && text.length() != 0) {
                    return true;
                }
            }
            return found;
        }
        // The column case applies the same merge rules with rows and columns swapped, and breaks
        // out of the scan instead of returning.
        if (span != null && span.getEndRow() == row2 && span.getStartRow() != span.getEndRow()) {
            return false;
        }
        if (span != null && rowC == span.getStartRow() && col1 == span.getStartCol()) {
            return true;
        }
        for (int r = row1; r <= rowC; r++) {
            Object other = sheetModel2.getCellObject(r, colC);
            String text = other == null ? "" : other.toString();
            CellRange otherSpan = SheetUtil.findMergedRange(sheetModel2, r, colC);
            if (span != null && otherSpan == null && span.getEndCol() >= colC || span != null && otherSpan != null && span.getStartCol() != otherSpan.getStartCol()) {
                break;
            }
            if (text != null && text.length() != 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Narrows a one-dimensional strip, down column col1 when byRow or along row row1 otherwise, by
     * reading its formulas from the far end back. The first formula holding a paren token of type
     * code 470, with no other paren token after it in that backward scan, has its references
     * tested. One pointing to an earlier cell inside the strip, or to a sum-style formula,
     * collapses the strip or moves its start forward.
     */
    private static CellRange expandRange(SheetModel2 sheetModel2, int row1, int col1, int row2, int col2, boolean byRow) {
        // The backward walk never goes before the first filled row (or column), so leading blanks
        // are not examined.
        int firstNonEmpty = findFirstNonEmpty(sheetModel2, row1, col1, row2, col2, byRow);
        boolean containFlag = false;
        int nonEmpty = 0;
        int lastNonEmpty = byRow ? row2 : col2;
        boolean formulaFlag = false;
        boolean foundValue = false;
        CellValue lastFormula = null;
        int end = byRow ? row2 : col2;
        for (int pos = end; pos >= firstNonEmpty; pos--) {
            Object cell = byRow ? sheetModel2.getCellObject(pos, col1) : sheetModel2.getCellObject(row1, pos);
            if (cell != null) {
                // nonEmpty counts the filled cells met from the far end so far, and lastNonEmpty
                // keeps the lowest such position.
                nonEmpty++;
                lastNonEmpty = pos;
            }
            if (cell instanceof CellValue) {
                CellValue cellvalue = (CellValue) cell;
                // Shared-formula cells (size 1) get a private token list built from the area's
                // format, offset from the area's origin, with their row, column and payload set.
                if (cellvalue.getSize() == 1) {
                    CellArea cellarea = sheetModel2.getAreas()[cellvalue.getCount()];
                    Object payload = cellvalue.getPayload();
                    int cellRow = byRow ? pos : row1;
                    int cellCol = byRow ? col1 : pos;
                    cellvalue = (CellValue) CellDrawing.buildSelection(cellarea.getFormat(), cellCol - cellarea.getColumn(), cellRow - cellarea.getRow(), sheetModel2, cellRow, cellCol, true);
                    cellvalue.column = (short) cellCol;
                    cellvalue.row = cellRow;
                    cellvalue.setPayload(payload);
                }
                if (cellvalue.getSize() == 0) {
                    FormulaToken[] formulatokens = cellvalue.getItems();
                    // Tokens are read right to left: a paren token of type 470 sets containFlag; a
                    // different paren token met before that records lastFormula once, and one met
                    // after it sets formulaFlag, which turns the reference tests off.
                    for (int t = formulatokens.length - 1; t >= 0; t--) {
                        if (formulatokens[t] instanceof ParenToken) {
                            short opcode = formulatokens[t].type;
                            if (opcode == 470) {
                                containFlag = true;
                                continue;
                            }
                            if (!containFlag && opcode != 470 && lastFormula == null) {
                                lastFormula = cellvalue;
                            }
                            if (containFlag && opcode != 470) {
                                formulaFlag = true;
                            }
                        }
                        if (containFlag && !formulaFlag) {
                            boolean gap = false;
                            int from = byRow ? cellvalue.row : (int) cellvalue.column;
                            int gapPos = -1;
                            // gap becomes true when an empty cell lies between lastFormula and the
                            // current formula, and gapPos keeps that position.
                            if (lastFormula != null) {
                                for (gapPos = byRow ? lastFormula.row : (int) lastFormula.column; gapPos >= from; gapPos--) {
                                    if ((byRow ? sheetModel2.getCellObject(gapPos, col1) : sheetModel2.getCellObject(row1, gapPos)) == null) {
                                        gap = true;
                                        break;
                                    }
                                }
                            }
                            if (formulatokens[t] instanceof RectObject) {
                                RectObject rectobject = (RectObject) formulatokens[t];
                                boolean sumRef = false;
                                Object refCell = sheetModel2.getCellObject(rectobject.firstRow, rectobject.firstCol);
                                if (refCell instanceof SheetStorage) {
                                    sumRef = CellDrawing.endsWithExportFlag((CellValue) refCell, sheetModel2);
                                }
                                // The reference qualifies when it points to an earlier position
                                // inside the strip or to a sum-style formula.
                                if (rectobject.firstRow < cellvalue.row && row1 <= rectobject.firstRow && byRow
                                        || rectobject.firstCol < cellvalue.column && col1 <= rectobject.firstCol && !byRow || sumRef) {
                                    // When this formula is the only filled cell met, the strip
                                    // shrinks to that cell.
                                    if (nonEmpty == 1) {
                                        if (byRow) {
                                            row1 = row2 = cellvalue.row;
                                            break;
                                        }
                                        col1 = col2 = cellvalue.column;
                                        break;
                                    }
                                    if (nonEmpty > 1) {
                                        if (lastFormula != null) {
                                            int lastPos = byRow ? lastFormula.row : (int) lastFormula.column;
                                            for (int k = end; k > lastPos; k--) {
                                                if ((byRow ? sheetModel2.getCellObject(k, col1) : sheetModel2.getCellObject(row1, k)) != null) {
                                                    foundValue = true;
                                                    break;
                                                }
                                            }
                                            // When nothing is filled after lastFormula and
                                            // lastFormula itself refers into the strip up to the
                                            // referenced cell, the strip shrinks to lastFormula's
                                            // cell.
                                            if (!foundValue && containsRefIn(lastFormula.getItems(), row1, col1, rectobject.firstRow, rectobject.firstCol, byRow)) {
                                                if (byRow) {
                                                    row1 = row2 = lastFormula.row;
                                                    break;
                                                }
                                                col1 = col2 = lastFormula.column;
                                                break;
                                            }
                                        }
                                        // Otherwise the strip starts just past the gap, or,
                                        // without a gap, just past the lowest filled position.
                                        if (gap) {
                                            if (byRow) {
                                                row1 = gapPos + 1;
                                                break;
                                            }
                                            col1 = gapPos + 1;
                                            break;
                                        }
                                        if (byRow) {
                                            row1 = lastNonEmpty + 1;
                                            break;
                                        }
                                        col1 = lastNonEmpty + 1;
                                        break;
                                    }
                                }
                            } else if (formulatokens[t] instanceof AreaToken) {
                                AreaToken areatoken = (AreaToken) formulatokens[t];
                                boolean sumRef = false;
                                Object refCell = sheetModel2.getCellObject(areatoken.row, areatoken.col);
                                if (refCell instanceof SheetStorage) {
                                    sumRef = CellDrawing.endsWithExportFlag((CellValue) refCell, sheetModel2);
                                }
                                if (areatoken.row < cellvalue.row && row1 <= areatoken.row && byRow
                                        || areatoken.col < cellvalue.column && col1 <= areatoken.col && !byRow || sumRef) {
                                    if (nonEmpty == 1) {
                                        if (byRow) {
                                            row1 = row2 = cellvalue.row;
                                            break;
                                        }
                                        col1 = col2 = cellvalue.column;
                                        break;
                                    }
                                    if (nonEmpty > 1) {
                                        if (lastFormula != null) {
                                            int lastPos = byRow ? lastFormula.row : (int) lastFormula.column;
                                            for (int k = end; k > lastPos; k--) {
                                                if ((byRow ? sheetModel2.getCellObject(k, col1) : sheetModel2.getCellObject(row1, k)) != null) {
                                                    foundValue = true;
                                                    break;
                                                }
                                            }
                                            if (!foundValue && containsRefIn(lastFormula.getItems(), row1, col1, areatoken.row, areatoken.col, byRow)) {
                                                if (byRow) {
                                                    row1 = row2 = lastFormula.row;
                                                    break;
                                                }
                                                col1 = col2 = lastFormula.column;
                                                break;
                                            }
                                        }
                                        if (gap) {
                                            if (byRow) {
                                                row1 = gapPos + 1;
                                                break;
                                            }
                                            col1 = gapPos + 1;
                                            break;
                                        }
                                        if (byRow) {
                                            row1 = lastNonEmpty + 1;
                                            break;
                                        }
                                        col1 = lastNonEmpty + 1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only the first formula that set containFlag is examined; the walk ends right after
            // it.
            if (containFlag) {
                break;
            }
        }
        return new CellRange(row1, col1, row2, col2);
    }

    /**
     * Walks a strip from its far end back, stopping at a plain number. A formula with exactly one
     * reference that starts inside the strip collapses the strip to that formula's cell, unless a
     * number lies between the strip's start and that reference's start row, in which case the
     * whole strip is returned.
     */
    private static CellRange findFirstNonEmptyArea(SheetModel2 sheetModel2, int row1, int col1, int row2, int col2, boolean byRow) {
        int end = byRow ? row2 : col2;
        int start = byRow ? row1 : col1;
        for (int pos = end; pos >= start; pos--) {
            Object cell = byRow ? sheetModel2.getCellObject(pos, col1) : sheetModel2.getCellObject(row1, pos);
            if (cell instanceof Number) {
                break;
            }
            if (cell instanceof CellValue) {
                CellValue cellvalue = (CellValue) cell;
                String string = byRow ? FormulaFormatter.toText(cellvalue, sheetModel2, pos, col1).trim() : FormulaFormatter.toText(cellvalue, sheetModel2, row1, pos).trim();
                Vector vector = parseRefs(string.substring(string.indexOf("("), string.length()), sheetModel2);
                if (vector.size() == 1) {
                    CellRange reference = (CellRange) vector.get(0);
                    // Any number, direct or as a formula payload, from the reference's start row
                    // back to the strip start keeps the strip whole.
                    for (int k = reference.startRow - 1; k >= start; k--) {
                        Object before = byRow ? sheetModel2.getCellObject(k, col1) : sheetModel2.getCellObject(row1, k);
                        if (before instanceof Number
                                || before instanceof SheetStorage && ((SheetStorage) before).getPayload() instanceof Number) {
                            return new CellRange(row1, col1, row2, col2);
                        }
                    }
                    if (start <= reference.startRow) {
                        if (byRow) {
                            row1 = row2 = cellvalue.row;
                            break;
                        }
                        col1 = col2 = cellvalue.column;
                        break;
                    }
                }
            }
        }
        return new CellRange(row1, col1, row2, col2);
    }

    /**
     * Scans tokens from the end, counting ParenToken occurrences without ever decreasing the
     * count, so only references after the second-last paren token are tested. True when such a
     * RectObject's first row (bRow) or first column, or an AreaToken's row or column, falls
     * between row1 and row2 or between col1 and col2.
     */
    private static boolean containsRefIn(FormulaToken[] formulatokens, int row1, int col1, int row2, int col2, boolean bRow) {
        int depth = 0;
        for (int t = formulatokens.length - 1; t >= 0; t--) {
            if (formulatokens[t] instanceof ParenToken) {
                depth++;
            } else if (depth <= 1) {
                if (formulatokens[t] instanceof RectObject) {
                    RectObject rectobject = (RectObject) formulatokens[t];
                    if (row1 <= rectobject.firstRow && rectobject.firstRow <= row2 && bRow || col1 <= rectobject.firstCol && rectobject.firstCol <= col2 && !bRow) {
                        return true;
                    }
                } else if (formulatokens[t] instanceof AreaToken) {
                    AreaToken areatoken = (AreaToken) formulatokens[t];
                    if (row1 <= areatoken.row && areatoken.row <= row2 && bRow || col1 <= areatoken.col && areatoken.col <= col2 && !bRow) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Row-major search of the rectangle for the first non-null cell, returning its row (bRow) or
     * column, or minRow/minCol when it holds nothing. In column mode this is the column of the
     * first hit in the first row with content. Example: content only at (1,2) and (2,0) gives 2.
     */
    private static int findFirstNonEmpty(SheetModel2 sheetModel2, int minRow, int minCol, int maxRow, int maxCol, boolean bRow) {
        boolean found = false;
        int result;
        if (bRow) {
            result = minRow;
        } else {
            result = minCol;
        }
        for (int r = minRow; r <= maxRow; r++) {
            int c = minCol;
            while (c <= maxCol) {
                if (sheetModel2.getCellObject(r, c) == null) {
                    c++;
                    continue;
                }
                if (bRow) {
                    result = r;
                    found = true;
                } else {
                    result = c;
                    found = true;
                }
                break;
            }
            if (found) {
                return result;
            }
        }
        return result;
    }

    /**
     * Uses the same token window as containsRefIn; true when edge equals the first filled row
     * (bRow) or column that findFirstNonEmpty finds inside a RectObject's rectangle or at an
     * AreaToken's cell.
     */
    private static boolean matchesEdge(SheetModel2 sheetModel2, FormulaToken[] formulatokens, int edge, boolean bRow) {
        int depth = 0;
        for (int t = formulatokens.length - 1; t >= 0; t--) {
            if (formulatokens[t] instanceof ParenToken) {
                depth++;
            } else if (depth <= 1) {
                if (formulatokens[t] instanceof RectObject) {
                    RectObject rectobject = (RectObject) formulatokens[t];
                    if (edge == findFirstNonEmpty(sheetModel2, rectobject.firstRow, rectobject.firstCol, rectobject.lastRow, rectobject.lastCol, bRow)) {
                        return true;
                    }
                } else if (formulatokens[t] instanceof AreaToken) {
                    AreaToken areatoken = (AreaToken) formulatokens[t];
                    if (edge == findFirstNonEmpty(sheetModel2, areatoken.row, areatoken.col, areatoken.row, areatoken.col, bRow)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 解析括号内以逗号分隔的引用，跳过嵌套的函数
    private static Vector parseRefs(String rangeRef, SheetModel2 sheetModel2) {
        // Expects text that begins with the opening parenthesis: start skips it, each part ends at
        // the next comma or, for the last, at the next closing parenthesis, and every part
        // CellReferenceParser accepts is cloned into the result. Example: (A1:A3,B1) yields A1:A3
        // and then B1.
        Vector ranges = new Vector<>();
        int pos = 0;
        int start = 1;
        int end = rangeRef.indexOf(",");
        while (pos <= rangeRef.length() - 1) {
            if (end == -1) {
                end = rangeRef.indexOf(')', start);
                // With no further comma and no closing parenthesis, the ranges collected so far
                // are returned.
                if (end == -1) {
                    return ranges;
                }
            }
            String part = rangeRef.substring(start, end);
            // A part holding an opening parenthesis is a nested call; scanning resumes just after
            // the first closing parenthesis following it, and nothing from it is added.
            int nested = part.indexOf('(');
            if (nested != -1) {
                pos = rangeRef.indexOf(')', start + nested) + 1;
                start = pos;
                end = rangeRef.indexOf(',', start);
                continue;
            }
            start = end + 1;
            pos = start;
            end = rangeRef.indexOf(',', start);
            CellRange reference = CellReferenceParser.parseReferenceDefault(part, sheetModel2);
            if (reference != null) {
                ranges.add((CellRange) reference.clone());
            }
        }
        return ranges;
    }

    /**
     * Turns the chain from collectRefs into reference text. With two or more entries it emits one
     * single-cell reference per entry, in the formula's column (bRowList) or row, joined by
     * ArgSeparator.getSeparator(). Zero or one entry yields an empty string, which autoFill
     * replaces with a plain span.
     */
    private static String buildRefFormula(SheetModel2 cellsheet, int row, int col, boolean bRowList) {
        String string = "";
        Vector vector = collectRefs(cellsheet, row, col, bRowList);
        String result;
        if (bRowList) {
            if (vector.size() > 1) {
                result = SheetUtils.getStructuredReference(((CellRange) vector.get(0)).startRow, col, ((CellRange) vector.get(0)).startRow, col, row, col, cellsheet,
                        false);
                for (int k = 1; k < vector.size(); k++) {
                    result = new StringBuilder(String.valueOf(result)).append(ArgSeparator.getSeparator())
                            .append(SheetUtils.getStructuredReference(((CellRange) vector.get(k)).startRow, col, ((CellRange) vector.get(k)).startRow,
                            col, row, col, cellsheet, false)).toString();
                }
                return result;
            }
            return "";
        }
        if (vector.size() > 1) {
            result = SheetUtils.getStructuredReference(row, ((CellRange) vector.get(0)).startColumn, row, ((CellRange) vector.get(0)).startColumn, row, col, cellsheet, false);
            for (int k = 1; k < vector.size(); k++) {
                result = new StringBuilder(String.valueOf(result)).append(ArgSeparator.getSeparator())
                        .append(SheetUtils.getStructuredReference(row, ((CellRange) vector.get(k)).startColumn, row, ((CellRange) vector.get(k)).startColumn, row,
                        col, cellsheet, false)).toString();
            }
            return result;
        }
        return "";
    }

    /**
     * Returns true only when at least two tables lie in the rectangle and at least two of them
     * report overlap state 0 for the selection. row1 must also equal getMaxRow, col1 or col2 must
     * equal getMaxColumn, and the table at the current selection must have a content row other
     * than getMaxRow. Every other case gives false.
     */
    private static boolean hasConflictingRange(SheetModel2 sheetModel2, int row1, int col1, int row2, int col2, CellRange cellrange) {
        SpreadsheetView spreadsheetview = sheetModel2.getSheet();
        TableStyleManager tablestylemanager = (TableStyleManager) spreadsheetview.findEntry(10);
        if (tablestylemanager != null) {
            AutoFilter[] autofilters = tablestylemanager.findCellsInRange(sheetModel2, row1, col1, row2, col2);
            if (autofilters != null && autofilters.length >= 2) {
                int firstIndex = -1;
                int matches = 0;
                for (int k = 0; k < autofilters.length; k++) {
                    if (autofilters[k].getOverlapState(sheetModel2, cellrange) == 0) {
                        matches++;
                    }
                }
                if (matches >= 2) {
                    int maxRow = sheetModel2.getMaxRow();
                    int maxCol = sheetModel2.getMaxColumn();
                    if (maxRow == row1 && (maxCol == col1 || maxCol == col2)
                            && tablestylemanager.getCellAtSelection(spreadsheetview).getContentRange().getRow() != maxRow) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
