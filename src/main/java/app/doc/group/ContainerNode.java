/*
 * Keeps an equation container node: an ordered list of children stored as slot numbers in the
 * node's own row of a DoorData, where slot 0 holds the node itself and each other slot holds
 * either a leaf item or the Integer entry index of a nested container. Edits go through insert,
 * remove and checkRange, which either act on this node's children or pass the request down to the
 * child covering the offset. replaceChildren writes the changed node back to slot 0. Offsets are
 * recomputed top-down by setParent, while style and size ratios are resolved bottom-up through
 * getParent. clone, transferTo and getBytes walk the children to copy, move or serialize the
 * subtree.
 */
package app.doc.group;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import app.view2.ViewItem;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.doc.util.EquationUtil;
import app.doc.util.OperatorCodes;

import java.util.ArrayList;

/**
 * A node that contains child nodes.
 */
public class ContainerNode extends DoorObject implements ViewItem, NavigableNode {

    /**
     * Depth of this node in the tree, set by setParent to the parent's depth plus one and returned
     * by getDepth; insert compares it with the requested depth.
     */
    protected transient int contentOffset;
    /**
     * Text for the carriage-return node that both constructors append as the last child.
     */
    private static final char[] CR_CHARS = new char[]{'\r'};

    /**
     * Slot numbers within this node's row in doc, one per child in order; only the first
     * childCount entries are valid, and the array keeps spare room so small inserts need no new
     * array.
     */
    private int[] childHandles;

    int childCount;

    /**
     * Transient, so these are not kept with the object; adjustAfterOpen restores doc and index,
     * and rowId and the depth come back through setParent.
     */
    protected transient DoorData doc;
    /**
     * Entry index of the parent node; getParent reads slot 0 of that row, and the value stays -1
     * until setParent runs.
     */
    protected transient int rowId = -1;
    /**
     * Entry index of this node's own row, whose slot 0 holds this node and whose other slots hold
     * the children.
     */
    protected transient int index = -1;

    public ContainerNode() {
    }

    /**
     * Builds a container around existing children plus a trailing carriage return; composite
     * children are referenced by their entry index, leaf children are stored directly in this row.
     */
    ContainerNode(DoorData doc, ViewItem[] children) {
        this.doc = doc;
        index = doc.indexOfAll(new ViewItem[]{this});
        childHandles = new int[children.length + 10];
        for (int i = 0; i < children.length; i++) {
            if (children[i].isComposite()) {
                children[i].setPosition(childHandles[i] = doc.indexOfValue(index, children[i].getIndex()));
            } else {
                int d = children[i].getIndex();
                int pos = children[i].getPosition();
                // If the leaf still sits at its recorded place in this same doc, that slot is
                // cleared first so the item is not held in two rows.
                if (doc.getEntry(d, pos) == children[i]) {//在同一个DoorData里
                    doc.replaceItem(d, pos, null);
                }
                children[i].setPosition(childHandles[i] = doc.indexOfValue(index, children[i]));
            }
        }
        // The carriage-return node goes after the given children, so two children give handles in
        // slots 0 and 1 and the return in slot 2, with childCount 3.
        ViewItem[] nodes = EquationFactory.createNodes(doc, CR_CHARS, -1);
        nodes[0].setPosition(childHandles[children.length] = doc.indexOfValue(index, nodes[0]));
        childCount = children.length + 1;
        // Writing the node into slot 0 last stores it with its final handles and count.
        doc.setValueAt(index, 0, this);
    }

    /**
     * Builds an empty container whose only child is the carriage-return node.
     */
    public ContainerNode(DoorData doc) {
        this.doc = doc;
        index = doc.indexOfAll(new ViewItem[]{this});
        ViewItem[] nodes = EquationFactory.createNodes(doc, CR_CHARS, -1);
        childHandles = new int[10];
        nodes[0].setPosition(childHandles[0] = doc.indexOfValue(index, nodes[0]));
        childCount = 1;
        doc.setValueAt(index, 0, this);
    }

    /**
     * Only doc and index are restored here; rowId and the depth are set later by setParent.
     */
    public void adjustAfterOpen(DoorData doc, int index, int position) {
        this.doc = doc;
        this.index = index;
    }

