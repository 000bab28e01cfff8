package jalsalio.layout;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import app.docx.drawing.DrawingReader;
import app.docx.drawing.JalsaLioBuilder;
import app.office.ooxml.DrawingContext;
import app.shape.ShapeObject;
import app.shape.connector.ConnectorShape2;

import java.util.ArrayList;

/**
 * SmartArt图形对象联系：核对图形对象的领导者，助手，员工。 核对后会重新生成子节点的文档顺序。
 *
 */
public class JalsaLioLinker {
	/**
	 * SmartArt的管理类
	 */
	private JalsaLioBuilder context;
	/**
	 * 布局图的外形，有坐标
	 */
	private LayoutDefinition diagram;
	/**
	 * 图形对象集合。需要核对联系的
	 */
	private ArrayList entries;
	/**
	 * 文件名，布局文件名，不包含路径
	 */
	private String fileName;
	public boolean linked;
	public DrawingContext callback;
	private DrawingReader reader;
	/**
	 *
	 * <p>
	 * 构造函数，并提供布局形状
	 * 
	 * @param builder -- SmartArt的管理类
	 * @param layoutShape -- 有坐标的布局图形
	 */
	public JalsaLioLinker(JalsaLioBuilder builder, LayoutDefinition layoutShape) {
		this.context = builder;

		this.diagram = layoutShape;
	}


	/**
	 * <p>
	 * 核对图形对象之间的领导者与助手、员工。
	 * 
	 * @param params -- 图形对象集合。需要核对联系的
	 * @param callback -- 回调对象
	 */
	public void linkNodes(ArrayList params, DrawingContext callback) throws Exception {

		// The callback is stored before the null checks, so it is kept even when there is no
		// diagram or builder to link.
		this.callback = callback;

		if (diagram == null || context == null) {
			return;
		}

		this.fileName = this.diagram.getLayoutTree().path;
		// Keeps only the part after the last '/', e.g. "layouts/org/chart.xml" becomes
		// "chart.xml". With no '/', lastIndexOf gives -1, so the start index is 0 and the whole
		// path is kept.
		fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

		// A stage of -2 skips shape building entirely. The linker then only records the callback
		// and the layout file name.
		if (context.stage != -2) {
			// Building starts from the first point associated with the layout's first node, so
			// that node must have at least one associated point.
			buildShapes((JalsaLioPoint) diagram.getFirstNode().assocNodes.get(0), params);
		}
	}

