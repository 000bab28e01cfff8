package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.DoorShape;
import app.geom.render.LayoutNode;
import app.text.run.BaseLayout;
import app.text.run.ShapeAttributes;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;

import java.awt.Color;

/**
 * A box of the text flow inside a cell or a column (node type 6 of DrawObjectFactory): its
 * children are the paragraphs laid out in it, one after the other. Beside them it keeps two
 * chains of items that are not children: the leading items (placed before the content along the
 * box's alignment) and the trailing items (placed after it), each linked through
 * getNext/getPrevious from its first item. The sizes of the chains along the box's axis are kept
 * so the layout can place the content between them.
 * <p>
 * Boxes of one row stand side by side at the same y; the boxes of a cell are the children of the
 * cell.
 */
public class LayoutBox extends BaseLayout {

    /** The kind of this node, as the layout tests it (kind() == 5). */
    public static final short TYPE = 5;

    /** The section the box belongs to, or -1 when it starts none. */
    public int sectionId = -1;

    /**
     * The line-numbering count after the box: 1 plus the counted lines of the numbered boxes up to
     * and including this one (LayoutUtils sets it); 0 when the box is not numbered.
     */
    public int charIndex;

    private LayoutNode leadingItems;

    private LayoutNode trailingItems;

    /** The last item of the trailing chain, where the next one is appended. */
    private LayoutNode lastItem;

    private float leadingSize;

    private float trailingSize;

    /** The flow direction of the box: 0 left to right, 1 right to left, 2 and 3 top to bottom. */
    private short alignment;

    private byte tabAlign;

    private float topInset;

    private float bottomInset;

    /** The shape of the row when the box was stored with the page, or null. */
    private DoorShape shape;

    public LayoutBox() {
        this.type = TYPE;
    }

    public LayoutBox(TextRun run) {
        super(run);
        this.type = TYPE;
    }

    // ---- leading and trailing items ----

    /** The first of the leading items, or null. */
    public LayoutNode getLeadingItems() {
        return leadingItems;
    }

    /** Sets the first leading item; null drops the whole chain. */
    public void setLeadingItems(LayoutNode first) {
        leadingItems = first;
        updateLeadingSize();
    }

    /** Appends node to the leading items. */
    public void addLeadingItem(LayoutNode node) {
        if (node == null) {
            return;
        }
        node.setParent(this);
        node.setNext(null);
        if (leadingItems == null) {
            node.setPrevious(null);
            leadingItems = node;
        } else {
            LayoutNode last = leadingItems;
            while (last.getNext() != null) {
                last = last.getNext();
            }
            last.setNext(node);
            node.setPrevious(last);
        }
        leadingSize += extentOf(node);
    }

    /** The first of the trailing items, or null. */
    public LayoutNode getTrailingItems() {
        return trailingItems;
    }

    /** Sets the first trailing item; null drops the whole chain. */
    public void setTrailingItems(LayoutNode first) {
        trailingItems = first;
        lastItem = null;
        for (LayoutNode n = first; n != null; n = n.getNext()) {
            lastItem = n;
        }
        updateTrailingSize();
    }

    /** Appends node to the trailing items. */
    public void addTrailingItem(LayoutNode node) {
        if (node == null) {
            return;
        }
        node.setParent(this);
        node.setNext(null);
        LayoutNode last = getLastItem();
        if (last == null) {
            node.setPrevious(null);
            trailingItems = node;
        } else {
            last.setNext(node);
            node.setPrevious(last);
        }
        lastItem = node;
        trailingSize += extentOf(node);
    }

    /** The last of the trailing items, or null. */
    public LayoutNode getLastItem() {
        if (lastItem == null || lastItem.getParent() != this) {
            lastItem = null;
            for (LayoutNode n = trailingItems; n != null; n = n.getNext()) {
                lastItem = n;
            }
        }
        return lastItem;
    }

    /**
     * Sets the item the trailing chain ends with; null when the last item was dropped, so the end
     * is found again from the first item.
     */
    public void setLastItem(LayoutNode node) {
        lastItem = node;
    }

    /** The size of the leading items along the box's axis. */
    public float getLeadingSize() {
        return leadingSize;
    }

    /** The size of the trailing items along the box's axis. */
    public float getTrailingSize() {
        return trailingSize;
    }

    /** Sums the leading items again, after they were moved, resized or dropped. */
    public void updateLeadingSize() {
        leadingSize = chainSize(leadingItems);
    }

