/*
 * Listens on the existing-sheet radio button and re-enables the dialog's range field so a target
 * range can be typed.
 */
package app.datasource.dialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableRangeListener implements ActionListener {
    final DataImportDialog dialog;
    EnableRangeListener(DataImportDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.rangeField.setEnabled(true);
    }
}
