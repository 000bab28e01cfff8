package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.util.ArrayList;

/**
 * A cursor over the runs (leaf elements) of a text document: it stands on one run, knows the
 * offsets where that run starts and ends, and steps to the run after or before it. Cursors are
 * pooled: obtain one, and release it when done.
 */
public final class CellCursor {
    private static final ArrayList POOL = new ArrayList();

    private DocumentModel doc;
    TextRun leaf;
    private long start;
    private long end;

    private CellCursor() {
    }

    /** A new cursor on the run of doc that holds pos. */
    public static CellCursor create(DocumentModel doc, long pos) {
        CellCursor c = new CellCursor();
        c.moveTo(doc, pos);
        return c;
    }

    /** A pooled cursor on the run of doc that holds pos. */
    public static CellCursor obtain(DocumentModel doc, long pos) {
        CellCursor c = null;
        synchronized (POOL) {
            if (!POOL.isEmpty()) {
                c = (CellCursor) POOL.remove(POOL.size() - 1);
            }
        }
        if (c == null) {
            c = new CellCursor();
        }
        c.moveTo(doc, pos);
        return c;
    }

    /** Gives cursor back to the pool; it must not be used after this. */
    public static void release(CellCursor cursor) {
        if (cursor == null) {
            return;
        }
        cursor.doc = null;
        cursor.leaf = null;
        synchronized (POOL) {
            if (POOL.size() < 16) {
                POOL.add(cursor);
            }
        }
    }

    private void moveTo(DocumentModel doc, long pos) {
        this.doc = doc;
        this.leaf = doc.getLeafElement(pos);
        this.start = this.leaf.getStartPosition(doc);
        this.end = this.leaf.getEndPosition(doc);
    }

    public DocumentModel getDocument() {
        return this.doc;
    }

    /** The run the cursor stands on. */
    public TextRun getLeaf() {
        return this.leaf;
    }

    public TextRun getRun() {
        return this.leaf;
    }

    public TextRun getElement() {
        return this.leaf;
    }

    public TextRun current() {
        return this.leaf;
    }

    public TextRun getTextRun() {
        return this.leaf;
    }

    /** The paragraph that holds the run. */
    public TextRun getParent() {
        return this.doc.getParagraphElement(this.start);
    }

    public long getStartOffset() {
        return this.start;
    }

    public long getStart() {
        return this.start;
    }

    public long getStartPos() {
        return this.start;
    }

    public long getPosition() {
        return this.start;
    }

    public long getOffset() {
        return this.start;
    }

    public long getEndOffset() {
        return this.end;
    }

    public long getEnd() {
        return this.end;
    }

    public long getEndPos() {
        return this.end;
    }

    public long getEndPosition() {
        return this.end;
    }

    public long getLimit() {
        return this.end;
    }

    /** Steps to the run after this one; null (the cursor stays) at the end of the area. */
    public CellCursor next() {
        if (this.end >= this.doc.getAreaEnd(this.start)) {
            return null;
        }
        moveTo(this.doc, this.end);
        return this;
    }

    /** Steps to the run before this one; null (the cursor stays) at the start of the area. */
    public CellCursor previous() {
        if (this.start <= this.doc.getAreaStart(this.start)) {
            return null;
        }
        moveTo(this.doc, this.start - 1L);
        return this;
    }
}
