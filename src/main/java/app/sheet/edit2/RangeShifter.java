/*
 * Applies an insertion or deletion of cell blocks across a set of sheets. It moves the cells held
 * as g.a5.b.c objects, rewrites references that lie at or beyond the blocks, and marks as blocked
 * any reference that a deletion would swallow. Mode 0 moves rows and mode 1 moves columns. Mode 2
 * moves only within each block's column or row span, and horizontalFirst chooses rows.
 * prepareShift moves cells through shiftCells, scans sheets through shiftReference and
 * recordShift, then copies the gathered entries into arrays for CellStyleAction. The counting
 * helpers report overlap through the shared blocked field, so shiftMode, insertMode and
 * horizontalFirst must be set before adjustFormula, adjustRangeFormula or shiftRange run.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.spreadsheet.SheetContent;

import formula.eval.CellDrawing;
import formula.eval.FillRangeInfo;
import app.sheet.formula.eval.FormulaRefs;

import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;

import sheet.formula.text.CellRef;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.RectObject;

import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;

import app.sheet.input.shift.ShiftInputCommand;

import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import app.sheet.edit.ProtectionHandler;

import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;

import app.sheet.edit2.shape.ShapeRefreshCommand;
import app.sheet.border2.ShapeSwapCommand;


import app.layout.CellStyleHelper;

import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Shifts cell references in formulas when cell ranges are inserted or deleted.
 */
public final class RangeShifter {

    /**
     * recordShift appends one entry here for each cell whose getSize is 0. The entry is an
     * Object[] of the SheetContent model, the cell's new row, its new column and the cell itself.
     * Entries are added even in preview or dry-run mode, before recordShift returns early.
     */
    Vector log = new Vector();

    /**
     * View whose sheets are shifted. It is also passed as the owner view to FormulaRefs.adjustRefs
     * and to getScratch when the tracker is fetched.
     */
    emo.interfaces.spreadsheet.SpreadsheetView sheet;
    /**
     * Indexes of the sheets the shift applies to, taken from the models given to the constructor.
     * isSheetIndex searches this array linearly, while shiftCells walks it from last to first.
     */
    private int[] sheetIds;
    /**
     * Taken from the first model. When true, sheet walks use getSelectedCells instead of
     * getSheets, and buildShiftCommand skips draw objects, shapes and collectEmptyFormulas.
     */
    private boolean selectedOnly;
    /**
     * When preview or dryRun is set, shiftCells is skipped, no update entries are recorded, and
     * adjustFormula shifts only single-cell references through shiftFormulaRef. Preview also makes
     * countShift negate its result.
     */
    boolean preview;
    /**
     * In shiftFormulaRef a dry run adds block sizes to a reference while other runs subtract them.
     * prepareShift also treats a dry run as trackOnly even when inserting.
     */
    boolean dryRun;
    /**
     * Used only in mode 2. True moves rows within each block's column span; false moves columns
     * within each block's row span.
     */
    private boolean horizontalFirst;
    /**
     * True for insertion, false for deletion. On deletion the counting helpers set blocked when a
     * reference falls inside a removed block.
     */
    private boolean insertMode;
    /**
     * 0 shifts rows, 1 shifts columns and 2 shifts inside block spans. Any other value falls to
     * the default branches, which change nothing.
     */
    int shiftMode;
    /**
     * Set only by createShiftCommand. It makes prepareShift scan just the sheet at sheetIds[0] of
     * this view instead of every view and sheet.
     */
    private boolean singleRange;
    /**
     * Result flag shared by the counting helpers. It is reset at the start of adjustFormula,
     * adjustRangeFormula and shiftRange. It is set when an insert pushes a start past the grid
     * limit or when a deletion leaves a reference with nothing left.
     */
    private boolean blocked;
    /**
     * Blocks being inserted or deleted. Every sum treats a block's bounds as inclusive, so a block
     * with top 4 and bottom 6 counts as 3 rows.
     */
    private CellRange[] ranges;

    /**
     * Entries for cells whose adjustRefs flags have bit 2 set. A fresh set is created on every
     * prepareShift call.
     */
    private HashSet rowUpdates;
    /**
     * Entries for cells whose flags have bit 1 set but not bit 2.
     */
    private HashSet colUpdates;
    /**
     * Entries for cells that lie inside a block on a shifted sheet during a real deletion. These
     * entries carry no cell clone.
     */
    private HashSet formulaUpdates;
    /**
     * Array forms of the three sets, filled by flushUpdates at the end of prepareShift and handed
     * to CellStyleAction. They stay null until prepareShift has run once.
     */
    private StyleEntry[] rowUpdateArr;
    private StyleEntry[] colUpdateArr;
    private StyleEntry[] formulaUpdateArr;
    /**
     * Scratch object from FormulaRefs.getScratch holding the reference being adjusted.
     * adjustFormula, adjustRangeFormula and shiftFormulaRef read its start, end and sheet fields.
     */
    private FillRangeInfo tracker;


    /**
     * Builds the command for one block on one sheet. It wraps the block in a one-element array,
     * creates a shifter marked singleRange, and uses createCommandBoth when blockMode is set or
     * createCommand otherwise. refreshSheet then runs on the view before the compound edit is
     * closed.
     */
    public static ActionList createShiftCommand(
            emo.interfaces.spreadsheet.SpreadsheetView sheet,
            emo.interfaces.spreadsheet.SheetModel2 model,
            int top, int left, int bottom, int right,
            boolean blockMode, boolean insertMode, boolean horizontal) {
        CellRange[] regions = new CellRange[1];
        regions[0] = new CellRange(top, left, bottom, right);

        CompoundEdit result = new CompoundEdit();
        RangeShifter shifter = new RangeShifter(sheet,
                new emo.interfaces.spreadsheet.SheetModel2[]{model}, regions);
        // Must be set before createCommand or createCommandBoth, because prepareShift reads it to
        // choose the single-sheet scan.
        shifter.singleRange = true;
        ActionList action = blockMode
                ? shifter.createCommandBoth(insertMode, horizontal)
                : shifter.createCommand(insertMode, horizontal);
        result.add(action);
        // Called only after the shift command, and so the cell moves done inside prepareShift,
        // have been built.
        shifter.refreshSheet(sheet);
        result.end();
        return result;
    }

    /**
     * Copies the block array and records each model's index. The first model decides selectedOnly,
     * so an empty model array fails with an ArrayIndexOutOfBoundsException.
     */
    public RangeShifter(emo.interfaces.spreadsheet.SpreadsheetView sheet,
                        emo.interfaces.spreadsheet.SheetModel2[] sheets,
                        CellRange[] ranges) {
        this.sheet = sheet;
        this.preview = false;
        this.dryRun = false;
        this.blocked = false;
        this.selectedOnly = sheets[0].isSelectionOnly();
        this.ranges = new CellRange[ranges.length];
        // Only the array is copied; the CellRange objects themselves are shared with the caller.
        System.arraycopy(ranges, 0, this.ranges, 0, ranges.length);

        this.sheetIds = new int[sheets.length];
        for (int i = 0; i < sheets.length; ++i) {
            this.sheetIds[i] = sheets[i].getIndex();
        }

        // The tracker is fetched once and reused for every reference this shifter adjusts.
        this.tracker = FormulaRefs.getScratch(sheet, null);
    }

    /**
     * Builds a plain row or column shift: horizontal maps to mode 0 (rows), otherwise mode 1
     * (columns). prepareShift must run before CellStyleAction is constructed, because only then
     * has flushUpdates filled the three entry arrays. On a first call they would still be null.
     */
    public ActionList createCommand(boolean insertMode, boolean horizontal) {
        CompoundEdit result = new CompoundEdit();
        int mode = horizontal ? 0 : 1;
        prepareShift(insertMode, mode);
        result.add(new ShiftInputCommand(sheet, sheetIds, mode, this));
        result.add(new CellStyleAction(this, this.insertMode,
                rowUpdateArr, colUpdateArr, formulaUpdateArr));
        result.end();
        return result;
    }

    /**
     * Builds a block-mode (mode 2) shift. horizontalFirst is set before prepareShift because
     * shiftCells and every counting helper read it. The ShiftInputCommand is created first, with
     * mode 2 whichever direction is chosen.
     */
    public ActionList createCommandBoth(boolean insertMode, boolean horizontal) {
        CompoundEdit result = new CompoundEdit();
        result.add(new ShiftInputCommand(sheet, sheetIds, 2, this));
        this.horizontalFirst = horizontal;
        prepareShift(insertMode, 2);
        result.add(new CellStyleAction(this, this.insertMode,
                rowUpdateArr, colUpdateArr, formulaUpdateArr));
        result.end();
        return result;
    }

    /**
     * Sets the mode, insert flag and direction without moving cells, then gathers the edits for
     * draw objects, shapes and rules. Non-block calls map horizontal to 0 and vertical to 1, and
     * any block call maps to 2. For example, blockMode true with horizontal false gives mode 2
     * with horizontalFirst false.
     */
    public ActionList buildShiftCommand(boolean blockMode, boolean insertMode, boolean horizontal) {
        if (horizontal && !blockMode) {
            this.shiftMode = 0;
        } else if (!horizontal && !blockMode) {
            this.shiftMode = 1;
        } else {
            this.shiftMode = 2;
        }
        this.insertMode = insertMode;
        this.horizontalFirst = horizontal;

        CompoundEdit result = new CompoundEdit();

        if (!this.selectedOnly) {
            // Draw objects are handled only when the view has some. The ShapeSwapCommand is built
            // before updateCharts changes them and is added only when updateCharts reports a
            // change.
            Vector drawObjects = this.sheet.getDrawObjects();
            if (drawObjects != null && drawObjects.size() != 0) {
                ShapeSwapCommand action = new ShapeSwapCommand(this.sheet);
                if (updateCharts(drawObjects, this.sheet)) {
                    result.add(action);
                }
            }

            // Shape references on every sheet are rewritten in place after the ShapeRefreshCommand
            // has been added.
            if (this.sheet.getShapeCount() > 0) {
                result.add(new ShapeRefreshCommand(this.sheet));
                updateSheetReferences(this.sheet);
            }

            result.add(collectEmptyFormulas());
        }

        // Conditional and validation rules are updated in both selection modes. updateShapes also
        // adds any RangeEditor listener edits into result before it is closed.
        updateCellReferences();
        updateShapes(result);
        result.end();
        return result;
    }

