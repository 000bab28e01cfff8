package emo.system;

import java.awt.Frame;
import java.awt.Rectangle;

/**
 * Hides the frame of a context that stays resident after its last document closed, on the event
 * thread once the close is done. The frame keeps its state and bounds for its next showing, and
 * they are stored first when savePage is set.
 */
class HideWindowTask implements Runnable {
    final ControlSystem system;

    private final Frame frame;
    private final boolean savePage;

    HideWindowTask(ControlSystem system, Frame frame, boolean savePage) {
        this.system = system;
        this.frame = frame;
        this.savePage = savePage;
    }

    @Override
    public void run() {
        if (this.savePage && this.frame instanceof DocumentFrame) {
            ((DocumentFrame) this.frame).saveBounds();
        }
        int state = this.frame.getExtendedState();
        Rectangle bounds = this.frame.getBounds();
        this.frame.setVisible(false);
        if (state != this.frame.getExtendedState()) {
            this.frame.setExtendedState(state);
            this.frame.setBounds(bounds);
        }
    }
}
