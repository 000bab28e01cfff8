/*
 * Handles paint, caret rectangles and hit testing for a pooled TextLayoutNode of kind 83. In
 * orientation 0 or 1 its children can wrap into rows, so a point is matched first by row and then
 * by column. paintContent paints every child at the box origin. locateBounds shifts the child's
 * rectangle on both axes in the row orientations and widens it to the box in the stacked ones. A
 * kind-41 previous sibling can replace the rectangle's position and extent along the stacking
 * axis. release() returns the box to NodeFactory.layoutBoxCPool only when setInUse(false) has
 * cleared dirty.
 */
package app.layout2;

import app.pool.Segment;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextLayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class LayoutBoxC  extends TextLayoutNode {
    /**
     * Begins true, so an unused or copied box is never pooled by release() before setInUse(false).
     */
    protected boolean dirty = true;
    /**
     * Read by getSlot and written by setSlot; it plays no part in layout here.
     */
    private int level;
    /**
     * Segment reference stored by setSegment and returned by getSegment.
     */
    private Segment frame;
    protected LayoutBoxC(TextRun owner) {
        super(owner);
    }

    @Override
    public short getKind() {
        return 83;
    }

    @Override
    public void setSource(TextRun owner) {
        this.run=owner;
    }

    @Override
    public Object copy() {
        LayoutBoxC l = new LayoutBoxC(run);
        // The copy takes run from the constructor and everything else from copyTo, and it starts
        // with dirty true.
        copyTo(l);
        return l;
    }

    @Override
    public void release() {
        // Resetting dirty after the handback stops a later release() from pooling the same box
        // again.
        if (!dirty) {
            NodeFactory.layoutBoxCPool.giveBack(this);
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
        // The box origin in view units, passed to each child's paint as its parent offset.
        float x1 = viewX + this.x, y1 = viewY + this.y;
        Rectangle clip = new Rectangle(dirty);
        // The float product is truncated into the int field by the compound assignment. Example:
        // clip x 150, x1 50, zoom 1.5 gives 150 - 75 = 75, then 75 / 1.5 = 50 local units.
        clip.x -= x1 * zoom;
        clip.y -= y1 * zoom;
        clip.x = (int) LayoutUtils.clamp(0, width, clip.x / zoom);
        clip.y = (int) LayoutUtils.clamp(0, height, clip.y / zoom);
        clip.width = (int) (clip.width / zoom + 0.5f);// 四舍五入放大
        clip.height = (int) (clip.height / zoom + 0.5f);
        LayoutNode n = getFirstChild();
        // Every child is painted at the box origin, whatever the clip covers.
        while (n != null) {
            ((ViewNode) n).paint(g, params, x1, y1, zoom);
            n = n.getNext();
        }
    }


    @Override
    public synchronized Bounds locateBounds(long offset, boolean trailing, Bounds bounds) {
        // No covering child leaves the caller's bounds unchanged.
        LayoutNode n = getChildAtOffset(offset, trailing);
        if (n == null) {
            return bounds;
        }
        bounds = ((ViewNode) n).locateBounds(offset, trailing, bounds);
        // In the row orientations both coordinates are shifted by the box origin and the child's
        // height is kept, so the caret keeps its line height even when rows wrap.
        if (orientation == 0 || orientation == 1) {
            bounds.x += this.x;
            bounds.y += this.y;
            LayoutNode pn = getPrevious();
            // If the previous sibling has kind 41 and the offset falls from that sibling's start
            // to the first child's end, its y and top margin replace the rectangle's y and height.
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
            // Stacked orientations take x and width from the box, shift only y, and let a kind-41
            // predecessor supply x and use its top margin as the width.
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
            // A point outside the box on either axis snaps, with x checked before y: to the left
            // or above gives the first child, and to the right or below gives the last child.
            if (x <= 0) {
                clip = getFirstChild();
            } else if (y <= 0) {
                clip = getFirstChild();
            } else if (x > w) {
                clip = getLastChild();
            } else if (y > h) {
                clip = getLastChild();
            } else {
                LayoutNode n = getFirstChild();
                //左右直接按位置比较x
                float orgX = 0;
                //上下按累计条方向高度比较y
                float orgY = 0;
                // The first pass picks the row by summing outer heights. Example: heights 12 and
                // 12 with y = 15: 15 < 12 fails, orgY becomes 12, then 15 < 24 stops at the second
                // child.
                while (n != null) {
                    float height = n.getTopMargin() + n.getHeight() + n.getBottomMargin();
                    if (y < orgY + height) {
                        break;
                    }
                    orgY += height;
                    n = n.getNext();
                }

                // The second pass starts at that child and sums outer widths from 0 to find x.
                // Running past the end falls back to the last child.
                while (n != null) {
                    float width = n.getLeftMargin() + n.getWidth() + n.getRightMargin();
                    if (x < orgX + width)
                        break;
                    orgX += width;
                    n = n.getNext();
                }
                if (n != null) {
                    return n.hitTest(x, y, ds, trailing);
                }
                if (clip == null) {
                    clip = getLastChild();
                }
            }
        } else if (orientation != 2) {
            // children are stacked upward from the bottom edge
            if (y <= 0) {
                clip = getLastChild();
            } else if (y > h) {
                clip = getFirstChild();
            } else {
                LayoutNode n = getFirstChild();
                // The bottom-up walk subtracts outer heights from h and takes the first child
                // whose lower edge is at or below y.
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
            // Orientation 2 walks outer heights downward from 0, and a point beyond either edge
            // snaps to the nearest end child.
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
        // Without any child, the box answers with its own end offset, or 0 when no document is
        // attached.
        if (clip == null) {
            DocumentModel doc = getDocument();
            return doc != null ? getEndOffset(doc) : 0;
        }
        return clip.hitTest(x, y, ds, trailing);
    }

    /**
     * Writes the spacing field inherited from TextLayoutNode directly; it does not relayout.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public synchronized void reset() {
        // Defers to TextLayoutNode.reset under this box's lock.
        super.reset();
    }

}
