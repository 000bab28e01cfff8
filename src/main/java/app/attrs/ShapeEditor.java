package app.attrs;

import app.doc.model.DocumentModel;
import emo.system.AppContext2;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An undo history over several documents: the recorded entries stand in {@link #edits}, oldest
 * first, and {@link #editIndex} separates the done entries (below it) from the undone ones that
 * can be redone (from it up). An edit handed to {@link #add(ActionList)} first waits as the
 * {@link #pendingEdit} of the running command, so the command can still patch it; committing
 * (or wrapping it under a name) moves it into the history and drops the undone entries above
 * {@link #editIndex}. Entries carry target strings, a two-character prefix followed by a document
 * id, by which the entries of one document are removed. A text editor's history (the text undo
 * manager, {@code new ShapeEditor(limit)}) keeps at most {@link #limit} entries; its named edits
 * wait in the {@link #buffer} until {@link #flush()} records them, and {@link #discard()} undoes
 * the edits not yet recorded (an abandoned preview).
 */
public class ShapeEditor extends CompoundEdit {
    /** The application whose documents the entries change. */
    protected AppContext2 appContext;
    /** The second constructor value, kept as the subclass passes it. */
    protected int kind;
    /** The document type the history serves; below zero for every document of the application. */
    protected int docType;
    /** Index of the entry the next commit goes to; entries from it up are undone. */
    protected int editIndex;
    /** The edit of the running command, not yet in the history, or null. */
    protected CompoundEdit pendingEdit;
    /** 1 while a pending edit waits to be committed, 0 otherwise. */
    protected int editState;
    /**
     * Entries may change different documents, so stepping resolves each entry's view; set for a
     * history that serves every document (docType below zero).
     */
    protected boolean multiView;
    /** True while an entry is being undone or redone; nothing is recorded then. */
    private boolean replaying;
    /** Most entries the history keeps; the oldest leave first when a commit passes it. */
    protected int limit = Integer.MAX_VALUE;
    /** Named edits of the running command waiting to be flushed into the history, or null. */
    protected EditBuffer buffer;
    /** Number of edits submitted to the buffer since the last flush. */
    protected int pendingCount;

    /** The edits submitted but not yet flushed into the history, oldest first. */
    public static class EditBuffer {
        private final List<ActionList> items = new ArrayList<ActionList>();

        public List<ActionList> getItems() {
            return this.items;
        }
    }

    /** A history of at most limit entries, not tied to an application. */
    public ShapeEditor(int limit) {
        this.limit = limit;
    }

    public ShapeEditor(AppContext2 appContext, int kind, int docType) {
        this.appContext = appContext;
        this.kind = kind;
        this.docType = docType;
        this.multiView = docType < 0;
    }

    /**
     * Takes edit as the pending edit of the running command; an edit that is not compound is held
     * in one. A pending edit still waiting is committed first, so each added edit becomes one entry.
     * @return false while an entry is undone or redone, or for null
     */
    @Override
    public synchronized boolean add(ActionList edit) {
        if (edit == null || !this.canRecord()) {
            return false;
        }
        if (this.pendingEdit != null && this.pendingEdit != edit) {
            this.commit();
        }
        this.pendingEdit = this.asCompound(edit);
        this.editState = 1;
        return true;
    }

    /**
     * Moves the buffered edits and then the pending edit into the history at editIndex, each one
     * entry; the undone entries above editIndex are dropped first, since they can no longer be
     * redone.
     */
    public synchronized void commit() {
        this.flush();
        CompoundEdit edit = this.pendingEdit;
        this.pendingEdit = null;
        this.editState = 0;
        if (edit != null) {
            this.record(edit);
        }
    }

    private void record(CompoundEdit edit) {
        if (edit.isInProgress()) {
            edit.end();
        }
        for (int i = this.edits.size() - 1; i >= this.editIndex && i >= 0; i--) {
            ((ActionList) this.edits.get(i)).die();
            this.edits.removeElementAt(i);
        }
        this.edits.add(edit);
        while (this.edits.size() > this.limit && this.edits.size() > 1) {
            ((ActionList) this.edits.get(0)).die();
            this.edits.removeElementAt(0);
        }
        this.editIndex = this.edits.size();
    }

    /** The history's entries, oldest first. */
    public Vector getEditList() {
        return this.edits;
    }

    /** True while the running command has an edit not yet committed. */
    public synchronized boolean isEditing() {
        return this.pendingEdit != null;
    }

    /**
     * Names the pending edit of the running command text (when given) and moves it into the
     * buffer, where it waits for {@link #flush()}.
     */
    public synchronized void submitText(String text) {
        if (this.pendingEdit == null) {
            return;
        }
        CompoundEdit edit = this.pendingEdit;
        this.pendingEdit = null;
        this.editState = 0;
        if (text != null) {
            edit.setName(text);
        }
        if (edit.isInProgress()) {
            edit.end();
        }
        if (this.buffer == null) {
            this.buffer = new EditBuffer();
        }
        this.buffer.getItems().add(edit);
        this.pendingCount++;
    }

    /** Folds compound into the pending edit of the running command, then submits it as text. */
    public synchronized void submitCompoundText(CompoundEdit compound, String text) {
        if (compound != null && this.pendingEdit != null && compound != this.pendingEdit) {
            this.pendingEdit.add(compound);
        }
        this.submitText(text);
    }

    /**
     * Moves the buffered edits into the history, oldest first, each one entry; the pending edit of
     * the running command stays pending.
     */
    public synchronized void flush() {
        if (this.buffer != null) {
            for (ActionList item : this.buffer.getItems()) {
                this.record(this.asCompound(item));
            }
            this.buffer.getItems().clear();
        }
        this.pendingCount = 0;
    }

    /** Closes the running command's step: its edit is submitted as text and flushed. */
    public void finishEdit(String text) {
        synchronized (this) {
            this.submitText(text);
            this.commit();
        }
    }

    /** Closes the running command's step under the name its edit already has. */
    public void finishEdit() {
        this.finishEdit(null);
    }

    /**
     * Abandons the running command's changes (a preview, say): the pending edit and then the
     * buffered edits, newest first, are undone and dropped; the history keeps its entries.
     */
    @Override
    public synchronized void discard() {
        if (this.pendingEdit != null) {
            CompoundEdit edit = this.pendingEdit;
            this.pendingEdit = null;
            if (edit.isInProgress()) {
                edit.end();
            }
            this.undoQuietly(edit);
        }
        this.editState = 0;
        if (this.buffer != null) {
            for (int i = this.buffer.getItems().size() - 1; i >= 0; i--) {
                this.undoQuietly(this.buffer.getItems().get(i));
            }
            this.buffer.getItems().clear();
        }
        this.pendingCount = 0;
    }

    private void undoQuietly(ActionList edit) {
        this.replaying = true;
        try {
            edit.undo();
        } finally {
            this.replaying = false;
        }
        edit.die();
    }

    /** Names the pending edit show (when given) and commits it. */
    public void wrapPending(String show) {
        synchronized (this) {
            if (this.pendingEdit != null && show != null) {
                this.pendingEdit.setName(show);
            }
            this.commit();
        }
    }

    /**
     * As wrapPending; edit, when there is no pending edit yet, becomes the entry. The subclass
     * folds edit into the pending edit itself. n, time and byUser are not kept by this base: no
     * caller reads them back from the history.
     */
    public void wrapPendingWith(String show, String n, long time, boolean byUser, ActionList edit) {
        synchronized (this) {
            if (this.pendingEdit == null && edit != null && this.canRecord()) {
                this.pendingEdit = this.asCompound(edit);
            }
            this.wrapPending(show);
        }
    }

    /** The pending edit of the running command, or null. */
    public synchronized CompoundEdit getPendingEdit() {
        return this.pendingEdit;
    }

    /** The newest done entry, the one an undo would undo, or null. */
    public synchronized ActionList getLastEdit() {
        int index = Math.min(this.editIndex, this.edits.size()) - 1;
        return index >= 0 ? (ActionList) this.edits.get(index) : null;
    }

    /** The edit the running command works on: the pending edit, else the newest done entry. */
    public synchronized ActionList getActiveEdit() {
        return this.pendingEdit != null ? this.pendingEdit : this.getLastEdit();
    }

    /** Drops the pending edit, the buffered edits and every entry. */
    @Override
    public synchronized void clear() {
        if (this.pendingEdit != null) {
            this.pendingEdit.die();
            this.pendingEdit = null;
        }
        this.editState = 0;
        if (this.buffer != null) {
            for (ActionList item : this.buffer.getItems()) {
                item.die();
            }
            this.buffer.getItems().clear();
        }
        this.pendingCount = 0;
        super.clear();
        this.editIndex = 0;
    }

    /** Nothing is recorded while an entry is being undone or redone. */
    public boolean canRecord() {
        return !this.replaying;
    }

    /** The entry a redo would redo, or null. */
    public synchronized ActionList nextForwardEdit() {
        this.commit();
        return this.editIndex >= 0 && this.editIndex < this.edits.size() ? (ActionList) this.edits.get(this.editIndex) : null;
    }

    /** The entry an undo would undo, or null. */
    public synchronized ActionList nextBackwardEdit() {
        this.commit();
        return this.getLastEdit();
    }

    /**
     * Redoes edit, which must stand at editIndex, and moves editIndex past it.
     * @return false when edit is not the next entry to redo or could not be redone
     */
    public synchronized boolean forwardEdit(ActionList edit) {
        if (edit == null || this.editIndex >= this.edits.size() || this.edits.get(this.editIndex) != edit) {
            return false;
        }
        this.replaying = true;
        try {
            if (!edit.redo()) {
                return false;
            }
        } finally {
            this.replaying = false;
        }
        this.editIndex++;
        return true;
    }

    /**
     * Undoes edit, which must stand just below editIndex, and moves editIndex down to it.
     * @return false when edit is not the next entry to undo or could not be undone
     */
    public synchronized boolean backwardEdit(ActionList edit) {
        if (edit == null || this.editIndex <= 0 || this.editIndex > this.edits.size()
                || this.edits.get(this.editIndex - 1) != edit) {
            return false;
        }
        this.replaying = true;
        try {
            if (!edit.undo()) {
                return false;
            }
        } finally {
            this.replaying = false;
        }
        this.editIndex--;
        return true;
    }

    /** Redoes the next undone entry. */
    public synchronized boolean forward() {
        ActionList edit = this.nextForwardEdit();
        return edit != null && this.forwardEdit(edit);
    }

    /** Undoes the newest done entry; a pending edit is committed first so it is the one undone. */
    public synchronized boolean backward() {
        ActionList edit = this.nextBackwardEdit();
        return edit != null && this.backwardEdit(edit);
    }

    /**
     * Drops the entries that can neither be undone nor redone any more, keeping editIndex on the
     * same entry.
     */
    public synchronized void refreshAll() {
        for (int i = this.edits.size() - 1; i >= 0; i--) {
            ActionList edit = (ActionList) this.edits.get(i);
            if (edit == null || !edit.canUndo() && !edit.canRedo()) {
                this.edits.removeElementAt(i);
                if (i < this.editIndex) {
                    this.editIndex--;
                }
            }
        }
    }

    /** Drops every entry with a target naming the document id, whatever its prefix. */
    public synchronized void removeEntry(String id) {
        for (int i = this.edits.size() - 1; i >= 0; i--) {
            ActionList edit = (ActionList) this.edits.get(i);
            if (edit != null && this.targets(edit, id, 2, null)) {
                this.removeAt(i);
            }
        }
    }

    /**
     * Drops every entry with a target whose characters after the first are the editType char and
     * the document id.
     */
    public synchronized void removeQuietly(String id, int editType) {
        for (int i = this.edits.size() - 1; i >= 0; i--) {
            ActionList edit = (ActionList) this.edits.get(i);
            if (edit != null && this.targets(edit, id, 1, Character.valueOf((char) editType))) {
                this.removeAt(i);
            }
        }
    }

    /** A document was removed: its entries leave the history. */
    public void onRemove(DocumentModel doc, String aId, int infoType) {
        this.removeEntry(aId);
    }

    private CompoundEdit asCompound(ActionList edit) {
        if (edit instanceof CompoundEdit) {
            return (CompoundEdit) edit;
        }
        CompoundEdit group = new CompoundEdit();
        group.add(edit);
        // The targets go along, so removeEntry and the subclass's lookups still find the entry.
        group.setExtraInfo(edit.getTargets());
        return group;
    }

    private boolean targets(ActionList edit, String id, int skip, Character code) {
        String[] targets = edit.getTargets();
        if (targets == null) {
            return false;
        }
        String match = code != null ? code.charValue() + id : id;
        for (String target : targets) {
            if (target != null && target.length() >= skip && target.substring(skip).equals(match)) {
                return true;
            }
        }
        return false;
    }

    private void removeAt(int index) {
        ((ActionList) this.edits.get(index)).discard();
        this.edits.removeElementAt(index);
        if (index < this.editIndex) {
            this.editIndex--;
        }
    }
}
