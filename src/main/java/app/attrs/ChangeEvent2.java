package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.layout.page.FlagSet;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;

/**
 * The event a text document fires for one edit: the range it covers, its type (1 insert,
 * 2 remove, 4 attribute change ...), flag bits, and the changes of elements recorded while the
 * edit was made. finish closes it; no change is recorded after that.
 */
public class ChangeEvent2 implements TextEvent {
    private final DocumentModel doc;
    private long offset;
    private long length;
    private int type;
    private int flags;
    private final ArrayList changes = new ArrayList();
    private TextRun[] insertedRuns = new TextRun[0];
    private TextRun[] removedRuns = new TextRun[0];
    private ISolidObject[] layoutObjects;
    private boolean finished;
    private boolean rollback;
    private boolean undoable = true;
    private AttrChange change;

    public ChangeEvent2(DocumentModel doc, long offset, long length, int type, int flags) {
        this.doc = doc;
        this.offset = offset;
        this.length = length;
        this.type = type;
        this.flags = flags;
    }

    /**
     * An event rebuilt for a range that no single source event covers, with no flag bits and the
     * layout objects gathered for it.
     */
    public ChangeEvent2(DocumentModel doc, long offset, long length, int type, ISolidObject[] layoutObjects) {
        this(doc, offset, length, type, 0);
        this.layoutObjects = layoutObjects;
    }

    @Override
    public DocumentModel getDocument() {
        return this.doc;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getLength() {
        return this.length;
    }

    @Override
    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /** Adds the type bits of kind to this event's type. */
    public void mergeType(int kind) {
        this.type |= kind;
    }

    /** This event's type combined with kind, as a caller that gathers several events keeps it. */
    public int combineType(int kind) {
        return this.type | kind;
    }

    @Override
    public int getFlags() {
        return this.flags;
    }

    @Override
    public boolean getFlag(int bit) {
        return (this.flags & (1 << bit)) != 0;
    }

    @Override
    public void setFlag(int bit, boolean on) {
        if (on) {
            this.flags |= 1 << bit;
        } else {
            this.flags &= ~(1 << bit);
        }
    }

    @Override
    public void addChange(Object change) {
        if (this.finished) {
            throw new IllegalStateException("event finished");
        }
        this.changes.add(change);
    }

    /** The changes recorded, in the order they were made; null when none was. */
    @Override
    public FlagSet[] getChanges() {
        return this.changes.isEmpty() ? null : (FlagSet[]) this.changes.toArray(new FlagSet[0]);
    }

    @Override
    public TextRun[] getInsertedRuns() {
        return this.insertedRuns;
    }

    public void setInsertedRuns(TextRun[] runs) {
        this.insertedRuns = runs == null ? new TextRun[0] : runs;
    }

    @Override
    public TextRun[] getRemovedRuns() {
        return this.removedRuns;
    }

    public void setRemovedRuns(TextRun[] runs) {
        this.removedRuns = runs == null ? new TextRun[0] : runs;
    }

    @Override
    public ISolidObject[] getLayoutObjects() {
        return this.layoutObjects;
    }

    public void setLayoutObjects(ISolidObject[] objects) {
        this.layoutObjects = objects;
    }

    /** Sets the elements removed and inserted by the edit. */
    public void setRuns(TextRun[] removed, TextRun[] inserted) {
        setRemovedRuns(removed);
        setInsertedRuns(inserted);
    }

    /** The change of a branch element's children this edit made, or null when it made none. */
    @Override
    public AttrChange getChange() {
        return this.change;
    }

    public void setChange(AttrChange change) {
        this.change = change;
    }

    @Override
    public void finish() {
        this.finished = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /** Marks an event whose changes are to be undone again if the edit fails. */
    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    public boolean isRollback() {
        return this.rollback;
    }

    public void setUndoable(boolean undoable) {
        this.undoable = undoable;
    }

    public boolean isUndoable() {
        return this.undoable;
    }

    @Override
    public String toString() {
        return "ChangeEvent2[type=" + this.type + ", offset=" + this.offset + ", length=" + this.length + "]";
    }
}
