package app.layout4;

import game.commonkit.CellAttributes;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.jalsalio.data.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;

public class LayoutRules {

	protected static void applyTextAttributes(JalsaLioShape shape, ShapeObject node) {
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		updateSequenceFlag(node);
		int[] path = helper.findObjectPath(node);
		// path[2] takes no part in the slot lookup but is passed to computeFlag.
		int slot = helper.findSlotIndex(path[0], path[1], path[3], node.isFlipped() || node.isReversed());
		int maskIndex = 4;
		node.cellMask[maskIndex] = helper.computeFlag(path[0], path[1], path[2], path[3], maskIndex, node);

		// Recompute the flag once the text attributes have been switched to the slot's set.
		if (slot != -1 && !node.cellMask[maskIndex]) {
			AttrTable attrTable = node.getShareAttLib();
			int textAttRow = node.getTextAttRow();
			int textAttLib = node.getTextAttLib();
			// Row and lib are read before the lib is switched, so the old entry is the one marked.
			attrTable.markDirty(textAttRow, textAttLib, false);
			node.setTextAttLib(CellAttributes.computeTextAttLib(attrTable, textAttRow, textAttLib, slot));
			node.cellMask[maskIndex] = helper.computeFlag(path[0], path[1], path[2], path[3], maskIndex, node);
		}
	}

	public static void setNodeLevels(int layoutType, ISolidObject object, int formatId, int flags) {
		SolidContentInterface content = object.getDataByPointer();
		if (content instanceof JalsaLioData) {
			boolean isChildNode = object.getJalsaLio_NodeType() == 4;
			int levelLimit = getNodeDirection(layoutType, flags);
			JalsaLioData data = (JalsaLioData)content;
			DocumentModel model = data.getEditor().getModel();
			long position = data.getPosition();
			TextRun run = model.getRunAt(position);
			CellFormat format = model.getFormat();
			int runCount = model.getRunCount(position);
			// The format stays marked dirty for the whole loop; the finally restores the earlier
			// state even if applying a format throws.
			boolean wasDirty = format.isDirty();
			format.setDirty(true);
			try {
				// Each pass formats one unit at the run's start and then moves to the run at the
				// current run's end offset, so runCount runs are visited in order.
				for (int index = 0; index < runCount; ++index) {
					long start = run.getStartOffset(model);
					int level = format.getLevelF(run);
					AttributeSet2 attrs = new AttributeSet2();
					// A limit of -1 disables the level check. Only nodes of type 4 at or past the
					// limit get the cached table index and fill type 0; all others get -1 for
					// both.
					if (isChildNode && levelLimit != -1 && level >= levelLimit) {
						format.setLength(attrs, CommandRunner.cachedTableIndex(model));
						format.setFillType(attrs, (byte)0);
					} else {
						format.setLength(attrs, -1);
						format.setFillType(attrs, (byte) -1);
					}

					// A run that is already marked keeps its format id.
					if (formatId != -1 && !format.isMarked(run)) {
						format.setFormatId(attrs, formatId);
					}

					model.applyFormat(start, 1L, attrs);
					run = model.getRunAt(run.getEndOffset(model));
				}
			} finally {
				format.setDirty(wasDirty);
			}
		}

	}

