/*
 * Routes edit-menu commands to the active text editor: cut, delete, the paste variants, duplicate,
 * grouping, layer order, alignment, find, clear content, property changes and text-format reset.
 * perform dispatches each command ID to one of the helper methods here, and execute handles
 * property entries. Nearly every method fetches the active editor afresh through
 * EditorHelper.getActiveEditor(mainControl) and calls its action handler. When one chart object is
 * selected and its chart editor is ready, cut, editText and command 38 act on the chart's own
 * editor instead. The paste-type commands set the clipboard's isDuringPaste flag and a wait cursor
 * before the work and restore both afterwards.
 */
package app.ui.menu2;

import game.commonkit.ObjectRenderUtil;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.file.ole.OleInsertHelper;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.ChartUtils;
import emo.commonkit.image.ShapeUtils;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import app.doors.model.ClipUtils;
import app.shape.menu.DocumentMenuActions;
import app.editor.input.TextContent;
import g.a9.view.DocumentPanel;
import app.editor.input.FormatController;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.search.result.SearchPanel;
import app.ui.dialog.search.SearchOptions;
import app.paste.menu.PasteOptionsButton;
import app.search.result.FindDialog;
import app.preview.PreviewController;
import app.contentcontrol.ContentControls;
import app.barcode.ShapeEditor;
import app.command.DocumentGuard;
import app.edit.input.FindReplaceDialog2;
import app.edit.input.Dialogs2;
import app.link.CommentManager;
import app.chart.data.ChartObject;
import app.format2.PictureObject;
import sheet.edit.CompoundEdit;
import app.editor.input2.EditAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.GroupShape2;
import app.shape.edit.ShapeController;
import app.shape.edit.StopEditAction;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.layout4.LayoutRules;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioUtil;
import app.clipboard.SelectionEvent;
import app.macro.support.log.ActionLogger;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.CellRef;

import java.awt.Cursor;

/**
 * Relies on the inherited mainControl field for the clipboard, the shape mediator, the current
 * view and permission checks, so it holds no state of its own.
 */
public class EditActions extends DocumentMenuActions implements DocumentController {

	/**
	 * Passes the count i through to bringForward on the active editor. Case 18 of perform supplies
	 * optVal when it is positive, otherwise 1.
	 */
	private void raiseLayer(int i) {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().bringForward(editor, i);
	}

	/**
	 * Mirror of raiseLayer using sendBackward. Case 19 passes optVal when positive, otherwise 1.
	 */
	private void lowerLayer(int i) {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().sendBackward(editor, i);
	}

	/**
	 * 剪切
	 */
	public void cut() {
		// A null mediator leaves controller null, so chart detection is skipped and the cut goes
		// straight to the active editor.
		ShapeController controller = (ShapeController) mainControl.getMediator();
		ISolidObject singleObj = null;
		ChartObject chartDoc = null;
		if (controller != null) {
			ISolidObject[] objs = controller.getSelectedObjects();
			// Only a selection of exactly one object can be a chart candidate; with none or
			// several, singleObj stays null.
			if (objs != null && objs.length == 1) {
				singleObj = objs[0];
			}
		}
		ChartControl control = null;
		if (singleObj != null && singleObj.isChartType()) {
			Object obj = singleObj.getDataByPointer();
			if (obj instanceof ChartObject) {
				chartDoc = (ChartObject) obj;
				control = chartDoc.getChartEditor();
			}
		}
		TextEditor serverProcess = null;
		if (control != null) {
			// A chart editor that is not ready means the chart is not being edited internally. The
			// selected chart elements are then checked, and the whole object may be deleted as
			// part of the cut.
			if (!control.isReady()) {
				ChartControl chart = ChartAccess.getChartViewAllowing(mainControl, true);
				IShapeMediator chartCanvas = null;
				if (chart != null) {
					chartCanvas = chart.getMediator();
				}
				IShapeMediator newCanvas = null;
				if (chartCanvas != null) {
					// Asks the chart canvas, through call, for a second mediator that may replace
					// chartCanvas below.
					newCanvas = (IShapeMediator) chartCanvas.call(3, null);
				}
				if (chart != null) {
					int fillMode = chart.getFillMode();
					// The fill mode is read again after setStrokeWidth(0), so the test below sees
					// the value after that call.
					if (fillMode > 0) {
						chart.setStrokeWidth(0);
						fillMode = chart.getFillMode();
					}
					// Switches to the inner canvas when fill mode is 0, when it is -2 and the
					// chart mediator has no selection, or when the inner canvas has a selected
					// object.
					if (fillMode == 0
							|| (fillMode == -2 && chart.getMediator()
									.getSelectedObjects() == null)
							|| (newCanvas != null && newCanvas
									.isObjectSelect())) {
						chartCanvas = newCanvas;
					}
				}
				// controller is not null here, because control can only be set when singleObj came
				// from controller.
				ISolidObject[] eles = controller.getSelectedObjects(3);
				ISolidObject[] eles2 = null;
				if (chartCanvas != null) {
					eles2 = chartCanvas.getSelectedObjects(3);
				}
				// With no elements selected on the chart canvas, StopEditAction and the deletion
				// are merged into one compound edit. A single undo therefore restores both, and
				// the edit is fired with the cut label.
				if (eles2 == null) {
					CompoundEdit compound = new CompoundEdit();
					compound.addEdit(new StopEditAction(controller, eles));
					compound.addEdit(controller.deleteSelectObjects(true));
					compound.end();
					mainControl.getMediator().fireUndoableEditUpdate(
							compound, "\u526a\u5207");
				}
			} else {
				// A ready chart editor makes the cut act within the chart's own text editor.
				serverProcess = control.getTransform();
			}
		}
		if (serverProcess == null) {
			serverProcess = EditorHelper.getActiveEditor(mainControl);
		}
		// The selection is marked before the cut; afterwards the controller listener's target is
		// cleared.
		SelectionUtil.markSelection(serverProcess, true, null);
		serverProcess.getActionHandler().cut(serverProcess);
		if (controller != null && controller.getListener() != null) {
			controller.getListener().setTarget(null);
		}
	}

