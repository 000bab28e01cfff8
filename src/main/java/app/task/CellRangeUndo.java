package app.task;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

import java.util.HashMap;
import java.util.Map;

/**
 * Undo step for a rectangle of cells, made before the cells change: undo puts back the cells the
 * rectangle held then, and redo those it held when undo ran. Only the used part of the sheet is
 * read, so a range of whole rows or columns costs no more than its filled cells.
 */
public class CellRangeUndo extends Command {

    private SheetModel2 sheet;
    private final int firstRow;
    private final int firstCol;
    private final int lastRow;
    private final int lastCol;
    /** The filled cells, keyed by row << 32 | column, before the edit and after it. */
    private Map<Long, CellData> before;
    private Map<Long, CellData> after;

    public CellRangeUndo(SheetModel2 sheet, int row0, int col0, int row1, int col1) {
        this.sheet = sheet;
        firstRow = Math.max(0, Math.min(row0, row1));
        firstCol = Math.max(0, Math.min(col0, col1));
        lastRow = Math.max(row0, row1);
        lastCol = Math.max(col0, col1);
        before = capture();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = capture();
        restore(before, after);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restore(after, capture());
        return true;
    }

    /** The filled cells of the range as they stand now. */
    private Map<Long, CellData> capture() {
        Map<Long, CellData> cells = new HashMap<>();
        int endRow = Math.min(lastRow, sheet.getLastRow());
        int endCol = Math.min(lastCol, sheet.getLastColumn());
        for (int r = firstRow; r <= endRow; r++) {
            for (int c = firstCol; c <= endCol; c++) {
                CellData cell = sheet.getCellObject(r, c);
                if (cell != null) {
                    cells.put(((long) r << 32) | c, cell);
                }
            }
        }
        return cells;
    }

    /** Puts the cells of target in place, emptying the cells of current that target lacks. */
    private void restore(Map<Long, CellData> target, Map<Long, CellData> current) {
        for (Long key : current.keySet()) {
            if (!target.containsKey(key)) {
                sheet.setCellObject((int) (key >> 32), (int) (long) key, null);
            }
        }
        for (Map.Entry<Long, CellData> e : target.entrySet()) {
            long key = e.getKey();
            if (current.get(key) != e.getValue()) {
                sheet.setCellObject((int) (key >> 32), (int) key, e.getValue());
            }
        }
        sheet.markDirty(2L);
    }

    @Override
    public void release() {
        super.release();
        sheet = null;
        before = null;
        after = null;
    }
}
