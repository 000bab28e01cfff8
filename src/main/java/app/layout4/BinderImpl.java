/*
 * Applies layout-type rules to a JalsaLio shape's node tree: it styles each node, adds or removes
 * nodes, and reorders their layers. layoutNodes walks the tree by layout type and sends every node
 * to updateShapeAttributes with its top-level index, level and sibling position.
 * updateShapeAttributes writes shape type, fill, effects, line and text attributes into the shared
 * attribute table, and skips values that the cellMask or change bits mark as edited unless the
 * flags force them. adjustJalsaLioNodes creates ShapeObjects or removes nodes so a layout has the
 * children and assistants it needs; for types 14, 53 and 88 to 96 it then calls the layer helpers,
 * which move objects one by one through moveObjectToLayer with a counter rising from layer 0.
 * computeLayerCode maps layout type, total, index, level and position to the shape type used when
 * a node's type is reset, and changes are recorded on the CompoundEdit or edit command passed in
 * when one is given.
 */
package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import emo.dialog.texture.AnchoredTexturePaint;
import emo.interfaces.graphics.IBaseShape;
import app.shape.edit.ShadowActions;
import app.shape.edit.ShapeController;
import app.doc.model.CaretState;
import java.awt.Color;
import java.awt.Paint;
import emo.doors.DoorData;
import emo.system.link.ClipItem;
import app.shape.edit.BarcodeEditCommand;
import sheet.edit.ActionList;
import shape.undo.ShapeTypeSwapAction;
import emo.system.AppContext2;

/**
 * Holds the node-tree adjustments that a JalsaLio shape gets according to its layout type.
 */
