/*
 * Tracks one absorb point being edited on one shape, using static state shared by every caller:
 * the selected point, the target container, the object and a cached unrotated frame for dragging.
 * selectAbsorbPointAt hit-tests screen positions and records the choice through setEditTarget.
 * dragAbsorbPoint turns a mouse point into fractions of the shape's unrotated, flip-adjusted
 * bounds and inserts a point there, and moveSelectedAbsorbPoint wraps delete plus drag in one undo
 * edit. The drawing helpers turn coordinate pairs into "X" marks or hit squares, scaled by factors
 * and shifted by an origin. hasSelection gates getSelectedPoint and createDragPath, so
 * setEditTarget(true, ...) with a point set must come first.
 */
package app.shape.edit;

import app.clipboard.SelectionEvent;
import app.shape.GroupShape;
import sheet.edit.CompoundEdit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * 处理图形吸附点的选中、绘制与编辑。
 */
public class AbsorbPointTool {
	/**
	 * 默认的吸附点显示颜色，蓝色。
	 */
	public static Color defaultColor = Color.BLUE;
	/**
	 * 存储拖动时对接到某个吸附点的这个吸附点相邻点与被吸附点的坐标。
	 */
	public static int[] hitPointCoords = null;
	/**
	 * Written only by setEditTarget; hasSelection requires it together with a target, an object
	 * and a selected point.
	 */
	private static boolean active = false;
	/**
	 * 当前被选中的吸附点的坐标值。<br>
	 * null 表示未选中任何吸附点。
	 */
	protected static int[] selectedPoint = null;
	/**
	 * 当前编辑吸附点的图形容器。
	 */
	private static IShapeMediator editTarget = null;
	/**
	 * 当前编辑吸附点的图形。
	 */
	private static ISolidObject editObject = null;
	/**
	 * 撤销编辑时记录的图形。
	 */
	private static ISolidObject[] editObjects = null;
	/**
	 * Unrotated bounds of editObject, built on the first createDragPath call of an edit and reused
	 * until setEditTarget(false) clears it; cachedAngle is refreshed only at the same moment.
	 */
	private static Rectangle2D cachedBounds = null;
	private static Point2D cachedCenter = null;
	private static float cachedAngle = 0;

	/**
	 * Converts the mouse point to model space, unrotates it about the shape centre if the shape is
	 * rotated, and stores it as fractions of the bounds. It then inserts the point, selects it in
	 * model coordinates and enables editing with a notification. Does nothing when obj is null.
	 */
	public static void dragAbsorbPoint(final IShapeMediator editTarget,
			final ISolidObject obj, final Point2D mousePDI, final double scale,
			final double scale_y, final Point2D point) {
		if (obj != null) {// 有选中图形
			float angle = obj.getTotalAngle();
			Rectangle2D rect = obj.getRectBounds(false);// 拖动图形时，吸附点坐标系为原始未旋转图形的坐标系，只包括水平翻转，不包括旋转。
			Point2D rotatePoint = null;
			Point2D temp = ShapeUtils.toModelPoint(mousePDI, scale, scale_y, point);
			IBaseShape shape = obj.getShapeByPointer();
			if (angle != 0) {
				rotatePoint = shape.getCenterPoint();
				// Takes the bounds of the final shape rotated by minus the angle (degrees turned
				// into radians), and gives the mouse point the same inverse rotation so both share
				// one frame.
				rect = ShapeObjectUtils.rotateShape(rotatePoint.getX(),
						rotatePoint.getY(), (float) (-angle * Math.PI / 180),
						obj.getFinalShape(rect)).getBounds2D();
				temp = ShapeUtils.rotatePoint(rotatePoint, temp, -angle);
			}
			// A flip moves the origin to the far edge and negates the size, so fractions count
			// from the flipped side: x=10, w=100 becomes x=110, w=-100, and a point at x=30 gives
			// (30-110)/-100 = 0.8.
			if (shape.isHorizonFlip())
				rect.setRect(rect.getMaxX(), rect.getMinY(), -rect.getWidth(),
						rect.getHeight());
			if (shape.isVerticalFlip())
				rect.setRect(rect.getMinX(), rect.getMaxY(), rect.getWidth(),
						-rect.getHeight());

			// Rounds to hundredths and clamps to [0,1]: x=37.46 with rect x=10, w=100 gives
			// round(27.46)/100 = 0.27, and points outside the box clamp to 0 or 1. Zero width
			// gives NaN, which rounds to 0, or an infinity, which clamps to 0 or 1.
			float rx = (float) Math.min(1, Math.max(0, Math.round((temp.getX() - rect.getX()) * 100 / rect.getWidth()) / 100.0f));
			float ry = (float) Math.min(1, Math.max(0, Math.round((temp.getY() - rect.getY()) * 100 / rect.getHeight()) / 100.0f));
			obj.insertAbsorbPoint(rx, ry);
			// The selection is rebuilt from the stored fractions, not the raw mouse point, so it
			// matches the inserted point; rotated shapes get the point rotated back by +angle.
			if (rotatePoint == null)
				setSelectedPoint((int) (rect.getX() + rect.getWidth() * rx + 0.5), (int) (rect.getY() + rect.getHeight() * ry + 0.5));
			else {
				temp.setLocation(rect.getX() + rect.getWidth() * rx, rect.getY() + rect.getHeight() * ry);
				temp = ShapeUtils.rotatePoint(rotatePoint, temp, angle);
				setSelectedPoint((int) (temp.getX() + 0.5), (int) (temp.getY() + 0.5));
			}
			// selectedPoint is now set, so after this call hasSelection returns true.
			setEditTarget(true, editTarget, obj, true);
		}
	}

