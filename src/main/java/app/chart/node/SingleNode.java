/*
 * A wrapper node with exactly one child group plus two mode and option bytes. Layout, offsets and
 * length are all passed straight to the child, so this node spans exactly what its child spans.
 * createView stores the two bytes as attributes and builds a type-11 group view with a single
 * child view.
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
 * 单子节点容器
 * 包含一个子节点的节点类型
 */
public class SingleNode extends AbstractNode {

    /**
     * Both stay -1 until read replaces them with stream bytes.
     */
    public byte mode = -1;
    public byte option = -1;

    public GroupNode2 child;

    /**
     * Returns the child's laid-out length unchanged; no extra units are added for the wrapper.
     */
    @Override
    public final int layout(Node2 p, int i) {
        parent = p;
        level = p.getDepth();
        return child.layout(this, i);
    }

    @Override
    public final int getType() {
        return 11;
    }

    /**
     * Ignores n and always returns the single child.
     */
    @Override
    public final Node2 childAt(int n) {
        return child;
    }

    /**
     * Returns 0 when the child's half-open range covers pos, otherwise -1.
     */
    @Override
    public final int indexAt(int pos) {
        return (child.getStart() <= pos && child.getEnd() > pos) ? 0 : -1;
    }

    @Override
    public final int getStart() {
        return child.getStart();
    }

    @Override
    public final int getEnd() {
        return child.getEnd();
    }

    @Override
    public final int getLength() {
        return child.getLength();
    }

    /**
     * Two bytes, mode and then option, must come before the nested node in the stream.
     */
    @Override
    public final Node2 read(AppContext2 ct, RecordReader rr) throws IOException {
        mode = rr.readByte();
        option = rr.readByte();
        child = (GroupNode2) NodeReader.readNode(ct, rr);
        return this;
    }

    /**
     * Keys -91 and -90 carry mode and option, and the resulting view always has exactly one child.
     */
    @Override
    public ViewItem createView(DoorData nb) {
        ShortPairBuffer buf = EquationUtil.resolveAttrTable(nb.getBinder().getContext(), nb).getPairBuffer();
        buf.putPair(-91, mode);
        buf.putPair(-90, option);
        int des = buf.flushTo(268435504,-1);
        GroupNode b = new GroupNode(nb, 11, des);
        b.setChildren(new ContainerNode[]{(ContainerNode) childAt(0).createView(nb)});
        return b;
    }
}
