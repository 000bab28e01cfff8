/*
 * Timer callback that lets the user pick a color from the screen and then replays a shape toolbar
 * command with it. A captured color is stored under the Timer.class property key and added to the
 * recent colors when the current context has application type 2. commandId is then re-run through
 * superPerform with selected index -1 and option 0.
 */
package app.shape.menu;

import app.capture.ScreenCaptureDialog;
import app.color.picker.RecentColors;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class DelayedColorListener implements ActionListener {
    final ShapeToolbarMethods owner;
    private final AppContext2 control;
    private final int commandId;

    DelayedColorListener(ShapeToolbarMethods owner, AppContext2 control, int commandId) {
        this.owner = owner;
        this.control = control;
        this.commandId = commandId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = new ScreenCaptureDialog(control.mainFrame).getColor();
        if (c != null) {
            control.putProperty(Timer.class, c);
            if (AppContext2.findContext(null).getApplicationType() == 2) {
                RecentColors.getInstance(AppContext2.findContext(null)).addRecentColor(c);
            }
            owner.superPerform(commandId, 0, null,
                    -1, 0);
        }
        // Always-on-top is cleared whether or not a color was captured.
        control.mainFrame.setAlwaysOnTop(false);
    }
}
