/*
 * Builds shapes for a diagram from its tree of JalsaLioPoint nodes, then links those shapes as
 * leaders, assistants and employees. linkNodes records the callback and the layout file name and,
 * unless stage is -2, calls buildShapes, which creates a ShapeObject per point, registers it in
 * the builder's maps and appends it to the caller's list. For stages that
 * JalsaLioUtils.isKnownShapeType accepts, the walk also fills entries with ShapePlacement columns,
 * and linkByType uses those columns to nest shapes. Other stages go to applyLayout, which assigns
 * roles from the order of layoutIndexes and each point's presName. All state is shared through the
 * JalsaLioBuilder, so linkNodes must run before linkByType.
 */
package jalsalio.layout;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import app.docx.drawing.DrawingReader;
import app.docx.drawing.JalsaLioBuilder;
import app.office.ooxml.DrawingContext;
import app.shape.ShapeObject;
import app.shape.connector.ConnectorShape2;

import java.util.ArrayList;
import app.numfmt.NumberParser;
import app.export.html.ColorParser;
import app.clipboard.ShapeFactory;
import java.util.Iterator;
import app.xml.nodes.NodeListParser;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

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
	/**
	 * Set by linkNodes on every call, including calls that return early. buildShapes and
	 * buildShapesAtDepth call getRenderer on it each time they build paragraphs, so it has to be
	 * set before any shape is built.
	 */
	public DrawingContext callback;
	private DrawingReader reader;
   public boolean dirty;
   /**
    * Drawing reader stored by setCallback. buildShapes hands it to the text builder only when the
    * builder's jalsaLioType is 28, so for every other type its value has no effect.
    */
   private DrawingReader callback2;
	/**
	 *
	 * <p>
	 * 构造函数，并提供布局形状
	 * 
	 * @param builder -- SmartArt的管理类
	 * @param layoutShape -- 有坐标的布局图形
	 */
	public JalsaLioLinker(JalsaLioBuilder builder, LayoutDefinition layoutShape) {
		// Only the builder and the layout are stored here. entries, fileName and callback stay
		// null until linkNodes runs, and entries is only filled for stages known to
		// JalsaLioUtils.isKnownShapeType.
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

		// Stored before the null checks below, so the callback is kept even when there is no
		// diagram or builder and nothing gets built.
		this.callback = callback;

		// Without a layout or a builder there is nothing to build, so params is returned
		// unchanged.
		if (diagram == null || context == null) {
			return;
		}

		// fileName keeps only the part after the last '/'. A path of a/b/layout7.xml gives
		// layout7.xml. A path with no '/' is kept whole, because lastIndexOf returns -1 and the
		// substring then starts at 0. Every text builder created during the walk receives this
		// name.
		this.fileName = this.diagram.getLayoutTree().path;
		fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

		// A stage of -2 skips shape building. Otherwise the walk starts at the first point
		// associated with the layout's first node, and each created shape is appended to params in
		// walk order.
		if (context.stage != -2) {
			buildShapes((JalsaLioPoint) diagram.getFirstNode().assocNodes.get(0), params);
		}
	}

	/**
	 * <p>
	 * 根据不同类型核对领导者与员工关系
	 */
	public boolean linkByType() {
		// No layout indexes means nothing to link. The false result lets the caller tell this
		// apart from a stage that was handled.
		if (context.layoutIndexes == null || context.layoutIndexes.length == 0) {
			return false;
		}
		// Stages outside the known set are linked purely by index order and presName in
		// applyLayout, and its result is returned unchanged.
		if (!JalsaLioUtils.isKnownShapeType(context.stage)) {
			return applyLayout();
		}
		// shapeInds holds shape ids in layout order. objectIdMap turns an id into its shape, and
		// objectNodes turns a shape into its point. The branches below read entries.get(j) beside
		// shapeInds[j], so the entries filled by buildShapesAtDepth must list placements in the
		// same order as layoutIndexes.
		int[] shapeInds = context.layoutIndexes;
		int length = shapeInds.length;
		switch (context.stage) {
		// Each txOne shape starts a run that lasts until the next txOne, and the shapes of the run
		// nest by column. A deeper column makes a shape a child of the shape before it. An equal
		// column makes it a sibling under that shape's leader. A shallower column walks back to
		// the nearest earlier shape with a smaller column. The txOne shapes themselves become the
		// top-level employees.
		case 36:
			if (length > 0) {
				ArrayList<Integer> managerShapes = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);

					// Shapes other than txOne are skipped by the outer loop. The inner loop of the
					// txOne before them has already placed them.
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (!"txOne".equalsIgnoreCase(name)) {
						continue;
					}
					// Every shape in the run, the txOne included, gets JalsaLio type 4.
					shape.setJalsaLio_NodeType(4);
					managerShapes.add(shapeInds[i]);

					// j stops at the next txOne, which the outer loop then handles as a new run.
					for (int j = i + 1; j < length; j++) {
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
						String name2 = ((JalsaLioPoint) context.objectNodes.get(shape2)).presName;
						if ("txOne".equalsIgnoreCase(name2)) {
							break;
						}
						shape2.setJalsaLio_NodeType(4);
						ISolidObject preShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
						// Columns come from the ShapePlacement recorded at the same position
						// during the depth walk.
						int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
						int preCol = ((ShapePlacement) entries.get(j - 1)).getColumn();
						if (currentCol > preCol) {
							JalsaLioUtils.addChildNode(preShape, shape2);
						}
						else if (currentCol == preCol) {
							// Equal columns mean the two shapes are siblings, so the new shape
							// goes under the leader that its predecessor already has.
							JalsaLioUtils.addChildNode(preShape.getLeaderObject(), shape2);
						}

						else {
							// Trace with columns 0, 1, 2, 1 at positions i to i+3. The shape at
							// i+3 has column 1 and its predecessor has column 2. preInd steps back
							// to i+1, whose column 1 is still not smaller, and then to i, whose
							// column is 0, so shape i becomes the parent. The >= test is what lets
							// the walk pass over equal-column siblings.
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
				// Only the txOne ids are handed to jalsaLio; all other shapes hang beneath them.
				context.jalsaLio.setEmployee(toIntArray(managerShapes));
			}
			break;
		// Shapes in a root span alternate node, connector, node, and a rootText1 shape starts each
		// span. The first pass marks every rootText1 as nodeType 1 and JalsaLio type 4 and records
		// its position. The second pass links the nodes inside each span by comparing the columns
		// of neighbouring nodes.
		case 88:
		case 94:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				ArrayList<Integer> employees = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (!"rootText1".equalsIgnoreCase(name)) {
						continue;
					}
					// rootShapes keeps the position in shapeInds, not the id, because the
					// positions bound the spans below. employees keeps the id.
					rootShapes.add(i);
					shape.setNodeType(1);
					shape.setJalsaLio_NodeType(4);
					employees.add(shapeInds[i]);
				}
				int rootLen = rootShapes.size();
				for (int i = 0; i < rootLen; i++) {
					int rootCurr = (Integer) rootShapes.get(i);
					int rootNext;
					// The last root's span runs to the end of the array.
					if (i + 1 == rootLen) {
						rootNext = length;
					}
					else {
						rootNext = (Integer) rootShapes.get(i + 1);
					}
					for (int j = rootCurr; j < rootNext; j++) {
						ISolidObject rootShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
						// A span too short to hold a connector and a second node is skipped. The
						// for loop's j++ then keeps failing this same test until j reaches
						// rootNext, so nothing in that span is linked.
						if (j + 2 >= rootNext) {
							continue;
						}
						// From here the while loop does all the work for the span, stepping two
						// positions at a time. When it ends, j is at or past rootNext, so the for
						// loop ends too.
						j = j + 2;
						while (j < rootNext) {
							// Assist is the previous node, two positions back. managerShape is the
							// connector between the two nodes, and employeeShape is the current
							// node.
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 2]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							String name = ((JalsaLioPoint) context.objectNodes.get(employeeShape)).presName;
							// A rootText3 node gets nodeType 3 and any other node gets 2. This
							// must happen before findChildIndex below, which returns -1 for type 2
							// and searches the point's otherNodes only for type 3.
							if ("rootText3".equalsIgnoreCase(name)) {
								managerShape.setNodeType(3);
								employeeShape.setNodeType(3);
							}
							else {
								managerShape.setNodeType(2);
								employeeShape.setNodeType(2);
							}
							// The connector's end arrow is reset to style 0 and size 7 only when
							// its data flag is off.
							if (!((ShapeObject) managerShape).getDataFlag()) {
								managerShape.getShapeByPointer().setEndArrowStyle(0);
								managerShape.getShapeByPointer().setEndArrowSize(7);
							}
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 2)).getColumn();
							// A deeper column makes the previous node the leader. The connector is
							// tied to that node and to the current node, and the current node is
							// inserted among the leader's children at the index findChildIndex
							// reports. The index is computed before insertChildNode changes the
							// child list.
							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setLeader(Assist.getColumnNumber());
								managerShape.setEmployeeTarget(employeeShape.getColumnNumber());

								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								managerShape.setJalsaLio_NodeType(8);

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
								// Shallower column: preInd steps back two at a time, landing only
								// on nodes, until it finds a node whose column is not greater than
								// the current one, and that node's leader becomes the current
								// node's leader. Example with node columns 0, 1, 2, 1 at positions
								// 0, 2, 4, 6: for position 6, assCol is 2. One step back finds
								// column 1 at position 2 and stops, so the root at position 0
								// becomes the leader.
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
							// Moves to the next node; the connector before it sits at j - 1.
							j = j + 2;
						}
					}
				}
				// Only the rootText1 ids become jalsaLio's employees.
				context.jalsaLio.setEmployee(toIntArray(employees));
			}
			break;
		// Works like stages 88 and 94, but each node is followed by a duty shape, so a span reads
		// node, duty, connector, node, duty, connector and the stride is three. Each duty gets
		// JalsaLio type 9 and its node as leader, and the node records the duty through setDuty.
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
					// A root's duty is the next id in shapeInds.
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
						// A span needs at least four positions (root, duty, connector, node)
						// before any node can be linked.
						if (j + 3 >= rootNext) {
							continue;
						}
						j = j + 3;
						while (j < rootNext) {
							// Offsets from the current node j: j - 3 is the previous node, j - 1
							// the connector, and j + 1 the current node's duty.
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
							// Columns are compared three positions apart, so only nodes are
							// compared, never duties or connectors.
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
								// In each branch the duty after the current node is bound to that
								// node, the same way the root's duty was bound in the first pass.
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
								// Steps back three at a time so that preInd always lands on a
								// node. The loop stops at the first node whose column is not
								// greater than the current one.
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
		// Each main node is followed by two assist shapes and a connector, so a span reads node,
		// assist, assist, connector, node and the stride is four. rootText1 marks the roots, and
		// the two shapes after a root become its assists with JalsaLio type 7.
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
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i + 1]);
						ISolidObject shape3 = (ISolidObject) context.objectIdMap.get(shapeInds[i + 2]);
						shape2.setJalsaLio_NodeType(7);
						shape2.setLeader(shapeInds[i]);
						shape3.setJalsaLio_NodeType(7);
						shape3.setLeader(shapeInds[i]);
						// The assists are stored as ids in order, so getAssistObjects()[1] below
						// yields a node's second assist.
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
					// A span with fewer than five positions holds no second node to link.
					if (rootCurr + 4 >= rootNext) {
						continue;
					}
					else {
						for (int j = rootCurr + 4; j < rootNext; j = j + 4) {
							// Offsets from j, the current node, which is named Duty here: j - 4 is
							// the previous node, j - 1 the connector, and j + 1 and j + 2 the
							// current node's two assists.
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 4]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							ISolidObject Duty2 = (ISolidObject) context.objectIdMap.get(shapeInds[j + 1]);
							int Duty2Ind = (shapeInds[j + 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j + 2]);
							int employeeInd = (shapeInds[j + 2]);
							// rootText3 gives nodeType 3 to both the connector and the current
							// node, and any other name gives 2. findChildIndex later reads this
							// type.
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

							// Deeper column: the current node joins the previous node's children.
							// Its connector runs from the previous node's second assist to the
							// current node's first assist, not between the nodes themselves.
							if (currentCol > assCol) { // 说明当前位于员工节点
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
								// Steps of four keep preInd on nodes. The node found there
								// supplies the leader, and the connector starts at that leader's
								// second assist.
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
		// Here the assist comes before its node: a span reads assist, node, connector, assist,
		// node, with stride three. Each text shape is a root, and the shape just before it becomes
		// its assist with JalsaLio type 5.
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
						// The shape directly before a text node is that node's assist, and it
						// takes the node as its leader.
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
					// A span shorter than four positions holds no second node.
					if (rootCurr + 3 >= rootNext) {
						continue;
					}
					else {
						for (int j = rootCurr + 3; j < rootNext; j = j + 3) {
							// Offsets from the current node j: j - 3 is the previous node, j - 2
							// the connector, and j - 1 the current node's assist, which is named
							// Duty here.
							ISolidObject Assist = (ISolidObject) context.objectIdMap.get(shapeInds[j - 3]);
							ISolidObject managerShape = (ISolidObject) context.objectIdMap.get(shapeInds[j - 2]);
							ISolidObject Duty = (ISolidObject) context.objectIdMap.get(shapeInds[j - 1]);
							int Duty2Ind = (shapeInds[j - 1]);
							ISolidObject employeeShape = (ISolidObject) context.objectIdMap.get(shapeInds[j]);
							// Every linked node in this layout is nodeType 2, so no findChildIndex
							// search is needed and insertion passes -1.
							managerShape.setNodeType(2);
							employeeShape.setNodeType(2);
							int currentCol = ((ShapePlacement) entries.get(j)).getColumn();
							int assCol = ((ShapePlacement) entries.get(j - 3)).getColumn();

							if (currentCol > assCol) { // 说明当前位于员工节点
								managerShape.setJalsaLio_NodeType(8);
								// The connector leads from the previous node's assist, found by id
								// through getAssist()[0], to the current node's assist. The nodes
								// themselves are tied through setLeader.
								managerShape.setLeader(Assist.getAssist()[0]);
								managerShape.setEmployeeTarget(Duty.getColumnNumber());
								Duty.setJalsaLio_NodeType(5);
								Duty.setLeader(employeeShape.getColumnNumber());
								employeeShape.setJalsaLio_NodeType(4);
								employeeShape.setLeader(Assist.getColumnNumber());
								employeeShape.setAssist(new int[] { Duty2Ind });

								adjustConnector((ISolidObject) context.objectIdMap.get(Assist.getAssist()[0]), managerShape, Duty);
								// -1 is passed as the insertion index, the same value that
								// findChildIndex returns when it finds no position.
								JalsaLioUtils.insertChildNode(Assist, employeeShape, -1);
							}
							else if (currentCol == assCol) {
								// Equal column: the previous node's leader adopts the current
								// node, and that leader's assist anchors the connector.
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
								// Steps of three keep preInd on nodes. The leader of the node
								// found there becomes the parent.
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
		// Same layout as stage 91, assist then node, but here the assist gets JalsaLio type 7. The
		// connector is tied directly between the nodes instead of between their assists.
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
						ISolidObject shape2 = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
						shape2.setJalsaLio_NodeType(7);
						// In this first pass the root's assist is only recorded on the root; the
						// assist's leader is not set.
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
								// The assist before the current node takes that node as its
								// leader, so each node owns the assist just before it.
								Duty.setLeader(employeeShape.getColumnNumber());
								Duty.setJalsaLio_NodeType(7);
								employeeShape.setAssist(new int[] { Duty2Ind });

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
		// Nodes and connectors alternate from the first position: node, connector, node.
		// level1Shape and bgRect shapes are collected as top-level entries, but only level1Shape
		// gets nodeType 1. The linking pass stops at the first bgRect it meets at an even
		// position.
		case 93:
		case 97:
			if (length > 0) {
				ArrayList<Integer> rootShapes = new ArrayList<Integer>();
				for (int i = 0; i < length; i++) {
					ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
					String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
					if (name.equals("level1Shape") || name.equals("bgRect")) {
						rootShapes.add(shapeInds[i]);
						shape.setJalsaLio_NodeType(4);
						if (name.equals("level1Shape")) {
							shape.setNodeType(1);
						}
					}
				}
				// Fewer than three shapes cannot hold a linked pair.
				if (length > 2) {
					// i moves only over even positions, where nodes sit, starting at the second
					// node.
					for (int i = 2; i < length; i = i + 2) {
						ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
						String name = ((JalsaLioPoint) context.objectNodes.get(shape)).presName;
						// The first bgRect at a node position ends all linking for this stage, so
						// shapes after it stay unlinked.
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
							// Steps of two keep preInd on nodes. The loop stops at the first
							// earlier node whose column is not greater, and that node's leader
							// becomes the parent.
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
							shape.setJalsaLio_NodeType(4);
							shape.setLeader(parent.getColumnNumber());
							adjustConnector(parent, connector, shape);
							JalsaLioUtils.insertChildNode(parent, shape, -1);
						}

					}
				}
				// The jalsaLio employee list holds both the level1Shape and the bgRect ids, in
				// index order.
				context.jalsaLio.setEmployee(toIntArray(rootShapes));
			}
			break;
		// LevelOneTextNode shapes start spans. Inside each span, nodes and connectors alternate
		// starting at the root, and nodes are linked by column the same way as in stages 93 and
		// 97.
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
					// A span of two positions or fewer holds no second node.
					if (rootCurr + 2 >= rootNext) {
						continue;
					}
					else {
						int i = rootCurr + 2;
						while (i < rootNext) {
							ISolidObject preShape = (ISolidObject) context.objectIdMap.get(shapeInds[i - 2]);
							ISolidObject connector = (ISolidObject) context.objectIdMap.get(shapeInds[i - 1]);
							ISolidObject shape = (ISolidObject) context.objectIdMap.get(shapeInds[i]);
							// A missing shape moves i forward by one instead of two, so the next
							// round reads preShape and connector one position later.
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
							i = i + 2;
						}
					}

				}
				context.jalsaLio.setEmployee(toIntArray(rootShapes2));
			}
			break;
		// A known stage without a branch here returns false, the same as an empty index list.
		default:
			return false;

		}
		// Reached after any handled branch. The length guards inside the branches cannot fail
		// here, because of the empty check at the top.
		return true;
	}

	/**
	 * Reattaches a connector once its leader and employee are known. Only ConnectorShape2 shapes
	 * are touched: the start is bound to the leader and the end to the employee. Any other shape
	 * type is left as it is.
	 */
	private void adjustConnector(ISolidObject leader, ISolidObject connector, ISolidObject employee) {
		IBaseShape shape = connector.getShapeByPointer();
		if (shape instanceof ConnectorShape2) { // 此时线要返回原始形态，所以尝试去连接
			ConnectorShape2 con = (ConnectorShape2) shape;
			con.connectStart(connector, leader, false);
			con.connectEnd(connector, employee, false);
		}

	}



    /**
     * Handles the stages outside the known set. Each case reads context.layoutIndexes by fixed
     * positions or by presName, sets each shape's JalsaLio node type, its leader and its employee
     * or assist lists, and finally gives jalsaLio its top-level employees. Returns false only for
     * an unhandled stage. A handled stage returns true even when its length guard skipped all
     * work.
     */
    public boolean applyLayout() {
        // When this is called through linkByType, layoutIndexes is already known to be non-empty.
        // Throughout the cases, top-level shapes get jalsaLio's column number as leader, and
        // nested shapes get their parent's id.
        int[] indexes = context.layoutIndexes;

        switch (context.stage) {
            // Flat layouts: every shape becomes a top-level node of JalsaLio type 4 led by
            // jalsaLio. Only stages 81 and 105 change the order, and only when the diagram is
            // reversed.
            case 1:
            case 27:
            case 50:
            case 72:
            case 73:
            case 81:
            case 105:
            case 111:
            case 112:
                if (indexes.length > 0) {
                    if (context.stage == 81 && !isVisible()) {
                        // Stage 81 reversed: the employee order is the index order backwards, so
                        // [a, b, c] becomes [c, b, a].
                        int[] targets = new int[indexes.length];
                        int target_index = 0;
                        for (int j = indexes.length - 1; j >= 0; j--) {
                            targets[target_index++] = indexes[j];
                        }

                        context.jalsaLio.setEmployee(targets);
                        for (int index : targets) {
                            ISolidObject obj = (ISolidObject) context.objectIdMap.get(index);
                            // Ids that have no shape in objectIdMap are skipped.
                            if (obj != null) {
                                obj.setJalsaLio_NodeType(4);
                                obj.setLeader(this.context.jalsaLio.getColumnNumber());
                            }
                        }
                    } else if (context.stage == 105 && !isVisible() && (indexes.length == 4 || indexes.length == 9)) {
                        // Stage 105 reversed with four shapes keeps the first and reverses the
                        // rest, so [a, b, c, d] becomes [a, d, c, b]. With nine shapes the first
                        // four are handled the same way and the last five are reversed, so
                        // positions 4 to 8 come out as 8, 7, 6, 5, 4. Other lengths fall to the
                        // default order.
                        int[] targets = new int[indexes.length];
                        if (indexes.length == 4) {
                            targets[0] = indexes[0];
                            targets[1] = indexes[3];
                            targets[2] = indexes[2];
                            targets[3] = indexes[1];
                        } else if (indexes.length == 9) {
                            targets[0] = indexes[0];
                            targets[1] = indexes[3];
                            targets[2] = indexes[2];
                            targets[3] = indexes[1];

                            targets[4] = indexes[8];
                            targets[5] = indexes[7];
                            targets[6] = indexes[6];
                            targets[7] = indexes[5];
                            targets[8] = indexes[4];
                        }

                        context.jalsaLio.setEmployee(targets);
                        for (int index : targets) {
                            ISolidObject obj = (ISolidObject) context.objectIdMap.get(index);
                            if (obj != null) {
                                obj.setJalsaLio_NodeType(4);
                                obj.setLeader(this.context.jalsaLio.getColumnNumber());
                            }
                        }
                    } else {
                        // Default order: layoutIndexes is passed on unchanged.
                        context.jalsaLio.setEmployee(indexes);
                        for (int index : indexes) {
                            ISolidObject obj = (ISolidObject) context.objectIdMap.get(index);
                            if (obj != null) {
                                obj.setJalsaLio_NodeType(4);
                                obj.setLeader(this.context.jalsaLio.getColumnNumber());
                            }
                        }
                    }
                }
                break;

            // Each Parent1 shape is a top node. The next shape is its child, typed 4 for
            // Childtext1 or 6 for Accent1Text, and an Accent1Text two positions on is added as a
            // second employee.
            case 2:
                if (indexes.length > 0) {
                    int index;
                    ISolidObject parent;
                    ISolidObject child;
                    int len = indexes.length;
                    ArrayList root = new ArrayList();
                    ArrayList nodes = new ArrayList();
                    for (int i = 0; i < len; ++i) {
                        // nodes is cleared at every position. toIntArray copies it before
                        // setEmployeeIndices, so clearing it does not change lists already handed
                        // out.
                        nodes.clear();
                        parent = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint parentPres = (JalsaLioPoint) context.objectNodes.get(parent);
                        if ("Parent1".equalsIgnoreCase(parentPres.presName)) {
                            parent.setJalsaLio_NodeType(4);
                            // The shape after a Parent1 is read directly, so each Parent1 must
                            // have a following shape.
                            child = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            JalsaLioPoint childNode = (JalsaLioPoint) context.objectNodes.get(child);
                            if ("Childtext1".equalsIgnoreCase(childNode.presName)) {
                                child.setJalsaLio_NodeType(4);
                                child.setLeader(indexes[i]);
                                nodes.add(indexes[i + 1]);
                            } else if ("Accent1Text".equalsIgnoreCase(childNode.presName)) {
                                child.setJalsaLio_NodeType(6);
                                child.setLeader(indexes[i]);
                                nodes.add(indexes[i + 1]);
                            }
                            index = i + 2;
                            if (index < len) {
                                child = (ISolidObject) context.objectIdMap.get(indexes[index]);
                                childNode = (JalsaLioPoint) context.objectNodes.get(child);
                                if ("Accent1Text".equalsIgnoreCase(childNode.presName)) {
                                    child.setJalsaLio_NodeType(6);
                                    child.setLeader(indexes[i]);
                                    nodes.add(indexes[i + 2]);
                                }
                            }

                            root.add(indexes[i]);
                            setEmployeeIndices(indexes[i], toIntArray(nodes));
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(root));
                }
                break;
            // Shapes come in (style, image) pairs, and an odd count skips the stage entirely. The
            // image is the top node and the style is its single employee, typed 5, or 4 for stages
            // 28 and 46. Example: [a, b, c, d] gives employees [b, d], with b owning a and d
            // owning c.
            case 3:
            case 21:
            case 28:
            case 46:
                if (indexes.length % 2 == 0) {
                    int pos = 0;
                    int[] tar = new int[indexes.length / 2];
                    for (int i = 0, len = indexes.length; i < len; ++i) {
                        int styleId = indexes[i];
                        // The counter moves twice per round: once here to reach the image, and
                        // once in the for update.
                        ++i;
                        int imgId = indexes[i];
                        ISolidObject style = (ISolidObject) context.objectIdMap.get(styleId);
                        if ((context.stage != 28) && (context.stage != 46)) {
                            style.setJalsaLio_NodeType(5);
                        } else {
                            style.setJalsaLio_NodeType(4);
                        }

                        style.setLeader(imgId);

                        ISolidObject img = (ISolidObject) context.objectIdMap.get(imgId);
                        img.setLeader(this.context.jalsaLio.getColumnNumber());
                        img.setJalsaLio_NodeType(4);


                        // Stage 21 sets adjustment 0 on the image only when the image's data flag
                        // is off.
                        if ((context.stage == 21) && (!((ShapeObject) img).getDataFlag())) {
                            img.getShapeByPointer().setAdj(0, 18500);
                        }

                        tar[pos++] = imgId;
                        setEmployeeIndices(imgId, new int[]{styleId});
                    }
                    context.jalsaLio.setEmployee(tar);
                }
                break;
            // Each thickLine shape starts a row, and the next shape is the row's head with the
            // thickLine as its assist. Until the next thickLine, tx2 shapes become children of the
            // head, tx3 shapes children of the latest tx2, and tx4 shapes children of the latest
            // tx3. thinLine2b and thinLine3 shapes become assists of the latest tx2 and tx3.
            case 4:
                if (indexes.length > 0) {
                    int len = indexes.length;
                    ISolidObject top;
                    ISolidObject child;
                    ISolidObject node1;
                    ArrayList<Integer> rows = new ArrayList();
                    for (int i = 0; i < len; ++i) {
                        top = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint topNode = (JalsaLioPoint) context.objectNodes.get(top);
                        if ("thickLine".equalsIgnoreCase(topNode.presName)) {
                            child = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                            child.setAssist(new int[]{indexes[i]});

                            node1 = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            node1.setLeader(indexes[(i + 1)]);
                            node1.setJalsaLio_NodeType(7);

                            child.setJalsaLio_NodeType(4);

                            rows.add(indexes[(i + 1)]);
                            ISolidObject tx2 = null;
                            ISolidObject tx3 = null;

                            // The scan starts at the head itself, i + 1. Its name is compared too,
                            // but only the listed names cause any change.
                            for (int j = i + 1; j < len; ++j) {
                                ISolidObject node2 = (ISolidObject) context.objectIdMap.get(indexes[j]);

                                JalsaLioPoint tx = (JalsaLioPoint) context.objectNodes.get(node2);
                                String nodeName = tx.presName;

                                if ("thickLine".equalsIgnoreCase(nodeName)) {
                                    break;
                                }

                                if ("tx2".equals(nodeName)) {
                                    tx2 = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                    tx2.setJalsaLio_NodeType(4);
                                    // tx2 and tx3 hold the latest shape of their level, so a tx3
                                    // attaches to the nearest earlier tx2 in the same row.
                                    JalsaLioUtils.addChildNode(child, tx2);
                                } else if ("tx3".equals(nodeName)) {
                                    tx3 = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                    tx3.setJalsaLio_NodeType(4);
                                    JalsaLioUtils.addChildNode(tx2, tx3);
                                } else if ("tx4".equals(nodeName)) {
                                    ISolidObject tx4 = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                    tx4.setJalsaLio_NodeType(4);
                                    JalsaLioUtils.addChildNode(tx3, tx4);
                                } else if ("thinLine2b".equals(nodeName)) {
                                    if (tx2 != null) {
                                        tx2.setAssist(new int[]{indexes[j]});

                                        node1 = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                        node1.setLeader(tx2.getColumnNumber());
                                        node1.setJalsaLio_NodeType(7);
                                    }
                                } else if ("thinLine3".equals(nodeName)) {
                                    tx3.setAssist(new int[]{indexes[j]});

                                    node1 = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                    node1.setLeader(tx3.getColumnNumber());
                                    node1.setJalsaLio_NodeType(7);
                                }
                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(rows));
                }
                break;
            // A parentText shape is a top node. When the shape right after it is a childText, that
            // shape becomes its only employee and takes it as leader.
            case 5:
                if (indexes.length > 0) {
                    int index;
                    ISolidObject node1;
                    ISolidObject node2;
                    ArrayList<Integer> ids = new ArrayList();
                    int len = indexes.length;
                    for (int i = 0; i < len; ++i) {
                        node1 = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint presNode = (JalsaLioPoint) context.objectNodes.get(node1);
                        if ("parentText".equals(presNode.presName)) {
                            ids.add(indexes[i]);
                            node1.setJalsaLio_NodeType(4);
                            node1.setLeader(this.context.jalsaLio.getColumnNumber());
                            index = i + 1;
                            if (index < len) {
                                node2 = (ISolidObject) context.objectIdMap.get(indexes[index]);
                                presNode = (JalsaLioPoint) context.objectNodes.get(node2);
                                if ("childText".equals(presNode.presName)) {
                                    node1.setEmployee(new int[]{indexes[index]});
                                    node2.setJalsaLio_NodeType(4);
                                    node2.setLeader(indexes[i]);
                                }
                            }

                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(ids));
                }
                break;
            // Pairs of (node, image), where the node is top-level and the image is its single
            // employee. The image is typed 4 for stages 6, 7, 24 and 26 and 5 otherwise. Stage 24
            // adjusts the node's shape and stage 26 the image's, each only when the data flag is
            // off.
            case 6:
            case 7:
            case 18:
            case 19:
            case 20:
            case 24:
            case 26:
                if (indexes.length % 2 == 0) {
                    int pos = 0;
                    int[] temp = new int[indexes.length / 2];
                    for (int i = 0, len = indexes.length; i < len; ++i) {
                        int precId = indexes[i];
                        ++i;
                        int imgNode = indexes[i];
                        ISolidObject precNode = (ISolidObject) context.objectIdMap.get(precId);
                        precNode.setJalsaLio_NodeType(4);
                        precNode.setLeader(this.context.jalsaLio.getColumnNumber());

                        if ((context.stage == 24) && (!((ShapeObject) precNode).getDataFlag())) {
                            precNode.getShapeByPointer().setAdj(0, 14000);
                        }

                        ISolidObject imgNode2 = (ISolidObject) context.objectIdMap.get(imgNode);
                        imgNode2.setLeader(precId);
                        if ((context.stage == 26) || (context.stage == 6) || (context.stage == 7) || (context.stage == 24)) {
                            imgNode2.setJalsaLio_NodeType(4);
                            if ((context.stage == 26) && (!((ShapeObject) imgNode2).getDataFlag())) {
                                imgNode2.getShapeByPointer().setAdj(1, 3000);
                            }
                        } else {
                            imgNode2.setJalsaLio_NodeType(5);
                        }

                        // Each node goes into the top-level list, and the image is set as its only
                        // employee.
                        temp[pos++] = precId;
                        setEmployeeIndices(precId, new int[]{imgNode});
                    }
                    context.jalsaLio.setEmployee(temp);
                }
                break;
            // ParentAccent shapes mark groups. In each group the first two shapes are assists of
            // the third, which is the group head. The rest come in (accent, node) pairs, where
            // each node is an employee of the head and owns its accent.
            case 8:
                if (indexes.length > 2) {
                    int c_len = indexes.length;
                    int temp_len;

                    ISolidObject node1;
                    ISolidObject node2;
                    ISolidObject node3;

                    ArrayList<Integer> results = new ArrayList<Integer>();
                    ArrayList<Integer> accents = new ArrayList<Integer>();

                    for (int i = 0; i < c_len; i++) {
                        node1 = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint node_pres = (JalsaLioPoint) context.objectNodes.get(node1);
                        if ("ParentAccent".equalsIgnoreCase(node_pres.presName)) accents.add(i);
                    }

                    // accents holds positions, not ids, so that they can bound each group.
                    temp_len = accents.size();
                    for (int j = 0; j < temp_len; j++) {
                        int whitespace = accents.get(j);
                        int maxspace = j + 1 == temp_len ? c_len : accents.get(j + 1);

                        ArrayList<Integer> temp = new ArrayList<Integer>();

                        node1 = (ISolidObject) context.objectIdMap.get(indexes[whitespace]);
                        node1.setJalsaLio_NodeType(7);
                        node1.setLeader(indexes[whitespace + 2]);

                        node2 = (ISolidObject) context.objectIdMap.get(indexes[whitespace + 1]);
                        node2.setJalsaLio_NodeType(7);
                        node2.setLeader(indexes[whitespace + 2]);

                        node3 = (ISolidObject) context.objectIdMap.get(indexes[whitespace + 2]);
                        node3.setJalsaLio_NodeType(4);
                        results.add(indexes[whitespace + 2]);

                        node3.setAssist(new int[]{indexes[whitespace], indexes[whitespace + 1]});

                        // k is advanced inside the body and again by the for update, giving a
                        // stride of two. Example with only shape 0 named ParentAccent and seven
                        // shapes: 0 and 1 are assists of 2, then accent 3 goes with node 4 and
                        // accent 5 with node 6, so the head's employees are [4, 6].
                        for (int k = whitespace + 3; k < maxspace; k++) {
                            node2 = (ISolidObject) context.objectIdMap.get(indexes[k++]);
                            node2.setJalsaLio_NodeType(7);

                            node1 = (ISolidObject) context.objectIdMap.get(indexes[k]);
                            temp.add(indexes[k]);
                            node1.setJalsaLio_NodeType(4);

                            node2.setLeader(indexes[k]);
                            node1.setLeader(node3.getColumnNumber());
                            node1.setEmployee(new int[]{indexes[k - 1]});

                        }

                        node3.setEmployee(toIntArray(temp));
                    }

                    context.jalsaLio.setEmployee(toIntArray(results));
                }
                break;
            // Triples of (first, second, image): the image is top-level, the first shape is typed
            // 5 and the second 4, and both are its employees with the second listed first.
            case 9:
                if (indexes.length % 3 == 0) {
                    int pos = 0;
                    int[] targets = new int[indexes.length / 3];

                    for (int i = 0, len = indexes.length; i < len; ) {
                        int prec1 = indexes[i++];
                        int prec2 = indexes[i++];
                        int img = indexes[i++];

                        ISolidObject child = (ISolidObject) context.objectIdMap.get(img);
                        child.setJalsaLio_NodeType(4);
                        child.setLeader(this.context.jalsaLio.getColumnNumber());

                        ISolidObject sub_child1 = (ISolidObject) context.objectIdMap.get(prec1);
                        sub_child1.setJalsaLio_NodeType(5);
                        sub_child1.setLeader(img);

                        ISolidObject sub_child2 = (ISolidObject) context.objectIdMap.get(prec2);
                        sub_child2.setJalsaLio_NodeType(4);
                        sub_child2.setLeader(img);

                        targets[pos++] = img;
                        setEmployeeIndices(img, new int[]{prec2, prec1});
                    }

                    context.jalsaLio.setEmployee(targets);
                }
                break;
            // Here the triple centres on its middle shape. The middle shape is top-level, the
            // first shape becomes its adjusted type 4 employee and the third its type 5 employee,
            // in that order.
            case 10:
                if (indexes.length % 3 == 0) {
                    int pos = 0;
                    int[] targets = new int[indexes.length / 3];

                    for (int i = 0, len = indexes.length; i < len; ) {
                        int prec1 = indexes[i++];
                        int prec2 = indexes[i++];
                        int img = indexes[i++];

                        ISolidObject child = (ISolidObject) context.objectIdMap.get(prec1);
                        child.setJalsaLio_NodeType(4);

                        if (!((ShapeObject) child).getDataFlag()) {
                            child.getShapeByPointer().setAdj(0, 19872);
                        }

                        child.setLeader(prec2);

                        ISolidObject sub_child1 = (ISolidObject) context.objectIdMap.get(prec2);
                        sub_child1.setJalsaLio_NodeType(4);
                        sub_child1.setLeader(this.context.jalsaLio.getColumnNumber());

                        ISolidObject sub_child2 = (ISolidObject) context.objectIdMap.get(img);
                        sub_child2.setJalsaLio_NodeType(5);
                        sub_child2.setLeader(prec2);

                        targets[pos++] = prec2;
                        setEmployeeIndices(prec2, new int[]{prec1, img});
                    }

                    context.jalsaLio.setEmployee(targets);
                }
                break;
            // Shapes are grouped by Integer.MIN_VALUE markers, and the last id in each group is
            // its head, with the earlier ids as its employees. Example: [MIN, a, b, c, MIN, d]
            // gives heads c and d; c owns a and b, and d owns none.
            case 11:
                if (indexes.length > 0) {

                    for (int j = 0, len = indexes.length; j < len; ++j) {
                        ISolidObject node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        // Ids that have no shape in objectIdMap are skipped.
                        if (node != null) {
                            node.setJalsaLio_NodeType(4);
                        }
                    }

                    ArrayList groups = splitGroups(indexes);

                    if ((groups != null) && (groups.size() > 0)) {

                        int temp[] = new int[groups.size()];

                        for (int i = 0, len = groups.size(); i < len; ++i) {
                            int[] tempId = (int[]) groups.get(i);

                            temp[i] = tempId[tempId.length - 1];

                            // per_group_len excludes the head, which sits at the end of the group.
                            int per_group_len = tempId.length - 1;
                            if (per_group_len > 0) {

                                int[] param = new int[per_group_len];
                                System.arraycopy(tempId, 0, param, 0, per_group_len);

                                for (int j = 0, param_len = param.length; j < param_len; ++j) {

                                    ISolidObject node = (ISolidObject) context.objectIdMap.get(param[j]);
                                    node.setLeader(temp[i]);

                                }
                                setEmployeeIndices(temp[i], param);
                            }

                            ISolidObject node = (ISolidObject) context.objectIdMap.get(temp[i]);
                            node.setLeader(this.context.jalsaLio.getColumnNumber());
                        }

                        context.jalsaLio.setEmployee(temp);
                    }
                }
                break;
            // A BackAccent shape and the shape after it are two accents. If the third shape is a
            // Child, the fourth shape is the head and owns all three. If the third shape is a
            // Parent, it is the head and owns the two accents.
            case 12:
                if (2 < indexes.length) {

                    ISolidObject first_node;
                    JalsaLioPoint pres_node;
                    ArrayList<Integer> results = new ArrayList<Integer>();

                    for (int j = 0, len = indexes.length; j < len; ++j) {

                        first_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(first_node);

                        if ("BackAccent".equals(pres_node.presName)) {

                            first_node.setJalsaLio_NodeType(7);

                            ISolidObject sec_node = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                            sec_node.setJalsaLio_NodeType(7);

                            ISolidObject third_node = (ISolidObject) context.objectIdMap.get(indexes[j + 2]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(third_node);

                            if ("Child".equals(pres_node.presName)) {
                                first_node.setLeader(indexes[j + 3]);
                                sec_node.setLeader(indexes[j + 3]);

                                results.add(indexes[j + 3]);

                                ISolidObject forth_node = (ISolidObject) context.objectIdMap.get(indexes[j + 3]);

                                forth_node.setEmployee(new int[]{indexes[j], indexes[j + 1], indexes[j + 2]});
                                forth_node.setJalsaLio_NodeType(4);

                                third_node.setJalsaLio_NodeType(4);
                                third_node.setLeader(indexes[j + 3]);

                            } else if ("Parent".equals(pres_node.presName)) {
                                results.add(indexes[j + 2]);
                                first_node.setLeader(indexes[j + 2]);
                                sec_node.setLeader(indexes[j + 2]);

                                third_node.setJalsaLio_NodeType(4);
                                third_node.setEmployee(new int[]{indexes[j], indexes[j + 1]});

                            }
                        }

                    }

                    context.jalsaLio.setEmployee(toIntArray(results));

                }
                break;
            // A Chord shape and the shape after it are accents of the shape two positions on,
            // which becomes a top node. A Child right after that head joins it as a child node.
            case 13:
                if (2 < indexes.length) {

                    ISolidObject first_node;
                    ISolidObject second_node;
                    ISolidObject third_node;
                    JalsaLioPoint pres_node;
                    ArrayList<Integer> results = new ArrayList<Integer>();

                    for (int j = 0, len = indexes.length; j < len; ++j) {

                        first_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(first_node);

                        if ("Chord".equals(pres_node.presName)) {

                            results.add(indexes[j + 2]);

                            first_node.setJalsaLio_NodeType(7);
                            first_node.setLeader(indexes[j + 2]);

                            second_node = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(second_node);

                            second_node.setJalsaLio_NodeType(7);
                            second_node.setLeader(indexes[j + 2]);

                            third_node = (ISolidObject) context.objectIdMap.get(indexes[j + 2]);

                            third_node.setEmployee(new int[]{indexes[j], indexes[j + 1]});
                            third_node.setJalsaLio_NodeType(4);

                            if (j + 3 < len) {
                                second_node = (ISolidObject) context.objectIdMap.get(indexes[j + 3]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(second_node);
                                if ("Child".equals(pres_node.presName)) {
                                    JalsaLioUtils.addChildNode(third_node, second_node);
                                    second_node.setJalsaLio_NodeType(4);
                                }

                            }


                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(results));
                }
                break;
            // Each bgRect is a top node, and its adjustment 0 is set unless its data flag is on. A
            // following childNode becomes its employee, and a simulatedConn after the childNode,
            // or directly after the bgRect, is added as a type 7 employee.
            case 14:
                if (1 < indexes.length) {
                    ISolidObject temp;
                    JalsaLioPoint pres_node;
                    ArrayList<Integer> results = new ArrayList<Integer>();

                    for (int j = 0, length = indexes.length; j < length; ++j) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);

                        if ("bgRect".equals(pres_node.presName)) {
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            if (!((ShapeObject) temp).getDataFlag()) {
                                temp.getShapeByPointer().setAdj(0, 1000);
                            }

                            float angle = 0f;

                            // The rotation is taken only when the bgRect has a changed rotation,
                            // and it is copied to the childNode only when it is non-zero.
                            if (temp.hasJalsaLioChangeRotateAngle()) {
                                angle = temp.getRotateAngle();
                            }

                            results.add(indexes[j]);

                            if (j + 1 < length) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                String sub_presName = pres_node.presName;
                                if ("childNode".equals(sub_presName)) {
                                    temp.setJalsaLio_NodeType(4);
                                    temp.setLeader(indexes[j]);

                                    if (angle != 0f) {
                                        temp.setJalsaLioChangeRotateAngle(true);
                                        temp.setRotateAngle(angle);
                                    }

                                    // When the childNode is the last shape, it alone is the
                                    // employee. When a third shape exists but is not a
                                    // simulatedConn, no employee list is set.
                                    if (j + 2 >= length) {
                                        ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[j + 1]});
                                    } else {
                                        temp = (ISolidObject) context.objectIdMap.get(indexes[j + 2]);
                                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                        if ("simulatedConn".equals(pres_node.presName)) {
                                            temp.setJalsaLio_NodeType(7);
                                            temp.setLeader(indexes[j]);

                                            ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[j + 1], indexes[j + 2]});
                                        }
                                    }

                                } else if ("simulatedConn".equals(sub_presName)) {
                                    temp.setJalsaLio_NodeType(7);
                                    temp.setLeader(indexes[j]);

                                    ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[j + 1]});
                                }
                            }
                        }

                    }
                    context.jalsaLio.setEmployee(toIntArray(results));
                } else if (indexes.length == 1) {
                    // A single shape is just a top node; an empty list does nothing.
                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setJalsaLio_NodeType(4);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                }

                break;
            // Groups are split on Integer.MIN_VALUE markers as in stage 11, but here the first id
            // of each group is the head and the rest are its employees.
            case 15:
            case 23:
            case 30:
                if (indexes.length > 0) {
                    ArrayList groups;
                    int[] tempId;
                    int j;

                    int len = indexes.length;

                    for (int i = 0; i < len; ++i) {
                        ISolidObject node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (node != null) {
                            node.setJalsaLio_NodeType(4);
                        }
                    }

                    groups = this.splitGroups(indexes);
                    if (groups != null && groups.size() > 0) {
                        int[] param = new int[groups.size()];
                        int per_group_len;

                        for (int i = 0, ii = groups.size(); i < ii; ++i) {
                            tempId = (int[]) groups.get(i);
                            param[i] = tempId[0];
                            // Stage 30 gives each head three adjustments when its data flag is
                            // off.
                            if (30 == context.stage) {
                                ISolidObject nodeAdj = (ISolidObject) context.objectIdMap.get(tempId[0]);
                                if (!((ShapeObject) nodeAdj).getDataFlag()) {
                                    nodeAdj.getShapeByPointer().setAdj(1, 9400);
                                    nodeAdj.getShapeByPointer().setAdj(2, 5500);
                                    nodeAdj.getShapeByPointer().setAdj(3, 10050);
                                }
                            }
                            per_group_len = tempId.length - 1;
                            if (per_group_len > 0) {
                                int[] children = new int[per_group_len];
                                System.arraycopy(tempId, 1, children, 0, per_group_len);
                                setEmployeeIndices(param[i], children);

                                for (j = 0, per_group_len = children.length; j < per_group_len; ++j) {
                                    ISolidObject child = (ISolidObject) context.objectIdMap.get(children[j]);
                                    child.setLeader(param[i]);
                                }
                            }
                            ISolidObject parent = (ISolidObject) context.objectIdMap.get(param[i]);
                            parent.setLeader(this.context.jalsaLio.getColumnNumber());
                        }
                        // Stage 30 also reverses the head order at the end, so heads [a, c] become
                        // [c, a].
                        if (30 == context.stage) {
                            tempId = new int[param.length];
                            for (int i = 0; i < tempId.length; i++) {
                                tempId[i] = param[param.length - i - 1];
                            }
                            param = tempId;
                        }
                        context.jalsaLio.setEmployee(param);
                    }
                }
                break;
            // An odd count is required. The first shape is jalsaLio's assist, and the rest come in
            // (node, mark) pairs, with the node top-level and the mark its employee. Example with
            // five shapes: assist 0, pairs (1, 2) and (3, 4), employees [1, 3].
            case 16:
            case 17:
            case 48:
                if (indexes.length % 2 == 1) {
                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    ISolidObject root_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    root_node.setJalsaLio_NodeType(7);
                    root_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    // Stages 17 and 48 each set adjustment 0 on the first shape, only when its
                    // data flag is off.
                    if (17 == context.stage) {
                        if (!((ShapeObject) root_node).getDataFlag()) {
                            root_node.getShapeByPointer().setAdj(0, 1200);
                        }
                    } else if (48 == context.stage) {
                        if (!((ShapeObject) root_node).getDataFlag()) {
                            root_node.getShapeByPointer().setAdj(0, 19000);
                        }
                    }

                    int pos = 0;
                    int[] temp2 = new int[(indexes.length - 1) / 2];
                    for (int k = 1, s = indexes.length; k < s; ++k) {
                        int mode = indexes[k];
                        ++k;
                        int miniatur = indexes[k];

                        ISolidObject vpEnvelope = (ISolidObject) context.objectIdMap.get(mode);
                        vpEnvelope.setJalsaLio_NodeType(4);
                        vpEnvelope.setLeader(this.context.jalsaLio.getColumnNumber());

                        ISolidObject tempx = (ISolidObject) context.objectIdMap.get(miniatur);
                        // Marks are typed 7 for stage 48 and 5 otherwise.
                        if (48 == context.stage) {
                            tempx.setJalsaLio_NodeType(7);
                        } else {
                            tempx.setJalsaLio_NodeType(5);
                        }

                        tempx.setLeader(mode);
                        temp2[pos++] = mode;

                        setEmployeeIndices(mode, new int[]{miniatur});
                    }
                    context.jalsaLio.setEmployee(temp2);

                }
                break;
            // rootText shapes mark groups. Each rootText is a top node, and the shapes after it
            // come in (mark, node) pairs, where the node is the root's employee and owns the mark.
            case 22:
                if (indexes.length > 0) {
                    int c_len = indexes.length;

                    ArrayList<Integer> indeses = new ArrayList<Integer>();
                    ArrayList<Integer> cons = new ArrayList<Integer>();

                    for (int i = 0; i < c_len; ++i) {
                        ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint node_pres = (JalsaLioPoint) context.objectNodes.get(temp_node);

                        if ("rootText".equalsIgnoreCase(node_pres.presName)) indeses.add(i);
                    }

                    c_len = indeses.size();
                    for (int i = 0; i < c_len; ++i) {
                        int begin = indeses.get(i);
                        int end = i + 1 == c_len ? indexes.length : indeses.get(i + 1);

                        ISolidObject head = (ISolidObject) context.objectIdMap.get(indexes[begin]);
                        head.setJalsaLio_NodeType(4);

                        cons.add(indexes[begin]);

                        ArrayList<Integer> temp_node = new ArrayList<Integer>();
                        for (int j = begin + 1; j < end; j++) {
                            // indexes[j++] reads the mark and moves j to its node; together with
                            // the for update, the stride is two.
                            ISolidObject sub_head_Mark = (ISolidObject) context.objectIdMap.get(indexes[j++]);
                            sub_head_Mark.setJalsaLio_NodeType(5);
                            ISolidObject sub_mark = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            temp_node.add(indexes[j]);

                            sub_mark.setJalsaLio_NodeType(4);

                            sub_head_Mark.setLeader(indexes[j]);
                            sub_mark.setLeader(head.getColumnNumber());
                            sub_mark.setEmployee(new int[]{indexes[j - 1]});
                        }
                        head.setEmployee(toIntArray(temp_node));
                    }

                    context.jalsaLio.setEmployee(toIntArray(cons));
                }
                break;
            // Needs more than seven shapes. Each parenttext shape owns the seven shapes after it
            // as type 7 employees. A childtext in the eighth position after it joins it as a
            // child.
            case 25:
                if (7 < indexes.length) {
                    ISolidObject temp;
                    JalsaLioPoint pres_node;
                    int x;

                    ArrayList<Integer> cons = new ArrayList<Integer>();
                    for (int i = 0, length = indexes.length; i < length; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        if ("parenttext".equals(pres_node.presName)) {
                            cons.add(indexes[i]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());

                            temp.setEmployee(new int[]{indexes[i + 1], indexes[i + 2], indexes[i + 3], indexes[i + 4], indexes[i + 5], indexes[i + 6], indexes[i + 7]});

                            for (int j = 1; j < 8; ++j) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[i + j]);
                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(indexes[i]);
                            }
                            x = i + 8;
                            if (x < length) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                if ("childtext".equals(pres_node.presName)) {
                                    JalsaLioUtils.addChildNode((ISolidObject) context.objectIdMap.get(indexes[i]), temp);
                                    temp.setJalsaLio_NodeType(4);
                                }
                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(cons));
                }
                break;
            // The first shape is the single top node, the last shape is jalsaLio's assist, and
            // everything between is an employee of the first. Example with four shapes: employees
            // [0], assist [3], and shape 0 owns 1 and 2.
            case 29:
                if (indexes.length > 0) {
                    int l = indexes.length;
                    ISolidObject temp;

                    for (int i = 0; i < l; i++) {

                        // Only the last shape is typed 7; all the others are typed 4.
                        if (i == l - 1) ((ISolidObject) context.objectIdMap.get(indexes[i])).setJalsaLio_NodeType(7);
                        else ((ISolidObject) context.objectIdMap.get(indexes[i])).setJalsaLio_NodeType(4);
                    }

                    context.jalsaLio.setEmployee(new int[]{indexes[0]});

                    temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setAssist(new int[]{indexes[indexes.length - 1]});
                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());

                    int[] vpPath = new int[indexes.length - 2];
                    System.arraycopy(indexes, 1, vpPath, 0, vpPath.length);
                    setEmployeeIndices(indexes[0], vpPath);

                    for (int i = 0, len = vpPath.length; i < len; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(vpPath[i]);
                        temp.setLeader(indexes[0]);
                    }
                }
                break;
            // The first shape is jalsaLio's assist. The rest come in (node, accent) pairs from
            // position 1, each node owning its accent.
            case 31:
                if (2 < indexes.length) {
                    int i = 1;
                    ISolidObject temp;

                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(7);
                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    ArrayList nodes = new ArrayList();
                    for (int len = indexes.length; i < len; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                        temp.setJalsaLio_NodeType(7);
                        temp.setLeader(indexes[i]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);

                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[i + 1]});
                        nodes.add(indexes[i]);
                    }

                    context.jalsaLio.setEmployee(toIntArray(nodes));
                }
                break;
            // The first shape is jalsaLio's assist, and all remaining shapes are its top-level
            // employees in order.
            case 32:
                if (indexes.length > 0) {
                    int i = 1;
                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setJalsaLio_NodeType(7);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());

                    int[] nodes;

                    for (int len = indexes.length; i < len; i++) {
                        nodes = new int[1];
                        nodes[0] = indexes[i];
                        temp = (ISolidObject) context.objectIdMap.get(nodes[0]);

                        if (temp != null) {
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        }
                    }

                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    nodes = new int[indexes.length - 1];

                    System.arraycopy(indexes, 1, nodes, 0, nodes.length);
                    context.jalsaLio.setEmployee(nodes);
                }
                break;
            // Leading (accent, node) pairs define the top nodes, up to the first shape whose
            // presName ends in ChTx. From there, each ChTx shape is attached as a child to the
            // node numbered by the character at position 4 of its name, counting from 1.
            case 33:
                if (indexes.length > 0) {
                    int i = 0, len = indexes.length;
                    ISolidObject temp;
                    ArrayList<Integer> nodes = new ArrayList<Integer>();
                    JalsaLioPoint pres_node;
                    for (; i < len; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        // Only shapes at even positions are tested here, because that is where the
                        // accents sit.
                        if ((pres_node.presName != null) && (pres_node.presName.endsWith("ChTx"))) break;
                        nodes.add(indexes[i + 1]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[i]});
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(7);
                        temp.setLeader(indexes[i + 1]);
                    }
                    if (i < len) {
                        for (; i < len; i++) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                            if ((pres_node.presName != null) && (pres_node.presName.endsWith("ChTx"))) {
                                temp.setJalsaLio_NodeType(4);
                                // The digit picks a node from those collected above: rect2ChTx
                                // reads 2 and joins nodes.get(1).
                                int index = Integer.parseInt(pres_node.presName.substring(4, 5));
                                int id = (Integer) nodes.get(index - 1);
                                ISolidObject parent = (ISolidObject) context.objectIdMap.get(id);
                                JalsaLioUtils.addChildNode(parent, temp);
                            }
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(nodes));
                }
                break;

            // rootText shapes start groups. After each rootText, (connector, node) pairs follow
            // until the next rootText. Each connector gets arrow style 0, size 7, JalsaLio type 8,
            // the root as leader and its node as target, and the nodes become the root's
            // employees.
            case 34:
                if (indexes.length > 0) {
                    int i = 0;

                    ISolidObject temp;
                    JalsaLioPoint presNode;
                    ArrayList<Integer> contractQ = new ArrayList<Integer>();

                    for (int length = indexes.length; i < length; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        presNode = (JalsaLioPoint) context.objectNodes.get(temp);

                        if ("rootText".equalsIgnoreCase(presNode.presName)) {
                            contractQ.add(indexes[i]);
                            temp.setJalsaLio_NodeType(4);

                            ArrayList<Integer> leader = new ArrayList<Integer>();
                            for (int j = i + 1; j < indexes.length; ++j) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);

                                presNode = (JalsaLioPoint) context.objectNodes.get(temp);

                                if ("rootText".equalsIgnoreCase(presNode.presName)) {
                                    break;
                                }
                                temp.getShapeByPointer().setEndArrowStyle(0);
                                temp.getShapeByPointer().setEndArrowSize(7);
                                temp.setJalsaLio_NodeType(8);
                                temp.setLeader(indexes[i]);
                                temp.setEmployeeTarget(indexes[j + 1]);
                                leader.add(indexes[j + 1]);

                                // j is advanced to the node here and again by the loop, so the
                                // next round starts at the next connector.
                                ++j;

                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(indexes[i]);
                            }

                            ((ISolidObject) context.objectIdMap.get(indexes[i])).setEmployee(toIntArray(leader));
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(contractQ));
                }
                break;
            // Each medCircle shape opens a group that lasts until the next medCircle. txLvlOnly1
            // and txLvl1 shapes are top nodes, with one or two preceding shapes as assists. txLvl2
            // shapes become children of the latest top node, with the next shape as assist, and
            // txLvl3 shapes become children of the latest txLvl2.
            case 35:
                if (indexes.length > 0) {
                    int i = 0, len = indexes.length, x;
                    ISolidObject temp;
                    JalsaLioPoint presNode;
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();

                    for (; i < len; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        presNode = (JalsaLioPoint) context.objectNodes.get(temp);
                        if (presNode != null && presNode.presName.startsWith("medCircle")) {

                            // Reset for each group, so level-2 and level-3 shapes only attach to
                            // parents from the same group.
                            ISolidObject prepNode = null;
                            ISolidObject ivpNode = null;

                            for (x = i + 1; x < len; x++) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                presNode = (JalsaLioPoint) context.objectNodes.get(temp);

                                // Shapes without a point are skipped.
                                if (presNode == null) {
                                    continue;
                                }

                                if (presNode.presName.startsWith("medCircle")) {
                                    break;
                                }

                                if ("txLvlOnly1".equals(presNode.presName)) {
                                    prepNode = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                    leaderQ.add(indexes[x]);
                                    prepNode.setJalsaLio_NodeType(4);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[x - 1]);
                                    temp.setJalsaLio_NodeType(7);
                                    prepNode.setAssist(new int[]{indexes[x - 1]});
                                    temp.setLeader(indexes[x]);
                                } else if ("txLvl1".equals(presNode.presName)) {
                                    prepNode = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                    leaderQ.add(indexes[x]);
                                    prepNode.setJalsaLio_NodeType(4);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[x - 1]);
                                    temp.setJalsaLio_NodeType(7);
                                    temp.setLeader(indexes[x]);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[x - 2]);
                                    temp.setJalsaLio_NodeType(7);
                                    temp.setLeader(indexes[x]);
                                    prepNode.setAssist(new int[]{indexes[x - 1], indexes[x - 2]});
                                } else if ("txLvl2".equals(presNode.presName)) {
                                    ivpNode = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                    JalsaLioUtils.addChildNode(prepNode, ivpNode);
                                    ivpNode.setJalsaLio_NodeType(4);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[x + 1]);
                                    temp.setJalsaLio_NodeType(7);
                                    ivpNode.setAssist(new int[]{indexes[x + 1]});
                                    temp.setLeader(indexes[x]);
                                } else if ("txLvl3".equals(presNode.presName)) {
                                    ISolidObject lvl3Node = (ISolidObject) context.objectIdMap.get(indexes[x]);
                                    JalsaLioUtils.addChildNode(ivpNode, lvl3Node);
                                    lvl3Node.setJalsaLio_NodeType(4);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[x + 1]);
                                    temp.setJalsaLio_NodeType(7);
                                    lvl3Node.setAssist(new int[]{indexes[x + 1]});
                                    temp.setLeader(indexes[x]);
                                }
                            }
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;

            // (node, accent) pairs, where each node is top-level and owns its accent, typed 6.
            // With an odd count, the last shape is one more top node, so five shapes give heads
            // [0, 2, 4].
            case 59:
            case 37:
                if (indexes.length % 2 == 1) {
                    ArrayList<Integer> indexQ = new ArrayList<Integer>();
                    int i = 0, len = indexes.length;
                    ISolidObject temp;
                    for (; i + 1 < len; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        indexQ.add(indexes[i]);
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setEmployee(new int[]{indexes[i + 1]});
                        temp.setJalsaLio_NodeType(4);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);

                        temp.setLeader(indexes[i]);
                        temp.setJalsaLio_NodeType(6);
                    }
                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    temp.setJalsaLio_NodeType(4);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    indexQ.add(indexes[indexes.length - 1]);

                    context.jalsaLio.setEmployee(toIntArray(indexQ));
                } else if (indexes.length % 2 == 0) {
                    ArrayList<Integer> indexQ = new ArrayList<Integer>();
                    int i = 0, len = indexes.length;
                    ISolidObject temp;
                    for (; i < len; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        indexQ.add(indexes[i]);
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setEmployee(new int[]{indexes[i + 1]});
                        temp.setJalsaLio_NodeType(4);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                        temp.setLeader(indexes[i]);
                        temp.setJalsaLio_NodeType(6);
                    }
                    context.jalsaLio.setEmployee(toIntArray(indexQ));
                }
                break;
            // (accent, node, accent) triples, with the middle node top-level and owning both
            // accents.
            case 38:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    if (indexes.length % 3 == 0) {
                        for (int i = 0; i < indexes.length; i += 3) {
                            ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[i + 1]);
                            conn.add(indexes[i + 1]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(new int[]{indexes[i], indexes[i + 2]});

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[i + 1]);
                        }
                    } else {
                        if (indexes.length > 2) {
                            for (int i = 0, l = indexes.length; i < (l / 3) * 3; i += 3) {
                                ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(indexes[i + 1]);
                                conn.add(indexes[i + 1]);

                                temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setEmployee(new int[]{indexes[i], indexes[i + 2]});

                                temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(indexes[i + 1]);
                            }
                        }

                        // When the count is not a multiple of three, the whole triples are handled
                        // first and the last shape then becomes a head owning the shape before it.
                        // Five shapes give heads 1 and 4, with 4 owning 3.
                        conn.add(indexes[indexes.length - 1]);
                        ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[indexes.length - 2]});

                        temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 2]);
                        temp.setJalsaLio_NodeType(7);
                        temp.setLeader(indexes[indexes.length - 1]);
                    }

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // (accent, node, child) triples with the middle node top-level. The remainder after
            // the whole triples decides the tail.
            case 39:
                if (indexes.length > 0) {
                    if (indexes.length == 1) {
                        context.jalsaLio.setEmployee(new int[]{indexes[0]});
                        ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(4);
                    } else {
                        ArrayList<Integer> conn = new ArrayList<Integer>();
                        ISolidObject temp;
                        for (int i = 0, l = indexes.length; i < (l / 3) * 3; i += 3) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(new int[]{indexes[i], indexes[i + 2]});
                            conn.add(indexes[i + 1]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[i + 1]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[i + 1]);
                        }

                        // userData is the count modulo three. Example with eight shapes: triples
                        // at 0 to 2 and 3 to 5, remainder 2, so 6 becomes a head owning 7.
                        int userData = indexes.length - (indexes.length / 3) * 3;
                        if (userData == 2) {
                            conn.add(indexes[indexes.length - 2]);
                            temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[indexes.length - 2]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 2]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(new int[]{indexes[indexes.length - 1]});
                        } else if (userData == 1) {
                            conn.add(indexes[indexes.length - 1]);
                            temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                            temp.setJalsaLio_NodeType(4);
                        }
                        context.jalsaLio.setEmployee(toIntArray(conn));
                    }
                }
                break;
            // Two shapes make one head owning the other. Otherwise (head, child, accent) triples
            // are handled, and the last two positions form a final head and child. Five shapes
            // give the triple 0 to 2 and head 3 owning 4.
            case 40:
                if (indexes.length > 1) {
                    if (indexes.length == 2) {
                        context.jalsaLio.setEmployee(new int[]{indexes[0]});
                        ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[1]});
                        temp = (ISolidObject) context.objectIdMap.get(indexes[1]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setLeader(indexes[0]);
                    } else {
                        ArrayList<Integer> conn = new ArrayList<Integer>();

                        ISolidObject temp;

                        for (int i = 0, l = indexes.length; i < (l / 3) * 3; i += 3) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(new int[]{indexes[i + 1], indexes[i + 2]});
                            conn.add(indexes[i]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[i]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[i]);
                        }

                        conn.add(indexes[indexes.length - 2]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setLeader(indexes[indexes.length - 2]);

                        temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 2]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[indexes.length - 1]});

                        context.jalsaLio.setEmployee(toIntArray(conn));
                    }
                }
                break;
            // Needs a count of the form 3k + 2: (mark, head, accent) triples, then a final (mark,
            // head) pair. Five shapes give the triple 0 to 2 and the pair 3 and 4, so the heads
            // are [1, 4].
            case 41:
                if ((indexes.length % 3 == 2)) {
                    ArrayList<Integer> leader = new ArrayList<Integer>();
                    int i = 0,
                            len = indexes.length;
                    ISolidObject temp;
                    // i + 2 < len stops the loop before the trailing pair.
                    for (; i + 2 < len; i += 3) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setLeader(indexes[i + 1]);
                        temp.setJalsaLio_NodeType(5);

                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                        leader.add(indexes[i + 1]);

                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setEmployee(new int[]{indexes[i], indexes[i + 2]});
                        temp.setJalsaLio_NodeType(4);

                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                        temp.setLeader(indexes[i + 1]);
                        temp.setJalsaLio_NodeType(6);
                    }

                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 2]);
                    temp.setJalsaLio_NodeType(5);
                    temp.setLeader(indexes[indexes.length - 1]);

                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    leader.add(indexes[indexes.length - 1]);
                    temp.setJalsaLio_NodeType(4);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp.setEmployee(new int[]{indexes[indexes.length - 2]});

                    context.jalsaLio.setEmployee(toIntArray(leader));
                }
                break;
            // (child, head, accent) triples, where the head owns the accent and the child. A count
            // that is not a multiple of three sets nothing and hands jalsaLio an empty list.
            case 42:
                if (indexes.length > 0) {
                    int i = 0, l = indexes.length;
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject temp;
                    if (indexes.length % 3 == 0) {
                        for (; i < l; i += 3) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[i + 1]);

                            conn.add(indexes[i + 1]);
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(new int[]{indexes[i + 2], indexes[i]});

                            temp = (ISolidObject) context.objectIdMap.get(indexes[i + 2]);
                            temp.setJalsaLio_NodeType(7);
                            IBaseShape shape = temp.getShapeByPointer();
                            int[] temp_adj;
                            // (i + 2) % 2 alternates with each triple: i = 0 gives 2, which is
                            // even, and i = 3 gives 5, which is odd.
                            if (((i + 2) % 2) == 0) {
                                temp_adj = new int[]{30, -120, 540, 1500, 1238};
                            } else {
                                temp_adj = new int[]{330, 120, 540, 1500, 1238};
                            }
                            for (int l_adj = 0; l_adj < temp_adj.length; l_adj++) {
                                shape.setAdj(0, temp_adj[l_adj]);
                            }
                            temp.setLeader(indexes[i + 1]);
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // The first shape is jalsaLio's assist, adjusted when its data flag is off, and the
            // rest are top nodes.
            case 43:
                if (indexes.length > 0) {
                    int l = indexes.length;
                    ISolidObject temp;
                    temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setAssist(new int[]{indexes[0]});
                    temp.setJalsaLio_NodeType(7);
                    if (!((ShapeObject) temp).getDataFlag()) {
                        temp.getShapeByPointer().setAdj(0, 13000);
                    }
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    for (int i = 1; i < l; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setJalsaLio_NodeType(4);
                        conn.add(indexes[i]);
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Every shape is typed 4. A shape whose presName starts with childText is given to the
            // shape just before it as a one-element employee list. Other shapes, and shapes
            // without a name, are top nodes.
            case 44:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject temp;
                    JalsaLioPoint pres_node;
                    String pres_name;
                    for (int i = 0, l = indexes.length; i < l; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        pres_name = pres_node.presName;

                        temp.setJalsaLio_NodeType(4);

                        if ((pres_name == null) || (!pres_name.startsWith("childText"))) {
                            conn.add(indexes[i]);
                        } else {
                            temp.setLeader(indexes[i - 1]);
                            ISolidObject parent_nodes = (ISolidObject) context.objectIdMap.get(indexes[i - 1]);
                            parent_nodes.setEmployee(new int[]{indexes[i]});
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Same rule as stage 44 but with desTx. The last shape is left out of the scan and
            // always becomes jalsaLio's type 7 assist, so a single shape sets only the assist.
            case 45:
                if (indexes.length > 0) {
                    if (indexes.length > 1) {
                        int l = indexes.length;
                        ArrayList<Integer> conn = new ArrayList<Integer>();
                        ISolidObject temp;
                        JalsaLioPoint pres_node;
                        String pres_name;

                        for (int i = 0; i < l - 1; i++) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                            pres_name = pres_node.presName;

                            temp.setJalsaLio_NodeType(4);

                            if ((pres_name == null) || (!"desTx".equals(pres_name))) {
                                conn.add(indexes[i]);
                            } else {
                                temp.setLeader(indexes[i - 1]);
                                ISolidObject parent_nodes = (ISolidObject) context.objectIdMap.get(indexes[i - 1]);
                                parent_nodes.setEmployee(new int[]{indexes[i]});
                            }
                        }

                        context.jalsaLio.setEmployee(toIntArray(conn));
                    }

                    ISolidObject adj = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    adj.setJalsaLio_NodeType(7);
                    context.jalsaLio.setAssist(new int[]{indexes[indexes.length - 1]});
                }
                break;
            // parBigCircle positions split the shapes into segments, and the shape after each
            // circle is a top node.
            case 47:
                if (indexes.length > 1) {
                    String pres_name;
                    JalsaLioPoint pres_node;
                    ISolidObject temp;

                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ArrayList<Integer> wasteBasket = new ArrayList<Integer>();

                    int len = indexes.length;
                    for (int i = 0; i < len; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        pres_name = pres_node.presName;
                        if ("parBigCircle".equals(pres_name)) {
                            conn.add(indexes[i + 1]);
                            wasteBasket.add(i);
                            if (!((ShapeObject) temp).getDataFlag()) {
                                temp.getShapeByPointer().setAdj(0, 4000);
                            }
                        }
                    }
                    // wasteBasket ends with the total count, so the last segment also has an end.
                    wasteBasket.add(indexes.length);//最后一个关键点

                    context.jalsaLio.setEmployee(toIntArray(conn));
                    len = wasteBasket.size() - 1;

                    for (int i = 0; i < len; ++i) {
                        int mark = wasteBasket.get(i);
                        int mark2 = wasteBasket.get(i + 1);

                        // A segment of two holds only the circle and its node, and the circle
                        // becomes the node's assist.
                        if (mark2 - mark == 2) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[mark]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[mark + 1]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[mark + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setAssist(new int[]{indexes[mark]});
                        } else if (mark2 - mark >= 5 && ((mark2 - mark) % 3 == 2)) {
                            // Longer segments hold the circle, the node, and then (accent, child,
                            // grandchild) triples, and lens counts the triples. A segment from 0
                            // to 8 has length 8 and 8 % 3 is 2, so lens is (8 - 2) / 3 = 2, with
                            // triples at 2 to 4 and 5 to 7. Segments of other sizes get no links.
                            int ranges = mark + 2;
                            int lens = (mark2 - mark - 2) / 3;
                            ArrayList<Integer> temp_conn = new ArrayList<Integer>();

                            for (; lens > 0; lens--) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[ranges]);
                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(indexes[ranges + 1]);

                                temp = (ISolidObject) context.objectIdMap.get(indexes[ranges + 1]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(indexes[mark + 1]);
                                temp.setEmployee(new int[]{indexes[ranges + 2]});
                                temp.setAssist(new int[]{indexes[ranges]});

                                temp_conn.add(indexes[ranges + 1]);

                                temp = (ISolidObject) context.objectIdMap.get(indexes[ranges + 2]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(indexes[ranges + 1]);

                                ranges += 3;
                            }

                            temp = (ISolidObject) context.objectIdMap.get(indexes[mark]);
                            temp.setJalsaLio_NodeType(7);
                            temp.setLeader(indexes[mark + 1]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[mark + 1]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setEmployee(toIntArray(temp_conn));
                            temp.setAssist(new int[]{indexes[mark]});
                        }
                    }
                }
                break;
            // Every shape is typed 4. parTxOnly and parTx shapes are top nodes, and any other
            // shape becomes the only employee of the shape before it.
            case 49:
                if (indexes.length > 0) {
                    JalsaLioPoint pres_node;
                    ISolidObject temp;
                    String pres_name;

                    int len = indexes.length;
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    for (int i = 0; i < len; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(4);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        pres_name = pres_node.presName;
                        if ("parTxOnly".equalsIgnoreCase(pres_name) || "parTx".equalsIgnoreCase(pres_name)) {
                            conn.add(indexes[i]);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        } else {
                            temp.setLeader(indexes[i - 1]);
                            ISolidObject father = (ISolidObject) context.objectIdMap.get(indexes[i - 1]);
                            father.setEmployee(new int[]{indexes[i]});
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Each bigChev is a top node that owns every shape up to the next bigChev. A bigChev
            // with nothing after it gets no employee list.
            case 51:
                if (indexes.length > 0) {
                    String pres_name;
                    JalsaLioPoint pres_node;
                    ISolidObject temp;

                    int len = indexes.length;
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    for (int i = 0; i < len; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        pres_name = pres_node.presName;
                        temp.setJalsaLio_NodeType(4);
                        if ("bigChev".equals(pres_name)) {
                            conn.add(indexes[i]);
                            ArrayList<Integer> kid = new ArrayList<Integer>();
                            for (int j = i + 1; j < indexes.length; ++j) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                pres_name = pres_node.presName;

                                if (!"bigChev".equals(pres_name)) {
                                    temp.setJalsaLio_NodeType(4);
                                    kid.add(indexes[j]);
                                    temp.setLeader(indexes[i]);
                                } else {
                                    break;
                                }
                            }
                            if (kid.size() > 0) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                                temp.setEmployee(toIntArray(kid));
                            }
                        }

                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Each parTx starts a group that runs to the next parTx, and desTx shapes inside it
            // become children of that parTx. Each desTx also owns the shapes around it, typed 8:
            // the two shapes before it, or, when the next shape is a postLine, the three before it
            // plus that postLine.
            case 52:
                if (indexes.length > 0) {
                    int i = 0, l = indexes.length;
                    ISolidObject temp;
                    JalsaLioPoint pres_node;
                    String nodeName;
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    int parent;

                    for (; i < l; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        nodeName = pres_node.presName;
                        if ((nodeName != null) && (nodeName.startsWith("parTx"))) {
                            parent = indexes[i];

                            conn.add(indexes[i]);
                            temp.setJalsaLio_NodeType(4);

                            for (int j = i + 1; j < indexes.length; ++j) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                nodeName = pres_node.presName;

                                if ((nodeName != null) && (nodeName.startsWith("parTx"))) {
                                    break;
                                }

                                if ((nodeName != null) && (nodeName.startsWith("desTx"))) {
                                    temp.setJalsaLio_NodeType(4);
                                    JalsaLioUtils.addChildNode((ISolidObject) context.objectIdMap.get(parent), temp);
                                    temp.setLeader(parent);
                                    // The lookahead first checks that the next position exists and
                                    // has a name, and only then tests for postLine.
                                    if ((j + 1 < indexes.length) &&
                                            (((JalsaLioPoint) context.objectNodes.get((ISolidObject) context.objectIdMap
                                                    .get(indexes[(j + 1)]))).presName != null)) {
                                        if (((JalsaLioPoint) context.objectNodes.get((ISolidObject) context.objectIdMap
                                                .get(indexes[(j + 1)]))).presName.startsWith("postLine")) {
                                            temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 3)]);
                                            temp.setJalsaLio_NodeType(8);
                                            temp.setLeader(indexes[j]);

                                            temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 2)]);
                                            temp.setJalsaLio_NodeType(8);
                                            temp.setLeader(indexes[j]);

                                            temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 1)]);
                                            temp.setJalsaLio_NodeType(8);
                                            temp.setLeader(indexes[j]);

                                            temp = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                            temp.setJalsaLio_NodeType(8);
                                            temp.setLeader(indexes[j]);

                                            ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[(j - 3)], indexes[(j - 1)],
                                                    indexes[(j - 2)], indexes[(j + 1)]});
                                            // Skips the two-shape branch below once the postLine
                                            // form has been applied.
                                            continue;
                                        }
                                    }
                                    temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 2)]);
                                    temp.setJalsaLio_NodeType(8);
                                    temp.setLeader(indexes[j]);

                                    temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 1)]);
                                    temp.setJalsaLio_NodeType(8);
                                    temp.setLeader(indexes[j]);

                                    ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[(j - 2)], indexes[(j - 1)]});
                                }
                            }

                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Up to three parents named parentText1 to parentText3 are stored in temp by the digit
            // at the end of their names, and other shapes attach to them by name. The two shapes
            // before parentText2 or parentText3 are typed 8 and adjusted. Those before parentText3
            // become parentText2's assists, and those before parentText2 become parentText1's
            // assists when parentText1 comes later.
            case 53:
                if (indexes.length > 0) {
                    int i = 0;
                    int pos = 0;
                    int[] temp = new int[]{-1, -1, -1};
                    int l = indexes.length;

                    ISolidObject t;
                    JalsaLioPoint pres_node;
                    String nodeName;
                    String str;
                    ArrayList<Integer> waste = new ArrayList<Integer>();


                    int rightSecea = 0;
                    int chevron1 = -1;
                    int chevron2 = -1;
                    for (; i < l; i++) {
                        t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(t);
                        nodeName = pres_node.presName;


                        if ((nodeName != null) && (nodeName.startsWith("parentText"))) {
                            // The last character picks the slot, so parentText2 reads 2 and
                            // temp[1] gets its id. -1 is passed as the fallback, and a choose of
                            // -1 fills no slot.
                            str = nodeName.substring(nodeName.length() - 1);
                            int choose = NumberParser.parseInt(str, -1);
                            if (choose != -1) {
                                temp[(choose - 1)] = indexes[i];
                                ++pos;
                                t.setJalsaLio_NodeType(4);
                                if ((choose == 1) && (chevron1 != -1) && (chevron2 != -1)) {
                                    t.setAssist(new int[]{chevron1, chevron2});
                                }
                                // The childText1 shapes seen so far, collected in waste, become
                                // parentText1's employees and take it as their leader.
                                if ((choose == 1) && (waste.size() > 0)) {
                                    t.setEmployee(toIntArray(waste));
                                    for (Iterator iterator = waste.iterator(); iterator.hasNext(); ) {
                                        int mark = (Integer) iterator.next();
                                        t = (ISolidObject) context.objectIdMap.get(mark);
                                        t.setLeader(indexes[i]);
                                    }
                                } else if (choose == 2) {
                                    rightSecea = indexes[i];
                                }
                            }
                            // The two shapes in front of parentText2 take the last shape in
                            // indexes as leader. Those in front of parentText3 take parentText2,
                            // which is remembered in rightSecea.
                            if ((choose == 2) || (choose == 3)) {
                                int[] adjs = {315, 90, 1053};
                                t = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);
                                t.setJalsaLio_NodeType(8);
                                for (int l_adj = 0; l_adj < adjs.length; l_adj++) {
                                    t.getShapeByPointer().setAdj(l_adj, adjs[l_adj]);
                                }
                                if (choose == 2) {
                                    t.setLeader(indexes[(indexes.length - 1)]);
                                } else {
                                    t.setLeader(rightSecea);
                                }
                                t = (ISolidObject) context.objectIdMap.get(indexes[(i - 2)]);
                                t.setJalsaLio_NodeType(8);
                                for (int l_adj = 0; l_adj < adjs.length; l_adj++) {
                                    t.getShapeByPointer().setAdj(l_adj, adjs[l_adj]);
                                }
                                if (choose == 2) {
                                    t.setLeader(indexes[(indexes.length - 1)]);
                                } else {
                                    t.setLeader(rightSecea);
                                }
                                if (choose == 2) {
                                    chevron1 = indexes[(i - 1)];
                                    chevron2 = indexes[(i - 2)];
                                } else {
                                    t = (ISolidObject) context.objectIdMap.get(temp[1]);
                                    t.setAssist(new int[]{indexes[(i - 1)], indexes[(i - 2)]});
                                }
                            }
                        } else if ((nodeName != null) && (nodeName.startsWith("circ"))) {
                            t.setJalsaLio_NodeType(4);
                            // circ shapes join parentText2 through temp[1], which holds -1 until
                            // parentText2 has been seen.
                            t = (ISolidObject) context.objectIdMap.get(temp[1]);
                            JalsaLioUtils.addChildNode(t, (ISolidObject) context.objectIdMap.get(indexes[i]));
                        } else if (nodeName.equals("rightChild")) {
                            t.setJalsaLio_NodeType(4);
                            ((ISolidObject) context.objectIdMap.get(temp[2])).setEmployee(new int[]{indexes[i]});

                            t.setLeader(temp[2]);
                        } else if ((nodeName != null) && (nodeName.startsWith("childText1"))) {
                            // The final digit of a childText1 name decides which neighbours the
                            // shape owns: 1 owns the next shape, 2 and 3 the previous shape, and 4
                            // the next two shapes.
                            str = nodeName.substring(nodeName.length() - 1);
                            int choose = NumberParser.parseInt(str, -1);

                            if (choose != -1) {
                                t.setJalsaLio_NodeType(4);
                                waste.add(indexes[i]);
                            }
                            if (choose == 1) {
                                t.setEmployee(new int[]{indexes[(i + 1)]});

                                t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                                t.setJalsaLio_NodeType(7);
                                t.setLeader(indexes[i]);
                            } else if ((choose == 2) || (choose == 3)) {
                                t.setEmployee(new int[]{indexes[(i - 1)]});

                                t = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);
                                t.setJalsaLio_NodeType(7);
                                t.setLeader(indexes[i]);
                            } else if (choose == 4) {
                                t.setEmployee(new int[]{indexes[(i + 1)], indexes[(i + 2)]});
                                t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                                t.setJalsaLio_NodeType(7);
                                t.setLeader(indexes[i]);

                                t = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                                t.setJalsaLio_NodeType(7);
                                t.setLeader(indexes[i]);
                            }
                        }
                    }
                    // Only the first pos slots of temp are passed on. With all three parents
                    // found, that is all three, in digit order.
                    int[] stackPressure = new int[pos];
                    System.arraycopy(temp, 0, stackPressure, 0, pos);

                    context.jalsaLio.setEmployee(stackPressure);
                }
                break;
            // The first shape is the root. An optional desTx right after it becomes its employee.
            // Then come 18 shapes that become the root's type 6 assists, then one shape added as
            // the root's child, and after that parTxMid or circleTx shapes become further top
            // nodes together with their trailing chevrons and texts.
            case 54:
                if (indexes.length > 0) {
                    int[] temp = new int[18];
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject t;
                    JalsaLioPoint pres_node;
                    String pres_name;

                    t = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    t.setJalsaLio_NodeType(4);
                    conn.add(indexes[0]);
                    // branch is the first position after the 18-shape block: 19 when the block
                    // starts at 1, and 20 when a desTx pushes the block to 2.
                    int branch = 19;

                    t = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    pres_node = (JalsaLioPoint) context.objectNodes.get(t);
                    pres_name = pres_node.presName;

                    if ((pres_name != null) && (pres_name.startsWith("desTx"))) {
                        t.setJalsaLio_NodeType(4);
                        t.setLeader(indexes[0]);
                        ((ISolidObject) context.objectIdMap.get(indexes[0])).setEmployee(new int[]{indexes[1]});
                        System.arraycopy(indexes, 2, temp, 0, temp.length);
                        ++branch;
                    } else {
                        System.arraycopy(indexes, 1, temp, 0, temp.length);
                    }

                    if (branch < indexes.length) {
                        ISolidObject parent = (ISolidObject) context.objectIdMap.get(indexes[branch]);
                        parent.setJalsaLio_NodeType(7);
                        JalsaLioUtils.addChildNode((ISolidObject) context.objectIdMap.get(indexes[0]), parent);
                        ++branch;
                    }


                    for (; branch < indexes.length; ++branch) {
                        t = (ISolidObject) context.objectIdMap.get(indexes[branch]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(t);
                        pres_name = pres_node.presName;
                        // What follows a parTxMid or circleTx decides the step. chevron1 becomes a
                        // child and one shape is consumed. chevron2 starts a (chevron, text) pair
                        // owned by the node and two shapes are consumed. desTxN becomes a child.
                        // Any other name starts a (text, accent) pair.
                        if (("parTxMid".equals(pres_name)) || ("circleTx".equals(pres_name))) {
                            t.setJalsaLio_NodeType(4);

                            conn.add(indexes[branch]);

                            if (branch + 1 >= indexes.length)
                                break;
                            ISolidObject forward = (ISolidObject) context.objectIdMap.get(indexes[(branch + 1)]);
                            JalsaLioPoint locksmith = (JalsaLioPoint) context.objectNodes.get(forward);
                            String locksmithName = locksmith.presName;

                            if ("chevron1".equals(locksmithName)) {
                                forward.setJalsaLio_NodeType(7);
                                forward.setLeader(indexes[branch]);
                                JalsaLioUtils.addChildNode(t, forward);
                                ++branch;
                            } else if ("chevron2".equals(locksmithName)) {
                                forward.setJalsaLio_NodeType(7);
                                forward.setLeader(indexes[branch]);
                                t.setEmployee(new int[]{indexes[(branch + 1)], indexes[(branch + 2)]});
                                forward = (ISolidObject) context.objectIdMap.get(indexes[(branch + 2)]);
                                forward.setJalsaLio_NodeType(4);
                                forward.setLeader(indexes[branch]);
                                branch += 2;
                            } else if ("desTxN".equals(locksmithName)) {
                                forward.setJalsaLio_NodeType(4);
                                forward.setLeader(indexes[branch]);
                                JalsaLioUtils.addChildNode(t, forward);
                            } else {
                                forward.setJalsaLio_NodeType(4);
                                forward.setLeader(indexes[branch]);

                                t.setEmployee(new int[]{indexes[(branch + 1)], indexes[(branch + 2)]});

                                forward = (ISolidObject) context.objectIdMap.get(indexes[(branch + 2)]);
                                forward.setJalsaLio_NodeType(7);
                                forward.setLeader(indexes[branch]);
                                branch += 2;
                            }
                        } else if ("chevron2".equals(pres_name)) {
                            // A chevron2 that is not directly after a node becomes a child of the
                            // shape after it.
                            t.setJalsaLio_NodeType(7);
                            t.setLeader(indexes[(branch + 1)]);
                            JalsaLioUtils.addChildNode((ISolidObject) context.objectIdMap.get(indexes[(branch + 1)]), t);
                        }
                    }

                    // The 18 block shapes are typed 6 last, after the loop above, and are given to
                    // the root as its assists.
                    for (int index : temp) {
                        t = (ISolidObject) context.objectIdMap.get(index);
                        t.setJalsaLio_NodeType(6);
                        t.setLeader(indexes[0]);
                    }
                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setAssist(temp);
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // (head, accent) pairs, with the last shape always added as a head. Five shapes give
            // heads [0, 2, 4] and accents 1 and 3.
            case 55:
                if (indexes.length > 0) {
                    ISolidObject t;
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    for (int i = 0; i < indexes.length - 1; i += 2) {
                        conn.add(indexes[i]);
                        t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        t.setJalsaLio_NodeType(4);
                        t.setEmployee(new int[]{indexes[i + 1]});

                        t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        t.setJalsaLio_NodeType(6);
                        t.setLeader(indexes[i]);
                    }

                    conn.add(indexes[indexes.length - 1]);

                    ((ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1])).setJalsaLio_NodeType(4);

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            case 56:
                if (indexes.length > 0) {
                    if (indexes.length == 1) {
                        ISolidObject node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                        node.setLeader(this.context.jalsaLio.getColumnNumber());
                        context.jalsaLio.setEmployee(new int[]{indexes[0]});
                        node.setJalsaLio_NodeType(4);
                    } else {
                        // The first half of the shapes are heads and the second half are their
                        // accents, paired by the offset c_len = (n + 1) / 2. Five shapes give
                        // c_len 3: heads 0, 1 and 2, with 3 owned by 0 and 4 owned by 1, and head
                        // 2 left without an employee.
                        int c_len = (indexes.length + 1) / 2;
                        ArrayList<Integer> conn = new ArrayList<Integer>();
                        ISolidObject temp;
                        for (int j = 0; j < c_len - 1; j++) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            temp.setEmployee(new int[]{indexes[j + c_len]});

                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            temp.setJalsaLio_NodeType(4);

                            conn.add(indexes[j]);
                        }

                        temp = (ISolidObject) context.objectIdMap.get(indexes[(c_len - 1)]);

                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setJalsaLio_NodeType(4);

                        conn.add(indexes[(c_len - 1)]);

                        for (int j = c_len, l = indexes.length; j < l; j++) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            temp.setLeader(indexes[(j - c_len)]);
                            temp.setJalsaLio_NodeType(6);

                            // Accents get two adjustments only when their data flag is off.
                            if (!(((ShapeObject) temp).getDataFlag())) {
                                temp.getShapeByPointer().setAdj(0, 11000);
                                temp.getShapeByPointer().setAdj(1, 4800);
                            }
                        }

                        context.jalsaLio.setEmployee(toIntArray(conn));
                    }
                }
                break;
            // Each header is a top node. After it come (accent, node) pairs until the next header,
            // each node owning its accent and being owned by the header.
            case 57:
                if (indexes.length > 0) {
                    String pres_name;
                    JalsaLioPoint pres_node;
                    ISolidObject temp;

                    int len = indexes.length;
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    for (int i = 0; i < len; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        pres_name = pres_node.presName;
                        // Every shape is first typed 4; the accents are retyped 7 inside the inner
                        // loop.
                        temp.setJalsaLio_NodeType(4);

                        if ("header".equals(pres_name)) {
                            conn.add(indexes[i]);
                            ArrayList<Integer> kid = new ArrayList<Integer>();
                            for (int j = i + 1; j < indexes.length; j += 2) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                pres_name = pres_node.presName;

                                if ("header".equals(pres_name)) {
                                    break;
                                }

                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(indexes[j + 1]);

                                temp = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                                temp.setJalsaLio_NodeType(4);

                                kid.add(indexes[j + 1]);
                                temp.setLeader(indexes[i]);
                                temp.setEmployee(new int[]{indexes[j]});
                            }

                            if (kid.size() > 0) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                                temp.setEmployee(toIntArray(kid));
                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Shapes whose presName starts with Parent are top nodes, and waste holds their
            // positions. The gap from the previous Parent, or from -1 for the first one, decides
            // what sits between. A gap of three means an accent and then a text, both owned by
            // this Parent. A gap of two means a single accent.
            case 58:
                if (indexes.length > 0) {
                    ISolidObject fu;
                    JalsaLioPoint pres_node;
                    String pres_name;

                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ArrayList<Integer> waste = new ArrayList<Integer>();
                    for (int i = 0; i < indexes.length; ++i) {
                        fu = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(fu);
                        pres_name = pres_node.presName;

                        if ((pres_name != null) && (pres_name.startsWith("Parent"))) {
                            fu.setJalsaLio_NodeType(4);

                            conn.add(indexes[i]);
                            waste.add(i);

                            // Example: a first Parent at position 2 has temp -1 and a gap of 3, so
                            // shapes 0 and 1 belong to it.
                            int temp = -1;
                            if (waste.size() > 1) {
                                temp = waste.get(waste.size() - 2);
                            }

                            if (i - temp == 3) {
                                fu = (ISolidObject) context.objectIdMap.get(indexes[(i - 2)]);

                                // When this Parent is the last shape, setShapeType changes the
                                // accent's shape type, picking one code when the Parent count is
                                // even and another when it is odd.
                                if ((i == indexes.length - 1) && (waste.size() % 2 == 0)) {
                                    fu.setShapeType(746, 1);
                                } else if ((i == indexes.length - 1) && (waste.size() % 2 == 1)) {
                                    fu.setShapeType(735, 1);
                                }

                                fu.setJalsaLio_NodeType(7);
                                fu.setLeader(indexes[i]);

                                fu = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);
                                fu.setJalsaLio_NodeType(4);
                                fu.setLeader(indexes[i]);
                                ((ISolidObject) context.objectIdMap.get(indexes[i])).setEmployee(new int[]{indexes[(i - 2)], indexes[(i - 1)]});
                            } else if (i - temp == 2) {
                                fu = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);

                                if ((i == indexes.length - 1) && (waste.size() % 2 == 0)) {
                                    fu.setShapeType(746, 1);
                                } else if ((i == indexes.length - 1) && (waste.size() % 2 == 1)) {
                                    fu.setShapeType(735, 1);
                                }

                                fu.setJalsaLio_NodeType(7);
                                fu.setLeader(indexes[i]);
                                ((ISolidObject) context.objectIdMap.get(indexes[i])).setEmployee(new int[]{indexes[(i - 1)]});
                            }
                        }

                    }

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }

                break;
            // Even positions are top nodes, and odd positions are the connectors after them, typed
            // 8 with arrow style 2 and size 7. Five shapes give heads [0, 2, 4] and connectors 1
            // and 3.
            case 60:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    // len stops one short, so the last shape is handled after the loop and always
                    // becomes a head.
                    int len = indexes.length - 1;
                    ISolidObject temp;
                    for (int i = 0; i < len; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (i % 2 == 0) {
                            conn.add(indexes[i]);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            temp.setEmployee(new int[]{indexes[i + 1]});
                            temp.setJalsaLio_NodeType(4);
                        } else {
                            temp.getShapeByPointer().setEndArrowStyle(2);
                            temp.getShapeByPointer().setEndArrowSize(7);

                            temp.setLeader(indexes[i - 1]);
                            temp.setJalsaLio_NodeType(8);
                        }
                    }

                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    conn.add(indexes[indexes.length - 1]);
                    temp.setJalsaLio_NodeType(4);

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Same alternation as stage 60, but odd positions are type 6 accents and their arrows
            // are left unchanged.
            case 61:
            case 65:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    int len = indexes.length - 1;
                    ISolidObject temp;
                    for (int i = 0; i < len; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (i % 2 == 0) {
                            conn.add(indexes[i]);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            temp.setEmployee(new int[]{indexes[i + 1]});
                            temp.setJalsaLio_NodeType(4);
                        } else {
                            temp.setLeader(indexes[i - 1]);

                            temp.setJalsaLio_NodeType(6);
                        }
                    }

                    temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    conn.add(indexes[indexes.length - 1]);
                    temp.setJalsaLio_NodeType(4);

                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // Shapes before the first parTx become jalsaLio's type 7 assists. Each parTx is a top
            // node. If a desTx follows it, the shape after that desTx is typed 5 and both become
            // its employees. Otherwise the single next shape becomes its type 5 employee.
            case 62:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    JalsaLioPoint pres_node;
                    ISolidObject fu;
                    String pres_name;
                    int mark = -1;
                    for (int j = 0; j < indexes.length; ++j) {
                        fu = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(fu);
                        pres_name = pres_node.presName;

                        if ((pres_name != null) && (pres_name.startsWith("parTx"))) {
                            if (mark == -1) mark = j;

                            fu.setJalsaLio_NodeType(4);
                            conn.add(indexes[j]);

                            fu = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(fu);
                            pres_name = pres_node.presName;
                            if ((pres_name != null) && (pres_name.startsWith("desTx"))) {
                                fu.setJalsaLio_NodeType(4);

                                fu.setLeader(indexes[j]);

                                fu = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                fu.setJalsaLio_NodeType(5);
                                fu.setLeader(indexes[j]);
                                ((ISolidObject) context.objectIdMap.get(indexes[j]))
                                        .setEmployee(new int[]{indexes[(j + 2)], indexes[(j + 1)]});
                                // Skips the two shapes just consumed; the for update then adds one
                                // more.
                                j += 2;
                            } else {
                                fu.setJalsaLio_NodeType(5);
                                fu.setLeader(indexes[j]);
                                ((ISolidObject) context.objectIdMap.get(indexes[j]))
                                        .setEmployee(new int[]{indexes[(j + 1)]});
                                j++;
                            }
                        }
                    }
                    // A first parTx at position 2 makes shapes 0 and 1 the assists. A parTx at
                    // position 0 leaves mark at 0, and no assists are set.
                    if (mark > 0) {
                        int[] abstain = new int[mark];
                        System.arraycopy(indexes, 0, abstain, 0, abstain.length);
                        for (int arrow : abstain) {
                            fu = (ISolidObject) context.objectIdMap.get(arrow);
                            fu.setJalsaLio_NodeType(7);
                        }
                        context.jalsaLio.setAssist(abstain);
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // The first shape is jalsaLio's assist. From position 1 come (accent, node) pairs,
            // each node a top node owning its accent, so five shapes give heads [2, 4].
            case 63:
                if (indexes.length > 0) {
                    ISolidObject fu;
                    ArrayList<Integer> descendant = new ArrayList<Integer>();
                    for (int i = 1; i < indexes.length; i += 2) {
                        descendant.add(indexes[i + 1]);
                        fu = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        fu.setJalsaLio_NodeType(4);
                        fu.setEmployee(new int[]{indexes[i]});

                        fu = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        fu.setJalsaLio_NodeType(7);
                        fu.setLeader(indexes[(i + 1)]);
                    }
                    context.jalsaLio.setEmployee(toIntArray(descendant));

                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(7);
                    context.jalsaLio.setAssist(new int[]{indexes[0]});
                }
                break;
            // The first shape is jalsaLio's adjusted assist, and the second is the first head.
            case 64:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);

                    temp.setJalsaLio_NodeType(7);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp.getShapeByPointer().setAdj(0, 17187);
                    temp.getShapeByPointer().setAdj(1, 6300);

                    conn.add(indexes[1]);
                    ISolidObject node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    node.setJalsaLio_NodeType(4);
                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    // Each later even position adds a head, while the shape after it becomes the
                    // accent of the head before. With five shapes the heads are 1, 2 and 4, and
                    // shape 3 is owned by head 1.
                    for (int i = 2; i < indexes.length - 1; i += 2) {
                        node.setEmployee(new int[]{indexes[i + 1]});

                        conn.add(indexes[i]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(4);

                        temp = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                        temp.setJalsaLio_NodeType(7);
                        temp.setLeader(node.getColumnNumber());

                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                    }

                    if (indexes.length > 2) {
                        conn.add(indexes[indexes.length - 1]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 1]);
                        temp.setJalsaLio_NodeType(4);
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;

            // One shape is a lone head, and two shapes set nothing. Longer lists alternate head
            // and accent: five shapes give heads 0, 2 and 4, each owning the accent after it.
            case 66:
            case 67:
                if (indexes.length > 0) {
                    if (indexes.length == 1) {
                        ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(4);
                        context.jalsaLio.setEmployee(new int[]{indexes[0]});
                    } else {
                        if (indexes.length > 2) {
                            ArrayList<Integer> conn = new ArrayList<Integer>();
                            ISolidObject temp;
                            conn.add(indexes[0]);
                            ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(4);
                            for (int j = 1, l = indexes.length; j < l; j += 2) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[(j - 1)]);
                                temp.setEmployee(new int[]{indexes[j]});

                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                temp.setJalsaLio_NodeType(6);
                                temp.setLeader(indexes[(j - 1)]);

                                conn.add(indexes[(j + 1)]);
                                ((ISolidObject) context.objectIdMap.get(indexes[(j + 1)])).setJalsaLio_NodeType(4);
                            }
                            context.jalsaLio.setEmployee(toIntArray(conn));

                            // Stage 66 replaces the shape of the second-to-last head's first
                            // employee object with a new ShapeFactory shape when that object's
                            // data flag is off. With five shapes conn is [0, 2, 4], so this is
                            // head 2 and its employee 3.
                            if (context.stage == 66) {
                                ISolidObject parent = (ISolidObject) context.objectIdMap.get(conn.get(conn.size() - 2));

                                ISolidObject Yew = parent.getEmployeeObjects()[0];
                                if (!((ShapeObject) Yew).getDataFlag()) {
                                    Yew.setShapeByPointer(ShapeFactory.createShape(
                                            context.document.getBinder().getApp(), 704));
                                }
                            }

                        }
                    }
                }
                break;
            // Shapes 0 and 1 and the last shape are jalsaLio's assists. Shape 2 and every shape up
            // to the second-to-last are heads.
            case 68:
                if ((indexes.length > 0)) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();

                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setJalsaLio_NodeType(7);

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setJalsaLio_NodeType(7);

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[2]);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setJalsaLio_NodeType(4);
                    conn.add(indexes[2]);

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(indexes.length - 1)]);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setJalsaLio_NodeType(7);

                    context.jalsaLio.setAssist(new int[]{indexes[0], indexes[1], indexes[(indexes.length - 1)]});

                    if (indexes.length > 4) {
                        for (int j = 3, l = indexes.length - 1; j < l; j++) {
                            conn.add(indexes[j]);
                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            temp_node.setJalsaLio_NodeType(4);
                        }
                    }

                    // The head list is handed over reversed, so six shapes give heads [2, 3, 4]
                    // and employees [4, 3, 2].
                    int i = conn.size();
                    int[] param = new int[i];

                    int j = 0;
                    for (--i; i >= 0; i--) {
                        param[j++] = conn.get(i);
                    }
                    context.jalsaLio.setEmployee(param);

                }
                break;
            // Shapes are sorted by presName length. Five characters makes a head. Seven makes a
            // child of the shape before it. Any other length makes a type 7 accent, attached as a
            // child to head 1, 2 or 3 according to its final character, where anything other than
            // 1 or 2 goes to head 3.
            case 69:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (int i = 0; i < indexes.length; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        String pres_name = pres_node.presName;

                        if (5 == pres_name.length()) {
                            temp.setJalsaLio_NodeType(4);
                            conn.add(indexes[i]);
                        } else if (7 != pres_name.length()) {
                            temp.setJalsaLio_NodeType(7);
                            IBaseShape shape = temp.getShapeByPointer();
                            int[] temp_adj;

                            if (pres_name.endsWith("1")) {
                                temp = (ISolidObject) context.objectIdMap.get(conn.get(0));
                                JalsaLioUtils.addChildNode(temp, (ISolidObject) context.objectIdMap.get(indexes[i]));
                                temp_adj = new int[]{47, 142, 945, 917, 1238};
                            } else if (pres_name.endsWith("2")) {
                                temp = (ISolidObject) context.objectIdMap.get(conn.get(1));
                                JalsaLioUtils.addChildNode(temp, (ISolidObject) context.objectIdMap.get(indexes[i]));
                                temp_adj = new int[]{168, -80, 1350, 917, 1238};
                            } else {
                                temp = (ISolidObject) context.objectIdMap.get(conn.get(2));
                                JalsaLioUtils.addChildNode(temp, (ISolidObject) context.objectIdMap.get(indexes[i]));
                                temp_adj = new int[]{230, 55, 1350, 917, 1238};
                            }

                            for (int j = 0; j < temp_adj.length; j++) {
                                shape.setAdj(0, temp_adj[j]);
                            }
                        } else {
                            temp.setJalsaLio_NodeType(4);
                            temp = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);
                            JalsaLioUtils.addChildNode(temp, (ISolidObject) context.objectIdMap.get(indexes[i]));
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // The first shape is jalsaLio's assist and the second is a head. With more than three
            // shapes, the first two are typed but no employee list is set.
            case 70:
                if (indexes.length > 1) {
                    ISolidObject temp;
                    temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setJalsaLio_NodeType(7);

                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    temp = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    temp.setJalsaLio_NodeType(4);

                    if (indexes.length == 2) {
                        context.jalsaLio.setEmployee(new int[]{indexes[1]});
                    } else if (indexes.length == 3) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[2]);
                        temp.setJalsaLio_NodeType(4);
                        // A third shape is a second head, and it is listed first when the diagram
                        // is reversed.
                        if (!isVisible()) {
                            context.jalsaLio.setEmployee(new int[]{indexes[2], indexes[1]});
                        } else {
                            context.jalsaLio.setEmployee(new int[]{indexes[1], indexes[2]});
                        }

                    }
                }
                break;
            // (accent, head) pairs. Accents of shape type 68 or 67 get adjustment 0 set when their
            // data flag is off.
            case 71:
                if (indexes.length % 2 == 0) {
                    int pos = 0;
                    int[] temp = new int[indexes.length / 2];
                    ISolidObject parent;
                    ISolidObject descendant;

                    for (int i = 0, l = indexes.length; i < l; ) {
                        int son = indexes[i++];
                        int da = indexes[i++];

                        descendant = (ISolidObject) context.objectIdMap.get(son);
                        descendant.setJalsaLio_NodeType(7);
                        if (!((ShapeObject) descendant).getDataFlag()) {
                            if ((descendant.getShapeType()) == 68) {
                                descendant.getShapeByPointer().setAdj(0, 11000);
                            } else if ((descendant.getShapeType()) == 67) {
                                descendant.getShapeByPointer().setAdj(0, 11000);
                            }
                        }
                        descendant.setLeader(da);

                        parent = (ISolidObject) context.objectIdMap.get(da);
                        parent.setLeader(this.context.jalsaLio.getColumnNumber());
                        parent.setJalsaLio_NodeType(4);

                        temp[pos++] = da;
                        setEmployeeIndices(da, new int[]{son});
                    }
                    context.jalsaLio.setEmployee(temp);
                }
                break;
            // (head, accent) pairs for an even count, or a single head for one shape. Other odd
            // counts set nothing.
            case 74:
                if (indexes.length % 2 == 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject t;
                    for (int i = 0, l = indexes.length; i < l; i++) {
                        t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (i % 2 == 0) {
                            conn.add(indexes[i]);
                            t.setLeader(this.context.jalsaLio.getColumnNumber());
                            t.setEmployee(new int[]{indexes[(i + 1)]});
                            t.setJalsaLio_NodeType(4);
                        } else {
                            t.setLeader(indexes[(i - 1)]);
                            t.setJalsaLio_NodeType(6);
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                } else if (indexes.length == 1) {
                    ISolidObject t = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    t.setLeader(this.context.jalsaLio.getColumnNumber());
                    t.setJalsaLio_NodeType(4);
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                }
                break;
            // The first shape is always a head. With more shapes, (head, connector) pairs follow,
            // where each connector is typed 8 and led by its head. The i != 0 test keeps the first
            // head from being added twice, and four shapes give heads [0, 2].
            case 75:
                if (indexes.length > 0) {
                    ArrayList<Integer> p = new ArrayList<Integer>();
                    p.add(indexes[0]);
                    ISolidObject t;
                    if (indexes.length > 1) {
                        for (int i = 0; i < indexes.length; i += 2) {
                            if (i != 0) {
                                p.add(indexes[i]);
                            }
                            t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            t.setJalsaLio_NodeType(4);
                            t.setEmployee(new int[]{indexes[i + 1]});
                            t = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            t.setJalsaLio_NodeType(8);
                            t.setLeader(indexes[i]);
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(p));
                }
                break;
            // Same handling as stage 75.
            case 76:
            case 77:
                if (indexes.length > 0) {
                    ArrayList<Integer> p = new ArrayList<Integer>();
                    p.add(indexes[0]);
                    ISolidObject t;
                    if (indexes.length > 1) {
                        for (int i = 0; i < indexes.length; i += 2) {
                            if (i != 0) {
                                p.add(indexes[i]);
                            }
                            t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            t.setJalsaLio_NodeType(4);
                            t.setEmployee(new int[]{indexes[i + 1]});
                            t = (ISolidObject) context.objectIdMap.get(indexes[i + 1]);
                            t.setJalsaLio_NodeType(8);
                            t.setLeader(indexes[i]);
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(p));
                }
                break;
            // Shape 1 is jalsaLio's assist, and every other shape is a top node in index order.
            case 78:
                if (indexes.length > 0) {
                    ArrayList<Integer> p = new ArrayList<Integer>();
                    p.add(indexes[0]);

                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(4);
                    if (indexes.length > 1) {
                        for (int i = 2; i < indexes.length; ++i) {
                            p.add(indexes[i]);
                            ((ISolidObject) context.objectIdMap.get(indexes[i])).setJalsaLio_NodeType(4);
                        }
                        ((ISolidObject) context.objectIdMap.get(indexes[1])).setJalsaLio_NodeType(7);
                        context.jalsaLio.setAssist(new int[]{indexes[1]});
                    }
                    context.jalsaLio.setEmployee(toIntArray(p));
                }
                break;
            // Even counts form (head, accent) pairs. One shape is a lone head. Three shapes give
            // heads 0 and 1, with shape 2 as the accent of head 1.
            case 79:
                if (indexes.length % 2 == 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject t;
                    for (int i = 0, l = indexes.length; i < l; i++) {
                        t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (i % 2 == 0) {
                            conn.add(indexes[i]);
                            t.setLeader(this.context.jalsaLio.getColumnNumber());
                            t.setEmployee(new int[]{indexes[(i + 1)]});
                            t.setJalsaLio_NodeType(4);
                        } else {
                            t.setLeader(indexes[(i - 1)]);
                            t.setJalsaLio_NodeType(6);
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                } else if (indexes.length == 1) {
                    ISolidObject t = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    t.setLeader(this.context.jalsaLio.getColumnNumber());
                    t.setJalsaLio_NodeType(4);
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                } else if (indexes.length == 3) {
                    ISolidObject t;
                    t = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    t.setJalsaLio_NodeType(4);
                    t.setLeader(this.context.jalsaLio.getColumnNumber());
                    t = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    t.setJalsaLio_NodeType(4);
                    t.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{indexes[0], indexes[1]});
                    t = (ISolidObject) context.objectIdMap.get(indexes[2]);
                    t.setJalsaLio_NodeType(6);
                    t.setLeader(indexes[1]);
                }
                break;
            // The first half of the shapes are heads and the second half are their accents, paired
            // by the offset c_len. The accents get adjustments 2 to 4 from others.
            case 80:
                if (indexes.length > 1 && indexes.length % 2 == 0) {
                    int c_len = indexes.length / 2;
                    int[] temp = new int[c_len];

                    ISolidObject node;
                    for (int i = 0; i < c_len; ++i) {
                        temp[i] = indexes[i];
                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        node.setJalsaLio_NodeType(4);
                        node.setEmployee(new int[]{indexes[(i + c_len)]});
                    }
                    int[] others = {1026, 917, 1238};
                    for (int i = c_len; i < indexes.length; ++i) {
                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        node.setJalsaLio_NodeType(7);
                        IBaseShape shape = node.getShapeByPointer();
                        for (int j = 2; j < 5; j++) {
                            shape.setAdj(j, others[j - 2]);
                        }

                        node.setLeader(indexes[i - c_len]);
                    }
                    // Six shapes give heads 0, 1 and 2 owning 3, 4 and 5. When the diagram is
                    // reversed, the head order becomes [2, 1, 0].
                    if (!isVisible()) {
                        int[] result = new int[temp.length];
                        int resultIndex = 0;
                        for (int i = temp.length - 1; i >= 0; --i) {
                            result[resultIndex++] = temp[i];
                        }
                        context.jalsaLio.setEmployee(result);
                    } else context.jalsaLio.setEmployee(temp);
                }
                break;
            // Shape 0 is the only top node. From position 1 come (node, accent) pairs, each node
            // owned by shape 0 and owning its accent.
            case 82:
                if (indexes.length > 0) {
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                    ISolidObject root = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    root.setJalsaLio_NodeType(4);

                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (int i = 1; i < indexes.length; i += 2) {
                        conn.add(indexes[i]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setLeader(indexes[0]);
                        temp.setEmployee(new int[]{indexes[(i + 1)]});

                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp.setJalsaLio_NodeType(7);
                        temp.getShapeByPointer().setAdj(2, 1053);
                        temp.setLeader(indexes[i]);
                    }
                    root.setEmployee(toIntArray(conn));
                }
                break;
            // An odd count is required. Shape 0 is the single top node. Odd positions are type 8
            // connectors pointing at the next shape, and even positions from 2 on are the nodes
            // owned by shape 0. Five shapes give connectors 1 and 3, targeting 2 and 4.
            case 83:
            case 84:
                if (indexes.length % 2 == 1) {
                    ISolidObject target;
                    ArrayList<Integer> conn = null;
                    if (indexes.length > 2) {
                        conn = new ArrayList<Integer>();
                        for (int i = 1, l = indexes.length; i < l; i++) {
                            target = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            if (i % 2 == 1) {
                                target.setJalsaLio_NodeType(8);
                                target.setLeader(indexes[0]);
                                target.setEmployeeTarget(indexes[i + 1]);
                            } else {
                                target.setJalsaLio_NodeType(4);
                                target.setLeader(indexes[0]);
                                conn.add(indexes[i]);
                            }
                        }
                    }
                    target = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    target.setJalsaLio_NodeType(4);
                    target.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                    if (conn != null) {
                        target.setEmployee(toIntArray(conn));
                    }
                }
                break;
            // Shape 0 is the single top node and owns every other shape; a single shape is just
            // the top node.
            case 85:
                if (indexes.length > 1) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject node;
                    for (int i = 1, l = indexes.length; i < l; i++) {
                        conn.add(indexes[i]);

                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        node.setJalsaLio_NodeType(4);
                        node.setLeader(indexes[0]);
                    }
                    node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    node.setJalsaLio_NodeType(4);
                    node.setLeader(this.context.jalsaLio.getColumnNumber());
                    node.setEmployee(toIntArray(conn));
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                } else if (indexes.length == 1) {
                    ISolidObject node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    node.setJalsaLio_NodeType(4);
                    node.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                }
                break;
            // The last six shapes are fixed: four heads at n-6 to n-3 and two adjusted assists at
            // n-2 and n-1. Shapes before them named child1 to child4 join heads 1 to 4, each
            // passed to its head alone in a one-element list. Eight shapes give heads 2 to 5,
            // assists 6 and 7, and children among shapes 0 and 1.
            case 86:
                if (indexes.length > 5) {
                    ISolidObject node;
                    String presName;
                    for (int i = 0, l = indexes.length - 6; i < l; i++) {
                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        node.setJalsaLio_NodeType(4);

                        presName = ((JalsaLioPoint) context.objectNodes.get(node)).presName;
                        if ("child1".equals(presName)) {
                            node.setLeader(indexes[indexes.length - 6]);
                            ((ISolidObject) context.objectIdMap.get(indexes[indexes.length - 6]))
                                    .setEmployee(new int[]{indexes[i]});
                        } else if ("child2".equals(presName)) {
                            node.setLeader(indexes[indexes.length - 5]);
                            ((ISolidObject) context.objectIdMap.get(indexes[indexes.length - 5]))
                                    .setEmployee(new int[]{indexes[i]});
                        } else if ("child3".equals(presName)) {
                            node.setLeader(indexes[indexes.length - 4]);
                            ((ISolidObject) context.objectIdMap.get(indexes[indexes.length - 4]))
                                    .setEmployee(new int[]{indexes[i]});
                        } else if ("child4".equals(presName)) {
                            node.setLeader(indexes[indexes.length - 3]);
                            ((ISolidObject) context.objectIdMap.get(indexes[indexes.length - 3]))
                                    .setEmployee(new int[]{indexes[i]});
                        }
                    }

                    // The four heads sit directly before the two assists and take jalsaLio as
                    // leader.
                    for (int i = indexes.length - 6, l = indexes.length - 2; i < l; i++) {
                        node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        node.setJalsaLio_NodeType(4);
                        node.setLeader(this.context.jalsaLio.getColumnNumber());
                    }
                    node = (ISolidObject) context.objectIdMap.get(indexes[indexes.length - 2]);
                    node.setJalsaLio_NodeType(7);
                    int[] others = {0, 180, 2700, 917, 1238};

                    for (int index = 0; index < others.length; ++index) {
                        int l_adj = others[index];
                        node.getShapeByPointer().setAdj(index, l_adj);
                    }
                    node.setLeader(this.context.jalsaLio.getColumnNumber());
                    node.getShapeByPointer().setAdj(2, 1053);

                    node = (ISolidObject) context.objectIdMap.get(indexes[(indexes.length - 1)]);
                    node.setJalsaLio_NodeType(7);
                    others = new int[]{180, 180, 2700, 917, 1238};

                    for (int k = 0; k < others.length; k++) {
                        node.getShapeByPointer().setAdj(k, others[k]);
                    }
                    node.setLeader(this.context.jalsaLio.getColumnNumber());
                    node.getShapeByPointer().setAdj(2, 1053);

                    context.jalsaLio.setEmployee(new int[]{indexes[(indexes.length - 6)],
                            indexes[(indexes.length - 5)],
                            indexes[(indexes.length - 4)],
                            indexes[(indexes.length - 3)]});

                    context.jalsaLio.setAssist(new int[]{indexes[(indexes.length - 2)], indexes[(indexes.length - 1)]});
                }
                break;
            // Shape 0 is the root, and from position 1 shapes are read in pairs. A childCenter is
            // a node owned by the root with a connector after it, followed by (node, connector)
            // pairs owned by that childCenter up to the next childCenter. A Name56 is a connector
            // whose following node the root owns directly.
            case 87:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setJalsaLio_NodeType(4);

                    // i + 1 < l keeps the read of the paired shape within range.
                    for (int i = 1, l = indexes.length; i + 1 < l; i += 2) {
                        ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        JalsaLioPoint pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                        String node_name = pres_node.presName;

                        if ((node_name != null) && (node_name.startsWith("childCenter"))) {
                            conn.add(indexes[i]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[0]);
                            ISolidObject temp_weixin = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                            temp_weixin.setJalsaLio_NodeType(8);
                            temp_weixin.setEmployeeTarget(indexes[i]);
                            temp_weixin.setLeader(indexes[0]);
                            ArrayList<Integer> temp_conn = new ArrayList<Integer>();
                            for (int j = i + 2; j < indexes.length; j += 2) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp);
                                node_name = pres_node.presName;

                                if ((node_name != null) && (node_name.startsWith("childCenter"))) {
                                    break;
                                }

                                temp_conn.add(indexes[j]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(indexes[i]);

                                temp_weixin = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                temp_weixin.setJalsaLio_NodeType(8);
                                temp_weixin.setLeader(indexes[i]);
                                temp_weixin.setEmployeeTarget(indexes[j]);
                            }
                            ((ISolidObject) context.objectIdMap.get(indexes[i])).setEmployee(toIntArray(temp_conn));
                        } else if ((node_name != null) &&
                                (node_name.equals("Name56"))) {
                            temp.setJalsaLio_NodeType(8);
                            temp.setLeader(indexes[0]);
                            temp.setEmployeeTarget(indexes[(i + 1)]);

                            conn.add(indexes[(i + 1)]);
                            temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(indexes[0]);
                        }
                    }

                    ((ISolidObject) context.objectIdMap.get(indexes[0])).setEmployee(toIntArray(conn));
                }
                break;
            // Shapes 0 and 1 are heads, and shapes 2 and 3 are jalsaLio's assists. When shape 3's
            // presName starts with balance and has ten characters, its characters at positions 8
            // and 9 give the left and right counts. The shapes from position 4 on are then split
            // between head 0 (left) and head 1 (right), with the larger side first.
            case 98:
                if (3 < indexes.length) {
                    int da = indexes[0];
                    int son = indexes[1];

                    ISolidObject node1 = (ISolidObject) context.objectIdMap.get(da);
                    node1.setJalsaLio_NodeType(4);
                    node1.setLeader(this.context.jalsaLio.getColumnNumber());
                    ISolidObject node2 = (ISolidObject) context.objectIdMap.get(son);
                    node2.setJalsaLio_NodeType(4);
                    node2.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setEmployee(new int[]{da, son});

                    ISolidObject node3 = (ISolidObject) context.objectIdMap.get(indexes[2]);
                    node3.setJalsaLio_NodeType(7);
                    node3.setLeader(this.context.jalsaLio.getColumnNumber());

                    ISolidObject node4 = (ISolidObject) context.objectIdMap.get(indexes[3]);
                    node4.setJalsaLio_NodeType(7);
                    node4.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setAssist(new int[]{indexes[2], indexes[3]});
                    JalsaLioPoint pres_node = (JalsaLioPoint) context.objectNodes.get(node4);
                    String presName = pres_node.presName;
                    if (presName.startsWith("balance") && presName.length() == 10) {
                        int left_count = NumberParser.parseInt(presName.substring(8, 9), 0);
                        int right_count = NumberParser.parseInt(presName.substring(9, 10), 0);
                        if ((left_count > 0) || (right_count > 0)) {
                            // Example with left 2 and right 3: shapes 4, 5 and 6 go to head 1, and
                            // shapes 7 and 8 go to head 0.
                            if (right_count > left_count) {
                                int[] temp = new int[right_count];

                                for (int j = 0; j < right_count; ++j) {
                                    node3 = (ISolidObject) context.objectIdMap.get(indexes[(j + 4)]);
                                    node3.setJalsaLio_NodeType(4);
                                    node3.setLeader(son);
                                    temp[j] = indexes[(j + 4)];
                                }
                                setEmployeeIndices(son, temp);

                                if (left_count > 0) {
                                    temp = new int[left_count];
                                    for (int j = 0; j < left_count; ++j) {
                                        node3 = (ISolidObject) context.objectIdMap.get(indexes[(j + 4 + right_count)]);
                                        node3.setJalsaLio_NodeType(4);
                                        node3.setLeader(da);
                                        temp[j] = indexes[(j + 4 + right_count)];
                                    }
                                    setEmployeeIndices(da, temp);
                                }

                                // This break leaves the switch, skipping the left-first path
                                // below.
                                break;
                            }

                            // The left side is read first when it is at least as large as the
                            // right side.
                            int[] temp = new int[left_count];
                            for (int j = 0; j < left_count; ++j) {
                                node3 = (ISolidObject) context.objectIdMap.get(indexes[(j + 4)]);
                                node3.setJalsaLio_NodeType(4);
                                node3.setLeader(da);
                                temp[j] = indexes[(j + 4)];
                            }
                            setEmployeeIndices(da, temp);

                            if (0 < right_count) {
                                temp = new int[right_count];
                                for (int j = 0; j < right_count; ++j) {
                                    node3 = (ISolidObject) context.objectIdMap.get(indexes[(j + 4 + left_count)]);
                                    node3.setJalsaLio_NodeType(4);
                                    node3.setLeader(son);
                                    temp[j] = indexes[(j + 4 + left_count)];
                                }
                                setEmployeeIndices(son, temp);

                            }
                        }
                    }
                }
                break;
            // Shape 0 is the only top node, and the Accent shapes right after it become its type 6
            // accents. c_point is the first position whose name does not start with Accent.
            case 99:
                if (6 < indexes.length) {
                    ISolidObject temp_node;
                    JalsaLioPoint node_pres;
                    int tnl = indexes.length;
                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});

                    int c_point = -1;

                    for (int j = 1; j < tnl; ++j) {
                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        JalsaLioPoint sub_pres = (JalsaLioPoint) context.objectNodes.get(temp_node);

                        if (!sub_pres.presName.startsWith("Accent")) {
                            c_point = j;
                            break;
                        } else {
                            temp_node.setJalsaLio_NodeType(6);
                            temp_node.setLeader(indexes[0]);
                        }
                    }

                    // With c_point 6 or 7, shapes 1 to 5 or 1 to 6 become shape 0's assists. Each
                    // Child shape from c_point on becomes its employee, with the AccentHold shapes
                    // directly after it as that child's assists. Any other c_point, including -1
                    // when every shape is an Accent, only sets the six assists.
                    if ((c_point == 6) || (c_point == 7)) {
                        ArrayList<Integer> stone = new ArrayList<Integer>();

                        if (c_point == 6) ((ISolidObject) context.objectIdMap.get(indexes[0])).setAssist(new int[]{indexes[1], indexes[2], indexes[3]
                                , indexes[4], indexes[5]});
                        else ((ISolidObject) context.objectIdMap.get(indexes[0])).setAssist(new int[]{indexes[1], indexes[2], indexes[3]
                                , indexes[4], indexes[5], indexes[6]});


                        for (int j = c_point; j < tnl; ++j) {
                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            node_pres = (JalsaLioPoint) context.objectNodes.get(temp_node);

                            if (node_pres.presName.startsWith("AccentHold")) {
                                continue;
                            }

                            if (node_pres.presName.startsWith("Child")) {
                                stone.add(indexes[j]);
                                temp_node.setJalsaLio_NodeType(4);
                                temp_node.setLeader(indexes[0]);

                                ArrayList<Integer> notes = new ArrayList<Integer>();
                                for (int k = j + 1; k < tnl; ++k) {
                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[k]);
                                    node_pres = (JalsaLioPoint) context.objectNodes.get(temp_node);

                                    if (!node_pres.presName.startsWith("AccentHold")) {
                                        break;
                                    }

                                    temp_node.setJalsaLio_NodeType(6);
                                    temp_node.setLeader(indexes[j]);

                                    notes.add(indexes[k]);
                                }


                                setAssistIndices(indexes[j], toIntArray(notes));
                            }
                        }

                        ((ISolidObject) context.objectIdMap.get(indexes[0])).setEmployee(toIntArray(stone));
                    } else {
                        ((ISolidObject) context.objectIdMap.get(indexes[0])).setAssist(new int[]{indexes[1], indexes[2], indexes[3]
                                , indexes[4], indexes[5], indexes[6]});
                    }

                }
                break;
            // Groups of four: the first shape is a top head and owns the next three, typed 7, 5
            // and 7.
            case 100:
                if (indexes.length % 4 == 0) {
                    int[] stone = new int[indexes.length / 4];

                    int size = indexes.length;

                    for (int i = 0; i < size; ) {
                        // parent is the group number, so i = 8 gives slot 2.
                        int parent = i / 4;
                        int father = indexes[i];
                        stone[parent] = father;

                        ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(father);
                        temp_node.setJalsaLio_NodeType(4);

                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(father);

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                        temp_node.setJalsaLio_NodeType(5);
                        temp_node.setLeader(father);

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[(i + 3)]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(father);

                        setEmployeeIndices(father, new int[]{indexes[(i + 1)], indexes[(i + 2)], indexes[(i + 3)]});

                        i += 4;
                    }

                    context.jalsaLio.setEmployee(stone);
                }
                break;
            // Two or three shapes: shape 0 is the assist and shape 1 is a head. If shape 1 is a
            // childText1, shape 2 becomes its leader and owner.
            case 101:
                if (1 < indexes.length) {
                    int zing = indexes.length;

                    if (zing < 4) {
                        ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                        context.jalsaLio.setAssist(new int[]{indexes[0]});

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                        temp_node.setJalsaLio_NodeType(4);

                        JalsaLioPoint pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);

                        if (pres_node.presName.equalsIgnoreCase("childText1")) {
                            temp_node.setLeader(indexes[2]);
                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[2]);
                            temp_node.setJalsaLio_NodeType(4);

                            temp_node.setEmployee(new int[]{indexes[1]});
                        }

                        // This setLeader applies to whichever shape temp_node now holds. The last
                        // shape becomes jalsaLio's only employee.
                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                        context.jalsaLio.setEmployee(new int[]{indexes[(zing - 1)]});
                    } else if (zing < 7) {
                        // Four to six shapes: 0 and 1 are assists, and a childText1 or ChildText2
                        // seen before ParentShape1 or ParentShape2 becomes that parent's child.
                        // Seven or more shapes set nothing.
                        ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                        context.jalsaLio.setAssist(new int[]{indexes[0], indexes[1]});
                        ISolidObject Parent1 = null;
                        ISolidObject Parent2 = null;

                        int auto_dop = -1;
                        int horizontal_dop = -1;

                        for (int j = 2; j < zing; ++j) {
                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                            temp_node.setJalsaLio_NodeType(4);

                            JalsaLioPoint pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);
                            String presName = pres_node.presName;

                            if (presName.equalsIgnoreCase("childText1")) {
                                Parent1 = temp_node;
                            } else if (presName.equals("ChildText2")) {
                                Parent2 = temp_node;
                            } else if (presName.equals("ParentShape1")) {
                                auto_dop = indexes[j];
                                temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                                if (Parent1 != null) {
                                    Parent1.setLeader(auto_dop);
                                    JalsaLioUtils.addChildNode(temp_node, Parent1);
                                }
                            } else if (presName.equals("ParentShape2")) {
                                horizontal_dop = indexes[j];
                                temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                                if (Parent2 != null) {
                                    Parent2.setLeader(horizontal_dop);
                                    JalsaLioUtils.addChildNode(temp_node, Parent2);
                                }
                            }
                        }
                        // The employee list holds the two parent shape ids, with -1 for any parent
                        // that was not found.
                        context.jalsaLio.setEmployee(new int[]{auto_dop, horizontal_dop});
                    }
                }
                break;
            // Exactly six shapes: 0, 3, 4 and 5 are assists, and 1 and 2 are the heads.
            case 102:
                if (indexes.length == 6) {
                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[3]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[4]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[5]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setAssist(new int[]{indexes[0]
                            , indexes[3]
                            , indexes[4]
                            , indexes[5]});
                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[2]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setEmployee(new int[]{indexes[1], indexes[2]});
                }
                break;
            // One shape is a lone head. Four shapes give heads 0 and 1, owning 2 and 3
            // respectively, both typed 7.
            case 103:
                if (indexes.length == 1) {
                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{indexes[0]});
                } else if (indexes.length == 4) {
                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setEmployee(new int[]{indexes[2]});

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setEmployee(new int[]{indexes[3]});

                    context.jalsaLio.setEmployee(new int[]{indexes[0]
                            , indexes[1]});

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[2]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(indexes[0]);

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[3]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(indexes[1]);

                }
                break;
            // Two shapes: shape 1 is the head owning shape 0. Five shapes: shape 0 is the assist,
            // and the (accent, head) pairs at 1 and 2 and at 3 and 4 give heads [2, 4].
            case 104:
                if (indexes.length == 2) {
                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(indexes[1]);

                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    temp_node.setJalsaLio_NodeType(4);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                    temp_node.setEmployee(new int[]{indexes[0]});
                    context.jalsaLio.setEmployee(new int[]{indexes[1]});
                } else if (indexes.length == 5) {
                    ISolidObject temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp_node.setJalsaLio_NodeType(7);
                    temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setAssist(new int[]{indexes[0]});
                    int l = indexes.length;
                    for (int i = 1; i < l; i += 2) {
                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp_node.setJalsaLio_NodeType(7);
                        temp_node.setLeader(indexes[(i + 1)]);

                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp_node.setJalsaLio_NodeType(4);
                        temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp_node.setEmployee(new int[]{indexes[i]});
                    }
                    context.jalsaLio.setEmployee(new int[]{indexes[2]
                            , indexes[4]});
                }
                break;
            // Every shape is typed 4. Each shape whose presName ends with Parent is a head. When
            // the next shape ends with Child, it and every later Child up to the next Parent
            // become that head's employees.
            case 106:
                if (indexes.length > 0) {
                    ArrayList<Integer> conn = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (int i = 0, l = indexes.length; i < l; i++) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(4);
                        if (((JalsaLioPoint) context.objectNodes.get(temp)).presName.endsWith("Parent")) {
                            int parentId = indexes[i];
                            conn.add(parentId);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            int nextIndex = i + 1;
                            if (nextIndex < l
                                    && ((JalsaLioPoint) context.objectNodes.get(
                                    (ISolidObject) context.objectIdMap.get(indexes[nextIndex]))).presName
                                    .endsWith("Child")) {
                                ArrayList<Integer> employee = new ArrayList<Integer>();
                                employee.add(indexes[nextIndex]);
                                temp = (ISolidObject) context.objectIdMap.get(indexes[nextIndex]);
                                temp.setLeader(parentId);
                                for (int j = i + 2; j < l; j++) {
                                    temp = (ISolidObject) context.objectIdMap.get(indexes[j]);
                                    JalsaLioPoint pNode = (JalsaLioPoint) context.objectNodes.get(temp);
                                    if (pNode.presName.endsWith("Parent")) {
                                        break;
                                    }
                                    if (pNode.presName.endsWith("Child")) {
                                        employee.add(indexes[j]);
                                        temp.setLeader(parentId);
                                    }
                                }
                                setEmployeeIndices(parentId, toIntArray(employee));
                            }
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(conn));
                }
                break;
            // An odd count is required. Shape 0 is the single head, and from position 1 come
            // (connector, node) pairs. Each connector is typed 8 and points at its node, and the
            // nodes are owned by shape 0.
            case 107:
                if ((indexes.length % 2 == 1)) {
                    int src_base = indexes[0];
                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(src_base);
                    temp.setJalsaLio_NodeType(4);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    context.jalsaLio.setEmployee(new int[]{src_base});

                    int l = indexes.length;
                    if (1 < l) {
                        ArrayList<Integer> params = new ArrayList<Integer>();
                        for (int i = 1; i < l; i += 2) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(8);
                            temp.setLeader(src_base);
                            temp.setEmployeeTarget(indexes[(i + 1)]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);

                            params.add(indexes[(i + 1)]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(src_base);

                        }

                        setEmployeeIndices(src_base, toIntArray(params));
                    }
                }
                break;
            // Shape 0 is jalsaLio's type 5 assist. Each parentNode is a head owning the shape
            // before it, typed 6, and a childNode right after it joins it as a child.
            case 108:
                if (2 < indexes.length) {
                    ISolidObject parent = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    parent.setJalsaLio_NodeType(5);
                    parent.setLeader(this.context.jalsaLio.getColumnNumber());

                    context.jalsaLio.setAssist(new int[]{indexes[0]});

                    ArrayList<Integer> rets = new ArrayList<Integer>();
                    for (int i = 1, length = indexes.length; i < length; ++i) {
                        ISolidObject t = (ISolidObject) context.objectIdMap.get(indexes[i]);

                        String presName = ((JalsaLioPoint) context.objectNodes.get(t)).presName;

                        if (presName.equals("parentNode")) {
                            rets.add(indexes[i]);

                            parent = t;
                            parent.setJalsaLio_NodeType(4);
                            parent.setLeader(this.context.jalsaLio.getColumnNumber());

                            t = (ISolidObject) context.objectIdMap.get(indexes[(i - 1)]);
                            t.setJalsaLio_NodeType(6);
                            t.setLeader(indexes[i]);

                            parent.setEmployee(new int[]{indexes[(i - 1)]});

                            if (i + 1 < length) {
                                t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                                presName = ((JalsaLioPoint) context.objectNodes.get(t)).presName;

                                if (presName.equals("childNode")) {
                                    t.setJalsaLio_NodeType(4);
                                    t.setLeader(indexes[i]);
                                    JalsaLioUtils.addChildNode(parent, t);

                                }
                            }
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(rets));
                }
                break;
            // Groups of four: the second shape is the head owning the first, third and fourth, all
            // typed 7, and the fourth is also rotated by 180.
            case 109:
                if (indexes.length % 4 == 0) {
                    int pos = 0;
                    int[] temp = new int[indexes.length / 4];

                    int length = indexes.length;
                    for (int i = 0; i < length; i += 4) {
                        ISolidObject t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(indexes[(i + 1)]);
                        t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);

                        temp[pos++] = indexes[(i + 1)];
                        t.setJalsaLio_NodeType(4);
                        t.setLeader(this.context.jalsaLio.getColumnNumber());
                        t.setEmployee(new int[]{indexes[i], indexes[(i + 2)], indexes[(i + 3)]});

                        t = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(indexes[(i + 1)]);
                        t = (ISolidObject) context.objectIdMap.get(indexes[(i + 3)]);

                        t.setRotateAngle(180f);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(indexes[(i + 1)]);
                    }
                    context.jalsaLio.setEmployee(temp);
                }
                break;
            // Up to four shapes are all top nodes in order. More than nine shapes with an even
            // count form (accent, head) pairs. Five to nine shapes, or an odd count above nine,
            // set nothing.
            case 110:
                if (indexes.length > 0) {
                    int length = indexes.length;
                    if (length <= 4) {
                        context.jalsaLio.setEmployee(indexes);
                        for (int index : indexes) {
                            ISolidObject temp = (ISolidObject) context.objectIdMap.get(index);
                            if (temp != null) {
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            }
                        }
                    } else if ((9 < length) &&
                            (length % 2 == 0)) {
                        int[] temp = new int[length / 2];

                        for (int i = 0; i < length; i += 2) {
                            int j = i / 2;
                            ISolidObject t = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            t.setJalsaLio_NodeType(6);
                            t.setLeader(indexes[(i + 1)]);
                            t = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);

                            temp[j] = indexes[(i + 1)];
                            t.setJalsaLio_NodeType(4);
                            t.setLeader(this.context.jalsaLio.getColumnNumber());
                            t.setEmployee(new int[]{indexes[i]});
                        }

                        // When reversed, the first head stays first and the rest are reversed, so
                        // heads [a, b, c, d, e] become [a, e, d, c, b].
                        if (!isVisible()) {
                            int[] param = new int[temp.length];
                            param[0] = temp[0];
                            int pos = 1;
                            for (int j = param.length - 1; j > 0; --j) {
                                param[pos++] = temp[j];
                            }
                            context.jalsaLio.setEmployee(param);
                        } else {
                            context.jalsaLio.setEmployee(temp);
                        }

                    }
                }
                break;
            // Exactly five shapes: shape 0 is the assist, and shapes 1 to 4 are heads.
            case 113:
            case 115:
                if (indexes.length == 5) {
                    context.jalsaLio.setAssist(new int[]{indexes[0]});
                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setJalsaLio_NodeType(7);
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    int length = indexes.length;
                    for (int i = 1; i < length; i++) {
                        ISolidObject obj = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (obj != null) {
                            obj.setJalsaLio_NodeType(4);
                            obj.setLeader(this.context.jalsaLio.getColumnNumber());
                        }
                    }
                    int[] result = new int[indexes.length - 1];
                    System.arraycopy(indexes, 1, result, 0, result.length);
                    context.jalsaLio.setEmployee(result);
                }
                break;
            // Exactly five shapes: the last is the single head and owns the first four.
            case 114:
                if (indexes.length == 5) {
                    int pos = indexes.length - 1;
                    for (int i = 0, l = indexes.length - 1; i < l; i++) {
                        ISolidObject rel = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        if (rel != null) {
                            rel.setJalsaLio_NodeType(4);
                            rel.setLeader(indexes[pos]);
                        }
                    }
                    int[] temp = new int[indexes.length - 1];
                    // The first four are owned in index order, or as [1, 0, 3, 2] when the diagram
                    // is reversed.
                    if (isVisible()) {
                        System.arraycopy(indexes, 0, temp, 0, temp.length);
                    } else {
                        temp = new int[4];
                        temp[0] = indexes[1];
                        temp[1] = indexes[0];
                        temp[2] = indexes[3];
                        temp[3] = indexes[2];
                    }
                    ISolidObject father = (ISolidObject) context.objectIdMap.get(indexes[pos]);
                    father.setJalsaLio_NodeType(4);
                    father.setLeader(this.context.jalsaLio.getColumnNumber());
                    father.setEmployee(temp);
                    context.jalsaLio.setEmployee(new int[]{indexes[pos]});
                }
                break;
            // level shapes are heads, and an acctBkgd directly before one becomes its only
            // employee.
            case 116:
            case 117:
                if (indexes.length > 0) {
                    int i = 0, length = indexes.length;
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (; i < length; ++i) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);

                        if (((JalsaLioPoint) context.objectNodes.get(temp)).presName.equals("level")) {
                            leaderQ.add(indexes[i]);

                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());

                            int prep = i - 1;
                            if (prep >= 0) {
                                temp = (ISolidObject) context.objectIdMap.get(indexes[prep]);
                                if (((JalsaLioPoint) context.objectNodes.get(temp)).presName.equals("acctBkgd")) {
                                    temp.setJalsaLio_NodeType(4);
                                    temp.setLeader(indexes[i]);
                                    ISolidObject father = (ISolidObject) context.objectIdMap.get(indexes[i]);
                                    father.setEmployee(new int[]{indexes[prep]});
                                }
                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // (accent, head) pairs: the first shape of each pair is a type 5 accent owned by the
            // second.
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
                if (indexes.length % 2 == 0) {
                    int i = 0, length = indexes.length;
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (; i < length; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(5);
                        temp.setLeader(indexes[(i + 1)]);

                        leaderQ.add(indexes[(i + 1)]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setEmployee(new int[]{indexes[i]});
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    }

                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // Needs a count of the form 3k + 2: a (mark, head) pair first, then (mark, accent,
            // head) triples. Five shapes give heads [1, 4].
            case 119:
                if (indexes.length % 3 == 2) {
                    int i = 0, length = indexes.length;
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();
                    ISolidObject temp = (ISolidObject) context.objectIdMap.get(indexes[0]);
                    temp.setJalsaLio_NodeType(5);
                    temp.setLeader(indexes[1]);

                    temp = (ISolidObject) context.objectIdMap.get(indexes[1]);
                    leaderQ.add(indexes[1]);
                    temp.setJalsaLio_NodeType(4);
                    temp.setEmployee(new int[]{indexes[0]});
                    temp.setLeader(this.context.jalsaLio.getColumnNumber());
                    if (indexes.length > 2) {
                        for (i = 2, length = indexes.length; i < length; i += 3) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            temp.setJalsaLio_NodeType(5);
                            temp.setLeader(indexes[(i + 2)]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                            temp.setJalsaLio_NodeType(6);
                            temp.setLeader(indexes[(i + 2)]);

                            temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                            leaderQ.add(indexes[(i + 2)]);
                            temp.setJalsaLio_NodeType(4);
                            temp.setLeader(this.context.jalsaLio.getColumnNumber());
                            temp.setEmployee(new int[]{indexes[i], indexes[(i + 1)]});
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // Groups of four or five: shape i is an accent of head i + 1, and i + 2 is the head's
            // child.
            case 120:
                if (indexes.length > 0) {
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();

                    int i = 0;
                    for (int length = indexes.length; i < length; ) {
                        ISolidObject root = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        root.setJalsaLio_NodeType(7);
                        root.setLeader(indexes[(i + 1)]);

                        ISolidObject father = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        leaderQ.add(indexes[(i + 1)]);
                        father.setJalsaLio_NodeType(4);
                        father.setLeader(this.context.jalsaLio.getColumnNumber());

                        ISolidObject descendant = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                        descendant.setJalsaLio_NodeType(4);
                        descendant.setLeader(indexes[(i + 1)]);

                        ISolidObject end = (ISolidObject) context.objectIdMap.get(indexes[(i + 3)]);

                        // A ChildAccentShape at i + 3 makes a five-shape group with i + 4 as a
                        // type 5 accent. Otherwise i + 3 is that accent and the group has four
                        // shapes.
                        if (((JalsaLioPoint) context.objectNodes.get(end)).presName.equals("ChildAccentShape")) {
                            end.setJalsaLio_NodeType(7);
                            end.setLeader(indexes[(i + 1)]);
                            end = (ISolidObject) context.objectIdMap.get(indexes[(i + 4)]);
                            end.setJalsaLio_NodeType(5);
                            end.setLeader(indexes[(i + 1)]);
                            setEmployeeIndices(indexes[(i + 1)], new int[]{indexes[i],
                                    indexes[(i + 3)], indexes[(i + 4)], indexes[(i + 2)]});
                            i += 5;
                        } else {
                            end.setJalsaLio_NodeType(5);
                            end.setLeader(indexes[(i + 1)]);
                            setEmployeeIndices(indexes[(i + 1)], new int[]{indexes[i],
                                    indexes[(i + 2)], indexes[(i + 3)]});
                            i += 4;
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // Five shapes are all assists. For the listed larger counts, shapes are read by name:
            // imageRepeatNode is a type 5 assist owning the dotPict run after it, pictB is an
            // assist, and NameNN is a head owning the shapes before it.
            case 121:
                if (indexes.length > 4) {
                    int length = indexes.length;

                    if (length == 5) {
                        for (int i = 0; i < length; i++) {
                            ISolidObject obj = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            obj.setJalsaLio_NodeType(7);
                            obj.setLeader(this.context.jalsaLio.getColumnNumber());
                        }
                        context.jalsaLio.setAssist(indexes);
                    } else if ((length == 8) ||
                            (length == 13) ||
                            (length == 20) ||
                            (length == 29) ||
                            (length == 40)) {
                        ArrayList<Integer> stone = new ArrayList<Integer>();
                        ArrayList<Integer> ore = new ArrayList<Integer>();
                        ISolidObject temp;
                        for (int i = 0; i < length; ++i) {
                            temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                            String pres_name = ((JalsaLioPoint) context.objectNodes.get(temp)).presName;
                            // dotPict and dotTx shapes are handled only through their owners, so
                            // the scan passes over them here.
                            if ((pres_name.startsWith("dotPict")) || (pres_name.startsWith("dotTx"))) {
                                continue;
                            }
                            if (pres_name.startsWith("imageRepeatNode")) {
                                temp.setJalsaLio_NodeType(5);
                                temp.setLeader(this.context.jalsaLio.getColumnNumber());
                                stone.add(indexes[i]);

                                temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                                String sub_presName = ((JalsaLioPoint) context.objectNodes.get(temp)).presName;
                                if (sub_presName.startsWith("dotPict")) {
                                    // The character at position 8 of the dotPict name gives the
                                    // run length. Values outside 1 to 5 leave the run unowned.
                                    int count = Integer.parseInt(sub_presName.substring(8, 9));
                                    if ((count < 1) || (count > 5)) {
                                        continue;
                                    }

                                    int[] input = new int[count];
                                    for (int j = 0; j < count; ++j) {
                                        input[j] = indexes[(i + 1 + j)];

                                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1 + j)]);
                                        temp.setJalsaLio_NodeType(7);
                                        temp.setLeader(indexes[i]);
                                    }
                                    setEmployeeIndices(indexes[i], input);
                                }
                            } else if (pres_name.startsWith("pictB")) {
                                temp.setJalsaLio_NodeType(7);
                                temp.setLeader(this.context.jalsaLio.getColumnNumber());
                                stone.add(indexes[i]);
                            } else if (pres_name.startsWith("Name")) {
                                ore.add(indexes[i]);
                                temp.setJalsaLio_NodeType(4);
                                temp.setLeader(this.context.jalsaLio.getColumnNumber());
                                // The number after Name sets how many preceding shapes the head
                                // owns. Name39 gives (39 - 35) / 2 = 2, so the two shapes before
                                // it; a count of 0 or less owns none.
                                int count = (Integer.parseInt(pres_name.substring(4)) - 35) / 2;

                                if (count <= 0) continue;
                                int[] dop = new int[count];
                                for (int k = 0; k < count; ++k) {
                                    dop[k] = indexes[(i - count + k)];
                                    temp = (ISolidObject) context.objectIdMap.get(indexes[(i - count + k)]);
                                    temp.setJalsaLio_NodeType(7);
                                    temp.setLeader(indexes[i]);
                                }
                                setEmployeeIndices(indexes[i], dop);
                            }
                        }
                        context.jalsaLio.setAssist(toIntArray(stone));
                        context.jalsaLio.setEmployee(toIntArray(ore));
                    }
                }
                break;
            // An Accent and the shape after it are accents of a head. The head is the shape two
            // positions on when that shape is not a Child. When it is a Child, the head is three
            // positions on and also owns the Child.
            case 122:
            case 131:
                if (2 < indexes.length) {

                    ISolidObject temp_node;
                    JalsaLioPoint pres_node;
                    String sub_presName;
                    ArrayList<Integer> results = new ArrayList<Integer>();

                    for (int j = 0, len = indexes.length; j < len; ++j) {
                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);
                        sub_presName = pres_node.presName;

                        if (ColorParser.hasText(sub_presName) && sub_presName.equals("Accent")) {

                            temp_node.setJalsaLio_NodeType(7);

                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                            temp_node.setJalsaLio_NodeType(5);


                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j + 2]);
                            pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);

                            sub_presName = pres_node.presName;

                            if (ColorParser.hasText(sub_presName) && sub_presName.equals("Child")) {
                                temp_node.setJalsaLio_NodeType(4);
                                temp_node.setLeader(indexes[j + 3]);

                                ((ISolidObject) context.objectIdMap.get(indexes[j])).setLeader(indexes[j + 3]);
                                ((ISolidObject) context.objectIdMap.get(indexes[j + 1])).setLeader(indexes[j + 3]);

                                results.add(indexes[j + 3]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[j + 3]);
                                temp_node.setJalsaLio_NodeType(4);
                                temp_node.setEmployee(new int[]{indexes[j], indexes[j + 1], indexes[j + 2]});
                                temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                            } else {

                                ((ISolidObject) context.objectIdMap.get(indexes[j])).setLeader(indexes[j + 2]);
                                ((ISolidObject) context.objectIdMap.get(indexes[j + 1])).setLeader(indexes[j + 2]);

                                results.add(indexes[j + 2]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[j + 2]);
                                temp_node.setJalsaLio_NodeType(4);
                                temp_node.setEmployee(new int[]{indexes[j], indexes[j + 1]});
                                temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(results));

                }
                break;
            // A ParentText is a head owning the next shape, typed 5, and a childText after that
            // joins it as a child.
            case 127:
                if (1 < indexes.length) {

                    ISolidObject temp_node;
                    JalsaLioPoint pres_node;
                    String sub_presName;
                    ArrayList<Integer> results = new ArrayList<Integer>();

                    for (int j = 0, len = indexes.length; j < len; ++j) {
                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);
                        sub_presName = pres_node.presName;

                        if (ColorParser.hasText(sub_presName) && sub_presName.equals("ParentText")) {
                            results.add(indexes[j]);
                            temp_node.setJalsaLio_NodeType(4);
                            temp_node.setLeader(this.context.jalsaLio.getColumnNumber());

                            temp_node = (ISolidObject) context.objectIdMap.get(indexes[j + 1]);
                            temp_node.setJalsaLio_NodeType(5);
                            temp_node.setLeader(indexes[j]);

                            ((ISolidObject) context.objectIdMap.get(indexes[j])).setEmployee(new int[]{indexes[(j + 1)]});

                            if (j + 2 < indexes.length) {
                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);
                                sub_presName = pres_node.presName;

                                if (ColorParser.hasText(sub_presName) &&
                                        (sub_presName.equalsIgnoreCase("childText"))) {
                                    temp_node.setJalsaLio_NodeType(4);
                                    temp_node.setLeader(indexes[j]);
                                    JalsaLioUtils.addChildNode((ISolidObject) context.objectIdMap.get(indexes[j]), temp_node);
                                }
                            }
                        }
                    }

                    context.jalsaLio.setEmployee(toIntArray(results));

                }
                break;
            // (head, accent) pairs, with the accents typed 5.
            case 128:
                if (indexes.length % 2 == 0) {
                    int i = 0, len = indexes.length;

                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (; i < len; i += 2) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        leaderQ.add(indexes[i]);
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());
                        temp.setJalsaLio_NodeType(4);

                        temp.setEmployee(new int[]{indexes[(i + 1)]});
                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp.setJalsaLio_NodeType(5);
                        temp.setLeader(indexes[i]);
                    }

                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // Groups of four: the third shape is the head owning the other three, typed 6, 5 and
            // 6.
            case 130:
                if (indexes.length % 4 == 0) {
                    int i = 0, len = indexes.length;

                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();
                    ISolidObject temp;
                    for (; i < len; i += 4) {
                        temp = (ISolidObject) context.objectIdMap.get(indexes[i]);
                        temp.setJalsaLio_NodeType(6);
                        temp.setLeader(indexes[(i + 2)]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 1)]);
                        temp.setJalsaLio_NodeType(5);
                        temp.setLeader(indexes[(i + 2)]);
                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);

                        leaderQ.add(indexes[(i + 2)]);
                        temp.setJalsaLio_NodeType(4);
                        temp.setLeader(this.context.jalsaLio.getColumnNumber());

                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 3)]);
                        temp.setJalsaLio_NodeType(6);
                        temp.setLeader(indexes[(i + 2)]);

                        temp = (ISolidObject) context.objectIdMap.get(indexes[(i + 2)]);
                        temp.setEmployee(new int[]{indexes[i], indexes[(i + 1)], indexes[(i + 3)]});
                    }

                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // Triples of (accent, accent, head): the head owns the first two, typed 5 and 6.
            case 132:
                if (indexes.length % 3 == 0) {
                    int pos = 0;
                    int[] temp = new int[indexes.length / 3];

                    for (int i = 0, l = indexes.length; i < l; ) {
                        int son1 = indexes[i++];
                        int son2 = indexes[i++];
                        int da1 = indexes[i++];

                        temp[pos++] = da1;

                        ISolidObject t = (ISolidObject) context.objectIdMap.get(son1);
                        t.setJalsaLio_NodeType(5);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(son2);

                        t.setJalsaLio_NodeType(6);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(da1);
                        t.setJalsaLio_NodeType(4);
                        t.setLeader(this.context.jalsaLio.getColumnNumber());
                        t.setEmployee(new int[]{son1, son2});
                    }
                    context.jalsaLio.setEmployee(temp);
                }
                break;
            // Groups of six: the second shape is the head, owning the first shape (type 5) and the
            // last four (type 7).
            case 133:
                if (indexes.length % 6 == 0) {
                    int pos = 0;
                    int[] temp = new int[indexes.length / 6];

                    for (int i = 0, l = indexes.length; i < l; ) {
                        int son1 = indexes[i++];
                        int da1 = indexes[i++];
                        int son2 = indexes[i++];
                        int son3 = indexes[i++];
                        int son4 = indexes[i++];
                        int son5 = indexes[i++];

                        ISolidObject t = (ISolidObject) context.objectIdMap.get(son1);
                        t.setJalsaLio_NodeType(5);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(son2);

                        t.setJalsaLio_NodeType(7);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(son3);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(son4);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(son5);
                        t.setJalsaLio_NodeType(7);
                        t.setLeader(da1);

                        t = (ISolidObject) context.objectIdMap.get(da1);

                        temp[pos++] = da1;
                        t.setJalsaLio_NodeType(4);
                        t.setLeader(this.context.jalsaLio.getColumnNumber());
                        t.setEmployee(new int[]{son1, son2, son3, son4, son5});
                    }
                    context.jalsaLio.setEmployee(temp);
                }
                break;
            // Each parent_text shape is a head. The number from position 12 of its name chooses
            // which neighbours it owns, so parent_text_3 reads 3. Points without data are skipped.
            case 134:
                if (3 < indexes.length) {

                    ISolidObject temp_node;
                    JalsaLioPoint pres_node;
                    String presName;
                    ArrayList<Integer> leaderQ = new ArrayList<Integer>();

                    for (int j = 0, len = indexes.length; j < len; ++j) {
                        temp_node = (ISolidObject) context.objectIdMap.get(indexes[j]);
                        pres_node = (JalsaLioPoint) context.objectNodes.get(temp_node);
                        if (pres_node == null) {
                            continue;
                        }
                        presName = pres_node.presName;
                        if ((presName != null) && (presName.startsWith("parent_text"))) {
                            temp_node.setJalsaLio_NodeType(4);
                            temp_node.setLeader(this.context.jalsaLio.getColumnNumber());
                            leaderQ.add(indexes[j]);
                            // This local stage is the number read from the name, not
                            // context.stage.
                            int stage = Integer.parseInt(presName.substring(12));

                            if ((stage == 1) || (stage == 6)) {
                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 3)]);
                                temp_node.setJalsaLio_NodeType(5);
                                temp_node.setLeader(indexes[j]);

                                setEmployeeIndices(indexes[j], new int[]{indexes[(j + 2)],
                                        indexes[(j + 1)],
                                        indexes[(j + 3)]});
                            } else if ((stage == 2) || (stage == 8)) {
                                // Number 2 owns j + 1, j + 2 and j + 5 unless the list has eight
                                // shapes. Number 8, or number 2 in an eight-shape list, owns j + 1
                                // to j + 3.
                                if ((len != 8) && (stage != 8)) {
                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                    temp_node.setJalsaLio_NodeType(5);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 5)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    setEmployeeIndices(indexes[j], new int[]{indexes[(j + 5)],
                                            indexes[(j + 1)],
                                            indexes[(j + 2)]});
                                } else {
                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 3)]);
                                    temp_node.setJalsaLio_NodeType(5);
                                    temp_node.setLeader(indexes[j]);

                                    setEmployeeIndices(indexes[j], new int[]{indexes[(j + 1)],
                                            indexes[(j + 2)],
                                            indexes[(j + 3)]});
                                }
                            } else if (stage == 3) {
                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j - 1)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 3)]);
                                temp_node.setJalsaLio_NodeType(5);
                                temp_node.setLeader(indexes[j]);

                                setEmployeeIndices(indexes[j], new int[]{indexes[(j + 2)],
                                        indexes[(j - 1)],
                                        indexes[(j + 3)]});
                            } else if ((stage == 4) || (stage == 5)) {
                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j - 1)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                temp_node.setJalsaLio_NodeType(7);
                                temp_node.setLeader(indexes[j]);

                                temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                temp_node.setJalsaLio_NodeType(5);
                                temp_node.setLeader(indexes[j]);

                                setEmployeeIndices(indexes[j], new int[]{indexes[(j + 1)],
                                        indexes[(j - 1)],
                                        indexes[(j + 2)]});
                            } else if (stage == 7) {
                                // In a 28-shape list, number 7 owns shape 0 and j + 1 as accents
                                // and j + 2 as type 5. Otherwise it owns j + 1 and j + 2 as
                                // accents and j + 3 as type 5.
                                if (len == 28) {
                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[0]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                    temp_node.setJalsaLio_NodeType(5);
                                    temp_node.setLeader(indexes[j]);

                                    setEmployeeIndices(indexes[j], new int[]{indexes[0],
                                            indexes[(j + 1)],
                                            indexes[(j + 2)]});
                                } else {
                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 1)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 2)]);
                                    temp_node.setJalsaLio_NodeType(7);
                                    temp_node.setLeader(indexes[j]);

                                    temp_node = (ISolidObject) context.objectIdMap.get(indexes[(j + 3)]);
                                    temp_node.setJalsaLio_NodeType(5);
                                    temp_node.setLeader(indexes[j]);

                                    setEmployeeIndices(indexes[j], new int[]{indexes[(j + 1)],
                                            indexes[(j + 2)],
                                            indexes[(j + 3)]});
                                }
                            }
                        }
                    }
                    context.jalsaLio.setEmployee(toIntArray(leaderQ));
                }
                break;
            // An unhandled stage returns false, and no shape is touched.
            default:
                return false;
        }

        return true;
    }

   /**
    * Depth-first walk that builds the shapes. For stages outside the known set it creates a shape
    * per point, fills the builder's maps and recurses into the children. For known stages it
    * resets entries and hands the walk to buildShapesAtDepth, which also records levels and
    * columns.
    */
   private void buildShapes(JalsaLioPoint node, ArrayList shapes) throws Exception {
      if (!JalsaLioUtils.isKnownShapeType(this.context.stage)) {
         // createShape returns null for points without a usable shape definition. Such points add
         // nothing, but their children are still walked.
         ShapeObject shape = this.createShape(node);
         if (shape != null) {
            shape.setIsDefaultName(false);
            // Shapes are appended in pre-order: each point comes before its children, and children
            // come in list order.
            shapes.add(shape);
            // The builder's maps are created on first use.
            if (this.context.objectNodes == null) {
               this.context.objectNodes = new HashMap<>();
            }

            this.context.objectNodes.put(shape, node);
            if (this.context.nodeTable != null) {
               // When present, nodeTable indexes the shape by its point's modelId.
               this.context.nodeTable.put(node.modelId, shape);
            }

            // A new text builder is made for each shape, keyed by the layout file name set in
            // linkNodes.
            JalsaLioTextBuilder converter = new JalsaLioTextBuilder(this.fileName);
            List dataList = new ArrayList<>();
            // Only jalsaLioType 28 hands the drawing reader to the text builder. Other types build
            // their paragraphs without it.
            if (this.context.jalsaLioType == 28) {
               converter.setLayoutHost(this.callback2);
            }

            Vector paragraphs = converter.buildParagraphs(node, shape, dataList, this.context.jalsaLioType, this.callback.getRenderer());
            // Data collected while building paragraphs is attached to the shape only when it is
            // not empty.
            if (dataList.size() > 0) {
               shape.setDataList(dataList);
            }

            // Paragraphs are kept only for points that JalsaLioUtils.isDrawableNode accepts for
            // this stage, and such a shape's object type 1 is switched to 7.
            if (paragraphs != null && JalsaLioUtils.isDrawableNode(this.context.stage, node)) {
               if (this.context.objectVectors == null) {
                  this.context.objectVectors = new HashMap<>();
               }

               this.context.objectVectors.put(shape, paragraphs);
               if (shape.getObjectType() == 1) {
                  shape.setObjectType(7);
               }
            }

            // The style flags receive the combined neighbour and own linear factors for x and y,
            // then the radial and scale values, in a fixed order.
            JalsaLioUtils.applyStyleFlags(
               shape,
               new int[]{
                  node.custLinFactNeighborX + node.custLinFactX,
                  node.custLinFactNeighborY + node.custLinFactY,
                  node.custRadScaleInc,
                  node.custRadScaleRad,
                  node.custScaleX,
                  node.custScaleY
               }
            );
            if (node.custAngle != null) {
               shape.setJalsaLioChangeRotateAngle(true);
               // custAngle is divided by 60000, so 5400000 gives 90.0, and 0.0 is passed as the
               // fallback.
               shape.setRotateAngle(NumberParser.parseFloat(node.custAngle, 0.0F) / 60000.0F);
            }

            if (node.custFlipVert != null) {
               // Only a value of 1 flips. The flip is set both on the object and on its underlying
               // shape.
               boolean isVertFlip = NumberParser.parseInt(node.custFlipVert, 0) == 1;
               if (isVertFlip) {
                  shape.setVerticalFlip(true);
                  shape.getShapeByPointer().setVerticalFlip(true);
               }
            }

            if (node.custFlipHor != null) {
               boolean isHorFlip = NumberParser.parseInt(node.custFlipHor, 0) == 1;
               if (isHorFlip) {
                  shape.setHorizontalFlip(true);
                  shape.getShapeByPointer().setHorizonFlip(true);
               }
            }
         }

         if (node == null) {
            return;
         }

         List children = node.childNodes;
         if (children != null && children.size() != 0) {
            // For the container points of certain stages, a null entry is appended before the
            // children, so shapes holds a null just ahead of that container's child shapes.
            if (this.isFlowContainerNode(node.presName)) {
               shapes.add(null);
            }

            int count = children.size();

            for (int idx = 0; idx < count; idx++) {
               JalsaLioPoint child = (JalsaLioPoint)children.get(idx);
               this.buildShapes(child, shapes);
            }

            return;
         }
      } else {
         // entries is replaced on every walk, so placements from an earlier call are dropped.
         this.entries = new ArrayList<>();
         this.buildShapesAtDepth(node, shapes, 0);
      }
   }

   /**
    * Does the same per-shape work as the generic branch of buildShapes, and also records each
    * created shape in entries as a ShapePlacement for this stage, level and point, in the same
    * order as shapes. Unlike the generic branch, it keeps paragraphs without the drawable check,
    * never sets the layout host, reads no flips, and applies the diagram's alignment code. The
    * root is level 0.
    */
   private void buildShapesAtDepth(JalsaLioPoint node, ArrayList shapes, int level) throws Exception {
      ShapeObject shape = this.createShape(node);
      if (shape != null) {
         // The placement's column is what linkByType compares between neighbouring shapes.
         ShapePlacement pm = new ShapePlacement(this.context.stage, level, node, shape);
         this.entries.add(pm);
         shapes.add(shape);
         if (this.context.objectNodes == null) {
            this.context.objectNodes = new HashMap<>();
         }

         this.context.objectNodes.put(shape, node);
         if (this.context.nodeTable != null) {
            this.context.nodeTable.put(node.modelId, shape);
         }

         JalsaLioTextBuilder converter = new JalsaLioTextBuilder(this.fileName);
         List dataList = new ArrayList<>();
         Vector paragraphs = converter.buildParagraphs(node, shape, dataList, this.context.jalsaLioType, this.callback.getRenderer());
         if (dataList.size() > 0) {
            shape.setDataList(dataList);
         }

         // There is no isDrawableNode check here: every non-null paragraph list is stored and
         // switches object type 1 to 7.
         if (paragraphs != null) {
            if (this.context.objectVectors == null) {
               this.context.objectVectors = new HashMap<>();
            }

            this.context.objectVectors.put(shape, paragraphs);
            if (shape.getObjectType() == 1) {
               shape.setObjectType(7);
            }
         }

         JalsaLioUtils.applyStyleFlags(
            shape,
            new int[]{
               node.custLinFactNeighborX + node.custLinFactX,
               node.custLinFactNeighborY + node.custLinFactY,
               node.custRadScaleInc,
               node.custRadScaleRad,
               node.custScaleX,
               node.custScaleY
            }
         );
         if (node.custAngle != null) {
            shape.setJalsaLioChangeRotateAngle(true);
            shape.setRotateAngle(NumberParser.parseFloat(node.custAngle, 0.0F) / 60000.0F);
         }

         // An alignment code of -1 leaves the shape's layout type unchanged.
         int layoutType = this.diagram.getAlignmentCode(node);
         if (layoutType != -1) {
            shape.setJalsaLioLayoutType(layoutType);
         }
      }

      if (node == null) {
         return;
      }

      List children = node.childNodes;
      if (children == null || children.size() == 0) {
         return;
      }

      // All children share one level number, one deeper than their parent.
      level++;
      int count = children.size();

      for (int idx = 0; idx < count; idx++) {
         JalsaLioPoint child = (JalsaLioPoint)children.get(idx);
         this.buildShapesAtDepth(child, shapes, level);
      }
   }

   /**
    * Names the container points of stages 11, 15, 23 and 30, before whose children buildShapes
    * inserts a null entry. Every other stage has no containers.
    */
   private boolean isFlowContainerNode(String preName) {
      switch (this.context.stage) {
         case 11:
            return "vertFlow".equals(preName);
         case 15:
            return "compNode".equals(preName);
         case 23:
            return "linNode".equals(preName);
         case 30:
            return "boxAndChildren".equals(preName) || "arrowAndChildren".equals(preName);
         default:
            return false;
      }
   }

   /**
    * Looks up the point's shape definition, rejects points without a usable type or with hidden
    * geometry, and builds a ShapeObject on the builder's document.
    */
   private ShapeObject createShape(JalsaLioPoint node) throws Exception {
      NodeListParser shapeNode = this.diagram.resolveColorList(node);
      if (shapeNode == null) {
         return null;
      } else if (!this.isShapeTypeValid(shapeNode, node)) {
         return null;
      } else {
         String rot = shapeNode.getAttributeValue("rot");
         String type = shapeNode.getAttributeValue("type");
         // The type name maps to a JalsaLio shape code for this stage, and -1 falls back to 1.
         int stype = JalsaLioUtils.getShapeCodeByName(type, this.context.stage);
         if (stype == -1) {
            stype = 1;
         }

         ShapeObject shape = null;
         // sibTrans points copy every non-zero custom factor from their layout parent. A zero in
         // the parent leaves the point's own value in place.
         if ("sibTrans".equals(node.presName) && node.layoutParent != null) {
            if (node.layoutParent.custLinFactNeighborX != 0) {
               node.custLinFactNeighborX = node.layoutParent.custLinFactNeighborX;
            }

            if (node.layoutParent.custLinFactX != 0) {
               node.custLinFactX = node.layoutParent.custLinFactX;
            }

            if (node.layoutParent.custLinFactNeighborY != 0) {
               node.custLinFactNeighborY = node.layoutParent.custLinFactNeighborY;
            }

            if (node.layoutParent.custLinFactY != 0) {
               node.custLinFactY = node.layoutParent.custLinFactY;
            }

            if (node.layoutParent.custRadScaleInc != 0) {
               node.custRadScaleInc = node.layoutParent.custRadScaleInc;
            }

            if (node.layoutParent.custRadScaleRad != 0) {
               node.custRadScaleRad = node.layoutParent.custRadScaleRad;
            }

            if (node.layoutParent.custScaleX != 0) {
               node.custScaleX = node.layoutParent.custScaleX;
            }

            if (node.layoutParent.custScaleY != 0) {
               node.custScaleY = node.layoutParent.custScaleY;
            }
         }

         // The drawn geometry prefers the point's geomType, then its parent's, and only then the
         // code from the type name; -1 means unset at each level.
         int autoShapeType = stype;
         if (node.geomType != -1) {
            autoShapeType = node.geomType;
         } else if (node.layoutParent != null && node.layoutParent.geomType != -1) {
            autoShapeType = node.layoutParent.geomType;
         }

         shape = new ShapeObject(this.context.document, 1, autoShapeType, null, null);
         shape.getShapeByPointer().setISheet(this.context.document);
         this.context.initShape(shape);
         // The JalsaLio shape code stays stype even when autoShapeType was overridden by a
         // geometry value.
         shape.setShapeTypeSM(stype);
         if (rot != null) {
            // Unlike custAngle, rot is used exactly as parsed, with no division.
            shape.setRotateAngle(NumberParser.parseFloat(rot, 0.0F));
         }

         // Geometry codes 189 to 200 inclusive have adjustment 0 reset to 0.
         if (autoShapeType <= 200 && autoShapeType >= 189) {
            shape.getShapeByPointer().setAdj(0, 0);
         }

         return shape;
      }
   }

   /**
    * Finds where an employee belongs among its leader's children. Only nodeType 3 is searched;
    * nodeType 2, any other type, or a null argument gives -1. For that reason linkByType sets the
    * node type before calling this.
    */
   private int findChildIndex(ISolidObject parent, ISolidObject child) {
      if (parent != null && child != null) {
         int ndType = child.getNodeType();
         if (ndType == 2) {
            return -1;
         } else if (ndType == 3) {
            JalsaLioPoint parentNode = (JalsaLioPoint)this.context.objectNodes.get(parent);
            List otherNodes = parentNode.otherNodes;
            if (otherNodes == null) {
               return -1;
            } else {
               JalsaLioPoint point = null;
               // The child's first otherNodes point of kind 6 supplies the model id to look for.
               // If no point has kind 6, srcModelId stays null and no match is possible.
               List childOtherNodes = ((JalsaLioPoint)this.context.objectNodes.get(child)).otherNodes;
               String srcModelId = null;
               int idxO = 0;

               for (int countO = childOtherNodes.size(); idxO < countO; idxO++) {
                  point = (JalsaLioPoint)childOtherNodes.get(idxO);
                  if (point != null && point.kind == 6) {
                     srcModelId = point.modelId;
                     break;
                  }
               }

               int countOther = otherNodes.size();

               // The parent's otherNodes are scanned in order, and the first child list holding
               // that model id decides the result, which is the position inside that list.
               // Example: a child list [p, q, r] with q matching returns 1.
               for (int idxOther = 0; idxOther < countOther; idxOther++) {
                  point = (JalsaLioPoint)otherNodes.get(idxOther);
                  if (point != null) {
                     List children = point.childNodes;
                     if (children != null) {
                        int countC = children.size();

                        for (int idxC = 0; idxC < countC; idxC++) {
                           JalsaLioPoint childPoint = (JalsaLioPoint)children.get(idxC);
                           if (childPoint != null && childPoint.modelId.equals(srcModelId)) {
                              return idxC;
                           }
                        }
                     }
                  }
               }

               // No match in any child list gives -1, the same value used for appending in other
               // cases.
               return -1;
            }
         }
      }

      return -1;
   }

   /**
    * A missing type, or the type none, is never valid. Otherwise a hideGeom of 1 rejects the shape
    * unless isChildTextNode accepts the point, and any other hideGeom value accepts it.
    */
   private boolean isShapeTypeValid(XmlPullParser shapeNode, JalsaLioPoint node) {
      String type = shapeNode.getAttributeValue("type");
      if (type != null && !"none".equals(type)) {
         return !this.isChildTextNode(node) && "1".equals(shapeNode.getAttributeValue("hideGeom")) ? false : true;
      } else {
         return false;
      }
   }

   /**
    * Stage-specific list of names that keep a shape even when its geometry is hidden. Stage 28
    * with an unlisted name, and stage 33 always, fall through to the rectNChTx check at the end.
    */
   private boolean isChildTextNode(JalsaLioPoint node) {
      String preName = node.presName;
      switch (this.context.stage) {
         case 12:
            return "Child".equals(preName);
         case 14:
            return "childNode".equals(preName);
         case 28:
            if (!"childText_1".equals(preName)
               && !"childText_2".equals(preName)
               && !"childText_3".equals(preName)
               && !"childText_4".equals(preName)
               && !"childText_5".equals(preName)
               && !"childText_6".equals(preName)
               && !"childText_7".equals(preName)) {
               break;
            }

            return true;
         case 33:
            break;
         case 52:
            if (!"desTx1".equals(preName)
               && !"desTx2".equals(preName)
               && !"desTx3".equals(preName)
               && !"desTx4".equals(preName)
               && !"desTx5".equals(preName)
               && !"desTx6".equals(preName)
               && !"desTx7".equals(preName)) {
               return false;
            }

            return true;
         case 70:
            if (!"leftArrowText".equals(preName) && !"rightArrowText".equals(preName)) {
               return false;
            }

            return true;
         case 90:
            if (!"rootText1".equals(preName) && !"rootText2".equals(preName) && !"rootText3".equals(preName)) {
               return false;
            }

            return true;
         case 101:
            if (!"ChildText1".equals(preName) && !"ChildText2".equals(preName)) {
               return false;
            }

            return true;
         case 110:
            if (!"circ1Tx".equals(preName)
               && !"circ2Tx".equals(preName)
               && !"circ3Tx".equals(preName)
               && !"circ4Tx".equals(preName)
               && !"circ5Tx".equals(preName)
               && !"circ6Tx".equals(preName)
               && !"circ7Tx".equals(preName)) {
               return false;
            }

            return true;
         case 118:
            if ("text_1".equals(preName)) {
               return true;
            }

            return false;
         case 119:
            if ("text_1".equals(preName)) {
               return true;
            }

            return false;
         default:
            return false;
      }

      // Reached only from stages 28 and 33, since every other stage returns inside the switch. It
      // also needs the point to have at least one otherNodes entry.
      List otherNodes = node.otherNodes;
      return otherNodes != null
            && otherNodes.size() > 0
            && (
               "rect1ChTx".equals(preName)
                  || "rect2ChTx".equals(preName)
                  || "rect3ChTx".equals(preName)
                  || "rect4ChTx".equals(preName)
                  || "rect5ChTx".equals(preName)
                  || "rect6ChTx".equals(preName)
                  || "rect7ChTx".equals(preName)
            )
         ? true
         : false;
   }

   /**
    * Unboxes a list of Integer into a new int array of the same length and order; an empty list
    * gives an empty array.
    */
   private int[] toIntArray(ArrayList aryLst) {
      int size = aryLst.size();
      int[] ivs = new int[size];

      for (int i = 0; i < size; i++) {
         ivs[i] = (Integer)aryLst.get(i);
      }

      return ivs;
   }

   /**
    * Sets a shape's assist ids through an id lookup. With no id map, or no shape for the id, it
    * does nothing.
    */
   private void setAssistIndices(int node, int[] aryAssist) {
      if (this.context.objectIdMap != null) {
         ISolidObject shape = (ISolidObject)this.context.objectIdMap.get(node);
         if (shape != null) {
            shape.setAssist(aryAssist);
         }
      }
   }

   /**
    * Sets a shape's employee ids through an id lookup. With no id map, or no shape for the id, the
    * call does nothing.
    */
   private void setEmployeeIndices(int node, int[] aryEmployee) {
      if (this.context.objectIdMap != null) {
         ISolidObject shape = (ISolidObject)this.context.objectIdMap.get(node);
         if (shape != null) {
            shape.setEmployee(aryEmployee);
         }
      }
   }

   // Each Integer.MIN_VALUE starts a group that runs up to the next marker or the end of the array.
   private ArrayList splitGroups(int[] aryIds) {
      // Ids before the first marker belong to no group, so [5, MIN, 6, 7, MIN, 8] gives [[6, 7],
      // [8]]. An empty array, or one without markers, returns null rather than an empty list.
      if (aryIds.length <= 0) {
         return null;
      } else {
         ArrayList groups = new ArrayList<>();
         int lastGroupIdx = -1;
         int idx = 0;
         int count = aryIds.length;

         while (idx < count) {
            if (aryIds[idx] == Integer.MIN_VALUE) {
               // jdx runs up to count inclusive, so the end of the array closes the last group.
               for (int jdx = idx + 1; jdx <= count; jdx++) {
                  if (jdx == count || aryIds[jdx] == Integer.MIN_VALUE) {
                     lastGroupIdx = jdx;
                     break;
                  }
               }

               int[] ivs = new int[lastGroupIdx - idx - 1];
               System.arraycopy(aryIds, idx + 1, ivs, 0, ivs.length);
               groups.add(ivs);
               // Jumps straight to the next marker, which opens the next group.
               idx = lastGroupIdx;
               continue;
            }

            idx++;
         }

         return groups.size() > 0 ? groups : null;
      }
   }

   /**
    * Stores the drawing reader that buildShapes hands to the text builder for jalsaLioType 28. It
    * has to be set before linkNodes to take effect.
    */
   public void setCallback(DrawingReader t) {
      this.callback2 = t;
   }

   /**
    * Returns JalsaLioUtils.getShapeTypeFromUrl applied to the layout tree's typeName. It reads
    * diagram, so it needs a layout that has not been released.
    */
   public int getChildCount() {
      DiagramDataParser layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.getShapeTypeFromUrl(layoutTree.typeName);
   }

   /**
    * Returns JalsaLioUtils.getShapeTypeFromPath applied to the layout tree's category, read from
    * the same layout tree.
    */
   public int getPointCount() {
      DiagramDataParser layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.getShapeTypeFromPath(layoutTree.category);
   }

   /**
    * True unless the diagram is marked reversed. A false value makes applyLayout reverse or
    * permute the employee order for stages 70, 80, 81, 105, 110 and 114.
    */
   public boolean isVisible() {
      return !this.diagram.reversed;
   }

   /**
    * Returns JalsaLioUtils.indexOfLayoutName applied to the layout tree's title.
    */
   public int getColumnCount() {
      DiagramDataParser layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.indexOfLayoutName(layoutTree.title);
   }

   /**
    * The file name computed in linkNodes, which is null before linkNodes has reached that step.
    */
   public String getLayoutId() {
      return this.fileName;
   }

   /**
    * Releases the layout once, and later calls do nothing. After release, linkNodes returns at its
    * null check.
    */
   public void release() {
      if (this.diagram != null) {
         this.diagram.release();
         this.diagram = null;
      }
   }
}
