/*
 * Lays out, paints and hit-tests a container of child layout nodes that NodeFactory.radicalBoxPool
 * lends out. The laidOut flag records whether the box is on loan, and release returns it to the
 * pool only in that state before marking it returned. Painting, caret location and hit testing
 * each offset by this box's x and y. They choose among children by walking siblings from
 * getFirstChild. direction selects a horizontal layout (0 or 1), a top-down stack (2) or a
 * bottom-up stack (otherwise).
 */
package app.layout2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.pool.Segment;
import app.text.layout3.ContainerNode;
import app.text.layout3.LayoutUtils;

import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class RadicalBox extends ContainerNode {
    private Segment parent;
    /**
     * Slot value exposed through getSlot and setSlot.
     */
    private int gap;
    private float scale;
    /**
     * False while the pool has lent this box out; true otherwise.
     */
    protected boolean laidOut;

    protected RadicalBox(final TextRun owner) {
        super(owner);
        // Boxes made directly start true, so release ignores them until setInUse(false) marks them
        // as pool-owned.
        this.laidOut = true;
    }

    @Override
    public short getKind() {
        return 90;
    }

    @Override
    public void setSource(final TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        // The duplicate shares the run, takes inherited state through copyTo and is not a pooled
        // instance.
        final RadicalBox radicalBox = new RadicalBox(this.run);
        this.copyTo(radicalBox);
        return radicalBox;
    }

    @Override
    public void release() {
        // Flipping the flag after giveBack keeps a second release from returning the same box
        // again.
        if (!this.laidOut) {
            NodeFactory.radicalBoxPool.giveBack(this);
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
        // Adding this box's position lets children, positioned relative to the box, paint at
        // absolute coordinates.
        offsetX += this.x;
        offsetY += this.y;
        final Rectangle itemRect = new Rectangle(clipRect);
        itemRect.x = (int) (itemRect.x - offsetX * scaleX);
        itemRect.y = (int) (itemRect.y - offsetY * scaleX);
        itemRect.x = (int) LayoutUtils.clamp(0.0f, this.width, itemRect.x / scaleX);
        itemRect.y = (int) LayoutUtils.clamp(0.0f, this.height, itemRect.y / scaleX);
        itemRect.width = (int) (itemRect.width / scaleX + 0.5f);
        itemRect.height = (int) (itemRect.height / scaleX + 0.5f);
        // Each child in sibling order is painted with the same accumulated offset and scale.
        for (LayoutNode node = this.getFirstChild(); node != null; node = node.getNext()) {
            ((ViewNode) node).paint(fc, layoutParams, offsetX, offsetY, scaleX);
        }
    }

    @Override
    public synchronized Bounds locateBounds(final long pos, final boolean flag, final Bounds bounds) {
        // flag is forwarded to both the child lookup and the child's own locateBounds.
        final LayoutNode node = this.getChildAtOffset(pos, flag);
        // No child at pos: the caller's bounds object is returned as is.
        if (node == null) {
            return bounds;
        }
        final Bounds childBounds = ((ViewNode) node).locateBounds(pos, flag, bounds);
        // Horizontal directions translate the child's rectangle by this box's position.
        if (this.direction == 0 || this.direction == 1) {
            childBounds.x += this.x;
            childBounds.y += this.y;
            final LayoutNode next = this.getParent();
            // With a parent of kind 41 and pos between the parent's start and the first child's
            // end, the parent's y and height replace the child's. Example: parent start 40 and
            // first child end 43 give parent geometry for pos 40 to 43 only.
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
            // Vertical directions use the box's x and full width and shift just the child's y.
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
        // Coordinates become local to this box and are handed to the chosen child in that form.
        x -= this.x;
        y -= this.y;
        final float width = this.width;
        final float height = this.height;
        LayoutNode node = null;
        if (this.direction == 0 || this.direction == 1) {
            // Outside the box, points before it (left or above) map to the first child and points
            // after it to the last.
            if (x <= 0.0f || y <= 0.0f) {
                node = this.getFirstChild();
            }
            else if (x > width || y > height) {
                node = this.getLastChild();
            }
            else {
                // The row walk stops at the first child whose cumulative full height passes y, and
                // the column walk then continues from that child along x. Example: children 12
                // high and 15 wide with y=20, x=10: the rows skip child one (0 to 12) and stop on
                // child two, and x=10 then stays on child two.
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
                float currentX = 0.0f;
                while (node != null) {
                    final float childWidth = node.getWidth() + node.getLeftInset() + node.getRightInset();
                    if (x < currentX + childWidth) {
                        break;
                    }
                    currentX += childWidth;
                    node = node.getNext();
                }
                // Either walk running out of children falls back to the last one.
                if (node == null) {
                    node = this.getLastChild();
                }
            }
        }
        else if (this.direction == 2) {
            // Direction 2 stacks children top-down and picks by y only.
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
            // Other directions stack bottom-up. Above the box maps to the last child and below it
            // to the first.
            if (y <= 0.0f) {
                node = this.getLastChild();
            }
            else if (y > height) {
                node = this.getFirstChild();
            }
            else {
                node = this.getFirstChild();
                // Each child's full height is subtracted from the box height until y is at or
                // below the running top. Example: height 24 with children 8 high: y=17 stops on
                // the first child (top 16).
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
        // Only an empty box reaches this point. It answers with its end offset, or 0 without a
        // document.
        if (node == null) {
            final DocumentModel document = this.getDocument();
            return (document != null) ? this.getEndOffset(document) : 0L;
        }
        return node.hitTest(x, y, result, flag);
    }

    @Override
    public synchronized void reset() {
        // Wraps the inherited reset in this box's lock.
        super.reset();
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }
}
