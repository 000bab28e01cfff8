package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The root of a TiledCache: the ranges that cross a tile edge at every finer level. The sheet is
 * cut into the coarsest tiles, and a range is kept under each such tile it covers.
 */
class RootCache {
    private final int xShift;
    private final int yShift;
    private final HashMap<Long, List<FrameEdge>> tiles = new HashMap<Long, List<FrameEdge>>();

    RootCache(int xShift, int yShift) {
        this.xShift = xShift;
        this.yShift = yShift;
    }

    private Long tileOf(int row, int col) {
        return Long.valueOf((long) (row >> xShift) << 32 | (col >> yShift) & 0xffffffffL);
    }

    /** Registers the range with the dependents of frame; a range already held takes them over. */
    void add(CellRange range, FrameEdge frame, boolean force) {
        FrameEdge held = FrameEdge.findIn(tiles.get(tileOf(range.getStartRow(), range.getStartColumn())), range);
        if (held != null) {
            held.merge(frame, force);
            return;
        }
        for (int r = range.getStartRow() >> xShift; r <= range.getEndRow() >> xShift; r++) {
            for (int c = range.getStartColumn() >> yShift; c <= range.getEndColumn() >> yShift; c++) {
                Long tile = tileOf(r << xShift, c << yShift);
                List<FrameEdge> entries = tiles.get(tile);
                if (entries == null) {
                    entries = new ArrayList<FrameEdge>();
                    tiles.put(tile, entries);
                }
                entries.add(frame);
            }
        }
    }

    /** Takes the dependent off the range, and the range out of every tile once nothing depends on it. */
    void remove(CellRange range, SheetModel2 sheet, ViewState payload) {
        FrameEdge held = FrameEdge.findIn(tiles.get(tileOf(range.getStartRow(), range.getStartColumn())), range);
        if (held == null || !held.remove(sheet, payload)) {
            return;
        }
        for (int r = range.getStartRow() >> xShift; r <= range.getEndRow() >> xShift; r++) {
            for (int c = range.getStartColumn() >> yShift; c <= range.getEndColumn() >> yShift; c++) {
                Long tile = tileOf(r << xShift, c << yShift);
                List<FrameEdge> entries = tiles.get(tile);
                if (entries != null) {
                    entries.remove(held);
                    if (entries.isEmpty()) {
                        tiles.remove(tile);
                    }
                }
            }
        }
    }

    /** Adds to out, once each, every registered range that meets range. */
    void collect(CellRange range, ArrayList out) {
        IdentityHashMap<FrameEdge, Boolean> seen = new IdentityHashMap<FrameEdge, Boolean>();
        for (List<FrameEdge> entries : tiles.values()) {
            for (FrameEdge entry : entries) {
                if (entry.range.intersects(range) && seen.put(entry, Boolean.TRUE) == null) {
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
