/*
 * Routes menu, toolbar and keyboard commands to the active text editor, its action handler, the
 * shape mediator, chart helpers and dialogs. perform switches on a numeric command type and looks
 * up the active editor and task panel 4112 on every call. It returns true for a handled type and
 * false for an unknown one. Types that break out of the switch end by reopening the document
 * dialog with a refresh. execute sends key and focus events to the active editor the same way, and
 * helpers such as showStyleDialog, fitWholePage and dispatchPanelRefresh are shared by several
 * switch branches.
 */
package app.ui.menu2;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.CallbackHandler;

import app.dialog.document.DocumentDialogs;
import app.dialog.frame.FrameFormatDialog;
import app.index.dialog.IndexEntryDialog;
import app.attrs.AttributeSet2;
import media.open.MediaOpener;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.fields.FieldManager;
import app.index.edit.IndexEditor;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.PromptDialog;
import app.macro.support.ViewFactory;
import app.outline.OutlinePanel;
import app.comment.PageView;
import app.outline.edit.OutlineEditor;
import app.shape.menu.ShapeMenuActions;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.FormatController;
import app.editor.input.InputController;
import app.search.result.SearchPanel;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.WpDocument;
import app.text.layout3.FrameLayoutBox;
import app.text.layout3.LayoutUtils;
import app.shape.edit.ShapeUtils;
import app.fill2.ObjectTaskPane;
import app.fill2.UiState;
import doc.api.control.ActionHandler;
import app.doc.api.control.DocumentController;
import doc.api.control.PageLayoutView;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

import javax.swing.SwingUtilities;

/**
 * mainControl is not declared here and is reached through the inherited type hierarchy; every
 * command below goes through it.
 */
public class MenuCommandHandler extends ShapeMenuActions implements DocumentController {

	public MenuCommandHandler() {
	}

	/**
	 * Switches the editor to the named whole-page zoom while keeping the top of the view in place.
	 * With a 1x1 page grid it scrolls at once by scaling the saved unscaled offset by the new
	 * zoom. For example, a top at 600 pixels with zoom 1.5 gives baseY 400, and at a new zoom of
	 * 0.5 the view scrolls to 200. Any other grid defers the scroll to ScrollPositionTask on the
	 * event thread. Without a parent layout it returns once the zoom mode is set.
	 */
	public void fitWholePage(TextEditor editor) {
		// unscaled offset of the top of the view, restored after the zoom change
		int baseY = (int) (editor.getVisibleRect().getY() / editor.getZoom());
		EditorHelper.setZoomMode(editor, "\u6574\u9875", true);
		PageLayoutView layout = EditorHelper.getParentLayout(editor);
		if (layout == null) {
			return;
		}
		// The layout gets the same zoom name as the mode set on the editor, so both agree.
		layout.setZoomName("\u6574\u9875");
		int[] grid = layout.getPageGrid();
		// grid[0] and grid[1] are the two page-grid dimensions; only the 1x1 case scrolls
		// synchronously.
		if (grid[0] == 1 && grid[1] == 1) {
			editor.scrollTo(0, (int) (baseY * editor.getZoom()));
		} else {
			SwingUtilities.invokeLater(new ScrollPositionTask(this, editor));
		}
		// Runs after the deferred scroll is queued, so ScrollPositionTask sees the 1x1 grid once it
		// runs.
		layout.setPageGrid(1, 1);
	}

	@Override
	public void addTextToShape() {
		// The inherited action runs first; endEdit then goes to whichever editor is active at that
		// point.
		super.addTextToShape();
		EditorHelper.getActiveEditor(mainControl).endEdit();
	}

	@Override
	public void ignoreCommandD() {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		// The handler must be a FormatController, or the cast throws ClassCastException; several
		// perform branches rely on the same cast.
		FormatController controller = (FormatController) editor.getActionHandler();
		controller.resetFormat(editor);
	}

