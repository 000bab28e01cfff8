/*
 * Implements a non-leaf node whose children live in a DoorData table. The node's row, addressed by
 * `handle`, holds the node itself in column 0 and each child's handle in columns 1..childCount;
 * any slot may be null. Start, end and length come from the children. Editing calls (insert,
 * remove, format, page ranges) find the child covering an offset and pass the call down to it.
 * Caret movement steps across siblings and hands off to the parent when the children run out.
 * Save, clone and paste each copy the child handles into a row in the target table.
 */
package app.doc.group;

import emo.doors.DoorsObject;
import emo.doors.DoorData;
import app.doc.util.EquationUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.view2.ViewItem;

import java.util.ArrayList;

public class GroupNode extends NodeBase implements NavigableNode {
    /**
     * Set by setSelected, read by isEnabled, and saved by getBytes as the int 1 or 0.
     */
    private boolean enabled = true;

    /**
     * Number of child slots, null ones included; only setChildren changes it, and it bounds every
     * getChild call.
     */
    private int childCount;

    /**
     * Row of this node in `doc`; -1 until a constructor, adjustAfterOpen, clone or pasteFrom
     * assigns one. It is transient, so each load must set it again through adjustAfterOpen.
     */
    protected transient int handle = -1;

    public GroupNode() {
    }

    /**
     * Registers the node as a new row holding just this object and keeps the returned handle;
     * children are added later through setChildren.
     */
    public GroupNode(DoorData sheet, int kind){
        this.doc = sheet;
        this.kind = kind;
        this.handle = doc.indexOfAll(new ViewItem[]{
                this,
        });
    }

