/*
 * Paints a frame or table-cell border as four base strokes, plus optional outer and inner
 * companion strokes, light gray hover guide lines and up to two tick strokes drawn inside the box,
 * and keeps used instances in a static pool. Callers get an instance from obtain or obtainWith and
 * set strokes, flags and insets through the setters. paintWithGuides may then snap the rectangle
 * onto an adjacent table cell, clearing part flags for sides that snapped, before handing it to
 * the base class draw. paintEdges, the overridden base drawing hook, chooses between a guides
 * layout and an outer-stroke layout based on the guides flag. reset clears per-use state and puts
 * the instance back into the shared pool, which newInstance and recycle guard by locking on the
 * list.
 */
package app.draw.pattern;

import ext.awt.graphics.device.DeviceGraphics;

import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.layout.flow.CellStyle;
import app.layout.flow.ContainerBox;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.text.layout3.CellBorder;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.ArrayList;

public class RulerBorderPainter extends FrameBorder {
    /**
     * Used in two ways: as the exact line width that marks a default thin cell border in the row
     * check of paintWithGuides, and as the amount the rectangle grows where a top or bottom stroke
     * is missing in fillHorizontalRect and in paintEdges when useInsets is set.
     */
    public static final float BORDER_INSET = 0.6666768F;
    // 对象池，复用实例
    static volatile int poolSize = 0;
    /**
     * Holds recycled instances, created with an initial capacity of 300. Every structural change
     * happens inside synchronized (pool). poolSize is a volatile counter that is read outside the
     * lock as a cheap first check.
     */
    static ArrayList pool = new ArrayList(300);

    /**
     * Set to true by newInstance when an instance is handed out and to false by recycle when it
     * goes back into the pool.
     */
    boolean pooled;

    /**
     * Selects which of the two layouts in paintEdges is used: the guides layout with insets and
     * ticks, or the outer-stroke layout.
     */
    private boolean guides = false;
    /**
     * Outer and inner companions of each side are always set as a pair by setLeftEdges,
     * setTopEdges and the other pair setters. Outer strokes are drawn by paintLeftEdge and its
     * siblings. Inner strokes only take part in the width maximum computed by the *MaxFactor
     * helpers.
     */
    private BorderStroke leftOuterEdge;
    private BorderStroke leftInnerEdge;

    private BorderStroke bottomOuterEdge;
    private BorderStroke bottomInnerEdge;

    private BorderStroke topOuterEdge;
    private BorderStroke topInnerEdge;

    private BorderStroke rightOuterEdge;
    private BorderStroke rightInnerEdge;

    /**
     * One bit per side, using the same index as the part flags: 0 left, 1 right, 2 top, 3 bottom.
     * A set bit lets a side with no stroke get a light gray guide line while hovered, or a
     * one-pixel shift in the offset helpers.
     */
    private int activeMask = 0;

    /**
     * Overwritten on every paintWithGuides call. It lets paintEdges draw guide lines for active
     * sides that have no stroke.
     */
    private boolean hovered;

    /**
     * Up to two strokes drawn inside the area left by the side strokes. Index 0 is drawn with mode
     * 2 and index 1 with mode 3. Extra entries are ignored.
     */
    private BorderStroke[] tickEdges;

    /**
     * Only read in the guides layout of paintEdges, where it grows the rectangle by BORDER_INSET
     * on each side whose top or bottom stroke is null.
     */
    private boolean useInsets;

    /**
     * Only stored and returned here; no drawing code in this class reads it.
     */
    private float thickness;

    /**
     * In the guides layout, a side whose neighbouring stroke is null is stretched by this amount:
     * its start moves back by defaultInset and its end moves forward by the same amount.
     */
    private float defaultInset = 0f;

    /**
     * Takes an instance from the pool, or builds a new one when the pool is empty. Hand it back
     * through reset when done.
     */
    public static RulerBorderPainter obtain() {
        return newInstance();
    }

    /**
     * Same as obtain, but setEdges also assigns the four base strokes and their orientation
     * styles.
     */
    public static RulerBorderPainter obtainWith(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom,
            boolean border) {
        RulerBorderPainter rbp = newInstance();
        rbp.setEdges(left, top, right, bottom, border);
        return rbp;
    }

    /**
     * Top and bottom strokes get style 0 and left and right strokes get style 1. This matches the
     * orientation argument that paintEdges passes to draw: 0 for horizontal sides and 1 for
     * vertical sides. A null side stays null and is simply not stroked. setAllSides then applies
     * the border flag in the base class.
     */
    void setEdges(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom, boolean border) {
        topEdge = top;
        if (topEdge != null)
            topEdge.setStyle(0);

        leftEdge = left;
        if (leftEdge != null)
            leftEdge.setStyle(1);

        bottomEdge = bottom;
        if (bottomEdge != null)
            bottomEdge.setStyle(0);

        rightEdge = right;
        if (rightEdge != null)
            rightEdge.setStyle(1);
        setAllSides(border);

    }

    public void setGuides(boolean guides) {
        this.guides = guides;
    }

    public void setUseInsets(boolean use) {
        useInsets = use;
    }

