/*
 * One-shot timer callback started by ViewMenuActions.scheduleDelayedPerform. It opens the screen
 * color capture and, when a color comes back, stores it under the Timer.class property key and
 * re-runs commandId.
 */
package app.shape.menu;

import app.capture.ScreenCaptureDialog;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class DelayedPerformListener implements ActionListener {
    final ViewMenuActions owner;
    private final AppContext2 control;
    private final int commandId;

    DelayedPerformListener(ViewMenuActions owner, AppContext2 control, int commandId) {
        this.owner = owner;
        this.control = control;
        this.commandId = commandId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = new ScreenCaptureDialog(control.mainFrame).getColor();
        if (c != null) {
            control.putProperty(Timer.class, c);
            // Selected index -1 makes case 927 read the color back through the Timer.class key,
            // and option 1 makes it count as checked.
            owner.superPerform(commandId, 0, null,
                    -1, 1);
        }
    }
}