	/**
	 * Collects the label text of every shape from handler 0 as the mark list, or one empty string
	 * when there are none. It then finds the index entry at the selection or caret and opens
	 * IndexEntryDialog with that entry's table row. No dialog opens when no entry is found.
	 */
	void showStyleDialog(TextEditor editor) {
		DocumentModel m = editor.getDocument();
		MarkManager mm = (MarkManager) m.getHandler(0);

		ShapeElement[] shapes = mm.getAllShapes();
		String[] marks;
		if (shapes != null) {
			int size = shapes.length;
			marks = new String[size];
			for (int i = 0; i < size; i++) {
				marks[i] = shapes[i].getLabelText();
			}
		} else {
			marks = new String[] {""};
		}
		IndexEditor ie = (IndexEditor) m.getHandler(13);
		CharInfo ei = null;
		long[] ss = null;

		// Selections are packed as a count in ss[0] followed by start/end pairs, so pair i sits at
		// ss[2i] and ss[2i+1]. With ss = {2, 5, 9, 20, 30}, range 5-9 is tried before 20-30, and
		// the first range with an entry wins.
		if ((ss = editor.getSelections()) != null) {
			for (int i = 1; i <= ss[0]; i++) {
				if (ie.findIndexEntry(ss[2 * i], ss[2 * i + 1]) != null) {
					ei = ie.findIndexEntry(ss[2 * i], ss[2 * i + 1]);
					break;
				}
			}
		} else {
			// With no selections the caret index is used as a zero-length range.
			long pos = editor.getDocument().getActiveIndex();
			ei = ie.findIndexEntry(pos, pos);
		}

		if (ei != null) {
			IndexEntryDialog.open(this, marks, "", true,
						ie.toTableRow(ei));
		}
	}

	/**
	 * Overrides the inherited command with an empty body, so X and V have no effect here.
	 */
	@Override
	public void ignoreCommandX() {
	}

	@Override
	public void ignoreCommandV() {
	}

	@Override
	public void ignoreCommandU() {
		// U and W share one toggle, so either command opens or closes the same media dialog.
		toggleSelectedItemFormat();
	}

	@Override
	public void ignoreCommandW() {
		toggleSelectedItemFormat();
	}

	/**
	 * Acts only on the first selected object. If that object is not the current one, the media
	 * dialog opens for it; if it is, the dialog closes, so repeating the command toggles it.
	 * Nothing happens without an active document or a selection.
	 */
	private void toggleSelectedItemFormat() {
		if (!mainControl.hasActiveDocument())
			return;
		IShapeMediator sm = mainControl.getShapeMediator();
		ISolidObject[] os = sm.getSelectedObjects();
		if (os != null && os.length > 0) {
			if (!MediaOpener.isCurrentObject(os[0])) {
				MediaOpener.open(os[0]);
			} else {
				MediaOpener.closeDialog();
			}
		}
	}

	/**
	 * Opens the view only for exactly one selected object, passing the caret index and the
	 * object's id. A null or multi-object selection returns without a dialog.
	 */
	public void openObjectPropertyDialog(TextEditor editor) {
		ISolidObject[] objects = editor.getShapeMediator()
				.getSelectedObjectsAndComment(2);
		if (objects == null)
			return;

		if (objects.length > 1)
			return;
		DocumentModel m = editor.getDocument();
		int id = objects[0].getObjectID();
		int index = m.getCaret().getIndex();
		ViewFactory.showViewSimple(mainControl, mainControl.getOwnerFrame(),
				true, index, id);
	}

	public void refreshShapeSelection() {
		ClipUtils.syncShapeSelection(mainControl.getShapeMediator());
	}

