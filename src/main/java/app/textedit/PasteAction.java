/*
 * Key-bound action that runs paste on its EditTextArea, installed in that area's action map for
 * Ctrl+V.
 */
package app.textedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PasteAction extends AbstractAction {

    final EditTextArea editor;

    PasteAction(EditTextArea editor, String name) {
        super(name);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        editor.paste();
    }

}
