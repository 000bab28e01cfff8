package app.api.doc.input;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles the input for a context menu: the popup of a mouse event, the action chosen at a point,
 * whether it was dismissed, and its disposal.
 */
public interface InputHandler {

    void onPopup(MouseEvent mouseEvent);

    int onPopup(MouseEvent mouseEvent, int i);

    boolean isDismissed();

    void dispose();

    void onAction(Point point, int i, Object obj);
}