    /**
     * x, y, w and h are local copies, so the snapping below changes only what this call hands to
     * super.draw. The part flags it clears stay set on the instance until reset restores them to
     * 0xf.
     */
    public void paintWithGuides(Graphics g, float x, float y, float w, float h, float zoom, Shape clip, boolean hovered,
            ContainerBox cb) {
        this.hovered = hovered;
        // Dividing by 72/defaultSize[0] multiplies zoom by defaultSize[0]/72. For example, if
        // EditorHelper.defaultSize[0] is 96, a zoom of 1 becomes about 1.333.
        if (g instanceof DeviceGraphics && UIConstants.OS == 1) {
            // 由于存在缩放，文档默认72dpi，故传递给DeviceGraphics的缩放要做调整。
            zoom /= 72f / EditorHelper.defaultSize[0];
        }

        if (cb != null && (this instanceof FrameBorder)) {
            DocumentModel dm = cb.getDocument();
            TextFrame graphic = cb.getFrame();
            TextRun textRun = graphic == null ? null : graphic.getModel();
            // Snapping is attempted only when TableHelper.hasNextTable reports false for the box's
            // owner, document and text model.
            if (!TableHelper.hasNextTable(cb.getOwner(dm), dm, textRun)) {
                Boolean isBorderAdjacent = CellStyle.getAdjacentFlag(cb);
                CellBorder border = (CellBorder) CellStyle.getAdjacentCell(cb);

                // 边框与单元格边界相差不超过14时，对齐到单元格边界
                if (isBorderAdjacent && border != null) {
                    PooledFrameBorder fb = (PooledFrameBorder) border.getDrawStyle();
                    // Left side. The target x is the cell's spacingRight minus fb.fixedTop. The
                    // rounded distance between the border's outer left (x - leftWidth) and the
                    // target must be 14 or less. For example, x=100, leftWidth=2 and start=90 give
                    // a distance of 8, so w grows by 10, x becomes 90 and part flag 0 is cleared
                    // so the left stroke is not drawn.
                    float start = border.getSpacingRight() - fb.fixedTop;
                    if (((int) (Math.abs((x - getLeftWidth()) - start) + 0.5f)) <= 14f) {
                        w += x - start;
                        x = start;
                        setPartFlag(0, false);
                    }
                    // Right side. The target is width - spacingBottom + fb.fixedBottom. For
                    // example, x=90, w=200, rightWidth=2 and v=300 give |292-300| = 8, so w
                    // becomes 210 and part flag 1 is cleared.
                    float end = border.getWidth() - border.getSpacingBottom();
                    float v = end + fb.fixedBottom;
                    if (((int) (Math.abs((x + w) + getRightWidth() - v) + 0.5f)) <= 14f) {
                        w = v - x;
                        setPartFlag(1, false);
                    }

                    // Vertical target for the top. It is spacingLeft - fixedLeft, replaced by the
                    // top line position when fb.rightVisible is set and the cell's top line exists
                    // and is visible.
                    float spacingLeft = border.getSpacingLeft();
                    start = spacingLeft - fb.fixedLeft;
                    if (fb.rightVisible && border.getTopLine() != null && border.getTopLine().isVisible()) {
                        start = border.getTopLine().getPosition();
                    }
                    LayoutRow row = cb.getLayoutRow();
                    ContainerBox firstBox = (ContainerBox) row.getFirstChild();
                    ContainerBox ccb = firstBox;

                    // The top side is allowed to snap only while adjacent stays true. It stays
                    // true only if every box in the row that has a draw style has all four strokes
                    // with style 0, no pattern and a line width exactly equal to BORDER_INSET.
                    // Boxes whose draw style is null are skipped. The scan runs only when the row
                    // has no parent and stops at the first box that fails.
                    boolean adjacent = true;
                    // 检查行内各单元格是否都只有默认的细边框
                    if (row != null && row.getParent() == null) {
                        while (ccb != null) {
                            RulerBorderPainter drawStyle = (RulerBorderPainter) ccb.getDrawStyle();
                            if (drawStyle != null) {
                                BorderStroke top = drawStyle.getTop();
                                BorderStroke bottom = drawStyle.getBottom();
                                BorderStroke left = drawStyle.getLeft();
                                BorderStroke right = drawStyle.getRight();
                                if (top != null && bottom != null && left != null && right != null) {
                                    if (!(top.getStyle() == 0 && bottom.getStyle() == 0 && left.getStyle() == 0 && right.getStyle() == 0)) {
                                        adjacent = false;
                                    } else if (!(top.getPattern() == null && bottom.getPattern() == null && left.getPattern() == null && right.getPattern() == null)) {
                                        adjacent = false;
                                    } else if (!(top.getLineWidth() == BORDER_INSET && bottom.getLineWidth() == BORDER_INSET && left.getLineWidth() == BORDER_INSET && right.getLineWidth() == BORDER_INSET)) {
                                        adjacent = false;

                                    }
                                } else {
                                    adjacent = false;
                                }
                            }

                            if (!adjacent) {
                                break;
                            }
                            ccb = (ContainerBox) ccb.getNext();
                        }
                    }

                    // Needs both conditions: within 14 units of the target after rounding, and the
                    // row check passed. For example, y=50, topWidth=1 and start=45 give a distance
                    // of 4, so h grows by 5, y becomes 45 and part flag 2 (top) is cleared.
                    if (((int) (Math.abs((y - getTopWidth() - start)) + 0.5f)) <= 14f && adjacent) {
                        h += y - start;
                        y = start;
                        setPartFlag(2, false);
                    }

                    // Bottom target is height - spacingTop + fb.fixedRight. When fb.leftVisible is
                    // set and a visible bottom line exists, the target becomes that line's
                    // position plus its thickness.
                    end = border.getHeight() - border.getSpacingTop();
                    v = end + fb.fixedRight;

                    if (fb.leftVisible && border.getBottomLine() != null && border.getBottomLine().isVisible()) {
                        v = border.getBottomLine().getPosition() + border.getLineThickness();
                    }
                    // If the bottom snaps, h is set so that y + h lands on the target, and part
                    // flag 3 is cleared.
                    if (((int) (Math.abs((y + h) + getBottomWidth() - v) + 0.5f)) <= 14f) {
                        h = v - y;
                        setPartFlag(3, false);
                    }
                }
            }
        }
        // 调整高度
        if (h <= 0) {
            // A zero or negative height, including one produced by the snapping above, clears the
            // bottom part flag, so no bottom stroke is drawn for a collapsed box.
            setPartFlag(3, false);
        }
        super.draw(g, x, y, w, h, zoom, clip, false);
    }

    /**
     * These single-side setters only assign the stroke. Unlike setEdges, they leave the stroke's
     * style as the caller set it.
     */
    @Override
    public void setRight(BorderStroke stroke) {
        rightEdge = stroke;

    }

    @Override
    public void setTop(BorderStroke stroke) {
        topEdge = stroke;
    }

    @Override
    public void setLeft(BorderStroke stroke) {
        leftEdge = stroke;
    }

    @Override
    public void setBottom(BorderStroke stroke) {
        bottomEdge = stroke;
    }

    /**
     * Widest of leftEdge and leftInnerEdge in unzoomed units: each scaled length is divided back
     * by zoom. For example, at zoom 2 with lengths 3 and 4 the result is 2. When both are absent
     * or zero, it returns 1/zoom, which is one device pixel (0.5 at zoom 2).
     */
    private float leftMaxFactor(float zoom) {
        float leftMaxWidth = 0;
        if (leftEdge != null) {
            leftMaxWidth = leftEdge.getScaledLength(zoom) / zoom;
        }
        if (leftInnerEdge != null) {
            leftMaxWidth = Math.max(leftInnerEdge.getScaledLength(zoom) / zoom, leftMaxWidth);
        }
        if (leftMaxWidth == 0) {
            leftMaxWidth = 1 / zoom;
        }
        return leftMaxWidth;
    }

    /**
     * Starts from leftEdge's width, as the code stands, then takes the larger of that and
     * topInnerEdge's width. Falls back to one device pixel.
     */
    private float topMaxFactor(float zoom) {
        float topMaxWidth = 0;
        if (leftEdge != null) {
            topMaxWidth = leftEdge.getScaledLength(zoom) / zoom;
        }
        if (topInnerEdge != null) {
            topMaxWidth = Math.max(topInnerEdge.getScaledLength(zoom) / zoom, topMaxWidth);
        }
        if (topMaxWidth == 0) {
            topMaxWidth = 1 / zoom;
        }
        return topMaxWidth;
    }

