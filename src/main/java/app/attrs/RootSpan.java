/*
 * Presents one top-level section of the main document as a text run whose child cells sit in a
 * single row of the shared DoorData store. SectionModel creates five of these, one per section
 * number held in the top bits of the start offset, and later sets each one's row. Positions are
 * derived on demand: the end comes from the row-span cell at the end of the row, and child lookups
 * go through findIndexAt with a one-entry cache. Sections 1 and 2 may contain empty cells, which
 * nextIndex and prevIndex skip.
 */
package app.attrs;

import emo.doors.DoorData;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public final class RootSpan implements TextRun {

    DocumentModel host;
    /**
     * Cell store taken from the host at construction; every cell lookup here reads from it.
     */
    DoorData store;
    /**
     * Start offset; bits 60 and up hold the section number, so the five spans start at 0, 1 << 60,
     * up to 4 << 60.
     */
    long start;
    /**
     * Row of the store holding this section's cells; first set from the owner's root type, then
     * overwritten by SectionModel.setRowBase.
     */
    int row;
    /**
     * True only for sections 1 and 2; their rows can contain null cells, which the index stepping
     * methods step over.
     */
    boolean hasGapCell;
    /**
     * Index returned by the last binary search in findIndexAt, starting at 0, tried first on the
     * next lookup.
     */
    private int lastIndex;
    final SectionModel owner;

    @Override
    public void onAttach(DocumentModel host) {
        
    }

    /**
     * Drops the host and store references at teardown; later calls that read them throw
     * NullPointerException.
     */
    public void release() {
        host = null;
        store = null;
    }

    @Override
    public String toString() {
        return "[root: hasGapCell:" + hasGapCell + (start >> 60) + "rangeRow:" + row + "]";
    }

    protected RootSpan(SectionModel owner, DocumentModel host, long start) {
        this.owner = owner;
        this.host = host;
        store = host.getDocument();
        this.start = start;
        row = owner.getRootType(start);
        hasGapCell = start == 1l << 60 || start == 2l << 60;
    }

    @Override
    public long getStartPosition(DocumentModel host) {
        return start;
    }

    @Override
    public long getEndPosition(DocumentModel host) {
        // The last cell of the row is read as a RowSpanElement; the end is the end position of the
        // run at column 0 of the row just before its end row, or 0 when either cell is missing.
        int col = CellHelper.getValueCount(store, row);
        RowSpanElement r = (RowSpanElement) store.getValueAt(row, col - 1);
        if (r == null) return 0l;
        TextRun tr = (TextRun) store.getValueAt(r.getEndRow(host) - 1, 0);
        return tr == null ? 0l : tr.getEndPosition(host);
    }

    @Override
    public CellRef asCursor() {
        // Requires the host to also implement CellRef, otherwise the cast throws
        // ClassCastException.
        return (CellRef) host;
    }

    @Override
    public void setPosition(int position, DocumentModel host) {
        host.setCurrentValue(position);
    }

    @Override
    public int getCachedAttr() {
        return host.getAttrIndex();
    }

    @Override
    public short getSubType() {
        return 0;
    }

    @Override
    public long getSpanLength(DocumentModel host) {
        return getEndPosition(host) - getStartPosition(host);
    }

    @Override
    public int getSizeAt(DocumentModel host) {
        return row;
    }

    @Override
    public byte getTypeCode(DocumentModel host) {
        // The editor's link id for this span, narrowed to a byte, so values outside -128..127
        // wrap.
        return (byte) host.getEditor().getLinkId(this);
    }

    @Override
    public byte getDefaultTypeCode(DocumentModel host) {
        return getTypeCode(host);
    }

    @Override
    public short[] getAttrs() {
        return null;
    }

    @Override
    public void setAttrs(short[] style) {
    }

    @Override
    public String getText() {
        return host.getString(start, getSpanLength(host));
    }

    @Override
    public byte getDepth(DocumentModel host) {
        return 1;
    }

    @Override
    public TextRun getSpanAt(DocumentModel host, long offset) {
        return getElementAt(host, findIndexAt(host, offset));
    }

    @Override
    public long getRangeKey(DocumentModel host) {
        return row;
    }

    @Override
    public long findIndexAt(DocumentModel host, long offset) {
        // The search range is the half-open range [first, last) over the cells of this row.
        int last = CellHelper.getValueCount(store, row), first = 0;
        // try the index found last time before searching
        if (lastIndex >= 0 && lastIndex < last) {
            TextRun r = (TextRun) store.getValueAt(row, lastIndex);
            if (r != null) {
                long tmp = r.getStartPosition(host);
                long el = r.getEndPosition(host);
                // A hit needs the offset inside the cached cell's half-open span; otherwise that
                // cell halves the range, e.g. with 10 cells and lastIndex 4 covering [100, 120),
                // offset 130 searches 5..9 and offset 90 searches 0..3.
                if (tmp <= offset && offset < el) {
                    return lastIndex;
                } else if (offset < tmp) {
                    last = lastIndex;
                } else {
                    first = lastIndex + 1;
                }
            }
        }
        // The cache check can empty the range, e.g. lastIndex 9 of 10 cells with the offset past
        // its end gives first = last = 10, returned without searching.
        if (first >= last) {
            return Math.min(first, last);
        }
        long index = Searcher.binarySearch(host, store, row, first, last, offset);
        // Only a searched result refreshes the cache.
        lastIndex = (int) index;
        return index;
    }

    @Override
    public TextRun getElementAt(DocumentModel host, long index) {
        Object obj = store.getValueAt(row, (int) index);
        return (TextRun) obj;
    }

    @Override
    public DoorData getOwnerSheet(DocumentModel host) {
        return store;
    }

    @Override
    public long getFirstRow(DocumentModel host) {
        return 0;
    }

    @Override
    public long nextIndex(DocumentModel host, long index) {
        ++index;
        // Skips null cells up to one past the last index; with 6 cells, index 2 and cells 3 and 4
        // null, the result is 5, and if every remaining cell is null the result is the cell count.
        if (hasGapCell) {
            long limit = getLastIndex(host) + 1;
            while (index < limit) {
                if (getElementAt(host, index) != null) {
                    break;
                }
                ++index;
            }
        }
        return index;
    }

    @Override
    public long getLastIndex(DocumentModel host) {
        return CellHelper.getValueCount(store, row) - 1;
    }

    @Override
    public long prevIndex(DocumentModel host, long index) {
        if (hasGapCell) {
            // Walks back to the nearest non-null cell, returning -1 if none is left; e.g. index 3
            // with cells 2 and 1 null and cell 0 set gives 0, and with cell 0 also null gives -1.
            do {
                if (index <= 0l) {
                    return --index;
                }
                --index;
            } while (getElementAt(host, index) == null);
        } else {
            --index;
        }
        return index;
    }

    @Override
    public short[] getStyleAttrs(DocumentModel host) {
        return null;
    }

    @Override
    public short[] getMergedAttrs(DocumentModel host) {
        return null;
    }
}
