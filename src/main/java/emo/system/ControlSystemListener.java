package emo.system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Fires once, some time after a silent start preloaded the default template, and hands that
 * document to the system to open.
 */
class ControlSystemListener implements ActionListener {
    final ControlSystem system;

    ControlSystemListener(ControlSystem system) {
        this.system = system;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.system.flushPendingDocument();
    }
}
