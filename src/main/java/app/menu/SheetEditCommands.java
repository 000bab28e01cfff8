/*
 * Routes spreadsheet menu commands to editing actions. perform maps an integer command type to
 * zoom, cut, paste, delete, fill, find and replace, sheet-tab, whole-row or whole-column
 * selection, colour and clear-format handlers, and execute, doSpecial and update serve as further
 * entry points. Most handlers first let an editable equation or a single edited plugin object take
 * the command, and only then fall back to the active sheet through the static Dispatch helpers.
 * All work goes through the inherited mainControl, whose active view, document manager, recording
 * flag and formula-pending state are read and changed along the way. Several perform cases share
 * one protocol on orignalSubType: a negative value resets the formula caret and clears the pending
 * mark, bit 0x40000000 marks a formula pending and turns macro recording off around the action,
 * and bit 0x20000000 resets the caret and clears the pending mark before acting.
 */
package app.menu;

import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMediator;
import app.shape.menu.DocumentMenuActions;
import app.editor.input.ShapeViewHelper;
import g.i.sheetselect.DeleteCellsDialog;
import app.dialogs.sheet.SheetTabDialog;
import doc.edit.ShapeEditor;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.doc.text.view.CaretSnapshot;
import app.attrs.TextDocument;
import app.draw.shape.ShapeSelectionSync;
import app.editor.input.TextContent;
import app.draw.text.format.FormatUtil;
import app.editor.input2.EditAction;
import app.macro.record.action.ActionLogger;
import app.macro.record.action.FormulaWriter;
import app.res.labels.shape.CommandLabels;
import app.shape.draw.SelectionUtil;
import app.clipboard.SelectionEvent;
import app.shape.SheetShapeView;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.SelectionUndoEdit;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeEditState;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.shape.layout.ShapeStateNotifier;
import app.layout4.JalsaLioLayoutHelper;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.align.StyleAttributes;
import app.sheet.cells.CommentUtil;
import app.sheet.cells.CellTextRewrapper;
import app.sheet.cells.format.FillHelper;
import app.sheet.cells.insert.FormatEditor;
import app.sheet.format.PictureInserter;
import app.sheet.cells.paste.Dispatch;
import app.sheet.paste.PasteOps;
import app.sheet.cells.table.TableRange;
import app.text.layout.CellEditor2;
import app.sheet.picture.PictureCellEditor;
import app.chart.interaction.SheetShapeModel;
import app.shape.sync.RangeHelper;
import app.pivot.PivotStyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import emo.system.AppContext2;
import app.sheet.ui.dialog.FindDialog;
import app.sheet.ui.dialog.FormulaRefs;
import app.sheet.ui.dialog.LinksDialog;
import app.search.RandomFillDialog;
import app.sheet.ui.dialog.ReplaceDialog;
import app.sheet.ui.dialog.SheetRangeDialog;
import app.sheet.ui.dialog.SheetSelectDialog;
import app.sheet.ui.dialog.ViewOptionsDialog;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import app.text.attr.AttrPool;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.ObjectFormatCommand;
import app.text.view.EditorComponentUtil;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.file.io.newbook.NewDialog;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.plugin.IPlugins;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetFactory;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Extends DocumentMenuActions and is also an Updatable, so clearCellComments can hand this
 * instance to scheduleUpdate; the update callback near the end runs clearCellComments.
 */
public class SheetEditCommands extends DocumentMenuActions implements Updatable {
    /**
     * Zooms the active sheet view in by the given step through the undo manager, along one of two
     * paths. A light path applies only the zoom and re-syncs the formula bar with the cell editor;
     * it is taken while a cell is edited with a non-picture editor, while the text editor is
     * selecting a range, or while a chart mediator's view is editing. The full path commits edits,
     * stops shape work and refreshes the view, selection and action states. perform case 18 calls
     * it with a step of at least 1.
     */
    private void applyZoomLevel(int zoom) {
        SheetView viewController = (SheetView) mainControl.getActiveView();
        if (viewController == null) {
            return;
        }

        IShapeMediator shapeMediator = viewController.getShapeController();
        // Stays true unless a ChartMediator's view reports that it is editing; false sends control
        // into the light zoom branch below, which calls neither stopChartEdit nor commitEdit.
        boolean isDataEditMode = true;        // 数据编辑状态
        boolean isAreaSelectMode = false;    // 图形编辑状态

        if (shapeMediator != null && shapeMediator instanceof ChartMediator) {
            ShapeView shapeView = shapeMediator.getView();
            if (shapeView != null) {
                if (shapeView.isEditing()) {
                    isDataEditMode = false;
                }
            }
            // isAreaSelectMode becomes true when the chart mediator has a selection, unless the
            // last undoable edit carries the fixed label compared here; when true, the full path
            // below skips stopChartEdit.
            String undoName = SheetFormulaUtil.getCurrentUndoManager(mainControl).getLastEditName();
            ISolidObject[] objects = shapeMediator.getSelectedObjects();
            if (objects != null && !"\u64a4\u6d88 \u8bbe\u7f6e\u7f29\u653e\u6bd4\u4f8b".equals(undoName)) {
                isAreaSelectMode = true;
            }
        }

        // Any one of the three conditions picks the light path. A PictureCellEditor does not count
        // as cell editing here, so picture cells go through the full path.
        if ((viewController.isCellEditing() && !(viewController.getActiveEditor() instanceof PictureCellEditor)) || (viewController.getTextEditor() != null && viewController.getTextEditor().isAreaSelecting()) || (!isDataEditMode)) {
            // The zoom runs on undo handler 2 in the fixed order beginZoom, zoomIn, endZoomIn, and
            // the view state is refreshed straight after, before the formula bar is touched.
            UndoManager2 undoManager = (UndoManager2) mainControl.getUndoModule().getHandler(2, null);
            undoManager.beginZoom();
            undoManager.zoomIn(zoom);
            undoManager.endZoomIn();
            mainControl.getViewState().refresh();
            // 更新浮动栏仪表盘
            ObjectView editor = mainControl.getCellStatus().getActiveEditor();
            if (editor != null) {
                if (editor instanceof CellEditor2) {
                    // 通知输入框当前字符发生变化
                    TextEditor textEditor = ((CellEditor2) editor).getView();
                    // If the cell editor's text ends in a carriage return, it is dropped before
                    // the text is copied into the formula bar; for "=A1\r" the bar receives "=A1",
                    // while the caret dot is read from the editor unchanged.
                    String txt = textEditor.getText();
                    viewController.getFormulaInput().reset();
                    int start = (int) textEditor.getCaret().getDot();
                    if (txt != null && txt.endsWith("\r")) {
                        txt = txt.substring(0, txt.length() - 1);
                    }
                    mainControl.formulaBar.setText(txt);
                    CaretState cur = mainControl.formulaBar.getEditor().getCaret();
                    if (cur != null) {
                        cur.setPosition(start);
                    }
                    // The editor's selection and caret direction are mirrored so both editors show
                    // the same span after the zoom; a reversed formula bar selection makes the
                    // cell editor's caret run backward.
                    mainControl.formulaBar.getEditor().select((int) textEditor.getSelectionStart(), (int) textEditor.getSelectionEnd());
                    ((CellEditor2) editor).syncFormulaBar();
                    if ((mainControl.formulaBar.isReversed())) {
                        textEditor.getCaret().setForward(false);
                    } else {
                        textEditor.getCaret().setForward(true);
                    }
                    // 判断是否在公式输入框输入且是首次输入
                    if (mainControl.getInputState().isFormulaBarInput() && (viewController.getFormulaInput().getTokens() != null && viewController.getFormulaInput().getTokens().length == 0)) {
                        mainControl.getInputState().beginInput(viewController.getSheet(), 0);
                    }

                    // 如果正在使用公式输入框输入 在公式输入框中放大或者缩小
                    if (mainControl.getInputState().isFormulaBarInput()) {
                        if (mainControl.formulaBar != null) {
                            mainControl.formulaBar.refreshCaret();
                        }
                    }
                }
            }
            // The light path ends here; none of the commit, suspension, refresh or action-state
            // steps below run for it.
            return;
        }

        // Full path: the undo manager is prepared before any state is torn down, then chart
        // editing stops unless isAreaSelectMode is set, the shape controller drops its bean and
        // navigation mode 0x6 is set, all before the cell edit is committed.
        SheetFormulaUtil.getCurrentUndoManager(mainControl).prepareZoomIn();
        if (!isAreaSelectMode) {        // 不在区域选择状态中
            viewController.getTextEditor().stopChartEdit();
        }
        ShapeController shapeController = viewController.getShapeController();
        shapeController.removeBean();
        EditorHelper.getNavigationService().setMode(0x6);

        // A pending cell edit is committed here, except when the cell status component is a
        // ChartControl, whose edit is left open.
        if (viewController.isCellEditing()) {
            if (!(mainControl.getCellStatus().getComponent() instanceof ChartControl)) {
                viewController.commitEdit();
            }
        }

        // The clip marquee is disposed and the zooming flag is raised for the length of the zoom;
        // setZooming(false) follows the try block.
        viewController.getSheet().getClipMarquee().dispose();
        viewController.setZooming(true);
        boolean isPrintArea = false;
        try {
            // The shape controller is suspended while the sheet zooms and resumed in finally, so
            // it is not left suspended if zoomIn throws. isPrintArea records whether a selected
            // shape's text editor holds a non-empty selection; start 3 and end 7 give true, which
            // later sets action states 20 and 21.
            shapeController.suspend(true, true, 1);
            SheetFormulaUtil.getCurrentUndoManager(mainControl).zoomIn(viewController.getSheet(), zoom);
            TextEditor editor = SelectionUtil.findDocument(shapeController.getSelectedObjects());
            if (editor != null) {
                isPrintArea = editor.getSelectionStart() != editor.getSelectionEnd();
            }
        } finally {
            shapeController.setSuspended(false);
        }
        viewController.setZooming(false);
        // The active view is read again after zooming and null-checked, and every later refresh
        // step uses this fresh reference.
        viewController = (SheetView) mainControl.getActiveView();
        if (viewController != null) {
            // With a selected text editor, the selection is re-synced and shape state is
            // synchronized unless the edit mode is 1. The active column is then recomputed from
            // the first selected object's start row and column through SheetUtil.resolveColumn.
            if (viewController.getTextEditor() != null && viewController.getTextEditor().isSelected()) {
                viewController.syncSelection();
                if (viewController.getTextEditor().getEditMode() != 1)
                    shapeController.synchronizeState(shapeController.getSelectedObjects());
                ISolidObject[] tempObjs = shapeController.getSelectedObjects();
                if (tempObjs != null) {
                    int activeRow = tempObjs[0].getStartRow();
                    int activeCol = SheetUtil.resolveColumn(viewController, true, tempObjs[0].getStartColumn(), activeRow);
                    viewController.setActiveColumn(activeCol);
                }
            }
            viewController.refresh();
            viewController.getSelectionPainter().refresh();
            SheetFormulaUtil.repaintAll(mainControl);
            // An extra repaint happens only for render states from 465537 to 475536 inclusive: a
            // state of 470000 repaints, 465536 does not.
            if (viewController.getRenderState() >= 465537 && viewController.getRenderState() <= 475536) {
                viewController.repaint();
            }

            // The view state is updated only on an unlocked sheet with no selected text editor,
            // and only while isEnabled3 reports false for action 360.
            if (!viewController.getSheet().isLocked() && !(viewController.getTextEditor() != null && viewController.getTextEditor().isSelected()) && !mainControl.getActionManager().isEnabled3(360)) {
                mainControl.getViewState().update();
            }
            ((SheetShapeModel) viewController.getSheet().getShapeModel()).setActiveObject(null);
            ShapeSelectionSync.sync(shapeController);
            if (isPrintArea) {
                mainControl.getActionManager().setEnabledState(20, -65537);
                mainControl.getActionManager().setEnabledState(21, -65537);
            }
        }
        ShapeStateNotifier.notifyState(mainControl, 12, true);
    }


