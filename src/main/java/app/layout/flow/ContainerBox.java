package app.layout.flow;

import app.border2.CellMetrics;
import app.draw.pattern.FrameRenderer;
import app.geom.render.LayoutNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.TextStyle;
import app.text.layout3.LayoutElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The box of a cell of a laid-out table, and of the blocks laid out like one: its children are
 * the boxes of its paragraphs and of the objects set in it. Its metrics keep the sizes its items
 * were measured at; the items carried over from the box before it or put off to the box after it
 * are kept beside its children until they are placed.
 */
public class ContainerBox extends LayoutElement {

    /** Offsets of the range the box is linked to, copied by the boxes that mirror it. */
    public long linkStart;
    public long linkEnd;
    /** Non-zero when the box spans more than one column. */
    public int spanFlag;

    protected PageNode spec;
    private CellMetrics metrics;
    private final Vector items = new Vector();
    private final Vector pendingItems = new Vector();
    private float topSpace;
    private float maxHeight = -1;
    private float baseHeight;
    private float fixedHeight = -1;
    private float indent;
    private byte verticalAlign;
    private byte flags;
    private int stateBits;
    private boolean autoHeight = true;
    private boolean pendingRelayout;
    private boolean skipped;
    private boolean needsLayout = true;
    private boolean needsRefresh;
    private boolean keepTogether;

    public ContainerBox() {
    }

    /** The box of the cell spec of a table's model. */
    public ContainerBox(PageNode spec) {
        this.spec = spec;
    }

    /** The cell of the table's model the box was made for. */
    public PageLayout getLayout() {
        return (PageLayout) spec;
    }

    /** The text style of the cell the box was made for, or null when it has none. */
    public TextStyle getTextStyle() {
        return spec instanceof PageLayout ? ((PageLayout) spec).getTextStyle() : null;
    }

    public CellMetrics getMetrics() {
        if (metrics == null) {
            metrics = new CellMetrics(this);
        }
        return metrics;
    }

    // ---- where the box stands ----

    /** The row that holds the box, or null when it is not in a table row. */
    public LayoutRow getLayoutRow() {
        LayoutNode parent = getParent();
        return parent instanceof LayoutRow ? (LayoutRow) parent : null;
    }

    /** The table frame the box's row stands in, or null. */
    public TextFrame getFrame() {
        LayoutRow row = getLayoutRow();
        LayoutNode parent = row == null ? null : row.getParent();
        return parent instanceof TextFrame ? (TextFrame) parent : null;
    }

    /** The layout controller of the table the box stands in, or null. */
    public TableLayout getController() {
        TextFrame frame = getFrame();
        return frame == null ? null : frame.controller;
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    /** The child that holds pos. */
    public LayoutNode getNodeAt(long pos) {
        return getChildAtOffset(pos, false);
    }

    public LayoutNode findChildAt(long pos) {
        return getChildAtOffset(pos, false);
    }

    public List getChildren() {
        List children = new ArrayList();
        for (LayoutNode child = getFirstChild(); child != null; child = child.getNext()) {
            children.add(child);
        }
        return children;
    }

    public boolean isEmpty() {
        return getFirstChild() == null;
    }

    public boolean hasContent() {
        return getFirstChild() != null;
    }

    /** Whether the box goes on from a part on an earlier page. */
    public boolean isContinuation() {
        return continued;
    }

    // ---- kind and look ----

    /** The kind of box, one of the layout types. */
    public short getIndexValue() {
        return getLayoutType();
    }

    public Object getAttributes() {
        return attributes;
    }

    public FrameRenderer getRenderer() {
        return getColorModel();
    }

    public float getInsetLeft() {
        return getLeftInset();
    }

    public float getInsetRight() {
        return getRightInset();
    }

    public boolean isHidden() {
        return !isVisibleFlag();
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    // ---- items carried over and put off ----

    public void addItems(Vector nodes) {
        items.addAll(nodes);
    }

    public void addPendingItems(Vector nodes) {
        pendingItems.addAll(nodes);
    }

    public void clearItems() {
        items.clear();
        pendingItems.clear();
    }

    // ---- sizes ----

    /** The room above the first line. */
    public float getTopSpace() {
        return topSpace;
    }

    public void setTopSpace(float space) {
        topSpace = space;
    }

    public void setMaxHeight(float height) {
        maxHeight = height;
    }

    public void setBaseHeight(float height) {
        baseHeight = height;
    }

    /** A height the box keeps whatever it holds; -1 when it grows with its content. */
    public void setFixedHeight(float height) {
        fixedHeight = height;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean auto) {
        autoHeight = auto;
    }

    public void setVerticalAlign(byte align) {
        verticalAlign = align;
    }

    public int getVerticalAlignValue() {
        return verticalAlign;
    }

    // ---- layout state ----

    public boolean needsLayout() {
        return needsLayout;
    }

    public void setNeedsLayout(boolean needs) {
        needsLayout = needs;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needs) {
        needsRefresh = needs;
    }

    public void setPendingRelayout(boolean pending) {
        pendingRelayout = pending;
    }

    /**
     * Whether the box's layout was put off: it waits for a relayout that begins at an earlier box,
     * until the layout of that run of boxes clears the mark.
     */
    public boolean isDeferred() {
        return pendingRelayout;
    }

    /** A skipped box is left out of the layout: it has nothing to show. */
    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setKeepTogether(boolean keep) {
        keepTogether = keep;
    }

    /** Sets or clears state bit bit. */
    public void writeFlag(int bit, boolean on) {
        stateBits = on ? stateBits | (1 << bit) : stateBits & ~(1 << bit);
    }

    public boolean testFlag(int bit) {
        return (stateBits & (1 << bit)) != 0;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    protected void invalidate() {
        setDirty(true);
        needsLayout = true;
    }
}
