package emo.ss.dialog.pivot;

import emo.ebeans.ETreeNode;

/**
 * A node of the pivot filter tree: an item with a check box that is checked, unchecked or partly
 * checked (some children checked), and the bounds the tree painted it at; display flags come from
 * ETreeNode.
 */
public class PivotFilterNode extends ETreeNode {
    /** check values */
    public static final byte UNCHECKED = 0, CHECKED = 1, PARTIAL = 2;

    /** one of UNCHECKED, CHECKED, PARTIAL */
    public int state;
    private boolean enabled = true;

    public PivotFilterNode(Object item) {
        super(item);
    }

    public PivotFilterNode(Object item, boolean allowsChildren) {
        this(item);
        setAllowsChildren(allowsChildren);
    }

    /**
     * Adds one child node for each item.
     */
    public static void populateChildren(PivotFilterNode root, Object[] items) {
        for (int i = 0; items != null && i < items.length; i++) {
            root.add(new PivotFilterNode(items[i], false));
        }
    }

    /**
     * Replaces the children of root by one node for each item, in the order of items, and
     * returns root.
     */
    public static PivotFilterNode populate(PivotFilterNode root, Object[] items) {
        root.removeAllChildren();
        populateChildren(root, items);
        return root;
    }

    public int getState() {
        return state;
    }

    public byte getCheckValue() {
        return (byte) state;
    }

    public void setCheckValue(byte value) {
        state = value;
    }

    public boolean isChecked() {
        return state == CHECKED;
    }

    public void setChecked(boolean checked) {
        state = checked ? CHECKED : UNCHECKED;
    }

    public boolean isPartial() {
        return state == PARTIAL;
    }

    public void setPartial(boolean partial) {
        if (partial) {
            state = PARTIAL;
        } else if (state == PARTIAL) {
            state = UNCHECKED;
        }
    }

    public boolean isEnabledState() {
        return enabled;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The display flags with the node's depth in the top byte.
     */
    public int getStateFlags() {
        return getLevel() << 24 | getFlags() & 0xFFFFFF;
    }

    public float getNodeX() {
        return x;
    }

    public float getNodeY() {
        return y;
    }

    public float getNodeWidth() {
        return width;
    }

    public float getNodeHeight() {
        return height;
    }

    @Override
    public String toString() {
        Object item = getUserObject();
        return item == null ? "" : item.toString();
    }
}