    /**
     * Starts from rightEdge's width, then takes the larger of that and bottomInnerEdge's width.
     * Falls back to 1/zoom.
     */
    private float bottomMaxFactor(float zoom) {
        float bottomMaxWidth = 0;
        if (rightEdge != null) {
            bottomMaxWidth = rightEdge.getScaledLength(zoom) / zoom;
        }
        if (bottomInnerEdge != null) {
            bottomMaxWidth = Math.max(bottomMaxWidth, bottomInnerEdge.getScaledLength(zoom) / zoom);
        }
        if (bottomMaxWidth == 0) {
            bottomMaxWidth = 1 / zoom;
        }
        return bottomMaxWidth;
    }

    /**
     * Widest of rightEdge and rightInnerEdge in unzoomed units, or 1/zoom when both give zero.
     */
    private float rightMaxFactor(float zoom) {
        float rightMaxWidth = 0;
        if (rightEdge != null) {
            rightMaxWidth = rightEdge.getScaledLength(zoom) / zoom;
        }
        if (rightInnerEdge != null) {
            rightMaxWidth = Math.max(rightMaxWidth, rightInnerEdge.getScaledLength(zoom) / zoom);
        }
        if (rightMaxWidth == 0) {
            rightMaxWidth = 1 / zoom;
        }
        return rightMaxWidth;
    }

    /**
     * -1 is the "not computed yet" sentinel passed from paintEdges. The outer left stroke sits
     * left of x by width*(1+leftInset); for example, width 2, leftInset 0.5 and x=10 place it at
     * 7. Its y comes from the top stroke's width times topInset when both are present, otherwise
     * y. The caller must ensure leftOuterEdge is not null.
     */
    private void paintLeftEdge(float leftMaxWidth, float zoom, Graphics g, float x, float y, float h, Shape clip) {
        if (leftMaxWidth == -1) {
            leftMaxWidth = leftMaxFactor(zoom);
        }
        leftOuterEdge.draw(g, -leftMaxWidth * (1f + leftInset) + x, 0 != topInset
                && null != topEdge ? (topEdge.getScaledLength(zoom) / zoom * topInset) : y,
                leftMaxWidth, h, zoom, clip, 0, false);
    }

    /**
     * Draws topOuterEdge at the given y, shifted left by topMaxWidth*(1+leftInset). paintEdges
     * passes in the y just below the drawn bottom side.
     */
    private void paintTopEdge(float topMaxWidth, float zoom, float x, float y, float w, Shape clip, Graphics g) {
        if (topMaxWidth == -1) {
            topMaxWidth = topMaxFactor(zoom);
        }
        topOuterEdge.draw(g, -topMaxWidth * (1f + leftInset) + x, y, topMaxWidth,
                w, zoom, clip, 0, false);
    }

    /**
     * The x lies right of the box at x + w + width*rightInset. The y uses the same top-stroke rule
     * as paintLeftEdge.
     */
    private void paintBottomEdge(float bottomMaxWidth, float zoom, float x, float y, float w, float h, Shape clip, Graphics g) {
        if (bottomMaxWidth == -1) {
            bottomMaxWidth = bottomMaxFactor(zoom);
        }
        bottomOuterEdge.draw(g, bottomMaxWidth * rightInset + x + w,
                0 != topInset && null != topEdge ? (topEdge.getScaledLength(zoom) / zoom * topInset) : (y),
                bottomMaxWidth, h, zoom, clip, 0, false);
    }

    /**
     * Same x rule as paintBottomEdge. The y is the bottom stroke's width times bottomInset when
     * bottomInset is non-zero and a bottom stroke exists, otherwise y + h.
     */
    private void paintRightEdge(float rightMaxWidth, float zoom, float x, float y, float w, float h, Shape clip, Graphics g) {
        if (rightMaxWidth == -1) {
            rightMaxWidth = rightMaxFactor(zoom);
        }
        rightOuterEdge.draw(g, rightMaxWidth * rightInset + x + w,
                0 != bottomInset && null != bottomEdge ? (bottomEdge.getScaledLength(zoom) / zoom * bottomInset) : (y + h),
                rightMaxWidth, h, zoom, clip, 0, false);
    }

    /**
     * Device-space start: x*zoom plus the top stroke's scaled length, or plus one pixel when
     * guides are on and top is active. For example, x=10, zoom 2 and a top length of 3 give 23.
     */
    public float startOffset(float x, float zoom, boolean doGuide) {
        float startOffset = x * zoom;
        if (topEdge != null) {
            startOffset += topEdge.getScaledLength(zoom);
        } else if (doGuide && isActive(2)) {
            startOffset += 1f;
        }
        return startOffset;

    }

    /**
     * Both non-stroke branches give the same value, and one pixel is added at the end. For
     * example, x=10, w=50, zoom 2 with no right stroke gives 120 - 0.5 + 1 = 120.5. A right length
     * of 4 with rightInset 0.5 gives 120 + 2 + 1 = 123.
     */
    public float endOffset(float x, float w, float zoom, boolean doGuide) {
        float endOffset;

        if (rightEdge != null) {
            endOffset = (x + w) * zoom + rightEdge.getScaledLength(zoom) * rightInset;
        } else if (doGuide && isActive(1)) {
            endOffset = (x + w) * zoom - .5f;
        } else {
            endOffset = (x + w) * zoom - .5f;
        }

        return endOffset + 1f;
    }

    public float leftOffset(float x, float zoom, boolean doGuide) {
        float leftOffset;
        if (leftEdge != null) {
            float leftMaxWidth = leftEdge.getScaledLength(zoom);
            // The unzoomed sum is truncated to an int before being zoomed back, so the result
            // snaps to whole document units. For example, x=10.7, length 3, zoom 2 and leftInset
            // 0.5 give 11.45, which becomes 11, then 22 + 3 = 25.
            leftOffset = (int) (x + leftMaxWidth / zoom * leftInset) * zoom + leftMaxWidth;
        } else if (doGuide && isActive(0)) {
            leftOffset = x * zoom - .5f + 1;
        } else {
            leftOffset = x * zoom;
        }
        return leftOffset;
    }