    /** Sums the trailing items again, after they were moved, resized or dropped. */
    public void updateTrailingSize() {
        lastItem = null;
        trailingSize = chainSize(trailingItems);
    }

    /**
     * Drops the leading and trailing items that start in [start, end) of the document, as when the
     * content of that range goes on in another box.
     */
    public void removeInRange(DocumentModel doc, long start, long end) {
        leadingItems = removeFrom(leadingItems, doc, start, end);
        trailingItems = removeFrom(trailingItems, doc, start, end);
        updateLeadingSize();
        updateTrailingSize();
    }

    private LayoutNode removeFrom(LayoutNode first, DocumentModel doc, long start, long end) {
        LayoutNode head = first;
        for (LayoutNode n = first; n != null;) {
            LayoutNode after = n.getNext();
            long pos = n.getStartOffset(doc);
            if (pos >= start && pos < end) {
                LayoutNode before = n.getPrevious();
                if (before != null) {
                    before.setNext(after);
                } else {
                    head = after;
                }
                if (after != null) {
                    after.setPrevious(before);
                }
                n.setPrevious(null);
                n.setNext(null);
            }
            n = after;
        }
        return head;
    }

    private float chainSize(LayoutNode first) {
        float size = 0f;
        for (LayoutNode n = first; n != null; n = n.getNext()) {
            size += extentOf(n);
        }
        return size;
    }

    /** The size of a node along the box's axis: the width across the page, the height for 2 and 3. */
    private float extentOf(LayoutNode node) {
        return node.getExtent(lineAxis());
    }

    private byte lineAxis() {
        return (byte) (alignment == 2 || alignment == 3 ? 1 : 0);
    }

    // ---- content ----

