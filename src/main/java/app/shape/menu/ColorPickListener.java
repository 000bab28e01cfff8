/*
 * Action listener that asks a ScreenCaptureDialog for a color picked from the screen; a null
 * result does nothing. A picked color is stored as the frame property keyed by Timer.class, added
 * to recent colors when the context mode is 2, and then the menu command is rerun through the
 * owner's superPerform with command -1.
 */
package app.shape.menu;

import emo.system.AppContext2;

import app.capture.ScreenCaptureDialog;
import app.color.picker.RecentColors;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Timer;

/**
 * Picks a color from the screen, stores it and runs the menu command again.
 */
class ColorPickListener implements java.awt.event.ActionListener {
    final FormatCommandHandler owner;
    private final AppContext2 frame;
    private final int menuId;

    ColorPickListener(FormatCommandHandler owner, AppContext2 frame, int menuId) {
        this.owner = owner;
        this.frame = frame;
        this.menuId = menuId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = new ScreenCaptureDialog(frame.window).getColor();
        if (c != null) {
            frame.putProperty(Timer.class, c);
            if (AppContext2.findContext(null).getMode() == 2) {
                RecentColors.getInstance(AppContext2.findContext(null)).addRecentColor(c);
            }
            owner.superPerform(menuId, 0, null, -1, 0);
        }
    }
}
