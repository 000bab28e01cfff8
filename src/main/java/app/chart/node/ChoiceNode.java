/*
 * A node with a fixed set of child groups, three or five, chosen by a variant byte read from the
 * record stream. The children are laid out back to back, and the node's span runs from the first
 * child's start to the last child's end. createView stores the variant in an attribute table and
 * builds a group view whose children mirror this node's children.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.util.EquationUtil;
import app.doc.group.ContainerNode;
import app.doc.group.GroupNode;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

/**
 * 选择节点
 * 根据variant存储不同数量的子节点
 */
public class ChoiceNode extends AbstractNode {

    /**
     * Read from the stream; 0x01 selects three children and any other value selects five.
     */
    public byte variant;
    public int count;
    public GroupNode2[] children;

    /**
     * Each child starts where the previous one ended: with i = 10 and child lengths 2 and 3, the
     * children start at 10 and 12, and the result is 5.
     */
    @Override
    public final int layout(Node2 p, int i) {
        parent = p;
        level = p.getDepth();
        int count = 0;
        for (int j = 0; j < children.length; j++) {
            count += children[j].layout(this, i + count);
        }
        return count;
    }

    @Override
    public final Node2 childAt(int n) {
        return children[n];
    }

    /**
     * Ranges are half-open, so a position equal to a child's end belongs to the next child; -1
     * means no child covers pos.
     */
    @Override
    public final int indexAt(int pos) {
        for (int i = 0; i < children.length; i++) {
            if (children[i].getStart() <= pos && children[i].getEnd() > pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Relies on children being non-empty, which read guarantees with at least three entries.
     */
    @Override
    public final int getStart() {
        return children[0].getStart();
    }

    @Override
    public final int getEnd() {
        return children[children.length - 1].getEnd();
    }

    @Override
    public final int getType() {
        return 15;
    }

    @Override
    public final int getLength() {
        int l = 0;
        for (int i = 0; i < children.length; i++) {
            l += children[i].getLength();
        }
        return l;
    }

    /**
     * The variant must come first because it fixes how many nodes follow; for example, variant 2
     * reads five nested nodes. Each must be a GroupNode2, or the cast throws ClassCastException.
     */
    @Override
    public final Node2 read(AppContext2 ct, RecordReader rr) throws IOException {
        variant = rr.readByte();
        count = variant == 0x01 ? 3 : 5;
        children = new GroupNode2[count];
        for (int i = 0; i < children.length; i++) {
            children[i] = (GroupNode2) NodeReader.readNode(ct, rr);
        }
        return this;
    }

    /**
     * The variant is written under attribute key -89, and flushing the buffer yields the
     * descriptor for a type-15 group view. Child views are built in child order, so view index n
     * matches childAt(n).
     */
    @Override
    public ViewItem createView(DoorData nb) {
        ShortPairBuffer buf = EquationUtil.resolveAttrTable(nb.getBinder().getContext(), nb).getPairBuffer();
        buf.putPair(-89, variant);
        int des = buf.flushTo(268435504,-1);
        GroupNode b = new GroupNode(nb, 15, des);
        ContainerNode[] nc = new ContainerNode[children.length];
        for (int i = 0; i < children.length; i++) {
            nc[i] = (ContainerNode) childAt(i).createView(nb);
        }
        b.setChildren(nc);
        return b;
    }
}