    /**
     * Works in two passes. First it copies each eligible object's tokens, lets
     * FormulaRefs.clearInvalidRefs change the copy, and keeps object and copy only when sameTokens
     * reports a difference. Then, between an applyFilter call with false flags and one with true
     * flags, it stores each kept copy back with setItems and calls clear on the object. Returns
     * whether anything was kept.
     */
    private boolean updateCharts(Vector drawObjects, emo.interfaces.spreadsheet.SpreadsheetView sheet) {
        Vector chartObjects = new Vector();
        Vector tokenArrays = new Vector();

        int count = drawObjects.size();
        for (int i = 0; i < count; ++i) {
            emo.interfaces.spreadsheet.SheetClipboard node =
                    (emo.interfaces.spreadsheet.SheetClipboard) drawObjects.get(i);

            // Objects not copyable for the active sheet are left untouched, and so are those whose
            // countItems result is not a shifted sheet index.
            if (!node.isCopyable(sheet.getActiveSheet())) {
                continue;
            }

            int sheetIndex = node.countItems(sheet);
            if (!isSheetIndex(sheetIndex)) {
                continue;
            }

            emo.interfaces.spreadsheet.SheetStorage payload = node.getStorage();
            // Only storage of type g.a5.b.c has its tokens rewritten in this pass.
            if (!(payload instanceof g.a5.b.c)) {
                continue;
            }

            g.a5.b.c cellValue = (g.a5.b.c) payload;
            FormulaToken[] tokens = cellValue.copyTokens();
            FormulaRefs.clearInvalidRefs(sheet, tokens, this);

            // Comparing the edited copy with the original keeps unchanged objects out of the
            // array, so both applyFilter calls see only objects that change.
            if (!cellValue.sameTokens(tokens)) {
                chartObjects.add(node);
                tokenArrays.add(tokens);
            }
        }

        count = chartObjects.size();
        boolean hasUpdates = count > 0;
        // The array is sized exactly. With no changes it is empty and neither applyFilter call
        // runs.
        emo.interfaces.spreadsheet.SheetClipboard[] array =
                (emo.interfaces.spreadsheet.SheetClipboard[])
                        chartObjects.toArray(new emo.interfaces.spreadsheet.SheetClipboard[count]);

        if (hasUpdates) {
            FormulaRecalc.applyFilter(sheet, array, false, false);
        }

        for (int i = 0; i < count; ++i) {
            emo.interfaces.spreadsheet.SheetClipboard node =
                    (emo.interfaces.spreadsheet.SheetClipboard) chartObjects.get(i);
            emo.interfaces.spreadsheet.SheetStorage payload = node.getStorage();
            // The storage type is checked again because getStorage is read a second time for each
            // object.
            if (payload instanceof g.a5.b.c) {
                ((g.a5.b.c) payload).setItems(
                        (FormulaToken[]) tokenArrays.get(i));
                node.clear();
            }
        }

        if (hasUpdates) {
            FormulaRecalc.applyFilter(sheet, array, true, true);
        }

        return hasUpdates;
    }

    /**
     * Rewrites the token lists of the ranges held by each sheet's operation 0 (cast to
     * ProtectionHandler). It uses the same eligibility filter and copy-compare step as
     * updateCharts, but writes each changed copy back at once, calling clear then setItems.
     * Finally it stores the array back through setRanges.
     */
    private void updateSheetReferences(emo.interfaces.spreadsheet.SpreadsheetView sheet) {
        Vector sheets = sheet.getSheets();
        int count = sheets.size();

        for (int i = 0; i < count; ++i) {
            emo.interfaces.spreadsheet.SheetModel2 model =
                    (emo.interfaces.spreadsheet.SheetModel2) sheets.get(i);

            // A sheet without this handler, or whose handler has no ranges, is skipped. data is
            // therefore never null when setRanges is reached, since a null handler yields null
            // nodes.
            ProtectionHandler data = (ProtectionHandler) model.getOperations(0);
            emo.interfaces.spreadsheet.SheetClipboard[] nodes =
                    (data != null) ? data.getRanges() : null;

            if (nodes == null) {
                continue;
            }

            int shapeCount = nodes.length;
            for (int j = 0; j < shapeCount; ++j) {
                if (!nodes[j].isCopyable(sheet.getActiveSheet())) {
                    continue;
                }
                int sheetIndex = nodes[j].countItems(sheet);
                if (!isSheetIndex(sheetIndex)) {
                    continue;
                }

                emo.interfaces.spreadsheet.SheetStorage payload = nodes[j].getStorage();
                if (!(payload instanceof g.a5.b.c)) {
                    continue;
                }

                g.a5.b.c cellValue = (g.a5.b.c) payload;
                FormulaToken[] tokens = cellValue.copyTokens();
                FormulaRefs.clearInvalidRefs(sheet, tokens, this);

                if (!cellValue.sameTokens(tokens)) {
                    nodes[j].clear();
                    cellValue.setItems(tokens);
                }
            }

            data.setRanges(nodes);
        }
    }

    /**
     * Rewrites the first and second values of every conditional rule held in each sheet's
     * getPoints list. Values stored as SheetStorage are pruned in place by FormulaRefs.pruneRefs
     * with this shifter and then set back. Every rule, changed or not, then receives a copy of its
     * model through setSheet.
     */
    private void updateCellReferences() {
        Vector sheets = selectedOnly ? this.sheet.getSelectedCells() : this.sheet.getSheets();
        int sheetCount = sheets.size();
        for (int i = 0; i < sheetCount; ++i) {
            emo.interfaces.spreadsheet.SheetModel2 model =
                    (emo.interfaces.spreadsheet.SheetModel2) sheets.get(i);
            int sheetIndex = model.getIndex();
            // With selectedOnly, the list holds selected sheets, and those outside sheetIds are
            // skipped. Otherwise every sheet in the view is visited.
            if (selectedOnly && !isSheetIndex(sheetIndex)) {
                continue;
            }

            Vector items = model.getPoints();
            if (items == null || items.size() <= 0) {
                continue;
            }

            int count = items.size();
            for (int j = 0; j < count; ++j) {
                ConditionalRule[] conditions = ((RectRegion) items.get(j)).getAttrs().getRects();
                if (conditions == null) {
                    continue;
                }

                int ruleCount = conditions.length;
                for (int k = 0; k < ruleCount; ++k) {
                    Object firstValue = conditions[k].getFirstValue();
                    // Values of any type other than SheetStorage are left as they are.
                    if (firstValue instanceof emo.interfaces.spreadsheet.SheetStorage) {
                        emo.interfaces.spreadsheet.SheetStorage s = (emo.interfaces.spreadsheet.SheetStorage) firstValue;
                        FormulaRefs.pruneRefs(this.sheet, this.sheet, sheetIndex, s, this);
                        conditions[k].setFirstValue(firstValue);
                    }

                    Object secondValue = conditions[k].getSecondValue();
                    if (secondValue instanceof emo.interfaces.spreadsheet.SheetStorage) {
                        emo.interfaces.spreadsheet.SheetStorage s = (emo.interfaces.spreadsheet.SheetStorage) secondValue;
                        FormulaRefs.pruneRefs(this.sheet, this.sheet, sheetIndex, s, this);
                        conditions[k].setSecondValue(secondValue);
                    }

                    conditions[k].setSheet(model.copy());
                }
            }
        }
    }

    /**
     * Prunes, in place, the SheetStorage minimum and maximum of every validation rule in each
     * sheet's getLines list, then gives each rule a copy of its model. Before a sheet's rules are
     * touched, that sheet's operation 6, when present as a RangeEditor, contributes a listener
     * edit to action.
     */
    private void updateShapes(CompoundEdit action) {
        Vector sheets = selectedOnly ? sheet.getSelectedCells() : sheet.getSheets();
        int sheetCount = sheets.size();
        for (int i = 0; i < sheetCount; ++i) {
            emo.interfaces.spreadsheet.SheetModel2 model =
                    (emo.interfaces.spreadsheet.SheetModel2) sheets.get(i);
            int sheetIndex = model.getIndex();
            if (selectedOnly && !isSheetIndex(sheetIndex)) {
                continue;
            }

            Vector items = model.getLines();
            if (items == null || items.size() <= 0) {
                continue;
            }

            // The listener edit is added once for each sheet that has validation lines, before any
            // of that sheet's rules change.
            RangeEditor supplement = (RangeEditor) model.getOperations(6);
            if (supplement != null) {
                action.add(supplement.createListener(supplement));
            }

            int count = items.size();
            for (int j = 0; j < count; ++j) {
                ValidationRule rule = ((ValidationRange) items.get(j)).getRule();

                Object minimum = rule.getMinimum();
                if (minimum instanceof emo.interfaces.spreadsheet.SheetStorage) {
                    emo.interfaces.spreadsheet.SheetStorage s = (emo.interfaces.spreadsheet.SheetStorage) minimum;
                    FormulaRefs.pruneRefs(sheet, this.sheet, sheetIndex, s, this);
                }

                Object maximum = rule.getMaximum();
                if (maximum instanceof emo.interfaces.spreadsheet.SheetStorage) {
                    emo.interfaces.spreadsheet.SheetStorage s = (emo.interfaces.spreadsheet.SheetStorage) maximum;
                    FormulaRefs.pruneRefs(sheet, this.sheet, sheetIndex, s, this);
                }

                rule.setSheet(model.copy());
            }
        }
    }

    /**
     * Returns null in selection-only mode. Otherwise it walks the shifted sheets, reads an int[]
     * property stored under keys 210 and 5, takes its first element as a column and fetches that
     * column's values.
     */
    private ActionList collectEmptyFormulas() {
        if (this.selectedOnly) {
            return null;
        }

        CompoundEdit result = new CompoundEdit();
        Vector sheets = this.sheet.getSheets();
        int sheetCount = sheets.size();
        for (int i = 0; i < sheetCount; ++i) {
            emo.interfaces.spreadsheet.SheetModel2 model =
                    (emo.interfaces.spreadsheet.SheetModel2) sheets.get(i);
            if (!isSheetIndex(model.getIndex())) {
                continue;
            }

            Object property = model.getProperty(210, 5);
            // Sheets whose property is missing or is not an int[] are skipped before the array is
            // indexed.
            if (!(property instanceof int[])) {
                continue;
            }

            int col = ((int[]) property)[0];
            Object value = model.getValues(col);
            if (value == null) {
            }
        }

        result.end();
        return result;
    }