	/**
	 * Prefers the field handler's text for the selected range and falls back to the raw document
	 * string when that text is null or empty. It shows the result in a PromptDialog together with
	 * the first child of the selected objects. TEXT_DIALOG is passed through as the dialog kind, 0
	 * or 1 from perform.
	 */
	private void showTextDialog(TextEditor editor, int TEXT_DIALOG) {
		DocumentModel mod = editor.getDocument();
		FieldManager fm = (FieldManager) mod.getHandler(5);
		String str = fm.getTextInRange(editor.getSelectionStart(),
				editor.getSelectionEnd() - editor.getSelectionStart());
		if (str == null || str.length() < 1) {
			str = mod.getString(editor.getSelectionStart(), editor
					.getSelectionEnd()
					- editor.getSelectionStart());
		}

		new PromptDialog(mainControl.getOwnerFrame(), true, str,
				ShapeObjectUtils.getSelectedChildren(mainControl
				.getShapeMediator().getSelectedObjectsAndComment(2))[0], TEXT_DIALOG);
	}

	public void clearActiveTool(TextEditor editor) {
		// Action 1022 is dispatched only in view mode 1 with a non-null editor. The view-state
		// target is cleared in every case.
		if (mainControl.getViewState().mode == 1 && editor != null) {
			editor.getActionHandler().dispatchAction(editor, 1022);
		}
		mainControl.getViewState().setTarget(null);
	}

