/*
 * Carries out the slide-application commands for presentation, view mode, transitions, custom
 * animation, action settings, backgrounds, colour schemes, layouts, online templates and media
 * playback. perform and doSpecial take a message code with sub-codes and dispatch to the handler
 * methods below. Each handler reads the active SlideEditorPanel and its DocumentModel, and most
 * first check that the application type is 2. The custom animation pane (task panel 516) and the
 * timing pane (517) are created lazily and shared by several handlers. Edits to animation effects
 * and actions are collected into undoable edits and fired to the document or shape mediator.
 * DocumentFileHandler.preOpenStat links the two flows: downloadTemplate resets it to -1 when it
 * finishes, and the presentation command waits for that before it starts.
 */
package app.doc.menu;

import animation.effect.AnimationEffect;
import app.capture.export.CustomShowDialog;
import app.capture.export.layout.LayoutDialog;
import app.capture.export.text.MathText;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.chart.style.Item;
import app.chart.style.PlaySettings;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.command2.ActionUndoEdit;
import app.command2.AnimationEdit;
import app.core.io.FileSession;
import app.dialog.action.ActionSettingDialog;
import app.doc.edit.ChartBase;
import doc.edit.EditController;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.fileio.DocumentFileHandler;
import app.fileio.DocumentOpener;
import app.office.color.BitFlags;
import app.filebrowser.CurveConverter;
import app.filebrowser.TemplateServer;
import app.hyperlink.dialog.BorderState;
import app.imagecache.DocumentModel;
import app.imagecache.FrameSettings;
import app.macro.AutoLinkHelper;
import app.macro.SlideDao;
import app.media.MediaObject;
import app.media.MediaObject2;
import app.resource.text.Commands;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeEffects;
import app.sheet.edit5.ActionTarget;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideSorterPanel2;
import slideshow.settings.SlideShowSettingsDialog;
import app.jalsalio.JalsaLioData;
import app.text.layout3.TextFrame;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import sheet.edit.CompoundEdit;
import app.view.layout.ApplyScope;
import app.view.layout.event.ObjectChangeEvent;
import app.view.layout.event.SlideEvent;
import game.commonkit.ChartUtils;
import game.commonkit.DocumentFileKit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.page.taskpane.AnimationPickerDialog;
import emo.page.taskpane.CustomAnimationPane;
import emo.page.taskpane.SlideEffectPanel;
import emo.system.AppContext2;
import emo.system.DockedTaskPanel;
import emo.system.MessageBox;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * effectTable is a static lookup table that openEffectPicker and lookupEffectIndex share. Each row
 * is a two-int array of {effect code, effect type}. The rows are grouped by type: rows 0-12 are
 * type 0, rows 13-31 type 1, rows 32-44 type 2 and rows 45-50 type 3. An effect code can repeat
 * across types (2 appears under types 0, 1 and 2) but not within one type, so a type and code pair
 * finds at most one row.
 */
public class AnimationUtil extends Methods {

	// 每项为 {效果代码, 效果类型}
	private static Object[] effectTable = { new int[] { 2, 0 },
			new int[] { 19, 0 },
			new int[] { 3, 0 },
			new int[] { 26, 0 },
			new int[] { 9, 0 },
			new int[] { 1, 0 },
			new int[] { 18, 0 },
			new int[] { 8, 0 },
			new int[] { 15, 0 },
			new int[] { 23, 0 },
			new int[] { 21, 0 },
			new int[] { 20, 0 },
			new int[] { 35, 0 },
			new int[] { 16, 1 },
			new int[] { 24, 1 },
			new int[] { 23, 1 },
			new int[] { 8, 1 },
			new int[] { 0, 1 },
			new int[] { 12, 1 },
			new int[] { 19, 1 },
			new int[] { 9, 1 },
			new int[] { 7, 1 },
			new int[] { 17, 1 },
			new int[] { 10, 1 },
			new int[] { 2, 1 },
			new int[] { 1, 1 },
			new int[] { 21, 1 },
			new int[] { 5, 1 },
			new int[] { 20, 1 },
			new int[] { 18, 1 },
			new int[] { 28, 1 },
			new int[] { 27, 1 },
			new int[] { 17, 2 },
			new int[] { 19, 2 },
			new int[] { 2, 2 },
			new int[] { 31, 2 },
			new int[] { 8, 2 },
			new int[] { 1, 2 },
			new int[] { 18, 2 },
			new int[] { 7, 2 },
			new int[] { 14, 2 },
			new int[] { 24, 2 },
			new int[] { 21, 2 },
			new int[] { 20, 2 },
			new int[] { 35, 2 },
			new int[] { 32, 3 },
			new int[] { 33, 3 },
			new int[] { 35, 3 },
			new int[] { 15, 3 },
			new int[] { 57, 3 },
			new int[] { 64, 3 }
	};

	/**
	 * Starts the slide show in show mode 1, or shows a warning when the document has no slides.
	 */
	public void startPresentation() {
		// Like the other guarded handlers, this returns at once unless the application type is 2.
		if (mainControl.getAppType() != 2)
			return;

		SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();

		// 如果文档中没有幻灯片，发出警告
		if (editor.getDocument().getSlideCount() > 0) {
			// The show starts only when the slide count is above zero. With zero slides only
			// message w10720 is shown.
			editor.showMode(1);
		}
		else {
			MessageBox.show("w10720");
		}
	}

	/**
	 * Asks the active editor's input handler for view mode 2 with no application type check, so it
	 * relies on the active editor being a SlideEditorPanel.
	 */
	public void switchToNormalView() {
		((SlideEditorPanel) mainControl.getActiveEditor()).getInputHandler().setViewMode(2);
	}

	// 设置幻灯片的纵横比
	public void setAspectRatio(int ratio) {
		// Fits the page to 4:3 (ratio 0) or 16:9 (ratio 1) and keeps the longer side fixed. Any
		// other ratio only refreshes the zoom state and the renderer.
		SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
		DocumentModel dm = editor.getDocument();

		int height = dm.getRowCount();
		int width = dm.getPageWidth();

		// Hides the drop marker of the selected range in the normal panel, if it is showing,
		// before the page size changes.
		if (editor.getNormalPanel() != null && editor.getNormalPanel().selectSelectedRange() != null) {
			if (editor.getNormalPanel().selectSelectedRange().isDropMarkerShown())
				editor.getNormalPanel().selectSelectedRange().getDropMarker().setVisible(false);
		}

		// When the size already has the wanted ratio, the inner break leaves the switch and skips
		// setPageSize, but the zoom update and renderer refresh below still run.
		switch (ratio) {
			case 0:
				// Landscape or square keeps the width and derives the height. For example 1000 x
				// 600 with ratio 0 gives 3000 != 2400, so the height becomes 750.
				if (width >= height) {
					if (width * 3 != height * 4)
						height = (int) (width * 3d / 4d);
					else
						break;
				}
				else {
					// Portrait keeps the height and derives the width. For example 600 x 1000 with
					// ratio 0 gives width 1000 * 3 / 4 = 750, a 3:4 page.
					if (width * 4 != height * 3)
						width = (int) (height * 3d / 4d);
					else
						break;
				}

				// The last argument is passed as true, with the document's current orientation and
				// selection index.
				editor.getInputHandler().setPageSize(width, height, dm.getOrientation(), dm.getSelectionIndex(), true);
				break;
			// Same steps as case 0 with 16:9. For example 1600 x 1000 gives 14400 != 16000, so the
			// height becomes 900.
			case 1:
				if (width >= height) {
					if (width * 9 != height * 16)
						height = (int) (width * 9d / 16d);
					else
						break;
				}
				else {
					if (width * 16 != height * 9)
						width = (int) (height * 9d / 16d);
					else
						break;
				}

				editor.getInputHandler().setPageSize(width, height, dm.getOrientation(), dm.getSelectionIndex(), true);
				break;
			default:
				break;
		}

		// Runs for every ratio, including when the size did not change.
		RibbonController.updateZoomState(editor.getDocument());

		// An ended renderer is refreshed so it reflects the new page size.
		PageRenderer ppp = editor.getChartEditor();
		if (ppp != null && ppp.isEnded())
			ppp.refresh();
	}

	/**
	 * mediaType 0 opens the slide-show settings dialog. Types 1 and 2 build play-mode records for
	 * the document and pass them to the input handler.
	 */
	public void applyMediaOption(int mediaType, int mediaSubType) {
		if (mainControl.getAppType() != 2)
			return;

		SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
		SheetModel sm = editor.getDocument().getCurrentPage();
		// Without a current page the dialog gets preset palette 1 and null ids.
		ColorPalette palette = (sm != null) ? sm.getPalette() : ColorPalette.getPreset(1);
		int[] ids = (sm == null) ? null : sm.getIds();

		if (mediaType == 0) {
			new SlideShowSettingsDialog(mainControl.getFrame(), true, editor, palette, ids);
		}
		else if (mediaType == 1) {
			// Type 1 passes the sub type unchanged with record code 16096.
			short[] ss = DoorsUtil.createRecords(editor.getDocument().getDocument(), 16096, mediaSubType, false);
			editor.getInputHandler().setPlayModes(ss);
		}
		else if (mediaType == 2) {
			// Type 2 uses record code 16098 and shifts the sub type down by one, so sub type 1
			// becomes 0.
			short[] ss = DoorsUtil.createRecords(editor.getDocument().getDocument(), 16098, mediaSubType - 1, false);
			editor.getInputHandler().setPlayModes(ss);
		}
		RibbonController.updateZoomState(editor.getDocument());
	}

	// 应用显示选项
	public void setShowOption(int option, int value) {
		// Option 4 turns timing use on when value is 1, and option 5 stores value as the play
		// style. Other options change nothing.
		if (option == 4) {
			PlaySettings.setUseTimings(value == 1);
		}
		else if (option == 5) {
			PlaySettings.setPlayStyle(value);
		}

		// The global settings are stored even when no slide editor is active. Only the ribbon
		// refresh needs one.
		if (mainControl.getAppType() != 2 || mainControl.getActiveEditor() == null)
			return;
		RibbonController.updateZoomState(((SlideEditorPanel) mainControl.getActiveEditor()).getDocument());
	}

	// 保留
	public void doNothing() {
	}

