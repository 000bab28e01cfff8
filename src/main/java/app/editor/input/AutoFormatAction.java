package app.editor.input;

import app.core.embed.EmbeddedEditorPanel;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.core.text.action.ActionHandler;
import app.core.text.action.DocumentController;
import app.core.text.model.DocumentModel;
import app.core.text.model.TextRun;
import app.attrs.CellCursor;
import app.attrs.Searcher;
import app.doc.model.StyleTable;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.model.FieldSupport;
import app.editor.model.fields.FieldHandler;
import app.editor.model.form.FormNavigator;
import app.editor.model.marks.Mark;
import app.editor.model.marks.MarkHandler;
import app.preview.PreviewController;
import app.editor.model.revision.EditGuard;
import app.editor.outline.ui.OutlineEditor;
import app.editor.status.sync.LayoutSync;
import app.editor.status.sync.PageSync;
import app.editor.status.sync.PositionSync;
import app.editor.status.sync.ViewSync;
import g.a9.a.menu.ScrollViewport;
import app.tools.macro.record.MacroRecorder;
import app.tools.table.TableLocator;
import app.tools.table.TableUtil;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SolidObjects;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ISpreadsheetHost;
import emo.system.AppContext2;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

// Routes keyboard and menu commands from a document editor to the matching editing actions,
// and keeps the shared state those actions use.
public class AutoFormatAction
        extends EAction implements DocumentController, Runnable {
    private AppContext2 application;
    private int mode;
    private Timer timer;

    protected Rectangle clipArea = new Rectangle();
    protected int commandId;
    protected TextEditor target;
    protected boolean allowed;
    private long lastPosition;
    private boolean pending;

    /**
     * One-element array so page commands can set the flag and run can read it later.
     */
    protected boolean[] activeFlags = new boolean[]{true};

    public AutoFormatAction(int mode, int commandId) {
        this.mode = mode;
        this.commandId = commandId;
    }

    public AutoFormatAction(AppContext2 main, int mode, int commandId) {
        this.mode = mode;
        this.commandId = commandId;
        this.application = main;
    }

    @Override
    public AppContext2 getIMainControl() {
        return this.application;
    }

    public void setMainControl(AppContext2 main) {
        this.application = main;
    }

    public AutoFormatAction(int mode, int commandId, TextEditor editor) {
        this.mode = mode;
        this.commandId = commandId;
        this.target = editor;
        this.application = editor.getMainControl();
    }

    @Override
    public void run() {
        // Runs later, apart from the key event, so it picks its editor the same way
        // actionPerformed does and gives up when there is no caret.
        Object focus = null;
        if (this.target != null) {
            focus = this.target;
        } else {
            focus = EditorHelper.getActiveEditor(this.application);
        }
        if (focus == null || ((TextEditor) focus).getCaret() == null) {
            return;
        }

        // vertical moves restore the remembered caret position, other moves scroll to the stored area
        boolean isDownOrRight = commandId == 38 || commandId == 40;
        // Vertical moves put the caret back at lastPosition using the flag in activeFlags[0];
        // other commands scroll to clipArea, the area the page commands fill in.
        if (isDownOrRight) {
            ((TextEditor) focus).getCaret().restorePosition(lastPosition, activeFlags[0]);
        } else {
            // Updating is switched on around the scroll and refresh so all views redraw once, then
            // switched off again.
            if (((TextEditor) focus).getViewManager() != null) {
                ((TextEditor) focus).getViewManager().setUpdating(true);
                ((TextEditor) focus).scrollRectToVisible(clipArea);
                DocumentViewUtils.refreshAllViews((TextEditor) focus);
                ((TextEditor) focus).getViewManager().setUpdating(false);
                ((TextEditor) focus).setCaretMoved(false);
            } else {
                ((TextEditor) focus).scrollRectToVisible(clipArea);
            }
            // Clears the shared flag once the deferred scroll has run.
            ScrollViewport.scrollPending = false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The editor comes from the bound target, then from the active editor when there is no
        // event or mode is 20, else from the event source; any other source ends the command.
        Object controller = null;
        if (this.target != null) {
            controller = this.target;
        } else if (e == null || this.mode == 20) {
            controller = EditorHelper.getActiveEditor(this.application);
        } else {
            Object source = e.getSource();
            if (source instanceof TextEditor) {
                controller = (TextEditor) source;
            } else {
                return;
            }
        }
        if (controller == null) {
            return;
        }

        // While the editor has the focus flag set, only read-only commands and mode 2 command 67
        // may go on.
        if (((TextEditor) controller).hasFocusFlag() && !SelectionUtil.isReadOnlyCommand(this.mode, this.commandId) && (this.mode != 2 || this.commandId != 67)) {
            return;
        }
        if (SelectionUtil.isInputEditor(((TextEditor) controller).getEditorType())) {
            ((TextEditor) controller).flushInput();
        }

        if (((TextEditor) controller).getActionHandler() != null) {
            // Stored before the command runs so the handler can tell a vertical move from other
            // commands.
            FormatController.verticalMove = this.commandId == 38 || this.commandId == 40;
            // mask the action handler checks before the command runs
            int sound = 1023;
            // Read-only commands start from a narrower mask; the branches below can still replace
            // it for specific mode and command pairs.
            if (SelectionUtil.isReadOnlyCommand(this.mode, this.commandId)) {
                sound = 864;
            }
            if (this.mode == 3 && this.commandId == 86) {
                sound = 609;
            } else if (this.mode == 0 && this.commandId == 8) {
                sound = 415;
            } else if (this.mode == 1 && this.commandId == 8) {
                sound = 927;
            } else if (this.mode == 0 && this.commandId == 9) {
                sound = 927;
            } else if (this.mode == 1 && this.commandId == 9) {
                sound = 927;
            } else if (this.mode == 0 && this.commandId == 27) {
                sound = 864;
            } else if (this.mode == 1 && this.commandId == 121) {
                // Both context commands stop early when the shape view is marked for ink, so no
                // mask check or menu follows.
                if (((TextEditor) controller).getShapeMediator() != null && ((TextEditor) controller).getShapeMediator().getView().isInkMark()) {
                    return;
                }
                sound = 998;
            } else if (this.mode == 0 && this.commandId == 525) {
                if (((TextEditor) controller).getShapeMediator() != null && ((TextEditor) controller).getShapeMediator().getView().isInkMark()) {
                    return;
                }
                sound = 1006;
            } else if (this.mode == 2 && this.commandId == 89) {
                sound = 0;
            } else if (this.mode == 2 && this.commandId == 90) {
                sound = 0;
            } else if (this.commandId == 117) {
                sound = 0;
            } else if (this.commandId == 122 || this.commandId == 120) {
                sound = 1015;
            } else if (this.mode == 0 && this.commandId == 10) {
                sound = ((TextEditor) controller).getEditorType() == 14 ? 751 : 767;
            } else if (this.mode == 9 && this.commandId == 67) {
                sound = 1022;
            }
            // When the document reports protection state 3 and has no editable regions, only
            // commands cleared by LockedTextHelper may run, and the user is told why anything else
            // is refused.
            if (EditorHelper.getCellAlignment(((TextEditor) controller).getDocument()) == 3 && !LockedTextHelper.hasEditableRegions(((TextEditor) controller).getDocument())) {
                if (!LockedTextHelper.isAllowedInProtected((TextEditor) controller, this.mode, this.commandId)) {
                    ((TextEditor) controller).getViewManager().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                    return;
                }
            } else if (LockedTextHelper.isFormattingCommand(this.mode, this.commandId) && (sound & 0x1) == 1) {
                --sound;
            }
            // The handler gets the last word: if it rejects the mask, the command is dropped
            // before any state below changes.
            if (!((TextEditor) controller).getActionHandler().checkEnabled((TextEditor) controller, sound)) {
                return;
            }
        }
        // A read-only command ends the active mark state, so a later move does not extend a
        // selection from it.
        if (SelectionUtil.isReadOnlyCommand(this.mode, this.commandId)) {
            if (((TextEditor) controller).getMarkState().isActive()) {
                ((TextEditor) controller).getMarkState().setActive(false);
            }
        }

        // Any open preview is cancelled first, so the command acts on the document and not on
        // preview state.
        if (((TextEditor) controller).getPreviewCount() > 0) {
            PreviewController.cancelUndo((DocumentPane) controller, false);
        }

        switch (this.mode) {
            case 0:
                this.applyKeyEdit(e, (TextEditor) controller);
                // For command 8 the follow-up step runs only when allowed is set; it is not set in
                // the code here.
                if (this.commandId == 8) {
                    if (this.allowed) {
                        ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 6);
                        break;
                    }
                    break;
                }
                if (this.commandId == 127) {
                    // Command 127 runs the follow-up step only if the handler still has a delete
                    // pending.
                    if (((FormatController) ((TextEditor) controller).getActionHandler()).isDeletePending()) {
                        ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 6);
                        break;
                    }
                    break;
                }
                if (this.commandId == 27) {
                    ActionHandler acc = ((TextEditor) controller).getActionHandler();
                    if (acc != null && this.application != null && this.application.appType != 2 && EditorHelper.isGroupG(((TextEditor) controller).getEditorType())) {
                        acc.afterAction((TextEditor) controller, 6);
                    }
                    break;
                }
                if (this.commandId != 10) {
                    if (this.commandId != 9) {
                        if (SelectionUtil.isNavigationKey(this.commandId)) {
                            // Navigation keys run the follow-up step only in select mode, and the
                            // caret-moved flag is cleared first.
                            if (SelectionUtil.getKeyMode() != SelectionUtil.selectMode) break;
                            ((TextEditor) controller).setCaretMoved(false);
                            ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 12);
                            break;
                        }
                        ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                        break;
                    }
                    if (!DocumentViewUtils.editAllowed) break;
                    ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                    break;
                }
                break;
            case 1:
                this.dispatchCommand(e, (TextEditor) controller);
                if (this.commandId == 121) {
                    ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 0);
                    break;
                }
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 2:
                this.dispatch(e, (TextEditor) controller);
                // Commands 91 and 93 skip the follow-up step.
                if (this.commandId == 91 || this.commandId == 93) break;
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 3:
                // Mark and dot are read before dispatch, since the command moves the caret.
                long startPos = ((TextEditor) controller).getCaret().getMark();
                long endPos = ((TextEditor) controller).getCaret().getDot();
                DocumentModel doc = ((TextEditor) controller).getDocument();
                // With a selection whose start sits just after an editable table cell, the range
                // is checked from one position earlier so that cell counts.
                boolean lastPosInTable = TableUtil.hasEditableCell(doc, startPos - 1);
                ShapeNode tableNode = TableLocator.getTableAt(endPos, doc);
                PageLayout tableRun = tableNode != null ? ((ShapeNode) tableNode).getLayout(endPos, doc) : null;
                int compareRet = TableUtil.compareRangeOwners(doc, null, startPos != endPos && lastPosInTable ? startPos - 1 : startPos, endPos);
                if (((TextEditor) controller).getPositionTracker() != null && !((TextEditor) controller).getPositionTracker().isFrozen()) {
                    ((TextEditor) controller).getPositionTracker().track(endPos);
                }
                // Left and right arrows that cross table boundaries, or a left arrow with no
                // selection at the start of the table layout, go through dispatchCommand;
                // everything else is a paragraph command.
                if ((!TableUtil.hasEditableCell(doc, startPos != endPos && lastPosInTable ? startPos - 1 : startPos) || compareRet == 0 || this.commandId != 39 && this.commandId != 37) && (startPos != endPos || tableRun == null || tableRun.getStart() != endPos || this.commandId != 37)) {
                    this.runParagraphCommand(e, (TextEditor) controller);
                } else {
                    this.dispatchCommand(e, (TextEditor) controller);
                }
                // Command 61 and editors without a handler skip the follow-up step.
                if (((TextEditor) controller).getActionHandler() == null || this.commandId == 61) break;
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 8:
                this.executeCommand(e, (TextEditor) controller);
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 9:
                this.runCommand(e, (TextEditor) controller);
                if (((TextEditor) controller).getActionHandler() == null) break;
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 10:
                // Command 83 runs only when feature 277 is on.
                if (!this.application.getFeatureSet().isEnabled(277) && this.commandId == 83) break;
                this.runTextCommand(e, (TextEditor) controller);
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 11:
                this.insertSymbol(e, (TextEditor) controller);
                if (((TextEditor) controller).getActionHandler() == null) break;
                ((TextEditor) controller).getActionHandler().afterAction((TextEditor) controller, 15);
                break;
            case 20:
                this.performAction(e, (TextEditor) controller);
        }
    }

    public void applyKeyEdit(ActionEvent e, TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        StyleTable styles = doc.getStyleTable();
        switch (this.commandId) {
            case 8: {
                if (editor instanceof DocumentPane && (!EditGuard.canEdit((DocumentPane) editor) || editor.getEditState().readOnly)) {
                    break;
                }
                int protection = EditorHelper.getCellAlignment(editor.getDocument());
                if (!SelectionUtil.canDelete(editor, protection)) {
                    break;
                }
                // In protection states 6 and 2, backspace with no selection stops if an empty mark
                // of kind 7 sits right at the caret.
                if (protection == 6 || protection == 2) {
                    long start = editor.getSelectionStart();
                    if (start == editor.getSelectionEnd()) {
                        Mark[] marks = ((MarkHandler) doc.getHandler(0)).getMarks(7);
                        int count = marks == null ? -1 : marks.length;
                        // When marks is null, count is -1 and the loop does not run.
                        if (marks != null || count > 0) {
                            for (int idx = 0; idx < count; idx++) {
                                long markStart = marks[idx].getStart(doc);
                                long markEnd = marks[idx].getEnd(doc);
                                // an empty mark right at the caret blocks backspace
                                if (markStart == start && markEnd == start) {
                                    return;
                                }
                            }
                        }
                    }
                }
                this.deleteBackward(editor);
                // View mode 47 skips the status update after a backspace.
                if (((DocumentPane) editor).getViewMode() != 47) {
                    ((DocumentPane) editor).getStatusUpdater().update();
                }
                break;
            }
            case 9:
                this.handleTabKey(editor);
                break;
            case 10:
                applyAutoFormat(editor, editor.getSelectionRanges(), false);
                break;
            case 27:
                // Escape in an embedded editor of type 19 ends its editing and sends the event on
                // to the outer container, or back to the panel when the outer one is a spreadsheet
                // host or absent.
                if (editor.getEditorType() == 19 && editor.getParent() instanceof EmbeddedEditorPanel) {
                    EmbeddedEditorPanel parent = (EmbeddedEditorPanel) editor.getParent();
                    parent.stopEditing();
                    Container outer = ((JComponent) parent).getParent();
                    if (outer != null && !(outer instanceof ISpreadsheetHost)) {
                        outer.requestFocus();
                        outer.dispatchEvent(e);
                    } else {
                        ((JComponent) parent).dispatchEvent(e);
                        ((JComponent) parent).repaint();
                    }
                    parent.setEditing(false);
                    break;
                }
                if (this.application.appType != 1 && this.application.appType != 3) {
                    if (this.application.appType == 0) {
                        ISpreadsheetHost host;
                        // If the host reports an active state it is cancelled and the status bar
                        // goes back to ready; nothing else runs for that escape.
                        if ((host = SelectionUtil.getSpreadsheetHost(editor)) != null && (Boolean) host.invoke(36, null)) {
                            editor.getMainControl().getStatusBar().setMessage("");
                            host.invoke(3, null);
                            editor.getMainControl().getStatusBar().setStatusText("就绪");
                            break;
                        }
                        // host can be null here when getSpreadsheetHost found none, since this
                        // line is reached after that check fails.
                        if (editor.getEditorType() == 12) {
                            IShapeMediator mediator = (IShapeMediator) host.invoke(16, null);
                            if (mediator != null && mediator.getAppType() == 0) {
                                mediator.stopEditingView();
                            } else if (mediator != null) {
                                mediator.getView().stopEdit();
                            }
                        }
                    }
                } else {
                    this.performAction2(editor);
                }
                if (EditorHelper.isMacroRecording(editor)) {
                    MacroRecorder.recordEscape(editor);
                }
                break;
            case 33: {
                if (editor instanceof OutlineEditor) {
                    return;
                }
                if (FormNavigator.isFormMode(editor)) {
                    SelectionUtil.scrollFormPage(editor, false);
                    return;
                }
                // In slide mode page keys scroll by slide and skip the caret-based paging below.
                if (EditorHelper.isSlideMode(editor)) {
                    editor.setPageScrolling(true);
                    editor.setAnchorLocation(editor.getCaret().getVisualPosition());
                    DocumentViewUtils.scrollSlides(editor, -1);
                    editor.setPageScrolling(true);
                    return;
                }
                // The run at the selection start is kept from before paging so a column selection
                // can be rebuilt from it afterward.
                long start = editor.getSelectionStart();
                TextRun run = editor.getDocument().getRunAt(start);
                int columnSelecting = editor instanceof DocumentPane && ((DocumentPane) editor).isColumnSelecting() ? 1 : 0;
                DocumentViewUtils.pageUp(editor, this.clipArea, this.activeFlags, this, false, false, 0);
                if (editor instanceof DocumentPane) {
                    PageSync.update(editor);
                    PositionSync.update(editor);
                    LayoutSync.update(editor);
                    ViewSync.update(editor);
                }
                if (columnSelecting != 0) {
                    this.updateSelectionRange((DocumentPane) editor, run);
                }
                break;
            }
            case 34: {
                if (editor instanceof OutlineEditor) {
                    return;
                }
                if (FormNavigator.isFormMode(editor)) {
                    SelectionUtil.scrollFormPage(editor, true);
                    return;
                }
                if (EditorHelper.isSlideMode(editor)) {
                    editor.setPageScrolling(true);
                    editor.setAnchorLocation(editor.getCaret().getVisualPosition());
                    DocumentViewUtils.scrollSlides(editor, 1);
                    editor.setPageScrolling(true);
                    return;
                }
                long start = editor.getSelectionStart();
                TextRun run = editor.getDocument().getRunAt(start);
                int columnSelecting = editor instanceof DocumentPane && ((DocumentPane) editor).isColumnSelecting() ? 1 : 0;
                DocumentViewUtils.pageDown(editor, this.clipArea, this.activeFlags, this, false, false, 0);
                if (editor instanceof DocumentPane) {
                    PageSync.update(editor);
                }
                if (columnSelecting != 0) {
                    this.updateSelectionRange((DocumentPane) editor, run);
                }
                break;
            }
            case 35:
                this.moveCursorByKey(editor, 35);
                break;
            case 36:
                this.moveCursorByKey(editor, 36);
                break;
            case 37:
                this.moveCursorByKey(editor, 37);
                break;
            case 38:
                // An open completion or suggestion popup takes the arrow key first; the caret
                // moves only if neither used it.
                if (EditorHelper.getCompletionPopup().isShowing() && EditorHelper.getCompletionPopup().handleArrowKey(e, true)
                        || EditorHelper.getSuggestionPopup().isShowing() && EditorHelper.getSuggestionPopup().handleArrowKey(e, true)) {
                    break;
                }
                this.moveCursorByKey(editor, 38);
                break;
            case 39:
                this.moveCursorByKey(editor, 39);
                break;
            case 40:
                if (EditorHelper.getCompletionPopup().isShowing() && EditorHelper.getCompletionPopup().handleArrowKey(e, false)
                        || EditorHelper.getSuggestionPopup().isShowing() && EditorHelper.getSuggestionPopup().handleArrowKey(e, false)) {
                    break;
                }
                this.moveCursorByKey(editor, 40);
                break;
            case 113: {
                ISolidObject[] objects = SolidObjects.filterSolids(editor.getShapeMediator().getSelectedObjects());
                if (objects != null && objects.length == 1) {
                    editor.prepareEdit();
                    editor.getShapeMediator().enterAction(true);
                }
                break;
            }
            case 115:
                this.dispatchEdit(editor);
                break;
            case 117:
                removeAndSelectNeighbor(editor);
                if (EditorHelper.isMacroRecording(editor)) {
                    MacroRecorder.recordNextPane(editor);
                }
                break;
            case 120:
                if (editor instanceof DocumentPane && !EditGuard.canEdit((DocumentPane) editor)) {
                    break;
                }
                // Fields are updated only outside protection states 6 and 7; in those states a
                // message is shown instead.
                if (EditorHelper.getCellAlignment(doc) != 6 && EditorHelper.getCellAlignment(doc) != 7) {
                    if (FieldSupport.hasFields(doc)) {
                        editor.beginUndoGroup();
                        editor.prepareEdit();
                        // The update is grouped as one undo step; -1 means there is no new caret
                        // position.
                        long fieldPos = ((FieldHandler) doc.getHandler(5)).updateFields(editor.getSelectionStart(), editor.getSelectionEnd() - editor.getSelectionStart());
                        editor.endUndoGroup("更新域");
                        editor.clearSelectionState();
                        if (fieldPos != -1L) {
                            editor.getCaret().setDot(fieldPos);
                        }
                    }
                    break;
                }
                if (editor.getViewManager() != null) {
                    editor.getViewManager().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                }
                break;
            case 122:
                SelectionUtil.gotoNextField(editor, true);
                if (EditorHelper.isMacroRecording(editor)) {
                    MacroRecorder.recordNextField(editor, true);
                }
                break;
            case 127:
                editor.prepareEdit();
                if (SelectionUtil.isInputEditor(editor.getEditorType())) {
                    long mark = editor.getCaret().getMark();
                    long dot = editor.getCaret().getDot();
                    long min = Math.min(mark, dot);
                    long max = Math.max(mark, dot);
                    // The special case applies only when the whole selection lies in one
                    // paragraph.
                    long paraStart = SelectionUtil.getParagraphStart(editor, min, min);
                    if (paraStart == SelectionUtil.getParagraphStart(editor, paraStart, max)) {
                        // Outline levels are stored one higher, so a stored 1 to 9 maps to 0 to 8
                        // here; a stored 0 gives -1 and skips this.
                        byte level = (byte) (styles.getOutlineLevel(doc.getParagraph(paraStart).getStyleIndex()) - 1);
                        // within an outline-level paragraph, Delete selects one character instead
                        if (level >= 0 && level <= 8) {
                            editor.clearSelectionState();
                            editor.getCaret().setDot(paraStart);
                            editor.getCaret().moveDot(paraStart + 1L);
                            return;
                        }
                    }
                }
                if (editor instanceof DocumentPane) {
                    if (!EditGuard.canEdit((DocumentPane) editor)) {
                        return;
                    }
                    if (editor.getEditState().readOnly) {
                        break;
                    }
                }
                if (!SelectionUtil.canDelete(editor, EditorHelper.getCellAlignment(editor.getDocument()))) {
                    break;
                }
                editor.getActionHandler().deleteForward(editor, editor.getSelectionMode());
                break;
            case 155: {
                if (editor instanceof DocumentPane && (!EditGuard.canEdit((DocumentPane) editor) || editor.getEditState().readOnly)) {
                    break;
                }
                // With the Insert-key-paste setting on, Insert pastes; otherwise it toggles
                // overwrite, unless the document is read-only.
                if (this.application.getSettings().isInsertKeyPaste()) {
                    editor.getActionHandler().paste(editor, 0);
                    break;
                }
                if (editor.getDocument().isReadOnly()) {
                    return;
                }
                InsertModeUtil.setOverwrite(editor, !editor.isOverwriteMode());
                if (editor.getViewManager().getStatusIndicator() != null) {
                    editor.getViewManager().getStatusIndicator().refresh(editor.getViewManager().getStatusState());
                }
                if (EditorHelper.isMacroRecording(editor)) {
                    MacroRecorder.recordInsertToggle(editor);
                }
                break;
            }
            case 525:
                this.showContextMenu(editor);
                break;
            default:
                break;
        }
    }

    /**
     * On the first text edit of a shape, the state change, the shape change and the added text are
     * recorded as one undoable step.
     */
    public static void startTextEdit(TextEditor editor) {
        try {
            IShapeMediator editorControl = editor.getShapeMediator();
            ISolidObject theObj = ObjectRenderUtil.getSingleSelectedSolid(editorControl.getSelectedObjects());
            boolean firstBeginEdit = false;
            CompoundEdit ce = null;
            // Shapes with no text data yet count as a first edit.
            if (theObj.getDataByPointer() == null) {
                firstBeginEdit = true;
                ISolidObject[] oldSolids = new ISolidObject[]{theObj};
                ce = editorControl.getStateUndoEdit(oldSolids, oldSolids);
                ce.addEdit(editorControl.getSolidObjectUndoEdit(oldSolids, 9));
            }
            theObj.setTextAttLib(CellAttributes.setEnabled(theObj.getShareAttLib(), theObj.getTextAttRow(), theObj.getTextAttLib(), true));
            editorControl.getView().beginEdit(theObj);
            if (firstBeginEdit) {
                ce.addEdit(editorControl.getAddTextUndo(theObj));
                ce.end();
                editorControl.fireUndoableEditUpdate(ce, "添加文本");
            }
        } catch (Exception e) {
            // failures leave the shape unedited
        } finally {
            // The view is refreshed even when starting the edit fails.
            editor.refreshView();
        }
    }

    /**
     * True when the cell path has at least three entries, the innermost cell and the one two
     * levels out share a row, and position is that outer cell's start offset.
     */
    public static boolean isRepeatedRow(DocumentModel doc, long position) {
        CellCursor[] cellCursors = Searcher.getCellPath(doc, position);
        if (cellCursors.length - 1 >= 2 && cellCursors[cellCursors.length - 1].cell.getRow(doc) == cellCursors[cellCursors.length - 1 - 2].cell.getRow(doc) &&
                position == cellCursors[cellCursors.length - 1 - 2].cell.getStartOffset(doc)) {
            return true;
        }
        return false;
    }

}
