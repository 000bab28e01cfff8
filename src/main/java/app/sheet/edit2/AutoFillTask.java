/*
 * Moves, splits or rebuilds RangeSelection areas affected by a set of target ranges, and shifts
 * formula reference tokens, collecting what an undoable ApplyChangesAction needs. A caller builds
 * the task from a view, the affected sheet models and the ranges, then calls createFillTaskForward
 * or createFillTaskBackward. Either one runs prepareFill, which gathers the areas touching each
 * range, classifies them, and passes them to fillCells, which dispatches to extendFill, copyCells
 * or CellDrawing. Pre-move clones go into outputCells and splits into outputGroups; both are
 * published as arrays. applyCellFill works from the shared sizeInfo scratch that getState exposes.
 */
package app.sheet.edit2;

import app.layout.CellStyleHelper;
import app.value.CellValue;
import emo.doors.CellRange;
import app.names.RangeSelection;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import formula.eval.FillRangeInfo;
import app.sheet.formula.eval.FormulaRefs;
import sheet.formula.text.token.FormulaToken;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.DocumentEntry;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

import java.util.ArrayList;
import java.util.Vector;

public final class AutoFillTask {
    private SpreadsheetView sheet;
    /**
     * Indices of the sheet models passed in. containsColumn and allColumnsIn test against this
     * list, and prepareFill reads indices[0], so the list must not be empty.
     */
    private int[] indices;
    private CellRange[] ranges;
    /**
     * Areas gathered for the range being processed; each range overwrites it, so after prepareFill
     * it holds only the last range's areas.
     */
    private CellArea[] sources;
    /**
     * Set by prepareFill; when true, extendFill and applyCellFill shift by plus height or width,
     * and when false by minus.
     */
    private boolean fillForward;
    /**
     * Pre-move clones of the areas extendFill relocated, plus anything added through addResult;
     * null until the first prepareFill.
     */
    private Vector outputCells;
    /**
     * One RangeEntry for each area split by splitRange.
     */
    private Vector outputGroups;
    private CellArea[] results;
    private RangeEntry[] groups;
    /**
     * Stays -1 until prepareFill sets a MODE constant; for any other value matchesTarget returns
     * false and applyCellFill returns true.
     */
    private int mode = -1;
    /**
     * Obtained once in the constructor. applyCellFill reads current bounds from it, and getState
     * returns this same object.
     */
    private FillRangeInfo sizeInfo;
    private static final int MODE_UP = 0;
    private static final int MODE_DOWN = 1;
    private static final int MODE_LEFT = 2;
    private static final int MODE_RIGHT = 3;

    /**
     * Copies the range array (the CellRange objects themselves stay shared) and keeps only each
     * sheet model's index.
     */
    public AutoFillTask(SpreadsheetView sheet, SheetModel2[] sheetArray, CellRange[] rangeArray){
        this.sheet = sheet;
        this.ranges = new CellRange[rangeArray.length];
        System.arraycopy(rangeArray, 0, this.ranges, 0, rangeArray.length);
        this.indices = new int[sheetArray.length];
        for (int i = 0; i < sheetArray.length; ++i) {
            this.indices[i] = sheetArray[i].getIndex();
        }
        this.sizeInfo = FormulaRefs.getScratch(sheet, null);
    }

    /**
     * Runs a LEFT or RIGHT pass, then wraps the published results in one ApplyChangesAction inside
     * a closed CompoundEdit. prepareFill must run first because it fills results and groups.
     */
    public ActionList createFillTaskBackward(boolean fillForward, boolean leftOrUp) {
        CompoundEdit edit = new CompoundEdit();
        if (leftOrUp)
            prepareFill(fillForward, MODE_LEFT);
        else
            prepareFill(fillForward, MODE_RIGHT);
        edit.addEdit(new ApplyChangesAction(this, this.results, this.groups));
        edit.end();
        return edit;
    }

