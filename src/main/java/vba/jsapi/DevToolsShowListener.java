/*
 * Shows the dev-tools dialog when a ribbon button action fires: it makes the dialog visible,
 * raises it above other windows and repaints it, in that order.
 */
package vba.jsapi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DevToolsShowListener implements ActionListener {
    private final DevToolsDialog dialog;
    final JsRibbonButtonAction action;

    DevToolsShowListener(JsRibbonButtonAction action_, DevToolsDialog dialog_) {
        this.action = action_;
        this.dialog = dialog_;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(true);
        dialog.toFront();
        dialog.repaint();
    }

}
