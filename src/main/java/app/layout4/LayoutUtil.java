/*
 * Re-lays out JalsaLio diagrams after selection callbacks and supplies the static geometry that
 * those layouts use. onGroupStart records each eligible node's width and height, and onGroupMove
 * turns the size change into fixed-point scale attributes. onGroupEnd records positions, and
 * onGroupCancel turns the displacement into offset, radial and rotation attributes; both write
 * through JalsaLioLayout2 before LayoutRules refreshes the diagram. layoutJalsaLio dispatches on
 * the JalsaLio type to an OrgChartLayout class, and onSelect runs it at once or defers it through
 * a ShapeAnimationTimer whose event reaches actionPerformed. The static helpers place objects in
 * rows, columns and wrapped lines, connect nodes and lay out node trees.
 */
package app.layout4;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.editor.input.ClipSession;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import app.jalsalio.style.PresetGeometry;
import app.shape.connector.PresetShape;
import emo.interfaces.graphics.IBaseShape;
import java.awt.geom.Rectangle2D;
import app.shape.ShapeUtil;
import game.commonkit.DlgUtility;
import app.shape.connector.ConnectorShape2;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.editor.layout.TypedLayoutNode;
import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.geom.render.LayoutNode;
import app.geom.render.ShapeModel2;
import app.shape.edit.ShapeMover;
import app.doc.util.ActionContext;
import java.awt.event.ActionEvent;

/**
 *
 * SmartArt选择监听器，主要是处理对象大小变更和子对象偏移时，根据布局规则做出对应调整
 *
 *
 * Static helpers that stack ISolidObject items inside a box and size a wrapped grid. Per-item
 * factor arrays hold pairs: index i*2 scales the width and index i*2+1 scales the height.
 *
 * 布局辅助类，用于计算和调整图形对象的位置和大小
 * 提供了多种布局方式和边缘处理功能
 *
 * Static helpers that size and place solid objects in lines inside a parent object.
 *
 * JalsaLio layout helpers: placing a connector between two nodes and laying out
 * trees of nodes.
 */

public class LayoutUtil implements ShapeSelectionHandler, ActionListener {

	private static ArrayList sharedItems = new ArrayList();
	private static ArrayList sharedValues = new ArrayList();
	/**
	 * Height substituted by onGroupCancel when a node reports zero height outside types 82 to 85,
	 * so the unscaled height used to divide the y displacement is not zero. fitToScaledSize uses
	 * the same literal for shape type 20.
	 */
	private static final float DEFAULT_NODE_HEIGHT = 3.76F;

	/**
	 * Pairs onGroupStart with onGroupMove. It is set when the size snapshot is taken and cleared
	 * when the snapshot is consumed, so a repeated onGroupStart keeps the first snapshot and an
	 * onGroupMove with no snapshot does nothing.
	 */
	private boolean moving = false;
	/**
	 * Same pairing for onGroupEnd and onGroupCancel, which record and consume positions instead of
	 * sizes. It is independent of moving, but both pairs write into the same listeners list.
	 */
	private boolean busy = false;
	/**
	 * Read by onSelect: when set, a repeated selection of the shape the timer already holds
	 * returns without rearming the timer.
	 */
	private boolean done = false;
	@Override
	public boolean isDone() {
	    return done;
    }

	/**
	 * Writes autoRelayout, the flag that setJalsaLioRotation reads. When it is true, a shape with
	 * a user-changed angle gets the layout angle added to its whole current angle, instead of to
	 * the user's extra turn only.
	 */
	public static void setDebug(boolean debug) {
		autoRelayout = debug;
	}

	/**
	 * Prints one node and its subtree to standard output, one line per node, indented by one tab
	 * per level and tagged with sign and idx. The six layout attributes are printed through the
	 * getters, so unset ones show their defaults (1 for the scales and zoom, 0 for the
	 * translations and shear).
	 */
	private static void dumpTree(ISolidObject shape, int idx, int padding, String sign) {
		// The prefix is padding tab characters followed by the tag that names the node's relation
		// to its parent.
		String blank = "";
		for (int i=0; i<padding; i++) {
			blank += "\t";
		}
		blank = blank + sign;
		System.out.println(blank+"("+idx+")" + "--- "+ shape.getName() + " " + shape.getJalsaLio_NodeType() + ", "
				+ shape.getObjectType() + ", " + shape.getShapeType() + ", " + shape.getJalsaLioLayoutType()
				+ ", (xScale " + getScaleX(shape) + ", yScale " + getScaleY(shape) + ")"
				+ ", (xNeigh " + getTranslateX(shape) + ", yNeigh " + getTranslateY(shape) + ")"
				+ ", (radScaleInc " + getShearX(shape) + ", radScaleRad " + getZoomFactor(shape) + ")"
				+ ", " + shape.hashCode());
		// Children follow in a fixed order: the duty object first, then employees, then assists.
		// Each is printed one level deeper with its index among its siblings; the duty object
		// always gets index 0.
		ISolidObject dutyObj = shape.getDutyObject();
		if (dutyObj != null)
			dumpTree(dutyObj, 0, padding + 1, "duty");
		ISolidObject[] eps = shape.getEmployeeObjects();
		if (eps != null && eps.length > 0) {
			for (int i=0; i<eps.length; i++) {
				dumpTree(eps[i], i, padding + 1, "employee");
			}
		}
		ISolidObject[] ast = shape.getAssistObjects();
		if (ast != null && ast.length > 0) {
			for (int i=0; i<ast.length; i++) {
				dumpTree(ast[i], i, padding + 1, "assist");
			}
		}
	}
	
	/**
	 * Prints the JalsaLio type, then each top-level employee tagged node and each assist tagged
	 * assist, both at depth 1, recursing through dumpTree. A JalsaLio with no employees prints
	 * only its type line and any assists.
	 */
	private static void dumpJalsaLio(ISolidObject jalsaLio) {
		System.out.println("SmartType: " + jalsaLio.getJalsaLio_Type());
		ISolidObject[] eps = jalsaLio.getEmployeeObjects();
		int count = eps == null ? 0 : eps.length;
		for (int i=0; i<count; i++) {
			dumpTree(eps[i], i, 1, "node");
		}
		ISolidObject[] ast = jalsaLio.getAssistObjects();
		if (ast != null && ast.length > 0) {
			for (int i=0; i<ast.length; i++) {
				dumpTree(ast[i], i, 1, "assist");
			}
		}
	}

