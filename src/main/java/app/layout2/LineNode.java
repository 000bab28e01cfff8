/*
 * A pooled line node built on FrameBox. It paints only the children that start inside its own
 * document range, and it maps positions to rectangles and points to offsets by handing each query
 * to the covering child. The inherited direction chooses side-by-side placement for 0 and 1 and
 * stacked placement otherwise, using the same child search as ColumnNode. It also keeps a count
 * that starts at 1. It reports the first child's leading when its start offset resolves to a leaf
 * element the document indexes. NodeFactory lends instances from lineNodePool, and recycle returns
 * them.
 */
package app.layout2;

import app.pool.Segment;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class LineNode extends FrameBox {
    private Segment style;
    private int level;
    /**
     * Written by setInUse; recycle gives the node back only while this is false, then sets it true
     * to block a second return.
     */
    protected boolean pooled = true;
    /**
     * Exposed through getCount/setCount; it starts at 1 and reset restores 1, so a reused node
     * does not carry an earlier value.
     */
    private int count = 1;

    protected LineNode(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 75;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        // The copy is made with new, not borrowed from lineNodePool.
        LineNode copy = new LineNode(run);
        copyTo(copy);
        return copy;
    }

    @Override
    public void recycle() {
        if (!pooled) {
            NodeFactory.lineNodePool.giveBack(this);
            pooled = true;
        }
    }
    @Override
    public void setInUse(boolean b) { pooled = b; }

    @Override
    public Segment getSegment() { return style; }
    @Override
    public void setSegment(Segment node) { this.style = node; }
    @Override
    public int getSlot() { return level; }
    @Override
    public void setSlot(int value) { level = value; }

    @Override
    public synchronized void paintChildren(FontConfig g, LayoutParams rules, float ox, float oy, float scale, boolean flag) {
        // The range is read once, so every child is tested against the same start and end.
        DocumentModel m = getDocument();
        long start = getStartOffset(m);
        long end = getEndOffset(m);

        Rectangle rect = g.getClipBounds();
        float dx = ox + x ;
        float dy = oy + y ;

        // The clip is turned into local, unscaled coordinates, clamped to the line's size and
        // rounded as in ColumnNode.
        Rectangle lRect = new Rectangle(rect);
        lRect.x = (int) (lRect.x   - dx * scale);
        lRect.y = (int) (lRect.y   - dy * scale);

        lRect.x = (int) LayoutUtils.clamp(0, width, lRect.x / scale);
        lRect.y = (int) LayoutUtils.clamp(0, height, lRect.y / scale);

        lRect.width = (int) (lRect.width / scale + 0.5f);
        lRect.height = (int) (lRect.height / scale + 0.5f);

        ViewNode child = (ViewNode) getFirstChild();
        while (child != null) {
            long nodeStart = child.getStartOffset(m);
            // Only children whose start lies in the half-open range [start, end) are painted. With
            // a range of 10 to 20, children starting at 10 and 19 paint, but one starting at 20
            // does not.
            if (start <= nodeStart && nodeStart < end) {
                child.paint(g, rules, dx, dy, scale);
            }
            child = child.getNext();
        }
    }

    @Override
    public synchronized Bounds getBounds(long position, boolean isEnd, Bounds bounds) {
        ViewNode child = (ViewNode) getChildAtOffset(position, isEnd);
        if (child == null) {
            return bounds;
        }
        bounds = child.getBounds(position, isEnd, bounds);

        // Stacked layout: the child's y is shifted, and x and width become the line's own, unless
        // a kind 41 previous sibling covers the position.
        if (direction != 0 && direction != 1) {
            bounds.x = x;
            bounds.y += y;
            bounds.width = width;
            ViewNode previous = (ViewNode) getPrevious();
            if (previous != null && previous.getKind() == 41) {
                DocumentModel m = getDocument();
                if (m != null && getFirstChild() != null && position <= getFirstChild().getStartOffset(m) && previous.getEndOffset(m) <= position) {
                    bounds.width = previous.getHeight();
                    bounds.x = previous.getX();
                }
            }
        } else {
            bounds.x = bounds.x + x;
            bounds.y = bounds.y + y;
            // Unlike ColumnNode, the height is replaced by the line's full height, so every
            // position on the line reports the same height. A kind 41 previous sibling whose end
            // offset is at or before the position, which in turn is at or before the first child's
            // start, then overrides height and y.
            bounds.height = height;
            ViewNode previous = (ViewNode) getPrevious();
            if (previous != null && previous.getKind() == 41) {
                DocumentModel m = getDocument();
                if (m != null && getFirstChild() != null && position <= getFirstChild().getStartOffset(m) && previous.getEndOffset(m) <= position) {
                    bounds.height = previous.getHeight();
                    bounds.y = previous.getY();
                }
            }
        }
        return bounds;
    }

    // Directions 0 and 1 lay children out side by side; 2 stacks them top-down, any other value bottom-up.
    @Override
    public synchronized long getOffsetAt(float tx, float ty, boolean[] out, boolean edge) {
        // Local coordinates are passed on unchanged to whichever child is chosen.
        tx -= x;
        ty -= y;

        float maxX = width;
        float maxY = height;

        ViewNode resultNode;
        if (direction != 0 && direction != 1) {
            ViewNode node;
            if (direction == 2) {
                if (ty <= 0) {
                    node = (ViewNode) getFirstChild();
                } else if (ty > maxY) {
                    node = (ViewNode) getLastChild();
                } else {
                    // Top-down walk over height plus vertical margins. Extents 10 and 20 with ty
                    // 25 choose the second child, since 25 < 10 + 20.
                    node = (ViewNode) getFirstChild();
                    float top = 0;
                    while (node != null) {
                        float extent = node.getHeight() + node.getTopMargin() + node.getBottomMargin();
                        if (ty < top + extent) {
                            break;
                        }
                        top += extent;
                        node = node.getNext();
                    }
                }
                resultNode = node != null ? node : (ViewNode) getLastChild();
            } else {
                if (ty <= 0) {
                    node = (ViewNode) getLastChild();
                } else if (ty > maxY) {
                    node = (ViewNode) getFirstChild();
                } else {
                    // Bottom-up: the first child owns the lowest band. With height 30 and extents
                    // 10 and 20, ty 25 picks the first child and ty 5 the second.
                    node = (ViewNode) getFirstChild();
                    float bottom = maxY;
                    while (node != null) {
                        bottom -= node.getHeight() + node.getTopMargin() + node.getBottomMargin();
                        if (ty >= bottom) {
                            break;
                        }
                        node = node.getNext();
                    }
                }
                resultNode = node != null ? node : (ViewNode) getFirstChild();
            }
        } else if (tx <= 0) {
            resultNode = (ViewNode) getFirstChild();
        } else if (tx > maxX) {
            resultNode = (ViewNode) getLastChild();
        } else {
            // Horizontal walk over width plus horizontal margins. Extents 40 and 60 with tx 50
            // choose the second child, and a point past every extent falls back to the last child.
            ViewNode node = (ViewNode) getFirstChild();
            float left = 0;
            while (node != null) {
                float extent = node.getWidth() + node.getLeftMargin() + node.getRightMargin();
                if (tx < left + extent) {
                    break;
                }
                left += extent;
                node = node.getNext();
            }
            resultNode = node != null ? node : (ViewNode) getLastChild();
        }
        // Reached only without children; the line's own start offset is returned, or 0 when there
        // is no document.
        if (resultNode == null) {
            DocumentModel m = getDocument();
            return m != null ? getStartOffset(m) : 0;
        }
        return resultNode.getOffsetAt(tx, ty, out, edge);
    }

    public float getLeadingOffset() {
        DocumentModel m = getDocument();
        // Finds the leaf element at the line's start. When indexOfElement locates it (index >= 0),
        // the first child's leading is returned; otherwise the result is 0. The document and, in
        // the found case, the first child are used directly, so both must be present.
        long offset = getStartOffset(m);
        TextRun node = m.getLeafElement(offset);
        if (m.indexOfElement(node) >= 0) {
            return ((LayoutNode) getFirstChild()).getLeading();
        }
        return 0;
    }

    public int getCount() { return count; }
    public void setCount(int c) {
        count = c;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        // The count goes back to 1 after the inherited reset, matching its initial value.
        count = 1;
    }
}
