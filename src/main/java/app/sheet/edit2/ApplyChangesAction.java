/*
 * Undoable command that swaps cell areas held in sheet object slots and moves cells from one
 * object index to another, recalculating formulas around each change. Undo and redo both run
 * apply. For each stored area, apply exchanges it with the area currently in its slot and keeps
 * the one it displaced, so undo and redo calls must alternate for the stored state to stay
 * correct. Ranges are handled only after all areas, and the direction of the call decides which
 * index is the source and which is the target.
 */
package app.sheet.edit2;

import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import app.names.RangeSelection;
import sheet.edit.Command;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetContent;

class ApplyChangesAction extends Command {
    final AutoFillTask owner;
    private CellArea[] cells;
    private RangeEntry[] ranges;

    /**
     * Both arrays are cloned because apply writes the displaced areas back into cells, and the
     * caller's array is left untouched. The clones are shallow, so the areas themselves are
     * shared.
     */
    ApplyChangesAction(AutoFillTask owner, CellArea[] cellAreas, RangeEntry[] rangeEntries) {
        this.owner = owner;
        this.cells = (CellArea[]) cellAreas.clone();
        this.ranges = (RangeEntry[]) rangeEntries.clone();
    }

    @Override
    public boolean undo() {
        // When the base command refuses the undo, nothing is applied and false is returned.
        if (!super.undo()) {
            return false;
        }
        this.apply(false);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.apply(true);
        return true;
    }

    private void apply(boolean redo) {
        int n = this.cells.length;
        for (int i = 0; i < n; ++i) {
            CellArea newArea = this.cells[i];
            SheetModel2 sd = newArea.getSheet();
            // Areas on sheets whose getParent is null are skipped, and their stored entry stays as
            // it was for the next call.
            if (sd.getParent() == null) continue;
            // getLevel gives the slot index, and the area already in that slot is the one being
            // replaced.
            int areaIndex = newArea.getLevel();
            CellArea oldArea = sd.getObject(areaIndex);
            // The old area is recalculated with false before it leaves its slot, and the new one
            // with true once it is installed. copyCellState moves state from old to new between
            // the two steps.
            FormulaRecalc.recalcAt((SheetContent) sd, oldArea.getLeft(), oldArea.getTop(), oldArea, false);
            AutoFillTask.copyCellState((RangeSelection) oldArea, (RangeSelection) newArea, false);
            sd.setObject(areaIndex, newArea);
            FormulaRecalc.recalcAt((SheetContent) sd, newArea.getLeft(), newArea.getTop(), newArea, true);
            int hasDrawing = 0;
            // A true result from either hasDrawing call triggers a refresh: of the new area on
            // redo and of the old area on undo.
            if (CellDrawing.hasDrawing(sd, newArea.getArea(), true)) {
                hasDrawing = 1;
            } else if (CellDrawing.hasDrawing(sd, newArea.getArea(), false)) {
                hasDrawing = 1;
            }
            if (hasDrawing != 0) {
                this.owner.refreshRange(sd, redo ? newArea : oldArea);
            }
            // Storing the displaced area here makes the next apply put it back.
            this.cells[i] = oldArea;
        }
        n = this.ranges.length;
        for (int i = 0; i < n; ++i) {
            int startColumn;
            RangeEntry rangeEntry = this.ranges[i];
            SheetModel2 sd = rangeEntry.sheet;
            if (sd.getParent() == null) continue;
            // Redo moves cells from toIndex to fromIndex and undo does the reverse. For example,
            // fromIndex 3 and toIndex 5 give source 5 and target 3 on redo.
            int sourceIndex = redo ? rangeEntry.toIndex : rangeEntry.fromIndex;
            int targetIndex = redo ? rangeEntry.fromIndex : rangeEntry.toIndex;
            RangeSelection rangeSelection = (RangeSelection) sd.getObject(sourceIndex);
            RangeSelection rangeSelection2 = (RangeSelection) sd.getObject(targetIndex);
            int hasDrawing = 0;
            if (CellDrawing.hasDrawing(sd, rangeSelection2.getArea(), true)) {
                hasDrawing = 1;
            } else if (CellDrawing.hasDrawing(sd, rangeSelection2.getArea(), false)) {
                hasDrawing = 1;
            }
            CellRange cellRange = rangeEntry.range;
            int startRow = cellRange.getStartRow();
            startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            for (int j = startRow; j <= endRow; ++j) {
                for (int k = startColumn; k <= endColumn; ++k) {
                    Object value = sd.getCellObject(j, k);
                    if (!(value instanceof SheetStorage)) continue;
                    SheetStorage cell = (SheetStorage) value;
                    // Only cells of size 1 whose count equals the source index are moved. Their
                    // content is pushed to the recalc controller only when the target area has a
                    // drawing.
                    if (cell.getSize() != 1 || cell.getCount() != sourceIndex) continue;
                    cell.setCount(targetIndex);
                    if (hasDrawing == 0) continue;
                    RecalcController.setCellContent(sd, j, k, cell);
                }
            }
            // Cell state is copied only when the source is merged and the target is not.
            if (rangeSelection.merged && !rangeSelection2.merged) {
                AutoFillTask.copyCellState(rangeSelection, rangeSelection2, true);
            }
            // Redo recalculates the source area with false, and undo recalculates the target area
            // with true.
            if (redo) {
                FormulaRecalc.recalcAt((SheetContent) sd, rangeSelection.getLeft(), rangeSelection.getTop(), rangeSelection, false);
                continue;
            }
            FormulaRecalc.recalcAt((SheetContent) sd, rangeSelection2.getLeft(), rangeSelection2.getTop(), rangeSelection2, true);
        }
    }
}
