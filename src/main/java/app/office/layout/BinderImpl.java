/*
 * Binds a JalsaLio shape's object hierarchy to the editor's node tree. The main method switches on
 * the shape's JalsaLio type and walks each top-level employee object alongside the primary-tree
 * child at the same index. It matches deeper objects to tree children by node type and hands each
 * pair to the editor's shape-style or fill-style appliers. A reference root, read at the same
 * indices, supplies child counts that decide when an employee object with no matching tree node is
 * styled onto its parent node instead. Two private helpers walk an object hierarchy, ask an
 * ActionTarget for a boolean cell mask per object and store it in that object's ShapeObject
 * cellMask field, passing level, index and negative slot codes for assistants, duty and first
 * child.
 */
package app.office.layout;

import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeObject;
import app.layout4.JalsaLioNode;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayout2;

public class BinderImpl {

	/**
	 * Recursively stores a cell mask on parentNode and its subtree. Assistants are masked only
	 * when layerSize is positive, at startIndex+1. The node itself gets startIndex and pageIndex,
	 * and the duty object gets slot -2 when useDuty is set. Each masked object must be a
	 * ShapeObject, since every mask is stored through a cast.
	 */
	private static void assignNodeFlags(ISolidObject parentNode, int level, int startIndex, int pageIndex, int flag, JalsaLioShape shape, ActionTarget target, boolean useDuty, int layerSize, boolean isDuty) {
		if (layerSize > 0) {
			ISolidObject[] aArray = parentNode.getAssistObjects();
			int len = aArray == null ? 0 : aArray.length;
			for (int i = 0; i < len; i++) {
				// The slot code counts down per assistant: i=0 gives -3 and i=1 gives -4.
				boolean[] mask = target.buildCellMask(level, startIndex+1, -3-i, flag, aArray[i]);
				((ShapeObject)aArray[i]).cellMask = mask;
			}
		}
		boolean[] mask = target.buildCellMask(level, startIndex, pageIndex, flag, parentNode);
		((ShapeObject)parentNode).cellMask = mask;
		if (useDuty) {
			// With useDuty set, the duty object is dereferenced directly to store its mask, so it
			// must be non-null.
			ISolidObject dutyNode = parentNode.getDutyObject();
			boolean[] maskD = target.buildCellMask(level, startIndex+1, -2, flag, dutyNode);
			((ShapeObject)dutyNode).cellMask = maskD;
		}
		ISolidObject[] eArray = parentNode.getEmployeeObjects();
		int len1 = eArray == null ? 0 : eArray.length;
		for (int i = 0; i < len1; i++) {
			// node type 4: employee node
			if (eArray[i].getJalsaLio_NodeType() == 4) {
				// findChildByTarget locates the employee's first child within the shape, honouring
				// isDuty. When one is found it gets slot -1 one level below startIndex.
				// Non-employee objects get no mask in this loop.
				ISolidObject fistChild = JalsaLioLayout2.findChildByTarget(shape, eArray[i], true, isDuty);
				if (fistChild != null) {
					boolean[] maskF = target.buildCellMask(level, startIndex+1, -1, flag, fistChild);
					((ShapeObject)fistChild).cellMask = maskF;
				}
				// The recursion passes the child's array position as pageIndex and deepens
				// startIndex by one. Entered with startIndex 0, a grandchild at position 2 under a
				// child at position 0 is masked with startIndex 2 and pageIndex 2.
				assignNodeFlags(eArray[i], level, startIndex+1, i, flag, shape, target, useDuty, layerSize, isDuty);
			}
		}
	}