    /**
     * Computes the device-space area inside the four strokes, writes it into dirty as left, top,
     * right, bottom, and returns that same object. A missing top stroke moves y up and grows h by
     * BORDER_INSET before the bottom is computed. A missing bottom stroke adds another
     * BORDER_INSET. The guide pixel is taken off only for active sides.
     */
    public Bounds fillHorizontalRect(Bounds dirty, float x, float y, float w, float h, float zoom, boolean doGuide) {
        float top;
        float bottom;
        float left;
        float right;
        if (topEdge != null) {
            top = y * zoom + topEdge.getScaledLength(zoom);
        } else if (doGuide && isActive(2)) {
            y = y - BORDER_INSET;
            h = h + BORDER_INSET;
            top = y * zoom + 1;
        } else {
            y = y - BORDER_INSET;
            h = h + BORDER_INSET;
            top = y * zoom;
        }

        if (bottomEdge != null) {
            bottom = (int) ((y + h - (bottomEdge.getScaledLength(zoom) / zoom)) * zoom);
        } else if (doGuide && isActive(3)) {
            bottom = (y + (h + BORDER_INSET)) * zoom - 1;
        } else {
            bottom = (y + (h + BORDER_INSET)) * zoom;
        }

        if (leftEdge != null) {
            left = leftEdge.getScaledLength(zoom) + x * zoom;
        } else if (doGuide && isActive(0)) {
            left = x * zoom + 1;
        } else {
            left = x * zoom;
        }

        if (rightEdge != null) {
            right = (x + w - (rightEdge.getScaledLength(zoom) / zoom)) * zoom;
        } else if (doGuide && isActive(1)) {
            right = (x + w) * zoom - 1;
        } else {
            right = (x + w) * zoom;
        }
        dirty.setBounds(left, top, right, bottom);
        return dirty;
    }

    /**
     * Returns null unless one of two cases applies. The first is a top-left corner of type 3. The
     * second is style bit 1 set and leftOuterEdge being the very same object as topEdge (reference
     * equality). The last setBounds argument is 0 in both cases.
     */
    public Bounds leftRect(Bounds dirty, float x, float y, float zoom, boolean doGuide, byte style) {
        if (topLeftCorner != null) {
            if (topLeftCorner.getType() == 3) {
                float startX;
                float topMaxWidth = topLeftCorner.measureWidth(zoom);
                float topStart = y * zoom
                        + topLeftCorner.measureHeight(zoom);

                if (leftEdge != null) {
                    startX = leftEdge.getScaledLength(zoom) * (1f + leftInset) + x * zoom;
                } else if (doGuide && isActive(0)) {
                    startX = x * zoom - .5f + 1;
                } else {
                    startX = x * zoom;
                }

                dirty.setBounds(startX, topStart,
                        topMaxWidth * (1f + leftInset) + x * zoom, 0);
                return dirty;
            }
        } else if ((style & 1) > 0 && leftOuterEdge != null && leftOuterEdge == topEdge) {
            float bottomMaxWidth = leftMaxFactor(zoom);
            float bottomStart = y * zoom
                    + leftOuterEdge.getScaledLength(zoom);
            dirty.setBounds(x * zoom + bottomMaxWidth * zoom * leftInset, bottomStart, x * zoom, 0);
            return dirty;
        }
        return null;
    }

    /**
     * Returns null unless one of two cases applies. The first is a top-right corner of type 2. The
     * second is style bit 2 set and bottomOuterEdge being the same object as topEdge. As in
     * leftRect, dirty is filled with a zero fourth value and returned.
     */
    public Bounds topRect(Bounds dirty, float x, float y, float w, float zoom, boolean doGuide, byte style) {
        if (topRightCorner != null) {
            if (topRightCorner.getType() == 2) {
                float startY;
                float bottomMaxWidth = topRightCorner.measureWidth(zoom);
                float bottomStart = topRightCorner.measureHeight(zoom);
                float endX;
                float startX = (x + w) * zoom + bottomMaxWidth * rightInset;
                if (rightEdge != null) {
                    endX = (x + w) * zoom + rightEdge.getScaledLength(zoom) * (1f + rightInset);
                } else if (doGuide && isActive(1)) {
                    endX = (x + w) * zoom - .5f;
                } else {
                    endX = (x + w) * zoom;
                }

                startY = y * zoom + bottomStart * (1f + topInset);
                dirty.setBounds(startX, startY, endX, 0);
                return dirty;
            }
        } else if ((style & 2) > 0 && bottomOuterEdge != null && bottomOuterEdge == topEdge) {
            float startY;
            float bottomMaxWidth = bottomMaxFactor(zoom);
            float bottomStart = bottomOuterEdge.getScaledLength(zoom);
            float endX = (x + w) * zoom + .5f;
            float startX = (x + w) * zoom + (bottomMaxWidth * zoom * (1f + rightInset));
            startY = y * zoom + bottomStart * (1f + topInset);
            dirty.setBounds(startX, startY, endX, 0);
            return dirty;
        }
        return null;
    }

    /**
     * Takes device-space coordinates and divides them by zoom, because the stroke's draw expects
     * unzoomed values plus the zoom. The caller's colour is restored afterwards, since stroke
     * drawing may change it. A null or short array and null entries are skipped.
     */
    private void paintTicks(float x, float y, float w, float h, Shape clip, Graphics g, float zoom) {
        Color prev = g.getColor();
        if (tickEdges != null && tickEdges.length >= 1 && tickEdges[0] != null) {
            tickEdges[0].draw(g, x / zoom, y / zoom, w / zoom, h / zoom, zoom, clip, 2, false);
        }
        if (tickEdges != null && tickEdges.length >= 2 && tickEdges[1] != null) {
            tickEdges[1].draw(g, x / zoom, y / zoom, w / zoom, h / zoom, zoom, clip, 3, false);
        }
        g.setColor(prev);
    }

    public void setDefaultInset(float inset) {
        defaultInset = inset;
    }

