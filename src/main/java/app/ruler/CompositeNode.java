/*
 * Draws and hit-tests a group of child nodes in index order, using the childCount and getChild
 * that subclasses override to supply the children. Its own press, release and axis-position
 * handlers do nothing, so mouse handling falls to the leaf node that hitTest returns.
 */
package app.ruler;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class CompositeNode extends BaseNode {

    /**
     * Scratch rectangle reused by every leaf test in hitTest, so that testing allocates nothing.
     */
    private Rectangle bounds = new Rectangle();

    CompositeNode(int aType) {
        super(aType);
    }

    public CompositeNode(int aType, int aOrientation) {
        super(aType, aOrientation);
    }

    public CompositeNode(int aType, int aFallback, int aOrientation) {
        super(aType, aFallback, aOrientation);
    }

    public void draw(Graphics g) {
        int count = childCount();
        for (int i = 0; i < count; i++) {
            getChild(i).draw(g);
        }
    }

    /**
     * A leaf, meaning a child with no children, is tested against the bounds it writes into the
     * scratch rectangle. A child with children is searched recursively. The first match in index
     * order wins, so earlier children take precedence where they overlap.
     */
    public BaseNode hitTest(int x, int y) {
        int count = childCount();
        for (int i = 0; i < count; i++) {
            BaseNode child = getChild(i);
            BaseNode hit;
            if (child.childCount() == 0) {
                hit = child.resetBounds(bounds).contains(x, y) ? child : null;
            }
            else {
                hit = child.hitTest(x, y);
            }
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    public void mousePressed(MouseEvent evt) {

    }

    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Composite nodes do not record an axis position.
     *
     * @param evt
     *            the mouse event
     */
    public void recordAxisPos(MouseEvent evt, boolean isRtl) {
    }

    public void release() {
        // The base release detaches and releases every child first; the scratch rectangle is
        // dropped only after that.
        super.release();
        bounds = null;
    }
}
