/*
 * Keeps the geometry of a connector from a start point to an end point, each optionally snapped to
 * a connection point of an aim shape, and draws it as a straight line, an elbow of axis-aligned
 * legs or a chain of cubic curves. Bend points sit in morphPoints beside an adjustments array
 * holding each point's offset from the start scaled against the span, so moves, flips and loading
 * can rebuild them. getShape works lazily: dirty reruns computePoints, pointsDirty realigns points
 * and pathDirty lets updateDirections refresh firstDirection from angle. commitTo folds pending
 * flips and rotation in.
 */
package app.shape.connector;

import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import app.clipboard.ShapeFactory;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.layout4.JalsaLioUtil;
import app.jalsalio.style.PresetGeometry;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Connector line (straight, elbow or curved) between a start aim and an end
 * aim shape.
 */
public class ConnectorShape2 extends ConnectorBase {


	/**
	 * One of TYPE_STRAIGHT, TYPE_ELBOW or TYPE_CURVED. The field is transient, so Java
	 * serialization skips it; initData derives it again from the stored shape type (32 straight,
	 * 33 to 36 elbow, 37 to 40 curved).
	 */
	private transient int connectorType;
	/**
	 * Parity picks the axis of the first leg: even means the path first runs along x toward the
	 * first bend point's x, odd means it first runs along y. Each following point alternates the
	 * axis. getBytes stores this value after the base bytes.
	 */
	private int firstDirection;

	public static final int TYPE_STRAIGHT = 0;

	public static final int TYPE_ELBOW = 1;

	public static final int TYPE_CURVED = 2;

	public ConnectorShape2() {
		this(TYPE_STRAIGHT);
	}

	/**
	 * Stores the type and derives shapeType before enabling the text box. The bend-point count
	 * that updateShapeType adds comes from whatever morphPoints holds at this moment.
	 */
	public ConnectorShape2(int connectorType) {
		super();
		this.connectorType = connectorType;
		updateShapeType(connectorType);
		this.setTextBoxEnabled(true);
	}

	/**
	 * Straight is always 32; elbow is 33 plus the bend-point count and curved is 37 plus the
	 * count. For example, an elbow with 2 points gets 35. initData maps 33 to 36 back to elbow and
	 * 37 to 40 back to curved, so counts from 0 to 3 survive a round trip. Any other connectorType
	 * leaves shapeType unchanged.
	 */
	private void updateShapeType(int connectorType) {

		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		if (connectorType == TYPE_STRAIGHT) {
			shapeType = 32;
		} else if (connectorType == TYPE_ELBOW) {
			shapeType = 33 + tempInt;
		} else if (connectorType == TYPE_CURVED) {
			shapeType = 37 + tempInt;
		}
	}


	/**
	 * Delegates with dirty set to true, so the next getShape also reruns computePoints.
	 */
	@Override
	public void setType(int type) {
		this.setConnectorType(type, true);
	}

	/**
	 * Returns at once when the type is unchanged, so no flags are raised. The dirty argument lets
	 * a caller switch the type without forcing a recomputation of the bend points. Either way the
	 * change flag is set, so the path is rebuilt on the next getShape.
	 */
	public void setConnectorType(int connectorType, boolean dirty) {

		if (this.connectorType != connectorType) {
			this.connectorType = connectorType;
			updateShapeType(connectorType);
			this.dirty = dirty;
			setChanged(true);
		}
	}


	/**
	 * Uses the same numbering as updateShapeType but reads the current morphPoints length on each
	 * call. This reflects points added or removed after the type was set. commitTo and
	 * connectNearestPoints push this value into the shape. Any type other than straight or elbow
	 * falls into the curved numbering.
	 */
	@Override
	public int getType() {

		if (connectorType == TYPE_STRAIGHT) {
			return 32;
		} else {
			int tempInt = morphPoints == null ? 0 : morphPoints.length;
			if (connectorType == TYPE_ELBOW) {
				return 33 + tempInt;
			} else {
				return 37 + tempInt;
			}
		}
	}


	/**
	 * Moves smaller than the isNearZero tolerance on both axes are ignored, so no flag changes. A
	 * real move marks the points and the direction for recomputation. updateStartAim passes
	 * needUpdate false when it snaps the start, which keeps setStartPos and onStartAimChanged from
	 * calling each other without end.
	 */
	@Override
	public void setStartPos(float x, float y, boolean needUpdate) {

		if (!isNearZero(startX - x) || !isNearZero(startY - y)) {
			startX = x;
			startY = y;
			dirty = true;
			pathDirty = true;
			if (needUpdate)
				onStartAimChanged();
			setChanged(true);
		}
	}


	/**
	 * Mirrors setStartPos for the end point but raises only dirty, not pathDirty. The direction
	 * refresh for the end comes from updateEndAim or from computePoints comparing endDirection.
	 */
	@Override
	public void setEndPos(float x, float y, boolean needUpdate) {

		if (!isNearZero(endX - x) || !isNearZero(endY - y)) {
			endX = x;
			endY = y;
			dirty = true;
			if (needUpdate)
				onEndAimChanged();
			setChanged(true);
		}
	}


	@Override
	public void onStartAimChanged() {
		updateStartAim(true);
	}


	/**
	 * Snaps the start point to one of the start aim's connection points. With
	 * needUpdateAimConnection the index is searched again from the current start position, with
	 * the old index as a hint. Otherwise the stored index is kept, and the caller must make sure
	 * it is still inside the array. Non-straight connectors also take angle from the connection
	 * angle plus the aim's total rotation. Without an aim the index becomes -1.
	 */
	public void updateStartAim(boolean needUpdateAimConnection) {

		ISolidObject startAim = getStartAim();
		if (startAim != null) {
			Point2D[] startAimPoints = getConnectionPoints(startAim, true);

			if (needUpdateAimConnection) {
				startIndex = ConnectorBase.nearestPointIndex(startX,
						startY, startAimPoints, startIndex);
			}

			if (startIndex >= 0) {
				Point2D pt = startAimPoints[startIndex];
				setStartPos((float) pt.getX(), (float) pt.getY(), false);

				if (connectorType != TYPE_STRAIGHT) {
					angle = getConnectionAngle(startAim, true, startIndex)
							+ startAim.getTotalAngle();

					pathDirty = true;
				}
			}
		} else {
			startIndex = -1;
		}
	}


	@Override
	public void onEndAimChanged() {
		updateEndAim(true);
	}


	/**
	 * Snaps the end point like updateStartAim. The angle is then turned by 90 so that the first
	 * leg usually follows the longer side of the span. For example, a connection angle of 90 on an
	 * unrotated aim with w=100 and h=20 lies in the band from 45 to 135, and w >= h adds 90 to
	 * give 180, which updateDirections turns into a horizontal first leg.
	 */
	public void updateEndAim(boolean needUpdateAimConnection) {

		ISolidObject endAim = getEndAim();
		if (endAim != null) {
			Point2D[] endAimPoints = getConnectionPoints(endAim, false);

			if (needUpdateAimConnection) {
				endIndex = ConnectorBase.nearestPointIndex(endX, endY,
						endAimPoints, endIndex);
			}

			if (endIndex >= 0) {
				Point2D pt = endAimPoints[endIndex];
				setEndPos((float) pt.getX(), (float) pt.getY(), false);

				if (connectorType != TYPE_STRAIGHT) {
					endAim.getShapeByPointer();
					float w = Math.abs(endX - startX);
					float h = Math.abs(endY - startY);
					angle = getConnectionAngle(endAim, false, endIndex)
							+ endAim.getTotalAngle();

					if ((angle >= 45 && angle < 135)
							|| (angle >= 225 && angle < 315)) {
						angle += (w >= h ? 90 : 0);
					} else {
						angle += (w >= h ? 0 : 90);
					}

					pathDirty = true;
				}
			}
		} else {
			endIndex = -1;
		}
	}


	/**
	 * Called after an aim has changed. When the aim's connection points have shrunk below the
	 * stored index, a new index is searched from scratch (hint -1). The snap then runs without
	 * searching, so an index that is still valid keeps its place. When the object is both start
	 * and end aim, both blocks run.
	 */
	public void refreshConnections(ISolidObject object) {

		if (getStartAim() == object && object != null) {

			Point2D[] points = getConnectionPoints(object, true);
			int pointNum = points.length;
			if (startIndex >= pointNum)
				startIndex = ConnectorBase.nearestPointIndex(startX,
						startY, points, -1);

			updateStartAim(false);
		}

		if (getEndAim() == object && object != null) {

			Point2D[] endPoints = getConnectionPoints(object, false);
			int pointNum = endPoints.length;
			if (endIndex >= pointNum)
				endIndex = ConnectorBase.nearestPointIndex(endX, endY,
						endPoints, -1);

			updateEndAim(false);
		}
	}

	/**
	 * A null point clears every bend point. While rotated is set, the incoming point is in the
	 * displayed, flipped and rotated frame: flips are undone by mirroring across the start/end
	 * midpoint, and whole quarter turns of angle are applied about the span centre. With exactly
	 * one flip the angle is mirrored first: 100 becomes 260, which is 2 quarter turns, so 180
	 * degrees.
	 */
	@Override
	public void setMorphPoint(Point2D point, int index) {

		if (point == null) {
			setPointCount(0);
			return;
		}

		double x = point.getX();
		double y = point.getY();

		// Only the whole-quarter-turn part of angle is used here; the remainder below 90 is
		// ignored when mapping the point.
		if (rotated) {
			if (horizonFlip)
				x = endX + startX - x;
			if (verticalFlip)
				y = endY + startY - y;

			double angle = this.angle;
			if (horizonFlip ^ verticalFlip)
				angle = (360 - this.angle) % 360;

			int tempInt = (int) angle / 90;
			if (tempInt != 0) {
				double radiant = tempInt * Math.PI / 2;

				double cx = (startX + endX) / 2;
				double cy = (startY + endY) / 2;
				double oldX = x - cx;
				double oldY = y - cy;

				double cosA = Math.cos(radiant);
				double sinA = Math.sin(radiant);
				x = oldX * cosA - oldY * sinA + cx;
				y = oldX * sinA + oldY * cosA + cy;
			}
		}

		setPointLocation(new Point2D.Float((float) x, (float) y), index);

		setChanged(true);
	}


	/**
	 * A negative index does nothing. Without points, index + 1 fresh points are allocated. When
	 * the array exists but is too short, the location is dropped and the array is not grown. A
	 * stored point also updates its adjustment and sets pointsDirty, so the next getShape realigns
	 * the neighbours.
	 */
	protected void setPointLocation(Point2D.Float point, int index) {

		if (point == null) {
			setPointCount(0);
			return;
		}

		if (index < 0)
			return;

		if (morphPoints == null)
			setPointCount(index + 1);

		if (morphPoints.length > index) {
			if (morphPoints[index] == null)
				morphPoints[index] = new Point2D.Float();
			morphPoints[index].setLocation(point);
			updateOffset(index);

			pointsDirty = true;
		}
	}

	/**
	 * Replaces both arrays, which drops earlier points and adjustments. Every slot starts at (0,
	 * 0). A count of 0 leaves empty arrays rather than null, so later loops see length 0. A
	 * negative count would make Java throw NegativeArraySizeException.
	 */
	@Override
	public void setPointCount(int count) {

		this.morphPoints = new Point2D.Float[count];
		this.adjustments = new int[count];

		for (int i = 0; i < count; i++) {
			morphPoints[i] = new Point2D.Float();
		}

	}


	/**
	 * Points whose index has the same parity as firstDirection store an x offset, and the others
	 * store a y offset. The offset is taken as a fraction of the span times coordWidth or
	 * coordHeight, then truncated to int. For example, with startX 100, endX 300 and a point at x
	 * 150, the stored value is a quarter of coordWidth. When the span is near zero, the raw
	 * distance times the coord size is stored instead.
	 */
	private void updateOffset(int index) {
		float w = endX - startX;
		float h = endY - startY;
		adjustments[index] = (firstDirection + index) % 2 == 0 ? (int) (Math
				.abs(w) < 0.001f ? (morphPoints[index].getX() - startX)
				* coordWidth : (morphPoints[index].getX() - startX) / w
				* coordWidth) : (int) (Math.abs(h) < 0.001f ? (morphPoints[index]
				.getY() - startY)
				* coordHeight
				: (morphPoints[index].getY() - startY) / h * coordHeight);
	}

	/**
	 * Negative input is clamped to 0. pathDirty is cleared so that a later updateDirections does
	 * not overwrite the given direction with one derived from angle.
	 */
	public void setFirstDirection(int dir) {
		if (dir < 0)
			dir = 0;

		firstDirection = dir;
		pathDirty = false;
	}


	public int getFirstDirection() {
		return firstDirection;
	}


	/**
	 * Returns the live array, not a copy, so changes made by a caller change this connector's
	 * points directly.
	 */
	@Override
	public Point2D[] getMorphPoint() {
		return morphPoints;
	}

