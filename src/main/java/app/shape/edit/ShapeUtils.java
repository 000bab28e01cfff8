package app.shape.edit;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.clipboard.HitTester;
import app.media.MediaObject2;
import app.shape.GroupShape;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * What the shape editing code shares: the flags that hold back refreshes while many shapes
 * change, the views in the middle of a drag or a popup, a pool of scratch points, and the
 * conversions between the model (points) and a view (pixels: model times the view scale plus the
 * view's offset). The static methods of the common kit's ShapeUtils, which it extends, are
 * reached through this class too.
 */
public class ShapeUtils extends emo.commonkit.image.ShapeUtils {

	/** While set, a changed shape does not refresh its view. */
	public static boolean suppressRefresh;
	/** While set, a changed shape does not repaint its view. */
	public static boolean suppressRepaint;
	/** While set, a changed shape does not lay out its text. */
	public static boolean suppressLayout;
	/** Set while pasted shapes are set up after they were cloned. */
	public static boolean pasting;
	/** Set in documents where only some kinds of object may be edited. */
	public static boolean restrictedFlag;
	/** While set, shapes are painted even when their view is held back. */
	public static boolean forcePaint;
	/** While set, a moved shape keeps the anchor bounds it was given. */
	public static boolean forceAnchorBounds;

	/** The view whose popup menu is open, or null. */
	public static ShapeView popupView;
	/** The view in which a drag started, or null. */
	public static ShapeView activeView;
	/** The view whose shape text is being edited, or null. */
	public static ShapeView editorView;
	/** The handler of the drag going on, or null. */
	public static Object dragHandler;

	/** Half the side of a selection handle, in pixels. */
	public static final int HANDLE_SIZE = 3;
	/** The side of a selection handle, in pixels. */
	public static int handleSize = 2 * HANDLE_SIZE;
	/** How far outside a shape its handles may be hit, in pixels. */
	public static int handleMargin = 4;
	/** The dashed line of a selected shape's outline. */
	public static final Stroke SELECTION_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
			10, new float[] {3, 3}, 0);
	public static Stroke outlineStroke = SELECTION_STROKE;

	private static final int POOL_SIZE = 64;
	private static final ArrayDeque<Point2D> POINTS = new ArrayDeque<>();

	// ---- scratch points ----

	/** A point to use for a while and give back with {@link #recyclePoint}. */
	public static synchronized Point2D obtainPoint() {
		Point2D p = POINTS.poll();
		return p != null ? p : new Point2D.Double();
	}

	/** Gives a point back to the pool; it must not be used afterwards. */
	public static synchronized void recyclePoint(Point2D p) {
		if (p instanceof Point2D.Double && POINTS.size() < POOL_SIZE) {
			p.setLocation(0, 0);
			POINTS.push(p);
		}
	}

	// ---- model and view ----

	/** The model point of a view point. */
	public static Point2D toModelPoint(Point2D p, double scaleX, double scaleY, Point2D offset) {
		double ox = offset == null ? 0 : offset.getX();
		double oy = offset == null ? 0 : offset.getY();
		return new Point2D.Double((p.getX() - ox) / scaleX, (p.getY() - oy) / scaleY);
	}

	/** The view point of a model point. */
	public static Point2D modelToView(Point2D p, double scaleX, double scaleY, Point2D offset) {
		double ox = offset == null ? 0 : offset.getX();
		double oy = offset == null ? 0 : offset.getY();
		return new Point2D.Double(p.getX() * scaleX + ox, p.getY() * scaleY + oy);
	}

	/** The model shape of a view shape (a clip, say). */
	public static Shape toModelShape(Shape shape, double scaleX, double scaleY, Point2D offset) {
		AffineTransform t = new AffineTransform();
		t.scale(1 / scaleX, 1 / scaleY);
		if (offset != null) {
			t.translate(-offset.getX(), -offset.getY());
		}
		return t.createTransformedShape(shape);
	}

	// ---- rotation ----

	/** The shape turned about the centre by the angle in degrees, clockwise on the screen. */
	public static Shape rotate(Shape shape, double degrees, Point2D center) {
		return AffineTransform.getRotateInstance(Math.toRadians(degrees), center.getX(), center.getY())
				.createTransformedShape(shape);
	}

	/** The point turned about the centre by the angle in degrees, clockwise on the screen. */
	public static Point2D rotatePoint(Point2D center, Point2D p, double degrees) {
		return AffineTransform.getRotateInstance(Math.toRadians(degrees), center.getX(), center.getY())
				.transform(p, null);
	}

	/**
	 * The point turned about the centre of the shape by the shape's turn as seen (forward), or
	 * back from it.
	 */
	public static Point2D rotatePoint(Point2D p, ISolidObject shape, boolean forward) {
		Point2D.Double center = new Point2D.Double((shape.getX() + shape.getX2()) / 2, (shape.getY() + shape.getY2()) / 2);
		double angle = shape.getViewRotateAngle();
		return rotatePoint(center, p, forward ? angle : -angle);
	}

	/** The corner (x, y) turned about (cx, cy) by the angle in degrees. */
	public static Point2D rotateCorner(double cx, double cy, double x, double y, float degrees) {
		return rotatePoint(new Point2D.Double(cx, cy), new Point2D.Double(x, y), degrees);
	}

	/** As rotate; without a centre the shape turns about the centre of its bounds. */
	public static Shape rotateShape(Shape shape, float degrees, Point2D center) {
		if (center == null) {
			Rectangle2D r = shape.getBounds2D();
			center = new Point2D.Double(r.getCenterX(), r.getCenterY());
		}
		return rotate(shape, degrees, center);
	}

	// ---- handles ----

	/**
	 * The handle of a shape under a view point, or -1 when none is there. The handles are those
	 * drawn on a selected shape: the two ends of a line (2 the start, 1 the end) or of a
	 * connector (8 the start, 9 the end);
	 * else the resize handles 0 to 7 (the corners top left, top right, bottom left and bottom
	 * right, then the middles of the top, bottom, left and right sides) and the rotation handles
	 * 10, 20, 30 and 40 at the points getRotatePoint gives. A morph point k of the geometry is
	 * handle 100 * (k + 1) and is tried first. A handle is hit within its half side and one pixel.
	 */
	public static int hitTestHandle(ShapeView view, ISolidObject object, Point pt, double scaleX, double scaleY,
			Point2D offset) {
		if (object == null || pt == null) {
			return -1;
		}
		double tolX = (HANDLE_SIZE + 1) / scaleX;
		double tolY = (HANDLE_SIZE + 1) / scaleY;
		Point2D model = toModelPoint(pt, scaleX, scaleY, offset);
		Point2D local = ObjectFilters.toObjectPoint(model, object, true);
		IBaseShape shape = object.isGroup() ? null : object.getShapeByPointer();
		if (shape != null) {
			Point2D[] morph = shape.getMorphPoint();
			for (int k = 0; morph != null && k < morph.length; k++) {
				if (morph[k] != null && near(local, morph[k].getX(), morph[k].getY(), tolX, tolY)) {
					return 100 * (k + 1);
				}
			}
			int type = object.getShapeType();
			boolean line = ObjectRenderUtil.isLineShapeType(type);
			if (line || ObjectRenderUtil.isConnectorType(type, true)) {
				if (near(local, shape.getStartX(), shape.getStartY(), tolX, tolY)) {
					return line ? 2 : 8;
				}
				if (near(local, shape.getEndX(), shape.getEndY(), tolX, tolY)) {
					return line ? 1 : 9;
				}
				return -1;
			}
		}
		double x1 = Math.min(object.getX(), object.getX2());
		double x2 = Math.max(object.getX(), object.getX2());
		double y1 = Math.min(object.getY(), object.getY2());
		double y2 = Math.max(object.getY(), object.getY2());
		double cx = (x1 + x2) / 2;
		double cy = (y1 + y2) / 2;
		double[][] resize = { { x1, y1 }, { x2, y1 }, { x1, y2 }, { x2, y2 }, { cx, y1 }, { cx, y2 }, { x1, cy },
				{ x2, cy } };
		for (int i = 0; i < resize.length; i++) {
			if (near(local, resize[i][0], resize[i][1], tolX, tolY)) {
				return i;
			}
		}
		if (object.isCanRotate()) {
			Point2D[] rotate = object.getRotatePoint();
			for (int k = 0; rotate != null && k < rotate.length; k++) {
				if (rotate[k] != null && near(model, rotate[k].getX(), rotate[k].getY(), tolX, tolY)) {
					return 10 * (k + 1);
				}
			}
		}
		return -1;
	}

	private static boolean near(Point2D p, double x, double y, double tolX, double tolY) {
		return Math.abs(p.getX() - x) <= tolX && Math.abs(p.getY() - y) <= tolY;
	}

	// ---- path segments ----

	/**
	 * Makes a cubic segment of a line (kind 1) or a quadratic segment (kind 3) that starts at
	 * (x0, y0): on entry coords holds the segment's points as a path iterator gives them (the end
	 * point; the control point and the end point), on return its two control points and its end.
	 */
	public static void toCubic(int kind, float x0, float y0, float[] coords) {
		if (kind == 3) {
			float qx = coords[0], qy = coords[1], x1 = coords[2], y1 = coords[3];
			coords[0] = x0 + 2f / 3f * (qx - x0);
			coords[1] = y0 + 2f / 3f * (qy - y0);
			coords[2] = x1 + 2f / 3f * (qx - x1);
			coords[3] = y1 + 2f / 3f * (qy - y1);
			coords[4] = x1;
			coords[5] = y1;
		} else {
			float x1 = coords[0], y1 = coords[1];
			coords[0] = x0 + (x1 - x0) / 3f;
			coords[1] = y0 + (y1 - y0) / 3f;
			coords[2] = x0 + 2f * (x1 - x0) / 3f;
			coords[3] = y0 + 2f * (y1 - y0) / 3f;
			coords[4] = x1;
			coords[5] = y1;
		}
	}

	// ---- selection ----

	/** Whether the object is one of the objects selected in the view (by its mediator). */
	public static boolean isSelectedInView(ShapeView view, ISolidObject object) {
		if (object == null || view == null || view.getMediator() == null) {
			return false;
		}
		return HitTester.indexOf(object, view.getMediator().getSelectedObjects()) >= 0;
	}

	/** Whether the view is editing the object (its text or content is open in the view). */
	public static boolean isActiveInView(ShapeView view, ISolidObject object) {
		return view != null && object != null && view.isEditing() && view.getEditObject() == object;
	}

	/**
	 * Whether the view is cropping a picture (picture clip mode) and the object is the selected
	 * crop frame, whose picture the mediator holds as its picture object.
	 */
	public static boolean isClipPicture(ShapeView view, ISolidObject object) {
		return view != null && view.isPictureClip() && isSelectedInView(view, object);
	}

	// ---- groups and contents ----

	/**
	 * The colour the shape is filled with (its fill attributes' colour, -229), or null when its
	 * fill stores none.
	 */
	public static Color getFillColor(ISolidObject shape) {
		return shape == null ? null
				: CellAttributes3.getFillColor(shape.getShareAttLib(), shape.getFillAttRow(), shape.getPaintFillLib());
	}

	/** The shapes of group, or null when it is no group. */
	public static ISolidObject[] getGroupChildren(ISolidObject group) {
		return group != null && group.isGroup() ? group.getObjects() : null;
	}

	/**
	 * Whether shape is a connector: a shape type from 32 to 40 (ObjectRenderUtil.isConnectorType
	 * without the angled types), as the print and edit code sorts connectors out.
	 */
	public static boolean isConnectorObject(ISolidObject shape) {
		return shape != null && ObjectRenderUtil.isConnectorType(shape.getShapeType(), false);
	}

	/**
	 * Whether any of the objects is a connector (see isConnectorObject); such shapes take only
	 * solid lines.
	 */
	public static boolean containsConnector(ISolidObject[] objects) {
		if (objects != null) {
			for (ISolidObject object : objects) {
				if (isConnectorObject(object)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether any of the objects is a line shape (shape type 0 or 20, ObjectRenderUtil.isLineShapeType);
	 * such shapes take only solid lines.
	 */
	public static boolean containsLineShape(ISolidObject[] objects) {
		if (objects != null) {
			for (ISolidObject object : objects) {
				if (object != null && ObjectRenderUtil.isLineShapeType(object.getShapeType())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The members a composite shape stands for: the ones selected inside it, else all of them (as
	 * the sheet's shape text operations expand a composite); null when shape is no composite.
	 */
	public static ISolidObject[] expandComposite(ISolidObject shape) {
		if (shape == null || !shape.isComposite()) {
			return null;
		}
		ISolidObject[] children = shape.getSelectedObjects();
		return children != null ? children : shape.getObjects();
	}

	/** The group that holds shape, or null when it stands on its own. */
	public static GroupShape getContainer(ISolidObject shape) {
		Object parent = shape == null ? null : shape.getParentObject();
		return parent instanceof GroupShape ? (GroupShape) parent : null;
	}

	/**
	 * Whether shape (not a group) draws arrow heads on its outline, so that a change to its arrows
	 * must rebuild the cached outline.
	 */
	public static boolean layoutTop(ISolidObject shape) {
		IBaseShape geometry = shape == null || shape.isGroup() ? null : shape.getShapeByPointer();
		return geometry != null && geometry.hasArrow();
	}

	/** Whether shape holds a sound or video clip. */
	public static boolean isMediaObject(ISolidObject shape) {
		return shape != null && shape.getDataByPointer() instanceof MediaObject2;
	}

	/**
	 * Whether the 3-D format applies to shape: it is not a picture or OLE object, a chart or smart
	 * art, the objects the 3-D tool bar leaves out.
	 */
	public static boolean isEligible(ISolidObject shape) {
		return shape != null && (ShapeToolbarState.getObjectCategoryFlags(null, shape) & (1 | 2 | 8)) == 0;
	}

	/**
	 * The author an ink mark's alternative text names: ShapeMouseHandler writes it as
	 * "时间:date\n作者:user\n", and this is the text of the "作者:" line, trimmed. Null when the
	 * text is null or holds no such line.
	 */
	public static String normalizeAuthor(String alternativeText) {
		if (alternativeText == null) {
			return null;
		}
		int start = alternativeText.indexOf("作者:");
		if (start < 0) {
			return null;
		}
		start += "作者:".length();
		int end = alternativeText.indexOf('\n', start);
		return (end < 0 ? alternativeText.substring(start) : alternativeText.substring(start, end)).trim();
	}

	// ---- bounds and refresh ----

	/** The rectangle r in view coordinates: scaled, then moved by offset (none when null). */
	private static Rectangle2D toViewRect(Rectangle2D r, double scaleX, double scaleY, Point2D offset) {
		if (r == null) {
			return null;
		}
		double ox = offset == null ? 0 : offset.getX();
		double oy = offset == null ? 0 : offset.getY();
		return new Rectangle2D.Double(r.getX() * scaleX + ox, r.getY() * scaleY + oy,
				r.getWidth() * scaleX, r.getHeight() * scaleY);
	}

	/** The bounds of the object's outline as drawn (rotation included), in view coordinates. */
	public static Rectangle2D getBounds(ISolidObject object, double scaleX, double scaleY, Point2D offset) {
		Shape outline = object.getRealTextSize();
		Rectangle2D r = outline != null ? outline.getBounds2D() : object.getTextSize();
		return toViewRect(r, scaleX, scaleY, offset);
	}

	/** The object's own frame (its text size rectangle), in view coordinates. */
	public static Rectangle2D getTextBounds(ISolidObject object, double scaleX, double scaleY, Point2D offset) {
		return toViewRect(object.getTextSize(), scaleX, scaleY, offset);
	}

	/**
	 * Brings the object up to date after its place or size was set: its bounds are marked changed
	 * and its content is laid out again for the new size.
	 */
	public static void refreshObject(ISolidObject object) {
		if (object == null || suppressRefresh) {
			return;
		}
		object.setShowBoundsChanged(true);
		object.resetContentSize();
	}

	/**
	 * An undoable record of the connectors attached to the objects (their ends, bends and
	 * targets) as they stand now; undoing it swaps that state back in. Null when no connector
	 * is attached to any of them.
	 */
	public static ConnectorStateAction saveConnectorState(ISolidObject[] objects) {
		ISolidObject[] connectors = HitTester.collectRelated(objects, false);
		return connectors == null ? null : new ConnectorStateAction(connectors);
	}

	/** The rotation angle of each object, in array order. */
	public static float[] getRotateAngles(ISolidObject[] objects) {
		float[] angles = new float[objects == null ? 0 : objects.length];
		for (int i = 0; i < angles.length; i++) {
			angles[i] = objects[i] == null ? 0f : objects[i].getRotateAngle();
		}
		return angles;
	}

	/** Refreshes each object of the array (see refreshObject). */
	public static void refreshObjects(ISolidObject[] objects) {
		if (objects == null) {
			return;
		}
		for (ISolidObject object : objects) {
			refreshObject(object);
		}
	}

	/**
	 * The outline of a shape flattened into polygons: one float[n][2] array of points for each
	 * subpath, in path order.
	 *
	 * @param flatness the largest distance the polygon may keep from the curves
	 * @param at a transform applied to the points, or null
	 * @param dropClosing whether a last point that repeats the first one of its subpath is left out
	 */
	public static ArrayList<float[][]> toPolygonPoints(Shape shape, float flatness, AffineTransform at,
			boolean dropClosing) {
		ArrayList<float[][]> polygons = new ArrayList<float[][]>();
		if (shape == null) {
			return polygons;
		}
		ArrayList<float[]> points = new ArrayList<float[]>();
		float[] coords = new float[6];
		for (PathIterator it = shape.getPathIterator(at, flatness); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO && !points.isEmpty()) {
				polygons.add(toPolygon(points, dropClosing));
				points.clear();
			}
			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
				points.add(new float[] { coords[0], coords[1] });
			}
		}
		if (!points.isEmpty()) {
			polygons.add(toPolygon(points, dropClosing));
		}
		return polygons;
	}

	private static float[][] toPolygon(ArrayList<float[]> points, boolean dropClosing) {
		int n = points.size();
		float[] first = points.get(0);
		float[] last = points.get(n - 1);
		if (dropClosing && n > 1 && first[0] == last[0] && first[1] == last[1]) {
			n--;
		}
		return points.subList(0, n).toArray(new float[n][]);
	}
}
