/*
 * Action listener that opens a screen-capture dialog over the host's main frame and, only when the
 * dialog returns a color, stores that color in the host under the Timer class key, then asks the
 * handler to perform command 522.
 */
package app.ui.menu2;

import app.capture.ScreenCaptureDialog;
import app.doc.menu.TextFormatActions;

import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class ColorTimerListener implements ActionListener {
	 private final AppContext2 host;

    final TextFormatActions handler;

    ColorTimerListener(TextFormatActions objectHandler, AppContext2 context) {
        handler = objectHandler;
        host = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        ScreenCaptureDialog dlg = new ScreenCaptureDialog(host.mainFrame);
        Color clr = dlg.getColor();
        if (clr != null) {
            host.putProperty(Timer.class, clr);
            handler.perform(522, 0, null, -1, 0);
        }
    }

}