	/**
	 * Returns true for non-JalsaLio content and when not editing; false only when the run holding
	 * the selection start begins after the data position.
	 */
	protected static boolean isBeforeEditPoint(ISolidObject object) {
		SolidContentInterface content = object.getDataByPointer();
		if (content instanceof JalsaLioData) {
			JalsaLioData data = (JalsaLioData)content;
			long position = data.getPosition();
			TextEditor editor = data.getEditor();
			DocumentModel model = editor.getModel();
			if (object.isEditing()) {
				TextRun run = model.getRunAt(editor.getSelectionStart());
				if (run.getStartOffset(model) > position) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns -1 for non-JalsaLio content, otherwise the level of the run at the data position.
	 */
	protected static int getNodeIndex(ISolidObject object) {
		SolidContentInterface content = object.getDataByPointer();
		if (!(content instanceof JalsaLioData)) {
			return -1;
		} else {
			JalsaLioData data = (JalsaLioData)content;
			DocumentModel model = data.getEditor().getModel();
			long position = data.getPosition();
			TextRun run = model.getRunAt(position);
			CellFormat format = model.getFormat();
			return format.getLevelF(run);
		}
	}

	public static void layoutNodes(JalsaLioShape shape, AppContext2 context) {
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		// Connectors are applied before styles.
		applyTypeConnectors(shape, helper, 2);
		applyTypeStyles(shape, helper);
	}

	public static void layoutTree(JalsaLioShape shape) {
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		applyTypeStyles(shape, helper);
	}

	// Numbers every node of the diagram by top-level index, depth and position, depending on the layout type.
	public static void assignLevelIndices(JalsaLioShape shape, IShapeMediator mediator) {
		ISolidObject[] nodes = shape == null ? null : shape.getEmployeeObjects();
		int nodeCount = nodes == null ? 0 : nodes.length;
		int type = shape.getJalsaLio_Type();
		int n;
		switch (type) {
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
				ISolidObject[] rootAssists = shape.getAssistObjects();
				if (rootAssists != null && rootAssists[0] != null) {
					int assistCount = rootAssists == null ? 0 : rootAssists.length;

					for (int i = 0; i < assistCount; ++i) {
						((ShapeObject)rootAssists[i]).setInsets(0, 0, i);
					}
				}

				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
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
				boolean withAssists = type == 101;
				ISolidObject[] members;
				if (withAssists) {
					members = shape.getAssistObjects();
					n = members == null ? 0 : members.length;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)members[j]).setInsets(0, 0, j);
					}
				}

				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					members = nodes[i].getEmployeeObjects();
					int memberCount = members == null ? 0 : members.length;

					for (int j = 0; j < memberCount; ++j) {
						// Only children of node type 4 get their own position; all other children
						// share position 1.
						if (members[j].getJalsaLio_NodeType() == 4) {
							((ShapeObject)members[j]).setInsets(i, 2, j);
						} else {
							((ShapeObject)members[j]).setInsets(i, 2, 1);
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
				// Only these types number the shape's assistants together with their subordinates;
				// the loop variable n is reset before the node loop.
				boolean withAssistTree = type == 64 || type == 17 || type == 86 || type == 31 || type == 45 || type == 48 || type == 63 || type == 16 || type == 62 || type == 98;
				n = 0;
				ISolidObject[] group;
				int groupSize;
				if (withAssistTree) {
					group = shape.getAssistObjects();
					groupSize = group == null ? 0 : group.length;

					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(0, 0, i);
						ISolidObject[] subordinates = group[i].getEmployeeObjects();
						int subCount = subordinates == null ? 0 : subordinates.length;

						for (n = 0; n < subCount; ++n) {
							((ShapeObject)subordinates[n]).setInsets(i, 2, n);
						}
					}
				}

				for (n = 0; n < nodeCount; ++n) {
					((ShapeObject)nodes[n]).setInsets(n, 1, 0);
					group = nodes[n].getAssistObjects();
					groupSize = group == null ? 0 : group.length;

					// Positions for a node's assistants start at -3 and count down (first -3,
					// second -4), keeping -1 for linked target shapes and -2 for the duty object
					// set in assignDescendantIndices.
					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(n, 2, -3 - i);
					}

					group = nodes[n].getEmployeeObjects();
					groupSize = group == null ? 0 : group.length;

					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(n, 2, i);
						ISolidObject[] grandChildren = group[i].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int j = 0; j < grandCount; ++j) {
							((ShapeObject)grandChildren[j]).setInsets(n, 3, j);
						}
					}
				}
				break;
			case 4:
			case 8:
			case 35:
			case 47:
				for (int i = 0; i < nodeCount; ++i) {
					assignChildIndices(nodes[i], i, 1, 0);
				}
				break;
			case 29:
			case 57:
			case 82:
			case 85:
			case 114:
				if (type == 29) {
					ISolidObject[] firstAssists = shape.getAssistObjects();
					if (firstAssists != null && firstAssists[0] != null) {
						((ShapeObject)firstAssists[0]).setInsets(0, 0, 0);
					}
				}

