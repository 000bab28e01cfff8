/*
 * Ctrl+Z action that reverts the last edit in the area's undoManager; when nothing can be undone,
 * or undo fails, the text is left as it is.
 */
package app.textedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

class UndoAction extends AbstractAction {

    final EditTextArea editor;

    UndoAction(EditTextArea editor, String name) {
        super(name);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (editor.undoManager.canUndo()) {
                editor.undoManager.undo();
            }
        } catch (CannotUndoException ex) {
        }
    }
}
