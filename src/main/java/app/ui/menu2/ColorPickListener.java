/*
 * Opens a screen-capture colour picker when an action fires. If a colour comes back, it is stored
 * in the application context under the Timer class key, and the owning format handler then reruns
 * the command number held by this listener, using fixed default arguments.
 */
package app.ui.menu2;

import app.capture.ScreenCaptureDialog;
import app.shape.menu.FormatCommandHandler;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class ColorPickListener implements ActionListener {
    final FormatCommandHandler owner;
    private final AppContext2 view;
    private final int command;

    ColorPickListener(FormatCommandHandler shapeMenuHandler, AppContext2 appContext2, int n) {
        this.owner = shapeMenuHandler;
        this.view = appContext2;
        this.command = n;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color color = new ScreenCaptureDialog(this.view.frame).getColor();
        // When the dialog returns null, neither the context property nor the command is touched.
        if (color != null) {
            // Store the picked colour, then rerun the command that requested it.
            this.view.putProperty(Timer.class, color);
            this.owner.perform(this.command, 0, null, -1, 0);
        }
    }
}
