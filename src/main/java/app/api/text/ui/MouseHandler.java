package app.api.text.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles the mouse for a context menu of a text document: the popup, the check of a mouse event,
 * the action chosen at a point, whether it is visible, and its disposal.
 */
public interface MouseHandler {

    void handleAction(Point point, int type, Object data);

    void mousePopup(MouseEvent e);

    int checkMouse(MouseEvent e, int arg);

    boolean isVisible();

    void dispose();
}
