package app.doc.group;

import emo.doors.DoorData;

import app.view2.ViewItem;

import java.util.ArrayList;

/**
 * The children of an equation node as a list that edits are passed down through: a group
 * (GroupNode, EquationObject) or a row (ContainerNode). The row names the same steps
 * differently (checkRange, insert, remove, collectStyle, releaseEntries, getChildIndex,
 * transferTo); those names lead to the ones here.
 */
public interface NavigableNode {

    ViewItem getChild(int index);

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

    default int getChildIndex(int offset) {
        return containsIndex(offset);
    }

    default ChangeInfo insert(int offset, int begin, ViewItem[] nodes, ChangeInfo change) {
        return insertNodesWithEvent(offset, begin, nodes, change);
    }

    default ChangeInfo remove(int begin, int end, int size, ChangeInfo change) {
        return removeNodes(begin, end, size, change);
    }

    default int transferTo(DoorData source, int index, DoorData target, int targetIndex, int col, int flags) {
        return pasteFrom(source, index, target, targetIndex, col, flags);
    }

    default ChangeInfo checkRange(int start, int end, int mask, ArrayList attrs, int attrLen, ArrayList values,
            int[] valueLen, ChangeInfo record, boolean formatChar) {
        return applyFormat(start, end, mask, attrs, attrLen, values, valueLen, record, formatChar);
    }

    default void collectStyle(int[] ranges, int from, int to) {
        fillPageRange(ranges, from, to);
    }

    default void releaseEntries() {
        releaseChildren();
    }
}