	@Override
	public boolean perform(int type, int msg, EMenuItem item, int btn, int arg3) {
		TextEditor editor = EditorHelper.getActiveEditor(mainControl);
		ITaskPanel tp = mainControl.panelHost.getPanel(4112);
		switch (type) {
			case -177:
				// Message 1005 applies the default style; any other message clears the style.
				if (msg == 1005) {
					((FormatController) editor.getActionHandler()).applyDefaultStyle(editor);
				} else {
					((FormatController) editor.getActionHandler()).clearStyle(editor);
				}
				return true;
			// -176 and -175 do nothing inside the switch and go straight to the refresh after it.
			// -110 opens the document dialog first and then reaches that same refresh.
			case -176:
			case -175:
				break;
			case -110:
				DocumentDialogs.open(mainControl, -1, mainControl.dialogOwner);
				break;
			case -95:
				((WpDocument) editor.getDocument()).setEnabledFlag(arg3 == 0);
				editor.getActionHandler().applyDelta(editor, 1, 0);
				return true;
			case -94:
				((FormatController) editor.getActionHandler()).toggleMark(editor);
				return true;
			// These types share one search result view. Its rows are rebuilt, the operation chosen
			// by type runs on the returned PageView, and the view is repainted. A null PageView
			// skips both steps, but the type still counts as handled.
			case -87:
			case -86:
			case -81:
			case -80:
			case -79:
			case -78:
			case -77: {
				CallbackHandler handler = mainControl.getCallbackHandler();
				SearchPanel view = null;
				if (handler instanceof DocumentPanel) {
					view = ((DocumentPanel) handler).getSearchPanel();
				}

				PageView hero = view.resultList.buildRows();
				if (null != hero) {
					if (type == -77) {
						hero.syncSelection();
					} else if (type == -80) {
						hero.beginPreview();
					} else if (type == -81) {
						hero.endPreview();
					} else if (type == -78) {
						hero.fireOpen();
					} else if (type == -79) {
						hero.fireClose();
					} else if (type == -86) {
						hero.applyFormat();
					} else if (type == -87) {
						hero.applyStyle();
					}
					hero.repaint();
				}
				return true;
			}
			case -82:
				((FormatController) editor.getActionHandler()).applyFill(editor);
				return true;
			case -73: {
				// Looks for a node of type 66 at the caret, then at the selection start, and
				// returns true without a dialog if neither matches. The matching node is later
				// cast to FrameLayoutBox.
				LayoutNode n = LayoutUtils.findLeafAt2(editor,
						editor.getCaretPosition(), false);

				if (n == null || n.getNodeType() != 66) {
					n = LayoutUtils.findLeafAt2(editor,
							editor.getSelectionStart(), false);
					if (n == null
							|| n.getNodeType() != 66) {
						return true;
					}
				}

				TextRun fragement = n.getAnchorInfo();
				DocumentModel m = editor.getDocument();
				AttrStyleManager asm = (AttrStyleManager) m.getStyleManager();
				CellAttr fattr = asm.getCellAttr(fragement);

				// The node's offset, width and height are converted to dialog units and handed to
				// the frame format dialog as its three measurements, in that order.
				float left = DlgUtility.toDialogUnit(((FrameLayoutBox) n).getOffsetY(false));
				float right = DlgUtility.toDialogUnit(n.getWidth());
				float width =  DlgUtility.toDialogUnit(n.getHeight());
				FrameFormatDialog dlg = new FrameFormatDialog(true, editor.mainControl, fattr,left,right,width);
				if (dlg.isOK()) {
					// Editing ends before attributes change, and the dialog result is wrapped into
					// a fresh attribute set.
					editor.endEdit();
					AttributeSet2 sa = new AttributeSet2();
					asm.setWrappedArray(sa, dlg.getResult());
					int startPos = m.toIndex(fragement.getStart(m));
					// If the node has no next node, the range ends at the fragment end. Otherwise
					// it ends one before the range end of its last node. Both ends are converted
					// to document indexes before setAttributes.
					int endPos = m.toIndex((n.getNext() == null ? fragement.getEnd(m):n.getLastNode().getRangeEnd(m) - 1));

					long start = fragement.getStart(m);
					m.setAttributes(start, startPos, endPos, sa);
					editor.refresh();
					editor.setStatusMessage("格式化图文框");
				}

				return true;
			}
			case -71:
				// Other btn values are accepted without updating the chart.
				if (btn == 0 || btn == 1 || btn == 2) {
					ChartUtils.updateChartLayout(mainControl, true);
					dispatchPanelRefresh();
				}
				return true;
			case -70: {
				// Sets stroke width 1 on the selected chart and refreshes the object panel. It
				// then shows the element name for the chart's fill mode and handle size, repaints,
				// and pushes a freshly created chart state to the effect controller.
				ChartControl control = (ChartControl) ChartUtils.findSelectedChart(
						mainControl, false, false);
				control.setStrokeWidth(1);
				UiState.setRowIndex(2);
				dispatchPanelRefresh();
				ChartEditUtil.showElementName(mainControl, control,
						ChartEditUtil.getElementName(control, control.getFillMode(), control.getHandleSize()));
				control.repaint();
				ChartEffectController.getInstance(mainControl)
						.updateChartState(ChartAccess.createState(mainControl, true, false));
				return true;
			}
			case -69:
				ChartUtils.updateChartLayout(mainControl, true);
				dispatchPanelRefresh();
				return true;
			case -65: {
				ActionHandler act = editor.getActionHandler();
				if (act != null)
					act.openOrEditOle(editor);
				return true;
			}
			case -50:
			case -43: {
				// With a drag handler present, btn goes to the mediator's right-drag, whether or
				// not objects are selected. Otherwise btn 0 or 1 re-applies the editor's current
				// input state with that value, and other btn values do nothing.
				IShapeMediator mediator = mainControl.getShapeMediator();
				ISolidObject[] selectedObjects = mediator.getSelectedObjects();
				if (selectedObjects != null && selectedObjects.length > 0 && !mediator.getView().isEditing()
						&& ShapeUtils.dragHandler != null) {
					mediator.method_rightkey_drag(btn);
				} else if (mediator != null && ShapeUtils.dragHandler != null) {
					mediator.method_rightkey_drag(btn);
				} else if (btn == 0) {
					InputController controller = (InputController) editor.getInputController();
					if (controller != null) {
						controller.applyInputState(controller.getInputState(), 0);
					}
				} else if (btn == 1) {
					InputController controller = (InputController) editor.getInputController();
					if (controller != null) {
						controller.applyInputState(controller.getInputState(), 1);
					}
				}
				return true;
			}
			case -49:
				((FormatController) editor.getActionHandler()).applyBorder(editor);
				return true;
			case -48:
				ChartAccess.resetChart((ChartControl) ChartUtils
						.findSelectedChart(mainControl, false, false));
				return true;
			case -47: {
				ChartUtils.updateChartLayout(mainControl, true);
				ChartControl chart = (ChartControl) ChartUtils
						.findSelectedChart(mainControl, false, false);
				dispatchPanelRefresh();
				return true;
			}
			case -45:
				return true;
			case -42:
				// -42 clears the mode and marks entry 0 of group -40, and -41 applies mode 9 and
				// marks 9. -40 uses btn as both the mode and the marked index, so the action
				// manager's selection stays in step with the editor.
				editor.getActionHandler().clearSelectionMode(editor);
				mainControl.getActionManager().setSelectedIndex(-40, 0);
				return true;
			case -41:
				editor.getActionHandler().applySelectionMode(editor, 9);
				mainControl.getActionManager().setSelectedIndex(-40, 9);
				return true;
			case -40:
				editor.getActionHandler().setSelectionMode(editor, btn);
				mainControl.getActionManager().setSelectedIndex(-40, btn);
				return true;
			case -39:
				editor.getActionHandler().bringForward(editor);
				return true;
			case -38:
				editor.getActionHandler().sendBackward(editor);
				return true;
			case -29:
				// -29 and -27 open the same style dialog.
				showStyleDialog(editor);
				return true;
			case -27:
				showStyleDialog(editor);
				return true;
			case -26:
				((FormatController) editor.getActionHandler()).applyShading(editor);
				return true;
			case -25:
				((FormatController) editor.getActionHandler()).applyLevel(editor, btn);
				return true;
			case -22:
				clearActiveTool(editor);
				return true;
			case -21:
				fitWholePage(editor);
				return true;
			case -16: {
				ActionHandler act = editor.getActionHandler();
				if (act != null) {
					act.showObjectFormat(editor);
				}
				return true;
			}
			case -7:
				// btn 7 rotates left and 8 rotates right; any other value is accepted with no
				// change.
				if (btn == 7) {
					editor.getActionHandler().rotateLeft(editor);
				} else if (btn == 8) {
					editor.getActionHandler().rotateRight(editor);
				}
				return true;
			case -4:
			case 792:
			case 794:
			case 795:
			case 796:
			case 804:
			case 812:
				// All chart-format types share one call and differ only by btn and msg.
				applyChartFormat(btn, msg);
				return true;
			case 550:
				showTextDialog(editor, 0);
				return true;
			case 551:
				showTextDialog(editor, 1);
				return true;
			case 553:
				// btn 1 is accepted without opening the dialog.
				if (btn != 1) {
					openObjectPropertyDialog(editor);
				}
				return true;
			case 554:
				// btn 1 copies the shape format, 2 pastes it, 3 promotes the level and 4 demotes
				// it. Any other btn returns false, leaving the command unhandled.
				if (btn == 1) {
					ClipUtils.copyShapeFormat(mainControl);
					return true;
				}
				if (btn == 2) {
					ClipUtils.pasteShapeFormat(mainControl);
					return true;
				}
				if (btn == 3) {
					((FormatController) editor.getActionHandler()).promoteLevel(editor);
					return true;
				}
				if (btn == 4) {
					((FormatController) editor.getActionHandler()).demoteLevel(editor);
					return true;
				}
				return false;
			case 681:
				// The outline panel's editor is the target when it has focus or is active, though
				// the command still runs through the main editor's handler cast to
				// FormatController. The isActive check casts the panel editor to OutlineEditor.
				// Otherwise the main editor receives the command.
				if (tp != null && tp instanceof OutlinePanel) {
					TextEditor panelEditor = ((OutlinePanel) tp).getEditor();
					if (panelEditor != null && (panelEditor.hasFocus() || ((OutlineEditor) panelEditor).isActive())) {
						((FormatController) editor.getActionHandler()).applyEditCommand(panelEditor, true);
						return true;
					}
				}
				editor.getActionHandler().applyEditCommand(editor, true);
				return true;
			case 797:
			case 805:
			case 806:
			case 807:
			case 808:
			case 809:
			case 810:
			case 815:
				// btn 1 opens the simple wizard and 2 the full wizard. 3 opens position -1, 5
				// through 9 open positions 1 to 5, and 10 opens position 0. Every choice except 2
				// updates the chart layout first; btn 4 and unlisted values do nothing.
				if (btn == 1) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardSimple();
				} else if (btn == 2) {
					openChartWizard();
				} else if (btn == 3) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(-1);
				} else if (btn == 5) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(1);
				} else if (btn == 6) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(2);
				} else if (btn == 7) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(3);
				} else if (btn == 8) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(4);
				} else if (btn == 9) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(5);
				} else if (btn == 10) {
					ChartUtils.updateChartLayout(mainControl, true);
					openChartWizardAt(0);
				}
				return true;
			case 816: {
				ChartUtils.updateChartLayout(mainControl, true);
				ChartHelper.saveChartTemplateDefault(mainControl);
				return true;
			}
			case 817: {
				// Panel 64 is made visible before the effect controller receives the selected
				// chart.
				mainControl.panelHost.setPanelVisible(64, true);
				ChartEffectController.getInstance(mainControl)
						.updateChartState((ChartControl) ChartUtils.findSelectedChart(mainControl, false, false));
				return true;
			}
			case 940:
				// Follows the same panel-editor preference as 681, but applies the panel command
				// instead.
				if (tp != null && tp instanceof OutlinePanel) {
					TextEditor panelEditor = ((OutlinePanel) tp).getEditor();
					if (panelEditor != null && (panelEditor.hasFocus() || ((OutlineEditor) panelEditor).isActive())) {
						((FormatController) editor.getActionHandler()).applyPanelCommand(panelEditor);
						return true;
					}
				}
				editor.getActionHandler().applyPanelCommand(editor);
				return true;
			default:
				return false;
		}
		// Reached only by -176, -175 and -110, the only cases that break instead of returning.
		DocumentDialogs.openAndRefresh(mainControl, -1, mainControl.dialogOwner, true);
		return true;
	}

	/**
	 * When task panel 67 is missing, it sets row index 2 and shows the panel on the left. When the
	 * panel exists as an ObjectTaskPane, it sets row index 2 and rebuilds its panels. An existing
	 * panel of any other type is left unchanged.
	 */
	private void dispatchPanelRefresh() {
		ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
		if (panel != null || panel instanceof ObjectTaskPane) {
		} else {
			UiState.setRowIndex(2);
			mainControl.getTaskPaneManager()
					.showLeft(67, true);
		}
		if (panel instanceof ObjectTaskPane) {
			UiState.setRowIndex(2);
			((ObjectTaskPane) panel).rebuildPanels();
		}
	}

	@Override
	public Object execute(Object arg0, int id, int arg2) {
		if (id == 35) {
			TextEditor editor = EditorHelper.getActiveEditor(mainControl);
			if (arg2 == 0) {
				editor.getActionHandler().handleKeyInput(editor, arg0);
				// The active editor must be a DocumentPane here, or the cast throws
				// ClassCastException.
				DocumentPane dp = (DocumentPane) editor;
				dp.getImeSecondary().dispatchEvent(35, arg0, arg2);
			} else if (arg2 == 24) {
				editor.getActionHandler().handleKeyInputAt(editor, arg0);
			} else if (arg2 == 25) {
				editor.getActionHandler().handleKeyUp(editor);
			} else if (arg2 == 26) {
				editor.getActionHandler().handleKeyDown(editor, arg0);
			}
		}
		if (id == 34) {
			TextEditor editor = EditorHelper.getActiveEditor(mainControl);
			if (arg2 == 0) {
				editor.getActionHandler().handleFocus(editor, arg0);
			}
		}
		return null;
	}
}