    @Override
    protected void paintEdges(Graphics g, float x, float y, float w, float h, float zoom, Shape clip,
            boolean outOfClip) {

        if (guides) {

            // -1 means not yet computed. These hold unzoomed stroke widths so that a width
            // computed for one side is reused by later sides and by the tick area.
            float leftOffset = -1;
            float topOffset = -1;
            float rightOffset = -1;
            float bottomOffset = -1;

            // Set when a light gray guide line was drawn instead of a stroke. The tick area then
            // starts at the raw edge of the box instead of inside a stroke.
            boolean paintedTop = false;
            boolean paintedBottom = false;
            boolean paintedLeft = false;
            boolean paintedRight = false;

            // For example, y=10 and h=20 with neither a top nor a bottom stroke become y≈9.333 and
            // h≈21.333.
            if (useInsets) {
                if (topEdge == null) {
                    y -= BORDER_INSET;
                    h += BORDER_INSET;
                }
                if (bottomEdge == null) {
                    h += BORDER_INSET;
                }
            }

            // The top stroke is drawn only if it exists and part flag 2 was not cleared by
            // paintWithGuides. The start inset is taken from the first that applies: a top-left
            // corner, a left stroke with a non-zero leftInset, a missing left stroke (back by
            // defaultInset), or otherwise 0.
            if (topEdge != null && hasPartFlag(2)) {
                float startInset;
                if (topLeftCorner != null) {
                    startInset = topLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                } else if (leftEdge != null && leftInset != 0) {
                    leftOffset = leftEdge.getScaledLength(zoom) / zoom;
                    startInset = leftOffset * leftInset;
                } else if (leftEdge == null) {
                    startInset = -defaultInset;
                } else {
                    startInset = 0f;
                }

                float topInset;
                if (topInset != 0f) {
                    topOffset = topEdge.getScaledLength(zoom) / zoom;
                    topInset = topOffset * topInset;
                } else {
                    topInset = 0f;
                }

                // End inset: a top-right corner scaled by rightInset, a right stroke scaled by
                // 1+rightInset, defaultInset when there is no right stroke, or 0.
                float endInset;
                if (topRightCorner != null) {
                    endInset = topRightCorner.measureWidth(zoom) / zoom * rightInset;
                } else if (rightEdge != null && 1f + rightInset != 0) {
                    rightOffset = rightEdge.getScaledLength(zoom) / zoom;
                    endInset = rightOffset * (1f + rightInset);
                } else if (rightEdge == null) {
                    endInset = defaultInset;
                } else {
                    endInset = 0f;
                }

                // The horizontal length is w - startInset + endInset. For example, w=100,
                // startInset 2 and endInset 3 give 101.
                topEdge.draw(g, x + startInset, y + topInset,
                        w - startInset + endInset, h, zoom, clip, 0,
                        false);
            } else if (hovered && isActive(2)) {
                paintedTop = true;
                float leftInset = 0f;
                float rightInset = 0f;
                float topInset = 0f;
                if (leftEdge != null) {
                    if (leftOffset == -1) {
                        leftOffset = leftEdge.getScaledLength(zoom) / zoom;
                    }
                    leftInset = (leftOffset * (1f + leftInset));
                }
                if (rightEdge != null) {
                    if (rightOffset == -1) {
                        rightOffset = rightEdge.getScaledLength(zoom) / zoom;
                    }
                    rightInset = rightOffset * rightInset;
                }
                if (topInset != 0) {
                    topInset = 1f / zoom * topInset;
                }

                int startX = (int) ((x + leftInset) * zoom);
                int endX = (int) ((w + x + rightInset) * zoom);
                if (rightInset == 0f) {
                    endX -= 1f;
                }
                int startY = (int) ((y + topInset) * zoom);
                Color prev = g.getColor();
                g.setColor(Color.lightGray);
                g.drawLine(startX, startY, endX, startY);
                g.setColor(prev);
            }

            // Same inset choice as the top, using the bottom corners. The stroke is moved below y
            // + h by its own width times bottomInset.
            if (bottomEdge != null && hasPartFlag(3)) {
                float startInset;
                if (bottomLeftCorner != null) {
                    startInset = bottomLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                } else if (leftInset != 0 && leftEdge != null) {
                    if (leftOffset == -1) {
                        leftOffset = leftEdge.getScaledLength(zoom) / zoom;
                    }
                    startInset = leftOffset * leftInset;
                } else if (leftEdge == null) {
                    startInset = -defaultInset;
                } else {
                    startInset = 0f;
                }

                if (bottomOffset == -1) {
                    bottomOffset = bottomEdge.getScaledLength(zoom) / zoom;
                }
                float shiftY = bottomOffset * bottomInset;

                float endInset;
                if (bottomRightCorner != null) {
                    endInset = bottomRightCorner.measureWidth(zoom) / zoom * rightInset;
                } else if (1f + rightInset != 0 && rightEdge != null) {
                    if (rightOffset == -1) {
                        rightOffset = rightEdge.getScaledLength(zoom) / zoom;
                    }
                    endInset = rightEdge.getScaledLength(zoom) / zoom * (1f + rightInset);
                } else if (rightEdge == null) {
                    endInset = defaultInset;
                } else {
                    endInset = 0f;
                }
                bottomEdge.draw(g, x + startInset, y + h + shiftY,
                        w - startInset + endInset, h, zoom, clip,
                        0, false);
            } else if (hovered && isActive(3)) {
                paintedBottom = true;
                float leftInset = 0f;
                float rightInset = 0f;
                float bottomInset = 0f;
                if (leftEdge != null) {
                    if (leftOffset == -1) {
                        leftOffset = leftEdge.getScaledLength(zoom) / zoom;
                    }
                    leftInset = (leftOffset * (1f + leftInset));
                }
                if (rightEdge != null) {
                    if (rightOffset == -1) {
                        rightOffset = rightEdge.getScaledLength(zoom) / zoom;
                    }
                    rightInset = rightOffset * rightInset;
                }
                bottomInset = 1f / zoom * bottomInset;
                float endX = (w + x + rightInset) * zoom;
                if (rightInset == 0f) {
                    endX -= 1f;
                }
                int startY = (int) ((y + h + bottomInset) * zoom);
                Color prev = g.getColor();
                g.setColor(Color.lightGray);
                g.drawLine((int) ((x + leftInset) * zoom), startY, (int) endX, startY);
                g.setColor(prev);
            }
            // The left stroke is drawn with orientation 1. It runs from below the top corner or
            // top stroke to the bottom corner or bottom stroke offset, and defaultInset stretches
            // it where those are missing.
            if (leftEdge != null && hasPartFlag(0)) {
                float leftInset;
                if (leftInset == 0) {
                    leftInset = 0;
                } else {
                    if (leftOffset == -1) {
                        leftOffset = leftEdge.getScaledLength(zoom) / zoom;
                    }
                    leftInset = leftInset * leftOffset;
                }
                float topInset;
                if (topLeftCorner != null) {
                    topInset = topLeftCorner.measureHeight(zoom) / zoom * (1f + topInset);
                } else if (topEdge != null) {
                    if (topOffset == -1) {
                        topOffset = topEdge.getScaledLength(zoom) / zoom;
                    }
                    topInset = topOffset * (1f + topInset);
                } else {
                    topInset = -defaultInset;
                }

                float bottomInset;
                if (bottomLeftCorner != null) {
                    bottomInset = bottomLeftCorner.measureHeight(zoom) / zoom * bottomInset;
                } else if (bottomEdge != null) {
                    if (bottomOffset == -1) {
                        bottomOffset = bottomEdge.getScaledLength(zoom) / zoom;
                    }
                    bottomInset = bottomOffset * bottomInset;
                } else {
                    bottomInset = defaultInset;
                }

                leftEdge.draw(g, x + leftInset, y + topInset, w,
                        h - topInset + bottomInset, zoom, clip, 1, false);
            } else if (hovered && isActive(0)) {
                paintedLeft = true;
                float leftInset = 1f / zoom * leftInset;
                float topInset = 0f;
                float bottomInset = 0f;
                if (topEdge != null) {
                    if (topOffset == -1) {
                        topOffset = topEdge.getScaledLength(zoom) / zoom;
                    }
                    topInset = topOffset * (1f + topInset);
                }
                if (bottomEdge != null) {
                    if (bottomOffset == -1) {
                        bottomOffset = bottomEdge.getScaledLength(zoom) / zoom;
                    }
                    bottomInset = bottomOffset * bottomInset;
                }
                int startX = (int) ((x + leftInset) * zoom);
                int endY = (int) ((y + h + bottomInset) * zoom) - 1;

                Color prev = g.getColor();
                g.setColor(Color.lightGray);
                g.drawLine(startX, (int) ((y + topInset) * zoom), startX, endY);
                g.setColor(prev);
            }

            // Mirror of the left side at x + w. Its horizontal offset is the right stroke's width
            // times rightInset.
            if (rightEdge != null && hasPartFlag(1)) {
                float rightInset = rightEdge.getScaledLength(zoom) / zoom * rightInset;
                float topInset;
                if (topRightCorner != null) {
                    topInset = topRightCorner.measureHeight(zoom) / zoom * (1f + topInset);
                } else if (topEdge != null) {
                    if (topOffset == -1) {
                        topOffset = topEdge.getScaledLength(zoom) / zoom;
                    }
                    topInset = topOffset * (1f + topInset);
                } else {
                    topInset = -defaultInset;
                }

                float bottomInset;
                if (bottomRightCorner != null) {
                    bottomInset = bottomRightCorner.measureHeight(zoom) / zoom * bottomInset;
                } else if (bottomEdge != null) {
                    if (bottomOffset == -1) {
                        bottomOffset = bottomEdge.getScaledLength(zoom) / zoom;
                    }
                    bottomInset = bottomOffset * bottomInset;
                } else {
                    bottomInset = defaultInset;
                }
                rightEdge.draw(g, x + w + rightInset, y + topInset, w,
                        h - topInset + bottomInset, zoom, clip, 1, false);
            } else if (hovered && isActive(1)) {
                paintedRight = true;
                float rightInset = 1f / zoom * rightInset;
                float topInset = 0f;
                float bottomInset = 0f;
                if (topEdge != null) {
                    if (topOffset == -1) {
                        topOffset = topEdge.getScaledLength(zoom) / zoom;
                    }
                    topInset = topOffset * (1f + topInset);
                }
                if (bottomEdge != null) {
                    if (bottomOffset == -1) {
                        bottomOffset = bottomEdge.getScaledLength(zoom) / zoom;
                    }
                    bottomInset = bottomOffset * bottomInset;
                }
                int startX = (int) ((x + w + rightInset) * zoom);
                int endY = (int) ((y + h + bottomInset) * zoom) - 1;

                Color prev = g.getColor();
                g.setColor(Color.lightGray);
                g.drawLine(startX, (int) ((y + topInset) * zoom), startX, endY);
                g.setColor(prev);
            }

            // Tick area in device pixels. Each side starts inside its stroke's width, at the raw
            // edge when a guide was drawn or no stroke exists, and the left starts one pixel in
            // after a guide line. All values are truncated to ints before the width and height are
            // formed by subtraction.
            if (tickEdges != null) {
                float startX;
                if (paintedLeft) {
                    startX = ((x) * zoom + 1);
                } else if (leftEdge == null) {
                    startX = x * zoom;
                } else {
                    if (leftOffset == -1) {
                        leftOffset = leftEdge != null ? leftEdge.getScaledLength(zoom) / zoom : leftOffset;
                    }
                    startX = ((x + leftOffset) * zoom);
                }

                float endX;
                if (paintedRight || rightEdge == null) {
                    endX = (x + w) * zoom;
                } else {
                    if (rightOffset == -1) {
                        rightOffset = rightEdge != null ? rightEdge.getScaledLength(zoom) / zoom : rightOffset;
                    }
                    endX = ((x + w - rightOffset) * zoom);
                }

                float startY;
                if (paintedTop || topEdge == null) {
                    startY = y * zoom;
                } else {
                    if (topOffset == -1) {
                        topOffset = topEdge != null ? topEdge.getScaledLength(zoom) / zoom : topOffset;
                    }
                    startY = (y + topOffset) * zoom;
                }

                float endY;

                if (paintedBottom || bottomEdge == null) {
                    endY = (y + h) * zoom;
                } else {
                    if (bottomOffset == -1) {
                        bottomOffset = bottomEdge != null ? bottomEdge.getScaledLength(zoom) / zoom : bottomOffset;
                    }
                    endY = (y + h - bottomOffset) * zoom;
                }

                paintTicks((int) startX, (int) startY, (int) endX - (int) startX, (int) endY - (int) startY, clip, g, zoom);
            }
        } else {
            float leftOffset = -1;
            float bottomOffset = -1;
            float topOffset = -1;
            float rightOffset = -1;
            // The top start inset uses the top-left corner, or the left outer maximum width times
            // 1+leftInset. The end inset uses the top-right corner, then the bottom outer maximum,
            // then rightInset/zoom.
            if (hasPartFlag(2)) {
                if (topEdge != null) {
                    float startInset = 0;
                    if (topLeftCorner != null) {
                        startInset = topLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                    } else if (leftOuterEdge != null) {
                        leftOffset = leftMaxFactor(zoom);
                        startInset = (1f + leftInset) * leftOffset;
                    }

                    float topInset = topEdge.getScaledLength(zoom) / zoom * topInset;

                    float endInset = 0f;
                    if (topRightCorner != null) {
                        endInset = topRightCorner.measureWidth(zoom) / zoom * rightInset;
                    } else if (bottomOuterEdge != null) {
                        bottomOffset = bottomMaxFactor(zoom);
                        endInset = bottomOffset * rightInset;
                    } else {
                        endInset = rightInset * 1f / zoom;
                    }
                    topEdge.draw(g, x + startInset, y + topInset,
                            w - startInset + endInset, h, zoom, clip, 0,
                            false);
                } else if (hovered && isActive(2)) {
                    float startInset = 0f;
                    if (topLeftCorner != null) {
                        startInset = topLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                    } else if (leftOuterEdge != null) {
                        leftOffset = leftMaxFactor(zoom);
                        startInset = (1f + leftInset) * leftOffset;
                    }
                    float topInset = 1f / zoom * topInset;
                    float endInset = 0f;
                    if (topRightCorner != null) {
                        endInset = topRightCorner.measureWidth(zoom) / zoom * rightInset;
                    } else if (bottomOuterEdge != null) {
                        bottomOffset = bottomMaxFactor(zoom);
                        endInset = bottomOffset * rightInset;
                    }

                    Color prev = g.getColor();
                    g.setColor(Color.lightGray);
                    // With no start inset, the line moves half a pixel left. With no end inset, it
                    // stops one pixel short.
                    g.drawLine((int) ((x + startInset) * zoom - (startInset == 0f ? .5f : 0f)), (int) ((y + topInset) * zoom),
                            (int) ((x + w + endInset) * zoom - (endInset == 0f ? 1f : 0f)),
                            (int) ((y + topInset) * zoom));
                    g.setColor(prev);
                }
            }
            // The left stroke's top offset comes from the top-left corner or leftOuterEdge. Its
            // bottom offset uses topOuterEdge only when bottomInset is non-zero.
            if (hasPartFlag(0)) {
                if (leftEdge != null) {
                    float leftInset = leftEdge.getScaledLength(zoom) / zoom * leftInset;
                    float topInset = 0f;
                    if (topLeftCorner != null) {
                        topInset = topLeftCorner.measureHeight(zoom) / zoom * (1f + topInset);
                    } else if (leftOuterEdge != null) {
                        topInset = leftOuterEdge.getScaledLength(zoom) / zoom * (1f + topInset);
                    }
                    float bottomInset = 0f;
                    if (bottomLeftCorner != null) {
                        bottomInset = bottomLeftCorner.measureHeight(zoom) / zoom * bottomInset;
                    } else if (topOuterEdge != null) {
                        bottomInset = bottomInset != 0 ? topOuterEdge.getScaledLength(zoom) / zoom * bottomInset : 0f;
                    }
                    leftEdge.draw(g, x + leftInset, y + topInset, w,
                            h - topInset + bottomInset, zoom, clip, 1, false);
                } else if (hovered && isActive(0)) {
                    float leftInset = leftInset != 0 ? 1f * leftInset : 0;
                    float topInset = 0f;
                    if (topLeftCorner != null) {
                        topInset = topLeftCorner.measureHeight(zoom) / zoom * (1f + topInset);
                    } else if (leftOuterEdge != null) {
                        topInset = leftOuterEdge.getScaledLength(zoom) / zoom * (1f + topInset);
                    }
                    float bottomInset = 0f;
                    if (bottomLeftCorner != null) {
                        bottomInset = bottomLeftCorner.measureHeight(zoom) / zoom * bottomInset;
                    } else if (topOuterEdge != null) {
                        bottomInset = bottomInset != 0 ? topOuterEdge.getScaledLength(zoom) / zoom * bottomInset : 0f;
                    }

                    Color prev = g.getColor();
                    g.setColor(Color.lightGray);
                    g.drawLine((int) (x * zoom + leftInset), (int) ((y + topInset) * zoom),
                            (int) (x * zoom + leftInset),
                            (int) ((y + h + bottomInset) * zoom) - 1);
                    g.setColor(prev);
                }
            }

            // The left outer stroke is drawn after the left side whenever it exists. leftOffset is
            // still -1 unless the top step computed it.
            if (leftOuterEdge != null) {
                paintLeftEdge(leftOffset, zoom, g, x, y, h, clip);
            }

            // 底边绘制后的纵坐标，用于绘制外侧上边线
            boolean paintedBottomLeft = false;
            // Starts at the box bottom and is moved down by the bottom stroke's offset, so that
            // paintTopEdge can place topOuterEdge beneath it.
            float startY = y + h;
            // The bottom start inset comes from the bottom-left corner or the top outer maximum
            // width. The end inset comes from the bottom-right corner or the right outer maximum.
            if (hasPartFlag(3)) {
                float startInset;
                if (bottomEdge != null) {
                    if (bottomLeftCorner != null) {
                        startInset = bottomLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                    } else if (topOuterEdge != null) {
                        topOffset = topMaxFactor(zoom);
                        startInset = topOffset * (1f + leftInset);
                    } else {
                        startInset = 0f;
                    }

                    float topInset = bottomEdge.getScaledLength(zoom) / zoom * bottomInset;

                    float endInset;
                    if (bottomRightCorner != null) {
                        endInset = bottomRightCorner.measureWidth(zoom) / zoom * rightInset;
                    } else if (rightOuterEdge != null) {
                        rightOffset = rightMaxFactor(zoom);
                        endInset = rightOffset * rightInset;
                    } else {
                        endInset = 0f;
                    }
                    startY = y + h + topInset;
                    bottomEdge.draw(g, x + startInset, y + h + topInset,
                            w - startInset + endInset, h, zoom, clip, 0,
                            false);
                    paintedBottomLeft = true;
                } else if (hovered && isActive(3)) {
                    startInset = 0f;
                    if (bottomLeftCorner != null) {
                        startInset = bottomLeftCorner.measureWidth(zoom) / zoom * (1f + leftInset);
                    } else if (topOuterEdge != null) {
                        topOffset = topMaxFactor(zoom);
                        startInset = topOffset * (1f + leftInset);
                    }
                    float topInset = 1f / zoom * bottomInset;

                    float endInset = 0f;
                    if (bottomRightCorner != null) {
                        endInset = bottomRightCorner.measureWidth(zoom) / zoom * rightInset;
                    } else if (rightOuterEdge != null) {
                        rightOffset = rightMaxFactor(zoom);
                        endInset = rightOffset * rightInset;
                    }

                    startY = y + h + topInset;

                    Color prev = g.getColor();
                    g.setColor(Color.lightGray);
                    g.drawLine((int) ((x + startInset) * zoom - (startInset == 0 ? .5f : 0)),
                            (int) ((y + topInset + h) * zoom - 1),
                            (int) ((x + w + endInset) * zoom - 0f),
                            (int) ((y + topInset + h) * zoom) - 1);
                    g.setColor(prev);
                    paintedBottomLeft = true;
                }
            }
            // topOuterEdge is drawn only after a bottom stroke or bottom guide was drawn. A side
            // whose part flag was cleared gets neither.
            if (paintedBottomLeft && topOuterEdge != null) {
                paintTopEdge(topOffset, zoom, x, startY, h, clip, g);
            }

            boolean paintedRightTop = false;

            // The right side mirrors the left at x + w. paintedRightTop records that a right
            // stroke or guide was drawn.
            if (hasPartFlag(1)) {
                if (rightEdge != null) {
                    float rightInset = rightEdge.getScaledLength(zoom) / zoom * rightInset;
                    float topInset = 0f;
                    if (topRightCorner != null) {
                        topInset = topRightCorner.measureHeight(zoom) / zoom * (1f + topInset);
                    } else if (bottomOuterEdge != null) {
                        topInset = bottomOuterEdge.getScaledLength(zoom) / zoom * (1f + topInset);
                    }
                    float bottomInset = 0f;
                    if (bottomRightCorner != null) {
                        bottomInset = bottomRightCorner.measureHeight(zoom) / zoom * bottomInset;
                    } else if (rightOuterEdge != null) {
                        bottomInset = bottomInset != 0 ? rightOuterEdge.getScaledLength(zoom) / zoom * bottomInset : 0f;
                    }
                    rightEdge.draw(g, x + w + rightInset, y + topInset, w,
                            h - topInset + bottomInset, zoom, clip, 1, false);
                    paintedRightTop = true;
                } else if (hovered && isActive(1)) {
                    float topInset = 0f;
                    float bottomInset = 0f;
                    if (topRightCorner != null) {
                        topInset = topRightCorner.measureHeight(zoom) / zoom * (1f + topInset);
                    } else if (bottomOuterEdge != null) {
                        topInset = bottomOuterEdge.getScaledLength(zoom) / zoom * (1f + topInset);
                    }
                    if (bottomRightCorner != null) {
                        bottomInset = bottomRightCorner.measureHeight(zoom) / zoom * bottomInset;
                    } else if (rightOuterEdge != null) {
                        bottomInset = bottomInset != 0 ? rightOuterEdge.getScaledLength(zoom) / zoom * bottomInset : 0f;
                    }

                    Color prev = g.getColor();
                    g.setColor(Color.lightGray);
                    g.drawLine((int) ((x + w) * zoom - .5f), (int) ((y + topInset) * zoom),
                            (int) ((x + w) * zoom - .5f),
                            (int) ((y + bottomInset + h) * zoom) - 1);
                    g.setColor(prev);
                    paintedRightTop = true;
                }
            }

            // The bottom and right outer strokes are drawn only when the right side itself was
            // drawn.
            if (paintedRightTop) {
                if (bottomOuterEdge != null) {
                    paintBottomEdge(bottomOffset, zoom, x, y, w, h, clip, g);
                }
                if (rightOuterEdge != null) {
                    paintRightEdge(rightOffset, zoom, x, y, w, h, clip, g);
                }
            }
        }
    }

