package app.doc.util;

import sheet.edit.CompoundEdit;

/**
 * The undo edit that a text editor opens (beginEdit) around the changes it makes to its document:
 * it collects them as one step and, once undone or redone, has the editor show its text again.
 */
public class TextEditUndo extends CompoundEdit {
    /** The editor whose changes the edit holds; null once it is gone. */
    private TextEditor editor;

    public TextEditUndo(TextEditor editor) {
        this.editor = editor;
    }

    /** Sets the editor whose changes the edit holds, as the editor does when the edit closes. */
    public void setEditor(TextEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        refreshEditor();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        refreshEditor();
        return true;
    }

    @Override
    public void die() {
        super.die();
        editor = null;
    }

    /** Lays the editor's text out again and repaints it, unless the editor is disposed. */
    private void refreshEditor() {
        if (editor != null && !editor.isDisposed()) {
            editor.updateLayout();
            editor.repaintAll();
        }
    }
}
