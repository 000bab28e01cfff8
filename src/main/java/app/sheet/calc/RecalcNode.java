package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * One link of a chain of areas to recalculate: the sheet, the area of it, and the next link.
 * Nodes made for the chain come from a pool and go back to it once used ({@link #pooled}).
 */
public class RecalcNode {

    /** The next area of the chain, null at its end. */
    public RecalcNode next;

    /** The sheet the area lies on. */
    public SheetModel2 sheet;

    /** The area to recalculate. */
    public CellRange area;

    /** True for nodes that go back to the pool once released. */
    public boolean pooled;

    /** A pooled node with an empty area. */
    public RecalcNode() {
        this(null, null, new CellRange(), true);
    }

    public RecalcNode(RecalcNode next, SheetModel2 sheet, CellRange area, boolean pooled) {
        this.next = next;
        this.sheet = sheet;
        this.area = area != null ? area : new CellRange();
        this.pooled = pooled;
    }
}
