/*
 * Sorts painted cell ranges into levels by size so that later lookups search matching tiles. paint
 * either adds or removes a range. A range goes to one of levels 1 to 10, or to the root cache when
 * no level fits. collect, collectAt and contains query the root and every level created so far;
 * the root and the levels are created lazily.
 */
package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;

public class TiledCache {
    // Per-level tile sizes as bit shifts; a range goes to the finest level whose tile holds all of it.
    final static int [] xShifts = new int[]{20, 18, 16, 14, 12, 10, 9, 8, 7, 6, 5};
    /**
     * xShifts are applied to row numbers and yShifts to column numbers; index 0 sizes the root.
     */
    final static int [] yShifts = new int[]{14, 12, 10, 9, 8, 7, 6 ,5, 4, 3, 2};

    private RootCache root;
    private LevelCache[] levels;

    public void paint(CellRange paintedRange, SheetModel2 sheet, ViewState state, boolean add, boolean forceDraw) {
        if (add) {
            update(paintedRange, sheet, state, forceDraw);
        }
        else {
            remove(paintedRange, sheet, state);
        }
    }

    private void update(CellRange paintedRange, SheetModel2 sheet, ViewState view, boolean forceDraw) {
        // The FrameEdge is built before a level is chosen and is handed to whichever cache
        // receives the range.
        FrameEdge frame = new FrameEdge(paintedRange, sheet, view);
        int startRow = paintedRange.getStartRow();
        int endRow = paintedRange.getEndRow();
        int startCol = paintedRange.getStartColumn();
        int endCol = paintedRange.getEndColumn();

        int spanIndex = 0;
        // Scans from level 10, whose tiles are 32 rows by 4 columns. E.g. rows 0..40 fail level 10
        // because 40>>5 is 1, but at level 9 (shift 6) both ends give 0, so the range lands there
        // if its columns fit 8-wide tiles. Level 0 is never tried, so the root takes whatever
        // misses level 1.
        for (int i=10; i>0; i--) {
            int xShift = xShifts[i];
            int yShift = yShifts[i];
            if (startRow>>xShift == endRow>>xShift && startCol>>yShift == endCol>>yShift) {
                spanIndex = i;
                break;
            }
        }

        if (spanIndex == 0) {
            if (root == null) {
                root = new RootCache(xShifts[0], yShifts[0]);
            }
            root.add(paintedRange, frame, forceDraw);
        }
        else {
            if (levels == null) {
                // Eleven slots let the index equal the level number; slot 0 stays empty because
                // the root handles level 0.
                levels = new LevelCache[11];
            }
            LevelCache level = levels[spanIndex];
            if (level == null) {
                level = new LevelCache(spanIndex);
                levels[spanIndex] = level;
            }
            level.add(paintedRange, frame, forceDraw);
        }
    }

    private void remove(CellRange paintedRange, SheetModel2 sheet, ViewState view) {
        int startRow = paintedRange.getStartRow();
        int endRow = paintedRange.getEndRow();
        int startCol = paintedRange.getStartColumn();
        int endCol = paintedRange.getEndColumn();

        int spanIndex = 0;
        for (int i=10; i>0; i--) {
            int xShift = xShifts[i];
            int yShift = yShifts[i];
            if (startRow>>xShift == endRow>>xShift && startCol>>yShift == endCol>>yShift) {
                spanIndex = i;
                break;
            }
        }

        // Removal recomputes the same level as update, so it reaches the cache the range was added
        // to; if that cache was never created, there is nothing to remove.
        if (spanIndex == 0) {
            if (root == null) {
                return;
            }
            root.remove(paintedRange, sheet, view);
        }
        else {
            if (levels == null) {
                return;
            }
            LevelCache level = levels[spanIndex];
            if (level == null) {
                return;
            }
            level.remove(paintedRange, sheet, view);
        }
    }

    /**
     * The root's results come first, then levels 1 to 10 in order, all appended to the caller's
     * list.
     */
    public void collect(CellRange range, ArrayList out) {
        if (root != null) {
            root.collect(range, out);
        }

        if (levels == null) {
            return;
        }

        for (int i=1; i<= 10; i++) {
            LevelCache level = levels[i];
            if (level != null) {
                level.collect(range, out);
            }
        }
    }

    public void collectAt(int row, int col, ArrayList out) {
        if (root != null) {
            root.collectAt(row, col, out);
        }

        if (levels == null) {
            return;
        }
        for (int i=1; i<= 10; i++) {
            LevelCache level = levels[i];
            if (level != null) {
                level.collectAt(row, col, out);
            }
        }
    }

    public boolean contains(CellRange range) {
        if (root != null && root.contains(range)) {
            return true;
        }
        if (levels == null) {
            return false;
        }

        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();

        for (int i=1; i<= 10; i++) {
            LevelCache level = levels[i];
            if (level != null) {
                int xShift = xShifts[i];
                int yShift = yShifts[i];
                // Levels run from coarse to fine with shrinking tiles, so once the range spans two
                // tiles at an existing level, no finer level can hold it and the search stops.
                if (startRow>>xShift != endRow>>xShift || startCol>>yShift != endCol>>yShift) {
                    return false;
                }
                if (level.contains(range)) {
                    return true;
                }
            }
        }
        return false;
    }

}
