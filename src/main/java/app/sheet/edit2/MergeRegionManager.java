package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import sheet.edit.CompoundEdit;

import java.util.Vector;

/**
 * The merged cell regions of one sheet: the sheet's extension in slot 2. Each region is a
 * CellRange whose cells show as one; changes go into the given CompoundEdit as undo steps.
 * Region types of a cell ({@link #getMergeType}): 0 in a region of one row and several columns,
 * 1 in one of several rows and one column, 2 in one of several rows and columns, 3 in none.
 */
public class MergeRegionManager extends SheetEventAdapter {

    /** The slot of the sheet's extensions that holds its merges. */
    public static final int LAYOUT_MODE = 2;

    /** The sheet change flag sent when the merges change. */
    static final long MERGES_CHANGED = 4096L;

    /** The merged regions (CellRange), in the order they were made. */
    Vector merges = new Vector();

    final SheetModel2 sheet;

    private boolean batching;
    private boolean pending;

    /** Makes the merge list of a sheet and registers it as the sheet's extension in slot 2. */
    public MergeRegionManager(SheetModel2 sheet) {
        this.sheet = sheet;
        sheet.addOperations(this);
    }

    // ---------------------------------------------------------------- the list

    public Vector getMerges() {
        return merges;
    }

    /** Replaces every region at once (a sheet being loaded, or regions pasted in). */
    public void setMerges(Vector list) {
        merges = list != null ? list : new Vector();
        changed();
    }

    /**
     * While batching, the sheet hears of no change; the change it missed is sent when batching
     * ends.
     */
    public void setBatching(boolean batching) {
        this.batching = batching;
        if (!batching && pending) {
            changed();
        }
    }

    // ---------------------------------------------------------------- lookups

    /** The region that holds a cell, or null. */
    public CellRange findMergeAt(int row, int col) {
        for (int i = merges.size() - 1; i >= 0; i--) {
            CellRange r = (CellRange) merges.get(i);
            if (r.contains(row, col)) {
                return r;
            }
        }
        return null;
    }

    public boolean containsMerge(int row, int col) {
        return findMergeAt(row, col) != null;
    }

    /** Whether some region takes in cells of the row. */
    public boolean coversRow(int row) {
        for (int i = 0; i < merges.size(); i++) {
            CellRange r = (CellRange) merges.get(i);
            if (r.getStartRow() <= row && row <= r.getEndRow()) {
                return true;
            }
        }
        return false;
    }

    /** The regions that share a cell with the given range, or null when none does. */
    public Vector getMergesIn(int row, int col, int lastRow, int lastCol) {
        Vector out = null;
        for (int i = 0; i < merges.size(); i++) {
            CellRange r = (CellRange) merges.get(i);
            if (r.intersects(row, col, lastRow, lastCol)) {
                if (out == null) {
                    out = new Vector();
                }
                out.add(r);
            }
        }
        return out;
    }

    /** The first region that shares a cell with the given range, or null. */
    public CellRange getRegion(int row, int col, int lastRow, int lastCol) {
        for (int i = 0; i < merges.size(); i++) {
            CellRange r = (CellRange) merges.get(i);
            if (r.intersects(row, col, lastRow, lastCol)) {
                return r;
            }
        }
        return null;
    }

    /** The type of region a cell lies in (see the class comment). */
    public int getMergeType(int row, int col) {
        CellRange r = findMergeAt(row, col);
        if (r == null) {
            return 3;
        }
        if (r.getStartRow() == r.getEndRow()) {
            return 0;
        }
        return r.getStartColumn() == r.getEndColumn() ? 1 : 2;
    }

    // ---------------------------------------------------------------- merging

    /**
     * Merges each range, after unmerging what it overlaps; with across set each row of a range
     * becomes a region of its own.
     */
    public void resetMergeRects(CellRange[] ranges, boolean across, CompoundEdit edit) {
        if (ranges == null) {
            return;
        }
        removeMergeRects(ranges, true, edit);
        Vector add = new Vector();
        for (int i = 0; i < ranges.length; i++) {
            CellRange r = ranges[i];
            if (r == null) {
                continue;
            }
            int lastRow = Math.max(r.getEndRow(), r.getStartRow());
            int lastCol = Math.max(r.getEndColumn(), r.getStartColumn());
            if (across) {
                for (int row = r.getStartRow(); row <= lastRow; row++) {
                    add.add(new CellRange(row, r.getStartColumn(), row, lastCol));
                }
            } else {
                add.add(new CellRange(r.getStartRow(), r.getStartColumn(), lastRow, lastCol));
            }
        }
        addMergeRects((CellRange[]) add.toArray(new CellRange[add.size()]), true, edit);
    }

    /** Merges one range (or, with across, each of its rows), as {@link #resetMergeRects} does. */
    public void mergeRange(int row, int col, int lastRow, int lastCol, boolean across, boolean noStyle, CompoundEdit edit) {
        resetMergeRects(new CellRange[] {new CellRange(row, col, lastRow, lastCol)}, across, edit);
    }

    /** Merges the rows x cols block whose first cell is (row, col). */
    public void refreshMergeRange(int row, int col, int rows, int cols, CompoundEdit edit) {
        if (rows > 0 && cols > 0 && (rows > 1 || cols > 1)) {
            mergeRange(row, col, row + rows - 1, col + cols - 1, false, true, edit);
        }
    }

