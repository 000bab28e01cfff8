/*
 * Keeps a group's children as an int array of column numbers, each resolving to an object in table
 * 49 of the DoorData. Adding children writes their columns into that array, sets this group as
 * their parent and clears their stored location; removing or ungrouping drops entries and
 * invalidates the group. Ungrouping first folds the group's rotation and flips into each child so
 * they keep their on-screen place. The group's own bounds are computed lazily from its children
 * whenever recalcBounds is set, and that flag, first paint and regroup ids are passed down to
 * nested groups.
 */
package app.shape;

import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.connector.ConnectorShape2;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.ShapeUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GroupShape2 extends GroupShape {

	/**
	 * When true, the next updateBounds rebuilds the group's bounds from its children; it starts
	 * true so the first request computes them.
	 */
	transient boolean recalcBounds = true;
	transient boolean layoutPending = true;

	public GroupShape2() {
	}

	/**
	 * The child array is preallocated with count zero entries, which setChildAt or addChildren
	 * must fill before the children can be resolved.
	 */
	public GroupShape2(DoorData data, int count) {
		super(data, 22, 1);
		setSubByPointer(new int[count]);
		setLockRatio(0);
	}

	public GroupShape2(DoorData data, int count, IShapeMediator mediator) {
		super(data, 22, 1, mediator);
		setSubByPointer(new int[count]);
		setLockRatio(0);
	}

	public void setColumnNumber(int col) {
		super.setColumnNumber(col);
		// Only a real column number (not -1) triggers relinking, which points every child's parent
		// back at this group.
		if (col != -1)
			relinkChildren();
	}

	public void setChildAt(int col, int index) {
		if (col < 0) {
			return;
		}
		int[] cols = getSubByPointer();
		// index must lie inside the preallocated array or an ArrayIndexOutOfBoundsException is
		// thrown; a negative col is ignored above.
		cols[index] = col;
		setSubByPointer(cols, true);
		ISolidObject child = (ISolidObject) document.getEntry(49,
				col);
		child.setParentObject(this);
		child.clearLocationPoint();
	}

	/**
	 * Children must already have column numbers, and the array needs room for offset +
	 * children.length entries; onObjectsChanged grows it before calling this.
	 */
	public void addChildren(ISolidObject[] children, int offset) {
		int[] cols = getSubByPointer();
		int len = children.length;
		for (int i = 0; i < len; i++) {
			cols[i + offset] = children[i].getColumnNumber();
			children[i].setParentObject(this);
			children[i].clearLocationPoint();
		}
		setSubByPointer(cols, true);
	}

	public void copyChildRange(ISolidObject[] children, int srcOffset, int dstOffset, int count) {
		int[] cols = getSubByPointer();
		// Walks children from srcOffset through dstOffset inclusive and writes them from slot
		// count onward, e.g. srcOffset 2, dstOffset 4, count 0 fill slots 0 to 2 with children 2
		// to 4; a child without a column is first added to table 49.
		for (int i = srcOffset; i <= dstOffset; i++) {
			int col = children[i].getColumnNumber();
			if (col == -1) {
				col = document.addObject(49, children[i]);
				children[i].setColumnNumber(col);
			}
			cols[i - srcOffset + count] = col;
			children[i].setParentObject(this);
			children[i].clearLocationPoint();
		}
		setSubByPointer(cols, true);
	}

	public void removeChild(ISolidObject child) {
		int[] cols = getSubByPointer();
		if (cols == null || cols.length <= 0) {
			return;
		}
		int col = child.getColumnNumber();
		int len = cols.length;
		int index = -1;
		for (int i = 0; i < len; i++) {
			// Only the first matching column is removed; setting i to the length ends the loop.
			// The parent link is cleared only when it is a GroupShape2, and a child that is not
			// found leaves everything unchanged.
			if (cols[i] == col) {
				if (child.getParentObject() != null) {
					if(child.getParentObject() instanceof GroupShape2)
						child.setParentObject(null);
				}
				index = i;
				i = cols.length;
			}
		}
		if (index != -1) {
			int[] cols2 = CommonKit.removeAt(cols, index);
			setSubByPointer(cols2, true);
			setRecalcBounds(true);
			invalidateGroup();
		}
	}

	public void onConnectorsChanged() {
		ISolidObject[] children = getDirectChild();
		for (int i = 0, len = children.length; i < len; i++) {
			ISolidObject child = (ISolidObject) children[i].getParentObject();
			// Children whose parent is a JalsaLioShape keep that link. The child list is then
			// emptied.
			if (child != null && child.getClass() != JalsaLioShape.class) { 
				children[i].setParentObject(null);
			}
		}
		setSubByPointer(null);
		invalidateGroup();
	}

	/**
	 * 打散组合
	 */
	public ISolidObject[] getOtherObjects() {
		ISolidObject[] children = getDirectChild();
		if (children != null) {
			// Flip flags are read before rotateChildren runs, and each child is flipped by them
			// after its rotation has been applied.
			boolean hFlip = isHorizontalFlip();
			boolean vFlip = isVerticalFlip();
			rotateChildren();// 把子对象的角度计算到自身的局部坐标上
			int len = children.length;
			for (int i = 0; i < len; i++) {
				children[i].setRecalcBounds(true);
				// Objects of type 21 are flipped around their center by ShapeTransforms; others
				// toggle their own flip flags and have their base shape apply the change.
				if (children[i].getObjectType() == 21) {
					ShapeTransforms.flipAboutCenter(children[i], hFlip, vFlip);
				} else {
					if (hFlip) {
						children[i].setHorizontalFlip(!children[i].isHorizontalFlip());
					}
					if (vFlip) {
						children[i].setVerticalFlip(!children[i].isVerticalFlip());
					}
					children[i].getShapeByPointer().changeFlip();
				}
				ShapeUtils.refreshObject(children[i]);
				children[i].setLayoutType(getLayoutType());
			}
			// Connectors with neither end attached take the group's view angle as theirs.
			for (int i = 0; i < len; i++) {
				if (children[i].getShapeByPointer() instanceof ConnectorShape2) {
					ConnectorShape2 cs = (ConnectorShape2) (children[i].getShapeByPointer());
					if (cs.getStartAim() == null && cs.getEndAim() == null)
						children[i].setViewRotateAngle(getViewRotateAngle());// 传递连接线的角度;
				}
			}
		}
		// The child list is emptied even when there were no children, and the returned array
		// (possibly null) is the only remaining handle on the former children.
		setSubByPointer(null);
		invalidateGroup();
		return children;
	}

	public boolean moveByValue(float dLeftX, float dRightX, float dTopY, float dBottomY, int flag) {
		// The ratio helper moves the children first; the group itself is then moved with flag 2
		// whatever flag the caller passed.
		getRatioHelper().applyMove(this, getRectBounds(), getDirectChild(), dLeftX, dRightX, dTopY, dBottomY, flag);
		return super.moveByValue(dLeftX, dRightX, dTopY, dBottomY, 2);
	}

	@Override
	public void setShapeChanged(int flag) {
		if (!shapeChangeLocked) {
			ISolidObject[] children = getDirectChild();
			if (children != null && children.length > 0) {
				for (ISolidObject child : children) {
					child.setShapeChanged(flag);
				}
			}
		}
	}

	@Override
	public int getObjectType() {
		return 22;
	}

	// 取当前类的名称
	public String getName() {
		if (name == null || getIsDefaultName())
			name = "组合";
		return name;
	}

	@Override
	public IBaseShape getShapeByPointer() {
		// updateBounds calls back into this method, but it clears recalcBounds before doing so, so
		// the nested call returns without recomputing.
		updateBounds();
		return (IBaseShape) document.getEntry(26, cachedAttLib);
	}

	/**
	 * Turns each child's center around the group's center by the group's view angle and keeps the
	 * child's size: with group center (0, 0), 90 degrees and child center (10, 0), cos is 0 and
	 * sin is 1, so the new center is (0, 10). Also stores the children in directChildren.
	 */
	private void rotateChildren() {
		Rectangle2D rect = getRectBounds();
		double ox = rect.getX() + (rect.getWidth() / 2d);
		double oy = rect.getY() + (rect.getHeight() / 2d);
		float angle = getViewRotateAngle();
		double radian = angle * Math.PI / 180d;
		double sin = Math.sin(radian);
		double cos = Math.cos(radian);

		ISolidObject[] children = directChildren = getDirectChild();
		for (int i = 0, len = children.length; i < len; i++) {
			float bx = children[i].getX();
			float by = children[i].getY();
			float bx2 = children[i].getX2();
			float by2 = children[i].getY2();
			float bw = bx2 - bx;
			float bh = by2 - by;
			double bcx = (bx + bx2) / 2f;
			double bcy = (by + by2) / 2f;
			double rx = ox + (bcx - ox) * cos - (bcy - oy) * sin;
			double ry = oy + (bcy - oy) * cos + (bcx - ox) * sin;

			double tx = rx - bcx;
			double ty = ry - bcy;
			float bx_new, by_new, bx2_new, by2_new;
			bx_new = (float) (bcx + tx - bw / 2f);
			by_new = (float) (bcy + ty - bh / 2f);
			bx2_new = (float) (bcx + tx + bw / 2f);
			by2_new = (float) (bcy + ty + bh / 2f);
			children[i].moveByValue(bx_new - children[i].getX(), by_new - children[i].getY(),
					bx2_new - children[i].getX2(), by2_new - children[i].getY2(), 0);
			// Ordinary shapes, and connectors attached at neither end, add the group angle to
			// their own; attached connectors instead have both endpoints turned about their new
			// center, leaving their angle unchanged.
			if (!ObjectRenderUtil.isConnectorType(children[i].getShapeType(), false)) {
				children[i].setViewRotateAngle(children[i].getViewRotateAngle() + angle);
			} else {
				ConnectorShape2 cs = (ConnectorShape2) (children[i].getShapeByPointer());
				if (cs.getStartAim() == null && cs.getEndAim() == null)
					children[i].setViewRotateAngle(children[i].getViewRotateAngle() + angle);// 传递连接线的角度;
				else {
					double bcx2 = (bx_new + bx2_new) / 2f;
					double bcy2 = (by_new + by2_new) / 2f;
					double rx_new = bcx2 + (bx_new - bcx2) * cos - (by_new - bcy2) * sin;
					double ry_new = bcy2 + (by_new - bcy2) * cos + (bx_new - bcx2) * sin;
					children[i].moveByValue((float) rx_new - bx_new, (float) ry_new - by_new,
							(float) (bcx2 + (bx2_new - bcx2) * cos - (by2_new - bcy2) * sin) - bx2_new,
							(float) (bcy2 + (by2_new - bcy2) * cos + (bx2_new - bcx2) * sin) - by2_new, 0);
				}
			}
			// Detaching from the group happens here, so after rotateChildren the children no
			// longer reference it.
			children[i].setGroup(null);
		}
	}

	public ISolidObject getChild(int index) {
		if (index < 0 || index >= getChildCount())
			return null;
		int cols[] = getSubByPointer();
		return (ISolidObject) document.getEntry(49, cols[index]);
	}

	public Point2D[] getConnectorPoints() {
		// Counts all points in a first pass to size the result, then copies them in a second;
		// children returning null add nothing, e.g. 4, null and 3 points give 7. With no children
		// a single (0, 0) point is returned.
		ISolidObject children[] = getObjects();
		if (children == null)
			return new Point[] { new Point(0, 0) };
		int len = children.length;
		int psum = 0;
		for (int i = 0; i < len; i++) {
			Point2D[] cp = children[i].getConnectorPoints();
			psum += cp != null ? cp.length : 0;
		}
		Point2D.Double tmp[] = new Point2D.Double[psum];
		int offsets = 0;
		for (int i = 0; i < len; i++) {
			Point2D[] cp = children[i].getConnectorPoints();
			int psumIn = cp != null ? cp.length : 0;
			if (cp != null)
				System.arraycopy(cp, 0, tmp, offsets, psumIn);
			offsets += psumIn;
		}
		return tmp;
	}

	public void setChildrenPrintMode(boolean b) {
		ISolidObject children[] = getObjects();
		if (children != null) {
			for (ISolidObject child : children) {
				child.setPrintMode(b ? 1 : 0);
			}
		}
	}

	public void setisOutline(boolean b) {
		ISolidObject children[] = getObjects();
		if (children != null) {
			for (ISolidObject child : children) {
				child.setisOutline(b);
			}
		}
	}

	@Override
	public int getDoorsObjectType() {
		return 1777664;
	}
	
	@Override
	public int getInternalType() {
		return 1777664;
	}

	/**
	 * Ids are pushed down recursively, as nested groups override this method to pass them on.
	 */
	public void addRegroupID(int id) {
		super.addRegroupID(id);
		directChildren = getDirectChild();

		for (int i = directChildren.length - 1; i >= 0; i--) {
			directChildren[i].addRegroupID(id);
		}
	}

	public int removeLastGroup() {
		int id = super.removeLastGroup();
		directChildren = getDirectChild();

		for (int i = directChildren.length - 1; i >= 0; i--) {
			directChildren[i].removeLastGroup();
		}
		return id;
	}

	/**
	 * Children are looked up through the cell object sheet, not through the document field used
	 * elsewhere.
	 */
	public void relinkChildren() {
		int[] cols = getSubByPointer();
		if (cols != null) {
			int len = cols.length;
			for (int i = 0; i < len; i++) {
				ISolidObject child = (ISolidObject) getCellObjectSheet().getEntry(49, cols[i]);
				child.setParentObject(this);
			}
		}
	}

	public void updateBounds() {
		// Recalculation is skipped while a layout is pending, during drag or resize, during an FC
		// read, while dirty, or during a WP read; recalcBounds then stays set, so a later call can
		// still recompute.
		if (hasPendingLayout()) {
			return;
		}
		boolean updateState = super.isDnd() || super.isResize();
		if (!super.isFCReadFlag() && !updateState) {
			if (recalcBounds && !dirtyFlag && !isWPRead()) {
				recalcBounds = false;
				Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(getDirectChild());
				if (bounds != null) {
					boundsX = (float) bounds.getX();
					boundsY = (float) bounds.getY();
					width = (float) bounds.getWidth();
					height = (float) bounds.getHeight();
					float x = 0f;
					float x2 = 0f;
					// For a flip the start and end points swap, e.g. boundsX 10 and width 30 with
					// horizontal flip give x = 40 and x2 = 10.
					if (isHorizontalFlip()) {
						x = boundsX + width;
						x2 = boundsX;
					} else {
						x = boundsX;
						x2 = boundsX + width;
					}
					float y = 0f;
					float y2 = 0f;
					if (isVerticalFlip()) {
						y = boundsY + height;
						y2 = boundsY;
					} else {
						y = boundsY;
						y2 = boundsY + height;
					}
					IBaseShape shape = getShapeByPointer();
					shape.setStartPoint(x, y);
					shape.setEndPoint(x2, y2);
					shape.setHorizonFlip(isHorizontalFlip());
					shape.setVerticalFlip(isVerticalFlip());
					
					// Bounds are shifted by the anchor point, if any, after the shape's points
					// have been set from the unshifted values.
					float adx = anchorPoint != null ? (float)anchorPoint.getX() : 0;
					float ady = anchorPoint != null ? (float)anchorPoint.getY() : 0;
					boundsX -= adx;
					boundsY -= ady;
					if (this.editable && this.userData == null) {
						ShapeUtils.refreshObject(this);
					}
				}
			}
		}
	}

	public void onObjectsChanged(ISolidObject[] objects) {
		if (objects != null) {
			int[] cols = getSubByPointer();
			int cols1 = cols != null ? cols.length : 0;
			int cols2 = cols1;
			int len = objects.length;
			// The array is grown by the new objects' count and existing columns are copied; new
			// objects go after them, e.g. 3 existing and 2 new land in slots 3 and 4.
			int[] temp = new int[cols1 + len];
			if (cols1 != 0) {
				System.arraycopy(cols, 0, temp, 0, cols1);
			}
			setSubByPointer(temp, true);
			for (int i = 0; i < len; i++) {
				if (objects[i].getColumnNumber() == -1) {
					int col = document.addObject(49, objects[i]);
					objects[i].setColumnNumber(col);
				}
			}
			addChildren(objects, cols2);
			invalidateGroup();
		}
	}

	public void setRotateAngle(float theta) {
		super.setRotateAngle(theta);
		ISolidObject[] children = getObjects();
		if (children != null) {
			for (int i = children.length - 1; i >= 0; i--) {
				// Every child is cast to ShapeObject; its bounds helper is only marked for
				// rebuild, not rebuilt here.
				ShapeObject so = (ShapeObject) children[i];
				if (so.boundsHelper != null)
					so.boundsHelper.setNeedsRebuild(true);
			}
		} 
	}

	@Override
	public Rectangle2D.Float getRectBounds(boolean getExactBounds) {
		updateBounds();
		return super.getRectBounds(getExactBounds);
	}

	public void setRecalcBounds(boolean b) {
		this.recalcBounds = b;
		if (b) {
			setShowBoundsChanged(true);// 表示当前层次及其上层父对象的显示边界都可能发生变动。
		}
		ISolidObject[] children = getDirectChild();
		if (children != null) {
			for (int i = children.length - 1; i >= 0; i--) {
				// Nested groups are cast to GroupShape2 so the flag travels down the whole tree.
				if (children[i].isGroup())
					((GroupShape2) children[i]).setRecalcBounds(b);
			}
		}
	}

	public void dispose() {
		// Clearing the flag first keeps a later updateBounds from recomputing bounds from disposed
		// children.
		recalcBounds = false;
		super.dispose();
	}

	public void setFirstPaint(boolean b) {
		super.setFirstPaint(b);

		// Only false is passed down, and only to nested groups.
		if (!b) {
			ISolidObject[] children = getDirectChild();
			if (children != null) {
				for (int i = children.length - 1; i >= 0; i--)
					if (children[i].isGroup())
						children[i].setFirstPaint(b);
			}
		}
	}
}
