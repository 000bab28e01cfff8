/*
 * Key-bound action that runs copy on its EditTextArea, installed in that area's action map for
 * Ctrl+C.
 */
package app.textedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyAction extends AbstractAction {

    final EditTextArea editor;

    CopyAction(EditTextArea editor, String name) {
        super(name);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        editor.copy();
    }

}
