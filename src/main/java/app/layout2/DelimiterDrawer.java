package app.layout2;

import app.pool.Segment;
import app.text.layout3.LayoutNode;
import app.doc.model.TextRun;

/**
 * Delimiter node of kind 73, created for type 35. It marks where a delimited range opens
 * (leading) or closes (trailing); a parent whose first child is a leading or trailing delimiter
 * is painted without its own fill.
 */
public class DelimiterDrawer extends LayoutNode {

    private Segment style;
    private int level;
    protected boolean pooled = true;

    private boolean leadingFlag;
    private boolean trailingFlag;

    protected DelimiterDrawer(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 73;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        DelimiterDrawer copy = new DelimiterDrawer(run);
        copyTo(copy);
        copy.leadingFlag = leadingFlag;
        copy.trailingFlag = trailingFlag;
        return copy;
    }

    @Override
    public void release() {
        if (!pooled) {
            NodeFactory.delimiterDrawerPool.giveBack(this);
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

    /** True when this delimiter opens its range. */
    public boolean isLeadingFlag() {
        return leadingFlag;
    }

    public void setLeadingFlag(boolean leading) {
        this.leadingFlag = leading;
    }

    /** True when this delimiter closes its range. */
    public boolean isTrailingFlag() {
        return trailingFlag;
    }

    public void setTrailingFlag(boolean trailing) {
        this.trailingFlag = trailing;
    }

    /** Clears both flags, so a pooled instance does not carry the old range's side. */
    @Override
    public synchronized void reset() {
        super.reset();
        leadingFlag = false;
        trailingFlag = false;
    }
}
