/*
 * Key-bound action that runs cut on its EditTextArea, installed in that area's action map for
 * Ctrl+X.
 */
package app.textedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CutAction extends AbstractAction {

    final EditTextArea editor;

    CutAction(EditTextArea editor, String name) {
        super(name);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        editor.cut();
    }

}
