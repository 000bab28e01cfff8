/*
 * Runs once from the side-colour menu's timer: opens a screen capture dialog and, if a colour
 * comes back, stores it on the app under Timer.class, records it as a recent colour in mode 2 and
 * re-runs ColorMenuAction.perform with p = -1 so perform reads the stored colour. A cancelled
 * capture does nothing.
 */
package app.fill2;

import app.capture.ScreenCaptureDialog;
import app.color.picker.RecentColors;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 延迟执行的取色监听器。
 */
class DelayedPerformListener implements ActionListener {
    
    private final AppContext2 view;
    private final int command;
    final ColorMenuAction owner;
    
    DelayedPerformListener(ColorMenuAction owner, AppContext2 view, int cmd) {
        this.owner = owner;
        this.view = view;
        this.command = cmd;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = new ScreenCaptureDialog(view.window).getColor();
        if (c != null) {
            view.property(Timer.class, c);
            if (AppContext2.findContext(null).getMode() == 2) {
                RecentColors.getInstance(AppContext2.findContext(null)).addRecentColor(c);
            }
            owner.perform(command, 0, null, null, -1, 0);
        }
    }
}
