/*
 * A pooled node that paints nothing of its own and forwards position and hit-test queries to its
 * next sibling rather than to a child. getBounds returns the sibling's rectangle without
 * translating it, and getOffsetAt falls back to this node's start offset when no sibling follows.
 * Instances come from NodeFactory.frameNodePool and go back there through recycle.
 */
package app.layout2;

import app.pool.Segment;
import app.text.layout3.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.ViewNode;

public class FrameNode extends LayoutNode {

    private Segment style;
    private int level;
    /**
     * This is the same in-use guard as the other pooled nodes: recycle gives the node back only
     * while this is false.
     */
    protected boolean pooled = true;

    protected FrameNode(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 74;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        FrameNode copy = new FrameNode(run);
        copyTo(copy);
        return copy;
    }

    @Override
    public void recycle() {
        if (!pooled) {
            NodeFactory.frameNodePool.giveBack(this);
            pooled = true;
        }
    }
    @Override
    public void setInUse(boolean b) { pooled = b; }

    @Override
    public Segment getSegment() { return style; }
    @Override
    public void setSegment(Segment style) { this.style = style; }
    @Override
    public int getSlot() { return level; }
    @Override
    public void setSlot(int l) { level = l; }

    @Override
    public synchronized Bounds getBounds(long position, boolean isEnd, Bounds bounds) {
        // The query goes to getNext, the following sibling, not to a child, and the result keeps
        // that sibling's coordinates.
        ViewNode child = (ViewNode) getNext();
        if (child == null) {
            return bounds;
        }
        bounds = child.getBounds(position, isEnd, bounds);
        return bounds;
    }

    @Override
    public synchronized long getOffsetAt(float tx, float ty, boolean[] out, boolean edge) {
        ViewNode next = (ViewNode) getNext();
        if (next != null) {
            return next.getOffsetAt(tx, ty, out, edge);
        }
        DocumentModel m = getDocument();
        return getStartOffset(m);
    }

    @Override
    public synchronized void reset() {
        super.reset();
    }
}
