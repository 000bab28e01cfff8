/*
 * Lays out, paints and hit-tests a container of child layout nodes, built on FrameBox and lent out
 * by NodeFactory.fractionBoxPool. laidOut guards the loan so release returns the box only after
 * setInUse(false), and at most once. Painting turns the graphics clip into this box's local
 * unscaled space and skips children outside it. Horizontal directions (0 and 1) pick children
 * along x and give the caret the box's full height. Direction 2 stacks children top-down and any
 * other value bottom-up.
 */
package app.layout2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.pool.Segment;
import app.text.layout3.LayoutUtils;

import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class FractionBox extends FrameBox {
    private Segment parent;
    /**
     * Only stored and returned through setSlot and getSlot.
     */
    private int gap;
    /**
     * False only while the box is on loan from the pool.
     */
    protected boolean laidOut;

    protected FractionBox(final TextRun owner) {
        super(owner);
        // A directly built box starts outside the pool, so release on it does nothing until
        // setInUse(false) is called.
        this.laidOut = true;
    }

    @Override
    public short getKind() {
        return 82;
    }

    @Override
    public void setSource(final TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        // The copy is not taken from the pool; it shares the run and gets inherited state through
        // copyTo.
        final FractionBox fractionBox = new FractionBox(this.run);
        this.copyTo(fractionBox);
        return fractionBox;
    }

    @Override
    public void release() {
        // Resetting the flag after giveBack makes a second release harmless.
        if (!this.laidOut) {
            NodeFactory.fractionBoxPool.giveBack(this);
            this.laidOut = true;
        }
    }

    @Override
    public void setInUse(final boolean laidOut) {
        this.laidOut = laidOut;
    }

    @Override
    public Segment getSegment() {
        return this.parent;
    }

    @Override
    public void setSegment(final Segment parent) {
        this.parent = parent;
    }

    @Override
    public int getSlot() {
        return this.gap;
    }

    @Override
    public void setSlot(final int gap) {
        this.gap = gap;
    }

    @Override
    public synchronized void paintContent(final FontConfig fc, final LayoutParams layoutParams, float offsetX, float offsetY,
            final float scaleX, final boolean selected) {
        final Rectangle clipRect = fc.getClipBounds();
        // The box position is added first, so the clip conversion below and the children both use
        // offsets that include this box.
        offsetX += this.x;
        offsetY += this.y;
        final Rectangle itemRect = new Rectangle(clipRect);
        // The clip is moved into this box's scaled space, then divided by scaleX and clamped into
        // the box. Example: clip x=120, offsetX=50, scaleX=2 gives 120-100=20, then 20/2=10. A
        // clip width of 31 becomes (int)(15.5+0.5)=16.
        itemRect.x = (int) (itemRect.x - offsetX * scaleX);
        itemRect.y = (int) (itemRect.y - offsetY * scaleX);
        itemRect.x = (int) LayoutUtils.clamp(0.0f, this.width, itemRect.x / scaleX);
        itemRect.y = (int) LayoutUtils.clamp(0.0f, this.height, itemRect.y / scaleX);
        itemRect.width = (int) (itemRect.width / scaleX + 0.5f);
        itemRect.height = (int) (itemRect.height / scaleX + 0.5f);
        // Only children whose rectangle intersects the local clip are painted, all at the same
        // accumulated offset.
        for (LayoutNode node = this.getFirstChild(); node != null; node = node.getNext()) {
            if (node.intersects(itemRect.x, itemRect.y, itemRect.width, itemRect.height)) {
                ((ViewNode) node).paint(fc, layoutParams, offsetX, offsetY, scaleX);
            }
        }
    }

    @Override
    public synchronized Bounds locateBounds(final long pos, final boolean flag, final Bounds bounds) {
        // The child holding pos does the measuring; with no child, the caller's bounds return
        // unchanged.
        final LayoutNode node = this.getChildAtOffset(pos, flag);
        if (node == null) {
            return bounds;
        }
        final Bounds childBounds = ((ViewNode) node).locateBounds(pos, flag, bounds);
        // Horizontal directions keep the child's x, shifted by the box, but use the box's own top
        // and full height.
        if (this.direction == 0 || this.direction == 1) {
            childBounds.x += this.x;
            childBounds.y = this.y;
            childBounds.height = this.height;
            final LayoutNode next = this.getParent();
            // When the parent has kind 41 and pos lies from the parent's start to the first
            // child's end, the parent's top and height replace the box's.
            if (next != null && next.getKind() == 41) {
                final DocumentModel document = this.getDocument();
                if (document != null && this.getFirstChild() != null && pos <= this.getFirstChild().getEndOffset(document)) {
                    final long nextStart = next.getStartOffset(document);
                    if (nextStart <= pos) {
                        childBounds.height = next.getHeight();
                        childBounds.y = next.getY();
                    }
                }
            }
        }
        else {
            // Other directions take the box's x and full width and shift only y.
            childBounds.x = this.x;
            childBounds.y += this.y;
            childBounds.width = this.width;
            final LayoutNode next = this.getParent();
            if (next != null && next.getKind() == 41) {
                final DocumentModel document = this.getDocument();
                if (document != null && this.getFirstChild() != null && pos <= this.getFirstChild().getEndOffset(document)) {
                    final long nextStart = next.getStartOffset(document);
                    if (nextStart <= pos) {
                        childBounds.width = next.getHeight();
                        childBounds.x = next.getX();
                    }
                }
            }
        }
        return childBounds;
    }

    @Override
    public synchronized long hitTest(float x, float y, final boolean[] result, final boolean flag) {
        // Everything below works in this box's local coordinates, and the chosen child receives
        // them that way.
        x -= this.x;
        y -= this.y;
        final float width = this.width;
        final float height = this.height;
        LayoutNode node = null;
        // Horizontal directions choose by x alone, accumulating each child's width plus left and
        // right insets. Example: widths 20 and 30 with x=35 skip the first child (0 to 20) and
        // stop on the second (20 to 50).
        if (this.direction == 0 || this.direction == 1) {
            if (x <= 0.0f) {
                node = this.getFirstChild();
            }
            else if (x > width) {
                node = this.getLastChild();
            }
            else {
                node = this.getFirstChild();
                float currentX = 0.0f;
                while (node != null) {
                    final float childWidth = node.getWidth() + node.getLeftInset() + node.getRightInset();
                    if (x < currentX + childWidth) {
                        break;
                    }
                    currentX += childWidth;
                    node = node.getNext();
                }
                // An x past the summed widths but inside the box falls back to the last child.
                if (node == null) {
                    node = this.getLastChild();
                }
            }
        }
        else if (this.direction == 2) {
            // Direction 2 stacks children top-down. Points above go to the first child and points
            // below to the last.
            if (y <= 0.0f) {
                node = this.getFirstChild();
            }
            else if (y > height) {
                node = this.getLastChild();
            }
            else {
                node = this.getFirstChild();
                float prevHeight = 0.0f;
                while (node != null) {
                    final float childHeight = node.getHeight() + node.getTopInset() + node.getBottomInset();
                    if (y < prevHeight + childHeight) {
                        break;
                    }
                    prevHeight += childHeight;
                    node = node.getNext();
                }
            }
            if (node == null) {
                node = this.getLastChild();
            }
        }
        else {
            // The remaining directions stack bottom-up, so the ends are swapped: above picks the
            // last child and below picks the first.
            if (y <= 0.0f) {
                node = this.getLastChild();
            }
            else if (y > height) {
                node = this.getFirstChild();
            }
            else {
                node = this.getFirstChild();
                // The walk counts down from the box height by each child's full height. The first
                // child whose top is at or above y wins.
                float prevHeight = height;
                while (node != null) {
                    prevHeight -= node.getHeight() + node.getTopInset() + node.getBottomInset();
                    if (y >= prevHeight) {
                        break;
                    }
                    node = node.getNext();
                }
            }
            if (node == null) {
                node = this.getFirstChild();
            }
        }
        // Reached only when the box has no children. The result is the box's end offset, or 0 with
        // no document.
        if (node == null) {
            final DocumentModel document = this.getDocument();
            return (document != null) ? this.getEndOffset(document) : 0L;
        }
        return node.hitTest(x, y, result, flag);
    }

    @Override
    public synchronized void reset() {
        // Adds locking on this box around the inherited reset and nothing else.
        super.reset();
    }
}
