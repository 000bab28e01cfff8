/*
 * Listens on the new-sheet radio button and disables the dialog's range field, which the OK
 * handler does not read when a new sheet is chosen.
 */
package app.datasource.dialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableRangeListener implements ActionListener {
    final DataImportDialog dialog;
    DisableRangeListener(DataImportDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.rangeField.setEnabled(false);
    }
}
