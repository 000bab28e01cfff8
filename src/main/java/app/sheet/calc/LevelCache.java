package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One level of a TiledCache: the sheet is cut into tiles of the level's size (TiledCache.xShifts
 * and yShifts) and every range of the level lies within one tile, so the ranges are kept by the
 * tile that holds them.
 */
class LevelCache {
    private final int xShift;
    private final int yShift;
    private final HashMap<Long, List<FrameEdge>> tiles = new HashMap<Long, List<FrameEdge>>();

    LevelCache(int level) {
        xShift = TiledCache.xShifts[level];
        yShift = TiledCache.yShifts[level];
    }

    private Long tileOf(int row, int col) {
        return Long.valueOf((long) (row >> xShift) << 32 | (col >> yShift) & 0xffffffffL);
    }

    /** Registers the range with the dependents of frame; a range already held takes them over. */
    void add(CellRange range, FrameEdge frame, boolean force) {
        Long tile = tileOf(range.getStartRow(), range.getStartColumn());
        List<FrameEdge> entries = tiles.get(tile);
        if (entries == null) {
            entries = new ArrayList<FrameEdge>();
            tiles.put(tile, entries);
        }
        FrameEdge held = FrameEdge.findIn(entries, range);
        if (held == null) {
            entries.add(frame);
        } else {
            held.merge(frame, force);
        }
    }

    /** Takes the dependent off the range, and the range out once nothing depends on it. */
    void remove(CellRange range, SheetModel2 sheet, ViewState payload) {
        Long tile = tileOf(range.getStartRow(), range.getStartColumn());
        List<FrameEdge> entries = tiles.get(tile);
        FrameEdge held = FrameEdge.findIn(entries, range);
        if (held != null && held.remove(sheet, payload)) {
            entries.remove(held);
            if (entries.isEmpty()) {
                tiles.remove(tile);
            }
        }
    }

    /** Adds to out every registered range that meets range. */
    void collect(CellRange range, ArrayList out) {
        long rowTiles = (range.getEndRow() >> xShift) - (range.getStartRow() >> xShift) + 1L;
        long colTiles = (range.getEndColumn() >> yShift) - (range.getStartColumn() >> yShift) + 1L;
        if (rowTiles * colTiles > tiles.size()) {
            for (List<FrameEdge> entries : tiles.values()) {
                collect(entries, range, out);
            }
            return;
        }
        for (int r = range.getStartRow() >> xShift; r <= range.getEndRow() >> xShift; r++) {
            for (int c = range.getStartColumn() >> yShift; c <= range.getEndColumn() >> yShift; c++) {
                collect(tiles.get(tileOf(r << xShift, c << yShift)), range, out);
            }
        }
    }

    private static void collect(List<FrameEdge> entries, CellRange range, ArrayList out) {
        if (entries != null) {
            for (FrameEdge entry : entries) {
                if (entry.range.intersects(range)) {
                    out.add(entry);
                }
            }
        }
    }

    /** Adds to out every registered range that holds the cell. */
    void collectAt(int row, int col, ArrayList out) {
        List<FrameEdge> entries = tiles.get(tileOf(row, col));
        if (entries != null) {
            for (FrameEdge entry : entries) {
                if (entry.range.contains(row, col)) {
                    out.add(entry);
                }
            }
        }
    }

    /** Whether a registered range holds all of range. */
    boolean contains(CellRange range) {
        List<FrameEdge> entries = tiles.get(tileOf(range.getStartRow(), range.getStartColumn()));
        if (entries != null) {
            for (FrameEdge entry : entries) {
                if (entry.range.contains(range)) {
                    return true;
                }
            }
        }
        return false;
    }
}