	/**
	 * Masks parentNode at pageIndex and nodeIndex. While pageIndex is at most 3, it also masks up
	 * to two assistants with slots -1 and -2 and descends into employees one pageIndex deeper.
	 */
	private static void assignLevelFlags(ISolidObject parentNode, int level, int pageIndex, int nodeIndex, int flag, ActionTarget target) {
		boolean[] mask = target.buildCellMask(level, pageIndex, nodeIndex, flag, parentNode);
		((ShapeObject)parentNode).cellMask = mask;
		// This is a depth cut-off. A call entered at pageIndex 0 descends through levels 0 to 3. A
		// node reached at pageIndex 4 gets its own mask, but none of its assistants or children
		// do.
		if (pageIndex > 3) {
			return;
		}
		ISolidObject[] aArray = parentNode.getAssistObjects();
		if (aArray != null && aArray.length > 0) {
			// Only the first two assistants are masked; any beyond index 1 keep their current
			// mask.
			boolean[] aF = target.buildCellMask(level, pageIndex, -1, flag, aArray[0]);
			((ShapeObject)aArray[0]).cellMask = aF;
			if (aArray.length > 1) {
				boolean[] aG = target.buildCellMask(level, pageIndex, -2, flag, aArray[1]);
				((ShapeObject)aArray[1]).cellMask = aG;
			}
		}
		ISolidObject[] eArray = parentNode.getEmployeeObjects();
		int len = eArray == null ? 0 : eArray.length;
		for (int i = 0; i < len; i++) {
			if (eArray[i].getJalsaLio_NodeType() == 4) {
				assignLevelFlags(eArray[i], level, pageIndex+1, i, flag, target);
			} else {
				// Non-employee children are masked one level deeper but are not descended into.
				boolean[] subN = target.buildCellMask(level, pageIndex+1, i, flag, eArray[i]);
				((ShapeObject)eArray[i]).cellMask = subN;
			}
		}
	}

