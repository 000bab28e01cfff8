/*
 * A node holding a row of child groups whose count depends on a kind byte and on up to four flag
 * bytes read from the stream. Layout places the children one after another, and position lookups
 * and the overall span are derived from those children. createView records the kind and flags as
 * attributes on a type-13 group view.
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
 * 列表/数组节点
 * 根据kind类型包含不同数量的子节点
 */
public class ListNode extends AbstractNode {

    public byte kind;
    /**
     * Each entry starts as 0xFF, that is -1 as a signed byte, the value read treats as absent.
     */
    public byte[] flags = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    public GroupNode2[] item;

    /**
     * Offsets accumulate as in the other containers: child j starts at i plus the lengths of the
     * children before it.
     */
    @Override
    public final int layout(Node2 p, int i) {
        parent = p;
        level = p.getDepth();
        int count = 0;
        for (int j = 0; j < item.length; j++) {
            count += item[j].layout(this, i + count);
        }
        return count;
    }

    @Override
    public final int getType() {
        return 13;
    }

    @Override
    public final Node2 childAt(int n) {
        return item[n];
    }

    /**
     * Half-open ranges; returns -1 when pos is before the first child, after the last, or when
     * item is empty.
     */
    @Override
    public final int indexAt(int pos) {
        for (int i = 0; i < item.length; i++) {
            if (item[i].getStart() <= pos && item[i].getEnd() > pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if read produced no items, for example when all four
     * flags are -1.
     */
    @Override
    public final int getStart() {
        return item[0].getStart();
    }

    @Override
    public final int getEnd() {
        return item[item.length - 1].getEnd();
    }

    @Override
    public final int getLength() {
        int l = 0;
        for (int i = 0; i < item.length; i++) {
            l += item[i].getLength();
        }
        return l;
    }

    /**
     * Example: kind 2 followed by flags 0, -1, 3, -1 counts two non-absent flags, so two nodes are
     * read. When kind is 3 no flags are read, the array keeps its current values, and exactly
     * seven nodes follow.
     */
    @Override
    public final Node2 read(AppContext2 ct, RecordReader rr) throws IOException {
        kind = rr.readByte();
        byte l;
        // kind为3时固定有7个子节点，否则按标志中非-1的个数计
        if (kind != 0x03) {
            l = 0;
            for (int i = 0; i < flags.length; i++) {
                flags[i] = rr.readByte();
                l += (flags[i] == -1) ? 0 : 1;
            }
        } else {
            l = 7;
        }
        item = new GroupNode2[l];
        for (int i = 0; i < item.length; i++) {
            item[i] = (GroupNode2) NodeReader.readNode(ct, rr);
        }
        return this;
    }

    /**
     * The kind goes under key -92 and the whole flags array as an object under key 98; the flags
     * are stored even when kind 3 skipped reading them.
     */
    @Override
    public ViewItem createView(DoorData nb) {
        ShortPairBuffer buf = EquationUtil.resolveAttrTable(nb.getBinder().getContext(), nb).getPairBuffer();
        buf.putPair(-92, kind);
        buf.putObject(98, flags, 536870970);
        int des = buf.flushTo(268435504,-1);
        GroupNode b = new GroupNode(nb, 13, des);
        ContainerNode[] nc = new ContainerNode[item.length];
        for (int i = 0; i < item.length; i++) {
            nc[i] = (ContainerNode) childAt(i).createView(nb);
        }
        b.setChildren(nc);
        return b;
    }
}
