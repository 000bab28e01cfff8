package app.api.edit.input;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles the input for a context menu of a table: the mouse press, the click dispatched with an
 * action, the drop at a point, whether it is active, and its release.
 */
public interface InputHandler {

    void mousePressed(MouseEvent event);

    void handleDrop(Point point, int type, Object data);

    int dispatchClick(MouseEvent event, int action);

    boolean isActive();

    void release();
}
