package app.attrs;

import emo.system.AppContext2;
import java.util.Vector;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

/**
 * The undo history of one document: the recorded edits stand in {@link #edits}, oldest first, and
 * {@link #indexOfNextAdd} separates the done edits (below it) from the undone ones that can be
 * redone (from it up). The manager stays in progress for its whole life, so it keeps collecting.
 * Plain undo and redo move over one entry; in step mode the subclass moves to the next significant
 * entry with {@link #editToBeUndone()}, {@link #undoTo(ActionList)} and their redo twins.
 * Edits made between {@link #startGroup(int)} and the matching {@link #endGroup(int)}, or while a
 * batch handed to {@link #addBatch(CompoundEdit)} is in progress, are collected in
 * {@link #openGroup} instead of the history.
 */
public abstract class AbstractUndoManager extends CompoundEdit {
    /** The application whose actions reflect this history. */
    protected AppContext2 owner;
    /** The kind of document the history belongs to. */
    protected int kind;
    /** The most entries kept; zero or less keeps all. */
    protected int limit;
    /** Index of the entry the next add goes to; entries from it up are undone. */
    protected int indexOfNextAdd;
    /** Undo and redo move to the next significant entry instead of one entry. */
    protected boolean stepMode;
    /** The group collecting edits since the outermost open startGroup, or null. */
    protected CompoundEdit openGroup;
    /** Changes notified since the last recorded command. */
    protected int pendingChanges;
    /**
     * Bits of the reasons the manager is busy: bit 1 while an undo or redo is under way (nothing is
     * recorded then), further bits while callers dispatch commands through the owner.
     */
    private int busyFlags;
    /** Number of startGroup calls not yet closed by endGroup. */
    private int groupDepth;

    protected AbstractUndoManager(AppContext2 owner, int kind, int limit) {
        this.owner = owner;
        this.kind = kind;
        this.limit = limit;
    }

    /** Drops every entry of the history. */
    public synchronized void discardAll() {
        for (int i = this.edits.size() - 1; i >= 0; i--) {
            ((ActionList) this.edits.get(i)).die();
        }
        this.edits.clear();
        this.indexOfNextAdd = 0;
    }

    /** Undoes the entry just below the next-add index. */
    @Override
    public synchronized boolean undo() {
        if (this.indexOfNextAdd <= 0 || this.indexOfNextAdd > this.edits.size()) {
            return false;
        }
        ActionList edit = (ActionList) this.edits.get(this.indexOfNextAdd - 1);
        if (!edit.undo()) {
            return false;
        }
        this.indexOfNextAdd--;
        return true;
    }

    /** Redoes the entry at the next-add index. */
    @Override
    public synchronized boolean redo() {
        if (this.indexOfNextAdd < 0 || this.indexOfNextAdd >= this.edits.size()) {
            return false;
        }
        ActionList edit = (ActionList) this.edits.get(this.indexOfNextAdd);
        if (!edit.redo()) {
            return false;
        }
        this.indexOfNextAdd++;
        return true;
    }

    @Override
    public synchronized boolean canUndo() {
        return this.indexOfNextAdd > 0 && this.indexOfNextAdd <= this.edits.size()
                && ((ActionList) this.edits.get(this.indexOfNextAdd - 1)).canUndo();
    }

    @Override
    public synchronized boolean canRedo() {
        return this.indexOfNextAdd >= 0 && this.indexOfNextAdd < this.edits.size()
                && ((ActionList) this.edits.get(this.indexOfNextAdd)).canRedo();
    }

