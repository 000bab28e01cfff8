/*
 * Moves keyboard focus inside a FindReplacePanel according to a fixed action code. Code 0 chooses
 * between the find and replace editors, using the panel's static searchText and defaultText. Code
 * 1 focuses the locate field, and code 2 focuses the result list. Each target is checked for null,
 * and for code 0 also for visibility, before focus is requested, so a missing component means
 * nothing happens.
 */
package app.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FocusActionListener implements ActionListener {
    FindReplacePanel owner;
    int action;

    FocusActionListener(FindReplacePanel owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    public void actionPerformed(ActionEvent e) {
        if (this.owner != null) {
            switch (this.action) {
                case 0:
                    // Focus goes to the replace editor only when search text is present and
                    // replace text is empty. In every other case it goes to the find editor.
                    if (FindReplacePanel.searchText != null && FindReplacePanel.searchText.length() != 0 && !FindReplacePanel.searchText.equals("") && (FindReplacePanel.defaultText == null || FindReplacePanel.defaultText.length() <= 0 || FindReplacePanel.defaultText.equals(""))) {
                        if (this.owner.replaceCombo != null && this.owner.replaceCombo.isVisible() && this.owner.replaceCombo.editor != null) {
                            this.owner.replaceCombo.editor.requestFocus();
                        }
                    } else if (this.owner.findCombo != null && this.owner.findCombo.isVisible() && this.owner.findCombo.editor != null) {
                        this.owner.findCombo.editor.requestFocus();
                    }

                    // This runs after the choice above, so with three tabs and the first one
                    // selected, the find editor wins even if the replace editor was just focused.
                    if (this.owner.dialog != null && this.owner.dialog.tabbedPane != null && this.owner.dialog.tabbedPane.getTabCount() == 3 && this.owner.dialog.tabbedPane.getSelectedIndex() == 0 && this.owner.findCombo != null && this.owner.findCombo.isVisible() && this.owner.findCombo.editor != null) {
                        this.owner.findCombo.editor.requestFocus();
                    }
                    break;
                case 1:
                    // A code other than 0, 1 or 2 falls through the switch and does nothing.
                    if (this.owner.locateField != null) {
                        this.owner.locateField.requestFocus();
                    }
                    break;
                case 2:
                    if (this.owner.resultList != null) {
                        this.owner.resultList.requestFocus();
                    }
            }

        }
    }
}
