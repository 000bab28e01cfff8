/*
 * Paints, maps offsets to rectangles and maps points back to offsets for a pooled box whose
 * children sit in a row along x when orientation is 0 or 1, stack top-down when it is 2, and stack
 * bottom-up otherwise. paintContent converts the device clip into unzoomed local space and paints
 * only the children it overlaps. locateBounds asks the child holding an offset for its rectangle
 * and stretches it across the box. hitTest sums the children's outer sizes to pick one and
 * delegates to it. The dirty flag ties release() to setInUse(), so the box goes back to
 * NodeFactory.layoutBoxAPool only after setInUse(false).
 */
package app.layout2;

import app.pool.Segment;
import app.text.layout3.LayoutUtils;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class LayoutBoxA extends FrameBox {
    /**
     * Stored by setSlot and returned by getSlot; no other method here reads it.
     */
    private int level2;
    /**
     * Starts true, so release() does not give a new or copied box to the pool until
     * setInUse(false) clears the flag.
     */
    protected boolean dirty = true;
    private Segment level;
    protected LayoutBoxA(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 77;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run=owner;
    }

    @Override
    public Object copy() {
        // The copy shares the same run and gets its state through copyTo; its dirty flag starts
        // true from the field initializer.
        LayoutBoxA l = new LayoutBoxA(run);
        copyTo(l);
        return l;
    }

    @Override
    public void release() {
        // Setting dirty back to true after giving the box back makes a second release() do
        // nothing, so the pool gets this instance once per setInUse(false).
        if (!dirty) {
            NodeFactory.layoutBoxAPool.giveBack(this);
            dirty = true;
        }
    }

    @Override
    public void setInUse(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public Segment getSegment() {
        return level;
    }

    @Override
    public void setSegment(Segment level) {
        this.level = level;
    }

    @Override
    public int getSlot() {
        return level2;
    }

    @Override
    public void setSlot(int level2) {
        this.level2 = level2;
    }

    @Override
    public synchronized void paintContent(FontConfig g, LayoutParams params, float viewX, float viewY, float zoom, boolean paintDecoration) {
        Rectangle dirty = g.getClipBounds();
        // x1 and y1 are this box's origin in unzoomed view units, and children are painted
        // relative to that origin.
        float x1 = viewX + this.x, y1 = viewY + this.y;
        Rectangle clip = new Rectangle(dirty);
        // The compound assignment narrows the float result to int. Example: clip x 300, x1 100,
        // zoom 2 gives 300 - 200 = 100 device pixels, then 100 / 2 = 50 local units before the
        // clamp against 0 and width.
        clip.x -= x1 * zoom;
        clip.y -= y1 * zoom;
        clip.x = (int) LayoutUtils.clamp(0, width, clip.x / zoom);
        clip.y = (int) LayoutUtils.clamp(0, height, clip.y / zoom);
        clip.width = (int) (clip.width / zoom + 0.5f);// 四舍五入放大
        clip.height = (int) (clip.height / zoom + 0.5f);
        LayoutNode n = getFirstChild();
        while (n != null) {
            // Children outside the converted clip are skipped, so a partial repaint only reaches
            // the children it overlaps.
            if (n.intersects(clip.x, clip.y, clip.width, clip.height)) {
                ((ViewNode) n).paint(g, params, x1, y1, zoom);
            }
            n = n.getNext();
        }
    }


    @Override
    public synchronized Bounds locateBounds(long offset, boolean trailing, Bounds bounds) {
        // When no child covers the offset, the caller's bounds object comes back unchanged.
        LayoutNode n = getChildAtOffset(offset, trailing);
        if (n == null) {
            return bounds;
        }
        bounds = ((ViewNode) n).locateBounds(offset, trailing, bounds);
        // For orientation 0 or 1 the child's x is shifted into parent space, while y and height
        // are replaced by the box's own values, so the rectangle spans the full box height.
        if (orientation == 0 || orientation == 1) {
            bounds.x += this.x;
            bounds.y = this.y;
            bounds.height = height;
            LayoutNode pn = getPrevious();
            // When the previous sibling has kind 41 and the offset lies between that sibling's
            // start offset and the first child's end offset, the rectangle takes the sibling's y
            // and uses its top margin as the height.
            if (pn != null && pn.getKind() == 41) {
                DocumentModel doc = getDocument();
                if (doc != null && getFirstChild() != null) {
                    long end = getFirstChild().getEndOffset(doc);
                    if (offset <= end && pn.getStartOffset(doc) <= offset) {
                        bounds.height = pn.getTopMargin();
                        bounds.y = pn.getY();
                    }
                }
            }
        } else {
            // For other orientations the axes swap: x and width come from the box, only y is
            // shifted, and a kind-41 predecessor supplies x and uses its top margin as the width.
            bounds.x = this.x;
            bounds.y += this.y;
            bounds.width = width;
            LayoutNode pn = getPrevious();
            if (pn != null && pn.getKind() == 41) {
                DocumentModel doc = getDocument();
                if (doc != null && getFirstChild() != null) {
                    long end = getFirstChild().getEndOffset(doc);
                    if (offset <= end && pn.getStartOffset(doc) <= offset) {
                        bounds.width = pn.getTopMargin();
                        bounds.x = pn.getX();
                    }
                }
            }
        }
        return bounds;
    }



    @Override
    public synchronized long hitTest(float x, float y, boolean[] ds, boolean trailing) {
        // Working in local coordinates lets every branch compare against 0 and the box size.
        x -= this.x;
        y -= this.y;
        float w = width, h = height;
        LayoutNode clip = null;
        if (orientation == 0 || orientation == 1) {
            // A point to the left of the box or past its right edge snaps to the first or last
            // child.
            if (x <= 0) {
                clip = getFirstChild();
            } else if (x > w) {
                clip = getLastChild();
            } else {
                LayoutNode n = getFirstChild();
                float orgX = 0;
                while (n != null) {
                    // Each child's span includes its margins. Example: outer widths 10 and 20 with
                    // x = 15. The test 15 < 10 fails and orgX becomes 10. Then 15 < 30 holds, so
                    // the second child answers.
                    float width = n.getLeftMargin() + n.getWidth() + n.getRightMargin();
                    if (x < orgX + width) {
                        return n.hitTest(x, y, ds, trailing);
                    }
                    orgX += width;
                    n = n.getNext();
                }
                if (clip == null) {
                    clip = getLastChild();
                }
            }
        } else if (orientation != 2) {
            // children are stacked upward from the bottom edge
            if (y <= 0) {
                // A point above the box maps to the last child, which is topmost in this bottom-up
                // order.
                clip = getLastChild();
            } else if (y > h) {
                clip = getFirstChild();
            } else {
                LayoutNode n = getFirstChild();
                // Example: h 100, outer heights 30 then 40. y = 80 lowers orgY to 70 and hits the
                // first child. y = 50 fails at 70, drops to 30 and hits the second child.
                float orgY = h;
                while (n != null) {
                    float height = n.getTopMargin() + n.getHeight() + n.getBottomMargin();
                    orgY -= height;
                    if (y >= orgY) {
                        return n.hitTest(x, y, ds, trailing);
                    }
                    n = n.getNext();
                }
            }
            if (clip == null) {
                clip = getFirstChild();
            }
        } else {
            // Orientation 2 stacks children downward from y = 0 and walks their outer heights the
            // same way the row case walks widths.
            if (y <= 0) {
                clip = getFirstChild();
            } else if (y > h) {
                clip = getLastChild();
            } else {
                LayoutNode n = getFirstChild();
                float orgY = 0;
                while (n != null) {
                    float height = n.getTopMargin() + n.getHeight() + n.getBottomMargin();
                    if (y < orgY + height) {
                        return n.hitTest(x, y, ds, trailing);
                    }
                    orgY += height;
                    n = n.getNext();
                }
                if (clip == null) {
                    clip = getLastChild();
                }
            }
            if (clip == null) {
                clip = getLastChild();
            }
        }
        // With no child found, the box's own end offset is the answer, or 0 when there is no
        // document.
        if (clip == null) {
            DocumentModel doc = getDocument();
            return doc != null ? getEndOffset(doc) : 0;
        }
        return clip.hitTest(x, y, ds, trailing);
    }

    @Override
    public synchronized void reset() {
        // Delegates to FrameBox.reset while holding this box's lock, like the other synchronized
        // overrides.
        super.reset();
    }


}
