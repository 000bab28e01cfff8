/*
 * Inserts a menu item's action command into the find or replace editor. The target is chosen by
 * the panel's static isFindMode flag. The inserted text replaces the current selection in that
 * editor. The editor's full text is then copied back into the matching static field, searchText or
 * defaultText, and the panel refreshes its button states.
 */
package app.search;

import emo.ebeans.EMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener {
    FindReplacePanel owner;

    public MenuActionListener(FindReplacePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        EMenuItem item = (EMenuItem) e.getSource();
        String command = item.getActionCommand();
        long startPos;
        long endPos;
        if (FindReplacePanel.isFindMode) {
            startPos = this.owner.findCombo.editor.getSelectionStart();
            endPos = this.owner.findCombo.editor.getSelectionEnd();
            // When the selection is empty, start and end are equal, so the command is inserted at
            // the caret position without removing anything.
            this.owner.findCombo.editor.insertText(command, startPos, endPos, null);
            this.owner.findCombo.editor.setMode(-129);
            this.owner.findCombo.editor.setVerifyInputWhenFocusTarget(true);
            this.owner.findCombo.editor.requestFocus();
            FindReplacePanel.searchText = this.owner.findCombo.editor.getText();
        } else {
            startPos = this.owner.replaceCombo.editor.getSelectionStart();
            endPos = this.owner.replaceCombo.editor.getSelectionEnd();
            this.owner.replaceCombo.editor.insertText(command, startPos, endPos, null);
            this.owner.replaceCombo.editor.setMode(-129);
            this.owner.replaceCombo.editor.setVerifyInputWhenFocusTarget(true);
            this.owner.replaceCombo.editor.requestFocus();
            FindReplacePanel.defaultText = this.owner.replaceCombo.editor.getText();
        }

        // The button refresh runs after the static text is updated, so the button states reflect
        // the inserted text.
        this.owner.updateButtonStates();
    }
}
