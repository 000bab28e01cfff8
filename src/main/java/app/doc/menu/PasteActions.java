/*
 * Carries out the clipboard and editing commands of a slide editor panel: cut, copy, several kinds
 * of paste, clearing, select-all and clearing WordArt formatting. perform and execute map numeric
 * command IDs onto these methods. Most methods read the active panel from mainControl and cast it
 * to SlideEditorPanel. Cut and copy go through the ClipCopier singleton, and pastes go through the
 * PasteHandler2 singleton, whose undo name is set just before each call. Many entry points first
 * hand off to the equation editor when one editable equation is selected, or to a plugin object
 * that is being edited. Clearing formatting fills one AttributeSet2 with resetFormatAttributes,
 * applies it with applyFormatToRange and wraps the change in a compound undo edit.
 */
package app.doc.menu;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EMenuItem;
import emo.ebeans.InstantBar;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.plugin.IPlugins;
import emo.system.CallbackHandler;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.align.StyleAttributes;
import app.assistant.ItemAssistant;
import app.capture.export.FindReplace;
import app.chart.data.ChartObject;
import app.chart.style2.CharacterStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.editor.input.DocumentPane;
import app.editor.input.ShapeViewHelper;
import app.editor.input.TextContent;
import app.editor.input2.EditAction;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.item.ItemLocator;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.link.CommentManager;
import app.macro.support.recorder.SlideDao;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeToolbarState;
import app.shape.menu.DocumentMenuActions;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideSorterPanel;
import app.slide.view.SlideSorterPanel2;
import app.slide.view.SlideView2;
import app.style2.AttrStyleManager;
import app.quaverio.FormatUtil;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 粘贴、编辑相关操作。
 */
public class PasteActions extends DocumentMenuActions implements DocumentController {

