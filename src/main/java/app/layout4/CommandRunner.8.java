package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.text.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.text.model.DocumentModel;
import sheet.edit.CompoundEdit;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.input.caret.CaretController;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.JalsaLioShape;
import app.jalsalio.style.ConnectorPainter;
import shape.undo.ShapePropertyAction;

// Runs the smart art edit actions (add bullet, promote, demote, reorder, right-to-left layout and
// org chart layout), each recorded as one undoable edit.
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

	private IShapeMediator mediator;
	protected static ShapeSelectionHandler sharedHelper;
	private AppContext2 app;
	/**
	 * Secondary tree of the smart art, as read by the last promote or demote.
	 */
	private JalsaLioRoot pendingState;
	private boolean pending;
	/**
	 * This static flag is set true only around the dispatchAdd in onFocusChanged.
	 */
	private static boolean initialized;
	private ISolidObject target;

	@Override
	public void onRotate(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		ISolidObject[] objs1 = jalsaLio.getObjects();
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(3, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		if (mediator.getAppType() == 2 && mediator.getModel() instanceof SlideModel) {
			((SlideModel) mediator.getModel()).openEditSession(true);
		}
		// The last filtered object is the anchor the bullet is added to.
		ISolidObject anchor = filtered[filtered.length - 1];
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
				selected, null, true);
		ISolidObject[] objs2 = jalsaLio.getDirectChild();
		// The snapshot of the direct children and property action 14 go in before any node
		// changes, and action 15 is added after, so the command brackets the change for undo.
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs2, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (info != null) {
			info.beginUpdate(2);
		}

		LayoutRules.assignNodeFlags(jalsaLio);
		DocumentModel docModel = null;
		TextEditor textEditor = null;
		boolean drePreviousOff = false;
		boolean cursorWasVisible = true;
		try {
			// Caret and repaint stay off while the nodes change; the old states come back below
			textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				cursorWasVisible = ((CaretController) textEditor.getCaret()).isCaretVisible();
				((CaretController) textEditor.getCaret()).setCaretVisible(false);
			}
			if (app.appMode == 1) {
				docModel = textEditor.getDocumentModel();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			int state = JalsaLioLayout2.addBullet(jalsaLio, anchor,
					this.mediator, command, this);
			// A negative state ends the action: the layout update is cancelled, no undo entry is
			// fired, and the finally block still restores caret and repaint.
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}
			syncLayout(jalsaLio, this.mediator);
			LayoutRules.applyNodeTypes(jalsaLio);
		} finally {
			if (textEditor != null)
				((CaretController) textEditor.getCaret()).setCaretVisible(cursorWasVisible);
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		// The selection after the change becomes the command's alternate object set, while objs1
		// holds the objects read before the change.
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs1, 0, command);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		// The pending layout undo is appended after the change and before command.end(), so it is
		// undone as part of the same edit.
		LayoutRules.appendPendingUndo(command, info);
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command, "添加项目符号"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		dispatchAdd(jalsaLio, this.mediator);
		dispatchCommand(12, true);
		this.mediator.synchronizeState(objs3);
	}

	@Override
	public boolean canDrag(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary) {
		// Drag always promotes with inPlace false, so a failed promote still refreshes through
		// dispatchAdd, and the flag passed on to promote is always false.
		return applyPromote(mediator, jalsaLio, selected, preserveSecondary, false);
	}

	private boolean applyPromote(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary, boolean inPlace) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(0, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return false;
		ISolidObject[] employees = LayoutRules.gatherEmployeeObjects(filtered, jalsaLio);
		ISolidObject[] objs1 = jalsaLio.getDirectChild();
		ISolidObject[] objs2 = jalsaLio.getObjects();
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, selected, null,
				true);
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs1, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState layoutState = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (layoutState != null) {
			layoutState.beginUpdate(2);
		}
		JalsaLioEditor helper = jalsaLio.getOrCreateHelper(this.mediator);
		// pendingState keeps the tree read before any rebuild. clearIfEmpty below acts on that
		// same instance after the hierarchy is committed.
		pendingState = helper.getSecondaryTree();
		if (!preserveSecondary && pendingState != null) {
			helper.rebuildSecondaryTree();
		}
		LayoutRules.assignNodeFlags(jalsaLio);

		boolean applied = false;
		DocumentModel docModel = null;
		boolean persistentOpen = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getMainEditor().getDocumentModel();
				persistentOpen = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			int total = employees.length;
			boolean composite = total > 1;
			// Walks the nodes last to first, while the demote loop in canResize walks first to
			// last. composite is true when more than one node moves; for example, 3 employees give
			// total 3 and composite true. The edit is kept if any single node promotes.
			for (int i = total - 1; i >= 0; i--) {
				if (JalsaLioLayout2.promote(jalsaLio,
						employees[i], this.mediator, command, inPlace && !preserveSecondary, this,
						composite) >= 0) {
					applied = true;
				}
			}
			// No node changed, so the layout update is cancelled and no undo entry is fired. With
			// inPlace false, the smart art is still refreshed.
			if (!applied) {
				if (layoutState != null) {
					layoutState.cancelUpdate(2);
				}
				if (!inPlace) {
					dispatchAdd(jalsaLio, this.mediator);
				}
				return false;
			}

			LayoutRules.commitHierarchy(jalsaLio, command, this.mediator, this, false);
			if (pendingState != null) {
				pendingState.clearIfEmpty();
			}
			syncLayout(jalsaLio, this.mediator);
			dispatchAdd(jalsaLio, this.mediator);
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(persistentOpen);
			// The edit refresh is scheduled even when the promote fails or throws.
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs2, 0, command);
		LayoutRules.appendPendingUndo(command, layoutState);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		// The caret is marked dirty only when the view's app type is not 1.
		boolean fromWrite = mediator.getView().getAppType() == 1;
		if (!fromWrite) {
			TextEditor textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				textEditor.getCaret().markDirty(true);
			}
		}
		command.end();
		// A single selected object that is hidden after the change leaves text edit before the
		// undo event fires.
		if (objs3 != null && objs3.length == 1 && this.mediator.getView().isEditing()
				&& objs3[0].getHide() != 0) {
			this.mediator.getView().stopEdit(objs3[0]);
		}
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"升级"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		dispatchCommand(12, true);
		this.mediator.synchronizeState(objs3);
		return true;
	}

	@Override
	public boolean canResize(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, boolean preserveSecondary) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(0, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return false;
		ISolidObject[] employees = LayoutRules.gatherEmployeeObjects(filtered, jalsaLio);
		ISolidObject[] objs1 = jalsaLio.getDirectChild();
		ISolidObject[] objs2 = jalsaLio.getObjects();
		BarcodeEditCommand command = new BarcodeEditCommand(this.mediator, selected, null,
				true);
		command.addEdit(new ShapeSnapshot(this.mediator,
				objs1, 10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
		if (info != null) {
			info.beginUpdate(2);
		}
		JalsaLioEditor helper = jalsaLio.getOrCreateHelper(this.mediator);
		pendingState = helper.getSecondaryTree();
		if (!preserveSecondary && pendingState != null) {
			helper.rebuildSecondaryTree();
		}
		LayoutRules.assignNodeFlags(jalsaLio);

		boolean applied = false;
		DocumentModel docModel = null;
		boolean persistentOpen = false;
		TextEditor textEditor = null;
		boolean cursorVisible = true;
		try {
			textEditor = EditorHelper.getActiveEditor(app);
			if (textEditor != null) {
				cursorVisible = ((CaretController) textEditor.getCaret()).isCaretVisible();
				((CaretController) textEditor.getCaret()).setCaretVisible(false);
			}
			if (app.appMode == 1) {
				docModel = textEditor.getMainEditor().getDocumentModel();
				persistentOpen = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			int total = employees.length;
			boolean composite = total > 1;
			// Demote walks the nodes first to last, and any single success keeps the whole edit.
			for (int i = 0; i < total; i++) {
				if (JalsaLioLayout2.demote(jalsaLio,
						employees[i], this.mediator, command, this,
						composite) >= 0) {
					applied = true;
				}
			}
			// No node changed, so the layout update is cancelled and no undo entry is fired, but
			// the smart art is still refreshed.
			if (!applied) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				dispatchAdd(jalsaLio, this.mediator);
				return false;
			}

			LayoutRules.commitHierarchy(jalsaLio, command, this.mediator, this, false);
			if (pendingState != null) {
				pendingState.clearIfEmpty();
			}
			syncLayout(jalsaLio, this.mediator);
			dispatchAdd(jalsaLio, this.mediator);
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(persistentOpen);
			if (textEditor != null)
				((CaretController) textEditor.getCaret()).setCaretVisible(cursorVisible);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
		ISolidObject[] objs3 = this.mediator.getSelectedObjects();
		command.setAltObjects(objs3);
		sendEditRequest(this.mediator, objs2, 0, command);
		LayoutRules.appendPendingUndo(command, info);
		command.addEdit(new ShapePropertyAction(jalsaLio,
				15, this, this.mediator));
		command.end();
		if (objs3 != null && objs3.length == 1 && this.mediator.getView().isEditing()
				&& objs3[0].getHide() != 0) {
			this.mediator.getView().stopEdit(objs3[0]);
		}
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"降级"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
		dispatchCommand(12, true);
		this.mediator.synchronizeState(objs3);
		return true;
	}

	@Override
	public void onDoubleClick(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(2, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getMainEditor().getDocumentModel();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			// This static flag stays true only while the node is moved and the edit is built.
			JalsaLioUtil.adjusting = true;
			BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
					selected, null, true);
			ISolidObject[] objs2 = jalsaLio.getDirectChild();
			command.addEdit(new ShapeSnapshot(this.mediator,
					objs2, 10, true));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					14, this, this.mediator));
			CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
			if (info != null) {
				info.beginUpdate(2);
			}

			LayoutRules.assignNodeFlags(jalsaLio);
			int state = JalsaLioLayout2.moveUp(jalsaLio,
					filtered[0], this.mediator, command, this);
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}

			ISolidObject[] objs3 = this.mediator.getSelectedObjects();
			command.setAltObjects(objs3);
			LayoutRules.appendPendingUndo(command, info);

			syncLayout(jalsaLio, this.mediator);

			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.end();
			// Cleared before dispatchAdd so the refresh runs with adjusting off. The finally block
			// clears it again for the early return and for exceptions.
			JalsaLioUtil.adjusting = false;
			// A state of 0 keeps the caret offset across dispatchAdd. A saved offset of 0, or no
			// editor, means nothing is written back.
			if (state == 0) {
				// Keep the caret where it was across the refresh
				TextEditor textEditor = getEditingContext();
				if (textEditor == null) {
					textEditor = this.mediator.getWord();
				}
				long caretPos = textEditor == null ? 0L : textEditor.getCaret().getPosition();
				dispatchAdd(jalsaLio, this.mediator);
				if (caretPos != 0)
					textEditor.getCaret().setPosition(caretPos);
			} else {
				dispatchAdd(jalsaLio, this.mediator);
			}
			this.mediator.getModel().fireUndoableEditUpdate(command,
					"重新排序"); // $NON-NLS-1$
			this.mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
			dispatchCommand(12, true);
		} finally {
			JalsaLioUtil.adjusting = false;
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
	}

	@Override
	public void onHover(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] filtered = JalsaLioLayout2.filterLeaderObjects(2, this.mediator, selected, jalsaLio, true);
		if (filtered == null || filtered.length < 1)
			return;
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getMainEditor().getDocumentModel();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}
			// This static flag stays true only while the node is moved and the edit is built. The
			// finally block clears it again on the early return or an exception.
			JalsaLioUtil.adjusting = true;
			BarcodeEditCommand command = new BarcodeEditCommand(this.mediator,
					selected, null, true);
			ISolidObject[] objs2 = jalsaLio.getDirectChild();
			command.addEdit(new ShapeSnapshot(this.mediator,
					objs2, 10, true));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					14, this, this.mediator));
			CaretState info = ((ShapeController) this.mediator).getDefaultLayoutInfo();
			if (info != null) {
				info.beginUpdate(2);
			}

			LayoutRules.assignNodeFlags(jalsaLio);
			int state = JalsaLioLayout2.moveDown(jalsaLio,
					filtered[0], this.mediator, command, this);
			if (state < 0) {
				if (info != null) {
					info.cancelUpdate(2);
				}
				return;
			}

			ISolidObject[] objs3 = this.mediator.getSelectedObjects();
			command.setAltObjects(objs3);

			LayoutRules.appendPendingUndo(command, info);
			syncLayout(jalsaLio, this.mediator);

			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.end();
			JalsaLioUtil.adjusting = false;
			// A state of 0 keeps the caret offset across dispatchAdd. A saved offset of 0, or no
			// editor, means nothing is written back.
			if (state == 0) {
				// Keep the caret where it was across the refresh
				TextEditor textEditor = getEditingContext();
				if (textEditor == null) {
					textEditor = this.mediator.getWord();
				}
				long caretPos = textEditor == null ? 0L : textEditor.getCaret().getPosition();
				dispatchAdd(jalsaLio, this.mediator);
				if (caretPos != 0)
					textEditor.getCaret().setPosition(caretPos);
			} else {
				dispatchAdd(jalsaLio, this.mediator);
			}
			this.mediator.getModel().fireUndoableEditUpdate(command,
					"重新排序"); // $NON-NLS-1$
			this.mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
			dispatchCommand(12, true);
		} finally {
			JalsaLioUtil.adjusting = false;
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		}
	}

	@Override
	public void onFocusChanged(IShapeMediator mediator, JalsaLioShape jalsaLio,
			boolean flag) {
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] objs = jalsaLio.getSelectedObjects();
		// With no selected node, the smart art itself is the object of the edit.
		if (objs == null) {
			objs = new ISolidObject[] { jalsaLio };
		}
		CompoundEdit command = new BarcodeEditCommand(this.mediator, objs,
				objs, true);

		ISolidObject[] baseObjs = jalsaLio.getDirectChild();
		if (baseObjs != null) {
			command.addEdit(new ShapeSnapshot(this.mediator,
					baseObjs, 10, true));
		}
		command.addEdit(new ShapePropertyAction(jalsaLio,
				4, this, this.mediator));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));

		LayoutRules.assignNodeFlags(jalsaLio);
		// Records the old direction (1 for left-to-right) and the new one taken from flag as
		// action 12.
		command.addEdit(new ShapePropertyAction(jalsaLio,
				jalsaLio.isLayoutFromLeftToRight() ? 1 : 0, flag ? 1 : 0,
				12));
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getMainEditor().getDocumentModel();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			jalsaLio.setLayoutFromLeftToRight(flag);
			// Type 58 repositions the employee objects and type 110 mirrors them. Other types only
			// get the relayout below.
			if (jalsaLio.getJalsaLio_Type() == 58) {
				updateSiblingPositions(command, jalsaLio.getEmployeeObjects(), 0, 0);
			} else if (jalsaLio.getJalsaLio_Type() == 110) {
				LayoutRules.mirrorEmployees(jalsaLio, command, jalsaLio.getEmployeeObjects(), flag);
			}
			LayoutRules.relayout(jalsaLio, 8, new JalsaLioLayoutHelper(jalsaLio), this.mediator, null);
			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));
			command.addEdit(new ShapePropertyAction(jalsaLio,
					5, this, this.mediator));
			ConnectorPainter.applyDirection(jalsaLio, flag);

			// The static flag is set only around this dispatchAdd.
			initialized = true;
			dispatchAdd(jalsaLio, this.mediator);
			initialized = false;
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"从右到左"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
						baseObjs, true, 147));
		this.mediator.synchronizeState(mediator.getSelectedObjects());

		if (this.mediator.getView().isEditing()) {
			this.mediator.resetEditorBounds();
			AppContext2 ctx = this.mediator.getMainControl();
			// Clears the text selection of the edited node, but only in run mode 0 and only when
			// its data is JalsaLioData.
			if (ctx != null && ctx.getRunMode() == 0) {
				ISolidObject target = mediator.getEditObject();
				if (target != null && target.getDataByPointer() instanceof JalsaLioData) {
					((JalsaLioData) target.getDataByPointer()).setSelection(-1, -1);
				}
			}
		}
	}

	@Override
	public void onAdjust(IShapeMediator mediator, JalsaLioShape jalsaLio,
			ISolidObject[] selected, int newType) {
		// Each selected object counts only if it belongs to this smart art. A node of type 4 is
		// taken as it is, any other node is replaced by its nearest type 4 leader, and nulls or
		// nodes with no such leader are dropped. Nothing is deduplicated, so two selected children
		// of one leader add that leader twice.
		if (selected == null || selected.length == 0)
			return;
		int matched = 0;
		java.util.ArrayList<ISolidObject> collected = null;
		for (int i = 0, n = selected.length; i < n; i++) {
			ISolidObject obj = selected[i];
			if (obj == null)
				continue;
			if (JalsaLioUtil.getOwnerJalsaLio(obj) == jalsaLio) {
				if (obj.getJalsaLio_NodeType() == 4) {
					if (collected == null) {
						collected = new java.util.ArrayList<ISolidObject>(n);
					}
					collected.add(obj);
					matched++;
				} else {
					// Climb to the nearest leader of node type 4
					Object leader = obj.getLeaderObject();
					while (leader != null
							&& ((ISolidObject) leader).getJalsaLio_NodeType() != 4) {
						leader = ((ISolidObject) leader).getLeaderObject();
					}
					if (leader != null) {
						if (collected == null) {
							collected = new java.util.ArrayList<ISolidObject>(n);
						}
						collected.add((ISolidObject) leader);
						matched++;
					}
				}
			}
		}
		// matched always equals collected.size(), so collected is non-null past this point and the
		// array below is filled exactly.
		if (matched == 0)
			return;
		setMediator(mediator != null ? mediator : app.getShapeMediator());
		setJalsaLio(jalsaLio);
		ISolidObject[] affected = collected.toArray(new ISolidObject[matched]);
		CompoundEdit command = new BarcodeEditCommand(this.mediator, affected,
				affected, true);
		command.addEdit(new ShapeSnapshot(this.mediator, affected,
				10, true));
		command.addEdit(new ShapePropertyAction(jalsaLio,
				14, this, this.mediator));
		LayoutRules.assignNodeFlags(jalsaLio);
		DocumentModel docModel = null;
		boolean drePreviousOff = false;
		try {
			if (app.appMode == 1) {
				docModel = EditorHelper.getActiveEditor(app).getMainEditor().getDocumentModel();
				drePreviousOff = docModel.isRepaintEnabled();
				docModel.setRepaintEnabled(false);
			}

			// Every affected node gets the new layout type, and each change is recorded as action
			// 11 before it is set.
			for (ISolidObject obj : affected) {
				command.addEdit(new ShapePropertyAction(obj,
						jalsaLio.getJalsaLioLayoutType(), newType,
						11));
				obj.setJalsaLioLayoutType(newType);
			}
			// Relayout and connector style run after all types are set, so they see the final
			// types.
			LayoutRules.relayout(jalsaLio, 8, new JalsaLioLayoutHelper(jalsaLio), this.mediator, null);
			ConnectorPainter.applyLayoutStyle(this.mediator, jalsaLio,
					ConnectorPainter.getLayoutStyle(jalsaLio), false);
			command.addEdit(new ShapePropertyAction(jalsaLio,
					15, this, this.mediator));

			dispatchAdd(jalsaLio, this.mediator);
			if (this.mediator.getView() != null && this.mediator.getView().isEditing()
					&& this.mediator instanceof ShapeController) {
				((ShapeController) this.mediator).scheduleRefresh();
			}
		} finally {
			if (docModel != null)
				docModel.setRepaintEnabled(drePreviousOff);
		}
		command.end();
		this.mediator.getModel().fireUndoableEditUpdate(command,
				"组织结构图布局"); // $NON-NLS-1$
		this.mediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
						affected, true, 147));
		this.mediator.synchronizeState(affected);
	}

	protected boolean isApplicable(JalsaLioShape shape,
			ISolidObject member, BarcodeEditCommand command) {
		// Delegates to editNode with both layout and style applied.
		return editNode(shape, member, command, false, null, true, true);
	}

	protected boolean isApplicableWith(JalsaLioShape shape, ISolidObject member,
			BarcodeEditCommand command, boolean applyLayout, boolean applyStyle) {
		return editNode(shape, member, command, false, null, applyLayout, applyStyle);
	}

}
