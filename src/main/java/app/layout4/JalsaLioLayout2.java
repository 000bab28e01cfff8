package app.layout4;

import java.util.ArrayList;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import shape.undo.ShapeTypeSwapAction;

import app.attrs.CellHelper;
import app.doc.model.DocumentModel;
import app.list.format.ListNumbering;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import doc.paragraph.Paragraph;

/**
 * Static helpers of the JalsaLio layout framework: the six custom layout attributes of a node,
 * the search for the connector that leads to a node, the filtering of a selection down to the
 * diagram's nodes, the structural edits (promote, demote, move, add) and the checks that tell
 * which of those edits a selection allows.
 * <p>
 * Nodes refer to each other by their column number: a leader holds the parent's number and an
 * employee or assist array holds the children's numbers. The JalsaLio shape itself is the root,
 * its employees are the top-level nodes. Every structural change records a ShapeTypeSwapAction
 * of each object it touches in the given edit, before the change.
 */
public class JalsaLioLayout2 {

	/** Attribute keys of the six custom layout values (scale x, scale y, offset x, offset y, rotation/shear, zoom/radius). */
	private static final int KEY_PRIMARY = 16073;
	private static final int KEY_SECONDARY = 16074;
	private static final int KEY_TERTIARY = 16075;
	private static final int KEY_QUATERNARY = 16076;
	private static final int KEY_QUINARY = 16077;
	private static final int KEY_SENARY = 16078;

	/** Value the getters return for an attribute that is not set. */
	public static final int UNSET = Integer.MAX_VALUE;

	/** JalsaLio node type of a diagram node (an employee that carries text). */
	private static final int NODE_TYPE = 4;

	/** Table of the door data that holds the shapes. */
	private static final int SHAPE_TABLE = 49;

	/** Style index of the built-in bullet list and of the built-in numbered list. */
	private static final int BULLET_LIST_STYLE = 48;
	private static final int NUMBER_LIST_STYLE = 49;

	private JalsaLioLayout2() {
	}

	// ---------------------------------------------------------------- custom layout attributes

	private static int getAttr(ISolidObject obj, int key) {
		if (!(obj instanceof DoorObject)) {
			return UNSET;
		}
		int value = DoorsUtil.getValue(((DoorObject) obj).getOrder(), key);
		return DoorsUtil.isValid(value) ? value : UNSET;
	}

	/** UNSET (Integer.MAX_VALUE) removes the attribute. */
	private static void setAttr(ISolidObject obj, int key, int value) {
		if (!(obj instanceof DoorObject)) {
			return;
		}
		DoorObject door = (DoorObject) obj;
		door.setAttributes(DoorsUtil.setValue(door.getOrder(), key,
				value == UNSET ? DoorsUtil.NONE : value, false));
	}

