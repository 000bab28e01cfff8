/*
 * Draws, builds and hit-tests the outline of a connector-style shape and its end markers.
 * getArrowPath places the object's local path at its owner's center and passes it through the
 * object's final-shape step. drawArrow zooms that outline into view space, draws the end markers
 * through drawArrowHeads and buildArrowPath, then strokes the outline twice. createShape and
 * createShapeWithMediator parse a path string and convert the result with toConnectorShape into a
 * CurveLine holding a flat coordinate array plus one packed index word per point, then wrap it in
 * a new ShapeObject. hitTestArrow tests handles or edit points first and falls back to the same
 * outline.
 */
package app.shape.edit;

import app.shape.draw.ArrayUtils2;
import app.clipboard.HitTester;
import app.shape.connector.AdjParser;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.slide.view.RibbonController;
import app.ui.overlay.OverlayStyle;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class ArrowHelper {

    /**
     * Dashed 1-unit stroke with 3 units drawn and 2 skipped, butt caps; drawArrow paints it in
     * white over a solid dark-gray pass, so the outline reads as alternating dark and white dashes
     * on any background.
     */
    public static BasicStroke dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F, new float[]{3.0F, 2.0F}, 0.0F);

    /**
     * 绘制连接线的端点箭头，包括曲线两端
     */
    public static void drawArrowHeads(Graphics2D g2d, ISolidObject list, ISolidObject obj, double zoomValue, double zoomValue2, Point2D viewOffset) {

        // Markers are drawn only when the object's shape is a CurveLine; any other shape type
        // leaves the graphics untouched.
        IBaseShape shape = obj.getShapeByPointer();

        if (shape instanceof CurveLine) {

            CurveLine path = (CurveLine) shape;
            // Owner center at unit zoom; buildArrowPath adds it to the curve's local coordinates
            // before applying zoom and view offset, so both markers share this origin.
            Point2D p = list.getFinalCenterPoint(1.0, 1.0, null);

            // Start marker (move true): filled green, then outlined in black.
            GeneralPath arrow1 = buildArrowPath(p, obj, path, zoomValue, zoomValue2, viewOffset, true);
            g2d.setColor(Color.green);
            g2d.fill(arrow1);

            // The outline stroke stays set on the graphics after this method returns; callers that
            // need another stroke must set it again.
            g2d.setStroke(ShapeUtils.outlineStroke);
            g2d.setColor(Color.black);
            g2d.draw(arrow1);

            // A closed curve ends where it starts, so the second, red end marker is built only for
            // open curves.
            if (!path.isClosed()) {
                GeneralPath arrow2 = buildArrowPath(p, obj, path, zoomValue, zoomValue2, viewOffset, false);
                g2d.setColor(Color.red);
                g2d.fill(arrow2);

                g2d.setStroke(ShapeUtils.outlineStroke);
                g2d.setColor(Color.black);
                g2d.draw(arrow2);
            }
        }
    }


    /**
     * Returns null only when obj is null. The result is in model units at zoom 1, not view
     * coordinates: the shape's local path is translated by the owner's center, passed to
     * obj.getFinalShape, and wrapped in a new GeneralPath only if it comes back as some other
     * Shape type.
     */
    public static java.awt.geom.GeneralPath getArrowPath(ISolidObject list,
                                                         ISolidObject obj) {
        if (obj == null) {
            return null;
        }
        IBaseShape s = obj.getShapeByPointer();
        Point2D p = list.getFinalCenterPoint(1.0, 1.0, null);

        java.awt.geom.GeneralPath path = s.getShape();
        // The shared transform is overwritten by setToTranslation, so whatever state it held from
        // an earlier use does not leak in.
        java.awt.geom.AffineTransform af = ShapeObjectUtils.getSharedTransform();
        af.setToTranslation(p.getX(), p.getY());
        Shape theShape = path.createTransformedShape(af);
        theShape = obj.getFinalShape(theShape);

        if (theShape instanceof GeneralPath)
            return (GeneralPath) theShape;

        return new GeneralPath(theShape);
    }

    public static void drawArrow(Graphics2D g, ISolidObject list,
                                 ISolidObject c, double zoomValue, double zoomValue2,
                                 Point2D viewOffset) {
        // Nothing is drawn, and the first-paint flag is left as it is, when there is no outline or
        // its integer bounds width has reached Integer.MAX_VALUE.
        Shape shape = getArrowPath(list, c);
        if (shape == null
                || shape.getBounds().getWidth() == Integer.MAX_VALUE) {
            return;
        }
        c.setFirstPaint(false);
        // Converts the model-space outline into view space with the horizontal and vertical zoom
        // and the view offset; the markers are built separately from the same values.
        shape = ObjectRenderUtil.transformShape(shape, zoomValue, zoomValue2,
                viewOffset);

        // Markers are painted before the outline, so the dashed line lies on top of them.
        drawArrowHeads(g, list, c, zoomValue, zoomValue2, viewOffset);
        // The stroke is captured after drawArrowHeads, which has already switched it to the
        // outline stroke, and is put back at the end.
        Stroke orig = g.getStroke();
        g.setPaint(Color.darkGray);
        g.setStroke(OverlayStyle.plainStroke);
        g.draw(shape);
        g.setPaint(Color.white);
        g.setStroke(dashStroke);
        g.draw(shape);
        g.setStroke(orig);
    }


    /**
     * Takes the shape mediator from the sheet's drawing manager and passes type -1 to the parser.
     */
    public static ISolidObject createShape(
            DoorData sheet,
            String pathString,
            int x,
            int y) {
        IShapeMediator map = sheet.getBinder().getDrawingManager().getShapeMediator();
        return createShapeWithMediator(sheet, pathString, x,
                y, map, -1);
    }


    /**
     * Only the first shape the parser returns is used. The CurveLine keeps the source path string
     * and has its state cleared. It is then wrapped in a new ShapeObject whose parent position is
     * refreshed and whose rotation starts at zero.
     */
    public static ISolidObject createShapeWithMediator(DoorData sheet, String pathString,
                                                       int x, int y, IShapeMediator map, int type) {
        CurveLine curve = toConnectorShape(
                AdjParser.getInstance().parsePath(null, pathString, 0f, 0f, x, y, false, null, type)[0].getShape(), sheet);
        curve.setPath(pathString);
        curve.clearState();

        ISolidObject obj = new ShapeObject(sheet, 20, curve, null, map);
        obj.changeParentPos();
        obj.setRotateAngle(0.0f);
        return obj;
    }

    /**
     * Converts an AWT Shape into a CurveLine in two passes. The first pass sizes the arrays: 2
     * floats per move-to, 6 per line, quad or cubic (each stored as a cubic block of two control
     * points plus an end point), and one index word per segment. Returns null for a path with no
     * segments. The second pass fills d with k as the write position, fills indexs with c as the
     * next entry, and uses e as the entry of the current subpath's move-to. Each index word's
     * first encoded value is the offset in d of that entry's end point.
     */
    public static CurveLine toConnectorShape(
            Shape path, DoorData sheet) {
        int dataCount = 0, figureCount = 0;
        PathIterator pi = path.getPathIterator(null);
        boolean isClosed = true, isStraightLine = true;
        float[] points = ColorUtil.newFloatArray(6);
        while (!pi.isDone()) {
            switch (pi.currentSegment(points)) {
                case PathIterator.SEG_MOVETO:
                    dataCount += 2;
                    figureCount++;
                    isClosed = false;
                    break;
                case PathIterator.SEG_LINETO:
                    dataCount += 6;
                    figureCount++;
                    isClosed = false;
                    break;
                case PathIterator.SEG_QUADTO:
                    dataCount += 6;
                    figureCount++;
                    isClosed = false;
                    isStraightLine = false;
                    break;
                case PathIterator.SEG_CUBICTO:
                    dataCount += 6;
                    figureCount++;
                    isClosed = false;
                    isStraightLine = false;
                    break;
                case PathIterator.SEG_CLOSE:
                    // isClosed ends true only when the very last segment is SEG_CLOSE, since every
                    // other segment type resets it.
                    isClosed = true;
            }
            pi.next();
        }
        if (dataCount == 0) {
            return null;
        }
        // A path with exactly two entries, no curves and no final close, such as one move-to plus
        // one line-to, is stored as a plain two-point line of 4 floats instead of 8. For M(0,0)
        // L(10,5): d = [0, 0, 10, 5], with index entries at offsets 0 and 2.
        boolean isSimple = figureCount == 2 && !isClosed && isStraightLine;
        CurveLine figure = new CurveLine();
        figure.setType(isSimple ? 20 : 0);
        figure.setLineType(isSimple ? 3 : 0);
        dataCount = isSimple ? 4 : dataCount;
        figure.setISheet(sheet);
        int c = 0;
        float[] d = new float[dataCount];
        int[] indexs = new int[figureCount];
        pi = path.getPathIterator(null);
        // 是否关闭图形
        boolean closed = false;
        float lastMoveToX = 0,
                lastMoveToY = 0,
                lastLineToX = 0,
                lastLineToY = 0;
        int k = 0,
                e = 0;
        while (!pi.isDone()) {
            // Slots that currentSegment does not write read as NaN rather than leftovers from the
            // previous segment.
            ArrayUtils2.fillFloats(points, Float.NaN);
            switch (pi.currentSegment(points)) {
                case PathIterator.SEG_MOVETO:
                    // When a new subpath starts, the previous one is closed implicitly if it was
                    // not closed explicitly and has at least one segment after its move-to; k - 2
                    // > 0 excludes a lone move-to.
                    if (!closed && k - 2 > 0) {
                        // If the last end point lies within CLOSE_DISTANCE of the subpath's start,
                        // that end point and its index entry are dropped, both arrays shrink, and
                        // bits 4 to 7 of the move-to entry are set to 0x20.
                        if (AttLibUtil.distance(d[k - 2], d[k - 1],
                                lastMoveToX, lastMoveToY) < ShapeCombiner.CLOSE_DISTANCE) {
                            int[] newIndexs = new int[figureCount - 1];
                            float[] newD = new float[dataCount - 2];
                            System.arraycopy(indexs, 0, newIndexs, 0, c - 1);
                            c -= 1;
                            figureCount -= 1;
                            System.arraycopy(d, 0, newD, 0, k - 2);
                            k -= 2;
                            dataCount -= 2;
                            indexs = newIndexs;
                            d = newD;
                            indexs[e] &= 0xffffff0f;
                            indexs[e] |= 0x20;
                        } else {
                            // Otherwise a closing line from the last end point back to the start
                            // is turned into a cubic. Only its two control points (4 floats) are
                            // appended, and bits 4 to 7 of the move-to entry are set to 0x10.
                            points[0] = lastMoveToX;
                            points[1] = lastMoveToY;
                            ShapeUtils.toCubic(1, lastLineToX, lastLineToY,
                                    points);
                            float[] newD = new float[dataCount + 4];
                            System.arraycopy(d, 0, newD, 0, k);
                            System.arraycopy(points, 0, newD, k, 4);
                            k += 4;
                            dataCount += 4;
                            d = newD;
                            indexs[e] &= 0xffffff0f;
                            indexs[e] |= 0x10;
                        }
                    }
                    // e now marks this subpath's move-to entry so that a later close can update
                    // its flags. The third encoded value is 1 for the first move-to of a simple
                    // line, 0 for the first move-to of any other path, and 2 for each later
                    // subpath.
                    e = c;
                    indexs[c++] = CurveLine.encodePointWithJoin(k,3,e == 0 ? isSimple ? 1
                                    : 0
                                    : 2
                            , 0);
                    System.arraycopy(points, 0, d, k, 2);
                    lastMoveToX = points[0];
                    lastMoveToY = points[1];
                    lastLineToX = points[0];
                    lastLineToY = points[1];
                    k += 2;
                    closed = false;
                    break;
                case PathIterator.SEG_LINETO:
                    // Simple lines store only the end point, 2 floats, so the data stays at 4
                    // floats in total.
                    if (isSimple) {
                        System.arraycopy(points, 0, d, k, 2);
                        indexs[c++] = CurveLine.encodePointWithJoin(k,3,1,1);
                        k += 2;
                        lastLineToX = points[0];
                        lastLineToY = points[1];
                    } else {
                        // Other lines are expanded into a 6-float cubic block that starts from the
                        // previous end point; the index entry points at the block's last pair, at
                        // k + 4.
                        ShapeUtils.toCubic(1, lastLineToX,
                                lastLineToY, points);
                        indexs[c++] = CurveLine.encodePointWithJoin(k + 4,3,0,1);
                        System.arraycopy(points, 0, d, k, 6);
                        k += 6;
                        lastLineToX = points[4];
                        lastLineToY = points[5];
                    }
                    break;
                case PathIterator.SEG_QUADTO:
                    // Quadratic segments are raised to cubic the same way, with 3 instead of 1 as
                    // the first argument.
                    ShapeUtils.toCubic(3, lastLineToX,
                            lastLineToY, points);
                    indexs[c++] = CurveLine.encodePointWithJoin(k + 4,3,0,3);
                    System.arraycopy(points, 0, d, k, 6);
                    k += 6;
                    lastLineToX = points[4];
                    lastLineToY = points[5];
                    break;
                case PathIterator.SEG_CUBICTO:
                    // Cubic segments are copied unchanged; their index entry takes its last
                    // encoded value from ShapeCombiner.classifySegment.
                    indexs[c++] = CurveLine.encodePointWithJoin(k + 4,3,0, ShapeCombiner.classifySegment(points));
                    System.arraycopy(points, 0, d, k, 6);
                    k += 6;
                    lastLineToX = points[4];
                    lastLineToY = points[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    // An explicit close uses the same merge-or-append rule as an implicit one.
                    // Example: M(0,0) L(10,0) L(10,10) Z fills 14 floats with index entries at
                    // offsets 0, 6 and 12. If (10,10) is not within CLOSE_DISTANCE of (0,0), 4
                    // control-point floats are appended for 18 in total, and entry 0 gets 0x10.
                    closed = true;
                    if (AttLibUtil.distance(d[k - 2], d[k - 1],
                            lastMoveToX, lastMoveToY) < ShapeCombiner.CLOSE_DISTANCE) {
                        int[] newIndexs = new int[figureCount - 1];
                        float[] newD = new float[dataCount - 2];
                        System.arraycopy(indexs, 0, newIndexs, 0, c - 1);
                        c -= 1;
                        figureCount -= 1;
                        System.arraycopy(d, 0, newD, 0, k - 2);
                        k -= 2;
                        dataCount -= 2;
                        indexs = newIndexs;
                        d = newD;
                        indexs[e] &= 0xffffff0f;
                        indexs[e] |= 0x20;
                    } else {
                        points[0] = lastMoveToX;
                        points[1] = lastMoveToY;
                        ShapeUtils.toCubic(1, lastLineToX, lastLineToY,
                                points);
                        float[] newD = new float[dataCount + 4];
                        System.arraycopy(d, 0, newD, 0, k);
                        System.arraycopy(points, 0, newD, k, 4);
                        k += 4;
                        dataCount += 4;
                        d = newD;
                        indexs[e] &= 0xffffff0f;
                        indexs[e] |= 0x10;
                    }
                    break;
            }
            pi.next();
        }
        if (!closed && isClosed) {
            if (AttLibUtil.distance(d[k - 2], d[k - 1],
                    lastMoveToX, lastMoveToY) < ShapeCombiner.CLOSE_DISTANCE) {
                int[] newIndexs = new int[figureCount - 1];
                float[] newD = new float[dataCount - 2];
                System.arraycopy(indexs, 0, newIndexs, 0, c - 1);
                c -= 1;
                figureCount -= 1;
                System.arraycopy(d, 0, newD, 0, k - 2);
                k -= 2;
                dataCount -= 2;
                indexs = newIndexs;
                d = newD;
                indexs[e] &= 0xffffff0f;
                indexs[e] |= 0x20;
            } else {
                points[0] = lastMoveToX;
                points[1] = lastMoveToY;
                ShapeUtils.toCubic(1, lastLineToX, lastLineToY,
                        points);
                float[] newD = new float[dataCount + 4];
                System.arraycopy(d, 0, newD, 0, k);
                System.arraycopy(points, 0, newD, k, 4);
                k += 4;
                dataCount += 4;
                d = newD;
                indexs[e] &= 0xffffff0f;
                indexs[e] |= 0x10;
            }
        }
        // The finished arrays replace the CurveLine's data, and types are normalized and bounds
        // recomputed only after the closed flag is set.
        figure.setArrays(d, indexs);
        figure.setClosed(isClosed);
        figure.normalizeTypes();
        figure.updateBounds();
        return figure;
    }


    /**
     * Builds one end marker in view coordinates. move true gives the marker at the path's first
     * point and move false the one at its last point, with isPathReverse swapping which end each
     * uses. Two points are found: the end point itself and a neighbouring point that sets the
     * direction. The marker is drawn along +x around the zoomed point, then rotated by the angle
     * between them.
     */
    public static GeneralPath buildArrowPath(Point2D p, ISolidObject obj,
                                             CurveLine path, double zoomValue, double zoomValue2, Point2D viewOffset, boolean move) {
        boolean isReverse = obj.isPathReverse();
        // 终点和起点
        float endX, endY,
                startX, startY;
        GeneralPath path2 = new GeneralPath();
        // Reads the path's first entry: endX/endY hold the first point and startX/startY a
        // following point. That is position 1 for a two-point line (line type 3) or when the first
        // sign's high bits are 1, and offsets 4 and 5 of entry 0 otherwise.
        if (move && !isReverse || !move && isReverse) {
            endX = path.getPosition(0, 0);
            endY = path.getPosition(0, 1);
            if (path.getLineType() == 3
                    || ObjectRenderUtil.extractHighBits(path.getSign(0)) == 1) {
                startX = path.getPosition(1, 0);
                startY = path.getPosition(1, 1);
            } else {
                startX = path.getPosition(0, 4);
                startY = path.getPosition(0, 5);
            }
        } else {
            // startX/startY hold the last point, or the first point for a closed path since that
            // is where it ends. endX/endY get a neighbouring point chosen by the sign of the
            // second-to-last entry, or of the last entry when the path is closed.
            int size = path.getSize();
            boolean isClosed = path.isClosed();
            boolean removeFirst = ObjectRenderUtil.extractHighBits(path.getSign(size
                    - (isClosed ? 1 : 2))) == 1;
            if (isClosed) {
                startX = path.getPosition(0, 0);
                startY = path.getPosition(0, 1);
            } else {
                startX = path.getPosition(size - 1, 0);
                startY = path.getPosition(size - 1, 1);
            }
            if (path.getLineType() != 3 && !removeFirst) {
                if (isClosed) {
                    endX = path.getPosition(0, 2);
                    endY = path.getPosition(0, 3);
                    if (endX == startX && endY == startY) {
                        endX = path.getPosition(size - 1, 2);
                        endY = path.getPosition(size - 1, 3);
                    }
                } else {
                    endX = path.getPosition(size - 1, 2);
                    endY = path.getPosition(size - 1, 3);
                    // 向前查找与端点纵坐标不同的点
                    for (int k = 2; endY == startY && size - k >= 0; k++) {
                        endY = path.getPosition(size - k, 3);
                    }
                }
            } else {
                if (isClosed) {
                    endX = path.getPosition(size - 1, 0);
                    endY = path.getPosition(size - 1, 1);
                } else {
                    endX = path.getPosition(size - 2, 0);
                    endY = path.getPosition(size - 2, 1);
                }
            }
        }
        // Reversed paths swap the two points, so the direction is measured the other way.
        if (obj.isPathReverse()) {
            float temp = endX;
            endX = startX;
            startX = temp;
            temp = endY;
            endY = startY;
            startY = temp;
        }
        // Adding the owner center turns local coordinates into model coordinates; the object's
        // view rotation, if any, is then applied to both points.
        endX = (float) (endX + p.getX());
        endY = (float) (endY + p.getY());
        startX = (float) (startX + p.getX());
        startY = (float) (startY + p.getY());

        if (obj.getViewRotateAngle() != 0.0) {
            Point2D ae = ShapeUtils.rotatePoint(new Point2D.Double(
                    endX, endY), obj, false);
            endX = (float) ae.getX();
            endY = (float) ae.getY();
            ae.setLocation(startX, startY);
            ae = ShapeUtils.rotatePoint(ae, obj, false);
            startX = (float) ae.getX();
            startY = (float) ae.getY();
        }

        // Angle of the vector from (endX, endY) to (startX, startY). Equal x values are handled
        // apart: pi/2 when startY is larger, otherwise 3pi/2, which also covers two identical
        // points. Example: two-point line from (0,0) to (100,0), move true, zoom 1, no offset or
        // rotation. End is (0,0), start is (100,0), the angle is atan2(0, 100) = 0, and the
        // triangle (0,-9), (0,9), (8,0) is returned unrotated, pointing into the line.
        double angle;
        if (endX == startX) {
            if (endY < startY) {
                angle = Math.PI / 2;
            } else {
                angle = 3 * Math.PI / 2;
            }
        } else {
            angle = Math.atan2(startY - endY, startX - endX);
        }
        // A null view offset counts as zero.
        double offsetX = null != viewOffset ? viewOffset.getX() : 0;
        double offsetY = null != viewOffset ? viewOffset.getY() : 0;
        path2.reset();
        // Start marker: an 18-unit-tall triangle with its base on the zoomed point and its tip 8
        // units along +x. End marker: a triangle with its tip on the zoomed point and its base 8
        // units back, plus a 2-unit bar. Sizes are in view units and do not scale with zoom.
        if (move) {
            endX = (float) (zoomValue * endX + offsetX);
            endY = (float) (zoomValue2 * endY + offsetY);
            path2.moveTo(endX, endY - 9F);
            path2.lineTo(endX, endY + 9F);
            path2.lineTo(endX + 8F, endY);
            path2.closePath();
        } else {
            endX = (float) (zoomValue * startX + offsetX);
            endY = (float) (zoomValue2 * startY + offsetY);
            path2.moveTo(endX, endY);
            path2.lineTo(endX - 8F, endY - 9F);
            path2.lineTo(endX - 8F, endY + 9F);
            path2.closePath();
            path2.moveTo(endX, endY - 9F);
            path2.lineTo(endX, endY + 9F);
            path2.lineTo(endX + 2F, endY + 9F);
            path2.lineTo(endX + 2F, endY - 9F);
            path2.closePath();
        }
        // Rotation is about the zoomed point, so that point stays fixed; an angle of exactly zero
        // skips the shared transform.
        if (angle != 0.0) {
            java.awt.geom.AffineTransform af = ShapeObjectUtils
                    .getSharedTransform();
            af.setToRotation(angle, endX, endY);
            path2.transform(af);
        }
        return path2;
    }

    /**
     * True while a command is running and the ribbon's last command is 8414, without consulting
     * authority; otherwise the result of the authority check for 516.
     */
    public static boolean isFeatureEnabled(AppContext2 ar) {
        if (ar.inCommand && RibbonController.lastCommand == 8414) {
            return true;
        }
        return ar.authority.isAllowed(516);
    }

    /**
     * Returns -1 when obj is null or nothing is hit. For a selected object, edit points are tested
     * in line-edit mode and handles otherwise. Only when those miss is the point tested against
     * the outline from getArrowPath, returning 21 for a selected object in line-edit mode and 14
     * otherwise.
     */
    public static int hitTestArrow(ISolidObject prev, ISolidObject obj, IShapeMediator map, Point pt, double zoomValue, double zoomValue2, Point2D viewOffset, boolean isVertical, boolean isSnap) {
        if (obj == null) {
            // 无效位置
            return -1;
        }
        int hitState = -1;
        if (obj.isSelected()) {//检测是否在控制点的位置
            if (map.getView().isLineEdit()) {
                hitState = HitTester.hitTestEditPoint(map.getView(), obj,
                        zoomValue, zoomValue2, viewOffset, pt, isVertical, isSnap);
            } else {
                hitState = ShapeUtils.hitTestHandle(map.getView(), obj, pt,
                        zoomValue, zoomValue2, viewOffset);
            }
        }
        if (hitState == -1 && HitTester.isOnPath(obj,
                getArrowPath(prev, obj), (float) pt.getX(), (float) pt.getY(), zoomValue,
                zoomValue2, viewOffset, false)) {
            if (obj.isSelected() && map.getView().isLineEdit()) {
                hitState = 21;
            } else {
                hitState = 14;
            }
        }
        return hitState;
    }
}
