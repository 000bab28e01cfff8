package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;

import app.shape.attr.ShadowAttributes;

import app.style2.TextEditUtil;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests on the kind of a drawing object (chart, OLE object, form control, text object), the
 * outline of a shape as flat coordinate data, and the turns that take a point between an object's
 * own unturned frame and the model, where the object and its enclosing groups are turned.
 */
public class ObjectFilters {

	/** Object type of an embedded chart. */
	public static final int TYPE_CHART = 3;

	/** Object type of a form control. */
	public static final int TYPE_CONTROL = 8;

	/** Object type of a linked chart. */
	public static final int TYPE_LINKED_CHART = 14;

	/** Object type of an OLE object. */
	public static final int TYPE_OLE = 35;

	private ObjectFilters() {
	}

	/** Whether the object is a chart, embedded or linked. */
	public static boolean isChart(ISolidObject object) {
		return object != null && (object.getObjectType() == TYPE_CHART || object.getObjectType() == TYPE_LINKED_CHART);
	}

	/** Whether the object is an OLE object. */
	public static boolean isOleObject(ISolidObject object) {
		return object != null && object.getObjectType() == TYPE_OLE;
	}

	/** Whether the object is a form control. */
	public static boolean isFormControl(ISolidObject object) {
		return object != null && object.getObjectType() == TYPE_CONTROL;
	}

	/** Whether the object is a text box: a text object holding text content. */
	public static boolean isTextObject(ISolidObject object) {
		return TextEditUtil.isTextObject(object);
	}

	/** Whether the object's shadow attribute set switches a shadow on. */
	public static boolean hasShadow(ISolidObject object) {
		return object != null
				&& ShadowAttributes.hasShadow(object.getShareAttLib(), object.getShadowAttRow(), object.getShadowAttLib());
	}

	/**
	 * Whether a format change reaches the object's own drawn shape: the object may be formatted,
	 * has a shape of its own, and is no chart, OLE object or form control (which draw their content
	 * themselves).
	 */
	public static boolean isFilterable(ISolidObject object) {
		return object != null && object.isCanFormat() && object.getShapeByPointer() != null
				&& !isChart(object) && !isOleObject(object) && !isFormControl(object);
	}

	/**
	 * The coordinates of the shape's outline, as its path iterator gives them through the
	 * transform (none where null): each segment adds its points (one for a move or a line, two for
	 * a quadratic, three for a cubic, none for a close) to the returned array and its segment kind
	 * to types.
	 */
	public static float[] getPathData(Shape shape, AffineTransform at, List<Integer> types) {
		float[] coords = new float[6];
		float[] data = new float[64];
		int size = 0;
		for (PathIterator it = shape.getPathIterator(at); !it.isDone(); it.next()) {
			int kind = it.currentSegment(coords);
			int count;
			switch (kind) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				count = 2;
				break;
			case PathIterator.SEG_QUADTO:
				count = 4;
				break;
			case PathIterator.SEG_CUBICTO:
				count = 6;
				break;
			default:
				count = 0;
				break;
			}
			if (size + count > data.length) {
				float[] grown = new float[Math.max(data.length * 2, size + count)];
				System.arraycopy(data, 0, grown, 0, size);
				data = grown;
			}
			System.arraycopy(coords, 0, data, size, count);
			size += count;
			if (types != null) {
				types.add(kind);
			}
		}
		float[] result = new float[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	/**
	 * The point turned about the object's centre by the object's turn as seen; with groups, then
	 * also by each enclosing group, innermost outward.
	 */
	public static Point2D rotatePoint(Point2D p, ISolidObject object, boolean groups) {
		Point2D result = ShapeUtils.rotatePoint(p, object, true);
		if (groups) {
			for (Object group = object.getGroup(); group instanceof ISolidObject; group = ((ISolidObject) group).getGroup()) {
				result = ShapeUtils.rotatePoint(result, (ISolidObject) group, true);
			}
		}
		return result;
	}

	/**
	 * The model point taken back into the object's unturned frame: the turns of the enclosing
	 * groups (with groups, outermost first) and then the object's own are undone.
	 */
	public static Point2D toObjectPoint(Point2D p, ISolidObject object, boolean groups) {
		Point2D result = p;
		if (groups) {
			List<ISolidObject> chain = new ArrayList<>();
			for (Object group = object.getGroup(); group instanceof ISolidObject; group = ((ISolidObject) group).getGroup()) {
				chain.add((ISolidObject) group);
			}
			for (int i = chain.size() - 1; i >= 0; i--) {
				result = ShapeUtils.rotatePoint(result, chain.get(i), false);
			}
		}
		return ShapeUtils.rotatePoint(result, object, false);
	}

	/** The rectangle grown by the margin on every side. */
	public static Rectangle2D inflate(Rectangle2D bounds, double margin) {
		return new Rectangle2D.Double(bounds.getX() - margin, bounds.getY() - margin,
				bounds.getWidth() + 2 * margin, bounds.getHeight() + 2 * margin);
	}
}