    /**
     * Same as the backward variant but with MODE_UP or MODE_DOWN. UP widens each range to every
     * column and DOWN to every row before filling.
     */
    public ActionList createFillTaskForward(boolean fillForward, boolean leftOrUp) {
        CompoundEdit edit = new CompoundEdit();
        if (leftOrUp)
            prepareFill(fillForward, MODE_UP);
        else
            prepareFill(fillForward, MODE_DOWN);
        edit.addEdit(new ApplyChangesAction(this, this.results, this.groups));
        edit.end();
        return edit;
    }

    /**
     * Starts fresh output vectors on each call, so a second call replaces the results of the
     * first.
     */
    private void prepareFill(boolean fillForward, int mode) {
        this.fillForward = fillForward;
        this.mode = mode;
        this.outputCells = new Vector();
        this.outputGroups = new Vector();
        Vector tmp = new Vector();
        // The task's own view is searched even when the collected sheets do not include it.
        Vector sheets = CellRefs.collectSheetsWithRanges(this.sheet, this.indices);
        if(!sheets.contains(this.sheet)){
            sheets.add(this.sheet);
        }
        // With column lists, only models whose index is recorded are scanned; with row lists,
        // every model is scanned.
        boolean useColumn = (SheetUtils.getRowLimitType(this.indices[0]) == 10);
        for (int i = 0, n = this.ranges.length; i < n; ++i) {
            CellRange range = this.ranges[i];
            tmp.clear();
            for (int j = 0, scnt = sheets.size(); j < scnt; ++j) {
                SpreadsheetView sheetView = (SpreadsheetView)sheets.get(j);
                Vector repository = (useColumn != false) ? sheetView.getColumnSheets() : sheetView.getRowSheets();
                for (int k = repository.size() - 1; k >= 0; --k) {
                    SheetModel2 sheetModel = (SheetModel2)repository.get(k);
                    if (!(useColumn && !containsColumn(sheetModel.getIndex()))) {
                        CellArea[] sheetAreas = sheetModel.getAreas();
                        if (sheetAreas != null) {
                            int areasCount = sheetAreas.length;
                            for (int l = 0; l < areasCount; ++l) {
                                int kind;
                                CellArea sheetArea = sheetAreas[l];
                                if (sheetArea == null) continue;
                                // directMatch tests the area's own bounds, and rangeMatch tests
                                // every range the area lists.
                                boolean directMatch = this.matchesTarget(sheetView, sheetArea.getBounds(), range);
                                boolean rangeMatch = this.anyRangeMatches(sheetView, sheetArea, range);
                                // 0: only the own range is hit, 1: only the listed ranges, 2: both
                                if (directMatch && !rangeMatch) {
                                    kind = 0;
                                } else {
                                    // An area that neither test matches is left out.
                                    if (directMatch || !rangeMatch) {
                                        if (directMatch && rangeMatch) {
                                            kind = 2;
                                        } else continue;
                                    } else {
                                        kind = 1;
                                    }
                                }
                                // The kind is stored as the area's z-order, and fillCells reads it
                                // back to choose how to handle the area.
                                sheetArea.setZOrder(kind);
                                tmp.add(sheetArea);
                            }
                        }
                    }
                }
            }
            this.sources = (CellArea[])tmp.toArray(new CellArea[0]);
            // Widening is done on a clone, so this.ranges keeps its original bounds.
            CellRange adjustedRange = (CellRange)range.clone();
            // widen to whole rows or whole columns
            if (this.mode == MODE_UP) {
                adjustedRange.setStartCol(0);
                adjustedRange.setEndCol(16383);
            } else if (this.mode == MODE_DOWN) {
                adjustedRange.setStartRow(0);
                adjustedRange.setEndRow(1048575);
            }
            this.fillCells(this.sources, adjustedRange);
        }
        // Published once, after every range has been filled.
        this.publishResults();
    }

    private void publishResults() {
        // Arrays are snapshots, so results added after this call are not in what
        // ApplyChangesAction receives.
        this.results = (CellArea[])this.outputCells.toArray(new CellArea[this.outputCells.size()]);
        this.groups = (RangeEntry[])this.outputGroups.toArray(new RangeEntry[this.outputGroups.size()]);
    }