    /**
     * Moves each g.a5.b.c cell of the shifted sheets by writing its row or column field, and
     * refreshes dependent state when it actually moved. Cells move forward (indexes grow) when
     * exactly one of rollback and insertMode is true. So a rollback of a deletion moves them
     * forward, and a rollback of an insertion moves them back. Sheets are taken from the last
     * entry of sheetIds to the first.
     */
    public void shiftCells(boolean rollback) {
        boolean insertMode = this.insertMode;
        int mode = this.shiftMode;

        for (int sheetOrder = this.sheetIds.length - 1; sheetOrder >= 0; --sheetOrder) {
            int sheetIndex = this.sheetIds[sheetOrder];

            // The model is cast to SheetContent because the recalculation helpers below take that
            // type.
            SheetContent model = (SheetContent) this.sheet.getSheetModelAt(sheetIndex);

            boolean rowBreak = false;
            // Rows are bounded by getWidth, and columns by getColumnCount for each row. rowBreak
            // ends this sheet's scan and colBreak ends the current row.
            int rowCount = model.getWidth();
            for (int row = 0; row < rowCount && !rowBreak; ++row) {
                boolean colBreak = false;
                int columnCount = model.getColumnCount(row);
                for (int col = 0; col < columnCount && !colBreak && !rowBreak; ++col) {
                    Object item = model.getCellObject(row, col);
                    if (!(item instanceof g.a5.b.c)) {
                        continue;
                    }
                    g.a5.b.c cellValue = (g.a5.b.c) item;

                    // The original position is kept because the cell's row or column field is
                    // overwritten before the recalculation calls that need the old one.
                    int sourceRow = row;
                    int sourceCol = col;
                    int itemSize = cellValue.getSize();
                    // Only cells whose getSize is 0 get the paired recalcAt calls below. Size 3 is
                    // skipped entirely.
                    boolean standard = (itemSize == 0);

                    if (itemSize == 3) {
                        continue;
                    }

                    boolean shifted = false;
                    int rangeCount = this.ranges.length;
                    int offset = 0;
                    // new row or column of the moved cell
                    int target;

                    switch (mode) {
                        case 0:
                            offset = 0;
                            // Offset is the total height of every block starting at or above this
                            // row. Example: with blocks on rows 2-3 and 10-10, a cell on row 12
                            // gets offset 2 + 1 = 3. An insert moves it to row 15 and a deletion
                            // to row 9.
                            for (int i = 0; i < rangeCount; ++i) {
                                CellRange range = this.ranges[i];
                                if (row < range.getTop()) {
                                    continue;
                                }
                                // During a real deletion in row mode, a cell whose row lies in any
                                // block counts as deleted whatever its column. It is not moved,
                                // and colBreak ends the rest of this row.
                                if (!rollback && !insertMode && row <= range.getBottom()) {
                                    shifted = true;
                                    break;
                                }
                                offset += range.getBottom() - range.getTop() + 1;
                            }

                            // The offset only grows with the row index. Once one row would pass
                            // the limit 1048575, all later rows would too, so rowBreak ends this
                            // sheet.
                            if (rollback ^ insertMode) {
                                if (row + offset > 1048575) {
                                    rowBreak = true;
                                    break;
                                }
                                target = sourceRow + offset;
                                // The row field is written even when offset is 0, which leaves it
                                // unchanged.
                                cellValue.row = target;
                            } else {
                                if (shifted) {
                                    colBreak = true;
                                    break;
                                }
                                target = sourceRow - offset;
                                cellValue.row = target;
                            }

                            // Dependent state is touched only when the cell moved. A cell with
                            // flag 16384 is revalidated; otherwise one containing format type 611
                            // is stored at its target. If its references carry the row flag, a
                            // size-0 cell is recalculated at its old position with false and at
                            // its new one with true, and it is then stored at the target.
                            if (offset != 0) {
                                if (cellValue.hasFlag(16384)) {
                                    cellValue.setValid(true, 1024);
                                } else if (CellDrawing.containsFormatType(model, cellValue, 611)) {
                                    RecalcController.setCellContent(model, target, sourceCol, cellValue);
                                }

                                if (CellDrawing.hasFlagInReferences(model, cellValue, true)) {
                                    if (standard) {
                                        FormulaRecalc.recalcAt(model, sourceRow, sourceCol, cellValue, false);
                                        FormulaRecalc.recalcAt(model, target, sourceCol, cellValue, true);
                                    }
                                    RecalcController.setCellContent(model, target, sourceCol, cellValue);
                                }
                            }
                            break;

                        case 1:
                            offset = 0;
                            // Column mode mirrors row mode using block widths. For example, a
                            // block over columns 1-2 and a cell in column 5 give offset 2.
                            for (int i = 0; i < rangeCount; ++i) {
                                CellRange range = this.ranges[i];
                                if (col < range.getLeft()) {
                                    continue;
                                }
                                if (!rollback && !insertMode && col <= range.getRight()) {
                                    shifted = true;
                                    break;
                                }
                                offset += range.getRight() - range.getLeft() + 1;
                            }

                            if ((!rollback && insertMode) || (rollback && !insertMode)) {
                                // Column offsets also grow along the row, so passing 16383 ends
                                // only the rest of this row through colBreak.
                                if (col + offset > 16383) {
                                    colBreak = true;
                                    break;
                                }
                                target = sourceCol + offset;
                                // On this path the target never exceeds 16383, so the cast to
                                // short keeps its value.
                                cellValue.column = (short) target;
                            } else {
                                // A cell in a deleted column is left in place, and the scan
                                // continues with the next column.
                                if (shifted) {
                                    break;
                                }
                                target = sourceCol - offset;
                                cellValue.column = (short) target;
                            }

                            if (offset != 0) {
                                if (cellValue.hasFlag(16384)) {
                                    cellValue.setValid(true, 1024);
                                } else if (CellDrawing.containsFormatType(model, cellValue, 603)) {
                                    RecalcController.setCellContent(model, sourceRow, target, cellValue);
                                }

                                if (CellDrawing.hasFlagInReferences(model, cellValue, false)) {
                                    if (standard) {
                                        FormulaRecalc.recalcAt(model, sourceRow, sourceCol, cellValue, false);
                                        FormulaRecalc.recalcAt(model, sourceRow, target, cellValue, true);
                                    }
                                    RecalcController.setCellContent(model, sourceRow, target, cellValue);
                                }
                            }
                            break;

                        case 2:
                            // Block mode with rows: only blocks whose column span holds this cell
                            // and that start at or above it contribute. Example: a block on rows
                            // 5-6 over columns 2-4 moves a cell at row 8, column 3 to row 10 on
                            // insert. A cell at row 8, column 6 stays put.
                            if (this.horizontalFirst) {
                                int rowOffset = 0;
                                for (int i = 0; i < rangeCount; ++i) {
                                    CellRange range = this.ranges[i];
                                    if (col >= range.getLeft() && col <= range.getRight()
                                            && row >= range.getTop()) {
                                        if (!rollback && !insertMode && row <= range.getBottom()) {
                                            shifted = true;
                                            break;
                                        }
                                        rowOffset += range.getBottom() - range.getTop() + 1;
                                    }
                                }

                                if ((!rollback && insertMode) || (rollback && !insertMode)) {
                                    // On overflow the cell is left unmoved and the scan goes on
                                    // with the next column.
                                    if (row + rowOffset > 1048575) {
                                        break;
                                    }
                                    target = sourceRow + rowOffset;
                                    cellValue.row = target;
                                } else {
                                    if (shifted) {
                                        break;
                                    }
                                    target = sourceRow - rowOffset;
                                    cellValue.row = target;
                                }

                                if (rowOffset != 0) {
                                    if (cellValue.hasFlag(16384)) {
                                        cellValue.setValid(true, 1024);
                                    } else if (CellDrawing.containsFormatType(model, cellValue, 611)) {
                                        RecalcController.setCellContent(model, target, sourceCol, cellValue);
                                    }

                                    if (CellDrawing.hasFlagInReferences(model, cellValue, true)) {
                                        if (standard) {
                                            FormulaRecalc.recalcAt(model, sourceRow, sourceCol, cellValue, false);
                                            FormulaRecalc.recalcAt(model, target, sourceCol, cellValue, true);
                                        }
                                        RecalcController.setCellContent(model, target, sourceCol, cellValue);
                                    }
                                }
                            } else {
                                // Block mode with columns mirrors the row case. Blocks whose row
                                // span holds the cell and that start at or left of it add their
                                // widths.
                                int colOffset = 0;
                                for (int i = 0; i < rangeCount; ++i) {
                                    CellRange range = this.ranges[i];
                                    if (row >= range.getTop() && row <= range.getBottom()
                                            && col >= range.getLeft()) {
                                        if (!rollback && !insertMode && col <= range.getRight()) {
                                            shifted = true;
                                            break;
                                        }
                                        colOffset += range.getRight() - range.getLeft() + 1;
                                    }
                                }

                                if ((!rollback && insertMode) || (rollback && !insertMode)) {
                                    if (col + colOffset > 16383) {
                                        colBreak = true;
                                        break;
                                    }
                                    target = sourceCol + colOffset;
                                    cellValue.column = (short) target;
                                } else {
                                    if (shifted) {
                                        break;
                                    }
                                    target = sourceCol - colOffset;
                                    cellValue.column = (short) target;
                                }

                                if (colOffset != 0) {
                                    if (cellValue.hasFlag(16384)) {
                                        cellValue.setValid(true, 1024);
                                    } else if (CellDrawing.containsFormatType(model, cellValue, 603)) {
                                        RecalcController.setCellContent(model, sourceRow, target, cellValue);
                                    }

                                    if (CellDrawing.hasFlagInReferences(model, cellValue, false)) {
                                        if (standard) {
                                            FormulaRecalc.recalcAt(model, sourceRow, sourceCol, cellValue, false);
                                            FormulaRecalc.recalcAt(model, sourceRow, target, cellValue, true);
                                        }
                                        RecalcController.setCellContent(model, sourceRow, target, cellValue);
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs the shift in order. First a full recalculation, then the cell moves (skipped for
     * preview and dry runs), then a fresh scan for cells whose references reach the blocks. Every
     * scanned cell passes through shiftReference, which fills the three entry sets. After
     * PendingOpRunner is started, flushUpdates turns the sets into the arrays that callers hand to
     * CellStyleAction.
     */
    public void prepareShift(boolean insertMode, int mode) {
        RecalcController.recalcSheet(this.sheet, this.sheet.getDocument());
        this.shiftMode = mode;
        this.insertMode = insertMode;

        if (!this.preview && !this.dryRun) {
            // Cells have their row or column fields moved before any reference is scanned.
            shiftCells(false);
        }

        // The sets are recreated on each call, so entries never carry over from an earlier
        // preparation.
        this.rowUpdates = new HashSet();
        this.colUpdates = new HashSet();
        this.formulaUpdates = new HashSet();

        // Other views whose ranges involve the shifted sheets are collected. This view is always
        // added so its own cells are scanned too.
        Vector views = CellRefs.collectSheetsWithRanges(this.sheet, this.sheetIds);
        if (!views.contains(this.sheet)) {
            views.add(this.sheet);
        }

        // This name is what isPendingRef and isPendingRange compare reference and range sheet
        // names against.
        String selfName = this.sheet.getActiveSheet().getSheetName();
        // One reusable buffer for every cell; shiftReference clears it after each cell.
        Vector items = new Vector();

        // trackOnly makes shiftReference stop after handling cells inside the blocks. This always
        // applies on deletion, and on insertion only during a dry run.
        boolean trackOnly = !insertMode || this.dryRun;
        // Views and their sheets are walked from last to first. A single-range shifter scans only
        // sheetIds[0] of this view.
        if (!this.singleRange) {
            for (int i = views.size() - 1; i >= 0; --i) {
                emo.interfaces.spreadsheet.SpreadsheetView view =
                        (emo.interfaces.spreadsheet.SpreadsheetView) views.get(i);

                Vector models = (this.selectedOnly
                        ? view.getSelectedCells()
                        : view.getSheets());

                for (int j = models.size() - 1; j >= 0; --j) {
                    emo.interfaces.spreadsheet.SheetModel2 model =
                            (emo.interfaces.spreadsheet.SheetModel2) models.get(j);
                    shiftReference(view, model, items, selfName, trackOnly);
                }
            }
        } else {
            shiftReference(this.sheet, this.sheet.getSheetModelAt(this.sheetIds[0]), items, selfName, trackOnly);
        }

        // The runner is started before the sets are flushed into arrays.
        PendingOpRunner thread = new PendingOpRunner(this, sheet);
        thread.start();
        flushUpdates();
    }

    /**
     * Handles one sheet model. Each storage cell of size 0 or 2 lying inside a block on a shifted
     * sheet is handled first. Otherwise the buffer is filled with the cell's references and
     * scanned from the end; at the first one reaching the blocks, recordShift is called once for
     * the cell. With selectedOnly, sheets outside the shifted set are skipped whole.
     */
    private void shiftReference(emo.interfaces.spreadsheet.SpreadsheetView view,
                                emo.interfaces.spreadsheet.SheetModel2 model,
                                Vector items,
                                String selfName,
                                boolean trackOnly) {
        boolean isTarget = isTargetSheet(model);
        if (this.selectedOnly && !isTarget) {
            return;
        }

        int colCount;
        int rowCount = model.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            colCount = model.getColumnCount(row);
            for (int col = 0; col < colCount; ++col) {
                Object item = model.getCellObject(row, col);
                if (!(item instanceof emo.interfaces.spreadsheet.SheetStorage)) {
                    continue;
                }

                emo.interfaces.spreadsheet.SheetStorage cell = (emo.interfaces.spreadsheet.SheetStorage) item;
                int type = cell.getSize();
                if (type != 0 && type != 2) {
                    continue;
                }

                // Cells inside a block on a shifted sheet get a formula entry and a single-cell
                // recalculation during a real deletion. When trackOnly is set they are then
                // skipped; on a real insert their references are still examined.
                if (isTarget && isInRanges(row, col)) {
                    if (!this.insertMode && !this.preview && !this.dryRun) {
                        addFormulaUpdate(view.getActiveSheet().getSheetName(), model.getIndex(), row, col);
                        FormulaRecalc.recalcSingleCell((SheetContent) model, row, col, cell);
                    }
                    if (trackOnly) {
                        continue;
                    }
                }

                CellRefs.fillCellRefs(view, model, row, col, cell, items);
                // break stops at the first pending reference, so a cell with several references
                // into the blocks is recorded only once.
                for (int k = items.size() - 1; k >= 0; --k) {
                    Object ref = items.get(k);
                    if ((ref instanceof CellRef && isPendingRef((CellRef) ref, selfName))
                            || (ref instanceof CellRange && isPendingRange((CellRange) ref, selfName))) {
                        recordShift(view, model, row, col, cell, this.sheet);
                        break;
                    }
                }
                // The shared buffer is cleared so references from one cell never leak into the
                // next.
                items.clear();
            }
        }
    }

    /**
     * True only when the model belongs to this view and its index is among the shifted sheets.
     */
    private boolean isTargetSheet(emo.interfaces.spreadsheet.SheetModel2 model) {
        if (this.sheet != model.getSheet() || !isSheetIndex(model.getIndex())) {
            return false;
        }
        return true;
    }

    /**
     * Bounds are inclusive: row 4 matches a block with top 4 and bottom 6, and row 7 does not.
     */
    private boolean isInRanges(int row, int col) {
        for (int i = this.ranges.length - 1; i >= 0; --i) {
            CellRange range = this.ranges[i];
            if (row >= range.getTop() && row <= range.getBottom()
                    && col >= range.getLeft() && col <= range.getRight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single-cell reference is pending when its sheetName is the identical String object as
     * selfName and its sheet is shifted. It must also start at or after the earliest block start
     * in the shift direction. Example: blocks starting at rows 4 and 9 in mode 0 give a minimum of
     * 4, so row 3 is not pending and row 4 is.
     */
    private boolean isPendingRef(CellRef ref, String selfName) {
        if (ref.sheetName != selfName) {
            return false;
        }
        if (!isSheetIndex(ref.sheetId)) {
            return false;
        }

        switch (this.shiftMode) {
            case 0:
                if (ref.row >= minStartRow()) return true;
                return false;
            case 1:
                if (ref.col >= minStartCol()) return true;
                return false;
            case 2:
                return this.horizontalFirst ? (ref.row >= minStartRow()) : (ref.col >= minStartCol());
            default:
                return false;
        }
    }

    /**
     * Same test for areas, except that the whole firstSheet to lastSheet span must be shifted.
     * Only the area's start row or column is compared with the earliest block start.
     */
    private boolean isPendingRange(CellRange range, String selfName) {
        if (range.sheetName != selfName) {
            return false;
        }
        if (!isFullySelected(range.firstSheet, range.lastSheet)) {
            return false;
        }

        switch (this.shiftMode) {
            case 0:
                if (range.startRow >= minStartRow()) return true;
                return false;
            case 1:
                if (range.startColumn >= minStartCol()) return true;
                return false;
            case 2:
                return this.horizontalFirst ? (range.startRow >= minStartRow()) : (range.startColumn >= minStartCol());
            default:
                return false;
        }
    }

    /**
     * Linear search that returns true as soon as any entry matches.
     */
    public boolean isSheetIndex(int index) {
        for (int i = this.sheetIds.length - 1; i >= 0; --i) {
            if (this.sheetIds[i] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every sheet index from start to end is shifted. An end of -1 means a single sheet,
     * and reversed bounds are swapped, so (3, 1) checks sheets 1, 2 and 3.
     */
    private boolean isFullySelected(int start, int end) {
        if (end == -1) {
            end = start;
        }
        if (end < start) {
            int temp = end;
            end = start;
            start = temp;
        }
        for (int i = start; i <= end; ++i) {
            if (!isSheetIndex(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at the row limit, so with no blocks the limit itself is returned. Blocks starting at
     * rows 7 and 2 give 2.
     */
    private int minStartRow() {
        int min = 1048575;
        for (int i = this.ranges.length - 1; i >= 0; --i) {
            int top = this.ranges[i].getTop();
            if (top < min) {
                min = top;
            }
        }
        return min;
    }

    /**
     * Column counterpart, starting from the column limit 16383.
     */
    private int minStartCol() {
        int min = 16383;
        for (int i = this.ranges.length - 1; i >= 0; --i) {
            int left = this.ranges[i].getLeft();
            if (left < min) {
                min = left;
            }
        }
        return min;
    }

    /**
     * Adjusts one cell whose references reach the blocks. It keeps a clone of the cell as it was,
     * may recalculate size-0 cells first, and lets FormulaRefs.adjustRefs rewrite the references
     * through this shifter. It logs size-0 cells, and outside preview and dry runs it records a
     * row or column entry with the clone. It then stores the cell at the position read back from
     * its fields.
     */
    private void recordShift(emo.interfaces.spreadsheet.SpreadsheetView source,
                             emo.interfaces.spreadsheet.SheetModel2 model,
                             int row, int col,
                             emo.interfaces.spreadsheet.SheetStorage originalCell,
                             emo.interfaces.spreadsheet.SpreadsheetView owner) {
        // The clone is taken before adjustRefs changes the cell, so recorded entries keep the
        // pre-shift state.
        emo.interfaces.spreadsheet.SheetStorage original = (emo.interfaces.spreadsheet.SheetStorage) ((g.a5.b.c) originalCell).clone();
        int sheetIndex = model.getIndex();

        int mode = originalCell.getSize();
        boolean isEmpty = (mode == 0);
        boolean unknown = false;
        boolean multiRow = false;

        // In row mode, a size-0 cell whose own row field equals the scanned row has its tokens
        // checked. It is recalculated first unless at least one rectangle or area token exists and
        // every such token fits the tests below.
        if (isEmpty) {
            if (this.shiftMode == 0 && ((g.a5.b.c) originalCell).row == row) {
                int col2 = 0;
                FormulaToken[] tokens = originalCell.getItems();
                int len = tokens.length;

                for (col2 = 0; col2 < len; ++col2) {
                    if (tokens[col2] instanceof RectObject) {
                        multiRow = true;
                        RectObject token = (RectObject) tokens[col2];
                        // A rectangle token marks the cell unknown in two cases: it covers one row
                        // other than this one, or it covers several rows without spanning exactly
                        // 1048575 rows from first to last.
                        if ((token.firstRow == token.lastRow && token.firstRow != row)
                                || (token.firstRow != token.lastRow && (token.lastRow - token.firstRow != 1048575))) {
                            unknown = true;
                            break;
                        }
                    } else if (tokens[col2] instanceof AreaToken) {
                        multiRow = true;
                        AreaToken token = (AreaToken) tokens[col2];
                        // An area token must sit on this row. On insert, one on the row just above
                        // (row - token.row == 1) is also accepted.
                        if (token.row != row && !(this.insertMode && (row - token.row == 1))) {
                            unknown = true;
                            break;
                        }
                    }
                }

                // A cell with neither token type is also treated as unknown.
                if (!unknown && !multiRow) {
                    unknown = true;
                }
            }

            if (unknown) {
                FormulaRecalc.recalcAt((SheetContent) model, row, col, originalCell, false);
            }
        }

        // The returned flags choose the entry kind below: bit 2 gives a row entry, otherwise bit 1
        // gives a column entry.
        int flags = FormulaRefs.adjustRefs(source, owner, sheetIndex, originalCell, this);

        // Cell text is applied again only for plain row or column inserts, not in block mode.
        if (this.insertMode && this.shiftMode != 2) {
            CellDrawing.applyCellText(originalCell, this.sheet);
        }

        // col2 holds the cell's row after adjustment and row2 its column. The short column is
        // masked with 0xFFFF to read it as an unsigned value.
        int col2 = ((g.a5.b.c) originalCell).row;
        int row2 = ((g.a5.b.c) originalCell).column & 0xFFFF;
        if (isEmpty) {
            Object[] entry = {(SheetContent) model, col2, row2, originalCell};
            this.log.add(entry);
        }

        // Preview and dry runs stop here, after the log entry, so no entry is recorded and no cell
        // is stored.
        if (this.preview || this.dryRun) {
            return;
        }

        int hasFlag = flags & 3;
        // A cell with both bits set gets only a row entry. A cell with neither bit is not stored
        // again.
        if (hasFlag != 0) {
            if ((flags & 2) != 0) {
                addRowUpdate(source.getActiveSheet().getSheetName(), sheetIndex, row, col, original);
            } else if ((flags & 1) != 0) {
                addColUpdate(source.getActiveSheet().getSheetName(), sheetIndex, row, col, original);
            }
            RecalcController.setCellContent(model, col2, row2, originalCell);
        }
    }

    /**
     * Preview and dry-run path for a single-cell reference; it moves only the tracker's start row
     * or column. In row-wise modes, each block whose top is at or above the current row adds its
     * height on a dry run or subtracts it otherwise. In block mode the block's columns must also
     * hold the column. The row is updated as the loop runs from the last block to the first.
     * Example: a dry run with a block on rows 2-3 and a reference on row 5 gives row 7.
     */
    private boolean shiftFormulaRef(FormulaToken token) {
        if (this.shiftMode == 0 || (this.shiftMode == 2 && this.horizontalFirst)) {
            int row = this.tracker.getStartRow();
            int col = this.tracker.getStartCol();

            for (int i = this.ranges.length - 1; i >= 0; --i) {
                CellRange range = this.ranges[i];
                int top = range.getTop();
                int bottom = range.getBottom();
                int left = range.getLeft();
                int right = range.getRight();

                if (row >= top && (this.shiftMode == 0
                        || (this.shiftMode == 2 && col >= left && col <= right))) {
                    if (this.dryRun) {
                        row += bottom - top + 1;
                    } else {
                        row -= bottom - top + 1;
                    }
                }
            }

            FillRangeInfo.setStartRow(row, token);
            return true;
        }

        if (this.shiftMode == 1 || (this.shiftMode == 2 && !this.horizontalFirst)) {
            int col = this.tracker.getStartCol();
            int row = this.tracker.getStartRow();

            for (int i = this.ranges.length - 1; i >= 0; --i) {
                CellRange range = this.ranges[i];
                int left = range.getLeft();
                int right = range.getRight();
                int top = range.getTop();
                int bottom = range.getBottom();

                if (col >= left && (this.shiftMode == 1
                        || (this.shiftMode == 2 && row >= top && row <= bottom))) {
                    if (this.dryRun) {
                        col += right - left + 1;
                    } else {
                        col -= right - left + 1;
                    }
                }
            }

            FillRangeInfo.setStartCol(col, token);
            return true;
        }

        return true;
    }

    /**
     * Shifts the reference held by the tracker and writes the result into token; a row2 or col2 of
     * -1 marks a single cell. Returns true when the token is kept or shifted, and false when
     * blocked. Kept unchanged are references on other views, on partly shifted sheet spans, and
     * whole-height or whole-width ones; preview and dry runs shift only single cells.
     */
    public boolean adjustFormula(FormulaToken token, emo.interfaces.spreadsheet.SpreadsheetView source, emo.interfaces.spreadsheet.SpreadsheetView owner) {
        boolean canModify = !this.preview && !this.dryRun;
        int fromSheet = this.tracker.getSheetIndex();
        int row = this.tracker.getStartRow();
        int col = this.tracker.getStartCol();
        int row2 = this.tracker.getEndRow();
        int col2 = this.tracker.getEndCol();

        // A named-function token is kept when its single row equals the first row of a vertical
        // AutoFilter found by its sheet name. The sheet index is masked with 0xFFFF before that
        // lookup.
        if (token instanceof NamedFuncToken) {
            NamedFuncToken nameToken = (NamedFuncToken) token;
            TableStyleManager operation = (TableStyleManager) owner.findEntry(10);
            if (operation != null) {
                String sheetName = owner.getSheetNameAt(nameToken.sheetIndex & 0xFFFF);
                AutoFilter flag = (sheetName != null && sheetName.length() > 0)
                        ? operation.findCellByName(sheetName)
                        : null;
                if (flag != null && flag.getVertical() && row == row2
                        && row == flag.getRange().getFirstRow()) {
                    return true;
                }
            }
        }

        // The reference's sheet is resolved by name. When the resulting view is not owner, the
        // token is returned unchanged.
        String sheetName = this.tracker.getSheetName(source);
        emo.doors.Document2 sheet = owner.getDocument().getActiveSheet().findSheet(sheetName);
        if ((sheet == null ? source : sheet.getOwner()) != owner) {
            return true;
        }
        // A 3-D reference is shifted only when every sheet in its span is shifted.
        if (fromSheet != -1) {
            int toSheet = this.tracker.getSheetIndex(source);
            int n = this.tracker.getEndSheetIndex(source);
            if (!isFullySelected(toSheet, n)) {
                return true;
            }
        }

        // In preview or dry run, areas are kept and single cells go through shiftFormulaRef.
        if (this.dryRun || this.preview) {
            if (row2 != -1 || col2 != -1) {
                return true;
            }
            return shiftFormulaRef(token);
        }

        // blocked is reset so that only the counts made for this reference decide the result.
        this.blocked = false;
        switch (this.shiftMode) {
            case 0:
                // A reference spanning rows 0 to 1048575 is kept as it is.
                if (row == 0 && row2 == 1048575) {
                    return true;
                }
                // m moves the start row and n the end row; on deletion both come back negative
                // from countShift. Example: deleting rows 3-6 from an area on rows 5-8 gives m =
                // -2 and n = -4, so the area becomes rows 3-4.
                int m = countShift(row, col, row2, col2, true);
                int n = countShift(row, col, row2, col2, false);
                if (this.blocked) {
                    return false;
                }
                if (row2 != -1) {
                    // The test m - n > row2 - row is the same as row + m > row2 + n, so it blocks
                    // when the new start would pass the new end. In the example above 2 does not
                    // exceed 3, so the area stays valid.
                    this.blocked = !this.insertMode && ((m - n) > row2 - row);
                }
                if (!this.blocked) {
                    FillRangeInfo.setStartRow(row + m, token);
                    // The end row is written only when the reference has one and the run is
                    // neither preview nor dry run.
                    if (row2 != -1 && canModify) {
                        FillRangeInfo.setEndRow(row2 + n, token);
                    }
                }
                break;

            case 1:
                // Column mode mirrors row mode using columns and the limit 16383.
                if (col == 0 && col2 == 16383) {
                    return true;
                }
                m = countShift(row, col, row2, col2, true);
                n = countShift(row, col, row2, col2, false);
                if (this.blocked) {
                    return false;
                }
                if (col2 != -1) {
                    this.blocked = !this.insertMode && ((m - n) > col2 - col);
                }
                if (!this.blocked) {
                    FillRangeInfo.setStartCol(col + m, token);
                    if (col2 != -1 && canModify) {
                        FillRangeInfo.setEndCol(col2 + n, token);
                    }
                }
                break;

            case 2:
                // checkBlocked runs before the counts. On deletion in block mode, the other axis
                // is also trimmed through countRowShift, which can set blocked itself.
                checkBlocked(row, col, row2, col2);
                m = countShift(row, col, row2, col2, true);
                n = countShift(row, col, row2, col2, false);
                if (this.blocked) {
                    return false;
                }
                // In this branch the start and end rows are written before the outcome of the m -
                // n test is returned.
                if (this.horizontalFirst) {
                    if (row == 0 && row2 == 1048575) {
                        return true;
                    }
                    if (row2 != -1) {
                        this.blocked = !this.insertMode && ((m - n) > row2 - row);
                    }
                    FillRangeInfo.setStartRow(row + m, token);
                    if (row2 != -1 && canModify) {
                        FillRangeInfo.setEndRow(row2 + n, token);
                    }
                    if (!this.insertMode) {
                        FillRangeInfo.setStartCol(col + countRowShift(row, col, row2, col2, true), token);
                        if (col2 != -1 && canModify) {
                            FillRangeInfo.setEndCol(col2 + countRowShift(row, col, row2, col2, false), token);
                        }
                    }
                } else {
                    if (col == 0 && col2 == 16383) {
                        return true;
                    }
                    if (col2 != -1) {
                        this.blocked = !this.insertMode && ((m - n) > col2 - col);
                    }
                    FillRangeInfo.setStartCol(col + m, token);
                    if (col2 != -1 && canModify) {
                        FillRangeInfo.setEndCol(col2 + n, token);
                    }
                    if (!this.insertMode) {
                        FillRangeInfo.setStartRow(row + countRowShift(row, col, row2, col2, true), token);
                        if (row2 != -1 && canModify) {
                            FillRangeInfo.setEndRow(row2 + countRowShift(row, col, row2, col2, false), token);
                        }
                    }
                }
                break;

            default:
                break;
        }
        return !this.blocked;
    }

    /**
     * Shifts an area using the tracker's firstRowRelative, firstColRelative, lastRowRelative and
     * lastColRelative flags as the inclusive flags of applyShiftRange. With all four set, the area
     * moves in one call. Otherwise the end corner is shifted alone and its result copied into the
     * end fields, and then the start corner is shifted. A blocked end corner returns true at once;
     * otherwise the result is !blocked.
     */
    public boolean adjustRangeFormula(FormulaToken token, emo.interfaces.spreadsheet.SpreadsheetView source, emo.interfaces.spreadsheet.SpreadsheetView owner) {
        String sheetName = this.tracker.getSheetName(source);
        // A zero-length sheet name resolves to source; otherwise the named sheet's owner is used.
        // References on any view other than owner are kept.
        if ((sheetName.length() == 0
                ? source
                : owner.getDocument().getActiveSheet().findSheet(sheetName).getOwner()) != owner) {
            return true;
        }
        if (this.tracker.getSheetIndex() != -1) {
            int toSheet = this.tracker.getSheetIndex(source);
            int n = this.tracker.getEndSheetIndex(source);

            if (!isFullySelected(toSheet, n)) {
                return true;
            }
        }

        int row = this.tracker.getStartRow();
        int col = this.tracker.getStartCol();
        int row2 = this.tracker.getEndRow();
        int col2 = this.tracker.getEndCol();
        boolean r1inc = this.tracker.firstRowRelative;
        boolean c1inc = this.tracker.firstColRelative;
        // Single-cell references keep true end flags because they have no end corner.
        boolean r2inc = true;
        boolean c2inc = true;

        if (row2 != -1) {
            r2inc = this.tracker.lastRowRelative;
            c2inc = this.tracker.lastColRelative;
        }

        this.blocked = false;

        if (r1inc && c1inc && r2inc && c2inc) {
            applyShiftRange(token, row, col, row2, col2, true, true, true, true);

        } else {
            // The end corner is shifted as a lone point, so applyShiftRange writes its result into
            // the token's first row and column. Those values are read back and moved into the end
            // fields before the start corner overwrites them.
            if (row2 != -1) {
                applyShiftRange(token, row2, col2, -1, -1, r2inc, c2inc,
                        false, false);
                if (this.blocked) {
                    return true;
                }

                int r = 0;
                int c = 0;

                // Area3DToken and RectObject are read through separate casts to get the first row
                // and column.
                if (token instanceof Area3DToken) {
                    r = ((Area3DToken) token).firstRow;
                    c = ((Area3DToken) token).firstCol;
                } else {
                    r = ((RectObject) token).firstRow;
                    c = ((RectObject) token).firstCol;
                }

                FillRangeInfo.setEndRow(r, token);
                FillRangeInfo.setEndCol(c, token);
            }

            applyShiftRange(token, row, col, -1, -1, r1inc, c1inc,
                    false, false);
        }

        return !this.blocked;
    }

    /**
     * Computes start deltas (rowInc, colInc) and end deltas (ri2, coi2) from all blocks and writes
     * them into token. If it sets blocked instead, it returns without writing. endRow of -1 means
     * there is no end corner. In modes 0 and 1, a start whose flag is false for the shifted axis
     * is not moved along it.
     */
    private void applyShiftRange(FormulaToken token, int startRow, int startCol, int endRow, int endCol, boolean startRowInclusive, boolean startColInclusive, boolean endRowInclusive, boolean endColInclusive) {
        boolean hasEnd = endRow != -1;
        int rowInc = 0;
        int ri2 = 0;
        int colInc = 0;
        int coi2 = 0;
        int rangeCount = this.ranges.length;
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        CellRange region;

        switch (this.shiftMode) {
            case 0:
                // A full-height reference with both row flags set is left alone.
                if (startRowInclusive && startRow == 0
                        && endRowInclusive && endRow == 1048575) {
                    return;
                }
                // Insert: each block starting at or above a corner adds its height to that corner.
                // A start pushed past 1048575 blocks, while an end is clamped. Example: with a
                // block on rows 10-12, an area on rows 15 to 1048574 gets start 18 and an end
                // clamped to 1048575.
                if (this.insertMode) {
                    for (int i = 0; i < rangeCount; ++i) {
                        region = this.ranges[i];
                        top = region.getTop();
                        bottom = region.getBottom();

                        if (startRowInclusive && startRow >= top) {
                            rowInc += (bottom - top + 1);
                        }
                        if (hasEnd && endRow >= top) {
                            ri2 += (bottom - top + 1);
                        }
                    }
                    if (startRowInclusive && startRow + rowInc > 1048575) {
                        this.blocked = true;
                        return;
                    }
                    if (hasEnd && endRow + ri2 > 1048575) {
                        ri2 = 1048575 - endRow;
                    }
                } else {
                    // Delete: a start below a block moves up by the block's height, a start inside
                    // it moves to the block top, and an area wholly inside a block blocks. An end
                    // below a block moves up by its height, and an end inside moves to just above
                    // the block. Example: with rows 3-6 deleted, single row 9 becomes row 5, and
                    // row 4 blocks.
                    for (int i = 0; i < rangeCount; ++i) {
                        region = this.ranges[i];
                        top = region.getTop();
                        bottom = region.getBottom();

                        if (startRowInclusive && startRow >= top) {
                            if (hasEnd) {
                                if (startRow > bottom) {
                                    rowInc -= (bottom - top + 1);
                                } else if (endRow <= bottom) {
                                    this.blocked = true;
                                    return;
                                } else {
                                    rowInc -= (startRow - top);
                                }
                            } else {
                                if (startRow <= bottom) {
                                    this.blocked = true;
                                    return;
                                }
                                rowInc -= (bottom - top + 1);
                            }
                        }

                        if (hasEnd && endRow >= top) {
                            if (endRow > bottom) {
                                ri2 -= (bottom - top + 1);
                            } else {
                                ri2 -= (endRow - top + 1);
                            }
                        }
                    }
                    // The area blocks when its new start would pass its new end.
                    if (hasEnd && (startRow + rowInc > endRow + ri2)) {
                        this.blocked = true;
                        return;
                    }
                }
                FillRangeInfo.setStartRow(startRow + rowInc, token);
                // The column is written back unchanged. For a lone end corner, this places its
                // column in the token's first fields, where adjustRangeFormula reads it back.
                FillRangeInfo.setStartCol(startCol, token);
                if (hasEnd) {
                    FillRangeInfo.setEndRow(endRow + ri2, token);
                }
                break;

            case 1:
                // Column mode mirrors row mode, using widths and the limit 16383.
                if (startColInclusive && startCol == 0
                        && endColInclusive && endCol == 16383) {
                    return;
                }
                if (this.insertMode) {
                    for (int i = 0; i < rangeCount; ++i) {
                        region = this.ranges[i];
                        left = region.getLeft();
                        right = region.getRight();

                        if (startColInclusive && startCol >= left) {
                            colInc += (right - left + 1);
                        }
                        if (hasEnd && endCol >= left) {
                            coi2 += (right - left + 1);
                        }
                    }
                    if (startColInclusive && startCol + colInc > 16383) {
                        this.blocked = true;
                        return;
                    }
                    if (hasEnd && endCol + coi2 > 16383) {
                        coi2 = 16383 - endCol;
                    }
                } else {
                    for (int i = 0; i < rangeCount; ++i) {
                        region = this.ranges[i];
                        left = region.getLeft();
                        right = region.getRight();

                        if (startColInclusive && startCol >= left) {
                            if (hasEnd) {
                                if (startCol > right) {
                                    colInc -= (right - left + 1);
                                } else if (endCol <= right) {
                                    this.blocked = true;
                                    return;
                                } else {
                                    colInc -= (startCol - left);
                                }
                            } else {
                                if (startCol <= right) {
                                    this.blocked = true;
                                    return;
                                }
                                colInc -= (right - left + 1);
                            }
                        }

                        if (hasEnd && endCol >= left) {
                            if (endCol > right) {
                                coi2 -= (right - left + 1);
                            } else {
                                coi2 -= (endCol - left + 1);
                            }
                        }
                    }
                    if (hasEnd && (startCol + colInc > endCol + coi2)) {
                        this.blocked = true;
                        return;
                    }
                }
                FillRangeInfo.setStartRow(startRow, token);
                FillRangeInfo.setStartCol(startCol + colInc, token);
                if (hasEnd) {
                    FillRangeInfo.setEndCol(endCol + coi2, token);
                }
                break;

            case 2:
                // Block mode with rows: a block moves an area only when the block's column span
                // holds the area's columns, or, for a single cell, its start column.
                if (this.horizontalFirst) {
                    if (startRowInclusive && startRow == 0
                            && endRowInclusive && endRow == 1048575) {
                        return;
                    }
                    if (this.insertMode) {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            // On insert with an end, the block's columns must cover both start and
                            // end columns. A single cell needs its column inside the block and
                            // both its flags set.
                            if (hasEnd && (startCol >= left) && (endCol <= right)) {
                                if (startRow >= top) {
                                    rowInc += (bottom - top + 1);
                                }
                                if (endRow >= top) {
                                    ri2 += (bottom - top + 1);
                                }
                            } else if (!hasEnd && startColInclusive && (startCol >= left) && (startCol <= right)
                                    && startRowInclusive && (startRow >= top)) {
                                rowInc += (bottom - top + 1);
                            }
                        }
                        if (startRowInclusive && startRow + rowInc > 1048575) {
                            this.blocked = true;
                            return;
                        }
                        if (hasEnd && endRow + ri2 > 1048575) {
                            ri2 = 1048575 - endRow;
                        }
                    } else if (!hasEnd) {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            if (startRowInclusive && (startRow >= top) && startColInclusive && (startCol >= left) && (startCol <= right)) {
                                if (startRow <= bottom) {
                                    this.blocked = true;
                                    return;
                                }
                                rowInc -= (bottom - top + 1);
                            }
                        }
                    } else {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            // Deletion with an end. Blocks covering the area's columns act as in
                            // row mode. A block covering only the start column, with the area's
                            // rows inside its rows, pushes the start column to right + 1. A block
                            // covering only the end column pulls the end column to left - 1.
                            if ((startCol >= left) && (endCol <= right)) {
                                if (startRow >= top) {
                                    if (endRow <= bottom) {
                                        this.blocked = true;
                                        return;
                                    }
                                    if (startRow > bottom) {
                                        rowInc -= (bottom - top + 1);
                                    } else {
                                        rowInc -= (startRow - top);
                                    }
                                }
                                if (endRow >= top) {
                                    if (endRow > bottom) {
                                        ri2 -= (bottom - top + 1);
                                    } else {
                                        ri2 -= (endRow - top + 1);
                                    }
                                }
                            } else if ((startCol >= left) && (startCol <= right)) {
                                if ((startRow >= top) && (endRow <= bottom)) {
                                    colInc += (right - startCol + 1);
                                }
                            } else if ((endCol >= left) && (endCol <= right) && (startRow >= top) && (endRow <= bottom)) {
                                coi2 -= (endCol - left + 1);
                            }
                        }
                        // Blocked when either axis collapses, meaning its new start passes its new
                        // end.
                        if ((startRow + rowInc > endRow + ri2)
                                || (startCol + colInc > endCol + coi2)) {
                            this.blocked = true;
                            return;
                        }
                    }
                } else {
                    // Block mode with columns mirrors the row case, with rows and columns swapped.
                    if (startColInclusive && startCol == 0
                            && endColInclusive && endCol == 16383) {
                        return;
                    }
                    if (this.insertMode) {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            if (hasEnd && (startRow >= top) && (endRow <= bottom)) {
                                if (startCol >= left) {
                                    colInc += (right - left + 1);
                                }
                                if (endCol >= left) {
                                    coi2 += (right - left + 1);
                                }
                            } else if (!hasEnd && startRowInclusive && (startRow >= top)
                                    && (startRow <= bottom) && startColInclusive
                                    && (startCol >= left)) {
                                colInc += (right - left + 1);
                            }
                        }
                        if (startCol + colInc > 16383) {
                            this.blocked = true;
                            return;
                        }
                        if (hasEnd && (endCol + coi2 > 16383)) {
                            coi2 = 16383 - endCol;
                        }
                    } else if (!hasEnd) {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            if (startColInclusive && (startCol >= left) && startRowInclusive && (startRow >= top)
                                    && (startRow <= bottom)) {
                                if (startCol <= right) {
                                    this.blocked = true;
                                    return;
                                }
                                colInc -= (right - left + 1);
                            }
                        }
                    } else {
                        for (int i = 0; i < rangeCount; ++i) {
                            region = this.ranges[i];
                            top = region.getTop();
                            bottom = region.getBottom();
                            left = region.getLeft();
                            right = region.getRight();

                            if ((startRow >= top) && (endRow <= bottom)) {
                                if (startCol >= left) {
                                    if (endCol <= right) {
                                        this.blocked = true;
                                        return;
                                    }
                                    if (startCol > right) {
                                        colInc -= (right - left + 1);
                                    } else {
                                        colInc -= (startCol - left);
                                    }
                                }
                                if (endCol >= left) {
                                    if (endCol > right) {
                                        coi2 -= (right - left + 1);
                                    } else {
                                        coi2 -= endCol - left + 1;
                                    }
                                }
                            } else if ((startRow >= top) && (startRow <= bottom)) {
                                if ((startCol >= left) && (endCol <= right)) {
                                    rowInc += (bottom - startRow + 1);
                                }
                            } else if ((endRow >= top) && (endRow <= bottom) && (startCol >= left) && (endCol <= right)) {
                                ri2 -= (endRow - top + 1);
                            }

                        }
                        if ((startRow + rowInc > endRow + ri2)
                                || (startCol + colInc > endCol + coi2)) {
                            this.blocked = true;
                            return;
                        }
                    }
                }
                // Both axes are written in block mode, so a lone point gets its row and column set
                // together.
                FillRangeInfo.setStartRow(startRow + rowInc, token);
                FillRangeInfo.setStartCol(startCol + colInc, token);
                if (hasEnd) {
                    FillRangeInfo.setEndRow(endRow + ri2, token);
                    FillRangeInfo.setEndCol(endCol + coi2, token);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Shifts a CellRange in place under the given mode, using the same counting helpers as
     * adjustFormula. Returns false when blocked. When bottom equals top only setTop is called, and
     * likewise only setLeft when right equals left. Example: inserting a block on rows 2-4 moves
     * rows 6-9 to 9-12.
     */
    public boolean shiftRange(int mode, CellRange range) {
        this.blocked = false;
        this.shiftMode = mode;

        int top = range.getTop();
        int left = range.getLeft();
        int bottom = range.getBottom();
        int right = range.getRight();

        switch (this.shiftMode) {
            case 0:
                // Ranges covering the full height are returned unchanged and reported as not
                // blocked.
                if (top == 0 && bottom == 1048575) {
                    return true;
                }

                int rows = 0;

                rows = countShift(top, left, bottom, right, true);
                int n = countShift(top, left, bottom, right, false);

                if (this.blocked) {
                    break;
                }

                // On deletion, blocked when rows - n exceeds bottom - top, which is the same as
                // the new top passing the new bottom.
                this.blocked = !this.insertMode && ((rows - n) > (bottom - top));

                if (!this.blocked) {
                    range.setTop(top + rows);
                    if (bottom != top) {
                        range.setBottom(bottom + n);
                    }
                }

                break;
            case 1:
                if (left == 0 && right == 16383) {
                    return true;
                }

                int cols = 0;

                cols = countShift(top, left, bottom, right, true);
                int coi2 = countShift(top, left, bottom, right, false);

                if (this.blocked) {
                    break;
                }

                this.blocked = !this.insertMode && ((cols - coi2) > right - left);

                if (!this.blocked) {
                    range.setLeft(left + cols);
                    if (right != left) {
                        range.setRight(right + coi2);
                    }
                }

                break;

            case 2:
                checkBlocked(top, left, bottom, right);

                rows = countShift(top, left, bottom, right, true);
                n = countShift(top, left, bottom, right, false);

                if (this.blocked) {
                    break;
                }

                // With horizontalFirst, top and bottom move by the row counts, and on deletion
                // left and right are trimmed through countRowShift. Otherwise the roles of rows
                // and columns swap.
                if (this.horizontalFirst) {
                    if (top == 0 && bottom == 1048575) {
                        return true;
                    }

                    this.blocked = !this.insertMode && ((rows - n) > (bottom - top));
                    range.setTop(top + rows);

                    if (bottom != top) {
                        range.setBottom(bottom + n);
                    }

                    if (!this.insertMode) {
                        range.setLeft(left + countRowShift(top, left, bottom, right, true));

                        if (right != left) {
                            range.setRight(right + countRowShift(top, left, bottom, right, false));
                        }
                    }
                } else {
                    if (left == 0 && right == 16383) {
                        return true;
                    }

                    this.blocked = !this.insertMode && ((rows - n) > (right - left));
                    range.setLeft(left + rows);

                    if (right != left) {
                        range.setRight(right + n);
                    }

                    if (!this.insertMode) {
                        range.setTop(top + countRowShift(top, left, bottom, right, true));
                        if (bottom != top) {
                            range.setBottom(bottom + countRowShift(top, left, bottom, right, false));
                        }
                    }
                }

                break;

            default:
                break;
        }

        return !this.blocked;
    }

    /**
     * Acts only on deletion without horizontalFirst. It resets blocked to false when some block
     * starts at or left of the area's left edge, ends before its right edge, and either covers the
     * area's top edge but ends above its bottom, or covers its bottom edge but starts below its
     * top. Every other path returns with blocked unchanged.
     */
    private void checkBlocked(int top, int left, int bottom, int right) {
        int count = this.ranges.length;

        CellRange range;
        if (!this.horizontalFirst) {
            if (this.insertMode) {
                return;
            }
            for (int i = 0; i < count; i++) {
                range = this.ranges[i];
                if ((range.getLeft() <= left) && (range.getRight() < right)) {
                    if ((((range.getTop() <= top) && (range.getBottom() >= top)) && (range.getBottom() < bottom))
                            || ((range.getBottom() >= bottom) && (range.getTop() <= bottom) && (range.getTop() > top))) {
                        this.blocked = false;
                        return;
                    }
                }
            }
            return;
        }
        if (this.insertMode) {
            return;
        }
    }

    /**
     * Counts how far the side perpendicular to the shift moves on deletion in block mode. Indexes
     * of blocks that span the area along the shift axis and overlap it across are collected as map
     * keys. The count is the unbroken run of those indexes from the area's start (toBottom) or
     * inward from its end. A run covering the whole span sets blocked. Example: area columns 2-6
     * with one block over columns 1-3 give 2 from the start and 0 from the end.
     */
    private int countRowShift(int top, int left, int bottom, int right,
                              boolean toBottom) {
        int rows = 0;
        HashMap map = new HashMap();
        CellRange range;
        int count = this.ranges.length;

        if (this.horizontalFirst) {
            for (int i = 0; i < count; i++) {
                range = this.ranges[i];
                if ((range.getTop() <= top) && (range.getBottom() >= bottom)) {
                    if ((range.getLeft() <= right) && (range.getRight() >= left)) {
                        for (int j = range.getLeft(); j <= range.getRight(); j++) {
                            map.put(game.commonkit.ColorUtil.box(j), game.commonkit.ColorUtil.box(j));
                        }
                    }
                }
            }
            if (!map.isEmpty()) {
                if (toBottom) {
                    for (int i = left; i <= right; i++) {
                        if (map.containsKey(game.commonkit.ColorUtil.box(i))) {
                            rows++;
                        } else {
                            break;
                        }
                    }
                } else {
                    for (int i = right; i >= left; i--) {
                        if (map.containsKey(game.commonkit.ColorUtil.box(i))) {
                            rows++;
                        } else {
                            break;
                        }
                    }
                }
                if (rows > right - left) {
                    this.blocked = true;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                range = this.ranges[i];
                if ((range.getLeft() <= left) && (range.getRight() >= right)) {
                    if ((range.getTop() <= bottom) && (range.getBottom() >= top)) {
                        for (int j = range.getTop(); j <= range.getBottom(); j++) {
                            map.put(game.commonkit.ColorUtil.box(j), game.commonkit.ColorUtil.box(j));
                        }
                    }
                }
            }
            if (!map.isEmpty()) {
                if (toBottom) {
                    for (int i = top; i <= bottom; i++) {
                        if (map.containsKey(game.commonkit.ColorUtil.box(i))) {
                            rows++;
                        } else {
                            break;
                        }
                    }
                } else {
                    for (int i = bottom; i >= top; i--) {
                        if (map.containsKey(game.commonkit.ColorUtil.box(i))) {
                            rows++;
                        } else {
                            break;
                        }
                    }
                }
                if (rows > bottom - top) {
                    this.blocked = true;
                }
            }
        }
        // The end-side count is negated so callers can add it directly to the end index.
        if (!toBottom) {
            rows = -rows;
        }
        return rows;
    }

    /**
     * Picks the row, column or block counter for the current mode. The position is the start when
     * toBottom is true and the end otherwise. The result is negated for preview and for deletion,
     * so callers simply add it.
     */
    private int countShift(int top, int left, int bottom, int right, boolean toBottom) {
        int n = 0;
        switch (this.shiftMode) {
            case 0:
                n = countRows(top, bottom, toBottom);
                break;

            case 1:
                n = countCols(left, right, toBottom);
                break;

            case 2:
                if (this.horizontalFirst) {
                    n = countRowsBoth(top, left, bottom, right, toBottom);
                } else {
                    n = countColsBoth(top, left, bottom, right, toBottom);
                }
                break;

            default:
                break;
        }

        if (this.preview || !this.insertMode) {
            n = -n;
        }
        return n;
    }

    /**
     * Insert: every block starting at or above the position adds its height. An end past 1048575
     * is clamped, and a start past it blocks. Example: blocks on rows 2-4 and 10-10 with position
     * 12 give 4.
     */
    private int countRows(int top, int bottom, boolean toBottom) {
        int shift = 0;
        int position = 0;

        if (toBottom) {
            position = top;
        } else {
            position = bottom;
        }

        int rangeCount = this.ranges.length;

        if (this.insertMode) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];
                if (position >= range.getTop()) {
                    shift += (range.getBottom() - range.getTop() + 1);
                }
            }

            if (position + shift > 1048575) {
                if (!toBottom) {
                    shift = 1048575 - position;
                } else {
                    this.blocked = true;
                }
            }

        } else {
            // A bottom of -1 or equal to top is counted as a single row. It blocks inside a block
            // and otherwise loses the height of each block above it.
            if (bottom == -1 || bottom == top) {
                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];

                    if (position >= range.getTop()) {
                        if (position <= range.getBottom()) {
                            this.blocked = true;
                        } else {
                            shift += (range.getBottom() - range.getTop() + 1);
                        }
                    }
                }
            } else {
                // Area start: the area blocks when its end also lies within a block it starts in.
                // Otherwise the start loses each block's full height, or the rows between the
                // block top and itself. Area end: an end inside a block loses the rows from the
                // block top through itself.
                if (toBottom) {
                    for (int i = 0; i < rangeCount; ++i) {
                        CellRange range = this.ranges[i];

                        if (position >= range.getTop()) {
                            if (bottom <= range.getBottom()) {
                                this.blocked = true;
                            } else if (position > range.getBottom()) {
                                shift += (range.getBottom() - range.getTop() + 1);
                            } else {
                                shift += (position - range.getTop());
                            }
                        }
                    }

                } else {
                    for (int i = 0; i < rangeCount; ++i) {
                        CellRange range = this.ranges[i];

                        if (position >= range.getTop()) {
                            if (position > range.getBottom()) {
                                shift += (range.getBottom() - range.getTop() + 1);
                            } else {
                                shift += (position - range.getTop() + 1);
                            }
                        }
                    }
                }
            }
        }
        return shift;
    }

    /**
     * Column counterpart of countRows, using left and right, block widths and the limit 16383.
     */
    private int countCols(int left, int right, boolean toRight) {
        int shift = 0;
        int position = 0;

        if (toRight) {
            position = left;
        } else {
            position = right;
        }

        int rangeCount = this.ranges.length;

        if (this.insertMode) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];

                if (position >= range.getLeft()) {
                    shift += (range.getRight() - range.getLeft() + 1);
                }
            }

            if (position + shift > 16383) {
                if (!toRight) {
                    shift = 16383 - position;
                } else {
                    this.blocked = true;
                }
            }

        } else {
            if (right == -1 || right == left) {
                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];

                    if (position >= range.getLeft()) {
                        if (position <= range.getRight()) {
                            this.blocked = true;
                        } else {
                            shift += (range.getRight() - range.getLeft() + 1);
                        }
                    }
                }
            } else {
                if (toRight) {
                    for (int i = 0; i < rangeCount; ++i) {
                        CellRange range = this.ranges[i];

                        if (position >= range.getLeft()) {
                            if (right <= range.getRight()) {
                                this.blocked = true;
                            } else if (position > range.getRight()) {
                                shift += (range.getRight() - range.getLeft() + 1);
                            } else {
                                shift += (position - range.getLeft());
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < rangeCount; ++i) {
                        CellRange range = this.ranges[i];

                        if (position >= range.getLeft()) {
                            if (position > range.getRight()) {
                                shift += (range.getRight() - range.getLeft() + 1);
                            } else {
                                shift += (position - range.getLeft() + 1);
                            }
                        }
                    }
                }
            }
        }
        return shift;
    }

    /**
     * Row counter for block mode. For an area (bottom not -1), a block counts only when its
     * columns cover the area from left to right; for a single cell, only when the cell's column
     * lies in the block. Apart from that filter, the rules match countRows, including clamping the
     * end and blocking the start on overflow.
     */
    private int countRowsBoth(int top, int left, int bottom, int right, boolean forward) {
        int shift = 0;
        int position = 0;
        if (forward) {
            position = top;
        } else {
            position = bottom;
        }

        // isWorkSheet is true for areas and false for single cells.
        boolean isWorkSheet = bottom != -1;
        int rangeCount = this.ranges.length;

        if (this.insertMode) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];
                if (position >= range.getTop()) {
                    if (isWorkSheet && left >= range.getLeft() && right <= range.getRight()) {
                        shift += (range.getBottom() - range.getTop() + 1);
                    } else if (!isWorkSheet && (left >= range.getLeft())
                            && (left <= range.getRight())) {
                        shift += (range.getBottom() - range.getTop() + 1);
                    }
                }
            }

            if (position + shift > 1048575) {
                if (!forward) {
                    shift = 1048575 - position;
                } else {
                    this.blocked = true;
                }
            }

        } else if (!isWorkSheet) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];

                if ((position >= range.getTop()) && (left >= range.getLeft())
                        && (left <= range.getRight())) {
                    if (position <= range.getBottom()) {
                        this.blocked = true;
                    } else {
                        shift += (range.getBottom() - range.getTop() + 1);
                    }
                }
            }
        } else {
            if (forward) {

                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];

                    if ((position >= range.getTop()) && (left >= range.getLeft()) && (right <= range.getRight())) {
                        if (bottom <= range.getBottom()) {
                            this.blocked = true;
                        } else if (position > range.getBottom()) {
                            shift += (range.getBottom() - range.getTop() + 1);
                        } else {
                            shift += (position - range.getTop());
                        }
                    }
                }

            } else {
                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];
                    if ((position >= range.getTop()) && (left >= range.getLeft())
                            && (right <= range.getRight())) {
                        if (position > range.getBottom()) {
                            shift += (range.getBottom() - range.getTop() + 1);
                        } else {
                            shift += (position - range.getTop() + 1);
                        }
                    }
                }
            }
        }
        return shift;
    }

    /**
     * Column counter for block mode; it mirrors countRowsBoth with rows and columns swapped.
     */
    private int countColsBoth(int top, int left, int bottom, int right, boolean forward) {
        int shift = 0;
        int position = 0;
        if (forward) {
            position = left;
        } else {
            position = right;
        }

        boolean isWorkSheet = right != -1;
        int rangeCount = this.ranges.length;

        if (this.insertMode) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];
                if (position >= range.getLeft()) {
                    if (isWorkSheet && top >= range.getTop() && bottom <= range.getBottom()) {
                        shift += (range.getRight() - range.getLeft() + 1);
                    } else if (!isWorkSheet && (top >= range.getTop())
                            && (top <= range.getBottom())) {
                        shift += (range.getRight() - range.getLeft() + 1);
                    }
                }
            }

            if (position + shift > 16383) {
                if (!forward) {
                    shift = 16383 - position;
                } else {
                    this.blocked = true;
                }
            }

        } else if (!isWorkSheet) {
            for (int i = 0; i < rangeCount; ++i) {
                CellRange range = this.ranges[i];

                if ((position >= range.getLeft()) && (top >= range.getTop())
                        && (top <= range.getBottom())) {
                    if (position <= range.getRight()) {
                        this.blocked = true;
                    } else {
                        shift += (range.getRight() - range.getLeft() + 1);
                    }
                }
            }
        } else {
            if (forward) {
                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];
                    if ((position >= range.getLeft()) && (top >= range.getTop())
                            && (bottom <= range.getBottom())) {
                        if (right <= range.getRight()) {
                            this.blocked = true;
                        } else if (position > range.getRight()) {
                            shift += range.getRight() - range.getLeft() + 1;
                        } else {
                            shift += position - range.getLeft();
                        }
                    }

                }

            } else {
                for (int i = 0; i < rangeCount; ++i) {
                    CellRange range = this.ranges[i];
                    if ((position >= range.getLeft()) && (top >= range.getTop())
                            && (bottom <= range.getBottom())) {
                        if (position > range.getRight()) {
                            shift += range.getRight() - range.getLeft() + 1;
                        } else {
                            shift += position - range.getLeft() + 1;
                        }
                    }
                }
            }
        }
        return shift;
    }

    /**
     * Creates a new storage object of the same getSize type by constructing g.a5.b.c reflectively
     * with that type. For type 1 it copies the count, and for any other type a copy of the token
     * list. The payload is then copied for every type.
     */
    public emo.interfaces.spreadsheet.SheetStorage cloneFormula(emo.interfaces.spreadsheet.SheetStorage value) {
        int type = value.getSize();
        emo.interfaces.spreadsheet.SheetStorage result = (emo.interfaces.spreadsheet.SheetStorage)
                game.commonkit.ReflectUtil.newInstanceWithArgs(
                        "g.a5.b.c", type);
        if (type == 1) {
            result.setCount(value.getCount());
        } else {
            ((g.a5.b.c) result).setItems(
                    ((g.a5.b.c) value).copyTokens());
        }

        CellStyleHelper.copyPayload(result, value.getPayload());
        return result;
    }

    /**
     * Row entries keep the pre-shift clone passed in as def.
     */
    private void addRowUpdate(String sheetName, int sheetIndex, int row, int col, emo.interfaces.spreadsheet.SheetStorage def) {
        rowUpdates.add(new StyleEntry(this, sheetName, sheetIndex, row, col, def));
    }

    private void addColUpdate(String sheetName, int sheetIndex, int row, int col, emo.interfaces.spreadsheet.SheetStorage def) {
        colUpdates.add(new StyleEntry(this, sheetName, sheetIndex, row, col, def));
    }

    /**
     * Formula entries carry no clone, so null is passed for def.
     */
    private void addFormulaUpdate(String sheetName, int sheetIndex, int row, int col) {
        formulaUpdates.add(new StyleEntry(this, sheetName, sheetIndex, row, col, null));
    }

    /**
     * Copies each set into a typed array. The order follows HashSet iteration, which is not
     * defined.
     */
    private void flushUpdates() {
        rowUpdateArr = (StyleEntry[]) rowUpdates.toArray(new StyleEntry[0]);
        colUpdateArr = (StyleEntry[]) colUpdates.toArray(new StyleEntry[0]);
        formulaUpdateArr = (StyleEntry[]) formulaUpdates.toArray(new StyleEntry[0]);
    }

    /**
     * Exposes the shared scratch tracker that adjustFormula and adjustRangeFormula read.
     */
    public FillRangeInfo getTracker() {
        return this.tracker;
    }

    /**
     * Wraps this shifter and the given view in a LockToggleAction.
     */
    public ActionList createView(
            emo.interfaces.spreadsheet.SpreadsheetView sheet) {
        return new LockToggleAction(this, sheet);
    }

    /**
     * Hands the view to RecalcController.applyFormulaAdjust.
     */
    public void refreshSheet(emo.interfaces.spreadsheet.SpreadsheetView sheet) {
        RecalcController.applyFormulaAdjust(sheet);
    }
}