    /**
     * Returns the instance to its initial state and puts it back in the pool. Companion and tick
     * strokes are reset and dropped, the guide flags are cleared, and the part flags are set to
     * 0xf, meaning all four sides may be drawn. thickness and defaultInset keep their values
     * across reuse.
     */
    @Override
    public void reset() {
        super.reset();
        if (topOuterEdge != null) {
            topOuterEdge.reset();
            topOuterEdge = null;
        }
        if (topInnerEdge != null) {
            topInnerEdge.reset();
            topInnerEdge = null;
        }
        if (rightOuterEdge != null) {
            rightOuterEdge.reset();
            rightOuterEdge = null;
        }
        if (rightInnerEdge != null) {
            rightInnerEdge.reset();
            rightInnerEdge = null;
        }
        if (leftOuterEdge != null) {
            leftOuterEdge.reset();
            leftOuterEdge = null;
        }
        if (leftInnerEdge != null) {
            leftInnerEdge.reset();
            leftInnerEdge = null;
        }
        if (bottomOuterEdge != null) {
            bottomOuterEdge.reset();
            bottomOuterEdge = null;
        }
        if (bottomInnerEdge != null) {
            bottomInnerEdge.reset();
            bottomInnerEdge = null;
        }

        // The entries of the array passed to setTickEdges are reset and set to null in place,
        // because only the reference was stored.
        if (tickEdges != null) {
            int len = tickEdges.length;
            for (int i = 0; i < len; i++) {
                if (tickEdges[i] != null) {
                    tickEdges[i].reset();
                    tickEdges[i] = null;
                }
            }
        }
        tickEdges = null;
        hovered = false;
        guides = false;
        activeMask = 0;
        useInsets = false;
        partFlags = 0xf;
        // Recycling comes last, once all state is cleared. After reset returns, another obtain
        // call may hand this same object out, so the caller must stop using it.
        recycle(this);
    }

