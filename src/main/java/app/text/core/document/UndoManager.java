package app.text.core.document;

import app.attrs.HheaTable;
import app.doc.model.CommandListener;

import java.util.Vector;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

/**
 * The undo history of a text editor. It listens to the edits its document makes: while an edit
 * is open (beginEdit) they are collected into it, otherwise each is a step of its own. Open edits
 * nest; the outermost endEdit closes the edit and adds it to the history, dropping the steps that
 * had been undone.
 */
public class UndoManager implements CommandListener {
    private final Vector<ActionList> edits = new Vector<ActionList>();
    private int indexOfNextAdd;
    private CompoundEdit currentEdit;
    private int depth;

    @Override
    public void commandPerformed(Object event) {
        if (event instanceof HheaTable) {
            ActionList command = ((HheaTable) event).getCommand();
            if (currentEdit != null) {
                currentEdit.add(command);
            } else if (command != null) {
                push(command);
            }
        }
    }

    /** No kind of edit is kept from the history. */
    @Override
    public boolean isBlocked(int kind) {
        return false;
    }

    /** Opens change, which collects the edits the document makes until the matching endEdit. */
    public void beginEdit(CompoundEdit change) {
        if (currentEdit == null) {
            currentEdit = change;
            depth = 0;
        } else if (change != null && change != currentEdit) {
            currentEdit.add(change);
        }
        depth++;
    }

    /** The open edit, or null. */
    public CompoundEdit getCurrentEdit() {
        return currentEdit;
    }

    /** Closes one level of the open edit; the outermost names it presentationName and records it. */
    public void endEdit(String presentationName) {
        if (currentEdit == null) {
            return;
        }
        if (--depth > 0) {
            return;
        }
        CompoundEdit edit = currentEdit;
        currentEdit = null;
        depth = 0;
        if (presentationName != null) {
            edit.setName(presentationName);
        }
        edit.end();
        if (edit.hasEdits()) {
            push(edit);
        }
    }

    /**
     * Closes one level of the open edit as endEdit(String) does, naming it undoName (redoName where
     * that is null), with the caret offset it puts back, whether it is marked in the history, and
     * its extra info when info is given.
     */
    public void endEdit(String undoName, String redoName, long caretPos, boolean marked, String[] info) {
        CompoundEdit edit = currentEdit;
        if (edit == null) {
            return;
        }
        if (depth == 1) {
            edit.setOffset(caretPos);
            edit.setMarked(marked);
            if (info != null) {
                edit.setExtraInfo(info);
            }
        }
        endEdit(undoName != null ? undoName : redoName);
    }

    /** Records edit, named presentationName, as one step, or into the open edit. */
    public void addEdit(CompoundEdit edit, String presentationName) {
        if (edit == null) {
            return;
        }
        if (presentationName != null) {
            edit.setName(presentationName);
        }
        edit.end();
        if (currentEdit != null) {
            currentEdit.add(edit);
        } else {
            push(edit);
        }
    }

    /** Closes the edit left open, at every level, and records it. */
    public void flushPending() {
        if (currentEdit != null) {
            depth = 1;
            endEdit(currentEdit.getName());
        }
    }

    /** Undoes the last step done; nothing when no step is left to undo. */
    public void undoLast() {
        if (indexOfNextAdd > 0) {
            edits.get(--indexOfNextAdd).undo();
        }
    }

    /** Undoes the last count steps, last first, as far as the history goes. */
    public void undoCount(int count) {
        for (int i = 0; i < count && indexOfNextAdd > 0; i++) {
            undoLast();
        }
    }

    /** Does again the step undone last; nothing when no step is left to redo. */
    public void redoLast() {
        if (indexOfNextAdd < edits.size()) {
            edits.get(indexOfNextAdd++).redo();
        }
    }

    /** Does again the count steps undone last, in the order they were first done. */
    public void redoCount(int count) {
        for (int i = 0; i < count && indexOfNextAdd < edits.size(); i++) {
            redoLast();
        }
    }

    private void push(ActionList edit) {
        for (int i = edits.size() - 1; i >= indexOfNextAdd; i--) {
            edits.remove(i).die();
        }
        edits.add(edit);
        indexOfNextAdd = edits.size();
    }
}
