package app.bridge;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;

/**
 * A part of the document of a text editor that the object model works on: the segment that
 * getLeafElement gives for sectionIndex, or the whole main text when sectionIndex is -1. Offsets
 * handed to it count from the start of the part.
 */
public abstract class RangeViewBase {
    /** The editor whose document holds the part. */
    protected TextEditor document;
    /** Which segment the part is; -1 for the whole main text. */
    protected int sectionIndex;

    protected RangeViewBase(TextEditor document, int sectionIndex) {
        this.document = document;
        this.sectionIndex = sectionIndex;
    }

    /** The document offset the part starts at; 0 for the whole main text. */
    public long getOffset() {
        if (this.sectionIndex == -1) {
            return 0L;
        }
        DocumentModel doc = this.document.getDocument();
        return doc.getLeafElement(this.sectionIndex).getStartPosition(doc);
    }

    /** The document offset the part ends at. */
    protected long getEndPosition() {
        DocumentModel doc = this.document.getDocument();
        if (this.sectionIndex == -1) {
            return doc.getLength();
        }
        TextRun segment = doc.getLeafElement(this.sectionIndex);
        return segment.getEndPosition(doc);
    }

    /** The number of offsets the part spans. */
    public long getLength() {
        return getEndPosition() - getOffset();
    }

    /** The document offset of an offset counted from the start of the part. */
    protected long toAbsolute(long offset) {
        return getOffset() + offset;
    }

    /**
     * The translated start and end, in that order: both offsets counted from the start of the part
     * become document offsets, kept inside the part, and the end is never before the start.
     */
    protected long[] clampRange(long start, long end) {
        long base = getOffset();
        long limit = getEndPosition();
        long from = Math.min(Math.max(base + start, base), limit);
        long to = Math.min(Math.max(base + end, from), limit);
        return new long[] {from, to};
    }
}