    /**
     * Empty override. Handing the instance back to the pool goes through reset only.
     */
    @Override
    public void release() {
    }

    /**
     * The outer stroke is painted in the outer-stroke layout. The inner stroke only widens the
     * value from the matching max-factor helper.
     */
    public void setTopEdges(BorderStroke outer, BorderStroke inner) {
        topOuterEdge = outer;
        topInnerEdge = inner;
    }

    public void setRightEdges(BorderStroke outer, BorderStroke inner) {
        rightOuterEdge = outer;
        rightInnerEdge = inner;
    }

    public void setLeftEdges(BorderStroke outer, BorderStroke inner) {
        leftOuterEdge = outer;
        leftInnerEdge = inner;
    }

    public void setBottomEdges(BorderStroke outer, BorderStroke inner) {
        bottomOuterEdge = outer;
        bottomInnerEdge = inner;
    }

    /**
     * edge is a side index from 0 to 3. For example, edge 2 (top) with active true does activeMask
     * |= 4, and false clears that bit.
     */
    public void setActiveFlag(int edge, boolean active) {
        if (active)
            activeMask |= (1 << edge);
        else
            activeMask &= ~(1 << edge);
    }

    public boolean isActive(int edge) {
        if (((activeMask >>> edge) & 1) == 1) {
            return true;
        }
        return false;
    }

