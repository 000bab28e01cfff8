/*
 * Keeps the adjust handlers of a custom shape and turns them into cached positions in shape
 * coordinates. setHandles counts the handlers that carry data, and that count sizes the points
 * buffer. computePoints refills the buffer only when the set or a handler is dirty, mapping each
 * handler's logical x and y through the shape's scale, flip and origin. moveHandle goes the other
 * way: it hands a drag delta to one handler and marks the set dirty. clone copies the handlers so
 * the copy can be adjusted on its own.
 */
package app.shape.connector;

import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IVector2D;

import java.awt.Point;

/**
 * 维护自定义形状的控点，连接点等的集合关系
 */
public class AdjustHandleSet implements Cloneable {
    /**
     * Every element is cast to ShapeAdjuster, so each must be one; only handlers whose hasData()
     * is true produce a point.
     */
    IAdjustHandler[] handles;
    /**
     * Transient fields are skipped by Java serialization; points is a reused output buffer with
     * one slot per data-bearing handler.
     */
    transient Point[] points;
    transient int handleCount;
    /**
     * Number of data-bearing handlers, which sizes points.
     */
    transient int pointCount;
    /**
     * Starts true so the first computePoints call fills the buffer.
     */
    transient boolean dirty = true;

    /**
     * Sets the same flag on the set and on each data-bearing handler; handlers without data keep
     * their flag.
     */
    void setDirty(boolean da) {
        dirty = da;
        for (int i = 0; i < handleCount; i++) {
            if (((ShapeAdjuster) handles[i]).hasData()) {
                ((ShapeAdjuster) handles[i]).dirty = da;
            }
        }
    }

    /**
     * True if the set itself or any data-bearing handler is dirty; computePoints uses this to skip
     * work.
     */
    private boolean anyDirty() {
        for (int i = 0; i < handleCount; i++) {
            if (((ShapeAdjuster) handles[i]).hasData() && ((ShapeAdjuster) handles[i]).dirty) {
                return true;
            }
        }
        return dirty;
    }

