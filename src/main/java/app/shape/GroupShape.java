package app.shape;

import app.shape.edit.CellObjectAction;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A group of shapes (object type 22). The children stay in table 49 of the sheet; the group keeps
 * their column numbers in its sub-pointer list (table 38) and shows them under one frame: moving
 * the group moves its children, resizing it scales them with it.
 */
public class GroupShape extends ShapeObject {

	/** The direct children, read from the sub-pointer list; null again after invalidateGroup. */
	protected transient ISolidObject[] directChildren;
	/** While set, a shape change of the group is not passed on to its children. */
	protected transient boolean shapeChangeLocked;
	/** Set while a resize of the group waits to be laid out on its children. */
	protected transient boolean pendingResize;
	/** Set while the group follows a new size, so that its children are scaled with it. */
	private transient boolean childrenMovable;
	/** Set while a resize command puts back stored bounds; the children are then left alone. */
	private transient boolean updating;
	private transient RatioHelper ratioHelper;

	public GroupShape() {
	}

	public GroupShape(DoorData document, int objectType, int shapeType) {
		super(document, objectType, shapeType);
	}

	public GroupShape(DoorData document, int objectType, int shapeType, IShapeMediator mediator) {
		super(document, objectType, shapeType, null, mediator);
	}

	public GroupShape(DoorData document, int objectType, int shapeType, int[] attIndexs,
			IShapeMediator mediator) {
		super(document, objectType, shapeType, attIndexs, mediator);
	}

	@Override
	public ISolidObject[] getDirectChild() {
		if (directChildren == null) {
			int[] cols = getSubByPointer();
			if (cols == null || cols.length == 0) {
				return null;
			}
			DoorData sheet = getCellObjectSheet();
			ISolidObject[] children = new ISolidObject[cols.length];
			for (int i = 0; i < cols.length; i++) {
				children[i] = (ISolidObject) sheet.getEntry(49, cols[i]);
			}
			directChildren = children;
		}
		return directChildren;
	}