    /**
     * Zooms the active sheet view out, with the same two-path layout as applyZoomLevel but calling
     * the zoomOut variants. It differs in four ways: isAreaSelectMode becomes true whenever the
     * chart mediator has any selection; the clip marquee is not disposed; the shape controller is
     * suspended through setSuspended(true); and after the full path the formula bar is re-synced
     * from the active CellEditor2. perform case 19 calls it with a step of at least 1.
     */
    private void applyZoomScale(int zoom) {
        SheetView viewController = (SheetView) mainControl.getActiveView();
        if (viewController == null) {
            return;
        }
        IShapeMediator shapeMediator = viewController.getShapeController();
        boolean isDataEditMode = true;        // 数据编辑状态
        boolean isAreaSelectMode = false;    // 图形编辑状态

        if (shapeMediator != null && shapeMediator instanceof ChartMediator) {
            ShapeView shapeView = shapeMediator.getView();
            if (shapeView != null) {
                if (shapeView.isEditing()) {
                    isDataEditMode = false;
                }
            }
            ISolidObject[] objects = shapeMediator.getSelectedObjects();
            if (objects != null) {
                isAreaSelectMode = true;
            }
        }
        // The same three triggers as in applyZoomLevel pick the light path. Here the view state
        // refresh comes after the formula bar sync instead of right after the zoom.
        if ((viewController.isCellEditing() && !(viewController.getActiveEditor() instanceof PictureCellEditor)) || (viewController.getTextEditor() != null && viewController.getTextEditor().isAreaSelecting()) || (!isDataEditMode)) {
            UndoManager2 undoManager = (UndoManager2) mainControl.getUndoModule().getHandler(2, null);
            undoManager.beginZoom();

            undoManager.zoomOut(zoom);
            undoManager.endZoomOut();
            // 更新浮动栏仪表盘
            ObjectView editor = mainControl.getCellStatus().getActiveEditor();
            if (editor != null) {
                if (editor instanceof CellEditor2) {
                    // 通知输入框当前字符发生变化
                    TextEditor textEditor = ((CellEditor2) editor).getView();
                    String txt = textEditor.getText();
                    viewController.getFormulaInput().reset();
                    int start = (int) textEditor.getCaret().getDot();
                    if (txt != null && txt.endsWith("\r")) {
                        txt = txt.substring(0, txt.length() - 1);
                    }
                    mainControl.formulaBar.setText(txt);
                    CaretState cur = mainControl.formulaBar.getEditor().getCaret();
                    if (cur != null) {
                        cur.setPosition(start);
                    }
                    // m and n are the cell editor's selection bounds, narrowed from long to int
                    // before they are copied into the formula bar editor.
                    int m = (int) textEditor.getSelectionStart();
                    int n = (int) textEditor.getSelectionEnd();
                    mainControl.formulaBar.getEditor().select(m, n);
                    ((CellEditor2) editor).syncFormulaBar();
                    if ((mainControl.formulaBar.isReversed())) {
                        textEditor.getCaret().setForward(false);
                    } else {
                        textEditor.getCaret().setForward(true);
                    }

                    // 更新刷新公式浮动条光标位置
                    if (mainControl.getInputState().isFormulaBarInput()) {
                        if (mainControl.formulaBar != null) {
                            mainControl.formulaBar.refreshCaret();
                        }
                    }
                }
            }
            mainControl.getViewState().refresh();
            return;
        }

        // The full path keeps the order used by applyZoomLevel: prepare the undo manager, stop
        // chart editing unless the chart mediator has a selection, drop the bean, set navigation
        // mode 0x6, then commit a non-chart cell edit.
        SheetFormulaUtil.getCurrentUndoManager(mainControl).prepareZoomOut();
        if (!isAreaSelectMode) {        // 放大/缩小 前处于选中状态
            viewController.getTextEditor().stopChartEdit();
        }
        ShapeController shapeController = viewController.getShapeController();
        shapeController.removeBean();
        EditorHelper.getNavigationService().setMode(0x6);

        if (viewController.isCellEditing()) {
            if (!(mainControl.getCellStatus().getComponent() instanceof ChartControl)) {
                viewController.commitEdit();
            }
        }

        viewController.setZooming(true);
        boolean isPrintArea = false;
        try {
            // Suspension is lifted in finally even if zoomOut throws; isPrintArea is derived from
            // the selected text editor exactly as in applyZoomLevel.
            shapeController.setSuspended(true);
            SheetFormulaUtil.getCurrentUndoManager(mainControl).zoomOut(viewController.getSheet(), zoom);
            TextEditor editor = SelectionUtil.findDocument(shapeController.getSelectedObjects());
            if (editor != null) {
                isPrintArea = editor.getSelectionStart() != editor.getSelectionEnd();
            }
        } finally {
            shapeController.setSuspended(false);
        }
        viewController.setZooming(false);
        viewController = (SheetView) mainControl.getActiveView();
        if (viewController != null) {
            if (viewController.getTextEditor() != null && viewController.getTextEditor().isSelected()) {
                viewController.syncSelection();
                if (viewController.getTextEditor().getEditMode() != 1)
                    shapeController.synchronizeState(shapeController.getSelectedObjects());
                ISolidObject[] tempObjs = shapeController.getSelectedObjects();
                if (tempObjs != null) {
                    int activeRow = tempObjs[0].getStartRow();
                    int activeCol = SheetUtil.resolveColumn(viewController, true, tempObjs[0].getStartColumn(), activeRow);
                    viewController.setActiveColumn(activeCol);
                }
            }
            viewController.refresh();
            viewController.getSelectionPainter().refresh();
        }
        // After the full zoom, the formula bar text and caret are copied again from an active
        // CellEditor2, with a trailing carriage return removed. The bar's caret is refreshed
        // whenever input comes from the formula bar, so an active editor of another type gets only
        // that step.
        if (mainControl.getCellStatus().getActiveEditor() != null) {

            // 更新刷新公式浮动条光标位置
            if (mainControl.getCellStatus().getActiveEditor() instanceof CellEditor2) {
                CellEditor2 cellEditor2 = (CellEditor2) mainControl.getCellStatus().getActiveEditor();
                TextEditor textEditor = cellEditor2.getView();
                String txt = textEditor.getText();
                int start = (int) textEditor.getCaret().getDot();
                if (txt != null && txt.endsWith("\r")) {
                    txt = txt.substring(0, txt.length() - 1);
                }
                mainControl.formulaBar.setText(txt);
                CaretState cur = mainControl.formulaBar.getEditor().getCaret();
                if (cur != null) {
                    cur.setPosition(start);
                }
            }
            if (mainControl.getInputState().isFormulaBarInput()) {
                if (mainControl.formulaBar != null) {
                    mainControl.formulaBar.refreshCaret();
                }
            }
        }
        // repaintAll runs even if the active view became null; the remaining view updates are
        // guarded by the null check below.
        SheetFormulaUtil.repaintAll(mainControl);
        if (viewController != null) {
            if (!viewController.getSheet().isLocked() && !(viewController.getTextEditor() != null && viewController.getTextEditor().isSelected()) && !mainControl.getActionManager().isEnabled3(360)) {
                mainControl.getViewState().update();
            }
            ((SheetShapeModel) viewController.getSheet().getShapeModel()).setActiveObject(null);
            ShapeSelectionSync.sync(shapeController);
            if (isPrintArea) {
                mainControl.getActionManager().setEnabledState(20, -65537);
                mainControl.getActionManager().setEnabledState(21, -65537);
            }
        }
        ShapeStateNotifier.notifyState(mainControl, 12, true);

    }

