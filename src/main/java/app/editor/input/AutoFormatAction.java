package app.editor.input;

import game.commonkit.DlgUtility;
import app.attrs.BitMaskUtil;
import g.a9.view.DocumentPanel;
import app.jalsalio.JalsaLioData;
import app.core.embed.EmbeddedEditorPanel;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.text.core.edit.ActionHandler;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellCursor;
import app.attrs.Searcher;
import emo.doors.AttrTable;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.model.FieldSupport;
import g.a9.e.fieldformat.FieldHandler;
import app.editor.model.form.FormNavigator;
import app.preview.PreviewController;
import app.editor.model.revision.EditGuard;
import app.editor.outline.ui.OutlineEditor;
import app.editor.status.sync.LayoutSync;
import app.editor.status.sync.PageSync;
import app.editor.status.sync.PositionSync;
import app.editor.status.sync.ViewSync;
import g.a9.a.menu.ScrollViewport;
import app.tools.macro.record.MacroRecorder;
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
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.ShapeView;
import app.doc.model.CellRef;
import app.doc.keys.record.EntryIndex;
import app.attrs.CellFormat;
import app.command.DocumentGuard;
import app.hyperlink.LinkController;
import app.fields.FieldManager;
import app.list.format.ListNumbering;
import app.list.format.CellFormatter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.style2.RangeOps;
import app.border2.TableHelper;
import app.border2.BorderResolver;
import app.table.track.log.ActionLogger;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.format2.PictureObject;
import app.render3.BarcodeData;
import app.config.RenderConfig;
import app.attrs.AttributeSet2;
import app.doc.shape.ShapeLookup;
import app.editor.embed.view.EmbeddedEditor;
import app.editor.layout.LayoutUtil;
import app.print.sheet.PageView;
import app.editor.model.DocumentFlags;
import app.comment.nav.CommentSorter;
import app.editor.model.contentcontrol.ContentControlGuard;
import app.editor.model.region.RegionEditing;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.editor.text.TextRangeUtil;
import sheet.edit.UndoManager2;
import app.view.text.caret.CaretState;
import app.model.doc.core.EditorModelEvent;
import app.geom.render.LayoutNode;
import app.text.field.FieldMarkers;
import java.awt.Point;
import emo.commonkit.font.FontUtils;
import app.layout.page.ContainerNode;
import app.ui.menu2.InsertMenuHandler;
import app.shape.draw.ShapeUtil;
import app.fields.CharInfo;
import app.doc.util.EditorStatus;
import app.link.CommentManager;
import app.doc.layout.DocumentHelper2;
import app.ui.handle.AutoFormatter;
import app.contentcontrol.SelectionGuard;
import g.a9.e.fieldformat.TableEditUtil;
import app.editor.feature.objects.ObjectLocator;
import app.editor.feature.overlay.OverlayEditor;
import app.editor.feature.selection.SelectionCommands;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.layout3.LayoutUtils;
import app.view.ZoomView;
import app.markup.text.RunBoundary;
import app.model.layout.node.RowNode;
import app.office.support.JalsaLioRefresher;
import app.office.support.TypingNotifier;
import app.text.nav.CaretNavigator;
import app.text.record.macro.ActionRecorder;
import emo.commonkit.font.FontLayoutUtil;
import java.util.ArrayList;
import app.doc.shape.BorderUtil;
import app.editor.common.layout.LayoutUpdater;
import app.comment.StylePanel;
import app.bridge.DocumentActions;
import app.text.layout3.LineBreakLayout;
import app.support.text.BreakPolicy;
import app.support.text.PositionHelper;
import app.text.obj.model.ObjectList;
import app.text.obj.model.PositionObject;
import app.util.record.ChartStyleLayout;
import emo.ebeans.taskpane.ITaskPanel;
import emo.ebeans.EMenuItem;
import app.doc.util.MathUtil;
import app.clipboard.ShapeCursor;
import app.editor.reference.note.NoteUtil;
import app.editor.model.mark.Element;
import app.ui.shape.MarkManager;
import app.index.dialog.IndexEntryDialog;
import app.editor.model.link.LinkRemover;
import app.contextmenu.ContextMenuController;
import app.text.layout3.FlowItem;
import app.chart.style2.ChartStyleOptions;
import app.ui.paste.PasteDialog;
import media.open.MediaOpener;
import app.media.MediaObject;
import app.media.MediaInserter;
import app.document.api.text.BaseAttList;
import app.geom.render.Bounds;
import game.commonkit.ChartUtils;
import emo.system.ShapeContextMenu;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import javax.swing.JPopupMenu;
import emo.system.ActionManager;
import app.api.text.caret.GObject;
import app.style2.WpDocument;
import app.editor.features.controls.NodeFormatter;
import app.comment.StylePanel2;
import app.text.layout3.LayoutElement;
import app.editor.layout.LayoutLine;
import app.text.layout3.PageLayout3;
import app.editor.layout.RangeAdjuster;
import app.text.layout3.RulerIndentMarker;
import app.border2.CursorFinder;
import app.border2.PGTableUtil;
import javax.swing.SwingUtilities;
import app.editor.clip.paste.PasteHelper;
import app.edit.input.Dialogs2;
import app.text.layout3.RowLayout;
import app.editor.layout.ShapeLayout;
import app.layout.flow.ContainerBox;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.doc.attrs.StyleUtil;
import app.layout.flow.TextFrame;
import app.editor.layout.CursorLayout;
import app.style2.AttrStyleManager;
import app.geom.render.ViewNode;
import app.text.pieces.PieceLocator;
import app.api.doc.layout.ContentNode;
import app.chart.data.ChartObject;
import app.text.run.CharStyle;
import app.layout.comment.CommentLayout;
import app.mark.BookmarkManager;
import app.editor.feature.format.FormatHolder;
import app.editor.feature.formfield.FieldFormat;
import app.textframe.TextFrameUtil;
import app.text.layout3.Anchor;
import app.editor.layout.LinkFinder;
import app.style2.RevisionTracker;
import app.style2.SprmUtil;
import app.view.FrameBlock;
import ruler.CoordinateSystem;
import app.range.edge.RangeEdgeUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeSnapshot;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.table.text.panel.TextPanelRefresher;
import app.text.run.RunBounds;
import sheet.edit.ActionList;
import emo.chart.control.ChartTitle;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.util.List;
import app.core.attrs.ParagraphElement;
import app.text.run.FlagUtil;
import app.index.edit.TocBuilder;
import app.attrs.FtRangeAttr;
import app.layout4.JalsaLioLayout2;
import app.editor.edit.layout.LayoutTypeHelper;
import app.editor.outline.ParagraphUtil;
import app.object.cursor.ObjectHandler;
import app.object.cursor.ShapeLocator;
import app.core.text.TextUtil;
import app.ui.text3.PageFieldInserter;
import application.IApplication;
import app.doc.util.PendingState;
import app.ui.paragraph.RulerController;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeMouseHandler;
import emo.chart.control.ChartControl;
import emo.system.DocumentFrame;
import java.awt.Cursor;
import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

// Routes keyboard and menu commands from a document editor to the matching editing actions,
// and keeps the shared state those actions use.
/**
 * Editor action; the Enter key handling here applies table, shape, field,
 * content control and list formatting depending on the caret context.
 */
/**
 * 文本编辑命令Action
 */
/**
 * Editor action that runs the command selected by {@link #commandId}.
 */
/**
 * Runs editor commands and shows context menus, dispatching on commandId. The switch bodies
 * compare commandId only against literal codes, so a code that no case lists does nothing.
 */
/**
 * Caret movement for left, right, home and end keys. The left and right moves may defer setting
 * the caret to run() on the event queue.
 */
/**
 * Keyboard action that moves or extends the caret and selection, nudges selected shapes, inserts
 * tabs, moves the selection between table cells and deletes ranges. It also implements
 * DocumentController and Runnable.
 */
public class AutoFormatAction
        extends EAction implements DocumentController, Runnable {
    private AppContext2 application;
    private int mode;
    private Timer timer;

    protected Rectangle clipArea = new Rectangle();
    /**
     * The command ID that identifies which operation this instance performs.
     */
    protected int commandId;
    protected TextEditor target;
    protected boolean allowed;
    /**
     * Target offset handed to the deferred caret update.
     */
    private long lastPosition;
    private boolean pending;

    /**
     * A one-element array, so the value can be changed in place after construction. moveCaret
     * passes activeFlags[0] as the affinity when it snaps a selection to run bounds.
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
            ((TextEditor) controller).finishComposition();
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
                if (!LockedTextHelper.isAllowedKey((TextEditor) controller, this.mode, this.commandId)) {
                    ((TextEditor) controller).getViewManager().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                    return;
                }
            } else if (LockedTextHelper.isFormattingCommand(this.mode, this.commandId) && (sound & 0x1) == 1) {
                --sound;
            }
            // The handler gets the last word: if it rejects the mask, the command is dropped
            // before any state below changes.
            if (!((TextEditor) controller).getActionHandler().checkEditable((TextEditor) controller, sound)) {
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
                        ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 6);
                        break;
                    }
                    break;
                }
                if (this.commandId == 127) {
                    // Command 127 runs the follow-up step only if the handler still has a delete
                    // pending.
                    if (((FormatController) ((TextEditor) controller).getActionHandler()).isDeletePending()) {
                        ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 6);
                        break;
                    }
                    break;
                }
                if (this.commandId == 27) {
                    ActionHandler acc = ((TextEditor) controller).getActionHandler();
                    if (acc != null && this.application != null && this.application.appType != 2 && EditorHelper.isGroupG(((TextEditor) controller).getEditorType())) {
                        acc.updateView((TextEditor) controller, 6);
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
                            ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 12);
                            break;
                        }
                        ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                        break;
                    }
                    if (!DocumentViewUtils.editAllowed) break;
                    ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                    break;
                }
                break;
            case 1:
                this.dispatchCommand(e, (TextEditor) controller);
                if (this.commandId == 121) {
                    ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 0);
                    break;
                }
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 2:
                this.dispatch(e, (TextEditor) controller);
                // Commands 91 and 93 skip the follow-up step.
                if (this.commandId == 91 || this.commandId == 93) break;
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 3:
                // Mark and dot are read before dispatch, since the command moves the caret.
                long startPos = ((TextEditor) controller).getCaret().getMark();
                long endPos = ((TextEditor) controller).getCaret().getDot();
                DocumentModel doc = ((TextEditor) controller).getDocument();
                // With a selection whose start sits just after an editable table cell, the range
                // is checked from one position earlier so that cell counts.
                boolean lastPosInTable = BorderResolver.hasEditableCell(doc, startPos - 1);
                ShapeNode tableNode = TableHelper.getTableAt(endPos, doc);
                PageLayout tableRun = tableNode != null ? ((ShapeNode) tableNode).getCellAtOffset(endPos, doc) : null;
                int compareRet = BorderResolver.compareRangeOwners(doc, null, startPos != endPos && lastPosInTable ? startPos - 1 : startPos, endPos);
                if (((TextEditor) controller).getPositionTracker() != null && !((TextEditor) controller).getPositionTracker().isFrozen()) {
                    ((TextEditor) controller).getPositionTracker().track(endPos);
                }
                // Left and right arrows that cross table boundaries, or a left arrow with no
                // selection at the start of the table layout, go through dispatchCommand;
                // everything else is a paragraph command.
                if ((!BorderResolver.hasEditableCell(doc, startPos != endPos && lastPosInTable ? startPos - 1 : startPos) || compareRet == 0 || this.commandId != 39 && this.commandId != 37) && (startPos != endPos || tableRun == null || tableRun.getStart() != endPos || this.commandId != 37)) {
                    this.runParagraphCommand(e, (TextEditor) controller);
                } else {
                    this.dispatchCommand(e, (TextEditor) controller);
                }
                // Command 61 and editors without a handler skip the follow-up step.
                if (((TextEditor) controller).getActionHandler() == null || this.commandId == 61) break;
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 8:
                this.executeCommand(e, (TextEditor) controller);
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 9:
                this.runCommand(e, (TextEditor) controller);
                if (((TextEditor) controller).getActionHandler() == null) break;
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 10:
                // Command 83 runs only when feature 277 is on.
                if (!this.application.getFeatureSet().isEnabled(277) && this.commandId == 83) break;
                this.runTextCommand(e, (TextEditor) controller);
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 11:
                this.insertSymbol(e, (TextEditor) controller);
                if (((TextEditor) controller).getActionHandler() == null) break;
                ((TextEditor) controller).getActionHandler().updateView((TextEditor) controller, 15);
                break;
            case 20:
                this.performAction(e, (TextEditor) controller);
        }
    }

    public void applyKeyEdit(ActionEvent e, TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        AttrTable styles = doc.getAttrTable();
        switch (this.commandId) {
            case 8: {
                if (editor instanceof DocumentPane && (!EditGuard.canEdit((DocumentPane) editor) || editor.getEditState().readOnly)) {
                    break;
                }
                int protection = EditorHelper.getCellAlignment(editor.getDocument());
                if (!SelectionUtil.canModifySelection(editor, protection)) {
                    break;
                }
                // In protection states 6 and 2, backspace with no selection stops if an empty mark
                // of kind 7 sits right at the caret.
                if (protection == 6 || protection == 2) {
                    long start = editor.getSelectionStart();
                    if (start == editor.getSelectionEnd()) {
                        app.ui.shape.ShapeElement[] marks = ((MarkManager) doc.getHandler(0)).getMarksOfType(7);
                        int count = marks == null ? -1 : marks.length;
                        // When marks is null, count is -1 and the loop does not run.
                        if (marks != null || count > 0) {
                            for (int idx = 0; idx < count; idx++) {
                                long markStart = marks[idx].readStart(doc);
                                long markEnd = marks[idx].readEnd(doc);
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
                            editor.getMainControl().getStatusBar().setStatusText("");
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
                TextRun run = editor.getDocument().getLeafElement(start);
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
                TextRun run = editor.getDocument().getLeafElement(start);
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
                    editor.beginEdit();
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
                        editor.beginEdit();
                        editor.beginEdit();
                        // The update is grouped as one undo step; -1 means there is no new caret
                        // position.
                        long fieldPos = ((FieldHandler) doc.getHandler(5)).updateFields(editor.getSelectionStart(), editor.getSelectionEnd() - editor.getSelectionStart());
                        editor.endEdit("更新域");
                        editor.clearSelectionState();
                        if (fieldPos != -1L) {
                            editor.getCaret().setPosition(fieldPos);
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
                editor.beginEdit();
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
                        byte level = (byte) (styles.getOutlineLevel(doc.getParagraphElement(paraStart).getCachedAttr()) - 1);
                        // within an outline-level paragraph, Delete selects one character instead
                        if (level >= 0 && level <= 8) {
                            editor.clearSelectionState();
                            editor.getCaret().setPosition(paraStart);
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
                if (!SelectionUtil.canModifySelection(editor, EditorHelper.getCellAlignment(editor.getDocument()))) {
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
                if (this.application.getOptions().isInsKeyPaste()) {
                    editor.getActionHandler().pasteClip(editor, 0);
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
            editor.refresh();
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


    /**
     * Main Enter-key formatting action.
     *
     * @param editor   the document pane
     * @param range    selection range; indices 2 and 3 hold start and end
     * @param newLine  passed on to the text insertion
     */
    public static void applyAutoFormat(TextEditor editor, long[] range, boolean newLine) {
        // Read-only editors and locked or guarded document panes ignore the action before any
        // state is touched.
        if (!editor.isEditable()) {
            return;
        }

        if (editor instanceof DocumentPane) {
            if (!LockedTextHelper.canEditHere((DocumentPane) editor)) {
                return;
            }
            if (editor.getState().locked) {
                return;
            }
        }
        editor.beginEdit();
        editor.endComposition();
        DocumentModel doc = editor.getDocument();
        AppContext2 appCtx = editor.getMainControl();

        boolean mergeLists = true;

        long start = range[2];
        long end = range[3];

        if (TableHelper.hasTables(doc)) {
            if (BorderResolver.isInCell(editor.getDocument(), start, end)) {
                // inside table cell
                if (editor.getMultiSelection() == null && isRepeatedRow(doc, start)) {
                    mergeLists = true;
                } else if (BorderResolver.handleCellEnter(editor, start)) {
                    // handled by the table cell logic
                    return;
                }
            }

            long[] tableInfo = editor.getMultiSelection();
            // At a table start, with no table selection or one whose first value is 1, Enter
            // inserts a row and stops.
            if (TableHelper.isTableStart(start, doc) && (tableInfo == null || tableInfo[0] == 1L)) {
                BorderResolver.insertRow(editor);
                return;
            }
        }

        // ---- shape / text box ----------------------------------------
        IShapeMediator shapeCtrl = editor.getShapeMediator();
        ISolidObject[] child = ShapeObjectUtils.getSelectedChildren(shapeCtrl == null ? null : shapeCtrl.getSelectedObjects());

        if (child != null && 1 == child.length) {
            switch (child[0].getLayoutType()) {
                case 6:
                    // Only pictures and barcodes are deselected; after that the selection is read
                    // again so the rest of the method works on the caret position instead of the
                    // media.
                    if (child[0].getLayoutType() == 6 && (child[0].getDataByPointer() instanceof PictureObject || child[0].getDataByPointer() instanceof BarcodeData)) {
                        // deselect the media, fall through to normal text
                        if (shapeCtrl != null) {
                            shapeCtrl.deSelect(child[0]);
                        }
                        if (SelectionUtil.getStyleIndex(range[2]) == 5 && shapeCtrl.getEditObject() != null) {
                            shapeCtrl.getEditObject().setSelected(shapeCtrl.getView(), true);
                        }
                        editor.getCaret().setPosition(range[2]);
                        // range, start and end must be refreshed because the caret move changes
                        // the selection the later steps rely on.
                        range = editor.getSelectionData();
                        start = range[2];
                        end = range[3];
                        child = shapeCtrl.getSelectedObjects();
                    }
                    break;
                default:
                    // A single non-media object with text starts text editing in it instead of
                    // inserting a newline; JalsaLio text is selected whole, up to its end offset
                    // minus one.
                    if (!shapeCtrl.getView().isEditing() && child[0].getDataByPointer() instanceof TextContent) {
                        TextContent texts = (TextContent) child[0].getDataByPointer();
                        shapeCtrl.getView().beginEdit(child[0]);
                        TextEditor textPane = texts.getEditor();
                        long runPos = texts.getStartOffset();
                        if (runPos != -1L) {
                            if (child[0].isJalsaLio()) {
                                long pack = texts.getEndOffset();
                                textPane.getCaret().setMark(runPos, false);
                                textPane.getCaret().extendTo(pack - 1L, true);
                            } else {
                                textPane.getCaret().setPosition(runPos);
                            }
                        }
                        editor.getController().updateView(editor, 5);
                        if (EditorHelper.isMacroRecording(editor)) {
                            ActionLogger.recordInput(editor);
                        }
                        return;
                    }
                    break;
            }
        }

        // Objects with link row 79 are handed to the door data callback, except for document type
        // 6 or locked text; the action ends either way.
        if (child != null && 1 == child.length && child[0].getLinkRow() == 79) {
            if (EditorHelper.getDocumentType(doc) != 6 && !LockedTextHelper.isLockedDoc(doc)) {
                DoorData dd = doc.getDocument();
                dd.getEditor().getCallback().handleObject(dd, child[0]);
            }
            return;
        }

        if (appCtx != null && appCtx.getInputState().index != -1) {
            LinkController linker = (LinkController) doc.getHandler(4);
            long linkRun = linker.findLinkStart(start, end);
            // With a collapsed caret inside a link, but not at its start, the action only
            // refreshes the caret and view.
            if (linkRun != -1L && start == end && linkRun != start) {
                editor.getController().fireCaretChange(editor);
                editor.getController().updateView(editor, 5);
                return;
            }
        }

        // The entry index check runs both here and after the formatting branch, so it applies
        // whether or not paragraph formatting was attempted.
        if (EntryIndex.isActive(appCtx) && DocumentViewUtils.insertMode) {
            memoryKeyInput(editor, appCtx);
            DocumentViewUtils.resetLFlag();
            return;
        }

        // ---- field formatting ----------------------------------------
        FieldManager field = (FieldManager) doc.getHandler(5);
        // A field at the caret is updated instead of getting a newline.
        if (field.isFieldAt(start)) {
            field.updateField(start);
            editor.getController().updateView(editor, 5);
            if (EditorHelper.isMacroRecording(editor)) {
                ActionLogger.recordInput(editor);
            }
            return;
        }

        long s = start;
        long e = end;
        boolean alreadyExtended = false;

        long[] realPos = editor.getCaret().getObjectRange();
        int where = 0;
        if (realPos != null) {
            where = BorderResolver.getObjectKind(doc, null, realPos[0], realPos[1] - 1L);
            // Kind 4 widens the range to the layout found for the object; kind 3 only moves the
            // caret and ends the action.
            if (where == 4) {
                ShapeNode fb = BorderResolver.findOwnerItem(doc, range);
                if (fb != null) {
                    PageLayout seball = fb.findLayout(realPos[0], doc);
                    if (seball != null) {
                        // start and end are overwritten here, so later content-control and
                        // insertion steps use the widened range with end one before the layout
                        // end.
                        s = realPos[0];
                        e = seball.getEnd();
                        start = s;
                        end = e - 1L;
                        alreadyExtended = true;
                    }
                }
            } else if (where == 3) {
                editor.getCaret().setPosition(s);
                return;
            }
        }

        // ---- shape canvas check --------------------------------------
        ShapeController ctrl = (ShapeController) appCtx.getShapeController();
        ISolidObject canvas = ctrl == null ? null : ctrl.getCurrentCanvas();
        boolean isSmart = canvas != null && canvas.isJalsaLio();
        int editMode = BorderResolver.getEditMode(editor);

        // JalsaLio never takes the whole-paragraph path; otherwise ListNumbering decides for the
        // range s to e.
        boolean processWholeParagraph = isSmart ? false : ListNumbering.canAutoFormat(doc, s, e);
        boolean autoFmt = doc.isAutoFormat();
        // Auto format is switched off while a JalsaLio canvas is current; the finally block
        // restores the saved value even when a branch returns early.
        if (isSmart) {
            doc.setAutoFormat(false);
        }
        try {
            if (processWholeParagraph && editMode != 16 && editMode != 17) {
                CellFormat format = doc.getEditor();
                boolean selLastInPara = false;
                TextRun firstRun = doc.getLeafElement(s);
                long firstLen = firstRun.getLength(doc);
                long docEndPos = DocumentViewUtils.getEndPosition(doc, e);
                long earliest = firstRun.getStart(doc);
                TextRun lastRun = firstRun;

                // lastRun stays the first run unless the selection reaches beyond it; the lookup
                // is capped at docEndPos - 1 so it never asks for a run at or past the end.
                if (e >= s + firstLen && earliest + firstLen != e) {
                    // 查找最后一个文本块
                    lastRun = doc.getLeafElement(Math.min(e, docEndPos - 1L));
                }
                // selLastInPara is only set for a non-empty selection that was not extended, spans
                // past the first run and stops before the document end.
                if (s != e && !alreadyExtended && e >= s + firstLen && e != docEndPos) {
                    long curLen = lastRun.getLength(doc);
                    long lastRealLength = lastRun.getStart(doc);
                    // 选择到末尾之前
                    if (e <= lastRealLength + curLen - 1L) {
                        // 当选择到段尾时需要格式化段尾分段符
                        selLastInPara = curLen == 1L;
                    }
                }

                CellRef cellRef = lastRun.getCellRef();
                int begin = format.getFirstIndex(cellRef);
                int endFormat = format.getLastIndex(cellRef);
                int attrIndex = ListNumbering.getListIndex(doc, begin);
                // The auto-format branch runs only when no list index is found or the format range
                // holds a single entry; otherwise the code goes on to insert a newline.
                if (attrIndex < 0 || begin == endFormat) {
                    if (TableHelper.isSelectionDeletable(doc, e)) {
                        // When the range was extended to a layout end, e points one past the last
                        // kept position, so one less is removed; e.g. s=10, e=20 extended removes
                        // 9 characters, otherwise 10.
                        doc.removeText(s, e - s - (alreadyExtended ? 1 : 0));
                        editor.getCaret().setPosition(s);
                        e = s;
                    }
                    CellFormatter fmt = (CellFormatter) doc.getHandler(6);
                    long[] formatRange = new long[4];
                    formatRange[0] = 1L;
                    formatRange[2] = s;
                    // When the selection reaches a one-character last run of the paragraph, the
                    // range grows by one so the paragraph mark is formatted too; e.g. s=5, e=12
                    // becomes 5 to 13.
                    formatRange[3] = e + (selLastInPara ? 1 : 0);
                    if (format.getFormatCount(cellRef) > 0) {
                        fmt.applyFormat(editor, formatRange, true);
                        editor.setEditName("自动套用格式");
                    } else {
                        fmt.formatRange(formatRange, false);
                        editor.setEditName("自动套用格式");
                    }
                    editor.getController().updateView(editor, 5);
                    return;
                }
            }
            if (EntryIndex.isActive(appCtx) && DocumentViewUtils.insertMode) {
                memoryKeyInput(editor, appCtx);
                DocumentViewUtils.resetLFlag();
                return;
            }

            // ---- 表单 ------------------------------------------------
            SdtController ctrl2 = ContentControls.getFormStore(doc);
            ShapeElement span = ctrl2 == null ? null : ctrl2.getControlAt(start, true);
            // When the caret sits exactly at the start of an active control spanning the
            // selection, insertion moves to the control's end, except for types 3, 5 and 7.
            if (span != null && span.getSizeAttr(doc) == start) {
                long hit = span.getPosAttr(doc);
                int type = span.getType();
                if (hit == end && span.isActive() && type != 3 && type != 7 && type != 5) {
                    start = hit;
                }
            }

            // The newline is inserted at start, which may have been moved to a content control's
            // end, or to the layout start when the range was extended; mergeLists and !newLine go
            // in as flags.
            DocumentViewUtils.insertText(String.valueOf('\n'), editor, mergeLists, !newLine, start, end, newLine);

            if (isSmart) {
                ShapeView shapeView = ctrl.getView(editor);
                boolean shapeEdit = shapeView != null && shapeView.isEditing();
                if (shapeEdit) {
                    JalsaLioShape jalsaLio = (JalsaLioShape) canvas;
                    ISolidObject[] shapes = ctrl.getSelectedObjects();
                    if (shapes != null && shapes.length == 1 && shapes[0].getObjectType() == 22) {
                        // a single group-like selection: use its selected sub objects
                        shapes = shapes[0].getSelectedObjects();
                    }
                    CommandRunner runner = CommandRunner.getInstance(appCtx);
                    if (shapes != null) {
                        runner.selectNode(ctrl, jalsaLio, shapes[0]);
                    }
                }
            }
        } finally {
            // Restores the flag saved before the try, so a return inside the try still leaves the
            // document setting unchanged.
            if (isSmart) {
                doc.setAutoFormat(autoFmt);
            }
        }

        // These final steps run only after a newline was inserted; every other branch returns
        // earlier.
        CommandRunner.fireEvent(appCtx, 12, true);
        long curPos = editor.getCaret().getDot();
        // In view mode 1 the paragraph style at the new caret position is cleared.
        if (editor.getViewMode() == 1) {
            RangeOps.clearParagraphStyleAt(doc, curPos);
        }
        editor.getController().updateView(editor, 5);
        if (EditorHelper.isMacroRecording(editor)) {
            ActionLogger.recordInput(editor);
        }
    }

	/**
	 * 按命令号执行编辑操作
	 */
	protected void dispatch(ActionEvent event, TextEditor editor) {
		DocumentModel document = editor.getDocument();
		CellFormat format = document.getEditor();
		switch (commandId) {
			case 8: {
				// 删除前一字
				editor.finishComposition();
				editor.beginEdit();
				long start = editor.getSelectionStart();
				// A zero mask means the caret is in main body text; elsewhere the previous
				// character must pass the range-deletable check instead of the area-start check.
				if (TextEditUtil.getTypeBits(start) == 0L) {
					// Backspace at the very start of a text area has nothing before it to delete,
					// so the command ends without touching the document.
					if (start == document.getAreaStart(start)) {
						return;
					}
				} else if (!TextRangeUtil.isRangeDeletable(document, start - 1L, 1L)) {
					return;
				}
				CellRef cellRef = document.getLeafElement(start - 1L).asCursor();
				if (!format.isProtected(cellRef) && format.getLockCount(cellRef) <= 0) {
					if (editor.getShapeMediator() != null && format.isShapeAnchor(cellRef)) {
						return;
					}
					if (format.getRevisionLevel(cellRef) > 0 && format.getRevisionType(cellRef) != 2) {
						return;
					}
					LinkController spanHandler = (LinkController) editor.getDocument().getHandler(4);
					// If resolving the span from the previous character lands back on the caret,
					// the character before it belongs to a span that is not removed here; the
					// command just breaks out.
					if (spanHandler.getLinkEnd(start, start - 1L, spanHandler.getLinkStart(start, start - 1L)) == start) {
						break;
					}
					// The delete may cover more than one character, so the range runs from
					// deleteStart up to the caret, not just start - 1.
					long deleteStart = SelectionUtil.findDeleteStart(editor, start - 1L);
					if (editor.getEditState(deleteStart, start - deleteStart) == 1) {
						return;
					}
					ShapeController shapeController = (ShapeController) application.getShapeMediator();
					ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
					boolean inJalsaLio = object != null && object.isJalsaLio();
					boolean jalsaLioFlag = document.isLocked();
					// Inside a JalsaLio canvas the document's JalsaLio flag is cleared for the
					// edit; the finally block restores the saved value even when a guard returns
					// early.
					if (inJalsaLio) {
						document.setLocked(false);
					}
					try {
						// 删除范围是否跨越或等于整个文本段
						boolean runBoundary = false;
						TextRun run = document.getLeafElement(deleteStart);
						// runBoundary is true when the deleted range starts and ends in different
						// text runs, or exactly covers one run; only then is the side panel
						// refreshed afterwards.
						if (run != (start == deleteStart ? run : document.getLeafElement(start - 1L))
								|| deleteStart == run.getStartOffset(document) && start == run.getEndOffset(document)) {
							runBoundary = true;
						}
						if (ContentControlGuard.isProtectedRange(editor, deleteStart, start, false)) {
							return;
						}
						SdtController controller = ContentControls.getFormStore(document);
						if ((controller == null ? null : controller.getControlAt(start - 1L, true)) != null) {
							return;
						}
						ShapeNode table = TableHelper.findTableContaining(document, start);
						// A caret sitting on a table row's end position is not allowed to delete
						// backwards into the row.
						if (table != null && table.getRowAtOffset(start, document).getEndPosition() == start) {
							return;
						}
						editor.remove(deleteStart, start - deleteStart, true, false);
						// A marker is placed at deleteStart before updating content controls,
						// because that update can shift positions; the marker gives the caret's
						// true position afterwards, and it is removed so markers do not pile up.
						int marker = document.getLayoutCache().insert(deleteStart, false);
						ContentControls.refreshControl(document, deleteStart);
						long newPos = document.getLayoutCache().getPosition(marker);
						document.getLayoutCache().removeMark(marker);
						editor.endEdit();
						// Field markers next to the edited range are refreshed after endCommand,
						// so the refresh sees the text as it is once deleted.
						if (FieldMarkers.isMarkerAt(document, start + 1L)) {
							FieldMarkers.refreshMarker(editor, start + 1L, true);
						}
						if (start > 1L && FieldMarkers.isMarkerAt(document, newPos - 1L)) {
							FieldMarkers.refreshMarker(editor, newPos - 1L, false);
						}
						editor.getCaret().setPosition(newPos);
						if (runBoundary && editor instanceof DocumentPane && ((DocumentPane) editor).hasSidePanel()) {
							((DocumentPane) editor).getSidePanel().refresh();
							((DocumentPane) editor).getSidePanel().updateRange(editor.getSelectionStart(), editor.getSelectionStart());
						}
					} finally {
						if (inJalsaLio) {
							document.setLocked(jalsaLioFlag);
						}
					}
					editor.setEditName("\u5220\u9664\u524d\u4e00\u5b57");
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordDeletePrevious(editor);
					}
					CommandRunner.fireEvent(application, 12, true);
					break;
				}
				// Reached when the cell is protected or still has locks; nothing is deleted.
				return;
			}
			case 9:
				// 制表符
				editor.finishComposition();
				editor.beginEdit();
				// Insert mode 0 inserts a tab through insertTab; mode 1 inserts a literal tab
				// character and records it for undo and macros; any other mode does nothing.
				if (editor.getInsertMode() == 0) {
					insertTab(editor);
					break;
				}
				if (editor.getInsertMode() == 1) {
					SelectionUtil.insertText("\t", editor, true);
					editor.setEditName("\u63d2\u5165\u5236\u8868\u7b26");
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.logAction(editor);
					}
				}
				break;
			case 10: {
				// 插入分页符
				if (!application.getOptions().isEnabled(105)) {
					return;
				}
				editor.beginEdit();
				// A page break may only be inserted when the caret's mask is zero, meaning in main
				// body text.
				if (TextEditUtil.getTypeBits(editor.getCaret().getDot()) != 0L) {
					editor.endEdit();
					return;
				}
				if (BorderResolver.isBlockedAt(editor, editor.getSelectionStart())) {
					editor.endEdit();
					return;
				}
				editor.finishComposition();
				long[] ranges = editor.getSelections();
				// ranges[0] holds the number of selected ranges; a selection of more than one
				// range is refused.
				if (ranges != null && ranges[0] > 1L) {
					return;
				}
				if (ContentControlGuard.blocksInsert(editor, editor.getSelections(), 1)) {
					return;
				}
				boolean removeSelection = true;
				if (ranges != null) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null && mediator.getSelectedObjects() != null) {
						ISolidObject[] selectedObjects = mediator.getSelectedObjects();
						if (selectedObjects != null && selectedObjects.length == 1) {
							// A single selected object whose layout type is not 5 blocks the break
							// if it is of type 1 or 7; otherwise the selection is kept here and
							// the object is removed further down.
							byte layoutType = selectedObjects[0].getLayoutType();
							int objectType = selectedObjects[0].getObjectType();
							if (layoutType != 5) {
								if (objectType == 1 || objectType == 7) {
									editor.endEdit();
									return;
								}
								removeSelection = false;
							}
						}
					}
				}
				long start = editor.getSelectionStart();
				long end = editor.getSelectionEnd();
				ShapeNode table = TableHelper.getTableAt(start, document);
				ShapeNode endTable = TableHelper.findTableContaining(document, end);
				boolean atTableEnd = false;
				// When the selection ends exactly at a table's end, end is pulled back one
				// position and a paragraph mark is added after the break further down.
				if (endTable != null && end == endTable.getEndOffset()) {
					end -= 1L;
					atTableEnd = true;
				}
				// 所在单元格的合并状态
				boolean merged = false;
				// A merge state above 1 also means the break needs an extra paragraph mark after
				// it.
				if (format.getMergeState(document.getLeafElement(end)) > 1) {
					merged = true;
				}
				if (removeSelection && start != end && table == null) {
					editor.remove(start, end - start);
				}
				// Inside a table the break goes at the table's own insert position, not at the
				// caret.
				if (table != null) {
					// 表格中插入分页符
					long insertPos = table.getInsertPosition(editor, document, start, true);
					if (insertPos < DocumentViewUtils.getLowerBound(document, insertPos)) {
						return;
					}
					if (!editor.canEdit(insertPos, 1L)) {
						return;
					}
					boolean needRemove = false;
					long[] cells = BorderResolver.getSelectedCells(editor);
					if (cells != null) {
						int length = cells.length;
						// needRemove is set when the last selected cell boundary sits just past
						// the end of a table, meaning the selection runs out of the table.
						if (TableHelper.findTableContaining(document, cells[length - 1] - 1L) != null
								&& TableHelper.findTableContaining(document, cells[length - 1]) == null) {
							needRemove = true;
						}
					}
					if (needRemove && BorderResolver.getArrangeState(editor, (byte) 0) == -1) {
						editor.remove(insertPos, end - insertPos);
					}
					document.insertSegment(insertPos, editor.getInputAttributes(), 0, -1);
					editor.endEdit();
					editor.getCaret().moveTo(insertPos + 1L, false);
					editor.setEditName("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordPageBreak(editor, 0, 0);
					}
					break;
				}
				if (ranges != null) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null && mediator.getSelectedObjects() != null) {
						ISolidObject[] selectedObjects = mediator.getSelectedObjects();
						if (selectedObjects != null && selectedObjects.length == 1) {
							byte layoutType = selectedObjects[0].getLayoutType();
							int objectType = selectedObjects[0].getObjectType();
							if (layoutType != 5) {
								if (objectType == 1 || objectType == 7) {
									editor.endEdit();
									return;
								}
								// 插入前删掉选中的图形
								editor.remove(document.getPosition(selectedObjects[0].getPositionID()), 1L);
								mediator.deSelectAll();
								editor.getCaret().setVisibleFlag(true);
							}
						}
					}
					long caretPos = editor.getSelectionStart();
					if (SelectionUtil.getStyleIndex(caretPos) != 5) {
						((DocumentPane) editor).exitShapeEditing();
						((DocumentPane) editor).focusText();
					}
					SdtController controller = ContentControls.getFormStore(document);
					if (merged && controller != null) {
						ShapeElement element = controller.getControlAt(caretPos, true);
						String contentText = element == null ? null : element.getText();
						// When an empty-placeholder content control covers exactly the text from
						// the caret to the selection end, attribute type -9 is applied before
						// inserting.
						if (element != null && contentText != null && contentText.length() + caretPos == end
								&& (controller.getPlaceholderText(element) == null || "".equals(controller.getPlaceholderText(element)))) {
							short[] types = new short[3];
							types[0] = -9;
							editor.applyAttributes(new AttributeSet2(types));
						}
					}
					long breakPos;
					// When the caret is not at an aligned position and the previous character is
					// not a paragraph end, a carriage return is inserted first so the break starts
					// its own paragraph; breakPos moves one place to the right.
					if (!isRangeAligned(editor, caretPos) && !SelectionUtil.isParagraphEnd(editor.getText(caretPos - 1L, 1L).charAt(0))) {
						editor.insertString(caretPos, String.valueOf('\r'), editor.getInputAttributes());
						breakPos = caretPos + 1L;
					} else {
						breakPos = caretPos;
					}
					// If the break position cannot be edited, only the carriage return is kept and
					// the caret goes back to its original position.
					if (!editor.canEdit(breakPos, 0L)) {
						editor.getCaret().setUpdate(false);
						editor.getCaret().moveTo(caretPos, false);
						editor.getCaret().setUpdate(true);
						editor.endEdit();
						editor.setEditName("\u63d2\u5165\u5206\u9875\u7b26");
						DocumentViewUtils.refreshAfterEdit(editor);
						return;
					}
					document.insertSegment(breakPos, editor.getInputAttributes(), 0, -1);
					// breakPos is advanced past the added line feed so that the caret lands after
					// it.
					if (atTableEnd || merged) {
						// 段尾补一个回车并清除下划线
						editor.insertString(breakPos + 1L, "\n", editor.getInputAttributes());
						AttributeSet2 att = (AttributeSet2) editor.getInputAttributes();
						format.setUnderline(att, false);
						document.applyAttributes(breakPos, 1L, att);
						breakPos += 1L;
					}
					ContentControls.refreshControl(document, caretPos);
					editor.endEdit();
					// breakPos + 2 is the first position after the break and the following mark;
					// the marker there is refreshed.
					if (FieldMarkers.isMarkerAt(document, breakPos + 2L)) {
						FieldMarkers.refreshMarker(editor, breakPos + 2L, false);
					}
					if (caretPos > 1L && FieldMarkers.isMarkerAt(document, caretPos - 1L)) {
						FieldMarkers.refreshMarker(editor, caretPos - 1L, false);
					}
					editor.getCaret().setUpdate(false);
					editor.getCaret().moveTo(breakPos + 1L, false);
					editor.getCaret().setUpdate(true);
					editor.setEditName("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
				} else {
					long caretPos = editor.getCaret().getDot();
					long selectionStart = editor.getSelectionStart();
					long pos = caretPos;
					if (editor.getShapeMediator() != null && editor.getShapeMediator().getSelectedObjects() != null) {
						return;
					}
					long breakPos = DocumentViewUtils.snapToShapeStart(editor, pos);
					// A carriage return is added first when a comment sits at the break position,
					// when the previous character is not a paragraph end, or when the paragraph
					// starts before the break while the previous character is in a table.
					if (((CommentSorter) document.getHandler(3)).contains(breakPos, breakPos)
							|| !isRangeAligned(editor, breakPos) && !SelectionUtil.isParagraphEnd(editor.getText(breakPos - 1L, 1L).charAt(0))
							|| SelectionUtil.findParagraphStart(editor, breakPos) < breakPos && TableHelper.hasTableAt(document, breakPos - 1L)) {
						SelectionUtil.insertText(String.valueOf('\r'), editor, false);
						breakPos += 1L;
						caretPos += 1L;
					}
					if (!editor.canEdit(breakPos, 0L)) {
						return;
					}
					CellRef caretRef = editor.getInputAttributes();
					document.insertSegment(breakPos, caretRef, 0, -1);
					// A document that is not a CellRef is treated as a text box; only a
					// non-text-box gets the line feed after the break.
					boolean isTextBox = true;
					if (document instanceof CellRef) {
						isTextBox = format.isTextBox((CellRef) document);
					}
					if (!isTextBox) {
						editor.insertString(breakPos + 1L, "\n", caretRef);
						short[] types = new short[3];
						types[0] = -9;
						document.applyAttributes(breakPos, 1L, new AttributeSet2(types));
					}
					long markPos;
					if (!isTextBox) {
						// For example, a break at 10 followed by a line feed at 11 puts the caret
						// at 12; in a text box it goes just after the original caret.
						markPos = breakPos + 2L;
					} else {
						markPos = caretPos + 1L;
					}
					int marker = document.getLayoutCache().insert(markPos, false);
					ContentControls.refreshControl(document, markPos);
					long newPos = document.getLayoutCache().getPosition(marker);
					document.getLayoutCache().removeMark(marker);
					editor.endEdit();
					if (FieldMarkers.isMarkerAt(document, newPos + 1L)) {
						FieldMarkers.refreshMarker(editor, newPos + 1L, false);
					}
					if (selectionStart > 1L && FieldMarkers.isMarkerAt(document, selectionStart - 1L)) {
						FieldMarkers.refreshMarker(editor, selectionStart - 1L, false);
					}
					editor.getCaret().setUpdate(false);
					editor.getCaret().moveTo(newPos, false);
					editor.getCaret().setUpdate(true);
					editor.setEditName("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionLogger.recordPageBreak(editor, 0, 0);
				}
				break;
			}
			case 32:
				editor.getActionHandler().endInput(editor, editor.getSelections());
				break;
			case 33: {
				// 移到上一页
				if (RegionEditing.isPageScrollMode(editor)) {
					SelectionUtil.scrollView(editor, false);
					return;
				}
				CaretState caret = editor.getCaret();
				long pos = caret.getDot();
				boolean shapeSelected = false;
				if (SelectionUtil.hasShapeSelection(editor)) {
					shapeSelected = true;
					// This mask value marks a position inside a shape; navigation then starts from
					// the shape's anchor in the text.
					if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
						ISolidObject object = ShapeLookup.findShape(editor.getDocument(), pos);
						if (object != null) {
							pos = ShapeLayoutUtil.getPositionOf(editor.getDocument(), object);
						}
					}
				}
				PageView page = LayoutUtil.findPageAt(editor, pos);
				if (page != null) {
					// Moves to the previous layout node when there is one, otherwise to the start
					// of the page itself; a negative page position means none, so nothing moves.
					LayoutNode node = page.getPrevious();
					if (node != null) {
						long target = node.getStartOffset(document);
						if (shapeSelected) {
							ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
							((DocumentPane) editor).exitShapeEditing();
							shapeEditor.deSelectAll();
						}
						caret.setPosition(target);
						DocumentViewUtils.ensureCaretFocus(editor);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.logAction(editor, 33, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
						break;
					}
					long target = page.getStartOffset(document);
					if (target >= 0L) {
						if (shapeSelected) {
							ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
							((DocumentPane) editor).exitShapeEditing();
							shapeEditor.deSelectAll();
						}
						caret.setPosition(target);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.logAction(editor, 33, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
					}
				}
				break;
			}
			case 34: {
				// 移到下一页
				if (RegionEditing.isPageScrollMode(editor)) {
					SelectionUtil.scrollView(editor, true);
					return;
				}
				CaretState caret = editor.getCaret();
				long pos = caret.getDot();
				boolean shapeSelected = false;
				if (SelectionUtil.hasShapeSelection(editor)) {
					shapeSelected = true;
					if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
						ISolidObject object = ShapeLookup.findShape(editor.getDocument(), pos);
						if (object != null) {
							pos = ShapeLayoutUtil.getPositionOf(editor.getDocument(), object);
						}
					}
				}
				PageView page = LayoutUtil.findPageAt(editor, pos);
				if (page != null) {
					LayoutNode node = page.getNext();
					if (node != null) {
						long target = node.getStartOffset(document);
						if (shapeSelected) {
							((ShapeEditor) editor.getShapeMediator()).deSelectAll();
						}
						caret.setPosition(target);
						// Shape editing is left unless the new position is of type 5.
						if (SelectionUtil.getStyleIndex(target) != 5) {
							((DocumentPane) editor).exitShapeEditing();
						}
						DocumentViewUtils.ensureCaretFocus(editor);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.logAction(editor, 34, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
						break;
					}
					long target = page.getStartOffset(document);
					if (target >= 0L) {
						if (shapeSelected) {
							((ShapeEditor) editor.getShapeMediator()).deSelectAll();
							if (SelectionUtil.getStyleIndex(target) != 5) {
								((DocumentPane) editor).exitShapeEditing();
							}
						}
						caret.setPosition(target);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.logAction(editor, 34, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
					}
				}
				break;
			}
			case 35:
				handleArrowKey(editor, 35, false);
				break;
			case 36:
				handleArrowKey(editor, 36, false);
				break;
			case 37:
				handleArrowKey(editor, 37, false);
				break;
			case 38:
				handleArrowKey(editor, 38, false);
				break;
			case 39:
				handleArrowKey(editor, 39, false);
				break;
			case 40:
				handleArrowKey(editor, 40, false);
				break;
			case 45:
				if (SelectionUtil.isUndoLocked(editor.getMode())) {
					return;
				}
				editor.getActionHandler().undo(editor, true);
				break;
			case 48: {
				// 打开或关闭
				editor.finishComposition();
				editor.beginEdit();
				// size is the fixed value being toggled: a run not already at 12 is set to 12, and
				// text that is already all 12 is set to 0.
				new AttributeSet2();
				float size = 12.0F;
				long[] range = editor.getSelections();
				AttributeSet2 expect;
				float newSize;
				if (range != null) {
					float result = 0.0F;
					// Range pairs start at index 2: range[2*i] and range[2*i+1] give the start and
					// end of range i, for i from 1 to range[0].
					outer: for (int i = 1; i <= range[0]; i++) {
						long rangeStart = range[i * 2];
						long rangeEnd = range[i * 2 + 1];
						TextRun text = document.getLeafElement(rangeStart);
						text.getStartOffset(document);
						long runEnd = text.getEndOffset(document);
						if (rangeEnd > runEnd) {
							long pos = rangeStart;
							// For a range spanning several runs, each run is checked in turn; the
							// first run that is not at size 12 sets the result to 12 and ends the
							// search.
							while (true) {
								if (format.getSizeValue(editor.getStyleAt(pos)) != size) {
									result = size;
								} else {
									long previousEnd = runEnd;
									TextRun next = document.getLeafElement(runEnd);
									if (next != null) {
										long nextStart = next.getStartOffset(document);
										runEnd = next.getEndOffset(document);
										pos = nextStart;
										if (rangeEnd > previousEnd) {
											continue;
										}
									}
								}
								if (result == size) {
									break outer;
								}
								break;
							}
						} else if (format.getSizeValue(editor.getStyleAt(rangeStart)) != size) {
							result = size;
							break;
						}
					}
					newSize = result;
					AttributeSet2 att = new AttributeSet2();
					format.setSizeValue(att, result);
					expect = att;
					editor.getActionHandler().applyToRanges(editor, range, att);
				} else {
					TextRun text = document.getLeafElement(editor.getCaret().getDot());
					long s = text.getStartOffset(document);
					long e = text.getEndOffset(document);
					float result = format.getSizeValue(editor.getInputAttributes()) == size ? 0.0F : size;
					AttributeSet2 att = new AttributeSet2();
					format.setSizeValue(att, result);
					expect = att;
					IShapeMediator sm = application.getShapeMediator();
					ISolidObject sc = sm == null ? null : sm.getCurrentCanvas();
					boolean desktopDocument = sc != null && sc.isJalsaLio() && !application.getWorkspace().isPrintable();
					boolean isJalsaLio = document.isLocked();
					try {
						// The JalsaLio flag is only cleared while in edit mode 1 on a
						// non-printable workspace; the finally block always restores it.
						if (desktopDocument && application.editMode == 1) {
							document.setLocked(false);
						}
						document.applyAttributes(s, e - s, att);
					} finally {
						document.setLocked(isJalsaLio);
					}
					newSize = result;
				}
				editor.setEditName("\u6253\u5f00\u6216\u5173\u95ed");
				editor.endEdit();
				DocumentViewUtils.updateStyleState(editor, expect);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionLogger.recordToggleSize(editor, newSize);
				}
				break;
			}
			case 51:
				editor.getActionHandler().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), true);
				break;
			case 52:
				editor.getActionHandler().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), false);
				break;
			case 54:
				editor.getActionHandler().replace(editor, editor.getSelectionStart(), editor.getSelectionEnd());
				break;
			case 65: {
				editor.getActionHandler().resetSelection(editor);
				CaretState caret = editor.getCaret();
				Rectangle rectangle = editor.getEditorUI().modelToView(caret.getDot(), caret.isBack());
				if (rectangle != null) {
					caret.setPoint(new Point(rectangle.x, rectangle.y));
				}
				break;
			}
			case 67:
				// Cut is allowed outside locked, protected, form and review modes, or anywhere
				// when setting 21 is on.
				if (!EditorHelper.isLockedMode(editor.getMode()) && !SelectionUtil.isProtectedMode(editor.getMode())
						&& !SelectionUtil.isFormMode(editor.getMode()) && !SelectionUtil.isReviewMode(editor.getMode())
						|| application.getOptions().isEnabled(21)) {
					editor.getActionHandler().cut(editor);
					break;
				}
				return;
			case 68:
				editor.getActionHandler().requestParagraphStyle(editor);
				break;
			case 70: {
				if (editor instanceof EmbeddedEditor) {
					TextEditor activeEditor = EditorHelper.getActiveEditor(application);
					editor.getActionHandler().copyFromEditor(activeEditor, 0);
				}
				break;
			}
			case 81:
				editor.getActionHandler().applyTocLine(editor, editor.getSelections());
				break;
			case 84:
				editor.getActionHandler().copyDocument(editor);
				((DocumentPane) editor).getClipboardPanel().update();
				break;
			case 86: {
				// 图表对象选中状态下不允许粘贴
				AppContext2 context = editor.getMainControl();
				ISolidObject currentCanvas = ((ShapeController) context.getShapeMediator()).getCurrentCanvas();
				// Pasting is not allowed while a JalsaLio canvas is active on a non-printable
				// workspace.
				if (currentCanvas != null && currentCanvas.isJalsaLio() && !context.getWorkspace().isPrintable()) {
					break;
				}
				if (EditorHelper.isLockedMode(editor.getMode()) || SelectionUtil.isProtectedMode(editor.getMode())
						|| SelectionUtil.isFormMode(editor.getMode()) || SelectionUtil.isReviewMode(editor.getMode())) {
					context.getPanel().upStateBeforePaste();
					// In restricted modes, paste still goes ahead if setting 22 is on; the panel
					// state is updated before that check either way.
					if (!context.getOptions().isEnabled(22)) {
						return;
					}
				}
				editor.getActionHandler().pasteClip(editor, 0);
				break;
			}
			case 88:
				// Copy follows the same rule as cut, but uses shared mode instead of review mode
				// and setting 20 instead of 21.
				if (!EditorHelper.isLockedMode(editor.getMode()) && !EditorHelper.isSharedMode(editor.getMode())
						&& !SelectionUtil.isProtectedMode(editor.getMode()) && !SelectionUtil.isFormMode(editor.getMode())
						|| application.getOptions().isEnabled(20)) {
					editor.getActionHandler().copy(editor);
					break;
				}
				return;
			case 89:
				handleExtraCommand(editor);
				break;
			case 90: {
				if (application.getEditState().mode == 2 && RenderConfig.svgMode) {
					return;
				}
				if (!EditorHelper.isLockedMode(editor.getMode()) && !SelectionUtil.isProtectedMode(editor.getMode())
						&& !SelectionUtil.isFormMode(editor.getMode()) || application.getOptions().isEnabled(18)) {
					EditorModelEvent evt = editor.getUndoSource();
					// When the undo source has no edit left to redo, nothing happens.
					if (evt instanceof UndoManager2 && ((UndoManager2) evt).getRedoEdit() == null) {
						return;
					}
					editor.getActionHandler().redo(editor);
					break;
				}
				return;
			}
			case 91:
				editor.getActionHandler().setExtendMode(editor, false);
				break;
			case 93:
				editor.getActionHandler().setExtendMode(editor, true);
				break;
			case 122:
				editor.getActionHandler().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), true);
				break;
			case 127: {
				// 删除下一字
				editor.finishComposition();
				editor.beginEdit();
				long start = editor.getSelectionStart();
				long end = editor.getSelectionEnd();
				long paraEnd = SelectionUtil.findParagraphEnd(editor, start);
				// Delete is not allowed to remove the paragraph mark, so the caret on or after the
				// last character before it stops the command.
				if (start >= paraEnd - 1L) {
					break;
				}
				if (editor.getEditState(start, 1L) == 1 && DocumentFlags.hasNotes(editor.getDocument())
						&& ((FieldManager) document.getHandler(5)).fieldAt(start) != null) {
					return;
				}
				CellRef cellRef = document.getLeafElement(start).asCursor();
				if (!format.isProtected(cellRef) && format.getLockCount(cellRef) <= 0) {
					if (editor.getShapeMediator() != null && format.isShapeAnchor(cellRef)) {
						return;
					}
					if (format.getRevisionLevel(cellRef) > 0 && format.getRevisionType(cellRef) != 2) {
						return;
					}
					// A span that starts exactly at the caret is not deleted here.
					if (((LinkController) editor.getDocument().getHandler(4)).getLinkStart(start, start + 1L) == start) {
						break;
					}
					long deleteEnd = SelectionUtil.findDeleteEnd(editor, start);
					if (RegionEditing.containsRegion(editor, start, end)) {
						CharInfo region = ((FieldHandler) document.getHandler(24)).getFieldAt(document, start);
						if (region != null) {
							int regionType = region.getType();
							if (RegionEditing.isPageScrollMode(editor) && regionType != 131) {
								return;
							}
							long regionStart = region.getStart(document);
							long regionEnd = region.getEnd(document);
							// When the selection covers a whole region, deletion extends to the
							// region's end.
							if (start <= regionStart && end >= regionEnd) {
								deleteEnd = regionEnd;
							}
						}
					}
					// 跳过后面的半角和全角空格
					if (deleteEnd < paraEnd) {
						// Half-width and full-width spaces that follow are taken into the
						// deletion; the range is capped one place short of the paragraph end.
						for (char c = document.getCharAt(deleteEnd); c == ' ' || c == '\u3000'; c = document.getCharAt(deleteEnd += 1L)) {}
					} else {
						deleteEnd = paraEnd - 1L;
					}
					if (editor.getEditState(start, deleteEnd - start) == 1) {
						return;
					}
					if (ContentControlGuard.isProtectedRange(editor, start, deleteEnd, false)) {
						return;
					}
					ShapeController shapeController = (ShapeController) application.getShapeMediator();
					ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
					if (object != null && object.isJalsaLio() && !application.getWorkspace().isPrintable()) {
						JalsaLioShape jalsaLio = (JalsaLioShape) object;
						if (shapeController.getView(editor).isEditing()) {
							CommandRunner runner = CommandRunner.getInstance(application);
							if (runner.deleteJalsaLioNode(jalsaLio, shapeController.getView(editor).getEditObject(), editor.getCaret().getDot(), 2)) {
								runner.update(12, true);
								return;
							}
						}
					}
					SdtController controller = ContentControls.getFormStore(document);
					ShapeElement element = controller == null ? null : controller.getControlAt(start, true);
					if (element != null) {
						long elementStart = element.getSizeAttr(document);
						long elementEnd = element.getPosAttr(document);
						// Deleting the first or last character of a content control is refused, so
						// its boundaries stay in place.
						if (elementStart == start || start == elementEnd - 1L) {
							return;
						}
					}
					editor.remove(start, deleteEnd - start, true, false);
					int marker = document.getLayoutCache().insert(start, false);
					ContentControls.refreshControl(document, start);
					long newPos = document.getLayoutCache().getPosition(marker);
					document.getLayoutCache().removeMark(marker);
					editor.endEdit();
					if (FieldMarkers.isMarkerAt(document, newPos + 1L)) {
						FieldMarkers.refreshMarker(editor, newPos + 1L, false);
					}
					// Unlike backspace, both field-marker checks here use the position after the
					// delete.
					if (newPos > 1L && FieldMarkers.isMarkerAt(document, newPos - 1L)) {
						FieldMarkers.refreshMarker(editor, newPos - 1L, false);
					}
					editor.getCaret().setPosition(newPos);
					editor.setEditName("\u5220\u9664\u4e0b\u4e00\u5b57");
					CommandRunner.fireEvent(application, 12, true);
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordDeleteNext(editor);
					}
					break;
				}
				return;
			}
			default:
				break;
		}
	}

  private AppContext2 appContext;

  private void dispatchEdit(TextEditor editor) {
    AppContext2 ctx=editor.getMainControl();
    int command=editor.getCommandCode();
    boolean imeCommand=EditorHelper.isGroupG(command) || command == 12 || command == 14
            || SelectionUtil.isGroupB(command) || SelectionUtil.isGroupC(command);
    if (!imeCommand || ctx.getOptions().isEnabled(19)) {
      CaretState caret=editor.getCaret();
      if (caret instanceof UndoManager2) {
        Object token=((UndoManager2)caret).getPendingToken();
        if (token != null) {
          return;
        }
      }
      editor.getHandler().handle(editor);
    } else if (((DocumentPane)editor).getImeStatus() != -1) {
      ((DocumentPane)editor).getImeSecondary().dispatch();
    }
  }

  protected void executeCommand(ActionEvent action, TextEditor editor) {
    switch (commandId) {
      case 33:
        DocumentModel model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        long[] range=BorderResolver.getSelectionRanges(editor);
        long rangeStart=range[0];
        long rangeEnd=range[range.length - 1];
        ShapeNode table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        int direction=editor.getCursor() == null ? 0 : editor.getCursor().getState();
        int startCol=table.getCellAtOffset(rangeStart, model).getTextStyle().getStartColumn();
        int endCol=table.getCellAtOffset(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model).getTextStyle().getEndColumn();
        if (direction == 7) {
          PageLayout cell=table.getCellAt(0, startCol);
          editor.getCaret().select(cell.getPosition());
        } else {
          PageLayout cell=table.getCellAt(0, endCol);
          editor.getCaret().select(cell.getPosition());
        }
        break;
      case 34:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        direction=editor.getCursor() == null ? 0 : editor.getCursor().getState();
        startCol=table.getCellAtOffset(rangeStart, model).getTextStyle().getStartColumn();
        endCol=table.getCellAtOffset(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model).getTextStyle().getEndColumn();
        if (direction == 7) {
          PageLayout cell=table.getCellAt(table.getRowCount() - 1, startCol);
          editor.getCaret().select(cell.getPosition());
        } else {
          PageLayout cell=table.getCellAt(table.getRowCount() - 1, endCol);
          if (cell.isVisible()) {
            cell=cell.getParent();
          }
          editor.getCaret().select(cell.getPosition());
        }
        break;
      case 35:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        ContainerNode row=table.getRowAtOffset(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        editor.getCaret().select(row.getChildAt(model, row.getEnd() - 2L).getPosition());
        break;
      case 36:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        row=table.getRowAtOffset(rangeStart, model);
        editor.getCaret().select(row.getChildAt(model, row.getStart()).getPosition());
        break;
      case 37:
        this.handleArrowKey(editor, 37, false);
        break;
      case 38:
        this.handleArrowKey(editor, 38, false);
        break;
      case 39:
        this.handleArrowKey(editor, 39, false);
        break;
      case 40:
        this.handleArrowKey(editor, 40, false);
        break;
      case 88:
        // Toggles between a character and its hexadecimal code
        editor.endEdit();
        long[] selection=editor.getSelections();
        int len=5;
        model=editor.getModel();
        boolean tmp=false;
        long end;
        String str;
        if (selection != null) {
          if (selection[0] > 1L) {
            return;
          }
          long pos=selection[2];
          end=selection[3];
          int selLen=(int)(end - pos);
          if (selLen == 1) {
            char ch=model.getCharAt(pos);
            if (ch == '\n' || ch == '\u000f' || ch == '\f') {
              return;
            }
          } else if (model.getCharAt(end - 1L) == '\n') {
            end--;
            selLen--;
          }
          long scanEnd=pos + end;
          boolean first=true;
          CellFormat hts=model.getEditor();
          long cur=pos;
          while (cur < scanEnd) {
            TextRun run=model.getElementAt(cur);
            if (first) {
              cur=model.getElementEnd(cur);
            }
            cur+=run.getLength(model);
            first=false;
            CellRef ta=run.getDescriptor();
            if (hts.hasTextIndex(ta) || hts.isFlag277(ta) ||
                    hts.getAttr282(ta) > 0 ||
                    hts.getImageStyle(ta) != null || hts.isFlagB(ta) ||
                    hts.isFlagD(ta) || hts.getPinyinElement(ta) != null ||
                    hts.isFlagC(ta) || hts.getFlags16040(ta) > 0) {
              return;
            }
          }
          if (selLen == 2 && Character.isHighSurrogate(model.getCharAt(pos)) && Character.isLowSurrogate(model.getCharAt(pos + 1L))) {
            tmp=true;
          } else if (selLen == 5) {
            for (int i=0; i < selLen; i++) {
              char cx=model.getCharAt(pos + i);
              if ((cx < 'A' || cx > 'Z') && (cx < 'a' || cx > 'z')
                      && (cx < '\uff21' || cx > '\uff3a') && (cx < '\uff41' || cx > '\uff5a')
                      && (cx < '0' || cx > '9') && (cx < '\uff10' || cx > '\uff19')) {
                return;
              }
            }
            tmp=true;
          }
          if (selLen > 1 && selLen <= len && !tmp) {
            for (int i=0; i < selLen; i++) {
              char cx=model.getCharAt(pos + i);
              if ((cx < 'A' || cx > 'Z') && (cx < 'a' || cx > 'z')
                      && (cx < '\uff21' || cx > '\uff3a') && (cx < '\uff41' || cx > '\uff5a')
                      && (cx < '0' || cx > '9') && (cx < '\uff10' || cx > '\uff19')) {
                return;
              }
            }
          } else if (selLen > len) {
            return;
          }
          len=selLen;
          if (tmp && selLen == 2) {
            str=Integer.toHexString(Character.toCodePoint(model.getCharAt(pos), model.getCharAt(pos + 1L)));
          } else {
            str=editor.getText(pos, len);
          }
        } else {
          end=editor.getSelectionStart();
          long pos=DocumentViewUtils.snapToMergeStart(editor, end);
          long endPos=model.getNodeAt(end).getOffset(model);
          if (pos == endPos) {
            return;
          }
          long fs=DocumentViewUtils.getStartPosition(model, pos);
          if (pos > fs) {
            CellRef e=model.getElementAt(end - 1L).getDescriptor();
            CellFormat ats=model.getEditor();
            if (ats.hasTextIndex(e) || ats.isFlag277(e) ||
                    ats.getAttr282(e) > 0 || ats.getImageStyle(e) != null ||
                    ats.isFlagB(e) || ats.isFlagD(e) ||
                    ats.getPinyinElement(e) != null || ats.isFlagC(e) ||
                    ats.getFlags16040(e) > 0) {
              return;
            }
          }
          if (end - endPos < len) {
            len=(int)( end - endPos);
          }
          if (len > 1 && (Character.isHighSurrogate(model.getCharAt(pos - 2L)) && Character.isLowSurrogate(model.getCharAt(pos - 1L)))) {
            tmp=true;
            len=2;
          }
          if (tmp && len == 2) {
            str=Integer.toHexString(Character.toCodePoint(model.getCharAt(pos - 2L), model.getCharAt(pos - 1L)));
          } else {
            str=editor.getText(end - len, len);
          }
        }
        String hex=str;
        int code=-1;
        int offset=0;
        while (offset < len - (tmp ? 2 : 1)) {
          hex=str.substring(offset, len);
          try {
            code=Integer.parseInt(hex, 16);
          } catch (Exception ex) {
            offset++;
            continue;
          }
          break;
        }
        if (offset != len - 1 && code >= 20) {
          if (code >= 20) {
            int length=hex.length();
            editor.remove(end - length, length, true, false);
            editor.insertString(end - length, String.valueOf(Character.toChars(code)), null);
            int mark=model.getLayoutCache().insert(end, false);
            ContentControls.refreshControl(model, end);
            long newEnd=model.getLayoutCache().getPosition(mark);
            model.getLayoutCache().removeMark(mark);
            editor.commitChanges();
            editor.getCaret().select(newEnd - length + Character.toChars(code).length);
            editor.showMessage("切换字符代码");
            DocumentViewUtils.triggerRelayout(editor);
            if (EditorHelper.isInputAllowed(editor)) {
              ActionLogger.recordCodeToggle(editor, true);
            }
          }
          break;
        }
        if (tmp) {
          String digits=str;
          if (FontUtils.isReservedChar(model.getCharAt(end - 2L))) {
            break;
          }
          editor.remove(end - 2L, 2L, true, false);
          if (digits.length() < 5) {
            char[] ch1=new char[]{
                    '0',
                    '0',
                    '0',
                    '0',
                    '0'
            };
            char[] ch2=digits.toCharArray();
            System.arraycopy(ch2, 0, ch1, 5 - digits.length(), digits.length());
            digits=String.valueOf(ch1);
          }

          editor.insertString(end - 2L, digits.toUpperCase(), null);
        } else {
          char last=str.substring(len - 1, len).charAt(0);
          String digits=Integer.toHexString(last);
          if (FontUtils.isReservedChar(last)) {
            break;
          }
          editor.remove(end - 1L, 1L, true, false);
          if (digits.length() < 4) {
            char[] ch1=new char[]{
                    '0',
                    '0',
                    '0',
                    '0'
            };
            char[] ch2=digits.toCharArray();
            System.arraycopy(ch2, 0, ch1, 4 - digits.length(), digits.length());
            digits=String.valueOf(ch1);
          }

          editor.insertString(end - 1L, digits.toUpperCase(), null);
        }

        int mark=model.getLayoutCache().insert(end, false);
        ContentControls.refreshControl(model, end);
        long newEnd=model.getLayoutCache().getPosition(mark);
        model.getLayoutCache().removeMark(mark);
        editor.commitChanges();
        editor.getCaret().select(newEnd - 1L + 4L);
        editor.showMessage("切换字符代码");
        DocumentViewUtils.triggerRelayout(editor);
        if (EditorHelper.isInputAllowed(editor)) {
          ActionLogger.recordCodeToggle(editor, false);
        }
        break;
      case 112:
        SelectionUtil.applyEdit(editor, true);
        if (EditorHelper.isInputAllowed(editor)) {
          ActionLogger.recordEdit(editor, true);
        }
        break;
      case 114:
        range=editor.getSelections();
        if (range[0] == 1L && range[2] != range[3]) {
          (new InsertMenuHandler(appContext)).showListDialog();
        }
        break;
      case 118:
        boolean flag=appContext.getOptions().showGrid;
        appContext.getOptions().showGrid= !flag;
        appContext.getOptions().showRuler= !flag;
        break;
      case 120:
        if (FieldManager.enabledFlag) {
          model=editor.getModel();
          FieldManager manager=(FieldManager)model.getHandler(5);
          this.pending= !this.pending;
          manager.refreshAll(this.pending);
        }
        break;
      default:
        break;
    }
  }

	protected void dispatchCommand(ActionEvent event, TextEditor editor) {
		DocumentModel document = editor.getDocument();
		int command = this.commandId;
		long caretStart = editor.getSelectionStart();
		long caretEnd = editor.getSelectionEnd();
		switch (command) {
			case 8: {
				performPrimaryAction(editor);
				if (((DocumentPane) editor).getEditMode() != 47) {
					((DocumentPane) editor).getStatusNotifier().refresh();
				}
				return;
			}
			case 9: {
				performAction(editor);
				return;
			}
			case 10: {
				if (EditorStatus.isRestricted(editor.getOwner()) && OverlayEditor.getActive(editor) != null) {
					return;
				}
				editor.lockDocument();
				if (CaretNavigator.isBlocked(editor, editor.getSelectionStart())) {
					return;
				}
				if (!EditGuard.canEdit(editor)) {
					return;
				}
				ShapeElement shape = ContentControls.getControlAtPosition(editor.getDocument(), editor.getCaret().getDot());
				if (shape != null && shape.getType() == 2 && !shape.isEditable()) {
					return;
				}
				editor.finishComposition();
				long selectionStart = editor.getSelectionStart();
				long selectionEnd = editor.getSelectionEnd();
				int atomType = EditorHelper.getCellAlignment(document);
				if (!EditGuard.isEditableRange(document, selectionStart, selectionEnd)
						&& (atomType == 6 || atomType == 2)) {
					return;
				}
				if (TableEditUtil.containsField(editor, selectionStart, selectionEnd)) {
					FieldHandler r = (FieldHandler) document.getHandler(24);
					CharInfo cp = r.getFieldAt(document, selectionStart);
					if (cp != null) {
						int t = cp.getType();
						if (TableEditUtil.isActive(editor) && t != 131) {
							return;
						}
					}
				}
				boolean permits = EditorSupport.canEditLocked(editor.getMainControl());
				if (SelectionGuard.isLocked(editor, selectionStart, selectionEnd, false) && !permits) {
					editor.getMessenger().showWarning("不允许修改，因为所选内容已被锁定。");
					return;
				}
				ShapeController shapeController = (ShapeController) application.getShapeController();
				ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
				boolean isJalsaLio = object != null && object.isJalsaLio();
				boolean rangeReplaced = false;
				int shapeLock = 0;
				boolean autoAddRemove = document.isLocked();
				if (isJalsaLio) {
					document.setLocked(false);
				}
				// Leaving this block early records the action; running through to its end does not
				insertion:
				{
					try {
						SdtController sdt = ContentControls.getFormStore(document);
						AttributeSet2 attrs = (AttributeSet2) editor.getInputAttributes();
						ShapeElement startControl = sdt == null ? null : sdt.getControlAt(selectionStart, false);
						ShapeElement endControl = sdt == null ? null : sdt.getControlAt(selectionEnd, false);
						if (startControl != null) {
							if (!permits && startControl.isFlag0()) {
								attrs.removeAttribute(-303);
							}
							if (startControl.getType() == 5) {
								return;
							}
						}
						if (endControl != null && endControl.getType() == 5) {
							return;
						}
						ISolidObject[] selected = editor.getShapeMediator().getSelectedObjects();

						if (selected != null && selected.length == 1 && selected[0].getLayoutType() == 6) {
							shapeLock = 1;
						}
						if (selectionStart != selectionEnd) {
							long[] selectionRange = editor.getCaret().getSelectionRanges();
							if (selectionRange != null) {
								if (CaretNavigator.getRangeKind(document, selectionRange[0], selectionRange[1]) == 2) {
									long blockStart = selectionRange[0];
									RowNode container = TableHelper.findTableContaining(document, blockStart).getRowAtOffset(blockStart, document);
									long blockEnd = container.getEnd();
									selectionStart = blockStart;
									selectionEnd = blockEnd;
									if (selectionEnd > selectionRange[1]) {
										selectionEnd = selectionRange[1];
									}
								}
							}
							rangeReplaced = true;
							if (sdt != null && !permits) {
								ShapeElement[] elements = sdt.getControlsIn(selectionStart, selectionEnd, false);
								if (elements != null) {
									for (int index = 0; index < elements.length; index++) {
										ShapeElement ctrl = elements[index];
										if (ctrl != null && ctrl.isProtected()) {
											long cs = ctrl.getSizeAttr(document);
											long ce = ctrl.getPosAttr(document);
											if (selectionStart == cs && (selectionEnd - 1 == ce
													|| selectionEnd == ce || selectionEnd == ce - 1)) {
												selectionStart = cs + 1;
												selectionEnd = ce - 1;
											} else if (cs < selectionStart && ce > selectionEnd) {
												// the selection lies strictly inside the control
											} else {
												return;
											}
										}
									}
								}
							}
							ArrayList coverRect = ContentControls.collectRanges(document, new long[]{selectionStart, selectionEnd});
							editor.select(selectionStart, selectionEnd - selectionStart);
							ContentControls.restoreRanges(editor, coverRect);
						}
						if (TableHelper.isOutOfRange(selectionStart, editor.getDocument())) {
							return;
						}

						String p = String.valueOf('\u000b');
						RunBoundary.insertText(document, p, selectionStart);
						TextSpacingAdjuster as = (TextSpacingAdjuster) document.getHandler(21);
						as.adjust(editor, selectionStart, String.valueOf(2), editor.getInputAttributes());
						TypingNotifier.notifyTyped(editor.getMainControl(), 1, String.valueOf('\u000b'));
						document.getAttrTable().commitAttributes(attrs, false);
						int formatId = document.getLayoutCache().insert(selectionStart, false);
						if (startControl != null && startControl.isFlag8()) {
							ContentControls.removePlaceholder(document, selectionStart);
							selectionStart--;
						}
						document.applyAttributes(selectionStart, editor.getInputAttributes(), 2, -1);
						editor.recordInsertion(p, p, selectionStart, rangeReplaced);
						EditorSupport.afterInsert(editor);
						long nextPos = document.getLayoutCache().getPosition(formatId);
						document.getLayoutCache().removeMark(formatId);

						editor.unlockDocument();
						editor.getCaret().setResetVertical(false);
						editor.getCaret().moveTo((nextPos + 1), false);
						editor.getCaret().setResetVertical(true);
						if (shapeLock != 0 && rangeReplaced) {
							editor.getCaret().setBack(true);
						}
						if (!editor.isAutoFormatEnabled()) {
							break insertion;
						}
						editor.finishComposition();
						long newSelectionStart = editor.getCaret().getDot();
						AutoFormatter af = (AutoFormatter) editor.getDocument().getHandler(11);
						af.applyFormat(editor, newSelectionStart, '\u000b');
						if (af.wasFormatApplied()) {
							editor.getCaret().setPosition(editor.getCaret().getDot());
							editor.setEditName("自动套用格式");
						}
						if (af.hasCorrection()) {
							long nns = editor.getCaret().getDot();
							af.applyCorrection(editor, nns, '\u000b');
							if (AutoFormatter.isCorrected()) {
								if (AutoFormatter.shouldAdvanceCaret()) {
									editor.getCaret().setPosition(editor.getCaret().getDot() + 1);
								}
								editor.setEditName("自动更正");
								af.setCorrected(false);
							}
							break insertion;
						}
					} finally {
						if (isJalsaLio) {
							int jalsaLioType = object.getJalsaLio_Type();
							if (jalsaLioType == 6 || jalsaLioType == 5) {
								JalsaLioRefresher.refresh(application, false);
							}

							document.setLocked(autoAddRemove);
						}
					}
					return;
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordTyping(editor, 2, 0);
				}
				break;
			}

			case 33: {
				if (editor instanceof ZoomView) return;
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, false);
					return;
				}
				EditorSupport.moveUp(editor, clipArea, activeFlags, this, true, false, 0);
				if (editor instanceof DocumentPane) updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				break;
			}

			case 34: {
				if (editor instanceof ZoomView) return;
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, true);
					return;
				}
				EditorSupport.moveDown(editor, clipArea, activeFlags, this, true, false, 0);
				if (editor instanceof DocumentPane) updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				break;
			}

			case 35: {
				ScrollViewport.updating = true;
				CaretState caret = editor.getCaret();
				long savedPos = caret.getDot();
				long lineEnd = LayoutUtils.getLineEnd(editor, savedPos, caret.isBack());
				if (RunBoundary.isInside(document, lineEnd)) {
					lineEnd = LayoutUtil.findEnd(document, lineEnd);
				}
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo ci = fh.getFieldAt(document, savedPos);
					if (ci != null && ci.getType() == 131) {
						savedPos = ci.getEnd(document);
						caret.setPosition(savedPos);
					}
				}
				boolean[] hitFlags = new boolean[2];
				hitFlags[0] = true;
				CaretNavigator.moveCaret(editor, caret, lineEnd, hitFlags, caret.getSelectionRanges(), 35);
				if (savedPos == caret.getDot()) {
					break;
				}
				EditorCommands.scrollToCaret(editor);
				Rectangle loc = editor.getEditorUI().getCaretBounds(caret.getDot(), caret.isBack());
				if (loc != null) {
					caret.setPoint(new Point(loc.x, loc.y));
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordCommand(editor, 35, 1);
				}
				EditorSupport.updateView(editor);
				ScrollViewport.updating = false;
			}
			break;
			case 36: {
				ScrollViewport.updating = true;
				CaretState cstate2 = editor.getCaret();
				long qPos = cstate2.getDot();
				long lineStart = LayoutUtils.getStartPositionAt(editor, qPos, cstate2.isBack());
				boolean isMultipleFontSizes = false;
				long temp = qPos;
				CellFormat tc3f = document.getAttrTable();
				while (lineStart < temp) {
					if (!tc3f.matchesDefault(document.getElementAt(temp - 1).getCachedAttr())) {
						isMultipleFontSizes = true;
						break;
					}
					temp = document.getElementStart(temp) - 1;
				}
				if (!isMultipleFontSizes) lineStart = qPos;
				if (RunBoundary.isInside(document, lineStart))
					lineStart = RunBoundary.findStart(document, lineStart);
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo ci = fh.getFieldAt(document, qPos);
					if (ci != null && ci.getType() == 131) {
						qPos = ci.getStart(document);
						cstate2.setPosition(qPos);
						cstate2.setBack(true);
					}
				}
				// skip leading '\u0014' marks, but only if something else follows on the line
				temp = lineStart;
				while (temp <= qPos && document.getCharAt(temp) == '\u0014' && tc3f.getElementKind(document.getElementAt(temp)) == 1) temp++;
				if (temp < qPos) lineStart = temp;
				CaretNavigator.moveCaret(editor, cstate2, ObjectLocator.normalize(editor.getDocument(), lineStart, true, true, true), new boolean[]{true}, cstate2.getSelectionRanges(), 36);

				if (qPos == cstate2.getDot()) {
					break;
				}
				cstate2.setPaintEnabled(false);
				EditorCommands.scrollToCaret(editor);
				Rectangle loc = editor.getEditorUI().getCaretBounds(cstate2.getDot(), cstate2.isBack());
				if (loc != null) {
					cstate2.setPoint(new Point(loc.x, loc.y));
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordCommand(editor, 36, 1);
				}
				EditorSupport.updateView(editor);
				cstate2.setPaintEnabled(true);
				ScrollViewport.updating = false;
			}
			break;
			case 37: {
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo fieldInfo = fh.getFieldAt(document, editor.getCaret().getDot() - 1);
					if (fieldInfo == null || fieldInfo.getType() != 131) {
						EditorCommands.moveInField(editor, false);
						return;
					}
				}
				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				long[] range2Select = cs.getSelectionRanges();
				if (nudgeSelection(3, event, editor)) return;
				long index = cs.getDot();
				if (index < EditorSupport.getRegionStart(document, cs.getMark())) {
					return;
				} else {
					cs.setPaintEnabled(false);
					long caretPos;
					boolean[] arrayOfBoolean = new boolean[2];
					if (!RunBoundary.isInside(document, index + 1) && !(index >= 1 && document.getCharAt(index - 1) == '\u000b')) {
						boolean containsTable = cs.isBack();
						if (cs.isBack()) {
							LayoutNode node21 = LayoutUtils.findAt(editor, index, false);
							if (node21 != null && !EditorCommands.acceptsLineEnd(node21, document, index)) {
								containsTable = false;
							}
						}
						caretPos = editor.getEditorUI().findPosition(index, containsTable, arrayOfBoolean, (byte) 3, cs.getPoint().x, cs.getPoint().y, cs.getNavigationMode(), true);
					} else if (index <= RunBoundary.findStart(document, index + 1)) {
						caretPos = editor.getEditorUI().findPosition(index, true, arrayOfBoolean, (byte) 3, cs.getPoint().x, cs.getPoint().y, cs.getNavigationMode(), true);
					} else {
						caretPos = editor.getEditorUI().findPosition(index, cs.isBack(), arrayOfBoolean, (byte) 3, cs.getPoint().x, cs.getPoint().y, cs.getNavigationMode(), true);
					}
					caretPos = FontLayoutUtil.adjustCaretOffset(caretPos, index, editor, document);
					if (DocumentHelper2.hasFields(document)) {
						FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
						caretPos = fm.skipField(editor, caretPos);
					}
					if (document.hasHandler(1)) {
						CommentManager cm7 = (CommentManager) document.getHandler(1);
						caretPos = cm7.skipAnchor(editor, caretPos);
					}
					SdtController sdt = ContentControls.getFormStore(document);
					if (sdt != null) {
						caretPos = SelectionGuard.adjustPosition(editor, SelectionGuard.skipControl(editor, caretPos, 2, sdt), 2, sdt);
					}
					if (EditorCommands.getCaretKind(cs.getDot()) != 5) {
						((DocumentPane) editor).resetHorizontalAnchor();
						((DocumentPane) editor).resetVerticalAnchor();
					}

					if (index > 1 && RunBoundary.isInside(document, caretPos)) {
						LayoutUtil.moveCaret(editor, caretPos, cs.getMark(), 37);

					} else {
						boolean isInFloatTable = false;
						if (range2Select != null) {
							long shapPos = range2Select[0];
							ShapeNode panelNode = TableHelper.getShapeNode(document, shapPos);
							if (panelNode != null && panelNode.getLine(shapPos, document).getStart() == shapPos
									&& range2Select[1] == shapPos) {
								isInFloatTable = true;
								arrayOfBoolean = new boolean[2];
								caretPos = editor.getEditorUI().findPosition(index, cs.isBack(), arrayOfBoolean, (byte) 0, cs.getPoint().x, cs.getPoint().y, cs.getNavigationMode(), true);
								CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 38);
							}
						}
						if (!isInFloatTable) {
							CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 37);
						}
						cs.setAtLineEnd(arrayOfBoolean[0]);
						if (arrayOfBoolean[1]) {
							Rectangle loc = editor.getEditorUI().getCaretBounds(cs.getDot(), cs.isBack());
							if (loc != null) cs.setPoint(new Point(loc.x, loc.y));
						}
					}
					EditorCommands.scrollToCaret(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionRecorder.recordCommand(editor, 37, 1);
					}
					EditorSupport.updateView(editor);
					cs.setPaintEnabled(true);
				}
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 38: {
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, false);
					return;
				}
				ScrollViewport.updating = true;
				CaretState caretState = editor.getCaret();
				long currentPostion = caretState.getDot();
				caretState.setPaintEnabled(false);
				boolean[] hitFlags = new boolean[2];
				long movePosition = editor.getEditorUI().findPosition(currentPostion, caretState.isBack(), hitFlags, (byte) 0, caretState.getPoint().x, caretState.getPoint().y, caretState.getNavigationMode(), true);
				movePosition = FontLayoutUtil.adjustCaretOffset(movePosition, currentPostion, editor, document);
				long baseStart = Math.min(caretState.getDot(), caretState.getMark());
				long pos1 = EditorSupport.getRegionStart(document, baseStart);
				if (editor.getShapeMediator().getView().isEditing()) {
					JalsaLioData sd = editor.getContentHolder();
					if (sd != null && ObjectRenderUtil.isLinked(sd.getSolidObject())) {
						pos1 = sd.getStartOffset();
					}
				}
				if (nudgeSelection(1, event, editor)) return;
				// already on the first line of the region: leave it upwards
				if (currentPostion == movePosition && LayoutUtils.getStartPositionAt(editor, baseStart, true) == pos1) {
					movePosition = ObjectLocator.getPositionBefore(document, pos1);
					hitFlags[0] = false;
					hitFlags[1] = true;
				}
				SdtController sdt = ContentControls.getFormStore(document);
				if (sdt != null) movePosition = SelectionGuard.adjustPosition(editor, movePosition, 3, sdt);
				if (RunBoundary.isInside(document, movePosition)) movePosition = RunBoundary.findStart(document, movePosition);
				if (EditorCommands.getCaretKind(caretState.getDot()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				CaretNavigator.moveCaret(editor, caretState, movePosition, hitFlags, caretState.getSelectionRanges(), 38);
				EditorCommands.scrollToCaret(editor);
				if (hitFlags[1]) {
					Rectangle loc = editor.getEditorUI().getCaretBounds(movePosition, caretState.isBack());
					if (loc != null) caretState.setPoint(new Point(loc.x, loc.y));
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordCommand(editor, 38, 1);
				}
				EditorSupport.updateView(editor);
				caretState.setPaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 39: {
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo fieldInfo = null;
					if (editor.getCaret() != null) {
						fieldInfo = fh.getFieldAt(document, editor.getCaret().getDot());
					} else {
						fieldInfo = fh.getFieldAt(document, editor.getCaret().getDot() + 1);
					}
					if (fieldInfo == null || fieldInfo.getType() != 131) {
						EditorCommands.moveInField(editor, true);
						return;
					}
				}

				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				cs.setPaintEnabled(false);
				long[] range2Select = cs.getSelectionRanges();
				if (nudgeSelection(4, event, editor)) return;
				long index = cs.getDot();
				boolean[] arrayOfBoolean = new boolean[2];
				long caretPos = editor.getEditorUI().findPosition(index, cs.isBack(), arrayOfBoolean, (byte) 1, cs.getPoint().x, cs.getPoint().y, cs.getNavigationMode(), true);

				caretPos = FontLayoutUtil.adjustCaretOffset(caretPos, cs.getDot(), editor, document);
				if (DocumentHelper2.hasFields(document)) {
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					caretPos = fm.skipField(editor, caretPos);
				}
				if (document.hasHandler(1)) {
					CommentManager cm7 = (CommentManager) document.getHandler(1);
					caretPos = cm7.skipAnchor(editor, caretPos);
				}
				SdtController sdt = ContentControls.getFormStore(document);
				if (sdt != null) {
					caretPos = SelectionGuard.adjustPosition(editor, SelectionGuard.skipControl(editor, caretPos, 1, sdt), 1, sdt);
				}
				if (EditorCommands.getCaretKind(cs.getDot()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				if (RunBoundary.isInside(document, caretPos)) {
					LayoutUtil.moveCaret(editor, caretPos, cs.getMark(), 39);
				} else {
					CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 39);
				}
				if (arrayOfBoolean[1]) {
					Rectangle loc = editor.getEditorUI().getCaretBounds(cs.getDot(), cs.isBack());
					if (loc != null) cs.setPoint(new Point(loc.x, loc.y));
				}
				EditorCommands.scrollToCaret(editor);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordCommand(editor, 39, 1);
				}
				EditorSupport.updateView(editor);
				cs.setPaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 40: {
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, true);
					return;
				}
				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				cs.setPaintEnabled(false);
				long cP = cs.getDot();
				Point pt = cs.getPoint();
				long posLineEnd = EditorSupport.getRegionEnd(document, cP);
				boolean[] arrayOfBoolean = new boolean[2];
				if (nudgeSelection(2, event, editor)) return;
				int style = document.getAttrTable().getAlignment(document.getParagraphElement((cP == EditorCommands.adjustToParagraph(editor, cP)) ? cP : cP - 1).getCachedAttr());
				boolean b = (style == 0 || style == 4);

				// already on the last line of the region: jump to its end
				if (b && (cP == posLineEnd - 1 || cP == posLineEnd || LayoutUtils.getLastLineEnd(editor, cP) == posLineEnd)) {
					arrayOfBoolean[0] = true;
					arrayOfBoolean[1] = true;
				} else {
					posLineEnd = editor.getEditorUI().findPosition(cP, cs.isBack(), arrayOfBoolean, (byte) 4, pt.x, pt.y, cs.getNavigationMode(), true);
				}
				ShapeNode panelNode = TableHelper.getShapeNode(document, posLineEnd - 1);
				if (panelNode != null) {
					ISolidObject sh00 = ObjectLocator.getObjectAt(document, panelNode.getAnchorPosition());
					if (sh00 != null && sh00.getLayoutType() == 6) {
						posLineEnd = editor.getEditorUI().findPosition(posLineEnd, cs.isPreferLineEnd(), arrayOfBoolean, (byte) 4, pt.x, pt.y, cs.getNavigationMode(), true);
					}
				}

				posLineEnd = FontLayoutUtil.adjustCaretOffset(posLineEnd, cs.getDot(), editor, document);
				SdtController sdt = ContentControls.getFormStore(document);
				if (sdt != null) posLineEnd = SelectionGuard.adjustPosition(editor, posLineEnd, 4, sdt);
				if (EditorCommands.getCaretKind(cs.getDot()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				CaretNavigator.moveCaret(editor, cs, posLineEnd, arrayOfBoolean, cs.getSelectionRanges(), 40);
				EditorCommands.scrollToCaret(editor);
				// widen the selection to whole runs at both ends
				long[] range2Select = cs.getSelectionRanges();
				if (range2Select != null) {
					if (RunBoundary.intersects(document, range2Select[0], range2Select[1] - range2Select[0])) {
						long minR_2 = document.getParagraphEnd(range2Select[0]);
						long maxR_2 = (range2Select[1] == minR_2 ? minR_2 - 1 : range2Select[1] - 1);
						long minRR = RunBoundary.findStart(document, maxR_2);
						long maxRR = LayoutUtil.findEnd(document, maxR_2);
						if (maxRR > range2Select[1]) {
							range2Select[1] = maxRR;
							cs.selectRanges(range2Select);
						}
						if (minRR < range2Select[0]) {
							range2Select[0] = minRR;
							cs.selectRanges(range2Select);
						}
					}
				}
				if (arrayOfBoolean[1]) {
					Rectangle loc = editor.getEditorUI().getCaretBounds(posLineEnd, cs.isBack());
					if (loc != null) cs.setPoint(new Point(loc.x, loc.y));
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordCommand(editor, 40, 1);
				}
				EditorSupport.updateView(editor);
				cs.setPaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 114: {
				if (editor.getCaret() == null) return;
				long selStart = editor.getSelectionStart();
				long selEnd = editor.getSelectionEnd();
				DocumentModel doc = editor.getDocument();
				String selText = doc.getText(selStart, selEnd - selStart).toString();
				char firstChar = (selText.charAt(0));
				char ch;
				if (selText.length() == 1) {
					ch = selText.charAt(0);
				} else {
					ch = selText.charAt(1);

				}
				int texttype;
				if ((firstChar >= 'a' && firstChar <= 'z') && (ch >= 'A' && ch <= 'Z')) {
					texttype = -1;
				} else {
					texttype = EditorCommands.getCaseType(selText);
				}
				if (texttype == 1) {
					texttype = 2;
				} else if (texttype == 3) {
					texttype = 1;
				} else if (texttype == 2 || texttype == -1) {
					if (selStart == EditorCommands.getWordStart(editor, selStart)) {
						texttype = 3;
					} else {
						texttype = 2;
					}

				} else if (texttype == 0) {
					return;
				}

				editor.getActionHandler().changeCase(texttype, editor, editor.getShapeMediator());
				((DocumentPane) editor).getStatusNotifier().notifyChange(10, texttype);
			}
			break;

			case 115: {
				SelectionCommands.selectMatching(editor, 0);
				return;
			}

			case 117:
				performStaticAction(editor);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordAction(editor);
				}
				return;

			case 119:
				if (DocumentHelper2.hasFields(editor.getDocument())) {
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					fm.navigate(document);
				}
				break;
			case 120:
				if (FieldManager.enabledFlag && DocumentHelper2.hasFields(editor.getDocument())) {
					editor.lockDocument();
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					long p3 = editor.getSelectionStart();
					long p1 = fm.findAdjacentField(p3, editor.getSelectionEnd() - p3);
					editor.unlockDocument();
					if (p1 != -1)
						editor.getCaret().setPosition(p1);
				}
				break;
			case 121:
				if (application.getEditState().mode == 2 && ShapeUtil.inPictureExport) {
					return;
				}
				showContextMenu(editor);
				return;

			case 122: {
				EditorCommands.toggleDisplay(editor, false);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionRecorder.recordToggle(editor, false);
				}
			}
			break;
			case 155:
				editor.getActionHandler().selectTool(editor, 0);
				break;
			default:
				break;
		}
	}

    protected void runTextCommand(ActionEvent evt, TextEditor editor) {
        DocumentModel doc = editor.getDocument();

        switch (commandId) {
            // Apply the "Heading 1" style
            case 49: {
                if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 1", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(1);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getEditor().findStyle("\u6807\u9898 1"));
                }
                break;
            }
            // Apply the "Heading 2" style
            case 50: {
                if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 2", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(2);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getEditor().findStyle("\u6807\u9898 2"));
                }
                break;
            }
            // Apply the "Heading 3" style
            case 51: {
                if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(152)) {
                    return;
                }
                SelectionUtil.applyStyle(editor, "\u6807\u9898 3", editor.getApplyScope(), "\u6837\u5f0f");
                ((DocumentPane) editor).getImeSecondary().recordHeading(3);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, doc.getEditor().findStyle("\u6807\u9898 3"));
                }
                break;
            }
            // U+00A9  COPYRIGHT SIGN
            case 67:
                if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false)) {
                    break;
                }
                SelectionUtil.insertText("\u00a9", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u00a9");
                }
                break;
            // Insert endnote
            case 68:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (application.getPermissions().isEnabled(116)
                        && application.getPermissions().isEnabled(1155)
                        && application.getPermissions().isEnabled(1156)) {
                    // No note insertion while an equation is being edited
                    if (application.getSelectionState().selectEquation != -1
                            && editor.getShapeMediator().getView().getEditMode() == 2) {
                        editor.endEdit();
                        return;
                    }
                    if (editor.canEdit(editor.getSelectionStart(),
                            editor.getSelectionEnd() - editor.getSelectionStart())) {
                        editor.beginEdit();
                        editor.finishComposition();
                        editor.updateSelection();
                        if (editor.getEditorType() != 0 && editor.getEditorType() != 25) {
                            editor.endEdit();
                            editor.getActionHandler().switchMode(editor, 0);
                            editor.beginEdit();
                        }
                        jumpPastObject(editor);
                        long[] sel = editor.updateSelection();
                        long footEnd = sel[3];
                        long footStart = sel[2];
                        long markPos = footEnd;
                        if (footStart != footEnd) {
                            if (footEnd >= DocumentViewUtils.getEndPosition(doc, footStart)) {
                                long endPara;
                                markPos = endPara = DocumentViewUtils.getEndPosition(doc, footStart) - 1L;
                                long segEnd = doc.getSectionAt(footStart).getEnd(doc);
                                if (segEnd == endPara) {
                                    markPos = segEnd - 1L;
                                }
                            } else if (footEnd == doc.getParagraphAt(footEnd - 1L).getEnd(doc)) {
                                markPos = footEnd - 1L;
                            }
                        }
                        ObjectList objectList = PositionHelper.findObjectList(markPos, doc);
                        if (objectList != null) {
                            PositionObject object = objectList.getObjectAt(markPos, doc);
                            if (object != null && object.isTrailing()) {
                                markPos -= 1L;
                            }
                        }
                        // Capture current formatting to apply to the inserted mark
                        AttributeSet2 markAttributes = new AttributeSet2(editor.getInputAttributes(), doc);
                        LineBreakLayout.getInstance().adjustShape(markAttributes, doc);
                        if (TextEditUtil.getTypeBits(markPos) == 0L) {
                            doc.insertNote(markPos, markAttributes, 1, String.valueOf('\u0002'), 0);
                            TextRun note = doc.getEndnoteAt(markPos);
                            long noteStart = note.getStart(doc);
                            long noteEnd = note.getLength(doc) + noteStart - 1L;
                            editor.endEdit();
                            editor.getCaret().setPosition(noteEnd);
                            ITaskPanel panel = application.navPanel.getTaskPanel(256);
                            if (panel != null && panel instanceof StylePanel
                                    && EditorHelper.getTextService().isActive(application)) {
                                ((StylePanel) panel).refresh();
                            }
                            editor.setEditName("\u5c3e\u6ce8");
                            if (EditorHelper.isInputAllowed(editor)) {
                                ChartStyleLayout record = DocumentActions.getEndnoteRecord(editor, noteEnd);
                                record.setType(1);
                                int[] range = record.getEndnoteRange();
                                record.setEndnoteRange(range[0], range[1], 0);
                                ActionLogger.recordNote(editor, record);
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }
                return;
            // U+20AC  EURO SIGN
            case 69:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertText("\u20ac", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u20ac");
                }
                break;
            // Insert footnote
            case 70:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (application.getPermissions().isEnabled(116)
                        && application.getPermissions().isEnabled(1155)
                        && application.getPermissions().isEnabled(1156)) {
                    // No note insertion while an equation is being edited
                    if (application.getSelectionState().selectEquation != -1
                            && editor.getShapeMediator().getView().getEditMode() == 2) {
                        editor.endEdit();
                        return;
                    }
                    if (editor.canEdit(editor.getSelectionStart(),
                            editor.getSelectionEnd() - editor.getSelectionStart())) {
                        editor.beginEdit();
                        editor.finishComposition();
                        editor.updateSelection();
                        if (editor.getEditorType() != 0 && editor.getEditorType() != 25) {
                            editor.endEdit();
                            editor.getActionHandler().switchMode(editor, 0);
                            editor.beginEdit();
                        }
                        jumpPastObject(editor);
                        long[] sel = editor.updateSelection();
                        long footEnd = sel[3];
                        long footStart = sel[2];
                        long markPos = footEnd;
                        if (footStart != footEnd) {
                            if (footEnd >= DocumentViewUtils.getEndPosition(doc, footStart)) {
                                long endPara;
                                markPos = endPara = DocumentViewUtils.getEndPosition(doc, footStart) - 1L;
                                long segEnd = doc.getSectionAt(footStart).getEnd(doc);
                                if (segEnd == endPara) {
                                    markPos = segEnd - 1L;
                                }
                            } else if (footEnd == doc.getParagraphAt(footEnd - 1L).getEnd(doc)) {
                                markPos = footEnd - 1L;
                            }
                        }
                        ObjectList objectList = PositionHelper.findObjectList(markPos, doc);
                        if (objectList != null) {
                            PositionObject object = objectList.getObjectAt(markPos, doc);
                            if (object != null && object.isTrailing()) {
                                markPos -= 1L;
                            }
                        }
                        // Capture current formatting to apply to the inserted mark
                        AttributeSet2 markAttributes = new AttributeSet2(editor.getInputAttributes(), doc);
                        LineBreakLayout.getInstance().adjustShape(markAttributes, doc);
                        if (TextEditUtil.getTypeBits(markPos) == 0L) {
                            doc.insertNote(markPos, markAttributes, 0, String.valueOf('\u0002'), 0);
                            TextRun note = doc.getFootnoteAt(markPos);
                            long noteStart = note.getStart(doc);
                            long noteEnd = note.getLength(doc) + noteStart - 1L;
                            editor.endEdit();
                            editor.getCaret().setPosition(noteEnd);
                            ITaskPanel panel = application.navPanel.getTaskPanel(256);
                            if (panel != null && panel instanceof StylePanel
                                    && EditorHelper.getTextService().isActive(application)) {
                                ((StylePanel) panel).refresh();
                            }
                            editor.setEditName("\u811a\u6ce8");
                            if (EditorHelper.isInputAllowed(editor)) {
                                ChartStyleLayout record = DocumentActions.getFootnoteRecord(editor, noteEnd);
                                record.setType(0);
                                int[] range = record.getFootnoteRange();
                                record.setFootnoteRange(range[0], range[1], 0);
                                ActionLogger.recordNote(editor, record);
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }
                return;
            case 77: {
                CaretState caret = editor.getCaret();
                caret.setExtendMode(!caret.isExtendMode());
                break;
            }
            // U+00AE  REGISTERED SIGN
            case 82:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertText("\u00ae", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u00ae");
                }
                break;
            case 83:
                ((DocumentPanel) EditorHelper.getParentDocView(editor)).applyMode(0);
                editor.refresh();
                break;
            // U+2122  TRADE MARK SIGN
            case 84:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertText("\u2122", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u2122");
                }
                break;
            case 116:
                if (application.getAppState() != 1 && application.getAppState() != 3) {
                    return;
                }
                if (application.getSearchContext().mode != 0) {
                    application.getSearchContext().setTarget(null);
                }
                EditorHelper.resetIndentIfNeeded(editor);
                SelectionUtil.selectRange(editor, 0L, 0L, false);
                LayoutUtils.refresh(editor);
                break;
            default:
                break;
        }
    }

    /**
     * Whether pos is where its paragraph begins, so a break inserted there would only make an
     * empty paragraph.
     */
    private static boolean isParagraphStart(TextEditor editor, long pos) {
        return editor.getDocument().getParagraphStart(pos) == pos;
    }

    protected void runParagraphCommand(ActionEvent evt, TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFormat = doc.getEditor();

        switch (commandId) {
            // Insert column break
            case 10: {
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                if (!application.getPermissions().isEnabled(105)
                        && !PositionHelper.isEditable(editor.getSelectionStart(), doc)) {
                    return;
                }
                editor.beginEdit();
                if (BreakPolicy.isBreakBlocked(editor, editor.getSelectionStart())) {
                    editor.endEdit();
                    return;
                }
                if (TextEditUtil.getTypeBits(editor.getCaret().getMark()) != 0L) {
                    editor.endEdit();
                    return;
                }
                editor.finishComposition();
                long[] selection = editor.getSelectionData();
                if (BreakPolicy.isInFrame(editor)) {
                    long framePos = editor.getFrameManager().getActiveFrame().getColumnBreakPosition(editor, true);
                    if (framePos < DocumentViewUtils.getStartPosition(doc, editor.getSelectionStart())) {
                        return;
                    }
                    editor.endEdit();
                    editor.getCaret().extendTo(framePos, false);
                    editor.setEditName("\u63d2\u5165\u5206\u680f\u7b26");
                    DocumentViewUtils.finishColumnBreak(editor);
                    if (EditorHelper.isInputAllowed(editor)) {
                        ActionLogger.recordBreak(editor, 1, 0);
                    }
                    break;
                }
                long breakPos;
                if (selection != null) {
                    if (selection[0] > 1L) {
                        return;
                    }
                    IShapeMediator mediator = editor.getShapeMediator();
                    if (mediator != null && mediator.getSelectedObjects() != null) {
                        ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                        if (selectedObjects != null && selectedObjects.length == 1) {
                            byte layoutType = selectedObjects[0].getLayoutType();
                            int objectType = selectedObjects[0].getObjectType();
                            if (layoutType != 5) {
                                if (objectType == 1 || objectType == 7) {
                                    editor.endEdit();
                                    return;
                                }
                                long objectPos = doc.getPosition(selectedObjects[0].getPositionID());
                                if (EditorHelper.getStyleIndex(objectPos) != 5) {
                                    ((DocumentPane) editor).clearObjectFocus();
                                    ((DocumentPane) editor).clearObjectSelection();
                                }
                                editor.remove(objectPos, 1L);
                                mediator.deSelectAll();
                                editor.getCaret().setVisibleFlag(true);
                            }
                        }
                    }
                    long selStart = editor.getSelectionStart();
                    editor.remove(selStart, editor.getSelectionEnd() - selStart);
                    if (!isParagraphStart(editor, selStart)
                            && !app.math.core.MathTextHelper.isBreakChar(editor.getText(selStart - 1L, 1L).charAt(0))) {
                        editor.insertString(selStart, String.valueOf('\r'), editor.getInputAttributes());
                        breakPos = selStart + 1L;
                    } else {
                        breakPos = selStart;
                    }
                } else {
                    breakPos = editor.getCaret().getDot();
                    if (editor.getShapeMediator() != null && editor.getShapeMediator().getSelectedObjects() != null) {
                        return;
                    }
                    if (!isParagraphStart(editor, breakPos)
                            && !app.math.core.MathTextHelper.isBreakChar(editor.getText(breakPos - 1L, 1L).charAt(0))) {
                        SelectionUtil.insertText(String.valueOf('\r'), editor, false);
                        breakPos += 1L;
                    }
                }
                if (!editor.canEdit(breakPos, 1L)) {
                    return;
                }
                doc.insertBreak(breakPos, editor.getInputAttributes(), 1, -1);
                // Track the break position while the layout is updated
                int trackId = doc.getLayoutCache().insert(breakPos, false);
                LayoutUpdater.updateAfterBreak(doc, breakPos);
                long trackedPos = doc.getLayoutCache().getPosition(trackId);
                doc.getLayoutCache().removeMark(trackId);
                editor.endEdit();
                editor.getCaret().extendTo(trackedPos + 1L, false);
                editor.setEditName("\u63d2\u5165\u5206\u680f\u7b26");
                DocumentViewUtils.finishColumnBreak(editor);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordBreak(editor, 1, 0);
                }
                break;
            }
            case 35:
                handleArrowKey(editor, 35, true);
                break;
            case 36:
                handleArrowKey(editor, 36, true);
                break;
            case 37:
                if (nudgeSelection(3, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 37, true);
                break;
            case 38:
                if (nudgeSelection(1, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 38, true);
                break;
            case 39:
                if (nudgeSelection(4, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 39, true);
                break;
            case 40:
                if (nudgeSelection(2, evt, editor)) {
                    return;
                }
                handleArrowKey(editor, 40, true);
                break;
            case 44:
                editor.getActionHandler().stepFontSize(editor, false);
                break;
            // U+2500  BOX DRAWINGS LIGHT HORIZONTAL
            case 45:
                if (editor instanceof DocumentPane
                        && (!LockedTextHelper.canEditSelection((DocumentPane) editor, false) || editor.getPopupHelper().visible)) {
                    break;
                }
                SelectionUtil.insertText("\u2500", editor, true, true);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordInsertSymbol(editor, "\u2500");
                }
                break;
            case 46:
                editor.getActionHandler().stepFontSize(editor, true);
                break;
            case 61:
                if (application.getPermissions().isEnabled(514)) {
                    if (editor != null && editor instanceof DocumentPane) {
                        ((DocumentPane) editor).setInputFlag(true);
                    }
                    if (application.getSelectionState().selectSize > 0) {
                        int verticalAlign = editor.getDocument().getEditor()
                                .getVerticalAlign(editor.getInputAttributes());
                        editor.getActionHandler().setFontEffect(editor, 5, verticalAlign != 1);
                    }
                }
                break;
            // Copy the formatting of the selection
            case 67: {
                editor.beginEdit();
                BorderUtil.copyFormat(editor, editor.getCaret(), false);
                if (editor.getFormatPainter().getMode() > 0) {
                    editor.getFormatPainter().setMode(0);
                }
                IShapeMediator mediator = editor.getShapeMediator();
                ISolidObject[] objects = mediator == null ? null : mediator.getSelectedObjects();
                if (mediator != null) {
                    if (objects != null && objects.length == 1 && objects[0] != null && mediator.getView() != null
                            && mediator.getView().isEditing()) {
                        if (EditorHelper.getStyleIndex(
                                ShapeLayoutUtil.getPositionOf(editor.getDocument(), objects[0])) == 5) {
                            mediator.copyFormatInfo();
                        }
                    } else {
                        mediator.copyFormatInfo();
                    }
                }
                editor.endEdit();
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordFormatPainter(editor);
                }
                break;
            }
            // Change the case of the selection based on its first letter
            case 75: {
                if (editor.getCaret() == null) {
                    return;
                }
                long selStart = editor.getSelectionStart();
                long selEnd = editor.getSelectionEnd();
                String str = editor.getDocument().getText(selStart, selEnd - selStart).toString();
                int caseNumber = -1;
                int size = str.length();
                for (int index = 0; index < size; index++) {
                    char tmp = str.charAt(index);
                    if (tmp >= 'a' && tmp <= 'z') {
                        caseNumber = 2;
                        break;
                    }
                    if (tmp >= 'A' && tmp <= 'Z') {
                        caseNumber = 1;
                        break;
                    }
                }
                // No alphabetic character found
                if (caseNumber == -1) {
                    return;
                }
                editor.getActionHandler().changeCase(caseNumber, editor, editor.getShapeMediator());
                ((DocumentPane) editor).getImeSecondary().record(10, caseNumber);
                break;
            }
            // Apply the body text style
            case 78: {
                SelectionUtil.applyStyle(editor, "\u6b63\u6587", editor.getApplyScope(), "\u6837\u5f0f");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordStyle(editor, cellFormat.findStyle("\u6b63\u6587"));
                }
                break;
            }
            case 81: {
                editor.beginEdit();
                AttributeSet2 t = new AttributeSet2();
                cellFormat.setHidden(t, !cellFormat.isHidden((CellRef) doc));
                doc.setAllAttributes(t);
                editor.endEdit();
                break;
            }
            // Hanging indent
            case 84: {
                if (!application.getPermissions().isEnabled(139)) {
                    return;
                }
                editor.finishComposition();
                editor.beginEdit();
                AttributeSet2 attribute = new AttributeSet2();
                long selectionStart = editor.getSelectionStart();
                long selectionEnd = editor.getSelectionEnd();
                CellRef paragraphProperty = doc.getParagraphAt(selectionStart).getCellRef();
                float lineSpacing = cellFormat.getLineSpacing(doc.getSectionAt(selectionStart).getAttributes());
                float measure = cellFormat.getMeasure(paragraphProperty);
                int signmeasure = cellFormat.getDirection(paragraphProperty);
                float absMeasure = cellFormat.getIndentAmount(paragraphProperty);
                float totalPts = cellFormat.getIndentAmount(paragraphProperty);
                if (signmeasure == 2) {
                    if (totalPts > lineSpacing) {
                        cellFormat.setDirection(attribute, 2);
                        cellFormat.setSignedMeasure(attribute, totalPts - lineSpacing);
                        cellFormat.setLeftIndent(attribute, measure);
                    } else if (totalPts == lineSpacing) {
                        cellFormat.setDirection(attribute, 0);
                        cellFormat.setSignedMeasure(attribute, 0.0F);
                        cellFormat.setLeftIndent(attribute, measure);
                    } else {
                        float signMeasure = measure + totalPts > lineSpacing ? lineSpacing - totalPts : measure;
                        float measurement = measure + totalPts > lineSpacing ? measure - signMeasure : 0.0F;
                        cellFormat.setDirection(attribute, 1);
                        cellFormat.setSignedMeasure(attribute, signMeasure);
                        cellFormat.setLeftIndent(attribute, measurement);
                    }
                } else {
                    float signMeasure = measure - lineSpacing >= 0.0F
                            ? absMeasure + lineSpacing
                            : absMeasure + measure;
                    float measurement = measure - lineSpacing >= 0.0F
                            ? measure - lineSpacing
                            : 0.0F;
                    cellFormat.setDirection(attribute, 1);
                    cellFormat.setSignedMeasure(attribute, signMeasure);
                    cellFormat.setLeftIndent(attribute, measurement);
                }
                ActionHandler handler = editor.getActionHandler();
                long[] range = new long[4];
                range[0] = 1L;
                range[2] = selectionStart;
                range[3] = selectionEnd;
                handler.applyParagraphAttributes(editor, range, attribute);
                editor.setEditName("\u60ac\u6302\u7f29\u8fdb");
                editor.endEdit();
                DocumentViewUtils.redefineStyleIfSimple(editor, attribute);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordHangingIndent(editor);
                }
                break;
            }
            // Paste the copied formatting
            case 86: {
                editor.beginEdit();
                IShapeMediator mediator = editor.getShapeMediator();
                ISolidObject[] objects = mediator == null ? null : mediator.getSelectedObjects();
                if (objects != null
                        && (!mediator.getView().isEditing()
                        || objects.length == 1 && BorderUtil.isFormatTarget(objects[0]))) {
                    mediator.pasteFormatInfo();
                } else {
                    SelectionUtil.pasteFormat(editor, editor.getSelectionData(), true);
                    if (editor.getFormatPainter().getMode() == 1) {
                        editor.getFormatPainter().setMode(0);
                    } else if (objects != null && objects.length == 1 && editor.getFormatPainter().getMode() == 2
                            && objects[0].isChartType()) {
                        editor.getFormatPainter().setMode(0);
                    }
                }
                editor.endEdit();
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.recordFormatPainter(editor);
                }
                break;
            }
            case 118: {
                CommentManager footNoteMgr = (CommentManager) doc.getHandler(1);
                if (footNoteMgr != null
                        && footNoteMgr.getRangeState(editor.getSelectionStart(), editor.getSelectionEnd()) == 2) {
                    editor.getActionHandler().showRangeDialog(editor);
                }
                break;
            }
            case 120:
                editor.getActionHandler().updateFields(editor, editor.getSelectionStart(), editor.getSelectionEnd());
                break;
            case 122:
                editor.getActionHandler().moveToField(editor, editor.getSelectionStart(), editor.getSelectionEnd(),
                        false);
                break;
            default:
                break;
        }
    }

	protected void runCommand(ActionEvent e, TextEditor editor) {
		DocumentModel dm = editor.getDocument();
		switch (commandId) {
		// Case 37 promotes JalsaLio nodes, and case 39 demotes them. In plain text, the outline
		// level changes only when the caret region is 0.
		case 37: {
			ShapeController controller = (ShapeController) appContext.getShapeMediator();
			ISolidObject object = controller == null ? null : controller
					.getCurrentCanvas();
			if (object == null) {
				object = appContext.getMainControl().objectInfo
						.getSelectJalsaLioCanvas(null);
			}
			if (null != object && object.isJalsaLio()) {
				JalsaLioShape jalsaLio = (JalsaLioShape) object;
				// This is reached when the canvas came from objectInfo while controller is null.
				// In that case the call throws.
				ISolidObject[] objs = controller.getSelectedObjects();
				CommandRunner runner = CommandRunner.getInstance(appContext);
				runner.promote(controller, jalsaLio, objs, !appContext
						.getEnvironment().isLocked());
			} else {
				if (TextEditUtil.getTypeBits(editor.getCaretPosition()) == 0L) {
					editor
							.getActionHandler()
							.changeLevel(editor, true);
				}
			}
		}
			break;
		case 38:
			editor.getActionHandler().moveUp(editor);
			break;
		case 39: {
			ShapeController controller1 = (ShapeController) appContext.getShapeMediator();
			ISolidObject object1 = controller1 == null ? null : controller1
					.getCurrentCanvas();
			if (object1 == null) {
				object1 = appContext.getMainControl().objectInfo
						.getSelectJalsaLioCanvas(null);
			}
			if (null != object1 && object1.isJalsaLio()) {
				JalsaLioShape jalsaLio = (JalsaLioShape) object1;
				ISolidObject[] objs = controller1.getSelectedObjects();
				CommandRunner runner = CommandRunner.getInstance(appContext);
				runner.demote(controller1, jalsaLio, objs, !appContext
						.getEnvironment().isLocked());
			} else {
				if (TextEditUtil.getTypeBits(editor.getCaretPosition()) == 0L) {
					editor
							.getActionHandler()
							.changeLevel(editor, false);
				}
			}
		}
			break;
		case 40:
			editor.getActionHandler().moveDown(editor);
			break;
		case 45:
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor.getActionHandler().setCollapsed(editor, editor.getSelectionData(),
						true);
			}
			break;
		// Codes 49 to 57 map to levels 1 to 9. For example, 53 - 49 + 1 = 5.
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			// 按键 1 到 9 对应级别 1 到 9
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor
						.getActionHandler()
						.showLevels(editor,
								commandId - 49 + 1);
			}
			break;
		case 61:
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor.getActionHandler().setCollapsed(editor, editor.getSelectionData(), false);
			}
			break;
		case 67: {
			DocumentPanel docEditor = ((DocumentPanel) EditorHelper.getPanel(editor));
			if (docEditor != null) {
				docEditor.replay();
			}
		}
			break;
		case 68:
			// Notes are inserted only outside embedded editors, unless action 94 is enabled. Case
			// 68 passes kind 0 and case 84 passes kind 1.
			if (!EditorHelper.isEmbeddedType(editor.getEditorType())
					|| appContext.getActionManager().isEnabled3(94)) {
				editor
						.getActionHandler()
						.insertNote(
								editor,
								NoteUtil.createNote(
										editor, 0));
			}
			break;
		case 80:
			editor.getActionHandler().gotoNote(editor);
			break;
		case 84:
			if (!EditorHelper.isEmbeddedType(editor.getEditorType())
					|| appContext.getActionManager().isEnabled3(94)) {
				editor
						.getActionHandler()
						.insertNote(
								editor,
								NoteUtil.createNote(
										editor, 1));
			}
			break;
		case 88: {
			if (!appContext.getActionManager().isEnabled3(119)) {
				return;
			}
			String text = editor.getSelectedText();
			Element[] commentEles = ((MarkManager) dm
					.getData(0))
					.getElements();
			// With no mark elements, the dialog gets a single empty entry rather than a null
			// array.
			if (commentEles != null) {
				String[] mark = new String[commentEles.length];
				for (int i = 0; i < mark.length; i++) {
					mark[i] = commentEles[i].getText();
				}
				IndexEntryDialog.open(
						new InsertMenuHandler(
								appContext), mark, text, false,
						null);
			} else {
				IndexEntryDialog.open(
						new InsertMenuHandler(
								appContext), new String[] { "" }, text, false, null);
			}
		}
			break;
		case 112:
			ActionTarget.selectHeading(editor, false);
			if (EditorHelper.isMacroRecording(editor)) {
				ActionLogger.recordSelectHeading(editor, false);
			}
			break;
		}
	}

	/**
	 * This does nothing unless the first selected object is non-null. Its document position is
	 * read before editing is exited and the selection is cleared. The caret then moves one past
	 * that position, after the object.
	 */
	public static void jumpPastObject(TextEditor textEditor) {
        IShapeMediator obj = textEditor.getShapeMediator();
        ISolidObject[] objs = (obj == null)? null:obj.getSelectedObjects();
		if( objs==null||objs.length==0||objs[0]==null){
            return;
		}
		DocumentModel doc = textEditor.getDocument();
		long position = ShapeLayoutUtil.getPositionOf(doc, objs[0]);
		((DocumentPane) textEditor).exitObjectEditing();
		if(objs[0].isChartType()){
			((DocumentPane) textEditor).exitChartEditing();
		}
		obj.deSelectAll();
		// position + 1 places the caret just after the object's anchor.
		textEditor.getCaret().setPosition(
				position + 1);
	}

	protected void insertSymbol(ActionEvent e, TextEditor editor) {
		switch (commandId) {
		case 47:
			// The symbol is inserted when the editor is not a DocumentPane. For a DocumentPane, it is
			// inserted only when the document is protected and no input composition is in
			// progress.
			if (!(editor instanceof DocumentPane)
					|| (DocumentGuard.isProtected((DocumentPane) editor) && !editor
							.getInputState().composing)) {
				SelectionUtil.insertText("¿", editor,
						true, true);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionLogger.recordInsertText(editor,
							"¿");
				}
			}
			break;
		}
	}

	public void performAction(ActionEvent e, TextEditor editor) {

		switch (commandId) {
		case 0:
			editor.getActionHandler().insertField(editor,
					e.getActionCommand(), 1);
			break;
		case 45:
			editor.getActionHandler().applyBookmark(editor,
					e.getActionCommand());
			break;
		case 14:
			editor.selectAll();
			break;
		case 15:
			editor.getActionHandler().clearFormat(editor);
			break;
		case 13: {
			ChartStyleOptions option = new ChartStyleOptions();
			if (option.prepare(editor)) {
				new PasteDialog(appContext.getFrame(), true,
						option, this, appContext.getOwner());
			}
		}
			break;

		case 46: {
			SdtController sdtController = ContentControls
					.getFormStore(editor.getDocument());
			long[] tp = editor
					.getSelectionData();
			// The controller is looked up at selection element 2. A result of -1, whether from no
			// controller or no element there, ends the action.
			int metaAddress = sdtController == null ? -1 : sdtController
					.findControlIndex(tp[2]);
			if (metaAddress == -1)
				return;

			ShapeElement sdtEle = sdtController.getControl(metaAddress);
			// The menu item order picks the action: 0 and 1 set lock modes 0 and 1, and 2 edits
			// the properties.
			switch (((EMenuItem) e.getSource()).order) {
			case 0:
				sdtController.setLockMode(editor,
						sdtEle, 0);
				break;
			case 1:
				sdtController.setLockMode(editor,
						sdtEle, 1);
				break;
			case 2:
				sdtController.editProperties(editor, sdtEle, tp);
				break;
			}
		}
			break;
		}
	}

	public int getMode() {
		return mode;
	}

	public int getCommandId() {
		return commandId;
	}

	/**
	 * A link or anchor flow item under the caret takes priority. It returns after showing its
	 * popup, or without one in open mode 2, and never falls through to the shape or text menus.
	 */
	protected void showContextMenu(TextEditor editor) {
		FlowItem flowItem = LinkRemover.getFlowItem(editor);
		if (flowItem != null) {
			if (EditorHelper.getOpenMode(editor.getDocument()) == 2) {
				return;
			}
			Bounds bound = LayoutUtils.accumulateAnchorOffset(flowItem,
					new Bounds());
			if (bound != null) {
				float zoom = editor.getZoom();
				ContextMenuController cmc = (ContextMenuController) editor.getUI().getMouseHandler();
				// Item type 24 gets the link popup with its target, and type 25 gets the anchor
				// popup. For any other type no menu is shown.
				if (flowItem.getType() == 24) {
					cmc
							.showLinkPopup(
									new MouseEvent(editor,
											0, 0L, 0,
											(int) (bound.x * zoom),
											(int) (bound.y * zoom), 1, true),
									flowItem.getTarget());
				} else if (flowItem.getType() == 25) {
					cmc.showAnchorPopup(new MouseEvent(editor,
							0, 0L, 0, (int) (bound.x
							* zoom), (int) (bound.y * zoom), 1, true));
				}
			}
			return;
		}
		// 获取图形对象
		boolean isShapeAtt = false;
		boolean isTextEdit = false;
		boolean isShapeGroup = false;
		IShapeMediator mediator = appContext
				.getShapeMediator();

		if (appContext.viewMode == 1
				|| appContext.viewMode == 3) {
			mediator = BorderUtil.getMediator(appContext);
		}

		if (mediator != null
				&& mediator.getSelectedObjects() != null) {
			isShapeAtt = true;
			// Only the first selected object decides group and text-edit state. This assumes a
			// non-null selection array has at least one element.
			ISolidObject obj = mediator.getSelectedObjects()[0];
			isShapeGroup = obj.isGroup();
			if (obj.getDataByPointer() instanceof HmtxTable
					&& mediator.getView()
							.getEditMode() == 1) {
				isTextEdit = true;
			}

		}

		if (isShapeAtt) {
			ISolidObject v[] = mediator
					.getSelectedObjects();

			// In open mode 2 no menu is shown for a first selected object of layout type 6.
			if (EditorHelper.getOpenMode(editor.getDocument()) == 2
					&& v != null && v[0] != null
					&& v[0].getLayoutType() == 6) {
				return;
			}

			ShapeView imm = mediator
					.getView();
			ShapeView emith = imm;
			Point2D basePoint = emith.getViewLocation();
			int shapeType = getObjectTypeOf(v);

			Point pos = null;
			boolean hasLink = v[0].getHyperLinkByPointer() == null ? false : true;

			// In view modes 1 and 3, a single layout-type-6 object can also take its hyperlink
			// from the text attributes at its position. This works only when that position is
			// found, meaning it is not -1.
			if (v.length == 1 && v[0].getLayoutType() == 6
					&& (appContext.viewMode == 1 || appContext.viewMode == 3)) {
				DocumentModel doc = editor.getDocument();
				// 处理超链接
				if (doc.getPosition(v[0].getPositionID()) != -1) {

					BaseAttList baseAtt = doc.getRawAttributes(doc
							.getPosition(v[0]
									.getPositionID()));

					if (doc.getHyperlinkTable().getHyperlink(baseAtt.getLinkKey()) != null) {
						hasLink = true;
					}

				}

			}

			// View mode 0 always places the menu at the origin. It skips all of the geometry
			// below.
			if( appContext.viewMode==0 ){
              pos = new Point(0, 0);
			}else if (editor.getEditorType() == 28) {
				Rectangle rect = editor.getEditorUI().getCaretBounds(editor.getCaret()
						.getMark(), false);
				pos = new Point(rect.x, rect.y);
			} else {
				float textR = 0, textL = 0, textD = 0;
				if (imm.getEditMode() == 1
						&& !isShapeGroup) {
					ISolidObject iobj = imm
							.getEditObject();
					Rectangle dRect = new Rectangle();
					long gcp = ShapeLayoutUtil.getPositionOf(editor.getDocument(), iobj);
					long position = TextEditUtil
							.getTypeBits(gcp);

					Rectangle rect = null;

					// 这两种区域需要额外传入光标偏向
					if (position == 1152921504606846976L
							|| position == 2305843009213693952L) {
						rect = LayoutUtils.getCellBounds(
								gcp, false,
								dRect, editor,
								editor.getCaret().isBack());
					} else {
						rect = LayoutUtils.getItemBounds(
								gcp, false,
								dRect, editor);
					}

					float zoom = editor.getZoom();
					// basePoint comes from the view and is overwritten here. Later pos
					// calculations in this branch add to it, so this call must come before them.
					basePoint.setLocation(
							(rect.getX() + iobj.getX()) * zoom,
							(rect.getY() + iobj.getY()) * zoom);

					// textR holds the left margin and textL holds the bottom margin, despite their
					// names. Both are used only when the view is in edit mode 1 and the selection
					// is not a group. Otherwise they stay 0, and the offsets collapse to the bare
					// shape position.
					textR = CellAttributes.getLeft(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textD = CellAttributes.getTop(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textR = MathUtil.toDisplayUnits(textR);
					textD = MathUtil.toDisplayUnits(textD);
					textL = CellAttributes.getBottomMargin(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textL = MathUtil.toDisplayUnits(textL);

				}
				// For shape types 0 and 2 the menu is anchored below the shape: the y value adds
				// the object's height plus the bottom margin, scaled by zoom. For example, at zoom
				// 2 with y=10, height=30 and bottom margin 5, the offset from basePoint is
				// (10+30+5)*2 = 90.
				if (shapeType == 0
						|| shapeType == 2) {
					pos = new Point(
							(int) ((v[0].getX() + textR)
									* editor.getZoom() + basePoint
									.getX()),
							(int) (v[0].getY()
									* editor.getZoom()
									+ basePoint.getY()
									+ (v[0].getHeight() + textL)
									* editor.getZoom()));

				}// 文字编辑时菜单出现在光标处
				else if (isTextEdit) {
					pos = new Point((int) basePoint.getX(),
							(int) basePoint.getY());
				}
				else if (isShapeGroup) {
					Rectangle rectAll = ShapeLayoutUtil.getGroupBounds(v[0], imm);

					ISolidObject[] vMore = ShapeObjectUtils.getSelectedChildren(v);
					// pos is assigned only when exactly one child is selected. With any other
					// count pos stays null, and the pos.x reads further down will then throw.
					if (vMore.length == 1) {
						if (vMore[0].getParentObject() == null) {
							pos = new Point((int) ((v[0].getX() + rectAll.getX()) * editor
									.getZoom()),
									(int) ((v[0].getY() + rectAll.getY()) * editor
											.getZoom()));
						} else {
							pos = new Point((int) ((vMore[0].getX() + rectAll.getX()) * editor
									.getZoom()),
									(int) ((vMore[0].getY() + rectAll.getY()) * editor
											.getZoom()));
						}
					}

				}
				else {
					pos = new Point(
							(int) ((v[0].getX() + textR)
									* editor.getZoom() + basePoint
									.getX()),
							(int) ((v[0].getY() + textD)
									* editor.getZoom()
									+ basePoint.getY()));
				}

			}
			if (editor.hasCustomPopup()) {
				JPopupMenu popupMenu = editor.getPopupMenu();
				if (popupMenu != null) {
					popupMenu.show(editor, pos.x, pos.y);
				}
				return;
			}
			// Content types above 10000 get a content-specific menu. The generic object menus are
			// never reached for them.
			if (v[0] != null
					&& v[0].getDataByPointer() != null
					&& v[0].getDataByPointer()
							.getContentType() > 10000) {
				new ShapeContextMenu(appContext).showForContent(
						v[0].getDataByPointer().getContentType(), v[0]
								.getDataByPointer(),
						3, editor,
						pos.x, pos.y);
				return;
			}

			// Selection state is synchronized before showObjectMenu, because the menu reads action
			// states.
			mediator.synchronizeState(mediator
					.getSelectedObjects());
			showObjectMenu(editor, mediator, isTextEdit, v, emith,
					shapeType, pos, hasLink);
		}
		/** 文本输入 */
		else {

			long loc = editor.getCaretPosition();
			Rectangle baseRect = editor.getEditorUI().getCaretBounds(loc,
					(editor.getSelectionOwner() != null) ? false : editor.getCaret()
							.isBack());
			if (baseRect != null) {
				int x = (int) baseRect.getX();
				int y = (int) (baseRect.getY() + baseRect.getHeight());
				Rectangle rect = editor.getVisibleRect();
				// If the caret lies above the visible area, the menu is moved to the top-left of
				// the visible rectangle. This keeps it on screen.
				if (y < rect.y) {
					y = rect.y;
					x = rect.x;
				}
				if (editor.hasCustomPopup()) {
					JPopupMenu popupMenu = editor.getPopupMenu();
					if (popupMenu != null) {
						popupMenu.show(editor, x, y);
					}
					return;
				}
				if (appContext.getHost() != null
						&& appContext.getHost().query(
								36,
								null) == Boolean.TRUE
						&& !(editor.getParent() instanceof ShapeEditor)) {
					new ShapeContextMenu(appContext)
							.showAt(
									14,
									editor, x, y);
				} else {
					editor.getUI()
							.getMouseHandler()
							.showPopup(new MouseEvent(editor,
									0, 0L, 0, x, y, 1,
									true));
				}
			}
		}
	}

	/**
	 * When exactly one non-null child is selected, its type wins. Otherwise the type of the first
	 * top-level object is used.
	 */
	protected int getObjectTypeOf(ISolidObject[] objects) {
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(objects);
		int shapeType;
		if (objs != null && objs.length == 1 && objs[0] != null) {
			shapeType = objs[0].getObjectType();
		} else {
			shapeType = objects[0].getObjectType();
		}
		return shapeType;
	}

	protected void showObjectMenu(TextEditor editor,
			IShapeMediator mediator, boolean isTextEdit, ISolidObject v[], ShapeView emith,
			int shapeType, Point pos, boolean hasLink) {

		// Type 21 splits on isOrganization. Each branch first syncs a toolbar-visibility state:
		// state 66 for bar 41, or state -66 for bar 51. If the bar does not exist, that state is
		// 0.
		if (shapeType == 21) {
			if(!v[0].isOrganization()){
				if(appContext.toolBars.getBar(41)!=null){
					boolean isVisible = appContext.toolBars.getBar(41).isVisible();
					appContext.getActionManager().setState(66, isVisible?1:0);
				}else{
					appContext.getActionManager().setState(66, 0);
				}
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
						45, editor, pos.x,
						pos.y);
			}else {
				if(appContext.toolBars.getBar(51)!=null){
					boolean isVisible = appContext.toolBars.getBar(51).isVisible();
					appContext.getActionManager().setState(-66, isVisible?1:0);
				}else{
					appContext.getActionManager().setState(-66, 0);
				}
				//组织结构图
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
						85, editor, pos.x,
						pos.y);
			}
			return;
		}

		// With flag bit 0x400 set, shape type 18 shows no menu.
		if (((appContext.flags & 0x400) != 0)
				&& shapeType == 18) {
			return;
		}
		if (shapeType == 5) {
			appContext.getActionManager().setState(-32,
					MediaOpener.isActive(v[0]) ? 1
							: 0);
			appContext.getActionManager().setStateIndex(-3, 9,
					appContext.toolBars.isVisible(9) ? 1
							: 0);
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
					33, editor, pos.x, pos.y);
			return;
		}
		// The file name is lower-cased before getMediaKind. The state is 2 when the media is
		// active, 1 when the kind is 3, and 0 otherwise.
		if (shapeType == 6) {
			String fileName = ((MediaObject) v[0]
					.getDataByPointer()).getFileName().toLowerCase();
			appContext.getActionManager().setState(
					-6,
					MediaOpener.isActive(v[0]) ? 2
							: MediaInserter.getMediaType(
									fileName) == 3 ? 1
									: 0);
			appContext.getActionManager().setStateIndex(-3, 9,
					appContext.toolBars.isVisible(9) ? 1
							: 0);
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
					32, editor, pos.x, pos.y);
			return;
		}
		// The base point is the selected object with the smallest x, using that object's own y. If
		// v is null, basePoint stays (0,0) and baseshape stays null.
		if (shapeType == 27) {
			// 1.获取原点位置

			Point2D basePoint = new Point2D.Float();
			ISolidObject baseshape = null;
			if (v != null) {
				float bpx = Float.MAX_VALUE;
				float bpy = Float.MAX_VALUE;
				for (int i = 0; i < v.length; i++) {
					if (v[i].getX() < bpx) {
						bpx = v[i].getX();
						bpy = v[i].getY();
						baseshape = v[i];
					}
				}
				basePoint.setLocation(bpx, bpy);
			}
			// 2.获得请求内容
			Point basepoint = new Point(
					(int) basePoint.getX(),
					(int) basePoint.getY());
			ShapeCursor sc = ShapeCursor.create(baseshape, 14,
					basepoint);
			mediator.popupMenu(sc.getMenuItems(), sc.getMenuListeners(), basepoint,
					false, false, emith.getComponent());
			return;
		}
		// When the active chart editor has edit state above 0 or equal to -2, it is reactivated
		// and no menu appears.
		if (shapeType == 3) {
			ShapeEditor shapeEditor = ChartUtils
					.getActiveEditor(appContext);
			
			if (shapeEditor != null
					&& ((shapeEditor.getEditState() > 0) || shapeEditor
							.getEditState() == -2)) {
				ChartUtils.activate(shapeEditor,0,0);
				return;
			}else{
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
						102, editor, pos.x, pos.y);
				ChartUtils.afterPopup(appContext);
				return;
			}
			
		}
		// 仅仅文本状态下直接显示默认的文本菜单
		if (isTextEdit) {
			editor.getUI().getMouseHandler()
					.showPopup(new MouseEvent(editor,
							0, 0L, 0, pos.x,
							pos.y, 1, true));
			return;
		}

		// This branch covers JalsaLio nodes only, meaning node type other than 0. Anything that
		// reaches the end gets default menu 3.
		if (v != null
				&& v.length > 0
				&& v[0] != null
				&& v[0].getNodeType() != 0
				&& ShapeUtil.isJalsaLioType(v[0]
						.getShapeType())) {
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
					87, editor, pos.x,
					pos.y);
			return;
		}

		// 其他的返回默认请求菜单
		new ShapeContextMenu(appContext, emith.isEditing(), hasLink).showAt(
				3, editor, pos.x, pos.y);
	}

    public static void removeAndSelectNeighbor(TextEditor editor) {
        if (editor == null) return;
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(editor);
        if (panel == null || panel.isSingleView()) return;

        TextEditor pane1 = panel.getAuxEditor();
        TextEditor pane2 = panel.getMainEditor();
        TextEditor neighbor = editor.equals(pane1) ? pane2 : pane1;
        CaretState cs = editor.getCaret();
        if (SelectionUtil.isInObjectText(editor, cs.getDot())) {
            if (LinkRemover.getPending(editor) != null) {
                LinkRemover.remove(editor);
            }
            ((DocumentPane) editor).hideLayoutButton();
            ((DocumentPane) editor).hidePopups();
            editor.getShapeMediator().deSelectAll();
        } else if (EditorHelper.isInTextBox(cs.getDot())) {
            neighbor.setActiveObject(editor.getActiveObject());
        }

        DocumentModel neighborDoc = neighbor.getDocument();
        long neighborPos = neighbor.getCaret().getDot();
        long neighborEnd = DocumentViewUtils.getEndPosition(neighborDoc, neighborPos);
        if (neighborPos >= neighborEnd) {
            neighborPos = neighborEnd - 1L;
            neighbor.getCaret().resetPosition(neighborPos);
        }

        updateSelectionAt(neighbor, neighborPos);
        TextEditor srcPanel = panel.getMainEditor();
        SelectionUtil.updateSelectionState(neighbor);
        if (srcPanel.isRegionMode()) {
            srcPanel.setRegionMode(false);
        }
        EditorHelper.getNavigationService().activate(neighbor);
        DocumentViewUtils.cancelPendingOps(editor);
        neighbor.repaint();
    }

    public static void updateSelectionAt(TextEditor editor, long pos) {
        ISolidObject[] oldSelected = editor.getShapeMediator().getSelectedObjectsAndComment(0);
        long selectStart = pos;
        ISolidObject targetObj = null;
        if (EditorHelper.isInTextBox(pos)) {
            targetObj = BorderUtil.getObjectAt(editor.getDocument(), pos);
            if (targetObj != null) {
                selectStart = ShapeLayoutUtil.getPositionOf(editor.getDocument(), targetObj);
            }
        }

        switch (SelectionUtil.getStyleIndex(selectStart)) {
            case 1:
            case 2:
                if (!editor.isRegionMode()) {
                    editor.beginUpdate();
                    editor.setRegionMode(true);
                    editor.endUpdate();
                }
                break;
            default:
                if (editor.isRegionMode()) {
                    editor.beginUpdate();
                    editor.setRegionMode(false);
                    editor.endUpdate();
                }
        }

        if (EditorHelper.isInTextBox(pos)) {
            boolean oldNearFieldBoundary = oldSelected != null && oldSelected.length > 0;
            oldNearFieldBoundary = oldNearFieldBoundary && editor.getShapeMediator().getView().isEditing();
            if (oldNearFieldBoundary) {
                long selStart = editor.getSelectionStart();
                long selEnd = editor.getSelectionEnd();
                if (selEnd - selStart == 1L || oldSelected == null || oldSelected.length <= 0 || oldSelected[0] == null) {
                    // do nothing
                } else if (oldSelected[0].getObjectType() != 7) {
                    oldSelected[0].setSelected(editor.getShapeMediator().getView(), false);
                }
            } else if (targetObj != null) {
                targetObj.setSelected(editor.getShapeMediator().getView(), true);
                editor.getShapeMediator().getView().beginEdit(targetObj, true);
            }
        } else if (oldSelected != null && oldSelected.length > 0) {
            editor.getShapeMediator().stopAll();
            editor.getShapeMediator().deSelectAll();
        }
    }

    @Override
    public Object execute(Object params, int cmd, int evt) {
        if (cmd == 60 && evt == 0) {
            TextEditor active = EditorHelper.getActiveEditor(application);
            if (active != null) {
                active.getActionHandler().handleCommand(active, params);
            }
        }
        return null;
    }

    private int keyToDirection(int keyCode) {
        int dir = -1;
        switch (keyCode) {
            case 37: dir = 3; break;
            case 38: dir = 1; break;
            case 39: dir = 4; break;
            case 40: dir = 2; break;
        }
        return dir;
    }

    private void moveCursorByKey(TextEditor editor, int keyCode) {
        if (editor instanceof DocumentPane) {
            ((DocumentPane) editor).markPendingLayout();
        }
        boolean isImeInput = editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive();
        IShapeMediator mediator = editor.getShapeMediator();
        CaretState cs = editor.getCaret();
        ISolidObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
        // With objects selected and not being edited, the arrow keys move the objects
        if (selected != null && !mediator.getView().isEditing() && selected[0].getLayoutType() != 6) {
            if (isImeInput) {
                return;
            }
            if (application.getEditMode() != 4) {
                SelectionUtil.prepareNudge(editor);
            }
            int alignment = EditorHelper.getCellAlignment(editor.getDocument());
            if (alignment != 4 && SelectionUtil.canNudgeObjects(editor, alignment)) {
                mediator.nudgeObjects(keyToDirection(keyCode), false);
                return;
            }
            return;
        }
        if (selected != null && !mediator.getView().isEditing() && editor.getViewType() != 12) {
            editor.getShapeMediator().deSelectAll();
        }
        if (application != null) {
            LinkRemover.remove(editor);
        }
        editor.setKeyboardNavigation(true);
        cs.setUpdate(false);
        long oldPos = editor.getSelectionStart();
        TextRun oldRun = editor.getDocument().getParagraphAt(oldPos);
        switch (keyCode) {
            case 35:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 2);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveEnd(editor);
                break;
            case 36:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -2);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveHome(editor);
                break;
            case 37:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -1);
                    editor.setCellSelectionMoved(true);
                    return;
                } else {
                    boolean specialRenderer = BorderResolver.hasBorderAt(editor, editor.getSelectionStart());
                    if (specialRenderer) {
                        long selStart = editor.getSelectionStart();
                        long containerEnd = SelectionUtil.getContainerStart(editor, selStart);
                        if (selStart != containerEnd) {
                            cs.setPosition(selStart - 1L);
                        }
                    } else {
                        moveLeft(editor);
                    }
                }
                break;
            case 38:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, -1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveUp(editor);
                break;
            case 39:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveRight(editor);
                break;
            case 40:
                if (EditorHelper.isCellSelectionView(editor) && editor.isCellSelection()) {
                    DocumentViewUtils.moveCellSelection(editor, 1);
                    editor.setCellSelectionMoved(true);
                    break;
                }
                moveDown(editor);
                break;
            default:
                break;
        }
        if (isImeInput) {
            updateSelectionRange((DocumentPane) editor, oldRun);
        }
        cs.setUpdate(true);
        ShapeNode tableNode = TableHelper.findTableContaining(editor.getDocument(), cs.getDot());
        if (tableNode != null) {
            PageLayout pLayout = tableNode.getCellAtOffset(cs.getDot(), editor.getDocument());
            ShapeNode parentTable = (ShapeNode) tableNode.getParentNode();
            if (pLayout != null && parentTable != null && pLayout.isEndMarker()) {
                tableNode = parentTable;
            }
            int[] formatState = tableNode.getFormat().getStyleIndexes();
            ActionManager actionMgr = this.application.getActionManager();
            if (actionMgr != null && formatState != null) {
                int borderIdx = formatState[0];
                if (borderIdx == -1) {
                    borderIdx = 0;
                }
                actionMgr.resetProperty(-3);
                actionMgr.setSelectedState(1130, -1, false);
                actionMgr.setSelectedState(1130, borderIdx, true);
                StylePanel2.setPendingStyle(borderIdx);
                StylePanel2.refreshTaskPane(this.application);
            }
        }
        if (BorderResolver.hasBorderAt(editor, editor.getSelectionStart())) {
            long[] rangeVal = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
            if (BorderResolver.fillBounds(editor, editor.getSelectionStart(), rangeVal)) {
                cs.setPosition(rangeVal[0]);
                cs.extendTo(rangeVal[1], true);
            }
        }
        if (TextEditUtil.getTypeBits(editor.getSelectionStart()) == 5764607523034234880L) {
            if (selected != null && selected.length == 1) {
                if (editor.getViewType() != 19) {
                    selected[0].setSelected(mediator.getView(), false);
                    ISolidObject shapeObj = BorderUtil.findObjectAt(this.application, editor.getSelectionStart());
                    if (shapeObj == null) {
                        GObject activeObj = editor.getActiveObject();
                        if (activeObj != null) {
                            shapeObj = activeObj.getSolidObject();
                        }
                    }
                    if (shapeObj != null) {
                        shapeObj.setSelected(mediator.getView(), true);
                        mediator.synchronizeState(shapeObj);
                    }
                }
            }
            SelectionUtil.updateSelectionState(editor);
        }
        if (EditorHelper.isMacroRecording(editor)) {
            ActionLogger.logAction(editor, keyCode, 3);
        }
        DocumentViewUtils.afterCaretMove(editor);
    }

    private void updateSelectionRange(DocumentPane pane, TextRun oldRun) {
        long currentPos = pane.getSelectionStart();
        TextRun currentRun = pane.getDocument().getParagraphAt(currentPos);
        if (currentRun == oldRun) return;

        DocumentGuard guard = pane.getImeHandler();
        ArrayList tabPos = guard.getRangeList();
        long firstTabPos = tabPos.size() == 0 ? 0 : ((Integer) tabPos.get(2)).intValue();
        int startType = EditorHelper.getStyleIndex(currentPos);
        if (startType == 5 && firstTabPos == 5L) {
            return;
        }
        guard.reset();

        boolean handled = false;
        FieldManager fMgr = (FieldManager) pane.getDocument().getHandler(5);
        if (fMgr.hasLeftAlign(currentPos)) {
            handled = true;
            CharInfo fRef = fMgr.fieldAt(currentPos);
            if (fRef != null) {
                guard.setRange(fRef.getStart(pane.getDocument()), fRef.getEnd(pane.getDocument()));
            }
        }
        if (!handled) {
            guard.setRange(currentPos, currentPos);
        }
    }

    private void moveLeft(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (TableEditUtil.isInFormField(editor)) {
            CharInfo fieldRef = ((FieldHandler) doc.getHandler(24)).getFieldAt(doc, editor.getCaret().getDot() - 1L);
            if (fieldRef == null || fieldRef.getType() != 131) {
                SelectionUtil.leaveField(editor, false);
                return;
            }
        }
        ScrollViewport.caretMoving = true;
        CaretState cs = editor.getCaret();
        long pos = cs.getDot();
        long anchorPos = cs.getMark();
        boolean[] forward = new boolean[]{true, true};
        int cursorLevel = editor.getEditContext() != null ? editor.getEditContext().getKind() : -1;
        boolean specialLevel = cursorLevel == 6 || cursorLevel == 9 || cursorLevel == 8 || cursorLevel == 7 || cursorLevel == 2 || cursorLevel == 3 || cursorLevel == 4 || cursorLevel == 5 || cursorLevel == 10;
        if (editor.getHighlight() != null && !specialLevel) {
            pos = Math.min(pos, anchorPos);
        } else if (specialLevel) {
            long elemStart = DocumentViewUtils.getStartPosition(doc, pos > anchorPos ? anchorPos : pos);
            if (pos != anchorPos) {
                pos = Math.min(pos, anchorPos);
                if (pos <= elemStart) {
                    pos = elemStart;
                }
            }
            if (editor.getSelectionStart() < pos && editor.getSelectionEnd() > pos) {
                pos = pos != anchorPos ? editor.getSelectionStart() : editor.getSelectionStart();
            }
            if (anchorPos == editor.getSelectionEnd()) {
                pos = editor.getSelectionStart();
            }
        } else if (!FieldMarkers.isFieldMark(doc, pos + 1L)
                && (pos < 1L || doc.getCharAt(pos - 1L) != '\u000b'
                        && !FieldMarkers.isFieldMark(doc, pos - 1L))) {
            pos = editor.getEditorUI().nextPosition(pos, cs.isBack(), forward, (byte) 3, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getPointerLocation(), false);
        } else {
            pos = editor.getEditorUI().nextPosition(pos, true, forward, (byte) 3, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getPointerLocation(), false);
        }
        pos = FontLayoutUtil.adjustCaretOffset(pos, cs.getDot(), editor, doc);
        Point2D.Float point = cs.getPointerLocation();
        editor.setCaretLocation(point.x, point.y);
        if (DocumentHelper2.isSupported(editor.getDocument())) {
            pos = ((FieldManager) editor.getDocument().getHandler(5)).getFieldBoundary(pos, true);
        }
        NodeFormatter contentCtrl = ContentControls.getFormStore(doc);
        if (SelectionUtil.isFormProtection(doc.getProtection()) && contentCtrl != null) {
            pos = SelectionGuard.adjustPosition(doc, pos, anchorPos, 2, contentCtrl);
        }
        if (doc.getEditor().getFieldAttribute(doc.getLeafElement(pos).getCachedAttr()) != null) {
            pos = doc.getElementStart(pos);
        }
        if (editor.getViewType() == 14 && BorderResolver.isBorderMode(editor)) {
            ShapeNode table = TableHelper.getTableAt(pos, doc);
            PageLayout pLayout = table != null ? table.getCellAtOffset(pos, doc) : null;
            pos -= pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
        }
        if (pos >= 0) {
            LockedTextHelper.setAdjusting(true);
            pos = LockedTextHelper.adjustCaretPos(editor, pos, false);
            cs.setMoving(true);
            cs.setUpdate(false);
            cs.moveTo(pos, false);
            cs.setUpdate(true);
            LockedTextHelper.setAdjusting(false);
        }
        if (pos >= 0) {
            DocumentViewUtils.scrollToCaret(editor, pos);
            TextRun run = doc.getLeafElement(pos);
            if (doc.getEditor().getTextFlow(run.getCachedAttr()) == 0) {
                Rectangle rect = editor.getEditorUI().modelToView(pos, cs.isBack());
                if (rect != null) {
                    cs.setPoint(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.caretMoving = false;
    }

    private void moveRight(TextEditor editor) {
        WpDocument doc = (WpDocument) editor.getDocument();
        if (TableEditUtil.isInFormField(editor)) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo fieldRef = editor.getHighlight() != null ? handler.getFieldAt(doc, editor.getCaret().getDot()) : handler.getFieldAt(doc, editor.getCaret().getDot() + 1L);
            if (fieldRef == null || fieldRef.getType() != 131) {
                SelectionUtil.leaveField(editor, true);
                return;
            }
        }
        ScrollViewport.caretMoving = true;
        CaretState cs = editor.getCaret();
        long oldPos = cs.getDot();
        long anchorPos = cs.getMark();
        boolean[] forward = new boolean[]{false, true};
        int cursorLevel = editor.getEditContext() != null ? editor.getEditContext().getKind() : -1;
        boolean specialLevel = cursorLevel == 6 || cursorLevel == 9 || cursorLevel == 8 || cursorLevel == 7 || cursorLevel == 2 || cursorLevel == 3 || cursorLevel == 4 || cursorLevel == 5 || cursorLevel == 10;
        long newPos = oldPos;
        if (oldPos != anchorPos && !specialLevel) {
            newPos = Math.max(oldPos, anchorPos);
        } else {
            long elemStart = oldPos > anchorPos ? anchorPos : oldPos;
            long elemReverseStart = DocumentViewUtils.getStartPosition(doc, elemStart);
            long elemEnd = DocumentViewUtils.getEndPosition(doc, elemStart);
            if (oldPos != anchorPos) {
                newPos = Math.max(oldPos, anchorPos);
                if (newPos >= elemEnd) {
                    newPos = elemEnd - 1L;
                }
            }
            if (oldPos < anchorPos && specialLevel) {
                newPos = anchorPos - 1L;
            }
            if (oldPos >= elemReverseStart + 1L) {
                long prevElemEnd = DocumentViewUtils.getEndPosition(doc, oldPos - 1L);
                if (elemEnd != prevElemEnd) {
                    prevElemEnd = DocumentViewUtils.getEndPosition(doc, oldPos - 1L);
                }
            }
            newPos = editor.getEditorUI().nextPosition(newPos, cs.isBack(), forward, (byte) 1, cs.getCaretPoint().x, cs.getCaretPoint().y, cs.getVisualState(), cs.getPointerLocation(), false);
        }
        newPos = FontLayoutUtil.adjustCaretOffset(newPos, oldPos, editor, doc);
        Point2D.Float point = cs.getPointerLocation();
        editor.setCaretLocation(point.x, point.y);
        if (DocumentHelper2.isSupported(doc) && ((FieldManager) doc.getHandler(5)).getFieldBoundary(oldPos, false) != oldPos) {
            newPos = ((FieldManager) doc.getHandler(5)).getFieldBoundary(newPos, false);
        }
        NodeFormatter contentCtrl = ContentControls.getFormStore(doc);
        if (SelectionUtil.isFormProtection(doc.getProtection()) && contentCtrl != null) {
            newPos = SelectionGuard.adjustPosition(doc, newPos, anchorPos, 1, contentCtrl);
        }
        if (newPos == DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart())) {
            --newPos;
        }
        if (newPos < DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart()) && newPos != doc.getElementStart(newPos) && doc.getEditor().getFieldAttribute(doc.getLeafElement(newPos).getCachedAttr()) != null) {
            newPos = doc.getElementEnd(newPos);
        }
        if (editor.getViewType() == 14 && BorderResolver.isBorderMode(editor)) {
            ShapeNode table = TableHelper.getTableAt(newPos, doc);
            PageLayout pLayout = table != null ? table.getCellAtOffset(newPos, doc) : null;
            if (newPos == DocumentViewUtils.getEndPosition(doc, newPos) - 1L) {
                newPos -= pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
            } else {
                newPos += pLayout != null && pLayout.isEndMarker() ? (long) 1 : 0;
            }
        }
        if (newPos >= 0) {
            LockedTextHelper.setAdjusting(true);
            long beforeClamp = newPos;
            newPos = LockedTextHelper.adjustCaretPos(editor, newPos, true);
            if (beforeClamp != newPos && (EditorHelper.getCellAlignment(doc) == 6 || LockedTextHelper.hasLockedText(doc))) {
                cs.recomputeBias(newPos);
                forward[0] = cs.isBack();
            }
            LayoutNode comp = editor.getEditorUI().getRootNode().getParent();
            if (comp != null && comp instanceof RangeAdjuster) {
                newPos = ((RangeAdjuster) comp).adjustPos(newPos, false, true);
            }
            for (TextRun run = doc.getLeafElement(newPos); run != null && doc.getEditor().isHidden(run); run = doc.getLeafElement(newPos)) {
                ++newPos;
            }
            cs.setBiasLocked(false);
            boolean align = !SelectionUtil.isLineEnd(LayoutUtils.findLeafAt2(editor, newPos, false), doc, newPos) && (cs.hasBiasHint() || newPos != DocumentViewUtils.getEndPosition(doc, newPos) - 1L) ? forward[0] : false;
            ShapeElement control = ContentControls.getControlAtPosition(doc, newPos);
            if (control != null && control.getType() == 3 && FieldMarkers.isFieldMark(doc, newPos + 2L)) {
                long endOfRecord = FieldMarkers.getFieldEnd(doc, newPos + 2L);
                if (newPos < endOfRecord && FieldMarkers.getFieldEnd(doc, newPos) == 0L) {
                    newPos = endOfRecord + 1L;
                    align = false;
                } else {
                    newPos = LayoutUtil.findFieldBoundary(doc, newPos) + 1L;
                }
            }
            LayoutNode nLayout = LayoutUtils.findLeafAt2(editor, newPos, cs.isBack());
            if (nLayout != null) {
                int targetLevel = 1;
                boolean found = false;
                LayoutNode toNode = nLayout.getChildAt(newPos);
                // Walk up the layout tree looking for a node of kind 41
                if (EditorHelper.isLayoutView(editor.getViewType()) && toNode != null && toNode.getKind() != 41) {
                    while (targetLevel != 0) {
                        toNode = toNode.getParent();
                        if (toNode == null) {
                            targetLevel = 0;
                            continue;
                        }
                        if (toNode.getKind() == 41) {
                            found = true;
                            targetLevel = 0;
                        }
                    }
                }
                if (found || EditorHelper.isLayoutView(editor.getViewType()) && toNode != null && toNode.getKind() == 41) {
                    CellFormat cellStyle = doc.getEditor();
                    TextRun trun = doc.getLeafElement(newPos);
                    if (cellStyle.isProtected(trun)) {
                        CellCursor rowRef = doc.createCursor(newPos);
                        CellCursor cc = rowRef;
                        while (rowRef != null) {
                            if (!cellStyle.isProtected(rowRef.getRun())) {
                                newPos = rowRef.getOffset();
                                break;
                            }
                            rowRef = rowRef.next();
                            cc = rowRef != null ? rowRef : cc;
                        }
                        CellCursor.release(cc);
                    }
                }
            }
            cs.setMoving(true);
            cs.setUpdate(false);
            cs.moveTo(newPos, align);
            cs.setUpdate(true);
            cs.setBiasLocked(true);
            LockedTextHelper.setAdjusting(false);
        }
        if (newPos >= 0) {
            DocumentViewUtils.scrollToCaret(editor, newPos);
            if (forward[1]) {
                Rectangle rect = editor.getEditorUI().modelToView(newPos, cs.isBack());
                if (rect != null) {
                    cs.setPoint(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.caretMoving = false;
    }

    private void moveLeft2(TextEditor editor) {
        if (TableEditUtil.isInTable(editor)) {
            SelectionUtil.handleCellEdit(editor, false);
            return;
        }
        // The in-progress flag is set for the whole move and cleared at the end; an early return
        // above leaves it untouched.
        ScrollViewport.inProgress = true;
        CaretState caret = editor.getCaret();
        long pos = caret.getDot();
        long origPos = pos;
        long anchor = caret.getMark();
        WpDocument doc = (WpDocument) editor.getModel();
        int cellType = editor.getHitObject() != null ? editor.getHitObject().getTypeCode() : -1;
        boolean isTable = cellType == 6 || cellType == 9
                || cellType == 8
                    || cellType == 7
                        || cellType == 2
                            || cellType == 3
                                || cellType == 4
                                	|| cellType == 5 || cellType == 10;
        if (isTable) {
            // A forward selection strictly inside the selected bounds has its anchor moved back
            // one so the low end below is computed from the anchor's own range.
            if(pos > anchor && editor.getSelectionStart() < pos && editor.getSelectionEndBound() > pos) {
                anchor--;
            }
            // For a backward selection in a table-like object, the caret jumps to the opposite
            // selection edge; the end edge is exclusive, hence the minus one.
            if (anchor > pos) {
                if (pos == editor.getSelectionEnd()) {
                    pos = editor.getSelectionStart();
                } else if (pos == editor.getSelectionStart()) {
                    pos = editor.getSelectionEnd() - 1;
                }
            }
        }
        boolean[] active = new boolean[]{true, false};
        long startPos = pos;
        long lowPos = pos > anchor ? anchor : pos;
        long lowStart = DocumentViewUtils.getStartPosition(doc, lowPos);
        long lowEnd = DocumentViewUtils.getEndPosition(doc, lowPos);
        long minPos = Math.min(pos, anchor);
        // Only when the caret is at least one past the range start: the range is then re-read at
        // startPos - 1, so a caret sitting on a range end uses the range it just left.
        if (startPos >= lowStart + 1) {
            long endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos - 1);
            if (lowEnd != endAtPrev) {
                lowEnd = endAtPrev;
                lowStart = DocumentViewUtils.getStartPosition(doc, startPos - 1);
            }
        }
        // Scroll to the low edge first when it differs from where the caret started, so the layout
        // search below runs against visible content.
        if (minPos >= 0 && minPos != origPos) {
            Rectangle rect = editor.getEditorUI().getCellRect(minPos, false);
            if (rect != null) {
                editor.scrollTo(new Point(rect.x, rect.y));
            }
        }
        long textPos = editor.getEditorUI().findPosition(minPos, minPos == startPos ? caret.isBack() : false, active, (byte) 0, caret.getPoint().x, caret.getPoint().y,
                caret.getDirection(),caret.getPointerLocation(), false);
        int opt = editor.getOperation();
        // Only for operations 7 and 12: if the layout search did not move the caret and the line
        // start equals the range start, the caret is placed at the range start with no boundary
        // flag and no scroll.
        if (opt == 7 || opt == 12) {
            if (minPos == textPos && LayoutUtils.findLayoutPos(editor,Math.min(minPos, anchor), true) == lowStart && minPos <= caret.getMark()) {
                textPos = lowStart;
                active[0] = false;
                active[1] = false;
            }
        }
        textPos = FontLayoutUtil.adjustCaretOffset(textPos, startPos, editor, doc);

        // A styled run is skipped as a whole: the caret lands on its end when moving left.
        if (doc.getEditor().findStyle(doc.getLeafElement(textPos).getKey()) != null){
                        textPos = doc.getRunEnd(textPos);
        }
        SdtController formStore = ContentControls.getFormStore(doc);
        if(SelectionUtil.isSdtCellType(doc.getCellType()) && formStore!=null){
            // 3: moving to the left
        	textPos = SelectionGuard.guardPosition(doc, textPos, anchor, 3, formStore);
        }
        Point2D.Float offset = caret.getPointerLocation();
        editor.setOffset(offset.x,offset.y);
        if (textPos >= 0) {
        	// The calculating flag brackets the cell resolution and caret update and is cleared
        	// before the view refresh.
        	FormulaNode.setCalculating(true);
        	long tpos = FormulaNode.resolveCell(editor, textPos, false);
        	// When the cell resolution moves the position, the boundary flag is dropped because
        	// the layout's flag no longer matches the new offset.
        	if(textPos != tpos){
        		active[0] = false;
        	}
            LayoutElement element = LayoutUtils.findLeafAt2(editor, textPos, false);
            if(element != null && element.wrapped){
                active[0] = false;
            }
            // The wrapped check above uses the unresolved position, so tpos is applied only after
            // it.
            textPos = tpos;
            // The range end itself is not a valid caret stop, so the caret steps back one; for
            // example, a range of 10 to 20 landing on 20 gives 19.
            if (textPos == lowEnd){
                textPos -= 1;
            }
            lastPosition = textPos;
            // Landing on the start of the line range always clears the boundary flag, whatever the
            // layout search reported, so the caret is not drawn at the end of the previous line.
            activeFlags[0] = textPos == lowStart ? false : active[0];
            // Above the threshold the caret update is deferred to run() on the event queue;
            // lastPosition and activeFlags carry the target there, so both must be set before
            // invokeLater is called.
            if (EditorHelper.isDeferredOperation(opt) && SelectionUtil.currentRatio() > SelectionUtil.threshold) {
                SwingUtilities.invokeLater(this);
            } else {
                caret.moveTo(textPos, activeFlags[0]);
            }
            FormulaNode.setCalculating(false);
            SelectionUtil.updateCaretView(editor, textPos);
        }
        if ((textPos >= 0)) {
            if (active[1]) {
                Rectangle rect = editor.getEditorUI().getCellRect(textPos, caret.isBack());
                if (rect != null) {
                    editor.scrollTo(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.inProgress = false;
    }

    private void moveRight2(TextEditor editor) {
        if (TableEditUtil.isInTable(editor)) {
            SelectionUtil.handleCellEdit(editor, true);
            return;
        }
        ScrollViewport.inProgress = true;
        CaretState caret = editor.getCaret();
        long pos = caret.getDot();
        long origPos = pos;
        long anchor = caret.getMark();
        WpDocument doc = (WpDocument) editor.getModel();


        boolean[] active = new boolean[2];
        long startPos = pos;
        long lowPos = pos;
        // With a one-character selection the caret position is kept; otherwise the later of caret
        // and anchor is used as the base.
        if (Math.abs(pos - anchor) != 1) {
            lowPos = Math.max(pos ,anchor);
        }
        // highEnd and lowEnd start as the two halves of the packed position and may be replaced
        // below by the real range start and end.
        long highEnd = TextEditUtil.highBits(lowPos);
        long lowEnd = TextEditUtil.lowBits(lowPos);
        boolean atEnd = caret.isBack();
        if(pos != anchor) {
            pos = lowPos;
            // A base at or past the range end is pulled back one and no longer drawn at the line
            // end.
            if(pos >= lowEnd){
                pos = lowEnd - 1;
                LayoutNode node = editor.getEditorUI().getDocumentLayout().getActiveNode();
                if(node != null && node instanceof RangeAdjuster){
                    pos = ((RangeAdjuster) node).adjustPos(pos, false, true);
                }
                atEnd = false;
            }
        }

        // Mirrors the left-move check. For cell type 10 the end is read at startPos itself rather
        // than at startPos - 1.
        if (startPos >= highEnd + 1) {
            long endAtPrev = 0;
            if(doc.getCellType() == 10) {
            	endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos);
            }else {
            	endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos - 1);
            }

            if (lowEnd != endAtPrev) {
                lowEnd = endAtPrev;
                highEnd = DocumentViewUtils.getStartPosition(doc, startPos - 1);
            }
        }
        long textPos;
        int cellType = editor.getHitObject() != null ? editor.getHitObject().getTypeCode() : -1;
        int state = BorderResolver.getBorderState(editor);
        boolean isTable = cellType == 6 || cellType == 9
                || cellType == 8
                    || cellType == 7
                        || cellType == 2
                            || cellType == 3
                                || cellType == 4
                                	|| cellType == 5 || cellType == 10;
        // In border state 16, a backward selection forces the line-end flag on.
        if (state == 16) {
            if (anchor > startPos) {
                atEnd = true;
            }
        }
        // Pre-scroll as in the left move, but never for table-like hit objects.
        if (pos >= 0 && pos != origPos) {
            if (!isTable) {
            Rectangle rect = editor.getEditorUI().getCellRect(pos, true);
            if (rect != null) {
                editor.scrollTo(new Point(rect.x, rect.y));
            }
            }
        }
        textPos = editor.getEditorUI().findPosition(pos, pos == highEnd ? false : atEnd, active, (byte) 2, caret.getPoint().x, caret.getPoint().y,
                caret.getDirection(),caret.getPointerLocation(), false);
        int opt = editor.getOperation();
        // When the search used the line-end flag on a non-start position, the table-scroll check
        // below is skipped.
        if(pos != highEnd && atEnd) {

        } else {
            Object node = null;
            LayoutLine ele_1 = LayoutUtils.findNodeAt(editor, pos, false);
            if(ele_1 != null) {
                if(SelectionUtil.isNodeEditable(ele_1, doc, pos) && TableHelper.findTableContaining(doc, pos) == null) {
                    ShapeNode table = TableHelper.findTableContaining(doc, textPos);
                    if(table != null && table.getObjectAt(textPos, doc) != null && !active[1]) {
                        Rectangle rect = editor.getEditorUI().getCellRect(textPos, caret.isBack());
                        if (rect != null) {
                            editor.scrollTo(new Point(rect.x, rect.y));
                        }
                    }
                }
            }
        }

        // Same rule at the right edge: an unmoved caret whose boundary equals the range end goes
        // to that end, if the caret is not before the anchor.
        if (opt == 7 || opt == 12) {
            if (pos == textPos) {
                long pos1 = LayoutUtils.findBoundary(editor,Math.max(pos, anchor), true);
                if (pos1 == lowEnd) {
                    if (pos >= caret.getMark()){
                        textPos = lowEnd;
                        active[0] = false;
                        active[1] = false;
                    }
                }
            }
        }
        LayoutNode inNode = CursorFinder.findCursorNode(editor, pos);
        // When the result still lies inside the node under the caret nothing changes; past its
        // end, the caret stays put if the target is on the same line but above the node's bottom.
        if (inNode == null || textPos < inNode.getRangeEnd(doc)) {
        } else {
            LayoutElement layoutElement = LayoutUtils.findLeafAt2(editor, textPos, false);
            boolean sameLine = LayoutUtils.getLayoutEdge(editor,textPos,false)
                    == LayoutUtils.getLayoutEdge(editor,pos,true);
            if(layoutElement != null && layoutElement.getNodeType() != 4) {
                if (sameLine && layoutElement.getY2() < inNode.getBottom()) {
                    textPos = pos;
                    active[0] = false;
                    active[1] = false;
                }
            }
            // A caret that leaves every table puts the table drawing tool down.
            if(!TableHelper.hasTableAt(doc,textPos)) {
                PGTableUtil.setDrawing(editor, false);
            }
        }

        // position found by the layout, before the caret adjustments below
        long foundPos = textPos;
        textPos = FontLayoutUtil.adjustCaretOffset(textPos, startPos, editor, doc);
        // Moving right within the range, a caret inside a styled run is moved back to the run's
        // start, unless it already sits on the run end.
        if(textPos < DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart())) {
            if(textPos != doc.getRunEnd(textPos)){
                if (doc.getEditor().findStyle(doc.getLeafElement(textPos).getKey()) != null){
                    textPos = doc.getRunStart(textPos);
                }
            }
        }

        SdtController sdtController = ContentControls.getFormStore(doc);
        if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null){
            // 4: moving to the right
        	textPos = SelectionGuard.guardPosition(doc, textPos, anchor, 4, sdtController);
        }
        Point2D.Float offset = caret.getPointerLocation();
        editor.setOffset(offset.x,offset.y);
        if (textPos >= 0) {
           FormulaNode.setCalculating(true);
           textPos = FormulaNode.resolveCell(editor, textPos, true);
           int cellType2 = doc.getCellType();
           // This branch is empty on purpose, so the step-back below is bypassed for this case.
           if(cellType2 == 10 && editor.getText()!=null && "\r".equals(editor.getText())) {}
           else {
            // Same rule as moving left: a result equal to the range end steps back by one. The
            // check is skipped for cell type 10 when the editor text is a lone carriage return.
            if(textPos == lowEnd){
                textPos -= 1;
            }
           }

           // For cell type 14 in a table-like object, the last position before the table end is
           // also skipped, giving table end minus two.
           if (cellType2 == 14 && isTable) {
               ShapeNode table = TableHelper.findTableContaining(doc,highEnd);
               if (table != null && textPos == table.getEndOffset() - 1) {
                   textPos = textPos - 1;
               }
           }

           lastPosition = textPos;
           activeFlags[0] = active[0];
           if (EditorHelper.isDeferredOperation(opt) && SelectionUtil.currentRatio() > SelectionUtil.threshold) {
               SwingUtilities.invokeLater(this);
           } else {
               // When the adjustments after the layout search moved the position, focus and anchor
               // are set separately to collapse the selection there; otherwise the layout's own
               // boundary flag in active[0] is kept by setPosition.
               if (foundPos != textPos) {
	               FieldHandler fieldHandler = (FieldHandler) doc.getHandler(24);
	               CharInfo filed = fieldHandler.getFieldAt(doc, textPos);
	               if(filed!=null&&(EditorHelper.getCellAlignment(doc)==3 || TableEditUtil.isCellLocked(doc, textPos))){
	                   editor.setTimeStamp(filed.getLabel(doc));
	               }
                   caret.setPosition(textPos);
                   caret.setMark(textPos);
               } else {
                   caret.moveTo(textPos, active[0]);
               }
           }
            FormulaNode.setCalculating(false);
           SelectionUtil.updateCaretView(editor, textPos);
        }
        if ((textPos >= 0)) {
            if (active[1]) {
                Rectangle rect = editor.getEditorUI().getCellRect(textPos, caret.isBack());
                if (rect != null) {
                    editor.scrollTo(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.inProgress = false;
    }

    private void moveHome(TextEditor editor) {
        ScrollViewport.inProgress = true;
        DocumentModel doc = editor.getModel();
        CaretState caret = editor.getCaret();
        long pos = caret.getDot();
        long origPos = pos;
        long[] selections = editor.getSelections();
        if (TableEditUtil.isInTable(editor)) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo field = handler.getFieldAt(doc,pos);
            // Inside a table, Home on a field with code 131 moves only the anchor to the field's
            // label and marks the caret dirty; the focus stays.
            if (field != null && field.getType() == 131) {
                long anchor = field.getLabel(doc);
                caret.setMark(anchor);
                caret.setDirty(true);
            }

        } else if(selections != null && BorderResolver.hasItemAtCursor(editor)){
            long[] sels = caret.getSelectionRanges();
            // The selection class decides where Home lands. Classes 0 and -1 use the layout offset
            // of the selection start; other unknown classes leave the caret alone.
            switch (BorderResolver.classifyRange(doc, sels[0], sels[1])){
                case 0:
                case -1:
                    long pos2 = ShapeLayoutUtil.findNearestPosition(doc, LayoutUtils.getLayoutOffset(editor,sels[0]));
                    caret.moveTo(pos2, false);
                    break;
                case 1:
                        pos2 = ShapeLayoutUtil.findNearestPosition(doc,sels[0]);
                        caret.moveTo(pos2, false);
                    break;
                case 2:
                    // For class 2, when the cell's table ends within the selection, the caret goes
                    // to the selection start; otherwise to the cursor position found for it.
                    if(TableHelper.getTableAt(sels[0],doc).getCellAtOffset(sels[0],doc).getTableEnd() <= sels[1]){
                        pos2 = ShapeLayoutUtil.findNearestPosition(doc,sels[0]);
                        caret.moveTo(pos2, false);
                    }else {
                        pos2 = ShapeLayoutUtil.findNearestPosition(doc,CursorFinder.findCursorPos(editor, sels[0]));
                        caret.moveTo(pos2, false);
                    }
                    break;
                default:
                    break;
            }
        }else {
            LayoutNode node = editor.getEditorUI().getDocumentLayout().getActiveNode();
            if(node != null && node instanceof RangeAdjuster){
                pos = ((RangeAdjuster) node).adjustPos(pos, false, true);
            }
            long textPos = LayoutUtils.findLayoutPos(editor, pos, caret.isBack());

            SdtController sdtController = ContentControls.getFormStore(doc);
            // The guard is applied only with no selection, so extending a selection is not
            // clamped.
            if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null && selections == null){
                // 1: move to the start of the line
                textPos = SelectionGuard.guardRange(doc, textPos, origPos, 1,sdtController);
            }
            IShapeMediator activeLayor = application.getShapeMediator();
            ISolidObject canvas = activeLayor == null ? null : activeLayor.getCurrentCanvas();
            boolean canvasJalsaLio =  (canvas != null && canvas.isJalsaLio() && !application.getOptions().isJalsaLioEnabled());
            // With a non-editable JalsaLio canvas and a selection, Home goes to the third
            // selection entry instead of the line start.
            if(canvasJalsaLio && selections != null){
                textPos = selections[2];
            }

            RulerIndentMarker marker = PageLayout3.getInstance().findMarker(LayoutUtils.getLayoutIndex(editor, origPos), origPos, caret.getCaretMode());
            // At the marker's range start the caret is placed not at a boundary.
            if (marker!=null&& textPos==marker.getRangeStart(doc)){
                caret.setAtBoundary(false);
            }
            caret.moveTo(ShapeLayoutUtil.findNearestPosition(doc,textPos), false);
        }
        Rectangle rect = editor.getEditorUI().getCellRect(caret.getDot(), caret.isBack());
        if (rect != null) {
            editor.scrollTo(new Point(rect.x, rect.y));
        }
        ScrollViewport.inProgress = false;
    }

    private void moveEnd(TextEditor editor) {
        ScrollViewport.inProgress = true;
        DocumentModel doc = editor.getModel();
        CaretState caret = editor.getCaret();
        boolean isInTable = TableEditUtil.isInTable(editor);
        long[] selections = caret.getSelectionRanges();
        // End works from the later of caret and anchor.
        long origPos = Math.max(caret.getDot(),caret.getMark());
        if (isInTable) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo field = handler.getFieldAt(doc, origPos);
            if (field != null && field.getType() == 131) {
                long end = field.getEndAnchor(doc);
                caret.setMark(end);
            }
        }else if(selections != null && BorderResolver.hasItemAtCursor(editor)){
            switch (BorderResolver.classifyRange(doc,selections[0],selections[1])) {
                case 0:
                    // Class 0 keeps the focus and moves the anchor to the last selected position,
                    // one before the exclusive end.
                    caret.setMark(selections[1] - 1);
                    break;
                case -1:
                case 1:
                    long pos2 = LayoutUtils.findBoundary(editor,selections[1],caret.isBack());
                    boolean flag = SelectionUtil.isLineEnd(editor, pos2, true);
                    // When the boundary is a line end, the caret goes one before it with no end
                    // flag; otherwise it stays on the boundary with the end flag.
                    caret.moveTo(flag ? pos2 - 1 : pos2, !flag);
                    break;
                case 2:
                    if(TableHelper.getTableAt(selections[0],doc).getCellAtOffset(selections[0],doc).getTableEnd() <= selections[1]){
                        // A merged last cell needs two steps back from the selection end instead
                        // of one.
                        if(TableHelper.getTableAt(selections[0],doc).getCellAtOffset(selections[1] - 1,doc).isVisible()){
                            caret.setMark(selections[1] - 2);
                        }else {
                            caret.setMark(selections[1] - 1);
                        }
                    }else {
                        LayoutLine nearest = LayoutUtils.findNodeAt(editor,selections[1],true);
                        pos2 = nearest.getRangeEnd(doc);
                        flag = SelectionUtil.isLineEnd(editor, pos2, true);
                        caret.moveTo(flag ? pos2 - 1 : pos2, !flag);
                    }
                    break;
                default:
                    break;
            }
        } else {
            LayoutNode node = editor.getEditorUI().getDocumentLayout().getActiveNode();
            boolean verticalMoving = SelectionUtil.isVerticalOp(editor.getOperation());
            boolean isShapeAdjuster = node != null && node instanceof RangeAdjuster;
            if(isShapeAdjuster){
                origPos = ((RangeAdjuster) node).adjustPos(origPos, false, true);
            }
            long textPos = LayoutUtils.findBoundary(editor, origPos, selections == null ? caret.isBack() : true);

            // A line end that is a cell start or span boundary belongs to the next unit, so the
            // caret steps back one and is placed without the end flag.
            boolean isCellStart = SelectionUtil.isCellStart(editor, textPos, true)
                    || SelectionUtil.isSpanBoundary(editor, Math.min(origPos, caret.getMark()), textPos, true);
            if(isCellStart) {
                textPos--;
            }
            SdtController sdtController = ContentControls.getFormStore(doc);
            if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null && selections == null){
                // 2: move to the end of the line
            	textPos = SelectionGuard.guardRange(doc, textPos, caret.getMark(), 2,sdtController);
            }
            IShapeMediator activeLayor = application.getShapeMediator();
            ISolidObject canvas = activeLayor == null ? null : activeLayor.getCurrentCanvas();
            boolean canvasJalsaLio =  (canvas != null && canvas.isJalsaLio() && !application.getOptions().isJalsaLioEnabled());
            if(canvasJalsaLio && selections != null){
                origPos = selections[1];
            }
            RulerIndentMarker marker = PageLayout3.getInstance().findMarker(LayoutUtils.getLayoutIndex(editor, origPos), origPos, caret.getCaretMode());
            if (marker!=null&& textPos==marker.getRangeEnd(doc)){
                caret.setAtBoundary(true);
            }

            // If End did not move the caret and a vertical move is under way, the boundary is
            // searched again from the current boundary to reach the next line end.
            if (textPos != origPos) {
                caret.moveTo(textPos, !isCellStart);
            } else if (verticalMoving) {
                long boundary = LayoutUtils.findBoundary(editor,origPos,caret.isBack());
                textPos = LayoutUtils.findBoundary(editor, boundary, true);
                if(isShapeAdjuster){
                    textPos = ((RangeAdjuster) node).adjustPos(textPos, false, true);
                }
                boolean isCellStart2 = SelectionUtil.isCellStart(editor, textPos, true) || SelectionUtil.isSpanBoundary(editor, Math.min(origPos, caret.getMark()), textPos, true);
                if(isCellStart2) {
                    textPos--;
                }
                caret.moveTo(textPos, !isCellStart2);
            } else if (editor.getSelections() != null) {
                caret.moveTo(textPos, true);
            }
        }
        Rectangle rect = editor.getEditorUI().getCellRect(caret.getDot(), caret.isBack());
        if (rect != null) {
            editor.scrollTo(new Point(rect.x, rect.y));
        }
        ScrollViewport.inProgress = false;
    }

	private void handleArrowKey(TextEditor editor, int keyCode, boolean extend) {
		IShapeMediator mediator = editor.getShapeMediator();
		// With shape objects selected, a text box state other than 0 and no shift extension, arrow
		// keys nudge the objects instead of moving the caret. Home and End fall through to normal
		// caret handling, and the method returns here even when nudging is disabled for the cell
		// type.
		if (mediator != null && mediator.getSelectedObjects() != null && !extend && mediator.getTextBoxState() != 0
				&& keyCode != 36 && keyCode != 35) {
			int cellType = EditorHelper.getCellAlignment(editor.getDocument());
			if (cellType != 4 && SelectionUtil.isTargetEnabled(editor, cellType)) {
				int direction = keyToDirection(keyCode);
				mediator.nudgeObjects(direction, true);
			}
			return;
		}

		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();

		DocumentModel doc = editor.getDocument();
		CellFormat cellstyle2 = doc.getEditor();
		TextRun r = doc.getLeafElement(start);
		int alignType = r == null ? 0 : cellstyle2.getDepth(r.getParagraphIndex());

		// Remaps an arrow key by the paragraph depth read at the selection start, so
		// Left/Up/Right/Down rotate to another direction for depths 1, 2, 3 and 7. Keys 35 and 36
		// (End and Home) are never remapped, and depth 0 leaves every key unchanged.
		switch (keyCode) {
		case 37:
			if (alignType == 2 || alignType == 7) {
				keyCode = 38;
			} else if (alignType == 3 || alignType == 1) {
				keyCode = 40;
			}
			break;
		case 38:
			if (alignType == 2) {
				keyCode = 39;
			} else if (alignType == 3 || alignType == 1 || alignType == 7) {
				keyCode = 37;
			}
			break;
		case 39:
			if (alignType == 2 || alignType == 7) {
				keyCode = 40;
			} else if (alignType == 3 || alignType == 1) {
				keyCode = 38;
			}
			break;
		case 40:
			if (alignType == 2) {
				keyCode = 37;
			} else if (alignType == 3 || alignType == 1 || alignType == 7) {
				keyCode = 39;
			}
			break;
		}

		// DocumentPane uses the remapped key, so a remapped Left can end up as a vertical move.
		switch (keyCode) {
		case 37:
		case 39:
			moveCaret(editor, keyCode, extend);
			break;
		case 38:
		case 40:
			moveVertically(editor, keyCode, extend);
			break;
		case 36:
			moveToLineEdge(editor, keyCode, extend);
			break;
		case 35:
			// End on a root whose first child is a RowLayout pins it and repaints immediately,
			// skipping all later selection and scroll handling.
			LayoutNode node2 = editor.getEditorUI().getRootView().getFirstChild();
			if (node2 != null && node2 instanceof RowLayout) {
				((RowLayout) node2).setPinned(true);
				editor.paintImmediately(0, 0, editor.getWidth(), editor.getHeight());
				return;
			}
			moveToLineEdge(editor, keyCode, extend);
			break;
		default:
			break;
		}

		// Popups are hidden unless the new selection start has style kind 5.
		if (EditorHelper.getStyleIndex(editor.getSelectionStart()) != 5) {
			((DocumentPane) editor).hideLayoutButton();
			((DocumentPane) editor).hidePopups();
		}

		if (editor instanceof DocumentPane) {
			updateSelection((DocumentPane) editor, start, end, extend);
		}

		SelectionUtil.refreshLayout(editor);

		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logAction(editor, keyCode, extend ? 2 : 0);
		}

		DocumentViewUtils.moveCursorToPosition(editor, editor.getCaret().getDot(), true);

		if (SelectionUtil.isNegative(editor.getModeFlags())) {
			return;
		}
		if (keyCode == 36 || keyCode == 35) {
			if (application.getOptions().mode != 2) {
				CaretState state = editor.getCaret();
				boolean vertical = state.isBack();
				Rectangle rc = editor.modelToView(state.getDot(), vertical);
				// A zero-size rectangle in the current orientation is retried in the other
				// orientation before scrolling is skipped.
				if (rc == null || rc.width == 0 && rc.height == 0) {
					rc = editor.modelToView(state.getDot(), !vertical);
				}
				if (rc != null && (rc.width != 0 || rc.height != 0)) {
					// Widens the caret rectangle by 100 left, 150 up, 200 in width and 400 in
					// height, so the scroll keeps some context around the caret. For example, a
					// 2x20 caret at (300,500) becomes (200,350,202,420).
					rc.x -= 100;
					rc.y -= 150;
					rc.width += 200;
					rc.height += 400;
					editor.scrollRectToVisible(rc);
				}
			}
		}
	}

	private void updateSelection(DocumentPane pane, long start, long end, boolean extend) {
		long s = pane.getSelectionStart();
		long e = pane.getSelectionEnd();

		DocumentModel doc = pane.getDocument();
		// IME is notified only when the old and new caret sides fall in different paragraphs. Both
		// branches pass the same range.
		if (doc.getParagraphElement(start != s ? start : end) != doc
				.getParagraphElement((start != s ? s : e))) {
			if (pane instanceof DocumentPane && ((DocumentPane) pane).isImeActive()) {
				DocumentGuard h = ((DocumentPane) pane).getImeHandler();
				h.reset();
				if (extend) {
					h.setRange(s, e);
				} else {
					h.setRange(s, e);
				}
			}
		}
	}

	private void moveToLineEdge(TextEditor editor, int keyCode, boolean extend) {
		CaretState state = editor.getCaret();
		if (TableEditUtil.isInTable(editor)) {
			DocumentModel doc = editor.getDocument();
			int cellType = EditorHelper.getCellAlignment(doc);
			FieldManager mgr = (FieldManager) doc.getHandler(5);
			FieldHandler ff = (FieldHandler) doc.getHandler(24);
			CharInfo target = null;
			// In tables with alignment 3, Home picks the first locked field that is editable and
			// in range. End keeps the last plain editable field, or the head of the last locked
			// group when the chain ends in range.
			if (cellType == 3) {
				if (keyCode == 36) {
					CharInfo node = mgr.findHead(64);
					while (node != null) {
						long offset = node.getStart(doc);
						if (TableEditUtil.canEdit(editor, node)) {
							if (TableEditUtil.checkRange(editor, offset)) {
								if (ff.isLocked(node)) {
									target = node;
									break;
								}
							}
						}
						node = mgr.getFieldAfter(offset);
					}
				} else {
					CharInfo node = mgr.findHead(64);
					CharInfo nodeHead = node;
					while (node != null) {
						long offset = node.getStart(doc);
						CharInfo next = mgr.getFieldAfter(offset);
						if (next == null && ff.isLocked(nodeHead) && TableEditUtil.checkRange(editor, offset)) {
							target = nodeHead;
							break;
						}
						if (next != null) {
							if (TableEditUtil.canEdit(editor, node) && TableEditUtil.checkRange(editor, offset)
									&& next.getStart(doc) > node.getStart(doc)) {
								if (ff.isLocked(next)) {
									node = next;
									nodeHead = node;
								} else {
									node = next;
								}
								continue;
							}
						}

						if (TableEditUtil.isPlainText(node) && TableEditUtil.canEdit(editor, node)) {
							target = node;
						}
						node = next;
					}
				}
			} else if (cellType == 4) {
				CellFormat cellstyle2 = doc.getEditor();
				int count = doc.countRunsAt(0);
				if (keyCode == 36) {
					for (int i = 0; i < count; i++) {
						TextRun run = doc.getLeafElement(i);
						if (run != null) {
							// The first non-italic paragraph run ends the search by placing an
							// extended caret at its start.
							if (!cellstyle2.isItalic(run.getParagraphIndex())) {
								state.setExtending(true);
								state.moveTo(run.getStartOffset(doc), false);
								return;
							}
							if (TableEditUtil.hasEditableAt(doc, run.getStartOffset(doc))) {
								CharInfo[] nodes = mgr.fieldsInRange(run.getStartOffset(doc),
										run.getEndOffset(doc) - run.getStartOffset(doc));
								if (nodes != null && nodes.length > 0) {
									for (int j = 0; j < nodes.length; j++) {
										CharInfo node = nodes[j];
										if (TableEditUtil.isPlainText(node)) {
											if (ff.isLocked(node)) {
												state.setExtending(true);
												state.moveTo(node.getStart(doc), false);
												return;
											}
										}
									}
								}
							}
						}
					}
				} else {
					// Scans runs from index count down to 1, so run 0 is never visited, and the
					// inner loop likewise skips nodes[0].
					for (int i = count; i > 0; i--) {
						TextRun run = doc.getLeafElement(i);
						if (run != null) {
							if (!cellstyle2.isItalic(run.getParagraphIndex())) {
								state.setExtending(true);
								state.moveTo(run.getStartOffset(doc), false);
								return;
							}
							if (TableEditUtil.hasEditableAt(doc, run.getStartOffset(doc))) {
								CharInfo[] nodes = mgr.fieldsInRange(run.getStartOffset(doc),
										run.getEndOffset(doc) - run.getStartOffset(doc));
								if (nodes != null && nodes.length > 0) {
									for (int j = nodes.length - 1; j > 0; j--) {
										CharInfo node = nodes[j];
										if (TableEditUtil.isPlainText(node)) {
											if (ff.isLocked(node)) {
												state.setExtending(true);
												state.moveTo(node.getStart(doc), false);
												return;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			if (target != null) {
				long pos = target.getStart(doc);
				state.moveTo(pos, false);
				// Code 131 keeps the selection extended, and code 133 also triggers a paste at the
				// target.
				if (target.getType() == 131) {
					state.setExtending(true);
				} else {
					state.setExtending(false);
				}
				editor.setTimeStamp(pos);
				if (target.getType() == 133) {
					PasteHelper.pasteAt(editor, pos);
					PasteHelper.finishPaste(editor);
				} else {
					editor.disposePanel();
				}
			}
			return;
		}

		if (application != null && application.getOptions().mode == 2) {
			// During picture export in settings mode 2, Home and End open a picker only when the
			// document state is 0, and otherwise do nothing.
			if (ShapeUtil.inPictureExport) {
				if (editor != null && editor.getDocument() != null
						&& editor.getDocument().getState() == 0)
					Dialogs2.showPicker(editor, keyCode != 36, 8);
				return;
			}
		}

		boolean initialAnchorsTooBig;
		long caretPos;
		long newCaretPos;
		// This busy flag is cleared only at the normal end of the method. The early returns above
		// it leave it untouched.
		ScrollViewport.busy = (true);
		DocumentModel doc = editor.getDocument();
		caretPos = state.getDot();

		long ts = TextEditUtil.getTypeBits(caretPos);

		// Positions in these two classes are treated as document start, so line-edge search begins
		// at offset 0.
		if (ts == 3458764513820540928L || ts == 4611686018427387904L) {
			caretPos = 0;
		}

		ShapeNode topTable = TableHelper.findTopTable(caretPos, doc);
		long[] newAnchors = new long[2];
		newCaretPos = caretPos;
		initialAnchorsTooBig = false;
		// When the caret is inside a table's top-level node, Home or End selects outward to the
		// node boundary. The opposite anchor is filled in below once the new caret position is
		// known.
		if (topTable != null && (topTable.getCellAtOffset(caretPos, doc)) != null) {
			// 选择整表
			initialAnchorsTooBig = true;
			if (keyCode == 36)
				newAnchors[1] = (topTable.getCellAtOffset(caretPos, doc).getEndPos());
			else
				newAnchors[0] = (topTable.getCellAtOffset(caretPos, doc).getStartPos());
		}
		if (keyCode == 36) {
			newCaretPos = DocumentViewUtils.getStartPosition(doc, caretPos);
			if (TableHelper.findTableContaining(doc, newCaretPos) == null)
				newCaretPos = ShapeLayoutUtil.findNearestPosition(doc, newCaretPos);
		} else {
			// The end position is exclusive, so subtracting 1 lands on the last character of the
			// line, for example an end of 42 gives caret 41.
			newCaretPos = DocumentViewUtils.getEndPosition(doc, caretPos) - 1;
		}

		// For End on a position of class 0, walks runs backwards to the nearest run outside a
		// table cell. Without shift it steps back one character so the caret sits before the run's
		// final character, but never below 0.
		if (keyCode == 35) {
			long sty = TextEditUtil.getTypeBits(newCaretPos);
			if (sty == 0L) {
				int index3 = doc.indexOfRun(newCaretPos);
				check: for (int i = index3; i >= 0; i--) {
					final TextRun run = doc.getLeafElement(i);
					if (run != null && !DocumentHelper2.isTableCell(doc, run.getParagraphIndex())) {
						long off = run.getEndOffset(doc);
						if (!extend && off > 0) {
							off--;
						}
						newCaretPos = off;
						break check;
					}
				}
			}
		}

		if (extend) {
			state.moveDot(newCaretPos);
			if (initialAnchorsTooBig) {
				if (keyCode == 36)
					newAnchors[0] = (newCaretPos);
				else
					newAnchors[1] = (newCaretPos);
				state.setRanges(newAnchors);
			}
		} else {
			LayoutNode node = editor.getEditorUI().getRootView().getFirstChild();
			boolean resetAnchor = keyCode == 35;
			if (node != null && node instanceof ShapeLayout && keyCode == 35) {
				newCaretPos = ((ShapeLayout) node).adjustOffset(newCaretPos, false, resetAnchor);
			}
			state.moveTo(newCaretPos, false);
			DocumentViewUtils.refreshAllViews(editor);
		}

		ScrollViewport.busy = (false);
	}

	private void moveVertically(final TextEditor editor, int keyCode, boolean extend) {
		// The flag is set for the whole vertical move, but the returns for tables and null
		// elements leave it set.
		ScrollViewport.busy = (true);

		DocumentModel doc = editor.getDocument();
		CaretState state = editor.getCaret();
		long position = state.getDot();
		long anchor = state.getMark();
		long[] range = editor.getSelections();
		if (keyCode == 38) {
			if (TableEditUtil.isInTable(editor)) {
				SelectionUtil.moveToLineBoundary(editor, false);
				return;
			}
			// With no multi-range selection, Up starts from the lower end of the selection and
			// Down from the higher end, so a collapsed move leaves the selection in the direction
			// of travel.
			long pos = range == null ? Math.min(position, anchor) : position;

			LayoutElement elem = LayoutUtils.findLeafAt2(editor, pos, true);
			if (elem == null)
				return;
			long upPosition = ShapeLayoutUtil.findNearestPosition(doc, elem.getStartOffset(doc));
			// Node type 4 is handled by adjusting the target and then delegating to a left-caret
			// move.
			if (elem.getNodeType() == 4) {
				boolean[] flags = new boolean[2];
				adjustTargetPosition(editor, anchor,
						editor.getEditorUI().locatePosition(pos, state.isBack(), flags, (byte) 0,
								state.getCaretPoint().x, state.getCaretPoint().y, state.getCaretBias(), true),
						keyCode);
				moveCaret(editor, 37, extend);
				return;
			}
			// If the caret is already at the line start, the caret moves to the previous line
			// instead. A gap of exactly one from the range start steps back one character, an
			// equal start is used directly, and otherwise the element just before the range start
			// is looked up.
			if (pos == upPosition) {
				if (upPosition - elem.getRangeStart(doc) == 1) {
					pos--;
					elem = LayoutUtils.findLeafAt2(editor, pos, true);
					if (elem == null)
						return;
					position = ShapeLayoutUtil.findNearestPosition(doc, elem.getRangeStart(doc));
				} else if (upPosition == elem.getRangeStart(doc)) {
					position = upPosition;
				} else {
					elem = LayoutUtils.findLeafAt2(editor, elem.getRangeStart(doc) - 1, true);
					if (elem == null)
						return;
					position = ShapeLayoutUtil.findNearestPosition(doc, elem.getRangeStart(doc));
				}
			} else {
				position = upPosition;
			}

		} else if (keyCode == 40) {
			if (TableEditUtil.isInTable(editor)) {
				SelectionUtil.moveToLineBoundary(editor, true);
				return;
			}
			long pos = range == null ? Math.max(position, anchor) : position;
			char end = 0;
			// When a selection is being collapsed, a selection that ends in a newline makes the
			// element lookup treat the position as the line end.
			if (!extend && editor.getSelectionStart() != editor.getSelectionEnd()) {
				end = doc.getCharAt(editor.getSelectionEnd() - 1);
			}
			LayoutElement elem = LayoutUtils.findLeafAt2(editor, pos, end == '\n');
			if (elem == null)
				return;
			long newpos = pos;
			if (elem.getNodeType() == 4) {
				DocumentPane pane = (DocumentPane) editor;
				LayoutNode sh = GeometryUtil.findNodeAt(pane, pos, false);
				if (sh != null) {
					if (anchor == pos) {
						LayoutNode block = sh.getParent();
						if (block != null) {
							PageLayout dbox = ((ContainerBox) block).getLayout();
							newpos = dbox.getEndPos();
						}
					} else if (!TableHelper.isSameCellSpan(anchor, pos, doc)) {
						// The caret crosses cell spans, so this searches the cell before pos. An
						// empty cell layout jumps to the next row's end, or to the first row of
						// the linked block when no next row exists.
						sh = GeometryUtil.findNodeAt(pane, pos - 1, false);
						if (sh == null) {
							newpos = TableHelper.getTableAt(pos, doc).getCellAtOffset(pos, doc).getEndPos();
						} else {
							LayoutNode node = sh;
							if (node != null) {
								node = node.getParent();
							}
							if (node != null) {
								PageLayout layout = ((ContainerBox) node).getLayout();
								if (layout.isFull()) {
									LayoutNode cell1 = ((LayoutNode) node.getParent());
									LayoutRow nextRow = ((LayoutRow) ((LayoutRow) cell1).getNext());
									if (nextRow != null) {
										newpos = nextRow.getLayout().getEndPos();
									} else {
										LayoutNode block2 = (cell1.getParent()).getLinkedNode();
										if (block2 != null) {
											LayoutRow row2 = ((LayoutRow) block2.getFirstChild());
											if (row2 != null) {
												newpos = row2.getLayout().getEndPos();
											}
										}
									}
								} else {
									// The +1 moves past the end of the non-empty cell layout into
									// the following content.
									newpos = layout.getEndPos() + 1;
								}

							}
						}
					} else {
						newpos = sh.getRangeEnd(doc);
					}
				} else {
					newpos = ShapeLayoutUtil.findNearestPosition(doc, elem.getEndOffset(doc));
				}
			} else {
				newpos = ShapeLayoutUtil.findNearestPosition(doc, elem.getEndOffset(doc));
			}
			long nextPosition = DocumentViewUtils.getEndPosition(doc, newpos - 1);
			position = newpos;
			// Landing exactly on a line's end position is pulled back one character, except when
			// extending from an anchor already at that end, so the caret stays on the line.
			if ((!extend || anchor == nextPosition) && position == nextPosition) {
				position--;
			}
		}
		if (extend) {
			state.moveDot(position);
		} else {
			// Only Down without shift lets a leading ShapeLayout adjust the offset.
			if (keyCode == 40) {
				LayoutNode node = editor.getEditorUI().getRootView().getFirstChild();
				if (node != null && node instanceof ShapeLayout) {
					position = ((ShapeLayout) node).adjustOffset(position, false, true);
				}
			}
			state.moveTo(position, false);
			DocumentViewUtils.refreshAllViews(editor);
		}
		ScrollViewport.busy = (false);
	}

    /**
     * Moves the caret by a word for key codes 37 and 39, which are the AWT left and right arrow
     * codes. Field, styled-piece and table-page boundaries are stepped over as a unit. When extend
     * is true the selection grows instead of collapsing. ScrollViewport.topMargin is set on entry
     * and cleared on exit, but an early return leaves it set.
     */
    private void moveCaret(TextEditor editor, int keyCode, boolean extend) {
        ScrollViewport.topMargin = true;
        DocumentModel model = editor.getModel();
        CaretState caret = editor.getCaret();
        long noBound = -1;
        // The starting position is first pushed out of a cell boundary. The direction depends on
        // whether the key is left.
        long pos = DocumentHelper2.snapOutOfCell(editor, caret.getDot(), keyCode == 37);
        long orgPos = pos;
        int spaceCode = 32;
        // Extending mode is switched on before any early return. The table-field branches below
        // therefore leave it on.
        caret.setExtending(true);
        long curPos = editor.getCaret().getDot();
        boolean rangeAdjust = false;

        if (keyCode == 37) {
            if (TableEditUtil.isTableEditAllowed(editor)) {
                FieldHandler fieldHandler = (FieldHandler) model.getHandler(24);
                CharInfo field = fieldHandler.getFieldAt(model, curPos);
                // The caret already sits at a field start, so left does nothing inside an editable
                // table.
                if (field != null && curPos == field.getStart(model)) {
                    return;
                }
                CharInfo field2 = fieldHandler.getFieldAt(model, curPos - 1);
                if (field2 != null) {
                    // Code 131 is the one field kind the caret can jump over to its start. Any
                    // other field moves the caret to the row edge instead.
                    if (field2.getType() != 131) {
                        ActionTarget.moveToRowEdge(editor, false);
                    } else {
                        caret.setStart(field2.getStart(model));
                    }
                    return;
                }
            }
            long lineStart = ActionTarget.getLineStart(editor, caret.getMark());
            long startPos = pos;
            // step back over the spaces before the paragraph start
            for (pos = ActionTarget.getParagraphStart(editor, pos); pos > lineStart && model.getCharAt(pos - 1) == spaceCode; --pos) ;
            char prevChar = model.getCharAt(pos - 1);
            // Because of operator precedence this reads as (pos > lineStart && prevChar == '\n')
            // || prevChar == '\r'. A carriage return therefore steps back even at the line start.
            if (pos > lineStart && prevChar == '\n' || prevChar == '\r') {
                --pos;
            } else {
                FieldManager fieldMgr = (FieldManager) model.getHandler(5);
                // Fields are looked up only when pos is past the line start. Otherwise pos - 1
                // would belong to the previous line.
                CharInfo fieldInfo = pos <= lineStart ? null : fieldMgr.fieldNear(pos - 1, true);
                if (fieldInfo != null) {
                    long start = fieldInfo.getStart(model);
                    long content = fieldInfo.getContentStart(model);
                    long end = fieldInfo.getEnd(model);
                    long prevPos = pos - 1;
                    // For a placeholder, a position anywhere in its content lands at the content
                    // start. For other fields, a position in the code part or at the first content
                    // character jumps to the field start.
                    if (fieldInfo.isPlaceholder()) {
                        if (prevPos >= content && prevPos < end) {
                            pos = content;
                        }
                    } else if (prevPos == content) {
                        pos = start;
                    } else if (prevPos == end - 1) {
                        // The field ends right after pos, so its content is empty or one
                        // character. In that case the whole field is skipped.
                        if (prevPos - 1 < content) {
                            pos = start;
                        } else {
                            pos = end - 1;
                        }
                    } else if (prevPos < content && prevPos > start) {
                        pos = start;
                    }
                }
                // Only when no field moved pos does the caret fall back to the start of the word.
                if (startPos == pos) {
                    pos = DocumentViewUtils.findWordStart(editor, pos);
                }
            }
            // A styled item just before pos means the move lands inside a piece. Affinity is later
            // forced to the start side.
            if (PieceLocator.hasStyledItemAt(model, pos - 1)) {
                if (PieceLocator.hasStyledItemAt(model, pos)) {
                    pos = PieceLocator.findPieceStart(model, pos);
                }
                rangeAdjust = true;
            }
            // The anchor > 1 check keeps anchor - 1 at offset 1 or more.
            if (caret.getMark() > 1 && PieceLocator.hasStyledItemAt(model, caret.getMark() - 1)) {
                pos = PieceLocator.findPieceStart(model, caret.getMark() - 1);
                extend = true;
                if (pos == caret.getDot()) {
                    rangeAdjust = true;
                    extend = false;
                }
            }
        } else if (keyCode == 39) {
            if (TableEditUtil.isTableEditAllowed(editor)) {
                FieldHandler fieldHandler = (FieldHandler) model.getHandler(24);
                CharInfo field = null;
                CharInfo prevField;
                // With an existing selection the field is read at the caret. With no selection it
                // is read one character ahead, so right does nothing when the caret already sits
                // at a field end.
                if (editor.getSelections() != null) {
                    field = fieldHandler.getFieldAt(model, editor.getCaret().getDot());
                } else {
                    prevField = fieldHandler.getFieldAt(model, curPos);
                    if (prevField != null && curPos == prevField.getEnd(model)) {
                        return;
                    }
                    field = fieldHandler.getFieldAt(model, editor.getCaret().getDot() + 1);
                }
                if (field != null) {
                    if (field.getType() != 131) {
                        ActionTarget.moveToRowEdge(editor, true);
                    } else {
                        caret.setStart(field.getEnd(model));
                    }
                    return;
                }
            }
            long lineEnd = ActionTarget.getLineEnd(editor, caret.getMark());
            // Already at the line end, so right moves nowhere.
            if (pos == lineEnd) {
                return;
            }
            pos = ActionTarget.getWordEnd(editor, pos);
            // The word end must not reach the line end, so the caret stays before the line break.
            if (pos == lineEnd) {
                --pos;
            }
            // The loop skips trailing spaces. It has no upper bound and relies on a non-space
            // character following.
            for (; model.getCharAt(pos) == spaceCode; ++pos) ;
            if (DocumentHelper2.isSupported(model)) {
                long lineStart = ActionTarget.getLineStart(editor, caret.getMark());
                FieldManager fieldMgr = (FieldManager) model.getHandler(5);
                CharInfo field = pos < lineStart ? null : fieldMgr.fieldAt(pos);
                if (field != null) {
                    boolean[] flags = new boolean[2];
                    // When a field sits at pos, the layout hit test is redone from the caret
                    // point. The result is then clamped so it does not land inside the field.
                    long hit = editor.getLayout().hitTestCaret(pos, caret.isBack(),
                            flags, (byte) 1, caret.getPoint().x, caret.getPoint().y, caret.isInsertMode(), true);

                    FieldManager mgr = (FieldManager) editor.getModel().getHandler(5);
                    pos = mgr.clampSelection(editor, hit);
                }
            }
            // A styled item after pos extends the move to the end of that segment.
            if (PieceLocator.hasStyledItemAt(model, pos + 1)) {
                pos = LayoutUtil.findSegmentEndAfter(model, pos + 1);
                extend = true;
                if (pos == caret.getDot()) {
                    rangeAdjust = true;
                }
            }
        }

        // The array holds anchor, target and current offset. normalizeRanges may rewrite all
        // three, and only index 1 is read back.
        long[] selRange = new long[]{caret.getMark(), pos, caret.getDot()};
        ActionTarget.normalizeRanges(editor, selRange, caret.getSelectionFlags());
        pos = selRange[1];
        boolean affinityEnd = true;
        // At a paragraph start the affinity is always the start side. Otherwise it is the end side
        // unless pos is the end of its layout node.
        if (pos != DocumentViewUtils.getStartPosition(model, pos)) {
            LayoutNode node = LayoutUtils.findLeafNode(editor, pos, true);
            if (node != null) {
                affinityEnd = pos != node.getRangeEnd(model);
            }
        } else {
            affinityEnd = false;
        }
        if (keyCode == 37) {
            pos = ShapeLayoutUtil.findNearestPosition(model, pos);
        }

        // Anchor and target both lie in a table but on different pages of it. The target is then
        // corrected by adjustTargetPosition.
        if (TableHelper.hasTableAt(model, caret.getMark()) && TableHelper.hasTableAt(model, pos) && TableHelper.findTableContaining(model, pos).getCellAtOffset(caret.getMark(), model) != TableHelper.findTableContaining(model, pos).getCellAtOffset(orgPos, model)) {
            pos = this.adjustTargetPosition(editor, caret.getMark(), pos, keyCode);
        }
        if (rangeAdjust) {
            affinityEnd = false;
        }
        if (extend) {
            caret.moveTo(pos, affinityEnd);
            selRange = editor.getSelections();
            if (selRange != null && editor.getRangeCount() == 1) {
                // selRange[0] is the range count. Pair i sits at indices 2i and 2i+1. A range that
                // starts at the end of its run is flipped so the caret sits at the run start and
                // the anchor at the run end.
                for (int i = 1; i <= selRange[0]; ++i) {
                    long start = selRange[2 * i];
                    long end = selRange[2 * i + 1];
                    if (start != end) {
                        TextRun run = model.getLeafElement(start);
                        long runStart = run.getStartOffset(model);
                        long runEnd = run.getEndOffset(model);
                        if (runStart == end) {
                            editor.getCaret().setAnchorOffset(runEnd);
                            caret.moveTo(runStart, this.activeFlags[0]);
                            boolean up = true;
                            DocumentViewUtils.updateCursorSelection(editor, runEnd, runStart, up);
                        } else if (runStart < end) {
                            TextRun endRun = model.getLeafElement(end);
                            editor.getCaret().setAnchorOffset(runEnd);
                            caret.moveTo(endRun.getStartOffset(model), this.activeFlags[0]);
                        }
                    }
                }
            }
        } else {
            ViewNode node = editor.getLayout().getDocNode().getFocusNode();
            boolean adjustDir = keyCode == 39;
            // Layouts that define their own cursor offsets may shift pos. The direction flag is
            // true for right.
            if (node != null && node instanceof CursorLayout) {
                pos = ((CursorLayout) node).adjustOffset(pos, false, adjustDir);
            }
            ShapeNode shapeAtCur = TableHelper.findTableContaining(model, curPos);
            ShapeNode shapeAtPrev = TableHelper.findTableContaining(model, curPos - 1);
            if (shapeAtCur != null && keyCode == 37) {
                PageLayout curPage = shapeAtCur.getCellAtOffset(curPos, model);
                if (curPage != null) {
                    PageLayout prevPage = curPage.getPrevious();
                    if (prevPage != null) {
                        TextRun curRun = model.getLeafElement(curPage.getStart());
                        TextRun prevRun = model.getLeafElement(prevPage.getStart());
                        String curText = curRun.getText();
                        String prevText = prevRun.getText();
                        // A left move that starts a page holding only "\r", after a page that does
                        // not, steps back one more offset. It also steps back when neither page
                        // holds "\r" and the caret was at the previous page's end. This keeps the
                        // caret off the page break.
                        if (curText.equals("\r") && !prevText.equals("\r")) {
                            --pos;
                        } else if (!curText.equals("\r") && !prevText.equals("\r") && curPos == prevPage.getEnd()) {
                            --pos;
                        }
                    }
                }
            }
            // Blank pages at or just before the caret are stepped over with one extra offset.
            if (shapeAtCur != null && keyCode == 37) {
                PageLayout curPage = shapeAtCur.getCellAtOffset(curPos, model);
                PageLayout prevPage = shapeAtCur.getCellAtOffset(curPos - 1, model);
                if (curPage != null && curPage.isFull()) {
                    --pos;
                } else if (prevPage != null && prevPage.isFull()) {
                    --pos;
                }
            } else if (shapeAtPrev != null && keyCode == 37) {
                PageLayout prevPage = shapeAtPrev.getCellAtOffset(curPos - 1, model);
                if (prevPage != null && prevPage.isFull()) {
                    --pos;
                }
            }

            caret.setFocus(pos, affinityEnd);
        }

        ScrollViewport.topMargin = false;
    }

    /**
     * Maps a target position across table pages, based on how the owners of anchor and position
     * relate. With relations 1 and 3 it goes to the end of the position's page run. With relation
     * 4 it goes to a page end; code 38, the AWT up arrow, stops one offset earlier. Other
     * relations return position unchanged.
     */
    private long adjustTargetPosition(TextEditor editor, long anchor, long position, int keyCode) {
        DocumentModel model = editor.getModel();
        int relation = BorderResolver.compareRangeOwners(model, null, anchor, position);
        ShapeNode anchorNode = TableHelper.findTableContaining(model, anchor);
        ShapeNode posNode = TableHelper.findTableContaining(model, position);

        switch (relation) {
            case 1:
            case 3:
                PageLayout targetPage = posNode.getCellAtOffset(position, model);
                position = targetPage.getEnd();
                break;
            case 2:
            default:
                break;
            case 4:
                if (keyCode == 38) {
                    PageLayout endPage = anchorNode.getCellAtOffset(position, model);
                    position = endPage.getEnd() - 1;
                } else {
                    PageLayout endPage = anchorNode.getCellAtOffset(position, model);
                    position = endPage.getEnd();
                }
        }
        return position;
    }

    /**
     * Moves the selected shapes by direction. It returns true only if a nudge happened.
     */
    private boolean nudgeSelection(int direction, ActionEvent event, TextEditor editor) {
        IShapeMediator mediator = editor.getShapeMediator();
        if (mediator != null) {

            ISolidObject[] shapes = mediator.getSelectedObjects();
            // shapes[0] is read without a length check, so an empty array would throw here. Layout
            // type 6 and a single shape in text editing are left to text handling.
            if (shapes == null) {
                return false;
            } else if (shapes[0].getLayoutType() == 6) {
                return false;
            } else if (shapes[0].isGroup()) {
                // For a group, only a selection that resolves to a single child group is nudged.
                ISolidObject[] shapeChildren = ShapeObjectUtils.getSelectedChildren(shapes);
                if (shapeChildren.length == 1 && shapeChildren[0].isGroup()) {
                    mediator.nudgeObjects(direction, event.getModifiers());
                    return true;
                } else {
                    return false;
                }
            } else if (shapes.length == 1 && shapes[0].isEditing()) {
                return false;
            } else {
                mediator.nudgeObjects(direction, event.getModifiers());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a tab only where BorderResolver allows it. With a selection spanning owners of
     * relation 1, 2 or 3, the selection collapses to its start instead of inserting.
     */
    protected void insertTab(TextEditor editor) {
        if (editor.getSelections() == null) {
            if (BorderResolver.canInsertTab(editor.getModel(), editor.getCaretPosition())) {
                SelectionUtil.insertText("\t", editor, true);
                editor.setEditName("插入制表符");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logAction(editor);
                }

            }
        } else {
            long[] selRange = editor.getCaret().getSelectionRanges2();
            // Fallback when the caret reports no range: the span from cursor position to cursor
            // end.
            if (selRange == null) {
                selRange = new long[]{editor.getCaretPosition(), editor.getSelectionEnd()};
            }

            int protection2 = BorderResolver.compareRangeOwners(editor.getModel(), null, selRange[0], selRange[1]);
            if (protection2 == 2 || protection2 == 1 || protection2 == 3) {
                editor.getCaret().setStart(selRange[0]);
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logAction(editor);
                }
                return;
            }

            if (protection2 == 0 || protection2 == 4) {
                SelectionUtil.insertText("\t", editor, true);
                editor.setEditName("插入制表符");
                if (EditorHelper.isInputAllowed(editor)) {
                    ActionLogger.logAction(editor);
                }
            }
        }
    }

    /**
     * Moves the selection to the next cell in the table. When already at the last cell, a row is
     * appended first, if row insertion is enabled and the shape has a format.
     */
    protected void moveSelectionDown(TextEditor editor, ShapeNode shape, PageLayout page) {
        ContainerNode pageBox = (ContainerNode)page.getContent();
        long selStart = page.getEnd();
        DocumentModel docModel = editor.getModel();
        boolean freeFormat = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());
        SdtController protection = ContentControls.getFormStore(docModel);
        // In protected forms without free formatting, a visible control on a full current page
        // blocks the move. So does a cursor already one before the table end.
        if (protection != null && !freeFormat) {
            ShapeElement[] fields = protection.getControlsIn(shape.getStart(), shape.getEnd(), false);
            if (fields != null) {
                for(int i = 0; i < fields.length; ++i) {
                    ShapeElement field = fields[i];
                    if (field != null && field.isVisible()) {
                        PageLayout fieldPage = shape.getCellAtOffset(field.getPosAttr(docModel), docModel);
                        if (fieldPage != null && page == fieldPage && pageBox.isFull() || editor.getSelectionEnd() == shape.getEnd() - 1L) {
                            return;
                        }
                    }
                }
            }
        }

        // at the last cell: append a new row first
        if (selStart + 1L == shape.getEnd() || page.isFull() && pageBox.isFull()) {
            if (!BorderResolver.rowInsertEnabled || shape.getFormat().isEmpty()) {
                return;
            }

            TextFrame node = (TextFrame) CursorFinder.findCursor(shape, editor);
            ViewNode cursorNode = CursorFinder.findCursorRow(node, selStart);
            // A zero-height cursor row means there is nothing to move into.
            if (cursorNode != null && cursorNode.getHeight() <= 0.0F) {
                return;
            }

            if (!editor.getActionHandler().canRun(editor, 0)) {
                return;
            }

            editor.getActionHandler().setEditing(editor, false);
            if (docModel.getDocType() == 14) {
                ISolidObject shapeObj = TableHelper.getSelectedFreeTableFromEvent(editor.getMainControl());
                if (shapeObj != null) {
                    app.sheet.style.StyleUtil.applyShapeStyle(shapeObj, shape, shape.getStyle().getBorderStyleRaw(), false);
                }
            }

            // Changes are committed before notifying, so the new row is in place when targetPage
            // is looked up below.
            editor.getModel().commitChanges();
            editor.setEditName("插入行");
            editor.getActionHandler().updateView(editor, 15);
        }

        PageLayout targetPage;
        if (page.isFull() && !pageBox.isFull()) {
            PageLayout rowPage = shape.getCellAtOffset(selStart, docModel);
            PageLayout visiblePage = rowPage.getChild(0);
            if (visiblePage.isVisible()) {
                targetPage = shape.getCellAtOffset(visiblePage.getTextStart(), editor.getModel());
            } else {
                targetPage = visiblePage;
            }
        } else {
            targetPage = shape.getCellAtOffset(selStart, editor.getModel());
        }

        if (targetPage == null) {
            return;
        }

        // Blank pages are skipped forward by one offset.
        if (targetPage.isFull()) {
            targetPage = shape.getCellAtOffset(selStart + 1L, editor.getModel());
        }

        editor.getCaret().setExtending(true);
        this.updateSelection(editor, targetPage, selStart);
        // A two-character page starting with char 20 is an empty cell. The caret collapses before
        // or after the marker depending on marker kind.
        if (docModel.getCharAt(targetPage.getStart()) == 20 && targetPage.getEnd() - targetPage.getStart() == 2L) {
            AttrStyleManager attrMgr = (AttrStyleManager)docModel.getEditor();
            if (attrMgr.getMarkerKind(docModel.getLeafElement(targetPage.getStart())) == 2) {
                editor.select(targetPage.getStart(), targetPage.getStart());
            } else {
                editor.select(targetPage.getStart() + 1L, targetPage.getStart() + 1L);
            }
        } else {
            AttrStyleManager attrMgr = (AttrStyleManager)docModel.getEditor();
            // Marker kinds 1 and 2 are excluded from the selection. The final offset, the cell end
            // mark, is never selected.
            if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(docModel.getLeafElement(targetPage.getEnd() - 2L)) == 2) {
                editor.select(targetPage.getStart(), targetPage.getEnd() - 2L);
            } else if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(docModel.getLeafElement(targetPage.getStart())) == 1) {
                editor.select(targetPage.getStart() + 1L, targetPage.getEnd() - 1L);
            } else {
                editor.select(targetPage.getStart(), targetPage.getEnd() - 1L);
            }
        }

        if (EditorHelper.isInputAllowed(editor)) {
            ActionLogger.logCursorMove(editor);
        }
    }

    /**
     * Moves the selection to the previous cell. It does nothing at the first cell of the table. A
     * blank page before it is skipped by looking two offsets back.
     */
    protected void moveSelectionUp(TextEditor editor, ShapeNode shape, PageLayout page) {
        long selStart = page.getStart();
        if (selStart == shape.getStart()) {
            return;
        }

        PageLayout targetPage = shape.getCellAtOffset(selStart - 1L, editor.getModel());
        if (targetPage.isFull()) {
            targetPage = shape.getCellAtOffset(selStart - 2L, editor.getModel());
        }

        editor.getCaret().setExtending(true);
        this.updateSelection(editor, targetPage, selStart);
        AttrStyleManager attrMgr = (AttrStyleManager)editor.getModel().getEditor();
        if (attrMgr.getMarkerKind(editor.getModel().getLeafElement(targetPage.getStart())) == 1) {
            editor.getCaret().setStart(targetPage.getStart() + 1L);
            editor.getCaret().setEnd(targetPage.getEnd() - 1L);
        } else if (targetPage.getEnd() - targetPage.getStart() >= 2L && attrMgr.getMarkerKind(editor.getModel().getLeafElement(targetPage.getEnd() - 2L)) == 2) {
            editor.getCaret().setStart(targetPage.getStart());
            editor.getCaret().setEnd(targetPage.getEnd() - 2L);
        } else {
            editor.getCaret().setStart(targetPage.getStart());
            editor.getCaret().setEnd(targetPage.getEnd() - 1L);
        }

        if (EditorHelper.isInputAllowed(editor)) {
            ActionLogger.logCursorMove(editor);
        }
    }

    /**
     * Deletes from start to end with both ends clamped. Run attributes that the removal would drop
     * are re-inserted at the join afterwards. It does nothing when the root is read-only.
     */
    public static void deleteRange(TextEditor editor, long start, long end) {
        if (editor.getModel().getSelectionInfo().getRoot().isReadOnly()) {
            return;
        }

        editor.beginUpdate();
        editor.suspendRendering();
        long from = ActionTarget.clampToLimit(editor, start, start);
        long to = ActionTarget.clampToLimit(editor, from, end);
        DocumentModel model = editor.getModel();
        CellFormat format = model.getEditor();
        AttributeSet2 storedAttrs = null;
        AttributeSet2 nullMarker = null;
        AttributeSet2 boundaryAttrs = null;
        TextRun rightRun = model.getLeafElement(from);
        TextRun leftRun = model.getLeafElement(from);
        long rightEnd = rightRun.getEndOffset(model);
        long rightStart = rightRun.getStartOffset(model);
        TextRun rangeRun = model.getLeafElement(to);
        // remember the attributes that the removal would lose, to restore them afterwards
        if (to == from + 1L && rangeRun.getEndOffset(model) == to) {
            int level = format.getListIndex(rightRun);
            if (rightStart == to && (rightEnd != from || level >= 0) && rightRun.getCachedAttr() != rangeRun.getCachedAttr()) {
                int prop = format.getOrder(rightRun.getAttrs());
                // Order values -48 and 1 mark attributes that are not preserved.
                if (prop != -48 && prop != 1) {
                    storedAttrs = new AttributeSet2(rightRun.getCellRef().getRawAttributes(model));
                    int attrId = format.getStyleIndex(storedAttrs);
                    nullMarker = new AttributeSet2();
                    format.setStyleIndex(nullMarker, attrId);
                }
            }

            if (rightStart == to) {
                int checkProp = format.getOrder(rightRun.getAttrs());
                int checkLevel = format.getOrder(rangeRun.getAttrs());
                if (checkProp != -48 && checkProp != 1 && checkLevel != -48 && checkLevel != 1 && leftRun.getCachedAttr() != model.getLeafElement(rightStart - 1L).getCachedAttr() && rightRun.getLength(model) > 1L) {
                    short[] combined = StyleUtil.mergeAttributes(leftRun.getAttrs().toShortArray(model), model.getLeafElement(rightStart - 1L).getAttrs().toShortArray(model), format);
                    // A merge result of exactly three shorts starting with -58 means the
                    // attributes already combine. Only otherwise is the left run's set kept.
                    if (combined == null || combined.length != 3 || combined[0] != -58) {
                        boundaryAttrs = new AttributeSet2(leftRun.getCellRef().getRawAttributes(model));
                    }
                }
            }
        } else if (rightEnd < from && rightStart < to) {
            int prop = format.getOrder(rightRun.getAttrs());
            if (prop != -48 && prop != 1) {
                storedAttrs = new AttributeSet2(rightRun.getCellRef().getRawAttributes(model));
                int attrId = format.getStyleIndex(storedAttrs);
                nullMarker = new AttributeSet2();
                format.setStyleIndex(nullMarker, attrId);
            }
        }

        // Read before the removal, since afterwards the cell start may be gone.
        boolean wasProtected = !model.isProtected() ? false : DocumentViewUtils.isCellStartAt(editor, from - 1L);
        editor.removeContent(from, to - from, true, false, false);
        int tabIdx = model.getTabs().findIndex(from, false);
        ContentControls.refreshControl(model, from);
        long foundPos = model.getTabs().getOffsetOf(tabIdx);
        // The tab entry at from is looked up and removed after the text removal. Its offset is
        // where the restored attributes go.
        model.getTabs().removeEntry(tabIdx);
        if (storedAttrs != null && nullMarker != null) {
            short[] nullShorts = new short[3];
            nullShorts[0] = -9;
            AttributeSet2 nullAttrs = new AttributeSet2(nullShorts);
            // The three inserts happen at the same position, so they end up in reverse order of
            // the calls: storedAttrs, then nullMarker, then the -9 terminator.
            long insertPos = model.isProtected() && !wasProtected ? foundPos : foundPos - 1L;
            model.insertAttributes(insertPos, 1L, nullAttrs);
            model.insertAttributes(insertPos, 1L, nullMarker);
            model.insertAttributes(insertPos, 1L, storedAttrs);
        }

        if (boundaryAttrs != null) {
            TextRun targetRun = model.getLeafElement(foundPos);
            short[] nullShorts = new short[3];
            nullShorts[0] = -9;
            AttributeSet2 nullAttrs = new AttributeSet2(nullShorts);
            long insertStart = targetRun.getStartOffset(model);
            model.setParagraphAttributes(insertStart - 1L, 1L, nullAttrs);
            model.setParagraphAttributes(insertStart - 1L, 1L, boundaryAttrs);
        }

        editor.endUpdate();
        editor.setEditName("清除");
    }

    public void clearContent(TextEditor editor) {
        if (editor.getModel().getLayout().getPage().isLocked()) {
            return;
        }
        long[] range = null;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            long[] newRange = new long[4];
            newRange[0] = 1L;
            newRange[2] = editor.getSelectionStart();
            newRange[3] = editor.getSelectionEnd();
            range = newRange;
        }
        DocumentModel wPDocument = editor.getModel();
        if (!EditFlags.canModify(editor, range, 2)) {
            allowed = false;
            if (!(editor instanceof ZoomView)) {
                editor.getMessenger().showMessage("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            }
            return;
        }
        allowed = true;
        CellFormat cellFormat = wPDocument.getEditor();
        if (SelectionUtil.isTextMode(editor.getEditorType())) {
            long start = editor.getCaret().getStart();
            long end = editor.getCaret().getEnd();
            long selMin = Math.min(start, end);
            long selMax = Math.max(start, end);
            long firstBlock = SelectionUtil.findBlockStart(editor, selMin, selMin);
            if (firstBlock == SelectionUtil.findBlockStart(editor, firstBlock, selMax)) {
                byte level = (byte) (cellFormat.getLevel(wPDocument.getCell(firstBlock - 1L).getStyle()) - 1);
                if (level >= 0 && level <= 8) {
                    editor.beginEdit();
                    editor.getCaret().setStart(firstBlock - 1L);
                    editor.getCaret().setEnd(firstBlock);
                    return;
                }
            }
        }
        if (EditFlags.undoAutoFormatPending) {
            editor.getController().undo(editor);
            if (EditFlags.undoAutoFormatTwice) {
                editor.getController().undo(editor);
            }
            editor.getController().undo(editor);
            EditFlags.undoAutoFormatPending = false;
            EditFlags.undoAutoFormatTwice = false;
            return;
        }
        if (EditFlags.autoCorrectApplied && !EditFlags.autoFormatApplied) {
            editor.getController().undo(editor);
            editor.getUndoManager().beginGroup();
            editor.getUndoManager().endGroup();
            return;
        }
        if (EditFlags.autoListPending) {
            if (undoAutoList(editor)) {
                return;
            }
            EditFlags.autoListPending = false;
        }
        editor.finishComposition();
        if (EditFlags.autoFormatPending) {
            if (undoAutoFormat(editor)) {
                editor.beginEdit();
                editor.setEditName("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                return;
            }
            EditFlags.autoFormatPending = false;
            EditFlags.autoNumberPending = false;
        }
        editor.refreshCaret();
        IShapeMediator shapeMediator = editor.getShapeMediator();
        FlowItem flowItem = LinkRemover.findFlowItem(editor);
        if (flowItem != null) {
            if (flowItem.isEmptyItem()) {
                long pos = flowItem.getStartPos(wPDocument);
                editor.remove(pos, 1L, true, false, false);
                int runIndex = wPDocument.getLayoutCache().insert(pos, false);
                ContentControls.refreshControl(wPDocument, pos);
                long newPos = wPDocument.getLayoutCache().getPosition(runIndex);
                wPDocument.getLayoutCache().removeMark(runIndex);
                editor.beginEdit();
                editor.getCaret().setStart(newPos);
                editor.getCaret().setVisibleFlag(true);
                editor.setEditName("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            long pos = flowItem.getStartPos(wPDocument);
            boolean inRevision = wPDocument.isTrackChanges() ? EditorHelper.isInRevision(editor, pos) : false;
            editor.remove(pos, 1L, true, false, false);
            if (EditorHelper.getStyleIndex(pos) == 5 && EditorHelper.isObjectEditType(editor.getEditorType())) {
                ISolidObject object = BorderUtil.getObjectAt(wPDocument, pos);
                if (shapeMediator == null || object == null) {
                    return;
                }
                shapeMediator.select(object, true);
                shapeMediator.synchronizeState(object);
                shapeMediator.getView().beginEdit(object);
            }
            int runIndex = wPDocument.getLayoutCache().insert(pos, false);
            ContentControls.refreshControl(wPDocument, pos);
            long newPos = wPDocument.getLayoutCache().getPosition(runIndex);
            wPDocument.getLayoutCache().removeMark(runIndex);
            editor.beginEdit();
            if (!wPDocument.isTrackChanges() || inRevision || !application.getOptions().isCaretKeptOnDelete()) {
                editor.getCaret().setStart(newPos);
            }
            editor.getCaret().setVisibleFlag(true);
            editor.setEditName("\u6e05\u9664");
            if (EditorHelper.needsPanelRefresh(editor)) {
                TextPanelRefresher.refreshTextPanel(editor);
            }
            return;
        }
        int deselectSecond = 0;
        ISolidObject[] selectedObjects = shapeMediator != null ? shapeMediator.getSelectedObjects() : null;
        boolean titleMovable = false;
        if (selectedObjects != null && selectedObjects[0].isChartType()) {
            ChartTitle chartTitle = ((ChartObject) selectedObjects[0].getDataByPointer()).getChartEditor().getTitleControl();
            if (chartTitle != null) {
                titleMovable = chartTitle.isMovable();
            }
        }
        if (selectedObjects != null) {
            for (int i = 0; i < selectedObjects.length; i++) {
                ISolidObject[] objects = selectedObjects[i].getObjects();
                if (objects != null) {
                    for (int j = 0; j < objects.length; j++) {
                        SolidContentInterface solid = objects[j].getDataByPointer();
                        if (solid instanceof OleObject) {
                            OleObject ole = (OleObject) solid;
                            ole.setOleRunning(false);
                            ole.opOleObject(3);
                        }
                    }
                }
            }
        }
        if (selectedObjects != null && !titleMovable) {
            if (editor.getEditorType() == 12) {
                IShapeMediator activeMediator = application.getActiveMediator();
                if (activeMediator != null && activeMediator.getView() != null && activeMediator.getView().getAppType() != 3) {
                    ((IShapeMediator) application.getServices().query(21, null)).clearContent();
                    return;
                }
            }
            if (selectedObjects.length == 2 && selectedObjects[0] instanceof JalsaLioShape && BorderUtil.isSpecialObject(selectedObjects[1])) {
                deselectSecond = 1;
            }
            ShapeView view = shapeMediator.getView();
            long objectPos = SelectionUtil.getObjectPosition(wPDocument, selectedObjects);
            boolean formMode = EditFlags.isFormMode(editor.getMainControl());
            if (SelectionGuard.guardRange(editor, objectPos, objectPos + 1L, false) && !formMode) {
                return;
            }
            boolean inRevision = EditorHelper.isInRevision(editor, objectPos);
            boolean special = BorderUtil.isSpecialObject(selectedObjects[0]);
            boolean jalsaLioSelected = ShapeLayoutUtil.isJalsaLioSelected(wPDocument, objectPos);
            int inlineLayout = selectedObjects[0].getLayoutType() == 6 ? 1 : 0;
            int movesCaret = 1;
            if (BarcodeUtils.findBarcode(selectedObjects[0]) != null) {
                movesCaret = 0;
            } else if (selectedObjects[0].getObjectType() == 27 && ((CoordinateSystem) selectedObjects[0]).getSelectedObjects() != null) {
                movesCaret = 0;
            }
            SolidContentInterface content = selectedObjects[0].getDataByPointer();
            if (!view.isEditing() || special && !selectedObjects[0].isEditing() || content instanceof ChartObject
                    && ((ChartObject) content).getChartEditor() != null && !((ChartObject) content).getChartEditor().isEditable()) {
                ActionList deleteAction = shapeMediator.deleteSelectObjects();
                long objectPos2 = SelectionUtil.getObjectPosition(wPDocument, selectedObjects);
                int startRun = wPDocument.getLayoutCache().insert(objectPos2, false);
                int endRun = wPDocument.getLayoutCache().insert(objectPos2, true);
                if (special || wPDocument.isTrackChanges() || inRevision) {
                    ISolidObject object = BorderUtil.getObjectAt(editor.getModel(), ShapeLayoutUtil.getPositionOf(editor.getModel(), selectedObjects[0]));
                    if (object != null) {
                        object.setSelected(view, true);
                        if (selectedObjects[0].isChartType() && (!object.isEditing() || !object.isInkMark())) {
                            view.beginEdit(object);
                        }
                        shapeMediator.synchronizeState(object);
                    }
                    editor.getCaret().setAnchored(false);
                    editor.getCaret().moveTo(objectPos2, false);
                    editor.getCaret().setSelectingBack(false);
                    editor.getCaret().setAnchored(true);
                }
                if ((!special || !wPDocument.isTrackChanges() || inRevision || jalsaLioSelected) && movesCaret != 0) {
                    if (inlineLayout != 0 && wPDocument.isTrackChanges() && !inRevision && !EditorHelper.isInMarkerRange(wPDocument, objectPos2)) {
                        editor.getCaret().setAnchored(false);
                        editor.getCaret().moveTo(objectPos2 + 1L, false);
                        editor.getCaret().setAnchored(true);
                    } else {
                        editor.getCaret().setPosition(objectPos2);
                        CaretLayoutHelper.refreshLayout(editor, objectPos2);
                    }
                }
                RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                wPDocument.getLayoutCache().removeMark(startRun);
                wPDocument.getLayoutCache().removeMark(endRun);
                wPDocument.fireCommand(deleteAction);
                editor.beginEdit();
                editor.setEditName("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            view.getEditObject().setSelected(view, true);
        }
        editor.refreshCaret();
        long[] selectionRanges = editor.getSelectionRanges();
        long caretStart = editor.getCaret().getStart();
        long caretEnd = editor.getCaret().getEnd();
        long min = Math.min(caretStart, caretEnd);
        long max = Math.max(caretStart, caretEnd);
        long lineStart = SelectionUtil.findLineStart(editor, min);
        CommentSorter commentSorter = (CommentSorter) editor.getModel().getHandler(3);
        LinkController linkController = (LinkController) editor.getModel().getHandler(4);
        if (application != null && selectionRanges == null && commentSorter != null) {
            ISolidObject[] comments = commentSorter.getObjectsInRange(min - 1L,
                    max + ((min == max && wPDocument.getCharAt(max) == '\u0007' ? 1 : 0) != 0 ? 1 : 0));
            if (min == max && comments != null && 0 == 0) {
                long paragraphEnd = wPDocument.getParagraphEnd(min);
                for (int i = 0; i < comments.length; i++) {
                    ISolidObject comment = comments[i];
                    long commentStart = commentSorter.mapPosition(comment.getWpCommentStart(), min);
                    long commentEnd = commentSorter.mapPosition(comment.getWpCommentEnd(), min);
                    if (commentEnd + 1L == paragraphEnd && commentStart == commentEnd - 1L) {
                        TextRun run = wPDocument.getLeafElement(commentStart);
                        int rank = cellFormat.getListIndex(run);
                        if (min == max && rank >= 0 && commentStart == run.getStart(wPDocument)) {
                            FormatHolder formatHolder = (FormatHolder) wPDocument.getHandler(6);
                            long[] styleRange = new long[4];
                            styleRange[0] = 1L;
                            styleRange[2] = min;
                            styleRange[3] = max;
                            formatHolder.applyRangeStyle(styleRange, false, true);
                            if (EditFlags.autoFormatApplied) {
                                EditFlags.undoAutoFormatPending = true;
                                EditFlags.autoFormatApplied = false;
                            }
                            editor.setEditName("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                            editor.beginEdit();
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    } else if (!linkController.hasTargetBetween(commentStart, commentEnd, false)) {
                        if (min == commentEnd) {
                            editor.beginEdit();
                            editor.getCaret().setStart(min - 2L);
                            editor.getCaret().setEnd(max + 1L);
                            return;
                        }
                        if (min == commentEnd - 1L) {
                            editor.beginEdit();
                            editor.getCaret().setStart(min - 1L);
                            editor.getCaret().setEnd(max + 2L);
                            return;
                        }
                    }
                }
            }
        }
        long blockStart = SelectionUtil.findBlockStart(editor, min, min);
        long blockEnd = SelectionUtil.findBlockStart(editor, blockStart, max);
        int runChanged = 0;
        wPDocument.setHint("RemovebySelectAll", null);
        if (selectionRanges == null) {
            int merge = 0;
            CharStyle charStyle = new CharStyle();
            cellFormat.fillFormat((CellRef) wPDocument, charStyle);
            while (blockStart > lineStart && !isBlockStart(editor, blockStart)) {
                if (cellFormat.isConflicting(wPDocument.getCell(blockStart - 1L), wPDocument.getLeafElement(blockStart - 1L), charStyle) && wPDocument.getModeCode() != 2 && wPDocument.isTrackChanges()
                        && !(editor instanceof ZoomView)) {
                    merge = 1;
                }
                if (merge == 0) {
                    break;
                }
                blockStart = wPDocument.getRunStart(blockStart - 1L);
                merge = 0;
            }
            if (blockStart < lineStart) {
                return;
            }
            TextRun blockRun = wPDocument.getLeafElement(blockStart);
            int atBlockStart = 0;
            if (isBlockStart(editor, blockStart)) {
                atBlockStart = 1;
            } else {
                if (blockStart - 1L >= lineStart && cellFormat.isFlagB(wPDocument.getCell(blockStart - 1L).getStyle()) && wPDocument.getRunStart(blockStart - 1L) == blockRun.getStart(wPDocument)) {
                    atBlockStart = 1;
                }
                long runStart = blockRun.getStart(wPDocument);
                if (wPDocument.getCharAt(runStart) == '\u000e' && blockStart == runStart + 1L) {
                    atBlockStart = 1;
                }
            }
            if (atBlockStart != 0) {
                boolean jalsaLioEnabled = ((ShapeController) editor.getShapeMediator()).isJalsaLioEnabled();
                ShapeController activeController = (ShapeController) application.getActiveMediator();
                boolean editing = activeController != null && activeController.getView().isEditing();
                ISolidObject editObject = null;
                if (editing) {
                    editObject = activeController.getView().getEditObject();
                }
                ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
                if (!jalsaLioEnabled && canvas != null && canvas.isJalsaLio() && editObject != null && !application.getHandler().isReady()) {
                    JalsaLioShape jalsaLioShape = (JalsaLioShape) canvas;
                    if (CommandRunner.getInstance(application).applyJalsaLioMove(activeController, jalsaLioShape, editObject, blockStart)) {
                        return;
                    }
                }
            }
            int lineBreakBeforeCaret = wPDocument.getCharAt(caretStart) == '\n' && wPDocument.getCharAt(caretStart - 2L) == '\u000b' ? 1 : 0;
            int midLine = editor.getEditorType() == 12 && SelectionUtil.findLineStart(editor, caretStart) != caretStart ? 1 : 0;
            if (atBlockStart != 0 && cellFormat.getListIndex(blockRun) >= 0 && midLine == 0) {
                if (clearNumbering(editor, blockStart, mode, true)) {
                    editor.finishComposition();
                }
                FormatHolder formatHolder = (FormatHolder) wPDocument.getHandler(6);
                long[] styleRange = new long[4];
                styleRange[0] = 1L;
                styleRange[2] = blockStart;
                styleRange[3] = blockEnd;
                int startRun = wPDocument.getLayoutCache().insert(blockStart, false);
                int endRun = wPDocument.getLayoutCache().insert(blockEnd, true);
                formatHolder.applyRangeStyle(styleRange, false, true);
                if (EditFlags.autoFormatApplied) {
                    EditFlags.undoAutoFormatPending = true;
                    EditFlags.autoFormatApplied = false;
                }
                RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                wPDocument.getLayoutCache().removeMark(startRun);
                wPDocument.getLayoutCache().removeMark(endRun);
                editor.setEditName("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                editor.beginEdit();
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            long styleCode = TextEditUtil.getTypeBits(blockStart);
            if (EntryIndex.isEntryEnabled(application) && editor.getEditorType() != 7 && !SelectionUtil.isTextMode(editor.getEditorType()) && atBlockStart != 0
                    && (blockStart - 1L < wPDocument.getParagraphStart(blockStart) || !EditFlags.isLineStartAt(wPDocument, blockStart - 1L)) && 1 != 0 && midLine == 0
                    && clearEntryFormat(editor, blockStart, styleCode, true)) {
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            int skipRun = 0;
            int skipObject = 0;
            while (blockStart > lineStart) {
                TextRun prevCell = wPDocument.getCell(blockStart - 1L);
                if ((!application.getOptions().isAutoFormatOff(application) && !editor.isLayoutLocked() || application.getState().flags != 0) && cellFormat.isHidden(prevCell)) {
                    skipRun = 1;
                }
                if (cellFormat.isConflicting(prevCell, wPDocument.getLeafElement(blockStart - 1L), charStyle) && wPDocument.getModeCode() != 2 && wPDocument.isTrackChanges()
                        && !(editor instanceof ZoomView)) {
                    skipRun = 1;
                }
                if (application != null && application.getState().flags != 0 && shapeMediator != null && cellFormat.hasTextIndex(prevCell)) {
                    ISolidObject object = BorderUtil.getObject(wPDocument, cellFormat.getObjectIndex(prevCell));
                    if (object != null && object.getLayoutType() == 6 && object.getPrintMode() == 0) {
                        skipObject = 1;
                    }
                }
                if (skipRun == 0 && skipObject == 0) {
                    break;
                }
                blockStart = wPDocument.getRunStart(blockStart - 1L);
                skipRun = 0;
                skipObject = 0;
            }
            if (TextEditUtil.getTypeBits(blockStart) == 0L) {
                if (blockStart == EditFlags.getSectionStart(wPDocument, blockStart)) {
                    return;
                }
            } else if (!RangeOps.isRangeInSingleBlock(wPDocument, blockStart - 1L, 1L)) {
                return;
            }
            LayoutNode table = TableHelper.findTableContaining(wPDocument, blockStart);
            if (table != null) {
                if (TableHelper.isMergedAt(table, blockStart, wPDocument)) {
                    MessageBox.show("w10069");
                    return;
                }
                if (TableHelper.startsAtPosition(table, blockStart, wPDocument)) {
                    return;
                }
            } else if (TableHelper.hasTableAt(wPDocument, blockStart - 1L)) {
                return;
            }
            int movedBack = 0;
            if (styleCode == 0L) {
                TextRun nextPara = wPDocument.getParagraphAt(blockStart);
                TextRun prevPara = wPDocument.getParagraphAt(blockStart - 1L);
                long prevStart = prevPara.getStart(wPDocument);
                while (nextPara != prevPara) {
                    if (DocumentHelper2.isProtectedRun(wPDocument, prevPara)) {
                        editor.getMessenger().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                        allowed = false;
                        return;
                    }
                    movedBack = 1;
                    blockStart -= 1L;
                    if (blockStart <= EditFlags.getSectionStart(wPDocument, styleCode)) {
                        editor.beginEdit();
                        editor.getCaret().setStart(blockStart);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    if (blockStart < prevStart) {
                        nextPara = prevPara;
                        prevPara = wPDocument.getParagraphAt(blockStart - 1L);
                        prevStart = prevPara.getStart(wPDocument);
                        continue;
                    }
                    char ch = wPDocument.getCharAt(blockStart - 1L);
                    if (ch != '\b' && ch != '\f') {
                        break;
                    }
                }
            }
            CellRef prevStyle = wPDocument.getCell(blockStart - 1L).getStyle();
            if (shapeMediator != null && cellFormat.hasTextIndex(prevStyle)) {
                ISolidObject object = BorderUtil.getObject(wPDocument, cellFormat.getObjectIndex(prevStyle));
                if (object != null) {
                    if (object.getLayoutType() == 6) {
                        shapeMediator.select(object, true);
                        shapeMediator.synchronizeState(object);
                        editor.beginEdit();
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    int reachedStart = 0;
                    do {
                        blockStart -= 1L;
                        if (blockStart <= lineStart) {
                            reachedStart = 1;
                            break;
                        }
                    } while (cellFormat.hasTextIndex(wPDocument.getCell(blockStart - 1L).getStyle()));
                    if (reachedStart != 0) {
                        return;
                    }
                    if (table != null && TableHelper.startsAtPosition(table, blockStart, wPDocument)) {
                        return;
                    }
                }
            }
            CellRef nextStyle = wPDocument.getCell(blockStart).getStyle();
            boolean prevIsComment = cellFormat.isFlagC(prevStyle);
            boolean nextIsComment = cellFormat.isFlagC(nextStyle);
            if (prevIsComment || nextIsComment) {
                long commentStart = 0L;
                long commentEnd = 0L;
                long runBefore;
                long runAfter;
                if (prevIsComment) {
                    runBefore = wPDocument.getRunStart(blockStart - 1L);
                    runAfter = wPDocument.getRunEnd(blockStart - 1L);
                } else {
                    runBefore = wPDocument.getRunStart(blockStart);
                    runAfter = wPDocument.getRunEnd(blockStart);
                }
                ISolidObject[] comments = ((CommentSorter) wPDocument.getHandler(3)).getObjectsInRange(runBefore, runAfter);
                int emptyComment = 0;
                if (comments != null) {
                    for (int i = 0; i < comments.length; i++) {
                        ISolidObject comment = comments[i];
                        commentStart = wPDocument.getPosition(comment.getWpCommentStart());
                        commentEnd = wPDocument.getPosition(comment.getWpCommentEnd());
                        if (commentStart + 1L == commentEnd && wPDocument.getCharAt(commentStart) == '\u0007') {
                            emptyComment = 1;
                        }
                    }
                    if (emptyComment != 0 && wPDocument.isTrackChanges()) {
                        RevisionTracker revisions = ((WpDocument) wPDocument).getRevisionTracker();
                        CellCursor first = wPDocument.createCursor(commentStart);
                        CellCursor last = wPDocument.createCursor(commentEnd - 1L);
                        if (first.getId() == last.getId() && revisions.findRevisionIndex(cellFormat.getRevisions(first.getValue()), 1) == -1) {
                            emptyComment = 0;
                        }
                        for (; first.getId() != last.getId(); first = first.next()) {
                            if (revisions.findRevisionIndex(cellFormat.getRevisions(first.getValue()), 1) == -1) {
                                emptyComment = 0;
                                break;
                            }
                        }
                    }
                }
                if (emptyComment != 0) {
                    if (runBefore > lineStart) {
                        editor.beginEdit();
                        long selStart = runBefore - 1L;
                        long selEnd = runAfter + 1L;
                        LayoutNode startTable = TableHelper.findTableContaining(wPDocument, selStart);
                        if (startTable != null && TableHelper.isMergedAt(startTable, selStart, wPDocument)) {
                            ContainerNode startCell = startTable.findContainer(selStart, wPDocument);
                            if (startCell != null) {
                                selStart = startCell.getStart();
                            }
                            LayoutNode endTable = TableHelper.findTableContaining(wPDocument, selEnd);
                            if (endTable != null) {
                                ContainerNode endCell = endTable.findContainer(selEnd, wPDocument);
                                if (endCell != null) {
                                    selEnd = endCell.getEnd();
                                }
                            }
                        }
                        editor.getCaret().setStart(selStart);
                        editor.getCaret().setEnd(selEnd);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                    }
                    return;
                }
                if (prevIsComment && comments != null && comments.length > 0) {
                    long runEnd = RunBounds.findRunEnd(editor, blockStart - 1L);
                    if (runEnd > -1L && runBefore != 0L && runEnd != blockStart) {
                        blockStart = wPDocument.getRunStart(blockStart - 1L);
                        if (blockStart <= lineStart || TableHelper.isTableStart(blockStart, wPDocument)) {
                            return;
                        }
                        prevStyle = wPDocument.getCell(blockStart - 1L).getStyle();
                    }
                }
            }
            LinkController linkController2 = (LinkController) editor.getModel().getHandler(4);
            TextRun currentRun = wPDocument.getLeafElement(blockStart);
            int linkRemovable = 1;
            long linkEnd = RunBounds.findRunEnd(editor, blockStart - 1L);
            long linkStart = RunBounds.findRunStart(editor, blockStart - 1L);
            if (editor.getEditorType() != 19 && currentRun.getEnd(wPDocument) == blockStart + 1L && blockStart == blockEnd && linkEnd > blockEnd && blockStart > linkStart) {
                linkRemovable = 0;
            }
            long scanPos = linkEnd - 1L;
            for (TextRun scanCell = wPDocument.getCell(scanPos); blockStart <= linkEnd && scanCell != null && cellFormat.isHidden(scanCell.getCellRef()); scanCell = wPDocument.getCell(scanPos), linkEnd = scanPos + 1L) {
                scanPos = wPDocument.getRunStart(scanPos) - 1L;
            }
            if (linkEnd == blockStart && linkRemovable != 0) {
                String text = editor.getModel().getString(linkStart, linkEnd - linkStart);
                if (text != null && text.endsWith("\n")) {
                    editor.getCaret().setStart(linkStart);
                    editor.getCaret().setEnd(linkEnd);
                    return;
                }
                long linkEnd2 = RunBounds.findRunEnd(editor, linkStart);
                editor.finishComposition();
                linkController2.clearLinkStyles(linkStart, linkEnd2 - linkStart, true);
                editor.setEditName("\u81ea\u52a8\u4fee\u6539");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            if (DocumentHelper2.isSupported(editor.getModel())) {
                CharInfo field = ((FieldManager) wPDocument.getHandler(5)).fieldNear(blockStart - 1L, true);
                if (field != null) {
                    if (FieldFormat.isFieldChar(field)) {
                        if (FieldFormat.isFieldActive(editor)) {
                            if (field.getType() != 131) {
                                return;
                            }
                            FieldHandler fieldHandler = (FieldHandler) wPDocument.getHandler(24);
                            String helpText = fieldHandler.getHelpText(field);
                            if (helpText == null) {
                                helpText = fieldHandler.getFormatString(field);
                            }
                            AttributeSet2 attrs = new AttributeSet2();
                            if (editor != null) {
                                attrs = (AttributeSet2) editor.getInputAttributes();
                                if (cellFormat.getFlags16040(attrs) > 0) {
                                    attrs = new AttributeSet2(SprmUtil.applySprm(attrs.getRawAttributes(wPDocument), 16040));
                                }
                            }
                            if (helpText != null && helpText.length() == 1) {
                                cellFormat.setFlagA(attrs, true);
                                if (blockStart == field.getEnd(wPDocument)) {
                                    blockStart -= 1L;
                                }
                                long insertEnd = editor.insertString(blockStart, "\u2002\u2002\u2002\u2002\u2002", attrs);
                                editor.remove(insertEnd - 1L, 1L, true, true, false);
                                fieldHandler.setHelpText(field, "\u2002\u2002\u2002\u2002\u2002");
                                editor.getCaret().setAutoScroll(false);
                                int runIndex = wPDocument.getLayoutCache().insert(insertEnd, false);
                                ContentControls.refreshControl(wPDocument, insertEnd);
                                long newPos = wPDocument.getLayoutCache().getPosition(runIndex);
                                wPDocument.getLayoutCache().removeMark(runIndex);
                                editor.getCaret().moveTo(newPos + "\u2002\u2002\u2002\u2002\u2002".length(), false);
                                editor.getCaret().setAutoScroll(true);
                                return;
                            }
                        } else if (blockStart == field.getEnd(editor.getModel())) {
                            editor.beginEdit();
                            editor.getCaret().setStart(field.getStart(wPDocument));
                            editor.getCaret().setEnd(field.getEnd(wPDocument) - 1L);
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    } else {
                        long markStart = field.getStart(wPDocument);
                        long textStart = field.getContentStart(wPDocument);
                        long endPos = field.getEnd(wPDocument);
                        if (blockStart == endPos) {
                            editor.beginEdit();
                            editor.getCaret().setStart(field.getStart(wPDocument));
                            editor.getCaret().setEnd(field.getEnd(wPDocument));
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                        if (blockStart == endPos - 1L && endPos - textStart <= 2L) {
                            editor.remove(markStart, endPos - markStart);
                            int runIndex = wPDocument.getLayoutCache().insert(markStart, false);
                            ContentControls.refreshControl(wPDocument, markStart);
                            long newPos = wPDocument.getLayoutCache().getPosition(runIndex);
                            wPDocument.getLayoutCache().removeMark(runIndex);
                            editor.beginEdit();
                            editor.getCaret().setStart(newPos);
                            editor.setEditName("\u6e05\u9664");
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    }
                }
            }
            app.ui.shape.ShapeElement bookmark = ((BookmarkManager) wPDocument.getHandler(23)).findMarkNear(blockStart, false);
            if (bookmark != null && blockStart == bookmark.readEnd(wPDocument) && bookmark.isLocked()) {
                return;
            }
            int noControl = 1;
            SdtController sdtController = ContentControls.getFormStore(wPDocument);
            ShapeElement control = sdtController == null ? null : sdtController.getControlAt(caretStart - 1L, true);
            if (control != null) {
                noControl = 0;
                long controlStart = control.getSizeAttr(wPDocument);
                long controlEnd = control.getPosAttr(wPDocument);
                int type = control.getType();
                int controlMode = control.getMode();
                if ((controlEnd - 1L == caretStart ? 1 : 0) == 0 && (controlStart + 1L == caretStart ? 1 : 0) != 0 && type != 5) {
                    return;
                }
                if (caretStart > controlStart && caretStart == controlEnd) {
                    editor.beginEdit();
                    if (type == 9) {
                        control = sdtController.getControlAt(caretStart - 2L, true);
                        controlStart = control.getSizeAttr(wPDocument);
                        controlEnd = control.getPosAttr(wPDocument);
                    }
                    long outerStart = SelectionGuard.getBoundaryAt(editor, control, 0);
                    long outerEnd = SelectionGuard.getBoundaryAt(editor, control, 1);
                    ContentNode startNode = CursorFinder.findNode(editor, controlStart);
                    ContentNode endNode = CursorFinder.findNode(editor, controlEnd);
                    int inclusive = type == 5 ? 1 : 0;
                    long selStart = inclusive != 0 ? controlStart : controlStart + 1L;
                    long selEnd = inclusive != 0 ? controlEnd : controlEnd - 1L;
                    if (controlMode != 1 && controlMode != 2) {
                        if (startNode != endNode) {
                            if (startNode != null && endNode != null) {
                                if (startNode.getEnd(wPDocument) < endNode.getEnd(wPDocument)) {
                                    selStart = outerStart;
                                }
                                selEnd = outerEnd;
                            } else if (startNode != null && endNode == null) {
                                selStart = outerStart;
                            } else if (startNode == null && endNode != null) {
                                selEnd = outerEnd;
                            }
                        }
                    } else {
                        selStart = outerStart;
                        selEnd = outerEnd;
                    }
                    editor.getCaret().setStart(selStart);
                    editor.getCaret().setEnd(selEnd);
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
            }
            if (!cellFormat.isFlag277(prevStyle) && cellFormat.getAttr282(prevStyle) <= 0) {
                if (cellFormat.getPinyinElement(prevStyle) != null) {
                    editor.beginEdit();
                    editor.getCaret().setStart(wPDocument.getRunStart(blockStart - 1L));
                    editor.getCaret().setEnd(wPDocument.getRunEnd(blockStart - 1L));
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
                long leadOffset = TextEditUtil.getRunLeadOffset(wPDocument, blockStart - 1L);
                if (cellFormat.getFlags16040(prevStyle) > 0 && leadOffset >= 0L) {
                    if (cellFormat.getLayoutBits(prevStyle) == 2) {
                        if (TextEditUtil.getTypeBits(blockStart) != 3458764513820540928L && TextEditUtil.getTypeBits(blockStart) != 4611686018427387904L) {
                            editor.beginEdit();
                            editor.getCaret().setEnd(blockStart - 1L - leadOffset);
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                        long runBefore = wPDocument.getRunStart(blockStart - 1L);
                        long runAfter = wPDocument.getRunEnd(blockStart - 1L);
                        editor.beginEdit();
                        editor.getCaret().setStart(runBefore);
                        editor.getCaret().setEnd(runAfter);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    editor.beginEdit();
                    editor.getCaret().setStart(blockStart);
                    editor.getCaret().setEnd(blockStart - 1L);
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
                TextRun prevRun = wPDocument.getLeafElement(blockStart - 1L);
                boolean inFrame;
                if (editor.getViewMode() == 1) {
                    inFrame = cellFormat instanceof AttrStyleManager && ((AttrStyleManager) cellFormat).getCellAttr(blockRun) != null;
                } else {
                    inFrame = TextFrameUtil.isAtFrameEdge(editor, caretStart, true);
                }
                if (atBlockStart != 0 && inFrame) {
                    return;
                }
                AttributeSet2 paraStyle = null;
                AttributeSet2 resetStyle = null;
                AttributeSet2 nextParaStyle = null;
                TextRun nextRun = wPDocument.getLeafElement(blockStart);
                TextRun prevCell = wPDocument.getCell(blockStart - 1L);
                if (nextRun.getStart(wPDocument) == blockStart) {
                    int rank = cellFormat.getListIndex(prevRun);
                    if (prevRun.getEnd(wPDocument) == blockStart && (prevRun.getStart(wPDocument) != blockStart - 1L || rank >= 0) && nextRun.getFlags() != prevRun.getFlags()) {
                        int order = cellFormat.getOrder(prevRun.getCellRef());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getCellRef().getRawAttributes(wPDocument));
                            int levelIndex = cellFormat.getStyleIndex(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setStyleIndex(resetStyle, levelIndex);
                        }
                    }
                    if (prevRun.getEnd(wPDocument) == blockStart) {
                        int order = cellFormat.getOrder(prevRun.getCellRef());
                        int nextOrder = cellFormat.getOrder(nextRun.getCellRef());
                        if (order != -48 && order != 1 && nextOrder != -48 && nextOrder != 1) {
                            long nextEnd = nextRun.getEnd(wPDocument);
                            if (prevCell.getFlags() != wPDocument.getCell(nextEnd - 1L).getFlags() && prevRun.getLength(wPDocument) > 1L) {
                                short[] merged = StyleUtil.mergeStyleArrays(prevCell.getCellRef().getRawAttributes(wPDocument), wPDocument.getCell(nextEnd - 1L).getCellRef().getRawAttributes(wPDocument), cellFormat);
                                if (merged == null || merged.length != 3 || merged[0] != -58) {
                                    nextParaStyle = new AttributeSet2(prevCell.getCellRef().getRawAttributes(wPDocument));
                                }
                            }
                        }
                    }
                }
                CaretState caret = editor.getCaret();
                if (DocumentHelper2.isSupported(wPDocument)) {
                    CharInfo field = ((FieldManager) wPDocument.getHandler(5)).fieldNear(blockStart - 1L, true);
                    if (field != null && FieldFormat.isFieldChar(field) && field.getType() == 131 && blockStart == field.getEnd(wPDocument)) {
                        blockStart -= 1L;
                    }
                }
                if (editor.getEditState(blockStart - 1L, 1L) == 1) {
                    allowed = false;
                    return;
                }
                if (!((DocumentPane) editor).getImeHandler().checkEditAllowed(blockStart - 1L, 1L, true)) {
                    return;
                }
                if (wPDocument.getLeafElement(blockStart) != wPDocument.getLeafElement(blockStart - 1L)) {
                    runChanged = 1;
                }
                ShapeController activeController = (ShapeController) application.getActiveMediator();
                ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
                int jalsaLio = canvas != null && canvas.isJalsaLio() ? 1 : 0;
                int organization = canvas != null && canvas.isOrganization() ? 1 : 0;
                boolean trackChanges = wPDocument.isTrackChanges();
                int surrogatePair = 0;
                boolean insertMode = editor.getCaret().isInsertMode();
                // track changes are switched off while editing JalsaLio text
                if (jalsaLio != 0) {
                    wPDocument.setTrackChanges(false);
                }
                long deleteStart;
                long newPos;
                try {
                    boolean revised = wPDocument.isTrackChanges() ? EditFlags.isRevisedAt(editor, blockStart - 1L) : false;
                    char ch = wPDocument.getCharAt(blockStart - 1L);
                    char prevCh = '\0';
                    if (blockStart > 1L) {
                        prevCh = wPDocument.getCharAt(blockStart - 2L);
                    }
                    if (prevCh != '\0' && Character.isHighSurrogate(prevCh) && Character.isLowSurrogate(ch)) {
                        surrogatePair = 1;
                    }
                    long deleteLength = 1L;
                    if (sdtController != null && surrogatePair == 0) {
                        control = sdtController.getControlAt(caretStart, true);
                        if (control != null) {
                            long controlStart = control.getSizeAttr(wPDocument);
                            long controlEnd = control.getPosAttr(wPDocument);
                            int type = control.getType();
                            if (caretStart > controlStart && caretStart < controlEnd && controlEnd - controlStart == 2L) {
                                deleteLength = controlEnd - controlStart;
                                if (type == 10) {
                                    ShapeElement parent = sdtController.getParentOf(control);
                                    if (parent != null) {
                                        long parentStart = parent.getSizeAttr(wPDocument);
                                        if (parent.getPosAttr(wPDocument) - parentStart == 4L) {
                                            deleteStart = controlStart - 1L;
                                            deleteLength = controlEnd + 1L - (controlStart - 1L);
                                        } else {
                                            deleteStart = controlStart;
                                        }
                                    } else {
                                        deleteStart = controlStart;
                                    }
                                } else {
                                    deleteStart = controlStart;
                                }
                            } else {
                                deleteStart = blockStart - 1L;
                            }
                        } else {
                            deleteStart = blockStart - 1L;
                        }
                    } else if (surrogatePair != 0) {
                        deleteStart = blockStart - 2L;
                        deleteLength = 2L;
                    } else {
                        deleteStart = blockStart - 1L;
                    }
                    if (styleCode == 0L && selectionRanges == null && control == null && deleteStart > 0L
                            && cellFormat.getFormatIdOf(wPDocument.getCell(deleteStart).getStyle()) == cellFormat.getFormatIdOf(wPDocument.getCell(deleteStart - 1L).getStyle())) {
                        editor.getCaret().setStart(deleteStart);
                    }
                    if (editor instanceof ZoomView) {
                        if (blockStart > wPDocument.getParagraphStart(blockStart) && (editor.getCharsAt(blockStart - 1L, 1L).charAt(0) == '\u0007' ? 1 : 0) != 0) {
                            return;
                        }
                        FrameBlock frame = ((CommentLayout) editor.getModel().getHandler(22)).getHighlight();
                        if (frame != null && frame.getType() == 2) {
                            if (blockStart == frame.getStartOffset(wPDocument)) {
                                editor.getCaret().moveTo(blockStart, false);
                                return;
                            }
                            editor.getCaret().moveTo(blockStart - deleteLength, false);
                            return;
                        }
                    }
                    editor.remove(deleteStart, deleteLength, true, false, false);
                    int posRun = wPDocument.getLayoutCache().insert(blockStart, false);
                    int startRun = wPDocument.getLayoutCache().insert(deleteStart, false);
                    int endRun = wPDocument.getLayoutCache().insert(deleteStart, true);
                    if (noControl == 0) {
                        ContentControls.refreshControl(wPDocument, blockStart);
                    }
                    newPos = wPDocument.getLayoutCache().getPosition(posRun);
                    wPDocument.getLayoutCache().removeMark(posRun);
                    RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                    wPDocument.getLayoutCache().removeMark(startRun);
                    wPDocument.getLayoutCache().removeMark(endRun);
                    if (DocumentHelper2.isSupported(wPDocument)) {
                        CharInfo field = ((FieldManager) wPDocument.getHandler(5)).fieldNear(newPos - 1L, true);
                        if (field != null && FieldFormat.isFieldChar(field) && field.getType() == 131) {
                            ((FieldHandler) wPDocument.getHandler(24)).setHelpText(field, wPDocument.getString(field.getContentStart(wPDocument), field.getEnd(wPDocument) - field.getContentStart(wPDocument) - 1L));
                        }
                    }
                    if (paraStyle != null && resetStyle != null) {
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        long stylePos = wPDocument.isTrackChanges() && !revised && wPDocument.getCharAt(newPos) != '\f' ? newPos : newPos - 1L;
                        wPDocument.setParagraphAttributes(stylePos, 1L, clearStyle);
                        wPDocument.setParagraphAttributes(stylePos, 1L, resetStyle);
                        wPDocument.setParagraphAttributes(stylePos, 1L, paraStyle);
                    }
                    if (nextParaStyle != null) {
                        TextRun run = wPDocument.getLeafElement(newPos - 1L);
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        long runEnd = run.getEnd(wPDocument);
                        wPDocument.setParagraphAttributes(runEnd - 1L, 1L, clearStyle);
                        wPDocument.setParagraphAttributes(runEnd - 1L, 1L, nextParaStyle);
                    }
                } finally {
                    if (jalsaLio != 0) {
                        wPDocument.setTrackChanges(trackChanges);
                    }
                }
                if (jalsaLio != 0) {
                    JalsaLioUtil.fitSelection(editor.getMainControl(), false);
                }
                CommandRunner.fireEvent(application, 12, null);
                editor.beginEdit();
                int styledNear = 0;
                if (RangeEdgeUtil.hasStyledItemAt(wPDocument, deleteStart + 1L) || deleteStart > 1L && RangeEdgeUtil.hasStyledItemAt(wPDocument, deleteStart - 1L)) {
                    styledNear = 1;
                }
                long caretPos;
                if (surrogatePair != 0) {
                    caretPos = newPos - 2L;
                } else {
                    caretPos = newPos - 1L;
                }
                LayoutNode caretTable = TableHelper.findTableContaining(wPDocument, caretPos);
                if (movedBack != 0) {
                    editor.scrollToCaret(editor.getCaret().getSavedPos());
                }
                editor.getCaret().setRepaint(false);
                editor.getCaret().setLockedPos(false);
                if (caretTable != null) {
                    if (TableHelper.startsAtPosition(caretTable, caretPos, wPDocument)) {
                        editor.getCaret().setMovable(false);
                        editor.getCaret().moveTo(caretPos, false);
                        editor.getCaret().setMovable(true);
                    } else if (caretPos == LayoutUtils.findLineEdge(editor, caretPos, false)) {
                        editor.getCaret().moveTo(caretPos, false);
                    } else {
                        editor.getCaret().moveTo(caretPos, true);
                    }
                } else {
                    if (SelectionUtil.isSpecialDoc(wPDocument.getDocType()) && sdtController != null) {
                        ShapeElement caretControl = sdtController.getControlAt(caretPos, false);
                        if (caretControl != null && caretControl.getType() == 9) {
                            caretPos = SelectionGuard.adjustCaretPos(wPDocument, caretPos, caretEnd, 5, sdtController);
                        }
                    }
                    editor.getCaret().setMovable(false);
                    editor.getCaret().setCaretHint(true);
                    if (editor instanceof ZoomView) {
                        editor.getCaret().moveTo(caretPos, insertMode);
                    } else if (styledNear != 0) {
                        editor.getCaret().moveTo(caretPos, false);
                    } else {
                        if (jalsaLio != 0 || organization != 0) {
                            editor.getCaret().setAutoScroll(false);
                        }
                        editor.getCaret().setStart(caretPos);
                    }
                    editor.getCaret().setMovable(true);
                }
                Anchor anchor = LayoutUtils.getFirstAt(editor, caretPos);
                RulerIndentMarker marker = PageLayout3.getInstance().findItemAtPosition(anchor, caretPos, caret.isSelectingBack());
                if (marker != null && caretPos == marker.getStart(wPDocument) && marker.getType() == 1) {
                    caret.setSelectingBack(false);
                }
                caret.setLockedPos(true);
                editor.getCaret().setRepaint(true);
                editor.getCaret().setAutoScroll(true);
                if (runChanged != 0 && editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
                    ((DocumentPane) editor).getImeHandler().reset();
                    ((DocumentPane) editor).getImeHandler().setRange(editor.getSelectionStart(), editor.getSelectionStart());
                }
                editor.setEditName("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            editor.beginEdit();
            editor.getCaret().setStart(wPDocument.getRunStart(blockStart - 1L));
            editor.getCaret().setEnd(wPDocument.getRunEnd(blockStart - 1L));
            if (EditorHelper.needsPanelRefresh(editor)) {
                TextPanelRefresher.refreshTextPanel(editor);
            }
            return;
        }
        int selectAll = 0;
        EditFlags.prepareDelete(wPDocument, blockStart);
        long selStart = editor.getSelectionStart();
        long selEnd = editor.getSelectionEnd();
        LayoutNode endTable = TableHelper.findTableContaining(wPDocument, selEnd - 1L);
        LayoutNode startTable = TableHelper.findTableContaining(wPDocument, selStart);
        int nested = 0;
        if (endTable != null && startTable != null && startTable.getOwnerId() != endTable.getOwnerId() && endTable.getStartOffset() <= selStart) {
            for (; startTable.getParent() != null; startTable = (LayoutNode) startTable.getParent()) {
                if (startTable.getParent() == endTable) {
                    nested = 1;
                    break;
                }
            }
        }
        if (!editor.isReadOnlyRange() && endTable != null && startTable != null && (startTable.getOwnerId() == endTable.getOwnerId() || nested != 0)) {
            boolean grouping = editor.getUndoManager().isGrouping();
            editor.getUndoManager().setGrouping(false);
            int action = BorderResolver.classifyEditAction(editor, (byte) 0);
            if (action == 2) {
                editor.getController().applyFormatA(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 2);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action == 3) {
                editor.getController().applyFormatB(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 3);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action == 4 || action == 5) {
                editor.getController().applyFormatC(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 4);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action != -1 && !TableHelper.isEmptyRange(selStart, selEnd, wPDocument)) {
                if (endTable.getLevel() == 1 && endTable.getSpanType() == 2) {
                    editor.getController().applyFormatC(editor);
                } else {
                    application.getCommands().doSpecial(6, 200, -1, editor);
                }
                return;
            }
            editor.getUndoManager().setGrouping(grouping);
        } else if (endTable != null && !TableHelper.isSameSpan(endTable, selStart, selEnd, wPDocument)) {
            return;
        }
        if (selStart == selEnd) {
            if (selectionRanges[2] < selectionRanges[3]) {
                editor.getCaret().setMark(selectionRanges[3]);
                selStart = selectionRanges[2];
                selEnd = selectionRanges[3];
            } else {
                editor.getCaret().setMark(selectionRanges[2]);
                selStart = selectionRanges[3];
                selEnd = selectionRanges[2];
            }
        }
        long lineEnd = SelectionUtil.findLineEnd(editor, selStart);
        ContentNode node = LayoutUtils.findNodeAt(editor, selStart, false);
        if (node != null && node.getKind() == 66 && selStart != node.getStart(wPDocument)) {
            long nodeStart = node.getStart(wPDocument);
            if (((CommentSorter) wPDocument.getHandler(3)).getObjectsInRange(nodeStart, selStart) != null) {
                selStart -= 1L;
            } else {
                lineEnd = node.getEnd(wPDocument);
            }
        }
        ShapeController activeController = (ShapeController) application.getActiveMediator();
        ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
        int jalsaLio = canvas != null && canvas.isJalsaLio() ? 1 : 0;
        boolean trackChanges = wPDocument.isTrackChanges();
        int inComment = commentSorter != null && commentSorter.isCommentAt(selStart) ? 1 : 0;
        // track changes are switched off while editing JalsaLio or comment text
        if (jalsaLio != 0 || inComment != 0) {
            wPDocument.setTrackChanges(false);
        }
        try {
            long sectionType = TextEditUtil.getTypeBits(selStart);
            if ((sectionType == 4611686018427387904L || sectionType == 3458764513820540928L) && selEnd > lineEnd) {
                EditFlags.setListRestart(sectionType == 3458764513820540928L);
            }
            AttributeSet2 paraStyle = null;
            AttributeSet2 nextStyle = null;
            AttributeSet2 resetStyle = null;
            long stylePos = -1L;
            TextRun startRun = wPDocument.getLeafElement(selStart);
            long runStart = startRun.getStart(wPDocument);
            long runEnd = startRun.getEnd(wPDocument);
            ArrayList controls = ContentControls.getControlsInRanges(wPDocument, selectionRanges);
            ArrayList pending = wPDocument.getPendingList();
            if (selStart == lineStart && selEnd == lineEnd && pending.size() > 0) {
                wPDocument.setHint("RemovebySelectAll", true);
            }
            if (selEnd == lineEnd) {
                if (selStart == lineStart && (selStart + 1L == selEnd || sectionType == 0L && pending.size() > 0) && jalsaLio == 0) {
                    selectAll = 1;
                }
                selEnd -= 1L;
                if (!wPDocument.isTrackChanges() && selStart <= wPDocument.getLeafElement(selEnd).getStart(wPDocument) && selStart != wPDocument.getParagraphAt(selStart).getStart(wPDocument) && selStart - 1L >= lineStart) {
                    long prevPos = selStart - 1L;
                    if (!TableHelper.isCellMerged(prevPos, wPDocument)) {
                        TextRun prevRun = wPDocument.getLeafElement(prevPos);
                        int order = cellFormat.getOrder(prevRun.getCellRef());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getCellRef().getRawAttributes(wPDocument));
                            if (selStart == wPDocument.getLeafElement(selEnd).getStart(wPDocument)) {
                                nextStyle = new AttributeSet2(wPDocument.getCell(prevPos).toArray(wPDocument));
                            }
                            int levelIndex = cellFormat.getStyleIndex(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setStyleIndex(resetStyle, levelIndex);
                            stylePos = selStart - 1L;
                        }
                    }
                }
                if (selEnd - 1L > lineStart && TableHelper.isCellMerged(selEnd - 1L, wPDocument)) {
                    selEnd += 1L;
                }
            } else if (selEnd - 1L > lineStart && selEnd == wPDocument.getLeafElement(selEnd - 1L).getEnd(wPDocument) && selStart != runStart && !TableHelper.hasTableAt(wPDocument, selEnd - 1L)
                    && selStart + 1L != selEnd) {
                if (startRun == wPDocument.getLeafElement(selEnd - 1L)) {
                    if (cellFormat.getListIndex(startRun.getCellRef()) >= 0) {
                        wPDocument.setParagraphAttributes(selEnd, 1L, startRun.getCellRef());
                    } else if (startRun.getFlags() != wPDocument.getLeafElement(selEnd).getFlags()) {
                        selEnd -= 1L;
                    }
                } else {
                    long prevPos = selStart - 1L;
                    if (!TableHelper.isCellMerged(prevPos, wPDocument)) {
                        TextRun prevRun = wPDocument.getLeafElement(prevPos);
                        int order = cellFormat.getOrder(prevRun.getCellRef());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getCellRef().getRawAttributes(wPDocument));
                            if (selStart == wPDocument.getLeafElement(selEnd).getStart(wPDocument)) {
                                nextStyle = new AttributeSet2(wPDocument.getCell(prevPos).toArray(wPDocument));
                            }
                            int levelIndex = cellFormat.getStyleIndex(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setStyleIndex(resetStyle, levelIndex);
                            stylePos = selStart - 1L;
                            if (selStart == runStart) {
                                selStart = prevPos;
                            }
                        }
                    }
                }
            } else if (selStart + 1L == selEnd) {
                if (selEnd == runEnd && selStart != runStart) {
                    int order = cellFormat.getOrder(startRun.getCellRef());
                    if (order != -48 && order != 1) {
                        paraStyle = new AttributeSet2(startRun.getCellRef().getRawAttributes(wPDocument));
                        int levelIndex = cellFormat.getStyleIndex(paraStyle);
                        resetStyle = new AttributeSet2();
                        cellFormat.setStyleIndex(resetStyle, levelIndex);
                        stylePos = selStart;
                    }
                }
            } else if (runStart < selStart && runEnd < selEnd) {
                int order = cellFormat.getOrder(startRun.getCellRef());
                if (order != -48 && order != 1) {
                    paraStyle = new AttributeSet2(startRun.getCellRef().getRawAttributes(wPDocument));
                    int levelIndex = cellFormat.getStyleIndex(paraStyle);
                    resetStyle = new AttributeSet2();
                    cellFormat.setStyleIndex(resetStyle, levelIndex);
                    stylePos = selStart;
                }
            }
            if (EditorHelper.isObjectEditType(editor.getEditorType())) {
                TextRun run = wPDocument.getLeafElement(selStart);
                if (run.getStart(wPDocument) == selStart && run.getEnd(wPDocument) > selEnd) {
                    TextRun cell = wPDocument.getCell(selStart);
                    CharStyle charStyle = new CharStyle();
                    cellFormat.fillFormat((CellRef) wPDocument, charStyle);
                    for (; selStart < selEnd && selStart < lineEnd && cellFormat.isBlockedNoneThird(cell.getCellRef(), charStyle, true); selStart = wPDocument.getRunEnd(selStart), cell = wPDocument.getCell(selStart)) {}
                }
            }
            if (editor.getEditState(selStart, selEnd - selStart) == 1) {
                return;
            }
            if (DocumentHelper2.isSupported(wPDocument)) {
                CharInfo field = ((FieldManager) wPDocument.getHandler(5)).fieldNear(selEnd - 1L, true);
                if (field != null && FieldFormat.isFieldChar(field) && FieldFormat.isFieldActive(editor)) {
                    if (field.getType() != 131) {
                        return;
                    }
                    if (selStart == field.getStart(wPDocument) && selEnd == field.getEnd(wPDocument)) {
                        AttributeSet2 attrs = new AttributeSet2();
                        if (editor != null) {
                            attrs = (AttributeSet2) editor.getInputAttributes();
                            if (cellFormat.getFlags16040(attrs) > 0) {
                                attrs = new AttributeSet2(SprmUtil.applySprm(attrs.getRawAttributes(wPDocument), 16040));
                            }
                        }
                        cellFormat.setFlagA(attrs, true);
                        long textStart = field.getContentStart(wPDocument);
                        editor.remove(textStart, editor.insertString(selEnd - 1L, "\u2002\u2002\u2002\u2002\u2002", attrs) - textStart, true, true, false);
                        int runIndex = wPDocument.getLayoutCache().insert(textStart, false);
                        ContentControls.refreshControl(wPDocument, textStart);
                        long newPos = wPDocument.getLayoutCache().getPosition(runIndex);
                        wPDocument.getLayoutCache().removeMark(runIndex);
                        ((FieldHandler) wPDocument.getHandler(24)).setHelpText(field, "\u2002\u2002\u2002\u2002\u2002");
                        editor.getCaret().setAutoScroll(false);
                        editor.getCaret().moveTo(newPos + "\u2002\u2002\u2002\u2002\u2002".length(), false);
                        editor.getCaret().setAutoScroll(true);
                        editor.setEditName("\u6e05\u9664");
                        return;
                    }
                }
            }
            TextRun firstRun = wPDocument.getLeafElement(selStart);
            if (firstRun != (selEnd == selStart ? firstRun : wPDocument.getLeafElement(selEnd - 1L)) || selStart == firstRun.getStart(wPDocument) && selEnd == firstRun.getEnd(wPDocument)) {
                runChanged = 1;
            }
            if (runChanged != 0 && selEnd - selStart == 1L) {
                LayoutNode beforeTable = TableHelper.findTableContaining(wPDocument, selStart - 1L);
                LayoutNode afterTable = TableHelper.findTableContaining(wPDocument, selEnd);
                if (beforeTable != null && afterTable != null && beforeTable != afterTable && beforeTable.getEndOffset() == selStart && afterTable.getStartOffset() == selEnd) {
                    return;
                }
            }
            boolean endRevised = wPDocument.isTrackChanges() ? EditorHelper.isInRevision(editor, selEnd > lineStart ? selEnd - 1L : selEnd) : false;
            boolean endInTable = TableHelper.hasTableAt(wPDocument, selEnd);
            boolean keepControl = false;
            SdtController sdtController = ContentControls.getFormStore(wPDocument);
            if (SelectionUtil.isSpecialDoc(wPDocument.getDocType()) && sdtController != null) {
                ShapeElement control = sdtController.getControlAt(selStart, true);
                if (control != null) {
                    long controlStart = control.getSizeAttr(wPDocument);
                    long controlEnd = control.getPosAttr(wPDocument);
                    if (selStart == controlStart && selEnd < controlEnd) {
                        keepControl = true;
                    }
                    if (!keepControl && control.getType() == 9 && selStart == controlStart + 1L) {
                        keepControl = true;
                    }
                }
            }
            int caretRun = wPDocument.getLayoutCache().insert(selStart, keepControl);
            int startRunIndex = wPDocument.getLayoutCache().insert(selStart, false);
            int endRunIndex = wPDocument.getLayoutCache().insert(selEnd, true);
            int trackStartRun = 0;
            int trackEndRun = 0;
            if (wPDocument.isTrackChanges() && wPDocument instanceof WpDocument) {
                trackStartRun = wPDocument.getLayoutCache().insert(selStart, true);
                trackEndRun = wPDocument.getLayoutCache().insert(selEnd == lineEnd ? selEnd - 1L : selEnd, true);
            }
            ClipItem clipItem = ((EditController) editor.getController()).captureClipItem(wPDocument, selStart, null);
            int endsWithBreak = wPDocument.getCharAt(selEnd - 1L) != '\n' && wPDocument.getCharAt(selEnd - 1L) != '\u000b' ? 0 : 1;
            if (commentSorter != null) {
                ISolidObject[] endComments = commentSorter.getObjectsInRange(selEnd - 1L, selEnd);
                if (endComments != null && endComments.length == 1) {
                    ISolidObject comment = endComments[0];
                    long commentStart = wPDocument.getPosition(comment.getWpCommentStart());
                    long commentEnd = wPDocument.getPosition(comment.getWpCommentEnd());
                    if (selStart >= commentStart && selEnd <= commentEnd) {
                        while (wPDocument.getCharAt(commentStart) == '\u0007' && commentStart < commentEnd) {
                            commentStart += 1L;
                            if (commentStart == commentEnd) {
                                selStart = Math.max(commentEnd, selEnd);
                            }
                        }
                    }
                }
            }
            boolean[] layoutBefore = jalsaLio != 0 ? LayoutRules.getNodeFlags(editor, activeController, (JalsaLioShape) canvas, null) : null;
            if (jalsaLio != 0 && canvas.getJalsaLio_Type() == 7 && editor.getSelectionEnd() != lineEnd) {
                TextRun firstPara = wPDocument.getParagraph(editor.getSelectionStart(), 0);
                if (selStart == firstPara.getStart(wPDocument) && selEnd == firstPara.getEnd(wPDocument)) {
                    selEnd -= 1L;
                }
            }
            AttributeSet2 jalsaLioStyle = null;
            TextRun endRun = wPDocument.getLeafElement(selEnd);
            ShapeController controller2 = (ShapeController) application.getActiveMediator();
            ISolidObject[] selectedShapes = controller2.getSelectedObjects();
            if (selectedShapes != null && selectedShapes.length == 1 && selectedShapes[0].isGroup()) {
                selectedShapes = selectedShapes[0].getSelectedObjects();
            }
            if (selectedShapes != null && selectedShapes.length == 1 && selectedShapes[0].isJalsaLio() && endRun != startRun) {
                jalsaLioStyle = new AttributeSet2(firstRun.getCellRef().getRawAttributes(wPDocument));
            }
            long firstStart = firstRun.getStart(wPDocument);
            long firstEnd = firstRun.getEnd(wPDocument);
            TextRun lastRun = wPDocument.getLeafElement(selEnd - 1L);
            TextRun followingRun = endRun;
            int joinsNext = lastRun != null
                    && (followingRun != null && lastRun.getEnd(wPDocument) == selEnd && cellFormat.getListIndex(followingRun) >= 0 || lastRun.getStart(wPDocument) == firstEnd && firstEnd - selStart == 1L) ? 1 : 0;
            int inLink = 0;
            long linkEnd = RunBounds.findRunEnd(editor, selStart);
            long linkStart = RunBounds.findRunStart(editor, selStart);
            if (selectionRanges[0] == 1L && firstStart != selStart && firstEnd < selEnd && !wPDocument.isTrackChanges() && joinsNext == 0 && !SelectionUtil.isCellStart(editor, selStart) && jalsaLio == 0) {
                long tail = firstEnd - selStart;
                if (selStart <= linkStart && firstEnd < linkEnd && selEnd >= linkEnd) {
                    AttributeSet2 plainStyle = new AttributeSet2(firstRun.getCellRef().getRawAttributes(wPDocument));
                    cellFormat.setImageStyle(plainStyle, null);
                    wPDocument.setParagraphAttributes(selStart, selEnd - selStart, plainStyle);
                }
                boolean formMode = EditFlags.isFormMode(application);
                SdtController sdtController2 = ContentControls.getFormStore(wPDocument);
                ShapeElement control2 = sdtController2 == null ? null : sdtController2.getControlAt(selStart, false);
                if (control2 != null && !formMode && control2.isFlag2() || TableHelper.hasTableAt(wPDocument, firstEnd)) {
                    editor.remove(selStart, selEnd - selStart, true, true, false);
                } else {
                    if (wPDocument.hasHandler(0)) {
                        ((MarkManager) wPDocument.getHandler(0)).removeMarksInRangeWith(firstEnd - 1L, 0L, wPDocument, true);
                    }
                    editor.remove(selStart, firstEnd - selStart - 1L, true, false, false);
                    editor.remove(selStart + 1L, selEnd - selStart - tail, true, true, false);
                }
            } else {
                if (linkStart <= selStart && linkEnd > selEnd) {
                    inLink = 1;
                }
                Anchor anchor = LayoutUtils.getFirstAt((DocumentPane) editor, selStart);
                List startItems = PageLayout3.getInstance().collectItemsAt(anchor, selStart, wPDocument, true);
                List endItems = PageLayout3.getInstance().collectItemsAt(anchor, selEnd - 1L, wPDocument, true);
                if ((startItems != null && !startItems.isEmpty() && startItems.equals(endItems) ? 1 : 0) != 0) {
                    wPDocument.getLayoutCache().removeMark(trackStartRun);
                    wPDocument.getLayoutCache().removeMark(trackEndRun);
                    wPDocument.getLayoutCache().removeMark(caretRun);
                    wPDocument.getLayoutCache().removeMark(startRunIndex);
                    wPDocument.getLayoutCache().removeMark(endRunIndex);
                    return;
                }
                editor.remove(selStart, selEnd - selStart, true, true, false);
            }
            if (clipItem != null && LinkFinder.findLinkStart(editor, selStart) < 0L) {
                wPDocument.putClipItem(selStart, clipItem);
            }
            ContentControls.refreshControl(wPDocument, selStart);
            long newPos = wPDocument.getLayoutCache().getPosition(caretRun);
            wPDocument.getLayoutCache().removeMark(caretRun);
            if (paraStyle != null && resetStyle != null && stylePos != -1L) {
                short[] clear = new short[3];
                clear[0] = -9;
                AttributeSet2 clearStyle = new AttributeSet2(clear);
                if (range != null && wPDocument.isTrackChanges() && !endInTable && !endRevised) {
                    stylePos = range[range.length - 1] - 1L;
                }
                long insertPos = wPDocument.isTrackChanges() && !endRevised ? stylePos + 1L : stylePos;
                wPDocument.setParagraphAttributes(insertPos, 1L, clearStyle);
                wPDocument.setParagraphAttributes(insertPos, 1L, resetStyle);
                wPDocument.setParagraphAttributes(insertPos, 1L, paraStyle);
                TextRun styleRun = wPDocument.getLeafElement(stylePos);
                if (nextStyle != null && styleRun != null) {
                    long styleEnd = styleRun.getEnd(wPDocument);
                    wPDocument.setParagraphAttributes(styleEnd - 1L, 1L, clearStyle);
                    wPDocument.setParagraphAttributes(styleEnd - 1L, 1L, nextStyle);
                }
            } else if (jalsaLioStyle != null) {
                short[] clear = new short[3];
                clear[0] = -9;
                wPDocument.setParagraphAttributes(newPos, 1L, new AttributeSet2(clear));
                wPDocument.setParagraphAttributes(newPos, 1L, jalsaLioStyle);
            }
            ShapeSnapshot snapshot = null;
            if (jalsaLio != 0) {
                ShapeView view = controller2.getView(editor);
                if ((view != null && view.isEditing() ? 1 : 0) != 0) {
                    ISolidObject editObject = view.getEditObject();
                    snapshot = new ShapeSnapshot(controller2, new ISolidObject[]{editObject}, 10, true);
                }
            }
            if (jalsaLio != 0) {
                boolean[] layoutAfter = LayoutRules.getNodeFlags(editor, activeController, (JalsaLioShape) canvas, null);
                if (layoutBefore != null && layoutAfter != null && !layoutBefore[0] && layoutBefore[1] && layoutAfter[0] && !layoutAfter[1]) {
                    LayoutRules.refreshNodeTextAttr(editor, activeController, (JalsaLioShape) canvas, null);
                }
                LayoutRules.layoutNodeShape(editor, activeController, (JalsaLioShape) canvas, null);
                JalsaLioUtil.fitSelection(application, false);
            }
            if (snapshot != null) {
                wPDocument.fireCommand(snapshot);
            }
            CommandRunner.fireEvent(application, 12, null);
            ContentControls.reinsertControls(editor, controls);
            RangeEdgeUtil.fixRangeEdges(editor, startRunIndex, endRunIndex);
            wPDocument.getLayoutCache().removeMark(startRunIndex);
            wPDocument.getLayoutCache().removeMark(endRunIndex);
            editor.beginEdit();
            int styledNear = 0;
            if (RangeEdgeUtil.hasStyledItemAt(wPDocument, newPos + 1L) || caretStart > 2L && RangeEdgeUtil.hasStyledItemAt(wPDocument, newPos - 2L)) {
                styledNear = 1;
            }
            editor.getCaret().setRepaint(false);
            if (TableHelper.hasTableAt(wPDocument, newPos)) {
                if (wPDocument.isTrackChanges()) {
                    if (endInTable) {
                        if (trackStartRun != 0 && trackEndRun != 0) {
                            editor.getCaret().setStart(((WpDocument) wPDocument).getLayoutCache().getPosition(trackStartRun));
                        }
                    } else if (trackStartRun != 0 && trackEndRun != 0) {
                        editor.getCaret().setStart(((WpDocument) wPDocument).getLayoutCache().getPosition(trackEndRun));
                    }
                } else {
                    editor.getCaret().moveTo(newPos, false);
                }
            } else if (wPDocument.isTrackChanges() && !endRevised && application.getOptions().isCaretKeptOnDelete()) {
                if (deselectSecond != 0) {
                    shapeMediator.deSelect(selectedObjects[1]);
                    editor.getCaret().moveTo(caretStart, false);
                } else if (wPDocument.isTrackChanges()) {
                    editor.getCaret().setStart(newPos);
                }
            } else if (SelectionUtil.isAtFormatBoundary(LayoutUtils.findAt(editor, newPos, false), wPDocument, newPos)) {
                if (!editor.getCaret().isVisibleFlag()) {
                    editor.getCaret().setVisibleFlag(true);
                }
                if (inLink != 0) {
                    editor.getCaret().setMovable(false);
                }
                editor.getCaret().placeDot(newPos, false);
                if (inLink != 0) {
                    editor.getCaret().setMovable(true);
                }
            } else if (styledNear != 0) {
                editor.getCaret().placeDot(newPos, false);
            } else {
                editor.getCaret().placeDot(newPos, true);
            }
            wPDocument.getLayoutCache().removeMark(trackStartRun);
            wPDocument.getLayoutCache().removeMark(trackEndRun);
            editor.getCaret().setRepaint(true);
            long caretNow = editor.getCaret().getStart();
            int viewMode = editor.getViewMode();
            if (selectAll != 0 && trackStartRun == 0) {
                if (viewMode != 1) {
                    if (sectionType != 1152921504606846976L && sectionType != 2305843009213693952L && sectionType != 5764607523034234880L) {
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        int formatId = cellFormat.getFormatId(wPDocument.getLeafElement(caretNow).toArray(wPDocument));
                        wPDocument.setParagraphAttributes(caretNow, 1L, clearStyle);
                        wPDocument.setParagraphAttributes(caretNow, 1L, clearStyle);
                        if (sectionType == 3458764513820540928L || sectionType == 4611686018427387904L) {
                            AttributeSet2 formatStyle = new AttributeSet2();
                            cellFormat.setFormatId(formatStyle, 0);
                            wPDocument.setParagraphAttributes(caretNow, 1L, formatStyle);
                        }
                        if (formatId != 0) {
                            AttributeSet2 formatStyle = new AttributeSet2();
                            cellFormat.setFormatId(formatStyle, formatId);
                            wPDocument.setParagraphAttributes(caretNow, 1L, formatStyle);
                        }
                    }
                } else {
                    int levelIndex = cellFormat.getAttr307Index(wPDocument.getLeafElement(caretNow).getCachedAttr());
                    short[] clear = new short[3];
                    clear[0] = -9;
                    AttributeSet2 clearStyle = new AttributeSet2(clear);
                    wPDocument.setParagraphAttributes(caretNow, 1L, clearStyle);
                    wPDocument.setParagraphAttributes(caretNow, 1L, clearStyle);
                    if (levelIndex != 0) {
                        AttributeSet2 levelStyle = new AttributeSet2();
                        cellFormat.setStyleIndex(levelStyle, 1);
                        wPDocument.setParagraphAttributes(caretNow, 1L, levelStyle);
                    }
                }
            }
        } finally {
            if (jalsaLio != 0 || inComment != 0) {
                wPDocument.setTrackChanges(trackChanges);
            }
        }
        wPDocument.setHint("RemovebySelectAll", null);
        if (runChanged != 0 && editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
            ((DocumentPane) editor).getImeHandler().reset();
            ((DocumentPane) editor).getImeHandler().setRange(editor.getSelectionStart(), editor.getSelectionStart());
        }
        editor.setEditName("\u6e05\u9664");
        if (EditorHelper.needsPanelRefresh(editor)) {
            TextPanelRefresher.refreshTextPanel(editor);
        }
    }

	public static boolean applyAutoFormat(TextEditor editor, long pos, long keyCode, boolean showStatus) {
		// A locked view refuses every change before anything is read or written.
		if (editor.getModel().getEditorView().getSettings().isLocked()) {
			return false;
		}

		DocumentModel model = editor.getModel();
		CellFormat cellFormat = model.getEditor();
		CellRef cellRef = model.getLeafElement(pos).getCellRef();
		AttributeSet2 attrSet = new AttributeSet2();

		// Mode 16 bypasses the format-id switch entirely and returns false.
		if (editor.getMode() != 16) {
			ISolidObject object = ((CommentSorter) editor.getModel().getHandler(3)).findEditingObject(editor);
			// Only format ids 1, 2 and 4 are rewritten: 1 and 4 become 0 or 3 depending on the
			// key, 2 always becomes 1, and any other id is left as is.
			int forma = cellFormat.getFormatId(cellRef);
			if (object != null) {
				if (forma == 1 || forma == 4) {
					cellFormat.setFormatId(attrSet, 0);
					// Every change is applied to a one-character range starting at pos.
					model.applyAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.setEditName("自动套用格式");
					}
					return true;
				} else if (forma == 2) {
					cellFormat.setFormatId(attrSet, 1);
					model.applyAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.setEditName("自动套用格式");
					}
					return true;
				}
			} else {
				// With no editing object, only these six key codes switch the format; any other
				// key leaves it unchanged and returns false here.
				if (keyCode == 0L || keyCode == 1152921504606846976L || keyCode == 5764607523034234880L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 3);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					}
				} else if (keyCode == 3458764513820540928L || keyCode == 4611686018427387904L
						|| keyCode == 2305843009213693952L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 0);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean applyAutoFormatAdvanced(TextEditor editor, long pos, long keyCode, boolean showStatus) {
		if (editor.getModel().getEditorView().getSettings().isLocked()) {
			return false;
		}

		DocumentModel model = editor.getModel();
		CellFormat cellFormat = model.getEditor();
		CellRef cellRef = model.getLeafElement(pos).getCellRef();
		int indent = cellFormat.getDirection(cellRef);
		float space = cellFormat.getMeasure(cellRef);
		AttributeSet2 attrSet = new AttributeSet2();

		// Mode 16 skips the format-id switch and goes directly to the indent logic.
		if (editor.getMode() != 16) {
			ISolidObject object = ((CommentSorter) editor.getModel().getHandler(3)).findEditingObject(editor);
			int forma = cellFormat.getFormatId(cellRef);
			if (object != null) {
				if (forma == 1 || forma == 4) {
					cellFormat.setFormatId(attrSet, 0);
					model.applyAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.setEditName("自动套用格式");
					}
					return true;
				} else if (forma == 2) {
					cellFormat.setFormatId(attrSet, 1);
					model.applyAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.setEditName("自动套用格式");
					}
					return true;
				}
			} else {
				// Only these six key codes switch the format; any other key skips straight to the
				// indent handling below.
				if (keyCode == 0L || keyCode == 1152921504606846976L || keyCode == 5764607523034234880L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 3);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					}
				} else if (keyCode == 3458764513820540928L || keyCode == 4611686018427387904L
						|| keyCode == 2305843009213693952L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 0);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.applyAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.setEditName("自动套用格式");
						}
						return true;
					}
				}
			}
		}

		boolean isWideIndent = false;
		boolean isDefaultIndent = false;
		ShapeNode tableObject = TableHelper.getTableAt(pos, model);
		if (tableObject != null) {
			PageLayout layout = tableObject.getCellAtOffset(pos, model);
			if (layout != null) {
				byte rowCount = layout.getRange().getRowCount();
				// Row counts 0 and 4 never set the default indent and count as wide only at zero
				// spacing. Any other row count uses the 6.0 spacing as its wide value.
				if (rowCount != 0 && rowCount != 4) {
					isDefaultIndent = true;
					if (space == 6.0f) {
						isWideIndent = true;
					}
				} else if (space == 0.0f) {
					isWideIndent = true;
				}
			}
		} else {
			if (space == 0.0f) {
				isWideIndent = true;
			}

			// The pos > 0 check keeps the lookup from reading before the start of the model. A
			// preceding '\017' character forces the wide case even when spacing is non-zero.
			if (pos > 0L && model.getCharAt(pos - 1L) == '\017') {
				isWideIndent = true;
			}
		}

		// This is the only path that returns false after the lock check, and nothing has been
		// written at that point.
		if (indent == 0 && isWideIndent) {
			return false;
		}

		LayoutNode layout = LayoutUtils.findLayoutAt(editor, pos, editor.getCaret().getStart());
		// If the layout at the caret belongs to this cell, direction and signed measure are
		// cleared and the measure is reset to 6.0 or 0.0 whatever the indent was.
		if (layout != null && layout.getLayoutOf(model) == model.getLeafElement(pos).getIndexIn(model)) {
			cellFormat.setDirection(attrSet, 0);
			cellFormat.setSignedMeasure(attrSet, 0.0f);
			cellFormat.setLeftIndent(attrSet, isDefaultIndent ? 6.0f : 0.0f);
			model.applyAttributes(pos, 1L, attrSet);
			if (showStatus) {
				editor.setEditName("自动套用格式");
			}
			return true;
		} else {
			// A non-zero indent is cleared but keeps the current spacing. A zero indent only has
			// its measure reset.
			if (indent != 0) {
				cellFormat.setDirection(attrSet, 0);
				cellFormat.setSignedMeasure(attrSet, 0.0f);
				cellFormat.setLeftIndent(attrSet, space);
			} else {
				cellFormat.setLeftIndent(attrSet, isDefaultIndent ? 6.0f : 0.0f);
			}

			model.applyAttributes(pos, 1L, attrSet);
			if (showStatus) {
				editor.setEditName("自动套用格式");
			}
			return true;
		}
	}

	protected void focusNextShape(TextEditor editor, IShapeMediator model) {
		// Passing true moves focus forward, and the step is logged only when input is allowed.
		model.focusNext(true);
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logNext(editor);
		}
	}

	protected void focusPreviousShape(TextEditor editor, IShapeMediator model) {
		// Passing false moves focus backward.
		model.focusNext(false);
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logPrevious(editor);
		}
	}

    protected void handleTabKey(TextEditor view) {
        if (TableEditUtil.isEditing(view)) {
            ActionTarget.handleTableTab(view, true);
            return;
        }
        if (view instanceof DocumentPane && !LockedTextHelper.canEditHere((DocumentPane) view)) {
            return;
        }
        view.finishComposition();
        view.clearStatus();
        if (ActionTarget.isTabInsertMode(view.getEditorType())) {
            SelectionUtil.insertText("\t", view, true);
            view.endEdit("插入制表符");
            return;
        }
        DocumentModel doc = view.getDocument();
        CellFormat pa = doc.getEditor();
        // In outline view, outside a table, Tab lowers the outline level.
        if (view.getViewMode() == 1
                && (!TableHelper.hasTableAt(doc, view.getSelectionStart()) || !TableHelper.hasTableAt(doc, view.getSelectionEnd()))
                && pa.getLayoutKind((CellRef) doc) != 6) {
            RangeOps.applyLevelToRanges(view, view.getSelectionRanges(), 1, false, false);
            view.refresh();
            view.endEdit("降低大纲级别");
            if (EditorHelper.isInputAllowed(view)) {
                ActionLogger.logAction(view);
            }
            return;
        }
        IShapeMediator shape = view.getShapeMediator();
        ISolidObject[] shapes = shape == null ? null : shape.getSelectedObjects();
        if (shapes != null && !shape.getView().isEditing() && this.acceptsObject(shapes[0])) {
            this.focusNextShape(view, shape);
            return;
        }
        if (shapes != null && shapes[0].isChartType()) {
            boolean f = false;
            if (this.application.getAppType() == 1 && view instanceof DocumentPane) {
                f = ActionTarget.getObjectKind(doc.getObjectTable().getObject(shapes[0].getPositionID())) == 5;
            }
            if (f) {
                ChartUtils.openChartEditor(shape, this.application);
            }
        }
        ShapeController control = (ShapeController) this.application.getActiveController();
        ISolidObject cur = control == null ? null : control.getCurrentCanvas();
        boolean smart = cur != null && cur.isJalsaLio();
        boolean forceBypass = doc.isEventsEnabled();
        if (smart) {
            doc.setEventsEnabled(false);
        }
        try {
            long start = view.getSelectionStart();
            long end = view.getSelectionEnd();
            int attrFlags = view.getEditorType();
            boolean forceTab = false;
            if (smart && start != end) {
                if (start != end) {
                    forceTab = true;
                } else if (pa.getListIndex(doc.getParagraphElement(start)) < 0) {
                    forceTab = true;
                }
            }
            if (!EditorHelper.isTextEditType(attrFlags) && attrFlags != 12 && attrFlags != 14 || forceTab) {
                SelectionUtil.insertText("\t", view, true);
                if (smart) {
                    JalsaLioRefresher.refresh(this.application, true);
                }
                view.endEdit("插入制表符");
                if (EditorHelper.isInputAllowed(view)) {
                    ActionLogger.logAction(view);
                }
                return;
            }
            long[] extents = view.getCaret().getSelectionRanges2();
            if (extents == null) {
                if (BorderResolver.hasEditableCell(doc, start)) {
                    ShapeNode table = TableHelper.getTableAt(start, doc);
                    this.moveSelectionDown(view, table, table.getCellAtOffset(start, doc));
                    return;
                }
            } else {
                switch (BorderResolver.classifyRange(doc, extents[0], extents[1])) {
                    case 0:
                    case 1: {
                        view.getCaret().setPosition(extents[0]);
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    case 2: {
                        ShapeNode table = TableHelper.getTableAt(extents[0], doc);
                        PageLayout entry = table.getCellAtOffset(extents[0], doc);
                        if (extents.length == 2 && entry.getEndOffset() >= extents[1]) {
                            this.moveSelectionDown(view, table, entry);
                            return;
                        }
                        view.getCaret().setPosition(entry.getStartOffset());
                        view.getCaret().moveDot(entry.getEndOffset() - 1L);
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    default:
                        break;
                }
            }
            if (EntryIndex.isAutoFormatEnabled(this.application) && EntryIndex.isTabIndentEnabled(this.application)) {
                boolean enter = true;
                LayoutNode cursorNode = LayoutUtils.findAt(view, start, false);
                if (cursorNode != null) {
                    char ch = doc.getCharAt(cursorNode.getStartOffset(doc));
                    if (ch == '\n' || ch == '\r' || ch == '\u000b' || ch == '\t') {
                        enter = false;
                    }
                }
                FtRangeAttr range = doc.getParagraphElement(start);
                CellRef ca = range.getCellRef();
                float dpFactor = FlagUtil.getCharUnitWidth(doc, start);
                if (this.isRangeAligned(view, start)) {
                    if (smart) {
                        ISolidObject[] childRects = cur.getSelectedObjects();
                        JalsaLioShape shape1 = (JalsaLioShape) cur;
                        boolean enableIndent = JalsaLioLayout2.canIncreaseLevel(shape1, control, childRects, false);
                        int level = pa.getListIndex(ca);
                        if (enableIndent && level >= 0) {
                            CommandRunner.getInstance(this.application).increaseLevel(control, shape1, childRects, false);
                            view.endEdit("增加缩进");
                            view.refresh();
                        } else {
                            SelectionUtil.insertText("\t", view, true);
                            CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                            view.endEdit("插入制表符");
                        }
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (ListNumbering.changeSelectionLevel(view, false)) {
                        view.endEdit("增加缩进");
                        view.refresh();
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (!enter) {
                        SelectionUtil.insertText("\t", view, true);
                        if (cur != null && cur.isJalsaLio()) {
                            CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                        }
                        view.endEdit("插入制表符");
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (start == range.getEndOffset(doc) - 1L) {
                        SelectionUtil.insertText("\t", view, true);
                        view.endEdit("插入制表符");
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (start != end) {
                        long rigthPos = LayoutUtils.getNodeEndOffset(view, start, false);
                        long lineEnd = doc.getParagraphElement(start).getEndOffset(doc);
                        boolean selLeft = end == lineEnd || end == lineEnd - 1L;
                        if (end < rigthPos && !selLeft) {
                            view.select(start, end - start);
                            view.getCaret().setPosition(start);
                            short[] tabs = pa.getTabs(ca);
                            if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                                SelectionUtil.insertText("\t", view, true);
                                view.endEdit("插入制表符");
                                if (EditorHelper.isInputAllowed(view)) {
                                    ActionLogger.logAction(view);
                                }
                                return;
                            }
                            int indentFlag = pa.getSpecialIndentType(ca);
                            float fIndention = pa.getIndentAmount(ca);
                            if (pa.isIndentFlagged(ca)) {
                                fIndention *= dpFactor;
                            }
                            float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                            AttributeSet2 change = new AttributeSet2();
                            if (indentFlag == 0) {
                                if (smart) {
                                    SelectionUtil.insertText("\t", view, true);
                                    CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                                    view.endEdit("插入制表符");
                                    return;
                                }
                                float fixpos = pa.getMeasure(ca);
                                float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                                float marginpos = pa.getRightIndent(ca);
                                if (pa.isRightIndentInChars(ca)) {
                                    marginpos *= dpFactor;
                                }
                                float freeSpace = computeFreeSpace(view, start, marginpos);
                                if (strate < freeSpace) {
                                    pa.setSpecialIndentType(change, 1);
                                    pa.setSpecialIndent(change, strate - fixpos + fIndention);
                                }
                            } else if (indentFlag == 1) {
                                float fixpos = pa.getMeasure(ca);
                                if (pa.hasFlagBit(ca)) {
                                    fixpos *= dpFactor;
                                }
                                float marginpos = pa.getRightIndent(ca);
                                if (pa.isRightIndentInChars(ca)) {
                                    marginpos *= dpFactor;
                                }
                                if (isMultiple(fixpos + fIndention, defaultTab)) {
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float moveto = strate - fixpos;
                                    if (fixpos + fIndention + moveto > freeSpace) {
                                        if (strate < fixpos + fIndention) {
                                            pa.setLeftIndent(change, strate);
                                            pa.setSpecialIndent(change, fIndention - moveto);
                                        }
                                    } else {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else if (sameGridCell(fixpos, fixpos + fIndention, defaultTab)) {
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                                    if (strate < freeSpace) {
                                        pa.setSpecialIndentType(change, 1);
                                        pa.setSpecialIndent(change, fIndention + strate - fixpos - fIndention);
                                    }
                                } else {
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float moveto = strate - fixpos;
                                    if (fixpos + fIndention + moveto > freeSpace) {
                                        if (strate < fixpos + fIndention) {
                                            pa.setLeftIndent(change, strate);
                                            pa.setSpecialIndent(change, fIndention - moveto);
                                        }
                                    } else {
                                        pa.setLeftIndent(change, strate);
                                    }
                                }
                            } else {
                                float fixpos = pa.getMeasure(ca);
                                if (pa.hasFlagBit(ca)) {
                                    fixpos *= dpFactor;
                                }
                                if (spansSameGrid(fixpos, fixpos + fIndention, defaultTab)) {
                                    pa.setSpecialIndentType(change, 0);
                                    pa.setSpecialIndent(change, 0.0f);
                                    pa.setLeftIndent(change, fixpos + fIndention);
                                } else {
                                    pa.setSpecialIndentType(change, 2);
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                                    pa.setLeftIndent(change, strate);
                                }
                            }
                            setRelayoutFlag(false);
                            doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                            view.endEdit("自动套用格式");
                            view.refresh();
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        if (end != rigthPos && !selLeft) {
                            short[] tabs = pa.getTabs(ca);
                            if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                                SelectionUtil.insertText("\t", view, true);
                                view.endEdit("插入制表符");
                                if (EditorHelper.isInputAllowed(view)) {
                                    ActionLogger.logAction(view);
                                }
                                return;
                            }
                            float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                            AttributeSet2 change = new AttributeSet2();
                            long cur2 = view.getSelectionStart();
                            long endPos = view.getSelectionEnd();
                            long moveTo = DocumentViewUtils.getParagraphLimit(doc, cur2);
                            // Shift every selected paragraph to the next tab stop.
                            while (true) {
                                FtRangeAttr range1 = doc.getParagraphElement(cur2);
                                if (range1 == null) {
                                    break;
                                }
                                long lineStart = range1.getStartOffset(doc);
                                long paraEnd = range1.getEndOffset(doc);
                                float penstrate = pa.getMeasure(range1.getCellRef());
                                if (pa.hasFlagBit(ca)) {
                                    penstrate *= dpFactor;
                                }
                                int defIndentFlag = pa.getSpecialIndentType(ca);
                                if (defIndentFlag == 2) {
                                    float fIndention = pa.getIndentAmount(ca);
                                    if (pa.isIndentFlagged(ca)) {
                                        fIndention *= dpFactor;
                                    }
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float strateEnd = ceilToMultiple(penstrate + fIndention, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    if (strateEnd < computeFreeSpace(view, cur2, marginpos)) {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else if (defIndentFlag == 0) {
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    if (strate < computeFreeSpace(view, cur2, marginpos)) {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else {
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    float dismove = strate - penstrate;
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    float fIndention = pa.getIndentAmount(ca);
                                    if (pa.isIndentFlagged(ca)) {
                                        fIndention *= dpFactor;
                                    }
                                    float freeSpace = computeFreeSpace(view, cur2, marginpos);
                                    if (penstrate + fIndention + dismove < freeSpace) {
                                        pa.setLeftIndent(change, strate);
                                    } else if (strate < freeSpace) {
                                        pa.setLeftIndent(change, strate);
                                        pa.setSpecialIndentType(change, 1);
                                        pa.setSpecialIndent(change, fIndention - dismove);
                                    }
                                }
                                doc.setParagraphAttributes(lineStart, paraEnd - lineStart, change);
                                if (paraEnd >= endPos || paraEnd >= moveTo) {
                                    break;
                                }
                                cur2 = paraEnd;
                            }
                            setRelayoutFlag(false);
                            view.endEdit("自动套用格式");
                            view.refresh();
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        short[] tabs = pa.getTabs(ca);
                        if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                            SelectionUtil.insertText("\t", view, true);
                            long[] start_end = view.getSelectionRanges();
                            AttributeSet2 allItem = new AttributeSet2();
                            pa.setTabPositions(allItem, new float[]{Float.MIN_VALUE});
                            if (start_end != null) {
                                for (int i = 1; start_end != null && i <= start_end[0]; ++i) {
                                    long len = start_end[i * 2 + 1] - start_end[i * 2];
                                    long pos = len > 0L ? len : 1L;
                                    doc.setParagraphAttributes(start_end[i * 2], pos, allItem);
                                }
                            }
                            view.endEdit("插入制表符");
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        int defIndentFlag = pa.getSpecialIndentType(ca);
                        float fIndention = pa.getIndentAmount(ca);
                        if (pa.isIndentFlagged(ca)) {
                            fIndention *= dpFactor;
                        }
                        float fixpos = pa.getMeasure(ca);
                        if (pa.hasFlagBit(ca)) {
                            fixpos *= dpFactor;
                        }
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        float defaultTab2 = pa.getDefaultTabStop((CellRef) doc);
                        AttributeSet2 change = new AttributeSet2();
                        if (defIndentFlag == 0) {
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float strate = ceilToMultiple(fixpos, defaultTab2);
                            if (strate < freeSpace) {
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, strate - fixpos);
                            }
                        } else if (defIndentFlag == 1) {
                            float strate = ceilToMultiple(fixpos + fIndention, defaultTab2);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float dismove = strate - fixpos - fIndention;
                            if (strate < freeSpace) {
                                pa.setLeftIndent(change, strate - fIndention);
                            } else if (fIndention - dismove > 0.0f) {
                                pa.setLeftIndent(change, strate - fIndention);
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, fIndention - dismove);
                            }
                        } else {
                            float strate = ceilToMultiple(fixpos, defaultTab2);
                            if (strate < fixpos + fIndention) {
                                pa.setLeftIndent(change, strate);
                                pa.setSpecialIndentType(change, 2);
                                pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                            } else {
                                pa.setLeftIndent(change, fixpos + fIndention);
                                pa.setSpecialIndentType(change, 0);
                                pa.setSpecialIndent(change, 0.0f);
                            }
                        }
                        setRelayoutFlag(false);
                        doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                        view.endEdit("自动套用格式");
                        view.refresh();
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (EditorHelper.isProtected(doc)) {
                        return;
                    }
                    long li = start;
                    long lineEnd = range.getEndOffset(doc);
                    char c = doc.getCharAt(li);
                    boolean isNothing = true;
                    // Only break characters up to the paragraph end: a plain tab is inserted.
                    scan:
                    while (li < lineEnd - 1L) {
                        switch (c) {
                            case '\n':
                            case '\u000b':
                            case '\u000f':
                            case '\f':
                            case '\u000e':
                            case '\r': {
                                ++li;
                                c = doc.getCharAt(li);
                                continue scan;
                            }
                        }
                        isNothing = false;
                        break;
                    }
                    if (isNothing) {
                        SelectionUtil.insertText("\t", view, true);
                        view.endEdit("插入制表符");
                        return;
                    }
                    short[] tabs = pa.getTabs(ca);
                    if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                        SelectionUtil.insertText("\t", view, true);
                        view.endEdit("插入制表符");
                        return;
                    }
                    int indentFlag = pa.getSpecialIndentType(ca);
                    float fIndention = pa.getIndentAmount(ca);
                    if (pa.isIndentFlagged(ca)) {
                        fIndention *= dpFactor;
                    }
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    AttributeSet2 change = new AttributeSet2();
                    if (indentFlag == 0) {
                        if (smart) {
                            SelectionUtil.insertText("\t", view, true);
                            CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                            view.endEdit("插入制表符");
                            return;
                        }
                        float fixpos = pa.getMeasure(ca);
                        float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        float freeSpace = computeFreeSpace(view, start, marginpos);
                        if (strate < freeSpace) {
                            pa.setSpecialIndentType(change, 1);
                            pa.setSpecialIndent(change, strate - fixpos + fIndention);
                        }
                    } else if (indentFlag == 1) {
                        float fixpos = pa.getMeasure(ca);
                        if (pa.hasFlagBit(ca)) {
                            fixpos *= dpFactor;
                        }
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        if (isMultiple(fixpos + fIndention, defaultTab)) {
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float moveto = strate - fixpos;
                            if (fixpos + fIndention + moveto > freeSpace) {
                                if (strate < fixpos + fIndention) {
                                    pa.setLeftIndent(change, strate);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                }
                            } else {
                                pa.setLeftIndent(change, strate);
                            }
                        } else if (sameGridCell(fixpos, fixpos + fIndention, defaultTab)) {
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                            if (strate < freeSpace) {
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, fIndention + strate - fixpos - fIndention);
                            }
                        } else {
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float moveto = strate - fixpos;
                            if (fixpos + fIndention + moveto > freeSpace) {
                                if (strate < fixpos + fIndention) {
                                    pa.setLeftIndent(change, strate);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                }
                            } else {
                                pa.setLeftIndent(change, strate);
                            }
                        }
                    } else {
                        float fixpos = pa.getMeasure(ca);
                        if (pa.hasFlagBit(ca)) {
                            fixpos *= dpFactor;
                        }
                        if (spansSameGrid(fixpos, fixpos + fIndention, defaultTab)) {
                            pa.setSpecialIndentType(change, 0);
                            pa.setSpecialIndent(change, 0.0f);
                            pa.setLeftIndent(change, fixpos + fIndention);
                        } else {
                            pa.setSpecialIndentType(change, 2);
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                            pa.setLeftIndent(change, strate);
                        }
                    }
                    doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    setRelayoutFlag(false);
                    view.endEdit("自动套用格式");
                    view.refresh();
                    return;
                }
                if (!enter) {
                    SelectionUtil.insertText("\t", view, true);
                    CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                    view.endEdit("插入制表符");
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    return;
                }
                boolean backward = view.getCaret().isBack();
                LayoutNode row = LayoutUtils.findRow(view, start, backward);
                if (row == null) {
                    return;
                }
                boolean atRowStart = false;
                for (LayoutNode child = row.getFirstChild(); child != null; child = child.getNext()) {
                    if (child.getStartOffset(doc) == start && !backward) {
                        atRowStart = true;
                        break;
                    }
                }
                if (!atRowStart && !DocumentViewUtils.indentOnTab) {
                    short[] tabs = pa.getTabs(ca);
                    long lineStart = range.getStartOffset(doc);
                    long lineEnd = range.getEndOffset(doc);
                    long[] start_end = view.getSelectionRanges();
                    TocBuilder tocManager = (TocBuilder) doc.getHandler(14);
                    CharInfo oneTocEntry = tocManager.findEntry(lineStart, lineEnd);
                    AttributeSet2 change = new AttributeSet2();
                    pa.setTabPositions(change, new float[]{Float.MIN_VALUE});
                    if (start_end != null && start_end[0] == 1L && tabs != null && StyleUtil.countTabs(tabs) > 0 && oneTocEntry != null) {
                        long len = start_end[3] - start_end[2];
                        long pos = len > 0L ? len : 1L;
                        if (oneTocEntry.getStart(doc) < start_end[2] && lineEnd == start_end[3] + 2L) {
                            doc.setParagraphAttributes(start_end[2], pos, change);
                        }
                    }
                    SelectionUtil.insertText("\t", view, true);
                    CommandRunner.getInstance(this.application).invokeWithArgs(12, true);
                    view.endEdit("插入制表符");
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    return;
                }
                // 0: no selection, 1: within the line, 2: within the paragraph, 3: past the paragraph
                int selMode = 0;
                if (start != end) {
                    if (end > LayoutUtils.getNodeEndOffset(view, start, false)) {
                        if (end > doc.getParagraphElement(start).getEndOffset(doc)) {
                            selMode = 3;
                        } else {
                            selMode = 2;
                        }
                    } else {
                        selMode = 1;
                    }
                }
                if (selMode == 1) {
                    view.select(start, end - start);
                    shape.deSelectAll();
                }
                if (selMode == 3) {
                    AttributeSet2 change = new AttributeSet2();
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    long pos2 = view.getSelectionStart();
                    long endPos = view.getSelectionEnd();
                    long limit = DocumentViewUtils.getParagraphLimit(doc, pos2);
                    CellRef firstAttrs = doc.getParagraphElement(pos2).getCellRef();
                    float firstLeft = pa.getMeasure(firstAttrs);
                    if (pa.hasFlagBit(firstAttrs)) {
                        firstLeft *= dpFactor;
                    }
                    float moveto = ceilToMultiple(firstLeft, defaultTab) - firstLeft;
                    while (true) {
                        FtRangeAttr range2 = doc.getParagraphElement(pos2);
                        if (range2 != null) {
                            long lineStart = range2.getStartOffset(doc);
                            long paraEnd = range2.getEndOffset(doc);
                            CellRef attrs = range2.getCellRef();
                            int defIndentFlag = pa.getSpecialIndentType(attrs);
                            float left = pa.getMeasure(attrs);
                            if (pa.hasFlagBit(attrs)) {
                                left *= dpFactor;
                            }
                            float marginpos = pa.getRightIndent(attrs);
                            if (pa.isRightIndentInChars(attrs)) {
                                marginpos *= dpFactor;
                            }
                            if (defIndentFlag == 0) {
                                if (left + moveto < computeFreeSpace(view, lineStart, marginpos)) {
                                    pa.setLeftIndent(change, left + moveto);
                                }
                            } else {
                                float freeSpace = computeFreeSpace(view, lineStart, marginpos);
                                float fIndention = pa.getIndentAmount(attrs);
                                if (pa.isIndentFlagged(ca)) {
                                    fIndention *= dpFactor;
                                }
                                if (left + fIndention + moveto < freeSpace) {
                                    pa.setLeftIndent(change, left + moveto);
                                } else if (fIndention > moveto) {
                                    pa.setLeftIndent(change, left + moveto);
                                    pa.setSpecialIndentType(change, defIndentFlag);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                } else if (fIndention == moveto) {
                                    pa.setLeftIndent(change, left + moveto);
                                    pa.setSpecialIndentType(change, 0);
                                    pa.setSpecialIndent(change, 0.0f);
                                }
                            }
                            doc.setParagraphAttributes(lineStart, 1L, change);
                            if (paraEnd < endPos && paraEnd < limit) {
                                pos2 = paraEnd;
                                continue;
                            }
                        }
                        setRelayoutFlag(true);
                        break;
                    }
                } else if (!EditorHelper.isProtected(doc)) {
                    int indentFlag = pa.getSpecialIndentType(ca);
                    float fIndention = pa.getIndentAmount(ca);
                    if (pa.isIndentFlagged(ca)) {
                        fIndention *= dpFactor;
                    }
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    AttributeSet2 change = new AttributeSet2();
                    float fixpos = pa.getMeasure(ca);
                    if (pa.hasFlagBit(ca)) {
                        fixpos *= dpFactor;
                    }
                    float marginpos = pa.getRightIndent(ca);
                    if (pa.isRightIndentInChars(ca)) {
                        marginpos *= dpFactor;
                    }
                    if (indentFlag == 0) {
                        float freeSpace = computeFreeSpace(view, start, marginpos);
                        if (ceilToMultiple(fixpos, defaultTab) < freeSpace) {
                            pa.setLeftIndent(change, ceilToMultiple(fixpos, defaultTab));
                        }
                    } else {
                        float strate = ceilToMultiple(fixpos, defaultTab);
                        if (strate > fixpos + fIndention) {
                            pa.setLeftIndent(change, fixpos + fIndention);
                            pa.setSpecialIndentType(change, 0);
                            pa.setSpecialIndent(change, 0.0f);
                        } else {
                            pa.setLeftIndent(change, strate);
                            pa.setSpecialIndentType(change, indentFlag);
                            pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                        }
                    }
                    setRelayoutFlag(true);
                    doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                    view.refresh();
                    LayoutNode lineNode = LayoutUtils.findAt(view, view.getSelectionStart(), false);
                    view.getCaret().setPosition(lineNode.getStartOffset(doc));
                }
                CaretState caret = view.getCaret();
                if (selMode == 1) {
                    caret.setKeepSelection(true);
                    caret.setVisibleFlag(false);
                    view.refresh();
                    caret.resetSelection();
                    LayoutNode node = LayoutUtils.findRow(view, ((ParagraphElement) doc.getParagraphElement(start)).getStartOffset(doc), false).getFirstChild();
                    LayoutNode lNode = node.getNext();
                    if (lNode == null) {
                        lNode = node;
                    }
                    caret.moveTo(lNode.getStartOffset(doc), false);
                    caret.setVisibleFlag(true);
                    Rectangle cellRect = view.getEditorUI().modelToView(caret.getDot(), caret.isBack());
                    if (cellRect != null) {
                        caret.setPoint(new Point(cellRect.x, cellRect.y));
                    }
                }
                view.endEdit("自动套用格式");
                if (EditorHelper.isInputAllowed(view)) {
                    ActionLogger.logAction(view);
                }
                return;
            }
            SelectionUtil.insertText("\t", view, true);
            view.endEdit("插入制表符");
            if (EditorHelper.isInputAllowed(view)) {
                ActionLogger.logAction(view);
            }
            return;
        } finally {
            if (smart) {
                doc.setEventsEnabled(forceBypass);
            }
        }
    }

	public static String increaseIndent(TextEditor editor, long start, long end, boolean firstLineOnly) {
		// The range array has the form {1, 0, start, end}, with slots 2 and 3 holding the span.
		// performAction builds the same form when the editor has no selection array.
		long[] ranges = new long[4];
		ranges[0] = 1L;
		ranges[2] = start;
		ranges[3] = end;
		// false here and true in decreaseIndent select the direction. When the list numbering
		// consumes the key, the edit is closed and no paragraph measures change.
		if (ListNumbering.changeRangeLevel(editor, false, ranges)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logAction(editor);
			}
			return "增加缩进";
		}
		DocumentModel model = editor.getModel();
		TextRun run = model.getLeafElement(start);
		CellFormat format = model.getEditor();
		float scale = FlagUtil.getScale(model, start);
		CellRef cellRef = run.getCellRef();
		int direction = format.getDirection(cellRef);
		float measure = format.getIndentAmount(cellRef);
		if (format.isHidden(cellRef)) {
			measure *= scale;
		}
		float gap = format.getLineSpacing((CellRef) model);
		// A selection that runs past the current text run is indented run by run, up to the
		// selection end or the end of the cell. The single attr object is shared by every
		// iteration, so a value set for one run is applied again to later runs unless those runs
		// overwrite it.
		if (end > run.getEnd(model)) {
			// 选择超出当前文本段时逐段处理
			AttributeSet2 attr = new AttributeSet2();
			long current = start;
			long cellEnd = DocumentViewUtils.getEndPosition(model, start);
			float freeSpace = format.getRightIndent(cellRef);
			while (true) {
				TextRun tr = model.getLeafElement(current);
				if (tr == null) {
					break;
				}
				long s = tr.getStart(model);
				long e = tr.getEnd(model);
				float oldLeftIndentOfNext = format.getMeasure(tr.getCellRef());
				if (format.hasFlagBit(cellRef)) {
					oldLeftIndentOfNext *= scale;
				}
				// Each direction value (2, 0 or other) updates a different set of measure,
				// direction and signed measure attributes. A new value is written only when the
				// computed position stays below the free space left on the line.
				if (direction == 2) {
					if (format.isHidden(cellRef)) {
						measure *= scale;
					}
					float titleEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext + measure, gap);
					if (format.isRightIndentInChars(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, current, freeSpace)) {
						format.setLeftIndent(attr, titleEnd);
					}
				} else if (direction == 0) {
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					if (format.isRightIndentInChars(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, current, freeSpace)) {
						format.setLeftIndent(attr, contentEnd);
					}
				} else {
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					float delta = contentEnd - oldLeftIndentOfNext;
					if (format.isRightIndentInChars(cellRef)) {
						freeSpace *= scale;
					}
					if (format.isHidden(cellRef)) {
						measure *= scale;
					}
					float freeSpacePart = computeFreeSpace(editor, current, freeSpace);
					if (oldLeftIndentOfNext + measure + delta < freeSpacePart) {
						format.setLeftIndent(attr, contentEnd);
					} else if (contentEnd < freeSpacePart) {
						format.setLeftIndent(attr, contentEnd);
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, measure - delta);
					}
				}
	
				// Each run gets the attributes over its own span [s, e), not over the whole
				// selection.
				model.applyAttributes(s, e - s, attr);
				// The loop also stops when getRunAt returns null, so a range past the last run
				// ends cleanly.
				if (e >= end || e >= cellEnd) {
					break;
				}
				current = e;
			}
		} else {
			AttributeSet2 attr = new AttributeSet2();
			if (direction == 0) {
				if (firstLineOnly) {
					float lineIndent = format.getMeasure(cellRef);
					if (format.hasFlagBit(cellRef)) {
						lineIndent *= scale;
					}
					float freeSpace = format.getRightIndent(cellRef);
					if (format.isRightIndentInChars(cellRef)) {
						freeSpace *= scale;
					}
					if (direction == 0) {
						float dist = computeFreeSpace(editor, start, freeSpace);
						if (ceilToMultiple(lineIndent, gap) < dist) {
							format.setLeftIndent(attr, ceilToMultiple(lineIndent, gap));
						}
					} else {
						float final_position = ceilToMultiple(lineIndent, gap);
						float max_position = lineIndent + measure;
						// If rounding would pass the content end, the start is clamped to that end
						// and the signed measure is reset to 0.
						if (final_position > max_position) {
							format.setLeftIndent(attr, max_position);
							format.setDirection(attr, 0);
							format.setSignedMeasure(attr, 0F);
						} else {
							format.setLeftIndent(attr, final_position);
							format.setDirection(attr, direction);
							format.setSignedMeasure(attr, measure - (final_position - lineIndent));
						}
					}
				} else {
					float lineIndent = format.getMeasure(cellRef);
					float contentEnd = ceilToMultiple(lineIndent + measure, gap);
					float freeSpace = format.getRightIndent(cellRef);
					if (format.isRightIndentInChars(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, start, freeSpace)) {
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, contentEnd - lineIndent + measure);
					}
				}
			} else if (direction == 1) {
				float lineIndent = format.getMeasure(cellRef);
				if (format.hasFlagBit(cellRef)) {
					lineIndent *= scale;
				}
				float freeSpace = format.getRightIndent(cellRef);
				if (format.isRightIndentInChars(cellRef)) {
					freeSpace *= scale;
				}
				if (isMultiple(lineIndent + measure, gap)) {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float delta = contentEnd - lineIndent;
					if (lineIndent + measure + delta > freeSpacePart) {
						if (contentEnd < lineIndent + measure) {
							format.setLeftIndent(attr, contentEnd);
							format.setSignedMeasure(attr, measure - delta);
						}
					} else {
						format.setLeftIndent(attr, contentEnd);
					}
				} else if (sameGridCell(lineIndent, lineIndent + measure, gap)) {
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float contentEnd = ceilToMultiple(lineIndent + measure, gap);
					if (contentEnd < freeSpacePart) {
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, measure + contentEnd - lineIndent - measure);
					}
				} else {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float delta = contentEnd - lineIndent;
					if (lineIndent + measure + delta > freeSpacePart) {
						if (contentEnd < lineIndent + measure) {
							format.setLeftIndent(attr, contentEnd);
							format.setSignedMeasure(attr, measure - delta);
						}
					} else {
						format.setLeftIndent(attr, contentEnd);
					}
				}
			} else {
				float lineIndent = format.getMeasure(cellRef);
				if (format.hasFlagBit(cellRef)) {
					lineIndent *= scale;
				}
				// Here the start is either moved to the content end with direction 0, or snapped
				// up to the grid with direction 2. The signed measure loses whatever the start
				// gained.
				if (spansSameGrid(lineIndent, lineIndent + measure, gap)) {
					format.setSignedMeasure(attr, 0F);
					format.setDirection(attr, 0);
					format.setLeftIndent(attr, lineIndent + measure);
				} else {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					format.setSignedMeasure(attr, measure - (contentEnd - lineIndent));
					format.setDirection(attr, 2);
					format.setLeftIndent(attr, contentEnd);
				}
			}
			// For a caret with no selection, a length of 1 is used, so the attributes still land
			// on the paragraph under the caret.
			model.applyAttributes(start, end == start ? 1L : end - start, attr);
		}
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logAction(editor);
		}
		return "自动套用格式";
	}

	public static String decreaseIndent(TextEditor editor, long begin, long end) {
		long[] ranges = new long[4];
		ranges[0] = 1L;
		ranges[2] = begin;
		ranges[3] = end;
		if (ListNumbering.changeRangeLevel(editor, true, ranges)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logAction(editor);
			}
			return "减少缩进";
		}
		DocumentModel model = editor.getModel();
		// With a caret only and an aligned position, a grid round-up alone is enough. Nothing else
		// is touched.
		if (begin == end && isRangeAligned(editor, begin) && roundUpToGrid(model, begin)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
			return "自动套用格式";
		}
		// A selection that does not begin at the start of its run is left unchanged, and null is
		// returned.
		TextRun run = model.getLeafElement(begin);
		if (begin == run.getStart(model)) {
			if (end <= run.getEnd(model)) {
				if (roundUpToGrid(model, begin)) {
					editor.endEdit();
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return "自动套用格式";
				}
			} else if (alignRange(model, begin, end)) {
				editor.endEdit();
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return "自动套用格式";
			}
		}
		// null means no indent change was made. Callers must handle that case.
		return null;
	}

	protected void performAction(TextEditor editor) {
		// Inside a table, the key only marks the selection, and this happens before any edit is
		// begun.
		if (TableEditUtil.isInTable(editor)) {
			SelectionUtil.markSelection(editor, false);
			return;
		}
		if (editor instanceof DocumentPane) {
			if (!LockedTextHelper.canEditHere((DocumentPane) editor)) {
				return;
			}
		}

		// The edit is opened before any model change, so that endEdit can group the changes that
		// follow.
		editor.beginEdit();
		editor.refresh();

		DocumentModel model = editor.getModel();
		// View type 1 promotes outline levels instead of changing indents.
		if (editor.getViewType() == 1) {
			ParagraphUtil.applyLevelToRanges(editor, editor.getSelections(), 1, true, false);
			editor.endEdit();
			editor.setEditName("提升大纲级别");
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
			return;
		}

		IShapeMediator mediator = editor.getShapeMediator();
		ISolidObject[] selection = (mediator == null) ? null : mediator.getSelectedObjects();
		// Only selection[0] decides this. A non-null selection is assumed to have at least one
		// element.
		if (selection != null && !mediator.getView().isEditing() && isLayoutSelectable(selection[0])) {
			focusPreviousShape(editor, mediator);
			return;
		}
		
		long[] range = editor.getSelections();
		long pos = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		if (range == null) {
			range = new long[] {1L, 0L, pos, end};
		}
		long[] cursor = editor.getCaret().getSelectionRanges2();
		if (cursor == null) {
			if (ObjectHandler.isCursorObject(model, pos)) {
				ShapeNode node = ShapeLocator.getShapeNode(pos, model);
				PageLayout page = node.getCellAtOffset(pos, model);
				moveSelectionUp(editor, node, page);
				return;
			}
		} else {
			// States 0 and 1 collapse the caret to cursor[0]. State 2 either moves up out of the
			// shape or selects the page range. The end of that range is page end minus 1.
			int state = ObjectHandler.getCursorState(model, cursor[0], cursor[1]);
			switch (state) {
			case 0:
			case 1:
				editor.getCaret().setPosition(cursor[0]);
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			case 2: {
				ShapeNode node = ShapeLocator.getShapeNode(cursor[0], model);
				PageLayout page = node.getCellAtOffset(cursor[0], model);
				// A two-element cursor that already ends inside the page moves the selection up
				// instead of reselecting the page.
				if (cursor.length == 2 && page.getEndPos() >= cursor[1]) {
					moveSelectionUp(editor, node, page);
					return;
				}
				editor.getCaret().setPosition(page.getStartPos());
				editor.getCaret().setEnd(page.getEndPos() - 1L);
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			default:
				break;
			}
		}
		
		ShapeController sc = (ShapeController) application.getShapeMediator();
		ISolidObject leader = (sc == null) ? null : sc.getCurrentCanvas();
		boolean forTable = (leader != null && leader.isJalsaLio() && !this.application.getOptions().isJalsaLioEnabled());
		// The current suspension flag is saved so that the finally block restores it on every
		// return path below.
		boolean suspended = model.isLayoutSuspended();
		try {
			// Layout is resumed only for a JalsaLio canvas whose JalsaLio option is off while
			// layoutMode is 1.
			if (forTable && this.application.layoutMode == 1) {
				model.setLayoutSuspended(false);
			}
			
			if (!ShapeLayoutUtil.canInsert(application)) {
				SelectionUtil.insertText("\t", editor, true);
				editor.setEditName("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			
			if (!EditorHelper.isEditableType(editor.getEditorType()) && editor.getEditorType() != 12) {
				SelectionUtil.insertText("\t", editor, true);
				editor.setEditName("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			
			// 段首为换行、回车、垂直制表或制表符时直接插入制表符
			boolean tabTable = true;
			LayoutNode current = LayoutUtils.findLeafAt2(editor, pos, false);
			if (current != null) {
				char first = model.getCharAt(current.getStart(model));
				if (first == '\n' || first == '\r' || first == 0x0B || first == '\t')
					tabTable = false;
			}
			// Collapsed selection: list toggle first, then a tab insert, then a grid round-up.
			if (range[2] == range[3]) {
				if (isRangeAligned(editor, range[2])) {
					boolean jalsaLio = false;
					if (leader != null && leader.isJalsaLio()) {
						JalsaLioShape jalsaLioShape = (JalsaLioShape) leader;
						ISolidObject[] selectedObjects = sc.getSelectedObjects();
						// When the JalsaLio command runner handles the key, nothing else runs. It
						// assumes that sc has at least one selected object.
						if (CommandRunner.getInstance(application).tryPasteAsTable(jalsaLioShape, selectedObjects[0], true)) {
							return;
						}
					}
					if (ListNumbering.changeSelectionLevel(editor, true)) {
						editor.setEditName("减少缩进");
						editor.endEdit();
						return;
					}
					if (!tabTable) {
						SelectionUtil.insertText("\t", editor, true);
						if (leader != null && leader.isJalsaLio()) {
							// Command 12 runs after each tab insertion inside JalsaLio.
							CommandRunner.getInstance(application).invokeWithArgs(12, true);
						}
						editor.setEditName("插入制表符");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
						return;
					}
					if (roundUpToGrid(model, pos)) {
						editor.setEditName("自动套用格式");
						editor.endEdit();
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (!tabTable) {
					SelectionUtil.insertText("\t", editor, true);
					if (leader != null && leader.isJalsaLio()) {
						CommandRunner.getInstance(application).invokeWithArgs(12, true);
					}
					editor.setEditName("插入制表符");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				// A caret at the very start of a layout node indents the paragraph and then moves
				// the caret to the start of the next node's parent, or to its linked node when
				// there is one.
				if (pos == LayoutUtils.findLeafAt2(editor, pos, false).getStart(model)) {
					if (indentParagraph(model, pos)) {
						editor.endEdit();
						LayoutNode node = LayoutUtils.getNextLayoutNode(editor, pos, false);
						if (node != null) {
							node = node.getParentNode();
							if (node != null) {
								if (node.getLinkedNode() != null) {
									editor.getCaret().setPosition(node.getLinkedNode().getStart(model));
								} else {
									editor.getCaret().setPosition(node.getStart(model));
								}
							}
						}
						editor.setEditName("自动套用格式");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				SelectionUtil.insertText("\t", editor, true);
				if (leader != null && leader.isJalsaLio()) {
					CommandRunner.getInstance(application).invokeWithArgs(12, true);
				}
				editor.setEditName("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			if (ListNumbering.changeSelectionLevel(editor, true)) {
				editor.setEditName("减少缩进");
				editor.endEdit();
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			if (!tabTable) {
				SelectionUtil.insertText("\t", editor, true);
				if (leader != null && leader.isJalsaLio()) {
					CommandRunner.getInstance(application).invokeWithArgs(12, true);
				}
				editor.setEditName("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			// This return is inside the try block, so the layout suspension flag is still
			// restored.
			if (mediator == null) return;
			boolean needIndent = true;
			// When shapes are selected, the selected text is not removed.
			if (mediator.getSelectedObjects() != null) {
				needIndent = false;
			}
			long start = editor.getSelectionStart();
			long selectionEnd = editor.getSelectionEnd();
			TextRun run = model.getLeafElement(start);
			if (start == run.getStart(model)) {
				current = LayoutUtils.findLeafAt2(editor, pos, false);
				if (current == null) return;

				if (current.getEnd(model) >= selectionEnd) {
					boolean lineEnd = false;
					long length = run.getEnd(model);
					// A selection that ends at the run end, or one character before it, counts as
					// reaching the line end. The text is then kept and the caret is not moved.
					if (selectionEnd == length || selectionEnd == length - 1L) {
						lineEnd = true;
						needIndent = false;
					}
					// The selected text is removed before rounding, so rounding acts on what
					// remains.
					if (needIndent) editor.remove(start, selectionEnd - start);
					
					roundUpToGrid(model, pos);
					editor.endEdit();
					
					if (!lineEnd) editor.getCaret().setPosition(start);
					editor.setEditName("自动套用格式");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (selectionEnd <= run.getEnd(model)) {
					if (roundUpToGrid(model, pos)) {
						editor.endEdit();
						editor.getCaret().setPosition(start);
						editor.setEditName("自动套用格式");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (alignRange(model, start, selectionEnd)) {
					editor.setEditName("自动套用格式");
					editor.endEdit();
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
				}
				return;
			}
			current = LayoutUtils.findLeafAt2(editor, start, false);
			// blockFlagN also allows a start that is not at the node start. If none of the
			// branches below applies, it still closes the edit without inserting a tab.
			if (current != null && (start == current.getStart(model) || DocumentViewUtils.blockFlagN)) {
				if (selectionEnd < current.getEnd(model)) {
					// The selection lies inside one node, so it is deleted. Rounding is then
					// applied and relayout is requested.
					editor.remove(start, selectionEnd - start);
					roundUpToGrid(model, pos);
					editor.endEdit();
					
					LayoutNode node = LayoutUtils.getNextLayoutNode(editor, start, false);
					if (node != null) {
						node = node.getParentNode();
						if (node != null) {
							if (node.getLinkedNode() != null) {
								editor.getCaret().setPosition(node.getLinkedNode().getStart(model));
							} else {
								editor.getCaret().setPosition(node.getStart(model));
							}
						}
					}
					setRelayoutFlag(true);
					editor.setEditName("自动套用格式");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (selectionEnd < run.getEnd(model)) {
					if (roundUpToGrid(model, pos)) {
						editor.setEditName("自动套用格式");
						editor.endEdit();
						setRelayoutFlag(true);
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (alignRange(model, start, selectionEnd)) {
					editor.setEditName("自动套用格式");
					editor.endEdit();
					setRelayoutFlag(true);
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (DocumentViewUtils.blockFlagN) {
					editor.setEditName("自动套用格式");
					editor.endEdit();
					setRelayoutFlag(true);
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
			}
			// Fallback: when no indent rule applied, a tab is inserted.
			SelectionUtil.insertText("\t", editor, true);
			editor.setEditName("插入制表符");
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
		} finally {
			model.setLayoutSuspended(suspended);
		}
	}

	/**
	 * null gives false. Any object is selectable unless it has layout type 6 and is also a layout
	 * object.
	 */
	protected boolean isLayoutSelectable(ISolidObject selection) {
		return (selection == null) ? false : (selection.getLayoutType() != 6 || !LayoutTypeHelper.isLayoutObject(selection));
	}

	/**
	 * 将范围内各段的段前间距对齐到网格
	 */
	private static boolean alignRange(final DocumentModel model, final long pos, final long end) {

		float space, absSpace;
		final TextRun rts = model.getParagraphElement(pos);
		CellRef fms = rts.getCellRef();
		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getEditor();
		float dst = ac.getGridPitch((CellRef) model);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		// 计算空间
		float dif = snapToGrid(space, dst);
		if (dif >= 0) {
			final float delta = space - dif;
			AttributeSet2 sa = new AttributeSet2();
			
			long p = rts.getEndOffset(model);
			/* 第一个记录空间是正常空间 */
			ac.setSpaceBefore(sa, dif);
			// The first paragraph is written over its whole length, and the following ones are
			// written with length 1 at their start offset.
			model.setParagraphAttributes(pos, p - pos, sa);
			/* 判断是否有下一个记录 */

			final long end0 = DocumentViewUtils.getElementEnd(model, pos);
			// Stops at the element end or at the first paragraph ending at or after end, whichever
			// comes first.
			while (p < end0) {
				TextRun ts = model.getParagraphElement(p);
				fms = ts.getCellRef();
				space = ac.getSpaceBefore(fms);
				if (ac.isSpaceBeforeRelative(fms)) { // 相对空间
					space *= gfct;
				}

				// A paragraph whose space before is smaller than delta keeps its old value rather
				// than going negative.
				if ((space - delta) >= 0) {
					ac.setSpaceBefore(sa, space - delta);
					model.setParagraphAttributes(p, 1, sa);
				}

				p = ts.getEndOffset(model);
				if (p >= end) {
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 调整字符和段前段后<br>
	 * 用于自动调整 字符前后间距
	 */
	public static boolean roundToGrid(final DocumentModel model, final long pos) {
		float space, absSpace, dif;
		boolean al = false;

		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getEditor();
		final TextRun rts = model.getParagraphElement(pos);
		CellRef fms = rts.getCellRef();
		int rank = ac.getLineSpacingRule(fms);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		float dst = ac.getGridPitch((CellRef) model);

		AttributeSet2 sa = new AttributeSet2();
		// Rule 0 snaps the space before down to the grid. A space at or below one pitch has no
		// positive grid line under it, so it is reset to 0 instead.
		if (rank == 0) {
			dif = snapToGrid(space, dst);
			if (dif > 0) {
				al = true;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (space != 0) {
				al = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}

		} else if (rank == 1) {
			// Rule 1 snaps the sum of line spacing and space before, then stores only the part
			// above the space before as the new line spacing. If the sum does not exceed the space
			// before, the rule falls back to 0.
			dif = absSpace + space;
			if (dif > 0) {
				dif = snapToGrid(dif, dst);
				if (dif > space) {// 数据和段前段后计算结果分为两部分
					// 数据部分。
					al = true;
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, dif - space);
				} else {
					al = true;
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
				}
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (dif < 0) {
				al = true;
				ac.setLineSpacingRule(sa, 1);
				ac.setLineSpacing(sa, space);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}
		} else {
			if (space < 0) {
				al = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (space > 0) {
				al = true;
				dif = snapToGrid(space, dst);
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}
		}

		return al;
	}

	/**
	 * 该函数为向上取整函数
	 * 
	 * @param model
	 * @param pos
	 * @return
	 */
	private boolean roundUpToGrid(final DocumentModel model, final long pos) {
		float space, absSpace, dif, derivert = 0f;
		boolean revalue = false;

		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getEditor();
		final TextRun rts = model.getParagraphElement(pos);
		CellRef fms = rts.getCellRef();
		int rank = ac.getLineSpacingRule(fms);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		float dst = ac.getGridPitch((CellRef) model);

		AttributeSet2 sa = new AttributeSet2();
		if (rank == 0) {
			if (space > 0) {
				revalue = true;
				dif = snapToGrid(space, dst);
				ac.setSpaceBefore(sa, dif);
				model.setParagraphAttributes(pos, 1, sa);
				setRelayoutFlag(true);
			} else if (space < 0) {
				revalue = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				setRelayoutFlag(true);
				model.setParagraphAttributes(pos, 1, sa);
			}

		} else if (rank == 1) {
			// With a negative space before, it is cleared only when the line spacing is large
			// enough to keep the total positive. Otherwise nothing is written and the method
			// returns false.
			if (space < 0) {
				if (space + absSpace > 0) {
					revalue = true;
					dif = 0;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}

			} else if (space == 0) {
				dif = snapToGrid(absSpace, dst);
				if (dif > 0) {
					revalue = true;
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				} else {
					revalue = true;
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);

				}
			} else {
				dif = snapToGrid(space, dst);
				if (dif >= 0) {
					revalue = true;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}
			}

		} else {
			if (space > 0) {
				// The sum of space before and line spacing is snapped, and the whole overshoot is
				// taken from the space before. If the space before is smaller than the overshoot,
				// it is set to 0 instead.
				dif = snapToGrid(space + absSpace, dst);
				derivert = space + absSpace - dif;
				if (space >= derivert) {
					revalue = true;
					dif = space - derivert;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				} else {
					revalue = true;
					ac.setSpaceBefore(sa, 0);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}
			}
		}

		return revalue;
	}

	/**
	 * 自动套用格式, 按照以前的规则进行套用
	 */
	private boolean autoApplyFormat(TextEditor te) {
		// Read-only documents, list paragraphs, table content and a line spacing of 0 are all left
		// untouched.
		if (te.getDocument().getOwner().getSettings().isReadOnly())
			return false;

		final DocumentModel d = te.getDocument();
		final long pos = te.getCaret().getDot();
		TextRun rts = d.getParagraphElement(pos);
		if (rts == null)
			return false;

		CellFormat ac = d.getEditor();
		if (ac.getListLevel(rts.getCellRef()) >= 0) {
			return false;
		}

		if (TableHelper.hasTableAt(d, pos)) {
			return false;
		}

		final CellRef fms = rts.getCellRef();// 得到当前位置属性信息
		int rank = ac.getLineSpacingRule(fms); // 等级，重新得到关键属性值
		float space = ac.getLineSpacing(fms); // 绝对值， 调整的数据值就是在此基础上进行调整的。
		if (space == 0) {
			return false;
		}

		float gfct = 0;

		float dic = 0;
		AttributeSet2 sa = new AttributeSet2();

		if (rank == 0) {
			space = ac.getSpaceBefore(fms);
			if (space > 0) {
				dic = 0f;
				ac.setSpaceBefore(sa, dic);
				te.beginEdit();
				d.setParagraphAttributes(pos, 1, sa);
				te.endEdit("自动套用格式");
				te.getViewManager().fireUpdate(te, 1);
				return true;
			}

			return false;
		}
		gfct = TextUtil.getFontSize(d, pos); // 得到字号
		// The line spacing is reduced by half the font size, or by 0.5 in relative units. When
		// that would reach or pass zero, the rule resets to 0.
		if (space > gfct * 0.5f) {
			ac.setLineSpacingRule(sa, rank);
			if (ac.isLineSpacingRelative(fms)) {
				dic = space - 0.5f;
				ac.setRelativeLineSpacing(sa, dic);
			} else {
				dic = space - gfct * 0.5f;
				ac.setLineSpacing(sa, dic);
			}

		} else {
			ac.setLineSpacingRule(sa, 0);
			dic = 0;
			if (ac.isLineSpacingRelative(fms)) {
				ac.setRelativeLineSpacing(sa, dic);
			} else {
				ac.setLineSpacing(sa, dic);
			}
		}
		te.beginEdit();
		d.setParagraphAttributes(pos, 1, sa);
		te.endEdit("自动套用格式");
		te.getViewManager().fireUpdate(te, 1);
		return true;
	}

	private boolean adjustRangeSpacing(TextEditor te) {
		if (te.getDocument().getOwner().getSettings().isReadOnly())
			return false;
		final DocumentModel d = te.getDocument();
		final CellFormat ac = d.getEditor();
		final float dst = ac.getGridPitch((CellRef) d); // dst为网格
		long pos = te.getSelectionStart();
		final long end = te.getSelectionEnd();
		boolean modification = false;

		final TextRun rts = d.getParagraphElement(pos);
		if (rts == null)
			return false;
		CellRef dfms = rts.getCellRef();
		int drank = ac.getLineSpacingRule(dfms);
		float dspa = ac.getSpaceBefore(dfms);
		float dsps = ac.getLineSpacing(dfms);

		AttributeSet2 sa = new AttributeSet2();
		// 进行细节判断
		if (DocumentViewUtils.blockFlagN == true || rts.getEndOffset(d) < end) {
			// 表示段落时
			// 如果有选择范围
			long pos2 = te.getSelectionStart();
			long end2 = te.getSelectionEnd();
			if (pos2 != end2) {
				if (d.getParagraphElement(pos2) != d.getParagraphElement(end2 - 1)) {
					float fontSize = TextUtil.getFontSize(d, pos2);
					long elementEndPos = DocumentViewUtils.getElementEnd(d, pos2);
					CellRef scf = d.getParagraphElement(pos2).getCellRef();
					float sps = ac.getSpaceBefore(scf);
					if (ac.isSpaceBeforeRelative(scf)) {
						sps *= fontSize;
					}
					// When the first paragraph has no space before, there is no delta to propagate
					// and nothing is changed.
					if (sps == 0) {
						return false;
					}

					/* 正在处理的是段前,该数值为标准。 */
					float delta = sps - snapToGrid(sps, dst);
					float sps_local;
					while (true) {
						TextRun pts = d.getParagraphElement(pos2);
						if (pts == null) {
							break;
						}
						long ttpos = pts.getStartOffset(d);
						long tendPos = pts.getEndOffset(d);
						CellRef fs = pts.getCellRef();
						int trank = ac.getLineSpacingRule(fs);

						// 另外两个值。
						sps_local = ac.getSpaceBefore(fs);
						if (ac.isSpaceBeforeRelative(fs)) {
							sps_local *= fontSize;
						}
						if (trank == 0) {
							// Every paragraph loses the same delta taken from the first one,
							// clamped at 0.
							if (sps_local - delta > 0) {
								ac.setSpaceBefore(sa, sps_local - delta);
							}else{
								ac.setSpaceBefore(sa, 0);
							}
						} else {
							if ((sps_local - delta) >= 0) {
								ac.setSpaceBefore(sa, sps_local - delta);
							}else{
								ac.setSpaceBefore(sa, 0);
							}
						}
						d.setParagraphAttributes(ttpos, 1, sa);
						modification = true;

						// The walk stops at the selection end or at the element end taken from the
						// first paragraph.
						if (tendPos < end2 && tendPos < elementEndPos) {
							pos2 = tendPos;
						} else {
							break;
						}
					}
					modification = true;

					return modification;
				}
			}
		}

		if (drank == 0) {
			if (dspa == 0.0f) {
				return modification;
			} else if (dspa < 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setSpaceBefore(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;

				return modification;
			} else {// 向上圆整
				ac.setLineSpacingRule(sa, 0);
				ac.setSpaceBefore(sa, snapToGrid(dspa, dst));
				d.setParagraphAttributes(pos, 1, sa);

				modification = true;
			}
		} else if (drank == 1) {
			// When the space before and its sum with the line spacing fall in one grid cell, the
			// line spacing adds no grid line, so it is dropped.
			if (spansSameGrid(dspa, dspa + dsps, dst)) {
				if (dspa < 0) {
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					ac.setSpaceBefore(sa, 0);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
			} else {
				float res = snapToGrid(dspa + dsps, dst);

				// The rule is set to 1 with the line spacing equal to the snapped total minus the
				// space before. A total that snaps to exactly the space before leaves nothing, so
				// the rule goes to 0 instead.
				if (dspa < 0 && res < 0) {// 向上圆整
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					ac.setSpaceBefore(sa, 0);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
				// 总值已经有网格数值了。
				if (res == dspa) {
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);// 无变化
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				} else {
					// 拥有小数据。
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, res - dspa);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
			}
		} else {
			if (dspa == 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);

				modification = true;
				return modification;
			} else if (dspa < 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				ac.setSpaceBefore(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
			} else {
				// The space before is snapped down, and the amount removed is added to the line
				// spacing, so space before plus line spacing keeps its old total.
				float res = snapToGrid(dspa, dst);
				ac.setLineSpacingRule(sa, 2);
				ac.setLineSpacing(sa, dsps + dspa - res);
				ac.setSpaceBefore(sa, res);

				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
				return modification;
			}
		}
		return modification;
	}

	/**
	 * 返回大于 value 的下一个 ur 的整数倍。
	 */
	private static float ceilToMultiple(float value, float ur) {
		// The int cast truncates toward zero, so this gives the next multiple strictly above value
		// for non-negative input: value 10, ur 4 gives (int)3.5 * 4 = 12, and value 8 gives 12.
		// For value -5 it gives 0.
		return (int) (value / ur + 1) * ur;
	}

	/**
	 * value 为 ur 的整数倍时返回 value - ur，否则返回不大于 value 的最大整数倍。
	 */
	private static float snapToGrid(float value, float ur) {
		if (isMultiple(value, ur)) {
			return value - ur;
		} else {
			return ceilToMultiple(value, ur) - ur;
		}
	}

	/**
	 * value 是否是ur 的整数倍<br>
	 */
	private static boolean isMultiple(float value, float ur) {
		// The exact float comparison only holds when value / ur lands exactly on an integer, so a
		// fractional grid pitch can make a visually exact multiple count as not a multiple.
		float sub = (int) (value / ur);
		sub *= ur;
		if (sub == value)
			return true;
		return false;
	}

	/**
	 * 两个点 是否属于同一个网格里。<br>
	 */
	private static boolean sameGridCell(float p1, float p2, float ur) {
		if (p2 - p1 < ur) {
			float value1 = ceilToMultiple(p1, ur);
			float value2 = ceilToMultiple(p2, ur);
			if (value1 == value2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike sameGridCell, a range whose end lies exactly on a grid line still counts as one cell:
	 * p1 5, p2 8, ur 4 gives pre 8 and post 12, and because 8 is a multiple, pre + ur equals post,
	 * so the result is true.
	 */
	private static boolean spansSameGrid(float p1, float p2, float ur) {
		if (p2 - p1 < ur) {
			float pre = ceilToMultiple(p1, ur);
			float post = ceilToMultiple(p2, ur);
			if (pre == post) {
				return true;
			} else {
				if (isMultiple(p2, ur)) {
					pre += ur;
					if (pre == post)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * These are static flags shared with the view utilities, so every caller that writes them
	 * affects the next caret move and relayout.
	 */
	private static void setRelayoutFlag(boolean blockNUsing) {
		DocumentViewUtils.caretMoveFlag = true;

		DocumentViewUtils.blockFlagN = blockNUsing;
	}

	private static float computeFreeSpace(TextEditor te, long pos, float zerox) {
		float sp = 0;
		// Only text of type 0 or 2 at this position type measures against the page or the column.
		// Everything else is measured against its layout entity.
		if (BitMaskUtil.getTypeBits(pos) != 5764607523034234880L
				&& (te.getTextType() == 2 || te.getTextType() == 0)) {
			DocumentModel d = te.getDocument();
			CellRef fms = d.getLeafElement(pos).getCellRef();
			CellFormat ac = d.getEditor();
			float[] dsa = ac.getColumnWidths(fms);
			// Without column widths, the available space is the page height for vertical text or
			// the page width otherwise, minus both margins and zerox.
			if (dsa == null) {
				short[] dda = ac.getDashPattern(fms);
				short[] ddr = ac.getOutlinePattern(fms);
				if (SelectionUtil.isVerticalText(te, pos)) {
					sp = ac.getPageHeight(ddr) - ac.getTopMargin(dda)
							- ac.getBottomMargin(dda) - zerox;
				} else {
					sp = ac.getPageWidth(ddr) - ac.getLeftMargin(dda)
							- ac.getRightMargin(dda) - zerox;
				}
			} else {
				// 从entity中获得数据。
				int index = LayoutUtils.getColumnIndex(te,
						pos, false);
				// A column index beyond the width array leaves sp at 0.
				if (index < dsa.length) {
					sp = dsa[index]-zerox;
				}
			}
			return sp;
		}
		// 为浮动数据
		final LayoutNode le = LayoutUtils.findLeafAt2(te, pos, false);
		if (le != null) {

			short type = le.getEntity().getType();
			float size;
			// Entity types 2 and 3 are measured by width, and all other types by height.
			if (type != 2 && type != 3) {
				if (BitMaskUtil.getTypeBits(pos) == 5764607523034234880L
						&& le.getEntity() instanceof TextFrame) {
					TextFrame tf = (TextFrame) le.getEntity();
					if (tf.getGrowMode((byte) 1) == 2) {
						// 根据网格线
						float space = te.getDocument().getEditor().getGridPitch((CellRef) te.getDocument());
						// A frame growing along the grid returns 0 when less than one grid pitch
						// of room remains. These early returns do not subtract zerox.
						if (DlgUtility.pixelToPoint(tf.getContentHeight()) + space > DlgUtility.pixelToPoint(tf.getFrameHeight()))
							return 0;
						return DlgUtility.pixelToPoint(Math.min(tf.getContentHeight(), tf.getFrameHeight()));
					}
				}
				size = le.getEntity().getHeight();
			} else {
				if (BitMaskUtil.getTypeBits(pos) == 5764607523034234880L
						&& le.getEntity() instanceof TextFrame) {
					TextFrame tf = (TextFrame) le.getEntity();
					if (tf.getGrowMode((byte) 0) == 2) {
						// 根据网格线
						float space = te.getDocument().getEditor().getGridPitch((CellRef) te.getDocument());
						if (DlgUtility.pixelToPoint(tf.getContentWidth()) + space > DlgUtility.pixelToPoint(tf.getFrameWidth()))
							return 0;
						return DlgUtility.pixelToPoint(Math.min(tf.getContentWidth(), tf.getFrameWidth()));
					}
				}
				size = le.getEntity().getWidth();
			}
			sp = DlgUtility.pixelToPoint(size);
		}
		return sp - zerox;
	}

	/**
	 * 记忆式输入
	 */
	public static void memoryKeyInput(TextEditor te, AppContext2 context) {

		te.beginEdit();
		te.disableRefresh();
		long insertionPos = te.getCaret().getDot();
		DocumentModel d = te.getDocument();
		// With a controller, the replaced range starts at the typed text length back from the
		// caret, but never before the paragraph start. Otherwise it starts at the start of the
		// word before the caret.
		PageFieldInserter dep = (context == null) ? null : (PageFieldInserter) d
				.getHandler(12);
		long selStart = (dep != null) ? Math.max(d.getParagraphStart(insertionPos),
				insertionPos - dep.getTypedText().length())
				: TextEditUtil.getWordStart(te,
				insertionPos - 1);
		ReplacableDialog dd = (ReplacableDialog) EditorHelper.getInputDialog();
		// The selected word is read before the dialogs are closed and released.
		String loadWord = dd.getSelectedWord();
		EditorHelper.getInputDialog().close();
		EditorHelper.getTipDialog().close();
		EditorHelper.releaseDialogs();

		if (loadWord == null)
			loadWord = PageFieldInserter.findWord(te, true);
		if (loadWord == null)
			return;

		// 删除选择范围内所有内容
		te.delete(selStart, insertionPos - selStart);

		CellRef fms = te.getInputAttributes();

		// 替换新内容
		long oldFieldPos = ((PageFieldInserter) d
				.getHandler(12))
				.insertWord(selStart, loadWord, fms);

		// oldFieldPos已经改变，使用后要更新
		if (EditorHelper.isShapePosition(oldFieldPos)) {
			ISolidObject oso = BorderUtil.getObjectAt(te, oldFieldPos);
			if (oso != null) {
				SolidContentInterface scm = oso.getDataByPointer();
				if (scm != null) {
					if (scm instanceof TextContent) {
						ShapeEditor se = (ShapeEditor) te.getShapeMediator();
						ShapeView sv = se.getView();
						sv.beginEdit(oso);
						oso.setSelected(sv, true);
					}
				}
			}
		}

		// The position is tracked because refreshing the content control can move offsets. The
		// tracker entry is removed right after it is read.
		int linc = d.getPositionRegistry().addPosition(oldFieldPos, false);
		ContentControls.refreshControl(d, oldFieldPos);
		long newFieldPos = d.getPositionRegistry().getPosition(linc);
		d.getPositionRegistry().removePosition(linc);
		
		// Refresh is turned back on before selecting, so the new caret position is laid out. The
		// edit closes last, after relayout.
		te.enableRefresh();
		SelectionUtil.selectRange(te, newFieldPos, newFieldPos,
				true);

		DocumentViewUtils.triggerRelayout(te);
		te.endEdit("记忆式键入");
	}

	/**
	 * 判断从段首到当前位置的范围是否一致。
	 * 
	 * @param te 工作对象
	 * @param pos 当前位置。
	 * @return 一致返回true，否则返回false。
	 */
	private static boolean isRangeAligned(TextEditor te, long pos) {
		DocumentModel d = te.getDocument();
		TextRun tps = d.getParagraphElement(pos);
		if (tps == null)
			return false;

		long p = tps.getStartOffset(d);
		if (pos != p) {
			if (!DocumentViewUtils.isRangeUniform(d, p, pos))// 两个数据不一致。
				return false;
		}
		return true;
	}

	private void updateSelection(TextEditor te, PageLayout elementLayout, long pos) {
		IShapeMediator sm = te.getShapeMediator();
		ISolidObject[] oos = (sm == null) ? null : sm.getSelectedObjects();

		// A selected object of layout type 6 is deselected whenever its view is not in editing
		// mode.
		if (oos != null
				&& (!sm.getView().isEditing()
						&& oos[0] != null 
						&& oos[0].getLayoutType() == 6) ) {
			sm.deSelect(oos[0]);
		}

		if (te.getEditorType() != 14
				&& BitMaskUtil.getTypeBits(pos) == 5764607523034234880L) {
			// 如果需要，将旧有选择信息清除。
			if (oos != null && oos.length == 1) {
				oos[0].setSelected(sm.getView(), false);
			}

			ISolidObject part = findSolidObject(elementLayout);
			if (part == null) {
				// Falls back to the active shape when the layout does not map to one object.
				part = te.getActiveShape().getSolidObject();
			}
			part.setSelected(sm.getView(), true);
			sm.synchronizeState(part);

		}
	}

	/**
	 * 通过当前布局 查询 图形 对象
	 */
	private static ISolidObject findSolidObject(PageLayout pl) {
		// Only a one-line layout of at most two characters is treated as holding a single object.
		// An index of -2 means there is none.
		if (pl.getLineCount() > 1 || pl.getEndOffset() - pl.getStartOffset() > 2) {
			return null;
		}

		int index = pl.getModel().getEditor().getSolidObjectIndex(
				pl.getModel().getLeafAttributes(pl.getStartOffset()));

		if (index == -2) {
			return null;
		} else {
			return BorderUtil.getSolidObjectByIndex(pl.getModel(),
					index);
		}
	}

    /**
     * Handles one activation by undoing the most specific active state and returning. The checks
     * run in a fixed order, so a dialog state, ruler popup, mode flag or table selection is
     * cleared before any shape, note or full-screen handling.
     */
    protected void performAction2(TextEditor editor) {
        final AppContext2 app = application;
        // Without an application context there is nothing to act on.
        if( app==null ){
            return;
        }
        if(app.getDialogState().mode == 2) {
            app.getDialogState().setPendingTarget(null);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(editor instanceof ZoomView){
            return;
        }
        // Every branch below casts editor to DocumentPane, and a ZoomView returns before this
        // point.
        PreviewController.cancel((DocumentPane)editor, false);
        EditorHelper.getDialogs().closeAll();
        EditorHelper.releaseDrawingService();
        TextEditor docHistory = EditorHelper.getMainEditor(editor);
        if(BorderResolver.canEdit(editor, editor.getLayoutContext().getRoot().getStyle().getIndex())) {
            BorderResolver.resetView(editor);
            editor.refresh();
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(editor instanceof DocumentPane) {
            RulerController dp = ((DocumentPane)editor).getPopupHelper();
            if(dp.visible) {
                dp.close();
                return;
            }
        }
        final ActionManager actionManager = app.getActionManager();
        // Only the first enabled and selected mode is cleared per call.
        if(actionManager.isEnabled3(321) && actionManager.isSelected(321)){
            editor.getStyleState().setInsertMode(false);
            editor.refresh();
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(actionManager.isEnabled3(288) && actionManager.isSelected(288)){
            editor.getStyleState().setLineMode(0);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        final int ems = editor.getEditorType();
        // A taken-up table drawing tool is put down first, and the commands that were disabled
        // while it was up are enabled again.
        if(PGTableUtil.isDrawing(app)){
            PGTableUtil.setDrawing(editor, false);
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            actionManager.setEnabled3(1130, true);
            actionManager.setEnabled3(1124, true);
            actionManager.setEnabled3(1125, true);
            actionManager.setEnabled3(1126, true);
            actionManager.setEnabled3(1127, true);
            actionManager.setEnabled3(1128, true);
            actionManager.setEnabled3(1129, true);
            actionManager.setEnabled3(1131, true);
            return;
        }
        IShapeMediator sm = SelectionUtil.findShapeMediator(editor);
        final ISolidObject[] selected = sm.getSelectedObjects();
        // A selected flag 81 with no selected object is turned off together with its toolbar, and
        // nothing else happens in this call.
        if(actionManager.isSelected(81) && (selected==null || selected[0]==null)){
            actionManager.setSelectedFlag(81, false);
            app.toolBars.setVisible(35, false);
            editor.getCommandRouter().toggleFlag(editor, false);
            return;
        }
        PendingState pendingState = editor.getLayoutContext().getPendingState();
        // A pending layout operation is stopped and committed before any selection change, so it
        // does not act on the new state.
        if(pendingState.isActive()){
            pendingState.setActive(false);
            SelectionUtil.getTimerHolder(editor).getTimer().getHandle().getTask().stop();
            pendingState.setPaused(false);
            pendingState.commit();
            editor.refresh();
        }
        // The checks on selected[0] are not reached when the array is empty only because of the
        // length test before them.
        if(selected == null || selected.length!=1 || !(selected[0].getDataByPointer() instanceof TextContent)){
            ((DocumentPane)editor).hideLayoutButton();
            
            if(selected != null && selected[0]!= null && selected[0].isChartType()){
                ((DocumentPane)editor).hidePopups();
            }
            if(selected != null && selected[0]!= null && selected[0].isChartType()){
                ((DocumentPane)editor).hidePopups();
                if(selected[0].getDataByPointer() instanceof ChartObject){
                    ChartObject obj = (ChartObject)selected[0].getDataByPointer();
                    ChartControl chart = obj.getChartEditor();
                    // Charts are only deselected when the fill mode is 0.
                    if(null!=chart&& null != chart && chart.getFillMode() == 0){
                        sm.deSelectAll();
                    }
                }
            }
        }
        final DocumentModel doc = editor.getModel();
        final CommentSorter commentSorter = (CommentSorter)doc.getElementAt(3);
        final ISolidObject hitNoteForClick = commentSorter.findNoteAt(editor);
        // A click on a comment note ends shape editing and puts the caret at the comment's end in
        // the owning editor.
        if(hitNoteForClick!=null){
            if(sm.getView().isEditing()){
                if(selected != null){
                    sm.deSelectAll();
                }
                sm.stopAll();
                EditorHelper.getNavigationService().push(docHistory);
                editor.getCaret().resetState();
                final long off = doc.getPosition(hitNoteForClick.getWpCommentEnd());
                docHistory.getCaret().moveTo(off, false);
            }
            if(EditorHelper.isInputAllowed(editor) )
                ActionLogger.logEdit(editor);
            return;
        }
        if(selected != null){
            // With cell alignment 2 the selected-shape branch is skipped, and the method falls
            // through without returning.
            if(EditorHelper.getCellAlignment(doc) != 2) {
                final boolean inLine = EditorHelper.isInTextBox(ShapeLayoutUtil.getPositionOf(doc, selected[0]));
                
                // Inline shapes and shapes not being edited take the else branch, which places the
                // caret next to the shape.
                if(!inLine && sm.getView().isEditing()){
                    boolean forwarding = false;
                    ISolidObject editTarget = sm.getView().getEditObject();
                    if(editTarget != null){
                        Object parent = editTarget.getParentObject();
                        // Editing a child of a group moves the caret to the group's position
                        // instead of just stopping the edit.
                        forwarding = parent instanceof ISolidObject && ((ISolidObject)parent).isGroup();
                        
                    }
                    if(forwarding){
                        sm.deSelectAll();
                        docHistory.getCaret().setSelecting(true);
                        final long absPos = SelectionUtil.getObjectPosition(doc, selected);
                        docHistory.getCaret().setPosition(ShapeLayoutUtil.findNearestPosition(doc, absPos));
                        docHistory.refresh();
                    }else{
                        sm.stopAll();
                        
                        if(EditorHelper.getCellAlignment(doc) == 6
                                || EditorHelper.getCellAlignment(doc) == 4){
                            if(selected[0].getParentObject() instanceof JalsaLioShape){
                                sm.deSelect(selected[0]);
                            }
                        }
                        EditorHelper.getNavigationService().push(docHistory);
                        editor.getCaret().resetState();
                    }
                }
                else{
                    
                    ShapeMouseHandler mouseHandler = (ShapeMouseHandler)((OleObjectEditor)sm.getView()).getMouseHandler();
                    // A pending selection on the mouse handler skips the deselect and cursor
                    // reset, but the caret is still moved.
                    if(!mouseHandler.isSelectionPending()){
                        if(mouseHandler.isDragging()){
                            mouseHandler.setDragging(false);
                        }else{
                            if(selected[0] != null){
                                long offset = editor.getModel().getPosition(selected[0].getPositionID());
                                float scale = editor.getZoom();
                                final Anchor markAt = LayoutUtils.getNodeAtOffset(editor, offset, false);
                                if(markAt!=null){
                                    // The anchor is in unscaled layout units, so it is multiplied
                                    // by the editor scale to get view coordinates.
                                    Point2D.Float lastPoint = new Point2D.Float(markAt.getX()*scale,markAt.getY()*scale);
                                    ((OleObjectEditor)sm.getView()).setViewLocation(lastPoint);
                                }
                            }
                            sm.getView().setCursor(Cursor.getDefaultCursor());
                            sm.deSelectAll();
                            docHistory.getCaret().setSelecting(true);
                        }
                        
                        final long off = SelectionUtil.getObjectPosition(doc, selected);
                        boolean tips = editor.mainControl.getOptions().isAutoFormat();
                        // The tooltip setting is turned on only around the caret move and turned
                        // off again afterwards.
                        if(tips)
                            editor.setTooltipEnabled(true);
                        docHistory.getCaret().setPosition(ShapeLayoutUtil.findNearestPosition(doc, off));
                        final long caret = editor.getCaret().getDot();
                        SdtController sdtStore = ContentControls.getFormStore(doc);
                        ShapeElement annotation =sdtStore==null? null:sdtStore.getControlAt(caret, true);
                        boolean forwarding = false;
                        // When the caret lands in a form control of type 3, the shape is
                        // deselected in the view.
                        if(annotation!=null && annotation.getType()==3){
                            forwarding = true;
                        }
                        if(forwarding){
                            selected[0].setSelected(sm.getView(), false);
                        }
                        if(tips)
                            editor.setTooltipEnabled(false);
                        docHistory.refresh();
                    }
                    
                }
                if(EditorHelper.isInputAllowed(editor) )
                    ActionLogger.logEdit(editor);
                return;
            }
        }
        else{
            // Flag 84 ends full screen, or, in a DocumentFrame, re-applies the level at the root
            // of the parent view.
            if(actionManager.isSelected(84)){
                if(!(app.getCurrentDocument() instanceof DocumentFrame)){
                    if(app.getOptions().isWordMode()){
                        AbstractApplication wordApplication = ApplicationFactory.getWordApp(app);
                        wordApplication.setFullScreenVisible(wordApplication.getFullScreentType(), false);
                    }
                    else{
                        IApplication pgApp = application.ApplicationFactory.getApplication(app);
                        pgApp.setFullScreenVisible(pgApp.getFullScreentType(), false);
                    }
                    return;
                }
                editor.getCommandRouter().applyLevel(editor, EditorHelper.getParentDocView(editor).getRoot(), false);
                return;
            }
            
            int mode = app.getDialogState().mode;
            if(mode!=0){
                app.getDialogState().setPendingTarget(null);
                if(EditorHelper.isInputAllowed(editor) )
                    ActionLogger.logEdit(editor);
                return;
            }
            // In zone type 25, a link at the caret is removed first. Otherwise a first press
            // requests a repaint and a second press applies the cursor position.
            if(editor.getZoneType() == 25){
                
                if(LinkRemover.findLinkAt(editor)!=null){
                    LinkRemover.removeLink(editor);
                    editor.getCaret().setPosition(editor.getCaret().getMark());
                    if(!editor.isRepaintNeeded())
                        editor.setRepaintNeeded(true);
                    return;
                }else{
                    
                    if(!editor.isRepaintNeeded()){
                        editor.setRepaintNeeded(true);
                        editor.safeRepaint(editor.getVisibleRect());
                        
                    }
                    else{
                        editor.getCommandRouter().applyPosition(editor, editor.getCursorInfo().getPosition());
                    }
                }
                return;
            }
            // Full-screen mode ends through the word application or the general application,
            // depending on the word-mode setting.
            if(!(app.getCurrentDocument() instanceof DocumentFrame)){
                if(app.getOptions().isWordMode()){
                    AbstractApplication wordApplication = ApplicationFactory.getWordApp(app);
                    wordApplication.setFullScreenVisible(wordApplication.getFullScreentType(), false);
                }
                else{
                    IApplication pgApp = application.ApplicationFactory.getApplication(app);
                    pgApp.setFullScreenVisible(pgApp.getFullScreentType(), false);
                }
                return;
            }
        }
    }

    /**
     * Moves the selection start by n units of the kind given by dir while keeping the old end as
     * the anchor. A negative n moves backward, and n = 0 leaves the caret at the start. If target
     * is null, the active editor is used.
     */
    public void moveSelection(int dir, int n){
        TextEditor editor = target;
        if(target == null)
            editor = EditorHelper.getActiveEditor(application);
        int abs = Math.abs(n);
        
        int k;
        long caret, anchor, tempAnchor;
        switch (dir){
            case 0:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(tempAnchor);
                if(n >= 0){
                    moveHome(editor);
                    for(k = 0; k < abs; k++) {
                        moveRight2(editor);
                    }
                } else {
                    commandId = 36;
                    dispatchCommand(null, editor);
                    // If the first backward command already moved the caret off the selection
                    // start, that move counts as one of the n steps, so the loop runs abs - count
                    // times.
                    int count = tempAnchor == editor.getCaret().getDot() ?  0 : 1;
                    commandId = 38;
                    for(int j = 0; j < abs - count; j++) {
                        dispatchCommand(null, editor);
                    }
                    
                }
                // The selection is only re-extended when the new start is still before the old
                // end; otherwise the caret is left where the move put it.
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.select(caret, anchor);
                break;
            case 1:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(tempAnchor);
                if(n >= 0) {
                    // Only runs the three-step meet check: when the sentence search returns the
                    // same position as the previous step, the step is not counted once (k is
                    // decremented) and meet records that this has already happened.
                    for(k = 0; k < abs; k++)
                        moveRight(editor);
                } else {
                    for(k = 0; k < abs; k++)
                        moveLeft(editor);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.select(caret, anchor);
                break;
            case 2:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(tempAnchor);
                for(k = 0; k < abs; k++){
                    // Passes key codes 39 and 37 (the right and left arrows in
                    // java.awt.event.KeyEvent) to choose the direction.
                    moveHorizontally(editor, n>=0?39:37, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.select(caret, anchor);
                break;
            case 3:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                long previous = tempAnchor;
                editor.getCaret().setPosition(tempAnchor);
                boolean lastFill = false;
                boolean meet = false;
                for(k = 0; k < abs; k++){
                    if(n >= 0){
                        tempAnchor = DocumentViewUtils.findSentenceEnd(editor, tempAnchor);
                        if(previous == tempAnchor && meet){
                            --k;
                            meet = true;
                        } else if(previous != tempAnchor)
                            meet = false;
                        // Steps one past a sentence end that is still inside its line, so the next
                        // search starts in the following sentence. lastFill records whether the
                        // final step did this, so the extra position can be taken back after the
                        // loop.
                        if(tempAnchor < editor.getModel().getLineEnd(tempAnchor)){
                            lastFill = true;
                            tempAnchor ++;
                        } else {
                            lastFill = false;
                        }
                    } else {
                        tempAnchor = DocumentViewUtils.findSentenceBoundary(editor, tempAnchor);
                        if(previous == tempAnchor && meet){
                            --k;
                            meet = true;
                        } else  if(previous != tempAnchor)
                            meet = false;
                        previous = tempAnchor;
                        // For the backward walk, steps one before a boundary that is not at the
                        // line start, so the next search does not return the same boundary.
                        if(tempAnchor > editor.getModel().getLineStart(tempAnchor)){
                            lastFill = true;
                            tempAnchor --;
                        } else {
                            lastFill = false;
                        }
                    }
                }
                // Takes back the one-position step made on the last pass. For example, an end
                // found at 40 becomes 41 inside the loop and is returned to 40 here.
                if(abs > 0 && lastFill){
                    if(n >= 0)
                        tempAnchor --;
                    else tempAnchor ++;
                }
                // A result before the old selection end keeps that end as the anchor; otherwise
                // the selection collapses to a caret at the result.
                if(tempAnchor < anchor)
                    editor.select(tempAnchor, anchor);
                else editor.getCaret().setPosition(tempAnchor);
                break;
            case 4:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(tempAnchor);
                for(k = 0; k < abs; k++){
                    // Passes key codes 40 and 38 (down and up) to choose the direction.
                    moveVertically(editor, n>=0?40:38, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.select(caret, anchor);
                break;
            case 5:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(tempAnchor);
                for(k = 0; k < abs; k++){
                    moveCaret2(editor, n, false);
                }
                caret = editor.getSelectionStart();
                if(caret < anchor)
                    editor.select(caret, anchor);
                break;
            case 6:
                caret = editor.getCaret().getDot();
                // Works on the position just before the caret; a caret at 0 gives -1.
                BorderResolver.applyAt(editor.getModel(), caret - 1);
                break;
            default:
                break;
        }
    }

    // Moves the caret to the start (dir < 0) or the end of the text run at the selection.
    private void moveCaret2(TextEditor editor, int dir, boolean forwarding){
        // The flag is set for the whole move and cleared at the end; an exception in between would
        // leave it set.
        ScrollViewport.updating = true;
        DocumentModel doc = editor.getModel();
        final CaretState docHistory = editor.getCaret();
        long lastCaret = docHistory.getDot();
        long tempAnchor = docHistory.getMark();
        long[] extent = editor.getSelections();
        if(dir < 0){
            long begin = lastCaret;
            // With no range list the move starts from the lower of caret and anchor, so a backward
            // selection still begins at its start.
            if(extent == null)
                begin = Math.min(lastCaret, tempAnchor);
            if(extent == null)
                tempAnchor = Math.max(begin, tempAnchor);
            TextRun run = doc.getLeafElement(begin);
            long off = run.getStart(editor.getModel());
            // A caret inside a run moves to that run's start. A caret already at a run start moves
            // to the start of the previous run, unless it is at the line start, where it stays.
            if(begin != off){
                begin = off;
            } else {
                if(begin!=doc.getLineStart(begin)){
                    begin = doc.getLeafElement(begin - 1).getStart(doc);
                }
            }
            editor.getCaret().setPosition(begin);
        } else {
            long begin = lastCaret;
            if(extent == null)
                begin = Math.min(lastCaret, tempAnchor);
            TextRun run = doc.getLeafElement(begin);
            long off = run.getEnd(doc);
            // A run end that equals the line end moves the caret to one before it, so the caret
            // stays on the current line. With forwarding, this only happens when the anchor is
            // also at that line end.
            long lineEnd = DocumentViewUtils.getEndPosition(doc, off - 1);
            if((forwarding && tempAnchor != lineEnd) || off != lineEnd)
                editor.getCaret().setPosition(off);
            else editor.getCaret().setPosition(off - 1);
        }
        // The anchor is only written back when forwarding. The callers in this class pass false,
        // so they set the selection themselves afterwards.
        if(forwarding){
            docHistory.setMark(tempAnchor);
        }
        ScrollViewport.updating = false;
    }

    /**
     * Like moveSelection, but it moves the selection end and keeps the start as the anchor. Only
     * dir values 0, 3 and 5 are handled; other values do nothing.
     */
    public void moveSelectionEnd(int dir, int n){
        TextEditor editor = target;
        if(target == null)
            editor = EditorHelper.getActiveEditor(application);
        int abs = Math.abs(n);
        
        int k;
        long caret, anchor, tempAnchor;
        switch (dir){
            case 0:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(anchor);
                if(n >= 0){
                    moveHome(editor);
                    for(k = 0; k < abs; k++) {
                        moveRight2(editor);
                    }
                } else {
                    moveHome(editor);
                    // Same counting as in moveSelection: when moveHome has already moved the caret
                    // away from the old end, one fewer left step is needed.
                    int count = anchor == editor.getCaret().getDot() ?  0 : 1;
                    for(int j = 0; j < abs - count; j++) {
                        moveLeft2(editor);
                    }
                    
                }
                caret = editor.getSelectionEnd();
                // Rebuilds the selection from the old start to the new end. The flag tells
                // setCaretWithFlag whether the new end lies inside its layout node rather than at
                // the node's start offset.
                if(tempAnchor < caret){
                    editor.getCaret().setPosition(tempAnchor);
                    // A null layout node leaves next false.
                    LayoutNode lay = LayoutUtils.findLeafNode(editor, caret, true);
                    boolean next = false;
                    if(lay!=null){
                        next = caret != lay.computeOffset(editor.getModel());
                    }
                    editor.getCaret().setCaretWithFlag(caret, next);
                }
                break;
            case 3:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                long previous = anchor;
                editor.getCaret().setPosition(anchor);
                boolean lastFill = false;
                boolean meet = false;
                for(k = 0; k < abs; k++){
                    if(n >= 0){
                        // Same sentence walk as in moveSelection, but it moves the selection end,
                        // so the selection start stays fixed.
                        anchor = DocumentViewUtils.findSentenceEnd(editor, anchor);
                        if(previous == anchor && !meet){
                            --k;
                            meet = true;
                        } else if(previous != anchor)
                            meet = false;
                        if(anchor < editor.getModel().getLineEnd(anchor)){
                            lastFill = true;
                            anchor ++;
                        }else {
                            lastFill = false;
                        }
                    } else {
                        anchor = DocumentViewUtils.findSentenceBoundary(editor, anchor);
                        if(previous == anchor && !meet){
                            --k;
                            meet = true;
                        } else  if(previous != anchor)
                            meet = false;
                        previous = anchor;
                        if(anchor > editor.getModel().getLineStart(anchor)){
                            lastFill = true;
                            anchor --;
                        } else {
                            lastFill = false;
                        }
                    }
                }
                if(abs > 0 && lastFill){
                    if(n >= 0)
                        anchor --;
                    else anchor ++;
                }
                if(tempAnchor < anchor)
                    editor.select(tempAnchor, anchor);
                else editor.getCaret().setPosition(anchor);
                break;
            case 5:
                tempAnchor = editor.getSelectionStart();
                anchor = editor.getSelectionEnd();
                editor.getCaret().setPosition(anchor);
                for(k = 0; k < abs; k++){
                    moveCaret2(editor, n, false);
                }
                caret = editor.getSelectionEnd();
                if(tempAnchor < caret){
                    editor.select(tempAnchor, caret);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns selecting off on the given caret state and starts, or restarts when idle,
     * a one-shot 500 ms timer for it.
     *
     * @param context The caret state.
     */
    public void delaySelecting(CaretState context) {
        context.setSelecting(false);
        // The timer is created once and is not repeating. Later calls restart it only when it is
        // idle, so a running delay keeps its original expiry and the caret state it was created
        // with.
        if(timer == null) {
            timer = new Timer(500, new ButtonActionListener(this, context));
            timer.setRepeats(false);
        } else {
            if(!timer.isRunning())
                timer.restart();
        }
    }
}