    /**
     * Adds the ranges as regions, as they are: one cell ranges and ranges already there are
     * passed over. The cell contents are left alone.
     */
    public void addMergeRects(CellRange[] ranges, boolean noStyle, CompoundEdit edit) {
        boolean done = false;
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            CellRange r = ranges[i];
            if (r == null || r.getCellCount() < 2 || merges.contains(r)) {
                continue;
            }
            CellRange region = new CellRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            merges.add(region);
            if (edit != null) {
                edit.add(new ListMembershipAction(this, region, 1));
            }
            done = true;
        }
        if (done) {
            changed();
        }
    }

    /**
     * Merges a range as the merge command does: the top left cell keeps its value, the other
     * cells are emptied, and the range becomes one region.
     */
    public void setMergeText(SheetModel2 sheet, CellRange range, CompoundEdit edit) {
        clearAllButFirst(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), edit);
        resetMergeRects(new CellRange[] {range}, false, edit);
    }

    /**
     * Merges, in each column of a range, every run of neighbouring cells that hold the same
     * value (empty cells end a run). True when a region was made.
     */
    public boolean mergeSameValueCells(SheetModel2 sheet, CellRange range, CompoundEdit edit) {
        Vector runs = new Vector();
        for (int col = range.getStartColumn(); col <= range.getEndColumn(); col++) {
            int start = range.getStartRow();
            Object value = sheet.getCellValue(start, col, false);
            for (int row = start + 1; row <= range.getEndRow() + 1; row++) {
                Object next = row <= range.getEndRow() ? sheet.getCellValue(row, col, false) : null;
                if (next == null || value == null || !next.equals(value)) {
                    if (value != null && row - 1 > start) {
                        runs.add(new CellRange(start, col, row - 1, col));
                    }
                    start = row;
                    value = next;
                }
            }
        }
        for (int i = 0; i < runs.size(); i++) {
            CellRange r = (CellRange) runs.get(i);
            clearAllButFirst(sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), edit);
        }
        CellRange[] all = (CellRange[]) runs.toArray(new CellRange[runs.size()]);
        resetMergeRects(all, false, edit);
        return all.length > 0;
    }

    // ---------------------------------------------------------------- unmerging

    /** Removes every region that shares a cell with one of the ranges. */
    public void removeMergeRects(CellRange[] ranges, boolean noStyle, CompoundEdit edit) {
        boolean done = false;
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            CellRange r = ranges[i];
            if (r == null) {
                continue;
            }
            int lastRow = Math.max(r.getEndRow(), r.getStartRow());
            int lastCol = Math.max(r.getEndColumn(), r.getStartColumn());
            for (int k = merges.size() - 1; k >= 0; k--) {
                CellRange region = (CellRange) merges.get(k);
                if (region.intersects(r.getStartRow(), r.getStartColumn(), lastRow, lastCol)) {
                    merges.remove(k);
                    if (edit != null) {
                        edit.add(new ListMembershipAction(this, region, 0));
                    }
                    done = true;
                }
            }
        }
        if (done) {
            changed();
        }
    }

    /**
     * Unmerges the regions the ranges touch, unless the sheet is protected: then the first range
     * comes back and nothing changes. Null when the regions were removed.
     */
    public Object tryRemoveMerges(CellRange[] ranges, boolean noStyle, CompoundEdit edit) {
        Object conflict = validateAutoFit(ranges, noStyle, true);
        if (conflict != null) {
            return conflict;
        }
        removeMergeRects(ranges, noStyle, edit);
        return null;
    }

    /**
     * Checks that the merges over the ranges may change: the first range comes back when the
     * sheet is protected, null when they may.
     */
    public Object validateAutoFit(CellRange[] ranges, boolean noStyle, boolean check) {
        if (ranges != null && ranges.length > 0 && sheet.isShapeSelected()) {
            return ranges[0];
        }
        return null;
    }

    public void unmergeRange(int row, int col, int lastRow, int lastCol, boolean noStyle, CompoundEdit edit) {
        removeMergeRects(new CellRange[] {new CellRange(row, col, lastRow, lastCol)}, noStyle, edit);
    }

    // ---------------------------------------------------------------- the sheet's extension

    public int getLayoutMode() {
        return LAYOUT_MODE;
    }

    /** Regions give cells no style of their own. */
    public void applyStyle(CalcEvent event, CompoundEdit edit) {
    }

    /** Regions give no value to cell events. */
    public Object fetchValue(CalcEvent event, boolean isSheet) {
        return null;
    }

    /** Regions hold no cell ids to compact when the sheet tidies its cells. */
    public void markFlags(int[] span, boolean[][] area) {
    }

    public void dispose() {
        merges.clear();
    }

    // ---------------------------------------------------------------- helpers

    private void clearAllButFirst(SheetModel2 sheet, int row, int col, int lastRow, int lastCol, CompoundEdit edit) {
        for (int r = row; r <= lastRow; r++) {
            for (int c = col; c <= lastCol; c++) {
                if ((r != row || c != col) && sheet.getCellValue(r, c, false) != null) {
                    sheet.setCellValueWith(r, c, null, edit);
                }
            }
        }
    }

    private void changed() {
        if (batching) {
            pending = true;
            return;
        }
        pending = false;
        sheet.markDirty(MERGES_CHANGED);
    }
}
