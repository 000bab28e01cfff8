package app.shape.layout;
import app.doc.model.data.JalsaLioData;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import app.shape.edit.BarcodeEditCommand;
import sheet.edit.CompoundEdit;

/**
 * <code>BinderImpl</code> 考用以完成<code>JalsaLio</code>对象数据到<code>ShapeObject</code>对象的绑定。
 */

public class BinderImpl {


	// 重新绑定数据，及调整图形
	private static void bindNodeChildren(ISolidObject nodeObj, DrawSurface g, JalsaLioShape shape, ChartPreviewModel model, boolean textWrapped, boolean employeeAutoAdd, boolean employeeAsst, DrawSurface pictureView) {

		model.bind(nodeObj, g, employeeAsst);

		int paintIndex = 0;
		int count = g.getChildCount();

		ISolidObject[] assistants = nodeObj.getAssistObjects();
		int assistantCount = assistants == null ? 0 : assistants.length;

		int lastIndex = -1;
		for (int i = 0; i < assistantCount; i++) {
			int type = assistants[i].getJalsaLio_NodeType();
			boolean isImageNode = type == 4;

			int index = -1;
			DrawSurface assistant;
			// The bound is inclusive, so the lookup still runs when paintIndex equals the child
			// count. Once paintIndex passes the count, only the no-children fallback below
			// applies.
			if (paintIndex <= count) {
				index = CellVisitState.transformState(g, type, paintIndex);
				if (index != -1 && isImageNode)
					lastIndex = index;
				// An image node with no view of its own reuses the last view matched by an image
				// node. Any other node with no view is skipped and leaves paintIndex unchanged.
				if (index != -1)
					assistant = (DrawSurface) g.getChildAt(index);
				else if (isImageNode && lastIndex != -1)
					assistant = (DrawSurface) g.getChildAt(lastIndex);
				else
					assistant = null;

				if (assistant != null) {
					// The cursor jumps to the matched view before it advances, so the next search
					// starts just past it.
					if (index >= 0)
						paintIndex = index;
					model.bind(assistants[i], assistant, employeeAsst);
					paintIndex++;
				}
			} else {
				// This node has no child views, so an image assistant is bound onto this view
				// itself.
				if (isImageNode && count == 0) {
					model.bind(assistants[i], g, employeeAsst);
					paintIndex++;
				}
			}

		}

		// 第二级下属
		ISolidObject[] employees = nodeObj.getEmployeeObjects();
		int employeeCount = employees == null ? 0 : employees.length;

		int pcount = pictureView == null ? 0 : pictureView.getChildCount();
		lastIndex = -1;
		for (int i = 0; i < employeeCount; i++) {
			ISolidObject leaderObj = LeaderResolver.findLeader(
					shape,
					employees[i],
					textWrapped, employeeAutoAdd);

			// A found leader takes one extra view slot right after its employee. For example, with
			// paintIndex 3 and a leader, the leader is searched from 4 and the next employee from
			// 5.
			int subCount = (leaderObj == null ? 0 : 1);

			int type = employees[i].getJalsaLio_NodeType();
			boolean image = type == 4;

			// The employee is handled only if its slot and any leader slot fit within the child
			// count.
			if (paintIndex + subCount <= count) {
				int index = CellVisitState.transformState(g, type, paintIndex);
				if (index != -1 && image)
					lastIndex = index;

				DrawSurface faNodeG;
				if (index != -1)
					faNodeG = (DrawSurface) g.getChildAt(index);
				else if (image && lastIndex != -1)
					faNodeG = (DrawSurface) g.getChildAt(lastIndex);
				else
					faNodeG = null;

				// Only image nodes recurse into their own subtree. Other node types bind only
				// their leader here.
				if (faNodeG != null && image) {
					bindNodeChildren(employees[i], faNodeG, shape, model, textWrapped, employeeAutoAdd, employeeAsst, (DrawSurface) pictureView.getChildAt(i));
					if (index >= 0)
						paintIndex = index;
				}

				if (leaderObj != null) {
					// The leader view is searched from the slot after the employee's.
					index = CellVisitState.transformState(g, leaderObj.getJalsaLio_NodeType(), paintIndex + subCount);
					DrawSurface leaderGraph = index == -1 ? null : (DrawSurface) g.getChildAt(index);
					if (leaderGraph != null) {
						model.bind(leaderObj, leaderGraph, employeeAsst);
					}
				}

				paintIndex += subCount;
				paintIndex++;
			} else if (image && count == 0 && pcount > 0) {
				bindNodeChildren(employees[i], g, shape, model, textWrapped, employeeAutoAdd, employeeAsst, (DrawSurface) pictureView.getChildAt(i));
				paintIndex += subCount;
				paintIndex++;
			}
		}
	}

