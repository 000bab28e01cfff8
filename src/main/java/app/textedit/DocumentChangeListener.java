/*
 * Document listener that calls resizeToFit after every insert, removal or attribute change, so an
 * EditTextArea grows as its text grows.
 */
package app.textedit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    /**
     * Area whose size is kept in step with its own document.
     */
    final EditTextArea editor;

    DocumentChangeListener(EditTextArea editor) {
        this.editor = editor;
    }

    public void removeUpdate(DocumentEvent e) {
        editor.resizeToFit(e.getOffset(), e.getLength());
    }

    public void insertUpdate(DocumentEvent e) {
        editor.resizeToFit(e.getOffset(), e.getLength());
    }

    public void changedUpdate(DocumentEvent e) {
        editor.resizeToFit(e.getOffset(), e.getLength());
    }
}
