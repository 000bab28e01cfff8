/*
 * Represents a single-unit equation node that is stored as an object in a slot of its container's
 * row. Its length is always 1. setParent takes a Span from the parent's LayoutCache that fixes its
 * offset, and releaseLayout gives the span back. The offset getters throw an Error while no span
 * is held.
 */
package app.doc.group;

import emo.doors.DoorData;
import emo.doors.DoorsObject;

import java.util.ArrayList;

/**
 * Represents a node containing a unit. It is the smallest element to construct
 * an equation.
 */
public class LeafNode extends NodeBase {

    /**
     * The slot in the row, where -1 means not yet stored. ContainerNode.replaceChildren uses this
     * to choose between moving and storing the leaf.
     */
    protected transient int position = -1;

    // position in line
    private transient Span span;

    public LeafNode() {
    }

    public LeafNode(DoorData doc, int index, int position) {
        this(doc, index);
        refreshPosition(position);
    }

    public LeafNode(DoorData doc, int index) {
        this.doc = doc;
        entryId = index;
    }

    public void adjustAfterOpen(DoorData doc, int index, int position) {
        this.doc = doc;
        this.index = index;
        this.position = position;
    }

    /**
     * The leaf takes the parent's row and depth, and its span is keyed by offset. Returning 1
     * advances the container's running offset by one.
     */
    public int setParent(int index, int offset) {
        super.setParent(index, offset);
        this.index = index;
        depth = getParent().getDepth();
        LayoutCache cache = (LayoutCache) getParent().getLayoutCache();
        if (cache != null) {
            span = cache.obtainSpan(offset);
        }
        return 1;
    }

    public boolean isComposite() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    }

    public final int getStartOffset() {
        if (span == null) {
            throw new Error("getStartOffset before setParent");
        }
        return span.start;
    }

    public final int getEndOffset() {
        if (span == null) {
            throw new Error("getEndOffset before setParent");
        }
        // A leaf covers exactly one offset: [start, start + 1).
        return span.start + 1;
    }

    public int getLength() {
        return 1;
    }

    /**
     * Has no inner caret positions. The -1 makes the container step past the leaf.
     */
    public int previousPosition(int pos, int level, int[] param) {
        return -1;
    }

    public int nextPosition(int pos, int level, int[] param) {
        return -1;
    }

    public void checkContent(int start, int end, int type, ArrayList cells,
                  int cellCount, ArrayList list, int[] result, boolean isSymField) {
        super.checkContent(start, end, type, cells, cellCount, list, result, isSymField);
    }

    /**
     * After this call the offset getters throw until setParent runs again.
     */
    public void releaseLayout() {
        getLayoutCache().releaseSpan(span);
        span = null;
    }

    /**
     * A null navigable is how containers tell leaves from containers.
     */
    public NavigableNode getNavigable() {
        return null;
    }

    /*
     * === 以下是参数引用的方法体。 ===
     */

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDefaultAttr(int attr) {
        switch (attr) {
            case -63: {
                return 4;
            }
            case -62: {
                return 0;
            }
            case -61: {
                return 0;
            }
            case -60: {
                return 0;
            }
            case -59: {
                return 1;
            }
            default: {
                return Integer.MAX_VALUE;
            }
        }
    }

    public Object getDefaultObjectAttr(int attr) {
        switch (attr) {
            case 97:
                return new int[]{2, 1, 2, 1, 2, 1, 0, 0};
        }
        return null;
    }

    /*
     * === 以下是方法扩展 ===
     */
    public int getAttrType() {
        return 268435504;
    }

    public int getInternalType() {
        return 1507328;
    }

    public int getDoorsObjectType() {
        return 1507328;
    }

    public DoorsObject clone(DoorData doc, int index, DoorData oldDoc,
                             int position, int mode) {
        LeafNode node = (LeafNode) super.clone(doc, index, oldDoc, position,
                mode);
        // The copy has no span and must be laid out through setParent before its offsets are read.
        node.span = null;
        return node;
    }

    public byte[] getBytes(DoorData doc, int offset) {
        adjustBeforeSave(doc, -1, -1);

        byte[] result = super.getBytes(doc, offset);
        adjustAfterSave(doc, -1, -1);
        return result;
    }

    public void dispose() {
        // The slot is cleared only while a DoorData and a row are set.
        if (doc != null && getIndex() >= 0) {
            doc.replaceItem(getIndex(), getPosition(), null);
        }
        super.dispose();
    }

    public void saveEntry() {
        doc.setValueAt(index, position, this);
    }
}