	/**
	 * 绘制一组吸附点，每个吸附点绘制为“X”。
	 * 
	 * @param g2d
	 *            Graphics2D 绘制吸附点到哪个
	 * @param points
	 *            int[] 吸附点坐标，依次为x、y
	 * @param factorx
	 *            double 绘制坐标到屏幕坐标的stretch变换，横向
	 * @param factory
	 *            double 绘制坐标到屏幕坐标的stretch变换，纵向
	 * @param newOrigin
	 *            Point2D 当前绘制形状时坐标系的偏移
	 * @param drawType
	 *            int 为0时用蓝色绘制，否则用黑色绘制
	 */
	public static void drawAbsorbPoints(final Graphics2D g2d,
			final int[] points, final double factorx,
			final double factory, final Point2D newOrigin, int drawType) {
		// Points come in x, y pairs; an odd length reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		if (points == null)
			return;
		// The stroke and colour are left changed on g2d afterwards.
		g2d.setStroke(new BasicStroke(1.0F));
		g2d.setColor(drawType == 0 ? Color.blue : Color.black);
		for (int i = 0, len = points.length; i < len; i += 2) {
			// Screen = model × factor + origin, rounded half up: 10 × 1.25 + 0 = 12.5, giving 13.
			int x = (int) (points[i] * factorx + (newOrigin == null ? 0
					: newOrigin.getX()) + 0.5);
			int y = (int) (points[i + 1] * factory
					+ (newOrigin == null ? 0 : newOrigin.getY()) + 0.5);
			// Two diagonals 4 pixels across form the "X".
			g2d.drawLine(x - 2, y - 2, x + 2, y + 2);
			g2d.drawLine(x - 2, y + 2, x + 2, y - 2);
		}
	}

	/**
	 * 绘制图形的所有吸附点。<br>
	 * 每个吸附点绘制为“X”。
	 * 
	 * @param g2d
	 *            Graphics2D 绘制吸附点到哪个
	 * @param objs
	 *            ISolidObject[] 需要绘制吸附点的所有图形。为null时不绘制，长度不能为0。
	 * @param factorx
	 *            double 绘制坐标到屏幕坐标的stretch变换，横向
	 * @param factory
	 *            double 绘制坐标到屏幕坐标的stretch变换，纵向
	 * @param newOrigin
	 *            Point2D 当前绘制形状时坐标系的偏移
	 * @param drawType
	 *            int 为0时用蓝色绘制，否则用黑色绘制
	 */
	public static void drawObjectAbsorbPoints(final Graphics2D g2d,
			final ISolidObject[] objs, final double factorx,
			final double factory, final Point2D newOrigin, int drawType) {
		// An empty array passes this check and then fails at objs[0] when the parents are walked.
		if (objs == null) return;
		// 绘制各图形的吸附点，组合图形递归绘制其中选中的图形
		for (int i = 0, len = objs.length; i < len; i++) {
			// Objects being edited are skipped here.
			if (objs[i].isEditing() == false && objs[i].hasAbsorbPoint()) {
				drawAbsorbPoints(g2d, objs[i].getAbsorbPointsXY(), factorx,
						factory, newOrigin, drawType);
			}
			// Groups recurse only into their selected children, through the GroupShape cast.
			if (objs[i].isComposite()) {
				drawObjectAbsorbPoints(g2d, ((GroupShape) objs[i]).getSelectedObjects(),
						factorx, factory, newOrigin, drawType);
			}
		}
		// 逐层绘制未选中的上级组合图形的吸附点
		Object obj = objs[0].getParentObject();
		ISolidObject tempObj = (obj != null && obj instanceof ISolidObject) ? (ISolidObject) obj : null;
		// Walks up from the first object only, drawing unselected group ancestors, and stops at
		// the first selected ancestor, non-group ancestor or one without points.
		while (tempObj != null && tempObj.isGroup() && tempObj.isSelected() == false && tempObj.hasAbsorbPoint()) {
			drawAbsorbPoints(g2d, tempObj.getAbsorbPointsXY(), factorx, factory, newOrigin, drawType);
			obj = tempObj.getParentObject();
			if (obj != null && obj instanceof ISolidObject) {
				tempObj = (ISolidObject) obj;
			} else {
				tempObj = null;
			}
		}
	}

