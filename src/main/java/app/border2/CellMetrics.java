package app.border2;

import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;

/**
 * The items of a box as it is laid out (its children, in order) with the width and height each
 * was measured at, the range of items that changed since the last layout, and where a layout pass
 * that stopped for want of room goes on: the pending item and the caret offset it resumes from.
 */
public class CellMetrics {

    private final LayoutNode owner;
    private float[] widths = new float[0];
    private float[] heights = new float[0];
    private int firstIndex = -1;
    private int lastIndex = -1;
    private float totalHeight;
    private long cursorPos;
    private LayoutNode pendingNode;
    private int pendingIndex = -1;
    private int current = -1;
    private int index = -1;

    public CellMetrics(LayoutNode owner) {
        this.owner = owner;
    }

    public int size() {
        int count = 0;
        for (LayoutNode item = owner.getFirstChild(); item != null; item = item.getNext()) {
            count++;
        }
        return count;
    }

    /** The item at i, or null past the last. */
    public LayoutNode getItem(int i) {
        LayoutNode item = owner.getFirstChild();
        for (int k = 0; item != null && k < i; k++) {
            item = item.getNext();
        }
        return item;
    }

    /** The index of the item whose range holds offset, or -1. */
    public int findIndexOf(long offset, DocumentModel doc) {
        int i = 0;
        for (LayoutNode item = owner.getFirstChild(); item != null; item = item.getNext(), i++) {
            if (offset >= item.getStartOffset(doc) && offset < item.getEndOffset(doc)) {
                return i;
            }
        }
        return -1;
    }

    /** The end offset of the last item, or -1 when there is none. */
    public long getEndOffset(DocumentModel doc) {
        LayoutNode last = null;
        for (LayoutNode item = owner.getFirstChild(); item != null; item = item.getNext()) {
            last = item;
        }
        return last == null ? -1L : last.getEndOffset(doc);
    }

    // ---- measured sizes ----

    /** Keeps the width item i was measured at; i must be an item of the box. */
    public void setItemWidth(int i, float width) {
        widths = room(widths, i);
        widths[i] = width;
    }

    public void setItemHeight(int i, float height) {
        heights = room(heights, i);
        heights[i] = height;
    }

    private float[] room(float[] sizes, int i) {
        if (i < 0 || i >= size()) {
            throw new IndexOutOfBoundsException("item " + i);
        }
        if (i >= sizes.length) {
            float[] grown = new float[size()];
            System.arraycopy(sizes, 0, grown, 0, sizes.length);
            return grown;
        }
        return sizes;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(float height) {
        totalHeight = height;
    }

    // ---- what changed ----

    /** The first item that changed since the last layout, or -1. */
    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    // ---- a pass ----

    public void beginPass() {
        current = 0;
        pendingNode = null;
        pendingIndex = -1;
    }

    public void endPass() {
        current = -1;
        firstIndex = -1;
        lastIndex = -1;
    }

    /** Moves on to the next item. */
    public void advance() {
        current++;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCursorPos() {
        return cursorPos;
    }

    public void setCursorPos(long pos) {
        cursorPos = pos;
    }

    /** The item the pass stopped before, which the next box goes on from. */
    public LayoutNode getPendingNode() {
        return pendingNode;
    }

    public void setPendingNode(LayoutNode node) {
        pendingNode = node;
    }

    public void setPendingIndex(int i) {
        pendingIndex = i;
    }

    /** Whether every item has been placed. */
    public boolean isExhausted() {
        return pendingIndex >= size();
    }
}