    public void adjustBeforeSave(DoorData doc, int index, int position) {
        super.adjustBeforeSave(doc, index, position);
    }

    public DoorObject getDoorObject() {
        return this;
    }

    public final int getStartOffset() {
        // The node spans from its first child's start to its last child's end, so the trailing
        // return is inside the node's range.
        return EquationUtil.resolveChild(doc, index, childHandles[0]).getStartOffset();
    }

    public final int getEndOffset() {
        return EquationUtil.resolveChild(doc, index, childHandles[childCount - 1]).getEndOffset();
    }

    public final int getDepth() {
        return contentOffset;
    }

    public final int getNodeType() {
        // 100 is the container type code checked by findContainerAt; character items report 106.
        return 100;
    }

    public final void checkContent(int level, int offset, int submode, ArrayList str, int time,
            ArrayList cellsss, int[] region, boolean isSymField) {
    }

    public final int getChildCount() {
        return childCount;
    }

    public final int getChildIndex(int offset) {
        // Linear search over half-open child ranges [start, end); an offset outside every child
        // throws an Error, so callers must pass an offset inside the node.
        for (int i = 0; i < childCount; i++) {
            ViewItem item = EquationUtil.resolveChild(doc, index, childHandles[i]);
            if (offset >= item.getStartOffset() && offset < item.getEndOffset()) {
                return i;
            }
        }
        throw new Error("offset not inside the node!!!" + offset);
    }

    public final ViewItem getChild(int offset) {
        // The argument is a child number, not a text offset; a slot holding an Integer is a nested
        // container's entry index, resolved to the node in slot 0 of that entry.
        if (offset >= 0 && offset < childCount) {
            Object obj = EquationUtil.resolveChild(doc, index, childHandles[offset]);
            if (obj instanceof ViewItem) {
                return (ViewItem) obj;
            } else if (obj instanceof Integer) {
                int d = ((Integer) obj).intValue();
                return EquationUtil.getNode(doc, d, 0);
            } else {
                return null;
            }
        }
        throw new Error("Invalid Node index!!!" + offset);
    }

    //get LayoutCache
    public LayoutCache getLayoutCache() {
        // Delegates to the parent; this node holds no layout cache of its own.
        return (LayoutCache) getParent().getLayoutCache();
    }

    /**
     * Inserts the specified items starting at the specified offset position.
     *
     * @param offset   the offset where to insert
     * @param children the items to insert
     * @param change   the ChangeInfo that receives the result
     */
    final void insertChildren(int offset, ViewItem[] children, ChangeInfo change) {
        // findChildIndex picks the first child ending after offset, so an insert at a child
        // boundary lands before the child that starts there.
        int idx = findChildIndex(offset);
        replaceChildren(idx, 0, children);
        for (int i = 0; i < children.length; i++) {
            // Each setParent call gives the inserted child its offset and returns its length, so
            // offset advances past it; the child is then written back so its stored slot has the
            // new parent and offset.
            offset += children[i].setParent(index, offset);
            doc.setValueAt(children[i].getIndex(), children[i].getPosition(), children[i]);
        }

        change.parent = this;
        change.added = children;
        change.index = idx;
        change.size = contentOffset;
    }

    public final ChangeInfo insert(int offset, int begin, ViewItem[] children,
            ChangeInfo change) {
        // begin is a target depth: a match inserts here, otherwise the request goes down to the
        // child covering offset until a container at that depth is reached.
        if (contentOffset == begin) {
            insertChildren(offset, children, change);
            return change;
        } else {
            return ((NavigableNode) getChild(findChildIndex(offset)).getNavigable()).insertNodesWithEvent(offset,
                    begin, children, change);
        }
    }