    /**
     * Cuts the current selection. An editable equation that is the only selection takes the
     * command through selectItem, and a single selected plugin object that is being edited gets
     * plugin action 20. Otherwise the active sheet's selected ranges are cut through Dispatch.cut.
     * A missing document, sheet view or sheet ends the call silently, and the cut is recorded only
     * when recording is on and the recorder is ready.
     */
    public void cutSelection() {
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
            mainControl.getEquationEditor().selectItem(mainControl);
            return;
        }
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && sheetView.getShapeController() != null) {
            ISolidObject[] objs = sheetView.getShapeController().getSelectedObjects();
            // The plugin route needs exactly one selected object whose content type exceeds 10000
            // and which reports isEditing; content type 10001 goes to the plugin, 10000 falls
            // through to the sheet.
            if (objs != null && objs.length == 1)
                if (objs[0].getDataByPointer() != null && objs[0].getDataByPointer().getContentType() > 10000)
                    if (objs[0].getDataByPointer().isEditing()) {
                        ((IPlugins) objs[0].getDataByPointer()).doAction(20);
                        return;
                    }
        }
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        if (doc == null)
            return;

        SpreadsheetView ssView = doc.getActiveSheet();
        if (ssView == null)
            return;

        SheetModel2 sheet = ssView.getActiveSheet();
        if (sheet == null)
            return;

        Dispatch.cut(ssView, sheet, sheet.getSelectedRanges());

        if (mainControl.isRecording() && mainControl.isRecorderReady()) {
            FormulaWriter.recordCut(mainControl);
        }
    }

    /**
     * Pastes into the selection, guarded by canPerform(3856). The equation path clears
     * Dispatch.pendingPaste before calling removeItem, and a single edited plugin object gets
     * action 21.
     */
    public void pasteSelection() {
        if (!mainControl.canPerform(3856, null, null))
            return;

        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
            Dispatch.pendingPaste = false;
            mainControl.getEquationEditor().removeItem(mainControl);
            return;
        }
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && sheetView.getShapeController() != null) {
            ISolidObject[] objs = sheetView.getShapeController().getSelectedObjects();
            if (objs != null && objs.length == 1)
                if (objs[0].getDataByPointer() != null && objs[0].getDataByPointer().getContentType() > 10000)
                    if (objs[0].getDataByPointer().isEditing()) {
                        ((IPlugins) objs[0].getDataByPointer()).doAction(21);
                        return;
                    }
        }
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        if (doc == null)
            return;

        SpreadsheetView ssView = doc.getActiveSheet();
        if (ssView == null)
            return;

        SheetModel2 sheet = ssView.getActiveSheet();
        if (sheet == null)
            return;

        Vector sels = null;
        // findMergedRange with code 29 decides the target. A CellRange result becomes a
        // one-element target list, any other non-null result aborts the paste, and null falls back
        // to the sheet's own selection list.
        Object range = ssView.findMergedRange(new SheetModel2[]{sheet}, sheet.getSelectedRanges(),
                ssView.getCurrentCell(), 29);

        if (range != null) {
            if (!(range instanceof CellRange)) {
                return;
            }
            sels = new Vector();
            sels.add((CellRange) range);
        }
        if (sels == null)
            sels = sheet.getSelectionList();
        // Paste mode 1 is passed to Dispatch.paste, and the paste is recorded only when the
        // recorder is ready.
        Dispatch.paste(ssView, sheet, sels, 1);
        if (mainControl.isRecording() && mainControl.isRecorderReady()) {
            FormulaWriter.recordPaste(mainControl);
        }
        if (!mainControl.canPerform(3849, doc, null))
            return;
    }

    /**
     * Deletes the selection contents, guarded by canPerform(3847). An equation gets updateLayout
     * and a single edited plugin object gets action 22. Otherwise Dispatch.delete runs with type
     * -1 over the selected sheet indices and the current range list, after which the clip marquee,
     * the selection painter and the render state are brought in line. perform case 22 calls it,
     * sometimes with a swapped caret model.
     */
    public void deleteSelection() {
        if (!mainControl.canPerform(3847, null, null))
            return;

        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
            mainControl.getEquationEditor().updateLayout();
            return;
        }
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && sheetView.getShapeController() != null) {
            ISolidObject[] objs = sheetView.getShapeController().getSelectedObjects();
            if (objs != null && objs.length == 1)
                if (objs[0].getDataByPointer() != null && objs[0].getDataByPointer().getContentType() > 10000)
                    if (objs[0].getDataByPointer().isEditing()) {
                        ((IPlugins) objs[0].getDataByPointer()).doAction(22);
                        return;
                    }
        }
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        if (doc == null)
            return;

        SpreadsheetView ssView = doc.getActiveSheet();
        if (ssView == null)
            return;

        SheetModel2 sheet = ssView.getActiveSheet();
        if (sheet == null)
            return;
        int[] sheetlist = ssView.getSelectedIndices();
        Vector rangeList = sheet.getSelectionList();

        // 删除时不用保留剪切选区
        ssView.getClipMarquee().dispose();

        Dispatch.delete(ssView, sheet, sheetlist, rangeList, -1);

        // After the delete, a pending formula disposes the marquee again. Otherwise the selection
        // painter is hidden only when no marquee is active and a sheet view existed before the
        // delete.
        if (ssView.isFormulaPending()) {
            ssView.getClipMarquee().dispose();
        } else {
            if (!ssView.getClipMarquee().isActive() && sheetView != null) {
                sheetView.getSelectionPainter().setVisible(false);
            }
        }
        // The active view is fetched again; its render state is copied into the sheet and its text
        // editor's selection is refreshed.
        sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null) {
            sheetView.getSheet().setRenderState(sheetView.getRenderState());
            sheetView.getTextEditor().refreshSelection();
        }
        if (mainControl.isRecording() && mainControl.isRecorderReady()) {
            FormulaWriter.recordDelete(mainControl);
        }
    }

    /**
     * Deletes the selection with an explicit delete type, which perform case 339 takes from
     * orignalType. Only the sheet view and the sheet are null-checked, so a current document is
     * required. The permission check comes after these lookups, and there is no equation, plugin
     * or recording step here.
     */
    public void deleteWithType(int type) {
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        SpreadsheetView ssView = doc.getActiveSheet();
        if (ssView == null)
            return;

        SheetModel2 sheet = ssView.getActiveSheet();
        if (sheet == null)
            return;

        if (!mainControl.canPerform(3847, null, null))
            return;

        int[] sheetlist = ssView.getSelectedIndices();
        Vector rangeList = sheet.getSelectionList();

        // 删除时不用保留剪切选区
        ssView.getClipMarquee().dispose();

        Dispatch.delete(ssView, sheet, sheetlist, rangeList, type);
    }

    /**
     * Handles perform case 36. It looks for a table under the first selected range and selects it
     * when the range covers it, then either starts cell editing or clears the content of the
     * selected shapes. Only rangeInfo[0] is read, so a multi-range selection is judged by its
     * first range.
     */
    private void handleEditMode(SpreadsheetView spreadsheet) {
        SheetView viewController = (SheetView) mainControl.getActiveView();
        SheetModel2 sheetModel2 = spreadsheet.getActiveSheet();
        // Attribute 210 with sub-key 8 for the active sheet index is used only when it is an int
        // array; its first element serves as the table index, and any other value skips the table
        // step.
        Object table = spreadsheet.getAttr(spreadsheet.getActiveSheetIndex(), 210, 8);
        TableStyleManager tableStyleManager = (TableStyleManager) sheetModel2.getSheet().findEntry(10);
        CellRange rangeInfo[] = spreadsheet.getSelectedRanges();
        int startRow = rangeInfo[0].getStartRow();
        int endRow = rangeInfo[0].getEndRow();
        int startCol = rangeInfo[0].getStartColumn();
        int endCol = rangeInfo[0].getEndColumn();
        TableRange tablerange = null;
        if (tableStyleManager != null) {
            AutoFilter autoFilter = tableStyleManager.findCellAt(sheetModel2, startRow, startCol, endRow, endCol);
            if (autoFilter != null) {
                if (table instanceof int[]) {
                    int tableindex = ((int[]) table)[0];
                    // The table's range is extended one row upward before the containment test. A
                    // table range starting at row 5 then starts at row 4, so the selection must
                    // reach row 4 for select to be called.
                    CellRange tr = TableRange.find(sheetModel2.getIndex(), tableindex).getRange();
                    tr.setStartRow(tr.getStartRow() - 1);
                    tablerange = new TableRange();
                    if (rangeInfo[0].contains(tr)) {
                        int index = ((int[]) table)[0];
                        tablerange.select(sheetModel2.getIndex(), index);
                    }
                }
            }
        }
        // Cell editing starts unless flag 16384 is set, or flag 65536 is set while the text
        // editor's edit mode is 0; in those two cases shape content is cleared instead.
        if (!mainControl.getControlState().isFlagSet(16384)
                && !(mainControl.getControlState().isFlagSet(65536)
                && viewController.getTextEditor().getEditMode() == 0)) {
            spreadsheet.startCellEdit(spreadsheet.getActiveRow(), spreadsheet.getSelectionVector());
            viewController.setCursor(SheetUtil.cellCursor);
            if (!viewController.getSelectionPainter().isShowing()) {
                viewController.showSelection();
            }
            // Once cell editing has started, any instant bar of the shape controller is closed.
            if (viewController.getShapeController().getInstantBar() != null)
                viewController.getShapeController().getInstantBar().close();
        } else {
            // 对控制子类图形
            IShapeMediator shapeMediator = viewController.getShapeController();
            // A ChartMediator with a selection clears its own content; in every other case the
            // view's shape controller clears the object content.
            if (shapeMediator != null && shapeMediator instanceof ChartMediator && shapeMediator.getSelectedObjects() != null) {
                ((ChartMediator) shapeMediator).clearContent();
            } else {
                viewController.getShapeController().clearObjectContent();
            }
        }
    }

    /**
     * Handles perform case 37 as a backward delete. When flag 65536 is set and the shape view's
     * edit mode is non-zero, deleteBackward runs on the document of the selected text shapes, but
     * only if the mediator's edit mode is 1; nothing else happens in that state. Otherwise the
     * spreadsheet view edits the current cell backward.
     */
    private void handleDataEdit(SpreadsheetView spreadsheetView) {
        if (mainControl.getControlState().isFlagSet(65536)
                && ((SheetView) mainControl.getActiveView()).getShapeController().getView().getEditMode() != 0) {
            // 图形编辑模式
            IShapeMediator sheetMediator = mainControl.getShapeMediator();
            if (sheetMediator != null && sheetMediator.getView().getEditMode() == 1) {
                ISolidObject[] selects = ShapeObjectUtils.filterTextObjects(sheetMediator.getSelectedObjects());
                if (selects[0] != null) {
                    TextEditor editor = SelectionUtil.findDocument(selects);
                    if (editor != null) {
                        editor.getActions().deleteBackward(editor);
                    }
                }
            }
            return;
        }
        // 数据编辑模式
        spreadsheetView.editCellBackward();
    }

    /**
     * Handles perform case 38 as a forward delete, choosing its target in a fixed order: the
     * focused formula bar editor, then a shape in a non-zero edit mode, then the cell or range in
     * data mode, and last chart or shape content. isMenu is true when the command came with a menu
     * item, and it only changes the chart branch at the end.
     */
    private void handleInlineEdit(boolean isMenu) {
        if (mainControl.formulaBar.getEditorPane().getTextEditor().isFocusOwner()) {      // 焦点在公式编辑器时
            TextEditor textEditor = mainControl.formulaBar.getEditorPane().getTextEditor();
            textEditor.getActions().deleteForward(textEditor);
            return;
        }
        // Shape editing needs flag 65536 and a non-zero mediator edit mode. Mode 1 deletes forward
        // in the found text document and repaints the shapes, mode 4 clears the content of the
        // object being edited, and other modes do nothing.
        if (mainControl.getControlState().isFlagSet(65536)
                && mainControl.getShapeMediator().getView().getEditMode() != 0
        ) {
            if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
                mainControl.getEquationEditor().updateLayout();
                return;
            }
            // 图形编辑模式
            IShapeMediator sheetMediator = mainControl.getShapeMediator();    //获取图形选择对象
            if (sheetMediator == null)
                return;
            int mode = sheetMediator.getView().getEditMode();
            if (mode == 1) {
                ISolidObject[] selects =
                        ShapeObjectUtils.filterTextObjects(sheetMediator.getSelectedObjects());
                if (selects == null || selects[0] == null)
                    return;
                TextEditor editor = SelectionUtil.findDocument(selects);
                if (editor != null) {
                    editor.getActions().deleteForward(editor);
                    sheetMediator.getView().repaint(selects, false);
                }
            } else if (mode == 4) {
                // 清空正在编辑的对象内容
                ShapeView shapeView = sheetMediator.getView();
                ISolidObject stb = shapeView.getEditObject();
                stb.getDataByPointer().clearContent();
            }
        } else if (!mainControl.getControlState().isFlagSet(16384)
                && (!mainControl.getControlState().isFlagSet(65536)
                || ((SheetView) mainControl.getActiveView()).getTextEditor().getEditMode() != 0)) {
            SheetView viewController = (SheetView) mainControl.getActiveView();
            // 数据编辑模式
            if (viewController.isCellEditing()) {
                Component component = mainControl.getCellStatus().getComponent();
                if (component instanceof TextEditor) {
                    TextEditor txt = (TextEditor) component;
                    long selectStart = txt.getSelectionStart();
                    long selectEnd = txt.getSelectionEnd();
                    // beginIndex comes from the high bits of the selection end, and endIndex adds
                    // the text length to it. With high bits 0 and text "abc", endIndex is 3, and a
                    // selection end beyond 3 skips the delete.
                    long beginIndex = CellEditor2.highBits(selectEnd);
                    long endIndex = txt.getText().length() + beginIndex;
                    // The formula bar first receives the cell editor's caret or selection, so the
                    // bar's selection bounds read in the try block match the cell editor.
                    if (txt.getSelectionStart() == txt.getSelectionEnd()) {
                        int RC = (int) txt.getCaret().getDot();
                        mainControl.formulaBar.getEditor().getCaret().setPosition(RC);
                    } else {
                        mainControl.formulaBar.getEditor().select((int) selectStart, (int) selectEnd);
                    }
                    if (selectEnd <= endIndex) {
                        if (txt.getSelectionStart() == selectEnd) {
                            if (selectEnd != endIndex) selectEnd++;
                        }
                        try {
                            ObjectView view = viewController.getActiveEditor();
                            TextEditor editor2 = ((CellEditor2) view).getView();
                            boolean isRight = editor2.getCaret().isForward();
                            // The cell editor's selection is rebuilt from the formula bar
                            // selection shifted by currentOffset, and both editors then delete
                            // forward. The bar's selection is set back from the cell editor, and
                            // the caret direction is saved and restored around the delete. Any
                            // exception inside is caught and dropped, so the refreshCaret step
                            // after the block still runs.
                            editor2.select(mainControl.formulaBar.getSelectionStart() + ((CellEditor2) view).currentOffset(), mainControl.formulaBar.getSelectionEnd() + ((CellEditor2) view).currentOffset());
                            editor2.getActions().deleteForward(editor2);
                            editor2.getCaret().setForward(isRight);

                            String value = editor2.getText();
                            if (value.endsWith("\r")) {
                                value = value.substring(0, value.length() - 1);
                            }
                            TextEditor ebox = mainControl.formulaBar.getEditor();
                            ebox.getActions().deleteForward(ebox);
                            ebox.select((int) editor2.getSelectionStart(), (int) editor2.getSelectionEnd());
                            if (mainControl.getInputState().shouldRequestFocus()) {
                                ebox.requestFocusInWindow();
                            }
                            if (mainControl.getInputState().isFormulaMode()) {
                                viewController.getFormulaInput().update();
                            }
                            ((CellEditor2) view).syncFormulaBar();
                        } catch (Exception ex) {
                        }
                        // 如果正在使用公式输入框输入 在公式输入框中删除
                        if (mainControl.getInputState().isFormulaBarInput()) {
                            if (mainControl.formulaBar != null) {
                                mainControl.formulaBar.refreshCaret();
                            }
                        }
                    }
                } else if (component instanceof ChartControl) {
                    // A ChartControl component is updated first. With a non-zero edit state it
                    // deletes inside its transform editor when an edit is active, or clears the
                    // whole chart when none is. With edit state 0 the cell edit is committed and
                    // the selected cells are cleared.
                    ChartControl shapeEditor = (ChartControl) component;
                    shapeEditor.updateState();
                    if (shapeEditor.getEditState() != 0) {
                        if (shapeEditor.hasActiveEdit()) {
                            shapeEditor.getTransform().getActions().deleteForward(shapeEditor.getTransform());
                        } else {
                            ChartAccess.clearChart((ChartControl) component);
                        }
                    } else {
                        viewController.commitEdit();
                        viewController.refresh();
                        mainControl.getDocumentManager().getCurrent().getActiveSheet().clearSelectedCells();
                    }

                } else if (mainControl.getCellStatus().getActiveEditor() instanceof PictureCellEditor) {
                    viewController = (SheetView) mainControl.getActiveView();
                    viewController.commitEdit();
                    viewController.refresh();
                    mainControl.getDocumentManager().getCurrent().getActiveSheet().selectCells(viewController.getColumnStart(),
                            viewController.getColumnCount(), 1, 1);
                    viewController.setCursor(SheetUtil.cellCursor);
                }
                return;
            }
            //选区模式点击删除
            mainControl.getDocumentManager().getCurrent().getActiveSheet().clearSelectedCells();
            viewController = (SheetView) mainControl.getActiveView();
            viewController.getSheet().getSelectedRanges();
            Point location = MouseInfo.getPointerInfo().getLocation();
            SwingUtilities.convertPointFromScreen(location, viewController);
            boolean isIn = viewController.computeCellRect(viewController.getSheetIndex(), viewController.getColumnStart(), viewController.getColumnCount(), true).contains(location.x, location.y);
            if (isIn) {
                viewController.setCursor(SheetUtil.cellCursor);
                viewController.refresh();
            }
        } else {
            // In the remaining case, a ChartMediator handles the menu form through the try block
            // and simply clears its content for the non-menu form; any other mediator clears the
            // shape controller's content.
            IShapeMediator shapeMediator = ((SheetView) mainControl.getActiveView()).getShapeController();
            if (shapeMediator != null && shapeMediator instanceof ChartMediator) {
                if (isMenu) {
                    try {
                        ChartControl chart = ChartAccess.getChartView(mainControl);
                        // With no chart view or a negative edit state, an open ShapeEditState is
                        // finished first. Otherwise the mediator's selected objects are deleted as
                        // one undoable edit and deselected, the child mediator is re-synced, and
                        // the formula bar state is reset to 0.
                        if (chart == null || chart.getEditState() < 0) {
                            if (ShapeEditState.isEditing()) {
                                ShapeEditState.finish(true);
                                return;
                            }
                            ((ChartMediator) shapeMediator)
                                    .fireUndoableEditUpdate(((ChartMediator) shapeMediator).deleteSelectObjects(), "\u6e05\u9664");
                            ((ChartMediator) shapeMediator).setObjectSelected(false);
                            IShapeMediator childMediator = ((ChartMediator) shapeMediator).getTargetMediator();
                            if (((ChartMediator) shapeMediator).getTargetMediator() != null && childMediator.getSelectedObjects() != null) {
                                childMediator.synchronizeState(childMediator.getSelectedObjects());
                            }
                            mainControl.formulaBar.setState(0);
                            return;
                        }
                        ObjectMediatorHub hub = mainControl.getMediatorHub();
                        chart.updateState();
                        // A chart in edit state 0 or below stops here. A chart with an active text
                        // edit gets a forward delete in its transform editor.
                        if (chart.getEditState() <= 0) {
                            return;
                        }
                        if (chart.hasActiveEdit()) {
                            chart.getTransform().getActions().deleteForward(chart.getTransform());
                            return;
                        }
                        // When the hub is missing or the sheet it returns for code 23 is unlocked,
                        // the selected objects of the hub's mediator are deleted inside one
                        // CompoundEdit. The selection snapshot is added before
                        // deleteSelectObjects, so it is taken while the objects are still
                        // selected, and the compound edit is ended before it is fired.
                        if (hub == null || !((SpreadsheetView) hub.invoke(23, null)).getActiveSheet().isLocked()) {
                            if (hub != null) {
                                CompoundEdit edit = new CompoundEdit();
                                IShapeMediator objectMediator = (IShapeMediator) hub.invoke(21, null);
                                ISolidObject[] selectedObjects = objectMediator.getSelectedObjects();
                                ChartControl activeChart = ChartAccess.getChartView(mainControl);
                                if (activeChart != null && activeChart.getChartEditor() != null) {
                                    activeChart.getChartEditor().setModified(true);
                                }
                                objectMediator.getView().stopChartEdit();
                                hub.invoke(41, null);
                                edit.addEdit(new SelectionUndoEdit(objectMediator, selectedObjects));
                                edit.addEdit(objectMediator.deleteSelectObjects());
                                edit.end();
                                objectMediator.fireUndoableEditUpdate(edit, CommandLabels.NAMES[6]);
                                // selectedObjects[0] is read after the delete, so the mediator
                                // must have held at least one selected object when the snapshot
                                // was taken.
                                selectedObjects[0].setSelected((ShapeView) hub.invoke(22, null), false);
                                objectMediator.setObjectSelected(false);
                                hub.invoke(43, Boolean.TRUE);
                            }
                            return;
                        }
                        // When the chart returned by queryValue(26) has a non-zero edit state or
                        // is locked, only the selected objects inside the first chart's
                        // ChartCanvas view are deleted, as an undoable edit; otherwise that first
                        // chart is cleared whole by clearChart.
                        ChartControl sheetChart = (ChartControl) mainControl.getActiveView().queryValue(26, null);
                        if (sheetChart.getEditState() != 0 || sheetChart.isLocked()) {
                            JComponent component = chart.getChartView();
                            if (component != null && component instanceof ChartCanvas) {
                                ((ChartCanvas) component).stopChartEdit();
                                ((ChartCanvas) component).getMediator()
                                        .fireUndoableEditUpdate(((ChartCanvas) component).getMediator()
                                        .deleteSelectObjects(), "\u6e05\u9664");
                                mainControl.formulaBar.setState(0);
                            }
                            return;
                        }
                        ChartAccess.clearChart(chart);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                ((ChartMediator) shapeMediator).clearContent();
            } else {
                ((SheetView) mainControl.getActiveView()).getShapeController().clearContent();
            }
        }
    }

    /**
     * Removes the comments of the selected cells as one undoable edit. CommentUtil fills the
     * CompoundEdit, and only a non-empty edit is ended and fired, so clearing cells without
     * comments fires no undo edit. A null selection vector stops the call before any refresh.
     * Afterwards the sheet is refreshed, this object is scheduled for update, and the clear is
     * recorded when the recorder is ready.
     */
    private void clearCellComments() {
        SpreadsheetView spreadsheetView = mainControl.getDocumentManager().getCurrent().getActiveSheet();
        Vector selections = spreadsheetView.getSelectionVector();
        if (selections == null) {
            return;
        }

        CompoundEdit edit = new CompoundEdit();
        CommentUtil.clearComments(spreadsheetView, selections, edit);

        if (!edit.isEmpty()) {
            edit.end();
            SheetFormulaUtil.fireUndoEdit(edit, spreadsheetView, "\u6e05\u9664\u5355\u5143\u683c\u6279\u6ce8");
        }

        Dispatch.refresh(mainControl);
        spreadsheetView.scheduleUpdate(this, null);

        if (mainControl.isRecording() && mainControl.isRecorderReady()) {
            FormulaWriter.recordClearComments(mainControl);
        }
    }


    /**
     * Handles perform case 40 by selecting everything in the current editing context, and does
     * nothing while the formula bar pane is locked. Under flag 65536 it selects all of an editable
     * equation, or of the text document of selected text shapes in edit mode 1. Under flag 16384
     * it works on charts and shapes, but only when the shape view's edit mode is 0. Otherwise
     * every cell of the active sheet view is selected.
     */
    private void selectAllCells() {

        if (mainControl.formulaBar.getEditorPane().isLocked()) {
            return;
        }
        if (mainControl.getControlState().isFlagSet(65536)) {
            if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
                EditAction.selectAll(mainControl);
                return;
            }
            // 图形编辑模式
            IShapeMediator sheetMediator = mainControl.getShapeMediator();
            if (sheetMediator != null && sheetMediator.getView().getEditMode() == 1) {
                ISolidObject[] selects = ShapeObjectUtils.filterTextObjects(sheetMediator.getSelectedObjects());

                if (selects != null && selects.length > 0 && selects[0] != null) {
                    TextEditor editor = SelectionUtil.findDocument(selects);
                    if (editor != null) {
                        editor.selectAll();
                    }
                }
            }
        } else if (mainControl.getControlState().isFlagSet(16384)) {
            IShapeMediator sheetMediator = mainControl.getShapeMediator();
            if (((SheetShapeView) sheetMediator.getView()).getEditMode() == 0) {
                // A chart with an active text edit selects all of its transform text. A chart that
                // is not locked, in edit state 0 or above or in state -2, stops the hub mediator's
                // edit, is set to edit mode -1, and all objects of the hub's mediator are
                // selected; for state -2 its inner mediator is deselected first.
                ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
                if (chart != null && chart.hasActiveEdit()) {
                    TextEditor shapeEditor = chart.getTransform();
                    if (shapeEditor != null) {
                        shapeEditor.selectAll();
                        return;
                    }
                } else if (chart != null && (chart.getEditState() >= 0 || chart.getEditState() == -2)) {
                    if (chart != null && !chart.isLocked()) {
                        ObjectMediatorHub hub = mainControl.getMediatorHub();
                        if (hub != null) {
                            IShapeMediator shapeMediator = (IShapeMediator) hub.invoke(21, null);
                            if (shapeMediator != null) {
                                shapeMediator.getView().stopEdit();
                                IShapeMediator shapeMediator2 = chart.getInnerMediator();
                                if ((chart.getEditState() == -2) && shapeMediator2 != null) {
                                    shapeMediator2.deSelectAll(false);
                                }
                                chart.setEditMode(-1);
                                shapeMediator.selectAll();
                            }
                        }
                    }
                } else {
                    // A ChartMediator selects all only when it already has a selection; any other
                    // mediator selects all unconditionally.
                    if (sheetMediator instanceof ChartMediator) {
                        ISolidObject[] objects = sheetMediator.getSelectedObjects();
                        if (objects != null) {
                            sheetMediator.selectAll();
                        }
                    } else {
                        sheetMediator.selectAll();
                    }
                }
            }
        } else {
            ((SheetView) mainControl.getActiveView()).selectAllCells();
        }

    }

    /**
     * Inserts a worksheet. true adds a new tab directly through the sheet tabs, and false opens a
     * NewDialog with a fixed title. perform case 43 passes true for subtypes 176 and 8242.
     */
    public void insertSheet(boolean before) {
        if (before) {
            ((SheetView) mainControl.getActiveView()).getSheetTabs().insertNew();
        } else {
            new NewDialog(mainControl, mainControl.getFrame(), true, "\u63d2\u5165\u5de5\u4f5c\u8868");
        }
    }

    public void refreshSheetTabs() {
        ((SheetView) mainControl.getActiveView()).getSheetTabs().refresh();
    }

    /**
     * With no picture being edited, PictureInserter inserts one using the frame; otherwise it
     * edits the current picture. perform case 48 calls this after leaving shape text editing.
     */
    public void showFormatDialog() {
        PictureInserter inst = new PictureInserter();
        SheetView cView = (SheetView) mainControl.getActiveView();
        SpreadsheetView ssv = mainControl.getDocumentManager().getCurrent().getActiveSheet();
        if (ssv.getEditingPicture() == null) {
            inst.insert(cView, ssv, mainControl.getFrame());
        } else {
            inst.edit(cView, ssv);
        }
    }

    public void showSheetList() {
        ((SheetView) mainControl.getActiveView()).getSheetTabs().showList();
    }

    /**
     * One fixed escaped label opens the sheet selection dialog for the active sheet; any other
     * menu name is passed to the sheet tabs as the sheet to activate.
     */
    public void handleSheetMenu(String name) {
        if (name.equals("\u5176\u4ed6\u5de5\u4f5c\u8868(O)...")) {
            new SheetSelectDialog(mainControl.getFrame(), mainControl.getDocumentManager().getCurrent().getActiveSheet());
        } else {
            ((SheetView) mainControl.getActiveView()).getSheetTabs().activate(name);
        }
    }

    public void toggleSheetView() {
        ((SheetView) mainControl.getActiveView()).getSheetTabs().toggle();
    }

    /**
     * Moves the selected ranges of the selected sheets to the given row and column. The marquee
     * receives the target first, then cut mode is forced off for Dispatch.move and the previous
     * value is put back afterwards. perform case 1086 passes its subtype as row and orignalType as
     * column.
     */
    public void applyEditAction(SpreadsheetView spreadsheet, SheetModel2 sheet, int row, int col, boolean asRange) {
        int[] sheetlist = spreadsheet.getSelectedIndices();
        Vector clipRangeList = sheet.getSelectionList();
        spreadsheet.getClipMarquee().setCommand(row, col);
        boolean oldCut = spreadsheet.isCutMode();
        spreadsheet.setCutMode(false);
        Dispatch.move(spreadsheet, sheet, sheetlist,
                clipRangeList, 2, 0, false, false, asRange);
        spreadsheet.setCutMode(oldCut);
    }

    /**
     * Fills the selected range through RangeHelper when both the sheet view and the spreadsheet
     * exist, behind the same canPerform(3847) gate used for delete; perform case 26 calls it.
     */
    public void fillRange() {
        if (!mainControl.canPerform(3847, null, null))
            return;

        SpreadsheetView spreadsheet = mainControl.getDocumentManager().getCurrent().getActiveSheet();
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && spreadsheet != null) {
            RangeHelper.fillRange(sheetView, spreadsheet);
        }
    }

    @Override
    protected void openExportDialog() {
        // An object being edited as JalsaLio refreshes its fields. Otherwise the sheet factory
        // from service 31 is applied to the first selected range only.
        SpreadsheetView spreadsheet = mainControl.getDocumentManager().getCurrent().getActiveSheet();
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        ISolidObject obj = ShapeViewHelper.getEditingObject(mainControl);
        if (obj != null) {
            JalsaLioData jalsaLio = (JalsaLioData) obj.getDataByPointer();
            jalsaLio.activeEditor().refreshFields();
        } else if (sheetView != null && spreadsheet != null) {
            SheetModel2 sheet = sheetView.getSheet();
            Vector sels = sheet.getSelectionList();
            // The first selection entry must exist and be non-null. Its bounds go to the factory
            // in the order start row, start column, end row, end column.
            if (sels != null && sels.size() > 0 && sels.get(0) != null) {
                SheetFactory factory = (SheetFactory) spreadsheet.findEntry(31);
                if (factory != null) {
                    factory.apply(sheet, ((CellRange) sels.get(0)).getStartRow(), ((CellRange) sels.get(0)).getStartColumn(), ((CellRange) sels.get(0)).getEndRow(), ((CellRange) sels.get(0)).getEndColumn());
                }
            }
        }

        // The inherited dialog opens after either branch, including when nothing was refreshed or
        // applied.
        super.openExportDialog();
    }

    @Override
    protected void openFileDialog() {
        // Chooses between a formula reference dialog and the inherited file dialog, based on the
        // clipboard. A missing clip, or one without a data binder, falls back to the system OLE
        // clip when one exists. With no clip at all nothing opens, but a clip that lacks only a
        // binder is still used when there is no OLE object. The assistant is prepared on demand
        // before it is cast to SheetDocument.
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        ClipItem clip = mainControl.getClipBoard().getClip(mainControl);
        if (clip == null || clip.getDataBinder() == null) {
            if (mainControl.getClipBoard().hasOleObjectInSystem()) {
                clip = mainControl.getClipBoard().getOleClipItem(mainControl);
            }
            if (clip == null) {
                return;
            }
        }
        if (clip.getAssistant() == null) {
            PasteOps.prepareAssistant(mainControl, clip);
        }
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        // FormulaRefs opens only for a clip made by this same mainControl, with a source
        // application type other than -1, source object type 0, a non-external assistant, and no
        // text editor active in the sheet view; anything else goes to the inherited dialog.
        if (clip.getMainControl() == mainControl
                && clip.getSourceApplicationType() != -1
                && clip.getSourceObjectType() == 0
                && !((SheetDocument) clip.getAssistant()).isExternal()
                && (sheetView == null || sheetView.getTextEditor()
                .getEditor() == null)) {
            new FormulaRefs(mainControl.getFrame(), doc.getActiveSheet(),
                    mainControl.getContext());
        } else {
            super.openFileDialog();
        }
    }

    /**
     * Handles two command types and always returns null. Type 43 applies a format described by a
     * Vector whose first two entries are Integers, the second being the event type. Type 58
     * applies a caption for subtype 41, 42 or 43 and in every case then broadcasts the selection
     * state. Other types do nothing.
     */
    @Override
    public Object execute(Object data, int type, int subtype) {
        if (type == 43) {
            if (!mainControl.canPerform(3847, null, null))
                return null;
            SheetView sheetView = (SheetView) mainControl.getActiveView();
            Document2 doc = mainControl.getDocumentManager().getCurrent();
            SpreadsheetView spreadsheet = doc.getActiveSheet();
            SheetModel2 sheet = spreadsheet.getActiveSheet();
            int nEventType = ((Integer) ((Vector) data).get(1)).intValue();
            // While a shape object is being edited, the listed event types stop all shape editing
            // before the format is applied; event type 4 stops it, event type 8 does not.
            if (sheetView != null && sheetView.getShapeController() != null && sheetView.getShapeController().getEditObject() != null) {
                if (nEventType == 4
                        || nEventType == 3
                        || nEventType == 5
                        || nEventType == 6
                        || nEventType == 7
                        || nEventType == 15
                        || nEventType == 14
                        || nEventType == 17
                        || nEventType == 12) {
                    sheetView.getShapeController().stopAll();
                }
            }
            // An active text editor takes the format instead of the cells. An equation selection
            // only gets a relayout; otherwise the document's input and state styles are reset
            // before applySelection. Either way the call returns without touching cells.
            if (sheetView != null && sheetView.getTextEditor().getEditor() != null) {
                if (sheetView.getAppContext().getSelectionState().getSelectEquation() != -1) {
                    mainControl.getEquationEditor().updateLayout();
                } else {
                    TextEditor txt = (TextEditor) sheetView.getTextEditor().getEditor();
                    StyleUtil.resetInput(txt.getDocument());
                    StyleUtil.resetState(txt.getDocument());
                    txt.getActions().applySelection(txt, sheetView.getShapeController(), data);
                }
                return null;
            }

            // Cell formatting covers the selected sheet indices and the sheet's selection list,
            // with the two Integers from data as its last arguments.
            if (sheet != null && sheetView != null) {
                Vector args = (Vector) data;
                int[] sheetlist = spreadsheet.getSelectedIndices();
                Vector range = sheet.getSelectionList();
                Dispatch.applyFormat(spreadsheet, sheetView.getShapeController(), sheet, sheetlist, range, (Integer) args.get(0), (Integer) args.get(1));
            }
        } else if (type == 58) {
            if (subtype == 42) {
                ShapeViewHelper.applyCaption(mainControl, data, 42);
            } else if (subtype == 41) {
                ShapeViewHelper.applyCaption(mainControl, data, 41);
            } else if (subtype == 43) {
                ShapeViewHelper.applyCaption(mainControl, data, 43);
            }
            // After the caption step, a multi-selection event is fired for the current selection
            // so the model's listeners see the new state; nothing is fired without a selection.
            IShapeMediator sheetMediator = mainControl.getShapeMediator();
            ISolidObject[] selectedObjects = sheetMediator.getSelectedObjects();
            if (selectedObjects != null) {
                SelectionEvent evt = SelectionEvent
                        .obtainMulti(sheetMediator.getView(), selectedObjects);
                sheetMediator.getModel().fireStateChangeEvent(evt);
            }
        }
        return null;
    }

    /**
     * Runs for perform case 21 when orignalType is 3. An editable single equation gets removeItem
     * and a single edited plugin object gets action 21; otherwise Dispatch.pasteSpecial runs on
     * the selected ranges with mode 1 and flag true. Afterwards, when shapes are selected under
     * flag 16384 on an unlocked sheet, a flagged multi-selection event at level 101 is fired and
     * the mediator is re-synced.
     */
    private void clearSelectionContent() {
        if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable()) {
            mainControl.getEquationEditor().removeItem(mainControl);
            return;
        }
        if (mainControl.getActiveView() != null && ((SheetView) mainControl.getActiveView()).getShapeController() != null) {
            ISolidObject[] objs = ((SheetView) mainControl.getActiveView()).getShapeController().getSelectedObjects();
            if (objs != null && objs.length == 1 && objs[0].getDataByPointer() != null
                    && objs[0].getDataByPointer().getContentType() > 10000
                    && objs[0].getDataByPointer().isEditing()) {
                ((IPlugins) objs[0].getDataByPointer()).doAction(21);
                return;
            }
        }
        if (mainControl.getDocumentManager().getCurrent() == null) {
            return;
        }
        SpreadsheetView ssView = mainControl.getDocumentManager().getCurrent().getActiveSheet();
        if (ssView == null) {
            return;
        }
        SheetModel2 sheet = ssView.getActiveSheet();
        if (sheet == null) {
            return;
        }
        Dispatch.pasteSpecial(ssView, sheet, sheet.getSelectedRanges(), 1, true);
        if (mainControl.getSelectionState().getSelectSize() > 0 && mainControl.getControlState().isFlagSet(16384) && !sheet.isLocked()) {
            IShapeMediator sheetMediator = mainControl.getShapeMediator();
            sheetMediator.getModel()
                    .fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(sheetMediator.getView(), sheetMediator.getSelectedObjects(), true, 101));
            sheetMediator.synchronizeState(sheetMediator.getSelectedObjects());
        }
    }

    /**
     * Dispatches a menu command by type and returns true when the type is handled, even if its
     * handler did nothing. Unknown types return false, as do cases 25 and 338 when
     * canPerform(3847) refuses. spreadsheet stays null without a current document, and most cases
     * use it and sheetView without a check, so they expect an open sheet.
     */
    @Override
    public boolean perform(int type, int subtype, EMenuItem item,
                           int orignalType, int orignalSubType) {
        Frame frame = mainControl.getFrame();
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        Document2 doc = mainControl.getDocumentManager().getCurrent();
        SpreadsheetView spreadsheet = null;
        if (doc != null) {
            spreadsheet = doc.getActiveSheet();
        }
        switch (type) {
            case 18: {
                // The undo mask is set to 68 and 67 before zooming in, and command 67 is fired
                // afterwards. The zoom step is orignalSubType, or 1 when that is 0 or negative: 0
                // gives 1, and 3 gives 3.
                mainControl.getUndoModule().setMask(68, 67);
                applyZoomLevel((orignalSubType > 0 ? orignalSubType : 1));
                CommandRunner.refreshCommands(mainControl, false);
                mainControl.commandNotifier.fire(67, 16396, null);
                return true;
            }
            case 19: {
                // Zooming out uses the same step rule but neither sets the undo mask nor fires the
                // notifier.
                applyZoomScale((orignalSubType > 0 ? orignalSubType : 1));
                CommandRunner.refreshCommands(mainControl, false);
                return true;
            }
            case 20: {
                cutSelection();
                return true;
            }
            case 21: {
                // orignalType 3 turns this paste command into clearSelectionContent.
                if (orignalType != 3) {
                    pasteSelection();
                } else {
                    clearSelectionContent();
                }
                return true;
            }
            case 22: {
                // A negative subtype acts only while a formula is pending. Formula state flag 1 is
                // set around the caret reset and cleared again, the pending mark is dropped, and a
                // JalsaLio canvas under the mediator gets state 12 set.
                if (orignalSubType < 0) {
                    if (!spreadsheet.isFormulaPending())
                        return true;
                    SheetFormulaUtil.getFormulaState(mainControl).setFlag(1, true);
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    SheetFormulaUtil.getFormulaState(mainControl).setFlag(1, false);
                    spreadsheet.setFormulaPending(false);
                    IShapeMediator mediator = mainControl.getShapeMediator();
                    ISolidObject canvas = mediator != null ? mediator.getCurrentCanvas() : null;
                    if (canvas != null && canvas.isJalsaLioCan()) {
                        ShapeStateNotifier.getInstance(mainControl).setState(12, true);
                    }
                } else {
                    // With bit 0x40000000 set, as in orignalSubType 0x40000005, canApplyFormula
                    // must hold; the formula is then marked pending and recording is turned off.
                    // The current editor's caret model is swapped for the formula caret during
                    // deleteSelection and put back after, and recording is then restored.
                    if ((orignalSubType & 0x40000000) != 0) {
                        if (!spreadsheet.canApplyFormula())
                            return true;
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        TextEditor ed = getEditor3(mainControl.getShapeMediator());
                        CaretSnapshot cs = null;
                        if (ed != null) {
                            cs = ed.getCaret();
                            ed.saveCaretModel(cs);
                            ed.setCaretModel(SheetFormulaUtil.getFormulaCaret(mainControl));
                        }
                        deleteSelection();
                        if (ed != null && cs != null) {
                            ed.setCaretModel(cs);
                        }
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        deleteSelection();
                    } else {
                        spreadsheet.getClipMarquee().setCommand(subtype, orignalType);
                        deleteSelection();
                    }
                }
                return true;
            }
            case 25: {
                if (!mainControl.canPerform(3847, null, null)) {
                    return false;
                }

                // Follows the same subtype protocol as the delete case, but acts through
                // RangeHelper.pasteLink with target -1 and a fixed label. A negative subtype only
                // resets state, and only when canApplyFormula holds; it links nothing.
                if (orignalSubType < 0) {
                    if (!spreadsheet.canApplyFormula())
                        return true;
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    spreadsheet.setFormulaPending(false);
                } else {
                    if ((orignalSubType & 0x40000000) != 0) {
                        if (!spreadsheet.canApplyFormula())
                            return true;
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        RangeHelper.pasteLink(spreadsheet, sheetView.getShapeController(), spreadsheet.getActiveSheet(), -1, "\u7c98\u8d34\u94fe\u63a5");
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        RangeHelper.pasteLink(spreadsheet, sheetView.getShapeController(), spreadsheet.getActiveSheet(), -1, "\u7c98\u8d34\u94fe\u63a5");
                    } else {
                        RangeHelper.pasteLink(spreadsheet, sheetView.getShapeController(), spreadsheet.getActiveSheet(), -1, "\u7c98\u8d34\u94fe\u63a5");
                    }
                }
                return true;
            }
            case 26: {
                // The same protocol again, here for fillRange, which also runs its own
                // canPerform(3847) check.
                if (orignalSubType < 0) {
                    if (!spreadsheet.canApplyFormula())
                        return true;
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    spreadsheet.setFormulaPending(false);
                } else {
                    if ((orignalSubType & 0x40000000) != 0) {
                        if (!spreadsheet.canApplyFormula())
                            return true;
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        fillRange();
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        fillRange();
                    } else {
                        fillRange();
                    }
                }
                return true;
            }
            case 28: {
                // Each fill case commits the cell edit first, and invalidates the selection
                // painter only when FillHelper.fill returns non-zero. Case 28 passes direction 0
                // and case 30 passes direction 2.
                sheetView.commitEdit();
                if (FillHelper.fill(spreadsheet, 0) != 0) {
                    sheetView.getSelectionPainter().invalidate();
                }
                return true;
            }
            case 29: {
                sheetView.commitEdit();
                // Cases 29 and 31 swap directions 1 and 3 on a mirrored sheet view: case 29 passes
                // 1 normally and 3 when mirrored, and case 31 does the reverse.
                if (sheetView.isMirrored()) {
                    if (FillHelper.fill(spreadsheet, 3) != 0) {
                        sheetView.getSelectionPainter().invalidate();
                    }
                } else {
                    if (FillHelper.fill(spreadsheet, 1) != 0) {
                        sheetView.getSelectionPainter().invalidate();
                    }
                }
                return true;
            }
            case 30: {
                sheetView.commitEdit();
                if (FillHelper.fill(spreadsheet, 2) != 0) {
                    sheetView.getSelectionPainter().invalidate();
                }
                return true;
            }
            case 31: {
                sheetView.commitEdit();
                if (sheetView.isMirrored()) {
                    if (FillHelper.fill(spreadsheet, 1) != 0) {
                        sheetView.getSelectionPainter().invalidate();
                    }
                } else {
                    if (FillHelper.fill(spreadsheet, 3) != 0) {
                        sheetView.getSelectionPainter().invalidate();
                    }
                }
                return true;
            }
            case 32: {
                new FindDialog(frame, spreadsheet);
                return true;
            }
            case 33: {
                ReplaceDialog.open(frame, spreadsheet, null);
                return true;
            }
            case 34: {
                new CellTextRewrapper().rewrap(spreadsheet);
                return true;
            }
            case 35: {
                new RandomFillDialog(frame, spreadsheet);
                return true;
            }
            case 36: {
                handleEditMode(spreadsheet);
                return true;
            }
            case 37: {
                handleDataEdit(spreadsheet);
                return true;
            }
            case 38: {
                // In input mode 2 the pending input text is emptied first, and the cell edit is
                // committed after the forward delete.
                if (mainControl.getInputState().getInputMode() == 2) {
                    mainControl.getInputState().setInputText("");
                }
                handleInlineEdit(item != null);
                sheetView.commitEdit();
                return true;
            }
            case 39: {
                clearCellComments();
                return true;
            }
            case 40: {
                selectAllCells();
                // Dispatch.lastSelection is cleared after every select-all.
                Dispatch.lastSelection = null;
                return true;
            }
            case 41: {
                // selectionMode from the command state controller chooses the action: 0 selects a
                // table part or a pivot, or else opens the delete-cells dialog; 1 selects whole
                // rows; 2 selects whole columns. A locked selection skips all of them.
                ObjectStateController controller = ((ObjectStateController) mainControl.getCommandState().getController(null, 0));
                int choiceWay = controller.selectionMode;
                if (spreadsheet.isSelectionLocked())
                    return true;
                if (choiceWay == 0) {        // 选区

                    // The do-while(false) block acts as a breakable sequence: the first step that
                    // succeeds leaves it with break, and the dialog at the end runs only when no
                    // earlier step did.
                    do {
                        TableStyleManager tableStyleManager = (TableStyleManager) spreadsheet.findEntry(10);
                        PivotStyleManager pivotStyleManager = (PivotStyleManager) spreadsheet.getActiveSheet().getSheet().findEntry(14);
                        CellRange rangeInfo[] = spreadsheet.getActiveSheet().getSelectedRanges();

                        int startRow = rangeInfo[0].getStartRow();
                        int startCol = rangeInfo[0].getStartColumn();
                        int endRow = rangeInfo[0].getEndRow();
                        int endCol = rangeInfo[0].getEndColumn();

                        if (tableStyleManager != null) {
                            AutoFilter autoFilter = tableStyleManager.findCellAt(spreadsheet.getActiveSheet(), startRow, startCol, endRow, endCol);

                            boolean isPivot = false;
                            if (pivotStyleManager != null && pivotStyleManager.findPivot(spreadsheet.getActiveSheet(), startRow, startCol, endRow, endCol) != null) {
                                isPivot = true;
                            }

                            // A table hit that is not a pivot and counts at least two rows in the
                            // first range selects by the table's mode. Header mode selects entire
                            // rows (3). Otherwise a range taller than it is wide selects part 4,
                            // and any other range part 5; for rows 1 to 10 and columns 1 to 2, 1 <
                            // 9 gives part 4.
                            if (autoFilter != null && !isPivot && autoFilter.countRows(spreadsheet.getActiveSheet(), rangeInfo[0]) >= 2) {
                                if (autoFilter.isHeaderMode()) {
                                    spreadsheet.selectEntire(2 + 1);
                                } else {
                                    // 框选的行 > 框选的列
                                    if (endCol - startCol < endRow - startRow) {
                                        autoFilter.selectPart(2 + 2);
                                    } else {
                                        autoFilter.selectPart(2 + 3);
                                    }
                                }
                                break;
                            }
                        }
                        if (pivotStyleManager != null && pivotStyleManager.selectPivot(spreadsheet)) {
                            break;
                        }

                        // Without a table or pivot match, the delete-cells dialog opens for the
                        // spreadsheet.
                        new DeleteCellsDialog(spreadsheet, frame, true);
                        break;
                    } while (false);

                    return true;
                } else if (choiceWay == 1) {    // 整行
                    // Whole-row selection is refused with a message when the sheet has flag 512.
                    // Whole-column selection is refused when shapes are selected and protected
                    // columns exist.
                    if (spreadsheet.getActiveSheet().hasFlag(512)) {
                        MessageBox.showMessage("w11394", "\u884c", "");
                    } else {
                        spreadsheet.selectEntire(2 + 1);        // 整行选择
                    }
                    return true;
                } else if (choiceWay == 2) {    // 整列
                    if (spreadsheet.getActiveSheet().isShapeSelected() && ProtectionHandler.hasProtectedColumns(spreadsheet)) {
                        MessageBox.showMessage("w11394", "\u5217", "");
                    } else {
                        spreadsheet.selectEntire(2 + 3);        // 整列选择
                    }
                    return true;
                }
                return true;
            }
            case 42: {
                // A non-zero orignalType only refreshes the tabs; 0 opens the tab dialog when the
                // sheet can be edited.
                if (orignalType != 0) {
                    refreshSheetTabs();
                } else {
                    SheetModel2 model = mainControl.getDocumentManager().getCurrent()
                            .getActiveSheet().getActiveSheet();
                    if (!SheetUtils.canEdit(model))
                        return true;
                    new SheetTabDialog(mainControl,
                            mainControl.getFrame(), model, false);
                }
                return true;
            }
            case 43: {
                insertSheet(subtype == 176 || subtype == 8242);
                return true;
            }
            case 44: {
                sheetView.getSheetTabs().rename();
                return true;
            }
            case 45: {
                new SheetRangeDialog(frame, spreadsheet);
                return true;
            }
            case 46: {
                sheetView.getSheetTabs().remove();
                return true;
            }
            case 47: {
                doSpecial(47, 0, null);
                return true;
            }
            case 48: {

                IShapeMediator shapeMediator = mainControl.getShapeMediator();
                if (shapeMediator != null) {
                    ShapeView shapeView = shapeMediator.getView();
                    if (shapeView != null) {
                        // A shape in text edit mode 1 stops editing before the picture dialog
                        // opens.
                        if (shapeView.getEditMode() == 1) {
                            // 文本编辑模式下先停止编辑
                            shapeView.stopEdit();
                        }
                    }
                }
                showFormatDialog();
                return true;
            }
            case 49: {
                // orignalType 40 maps to a null colour, and other values are turned into a colour
                // through ColorUtil2. The fill colour then follows the subtype protocol; the plain
                // branch and the 0x20000000 branch also require the current document to allow
                // editing, while the 0x40000000 branch sets the colour directly.
                Color color = orignalType == 40 ? null : ColorUtil2.getColor(orignalType);

                if (orignalSubType < 0) {
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    spreadsheet.setFormulaPending(false);
                } else {
                    if ((orignalSubType & 0x40000000) != 0) {
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        sheetView.setFillColor(color); // 背景色
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        if (mainControl.getDocumentManager().getCurrent().canEdit(mainControl)) {
                            sheetView.setFillColor(color); // 背景色
                        }
                    } else if (mainControl.getDocumentManager().getCurrent().canEdit(mainControl)) {
                        sheetView.setFillColor(color); // 背景色
                    }
                }
                return true;
            }
            case 50: {
                // Font colour uses the same colour mapping and subtype protocol as fill colour,
                // without the canEdit check.
                Color color;
                if (orignalType == 40) {
                    color = null;
                } else {
                    color = ColorUtil2.getColor(orignalType);
                }
                if (orignalSubType < 0) {
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    spreadsheet.setFormulaPending(false);
                } else {
                    if ((orignalSubType & 0x40000000) != 0) {
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        sheetView.setFontColor(color); // 字体颜色
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        sheetView.setFontColor(color); // 字体颜色
                    } else {
                        sheetView.setFontColor(color); // 字体颜色
                    }
                }
                return true;
            }
            case 51: {
                AppContext2.showSizeDialog(frame, sheetView);
                return true;
            }
            case 52: {
                AppContext2.showSpacingDialog(frame, sheetView);
                return true;
            }
            case 53: {
                AppContext2.showPositionDialog(frame, sheetView);
                return true;
            }
            case 338: {
                if (!mainControl.canPerform(3847, null, null))
                    return false;
                // Dispatch.fillSeries runs only after canPerform(3847) agrees; a refusal returns
                // false.
                Dispatch.fillSeries(spreadsheet);
                return true;
            }
            case 339: {
                deleteWithType(orignalType);
                return true;
            }
            case 340: {
                // The clipboard is cleared and focus goes back to the frame.
                mainControl.getClipBoard().clear(mainControl);
                frame.requestFocus();
                return true;
            }
            case 705: {
                // Type 705 is reported as handled with no action.
                return true;
            }
            case 706: {
                // Types 706 and 707 select whole rows (3) or whole columns (5), unless the
                // selection is locked.
                if (spreadsheet.isSelectionLocked()) {
                    return true;
                }
                spreadsheet.selectEntire(2 + 1);
                return true;
            }
            case 707: {
                if (spreadsheet.isSelectionLocked()) {
                    return true;
                }

                spreadsheet.selectEntire(2 + 3);
                return true;
            }
            case 708: {
                // Types 708 and 709 act only when a table sits at the selection: 708 selects
                // entire rows in header mode and part 5 otherwise, while 709 always selects part
                // 4.
                TableStyleManager tableStyleManager =
                        (TableStyleManager) spreadsheet.findEntry(10);
                AutoFilter autoFilter = null;
                if (tableStyleManager != null) {
                    autoFilter = tableStyleManager.getCellAtSelection(spreadsheet);
                }
                if (autoFilter != null) {
                    if (autoFilter.isHeaderMode()) {
                        spreadsheet.selectEntire(2 + 1);
                    } else {
                        autoFilter.selectPart(2 + 3);
                    }
                }
                return true;
            }
            case 709: {
                TableStyleManager tableStyleManager =
                        (TableStyleManager) spreadsheet.findEntry(10);
                AutoFilter autoFilter = null;
                if (tableStyleManager != null) {
                    autoFilter = tableStyleManager.getCellAtSelection(spreadsheet);
                }
                if (autoFilter != null) {
                    autoFilter.selectPart(2 + 2);
                }
                return true;
            }
            case 822: {
                new ViewOptionsDialog(mainControl.getFrame(),
                        (SheetView) mainControl.getActiveView(), true).show();
                return true;
            }
            case 854: {
                sheetView.setNormalView(true);
                return true;
            }
            case 1016: {
                // Type 1016 runs onUnsupported, which clears direct text formatting on shapes.
                onUnsupported();
                return true;
            }
            case 1086: {
                // The cut state is reset to 0 before anything else, even when no sheet is active.
                // The move then follows the subtype protocol; in the 0x40000000 branch the clip
                // marquee is also disposed after the move, before recording is restored.
                Dispatch.setCutState(0);        // 清除cut情况
                SheetModel2 sheet = spreadsheet.getActiveSheet();
                if (sheet == null)
                    return true;

                if (orignalSubType < 0) {
                    if (!spreadsheet.canApplyFormula())
                        return true;
                    SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                    spreadsheet.setFormulaPending(false);
                } else {
                    if ((orignalSubType & 0x40000000) != 0) {
                        if (!spreadsheet.canApplyFormula())
                            return true;
                        spreadsheet.setFormulaPending(true);
                        boolean cr = mainControl.isRecording();
                        mainControl.setRecording(false);
                        applyEditAction(spreadsheet, sheet, subtype, orignalType, false);
                        spreadsheet.getClipMarquee().dispose();
                        mainControl.setRecording(cr);
                    } else if ((orignalSubType & 0x20000000) != 0) {
                        SheetFormulaUtil.getFormulaCaret(mainControl).reset();
                        spreadsheet.setFormulaPending(false);
                        applyEditAction(spreadsheet, sheet, subtype, orignalType, false);
                    } else {
                        applyEditAction(spreadsheet, sheet, subtype, orignalType, false);
                    }
                }
                return true;
            }
            case 1168: {
                ((FormatEditor) spreadsheet.getFormatEditor()).showDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前正在编辑的TextEditor对象
     */
    private TextEditor getEditor3(IShapeMediator medi) {
        // 文档公式状态
        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        // Finds the text editor currently in use, in priority order. A selected chart with fill
        // mode 0 or above and an active edit gives its transform editor; next comes the sheet
        // view's active editor. Then, provided medi returns a selection for code 2, edit mode 0
        // gives the mediator's editor component if it is a TextEditor, and mode 1 gives the view's
        // document; every other case returns null. perform case 22 uses the result to swap caret
        // models.
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0 && ((ChartControl) shapeEditor).hasActiveEdit()) {
            return shapeEditor.getTransform();
        }
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView.getEditorManager().getActiveEditor() != null) {
            return sheetView.getEditorManager().getActiveEditor().getTextEditor();
        }

        // 图形状态
        if (medi.getSelectedObjectsAndComment(2) == null) {
            return null;
        }
        int mode = medi.getView().getEditMode();
        TextEditor ed = null;
        if (mode == 0) {
            Component comp = EditorComponentUtil.getEditorComponent(mainControl, medi);
            if (comp instanceof TextEditor) {
                ed = (TextEditor) comp;
            }
        } else if (mode == 1) {
            ed = SelectionUtil.findDocumentFromView(mainControl);
        }
        return ed;
    }

    /**
     * Handles special request 47 by opening the links dialog for a Document2 passed as data, or
     * for the current document otherwise; the dialog opens only when the active sheet has at least
     * one link. It returns this for 47 and null for every other type. perform case 47 calls it
     * with no data.
     */
    @Override
    public Object doSpecial(int type, int subtype, Object data) {
        switch (type) {
            case 47: {
                SpreadsheetView ssv = null;
                Document2 document = mainControl.getDocumentManager().getCurrent();
                if (data instanceof Document2) {
                    document = (Document2) data;
                }
                ssv = document.getActiveSheet();
                if (ssv.getLinks().length > 0) {
                    new LinksDialog(mainControl.getFrame(), ssv.getLinks(),
                            ssv, mainControl);
                }
                return this;
            }
            default:
                return null;
        }
    }

    /**
     * The Updatable callback ignores its data and clears the comments on the current selection.
     */
    @Override
    public void update(Object data) {
        clearCellComments();
    }

    /**
     * Clears direct text formatting, along one of two paths. While a shape is edited, it works on
     * that object's text selection. Otherwise it clears the formats of the selected text shapes,
     * including group members and JalsaLio children. A JalsaLio canvas is relaid out when layout
     * is not suspended. removeSet holds attribute -9 in the first of three slots; the other two
     * keep Java's default 0.
     */
    @Override
    public void onUnsupported() {
        IShapeMediator sheetMediator = mainControl.getShapeMediator();
        if (sheetMediator != null && sheetMediator.getView() != null) {
            short[] removeAttrs = new short[3];
            removeAttrs[0] = -9;
            AttributeSet2 removeSet = new AttributeSet2(removeAttrs);
            AttributeSet2 aset = new AttributeSet2();
            long now_off = -1;
            long now_len = -1;
            ISolidObject[] objects;
            if (sheetMediator.getView().isEditing()) {
                objects = new ISolidObject[]{sheetMediator.getView().getEditObject()};
                TextEditor newEdit = ((TextContent) objects[0].getDataByPointer()).activeEditor();
                TextDocument textDoc = newEdit.getTextDocument();
                newEdit.beginUpdate();
                newEdit.beginEdit();
                AttrPool cf = textDoc.getAttrPool();
                // ranges[0] holds the range count, and pair i sits at indices 2i and 2i+1; with a
                // count of 2, the pairs at indices 2-3 and 4-5 are read. Any count other than 1
                // goes through the loop, and exactly 1 uses ranges[2] and ranges[3].
                long[] ranges = newEdit.getSelectionRanges();
                int attrsize = (int) ranges[0];
                if (attrsize != 1) {
                    for (int i = 1; i < attrsize + 1; i++) {
                        long off = ranges[i * 2];
                        long len = ranges[i * 2 + 1];
                        // Only pairs whose type bits match the constant are changed. aset
                        // accumulates copied connection styles across pairs, and the second value
                        // of a pair is used as an end, so a pair (10, 25) removes and reapplies
                        // attributes over length 15 starting at 10.
                        if (BitMaskUtil.getTypeBits(off) == 5764607523034234880L) {
                            aset = EditorHelper.mergeAttributes(cf, aset, copyConnectionStyle(textDoc, off, len));
                            textDoc.applyAttributes(off, len - off, removeSet);
                            textDoc.applyAttributes(off, len - off, aset);
                        }
                    }
                } else {
                    long begin = ranges[2];
                    long end = ranges[3];
                    // A collapsed caret rebuilds the style, with the node color for JalsaLio and
                    // no color otherwise. It then updates the input attributes and returns before
                    // the layout and recording steps below.
                    if (begin == end) {
                        AttributeSet2 curSet2 = EditorHelper
                                .mergeAttributes(cf, aset, copyConnectionStyle(textDoc, begin, end));
                        StyleAttributes sa = new StyleAttributes();
                        sa.setMode(1);
                        ISolidObject canvas = sheetMediator == null ? null : sheetMediator.getCurrentCanvas();
                        if (canvas != null && canvas.isJalsaLio()) {
                            JalsaLioShape jalsaLioParent = (JalsaLioShape) canvas;
                            JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(jalsaLioParent);
                            ISolidObject node = objects[0];
                            // getNodePosition yields at least three values, which are passed with
                            // the node to getNodeColor to pick the colour.
                            int[] tmparrays = helper.getNodePosition(node);
                            sa.setColor(helper.getNodeColor(node, tmparrays[0], tmparrays[1], tmparrays[2]));
                        } else {
                            sa.setColor(null);
                        }
                        sa.setLevelAndFont(-1, null);
                        sa.setPadding(0);
                        sa.setGamma(-2.0f);
                        sa.setLayer(0);
                        sa.setWeight(0);
                        sa.setRepeat(0);
                        sa.setShadowIndexAndImage(-1, null);
                        curSet2 = FormatUtil.applyStyle(
                                cf, curSet2, sa);
                        textDoc.applyAttributes(begin, end - begin, removeSet);
                        textDoc.applyAttributes(begin, end - begin, curSet2);
                        // The editor's current input attributes are merged with the rebuilt set,
                        // and the changed attributes are applied through applySelectionStyle.
                        short[] changedAttrs = cf.merge(((AttributeSet2) newEdit.getInputAttributes())
                                .getRawAttributes(textDoc), curSet2);
                        newEdit.applySelectionStyle(new AttributeSet2(changedAttrs));
                        newEdit.endUpdate();
                        return;
                    }
                    // A real selection gets the fixed direct-format reset over begin to end;
                    // removeSet is not applied on this path.
                    this.resetDirectFormat(aset);
                    textDoc.applyAttributes(begin, end - begin, aset);
                }
                ISolidObject canvas = sheetMediator == null ? null : sheetMediator.getCurrentCanvas();
                JalsaLioShape jalsaLioCanvas = canvas != null && canvas.isJalsaLio() ? (JalsaLioShape) canvas : null;
                // Relayout happens only on a JalsaLio canvas when layout is not suspended.
                boolean isLayout = jalsaLioCanvas != null && !mainControl.getLayoutOptions().isLayoutSuspended();   //是否排版
                if (isLayout) {
                    LayoutRules.invalidate(jalsaLioCanvas);
                    LayoutRules.relayout(sheetMediator, jalsaLioCanvas);
                }
                // endEdit with a fixed label and endUpdate close the brackets opened by beginEdit
                // and beginUpdate. The text view is relaid out afterwards, and the edit is
                // recorded when macro recording is on.
                newEdit.endEdit("\u6e05\u9664\u827a\u672f\u5b57\u683c\u5f0f");
                newEdit.endUpdate();
                newEdit.getTextView().relayout();

                if (EditorHelper.isMacroRecording(newEdit)) {
                    ActionLogger.recordEdit(newEdit);
                }
            } else {
                //取得选中的图形
                objects = ShapeObjectUtils.filterTextObjects(sheetMediator.getSelectedObjects(2));
                // Text box state 2 expands groups. A single group uses its own selection, or all
                // members if it has none. A single JalsaLio object of type 21 is replaced by its
                // direct children.
                if (sheetMediator.getTextBoxState() == 2) {
                    if (objects != null && objects.length == 1 && objects[0].isGroup()) {
                        objects = objects[0].getSelectedObjects();
                        if (objects == null) {
                            objects = ShapeObjectUtils.expandGroups(sheetMediator.getSelectedObjects(2));
                        }
                    } else {
                        objects = ShapeObjectUtils.expandGroups(objects);
                    }
                    if (objects != null && objects.length == 1 && objects[0].getObjectType() == 21 && objects[0].isJalsaLio()) {
                        objects = objects[0].getDirectChild();
                    }
                }
                if (objects == null)
                    return;

                // The document found for the filtered objects drives the edit; no objects or no
                // document ends the call before any bracket opens.
                TextEditor newEdit = SelectionUtil.findDocument(objects);
                if (newEdit == null)
                    return;

                newEdit.beginUpdate();
                // checkEditable with 1023 runs inside the update bracket. The BarcodeEditCommand
                // collects the ObjectFormatCommand, which is also installed as the editor's format
                // command.
                newEdit.getActionHandler().checkEditable(newEdit, 1023);
                newEdit.beginEdit();
                CompoundEdit edit = new BarcodeEditCommand(sheetMediator, sheetMediator.getSelectedObjects(), sheetMediator.getSelectedObjects());
                ObjectFormatCommand com = new ObjectFormatCommand(sheetMediator, objects, objects, newEdit);
                newEdit.setFormatCommand(com);
                edit.addEdit(com);
                // Groups and JalsaLio canvases are expanded one level only. Each child JalsaLio
                // shape is relaid out after its text is cleared.
                for (int t = 0; t < objects.length; t++) {
                    if (objects[t] instanceof GroupShape2 || objects[t].isJalsaLioCan()) {
                        ISolidObject[] ds = objects[t].isJalsaLioCan() ? objects[t].getDirectChild() : ((GroupShape2) objects[t]).getObjects();
                        if (ds != null) {
                            for (int sst = 0; sst < ds.length; sst++) {
                                ISolidObject ato = ds[sst];
                                clearShapeTextFormat(ato, removeSet, aset, sheetMediator);

                                if (ato.isJalsaLio() && ato instanceof JalsaLioShape) {
                                    LayoutRules.invalidate((JalsaLioShape) ato);
                                    LayoutRules.relayout(sheetMediator, ato);
                                }
                            }
                        }
                    } else {
                        clearShapeTextFormat(objects[t], removeSet, aset, sheetMediator);
                    }
                }

                // The same layout rule as the editing path applies: relayout only on a JalsaLio
                // canvas while layout is not suspended.
                ISolidObject canvas = sheetMediator == null ? null : sheetMediator.getCurrentCanvas();
                JalsaLioShape jalsaLioCanvas = canvas != null && canvas.isJalsaLio() ? (JalsaLioShape) canvas : null;
                boolean isLayout = jalsaLioCanvas != null && !mainControl.getLayoutOptions().isLayoutSuspended();   //是否排版
                if (isLayout) {
                    LayoutRules.invalidate(jalsaLioCanvas);
                    LayoutRules.relayout(sheetMediator, jalsaLioCanvas);
                }
                // The compound edit is ended before the change event and state sync. Then the edit
                // and update brackets close, and the view is updated with code 4.
                edit.end();
                sheetMediator.fireChangeEvent(objects, -1);
                sheetMediator.synchronizeState(objects);

                newEdit.endEdit("\u6e05\u9664\u827a\u672f\u5b57\u683c\u5f0f");
                newEdit.endUpdate();
                newEdit.getActionHandler().updateView(newEdit, 4);
            }
        }
    }

    /**
     * Clears the direct text format of one shape whose data is TextContent; shapes with any other
     * data are skipped. The whole content range gets the reset aset while the mediator's view for
     * that editor is in edit mode on the shape. The shape is then marked to reset its content
     * size, and the edit is recorded when macro recording is on.
     */
    private void clearShapeTextFormat(ISolidObject so, AttributeSet2 removeStyles, AttributeSet2 aset, IShapeMediator sheetMediator) {
        if (so.getDataByPointer() instanceof TextContent) {
            TextEditor ed = ((TextContent) so.getDataByPointer()).activeEditor();
            app.doc.model.DocumentModel textDoc = ed.getDocument();
            ed.beginUpdate();
            TextContent tc = (TextContent) so.getDataByPointer();
            sheetMediator.getView(ed).beginEdit(so);
            long off = tc.getStartOffset();
            long end = tc.getEndOffset();
            resetDirectFormat(aset);
            // The length is the content's end minus its start offset; start 0 and end 12 cover 12
            // positions.
            textDoc.applyAttributes(off, end - off, aset);
            sheetMediator.getView(ed).stopEdit();
            so.setWantResetContentSize();
            ed.endUpdate();

            if (EditorHelper.isMacroRecording(ed)) {
                ActionLogger.recordEdit(ed);
            }
        }
    }

    // 重置文字的直接格式属性
    private void resetDirectFormat(AttributeSet2 aset) {
        // A null set is left alone. Otherwise fourteen fixed attribute keys are written into aset
        // with fixed values, and the callers apply that same aset afterwards.
        if (aset == null) {
            return;
        }
        StyleUtil.putAttrOnto(aset, -303, -2147483647);
        StyleUtil.putAttrOnto(aset, -7, 1);
        StyleUtil.putAttrOnto(aset, 193, -1);
        StyleUtil.putAttrOnto(aset, -306, 0);
        StyleUtil.putAttrOnto(aset, -296, 0);
        StyleUtil.putAttrOnto(aset, -293, 0);
        StyleUtil.putAttrOnto(aset, -518, -1);
        StyleUtil.putAttrOnto(aset, -519, -2147483647);
        StyleUtil.putAttrOnto(aset, -611, -1);
        StyleUtil.putAttrOnto(aset, 196, -1);
        StyleUtil.putAttrOnto(aset, -526, 0);
        StyleUtil.putAttrOnto(aset, -511, 0);
        StyleUtil.putAttrOnto(aset, -593, 0);
        StyleUtil.putAttrOnto(aset, -597, 0);
    }


}
