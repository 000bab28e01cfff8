/*
 * A one-position leaf that keeps three values read from the stream and, during layout, takes a
 * position marker from the parent's character style. Its start and end come from that marker, so
 * they can be asked for only after a layout that found a character style. createView writes the
 * three values as attributes of a type-17 leaf view.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.util.EquationUtil;
import app.doc.group.LeafNode;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

/**
 * 标记节点
 * 用于标记位置的叶子节点
 */
public class MarkNode extends BaseNode {
    
    /**
     * Stays null until layout runs with a parent whose getCharStyle is non-null; getStart and
     * getEnd throw Error while it is null.
     */
    public OffsetMarker position;
    
    public int firstValue;
    public int secondValue;
    
    public float weight;

    /**
     * super.layout sets parent and depth first. The marker is created at offset i, and the node
     * always reports one unit of length whatever the marker holds.
     */
    @Override
    public int layout(Node2 p, int i) {
        super.layout(p, i);
        MarkerList ttd = p.getCharStyle();
        if (ttd != null) {
            position = ttd.createMarker(i);
        }
        return 1;
    }
    
    @Override
    public int getType() {
        return 17;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public final int getStart() {
        if (position == null) {
            throw new Error("getStartOffset before setParent");
        }
        return position.offset;
    }

    /**
     * The node covers exactly one position, from offset to offset plus 1.
     */
    @Override
    public final int getEnd() {
        if (position == null) {
            throw new Error("getEndOffset before setParent");
        }
        return position.offset + 1;
    }

    @Override
    public int getLength() {
        return 1;
    }

    /**
     * The stream order is fixed: two unsigned values and then a float.
     */
    @Override
    public final Node2 read(AppContext2 ct, RecordReader rr) throws IOException {
        firstValue = rr.readUnsigned();
        secondValue = rr.readUnsigned();
        weight = rr.readFloat();
        return this;
    }

    /**
     * The weight is truncated toward zero by the int cast, so 2.7 is stored as 2 and -1.5 as -1.
     */
    @Override
    public ViewItem createView(DoorData nb) {
        ShortPairBuffer buf = EquationUtil.resolveAttrTable(nb.getBinder().getContext(), nb).getPairBuffer();
        buf.putPair(-61, firstValue);
        buf.putPair(-60, secondValue);
        buf.putPair(-59, (int) weight);
        int des = buf.flushTo(268435504,-1);
        LeafNode b = new LeafNode(nb, 17, des);
        return b;
    }
}
