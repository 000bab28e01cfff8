/*
 * Handles each action event by reading clipboard item 0 through the app context, then raises the
 * picture pane's repaint timer delay to at least 500 ms.
 */
package app.chart.axis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoRepaintListener implements ActionListener {
    final TexturePanel picturePane;

    private final emo.system.AppContext2 app;

    AutoRepaintListener(TexturePanel panel, emo.system.AppContext2 app) {
        this.picturePane = panel;
        this.app = app;
    }

    /**
     * Any exception from the clipboard read is swallowed, so the delay clamp still runs.
     */
    private void flushClipItem() {
        try {
            this.app.getClipBoard().getClipItem(this.app, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        flushClipItem();
        if (this.picturePane.repaintTimer.getDelay() < 500) {
            this.picturePane.repaintTimer.setDelay(500);
        }
    }
}