				// For type 82 only, grandchildren take their parent's position instead of their
				// own: every grandchild of the second child gets 2, where other types number them
				// 1, 2, 3.
				n = type == 82 ? 1 : 0;

				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] children = nodes[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;

					for (int j = 0; j < childCount; ++j) {
						((ShapeObject)children[j]).setInsets(i, 2, j + 1);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int k = 0; k < grandCount; ++k) {
							((ShapeObject)grandChildren[k]).setInsets(i, 3, (n != 0 ? j : k) + 1);
						}
					}
				}
				break;
			case 34:
			case 83:
			case 84:
			case 87:
			case 107:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] children = nodes[i].getEmployeeObjects();
					n = children == null ? 0 : children.length;

					// Each child's linked shape gets -1 at the child's level before the child
					// itself is numbered.
					for (int j = 0; j < n; ++j) {
						((ShapeObject)JalsaLioLayout2.findChildByTarget(shape, children[j], false, false)).setInsets(i, 2, -1);
						((ShapeObject)children[j]).setInsets(i, 2, j + 1);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int k = 0; k < grandCount; ++k) {
							((ShapeObject)JalsaLioLayout2.findChildByTarget(shape, grandChildren[k], false, false)).setInsets(i, 3, -1);
							((ShapeObject)grandChildren[k]).setInsets(i, 3, k + 1);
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
				boolean targetFlag = type >= 88;
				boolean withDuty = type == 89;
				// Type 90 gives 2, types 91 and 92 give 1, the rest 0; assignDescendantIndices
				// only tests for a value above 0, so 1 and 2 act the same there.
				int assistMode = type == 90 ? 2 : (type != 91 && type != 92 ? 0 : 1);
				boolean targetOption = type == 91 || type == 90;

				for (int i = 0; i < nodeCount; ++i) {
					assignDescendantIndices(nodes[i], i, 1, shape, targetFlag, withDuty, assistMode, targetOption);
				}
				break;
			case 54:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] related = nodes[i].getEmployeeObjects();
					n = related == null ? 0 : related.length;

					for (int j = 0; j < n; ++j) {
						if (related[j].getJalsaLio_NodeType() == 4) {
							((ShapeObject)related[j]).setInsets(i, 2, j);
						} else {
							((ShapeObject)related[j]).setInsets(i, 2, 1);
						}
					}

					related = nodes[i].getAssistObjects();
					n = related == null ? 0 : related.length;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, j + 2);
					}
				}
				break;
			case 93:
			case 97:
				// For these types only the first node is walked recursively; every later node gets
				// a flat top-level index.
				if (nodeCount > 0) {
					assignDescendantIndices(nodes[0], 0, 1, shape, true, false, 0, false);
				}

				for (int i = 1; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
				}
				break;
			case 99:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] related = nodes[i].getAssistObjects();
					n = related == null ? 0 : related.length;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, -1 - j);
					}

					related = nodes[i].getEmployeeObjects();
					n = related == null ? 0 : related.length;
					// Assistants of all children share one running negative numbering.
					int assistOffset = 1;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, j);
						ISolidObject[] childAssists = related[j].getAssistObjects();
						int childAssistCount = childAssists == null ? 0 : childAssists.length;

						// With two assistants on the first child and one on the second, the first
						// child's get -1 and -2 and the second child's gets -3.
						for (int k = 0; k < childAssistCount; ++k) {
							((ShapeObject)childAssists[k]).setInsets(i, 3, -assistOffset - k);
						}

						// Grandchildren are numbered only under children of node type 4.
						if (related[j].getJalsaLio_NodeType() == 4) {
							ISolidObject[] grandChildren = related[j].getEmployeeObjects();
							int grandCount = grandChildren == null ? 0 : grandChildren.length;

							for (int k = 0; k < grandCount; ++k) {
								((ShapeObject)grandChildren[k]).setInsets(i, 3, k);
							}
						}

						assistOffset += childAssistCount;
					}
				}
			default:
		}

	}

	/**
	 * Recurses only into children of node type 4, so other children receive no index here.
	 * Assistants are numbered one level below the node, before the node itself.
	 */
	private static void assignDescendantIndices(ISolidObject node, int rootIndex, int level, JalsaLioShape shape, boolean targetFlag, boolean withDuty, int assistMode, boolean targetOption) {
		if (assistMode > 0) {
			ISolidObject[] assists = node.getAssistObjects();
			int assistCount = assists == null ? 0 : assists.length;

			for (int i = 0; i < assistCount; ++i) {
				((ShapeObject)assists[i]).setInsets(rootIndex, level + 1, -3 - i);
			}
		}

		((ShapeObject)node).setInsets(rootIndex, level, 0);
		if (withDuty) {
			((ShapeObject)node.getDutyObject()).setInsets(rootIndex, level + 1, -2);
		}

		ISolidObject[] children = node.getEmployeeObjects();
		int childCount = children == null ? 0 : children.length;

		for (int i = 0; i < childCount; ++i) {
			if (children[i].getJalsaLio_NodeType() == 4) {
				ISolidObject linked = JalsaLioLayout2.findChildByTarget(shape, children[i], targetFlag, targetOption);
				// No linked shape may exist for a child, so the step is skipped when none is
				// found.
				if (linked != null) {
					((ShapeObject)linked).setInsets(rootIndex, level + 1, -1);
				}

				assignDescendantIndices(children[i], rootIndex, level + 1, shape, targetFlag, withDuty, assistMode, targetOption);
			}
		}

	}

	/**
	 * Only the first two assistants are numbered, as -1 and -2 on the node's own level; further
	 * assistants are left unchanged.
	 */
	private static void assignChildIndices(ISolidObject node, int rootIndex, int level, int position) {
		((ShapeObject)node).setInsets(rootIndex, level, position);
		ISolidObject[] assists = node.getAssistObjects();
		if (assists != null && assists.length > 0) {
			((ShapeObject)assists[0]).setInsets(rootIndex, level, -1);
			if (assists.length > 1) {
				((ShapeObject)assists[1]).setInsets(rootIndex, level, -2);
			}
		}

		ISolidObject[] children = node.getEmployeeObjects();
		int childCount = children == null ? 0 : children.length;

		for (int i = 0; i < childCount; ++i) {
			// Children of node type 4 get their own subtree walk with their position carried down;
			// other children get a leaf index one level deeper.
			if (children[i].getJalsaLio_NodeType() == 4) {
				assignChildIndices(children[i], rootIndex, level + 1, i);
			} else {
				((ShapeObject)children[i]).setInsets(rootIndex, level + 1, i);
			}
		}

	}

	/**
	 * Only types 114 and 55 need extra flag updates; any other type does nothing.
	 */
	protected static void dispatchSpecialLayout(JalsaLioShape shape, int type, ISolidObject[] objects) {
		if (type == 114) {
			updateEmployeeFlags(shape, objects);
		}

		if (type == 55) {
			updateObjectFlags(shape, objects);
		}

	}
}
