package app.layout4;
import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;

public class CommandRunner implements ShapeInteractionListener,
		ShapeHandler, Runnable {
	private ISolidObject solidObject;

	/**
	 * Updates the sequence flag of the nodes of a JalsaLio graphic, chosen by
	 * its layout type, and then applies the type's special layout.
	 */
	protected void collectNodes(JalsaLioShape graphicObject) {
		ISolidObject[] nodes = graphicObject == null ? null : graphicObject
				.getEmployeeObjects();
		// A null graphic or null node array returns here, so the special layout below is skipped
		// too.
		if (nodes == null)
			return;
		int type = graphicObject.getJalsaLio_Type();
		int nodeCount = nodes.length;
		switch (type) {
		case 1:
		case 3:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 27:
		case 31:
		case 32:
		case 37:
		case 38:
		case 41:
		case 43:
		case 48:
		case 50:
		case 55:
		case 56:
		case 59:
		case 60:
		case 61:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 100:
		case 102:
		case 103:
		case 104:
		case 105:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 115:
		case 118:
		case 119:
		case 121:
		case 123:
		case 124:
		case 125:
		case 126:
		case 128:
		case 129:
		case 130:
		case 132:
		case 133:
		case 134:
			for (int i = 0; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
		case 36:
			for (int i = 0; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		case 53:
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					// Only children of node type 4 are updated; other children are left as they
					// are.
					if (childs[j].getJalsaLio_NodeType() == 4) {
						LayoutRules.updateSequenceFlag((ShapeObject) childs[j]);
					}
				}
			}
			break;
		case 29:
		case 34:
		case 83:
		case 84:
		case 85:
		case 82:
		case 107:
		case 114:
		case 57:
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					if (childs[j].getJalsaLio_NodeType() == 4) {
						LayoutRules.updateSequenceFlag((ShapeObject) childs[j]);
					}
				}
			}
			break;
		case 39:
		case 26:
		case 131:
		case 24:
		case 28:
		case 7:
		case 52:
		case 54:
		case 42:
		case 40:
		case 12:
		case 120:
		case 8:
		case 10:
		case 106:
		case 6:
		case 45:
		case 46:
		case 127:
		case 13:
		case 5:
		case 117:
		case 9:
		case 23:
		case 15:
		case 14:
		case 30:
		case 33:
		case 108:
		case 11:
		case 116:
		case 2:
		case 101:
		case 25:
		case 62:
		case 122:
		case 49:
		case 51:
		case 69:
		case 98:
		case 58:
		case 86:
		case 22:
		case 44:
			boolean isOrgStructure = type == 99;
			for (int i = 0; i < nodeCount; i++) {
				ISolidObject node = nodes[i];
				ISolidObject[] childs = node.getEmployeeObjects();
				int childCount = childs==null?0:childs.length;
				for (int j = 0; j < childCount; j++) {
					if (childs[j].getJalsaLio_NodeType() == 4) {
						ISolidObject child = childs[j];
						LayoutRules.updateSequenceFlag((ShapeObject) child);
					}
				}
			}
			break;
		case 93:
		case 97:
			// Starts at 1, so for these two types the first node keeps its sequence flag and only
			// the later ones are updated.
			for (int i = 1; i < nodeCount; i++) {
				LayoutRules.updateSequenceFlag((ShapeObject) nodes[i]);
			}
			break;
		default:
			break;
		}
		// Runs for every type, including unlisted ones, and always after the sequence flags have
		// been updated.
		LayoutRules.dispatchSpecialLayout(graphicObject, type, nodes);
	}

	private void layoutNodes(ISolidObject rootNode, JalsaLioNode root,
			JalsaLioEditor placement, int autoShrinkMode,
			int autoResetFontMode) {
		// The node's own text is applied before its children are visited, so parents are handled
		// first.
		placement.applyTextChange(rootNode, root, false, autoShrinkMode, autoResetFontMode);
		ISolidObject[] children = rootNode.getEmployeeObjects();
		int childCount = children==null?0:children.length;
		for (int index = 0; index < childCount; index++) {
			JalsaLioNode childNode =(JalsaLioNode)root.getChildAt(index);
			if (children[index].getJalsaLio_NodeType() == 4) {
				layoutNodes(children[index], childNode, placement,
						autoShrinkMode, autoResetFontMode);
			}
		}
	}

	private void layoutNodesIndexed(ISolidObject rootNode, JalsaLioNode root,
			JalsaLioEditor placement, int autoShrinkMode, int autoResetFontMode, int level, int layoutModel) {
		ISolidObject[] children = rootNode.getEmployeeObjects();
		int length = children==null?0:children.length;
		int rootCount = root.getChildCount();
		// The flag is true only on the level equal to layoutModel; a negative layoutModel turns it
		// off everywhere. With level 0 at the root and layoutModel 1, only the root's direct
		// children get true.
		placement.applyTextChange(rootNode, root, layoutModel<0?false:level==layoutModel, autoShrinkMode, autoResetFontMode);
		int node_index = 0;
		for (int i = 0; i < length; i++) {
			ISolidObject node = children[i];
			// node_index counts only type-4 children, so the n-th type-4 child is paired with the
			// n-th tree child; the rootCount check stops getChildAt from running past the tree.
			if (node_index < rootCount 
					&& node.getJalsaLio_NodeType() == 4) {
				JalsaLioNode newRoot = (JalsaLioNode)root.getChildAt(node_index);
				layoutNodesIndexed(node, newRoot, placement, autoShrinkMode, autoResetFontMode, level+1, layoutModel);
				node_index++;
			}
		}
	}

}
