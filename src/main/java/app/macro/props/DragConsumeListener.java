/*
 * Consumes each mouse drag event, marking it handled for later listeners; mouse moves are ignored.
 */
package app.macro.props;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class DragConsumeListener implements MouseMotionListener {

    @Override
    public void mouseDragged(MouseEvent event) {
        event.consume();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }
}
