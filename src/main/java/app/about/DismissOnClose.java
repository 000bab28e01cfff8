package app.about;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that dismisses a {@link FormulaInputDialog} when its
 * window is closing.
 */
class DismissOnClose extends WindowAdapter {
    /**
     * The dialog this listener closes; set once and never replaced.
     */
    final FormulaInputDialog owner;

    DismissOnClose(FormulaInputDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window goes through dismiss so the result is false and the sheet view is
        // released, the same as pressing cancel.
        owner.dismiss();
    }
}
