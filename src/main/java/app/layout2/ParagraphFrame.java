/*
 * Forwards painting, offset-to-rectangle lookup and point hit testing to its child layout nodes,
 * adding or removing its own x and y so that each child works in frame-local coordinates. How
 * locateBounds widens the result and how hitTest walks the children both depend on the inherited
 * direction field. Instances are handed back to NodeFactory.paragraphFramePool through release,
 * which acts once per setInUse(false).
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

public class ParagraphFrame extends ContainerNode {
    /**
     * Backs getSegment and setSegment only.
     */
    private Segment style;
    /**
     * Backs getSlot and setSlot only.
     */
    private int depth;

    // 避免多次释放
    protected boolean pooled = true;

    protected ParagraphFrame(TextRun run) {
        super(run);
    }

    @Override
    public short getKind() {
        return 92;
    }

    /**
     * Only replaces the run; other cached state is left as it is.
     */
    @Override
    public void setSource(TextRun tRun) {
        this.run = tRun;
    }

    /**
     * Makes a fresh frame over the same run instead of one from the pool, and lets copyTo carry
     * over the rest.
     */
    @Override
    public Object copy() {
        ParagraphFrame copy = new ParagraphFrame(this.run);
        copyTo(copy);
        return copy;
    }

    /**
     * Acts only while the flag is false and then sets it true, so repeated calls give the frame
     * back at most once.
     */
    @Override
    public void release() {
        // 释放到池
        if (!pooled) {
            NodeFactory.paragraphFramePool.giveBack(this);
            pooled = true;
        }
    }

    /**
     * The argument goes straight into the pooled flag; false arms the next release.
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
        // Frame origin in the caller's space, e.g. origin (20, 40) plus offset (5, 6) gives (25,
        // 46) for the children.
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
        // Each child is cast to ViewNode and painted in list order from that origin.
        while (c != null) {
            ((ViewNode) c).paint(g, lParams, sx, sy, zoom);
            c = c.getNext();
        }
    }

    /**
     * Delegates to the child that getChildAtOffset finds, then moves the child's rectangle into
     * the parent's space. If no child is found, bounds returns unchanged.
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
            // For directions other than 0 and 1, x and width come from the frame itself and y is
            // shifted by the frame's y.
            if (direction != 0 && direction != 1) {
                // 垂直内容
                bounds.x = this.x;
                bounds.y += this.y;
                bounds.width = width;

                // 前一节点类型为 41 且 offset 在其范围内时，取前一节点的范围
                LayoutNode prev = this.getPrevious();
                // Applies when the previous sibling has kind 41 and offset lies between its start
                // and this frame's first child's end, inclusive. Its height becomes the width and
                // its x the x.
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
                // Example: frame at (10, 20) and child rectangle (5, 3, 2, 12) give (15, 23, 2,
                // 12).
                bounds.y += this.y;

                // 前一节点类型为 41 且 offset 在其范围内时，取前一节点的范围
                LayoutNode prev = this.getPrevious();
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
     * Turns a point into an offset by choosing one child and calling its hitTest with the point in
     * this frame's space.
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
                // Extents are height plus top and bottom margins. With extents 10 and 10 and y 15,
                // the walk stops at the second child.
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
                // The x walk starts at 0 from the row child and moves through later siblings,
                // stopping when x falls inside a width plus side margins.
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
            if (y <= 0) {
                match = getFirstChild();
            } else if (y > height) {
                match = getLastChild();
            } else {
                float lastTY = 0;
                // 先定位行 Y
                c = getFirstChild();
                while (c != null) {
                    // The total grows before the test, so a y exactly on a boundary belongs to the
                    // next child. With extents 8 and 8, y 8 goes to the second child.
                    lastTY = lastTY + (c.getHeight() + c.getTopMargin() + c.getBottomMargin());
                    if (y < lastTY) {
                        break;
                    }
                    c = c.getNext();
                }
                match = c != null ? c : getLastChild();
            }
        } else {
            if (y <= 0) {
                match = getLastChild();
            } else if (y > height) {
                match = getFirstChild();
            } else {
                LayoutNode f = null;
                float lastBY = height;
                // 先定位行 Y
                c = getFirstChild();
                while (c != null) {
                    // Starting from the full height, each extent is subtracted. Height 30 and
                    // extents 10 and 10 put y 25 in the first child, while y 5 falls back to the
                    // first child.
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

        // Taken when the chosen end child is null. It answers with the end offset, or 0 if no
        // document is attached.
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

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public synchronized void reset() {
        super.reset();
    }
}
