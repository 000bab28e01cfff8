package app.shape.edit;

import app.format2.PictureObject;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.ConnectorShape2;
import emo.doors.AttrTable;
import emo.doors.DoorObject;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.CellAttributes3;
import sheet.edit.CompoundEdit;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Helpers over selections of shapes: which of them hold picture content, the outlines and
 * contours drawn around them, and aligning and spacing them with undoable moves.
 */
public final class AttLibUtil {

    private AttLibUtil() {
    }

    // ------------------------------------------------------------------ picture content

    /** Whether the object shows a picture. */
    public static boolean isPicture(ISolidObject object) {
        return object != null && object.getDataByPointer() instanceof PictureObject;
    }

    /** The objects of the selection that hold picture content, or null when none does. */
    public static ISolidObject[] getContentObjects(ISolidObject[] objects) {
        if (objects == null) {
            return null;
        }
        List<ISolidObject> out = new ArrayList<>();
        for (ISolidObject o : objects) {
            if (isPicture(o)) {
                out.add(o);
            }
        }
        return out.isEmpty() ? null : out.toArray(new ISolidObject[0]);
    }

    /** Whether any object of the selection holds picture content. */
    public static boolean containsContentObject(ISolidObject[] objects) {
        return getContentObjects(objects) != null;
    }

    // ------------------------------------------------------------------ geometry

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Whether (x, y) is a break marker of a plotted curve: the plotter marks a gap with a point
     * whose coordinates are Float.MAX_VALUE, and one such coordinate is enough.
     */
    public static boolean isInvalidPoint(double x, double y) {
        return x == Float.MAX_VALUE || y == Float.MAX_VALUE;
    }

    /**
     * The 3-D perspective style index of a depth in points, the reverse of the presets that
     * ThreeDActions.buildPerspective sets: 0 gives 0, 36, 72, 144 and 288 give 1 to 4, 9600 gives
     * 5; any other depth gives -1 (callers then pass the depth itself as style 6).
     */
    public static int angleToStyleIndex(float angle) {
        if (angle == 0f) {
            return 0;
        } else if (angle == 36f) {
            return 1;
        } else if (angle == 72f) {
            return 2;
        } else if (angle == 144f) {
            return 3;
        } else if (angle == 288f) {
            return 4;
        } else if (angle == 9600f) {
            return 5;
        }
        return -1;
    }

    /** The angle, in radians, of the line from (cx, cy) to (x, y). */
    public static double angleBetween(float cx, float cy, float x, float y) {
        return Math.atan2(y - cy, x - cx);
    }

    /**
     * The points of the outline of shape stroked with a line lineSize wide (at least one), the
     * curves flattened; with closed set, each closed figure repeats its first point at its end.
     */
    public static Point2D.Float[] getStrokedOutlinePoints(Shape shape, float lineSize, boolean closed) {
        if (shape == null) {
            return new Point2D.Float[0];
        }
        Shape outline = new BasicStroke(Math.max(lineSize, 1f)).createStrokedShape(shape);
        return pathPoints(new Area(outline), closed);
    }

    /**
     * The contour around polygons: the outline of their union, its curves flattened to at most
     * limit subdivisions; with closed set each figure repeats its first point at its end.
     */
    public static Point2D.Float[] traceContourPoints(Point2D.Float[][] polygons, int limit, boolean closed) {
        Area union = new Area();
        if (polygons != null) {
            for (Point2D.Float[] poly : polygons) {
                if (poly == null || poly.length < 3) {
                    continue;
                }
                GeneralPath p = new GeneralPath();
                p.moveTo(poly[0].x, poly[0].y);
                for (int i = 1; i < poly.length; i++) {
                    p.lineTo(poly[i].x, poly[i].y);
                }
                p.closePath();
                union.add(new Area(p));
            }
        }
        List<Point2D.Float> out = new ArrayList<>();
        collect(union.getPathIterator(null, 0.5), Math.max(limit, 1), closed, out);
        return out.toArray(new Point2D.Float[0]);
    }