    public void setTickEdges(BorderStroke[] edges) {
        tickEdges = edges;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public float getThickness() {
        return thickness;
    }

    /**
     * Upper limit on how many recycled instances the pool keeps.
     */
    static final int POOL_SIZE = 300;

    /**
     * poolSize is checked without the lock as a shortcut. Inside the lock, the real list size is
     * checked again, because another thread may have emptied it. If it is empty, a new instance is
     * built. Both paths mark the result as pooled.
     */
    private static RulerBorderPainter newInstance() {
        RulerBorderPainter item;

        if (poolSize > 0) {
            synchronized (pool) {
                int last = pool.size();

                if (last > 0) {
                    item = (RulerBorderPainter) pool.remove(last - 1);
                    poolSize--;
                } else {
                    item = new RulerBorderPainter();
                }

                item.pooled = true;
            }
        } else {
            item = new RulerBorderPainter();
            item.pooled = true;
        }
        return item;
    }

    /**
     * A quick unlocked check against the limit comes first, then a locked check on the list size.
     * When the pool is full, the item is not stored and is left for garbage collection.
     */
    private static void recycle(RulerBorderPainter item) {
        if (poolSize >= POOL_SIZE) {
            return;
        }

        synchronized (pool) {
            if (pool.size() >= POOL_SIZE) {
                return;
            }

            poolSize++;
            pool.add(item);
            item.pooled = false;
        }
    }

    /**
     * Empties the list without taking the lock and leaves poolSize unchanged. newInstance then
     * relies on its locked size check, and recycle's unlocked check still sees the old count.
     */
    public static void clearPool() {
        pool.clear();
    }
}