	/**
	 * 删除
	 */
	public void delete() {

		// The delete runs only when canPerform permits this operation; otherwise the method
		// returns without touching the editor.
		if (!mainControl.canPerform(3856, null, null))
			return;

		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().delete(editor);

		if (!mainControl.canPerform(3849, null, null))
			return;
	}

	/**
	 * 粘贴
	 */
	public void paste(int index) {
		// Clipboard state is updated before the enable check, so it happens even when paste action
		// 22 is disabled.
		mainControl.getClipBoard().upStateBeforePaste();
		if (!mainControl.getActionManager().isEnabled3(22)) {
			return;
		}
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);

		// A negative index cancels any pending paste preview without pasting. On a JalsaLio canvas
		// it also runs command 12.
		if (index < 0) {
			editor.setPendingImage(null);

			PreviewController.cancelUndo((DocumentPane) editor, false);

			IShapeMediator canvas = mainControl.getMediator();
			ISolidObject solidCanvas = canvas != null ? canvas.getCurrentCanvas()
					: null;

			if (solidCanvas != null && solidCanvas.isJalsaLioCan()) {
				CommandRunner.getInstance(mainControl).execute(12, true);
			}

			return;
		}

		// The flag bits are tested only after the negative check, so 0x40000000 on its own is a
		// positive index. This bit cancels the preview (passing true) and resets the paste-options
		// button to 0,0 without pasting.
		if ((index & 0x20000000) != 0) {
			PreviewController.cancelUndo((DocumentPane) editor, true);
			PasteOptionsButton.updateForView(editor, 0, 0);
			return;
		}

		// With bit 0x40000000 set, preview is prepared before the paste and shown after it. For
		// example, index 0x40000000 prepares, pastes and previews, while index 0 pastes with no
		// preview.
		if ((index & 0x40000000) != 0) {
			PreviewController.prepare((DocumentPane) editor);
		}

		FormatController format = (FormatController) editor.getActionHandler();
		// Passes -1 where pasteClipItem passes a specific clip index.
		format.pasteClip(editor, -1);

