/*
 * Hides the owning handler's dialog when the one-shot timer from DialogHandler.showDialog fires,
 * and ignores a null dialog.
 */
package app.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogHideListener implements ActionListener {
        final DialogHandler owner;

    DialogHideListener(DialogHandler outer) {
        this.owner = outer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
            if (owner.dialog != null)
            owner.dialog.setVisible(false);
        }
    }