	/**
	 * <p>
	 * 根据不同类型核对领导者与员工关系
	 */
	public boolean linkByType() {
		// With no layout indexes there is nothing to link. Returning false tells the caller that
		// no relationship was set.
		if (context.layoutIndexes == null || context.layoutIndexes.length == 0) {
			return false;
		}
		// Stage values not listed in the switch go through applyLayout, and its result is returned
		// as is.
		if (!JalsaLioUtils.isKnownShapeType(context.stage)) {
			return applyLayout();
		}
		// Throughout this method, position k in shapeInds and position k in entries must describe
		// the same shape. Columns are read from entries by the same index that picks the shape
		// from shapeInds.
		int[] shapeInds = context.layoutIndexes;
		int length = shapeInds.length;
		switch (context.stage) {
		case 36:
			if (length > 0) {
				ArrayList<Integer> managerShapes = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);

					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					// Each "txOne" shape opens a group. The shapes after it, up to the next
					// "txOne", are attached beneath it by comparing their columns.
					if (!"txOne".equalsIgnoreCase(name)) {
						continue;
					}
					shape.setJalsaLio_NodeType(4);
					managerShapes.add(shapeInds[i]);

					for (int j = i + 1; j < length; j++) {
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
						String name2 = ((JalsaLioPoint) context.objectNodes.get(shape2)).presName;
						if ("txOne".equalsIgnoreCase(name2)) {
							break;
						}
						shape2.setJalsaLio_NodeType(4);
						ISolidObject preShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
						int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
						int preCol = ((ShapePlacement) entries.get(j - 1)).getColumn();
						// A deeper column than the previous shape means the current shape is a
						// child of that previous shape.
						if (currentCol > preCol) {
							JalsaLioUtils.addChildNode(preShape, shape2);
						}
						else if (currentCol == preCol) {
							// An equal column means the current shape is a sibling of the previous
							// shape, so it hangs under the previous shape's leader.
							JalsaLioUtils.addChildNode(preShape.getLeaderObject(), shape2);
						}

						else {
							// A shallower column means walking back one shape at a time until a
							// column strictly smaller than the current one is found. That shape
							// becomes the parent. For columns 0,1,2,1, the last shape walks back
							// to the shape with column 0.
							int preInd = j - 1;
							while (preCol >= currentCol) {
								preInd--;
								preCol = ((ShapePlacement) entries.get(preInd)).getColumn();
							}
							ISolidObject parent = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
							JalsaLioUtils.addChildNode(parent, shape2);
						}
					}
				}
				// Only the ids of the "txOne" group heads are recorded as employees of the
				// diagram.
				context.jalsaLio.setEmployee(toIntArray(managerShapes));
			}
			break;
		case 88:
		case 94:
			if (length > 0) {
				// rootShapes holds positions in shapeInds, while employees holds the shape ids
				// themselves. The two lists must not be mixed.
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (!"rootText1".equalsIgnoreCase(name)) {
						continue;
					}
					// Each "rootText1" shape starts a segment that runs up to the next
					// "rootText1", or to the end of the array for the last one.
					rootShapes.add(i);
					shape.setNodeType(1);
					shape.setJalsaLio_NodeType(4);
					employees.add(shapeInds[i]);
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					// Within a segment, shapes come in pairs after the root: a connector at j-1
					// and a node at j, compared against the node two places back. With a root at 0
					// and the next root at 7, positions 2, 4 and 6 are processed.
					for (int j = rootCurr; j < rootNext; j++) {
						ISolidObject rootShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
						if (j + 2 >= rootNext) {
							continue;
						}
						// The inner while loop uses up the rest of the segment. When it ends, j is
						// at or past rootNext, so the for loop never processes the same segment
						// twice.
						j = j + 2;
						while (j < rootNext) {
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 2]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							String name = ((JalsaLioPoint) context.objectNodes.get(employeeShape)).presName;
							// A "rootText3" node and its connector get node type 3, and all other
							// pairs get type 2. The connector always takes the same type as its
							// node.
							if ("rootText3".equalsIgnoreCase(name)) {
								managerShape.setNodeType(3);
								employeeShape.setNodeType(3);
							}
							else {
								managerShape.setNodeType(2);
								employeeShape.setNodeType(2);
							}
							// Connectors without the data flag have their end arrow set to style
							// 0, size 7.
							if (!((ShapeObject) managerShape).getDataFlag()) {
								managerShape.getShapeByPointer().setEndArrowStyle(0);
								managerShape.getShapeByPointer().setEndArrowSize(7);
							}
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 2)).getColumn();
							// A deeper column than the node two places back makes that node the
							// leader. The connector runs from the leader to the employee.
							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setLeader(Assist.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								// The child index is looked up before adjustConnector and
								// insertChildNode change anything. The new child is then inserted
								// at the slot found before any linking took place.
								int childInd = findChildIndex(Assist, employeeShape);
								adjustConnector(Assist, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(Assist, employeeShape, childInd);
							}
						
							else if (currentCol == assCol) {
								ISolidObject leaderShape0 = Assist.getLeaderObject();
								managerShape.setLeader(leaderShape0.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								int childInd = findChildIndex(leaderShape0, employeeShape);
								adjustConnector(leaderShape0, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, childInd);
							}

							else { // 向前一个老板节点查找
								// The walk back steps by the pair stride of 2, so it only lands on
								// node positions. It stops at the first node whose column is not
								// greater than the current one, and that node's leader becomes the
								// parent.
								int preInd = j - 2;
								while (assCol > currentCol) {
									preInd = preInd - 2;
									assCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}
								// 回到同级节点
								ISolidObject mgrShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject leaderShape1 = mgrShape.getLeaderObject();
								managerShape.setLeader(leaderShape1.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(leaderShape1.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								int childInd = findChildIndex(leaderShape1, employeeShape);
								adjustConnector(leaderShape1, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape1, employeeShape, childInd);
							}
							j = j + 2;
						}
					}
				}
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		case 89:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (!"rootText1".equalsIgnoreCase(name)) {
						continue;
					}
					rootShapes.add(i);
					shape.setNodeType(1);
					shape.setJalsaLio_NodeType(4);
					employees.add(shapeInds[i]);
					// In this layout each root is directly followed by its duty shape. A root must
					// therefore never be the last index.
					ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i + 1]);
					shape2.setJalsaLio_NodeType(9);
					shape2.setLeader(shapeInds[i]);
					shape.setDuty(shapeInds[i + 1]);
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					for (int j = rootCurr; j < rootNext; j++) {
						ISolidObject rootShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
						if (j + 3 >= rootNext) {
							continue;
						}
						// In this layout each unit is three shapes: a connector at j-1, a node at
						// j and its duty at j+1. Comparison is against the node three places back.
						// The duty at j+1 must exist within the array.
						j = j + 3;
						while (j < rootNext) {
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 3]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j + 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							String name = ((JalsaLioPoint) context.objectNodes.get(employeeShape)).presName;
							if ("rootText3".equalsIgnoreCase(name)) {
								managerShape.setNodeType(3);
								employeeShape.setNodeType(3);
							}
							else {
								managerShape.setNodeType(2);
								employeeShape.setNodeType(2);
							}
							if (!((ShapeObject) managerShape).getDataFlag()) {
								managerShape.getShapeByPointer().setEndArrowStyle(0);
								managerShape.getShapeByPointer().setEndArrowSize(7);
							}
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 3)).getColumn();
							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setLeader(Assist.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								int childInd = findChildIndex(Assist, employeeShape);
								adjustConnector(Assist, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(Assist, employeeShape, childInd);
								// The duty is linked to its node after the node has been inserted
								// under its leader. The node keeps the duty's id as its duty.
								Duty.setJalsaLio_NodeType(9);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setDuty(Duty.getColumnNumber());
							}
							else if (currentCol == assCol) {
								ISolidObject leaderShape0 = Assist.getLeaderObject();
								managerShape.setLeader(leaderShape0.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								int childInd = findChildIndex(leaderShape0, employeeShape);
								adjustConnector(leaderShape0, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, childInd);
								Duty.setJalsaLio_NodeType(9);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setDuty(Duty.getColumnNumber());
							}
							// 向前一个老板节点查找
							else {
								// The walk back steps by 3, matching the unit size, so it lands
								// only on node positions.
								int preInd = j - 3;
								while (assCol > currentCol) {
									preInd = preInd - 3;
									assCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}

								ISolidObject mgrShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject leaderShape1 = mgrShape.getLeaderObject();
								managerShape.setLeader(leaderShape1.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(leaderShape1.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

								int childInd = findChildIndex(leaderShape1, employeeShape);
								adjustConnector(leaderShape1, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape1, employeeShape, childInd);
								Duty.setJalsaLio_NodeType(9);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setDuty(Duty.getColumnNumber());
							}
							j = j + 3;
						}
					}
				}
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		case 90:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				Object Ogrs = null;
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (name.equals("rootText1")) {
						rootShapes.add(i);
						employees.add(shapeInds[i]);
						shape.setJalsaLio_NodeType(4);
						shape.setNodeType(1);
						// Each root is followed by two assists at i+1 and i+2, which must both
						// exist. Both assists point back to the root as their leader.
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i + 1]);
						ISolidObject shape3 = (ISolidObject) context.objectIdMap.get(shapeInds[i + 2]);
						shape2.setJalsaLio_NodeType(7);
						shape2.setLeader(shapeInds[i]);
						shape3.setJalsaLio_NodeType(7);
						shape3.setLeader(shapeInds[i]);
						shape.setAssist(new int[] { shapeInds[i + 1], shapeInds[i + 2] });

					}
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					// A segment shorter than one full unit of 4 shapes after the root has no
					// children to link.
					if (rootCurr + 4 >= rootNext) {
						continue;
					}
					else {
						// Each unit is four shapes: a connector at j-1, a node at j, and two
						// assists at j+1 and j+2. With a root at 0, the first unit covers
						// positions 3 to 6, and the next node sits at 8.
						for (int j = rootCurr + 4; j < rootNext; j = j + 4) {
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 4]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							ISolidObject Duty2 = (ISolidObject) context.objectIdMap.get(shapeInds[j + 1]);
							int Duty2Ind = (shapeInds[j + 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j + 2]);
							int employeeInd = (shapeInds[j + 2]);
							// Here the node type depends on the presentation name of the node at
							// j, not on its assists.
							String name = ((JalsaLioPoint) context.objectNodes.get(Duty)).presName;
							if (name.equals("rootText3")) {
								managerShape.setNodeType(3);
								Duty.setNodeType(3);
							}
							else {
								managerShape.setNodeType(2);
								Duty.setNodeType(2);
							}
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 4)).getColumn();

							if (currentCol > assCol) { // 说明当前位于员工节点
								// The connector starts from the second assist of the leader, not
								// from the leader itself. Every leader reached here must already
								// hold two assists.
								ISolidObject ManagerAssist = Assist.getAssistObjects()[1];
								managerShape.setJalsaLio_NodeType(8);
								managerShape.setLeader(ManagerAssist.getColumnNumber());
								managerShape.setEmployeeTarget(Duty2.getColumnNumber());
								Duty.setJalsaLio_NodeType(4);
								Duty.setLeader(Assist.getColumnNumber());
								Duty2.setJalsaLio_NodeType(7);
								Duty2.setLeader(Duty.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(7);
								employeeShape.setLeader(Duty.getColumnNumber());
								Duty.setAssist(new int[] { Duty2Ind, employeeInd });

								int childInd = findChildIndex(Assist, Duty);
								// The connector ends at the first assist of the new node, while
								// the node itself is inserted as the tree child.
								adjustConnector(ManagerAssist, managerShape, Duty2);
								JalsaLioUtils.insertChildNode(Assist, Duty, childInd);
							}
							else if (currentCol == assCol) {
								ISolidObject leaderShape0 = Assist.getLeaderObject();
								ISolidObject leaderAssist0 = leaderShape0.getAssistObjects()[1];
								managerShape.setJalsaLio_NodeType(8);
								managerShape.setLeader(leaderAssist0.getColumnNumber());
								managerShape.setEmployeeTarget(Duty2.getColumnNumber());
								Duty.setJalsaLio_NodeType(4);
								Duty.setLeader(leaderShape0.getColumnNumber());
								Duty2.setJalsaLio_NodeType(7);
								Duty2.setLeader(Duty.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(7);
								employeeShape.setLeader(Duty.getColumnNumber());
								Duty.setAssist(new int[] { Duty2Ind, employeeInd });

								int childInd = findChildIndex(leaderShape0, Duty);
								adjustConnector(leaderAssist0, managerShape, Duty2);
								JalsaLioUtils.insertChildNode(leaderShape0, Duty, childInd);
							}
							// 向前一个老板节点查找
							else {
								// The walk back steps by 4, matching the unit size, to stay on
								// node positions.
								int preInd = j - 4;
								while (assCol > currentCol) {
									preInd = preInd - 4;
									assCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}
								// 回到同级节点
								ISolidObject mgrShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject leaderShape0 = mgrShape.getLeaderObject();
								ISolidObject leaderAssist0 = leaderShape0.getAssistObjects()[1];
								managerShape.setJalsaLio_NodeType(8);
								managerShape.setLeader(leaderAssist0.getColumnNumber());
								managerShape.setEmployeeTarget(Duty2.getColumnNumber());
								Duty.setJalsaLio_NodeType(4);
								Duty.setLeader(leaderShape0.getColumnNumber());
								Duty2.setJalsaLio_NodeType(7);
								Duty2.setLeader(Duty.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(7);
								employeeShape.setLeader(Duty.getColumnNumber());
								Duty.setAssist(new int[] { Duty2Ind, employeeInd });

								int childInd = findChildIndex(leaderShape0, Duty);
								adjustConnector(leaderAssist0, managerShape, Duty2);
								JalsaLioUtils.insertChildNode(leaderShape0, Duty, childInd);
							}
						}
					}

				}
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		case 91:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (name.equals("text")) {
						rootShapes.add(i);
						employees.add(shapeInds[i]);
						shape.setJalsaLio_NodeType(4);
						shape.setNodeType(1);
						// Each "text" root is preceded by its assist at i-1. "text" can therefore
						// never be the first index.
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
						shape2.setJalsaLio_NodeType(5);
						shape2.setLeader(shapeInds[i]);
						shape.setAssist(new int[] { shapeInds[i - 1] });
					}
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					if (rootCurr + 3 >= rootNext) {
						continue;
					}
					else {
						// The unit here is three shapes: a connector at j-2, an assist at j-1 and
						// a node at j. The node at j-3 is the previous node to compare against.
						for (int j = rootCurr + 3; j < rootNext; j = j + 3) {
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 3]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 2]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							int Duty2Ind = (shapeInds[j - 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							managerShape.setNodeType(2);
							employeeShape.setNodeType(2);
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 3)).getColumn();

							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setJalsaLio_NodeType(8);
								// The connector starts at the leader's first assist id, and
								// adjustConnector resolves that id back to a shape.
								managerShape.setLeader(Assist.getAssist()[0]);
								managerShape.setEmployeeTarget(Duty.getColumnNumber());
								Duty.setJalsaLio_NodeType(5);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setAssist(new int[] { Duty2Ind });

								adjustConnector((ISolidObject) context.objectIdMap.get(Assist.getAssist()[0]), managerShape, Duty);
								// An index of -1 is passed instead of a looked-up child index.
								JalsaLioUtils.insertChildNode(Assist, employeeShape, -1);
							}
							else if (currentCol == assCol) {
								ISolidObject leaderShape0 = Assist.getLeaderObject();

								managerShape.setJalsaLio_NodeType(8);
								managerShape.setLeader(leaderShape0.getAssist()[0]);
								managerShape.setEmployeeTarget(Duty.getColumnNumber());
								Duty.setJalsaLio_NodeType(5);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setAssist(new int[] { Duty2Ind });

								adjustConnector((ISolidObject) context.objectIdMap.get(leaderShape0.getAssist()[0]), managerShape, Duty);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, -1);
							}
							// 向前一个老板节点查找
							else {
								int preInd = j - 3;
								while (assCol > currentCol) {
									preInd = preInd - 3;
									assCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}
								// 回到同级节点
								ISolidObject mgrShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject leaderShape0 = mgrShape.getLeaderObject();
								managerShape.setJalsaLio_NodeType(8);
								managerShape.setLeader(leaderShape0.getAssist()[0]);
								managerShape.setEmployeeTarget(Duty.getColumnNumber());
								Duty.setJalsaLio_NodeType(5);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setAssist(new int[] { Duty2Ind });
								adjustConnector((ISolidObject) context.objectIdMap.get(leaderShape0.getAssist()[0]), managerShape, Duty);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, -1);
							}
						}
					}
				}
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		case 92:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (name.equals("text")) {
						rootShapes.add(i);
						employees.add(shapeInds[i]);
						shape.setNodeType(1);
						shape.setJalsaLio_NodeType(4);
						// The assist before each root gets type 7, but no leader is set for it in
						// this loop.
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
						shape2.setJalsaLio_NodeType(7);
						shape.setAssist(new int[] { shapeInds[i - 1] });
					}
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					if (rootCurr + 3 >= rootNext) {
						continue;
					}
					else {
						for (int j = rootCurr + 3; j < rootNext; j = j + 3) {
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 3]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 2]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							int Duty2Ind = (shapeInds[j - 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							managerShape.setNodeType(2);
							employeeShape.setNodeType(2);
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 3)).getColumn();

							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setLeader(Assist.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());
								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);
								Duty.setLeader(employeeShape.getColumnNumber());
								Duty.setJalsaLio_NodeType(7);
								employeeShape.setAssist(new int[] { Duty2Ind });

								// In this layout the connector joins the nodes themselves, not
								// their assists.
								adjustConnector(Assist, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(Assist, employeeShape, -1);
							}
							else if (currentCol == assCol) {
								ISolidObject leaderShape0 = Assist.getLeaderObject();
								managerShape.setLeader(leaderShape0.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());
								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);
								Duty.setLeader(employeeShape.getColumnNumber());
								Duty.setJalsaLio_NodeType(7);
								employeeShape.setAssist(new int[] { Duty2Ind });

								adjustConnector(leaderShape0, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, -1);
							}
							// 向前一个老板节点查找
							else {
								int preInd = j - 3;
								while (assCol > currentCol) {
									preInd = preInd - 3;
									assCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}
								// 回到同级节点
								ISolidObject mgrShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject leaderShape0 = mgrShape.getLeaderObject();
								managerShape.setLeader(leaderShape0.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());
								employeeShape.setLeader(leaderShape0.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);
								Duty.setLeader(employeeShape.getColumnNumber());
								Duty.setJalsaLio_NodeType(7);
								employeeShape.setAssist(new int[] { Duty2Ind });

								adjustConnector(leaderShape0, managerShape, employeeShape);
								JalsaLioUtils.insertChildNode(leaderShape0, employeeShape, -1);
							}
						}
					}
				}
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		case 93:
		case 97:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					// Both "level1Shape" and "bgRect" are treated as roots and recorded as
					// employees. Only "level1Shape" gets node type 1.
					if (name.equals("level1Shape") || name.equals("bgRect")) {
						// Unlike the other cases, rootShapes here holds shape ids, not positions,
						// and it is passed straight to setEmployee.
						rootShapes.add(shapeInds[i]);
						shape.setJalsaLio_NodeType(4);
						if (name.equals("level1Shape")) {
							shape.setNodeType(1);
						}
					}
				}
				if (length > 2) {
					// Nodes sit at even positions, with a connector between each pair. The first
					// "bgRect" reached ends the linking.
					for (int i = 2; i < length; i = i + 2) {
						ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
						String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
						if (name.equals("bgRect")) {
							break;
						}
						ISolidObject preShape = (ISolidObject) context.objectIdMap.get(shapeInds[i - 2]);
						ISolidObject connector = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
						connector.setNodeType(2);
						shape.setNodeType(2);
						int currentCol = ((ShapePlacement) entries.get(i)).getColumn();
						int preCol = ((ShapePlacement) entries.get(i - 2)).getColumn();
						if (currentCol > preCol) {
							connector.setJalsaLio_NodeType(8);
							connector.setLeader(preShape.getColumnNumber());
							connector.setEmployeeTarget(shape.getColumnNumber());
							shape.setLeader(preShape.getColumnNumber());
							shape.setJalsaLio_NodeType(4);
							adjustConnector(preShape, connector, shape);
							JalsaLioUtils.insertChildNode(preShape, shape, -1);
						}

						else if (currentCol == preCol) {
							ISolidObject parent = preShape.getLeaderObject();
							connector.setJalsaLio_NodeType(8);
							connector.setLeader(parent.getColumnNumber());
							connector.setEmployeeTarget(shape.getColumnNumber());
							shape.setLeader(parent.getColumnNumber());
							shape.setJalsaLio_NodeType(4);
							adjustConnector(parent, connector, shape);
							JalsaLioUtils.insertChildNode(parent, shape, -1);
						}

						else {
							int preInd = i - 2;
							// The walk back steps by 2 until it finds a node whose column is not
							// greater than the current one. That node's leader becomes the parent.
							while (preCol > currentCol) {
								preInd = preInd - 2;
								preCol = ((ShapePlacement) entries.get(preInd)).getColumn();
							}
							// 回到同级节点
							ISolidObject childShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
							ISolidObject parent = childShape.getLeaderObject();

							connector.setJalsaLio_NodeType(8);
							connector.setLeader(parent.getColumnNumber());
							connector.setEmployeeTarget(shape.getColumnNumber());
							shape.setJalsaLio_NodeType(4);
							shape.setLeader(parent.getColumnNumber());
							adjustConnector(parent, connector, shape);
							JalsaLioUtils.insertChildNode(parent, shape, -1);
						}

					}
				}
				context.jalsaLio.setEmployee(toIntArray(rootShapes));
			}
			break;
		case 95:
		case 96:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> rootShapes2 = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (name.equals("LevelOneTextNode")) {
						rootShapes.add(i);
						rootShapes2.add(shapeInds[i]);
						shape.setNodeType(1);
						shape.setJalsaLio_NodeType(4);
					}
				}
				int rootLen = rootShapes.size();
				for (int j = 0; j < rootLen; j++) {
					int rootCurr = (Integer) rootShapes.get(j);
					int rootNext;
					if (j + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(j + 1);
					}
					// A root needs at least a connector and a node after it before anything can be
					// linked.
					if (rootCurr + 2 >= rootNext) {
						continue;
					}
					else {
						int i = rootCurr + 2;
						while (i < rootNext) {
							ISolidObject preShape = (ISolidObject) context.objectIdMap.get(shapeInds[i - 2]);
							ISolidObject connector = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
							ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
							// A position with no mapped shape is skipped by one, not two. This
							// shifts the pairing so that the next shape is tried as the node.
							if (shape == null) {
								i++;
								continue;
							}
							shape.setNodeType(2);
							connector.setNodeType(2);
							int currentCol = ((ShapePlacement) entries.get(i)).getColumn();
							int preCol = ((ShapePlacement) entries.get(i - 2)).getColumn();
							if (currentCol > preCol) {
								connector.setJalsaLio_NodeType(8);
								connector.setLeader(preShape.getColumnNumber());
								connector.setEmployeeTarget(shape.getColumnNumber());
								shape.setJalsaLio_NodeType(4);
								shape.setLeader(preShape.getColumnNumber());
								adjustConnector(preShape, connector, shape);
								JalsaLioUtils.insertChildNode(preShape, shape, -1);
							}

							else if (currentCol == preCol) {
								ISolidObject parent = preShape.getLeaderObject();
								connector.setJalsaLio_NodeType(8);
								connector.setLeader(parent.getColumnNumber());
								connector.setEmployeeTarget(shape.getColumnNumber());
								shape.setLeader(parent.getColumnNumber());
								shape.setJalsaLio_NodeType(4);
								adjustConnector(parent, connector, shape);
								JalsaLioUtils.insertChildNode(parent, shape, -1);
							}

							else {
								int preInd = i - 2;
								while (preCol > currentCol) {
									preInd = preInd - 2;
									preCol = ((ShapePlacement) entries.get(preInd)).getColumn();
								}
								// 回到同级节点
								ISolidObject childShape = (ISolidObject) context.objectIdMap.get(shapeInds[preInd]);
								ISolidObject parent = childShape.getLeaderObject();
								connector.setJalsaLio_NodeType(8);
								connector.setLeader(parent.getColumnNumber());
								connector.setEmployeeTarget(shape.getColumnNumber());
								shape.setLeader(parent.getColumnNumber());
								shape.setJalsaLio_NodeType(4);
								adjustConnector(parent, connector, shape);
								JalsaLioUtils.insertChildNode(parent, shape, -1);
							}
							// After a successful unit, the next node sits two places further on.
							i = i + 2;
						}
					}

				}
				context.jalsaLio.setEmployee(toIntArray(rootShapes2));
			}
			break;
		default:
			// A stage reported as known but missing from this switch links nothing and reports
			// false.
			return false;

		}
		// Reaching here means one of the listed stages ran, even if it found no roots.
		return true;
	}

	/**
	 * Reattaches a connector shape between a leader and an employee. Only shapes of type
	 * ConnectorShape2 are reconnected, and any other connector shape is left unchanged.
	 */
	private void adjustConnector(ISolidObject leader, ISolidObject connector, ISolidObject employee) {
		IBaseShape shape = connector.getShapeByPointer();
		if (shape instanceof ConnectorShape2) { // 此时线要返回原始形态，所以尝试去连接
			ConnectorShape2 con = (ConnectorShape2) shape;
			// The start end is connected before the end, always to the leader first and then to
			// the employee.
			con.connectStart(connector, leader, false);
			con.connectEnd(connector, employee, false);
		}

	}


}
