package app.doc.group;

import emo.doors.DoorData;

import app.view2.ViewItem;

import java.util.ArrayList;

/**
 * The children of an equation node as a list that edits are passed down through: a group
 * (GroupNode, EquationObject) or a row (ContainerNode). indexOfOffset and transferTo lead to
 * containsIndex and pasteFrom for the nodes that implement only those.
 */
public interface NavigableNode {

    ViewItem getChild(int index);

    /** The number of children; getChild takes 0 up to one less. */
    int getChildCount();

    /** Index of the child that holds offset, or -1. */
    int containsIndex(int offset);

    ChangeInfo insertNodesWithEvent(int offset, int begin, ViewItem[] nodes, ChangeInfo change);

    ChangeInfo removeNodes(int begin, int end, int size, ChangeInfo change);

    /** Applies a format to start..end, passing it down to the children that the range reaches. */
    ChangeInfo applyFormat(int start, int end, int mask, ArrayList attrs, int attrLen, ArrayList values,
            int[] valueLen, ChangeInfo record, boolean formatChar);

    void fillPageRange(int[] ranges, int from, int to);

    void releaseChildren();

    /** Moves this node and its children from row index of source to target; the new row. */
    int pasteFrom(DoorData source, int index, DoorData target, int targetIndex, int col, int flags);

    default int indexOfOffset(int offset) {
        return containsIndex(offset);
    }

    default int transferTo(DoorData source, int index, DoorData target, int targetIndex, int col, int flags) {
        return pasteFrom(source, index, target, targetIndex, col, flags);
    }
}
