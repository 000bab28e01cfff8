package app.doc.util;

import java.awt.geom.Point2D;

/**
 * The table state of one text editor: the table action type that BorderResolver.classifyEditAction
 * worked out for the selection (-1 when there is none), whether whole table cells are selected,
 * the anchor offset of a cell selection, the direction of a drag across cells and the point that
 * mouse positions are scaled into before they are tested against table borders.
 */
public class TableEditState {
    private int actionType = -1;
    private boolean tableSelection;
    private long anchor = -1L;
    /** Column direction of a drag across cells: 7 leftward, 3 rightward. */
    private int horizontalDirection;
    /** Row direction of a drag across cells: 1 upward, 5 downward. */
    private int verticalDirection;
    /** Shared with the callers, which scale the mouse point into it by the zoom. */
    private final Point2D.Float scaledPoint = new Point2D.Float();

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setTableSelection(boolean tableSelection) {
        this.tableSelection = tableSelection;
    }

    /** The offset where a cell selection starts. */
    public void setAnchor(long anchor) {
        this.anchor = anchor;
    }

    public void setHorizontalDirection(int direction) {
        this.horizontalDirection = direction;
    }

    public void setVerticalDirection(int direction) {
        this.verticalDirection = direction;
    }

    /** The point that mouse positions are scaled into; callers change it in place. */
    public Point2D.Float getScaledPoint() {
        return scaledPoint;
    }
}
