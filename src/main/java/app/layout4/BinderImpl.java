package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;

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
		boolean assistLayout = LeaderResolver.isAssistLayoutType(type);
		// Assist layout types continue even with no nodes, so their assistants are still styled.
		if (count < 1 && !assistLayout) {
			return;
		}
		// The special layout for style 0 runs first; the per-node styling below still follows it.
		if (style == 0) {
			dispatchSpecialLayout(shape, type, nodes);
		}
		// When bit 0x20 is set, emphasized nodes get bits 4-7 cleared and 0x80 set.
		int emphasisStyle = style;
		if ((style & 0x20) != 0) {
			// Example: style 0x3A becomes 0x3A & 0xff0f = 0x0A, then | 0x80 = 0x8A. The mask also
			// drops any bits above 15.
			emphasisStyle = style & 0xff0f | 0x80;
		}
		// Only the large group below reads levelDelta, to decide whether the shape's own
		// assistants are styled.
		int levelDelta = JalsaLioLayoutHelper.getLevelDelta(type, count);
		int nodeType;
		int i;
		boolean emphasized;
		ISolidObject[] children;
		int childCount;
		int j;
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
				// Assistants are styled only when the first slot holds an object.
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
						// Node types 4 and 5 are always emphasized; type 7 only in layout 40.
						int nodeStyle = ((nodeType) == 4 || (nodeType) == 5 || (nodeType) == 7 && type == 40) ? emphasisStyle : style;
						// Type-4 children keep their own index; all others share position 1.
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
						// Assistant positions start at -3 (-3, -4, ...). In layoutDescendants, -1
						// is the leader and -2 the duty object.
						updateShapeAttributes(children[j], style, helper, count, i, 2, -3 - j, mediator, undo);
					}

					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
						nodeType = children[j].getJalsaLio_NodeType();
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
					if (children != null && children[0] != null) {
						// Only the first assistant is styled for type 29.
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
						// Positions here are 1-based: the first child is 1, not 0.
						updateShapeAttributes(children[j], nodeStyle, helper, count, i, 2, j + 1, mediator, undo);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

						for(int m = 0; m < grandChildCount; ++m) {
							// With sameIndex set, every grandchild of child j gets position j + 1.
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
						// The object found for each child is styled at position -1, before the
						// child itself.
						updateShapeAttributes(LeaderResolver.findChildByTarget(shape, children[j], false, false), style, helper, count, i, 2, -1, mediator, undo);
						updateShapeAttributes(children[j], emphasisStyle, helper, count, i, 2, j + 1, mediator, undo);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandChildCount = grandChildren == null ? 0 : grandChildren.length;

						for(int m = 0; m < grandChildCount; ++m) {
							updateShapeAttributes(LeaderResolver.findChildByTarget(shape, grandChildren[m], false, false), style, helper, count, i, 3, -1, mediator, undo);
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
					// All nine types recurse with leaderFlag true except 36. Only 89 styles duty
					// objects; 90 and 91 pass leaderOption.
					layoutDescendants(nodes[i], style, i, 1, 0, helper, shape, mediator, leaderFlag, withDuty, assistMode, leaderOption, undo, emphasisStyle);
				}
				break;
			case 54:
				for(i = 0; i < count; ++i) {
					updateShapeAttributes(nodes[i], emphasisStyle, helper, count, i, 1, 0, mediator, undo);
					children = nodes[i].getEmployeeObjects();
					childCount = children == null ? 0 : children.length;

					for(j = 0; j < childCount; ++j) {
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
				// Only the first node gets the recursive layout; the rest are styled as flat
				// top-level nodes.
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
						// The node's own assistants are numbered -1, -2, ... at level 2.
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
							updateShapeAttributes(childAssists[m], style, helper, count, i, 3, -assistOffset - m, mediator, undo);
						}

						assistOffset += childAssistCount;
						// Only type-4 children have their own children styled here.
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
	 * Recursive styling for the 36/88-97 layouts. total is always -1 and index stays the top-level
	 * position. Each child's position within its parent goes in as parentIndex. Only type-4
	 * children are visited, so other children are left unstyled.
	 */
	private static void layoutDescendants(ISolidObject object, int style, int index, int level, int parentIndex, JalsaLioLayoutHelper helper, JalsaLioShape shape, IShapeMediator mediator, boolean leaderFlag, boolean withDuty, int assistMode, boolean leaderOption, CompoundEdit undo, int emphasisStyle) {
		ISolidObject[] children;
		int childCount;
		int j;
		// Assistants are styled before their node.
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
				ISolidObject leader = LeaderResolver.findChildByTarget(shape, children[j], leaderFlag, leaderOption);
				if (leader != null) {
					updateShapeAttributes(leader, style, helper, -1, index, level + 1, -1, mediator, undo);
				}

				layoutDescendants(children[j], style, index, level + 1, j, helper, shape, mediator, leaderFlag, withDuty, assistMode, leaderOption, undo, emphasisStyle);
			}
		}

	}

	/**
	 * Recursive styling for layouts 4, 8, 35 and 47. At most two assistants are styled, at the
	 * node's own level, with positions -1 and -2. Type-4 children recurse; others are styled as
	 * leaves one level down.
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
	 * When track is true, object must be a ShapeObject or the cast throws. Its cellMask is
	 * replaced before styling.
	 */
	public static void layoutTracked(ISolidObject object, int style, JalsaLioLayoutHelper helper, int total, int index, int level, int parentIndex, IShapeMediator gc, CompoundEdit undo, boolean track) {
		if (track) {
			boolean[] flags = helper.getNodeFlags(index, level, parentIndex, total, object);
			((ShapeObject) object).cellMask = flags;
		}
		updateShapeAttributes(object, style, helper, total, index, level, parentIndex, gc, undo);
	}
}
