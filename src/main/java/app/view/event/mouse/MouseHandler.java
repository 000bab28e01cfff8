package app.view.event.mouse;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles the mouse over one kind of object of a view: clicks on it, the cursor shown over it and
 * drags of it.
 */
public interface MouseHandler {

    /** Handles a click on the object, such as opening its context menu. */
    void handleClick(MouseEvent evt);

    /**
     * @param type the kind of the part under the mouse
     * @return the cursor type (a {@link java.awt.Cursor} constant) to show at the mouse location
     */
    int getCursorType(MouseEvent evt, int type);

    /**
     * Moves the dragged part of the given kind to the point.
     *
     * @param obj the part being dragged
     */
    void onDrag(Point mp, int type, Object obj);

    /** Whether the handler is in the middle of a mouse action. */
    boolean isActive();

    /** Ends any mouse action under way and clears its state. */
    void reset();
}
