/*
 * Ctrl+Y action that reapplies the last undone edit in the area's undoManager; when nothing can be
 * redone, or redo fails, the text is left as it is.
 */
package app.textedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class RedoAction extends AbstractAction {

    final EditTextArea editor;

    RedoAction(EditTextArea editor, String name) {
        super(name);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (editor.undoManager.canRedo()) {
                editor.undoManager.redo();
            }
        } catch (CannotRedoException ex) {
        }
    }




}