	// Applies the pending flip and rotation to the end points and the shape
	public void commitTo(ISolidObject shape) {

		if (shape == null)
			return;

		// Nothing happens unless setRotated(true) was called. A horizontal flip swaps the x ends
		// and also the shape's start and end columns and in-cell horizontal scales, so the cell
		// anchors follow the swapped ends.
		if (rotated) {

			if (horizonFlip) {
				float tempFloat = startX;

				startX = endX;
				endX = tempFloat;

				int tempInt = shape.getStartColumn();
				shape.setStartColumn(shape.getEndColumn());
				shape.setEndColumn(tempInt);

				float tempFloat2 = shape.getStartCellHorScale();
				shape.setStartCellHorScale(shape.getEndCellHorScale());
				shape.setEndCellHorScale(tempFloat2);
			}

			// Same swap on the y axis, with rows and vertical scales.
			if (verticalFlip) {
				float tempFloat = startY;

				startY = endY;
				endY = tempFloat;

				int tempInt = shape.getStartRow();
				shape.setStartRow(shape.getEndRow());
				shape.setEndRow(tempInt);

				float tempFloat2 = shape.getStartCellVerScale();
				shape.setStartCellVerScale(shape.getEndCellVerScale());
				shape.setEndCellVerScale(tempFloat2);
			}

			// normalizeRotation still reads horizonFlip and verticalFlip, so it must run before
			// they are cleared below. The adjustments are then recomputed from the new ends, so a
			// later move or flip rebuilds the points where they are now.
			normalizeRotation(shape);

			updateDirections();

			int tempInt = morphPoints == null ? 0 : morphPoints.length;
			for (int i = 0; i < tempInt; i++) {
				updateOffset(i);
			}

			shape.setShapeType(getType());

			// All pending state is cleared, and the shape's flip flags are set again purely from
			// the end order: a start to the right of or below the end counts as flipped.
			dirty = false;
			pointsDirty = false;
			horizonFlip = false;
			verticalFlip = false;
			shape.setHorizontalFlip(startX > endX);
			shape.setVerticalFlip(startY > endY);
			rotated = false;

			shape.changeParentPos();
			ShapeUtils.refreshObject(shape);
		}

	}

	/**
	 * Angles below 0.001, negative ones included, need no work. With exactly one flip the rotation
	 * is mirrored to 360 - angle. Whole quarter turns rotate the end points about their midpoint,
	 * and the remainder goes to the shape. For example, angle 100 with start (0,0) and end
	 * (200,100) gives the shape rotation 10 and angle 90; the centre is (100,50), start becomes
	 * (150,-50) and end becomes (50,150). Bend points are not moved here.
	 */
	private void normalizeRotation(ISolidObject shape) {

		// Rotation is zero
		if (angle < 0.001f)
			return;

		if (horizonFlip ^ verticalFlip) {
			angle = 360 - angle; // Negative rotate
		}

		int steps = (int) angle / 90;
		shape.setRotateAngle((int) angle % 90);
		angle = steps * 90;

		if (steps != 0) {

			double radiant = angle * Math.PI / 180;

			// Rotation 90/180/270 degree
			float centerX = (startX + endX) / 2;
			float centerY = (startY + endY) / 2;

			// Start point
			float x = startX - centerX;
			float y = startY - centerY;
			double cosA = Math.cos(radiant);
			double sinA = Math.sin(radiant);
			startX = (float) (x * cosA - y * sinA + centerX);
			startY = (float) (x * sinA + y * cosA + centerY);

			// End point
			x = endX - centerX;
			y = endY - centerY;
			endX = (float) (x * cosA - y * sinA + centerX);
			endY = (float) (x * sinA + y * cosA + centerY);
		}
	}

	/**
	 * The argument is not used; the result is the same cached path as getShape().
	 */
	@Override
	public GeneralPath getShape(ISolidObject shape) {
		return getShape();
	}


	/**
	 * Work happens only while the change flag is set. The order matters: computePoints produces
	 * the points, alignPoints squares them up, and updatePath refreshes the direction and rebuilds
	 * the path. computePoints clears pointsDirty, so freshly computed points skip alignPoints in
	 * the same call. The returned path is the reused cache, which later rebuilds reset in place.
	 */
	@Override
	public GeneralPath getShape() {

		if (isChanged()) {
			if (dirty) {
				computePoints();
				dirty = false;
			}

			if (pointsDirty) {
				alignPoints();
				pointsDirty = false;
			}

			updatePath();
		}
		return pathCache;
	}

	/**
	 * Straight connectors keep no bend points. Otherwise a leg direction is chosen for each end (0
	 * along x, 1 along y), then bend points are either placed at the midpoint for a free connector
	 * or routed around the aim bounds.
	 */
	@Override
	public void computePoints() {
		if (this.connectorType == TYPE_STRAIGHT) {
			setPointCount(0);
			return;
		}

		float w = endX - startX;
		float h = endY - startY;
		int startDir, endDir;

		// Distinguish the directions first.
		ISolidObject startShape = getStartAim();
		ISolidObject endShape = getEndAim();
		// Without a start aim the longer side of the span decides the direction, and angle is
		// snapped to 0, 180, 90 or 270 by the sign of that side. For example, w=-150 and h=40
		// gives direction 0 and angle 180. A changed angle requests a direction refresh.
		if (startShape == null) {
			if (Math.abs(w) >= Math.abs(h)) {
				startDir = 0;
				int tempInt = (w >= 0 ? 0 : 180);
				if (tempInt != (int) angle) {
					angle = tempInt;
					pathDirty = true;
				}
			} else {
				startDir = 1;
				int tempInt = (h >= 0 ? 90 : 270);
				if (tempInt != (int) angle) {
					angle = tempInt;
					pathDirty = true;
				}
			}
		} else {
			// With a start aim, angle is the aim's rotation (the normalized angle for JalsaLio
			// shapes) reduced mod 360, plus the connection angle, wrapped once into 0 to 360. The
			// bands 45 to 135 and 225 to 315 count as vertical. For example, an aim rotated 30
			// with a connection angle of 90 gives 120, which is vertical.
			float totalAngle = startShape.getTotalAngle();

			if (startShape.isJalsaLio()) { // Smart Art
				ShapeObject shape = (ShapeObject) startShape;
				float angle2 = shape.getNormalizedAngle();
				totalAngle = angle2;
			}

			this.angle = totalAngle % 360
					+ getConnectionAngle(startShape, true, startIndex);

			if (this.angle < 0)
				this.angle += 360;
			else if (this.angle >= 360)
				this.angle -= 360;

			int a = (int) this.angle;
			startDir = ((a >= 45 && a < 135) || (a >= 225 && a < 315)) ? 1 : 0;
			if (startDir != this.startDirection)
				pathDirty = true;
		}

		if (endShape == null) {
			if (Math.abs(w) >= Math.abs(h))
				endDir = 0;
			else
				endDir = 1;
		} else {
			// The end direction uses the same bands, but its angle is only used here and is not
			// stored. The % 360 binds to the rotation alone before the connection angle is added.
			float rotatAngle = endShape.getTotalAngle();

			if (endShape.isJalsaLio()) { // Smart Art
				ShapeObject shape = (ShapeObject) endShape;
				float angle2 = shape.getNormalizedAngle();

				rotatAngle = angle2;
			}

			int a = (int) (getConnectionAngle(endShape, false, endIndex) + rotatAngle
					% 360);
			if (a < 0)
				a += 360;
			else if (a >= 360)
				a -= 360;

			endDir = ((a >= 45 && a < 135) || (a >= 225 && a < 315)) ? 1 : 0;
		}
		// Unlike the start check, this comparison also runs when the end is free, so a free end
		// whose longer side changes also requests a direction refresh.
		if (endDir != this.endDirection)
			pathDirty = true;

		// With no aims at all there is a single bend point at the span midpoint, stored with the
		// fixed adjustment 10800. The arrays are reused when they already hold exactly one slot.
		if (startShape == null && endShape == null) {
			if (morphPoints == null || morphPoints.length != 1) {
				morphPoints = new Point2D.Float[1];
				adjustments = new int[1];
			}
			morphPoints[0] = new Point2D.Float((startX + endX) / 2,
					(startY + endY) / 2);
			adjustments[0] = 10800;
		} else {
			layoutAdjustPoints(startDir, endDir, w, h, getStartShape(),
					getEndShape());
		}

		pointsDirty = false;
	}

	/**
	 * Returns the outline that routing goes around, in the frame of the connector. Linked shape
	 * types use their bounds rectangle. JalsaLio shapes whose root type is in the listed set use
	 * the raw fill outline turned back by their normalized angle about their final centre. Other
	 * JalsaLio shapes use their final outline, which is turned back only while they are being
	 * edited. All remaining shapes use their final fill outline.
	 */
	private Shape getStartShape() {
		ISolidObject startShape = getStartAim();

		if (startShape == null)
			return null;

		Shape gp = null;

		if (ShapeUtil.isLinkedShapeType(startShape.getShapeType())) {
			gp = startShape.getFinalShape(startShape
					.getRectBounds(false));
		} else {
			if (startShape.isJalsaLio()) {
				int mType = JalsaLioUtil.getRootParent(startShape);
				if (mType == 88
						|| mType == 89
						|| mType == 90
						|| mType == 91
						|| mType == 92
						|| mType == 93
						|| mType == 94
						|| mType == 95
						|| mType == 96
						|| mType == 97
						|| mType == 34) {
					gp = startShape.getShapeByPointer().getFillShape();
					ShapeObject startJalsaLio = (ShapeObject) startShape;
					float mAngle = (float) startJalsaLio.getNormalizedAngle();
					if (mAngle != 0) {
						Point2D centPoint = startShape.getFinalCenterPoint(1, 1,
								null);
						// The transform is the shared instance from ShapeObjectUtils, so it is set
						// up and used at once; createTransformedShape returns a new shape, so the
						// result does not depend on later changes to that transform.
						AffineTransform at = ShapeObjectUtils
								.getSharedTransform();
						at.setToRotation(-Math.PI * mAngle / 180.0d,
								centPoint.getX(), centPoint.getY());
						gp = at.createTransformedShape(gp);
					}
				} else {
					gp = startShape.getFinalShape(startShape.getShapeByPointer()
							.getFillShape());
					// Editing JalsaLio shapes are turned back by their total angle, so the bounds
					// used for routing are unrotated.
					if (startShape.isEditing() && startShape.getTotalAngle() != 0) {
						double rotate = startShape.getTotalAngle();
						Point2D centPoint = startShape.getFinalCenterPoint(1, 1,
								null);
						AffineTransform at = ShapeObjectUtils
								.getSharedTransform();
						at.setToRotation(-Math.PI * rotate / 180.0d,
								centPoint.getX(), centPoint.getY());
						gp = at.createTransformedShape(gp);
					}
				}
			} else {
				gp = startShape.getFinalShape(startShape.getShapeByPointer()
						.getFillShape());
			}
		}
		return gp;
	}


	/**
	 * Mirrors getStartShape for the end aim, with the same cases and the same use of the shared
	 * transform.
	 */
	private Shape getEndShape() {
		ISolidObject endShape = getEndAim();
		if (endShape == null)
			return null;
		Shape gp = null;
		if (ShapeUtil.isLinkedShapeType(endShape.getShapeType())) {
			gp = endShape.getFinalShape(endShape
					.getRectBounds(false));
		} else {
			if (endShape.isJalsaLio()) {
				int mType = JalsaLioUtil.getRootParent(endShape);
				if (mType == 88
						|| mType == 89
						|| mType == 90
						|| mType == 91
						|| mType == 92
						|| mType == 93
						|| mType == 94
						|| mType == 95
						|| mType == 96
						|| mType == 97
						|| mType == 34) {
					gp = endShape.getShapeByPointer().getFillShape();
					ShapeObject endJalsaLio = (ShapeObject) endShape;
					float mAngle = (float) endJalsaLio.getNormalizedAngle();
					if (mAngle != 0) {
						Point2D centPoint = endShape.getFinalCenterPoint(1, 1,
								null);
						AffineTransform at = ShapeObjectUtils
								.getSharedTransform();
						at.setToRotation(-Math.PI * mAngle / 180.0d,
								centPoint.getX(), centPoint.getY());
						gp = at.createTransformedShape(gp);
					}
				} else {
					gp = endShape.getFinalShape(endShape.getShapeByPointer()
							.getFillShape());
					if (endShape.isEditing() && endShape.getTotalAngle() != 0) {
						double rotate = endShape.getTotalAngle();
						Point2D centPoint = endShape.getFinalCenterPoint(1, 1,
								null);
						AffineTransform at = ShapeObjectUtils
								.getSharedTransform();
						at.setToRotation(-Math.PI * rotate / 180.0d,
								centPoint.getX(), centPoint.getY());
						gp = at.createTransformedShape(gp);
					}
				}
			} else {
				gp = endShape.getFinalShape(endShape.getShapeByPointer()
						.getFillShape());
			}
		}
		return gp;
	}
	