	// 重新绑定数据，定位，调整图形，只针对列表两级
	private static void bindEmployeeNodes(ISolidObject nodeObj, DrawSurface g, ChartPreviewModel model, int level, boolean textWrapped, DrawSurface pictureView) {

		model.bind(nodeObj, g, textWrapped);

		int paintEmployee = 0;
		int count = g.getChildCount();

		// 第二级下属
		ISolidObject[] employees = nodeObj.getEmployeeObjects();
		int employeeCount = employees == null ? 0 : employees.length;

		int lastIndex = -1;
		int pcount = pictureView == null ? 0 : pictureView.getChildCount();
		for (int i = 0; i < employeeCount; i++) {
			int type = employees[i].getJalsaLio_NodeType();
			boolean isImageNode = type == 4;

			int index = CellVisitState.transformState(g, type, paintEmployee);
			if (index != -1 && isImageNode)
				lastIndex = index;

			DrawSurface employee;
			// With no child views, the subordinate is bound onto this view and the cursor moves on
			// by one.
			if (index == -1 && isImageNode && count == 0 && pcount > 0) {
				// no child views yet: bind the subordinate onto this same view
				bindEmployeeNodes(employees[i], g, model, level + 1, textWrapped, (DrawSurface) pictureView.getChildAt(i));
				paintEmployee++;
			} else {
				// an image node without its own view falls back to the last matched one
				if (index != -1)
					employee = (DrawSurface) g.getChildAt(index);
				else if (isImageNode && lastIndex != -1)
					employee = (DrawSurface) g.getChildAt(lastIndex);
				else
					employee = null;

				if (employee != null && isImageNode) {
					bindEmployeeNodes(employees[i], employee, model, level + 1, textWrapped, (DrawSurface) pictureView.getChildAt(i));
					// The cursor resumes after the matched view. If the view came from the image
					// fallback, the cursor moves on by one.
					if (index >= 0)
						paintEmployee = index + 1;
					else
						paintEmployee++;
				}
			}
		}

	}

	// 添加员工及副手
	protected static void refreshEmployees(JalsaLioShape shape, BarcodeEditCommand edit, IShapeMediator mar, DialogConfig param, boolean process) {
		ISolidObject[] emps = shape.getEmployeeObjects();
		int empc = emps == null ? 0 : emps.length;
		if (empc < 1)
			return;

		// 检查类型
		int type = shape.getJalsaLio_Type();
		// Only JalsaLio types 93 and 97 are rearranged. Every other type returns unchanged.
		switch (type) {
		case 93:
		case 97: {
			break;
		}
		default:
			return;
		}

		param.prepare(mar);

		DoorData sheet = shape.getCellObjectSheet();
		int[] masters = mar == null ? null : mar.getActiveMasterLibs();
		int paraType = 0;

		ChartPreviewModel rootNode = shape.getPreviewModel(mar);

		// remember the caret of a node being edited so it can be restored afterwards
		long arg0 = -1l;
		TextEditor originEditor = null;
		if (process && emps[paraType].isEditing()) {
			originEditor = ((JalsaLioData) emps[paraType].getDataByPointer()).getEditor();
			arg0 = originEditor.getCaret().getPosition();
		}

		long emcode = -1l;
		TextEditor ed = null;

		if (process && emps[1].isEditing()) {
			ed = ((JalsaLioData) emps[1].getDataByPointer()).getEditor();
			emcode = ed.getCaret().getPosition();
		}
		param.layoutRoot(shape, edit, (ShapeObject) emps[paraType], paraType, rootNode, type, sheet, masters);
		// The root at index 0 was laid out above. Only later employees that have their own
		// employees are regrouped.
		for (int i = paraType + 1; i < empc; i++) {
			int sc = emps[i].getEmployeeCount();
			if (sc > 0)
				processEmployeeGroup(shape, mar, edit, param, emps[i], empc, 0);
		}

		// Editing is restarted before the caret is set, so the saved position is the last one
		// applied.
		if (arg0 != -1l) {
			mar.getView().stopEdit(emps[paraType]);
			mar.select(emps[paraType], true, false, false);
			mar.getView().beginEdit(emps[paraType]);
			originEditor.getCaret().setPosition(arg0);
		}

		if (emcode != -1l) {
			mar.getView().stopEdit(emps[1]);
			mar.select(emps[1], true, false, false);
			mar.getView().beginEdit(emps[1]);
			ed.getCaret().setPosition(emcode);
		}
	}