    private static Point2D.Float[] pathPoints(Shape s, boolean closed) {
        List<Point2D.Float> out = new ArrayList<>();
        collect(s.getPathIterator(null, 0.5), 10, closed, out);
        return out.toArray(new Point2D.Float[0]);
    }

    private static void collect(PathIterator it, int limit, boolean closed, List<Point2D.Float> out) {
        java.awt.geom.FlatteningPathIterator flat = it instanceof java.awt.geom.FlatteningPathIterator
                ? (java.awt.geom.FlatteningPathIterator) it : new java.awt.geom.FlatteningPathIterator(it, 0.5, limit);
        float[] c = new float[6];
        Point2D.Float first = null;
        for (; !flat.isDone(); flat.next()) {
            switch (flat.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                first = new Point2D.Float(c[0], c[1]);
                out.add(first);
                break;
            case PathIterator.SEG_LINETO:
                out.add(new Point2D.Float(c[0], c[1]));
                break;
            case PathIterator.SEG_CLOSE:
                if (closed && first != null) {
                    out.add(new Point2D.Float(first.x, first.y));
                }
                break;
            default:
                break;
            }
        }
    }

    // ------------------------------------------------------------------ align and distribute

    /** The reference frame: the given bounds, else the bounds around all the objects. */
    private static Rectangle2D frame(ISolidObject[] objects, Rectangle2D bounds) {
        if (bounds != null) {
            return bounds;
        }
        Rectangle2D r = null;
        for (ISolidObject o : objects) {
            Rectangle2D b = new Rectangle2D.Float(o.getX(), o.getY(), o.getWidth(), o.getHeight());
            if (r == null) {
                r = b;
            } else {
                r.add(b);
            }
        }
        return r == null ? new Rectangle2D.Float() : r;
    }

    private static CompoundEdit move(ISolidObject[] objects, float[] dx, float[] dy) {
        CompoundEdit edit = new CompoundEdit();
        for (int i = 0; i < objects.length; i++) {
            if (dx[i] != 0 || dy[i] != 0) {
                objects[i].moveByValue(dx[i], dy[i], dx[i], dy[i], 2);
                edit.addEdit(new MoveAction(objects[i], dx[i], dy[i]));
            }
        }
        return edit;
    }

    /**
     * Moves each object so that its position along one axis puts its side (0 start, 1 middle,
     * 2 end) on the same side of the frame.
     */
    private static CompoundEdit align(ISolidObject[] objects, Rectangle2D bounds, boolean horizontal, int side) {
        if (objects == null) {
            return new CompoundEdit();
        }
        Rectangle2D f = frame(objects, bounds);
        float[] dx = new float[objects.length];
        float[] dy = new float[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ISolidObject o = objects[i];
            if (horizontal) {
                double target = side == 0 ? f.getX() : side == 1 ? f.getCenterX() - o.getWidth() / 2.0
                        : f.getMaxX() - o.getWidth();
                dx[i] = (float) (target - o.getX());
            } else {
                double target = side == 0 ? f.getY() : side == 1 ? f.getCenterY() - o.getHeight() / 2.0
                        : f.getMaxY() - o.getHeight();
                dy[i] = (float) (target - o.getY());
            }
        }
        return move(objects, dx, dy);
    }

