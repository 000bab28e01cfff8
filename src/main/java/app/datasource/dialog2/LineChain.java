package app.datasource.dialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineChain implements ActionListener {
    final HtmlImportDialog dialog;
    LineChain(HtmlImportDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The <PRE> sub-options follow the <PRE> checkbox each time it is toggled.
        dialog.updateEnabledState();
    }
}