	protected static void processEmployeeGroup(JalsaLioShape shape, IShapeMediator mar, CompoundEdit unId, DialogConfig param,
			ISolidObject nodeObj, int level, int index) {
		ISolidObject[] emps = nodeObj.getEmployeeObjects();
		int empc = emps == null ? 0 : emps.length;
		if (empc < 1)
			return;

		// 下属也可以有副手
		ISolidObject assis = LeaderResolver.findLeader(shape, nodeObj, true, false);
		if (assis != null) {
			removeNode(shape, assis, unId);
		}

		((ShapeObject) nodeObj).setLayoutChanged(true);
		for (int i = 0; i < empc; i++) {
			transferEmployeeSubtree(shape, mar, unId, param, nodeObj, emps[i], index + 1);
		}

		param.finishLayout(unId, nodeObj, null);
	}

	// 重新设置各级节点按形状排列的图形
	protected static void applyNodeTypes(JalsaLioShape shape) {

		ISolidObject[] recs = shape.getEmployeeObjects();
		int rs = recs == null ? 0 : recs.length;
		int type = shape.getJalsaLio_Type();
		if (rs < 1)
			return;

		switch (type) {
		case 46:
		case 54:
		case 62:
		case 127:
		case 131: {

			// Type 127 also counts runs deeper than the orientation level.
			boolean only = type == 127;

			// 修改类型
			int dumMatrixCounter = getNodeDirection(type, 0);
			for (int i = 0; i < rs; i++) {
				ISolidObject[] rs2 = recs[i].getEmployeeObjects();
				int rs2c = rs2 == null ? 0 : rs2.length;

				for (int j = 0; j < rs2c; j++) {
					resetTableColumn(rs2[j], dumMatrixCounter, only, true);
				}
			}
			break;
		}

		}
	}

	protected static void applyNodeType(ISolidObject node, int orientation, int typeId) {
		resetTableColumn(node, orientation, typeId == 127,
				typeId == 46
				|| typeId == 54
				|| typeId == 62
				|| typeId == 131);
	}

	protected static void resetTableColumn(ISolidObject node, int orientation, boolean only, boolean adjust) {
		int ntype = node.getJalsaLio_NodeType();
		boolean isTable = ntype == 4;
		SolidContentInterface data = node.getDataByPointer();

		// Only type-4 nodes that carry JalsaLioData change, and only when an orientation is given.
		// All other nodes are left untouched.
		if (isTable && orientation != -1 && data instanceof JalsaLioData) {

			JalsaLioData formula = (JalsaLioData) data;
			DocumentModel text = formula.getEditor().getDocument();
			long pos = formula.getOffset();

			TextRun s0 = text.getRun(pos);
			CellFormat at = text.getFormat();
			int count = text.getRunCount(pos);

			// count the runs that decide whether this level keeps its fill
			int colored = !adjust && !only ? 2 : 0;
			if (adjust || only) {
				for (int i = 0; i < count; i++) {
					int level = at.getLevelF(s0);
					if ((adjust && level == orientation)
							|| (level > orientation && only)) {
						colored++;
					}
					s0 = text.getRun(s0.getEndOffset(text));
				}
			}

			// Runs at the orientation level keep fill only when at least two runs counted. For
			// example, with orientation 1 and adjust set, runs of levels 0,1,1,2 give a count of
			// 2, and both level-1 runs get fill 0. With a single level-1 run, startIndex becomes
			// 2, and that run gets length -1 and fill -1.
			int startIndex = colored > 1 ? orientation : orientation + 1;
			TextRun start = text.getRun(pos);

			for (int i = 0; i < count; i++) {
				int level = at.getLevelF(start);
				if (level == orientation) {
					AttributeSet2 set = new AttributeSet2();
					if (startIndex != -1 && level >= startIndex) {
						at.setLength(set, DialogConfig.getDefaultLength(text));
						at.setFillType(set, (byte) 0);
					} else {
						at.setLength(set, -1);
						at.setFillType(set, (byte) -1);
					}

					// The attributes are applied to a length of 1 at each matching run's start.
					text.setAttributes(start.getStartOffset(text), 1L, set);
				}
				start = text.getRun(start.getEndOffset(text));
			}
			return;
		}
	}
}