	/**
	 * Returns true when the shape body lies toward larger y from the point (x, y). When the point
	 * is level with the shape centre within 1, strips above and below are tested against the
	 * outline, and a tie counts as true. Otherwise the relative position to the centre gives the
	 * default, refined by probing 1 unit either side within the bounds. For example, a point at
	 * y=0 on a shape spanning y 0 to 100 yields true.
	 */
	private boolean checkVerticalSide(float centerY, float startCenterY, float x, float y, Shape s) {
		boolean isDown = false;
		if (Math.abs(centerY - startCenterY) < 1) {
			Rectangle2D bounds2D2 = s.getBounds2D();
			double h4 = y - bounds2D2.getMinY();
			double h5 = bounds2D2.getMaxY() - y;
			boolean down = s.intersects(x, bounds2D2.getMinY() - 1, 1, h4 < 1 ? 1 : h4);
			boolean up = s.intersects(x, y + 1, 1, h5 < 1 ? 1 : h5);
			if (down ^ up)
				isDown = up;
			else
				isDown = true;
		}else{
			isDown = centerY < startCenterY;
			
			Rectangle2D bounds2D2 = s.getBounds2D();
			boolean down = bounds2D2.contains(x, y - 1);
			boolean up = bounds2D2.contains(x, y + 1);
			
			if (down && up) {
				// When both probes fall inside the bounds, the point is inside the box, so the
				// actual outline decides. Strips beginning 3 units away from the point are used.
				down = s.intersects(x, bounds2D2.getMinY() - 3, 1, y - bounds2D2.getMinY());
				up = s.intersects(x, y + 3, 1, bounds2D2.getMaxY() - y);
			}
			
			if (down ^ up)
				isDown = up;
		}
		return isDown;
	}
	
	/**
	 * Same test along x: returns true when the shape body lies toward larger x from the point,
	 * that is, when the point sits on the shape's low-x side.
	 */
	private boolean checkHorizontalSide(float centerX, float startCenterX, float x, float y, Shape s) {
		boolean isLeft = false;
		if (Math.abs(centerX - startCenterX) < 1) {
			Rectangle2D bounds2D2 = s.getBounds2D();
			double w4 = x - bounds2D2.getMinX();
			double w5 = bounds2D2.getMaxX() - x;
			boolean left = s.intersects(bounds2D2.getMinX() - 1, y, w4 < 1 ? 1 : w4, 1);
			boolean right = s.intersects(x + 1, y, w5 < 1 ? 1 : w5, 1);
			if (left ^ right)
				isLeft = right;
			else
				isLeft = true;
		}else{
			isLeft = centerX < startCenterX;
			
			Rectangle2D bounds2D2 = s.getBounds2D();
			boolean left = bounds2D2.contains(x - 1, y);
			boolean right = bounds2D2.contains(x + 1, y);
			
			if (left && right) {
				left = s.intersects(bounds2D2.getMinX() - 3, y, x - bounds2D2.getMinX(), 1);
				right = s.intersects(x + 3, y, bounds2D2.getMaxX() - x, 1);
			}
			
			if (left ^ right)
				isLeft = right;
		}
		return isLeft;
	}

