package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.List;

/**
 * A range registered in a sheet's dependency cache (TiledCache) with the chain of dependents that
 * registered it. A dependent given with a sheet lies on that other sheet (SheetEdge); one given
 * without lies on the sheet of the cache.
 */
class FrameEdge {
    final CellRange range;
    EdgeNode first;

    FrameEdge(CellRange range, SheetModel2 sheet, ViewState payload) {
        this.range = range;
        this.first = sheet == null ? new EdgeNode(payload) : new SheetEdge(payload, sheet);
    }

    private static SheetModel2 sheetOf(EdgeNode node) {
        return node instanceof SheetEdge ? ((SheetEdge) node).sheet : null;
    }

    /** Whether the dependent of the sheet (null for the cache's own sheet) is in the chain. */
    boolean holds(SheetModel2 sheet, ViewState payload) {
        for (EdgeNode node = first; node != null; node = node.next) {
            if (node.payload == payload && sheetOf(node) == sheet) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the dependents of other, registered on the same range, into this chain. A dependent
     * already held is taken again only when force is set.
     */
    void merge(FrameEdge other, boolean force) {
        EdgeNode node = other.first;
        while (node != null) {
            EdgeNode next = node.next;
            if (force || !holds(sheetOf(node), node.payload)) {
                node.next = first;
                first = node;
            }
            node = next;
        }
        other.first = null;
    }

    /** Unlinks the dependent from the chain; true when no dependent is left on the range. */
    boolean remove(SheetModel2 sheet, ViewState payload) {
        EdgeNode previous = null;
        for (EdgeNode node = first; node != null; previous = node, node = node.next) {
            if (node.payload == payload && sheetOf(node) == sheet) {
                if (previous == null) {
                    first = node.next;
                } else {
                    previous.next = node.next;
                }
                break;
            }
        }
        return first == null;
    }

    /** The entry of the list registered on exactly the range, or null. */
    static FrameEdge findIn(List<FrameEdge> entries, CellRange range) {
        if (entries != null) {
            for (FrameEdge entry : entries) {
                if (entry.range.equals(range)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
