package app.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the given main frame when an action fires.
 */
class HideDialogListener implements ActionListener {
    final MainFrame dialog;

    HideDialogListener(MainFrame dialogMainFrame) {
        dialog = dialogMainFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}
