package ruler;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.clipboard.SelectionEvent;
import app.shape.GroupShape;
import app.shape.edit.ShapeUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A coordinate system shape (object type 27) for function graphs: a frame whose children are
 * its two axes (Ruler shapes, horizontal and vertical) and the curves drawn in it. The axes
 * cross at the origin, the centre of the frame; the curves are placed relative to the origin.
 */
public class CoordinateSystem extends GroupShape {

	/** Hit-test result for the horizontal axis. */
	private static final int HIT_X_AXIS = 31;
	/** Hit-test result for the vertical axis. */
	private static final int HIT_Y_AXIS = 32;
	/** How far (view pixels) from an axis line a point still hits the axis. */
	private static final double AXIS_TOLERANCE = 3.0;

	public CoordinateSystem() {
		this.setObjectType(27);
	}

	/**
	 * The axis of the system: the child ruler laid out horizontally (x axis) or vertically
	 * (y axis); null when the system has no such child.
	 */
	public Ruler getAxis(boolean xAxis) {
		ISolidObject[] children = getDirectChild();
		if (children == null) {
			return null;
		}
		int orientation = xAxis ? 0 : 1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Ruler && ((Ruler) children[i]).getOrientation() == orientation) {
				return (Ruler) children[i];
			}
		}
		return null;
	}

	/** The distance between the labelled ticks of the x axis. */
	public float getXSpacing() {
		return getAxis(true).getLabelSpacing();
	}

	/** The distance between the labelled ticks of the y axis. */
	public float getYSpacing() {
		return getAxis(false).getLabelSpacing();
	}

	/** Sets the distance between the labelled ticks of the x axis and of the y axis. */
	public void setSpacing(float xSpacing, float ySpacing) {
		getAxis(true).setLabelSpacing(xSpacing);
		getAxis(false).setLabelSpacing(ySpacing);
	}

	/** The point (model coordinates) where the axes cross: the centre of the frame. */
	@Override
	public Point2D.Float getOrigin() {
		return new Point2D.Float(getX() + getWidth() / 2f, getY() + getHeight() / 2f);
	}

	/** The selected children (axes and curves), or null when none is selected. */
	@Override
	public ISolidObject[] getSelectedObjects() {
		ISolidObject[] children = getDirectChild();
		if (children == null) {
			return null;
		}
		ArrayList<ISolidObject> selected = new ArrayList<ISolidObject>();
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null && children[i].isSelected()) {
				selected.add(children[i]);
			}
		}
		return selected.isEmpty() ? null : selected.toArray(new ISolidObject[selected.size()]);
	}

	/**
	 * Moves the whole system by the given amounts; the curves keep their place relative to the
	 * origin, so only the frame is moved.
	 */
	public void moveBy(float dx, float dy) {
		notifyFlag(true);
		try {
			moveByValue(dx, dy, dx, dy, 0);
		} finally {
			notifyFlag(false);
		}
	}

	/**
	 * Puts the system among the shapes of the mediator's model, so that its view shows it; the
	 * caller keeps the undo of the change itself.
	 */
	public void addToView(IShapeMediator mediator) {
		mediator.getModel().addObject(this);
	}

	/** Reverses the direction of both axes and tells the shape model of the change. */
	public void flipAxes(IShapeMediator mediator) {
		Ruler x = getAxis(true);
		Ruler y = getAxis(false);
		if (x != null) {
			x.setReversed2(!x.isReversed2());
		}
		if (y != null) {
			y.setReversed2(!y.isReversed2());
		}
		mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), this));
	}

	/**
	 * Tests a point against the axes: the x axis is the horizontal line through the origin, the
	 * y axis the vertical one, both across the frame.
	 *
	 * @param pt the point in model coordinates
	 * @param viewPt the same point in view coordinates
	 * @param dx the horizontal scale from model to view
	 * @param dy the vertical scale from model to view
	 * @param offset the scroll offset of the view
	 * @return 31 for the x axis, 32 for the y axis, -1 when neither is hit
	 */
	public int hitTestAxis(Point2D pt, Point2D viewPt, double dx, double dy, Point2D offset) {
		Point2D origin = ShapeUtils.modelToView(getOrigin(), dx, dy, offset);
		Point2D topLeft = ShapeUtils.modelToView(new Point2D.Float(getX(), getY()), dx, dy, offset);
		Point2D bottomRight = ShapeUtils.modelToView(new Point2D.Float(getX2(), getY2()), dx, dy, offset);
		double left = Math.min(topLeft.getX(), bottomRight.getX());
		double right = Math.max(topLeft.getX(), bottomRight.getX());
		double top = Math.min(topLeft.getY(), bottomRight.getY());
		double bottom = Math.max(topLeft.getY(), bottomRight.getY());
		double vx = viewPt.getX();
		double vy = viewPt.getY();
		if (getAxis(true) != null && Math.abs(vy - origin.getY()) <= AXIS_TOLERANCE
				&& vx >= left && vx <= right) {
			return HIT_X_AXIS;
		}
		if (getAxis(false) != null && Math.abs(vx - origin.getX()) <= AXIS_TOLERANCE
				&& vy >= top && vy <= bottom) {
			return HIT_Y_AXIS;
		}
		return -1;
	}
}
