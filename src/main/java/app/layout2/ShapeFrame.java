/*
 * Holds child layout nodes and routes painting, offset lookup and hit testing through them,
 * offsetting by its own x and y in each direction of travel. locateBounds and hitTest follow the
 * inherited direction field. Directions 0 and 1 search by row then column, 2 measures downward,
 * and any other value measures upward from the bottom. release returns frames to
 * NodeFactory.shapeFramePool, guarded by the pooled flag so each setInUse(false) allows one
 * release.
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

public class ShapeFrame extends ContainerNode {
    /**
     * Backs getSegment and setSegment; nothing else here reads it.
     */
    private Segment style;
    /**
     * Backs getSlot and setSlot, stored as given.
     */
    private int depth;

    // 避免多次释放
    protected boolean pooled = true;

    protected ShapeFrame(TextRun run) {
        super(run);
    }

    @Override
    public short getKind() {
        return 96;
    }

    @Override
    public void setSource(TextRun tRun) {
        this.run = tRun;
    }

    /**
     * The copy is built with new over the same run rather than drawn from shapeFramePool; copyTo
     * carries the rest.
     */
    @Override
    public Object copy() {
        ShapeFrame copy = new ShapeFrame(this.run);
        copyTo(copy);
        return copy;
    }

    /**
     * Gives back only while the flag is false and then sets it true, so a double release does
     * nothing.
     */
    @Override
    public void release() {
        // 释放到池
        if (!pooled) {
            NodeFactory.shapeFramePool.giveBack(this);
            pooled = true;
        }
    }

    /**
     * Writes the flag directly; false is what makes the next release take effect.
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
        // Adds the frame offset to the caller's origin, e.g. (30, 0) plus (2, 9) gives (32, 9),
        // the origin handed to each child.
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
        // Children must be ViewNode instances and are painted in list order.
        while (c != null) {
            ((ViewNode) c).paint(g, lParams, sx, sy, zoom);
            c = c.getNext();
        }
    }

    /**
     * Finds the child holding offset, lets it fill bounds, and then moves the rectangle into the
     * parent's space. With no child, bounds is returned as given.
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
            // Directions other than 0 and 1 take the frame's x and width, and shift y only.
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
                // Needs a previous sibling of kind 41 and offset between its start and the first
                // child's end, inclusive. The sibling's y and height then replace the rectangle's,
                // e.g. y 18 and height 16 turn (15, 23, 2, 12) into (15, 18, 2, 16).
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
     * Works in frame space after one subtraction. The chosen child receives that point, not one
     * shifted again for the child.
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
                while (c != null) {
                    // Sums height plus vertical margins; extents 10 and 10 with y 15 stop at the
                    // second child (15 < 20).
                    if (y < lastY + (c.getHeight() + c.getTopMargin() + c.getBottomMargin())) {
                        break;
                    } else {
                        lastY += c.getHeight() + c.getTopMargin() + c.getBottomMargin();
                    }
                    c = c.getNext();
                }

                // 定位 X 偏移
                float lastX = 0;
                // Restarts the total at 0 and continues through later siblings until x falls
                // inside a width plus side margins; otherwise the last child is used.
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
                    // Direction 2 checks y only, against a total that grows from the top before
                    // each test.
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
                    // Counts down from the height; height 30 with extents 10 and 10 puts y 25 in
                    // the first child, and y 5 falls back to the first child.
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

        // Taken when the chosen end child is null; it returns the end offset, or 0 with no
        // document.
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