	/** Horizontal scale in units of 1/100000; UNSET when not set. */
	public static int getPrimaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_PRIMARY);
	}

	public static void setPrimaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_PRIMARY, value);
	}

	/** Vertical scale in units of 1/100000; UNSET when not set. */
	public static int getSecondaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_SECONDARY);
	}

	public static void setSecondaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_SECONDARY, value);
	}

	/** Horizontal offset (linear factor towards the neighbour) in units of 1/100000. */
	public static int getTertiaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_TERTIARY);
	}

	public static void setTertiaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_TERTIARY, value);
	}

	/** Vertical offset (linear factor towards the neighbour) in units of 1/100000. */
	public static int getQuaternaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_QUATERNARY);
	}

	public static void setQuaternaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_QUATERNARY, value);
	}

	/** Rotation / shear increment in units of 1/100000. */
	public static int getQuinaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_QUINARY);
	}

	public static void setQuinaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_QUINARY, value);
	}

	/** Zoom / radial scale in units of 1/100000. */
	public static int getSenaryAttr(ISolidObject obj) {
		return getAttr(obj, KEY_SENARY);
	}

	public static void setSenaryAttr(ISolidObject obj, int value) {
		setAttr(obj, KEY_SENARY, value);
	}

	/** True when any of the six custom layout attributes is set. */
	public static boolean hasAnyAttr(ISolidObject obj) {
		return getPrimaryAttr(obj) != UNSET || getSecondaryAttr(obj) != UNSET
				|| getTertiaryAttr(obj) != UNSET || getQuaternaryAttr(obj) != UNSET
				|| getQuinaryAttr(obj) != UNSET || getSenaryAttr(obj) != UNSET;
	}

	/** Removes all six custom layout attributes. */
	public static void clearAllAttrs(ISolidObject obj) {
		if (obj == null) {
			return;
		}
		setPrimaryAttr(obj, UNSET);
		setSecondaryAttr(obj, UNSET);
		setTertiaryAttr(obj, UNSET);
		setQuaternaryAttr(obj, UNSET);
		setQuinaryAttr(obj, UNSET);
		setSenaryAttr(obj, UNSET);
	}

	// ---------------------------------------------------------------- connectors

	/**
	 * The child of shape that leads to target: the object whose target object is target (the
	 * connector drawn to the node). With fromLeader only a connector that starts at target's own
	 * leader counts. With useDuty a connector that ends at target's duty object counts too.
	 * Null when there is none.
	 */
	public static ISolidObject findChildByTarget(ISolidObject shape, ISolidObject target, boolean fromLeader,
			boolean useDuty) {
		if (shape == null || target == null) {
			return null;
		}
		ISolidObject[] children = shape.getDirectChild();
		if (children == null) {
			return null;
		}
		ISolidObject duty = useDuty ? target.getDutyObject() : null;
		for (int i = 0; i < children.length; i++) {
			ISolidObject child = children[i];
			if (child == null || child == target || child == duty) {
				continue;
			}
			ISolidObject end = child.getTargetObject();
			if (end == null) {
				continue;
			}
			boolean hit = end == target || end.getColumnNumber() == target.getColumnNumber()
					|| (duty != null && (end == duty || end.getColumnNumber() == duty.getColumnNumber()));
			if (!hit) {
				continue;
			}
			if (fromLeader && child.getLeader() != target.getLeader()) {
				continue;
			}
			return child;
		}
		return null;
	}

	/** Any connector that leads to node. */
	public static ISolidObject getConnector(ISolidObject shape, ISolidObject node) {
		return findChildByTarget(shape, node, false, false);
	}

	// ---------------------------------------------------------------- filters

	/** The diagram nodes (JalsaLio node type 4) of objects, in order; null for null. */
	public static ISolidObject[] filterJalsaLioNodes(ISolidObject[] objects) {
		if (objects == null) {
			return null;
		}
		ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && objects[i].getJalsaLio_NodeType() == NODE_TYPE) {
				list.add(objects[i]);
			}
		}
		return list.toArray(new ISolidObject[list.size()]);
	}

	/** True when target is jalsaLio itself or lies below it in the leader chain. */
	private static boolean belongsTo(ISolidObject target, ISolidObject jalsaLio) {
		ISolidObject cur = target;
		int guard = 0;
		while (cur != null && guard++ < 1000) {
			if (cur == jalsaLio || (jalsaLio != null && cur.getColumnNumber() == jalsaLio.getColumnNumber()
					&& cur.isJalsaLioCan())) {
				return true;
			}
			cur = cur.getLeaderObject();
		}
		return jalsaLio != null && target != null && target.getParentObject() == jalsaLio;
	}

	/** The node that obj stands for: the node itself, the node a connector leads to, or the node a child belongs to. */
	private static ISolidObject nodeOf(ISolidObject obj) {
		if (obj == null) {
			return null;
		}
		if (obj.getJalsaLio_NodeType() == NODE_TYPE) {
			return obj;
		}
		ISolidObject end = obj.getTargetObject();
		if (end != null && end.getJalsaLio_NodeType() == NODE_TYPE) {
			return end;
		}
		ISolidObject leader = obj.getLeaderObject();
		if (leader != null && leader.getJalsaLio_NodeType() == NODE_TYPE) {
			return leader;
		}
		return null;
	}

	/** True when an ancestor of node is in list. */
	private static boolean hasAncestorIn(ISolidObject node, ArrayList<ISolidObject> list) {
		ISolidObject cur = node.getLeaderObject();
		int guard = 0;
		while (cur != null && guard++ < 1000) {
			if (list.contains(cur)) {
				return true;
			}
			cur = cur.getLeaderObject();
		}
		return false;
	}

	/**
	 * The nodes of jalsaLio that objects stand for, in selection order and without repeats.
	 * Mode 0 (promote/demote) and 2 (move) keep only nodes below a leader; mode 1 (delete) keeps
	 * also the other objects of the diagram; modes 3 (bullet), 4 (add shape) and 5 keep every
	 * node. With topOnly a node whose ancestor is also in the result is left out. Null when
	 * objects is null.
	 */
	public static ISolidObject[] filterLeaderObjects(int mode, IShapeMediator mediator, ISolidObject[] objects,
			JalsaLioShape jalsaLio, boolean topOnly) {
		if (objects == null) {
			return null;
		}
		ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
		for (int i = 0; i < objects.length; i++) {
			ISolidObject obj = objects[i];
			if (obj == null || obj == jalsaLio) {
				continue;
			}
			ISolidObject node = nodeOf(obj);
			if (node == null) {
				if (mode == 1 && belongsTo(obj, jalsaLio) && !list.contains(obj)) {
					list.add(obj);
				}
				continue;
			}
			if (jalsaLio != null && !belongsTo(node, jalsaLio)) {
				continue;
			}
			if ((mode == 0 || mode == 2) && node.getLeaderObject() == null) {
				continue;
			}
			if (!list.contains(node)) {
				list.add(node);
			}
		}
		if (topOnly) {
			ArrayList<ISolidObject> top = new ArrayList<ISolidObject>();
			for (ISolidObject node : list) {
				if (!hasAncestorIn(node, list)) {
					top.add(node);
				}
			}
			list = top;
		}
		return list.toArray(new ISolidObject[list.size()]);
	}

	/**
	 * Whether a selection in a diagram of this type is reduced to its topmost nodes: the
	 * organisation-chart types keep every selected node, since each one is handled by itself.
	 */
	public static boolean needsLeaderFilter(int jalsaLioType) {
		return !isSpecialJalsaLioType(jalsaLioType);
	}

	/** The nodes of jalsaLio among objects, every one reduced to its topmost selected node. */
	public static ISolidObject[] getSelectedNodes(JalsaLioShape jalsaLio, ISolidObject[] objects) {
		return filterLeaderObjects(4, null, objects, jalsaLio, true);
	}

	/**
	 * The nodes of objects, leaving out every node whose column number another node of objects
	 * already has; null when objects is null or none remains.
	 */
	public static ISolidObject[] excludeSameColumn(ISolidObject parent, ISolidObject[] objects) {
		if (objects == null) {
			return null;
		}
		ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			ISolidObject obj = objects[i];
			if (obj == null || obj == parent) {
				continue;
			}
			Integer col = Integer.valueOf(obj.getColumnNumber());
			if (columns.contains(col)) {
				continue;
			}
			columns.add(col);
			list.add(obj);
		}
		return list.isEmpty() ? null : list.toArray(new ISolidObject[list.size()]);
	}

	/**
	 * The JalsaLio shape of the mediator's selection: the first selected object that is a
	 * JalsaLio shape or lies inside one. Null when none does.
	 */
	public static JalsaLioShape findSelectedJalsaLioNode(IShapeMediator mediator) {
		if (mediator == null) {
			return null;
		}
		ISolidObject[] selected = mediator.getSelectedObjects();
		if (selected == null) {
			return null;
		}
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] == null) {
				continue;
			}
			if (selected[i] instanceof JalsaLioShape && selected[i].isJalsaLioCan()) {
				return (JalsaLioShape) selected[i];
			}
			JalsaLioShape shape = JalsaLioUtil.jalsaLioOf(selected[i]);
			if (shape != null) {
				return shape;
			}
			Object parent = selected[i].getParentObject();
			if (parent instanceof JalsaLioShape) {
				return (JalsaLioShape) parent;
			}
		}
		return null;
	}

	/** The organisation-chart types that create their assist and duty nodes themselves: 88, 89, 90 and 94. */
	public static boolean isSpecialJalsaLioType(int type) {
		return type == 88 || type == 89 || type == 90 || type == 94;
	}

	/** True when shape is a text object of jalsaLio: a node, or a child of the diagram that holds text data. */
	public static boolean isTextNode(ISolidObject jalsaLio, ISolidObject shape) {
		if (shape == null) {
			return false;
		}
		if (shape.getJalsaLio_NodeType() == NODE_TYPE) {
			return true;
		}
		return shape.getDataByPointer() instanceof app.jalsalio.JalsaLioData
				&& (jalsaLio == null || belongsTo(shape, jalsaLio));
	}

	/** Lays out every JalsaLio diagram among shapes again and fits its text. */
	public static void updateAllJalsaLioCans(ISolidObject[] shapes, IShapeMediator mediator) {
		if (shapes == null) {
			return;
		}
		for (int i = 0; i < shapes.length; i++) {
			ISolidObject shape = shapes[i];
			if (shape instanceof JalsaLioShape && shape.isJalsaLioCan()) {
				LayoutRules.layoutTree((JalsaLioShape) shape);
				JalsaLioUtil.fitIfNeeded(shape, mediator);
			}
		}
	}

	/** Lays out every JalsaLio diagram among the shapes of data (its shape table, 49) again. */
	public static void updateAllJalsaLioCans(DoorData data, IShapeMediator mediator) {
		Object[] row = data == null ? null : data.getRow(SHAPE_TABLE);
		if (row == null) {
			return;
		}
		ArrayList<ISolidObject> shapes = new ArrayList<ISolidObject>();
		for (int i = 0; i < row.length; i++) {
			if (row[i] instanceof ISolidObject) {
				shapes.add((ISolidObject) row[i]);
			}
		}
		updateAllJalsaLioCans(shapes.toArray(new ISolidObject[shapes.size()]), mediator);
	}

	// ---------------------------------------------------------------- structure edits

	private static int indexOf(int[] ids, int id) {
		if (ids == null) {
			return -1;
		}
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private static int[] insertAt(int[] ids, int index, int id) {
		int len = ids == null ? 0 : ids.length;
		if (index < 0 || index > len) {
			index = len;
		}
		int[] result = new int[len + 1];
		if (len > 0) {
			System.arraycopy(ids, 0, result, 0, index);
			System.arraycopy(ids, index, result, index + 1, len - index);
		}
		result[index] = id;
		return result;
	}

	private static int[] removeAt(int[] ids, int index) {
		int[] result = new int[ids.length - 1];
		System.arraycopy(ids, 0, result, 0, index);
		System.arraycopy(ids, index + 1, result, index, ids.length - index - 1);
		return result.length == 0 ? null : result;
	}

	private static void record(CompoundEdit edit, ISolidObject obj) {
		if (edit != null && obj != null) {
			edit.add(new ShapeTypeSwapAction(obj));
		}
	}

	private static void setEmployees(CompoundEdit edit, ISolidObject parent, int[] ids) {
		record(edit, parent);
		parent.setEmployee(ids);
	}

	private static void setLeader(CompoundEdit edit, ISolidObject node, int leader) {
		record(edit, node);
		node.setLeader(leader);
	}

	/**
	 * A new node made from template (a copy on the same sheet, with its custom layout attributes
	 * and relations cleared), added to jalsaLio; null when there is no template to copy.
	 */
	private static ISolidObject createNode(JalsaLioShape jalsaLio, ISolidObject template, CompoundEdit edit) {
		if (template == null || template == jalsaLio || !(template instanceof ShapeObject)) {
			ISolidObject[] nodes = filterJalsaLioNodes(jalsaLio.getObjects());
			template = nodes == null || nodes.length == 0 ? null : nodes[nodes.length - 1];
		}
		if (!(template instanceof ShapeObject)) {
			return null;
		}
		ISolidObject node = (ISolidObject) ((ShapeObject) template).clone(template.getCellObjectSheet(),
				template.getCellObjectSheet(), 1 << 29, false);
		if (node == null) {
			return null;
		}
		if (node.isChangeShapeTypeSM()) {
			node.changeType(node.getShapeTypeSM(), 1);
		}
		clearAllAttrs(node);
		node.setEmployee(null);
		node.setAssist(null);
		ActionList action = jalsaLio.addObject(node);
		if (edit != null && action != null) {
			edit.add(action);
		}
		node.setSmartHideAdj(true);
		node.setJalsaLio_NodeType(NODE_TYPE);
		return node;
	}

	/** Swaps node with its previous sibling; the new index, or -1 when node is first or has no leader. */
	public static int moveUp(JalsaLioShape jalsaLio, ISolidObject node, IShapeMediator mediator, CompoundEdit edit,
			ShapeHandler handler) {
		return moveBy(node, -1, edit);
	}

	/** Swaps node with its next sibling; the new index, or -1 when node is last or has no leader. */
	public static int moveDown(JalsaLioShape jalsaLio, ISolidObject node, IShapeMediator mediator, CompoundEdit edit,
			ShapeHandler handler) {
		return moveBy(node, 1, edit);
	}

	private static int moveBy(ISolidObject node, int step, CompoundEdit edit) {
		if (node == null || node.getLeaderObject() == null) {
			return -1;
		}
		ISolidObject leader = node.getLeaderObject();
		int[] ids = leader.getEmployee();
		int index = indexOf(ids, node.getColumnNumber());
		int other = index + step;
		if (index < 0 || other < 0 || other >= ids.length) {
			return -1;
		}
		int[] moved = ids.clone();
		moved[index] = ids[other];
		moved[other] = ids[index];
		setEmployees(edit, leader, moved);
		return other;
	}

	/**
	 * Moves node one level up: it leaves its leader and follows that leader among the leader's
	 * siblings. With takeFollowing, and when node is not one of several promoted together, the
	 * siblings after node become its employees, so the outline keeps its order. The new index, or
	 * -1 when node is already at the top level.
	 */
	public static int promote(JalsaLioShape jalsaLio, ISolidObject node, IShapeMediator mediator, CompoundEdit edit,
			boolean takeFollowing, ShapeHandler handler, boolean composite) {
		if (node == null) {
			return -1;
		}
		ISolidObject leader = node.getLeaderObject();
		if (leader == null || leader == jalsaLio || leader.getColumnNumber() == jalsaLio.getColumnNumber()) {
			return -1;
		}
		ISolidObject grand = leader.getLeaderObject();
		if (grand == null) {
			return -1;
		}
		int[] ids = leader.getEmployee();
		int index = indexOf(ids, node.getColumnNumber());
		if (index < 0) {
			return -1;
		}
		int[] leaderIds = removeAt(ids, index);
		if (takeFollowing && !composite && index < ids.length - 1) {
			int[] following = new int[ids.length - index - 1];
			System.arraycopy(ids, index + 1, following, 0, following.length);
			int[] kept = new int[index];
			System.arraycopy(ids, 0, kept, 0, index);
			leaderIds = kept.length == 0 ? null : kept;
			int[] own = node.getEmployee();
			int[] merged = own == null ? following : new int[own.length + following.length];
			if (own != null) {
				System.arraycopy(own, 0, merged, 0, own.length);
				System.arraycopy(following, 0, merged, own.length, following.length);
			}
			ISolidObject[] siblings = leader.getEmployeeObjects();
			for (int i = index + 1; siblings != null && i < siblings.length; i++) {
				setLeader(edit, siblings[i], node.getColumnNumber());
			}
			setEmployees(edit, node, merged);
		}
		setEmployees(edit, leader, leaderIds);
		int[] grandIds = grand.getEmployee();
		int at = indexOf(grandIds, leader.getColumnNumber()) + 1;
		setEmployees(edit, grand, insertAt(grandIds, at, node.getColumnNumber()));
		setLeader(edit, node, grand.getColumnNumber());
		return at;
	}

	/**
	 * Moves node one level down: it becomes the last employee of its previous sibling, keeping
	 * its own employees. The new index, or -1 when node has no previous sibling.
	 */
	public static int demote(JalsaLioShape jalsaLio, ISolidObject node, IShapeMediator mediator, CompoundEdit edit,
			ShapeHandler handler, boolean composite) {
		if (node == null || node.getLeaderObject() == null) {
			return -1;
		}
		ISolidObject leader = node.getLeaderObject();
		int[] ids = leader.getEmployee();
		ISolidObject[] siblings = leader.getEmployeeObjects();
		int index = indexOf(ids, node.getColumnNumber());
		if (index <= 0 || siblings == null || siblings.length != ids.length) {
			return -1;
		}
		ISolidObject previous = siblings[index - 1];
		setEmployees(edit, leader, removeAt(ids, index));
		int[] prevIds = previous.getEmployee();
		int at = prevIds == null ? 0 : prevIds.length;
		setEmployees(edit, previous, insertAt(prevIds, at, node.getColumnNumber()));
		setLeader(edit, node, previous.getColumnNumber());
		return at;
	}

	/**
	 * Adds a new node as the last employee of anchor (a bullet below it); the new node's index,
	 * or -1 when no node could be made.
	 */
	public static int addBullet(JalsaLioShape jalsaLio, ISolidObject anchor, IShapeMediator mediator,
			CompoundEdit edit, ShapeHandler handler) {
		ISolidObject leader = anchor == null ? jalsaLio : anchor;
		ISolidObject node = createNode(jalsaLio, leader, edit);
		if (node == null) {
			return -1;
		}
		int[] ids = leader.getEmployee();
		int at = ids == null ? 0 : ids.length;
		setEmployees(edit, leader, insertAt(ids, at, node.getColumnNumber()));
		setLeader(edit, node, leader.getColumnNumber());
		return at;
	}

	/** Adds a new node below node; true when one was added. */
	public static boolean addJalsaLioNode(JalsaLioShape jalsaLio, ISolidObject node, IShapeMediator mediator,
			CompoundEdit edit, ShapeHandler handler) {
		return addBullet(jalsaLio, node, mediator, edit, handler) >= 0;
	}

	/**
	 * Adds a new node below leader, as an assistant (into the assist list) or as an employee, at
	 * index when atIndex is set and at the end otherwise. The new node is a copy of template, or
	 * of leader when template is null. Returns the new node, null when none could be made.
	 */
	public static ISolidObject insertEmployeeNode(JalsaLioShape jalsaLio, ISolidObject leader, boolean asAssistant,
			CompoundEdit edit, boolean atIndex, int index, IShapeMediator mediator, ShapeHandler handler,
			ISolidObject template) {
		if (leader == null) {
			leader = jalsaLio;
		}
		ISolidObject node = createNode(jalsaLio, template != null ? template : leader, edit);
		if (node == null) {
			return null;
		}
		if (asAssistant) {
			int[] ids = leader.getAssist();
			record(edit, leader);
			leader.setAssist(insertAt(ids, atIndex ? index : -1, node.getColumnNumber()));
		} else {
			setEmployees(edit, leader, insertAt(leader.getEmployee(), atIndex ? index : -1, node.getColumnNumber()));
		}
		setLeader(edit, node, leader.getColumnNumber());
		return node;
	}

	/**
	 * After count siblings changed, applies the position marks of the diagram type to every
	 * sibling from index on. siblings null means node's leader's employees.
	 */
	public static void applyPositionRules(CompoundEdit edit, int type, int count, ISolidObject[] siblings, int index,
			ISolidObject node, int depth) {
		if (siblings == null && node != null && node.getLeaderObject() != null) {
			siblings = node.getLeaderObject().getEmployeeObjects();
		}
		if (siblings == null) {
			return;
		}
		int end = Math.min(count, siblings.length);
		for (int i = Math.max(0, index); i < end; i++) {
			if (siblings[i] == null) {
				continue;
			}
			record(edit, siblings[i]);
			CommandRunner.applyJalsaLioChange(type, siblings[i], depth, count);
		}
	}

	/**
	 * The list definition (table 52 of doc) that node text uses: index while that entry is
	 * defined, else a new built-in list, numbered when numbered is set or when level counts from
	 * a start number.
	 */
	public static int ensureNodeText(DocumentModel doc, int index, Paragraph level, boolean numbered) {
		if (index >= 0 && CellHelper.getValueAt(doc.getDocument(), 52, index) != null) {
			return index;
		}
		if (level != null && level.hasStartNumber()) {
			numbered = true;
		}
		return ListNumbering.createBuiltinList(doc, numbered ? NUMBER_LIST_STYLE : BULLET_LIST_STYLE);
	}

	// ---------------------------------------------------------------- checks

	private static boolean hasNodes(JalsaLioShape shape) {
		ISolidObject[] nodes = filterJalsaLioNodes(shape == null ? null : shape.getObjects());
		return nodes != null && nodes.length > 0;
	}

	/** The text pane shows for a diagram with a layout type. */
	public static boolean canShowTextPane(JalsaLioShape shape) {
		return shape != null && shape.isJalsaLioCan() && shape.getJalsaLio_Type() >= 0;
	}

	/** Bullets go into every diagram but the organisation charts. */
	public static boolean canAddBullet(JalsaLioShape shape) {
		return canShowTextPane(shape) && !isSpecialJalsaLioType(shape.getJalsaLio_Type());
	}

	/** A shape can be added to an empty diagram or next to a selected node. */
	public static boolean canAddShape(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects) {
		if (!canShowTextPane(shape)) {
			return false;
		}
		if (!hasNodes(shape)) {
			return true;
		}
		ISolidObject[] nodes = filterLeaderObjects(4, mediator, objects, shape, false);
		return nodes != null && nodes.length > 0;
	}

	/** Some selected node is below the top level. */
	public static boolean canPromote(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects) {
		ISolidObject[] nodes = filterLeaderObjects(0, mediator, objects, shape, false);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			ISolidObject leader = nodes[i].getLeaderObject();
			if (leader != null && leader != shape && leader.getColumnNumber() != shape.getColumnNumber()) {
				return true;
			}
		}
		return false;
	}

	/** Some selected node has a previous sibling to go below. */
	public static boolean canDemote(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects) {
		ISolidObject[] nodes = filterLeaderObjects(0, mediator, objects, shape, false);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			ISolidObject leader = nodes[i].getLeaderObject();
			if (leader != null && indexOf(leader.getEmployee(), nodes[i].getColumnNumber()) > 0) {
				return true;
			}
		}
		return false;
	}

	/** The level of the selected nodes can be raised where they can be demoted. */
	public static boolean canIncreaseLevel(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects,
			boolean all) {
		if (!all) {
			return canDemote(shape, mediator, objects);
		}
		ISolidObject[] nodes = filterLeaderObjects(0, mediator, objects, shape, false);
		if (nodes == null || nodes.length == 0) {
			return false;
		}
		for (int i = 0; i < nodes.length; i++) {
			if (!canDemote(shape, mediator, new ISolidObject[] { nodes[i] })) {
				return false;
			}
		}
		return true;
	}

	/** The structure can be edited when a shape can be added or a node demoted, or a node is selected. */
	public static boolean canEditStructure(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects,
			boolean canAdd, boolean canDemote) {
		if (canAdd || canDemote) {
			return true;
		}
		ISolidObject[] nodes = filterLeaderObjects(4, mediator, objects, shape, false);
		return nodes != null && nodes.length > 0;
	}

	/** The direction of a branch can be changed where a selected node has employees, or in an organisation chart. */
	public static boolean canChangeDirection(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects) {
		if (shape == null) {
			return false;
		}
		if (isSpecialJalsaLioType(shape.getJalsaLio_Type())) {
			return true;
		}
		ISolidObject[] nodes = filterLeaderObjects(4, mediator, objects, shape, false);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			if (nodes[i].getEmployeeCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Some selected node has a sibling before it (up) or after it (down). */
	public static boolean canMove(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects, boolean up) {
		ISolidObject[] nodes = filterLeaderObjects(2, mediator, objects, shape, false);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			ISolidObject leader = nodes[i].getLeaderObject();
			int[] ids = leader == null ? null : leader.getEmployee();
			int index = indexOf(ids, nodes[i].getColumnNumber());
			if (index >= 0 && (up ? index > 0 : index < ids.length - 1)) {
				return true;
			}
		}
		return false;
	}

	/** One selected node that can trade places with the sibling before it (up) or after it (down). */
	public static boolean canSwap(JalsaLioShape shape, IShapeMediator mediator, ISolidObject[] objects, boolean up) {
		ISolidObject[] nodes = filterLeaderObjects(2, mediator, objects, shape, true);
		return nodes != null && nodes.length == 1 && canMove(shape, mediator, nodes, up);
	}

	/** A diagram can be reset when some object carries custom layout attributes or JalsaLio changes. */
	public static boolean canReset(JalsaLioShape shape) {
		ISolidObject[] objects = shape == null ? null : shape.getObjects();
		for (int i = 0; objects != null && i < objects.length; i++) {
			if (objects[i] != null && (hasAnyAttr(objects[i]) || objects[i].getSmartChangeFlag() != 0)) {
				return true;
			}
		}
		return false;
	}

	/** A diagram with nodes can be converted to plain shapes. */
	public static boolean canConvert(JalsaLioShape shape) {
		return canShowTextPane(shape) && hasNodes(shape);
	}
}