    /** The sum of the sizes of all children along axis (0 the width, 1 the height). */
    public float allChildrenSize(byte axis) {
        float size = 0f;
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            size += c.getExtent(axis);
        }
        return size;
    }

    /**
     * The sum of the sizes of the children along axis, less a last child that only holds the
     * paragraph mark and the children that only draw a border.
     */
    public float childrenSizeOf(byte axis) {
        float size = 0f;
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            if (c instanceof LayoutElement) {
                LayoutElement e = (LayoutElement) c;
                if (e.hasBorderFlag() || (c.getNext() == null && e.getMarkType() != 0)) {
                    continue;
                }
            }
            size += c.getExtent(axis);
        }
        return size;
    }

    /** The height the content of the box takes: its children stacked, 0 for an empty box. */
    public float totalSize() {
        return allChildrenSize((byte) 1);
    }

    /** True once the box holds content: a child, a leading or a trailing item. */
    public boolean hasExtent() {
        return getFirst() != null || leadingItems != null || trailingItems != null;
    }

    /**
     * Where the laid-out content of the box ends along its axis, in the parent's coordinates: the
     * far edge of the furthest child, leading or trailing item (the right edge across the page,
     * the bottom for alignment 2 and 3); the box's start when it is empty.
     */
    public float getEndY() {
        byte axis = lineAxis();
        float end = 0f;
        end = Math.max(end, farEdge(getFirst(), axis));
        end = Math.max(end, farEdge(leadingItems, axis));
        end = Math.max(end, farEdge(trailingItems, axis));
        return getOrigin(axis) + end;
    }

    private static float farEdge(LayoutNode first, byte axis) {
        float end = 0f;
        for (LayoutNode n = first; n != null; n = n.getNext()) {
            end = Math.max(end, n.getOrigin(axis) + n.getExtent(axis));
        }
        return end;
    }

    // ---- place in the row and the cell ----

    /** The first box of the row this box stands in: the boxes before it at the same y. */
    public LayoutNode getRowBox() {
        LayoutNode row = this;
        LayoutNode p = getPrevious();
        while (p != null && p.getY() == getY()) {
            row = p;
            p = p.getPrevious();
        }
        return row;
    }

    /** The first box of the cell this box stands in. */
    public LayoutNode getCellBox() {
        LayoutNode owner = getParent();
        LayoutNode first = owner != null ? owner.getFirstChild() : null;
        return first != null ? first : this;
    }

    public short getAlignment() {
        return alignment;
    }

    public void setAlignment(short alignment) {
        this.alignment = alignment;
        updateLeadingSize();
        updateTrailingSize();
    }

    /** Sets the alignment of the tab that ends the box's last line (0 none). */
    public void setTabAlign(byte tabAlign) {
        this.tabAlign = tabAlign;
    }

    @Override
    public float getTopInset() {
        return topInset;
    }

    public void setTopInset(float topInset) {
        this.topInset = topInset;
    }

    @Override
    public float getBottomInset() {
        return bottomInset;
    }

    public void setBottomInset(float bottomInset) {
        this.bottomInset = bottomInset;
    }

    /**
     * The shape the row is stored with the page under: the one the box was restored from, else
     * one made from the box's bounds, of style index -1 (the kind a cell reads back as a box).
     */
    public DoorShape getShape() {
        if (shape != null) {
            return shape;
        }
        DoorShape row = new DoorShape();
        row.setStyleIndex((short) -1);
        row.setBounds(getX(), getY(), getWidth(), getHeight());
        return row;
    }

    /**
     * Binds a box stored with the page again: its document, the cell it stands in, the row shape
     * it was stored under (its bounds, at the view's scale, give the box's place) and the flow
     * direction kept in attrs. storyType and objects are those the cell restores its rows with.
     */
    public void initFrom(DocumentModel doc, PageLayoutView view, CellBorder cell, int storyType,
            ShapeAttributes attrs, DoorShape group, Object[][] objects) {
        setDocument(doc);
        setParent(cell);
        this.shape = group;
        if (group != null) {
            float f = DlgUtility.POINT_TO_PIXEL / view.pointScale;
            setBounds(group.getLeft() * f, group.getTop() * f, group.getWidth() * f, group.getHeight() * f);
        }
        if (attrs != null && attrs.getAlignment() >= 0) {
            setAlignment(attrs.getAlignment());
        }
    }

    // ---- positions ----

    /**
     * The document offset at (x, y), given in the parent's coordinates: a leading or trailing item
     * at the point answers first; else the line at that height, or the nearest line above or below.
     */
    public long lineOffsetAt(float x, float y, boolean[] hint) {
        float px = x - getX();
        float py = y - getY();
        long hit = hitItems(leadingItems, px, py, hint);
        if (hit < 0) {
            hit = hitItems(trailingItems, px, py, hint);
        }
        if (hit >= 0) {
            return hit;
        }
        LayoutNode line = getFirst();
        if (line == null) {
            return getStartOffset(getDocument());
        }
        for (LayoutNode c = line; c != null; c = c.getNext()) {
            line = c;
            if (py < c.getY() + c.getHeight()) {
                break;
            }
        }
        return line.hitTest(px, py, hint, false);
    }

    /**
     * The document offset at (x, y), given in the parent's coordinates, taking the line that holds
     * offset when the point falls inside the box; strict keeps a point outside every line from
     * answering.
     */
    public long viewToModelAt(long offset, float x, float y, boolean[] hint, boolean strict) {
        if (contains(x, y)) {
            LayoutNode line = getChildAt(offset);
            if (line != null) {
                return line.hitTest(x - getX(), y - getY(), hint, strict);
            }
        }
        if (strict && !contains(x, y)) {
            return -1L;
        }
        return lineOffsetAt(x, y, hint);
    }

    private long hitItems(LayoutNode first, float px, float py, boolean[] hint) {
        for (LayoutNode n = first; n != null; n = n.getNext()) {
            if (n.contains(px, py)) {
                return n.hitTest(px, py, hint, true);
            }
        }
        return -1L;
    }

    // ---- painting ----

    /**
     * Paints the highlighted paragraph marks of the paragraphs of the box in color, the box drawn
     * at (x, y) of its parent at zoom. Mode 0 paints nothing; 2 puts the mark after the content,
     * any other mode before it.
     */
    public void paintHighlight(FontConfig g, float x, float y, float zoom, int mode, Color color) {
        if (mode == 0 || !isVisibleFlag()) {
            return;
        }
        DocumentModel doc = getDocument();
        Color old = g.getColor();
        if (color != null) {
            g.setColor(color);
        }
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            if (c instanceof FrameLayoutBox) {
                ((FrameLayoutBox) c).paintHighlight(doc, g, x + getX(), y + getY(), zoom, mode);
            }
        }
        g.setColor(old);
    }

    // ---- life cycle ----

    /** Empties the box and binds it to run, to lay it out again. */
    public void resetFrom(TextRun run) {
        reset();
        setModel(run);
    }

    @Override
    public void reset() {
        super.reset();
        leadingItems = null;
        trailingItems = null;
        lastItem = null;
        leadingSize = 0f;
        trailingSize = 0f;
        charIndex = 0;
        shape = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        leadingItems = null;
        trailingItems = null;
        lastItem = null;
        leadingSize = 0f;
        trailingSize = 0f;
    }
}