	// Computes the middle points of the connector around the aim shapes.
	private void layoutAdjustPoints(int startDir, int endDir, float w, float h, Shape startShape, Shape endShape) {

		// With neither outline there is nothing to route around, and the points are left as they
		// are.
		if (startShape == null && endShape == null)
			return;

		Rectangle2D startBound = startShape == null ? null : startShape
				.getBounds2D();
		Rectangle2D endBound = endShape == null ? null : endShape
				.getBounds2D();

		// Clearance, in connector units, kept between a routed leg and the aim bounds.
		float space = 25f;
		// For a degenerate span, adjustments store the raw offset times the coord size, the same
		// rule that updateOffset uses.
		boolean wZero = Math.abs(w) < 0.001f;
		boolean hZero = Math.abs(h) < 0.001f;

		ISolidObject startAim = getStartAim();
		ISolidObject endAim = getEndAim();

		// Start free, end attached: all bounds are the end aim's. The side tests are negated, so
		// isLeft here is true when the end point sits on the end shape's high-x side and isDown
		// when it sits on its high-y side; legs approach from that side.
		if (startBound == null) {
			float x1 = (float) endBound.getMinX();
			float y1 = (float) endBound.getMinY();
			float x2 = (float) endBound.getMaxX();
			float y2 = (float) endBound.getMaxY();
			float centerX2 = endAim.getShapeByPointer().getCenterX();
			float centerY2 = endAim.getShapeByPointer().getCenterY();
			
			boolean isLeft = !checkHorizontalSide(endX, centerX2, endX, endY, endShape);
			boolean isDown = !checkVerticalSide(endY, centerY2, endX, endY, endShape);
			
			// Both legs horizontal. The point count is 1 for a single vertical jog at adjust1, or
			// 3 when the start sits where a direct approach would cross the end shape. For
			// example, with end bounds 100 to 200, the end at (200,150) on the high-x side and
			// start (50,150): type 3, adjust3 is 75, adjust2 is 225 and adjust1 is 225, so the
			// path goes to x 75, down to y 225, across to x 225 and up into the end.
			if (startDir == 0) {

				if (endDir == 0) {

					float adjust1 = -1f;
					float adjust2 = -1f;
					float adjust3 = -1f;
					int type = -1;

					if (isLeft) {
						if (w <= 0 && startX <= x2) {
							type = 3;
							adjust1 = x2 + space;
							adjust2 = (h > 0) ? ((y1 + startY) / 2) : ((y2 + startY) / 2);
							adjust3 = startX - space;
						} else if (w >= 0 && (startY >= y1 && startY <= y2)) {
							type = 3;
							adjust1 = w < 0 ? (x2 + startX) / 2 : x2 + space;
							adjust2 = y2 + space;
							adjust3 = (x1 + startX) / 2;
						} else {
							type = 1;
							adjust1 = w < 0 ? (x2 + startX) / 2 : x2 + space;
						}
					} else {
						if (w >= 0 && startX >= x1) {
							type = 3;
							adjust1 = x1 - space;
							adjust2 = (h >= 0) ? ((y2 + startY) / 2) : ((y1 + startY) / 2);
							adjust3 = startX + space;
						} else if (w <= 0 && (startY >= y1 && startY <= y2)) {
							type = 3;
							adjust1 = w > 0 ? (x1 + startX) / 2 : x1 - space;
							adjust2 = y1 - space;
							adjust3 = (x2 + startX) / 2;
						} else {
							type = 1;
							adjust1 = w > 0 ? (x1 + startX) / 2 : x1 - space;
						}
					}
					// Arrays are replaced before any point is written. The single-point case is
					// written first, and the three-point case then overwrites slot 0.
					this.setPointCount(type);

					morphPoints[0].setLocation(adjust1, (startY + endY) / 2);
					adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
							: (int) ((adjust1 - startX) / w * coordWidth);

					if (type == 3) {
						morphPoints[0].setLocation(adjust3,
								(startY + adjust2) / 2);
						morphPoints[1].setLocation((adjust3 + adjust1) / 2,
								adjust2);
						morphPoints[2].setLocation(adjust1, (adjust2 + endY) / 2);
						adjustments[0] = wZero ? (int) ((adjust3 - startX) * coordWidth)
								: (int) ((adjust3 - startX) / w * coordWidth);
						adjustments[1] = hZero ? (int) ((adjust2 - startY) * coordHeight)
								: (int) ((adjust2 - startY) / h * coordHeight);
						adjustments[2] = wZero ? (int) ((adjust1 - startX) * coordWidth)
								: (int) ((adjust1 - startX) / w * coordWidth);
					}
				} else {

					// Start leg horizontal, end leg vertical. When the start already lies beyond
					// the end shape on the side the end opens to, no bend points are needed and
					// the elbow's default single corner at (endX, startY) is used. Otherwise two
					// points go around the end shape's x side and then across at adjust2, past the
					// open edge.
					boolean addFor0 = (!isDown && startY < y1)
							|| (isDown && startY > y2);
					float adjust1 = -1f;
					float adjust2 = -1f;
					int type = addFor0 ? 0 : 2;
					this.setPointCount(type);

					if (type == 2) {

						// A start inside the end shape's x range must clear the nearer x edge by
						// the clearance; otherwise the vertical leg sits midway between the start
						// and that edge.
						if (startX >= x1 && startX <= x2) {
							adjust1 = (startX >= centerX2) ? (x1 - space)
									: (x2 + space);
						} else {
							adjust1 = (startX >= centerX2) ? ((x2 + startX) / 2)
									: ((x1 + startX) / 2);
						}

						adjust2 = isDown ? (y2 + space) : (y1 - space);
						morphPoints[0].setLocation(adjust1, (startY + adjust2) / 2);
						morphPoints[1].setLocation((adjust1 + endX) / 2, adjust2);
						adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
								: (int) ((adjust1 - startX) / w * coordWidth);
						adjustments[1] = hZero ? (int) ((adjust2 - startY) * coordHeight)
								: (int) ((adjust2 - startY) / h * coordHeight);
					}

				}
			} else {

				// Start leg vertical, end leg horizontal: the same decision as above with the axes
				// swapped, using the end's x-side flag for the zero-point test.
				if (endDir == 0) {

					boolean addFor0 = (!isLeft && startX < x1)
							|| (isLeft && startX > x2);

					float adjust1 = -1f;
					float adjust2 = -1f;

					int type = addFor0 ? 0 : 2;
					this.setPointCount(type);

					if (type == 2) {

						if (startY >= y1 && startY <= y2) {
							adjust1 = (startY >= centerY2) ? (y1 - space)
									: (y2 + space);
						} else {
							adjust1 = (startY >= centerY2) ? ((y2 + startY) / 2)
									: ((y1 + startY) / 2);
						}

						adjust2 = isLeft ? (x2 + space) : (x1 - space);
						morphPoints[0].setLocation((startX + adjust2) / 2, adjust1);
						morphPoints[1].setLocation(adjust2, (adjust1 + endY) / 2);
						adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
								: (int) ((adjust1 - startY) / h * coordHeight);
						adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
								: (int) ((adjust2 - startX) / w * coordWidth);
					}

				} else {

					// Both legs vertical: the x/y mirror of the horizontal-to-horizontal case,
					// with one horizontal jog or a three-point detour around the end shape.
					int type = -1;
					float adjust1 = -1f;
					float adjust2 = -1f;
					float adjust3 = -1f;

					if (isDown) {
						if (h <= 0 && startY <= y2) {
							type = 3;
							adjust1 = y2 + space;
							adjust2 = (w > 0) ? ((x1 + startX) / 2)
									: ((x2 + startX) / 2);
							adjust3 = startY - space;
						} else if (h >= 0 && (startX >= x1 && startX <= x2)) {
							type = 3;
							adjust1 = (h < 0) ? ((startY + y2) / 2) : y2 + space;
							adjust2 = x1 - space;
							adjust3 = (startY + y1) / 2;
						} else {
							type = 1;
							adjust1 = (h < 0) ? ((startY + y2) / 2) : y2 + space;
						}
					} else {
						if (h >= 0 && startY >= y1) {
							type = 3;
							adjust1 = y1 - space;
							adjust2 = (w > 0) ? ((x1 + startX) / 2)
									: ((x2 + startX) / 2);
							adjust3 = startY + space;
						} else if (h <= 0 && (startX >= x1 && startX <= x2)) {
							type = 3;
							adjust1 = (h > 0) ? ((startY + y1) / 2) : y1 - space;
							adjust2 = x2 + space;
							adjust3 = (startY + y2) / 2;
						} else {
							type = 1;
							adjust1 = (h > 0) ? ((startY + y1) / 2) : y1 - space;
						}
					}
					this.setPointCount(type);

					morphPoints[0].setLocation((startX + endX) / 2, adjust1);
					adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
							: (int) ((adjust1 - startY) / h * coordHeight);

					if (type == 3) {
						morphPoints[0].setLocation((startX + adjust2) / 2,
								adjust3);
						morphPoints[1].setLocation(adjust2,
								(adjust3 + adjust1) / 2);
						morphPoints[2].setLocation((adjust2 + endX) / 2,
								adjust1);
						adjustments[0] = hZero ? (int) ((adjust3 - startY) * coordHeight)
								: (int) ((adjust3 - startY) / h * coordHeight);
						adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
								: (int) ((adjust2 - startX) / w * coordWidth);
						adjustments[2] = hZero ? (int) ((adjust1 - startY) * coordHeight)
								: (int) ((adjust1 - startY) / h * coordHeight);
					}
				}
			}

		} else if (endBound == null) {

			float x1 = (float) startBound.getMinX();
			float y1 = (float) startBound.getMinY();
			float x2 = (float) startBound.getMaxX();
			float y2 = (float) startBound.getMaxY();
			float centerX1 = startAim.getShapeByPointer().getCenterX();
			float centerY1 = startAim.getShapeByPointer().getCenterY();

			boolean isLeft = checkHorizontalSide(startX, centerX1, startX, startY, startShape);
			boolean isDown = checkVerticalSide(startY, centerY1, startX, startY, startShape);

			if (startDir == 0) {

				if (endDir == 0) {

					float adjust1 = -1f;
					float adjust2 = -1f;
					float adjust3 = -1f;
					int type = -1;

					// Mirror of the start-free horizontal case around the start shape. Three
					// points are used when the end lies where leaving directly would have to cross
					// back over the start shape.
					if (isLeft) {
						if (w <= 0 && endX >= x1) {
							type = 3;
							adjust1 = x1 - space;
							adjust2 = (h >= 0) ? ((endY + y2) / 2) : ((endY + y1) / 2);
							adjust3 = endX + space;
						} else if (w >= 0 && (endY >= y1 && endY <= y2)) {
							type = 3;
							adjust1 = w < 0 ? (x1 + endX) / 2 : x1 - space;
							adjust2 = y1 - space;
							adjust3 = (x2 + endX) / 2;
						} else {
							type = 1;
							adjust1 = w < 0 ? (x1 + endX) / 2 : x1 - space;
						}
					} else {
						if (w >= 0 && endX <= x2) {
							type = 3;
							adjust1 = x2 + space;
							adjust2 = (h >= 0) ? ((endY + y2) / 2) : ((endY + y1) / 2);
							adjust3 = endX - space;
						} else if (w <= 0 && (endY >= y1 && endY <= y2)) {
							type = 3;
							adjust1 = w > 0 ? (x2 + endX) / 2 : x2 + space;
							adjust2 = y2 + space;
							adjust3 = (x1 + endX) / 2;
						} else {
							type = 1;
							adjust1 = w > 0 ? (x2 + endX) / 2 : x2 + space;
						}
					}
					this.setPointCount(type);

					morphPoints[0].setLocation(adjust1, (startY + endY) / 2);
					adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
							: (int) ((adjust1 - startX) / w * coordWidth);

					if (type == 3) {
						morphPoints[0].setLocation(adjust1,
								(startY + adjust2) / 2);
						morphPoints[1].setLocation((adjust1 + adjust3) / 2,
								adjust2);
						morphPoints[2].setLocation(adjust3, (adjust2 + endY) / 2);
						adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
								: (int) ((adjust1 - startX) / w * coordWidth);
						adjustments[1] = hZero ? (int) ((adjust2 - startY) * coordHeight)
								: (int) ((adjust2 - startY) / h * coordHeight);
						adjustments[2] = wZero ? (int) ((adjust3 - startX) * coordWidth)
								: (int) ((adjust3 - startX) / w * coordWidth);
					}

				} else {

					// isLeft ^ sideFlag reduces to h < 0, so an end at lower y picks the first
					// option in each choice below.
					boolean sideFlag = h >= 0 ? isLeft : !isLeft;
					boolean addFor0 = isLeft && endX < x1 || !isLeft && endX > x2;
					float adjust1 = -1f;
					float adjust2 = -1f;
					int type = addFor0 ? 0 : 2;
					this.setPointCount(type);

					if (type == 2) {

						if (endY >= y1 && endY <= y2) {
							adjust1 = isLeft ^ sideFlag ? (y2 + space)
									: (y1 - space);
						} else {
							adjust1 = isLeft ^ sideFlag ? ((y1 + endY) / 2)
									: ((y2 + endY) / 2);
						}

						// The vertical leg leaves just past the start shape's exit edge, then the
						// horizontal leg at adjust1 runs to the end's x.
						adjust2 = isLeft ? (x1 - space) : (x2 + space);
						morphPoints[0].setLocation(adjust2, (startY + adjust1) / 2);
						morphPoints[1].setLocation((adjust2 + endX) / 2, adjust1);
						adjustments[0] = wZero ? (int) ((adjust2 - startX) * coordWidth)
								: (int) ((adjust2 - startX) / w * coordWidth);
						adjustments[1] = hZero ? (int) ((adjust1 - startY) * coordHeight)
								: (int) ((adjust1 - startY) / h * coordHeight);
					}

				}
			} else {

				if (endDir == 0) {
					// isDown ^ sideFlag reduces to w >= 0, which selects the x position of the
					// second leg below.
					boolean sideFlag = w >= 0 ? !isDown : isDown;
					boolean addFor0 = isDown && endY < y1 || !isDown && endY > y2;
					float adjust1 = -1f;
					float adjust2 = -1f;
					int type = addFor0 ? 0 : 2;
					this.setPointCount(type);
					if (type == 2) {

						if (endX >= x1 && endX <= x2) {
							adjust1 = isDown ^ sideFlag ? (x1 - space)
									: (x2 + space);
						} else {
							adjust1 = isDown ^ sideFlag ? ((x2 + endX) / 2)
									: ((x1 + endX) / 2);
						}
						adjust2 = isDown ? (y1 - space) : (y2 + space);

						morphPoints[0].setLocation((startX + adjust1) / 2, adjust2);
						morphPoints[1].setLocation(adjust1, (adjust2 + endY) / 2);
						adjustments[0] = hZero ? (int) ((adjust2 - startY) * coordHeight)
								: (int) ((adjust2 - startY) / h * coordHeight);
						adjustments[1] = wZero ? (int) ((adjust1 - startX) * coordWidth)
								: (int) ((adjust1 - startX) / w * coordWidth);
					}

				} else {
					int type = -1;
					float adjust1 = -1f;
					float adjust2 = -1f;
					float adjust3 = -1f;

					// Both legs vertical with the end free: the mirror of the horizontal case
					// above with the axes swapped.
					if (isDown) {
						if (h <= 0 && endY >= y1) {
							type = 3;
							adjust1 = y1 - space;
							adjust2 = (w >= 0) ? ((endX + x2) / 2)
									: ((endX + x1) / 2);
							adjust3 = endY + space;
						} else if (h >= 0 && (endX >= x1 && endX <= x2)) {
							type = 3;
							adjust1 = h < 0 ? (endY + y1) / 2 : y1 - space;
							adjust2 = x2 + space;
							adjust3 = (endY + y2) / 2;
						} else {
							type = 1;
							adjust1 = h < 0 ? (endY + y1) / 2 : y1 - space;
						}
					} else {
						if (h >= 0 && endY <= y2) {
							type = 3;
							adjust1 = y2 + space;
							adjust2 = (w >= 0) ? ((endX + x2) / 2)
									: ((endX + x1) / 2);
							adjust3 = endY - space;
						} else if (h <= 0 && (endX >= x1 && endX <= x2)) {
							type = 3;
							adjust1 = h > 0 ? (endY + y2) / 2 : y2 + space;
							adjust2 = x1 - space;
							adjust3 = (endY + y1) / 2;
						} else {
							type = 1;
							adjust1 = h > 0 ? (endY + y2) / 2 : y2 + space;
						}
					}
					this.setPointCount(type);

					morphPoints[0].setLocation((startX + endX) / 2, adjust1);
					adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
							: (int) ((adjust1 - startY) / h * coordHeight);

					if (type == 3) {
						morphPoints[0].setLocation((startX + adjust2) / 2,
								adjust1);
						morphPoints[1].setLocation(adjust2,
								(adjust1 + adjust3) / 2);
						morphPoints[2].setLocation((adjust2 + endX) / 2,
								adjust3);
						adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
								: (int) ((adjust1 - startY) / h * coordHeight);
						adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
								: (int) ((adjust2 - startX) / w * coordWidth);
						adjustments[2] = hZero ? (int) ((adjust3 - startY) * coordHeight)
								: (int) ((adjust3 - startY) / h * coordHeight);
					}
				}
			}

		} else {
			// Both attached. After the negation below, equal flags mean the two connection sides
			// face opposite ways along that axis, and different flags mean both sit on the same
			// side.
			float centerX1 = startAim.getShapeByPointer().getCenterX();
			float centerY1 = startAim.getShapeByPointer().getCenterY();

			boolean isLeft1 = checkHorizontalSide(startX, centerX1, startX, startY, startShape);
			boolean isDown1 = checkVerticalSide(startY, centerY1, startX, startY, startShape);

			float centerX2 = endAim.getShapeByPointer().getCenterX();
			float centerY2 = endAim.getShapeByPointer().getCenterY();
			
			boolean isLeft2 = checkHorizontalSide(endX, centerX2, endX, endY, endShape);
			boolean isDown2 = checkVerticalSide(endY, centerY2, endX, endY, endShape);
			
			isLeft2 = !isLeft2;
			isDown2 = !isDown2;

			// Touching bounds count as overlapping because the tests use strict less-than.
			// Overlapping shapes are routed around their union.
			if (!(endBound.getMaxX() < startBound.getX()
					|| endBound.getMaxY() < startBound.getY()
					|| startBound.getMaxX() < endBound.getX() || startBound
					.getMaxY() < endBound.getY())) { // Intersect

				Rectangle2D bound = startBound.createUnion(endBound);

				float x1 = (float) bound.getMinX();
				float y1 = (float) bound.getMinY();
				float x2 = (float) bound.getMaxX();
				float y2 = (float) bound.getMaxY();

				if (startDir == 0) {

					if (endDir == 0) {

						// Horizontal -> Horizontal
						float adjust1 = -1f;
						float adjust2 = -1f;
						float adjust5 = -1f;
						int type = -1;
						// Both connection sides face the same way, so one jog just past the union
						// on that side is enough.
						if ((isLeft1 ^ isLeft2)) {
							type = 1;
							adjust1 = isLeft1 ? x1 - space : x2 + space;
							setPointCount(type);

							morphPoints[0].setLocation(adjust1,
									(startY + endY) / 2);
							adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
									: (int) ((adjust1 - startX) / w * coordWidth);

						} else {
							// Sides face opposite ways: leave past the start side, cross beyond
							// the union at adjust5, and enter past the end shape's own side. An
							// endY at or below the mean centre y, or within 1 of it, sends the
							// crossing past the union's high-y edge.
							adjust1 = (centerY1 + centerY2) / 2;
							boolean addFor0 = Math.abs(endY - adjust1) <= 1.0F || endY - adjust1 >= 0.0F;
							adjust2 = isLeft1 ? x1 - space : x2 + space;
							adjust5 = addFor0 ? y2 + space : y1 - space;
							float adjust6 = isLeft2 ? (float) endBound.getMaxX() + space
									: (float) endBound.getMinX() - space;
							setPointCount(type = 3);
							morphPoints[0].setLocation(adjust2,
									(startY + adjust5) / 2);
							morphPoints[1].setLocation((adjust2 + adjust6) / 2,
									adjust5);
							morphPoints[2].setLocation(adjust6,
									(adjust5 + endY) / 2);
							adjustments[0] = wZero ? (int) ((adjust2 - startX) * coordWidth)
									: (int) ((adjust2 - startX) / w * coordWidth);
							adjustments[1] = hZero ? (int) ((adjust5 - startY) * coordHeight)
									: (int) ((adjust5 - startY) / h * coordHeight);
							adjustments[2] = wZero ? (int) ((adjust6 - startX) * coordWidth)
									: (int) ((adjust6 - startX) / w * coordWidth);
						}
					} else {

						// No points when the start's exit side faces the end horizontally and the
						// end's open side faces the start vertically. Then the single default
						// corner reaches the end without entering either shape.
						boolean flag2 = (isLeft1 ^ w >= 0) && (isDown2 ^ h >= 0);
						int type = flag2 ? 0 : 2;

						float adjust1 = -1f;
						float adjust2 = -1f;
						setPointCount(type);

						if (type == 2) {
							adjust1 = isLeft1 ? x1 - space : x2 + space;
							adjust2 = isDown2 ? y2 + space : y1 - space;
							morphPoints[0].setLocation(adjust1,
									(startY + adjust2) / 2);
							morphPoints[1].setLocation((adjust1 + endX) / 2,
									adjust2);
							adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
									: (int) ((adjust1 - startX) / w * coordWidth);
							adjustments[1] = hZero ? (int) ((adjust2 - startY) * coordHeight)
									: (int) ((adjust2 - startY) / h * coordHeight);
						}
					}
				} else {

					// Vertical -> ...
					if (endDir == 0) {

						// Vertical-to-horizontal mirror of the previous test and routing.
						boolean flag2 = (isDown1 ^ h >= 0) && (isLeft2 ^ w >= 0);
						int type = flag2 ? 0 : 2;

						float adjust1 = -1f;
						float adjust2 = -1f;
						setPointCount(type);

						if (type == 2) {
							adjust1 = isDown1 ? y1 - space : y2 + space;
							adjust2 = isLeft2 ? x2 + space : x1 - space;
							morphPoints[0].setLocation((startX + adjust2) / 2,
									adjust1);
							morphPoints[1].setLocation(adjust2,
									(adjust1 + endY) / 2);
							adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
									: (int) ((adjust1 - startY) / h * coordHeight);
							adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
									: (int) ((adjust2 - startX) / w * coordWidth);
						}
					} else {

						int type = -1;
						float adjust1 = -1f;
						float adjust2 = -1f;
						float adjust5 = -1f;

						// Vertical mirror of the overlapping horizontal case: one horizontal jog
						// when both sides face the same way, otherwise a three-point detour split
						// by the mean centre x.
						if ((isDown1 ^ isDown2)) {
							type = 1;
							adjust1 = isDown1 ? y1 - space : y2 + space;
							setPointCount(type);
							morphPoints[0].setLocation((startX + endX) / 2,
									adjust1);
							adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
									: (int) ((adjust1 - startY) / h * coordHeight);
						} else {
							float adjust3 = (centerX1 + centerX2) / 2;
							boolean addFor0 = Math.abs(endX - adjust3) <= 1.0F || endX - adjust3 >= 0.0F;
							adjust1 = isDown1 ? y1 - space : y2 + space;
							adjust2 = addFor0 ? x2 + space : x1 - space;
							adjust5 = isDown2 ? (float) endBound.getMaxY() + space
									: (float) endBound.getMinY() - space;
							setPointCount(type = 3);
							morphPoints[0].setLocation((startX + adjust2) / 2,
									adjust1);
							morphPoints[1].setLocation(adjust2,
									(adjust1 + adjust5) / 2);
							morphPoints[2].setLocation((adjust2 + endX) / 2,
									adjust5);
							adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
									: (int) ((adjust1 - startY) / h * coordHeight);
							adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
									: (int) ((adjust2 - startX) / w * coordWidth);
							adjustments[2] = hZero ? (int) ((adjust5 - startY) * coordHeight)
									: (int) ((adjust5 - startY) / h * coordHeight);
						}
					}
				}
			} else {
				// Separate shapes: x1..y2 are the start bounds, and Ex1..Ey2 the end bounds.
				float x1 = (float) startBound.getMinX();
				float y1 = (float) startBound.getMinY();
				float x2 = (float) startBound.getMaxX();
				float y2 = (float) startBound.getMaxY();
				float Ex1 = (float) endBound.getMinX();
				float Ey1 = (float) endBound.getMinY();
				float Ex2 = (float) endBound.getMaxX();
				float Ey2 = (float) endBound.getMaxY();

				if (startDir == 0) {

					if (endDir == 0) {

						if (isLeft1 ^ isLeft2) { // One of first points is on
													// the left side and
													// other is on the right
													// side
							float adjust5 = -1f;
							float adjust6 = -1f;
							float adjust7 = -1f;
							int type = -1;

							// True when the end shape extends past the start shape in the start's
							// exit direction. The jog then goes beyond the end shape. Three points
							// are needed when startY falls within the end's y range, because the
							// outgoing leg would otherwise hit the end shape.
							if (isLeft1 ^ Ex1 >= x1) {
								type = startY >= Ey1 && startY <= Ey2 ? 3 : 1;
								adjust5 = isLeft1 ? (x1 + Ex2) / 2
										: (x2 + Ex1) / 2;
								adjust6 = isLeft1 ? Ey1 - space : Ey2 + space;
								adjust7 = isLeft1 ? Ex1 - space : Math.max(x2,
										Ex2)
										+ space;
								setPointCount(type);
								morphPoints[0].setLocation(adjust7,
										(startY + endY) / 2);
								adjustments[0] = wZero ? (int) ((adjust7 - startX) * coordWidth)
										: (int) ((adjust7 - startX) / w * coordWidth);
							} else {
								// Otherwise the jog goes beyond the start shape, with three points
								// when endY falls within the start's y range.
								type = endY >= y1 && endY <= y2 ? 3 : 1;
								adjust5 = isLeft1 ? x1 - space : Math.max(x2,
										Ex2)
										+ space;
								adjust6 = isLeft1 ? y1 - space : y2 + space;
								adjust7 = isLeft1 ? (Ex1 + x2) / 2
										: (Ex2 + x1) / 2;
								setPointCount(type);
								morphPoints[0].setLocation(adjust5,
										(startY + endY) / 2);
								adjustments[0] = wZero ? (int) ((adjust5 - startX) * coordWidth)
										: (int) ((adjust5 - startX) / w * coordWidth);
							}
							if (type == 3) {
								morphPoints[0].setLocation(adjust5,
										(startY + adjust6) / 2);
								morphPoints[1].setLocation(
										(adjust5 + adjust7) / 2, adjust6);
								morphPoints[2].setLocation(adjust7,
										(adjust6 + endY) / 2);
								adjustments[0] = wZero ? (int) ((adjust5 - startX) * coordWidth)
										: (int) ((adjust5 - startX) / w * coordWidth);
								adjustments[1] = hZero ? (int) ((adjust6 - startY) * coordHeight)
										: (int) ((adjust6 - startY) / h * coordHeight);
								adjustments[2] = wZero ? (int) ((adjust7 - startX) * coordWidth)
										: (int) ((adjust7 - startX) / w * coordWidth);
							}

						} else {
							int type = -1;

							// Absolute horizontal position
							if (isLeft1 && Ex2 < x1 || !isLeft1 && Ex1 > x2) {
								setPointCount(type = 1);
								if (getAdjustOffset() < 0) {
									float ax = isLeft1 ? (x1 + Ex2) / 2
											: (x2 + Ex1) / 2;
									morphPoints[0].setLocation(ax,
											(startY + endY) / 2);
									adjustments[0] = wZero ? (int) ((ax - startX) * coordWidth)
											: (int) ((ax - startX) / w * coordWidth);
								} else {
									boolean leftToRight = true;
									// Only JalsaLio aims with a layout root can reverse the
									// direction. Any other aim is treated as left to right.
									if (startAim != null 
											&& startAim.isJalsaLio()) {
										ISolidObject rootShape = JalsaLioUtil
												.getLayoutRoot(startAim);
										if (rootShape != null)
											leftToRight = rootShape
													.isLayoutFromLeftToRight();
									}
									float ax = leftToRight ? endX
											- getAdjustOffset() : endX
											+ getAdjustOffset();
									morphPoints[0].setLocation(ax,
											(startY + endY) / 2);
									adjustments[0] = wZero ? (int) ((ax - startX) * coordWidth)
											: (int) ((ax - startX) / w * coordWidth);
								}
							} else {

								// Three points: leave past the start edge, cross at adjust2, and
								// enter past the end shape's side.
								float adjust1 = -1;
								float adjust2 = -1;
								float adjust5 = -1;
								type = 3;
								setPointCount(type);

								adjust1 = isLeft1 ? x1 - space : x2 + space;

								// For overlapping y ranges the crossing clears both shapes: start
								// y 0 to 100 and end y 50 to 150 with h >= 0 give 175. Otherwise
								// it sits in the gap: start 0 to 100 and end 200 to 300 give 150.
								if (Math.min(y2,Ey2) - Math.max(y1, Ey1) > 0) {
									adjust2 = h < 0 ? Math.min(y1, Ey1) - space
											: Math.max(y2, Ey2) + space;
								} else {
									adjust2 = h >= 0 ? (Ey1 + y2) / 2
											: (y1 + Ey2) / 2;
								}

								adjust5 = isLeft2 ? Ex2 + space : Ex1 - space;

								morphPoints[0].setLocation(adjust1,
										(startY + adjust2) / 2);
								morphPoints[1].setLocation((adjust1 + adjust5)
										/ 2, adjust2);
								morphPoints[2].setLocation(adjust5,
										(adjust2 + endY) / 2);
								adjustments[0] = wZero ? (int) ((adjust1 - startX) * coordWidth)
										: (int) ((adjust1 - startX) / w * coordWidth);
								adjustments[1] = hZero ? (int) ((adjust2 - startY) * coordHeight)
										: (int) ((adjust2 - startY) / h * coordHeight);
								adjustments[2] = wZero ? (int) ((adjust5 - startX) * coordWidth)
										: (int) ((adjust5 - startX) / w * coordWidth);
							}

						}
					} else {

						float adjust3 = -1f;
						float adjust4 = -1f;
						int type = -1;
						// No points when the end lies beyond the start's exit edge and the end's
						// open side faces startY, so one corner is enough.
						if ((isLeft1 && endX < x1 || !isLeft1 && endX > x2)
								&& (!isDown2 && Ey1 > startY || isDown2
										&& Ey2 < startY)) {
							type = 0;
						} else {
							type = 2;
						}
						setPointCount(type);
						if (type == 2) {

							// x of the leg leaving the start: midway in a clear gap, just past the
							// start edge when the shapes do not overlap along y on the end's side,
							// or past both shapes when they do.
							if (isLeft1) {
								if (x1 > Ex2) {
									adjust3 = (x1 + Ex2) / 2;
								} else if (!isDown2 && Ey1 > y2
										|| isDown2 && Ey2 < y1) { // no overlap
									adjust3 = x1 - space;
								} else { // overlapped
									adjust3 = Math.min(x1, Ex1) - space;

								}
							} else {
								if (x2 < Ex1) {
									adjust3 = (x2 + Ex1) / 2;
								} else if (!isDown2 && Ey1 > y2
										|| isDown2 && Ey2 < y1) { // no overlap
									adjust3 = x2 + space;
								} else {
									adjust3 = Math.max(x2, Ex2) + space;
								}
							}

							// y of the leg entering the end: midway in a clear gap, otherwise past
							// the end edge, or past both shapes when the start exits away from the
							// end.
							if (isDown2) {
								if (y1 > Ey2) {
									adjust4 = (y1 + Ey2) / 2;
								} else {
									adjust4 = isLeft1 ^ w >= 0 ? Ey2 + space
											: Math.max(y2, Ey2) + space;
								}
							} else {
								if (y2 < Ey1) {
									adjust4 = (y2 + Ey1) / 2;
								} else {
									adjust4 = isLeft1 ^ w >= 0 ? Ey1 - space
											: Math.min(y1, Ey1) - space;
								}
							}

							morphPoints[0].setLocation(adjust3,
									(startY + adjust4) / 2);
							morphPoints[1].setLocation((adjust3 + endX) / 2,
									adjust4);
							adjustments[0] = wZero ? (int) ((adjust3 - startX) * coordWidth)
									: (int) ((adjust3 - startX) / w * coordWidth);
							adjustments[1] = hZero ? (int) ((adjust4 - startY) * coordHeight)
									: (int) ((adjust4 - startY) / h * coordHeight);

						}

					}
				} else {
					if (endDir == 0) {

						float adjust1 = -1f;
						float adjust2 = -1f;
						int type = -1;
						// Vertical-to-horizontal mirror of the separate-shape case above, with the
						// axes swapped in every test and position.
						if ((isDown1 && endY < y1 || !isDown1 && endY > y2)
								&& (isLeft2 && Ex2 < startX || !isLeft2
										&& Ex1 > startX)) {
							type = 0;
						} else {
							type = 2;
						}
						setPointCount(type);
						if (type == 2) {

							if (isDown1) {
								if (y1 > Ey2) {
									adjust1 = (y1 + Ey2) / 2;
								} else if (isLeft2 && Ex2 < startX || !isLeft2
										&& Ex1 > startX) { // no overlap
									adjust1 = y1 - space;
								} else { // overlapped
									adjust1 = Math.min(y1, Ey1) - space;

								}
							} else {
								if (y2 < Ey1) {
									adjust1 = (y2 + Ey1) / 2;
								} else if (isLeft2 && Ex2 < startX || !isLeft2
										&& Ex1 > startX) { // no overlap
									adjust1 = y2 + space;
								} else {
									adjust1 = Math.max(y2, Ey2) + space;
								}
							}

							if (isLeft2) {
								if (x1 > Ex2) {
									adjust2 = (x1 + Ex2) / 2;
								} else {
									adjust2 = isDown1 ^ h >= 0 ? Ex2 + space
											: Math.max(x2, Ex2) + space;
								}
							} else {
								if (x2 < Ex1) {
									adjust2 = (x2 + Ex1) / 2;
								} else {
									adjust2 = isDown1 ^ h >= 0 ? Ex1 - space
											: Math.min(x1, Ex1) - space;
								}
							}

							morphPoints[0].setLocation((startX + adjust2) / 2,
									adjust1);
							morphPoints[1].setLocation(adjust2,
									(adjust1 + endY) / 2);
							adjustments[0] = hZero ? (int) ((adjust1 - startY) * coordHeight)
									: (int) ((adjust1 - startY) / h * coordHeight);
							adjustments[1] = wZero ? (int) ((adjust2 - startX) * coordWidth)
									: (int) ((adjust2 - startX) / w * coordWidth);

						}

					} else {

						int type = -1;
						float adjust5 = -1f;
						float adjust6 = -1f;
						float adjust7 = -1f;

						// Vertical mirror of the horizontal same-side case: the jog goes beyond
						// whichever shape extends further in the start's exit direction, with
						// three points when the other shape blocks the direct leg.
						if ((isDown1 ^ isDown2)) {
							if (isDown1 ^ Ey1 >= y1) {
								type = startX >= Ex1 && startX <= Ex2 ? 3 : 1;
								adjust5 = isDown1 ? (y1 + Ey2) / 2
										: (y2 + Ey1) / 2;
								adjust6 = isDown1 ? Ex2 + space : Ex1 - space;
								adjust7 = isDown1 ? Ey1 - space : Math.max(y2,
										Ey2)
										+ space;
								setPointCount(type);
								morphPoints[0].setLocation((startX + endX) / 2,
										adjust7);
								adjustments[0] = hZero ? (int) ((adjust7 - startY) * coordHeight)
										: (int) ((adjust7 - startY) / h * coordHeight);
							} else {
								type = endX >= x1 && endX <= x2 ? 3 : 1;
								adjust5 = isDown1 ? y1 - space : Math.max(y2,
										Ey2)
										+ space;
								adjust6 = isDown1 ? x2 + space : x1 - space;
								adjust7 = isDown1 ? (Ey1 + y2) / 2
										: (Ey2 + y1) / 2;
								setPointCount(type);
								morphPoints[0].setLocation((startX + endX) / 2,
										adjust5);
								adjustments[0] = hZero ? (int) ((adjust5 - startY) * coordHeight)
										: (int) ((adjust5 - startY) / h * coordHeight);
							}
							if (type == 3) {
								morphPoints[0].setLocation((startX + adjust6)
										/ 2, adjust5);
								morphPoints[1].setLocation(adjust6,
										(adjust5 + adjust7) / 2);
								morphPoints[2].setLocation(
										(adjust6 + endX) / 2, adjust7);
								adjustments[0] = hZero ? (int) ((adjust5 - startY) * coordHeight)
										: (int) ((adjust5 - startY) / h * coordHeight);
								adjustments[1] = wZero ? (int) ((adjust6 - startX) * coordWidth)
										: (int) ((adjust6 - startX) / w * coordWidth);
								adjustments[2] = hZero ? (int) ((adjust7 - startY) * coordHeight)
										: (int) ((adjust7 - startY) / h * coordHeight);
							}

						} else {
							if (isDown1 && Ey2 < y1 || !isDown1 && Ey1 > y2) {
								// the second point is on the outside of the
								// first.
								setPointCount(type = 1);
								// A negative offset places the horizontal leg midway in the gap.
								// Unlike the horizontal case, no layout direction is consulted:
								// otherwise the leg sits at endY minus the offset.
								if (getAdjustOffset() < 0) {
									float ay = isDown1 ? (y1 + Ey2) / 2
											: (y2 + Ey1) / 2;
									morphPoints[0].setLocation(
											(startX + endX) / 2, ay);
									adjustments[0] = hZero ? (int) ((ay - startY + getAdjustOffset()) * coordHeight)
											: (int) ((ay - startY + getAdjustOffset()) / h * coordHeight);
								} else {
									float ay = endY - getAdjustOffset();
									morphPoints[0].setLocation(
											(startX + endX) / 2, ay);
									adjustments[0] = hZero ? (int) ((ay - startY) * coordHeight)
											: (int) ((ay - startY) / h * coordHeight);									
								}
							} else {
								// Second point is inside or together with
								// the first.
								setPointCount(type = 3);
								// Three points: leave past the start edge, cross at adjust6
								// (clearing both shapes when their x ranges overlap, else midway
								// in the gap), then enter past the end edge.
								adjust5 = isDown1 ? y1 - space : y2 + space;

								if (Math.min(x2, Ex2) - Math.max(x1, Ex1) > 0) {
									adjust6 = w < 0 ? Math.min(x1, Ex1) - space
											: Math.max(x2, Ex2) + space;
								} else {
									adjust6 = w >= 0 ? (Ex1 + x2) / 2
											: (x1 + Ex2) / 2;
								}

								adjust7 = isDown2 ? Ey2 + space : Ey1 - space;

								morphPoints[0].setLocation((startX + adjust6)
										/ 2, adjust5);
								morphPoints[1].setLocation(adjust6,
										(adjust5 + adjust7) / 2);
								morphPoints[2].setLocation(
										(adjust6 + endX) / 2, adjust7);
								adjustments[0] = hZero ? (int) ((adjust5 - startY) * coordHeight)
										: (int) ((adjust5 - startY) / h * coordHeight);
								adjustments[1] = wZero ? (int) ((adjust6 - startX) * coordWidth)
										: (int) ((adjust6 - startX) / w * coordWidth);
								adjustments[2] = hZero ? (int) ((adjust7 - startY) * coordHeight)
										: (int) ((adjust7 - startY) / h * coordHeight);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Squares the bend points up for the elbow: a point whose index matches the firstDirection
	 * parity keeps its x and takes the mean y of its neighbours, and the others keep y and take
	 * the mean x. The previous point is already aligned, while the next one is not yet. For
	 * example, start (0,0), point (50,80), end (100,40) and direction 0 move the point to (50,20).
	 */
	private void alignPoints() {

		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		if (tempInt > 0) {
			int direction = firstDirection % 2;
			double beforeX = startX;
			double beforeY = startY;

			for (int i = 0; i < tempInt; i++) {

				// Next point
				boolean isLast = i + 1 >= tempInt;
				double afterX = isLast ? endX : morphPoints[i + 1].getX();
				double afterY = isLast ? endY : morphPoints[i + 1].getY();

				// Keep current point and align to beforePoint and afterPoint
				boolean refX = direction % 2 == 0;
				double currentX = refX ? morphPoints[i].getX() : (beforeX + afterX) / 2;
				double currentY = refX ? (beforeY + afterY) / 2 : morphPoints[i].getY();

				morphPoints[i].setLocation(currentX, currentY);

				direction++;
				beforeX = morphPoints[i].getX();
				beforeY = morphPoints[i].getY();
			}
		}
	}

	/**
	 * Refreshes the direction first so firstDirection matches the latest angle. The cached path is
	 * then reset and refilled in place rather than replaced. The method is synchronized on this
	 * connector.
	 */
	@Override
	public synchronized void updatePath() {

		updateDirections();

		if (pathCache == null) {
			pathCache = new GeneralPath();
		} else
			pathCache.reset();

		pathCache.moveTo(startX, startY);

		if (connectorType == TYPE_ELBOW) {
			appendElbowPath();
		} else if (connectorType == TYPE_CURVED) {
			appendCurvePath();
		} else {
			pathCache.lineTo(endX, endY);
		}
	}

	private static final float SEGMENT_GAP = 25.0F;


	/**
	 * Recomputes only while pathDirty is set, using the same angle bands as computePoints; for
	 * example, 270 gives 1. Each end's direction is recorded only when that end has an aim, and
	 * both take the same value as firstDirection.
	 */
	@Override
	protected void updateDirections() {
		if (pathDirty) {
			pathDirty = false;

			int a = (int) angle;
			firstDirection = ((a >= 45 && a < 135) || (a >= 225 && a < 315)) ? 1
					: 0;
			ISolidObject startShape = getStartAim();
			ISolidObject endShape = getEndAim();
			startDirection = startShape != null ? firstDirection : -1;
			endDirection = endShape != null ? firstDirection : -1;
		}
	}


	/**
	 * Draws from copies of the points. The first leg runs along the firstDirection axis to the
	 * first point's x or y. Each point then adds a corner toward the next point, or toward the end
	 * for the last one, along the other axis. Without points there is one corner: start (0,0), end
	 * (100,40) and direction 0 give (0,0), (100,0), (100,40).
	 */
	private void appendElbowPath() {

		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		Point2D.Float[] refPoints = new Point2D.Float[tempInt];
		for (int i = 0; i < tempInt; i++) {
			refPoints[i] = new Point2D.Float();
			refPoints[i].setLocation(morphPoints[i]);
		}

		if (tempInt > 0 && refPoints[0] != null) {

			if (firstDirection % 2 == 0) {
				pathCache.lineTo(refPoints[0].x, startY);
			} else {
				pathCache.lineTo(startX, refPoints[0].y);
			}

			// Line segment
			for (int i = 0; i < tempInt; i++) {
				if ((i + firstDirection) % 2 == 0) {
					if (i == tempInt - 1) // Last
						pathCache.lineTo(refPoints[i].x, endY);
					else
						pathCache.lineTo(refPoints[i].x, refPoints[i + 1].y);
				} else {
					if (i == tempInt - 1) // Last
						pathCache.lineTo(endX, refPoints[i].y);
					else
						pathCache.lineTo(refPoints[i + 1].x, refPoints[i].y);
				}
			}
		} else {
			// Default for no assigned points
			if (firstDirection % 2 == 0) {
				pathCache.lineTo((endX), startY);
			} else {
				pathCache.lineTo(startX, endY);
			}
		}
		// Closes the last leg at the end point; when the previous corner already lies there, this
		// adds a zero-length segment.
		pathCache.lineTo(endX, endY);
	}


	/**
	 * Joins start, bend points and end with cubic segments. Control points sit half-way along
	 * alternating axes, so each segment leaves one point along one axis and arrives at the next
	 * along the other.
	 */
	private void appendCurvePath() {

		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		Point2D.Float[] refPoints = new Point2D.Float[tempInt];
		for (int i = 0; i < tempInt; i++) {
			refPoints[i] = new Point2D.Float();
			refPoints[i].setLocation(morphPoints[i]);
		}

		if (tempInt > 0 && refPoints[0] != null) {
			float beforeX = (float) refPoints[0].getX();
			float beforeY = (float) refPoints[0].getY();
			float tempX = (beforeX - startX) / 2;
			float tempY = (beforeY - startY) / 2;

			if (firstDirection % 2 == 0) {
				pathCache.curveTo(startX + tempX, startY, beforeX, beforeY
						- tempY, beforeX, beforeY);
			} else {
				pathCache.curveTo(startX, startY + tempY, beforeX - tempX,
						beforeY, beforeX, beforeY);
			}

			float afterX, afterY;
			for (int i = 0; i < tempInt; i++) {

				// Next point, the end point for the last one
				if (i == tempInt - 1) {
					afterX = endX;
					afterY = endY;
				} else {
					afterX = (float) refPoints[i + 1].getX();
					afterY = (float) refPoints[i + 1].getY();
				}

				// Offset of two neighbor points
				tempX = (afterX - beforeX) / 2;
				tempY = (afterY - beforeY) / 2;

				if ((i + firstDirection) % 2 == 0) {
					pathCache.curveTo(beforeX, beforeY + tempY, afterX - tempX,
							afterY, afterX, afterY);
				} else {
					pathCache.curveTo(beforeX + tempX, beforeY, afterX, afterY
							- tempY, afterX, afterY);
				}
				beforeX = afterX;
				beforeY = afterY;
			}

		} else { // Only have two points
			float tempX = (endX - startX) / 2;
			float tempY = (endY - startY) / 2;
			if (firstDirection % 2 == 0) {
				pathCache.curveTo(startX + tempX, startY, endX, endY - tempY,
						endX, endY);
			} else {
				pathCache.curveTo(startX, startY + tempY, endX - tempX, endY,
						endX, endY);
			}
		}
	}


	/**
	 * The ends are swapped at once, and the flip flags record the pending flip for commitTo. Bend
	 * points are rebuilt from their adjustments against the new start and the reversed span, which
	 * mirrors them. For example, start 0, end 200 and a point at x 50 (adjustment a quarter of
	 * coordWidth) give start 200, w -200 and x 150. Zero-span adjustments are negated instead.
	 */
	@Override
	public void flip(boolean horizon, boolean vertical) {

		// Flip will changed position of point, change start and end first.
		if (horizon) {
			float temp = startX;
			startX = endX;
			endX = temp;
			// record new flip
			horizonFlip = !horizonFlip;
		}
		if (vertical) {
			float temp = startY;
			startY = endY;
			endY = temp;
			// record new flip
			verticalFlip = !verticalFlip;
		}

		float w = endX - startX;
		float h = endY - startY;

		updateSize(w, h);

		// Adjust other points, start and end having changed.
		int dir = firstDirection;
		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		for (int i = 0; i < tempInt; i++) {
			boolean flag = (dir % 2 == 0);
			if (flag) {
				if (Math.abs(w) < 0.001f && horizon)
					adjustments[i] = -adjustments[i];
				morphPoints[i]
						.setLocation(
								(Math.abs(w) < 0.001f ? startX + 1 / coordWidth
										* adjustments[i] : startX + w
										/ coordWidth * adjustments[i]),
								morphPoints[i].getY());
			} else {
				if (Math.abs(h) < 0.001f && vertical)
					adjustments[i] = -adjustments[i];
				morphPoints[i].setLocation(morphPoints[i].getX(),
						(Math.abs(h) < 0.001f ? startY + 1 / coordHeight
								* adjustments[i] : startY + h / coordHeight
								* adjustments[i]));
			}

			dir++;
		}

		// adjust point location.
		alignPoints();
	}


	/**
	 * A negative type or all-zero deltas do nothing. Type 0, and type 2 with equal deltas at both
	 * ends, shift every bend point by (x1, y1). Other types rebuild the points from their
	 * adjustments against the new span, so they stretch with it.
	 */
	@Override
	public void moveByValue(float x1, float y1, float x2, float y2, int type) {

		if (type < 0 || (Math.abs(x1) < 0.001f && Math.abs(y1) < 0.001f
				&& Math.abs(x2) < 0.001f && Math.abs(y2) < 0.001f))
			return;

		super.moveByValue(x1, y1, x2, y2, type);

		setChanged(true);

		if (morphPoints == null)
			return;

		boolean hasZero = false;

		if (Math.abs(x1 - x2) < 0.001 && Math.abs(y1 - y2) < 0.001
				&& type == 2)
			hasZero = true;

		if (type != 0 && !hasZero) {

			// Recompute the points from their adjustments
			int tempInt = morphPoints.length;

			float w = endX - startX;
			float h = endY - startY;

			int dir = firstDirection;
			for (int i = 0; i < tempInt; i++) {
				boolean flag = (dir % 2 == 0);
				if (flag) {
					morphPoints[i]
							.setLocation(
									(Math.abs(w) < 0.001f ? startX + 1
											/ coordWidth * adjustments[i]
											: startX + w / coordWidth
													* adjustments[i]),
									morphPoints[i].getY());
				} else {
					morphPoints[i]
							.setLocation(
									morphPoints[i].getX(),
									(Math.abs(h) < 0.001f ? startY + 1
											/ coordHeight * adjustments[i]
											: startY + h / coordHeight
													* adjustments[i]));
				}
				dir++;
			}

			// Adjust point location.
			alignPoints();

		} else { // Move all points by the offset
			int tempInt = morphPoints.length;
			for (int i = 0; i < tempInt; i++) {

				Point2D point = morphPoints[i];
				point.setLocation(point.getX() + x1, point.getY());
				point.setLocation(point.getX(), point.getY() + y1);
			}

			alignPoints();
		}
	}

	@Override
	public void insert(float px, float py, float px2, float py2, double scale) {
		// Only the size is taken from the corners, as absolute differences. The positions and the
		// scale are not stored here.
		width = Math.abs(px2 - px);
		height = Math.abs(py2 - py);
	}


	@Override
	public void insertFinish(double scale, double angle, Point2D p0) {

	}

	// Connect to the nearest of connect points
	public void connectNearestPoints(ISolidObject source) {
		ISolidObject startAim = getStartAim();
		ISolidObject endAim = getEndAim();

		// Both aims are required; with a single aim nothing changes.
		if (startAim != null && endAim != null) {

			// Only compute the nearest pair points
			Point2D[] startPoints = getConnectionPoints(startAim, true);
			Point2D[] endPoints = getConnectionPoints(endAim, false);
			int sId = -1, eId = -1;
			int sCount = startPoints == null ? 0 : startPoints.length;
			int eCount = endPoints == null ? 0 : endPoints.length;
			double dist, minDist = Double.MAX_VALUE;
			// Tries every pairing of start and end connection points and compares squared
			// distances, which avoids square roots. Because the test is strictly greater, the
			// first pair found wins a tie.
			for (int i = 0; i < sCount; i++) {
				for (int j = 0; j < eCount; j++) {
					dist = endPoints[j].distanceSq(startPoints[i]);
					if (minDist > dist) {
						minDist = dist;
						sId = i;
						eId = j;
					}
				}
			}

			if (sId >= 0 && eId >= 0) {
				Point2D pt = startPoints[sId];
				// Positions are set without aim updates, so the indices chosen here are not
				// replaced by a nearest-point search. markDirty then forces a full recomputation.
				setStartPos((float) pt.getX(), (float) pt.getY(), false);
				startIndex = sId;
				pt = endPoints[eId];
				setEndPos((float) pt.getX(), (float) pt.getY(), false);
				endIndex = eId;

				markDirty(true);
				source.changeParentPos();
				refreshLinks(source);
				source.setShapeType(getType());
				source.setRecalPath(true); // must recalculate the path after the points changed.
				ShapeUtils.refreshObject(source);
			}
		}
	}


	/**
	 * Records the start and end directions from firstDirection, or -1 where an aim is missing, and
	 * clears all three dirty flags, so the next rebuild keeps the current points and direction.
	 */
	public void resetDirections() {

		// Has no aim means no direction
		ISolidObject startShape = getStartAim();
		ISolidObject endShape = getEndAim();
		startDirection = startShape != null ? firstDirection : -1;
		endDirection = endShape != null ? firstDirection : -1;

		dirty = false;
		pointsDirty = false;
		pathDirty = false;

		refreshAimConnections();
	}


	/**
	 * Writes the ends straight from the stored indices, with no change check and no flags, so each
	 * index must lie inside its aim's connection-point array. Clearing dirty afterwards stops
	 * getShape from recomputing the points it may have just set.
	 */
	public void snapToAims(boolean computePoints) {
		ISolidObject startAim = getStartAim();
		ISolidObject endAim = getEndAim();
		if (startAim == null && endAim == null)
			return;

		if (startAim != null && this.startIndex >= 0) {
			Point2D[] tempPoints = getConnectionPoints(startAim, true);
			if (tempPoints != null) {
				Point2D pt = tempPoints[this.startIndex];
				startX = (float) pt.getX();
				startY = (float) pt.getY();
			}
		}
		if (endAim != null && this.endIndex >= 0) {
			Point2D[] tempPoints = getConnectionPoints(endAim, false);
			if (tempPoints != null) {
				Point2D pt = tempPoints[this.endIndex];
				endX = (float) pt.getX();
				endY = (float) pt.getY();
			}
		}
		if (computePoints)
			computePoints();

		this.dirty = false;
		setChanged(true);
	}

	/**
	 * Arms the rotated branches of setMorphPoint and commitTo.
	 */
	public void setRotated(boolean rotated) {
		this.rotated = rotated;
	}


	/**
	 * Raw write, read later by normalizeRotation, setMorphPoint and updateDirections. No flag is
	 * raised.
	 */
	public void setAngle(double angle) {
		this.angle = angle;
	}

	/**
	 * Bend points are copied into new Point2D objects, so moving them in the clone leaves this
	 * connector alone. rotatedPoints is cleared, so the clone needs its own computeTransform call.
	 */
	@Override
	public Object clone() {

		ConnectorShape2 newObj = (ConnectorShape2) super.clone();

		newObj.connectorType = connectorType;
		newObj.firstDirection = firstDirection;

		newObj.horizonFlip = horizonFlip;
		newObj.verticalFlip = verticalFlip;
		newObj.angle = angle;
		newObj.rotatedPoints = null;

		Point2D.Float[] tempPoints = null;
		if (morphPoints != null) {

			tempPoints = new Point2D.Float[morphPoints.length];
			for (int i = 0; i < tempPoints.length; i++) {
				tempPoints[i] = new Point2D.Float((float) morphPoints[i]
						.getX(), (float) morphPoints[i].getY());
			}
		}
		newObj.morphPoints = tempPoints;

		newObj.setChanged(true);

		return newObj;

	}

	/**
	 * Both type queries return the same constant.
	 */
	@Override
	public int getDoorsObjectType() {
		return 1847296;
	}

	@Override
	public int getInternalType() {
		return 1847296;
	}

	/**
	 * Appends 4 bytes after the base bytes. The slot is reserved first and firstDirection is then
	 * written into it at count - 4, which are the last 4 bytes.
	 */
	@Override
	public byte[] getBytes(DoorData doorData, int type) {
		ByteWriter writer = new ByteWriter();

		byte[] shapeBytes = super.getBytes(doorData, type);
		if (shapeBytes != null)
			writer.write(shapeBytes);

		// first direction, 4 bytes
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.count - 4, firstDirection);

		return writer.toByteArray();
	}

	/**
	 * Resolves the aims again from their stored indices in the source's cell object sheet, and
	 * reattaches without notification only when the result differs. A negative index resolves to
	 * null, which detaches a current aim.
	 */
	@Override
	public void updateAimByPoint(ISolidObject source) {

		ISolidObject old, neww;
		old = getStartAim();
		neww = findStartAim(source);
		if (neww != old)
			attachStartAim(source, neww, false);
		old = getEndAim();
		neww = findEndAim(source);
		if (neww != old)
			attachEndAim(source, neww, false);
	}

	private ISolidObject findStartAim(ISolidObject source) {

		ISolidObject shape = null;
		if (startAimIndex >= 0) {
			shape = (ISolidObject) source.getCellObjectSheet().getEntry(
					49, startAimIndex);
		}
		return shape;
	}

	private ISolidObject findEndAim(ISolidObject source) {
		ISolidObject shape = null;
		if (endAimIndex >= 0) {
			shape = (ISolidObject) source.getCellObjectSheet().getEntry(
					49, endAimIndex);
		}
		return shape;
	}

	/**
	 * After the base data is loaded, stored flips are undone by swapping ends, so start and end
	 * are the real ends again. Shape types outside 32 to 40 leave connectorType unchanged.
	 */
	@Override
	public void initData(ISolidObject shape, int shapeType) {

		super.initData(shape, shapeType);

		if (shape.isHorizontalFlip()) {
			float temp = startX;
			startX = endX;
			endX = temp;
		}
		if (shape.isVerticalFlip()) {
			float temp = startY;
			startY = endY;
			endY = temp;
		}

		if (shapeType == 32) {
			this.connectorType = TYPE_STRAIGHT;
		} else if (shapeType >= 33
				&& shapeType < 37) {
			this.connectorType = TYPE_ELBOW;
		} else if (shapeType >= 37
				&& shapeType <= 40) {
			this.connectorType = TYPE_CURVED;
		}

		// Bend points are rebuilt from the stored adjustments, aligned as in alignPoints but with
		// the next neighbour taken from its adjustment. A zero span uses 1, matching the raw
		// offsets updateOffset stores. For example, start (0,0), end (200,100), direction 0 and
		// one adjustment of half coordWidth give (100,50).
		int tempInt = adjustments == null ? 0 : adjustments.length;

		morphPoints = new Point2D.Float[tempInt];

		int dir = firstDirection % 2;

		double beforeX = startX;
		double beforeY = startY;

		float w = endX - startX;
		float h = endY - startY;
		if (Math.abs(w) < 0.001f) {
			w = 1.0F;
		}
		if (Math.abs(h) < 0.001f) {
			h = 1.0F;
		}
		for (int i = 0; i < tempInt; i++) {

			// Next point
			boolean isLast = i + 1 >= tempInt;
			double afterX = isLast ? endX : (startX + w / coordWidth
					* adjustments[i + 1]);
			double afterY = isLast ? endY : (startY + h / coordHeight
					* adjustments[i + 1]);

			// Keep current point and align to beforePoint and afterPoint
			boolean refX = dir % 2 == 0;
			double currentX = refX ? (startX + w / coordWidth
					* adjustments[i]) : (beforeX + afterX) / 2;
			double currentY = refX ? (beforeY + afterY) / 2
					: (startY + h / coordHeight * adjustments[i]);

			morphPoints[i] = new Point2D.Float();
			morphPoints[i].setLocation(currentX, currentY);

			dir++;
			beforeX = morphPoints[i].getX();
			beforeY = morphPoints[i].getY();
		}

		// Clearing the dirty flags keeps the loaded points from being recomputed on the first
		// getShape.
		resetDirections();

	}


	/**
	 * -1 when there is no start aim. computePoints compares a new start direction with it to
	 * decide whether the direction needs refreshing.
	 */
	private transient int startDirection = -1;

	private transient int endDirection = -1;

	/**
	 * When set, updateDirections derives firstDirection from angle again.
	 */
	protected transient boolean pathDirty = true;

	/**
	 * Set once setAdjustIndices has recomputed the points. connectStart and connectEnd copy it
	 * into dirty and pathDirty, so from then on attaching an aim requests recomputation, while
	 * before it clears both flags.
	 */
	private transient boolean ignoreChange = false;

	/**
	 * Set when a single bend point moved, so getShape realigns its neighbours.
	 */
	private transient boolean pointsDirty;

	private transient boolean rotated;
	/**
	 * In degrees. It serves both as the routing direction from computePoints and the aim updates,
	 * and, while rotated is set, as the pending rotation read by commitTo and setMorphPoint.
	 */
	private transient double angle;
	/**
	 * flippedX, flippedY, rotation, minPoint, maxPoint and rotatedPoints are outputs of
	 * computeTransform.
	 */
	private transient boolean flippedX; // Aim flip
	private transient boolean flippedY;
	private transient int rotation;
	private transient Point2D.Float minPoint;
	private transient Point2D.Float maxPoint;
	private transient Point2D.Float[] rotatedPoints; // start and end outside

	/**
	 * Describes the connector as an unrotated, unflipped form plus a transform. Straight
	 * connectors take flips from the span signs and the shape's rotation, and swap ends so min is
	 * not above max. Others quantize the start aim rotation to quarter turns, add the connection
	 * angle and quantize again; for example, 100 gives 90, and adding 180 gives 270. Ends and
	 * point copies are rotated about the span centre, then mirrored on flipped axes.
	 */
	public void computeTransform(ISolidObject shape) {

		if (shape == null)
			return;

		int rotateAngle = (int) shape.getRotateAngle();
		float w = endX - startX;
		float h = endY - startY;

		float minX = startX;
		float minY = startY;
		float maxX = endX;
		float maxY = endY;

		if (connectorType == TYPE_STRAIGHT) {

			// Transform for start and end
			flippedX = w < 0;
			flippedY = h < 0;
			rotation = rotateAngle;

			if (flippedX) {
				float temp = minX;

				minX = maxX;
				maxX = temp;
			}
			if (flippedY) {
				float temp = minY;

				minY = maxY;
				maxY = temp;
			}

			minPoint = new Point2D.Float(minX, minY);
			maxPoint = new Point2D.Float(maxX, maxY);
			return;
		}

		// Transform for middle points
		int direction = firstDirection;

		int aimAngle;
		ISolidObject aim = getStartAim();
		// A free start uses the first direction and span signs. For example, direction 0 with w >
		// 0 and h < 0 flips y and uses aim angle 0.
		if (aim == null) {
			if (direction == 0) {
				flippedX = false;
				flippedY = (w > 0 ^ h > 0);
				aimAngle = w >= 0 ? 0 : 180;
			} else {
				flippedX = (w > 0 ^ h < 0);
				flippedY = false;
				aimAngle = h >= 0 ? 90 : 270;
			}
		} else {
			aimAngle = (int) aim.getRotateAngle();
			if (aimAngle != 0) {
				if (aimAngle >= 45 && aimAngle < 135) {
					aimAngle = 90;
				} else if (aimAngle >= 135 && aimAngle < 225) {
					aimAngle = 180;
				} else if (aimAngle >= 225 && aimAngle < 315) {
					aimAngle = 270;
				} else {
					aimAngle = 0;
				}
			}

			// total aim angle = aim angle + connections angle
			aimAngle += getConnectionAngle(aim, true, startIndex);

			if (aimAngle > 360)
				aimAngle %= 360;
			else if (aimAngle < 0)
				while (aimAngle < 0)
					aimAngle += 360;

			if (aimAngle != 0) {
				if (aimAngle >= 45 && aimAngle < 135) {
					aimAngle = 90;
				} else if (aimAngle >= 135 && aimAngle < 225) {
					aimAngle = 180;
				} else if (aimAngle >= 225 && aimAngle < 315) {
					aimAngle = 270;
				} else {
					aimAngle = 0;
				}
			}

			if (direction == 0) {
				flippedX = (w < 0 && aimAngle == 0 || w > 0 && aimAngle == 180);
				flippedY = (h < 0 && aimAngle == 0 || h > 0 && aimAngle == 180);
			} else {
				flippedX = (w > 0 && aimAngle == 90 || w < 0 && aimAngle == 270);
				flippedY = (h < 0 && aimAngle == 90 || h > 0 && aimAngle == 270);
			}
		}

		int tempInt = morphPoints == null ? 0 : morphPoints.length;
		rotatedPoints = new Point2D.Float[tempInt];
		for (int i = 0; i < tempInt; i++) {
			rotatedPoints[i] = new Point2D.Float((float) morphPoints[i].getX(),
					(float) morphPoints[i].getY());
		}

		rotation = rotateAngle + aimAngle;

		// Compute rotate transform
		if (aimAngle != 0) {

			// When both or neither flips are set, the rotation is reversed to 360 - aimAngle
			// before it is applied.
			if (!(flippedX ^ flippedY))
				aimAngle = (360 - aimAngle) % 360;

			double radiant = aimAngle * Math.PI / 180;

			float centerX = (minX + maxX) / 2;
			float centerY = (minY + maxY) / 2;

			// Start point
			float x = minX - centerX;
			float y = minY - centerY;
			double cosA = Math.cos(radiant);
			double sinA = Math.sin(radiant);
			minX = (float) (x * cosA - y * sinA + centerX);
			minY = (float) (x * sinA + y * cosA + centerY);

			// End point
			x = maxX - centerX;
			y = maxY - centerY;
			maxX = (float) (x * cosA - y * sinA + centerX);
			maxY = (float) (x * sinA + y * cosA + centerY);

			// Morphing points
			for (int i = 0; i < tempInt; i++) {

				float tempX = (float) morphPoints[i].getX() - centerX;
				float tempY = (float) morphPoints[i].getY() - centerY;
				rotatedPoints[i] = new Point2D.Float(
						(float) (tempX * cosA - tempY * sinA + centerX),
						(float) (tempX * sinA + tempY * cosA + centerY));
			}

		}

		// Flip transform after rotate computed
		if (flippedX) {
			float temp = minX;

			minX = maxX;
			maxX = temp;

			for (int i = 0; i < tempInt; i++) {
				rotatedPoints[i].setLocation(
						(minX + maxX - rotatedPoints[i].getX()),
						rotatedPoints[i].getY());
			}

		}
		if (flippedY) {
			float temp = minY;

			minY = maxY;
			maxY = temp;

			for (int i = 0; i < tempInt; i++) {
				rotatedPoints[i].setLocation(rotatedPoints[i].getX(),
						(minY + maxY - rotatedPoints[i].getY()));
			}
		}

		minPoint = new Point2D.Float(minX, minY);
		maxPoint = new Point2D.Float(maxX, maxY);

	}

	/**
	 * Valid after computeTransform; before the first call these hold Java's defaults, false or
	 * null.
	 */
	public boolean isFlippedX() {
		return flippedX;
	}

	public boolean isFlippedY() {
		return flippedY;
	}

	
	public int getRotation() {
		return rotation;
	}

	public Point2D.Float getMinPoint() {
		return minPoint;
	}

	public Point2D.Float getMaxPoint() {
		return maxPoint;
	}

	public Point2D.Float[] getRotatedPoints() {
		return rotatedPoints;
	}

	@Override
	public boolean hasFill() {
		return false;
	}

	@Override
	public float getStartX() {
		return startX;
	}

	@Override
	public float getStartY() {
		return startY;
	}

	/**
	 * Raw setters: unlike setStartPos and setEndPos they raise no flags and do no aim update.
	 */
	@Override
	protected void setStartX(float x) {
		startX = x;
	}

	@Override
	protected void setStartY(float y) {
		startY = y;
	}

	@Override
	public float getEndX() {
		return endX;
	}

	@Override
	public float getEndY() {
		return endY;
	}

	@Override
	protected void setEndX(float x) {
		endX = x;
	}

	@Override
	protected void setEndY(float y) {
		endY = y;
	}

	/**
	 * Curves join with round corners, and straight and elbow connectors with sharp miter corners.
	 */
	@Override
	public int getJoinStyle() {
		return connectorType == TYPE_CURVED ? BasicStroke.JOIN_ROUND
				: BasicStroke.JOIN_MITER;
	}


	/**
	 * reset also forces the direction to be derived again from angle.
	 */
	public void markDirty(boolean reset) {
		this.dirty = true;
		if (reset)
			this.pathDirty = true;
		setChanged(true);
	}


	/**
	 * Attaches the aim, then sets both dirty flags from ignoreChange, so the path is recomputed
	 * only after setAdjustIndices has run a full recomputation.
	 */
	public void connectStart(ISolidObject source, ISolidObject aim, boolean notify) {
		attachStartAim(source, aim, notify);
		this.dirty = ignoreChange;
		this.pathDirty = ignoreChange;
	}


	public void connectEnd(ISolidObject source, ISolidObject aim, boolean notify) {
		attachEndAim(source, aim, notify);
		this.dirty = ignoreChange;
		this.pathDirty = ignoreChange;
	}


	/**
	 * data must hold at least two entries. Both -1 means a full recomputation with an immediate
	 * direction refresh. Otherwise the parity of data[0] becomes the first direction, or else the
	 * parity of data[1], inverted when there are exactly two points: data {-1, 3} with two points
	 * gives direction 0.
	 */
	public void setAdjustIndices(int[] data) {
		if (data[0] == -1 && data[1] == -1) {

			computePoints();

			this.pathDirty = true;
			updateDirections();

			ignoreChange = true;
		} else if (data[0] != -1) {
			setFirstDirection(data[0] % 2);
		} else {
			int dd = data[1] % 2;
			int size = morphPoints == null ? 0 : morphPoints.length;
			if (size == 2)
				setFirstDirection((dd + 1) % 2);
			else
				setFirstDirection(dd);
		}
	}


	/**
	 * Controls whether the next getShape reruns computePoints.
	 */
	public void setRecompute(boolean value) {
		this.dirty = value;
	}

	/**
	 * Hash code of the start aim when startAimShape was built. A different hash triggers a rebuild
	 * of that preset.
	 */
	private transient long startHashCode;


	/**
	 * Cached preset of the start aim's changed shape type, shared with getConnectionPoints.
	 */
	private transient PresetShape startAimShape;
	private transient long endHashCode;


	private transient PresetShape endAimShape;

	protected int getConnectionAngle(ISolidObject shape, boolean start, int index) {
		// A JalsaLio shape whose type was changed is measured through a cached preset built for
		// its new type. The cache is rebuilt when the shape's hash code changes.
		if (shape.isJalsaLio() && shape.isChangeShapeTypeSM()) {
			IBaseShape calShape = null;
			if (start) {
				if (this.startAimShape == null
						|| shape.hashCode() != this.startHashCode) {
					this.startAimShape = (PresetShape) ShapeFactory.createShape(sheet != null ? sheet.getBinder()
							.getDocument() : AppContext2.findContext(null), shape
									.getShapeTypeSM());
					this.startHashCode = shape.hashCode();
				}
				calShape = this.startAimShape;
			} else {
				if (this.endAimShape == null
						|| shape.hashCode() != this.endHashCode) {
					this.endAimShape = (PresetShape) ShapeFactory.createShape(sheet != null ? sheet.getBinder()
							.getDocument() : AppContext2.findContext(null), shape
									.getShapeTypeSM());
					this.endHashCode = shape.hashCode();
				}
				calShape = this.endAimShape;
			}
			// The live shape is passed to changeType on the cached preset before measuring. Any
			// exception while measuring is swallowed, and the aim's own preset below then supplies
			// the angle. The aim's shape must be a PresetShape, or the cast fails.
			IBaseShape oldShape = shape.getShapeByPointer();
			calShape.changeType(oldShape);
			try {
				((PresetShape) oldShape).getConnectionAngle(0);
				return ((PresetShape) calShape).getConnectionAngle(index);
			} catch (Exception e) {
			}
		}
		return ((PresetShape) shape.getShapeByPointer())
				.getConnectionAngle(index);
	}


	/**
	 * Returns null for a null shape. JalsaLio shapes with a changed type are measured through the
	 * same per-end cached preset as getConnectionAngle. Failures fall back to the aim's own
	 * connector points.
	 */
	protected Point2D[] getConnectionPoints(ISolidObject shape, boolean start) {
		if (shape == null)
			return null;
		if (shape.isJalsaLio() && shape.isChangeShapeTypeSM()) {
			IBaseShape calShape = null;
			if (start) {
				if (this.startAimShape == null
						|| shape.hashCode() != this.startHashCode) {
					this.startAimShape = (PresetShape) ShapeFactory.createShape(sheet != null ? sheet.getBinder()
							.getDocument() : AppContext2.findContext(null), shape
									.getShapeTypeSM());
					// Only the connection-point cache gets JalsaLio adjustments. A preset first
					// built by getConnectionAngle is reused here without them while the hash
					// matches.
					PresetGeometry.adjustForJalsaLio(shape, this.startAimShape);
					this.startHashCode = shape.hashCode();
				}
				calShape = this.startAimShape;
			} else {
				if (this.endAimShape == null
						|| shape.hashCode() != this.endHashCode) {
					this.endAimShape = (PresetShape) ShapeFactory.createShape(sheet != null ? sheet.getBinder()
							.getDocument() : AppContext2.findContext(null), shape
									.getShapeTypeSM());
					PresetGeometry.adjustForJalsaLio(shape, this.endAimShape);
					this.endHashCode = shape.hashCode();
				}
				calShape = this.endAimShape;
			}
			IBaseShape oldShape = shape.getShapeByPointer();
			calShape.changeType(oldShape);
			try {
				oldShape.getConnectorPoints();
				return ((PresetShape) calShape).getConnectorPoints();
			} catch (Exception e) {
			}
		}
		return shape.getConnectorPoints();
	}

}
