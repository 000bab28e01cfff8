package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.util.ArrayList;

/**
 * The runs of a stretch of text, in order, as a document's iterate fills it in: each with the
 * offset where it starts and ends there. Instances are pooled: obtain one, and release (or
 * recycle) it when done.
 */
public final class TextRunIndex {
    private static final ArrayList POOL = new ArrayList();

    private final ArrayList runs = new ArrayList();
    private final ArrayList bounds = new ArrayList();

    public static TextRunIndex obtain() {
        synchronized (POOL) {
            if (!POOL.isEmpty()) {
                return (TextRunIndex) POOL.remove(POOL.size() - 1);
            }
        }
        return new TextRunIndex();
    }

    public static void release(TextRunIndex index) {
        if (index == null) {
            return;
        }
        index.reset();
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.add(index);
            }
        }
    }

    /** Adds run, which covers the offsets from start to end. */
    public void add(TextRun run, long start, long end) {
        this.runs.add(run);
        this.bounds.add(new long[]{start, end});
    }

    public int size() {
        return this.runs.size();
    }

    /** The run at index i with the given kind (unused: 0). */
    public TextRun getRun(int i, int kind) {
        return (TextRun) this.runs.get(i);
    }

    public long getStart(int i) {
        return ((long[]) this.bounds.get(i))[0];
    }

    public long getEnd(int i) {
        return ((long[]) this.bounds.get(i))[1];
    }

    /** The offset where the first run starts. */
    public long getStart(DocumentModel doc) {
        return size() == 0 ? 0L : getStart(0);
    }

    /** The offset where the last run ends. */
    public long getEnd(DocumentModel doc) {
        return size() == 0 ? 0L : getEnd(size() - 1);
    }

    /** The index of the run that holds offset, or -1. */
    public int indexOf(long offset) {
        for (int i = 0; i < size(); i++) {
            if (getStart(i) <= offset && offset < getEnd(i)) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the last run. */
    public void trimEnd() {
        if (size() > 0) {
            this.runs.remove(this.runs.size() - 1);
            this.bounds.remove(this.bounds.size() - 1);
        }
    }

    public void reset() {
        this.runs.clear();
        this.bounds.clear();
    }
}