	/**
	 * Flat snapshot shared by both callback pairs: triples of object, Float, Float, holding width
	 * and height after onGroupStart and x and y after onGroupEnd. Each recording callback clears
	 * it first and each consuming callback clears it after use. Consumers find a node by stepping
	 * through indices 0, 3, 6 and so on.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * Records the sizes later consumed by onGroupMove. A null group or an empty selection returns
	 * before the moving flag is touched, so a later onGroupMove also does nothing.
	 */
	@Override
	public void onGroupStart(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (! moving) {
			moving = true;
			listeners.clear();
			
			int layoutType = group.getJalsaLio_Type();
			for (ISolidObject ruler : selectedObjects) {
				int nodeType = ruler.getJalsaLio_NodeType();
				// Only JalsaLio nodes (node type above 0) are tracked; node type 8 is tracked only
				// in type 84. onGroupMove applies the same test, so every node it looks up passed
				// this filter when it was recorded.
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84)) {
					listeners.add(ruler);
					// Sizes are stored boxed, so that onGroupMove can read them back from the
					// Object array with a Float cast at offsets 1 and 2 of the triple.
					listeners.add(new Float(ruler.getWidth()));
					listeners.add(new Float(ruler.getHeight()));
				}
			}
		}
	}

	/**
	 * Consumes the size snapshot. For each tracked node it derives new scale factors from the
	 * ratio of current to recorded size and stores them as the primary and secondary attributes,
	 * multiplied by 100000 and truncated to int. It then clears the snapshot and may refresh the
	 * diagram.
	 */
	@Override
	public void onGroupMove(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;


		if (moving) {
			moving = false;
			
			int layoutType = group.getJalsaLio_Type();
			Object[] arr = listeners.toArray();
			for (int j=0, len=selectedObjects.length; j<len; j++) {
				// The cast happens before the node-type filter, so every selected object must be a
				// ShapeObject; getLeaderObject and getNormalizedAngle come from that class.
				ShapeObject ruler = (ShapeObject)selectedObjects[j];
				int nodeType = ruler.getJalsaLio_NodeType();
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84)) {
					// The search visits only object slots (0, 3, 6, ...). A node selected now but
					// missing from the snapshot is skipped and keeps its attributes.
					int i=0, size = arr == null ? 0 : arr.length;
					for (; i<size; i+=3) {
						if (arr[i] == ruler)
							break;
					}
					if (i >= size)
						continue;
					ISolidObject linkedObj = ruler.getLeaderObject();
					// In these cases the scale is stored on the leader, not on the node: types 90
					// and 92 with node type 7, type 108 when the leader is not a JalsaLioShape,
					// and type 14 for node type 4 under a leader other than the group.
					if ((layoutType == 90 || layoutType == 92) && nodeType == 7
					|| layoutType == 108 && !(linkedObj instanceof JalsaLioShape)
					|| layoutType == 14 && ruler.getJalsaLio_NodeType() == 4 && linkedObj != group) {
						int linkIndex = 0;
						for (; linkIndex<size; linkIndex++) {
							if (arr[linkIndex] == linkedObj)
								break;
						}
						Float origWidth = (Float)arr[i + 1];
						Float origHeight = (Float)arr[i + 2];
						float scaleX = getScaleX(linkedObj);
						float scaleY = getScaleY(linkedObj);
						// The new leader scale is the node's size ratio times the leader's current
						// scale. Example: recorded width 50, now 75, leader scale 2 gives 75 / 50
						// * 2 = 3.0, stored as 300000. Math.abs keeps the stored value positive
						// even for a mirrored size.
						int primaryAttr = (int)Math.abs((ruler.getWidth() / origWidth.floatValue() * scaleX) * 100000);
						int secondaryAttr = (int)Math.abs((ruler.getHeight() / origHeight.floatValue() * scaleY) * 100000);
						JalsaLioLayout2.setPrimaryAttr(linkedObj, primaryAttr);
						JalsaLioLayout2.setSecondaryAttr(linkedObj, secondaryAttr);
					} else {
						Float origWidth = (Float)arr[i + 1];
						Float origHeight = (Float)arr[i + 2];
						// The angle is reduced to the range 0 up to 360, so that -90 and 270
						// compare alike. With a quarter turn outside type 84, the visual width is
						// the shape's height, so width and height swap roles in the branch below.
						float angle = ruler.getNormalizedAngle();
						angle = (angle + 360) % 360;
						if ((angle == 90 || angle == 270) && layoutType != 84) {
							float scaleX = getScaleX(ruler);
							float scaleY = getScaleY(ruler);
							// The base size is the recorded size divided by the current scale,
							// here with the axes crossed. Example: recorded height 40 and scaleX
							// 0.5 give base 80; a current height of 120 then yields 120 / 80 =
							// 1.5, stored as 150000 in the primary attribute.
							float width = origHeight.floatValue() / scaleX;
							float height = origWidth.floatValue() / scaleY;
							int primaryAttr = (int)Math.abs(ruler.getHeight() / width * 100000);
							int secondaryAttr = (int)Math.abs(ruler.getWidth() / height * 100000);
							JalsaLioLayout2.setPrimaryAttr(ruler, primaryAttr);
							JalsaLioLayout2.setSecondaryAttr(ruler, secondaryAttr);
						} else {
							float scaleX = getScaleX(ruler);
							float scaleY = getScaleY(ruler);
							// Unrotated case: base = recorded size / current scale, and new scale
							// = current size / base. Example: recorded width 100 at scale 2 gives
							// base 50; a current width of 150 gives 3.0, stored as 300000.
							float width = origWidth.floatValue() / scaleX;
							float height = origHeight.floatValue() / scaleY;
							int primaryAttr = (int)Math.abs(ruler.getWidth() / width * 100000);
							int secondaryAttr = (int)Math.abs(ruler.getHeight() / height * 100000);
							// Both attributes are left alone only when both results are zero, for
							// example when the node has collapsed to zero size. Otherwise both are
							// written, even if one of them is zero.
							if (primaryAttr != 0 || secondaryAttr != 0) {
								JalsaLioLayout2.setPrimaryAttr(ruler, primaryAttr);
								JalsaLioLayout2.setSecondaryAttr(ruler, secondaryAttr);
							}
						}
					}
				}
			}
			listeners.clear();
			
			// Decides whether this call refreshes the diagram. It does so when the mediator's
			// selection has at most one child, or when the last selected child is the first object
			// passed in; otherwise the refresh is skipped.
			ISolidObject[] arr1 = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
			boolean refresh = arr1 == null || arr1.length <= 1 || arr1[arr1.length - 1] == selectedObjects[0];
			if (refresh)
				LayoutRules.refreshJalsaLio(mediator, group);
		}
	}

	/**
	 * Records the positions consumed by onGroupCancel. The filter is the one used by onGroupStart,
	 * with node type 8 also tracked in type 52.
	 */
	@Override
	public void onGroupEnd(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (! busy) {
			busy = true;
			listeners.clear();
			
			int layoutType = group.getJalsaLio_Type();
			for (ISolidObject ruler : selectedObjects) {
				int nodeType = ruler.getJalsaLio_NodeType();
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84 || layoutType == 52)) {
					listeners.add(ruler);
					listeners.add(new Float(ruler.getX()));
					listeners.add(new Float(ruler.getY()));
				}
			}
		}
	}
	
	/**
	 * Returns the new tertiary (x offset) attribute for a move from origX to endX, in units of
	 * neigh scaled by 100000; an unset attribute counts as 0. Outside type 27 it adds displacement
	 * / neigh to the old offset. Example: old 20000, move 10 and neigh 40 give 20000 + 25000 =
	 * 45000.
	 */
	private int computeTrackOffset(ISolidObject group, ISolidObject ruler, float origX, float endX, float neigh) {
		
		int result;
		int layoutType = group.getJalsaLio_Type();
		int offsetX = JalsaLioLayout2.getTertiaryAttr(ruler);
		offsetX = offsetX == Integer.MAX_VALUE ? 0 : offsetX;
		// Type 27 counts in units with an extra gap of 7.5% of neigh between them. It first turns
		// the old offset back into a base position: each two whole units count as one step of
		// neigh plus gap, and the remainder, by its sign and size, removes part of a gap or of a
		// step.
		if (layoutType == 27) {
			float rectSpace = neigh * 0.075f;	// 实际间隙
			float space = offsetX / 100000f;
			float height = origX - (int)(space / 2) * (neigh + rectSpace);
			float gap = space % 2;
			if (gap > 1)
				height -= (rectSpace + (gap - 1) * neigh);
			else if (gap > -1)
				height -= rectSpace * gap;
			else
				height -= (-rectSpace + (gap + 1) * neigh);
			// segment counts the whole steps of neigh plus gap in the distance from the base to
			// endX, and gap then becomes diffY minus segment times rectSpace. A value inside one
			// gap becomes a fraction of the gap; beyond it, one unit plus a fraction of neigh.
			// Negative values mirror this, and the sum with segment is stored times 100000.
			float diffY = endX - height;
			int segment = (int)(diffY / (neigh + rectSpace));
			gap = diffY - segment * rectSpace;	// 实际间隙
			float foo;
			if (gap >= 0) {
				if (gap >= rectSpace)
					foo = (1 + ((gap - rectSpace) / neigh));
				else
					foo = (gap / rectSpace);
			} else {
				if (gap <= -rectSpace)
					foo = (-1 + ((gap + rectSpace) / neigh));
				else
					foo = (gap / rectSpace);
			}
			result = (int)((foo + segment) * 100000);
		} else {
			result = offsetX + ((int)(100000 * ((endX - origX) / neigh)));
		}
		return result;
	}
	
	/**
	 * Returns the new quaternary (y offset) attribute: the old value, 0 when unset, plus the y
	 * displacement divided by neigh, times 100000. Example: old 0, a move of -5 and neigh 20 give
	 * -25000.
	 */
	private int computeLinearOffset(ISolidObject group, ISolidObject ruler, float origY, float endY, float neigh) {

		int offsetY = JalsaLioLayout2.getQuaternaryAttr(ruler);
		offsetY = offsetY == Integer.MAX_VALUE ? 0 : offsetY;
		return offsetY + ((int)(100000 * ((endY - origY) / neigh)));
	}

	private static int cachedIndices[] = new int[]{0, 0, 21600, 21600};

	/**
	 * Consumes the position snapshot. Depending on the layout type, a displacement becomes x and y
	 * offsets on the node or its leader, or a change of distance and angle around the group centre
	 * that updates the senary and quinary attributes. It then refreshes the diagram for the layout
	 * types listed at the end.
	 */
	@Override
	public void onGroupCancel(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (busy) {
			busy = false;

			Object[] arr = listeners.toArray();
			int layoutType = group.getJalsaLio_Type();
			for (int j=0, len=selectedObjects.length; j<len; j++) {
				ShapeObject ruler = (ShapeObject)selectedObjects[j];
				int nodeType = ruler.getJalsaLio_NodeType();
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84 || layoutType == 52)) {
					int i=0, size= arr == null ? 0 : arr.length;
					for (; i<size; i+=3) {
						if (arr[i] == ruler)
							break;
					}
					if (i >= size)
						continue;
					ISolidObject linkedObj = ruler.getLeaderObject();
					// Offsets go to the leader in the same cases where onGroupMove stores the
					// scale on the leader, plus node type 8 in type 52. The leader's own recorded
					// offset is the starting value.
					if ((layoutType == 90 || layoutType == 92) && nodeType == 7
					|| layoutType == 52 && nodeType == 8
					|| layoutType == 108 && !(linkedObj instanceof JalsaLioShape)
					|| layoutType == 14 && ruler.getJalsaLio_NodeType() == 4 && linkedObj != group) {
						// 领导对象也在移动列表中时跳过
						int linkIndex = 0;
						// This search runs over every slot. Float slots never match by identity,
						// so only a tracked leader object can be found here.
						for (; linkIndex<size; linkIndex++) {
							if (arr[linkIndex] == linkedObj)
								break;
						}
						if (linkIndex < size)
							continue;
						Float origX = (Float)arr[i + 1];
						Float origY = (Float)arr[i + 2];
						float endX = ruler.getX();
						float endY = ruler.getY();
						// Unscaled leader size: current size divided by current scale, so offsets
						// are measured in base-size units. Example: width 90 at scale 1.5 gives
						// neighX 60; an x move of 15 then adds 25000 to the tertiary attribute.
						float neighX = linkedObj.getWidth() / getScaleX(linkedObj);
						float neighY = linkedObj.getHeight() / getScaleY(linkedObj);
						int offsetX = computeTrackOffset(group, linkedObj, origX, endX, neighX);
						int offsetY = computeLinearOffset(group, linkedObj, origY, endY, neighY);
						JalsaLioLayout2.setTertiaryAttr(linkedObj, offsetX);
						JalsaLioLayout2.setQuaternaryAttr(linkedObj, offsetY);
					} else {
						// Radial types 72 to 79 with node type 4: the move is read as a change of
						// distance and of angle around the group's centre, not as an x and y
						// offset.
						if ((layoutType == 72 || layoutType == 73 ||
								layoutType == 74 || layoutType == 75 ||
								layoutType == 76 || layoutType == 77 ||
								layoutType == 78 || layoutType == 79) &&
								ruler.getJalsaLio_NodeType() == 4) {
							float ox = group.getX();
							float oy = group.getY();
							float width = group.getWidth();
							float height = group.getHeight();
							float cenX = ox + width / 2;
							float cenY = oy + height / 2;
							int layoutCount = group.getEmployeeCount();
							// With a single employee, the centre used for the measurement moves
							// down by the node's unscaled height.
							if (layoutCount == 1) {
								cenY += ruler.getHeight() / getScaleY(ruler);
							}
							Float p1_x = (Float)arr[i + 1];
							Float p1_y = (Float)arr[i + 2];
							// p1 is the recorded centre and p2 the current one. The node's current
							// size is used for both, since only the position was recorded.
							p1_x += ruler.getWidth() / 2;
							p1_y += ruler.getHeight() / 2;
							float p2_x = ruler.getX();
							float p2_y = ruler.getY();
							p2_x += ruler.getWidth() / 2;
							p2_y += ruler.getHeight() / 2;
							float line1 = (float)Math.sqrt((p1_x - cenX) * (p1_x - cenX)
									+ (p1_y - cenY) * (p1_y - cenY));
							float line2 = (float)Math.sqrt((p2_x - cenX) * (p2_x - cenX)
									+ (p2_y - cenY) * (p2_y - cenY));
							// The distance ratio scales the senary attribute, which starts from
							// 100000 (1.0) when unset. Example: a distance of 80 becoming 100
							// turns 100000 into 125000. An unchanged distance leaves the attribute
							// as it is.
							if (line1 != line2) {
								int radialAttr = JalsaLioLayout2.getSenaryAttr(ruler);
								if (radialAttr == Integer.MAX_VALUE)
									radialAttr = 100000;
								radialAttr = (int)((line2 / line1 * radialAttr));
								JalsaLioLayout2.setSenaryAttr(ruler, radialAttr);
							}
							float rad1 = (float) angleBetween(cenX, cenY, p1_x, p1_y);
							if (rad1 < 0)
								rad1 += 360;
							float rad2 = (float) angleBetween(cenX, cenY, p2_x, p2_y);
							if (rad2 < 0)
								rad2 += 360;
							// Layouts that do not run left to right measure angles the other way
							// round, so both angles are reflected before their difference is
							// taken.
							if (!group.isLayoutFromLeftToRight()) {
								rad1 = 360 - rad1;
								rad2 = 360 - rad2;
							}
							if (rad1 != rad2) {
								int radScaleInc = JalsaLioLayout2.getQuinaryAttr(ruler);
								radScaleInc = radScaleInc == Integer.MAX_VALUE ? 0 : radScaleInc;
								// The angle change in degrees is divided by 380 / layoutCount,
								// computed as an int quotient, and added to the quinary attribute
								// times 100000; an unset value starts at 0. Example: layoutCount 4
								// gives 95, so a turn of 19 degrees adds 20000.
								radScaleInc = radScaleInc + ((int)((rad2 - rad1) / (380 / layoutCount) * 100000));
								JalsaLioLayout2.setQuinaryAttr(ruler, radScaleInc);
							}
							// Radial nodes skip the general offset update below.
							continue;
						}
						// Types 82 to 85 do the same for node type 4 nodes whose leader is not the
						// group. The angle unit is taken from the leader's employee count, not
						// from the group's.
						if (layoutType == 82 ||
								layoutType == 83 ||
								layoutType == 84 ||
								layoutType == 85) {
							if (((ShapeObject)ruler).getLeaderObject() != group && nodeType == 4) {
								float ox = group.getX();
								float oy = group.getY();
								float width = group.getWidth();
								float height = group.getHeight();
								float cenX = ox + width / 2;
								float cenY = oy + height / 2;
								Float p1_x = (Float)arr[i + 1];
								Float p1_y = (Float)arr[i + 2];
								p1_x += ruler.getWidth() / 2;
								p1_y += ruler.getHeight() / 2;
								float p2_x = ruler.getX();
								float p2_y = ruler.getY();
								p2_x += ruler.getWidth() / 2;
								p2_y += ruler.getHeight() / 2;
								float line1 = (float)Math.sqrt((p1_x - cenX) * (p1_x - cenX) +
										(p1_y - cenY) * (p1_y - cenY));
								float line2 = (float)Math.sqrt((p2_x - cenX) * (p2_x - cenX) +
										(p2_y - cenY) * (p2_y - cenY));
								if (line1 != line2) {
									int radialAttr = JalsaLioLayout2.getSenaryAttr(ruler);
									if (radialAttr == Integer.MAX_VALUE)
										radialAttr = 100000;
									radialAttr = (int)((line2 / line1 * radialAttr));
									JalsaLioLayout2.setSenaryAttr(ruler, radialAttr);
								}
								float rad1 = (float) angleBetween(cenX, cenY, p1_x, p1_y);
								if (rad1 < 0)
									rad1 += 360;
								float rad2 = (float) angleBetween(cenX, cenY, p2_x, p2_y);
								if (rad2 < 0)
									rad2 += 360;
								if (rad1 != rad2) {
									int rotAttr = JalsaLioLayout2.getQuinaryAttr(ruler);
									rotAttr = rotAttr == Integer.MAX_VALUE ? 0 : rotAttr;
									int layoutNodeCount = ((ShapeObject) ruler).getLeaderObject().getEmployeeCount();
									// Angle unit per employee: 360 / count, or 180 / count for
									// types 83 and 84, both computed as int quotients. Example: 6
									// employees in type 82 give 60, so a 30 degree turn adds
									// 50000.
									float base = 360 / layoutNodeCount;
									if (layoutType == 83 ||
											layoutType == 84) {
										base = 180 / layoutNodeCount;
									}
									rotAttr = rotAttr + ((int) ((rad2 - rad1) / base * 100000));
									JalsaLioLayout2.setQuinaryAttr(ruler, rotAttr);
								}
								continue;
							}
						}
						// In type 83, only node type 4 nodes receive offsets; other nodes keep
						// their attributes.
						if (layoutType == 83 && nodeType != 4) {
						} else {
							Float origX = (Float)arr[i + 1];
							Float origY = (Float)arr[i + 2];
							float currentX = ruler.getX();
							float currentY = ruler.getY();
							// The node's own unscaled size is the unit for its own x and y
							// offsets.
							float neighX = ruler.getWidth() / getScaleX(ruler);
							float height = ruler.getHeight();
							// 高度为0时使用默认高度
							if (height == 0 && layoutType != 82 && layoutType != 83
									&& layoutType != 84 && layoutType != 85)
								height = DEFAULT_NODE_HEIGHT;
							float neighY = height / getScaleY(ruler);
							float angle = ruler.getNormalizedAngle();
							angle = (angle + 360) % 360;
							// For a quarter turn the visual width is the unscaled height, so the
							// two units swap before the x and y moves are converted.
							if (angle == 90 || angle == 270) {
								float foo = neighX;
								neighX = neighY;
								neighY = foo;
							}

							int offsetX = computeTrackOffset(group, ruler, origX, currentX, neighX);
							int offsetY = computeLinearOffset(group, ruler, origY, currentY, neighY);
							JalsaLioLayout2.setTertiaryAttr(ruler, offsetX);
							JalsaLioLayout2.setQuaternaryAttr(ruler, offsetY);
						}
					}
				}
			}
			listeners.clear();
			
			// Refresh rules. The first group of types always refreshes. The second refreshes only
			// when a selected node hangs directly under the group. The last refreshes only when a
			// selected node with the node type named for that layout type hangs under another
			// node.
			if (layoutType == 34 || layoutType == 42 || layoutType == 52 || layoutType == 57
					|| layoutType == 83 || layoutType == 84 || layoutType == 88 || layoutType == 108
					|| layoutType == 89 || layoutType == 90 || layoutType == 91 || layoutType == 87
					|| layoutType == 92 || layoutType == 93 || layoutType == 94 || layoutType == 95
					|| layoutType == 96 || layoutType == 97 || layoutType == 107) {
				LayoutRules.refreshJalsaLio(mediator, group);
			} else if (layoutType == 37 || layoutType == 40 || layoutType == 55 || layoutType == 59
					|| layoutType == 65 || layoutType == 67 || layoutType == 74 || layoutType == 75
					|| layoutType == 76 || layoutType == 77 || layoutType == 78 || layoutType == 79) {
				boolean refresh = false;
				int layoutCount = selectedObjects.length;
				for (int i=0; i<layoutCount; i++) {
					ShapeObject ruler = (ShapeObject) selectedObjects[i];
					if (ruler.getLeaderObject() == group) {
						refresh = true;
						break;
					}
				}
				if (refresh)
					LayoutRules.refreshJalsaLio(mediator, group);
			} else if (layoutType == 41
					|| layoutType == 82
					|| layoutType == 14) {
				int layoutCount = selectedObjects.length;
				boolean refresh = false;
				for (int i=0; i<layoutCount; i++) {
					ShapeObject ruler = (ShapeObject) selectedObjects[i];
					if (ruler.getLeaderObject() != group) {
						int nodeType = ruler.getJalsaLio_NodeType();
						if (layoutType == 41 && nodeType == 5) {
							refresh = true;
							break;
						}
						if (layoutType == 82 && nodeType == 4) {
							refresh = true;
							break;
						}
						if (layoutType == 14 && nodeType == 4) {
							refresh = true;
							break;
						}
					}
				}
				if (refresh)
					LayoutRules.refreshJalsaLio(mediator, group);
			}
		}
	}

	/**
	 * Timer that defers layoutJalsaLio. It also carries the shape, mediator and busy value for the
	 * deferred run; actionPerformed reads them when the timer's event arrives.
	 */
	private ShapeAnimationTimer animator;
	@Override
	public synchronized void onSelect(ISolidObject shape, IShapeMediator mediator, boolean busy) {
		// A busy call, or a dirty ClipSession, lays out at once and leaves the timer untouched.
		if (busy || ClipSession.INSTANCE.getDirty()) {
			layoutJalsaLio(shape, mediator, busy);
			return;
		}
		// 第一次动画要预处理
		if (animator == null) {
			// The first call lays out at once and creates the timer unpaused. When its event
			// arrives, actionPerformed then only stops and releases it, without a second layout.
			layoutJalsaLio(shape, mediator, busy);
			animator = new ShapeAnimationTimer(this, 200, this, shape);
			animator.setPaused(false);
			if (animator.isRunning()) animator.restart();
			else animator.start();
			return;
		}

		// A new shape first flushes a layout for the old one when the timer is still running,
		// using the values stored in the timer. It then lays out the new shape at once and rearms
		// the timer unpaused.
		if (shape != animator.shape) {
			if (animator.isRunning()) {
				animator.stop();
				layoutJalsaLio(animator.shape, animator.mediator, animator.busy);
			}
			layoutJalsaLio(shape, mediator, busy);
			animator.setShape(shape);
			animator.setPaused(false);
			if (animator.isRunning()) animator.restart();
			else animator.start();
			return;
		}

		if (done)
			return;
		// Same shape: nothing is laid out now. Paused true marks a layout as pending, the current
		// busy flag and mediator are stored for actionPerformed, and every such call starts or
		// restarts the timer again.
		animator.setPaused(true);
		animator.setBusy(busy);
		animator.setMediator(mediator);
		if (animator.isRunning()) animator.restart();
		else animator.start();
	}

	/**
	 * Set through setDebug and turned off by layoutJalsaLio when debugEnabled is true and
	 * resetTree is false. setJalsaLioRotation reads it to choose how a user-changed angle is
	 * combined with the layout angle.
	 */
	private static boolean autoRelayout = false;


    private static int[] cachedValues;

    private static ArrayList cachedList;

    /**
     * True only while layoutJalsaLio is running a pass.
     */
    private boolean layingOut = false;

    private static boolean debugEnabled;

    /**
     * Lays out the children of a JalsaLio object according to its JalsaLio type,
     * then refreshes the geometry and bounds of every child.
     */
    public synchronized void layoutJalsaLio(ISolidObject obj, IShapeMediator mediator, boolean resetTree)
    {

        // Null and non-JalsaLio objects are ignored. Everything below casts obj to JalsaLioShape,
        // so any object reporting isJalsaLio must be one.
        if (obj == null || !obj.isJalsaLio())
        {
            return;
        }

        // With resetTree set, a JalsaLio already marked pending is skipped. This method sets that
        // mark at its end and does not clear it anywhere.
        if (resetTree && ((JalsaLioShape) obj).isJalsaLioPending())
        {
            return;
        }


        // A pass without resetTree turns autoRelayout off when debugEnabled is set.
        if (!resetTree && (debugEnabled))
        {
            LayoutUtil.setDebug(false);
        }

        layingOut = true;

        // Each JalsaLio type from 1 to 134 calls exactly one layout routine; types 34 and 88 to 97
        // first tag the connector level of the children through assignChildLevels. Types not
        // listed lay nothing out here but still get the child pass below.
        switch (obj.getJalsaLio_Type())
        {
            case 1:
                OrgChartLayout.resetLayout(obj, mediator);
                break;
            case 2:
                OrgChartLayout.layoutTwoLevel(obj, mediator);
                break;
            case 3:
                OrgChartLayout.layoutNestedRows(obj, mediator);
                break;
            case 4:
                OrgChartLayout.layoutChildren(obj, mediator);
                break;
            case 5:
                OrgChartLayout.layoutVertical(obj, mediator);
                break;
            case 6:
                OrgChartLayout.layoutHorizontal(obj, mediator);
                break;
            case 7:
                OrgChartLayout.layoutSubordinates2(obj, mediator);
                break;
            case 8:
                OrgChartLayout.layoutEmployees3(obj, mediator);
                break;
            case 9:
                OrgChartLayout.layoutHanging(obj, mediator);
                break;
            case 10:
                OrgChartLayout.layoutStaff(obj, mediator);
                break;
            case 11:
                OrgChartLayout.layoutTwoLevel2(obj, mediator);
                break;
            case 12:
                OrgChartLayout.layoutFanned(obj, mediator);
                break;
            case 13:
                OrgChartLayout.layoutEmployees4(obj, mediator);
                break;
            case 14:
                OrgChartLayout.layoutArrowProcess(obj, mediator);
                break;
            case 15:
                OrgChartLayout.layoutNestedCircles(obj, mediator);
                break;
            case 16:
                OrgChartLayout.layoutSubordinatesRow2(obj, mediator);
                break;
            case 17:
                OrgChartLayout.layoutSubordinatesScaled(obj, mediator);
                break;
            case 18:
                OrgChartLayout.layoutSubordinatesStaggered(obj, mediator);
                break;
            case 19:
                OrgChartLayout.layoutSubordinatesTextRect(obj, mediator);
                break;
            case 20:
                OrgChartLayout.layoutFixed(obj, mediator);
                break;
            case 21:
                OrgChartLayout.layoutScaled(obj, mediator);
                break;
            case 22:
                OrgChartLayout.layoutTree2(obj, mediator);
                break;
            case 23:
                OrgChartLayout.layoutSideTree(obj, mediator);
                break;
            case 24:
                OrgChartLayout.layoutEmployees5(obj, mediator);
                break;
            case 25:
                OrgChartLayout.layoutEmployees(obj, mediator);
                break;
            case 26:
                OrgChartLayout.layoutPairedLevels(obj, mediator);
                break;
            case 27:
                OrgChartLayout.layoutRotatedRow(obj, mediator);
                break;
            case 28:
                OrgChartLayout.layoutSubordinates(obj, mediator);
                break;
            case 29:
                OrgChartLayout.arrangeStacked(obj, mediator);
                break;
            case 30:
                OrgChartLayout.arrangeArcs(obj, mediator);
                break;
            case 31:
                OrgChartLayout.arrangeFan(obj, mediator);
                break;
            case 32:
                OrgChartLayout.layoutAssistantAndStaff(obj, mediator);
                break;
            case 33:
                OrgChartLayout.layoutHangingStaff(obj, mediator);
                break;
            case 34:
                this.assignChildLevels(obj);
                OrgChartLayout.layoutSubordinateTree(obj, mediator);
                break;
            case 35:
                OrgChartLayout.layoutTree(obj, mediator);
                break;
            case 36:
                OrgChartLayout.layoutSubordinatesRow(obj, mediator);
                break;
            case 37:
                OrgChartLayout.layoutSubordinateStaircase(obj, mediator);
                break;
            case 38:
                OrgChartLayout.layoutSubordinateBranches(obj, mediator);
                break;
            case 39:
                OrgChartLayout.layoutSideBranches(obj, mediator);
                break;
            case 40:
                OrgChartLayout.layoutSubordinatesPaired(obj, mediator);
                break;
            case 41:
                OrgChartLayout.layoutStaffBranches(obj, mediator);
                break;
            case 42:
                OrgChartLayout.layoutElbowConnectors(obj, mediator);
                break;
            case 43:
                OrgChartLayout.layoutWithAssistant(obj, mediator);
                break;
            case 44:
                OrgChartLayout.layoutEmployees2(obj, mediator);
                break;
            case 45:
                OrgChartLayout.layoutEmployeeTree(obj, mediator);
                break;
            case 46:
                OrgChartLayout2.layoutTwoLevels(obj, mediator);
                break;
            case 47:
                OrgChartLayout2.layoutAssistantTree(obj, mediator);
                break;
            case 48:
                OrgChartLayout2.layoutHorizontalTree(obj, mediator);
                break;
            case 49:
                OrgChartLayout2.layoutTiered(obj, mediator);
                break;
            case 50:
                OrgChartLayout2.layoutSingleColumn(obj, mediator);
                break;
            case 51:
                OrgChartLayout2.layoutTree(obj, mediator);
                break;
            case 52:
                OrgChartLayout2.layoutTwoLevels2(obj, mediator);
                break;
            case 53:
                OrgChartLayout2.layoutEmployees6(obj, mediator);
                break;
            case 54:
                OrgChartLayout2.layoutHierarchy(obj, mediator);
                break;
            case 55:
                OrgChartLayout2.layoutHanging(obj, mediator);
                break;
            case 56:
                OrgChartLayout2.layoutByType(obj, mediator);
                break;
            case 57:
                Config.layoutEmployees7(obj, mediator);
                break;
            case 58:
                OrgChartLayout2.layoutEmployees8(obj, mediator);
                break;
            case 59:
                OrgChartLayout2.layoutBlockArrows(obj, mediator);
                break;
            case 60:
                OrgChartLayout2.layoutElbowConnectors(obj, mediator);
                break;
            case 61:
                OrgChartLayout2.layoutLineConnectors(obj, mediator);
                break;
            case 62:
                OrgChartLayout2.layoutOrgChart(obj, mediator);
                break;
            case 63:
                OrgChartLayout2.layoutGroupedFive(obj, mediator);
                break;
            case 64:
                OrgChartLayout2.layoutGroupedSeven(obj, mediator);
                break;
            case 65:
                OrgChartLayout2.layoutEmployeeTree(obj, mediator);
                break;
            case 66:
                OrgChartLayout2.layoutEmployeeChain(obj, mediator);
                break;
            case 67:
                OrgChartLayout2.layoutEmployeeGroups(obj, mediator);
                break;
            case 68:
                OrgChartLayout2.layoutOrgTree(obj, mediator);
                break;
            case 69:
                OrgChartLayout2.layoutEmployees(obj, mediator);
                break;
            case 70:
                OrgChartLayout2.layoutAssistantRow(obj, mediator);
                break;
            case 71:
                OrgChartLayout2.layoutNestedEmployees(obj, mediator);
                break;
            case 72:
                OrgChartLayout2.layoutRadialSpread(obj, mediator);
                break;
            case 73:
                OrgChartLayout2.layoutRadialSpreadAlt(obj, mediator);
                break;
            case 74:
                OrgChartLayout2.layoutRing(obj, mediator);
                break;
            case 75:
                OrgChartLayout2.layoutArc(obj, mediator);
                break;
            case 76:
                OrgChartLayout2.layoutCurvedConnectors(obj, mediator);
                break;
            case 77:
                OrgChartLayout2.layoutConnectors(obj, mediator);
                break;
            case 78:
                OrgChartLayout2.layoutEmployees2(obj, mediator);
                break;
            case 79:
                OrgChartLayout2.layoutNestedRadial(obj, mediator);
                break;
            case 80:
                OrgChartLayout2.layoutRadialRing(obj, mediator);
                break;
            case 81:
                OrgChartLayout2.layoutEmployees3(obj, mediator);
                break;
            case 82:
                OrgChartLayout2.layoutEmployees4(obj, mediator);
                break;
            case 83:
                OrgChartLayout2.arrange(obj, mediator);
                break;
            case 84:
                OrgChartLayout2.layoutLeaderEmployees(obj, mediator);
                break;
            case 85:
                OrgChartLayout2.layoutEmployees5(obj, mediator);
                break;
            case 86:
                OrgChartLayout2.layoutRadial(obj, mediator);
                break;
            case 87:
                OrgChartLayout2.layoutChildren(obj, mediator);
                break;
            case 88:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutLeaderTree(obj, mediator);
                break;
            case 89:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutDutyTree(obj, mediator);
                break;
            case 90:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutAssistTree(obj, mediator);
                break;
            case 91:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutPairTree(obj, mediator);
                break;
            case 92:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutOffsetTree(obj, mediator);
                break;
            case 93:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutSubtreeCentered(obj, mediator);
                break;
            case 94:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutLeafRow(obj, mediator);
                break;
            case 95:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutRotatedChildren(obj, mediator);
                break;
            case 96:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutTreeSpread(obj, mediator);
                break;
            case 97:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutTreeBalanced(obj, mediator);
                break;
            case 98:
                OrgChartLayout3.arrangeSubordinates2(obj, mediator);
                break;
            case 99:
                OrgChartLayout3.arrangeTree(obj, mediator);
                break;
            case 100:
                OrgChartLayout3.layoutOrgChart3(obj, mediator);
                break;
            case 101:
                OrgChartLayout3.layoutOrgChart4(obj, mediator);
                break;
            case 102:
                OrgChartLayout3.layoutAssistants(obj, mediator);
                break;
            case 103:
                OrgChartLayout3.arrangeChildren(obj, mediator);
                break;
            case 104:
                OrgChartLayout3.layoutEmployees4(obj, mediator);
                break;
            case 105:
                OrgChartLayout3.layoutChildren(obj, mediator);
                break;
            case 106:
                OrgChartLayout3.layoutOrgChart5(obj, mediator);
                break;
            case 107:
                OrgChartLayout3.layoutEmployees5(obj, mediator);
                break;
            case 108:
                OrgChartLayout3.layoutOrgChart6(obj, mediator);
                break;
            case 109:
                OrgChartLayout3.layoutChildren2(obj, mediator);
                break;
            case 110:
                OrgChartLayout3.layoutTemplate(obj, mediator);
                break;
            case 111:
                OrgChartLayout3.layoutEvenly(obj, mediator);
                break;
            case 112:
                OrgChartLayout3.layoutRadialEmployees(obj, mediator);
                break;
            case 113:
                OrgChartLayout3.layoutQuadrantEmployees(obj, mediator);
                break;
            case 114:
                OrgChartLayout3.arrangeSubordinates(obj, mediator);
                break;
            case 115:
                OrgChartLayout3.layoutEmployees(obj, mediator);
                break;
            case 116:
                OrgChartLayout3.layoutChildrenRotated(obj, mediator);
                break;
            case 117:
                OrgChartLayout3.layoutChildrenFlipped(obj, mediator);
                break;
            case 118:
                OrgChartLayout3.layoutEmployees2(obj, mediator);
                break;
            case 119:
                OrgChartLayout3.layoutOrgChart(obj, mediator);
                break;
            case 120:
                OrgChartLayout3.layoutEmployees3(obj, mediator);
                break;
            case 121:
                OrgChartLayout3.layoutAssistAndEmployees(obj, mediator);
                break;
            case 122:
                OrgChartLayout3.layoutThreeBranches(obj, mediator);
                break;
            case 123:
                OrgChartLayout3.layoutFlippedBranches(obj, mediator);
                break;
            case 124:
                OrgChartLayout3.layoutCenteredBranches(obj, mediator);
                break;
            case 125:
                OrgChartLayout3.layoutDualBranches(obj, mediator);
                break;
            case 126:
                OrgChartLayout3.layoutSubordinatesWide(obj, mediator);
                break;
            case 127:
                OrgChartLayout3.layoutTwoAssistants(obj, mediator);
                break;
            case 128:
                OrgChartLayout3.layoutSubtreesVertically(obj, mediator);
                break;
            case 129:
                OrgChartLayout3.layoutSubtreesHorizontally(obj, mediator);
                break;
            case 130:
                OrgChartLayout3.layoutSubordinates(obj, mediator);
                break;
            case 131:
                OrgChartLayout3.layoutThreeChildren(obj, mediator);
                break;
            case 132:
                OrgChartLayout3.layoutTwoChildren(obj, mediator);
                break;
            case 133:
                OrgChartLayout3.arrangeEmployees(obj, mediator);
                break;
            case 134:
                OrgChartLayout3.layoutOrgChart2(obj, mediator);
            default:
                break;
        }

        // The child pass runs after the type-specific layout, on the bounds it produced.
        ISolidObject[] objects = obj.getObjects();
        // A JalsaLio with no children skips the loop but still has its fonts fitted and is marked
        // pending.
        int len = objects == null ? 0 : objects.length;

        for (int i = 0; i < len; i++)
        {
            IBaseShape ibase = objects[i].getShapeByPointer();

            // Preset shapes get their geometry adjusted for the JalsaLio. A preset child of
            // application type 1 whose shape reports a change and whose JalsaLio node type is 4
            // also has its content size reset through the mediator.
            if (ibase instanceof PresetShape)
            {
                PresetGeometry.adjustForJalsaLio(objects[i], (PresetShape) objects[i].getShapeByPointer());

                if (objects[i].getApplicationType() == 1 && ibase.isChanged() && objects[i].getJalsaLio_NodeType() == 4)
                {
                    objects[i].resetContentSize(mediator);
                }
            }

            // Every child, preset or not, is flagged for a bounds update.
            objects[i].setShowBoundsChanged(true);
        }

        // Fonts are fitted after every child has its final size. Then the JalsaLio is marked
        // pending, which makes later resetTree passes return early.
        JalsaLioUtil.fitChildFontSizes(obj, mediator);
        ((JalsaLioShape) obj).setJalsaLioPending(true);
        layingOut = false;
    }

    /**
     * Places the objects side by side in the given box, each with its own gap
     * taken from spaces. centerPos 0 runs from the left edge, any other value
     * from the right; space_type 0 aligns to the top, 1 to the middle, else to the bottom.
     */
    public static void arrangeRowObjects(ISolidObject[] arr, float x, float y, float w, float h, float spaceRatio,
                                         float[] spaces, float spaceVarRatio, float[] weights,
                                         float[] moves, int centerPos, int space_type, float space_scale)
    {
        if (arr == null || (arr.length == 0))
        {
            return;
        }

        int obj_num = arr.length;
        int i;

        // Missing width and height factors default to 1. A null or short array is replaced by a
        // padded copy, so the caller's array is never written; an array that is long enough is
        // used as given.
        if (weights == null)
        {
            weights = new float[obj_num * 2];
            for (i = 0; i < obj_num * 2; i++)
            {
                weights[i] = 1;
            }
        }
        else if (weights.length < obj_num * 2)
        {
            float[] fweights = new float[obj_num * 2];
            System.arraycopy(weights, 0, fweights, 0, weights.length);

            for (i = weights.length; i < obj_num * 2; i++)
            {
                fweights[i] = 1;
            }

            weights = fweights;
        }

        float scaley = 0;
        float sx = 0;

        // sx totals the width units: every width factor plus the gaps between neighbours. The
        // placement loops read spaces for every index, including the last, so spaces needs at
        // least obj_num entries.
        for (i = 0; i < obj_num; i++)
        {
            sx += weights[2 * i] + (i < obj_num - 1 ? spaces[i] : 0);
        }

        // The scale is the width of one unit; when the units total less than 1, the whole width is
        // used as the unit. Example: three objects of factor 1 with gaps 0.5 give sx 4, so a 200
        // wide box gives scale 50 and gaps of 25.
        if (sx < 1)
        {
            scaley = w;
        }
        else
        {
            scaley = w / sx;
        }

        // A positive space_scale caps the unit, which leaves the row narrower and centred.
        if (space_scale > 0 && (scaley > space_scale))
        {
            scaley = space_scale;
        }

        float roffy = 0;
        float sy = 0;

        // A positive spaceRatio ties height to width: height unit = scale × spaceRatio, shrunk so
        // that the tallest factor fits in h, and the scale then follows. Example: scale 50 and
        // ratio 0.8 give 40; tallest factor 2 with h 60 would need 80, so sy becomes 30 and scale
        // 37.5.
        if (spaceRatio > 0)
        {
            sy = scaley * spaceRatio;

            // Float.MIN_VALUE is the smallest positive float, so factors of zero or below never
            // become the maximum.
            float temp = Float.MIN_VALUE;
            for (i = 0; i < obj_num; i++)
            {
                if (weights[2 * i + 1] > temp)
                {
                    temp = weights[2 * i + 1];
                }
            }

            if (sy * temp > h)
            {
                sy = h / temp;
                scaley = sy / spaceRatio;
            }
        }
        else
        {
            // Otherwise the height does not depend on the width: a margin of spaceVarRatio × (h -
            // scale), never negative, is taken off both top and bottom.
            roffy = spaceVarRatio * (h - scaley);

            if (roffy < 0)
            {
                roffy = 0;
            }

            sy = h - 2 * roffy;
        }

        if (sy > h)
        {
            sy = h;
        }

        // dx is half the width left unused by the scaled row, which centres the row. Horizontal
        // moves are clamped to this centred band.
        float dx = (w - scaley * sx) / 2;

        // centerPos 0: lx is the left edge of the next object and moves right.
        if (centerPos == 0)
        {
            float lx = x + dx;

            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    // A height of zero or less becomes 1. A height above h is cut to h, except
                    // when spaceRatio is negative.
                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    // Horizontal move in scale units, clamped so the object stays between x + dx
                    // and x + w - dx; moves must have 2 × obj_num entries when given. Example:
                    // scale 50 and a move of 0.2 give 10, reduced if the right edge would leave
                    // the band.
                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(scaley) * moves[2 * i];
                    }

                    if (offx > 0 && lx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - lx - lw;
                    }
                    else if (offx < 0 && lx + offx < x + dx)
                    {
                        offx = x + dx - lx;
                    }

                    // space_type 0 aligns to the top, 1 centres, any other value aligns to the
                    // bottom.
                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    // Vertical move in height units, clamped to the box from y to y + h.
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(lx + offx, ly + offy, lw, lh);
                }
                // The cursor advances even for a null slot, so an empty slot keeps its width and
                // its gap.
                lx += scaley * weights[2 * i] + scaley * spaces[i];
            }
        }
        else
        {
            // Other centerPos values run from the right: ldx is the right edge of the next object,
            // and each object is placed at ldx - lw.
            float ldx = x + w - dx;
            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(scaley) * moves[2 * i];
                    }

                    if (offx > 0 && ldx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - ldx - lw;
                    }
                    else if (offx < 0 && ldx + offx < x + dx)
                    {
                        offx = x + dx - ldx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(ldx - lw + offx, ly + offy, lw, lh);
                }

                ldx -= scaley * weights[2 * i] + scaley * spaces[i];
            }
        }

    }

    /**
     * Like arrangeRowObjects, but with one common gap between all objects.
     */
    public static void arrangeColumnObjects(ISolidObject[] arr, float x, float y, float w, float h, float spaceRatio,
                                            float space, float spaceVarRatio, float[] weights,
                                            float[] moves, int centerPos, int space_type, float space_scale)
    {
        if (arr == null || (arr.length == 0))
        {
            return;
        }
        int i;
        int obj_num = arr.length;

        // Same factor padding as arrangeRowObjects; the caller's array is not written.
        if (weights == null)
        {
            weights = new float[obj_num * 2];
            for (i = 0; i < obj_num * 2; i++)
            {
                weights[i] = 1;
            }
        }
        else if (weights.length < obj_num * 2)
        {
            float[] fweights = new float[obj_num * 2];
            System.arraycopy(weights, 0, fweights, 0, weights.length);

            for (i = weights.length; i < obj_num * 2; i++)
            {
                fweights[i] = 1;
            }

            weights = fweights;
        }

        float scaley = 0;
        float sx = 0;

        for (i = 0; i < obj_num; i++)
        {
            // sx counts the common gap n - 1 times. The placement loops add it after every object,
            // including the last, where it only moves the cursor.
            sx += weights[2 * i] + (i < obj_num - 1 ? space : 0);
        }

        if (sx < 1)
        {
            scaley = w;
        }
        else
        {
            scaley = w / sx;
        }

        if (space_scale > 0 && (scaley > space_scale))
        {
            scaley = space_scale;
        }

        float roffy = 0;
        float sy = 0;

        if (spaceRatio > 0)
        {
            sy = scaley * spaceRatio;

            float temp = Float.MIN_VALUE;
            for (i = 0; i < obj_num; i++)
            {
                if (weights[2 * i + 1] > temp)
                {
                    temp = weights[2 * i + 1];
                }
            }

            // Unlike arrangeRowObjects, shrinking sy here leaves the width unit as it was, so the
            // heights are then set by h and the tallest factor, not by spaceRatio.
            if (sy * temp > h)
            {
                sy = h / temp;
            }
        }
        else
        {
            roffy = spaceVarRatio * (h - scaley);

            if (roffy < 0)
            {
                roffy = 0;
            }

            sy = h - 2 * roffy;
        }

        // fspace is the scaled gap. It is also the unit for horizontal moves below, in place of
        // the scale.
        float fspace = scaley * space;

        if (sy > h)
        {
            sy = h;
        }

        float dx = (w - scaley * sx) / 2;

        if (centerPos == 0)
        {
            float lx = x + dx;

            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        // Horizontal moves are in gap units. Example: gap 0.5 at scale 40 gives
                        // fspace 20, so a move of 0.5 shifts by 10 before clamping.
                        offx = Math.abs(fspace) * moves[2 * i];
                    }

                    if (offx > 0 && lx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - lx - lw;
                    }
                    else if (offx < 0 && lx + offx < x + dx)
                    {
                        offx = x + dx - lx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(lx + offx, ly + offy, lw, lh);
                }
                // As in arrangeRowObjects, null slots still advance the cursor by their width and
                // one gap.
                lx += scaley * weights[2 * i] + fspace;
            }
        }
        else
        {
            // Right-to-left variant: ldx is the right edge of the next object.
            float ldx = x + w - dx;
            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(fspace) * moves[2 * i];
                    }

                    if (offx > 0 && ldx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - ldx - lw;
                    }
                    else if (offx < 0 && ldx + offx < x + dx)
                    {
                        offx = x + dx - ldx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(ldx - lw + offx, ly + offy, lw, lh);
                }

                ldx -= scaley * weights[2 * i] + fspace;
            }
        }
    }

    /**
     * Stacks the objects in one column inside the box: direction 2 goes downward from the top, any
     * other value upward from the bottom. irregularX is one gap factor for every gap and
     * irregularY a side inset ratio. align 0 aligns left, 2 right, any other value centres; vAlign
     * 0 aligns top, 2 bottom, any other value centres.
     */
    public static void arrangeHorizontal(ISolidObject[] objects, float left, float top, float width, float height,
            float aspect, float irregularX, float irregularY, float[] coff,
            float[] offsets, int direction, int align, float maxArea,int vAlign) {
        
        if (objects == null || objects.length == 0) {
            return;
        }

        int len = objects.length;
        // Factor padding as in arrangeRowObjects: missing entries become 1 in a copy.
        if (coff == null) {
            coff = new float[len * 2];
            for (int i = 0; i < len * 2; i++) {
                coff[i] = 1.0f;
            }
        } else if (coff.length < len * 2) {
            float[] tem = new float[len * 2];
            System.arraycopy(coff, 0, tem, 0, coff.length);
            for (int i = coff.length; i < len * 2; i++) {
                tem[i] = 1.0f;
            }
            coff = tem;
        }

        float totalRate = 0;
        // totalRate counts height units: each height factor plus one gap, minus the trailing gap.
        // Example: three factors of 1 with irregularX 0.25 give 3.5, so a height of 70 gives rate
        // 20 and gaps of 5.
        for(int i=0;i<len;i++){
            totalRate+=coff[i*2+1]+irregularX;
        }
        totalRate-=irregularX;
        float rate = (float) (totalRate < 1 ? height : height / totalRate);
        
        // 应用最大尺寸限制
        if (maxArea >= 0 && rate > maxArea) {
            rate = maxArea;
        } else if (aspect > 0 && rate > width * aspect) {
            rate = width * aspect;
        }
        
        float axleLineWidth=rate*irregularX;
        // The side inset is irregularY × (width - rate), never negative. With a positive aspect
        // the item width unit is rate / aspect; otherwise it is the width minus both insets.
        float floatWidthHalf=irregularY*(width-rate);
        if(floatWidthHalf<0) {
            floatWidthHalf=0;
        }
        float widthR=aspect>0?rate/aspect:width-floatWidthHalf*2;

        // 按对齐方式计算纵向起始偏移
        float y=0;
        // y is the leftover height used to align the stack: all of it for bottom alignment, half
        // for centring, none for top.
        if (vAlign == 2){
            y = height-rate*totalRate;
        }else if(vAlign != 0){
            y=(height-rate*totalRate)/2f;
        }
        if (direction == 2) {
            // 从上到下布局
            float currentY = top+y;
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    // 计算元素边界
                        itemWidth=widthR*coff[i*2];
                        itemHeight=rate*coff[2*i+1];
                        // A width of zero or less becomes 1. A width above the box width is cut to
                        // it, except when aspect is negative.
                        if(itemWidth<=0) {
                            itemWidth=1;
                        } else if(itemWidth>width&&aspect>=0) {
                            itemWidth=width;//防止宽度过宽
                        }
                        if (align == 0) {
                            x += floatWidthHalf;
                        } else if (align == 2) {
                            x += width - floatWidthHalf - itemWidth;
                        } else {
                            x += width / 2f - itemWidth / 2f;
                        }
                        float offX=0,offY=0;
                        // Horizontal move in width units, kept inside the box from left to left +
                        // width.
                        if(offsets!=null&&offsets[i*2]!=0) {
                            offX=widthR*offsets[i*2];
                            //保证布局的控件不bian
                            if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                                offX=(left+width)-itemWidth-x;
                            }else if(offX<0&&(x+offX)<left) {
                                offX=(left)-x;
                            }
                        }
                        // Vertical move in units of the gap, kept inside the aligned stack from
                        // top + y to top + height - y. With irregularX 0 the gap is 0, so vertical
                        // moves then have no effect.
                        if(offsets!=null&&offsets[i*2+1]!=0) {
                            offY=Math.abs(axleLineWidth)*offsets[i*2+1];
                            if(offY>0&&(currentY+offY+itemHeight)>(top+height-y)) {
                                offY=(top+height-y)-currentY-itemHeight;
                            }else if(offY<0&&(currentY+offY)<(top+y)) {
                                offY=(top+y)-currentY;
                            }
                        }
                        objects[i].setBoundsByLayout(x+offX, currentY+offY, itemWidth, itemHeight);               
                }
                // The cursor advances even for null slots, by the height and one gap.
                currentY += rate * coff[i * 2 + 1] + axleLineWidth;
            }
        } else {
            // 从下到上布局
            float currentY = (top + height-y);
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }   
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //防止控件布局不出界
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {

                        offY=Math.abs(axleLineWidth)*offsets[i*2+1];
                        if(offY>0&&currentY+offY>(top+height-y)) {
                            offY=(top+height-y)-currentY;
                        }else if(offY<0&&(currentY-itemHeight+offY)<(top+y)) {
                            offY=(top+y)-currentY+itemHeight;
                        }
                    }
                    objects[i].setBoundsByLayout(x+offX, currentY-itemHeight+offY, itemWidth, itemHeight);
                }
                currentY -= rate * coff[i * 2 + 1] + axleLineWidth;
            }
        }
    }

    /**
     * Same column stacking as arrangeHorizontal, but irregularX holds one gap factor per gap, read
     * at indices 0 to len - 2, and vertical moves are in rate units rather than gap units.
     */
    public static void arrangeVertical(ISolidObject[] objects, float left, float top, float width, float height,float aspect,
                                float[] irregularX, float irregularY,float[] coff, float[] offsets, int direction, int align,float maxArea,int vAlign) {
        if (objects == null || objects.length == 0) {
            return;
        }
        int len = objects.length;
        // 处理系数数组
        if (coff == null) {
            coff = new float[len * 2];
            for (int i = 0; i < len * 2; i++) {
                coff[i] = 1.0f;
            }
        } else if (coff.length < len * 2) {
            float[] tem = new float[len * 2];
            System.arraycopy(coff, 0, tem, 0, coff.length);
            for (int i = coff.length; i < len * 2; i++) {
                tem[i] = 1.0f;
            }
            coff = tem;
        }

        float totalRate = 0;
        // Example: height factors 1 and 2 with gaps {0.5} give totalRate 3.5, so a height of 140
        // gives rate 40, heights of 40 and 80 and one gap of 20.
        for (int i = 0; i < len; i++)
            totalRate += coff[i * 2 + 1] + (i < len - 1 ? irregularX[i] : 0);

        float rate =  totalRate < 1 ? height : height / totalRate;
        
        if (maxArea >= 0 && rate > maxArea) {
            rate = maxArea;
        } else if (aspect > 0 && rate > width * aspect) {
            rate = width * aspect;
        }
        
        float floatWidthHalf=irregularY*(width-rate);
        if(floatWidthHalf<0) {
            floatWidthHalf=0;
        }
        float widthR=aspect>0?rate/aspect:width-floatWidthHalf*2;

        // 按对齐方式计算纵向起始偏移
        float y=0;
        if (vAlign == 2){
            y = height-rate*totalRate;
        }else if(vAlign != 0){
            y=(height-rate*totalRate)/2f;
        }
        if (direction == 2) {
            //向下布局
            float currentY = top+y;
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //保证布局的控件不bian
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {
                        offY=rate*offsets[i*2+1];
                        //保证布局的控件不bian
                        if(offY>0&&(currentY+offY+itemHeight)>(top+height-y)) {
                            offY=(top+height-y)-currentY-itemHeight;
                        }else if(offY<0&&(currentY+offY)<(top+y)) {
                            offY=(top+y)-currentY;
                        }
                    }
                    objects[i].setBoundsByLayout(x+offX, currentY+offY, itemWidth, itemHeight);               
                }
                // The gap after the last object is left out, so the stack ends exactly at its last
                // item.
                currentY += rate * coff[i * 2 + 1] + (i < len - 1 ? rate * irregularX[i] : 0);
            }
        } else {
            //往上布局

            float currentY = (top + height-y);
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }   
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //防止控件布局不出界
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {
                        offY=rate*offsets[i*2+1];
                        //保证布局的控件不bian
                        if(offY>0&&(currentY+offY)>(top+height-y)) {
                            offY=(top+height-y)-currentY;
                        }else if(offY<0&&(currentY+offY-itemHeight)<(top+y)) {
                            offY=(top+y)-currentY+itemHeight;
                        }
                    }

                    objects[i].setBoundsByLayout(x+offX, currentY-itemHeight+offY, itemWidth, itemHeight);
                }
                currentY -=  rate * coff[i * 2 + 1] + (i < len - 1 ? rate * irregularX[i] : 0);
            }
        }
    }

    /**
     * Finds the unit length at which count items wrap into lines inside width × height, and
     * records the item count of each line in array. heightX scales every height, xa is the gap
     * within a line, ya the gap between lines and x the margin, all in units. isDefalutForAll 0
     * allows any count per line, 1 allows ceil(sqrt(count)), other values allow eachlineCount.
     * orientation 0 builds rows, other values columns. Returns 0 for no items.
     */
    private static float fitWrappedLines(float width , float height ,int count,float heightX,float xa,float ya,float x,float ax[],
            ArrayList array/* out */,int isDefalutForAll,int eachlineCount,int orientation,float irregularY,int vAlign) {
        if(count<=0)
            return 0;
        if (ax == null) {
            ax = new float[count * 2];
            for (int i = 0; i < count * 2; i++) {
                ax[i] = 1.0f;
            }
        } else if (ax.length < count * 2) {
            float[] tem = new float[count * 2];
            System.arraycopy(ax, 0, tem, 0, ax.length);
            for (int i = ax.length; i < count * 2; i++) {
                tem[i] = 1.0f;
            }
            ax = tem;
        }

        // xlen is the total item area in units. A single item smaller than 1 in both factors
        // counts as area 1.
        float xlen = 0;
        for (int i = 0; i < count; i++) {
            xlen += ax[i*2] * ax[i*2 + 1];
        }
        if(count==1&&ax[0]<1&&ax[1]<1){
        	xlen=1;        
        }
        //按面积估算初始单位长度，之后逐步缩小直到能放下
        float now = (float) Math.sqrt(width * height / (xlen * heightX));
        int[] sizes = new int[count];
        // Per-line cap. Example: 10 items in mode 1 allow ceil(sqrt(10)) = 4 per line; a cap below
        // 1 becomes 1.
        if(isDefalutForAll == 0){
            eachlineCount = Integer.MAX_VALUE;
        }else if(isDefalutForAll == 1){
            eachlineCount = (int) Math.ceil(Math.sqrt(count));
        }else if (eachlineCount < 1) {
            eachlineCount = 1;
        }

        if(orientation == 0){
            //逐行横向排列
            while (true) {
                float calX = now * xa;
                float calY = now * ya;
                float margin = now * x;
                int count2 = 0;
                int cal = 0;
                float firstSize = now * ax[0];
                // Lines start with a margin at both ends. With vAlign nonzero, line number count2
                // is also indented by count2 × irregularY × (first item width + gap), which is
                // zero for the first line.
                float lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                float heightXX = 2f * margin;
                float maxX = 0;
                int maxIndex = 0;
                float maxX2 = 0;
                int fits = 0;
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = -1;
                }
                int i = 0;
                while (i < count) {
                    float n = now * ax[i*2];
                    float h = now * heightX * ax[i*2+1];
                    // An item with a factor above 1 grows by the square root of its area. Example:
                    // factors 2 and 2 give a width of now × 2 × 2 = 4 × now, and the height grows
                    // the same way.
                    if (ax[i*2] > 1 || ax[i*2 + 1] > 1) {
                        n = (float) (n * Math.sqrt(ax[i*2] * ax[i*2 + 1]));
                        h = (float) (h * Math.sqrt(ax[i*2] * ax[i*2 + 1]));
                    }
                    //记录当前行最高和次高的元素
                    if (cal == 0) {
                        maxX = h;
                        maxX2 = h;
                    } else if (maxX < h) {
                        maxX2 = maxX;
                        maxX = h;
                        maxIndex = i;
                    }
                    //根据分辨率是否能放下这么n个
                    if (lineLength + n + (cal == 0 ? 0f : calX) <= width && cal < eachlineCount) {
                        lineLength += n + (cal == 0 ? 0f : calX);
                        cal++;
                        // After the last item, the final line's height, plus ya unless it is the
                        // first line, must fit the height. On failure the continue ends the loop,
                        // since i has reached count, so fits stays 0 and the unit shrinks.
                        if (++i == count) {
                            heightXX += count2 == 0 ? maxX : maxX + calY;
                            //heightXX>height如果遍历完了，这个是要小于等于高度的
                            if (heightXX > height) {
                                fits = 0;
                                continue;
                            }
                            sizes[count2] = cal;//每个多少个
                            fits = 1;
                        }
                        continue;
                    }
                    //一行连一个都放不下
                    if (cal == 0) {
                        fits = 0;
                        break;
                    }
                    // The line is closed. If the item that did not fit was recorded as the
                    // tallest, it belongs to the next line, so the second tallest sets the height
                    // of this line.
                    if (i == maxIndex) {
                        heightXX += count2 == 0 ? maxX2 : maxX2 + calY;
                    } else {
                        heightXX += count2 == 0 ? maxX : maxX + calY;
                    }
                    if (heightXX > height) {
                        fits = 0;
                        break;
                    }
                    // With no cap, or with a full line, the item starts a new line. i is not
                    // advanced, so the same item is tried again on the fresh line.
                    if (isDefalutForAll == 0 || cal >= eachlineCount) {
                        //换行，当前元素放到下一行
                        sizes[count2] = cal;
                        count2++;
                        cal = 0;
                        maxX = 0;
                        maxX2 = 0;
                        lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                        continue;
                    }
                    // With a cap, a line that runs out of width before reaching the cap fails the
                    // unit. The exception is the last item after full lines, which is moved to a
                    // last line of its own.
                    if (i != count - 1) {
                        fits = 0;
                        break;
                    }
                    if (count2 > 0 && sizes[count2 - 1] < eachlineCount || count2 == 0 && cal != count) {
                        fits = 0;
                        break;
                    }
                    sizes[count2] = cal;
                    count2++;
                    cal = 0;
                    maxX = 0;
                    maxX2 = 0;
                    lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                }
                //成功终止
                if (fits != 0) {
                    break;
                }
                //缩到很小仍放不下时全部放在一行
                if (now < 10) {
                    sizes[0] = count;
                    if (count > 1) {
                        sizes[1] = -1;
                    }
                    break;
                }
                now = (float) (now * 0.99);
            }
        }else{
            //逐列纵向排列
            while (true) {
                float calX = now * xa;
                float calY = now * ya;
                float margin = now * x;
                int count2 = 0;
                int cal = 0;
                // The first item's height sets the column indent used when vAlign is nonzero.
                float firstSize = now * heightX * ax[1];
                float lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                float widthXX = 2f * margin;
                float maxX = 0;
                int maxIndex = 0;
                float maxX2 = 0;
                int fits = 0;
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = -1;
                }
                int i = 0;
                while (i < count) {
                    float n = now * ax[i*2];
                    float h = now * heightX * ax[i*2+1];
                    //记录当前列最宽和次宽的元素
                    if (cal == 0) {
                        maxX = n;
                        maxX2 = n;
                    } else if (maxX < n) {
                        maxX2 = maxX;
                        maxX = n;
                        maxIndex = i;
                    }
                    //根据分辨率是否能放下这么n个
                    if (lineLength + h + (cal == 0 ? 0f : calY) <= height && cal < eachlineCount) {
                        lineLength += h + (cal == 0 ? 0f : calY);
                        cal++;
                        if (++i == count) {
                            widthXX += count2 == 0 ? maxX : maxX + calX;
                            if (widthXX > width) {
                                fits = 0;
                                continue;
                            }
                            sizes[count2] = cal;//每个多少个
                            fits = 1;
                        }
                        continue;
                    }
                    //一列连一个都放不下
                    if (cal == 0) {
                        fits = 0;
                        break;
                    }
                    if (i == maxIndex) {
                        widthXX += count2 == 0 ? maxX2 : maxX2 + calX;
                    } else {
                        widthXX += count2 == 0 ? maxX : maxX + calX;
                    }
                    if (widthXX > width) {
                        fits = 0;
                        break;
                    }
                    if (isDefalutForAll == 0 || cal >= eachlineCount) {
                        //换列，当前元素放到下一列
                        sizes[count2] = cal;
                        count2++;
                        cal = 0;
                        maxX = 0;
                        maxX2 = 0;
                        lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                        continue;
                    }
                    if (i != count - 1) {
                        fits = 0;
                        break;
                    }
                    if (count2 > 0 && sizes[count2 - 1] < eachlineCount || count2 == 0 && cal != count) {
                        fits = 0;
                        break;
                    }
                    sizes[count2] = cal;
                    count2++;
                    cal = 0;
                    maxX = 0;
                    maxX2 = 0;
                    lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                }
                //成功终止
                if (fits != 0) {
                    break;
                }
                //缩到很小仍放不下时全部放在一列
                if (now < 10) {
                    sizes[0] = count;
                    if (count > 1) {
                        sizes[1] = -1;
                    }
                    break;
                }
                now = (float) (now * 0.99);
            }
        }
        // A null array is replaced by a local list, so the caller sees the counts only through a
        // non-null list. Counts are copied up to the first unused slot, marked -1.
        if (array == null) {
            array = new ArrayList();
        } else {

            array.clear();
        }
        for (int aa = 0; aa < sizes.length; aa++) {
            if (sizes[aa] > 0) {
                array.add(sizes[aa]);
            } else {
                break;
            }
        }
        return now;
    }

    private static int[] solidObjectLine;

    /**
     * Lays out solidObject's employees in wrapped lines inside its bounds. fitWrappedLines picks
     * the unit and line breaks, a first pass places each line from one corner, and a second pass
     * centres the lines and applies per-item offsets. Arguments go to fitWrappedLines in order, so
     * solidObjectGap acts as height factor, lineGap as gap within a line, keepNearWidth as gap
     * between lines and keepNearHeight as margin. effectType 0 starts top left, 1 top right, 3
     * bottom left, others bottom right; layoutFlag 0 builds rows, others columns.
     */
    public static void layoutChildren(ISolidObject solidObject, float solidObjectGap, float lineGap, float keepNearWidth, float keepNearHeight, int placement, float[] bFlag, float[] keepNearDistance, int variant, int jobMode, int effectType, int layoutFlag, float lineOffset, int alignmentFlags) {
        ISolidObject[] objs = solidObject.getEmployeeObjects(); // 获取 solidObject 对象中的所有子对象，并将其存储到一个数组中
        if (objs == null || objs.length == 0)
            return;
        int len = objs.length; // 计算子对象数组的长度
        float x = solidObject.getX(); // 获取 solidObject 对象的 X 坐标
        float y = solidObject.getY(); // 获取 solidObject 对象的 Y 坐标
        float holderWidth = solidObject.getWidth();
        float holderHeight = solidObject.getHeight();
        // Factors default to 1 only when bFlag is null. A shorter array is padded only inside
        // fitWrappedLines and is read unpadded here, so it needs 2 × len entries.
        if (bFlag == null) {
            bFlag = new float[len * 2];
            for (int i = 0; i < len * 2; i++)
                bFlag[i] = 1;
        }
        ArrayList<Integer> lineFlag = new ArrayList<>(); // 存储每行（列）中的对象数量
        float rate = fitWrappedLines(holderWidth, holderHeight, len, solidObjectGap, lineGap, keepNearWidth, keepNearHeight, bFlag, lineFlag, variant, jobMode, layoutFlag, lineOffset, alignmentFlags);
        float[] bIncrase1 = new float[len * 2];  // 创建一个新的浮点数组 bIncrase1，其长度是 len 的两倍
        ArrayList<Integer> count = new ArrayList<Integer>();  // 以统一比例计算时的分行结果
        for (int i = 0; i < len * 2; i++) {
            bIncrase1[i] = 1;
        }
        // A second fit with every factor 1 gives bSize. In the top-left row layout, factors above
        // 1 are then scaled by bSize / rate. Example: rate 20, bSize 30 and width factor 2 give 40
        // × 1.5 = 60.
        float bSize = fitWrappedLines(holderWidth, holderHeight, len, solidObjectGap, lineGap, keepNearWidth, keepNearHeight, bIncrase1, count, variant, jobMode, layoutFlag, lineOffset, alignmentFlags);
        // Scaled sizes: rate × solidObjectGap is the height unit, rate × lineGap the gap within a
        // line, and rate × keepNearWidth the gap between lines.
        float scaledObjectGap = rate * solidObjectGap;
        float scaledLineGap = rate * lineGap;
        float scaledKeepNearWidth = rate * keepNearWidth;
        if (effectType == 0) {
            if (layoutFlag == 0) {
                // 第一遍：按行放置对象并记录每行的长度和高度
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {  // 遍历每一行
                    int info = lineFlag.get(i);  // 获取当前行的对象数量
                    // With alignmentFlags nonzero, each line is indented by its index × lineOffset
                    // × (first width + gap). With 0, every line starts at 0 and is centred on its
                    // own later.
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {  // 遍历当前行的每个对象
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (bFlag[(idx + j) * 2] > 1.0F) {
                            width *= bSize / rate;
                        }
                        if (bFlag[(idx + j) * 2 + 1] > 1.0F) {
                            height *= bSize / rate;
                        }
                        if (objs[idx + j] != null) {
                            // A nonzero placement runs odd lines backward, leftward from x. The
                            // second pass then joins each of them to the end of the previous line,
                            // which gives a back-and-forth order.
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x - pos - width, y + lineStart + 0.0F, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + pos, y + lineStart + 0.0F, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    // Each line is centred on its own when alignmentFlags is 0; otherwise the
                    // block is centred on its longest line.
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    // lineShift moves a whole line. In normal mode it only centres. In alternating
                    // mode the first line is shifted by the difference from the longest line, and
                    // each later line is joined to lastEdge, using its first object's left edge on
                    // even lines and its right edge on odd ones.
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getX();
                    } else {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    }
                    float crossStart = (holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            // Per-object offset from keepNearDistance, x in rate units and y in
                            // height units. It is cut so that the object stays inside the holder.
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            // Objects are centred within the thickness of their line.
                            float itemY = (lineSizes[i * 2 + 1] - singleHeight) / 2.0F + singleLastY;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(lineShift + singledW + singleLastX, crossStart + singledH + itemY, singleWidth, singleHeight);
                            // lastEdge records where this line ended, for the next line to join:
                            // the last object's right edge on even lines and its left edge on odd
                            // ones.
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift + singleWidth : singleLastX + lineShift;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：按列放置对象并记录每列的宽度和长度
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + lineStart + 0.0F, y - pos - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + lineStart + 0.0F, y + pos, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getY();
                    } else {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    }
                    float crossStart = (holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float itemX = (lineSizes[i * 2] - singleWidth) / 2.0F + singleLastX;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(crossStart + singledW + itemX, lineShift + singledH + singleLastY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY + singleHeight : lineShift + singleLastY;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else if (effectType == 1) {
            if (layoutFlag == 0) {
                // 第一遍：从右侧开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + holderWidth + pos, y + lineStart + 0.0F, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - pos - width, y + lineStart + 0.0F, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -centerOffset - (maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    } else {
                        lineShift = lastEdge - objs[index].getX();
                    }
                    float crossStart = (holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            float itemY = (lineSizes[i * 2 + 1] - singleHeight) / 2.0F + singleLastY;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(singleLastX + singledW + lineShift, crossStart + singledH + itemY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift : singleLastX + lineShift + singleWidth;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从右侧开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y - pos - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + pos, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getY();
                    } else {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    }
                    float crossStart = -(holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float itemX = (lineSizes[i * 2] - singleWidth) / 2.0F + singleLastX;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(itemX + singledW + crossStart, lineShift + singledH + singleLastY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY + singleHeight : lineShift + singleLastY;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else if (effectType == 3) {
            if (layoutFlag == 0) {
                // 第一遍：从底部开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x - pos - width, y + holderHeight - lineStart - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + pos, y + holderHeight - lineStart - height, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getX();
                    } else {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    }
                    float crossStart = -(holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            float itemY = singleLastY - (lineSizes[i * 2 + 1] - singleHeight) / 2.0F;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(lineShift + singledW + singleLastX, itemY + crossStart + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift + singleWidth : singleLastX + lineShift;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从底部开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + lineStart, y + holderHeight + pos, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + lineStart, y + holderHeight - pos - height, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -(centerOffset + maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    } else {
                        lineShift = lastEdge - objs[index].getY();
                    }
                    float crossStart = (holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float itemX = singleLastX + (lineSizes[i * 2] - singleWidth) / 2.0F;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(crossStart + singledW + itemX, singleLastY + lineShift + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY : lineShift + singleLastY + singleHeight;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else {
            if (layoutFlag == 0) {
                // 第一遍：从右下角开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + holderWidth + pos, y + holderHeight - lineStart - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - pos - width, y + holderHeight - lineStart - height, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -centerOffset - (maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    } else {
                        lineShift = lastEdge - objs[index].getX();
                    }
                    float crossStart = -(holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            float itemY = singleLastY - (lineSizes[i * 2 + 1] - singleHeight) / 2.0F;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(singleLastX + singledW + lineShift, itemY + crossStart + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift : singleLastX + lineShift + singleWidth;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从右下角开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + holderHeight + pos, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + holderHeight - pos - height, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -(centerOffset + maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    } else {
                        lineShift = lastEdge - objs[index].getY();
                    }
                    float crossStart = -(holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float itemX = singleLastX - (lineSizes[i * 2] - singleWidth) / 2.0F;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(itemX + singledW + crossStart, singleLastY + lineShift + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY : lineShift + singleLastY + singleHeight;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        }
    }

    /**
     * Finds the scale at which anz objects, written in lines of perLine objects,
     * fit into the given range. Starts with the scale that would fill the range and
     * shrinks it by 1% per step until the block fits or the scale drops below 10.
     * @param width range width
     * @param height range height
     * @param anz number of objects
     * @param offs height factor of the objects
     * @param boxw horizontal gap between objects
     * @param boxh vertical gap between lines
     * @param edge margin around the block
     * @param offsets width and height factor per object; missing entries count as 1
     * @param list receives the number of objects per line
     * @param linegap indent of each line, relative to the first object's width plus gap
     * @param indent 0 means lines are not indented
     * @param perLine objects per line
     * @return the scale
     */
    private static float computeScale(float width, float height, int anz, float offs, float boxw, float boxh, float edge, float[] offsets, ArrayList list, float linegap, int indent, int perLine)
    {
        if (anz <= 0) return 0;
        int i, j;
        if (offsets == null)
        {
            offsets = new float[anz * 2];
            for (i = 0; i < anz * 2; i++) offsets[i] = 1;
        }
        else if (offsets.length < anz * 2)
        {
            float[] x = new float[anz * 2];
            System.arraycopy(offsets, 0, x, 0, offsets.length);
            for (i = offsets.length; i < anz * 2; i++) x[i] = 1;
            offsets = x;
        }

        float ox, oy, bw, bh, lineh;
        float dat = 0;
        for (i = 0; i < anz; i++)
            dat += offsets[i * 2] * offsets[i * 2 + 1]; // sum area of rectangles
        if (anz == 1 && offsets[0] < 1 && offsets[1] < 1) dat = 1; // a single object smaller than 100%
        dat *= offs;
        dat = (float)Math.sqrt(width * height / dat);
        // start with the size which would fill the range, neglecting the free space
        int linesNum = anz / perLine;
        if (linesNum * perLine < anz) linesNum++;
        for (;;)
        {
            float sox = dat * boxw, soy = dat * boxh, edg = dat * edge;
            boolean fits = true; // lines fit in
            bh = 0; // total height of the lines up to now
            for (i = 0; i < linesNum; i++)
            {
                bw = (indent == 0) ? 0 : (i * linegap * (dat * offsets[0] + sox));  // begin with indented pos for the considered line
                lineh = 0; // max. current line height
                for (j = 0; j < perLine; j++)
                    if (i * perLine + j < anz)
                    {
                        ox = dat * offsets[(i * perLine + j) * 2];
                        oy = dat * offs * offsets[(i * perLine + j) * 2 + 1];
                        if (oy > lineh) lineh = oy;
                        bw += ox;
                        // A gap is added after every object except the first, and also after the
                        // only object when perLine is 1. The width test below removes one gap and
                        // adds the margin on both sides.
                        if (j != 0 || perLine == 1) bw += sox;
                    }
                if (bw - sox + edg * 2 > width)
                {
                    fits = false; // line does not fit in for the current scaling factor
                    break;
                }
                // Block height adds each line's tallest object plus one gap between lines. It must
                // fit the height with both margins.
                bh += lineh;
                if (i != 0) bh += soy;
            }
            if (fits && bh + edg * 2 > height)
                fits = false; // block does not fit in => scale down
            // The search stops at the first scale that fits. Below 10 it stops as well, and that
            // scale is returned even though the block does not fit.
            if (fits || dat < 10) break;
            dat *= 0.99; // 1% scaling down
        }
        // As in fitWrappedLines, a null list is replaced locally, so the caller sees the line
        // counts only through a non-null list.
        if (list == null)
             list = new ArrayList();
        else list.clear();
        // Every line except the last holds perLine objects; the last takes the rest.
        for (i = 0; i < linesNum - 1; i++)
            list.add(perLine);
        list.add(anz - (linesNum - 1) * perLine);
        return dat;
    }

    /**
     * Spreads all child objects of obn over the area of obn, in lines, and centers the block.
     * @param obn the parent object
     * @param offs height factor of the children
     * @param boxw horizontal gap between children
     * @param boxh vertical gap between lines
     * @param edge margin around the block
     * @param anz not used, the number of children is taken from obn
     * @param offsets width and height factor per child
     * @param rdata extra x and y offset per child, may be null
     * @param typ 0: from the left top, 1: from the right, 2: from the bottom, else from the right bottom
     * @param linegap indent of each line, relative to the first child's width plus gap
     * @param indent 0 means lines are not indented when the scale is computed
     * @param perLine children per line
     */
    public static void layoutChildren(ISolidObject obn, float offs, float boxw, float boxh, float edge, int anz, float[] offsets, float[] rdata, int typ, float linegap, int indent, int perLine)
    {
        ISolidObject[] obbs = obn.getEmployeeObjects();
        if (obbs == null || obbs.length == 0) return;
        int count = obbs.length;
        float bx = obn.getX();
        float by = obn.getY();
        float bw = obn.getWidth();
        float bh = obn.getHeight();
        // Only a null offsets is filled with 1s. A short array is padded only inside computeScale
        // and is read unpadded here.
        if (offsets == null)
        {
            offsets = new float[count * 2];
            for (int i = 0; i < count * 2; i++) offsets[i] = 1;
        }
        ArrayList list = new ArrayList();
        float dat = computeScale(bw, bh, count, offs, boxw, boxh, edge, offsets, list, linegap, indent, perLine);
        // Pixel sizes: sos is the height unit, sox the gap between objects, soy the gap between
        // lines and edg the margin.
        float sos = dat * offs, sox = dat * boxw, soy = dat * boxh, edg = dat * edge;
        if (typ == 0) // lines from the left, top down
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            { // eg list = 5, 5, 2
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    // Objects start at the top-left corner of obn; centring happens in the later
                    // loops.
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + lx, by + lineTop, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                // Each object is moved down by half the difference between the line height and its
                // own height.
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    ob.setBoundsByLayout(ox, oy + (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    // rdata offsets, x in scale units and y in height units, are cut so that the
                    // object stays inside obn.
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (offx + ox + ow);
                        else if (dx < 0 && offx + dx + ox < bx)
                            dx = bx - (offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox + offx + dx, oy + offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // From the right: objects are placed leftward from the right edge, and offx is subtracted
        // instead of added.
        if (typ == 1) // lines from the right, top down
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            {
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + bw - lx - w, by + lineTop, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    ob.setBoundsByLayout(ox, oy + (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && -offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (-offx + ox + ow);
                        else if (dx < 0 && -offx + dx + ox < bx)
                            dx = bx - (-offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox - offx + dx, oy + offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // Bottom up: lines grow upward from the bottom edge, objects are centred upward, and offy
        // is subtracted.
        if (typ == 2) // lines from the left, bottom up
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            {
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + lx, by + bh - lineTop - h, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    ob.setBoundsByLayout(ox, oy - (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (offx + ox + ow);
                        else if (dx < 0 && offx + dx + ox < bx)
                            dx = bx - (offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox + offx + dx, oy - offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // lines from the right, bottom up
        float firstw = dat * offsets[0];
        float maxw = 0, lineTop = 0, totalh = 0;
        int k = 0;
        int lines = list.size();
        for (int i = 0; i < lines; i++)
        {
            float lx = i * linegap * (firstw + sox); // indent of this line
            int n = (Integer) list.get(i);
            float lineh = 0;
            for (int j = 0; j < n; j++)
            {
                float w = dat * offsets[(k + j) * 2];
                float h = dat * offs * offsets[(k + j) * 2 + 1];
                if (obbs[k + j] != null)
                    obbs[k + j].setBoundsByLayout(bx + bw - lx - w, by + bh - h - lineTop, w, h);
                lineh = lineh > h ? lineh : h; // line max of heights
                lx += w + sox;
            }
            float linew = lx - sox;
            for (int j = 0; j < n; j++) // center vertically within the line
            {
                ISolidObject ob = obbs[k + j];
                float ox = ob.getX(true);
                float oy = ob.getY(true);
                float ow = ob.getWidth();
                float oh = ob.getHeight();
                ob.setBoundsByLayout(ox, oy - (lineh - oh) / 2, ow, oh);
            }
            lineTop += lineh + soy;
            totalh += lineh + soy;
            if (maxw < linew) maxw = linew;
            k += n;
        }
        // center the block within obn
        float offy = (bh - edg * 2 - totalh + soy) / 2;
        float offx = (bw - edg * 2 - maxw) / 2;
        int start = 0;
        for (int i = 0; i < lines; i++)
        {
            int n = (Integer) list.get(i);
            for (int j = 0; j < n; j++)
            {
                ISolidObject ob = obbs[start + j];
                float ox = ob.getX(true);
                float oy = ob.getY(true);
                float ow = ob.getWidth();
                float oh = ob.getHeight();
                float dx = 0; // xoffset, kept inside obn
                if (rdata != null && rdata[(start + j) * 2] != 0)
                {
                    dx = dat * rdata[(start + j) * 2];
                    if (dx > 0 && -offx + dx + ox + ow > bx + bw)
                        dx = bx + bw - (-offx + ox + ow);
                    else if (dx < 0 && -offx + dx + ox < bx)
                        dx = bx - (-offx + ox);
                }
                float dy = 0; // yoffset, kept inside obn
                if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                {
                    dy = sos * rdata[(start + j) * 2 + 1];
                    if (dy > 0 && offy + dy + oy + oh > by + bh)
                        dy = by + bh - (offy + oy + oh);
                    else if (dy < 0 && offy + dy + oy < by)
                        dy = by - (offy + oy);
                }
                ob.setBoundsByLayout(ox - offx + dx, oy - offy + dy, ow, oh);
            }
            start += n;
        }
    }

    /**
     * Places o between b1 and b2 by passing their bounds to placeObject, with fo as the parent
     * that limits the result. sox, soy, ddx, ddy, scal and border arrive as defaultLen, lenRate,
     * widthRate, beginSpace, endSpace and isBetween. It does nothing when o, b1 or b2 is null; fo
     * must be non-null.
     */
    public static void layoutBetween(ISolidObject fo, ISolidObject o, ISolidObject b1, ISolidObject b2, float[] rat, float[] coffset, float sox, float soy, float ddx, float ddy, float scal, boolean border)
    {
        if (o == null || b1 == null || b2 == null) return;
        placeObject(fo, o, b1.getX(), b1.getY(), b1.getWidth(), b1.getHeight(), b2.getX(), b2.getY(), b2.getWidth(), b2.getHeight(), rat, coffset, sox, soy, ddx, ddy, scal, border);
    }

    /**
     * Place a connector between two nodes. The connector is sized and rotated to
     * follow the line between the nodes, and its center is kept inside the parent
     * node.
     */
    public static void placeObject(ISolidObject parent, ISolidObject child, float x1, float y1,
                            float w1, float h1, float x2, float y2, float w2, float h2,
                            float[] sizeRates, float[] offsets, float defaultLen, float lenRate,
                            float widthRate, float beginSpace, float endSpace, boolean isBetween) {
        if (child == null)
            return;

        // Missing size rates count as 1 and missing offsets as 0.
        float widthRate2 = sizeRates == null || sizeRates.length <= 0 ? 1 : sizeRates[0];
        float heightRate = sizeRates == null || sizeRates.length <= 1 ? 1 : sizeRates[1];
        float xOffsetRate = offsets == null || offsets.length <= 0 ? 0 : offsets[0];
        float yOffsetRate = offsets == null || offsets.length <= 1 ? 0 : offsets[1];

        // the centers of the two nodes
        x1 += w1 / 2;
        y1 += h1 / 2;
        x2 += w2 / 2;
        y2 += h2 / 2;

        // the result width
        float width;
        // the result height
        float height;
        // the result rotate
        float rotate;
        // the center coordinates of the connector
        float centerX, centerY;

        if (isBetween) {
            // gap between the two nodes along the line through their centers
            float distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) - w1 / 2 - w2 / 2;
            if (distance < 0)
                distance = -distance;
            // Example: centres 100 apart and widths 30 and 20 give a gap of 75; with both spaces
            // at 0.1 the connector is 60 long. A negative space uses the fixed length defaultLen ×
            // lenRate instead.
            width = distance * (1 - beginSpace - endSpace);
            // Thickness is the fixed length scaled by widthRate, independent of the gap.
            height = defaultLen * lenRate * widthRate;
            if (beginSpace < 0 || endSpace < 0) {
                width = defaultLen * lenRate;
            }

            rotate = (float) angleBetween(x1, y1, x2, y2);

            // the center coordinates of the result position
            if (w1 == w2) {
                centerX = (x1 + x2) / 2;
                centerY = (y1 + y2) / 2;
            } else {
                float cosAngle = (float) Math.cos(rotate);
                float sinAngle = (float) Math.sin(rotate);
                centerX = (x1 + w1 / 2 * cosAngle + x2 - w2 / 2 * cosAngle) / 2;
                centerY = (y1 + w1 / 2 * sinAngle + y2 - w2 / 2 * sinAngle) / 2;
            }
        } else {
            // get the angle from the center of the 1st node to the center of the 2nd node
            float angle1 = (float) angleBetween(x1, y1, x2, y2);
            // get the angle between the center of the 1st node and its right-bottom corner
            float angle2 = (float) angleBetween(x1, y1, x1 + w1 / 2, y1 + h1 / 2);
            // get the connecting point from the center of the first node to the second one
            // by determining which edge of the first node intersects the ray going to the
            // second node.
            float startX, startY;
            if (angle1 >= 0 && angle1 <= angle2 || angle1 >= 360 - angle2 && angle1 <= 360) {
                startX = x1 + w1 / 2;
                startY = y1 + w1 / 2 / (x2 - x1) * (y2 - y1);
            } else if (angle1 >= angle2 && angle1 <= 180 - angle2) {
                startX = x1 + h1 / 2 / (y2 - y1) * (x2 - x1);
                startY = y1 + h1 / 2;
            } else if (angle1 >= 180 - angle2 && angle1 <= 180 + angle2) {
                startX = x1 - w1 / 2;
                startY = y1 + w1 / 2 / (x1 - x2) * (y2 - y1);
            } else {
                startX = x1 + h1 / 2 / (y1 - y2) * (x2 - x1);
                startY = y1 - h1 / 2;
            }

            // get the connecting point from the center of the second node to the first one
            // by determining which edge of the second node intersects the ray coming
            // from the first node.
            // reverse the direction
            angle1 = (angle1 + 180) % 360;
            // get the angle between the center of the 2nd node and its right-bottom corner
            angle2 = (float) angleBetween(x2, y2, x2 + w2 / 2, y2 + h2 / 2);
            float endX, endY;
            if (angle1 >= 0 && angle1 <= angle2 || angle1 >= 360 - angle2 && angle1 <= 360) {
                endX = x2 + w2 / 2;
                endY = y2 + w2 / 2 / (x1 - x2) * (y1 - y2);
            } else if (angle1 >= angle2 && angle1 <= 180 - angle2) {
                endX = x2 + h2 / 2 / (y1 - y2) * (x1 - x2);
                endY = y2 + h2 / 2;
            } else if (angle1 >= 180 - angle2 && angle1 <= 180 + angle2) {
                endX = x2 - w2 / 2;
                endY = y2 + w2 / 2 / (x2 - x1) * (y1 - y2);
            } else {
                endX = x2 + h2 / 2 / (y2 - y1) * (x1 - x2);
                endY = y2 - h2 / 2;
            }

            // the result length
            float length = (float) Math.sqrt((endX - startX) * (endX - startX)
                    + (endY - startY) * (endY - startY));

            // a connector of default length takes at most 80% of the gap
            float maxLength = length * 0.8f;

            // Length between the two edge points, minus the begin and end fractions. Example: edge
            // points 50 apart with spaces 0.1 and 0.2 give width 35.
            width = length * (1 - beginSpace - endSpace);
            height = defaultLen * lenRate * widthRate;
            if (beginSpace < 0 || endSpace < 0) {
                width = defaultLen * lenRate;
                if (width > maxLength)
                    width = maxLength;
            }

            // get the center of the connector (line)
            centerX = (startX + endX) / 2;
            centerY = (startY + endY) / 2;
            // set the rotate angle of the connector
            rotate = (float) angleBetween(startX, startY, endX, endY);
        }

        // extra offset of the connector, relative to its size
        float extraX = width * xOffsetRate;
        float extraY = height * yOffsetRate;

        // apply the size rates
        width *= widthRate2;
        height *= heightRate;

        // make the connector no larger than the parent node
        if (width > parent.getWidth())
            width = parent.getWidth();
        if (height > parent.getHeight())
            height = parent.getHeight();

        // determine the left-top corner coordinate of the connector
        float x = centerX - width / 2;
        float y = centerY - height / 2;
        // set the extra offset
        x += extraX;
        y += extraY;

        // keep the connector's center inside the parent node
        if (x + width / 2 < parent.getX())
            x = parent.getX() - width / 2;
        else if (x + width / 2 > parent.getX() + parent.getWidth())
            x = parent.getX() + parent.getWidth() - width / 2;
        if (y + height / 2 < parent.getY())
            y = parent.getY() - height / 2;
        else if (y + height / 2 > parent.getY() + parent.getHeight())
            y = parent.getY() + parent.getHeight() - height / 2;

        // Bounds are set before the rotation. setJalsaLioRotation then applies the angle, keeping
        // any turn the user added.
        child.setBoundsByLayout(x, y, width, height);
        setJalsaLioRotation(child, rotate);
    }

    /** Layout width factor of a node: its scale, combined with a partner's for some layout types. */
    private static float widthFor(ISolidObject parent, ISolidObject child) {
        // Type 89 returns the width of the union of two spans, in node units: the node spans its
        // scale around 0.5, and its duty object spans 0.9 × its scale around 0.65. Example: both
        // scales 1 give max(1.0, 1.1) - min(0, 0.2) = 1.1.
        switch (parent.getJalsaLio_Type()) {
            case 89:
                ISolidObject picObj = child.getDutyObject();
                float scaleSoli = getScaleX(child);
                float scalePic = getScaleX(picObj);
                return Math.max(0.5f + scaleSoli / 2, 0.65f + 0.9f * scalePic / 2) - Math.min(0.5f - scaleSoli / 2, 0.65f - 0.9f * scalePic / 2);
            // Type 91 does the same with the first assist, spanning 0.4 × its scale around 0.2,
            // and the node itself, spanning 0.6 × its scale around 0.7. Without an assist the
            // node's own scale is used.
            case 91:
                ISolidObject[] partners = child.getAssistObjects();
                if (partners != null && partners.length > 0 && partners[0] != null) {
                    scaleSoli = getScaleX(partners[0]);
                    scalePic = getScaleX(child);
                    return Math.max(0.2f + 0.4f * scaleSoli / 2, 0.70000005f + 0.6f * scalePic / 2) - Math.min(0.2f - 0.4f * scaleSoli / 2, 0.70000005f - 0.6f * scalePic / 2);
                }
                return getScaleX(child);
            // Type 95 divides the scale by 3.28 for nodes whose leader is the JalsaLio itself.
            case 95:
                float result = getScaleX(child);
                if (child.getLeaderObject() == parent) {
                    result /= 3.28f;
                }
                return result;
            default:
                return getScaleX(child);
        }
    }

    /** Layout height factor of a node: its scale, combined with a partner's for some layout types. */
    private static float heightFor(ISolidObject parent, ISolidObject child) {
        switch (parent.getJalsaLio_Type()) {
            // Type 89 height, as the union of two vertical spans. Example: both scales 1 give
            // max(0.9, 1.0) - min(0, 0.7) = 1.0.
            case 89:
                ISolidObject picObj = child.getDutyObject();
                float scaleSoli = getScaleY(child);
                float scalePic = getScaleY(picObj);
                return Math.max(0.45f + 0.9f * scaleSoli / 2, 0.85f + 0.30f * scalePic / 2) - Math.min(0.45f - 0.9f * scaleSoli / 2, 0.85f - 0.3f * scalePic / 2);
            // Type 91 uses spans of 0.8 × scale around 0.5 for the first assist and around 0.44
            // for the node; without an assist it uses the node's scale.
            case 91:
                ISolidObject[] partners = child.getAssistObjects();
                if (partners != null && partners.length > 0 && partners[0] != null) {
                    scaleSoli = getScaleY(partners[0]);
                    scalePic = getScaleY(child);
                    return Math.max(0.5f + 0.8f * scaleSoli / 2, 0.44f + 0.8f * scalePic / 2) - Math.min(0.5f - 0.8f * scaleSoli / 2, 0.44f - 0.8f * scalePic / 2);
                }
                return getScaleY(child);
            // Type 95 divides the height scale by 0.19 for nodes whose leader is the JalsaLio
            // itself.
            case 95:
                float result = getScaleY(child);
                if (child.getLeaderObject() == parent) {
                    result /= 0.19f;
                }
                return result;
            default:
                return getScaleY(child);
        }
    }

    /** Lay out one node at (x, y) and then its employee nodes. */
    private static void layoutNode(ISolidObject parent, ISolidObject child, int type, int mode,
                                   int side, float x, float y, float gx, float gy,
                                   float distanceX, float distanceY) {
        if (child == null)
            return;

        // gx is the base width and gx × gy the base height, which the partner-aware factors then
        // scale. Example: gx 40, gy 0.5 and factors of 1 give a node of 40 by 20.
        float width = gx;
        float height = gx * gy;
        // modify the size of the node
        width *= widthFor(parent, child);
        height *= heightFor(parent, child);

        // with side 2 the node extends to the left of x
        if (side == 2) {
            child.setBoundsByLayout(x - width, y, width, height);
        } else {
            child.setBoundsByLayout(x, y, width, height);
        }

        // starting point of the children: centered below the node for types 0 and 1,
        // beside it otherwise
        float curX = type == 0 || type == 1 ? x + width / 2 : y + height / 2;
        // For types 2 and 3 the roles swap: curX runs along y, and curY is the next x, to the left
        // of the node for side 2.
        float curY = type == 0 || type == 1
                ? y + height + distanceY
                : side == 2 ? x - width - distanceX : x + width + distanceX;

        // splitEmployees keeps only node type 4 employees. Index 1 (node type 3) is laid out first
        // as assistants, then index 0 as employees.
        ArrayList result = splitEmployees(child);
        ISolidObject[] assistants = result == null
                ? null
                : (ISolidObject[]) result.get(1);

        ISolidObject[] employees = result == null
                ? null
                : (ISolidObject[]) result.get(0);

        // layout the assistant children
        curY = alignAlternating(parent, assistants, type, mode, side, gx, gy, curX,
                curY, distanceX, distanceY);

        // The child's own layout type picks the employee layout: 1 alternating, 2 stacked against
        // the end, 3 stacked against the start, and any other value a centred row or column.
        switch (child.getJalsaLioLayoutType()) {
            case 1: {
                alignAlternating(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            case 2: {
                // With no assistants, the start moves to the node's edge: the right edge for case
                // 2 and the left edge for case 3. For JalsaLio type 90, the start stays centered.
                if (assistants == null || assistants.length == 0) {
                    if (type != 0 && type != 1) {
                        curX = y;
                    } else if (parent != null && parent.getJalsaLio_Type() != 90) {
                        curX = x + width;
                    }
                }
                stackFromEnd(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            case 3: {
                if (assistants == null || assistants.length == 0) {
                    if (type != 0 && type != 1) {
                        curX = y + height;
                    } else if (parent != null && parent.getJalsaLio_Type() != 90) {
                        curX = x;
                    }
                }
                stackFromStart(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            default: {
                layoutChildren(parent, child, employees, type, mode, side, gx, gy, curX,
                        curY, distanceX, distanceY);
                break;
            }
        }
    }

    /**
     * Split the employee nodes of JalsaLio node type 4 by their node type.
     *
     * @return null when the node has no employees, else a list of two arrays
     *         {index0: nodes of other node types, index1: nodes of node type 3};
     *         an entry is null when it would be empty
     */
    public static ArrayList splitEmployees(ISolidObject irregObj) {
        // Only employees whose JalsaLio node type is 4 are returned. Every other employee is
        // dropped. Every entry in the array must be non-null.
        ISolidObject[] children = irregObj.getEmployeeObjects();
        int duty_len = 0;
        if (children != null)
            duty_len = children.length;
        // No employees gives null. Employees none of which have node type 4 give a list with two
        // null entries.
        if (duty_len == 0)
            return null;
        ArrayList res = new ArrayList();
        ArrayList hidPartners = new ArrayList();
        ArrayList alignOnly = new ArrayList();
        for (int i = 0; i < duty_len; i++) {
            if (children[i].getJalsaLio_NodeType() == 4) {
                if (children[i].getNodeType() == 3) {
                    hidPartners.add(children[i]);
                } else {
                    alignOnly.add(children[i]);
                }
            }
        }
        // An empty group becomes null rather than an empty array, so callers must test each entry.
        ISolidObject[] displaced = hidPartners.size() == 0 ? null : new ISolidObject[hidPartners
                .size()];
        if (hidPartners.size() > 0) {
            hidPartners.toArray(displaced);
        }
        ISolidObject[] aligns = alignOnly.size() == 0 ? null : new ISolidObject[alignOnly.size()];
        if (alignOnly.size() > 0) {
            alignOnly.toArray(aligns);
        }
        res.add(aligns);
        res.add(displaced);
        return res;
    }

    /**
     * Lay out the given nodes in a row (types 0 and 1) or a column (types 2 and 3)
     * centered on curX, at curY across, and return the position just past the
     * laid-out subtrees.
     */
    private static float layoutChildren(ISolidObject parent, ISolidObject irreObj, ISolidObject[] objs,
                                        int type, int mode, int side, float gx, float gy,
                                        float curX, float curY, float distanceX, float distanceY) {
        if (objs != null) {
            // spe is the JalsaLio type, passed to computeTreeBounds so that types 90 to 92 measure
            // their subtrees by hand.
            int spe = parent.getJalsaLio_Type();
            float sumScale, farEdge;
            if (type == 0) { // left to right
                int len = objs.length;
                // left point of center alignment
                sumScale = 0;
                // Total width factor of the row. The row starts half of its width, gaps included,
                // left of curX. Example: three nodes of factor 1 with gx 40 and distanceX 10 give
                // 140, so the row starts at curX - 70.
                for (int i = 0; i < len; i++) {
                    sumScale += widthFor(parent, objs[i]);
                }
                curX -= (sumScale * gx + (len - 1) * distanceX) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    layoutNode(parent, objs[i], type, mode, side, curX, curY, gx, gy,
                            distanceX, distanceY);
                    // The deepest subtree edge so far decides where the next level starts.
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.y + rect.height) > farEdge) {
                        farEdge = rect.y + rect.height;
                    }
                    // The cursor advances by the node's own laid-out width, not by its whole
                    // subtree. separateOverlaps then pushes the subtrees apart and centres the row
                    // on irreObj.
                    curX += objs[i].getWidth() + distanceX;
                }
                curY = farEdge + distanceY;
                separateOverlaps(parent, irreObj, objs, type, distanceX);
            } else if (type == 1) { // right to left
                int len = objs.length;
                // right point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += widthFor(parent, objs[i]);
                }
                curX += (sumScale * gx + (len - 1) * distanceX) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    // Right to left: curX is the right edge, so each node starts at curX minus its
                    // width.
                    float childX = curX - gx * widthFor(parent, objs[i]);
                    layoutNode(parent, objs[i], type, mode, side, childX, curY, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.y + rect.height) > farEdge) {
                        farEdge = rect.y + rect.height;
                    }
                    curX -= objs[i].getWidth() + distanceX;
                }
                curY = farEdge + distanceY;
                separateOverlaps(parent, irreObj, objs, type, distanceX);
            } else if (type == 2) { // up to down
                int len = objs.length;
                // top point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += heightFor(parent, objs[i]);
                }
                curX -= (sumScale * gx * gy + (len - 1) * distanceY) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    // Columns pass curY as x and curX as y to layoutNode, and the far edge is
                    // measured along x.
                    layoutNode(parent, objs[i], type, mode, side, curY, curX, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.x + rect.width) > farEdge) {
                        farEdge = rect.x + rect.width;
                    }
                    curX += objs[i].getHeight() + distanceY;
                }
                curY = side == 2 ? -(farEdge + distanceX) : farEdge + distanceX;
                separateOverlaps(parent, irreObj, objs, type, distanceY);
            } else if (type == 3) { // down to up
                int len = objs.length;
                // bottom point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += heightFor(parent, objs[i]);
                }
                curX += (sumScale * gx * gy + (len - 1) * distanceY) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    float childY = curX - gx * gy * heightFor(parent, objs[i]);
                    layoutNode(parent, objs[i], type, mode, side, curY, childY, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.x + rect.width) > farEdge) {
                        farEdge = rect.x + rect.width;
                    }
                    curX -= objs[i].getHeight() + distanceY;
                }
                curY = side == 2 ? -(farEdge + distanceX) : farEdge + distanceX;
                separateOverlaps(parent, irreObj, objs, type, distanceY);
            }
        }
        return curY;
    }

	private static int[] indexBuffer;

	private static ArrayList childBuffer;

	private static ArrayList collectedList;

	// For directions 2 and 3 originY is the running position along x and originX the fixed y edge.
	private static float alignAlternating(ISolidObject owner,
			ISolidObject[] nodes, int direction, int node_type, int layoutDir,
			float xScale, float yScale, float originX, float originY, float deltaX,
			float deltaY) {
		// Direction 0 puts even-index nodes left of originX and odd ones right of it, paired in
		// rows; direction 1 swaps the sides. Each pair advances originY by its taller subtree plus
		// deltaY, and a last unpaired node by its own height. Directions 2 and 3 do the same above
		// and below originX. For directions 0 to 2 a last pass moves the left or upper nodes to
		// their outermost edge.
		if (nodes != null) {
			int jalsaLio_Type = owner.getJalsaLio_Type();
			if (direction == 0) {
				int length = nodes.length;
				float leftLimit = Float.MAX_VALUE;
				float prevHeight = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								- xScale * widthFor(owner,nodes[i]) - deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						// A left subtree that crosses the centre line, plus half a gap, is pushed
						// back left. leftLimit tracks the leftmost edge seen on the left side.
						if ((bounds.x + bounds.width + deltaX / 2f) > originX) {
							nodes[i].moveNode((originX - bounds.x
											- bounds.width - deltaX / 2f), 0);
							if (originX - deltaX / 2f - bounds.width < leftLimit) {
								leftLimit = originX - deltaX / 2f
										- bounds.width;
							}
						} else {
							if (bounds.x < leftLimit) {
								leftLimit = bounds.x;
							}
						}
						prevHeight = bounds.height;
						if (i == length - 1) {
							originY += (prevHeight + deltaY);
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								+ deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						// A right subtree that reaches left of the centre line, plus half a gap,
						// is pushed right.
						if (bounds.x < originX + deltaX / 2f) {
							nodes[i].moveNode(
									originX + deltaX / 2f - bounds.x, 0);
						}
						// The row advances by the taller of the pair.
						if (bounds.height > prevHeight) {
							originY = originY + bounds.height + deltaY;
						} else {
							originY = originY + prevHeight + deltaY;
						}
					}
				}
				// Left subtrees whose edge lies right of leftLimit are moved left to it, so the
				// left column shares one outer edge.
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x > leftLimit) {
							nodes[i].moveNode(leftLimit - bounds.x, 0);
						}
					}
				}
				return originY;
			} else if (direction == 1) {
				int length = nodes.length;
				float leftLimit = Float.MAX_VALUE;
				float prevHeight = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								- xScale * widthFor(owner,nodes[i]) - deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.x + bounds.width + deltaX / 2f) > originX) {
							nodes[i].moveNode((originX - bounds.x
											- bounds.width - deltaX / 2f), 0);
							if (originX - deltaX / 2f - bounds.width < leftLimit) {
								leftLimit = originX - deltaX / 2f
										- bounds.width;
							}
						} else {
							if (bounds.x < leftLimit) {
								leftLimit = bounds.x;
							}
						}
						if (bounds.height > prevHeight) {
							originY = originY + bounds.height + deltaY;
						} else {
							originY = originY + prevHeight + deltaY;
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								+ deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x < originX + deltaX / 2f) {
							nodes[i].moveNode(
									originX + deltaX / 2f - bounds.x, 0);
						}
						prevHeight = bounds.height;
						if (i == length - 1) {
							originY += (prevHeight + deltaY);
						}
					}
				}
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x > leftLimit) {
							nodes[i].moveNode(leftLimit - bounds.x, 0);
						}
					}
				}
				return originY;
			} else if (direction == 2) {
				// Direction 2: even nodes go above originX and odd ones below it. originY moves
				// left when layoutDir is 2, right otherwise, by the wider subtree of each pair
				// plus deltaX.
				int length = nodes.length;
				float topLimit = Float.MAX_VALUE;
				float effecWidth = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX
										- xScale
										* yScale
										* heightFor(owner,nodes[i]) - deltaY / 2f,
								xScale, yScale, deltaX, deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.y + bounds.height + deltaY / 2f) > originX) {
							nodes[i].moveNode(0, originX - bounds.y
									- bounds.height - deltaY / 2f);
							if (originX - deltaY / 2f - bounds.height < topLimit) {
								topLimit = originX - deltaY / 2f
										- bounds.height;
							}
						} else {
							if (bounds.y < topLimit) {
								topLimit = bounds.y;
							}
						}
						effecWidth = bounds.width;
						if (i == length - 1) {
							if (layoutDir == 2) {
								originY -= (effecWidth + deltaX);
							} else {
								originY += (effecWidth + deltaX);
							}
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX + deltaY / 2f, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y < originX + deltaY / 2f) {
							nodes[i].moveNode(0, originX + deltaY / 2f
									- bounds.y);
						}
						if (layoutDir == 2) {
							originY = originY - (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									- deltaX;
						} else {
							originY = originY + (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									+ deltaX;
						}
					}
				}
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y > topLimit) {
							nodes[i].moveNode(0, topLimit - bounds.y);
						}
					}
				}
				return originY;
			} else if (direction == 3) {
				int length = nodes.length;
				float topLimit = Float.MAX_VALUE;
				float effecWidth = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								(originX
										- xScale
										* yScale
										* heightFor(owner,nodes[i])) - deltaY / 2f,
								xScale, yScale, deltaX, deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.y + bounds.height + deltaY / 2f) > originX) {
							nodes[i].moveNode(0, originX - bounds.y
									- bounds.height - deltaY / 2f);
							if (originX - deltaY / 2f - bounds.height < topLimit) {
								topLimit = originX - deltaY / 2f
										- bounds.height;
							}
						} else {
							if (bounds.y < topLimit) {
								topLimit = bounds.y;
							}
						}
						if (layoutDir == 2) {
							originY = originY - (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									- deltaX;
						} else {
							originY = originY + (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									+ deltaX;
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX + deltaY / 2f, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y < originX + deltaY / 2f) {
							nodes[i].moveNode(0, originX + deltaY / 2f
									- bounds.y);
						}
						effecWidth = bounds.width;
						if (i == length - 1) {
							if (layoutDir == 2) {
								originY -= (effecWidth + deltaX);
							} else {
								originY += (effecWidth + deltaX);
							}
						}
					}
				}
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) { 
						if (i % 2 == 0) {
							Rectangle2D.Float bounds = computeTreeBounds(
									nodes[i], jalsaLio_Type);
							if (bounds.y > topLimit) {
								nodes[i].moveNode(0, topLimit - bounds.y);
							}
						}
					}
				}
				return originY;
			}
		}
		return originY;
	}

    private static float stackFromStart(ISolidObject owner, ISolidObject[] nodes, int direction,int node_type,int layoutDir, 
    		float xScale,float yScale,float originX, float originY, float deltaX, float deltaY){
    	// Stacks the nodes one per row right of originX + deltaX; each is pushed right if its
    	// subtree sticks out to the left, and the position below the last is returned. For
    	// directions 2 and 3 only node_type 2 or 3 lays anything out; other values return originY
    	// unchanged.
    	if (nodes != null){
    		int jalsaLio_Type = owner.getJalsaLio_Type();
    		if (direction == 0 || direction == 1){
    			int length = nodes.length;
    			for (int i=0;i<length;++i){
    				layoutNode(owner, nodes[i], direction, node_type, layoutDir,originX+ deltaX,originY,xScale,yScale,deltaX,deltaY);   				
    				Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    				if (bounds.x < originX+deltaX){
    					nodes[i].moveNode(originX+deltaX - bounds.x,0);
    				}
    				// Each row advances by the height of its whole subtree plus deltaY.
    				originY = originY + bounds.height + deltaY;
    			}
    			return originY;
    		}else if (direction == 2 || direction == 3){
    			int length;
    			if(node_type == 2){
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY,originX-deltaY-xScale*yScale*heightFor(owner,nodes[i]),xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y+bounds.height+deltaY > originX){
    						nodes[i].moveNode(0,originX - deltaY - bounds.y - bounds.height);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}
    				return originY;
    			}else  if(node_type == 3) {
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					// node_type 3 also shifts each node left by its own width before placing
    					// it.
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY-xScale*widthFor(owner,nodes[i]),originX-deltaY-xScale*yScale*heightFor(owner,nodes[i]),xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y+bounds.height+deltaY > originX){
    						nodes[i].moveNode(0,originX - deltaY - bounds.y - bounds.height);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}	
    				return originY;
    			}
    		}  		
    	}
    	return originY;
    }

    private static float stackFromEnd(ISolidObject owner, ISolidObject[] nodes, int direction,int node_type,int layoutDir, 
    		float xScale,float yScale,float originX, float originY, float deltaX, float deltaY){
    	// Mirror of stackFromStart: horizontal nodes sit left of originX - deltaX and are pushed
    	// left if their subtree crosses it. Vertical nodes are placed below originX + deltaY and
    	// pushed down if they reach above it.
    	if (nodes != null){
    		int jalsaLio_Type = owner.getJalsaLio_Type();
    		if (direction == 0 || direction == 1){
    			int length = nodes.length;
    			for (int i=0;i<length;++i){
    				layoutNode(owner, nodes[i], direction, node_type, layoutDir,originX-deltaX-xScale*widthFor(owner,nodes[i]),originY,xScale,yScale,deltaX,deltaY);   				
    				Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    				if (bounds.x+bounds.width+deltaX > originX){
    					nodes[i].moveNode(originX-deltaX - bounds.x - bounds.width,0);
    				}
    				originY = originY + bounds.height + deltaY;
    			}
    			return originY;
    		}else if (direction == 2 || direction == 3){
    			int length;
    			if(node_type == 2){
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY,originX+deltaY,xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y < originX + deltaY){
    						nodes[i].moveNode(0,originX + deltaY - bounds.y);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}
    				return originY;
    			}else  if(node_type == 3) {
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY-xScale*widthFor(owner,nodes[i]),originX+deltaY,xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y < originX + deltaY){
    						nodes[i].moveNode(0,originX + deltaY - bounds.y);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}	
    				
    				return originY;
    			}
    		}
    	}
    	return originY;
    }

    private static void collectNodeTree(ISolidObject owner, ISolidObject node, ArrayList out){
    	// Collects node and its subtree in preorder: the node, then its assists (except in types
    	// 90 to 92), then its employees. Employees of a texture shape type are included only when
    	// their node type is 0.
    	if (node != null && out != null){
    		out.add(node);
    		int jalsaLio_Type = owner.getJalsaLio_Type();
			ISolidObject[] assistants = node.getAssistObjects();
			if (assistants != null) {
				for (ISolidObject obj : assistants) {
                    if (jalsaLio_Type == 90 ||
							jalsaLio_Type == 91 ||
							jalsaLio_Type == 92  ) {
                    }else {
                        collectNodeTree(owner, obj, out);
                    }

				}
			}
			ISolidObject[] children = node.getEmployeeObjects();
			if (children != null) {
				for (ISolidObject obj : children) {
					if (ShapeUtil.isTextureShapeType(obj.getShapeType())) {
						if (obj.getNodeType()  == 0) {
							collectNodeTree(owner, obj, out);
						}						
					} else
						collectNodeTree(owner, obj, out);
				}
			}
    	}
    }

    private static void separateOverlaps(ISolidObject owner, ISolidObject pNode, ISolidObject[] nodes, int direction, float spacing){
    	if (nodes == null || nodes.length == 0){
    		return;
    	}
    	// For rows, every pair of subtrees i < j is compared shape by shape. Wherever two shapes
    	// share vertical extent and stand closer than spacing horizontally, subtree j is pushed
    	// away by the largest shortfall. Example: a right edge at 100 and a left edge at 105 with
    	// spacing 10 give offset 5 and a push of 5.
    	if (direction == 0 || direction == 1){
    		// 计算相邻节点树之间的距离是否足够大，以免重叠
    		ArrayList tmpList0 = childBuffer;
	    	ArrayList tmpList1 = collectedList;
	    	tmpList0.clear();
	    	tmpList1.clear();
	    	
	    	int length = nodes.length;
	    	for (int i=0;i<length-1;++i){
	    		tmpList0.clear();
	    		collectNodeTree(owner, nodes[i], tmpList0);
	    		for (int j=i+1;j<length;++j){
	    			tmpList1.clear();
	    			collectNodeTree(owner, nodes[j], tmpList1);
	    			// Float.MIN_VALUE is the smallest positive float, so moveDelta stays near zero
	    			// when no pair is too close, and the 0.001 test then skips the move.
	    			float moveDelta = Float.MIN_VALUE;
	    			int count0 = tmpList0.size();
	    			for (int k=0;k < count0;++k){
	    				ISolidObject child0 = (ISolidObject) tmpList0.get(k);
	    				float x0 = child0.getX();
	    				float y0 = child0.getY();
	    				float width0 = child0.getWidth();
	    				float height0 = child0.getHeight();
	    				int count1 = tmpList1.size();
	    				for (int n=0;n<count1;++n){
	    					ISolidObject child1 = (ISolidObject) tmpList1.get(n);
		    				float x1 = child1.getX();
		    				float y1 = child1.getY();
		    				float width1 = child1.getWidth();
		    				float height1 = child1.getHeight();

		    				if ((y0 + height0 < y1) || (y1 + height1 < y0)){
		    					// no overlap
		    					continue;
		    				}
		    				// Direction 0 runs left to right, so j should lie right of i;
		    				// direction 1 is the mirror, so j should lie left of i.
		    				float offset = 0;
		    				if (direction == 0){
		    					offset = x1 - x0 - width0;
		    				}else{
		    					offset = x0 - x1 - width1;
		    				}
		    				if (offset < spacing){
		    					offset = spacing - offset;
		    					if (offset > moveDelta){
		    						moveDelta = offset;
		    					}
		    				}	    					
	    				}
	    			}
	    			// The push moves node j through moveNode, leftward for direction 1. Later
	    			// pairs are measured after the move.
	    			if (Math.abs(moveDelta) > .001f){
	    				if (direction == 0){
	    					nodes[j].moveNode(moveDelta,0);
	    				}else{
	    					nodes[j].moveNode(-moveDelta,0);
	    				}
	    			}
	    		}
	    	}
	    	
	    	// Centring uses the first and last nodes' own bounds, ordered by direction. All nodes
	    	// move when the middle of that span is more than 1 away from pNode's centre.
	    	Rectangle2D.Float rectB0,rectB1;
	    	if (direction == 0){
	    		rectB0 = nodes[0].getRectBounds();
	    		rectB1 = nodes[nodes.length-1].getRectBounds();
	    	}else{
	    		rectB0 = nodes[nodes.length-1].getRectBounds();
	    		rectB1 = nodes[0].getRectBounds();
	    	}

	    	// center the nodes on the parent node
	    	float rectBX = rectB0.x + (rectB1.x+rectB1.width-rectB0.x)/2f;
	    	float delta = pNode.getX() + pNode.getWidth()/2f - rectBX;
	    	
	    	if ((delta > 1.0f)|| (delta < -1.0f)) {
		    	for (ISolidObject obj : nodes){
		    		obj.moveNode(delta, 0);
		    	}
	    	}
	    	tmpList0.clear();
	    	tmpList1.clear();
    	}else if (direction == 2 || direction == 3){
    		// 计算相邻节点树之间的距离是否足够大，以免重叠
    		ArrayList tmpList0 = childBuffer;
	    	ArrayList tmpList1 = collectedList;
	    	tmpList0.clear();
	    	tmpList1.clear();
	    	
	    	int length = nodes.length;
	    	for (int i=0;i<length-1;++i){
	    		tmpList0.clear();
	    		collectNodeTree(owner, nodes[i], tmpList0);
	    		for (int j=i+1;j<length;++j){
	    			tmpList1.clear();
	    			collectNodeTree(owner, nodes[j], tmpList1);
	    			float moveDelta = Float.MIN_VALUE;
	    			int count0 = tmpList0.size();
	    			for (int k=0;k < count0;++k){
	    				ISolidObject child0 = (ISolidObject) tmpList0.get(k);
	    				float x0 = child0.getX();
	    				float y0 = child0.getY();
	    				float width0 = child0.getWidth();
	    				float height0 = child0.getHeight();
	    				int count1 = tmpList1.size();
	    				for (int n=0;n<count1;++n){
	    					ISolidObject child1 = (ISolidObject) tmpList1.get(n);
		    				float x1 = child1.getX();
		    				float y1 = child1.getY();
		    				float width1 = child1.getWidth();
		    				float height1 = child1.getHeight();

		    				if ((x0 + width0 < x1) || (x1 + width1 < x0)){
		    					// no overlap
		    					continue;
		    				}
		    				float offset = 0;
		    				if (direction == 2){
		    					offset = y1 - y0 - height0;
		    				}else{
		    					offset = y0 - y1 - height1;
		    				}
		    				if (offset < spacing){
		    					offset = spacing - offset;
		    					if (offset > moveDelta){
		    						moveDelta = offset;
		    					}
		    				}	    					
	    				}
	    			}
	    			if (Math.abs(moveDelta) > .001f){
	    				if (direction == 2){
	    					nodes[j].moveNode(0, moveDelta);
	    				}else{
	    					nodes[j].moveNode(0, -moveDelta);
	    				}
	    			}
	    		}
	    	}
	    	
	    	Rectangle2D.Float rectB0,rectB1;
	    	if (direction == 2){
	    		rectB0 = nodes[0].getRectBounds();
	    		rectB1 = nodes[nodes.length-1].getRectBounds();
	    	}else{
	    		rectB0 = nodes[nodes.length-1].getRectBounds();
	    		rectB1 = nodes[0].getRectBounds();
	    	}
	    	// center the nodes on the parent node
	    	float rectBY = rectB0.y + (rectB1.y+rectB1.height-rectB0.y)/2f;
	    	float delta = pNode.getY() + pNode.getHeight()/2f - rectBY; 	
	    	if ((delta > 1.0f)|| (delta < -1.0f)) {
		    	for (ISolidObject obj : nodes){
		    		obj.moveNode(0,delta);
		    	}
	    	}
	    	tmpList0.clear();
	    	tmpList1.clear();
    	}
    }

    public static ISolidObject[] filterEmployeeObjects(ISolidObject owner, 
    		boolean filterHNodes){
    	// Without filtering, the employee array is returned as is, nulls included. With filtering,
    	// only the non-null node type 4 employees are returned, in order, and null when there are
    	// none.
    	ISolidObject[] employees = owner.getEmployeeObjects();
    	if (employees == null)
    		return null;
    	if (!filterHNodes){
    		return employees;
    	}
    	int h_count = 0;
    	boolean[] hnode_map = new boolean[employees.length];
    	for (int i=0;i<hnode_map.length;++i){
    		if (employees[i] != null && employees[i].getJalsaLio_NodeType() == 4){
    			hnode_map[i] = true;
    			h_count++;
    		}
    	}
    	if (h_count < 1){
    		return null;
    	}
    	ISolidObject[] newArray = new ISolidObject[h_count];
    	int count = 0;
    	for (int i=0;i<employees.length;++i){
    		if (employees[i] != null){
    			if (!hnode_map[i]){
    				continue;
    			}
    			newArray[count] = employees[i];
        		count++;
    		}
    	}
    	
    	return newArray;
    }

	// 返回节点的包围盒信息
    private static Rectangle2D.Float computeTreeBounds(ISolidObject obj,int jalsaLioType) {
		// Types 90 to 92 build the bounds by hand: the node's own rect is joined with each
		// employee's subtree, skipping employees that have a node type above 0 and JalsaLio node
		// type 8. The loop relies on getEmployeeCount matching the employee array. Other types use
		// getTreeBounds.
		if (jalsaLioType == 90
				|| jalsaLioType == 91
				|| jalsaLioType == 92) {
			Rectangle2D.Float rect = obj.getRectBounds(false);
			int objCount = obj.getEmployeeCount();
			ISolidObject[] employeeObjs = obj.getEmployeeObjects();
			for (int i = 0; i < objCount; i++) {
				if (employeeObjs[i].getNodeType() > 0) {
					if (employeeObjs[i].getJalsaLio_NodeType() == 8) {
						continue;
					} else {
						rect.add(computeTreeBounds(employeeObjs[i],jalsaLioType));
					}
				} else {
					rect.add(computeTreeBounds(employeeObjs[i],jalsaLioType));
				}
			}
			return rect;
		}
		return obj.getTreeBounds();
	}

	private static ArrayList shapeBuffer;

	private ShapeAnimationTimer animationTimer;

	/**
	 * Scales the laid-out children so that their common bounds fit into the frame, keeping the aspect ratio and
	 * centring them along the free axis.
	 */
	private static void fitChildrenToFrame(final ISolidObject jalsaLio, final ISolidObject[] children,
			final Rectangle2D.Float frame, final int direction, final float gap, final boolean computePrimaryScale) {
		int n = (children == null) ? 0 : children.length;
		if (n == 0) {
			return;
		}
		// Subtrees are separated first, with jalsaLio as the row's parent, so the bounds below
		// already include the final spacing.
		LayoutUtil.separateOverlaps(jalsaLio, jalsaLio, children, direction, gap);
		Rectangle2D.Float bounds = null;
		final int typeOfDiagram = jalsaLio.getJalsaLio_Type();
		n = children.length;
		for (int i = 0; i < n; ++i) {
			if (bounds == null) {
				bounds = new Rectangle2D.Float();
				bounds.setFrame(computeTreeBounds(children[i], typeOfDiagram));
			} else {
				bounds.add(LayoutUtil.computeTreeBounds(children[i], typeOfDiagram));
			}
		}
		// The smaller ratio keeps the aspect, and the axis with room to spare is centred. Example:
		// bounds of 200 by 100 in a 100 by 100 frame give scale 0.5 and a target of 100 by 50,
		// placed 25 below the frame top.
		float scaleY = frame.height / bounds.height;
		float scaleX = frame.width / bounds.width;
		final float scale = Math.min(scaleY, scaleX);
		Rectangle2D.Float targetBounds;
		if (scaleY < scaleX) {
			final float newWidth = bounds.width * scale;
			targetBounds = new Rectangle2D.Float(frame.x + (frame.width - newWidth) / 2.0f, frame.y, newWidth,
					frame.height);
		} else {
			final float newHeight = bounds.height * scale;
			targetBounds = new Rectangle2D.Float(frame.x, frame.y + (frame.height - newHeight) / 2.0f, frame.width,
					newHeight);
		}
		final ArrayList buffer = LayoutUtil.childBuffer;
		buffer.clear();
		// The shapes moved are the direct children with a nonzero node type that are not texture
		// shapes. They are collected in the shared childBuffer, which is cleared before and after.
		final ISolidObject[] table = jalsaLio.getDirectChild();
		if (table != null) {
			n = table.length;
			for (int j = 0; j < n; ++j) {
				if (table[j].getNodeType() != 0) {
					if (!ShapeUtil.isTextureShapeType(table[j].getShapeType())) {
						buffer.add(table[j]);
					}
				}
			}
			// Only a change of rectangle triggers the move. computeOffsets runs on the old bounds
			// before moveObjectsToRect maps them onto the target.
			if (targetBounds.x != bounds.x || targetBounds.y != bounds.y || targetBounds.width != bounds.width
					|| targetBounds.height != bounds.height) {
				final ISolidObject[] shapesToMove = (ISolidObject[]) buffer.toArray(new ISolidObject[0]);
				final ShapeMover sm = ShapeMover.getInstance();
				sm.computeOffsets(bounds.x, bounds.y, bounds.width, bounds.height, shapesToMove);
				ShapeMover.getInstance().moveObjectsToRect(null, bounds, targetBounds, shapesToMove, 2, true);
			}
		}
		buffer.clear();
	}

	/**
	 * Moves the object by its translation attributes, clamped to the given area, and does the same for its
	 * employees and directors.
	 */
	public static void keepInBounds(ISolidObject object, float areaX, float areaY, float pWidth, float pHeight) {

		if(object == null)
			return;
		
		float left,width;
		float top,height;
		float areaWidth = pWidth;
		float areaHeight = pHeight;
		float deltaX, deltaY;
		
		left = object.getX();
		width = object.getWidth();
		// The shift is the unscaled width times the x translation. Example: width 60 at scale 1.5
		// and translation 0.25 give 40 × 0.25 = 10. Shifts of 0.5 or less are ignored, and a shift
		// stops at the edge of the area.
		deltaX = width / getScaleX(object) * getTranslateX(object);
        if (Math.abs(deltaX) > 0.5f) {
            if (deltaX < 0.0f) {
                left = ((left + deltaX >= areaX) ? left + deltaX : areaX);
            } else {
                left = ((left + deltaX + width < areaX + areaWidth) ? left + deltaX : areaX + areaWidth - width);
            }
        }
        
		top = object.getY();
		height = object.getHeight();
		// Same rule for y, with the unscaled height and the y translation.
		deltaY = height / getScaleY(object) * getTranslateY(object);
        if (Math.abs(deltaY) > 0.5f) {
            if (deltaY < 0.0f) {
                top = ((top + deltaY >= areaY) ? top + deltaY : areaY);
            } else {
                top = ((top + deltaY + height < areaY + areaHeight) ? top + deltaY : areaY + areaHeight - height);
            }
        }
        
        object.setBoundsByLayout(left,top,width,height);
        
        // Both groups from splitEmployees, index 1 (node type 3) and index 0, are clamped
        // recursively against the same area.
        ArrayList arraylist = splitEmployees(object);
        ISolidObject employees[] = arraylist == null ? null : (ISolidObject[]) arraylist.get(1);
        ISolidObject directors[] = arraylist == null ? null : (ISolidObject[]) arraylist.get(0);
        if(employees != null)
        {
        		for(int i = 0; i < employees.length; i++)        		
        			keepInBounds(employees[i], areaX, areaY, areaWidth, areaHeight);                	        		
        }
        if(directors != null)
        {
        		for(int i = 0; i < directors.length; i++)
        				keepInBounds(directors[i], areaX, areaY, areaWidth, areaHeight);
        }
	}

	/**
	 * Chooses the connection sites and arrow style of the connector between the leader and the node.
	 */
	public static final void connectShapes(final ISolidObject leader, final ISolidObject node, 
			final ISolidObject connector, final float lineWidth, int startSite, int grow) {
		if (connector == null) {
			return;
		}
		// Type 90 takes the node type from the node's leader, and the layout type from the
		// leader's leader.
		int nodeType = node.getNodeType();
		final ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(leader);
		int diagramType = -1;
		if (jalsaLio != null) {
			diagramType = jalsaLio.getJalsaLio_Type();
		}
		if (diagramType == 90) {
			nodeType = node.getLeaderObject().getNodeType();
		}
		int jalsaLioLayoutType = leader.getJalsaLioLayoutType();
		if (diagramType == 90) {
			jalsaLioLayoutType = leader.getLeaderObject().getJalsaLioLayoutType();
		}
		// The connector's shape must be a ConnectorShape2, since the cast has no check.
		final ConnectorShape2 cs = (ConnectorShape2) connector.getShapeByPointer();
		int type = -1;
		int connectorType = 33;
		// leaderX, leaderX2, leaderX3 and leaderX4 hold the leader's x, y, width and height.
		float leaderX;
		float leaderX2;
		float leaderX3;
        float leaderX4;
		if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 95
				&& leader.getLeaderObject() == jalsaLio) {
			// the leader is drawn turned by a quarter, so its bounds are swapped around the centre
			float modelY = leader.getX();
			float modelShapeX = leader.getY();
			float modelShapeY = leader.getWidth();
			float modelShapeZ = leader.getHeight();
			leaderX = modelY + modelShapeY / 2.0f - modelShapeZ / 2.0f;
			leaderX2 = modelShapeX + modelShapeZ / 2.0f - modelShapeY / 2.0f;
			leaderX3 = leader.getHeight();
			leaderX4 = leader.getWidth();
		} else {
			leaderX = leader.getX();
			leaderX2 = leader.getY();
			leaderX3 = leader.getWidth();
			leaderX4 = leader.getHeight();
		}
		int startIndex;
		// Start site index: 2 when startSite is 0 or 1; otherwise 1 when grow is 2, else 3.
		if (startSite == 0 || startSite == 1) {
			startIndex = 2;
		} else if (grow == 2) {
			startIndex = 1;
		} else {
			startIndex = 3;
		}
		// Type 95 rotates the index by a quarter for leaders directly under the JalsaLio: plus 3
		// mod 4 when laid out left to right, plus 1 otherwise, so 2 becomes 1 or 3. Type 91 always
		// uses 2. Types 88 and 89 use 5 or 4, for layout types 2 and 3, when the leader has no
		// node type 3 employees.
		if (diagramType == 95) {
			if (leader.getLeaderObject() == jalsaLio) {
				if (jalsaLio.isLayoutFromLeftToRight()) {
					startIndex = (startIndex + 3) % 4;
				} else {
					startIndex = (startIndex + 1) % 4;
				}
			}
		} else if (diagramType == 91) {
			startIndex = 2;
		} else if (diagramType == 88 || diagramType == 89) {
			final ArrayList arraylist = splitEmployees(leader);
			final ISolidObject employees[] = (arraylist == null) ? null : ((ISolidObject[]) arraylist.get(1));
			if (employees == null || employees.length == 0) {
				if (jalsaLioLayoutType == 2) {
					startIndex = 5;
				} else if (jalsaLioLayoutType == 3) {
					startIndex = 4;
				}
			}
		}
		// For start sites other than 0 and 1, the end site and connector type depend on where the
		// node lies against the leader's vertical middle: wholly above (2, 33), its middle above
		// (2, 32), only its top above (0, 32), or wholly below (0, 33).
		if (startSite != 0 && startSite != 1) {
			if (nodeType == 2) {
				switch (jalsaLioLayoutType) {
				case 1:
				case 2:
				case 3: {
					if (node.getY() + node.getHeight() < leaderX2 + leaderX4 / 2.0f) {
						type = 2;
						connectorType = 33;
						break;
					}
					if (node.getY() + node.getHeight() / 2.0f < leaderX2 + leaderX4 / 2.0f) {
						type = 2;
						connectorType = 32;
						break;
					}
					if (node.getY() < leaderX2 + leaderX4 / 2.0f) {
						type = 0;
						connectorType = 32;
						break;
					}
					type = 0;
					connectorType = 33;
					break;
				}
				// Layout type 0 uses connector type 34, with end site 3 when grow is 2 and end
				// site 1 otherwise.
				case 0: {
					if (grow == 2) {
						type = 3;
						connectorType = 34;
						break;
					}
					type = 1;
					connectorType = 34;
					break;
				}
				}
			} else if (nodeType == 3) {
				if (node.getY() + node.getHeight() < leaderX2 + leaderX4 / 2.0f) {
					type = 2;
					connectorType = 33;
				} else if (node.getY() + node.getHeight() / 2.0f < leaderX2 + leaderX4 / 2.0f) {
					type = 2;
					connectorType = 32;
				} else if (node.getY() < leaderX2 + leaderX4 / 2.0f) {
					type = 0;
					connectorType = 32;
				} else {
					type = 0;
					connectorType = 33;
				}
			}
			// With grow 2, a node reaching past the leader's left edge turns the type into 32;
			// otherwise a node not beyond the leader's right edge does. End site 1 tests the
			// node's edge, sites 0 and 2 its middle.
			if (grow == 2) {
				if (type == 1) {
					if (node.getX() + node.getWidth() >= leaderX) {
						connectorType = 32;
					}
				} else if ((type == 0 || type == 2)
						&& node.getX() + node.getWidth() / 2.0f >= leaderX) {
					connectorType = 32;
				}
			} else if (type == 1) {
				if (node.getX() <= leaderX + leaderX3) {
					connectorType = 32;
				}
			} else if ((type == 0 || type == 2)
					&& node.getX() + node.getWidth() / 2.0f <= leaderX + leaderX3) {
				connectorType = 32;
			}
		} else {
			// For start sites 0 and 1 the node is compared with a reference x on the leader: its
			// middle, or 7/8 and 1/8 of its width for start indices 5 and 4 in types 88 and 89.
			float ferchX = leaderX + leaderX3 / 2.0f;
			if (diagramType == 88 || diagramType == 89) {
				if (startIndex == 5) {
					ferchX = leaderX + leaderX3 * 7.0f / 8.0f;
				} else if (startIndex == 4) {
					ferchX = leaderX + leaderX3 / 8.0f;
				}
			}
			if (nodeType == 2) {
				switch (jalsaLioLayoutType) {
				case 1:
				case 2:
				case 3: {
					if (node.getX() + node.getWidth() < ferchX) {
						type = 3;
						connectorType = 33;
						break;
					}
					if (node.getX() + node.getWidth() / 2.0f < ferchX) {
						type = 3;
						connectorType = 32;
						break;
					}
					if (node.getX() < ferchX) {
						type = 1;
						connectorType = 32;
						break;
					}
					type = 1;
					connectorType = 33;
					break;
				}
				case 0: {
					type = 0;
					connectorType = 34;
					break;
				}
				}
			} else if (nodeType == 3) {
				if (node.getX() + node.getWidth() < ferchX) {
					type = 3;
					connectorType = 33;
				} else if (node.getX() + node.getWidth() / 2.0f < ferchX) {
					type = 3;
					connectorType = 32;
				} else if (node.getX() < ferchX) {
					type = 1;
					connectorType = 32;
				} else {
					type = 1;
					connectorType = 33;
				}
			}
			// A node whose top (end site 0) or middle (sites 1 and 3) is not below the leader's
			// bottom turns the type into 32.
			if (type == 0) {
				if (node.getY() <= leaderX2 + leaderX4) {
					connectorType = 32;
				}
			} else if ((type == 1 || type == 3)
					&& node.getY() + node.getHeight() / 2.0f <= leaderX2 + leaderX4) {
				connectorType = 32;
			}
		}
		cs.setStartIndex(startIndex);
		// A node of any other node type gets end site 0 and keeps connector type 33.
		if (type == -1) {
			type = 0;
		}
		cs.setEndIndex(type);
		// Arrow size: connector type 32 or below gives 0, 33 to 36 give 1 and higher types 2, so
		// 33 and 34 give 1. Types 96 and 97 always use 0.
		final int n = connectorType - 32;
		int arrowStartSize;
		if (n <= 0) {
			arrowStartSize = 0;
		} else if (n < 5) {
			arrowStartSize = 1;
		} else {
			arrowStartSize = 2;
		}
		if (jalsaLio != null && (jalsaLio.getJalsaLio_Type() == 96
				|| jalsaLio.getJalsaLio_Type() == 97)) {
			arrowStartSize = 0;
		}
		cs.setArrowsStyle(arrowStartSize, false);
		// The connector records the column numbers of leader and node, is inset by half the line
		// width and is attached.
		connector.setLeader(leader.getColumnNumber());
		connector.setEmployeeTarget(node.getColumnNumber());
		cs.setLineInset(lineWidth / 2.0f);
		cs.attachShape(connector);
	}

	/**
	 * Lays the children out in a row: 0 left to right, 1 right to left, 2 top to bottom, 3 bottom to top.
	 */
	public static void distributeChildren(ISolidObject jalsaLio, ISolidObject[] children, float originX, float originY,
			float areaWidth, float areaHeight, float nodeFrameWidth, float nodeFrameHeight, float hSpaceRatio,
			float vSpaceRatio, int depth, int order, int layoutType) {
		int nChildren = (children == null) ? 0 : children.length;
		if (nChildren == 0) {
			return;
		}
		// Both gaps are scaled from the node width, so vSpaceRatio is also a fraction of the
		// width.
		final float hSpace = nodeFrameWidth * hSpaceRatio;
		final float vSpace = nodeFrameWidth * vSpaceRatio;
		// Rough placement on a grid of node width plus gap. fitChildrenToFrame then scales all
		// children into the area, so only the relative positions matter.
		if (depth == 0) {
			float xLocation = originX;
			final float yLocation = originY;
			final float nodeFrameWidth2 = nodeFrameWidth;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xLocation, yLocation, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				xLocation += nodeFrameWidth2 + hSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, hSpace, true);
		} else if (depth == 1) {
			final float nodeFrameWidth2 = nodeFrameWidth;
			// Depth 1 starts at the right edge minus one node width and moves left.
			float xMax = originX + areaWidth - nodeFrameWidth2;
			final float yMin = originY;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMax, yMin, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				xMax -= nodeFrameWidth2 + hSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, hSpace, true);
		} else if (depth == 2) {
			final float xMin = originX;
			float yLocation = originY;
			// Depths 2 and 3 step by the node height, which is width × nodeFrameHeight.
			final float nodeFrameHeight2 = nodeFrameWidth * nodeFrameHeight;
			final float nodeFrameWidth2 = nodeFrameWidth;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMin, yLocation, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				yLocation += nodeFrameHeight2 + vSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, vSpace, true);
		} else if (depth == 3) {
			final float nodeFrameHeight2 = nodeFrameWidth * nodeFrameHeight;
			final float nodeFrameWidth2 = nodeFrameWidth;
			final float xMin = originX;
			float yMax = originY + areaHeight - nodeFrameHeight2;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMin, yMax, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				yMax -= nodeFrameHeight2 + vSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, vSpace, true);
		}
	}

	public static float computeTextBoxHeight(final JalsaLioShape jalsaLio, final ISolidObject shape, final float
			leftInset, final float rightInset, final float inter) {
		// Returns 0 without JalsaLioData. Padding is applied before the paragraph format, whose
		// text height is added to the top and bottom insets converted from points with
		// POINT_TO_PIXEL.
		final JalsaLioData data = (JalsaLioData) shape.getDataByPointer();
		if (data == null) {
			return (float) 0;
		}
		final DocumentModel docModel = data.activeEditor().getDocument();
		JalsaLioUtil.applyPadding(jalsaLio, shape, leftInset, rightInset, inter);
		float inteRatio = (float) 0;
		final ShapeModel2 spt = JalsaLioUtil.applyParagraphFormat(jalsaLio, shape, data, docModel, leftInset);
		if (spt != null) {
			inteRatio = spt.getTextHeight();
		}
		return inteRatio
				+ (data.getTopInset() * DlgUtility.POINT_TO_PIXEL + data.getBottomInset() * DlgUtility.POINT_TO_PIXEL);
	}

	public static boolean containsTypeOne(final JalsaLioData data) {
		// Scans the current layout two levels deep, lines under the root and nodes under each
		// line, and stops at the first TypedLayoutNode of kind 1. Deeper nodes are not visited.
		boolean contains = false;
		final LayoutNode root = data.currentLayout();
		if (root == null) {
			return false;
		}
		LayoutNode line = root.getFirstChild();
		while (line != null) {
			LayoutNode node = line.getFirstChild();
			while (node != null) {
				if (node instanceof TypedLayoutNode) {
					if (((TypedLayoutNode) node).getNodeKind() == 1) {
						contains = true;
						break;
					}
				}
				node = node.getNext();
			}
			if (contains) {
				break;
			}
			line = line.getNext();
		}
		return contains;
	}

	public static boolean containsTypeOneOrTwo(final JalsaLioData data) {
		// Same two-level scan, stopping at the first node of kind 1 or 2.
		boolean contains = false;
		final LayoutNode root = data.currentLayout();
		if (root == null) {
			return false;
		}
		LayoutNode line = root.getFirstChild();
		int type = 0;
		while (line != null) {
			LayoutNode node = line.getFirstChild();
			while (node != null) {
				if (node instanceof TypedLayoutNode) {
					type = ((TypedLayoutNode) node).getNodeKind();
					if (type == 2 || type == 1) {
						contains = true;
						break;
					}
				}
				node = node.getNext();
			}
			if (contains) {
				break;
			}
			line = line.getNext();
		}
		return contains;
	}

	/**
	 * Collapses and hides the objects from start on, together with their employees, ending any text editing in them.
	 */
	public static void hideObjects(ISolidObject childs[], int start)
	{
			// From start on, each non-null object is moved to the origin with zero size, hidden,
			// taken out of text editing in its view when it is editing JalsaLioData, and
			// unselected. Its whole employee tree is then hidden from index 0.
			int length = childs == null ? 0 : childs.length;
			for(int i = start; i < length; i++)
			{
				if(childs[i] != null)
				{
					childs[i].setBoundsByLayout(0.0f, 0.0f, 0.0f, 0.0f);
					childs[i].setHide(1);
				
					if(childs[i].isEditing() && childs[i].getDataByPointer() instanceof JalsaLioData)
					{
						TextEditor smartTedit = ((JalsaLioData)childs[i].getDataByPointer()).activeEditor();
						if(smartTedit != null)
						{
							IShapeMediator iMediator = smartTedit.getContext().getMediator();
							if(iMediator != null && iMediator.getView() != null)
							{
								iMediator.getView().stopEdit();
							}
						}
					}
					childs[i].setDrawSelectFlag(false);
					ISolidObject employees[] = childs[i].getEmployeeObjects();
					LayoutUtil.hideObjects(employees, 0);
				}
			}
	}

	public static int treeDepth(final ISolidObject root) {
        // Counts levels of employees: null gives 0, a leaf 1, otherwise 1 plus the deepest child.
        // Example: root, child and grandchild give 3; a null child entry adds nothing.
        if (root == null) {
            return 0;
        }
        final ISolidObject[] children = root.getEmployeeObjects();
        if (children == null || children.length == 0) {
            return 1;
        }
        int maxDepth = 0;
        for (final ISolidObject child : children) {
            final int d = treeDepth(child);
            if (maxDepth < d) {
                maxDepth = d;
            }
        }
        return maxDepth + 1;
    }

	public static int getLineCount(final ISolidObject jalsaLio) {
        // Rows covered by the content, both ends included: rows 2 to 5 give 4. A missing object,
        // data or content gives 0.
        if (jalsaLio == null) {
            return 0;
        }
        final JalsaLioData data = (JalsaLioData)jalsaLio.getDataByPointer();
        if (data == null) {
            return 0;
        }
        final RowSpanElement rowSpan = data.getContent();
        if (rowSpan == null) {
            return 0;
        }
        return rowSpan.getEndRow() - rowSpan.getStartRow() + 1;
    }

	/**
	 * Returns the direction from the first point to the second in degrees, from 0 up to 360.
	 */
	public static double angleBetween(final double x1, final double y1, final double x2, final double y2) {
		// atan gives the angle of the slope between -90 and 90 degrees. Points to the left gain
		// 180 when y differs, and points to the right with yy below 0 gain 360. Example: from
		// (0,0) to (-1,1), -45 + 180 = 135; to (1,-1), -45 + 360 = 315. A result of 0 with x1 > x2
		// becomes 180.
		double angle;
		final double xx = x2 - x1;
		final double yy = y2 - y1;
		angle = Math.atan(yy / xx);
		if (Double.isNaN(angle)) {
			angle = 90.0;
		}
		angle = angle * 180.0 / 3.141592653589793;
		if (xx < 0.0) {
			if (yy > 0.0) {
				angle += 180.0;
			} else if (yy < 0.0) {
				angle += 180.0;
			}
		} else if (xx >= 0.0) {
			if (yy < 0.0) {
				angle = 360.0 + angle;
			}
		}
		if (angle == 0.0) {
			if (x1 > x2) {
				angle = 180.0;
			}
		}
		return angle;
	}

	public static float getScaleX(final ISolidObject obj)
	{
			// Attributes are fixed-point values with 100000 as 1, and Integer.MAX_VALUE marks an
			// unset one, which reads as scale 1. Example: 150000 gives 1.5.
			int primaryAttr = JalsaLioLayout2.getPrimaryAttr(obj);
			return (primaryAttr == Integer.MAX_VALUE ? 1.0f : ((float)primaryAttr/100000.0f));
	}

	public static float getScaleY(final ISolidObject obj)
	{
			// The height scale also reads an unset value as 1.
			int scalyAttr = JalsaLioLayout2.getSecondaryAttr(obj);
			return (scalyAttr == Integer.MAX_VALUE ? 1.0F : ((float)scalyAttr/100000.0f));
	}

	public static float getTranslateX(final ISolidObject obj)
	{
			// An unset x translation reads as 0, so an object without the attribute does not move.
			int transxAttr = JalsaLioLayout2.getTertiaryAttr(obj);
			return (transxAttr == Integer.MAX_VALUE ? 0.0f : ((float)transxAttr/100000.0f));
	}

	public static float getTranslateY(final ISolidObject obj)
	{
			// An unset y translation reads as 0.
			int transyAttr = JalsaLioLayout2.getQuaternaryAttr(obj);
			return (transyAttr == Integer.MAX_VALUE ? 0.0f : ((float)transyAttr/100000.0f));
	}

	public static float getShearX(final ISolidObject obj)
	{
			// An unset quinary value reads as 0.
			int shearAttr = JalsaLioLayout2.getQuinaryAttr(obj);
			return (shearAttr == Integer.MAX_VALUE ? 0.0f : ((float)shearAttr/100000.0f));
	}

	public static float getZoomFactor(final ISolidObject obj)
	{
			// An unset senary value reads as 1, as does the 100000 start that onGroupCancel uses.
			int zoomAttr = JalsaLioLayout2.getSenaryAttr(obj);
			return (zoomAttr == Integer.MAX_VALUE ? 1.0f : ((float)zoomAttr/100000.0f));
	}

	public static void setJalsaLioRotation(final ISolidObject jalsaLio, final float rotAngle) {
        if (jalsaLio == null) {
            return;
        }
        final JalsaLioShape jalsaLioShape = JalsaLioUtil.jalsaLioOf(jalsaLio);
        // Base angle: the current normalized angle when the JalsaLio keeps rotation, otherwise the
        // layout angle.
        float rotation = 0.0f;
        if (jalsaLioShape != null && jalsaLioShape.keepsRotation()) {
            rotation = ((ShapeObject)jalsaLio).getNormalizedAngle();
        }
        else {
            rotation = rotAngle;
        }
        // the part of the rotation that the user added on top of the layout angle
        if (jalsaLio.hasJalsaLioChangeRotateAngle()) {
            rotation = jalsaLio.getRotateAngle() - rotation;
        }
        else {
            rotation = 0.0f;
        }
        ((ShapeObject)jalsaLio).setTextSpacing(rotAngle);
        // Example: layout angle 30 and current angle 40 with a user turn flagged, without kept
        // rotation, give a user part of 10 and a result of 40, so the user's turn survives; with
        // autoRelayout the result is 70. Without a user turn the angle becomes rotAngle, set
        // between setJalsaLioLayoutChanged true and false.
        if (jalsaLio.hasJalsaLioChangeRotateAngle()) {
            if (LayoutUtil.autoRelayout) {
                jalsaLio.setRotateAngle(jalsaLio.getRotateAngle() + rotAngle);
            }
            else {
                jalsaLio.setRotateAngle(rotation + rotAngle);
            }
        }
        else {
            ((ShapeObject)jalsaLio).setJalsaLioLayoutChanged(true);
            jalsaLio.setRotateAngle(rotation + rotAngle);
            ((ShapeObject)jalsaLio).setJalsaLioLayoutChanged(false);
        }
    }

	public static void fitToScaledSize(ISolidObject jalsaLio, float x, float y, float width, float height, boolean flag)
	{
			// Computes the shape's unscaled visual size and passes it to fitShapeInFrame as the
			// unit for its translations. Width and height swap for quarter turns, a scale of 0 is
			// read as 1, and a shape of type 20 with zero height uses 3.76.
			if (jalsaLio==null)
	             return;
			float fobject_width = jalsaLio.getWidth();
			float fobject_height = jalsaLio.getHeight();
			if(fobject_height == 0.0f && jalsaLio.getShapeType() == 20)
				fobject_height = 3.76f;
			float angle = ((ShapeObject)jalsaLio).getNormalizedAngle();
			angle = (angle + 360.0f) % 360.0f;
			if(angle == 90.0f || angle == 270.0f)
			{
				float temp = fobject_width;
				fobject_width = fobject_height;
				fobject_height = temp;
			}
			float scalex = getScaleX(jalsaLio);
			float scaley = getScaleY(jalsaLio);
			fobject_width /= (scalex == 0.0f ? 1.0f : scalex);
			fobject_height /=(scaley == 0.0f ? 1.0f : scaley);
			fitShapeInFrame(jalsaLio, fobject_width, fobject_height, x, y, width, height, flag);
	}

    /**
     * 按比例偏移形状，并将其限制在给定区域内
     */
    public static void fitShapeInFrame(ISolidObject object, float pageWidth, float pageHeight, float x, float y, float width, float height, boolean multiShape)
    {
    	if(object == null)
    		return;
    	
		float lastX = object.getX();
		float lastY = object.getY();
		float lastWidth = object.getWidth();
		float lastHeight = object.getHeight();
		
		float lastroate = (((ShapeObject) object).getNormalizedAngle() + 360) % 360;
		// Quarter turns are converted to the visual box around the same centre. Example: x 10, y
		// 20, width 40 and height 10 at 90 degrees become x 25, y 5, width 10 and height 40.
		if(lastroate == 90 || lastroate == 270)
		{
			lastX = lastX + (lastWidth / 2) - (lastHeight / 2);
			lastY = lastY + (lastHeight / 2) - (lastWidth / 2);
			float temp = lastWidth;
			lastWidth = lastHeight;
			lastHeight = temp;
		}
		
    	// 按水平、竖直的偏量，进行移动，且受限于页面
		float translateX = getTranslateX(object);
		float translateY = getTranslateY(object);
		
		JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(object);
		if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 14)
		{
			// 该类子形状的偏移量与其领导形状保持一致
			if (object.getJalsaLio_NodeType() == 4)
			{
				ISolidObject leader = object.getLeaderObject();
				// A leader that is the JalsaLio root itself is ignored, and the shape keeps its
				// own offset.
				if (leader != jalsaLio)
				{
					translateX = getTranslateX(leader);
					translateY = getTranslateY(leader);
				}
			}
		}
		// Translations are fractions of the unscaled size: 0.25 of a page width of 80 is 20.
		translateX *= pageWidth;
		translateY *= pageHeight;
		// A horizontal shift stops at the area's left or right edge. It never turns into a shift
		// the other way: it is cut to 0 when the shape is already past that edge.
		if(translateX < 0)
		{
			if(lastX + translateX < x)
			{
				translateX = x - lastX;
				if(translateX > 0)
				{ 
					translateX = 0;
				}
			} 
		}
		else
		{
			if(lastX + translateX + lastWidth > x + width)
			{
				translateX = x + width - lastX - lastWidth;
				if(translateX < 0)
				{
					translateX = 0;
				}
			} 
		}
		float expectedX = lastX + translateX;
		
		float bound_x = 0;
		
		// turnangle is the rotate angle beyond the normalized one. bound_x is half of the area
		// height left over after the shape's projected height, lastHeight × |cos| + lastWidth ×
		// |sin|; the signs used in each quadrant keep both terms positive.
		float turnangle = (object.getRotateAngle() - lastroate + 360) % 360;
		if(turnangle >= 0 && turnangle < 90)
			bound_x = (float)((height - (lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) + lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 90 && turnangle < 180)
			bound_x = (float)((height - (-lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) + lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 180 && turnangle < 270)
			bound_x = (float)((height - (-lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) - lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 270 && turnangle < 360)
			bound_x = (float)((height - (lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) - lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		// The long expression reduces to the shape's centre y minus the area's centre y. Moving up
		// is limited to |bound_x| plus that difference plus 1, moving down to |bound_x| minus it
		// plus 1. Example: bound_x 10 with the centre 5 below allows 16 up and 6 down.
		if(translateY < 0)
		{
			if(Math.abs(translateY) > Math.abs(bound_x) + (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1)
			{
				translateY = -(Math.abs(bound_x) + (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1);
			}
		}
		else
		{
			if(Math.abs(translateY) > Math.abs(bound_x) - (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1)
			{
				translateY = Math.abs(bound_x) - (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1;
			}
		}
		float expectedY = lastY + translateY;

		//如果形状是旋转过叫形状，需要将外框矩形的定位点变换为形状内矩形的定位点
		if(lastroate == 90 || lastroate == 270)
		{
			expectedX = expectedX + (lastWidth / 2) - (lastHeight / 2);
			expectedY = expectedY + (lastHeight / 2) - (lastWidth / 2);
			object.setBoundsByLayout(expectedX, expectedY, lastHeight, lastWidth);
		}
		else
			object.setBoundsByLayout(expectedX, expectedY, lastWidth, lastHeight);
		// With multiShape, every assist and employee is fitted in turn through fitToScaledSize,
		// each with its own unscaled size.
		if(multiShape)
		{
			ISolidObject[] objs = object.getAssistObjects();
			if(objs != null && objs.length > 0 )
			{
				for(ISolidObject obj : objs)
					fitToScaledSize(obj, x, y, width, height, multiShape);
			}
			objs = object.getEmployeeObjects();
			if(objs != null && objs.length > 0)
			{
				for(ISolidObject obj: objs)
					fitToScaledSize(obj, x, y, width, height, multiShape);
			}
		}
    }

    private void assignChildLevels(ISolidObject shape)
    {
    	// Writes a connector level into the PresetShape of every direct child except null and
    	// bitmap shapes: 2 for types 34, 88 and 89, 3 for type 90 and 1 for any other type. Every
    	// other child must carry a PresetShape, or the cast fails.
    	ISolidObject[] children = shape == null ? null : shape.getDirectChild();
    	if (children != null)
		{
    		// 按 JalsaLio 类型确定子形状的连接级别
    		int level = 1;
    		int type = shape.getJalsaLio_Type();
    		if (type == 34)
    		{
    			level = 2;
    		}
    		else if (type == 90)
    		{
    			level = 3;
    		}
        	else if (type == 88 || type == 89)
        	{
        		level = 2;
        	}
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] == null)
				{
					continue;
				}
				else if (ShapeUtil.isBitmapShape(children[i]))
				{
					continue;
				}
				PresetShape p = (PresetShape)children[i].getShapeByPointer();
				if (p != null) 
					p.connectorType = level;
			}
		}
    }

    /** {@inheritDoc} */
    @Override
    public void reset()
    {
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
    	// Only events from animator are handled. When a layout is pending (paused), it runs with
    	// the stored shape, mediator and busy flag, and the controller of the edit object's
    	// JalsaLioData action context is refreshed. The timer is stopped and released after every
    	// such event, pending or not.
    	if (event.getSource() == animator)
		{
    		if (animator.isPaused())
    		{
        		layoutJalsaLio(animator.shape, animator.mediator, animator.isBusy());
        		IShapeMediator mediator = animator.mediator;
    	        if (mediator != null && mediator.getEditObject() != null)
    	        {
                    ISolidObject obj = mediator.getEditObject();
                    
                    Object data = obj.getDataByPointer();
                    if (data != null && (data instanceof JalsaLioData))
                    {
                        JalsaLioData sd = (JalsaLioData)data;
                        ActionContext actContext = sd.getActionContext();
                        if (actContext != null)
                        {
                        	actContext.getController().refresh();
                        }
                    }
    	        }
    		}
    		animator.stop();
    		animator.release();
		}
    }
}