	/**
	 * 根据超链接对话框设置的内容创建动作设置 如果参数为空返回NULL
	 */
	public static ChartElement createActionFromLink(DoorData dc, BorderState state) {
		// Returns null when either argument is null. Otherwise it builds a click action (kind 0)
		// from the hyperlink state, using the same target mapping as applyHyperlinkAction without
		// its 32 and http cases.
		if (dc == null || state == null)
			return null;

		ChartElement ap = new ChartElement(dc, 0);
		// An in-document slide link (link type 1, target type 2) copies the target index, except
		// that 4 becomes 5. A position is copied only when the position type is 0.
		if (state.getLinkType() == 1 && state.getTargetType() == 2) {
			int myState = state.getTargetIndex();
			if (myState == 4) {
				ap.setIndex(5);
			}
			else {
				ap.setIndex(myState);

				if (state.getPositionType() == 0)
					ap.setPosition(state.getPosition());
			}
		}
		else if (state.getAddress().equals("最近观看的幻灯片")) {
			// The fixed address text maps to index 4. Any other address maps to 11.
			ap.setIndex(4);
		}
		else {
			ap.setIndex(11);
		}
		// The action always ends with state 1 and the address as its label.
		ap.setState(1);
		ap.setLabel(state.getAddress());
		return ap;
	}

	// 动作设置
	public void applyHyperlinkAction() {
		// Opens the action-setting dialog for the selected shape or chart. In text-editing modes 1
		// and 3, in the chart case and otherwise, it hands off to the text editor's action
		// handler.
		if (mainControl.getAppType() != 2)
			return;

		IShapeMediator editor = mainControl.getShapeMediator();
		SlideEditorPanel panel = null;
		if (mainControl.getActiveEditor() != null) {
			panel = (SlideEditorPanel) mainControl.getActiveEditor();
		}
		ChartBase chart = null;

		// The dialog path needs a shape mediator and panel, a view that is not editing, an edit
		// mode other than 1 and 3, and a non-null selection. It is also taken when a selected
		// chart has no active range. The assignment to chart inside the condition happens only
		// when the first group fails.
		if ((editor != null
				&& panel != null
				&& editor.getView() != null
				&& !editor.getView().isEditing()
				&& panel.getEditMode() != 1
				&& panel.getEditMode() != 3 && editor.getSelectedObjects() != null)
				|| ((chart = ChartUtils.findSelectedChart(mainControl, false, false)) != null && chart.getActiveRange() == null))
		{
			// Only the first selected object is used, and resolveSelectedObject swaps a group for
			// the child being worked on.
			ISolidObject currentObject = editor.getSelectedObjects()[0];

			ISolidObject currentObject_ = resolveSelectedObject(currentObject);

			// These keep the action pointers from before the dialog for ActionUndoEdit. They stay
			// -1 when no pre-dialog actions were built or updated.
			int iClick_OrigPointer = -1;
			int iMove_OrigPointer = -1;
			// With no existing actions but a hyperlink, a click action is built from the hyperlink
			// and an empty move action (kind 1) is attached, so the dialog opens showing the link.
			if (currentObject_.getActionClickByPointer() == null && currentObject_.getActionMoveByPointer() == null) {
				// 创建新的动作设置
				ISolidObject sp = currentObject_;
				if (sp != null && sp.getHyperLinkByPointer() != null) {
					BorderState state = (BorderState) sp.getHyperLinkByPointer();

					// A new click action gets kind 0 and a move action gets kind 1. Both belong to
					// the object's sheet.
					ChartElement clickAp = new ChartElement(currentObject_.getCellObjectSheet(), 0);
					ChartElement moveAp = new ChartElement(currentObject_.getCellObjectSheet(), 1);
					clickAp.setPaletteIndex(currentObject_.getHyperLinkPointer());

					// Same mapping as createActionFromLink, plus target index 32, which maps to 6.
					if (state.getLinkType() == 1 && state.getTargetType() == 2) {
						int myState = state.getTargetIndex();
						if (myState == 4) {
							clickAp.setIndex(5);
						}
						else if (myState == 32) {
							clickAp.setIndex(6);
						}
						else {
							clickAp.setIndex(myState);

							if (state.getPositionType() == 0)
								clickAp.setPosition(state.getPosition());
						}
					}
					else if (state.getAddress().equals("最近观看的幻灯片")) {
						clickAp.setIndex(4);
					}
					else {
						clickAp.setIndex(11);
					}
					clickAp.setState(1);
					clickAp.setLabel(state.getAddress());

					// Setting the actions first lets the pointers read next describe the
					// pre-dialog state.
					currentObject_.setActionClickByPointer(clickAp);
					currentObject_.setActionMoveByPointer(moveAp);

					iClick_OrigPointer = currentObject_.getActionClickPointer();
					iMove_OrigPointer = currentObject_.getActionMovePointer();
				}
			}
			else
			{
				// When both actions exist, the click action is updated from the current hyperlink.
				// If only one of them exists, nothing is prepared and the original pointers stay
				// -1.
				if ((currentObject_.getActionClickByPointer() != null) && (currentObject_.getActionMoveByPointer() != null)) {
					ISolidObject sp = currentObject_;
					if (sp != null && sp.getHyperLinkByPointer() != null) {
						BorderState state = (BorderState) sp.getHyperLinkByPointer();

						// This branch changes the existing click action object instead of creating
						// one.
						ChartElement clickAp = currentObject_.getActionClickByPointer();

						clickAp.setPaletteIndex(currentObject_.getHyperLinkPointer());

						if (state.getLinkType() == 1 && state.getTargetType() == 2) {
							int myState = state.getTargetIndex();
							if (myState == 4) {
								clickAp.setIndex(5);
							}
							else if (myState == 32) {
								clickAp.setIndex(6);
							}
							else {
								clickAp.setIndex(myState);
								if (state.getPositionType() == 0)
									clickAp.setPosition(state.getPosition());
							}
						}
						else if (state.getAddress().equals("最近观看的幻灯片")) {
							clickAp.setIndex(4);
						}
						else if (state.getAddress().toLowerCase().startsWith("http://")) {
							clickAp.setIndex(8);
						}
						else {
							clickAp.setIndex(11);
						}
						// The fixed flag with its count and the hidden flag are read from the
						// object's click action and copied onto clickAp.
						if (currentObject_.getActionClickByPointer().isFixed()) {
							clickAp.setFixed(true);
							clickAp.setCount(currentObject_.getActionClickByPointer().getCount());
						}
						if (currentObject_.getActionClickByPointer().isHidden()) {
							clickAp.setHidden(true);
						}
						clickAp.setState(1);
						// The state becomes 2 when the link type is 0 and the click action read
						// back through the object is not in state 1.
						if (state.getLinkType() == 0 && currentObject_.getActionClickByPointer().getState() != 1) {
							clickAp.setState(2);
						}
						// For object types 5, 6 and 12 the action is forced to state 4 and
						// labelled "播放". The hyperlink address is rewritten to match.
						if (sp != null
								&& (sp.getObjectType() == 5 || sp.getObjectType() == 6 || sp
										.getObjectType() == 12)) {
							if (clickAp.getState() != 4) {
								clickAp.setState(4);
								clickAp.setLabel("播放");
								state.setAddress(mainControl, state.getLinkType(), "播放");
							}
						}
					}
					else if (sp != null && currentObject_.getActionClickByPointer().isFixed()) {

						// Without a hyperlink, a fixed click action whose count is zero or less
						// loses its fixed flag.
						if (currentObject_.getActionClickByPointer().getCount() <= 0)
							currentObject_.getActionClickByPointer().setFixed(false);
					}
					// The pointers are recorded whether or not a hyperlink was present, as long as
					// both actions existed.
					iClick_OrigPointer = currentObject_.getActionClickPointer();
					iMove_OrigPointer = currentObject_.getActionMovePointer();
				}
			}

			int iClick_Pointer = -1;
			int iMove_Pointer = -1;

			// The dialog is modal (true), so the result is read right after construction.
			ActionSettingDialog asd = new ActionSettingDialog(mainControl.getFrame(), true, currentObject_,
					((DocumentModel) editor.getModel()).getCurrentPage());

			// On cancel the method returns here, so no undo edit is fired and no change event is
			// sent.
			if (!asd.isConfirmed())
				return;

			// The dialog's click and move actions replace the object's actions, and the new
			// pointers are the second half of the undo record.
			ChartElement ap = asd.getClickAction();
			currentObject_.setActionClickByPointer(ap);
			iClick_Pointer = currentObject_.getActionClickPointer();

			currentObject_.setActionMoveByPointer(asd.getMoveAction());
			iMove_Pointer = currentObject_.getActionMovePointer();

			// The undo edit holds both the old and the new click and move pointers so undo and
			// redo can switch them.
			ActionUndoEdit aE = new ActionUndoEdit(currentObject_, iClick_OrigPointer, iMove_OrigPointer, iClick_Pointer, iMove_Pointer);
			editor.fireUndoableEditUpdate(aE, "动作设置");

			// The object's hyperlink pointer follows the new click action. If the object had a
			// hyperlink it is set to the action's or cleared to -1. Otherwise it is set only when
			// the action has one.
			if (currentObject_.getHyperLinkByPointer() != null) {

				if (ap.getHyperlink() != null) {
					currentObject_.setHyperLinkPointer(ap.getHyperlinkPointer());
				} else
					currentObject_.setHyperLinkPointer(-1);
			}
			else {

				if (ap.getHyperlink() != null)
					currentObject_.setHyperLinkPointer(ap.getHyperlinkPointer());
			}

			// Change event 200 on the current page tells the document that this object's actions
			// changed.
			ObjectChangeEvent changeEvent = new ObjectChangeEvent(
					((SlideEditorPanel) mainControl.getActiveEditor()).getDocument().getCurrentPage(), 200, currentObject_);
			((SlideEditorPanel) mainControl.getActiveEditor()).getDocument().setActionSink(changeEvent);
		}

		else if (panel != null && panel.getEditMode() == 1) {
			// In text-editing mode the text editor's action handler opens its own action setting.
			TextEditor tEditor = panel.getEditorView();

			if (tEditor != null) {
				ActionTarget tAction = (ActionTarget) tEditor.getActionHandler();

				tAction.setActionSetting(tEditor);
			}
		}
		else if (panel != null && panel.getEditMode() == 3) {
			TextEditor tEditor = panel.getEditorView();

			if (tEditor != null) {
				ActionTarget tAction = (ActionTarget) tEditor.getActionHandler();

				tAction.setActionSetting(tEditor);
			}
		}
		else if (chart != null) {
			// Chart case, reached only when the first group of the dialog condition failed and a
			// chart with no active range was found.
			TextEditor tEditor = panel.getEditorView();
			if (tEditor != null) {

				ActionTarget tAction = (ActionTarget) tEditor.getActionHandler();

				tAction.setActionSetting(tEditor);
			}
		}
		else {
			// Fallback: the editor of the shape view's edited object handles the action setting.
			TextEditor ce = (TextEditor) mainControl.getShapeMediator().getView().getEditor();
			if (ce != null) {
				ActionTarget ca = (ActionTarget) ce.getActionHandler();
				ca.setActionSetting(ce);
			}
		}
	}

