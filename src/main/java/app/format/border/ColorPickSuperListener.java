/*
 * Does the same colour pick as ColorPickListener but for a TableMenuHandler2 owner, calling
 * superPerform instead of perform. The colour is stored under the Timer.class key before command
 * 509 runs, and a null result from the dialog does nothing.
 */
package app.format.border;

import emo.system.AppContext2;

import app.capture.ScreenCaptureDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class ColorPickSuperListener implements ActionListener {
    private final AppContext2 control;
    final TableMenuHandler2 owner;

    ColorPickSuperListener(TableMenuHandler2 owner, AppContext2 control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ScreenCaptureDialog dialog = new ScreenCaptureDialog(this.control.context);
        Color color = dialog.getColor();
        if (color != null) {
            this.control.putProperty(Timer.class, color);
            this.owner.superPerform(509, 0, null, -1, 0);
        }
    }
}