    public final ChangeInfo remove(int begin, int end, int size, ChangeInfo change) {
        // Children from the one containing begin up to, but not including, the one containing end
        // are removed; when both ends fall in one child the removal is passed down to it.
        int begPos = getChildIndex(begin);
        int endPos = getChildIndex(end);

        if (begPos == endPos) {
            ((NavigableNode) getChild(begPos).getNavigable()).removeNodes(begin, end,
                    size, change);
            return change;
        }

        // A removed line-break character among the children marks the change as an attribute
        // change rather than a plain removal.
        boolean isEnter = false;
        for (int i = begPos; i < endPos; i++) {
            ViewItem current = EquationUtil.resolveChild(doc, index, childHandles[i]);
            if (current.getNodeType() == 106) {
                if (((CharItem) current).isBreak()) {
                    isEnter = true;
                }
            }
        }

        int newCount = endPos - begPos;
        ViewItem[] oldItems = new ViewItem[newCount];
        int k = begPos;
        for (int i = 0; i < newCount; i++, k++) {
            oldItems[i] = EquationUtil.resolveChild(doc, index, childHandles[k]);
            // Layouts of removed children are released before their handles are dropped.
            oldItems[i].releaseLayout();
        }

        // With null children, replaceChildren shifts the remaining handles down and lowers
        // childCount by newCount.
        replaceChildren(begPos, newCount, null);

        if (isEnter) {
            change.type = ChangeInfo.TYPE_ATTR;
        }

        change.parent = this;
        change.added = null;
        change.index = begPos;
        change.size = size;
        change.removed = oldItems;

        return change;
    }

    public final ChangeInfo checkRange(int start, int end, int submode, ArrayList str,
            int time, ArrayList cellsss, int[] region, ChangeInfo change, boolean isSymField) {
        // A start at or before the node's start selects the first child and an end at or past the
        // node's end selects past the last, so a range covering the node formats every child.
        int begPos = start > getStartOffset() ? getChildIndex(start) : 0;
        int endPos = end >= getEndOffset() ? childCount : getChildIndex(end);
        if (begPos == endPos) {
            // Both ends inside one child: the whole request goes to that child.
            return ((NavigableNode) EquationUtil.resolveChild(doc, index, childHandles[begPos]).getNavigable()).applyFormat(
                    start, end, submode, str, time, cellsss, region, change, isSymField);
        }

        ViewItem item;
        for (int i = begPos; i < endPos; i++) {
            item = EquationUtil.resolveChild(doc, index, childHandles[i]);
            // Children between the ends are formatted in full, and nested containers are also
            // formatted over their own whole range.
            item.checkContent(0, 1, submode, str, time, cellsss, region, isSymField);
            if (!item.isLeaf()) {
                ((NavigableNode) item.getNavigable()).applyFormat(item.getStartOffset(), item.getEndOffset(), submode, str, time, cellsss, region, change, isSymField);
            }
        }
        return change;
    }

    public final void findNextReturn(int[] result) {
        // result[0] is the search offset, result[2] the end offset of the found carriage return or
        // -1 while none is found, result[1] the depth where it was found; children after the one
        // holding result[0] are scanned, nested containers searched in turn, and when this node
        // has none the search continues in the parent.
        if (result[0] < getEndOffset()) {
            ViewItem child;
            for (int begPos = result[0] >= getStartOffset() ? getChildIndex(result[0]) + 1 : 0;
                    begPos < childCount; begPos++) {
                child = EquationUtil.resolveChild(doc, index, childHandles[begPos]);
                if (child.isLeaf()) {
                    int c = child.getNodeType();
                    if (c == 106) {
                        if (((CharItem) child).getChar() == '\r') {
                            // A match stores the offset just after the return, where the next line
                            // starts.
                            result[2] = child.getEndOffset();
                            result[1] = getDepth();
                            return;
                        }
                    }
                } else {
                    ((NavigableNode) child.getNavigable()).findNextReturn(result);
                    if (result[2] != -1) {
                        return;
                    }
                }
            }
        }
        ((NavigableNode) getParent().getNavigable()).findNextReturn(result);
    }

    public final void findPreviousReturn(int[] result) {
        // Mirror of findNextReturn scanning the children before the one holding result[0], last to
        // first; result[2] again gets the end offset of the return found.
        if (result[0] > getStartOffset()) {
            ViewItem child;
            for (int begPos = result[0] <= getEndOffset() - 1 ? getChildIndex(result[0]) - 1 : childCount - 1;
                    begPos >= 0; begPos--) {
                child = EquationUtil.resolveChild(doc, index, childHandles[begPos]);
                if (child.isLeaf()) {
                    int c = child.getNodeType();
                    if (c == 106) {
                        if (((CharItem) child).getChar() == '\r') {
                            result[2] = child.getEndOffset();
                            result[1] = getDepth();
                            return;
                        }
                    }
                } else {
                    ((NavigableNode) child.getNavigable()).findPreviousReturn(result);
                    if (result[2] != -1) {
                        return;
                    }
                }
            }
        }
        ((NavigableNode) getParent().getNavigable()).findPreviousReturn(result);
    }

