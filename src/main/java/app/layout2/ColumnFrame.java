/*
 * Holds child layout nodes and passes painting, offset lookup and hit testing to them, converting
 * between its parent's coordinates and its own by adding or subtracting its x and y. locateBounds
 * and hitTest read the inherited direction field. For 0 and 1, children are searched as rows by y
 * and then x; for 2 they are measured downward, and for any other value upward from the bottom.
 * release returns frames to NodeFactory.columnFramePool once per setInUse(false).
 */
package app.layout2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.text.layout3.ContainerNode;
import app.text.layout3.LayoutUtils;
import app.pool.Segment;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class ColumnFrame extends ContainerNode {
    /**
     * Backs getSegment and setSegment; nothing else in this class reads it.
     */
    private Segment style;
    /**
     * Backs getSlot and setSlot, stored as given.
     */
    private int depth;

    // 避免多次释放
    protected boolean pooled = true;

    protected ColumnFrame(TextRun run) {
        super(run);
    }

    @Override
    public short getKind() {
        return 95;
    }

    @Override
    public void setSource(TextRun tRun) {
        this.run = tRun;
    }

    /**
     * The copy shares the same run and is built with new rather than taken from the pool;
     * everything else is left to copyTo.
     */
    @Override
    public Object copy() {
        ColumnFrame copy = new ColumnFrame(this.run);
        copyTo(copy);
        return copy;
    }

    /**
     * The flag is set true after giving back, which turns later calls into no-ops until
     * setInUse(false) is called again.
     */
    @Override
    public void release() {
        // 释放到池
        if (!pooled) {
            NodeFactory.columnFramePool.giveBack(this);
            pooled = true;
        }
    }

    /**
     * Writes the pooled flag directly, so passing false is what lets release give the frame back.
     */
    @Override
    public void setInUse(boolean pooled) {
        this.pooled = pooled;
    }

    @Override
    public Segment getSegment() {
        return style;
    }

    @Override
    public void setSegment(Segment style) {
        this.style = style;
    }

    @Override
    public int getSlot() {
        return depth;
    }

    @Override
    public void setSlot(int depth) {
        this.depth = depth;
    }

    @Override
    public synchronized void paint(FontConfig g, LayoutParams lParams, float x, float y, float zoom, boolean used) {
        Rectangle oldClip = g.getClipBounds();
        // Adds the frame offset to the caller's origin, e.g. (0, 200) plus (12, 8) gives (12,
        // 208), the origin passed to every child below.
        float sx = x + this.x;
        float sy = y + this.y;

        Rectangle clip = new Rectangle(oldClip);

        clip.x -= sx * zoom;
        clip.y -= sy * zoom;

        // 计算有效绘制的区域
        clip.x = (int) LayoutUtils.clamp(0, width, clip.x / zoom);
        clip.y = (int) LayoutUtils.clamp(0, height, clip.y / zoom);
        clip.width = (int) (clip.width / zoom + 0.5f);
        clip.height = (int) (clip.height / zoom + 0.5f);

        LayoutNode c = this.getFirstChild();
        // Children paint in list order; each must be a ViewNode for the cast to succeed.
        while (c != null) {
            ((ViewNode) c).paint(g, lParams, sx, sy, zoom);
            c = c.getNext();
        }
    }

    /**
     * Without a child at offset the passed bounds is returned untouched. Otherwise the child's
     * rectangle is converted into the parent's space.
     */
    @Override
    public synchronized Bounds locateBounds(long offset, boolean back, Bounds bounds) {
        // 先找到 offset 所在的 off 节点
        // 如果 offset 在该节点中，则开始计算实际坐标
        LayoutNode c = getChildAtOffset(offset, back);
        if (c == null) {
            return bounds;
        } else {
            bounds = ((ViewNode) c).locateBounds(offset, back, bounds);
            // Directions other than 0 and 1: the frame's own x and width replace the child's, so
            // the rectangle covers the full frame across.
            if (direction != 0 && direction != 1) {
                // 垂直内容
                bounds.x = this.x;
                bounds.y += this.y;
                bounds.width = width;

                // 前一节点类型为 41 且 offset 在其范围内时，取前一节点的范围
                LayoutNode prev = this.getPrevious();
                if (prev != null && prev.getKind() == 41) {
                    DocumentModel dModel = getDocument();
                    if (dModel != null
                            && this.getFirstChild() != null
                            && offset <= getFirstChild().getEndOffset(dModel)
                            && prev.getStartOffset(dModel) <= offset) {
                        bounds.width = prev.getHeight();
                        bounds.x = prev.getX();
                    }
                }
            } else {
                // 水平内容
                bounds.x += this.x;
                bounds.y += this.y;

                // 前一节点类型为 41 且 offset 在其范围内时，取前一节点的范围
                LayoutNode prev = this.getPrevious();
                // On a match, the previous sibling's y and height replace the rectangle's. Sibling
                // y 18 and height 16 turn (15, 23, 2, 12) into (15, 18, 2, 16).
                if (prev != null && prev.getKind() == 41) {
                    DocumentModel dModel = getDocument();
                    if (dModel != null
                            && this.getFirstChild() != null
                            && offset <= getFirstChild().getEndOffset(dModel)
                            && prev.getStartOffset(dModel) <= offset) {
                        bounds.height = prev.getHeight();
                        bounds.y = prev.getY();
                    }
                }
            }
        }
        return bounds;
    }

    /**
     * Subtracts the frame's position once, then hands the point unchanged to whichever child is
     * chosen.
     */
    @Override
    public synchronized long hitTest(float x, float y, boolean[] result, boolean sens) {
        LayoutNode c;
        // 统一为子节点内部坐标
        x = x - this.x;
        y = y - this.y;

        final float width = this.width;
        final float height = this.height;

        LayoutNode match = null;
        // A point at or before either edge goes to the first child, and one past the width or
        // height goes to the last.
        if (direction == 0 || direction == 1) {
            // 在左右方向的情况下，深入到子节点进行查找
            if (x <= 0 || y <= 0) {
                match = getFirstChild();
            } else if (x > width || y > height) {
                match = getLastChild();
            } else {
                float lastY = 0;
                // 先定位行 Y
                c = getFirstChild();
                // The running total counts height plus top and bottom margins. With extents 12 and
                // 12 and y 20, the walk skips the first (20 < 12 fails) and stops at the second
                // (20 < 24).
                while (c != null) {
                    if (y < lastY + (c.getHeight() + c.getTopMargin() + c.getBottomMargin())) {
                        break;
                    } else {
                        lastY += c.getHeight() + c.getTopMargin() + c.getBottomMargin();
                    }
                    c = c.getNext();
                }

                // 定位 X 偏移
                float lastX = 0;
                while (c != null) {
                    if (x < lastX + (c.getWidth() + c.getLeftMargin() + c.getRightMargin())) {
                        break;
                    } else {
                        lastX += c.getWidth() + c.getLeftMargin() + c.getRightMargin();
                    }
                    c = c.getNext();
                }
                match = c != null ? c : getLastChild();
            }
        } else if (direction == 2) {
            // Direction 2 uses only y. With extents 8 and 8, y 10 fails 10 < 8 and stops at the
            // second child (10 < 16); past the last child it falls back to getLastChild.
            if (y <= 0) {
                match = getFirstChild();
            } else if (y > height) {
                match = getLastChild();
            } else {
                float lastTY = 0;
                // 先定位行 Y
                c = getFirstChild();
                while (c != null) {
                    lastTY = lastTY + (c.getHeight() + c.getTopMargin() + c.getBottomMargin());
                    if (y < lastTY) {
                        break;
                    }
                    c = c.getNext();
                }
                match = c != null ? c : getLastChild();
            }
        } else {
            // Measured from the bottom, so y at or before 0 picks the last child and y past the
            // height picks the first.
            if (y <= 0) {
                match = getLastChild();
            } else if (y > height) {
                match = getFirstChild();
            } else {
                LayoutNode f = null;
                float lastBY = height;
                // 先定位行 Y
                c = getFirstChild();
                // Height 30 with extents 10 and 10: y 25 meets the first limit (20) and matches
                // the first child. y 5 clears neither limit and falls back to the first child.
                while (c != null) {
                    lastBY -= c.getHeight() + c.getTopMargin() + c.getBottomMargin();
                    if (y >= lastBY) {
                        f = c;
                        break;
                    }
                    c = c.getNext();
                }
                match = f != null ? f : getFirstChild();
            }
        }

        // Reached when the chosen end child is null, e.g. no children. It returns the end offset,
        // or 0 without a document.
        if (match == null) {
            DocumentModel dModel = getDocument();
            if (dModel != null) {
                return getEndOffset(dModel);
            } else {
                return 0;
            }
        } else {
            return match.hitTest(x, y, result, sens);
        }
    }

    /**
     * Writes the inherited spacing field; nothing in this class reads it.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public synchronized void reset() {
        super.reset();
    }

}
