/*
 * A layout node that paints its children at its own offset and maps between document positions and
 * points by handing each query to the child that covers it. The inherited direction field picks
 * the axis: for 0 and 1 the children sit side by side along x, and for any other value they are
 * stacked along y. getBounds asks a child for its rectangle and then moves it into this node's
 * space. getOffsetAt runs the reverse path, picking a child by walking summed child extents.
 * Instances are lent from NodeFactory.columnNodePool, and recycle gives them back there.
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

public class ColumnNode extends LayoutNode {

    /**
     * style and level are only stored and returned, through getSegment/setSegment and
     * getSlot/setSlot.
     */
    private Segment style;
    private int level;
    /**
     * Starts true and is written by setInUse; recycle acts only while it is false and then sets it
     * back to true, so a second recycle call does not give the same node to the pool twice.
     */
    protected boolean pooled = true;

    protected ColumnNode(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        // This kind value differs from the type code 41 that NodeFactory.createNode uses to build
        // this class.
        return 79;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        // The copy is made with new rather than borrowed from columnNodePool, and copyTo is then
        // applied to it.
        ColumnNode copy = new ColumnNode(run);
        copyTo(copy);
        return copy;
    }

    @Override
    public void recycle() {
        if (!pooled) {
            NodeFactory.columnNodePool.giveBack(this);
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
    public synchronized void paintChildren(FontConfig g, LayoutParams rules, float ox, float oy, float scale, boolean flag) {
        Rectangle rect = g.getClipBounds();
        float dx = ox + x ;
        float dy = oy + y ;

        // Converts the clip rectangle into this node's unscaled local space: the scaled origin is
        // subtracted, the result is divided by scale, and it is clamped to the width and height.
        // For example, clip x 120 with dx 50 and scale 2 gives 120 - 100 = 20, and 20 / 2 = 10.
        Rectangle lRect = new Rectangle(rect);
        lRect.x = (int) (lRect.x   - dx * scale);
        lRect.y = (int) (lRect.y   - dy * scale);

        lRect.x = (int) LayoutUtils.clamp(0, width, lRect.x / scale);
        lRect.y = (int) LayoutUtils.clamp(0, height, lRect.y / scale);

        // Adding 0.5 before the int cast rounds to the nearest whole unit, so 15 / 2 = 7.5 becomes
        // 8.
        lRect.width = (int) (lRect.width / scale + 0.5f);
        lRect.height = (int) (lRect.height / scale + 0.5f);

        // Children get dx and dy, this node's absolute origin, so their own x and y stay relative
        // to this node.
        ViewNode child = (ViewNode) getFirstChild();
        while (child != null) {
            child.paint(g, rules, dx, dy, scale);
            child = child.getNext();
        }
    }

    @Override
    public synchronized Bounds getBounds(long position, boolean isEnd, Bounds bounds) {
        // If no child covers the position, the caller's Bounds comes back unchanged.
        ViewNode child = (ViewNode) getChildAtOffset(position, isEnd);
        if (child == null) {
            return bounds;
        }
        bounds = child.getBounds(position, isEnd, bounds);

        // Stacked layout: the child's y is shifted by this node's y, while x and width are
        // replaced by this node's own, so the rectangle spans the node's full width.
        if (direction != 0 && direction != 1) {
            bounds.x = x;
            bounds.y += y;
            bounds.width = width;
            ViewNode previous = (ViewNode) getPrevious();
            // When the previous sibling has kind 41 and the position lies between that sibling's
            // end offset and this node's first child's start offset, the rectangle takes the
            // sibling's x and uses the sibling's height as its width.
            if (previous != null && previous.getKind() == 41) {
                DocumentModel m = getDocument();
                if (m != null && getFirstChild() != null && position <= getFirstChild().getStartOffset(m) && previous.getEndOffset(m) <= position) {
                    bounds.width = previous.getHeight();
                    bounds.x = previous.getX();
                }
            }
        } else {
            // Side-by-side layout: the child's rectangle is translated by this node's x and y.
            // Here the kind 41 check swaps in the sibling's y and height instead.
            bounds.x = bounds.x + x;
            bounds.y = bounds.y + y;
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
        // The point becomes local to this node, and these local values are what the chosen child
        // receives.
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
                    // Adds height plus top and bottom margins per child. With extents 10 and 20
                    // and ty 25, the first child fails (25 >= 10), top becomes 10, and the second
                    // matches (25 < 30).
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
                // Bottom-up: the first child fills the bottom band, so points above the node map
                // to the last child and points below it map to the first.
                if (ty <= 0) {
                    node = (ViewNode) getLastChild();
                } else if (ty > maxY) {
                    node = (ViewNode) getFirstChild();
                } else {
                    node = (ViewNode) getFirstChild();
                    // Subtracts each extent from the height. With height 30 and extents 10 and 20,
                    // ty 25 stops at the first child (bottom 20), and ty 5 stops at the second
                    // (bottom 0).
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
            // The same walk along x uses width plus left and right margins, so extents 40 and 60
            // with tx 50 pick the second child.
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
        // resultNode is null only when there are no children; then this node's start offset is
        // returned, or 0 without a document.
        if (resultNode == null) {
            DocumentModel m = getDocument();
            return m != null ? getStartOffset(m) : 0;
        }
        return resultNode.getOffsetAt(tx, ty, out, edge);
    }

    public void setAscent(float value) { ascent = value ;}

    @Override
    public synchronized void reset() {
        super.reset();
    }
}