	/*
	 * Applies the styles of the shape's nodes to the matching nodes of the editor's tree,
	 * walking the tree in the way the JalsaLio type lays out its nodes.
	 * Node type 4 is an employee node, node type 5 an assistant node.
	 */
	protected static void layoutJalsaLioChildren(JalsaLioShape shape, JalsaLioEditor editor, boolean isPresentation, JalsaLioRoot refRoot) {
		// Nothing happens when the shape is null or has no employee array.
		ISolidObject[] eobjs = shape == null ? null : shape.getEmployeeObjects();
		if (eobjs == null) {
			return;
		}
		JalsaLioRoot root = editor.getPrimaryTree();
		int saType = shape.getJalsaLio_Type();
		int eLength = eobjs == null ? 0 : eobjs.length;
		// refRoot is read unconditionally, so it must be non-null. Positions past its last child
		// get a null reference node and a reference child count of 0.
		int rLength = refRoot.getChildCount();
		// Each group of JalsaLio type values selects how deep, and how strictly, objects are
		// paired with tree nodes. A type not listed falls to default and leaves the tree unstyled.
		switch(saType) {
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
		case 115: {
			// Only the top level is styled, paired by index up to the shorter side: 3 objects and
			// 5 tree children style children 0 to 2.
			int len = Math.min(eLength, root.getChildCount());
			for (int i = 0; i < len; i++) {
				JalsaLioNode parent = (JalsaLioNode)root.getChildAt(i);
				editor.applyShapeStyle(eobjs[i], parent, isPresentation);
			}
			break;
		}
		case 2:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 14:
		case 15:
		case 23:
		case 24:
		case 26:
		case 28:
		case 30:
		case 37:
		case 40:
		case 41:
		case 42:
		case 44:
		case 45:
		case 46:
		case 49:
		case 51:
		case 55:
		case 56:
		case 59:
		case 60:
		case 61:
		case 65:
		case 66:
		case 67:
		case 69:
		case 74:
		case 75:
		case 76:
		case 77:
		case 79:
		case 86:
		case 98:
		case 106:
		case 116:
		case 117: {
			// Styles two levels: after each top-level pair, that object's children are matched to
			// tree children by node type.
			int len = Math.min(eLength, root.getChildCount());
			for (int i = 0; i < len; i++) {
				JalsaLioNode parent = (JalsaLioNode)root.getChildAt(i);
				editor.applyShapeStyle(eobjs[i], parent, isPresentation);
				ISolidObject[] childObjs = eobjs[i].getEmployeeObjects();
				int cLen = parent.getChildCount();
				int ceLen = childObjs == null ? 0 : childObjs.length;
				int lastIndex = -1;
				JalsaLioNode refParent = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				int refLength = refParent == null ? 0 : refParent.getChildCount();
				int startIndex = 0;
				for (int n = 0; n < ceLen; n++) {
					int nodeType = childObjs[n].getJalsaLio_NodeType();
					boolean isAShape = nodeType == 5;
					// Employees are searched from startIndex, so successive employees take
					// successive tree nodes; assistants are always searched from 0.
					int fromIndex = isAShape ? 0 : startIndex;
					int index = JalsaLioRoot.findNodeTypeIndex(parent, nodeType, fromIndex);
					boolean isEmployee = nodeType == 4;
					// lastIndex remembers the most recently matched employee node so that later
					// unmatched employees can fall back to it.
					if (index != -1 && isEmployee) {
						lastIndex = index;
					}
					// This case applies when an employee finds no match, the tree parent has no
					// children and the reference parent has some. The object's style, and that of
					// its first child if it is an employee, goes onto the parent node itself, and
					// the cursor still advances.
					if (index == -1 && isEmployee && cLen == 0 && refLength > 0) {
						editor.applyShapeStyle(childObjs[n], parent, isPresentation);
						ISolidObject[] secondTyCs = childObjs[n].getEmployeeObjects();
						if (secondTyCs != null && secondTyCs[0] != null && secondTyCs[0].getJalsaLio_NodeType() == 4) {
							editor.applyShapeStyle(secondTyCs[0], parent, isPresentation);
						}
						startIndex ++;
						continue;
					}
					// An unmatched employee reuses the last matched employee node. Unmatched
					// assistants, and employees before any match, are skipped.
					JalsaLioNode subChild = index != -1 ? (JalsaLioNode)parent.getChildAt(index)
							: isEmployee && lastIndex != -1 ? (JalsaLioNode)parent.getChildAt(lastIndex) : null;
					if (subChild != null) {
						// Assistant nodes take only the fill style, and none at all in
						// presentation mode.
						if (nodeType == 5) {
							if (!isPresentation) {
								editor.applyFillStyle(childObjs[n], subChild);
							}
						} else {
							editor.applyShapeStyle(childObjs[n], subChild, isPresentation);
						}
						// The cursor moves past the matched node, or by one after a fallback. With
						// tree children [4, 4] and objects [4, 4], the first object matches 0, the
						// cursor becomes 1, and the second matches 1.
						startIndex = index >= 0 ? index + 1 : startIndex + 1;
					}
				}
			}
			break;
		}
		case 3:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 25:
		case 31:
		case 33:
		case 38:
		case 39:
		case 48:
		case 52:
		case 53:
		case 54:
		case 58:
		case 62:
		case 63:
		case 64:
		case 71:
		case 80:
		case 99:
		case 100:
		case 101:
		case 103:
		case 104:
		case 108:
		case 109:
		case 110:
		case 118:
		case 119:
		case 120:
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
		case 134: {
			// Styles three levels. This loop is not clamped to the tree's child count, so the
			// primary tree is expected to hold at least eLength children.
			for (int i = 0; i < eLength; i++) {
				JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(i);
				editor.applyShapeStyle(eobjs[i], rootChild, isPresentation);
				ISolidObject[] aEO = eobjs[i].getEmployeeObjects();
				int cCS = rootChild.getChildCount();
				int eCL = aEO == null ? 0 : aEO.length;
				int refEL = -1;
				JalsaLioNode refRootChild = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				int refCs = refRootChild == null ? 0 : refRootChild.getChildCount();
				int refI = 0;
				for (int j = 0; j < eCL; j++) {
					int t = aEO[j].getJalsaLio_NodeType();
					boolean isAssistant = t == 5;
					// Only employee and assistant objects are matched; other node types style
					// nothing and leave refI unchanged.
					if (t == 4 || isAssistant) {
						int childIndex = JalsaLioRoot.findNodeTypeIndex(rootChild, t, isAssistant ? 0 : refI);
						boolean isRef = (t == 4);
						if (childIndex != -1 && isRef) {
							refEL = childIndex;
						}
						// Uses the same rule as the two-level group: styles go onto rootChild when
						// no tree node exists here but the reference child has children.
						if (childIndex == -1 && isRef && cCS == 0 && refCs > 0) {
							editor.applyShapeStyle(aEO[j], rootChild, isPresentation);
							ISolidObject[] sO2 = aEO[j].getEmployeeObjects();
							if (sO2 != null && sO2[0] != null && sO2[0].getJalsaLio_NodeType() == 4) {
								editor.applyShapeStyle(sO2[0], rootChild, isPresentation);
							}
							refI++;
							continue;
						}

						JalsaLioNode activeChild = childIndex != -1 ? (JalsaLioNode)rootChild.getChildAt(childIndex)
								: isRef && refEL != -1 ? (JalsaLioNode)rootChild.getChildAt(refEL) : null;
						if (activeChild != null) {
							if (t == 5) {
								if (!isPresentation) {
									editor.applyFillStyle(aEO[j], activeChild);
								}
							} else {
								editor.applyShapeStyle(aEO[j], activeChild, isPresentation);
								ISolidObject[] deeO = aEO[j].getEmployeeObjects();
								int dL2 = activeChild.getChildCount();
								int dL1 = deeO == null ? 0 : deeO.length;
								int dL = Math.min(dL2, dL1);
								// A third level is styled only for the first grandchild, and only
								// when it is an employee and both the object and the tree node
								// have children.
								if (dL > 0 && saType != 114 && deeO != null && deeO[0] != null
										&& deeO[0].getJalsaLio_NodeType() == 4) {
									JalsaLioNode dN = (JalsaLioNode)activeChild.getChildAt(0);
									editor.applyShapeStyle(deeO[0], dN, isPresentation);
								}
							}
							refI = childIndex >= 0 ? childIndex + 1 : refI + 1;
						}
					}
				}
			}
			break;
		}
		case 4:
		case 8:
		case 35:
		case 47: {
			for (int i = 0; i < eLength; i++) {
				JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(i);
				JalsaLioNode refRootChild = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				// Matching is delegated to bindEmployeeNodes starting at depth 0; the reference
				// child is null past the reference root's last child.
				bindEmployeeNodes(eobjs[i], rootChild, editor, 0, isPresentation, refRootChild);
			}
			break;
		}
		case 22:
		case 29:
		case 57:
		case 82:
		case 85:
		case 114: {
			for (int i = 0; i < eLength; i++) {
				JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(i);
				editor.applyShapeStyle(eobjs[i], rootChild, isPresentation);
				ISolidObject[] aEO = eobjs[i].getEmployeeObjects();
				int cCS = rootChild.getChildCount();
				int eCL = aEO == null ? 0 : aEO.length;
				int refEL = -1;
				JalsaLioNode refRootChild = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				int refCs = refRootChild == null ? 0 : refRootChild.getChildCount();
				int refI = 0;
				for (int j = 0; j < eCL; j++) {
					int t = aEO[j].getJalsaLio_NodeType();
					// Here assistants are also searched from refI, so every node type advances
					// through the tree in order.
					int childIndex = JalsaLioRoot.findNodeTypeIndex(rootChild, t, refI);
					boolean isRef = (t == 4);
					if (childIndex != -1 && isRef) {
						refEL = childIndex;
					}
					if (childIndex == -1 && isRef && cCS == 0 && refCs > 0) {
						editor.applyShapeStyle(aEO[j], rootChild, isPresentation);
						ISolidObject[] sO2 = aEO[j].getEmployeeObjects();
						// Type 114 stops at the object's own style and does not style its first
						// child onto rootChild.
						if (saType != 114 && sO2 != null && sO2[0] != null && sO2[0].getJalsaLio_NodeType() == 4) {
							editor.applyShapeStyle(sO2[0], rootChild, isPresentation);
						}
						refI++;
						continue;
					}
					JalsaLioNode activeChild = childIndex != -1 ? (JalsaLioNode)rootChild.getChildAt(childIndex)
							: isRef && refEL != -1 ? (JalsaLioNode)rootChild.getChildAt(refEL) : null;
					if (activeChild != null) {
						// move the matched node to the current position
						if (cCS <= refI) {
							rootChild.add(activeChild);
						} else {
							rootChild.insert(activeChild, refI);
						}
						if (t == 5) {
							if (!isPresentation) {
								editor.applyFillStyle(aEO[j], activeChild);
							}
						} else {
							editor.applyShapeStyle(aEO[j], activeChild, isPresentation);
							ISolidObject[] deeO = aEO[j].getEmployeeObjects();
							int dL2 = activeChild.getChildCount();
							int dL1 = deeO == null ? 0 : deeO.length;
							int dL = Math.min(dL2, dL1);
							// Unlike the other groups, the first grandchild object is applied
							// whatever its node type, except for type 114.
							if (dL > 0 && saType != 114 && deeO != null && deeO[0] != null) {
								JalsaLioNode dN = (JalsaLioNode)activeChild.getChildAt(0);
								editor.applyShapeStyle(deeO[0], dN, isPresentation);
							}
						}
						refI = childIndex >= 0 ? childIndex + 1 : refI + 1;
					}
				}
			}
			break;
		}
		case 34:
		case 83:
		case 84:
		case 87:
		case 107: {
			for (int i = 0; i < eLength; i++) {
				JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(i);
				JalsaLioNode root2Child = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				// Duty handling is off for these types, passed as false for both flags.
				bindNodeChildren(eobjs[i], rootChild, shape, editor, false, false, isPresentation, root2Child);
			}
			break;
		}
		case 36:
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96: {
			// expandDuty is false only for type 36, and isDuty is true only for 90 and 91, so type
			// 90 passes true for both.
			boolean expandDuty = saType >= 88;
			boolean isDuty = saType == 91 || saType == 90;
			for (int i = 0; i < eLength; i++) {
				JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(i);
				JalsaLioNode root2Child = i < rLength ? (JalsaLioNode)refRoot.getChildAt(i) : null;
				bindNodeChildren(eobjs[i], rootChild, shape, editor, expandDuty, isDuty, isPresentation, root2Child);
			}
			break;
		}
		case 93:
		case 97: {
			// Only the first top-level object gets the recursive bind, with expandDuty on, so
			// eobjs and both trees need an entry at index 0. The rest get their own style only.
			JalsaLioNode rootChild = (JalsaLioNode)root.getChildAt(0);
			JalsaLioNode refRootChild = (JalsaLioNode)refRoot.getChildAt(0);
			bindNodeChildren(eobjs[0], rootChild, shape, editor, true, false, isPresentation, refRootChild);
			for (int i = 1; i < eLength; i++) {
				JalsaLioNode nextChild = (JalsaLioNode)root.getChildAt(i);
				editor.applyShapeStyle(eobjs[i], nextChild, isPresentation);
			}
			break;
		}
		case 121: {
			// The shape's own assistant objects supply fill styles for the first five root
			// children. Each is paired by position with the first assistant node under that child.
			ISolidObject[] aObjects = shape.getAssistObjects();
			for (int k = 0; k < eLength; k++) {
				JalsaLioNode rootChild2 = (JalsaLioNode)root.getChildAt(k);
				editor.applyShapeStyle(eobjs[k], rootChild2, isPresentation);
				ISolidObject[] aEO = eobjs[k].getEmployeeObjects();
				int cCS = rootChild2.getChildCount();
				int eCL = aEO == null ? 0 : aEO.length;
				int l = JalsaLioRoot.findNodeTypeIndex(rootChild2, 5, 0);
				JalsaLioNode assistChild = l == -1 ? null : (JalsaLioNode)rootChild2.getChildAt(l);
				// The fill is skipped in presentation mode, when the root child has no assistant
				// node, and for k of 5 or more; aObjects needs an entry for every index filled.
				if (k < 5 && assistChild != null && !isPresentation) {
					editor.applyFillStyle(aObjects[k], assistChild);
				}
				int refEL = -1;
				JalsaLioNode refRootChild = k < rLength ? (JalsaLioNode)refRoot.getChildAt(k) : null;
				int refCs = refRootChild == null ? 0 : refRootChild.getChildCount();
				int refI = 0;
				// The rest repeats the three-level matching used by the group that starts at type
				// 3.
				for (int j = 0; j < eCL; j++) {
					int t = aEO[j].getJalsaLio_NodeType();
					boolean isAssistant = t == 5;
					if (t == 4 || isAssistant) {
						int childIndex = JalsaLioRoot.findNodeTypeIndex(rootChild2, t, isAssistant ? 0 : refI);
						boolean isRef = (t == 4);
						if (childIndex != -1 && isRef) {
							refEL = childIndex;
						}
						if (childIndex == -1 && isRef && cCS == 0 && refCs > 0) {
							editor.applyShapeStyle(aEO[j], rootChild2, isPresentation);
							ISolidObject[] sO2 = aEO[j].getEmployeeObjects();
							if (sO2 != null && sO2[0] != null && sO2[0].getJalsaLio_NodeType() == 4) {
								editor.applyShapeStyle(sO2[0], rootChild2, isPresentation);
							}
							refI++;
							continue;
						}

						JalsaLioNode activeChild = childIndex != -1 ? (JalsaLioNode)rootChild2.getChildAt(childIndex)
								: isRef && refEL != -1 ? (JalsaLioNode)rootChild2.getChildAt(refEL) : null;
						if (activeChild != null) {
							if (t == 5) {
								if (!isPresentation) {
									editor.applyFillStyle(aEO[j], activeChild);
								}
							} else {
								editor.applyShapeStyle(aEO[j], activeChild, isPresentation);
								ISolidObject[] deeO = aEO[j].getEmployeeObjects();
								int dL2 = activeChild.getChildCount();
								int dL1 = deeO == null ? 0 : deeO.length;
								int dL = Math.min(dL2, dL1);
								if (dL > 0 && saType != 114 && deeO != null && deeO[0] != null
										&& deeO[0].getJalsaLio_NodeType() == 4) {
									JalsaLioNode dN = (JalsaLioNode)activeChild.getChildAt(0);
									editor.applyShapeStyle(deeO[0], dN, isPresentation);
								}
							}
							refI = childIndex >= 0 ? childIndex + 1 : refI + 1;
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
}
