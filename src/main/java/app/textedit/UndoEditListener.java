/*
 * Adds every undoable edit reported by the document to the area's undoManager, which UndoAction
 * and RedoAction work from.
 */
package app.textedit;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

class UndoEditListener implements UndoableEditListener {

    final EditTextArea editor;

    UndoEditListener(EditTextArea editor) {
        this.editor = editor;
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        editor.undoManager.addEdit(e.getEdit());
    }


}
