/*
 * Gives a pooled frame box of kind 81 its painting, offset-to-rectangle and point-to-offset
 * behaviour; children form a row along x for orientation 0 or 1, a downward stack for 2 and an
 * upward stack otherwise. paintContent turns the device clip into unzoomed local units and paints
 * intersecting children at the box origin. locateBounds takes the rectangle from the child at an
 * offset and widens it to the box, with an adjustment when the previous sibling has kind 41.
 * hitTest picks a child by summing outer sizes. release() returns the box to
 * NodeFactory.layoutBoxBPool only while dirty is false, and setInUse controls that flag.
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

public class LayoutBoxB  extends FrameBox {

    /**
     * Kept by setSegment and handed back unchanged by getSegment.
     */
    private Segment frame;
    /**
     * The value behind getSlot and setSlot; nothing else in this class uses it.
     */
    private int level;

    /**
     * True from construction, which keeps release() from pooling the box until setInUse(false)
     * runs.
     */
    protected boolean dirty = true;

    protected LayoutBoxB(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 81;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run=owner;
    }

    @Override
    public Object copy() {
        LayoutBoxB l = new LayoutBoxB(run);
        // copyTo fills in the new box's state; the new box keeps dirty true from its initializer.
        copyTo(l);
        return l;
    }

    @Override
    public void release() {
        // dirty is set back to true after the handback, so repeated release() calls return this
        // box to the pool only once.
        if (!dirty) {
            NodeFactory.layoutBoxBPool.giveBack(this);
            dirty = true;
        }
    }

    @Override
    public void setInUse(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public Segment getSegment() {
        return frame;
    }

    @Override
    public void setSegment(Segment frame) {
        this.frame = frame;
    }

    @Override
    public int getSlot() {
        return level;
    }

    @Override
    public void setSlot(int level) {
        this.level = level;
    }


    @Override
    public synchronized void paintContent(FontConfig g, LayoutParams params, float viewX, float viewY, float zoom, boolean paintDecoration) {
        Rectangle dirty = g.getClipBounds();
        // The box origin in view units; children receive it as their parent offset when painted.
        float x1 = viewX + this.x, y1 = viewY + this.y;
        Rectangle clip = new Rectangle(dirty);
        // The int field absorbs a float product through compound assignment, so fractions are
        // dropped. Example: clip x 240, x1 20, zoom 4 gives 240 - 80 = 160, then 160 / 4 = 40
        // local units.
        clip.x -= x1 * zoom;
        clip.y -= y1 * zoom;
        // Only the origin is clamped to the box; the width and height are just divided by zoom and
        // rounded.
        clip.x = (int) LayoutUtils.clamp(0, width, clip.x / zoom);
        clip.y = (int) LayoutUtils.clamp(0, height, clip.y / zoom);
        clip.width = (int) (clip.width / zoom + 0.5f);// 四舍五入放大
        clip.height = (int) (clip.height / zoom + 0.5f);
        LayoutNode n = getFirstChild();
        while (n != null) {
            // The intersection test uses the local clip, so children outside the repaint area are
            // not painted.
            if (n.intersects(clip.x, clip.y, clip.width, clip.height)) {
                ((ViewNode) n).paint(g, params, x1, y1, zoom);
            }
            n = n.getNext();
        }
    }


    @Override
    public synchronized Bounds locateBounds(long offset, boolean trailing, Bounds bounds) {
        // A null child means the offset is not covered, and the passed bounds are returned as they
        // are.
        LayoutNode n = getChildAtOffset(offset, trailing);
        if (n == null) {
            return bounds;
        }
        bounds = ((ViewNode) n).locateBounds(offset, trailing, bounds);
        // In the row orientations the child's x is moved into parent space, and the box's y and
        // height override the child's, giving a rectangle as tall as the box.
        if (orientation == 0 || orientation == 1) {
            bounds.x += this.x;
            bounds.y = this.y;
            bounds.height = height;
            LayoutNode pn = getPrevious();
            // A kind-41 previous sibling whose start offset is at or before the offset, together
            // with an offset no later than the first child's end offset, swaps in that sibling's y
            // and top margin.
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
            // For stacked orientations x and width come from the box and only y is shifted; the
            // kind-41 case then sets x from the sibling and uses its top margin as the width.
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
        x -= this.x;
        y -= this.y;
        float w = width, h = height;
        LayoutNode clip = null;
        if (orientation == 0 || orientation == 1) {
            // Points outside the box on x snap to the end child on that side instead of searching.
            if (x <= 0) {
                clip = getFirstChild();
            } else if (x > w) {
                clip = getLastChild();
            } else {
                LayoutNode n = getFirstChild();
                float orgX = 0;
                while (n != null) {
                    // Spans include margins. Example: outer widths 8, 8 and 8 with x = 20: 20
                    // fails against 8 and 16, then passes against 24, so the third child is
                    // chosen.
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
                // In the bottom-up order the last child is on top, so points above the box go to
                // it.
                clip = getLastChild();
            } else if (y > h) {
                clip = getFirstChild();
            } else {
                LayoutNode n = getFirstChild();
                // The walk starts at the bottom edge and subtracts each outer height. Example: h
                // 60, heights 20 and 20: y = 45 meets orgY 40 at the first child.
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
        // Only an empty selection leads here; the box's end offset, or 0 without a document, is
        // returned.
        if (clip == null) {
            DocumentModel doc = getDocument();
            return doc != null ? getEndOffset(doc) : 0;
        }
        return clip.hitTest(x, y, ds, trailing);
    }

    @Override
    public synchronized void reset() {
        // Only forwards to FrameBox.reset, under this box's monitor.
        super.reset();
    }


}
