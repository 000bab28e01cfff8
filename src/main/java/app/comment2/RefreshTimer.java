/*
 * A repeating Swing timer that holds a counter for periodic work on a dialog. Each tick saves the
 * model once at least six ticks have passed, and it repaints the canvas while
 * CommentManager.focusPending is set.
 */
package app.comment2;

import java.awt.event.ActionListener;

import javax.swing.Timer;

class RefreshTimer extends Timer {

    int tickCount = 0;
    final JalsaLioTextDialog editor;

    public RefreshTimer(JalsaLioTextDialog e, int delay, ActionListener al) {
        super(delay, al);
        this.editor = e;
        this.setRepeats(true);
    }

    public void tick() {
        // The counter is reset only after a save, so it keeps growing through drag, active-state
        // or no-save periods. The first save can come on the sixth tick, when the count exceeds 5.
        tickCount++;
        if (!editor.dragging
                && editor.chartNeedsSave
                && !editor.context.getModel().getState().isActive()
                && tickCount > 5) {
            editor.context.getModel().save();
            tickCount = 0;
        }
        if (CommentManager.focusPending) {
            JalsaLioTextDialog.current.canvasEditor.repaint();
        }
    }
}