public class BinderImpl {
	/**
	 * Styles every node of the JalsaLio by layout type. Top-level nodes are level 1 and take
	 * emphasisStyle. Assistants, leaders and deeper nodes mostly take plain style. Each node goes
	 * to updateShapeAttributes with its level and position.
	 */
	protected static void layoutNodes(JalsaLioShape shape, int style, JalsaLioLayoutHelper helper, IShapeMediator mediator, CompoundEdit undo) {
		ISolidObject[] nodes = shape == null ? null : shape.getEmployeeObjects();
		int count = nodes == null ? 0 : nodes.length;
		int type = shape.getJalsaLio_Type();
		// The early return is skipped for assist layout types, so such a shape with zero top-level
		// nodes still reaches the switch; there the loops over nodes run zero times and only
		// shape-level assistants can be styled.
		boolean assistLayout = LeaderResolver.isAssistLayoutType(type);
		if (count < 1 && !assistLayout) {
			return;
		}
		// A style of 0 first hands the shape and its nodes to LayoutRules.dispatchSpecialLayout,
		// before any node is styled.
		if (style == 0) {
			LayoutRules.dispatchSpecialLayout(shape, type, nodes);
		}
		// When bit 0x20 is set, emphasized nodes get bits 4-7 cleared and 0x80 set.
		int emphasisStyle = style;
		// Example: style 0x25 becomes 0x25 & 0xff0f = 0x05, then 0x05 | 0x80 = 0x85. Because 0x20
		// and 0x10 lie inside the cleared bits, emphasized nodes lose the only-unedited-attributes
		// rule and the 0x10 checks, and 0x80 makes updateShapeAttributes recompute their shape
		// type.
		if ((style & 0x20) != 0) {
			emphasisStyle = style & 0xff0f | 0x80;
		}
		// levelDelta is read only by the large case group below, where a non-zero value also
		// styles the shape-level assistants and their children.
		int levelDelta = JalsaLioLayoutHelper.getLevelDelta(type, count);
		int nodeType;
		int i;
		boolean emphasized;
		ISolidObject[] children;
		int childCount;
		int j;
		// Every call below passes total, top-level index, level and position. Level is 0 for
		// shape-level assistants and 1 to 3 going down, and position is the place among siblings
		// or a negative value for assistants, duties and paired objects; updateShapeAttributes
		// feeds these to computeLayerCode and the helper's getters. Types not listed fall to
		// default and are left unstyled.
		switch(type) {
			case 1:
			case 27:
			case 32:
			case 43:
			case 50:
			case 68:
			case 70:
			case 72:
			case 73:
			case 78:
			case 81:
			case 102:
			case 105:
			case 111:
			case 112:
			case 113:
			case 115:
				children = shape.getAssistObjects();
				// Shape-level assistants take the plain style at level 0 with their own index as
				// position; the test on the first entry skips them when that slot is empty.
				if (children != null && children[0] != null) {
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						updateShapeAttributes(children[j], style, helper, count, 0, 0, j, mediator, undo);
					}
				}

				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
				}
				break;
			case 2:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 14:
			case 40:
			case 69:
			case 101:
			case 110:
				// Only type 101 styles shape-level assistants in this group, and it does so
				// without the first-slot check used above.
				if (type == 101) {
					children = shape.getAssistObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						updateShapeAttributes(children[j], style, helper, count, 0, 0, j, mediator, undo);
					}
				}

				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(int k = 0; k < childCount; ++k) {
						nodeType = children[k].getJalsaLio_NodeType();
						// Children of node type 4 or 5 are emphasized, and node type 7 as well but
						// only in layout 40; all other children take the plain style.
						int nodeStyle = ((nodeType) == 4 || (nodeType) == 5 || (nodeType) == 7 && type == 40) ? emphasisStyle : style;
						// Type-4 children keep their sibling index as position, while every other
						// child is sent with position 1; for child node types 4, 2, 4 the
						// positions are 0, 1, 2.
						if ((nodeType) == 4) {
							updateShapeAttributes(children[k], nodeStyle, helper, count, i, 2, k, mediator, undo);
						} else {
							updateShapeAttributes(children[k], nodeStyle, helper, count, i, 2, 1, mediator, undo);
						}
					}
				}
				break;
			case 3:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 28:
			case 30:
			case 31:
			case 33:
			case 37:
			case 38:
			case 39:
			case 41:
			case 42:
			case 44:
			case 45:
			case 46:
			case 48:
			case 49:
			case 51:
			case 52:
			case 53:
			case 55:
			case 56:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 71:
			case 74:
			case 75:
			case 76:
			case 77:
			case 79:
			case 80:
			case 86:
			case 98:
			case 100:
			case 103:
			case 104:
			case 106:
			case 108:
			case 109:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
				// For these types the shape-level assistants, and each of their children at level
				// 2, are styled only when getLevelDelta returned non-zero; those children carry
				// the assistant's index j in the top-level index slot.
				if (levelDelta != 0) {
					children = shape.getAssistObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						updateShapeAttributes(children[j], style, helper, count, 0, 0, j, mediator, undo);
						ISolidObject[] assistEmployees = children[j].getEmployeeObjects();
						int assistEmployeeCount = assistEmployees == null ? 0 : assistEmployees.length;

						for(int m = 0; m < assistEmployeeCount; ++m) {
							updateShapeAttributes(assistEmployees[m], style, helper, count, j, 2, m, mediator, undo);
						}
					}
				}

				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getAssistObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						// Node assistants get positions -3, -4 and so on, which keeps them apart
						// from employees, whose positions start at 0.
						updateShapeAttributes(children[j], style, helper, count, i, 2, -3 - j, mediator, undo);
					}

					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						nodeType = children[j].getJalsaLio_NodeType();
						// Children of node type 4 or 5 are emphasized, while their own children at
						// level 3 always take the plain style.
						emphasized = ((nodeType) == 4 || (nodeType) == 5);
						updateShapeAttributes(children[j], (emphasized) ? emphasisStyle : style, helper, count, i, 2, j, mediator, undo);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

						for(int m = 0; m < grandChildCount; ++m) {
							updateShapeAttributes(grandChildren[m], style, helper, count, i, 3, m, mediator, undo);
						}
					}
				}
				break;
			case 4:
			case 8:
			case 35:
			case 47:
				for(i = 0; i < count; ++i) {
					// These types recurse through layoutHierarchy, which descends only into
					// children of node type 4.
					layoutHierarchy(nodes[i], style, i, 1, 0, helper, mediator, undo, emphasisStyle);
				}
				break;
			case 29:
			case 57:
			case 82:
			case 85:
			case 114:
				if (type == 29) {
					children = shape.getAssistObjects();
					// For type 29 only the first shape-level assistant is styled, at level 0 and
					// position 0.
					if (children != null && children[0] != null) {
						updateShapeAttributes(children[0], style, helper, count, 0, 0, 0, mediator, undo);
					}
				}

				// Type 82 numbers the third level by the parent's position instead of its own.
				int sameIndex = type == 82 ? 1 : 0;

				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						shape.getOthersIDPointer(16564);
						int nodeStyle = children[j].getJalsaLio_NodeType() == 4 ? emphasisStyle : style;
						// Positions in this group are 1-based, so the first child is sent as 1
						// rather than 0.
						updateShapeAttributes(children[j], nodeStyle, helper, count, i, 2, j + 1, mediator, undo);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

						for(int m = 0; m < grandChildCount; ++m) {
							updateShapeAttributes(grandChildren[m], style, helper, count, i, 3, ((sameIndex) != 0 ? j : m) + 1, mediator, undo);
						}
					}
				}
				break;
			case 34:
			case 83:
			case 84:
			case 87:
			case 107:
				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);

					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						// Each child is preceded by the object findChildByTarget pairs with it,
						// styled plain at position -1; for type 34 computeLayerCode turns -1 into
						// 34 and other positions into 2. A null result is dropped by the early
						// return in updateShapeAttributes.
						updateShapeAttributes(JalsaLioLayout2.findChildByTarget(shape, children[j], false, false), style, helper, count, i, 2, -1, mediator, undo);
						updateShapeAttributes(children[j], emphasisStyle, helper, count, i, 2, j + 1, mediator, undo);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

						for(int m = 0; m < grandChildCount; ++m) {
							updateShapeAttributes(JalsaLioLayout2.findChildByTarget(shape, grandChildren[m], false, false), style, helper, count, i, 3, -1, mediator, undo);
							updateShapeAttributes(grandChildren[m], emphasisStyle, helper, count, i, 3, m + 1, mediator, undo);
						}
					}
				}
				break;
			case 36:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
			case 95:
			case 96:
				// Only types of 88 and up set leaderFlag, so type 36 walks its tree without it.
				// assistMode is 2 for type 90, 1 for 91 and 92, and 0 otherwise, and
				// layoutDescendants only tests whether it is positive. Duty objects are styled
				// only for type 89, and leaderOption is set for 90 and 91.
				boolean leaderFlag = type >= 88;
				boolean withDuty = type == 89;
				int assistMode = 0;
				if (type == 90) {
					assistMode = 2;
				} else if (type == 91 || type == 92) {
					assistMode = 1;
				}

				boolean leaderOption = type == 91 || type == 90;

				for(i = 0; i < count; ++i) {
					layoutDescendants(nodes[i], style, i, 1, 0, helper, shape, mediator, leaderFlag, withDuty, assistMode, leaderOption, undo, emphasisStyle);
				}
				break;
			case 54:
				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						// Type-4 children are emphasized at their own index; other children are
						// plain at position 1, and the node's assistants follow at positions j +
						// 2. For type 54 computeLayerCode maps positions 0, 1 and 2 or more below
						// level 1 to 1, 55 and 3, so these assistants always get 3.
						if ((children[j].getJalsaLio_NodeType()) == 4) {
							updateShapeAttributes(children[j], emphasisStyle, helper, count, i, 2, j, mediator, undo);
						} else {
							updateShapeAttributes(children[j], style, helper, count, i, 2, 1, mediator, undo);
						}
					}

					children = nodes[i].getAssistObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						updateShapeAttributes(children[j], style, helper, count, i, 2, j + 2, mediator, undo);
					}
				}
				break;
			case 93:
			case 97:
				// Only the first top-level node is walked with its descendants, with leaderFlag
				// set and no duty or assistant handling; the remaining nodes are styled alone at
				// level 1.
				if (count > 0) {
					layoutDescendants(nodes[0], style, 0, 1, 0, helper, shape, mediator, true, false, 0, false, undo, emphasisStyle);
				}

				for(i = 1; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
				}
				break;
			case 99:
				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getAssistObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						// Node assistants take positions -1, -2 and so on at level 2.
						updateShapeAttributes(children[j], style, helper, count, i, 2, -1 - j, mediator, undo);
					}

					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;
					// Running offset so that assistants of all children get distinct negative positions.
					int assistOffset = 1;

					for(j = 0; j < childCount; ++j) {
						updateShapeAttributes(children[j], emphasisStyle, helper, count, i, 2, j, mediator, undo);
						ISolidObject[] childAssists = children[j].getAssistObjects();
						int childAssistCount = childAssists == null ? 0 : childAssists.length;

						for(int m = 0; m < childAssistCount; ++m) {
							// Example: if child 0 has two assistants, they take -1 and -2 and
							// assistOffset becomes 3, so child 1's single assistant takes -3; no
							// two assistants under one top-level node share a position at level 3.
							updateShapeAttributes(childAssists[m], style, helper, count, i, 3, -assistOffset - m, mediator, undo);
						}

						assistOffset += childAssistCount;
						// Only type-4 children have their own children styled, emphasized at level
						// 3 with 0-based positions.
						if ((children[j].getJalsaLio_NodeType()) == 4) {
							ISolidObject[] grandChildren = children[j].getEmployeeObjects();
							int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

							for(int m = 0; m < grandChildCount; ++m) {
								updateShapeAttributes(grandChildren[m], emphasisStyle, helper, count, i, 3, m, mediator, undo);
							}
						}
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Styles a node and, recursively, its type-4 children, passing -1 as the total in every call.
	 * Assistants go first at level + 1 with positions -3, -4 and so on when assistMode is
	 * positive, then the node itself emphasized with parentIndex as its position, then its duty
	 * object at -2 when withDuty is set. Before each type-4 child recurses, the leader
	 * findChildByTarget returns for it is styled at -1; children of other node types are not
	 * visited.
	 */
	private static void layoutDescendants(ISolidObject object, int style, int index, int level, int parentIndex, JalsaLioLayoutHelper helper, JalsaLioShape shape, IShapeMediator mediator, boolean leaderFlag, boolean withDuty, int assistMode, boolean leaderOption, CompoundEdit undo, int emphasisStyle) {
		ISolidObject[] children;
		int childCount;
		int j;
		if (assistMode > 0) {
			children = object.getAssistObjects();
			childCount = children == null ? 0 : children.length;

			for(j = 0; j < childCount; ++j) {
				updateShapeAttributes(children[j], style, helper, -1, index, level + 1, -3 - j, mediator, undo);
			}
		}

		updateShapeAttributes(object, emphasisStyle, helper, -1, index, level, parentIndex, mediator, undo);
		if (withDuty) {
			updateShapeAttributes(object.getDutyObject(), style, helper, -1, index, level + 1, -2, mediator, undo);
		}

		children = object.getEmployeeObjects();
		childCount = children == null ? 0 : children.length;

		for(j = 0; j < childCount; ++j) {
			if ((children[j].getJalsaLio_NodeType()) == 4) {
				ISolidObject leader = JalsaLioLayout2.findChildByTarget(shape, children[j], leaderFlag, leaderOption);
				if (leader != null) {
					updateShapeAttributes(leader, style, helper, -1, index, level + 1, -1, mediator, undo);
				}

				// The recursion keeps the top-level index and uses the child's sibling index j as
				// its position one level down.
				layoutDescendants(children[j], style, index, level + 1, j, helper, shape, mediator, leaderFlag, withDuty, assistMode, leaderOption, undo, emphasisStyle);
			}
		}

	}

	/**
	 * Styles a node emphasized, then at most its first two assistants at the same level with
	 * positions -1 and -2, then its children one level down with their sibling index. Type-4
	 * children recurse and so are emphasized themselves, while other children take the plain
	 * style; the total is always -1.
	 */
	private static void layoutHierarchy(ISolidObject object, int style, int index, int level, int parentIndex, JalsaLioLayoutHelper helper, IShapeMediator mediator, CompoundEdit undo, int emphasisStyle) {
		updateShapeAttributes(object, emphasisStyle, helper, -1, index, level, parentIndex, mediator, undo);
		ISolidObject[] children = object.getAssistObjects();
		if (children != null && children.length > 0) {
			updateShapeAttributes(children[0], style, helper, -1, index, level, -1, mediator, undo);
			if (children.length > 1) {
				updateShapeAttributes(children[1], style, helper, -1, index, level, -2, mediator, undo);
			}
		}

		children = object.getEmployeeObjects();
		int childCount = children == null ? 0 : children.length;

		for(int j = 0; j < childCount; ++j) {
			if ((children[j].getJalsaLio_NodeType()) == 4) {
				layoutHierarchy(children[j], style, index, level + 1, j, helper, mediator, undo, emphasisStyle);
			} else {
				updateShapeAttributes(children[j], style, helper, -1, index, level + 1, j, mediator, undo);
			}
		}

	}

	/**
	 * When track is set, the helper's mismatch flags for this node's index, level, position and
	 * total replace the shape's cellMask before the update. The per-attribute checks in
	 * updateShapeAttributes then read those flags instead of the stored ones. The cast requires
	 * object to be a ShapeObject.
	 */
	public static void layoutTracked(ISolidObject object, int style, JalsaLioLayoutHelper helper, int total, int index, int level, int parentIndex, IShapeMediator gc, CompoundEdit undo, boolean track) {
		if (track) {
			boolean[] flags = helper.getMismatchFlagsFor(index, level, parentIndex, total, object);
			((ShapeObject) object).cellMask = flags;
		}
		updateShapeAttributes(object, style, helper, total, index, level, parentIndex, gc, undo);
	}

    /**
     * Applies the layout's values to one shape in a fixed order: shape type, rotation reset, fill,
     * shadow, reflection, glow, 3D, line, text rectangle, layout properties, text level, offset
     * and mode, object style, then text index and margins. Each attribute group uses the same
     * gate: with 0x20 set it is written only when its cellMask or change bit is clear, and
     * otherwise when isApply holds or the bit is clear.
     */
    public static void updateShapeAttributes(ISolidObject parentObject, int flags, ActionTarget layoutInfo, int layoutId, int itemIndex, int nodePosition, int arrayStyle, IShapeMediator mediator, CompoundEdit undoEdit) {
        if (parentObject == null) {
            return;
        }
        app.shape.ShapeObject shape = (app.shape.ShapeObject) parentObject;
        
        boolean[] cellMask = shape.cellMask;

        // 0x100 只应用形状本身，不覆盖样式属性
        boolean isDefaultMode = true;
        if ((flags & 0x100) != 0) {
            isDefaultMode = false;
            // Example: flags 0x104 becomes 1, so 0x4 and 0x80 no longer ask for a new shape type.
            // isDefaultMode false skips every block that tests it, such as fill, shadow, line and
            // text level, while the rotation reset and the text index and margin steps still run.
            flags = 1;
        }

        // The layout-changed mark is saved here, set to true for the whole update and put back in
        // the finally block, so it returns to its earlier value even when a step throws.
        boolean isTextChanged = shape.isJalsaLioLayoutChanged();
        boolean isConnector = (shape.getJalsaLio_NodeType() == 5);

        try {
            shape.setJalsaLioLayoutChanged(true);

            // originalFlags is true when 0x4, 0x80 or 0x1 is set, and it decides only the rotation
            // reset below.
            boolean originalFlags = (flags & 0x4) != 0 || (flags & 0x80) != 0 || (flags & 1) != 0;
            
            if ((flags & 0x4) != 0 || (flags & 0x80) != 0) {
                // The code comes from layout type, total, top-level index, level and position, and
                // changeShapeType runs only when it differs from the current type. Example: in
                // layout 14 a level-2 node at position 1 gets 127 and every other node gets 2.
                int shapeType = computeLayerCode(layoutInfo.jalsaLioType, layoutId, itemIndex, nodePosition, arrayStyle);
                if (shape.getShapeType() != shapeType) {
                    LayoutRules.changeShapeType(undoEdit, shape, shapeType, true);
                }
            }

            if (originalFlags) {
                // A rotation the layout applied is undone: the mark is cleared, and text spacing
                // and angle go back to 0.
                if (shape.hasJalsaLioChangeRotateAngle()) {
                    shape.setJalsaLioChangeRotateAngle(false);
                    shape.setTextSpacing(0.0F);
                    shape.setRotateAngle(0.0F);
                }
            }

            emo.doors.AttrTable shareAttLib = shape.getShareAttLib();
            int fillAttRow = shape.getFillAttRow();
            int paintFillLib = shape.getPaintFillLib();
            Paint paint = shape.getFillInfo() != null ? shape.getFillInfo().getPaint(shareAttLib, fillAttRow, shape.getFillAttLib()) : null;
            int fillStyle = game.commonkit.CellAttributes3.getRotateWithShape(shareAttLib, fillAttRow, shape.getFillAttLib());
            boolean hasTexture = false;
            // hasTexture is true only for a fill style of 3 whose paint is an AnchoredTexturePaint
            // with an image; such a fill is kept unless 0x4 is set.
            if (fillStyle == 3) {
                if (paint instanceof AnchoredTexturePaint) {
                    hasTexture = (((AnchoredTexturePaint) paint).getImage() != null);
                }
            }

            String fillName = null;
            int fillNameIndex = -1;
            // For node type 5, unless 0x80 is set, the current fill name is read now so it can be
            // written into the rebuilt fill; an empty name makes the name index the value to carry
            // over instead.
            if (isConnector && (flags & 0x80) == 0) {
                fillName = game.commonkit.CellAttributes3.getFillName(shareAttLib, fillAttRow, paintFillLib);
                if (fillName != null && fillName.length() == 0) {
                    fillNameIndex = game.commonkit.CellAttributes3.getFillNameIndex(shareAttLib, fillAttRow, paintFillLib);
                }
            }
            // 0x20 时只更新未被用户修改的属性；否则按 isApply 强制更新
            boolean isApply = flags != 0 && (flags & 0x8) == 0;

			// 设置填充属性
			boolean fillChanged = LayoutRules.isFlagSet(cellMask, 5);
			// With flags 0x8, isApply is false, so the fill is rebuilt only when cellMask bit 5 is
			// clear; with 0x20 set, that bit alone decides, whatever isApply is.
			if (((flags & 0x20) != 0 ? !fillChanged : isApply || !fillChanged) && isDefaultMode) {
				// With fill style 1, bit 0x10 keeps the current fill; a textured fill is kept
				// unless 0x4 forces the rebuild.
				if ((fillStyle == 1 ? (!hasTexture && (flags & 0x10) != 0x10) : (!hasTexture)) || (flags & 4) != 0) {
					// The fill record is built from -1 rather than from the shape's current fill
					// index, and the name, name index and arrow values saved earlier are written
					// back explicitly below.
					int newIndex = -1;
					int fillType = layoutInfo.getFillType(parentObject, itemIndex, nodePosition, arrayStyle);

					// A fillType below 1 applies the default fill, 1 a solid color and 2 a
					// two-stop gradient with angle 270; any other value leaves newIndex at -1.
					if (fillType < 1) {
						newIndex = shape.getFillInfo().applyDefault(shareAttLib, fillAttRow, newIndex, false);
					} else if (fillType == 1) {
						Color color = layoutInfo.getFillColor(parentObject, itemIndex, nodePosition, arrayStyle);
						// Any color whose red, green and blue are all 0xFF is passed as the opaque
						// Color.white; its alpha is still applied by the transparency step below.
						newIndex = game.commonkit.CellAttributes3.setFillColor(shareAttLib, fillAttRow, newIndex,
								color == null ? null
								: color.getRed() == 0xFF && color.getGreen() == 0xFF && color.getBlue() == 0xFF ? Color.white
								: color);
						if (color != null && color.getAlpha() != 0xFF) {
							// Transparency is the missing alpha as a truncated percentage: alpha
							// 128 gives (255 - 128) / 255 * 100 = 49.8, stored as 49. The lock
							// state of the new record is saved, cleared for the write and then
							// restored on the returned index.
							int transparency = (int) (((0xFF - color.getAlpha()) / 255f) * 100);
							boolean opaque = shareAttLib.isLocked(fillAttRow, newIndex);
							shareAttLib.setLocked(fillAttRow, newIndex, false);
							newIndex = game.commonkit.CellAttributes3.setTransparency(shareAttLib, fillAttRow, newIndex, transparency);
							shareAttLib.setLocked(fillAttRow, newIndex, opaque);
						}
					} else if (fillType == 2) {
						Color[] colors = layoutInfo.getGradientColors(parentObject, itemIndex, nodePosition, arrayStyle);
						float[] trans = layoutInfo.getGradientStops(itemIndex, nodePosition, arrayStyle);
						newIndex = game.commonkit.CellAttributes3.setGradientType(shareAttLib, fillAttRow, newIndex, 0);
						newIndex = game.commonkit.CellAttributes3.setGradientValues(shareAttLib, fillAttRow, newIndex, new int[3]);
						newIndex = game.commonkit.CellAttributes3.setGradientShade(shareAttLib, fillAttRow, newIndex, 0);
						newIndex = game.commonkit.CellAttributes3.setGradientAngle(shareAttLib, fillAttRow, newIndex, 270);
						newIndex = game.commonkit.CellAttributes3.setGradientStops(shareAttLib, fillAttRow, newIndex, 2, colors, trans, 0, 0, 0, 0);
					}

					if (fillName != null) {
						// Each of these writes unlocks the current record before changing it.
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = game.commonkit.CellAttributes3.setFillName(shareAttLib, fillAttRow, newIndex, fillName, -1, 0);
					}
					if (fillNameIndex != -1) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = game.commonkit.CellAttributes3.setFillNameIndex(shareAttLib, fillAttRow, newIndex, fillNameIndex, null, null, 0);
					}

					if (isConnector) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = shareAttLib.setAttribute(268435479, game.commonkit.CellAttributes3.setFillMode(shareAttLib, 268435479, newIndex, 1), -213, 1);
					}

					// The arrow values are read from the old fill record through paintFillLib and
					// copied to the new one only when the start value is not -1.
					int startArrowStatus = shareAttLib.getInt(fillAttRow, paintFillLib, -607);
					int endArrowStatus = shareAttLib.getInt(fillAttRow, paintFillLib, -608);
					if (startArrowStatus != -1) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = shareAttLib.setAttribute(fillAttRow, shareAttLib.setAttribute(fillAttRow, newIndex, -607, startArrowStatus), -608, endArrowStatus);
					}
					shape.setFillAttLib(newIndex);
				}
			}

			// 设置阴影属性
			boolean shadowChanged = LayoutRules.isFlagSet(cellMask, 8);
			if ((flags & 0x20) != 0 ? !shadowChanged : isApply || !shadowChanged) {
				if (isDefaultMode) {
					// A null result from getShadowParams turns the shadow off through
					// setListEnabled with false instead of applying parameters.
					Object[] shadowParams = layoutInfo.getShadowParams(shape, itemIndex, nodePosition, arrayStyle);
					if (shadowParams != null) {
						ShadowActions.applyShadowParams(mediator, new app.shape.ShapeObject[] { shape }, shadowParams);
					} else {
						shape.setShadowAttLib(app.listformat.ListFormatUtil.setListEnabled(shareAttLib, shape.getShadowAttRow(), shape.getShadowAttLib(), false));
					}
				}
			}

			// 设置反射属性
			boolean reflectChanged = LayoutRules.isFlagSet(cellMask, 12);
			// Reflection, glow and 3D are not read from the layout but reset: reflection group id
			// 0, glow line style and width 0, and the 3D index resolved with false.
			if ((flags & 0x20) != 0 ? !reflectChanged : isApply || !reflectChanged) {
				if (isDefaultMode) {
					shape.setReflectAttLib(app.listformat.ShapeAttributes.setGroupId(shareAttLib, shape.getReflectAttRow(), shape.getReflectAttLib(), 0));
				}
			}

			// 设置发光属性
			boolean glowChanged = LayoutRules.isFlagSet(cellMask, 13);
			if ((flags & 0x20) != 0 ? !glowChanged : isApply || !glowChanged) {
				if (isDefaultMode) {
					int shineAttRow = shape.getShineAttRow();
					shape.setShineAttLib(app.listformat.ShapeAttributes.setBorderWidth(shareAttLib, shineAttRow, app.listformat.ShapeAttributes.setLineStyle(shareAttLib, shineAttRow, shape.getShineAttLib(), 0), 0));
				}
			}

			// 设置三维格式属性
			boolean threeDChanged = LayoutRules.isFlagSet(cellMask, 14);
			if ((flags & 0x20) != 0 ? !threeDChanged : isApply || !threeDChanged) {
				if (isDefaultMode) {
					shape.setThreeDAttLib(CellAttributes2.resolveIndex(shareAttLib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
				}
			}

			int lineType = layoutInfo.getLineFillType(shape, itemIndex, nodePosition, arrayStyle);
			// With 0x4 the line record is built from -1, dropping the current line attributes;
			// otherwise the width, cap, join, dash and arrow steps edit the current record, and
			// the result is stored once after the arrow step.
			int lineAttLib = (flags & 0x4) != 0 ? -1 : shape.getLineAttLib();
			int lineAttRow = shape.getLineAttRow();

			// 设置线条宽度
			boolean widthChanged = LayoutRules.isFlagSet(cellMask, 7);
			if ((flags & 0x20) != 0 ? !widthChanged : isApply || !widthChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttributeValue(lineAttRow, lineAttLib, -200, layoutInfo.getLineWidth(parentObject, itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线端样式
			boolean capChanged = LayoutRules.isFlagSet(cellMask, 0);
			if ((flags & 0x20) != 0 ? !capChanged : isApply || !capChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -201, layoutInfo.getLineCap(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线连接样式
			boolean joinChanged = LayoutRules.isFlagSet(cellMask, 1);
			if ((flags & 0x20) != 0 ? !joinChanged : isApply || !joinChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -202, layoutInfo.getLineJoin(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线条虚线样式
			boolean dashChanged = LayoutRules.isFlagSet(cellMask, 2);
			if ((flags & 0x20) != 0 ? !dashChanged : isApply || !dashChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -49, layoutInfo.getLineDashValue(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置箭头样式
			boolean arrowChanged = LayoutRules.isFlagSet(cellMask, 3);
			// Without 0x20, the arrow is also left alone when isApply is false and getLineFillType
			// returned below 1, even if cellMask bit 3 is clear.
			if ((flags & 0x20) != 0 ? !arrowChanged : isApply || !(arrowChanged || lineType < 1)) {
				if (isDefaultMode) {
					lineAttLib = app.listformat.ShapeBorderAttributes.setBeginArrowStyle(shareAttLib, lineAttRow, lineAttLib, layoutInfo.getArrowStyle(itemIndex, nodePosition, arrayStyle));
				}
			}

			IBaseShape baseShape = shape.getShapeByPointer();
			// When 0x4 is set and the shape allows arrows, applyArrowStyle also resets the base
			// shape's arrows by layout type.
			if ((flags & 0x4) != 0 && baseShape != null && baseShape.isArrowOK()) {
				applyArrowStyle(layoutInfo.jalsaLioType, baseShape);
			}

			shape.setLineAttLib(lineAttLib);

			// 设置其他线条属性
			boolean lineOtherChanged = LayoutRules.isFlagSet(cellMask, 6);
			if ((flags & 0x20) != 0 ? !lineOtherChanged : isApply || !lineOtherChanged) {
				if (isDefaultMode) {
					Color color = layoutInfo.getLineColor(parentObject, itemIndex, nodePosition, arrayStyle);
					int newLineAttLib = -1;
					// The other line values are rebuilt from -1: the default line for a line type
					// below 1, otherwise the layout's color with its alpha turned into
					// transparency as in the fill step.
					if (lineType < 1) {
						newLineAttLib = shape.getLineInfo().applyDefault(shareAttLib, fillAttRow, newLineAttLib, false);
					} else {
						newLineAttLib = game.commonkit.CellAttributes3.setFillColor(shareAttLib, fillAttRow, newLineAttLib, color);
						if (color != null && color.getAlpha() != 255) {
							int transparency = (int) (((255 - color.getAlpha()) / 255f) * 100);
							newLineAttLib = game.commonkit.CellAttributes3.setTransparency(shareAttLib, fillAttRow, newLineAttLib, transparency);
						}
					}
					shape.setLineOtherLib(newLineAttLib);
				}
			}

			int[] customTextRect = null;
			// The custom text rectangle is used only when the shape type equals its JalsaLio type.
			// Otherwise it is cleared to null.
			if (shape.getShapeType() == shape.getShapeTypeSM()) {
				customTextRect = layoutInfo.getCustomTextRect(itemIndex, nodePosition, arrayStyle);
			}
			shape.setCustomizedTextRect(customTextRect);

			// 特定布局下按节点位置设置文本区域
			if (nodePosition == 1) {
				ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(shape);
				if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 30) {
					int employeeCount = jalsaLio.getEmployeeCount();
					if (shape.getEmployeeCount() == 0) {
						if (itemIndex == employeeCount - 1) {
							shape.setCustomizedTextRect(new int[] { 0, 0, 0x5460, 0x5460 });
						} else {
							shape.setCustomizedTextRect(new int[] { 0, 0x1D87, 0x5460, 0x5460 });
						}
					} else {
						if (itemIndex == employeeCount - 1) {
							shape.setCustomizedTextRect(new int[] { 0, 0, 0x5460, 0x2D90 });
						} else {
							shape.setCustomizedTextRect(new int[] { 0, 0x36C2, 0x5460, 0x5460 });
						}
					}
				}
			}

			// 对图形进行布局
			layoutInfo.applyLayoutProperties(itemIndex, nodePosition, arrayStyle, shape);

			// isContained decides both the text index branch and whether the JalsaLio data is
			// marked dirty at the end.
			boolean isContained = LeaderResolver.shouldContainObject(layoutInfo.getJalsaLio(), shape);

			int textAttRow = shape.getTextAttRow();
			int textAttLib = shape.getTextAttLib();

			// 设置文本级别
			boolean levelChanged = shape.hasJalsaLioChange(6);
			if ((flags & 0x20) != 0 ? !levelChanged : isApply || !levelChanged) {
				if (isDefaultMode) {
					textAttLib = CellAttributes.setTextLevel(shareAttLib, textAttRow, textAttLib, layoutInfo.getTextLevel(itemIndex, nodePosition, 0));
					shape.setTextAttLib(textAttLib);
				}
			}

			// 设置文本偏移
			boolean offsetChanged = shape.hasJalsaLioChange(7);
			if ((flags & 0x20) != 0 ? !offsetChanged : isApply || !offsetChanged) {
				if (isDefaultMode) {
					textAttLib = CellAttributes.setTextOffset(shareAttLib, textAttRow, textAttLib, layoutInfo.getTextOffset(itemIndex, nodePosition, 0));
					shape.setTextAttLib(textAttLib);
				}
			}

			// 设置文本模式
			boolean modeChanged = LayoutRules.isFlagSet(cellMask, 9);
			if ((flags & 0x20) != 0 ? !modeChanged : isApply || !modeChanged) {
				// The text mode is also left alone when 0x2, 0x10 or 0x4 is set.
				if ((flags & 2) == 0 && (flags & 0x10) == 0 && (flags & 0x4) == 0) {
					if (isDefaultMode) {
						int mode = layoutInfo.getTextMode(itemIndex, nodePosition, 0);
						textAttLib = CellAttributes.setMode(shareAttLib, textAttRow, textAttLib, mode);
						shape.setTextAttLib(textAttLib);
					}
				}
			}

            CaretState defaultCaret = null;
            if (mediator != null) {
                // The cast requires the mediator to be a ShapeController. With an undo edit, the
                // default caret state is set to 2 before applyObjectStyle and handed to
                // appendPendingUndo after it.
                defaultCaret = ((ShapeController) mediator).getDefaultLayoutInfo();
            }
            if (undoEdit != null && defaultCaret != null) {
                defaultCaret.setState(2);
            }
            
            applyObjectStyle(layoutInfo, flags, shape, layoutId, itemIndex, nodePosition, arrayStyle);

            if (undoEdit != null) {
                LayoutRules.appendPendingUndo(undoEdit, defaultCaret);
            }

            doc.api.jalsalio.model.JalsaLioData jalsaLioData = (doc.api.jalsalio.model.JalsaLioData) shape.getDataByPointer();

            // Shapes that are not node type 4 keep the text attributes built above. The text index
            // and margin logic applies only to node type 4, or to shapes that are contained and
            // have JalsaLio data.
            if (shape.getJalsaLio_NodeType() != 4 && (!isContained || jalsaLioData == null)) {
                shape.setTextAttLib(textAttLib);
            } else {
                boolean indexChanged = LayoutRules.isFlagSet(cellMask, 4);
                if ((flags & 0x20) != 0 ? !indexChanged : isApply || !indexChanged) {
                    if ((flags & 0x10) == 0 && (flags & 0x2) == 0) {
                        ISolidObject parentShape = (ISolidObject) parentObject.getParentObject();
                        // Under a type-6 JalsaLio parent, nodes past position 1 always resolve
                        // their text index as reversed. Other nodes are reversed only when flipped
                        // or reversed.
                        if (parentShape != null && parentShape.isJalsaLioCan() && parentShape.getJalsaLio_Type() == 6 && nodePosition > 1) {
                            // A result of -1 from resolveTextIndex leaves the text index
                            // unchanged, in both branches.
                            int txtIndex = layoutInfo.resolveTextIndex(itemIndex, nodePosition, layoutId, true);
                            if (txtIndex != -1) {
                                textAttLib = CellAttributes.setIndex(shareAttLib, textAttRow, textAttLib, txtIndex);
                            }
                        } else {
                            int txtIndex = layoutInfo.resolveTextIndex(itemIndex, nodePosition, layoutId, shape.isFlipped() || shape.isReversed());
                            if (txtIndex != -1) {
                                textAttLib = CellAttributes.setIndex(shareAttLib, textAttRow, textAttLib, txtIndex);
                            }
                        }
                        shape.setTextAttLib(textAttLib);
                    }
                }

                // Bit 0x8 replaces the margin step with the helper's applyTextStyle.
                if ((flags & 0x8) != 0) {
                    layoutInfo.applyTextStyle(shape, itemIndex, nodePosition, arrayStyle);
                } else {
                    // Margins are written when flags is positive or cellMask bit 11 is clear. When
                    // all four margins from the helper are negative, attribute -623 is removed
                    // first, and the values are then passed to setBounds as they are.
                    if (flags > 0 || !LayoutRules.isFlagSet(cellMask, 11)) {
                        int textLib = shape.getTextAttLib();
                        float[] textBounds = layoutInfo.getTextMargins(itemIndex, nodePosition, arrayStyle);
                        if (textBounds[0] < 0 && textBounds[1] < 0 && textBounds[2] < 0 && textBounds[3] < 0) {
                            textLib = shareAttLib.removeAttr(textAttRow, textLib, -623);
                        }
                        shape.setTextAttLib(CellAttributes.setBounds(shareAttLib, textAttRow, textLib, textBounds[0], textBounds[1], textBounds[2], textBounds[3]));
                    }
                }
            }

            // The JalsaLio data is marked dirty only for contained shapes, so it is rebuilt from
            // the new attributes.
            if (isContained && jalsaLioData != null) {
                jalsaLioData.markDirty();
            }
        } finally {
            shape.setJalsaLioLayoutChanged(isTextChanged);
        }
    }

    /**
     * Clears the begin arrow and sets the end arrow by layout: size 7 with style 2 for types 60
     * and 76, size 7 with style 0 for type 83, and size 0 with style 0 for all others.
     */
    private static void applyArrowStyle(int jalsaLioType, IBaseShape baseShape) {
		baseShape.setBeginArrowStyle(0);
		switch (jalsaLioType) {
			case 60:
			case 76:
				baseShape.setEndArrowSize(7);
				baseShape.setEndArrowStyle(2);
				break;
			case 83:
				baseShape.setEndArrowSize(7);
				baseShape.setEndArrowStyle(0);
				break;
			default:
				baseShape.setEndArrowSize(0);
				baseShape.setEndArrowStyle(0);
				break;
		}
	}

	// Adds or removes the child and assistant nodes that the JalsaLio layout type needs.
	protected static void adjustJalsaLioNodes(JalsaLioShape jalsaLio, BarcodeEditCommand edit, IShapeMediator mediator, DialogConfig config) {
		ISolidObject[] employees = jalsaLio.getEmployeeObjects();
		int employeeCount = employees == null ? 0 : employees.length;
		int type = jalsaLio.getJalsaLio_Type();
		// With no employees only type 121 does work: each shape-level assistant is filled through
		// applyNodeFill and its four attributes are set to 100000, 100000, 0 and 0, the same reset
		// applied further down to assistants beyond the employee count.
		if(employeeCount < 1) {
			if(type == 121) {
				ActionTarget target = new ActionTarget(jalsaLio);
				ISolidObject[] assists = jalsaLio.getAssistObjects();
				int assistCount = assists != null ? assists.length : 0;

				for(int i = 0; i < assistCount; ++i) {
					ISolidObject assist = assists[i];
					applyNodeFill(mediator, assists[i], target, edit);
					JalsaLioLayout2.setPrimaryAttr(assist, 100000);
					JalsaLioLayout2.setSecondaryAttr(assist, 100000);
					JalsaLioLayout2.setTertiaryAttr(assist, 0);
					JalsaLioLayout2.setQuaternaryAttr(assist, 0);
				}
			}

		} else {
			// The mediator is set on config before any case runs; sheet and masterLibs feed every
			// new ShapeObject created below.
			config.setMediator(mediator);
			DoorData sheet = jalsaLio.getCellObjectSheet();
			int[] masterLibs = mediator == null ? null : mediator.getActiveMasterLibs();
			switch(type) {
			case 4:
				// Type 4 works on level-3 nodes only, and only with a mediator: each node for
				// which getClipItem returns an item is cloned with LeaderResolver.cloneNode, and
				// the item is applied to the clone.
				if(mediator != null) {
					for(int i = 0; i < employeeCount; ++i) {
						ISolidObject[] children = employees[i].getEmployeeObjects();
						int childCount = children == null ? 0 : children.length;

						for(int j = 0; j < childCount; ++j) {
							ISolidObject[] grandChildren = children[j].getEmployeeObjects();
							int grandCount = grandChildren == null ? 0 : grandChildren.length;

							for(int m = 0; m < grandCount; ++m) {
								ClipItem item = ChartPreviewModel.getClipItem(type, grandChildren[m], true, mediator, 1, employeeCount);
								ISolidObject node = null;
								if(item != null) {
									node = LeaderResolver.cloneNode(jalsaLio, grandChildren[m], false, edit, false, 1, mediator, config, null);
								}
								if(node != null && item != null) {
									config.applyClipItem(type, node, item, employeeCount, -1, 4);
								}
							}
						}
					}
				}
				break;
			case 14: {
				ISolidObject last = employees[employeeCount - 1];
				ISolidObject[] children = last.getEmployeeObjects();
				int childCount = children == null ? 0 : children.length;
				// The last employee is given a second child, created with shape type 127 and
				// listed after the existing one; if it already has exactly one child whose node
				// type is not 4, nothing is added. The layers are reordered whether or not a child
				// was added.
				boolean addChild = childCount < 2;
				if(addChild && childCount == 1 && children[0].getJalsaLio_NodeType() != 4) {
					addChild = false;
				}
				if(addChild) {
					ISolidObject child = new ShapeObject(sheet, 1, 127, masterLibs, mediator, 0);
					config.addObject(jalsaLio, child, edit, 7);
					child.setLeader(last.getColumnNumber());
					config.setEmployees(edit, last,
							childCount == 0 ? new int[] { child.getColumnNumber() }
							: new int[] { children[0].getColumnNumber(), child.getColumnNumber() });
				}
				arrangeLayersType14(jalsaLio, edit);
				break;
			}
			case 35:
			case 47:
			case 87: {
				// Only type 35 adds assistants; all three types clone their level-2 nodes with
				// clip items, as type 4 does one level lower.
				boolean withAssist = type == 35;

				for(int i = 0; i < employeeCount; ++i) {
					ISolidObject[] children = employees[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;

					for(int j = 0; j < childCount; ++j) {
						ClipItem item = ChartPreviewModel.getClipItem(type, children[j], true, mediator, 1, employeeCount);
						ISolidObject node = null;
						if(item != null) {
							node = LeaderResolver.cloneNode(jalsaLio, children[j], false, edit, false, 1, mediator, config, null);
						}

						if(node != null && item != null) {
							config.applyClipItem(type, node, item, employeeCount, -1, 4);
						}
					}

					int assistCount = employees[i].getAssistCount();
					// An employee with exactly one assistant gets a second one, inserted at the
					// first one's layer and listed after it. Then the employee's last child, or
					// that child's own last child when it has any, receives an assistant if it has
					// none.
					if(withAssist && assistCount == 1) {
						int[] assistIds = new int[2];
						ISolidObject assist = employees[i].getAssistObjects()[0];
						assistIds[0] = assist.getColumnNumber();
						int layer = jalsaLio.getLayer(assist);
						ISolidObject added = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, added, layer, edit, 7);
						added.setLeader(employees[i].getColumnNumber());
						assistIds[1] = added.getColumnNumber();
						config.setAssists(edit, employees[i], assistIds);
						if(childCount > 0) {
							ISolidObject lastChild = children[childCount - 1];
							int lastChildCount = lastChild.getEmployeeCount();
							if(lastChildCount > 0) {
								lastChild = lastChild.getEmployeeObjects()[lastChildCount - 1];
							}

							if(lastChild.getAssistCount() == 0) {
								int lastLayer = jalsaLio.getLayer(lastChild);
								ISolidObject lastAssist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
								config.insertObject(jalsaLio, lastAssist, lastLayer, edit, 7);
								lastAssist.setLeader(lastChild.getColumnNumber());
								config.setAssists(edit, lastChild, new int[] { lastAssist.getColumnNumber() });
							}
						}
					}
				}
				break;
			}
			case 37:
			case 55:
			case 56:
			case 59:
			case 60:
			case 61:
			case 65:
			case 66:
			case 67: {
				ISolidObject last = employees[employeeCount - 1];
				// The last employee gets one child only when it has none. Its layer is
				// employeeCount - 1 for type 56, the last employee's own layer for type 61, and
				// one above that layer for the other types.
				if(last.getEmployeeCount() == 0) {
					int shapeType = ActionTarget.getShapeType(type, employeeCount - 1, 1, 0, employeeCount);
					ISolidObject child = new ShapeObject(sheet, 1, shapeType, masterLibs, mediator, 0);
					int layer;
					if(type == 56) {
						layer = employeeCount - 1;
					} else {
						int offset = type == 61 ? 0 : 1;
						layer = jalsaLio.getLayer(last) + offset;
					}

					config.insertObject(jalsaLio, child, layer, edit, 6);
					child.setLeader(last.getColumnNumber());
					config.setEmployees(edit, last, new int[] { child.getColumnNumber() });
				}
				break;
			}
			case 38:
			case 39:
			case 40:
			case 41:
			case 42: {
				ISolidObject last = employees[employeeCount - 1];
				ISolidObject[] children = last.getEmployeeObjects();
				int childCount = children == null ? 0 : children.length;
				// The last employee is filled up to two children; for type 39, a single existing
				// child whose node type is not 4 stops the add.
				boolean addChild = childCount < 2;
				if(addChild && type == 39 && childCount == 1 && children[0].getJalsaLio_NodeType() != 4) {
					addChild = false;
				}

				if(addChild) {
					// Layer offsets from the last employee are +2 for type 40, 0 for 39, -1 for 42
					// and +1 for 38 and 41; type 41 passes 6 to insertObject and the others pass
					// 7.
					int offset = type == 40 ? 2 : type == 39 ? 0 : type == 42 ? -1 : 1;
					int layer = jalsaLio.getLayer(last) + offset;
					int shapeType = ActionTarget.getShapeType(type, employeeCount - 1, 1, 0, employeeCount);
					int flag = type == 41 ? 6 : 7;
					ISolidObject child = new ShapeObject(sheet, 1, shapeType, masterLibs, mediator, 0);
					config.insertObject(jalsaLio, child, layer, edit, flag);
					child.setLeader(last.getColumnNumber());
					// Types 39 and 42 list the new child before the existing one; the other types
					// list it after.
					if(childCount == 0) {
						config.setEmployees(edit, last, new int[] { child.getColumnNumber() });
					} else if(type != 39 && type != 42) {
						config.setEmployees(edit, last, new int[] { children[0].getColumnNumber(), child.getColumnNumber() });
					} else {
						config.setEmployees(edit, last, new int[] { child.getColumnNumber(), children[0].getColumnNumber() });
					}
				}
				break;
			}
			case 52: {
				ISolidObject last = employees[employeeCount - 1];
				int childCount = last.getEmployeeCount();
				if(childCount > 0) {
					ISolidObject[] children = last.getEmployeeObjects();

					for(int i = 0; i < childCount; ++i) {
						int grandCount = children[i].getEmployeeCount();
						// Each child of the last employee is topped up to four children of shape
						// type 20, with existing ids kept first. Example: with one existing child,
						// three new ones fill ids[1] to ids[3].
						if(grandCount < 4) {
							int[] ids = new int[4];
							if(grandCount > 0) {
								System.arraycopy(children[i].getEmployee(), 0, ids, 0, grandCount);
							}

							for(int j = grandCount; j < 4; ++j) {
								ISolidObject child = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
								config.addObject(jalsaLio, child, edit, 8);
								ids[j] = child.getColumnNumber();
								child.setLeader(children[i].getColumnNumber());
							}

							config.setEmployees(edit, children[i], ids);
						}
					}
				}
				break;
			}
			case 53: {
				// Only the first three employees are handled. Employees 0 and 1 each get two
				// assistants of shape type 742 when they have none, and employee 2 loses any
				// assistants, with the removal added to the edit.
				int count = Math.min(3, employeeCount);
				for(int i = 0; i < count; ++i) {
					int assistCount = employees[i].getAssistCount();
					if(i < 2 && assistCount < 1) {
						int[] ids = new int[2];
						ISolidObject[] added = new ISolidObject[2];

						for(int j = 0; j < 2; ++j) {
							added[j] = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
							config.addObject(jalsaLio, added[j], edit, 8);
							ids[j] = added[j].getColumnNumber();
							added[j].setLeader(employees[i].getColumnNumber());
						}

						config.setAssists(edit, employees[i], ids);
					} else if(i > 1 && assistCount > 0) {
						ISolidObject[] assists = employees[i].getAssistObjects();
						if(assists != null) {
							ActionList removed = jalsaLio.removeObjects(assists, 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}

							config.setAssists(edit, employees[i], null);
						}
					}

					int childCount = employees[i].getEmployeeCount();
					if(i == 0 && childCount > 0) {
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							// wanted is the grandchild count per child of employee 0: children 0
							// and 3 keep 2, child 1 keeps 1, and every other child keeps none.
							// Surplus grandchildren are removed from the end and missing ones are
							// appended with shape type 3, existing ids first.
							int wanted = i > 0 ? 0 : (j != 0 && j != 3 ? (j == 1 ? 1 : 0) : 2);
							int grandCount = children[j].getEmployeeCount();
							if(wanted == 0) {
								if(grandCount > 0) {
									ActionList removed = jalsaLio.removeObjects(children[j].getEmployeeObjects(), 0);
									if(edit != null && removed != null) {
										edit.addEdit(removed);
									}

									config.setEmployees(edit, children[j], null);
								}
							} else if(grandCount < wanted) {
								int[] ids = new int[wanted];
								if(grandCount > 0) {
									System.arraycopy(children[j].getEmployee(), 0, ids, 0, grandCount);
								}

								for(int m = grandCount; m < wanted; ++m) {
									ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
									config.addObject(jalsaLio, child, edit, 7);
									ids[m] = child.getColumnNumber();
									child.setLeader(children[j].getColumnNumber());
								}

								config.setEmployees(edit, children[j], ids);
							} else if(grandCount > wanted) {
								ISolidObject[] grandChildren = children[j].getEmployeeObjects();
								int[] ids = new int[wanted];
								System.arraycopy(children[j].getEmployee(), 0, ids, 0, wanted);

								for(int m = wanted; m < grandCount; ++m) {
									ActionList removed = jalsaLio.removeObject(grandChildren[m], 0);
									if(edit != null && removed != null) {
										edit.addEdit(removed);
									}
								}

								config.setEmployees(edit, children[j], ids);
							}
						}
					} else if(i == 1 && childCount > 0) {
						// Employee 1's children lose all their own children before
						// splitEmployeeItems runs on it.
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							if(children[j].getEmployeeCount() > 0) {
								ActionList removed = jalsaLio.removeObjects(children[j].getEmployeeObjects(), 0);
								if(edit != null && removed != null) {
									edit.addEdit(removed);
								}

								config.setEmployees(edit, children[j], null);
							}
						}

						splitEmployeeItems(jalsaLio, mediator, edit, config, employees[i], employeeCount, 1);
					} else if(i == 2 && childCount > 1) {
						// For employee 2, mergeEmployeeObjects runs only when it has more than one
						// child.
						mergeEmployeeObjects(jalsaLio, mediator, edit, config, employees[i], employeeCount, 1);
					}
				}

				// The layers are reordered after every node change above, so
				// arrangeThreeBranchLayers reads the final children and assistants.
				arrangeThreeBranchLayers(jalsaLio, edit);
				break;
			}
			case 54: {
				ISolidObject first = employees[0];
				int assistCount = first.getAssistCount();
				int columnNumber = first.getColumnNumber();
				if(assistCount < 1) {
					// When the first employee has no assistants, it gets 18, inserted at
					// consecutive layers starting one above its own layer plus its child count.
					// Example: at layer 2 with 3 children, they take layers 6 to 23.
					int layer = jalsaLio.getLayer(first) + first.getEmployeeCount() + 1;
					int[] ids = new int[18];

					for(int i = 0; i < 18; ++i) {
						ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, assist, layer + i, edit, 6);
						assist.setLeader(columnNumber);
						ids[i] = assist.getColumnNumber();
					}

					config.setAssists(edit, first, ids);
				}
				break;
			}
			case 64: {
				int count = Math.min(3, employeeCount);
				for(int i = 0; i < count; ++i) {
					// Each of the first three employees without children gets one of shape type 3,
					// inserted at layer i + 1.
					if(employees[i].getEmployeeCount() < 1) {
						ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, child, i + 1, edit, 7);
						child.setLeader(employees[i].getColumnNumber());
						config.setEmployees(edit, employees[i], new int[] { child.getColumnNumber() });
					}
				}
				break;
			}
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
			case 95:
			case 96:
				// Types 90 and 91 ask arrangeEmployeeLayers for reversed paint order; the other
				// types here use the normal order.
				arrangeEmployeeLayers(jalsaLio, edit, type == 91 || type == 90);
				break;
			case 99:
				for(int i = 0; i < employeeCount; ++i) {
					int childCount = employees[i].getEmployeeCount();
					if(childCount > 0) {
						// Each employee with children gets assistant mode 5 when it has more than
						// four children and 6 otherwise. Its children get modes by index: 2 for j
						// = 0 and 4, 3 for j = 1, 1 for j = 2 and 3, and 0 above 4;
						// adjustAssistObjects applies each mode.
						int mode = childCount > 4 ? 5 : 6;
						adjustAssistObjects(jalsaLio, edit, mediator, config, employees[i], mode, sheet, masterLibs);
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							int childMode = j == 1 ? 3 : (j != 0 && j != 4 ? (j > 4 ? 0 : 1) : 2);
							adjustAssistObjects(jalsaLio, edit, mediator, config, children[j], childMode, sheet, masterLibs);
						}
					}
				}
				break;
			case 101: {
				int assistCount = jalsaLio.getAssistCount();
				// The shape must end up with two shape-level assistants. An existing first one is
				// kept, or one of shape type 722 is inserted at layer 0, and one of shape type 20
				// is always added at layer 1; these match the level-0 codes computeLayerCode gives
				// type 101.
				if(assistCount < 2) {
					int[] ids = new int[2];
					ISolidObject first;
					if(assistCount == 0) {
						first = new ShapeObject(sheet, 1, 722, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, first, 0, edit, 7);
						first.setLeader(jalsaLio.getColumnNumber());
					} else {
						first = jalsaLio.getAssistObjects()[0];
					}

					ids[0] = first.getColumnNumber();
					ISolidObject second = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
					config.insertObject(jalsaLio, second, 1, edit, 7);
					second.setLeader(jalsaLio.getColumnNumber());
					ids[1] = second.getColumnNumber();
					config.setAssists(edit, jalsaLio, ids);
				}
				break;
			}
			case 121: {
				// At most five top-level employees take part, and limit is also the number of
				// shape-level assistants whose children are trimmed or filled.
				int limit = employeeCount > 5 ? 5 : employeeCount;
				ISolidObject[] assists = jalsaLio.getAssistObjects();
				int assistCount = assists == null ? 0 : assists.length;

				// the assistant at index i keeps exactly i + 1 children
				for(int i = 0; i < limit; ++i) {
					ISolidObject[] children = assists[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;
					if(childCount < i + 1) {
						// Missing children are appended after the existing ids and inserted at
						// consecutive layers above the assistant; surplus children past i + 1 are
						// removed, and the list is cut to the first i + 1 ids.
						int[] ids = new int[i + 1];
						if(childCount > 0) {
							System.arraycopy(assists[i].getEmployee(), 0, ids, 0, childCount);
						}

						int layer = jalsaLio.getLayer(assists[i]);

						for(int j = childCount; j < i + 1; ++j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer + j + 1, edit, 7);
							ids[j] = child.getColumnNumber();
							child.setLeader(assists[i].getColumnNumber());
						}

						config.setEmployees(edit, assists[i], ids);
					} else if(childCount > i + 1) {
						int[] ids = new int[i + 1];
						System.arraycopy(assists[i].getEmployee(), 0, ids, 0, i + 1);

						for(int j = i + 1; j < childCount; ++j) {
							ActionList removed = jalsaLio.removeObject(children[j], 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}
						}

						config.setEmployees(edit, assists[i], ids);
					}
				}

				// Shape-level assistants are topped up to five. Every new assistant is inserted at
				// the same computed layer, and the one at index i gets i + 1 children of shape
				// type 3 in the layers above it, so the fourth and fifth get 4 and 5 children.
				if(assistCount < 5) {
					int columnNumber = jalsaLio.getColumnNumber();
					int[] assistIds = jalsaLio.getAssist();
					int[] ids = new int[5];
					System.arraycopy(assistIds, 0, ids, 0, assistCount);
					int layer = jalsaLio.getLayer(assists[assistCount - 1]) + assistCount + 1;

					for(int i = assistCount; i < 5; ++i) {
						ISolidObject assist = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, assist, layer, edit, 5);
						assist.setLeader(columnNumber);
						ids[i] = assist.getColumnNumber();
						int[] childIds = new int[i + 1];

						for(int j = 0; j < i + 1; ++j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer + 1 + j, edit, 7);
							childIds[j] = child.getColumnNumber();
							child.setLeader(ids[i]);
						}

						config.setEmployees(edit, assist, childIds);
					}

					config.setAssists(edit, jalsaLio, ids);
				}

				// the employee at index i keeps exactly i + 1 children
				for(int i = 0; i < limit; ++i) {
					int[] childIds = employees[i].getEmployee();
					int childCount = childIds == null ? 0 : childIds.length;
					// Each employee i is trimmed or filled to i + 1 children. New children are
					// created from the highest missing index down, and all are inserted at the
					// layer just above the last existing child.
					int wanted = i + 1;
					if(childCount > wanted) {
						int[] ids = new int[wanted];
						System.arraycopy(childIds, 0, ids, 0, wanted);
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = wanted; j < childCount; ++j) {
							ActionList removed = jalsaLio.removeObject(children[j], 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}
						}

						config.setEmployees(edit, employees[i], ids);
					} else if(childCount < wanted) {
						int[] ids = new int[wanted];
						System.arraycopy(childIds, 0, ids, 0, childCount);
						int layer = jalsaLio.getLayer(employees[i].getEmployeeObjects()[childCount - 1]) + 1;

						for(int j = wanted - 1; j >= childCount; --j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer, edit, 7);
							child.setLeader(employees[i].getColumnNumber());
							ids[j] = child.getColumnNumber();
						}

						config.setEmployees(edit, employees[i], ids);
					}
				}

				// When fewer than five employees exist, the assistants from index limit up to the
				// fifth get the same reset as in the no-employee case.
				if(limit < 5) {
					ActionTarget target = new ActionTarget(jalsaLio);
					int end = Math.min(5, assistCount);

					for(int i = limit; i < end; ++i) {
						ISolidObject assist = assists[i];
						applyNodeFill(mediator, assists[i], target, edit);
						JalsaLioLayout2.setPrimaryAttr(assist, 100000);
						JalsaLioLayout2.setSecondaryAttr(assist, 100000);
						JalsaLioLayout2.setTertiaryAttr(assist, 0);
						JalsaLioLayout2.setQuaternaryAttr(assist, 0);
					}
				}
				break;
			}
			default:
				break;
			}

		}
	}

	/**
	 * 类型53的SmartArt的图形层次调整
	 */
	protected static void arrangeThreeBranchLayers(JalsaLioShape jalsaLio, CompoundEdit undoList) {
		int layoutType = jalsaLio.getJalsaLio_Type();
		if (layoutType != 53) {
			return;
		}
		int itemCount = jalsaLio.getEmployeeCount();
		itemCount = Math.min(3, itemCount);
		if (itemCount < 1) {
			return;
		}
		// index counts up from layer 0, so objects are placed bottom to top: all assistants of the
		// first three employees, then employees 1 and 2, employee 1's children, and employee 0's
		// children each followed by their own children. Employee 2's children come next, and
		// employee 0 goes last, on top.
		int index = 0, assistCount;
		ISolidObject[] employee = jalsaLio.getEmployeeObjects();
		ISolidObject[] item = new ISolidObject[itemCount];
		for (int i = 0; i < itemCount; i++) {
			item[i] = employee[i];
			ISolidObject[] assist = item[i].getAssistObjects();
			int assistLen = assist == null ? 0 : assist.length;
			for (int j = 0; j < assistLen; j++) {
				moveObjectToLayer(jalsaLio, assist[j], undoList, index++);
			}
		}
		if (itemCount > 1) {
			moveObjectToLayer(jalsaLio, item[1], undoList, index++);
			if (itemCount > 2) {
				moveObjectToLayer(jalsaLio, item[2], undoList, index++);
			}
			ISolidObject[] lookAssist = item[1].getEmployeeObjects();
			assistCount = lookAssist == null ? 0 : lookAssist.length;
			for (int i = 0; i < assistCount; i++) {
				moveObjectToLayer(jalsaLio, lookAssist[i], undoList, index++);
			}
		}
		ISolidObject[] lookAssist = item[0].getEmployeeObjects();
		assistCount = lookAssist == null ? 0 : lookAssist.length;
		for (int i = 0; i < assistCount; i++) {
			moveObjectToLayer(jalsaLio, lookAssist[i], undoList, index++);
			ISolidObject[] subAssist = lookAssist[i].getEmployeeObjects();
			int subAssistCount = subAssist == null ? 0 : subAssist.length;
			for (int j = 0; j < subAssistCount; j++) {
				moveObjectToLayer(jalsaLio, subAssist[j], undoList, index++);
			}
		}
		if (itemCount > 2) {
			lookAssist = item[2].getEmployeeObjects();
			assistCount = lookAssist == null ? 0 : lookAssist.length;
			for (int i = 0; i < assistCount; i++) {
				moveObjectToLayer(jalsaLio, lookAssist[i], undoList, index++);
			}
		}
		moveObjectToLayer(jalsaLio, item[0], undoList, index++);
	}

	private static void moveObjectToLayer(JalsaLioShape artShape, ISolidObject object, CompoundEdit undo, int targetLayer) {
		int currentLayer = artShape.getLayer(object);
		if (targetLayer != currentLayer) {
			// The shift distance is the gap between target and current layer, upward when the
			// target is higher; example: current 5 and target 2 shift down by 3. An unchanged
			// layer or a null action adds nothing to undo.
			ActionList action = artShape.shiftLayer(object, targetLayer > currentLayer ? true : false, Math.abs(targetLayer - currentLayer));
			if (undo != null && action != null) {
				undo.add(action);
			}
		}
	}

	/**
	 * 类型14的SmartArt的图形层次调整
	 */
	protected static void arrangeLayersType14(JalsaLioShape jalsaLio, CompoundEdit undo) {
		int layoutType = jalsaLio.getJalsaLio_Type();
		if (layoutType != 14) {
			return;
		}
		ISolidObject[] employee;
		int index = 0;
		int itemCount = jalsaLio.getEmployeeCount();
		if (itemCount < 1) {
			return;
		}
		employee = jalsaLio.getEmployeeObjects();
		// Order per employee: the employee, then its first child if it has more than one, then the
		// previous employee's last child, with the final employee's own last child placed last.
		// Example with two employees of two children each: e0, e0's first, e1, e1's first, e0's
		// last, e1's last take layers 0 to 5.
		for (int i = 0; i < itemCount; i++) {
			moveObjectToLayer(jalsaLio, employee[i], undo, index++);
			ISolidObject[] item = employee[i].getEmployeeObjects();
			int itemNum = item.length;
			if (itemNum > 1) {
				moveObjectToLayer(jalsaLio, item[0], undo, index++);
			}
			if (i > 0) {// 前一个员工的最后一个子图形
				ISolidObject[] prevItem = employee[i - 1].getEmployeeObjects();
				moveObjectToLayer(jalsaLio, prevItem[prevItem.length - 1], undo, index++);
			}
			if (i == itemCount - 1) {
				moveObjectToLayer(jalsaLio, item[itemNum - 1], undo, index++);
			}
		}
	}

	/**
	 * SmartArt的图形的层次调整
	 */
	protected static void arrangeEmployeeLayers(JalsaLioShape jalsaLio, CompoundEdit undo, boolean reversePaintOrder) {
		int itemCount = jalsaLio.getEmployeeCount();
		if (itemCount < 1) {
			return;
		}
		ISolidObject[] employee = jalsaLio.getEmployeeObjects();
		int index = 0;
		ISolidObject connector;
		for (int i = 0; i < itemCount; i++) {
			// For each employee, the object findChildByTarget returns for it goes first; then
			// processEmployeeTree places each child's subtree, and its return value becomes the
			// next layer index.
			if ((connector = JalsaLioLayout2.findChildByTarget(jalsaLio, employee[i], true, reversePaintOrder)) != null) {
				moveObjectToLayer(jalsaLio, connector, undo, index++);
			}
			int subCount = employee[i].getEmployeeCount();
			if (subCount > 0) {
				ISolidObject[] sub = employee[i].getEmployeeObjects();
				for (int j = 0; j < subCount; j++) {
					index = processEmployeeTree(jalsaLio, undo, sub[j], index, reversePaintOrder);
				}
			}
		}
		// resetChildLayoutTypes acts only for types 88 and 90.
		resetChildLayoutTypes(jalsaLio, undo, employee);
	}

	/**
	 * 类型88、90的SmartArt重置各员工下级图形的布局类型
	 */
	private static void resetChildLayoutTypes(JalsaLioShape jalsaLio, CompoundEdit undo, ISolidObject[] employee) {
		int type = jalsaLio.getJalsaLio_Type();
		if (type != 88 && type != 90) {
			return;
		}
		int count = employee == null ? 0 : employee.length;
		if (count < 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// The walk starts at each employee's children, so the employees themselves keep their
			// layout type.
			ISolidObject[] firstEmployees = employee[i].getEmployeeObjects();
			int childCount = firstEmployees == null ? 0 : firstEmployees.length;
			for (int j = 0; j < childCount; j++) {
				resetJalsaLioLayoutType(firstEmployees[j]);
			}
		}
	}

	private static void resetJalsaLioLayoutType(ISolidObject shape) {
		ISolidObject[] childs = shape.getEmployeeObjects();
		int count = childs == null ? 0 : childs.length;
		// A shape without a recorded layout change gets layout type 0 when any child has children
		// of its own and 3 otherwise. The layout-changed mark is set only around the setter call
		// and is left false after it, and the recursion then visits all children whether or not
		// this shape was reset.
		if (!shape.hasJalsaLioChangeLayout()) {
			boolean hasChild = false;
			for (int i = 0; i < count; i++) {
				if (childs[i].getEmployeeCount() > 0) {
					hasChild = true;
					break;
				}
			}
			((ShapeObject) shape).setJalsaLioLayoutChanged(true);
			shape.setJalsaLioLayoutType(hasChild ? 0 : 3);
			((ShapeObject) shape).setJalsaLioLayoutChanged(false);
		}
		for (int j = 0; j < count; j++) {
			resetJalsaLioLayoutType(childs[j]);
		}
	}

	/**
	 * 图形按照存储顺序进行排列
	 */
	protected static void arrangeChildrenInOrder(JalsaLioShape jalsaLio, CompoundEdit undo, ISolidObject[] childs, boolean reverseLayerOrder) {
		int itemCount = childs == null ? 0 : childs.length;
		if (itemCount < 1) {
			return;
		}
		// With more than four children, pairs 1 and 4, then 2 and 3, swap their first child: each
		// child is relinked to the other parent and each parent's child list becomes that single
		// id. A ShapeTypeSwapAction is added to undo before every change.
		boolean continuousOrderIncrease = itemCount > 4;
		int index = 0;
		if (continuousOrderIncrease) {
			for (int i = 1; i < 3; i++) {
				ISolidObject item1 = childs[i].getEmployeeObjects()[0];
				ISolidObject item2 = childs[5 - i].getEmployeeObjects()[0];
				undo.add(new ShapeTypeSwapAction(item1));
				item1.setLeader(childs[5 - i].getColumnNumber());
				undo.add(new ShapeTypeSwapAction(childs[5 - i]));
				childs[5 - i].setEmployee(new int[] { item1.getColumnNumber() });
				undo.add(new ShapeTypeSwapAction(item2));
				item2.setLeader(childs[i].getColumnNumber());
				undo.add(new ShapeTypeSwapAction(childs[i]));
				childs[i].setEmployee(new int[] { item2.getColumnNumber() });
			}
			ISolidObject connector = childs[0].getEmployeeObjects()[0];
			moveObjectToLayer(jalsaLio, connector, undo, index++);
		}
		moveObjectToLayer(jalsaLio, childs[0], undo, index++);
		// Layers then rise from 0: child 0 first, children 1 to 4 in ascending order when
		// reverseLayerOrder is set and descending otherwise, then any from index 5 in order. With
		// more than four children, each child's first child sits right under it. Example: three
		// children without reverse give child 0, 2, 1 at layers 0, 1, 2.
		int channels = Math.min(5, itemCount);
		if (reverseLayerOrder) {
			for (int i = 1; i < channels; i++) {
				if (continuousOrderIncrease) {
					ISolidObject connector = childs[i].getEmployeeObjects()[0];
					moveObjectToLayer(jalsaLio, connector, undo, index++);
				}
				moveObjectToLayer(jalsaLio, childs[i], undo, index++);
			}
		} else {
			for (int i = channels - 1; i >= 1; i--) {
				if (continuousOrderIncrease) {
					ISolidObject connector = childs[i].getEmployeeObjects()[0];
					moveObjectToLayer(jalsaLio, connector, undo, index++);
				}
				moveObjectToLayer(jalsaLio, childs[i], undo, index++);
			}
		}
		for (int i = channels; i < itemCount; i++) {
			moveObjectToLayer(jalsaLio, childs[i], undo, index++);
		}
	}

	/**
	 * 获取当前活动的智能图形
	 *
	 * @param app 程序上下文
	 */
	public static JalsaLioShape findActiveJalsaLio(AppContext2 app) {
		// The cast requires the mediator to be a ShapeController; a null controller falls through
		// to the selection state.
		ShapeController controller = (ShapeController) app.getShapeMediator();
		// The controller's current canvas is preferred, and the view's selected JalsaLio canvas is
		// used only when that is null.
		ISolidObject object = controller == null ? null : controller.getCurrentCanvas();
		if (object == null) {
			object = app.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
		}
		// A non-JalsaLio object yields null instead of a failed cast.
		if (object == null || !object.isJalsaLio()) {
			return null;
		}
		return (JalsaLioShape) object;
	}

	protected static ISolidObject[] getVisibleChildren(JalsaLioShape jalsaLio) {
		ISolidObject[] employeeObjects = jalsaLio.getDirectChild();
		if (employeeObjects == null) {
			return null;
		}
		boolean isContinuousType = jalsaLio.getJalsaLio_Type() == 121; // 类型121不排除助手
		// For type 121 the assistant list is not read, so the direct children are returned
		// unfiltered, as the same array.
		int[] assistArr = isContinuousType ? null : jalsaLio.getAssist();
		int assistLen = assistArr == null ? 0 : assistArr.length;
		if (assistLen == 0) {
			return employeeObjects;
		}
		int itemShownCount = 0;
		int employeeLen = employeeObjects.length;
		boolean[] employeeShown = new boolean[employeeLen];
		// Direct children whose column number is in the assistant list are dropped, as are null
		// entries. Example: children with column numbers 4, 7 and 9 and assistants [7] give the
		// children 4 and 9; if every child is an assistant, null is returned.
		for (int i = 0; i < employeeLen; i++) {
			if (employeeObjects[i] == null) {
				continue;
			}
			boolean isAssist = false;
			int employeeIndex = employeeObjects[i].getColumnNumber();
			for (int j = 0; j < assistLen; j++) {
				if (assistArr[j] == employeeIndex) {
					isAssist = true;
					break;
				}
			}
			employeeShown[i] = !isAssist;
			if (employeeShown[i]) {
				itemShownCount++;
			}
		}
		if (itemShownCount < 1) {
			return null;
		}
		ISolidObject[] ret = new ISolidObject[itemShownCount];
		int index = 0;
		for (int i = 0; i < employeeLen; i++) {
			if (employeeObjects[i] == null || !employeeShown[i]) {
				continue;
			}
			ret[index++] = employeeObjects[i];
		}
		return ret;
	}

	/**
	 * 按布局类型、级别与位置返回图形的层次代码
	 */
	private static int computeLayerCode(int layoutType, int employeeCount, int employeeIndex, int itemLevel, int leaderIndex) {
		// Returns a shape type code, and any layout type not listed gets 1. Example: type 88 maps
		// position -1 to 34, positions of -3 or less to 744, and everything else to 1.
		switch (layoutType) {
			case 2:
				return itemLevel == 2 && leaderIndex == 0 ? 1 : 9;
			case 3:
				return itemLevel == 1 ? 1 : 2;
			case 4:
				return leaderIndex == -1 ? 20 : 1;
			case 5:
			case 6:
				return itemLevel > 1 ? 1 : 2;
			case 10:
				return itemLevel == 1 ? 1 : leaderIndex == 1 ? 3 : 721;
			case 11:
				return itemLevel > 1 ? 1 : 3;
			case 12:
				return itemLevel == 2 && leaderIndex == 0 ? 3 : itemLevel == 2 && leaderIndex == 1 ? 710 : 1;
			case 13:
				return itemLevel == 2 && leaderIndex == 0 ? 710 : itemLevel == 2 && leaderIndex == 1 ? 709 : 1;
			case 14:
				return itemLevel == 2 && leaderIndex == 1 ? 127 : 2;
			case 15:
			case 19:
			case 22:
			case 36:
			case 106:
				return 2;
			case 16:
				return itemLevel == 1 ? 721 : 2;
			case 17:
				return itemLevel == 0 ? 69 : itemLevel > 1 ? 3 : 2;
			case 21:
				return itemLevel == 1 ? 15 : 3;
			case 23:
				return itemLevel > 1 ? 721 : 2;
			case 24:
				return itemLevel > 1 ? 721 : 55;
			case 25:
				return itemLevel == 2 && leaderIndex < 7 ? 55 : 1;
			case 26:
				return itemLevel > 1 ? 13 : 2;
			case 27:
				return 119;
			case 30:
				// Top-level nodes get 79 except the last one, which gets 1 like the deeper nodes.
				return itemLevel > 1 ? 1 : employeeIndex == employeeCount - 1 ? 1 : 79;
			case 31:
				return itemLevel == 0 ? 739 : itemLevel > 1 ? 3 : 1;
			case 32:
				return itemLevel == 0 ? 5 : 2;
			case 33:
				return itemLevel == 2 && leaderIndex == 0 ? 709 : 1;
			case 34:
				return leaderIndex == -1 ? 34 : 2;
			case 35:
				return leaderIndex < 0 ? 3 : 1;
			case 37:
			case 55:
			case 59:
				return itemLevel == 1 ? 2 : 13;
			case 38:
				return itemLevel == 1 ? 1 : leaderIndex == 0 ? 714 : 5;
			case 39:
				return itemLevel == 1 ? 2 : leaderIndex == 0 ? 740 : 1;
			case 40:
				return leaderIndex == 0 ? 2 : 13;
			case 41:
				return leaderIndex == 0 ? 2 : 13;
			case 42:
				return itemLevel == 2 && leaderIndex == 0 ? 741 : 2;
			case 43:
			case 45:
				return itemLevel == 0 ? 13 : 2;
			case 44:
				return itemLevel > 1 ? 1 : 13;
			case 46:
				return itemLevel > 1 ? 13 : 3;
			case 47:
				if (itemLevel == 1) {
					return leaderIndex < 0 ? 23 : 1;
				}
				return leaderIndex < 0 ? 3 : 1;
			case 48:
				return itemLevel == 0 ? 94 : itemLevel == 1 ? 1 : 3;
			case 49:
				return itemLevel > 1 ? 1 : 55;
			case 50:
				return employeeIndex == 0 ? 15 : 55;
			case 51:
				return 55;
			case 52:
				return itemLevel == 1 ? 3 : leaderIndex < 4 ? 20 : 1;
			case 53:
				return leaderIndex < 0 ? 742 : itemLevel == 1 ? 1 : 3;
			case 54:
				if (itemLevel == 1) {
					return employeeIndex == employeeCount - 1 ? 3 : 1;
				}
				return leaderIndex == 0 ? 1 : leaderIndex == 1 ? 55 : 3;
			case 56:
				return itemLevel == 1 ? 2 : 67;
			case 57:
				return itemLevel == 3 ? 13 : 2;
			case 58:
				// Type 58 sends nodes below level 1 to computeAlternateLayerCode with the
				// top-level index and the total.
				return itemLevel == 1 ? 1 : computeAlternateLayerCode(employeeIndex, employeeCount);
			case 60:
				return itemLevel == 1 ? 1 : 34;
			case 61:
				return itemLevel == 2 ? 1 : 2;
			case 62:
				return itemLevel == 1 ? 2 : itemLevel == 2 && leaderIndex == 1 ? 1 : 3;
			case 63:
			case 64:
				return itemLevel == 0 ? 729 : itemLevel == 1 ? 1 : 3;
			case 65:
				return itemLevel == 1 ? 3 : 5;
			case 66:
				return itemLevel == 1 ? 3 : employeeIndex == employeeCount - 2 ? 704 : 700;
			case 67:
				return itemLevel == 1 ? 3 : employeeIndex == employeeCount - 2 ? 13 : 700;
			case 68:
				if (itemLevel == 0) {
					return leaderIndex == 0 ? 3 : leaderIndex == 1 ? 67 : 731;
				}
				// At any non-zero level, the first three nodes get 3 unless, with four or fewer
				// nodes, the node is the last one. Example with a total of 3: indexes 0 and 1 get
				// 3 and index 2 gets 1.
				return employeeIndex < 3 && (employeeCount > 4 || employeeIndex < employeeCount - 1) ? 3 : 1;
			case 69:
				return itemLevel > 1 ? (leaderIndex == 0 ? 2 : 741) : employeeIndex == employeeCount - 1 ? 733 : 732;
			case 70:
				return itemLevel == 0 ? 734 : 1;
			case 71:
				return itemLevel == 1 ? 1 : employeeIndex == 0 ? 68 : 67;
			case 72:
				return 67;
			case 73:
				return 68;
			case 74:
				return itemLevel > 1 ? 13 : 3;
			case 75:
				return itemLevel == 1 ? 1 : 741;
			case 76:
			case 77:
				return itemLevel == 1 ? 2 : 743;
			case 78:
				return itemLevel == 0 ? 741 : 2;
			case 79:
				return itemLevel == 1 ? 2 : 69;
			case 80:
				return itemLevel == 1 ? 709 : 741;
			case 81:
				return 709;
			case 82:
				return itemLevel == 3 ? 742 : 3;
			case 83:
				return leaderIndex < 0 ? 20 : 3;
			case 84:
				return leaderIndex < 0 ? 13 : 3;
			case 85:
			case 99:
			case 111:
			case 112:
				return 3;
			case 86:
				return itemLevel == 0 ? 741 : itemLevel > 1 ? 2 : 730;
			case 87:
				return leaderIndex < 0 ? 20 : 2;
			case 88:
			case 89:
			case 90:
			case 94:
			case 95:
				return leaderIndex == -1 ? 34 : leaderIndex <= -3 ? 744 : 1;
			case 91:
				return leaderIndex == -1 ? 34 : leaderIndex == -3 ? 3 : 1;
			case 92:
			case 93:
			case 96:
			case 97:
				return leaderIndex == -1 ? 34 : 2;
			case 98:
				return itemLevel == 0 && leaderIndex == 0 ? 5 : 2;
			case 100:
				return 9;
			case 101:
				if (itemLevel == 0) {
					return leaderIndex == 0 ? 722 : 20;
				}
				return itemLevel > 1 ? 1 : 13;
			case 102:
				if (itemLevel == 0) {
					return leaderIndex == 1 ? 11 : leaderIndex == 3 ? 20 : 1;
				}
				return 1;
			case 103:
				return itemLevel == 1 ? 721 : 741;
			case 104:
				return itemLevel == 0 ? 701 : itemLevel == 1 ? 1 : employeeIndex == 0 ? 67 : 68;
			case 105:
				return 5;
			case 107:
				return itemLevel == 1 ? 3 : leaderIndex < 0 ? 66 : 2;
			case 108:
				return itemLevel != 0 && itemLevel != 1 ? (leaderIndex < 1 ? 20 : 1) : 3;
			case 109:
				return itemLevel == 1 ? 1 : leaderIndex == 0 ? 3 : 20;
			case 110:
				return itemLevel == 1 && employeeCount > 4 ? 1 : 3;
			case 113:
				return itemLevel == 0 ? 4 : 2;
			case 114:
				return itemLevel > 1 ? 720 : 2;
			case 115:
				return itemLevel == 0 ? 76 : 2;
			case 116:
			case 117:
				return itemLevel > 1 ? 1 : 723;
			case 118:
				return itemLevel == 1 ? 1 : employeeIndex == 0 ? 2 : 3;
			case 119:
				return itemLevel == 1 ? 1 : leaderIndex == 0 ? 20 : 3;
			case 120:
				return itemLevel == 2 && leaderIndex == 0 ? 712 : 1;
			case 121:
				return itemLevel < 0 ? 3 : itemLevel != 0 && itemLevel != 1 ? 3 : 1;
			case 126:
				return itemLevel == 1 ? 61 : 1;
			case 127:
				return itemLevel == 2 && leaderIndex == 1 ? 2 : 1;
			case 130:
				return itemLevel == 2 && leaderIndex == 0 ? 23 : itemLevel == 2 && leaderIndex == 1 ? 1 : 3;
			case 131:
				return itemLevel == 2 && leaderIndex == 0 ? 20 : 1;
			case 132:
				return itemLevel == 2 && leaderIndex == 1 ? 20 : 1;
			case 133:
				return itemLevel != 1 && leaderIndex != 0 ? 713 : 1;
			case 134:
				return itemLevel == 1 ? 1 : leaderIndex == 0 ? 23 : 3;
		}
		return 1;
	}

	protected static int computeAlternateLayerCode(int index, int count) {
		// Indexes above 6 are clamped to 6, so from the seventh node on every node is handled like
		// the last one. The last node, or any clamped one, gets 735 on an even index and 746 on an
		// odd one, and the others get 736 and 737. Example: index 8 of 10 clamps to 6 and gives
		// 735, index 3 of 10 gives 737, and index 3 of 4 gives 746.
		if (index > 6) {
			index = 6;
		}

		if (index == count - 1 || index >= 6) {
			return (index % 2 == 0) ? 735 : 746;
		} else {
			return (index % 2 == 0) ? 736 : 737;
		}
	}
}