    boolean anyLocked() {
        for (int i = 0; i < handleCount; i++) {
            if (((ShapeAdjuster) handles[i]).isRelative()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array leaves both counts unchanged.
     */
    void setHandles(IAdjustHandler[] sps) {
        handles = sps;
        if (handles != null) {
            handleCount = handles.length;
            for (int i = 0; i < handleCount; i++) {
                if (((ShapeAdjuster) handles[i]).hasData()) {
                    pointCount++;
                }
            }
        }
    }

    Point[] computePoints(IBaseShape shape) {
        boolean dirt = anyDirty();

        // Allocating the buffer forces a full fill, since the new Points all sit at the origin.
        if (pointCount > 0 && points == null) {
            points = new Point[pointCount];
            for (int i = 0; i < pointCount; i++) {
                points[i] = new Point();
            }
            dirt = true;
        }

        if (dirt) {
            dirty = false;
            // Shapes with a switch use unit scale; others use the preset's X and Y scale.
            double sx = shape.hasSwitch() ? 1 : ((PresetShape) shape).getXScale(),
                    sy = shape.hasSwitch() ? 1 : ((PresetShape) shape).getYScale();
            double x0 = shape.getStartX(), y0 = shape.getStartY();
            // 有翻转
            if (shape.hasSwitch()) {
                // A flip anchors at the end edge and negates the scale, mirroring offsets; e.g.
                // endX 300, originX 0 and handler x 20 give 300 - 20 = 280.
                if (((PresetShape) shape).horizonFlip) {
                    x0 = shape.getEndX();
                    sx = -sx;
                }
                if (((PresetShape) shape).verticalFlip) {
                    y0 = shape.getEndY();
                    sy = -sy;
                }
            }

            // Shift so the logical origin lands on x0: with sx 2, originX 10 and startX 100,
            // logicStartX is 80 and a handler at x 15 lands at 80 + 30 = 110.
            double logicStartX = x0 - sx * ((PresetShape) shape).originX;
            double logicStartY = y0 - sy * ((PresetShape) shape).originY;
            int o_offset = 0;

            // o_offset advances only for data-bearing handlers, keeping points packed in handler
            // order.
            for (int i = 0; i < handleCount; i++) {
                if (((ShapeAdjuster) handles[i]).hasData()) {
                    ((ShapeAdjuster) handles[i]).updateHandles(shape);
                    points[o_offset++].setLocation(logicStartX + ((ShapeAdjuster) handles[i]).getX(shape) * sx, logicStartY + ((ShapeAdjuster) handles[i]).getY(shape) * sy);
                }
            }
        }
        return points;
    }

    /**
     * The scaled origin is added to the delta, so the adjuster receives it in the same frame that
     * computePoints subtracts.
     */
    void moveHandle(IBaseShape shape, int handleIndex, double dx, double dy) {
        dirty = true;
        double sx = shape.hasSwitch() ? 1 : ((PresetShape) shape).getXScale(),
                sy = shape.hasSwitch() ? 1 : ((PresetShape) shape).getYScale();

        dx += sx * ((PresetShape) shape).originX;
        dy += sy * ((PresetShape) shape).originY;

        ((ShapeAdjuster) handles[handleIndex]).applyAdjust(shape, dx, dy);

        // For shape types 716 to 722, the new adj value is rescaled against the height, or against
        // the width when the shape is taller than wide, times 21600. On a wide shape, handle 0
        // first adds height minus width; e.g. width 200, height 100, yScale 1 and adj 150 give
        // (150 - 100) * 21600 / 100 = 10800.
        if (shape.getType() == 716 ||
                shape.getType() == 717 ||
                shape.getType() == 718 ||
                shape.getType() == 719 ||
                shape.getType() == 720 ||
                shape.getType() == 721 ||
                shape.getType() == 722) {
            double offset = -1;
            if (shape.getWidth() >= shape.getHeight()) {
                if (handleIndex == 0) {
                    offset = shape.getHeight() - shape.getWidth();
                    double temp = (shape.getAdj()[handleIndex] * ((PresetShape) shape).getYScale() + offset) * 21600 / shape.getHeight();
                    shape.setAdj(handleIndex, (int) temp);
                } else {
                    double temp = shape.getAdj()[handleIndex] * ((PresetShape) shape).getYScale() * 21600 / shape.getHeight();
                    shape.setAdj(handleIndex, (int) temp);
                }
            } else {
                double temp = shape.getAdj()[handleIndex] * ((PresetShape) shape).getXScale() * 21600 / shape.getWidth();
                shape.setAdj(handleIndex, (int) temp);
            }
        }

        for (int i = 0; i < handleCount; i++) {
            if (i != handleIndex) {
                ((ShapeAdjuster) handles[handleIndex]).setDirty(true);
            }
        }
    }

    /**
     * Negative scales are made positive, so handler directions ignore the flip sign; only
     * data-bearing handlers are updated.
     */
    void setScale(float sx, float sy) {
        if (sx < 0) sx = -sx;
        if (sy < 0) sy = -sy;
        for (int i = 0; i < handleCount; i++) {
            if (((ShapeAdjuster) handles[i]).hasData()) {
                ((ShapeAdjuster) handles[i]).updateDirection(sx, sy);
            }
        }
    }

    /**
     * super.clone copies the counts and flags, each handler is cloned into a fresh array, and
     * points is dropped so the copy builds its own buffer; null is returned if cloning is refused.
     */
    @Override
    public Object clone() {
        try {
            AdjustHandleSet points = (AdjustHandleSet) super.clone();
            ShapeAdjuster[] handlesClone = new ShapeAdjuster[handleCount];
            for (int i = 0; i < handleCount; i++) {
                handlesClone[i] = (ShapeAdjuster) ((ShapeAdjuster) handles[i]).clone();
            }
            points.handles = handlesClone;
            points.points = null;
            return points;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    void clearHandles() {
        handles = null;
        points = null;
    }

    /**
     * Reads only the handler's first data vector: its X formula when instancing is true, otherwise
     * its Y formula. The formula is compared case-insensitively with "topleft", and a missing
     * vector gives false.
     */
    boolean isTopLeftHandle(int index, boolean instancing) {
        IVector2D p = handles[index].getData(0);
        if (p != null) {
            String formula = instancing ? p.getXFormula() : p.getYFormula();
            return "topleft".equalsIgnoreCase(formula);
        } else {
            return false;
        }
    }

    /**
     * Same test as isTopLeftHandle, against "bottomright".
     */
    boolean isBottomRightHandle(int index, boolean instancing) {
        IVector2D p = handles[index].getData(0);
        if (p != null) {
            String formula = instancing ? p.getXFormula() : p.getYFormula();
            return "bottomright".equalsIgnoreCase(formula);
        } else {
            return false;
        }
    }
}
