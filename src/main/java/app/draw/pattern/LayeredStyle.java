/*
 * Paints frame borders on top of FrameBorder, either as a single plain pass or with offset copies
 * of the left, right and top edges painted before the normal frame pass. Both public paint methods
 * save the Graphics colour and restore it at the end, so callers keep their own colour. The
 * offsets array is handed to each decoration stroke and can be replaced through setOffsets.
 */
package app.draw.pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

public class LayeredStyle extends FrameBorder {

    /**
     * Passed to every decoration stroke; after reset it stays null until setOffsets or release
     * assigns an array.
     */
    private int[] offsets = new int[3];

    public LayeredStyle() {
    }

    public LayeredStyle(BorderStroke topEdge, BorderStroke bottomEdge, BorderStroke leftEdge, BorderStroke rightEdge, boolean isLayered) {
        super(topEdge, bottomEdge, leftEdge, rightEdge, isLayered);
    }

    @Override
    public void reset() {
        super.reset();
        offsets = null;
    }

    @Override
    public void release() {
        super.release();
        offsets = new int[3];
    }

    /**
     * 绘制普通的边框
     */
    public void paintPlain(final Graphics g, final float x, final float y, final float width, final float height, final float pageScale, final Shape shape) {
        Color old = g.getColor();
        super.draw(g, x, y, width, height, pageScale, shape, true);
        g.setColor(old);
    }

    /**
     * 绘制双层的边框
     */
    public void paintLayered(Graphics g, float x, float y, float width, float height, float pageScale, Shape shape) {
        Color old = g.getColor();
        // The decorations read the left, right and top edge fields, so they are painted before
        // setEdges is called with every argument but bottomEdge null.
        paintDecorations(g, x, y, width, height, pageScale, shape);
        this.setEdges(null, null, bottomEdge, null);
        super.draw(g, x, y, width, height, pageScale, shape, true);
        g.setColor(old);
    }

    /**
     * 绘制层叠效果
     */
    private void paintDecorations(Graphics g, float x, float y, float width, float height, float pageScale, Shape shape) {
        if (leftEdge != null) {
            // Type 1, or type 2 with a scale other than 2, is swapped for a factory stroke of type
            // 0 in the same colour, and the swap is kept in the field for later calls.
            if (leftEdge.getType() == 1 || (leftEdge.getType() == 2 && leftEdge.getScale() != 2)) {
                leftEdge = BorderStrokeFactory.create(0, leftEdge.getColor(), 1f);
            }
            // The shift is in page units: a scaled length of 4 at pageScale 2 with leftInset 3
            // gives 4 / 2 * 3 = 6.
            float rightEdgeWidth = leftEdge.getScaledLength(pageScale) / pageScale * leftInset;

            leftEdge.paint(g, x + rightEdgeWidth, y, width + rightEdgeWidth, height, pageScale, shape, 5, offsets, true);
        }
        if (rightEdge != null) {
            if (rightEdge.getType() == 1 || (rightEdge.getType() == 2 && rightEdge.getScale() != 2)) {
                rightEdge = BorderStrokeFactory.create(0, rightEdge.getColor(), 1f);
            }
            float rightEdgeWidth = rightEdge.getScaledLength(pageScale) / pageScale * rightInset;

            rightEdge.paint(g, x + width + rightEdgeWidth, y, width + rightEdgeWidth, height, pageScale, shape, 5, offsets, true);
        }
        if (topEdge != null) {

            // The top edge starts after the top-left corner width times 1 + leftInset and gains
            // the top-right corner share; a missing corner adds 0.
            float edgeWidthA = topLeftCorner != null ?
                topLeftCorner.measureWidth(pageScale) / pageScale * (1.0F + leftInset) : 0 ;
            float edgeWidthB = topEdge.getScaledLength(pageScale) / pageScale * topInset;
            float edgeWidthC = topRightCorner != null ?
                topRightCorner.measureWidth(pageScale) / pageScale * rightInset : 0;

            topEdge.paint(g, x + edgeWidthA,y + edgeWidthB, width - edgeWidthA + edgeWidthC, height, pageScale, shape, 4, offsets, true);
        }
    }

    /**
     * 设置偏移点
     */
    public void setOffsets(int[] offsets) {
        this.offsets = offsets;
    }

}
