package app.layout4;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;
import app.doc.model.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.doc.util.EditorHelper;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;
import app.shape.edit.StopEditAction;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.jalsalio.style.ConnectorPainter;
import shape.undo.ShapePropertyAction;
import shape.undo.ShapeTypeSwapAction;

/**
 * Builds, binds and re-lays out the child shapes of a smart art, recording changes in compound
 * undo edits.
 */
public class CommandRunner
	implements ShapeInteractionListener,
	           ShapeHandler, Runnable {

	private IShapeMediator mediator;
	/**
	 * Static, so one handler is shared by all instances.
	 */
	protected static ShapeSelectionHandler sharedHelper;
	private AppContext2 app;
	private ISolidObject target;
	private boolean pending;

	/**
	 * Returns null for a count of zero. Otherwise it returns an array of count slots, filled by
	 * type.
	 */
	protected ISolidObject[] createChildNodes(
			JalsaLioShape jalsaLio, int type, int count,
			CompoundEdit undoManager,
			DoorData docData, int[] seed, int insertPos) {
		if (count == 0)
			return null;
		ShapeObject[] children = new ShapeObject[count];
		switch (type) {
		case 90:
			for (int i = 0; i < count; i++) {
				children[i] = new ShapeObject(
						docData, 1, 744,
						seed, mediator, 0);
				// -1 appends every child. Otherwise children go to consecutive positions, e.g.
				// insertPos 3 with count 2 gives 3 and 4.
				int pos = insertPos == -1 ? -1 : insertPos + i;
				placeNode(jalsaLio, children[i], pos, undoManager, 7);
			}
			break;
		// Types 91 and 92 fill only the first slot, whatever count is. The other slots stay null,
		// as do all slots for types not listed.
		case 91:
			children[0] = new ShapeObject(docData,
					1, 3, seed, mediator, 0);
			placeNode(jalsaLio, children[0], insertPos, undoManager, 5);
			break;
		case 92:
			children[0] = new ShapeObject(docData,
					1, 2, seed, mediator, 0);
			placeNode(jalsaLio, children[0], insertPos, undoManager, 7);
			break;
		}
		return children;
	}

	/**
	 * Each child gets a dot (code 8), optional extra nodes and a line node led by the parent. The
	 * line ids become the parent's employees after the loop.
	 */
	private void buildLevelNodes(final JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model, int extraCount) {
		int parentId = parent.getColumnNumber();
		int[] lineIds = new int[count];
		final int type = jalsaLio.getJalsaLio_Type();
		final boolean compact = type == 91 || type == 90;
		for (int i = 0; i < count; i++) {
			ShapeObject dot = new ShapeObject(docData,
					1, 34, seed, mediator, 0);
			addTypedNode(jalsaLio, dot, undoManager, 8);
			dot.setNodeType(2);
			int[] extraIds = extraCount == 0 ? null : new int[extraCount];
			ISolidObject[] extraNodes = createChildNodes(jalsaLio, type, extraCount,
					undoManager, docData, seed, -1);
			ISolidObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			lineIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			lineNode.setNodeType(2);
			if (extraCount > 0 && extraNodes != null) {
				for (int k = 0; k < extraCount; k++) {
					extraNodes[k].setLeader(lineIds[i]);
					extraIds[k] = extraNodes[k].getColumnNumber();
				}
				lineNode.setAssist(extraIds);
			}
			if (compact) {
				// For types 90 and 91 this reads extraNodes[0], so extraCount must be at least 1
				// there. createChildNodes returns null for a count of zero.
				LayoutRules.setNodeLinks(dot, parent
								.getAssistObjects()[0],
						extraNodes[0], undoManager, false);
			} else {
				LayoutRules.setNodeLinks(dot, parent,
						lineNode, undoManager, false);
			}
			int childCount = 0;
			// Without a model, depth 1 gives the first child two children and the rest one each,
			// e.g. count 3 yields 2, 1, 1. Deeper levels get none, and a model overrides this.
			if (depth == 1) {
				childCount = i == 0 ? 2 : 1;
			}
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0) {
				buildLevelNodes(jalsaLio, lineNode,
						depth + 1, childCount, undoManager, docData, seed,
						child, extraCount);
			}
		}
		// No undo manager is passed, so no ShapeTypeSwapAction is recorded for this assignment.
		setEmployees(null, parent, lineIds);
	}

	/**
	 * Recursion depth follows the model only. With no model or no children it returns at once.
	 */
	private void buildChildNodes(JalsaLioShape jalsaLio,
			ISolidObject parent, CompoundEdit undoManager,
			DoorData docData, int[] seed, JalsaLioNode model,
			boolean showCircle, boolean showBottomBars,
			int extraCount) {
		int childCount = model == null ? 0 : model.getChildCount();
		if (childCount < 1)
			return;
		int parentId = parent.getColumnNumber();
		int[] childIds = new int[childCount];
		int type = jalsaLio.getJalsaLio_Type();
		boolean assistAsSibling = type == 91 || type == 90;
		for (int i = 0; i < childCount; i++) {
			ShapeObject dot = new ShapeObject(docData,
					1, 34, seed, mediator, 0);
			addTypedNode(jalsaLio, dot, undoManager, 8);
			int[] assistIds = extraCount == 0 ? null : new int[extraCount];
			ISolidObject[] extraNodes = createChildNodes(
					jalsaLio, type, extraCount,
					undoManager, docData, seed, -1);
			ISolidObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			childIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			JalsaLioNode child = (JalsaLioNode) model
					.getChildAt(i);
			// Code 3 is used only for text nodes while circles are shown. The dot and line share
			// it.
			int typeCode = showCircle && child.isTextNode() ? 3 : 2;
			dot.setNodeType(typeCode);
			lineNode.setNodeType(typeCode);
			if (extraCount > 0 && extraNodes != null) {
				for (int k = 0; k < extraCount; k++) {
					extraNodes[k].setLeader(childIds[i]);
					assistIds[k] = extraNodes[k].getColumnNumber();
				}
				lineNode.setAssist(assistIds);
			}
			// Same rule as in buildLevelNodes: with type 90 or 91, extraCount must be at least 1
			// or extraNodes is null.
			if (assistAsSibling) {
				LayoutRules.setNodeLinks(dot, parent
								.getAssistObjects()[0],
						extraNodes[0], undoManager, false);
			} else {
				LayoutRules.setNodeLinks(dot, parent,
						lineNode, undoManager, false);
			}
			// The bar's leader is the line node, and its id is stored as that node's duty.
			if (showBottomBars) {
				ShapeObject bar = new ShapeObject(docData,
						7, 1, seed, mediator, 0);
				addTypedNode(jalsaLio, bar, undoManager, 9);
				bar.setLeader(childIds[i]);
				lineNode.setDuty(bar.getColumnNumber());
			}
			buildChildNodes(jalsaLio, lineNode, undoManager,
					docData, seed, child, showCircle,
					showBottomBars, extraCount);
		}
		setEmployees(null, parent, childIds);
	}

	/**
	 * Each line node gets exactly one assist, its dot. Recursion stops at maxDepth.
	 */
	private void buildAssistNodes(final JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model, int dotCode,
			int maxDepth, boolean treeMode) {
		int parentId = parent.getColumnNumber();
		// Null when count is zero, so the parent's employees are cleared.
		int[] childIds = count == 0 ? null : new int[count];
		for (int i = 0; i < count; i++) {
			ShapeObject lineNode = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, lineNode, undoManager);
			childIds[i] = lineNode.getColumnNumber();
			lineNode.setLeader(parentId);
			ShapeObject dot = new ShapeObject(docData,
					1, dotCode, seed, mediator, 0);
			// In tree mode the first-level dot is added only after its whole subtree is built, so
			// it follows its descendants in the child order. At other depths it is added before
			// them.
			if (!treeMode || depth != 1) {
				addTypedNode(jalsaLio, dot, undoManager, 6);
			}
			dot.setLeader(childIds[i]);
			int childCount = 0;
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0 && depth < maxDepth) {
				buildAssistNodes(jalsaLio, lineNode,
						depth + 1, childCount, undoManager, docData, seed,
						child, dotCode, maxDepth, treeMode);
			}
			// Counterpart of the skipped add above, so the dot is added exactly once either way.
			if (treeMode && depth == 1) {
				addTypedNode(jalsaLio, dot, undoManager, 6);
			}
			lineNode.setAssist(new int[] { dot.getColumnNumber() });
		}
		setEmployees(null, parent, childIds);
	}

	private void buildPlainNodes(JalsaLioShape jalsaLio,
			ISolidObject parent, int depth, int count,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, final JalsaLioNode model) {
		int parentId = parent.getColumnNumber();
		int[] childIds = count == 0 ? null : new int[count];
		for (int i = 0; i < count; i++) {
			ISolidObject node = new ShapeObject(docData,
					7, parent.getShapeType(), seed, mediator, 0);
			addNode(jalsaLio, node, undoManager);
			childIds[i] = node.getColumnNumber();
			node.setLeader(parentId);
			// Same default as buildLevelNodes: at depth 1 the first child gets two, the others
			// one, deeper levels none, unless a model is given.
			int childCount = depth == 1 ? i == 0 ? 2 : 1 : 0;
			JalsaLioNode child = null;
			if (model != null) {
				child = (JalsaLioNode) model.getChildAt(i);
				childCount = child.getChildCount();
			}
			if (childCount > 0) {
				buildPlainNodes(jalsaLio, node,
						depth + 1, childCount, undoManager, docData,
						seed, child);
			}
		}
		setEmployees(null, parent, childIds);
	}

	private ISolidObject createDefaultNode(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed) {
		return createNode(jalsaLio, undoManager, docData, seed,
						JalsaLioLayoutHelper.getPrimaryShapeType(jalsaLio.getJalsaLio_Type()),
						-1);
	}

	private ISolidObject createNodeOfKind(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed, int kind) {
		return createNode(jalsaLio, undoManager, docData, seed, kind,
				-1);
	}

	private ISolidObject createNode(JalsaLioShape jalsaLio,
			CompoundEdit undoManager, DoorData docData,
			int[] seed, int kind, int pos) {
		ISolidObject node = new ShapeObject(docData,
				1, kind, seed, mediator, 0);
		// The leader is the smart art itself, so this is a top-level node with kind code 7.
		placeNode(jalsaLio, node, pos, undoManager, 7);
		node.setLeader(jalsaLio.getColumnNumber());
		return node;
	}

	private ISolidObject createKindNode(
			JalsaLioShape jalsaLio, CompoundEdit undoManager,
			DoorData docData, int[] seed, int nodeKind, int pos) {
		int actual = JalsaLioLayoutHelper.getNodeKind(jalsaLio
				.getJalsaLio_Type(), nodeKind);
		ShapeObject child = new ShapeObject(docData,
				1, actual, seed, mediator, 0);
		// Unlike createNode, no leader is set, and the kind is mapped through getNodeKind for the
		// current type.
		placeNode(jalsaLio, child, pos, undoManager, 5);
		return child;
	}

	protected void detachData(ISolidObject shape) {
		if (shape.getDataByPointer() == null) {
			return;
		}
		JalsaLioData jalsaLioData = (JalsaLioData) shape
				.getDataByPointer();
		if (jalsaLioData != null) {
			// 删除数据
			jalsaLioData.getOwner().getContainer()
					.getShapeTable().removeShape(shape);
		}
		// Reached only when a data pointer existed. -1 marks the shape as detached.
		shape.setDataPointer(-1);
	}

	private ISolidObject cloneNode(JalsaLioShape jalsaLio,
			ISolidObject template, CompoundEdit undoManager) {
		return bindNode(jalsaLio, template, -1, true, undoManager);
	}

	/**
	 * With asClone the node is cloned and the clone is bound and returned. Otherwise the node
	 * itself is bound.
	 */
	private ISolidObject bindNode(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, boolean asClone,
			CompoundEdit undoManager) {
		ISolidObject target = node;
		if (asClone) {
			target = (ISolidObject) ((ShapeObject) node).clone(
					node.getCellObjectSheet(), node
							.getCellObjectSheet(),
					1 << 29, false);
		}
		ActionList action;
		if (pos == -1) {
			// The smart art is asked for an undo action only when an undo manager is present. A
			// null action is not added.
			action = jalsaLio.addChildObject(target, undoManager != null);
		} else {
			action = jalsaLio.insertChildObject(pos, target, 0, undoManager != null);
		}
		// Every bound node, new or cloned, gets this flag.
		target.setSmartHideAdj(true);
		// 将新建图像添加到模型ID索引
		if (mediator != null) {
			mediator.getModel().setObjectID(target);
		}
		if (undoManager != null && action != null)
			undoManager.addEdit(action);
		return target;
	}

	protected void addNode(JalsaLioShape jalsaLio,
						   ISolidObject node, CompoundEdit undoManager) {
		placeNode(jalsaLio, node, -1, undoManager, 4);
	}

	protected void addNodeAt(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, CompoundEdit undoManager) {
		placeNode(jalsaLio, node, pos, undoManager, 4);
	}

	/**
	 * The node type is set only after binding.
	 */
	protected void placeNode(JalsaLioShape jalsaLio,
			ISolidObject node, int pos, CompoundEdit undoManager,
			int codeKind) {
		bindNode(jalsaLio, node, pos, false, undoManager);
		node.setJalsaLio_NodeType(codeKind);
	}

	protected void addTypedNode(JalsaLioShape jalsaLio,
			ISolidObject node, CompoundEdit undoManager,
			int codeKind) {
		placeNode(jalsaLio, node, -1, undoManager, codeKind);
	}

	/**
	 * The swap action is created while the parent still holds its old ids. Keep it before
	 * setEmployee.
	 */
	protected void setEmployees(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setEmployee(childIds);
	}

	private void setEmployeesAndAssists(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds, int[] extraIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setEmployee(childIds);
		parent.setAssist(extraIds);
	}

	protected void setAssists(CompoundEdit undoManager,
			ISolidObject parent, int[] childIds) {
		if (undoManager != null)
			undoManager.addEdit(new ShapeTypeSwapAction(
					parent));
		parent.setAssist(childIds);
	}

	private void commitEdit(JalsaLioShape jalsaLio,
			CompoundEdit undoManager, String titleText, int saveMode) {
		// The mediator must be a ShapeController or this cast fails.
		CaretState lft = ((ShapeController) mediator)
				.getDefaultLayoutInfo();
		if (lft != null) {
			lft.setMode(2);
		}
		ISolidObject[] prevDirect = jalsaLio.getDirectChild();
		// Taken before relayout changes the children.
		if (prevDirect != null) {
			undoManager.addEdit(new ShapeSnapshot(mediator,
					prevDirect, 10, true));
		}
		LayoutRules.relayout(jalsaLio, saveMode, new JalsaLioLayoutHelper(
				jalsaLio), mediator, undoManager);
		ConnectorPainter
				.refreshJalsaLioColors(mediator, jalsaLio, ConnectorPainter
						.hasColorSettings(jalsaLio), false);
		// Order: snapshot, layout edits, pending undo, stop action, then end() before the update
		// is fired.
		LayoutRules.appendPendingUndo(undoManager, lft);
		undoManager.addEdit(new StopEditAction(mediator,
				prevDirect));
		undoManager.end();
		ShapeModel model = mediator.getModel();
		model.fireUndoableEditUpdate(undoManager, titleText);
		model.fireStateChangeEvent(SelectionEvent
				.obtainMultiFlaggedAtLevel(mediator.getView(),
						prevDirect, true, 147));
		mediator.synchronizeState(prevDirect);
	}

	@Override
	public void onHandleDrag(IShapeMediator mediator0,
			int layoutFlag, JalsaLioShape jalsaLio, int typeCode) {

		// Falls back to the app's mediator when none is passed.
		setMediator(mediator0 != null ? mediator0 : app.getShapeMediator());
		setJalsaLio(jalsaLio);

		JalsaLioEditor helper = jalsaLio
				.getOrCreateHelper(mediator);
		ShapeModel spModel = mediator.getModel();

		ISolidObject[] old = jalsaLio.getSelectedObjects();
		// With nothing selected, the smart art alone counts as the old selection for the undo
		// command.
		if (old == null) {
			old = new ISolidObject[] { jalsaLio, };
		}
		ISolidObject[] prevDirect;
		prevDirect = jalsaLio.getDirectChild();

		BarcodeEditCommand undoManager = new BarcodeEditCommand(
				mediator, old, new ISolidObject[] { jalsaLio },
				true);
		// Editing is stopped and everything deselected before the trees are rebuilt.
		mediator.getView().stopEdit();
		mediator.getView().getMediator().deSelectAll();

		// Must be computed before setJalsaLio_Type below, which makes the two values equal.
		boolean typeChanged = jalsaLio.getJalsaLio_Type() != typeCode;

		boolean needFull = helper.needsTreeLayout(jalsaLio);

		// The primary tree is refreshed only when a tree layout is needed. The secondary tree is
		// always rebuilt, then its children are released.
		if (needFull)
			helper.refreshPrimaryTree();
		helper.rebuildSecondaryTree();
		JalsaLioRoot srcTree = helper
				.getSecondaryTree();
		srcTree.releaseChildren();

		LayoutRules.assignNodeFlags(jalsaLio);

		if (prevDirect != null) {
			undoManager.addEdit(new ShapeSnapshot(
					mediator, prevDirect, 10, true));
		}
		// 记录版式的变化。
		int lastOne = jalsaLio.getLayoutFlag();
		// The old flag is read before setLayoutFlag so the action holds both values.
		undoManager.addEdit(new ShapePropertyAction(jalsaLio,
				lastOne, layoutFlag, 6));
		jalsaLio.setLayoutFlag(layoutFlag);

		DocumentModel dm = null;
		boolean old_autoRecalc = false;
		try {
			// In app mode 1, document auto recalculation is off while shapes are rebuilt. The
			// finally block restores it even when an exception is thrown.
			if (app.appMode == 1) {
				dm = EditorHelper.getActiveEditor(app)
						.getDocumentPane().getDocumentModel();
				old_autoRecalc = dm.isAutoRecalc();
				dm.setAutoRecalc(false);
			}
			if (typeChanged) {
				// 记录版式的变化。
				int old2 = jalsaLio.getJalsaLio_Type();
				undoManager.addEdit(new ShapePropertyAction(jalsaLio,
						old2, typeCode, 0));
				jalsaLio.setJalsaLio_Type(typeCode);

				// 修正为默认正向排列。
				{
					boolean old3 = jalsaLio
							.isLayoutFromLeftToRight();
					undoManager.addEdit(new ShapePropertyAction(jalsaLio,
							old3 ? 1 : 0,
							1, 12));
					jalsaLio.setLayoutFromLeftToRight(true);
				}

				if (prevDirect != null && prevDirect.length > 0) {
					undoManager.addEdit(jalsaLio.removeObjects(
							prevDirect, 0));
				}
				JalsaLioRoot desTree = helper
						.getSecondaryTree();
				// An empty secondary tree leaves no existing text to carry over, so the full
				// rebuild is dropped and nodes are built from scratch.
				boolean isCreateData = desTree.getChildCount() == 0;
				if (needFull && isCreateData) {
					needFull = false;
				}
				if (needFull) {
					JalsaLioRoot tempTree = helper
							.findTree(typeCode);
					JalsaLioLayoutHelper sal = new JalsaLioLayoutHelper(
							jalsaLio);
					// 1、修正数据：清空。
					int ec = jalsaLio.getEmployeeCount();
					setEmployeesAndAssists(undoManager, jalsaLio,
							null, null);
					if (tempTree != null && tempTree.getChildCount() > 0) {
						layoutChildren(typeCode, jalsaLio, undoManager, tempTree,
								desTree);
						// 2、按当前的模型树，修正每个节点的数据。
						LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, true, desTree);
						applyEmployeeLayout(jalsaLio, desTree);
						LayoutRules.relayout(jalsaLio, 32, sal,
								mediator, null);
					}
					else {
						buildNodes(typeCode, jalsaLio, undoManager, ec,
								desTree);
						// 2、按当前的模型树，修正每个节点的数据。
						LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, true, desTree);
						LayoutRules.applyTypeConnectors(jalsaLio, sal, 1);
						applyEmployeeLayout(jalsaLio, desTree);
						LayoutRules.relayout(jalsaLio, 32, sal,
								mediator, null);
					}
					LayoutRules.layoutJalsaLioChildren(jalsaLio, helper, false, desTree);
					LayoutRules.applyNodeTypes(jalsaLio);
				}
				else {
					// 1、修正数据：清空。
					setEmployeesAndAssists(undoManager, jalsaLio, null, null);
					if (isCreateData) {
						mediator.select(jalsaLio, true);
					}
					// 从头开始新建数据。
					buildNodes(typeCode, jalsaLio, undoManager,
							-1, null);
					JalsaLioLayoutHelper sal = new JalsaLioLayoutHelper(
							jalsaLio);
					LayoutRules.applyTypeConnectors(jalsaLio, sal, 1);
					LayoutRules
							.relayout(
									jalsaLio,
									1,
									sal,
									mediator, null);
				}
				ConnectorPainter
						.refreshJalsaLioColors(
								mediator,
								jalsaLio,
								ConnectorPainter.hasColorSettings(jalsaLio),
								false);
				dispatchAdd(jalsaLio, mediator);

				int clen = prevDirect == null ? 0 : prevDirect.length;

				// The smart art comes first, then the previous direct children, e.g. 3 old
				// children give 4 items.
				ISolidObject[] items = new ISolidObject[clen + 1];
				items[0] = jalsaLio;
				if (clen > 0) {
					System.arraycopy(prevDirect, 0, items, 1,
							clen);
				}
				sendEditRequest(mediator, items, 1,
						undoManager);
			}

		} finally {
			if (dm != null) {
				dm.setAutoRecalc(old_autoRecalc);
			}
		}

		// Ended only after auto recalculation is restored. Every edit above must be added before
		// this.
		undoManager.end();
		if (typeChanged) {
			// Rebuilt again so the secondary tree matches the new type.
			helper.rebuildSecondaryTree();
		}
		spModel.fireUndoableEditUpdate(undoManager,
				"更改智能图形的布局");
		spModel.fireStateChangeEvent(
				SelectionEvent.obtainSingle(mediator.getView(), jalsaLio));
		mediator.select(jalsaLio, true);
		dispatchCommand(12, true);
		mediator.synchronizeState(jalsaLio);
	}

	/**
	 * Relayout in mode 0 without recording undo, under the same auto-recalc guard as onHandleDrag.
	 */
	public void refreshLayout(JalsaLioShape jalsaLio,
			IShapeMediator mediator0) {
		setMediator(mediator0 != null ? mediator0 : app.getShapeMediator());

		DocumentModel dm = null;
		boolean old_autoRecalc = false;
		try {
			if (app.appMode == 1) {
				dm = EditorHelper.getActiveEditor(app)
						.getDocumentPane().getDocumentModel();
				old_autoRecalc = dm.isAutoRecalc();
				dm.setAutoRecalc(false);
			}
			LayoutRules.relayout(jalsaLio, 0,
					new JalsaLioLayoutHelper(jalsaLio),
					mediator, null);
		} finally {
			if (dm != null) {
				dm.setAutoRecalc(old_autoRecalc);
			}
		}
	}

	/**
	 * Pushes model text onto the smart art's employee shapes, grouped by type. Returns at once
	 * when there are no employees.
	 */
	private void applyEmployeeLayout(JalsaLioShape jalsaLio,
			JalsaLioRoot source) {
		ISolidObject[] objects = jalsaLio == null ? null : jalsaLio
				.getEmployeeObjects();
		if (objects == null)
			return;
		JalsaLioEditor helper = jalsaLio
				.getOrCreateHelper(mediator);
		int type = jalsaLio.getJalsaLio_Type();
		int total = objects.length;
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
		case 134: {
			// Bounded by both counts, so extra shapes or extra model children are skipped, e.g. 5
			// shapes and 3 model nodes apply 3.
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child,
						true, type, i);
				LayoutRules.updateSequenceFlag(
						(ShapeObject) objects[i]);
			}
			break;
		}
		case 4:
		case 35:
		case 47:
		case 87:
		case 99: {
			// Type 4 uses size flag 3, the other types here 2.
			int sizeFlag = type == 4 ? 3 : 2;
			// This loop runs over every shape, so the model needs at least as many children as
			// there are shapes.
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				layoutNodesIndexed(objects[i], child, helper, type, i,
						0, sizeFlag);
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
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				layoutNodes(objects[i], child, helper, type, i);
			}
			break;
		}
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 28:
		case 30:
		case 33:
		case 39:
		case 40:
		case 42:
		case 44:
		case 45:
		case 46:
		case 49:
		case 51:
		case 52:
		case 54:
		case 58:
		case 62:
		case 69:
		case 86:
		case 98:
		case 101:
		case 106:
		case 108:
		case 116:
		case 117:
		case 120:
		case 122:
		case 127:
		case 131: {
			boolean reverse = type == 99;
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Only employees of node type 4 take model children, in order, until the model
				// runs out. E.g. employee types 4, 8, 4 with one model child give text only to the
				// first.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild,
								!reverse, type, i);
						childNo++;
					}
				}
			}
			break;
		}
		case 53: {
			int limit = Math.min(total, source.getChildCount());
			for (int i = 0; i < limit; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Same matching as above: only node type 4 employees consume model children, in
				// order.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild, true,
								type, i);
						childNo++;
					}
				}
			}
			break;
		}
		case 29:
		case 34:
		case 57:
		case 82:
		case 83:
		case 84:
		case 85:
		case 107:
		case 114:
			for (int i = 0; i < total; i++) {
				JalsaLioNode child = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], child, false,
						type, i);
				ISolidObject[] employees = objects[i]
						.getEmployeeObjects();
				int ec = employees == null ? 0 : employees.length;
				int cc = child.getChildCount();
				int childNo = 0;
				// Same matching: non-4 employees are skipped and do not use up a model child.
				for (int k = 0; k < ec; k++) {
					if (childNo < cc
							&& employees[k].getJalsaLio_NodeType() == 4) {
						JalsaLioNode cchild = (JalsaLioNode) child
								.getChildAt(childNo);
						helper.applyTextChange(employees[k], cchild, true,
								type, i);
						childNo++;
					}
				}
			}
			break;
		case 93:
		case 97: {
			// 第一个节点按单层处理。
			JalsaLioNode child = (JalsaLioNode) source.getChildAt(0);
			layoutNodes(objects[0], child, helper, type, 0);
			// 其它的按序号直接应用文本。
			for (int i = 1; i < total; i++) {
				JalsaLioNode cchild = (JalsaLioNode) source.getChildAt(i);
				helper.applyTextChange(objects[i], cchild, true, type,
						i);
			}
			break;
		}
		}
		// 特殊布局的单独处理
		LayoutRules.dispatchSpecialLayout(jalsaLio, type, objects);
	}

}
