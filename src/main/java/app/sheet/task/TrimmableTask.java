package app.sheet.task;

import sheet.edit.CompoundEdit;

/**
 * A compound edit that is never significant and treats a null edit list as an already successful
 * undo or redo. end trims a non-empty list to size and closes it to further edits, while
 * setEnabled sets inProgress directly and so can reopen it.
 */
public class TrimmableTask extends CompoundEdit {
    private static final long serialVersionUID = 1989596699672474541L;

    /** The text offset the edit starts at; Long.MAX_VALUE when it has none. */
    private long startOffset = Long.MAX_VALUE;

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long value) {
        this.startOffset = value;
    }

    @Override
    public boolean isSignificant() {
        return false;
    }

    public void setEnabled(boolean enable) {
        // inProgress is what the compound edit checks before accepting more edits, so passing true
        // reopens an ended edit.
        this.inProgress = enable;
    }

    @Override
    public void end() {
        if (edits != null && edits.size() != 0) {
            edits.trimToSize();
        }
        this.inProgress = false;
    }

    @Override
    public boolean undo() {
        if (edits == null) {
            return true;
        }
        // Otherwise the result of the compound undo is passed through.
        if (!super.undo()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (edits == null) {
            return true;
        }
        if (!super.redo()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isCompound() {
        return true;
    }
}