    /**
     * Undoes up to steps entries.
     * @return false when one of them could not be undone
     */
    public synchronized boolean undoSteps(int steps) {
        boolean success = true;
        for (int i = 0; i < steps; i++) {
            if (!this.undo()) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Redoes up to steps entries.
     * @return false when one of them could not be redone
     */
    public synchronized boolean redoSteps(int steps) {
        boolean success = true;
        for (int i = 0; i < steps; i++) {
            if (!this.redo()) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Records an edit: into the open group while one is collecting, else into the history (where it
     * may merge into the newest entry). The next-add index is left to the caller.
     */
    @Override
    public synchronized boolean add(ActionList edit) {
        if (edit == null) {
            return false;
        }
        if (this.openGroup != null && this.openGroup != edit && this.openGroup.isInProgress()) {
            return this.openGroup.add(edit);
        }
        return super.add(edit);
    }

    /** The newest significant entry below the next-add index, or null. */
    protected ActionList editToBeUndone() {
        for (int i = Math.min(this.indexOfNextAdd, this.edits.size()) - 1; i >= 0; i--) {
            ActionList edit = (ActionList) this.edits.get(i);
            if (edit.isSignificant()) {
                return edit;
            }
        }
        return null;
    }

    /** The oldest significant entry from the next-add index up, or null. */
    protected ActionList editToBeRedone() {
        for (int i = Math.max(this.indexOfNextAdd, 0); i < this.edits.size(); i++) {
            ActionList edit = (ActionList) this.edits.get(i);
            if (edit.isSignificant()) {
                return edit;
            }
        }
        return null;
    }

    /**
     * Undoes entries below the next-add index down to and including edit.
     * @return false when edit is not among them or one of them could not be undone
     */
    protected boolean undoTo(ActionList edit) {
        if (edit == null || this.edits.indexOf(edit) < 0 || this.edits.indexOf(edit) >= this.indexOfNextAdd) {
            return false;
        }
        boolean done = false;
        while (!done) {
            ActionList next = (ActionList) this.edits.get(this.indexOfNextAdd - 1);
            if (!next.undo()) {
                return false;
            }
            this.indexOfNextAdd--;
            done = next == edit;
        }
        return true;
    }

    /**
     * Redoes entries from the next-add index up to and including edit.
     * @return false when edit is not among them or one of them could not be redone
     */
    protected boolean redoTo(ActionList edit) {
        if (edit == null || this.edits.indexOf(edit) < this.indexOfNextAdd) {
            return false;
        }
        boolean done = false;
        while (!done) {
            ActionList next = (ActionList) this.edits.get(this.indexOfNextAdd);
            if (!next.redo()) {
                return false;
            }
            this.indexOfNextAdd++;
            done = next == edit;
        }
        return true;
    }

    /** Closes any open group and forgets the pending changes; the entries stay. */
    public synchronized void resetHistory() {
        this.openGroup = null;
        this.groupDepth = 0;
        this.pendingChanges = 0;
    }

    /** Name of the entry plain undo would undo, or "Undo". */
    public synchronized String getUndoName() {
        return this.canUndo() ? ((ActionList) this.edits.get(this.indexOfNextAdd - 1)).undoName() : "Undo";
    }

    /** Name of the entry plain redo would redo, or "Redo". */
    public synchronized String getRedoName() {
        return this.canRedo() ? ((ActionList) this.edits.get(this.indexOfNextAdd)).redoName() : "Redo";
    }

    public synchronized int getLimit() {
        return this.limit;
    }

    public synchronized void setLimit(int newLimit) {
        this.limit = newLimit;
    }

    /**
     * Sets or clears one busy reason (a bit); while any is set, undo and redo are not offered.
     */
    public synchronized void setBusy(int flag, boolean busy) {
        if (busy) {
            this.busyFlags |= flag;
        } else {
            this.busyFlags &= ~flag;
        }
    }

    /** Commands are recorded only while no undo or redo is under way (busy bit 1). */
    public boolean isRecordingEnabled() {
        return (this.busyFlags & 1) == 0;
    }

    /**
     * Opens a group of the given kind: the edits recorded until the matching endGroup are
     * collected into one compound edit. Nested starts join the outermost group.
     */
    public synchronized void startGroup(int type) {
        if (this.groupDepth == 0 || this.openGroup == null) {
            this.openGroup = new CompoundEdit();
            this.groupDepth = 0;
        }
        this.groupDepth++;
    }

    /**
     * Closes a group opened by startGroup.
     * @return the compound edit of the edits recorded since the outermost start, ended, once the
     *         outermost group closes; null while an outer group is still open or when no group is
     *         open any more
     */
    public synchronized CompoundEdit endGroup(int type) {
        if (this.groupDepth <= 0) {
            return null;
        }
        this.groupDepth--;
        if (this.groupDepth > 0) {
            return null;
        }
        CompoundEdit group = this.openGroup;
        this.openGroup = null;
        if (group != null) {
            group.end();
        }
        return group;
    }

    /** Counts a change of the document and refreshes the actions unless a group is collecting. */
    public void notifyChange(String name) {
        this.pendingChanges++;
        if (this.openGroup == null) {
            this.fireChanged();
        }
    }

    /**
     * Makes the batch the open group: the edits recorded while it is in progress join it, and the
     * caller ends it and records it as one command.
     */
    public void addBatch(CompoundEdit batch) {
        this.openGroup = batch;
    }

    /** The open batch or group the edits join, or null. */
    public CompoundEdit getQueue() {
        return this.openGroup;
    }

    /** Whether a batch or group is open and still collecting edits. */
    public boolean isInBatch() {
        return this.openGroup != null && this.openGroup.isInProgress();
    }

    /** Ends the group and records it as one entry. */
    protected boolean addGroup(CompoundEdit group) {
        group.end();
        return this.add(group);
    }

    /**
     * Whether the history offers the operation: 0 asks for undo, 1 for redo; both need the
     * manager not busy.
     */
    public boolean isAvailable(int type) {
        if (this.busyFlags != 0) {
            return false;
        }
        return type == 0 ? this.canUndo() : type == 1 && this.canRedo();
    }

    /** Refreshes the owner's actions to the state of the history. */
    protected void fireChanged() {
        if (this.owner != null && this.owner.getActionManager() != null) {
            this.owner.getActionManager().refresh(-1);
        }
    }

    /** The document's text changed outside the history. */
    public abstract void onEditChanged(TextDocument document, String name, int type);

    /** Marks or unmarks the entry depth places below the newest one. */
    public abstract void setEntryFlag(int depth, boolean flag);

    /** Collects into result the entries near the next-add index that belong with it. */
    public abstract void collectRelated(boolean backward, int count, int total, Vector result);

    /** Recomputes the offsets of edit when it is among the related entries. */
    public abstract void updateRelated(ActionList edit, Vector related);

    /** Moves the next-add index by delta without touching the entries. */
    public abstract void shiftIndex(int delta);

    /** Plain one-entry undo, whatever the step mode. */
    public abstract boolean superUndo();

    /** Plain one-entry redo, whatever the step mode. */
    public abstract boolean superRedo();

    @Override
    public String toString() {
        return super.toString() + " stepMode: " + this.stepMode + " pendingChanges: " + this.pendingChanges;
    }
}