    /**
     * Decides whether needle, a range taken from an area, is affected by the target range hay. A
     * null or empty sheet name resolves to sheetView; any other name is looked up in the document.
     * The range must land on this task's view and every index it spans must be recorded. The mode
     * then sets the test: UP needs needle to end at or below hay's first row, and DOWN at or right
     * of hay's first column. LEFT adds column overlap to the UP test, and RIGHT adds row overlap
     * to the DOWN test.
     */
    private boolean matchesTarget(SpreadsheetView sheetView, CellRange needle, CellRange hay) {
        String sheetName;
        SpreadsheetView targetSheet = null;
        String string = sheetName = needle.sheetName;
        if (string == null || string.length() == 0) {
            targetSheet = sheetView;
        } else {
            DocumentEntry entry = sheetView.getDocument().getDocuments().findByName(sheetName);
            if (entry != null) {
                targetSheet = entry.getView();
            }
        }
        // An unknown sheet name leaves targetSheet null, which fails this comparison.
        if (this.sheet != targetSheet) {
            return false;
        }
        if (!this.allColumnsIn(needle.sheetIndex, needle.endSheet)) {
            return false;
        }
        switch (this.mode) {
            case MODE_UP: {
                if (needle.endRow < hay.getStartRow()) return false;
                return true;
            }
            case MODE_DOWN: {
                if (needle.endColumn < hay.getStartCol()) return false;
                return true;
            }
            case MODE_LEFT: {
                if (needle.endColumn < hay.getStartCol()) return false;
                if (needle.startColumn > hay.getEndCol()) return false;
                if (needle.endRow < hay.getStartRow()) return false;
                return true;
            }
            case MODE_RIGHT: {
                if (needle.endRow < hay.getStartRow()) return false;
                if (needle.startRow > hay.getEndRow()) return false;
                if (needle.endColumn < hay.getStartCol()) return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the area's listed ranges from the last one and stops at the first that matchesTarget
     * accepts; an empty list gives false.
     */
    private boolean anyRangeMatches(SpreadsheetView sheetView, CellArea sheetArea, CellRange hay) {
        Vector ranges = sheetArea.getRanges();
        int j = ranges.size() - 1;
        while (j >= 0) {
            CellRange needle = (CellRange)ranges.get(j);
            if (this.matchesTarget(sheetView, needle, hay)) {
                return true;
            }
            --j;
        }
        return false;
    }

    /**
     * Lets other code add areas to the output; outputCells is null until prepareFill has run.
     */
    public void addResult(CellArea cellArea) {
        this.outputCells.add(cellArea);
    }

    /**
     * Every source must be a RangeSelection, since each is cast before its kind is read. Kind 0 is
     * extended in place only when the task has exactly one target range, otherwise the whole area
     * is rebuilt. Kind 1 gets an adjusted clone from CellDrawing, with this task passed along.
     * Kind 2 is always rebuilt.
     */
    private void fillCells(CellArea[] cellAreaArray, CellRange cellRange) {
        int n = cellAreaArray.length;
        for (int i = 0; i < n; ++i) {
            RangeSelection rangeSelection = (RangeSelection)cellAreaArray[i];
            switch (rangeSelection.getZOrder()) {
                case 0: {
                    if (this.ranges.length == 1) {
                        this.extendFill(rangeSelection, cellRange);
                        break;
                    }
                    this.fillWhole(rangeSelection);
                    break;
                }
                case 1: {
                    CellArea cellArea = CellDrawing.adjustAndClone(rangeSelection, cellRange, this);
                    // When adjustAndClone gives null, nothing is recalculated for this area.
                    if (cellArea == null) break;
                    // The clone is recalculated at its left/top with false, then the original at
                    // its start cell with true.
                    FormulaRecalc.recalcAt((SheetContent)cellArea.getSheet(), cellArea.getLeft(), cellArea.getTop(), cellArea, false);
                    FormulaRecalc.recalcAt((SheetContent)rangeSelection.getSheet(), rangeSelection.getStartRow(), rangeSelection.getStartCol(), rangeSelection, true);
                    break;
                }
                case 2: {
                    this.fillWhole(rangeSelection);
                    break;
                }
            }
        }
    }

    /**
     * Copies the selection's bookkeeping fields. With makeCopy, history becomes a shallow
     * ArrayList clone: separate lists holding the same elements. Otherwise both selections share
     * one list.
     */
    static void copyCellState(RangeSelection source, RangeSelection target, boolean makeCopy) {
        target.merged = source.merged;
        target.pending = source.pending;
        target.stepCount = source.stepCount;
        target.changeCount = source.changeCount;
        if (makeCopy) {
            target.history = (ArrayList)source.history.clone();
        } else {
            target.history = source.history;
        }
    }

    /**
     * Creates a new selection over the given rectangle from tmplate, copies the old area's state
     * with its own history list, and gets a new id from sheet.addObject. Cells are read at the
     * rectangle shifted by offsetRow/offsetCol. Those tagged with the old id (size 1, count equal
     * to oldId) are re-tagged with newId and, when originChanged, have their content reset.
     * Example from the forward UP case: area rows 5..9, range rows 7..8, height 2. The new
     * selection spans rows 9..11 and cells are read at rows 7..9.
     */
    private void splitRange(SheetModel2 sheet, CellArea area, int startRow, int startCol, int endRow, int endCol, SheetStorage tmplate, int offsetRow, int offsetCol, boolean originChanged) {
        RangeSelection sel = new RangeSelection(sheet, startRow, startCol, startRow, startCol, endRow, endCol, tmplate);
        AutoFillTask.copyCellState((RangeSelection)area, sel, true);
        int oldId = area.getLevel();
        int newId = sheet.addObject(sel);
        sel.setLevel(newId);
        FormulaRecalc.recalcAt((SheetContent)sheet, startRow, startCol, sel, true);
        for (int y = startRow; y <= endRow; ++y) {
            for (int h = startCol; h <= endCol; ++h) {
                Object object = sheet.getCellObject2(y + offsetRow, h + offsetCol);
                if (!(object instanceof SheetStorage)) continue;
                SheetStorage attr = (SheetStorage)object;
                if (attr.getSize() != 1 || attr.getCount() != oldId) continue;
                attr.setCount(newId);
                if (!originChanged) continue;
                RecalcController.setCellContent(sheet, y, h, attr);
            }
        }
        // The RangeEntry pairs the offset rectangle with oldId and newId.
        CellRange r = new CellRange(startRow + offsetRow, startCol + offsetCol, endRow + offsetRow, endCol + offsetCol);
        this.outputGroups.add(new RangeEntry(this, sheet, oldId, newId, r));
    }

    /**
     * Reapplies content for each cell in the area's rectangle still tagged with the area's id.
     * Here getLeft/getRight give the row span and getTop/getBottom the column span. extendFill
     * passes the pre-move clone, so the refreshed cells are the ones at the old position.
     */
    final void refreshRange(SheetModel2 sheet, CellArea area) {
        int startRow = area.getLeft();
        int startCol = area.getTop();
        int endRow = area.getRight();
        int endCol = area.getBottom();
        int id = area.getLevel();
        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                Object object = sheet.getCellObject2(row, col);
                if (!(object instanceof SheetStorage)) continue;
                SheetStorage tmp = (SheetStorage)object;
                if (tmp.getSize() != 1 || tmp.getCount() != id) continue;
                RecalcController.setCellContent(sheet, row, col, tmp);
            }
        }
    }

    /**
     * Moves an area by the target range's height (UP, LEFT) or width (DOWN, RIGHT) when it lies
     * wholly on the moving side; otherwise splitRange splits off the affected part. upRef and
     * leftRef come from hasFlagInReferences with true and false. When the relevant one is false,
     * the recalculations around the move and the refresh of the old cells are skipped.
     */
    private void extendFill(CellArea area, CellRange range) {
        CellRange areaRange = area.getBounds();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartCol();
        int endCol = range.getEndCol();
        int origRow = area.getRow();
        int origCol = area.getColumn();
        int areaStartRow = area.getLeft();
        int areaEndRow = area.getRight();
        int areaStartCol = area.getTop();
        int areaEndCol = area.getBottom();
        SheetModel2 sheet = area.getSheet();
        boolean upRef = CellDrawing.hasFlagInReferences(sheet, area.getFormat(), true);
        boolean leftRef = CellDrawing.hasFlagInReferences(sheet, area.getFormat(), false);
        switch (this.mode) {
            case MODE_UP:
            case MODE_LEFT: {
                // Forward: the area moves down by height when its columns fit inside the range's
                // and it starts at or below the range's first row. Example: range rows 3..4 gives
                // height 2, so an area at rows 6..8 moves to rows 8..10.
                int height = endRow - startRow + 1;
                if (this.fillForward) {
                    if (areaRange.startColumn >= startCol && areaRange.endColumn <= endCol && startRow <= areaRange.startRow) {
                        if (upRef) {
                            FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol, area, false);
                        }
                        // The clone keeps the pre-move position and goes to outputCells; the area
                        // itself is moved and re-registered under its existing level.
                        CellArea clone = (CellArea)((Anchored)area).clone();
                        this.outputCells.add(clone);
                        area.setRow(origRow + height);
                        area.setLeft(areaStartRow + height);
                        area.setRight(areaEndRow + height);
                        area.refresh();
                        sheet.setObject(area.getLevel(), area);
                        if (!upRef) break;
                        FormulaRecalc.recalcAt((SheetContent)sheet, origRow + height, origCol, area, true);
                        this.refreshRange(sheet, clone);
                        break;
                    }
                    // Otherwise only the part from the later of the two start rows onward is
                    // rebuilt, shifted down by height, with columns clipped to the range's
                    // columns.
                    int firstRow = Math.max(areaRange.startRow, startRow) + height;
                    int firstCol = Math.max(startCol, areaRange.startColumn);
                    this.splitRange(sheet, area, firstRow, firstCol, areaRange.endRow + height, Math.min(endCol, areaRange.endColumn), CellDrawing.buildSelection(area.getFormat(), firstCol - origCol, firstRow - origRow - height, sheet, firstRow, firstCol, true), - height, 0, upRef);
                    break;
                }
                // Backward: the area moves up by height when its columns fit and it starts at or
                // after the range's last row. Example: range rows 3..4, area rows 6..8, new rows
                // 4..6.
                if (areaRange.startColumn >= startCol && areaRange.endColumn <= endCol && endRow <= areaRange.startRow) {
                    if (upRef) {
                        FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol, area, false);
                    }
                    CellArea clone = (CellArea)((Anchored)area).clone();
                    this.outputCells.add(clone);
                    area.setRow(origRow - height);
                    area.setLeft(areaStartRow - height);
                    area.setRight(areaEndRow - height);
                    area.refresh();
                    sheet.setObject(area.getLevel(), area);
                    if (!upRef) break;
                    FormulaRecalc.recalcAt((SheetContent)sheet, origRow - height, origCol, area, true);
                    this.refreshRange(sheet, clone);
                    break;
                }
                // Otherwise the new selection starts at the range's first row and ends
                // areaRange.endRow - endRow rows later; its cells are read height rows further
                // down.
                int firstRow = startRow;
                int firstCol = Math.max(startCol, areaRange.startColumn);
                this.splitRange(sheet, area, firstRow, firstCol, areaRange.endRow - endRow + firstRow, Math.min(endCol, areaRange.endColumn), CellDrawing.buildSelection(area.getFormat(), firstCol - origCol, endRow - origRow + 1, sheet, firstRow, firstCol, true), height, 0, upRef);
                break;
            }
            case MODE_DOWN:
            case MODE_RIGHT: {
                // The column branches mirror the row ones, with width in place of height and the
                // range required to span the area's rows fully.
                int width = endCol - startCol + 1;
                if (this.fillForward) {
                    if (startCol <= areaRange.startColumn && startRow <= areaRange.startRow && endRow >= areaRange.endRow) {
                        if (leftRef) {
                            FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol, area, false);
                        }
                        CellArea clone = (CellArea)((Anchored)area).clone();
                        this.outputCells.add(clone);
                        area.setColumn(origCol + width);
                        area.setTop(areaStartCol + width);
                        area.setBottom(areaEndCol + width);
                        area.refresh();
                        sheet.setObject(area.getLevel(), area);
                        if (!leftRef) break;
                        FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol + width, area, true);
                        this.refreshRange(sheet, clone);
                        break;
                    }
                    // Split: columns start width past the later of the two start columns, and rows
                    // are clipped to the range's rows.
                    int firstRow = Math.max(startRow, areaRange.startRow);
                    int firstCol = Math.max(areaRange.startColumn, startCol) + width;
                    this.splitRange(sheet, area, firstRow, firstCol, Math.min(endRow, areaRange.endRow), areaRange.endColumn + width, CellDrawing.buildSelection(area.getFormat(), firstCol - origCol - width, firstRow - origRow, sheet, firstRow, firstCol, true), 0, - width, leftRef);
                    break;
                }
                if (endCol <= areaRange.startColumn && startRow <= areaRange.startRow && endRow >= areaRange.endRow) {
                    if (leftRef) {
                        FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol, area, false);
                    }
                    CellArea clone = (CellArea)((Anchored)area).clone();
                    this.outputCells.add(clone);
                    area.setColumn(origCol - width);
                    area.setTop(areaStartCol - width);
                    area.setBottom(areaEndCol - width);
                    area.refresh();
                    sheet.setObject(area.getLevel(), area);
                    if (!leftRef) break;
                    FormulaRecalc.recalcAt((SheetContent)sheet, origRow, origCol - width, area, true);
                    this.refreshRange(sheet, clone);
                    break;
                }
                // Backward split: starts at the range's first column and reads cells width columns
                // to the right.
                int firstRow = Math.max(startRow, areaRange.startRow);
                int firstCol = startCol;
                this.splitRange(sheet, area, firstRow, firstCol, Math.min(endRow, areaRange.endRow), areaRange.endColumn - endCol + firstCol, CellDrawing.buildSelection(area.getFormat(), endCol - origCol + 1, firstRow - origRow, sheet, firstRow, firstCol, true), 0, width, leftRef);
                break;
            }
        }
    }

    /**
     * Shifts one reference token ast for the target range and mode through FillRangeInfo's static
     * setters. New values come from sizeInfo, not from ref, and an end value of -1 is left
     * untouched. Returns false without writing when the reference ends before the range, and false
     * after a shift is written. Returns true when a shifted bound passes the ceiling or no shift
     * rule fits. Example: rowCount 3 and a sizeInfo start row of 10 give 13.
     */
    public boolean applyCellFill(CellRange ref, FormulaToken ast, CellRange range, SheetModel2 sheet) {
        boolean ret;
        int rowCount = range.getRowCount();
        int colCount = range.getColumnCount();
        switch (this.mode) {
            case MODE_UP: {
                int startRow = ref.startRow;
                if (ref.endRow < range.getStartRow()) {
                    return false;
                }
                if (this.fillForward && range.getStartRow() <= startRow) {
                    int row = this.sizeInfo.getStartRow() + rowCount;
                    // 1048575 is the same last row used when widening in prepareFill. If the start
                    // is written and then the end overflows, the start write stays in place.
                    if (row > 1048575) {
                        return true;
                    }
                    FillRangeInfo.setStartRow(row, ast);
                    if (this.sizeInfo.getEndRow() != -1) {
                        int altRow = this.sizeInfo.getEndRow() + rowCount;
                        if (altRow > 1048575) {
                            return true;
                        }
                        FillRangeInfo.setEndRow(altRow, ast);
                    }
                    ret = false;
                    break;
                }
                // Backward shifts subtract without any lower-bound check.
                if (!this.fillForward && range.getEndRow() < startRow) {
                    FillRangeInfo.setStartRow(this.sizeInfo.getStartRow() - rowCount, ast);
                    if (this.sizeInfo.getEndRow() != -1) {
                        FillRangeInfo.setEndRow(this.sizeInfo.getEndRow() - rowCount, ast);
                    }
                    ret = false;
                    break;
                }
                ret = true;
                break;
            }
            case MODE_DOWN: {
                int startCol = ref.startColumn;
                int endCol = ref.endColumn;
                // When ref has an empty sheet name, it is matched by comparing the passed sheet to
                // the active one; otherwise both the active sheet's name and index must match. The
                // early false applies only when the reference is on that sheet.
                boolean sameBuffer = "".equals(ref.sheetName) ? this.sheet.getActiveSheet() == sheet : this.sheet.getActiveSheetName().equals(ref.sheetName) && this.sheet.getActiveSheet().getIndex() == ref.sheetIndex;
                if (sameBuffer && endCol < range.getStartCol()) {
                    return false;
                }
                if (this.fillForward && range.getStartCol() <= startCol) {
                    int col = this.sizeInfo.getStartCol() + colCount;
                    if (col > 16383) {
                        return true;
                    }
                    FillRangeInfo.setStartCol(col, ast);
                    if (this.sizeInfo.getEndCol() != -1) {
                        int altCol = this.sizeInfo.getEndCol() + colCount;
                        if (altCol > 16383) {
                            return true;
                        }
                        FillRangeInfo.setEndCol(altCol, ast);
                    }
                    ret = false;
                    break;
                }
                if (!this.fillForward && range.getEndCol() < startCol) {
                    FillRangeInfo.setStartCol(this.sizeInfo.getStartCol() - colCount, ast);
                    if (this.sizeInfo.getEndCol() != -1) {
                        FillRangeInfo.setEndCol(this.sizeInfo.getEndCol() - colCount, ast);
                    }
                    ret = false;
                    break;
                }
                ret = true;
                break;
            }
            case MODE_LEFT: {
                int startRow = ref.startRow;
                int startCol = ref.startColumn;
                int endRow = ref.endRow;
                int endCol = ref.endColumn;
                // LEFT needs the reference to overlap the range's columns and end at or below its
                // first row. A shift happens only when the range covers the reference's columns
                // fully.
                if (endRow < range.getStartRow() || range.getEndCol() < startCol || range.getStartCol() > endCol) {
                    return false;
                }
                if (this.fillForward && range.getStartCol() <= startCol && range.getEndCol() >= endCol && range.getStartRow() <= startRow) {
                    int row = this.sizeInfo.getStartRow() + rowCount;
                    if (row > 1048575) {
                        return true;
                    }
                    FillRangeInfo.setStartRow(row, ast);
                    if (this.sizeInfo.getEndRow() != -1) {
                        int altRow = this.sizeInfo.getEndRow() + rowCount;
                        if (altRow > 1048575) {
                            return true;
                        }
                        FillRangeInfo.setEndRow(altRow, ast);
                    }
                    ret = false;
                    break;
                }
                if (!this.fillForward && range.getStartCol() <= startCol && range.getEndCol() >= endCol && range.getEndRow() < startRow) {
                    FillRangeInfo.setStartRow(this.sizeInfo.getStartRow() - rowCount, ast);
                    if (this.sizeInfo.getEndRow() != -1) {
                        FillRangeInfo.setEndRow(this.sizeInfo.getEndRow() - rowCount, ast);
                    }
                    ret = false;
                    break;
                }
                ret = true;
                break;
            }
            case MODE_RIGHT: {
                int startRow = ref.startRow;
                int startCol = ref.startColumn;
                int endRow = ref.endRow;
                int endCol = ref.endColumn;
                // RIGHT mirrors LEFT across rows, but its forward case needs the range to start
                // strictly left of the reference.
                if (endCol < range.getStartCol() || range.getEndRow() < startRow || range.getStartRow() > endRow) {
                    return false;
                }
                if (this.fillForward && range.getStartRow() <= startRow && range.getEndRow() >= endRow && range.getStartCol() < startCol) {
                    int col = this.sizeInfo.getStartCol() + colCount;
                    if (col > 16383) {
                        return true;
                    }
                    FillRangeInfo.setStartCol(col, ast);
                    if (this.sizeInfo.getEndCol() != -1) {
                        int altCol = this.sizeInfo.getEndCol() + colCount;
                        if (altCol > 16383) {
                            return true;
                        }
                        FillRangeInfo.setEndCol(altCol, ast);
                    }
                    ret = false;
                    break;
                }
                if (!this.fillForward && range.getStartRow() <= startRow && range.getEndRow() >= endRow && range.getEndCol() < startCol) {
                    FillRangeInfo.setStartCol(this.sizeInfo.getStartCol() - colCount, ast);
                    if (this.sizeInfo.getEndCol() != -1) {
                        FillRangeInfo.setEndCol(this.sizeInfo.getEndCol() - colCount, ast);
                    }
                    ret = false;
                    break;
                }
                ret = true;
                break;
            }
            // Any mode outside the four, including -1 before prepareFill, returns true.
            default: {
                return true;
            }
        }
        return ret;
    }

    private void fillWhole(CellArea cellArea) {
        this.copyCells(cellArea);
    }

    /**
     * Rebuilds each cell still tagged with the area's id from the area's format, offset from the
     * area's origin by the cell's own row and column distance. The area is recalculated with false
     * before the loop, and each new cell with true once it is stored.
     */
    public void copyCells(CellArea cellArea) {
        int id = cellArea.getLevel();
        CellRange range = cellArea.getBounds();
        int originRow = cellArea.getRow();
        int originCol = cellArea.getColumn();
        SheetModel2 sheet = cellArea.getSheet();
        FormulaRecalc.recalcAt((SheetContent)sheet, cellArea.getLeft(), cellArea.getTop(), cellArea, false);
        for (int row = range.startRow; row <= range.endRow; ++row) {
            for (int col = range.startColumn; col <= range.endColumn; ++col) {
                SheetStorage attr;
                Object object = sheet.getCellObject2(row, col);
                if (!(object instanceof SheetStorage) || (attr = (SheetStorage)object).getSize() != 1 || attr.getCount() != id) continue;
                SheetStorage newCell = CellDrawing.buildSelection(cellArea.getFormat(), col - originCol, row - originRow, sheet, row, col, true);
                // Flag 16384 is carried over to the new cell, which is then queued with
                // RecalcController.
                if (attr.hasFlag(16384)) {
                    newCell.setValid(true, 16384);
                    RecalcController.enqueueCell(sheet, (CellValue)newCell);
                }
                // The old cell's payload is copied before the new cell replaces it in the sheet.
                CellStyleHelper.copyPayload(newCell, attr.getPayload());
                sheet.setCellObject(row, col, newCell);
                FormulaRecalc.recalcAt((SheetContent)sheet, row, col, newCell, true);
            }
        }
    }

    /**
     * Linear scan of indices from the end; repeated entries do not change the result.
     */
    public boolean containsColumn(int colIndex) {
        for (int i = this.indices.length - 1; i >= 0; --i) {
            if (this.indices[i] != colIndex) continue;
            return true;
        }
        return false;
    }

    /**
     * An end of -1 means a single index. A reversed pair is swapped by arithmetic: start 5, end 2
     * becomes end 7, then start 2, end 5. Every index in the span must be recorded.
     */
    private boolean allColumnsIn(int startIndex, int endIndex) {
        if (endIndex == -1) {
            endIndex = startIndex;
        }
        if (endIndex < startIndex) {
            endIndex += startIndex;
            startIndex = endIndex - startIndex;
            endIndex -= startIndex;
        }
        for (int i = startIndex; i <= endIndex; ++i) {
            if (this.containsColumn(i)) continue;
            return false;
        }
        return true;
    }

    /**
     * Returns the shared scratch itself, so callers read and change the same object applyCellFill
     * uses.
     */
    public FillRangeInfo getState() {
        return this.sizeInfo;
    }
}