    public GroupNode(DoorData sheet, int kind, int contentSize){
        this(sheet, kind);
        int level = sheet.getLevel();
        // The sheet's current level is passed twice, once for each level argument of
        // applyAttribute.
        applyAttribute(EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet), contentSize, level, level);
    }

    @Override
    public void adjustAfterOpen(DoorData sheet, int index, int groupWidth) {
        this.doc = sheet;
        this.handle = index;
    }

    /**
     * Writes each child's handle into column i+1 and a null into that column for a null child.
     * Column 0 is written last so the row ends up holding this object.
     */
    public void setChildren(ContainerNode[] children) {
        childCount = children.length;
        for (int i = 0; i < childCount; i++) {
            if(children[i] != null) {
                doc.setValueAt(handle, i+1, children[i].getHandle());
            } else {
                doc.setValueAt(handle, i+1, (Object)null);
            }
        }
        doc.setValueAt(handle, 0, this);
    }

    /**
     * 返回第一个结束位置在给定偏移量之后的子结点索引。
     *
     * @param offset 文档偏移量。
     * @return 子结点的索引值，如果没有找到则返回 -1。
     */
    private int findChildIndex(int offset) {
        // Unlike indexOfOffset, this ignores the child's start. With children [0,5) and [5,9),
        // offset 4 gives 0 and offset 5 gives 1.
        for (int i = 0; i < childCount; i++) {
            ViewItem child = getChild(i);
            if (child != null && child.getEndOffset() > offset) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ViewItem getChild(int index) {
        // Column 0 holds the node itself, so child i is read from column i+1; an index outside
        // 0..childCount-1 raises an Error.
        if (index<0||index>=childCount){
            throw new Error("Invalid Node index!!!"+index);
        }
        return EquationUtil.getNode(doc, handle,index+1);
    }

    public ContainerNode[] getChildArray() {
        // Every non-null child must be a ContainerNode, or the cast throws; null slots stay null
        // in the result.
        ContainerNode[] children = new ContainerNode[childCount];
        for (int i = 0; i < childCount; i++){
            children[i] = (ContainerNode)getChild(i);
        }
        return children;
    }

    @Override
    public ChangeInfo insertNodesWithEvent(int offset, int nodeBegin, ViewItem[] nodes, ChangeInfo change) {
        ((ContainerNode) getChild(findChildIndex(offset))).insertNodesWithEvent(offset, nodeBegin, nodes, change);

        // The offset must be below getEndOffset so that findChildIndex finds a child to receive
        // the insert.
        return change;
    }

    @Override
    public ChangeInfo removeNodes(int index, int start, int count, ChangeInfo record) {
        ((ContainerNode) getChild(indexOfOffset(index))).removeNodes(index, start, count, record);

        // The first argument is used as an offset; it must fall inside some child's [start, end)
        // range.
        return record;
    }

    /**
     * 对 {@code start} 与 {@code end} 之间的子结点应用格式。
     */
    @Override
    public ChangeInfo applyFormat(int start, int end, int mask, ArrayList attrs, int attrLen, ArrayList values, int[] valueLen, ChangeInfo record, boolean formatChar) {
        // The range start is clamped to this group. With children [0,5),[5,9): start 1, end 4
        // formats [1,4) in child 0 only; start 3, end 9 formats [3,5) then [5,9).
        int index = start > getStartOffset() ? indexOfOffset(start) : indexOfOffset(getStartOffset());
        ViewItem child = getChild(index);
        int begin = start > getStartOffset() ? start : child.getStartOffset();
        int childEnd = child.getEndOffset(), groupEnd = getEndOffset();
        // A range running past this group is cut at the group's end offset.
        int limit = end > groupEnd ? groupEnd : end;
        // When the range ends inside the first child, that child gets the whole request, including
        // the end before clamping.
        if (childEnd > limit) {
            ((NavigableNode) child.getNavigable()).applyFormat(begin, end, mask, attrs, attrLen, values, valueLen, record, formatChar);
            return record;
        }
        while (childEnd <= limit) {
            ((NavigableNode) child.getNavigable()).applyFormat(begin, childEnd, mask, attrs, attrLen, values,
                    valueLen, record, formatChar);

            // Stopping exactly at the limit means no child is fetched beyond the last one that was
            // formatted.
            if (childEnd == limit) {
                break;
            }

            child = getChild(++index);

            // Null slots are skipped by moving to the next index.
            while (child == null) {
                child = getChild(++index);
            }
            begin = child.getStartOffset();
            childEnd = child.getEndOffset();
        }

        return record;
    }

    @Override
    public void setSelected(boolean flag) {
        enabled = flag;
    }

    @Override
    public void fillPageRange(int[] ranges, int from, int to) {
        // Clamps the requested range to this group, then visits children from the one holding the
        // clamped start onward. Each visit moves start to that child's end.
        int childBegin = getStartOffset(), childEnd = getEndOffset();
        int start = Math.max(childBegin, from), end = Math.min(childEnd, to);
        // Starts one below the target index because the loop increments before each fetch.
        int nodeIndex = indexOfOffset(start) - 1;
        while (start < end) {
            nodeIndex++;
            ViewItem item = getChild(nodeIndex);
            if (item != null) {
                ((NavigableNode) item.getNavigable()).fillPageRange(ranges, from, to);
                // Stops as soon as a child leaves ranges[0] equal to 100.
                if (ranges[0] == 100) {
                    return;
                }
                start = item.getEndOffset();
            }
        }
    }

    /**
     * 返回给定偏移体所在的结点的索引值。
     *
     * @param offset 文档偏移量。
     * @return 结点的索引值，如果没有找到则返回 -1。
     */
    @Override
    public int containsIndex(int offset) {
        return indexOfOffset(offset);
    }

    @Override
    public int indexOfOffset(int offset) {
        // Ranges are half-open, so an offset equal to the group's end offset returns -1.
        for (int i = 0; i < childCount; i++) {
            ViewItem node = getChild(i);
            if (node != null && node.getStartOffset() <= offset && node.getEndOffset() > offset) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int setParent(int handler, int level) {
        // The base call caches attribute tables; its return value is ignored here.
        super.setParent(handler, level);
        this.index = handler;
        // Copies the parent's revision; the parent row's column 0 must already hold the parent.
        this.revision = getParent().getRevision();
        int inc = 0;
        for (int i = 0; i < childCount; i++) {
            ViewItem child = getChild(i);
            if (child != null) {
                // Each child's level is shifted by the counts returned so far. Three plain
                // children, each returning 1, get level, level+1 and level+2, and the method
                // returns 3. An empty group returns 0.
                inc += child.setParent(handle, level + inc);
            }
        }
        // Writes this object back into column 0 after the children have been updated.
        doc.setValueAt(handle, 0, this);
        return inc;
    }

    @Override
    public int getStartOffset() {
        // Returns the start of the first non-null child, so at least one child must be non-null.
        ViewItem node = null;
        int i;
        for (i = 0; i < childCount; i++) {
            node = getChild(i);
            if (node != null)
                break;
        }
        return node.getStartOffset();
    }

    @Override
    public int getEndOffset() {
        // This mirrors getStartOffset with the last non-null child, and carries the same requirement of
        // at least one child.
        ViewItem node = null;
        int i;
        for (i = childCount - 1; i >= 0; i--) {
            node = getChild(i);
            if (node != null)
                break;
        }
        return node.getEndOffset();
    }

    @Override
    public int getLength() {
        int size = 0;

        // Null slots add 0, so a group with no children reports length 0.
        for (int i = 0; i < childCount; i++) {
            ViewItem child = getChild(i);
            size += child != null ? child.getLength() : 0;
        }

        return size;
    }

    @Override
    public NavigableNode asNavigable() {
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void checkContent(int offset, int start, int end, ArrayList runs,
                            int runLen, ArrayList list, int[] index, boolean first) {
        super.checkContent(offset, start, end, runs, runLen, list, index, first);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * 定位给定文档偏移所在的节点。
     *
     * @param offset 文档偏移量。
     * @return 定位结果，找不到时返回 -1。
     */
    @Override
    public int previousPosition(int offset, int x, int[] pos) {
        int i;
        // At the group end no child contains the offset, so the search begins at the last non-null
        // child.
        if (offset == this.getEndOffset()) {
            i = childCount - 1;
            ViewItem node;
            do {
                node = getChild(i);
                if (node != null) {
                    break;
                }
            } while (--i >= 0);
            if (i < 0) return (-1);
            offset = node.previousPosition(offset, x, pos);
        } else {
            i = indexOfOffset(offset);
            offset = getChild(i).previousPosition(offset, x, pos);
        }

        // A child returns -1 when it cannot move back. The search then steps to the previous
        // non-null child and asks for the position before the start of the child it just left.
        while (offset == -1) {
            // The start offset is read before i is decremented, so it belongs to the child just
            // left.
            int _offset = getChild(i).getStartOffset();

            if (--i < 0) return (-1);

            ViewItem node;
            do {
                node = getChild(i);
                // The search stops at slot 0 even when that slot is null; the null check below
                // then returns -1.
                if ((node != null) || (i == 0))
                    break;
            } while (--i >= 0);

            if (node == null) return (-1);
            offset = node.previousPosition(_offset, x, pos);
        }

        return offset;
    }

    /**
     * 返回给定偏移量之后的位置。
     *
     * @param offset 文档偏移量。
     * @return 找到的位置，找不到时返回 -1。
     */
    @Override
    public int nextPosition(int offset, int x, int[] pos) {
        // The offset must lie inside a child. When that child cannot move forward, the result is
        // the start of the next non-null child.
        int i = indexOfOffset(offset);
        offset = getChild(i).nextPosition(offset, x, pos);

        while (offset == -1) {
            if (++i >= childCount) return (-1);
            ViewItem node = getChild(i);
            // A null slot leaves offset at -1, so the loop goes on to the next slot.
            if (node != null)
                offset = node.getStartOffset();
            if (offset != -1)
                pos[0] = node.getRevision();
        }
        return offset;
    }

    /**
     * point[0] holds the offset, and point[2] stays -1 until some child finds a target. The search
     * scans the children and then hands off to the parent.
     */
    @Override
    public final void advance(int[] point) {
        // 如果当前偏移量在同级整体范围内，则从子节点向前推进。
        if (point[0] < getEndOffset()) {
            int i = 0;
            if (point[0] >= getStartOffset()) {
                // The scan begins after the child holding the point: with children [0,5) and [5,9)
                // and point[0] = 6, only index 2 onward is scanned.
                i = indexOfOffset(point[0]) + 1;
            }

            ContainerNode[] cnodes = getChildArray();
            for (; i < cnodes.length; i++) {
                if (cnodes[i] != null) {
                    cnodes[i].advance(point);
                    if (point[2] != -1) {
                        return;
                    }
                }
            }
        }
        ViewItem parent = getParent();
        // When the parent's kind is 107, point[0] is set to -1, which is below the start offset.
        // The next pass therefore restarts this group's scan from its first child.
        if (parent.getKind() == 107) {
            point[0] = -1;
            asNavigable().advance(point);
        } else {// 否则从父节点向前推进
            ((NavigableNode) (parent.getNavigable())).advance(point);
        }

    }

    @Override
    public final void retreat(int[] point) {
        // 如果当前偏移量在同级整体范围内，则从子节点向后退。
        if (point[0] > getStartOffset()) {
            int i = childCount - 1;
            // At the group's end offset the scan begins with the last child; otherwise it begins
            // with the child before the one holding the point.
            if (point[0] <= getEndOffset() - 1) {
                i = indexOfOffset(point[0]) - 1;
            }

            ContainerNode[] childArray = getChildArray();
            for (; i >= 0; i--) {
                if (childArray[i] != null) {
                    childArray[i].retreat(point);
                    if (point[2] != -1) {
                        return;
                    }
                }
            }
        }

        ViewItem parent = getParent();
        if (parent.getKind() == 107) {
            // Setting point[0] to the end offset makes the next pass scan from the last child.
            point[0] = getEndOffset();
            asNavigable().retreat(point);
        } else {
            ((NavigableNode) (parent.getNavigable())).retreat(point);
        }
    }

    @Override
    public void releaseLayout() {
        int i = 0, start = getStartOffset(), end = getEndOffset();
        // Walks children in order until their end offsets reach the group's end; null slots are
        // skipped without moving start.
        while (start < end) {
            ViewItem child = getChild(i++);
            if (child != null) {
                start = child.getEndOffset();
                child.releaseLayout();
            }
        }
    }

    @Override
    public int getIntAttr(int key) {
        // Fixed values for a set of negative keys; any other key gets 0x7FFFFFFF
        // (Integer.MAX_VALUE), while getFloatAttr falls back to NaN.
        switch (key) {
            case -99:
                return 1;
            case -94:
                return 0;
            case -93:
                return 0;
            case -92:
                return 0;
            case -91:
                return 3;
            case -90:
                return 3;
            case -89:
                return 1;
            case -88:
                return 5;
            case -87:
                return 5;
            case -86:
                return 0;
            case -85:
                return 0;
            case -84:
                return 1;
            case -83:
                return 1;
            case -82:
                return -1;
            case -81:
                return 0;
            case -80:
                return 4;
            default:
                return 0x7FFFFFFF;
        }
    }

    @Override
    public float getFloatAttr(int key) {
        switch (key) {
            case -79:
                return 120.0F;
            case -78:
                return 4.0F;
            default:
                return Float.NaN;
        }
    }

    @Override
    public Object getSlotValue(int key) {
        // Each call builds a new array, so a caller may change the result without affecting later
        // calls; unknown keys give null.
        switch (key) {
            case 96:
                return new byte[]{1, 2, 1, 2, 1, 2};
            case 95:
                return new byte[]{1, 1, 1, 1, 1, 1};
            case 98:
                return new byte[]{-1, -1, -1, -1};
            case 94:
                return new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
            case 93:
                return new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
            case 92:
                return new byte[4];
            case 91:
                return new byte[4];
        }
        return null;
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    @Override
    public int getAttrType() {
        // The same constant is the table type that NodeBase.checkContent uses for its attribute
        // keys.
        return 268435504;
    }

    public int getLeadingSize() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 1638400;
    }

    @Override
    public int getDoorsObjectType() {
        return 1638400;
    }

    @Override
    public int getHandle() {
        return handle;
    }

    @Override
    public int getRootCol() {
        return 0;
    }

    @Override
    public void clearCache(int flag) {
    }

    @Override
    public DoorsObject clone(DoorData sheet, int index, DoorData pasteTarget, int col, int flags) {
        GroupNode node = (GroupNode)super.clone(doc, handle, pasteTarget, col, flags);

        // For section type 3 the base clone is returned without giving it a new row or any
        // children.
        if (getSectionType(flags) == 3) {
            return node;
        }
        // Gives the clone its own row in the target table. Each non-null child is cloned from its
        // handle in this row, and the clone's handle is stored in the same column of the new row.
        node.handle = pasteTarget.indexOfAll(new Object[]{node});
        for (int i = 0; i < childCount; i++) {
            ViewItem child = getChild(i);
            if (child != null) {
                int h = (Integer)doc.getItem(handle, i+1);
                ViewItem clone = (ViewItem)child.getDoorObject().clone(doc, h, pasteTarget, -1, flags);
                pasteTarget.setValueAt(node.handle,  i+1, clone.getHandle());
            }
        }
        return node;
    }

    @Override
    public int pasteFrom(DoorData source, int _handle, DoorData pasteTarget, int index, int col, int flags) {
        // Moves the subtree from source to pasteTarget. Each source reference is cleared as its
        // copy is registered, and the new handle is returned.
        super.blend(source, _handle, pasteTarget, index, col, flags);
        this.doc = pasteTarget;
        Object[] items = new Object[]{this};

        source.setValueAt(_handle, 0, null);
        handle = pasteTarget.indexOfAll(items);
        for (int i = 1; i <= childCount; i++) {
            Object item = source.getItem(_handle, i);
            if (item != null) {
                int h = (Integer)item;
                // A child object is found in column 0 of its own source row; its paste returns the
                // child's new handle in the target.
                ViewItem child = (ViewItem)source.getItem(h, 0);
                h = ((NavigableNode)child.getNavigable()).pasteFrom(source, h, pasteTarget, -1, col, flags);
                source.setValueAt(_handle, i, null);
                pasteTarget.setValueAt(handle, i, h);
            }
        }
        return handle;
    }

    @Override
    public void dispose() {
        // Children are disposed first while `doc` is still set; the row must be cleared before
        // super.dispose, because that call drops `doc`.
        for (int i = 0; i < childCount; i++) {
            ViewItem child = getChild(i);
            if (child != null) {
                child.dispose();
            }
        }
        doc.fillFrom(handle, null);
        super.dispose();
    }

    @Override
    public void resetItem() {
        // NodeBase.checkContent calls this to put the node back into column 0 after it changes
        // attributes.
        doc.setValueAt(handle, 0, this);
    }

    @Override
    public byte[] getBytes(DoorData sheet, int col) {
        // Writes the base bytes, then a 4-byte enabled flag, a 4-byte child count and the bytes of
        // each non-null child. Null slots are counted but write no bytes.
        adjustBeforeSave(sheet, -1, -1);
        ByteWriter bb = new ByteWriter();
        byte[] bs = super.getBytes(sheet, col);
        if (bs != null) {
            bb.write(bs);
        }
        bb.reserve(4);
        // Writes into the four bytes just reserved at the end of the buffer.
        BinaryCodec.writeInt(bb.buffer, bb.length-4, enabled? 1: 0);
        bb.reserve(4);
        BinaryCodec.writeInt(bb.buffer, bb.length-4, childCount);
        for (int i = 0; i < childCount; i++) {
            ViewItem p = getChild(i);
            if (p != null) {
                bs = p.getDoorObject().getBytes(sheet, col);
                if (bs != null) {
                    bb.write(bs);
                }
            }
        }
        adjustAfterSave(sheet, -1, -1);
        return bb.toByteArray();
    }

    public final String getPlainText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < childCount; i++) {
            ViewItem pp = getChild(i);
            if (pp == null) {
                continue;
            }
            int kind = pp.getKind();
            // Kind 106 children are read as CharItem and give a single character, with CR and LF
            // left out. Container children give their text, and children of any other kind add
            // nothing.
            if (kind == 106) {
                char ch = ((CharItem)pp).getChar();
                if (ch== '\r' || ch == '\n') {
                    continue;
                }
                sb.append(ch);
            } else if (pp instanceof ContainerNode) {
                sb.append(((ContainerNode)pp).getTextContent());
            }
        }
        return sb.toString();
    }

    @Override
    public void releaseChildren() {
        // Releases the whole subtree depth-first, then clears this node's own row.
        for (int i = 0; i < childCount; i++) {
            ViewItem pp = getChild(i);
            if (pp != null) {
                NavigableNode nn = (NavigableNode)pp.getNavigable();
                if (nn != null) {
                    nn.releaseChildren();
                }
            }
        }
        doc.fillFrom(handle, null);
    }
}
