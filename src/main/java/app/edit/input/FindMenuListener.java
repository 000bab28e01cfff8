/*
 * Splices a menu item's action command into one of two fields of the shared dialog, using static
 * state on FindReplaceDialog2 for the target field and the range to replace. The field's text is
 * then copied back into the matching static pattern, and the dialog's buttons are refreshed.
 */
package app.edit.input;

import emo.ebeans.EMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inserts the chosen menu item's action command into the find or replace field, selected by the
 * static findFocused flag.
 */
class FindMenuListener implements ActionListener {

    public FindMenuListener(FindReplaceDialog2 dia) {
        dialog = dia;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes every event source is an EMenuItem; any other source throws
        // ClassCastException.
        EMenuItem t = (EMenuItem) e.getSource();
        String c = t.getActionCommand();
        if (FindReplaceDialog2.findFocused) {
            // Both branches pass the same static savedStart and savedEnd range to insertText.
            dialog.findField.insertText(c, FindReplaceDialog2.savedStart, FindReplaceDialog2.savedEnd, null);
            dialog.findField.setMode(-129);
            dialog.findField.setVerifyInputWhenFocusTarget(true);
            dialog.findField.requestFocus();
            // The text is read after the insertion, so the stored pattern includes the inserted
            // command.
            FindReplaceDialog2.findPattern = dialog.findField.getText();
        } else {
            dialog.replaceField.insertText(c, FindReplaceDialog2.savedStart, FindReplaceDialog2.savedEnd, null);
            dialog.replaceField.setMode(-129);
            dialog.replaceField.setVerifyInputWhenFocusTarget(true);
            dialog.replaceField.requestFocus();
            FindReplaceDialog2.replacePattern = dialog.replaceField.getText();
        }
        // This runs after either branch, so the button state sees the updated field and pattern.
        dialog.updateButtonsState();
    }

    FindReplaceDialog2 dialog;
}
