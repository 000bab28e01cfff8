package app.shape.edit;

import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Finds where a shape sits: the group that holds it, the topmost group above it, the diagram
 * canvas (JalsaLio) that owns it, and the top-level object it belongs to. A shape's holder is its
 * parent object; a group reports itself as the group of its members.
 */
public final class BarcodeUtils {

	private BarcodeUtils() {
	}

	/** The object that directly holds the shape (a group or a canvas), or null. */
	public static ISolidObject getContainer(ISolidObject shape) {
		Object parent = shape == null ? null : shape.getParentObject();
		return parent instanceof ISolidObject && parent != shape ? (ISolidObject)parent : null;
	}

	/** The group the shape is a member of, or null. */
	public static ISolidObject getGroup(ISolidObject shape) {
		Object group = shape == null ? null : shape.getGroup();
		return group instanceof ISolidObject ? (ISolidObject)group : null;
	}

	/** The outermost group above the shape, or null when it is in none. */
	public static GroupShape2 findTopGroup(ISolidObject shape) {
		GroupShape2 top = null;
		ISolidObject group = getGroup(shape);
		while (group instanceof GroupShape2 && group != top) {
			top = (GroupShape2)group;
			group = getGroup(group);
		}
		return top;
	}

	/** The diagram canvas the shape lies on, or null. */
	public static JalsaLioShape getJalsaLio(ISolidObject shape) {
		ISolidObject holder = getContainer(shape);
		while (holder != null) {
			if (holder instanceof JalsaLioShape) {
				return (JalsaLioShape)holder;
			}
			ISolidObject next = getContainer(holder);
			holder = next == holder ? null : next;
		}
		return null;
	}

	/** The top-level object the shape belongs to: the shape itself when nothing holds it. */
	public static ISolidObject getOwnerObject(ISolidObject shape) {
		ISolidObject top = shape;
		ISolidObject holder = getContainer(shape);
		int guard = 0;
		while (holder != null && guard++ < 64) {
			top = holder;
			holder = getContainer(holder);
		}
		return top;
	}

	/**
	 * The selected object inside a group, searched depth first through its members; the group
	 * itself when none of them is selected.
	 */
	public static ISolidObject findSelectedObject(ISolidObject group) {
		ISolidObject[] members = group == null ? null : group.getObjects();
		if (members != null) {
			for (ISolidObject member : members) {
				if (member == null || member == group) {
					continue;
				}
				if (member.isSelected()) {
					return member;
				}
				if (member.isGroup()) {
					ISolidObject inner = findSelectedObject(member);
					if (inner != member) {
						return inner;
					}
				}
			}
		}
		return group;
	}

	/**
	 * Deselects in the view every member of the object (searched depth first, as
	 * findSelectedObject searches) that is selected, so that the object itself can stand selected
	 * alone; true when one was.
	 */
	public static boolean clearChildSelection(ShapeView view, ISolidObject object) {
		ISolidObject[] members = object == null ? null : object.getObjects();
		boolean cleared = false;
		if (members != null) {
			for (ISolidObject member : members) {
				if (member == null || member == object) {
					continue;
				}
				if (member.isSelected()) {
					member.setSelected(view, false);
					cleared = true;
				}
				if (member.isGroup() && clearChildSelection(view, member)) {
					cleared = true;
				}
			}
		}
		return cleared;
	}

	/**
	 * The object whose bounds follow the shape's: the group it is a member of, else the object
	 * that holds it; null for a free-standing shape.
	 */
	public static ISolidObject findRelatedObject(ISolidObject shape) {
		ISolidObject group = getGroup(shape);
		return group != null ? group : getContainer(shape);
	}
}