		if ((index & 0x40000000) != 0) {
			// The content-control ranges gathered after the paste are handed to previewByUndo
			// together with the paste label.
			long[] contentRanges = ContentControls.getControlRanges(editor, false);
			PreviewController.previewByUndo((DocumentPane) editor, contentRanges, "\u7c98\u8d34");
		}
	}

	/**
	 * 原位粘贴
	 */
	public void duplicate() {

		// Duplicate runs only when canPerform permits it.
		if (!mainControl.canPerform(3847, null, null))
			return;

		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().duplicate(editor);
	}

	/**
	 * 根据index指定粘贴已复制的多个区域中的指定一个
	 * 
	 * @param index
	 */
	public void pasteClipItem(int index, int pasteType) {
		// Forwards the index to pasteClip on the active editor's FormatController.
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		FormatController format = (FormatController) editor.getActionHandler();
		format.pasteClip(editor, index);
	}

	/**
	 * 全部粘贴
	 * 
	 * @param editor
	 */
	public void pasteAllClips(TextEditor editor, int pasteType) {
		// An OLE object from the system clipboard is inserted first. Then the clips are pasted
		// from the highest index down to 0; for amount 3 the order is 2, 1, 0. Amount 0 pastes no
		// clip, and clips are marked changed only when more than one was pasted.
		if (mainControl.getClipBoard().isOleObjectPasteFromSystem())
			OleInsertHelper.pasteOle(mainControl);
		int amount = mainControl.getClipBoard().getClipAmount();
		for (int i = amount - 1; i >= 0; i--) {
			pasteClipItem(i, pasteType);
		}
		if (amount > 1)
			editor.setClipsChanged(true);
	}

	/**
	 * 组合选择的浮动对象
	 */
	public void groupObjects() {
		// Grouping shares the permission check used by duplicate and ungroup. It passes the
		// editor's shape mediator to the group call.
		if (!mainControl.canPerform(3847, null, null)) {
			return;
		}
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().group(editor, editor.getShapeMediator());
	}

	/**
	 * 取消组合
	 */
	public void ungroupObjects() {
		if (!mainControl.canPerform(3847, null, null)) {
			return;
		}
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().ungroup(editor);
	}

	@Override
	protected void openExportDialog() {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		// When the document has handler 1, its CommentManager first receives the current selection
		// start and end. Only after that does the inherited export dialog open.
		if (editor.getDocument() != null
				&& editor.getDocument().hasHandler(1)) {
			CommentManager attr = (CommentManager) editor
							.getDocument().getHandler(1);
			attr.setRange(editor.getSelectionStart(),
							editor.getSelectionEnd());
		}
		super.openExportDialog();

	}

	/**
	 * 查找
	 */
	public void showFindDialog() {
		// Reuses the dialog that getInstance returns by giving it focus; only when it returns null
		// is a new non-modal dialog built with this object.
		FindDialog existDialog = FindDialog.getInstance();
		if (existDialog == null) {
			new FindDialog(mainControl.getFrame(), false, this);
		} else {
			existDialog.requestFocus();
		}
	}
	/**
	 * 清除内容
	 */
	public void deleteContent() {
		// With exactly one equation selected and its editor editable, the equation layout is
		// updated instead and no content is cleared.
		if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
			if (mainControl.getEquationEditor().isEditable()) {
				mainControl.getEquationEditor().updateLayout();
				return;
			}
		}
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		// A pending preview is cancelled before clearing, so the clear acts on the document
		// without the previewed paste.
		if (editor.getPreviewLength() > 0)
			PreviewController.cancelUndo((DocumentPane) editor, false);

		editor.getActionHandler().clearContent(editor);

		// If the shape view is editing an object in mode 4, that object's data is also cleared
		// after the editor's clearContent.
		if (editor.getShapeMediator().getView().getEditObject() != null) {
			if (editor.getShapeMediator().getView().getEditMode() == 4) {
				editor.getShapeMediator().getView().getEditObject().getDataByPointer().clearContent();
			}
		}
	}
	
	/**
	 * 编辑文本
	 */
	public void editText() {
		// Uses the first selected object even when several are selected. If it holds a chart whose
		// editor is ready, text editing goes to the chart's editor; otherwise it falls through to
		// the active editor.
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		ShapeEditor controller = (ShapeEditor) editor.getShapeMediator();
		if (controller != null) {
			ISolidObject[] objs = controller.getSelectedObjects();
			if (objs != null) {
				ChartObject chartDoc = null;
				ChartControl control = null;
				ISolidObject singleObj = objs[0];
				if (singleObj != null) {
					chartDoc = singleObj.getDataByPointer() instanceof ChartObject ? (ChartObject) singleObj
							.getDataByPointer() : null;
					control = chartDoc != null ? chartDoc.getChartEditor()
							: null;
					if (control != null && control.isReady()) {
						TextEditor serverProcess = control.getTransform();
						serverProcess.getActionHandler().editText(serverProcess);
						return;
					}
				}
			}
		}
		editor.getActionHandler().editText(editor);
	}

	
	/**
	 * 置于底层
	 */
	public void sendToBack() {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().sendToBack(editor);
	}

	/**
	 * 插入对象
	 */
	public void insertObject() {
		// An editable single selected equation is handled by EditAction instead of inserting an
		// object.
		if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
			if (mainControl.getEquationEditor().isEditable()) {
				EditAction.execute(mainControl);
				return;
			}
		}
		IShapeMediator canvas = mainControl.getMediator();
		// When a chart view exists, the chart editor is opened first. The active editor is fetched
		// after that call, so insertObject acts on whichever editor is active then.
		if (canvas != null
				&& ChartAccess.getChartViewWith(mainControl, true, false) != null) {
			ChartUtils.openChartEditor(canvas, mainControl);
		}
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().insertObject(editor);
	}

	/**
	 * 左对齐
	 */
	public void alignLeft() {
		// Alignment codes passed on to align: 0 for left, 1 for center, 2 for right.
		applyAlignment(mainControl, 0);
	}

	/**
	 * 居中对齐
	 */
	public void alignCenter() {
		applyAlignment(mainControl, 1);
	}

	/**
	 * 右对齐
	 */
	public void alignRight() {
		applyAlignment(mainControl, 2);
	}

	/**
	 * Static, so callers holding only an AppContext2 can align without an EditActions instance.
	 */
	public static void applyAlignment(AppContext2 mainControl, int align) {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		editor.getActionHandler().align(editor, align);
	}

	@Override
	public Object execute(Object param, int entry, int paramCode) {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		if (entry == 43) {
			if (paramCode == 0) {
				if (!mainControl.canPerform(3847, null, null))
					return null;

				editor.getActionHandler().applyProperty(editor, editor.getShapeMediator(), param);
				((DocumentPane) editor).getPropertyRecorder().record(
						43, param);
			}
		} else {
			if (entry == 58) {
				if (paramCode == 42) {
					ClipUtils.applyLineProperty(mainControl, param, 42);
				} else if (paramCode == 41) {
					ClipUtils.applyLineProperty(mainControl, param, 41);
				} else if (paramCode == 43) {
					ClipUtils.applyLineProperty(mainControl, param, 43);
				}
			} else
			if (entry == 52 && paramCode == 0) {
				if (!mainControl.canPerform(3847, null, null))
					return null;

				editor.getActionHandler().applyObjectProperty(editor, param);
				((DocumentPane) editor).getPropertyRecorder().record(
						52, param);
			}
		}
		return null;
	}

	/**
	 * 响应编辑功能命令
	 */
	@Override
	public boolean perform(int commandID, int flags, EMenuItem item,
			int itemCode, int optVal) {
		// Returns true when a command ID is handled or deliberately swallowed. It returns false
		// for any ID not in the switch.
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);

		// A non-editable editor makes the method return true, so the command counts as handled
		// without running.
		if (!editor.isEditable()) {
			if (!editor.isEditable())
				return true;
			if (commandID != 21)
				return true;

		}

		// while the IME is active, these commands are blocked unless the guard allows them
		boolean imeActive = (editor instanceof DocumentPane && ((DocumentPane) editor)
				.isImeActive());
		if (imeActive && !DocumentGuard.allowsImeCommands((DocumentPane) editor)
				&& (commandID == 37 || commandID == 25 || commandID == 26)) {
			return true;
		}
		// Commands 37, 39 and 20 set the DocumentPane input flag before they are dispatched.
		if (editor != null && editor instanceof DocumentPane) {
			if (commandID == 37
					|| commandID == 39
					|| commandID == 20) {
				((DocumentPane) editor).setInputFlag(true);
			}
		}

		switch (commandID) {
		case 18:
			// Case 18 notifies the current view, cancels any paste preview, raises the selection,
			// refreshes JalsaLio state and updates the menu.
			mainControl.getCurrentView().handle(68, 67);
			if (editor != null) {
				PreviewController.cancel((DocumentPane) editor, false);
			}
			raiseLayer(optVal > 0 ? optVal : 1);
			JalsaLioUtil.updateState(mainControl, false);
			mainControl.contentPane.updateMenu(
					67, 16396, null);
			return true;
		case 19:
			if (editor != null) {
				PreviewController.cancel((DocumentPane) editor, false);
			}
			lowerLayer(optVal > 0 ? optVal : 1);
			JalsaLioUtil.updateState(mainControl, false);
			// After lowering, if the first selected object is a picture with layout type 6, and
			// the canvas is resizing or moving it in crop state without clip shape or clip size,
			// the crop edit is rebuilt.
			IShapeMediator canvas = mainControl.getMediator();
			if (canvas != null) {
				ISolidObject[] objects = canvas.getSelectedObjects();
				ISolidObject picObj = canvas.getPicObj();
				if (objects != null
						&& picObj != null
						&& objects[0].getDataByPointer() instanceof PictureObject
						&& objects[0].getLayoutType() == 6
						&& !picObj.isPictureClipShape()
						&& !picObj.isPictureClipSize()
						&& (canvas.isResizePicInClipState() || canvas
								.isMovePicInClipState())) {
					ShapeUtils.buildCropEdit(objects[0], picObj);
				}
			}
			return true;
		case 20:
			cut();
			return true;
		case 21:
			// itemCode 3 deletes backward through the action handler; any other itemCode runs the
			// guarded delete.
			if (itemCode != 3) {
				delete();
			} else {
				if (editor != null && editor.getActionHandler() != null) {
					editor.getActionHandler().deleteBackward(editor);
				}
			}
			return true;
		case 22:
			// optVal carries the paste flags described in paste. isDuringPaste and the wait cursor
			// stay in place only while paste runs.
			Cursor old = editor.getCursor();
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = true;
				editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			paste(optVal);
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = false;
				editor.setCursor(old);
			}
			return true;
		case 23:
			Cursor oldCursor = editor.getCursor();
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = true;
				editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			duplicate();
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = false;
				editor.setCursor(oldCursor);
			}
			return true;
		case 25:
			groupObjects();
			return true;
		case 26:
			ungroupObjects();
			return true;
		case 27:
			showFindDialog();
			return true;
		case 37:
			editText();
			return true;
		case 38:
			// Casts the mediator to ShapeController. A chart whose editor owner is movable is
			// cleared inside its chart editor; every other case falls back to deleteContent.
			ISolidObject[] canvasObj = ((ShapeController) mainControl.getMediator())
					.getSelectedObjects();
			if (canvasObj != null && canvasObj[0].isChartType()) {
				Object obj = canvasObj[0].getDataByPointer();
				ChartControl control = ((ChartObject) obj).getChartEditor();
				if (control.getOwner() != null && control.getOwner().isMovable()) {
					control.getTransform().getActionHandler()
							.clearContent(control.getTransform());
				} else {
					deleteContent();
				}
			} else {
				deleteContent();
			}
			return true;
		case 39:
			sendToBack();
			return true;
		case 40:
			insertObject();
			return true;
		case 51:
		// Commands 51 and 1138 both align left. Every alignment case then refreshes
		// FindReplaceDialog2 for the editor.
		case 1138:
			alignLeft();
			FindReplaceDialog2.refresh(editor);
			return true;
		case 52:
			alignCenter();
			FindReplaceDialog2.refresh(editor);
			return true;
		case 53:
			// itemCodes 1 to 4 call Dialogs2.apply with argument pairs 5/1, 5/0, 6/1 and 6/0. Any
			// other itemCode aligns right.
			if (itemCode == 1) {
				Dialogs2.apply(editor, 5, 1, 1, "");
			} else if (itemCode == 2) {
				Dialogs2.apply(editor, 5, 0, 1, "");
			} else if (itemCode == 3) {
				Dialogs2.apply(editor, 6, 1, 1, "");
			} else if (itemCode == 4) {
				Dialogs2.apply(editor, 6, 0, 1, "");
			} else {
				alignRight();
			}
			FindReplaceDialog2.refresh(editor);
			return true;
		case 338:
			Cursor oldCursor2 = editor.getCursor();
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = true;
				editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			// optVal is passed as the paste type; the clip panel is refreshed after the cursor is
			// restored.
			pasteAllClips(editor, optVal);
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = false;
				editor.setCursor(oldCursor2);
			}
			editor.refreshClipPanel();
			return true;
		case 339:
			Cursor oldCursor3 = editor.getCursor();
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = true;
				editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			// itemCode selects the clip index and optVal is the paste type.
			pasteClipItem(itemCode, optVal);
			if (editor != null) {
				editor.mainControl.getClipBoard().isDuringPaste = false;
				editor.setCursor(oldCursor3);
			}
			return true;
		case 340:
			// Clears every stored clip, then marks clips changed and refreshes the panel so the
			// list empties.
			mainControl.getClipBoard().clear(mainControl);
			editor.setClipsChanged(true);
			editor.refreshClipPanel();
			return true;
		case 1016:
			if (editor != null) {
				// Any preview is cancelled before onUnsupported resets the formatting of the
				// selected shapes' text.
				PreviewController.cancel((DocumentPane) editor, false);
			}
			onUnsupported();
			return true;
		case 1137:
			// If a chart view exists, the chart editor is opened and the editor is fetched again,
			// so the selected text below comes from the editor active after that.
			IShapeMediator canvasObj2 = mainControl.getMediator();
			if (canvasObj2 != null
					&& ChartAccess.getChartViewWith(mainControl, true, false) != null) {
				ChartUtils.openChartEditor(canvasObj2, mainControl);
				editor = EditorHelper.getActiveEditor(mainControl);
			}
			boolean hasSearchState = mainControl.isPreviewMode();
			mainControl.getSidePane().setExpanded(true);
			CallbackHandler viewMode = mainControl.getCurrentView();
			// The search panel is used only for a DocumentPanel view outside preview mode. It is
			// created and attached to the view on first use.
			if (viewMode instanceof DocumentPanel && !hasSearchState) {
				SearchPanel folNavigator = ((DocumentPanel) viewMode).getSearchPanel();
				if (folNavigator == null) {
					folNavigator = new SearchPanel(
							mainControl);
					((DocumentPanel) viewMode)
							.setSearchPanel(folNavigator);
				}
				String selectedTxt = null;

				selectedTxt = BitMaskUtil.getText(editor.getDocument(), editor
						.getSelectionStart(),
						editor.getSelectionEnd()
								- editor.getSelectionStart());

				// Search text is chosen in order: the selection, then the last history entry, then
				// the search field if the text is empty. Newlines are removed, so a selection
				// "ab\ncd" becomes "abcd".
				if (selectedTxt == null) {
					selectedTxt = folNavigator.history.getLastText();
				}
				if (selectedTxt.contains("\n"))
					selectedTxt = selectedTxt.replace("\n", "");
				if ("".equals(selectedTxt))
					selectedTxt = folNavigator.searchField.getText();
				// A leading control character 8, or a lone character 8 or 11, empties both the
				// text and the field. A lone \r, which survives newline removal, takes the field's
				// text instead.
				if (selectedTxt.indexOf(8) == 0) {
					selectedTxt = "";
					folNavigator.searchField.setText(selectedTxt);
				} else if (selectedTxt.length() == 1) {
					char ch = selectedTxt.charAt(0);
					if (ch == '\n' || ch == '\r') {
						selectedTxt = folNavigator.searchField.getText();
					} else {
						if (ch == 8 || ch == 11) {
							selectedTxt = "";
							folNavigator.searchField.setText(selectedTxt);
						}
					}
				}
				mainControl.contentPane.add(folNavigator, 17);

				folNavigator.resultList.tabs.setSelectedIndex(1);
				folNavigator.searchField.setFocusable(true);
				folNavigator.searchField.grabFocus();
				boolean isIncremental = SearchOptions.isIncremental();
				// A running search is reset: its buttons and labels are hidden, results are
				// cleared and the field gets the new text. It is searched again only when the text
				// is non-empty and incremental search is on.
				if (folNavigator.searchActive) {
					folNavigator.searchField.setText(selectedTxt);
					folNavigator.searchActive = false;
					folNavigator.stopButton.setVisible(false);
					folNavigator.searchButton.setVisible(true);
					folNavigator.countLabel.setVisible(false);
					folNavigator.pausedLabel.setVisible(false);
					folNavigator.noMatchLabel.setVisible(false);
					folNavigator.prevButton.setVisible(false);
					folNavigator.nextButton.setVisible(false);
					folNavigator.resultList.clear();
					if (!"".equals(selectedTxt)) {
						if (isIncremental) {
							folNavigator
									.search(selectedTxt, false);
						}
					}
				} else if (!"".equals(selectedTxt)) {
					folNavigator.searchField.setText(selectedTxt);
				}
				// The panel is left inactive, the content pane is revalidated and action 1136 is
				// marked selected.
				folNavigator.searchActive = false;
				mainControl.contentPane.revalidate();
				mainControl.getActionManager().setSelectedFlag(
						1136, true);
			}
			return true;
		}

		return false;

	}

	@Override
	public void onUnsupported() {
		if (mainControl.getMediator() != null) {
			mainControl.getMediator().endInkMark();
		}

		CallbackHandler viewMode = mainControl.getCurrentView();
		if (viewMode instanceof DocumentPanel) {
			TextEditor editor = ((DocumentPanel) viewMode)
					.getCurrentEditor();
			DocumentModel doc = editor.getDocument();
			FormatController format = (FormatController) editor
					.getActionHandler();

			if (!format.canModify(editor, 0x000003ff))
				return;

			ShapeEditor controller = (ShapeEditor) editor.getShapeMediator();
			ISolidObject eles[] = ShapeObjectUtils.getSelectedChildren(controller
					.getSelectedObjects());
			if (eles == null)
				return;

			// Composition is finished before beginEdit, so pending input is committed ahead of the
			// edit group.
			editor.finishComposition();
			editor.beginEdit();

			CellFormat cellFormat = doc.getAttrTable();

			AttributeSet2 oldSet = new AttributeSet2(
					new short[] { -9, 0, 0 }); // for clear format
			
			// register format modified edit to manager first
			CompoundEdit formatCompoundEdit = new BarcodeEditCommand(controller,
					eles, eles, true);
			// The compound records an undo edit for the selected objects with code 9. It is fired
			// on the document before any attributes change.
			formatCompoundEdit.addEdit(controller.getSolidObjectUndoEdit(
					eles, 9));
			formatCompoundEdit.end();
			doc.fireCommand(formatCompoundEdit);

			AttributeSet2 newSet = new AttributeSet2();
			boolean b;
			int n;

			// ms and me hold the start and end of the range being reset; they stay -1 until a
			// range is chosen.
			long ms = -1, me = -1;
			if (eles.length == 1
					&& eles[0].getDataByPointer() instanceof TextContent) {
				long array[] = editor.getSelectionRanges();
				// array[0] is the range count, and range i sits at array[2i] and array[2i+1]. With
				// a count of 2, the ranges are array[2..3] and array[4..5].
				int oCount = (int) array[0];
				if (array[0] != 1) {
					for (int i = 1; i < oCount + 1; i++) {
						ms = array[i * 2];
						me = array[i * 2 + 1];
						// Only ranges whose type bits equal this constant are reset; the others
						// are skipped.
						if (BitMaskUtil.getTypeBits(ms) != 5764607523034234880L)
							continue;

						// newSet is passed back into each merge, so values from earlier ranges
						// feed later ones. The paragraph's flag and level are copied in, then
						// oldSet clears the range and newSet is applied over it.
						newSet = EditorHelper.mergeDefaults(
								cellFormat, newSet, copyConnectionStyle(doc, ms, me));
						CellRef pos = doc.getParagraphElement(ms).getCellRef();
						b = cellFormat.getFlag(pos);
						n = cellFormat.getLevel(pos);
						cellFormat.setFlag(newSet, b);
						cellFormat.setLevel(newSet, n);
						doc.applyAttributes(ms, me - ms, oldSet);
						doc.applyAttributes(ms, me - ms, newSet);
					}
				} else {
					TextContent content = (TextContent) eles[0].getDataByPointer();
					// A collapsed selection resets the object's whole content range, F to G. The
					// method returns early when the caret's type bits equal the constant.
					if (array[2] == array[3]) {
						ms = content.F();
						me = content.G();
						if (BitMaskUtil.getTypeBits(array[2]) == 5764607523034234880L)
							return;

						newSet = EditorHelper.mergeDefaults(
								cellFormat, newSet, copyConnectionStyle(doc, ms, me));
					} else {
						// The object's position, or that of its text box when it sits inside a
						// frame, is compared with the selection. Selecting exactly that one
						// position, or a non-editing child of a canvas object, resets the whole
						// content; otherwise only the selected range is reset.
						long pos = doc.getLayoutCache().getPosition(eles[0].getPositionID());
						if (ObjectRenderUtil.isInsideFrame(eles[0])) {
							ISolidObject textBox = BarcodeUtils.findTextBox(eles[0]);
							if (textBox != null) {
								pos = doc.getLayoutCache().getPosition(
										textBox.getPositionID());
							}
						}
						if (pos == array[2] && array[2] == array[3] - 1
								|| (eles[0].getParentObject() != null
										&& ((ShapeObject) eles[0]
												.getParentObject())
												.isCanvasObject() && !content
										.isEditing())) {
							ms = content.F();
							me = content.G();
						} else {
							ms = array[2];
							me = array[3];
						}

						if (BitMaskUtil.getTypeBits(ms) == 5764607523034234880L) {
							newSet = EditorHelper.mergeDefaults(
									cellFormat, newSet, copyConnectionStyle(doc, ms, me));
						}
					}
					CellRef pos = doc.getParagraphElement(ms).getCellRef();
					b = cellFormat.getFlag(pos);
					n = cellFormat.getLevel(pos);
					doc.applyAttributes(ms, me - ms, oldSet);

					// When the range runs past the first paragraph's end plus one, the tail is
					// styled before flag and level are set. For ms 10, paragraph end 20 and me 50,
					// newSet goes to 20..50 first, then with flag and level to 10..20.
					if (doc.getParagraphEnd(ms) + 1 < me) {
						long caretIdx = doc.getParagraphEnd(ms);
						doc.applyAttributes(caretIdx, me - caretIdx, newSet);
						cellFormat.setFlag(newSet, b);
						cellFormat.setLevel(newSet, n);
						doc.applyAttributes(ms, caretIdx - ms, newSet);
					} else {
						cellFormat.setFlag(newSet, b);
						cellFormat.setLevel(newSet, n);
						doc.applyAttributes(ms, me - ms, newSet);
					}
				}
			} else {
				// With several objects, or one object without text, each text-bearing object is
				// reset over its full content range. Groups and JalsaLio containers are searched
				// one level down through their direct children.
				for (int i = 0; i < eles.length; i++) {
					TextContent content = null;
					if (eles[i] instanceof GroupShape2
							|| eles[i].isJalsaLioCan()) {
						// A JalsaLio container contributes its direct children and a group its
						// objects; a null child list skips that element.
						ISolidObject[] childs = eles[i].isJalsaLioCan() ? eles[i].getDirectChild() : (((GroupShape2) eles[i]).getObjects());
						if (childs == null)
							continue;
						for (int j = 0; j < childs.length; j++) {
							if (childs[j].getDataByPointer() instanceof TextContent) {
								content = (TextContent) childs[j].getDataByPointer();
								ms = content.F();
								me = content.G();

								newSet = EditorHelper.mergeDefaults(
										cellFormat, newSet, copyConnectionStyle(doc, ms, me));
								CellRef pos = doc.getParagraphElement(ms).getCellRef();
								b = cellFormat.getFlag(pos);
								n = cellFormat.getLevel(pos);
								cellFormat.setFlag(newSet, b);
								cellFormat.setLevel(newSet, n);
								doc.applyAttributes(ms, me - ms, oldSet);
								doc.applyAttributes(ms, me - ms, newSet);
							}
						}
					} else {
						if (eles[i].getDataByPointer() instanceof TextContent) {
							content = (TextContent) eles[i]
									.getDataByPointer();
							ms = content.F();
							me = content.G();

							newSet = EditorHelper.mergeDefaults(
									cellFormat, newSet, copyConnectionStyle(doc, ms, me));
							CellRef pos = doc.getParagraphElement(ms).getCellRef();
							b = cellFormat.getFlag(pos);
							n = cellFormat.getLevel(pos);
							cellFormat.setFlag(newSet, b);
							cellFormat.setLevel(newSet, n);
							doc.applyAttributes(ms, me - ms, oldSet);
							doc.applyAttributes(ms, me - ms, newSet);
						}
					}
				}
			}
			ShapeEditor canvas = controller;
			ISolidObject shape = canvas == null ? null
					: canvas.getCurrentCanvas();
			JalsaLioShape sa = (shape != null && shape.isJalsaLio() ? (JalsaLioShape) shape
					: null);
			// JalsaLio relayout is skipped in batch mode. layout() must run before apply() so the
			// shape is measured before the result is pushed to the controller.
			boolean needLayout = (sa != null && !mainControl.getOptions()
					.isBatchProcessing());
			// JalsaLio relayout is skipped in batch mode; layout() must run before apply() so the
			// shape is measured before the result is pushed to the controller.
			if (needLayout) {
				LayoutRules.layout(sa);
			}
			if (needLayout) {
				LayoutRules.apply(
						controller, sa);
			}
			// Shape state is synchronized with the selected objects. A multi-flagged selection
			// event is fired only when the controller has a view.
			controller.synchronizeState(eles);
			if (controller.getView() != null) {
				controller.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlagged(
								controller.getView(), eles, true));
			}
			CaretPainter canvasView = (CaretPainter) editor
					.getCaretView();
			canvasView.repaintCaret();

			// Closes the edit group opened by beginEdit with the clear-format label. The view is
			// then refreshed and updated, and the action is logged if a macro is being recorded.
			editor.endEdit("\u6e05\u9664\u827a\u672f\u5b57\u683c\u5f0f");
			editor.refresh();

			format.updateView(editor, 15);
			if (EditorHelper.isMacroRecording(editor)) {
				ActionLogger.log(editor);
			}
		}
	}
}
