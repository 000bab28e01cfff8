/*
 * Runnable that sets the frame's extended state to 0, the normal state for an AWT frame, applies
 * the stored location, width and height, keeps the frame always on top and shows it.
 */
package app.shape.menu;

import emo.system.AppContext2;

import java.awt.Point;

class WindowBoundsRestorer implements Runnable {
    final FormatCommandHandler owner;
    private final AppContext2 frame;
    private final Point location;
    private final int width;
    private final int height;

    WindowBoundsRestorer(FormatCommandHandler owner, AppContext2 frame, Point loc, int windowWidth, int windowHeight) {
        this.owner = owner;
        this.frame = frame;
        this.location = loc;
        this.width = windowWidth;
        this.height = windowHeight;
    }

    @Override
    public void run() {
        // The normal state is set before setBounds so the stored bounds apply to a non-maximized
        // frame.
        frame.getFrame().setExtendedState(0);
        frame.getFrame().setBounds(location.x, location.y, width, height);
        frame.getFrame().setAlwaysOnTop(true);
        frame.getFrame().setVisible(true);
    }
}