    @Override
    public boolean isComposite() {
        // Attribute key -99 decides; getDefaultAttr gives 1 for it and setBold writes 0 or 1 to
        // it, and any value other than 1 makes previousPosition and nextPosition return -1.
        int n = EquationUtil.getAttr(this, -99);
        if (n == 1) {
            return true;
        }
        return false;
    }

    public int getStyleFlag() {
        return (EquationUtil.getAttr(this, -98));
    }

    @Override
    public NavigableNode getNavigable() {
        return this;
    }

    /*
     * recalculate the logical bounds.
     */
    public int setParent(int index0, int offset) {
        // Records index0 as parent and takes depth one below it, then lays out the children from
        // offset and returns the node length; offset 10 with children of lengths 1, 3 and 1
        // returns 15 minus 10, which is 5.
        rowId = index0;
        contentOffset = getParent().getDepth() + 1;
        return sumChildSizes(offset) - offset;
    }

    private int sumChildSizes(int offset) {
        // Each child's setParent returns its length, so offset runs through the child starts and
        // ends at the node's end; null resolutions are skipped.
        for (int i = 0; i < childCount; i++) {
            ViewItem item = EquationUtil.resolveChild(doc, index, childHandles[i]);
            if (item != null) {
                offset += item.setParent(index, offset);
            }
        }
        return offset;
    }

    private void replaceChildren(int begPos, int count, ViewItem[] children) {
        // Replaces count handles at begPos with the given children; with childCount 5, begPos 1,
        // count 2 and one child added, numMoved is 2 and k is -1, handles 3 and 4 move to 2 and 3,
        // the new child takes slot 1 and childCount becomes 4.
        int numAdded = (children == null) ? 0 : children.length;
        int numMoved = childCount - begPos - count;
        int k = numAdded - count;
        // Growth allocates the needed size plus ten spare slots and copies head and shifted tail
        // separately; otherwise the tail shifts in place, which System.arraycopy handles for
        // overlapping ranges.
        if (childHandles.length < childCount + k) {
            int[] newCells = new int[childCount + k + 10];
            System.arraycopy(childHandles, 0, newCells, 0, begPos);
            System.arraycopy(childHandles, begPos + count, newCells, begPos
                    + numAdded, numMoved);
            childHandles = newCells;
        } else {
            System.arraycopy(childHandles, begPos + count, childHandles,
                    begPos + numAdded, numMoved);
        }

        // store the new nodes in the doc
        if (numAdded > 0) {
            for (int i = 0; i < children.length; i++) {
                // Composite children are stored by entry index, leaves already placed somewhere
                // are moved into this row with transferEntry, and leaves with position -1 get a
                // new slot.
                if (children[i].isComposite()) {
                    childHandles[begPos + i] = doc.indexOfValue(index, children[i].getIndex());
                } else if (children[i].getPosition() != -1) {
                    children[i].setPosition(childHandles[begPos + i] = DoorsUtil.transferEntry(doc, children[i].getIndex(),
                            children[i].getPosition(), doc, index, -1,
                            doc.size(), doc.size()));
                } else {
                    children[i].setPosition(childHandles[begPos + i] = doc.indexOfValue(index, children[i]));
                }
            }
        }

        //update the child count
        childCount += k;
        // Stores the node back in slot 0 so the doc holds the new handles and count.
        doc.setValueAt(index, 0, this);
    }

    public int getLength() {
        // Sum of the child lengths, recomputed on every call.
        int length = 0;
        for (int i = 0; i < childCount; i++) {
            ViewItem item = EquationUtil.resolveChild(doc, index, childHandles[i]);
            length += item.getLength();
        }

        return length;
    }