	public static void drawSelectedAbsorbPoint(final Graphics2D g2d,
			final IShapeMediator obj, final double factorx,
			final double factory, final Point2D newOrigin, int drawType) {
		// getSelectedPoint nulls selectedPoint when there is no selection, so a stale point is
		// never drawn.
		selectedPoint = getSelectedPoint();
		if (selectedPoint == null)
			return ;
		// Draws only for the container being edited, with a 2-pixel stroke, and restores the
		// previous stroke afterwards.
		if (obj != null && obj.equals(editTarget)) {
			// 绘制被选吸附点
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(2.0F));
			g2d.setColor(drawType == 0 ? Color.blue : Color.black);
			int x = (int) (selectedPoint[0] * factorx + (newOrigin == null ? 0
					: newOrigin.getX()) + 0.5), y = (int) (selectedPoint[1]
					* factory + (newOrigin == null ? 0 : newOrigin.getY()) + 0.5);
			g2d.drawLine(x - 2, y - 2, x + 2, y + 2);
			g2d.drawLine(x - 2, y + 2, x + 2, y - 2);
			g2d.setStroke(stroke);
		}
	}

	/**
	 * 为一组吸附点构建绘制路径，每个吸附点为一个“X”。
	 * 
	 * @param points
	 *            ArrayList 要绘制吸附点的坐标
	 * @param factorx
	 *            double 绘制坐标到屏幕坐标的stretch变换，横向
	 * @param factory
	 *            double 绘制坐标到屏幕坐标的stretch变换，纵向
	 * @param newOrigin
	 *            Point2D 当前绘制形状时坐标系的偏移
	 * @return GeneralPath 构建好的路径。 points为null时返回null。
	 */
	public static GeneralPath buildAbsorbPointPath(ArrayList points, double factorx, double factory, Point2D newOrigin) {
		// The list holds Integer x, y pairs. Each "X" spans ±3 pixels, wider than the ±2 used by
		// drawAbsorbPoints.
		if (points == null)
			return null;
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < points.size(); i += 2) {
			int x = (int) (factorx * ((Integer) points.get(i)).intValue()
					+ (newOrigin == null ? 0 : newOrigin.getX()) + 0.5);
			int y = (int) (factory * ((Integer) points.get(i + 1)).intValue()
					+ (newOrigin == null ? 0 : newOrigin.getY()) + 0.5);
			path.moveTo(x - 3, y - 3);
			path.lineTo(x + 3, y + 3);
			path.moveTo(x - 3, y + 3);
			path.lineTo(x + 3, y - 3);
		}
		return path;
	}

	/**
	 * Returns null with no selection; otherwise builds a cross at the mouse point clamped into the
	 * shape's unrotated bounds and then rotated back into place.
	 */
	public static GeneralPath createDragPath(Point2D mousePDI, double factorx,
			double factory, Point2D offset) {
		GeneralPath path = null;
		if (hasSelection()) {
			cachedCenter = editObject.getShapeByPointer().getCenterPoint();
			// The bounds are built once per edit, so repeated drag frames skip the rotation.
			if (cachedBounds == null) {
				cachedBounds = (Rectangle2D) editObject.getRectBounds(false)
						.clone();
				cachedAngle = editObject.getTotalAngle();
				if (cachedAngle != 0)
					cachedBounds = ShapeObjectUtils.rotateShape(
							cachedCenter.getX(), cachedCenter.getY(),
							(float) (-cachedAngle * Math.PI / 180),
							editObject.getFinalShape(cachedBounds))
							.getBounds2D();
			}
			if (cachedAngle != 0)
				mousePDI = ShapeUtils.rotatePoint(cachedCenter, mousePDI, -cachedAngle);
			// Clamping example: with bounds x=0, w=100, a mouse x of 120 becomes 100 and -5
			// becomes 0.
			double curx = mousePDI.getX(), cury = mousePDI.getY();
			curx = Math.max(cachedBounds.getX(), curx);
			curx = Math.min(cachedBounds.getX() + cachedBounds.getWidth(),
					curx);
			cury = Math.max(cachedBounds.getY(), cury);
			cury = Math.min(cachedBounds.getY() + cachedBounds.getHeight(),
					cury);
			if (cachedAngle != 0) {
				mousePDI.setLocation(curx, cury);
				mousePDI = ShapeUtils.rotatePoint(cachedCenter, mousePDI, cachedAngle);
				curx = mousePDI.getX();
				cury = mousePDI.getY();
			}

			path = ObjectRenderUtil.createCrossPath((int) (curx + 0.5),
					(int) (cury + 0.5), factorx, factory, offset);
		}
		return path;
	}

	/**
	 * 创建吸附点的矩形对象。
	 * 
	 * @param absorbs
	 *            int[] 形状的所有吸附点坐标，必须为相对图形的坐标。
	 * @param factorx
	 *            double 绘制到屏幕的缩放，横向
	 * @param factory
	 *            double 绘制到屏幕的缩放，纵向
	 * @param offset
	 *            Point2D 图形绘制到屏幕时的偏移。 为null时忽略。
	 * @return GeneralPath 生成的路径，用于调用draw(Shape)完成点击与绘制。
	 */
	public static GeneralPath createAbsorbPointRects(final int[] absorbs,
			final double factorx, final double factory, final Point2D offset) {
		// Each point gets a 10×10 square centred on its screen position, matching the ±5 tolerance
		// of selectAbsorbPointAt.
		if (absorbs == null)
			return null;
		GeneralPath path = new GeneralPath();
		int x, y;
		for (int i = 0, len = absorbs.length; i < len; i += 2) {
			x = (int) (factorx * absorbs[i] + (offset == null ? 0
					: offset.getX()) + 0.5);
			y = (int) (factory * absorbs[i + 1]
					+ (offset == null ? 0 : offset.getY()) + 0.5);
			// Appending with connect=false keeps each square a separate subpath.
			path.append(new Rectangle(x - 5, y - 5, 10, 10), false);
		}
		return path;
	}

	/**
	 * Selects the first point within 5 pixels on both axes (a square, not a circle) and stores its
	 * model coordinates, not screen ones.
	 */
	public static void selectAbsorbPointAt(final IShapeMediator editTarget,
			final ISolidObject s, final int[] absorbs, Point2D mousepoint,
			final double factorx, final double factory, final Point2D offset) {
		if (absorbs != null) {
			int x, y;
			for (int i = 0, len = absorbs.length; i < len; i += 2) {
				x = (int) (factorx * absorbs[i] + (offset == null ? 0
						: offset.getX()) + 0.5);
				y = (int) (factory * absorbs[i + 1]
						+ (offset == null ? 0 : offset.getY()) + 0.5);
				// 测试是否有点击
				if (Math.abs(x - mousepoint.getX()) <= 5
						&& Math.abs(y - mousepoint.getY()) <= 5) {
					setSelectedPoint(absorbs[i], absorbs[i + 1]);
					setEditTarget(true, editTarget, s, true);
					return;
				}
			}
		}
		// No hit, or a null array, clears the selection without a notification.
		setEditTarget(false, editTarget, s, false);
	}

	/**
	 * 改变当前被选吸附点坐标。注意此时只是改变了选中吸附点的值，原来的没有删除。
	 * 
	 * @param x
	 *            int 相对选中对象的顶点的坐标水平偏移
	 * @param y
	 *            int 相对选中对象的顶点的坐标纵向偏移
	 */
	public static void setSelectedPoint(int x, int y) {
		// The array is reused, so a reference returned earlier by getSelectedPoint sees the new
		// values.
		if (selectedPoint == null)
			selectedPoint = new int[2];
		selectedPoint[0] = x;
		selectedPoint[1] = y;
	}

	/**
	 * 删除当前选中吸附点。
	 * 
	 * @param undoable
	 *            boolean 是否需要添加undoable的UndoableEditor
	 */
	public static void deleteSelectedAbsorbPoint(boolean undoable) {
		// Needs an active selection; selectedPoint and editObject must be non-null. The undo edits
		// are built before deleteAbsorbPoint runs.
		if (undoable) {
			final CompoundEdit edit = new BarcodeEditCommand(
					editTarget, editObjects, editObjects);
			edit.addEdit(new AbsorbPointsEdit(editObject));
			edit.end();
			editObject.deleteAbsorbPoint(selectedPoint[0],
					selectedPoint[1], true);
			// setEditTarget(false) clears editObject but leaves editTarget, so editTarget can
			// still fire the edit below.
			setEditTarget(false, editTarget, editObject, true);// 这里要把选择的吸附点清掉
			editTarget.fireUndoableEditUpdate(edit, "删除吸附点");
		} else
			editObject.deleteAbsorbPoint(selectedPoint[0],
					selectedPoint[1], false);
	}

	/**
	 * The compound edit is built before the point is deleted. dragAbsorbPoint then re-inserts and
	 * re-selects the point at the rounded mouse position, with scale 1 and no origin, so move
	 * becomes one undo step.
	 */
	public static void moveSelectedAbsorbPoint(Point2D mouseCurrent) {
		final CompoundEdit edit = new BarcodeEditCommand(
				editTarget, editObjects, editObjects);
		edit.addEdit(new AbsorbPointsEdit(editObject));
		// Must run before dragAbsorbPoint, which overwrites selectedPoint.
		deleteSelectedAbsorbPoint(false);
		dragAbsorbPoint(editTarget, editObject, new Point((int) (mouseCurrent
				.getX() + 0.5), (int) (mouseCurrent.getY() + 0.5)), 1, 1, null);
		edit.end();
		editTarget.fireUndoableEditUpdate(edit, "移动吸附点");
		editTarget.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(editTarget.getView(), editObject));
	}

	/**
	 * 获取当前选中吸附点的坐标值。
	 * 
	 * @return int[2] 选中的吸附点在局部坐标系的坐标。null表示无选中点。
	 */
	public static int[] getSelectedPoint() {
		// Besides returning the point, this clears it whenever the selection state is incomplete.
		if (hasSelection())
			return selectedPoint;
		selectedPoint = null;
		return null;
	}

	/**
	 * 查找一组偏移后的吸附点与另一组吸附点中是否存在互相吸附的点。
	 * 输出对应的吸附点坐标。
	 * <p>
	 * 两点间距离不大于5时为吸附点。
	 * 
	 * @param rotatePoints
	 *            ArrayList 需要加上偏移后判断吸附关系的吸附点坐标列表。
	 * @param anchors
	 *            ArrayList 不加偏移判断吸附关系的吸附点坐标列表。
	 * @param addx
	 *            float rotatePoints的偏移，横向
	 * @param addy
	 *            float rotatePoints的偏移，纵向
	 * @return int[] 返回rotatePoints中点的x、y 和对应的anchors点的坐标。
	 *         按rotatePoints存储顺序取第一个对应的点。 无对应点时返回null。
	 */
	public static int[] findAbsorbPointNear(ArrayList rotatePoints, ArrayList anchors, float addx, float addy) {
		// Null or empty input also resets the shared hitPointCoords.
		if (rotatePoints == null || anchors == null || anchors.size() == 0)
			return hitPointCoords = null;
		for (int j, i = 0; i < rotatePoints.size(); i += 2) {
			for (j = 0; j < anchors.size(); j += 2) {
				// Each point is shifted by addx/addy and rounded. The signed differences only
				// pre-filter; the rounded Euclidean distance decides. Anchor (100,50) against
				// shifted (97,47) gives √18+0.5 → 4, a hit; against (95,46) it gives √41+0.5 → 6,
				// a miss.
				if (((Integer) anchors.get(j)).intValue() - (int) (((Integer) rotatePoints.get(i)).intValue() + addx + 0.5f) <= 5
						&& ((Integer) anchors.get(j + 1)).intValue() - (int) (((Integer) rotatePoints.get(i + 1)).intValue() + addy + 0.5f) <= 5
						&& (int) (Math.sqrt(Math.pow(((Integer) anchors.get(j)).intValue() - (int) (((Integer) rotatePoints.get(i)).intValue() + addx + 0.5f), 2)
								+ Math.pow(((Integer) anchors.get(j + 1)).intValue() - (int) (((Integer) rotatePoints.get(i + 1)).intValue() + addy + 0.5f),
										2)) + 0.5) <= 5) {
					if (hitPointCoords == null)
						hitPointCoords = new int[4];
					// Stores the unshifted point with its anchor and returns the shared static
					// array, which later calls overwrite.
					hitPointCoords[0] = (Integer) rotatePoints.get(i);
					hitPointCoords[1] = (Integer) rotatePoints.get(i + 1);
					hitPointCoords[2] = (Integer) anchors.get(j);
					hitPointCoords[3] = (Integer) anchors.get(j + 1);
					return hitPointCoords;
				}
			}
		}
		return hitPointCoords = null;
	}

	/**
	 * 设置编辑的目标图形容器与图形。
	 * 
	 * @param flag
	 *            boolean true表示选中了吸附点，false表示没有选中吸附点。
	 * @param operator
	 *            IShapeMediator 目标图形容器。
	 * @param obj
	 *            ISolidObject 目标可绘制图形。
	 * @param flag2
	 *            boolean 是否通知状态改变。
	 */
	public static void setEditTarget(boolean flag, final IShapeMediator operator,
			final ISolidObject obj, final boolean flag2) {
		// When flag is true, obj must be non-null because isGroup is called on it.
		if (active != flag)
			active = flag;
		if (flag) {
			editTarget = operator;
			editObject = obj;
			if (editObjects == null)
				editObjects = new ISolidObject[1];
			// The undo snapshot holds the object, or for an unselected group the result of
			// BarcodeUtils.findSelectedObject.
			editObjects[0] = editObject.isGroup() && editObject.isSelected() == false ? BarcodeUtils.findSelectedObject(editObject)
					: editObject;
		}
		// The notification comes before the clearing below, so a deselect still reports the old
		// object.
		if (flag2 && editTarget != null && editObject != null) {
			editTarget.getModel().fireStateChangeEvent(
					SelectionEvent.obtainSingle(editTarget.getView(), editObject));
		}
		// Clears the object, selection and drag cache but keeps editTarget.
		if (!flag) {
			editObject = null;
			editObjects = null;
			cachedBounds = null;
			cachedCenter = null;
			selectedPoint = null;
		}
	}

	/**
	 * Whether the absorb-point tool is in edit state (set by setEditTarget), with or without a
	 * selected point.
	 */
	public static boolean isActive() {
		return active;
	}

	/**
	 * 判断当前是否选中了吸附点。
	 * 
	 * @return boolean 选中某个吸附点并处于编辑状态时返回true,否则返回false。
	 */
	public static boolean hasSelection() {
		// All four must hold, so a selected point without active editing does not count.
		return editTarget != null && active && selectedPoint != null
				&& editObject != null;
	}

	/**
	 * 设置一组图形的吸附点关系更新标记。
	 * 
	 * @param objs
	 *            ISolidObject[] 目标可绘制图形。为null或长度为0时不处理。
	 * @param marked
	 *            boolean 更新标记，true是需要更新吸附点关系
	 */
	public static void setPointsChanged(ISolidObject[] objs, boolean marked) {
		// Applies setPointChanged to each element.
		int length = objs != null ? objs.length : 0;
		if (length == 0) return;
		for (int i = 0; i < length; i++) {
			setPointChanged(objs[i], marked);
		}
	}

	/**
	 * 设置图形及其下级图形的吸附点关系更新标记。
	 * 
	 * @param shape
	 *            ISolidObject 目标可绘制图形。为null时不处理。
	 * @param marked
	 *            boolean 更新标记，true是需要更新吸附点关系
	 */
	public static void setPointChanged(ISolidObject shape, final boolean marked) {
		// Marks the shape, then recurses through getDirectChild for composites, so every
		// descendant gets the same flag.
		if (shape != null) {
			shape.setPointIsChanged(marked);
			if (shape.isComposite()) {
				final ISolidObject[] objs = shape.getDirectChild();
				int length = objs != null ? objs.length : 0;
				if (length == 0)
					return;
				for (int i = 0; i < length; i++) {
					setPointChanged(objs[i], marked);
				}
			}
		}
	}

}
