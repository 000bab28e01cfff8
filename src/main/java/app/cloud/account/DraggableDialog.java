/*
 * Dialog that the user moves by dragging anywhere on it. A press records where the pointer grabbed
 * the dialog, and each drag then moves the dialog so that this grab point stays under the pointer.
 */
package app.cloud.account;

import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class DraggableDialog extends EDialog
implements MouseListener,
MouseMotionListener {
    /**
     * Distance in screen pixels from the dialog's top-left corner to the press point, set by
     * mousePressed and read by mouseDragged; e.g. a dialog at (200,100) pressed at screen
     * (230,115) stores (30,15).
     */
    private int dragOffsetX;
    private int dragOffsetY;

    public DraggableDialog(Frame frame, boolean modal) {
        super(frame, modal);
        // The dialog loses its frame decorations unless OS_RELEASE is 0 or 4.
        if (UIConstants.OS_RELEASE != 0 && UIConstants.OS_RELEASE != 4) {
            this.setUndecorated(true);
        }
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    public DraggableDialog(Dialog dialog, boolean modal) {
        super(dialog, modal);
        if (UIConstants.OS_RELEASE != 0 && UIConstants.OS_RELEASE != 4) {
            this.setUndecorated(true);
        }
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point point = new Point(event.getPoint());
        // The event point is relative to the panel, so it is converted to screen coordinates to
        // match getX and getY.
        SwingUtilities.convertPointToScreen(point, this.panel);
        this.setLocation(point.x - this.dragOffsetX, point.y - this.dragOffsetY);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        Point point = new Point(event.getPoint());
        SwingUtilities.convertPointToScreen(point, this.panel);
        this.dragOffsetX = point.x - this.getX();
        this.dragOffsetY = point.y - this.getY();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }
}