    public int previousPosition(int offset, int d, int[] result) {
        // Returns the offset one cursor step back at depth d and puts the depth reached in
        // result[0], or -1 when there is no earlier position; a deeper d is handled by the child
        // at offset, and at this depth a step over a leaf moves back one while a step onto a
        // container enters it one level down.
        if (!isComposite()) {
            return -1;
        }
        int backward = offset;

        if (d > contentOffset) {
            int index = getChildIndex(offset);
            backward = getChild(index).previousPosition(offset, d, result);
            if (backward == -1) {
                result[0] = contentOffset;
                // When the child has no earlier position, the cursor stops at the child's start at
                // this depth.
                backward = getChild(index).getStartOffset();
            }
        } else if (backward == getEndOffset()) {
            result[0] = contentOffset;
            return backward - 1;
        } else if (backward != getStartOffset()) {
            ViewItem node = getChild(getChildIndex(backward) - 1);
            if (node.isLeaf()) {
                result[0] = contentOffset;
                return backward - 1;
            } else {
                backward = node.previousPosition(backward, d + 1, result);
                if (backward == -1) {
                    result[0] = contentOffset;
                    backward = node.getStartOffset();
                }
            }
        } else {
            // At the node's start there is no earlier position in this node.
            backward = -1; // 已经到头了
        }

        return backward;

    }

    public int nextPosition(int offset, int d, int[] result) {
        // Forward counterpart: a shallower d keeps the offset and reports this depth, a deeper d
        // goes to the child at offset, and at this depth end minus one gives -1; with children
        // [0,1) leaf, [1,4) container and [4,5) return, offset 0 gives 1, offset 1 stays 1 one
        // level deeper, and offset 4 gives -1.
        if (!isComposite()) {
            return -1;
        }
        int forward = offset;
        if (d < contentOffset) {
            result[0] = contentOffset;

        } else if (d > contentOffset) {
            int index = getChildIndex(offset);
            forward = EquationUtil.resolveChild(doc, this.index, childHandles[index]).nextPosition(offset, d, result);
            if (forward == -1) {
                result[0] = contentOffset;
                forward = EquationUtil.resolveChild(doc, this.index, childHandles[index]).getEndOffset();
            }
        } else if (forward == getEndOffset() - 1) {
            forward = -1;
        } else {
            int index = getChildIndex(forward);
            ViewItem node = EquationUtil.resolveChild(doc, this.index, childHandles[index]);
            if (node.isLeaf()) {
                result[0] = contentOffset;
                forward = forward + 1;
            } else {
                forward = node.nextPosition(forward, d, result);
                if (forward == -1) {

                    result[0] = contentOffset;
                    // When the nested container has no further position, the cursor lands at its
                    // end at this depth.
                    forward = node.getEndOffset();
                } else {
                    result[0] = contentOffset + 1;
                }
            }

        }

        return forward;
    }

    public boolean isLeaf() {
        return false;
    }

