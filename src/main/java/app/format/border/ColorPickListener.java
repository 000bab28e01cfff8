/*
 * Lets the user pick a colour from a screen capture. On an action it opens a ScreenCaptureDialog,
 * and if a colour comes back it stores the colour in the context properties under the Timer.class
 * key before running the owner's command 509; a null colour does nothing.
 */
package app.format.border;

import emo.system.AppContext2;

import app.capture.ScreenCaptureDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import app.doc.menu.TableMenuHandler;

class ColorPickListener implements ActionListener {
    private final AppContext2 control;
    final TableMenuHandler owner;

    ColorPickListener(TableMenuHandler owner, AppContext2 control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ScreenCaptureDialog dialog = new ScreenCaptureDialog(this.control.context);
        Color color = dialog.getColor();
        if (color != null) {
            this.control.putProperty(Timer.class, color);
            this.owner.perform(509, 0, null, -1, 0);
        }
    }
}
