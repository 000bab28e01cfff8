package app.layout4;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.ShapeController;
import shape.undo.ShapeTypeSwapAction;
import common.undo.ICompoundEdit;
import common.undo.IUndoAction;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

public class BinderImpl {

	/**
	 * 类型53的SmartArt的图形层次调整
	 */
	protected static void arrangeThreeBranchLayers(JalsaLioShape jalsaLio, ICompoundEdit undoList) {
		int layoutType = jalsaLio.getJalsaLio_Type();
		if (layoutType != 53) {
			return;
		}
		int itemCount = jalsaLio.getEmployeeCount();
		// At most three items are arranged, and any further employees keep their layers.
		itemCount = Math.min(3, itemCount);
		if (itemCount < 1) {
			return;
		}
		int index = 0, assistCount;
		ISolidObject[] employee = jalsaLio.getEmployeeObjects();
		ISolidObject[] item = new ISolidObject[itemCount];
		for (int i = 0; i < itemCount; i++) {
			item[i] = employee[i];
			ISolidObject[] assist = item[i].getAssistObjects();
			int assistLen = assist == null ? 0 : assist.length;
			for (int j = 0; j < assistLen; j++) {
				// Assists of all three items take the lowest layers, below every item.
				moveObjectToLayer(jalsaLio, assist[j], undoList, index++);
			}
		}
		// Items 1 and 2 sit above the assists, and item 1's employees are placed above both of
		// them.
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
		// Item 0's employees, each followed by its own employees, go above item 1's subtree.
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
		// Item 0 gets the highest index, so it is drawn above everything arranged here.
		moveObjectToLayer(jalsaLio, item[0], undoList, index++);
	}

	private static void moveObjectToLayer(JalsaLioShape artShape, ISolidObject object, ICompoundEdit undo, int targetLayer) {
		int currentLayer = artShape.getLayer(object);
		if (targetLayer != currentLayer) {
			// The boolean is true when the object moves up, and the distance is the absolute gap.
			// For example, current 5 and target 2 gives false with distance 3.
			IUndoAction action = artShape.createLayerAction(object, targetLayer > currentLayer ? true : false, Math.abs(targetLayer - currentLayer));
			// When there is no undo list, or no action was created, nothing is recorded.
			if (undo != null && action != null) {
				undo.add(action);
			}
		}
	}

	/**
	 * 类型14的SmartArt的图形层次调整
	 */
	protected static void arrangeLayersType14(JalsaLioShape jalsaLio, ICompoundEdit undo) {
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
		for (int i = 0; i < itemCount; i++) {
			moveObjectToLayer(jalsaLio, employee[i], undo, index++);
			// Each employee's first child is moved only when the employee has more than one child.
			ISolidObject[] item = employee[i].getEmployeeObjects();
			int itemNum = item.length;
			if (itemNum > 1) {
				moveObjectToLayer(jalsaLio, item[0], undo, index++);
			}
			// The previous employee's last child is placed above the current employee, so it
			// overlaps the next one.
			if (i > 0) {// 前一个员工的最后一个子图形
				ISolidObject[] prevItem = employee[i - 1].getEmployeeObjects();
				moveObjectToLayer(jalsaLio, prevItem[prevItem.length - 1], undo, index++);
			}
			// Only the final employee places its own last child above itself.
			if (i == itemCount - 1) {
				moveObjectToLayer(jalsaLio, item[itemNum - 1], undo, index++);
			}
		}
	}

	/**
	 * SmartArt的图形的层次调整
	 */
	protected static void arrangeEmployeeLayers(JalsaLioShape jalsaLio, ICompoundEdit undo, boolean reversePaintOrder) {
		int itemCount = jalsaLio.getEmployeeCount();
		if (itemCount < 1) {
			return;
		}
		ISolidObject[] employee = jalsaLio.getEmployeeObjects();
		int index = 0;
		ISolidObject connector;
		for (int i = 0; i < itemCount; i++) {
			// Each employee's connector is placed first, below that employee's subtree.
			if ((connector = LeaderResolver.findChildByTarget(jalsaLio, employee[i], true, reversePaintOrder)) != null) {
				moveObjectToLayer(jalsaLio, connector, undo, index++);
			}
			int subCount = employee[i].getEmployeeCount();
			if (subCount > 0) {
				ISolidObject[] sub = employee[i].getEmployeeObjects();
				for (int j = 0; j < subCount; j++) {
					// processEmployeeTree returns the next free index, which threads the layer
					// count through the whole tree.
					index = processEmployeeTree(jalsaLio, undo, sub[j], index, reversePaintOrder);
				}
			}
		}
		// The layout types are reset after all layer moves are done.
		resetChildLayoutTypes(jalsaLio, undo, employee);
	}