    public static CompoundEdit alignLeft(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, true, 0);
    }

    public static CompoundEdit alignCenterHorizontal(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, true, 1);
    }

    public static CompoundEdit alignRight(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, true, 2);
    }

    public static CompoundEdit alignTop(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, false, 0);
    }

    public static CompoundEdit alignCenterVertical(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, false, 1);
    }

    public static CompoundEdit alignBottom(Object controller, ISolidObject[] objects, Rectangle2D bounds) {
        return align(objects, bounds, false, 2);
    }

    /**
     * Spaces the objects evenly along one axis, in their order along it: across the bounds when
     * given, else across 0 to extent when that is above 0, else between the first and the last
     * object, which stay where they are.
     */
    private static CompoundEdit distribute(ISolidObject[] objects, Rectangle2D bounds, float extent,
            boolean horizontal) {
        if (objects == null || objects.length < 2 && bounds == null && extent <= 0) {
            return new CompoundEdit();
        }
        ISolidObject[] sorted = objects.clone();
        Arrays.sort(sorted, Comparator.comparingDouble(o -> horizontal ? o.getX() : o.getY()));
        double start, end;
        double total = 0;
        for (ISolidObject o : sorted) {
            total += horizontal ? o.getWidth() : o.getHeight();
        }
        if (bounds != null) {
            start = horizontal ? bounds.getX() : bounds.getY();
            end = horizontal ? bounds.getMaxX() : bounds.getMaxY();
        } else if (extent > 0) {
            start = 0;
            end = extent;
        } else {
            ISolidObject last = sorted[sorted.length - 1];
            start = horizontal ? sorted[0].getX() : sorted[0].getY();
            end = horizontal ? last.getX() + last.getWidth() : last.getY() + last.getHeight();
        }
        int gaps = sorted.length - 1;
        double gap = gaps > 0 ? (end - start - total) / gaps : 0;
        double at = gaps > 0 ? start : start + (end - start - total) / 2;
        float[] dx = new float[sorted.length];
        float[] dy = new float[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            ISolidObject o = sorted[i];
            if (horizontal) {
                dx[i] = (float) (at - o.getX());
                at += o.getWidth() + gap;
            } else {
                dy[i] = (float) (at - o.getY());
                at += o.getHeight() + gap;
            }
        }
        return move(sorted, dx, dy);
    }

    public static CompoundEdit distributeHorizontally(Object controller, ISolidObject[] objects, Rectangle2D bounds,
            float extent) {
        return distribute(objects, bounds, extent, true);
    }

    public static CompoundEdit distributeVertically(Object controller, ISolidObject[] objects, Rectangle2D bounds,
            float extent) {
        return distribute(objects, bounds, extent, false);
    }

    // ------------------------------------------------------------------ frames and kinds

    /** Whether the selection is one text frame that holds content. */
    public static boolean isSingleFreeTableWithContent(ISolidObject[] objects) {
        return objects != null && objects.length == 1 && objects[0] != null && objects[0].isPGFreeTable()
                && objects[0].hasContent();
    }

    /** Whether the selection is one text frame. */
    public static boolean isFreeTableSelection(ISolidObject[] objects) {
        return objects != null && objects.length == 1 && objects[0] != null && objects[0].isPGFreeTable();
    }

    /** Whether a text frame of object type 18 (a form field) is among the objects. */
    public static boolean containsFreeTableType18(ISolidObject[] objects) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null && o.isPGFreeTable() && o.getObjectType() == 18) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether every object is a chart (object type 15); false for an empty selection. */
    public static boolean isAllType15(ISolidObject[] objects) {
        if (objects == null || objects.length == 0) {
            return false;
        }
        for (ISolidObject o : objects) {
            if (o == null || o.getObjectType() != 15) {
                return false;
            }
        }
        return true;
    }

    /** Whether the selection is one object of type 3. */
    public static boolean isSingleType3(ISolidObject[] objects) {
        return objects != null && objects.length == 1 && objects[0] != null && objects[0].getObjectType() == 3;
    }

    private interface Test {
        boolean test(ISolidObject o);
    }

    private static ISolidObject[] filter(ISolidObject[] objects, Test test) {
        if (objects == null) {
            return null;
        }
        List<ISolidObject> out = new ArrayList<>();
        for (ISolidObject o : objects) {
            if (o != null && test.test(o)) {
                out.add(o);
            }
        }
        return out.isEmpty() ? null : out.toArray(new ISolidObject[0]);
    }

    /** The objects that can be selected, or null when none can. */
    public static ISolidObject[] filterSelectable(ISolidObject[] objects) {
        return filter(objects, ISolidObject::getCanSelect);
    }

    /** Whether any object of the selection can be selected. */
    public static boolean anySelectable(ISolidObject[] objects) {
        return filterSelectable(objects) != null;
    }

    /**
     * Copies the object's present attribute libs of the given slots (0 fill, 1 line, 2 shadow,
     * 3 3-D, 4 level, 5 text, 6 other line) into its master attributes, so that copies linked to
     * the master pick up the new values; the other slots keep theirs.
     */
    public static void syncMasterAttLibs(ISolidObject object, int[] slots) {
        int[] map = object != null ? object.getMasterAtt() : null;
        if (map == null || slots == null) {
            return;
        }
        int[] value = map.clone();
        for (int slot : slots) {
            if (slot < 0 || slot >= value.length) {
                continue;
            }
            switch (slot) {
                case 0:
                    value[slot] = object.getFillAttLib();
                    break;
                case 1:
                    value[slot] = object.getLineAttLib();
                    break;
                case 2:
                    value[slot] = object.getShadowAttLib();
                    break;
                case 3:
                    value[slot] = object.getThreeDAttLib();
                    break;
                case 4:
                    if (object instanceof DoorObject) {
                        value[slot] = ((DoorObject) object).getLevel();
                    }
                    break;
                case 5:
                    value[slot] = object.getTextAttLib();
                    break;
                case 6:
                    value[slot] = object.getLineOtherLib();
                    break;
                default:
                    break;
            }
        }
        object.setMasterAtt(value);
    }

    /** Brings each object up to date after a change of its attributes (see ShapeUtils.refreshObject). */
    public static void refreshObjects(ISolidObject[] objects) {
        ShapeUtils.refreshObjects(objects);
    }

    /**
     * Re-attaches the connectors that end on each object to the object's current connection
     * points, after the object's shape changed, and applies the result to each connector.
     */
    public static void updateConnectedShapes(ISolidObject[] objects) {
        if (objects == null) {
            return;
        }
        for (ISolidObject object : objects) {
            Enumeration connectors = object == null ? null : object.getConnector();
            if (connectors == null) {
                continue;
            }
            while (connectors.hasMoreElements()) {
                ISolidObject connector = (ISolidObject) connectors.nextElement();
                ConnectorShape2 shape = (ConnectorShape2) connector.getShapeByPointer();
                shape.refreshConnections(object);
                shape.commitTo(connector);
            }
        }
    }

    /** The word art objects (object type 2) among the objects, or null when there are none. */
    public static ISolidObject[] getWordArtObjects(ISolidObject[] objects) {
        return filter(objects, o -> o.getObjectType() == 2);
    }

    /** The text frames among the objects, or null when there are none. */
    public static ISolidObject[] filterTextBoxes(ISolidObject[] objects) {
        return filter(objects, ISolidObject::isPGFreeTable);
    }

    /** The objects that hold content (text in a frame or shape), or null when none does. */
    public static ISolidObject[] filterTextContent(ISolidObject[] objects) {
        return filter(objects, ISolidObject::hasContent);
    }

    /**
     * Gives the object the new size, kept to at least one unit each way, at its present place.
     */
    public static void setBoundsClamped(ISolidObject object, Object view, float width, float height) {
        object.setBounds(object.getX(), object.getY(), Math.max(1f, width), Math.max(1f, height));
    }

    /** The mark of a coordinate that differs across the selection. */
    private static final float MIXED = (float) 2147483647L;

    /**
     * The position the objects share: {x, y} of the first, each replaced by the mixed mark
     * (Integer.MAX_VALUE) where another object lies one unit or more away on that axis.
     */
    public static float[] commonPosition(ISolidObject[] objects) {
        if (objects == null || objects.length == 0) {
            return new float[] { MIXED, MIXED };
        }
        float x = objects[0].getX(), y = objects[0].getY();
        for (int i = 1; i < objects.length; i++) {
            if (x != MIXED && Math.abs(objects[i].getX() - x) >= 1f) {
                x = MIXED;
            }
            if (y != MIXED && Math.abs(objects[i].getY() - y) >= 1f) {
                y = MIXED;
            }
        }
        return new float[] { x, y };
    }

    /**
     * The line gradient the objects share, read from each object's other-line attribute lib; see
     * sharedGradient for the slots.
     */
    public static Object[] gatherSharedProperties(ISolidObject[] objects) {
        return sharedGradient(objects, true);
    }

    /**
     * The fill gradient the objects share, read from each object's fill attribute lib; see
     * sharedGradient for the slots.
     */
    public static Object[] mergeSelectionAttributes(ISolidObject[] objects) {
        return sharedGradient(objects, false);
    }

    /**
     * The gradient the objects share, in the slot order of the gradient panel's state: 0 gradient
     * kind, 1 per-stop presets, 2 direction, 3 angle, 4 stop colours, 5 stop positions, 6 stop
     * scheme keys, 7 stop schemes, 8 stop transparencies. A kind, direction or angle that differs
     * across the objects reads -1; stops that differ leave slots 1 and 4 to 8 null, as for
     * objects without a gradient. Null when no object has an attribute table.
     */
    private static Object[] sharedGradient(ISolidObject[] objects, boolean line) {
        Object[] shared = null;
        if (objects == null) {
            return null;
        }
        for (ISolidObject o : objects) {
            AttrTable table = o == null ? null : o.getShareAttLib();
            if (table == null) {
                continue;
            }
            int row = o.getFillAttRow();
            int lib = line ? o.getLineOtherLib() : o.getFillAttLib();
            Object[] own = {
                    CellAttributes3.getShadingIndex(table, row, lib),
                    CellAttributes3.getPatternBits(table, row, lib),
                    CellAttributes3.getBorderWidth(table, row, lib),
                    CellAttributes3.getBorderOffset(table, row, lib),
                    CellAttributes3.getColorValues(table, row, lib),
                    CellAttributes3.getGradientPositions(table, row, lib),
                    CellAttributes3.getColorIndices(table, row, lib),
                    CellAttributes3.getSchemes(table, row, lib),
                    CellAttributes3.getTransparencies(table, row, lib) };
            if (shared == null) {
                shared = own;
                continue;
            }
            for (int k : new int[] { 0, 2, 3 }) {
                if (!shared[k].equals(own[k])) {
                    shared[k] = -1;
                }
            }
            if (!Arrays.deepEquals(new Object[] { shared[1], shared[4], shared[5], shared[6], shared[7], shared[8] },
                    new Object[] { own[1], own[4], own[5], own[6], own[7], own[8] })) {
                shared[1] = shared[4] = shared[5] = shared[6] = shared[7] = shared[8] = null;
            }
        }
        return shared;
    }

    /**
     * The line width (key -200 of the line attributes) that all the objects share, or -1 when
     * they hold different widths, when none is set, or when there are no objects.
     */
    public static float getCommonFloatAttr(AttrTable table, ISolidObject[] objects) {
        float common = -1.0F;
        boolean first = true;
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o == null) {
                    continue;
                }
                float width = ShapeBorderAttributes.getArrowScale(table, o.getLineAttRow(), o.getLineAttLib());
                if (first) {
                    common = width;
                    first = false;
                } else if (width != common) {
                    return -1.0F;
                }
            }
        }
        return common;
    }

    /** Whether the object is flipped one way only, so that it shows mirrored. */
    public static boolean isMirrored(ISolidObject object) {
        return object.isHorizontalFlip() != object.isVerticalFlip();
    }
}