    public void setBold(boolean bold) {
        // Writes key -99, the one isComposite reads, through the attribute table resolved from the
        // doc's application.
        applyAttr(EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc).setAttribute(
                268435504, getLevel(), -99,
                bold ? 1 : 0));
    }

    public float getSizeRatio(int index) {
        // Combines this node's style (key -97) into index and asks the parent, so each container
        // up the chain adds its own style.
        index = OperatorCodes.combine(getStyleAttr(), index);
        return getParent().getSizeRatio(index);
    }

    public void setAttrValue(int val) {
        // Writes key -97, read by getStyleAttr, then stores the node back in slot 0 of its row.
        applyAttr(EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc).setAttribute(
                268435504, getLevel(), -97,
                val));
        doc.setValueAt(getIndex(), 0, this);
    }

    public float getDefaultRatio() {
        return 0.5F;
    }

    public void releaseLayout() {
        for (int i = 0; i < childCount; i++) {
            EquationUtil.resolveChild(doc, index, childHandles[i]).releaseLayout();
        }
    }

    public int getStyleAttr() {
        return EquationUtil.getAttr(this, -97);
    }

    public int resolveStyle(int defaultFormat) {
        // Same upward chaining as getSizeRatio, with each container folding in its own style.
        defaultFormat = OperatorCodes.combine(getStyleAttr(), defaultFormat);
        return getParent().resolveStyle(defaultFormat);
    }


    /**
     * Returns the ContainerNode at given offset
     *
     * @param offset the offset to look up
     */
    public ContainerNode findContainerAt(int offset) {

        // A character child means the offset lies directly in this node; a navigable child is
        // looked up in its own entry at the child number it reports and searched further when it
        // is a container, and anything else gives null.
        ViewItem target = getChild(getChildIndex(offset));
        if (target.getNodeType() == 106) {
            return this;
        }

        if (target instanceof NavigableNode) {
            NavigableNode node = (NavigableNode) target;
            ViewItem object = EquationUtil.getNode(doc, target.getDoorObject().getLevel(),
                    node.containsIndex(offset));
            if (object.getNodeType() == 100) {
                return (((ContainerNode) object).findContainerAt(offset));
            }
        }

        return null;
    }

    public void collectStyle(int[] result, int submode, int submode2) {

        //only one child.
        if (childCount == 1) {
            // result[0] holds the strongest style seen, result[1] and result[2] the start and
            // depth of the container carrying it; a container with a single child competes with
            // its resolved style: 100 always wins, 101 replaces anything but 100 and 101, 102 only
            // 9 or 103, 103 only 9, and 104 anything but 100, 101 and 104.
            int style = resolveStyle(getStyleAttr());

            switch (style) {
                case 100: {
                    result[0] = style;
                    result[1] = getStartOffset();
                    result[2] = getDepth();
                    break;
                }
                case 101: {
                    if (result[0] != 100
                            && result[0] != 101) {
                        result[0] = style;
                        result[1] = getStartOffset();
                        result[2] = getDepth();
                    }
                    break;
                }
                case 102: {
                    if (result[0] == 9
                            || result[0] == 103) {
                        result[0] = style;
                        result[1] = getStartOffset();
                        result[2] = getDepth();
                    }
                    break;
                }
                case 103: {
                    if (result[0] == 9) {
                        result[0] = style;
                        result[1] = getStartOffset();
                        result[2] = getDepth();
                    }
                    break;
                }
                case 104: {
                    if (result[0] != 100
                            && result[0] != 101
                            && result[0] != 104) {
                        result[0] = style;
                        result[1] = getStartOffset();
                        result[2] = getDepth();
                    }
                    break;
                }
                default: {
                }
            }

            return;
        }


        // The range [submode, submode2] is clipped to this node; a node spanning 10 to 20 with
        // range 5 to 15 walks the children from offset 10 to 15.
        int start = Math.max(getStartOffset(), submode);
        int end = Math.min(getEndOffset(), submode2);

        ViewItem child;
        // i starts one before the child holding start and is advanced before use, while start
        // jumps to each child's end, so the loop stops once it reaches end.
        for (int i = getChildIndex(start) - 1; start < end; start = child.getEndOffset()) {
            i++;
            child = getChild(i);

            if (!child.isLeaf()) {
                ((NavigableNode) child.getNavigable()).fillPageRange(result, submode, submode2);
                // style 100 takes precedence over all others
                if (result[0] == 100) {
                    return;
                }
            }
        }
    }

    /**
     * Gives this container the attribute set attr of table; start and end are the entry bounds
     * (both doc.size() for a node being built).
     */
    public void changeAttributes(AttrTable table, int attr, int start, int end) {
        // applyAttribute takes start before attr, unlike this method's parameter order.
        applyAttribute(table, start, attr, end);
    }

    void applyAttr(int attr) {
        // Uses the current doc size as both entry bounds, with the attribute table resolved from
        // the doc's application.
        int index = doc.size();
        changeAttributes(EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc), attr, index, index);
    }

    /*
     * === 以下是方法扩展 ===
     */
    @Override
    public int getAttrType() {
        // Fixed type codes for this node; getInternalType and getDoorsObjectType return the same
        // value.
        return 268435504;
    }

    @Override
    public int getInternalType() {
        return 1441792;
    }

    @Override
    public int getDoorsObjectType() {
        return 1441792;
    }

    @Override
    public DoorsObject clone(DoorData doc, int index, DoorData oldDoc, int position, int mode) {
        // Copies this node into oldDoc keeping the same handle numbers, so each child lands in the
        // same slot of the new row; with section type 3 only the node is copied, otherwise nested
        // containers are cloned and their new entry index stored in the slot, and leaf slots are
        // copied with copyEntry.
        ContainerNode node = (ContainerNode) super.clone(this.doc, this.index, oldDoc, position, mode);
        node.childHandles = (int[]) childHandles.clone();
        node.doc = oldDoc;
        if (getSectionType(mode) == 3) {
            return node;
        }
        node.index = oldDoc.indexOfAll(new Object[]{node});

        Object obj;
        int entryIndex;

        for (int i = 0; i < childCount; i++) {
            obj = this.doc.getItem(this.index, childHandles[i]);
            if (obj instanceof Integer) {
                entryIndex = ((Integer) obj).intValue();
                DoorsObject cloned = getChild(i).getDoorObject().clone(this.doc, entryIndex,
                        oldDoc, node.index, mode);
                oldDoc.setValueAt(node.index, childHandles[i], ((ViewItem) cloned).getIndex());
            } else {
                DoorsUtil.copyEntry(this.doc, this.index, childHandles[i], oldDoc, node.index,
                        childHandles[i], mode);
            }
        }

        return node;
    }

    @Override
    public int transferTo(DoorData oldDoc, int oldIndex, DoorData doc, int index, int position, int mode) {
        // Moves the subtree from oldDoc to doc: each source slot is cleared as its child moves,
        // nested containers transfer themselves and leave their new entry index in the slot, and
        // leaf items are blended and pointed at the target doc; returns the new entry index.
        super.blend(oldDoc, oldIndex, doc, index, position, mode);
        this.doc = doc;
        Object[] objs = {this};
        // Slot 0 of the old row is cleared before the node is registered in the new doc.
        oldDoc.setValueAt(oldIndex, 0, null);
        this.index = doc.indexOfAll(objs);

        int d;
        Object item;
        for (int i = 0; i < childCount; i++) {
            item = oldDoc.getItem(oldIndex, childHandles[i]);
            if (item instanceof Integer) {
                d = ((Integer) item).intValue();
                int entry = ((NavigableNode) ((ViewItem) oldDoc.getItem(d, 0))
                                .getNavigable()).transferTo(oldDoc, d, doc, -1, position, mode);
                oldDoc.setValueAt(oldIndex, childHandles[i], null);
                doc.setValueAt(this.index, childHandles[i], entry);
            } else {
                ((ViewItem) item).getDoorObject().blend(oldDoc, oldIndex, doc, this.index,
                        position, mode);
                oldDoc.setValueAt(oldIndex, childHandles[i], null);
                doc.setValueAt(this.index, childHandles[i], item);
                ((LeafNode) item).doc = doc;
            }
        }

        return this.index;
    }

    public final ViewItem getParent() {
        // Reads slot 0 of the parent's row, where each container stores itself.
        return EquationUtil.getNode(doc, rowId, 0);
    }

    public final int getParentIndex() {
        return rowId;
    }

    /**
     * Returns the child index at the specified offset.
     *
     * @param pos the position in the equation
     * @return int the index of the child containing the specified offset
     */
    private int findChildIndex(int pos) {
        // Unlike getChildIndex this throws nothing: it returns -1 when pos is at or past the end
        // of every child.
        for (int i = 0; i < childCount; i++) {
            if ((EquationUtil.resolveChild(doc, index, childHandles[i]).getEndOffset() > pos)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        // The node always sits in slot 0 of its own row, so setPosition has nothing to record.
        return 0; // root
    }

    public void setPosition(int position) {
    }

    public int getDefaultAttr(int attr) {
        // Defaults for the keys read by isComposite (-99 gives 1), getStyleFlag (-98 gives 0) and
        // getStyleAttr (-97 gives 100); other keys give Integer.MAX_VALUE.
        switch (attr) {
            case -99:
                return 1;
            case -98:
                return 0;
            case -97:
                return 100;
            default:
                return Integer.MAX_VALUE;
        }
    }

    public int getDefaultAttrAt(int attr, int level) {
        return Integer.MAX_VALUE;
    }

    public float getDefaultFloatAttr(int attr) {
        return Float.NaN;
    }

    public float getDefaultFloatAttrAt(int attr, int level) {
        return Float.NaN;
    }

    public Object getDefaultObjectAttr(int attr) {
        return null;
    }

    public DoorData getDoorData() {
        return doc;
    }

    // 跟新儿子顺序
    public void setChildren(ViewItem[] items) {
        // Rebuilds the handle list in the given order with ten spare slots: items with no
        // navigable are stored directly, others by entry index, each in a new slot of the row.
        childHandles = new int[items.length + 10];
        for (int i = 0; i < items.length; i++) {
            if (items[i].getNavigable() == null) {
                items[i].setPosition(childHandles[i] = doc.indexOfValue(index, items[i]));
            } else {
                childHandles[i] = doc.indexOfValue(index, items[i].getIndex());
            }
        }
        childCount = items.length;
        doc.setValueAt(index, 0, this);

    }


    public void dispose() {
        // Disposes the children first, then clears the row and drops doc and handles; any later
        // call that reads doc or childHandles throws NullPointerException.
        for (int i = 0; i < childCount; i++) {
            ViewItem item = getChild(i);
            if (item != null) {
                item.dispose();
            }
        }

        doc.fillFrom(index, null);
        doc = null;
        childHandles = null;
    }

    public void saveEntry() {
        doc.setValueAt(index, 0, this);
    }

    public byte[] getBytes(DoorData doc, int offset) {
        // Writes the node's own bytes, then each child's in order, and finally the child count
        // into the four bytes reserved at the end, after the children.
        adjustBeforeSave(doc, -1, -1);
        ByteWriter writer = new ByteWriter();

        byte[] data = super.getBytes(doc, offset);
        if (data != null) {
            writer.write(data);
        }

        for (int i = 0; i < childCount; i++) {
            data = getChild(i).getDoorObject().getBytes(doc, offset);
            if (data != null) {
                writer.write(data);
            }
        }

        writer.reserve(4);// 在刚刚用来占住的位置写上真正的填充长度
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, childCount);

        adjustAfterSave(doc, -1, -1);
        return writer.toByteArray();
    }

    public final String getTextContent() {
        // Only direct character children count, with CR and LF dropped; text inside nested
        // containers is not included.
        StringBuffer text = new StringBuffer();

        ViewItem item;
        for (int i = 0; i < childCount; i++) {
            item = getChild(i);
            if (item != null && item.getNodeType() == 106) {
                char ch = ((CharItem) item).getChar();
                if (ch != '\r' && ch != '\n') {
                    text.append(ch);
                }
            }
        }

        return text.toString();
    }

    @Override
    public int containsIndex(int offset) {
        // The NavigableNode methods below forward to this class's own implementations.
        return getChildIndex(offset);
    }

    @Override
    public ChangeInfo insertNodesWithEvent(int offset, int begin, ViewItem[] nodes, ChangeInfo change) {
        return insert(offset, begin, nodes, change);
    }

    @Override
    public ChangeInfo removeNodes(int begin, int end, int size, ChangeInfo change) {
        return remove(begin, end, size, change);
    }

    @Override
    public int pasteFrom(DoorData source, int index, DoorData target, int targetIndex, int col, int flags) {
        return transferTo(source, index, target, targetIndex, col, flags);
    }

    @Override
    public ChangeInfo applyFormat(int start, int end, int mask, ArrayList attrs, int attrLen, ArrayList values,
            int[] valueLen, ChangeInfo record, boolean formatChar) {
        return checkRange(start, end, mask, attrs, attrLen, values, valueLen, record, formatChar);
    }

    @Override
    public void fillPageRange(int[] ranges, int from, int to) {
        collectStyle(ranges, from, to);
    }

    @Override
    public void releaseChildren() {
        releaseEntries();
    }

    public void releaseEntries() {
        NavigableNode node;
        // Nested containers release their own rows first, then this node's row is cleared.
        for (int i = 0; i < childCount; i++) {
            node = (NavigableNode) getChild(i).getNavigable();
            if (node != null) {
                node.releaseChildren();
            }
        }

        doc.fillFrom(index, null);
    }
}
