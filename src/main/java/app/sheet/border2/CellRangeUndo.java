/*
 * Undo step for the cell objects in a rectangle of a sheet. The constructor records the current
 * cells as oldValues. The redo state, newValues, comes either from an explicit captureRedo call or
 * from the first undo. Undo writes oldValues and redo writes newValues through restoreCell, then
 * marks the sheet dirty, activates it and selects the matching marker. Both then recalculate the
 * rectangle through RecalcController.applyRect.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.format2.DataSeries;
import app.sheet.edit.ProtectionHandler;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.DoorStateCache;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

public class CellRangeUndo extends Command {

    private SpreadsheetView context;
    private SheetModel2 sheet;
    private int firstRow;
    private int firstCol;
    private int rowCount;
    private int colCount;
    private Object[][] oldValues;
    private Object[][] newValues;
    /**
     * Only captureRedo sets this. Redo selects it after restoring the cells.
     */
    private CellRange redoMarker;
    private CellRange undoMarker;
    /**
     * When false, undo and redo skip writing cells and changing the selection, but still run the
     * recalculation.
     */
    private boolean notifyViews = true;

    public CellRangeUndo(SpreadsheetView context, SheetModel2 sheet, int firstRow, int firstCol, int lastRow, int lastCol, CellRange undoMarker) {
        this.context = context;
        this.sheet = sheet;
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.undoMarker = undoMarker;
        // The counts are inclusive, so firstRow must not exceed lastRow. For example, corners
        // (5,3) and (2,7) passed through the second constructor give rows 2–5 and columns 3–7, so
        // rowCount=4 and colCount=5.
        rowCount = lastRow - firstRow + 1;
        colCount = lastCol - firstCol + 1;
        snapshot();
    }

    /**
     * Undo step for the rectangle between two corners of a sheet, in the sheet's own view; the
     * cells it holds when undo runs are the ones redo puts back, and the rectangle is selected
     * after either.
     */
    public CellRangeUndo(SheetModel2 sheet, int row0, int col0, int row1, int col1) {
        this(sheet.getSpreadsheetView(), sheet, Math.min(row0, row1), Math.min(col0, col1),
                Math.max(row0, row1), Math.max(col0, col1), new CellRange(Math.min(row0, row1),
                Math.min(col0, col1), Math.max(row0, row1), Math.max(col0, col1)));
    }

    private void snapshot() {
        oldValues = new Object[rowCount][colCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                // Keeps the object references getCellObject returns for each cell.
                oldValues[r][c] = sheet.getCellObject(firstRow + r, firstCol + c);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // On the first undo without a prior captureRedo, the cells as they are now become the redo
        // state and undoMarker doubles as the redo selection. This has to happen before the old
        // values are written back.
        if (newValues == null) {
            captureRedo(undoMarker);
        }
        if (notifyViews) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < colCount; c++) {
                    restoreCell(firstRow + r, firstCol + c, oldValues[r][c]);
                }
            }
            sheet.markDirty(2L);
            context.activateSheet(sheet.getIndex());
            Vector _ranges = new Vector();
            _ranges.add(this.undoMarker);
            context.getActiveSheet().applySelections(_ranges, true);
        }

        // This runs whether or not notifyViews let the cells be written.
        RecalcController.applyRect(context, sheet, firstRow, firstCol,
                firstRow + rowCount - 1, firstCol + colCount - 1);

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Uses newValues as filled by an earlier undo or captureRedo.
        if (notifyViews) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < colCount; c++) {
                    restoreCell(firstRow + r, firstCol + c, newValues[r][c]);
                }
            }
            sheet.markDirty(2L);
            context.activateSheet(sheet.getIndex());
            Vector _ranges = new Vector();
            _ranges.add(this.redoMarker);
            context.getActiveSheet().applySelections(_ranges, true);
        }

        RecalcController.applyRect(context, sheet, firstRow, firstCol,
                firstRow + rowCount - 1, firstCol + colCount - 1);

        return true;
    }

    @Override
    public void dispose() {
        this.context = null;
        this.sheet = null;
        // newValues stands once captureRedo or the first undo has run; before that the arrays are
        // only dropped.
        for (int r = 0; newValues != null && r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                newValues[r][c] = null;
                oldValues[r][c] = null;
            }
        }
        oldValues = null;
        newValues = null;
        redoMarker = null;
        undoMarker = null;
    }

    /**
     * Call after the change has been applied, to record its result and the range redo should
     * select. A second call replaces the earlier capture.
     */
    public void captureRedo(CellRange redoMarker) {
        this.redoMarker = redoMarker;
        newValues = new Object[rowCount][colCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                newValues[r][c] = sheet.getCellObject(firstRow + r, firstCol + c);
            }
        }
    }

    private void restoreCell(int row, int col, Object value) {
        // Cells outside rows 0–1048575 or columns 0–16383 are skipped.
        if (row < 0 || row > 1048575 || col < 0 || col > 16383) {
            return;
        }
        ProtectionHandler prot = (ProtectionHandler) sheet.getOperations(0);
        // A cell is left unchanged when checkArea returns true.
        if (prot != null && prot.checkArea(row, col, row, row)) {
            return;
        }
        if (DoorStateCache.reportPointOpening(sheet, row, col)) {
            return;
        }
        Object current = sheet.getCellObject(row, col);
        // Cells that currently hold a DataSeries are never overwritten.
        if (current instanceof DataSeries) {
            return;
        }
        // The comparison is by reference, so an equal but distinct object is still written.
        if (current != value) {
            sheet.setCellValue(row, col, value);
        }
    }
}
