package app.clipboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import app.shape.connector.ConnectorShape2;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeUtils;
import game.commonkit.ObjectRenderUtil;

/**
 * Hit tests and outlines of drawing objects in view coordinates. Model shapes are brought into
 * the view by the zoom factors and the view offset (x * zoom + offset).
 */
public class HitTester {

    /** Width in pixels of the band around a line that still counts as a hit on it. */
    private static final float LINE_HIT_WIDTH = 6f;

    private static final BasicStroke hitStroke = new BasicStroke(LINE_HIT_WIDTH,
            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    private HitTester() {
    }

    /**
     * The index of the object in the array, compared by identity, or -1 when the object is null or
     * not in the array.
     */
    public static int indexOf(ISolidObject object, ISolidObject[] objects) {
        if (object == null || objects == null) {
            return -1;
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == object) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the view point (x, y) lies on the path of the object: within half the hit width of
     * its outline, or anywhere inside it when inside is true. The path is in model coordinates.
     */
    public static boolean isOnPath(ISolidObject object, Shape path, float x, float y,
                                   double zoomX, double zoomY, Point2D viewOffset, boolean inside) {
        if (object == null || path == null) {
            return false;
        }
        Shape viewPath = ObjectRenderUtil.transformShape(path, zoomX, zoomY, viewOffset);
        if (inside && viewPath.contains(x, y)) {
            return true;
        }
        return hitStroke.createStrokedShape(viewPath).contains(x, y);
    }

    /**
     * Adds the outline of the object, brought into the view by the zoom and the view location, to
     * the outlines drawn while the object is dragged, resized or rotated. Nothing is added without
     * a view.
     */
    public static void addOutline(ShapeView view, List outlines, ISolidObject object,
                                  double zoomX, double zoomY, Point2D viewLocation) {
        if (view == null || object == null) {
            return;
        }
        GeneralPath path = object.getFinalShirrShape();
        if (path != null) {
            outlines.add(ObjectRenderUtil.transformShapeWithFlag(path, zoomX, zoomY, viewLocation, true));
        }
    }

    /**
     * Moves and scales the objects together so that their common bounds fill the rectangle. A
     * width or height of zero or less keeps the present size in that direction, so only the
     * position changes. With updateConnectors the connectors ending on the objects are attached
     * again to their new connection points.
     */
    public static void resizeTo(ISolidObject[] objects, Rectangle2D rect, boolean updateConnectors) {
        if (objects == null || rect == null) {
            return;
        }
        Rectangle2D found = ObjectRenderUtil.getBoundsOfObjects(objects);
        if (found == null) {
            return;
        }
        Rectangle2D bounds = new Rectangle2D.Double(found.getX(), found.getY(), found.getWidth(), found.getHeight());
        double sx = rect.getWidth() > 0 && bounds.getWidth() > 0 ? rect.getWidth() / bounds.getWidth() : 1;
        double sy = rect.getHeight() > 0 && bounds.getHeight() > 0 ? rect.getHeight() / bounds.getHeight() : 1;
        for (ISolidObject object : objects) {
            if (object == null) {
                continue;
            }
            float x = (float) (rect.getX() + (object.getX() - bounds.getX()) * sx);
            float y = (float) (rect.getY() + (object.getY() - bounds.getY()) * sy);
            object.setBounds(x, y, (float) (object.getWidth() * sx), (float) (object.getHeight() * sy));
        }
        if (updateConnectors) {
            AttLibUtil.updateConnectedShapes(objects);
        }
    }

    /**
     * Whether the object is a single shape that turns by its own angle: not a group (a group
     * turns its members instead) and with a shape to draw. Such an object is drawn through an
     * image rendered at its rotation angle.
     */
    public static boolean isRotatable(ISolidObject object) {
        return object != null && !object.isGroup() && object.getShapeByPointer() != null;
    }

    /**
     * The objects of the array that may be rotated, groups included, in the order of the array;
     * null when none may. The same array gives the same objects, so angles read from them match
     * the objects again later.
     */
    public static ISolidObject[] getRotatableObjects(ISolidObject[] objects) {
        if (objects == null) {
            return null;
        }
        List<ISolidObject> found = new ArrayList<>();
        for (ISolidObject object : objects) {
            if (object != null && object.isCanRotate()) {
                found.add(object);
            }
        }
        return found.isEmpty() ? null : found.toArray(new ISolidObject[0]);
    }

    /**
     * The connectors attached to the objects that are not connectors themselves, each once.
     * Connectors inside a group and smart art connectors (node type 8) move with their owners
     * and are left out. With excludeSelected, connectors that are among the objects are left
     * out as well. Null when there are none.
     */
    public static ISolidObject[] collectRelated(ISolidObject[] objects, boolean excludeSelected) {
        if (objects == null) {
            return null;
        }
        List<ISolidObject> found = new ArrayList<>();
        for (ISolidObject object : objects) {
            if (object == null || ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
                continue;
            }
            Enumeration connectors = object.getConnector();
            if (connectors == null) {
                continue;
            }
            while (connectors.hasMoreElements()) {
                ISolidObject connector = (ISolidObject) connectors.nextElement();
                if (connector.getJalsaLio_NodeType() == 8 || connector.getGroup() != null
                        || found.contains(connector)
                        || (excludeSelected && indexOf(connector, objects) >= 0)) {
                    continue;
                }
                found.add(connector);
            }
        }
        return found.isEmpty() ? null : found.toArray(new ISolidObject[0]);
    }

    /**
     * Whether any of the objects is linked into a chain of text frames (has a previous or next
     * frame in its link).
     */
    public static boolean anyLinked(ISolidObject[] objects) {
        if (objects == null) {
            return false;
        }
        for (ISolidObject object : objects) {
            if (ObjectRenderUtil.isLinked(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What of the object lies under the point: 14 for the stroke of a line or connector, 13 for
     * the inside or outline of any other shape, or a group one of whose shapes is hit (that shape
     * goes into the cursor as its secondary object); -1 for a miss. pt is the point in model
     * coordinates, viewPoint the same point in the view. A hit is set into the cursor when there
     * is one. Handles are not looked at (see ShapeUtils.hitTestHandle).
     */
    public static int hitTest(IShapeMediator mediator, ISolidObject object, Point2D pt, Point2D viewPoint,
                              double scaleX, double scaleY, Point2D offset, ShapeCursor cursor) {
        if (object == null || viewPoint == null || !object.isVisible()) {
            return -1;
        }
        int part = -1;
        ISolidObject inner = null;
        if (object.isGroup()) {
            ISolidObject[] children = object.getObjects();
            for (int i = children == null ? -1 : children.length - 1; i >= 0 && part == -1; i--) {
                if (hitTest(mediator, children[i], pt, viewPoint, scaleX, scaleY, offset, null) != -1) {
                    part = 13;
                    inner = children[i];
                }
            }
        } else {
            int type = object.getShapeType();
            boolean line = ObjectRenderUtil.isLineShapeType(type) || ObjectRenderUtil.isConnectorType(type, true);
            if (isOnPath(object, object.getFinalShape(), (float) viewPoint.getX(), (float) viewPoint.getY(),
                    scaleX, scaleY, offset, !line)) {
                part = line ? 14 : 13;
            }
        }
        if (part != -1 && cursor != null) {
            cursor.setState(object, part, viewPoint instanceof Point ? (Point) viewPoint
                    : new Point((int) Math.round(viewPoint.getX()), (int) Math.round(viewPoint.getY())));
            cursor.setSecondaryObject(inner);
        }
        return part;
    }

    /**
     * Finds what lies under the view point among the objects (the model's current objects when
     * null), the topmost (last) first. Unless ctrlCopy (a press that copies the objects by their
     * body) a handle of one of the selected objects comes before any object. The cursor (a new
     * one when null) is cleared, then holds the object and the part hit, and is returned.
     */
    public static ShapeCursor hitTestObjects(IShapeMediator mediator, ShapeModel model, ISolidObject[] selected,
                                             double scaleX, double scaleY, Point2D offset, boolean flag,
                                             boolean ctrlCopy, boolean pressed, ShapeCursor cursor, Point point,
                                             ISolidObject[] objects) {
        if (cursor == null) {
            cursor = ShapeCursor.create(null, -1, null);
        }
        cursor.clear(point);
        if (point == null) {
            return cursor;
        }
        if (!ctrlCopy && selected != null) {
            ShapeView view = mediator.getView();
            for (int i = selected.length - 1; i >= 0; i--) {
                int handle = ShapeUtils.hitTestHandle(view, selected[i], point, scaleX, scaleY, offset);
                if (handle != -1) {
                    cursor.setState(selected[i], handle, point);
                    return cursor;
                }
            }
        }
        if (objects == null && model != null) {
            objects = model.getCurrentObjects();
        }
        Point2D pt = ShapeUtils.toModelPoint(point, scaleX, scaleY, offset);
        for (int i = objects == null ? -1 : objects.length - 1; i >= 0; i--) {
            if (hitTest(mediator, objects[i], pt, point, scaleX, scaleY, offset, cursor) != -1) {
                break;
            }
        }
        return cursor;
    }

    /**
     * As hitTestObjects over all current objects of the mediator's model, with its selection.
     */
    public static ShapeCursor hitTest(IShapeMediator mediator, double scaleX, double scaleY, Point2D offset,
                                      boolean flag, boolean ctrlCopy, boolean pressed, ShapeCursor cursor,
                                      Point point) {
        return hitTestObjects(mediator, mediator.getModel(), mediator.getSelectedObjects(), scaleX, scaleY,
                offset, flag, ctrlCopy, pressed, cursor, point, null);
    }

    /**
     * The object that an end of the connector being dragged would be attached to at the view
     * point: the topmost current object of the model, a group searched through to its shapes,
     * that has connection points and is under the point or has one of its connection points
     * there. Lines, connectors and the connector itself are passed over. Null when there is none.
     */
    public static ISolidObject findConnectTarget(ShapeModel model, ShapeView view, double scaleX, double scaleY,
                                                 Point2D offset, Point point, ISolidObject connector,
                                                 ConnectorShape2 shape, boolean start) {
        if (model == null || point == null) {
            return null;
        }
        return findConnectTarget(model.getCurrentObjects(), scaleX, scaleY, offset, point, connector);
    }

    private static ISolidObject findConnectTarget(ISolidObject[] objects, double scaleX, double scaleY,
                                                  Point2D offset, Point point, ISolidObject connector) {
        for (int i = objects == null ? -1 : objects.length - 1; i >= 0; i--) {
            ISolidObject object = objects[i];
            if (object == null || object == connector || !object.isVisible()) {
                continue;
            }
            if (object.isGroup()) {
                ISolidObject found = findConnectTarget(object.getObjects(), scaleX, scaleY, offset, point,
                        connector);
                if (found != null) {
                    return found;
                }
                continue;
            }
            int type = object.getShapeType();
            if (ObjectRenderUtil.isLineShapeType(type) || ObjectRenderUtil.isConnectorType(type, true)) {
                continue;
            }
            Point2D[] points = object.getFinalConnectPoint();
            if (points == null || points.length == 0) {
                continue;
            }
            if (isOnPath(object, object.getFinalShape(), point.x, point.y, scaleX, scaleY, offset, true)) {
                return object;
            }
            for (Point2D p : points) {
                Point2D v = ShapeUtils.modelToView(p, scaleX, scaleY, offset);
                if (Math.abs(v.getX() - point.x) <= LINE_HIT_WIDTH && Math.abs(v.getY() - point.y) <= LINE_HIT_WIDTH) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Marks the connection points of the object on the component, as small squares in XOR, while
     * a connector end is dragged over it. Nothing is drawn without an object or connection points.
     */
    public static void drawHighlight(Component component, ISolidObject object, double scaleX, double scaleY,
                                     Point2D offset) {
        Point2D[] points = object == null || component == null ? null : object.getFinalConnectPoint();
        if (points == null) {
            return;
        }
        Graphics g = component.getGraphics();
        if (g == null) {
            return;
        }
        try {
            g.setXORMode(component.getBackground() != null ? component.getBackground() : Color.white);
            g.setColor(Color.red);
            int size = ShapeUtils.HANDLE_SIZE;
            for (Point2D p : points) {
                if (p == null) {
                    continue;
                }
                Point2D v = ShapeUtils.modelToView(p, scaleX, scaleY, offset);
                g.fillRect((int) Math.round(v.getX()) - size, (int) Math.round(v.getY()) - size, 2 * size, 2 * size);
            }
        } finally {
            g.dispose();
        }
    }
}
