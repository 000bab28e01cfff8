/*
 * When fired, opens a screen-capture dialog over the main frame, and if it yields a color, stores
 * that color in the shared context under the Timer class key before running command 522 on the
 * held handler, which can then read it.
 */
package app.doc.menu;

import app.capture.ScreenCaptureDialog;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 颜色相关的定时处理
 */
class ColorTimerListener implements ActionListener {
    final TextFormatActions handler;
    private final AppContext2 frame;

    ColorTimerListener(TextFormatActions actions, AppContext2 context) {
        this.handler = actions;
        this.frame = context;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Color col = new ScreenCaptureDialog(frame.mainFrame).getColor();
        if (col != null) {
            frame.putKey(Timer.class, col);
            handler.perform(522, 0, null, -1, 0);
        }
    }

}