	/**
	 * Returns the object itself when it is not a group.
	 */
	private ISolidObject resolveSelectedObject(ISolidObject selectedObject) {
		if (!selectedObject.isGroup())
			return selectedObject;

		ShapeController controller = (ShapeController) mainControl.getShapeMediator();
		// For a group, the selection cursor's secondary object wins over child selection flags.
		ShapeCursor cursor = controller.getSelectionModel().getCursor();
		if (cursor != null) {
			ISolidObject secondaryObject = cursor.getSecondaryObject();
			if (secondaryObject != null)
				return secondaryObject;
		}

		// Next comes the first child whose selected flag is set.
		ISolidObject[] children = selectedObject.getObjects();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isSelected())
				return children[i];
		}

		// No selected child: the group itself is used.
		return selectedObject;
	}

	public void onEmptyAction() {
	}

	/**
	 * Each applyPresetN checks the application type, calls onPresetSelected with N and records N
	 * through its matching SlideDao method.
	 */
	public void applyPreset1() {

		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(1);

		SlideDao.recordPreset1();
	}

	public void applyPreset2() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(2);

		SlideDao.recordPreset2();
	}

	public void applyPreset3() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(3);

		SlideDao.recordPreset3();
	}

	public void applyPreset4() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(4);

		SlideDao.recordPreset4();
	}

	public void applyPreset5() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(5);

		SlideDao.recordPreset5();
	}

	public void applyPreset6() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(6);

		SlideDao.recordPreset6();
	}

	public void applyPreset7() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(7);

		SlideDao.recordPreset7();
	}

	public void applyPreset8() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(8);

		SlideDao.recordPreset8();
	}

	public void applyPreset9() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(9);

		SlideDao.recordPreset9();
	}

	public void applyPreset10() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(10);

		SlideDao.recordPreset10();
	}

	public void applyPreset12() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(12);

		SlideDao.recordPreset12();
	}

	public void applyPreset13() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(13);

		SlideDao.recordPreset13();
	}

	public void applyPreset14() {
		if (mainControl.getAppType() != 2)
			return;

		onPresetSelected(14);

		SlideDao.recordPreset14();
	}

	/**
	 * The body is empty, so the preset handlers currently only do the type check and the SlideDao
	 * record.
	 */
	public void onPresetSelected(int index) {

	}

	/**
	 * 应用动画效果
	 * 
	 * @param code
	 *            int
	 */
	private void applyAnimationEffect(int code) {

		// Either applies or opens a custom-animation effect for code values 1-155, or toggles the
		// custom animation pane when there is nothing on the slide to animate.
		if (mainControl.getAppType() != 2)
			return;

		SlideEditorPanel slider = (SlideEditorPanel) mainControl.getActiveEditor();

		if (slider == null)
			return;

		// The caret is hidden while animation commands run. It is shown again only in the
		// pane-toggle branch.
		slider.getEditorView().getCaret().setVisibleFlag(false);

		DocumentModel document = (DocumentModel) slider.getMediator().getModel();
		if (document != null) {
			SheetModel toSet = document.getCurrentPage();
			if (toSet != null && toSet.getChildCount() > 0) {

				// Text and shape edit modes (1, 2, 3) are left before the effect is applied, and
				// chart edit modes 5 and 6 leave through exitChartEdit.
				if (slider.getEditMode() == 2
						|| slider.getEditMode() == 1
						|| slider.getEditMode() == 3) {
					slider.exitEdit();
				}

				// 图表内的应用动画
				else if (slider.getEditMode() == 5
						|| slider.getEditMode() == 6) {
					slider.exitChartEdit(slider.getEditMode());
				}
				else if (slider.getEditMode() == 9
						|| slider.getEditMode() == 4) {
					// In modes 9 and 4 the command is ignored, and the pane is not toggled either.
					return;
				}
				// Codes 1-155 go to openEffectPicker. Other codes, or a page with no children,
				// fall through to the pane toggle.
				if (code > 0 && code < 156) {

					openEffectPicker(code);
					ISolidObject[] os = null;
					CustomAnimationPane panel = getAnimationPane(mainControl);
					// With nothing selected on the slide, the pane's list is set to its
					// no-selection state, and the objects it returns are used for the ribbon
					// instead of the empty selection.
					if (slider.getMediator().getSelectedObjects() == null && panel != null)
						os = panel.setListStateNoChooseObj();// 将状态（ETPAnimationList）设为"没有选中"
					if (os != null && os.length > 0)
						RibbonController.updateRibbonState(document, os);
					else
						RibbonController.updateRibbonState(document, slider.getMediator().getSelectedObjects());
					if (panel != null)
						panel.setSelectedState();

					// After a delete (code 1) the selected flag of action 263 is turned on, but
					// only when the pane returned objects.
					if (code == 1 && os != null)
						mainControl.getActionManager().setSelectedFlag(263, true);
					return;
				}
			}
		}

		// Toggle: if panel 516 is already shown on the left, it is hidden and action 63 is
		// cleared. Otherwise it is shown and the caret is made visible again.
		if (mainControl.paneShown && mainControl.navPanel.hasPanel(516)) {// 该功能已经打开
			mainControl.getActionManager().setSelectedFlag(63, false);
			mainControl.navPanel.showLeft(-1, false);
		}
		else {
			mainControl.navPanel.showLeft(516, true);
			slider.getEditorView().getCaret().setVisibleFlag(true);
		}
	}

	// 打开应用动画窗口，并根据code选取动画效果
	private void openEffectPicker(int code) {

		// code 1 deletes the selected animation. Codes above 100 add an effect and the others
		// change the current one. The reduced code chooses a picker dialog (52-55), motion path
		// drawing (51) or a row of effectTable.
		SlideEditorPanel slideEditor = (SlideEditorPanel) mainControl.getActiveEditor();

		CustomAnimationPane customAnimationPane = getAnimationPane(mainControl);

		// Delete needs no effect lookup, so it returns at once.
		if (code == 1) {// 删除
			customAnimationPane.delAction();
			return;
		}

		// 大于100表示添加效果，否则为更改效果
		boolean again = false;
		// Add codes drop 100 and change codes drop 1. For example 103 becomes 3 with again = true,
		// and 16 becomes 15 with again = false.
		if (code > 100) {
			again = true;
			code -= 100;
		}
		else {
			code--;
		}
		// Codes 52-54 open the full picker for effect types 0, 1 and 2, titled for change or add.
		// The dialog is compact only when changing.
		if (code == 52) {
			AnimationPickerDialog dialog = new AnimationPickerDialog(slideEditor.getApp().getFrame(), true,
					(!again) ? "更改进入效果" : "添加进入效果", 0, customAnimationPane,
					customAnimationPane.getHashMenu(0));
			dialog.setCompact(!again);

			customAnimationPane.setSonDialog(dialog);
			customAnimationPane.setDialogShow(true);
			dialog.show();
			return;
		}
		if (code == 53) {
			AnimationPickerDialog dialog = new AnimationPickerDialog(slideEditor.getApp().getFrame(), true,
					(!again) ? "更改强调效果" : "添加强调效果", 1, customAnimationPane,
					customAnimationPane.getHashMenu(1));
			dialog.setCompact(!again);

			customAnimationPane.setSonDialog(dialog);
			customAnimationPane.setDialogShow(true);
			dialog.show();
			return;
		}
		if (code == 54) {
			AnimationPickerDialog dialog = new AnimationPickerDialog(slideEditor.getApp().getFrame(), true,
					(!again) ? "更改退出效果" : "添加退出效果", 2, customAnimationPane,
					customAnimationPane.getHashMenu(2));
			dialog.setCompact(!again);

			customAnimationPane.setSonDialog(dialog);
			customAnimationPane.setDialogShow(true);
			dialog.show();
			return;
		}
		// Code 55 opens the type 3 picker with no menu map.
		if (code == 55) {
			AnimationPickerDialog dialog = new AnimationPickerDialog(slideEditor.getApp().getFrame(), true,
					(!again) ? "更改动作路径" : "添加动作路径", 3, customAnimationPane, null);
			dialog.setCompact(!again);

			customAnimationPane.setSonDialog(dialog);
			customAnimationPane.setDialogShow(true);
			dialog.show();
			return;
		}

		// The reduced code gives the effect type. 1-13 is type 0, 14-32 type 1, 33-45 type 2 and
		// 46 upward type 3, which matches the row groups of effectTable once shifted by one.
		int type;
		if (code >= 46)
			type = 3;
		else if (code >= 33)
			type = 2;
		else if (code >= 14)
			type = 1;
		else
			type = 0;

		// Code 51 puts the mediator into draw mode 3 so the user draws a custom path, and the add
		// flag says whether it is added or replaces the current one.
		if (code == 51) {
			EditMediator mediator = ((EditMediator) slideEditor.getMediator());
			mediator.setDrawObject(mediator.getDrawObject());
			mediator.setDrawMode(3);
			mediator.setAddMode(again);
			return;
		}

		// The table row is code - 1. For example code 15 reads row 14, {24, 1}, so index 24 is
		// used as an emphasis effect.
		int index = lookupEffectIndex(type, code - 1, 0);

		// The effect code then indexes both the icon set and the name array of its type. For
		// example add code 103 gives row 2, effect code 3, and entranceNames[3].
		ImageIcon im = CustomAnimationPane.getImageIcon(type, index);
		String label = "";
		switch (type) {
			case 0:
				label = Commands.entranceNames[index];
				break;
			case 1:
				label = Commands.emphasisNames[index];
				break;
			case 2:
				label = Commands.exitNames[index];
				break;
			case 3:
				label = Commands.pathNames[index];
				break;
			default:
				break;
		}

		EditMediator mediator = (EditMediator) slideEditor.getMediator();
		// Text editing in the pane is stopped when the only selected object is a chart.
		if (mediator != null && mediator.getSelectedObjects() != null && mediator.getSelectedObjects().length == 1
				&& mediator.getSelectedObjects()[0].isChartType()) {
			customAnimationPane.stopTextEdit();
		}

		// Auto-preview (view mode 6) runs only when setStateData returns false and auto-preview is
		// on.
		if (!customAnimationPane.setStateData(type, im, label, index, !again) && PlaySettings.isAutoPreview()) {
			slideEditor.getInputHandler().setViewMode(6);
		}
	}

	/**
	 * 根据动画效果类型(type)和下标(index)查表
	 * 
	 * @param type
	 *            int
	 * @param index
	 *            int
	 * @param flags
	 *            int 0返回表中第index项的效果代码 其它 返回与type和index匹配的表项下标
	 * @return int 找不到时返回-2
	 */
	public static int lookupEffectIndex(int type, int index, int flags) {
		// flags 0 is a forward lookup that returns the effect code of row index and ignores type.
		// An index outside 0-50 throws.
		if (flags == 0)
			return ((int[]) effectTable[index])[0];

		// Any other flags value is a reverse lookup: the first row whose type and effect code
		// match type and index. For example type 1 with code 24 returns 14.
		for (int j = 0; j < effectTable.length; j++) {
			int[] eff = (int[]) effectTable[j];
			if (type == eff[1]) {
				if (index == eff[0])
					return j;
			}
		}
		// -2 means no row has that type and code pair.
		return -2;
	}

	public static CustomAnimationPane getAnimationPane(AppContext2 control) {
		// Task panel 516 is created on first use and registered through hasBeenAdded. Later calls
		// return the same instance.
		ITaskPanel panel = control.getTaskPaneManager().getTaskPanel(516);
		if (panel == null) {
			panel = new CustomAnimationPane(control);
			panel.hasBeenAdded();
			// Action 787's selected flag mirrors whether the manager now holds panel 516.
			control.getActionManager().setSelectedFlag(787, control.getTaskPaneManager().hasPanel(516));
		}
		return (CustomAnimationPane) panel;
	}

	private void openAnimationOptions(int code) {
		// Option dialog codes start at 1 here but at 0 in the pane, hence the minus one.
		getAnimationPane(mainControl).openOptionDialog(code - 1);
	}

	/**
	 * 处理切换效果属性事件
	 * 
	 * @param property
	 *            int
	 * @param value
	 *            int
	 * @param item
	 *            EMenuItem
	 */
	public void handleAnimationProperty(int property, int value, EMenuItem item) {
		// property 100 toggles the timing pane, 0-58 sets a slide transition, 63 applies the
		// current page's settings to all slides, 62 changes the duration and 61 changes the sound.
		if (mainControl.getAppType() != 2)
			return;
		SlideEditorPanel slider = (SlideEditorPanel) mainControl.getActiveEditor();
		DocumentModel document = slider.getDocument();
		// If panel 517 is already shown it is hidden. Otherwise it replaces the selected panel of
		// the first slot, or opens on the left when there are no slots.
		if (property == 100) {
			if (mainControl.paneShown && mainControl.navPanel.hasPanel(517))// 该功能已经打开
			{
				mainControl.navPanel.showLeft(-1, false);
				return;
			}
			DockedTaskPanel[] set = mainControl.navPanel.getSlots();
			if (set == null || set.length <= 0) {
				mainControl.navPanel.showLeft(517, true);
			} else {
				mainControl.navPanel.replacePanel(set[0].selectedIndex, 517);
			}
			return;
		}

		// blno marks the changes that may start an auto-preview afterwards.
		boolean blno = false;

		SheetModel toSet = document.getCurrentPage();
		SheetModel[] sets = document.getSelectedSheets();

		// allNone stays true only when every non-null selected sheet already has this transition
		// and colour opacity 0. In that case nothing is applied and no refresh follows.
		boolean allNone = true;

		// Transition codes 0-58. Sheets with a range larger than 1 are narrowed with setRange(1,
		// -1) before code -651 applies the transition to the selection.
		if (property >= 0 && property < 59) {// 切换效果
			if (sets != null) {
				for (int i = 0; i < sets.length; i++) {
					if (sets[i] != null) {
						if (property != sets[i].getTransition() || sets[i].getColorOpacity() != 0)
							allNone = false;
					}
				}
				if (!allNone) {
					for (int i = 0; i < sets.length; i++) {
						if (sets[i].getRangeSize() > 1) {
							sets[i].setRange(1, -1);
						}
					}
					slider.getInputHandler().applyPropertyToSelection(-651, property);
				}
			}
			else {
				// Without a sheet selection only the current page is checked and changed.
				if (property != toSet.getTransition()) {
					if (toSet.getRangeSize() > 1) {
						toSet.setRange(1, -1);
					}
					slider.getInputHandler().applyPropertyToSelection(-651, property);
				}
			}
			blno = true;
		}
		else if (property == 63) {// 应用到全部
			// FrameSettings built from the current page are applied to every slide. The sorter is
			// repainted when the view mode is 3.
			slider.getInputHandler().applyPaneSettingsToScope(new FrameSettings(toSet),
					ApplyScope.All);
			if (document.getViewMode() == 3) {
				slider.getSorterView().repaint();
			}
		}
		else if (property == 62) {// 持续时间
			// Arrow keys step the duration in 0.25 s steps through stepDuration. Any other value
			// reads the typed text from the menu item.
			int d = toSet.getDuration();
			if (value == KeyEvent.VK_UP) {
				d = stepDuration(d, value);
			}
			else if (value == KeyEvent.VK_DOWN) {
				d = stepDuration(d, value);
			}
			else {
				// The typed text is seconds. Parsing multiplies by 1000 and clamps to 10-59000 ms,
				// so "1.5" gives 1500 and "0.005" gives 10. If parsing throws, the old duration
				// stays.
				String dur = String.valueOf(((float) d / 1000));
				try {
					dur = MathText.normalizeNumber((String) item.getProperty(7));
					int parsed = ((int) (Float.parseFloat(dur) * 1000));
					d = ((parsed <= 10) ? 10 : parsed);
					d = ((d > 59000) ? 59000 : d);
				}
				catch (Exception eex) {
				}
			}

			// Code -650 is applied only when the duration differs from the current page's. The
			// slide event 113 that follows is sent in either case.
			if (d != document.getCurrentPage().getDuration()) {
				if (toSet.getRangeSize() > 1) {
					toSet.setRange(1, -1);
				}
				slider.getInputHandler().applyPropertyToSelection(-650, d);
			}
			document.setActionSink(new SlideEvent(document, 113));
		}
		else if (property == 61) {// 应用声音事件
			// Sound changes go to the timing pane, which is created if needed.
			SlideEffectPanel timing = getTimingPane();
			timing.handleSoundChange(value, (EComboItem) item);
			blno = true;
		}

		// The active renderer is refreshed after anything except a transition that needed no
		// change. The sorter thumbnails are also refreshed in view mode 3.
		if (!(allNone && property < 59)) {
			PageRenderer ppp = slider.getChartEditor();
			if (ppp != null && ppp.isActive()) {
				ppp.refresh();

				if (document.getViewMode() == 3)
					slider.getSorterView().refreshThumbnails();
			}
		}

		// Auto-preview (view mode 5) follows a transition or sound change when the current page
		// has a transition above 0.
		if (property != 62 && blno) {
			if (PlaySettings.isAutoPreview() && toSet != null && toSet.getTransition() > 0) {
				slider.getInputHandler().setViewMode(5);
			}
		}

	}

	/**
	 * Passing -1 as value2 keeps the 10 ms floor in snapDuration for slide durations.
	 */
	private int stepDuration(int d, int dir) {
		return snapDuration(d, dir, -1);
	}

	// 按0.25秒的步长调整时间（毫秒）
	private int snapDuration(int duration, int value, int value2) {
		// Moves a millisecond value to the next or previous multiple of 250 from its place within
		// the second. Keys other than up and down return it unchanged.
		int seconds = duration / 1000;
		int ms = duration % 1000;

		if (value == KeyEvent.VK_UP) {

			// Up returns 0 when action 1020 has no property 7.
			if (mainControl.getActionManager().getProperty(1020, 7) == null) {
				return 0;
			}
			else {
				// Up goes to the next quarter. For example 1300 gives 1500, 1000 gives 1250 and
				// 1800 gives 2000. The result is capped at 59000.
				if (ms >= 0 && ms < 250) {
					duration = seconds * 1000 + 250;
				}
				else if (ms >= 250 && ms < 500) {
					duration = seconds * 1000 + 500;
				}
				else if (ms >= 500 && ms < 750) {
					duration = seconds * 1000 + 750;
				}
				else if (ms >= 750) {
					duration = seconds * 1000 + 1000;
				}
				duration = (duration > 59000) ? 59000 : duration;
			}
		}
		else if (value == KeyEvent.VK_DOWN) {
			// Down goes to the previous quarter. For example 1300 gives 1250, 1250 gives 1000 and
			// 1000 gives 750, because ms 0 drops below the whole second.
			if (ms == 0) {
				duration = seconds * 1000 - 250;
			}
			else if (ms > 0 && ms <= 250) {
				duration = seconds * 1000;
			}
			else if (ms > 250 && ms <= 500) {
				duration = seconds * 1000 + 250;
			}
			else if (ms > 500 && ms <= 750) {
				duration = seconds * 1000 + 500;
			}
			else if (ms > 750) {
				duration = seconds * 1000 + 750;
			}
			// The floor of 10 ms holds except for delays (value2 1020). For those, 250 steps down
			// to 0.
			if (value2 != 1020 && duration <= 10) {
				duration = 10;
			}
		}
		return duration;
	}

	// 获取计时面板
	private SlideEffectPanel getTimingPane() {
		// Timing pane 517 is created on first use and registered, like getAnimationPane but
		// without a flag update.
		ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(517);
		if (panel == null) {
			panel = new SlideEffectPanel(mainControl);
			panel.hasBeenAdded();
		}
		return (SlideEffectPanel) panel;
	}

	/**
	 * Clears the editor's selection with no application type check.
	 */
	public void clearSelection() {
		((SlideEditorPanel) mainControl.getActiveEditor()).getInputHandler().clearSelection();
	}

	/**
	 * enterNormalView and enterSlideView both switch to show mode 5.
	 */
	public void enterNormalView() {
		if (mainControl.getAppType() != 2)
			return;

		((SlideEditorPanel) mainControl.getActiveEditor()).showMode(5);
	}

	public void enterSlideView() {
		if (mainControl.getAppType() != 2)
			return;

		((SlideEditorPanel) mainControl.getActiveEditor()).showMode(5);
	}

	/**
	 * Handout view is show mode 7 and notes view is show mode 8.
	 */
	public void enterHandoutView() {
		if (mainControl.getAppType() != 2)
			return;

		((SlideEditorPanel) mainControl.getActiveEditor()).showMode(7);
	}

	public void enterNotesView() {
		if (mainControl.getAppType() != 2)
			return;

		((SlideEditorPanel) mainControl.getActiveEditor()).showMode(8);
	}

	// 打开自定义放映对话框
	public void openSlideDialog() {
		if (mainControl.getAppType() != 2)
			return;

		// The dialog is modal and is built for the active slide editor.
		new CustomShowDialog(mainControl.getFrame(), true, (SlideEditorPanel) mainControl.getActiveEditor());
	}

	public void setBackgroundStyle(int subMsg) {
		if (mainControl.getAppType() != 2)
			return;

		// Sets background mode subMsg on every text shape of every slide and on the document, then
		// redraws views and caches. A smart-graphic edit in progress is closed first and reopened
		// at the same caret position.
		SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
		DocumentModel model = editor.getDocument();
		ShapeView sv = mainControl.getShapeMediator().getView();

		ISolidObject so = null;

		if (sv != null)
			so = sv.getEditObject();

		long uoid = -1;
		TextEditor te = null;

		// 关闭智能图形编辑状态
		if (so != null && so.isJalsaLio()) {
			// The caret position is saved before the edit stops so it can be restored at the end.
			// uoid stays -1 when no such edit was open.
			te = ((JalsaLioData) so.getDataByPointer()).activeEditor();
			uoid = te.getCaret().getDot();
			sv.stopEdit(so);
		}

		// 设置幻灯片内每个图形的背景
		for (int i = 0; i < model.getSlideCount(); i++) {
			// Type 14 objects with EditController data only have their layout marked changed.
			// Objects with text content get the new mode on their text frame, or on the default
			// frame when there is none.
			ISolidObject[] children = model
					.getSlide(i).getChildren();

			if (children != null) {
				for (int j = 0; j < children.length; j++) {
					if (children[j] instanceof ISolidObject) {
						if (((ISolidObject) children[j]).getObjectType() == 14) {
							SolidContentInterface soi = ((ISolidObject) children[j]).getDataByPointer();
							if (soi instanceof EditController) {
								((EditController) soi).getLayout().setChanged(true);
							}
						}

						if (((ISolidObject) children[j]).getDataByPointer() instanceof TextContent) {
							TextFrame tFrame = null;
							TextContent tc = (TextContent) ((ISolidObject) children[j]).getDataByPointer();

							tFrame = tc.getTextFrame();
							if (tFrame != null) {
								tFrame.setBackgroundMode(subMsg);
							}
							else {
								tc.getDefaultFrame().setBackgroundMode(subMsg);
							}
						}
					}
				}
			}
		}

		// Modes 0, 1 and 2 also set the document's mode and redraw the editor background when a
		// shape view exists. The cast in each test only checks sv for null.
		if (subMsg == 0) {
			model.setBackgroundMode(0);
			if ((ShapeEditView) sv != null) {
				((ShapeEditView) sv).setChanged(true);
				mainControl.getShapeMediator().changeEditorBackground();
			}

		}
		else if (subMsg == 1) {
			model.setBackgroundMode(1);
			if ((ShapeEditView) sv != null) {
				((ShapeEditView) sv).setChanged(true);
				mainControl.getShapeMediator().changeEditorBackground();
			}

		}
		else if (subMsg == 2) {
			model.setBackgroundMode(2);
			if ((ShapeEditView) sv != null) {
				((ShapeEditView) sv).setChanged(true);
				mainControl.getShapeMediator().changeEditorBackground();
			}
		}

		// View mode 3 rebuilds the sorter view. View mode 5 invalidates and repaints the slide
		// panel's sorter.
		int viewMode = model.getViewMode();

		if (viewMode == 3) {
			editor.getSorterView().rebuild();
		}
		else if (viewMode == 5) {
			if (editor.getSlidePanel() != null) {

				SlideSorterPanel2 sorter = editor.getSlidePanel().getSorter();

				if (sorter != null) {
					sorter.setCacheValid(false);

					sorter.repaint();
				}
			}
		}

		// The shape effects cache is reset so shapes are redrawn with the new background.
		ShapeEffects.resetCache();

		if (editor.getNormalPanel() != null) {

			// The normal panel's selected range also drops its cache and repaints.
			SlideSorterPanel2 hander = editor.getNormalPanel().selectSelectedRange();

			if (hander != null) {
				hander.setCacheValid(false);

				hander.repaint();

			}
		}

		// The mode is ORed into the view-state flags shifted by 8. For example subMsg 2 sets
		// 0x200.
		mainControl.getViewState().setFlags(mainControl.getViewState().flags | (subMsg << 8));

		// 进入智能图形编辑状态
		if (uoid != -1) {
			// Reselects the smart graphic, restarts its edit and restores the caret saved above.
			mainControl.getShapeMediator().select(so, true, false, false);
			sv.beginEdit(so);
			te.getCaret().setPosition(uoid);
		}
		// The chosen mode is recorded whether or not any shape changed.
		SlideDao.recordBackground(subMsg);
	}

	@Override
	public boolean perform(int msgIndex, int commandCode, EMenuItem item, int subMsg, int subMsg1) {

		// Called before each dispatch. Unknown message codes return false and every handled code
		// returns true.
		AnimationUtils.handleAnimationEvent(mainControl);

		switch (msgIndex) {
			// Message 60 starts the show: a running show is reset first, then the method waits for
			// any document open in progress.
			case 60: {
				SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveEditor();
				DocumentModel model = panel.getDocument();

				if (panel.isRunning()) {
					panel.getSlideShowController().reset();
					panel.setRunning(false);
				}

				// 等待文档打开结束
				while (DocumentFileHandler.preOpenStat > -1) {
					// Polls every 50 ms until preOpenStat is -1, which downloadTemplate sets when
					// it finishes. Interrupts are ignored and the loop keeps waiting.
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
					}
				}

				// With no slides, the warning and the close of the system context happen only when
				// runMode is negative.
				if (model.getSlideCount() == 0) {

					if (mainControl.runMode < 0) {
						MessageBox.show("w10720");
						model.getSystemContext().close();
					}
					return true;
				}
				// subMsg 2 starts the show from the current slide instead of the first one.
				if (subMsg == 2) {
					panel.setStartFromCurrent(true);
				}
				panel.showMode(3);
				return true;
			}
			case 258:
				startPresentation();
				return true;

			case 259:
				switchToNormalView();
				return true;

			case 260:
				applyMediaOption(subMsg, subMsg1);
				return true;

			case 261:
				applyHyperlinkAction();
				return true;

			// subMsg 200 opens the layout dialog. subMsg 1000 and up picks palette subMsg - 1000,
			// and 1 to 999 picks palette subMsg - 1. Zero or less shows panel 515.
			case 262:
				if (subMsg == 200)
				{
					SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
					ITaskPanel panel13 = mainControl.getTaskPaneManager().getTaskPanel(514);
					new LayoutDialog(editor.getApp().getFrame(), editor.getDocument(), panel13);
				}
				else if (subMsg >= 1000)
				{
					SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
					// For example 1003 and 4 both choose palette 3 of the current page, applied to
					// the master scope.
					int it = subMsg - 1000;

					SheetModel toSet = editor.getDocument().getCurrentPage();

					if (toSet != null) {
						ColorPalette[] cps = toSet.getPalettes();

						ApplyScope ls = ApplyScope.Master;

						// subMsg1 encodes the live preview. A negative value only ends the
						// preview and applies nothing. Bit 0x40000000 turns the preview on and applies
						// with recording off, saving and restoring the selection around the apply
						// and then restoring the previous recording flag. Bit 0x20000000 ends
						// the preview and then applies. The tests run in this order, so a value with
						// bit 31 set always counts as negative, and 0x40000000 wins over
						// 0x20000000.
						if (subMsg1 < 0) {
							editor.getSlideShowController().reset();
							editor.setRunning(false);
						}
						else if ((subMsg1 & 0x40000000) != 0) {
							editor.setRunning(true);

							boolean mdu = mainControl.isRecording();
							mainControl.setRecording(false);

							ArrayList shapes = ShapeUtil.collectSelectionLists(mainControl, false);

							editor.getInputHandler().applyColorScheme(cps[it], ls);

							ShapeUtil.restoreSelection(shapes);
							mainControl.setRecording(mdu);

						}
						else if ((subMsg1 & 0x20000000) != 0) {
							editor.getSlideShowController().reset();
							editor.setRunning(false);

							editor.getInputHandler().applyColorScheme(cps[it], ls);

							mainControl.getActionManager().setProperty(296, -3, -1, null);
						}
						else {
							editor.getInputHandler().applyColorScheme(cps[it], ls);

							mainControl.getActionManager().setProperty(296, -3, -1, null);
						}
					}
				}
				else if (subMsg > 0) {

					SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
					// Same subMsg1 preview handling as the 1000-and-up branch, with a one-based
					// palette index.
					int it = subMsg - 1;

					SheetModel toSet = editor.getDocument().getCurrentPage();

					if (toSet != null) {
						ColorPalette[] cps = toSet.getPalettes();

						ApplyScope ls = ApplyScope.Master;

						if (subMsg1 < 0) {
							editor.getSlideShowController().reset();
							editor.setRunning(false);
						}
						else if ((subMsg1 & 0x40000000) != 0) {
							editor.setRunning(true);

							boolean mdu = mainControl.isRecording();
							mainControl.setRecording(false);

							ArrayList shapes = ShapeUtil.collectSelectionLists(mainControl, false);

							editor.getInputHandler().applyColorScheme(cps[it], ls);

							ShapeUtil.restoreSelection(shapes);

							mainControl.setRecording(mdu);

						}
						else if ((subMsg1 & 0x20000000) != 0) {
							editor.getSlideShowController().reset();
							editor.setRunning(false);

							editor.getInputHandler().applyColorScheme(cps[it], ls);

							mainControl.getActionManager().setProperty(296, -3, -1, null);
						}
						else {
							editor.getInputHandler().applyColorScheme(cps[it], ls);

							mainControl.getActionManager().setProperty(296, -3, -1, null);
						}
					}
				}
				else {
					// subMsg 0 or less only shows panel 515 on the left.
					mainControl.navPanel.showLeft(515, true);
				}

				return true;

			// Four message codes share the animation effect handler, with subMsg as the effect
			// code.
			case 263:
			case 771:
			case 787:
			case 811:
				applyAnimationEffect(subMsg);
				return true;

			case 264:
				handleAnimationProperty(subMsg, subMsg1, item);
				return true;

			case 265:
				clearSelection();
				// Action 265's selected flag is set when subMsg1 is non-zero.
				mainControl.getActionManager().setSelectedFlag(265, subMsg1 != 0);
				return true;

			case 266:
				applyMotionPath(subMsg);
				return true;

			case 267:
				((SlideEditorPanel) mainControl.getActiveEditor()).showMode(5);
				return true;

			case 268:
				((SlideEditorPanel) mainControl.getActiveEditor()).showMode(7);
				return true;

			case 269:
				((SlideEditorPanel) mainControl.getActiveEditor()).showMode(8);
				return true;

			// All four background codes use the same handler and then sync the selected index of
			// actions 270, 271 and 272 to subMsg.
			case 270:
			case 271:
			case 272:
			case 512: {
				setBackgroundStyle(subMsg);
				mainControl.getActionManager().setSelectedIndex(270, subMsg);
				mainControl.getActionManager().setSelectedIndex(271, subMsg);
				mainControl.getActionManager().setSelectedIndex(272, subMsg);
				return true;
			}

			case 772:
				openAnimationOptions(subMsg);
				return true;

			case 776:
				setShowOption(subMsg, subMsg1);
				return true;

			// Slide advance settings: 64 advances on click, 65 after a time and 66 edits the
			// advance time. subMsg1 == 1 is the on/off value for 64 and 65.
			case 785: {
				SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
				DocumentModel model = editor.getDocument();
				if (model.getSlideCount() == 0) {
					return true;
				}
				SheetModel[] sheets;
				// Outside view mode 5 every sheet is used, and in view mode 5 the sorter's sheets.
				if (model.getViewMode() != 5) {
					sheets = model.getAllSheets();
				}
				else {
					sheets = model.getSorterSheets();
				}
				int changed = 0;
				if (subMsg == 64) {
					SlideEffectPanel.applyOnClick(sheets, model, subMsg1 == 1);
				}
				else if (subMsg == 65) {
					SlideEffectPanel.applyAfterTime(sheets, model, subMsg1 == 1);
				}
				else if (subMsg == 66) {
					SlideEffectPanel timing = getTimingPane();
					// The typed time defaults to "00:00:00" when the menu item has none.
					String property = (String) item.getProperty(7);
					if (property == null) {
						property = "00:00:00";
					}
					// Up adds 1000 to the parsed time and formats it in whole seconds.
					if (subMsg1 == KeyEvent.VK_UP) {
						property = RibbonController.formatSeconds((MathText.parseTime(property) + 1000) / 1000);
					}
					else if (subMsg1 == KeyEvent.VK_DOWN) {
						// Down takes off 1000 and keeps the old text if the result would be
						// negative, so the time never goes below zero.
						int time = MathText.parseTime(property) - 1000;
						if (time >= 0) {
							property = RibbonController.formatSeconds(time / 1000);
						}
					}
					timing.setAdvanceTime(property);
					RibbonController.refreshTimeline(model);
				}
				if (changed != 0 && PlaySettings.isAutoPreview()) {
					SheetModel sheet = model.getSlideSheet();
					if (sheet != null && sheet.getTransition() > 0) {
						editor.getInputHandler().setViewMode(5);
					}
				}
				return true;
			}

			case 786:
				// subMsg 57 stops any shape edit and enters view mode 4.
				if (subMsg == 57) {
					SlideEditorPanel editor0 = (SlideEditorPanel) mainControl.getActiveEditor();

					if (editor0 != null) {
						IShapeMediator editMediator = editor0.getMediator();

						if (editMediator != null) {
							ShapeView view = editMediator.getView();

							if (view != null && view.isEditing())
								view.stopEdit();
						}
						editor0.getInputHandler().enterViewMode(4, false);
					}
				}
				return true;

				// 设置纵横比
			case 871:
				setAspectRatio(subMsg);
				return true;
			// A wait cursor (3) is shown while the online template is fetched and applied, then
			// reset to 0.
			case 960:
				mainControl.cursorControl.setCursor(3);
				applyOnlineTemplate();

				mainControl.cursorControl.setCursor(0);
				return true;

			// Undoes a picture change and keeps picture-clip mode. The mode is flagged before the
			// undo and restored after the selection is synced, and a change event follows.
			case 1007: {
				SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
				int mode = editor.getEditMode();

				IShapeMediator editMediator = editor.getMediator();

				ShapeView view = editMediator != null ? editMediator.getView() : null;
				if (view != null && view.isPictureClip()) {
					view.setIsPCChange(true);
				}

				editor.getInputHandler().undoPicture();

				if (editMediator != null)
					editMediator.synchronizeState(editMediator.getSelectedObjects());

				if (view != null && view.isPCChange()) {
					view.setPictureClip(true);
					view.setIsPCChange(false);
					editMediator.fireChangeEvent(editMediator.getSelectedObjectsAndComment(2), true, -1);
				}

				// The edit mode read at the start is restored afterwards.
				editor.restoreEditMode(mode, true, true);

				return true;
			}
			case 1008: {
				// subMsg 0 repeats the last inserted object, whose stored index is one less than
				// its code.
				if (subMsg == 0)
					subMsg = (mainControl.getActionManager().getSelectedIndex(1008, -1) + 1);

				beginPlaceObject(subMsg);

				// The one-based code is saved as a zero-based selected index for the next repeat.
				mainControl.getActionManager().setSelectedIndex(1008, subMsg - 1);
				return true;
			}

			case 1014:
				if (subMsg == 0) {
					SlideEditorPanel editor1 = (SlideEditorPanel) mainControl.getActiveEditor();

					if (editor1 != null) {
						IShapeMediator editMediator = editor1.getMediator();

						if (editMediator != null) {
							ShapeView view = editMediator.getView();

							if (view != null && view.isEditing())
								view.stopEdit();
						}
						editor1.getInputHandler().setViewMode(5);
					}
				}
				return true;

			// 1020 sets the delay of the selected animations and 1019 sets their direction, with
			// subMsg1 as the value.
			case 1019:
			case 1020: {
				applyAnimationSetting(msgIndex, subMsg1, item);
				return true;
			}
			// 1022 and 1021 move the selected animation one way or the other.
			case 1021:
			case 1022: {
				moveAnimation(msgIndex);
				return true;
			}

			case 1082:
				beginAnimationEdit();
				return true;

			case 1092:
				setAutoStart(subMsg1);
				return true;

			case 1093:
				setMediaLoop(subMsg1);
				return true;

			// 1102 applies layout subMsg with preview flags subMsg1. 1103 passes layout -1 with
			// the same flags.
			case 1102:
				applySlideLayout(subMsg1, subMsg);
				return true;

			case 1103:
				applySlideLayout(subMsg1, -1);
				return true;

			default:
				return false;
		}
	}

	/**
	 * 设置动画效果的属性
	 * 
	 * @param fMsg
	 *            int 1020设置延迟时间，其它设置触发方式
	 */
	public void applyAnimationSetting(int fMsg, int sMsg, EMenuItem item) {

		// Changes every animation selected in the pane, setting the delay for fMsg 1020 or the
		// direction for any other value, and fires the changes as one compound undo edit.
		DocumentModel document = ((SlideEditorPanel) mainControl.getActiveEditor()).getDocument();
		CustomAnimationPane customAnimationPane = getAnimationPane(mainControl);
		ETPAnimationList list = customAnimationPane.getList();
		ISolidObject[] spo = getSelectedAnimationObjects(mainControl, document);
		Vector regenTargets = new Vector<>();
		CompoundEdit edit = new CompoundEdit();
		// Nothing is done when the pane's list has no selection.
		if (list.getSelectedIndex() == null)
			return;

		AnimationEffect[] items = new AnimationEffect[list.getSelectedIndex().length];
		for (int pp = 0; pp < list.getSelectedIndex().length; pp++) {
			int currIndex = list.getSelectedIndex()[pp];
			// Indices above 65535 hold the scheme number plus one in the high 16 bits and the
			// effect in the low 16. For example 131075 gives scheme 1, effect 3.
			if (currIndex > 65535) {
				int whichSchemeIt = (currIndex / 65536) - 1;
				items[pp] = document.getCurrentPage().getAnimationList().getEffect(whichSchemeIt, (short) currIndex);
			}
			else {
				items[pp] = customAnimationPane.getSelectedAnimation(list.getSelectedIndex()[pp]);
			}
		}
		// Delay values are seconds in the range 0-59.
		if (fMsg == 1020) {
			final float DELAY_MAX = 59.0f;
			final float DELAY_MIN = 0.0f;
			float newDelay = 0.0f;
			// With several items the start value is the first item's delay once any leading pair
			// matches. It stays 0 only when the first two differ.
			if (items.length > 1) {
				for (int pp = 1; pp < items.length; pp++) {
					if (items[pp].getDelay() == items[pp - 1].getDelay()) {
						newDelay = items[0].getDelay();
					}
					else {
						break;
					}
				}
			}
			else {
				newDelay = items[0].getDelay();
			}

			// Up steps by 0.25 s through snapDuration. Down steps only from 0.25 s or more, and
			// passing 1020 lets it reach 0.
			if (sMsg == KeyEvent.VK_UP) {
				newDelay = (float) snapDuration((int) (newDelay * 1000), sMsg, fMsg) / 1000;
			}
			else if (sMsg == KeyEvent.VK_DOWN) {
				if (newDelay >= 0.25f) {
					newDelay = (float) snapDuration((int) (newDelay * 1000), sMsg, fMsg) / 1000;
				}
			}
			else {
				// Typed text is rounded half up to two decimals and clamped to 0-59. For example
				// "1.234" gives 1.23 and "75" gives 59. If parsing throws, the start value is
				// kept.
				String delay = MathText.normalizeNumber(String.valueOf(item.getProperty(7)));
				try {
					float parsed = Float.parseFloat(MathText.normalizeNumber(delay));
					float rounded = new BigDecimal(parsed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					if (rounded < DELAY_MIN) {
						newDelay = DELAY_MIN;
					}
					else if (rounded > DELAY_MAX) {
						newDelay = DELAY_MAX;
					}
					else if (rounded != newDelay) {
						newDelay = rounded;
					}
				}
				catch (Exception eex) {
				}
			}
			// Every item is given the same delay. Each change records the old and new value under
			// field 11 before it is set.
			if (items.length > 1) {
				for (int pp = 0; pp < items.length; pp++) {
					AnimationEdit edt = new AnimationEdit(items[pp], document);
					edt.recordFloat(11, -1, items[pp].getDelay(), newDelay);
					edit.addEdit(edt);
					items[pp].setDelay(newDelay);
					regenTargets.add(items[pp]);
				}
			}
			else {
				AnimationEdit edt = new AnimationEdit(items[0], document);
				edt.recordFloat(11, -1, items[0].getDelay(), newDelay);
				edit.addEdit(edt);

				items[0].setDelay(newDelay);
				regenTargets.add(items[0]);

			}

		}
		else {
			// The direction path records field 2 with its old and new value, then sets subMsg1 on
			// every selected item.
			if (items.length > 1) {
				for (int ee = 0; ee < items.length; ee++) {
					AnimationEdit edt = new AnimationEdit(items[ee], document);
					edt.recordInt(2, -1, items[ee].getDirection(), sMsg);
					edit.addEdit(edt);

					items[ee].setDirection(sMsg);
					regenTargets.add(items[ee]);
				}
			}
			else {
				AnimationEdit edt = new AnimationEdit(items[0], document);
				edt.recordInt(2, -1, items[0].getDirection(), sMsg);
				edit.addEdit(edt);

				items[0].setDirection(sMsg);
				regenTargets.add(items[0]);

			}

		}

		// The pane list is rebuilt to the scheme's effect count and the ribbon follows the
		// selected objects, which were read before the change.
		customAnimationPane.resetList(document.getCurrentPage().getAnimationList().getScheme().getEffects().size());
		customAnimationPane.setSelectedState();
		RibbonController.updateRibbonState(document, spo);
		// One compound edit, so a single undo reverts all items.
		document.fireUndoableEditUpdate(edit, "动画设置");
	}

	public void moveAnimation(int fmsg) {

		// Moves the selected animation in the pane's order. 1022 passes false and any other code
		// passes true.
		SlideEditorPanel slider = (SlideEditorPanel) mainControl.getActiveEditor();
		DocumentModel document = slider.getDocument();
		getAnimationPane(mainControl);

		PageRenderer pr = slider.getChartEditor();
		// A showing renderer is refreshed and then dropped, so animationMove gets null instead.
		if (pr != null && pr.isShowing()) {
			pr.refresh();
			pr = null;
		}

		CustomAnimationPane pane = getAnimationPane(mainControl);
		if (fmsg == 1022) {
			pane.animationMove(pr, false);
		}
		else {
			pane.animationMove(pr, true);
		}

		// The ribbon is updated from the objects of the animations selected after the move.
		RibbonController.updateRibbonState(document, getSelectedAnimationObjects(mainControl, document));
	}

	/**
	 * 获取选中的动画对象
	 * 
	 * @param mc
	 *            AppContext2
	 * @param doc
	 *            DocumentModel
	 * @return ISolidObject[]
	 */
	public static ISolidObject[] getSelectedAnimationObjects(
			AppContext2 mc, DocumentModel doc) {
		// Returns the slide objects behind the pane's selected animations, in selection order, or
		// null when the list has no selection.
		CustomAnimationPane customAnimationPane = getAnimationPane(mc);
		ETPAnimationList list = customAnimationPane.getList();

		AnimationScheme scheme = customAnimationPane.getItem();
		int[] is = list.getSelectedIndex();
		if (is == null)
			return null;

		int num = is.length;

		ISolidObject[] items = new ISolidObject[num];

		for (int i = 0; i < num; i++) {
			AnimationEffect effect = customAnimationPane.getSelectedAnimation(is[i]);
			// Effects from other groups (index above 65535) give their object through getOrder2.
			// Main scheme effects use the scheme's object id for that index.
			if (is[i] > 65535) {// 其他动画层次组
				int order = effect.getOrder2();
				items[i] = doc.getCurrentPage().findChildById(order);
			}
			else {
				// Objects that findChildById cannot find leave a null entry in the array.
				items[i] = doc.getCurrentPage().findChildById(scheme.getObjectId(is[i]));
			}
		}

		return items;
	}

	public void applyOnlineTemplate() {

		// templateBusy is true for the whole download and apply. The finally block clears it on
		// every exit, including the early return.
		templateBusy = true;

		try {
			String templatePath = downloadTemplate();
			if (templatePath == null)
				return;

			File templateFile = new File(templatePath);
			SlideEditorPanel slider = (SlideEditorPanel) mainControl.getActiveEditor();

			// In view mode 5 the template goes to the selected slides, or to every slide when none
			// are selected. In other modes it is applied to the master scope.
			if (slider.getDocument().getViewMode() == 5) {
				if (slider.hasSelection())
					slider.getInputHandler().applyTemplateToSelection(templateFile);
				else
					slider.getInputHandler().applyTemplateToAll(templateFile);
			}
			else {
				slider.getInputHandler().applyTemplate(templateFile, ApplyScope.Master, false);// 应用主题模板
			}

		}
		finally {

			templateBusy = false;
		}

	}

	/**
	 * Shared flag that is true only while applyOnlineTemplate runs.
	 */
	public static boolean templateBusy = false;

	public String downloadTemplate() {

		// Picks a random template from the server query, downloads it into the onlinetemplate
		// folder under the user directory and returns the path of the .eit copy, or null on
		// failure.
		CurveConverter[] curveConverters = TemplateServer.getInstance(mainControl).query(2, "22", 0);

		int count = (curveConverters == null) ? 0 : curveConverters.length;

		if (count == 0) {
			MessageBox.show("w10308");
			return null;
		}
		// new Random().nextInt(count) picks any of the count results with equal chance.
		String id = curveConverters[new Random().nextInt(count)].getId();
		String url = TemplateServer.baseUrl + "/service/downloadTemplate.htm?id=" + id;

		FileSession session = null;

		// The folder is created if missing. Otherwise its current files are listed so they can be
		// cleared.
		File m = new File(BitFlags.getUserDir() + "onlinetemplate");
		File[] ff = null;

		if (!m.exists()) {
			m.mkdir();
		}
		else {
			ff = m.listFiles();
		}

		String path = m.getAbsolutePath() + File.separator + id + ".ppt";
		
		String pathC=m.getAbsolutePath() + File.separator + id + ".eit";

		// If the first entry returned by listFiles is already this id's .eit file, the method
		// draws again by calling itself.
		if (ff != null && ff.length > 0
				&& (id + ".eit").equals(ff[0].getName())) {
			return this.downloadTemplate();
		}

		// Every cached file is deleted, so the folder holds at most the current download.
		if (ff != null)
			for (File g : ff) {
				g.delete();
			}

		File downloadFile = null;
		Document2 document = null;

		boolean r = false;
		boolean delete = true;

		try {
			// The file is saved as id.ppt first and its format is detected from the content.
			if (DocumentFileKit.copyUrlToFile(url, path)) {
				downloadFile = new File(path);
				int type = DocumentFileKit.detectFileFormat(downloadFile);
				// Formats 2 and 3 are renamed straight to .eit and returned without being opened,
				// and delete is cleared so the finally block keeps the file.
				if(type==2||type==3){
					delete=false;
					downloadFile.renameTo(new File(pathC));
					return pathC;
				}
				// Other formats are opened and loaded. The document is prepared and attached to
				// the file manager, then saved as .eit with format 1.
				session = DocumentOpener.openFile(mainControl, type, downloadFile, null);

				if (session != null) {
					session.begin();
					session.load(mainControl, 1);

					document = session.getSessionInfo();

					if (document != null) {

						document.getHandler().prepare(document);

						mainControl.getFileManager().attachDocument(document, null);

					}

					session.finish();
					// 保存为eit文件
					if (document != null) {
						// r is true only when saving the .eit file succeeded. Any other outcome
						// returns null.
						r = document.getHandler().save(new File(pathC), document, 1);
					}
				}
			}

			// Any exception above also returns null.
			if (!r)
				return null;

			return pathC;
		}
		catch (Exception e) {
			return null;
		}
		finally {

			// The session is flushed and the opened document closed on every exit. The downloaded
			// .ppt is deleted only when a document was opened.
			if (session != null) {
				session.flushSession();
				session = null;
			}
			if (document != null) {
				try {
					mainControl.closeDocument(document, false, true);
					if (downloadFile != null && delete)
						downloadFile.delete();
					document = null;
				}
				catch (Exception e) {
				}
			}
			// Resetting preOpenStat to -1 ends the wait in the presentation command of perform.
			DocumentFileHandler.preOpenStat = -1;
		}
	}

	@Override
	public Object doSpecial(int message, int code, Object value) {
		// Message 60 prepares presentation mode 4 when there are slides, and 1008 refreshes. Both
		// return this, and any other message returns null.
		SlideEditorPanel slideEditor = (SlideEditorPanel) mainControl.getActiveEditor();
		AnimationUtils.handleAnimationEvent(mainControl);
		if (message == 60) {
			if (slideEditor.getDocument().getSlideCount() > 0) {
				slideEditor.preparePresentation(4);
			}
			return this;
		}
		else if (message == 1008)
		{

			refreshDocument();// 刷新

			return this;
		}

		return null;
	}

	public void refreshDocument() {

		// Marks a refresh as needed before the refresh runs.
		mainControl.setRefreshNeeded(true);
		mainControl.refresh();

	}

	public void beginPlaceObject(int code) {

		// Starts placing object code: insert mode 1, insert parameters {7, 7, 1000 + code} and a
		// crosshair cursor on the shape view.
		if (!mainControl.isEmbedded()) {
			mainControl.getHintBar().showHint(23, null);
		}

		mainControl.setInsertMode(1);
		boolean mdu=mainControl.isRecording();
		// When recording is on, the insert is recorded once through AutoLinkHelper. Recording is
		// then paused while the parameters and cursor are set and turned back on at the end.
		if(mdu){
			AutoLinkHelper.recordInsert(mainControl, code);
			mainControl.setRecording(false);
			
		}
		// For example code 3 gives insert parameters {7, 7, 1003}.
		mainControl.setInsertParams(new int[] { 7, 7, 1000 + code });
		mainControl.getShapeMediator().getView().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

		if (!mainControl.isEmbedded())
			mainControl.getSelectionState().selectButton = true;
		if(mdu){
			mainControl.setRecording(true);
		}

	}

	/**
	 * 应用动画路径
	 * 
	 * @param subMsg
	 *            int 0 打开自定义放映对话框，其它为自定义放映序号加100
	 */
	private void applyMotionPath(int subMsg) {
		// subMsg 0 opens the custom show dialog. Any other value plays the show at list position
		// subMsg - 100 in a new PageRenderer.
		SlideEditorPanel slider = (SlideEditorPanel) mainControl.getActiveEditor();

		if (subMsg == 0) {
			new CustomShowDialog(mainControl.getFrame(), true, slider);
			return;
		}

		IShapeMediator editMediator3 = slider.getMediator();

		// An edit in progress is stopped before the renderer is replaced.
		if(editMediator3.getView()!=null){
			editMediator3.getView().stopEdit();
		}
		int[] ids = null;
		DocumentModel document = slider.getDocument();
		// When no show is found at that position, ids stays null and the renderer is given null.
		Item item = document.getItemList().getItem(subMsg - 100);
		if (item != null) {
			ids = new int[item.getSlideCount()];
			if (ids.length > 0) {
				PresentationSlide[] slides = document.getSlides();
				int[] postions = item.getSlideIds();
				// Each stored slide id becomes the one-based position of that slide. For example
				// ids [42, 17] with slides ordered 17, 42 give [2, 1]. An id that is not found
				// leaves 0.
				for (int j = 0; j < ids.length; j++) {
					for (int i = 0; i < slides.length; i++) {
						if (postions[j] == (slides[i].getId())) {
							ids[j] = (i + 1);
							break;
						}

					}

				}

			}

		}
		// The new renderer is set on the editor before it receives the slide list.
		PageRenderer ppp = new PageRenderer(document, 0);
		slider.setChartEditor(ppp);
		ppp.setSlides(ids);
	}

	private void applySlideLayout(int flags, int layout) {
		// Here layout is the layout to apply and flags carries the preview bits.
		SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveEditor();
		// Same subMsg1 protocol as the palettes in perform(262): negative only ends the preview,
		// and 0x40000000 applies with recording off and the selection restored. Otherwise the
		// layout is applied and actions 296, 1132 and 832 are fired; 0x20000000 also ends the
		// preview first.
		if (flags < 0) {
			editor.getSlideShowController().reset();
			editor.setRunning(false);
		}
		else if ((flags & 0x40000000) != 0) {
			editor.setRunning(true);

			boolean mdu = mainControl.isRecording();
			mainControl.setRecording(false);

			ArrayList shapes = ShapeUtil.collectSelectionLists(mainControl, false);

			editor.getInputHandler().applyLayout(layout);

			ShapeUtil.restoreSelection(shapes);
			mainControl.setRecording(mdu);
		}
		else if ((flags & 0x20000000) != 0) {
			editor.getSlideShowController().reset();
			editor.setRunning(false);

			editor.getInputHandler().applyLayout(layout);

			mainControl.getActionManager().setProperty(296, -3, -1, null);
			mainControl.getActionManager().setProperty(1132, -3, -1, null);
			mainControl.getActionManager().setProperty(832, -3, -1, null);
		}
		else {
			editor.getInputHandler().applyLayout(layout);

			mainControl.getActionManager().setProperty(296, -3, -1, null);
			mainControl.getActionManager().setProperty(1132, -3, -1, null);
			mainControl.getActionManager().setProperty(832, -3, -1, null);
		}
	}

	public void beginAnimationEdit() {
		// Starts show mode 3 only when no renderer exists yet. When direction is 0 the new
		// renderer is set to come in from the left.
		SlideEditorPanel slide = (SlideEditorPanel) mainControl.getActiveEditor();
		if (slide.getChartEditor() == null) {
			int direction = slide.getDocument().getDirection();
			slide.showMode(3);
			if (slide.getChartEditor() != null && direction == 0) {
				slide.getChartEditor().setFromLeft(true);
			}
		}
	}

	// 自动启动设置
	// 0 自动；1 单击时
	public void setAutoStart(int flag){
		
		// Switches the selected media objects between starting automatically (flag 0) and on click
		// (flag 1) by adding or removing type 4 effects in the scheme and the trigger groups. The
		// whole change is one compound undo edit.
		DocumentModel document=((SlideEditorPanel)mainControl.getActiveEditor()).getDocument();
		
		ISolidObject[] os = document.getMediator().getSelectedObjects();
		
		AnimationItemList list=document.getCurrentPage().getAnimationList();
		AnimationScheme scheme=list.getScheme();
		
		CompoundEdit edit=null;
		
		if(os==null)
			return;
		
		ArrayList<AnimationEffect> works=new  ArrayList<AnimationEffect>();
		// For each media object, works gets the first scheme effect of type 4 whose repeat type is
		// the object's id.
		for (int j = 0; j < os.length; j++) {
			SolidContentInterface psi=os[j].getDataByPointer();
			// Any selected object without media data ends the method before any change.
			if(psi==null||!(psi instanceof MediaObject))
			return;	
			int oid=os[j].getObjectID();
			if(scheme!=null){
				for(int k=0;k<scheme.getCount();k++){
					AnimationEffect ae=scheme.getEffect(k);
					if(ae!=null&&ae.getRepeatType()==oid&&ae.getType()==4){
						works.add(ae);
						break;
					}		
				}
			}

		}
		
		if(flag==0){//自动
			// allAuto means every object already has such an effect, and autoDef means at least
			// one of them has direction 0.
			boolean allAuto=works==null? false:(works.size()==os.length);
			boolean autoDef=false;
			for(AnimationEffect ae:works){
				if(ae!=null&&ae.getDirection()==0){
					autoDef=true;
					break;
				}
			}
			// When every object already has one and none has direction 0, the objects are already
			// automatic and nothing is done.
			if(allAuto&&!autoDef)
				return;
			if(edit==null)
				edit=new CompoundEdit();
			for(int j=0;j<os.length;j++){
				SolidContentInterface psi=os[j].getDataByPointer();
				boolean hasA=false;
				boolean hasS=false;
				if(psi!=null&&psi instanceof MediaObject){
					ISolidObject so=os[j];
					int oid=so.getObjectID();
					if(scheme!=null){
						for(int k=0;k<scheme.getCount();k++){
							AnimationEffect ae=scheme.getEffect(k);
							// An existing scheme effect is set to direction 2, and the old
							// direction is recorded first.
							if(ae!=null&&ae.getRepeatType()==oid&&ae.getType()==4){
								hasA=true;	
								AnimationEdit edt = new AnimationEdit(ae, document);
								edt.recordInt(2, -1, ae.getDirection(), 2);
								edit.addEdit(edt);
								ae.setDirection(2);
								break;
							}		
						}
					}	
					
					// Each trigger group is checked for a type 4 effect with this object's repeat
					// type. A group of size n checks its first n - 1 effects.
					int[][] orders=list.getTriggerGroups();
					if(orders!=null){
						for(int i = 0; i < orders.length; i++){
							int size = orders[i].length;
							for(int l = 1; l < size;l++){
								AnimationEffect animationEffect = list.getEffect(i, l - 1);
								if(animationEffect!=null&&animationEffect.getRepeatType()==oid&&animationEffect.getType()==4){
									hasS=true;
									break;
								}
							}
						}
					}	
					
					// With no scheme effect, a new type 4 effect (id 0, direction 2) is added for
					// the object, and the order state and effects list are recorded before and
					// after.
					if(!hasA){
						AnimationEdit edt = new AnimationEdit(list,document, 1);
						edt.setBefore(scheme.getOrderState(), scheme.getEffects());
						AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getId());
						effect.setDirection(2);
						effect.setEffectTypeAndId(4,0);
						effect.setRepeatType(so.getObjectID());
						scheme.addEffect(so.getObjectID(), effect);
						edt.setAfter(scheme.getOrderState(), scheme.getEffects());
						edit.addEdit(edt);	
					}
					// With no trigger effect, a type 4 trigger effect (id 1, direction 0)
					// targeting the object is added, and the edit returned by addTriggerEffect
					// joins the compound edit.
					if(!hasS){
						AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getId());
						effect.setDirection(0);
						effect.setEffectTypeAndId(4,1);
						effect.setRepeatType(so.getObjectID());
						effect.setTargetId(so.getObjectID());
						edit.addEdit(list.addTriggerEffect(so.getObjectID(), effect));	
					}
				}
				// The mediator state is synced for each object, including ones without media data.
				document.getMediator().synchronizeState(os[j]);
			}
			if(edit!=null){
				edit.end();
				document.fireUndoableEditUpdate(edit, "自动启动");
			}
		}else if(flag==1){//单击时
			// Switching to click acts only when at least one scheme effect was found and at least
			// one found effect has a direction other than 0.
			boolean allClick=works==null? true:(works.size()==0);
			boolean clickDef=false;
			for(AnimationEffect ae:works){
				if(ae!=null&&ae.getDirection()!=0){
					clickDef=true;
					break;
				}
			}
			if(!allClick&&clickDef){
				if(edit==null)
					edit=new CompoundEdit();
				for(int j=0;j<os.length;j++){
					SolidContentInterface psi=os[j].getDataByPointer();
					boolean hasS=false;
					if(psi!=null&&psi instanceof MediaObject){
						ISolidObject so=os[j];
						int oid=so.getObjectID();
						if(scheme!=null){
							for(int k=0;k<scheme.getCount();k++){
								AnimationEffect ae=scheme.getEffect(k);
								if(ae!=null&&ae.getRepeatType()==oid&&ae.getType()==4){
									// The first matching scheme effect is removed, and the order
									// state is recorded before and after the removal.
									AnimationEdit edt = new AnimationEdit(list,document, 2);
									edt.setBefore(scheme.getOrderState(), scheme.getEffects());
									scheme.remove(k);
									edt.setAfter(scheme.getOrderState(), scheme.getEffects());
									edit.addEdit(edt);
									break;
								}		
							}
						}	
						int[][] orders=list.getTriggerGroups();
						if(orders!=null){
							for(int i = 0; i < orders.length; i++){
								int size = orders[i].length;
								for(int l = 1; l < size;l++){
									// An existing trigger effect is set to direction 0 with undo.
									// Without one, a new trigger effect is added as in the
									// automatic branch.
									AnimationEffect animationEffect = list.getEffect(i, l - 1);
									if(animationEffect!=null&&animationEffect.getRepeatType()==oid&&animationEffect.getType()==4){
										hasS=true;
										AnimationEdit edt = new AnimationEdit(animationEffect, document);
										edt.recordInt(2, -1, animationEffect.getDirection(), 0);
										edit.addEdit(edt);
										animationEffect.setDirection(0);	
										break;
									}
								}
							}
						}
						
						if(!hasS){
							AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getId());
							effect.setDirection(0);
							effect.setEffectTypeAndId(4,1);
							effect.setRepeatType(so.getObjectID());
							effect.setTargetId(so.getObjectID());
							edit.addEdit(list.addTriggerEffect(so.getObjectID(), effect));	
						}
					}
					document.getMediator().synchronizeState(os[j]);
				}
				if(edit!=null){
					edit.end();
					document.fireUndoableEditUpdate(edit, "单击时启动");
				}
			}

		}
	}
	
	public void setMediaLoop(int flag){
		// Turns looping on when flag is 1 and off for any other value, for every selected child
		// whose data is a MediaObject2. Other objects are skipped.
		DocumentModel document=((SlideEditorPanel)mainControl.getActiveEditor()).getDocument();
		ISolidObject[] os = ShapeObjectUtils.getSelectedChildren(document.getMediator().getSelectedObjects());
		if(os!=null){
			for(int k=0;k<os.length;k++){
			SolidContentInterface psi=os[k].getDataByPointer();
				// No undo edit is recorded for the loop change.
				if(psi!=null&&psi instanceof MediaObject2){
					((MediaObject2)psi).setLoop(flag == 1);
				}
			}
		}
		
	}

}
