/*
 * Lays out, paints and hit-tests a container of child layout nodes that is lent out by
 * NodeFactory.bracketBoxPool. The laidOut flag tracks the loan: setInUse(false) marks the box as
 * taken, and release hands it back only in that state, then flips the flag so the box cannot be
 * returned twice. paintContent, locateBounds and hitTest all shift coordinates by this box's own x
 * and y. They pick children by walking the sibling chain from getFirstChild. The direction value
 * chooses a horizontal layout (0 or 1), a top-down stack (2) or a bottom-up stack (any other
 * value).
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

public class BracketBox extends ContainerNode {
    private Segment parent;
    /**
     * Held only for getSlot and setSlot.
     */
    private int gap;
    private float scale;
    /**
     * True while the box is not on loan from the pool; release reads it to decide whether the pool
     * gets the box back.
     */
    protected boolean laidOut;

    protected BracketBox(final TextRun owner) {
        super(owner);
        // Starting true means releasing a box built directly, rather than one marked by
        // setInUse(false), never pushes it into the pool.
        this.laidOut = true;
    }

    @Override
    public short getKind() {
        return 94;
    }

    @Override
    public void setSource(final TextRun owner) {
        this.run = owner;
    }

    @Override
    public Object copy() {
        // The copy wraps the same run, receives inherited state through copyTo, and starts with
        // laidOut true, so it is not pool-owned.
        final BracketBox bracketBox = new BracketBox(this.run);
        this.copyTo(bracketBox);
        return bracketBox;
    }

    @Override
    public void release() {
        // After the first release laidOut is true again, so a repeated release is a no-op.
        if (!this.laidOut) {
            NodeFactory.bracketBoxPool.giveBack(this);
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
        // The offsets accumulate this box's position so children, whose coordinates are relative
        // to the box, paint at the right place.
        offsetX += this.x;
        offsetY += this.y;
        final Rectangle itemRect = new Rectangle(clipRect);
        itemRect.x = (int) (itemRect.x - offsetX * scaleX);
        itemRect.y = (int) (itemRect.y - offsetY * scaleX);
        itemRect.x = (int) LayoutUtils.clamp(0.0f, this.width, itemRect.x / scaleX);
        itemRect.y = (int) LayoutUtils.clamp(0.0f, this.height, itemRect.y / scaleX);
        itemRect.width = (int) (itemRect.width / scaleX + 0.5f);
        itemRect.height = (int) (itemRect.height / scaleX + 0.5f);
        // Every child is painted with the accumulated offset and the same scale.
        for (LayoutNode node = this.getFirstChild(); node != null; node = node.getNext()) {
            ((ViewNode) node).paint(fc, layoutParams, offsetX, offsetY, scaleX);
        }
    }

    @Override
    public synchronized Bounds locateBounds(final long pos, final boolean flag, final Bounds bounds) {
        // flag is passed unchanged both to the child lookup and to the child's own locateBounds.
        final LayoutNode node = this.getChildAtOffset(pos, flag);
        // With no child at pos, the caller's bounds object comes back untouched.
        if (node == null) {
            return bounds;
        }
        final Bounds childBounds = ((ViewNode) node).locateBounds(pos, flag, bounds);
        // In the horizontal directions the child's rectangle, relative to this box, is shifted by
        // the box position.
        if (this.direction == 0 || this.direction == 1) {
            childBounds.x += this.x;
            childBounds.y += this.y;
            final LayoutNode next = this.getParent();
            // When the parent has kind 41 and pos lies between the parent's start and the end of
            // the first child, the caret takes the parent's top and height. Example: parent start
            // 10 and first child ending at 14 give parent geometry for pos 10 to 14, while pos 15
            // keeps the child's.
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
            // In the other directions the rectangle takes this box's x and full width, and only y
            // is shifted.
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
        // The point is made relative to this box before a child is chosen, and it is passed on in
        // that form.
        x -= this.x;
        y -= this.y;
        final float width = this.width;
        final float height = this.height;
        LayoutNode node = null;
        if (this.direction == 0 || this.direction == 1) {
            // Points left of or above the box go to the first child; points right of or below it
            // go to the last.
            if (x <= 0.0f || y <= 0.0f) {
                node = this.getFirstChild();
            }
            else if (x > width || y > height) {
                node = this.getLastChild();
            }
            else {
                // The first walk skips children whose stacked full heights lie above y, and the
                // second continues from there, skipping those whose summed widths lie left of x.
                // Example: children 10 high and 20 wide with y=5, x=25: the first walk stops on
                // child one, the second adds 20 and stops on child two.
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
                // Running off the end of either walk falls back to the last child.
                if (node == null) {
                    node = this.getLastChild();
                }
            }
        }
        else if (this.direction == 2) {
            // Direction 2 stacks children top-down and chooses by y alone.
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
            // The remaining directions stack children bottom-up. y at or above the top selects the
            // last child, and y below the bottom selects the first.
            if (y <= 0.0f) {
                node = this.getLastChild();
            }
            else if (y > height) {
                node = this.getFirstChild();
            }
            else {
                node = this.getFirstChild();
                // The walk starts at the box height and subtracts each child's full height until y
                // reaches that child's top. Example: height 30 with children 10 high: y=25 stops
                // on the first child (top 20), and y=12 stops on the second (top 10).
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
        // Only an empty box gets here. It maps the point to its end offset, or to 0 when there is
        // no document.
        if (node == null) {
            final DocumentModel document = this.getDocument();
            return (document != null) ? this.getEndOffset(document) : 0L;
        }
        return node.hitTest(x, y, result, flag);
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    @Override
    public synchronized void reset() {
        // Only adds locking on this box around the inherited reset.
        super.reset();
    }
}