    /**
     * Pastes num copies into the current selection while the shape controller is in update mode.
     * The finally block clears the updating flag, synchronizes state and checks for JalsaLio even
     * when the paste throws. After that the toolbar state and commands are refreshed and native
     * code is notified. Exceptions from the native notification are swallowed so they cannot undo
     * a paste that already succeeded.
     */
    private void pasteToSelection(int num) {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        // Any chart editor still in state 1 is finished first, so the paste is not applied on top
        // of an open chart edit.
        finishPendingEdit(slideEditorPanel);
        ShapeController shapeController = (ShapeController) slideEditorPanel.getMediator();
        if (shapeController != null) {
            try {
                // Unlike pasteAsNew, which only sets the updating flag, this path enters update
                // mode through startUpdate(true, true, 1).
                shapeController.startUpdate(true, true, 1);
                slideEditorPanel.getController().pasteToSelection(num);
            } finally {
                shapeController.setUpdating(false);
                // State is synchronized with the post-paste selection before that selection is
                // read for the JalsaLio check.
                shapeController.synchronizeState(shapeController.getSelectedObjects());
                ISolidObject[] selectedObjs = shapeController.getSelectedObjects();
                if (selectedObjs != null) {
                    // Only the first selected object is checked. A pasted JalsaLio reopens in
                    // JalsaLio edit mode.
                    if (selectedObjs[0].isJalsaLio()) {
                        ShapeViewHelper.beginJalsaLioEdit(shapeController);
                    }
                }
                // Whatever instant bar showInstantBar(-1, null) returns for the panel is closed
                // once the paste has finished.
                InstantBar mBar = slideEditorPanel != null ? slideEditorPanel.showInstantBar(-1, null) : null;
                if (mBar != null) {
                    mBar.close();
                }
            }
        }
        refreshSelection(slideEditorPanel);
        CommandRunner.refreshCommands(mainControl, 12, true);
        try {
            ENativeMethods.notifyDataChange();
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows the same pattern as pasteToSelection but calls the controller's pasteAsNew. The
     * finally block only clears the updating flag and checks the first selected object for
     * JalsaLio; it does not synchronize state or close an instant bar.
     */
    private void pasteAsNew(int num) {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        finishPendingEdit(slideEditorPanel);
        ShapeController shapeController = (ShapeController) slideEditorPanel.getMediator();
        if (shapeController != null) {
            try {
                shapeController.setUpdating(true);
                slideEditorPanel.getController().pasteAsNew(num);
            } finally {
                shapeController.setUpdating(false);
                ISolidObject[] selectedObjs = shapeController.getSelectedObjects();
                if (selectedObjs != null) {
                    if (selectedObjs[0].isJalsaLio()) {
                        ShapeViewHelper.beginJalsaLioEdit(shapeController);
                    }
                }
            }
        }
        refreshSelection(slideEditorPanel);
        CommandRunner.refreshCommands(mainControl, 12, true);
        try {
            ENativeMethods.notifyDataChange();
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing for a null panel or when ShapeUtil reports no active session. Otherwise it
     * finishes the panel's chart editor, but only when that editor's state is 1.
     */
    private void finishPendingEdit(SlideEditorPanel slideEditorPanel) {
        if (slideEditorPanel == null || !ShapeUtil.isSessionActive()) {
            return;
        }
        PageRenderer pageRenderer = slideEditorPanel.getChartEditor();
        if (pageRenderer != null && pageRenderer.getState() == 1) {
            pageRenderer.finish();
        }
    }

    /**
     * Refreshes the selection and toolbar state for the panel's current mode. Mode 4 updates the
     * text panel's toolbar. Modes 0 and 6 work on a page list, and every other mode is left
     * untouched.
     */
    private void refreshSelection(SlideEditorPanel slideEditorPanel) {
        int i = slideEditorPanel.getCurrentMode();
        switch (i) {
            case 4: {
                SlideSorterPanel slideSorterPanel = slideEditorPanel.getTextPanel();
                if (slideSorterPanel != null) {
                    slideSorterPanel.updateToolbarState();
                }
                break;
            }
            case 0:
            case 6: {
                SlideSorterPanel2 pageListPage = null;
                if (i == 0) {
                    // Mode 0 takes the page list from the normal panel's editor, and mode 6 takes
                    // it from the outline panel's side view.
                    pageListPage = slideEditorPanel.getNormalPanel().getEditor();
                } else {
                    pageListPage = slideEditorPanel.getOutlinePanel().getSideView();
                }
                if (pageListPage != null) {
                    ShapeToolbarState toolbarState = new ShapeToolbarState(slideEditorPanel.getDocument().getSelectionModel());
                    // With one or more page items selected, the selection state is set to the
                    // single type {16384} and action 38 is enabled. An empty list sets a null
                    // selection type. Both branches pass the same toolbar state, which is built
                    // from the document's selection model.
                    if (pageListPage.getSelectionList().size() >= 1) {
                        slideEditorPanel.getApp().getSelectionState().setSelectedObject(new int[]{16384}, toolbarState);
                        slideEditorPanel.getApp().getActionManager().setEnabled3(38, true);
                    } else {
                        slideEditorPanel.getApp().getSelectionState().setSelectedObject(null, toolbarState);
                    }
                }
                break;
            }
        }
    }

    /**
     * Cut takes one of three routes. The equation editor handles it when one editable equation is
     * selected. A plugin object being edited gets action 20. Otherwise ClipCopier transfers in
     * mode 1, actions 22 and 24 are enabled and the paste state is updated.
     */
    public void cut() {
        // The equation route needs selectSize to be exactly 1, selectEquation to be other than -1
        // and the editor to be editable. In that case selectItem is called and nothing else runs.
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
            if (mainControl.getEquationEditor().isEditable()) {
                mainControl.getEquationEditor().selectItem(mainControl);
                return;
            }
        }
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        ISolidObject[] objects = slideEditorPanel.getMediator().getSelectedObjects();
        // The plugin route needs exactly one selected object whose data has a content type above
        // 10000 and is editing. That data is then cast to IPlugins, so such data must implement it
        // or the cast throws ClassCastException.
        if (objects != null && objects.length == 1 && objects[0].getDataByPointer() != null && objects[0].getDataByPointer().getContentType() > 10000 &&
                objects[0].getDataByPointer().isEditing()) {
            ((IPlugins) objects[0].getDataByPointer()).doAction(20);
            return;
        }
        // Mode 1 is used for cut; copy calls the same transfer with mode 0.
        ClipCopier.getInstance().transfer(1, slideEditorPanel);
        mainControl.getActionManager().setEnabled3(22, true);
        mainControl.getActionManager().setEnabled3(24, true);

        ClipUtils.updatePasteState(mainControl, false);
        // A macro step is recorded only when recording is on and canRecordMacro allows it.
        if (mainControl.isRecording() && mainControl.canRecordMacro()) {
            SlideDao.recordCut(mainControl);
        }
        // Formatting state is updated last, after the clipboard transfer and the macro recording.
        TextFormatUtils.updateAfterCut(mainControl);
    }

    /**
     * Does nothing in view mode 2, when the active panel is not a SlideEditorPanel, or when check
     * 3847 is refused. Otherwise it hands the panel's document to the object paster.
     */
    public void pasteObjectData() {
        if (mainControl.getViewMode() == 2) {
            return;
        }
        if (mainControl.getActivePanel() instanceof SlideEditorPanel) {
            if (!mainControl.canPerform(3847, null, null)) {
                return;
            }
            SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
            DocumentModel doc = slideEditorPanel.getDocument();
            if (doc != null) {
                slideEditorPanel.getDocumentProxy().getServices().getObjectPaster().pasteObject(doc);
            }
        }
    }

    @Override
    protected void openExportDialog() {
        // Before the superclass dialog opens, a document with handler 1 commits its comment edit
        // over the current selection range. That handler is cast to CommentManager.
        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
        if (editor != null && editor.getDocument() != null && editor.getDocument().hasHandler(1)) {
            ((CommentManager) editor.getDocument().getHandler(1)).commitEdit(editor.getSelectionStart(), editor.getSelectionEnd());
        }
        super.openExportDialog();
    }

    /**
     * Hyperlink mode is switched on in the shared PasteHandler2 only around this single pasteClip
     * call and switched off right after it. The three -1 arguments are the same ones the plain
     * clip paste paths pass.
     */
    public void pasteAsHyperlink() {
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        PasteHandler2.getInstance().setUndoName("粘贴为超链接");
        PasteHandler2.getInstance().setHyperlinkMode(true);
        PasteHandler2.getInstance().pasteClip(mainControl, -1, -1, -1);
        PasteHandler2.getInstance().setHyperlinkMode(false);
    }

    /**
     * Works like cut but is gated on check 3856. It calls hasItem on the equation editor, sends
     * action 21 to plugins and transfers with mode 0. Only action 22 is enabled afterwards, and
     * refreshSelection updates the toolbar.
     */
    public void copy() {
        if (!mainControl.canPerform(3856, null, null)) {
            return;
        }
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
            if (mainControl.getEquationEditor().isEditable()) {
                mainControl.getEquationEditor().hasItem(mainControl);
                return;
            }
        }
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        ISolidObject[] objects = slideEditorPanel.getMediator().getSelectedObjects();
        if (objects != null && objects.length == 1 && objects[0].getDataByPointer() != null && objects[0].getDataByPointer().getContentType() > 10000 &&
                objects[0].getDataByPointer().isEditing()) {
            ((IPlugins) objects[0].getDataByPointer()).doAction(21);
            return;
        }

        IShapeMediator mediator = mainControl.getShapeMediator();
        // A single selected object of type 6 under an EditMediator gets prepareCopy before the
        // clipboard transfer. Other selections or mediators skip this step.
        if (objects != null && objects.length == 1 && objects[0].getObjectType() == 6 &&
                mediator != null && mediator instanceof EditMediator) {
            EditMediator em = (EditMediator) mediator;
            em.prepareCopy();
        }
        ClipCopier.getInstance().transfer(0, slideEditorPanel);
        mainControl.getActionManager().setEnabled3(22, true);
        refreshSelection(slideEditorPanel);

        if (mainControl.isRecording() && mainControl.canRecordMacro()) {
            SlideDao.recordCopy(mainControl);
        }
        if (!mainControl.canPerform(3849, null, null)) {
            return;
        }
    }

    /**
     * Checks permission 3847 and then takes the equation, plugin or general paste route. When one
     * editable equation is selected, pasteStyleID chooses the behaviour. The tests run in order:
     * negative values first, then bit 30 (1073741824), then bit 29 (536870912). For example, -1
     * has every bit set but takes the negative branch, and 1073741824 + 536870912 takes the bit-30
     * branch.
     */
    public void paste(int pasteStyleID) {
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
            if (mainControl.getEquationEditor().isEditable()) {
                if (pasteStyleID < 0) {
                    // For a negative ID, the panel commits while edit-state flag 1 is set, and the
                    // flag is cleared again afterwards.
                    slideEditorPanel.setRunning(false);
                    slideEditorPanel.getEditState().setFlag(1, true);
                    slideEditorPanel.getCommitter().commit();
                    slideEditorPanel.getEditState().setFlag(1, false);
                } else if ((pasteStyleID & 1073741824) != 0) {
                    slideEditorPanel.setRunning(true);
                    // Recording is switched off around removeItem so that this step is not
                    // captured, and the earlier value is put back afterwards. The selection is
                    // collected before removeItem and restored after it.
                    boolean tmpuspo = mainControl.isRecording();
                    mainControl.setRecording(false);
                    ArrayList filters = ShapeUtil.collectSelection(mainControl);
                    mainControl.getEquationEditor().removeItem(mainControl);
                    ShapeUtil.restoreSelection(filters);
                    mainControl.setRecording(tmpuspo);
                } else if ((pasteStyleID & 536870912) != 0) {
                    // For bit 29, the panel stops running and commits before the equation item is
                    // removed. The bit-30 branch instead sets running to true and does not commit.
                    slideEditorPanel.setRunning(false);
                    slideEditorPanel.getCommitter().commit();
                    mainControl.getEquationEditor().removeItem(mainControl);
                } else {
                    mainControl.getEquationEditor().removeItem(mainControl);
                }
                return;
            }
        }
        ISolidObject[] objects = slideEditorPanel.getMediator().getSelectedObjects();
        // A plugin object being edited gets action 22 and nothing more; no undo name is set and no
        // macro step is recorded.
        if (objects != null && objects.length == 1 && objects[0].getDataByPointer() != null && objects[0].getDataByPointer().getContentType() > 10000 &&
                objects[0].getDataByPointer().isEditing()) {
            ((IPlugins) objects[0].getDataByPointer()).doAction(22);
            return;
        }
        PasteHandler2.getInstance().setUndoName("粘贴");
        // The style ID is passed through unchanged, together with -1 for the other three
        // positions.
        PasteHandler2.getInstance().pasteContent(mainControl, -1, -1, -1, pasteStyleID);

        if (mainControl.isRecording() && mainControl.canRecordMacro()) {
            SlideDao.recordPaste(mainControl);
        }
    }

    public void pasteEmbedded() {
        // Builds a FindReplace for the active panel and shows its find dialog over the main frame.
        FindReplace findReplace = new FindReplace((SlideEditorPanel) mainControl.getActivePanel());
        findReplace.showFindDialog(mainControl.getMainFrame());
    }

    public void pasteLinked() {
        // Builds a FindReplace for the active panel and shows its replace dialog over the main
        // frame.
        FindReplace findReplace = new FindReplace((SlideEditorPanel) mainControl.getActivePanel());
        findReplace.showReplaceDialog(mainControl.getMainFrame());
    }

    public void pasteAsImage() {
        // Builds a FindReplace for the active panel and shows its go-to dialog over the main
        // frame.
        FindReplace findReplace = new FindReplace((SlideEditorPanel) mainControl.getActivePanel());
        findReplace.showGotoDialog(mainControl.getMainFrame());
    }

    /**
     * Clears according to the panel mode and the current edit object. Mode 4 deletes the selected
     * items of the text panel. Mode 2 returns when finishInput gives a non-null result. An
     * editable equation only gets a layout update. In other cases recording is switched off while
     * clearing and switched back on when the method reaches its end.
     */
    public void clearContents() {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        int i = slideEditorPanel.getCurrentMode();
        if (i == 4) {
            SlideSorterPanel slideSorterPanel = ((SlideEditorPanel) mainControl.getActivePanel()).getTextPanel();
            Vector venter = slideSorterPanel.getSelectedItems();
            // A null or empty item vector deletes nothing, but the method still returns.
            if (venter != null && venter.size() > 0) {
                slideSorterPanel.deleteSelected();
            }
            return;
        } else if (i == 2) {
            if (slideEditorPanel.getInputHandler().finishInput(null) != null) {
                return;
            }
        }
        IShapeMediator mediator;
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
            if (mainControl.getEquationEditor().isEditable()) {
                mainControl.getEquationEditor().updateLayout();
                return;
            }
        }
        boolean canrecode = mainControl.isRecording();
        if (canrecode) {
            mainControl.setRecording(false);
        }
        mediator = slideEditorPanel.getMediator();
        SlideView2 view = (SlideView2) mediator.getView();
        boolean is_activexcontrol = false;
        // An edit object that is editing in edit mode 1 is cleared through the active text editor,
        // in the same way as modes 1 and 3.
        if (view.getEditObject() != null && view.getEditMode() == 1 && view.getEditObject().isEditing()) {
            is_activexcontrol = true;
        }
        // A chart being edited in mode 6 is cleared according to its fill mode. Fill mode 0
        // deletes the selected shapes. Any other non-negative mode deletes text through the
        // transform editor when the chart is ready, or otherwise clears the chart selection. A
        // negative mode deletes the chart mediator's selected objects. Every branch with a chart
        // control returns; only a null chart control falls through.
        if (view.getEditObject() != null && view.getEditMode() == 6 && view.getEditObject().isEditing()) {
            ChartObject chart = (ChartObject) view.getEditObject().getDataByPointer();
            ChartControl chartctrl = chart.getChartEditor();
            if (chartctrl != null) {
                if (chartctrl.getFillMode() >= 0) {
                    if (chartctrl.getFillMode() == 0) {
                        slideEditorPanel.getDocument().fireUndoableEditUpdate(mediator.deleteSelectObjects(), "清除");
                    } else {
                        if (chartctrl.isReady()) {
                            TextEditor editor = chartctrl.getTransform();
                            editor.getActionHandler().delete(editor);
                            editor.refresh();
                        } else {
                            ChartAccess.clearSelection(chartctrl);
                        }
                    }
                } else {
                    slideEditorPanel.getDocument().fireUndoableEditUpdate(chartctrl.getChartMediator().deleteSelectObjects(), "清除");
                }
                return;
            }
        }
        // In edit mode 4 the edit object's data clears its content, and the method then continues
        // with the mode checks below.
        if (view.getEditObject() != null && view.getEditMode() == 4) {
            view.getEditObject().getDataByPointer().clearContent();
        }
        if (i == 1 ||
                i == 3 ||
                is_activexcontrol) {
            TextEditor editor = EditorHelper.getActiveEditor(mainControl);
            editor.getActionHandler().delete(editor);
            editor.refresh();
        } else if (i == 0) {
            // In mode 0 the normal panel deletes its selection only while action 41 is enabled.
            // Either way the method returns before the shape deletion.
            if (mainControl.getActionManager().isEnabled3(41)) {
                slideEditorPanel.getNormalPanel().getEditor().deleteSelection();
            }
            return;
        } else if (i == 6) {
            slideEditorPanel.getOutlinePanel().getSideView().deleteSelection();
            return;
        }
        // Selected shapes are deleted only when the view is not editing. An active AbsorbPointTool
        // is stopped instead, and nothing is deleted. When the panel has a delete listener, it
        // sees the selection before the deletion.
        if (mediator.getSelectedObjects() != null && !view.isEditing()) {
            if (AbsorbPointTool.isActive()) {
                AbsorbPointTool.stop(true);
                return;
            }

            if (slideEditorPanel.hasDeleteListener()) {
                slideEditorPanel.getDeleteListener().beforeDelete(slideEditorPanel.getMediator().getSelectedObjects(), slideEditorPanel);
            }
            // The deletion result is passed to the document as an undoable edit named "清除".
            slideEditorPanel.getDocument().fireUndoableEditUpdate(mediator.deleteSelectObjects(), "清除");
        }
        if (canrecode)
            mainControl.setRecording(true);
        SlideDao.recordClear();
    }