	/**
	 * 类型88、90的SmartArt重置各员工下级图形的布局类型
	 */
	private static void resetChildLayoutTypes(JalsaLioShape jalsaLio, ICompoundEdit undo, ISolidObject[] employee) {
		// Only types 88 and 90 reset their layout types. All other types return with no change.
		int type = jalsaLio.getJalsaLio_Type();
		if (type != 88 && type != 90) {
			return;
		}
		int count = employee == null ? 0 : employee.length;
		if (count < 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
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
		// Shapes that already carry a layout change keep their type, but their children are still
		// visited below.
		if (!shape.hasJalsaLioChangeLayout()) {
			boolean hasChild = false;
			for (int i = 0; i < count; i++) {
				if (childs[i].getEmployeeCount() > 0) {
					hasChild = true;
					break;
				}
			}
			((ShapeObject) shape).setJalsaLioLayoutChanged(true);
			// The layout becomes 0 if any child has children of its own, and 3 otherwise.
			shape.setJalsaLioLayoutType(hasChild ? 0 : 3);
			((ShapeObject) shape).setJalsaLioLayoutChanged(false);
		}
		// Recursion covers the whole subtree below each first-level employee.
		for (int j = 0; j < count; j++) {
			resetJalsaLioLayoutType(childs[j]);
		}
	}

	/**
	 * 图形按照存储顺序进行排列
	 */
	protected static void arrangeChildrenInOrder(JalsaLioShape jalsaLio, ICompoundEdit undo, ISolidObject[] childs, boolean reverseLayerOrder) {
		int itemCount = childs == null ? 0 : childs.length;
		if (itemCount < 1) {
			return;
		}
		boolean continuousOrderIncrease = itemCount > 4;
		int index = 0;
		if (continuousOrderIncrease) {
			// With more than four children, the first employee links are swapped between children
			// 1 and 4, and between children 2 and 3. This requires children 0 to 4 to each have at
			// least one employee, and the undo list to be non-null.
			for (int i = 1; i < 3; i++) {
				ISolidObject item1 = childs[i].getEmployeeObjects()[0];
				ISolidObject item2 = childs[5 - i].getEmployeeObjects()[0];
				// Each ShapeTypeSwapAction is added before its setLeader or setEmployee call, so
				// it is recorded ahead of the change. Keep every add before its mutation.
				undo.add(new ShapeTypeSwapAction(item1));
				item1.setLeader(childs[5 - i].getColumnNumber());
				undo.add(new ShapeTypeSwapAction(childs[5 - i]));
				childs[5 - i].setEmployee(new int[] { item1.getColumnNumber() });
				undo.add(new ShapeTypeSwapAction(item2));
				item2.setLeader(childs[i].getColumnNumber());
				undo.add(new ShapeTypeSwapAction(childs[i]));
				childs[i].setEmployee(new int[] { item2.getColumnNumber() });
			}
			// Child 0's connector goes below child 0, so the connector is drawn underneath it.
			ISolidObject connector = childs[0].getEmployeeObjects()[0];
			moveObjectToLayer(jalsaLio, connector, undo, index++);
		}
		moveObjectToLayer(jalsaLio, childs[0], undo, index++);
		// At most five children take part in the ordered block.
		int channels = Math.min(5, itemCount);
		// Children 1 to channels-1 are stacked in ascending order when reversed, and descending
		// otherwise. For example, with three children and no reversal the order is child0, child2,
		// child1.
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
		// Children past the fifth keep their stored order on top of the first five.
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
		ShapeController controller = (ShapeController) app.getController();
		// The controller's current canvas is preferred, and the view's selected JalsaLio canvas is
		// used only when that is null.
		ISolidObject object = controller == null ? null : controller.getCurrentCanvas();
		if (object == null) {
			object = app.getCurrentView().objectInfo.getSelectJalsaLioCanvas(null);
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
		// Type 121 keeps assists among its visible children.
		boolean isContinuousType = jalsaLio.getJalsaLio_Type() == 121; // 类型121不排除助手
		int[] assistArr = isContinuousType ? null : jalsaLio.getAssist();
		int assistLen = assistArr == null ? 0 : assistArr.length;
		if (assistLen == 0) {
			// With no assist list, the array from getDirectChild is returned as it is.
			return employeeObjects;
		}
		int itemShownCount = 0;
		int employeeLen = employeeObjects.length;
		boolean[] employeeShown = new boolean[employeeLen];
		for (int i = 0; i < employeeLen; i++) {
			if (employeeObjects[i] == null) {
				continue;
			}
			boolean isAssist = false;
			// A child counts as an assist when its column number appears in the assist list. For
			// example, with columns [0,1,2] and assist [1], the result is [child0, child2].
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
		// The result is null rather than an empty array when every child is an assist or null.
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
		// Types not listed here fall through to the default code 1.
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
				// A leader index of -1 and a leader index of -3 or less select different codes, so
				// negative leader indices are significant.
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
		// The index is clamped to 6, so every later item shares the sixth item's code.
		if (index > 6) {
			index = 6;
		}

		// The last item, or any clamped index, uses the 735/746 pair, and the rest use 736/737,
		// alternating by parity. For example, index 3 of 5 gives 737, index 4 of 5 gives 735, and
		// index 9 becomes 6, giving 735.
		if (index == count - 1 || index >= 6) {
			return (index % 2 == 0) ? 735 : 746;
		} else {
			return (index % 2 == 0) ? 736 : 737;
		}
	}

}