	/** The shapes of the group, with the children of nested groups in place of those groups. */
	@Override
	public ISolidObject[] getObjects() {
		ISolidObject[] children = getDirectChild();
		if (children == null) {
			return null;
		}
		ArrayList<ISolidObject> all = new ArrayList<ISolidObject>();
		for (ISolidObject child : children) {
			ISolidObject[] inner = child != null && child.isGroup() ? child.getObjects() : null;
			if (inner != null) {
				for (ISolidObject o : inner) {
					all.add(o);
				}
			} else if (child != null) {
				all.add(child);
			}
		}
		return all.toArray(new ISolidObject[all.size()]);
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	public int getChildCount() {
		int[] cols = getSubByPointer();
		return cols == null ? 0 : cols.length;
	}

	/** Forgets the resolved children and has the bounds worked out again from them. */
	public void invalidateGroup() {
		directChildren = null;
		setRecalcBounds(true);
	}

	public void setChildrenMovable(boolean movable) {
		this.childrenMovable = movable;
	}

	public boolean isChildrenMovable() {
		return childrenMovable;
	}

	public boolean isPendingResize() {
		return pendingResize;
	}

	public void notifyFlag(boolean updating) {
		this.updating = updating;
	}

	public RatioHelper getRatioHelper() {
		if (ratioHelper == null) {
			ratioHelper = new RatioHelper();
		}
		return ratioHelper;
	}

	/**
	 * Puts objects into the group at child position {@code index} (-1: after the last child). An
	 * object without a column number, or whose number another object holds, is given a new one in
	 * table 49. With {@code undoable} the insertions come back as one edit.
	 */
	public ActionList insertObjects(ISolidObject[] objects, int index, int flag, boolean undoable) {
		CompoundEdit edit = undoable ? new CompoundEdit() : null;
		DoorData sheet = getCellObjectSheet();
		int[] cols = getSubByPointer();
		int old = cols == null ? 0 : cols.length;
		int start = index < 0 || index > old ? old : index;
		int[] ns = new int[old + objects.length];
		if (cols != null) {
			System.arraycopy(cols, 0, ns, 0, start);
			System.arraycopy(cols, start, ns, start + objects.length, old - start);
		}
		for (int i = 0; i < objects.length; i++) {
			ISolidObject o = objects[i];
			int col = o.getColumnNumber();
			boolean renumbered = false;
			if (col == -1 || (sheet.getEntry(49, col) != null && sheet.getEntry(49, col) != o)) {
				col = sheet.indexOfValue(49, o);
				o.setColumnNumber(col);
				renumbered = true;
			} else {
				sheet.replaceItem(49, col, o);
			}
			o.setParentObject(this);
			o.clearLocationPoint();
			o.setApplicationType(getApplicationType());
			ns[start + i] = col;
			if (edit != null) {
				edit.addEdit(new CellObjectAction(getCellObjectSheet().getBinder().getContext(), this, o, start + i, 0,
						!renumbered && flag == 1, col));
			}
		}
		if (edit != null) {
			edit.end();
		}
		setSubByPointer(ns);
		invalidateGroup();
		return edit;
	}

	public ActionList addChild(ISolidObject object, boolean undoable) {
		return insertObjects(new ISolidObject[] { object }, -1, 0, undoable);
	}

	public void addChildren(ISolidObject[] objects) {
		insertObjects(objects, -1, 0, false);
	}

	public ActionList insertChild(int index, ISolidObject object, int flag, boolean undoable) {
		return insertObjects(new ISolidObject[] { object }, index, flag, undoable);
	}

	/** The children are laid out again from the list they had before a change. */
	public void onObjectsChanged(ISolidObject[] objects) {
		if (objects != null) {
			insertObjects(objects, -1, 0, false);
		}
	}

	/**
	 * Takes one child out of the group. With flag 2 the child keeps its slot in table 49 (it
	 * stays on the sheet by itself); otherwise the slot is emptied. With {@code undoable} the
	 * removal comes back as an edit.
	 */
	public ActionList removeChild(ISolidObject object, int flag, boolean undoable) {
		int[] cols = getSubByPointer();
		if (cols == null) {
			return null;
		}
		int col = object.getColumnNumber();
		int at = -1;
		for (int i = 0; i < cols.length && at < 0; i++) {
			if (cols[i] == col) {
				at = i;
			}
		}
		if (at < 0) {
			return null;
		}
		int[] ns = new int[cols.length - 1];
		System.arraycopy(cols, 0, ns, 0, at);
		System.arraycopy(cols, at + 1, ns, at, ns.length - at);
		setSubByPointer(ns.length == 0 ? null : ns, true);
		if (object.getParentObject() == this) {
			object.setParentObject(null);
		}
		if (flag != 2 && getCellObjectSheet().getEntry(49, col) == object) {
			getCellObjectSheet().replaceItem(49, col, null);
		}
		invalidateGroup();
		return undoable ? new CellObjectAction(getCellObjectSheet().getBinder().getContext(), this, object, at, 1, flag == 2, col) : null;
	}

	public ActionList removeObjects(ISolidObject[] objects, int flag) {
		CompoundEdit edit = new CompoundEdit();
		for (ISolidObject o : objects) {
			ActionList one = removeChild(o, flag, true);
			if (one != null) {
				edit.addEdit(one);
			}
		}
		edit.end();
		return edit;
	}

	/** Lets go of all children: they lose their link to the group and the group its list. */
	public void releaseChildren() {
		ISolidObject[] children = getDirectChild();
		if (children != null) {
			for (int i = children.length - 1; i >= 0; i--) {
				children[i].setParentObject(null);
			}
			setSubByPointer(null, true);
			invalidateGroup();
		}
	}

	/** Undoing a grouping: the former children stand on their own again. */
	public void onConnectorsChanged() {
		releaseChildren();
	}

	/** Breaks the group up and hands back its former children. */
	public ISolidObject[] ungroup() {
		ISolidObject[] children = getDirectChild();
		releaseChildren();
		return children;
	}

	@Override
	public void setShapeChanged(int flag) {
		super.setShapeChanged(flag);
		ISolidObject[] children = getDirectChild();
		if (!shapeChangeLocked && children != null) {
			for (ISolidObject child : children) {
				child.setShapeChanged(flag);
			}
		}
	}

	/**
	 * Moves the corners of the group by the given amounts; the children follow: the same shift
	 * for a plain move, scaled with the frame for a resize (unless a resize command is only
	 * putting stored bounds back).
	 */
	@Override
	public boolean moveByValue(float dx1, float dy1, float dx2, float dy2, int type) {
		ISolidObject[] children = getDirectChild();
		if (children != null && !updating) {
			getRatioHelper().applyMove(this, getRectBounds(), children, dx1, dy1, dx2, dy2, 0);
		}
		return super.moveByValue(dx1, dy1, dx2, dy2, type);
	}

	/**
	 * Carries a change of a group's frame over to its children: a child keeps its place and size
	 * relative to the frame, so a shift moves it and a resize scales its bounds.
	 */
	public static class RatioHelper {

		private boolean realTimeLayout;

		public void setRealTimeLayout(boolean realTimeLayout) {
			this.realTimeLayout = realTimeLayout;
		}

		public boolean isRealTimeLayout() {
			return realTimeLayout;
		}

		public void applyMove(ISolidObject group, Rectangle2D rect, ISolidObject[] children,
				float dx1, float dy1, float dx2, float dy2, int type) {
			if (children == null || rect == null) {
				return;
			}
			double ox = rect.getX();
			double oy = rect.getY();
			double ow = rect.getWidth();
			double oh = rect.getHeight();
			double nx = ox + dx1;
			double ny = oy + dy1;
			double sx = ow == 0 ? 1 : (ow + dx2 - dx1) / ow;
			double sy = oh == 0 ? 1 : (oh + dy2 - dy1) / oh;
			for (ISolidObject child : children) {
				if (child == null) {
					continue;
				}
				float x = child.getX();
				float y = child.getY();
				float x2 = child.getX2();
				float y2 = child.getY2();
				float cx = (float) (nx + (x - ox) * sx);
				float cy = (float) (ny + (y - oy) * sy);
				float cx2 = (float) (nx + (x2 - ox) * sx);
				float cy2 = (float) (ny + (y2 - oy) * sy);
				child.moveByValue(cx - x, cy - y, cx2 - x2, cy2 - y2, type);
			}
		}

		/** A resize of the frame; the children are scaled with it the same way as by applyMove. */
		public void layoutResize(ISolidObject group, Rectangle2D rect, ISolidObject[] children,
				float dx1, float dy1, float dx2, float dy2, int type, boolean layout) {
			applyMove(group, rect, children, dx1, dy1, dx2, dy2, type);
		}
	}
}