    /**
     * Only in mode 2 does this do anything: it finishes pending input and ignores the result.
     */
    public void resetSelection() {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        if (slideEditorPanel.getCurrentMode() == 2) {
            slideEditorPanel.getInputHandler().finishInput(null);
        }
    }

    /**
     * Selects everything in the way the current mode needs and does nothing when there is no
     * document. Modes 4, 0 and 6 use the text panel, the normal editor and the outline side view.
     * Modes 1 and 3 select all text in the active editor. Every other mode works on shapes.
     */
    public void selectAll2() {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        if (slideEditorPanel.getDocument() == null) {
            return;
        }

        int mode = slideEditorPanel.getCurrentMode();
        if (mode == 4) {
            slideEditorPanel.getTextPanel().selectAll();
            SlideDao.recordSelectAll();
        } else if (mode == 0) {
            slideEditorPanel.getNormalPanel().getEditor().selectAll();
        } else if (mode == 6) {
            slideEditorPanel.getOutlinePanel().getSideView().selectAll();
        } else if (mode != 1 &&
                mode != 3) {
            // In the shape branch, an editable single equation and an assistant with an active
            // index other than -1 both end the call before anything is selected.
            if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
                if (mainControl.getEquationEditor().isEditable()) {
                    EditAction.selectAll(mainControl);
                    return;
                }
            }
            ItemAssistant docproperty = slideEditorPanel.getDocument().getAssistant();
            if (docproperty != null && docproperty.getActiveIndex() != -1) {
                return;
            }
            SlideView2 view = (SlideView2) mainControl.getShapeMediator().getView();
            // When the view is not editing, every shape is selected. When a chart is being edited
            // (mode 6), chart editing is ended first and then every shape is selected. Any other
            // edit selects all text in the active editor.
            if (!view.isEditing()) {
                mainControl.getShapeMediator().selectAll();
            } else {
                if (view.getEditMode() == 6) {
                    ChartUtils.endChartEdit(mainControl.getShapeMediator(), mainControl);
                    mainControl.getShapeMediator().selectAll();
                } else if (view.isEditing()) {
                    TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                    if (editor == null) {
                        return;
                    }
                    editor.selectAll();
                }
            }
        } else {
            TextEditor editor = EditorHelper.getActiveEditor(mainControl);
            if (editor == null) {
                return;
            }
            editor.selectAll();
            if (mainControl.isRecording()) {
                SlideDao.recordSelectAll();
            }
        }
        // The info bar shows "幻灯片" only in mode 0 and only when the document has more than one
        // slide. Modes 0, 1 and 4 also fire binder event 265. The early returns above skip both
        // steps.
        if (mode == 0 && slideEditorPanel.getInfoBar() != null) {
            if (slideEditorPanel.getDocument().getSlideCount() > 1) {
                slideEditorPanel.getInfoBar().showText("幻灯片");
            }
        }
        if ((mode == 0 || mode == 1 || mode == 4) && slideEditorPanel.getPanelBinder() != null) {
            slideEditorPanel.getPanelBinder().fireEvent(265);
        }
    }

    /**
     * Asks the panel's input handler to show its paste options.
     */
    public void showPasteOptions() {
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        slideEditorPanel.getInputHandler().showPasteOptions();
    }

    /**
     * Pastes the clip at index and stores (2, -1, index, -1) as the redo action, which matches the
     * arguments just passed to pasteClip.
     */
    public void pasteFromClipboardIndex(int index) {
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        PasteHandler2.getInstance().setUndoName("粘贴");
        PasteHandler2.getInstance().pasteClip(mainControl, -1, index, -1);
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        slideEditorPanel.getRedoAction().setAction(2, -1, index, -1);
    }

    /**
     * Pastes system OLE content first, with style 0, when the clipboard reports it. Then each
     * stored clip is pasted from the last index down to 0; with 3 clips the order is 2, 1, 0. With
     * no clips the loop does nothing, but recordPasteAll(3) is still stored on the redo action.
     */
    public void pasteAllClips() {
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        PasteHandler2.getInstance().setUndoName("粘贴");
        PasteHandler2 pastehandler = PasteHandler2.getInstance();
        if (mainControl.getClipBoard().isOleObjectPasteFromSystem()) {
            pastehandler.pasteContent(mainControl, -1, -1, -1, 0);
        }
        for (int i = mainControl.getClipBoard().getClipAmount() - 1; i >= 0; i--) {
            pastehandler.pasteClip(mainControl, -1, i, -1);
        }
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        slideEditorPanel.getRedoAction().recordPasteAll(3);
    }

    /**
     * Hands undo to the active text editor's action handler and does nothing when there is no
     * editor.
     */
    public void undo() {
        TextEditor textEditor = EditorHelper.getActiveEditor(mainControl);
        if (textEditor == null) {
            return;
        }
        textEditor.getActionHandler().undo(textEditor);
    }

    /**
     * value must be a Vector that holds Integer type and flavor values at indexes 0 and 1. A null
     * element would throw on unboxing. Type 1 passes the whole vector to the object paster while
     * the selective-paste option is on. Type 0 pastes the clip with that flavor and stores it as
     * the redo action; for example, [0, 7] calls pasteClip(mainControl, -1, -1, 7). Any other type
     * does nothing.
     */
    public void pasteSelective(Object value) {
        if (!mainControl.canPerform(3847, null, null)) {
            return;
        }
        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
        DocumentModel doc = slideEditorPanel.getDocument();
        if (doc != null && value != null) {
            Vector info = (Vector) value;
            int type = (Integer) info.get(0);
            int flavor = (Integer) info.get(1);
            if (type == 1) {
                AppOptions.setSelectivePaste(true);
                slideEditorPanel.getDocumentProxy().getServices().getObjectPaster().pasteSelective(doc, info);
                AppOptions.setSelectivePaste(false);
            } else if (type == 0) {
                PasteHandler2.getInstance().setUndoName("选择性粘贴");
                PasteHandler2.getInstance().pasteClip(mainControl, -1, -1, flavor);
                slideEditorPanel.getRedoAction().setAction(2, -1, -1, flavor);
            }
        }

    }

    /**
     * While the active panel is busy, every command returns true without running. Otherwise
     * animation events are handled first and id is dispatched. Every id listed here returns true,
     * and any other id returns false.
     */
    @Override
    public boolean perform(int id, int itemID, EMenuItem item, int clipIndex, int option) {
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
        if (panel != null && panel.isBusy()) {
            return true;
        }
        AnimationUtils.handleAnimationEvent(mainControl);
        switch (id) {
            case 18:
                // Case 18 sends event (68, 67) to the active panel before pasting and posts
                // command (67, 16396) afterwards. Case 19 does neither.
                mainControl.getActivePanel().handleEvent(68, 67);
                // A non-positive option pastes once; for example, option 0 pastes 1 copy and
                // option 3 pastes 3.
                pasteToSelection(option > 0 ? option : 1);
                ShapeUtil.updateAfterPaste(mainControl);
                mainControl.commandQueue.post(67, 16396, null);
                return true;
            case 19:
                pasteAsNew(option > 0 ? option : 1);
                ShapeUtil.updateAfterPaste(mainControl);
                return true;
            case 20:
                cut();
                return true;
            case 21:
                copy();
                return true;
            case 22:
                paste(option);
                return true;
            case 25:
                pasteObjectData();
                return true;
            case 26:
                pasteAsHyperlink();
                return true;
            case 37:
                undo();
                return true;
            case 38:
                clearContents();
                if (mainControl.isLocatorActive()) {
                    ItemLocator.getInstance(mainControl).refresh();
                }
                return true;
            case 39:
                resetSelection();
                return true;
            case 40:
                selectAll2();
                return true;
            case 41:
                // Paste-options state index 2 shows the options and index 3 closes them. Any other
                // index does nothing but still counts as handled.
                switch (mainControl.getActionManager().getStateIndex(id, -1)) {
                    case 2:
                        showPasteOptions();
                        break;
                    case 3:
                        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) mainControl.getActivePanel();
                        slideEditorPanel.getInputHandler().closePasteOptions();
                        break;
                }
                return true;
            case 51:
                pasteEmbedded();
                return true;
            case 52:
                pasteLinked();
                return true;
            case 53:
                pasteAsImage();
                return true;
            case 338:
                pasteAllClips();
                panel.repaint();
                return true;
            case 339:
                pasteFromClipboardIndex(clipIndex);
                return true;
            case 340:
                // Clears the clipboard and repaints the panel; case 338 repaints in the same way
                // after pasting every clip.
                this.mainControl.getClipBoard().clear(mainControl);
                panel.repaint();
                return true;
            case 1016:
                onUnsupported();
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object execute(Object value, int id, int eventID) {
        // Id 43 runs a selective paste. Id 58 forwards clipboard events 41, 42 and 43 to ClipUtils
        // and ignores any other event. Every path returns null.
        if (id == 43) {
            this.pasteSelective(value);
        } else if (id == 58) {
            if (eventID == 42) {
                ClipUtils.handleEvent(mainControl, value, 42);
            } else if (eventID == 41) {
                ClipUtils.handleEvent(mainControl, value, 41);
            } else if (eventID == 43) {
                ClipUtils.handleEvent(mainControl, value, 43);
                // For event 43 in action mode 2, the normal panel's editor view is also refreshed
                // once ClipUtils has handled the event.
                if (mainControl.actionMode == 2) {
                    SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActivePanel();
                    if (panel != null && panel.getNormalPanel() != null) {
                        panel.getNormalPanel().getEditor().refreshView();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected CharacterStyle copyConnectionStyle(TextDocument doc, long connectorStartPos, long connectorEndPos) {
        // Collects the character style between the paragraph and leaf cell refs found at
        // connectorStartPos. It returns a new CharacterStyle that carries only the Latin font, the
        // Asian font and the font size, marked as copied.
        CellFormat cellFormat = doc.getEditor();
        CellRef start = doc.getParagraphElement(connectorStartPos).getCellRef();
        CellRef end = doc.getLeafElement(connectorStartPos).getCellRef();

        CharacterStyle cs = FormatUtil.collectCharacterStyle(cellFormat, new CharacterStyle(), start,
                end);
        String latinFont = cs.getLatinFont();
        String asianFont = cs.getAsianFont();
        float fontSize = cs.getFontSize();

        CharacterStyle charStyleClone = new CharacterStyle();
        charStyleClone.setAsianFont(asianFont);
        charStyleClone.setLatinFontName(latinFont);
        charStyleClone.setFontSize(fontSize);
        charStyleClone.setCopied(true);
        return charStyleClone;
    }

    private StyleAttributes newDefaultChartOptions() {
        // Builds StyleAttributes with scope 1, a null fill, -1 and null for line and effect, type
        // 0 for shadow, glow, reflection and soft edge, and transparency -2.0F.
        StyleAttributes so = new StyleAttributes();
        so.setScope(1);
        so.setFill(null);
        so.setLine(-1, null);
        so.setShadowType(0);
        so.setTransparency(-2.0F);
        so.setGlowType(0);
        so.setReflectionType(0);
        so.setSoftEdgeType(0);
        so.setLine(-1, null);
        so.setEffect(-1, null);
        return so;
    }

    /**
     * 清除所选文本对象的艺术字格式。
     */
    @Override
    public void onUnsupported() {
        // Returns without changes when there is no shape mediator or it has no view. A
        // DocumentPane editor is flagged as clearing format before any selection checks run.
        AnimationUtils.handleAnimationEvent(mainControl);
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator == null || mediator.getView() == null) {
            return;
        }
        final TextEditor canvasEditor = EditorHelper.getActiveEditor(mainControl);
        if (canvasEditor != null && canvasEditor instanceof DocumentPane) {
            ((DocumentPane) canvasEditor).setClearingFormat(true);
        }
        AttributeSet2 formatAttrs = new AttributeSet2();
        short[] defaultAttrs = null;
        long selectStart = -1;
        long selectEnd = -1;
        // The normalized selection decides the route. Exactly one shape whose data is TextContent
        // takes the single-text path further down; everything else takes the branch below.
        ISolidObject[] shapes = ShapeObjectUtils.normalizeSelection(mediator.getSelectedObjects());
        // Anything other than exactly one text-bearing shape goes through the group or JalsaLio
        // path below. A single non-text shape that is neither a GroupShape2 nor a JalsaLio
        // container leaves the method with nothing changed.
        if (shapes.length != 1 || !(shapes[0].getDataByPointer() instanceof TextContent)) {
            if (shapes.length == 1 && !(shapes[0].getDataByPointer() instanceof TextContent)) {
                if (!(shapes[0] instanceof GroupShape2)) {
                    if (!shapes[0].isJalsaLioCan()) {
                        return;
                    }
                }
            }
            // The group path needs the active panel to be a SlideEditorPanel, because its document
            // receives the undo edit and its controller opens the attribute edit.
            CallbackHandler handler = mainControl.getActivePanel();
            if (handler == null || !(handler instanceof SlideEditorPanel)) {
                return;
            }
            SlideEditorPanel editPanel = (SlideEditorPanel) handler;
            DocumentModel doc = editPanel.getDocument();
            CompoundEdit edit = null;
            ArrayList tables = null;
            ISolidObject[] groups = null;
            ISolidObject[] smartArts = null;
            // A lone JalsaLio container is cleared through its direct children. Any other
            // selection is cleared through all collected children, and a group first puts itself
            // in its own array so the change events are raised on the group.
            if (shapes.length == 1 && shapes[0].isJalsaLioCan()) {
                smartArts = shapes[0].getDirectChild();
            } else {
                if (shapes[0].isGroup()) {
                    // The temporary list only builds a one-element groups array holding the group
                    // shape. It is dropped right afterwards.
                    tables = new ArrayList();
                    tables.add(shapes[0]);
                    groups = new ISolidObject[tables.size()];
                    tables.toArray(groups);
                    tables = null;
                }
                smartArts = ShapeObjectUtils.collectChildren(shapes);
            }
            // The compound edit and the ShapeSnapshot of the children are both created, and the
            // snapshot added, before any text is changed. The snapshot is passed true in the
            // position where the single-text path passes false.
            edit = new BarcodeEditCommand(mediator, shapes, shapes);
            ShapeSnapshot offscreenSnapshot = new ShapeSnapshot(mediator, smartArts, 10, true, false, true);
            edit.addEdit(offscreenSnapshot);
            boolean edited = false;
            // The attribute edit opened here with code 2 is closed by endAttributeEdit(2) inside
            // the non-empty branch, and its result is added to the compound edit.
            editPanel.getController().beginAttributeEdit(2);
            if (smartArts != null && smartArts.length != 0) {
                // formatAttrs is filled once and shared by every child. defaultAttrs is taken from
                // the first text child's document and reused for every later placeholder.
                resetFormatAttributes(formatAttrs);
                for (int j = 0; j < smartArts.length; j++) {
                    ISolidObject shapeEntry = smartArts[j];
                    // Children whose data is not TextContent are skipped, so a group that mixes
                    // text and non-text shapes only clears its text shapes.
                    if (!(shapeEntry.getDataByPointer() instanceof TextContent)) {
                        continue;
                    }
                    boolean placeholder = shapeEntry.isMasterHolder();
                    TextContent textObject = (TextContent) shapeEntry.getDataByPointer();
                    TextEditor textEditor = textObject.getEditor();
                    TextDocument textDoc = textEditor.getTextDocument();
                    if (defaultAttrs == null) {
                        defaultAttrs = formatAttrs.getRawAttributes(textDoc);
                    }
                    textEditor.beginUpdate();
                    selectStart = textObject.getStartOffset();
                    selectEnd = textObject.getEndOffset();
                    // Placeholders receive defaultAttrs over selectEnd - selectStart + 1
                    // characters; for example, offsets 0 to 9 cover 10 characters. Only
                    // non-placeholder children set edited, so a selection made up only of
                    // placeholders raises no change events and adds no undo entry.
                    if (placeholder) {
                        SlideUtils.applyAttributes(textDoc, selectStart, selectEnd - selectStart + 1, defaultAttrs, false);
                    } else {
                        JalsaLioShape currentJalsalio = null;
                        // Each JalsaLio child passes its own JalsaLio shape, so applyFormatToRange
                        // also rebuilds that child's layout. Other children take the plain range
                        // path.
                        if (shapeEntry.isJalsaLio()) {
                            currentJalsalio = ObjectRenderUtil.getJalsaLio(shapeEntry);
                        }
                        applyFormatToRange(mediator, formatAttrs, selectStart, selectEnd, textEditor, currentJalsalio);
                        shapeEntry.setWantResetContentSize();
                        textEditor.endUpdate();
                        edited = true;
                    }
                }
                CompoundEdit edit1 = editPanel.getController().endAttributeEdit(2);
                edit1.end();
                edit.addEdit(edit1);
                edit.end();
                // Change events and state synchronization go to the one-element groups array for a
                // group, and to the selection otherwise. The undo entry is added only when at
                // least one child was edited.
                if (edited) {
                    if (groups != null) {
                        mediator.fireChangeEvent(groups, -1);
                        mediator.synchronizeState(groups);
                    } else {
                        mediator.fireChangeEvent(shapes, -1);
                        mediator.synchronizeState(shapes);
                    }
                    doc.fireUndoableEditUpdate(edit, "清除艺术字格式");
                }
                // A macro step is recorded only when there was at least one child, even if none of
                // them was edited.
                if (mainControl.isRecording()) {
                    SlideDao.recordClearFormat();
                }
            }
            return;
        }
        // The single-text path snapshots the selected shape itself rather than its children.
        final CompoundEdit edit = new BarcodeEditCommand(mediator, shapes, shapes);
        final ShapeSnapshot offscreenSnapshot = new ShapeSnapshot(mediator, shapes, 10, false, false, true);
        edit.addEdit(offscreenSnapshot);
        ISolidObject shape = shapes[0];
        TextContent textObject = (TextContent) shapes[0].getDataByPointer();
        TextEditor textEditor = textObject.getEditor();
        TextDocument textDoc = textEditor.getTextDocument();
        boolean endedit = false;
        boolean placeHolder = shape.isMasterHolder();
        // The shared attribute set is filled here too, and defaultAttrs is taken from this shape's
        // own document for the placeholder case.
        resetFormatAttributes(formatAttrs);
        defaultAttrs = formatAttrs.getRawAttributes(textDoc);
        ISolidObject currentCanvas = mediator == null ? null : mediator.getCurrentCanvas();
        JalsaLioShape jalsalio = currentCanvas == null || !currentCanvas.isJalsaLio() ? null : ((JalsaLioShape) currentCanvas);
        // JalsaLio-specific handling applies only when the current canvas is JalsaLio and the
        // options are not in compat mode. Otherwise the plain range path is used.
        boolean definedFormat = jalsalio != null && !this.mainControl.getOptions().isCompatMode();
        // While the text is being edited, each selection range is cleared. Element 0 of the ranges
        // array is the count, and the pairs follow it. Ranges are visited from last to first: for
        // {2, 3,5, 8,12}, r = 2 clears 8..12 and then r = 1 clears 3..5.
        if (textObject.isEditing()) {
            final long[] selection = textEditor.getSelectionRanges();
            textEditor.beginUpdate();
            textEditor.beginEdit();
            if (selection != null) {
                for (int r = (int) selection[0]; r > 0; r--) {
                    selectStart = selection[r * 2];
                    selectEnd = selection[r * 2 + 1];
                    long startPos = textObject.getStartOffset();
                    long endPos = textObject.getEndOffset();
                    // A collapsed range widens to the whole text object. On placeholder types 13
                    // or 15, a range from the start to one before the end is extended to the end;
                    // for example, 0..19 in a 0..20 object becomes 0..20.
                    if (selectStart == selectEnd) {
                        selectStart = startPos;
                        selectEnd = endPos;
                    } else if (((shape.getPlaceHolderType() == 13 || shape.getPlaceHolderType() == 15) && selectStart == startPos && selectEnd == endPos - 1)) {
                        selectStart = startPos;
                        selectEnd = endPos;
                    }
                    if (placeHolder) {
                        SlideUtils.applyAttributes(textDoc, selectStart, selectEnd - selectStart + 1, defaultAttrs, false);
                    } else {
                        applyFormatToRange(mediator, formatAttrs, selectStart, selectEnd, textEditor, definedFormat ? jalsalio : null);
                    }
                }
            }
        } else {
            // Text that is not being edited has its edit started on both the editor and the view,
            // and the whole text range is cleared. endedit records that this method started the
            // view edit, so that it can stop it later.
            textEditor.beginEdit();
            endedit = true;
            mediator.getView(textObject.getEditor()).beginEdit(shape);
            selectStart = textObject.getStartOffset();
            selectEnd = textObject.getEndOffset();
            textEditor.beginUpdate();
            if (placeHolder) {
                SlideUtils.applyAttributes(textDoc, selectStart, selectEnd - selectStart + 1, defaultAttrs, false);
            } else {
                applyFormatToRange(mediator, formatAttrs, selectStart, selectEnd, textEditor, definedFormat ? jalsalio : null);
            }
        }
        // The editor's raw input attributes, minus those in formatAttrs as computed by
        // excludeAttributes, become the new selection style. The text document's editor must be an
        // AttrStyleManager for the cast to succeed.
        short[] inputAttrs = ((AttrStyleManager) textDoc.getEditor()).excludeAttributes(((AttributeSet2) textEditor.getInputAttributes()).getRawAttributes(textDoc), formatAttrs);
        textEditor.applySelectionStyle(new AttributeSet2(inputAttrs));
        // The view edit is stopped only when this method started it; an edit the user already had
        // open stays open.
        if (endedit) {
            mediator.getView(textEditor).stopEdit();
        }
        mediator.synchronizeState(shape);
        // The undo entry goes through the mediator here, while the group path adds it through the
        // panel's document. The macro check asks the text editor rather than mainControl.
        mediator.fireUndoableEditUpdate(edit, "清除艺术字格式");
        textEditor.endUpdate();
        if (EditorHelper.isMacroRecording(textEditor)) {
            SlideDao.recordClearFormat();
        }
    }

    /**
     * Applies formatAttrs over startPos..endPos on both paths. The range is first extended by one
     * character when it is non-empty and the leaf at endPos - 1 ends exactly at endPos + 1.
     */
    private void applyFormatToRange(IShapeMediator mediator, AttributeSet2 formatAttrs, long startPos, long endPos, TextEditor textEditor, JalsaLioShape jalsalio) {
        TextDocument textDoc = textEditor.getTextDocument();
        if (jalsalio != null) {
            CellFormat cellFormat = textDoc.getEditor();
            // Bold, italic and size are read from the paragraph at startPos before anything is
            // written, so the third write can put them back.
            CellRef cellRef = textDoc.getParagraphElement(startPos).getCellRef();
            boolean bBold = cellFormat.isBold(cellRef);
            int nItalic = cellFormat.getItalic(cellRef);
            float fSize = cellFormat.getFontSize(cellRef);
            // For example, with start 4, end 10 and the leaf at 9 ending at 11, end becomes 11 and
            // 7 characters are written.
            TextRun normalRun = textDoc.getLeafElement(endPos - 1);
            // 范围末尾紧挨文本段结尾时，把结尾也包含进来
            if (endPos > startPos && normalRun != null && endPos + 1 == normalRun.getEndOffset(textDoc)) {
                endPos = endPos + 1;
            }

            // The JalsaLio path writes three layers in a fixed order: the reset attributes, then
            // the {-9, 0, 0} set, then the bold, italic and size read before any change. A later
            // call can override an earlier one, so reordering changes what is left on the text.
            StyleUtil.putAttrOnto(formatAttrs, -303, -2147483647);
            // These two keys go into the shared formatAttrs, so later children in the group loop
            // also receive them. Key -7 is written with -1, where resetFormatAttributes wrote 1.
            StyleUtil.putAttrOnto(formatAttrs, -7, -1);
            textDoc.applyAttributes(startPos, endPos - startPos, formatAttrs);
            textDoc.applyAttributes(startPos, endPos - startPos, new AttributeSet2(
                            new short[]{
                                    -9, 0, 0
                            }
                    )
            );
            AttributeSet2 specialAttrs = new AttributeSet2();
            cellFormat.setBold(specialAttrs, bBold);
            cellFormat.setItalic(specialAttrs, nItalic);
            cellFormat.setFontSize(specialAttrs, fSize);
            textDoc.applyAttributes(startPos, endPos - startPos, specialAttrs);
            // The JalsaLio layout is reset and rebuilt only after all attribute writes, so it is
            // measured against the final text.
            LayoutRules.resetLayout(jalsalio);
            LayoutRules.relayout(mediator, jalsalio);
        } else {
            // The plain path uses the same end extension and then writes formatAttrs once. It does
            // not restore bold, italic or size.
            TextRun normalRun = textDoc.getLeafElement(endPos - 1);
            if (endPos > startPos && normalRun != null && endPos + 1 == normalRun.getEndOffset(textDoc)) {
                endPos = endPos + 1;
            }
            textDoc.applyAttributes(startPos, endPos - startPos, formatAttrs);
        }
    }

    /**
     * Fills the attribute set used when clearing. The same set is reused across text objects and
     * also receives the extra JalsaLio keys.
     */
    private void resetFormatAttributes(AttributeSet2 formatAttrs) {
        // Writes thirteen keys with values of 0, -1 or -2147483647. onUnsupported also subtracts
        // this same set from the editor's input attributes, so any key added here is cleared from
        // the typing style as well.
        StyleUtil.putAttrOnto(formatAttrs, -7, 1);
        StyleUtil.putAttrOnto(formatAttrs, 193, -1);
        StyleUtil.putAttrOnto(formatAttrs, -306, 0);
        StyleUtil.putAttrOnto(formatAttrs, -296, 0);
        StyleUtil.putAttrOnto(formatAttrs, -293, 0);
        StyleUtil.putAttrOnto(formatAttrs, -518, -1);
        StyleUtil.putAttrOnto(formatAttrs, -519, -2147483647);
        StyleUtil.putAttrOnto(formatAttrs, -611, -1);
        StyleUtil.putAttrOnto(formatAttrs, 196, -1);
        StyleUtil.putAttrOnto(formatAttrs, -526, 0);
        StyleUtil.putAttrOnto(formatAttrs, -511, 0);
        StyleUtil.putAttrOnto(formatAttrs, -593, 0);
        StyleUtil.putAttrOnto(formatAttrs, -597, 0);
    }
}
