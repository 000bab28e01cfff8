package app.doc.group;

import app.view2.ViewItem;

/**
 * Provides information about a change.
 */
public class ChangeInfo {

    /**
     * Indicates an insertion of nodes.
     */
    public static final byte TYPE_INSERT = 1;
    /**
     * Indicates a removal of nodes.
     */
    public static final byte TYPE_DELETE = 2;
    /**
     * Indicates a replacement of nodes, which together a delete and an insert.
     */
    public static final byte TYPE_REPLACE = 3;

    /**
     * Reported by ContainerNode.remove when the removed range contained a line break.
     */
    public static final byte TYPE_ATTR = 4;

    public static final byte TYPE_TEXT = 10;
    public static final byte TYPE_NODE = 11;
    public static final byte TYPE_RANGE = 12;
    public static final byte TYPE_MARK = 13;
    public static final byte TYPE_FIELD = 14;
    public static final byte TYPE_ROOT = 15;

    /**
     * Set by markConsumed and never cleared inside this class.
     */
    boolean consumed;

    /**
     * The change type.(the type of change,like TYPE_INSERT,TYPE_DELETE,)
     */
    byte type;

    /**
     * The parent element.
     */
    ViewItem parent;

    /**
     * The begin offset.
     */
    int offset;

    /**
     * The begin index.
     */
    int index;

    /**
     * 受影响的元素长度
     */
    int length;

    /**
     * Set from the caller's size on remove, and from the container's depth on insert.
     */
    int size;
    /**
     * Reported by getExtent but never set within this class.
     */
    int extent;

    /**
     * Records the removed nodes.
     */
    Object removed;

    /**
     * Records the added nodes.
     */
    Object added;


    public ChangeInfo(byte type) {
        this.type = type;

    }


    /**
     * Returns the start position of the change.
     *
     * @return int the start position
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the last position of the change.
     *
     * @return int the last position
     */
    public int getExtent() {
        return extent;
    }

    /**
     * Returns the type of the change.
     *
     * @return byte the type
     */
    public byte getType() {
        return type;
    }

    /**
     * Returns the parent node.
     *
     * @return ViewItem the parent node
     */
    public ViewItem getParent() {
        return parent;
    }

    /**
     * Returns the start position of the index.
     *
     * @return int the start position
     */
    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the removed nodes.
     *
     * @return the removed nodes
     */
    public Object getRemoved() {
        return removed;
    }

    /**
     * Returns the added nodes.
     *
     * @return the added nodes
     */
    public Object getAdded() {
        return added;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void markConsumed() {
        this.consumed = true;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return String the string representation
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("type=");
        buffer.append(type);
        buffer.append("; offset=");
        buffer.append(offset);
        buffer.append("; index=");
        buffer.append(index);
        buffer.append("; parent=");
        buffer.append(parent);
        buffer.append("; addCount=");
        // added and removed must hold ViewItem arrays or null. Any other object stored there makes
        // toString throw a ClassCastException.
        buffer.append(added == null ? 0 : ((ViewItem[]) added).length);
        buffer.append("; removeCount=");
        buffer
                .append(removed == null ? 0
                        : ((ViewItem[]) removed).length);
        return buffer.toString();
    }
}
