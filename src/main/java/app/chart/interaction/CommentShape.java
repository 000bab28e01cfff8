/*
 * Handles the shapes drawn over a worksheet and adds cell comments (object type 10) on top of
 * ShapeController: creating and laying them out, showing them on hover, toggling, walking from one
 * to the next, clearing and repositioning them. Many entry points cast the model to ChartModel,
 * take the SheetView as the parent of the EmbeddedShapeView, and then update edit-state flags,
 * action enablement, the status bar and the format pane. Hover display runs from
 * updateHoverComment through showCommentForCell into buildCommentObject, which fills
 * pendingComment. hoverRow/hoverColumn, shownCommentColumn and commentVisible record what is on
 * screen, so hideHoverComment can put back the stored visibility. Document changes are gathered
 * into CompoundEdit objects and fired as named undoable edits; comment operations pause macro
 * recording and, on normal completion, resume it with a single recorder call.
 */
package app.chart.interaction;

import app.editor.input.clip.ClipHelper;
import emo.chart.control.ChartContentCleaner;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.CellObject;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.WorkbookHolder;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedSheetData;
import emo.interfaces.spreadsheet.SheetFactory;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.MApplication;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.SelectionControl;
import emo.interfaces.ss.ma.SelectionSink;
import emo.spreadsheet.StyledCell;
import emo.spreadsheet.WorksheetModel;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DragDropHandler;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;

import app.chart.interaction.AbstractInteraction;
import app.chart.mouse.ChartMediator;
import app.chart.data.ChartObject;
import app.clip.paste.ClipHelperUtil;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.doc.api.control.DocumentController;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.format.BorderUtilHolder;
import app.doc.util.Binder;
import app.doc.util.EditorHelper;
import app.doc.util.EditorKeyHandler;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.data.model.RangeLink;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.office.labels.ChartDialogLabels;
import app.macro.record.sheet.CommentDeleteRecorder;
import app.macro.record.sheet.CommentNavigationRecorder;
import app.macro.record.sheet.CommentRecorder;
import app.macro.record.sheet.ShapeInsertRecorder;
import app.macro.record.sheet.ShapeRecorder;
import app.picture.link.PictureRegistry;
import app.shape.AlignParams;
import app.shape.CellVisitState;
import app.clipboard.ShapeCursor;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.CurveConverter;
import app.shape.edit.PictureLayoutEdit;
import app.shape.edit.ShadowActions;
import app.shape.edit.ShapeController;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeToolbarState;
import app.shape.group.CheckBoxUtility;
import app.shape.GroupShape;
import app.shape.JalsaLioShape;
import app.shape.line.CurveLine;
import app.shape.line.ShadowInfo;
import app.shape.model.DialogConfig;
import app.shape.connector.PresetShape;
import app.shape.model.line.LineShape;
import app.fill2.ObjectTaskPane;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.TrackChanges;
import app.sheet.cell.history.ObjectLayerEdit;
import app.sheet.paste.CellRegionHelper;
import app.sheet.cell.paste.Dispatch;
import app.sheet.paste.SolidObjectCommand;
import app.pivot.FilterClickHandler;
import app.shape.sync.RangeHelper;
import app.sheet.sync.SheetFactoryImpl;
import app.sheet.edit.CellEditController;
import app.sheet.edit.SheetUtil;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.editor.input.ClipSession;
import app.style.text.EditHandler;
import app.style.text.SimpleCaretFactory;
import app.editor.input.StyleDefaults;
import app.text.base.TextNode;
import app.view.control.ControlEditor;
import app.text.model.doc.DocumentFragment;
import app.doc.model.DocumentModel;
import app.barcode.ShapeEditor;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.text.model.shape.CaretFactory;
import app.jalsalio.JalsaLioData;
import app.text.model.style.TextStyleEditor;
import app.about.ContextBar;
import app.ui.touch.TouchMode;
import app.ui.touch.TouchState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Shape mediator of a worksheet. Besides the usual object handling it shows, edits and navigates cell comments.
 */
public class CommentShape extends ShapeController implements Disposable {

    /** 最后添加的对象  */
    private ISolidObject lastAddedObject;
    /**
     * 当前悬停显示的批注编号，-1 表示无批注显示
     */
    private int shownCommentColumn = -1;
    /**
     * 当前显示的批注对象
     */
    private transient ISolidObject pendingComment;

    /** 批注隐藏显示标记，在单元格批注点击事件时保留隐藏、显示的状态 */
    private boolean commentVisible;

    /**
     * Revision text last read through TrackChanges for the cell passed to showCommentAt or
     * updateHoverComment; it is the text handed to showCommentForCell, and dispose clears it.
     */
    private String commentText;
    /**
     * Column of the last cell passed to updateHoverComment; -1 means no hover cell. resetHoverCell
     * and hideHoverComment reset it, and so does updateHoverComment itself when the view is in
     * edit mode.
     */
    int hoverColumn;
    /**
     * Row partner of hoverColumn, with the same -1 convention. The pair is compared with the
     * incoming cell so that repeated mouse moves inside one cell do no work.
     */
    int hoverRow;
    /** 窗口弹出Bar */
    private InstantBar fingerBar;

    /**
     * 批注默认宽度（像素）
     */
    private static final int DEFAULT_WIDTH = UIConstants.DPIAdjust(130);
    /**
     * 批注默认高度（像素）
     */
    private static final int DEFAULT_HEIGHT = UIConstants.DPIAdjust(80);

    /**
     * Registers this mediator with the model right away. The model must be a ChartModel, or the
     * cast throws ClassCastException. registerModel later undoes this with registerMediator(this,
     * false) before moving to another model.
     */
    public CommentShape(ShapeModel model, AppContext2 control) {
        super(model, control);
        ((ChartModel) model).registerMediator(this, true);
    }

    /**
     * Swaps only the model reference. It does not unregister from the old model, register with the
     * new one or rewire view listeners; registerModel does those steps.
     */
    public void setShapeModel(ShapeModel model) {
        this.model = model;
    }

    /**
     * Application type 0 is the value getView requires of the view, and the value setDefaultOthers
     * and addObject(int) stamp onto objects.
     */
    @Override
    public int getAppType() {
        return 0;
    }

    /**
     * After the inherited deselection, the status bar goes back to the ready text "就绪". Comment
     * selection replaces that text with the comment's cell, so deselecting must clear it.
     */
    @Override
    public void deSelectAll(boolean deselectLocked) {
        super.deSelectAll(deselectLocked);
        this.application.getCellStatus().setStatusText("就绪");
    }

    /**
     * Same status reset as the one-argument overload, for callers that pass the object that was
     * selected last.
     */
    @Override
    public void deSelectAll(boolean needRepaint, ISolidObject lastObject) {
        super.deSelectAll(needRepaint, lastObject);
        this.application.getCellStatus().setStatusText("就绪");
    }

    /**
     * Column 1 is the default this mediator reports to the base class.
     */
    @Override
    public int getDefaultColumn() {
        return 1;
    }

    /**
     * Returns the view only when its application type is 0, otherwise null. Many callers cast the
     * result to EmbeddedShapeView and dereference it at once, so they rely on a view of that type
     * being attached.
     */
    @Override
    public ShapeView getView() {
        if (this.view != null && this.view.getAppType() == 0) {
            return this.view;
        }
        return null;
    }

    /**
     * Returns the object sheet of the model's worksheet, or null when no model or no sheet is
     * attached yet.
     */
    @Override
    public DoorData getActiveCellSheet() {
        if (this.model != null && ((ChartModel) this.model).getSheet() != null) {
            return ((ChartModel) this.model).getSheet().getObjectSheet();
        }
        return null;
    }

    /**
     * Acts only when focus is being gained and the view sits inside a SheetView. The sheet view
     * then takes keyboard focus, and the toolbar selection is reset unless action 360 is selected
     * or the sheet is a chart sheet.
     */
    @Override
    public void parentGainFocus(boolean flag) {
        if (flag && ((EmbeddedShapeView) getView()).getParent() instanceof SheetView) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            if (sv != null) {
                sv.requestFocusInWindow();
            }
            if (!this.application.getActionManager().isSelected(360) && !sv.getSheet().isChartSheet()) {
                this.application.getToolbar().resetSelection();
            }
        }
    }

    /**
     * Brings application state in line with a new selection. os may be null or empty for "nothing
     * selected". A chart sheet with no selection publishes a sheet-chart toolbar state. An empty
     * selection on a normal sheet resets the toolbar. Any other selection sets edit-state flags
     * and goes to the base class. Every path that passes the early checks then updates the status
     * and format pane, clears the formula text for non-null selections and syncs an embedded
     * chart's own mediator.
     */
    @Override
    public void synchronizeState(ISolidObject[] os) {
        // Leaves early in two cases: nothing is selected while a bean is current, or the options
        // hide objects and the first selected object is not a comment. In the hidden case only
        // comments may still drive the UI.
        if (os == null && getCurrentBean() != null
                || !this.application.getOptions().isObjectsVisible(this.application) && os != null && os.length > 0
                && os[0].getObjectType() != 10) {
            return;
        }
        EmbeddedShapeView embeddedShapeView = (EmbeddedShapeView) getView();
        SheetView sv = null;
        boolean z = false;
        // z records whether the active sheet is a chart sheet. With no view it is read from the
        // sheet that owns the first object. With a view it is read from the SheetView's active
        // sheet, and sv is kept for the chart steps at the end.
        if (embeddedShapeView == null && os != null && os[0] != null
                && os[0].getCellObjectSheet().getOwnerDoor() instanceof SheetModel2) {
            z = ((SheetModel2) os[0].getCellObjectSheet().getOwnerDoor()).isChartSheet();
        } else if (embeddedShapeView != null) {
            sv = (SheetView) embeddedShapeView.getParent();
            if (sv != null && sv.getSheet() != null && sv.getSheet().getActiveSheet() != null) {
                z = sv.getSheet().getActiveSheet().isChartSheet();
            }
        }
        // A chart sheet with nothing selected publishes a ShapeToolbarState marked as sheet chart
        // under id 32, so the chart-sheet toolbar stays active.
        if (z && (os == null || os != null && os.length <= 0)) {
            IToolbarInfo state = new ShapeToolbarState(this);
            state.setSheetChart(true);
            getMainControl().getSelectionState().setSelectedObject(new int[]{32}, state);
        } else if (!AppContext2.simpleMode && getActiveEditor() != null && getActiveEditor().getEditingObject() == null
                && (os == null || os != null && os.length <= 0) && !this.application.getActionManager().isSelected(360)) {
            ((EmbeddedShapeView) getView()).setPictureClip(false);
            if (!(getCurrentCanvas() != null ? getCurrentCanvas().isJalsaLio() : false)) {
                this.application.getToolbar().resetSelection();
            }
        } else {
            // Unless action 341 is selected, a lone type-8 object is treated as no selection
            // before the flags are set and the base class is called.
            if (!this.application.getActionManager().isSelected(341) && os != null && os.length == 1
                    && os[0].getObjectType() == 8) {
                os = null;
            }
            // Flag rules: a comment first sets both commentExists and objectSelected. If
            // objectSelected was already set, a single chart clears objectSelected and
            // chartSelected, and anything else keeps objectSelected. Otherwise objectSelected is
            // cleared when bit 4 of the input mode is off.
            if (os != null && os[0] != null && os[0].getObjectType() == 10) {
                this.application.getEditState().commentExists = true;
                this.application.getEditState().objectSelected = true;
            } else if (os != null && this.application.getEditState().objectSelected) {
                if (os.length == 1 && os[0].isChartType()) {
                    this.application.getEditState().objectSelected = false;
                    this.application.getEditState().chartSelected = false;
                } else {
                    this.application.getEditState().objectSelected = true;
                }
            } else if ((this.application.getInputMode() & 4) == 0) {
                this.application.getEditState().objectSelected = false;
            }
            super.synchronizeState(os);
        }
        // Runs after every branch that passes the early checks, so the status bar and format pane
        // always follow the final selection, including the null case.
        updateCommentForSelection(os);
        if (os != null) {
            this.application.getCellStatus().setFormulaText("");
        }
        if (sv != null) {
            // With nothing selected and action 360 selected, the chart wizard of the sheet view is
            // reset when it has no state array or the array's second entry is null.
            if (os == null && this.application.getActionManager().isSelected(360)) {
                Object[] objs = sv.getChartWizardState();
                if (objs == null || objs[1] == null) {
                    ChartHelper.resetWizard(sv.getChartWizardOwner());
                }
            }
            IShapeMediator medcon = sv.getChartMediator();
            // When a single type-3 object is selected and the sheet's chart mediator is a
            // ChartMediator with selections, this mediator becomes its parent and it syncs its own
            // selection.
            if (os != null && os.length == 1 && os[0].getObjectType() == 3 && medcon != null
                    && medcon instanceof ChartMediator && medcon.getSelectedObjects() != null) {
                if (medcon instanceof ChartMediator) {
                    ((ChartMediator) medcon).setParentMediator(this);
                }
                medcon.synchronizeState(medcon.getSelectedObjects());
            }
        }
    }

    /**
     * Chooses the status update by selection size. Several objects refresh the format pane when
     * objects are visible. One object goes to applyCommentObject. A null selection refreshes the
     * format pane only while action 360 is selected. An empty array does nothing.
     */
    public void updateCommentForSelection(ISolidObject[] os) {
        if (os != null && os.length > 0) {
            if (os.length > 1) {
                if (!this.application.getOptions().isObjectsVisible(this.application)) {
                    return;
                }
                if (this.application.formatPane != null) {
                    this.application.formatPane.refresh(0);
                }
            } else {
                if (!this.application.getOptions().isObjectsVisible(this.application) && os[0].getObjectType() != 10) {
                    return;
                }
                applyCommentObject(os[0]);
            }
        } else if (os == null && this.application.getActionManager().isSelected(360)) {
            this.application.formatPane.refresh(0);
        }
    }

    /**
     * A comment shows its own row and column in the status bar through showCellComment. Any other
     * object resets the status to the ready text, but not while the view is editing or the formula
     * input state is 1. Both cases then refresh the format pane.
     */
    public void applyCommentObject(ISolidObject so) {
        if (!this.application.getOptions().isObjectsVisible(this.application) && so.getObjectType() != 10) {
            return;
        }
        if (so != null) {
            if (so.getObjectType() == 10) {
                this.application.getCellStatus().showCellComment(so.getCommentRow(), so.getCommentColumn());
            } else if (this.view != null && !this.view.isEditing() && SheetFormulaUtil.getInputState() != 1) {
                this.application.getCellStatus().setStatusText("就绪");
            }
            if (this.application.formatPane != null) {
                this.application.formatPane.refresh(0);
            }
        }
    }

    /**
     * A lone comment whose cell holds exactly that object is not deleted here. Outside edit mode,
     * a selected comment is removed through clearCellComment. In edit mode, only the selected
     * JalsaLio text is deleted, and the first member of a group is used.
     */
    @Override
    public ActionList deleteSelectObjects() {
        ISolidObject[] selectedObjects = getSelectedObjects();
        ((ChartModel) this.model).getSpreadsheetView();
        SheetModel2 sheet = ((ChartModel) this.model).getSheet();
        if (selectedObjects != null) {
            if (selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 10
                && sheet.getObjectCount(selectedObjects[0].getCommentRow(), selectedObjects[0].getCommentColumn(),
                selectedObjects[0].getCommentRow(), selectedObjects[0].getCommentColumn()) == 1) {
                return null;
            }
            // Outside edit mode, a selected comment is removed by clearCellComment, which fires
            // its own undoable edit. For this reason null is returned and the caller has nothing
            // extra to record.
            if (selectedObjects[0].getObjectType() == 10 && this.view.getEditMode() == 0) {
                synchronizeState((ISolidObject) null);
                clearCellComment(false, (SheetView) ((EmbeddedShapeView) getView()).getParent());
                return null;
            }
        }
        // Edit mode 1 means the text of the first selected object is being edited. For a group,
        // the text of the first expanded member is used, and the delete goes to its text editor,
        // not to the shape.
        if (this.view.getEditMode() == 1) {
            ISolidObject so = selectedObjects[0];
            if (so.isGroup()) {
                ISolidObject[] objs = ShapeObjectUtils.expandGroups(new ISolidObject[]{selectedObjects[0]});
                if (objs != null && objs.length > 0) {
                    so = objs[0];
                }
            }
            SolidContentInterface sci = so.getDataByPointer();
            if (sci instanceof JalsaLioData) {
                TextEditor editor = ((JalsaLioData) sci).getEditor();
                editor.getActionHandler().delete(editor);
            }
            return null;
        }
        // Normal deletion of the selected objects goes to the base class. Afterwards the format
        // pane is refreshed. On a worksheet (not a chart sheet), with no canvas and action 360 not
        // selected, the cell edit status is also updated so the status bar describes the cell
        // again.
        ActionList compoundEdit = super.deleteSelectObjects();
        this.application.formatPane.refresh(0);
        SheetModel2 sm = ((ChartModel) getModel()).getSheet();
        if (!sm.isChartSheet() && getCurrentCanvas() == null && !this.application.getActionManager().isSelected(360)) {
            this.application.getCellStatus().updateEditStatus(sm);
        }
        return compoundEdit;
    }

    /**
     * On top of the base defaults, new objects are stamped with cell position 0 and application
     * type 0, the type getView and getAppType expect.
     */
    @Override
    public void setDefaultOthers(ISolidObject obj) {
        super.setDefaultOthers(obj);
        obj.setCellPosition(0);
        obj.setApplicationType(0);
    }

    /**
     * Shorthand for refreshCommentStates with the dirty flag set.
     */
    public void refreshCommentViews() {
        refreshCommentStates(true);
    }

    /**
     * Puts every extra view back into a neutral state. The cursor is refreshed at the current
     * pointer location while editing. The inherited no-argument deSelectAll runs, which skips this
     * class's status-text override. Actions 20 and 21, which select disables for comments, are
     * enabled again. Each view is re-added as a state listener, cleared and redrawn. With
     * shouldDirty, action 288 is unselected when it is enabled and selected.
     */
    public void refreshCommentStates(boolean shouldDirty) {
        if (this.view.isEditing() && ((AlignParams) this.view).getController() != null
                && ((AlignParams) this.view).getController().getCursorHandler() != null) {
            ((AlignParams) this.view).getController().getCursorHandler()
                    .updateCursor(MouseInfo.getPointerInfo().getLocation());
        }
        super.deSelectAll();
        this.application.getActionManager().setEnabled3(20, true);
        this.application.getActionManager().setEnabled3(21, true);
        int count = this.extraViews.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                EmbeddedShapeView commentView = (EmbeddedShapeView) this.extraViews.get(i);
                this.model.addStateChangeListener(commentView);
                commentView.clearState();
                commentView.refreshView(true, false);
            }
        }
        if (shouldDirty && this.application.getActionManager().isEnabled3(288)
                && this.application.getActionManager().isSelected(288)) {
            this.application.getActionManager().setSelectedFlag(288, false);
        }
    }

    /**
     * Creates and registers a comment at row/col without an undo edit; insertComment is the
     * undoable variant. The author line is the user name plus ':' and a newline, so a user named U
     * gets "U:\n" above an empty body "\n". The object is shown at once only when the comment
     * display option is 2. CellEditor2.addComment receives the object's column number, read after
     * the object has been added to the model.
     */
    public ISolidObject createComment(SheetModel2 sm, int row, int col) {
        ((ChartModel) this.model).setHoverComment(null);
        ISolidObject so = getSolidObject(10);
        if (this.application.getOptions().getCommentDisplay() == 2) {
            so.setCommentVisible(1);
        } else {
            so.setCommentVisible(0);
        }
        String s = new StringBuilder(String.valueOf(this.application.getOptions().getUserName())).append(':').toString();
        so.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        layoutComment(sm.getSheet(), sm.getIndex(), so, s.concat("\n"), "\n", row, col);
        select(so, true);
        this.model.addObject(so);
        CellEditor2.addComment(sm, row, col, so.getColumnNumber(), null);
        this.application.getEditState().commentExists = true;
        RangeHelper.repaintRange(row, col, 1, 1, sm);
        return so;
    }

    /**
     * Looks up the shape before the cell's comment is removed, then returns it. When the sheet has
     * no comments left, actions 389 and 410 are disabled and commentExists is cleared. Selection,
     * status and hover are then reset.
     */
    public ISolidObject removeComment(SheetModel2 sm, int row, int col) {
        ISolidObject so = sm.getShapeAt(row, col);
        CellEditor2.removeComments(sm, row, col, row, col, null);
        getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), null));
        RangeHelper.repaintRange(row, col, 1, 1, sm);
        if (!CellEditor2.hasComments(sm)) {
            this.application.getActionManager().setEnabled3(389, false);
            this.application.getActionManager().setEnabled3(410, false);
            this.application.getEditState().commentExists = false;
        }
        this.application.getEditState().objectSelected = false;
        this.application.getCellStatus().showStatus(((ChartModel) getModel()).getSheet(), "就绪");
        this.application.getSelectionState().refresh();
        ((ChartModel) this.model).setHoverComment(null);
        return so;
    }

    /**
     * Recording is paused so the inner selection and edit steps are not recorded one by one. It is
     * turned back on with a single CommentRecorder.recordInsert at the end.
     */
    private void insertComment(SpreadsheetView sv, int sheetIndex, int row, int column) {
        boolean isRecording = this.application.isRecording();
        if (isRecording) {
            this.application.setRecording(false);
        }
        ((ChartModel) this.model).setHoverComment(null);
        ISolidObject so = getSolidObject(10);
        if (this.application.getOptions().getCommentDisplay() == 2) {
            so.setCommentVisible(1);
        } else {
            so.setCommentVisible(0);
        }
        String s = new StringBuilder(String.valueOf(this.application.getOptions().getUserName())).append(':').toString();
        so.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        layoutComment(sv, sheetIndex, so, s.concat("\n"), "\n", row, column);
        SheetModel2 sheet = sv.getSheetByIndex(sheetIndex);
        // On sheets that hide objects or show placeholders, the new comment is created with hide
        // state 2.
        if (sheet.hidesObjects() || sheet.showsPlaceholders()) {
            so.setHide(2);
        }
        // The BarcodeEditCommand holds the old selection and the new comment. The model add edit
        // and the cell registration from CellEditor2.addComment both go into it, so one undo step
        // ("插入批注") removes both. It is ended before selection and repaint take place.
        CompoundEdit undoProxy = new BarcodeEditCommand(this, getSelectedObjects(), new ISolidObject[]{so}, false);
        undoProxy.addEdit(this.model.addObject(so));
        CellEditor2.addComment(sheet, row, column, so.getColumnNumber(), undoProxy);
        undoProxy.end();
        select(so, true);
        RangeHelper.repaintRange(row, column, 1, 1, sheet);
        this.model.fireUndoableEditUpdate(undoProxy, "插入批注");
        this.application.getEditState().commentExists = true;
        if (isRecording) {
            this.application.setRecording(true);
            CommentRecorder.recordInsert(this.application);
        }
        getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, so, 1));
        // Editing starts as soon as the comment exists, so typing goes into the body under the
        // author line.
        this.view.beginEdit(so);
    }

    /**
     * Fills a comment object with author and body text, styles it, places it next to its cell and
     * tags it with book, sheet and view ids. The anchor is tx from SheetUtils.getColumnX for the
     * column (or the merged range's end column) and ty from getRowY for the row above the top row.
     * The comment goes 15 px right and 10 px up from that anchor, or at 2 when the anchor is at or
     * before 0. For tx 200 and ty 40 the top-left is (215, 30).
     */
    private void layoutComment(SpreadsheetView sv, int sheetIndex, ISolidObject so, String author, String content, int row, int column) {
        SheetModel2 sheet2 = sv.getSheetByIndex(sheetIndex);
        CellRange range = sheet2.getRangeAt(row, column);
        int tx;
        int ty;
        if (range != null) {
            tx = SheetUtils.getColumnX(sheet2, 0, range.getEndColumn());
            ty = SheetUtils.getRowY(sheet2, 0, range.getStartRow() - 1);
        } else {
            tx = SheetUtils.getColumnX(sheet2, 0, column);
            ty = SheetUtils.getRowY(sheet2, 0, row - 1);
        }
        int left = tx <= 0 ? 2 : tx + 15;
        int top = ty <= 0 ? 2 : ty - 10;
        JalsaLioData sad = (JalsaLioData) so.getDataByPointer();
        DocumentModel document = sad.getEditor().getDocument();
        AttributeSet2 contentAttr = new AttributeSet2();
        CellFormat attProcess = document.getEditor();
        // Both runs use 9 pt for the regular and complex-script sizes. The author attributes are a
        // clone with bold added, so the two runs differ only in weight.
        attProcess.setFontSize(contentAttr, 9.0F);
        attProcess.setFontSizeCs(contentAttr, 9.0F);
        short[] contentAttrs = contentAttr.getRawAttributes(document);
        AttributeSet2 authorAttr = (AttributeSet2) contentAttr.clone();
        attProcess.setBold(authorAttr, true);
        short[] authorAttrs = authorAttr.getRawAttributes(document);
        // Two paragraphs: the bold author run in a paragraph over offsets 0 to 1, then the regular
        // content run in a paragraph starting at author.length(). Both leaves carry the extra
        // attribute flag 268435470 added through CellHelper.
        TextRun[][] tr = {{BitMaskUtil.createParagraph(document, authorAttr, 0L, 1L),
            new TextLeaf(CellHelper.getInstance(document).addAttributes(authorAttrs, 268435470), author, document)},
            {BitMaskUtil.createParagraph(document, contentAttr, author.length(), author.length() + 1),
                new TextLeaf(CellHelper.getInstance(document).addAttributes(contentAttrs, 268435470), content, document)}};
        sad.setContent(BitMaskUtil.createContent(12, document, so.getCellObjectSheet(), tr), (int) so.getWidth(),
            (int) so.getHeight(), false, so.getRotateAngle());
        AttrTable useShare = so.getShareAttLib();
        // Comments get the default shadow and a fixed light-yellow fill of RGB 255,255,225
        // whatever the current shape defaults are.
        ShadowActions.apply(this, new ISolidObject[]{so}, DialogConfig.getDefaultShadow());
        // 设置填充
        so.setFillAttLib(so.getFillInfo().setBackground(
            useShare, so.getFillAttRow(), so.getFillAttLib(),
            new Color(255, 255, 225)));
        so.setCellPosition(2);
        so.getShapeByPointer().setBookName(sv.getDocument().getTitle());
        so.getShapeByPointer().setSheetID(sheetIndex);
        so.getShapeByPointer().setSheetViewID(sv.getViewId());
        so.setCommentRow(row);
        so.setCommentColumn(column);
        // In right-to-left sheets the x is mirrored across the sheet's total width. With total
        // width 1000, left 215 and width 130 the comment starts at 655.
        if (sheet2.isRightToLeft()) {
            so.setBounds(sheet2.getTotalWidth() - left - so.getWidth(), top, so.getWidth(), so.getHeight());
        } else {
            so.setBounds(left, top, so.getWidth(), so.getHeight());
        }
        ((ChartModel) this.model).updateCommentBounds(so);
    }

    /**
     * Grouping changes the selection's type, so the format pane is refreshed after the base
     * grouping.
     */
    @Override
    public void setGroup() {
        super.setGroup();
        this.application.formatPane.refresh(0);
    }

    /**
     * Same format pane refresh after ungrouping.
     */
    @Override
    public void setUnGroup() {
        super.setUnGroup();
        this.application.formatPane.refresh(0);
    }

    /**
     * When the workbook shows more than one window, each window with an EditSessionHandler is
     * visited. If its text editor's mediator is another CommentShape, that mediator's view changes
     * its background; otherwise the base method runs. A single window uses the base method
     * directly, and nothing happens when the view is not inside a SheetView.
     */
    @Override
    public void changeEditorBackground() {
        if (((EmbeddedShapeView) this.view).getParent() instanceof SheetView) {
            ActionInfo[] windows = SheetUtil.getWindows(((ChartModel) this.model).getSpreadsheetView());
            int count = windows.length;
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    if (windows[i].getHandler() instanceof EditSessionHandler) {
                        SheetView sv = (SheetView) ((EditSessionHandler) windows[i].getHandler()).getPanel();
                        CommentShape cs = (CommentShape) sv.getTextEditor().getMediator();
                        int type = sv.getSheet().getViewType();
                        if (type == 1 && type == 2) {
                            this.view.changeEditorBackground();
                        } else if (cs != this) {
                            cs.view.changeEditorBackground();
                        } else {
                            super.changeEditorBackground();
                        }
                    }
                }
                return;
            }
            super.changeEditorBackground();
        }
    }

    /**
     * Same window fan-out as changeEditorBackground, applied to the editor bounds.
     */
    @Override
    public void resetEditorBounds() {
        if (((EmbeddedShapeView) this.view).getParent() instanceof SheetView) {
            ActionInfo[] windows = SheetUtil.getWindows(((ChartModel) this.model).getSpreadsheetView());
            int count = windows.length;
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    if (windows[i].getHandler() instanceof EditSessionHandler) {
                        SheetView sv = (SheetView) ((EditSessionHandler) windows[i].getHandler()).getPanel();
                        CommentShape cs = (CommentShape) sv.getTextEditor().getMediator();
                        int type = sv.getSheet().getViewType();
                        if (type == 1 && type == 2) {
                            this.view.resetEditorBounds();
                        } else if (cs != this) {
                            cs.view.resetEditorBounds();
                        } else {
                            super.resetEditorBounds();
                        }
                    }
                }
                return;
            }
            super.resetEditorBounds();
        }
    }

    /**
     * Returns false for a null view or object; otherwise it scrolls the cell range the object
     * spans and returns whether the sheet view scrolled.
     */
    @Override
    public boolean scrollShapeToVisible(ShapeView view, ISolidObject obj) {
        if (obj == null || view == null) {
            return false;
        }
        return scrollCellIntoView(view, obj.getStartRow(), obj.getStartColumn(), obj.getEndRow(), obj.getEndColumn());
    }

    /**
     * Works out how many rows and columns to scroll so that the range sRow..eRow, sCol..eCol
     * enters the current pane. The visible first and last row and column come from the pane index.
     * The method returns the result of sv.scrollBy.
     */
    private boolean scrollCellIntoView(ShapeView view, int sRow, int sCol, int eRow, int eCol) {
        SheetView sv = (SheetView) ((EmbeddedShapeView) view).getParent();
        if (sv == null) {
            return false;
        }

        int rScrollCnt = 0, cScrollCnt = 0;
        int dSheet = sv.getGridIndex();
        int rBeginFrz = sv.getPaneStartRow(dSheet);
        int cBeginFrz = sv.getRowPadding(dSheet);
        int rEndFrz = sv.getRowPosition(dSheet);
        int cEndFrz = sv.getColumnPosition(dSheet);

        // A range above the first visible row scrolls back by the difference. A range past the
        // last visible row scrolls forward by eRow - rEndFrz + 1, limited so the start row stays
        // visible. With visible rows 10..30, rows 28..35 scroll 6. Rows 12..50 would need 21,
        // which would push row 12 out, so the count becomes 12 - 10 = 2 and row 12 becomes the
        // first row.
        if (rBeginFrz > sRow) {
            rScrollCnt = sRow - rBeginFrz;
        } else {
            if (rEndFrz < eRow) {
                rScrollCnt = eRow - rEndFrz + 1;
                if (rBeginFrz > sRow - rScrollCnt) {
                    rScrollCnt = sRow - rBeginFrz;
                }
            }
        }
        // The column count uses the same rule, so a range wider than the pane lines its start
        // column up with the first visible column.
        if (cBeginFrz > sCol) {
            cScrollCnt = sCol - cBeginFrz;
        } else {
            if (cEndFrz < eCol) {
                cScrollCnt = eCol - cEndFrz + 1;
                if (cBeginFrz > sCol - cScrollCnt) {
                    cScrollCnt = sCol - cBeginFrz;
                }
            }
        }
        boolean yes = sv.scrollBy(dSheet, rScrollCnt, cScrollCnt);
        return yes;
    }

    /**
     * Returns without moving when the edit target reports isShapeSelected and bit 0x2000 of its
     * protection flags is clear. select, selectAll, nudgeObjects and clearCellComment use the same
     * test. After the base class moves focus, the newly focused object is scrolled into view, the
     * views repaint if scrolling happened, and the status is updated.
     */
    @Override
    public void focusNext(boolean toNext) {
        SheetModel2 sm = ((SheetView) ((EmbeddedShapeView) this.view).getParent()).getEditTarget();
        if (sm.isShapeSelected() && (sm.getProtectionFlags() & 0x2000) == 0) {
            return;
        }
        super.focusNext(toNext);
        ISolidObject[] os = getSelectedObjects();
        if (os != null && os[0] != null) {
            if (scrollShapeToVisible((EmbeddedShapeView) getView(), os[0])) {
                repaintViews();
            }
            updateCommentForSelection(os);
        }
    }

    /**
     * Without a view the object goes straight into the model with no checks. With a view, pending
     * insert state is reset, the chart control's element selection is cleared to -1, and type-8
     * objects are refused on chart sheets with message "w11121" and a null edit. Otherwise the
     * base add runs and command group 8388608 is refreshed.
     */
    @Override
    public ActionList addObject(ISolidObject obj, boolean deleteAfter) {
        if (this.view == null) {
            return this.model.addObject(obj);
        }
        if (this.view != null) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
            Dispatch.resetInsertState(this.application, true);
            if (sv.getChartControl() != null) {
                sv.getChartControl().setSelectedIndex(-1);
            }
            if (sv.getSheet().isChartSheet() && obj.getObjectType() == 8) {
                MessageBox.show("w11121");
                return null;
            }
        }
        ActionList ue = super.addObject(obj, deleteAfter);
        this.application.getCommands().refresh(8388608);
        return ue;
    }

    /**
     * Restores an object stored at a layer into the live model, for example during undo or redo.
     * Type-8 objects, and type-8 members of composites, are registered with PictureRegistry. The
     * object gets application type 0, its layer as column number, and the current book, sheet and
     * view ids. Pictures return an ObjectLayerEdit of kind 0 and other objects kind 2;
     * removeObject returns kind 1.
     */
    @Override
    public ActionList addObject(int layer) {
        ChartModel chartModel = (ChartModel) this.model;
        int objIdx = chartModel.appendLayer(layer);
        ISolidObject dObj = chartModel.getObjectByColumn(layer);
        SheetModel2 sm = chartModel.getSheet();
        AppContext2 app = sm.getSheet().getAppContext();
        if (dObj.getObjectType() == 8) {
            PictureRegistry.register(app, sm, dObj);
        } else if (dObj.isComposite()) {
            ISolidObject[] pics = ((GroupShape) dObj).getObjects();
            for (int i = 0; i < pics.length; i++) {
                if (pics[i].getObjectType() == 8) {
                    PictureRegistry.register(app, sm, pics[i]);
                }
            }
        }
        dObj.setApplicationType(0);
        dObj.setColumnNumber(layer);
        IBaseShape baseShape = dObj.getShapeByPointer();
        baseShape.setBookName(sm.getSheet().getDocument().getTitle());
        baseShape.setSheetID(sm.getIndex());
        baseShape.setSheetViewID(sm.getSheet().getViewId());
        CurveConverter.attachToSheet(dObj, sm);
        chartModel.fireStateChangeEvent(SelectionEvent.obtainSingle(this.view, dObj));
        applyCommentObject(dObj);
        app.getCommands().refresh(8388608);
        if (dObj.getObjectType() == 8) {
            return new ObjectLayerEdit(0, -1, sm, objIdx, layer);
        }
        return new ObjectLayerEdit(2, -1, sm, objIdx, layer);
    }

    /**
     * Removes the layer from the ChartModel and returns an ObjectLayerEdit of kind 1 with the
     * removed object's index and layer.
     */
    @Override
    public ActionList removeObject(int layer) {
        int objIdx = ((ChartModel) this.model).removeLayer(layer);
        return new ObjectLayerEdit(1, 0, ((ChartModel) this.model).getSheet(), objIdx, layer);
    }

    /**
     * Inside a larger non-JalsaLio canvas, a new object joins the canvas. On a chart sheet it is
     * kept 2 units inside the sheet bounds. Otherwise it is placed at the active cell and pulled
     * back so it fits within the sheet, never above or left of 0.
     */
    @Override
    public void addGraphObject(ISolidObject dObj, String editName) {
        if (dObj != null) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
            Rectangle2D s = dObj.getRectBounds();
            JalsaLioShape hObject = getCurrentCanvas();
            // The canvas is used only when it is strictly larger than the object in both
            // dimensions and is not a JalsaLio canvas. That path fires its own undo edit and gives
            // the object a parent, so the top-level add below is skipped.
            if (hObject != null && hObject.getWidth() > s.getWidth() && hObject.getHeight() > s.getHeight()
                    && !hObject.isJalsaLio()) {
                this.model.fireUndoableEditUpdate(ShapeEditView.addToCanvas(this, hObject, dObj), editName);
            } else if (sv != null) {
                SheetModel2 sm = sv.getEditTarget();
                if (sm.isChartSheet()) {
                    // On chart sheets a start edge outside the sheet moves to 2 units inside and
                    // the far edge moves with it, keeping the size. A far edge outside is pulled 2
                    // units inside without moving the start. With bounds x 0..500, an object at
                    // -10 of width 100 ends at 2..102.
                    float currentX = dObj.getX();
                    float currentY = dObj.getY();
                    float x2 = dObj.getX2();
                    float y2 = dObj.getY2();
                    Rectangle2D.Float view = ChartAccess.getSheetBounds((EmbeddedShapeView) getView());
                    if (currentX < view.x) {
                        currentX = view.x + 2.0f;
                        x2 = currentX + dObj.getWidth();
                    }
                    if (x2 > view.x + view.width) {
                        x2 = (view.x + view.width) - 2.0f;
                    }
                    if (currentY < view.y) {
                        currentY = view.y + 2.0f;
                        y2 = currentY + dObj.getHeight();
                    }
                    if (y2 > view.y + view.height) {
                        y2 = (view.y + view.height) - 2.0f;
                    }
                    dObj.setBounds(currentX, currentY, x2, y2);
                } else {
                    // cellWidth and cellHeight are the x and y of the insertion point, despite
                    // their names. Each is clamped to at least 0, pulled back so the object's far
                    // edge stays within the sheet's total size, then clamped to 0 again. With a
                    // total width of 1000, x 950 and width 100, x becomes 900. An object wider
                    // than the sheet ends at x 0.
                    double cellWidth = sv.computeRowScreenY(sv.getGridIndex(), sv.getColumnCount(), false);
                    double cellHeight = sv.computeColumnScreenX(sv.getGridIndex(), sv.getColumnStart(), false);
                    float maxRight = sm.getTotalWidth();
                    float maxBottom = sm.getTotalHeight();
                    if (cellWidth < 0.0d) {
                        cellWidth = 0.0d;
                    }
                    if (cellHeight < 0.0d) {
                        cellHeight = 0.0d;
                    }
                    if (cellWidth + s.getWidth() > maxRight) {
                        cellWidth += maxRight - (cellWidth + s.getWidth());
                    }
                    if (cellHeight + s.getHeight() > maxBottom) {
                        cellHeight += maxBottom - (cellHeight + s.getHeight());
                    }
                    if (cellWidth < 0.0d) {
                        cellWidth = 0.0d;
                    }
                    if (cellHeight < 0.0d) {
                        cellHeight = 0.0d;
                    }
                    // Right-to-left sheets mirror the computed x across the total width.
                    if (sm.isRightToLeft()) {
                        dObj.setBounds(
                            (float) (maxRight - cellWidth - s.getWidth()),
                            (float) cellHeight,
                            (float) s.getWidth(),
                            (float) s.getHeight());
                    } else {
                        dObj.setBounds(
                            (float) cellWidth,
                            (float) cellHeight,
                            (float) s.getWidth(),
                            (float) s.getHeight());
                    }
                }
            }
            // The insert is recorded before the add so the recorder sees the final bounds.
            ShapeInsertRecorder.recordAdd(this, dObj);
            // Only top-level objects get their own add edit and level-100 selection event; the
            // canvas path already made its edit.
            if (dObj.getParentObject() == null) {
                this.model.fireUndoableEditUpdate(addObject(dObj), editName);
                getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, dObj, 100));
            }
            // In preview mode the object is hidden (state 2) and left unselected instead of being
            // selected.
            if (!((EmbeddedShapeView) getView()).isPreviewMode()) {
                select(dObj, true, false, true);
            } else {
                dObj.setHide(2);
                dObj.setSelected(this.view, false);
            }
            // stopEditingView later records a selection of this object.
            this.lastAddedObject = dObj;
            sv.repaint();
            FilterClickHandler.reset(null, -1, -1);
            applyCommentObject(dObj);
        }
    }

    /**
     * Places new WordArt in the middle of the visible cell area from getCellRectangle. Text made
     * only of line breaks (or empty text, where the loop never runs) fills the whole area and has
     * its anchor updated. Other text keeps its size, is pulled back inside the area and clamped to
     * 0, mirrored in mirrored views, and then clamped to the sheet bounds. With an area at x 0 of
     * width 800, a 200-wide object starts at 300.
     */
    @Override
    public void addWordArtObject(ISolidObject so) {
        Rectangle2D sr = getCellRectangle();
        Rectangle2D s = so.getRectBounds();
        JalsaLioShape hObject = getCurrentCanvas();
        if (hObject != null && hObject.getWidth() > s.getWidth() && hObject.getHeight() > s.getHeight()
                && !hObject.isJalsaLio()) {
            this.model.fireUndoableEditUpdate(ShapeEditView.addToCanvas(this, hObject, so), "插入艺术字");
        } else if (sr != null) {
            double cellWidth = sr.getX() + (sr.getWidth() - s.getWidth()) / 2.0d;
            double cellHeight = sr.getY() + (sr.getHeight() - s.getHeight()) / 2.0d;
            if (cellWidth < 0.0d) {
                cellWidth = 0.0d;
            }
            if (cellHeight < 0.0d) {
                cellHeight = 0.0d;
            }
            String str = ((WordArtShape) so.getShapeByPointer()).getText();
            boolean onlyLineBreaks = true;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != '\n') {
                    onlyLineBreaks = false;
                }
            }
            if (onlyLineBreaks) {
                so.setBounds(
                    (float) sr.getX(),
                    (float) sr.getY(),
                    (float) sr.getWidth(),
                    (float) sr.getHeight());
                CurveConverter.updateAnchor(so);
            } else {
                if (cellWidth + s.getWidth() > sr.getX() + sr.getWidth()) {
                    cellWidth += (sr.getX() + sr.getWidth()) - (cellWidth + s.getWidth());
                }
                if (cellHeight + s.getHeight() > sr.getY() + sr.getHeight()) {
                    cellHeight += (sr.getY() + sr.getHeight()) - (cellHeight + s.getHeight());
                }
                if (cellWidth < 0.0d) {
                    cellWidth = 0.0d;
                }
                if (cellHeight < 0.0d) {
                    cellHeight = 0.0d;
                }
                SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
                if (sv.isMirrored()) {
                    so.setBounds(
                        (float) (sv.getSheet().getSheetWidth() - cellWidth - s.getWidth()),
                        (float) cellHeight,
                        (float) s.getWidth(),
                        (float) s.getHeight());
                } else {
                    so.setBounds(
                        (float) cellWidth,
                        (float) cellHeight,
                        (float) s.getWidth(),
                        (float) s.getHeight());
                }
            }
            ShapeEditView.clampToBounds(ChartAccess.getSheetBounds(this.view), so);
        }
        // Only top-level objects get the "插入艺术字" add edit; the canvas path above already recorded
        // its own. Preview mode hides the object instead of selecting it.
        if (so != null) {
            if (so.getParentObject() == null) {
                this.model.fireUndoableEditUpdate(addObject(so), "插入艺术字");
            }
            if (!((EmbeddedShapeView) getView()).isPreviewMode()) {
                select(so, true, false, true);
            } else {
                so.setHide(2);
            }
            getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, so, 100));
        }
        this.lastAddedObject = so;
        ((SheetView) ((EmbeddedShapeView) this.view).getParent()).repaint();
        FilterClickHandler.reset((SheetView) ((EmbeddedShapeView) this.view).getParent(), -1, -1);
        applyCommentObject(so);
        this.application.getCellStatus().setStatusText("就绪");
    }

    /**
     * Resets the layout of the selected objects. With nothing selected it resets the shape at the
     * active cell of the active sheet. The work is done by resetCommentPositions.
     */
    public void insertCommentAtCursor() {
        SheetModel2 sheetModel = ((ChartModel) this.model).getSpreadsheetView().getActiveSheet();
        resetCommentPositions(getSelectedObjects() == null
                ? new ISolidObject[]{sheetModel.getShapeAt(sheetModel.getActiveRow(), sheetModel.getActiveColumn())}
                : getSelectedObjects(), sheetModel);
    }

    /**
     * Resets every comment among the model's current objects, whether or not it is selected, on
     * the active sheet.
     */
    public void resetSelectedComments() {
        resetCommentPositions(filterCommentObjects(this.model.getCurrentObjects()),
                ((ChartModel) this.model).getSpreadsheetView().getActiveSheet());
    }

    /**
     * Moves each comment back beside its cell and resizes it to fit its text, as one undo step
     * "重置批注". Recording is paused during the work and resumed afterwards without a recorder call.
     * A null array returns at once.
     */
    public void resetCommentPositions(ISolidObject[] commentObjects, SheetModel2 sheetModel) {
        if (commentObjects == null) {
            return;
        }
        boolean isRecording = this.application.isRecording();
        if (isRecording) {
            this.application.setRecording(false);
        }
        CompoundEdit allEdit = new CompoundEdit();
        // Both edits capture the same objects. The PictureLayoutEdit is added to the outer edit
        // first and the BarcodeEditCommand second, and both are ended after the loop, once all
        // bounds have changed.
        CompoundEdit layoutEdit = new BarcodeEditCommand(this, commentObjects, commentObjects, true);
        PictureLayoutEdit shadowEdit = new PictureLayoutEdit(this, commentObjects, 10, false);
        Object pending = null;
        for (int i = 0; i < commentObjects.length; i++) {
            int row = commentObjects[i].getCommentRow();
            int col = commentObjects[i].getCommentColumn();
            // Comments whose row or column header is hidden are left where they are.
            if (!sheetModel.isHeaderHidden(true, row) && !sheetModel.isHeaderHidden(false, col)) {
                CellRange range = sheetModel.getRangeAt(row, col);
                int tx;
                int ty;
                if (range != null) {
                    tx = SheetUtils.getColumnX(sheetModel, 0, range.getEndColumn());
                    ty = SheetUtils.getRowY(sheetModel, 0, range.getStartRow() - 1);
                } else {
                    tx = SheetUtils.getColumnX(sheetModel, 0, col);
                    ty = SheetUtils.getRowY(sheetModel, 0, row - 1);
                }
                // Same anchor rule as layoutComment: 15 px right and 10 px up from the cell
                // anchor, or 2 when the anchor is at or before 0.
                int left = tx <= 0 ? 2 : tx + 15;
                int top = ty <= 0 ? 2 : ty - 10;
                // When CellAttributes.isEnabled holds for the text attributes, the width is the
                // larger of the current width and DEFAULT_WIDTH. Otherwise the measured text width
                // is considered as well: current 100, measured 180 and default 130 give 180.
                float width = CellAttributes.isEnabled(commentObjects[i].getShareAttLib(),
                    commentObjects[i].getTextAttRow(), commentObjects[i].getTextAttLib())
                    ? Math.max(commentObjects[i].getWidth(), DEFAULT_WIDTH)
                    : Math.max(commentObjects[i].getWidth(),
                        Math.max(computeCommentWidth(commentObjects[i]), DEFAULT_WIDTH));
                // computeCommentHeight sets the width before measuring, so the height is measured
                // at the new width and never drops below DEFAULT_HEIGHT.
                float height = Math.max(computeCommentHeight(commentObjects[i], width), DEFAULT_HEIGHT);

                commentObjects[i].setCommmentFlag(true);
                if (sheetModel.isRightToLeft()) {
                    commentObjects[i].setBounds(sheetModel.getTotalWidth() - left - commentObjects[i].getWidth(), top,
                        width, height);
                } else {
                    commentObjects[i].setBounds(left, top, width, height);
                }
                commentObjects[i].setCellPosition(2);
                ((ChartModel) this.model).updateCommentBounds(commentObjects[i]);
            }
        }
        allEdit.addEdit(shadowEdit);
        allEdit.addEdit(layoutEdit);
        layoutEdit.end();
        allEdit.end();
        this.model.fireUndoableEditUpdate(allEdit, "重置批注");
        ITaskPanel tp = this.application.getTaskPaneManager().getTaskPanel(67);
        if (tp instanceof ObjectTaskPane) {
            ObjectTaskPane otp = (ObjectTaskPane) tp;
            if (otp.getPropertyView() != null && otp.getPropertyView().getSelection() != null) {
                otp.getPropertyView().getPropertyEditor().refresh();
            }
            otp.refreshPane();
        }
        // In comment mode 2 the model's comment display is refreshed and the sheet is marked dirty
        // with flag 2147483648L.
        if (sheetModel.getSettings().getCommentMode() == 2 && this.model instanceof ChartModel) {
            ((ChartModel) this.model).refreshComments();
            sheetModel.markDirty(2147483648L);
        }
        repaintViews();
        if (isRecording) {
            this.application.setRecording(true);
        }
    }

    /**
     * Returns the type-10 objects in input order, an empty array when there are none, and null
     * only for null input.
     */
    public ISolidObject[] filterCommentObjects(ISolidObject[] objs) {
        if (objs == null) {
            return null;
        }
        Vector data = new Vector<>();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].getObjectType() == 10) {
                data.add(objs[i]);
            }
        }
        return (ISolidObject[]) data.toArray(new ISolidObject[data.size()]);
    }

    /**
     * Padding for the comment's border, both entries equal. The line width is scaled by 4/3 and
     * halved. A result below 1 gives padding 1; otherwise the padding is twice the result. A width
     * of 1.5 scales to 1.0 and gives 2.0, and 0.75 scales to 0.5 and gives 1.0. A null object
     * gives zeros.
     */
    public float[] getCommentPadding(ISolidObject so) {
        if (so == null) {
            return new float[]{0.0f, 0.0f};
        }
        float padWidth = 0.0f;
        float padHeight = 0.0f;
        float[] padding = new float[2];
        float lineWidth = CurveLine.getLineWidth(so.getShareAttLib(), so.getLineAttRow(), so.getPaintLineLib())
            * 4.0f / 3.0f / 2.0f;
        // 在外边距上增加线条的宽度
        if (lineWidth < 1.0f) {
            padWidth += 1.0f;
            padHeight += 1.0f;
        } else {
            padWidth += lineWidth * 2.0f;
            padHeight += lineWidth * 2.0f;
        }
        padding[0] = padWidth;
        padding[1] = padHeight;
        return padding;
    }

    /**
     * Width needed for the text on one line: the JalsaLio text width (0 for other content) plus
     * border padding plus the left and right text margins in pixels. A null object gives 0.
     */
    public float computeCommentWidth(ISolidObject so) {
        if (so == null) {
            return 0.0f;
        }
        SolidContentInterface sci = so.getDataByPointer();
        AttrTable shareAttLib = so.getShareAttLib();
        int rowIdx = so.getTextAttRow();
        int colIdx = so.getTextAttLib();
        float leftMargin = Binder.toPixels(CellAttributes.getLeft(shareAttLib, rowIdx, colIdx));
        float rightMargin = Binder.toPixels(CellAttributes.getRight(shareAttLib, rowIdx, colIdx));
        float textWidth = 0.0f;
        float padding = getCommentPadding(so)[0];
        if (sci instanceof JalsaLioData) {
            textWidth = ((JalsaLioData) sci).getTextSize()[0];
        }
        return textWidth + padding + leftMargin + rightMargin;
    }

    /**
     * Height needed for the text at the given width: the text height plus border padding plus the
     * top and bottom margins. The object is resized to that width first, keeping its height, so
     * the caller's object is changed as a side effect.
     */
    public float computeCommentHeight(ISolidObject so, float width) {
        if (so == null) {
            return 0.0f;
        }
        so.setSize(width, so.getHeight());
        SolidContentInterface sci = so.getDataByPointer();
        AttrTable shareAttLib = so.getShareAttLib();
        int rowIdx = so.getTextAttRow();
        int colIdx = so.getTextAttLib();
        float topMargin = Binder.toPixels(CellAttributes.getTop(shareAttLib, rowIdx, colIdx));
        float bottomMargin = Binder.toPixels(CellAttributes.getBottom(shareAttLib, rowIdx, colIdx));
        float textHeight = 0.0f;
        float padding = getCommentPadding(so)[1];
        if (sci instanceof JalsaLioData) {
            textHeight = ((JalsaLioData) sci).getTextSize()[1];
        }
        return textHeight + padding + bottomMargin + topMargin;
    }

    /**
     * Both overloads ignore the move, press and location arguments and center the object in the
     * visible area; the result is always false.
     */
    @Override
    public boolean setBarCodePos(ISolidObject barcode, boolean isMove, boolean isPress) {
        return placeCommentObject(barcode);
    }

    @Override
    public boolean setBarCodePos(ISolidObject barcode, long location, boolean isMove, boolean isPress) {
        return placeCommentObject(barcode);
    }

    /**
     * Centers so in the chart sheet bounds or the visible cell rectangle, mirrors x in mirrored
     * views, then clamps to the cell status shape bounds. An area at x 100 of width 600 puts a
     * 200-wide object at 300. It always returns false.
     */
    public boolean placeCommentObject(ISolidObject so) {
        SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
        SheetModel2 sm = sv.getEditTarget();
        Rectangle2D sr = sm.isChartSheet() ? ChartAccess.getSheetBounds((EmbeddedShapeView) getView()) : getCellRectangle();
        float x = (float) (sr.getX() + (sr.getWidth() - so.getWidth()) / 2.0d);
        float y = (float) (sr.getY() + (sr.getHeight() - so.getHeight()) / 2.0d);
        if (sv.isMirrored()) {
            so.setBounds(sm.getTotalWidth() - x - so.getWidth(), y, so.getWidth(), so.getHeight());
        } else {
            so.setBounds(x, y, so.getWidth(), so.getHeight());
        }
        ShapeEditView.clampToBounds(this.application.getCellStatus().getShapeBounds(this.view), so);
        return false;
    }

    /**
     * Visible pane area in unscaled sheet units. The pane's left and right edges are divided by
     * the view scale, and the top and bottom by the view scale divided by the width/height scale.
     * With scale 2 and ratio 1, a pane edge at 200 becomes 100. Without a view the rectangle is
     * empty; outside a SheetView it covers the whole view.
     */
    public Rectangle2D getCellRectangle() {
        EmbeddedShapeView dCanvas = (EmbeddedShapeView) getView();
        if (dCanvas == null) {
            return new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (!(dCanvas.getParent() instanceof SheetView)) {
            return new Rectangle2D.Float(0.0f, 0.0f, dCanvas.getWidth(), dCanvas.getHeight());
        }
        SheetView sv = (SheetView) dCanvas.getParent();
        int sheet = sv.getGridIndex();
        double vScale = this.view.getViewScale();
        double hScale = vScale / this.view.getWHScale();
        double bx = sv.getPaneLeft(sheet) / vScale;
        double by = sv.getPaneTop(sheet) / hScale;
        double bwidth = sv.getPaneRight(sheet) / vScale;
        double bheight = sv.getPaneBottom(sheet) / hScale;
        return new Rectangle2D.Double(bx, by, bwidth - bx, bheight - by);
    }

    /**
     * Changing the shape type can change what the status bar and format pane show, so both are
     * refreshed for the selection.
     */
    @Override
    public void changeType(int type) {
        super.changeType(type);
        updateCommentForSelection(getSelectedObjects());
    }

    /**
     * Sets the editor's current selection again, or, when the selection is empty, the caret
     * position again. This pushes the range back through select or setPosition.
     */
    public void applyTextSelection() {
        if (this.view instanceof EmbeddedShapeView) {
            TextEditor editor = (TextEditor) ((EmbeddedShapeView) this.view).getEditor();
            long begin = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            if (begin != end) {
                editor.select(begin, end);
            } else {
                editor.getCaret().setPosition(begin);
            }
        }
    }

    @Override
    public boolean isHasAutoShape() {
        return ((ChartModel) this.model).hasAutoShape();
    }

    /**
     * Returns the view's own size at origin 0, or an empty rectangle when the view is not an
     * EmbeddedShapeView or has no positive size.
     */
    @Override
    public Rectangle getViewPortSize() {
        if (this.view instanceof EmbeddedShapeView) {
            EmbeddedShapeView dCanvas = (EmbeddedShapeView) this.view;
            if (dCanvas.getWidth() > 0 && dCanvas.getHeight() > 0) {
                return new Rectangle(0, 0, dCanvas.getWidth(), dCanvas.getHeight());
            }
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * On a chart sheet this returns the sheet bounds. On a worksheet the pane's area in sheet
     * pixels starts at the summed heights of the rows above the first visible row and the summed
     * widths of the columns before the first visible column, and ends at the last visible row and
     * column. With 20 px rows and row 5 first, rowStart is 100.
     */
    public Rectangle getCommentViewBounds() {
        if (this.view instanceof EmbeddedShapeView) {
            EmbeddedShapeView dCanvas = (EmbeddedShapeView) this.view;
            if (dCanvas.getParent() instanceof SheetView) {
                SheetView sv = (SheetView) dCanvas.getParent();
                int sheet = sv.getGridIndex();
                SheetModel2 sm = sv.getEditTarget();
                if (sm.isChartSheet()) {
                    return ChartAccess.getSheetBounds(this.view).getBounds();
                }
                int rowStart = SheetUtil.getRowsHeight(sm, 0, sv.getPaneStartRow(sheet) - 1);
                int colStart = SheetUtil.getColumnsWidth(sm, 0, sv.getRowPadding(sheet) - 1);
                int width = dCanvas.getWidth();
                int height = dCanvas.getHeight();
                if (sv.getRowPosition(sheet) == 1048575) {
                    int rowEnd = SheetUtil.getRowsHeight(sm, 0, sv.getRowPosition(sheet));
                    int clippedHeight = rowEnd < rowStart + height ? rowEnd - rowStart : height;
                }
                if (sv.getColumnPosition(sheet) == 16383) {
                    int colEnd = SheetUtil.getColumnsWidth(sm, 0, sv.getColumnPosition(sheet));
                    int clippedWidth = colEnd < colStart + width ? colEnd - colStart : width;
                }
                int rowEnd = SheetUtil.getRowsHeight(sm, 0, sv.getRowPosition(sheet));
                int colEnd = SheetUtil.getColumnsWidth(sm, 0, sv.getColumnPosition(sheet));
                return new Rectangle(colStart, rowStart, colEnd - colStart, rowEnd - rowStart);
            }
            return new Rectangle(0, 0, dCanvas.getWidth(), dCanvas.getHeight());
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * A connector change can alter the selection's kind, so the status is refreshed for the
     * selection.
     */
    @Override
    public void changeConnector(int type) {
        super.changeConnector(type);
        updateCommentForSelection(getSelectedObjects());
    }

    /**
     * The index is a column number in the ChartModel, the same number comments store and
     * findCommentIndex returns; null when the model is not a ChartModel.
     */
    public ISolidObject getObjectByIndex(int index) {
        if (this.model instanceof ChartModel) {
            return ((ChartModel) this.model).getObjectByColumn(index);
        }
        return null;
    }

    /**
     * Moves a comment next to its cell without resizing it. It uses the layoutComment anchor, but
     * falls back to 0 instead of 2. Right-to-left x is computed from the anchor as totalWidth - tx
     * - 15 - width: 1000 - 200 - 15 - 130 = 655. The shape model is then called with operation 16
     * on the object.
     */
    public static void positionCommentObject(SheetModel2 sheetModel, ISolidObject so, int wmRow, int wmColumn) {
        CellRange range = sheetModel.getRangeAt(wmRow, wmColumn);
        int tx;
        int ty;
        if (range != null) {
            tx = SheetUtils.getColumnX(sheetModel, 0, range.getEndColumn());
            ty = SheetUtils.getRowY(sheetModel, 0, range.getStartRow() - 1);
        } else {
            tx = SheetUtils.getColumnX(sheetModel, 0, wmColumn);
            ty = SheetUtils.getRowY(sheetModel, 0, wmRow - 1);
        }
        int x;
        if (sheetModel.isRightToLeft()) {
            x = (int) (sheetModel.getTotalWidth() - tx - 15 - so.getWidth());
        } else {
            x = tx <= 0 ? 0 : tx + 15;
        }
        so.setXY(x, ty <= 0 ? 0 : ty - 10);
        sheetModel.getShapeModel().call(16, so);
    }

    /**
     * Moves this mediator to another model; the same model is ignored. The view stops listening to
     * the old model, the mediator unregisters, and on OS 0 the native view gets status 37. The
     * current bean is removed, the new model is activated and registered, and each extra view is
     * rewired. Action 341's state is read before any change so OLE state can be restored from it
     * afterwards.
     */
    @Override
    public void registerModel(ShapeModel newModel) {
        if (this.model == newModel) {
            return;
        }
        boolean status = this.application.getActionManager().isSelected(341);
        if (this.model != null) {
            this.model.removeStateChangeListener((EmbeddedShapeView) getView());
            ((ChartModel) this.model).registerMediator(this, false);
            if (UIConstants.OS == 0) {
                long dHandle = ((ChartModel) this.model).getViewHandle(false, (EmbeddedShapeView) this.view);
                if (dHandle != 0L) {
                    EClient.setStatus(dHandle, 37);
                }
            }
        }
        removeBean();
        this.model = newModel;
        ((ChartModel) this.model).setActive(true);
        ((ChartModel) this.model).registerMediator(this, true);
        int count = this.extraViews.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                EmbeddedShapeView pe = (EmbeddedShapeView) this.extraViews.get(i);
                this.model.addStateChangeListener(pe);
                // Each view takes the frozen-pane info of its own pane in the new sheet and
                // re-applies its view location, so scrolling and freeze boundaries match the new
                // sheet.
                pe.setChanged(true);
                ((ChartAccess) pe.getController()).setPaneInfo(((WorksheetModel) ((ChartModel) newModel)
                    .getSheet()).getPane(pe.getPaneIndex()).getFreezeInfo());
                pe.getController().setViewLocation(pe.getViewLocation());
                if (UIConstants.OS == 0) {
                    pe.ensureNativeWindow();
                }
                // Selected objects are marked as having changed bounds. Charts whose source range
                // can still be found have their interaction refreshed before a level-101 selection
                // event is fired.
                ISolidObject[] objects = getSelectedObjects();
                if (objects != null) {
                    for (int j = 0; j < objects.length; j++) {
                        objects[j].setShowBoundsChanged(true);
                        if (objects[j].getObjectType() == 3) {
                            SolidContentInterface sci = objects[j].getDataByPointer();
                            if (sci instanceof ChartObject) {
                                ChartObject cont = (ChartObject) sci;
                                if (CommonKit.findSource(cont.getSourceBook(), cont.getSourceRange(), false) != null) {
                                    ((AbstractInteraction) cont.getChartEditor().getInteraction()).refresh();
                                }
                            }
                        }
                    }
                }
                this.model.fireStateChangeEvent(SelectionEvent.obtainMultiAtLevel(this.view, objects, 101));
            }
            // This step and the deselect below run only when extra views exist. On OS 0 the native
            // status becomes 38 and the OLE state is restored from the saved action-341 state.
            if (UIConstants.OS == 0) {
                long dHandle = ((ChartModel) this.model).getViewHandle(false, (EmbeddedShapeView) this.view);
                if (dHandle != 0L) {
                    EClient.setStatus(dHandle, 38);
                }
                ((EmbeddedShapeView) this.view).restoreOleState(status);
            }
            if (!this.application.getOptions().isObjectsVisible(this.application)
                    && !this.application.getCellStatus().keepsSelection()) {
                deSelectAll();
            }
        }
    }

    /**
     * Returns the mediator's own list of extra views, not a copy, so changes to it affect the
     * mediator.
     */
    public ArrayList getViews() {
        return this.extraViews;
    }

    public void repaintViews() {
        int count = this.extraViews.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                ((EmbeddedShapeView) this.extraViews.get(i)).repaint();
            }
        }
    }

    /**
     * Nothing happens when there is no sheet view or the active sheet is read-only. Otherwise
     * chart editing stops, all selected objects are deleted through deleteSelectObjects, the range
     * selection is cleared, the result is fired as "清除", and focus returns to the sheet view.
     */
    public void clearSelectedComments() {
        SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
        if (sv != null && !sv.getSheet().getActiveSheet().isReadOnly()) {
            ISolidObject[] os = getSelectedObjects();
            if (os != null && os.length >= 1) {
                CompoundEdit ue = new CompoundEdit();
                getView().stopChartEdit();
                ue.addEdit(deleteSelectObjects());
                sv.setSelectedRange(null);
                ue.end();
                fireUndoableEditUpdate(ue, "清除");
                setObjectSelected(false);
                sv.requestViewFocus(true);
            }
        }
    }

    /**
     * Clears the most specific item selected. With nothing selected on a chart sheet, the chart's
     * content is cleared. In a selected chart object with element index above 0, that element is
     * cleared. With index -2 nothing happens. A chart object at index 0 or -1 is deleted whole
     * under chartFormatLabels[6]. In every other case a pending action is cancelled if one exists,
     * or else the selected objects are deleted as "清除".
     */
    @Override
    public void clearContent() {
        boolean isSelectObjects = false;
        SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
        if (sv != null) {
            CompoundEdit ue = new CompoundEdit();
            ISolidObject[] os = getSelectedObjects();
            if (os == null || os.length != 1 || os[0].getObjectType() != 3) {
                if ((os == null || os.length == 0) && sv.getSheet().getActiveSheet().isChartSheet()) {
                    ChartControl data = sv.getChartControl();
                    data.commitEdit();
                    // When the chart has an active edit, the delete goes to its transform's action
                    // handler; otherwise ChartContentCleaner clears the chart. In both cases the
                    // method returns before the focus and refresh at the end.
                    if (data.hasActiveEdit()) {
                        data.getTransform().getActionHandler().delete(data.getTransform());
                    } else {
                        ChartContentCleaner.clear(data);
                    }
                    return;
                }
            } else if (os[0].getDataByPointer() instanceof ChartObject) {
                ChartControl data = ((ChartObject) os[0].getDataByPointer()).getChartEditor();
                data.commitEdit();
                int selectedIndex = data.getSelectedIndex();
                if (selectedIndex == -2) {
                    return;
                }
                if (selectedIndex > 0) {
                    if (data.hasActiveEdit()) {
                        data.getTransform().getActionHandler().delete(data.getTransform());
                    } else {
                        ChartContentCleaner.clear(data);
                    }
                    return;
                }
                ((EmbeddedShapeView) getView()).stopChartEdit();
                ue.addEdit(deleteSelectObjects());
                sv.setSelectedRange(null);
                isSelectObjects = true;
            }
            // Only the whole-chart delete path puts its edit into ue, so ue is ended and fired
            // only on that path.
            if (isSelectObjects) {
                ue.end();
                fireUndoableEditUpdate(ue, ChartDialogLabels.chartFormatLabels[6]);
            } else if (ShapeController.hasPendingAction()) {
                ShapeController.cancelPendingAction(true);
            } else {
                fireUndoableEditUpdate(deleteSelectObjects(), "清除");
            }

        }
        setObjectSelected(false);
        if (sv != null) {
            sv.requestViewFocus(true);
            sv.refresh();
        }
    }

    public void setLastAddedObject(ISolidObject lastAddedObject) {
        this.lastAddedObject = lastAddedObject;
    }

    /**
     * Shows the cell's comment or revision text at once, even when the cell matches the last hover
     * cell.
     */
    public void showCommentAt(int wmRow, int wmColumn) {
        this.commentText = TrackChanges.getRevisionText(((ChartModel) this.model).getSheet(), wmRow, wmColumn);
        showCommentForCell(this.commentText, wmRow, wmColumn, true, false);
    }

    public void resetHoverCell() {
        this.hoverRow = -1;
        this.hoverColumn = -1;
    }

    /**
     * Mouse-move entry for comment hover. Nothing is done while the pointer stays in the last
     * hover cell. In edit mode the hover cell is cleared and nothing is shown. On a new cell the
     * status bar may be updated, and the cell's revision text goes to showCommentForCell with
     * mouse-over set.
     */
    public void updateHoverComment(int wmRow, int wmColumn) {
        int flag = (this.hoverRow != wmRow ? 1 : 0) | (this.hoverColumn != wmColumn ? 1 : 0);
        if (this.view.getEditMode() != 0) {
            this.hoverColumn = -1;
            this.hoverRow = -1;
            return;
        }
        if (flag != 0) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            int dragState = sv != null ? sv.getDragState() : -1;
            SheetModel2 sm = ((ChartModel) this.model).getSheet();
            // The edit status is updated when no input is active and one of two things holds.
            // Either the cell being left has a comment, or the new cell has one while there is no
            // previous hover cell and no drag, and the status bar shows neither the
            // circular-reference notice ("循环引用") nor the records-found notice ("条记录中找到").
            if ((CellEditor2.hasCommentAt(sm, this.hoverRow, this.hoverColumn)
                || CellEditor2.hasCommentAt(sm, wmRow, wmColumn)
                && this.hoverRow == -1 && this.hoverColumn == -1
                && dragState == -1
                && ((CellEditController) this.application.getCellStatus()).statusBar.getText().indexOf("循环引用") == -1
                && ((CellEditController) this.application.getCellStatus()).statusBar.getText().indexOf("条记录中找到") == -1)
                && !this.application.getCellStatus().isInputActive()) {
                this.application.getCellStatus().updateEditStatus(sm);
            }
            this.commentText = TrackChanges.getRevisionText(sm, wmRow, wmColumn);
            showCommentForCell(this.commentText, wmRow, wmColumn, false, true);
            this.hoverRow = wmRow;
            this.hoverColumn = wmColumn;
        }
    }

    /**
     * Shows, replaces or hides the hover comment for a cell; -1, -1 with null text hides it.
     * showImmediately skips the same-cell check. The cell's comment is found by the index
     * CellEditor2 reports. A stored comment is shown as a clone built by buildCommentObject.
     * Revision text without a comment gets a fresh object. shownCommentColumn records the index of
     * the stored comment shown, or -1.
     */
    private void showCommentForCell(String text, int wmRow, int wmColumn, boolean showImmediately, boolean isMouseOver) {
        if (!showImmediately && wmRow == this.hoverRow && wmColumn == this.hoverColumn) {
            return;
        }
        SpreadsheetView dataSource = ((ChartModel) this.model).getSpreadsheetView();
        int commentIdx = CellEditor2.getCellKindAt(dataSource.getActiveSheet(), wmRow, wmColumn);
        ISolidObject currentComment = CellEditor2.findTypedObject(dataSource, dataSource.getActiveSheet(), commentIdx);
        CellData cell = dataSource.getActiveSheet().getCellObject(wmRow, wmColumn);
        int compIdx = dataSource.getActiveSheet().findCellIndex(wmRow, wmColumn, 32716);
        // Attribute 32716 is the comment index findCommentIndex reads. When the cell still has it
        // but no comment object is found, the stale attribute is removed.
        if (currentComment == null && cell != null && compIdx != Integer.MAX_VALUE) {
            dataSource.getActiveSheet().removeCellAttribute(wmRow, wmColumn, 32716);
        }
        if (currentComment == null && text == null) {
            if (((ChartModel) this.model).getHoverComment() != null) {
                ((ChartModel) this.model).showHoverComment(null, isMouseOver);
                getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), null));
            }
            this.shownCommentColumn = -1;
        } else {
            // The comment at this cell that was shown last, if not selected, gets back the
            // visibility that was saved before it was shown.
            ISolidObject[] objs = this.model.getCurrentObjects();
            if (objs != null) {
                for (int i = 0; i < objs.length; i++) {
                    if (objs[i].getColumnNumber() == commentIdx && objs[i].getObjectType() == 10) {
                        if (objs[i].getColumnNumber() == this.shownCommentColumn && !objs[i].isSelected()) {
                            objs[i].setCommentVisible(this.commentVisible ? 1 : 0);
                        }
                        break;
                    }
                }
            }
            if (currentComment != null) {
                ensureCommentShadow(currentComment);
                // Display option 0 means comments are never shown on hover. The hover comment is
                // then cleared and shownCommentColumn goes back to -1.
                if (this.application.getOptions().getCommentDisplay() != 0) {
                    // The stored visibility is saved before the clone is shown, so
                    // hideHoverComment and the restore above can put it back.
                    this.commentVisible = currentComment.getCommentVisible() == 1;
                    // A selected comment with revision text, or a comment in a hidden row or
                    // column, is left as it is and no hover object is built.
                    if (text != null && currentComment.isSelected()) {
                        return;
                    }
                    if (((ChartModel) this.model).getSheet().isColumnHidden(wmColumn)
                        || ((ChartModel) this.model).getSheet().isRowHidden(wmRow)) {
                        return;
                    }
                    buildCommentObject(text, currentComment, ((ChartModel) this.model).getSheet(), wmRow, wmColumn);
                    ((ChartModel) this.model).updateCommentBounds(this.pendingComment);
                    removeBean();
                    // The clone is prepared even when hover is suppressed; only the
                    // showHoverComment call is skipped.
                    if (!this.application.getCellStatus().isHoverSuppressed()) {
                        ((ChartModel) this.model).showHoverComment(this.pendingComment, isMouseOver);
                    }
                    this.shownCommentColumn = commentIdx;
                    getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), this.pendingComment));
                } else {
                    if (((ChartModel) this.model).getHoverComment() != null) {
                        ((ChartModel) this.model).showHoverComment(null, isMouseOver);
                        getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), null));
                    }
                    this.shownCommentColumn = -1;
                }
            } else {
                // Revision text with no stored comment: a new object is built from the text alone.
                // The status bar text is read before showHoverComment and written back trimmed
                // afterwards, since showing the hover can change it.
                buildCommentObject(text, null, ((ChartModel) this.model).getSheet(), wmRow, wmColumn);
                removeBean();
                String msg = ((CellEditController) this.application.getCellStatus()).statusBar.getText();
                ((ChartModel) this.model).showHoverComment(this.pendingComment, isMouseOver);
                this.application.getCellStatus().setStatusText(msg.trim());
                getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), this.pendingComment));
                this.shownCommentColumn = -1;
            }
        }
    }

    /**
     * Applies the default shadow when the comment's shadow type is negative or 1, so hover copies
     * and toggled comments get the standard shadow.
     */
    private void ensureCommentShadow(ISolidObject currentComment) {
        int shadowIndex = ShadowInfo.getShadowType(currentComment.getShareAttLib(), currentComment.getShadowAttRow(),
            currentComment.getShadowAttLib());
        if (shadowIndex < 0 || shadowIndex == 1) {
            Object[] obs = DialogConfig.getDefaultShadow();
            ShadowActions.apply(this, new ISolidObject[]{currentComment}, obs);
        }
    }

    /**
     * Builds pendingComment for hover display. Sheet auto-update is off during the build, and both
     * it and position tracking are restored in the finally block even when a step throws. A stored
     * comment is cloned with its text copied in. With revision text the clone also gets an author,
     * the body and a header. Without revision text a hidden clone is sized to fit, and a comment
     * already visible or selected is used as it is. With no stored comment a new object is made
     * from the text.
     */
    private void buildCommentObject(String text, ISolidObject currentComment, SheetModel2 sheetModel, int wmRow, int wmColumn) {
        boolean autoUpdate = sheetModel.getSheet().getDrawingOptions().isAutoUpdate();
        sheetModel.getSheet().getDrawingOptions().setAutoUpdate(false);
        boolean positionChange = sheetModel.getSheet().isPositionTracking();
        try {
            if (currentComment != null) {
                ensureCommentShadow(currentComment);
                // The clone goes to the same cell sheet, with clone flag 536870912. Its text is
                // replaced below by a copy of the stored content.
                this.pendingComment = (ISolidObject) currentComment.clone(currentComment.getCellObjectSheet(),
                    currentComment.getCellObjectSheet(), 536870912, false);
                SolidContentInterface sci = currentComment.getDataByPointer();
                if (sci != null && sci instanceof JalsaLioData) {
                    JalsaLioData sad = (JalsaLioData) sci;
                    RowSpanElement dr = sad.getContent();
                    DocumentModel data = sad.getEditor().getDocument();
                    // Clip mode is on only while the stored content is copied and pasted into the
                    // cleared clone document. The pasted styles are then normalized and refreshed,
                    // and the active sheet view's text editor recalculates the text box.
                    AppOptions.setClipMode(true);
                    DocumentFragment fragment = (DocumentFragment) data.copyRange(
                        new ClipItem(sheetModel.getSheet().getAppContext()).getDataBinder(), dr);
                    JalsaLioData comment = (JalsaLioData) this.pendingComment.getDataByPointer();
                    comment.setObjectType(12);
                    comment.setFlag((byte) -1);
                    RowSpanElement area = comment.getContent();
                    DocumentModel content = comment.getEditor().getDocument();
                    comment.getEditor().clear();
                    if (fragment != null) {
                        content.pasteRange((TextNode) fragment, area);
                    }
                    AppOptions.setClipMode(false);
                    StyleUtil.normalize(content);
                    StyleUtil.refresh(content);
                    if (this.application.getActiveView() != null) {
                        ((SheetView) this.application.getActiveView()).getTextEditor().recalcTextBox(this.pendingComment, 1);
                    }
                }
                // The clone gets column number -1, unlike the stored comment's index, and is tied
                // to the hovered cell and made visible.
                this.pendingComment.setColumnNumber(-1);
                this.pendingComment.setCommentRow(wmRow);
                this.pendingComment.setCommentColumn(wmColumn);
                this.pendingComment.setCommentVisible(1);
                // Revision text is split at its first newline: author before it, body from the
                // newline on. Each insert goes to the same start offset, so the final order is
                // author (bold), body (regular), header "\n\n[单元格批注]\n" (bold), then the copied
                // comment. "A\nedit" gives "A", "\nedit", header, old text.
                if (text != null) {
                    int i = text.indexOf("\n");
                    String author = text;
                    if (i >= 0) {
                        author = text.substring(0, i);
                    }
                    String body = text.substring(i, text.length());
                    String header = "\n\n[单元格批注]\n";
                    JalsaLioData comment = (JalsaLioData) this.pendingComment.getDataByPointer();
                    TextEditor editor = comment.getEditor();
                    editor.beginUpdate();
                    DocumentModel doc = editor.getDocument();
                    AttributeSet2 mt = new AttributeSet2();
                    CellFormat attProcess = doc.getEditor();
                    attProcess.setFontSize(mt, 9.0f);
                    long index = comment.getContent().getStart(doc);
                    attProcess.setBold(mt, true);
                    doc.insertString(index, header, mt);
                    attProcess.setBold(mt, false);
                    doc.insertString(index, body, mt);
                    attProcess.setBold(mt, true);
                    doc.insertString(index, author, mt);
                    editor.endUpdate();
                    // The width is the author text measured in bold Latin and Asian fonts, plus
                    // the left and right text margins converted from points to pixels. It is
                    // DPI-adjusted, and the height is set to a DPI-adjusted 160.
                    int width = SheetUtils.getTextWidth(author,
                        SheetUtils.toFontMetrics(FontCache.getFont(attProcess.getFontName(mt), 1, attProcess.getFontSize(mt))),
                        SheetUtils.toFontMetrics(FontCache.getFont(attProcess.getAsianFontName(mt), 1, attProcess.getFontSize(mt))))
                        + (int) ((CellAttributes.getLeft(this.pendingComment.getShareAttLib(),
                        this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib())
                        + CellAttributes.getRight(this.pendingComment.getShareAttLib(),
                        this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib()))
                        * DlgUtility.POINT_TO_PIXEL);

                    this.pendingComment.setSize(
                        UIConstants.DPIAdjust(width),
                        UIConstants.DPIAdjust(160));
                    positionCommentObject(sheetModel, this.pendingComment, wmRow, wmColumn);
                } else if (currentComment.getCommentVisible() != 1 && !currentComment.isSelected()) {
                    if (sci != null && sci instanceof JalsaLioData) {
                        AttrTable useShare = currentComment.getShareAttLib();
                        int rowId = currentComment.getTextAttRow();
                        int colId = currentComment.getTextAttLib();
                        float factor = (float) ((float) this.view.getViewScale() / this.view.getWHScale());
                        float topPadding = Binder.toPixels(CellAttributes.getTop(useShare, rowId, colId));
                        float bottomPadding = Binder.toPixels(CellAttributes.getBottom(useShare, rowId, colId));
                        float currentWidth = currentComment.getWidth();
                        float currentHeight = currentComment.getHeight();
                        if (currentWidth < DEFAULT_WIDTH) {
                            currentWidth = DEFAULT_WIDTH;
                        }
                        if (currentHeight < DEFAULT_HEIGHT) {
                            currentHeight = DEFAULT_HEIGHT;
                        }
                        this.pendingComment.setSize(currentWidth, currentHeight);
                        SolidContentInterface pendingData = this.pendingComment.getDataByPointer();
                        if (pendingData != null && pendingData instanceof JalsaLioData) {
                            float newHeight = ((JalsaLioData) pendingData).getTextSize()[1] + topPadding + bottomPadding;
                            if (newHeight > currentHeight) {
                                currentHeight = (float) (newHeight + 2.0 / factor);
                            }
                        }
                        this.pendingComment.setSize(currentWidth, currentHeight);
                    }
                    positionCommentObject(sheetModel, this.pendingComment, wmRow, wmColumn);
                } else {
                    ((CellObject) this.pendingComment).removeFrom(this.pendingComment.getCellObjectSheet(), 49, -1);
                    this.pendingComment = currentComment;
                }
                this.application.getCellStatus().showCellComment(currentComment.getCommentRow(),
                    currentComment.getCommentColumn());
            } else {
                SpreadsheetView ds = sheetModel.getSheet();
                int sheetIndex = sheetModel.getIndex();
                this.pendingComment = getSolidObject(10);
                this.pendingComment.setCommentRow(wmRow);
                this.pendingComment.setCommentColumn(wmColumn);
                this.pendingComment.setCommentVisible(1);
                // Here the author keeps its trailing newline (i + 1), and the body is the rest. An
                // empty body becomes one space so the second paragraph has text.
                int i = text.indexOf("\n");
                String author = text;
                if (i >= 0) {
                    author = text.substring(0, i + 1);
                }
                JalsaLioData sad = (JalsaLioData) this.pendingComment.getDataByPointer();
                DocumentModel document = sad.getEditor().getDocument();
                AttributeSet2 as = new AttributeSet2();
                CellFormat attProcess = document.getEditor();
                int width = SheetUtils.getTextWidth(author,
                    SheetUtils.toFontMetrics(FontCache.getFont(attProcess.getFontName(as), 1, attProcess.getFontSize(as))),
                    SheetUtils.toFontMetrics(FontCache.getFont(attProcess.getAsianFontName(as), 1, attProcess.getFontSize(as))))
                    + (int) ((CellAttributes.getLeft(this.pendingComment.getShareAttLib(),
                    this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib())
                    + CellAttributes.getRight(this.pendingComment.getShareAttLib(),
                    this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib()))
                    * DlgUtility.POINT_TO_PIXEL);
                this.pendingComment.setSize(UIConstants.DPIAdjust(width), UIConstants.DPIAdjust(80));
                String content = text.substring(i + 1, text.length());
                if (content.equals("")) {
                    content = " ";
                }
                layoutComment(ds, sheetIndex, this.pendingComment, author, content, wmRow, wmColumn);
                LayoutNode node = sad.currentLayout();
                float heightPer = (CellAttributes.getTop(this.pendingComment.getShareAttLib(),
                    this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib())
                    + CellAttributes.getBottom(this.pendingComment.getShareAttLib(),
                    this.pendingComment.getTextAttRow(), this.pendingComment.getTextAttLib()))
                    * DlgUtility.POINT_TO_PIXEL;
                LayoutNode rnode = node.getFirstChild();
                int index = 0;
                float lineHeight = 0.0f;
                int maxLineCount = 5;
                // 高度按至多五行计算，不足五行时按最后一行的行高补足
                for (; index < maxLineCount && rnode != null; rnode = rnode.getNext()) {
                    LayoutNode line = rnode.getFirstChild();
                    for (; index < maxLineCount && line != null; index++, line = line.getNext()) {
                        lineHeight = line.getExtent((byte) 1);
                        heightPer += lineHeight;
                    }
                }
                // The height is the margins plus up to five layout lines; missing lines are filled
                // with the last line's height. Margins of 10 px with two 12 px lines give 10 + 24
                // + 3 × 12 = 70.
                if (index < maxLineCount) {
                    heightPer += (maxLineCount - index) * lineHeight;
                }
                this.pendingComment.setSize(UIConstants.DPIAdjust(width), heightPer);
            }
            // The hover object is always made visible, whatever hide state it copied or received.
            this.pendingComment.setHide(0);
        } finally {
            sheetModel.getSheet().getDrawingOptions().setAutoUpdate(autoUpdate);
            sheetModel.getSheet().setPositionTracking(positionChange);
        }
    }

    /**
     * Removes the hover comment, except while a comment is selected or the view is in edit mode.
     * The comment shown last gets back its saved visibility, and the hover cell is cleared only
     * when a hover comment was present.
     */
    public void hideHoverComment() {
        ISolidObject[] os = getSelectedObjects();
        if (os != null && os[0].getObjectType() == 10) {
            return;
        }
        if (((EmbeddedShapeView) this.view).getEditMode() != 0) {
            return;
        }
        if (this.shownCommentColumn != -1) {
            ISolidObject comment = getObjectByIndex(this.shownCommentColumn);
            if (comment != null) {
                comment.setCommentVisible(this.commentVisible ? 1 : 0);
            }
        }
        if (((ChartModel) this.model).getHoverComment() != null) {
            ((ChartModel) this.model).setHoverComment(null);
            this.hoverColumn = -1;
            this.hoverRow = -1;
        }
    }

    /**
     * Clears the hover comment only outside edit mode, when a stored comment is shown whose saved
     * visibility is off. A comment that is meant to stay visible keeps showing.
     */
    public void hideCommentIfIdle() {
        if (((EmbeddedShapeView) this.view).getEditMode() != 0) {
            return;
        }
        if (this.shownCommentColumn != -1 && !this.commentVisible && ((ChartModel) this.model).getHoverComment() != null) {
            ((ChartModel) this.model).setHoverComment(null);
        }
    }

    /**
     * Sets the saved visibility that hideHoverComment and showCommentForCell restore.
     */
    public void setCommentVisibleFlag(boolean visible) {
        this.commentVisible = visible;
    }

    /**
     * Resolves the comment index of a cell. Only StyledCell cells can have one. A valid picture
     * index in attribute 32709 is mapped to a comment index by the model; otherwise attribute
     * 32716 holds the index directly. -1 means no comment.
     */
    private int findCommentIndex(SheetModel2 sheetModel, int wmRow, int wmColumn) {
        CellData cellData = sheetModel.getCellObject(wmRow, wmColumn);
        int found = -1;
        if (cellData instanceof StyledCell) {
            int picIndex = cellData.getAttr(32709);
            if (SheetUtils.isValidIndex(picIndex)) {
                return ((ChartModel) this.model).getPictureCommentIndex(picIndex, wmRow, wmColumn);
            }
            int commentIdx = cellData.getAttr(32716);
            if (SheetUtils.isValidIndex(commentIdx)) {
                return commentIdx;
            }
        }
        return -1;
    }

    /**
     * With a selection, the cell edit is committed and a selected comment enters text editing.
     * Otherwise the comment at the sheet view's current cell is selected and edited, unless its
     * row or column is hidden. getColumnStart and getColumnCount give that cell's row and column,
     * as in clearCellComment and popupMenu.
     */
    public void editSelectedComment() {
        boolean recording = this.application.isRecording();
        if (recording) {
            this.application.setRecording(false);
        }
        EmbeddedShapeView resetView = (EmbeddedShapeView) getView();
        ((ChartModel) this.model).setHoverComment(null);
        ISolidObject[] os = getSelectedObjects();
        if (os != null) {
            ((SheetView) resetView.getParent()).commitEdit();
            if (os[0].getObjectType() == 10) {
                select(os[0], true);
                resetView.beginEdit(os[0]);
            }
            return;
        }
        SheetView sv = (SheetView) resetView.getParent();
        SheetModel2 sm = sv.getEditTarget();
        int commentIdx = findCommentIndex(sm, sv.getColumnStart(), sv.getColumnCount());
        if (commentIdx >= 0) {
            ISolidObject comment = getObjectByIndex(commentIdx);
            if (sm.isRowHidden(comment.getCommentRow()) || sm.isColumnHidden(comment.getCommentColumn())) {
                return;
            }
            select(comment, true);
            resetView.beginEdit(comment);
            if (recording) {
                this.application.setRecording(true);
                CommentRecorder.recordEdit(this.application);
            }
        }
    }

    /**
     * Toggles whether a comment stays visible. A selected comment is deselected, toggled,
     * reselected only if it is now visible, and announced with a level-140 event. With no
     * selection, the comment at the current cell is toggled, unless its row or column is hidden.
     * Action 391 gets state 0 for visible and 1 for hidden, and the comment is scrolled into view.
     * Each toggle is recorded with the new visibility.
     */
    @Override
    public void showSelectComment() {
        ISolidObject[] os = getSelectedObjects();
        SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
        if (os != null) {
            if (os[0].getObjectType() == 10) {
                boolean wasVisible = os[0].getCommentVisible() == 1;
                deSelectAll();
                this.commentVisible = !wasVisible;
                CommentRecorder.recordShow(this.application, this.commentVisible);
                os[0].setCommentVisible(!wasVisible ? 1 : 0);
                if (!wasVisible) {
                    os[0].setSelected(this.view, true);
                }
                getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, os[0], 140));
                this.application.getCellStatus().setStatusText("就绪");
                sv.requestFocusInWindow();
            }
            return;
        }
        int commentIdx = findCommentIndex(sv.getEditTarget(), sv.getColumnStart(), sv.getColumnCount());
        if (commentIdx >= 0) {
            ISolidObject obj = getObjectByIndex(commentIdx);
            SheetModel2 sheetModel = sv.getEditTarget();
            if (sheetModel.isRowHidden(obj.getCommentRow()) || sheetModel.isColumnHidden(obj.getCommentColumn())) {
                return;
            }
            boolean wasVisible = obj.getCommentVisible() == 1;
            this.commentVisible = !wasVisible;
            CommentRecorder.recordShow(this.application, this.commentVisible);
            ensureCommentShadow(obj);
            obj.setCommentVisible(!wasVisible ? 1 : 0);
            this.application.getActionManager().setState(391, this.commentVisible ? 0 : 1);
            getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), obj));
            scrollShapeToVisible((EmbeddedShapeView) getView(), obj);
        }
        repaintViews();
    }

    /**
     * fromToolbar true inserts a comment at the current cell, and only when the cell has none
     * (CellEditor2.getCellKindAt returns -1). fromToolbar false removes comments: the selected
     * comment's cell when a comment is selected, nothing when another object is selected, or all
     * comments in the selected ranges when nothing is selected. The same protection test as
     * focusNext blocks both modes.
     */
    public void clearCellComment(boolean fromToolbar, SheetView sv) {
        SpreadsheetView ds = ((ChartModel) this.model).getSpreadsheetView();
        int sheetIdx = ds.getActiveSheetIndex();
        SheetModel2 sheet = ds.getSheetByIndex(sheetIdx);
        if (sheet.isShapeSelected() && (sheet.getProtectionFlags() & 0x2000) == 0) {
            return;
        }
        if (!fromToolbar) {
            ISolidObject[] os = getSelectedObjects();
            if (os != null) {
                if (os[0].getObjectType() == 10) {
                    int commentRow = os[0].getCommentRow();
                    int commentColumn = os[0].getCommentColumn();
                    ((EmbeddedShapeView) getView()).stopEdit();
                    // The undo edit captures the comment shape at its cell before CellEditor2
                    // removes it, so undo can bring it back. The hover comment is repainted before
                    // being cleared so its area is redrawn.
                    CompoundEdit ce = new BarcodeEditCommand(this, new ISolidObject[]{
                        sheet.getShapeAt(commentRow, commentColumn)}, null, false);
                    CellEditor2.removeComments(sheet, commentRow, commentColumn, commentRow, commentColumn, ce);
                    ce.end();
                    getModel().fireStateChangeEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), null));
                    this.view.repaint(new ISolidObject[]{((ChartModel) this.model).getHoverComment()}, false);
                    ((ChartModel) this.model).setHoverComment(null);
                    this.model.fireUndoableEditUpdate(ce, "清除单元格批注");
                    CommentDeleteRecorder.recordDelete(this.application);
                    if (!CellEditor2.hasComments(ds.getSheetByIndex(sheetIdx))) {
                        this.application.getActionManager().setEnabled3(389, false);
                        this.application.getActionManager().setEnabled3(410, false);
                        this.application.getEditState().commentExists = false;
                    }
                    synchronizeState((ISolidObject) null);
                    sv.requestViewFocus(false);
                    this.application.getCellStatus().showStatus(((ChartModel) getModel()).getSheet(), "就绪");
                    this.application.getActionManager().setEnabled3(20, true);
                    this.application.getActionManager().setEnabled3(21, true);
                }
                return;
            }
            Vector vector = sv.getViewHandle().getSelectedRanges();
            int count = vector.size();
            if (count == 0) {
                return;
            }
            // The repaint area is the box around all selected ranges. Ranges rows 0..1, cols 0..1
            // and rows 4..5, col 3 give rows 0..5 and cols 0..3, so 6 rows by 4 columns are
            // repainted. Here the undo goes through SheetFormulaUtil.fireUndo rather than the
            // model.
            CellRange cr = (CellRange) vector.elementAt(0);
            int beginRow = cr.getStartRow();
            int beginColumn = cr.getStartColumn();
            int endRow = cr.getEndRow();
            int endColumn = cr.getEndColumn();
            CompoundEdit ce = new CompoundEdit();
            for (int i = 0; i < count; i++) {
                CellRange range = (CellRange) vector.elementAt(i);
                CellEditor2.removeComments(ds.getSheetByIndex(sheetIdx), range.getStartRow(),
                    range.getStartColumn(), range.getEndRow(), range.getEndColumn(), ce);
                beginRow = range.getStartRow() < beginRow ? range.getStartRow() : beginRow;
                beginColumn = range.getStartColumn() < beginColumn ? range.getStartColumn() : beginColumn;
                endRow = range.getEndRow() > endRow ? range.getEndRow() : endRow;
                endColumn = range.getEndColumn() > endColumn ? range.getEndColumn() : endColumn;
            }
            ce.end();
            getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(getView(), null));
            RangeHelper.repaintRange(beginRow, beginColumn, endRow - beginRow + 1, endColumn - beginColumn + 1,
                ds.getSheetByIndex(sheetIdx));
            SheetFormulaUtil.fireUndo(ce, ds, "清除单元格批注");
            CommentDeleteRecorder.recordDelete(this.application);
            if (!CellEditor2.hasComments(ds.getSheetByIndex(sheetIdx))) {
                this.application.getActionManager().setEnabled3(389, false);
                this.application.getActionManager().setEnabled3(410, false);
                this.application.getEditState().commentExists = false;
            }
            this.application.getEditState().objectSelected = false;
            this.application.getCellStatus().showStatus(((ChartModel) getModel()).getSheet(), "就绪");
            this.application.getSelectionState().refresh();
            ((ChartModel) this.model).setHoverComment(null);
            return;
        }
        int row = sv.getColumnStart();
        int column = sv.getColumnCount();
        if (CellEditor2.getCellKindAt(ds.getActiveSheet(), row, column) != -1) {
            return;
        }
        // Pending inserts are cancelled, the selection buttons are reset and the sheet is made
        // active before insertComment begins editing the new comment.
        Dispatch.cancelInsert(this.application);
        Dispatch.resetInsertState(this.application, true);
        getMainControl().getSelectionState().resetButton();
        sv.activateSheet(sheetIdx);
        insertComment(ds, sheetIdx, row, column);
    }

    /**
     * Selects the next comment in row-major order within the model's comment range, asking with
     * "q50191" before wrapping around. The search starts just after a selected comment, or at the
     * cell cursor. It moves one column further when the cursor cell holds a single object that is
     * a comment. Range entries 0 and 1 are the wrap position, 2 the last row and 3 the column
     * bound.
     */
    public void selectNextComment() {
        SheetModel2 sheetModel = ((ChartModel) this.model).getSheet();
        SpreadsheetView ds;
        if (sheetModel != null && (ds = sheetModel.getSheet()) != null) {
            boolean recording = this.application.isRecording();
            if (recording) {
                this.application.setRecording(false);
            }
            ISolidObject[] os = ((ChartModel) this.model).getSelectedComments();
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            int selectedRow;
            int selectedColumn;
            if (os != null && (os.length <= 0 || os[0].getObjectType() == 10)) {
                selectedRow = os[0].getCommentRow();
                selectedColumn = os[0].getCommentColumn() + 1;
            } else {
                selectedRow = sv.getCellCursor().getRow();
                selectedColumn = sv.getCellCursor().getColumn();
                if (sheetModel.getObjectCount(selectedRow, selectedColumn, selectedRow, selectedColumn) == 1
                    && findCommentIndex(sheetModel, selectedRow, selectedColumn) != -1) {
                    selectedColumn++;
                }
            }
            int[] selectionEdge = ((ChartModel) this.model).getCommentRange();
            if (selectionEdge == null) {
                MessageBox.showConfirm("q50191", "文档", "文档", true);
                return;
            }
            // Past the last row, or past the last used column of the last row, the user is asked
            // whether to continue. Any non-zero answer stops. Otherwise the hover is hidden and
            // the search restarts from range entries 0 and 1.
            if (selectedRow > selectionEdge[2]
                || selectedRow == selectionEdge[2] && selectedColumn > sheetModel.getRowLength(selectedRow) - 1) {
                if (MessageBox.showConfirm("q50191", "文档", "文档", true) != 0) {
                    return;
                }
                showCommentForCell(null, -1, -1, false, true);
                selectedRow = selectionEdge[0];
                selectedColumn = selectionEdge[1];
                if (sheetModel.getObjectCount(selectedRow, selectedColumn, selectedRow, selectedColumn) == 1) {
                    this.application.getEditState().commentNavigated = true;
                }
            }
            for (int row = selectedRow; row <= selectionEdge[2]; row++) {
                boolean found = false;
                boolean skipRow = sheetModel.isRowHidden(row);
                // Each row is searched from selectedColumn up to one past the smaller of its last
                // used column and range entry 3. Hidden rows and columns are skipped.
                int maxColumn = Math.min(sheetModel.getRowLength(row) - 1, selectionEdge[3]) + 1;
                int col = selectedColumn;
                while (col <= maxColumn) {
                    int commentIdx;
                    if (!skipRow && (commentIdx = findCommentIndex(sheetModel, row, col)) != -1
                        && !sheetModel.isColumnHidden(col)) {
                        ISolidObject obj = getObjectByIndex(commentIdx);
                        int dSheet = sv.getGridIndex();
                        // A cell holding only the comment sets commentNavigated. A hidden comment
                        // clears the hover first and scrolls to the cell; a visible one scrolls
                        // the shape into view. A cell with other objects clears the hover and
                        // scrolls the shape. In every case the comment is selected and the status
                        // updated.
                        if (sheetModel.getObjectCount(row, col, row, col) == 1) {
                            this.application.getEditState().commentNavigated = true;
                            if (obj.getCommentVisible() == 0) {
                                showCommentForCell(null, -1, -1, false, true);
                                sheetModel.getShapeModel().call(16, obj);
                                select(obj, true);
                                sv.scrollToCell(dSheet, row, col);
                            } else {
                                sheetModel.getShapeModel().call(16, obj);
                                select(obj, true);
                                scrollShapeToVisible((EmbeddedShapeView) getView(), obj);
                            }
                        } else {
                            showCommentForCell(null, -1, -1, false, true);
                            sheetModel.getShapeModel().call(16, obj);
                            select(obj, true);
                            scrollShapeToVisible((EmbeddedShapeView) getView(), obj);
                        }
                        applyCommentObject(obj);
                        found = true;
                        break;
                    }
                    // At the final column of the last row with no hit, the user is asked again.
                    // The outer loop's row++ then continues from row 0 when the range starts at
                    // row 0, and from row 1 otherwise.
                    if (row != selectionEdge[2] || col != maxColumn) {
                        col++;
                        continue;
                    }
                    if (MessageBox.showConfirm("q50191", "文档", "文档", true) != 0) {
                        return;
                    }
                    if (selectionEdge[0] == 0) {
                        row = -1;
                    } else {
                        row = 0;
                    }
                    break;
                }
                if (found) {
                    break;
                }
                // On the last row, when the start column is already at or past maxColumn, the row
                // goes back to range entry 0 before the loop advances. Later rows always start at
                // range entry 1.
                if (row == selectionEdge[2] && selectedColumn >= maxColumn) {
                    row = selectionEdge[0];
                }
                selectedColumn = selectionEdge[1];
            }
            if (recording) {
                this.application.setRecording(true);
                CommentNavigationRecorder.recordNext(this.application);
            }
        }
    }

    /**
     * Selects the previous comment, scanning rows downward and columns leftward, asking with
     * "q50192" before wrapping. The start is a selected comment's cell, or the cell cursor, one
     * column to the left when that cell holds a single comment. Range entries 4 and 5 mark the
     * first comment position, 6 and 7 the wrap target, 0 the first row, 1 the lowest column and 3
     * the column bound.
     */
    public void selectPreviousComment() {
        SheetModel2 sheetModel = ((ChartModel) this.model).getSheet();
        SpreadsheetView ds;
        if (sheetModel != null && (ds = sheetModel.getSheet()) != null) {
            boolean recording = this.application.isRecording();
            if (recording) {
                this.application.setRecording(false);
            }
            ISolidObject[] os = ((ChartModel) this.model).getSelectedComments();
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            int selectedRow;
            int selectedColumn;
            if (os != null && (os.length == 0 || os[0].getObjectType() == 10)) {
                selectedRow = os[0].getCommentRow();
                selectedColumn = os[0].getCommentColumn();
            } else {
                selectedRow = sv.getCellCursor().getRow();
                selectedColumn = sv.getCellCursor().getColumn();
                if (sheetModel.getObjectCount(selectedRow, selectedColumn, selectedRow, selectedColumn) == 1
                    && findCommentIndex(sheetModel, selectedRow, selectedColumn) != -1) {
                    selectedColumn--;
                }
            }
            int[] selectionEdge = ((ChartModel) this.model).getCommentRange();
            if (selectionEdge == null) {
                MessageBox.showConfirm("q50191", "文档", "文档", true);
                return;
            }
            // When the start lies after entries 4 and 5 it steps one more column left. Otherwise
            // the user confirms and the search jumps to entries 6 and 7 after hiding the hover.
            if (selectedRow >= selectionEdge[4]
                && (selectedRow != selectionEdge[4] || selectedColumn > selectionEdge[5])) {
                selectedColumn--;
            } else {
                if (MessageBox.showConfirm("q50192", "文档", "文档", true) != 0) {
                    return;
                }
                showCommentForCell(null, -1, -1, false, true);
                selectedRow = selectionEdge[6];
                selectedColumn = selectionEdge[7];
            }
            for (int row = selectedRow; row >= selectionEdge[0]; row--) {
                boolean found = false;
                boolean skipRow = sheetModel.isRowHidden(row);
                // A row starts at the smaller of its last used column and selectedColumn. On the
                // first row of the range, a result of -1 (an empty row) uses range entry 1
                // instead.
                int maxColumn = Math.min(sheetModel.getRowLength(row) - 1, selectedColumn);
                if (row == selectionEdge[0]) {
                    maxColumn = maxColumn == -1 ? selectionEdge[1] : maxColumn;
                }
                int col = maxColumn;
                while (col >= selectionEdge[1]) {
                    int commentIdx;
                    if (!skipRow && (commentIdx = findCommentIndex(sheetModel, row, col)) != -1
                        && !sheetModel.isColumnHidden(col)) {
                        ISolidObject obj = getObjectByIndex(commentIdx);
                        int dSheet = sv.getGridIndex();
                        if (sheetModel.getObjectCount(row, col, row, col) == 1) {
                            this.application.getEditState().commentNavigated = true;
                            if (obj.getCommentVisible() == 0) {
                                showCommentForCell(null, -1, -1, false, true);
                                sheetModel.getShapeModel().call(16, obj);
                                select(obj, true);
                                sv.scrollToCell(dSheet, row, col);
                            } else {
                                sheetModel.getShapeModel().call(16, obj);
                                select(obj, true);
                                scrollShapeToVisible((EmbeddedShapeView) getView(), obj);
                            }
                        } else {
                            showCommentForCell(null, -1, -1, false, true);
                            sheetModel.getShapeModel().call(16, obj);
                            select(obj, true);
                            scrollShapeToVisible((EmbeddedShapeView) getView(), obj);
                        }
                        applyCommentObject(obj);
                        found = true;
                        break;
                    }
                    // The wrap prompt comes only on the first row at the column equal to the row's
                    // length. After confirmation the method calls itself and starts the search
                    // again.
                    if (row != selectionEdge[0] || col != sheetModel.getRowLength(row)) {
                        col--;
                        continue;
                    }
                    if (MessageBox.showConfirm("q50192", "文档", "文档", true) != 0) {
                        return;
                    }
                    selectPreviousComment();
                    break;
                }
                if (found) {
                    break;
                }
                // Rows after the starting one begin at range entry 3 + 1.
                selectedColumn = selectionEdge[3] + 1;
            }
            if (recording) {
                this.application.setRecording(true);
                CommentNavigationRecorder.recordPrevious(this.application);
            }
        }
    }

    /**
     * Returns the next comment without changing selection or the UI. It starts after a selected
     * comment, or at the active cell, skipping that cell when it holds a single comment. Hidden
     * rows and columns are skipped within range entries 0..3. It returns null past the end and
     * does not wrap.
     */
    public ISolidObject findNextComment() {
        SheetModel2 sheetModel = ((ChartModel) this.model).getSheet();
        SpreadsheetView ds;
        if (sheetModel == null || (ds = sheetModel.getSheet()) == null) {
            return null;
        }
        ISolidObject[] os = ((ChartModel) this.model).getSelectedComments();
        int selectedRow;
        int selectedColumn;
        if (os != null && (os.length <= 0 || os[0].getObjectType() == 10)) {
            selectedRow = os[0].getCommentRow();
            selectedColumn = os[0].getCommentColumn() + 1;
        } else {
            selectedRow = sheetModel.getActiveRow();
            selectedColumn = sheetModel.getActiveColumn();
            if (sheetModel.getObjectCount(selectedRow, selectedColumn, selectedRow, selectedColumn) == 1
                && findCommentIndex(sheetModel, selectedRow, selectedColumn) != -1) {
                selectedColumn++;
            }
        }
        int[] selectionEdge = ((ChartModel) this.model).getCommentRange();
        if (selectionEdge == null || selectedRow > selectionEdge[2]
            || (selectedRow == selectionEdge[2] && selectedColumn > selectionEdge[3])) {
            return null;
        }
        // The search stops with null at range entries 2 and 3. Rows after the first start at range
        // entry 1.
        for (int row = selectedRow; row <= selectionEdge[2]; row++) {
            boolean skipRow = sheetModel.isRowHidden(row);
            for (int col = selectedColumn; col <= selectionEdge[3]; col++) {
                int commentIdx;
                if (!skipRow && !sheetModel.isColumnHidden(col)
                    && (commentIdx = findCommentIndex(sheetModel, row, col)) != -1) {
                    return getObjectByIndex(commentIdx);
                }
                if (row == selectionEdge[2] && col == selectionEdge[3]) {
                    return null;
                }
            }
            selectedColumn = selectionEdge[1];
        }
        return null;
    }

    /**
     * Mirror of findNextComment, stepping backward from one column before a selected comment, or
     * from the active cell. It returns null before range entries 0 and 1 and does not wrap. Rows
     * after the first restart at range entry 3 + 1.
     */
    public ISolidObject findPreviousComment() {
        SheetModel2 sheetModel = ((ChartModel) this.model).getSheet();
        SpreadsheetView ds;
        if (sheetModel == null || (ds = sheetModel.getSheet()) == null) {
            return null;
        }
        ISolidObject[] os = ((ChartModel) this.model).getSelectedComments();
        int selectedRow;
        int selectedColumn;
        if (os != null && (os.length == 0 || os[0].getObjectType() == 10)) {
            selectedRow = os[0].getCommentRow();
            selectedColumn = os[0].getCommentColumn() - 1;
        } else {
            selectedRow = sheetModel.getActiveRow();
            selectedColumn = sheetModel.getActiveColumn();
            if (sheetModel.getObjectCount(selectedRow, selectedColumn, selectedRow, selectedColumn) == 1
                && findCommentIndex(sheetModel, selectedRow, selectedColumn) != -1) {
                selectedColumn--;
            }
        }
        int[] selectionEdge = ((ChartModel) this.model).getCommentRange();
        if (selectionEdge == null || selectedRow < selectionEdge[0]
            || (selectedRow == selectionEdge[0] && selectedColumn < selectionEdge[1])) {
            return null;
        }
        for (int row = selectedRow; row >= selectionEdge[0]; row--) {
            boolean stopSearch = false;
            boolean skipRow = sheetModel.isRowHidden(row);
            for (int col = selectedColumn; col >= selectionEdge[1]; col--) {
                int commentIdx;
                if (!skipRow && !sheetModel.isColumnHidden(col)
                    && (commentIdx = findCommentIndex(sheetModel, row, col)) != -1) {
                    return getObjectByIndex(commentIdx);
                }
                if (row == selectionEdge[0] && col == selectionEdge[1]) {
                    return null;
                }
            }
            if (stopSearch) {
                return null;
            }
            selectedColumn = selectionEdge[3] + 1;
        }
        return null;
    }

    /**
     * Selecting with repaint and notification both on.
     */
    @Override
    public void select(ISolidObject object, boolean flag) {
        select(object, flag, true, true);
    }

    /**
     * Options that hide objects still allow comments to be selected. Inside a SheetView, any popup
     * is hidden. When protection blocks shape selection, focus goes to the view, the cell cursor
     * is hidden and nothing is selected. When the view lacks focus, the cell focus and cursor are
     * turned off so keys go to the shape.
     */
    @Override
    public void select(ISolidObject object, boolean flag, boolean repaint, boolean notify) {
        if (!this.application.getOptions().isObjectsVisible(this.application) && object.getObjectType() != 10) {
            return;
        }
        EmbeddedShapeView view = (EmbeddedShapeView) getView();
        Container container = null;
        if (view != null) {
            container = view.getParent();
        }
        if (view != null && container instanceof SheetView) {
            SheetView sv = (SheetView) container;
            SheetModel2 sm = sv.getEditTarget();
            if (sv.isPopupVisible()) {
                sv.hidePopup();
            }
            if (sm.isShapeSelected() && (sm.getProtectionFlags() & 0x2000) == 0) {
                sv.requestViewFocus(false);
                sv.getCellCursor().hide();
                return;
            }
            if (!view.hasFocus()) {
                sv.setCellFocus(false);
                sv.getCellCursor().hide();
            }
        }
        // Selecting a comment disables actions 20, 21 and -50 and sets objectSelected. Other
        // objects enable -50 again, and refreshCommentStates enables 20 and 21 again.
        if (object.getObjectType() == 10) {
            this.application.getActionManager().setEnabled3(20, false);
            this.application.getActionManager().setEnabled3(21, false);
            this.application.getActionManager().setEnabled3(-50, false);
            this.application.getEditState().objectSelected = true;
        } else {
            this.application.getActionManager().setEnabled3(-50, true);
        }
        // In touch mode 1, or for an OLE object on its first spreadsheet insert, selection goes
        // ahead without the view requesting focus. Every other case requests focus first.
        if (TouchState.current != null && TouchMode.mode == 1 || object != null
                && object.getDataByPointer() instanceof OleObject
                && ((OleObject) object.getDataByPointer()).isSSFirstInsert()) {
            super.select(object, flag, repaint, notify);
            return;
        }
        if (view != null) {
            view.requestFocus();
        }
        super.select(object, flag, repaint, notify);
    }

    /**
     * True when any extra view is in a non-zero edit mode; false when there are no extra views.
     */
    public boolean isAnyViewEditing() {
        int size = this.extraViews.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                if (((ShapeView) this.extraViews.get(i)).getEditMode() != 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stops text editing in every extra view that is editing and ends chart editing in embedded
     * views. It then refreshes the format pane and, when an object was added last, records a
     * selection of it.
     */
    @Override
    public void stopEditingView() {
        int size = this.extraViews.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                ShapeView pe = (ShapeView) this.extraViews.get(i);
                if (pe.getEditMode() != 0) {
                    pe.stopEdit();
                }
                if (pe instanceof EmbeddedShapeView) {
                    ((EmbeddedShapeView) pe).stopChartEdit();
                }
            }
        }
        this.application.formatPane.refresh(0);
        if (lastAddedObject != null) {
            ShapeRecorder.recordSelect(this.application, lastAddedObject, true);
        }
    }

    /**
     * Maps the position code to its undo name: 3 bottom "置于底层", 2 up one "上移一层", 1 down one
     * "下移一层", 4 top "置于顶层"; other codes get an empty name. Reordering inside a canvas is tried
     * first. Only when that does not apply is the order recorded, the model reorder fired as an
     * undoable edit, and the selection announced again.
     */
    @Override
    public void changePosition(int position, ISolidObject[] os) {
        String editName = "";
        if (position == 3) {
            editName = "置于底层";
        } else if (position == 2) {
            editName = "上移一层";
        } else if (position == 1) {
            editName = "下移一层";
        } else if (position == 4) {
            editName = "置于顶层";
        }
        if (os == null) {
            os = getSelectedObjects();
        }
        if (!ShapeEditView.reorderInCanvas(this, os, position, editName)) {
            ShapeRecorder.recordOrder(this.application, position);
            this.model.fireUndoableEditUpdate(reorderObjects((ChartModel) this.model, os, position), editName);
            getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.view, getSelectedObjects()));
        }
    }

    /**
     * Reorders targetObjs by removing each from the model and inserting it at a new layer, with
     * the object id saved before removal and written back before insertion. It returns null when
     * the targets are all of the model's objects. The remove and insert edits go into cacheUndo,
     * which is nested in a BarcodeEditCommand.
     */
    private ActionList reorderObjects(ChartModel chartModel, ISolidObject[] targetObjs, int position) {
        if (chartModel.getCurrentObjects().length == targetObjs.length) {
            return null;
        }
        CompoundEdit chartDoc = new BarcodeEditCommand(this, targetObjs, targetObjs);
        CompoundEdit cacheUndo = new CompoundEdit();
        // To bottom: iterating backward and inserting each at layer 0 keeps the targets' relative
        // order, so [A, B] end up as A, B below everything else.
        if (position == 3) {
            for (int i = targetObjs.length - 1; i >= 0; i--) {
                int objID = targetObjs[i].getObjectID();
                cacheUndo.addEdit(chartModel.removeObject(targetObjs[i], 2));
                targetObjs[i].setObjectID(objID);
                cacheUndo.addEdit(chartModel.insertObjectAt(0, targetObjs[i], 1, true));
            }
            cacheUndo.end();
        } else if (position == 2) {
            for (int i = targetObjs.length - 1; i >= 0; i--) {
                int layer = chartModel.getLayer(targetObjs[i]);
                int objID = targetObjs[i].getObjectID();
                cacheUndo.addEdit(chartModel.removeObject(targetObjs[i], 2));
                targetObjs[i].setObjectID(objID);
                ISolidObject[] currentObjects = chartModel.getCurrentObjects();
                int dToLayer;
                if (currentObjects != null) {
                    int length = currentObjects.length;
                    if (layer < length - 1) {
                        dToLayer = layer + 1;
                    } else {
                        dToLayer = length;
                    }
                } else {
                    dToLayer = 0;
                }
                cacheUndo.addEdit(chartModel.insertObjectAt(dToLayer, targetObjs[i], 1, true));
            }
            cacheUndo.end();
        } else if (position == 1) {
            for (int i = 0; i < targetObjs.length; i++) {
                int layer = chartModel.getLayer(targetObjs[i]);
                int objID = targetObjs[i].getObjectID();
                cacheUndo.addEdit(chartModel.removeObject(targetObjs[i], 2));
                targetObjs[i].setObjectID(objID);
                int dToLayer = layer > 0 ? layer - 1 : 0;
                cacheUndo.addEdit(chartModel.insertObjectAt(dToLayer, targetObjs[i], 1, true));
            }
            cacheUndo.end();
        } else if (position == 4) {
            for (int i = 0; i < targetObjs.length; i++) {
                int objID = targetObjs[i].getObjectID();
                cacheUndo.addEdit(chartModel.removeObject(targetObjs[i], 2));
                targetObjs[i].setObjectID(objID);
                cacheUndo.addEdit(chartModel.insertObjectAt(chartModel.getLayers().length, targetObjs[i], 1, true));
            }
            cacheUndo.end();
        }
        chartDoc.addEdit(cacheUndo);
        chartDoc.end();
        return chartDoc;
    }

    /**
     * A lone selected comment stays the only selection. Otherwise everything is selected, and
     * under the protection test objects that cannot be selected while protected are deselected
     * again.
     */
    @Override
    public void selectAll() {
        ISolidObject[] objs = getSelectedObjects();
        if (objs == null || objs.length != 1 || objs[0].getObjectType() != 10) {
            super.selectAll();
            SheetModel2 sm = ((ChartModel) this.model).getSheet();
            if (sm.isShapeSelected() && (sm.getProtectionFlags() & 0x2000) == 0) {
                objs = getSelectedObjects();
                int i = objs.length - 1;
                while (i >= 0) {
                    if (!objs[i].isCanSelectInProtect()) {
                        objs[i].setSelected(this.view, false);
                    }
                    i--;
                }
            }
        }
    }

    /**
     * Moves the selection one unit in direction 1 up, 2 down, 3 left or 4 right, as the undo step
     * "微移对象". It does nothing while cell input is active or nothing is selected. In picture-clip
     * mode the clip picture moves with the first selected object. Under protection, one object
     * that cannot be selected while protected stops the whole nudge.
     */
    @Override
    public void nudgeObjects(int direction, boolean memory) {
        if (this.application.getCellStatus().isInputActive()) {
            return;
        }
        ISolidObject[] objs = getSelectedObjects();
        if (this.view != null && this.view.isPictureClip() && objs != null) {
            objs = new ISolidObject[]{objs[0], getPicObj()};
        }
        if (objs == null) {
            return;
        }
        Rectangle2D.Float cellRect = this.application.getCellStatus().getShapeBounds(this.view);
        float left = cellRect.x;
        float top = cellRect.y;
        float right = left + cellRect.width;
        float bottom = top + cellRect.height;
        boolean leftEgde = false;
        boolean topEgde = false;
        boolean rightEgde = false;
        boolean bottomEgde = false;
        boolean hasHiddenObj = false;
        SheetModel2 sm = ((ChartModel) this.model).getSheet();
        boolean readGuard = sm.isShapeSelected() && (sm.getProtectionFlags() & 0x2000) == 0;
        for (int i = 0; i < objs.length; i++) {
            if (readGuard && !objs[i].isCanSelectInProtect()) {
                return;
            }
            if (!hasHiddenObj && objs[i].getHide() > 0) {
                hasHiddenObj = true;
            }
            Rectangle2D.Float oRect = objs[i].getRectBounds(false);
            float objX = oRect.x;
            float objY = oRect.y;
            float objWidth = oRect.width;
            float objHeight = oRect.height;
            // Objects turned to a vertical angle swap width and height around their center. A 100
            // × 20 box at (0,0) is tested as x 40, y -40, 20 wide and 100 tall.
            if (ObjectRenderUtil.isVerticalAngle(objs[i].getViewRotateAngle())) {
                objX = oRect.x + oRect.width / 2.0f - oRect.height / 2.0f;
                objY = oRect.y + oRect.height / 2.0f - oRect.width / 2.0f;
                objWidth = oRect.height;
                objHeight = oRect.width;
            }
            // Each object's box is widened by 3 px on every side. An edge flag is set when any
            // widened box crosses that side of the cell status bounds. A top at y 2 against bounds
            // starting at 0 gives -1 and blocks upward nudges.
            float objLeft = objX - 3.0f;
            float objTop = objY - 3.0f;
            float objRight = (int) (objX + objWidth) + 3;
            float objBottom = (int) (objY + objHeight) + 3;
            if (!leftEgde) {
                leftEgde = objLeft < left || objRight < left;
            }
            if (!topEgde) {
                topEgde = objTop < top || objBottom < top;
            }
            if (!rightEgde) {
                rightEgde = objLeft > right || objRight > right;
            }
            if (!bottomEgde) {
                bottomEgde = objTop > bottom || objBottom > bottom;
            }
        }
        float dX = 0.0f;
        float dY = 0.0f;
        boolean splitActive = getSplitFreezeStates(this.application)[0];
        boolean freezeActive = getSplitFreezeStates(this.application)[1];
        // 没有拆分或冻结窗格时，对象不能移出可见区域
        if (direction == 1) {
            // A blocked direction gets 0 only when the sheet has neither an active split nor an
            // active freeze; with either active, the object always moves by 1.
            dY = !splitActive && !freezeActive ? topEgde ? 0 : -1 : -1.0f;
        } else if (direction == 2) {
            dY = !splitActive && !freezeActive ? bottomEgde ? 0 : 1 : 1.0f;
        } else if (direction == 3) {
            dX = !splitActive && !freezeActive ? leftEgde ? 0 : -1 : -1.0f;
        } else if (direction == 4) {
            dX = !splitActive && !freezeActive ? rightEgde ? 0 : 1 : 1.0f;
        }
        ((EmbeddedShapeView) this.view).stopEdit();
        CompoundEdit ue = new CompoundEdit();
        ue.addEdit(nudgeObjectByValue(objs, dX, dY, direction));
        for (int i = 0; i < objs.length; i++) {
            // After the nudge every object is clamped to the shape bounds again. The cursor is
            // refreshed, and when any object was hidden an unhide edit is added to the same undo
            // step.
            ShapeEditView.clampToBounds(this.application.getCellStatus().getShapeBounds(this.view), objs[i]);
        }
        SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
        CellVisitState p = ((EmbeddedShapeView) this.view).getController();
        ShapeCursor cHandler = p != null ? p.getCursorHandler() : null;
        if (sv != null && cHandler != null) {
            sv.setCursor(cHandler.getCursor(this, false, ObjectRenderUtil.getCursorFlag(this.application)));
        }
        if (hasHiddenObj) {
            ue.addEdit(((ChartModel) this.model).getHideManager().createUnhideEdit());
        }
        ue.end();
        fireUndoableEditUpdate(ue, "微移对象");
    }

    /**
     * @return whether the active worksheet has an active split and an active freeze pane
     */
    public boolean[] getSplitFreezeStates(AppContext2 appCtrl) {
        WorkbookHolder holder = appCtrl.getWorkbookHolder();
        MApplication application = holder == null ? null : holder.getApplication();
        MWorksheet wsheet = application == null ? null : application.getActiveWorkbook().getActiveSheet();
        SelectionControl split = wsheet == null ? null : wsheet.getSplit();
        SelectionSink freeze = wsheet == null ? null : wsheet.getFreezePane();
        SpreadsheetView vh = ((ChartModel) this.model).getSpreadsheetView();
        SheetModel2 sheetModel = vh == null ? null : vh.getActiveSheet();
        // Both entries stay false when there is no workbook holder, application, active worksheet
        // or active sheet model, or when the worksheet has neither split nor freeze pane.
        boolean[] focusStates = new boolean[2];
        if ((split != null || freeze != null) && sheetModel != null) {
            focusStates[0] = split != null && split.isActive();
            focusStates[1] = freeze != null && freeze.isActive();
        }
        return focusStates;
    }

    /**
     * Inserts an OLE object at the selected cell, offset by the object's start-cell scales, as one
     * undoable step named by name or "插入对象". Cell editing is committed and the selection cleared
     * first. The position is kept 2 units inside the sheet bounds; a start moved inward keeps its
     * size. Mirrored views subtract both x values from the sheet's total width. The fill becomes
     * white and the line black before the object is added, selected and announced.
     */
    @Override
    public void displayOLE(ISolidObject object, String name) {
        SheetView sv;
        SpreadsheetView dataSource;
        if ((sv = (SheetView) ((EmbeddedShapeView) getView()).getParent()) != null && this.model instanceof ChartModel
                && (dataSource = ((ChartModel) this.model).getSpreadsheetView()) != null) {
            sv.commitEdit();
            dataSource.stopCellEditing();
            deSelectAll(true);
            if (name == null) {
                name = "插入对象";
            }
            CompoundEdit ue = new CompoundEdit();
            Point2D point2D = SheetUtil.getCellPoint(dataSource.getActiveSheet(),
                    dataSource.getSelectedRow(), dataSource.getSelectedColumn(),
                    object.getStartCellHorScale(),
                    object.getStartCellVerScale());
            float objectX = (float) point2D.getX();
            float objectY = (float) point2D.getY();
            float w = (float) (point2D.getX() + object.getWidth());
            float h = (float) (point2D.getY() + object.getHeight());
            Rectangle2D.Float visibleRect = ChartAccess.getSheetBounds((EmbeddedShapeView) getView());
            if (objectX < visibleRect.x) {
                objectX = visibleRect.x + 2.0f;
                w = objectX + object.getWidth();
            }
            if (w > visibleRect.x + visibleRect.width) {
                w = (visibleRect.x + visibleRect.width) - 2.0f;
            }
            if (objectY < visibleRect.y) {
                objectY = visibleRect.y + 2.0f;
                h = objectY + object.getHeight();
            }
            if (h > visibleRect.y + visibleRect.height) {
                h = (visibleRect.y + visibleRect.height) - 2.0f;
            }
            if (sv.isMirrored()) {
                int sWidth = dataSource.getActiveSheet().getTotalWidth();
                objectX = sWidth - objectX;
                w = sWidth - w;
            }
            object.setStartEnd(objectX, objectY, w, h, true);
            object.setFillAttLib(object.getFillInfo().setBackground(
                object.getShareAttLib(), object.getFillAttRow(),
                object.getFillAttLib(), Color.white));
            object.setLineOtherLib(object.getLineInfo().setBackground(
                object.getShareAttLib(), object.getFillAttRow(),
                object.getLineOtherLib(), Color.black));

            object.setSelected(this.view, true);
            ue.addEdit(addObjects(new ISolidObject[]{object}));
            select(object, true, false, true);
            ue.end();
            getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, object, 100));
            this.application.getCommands().refresh(8388608);
            this.model.fireUndoableEditUpdate(ue, name);
        }
    }

    /**
     * Same insert steps and defaults as displayOLE, but the object is centered in the visible area
     * by placeCommentObject instead of being placed at the selected cell.
     */
    public void insertPictureObject(ISolidObject so, String name) {
        SheetView sv;
        SpreadsheetView dataSource;
        if ((sv = (SheetView) ((EmbeddedShapeView) getView()).getParent()) != null && this.model instanceof ChartModel
                && (dataSource = ((ChartModel) this.model).getSpreadsheetView()) != null) {
            sv.commitEdit();
            dataSource.stopCellEditing();
            deSelectAll(true);
            if (name == null) {
                name = "插入对象";
            }
            CompoundEdit ue = new CompoundEdit();
            placeCommentObject(so);
            so.setFillAttLib(so.getFillInfo().setBackground(
                so.getShareAttLib(), so.getFillAttRow(),
                so.getFillAttLib(), Color.white));
            so.setLineOtherLib(so.getLineInfo().setBackground(
                so.getShareAttLib(), so.getFillAttRow(),
                so.getLineOtherLib(), Color.black));
            so.setSelected(this.view, true);
            ue.addEdit(addObjects(new ISolidObject[]{so}));
            select(so, true, false, true);
            ue.end();
            getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.view, so, 100));
            this.application.getCommands().refresh(8388608);
            this.model.fireUndoableEditUpdate(ue, name);
        }
    }

    /**
     * Format dialogs for the whole shape are blocked while a single chart has an element selected
     * (index at or above 0) or reports -2.
     */
    @Override
    public void formatAutoShape() {
        ISolidObject[] os = getSelectedObjects();
        if (os != null && os.length == 1 && os[0].getObjectType() == 3
                && os[0].getDataByPointer() instanceof ChartObject) {
            int selectedIndex = ((ChartObject) os[0].getDataByPointer()).getChartEditor().getSelectedIndex();
            if (selectedIndex >= 0 || selectedIndex == -2) {
                return;
            }
        }
        super.formatAutoShape();
    }

    /**
     * Drops the references this class holds before the base class disposes the rest.
     */
    @Override
    public void dispose() {
        this.lastAddedObject = null;
        this.pendingComment = null;
        this.commentText = null;
        super.dispose();
    }

    /**
     * Shows the menu right away, with menu state 0.
     */
    @Override
    public void popupMenu(Object obj, int keyCode, Point p, boolean toolbar, boolean fromEdit,
                          Component comp) {
        popupMenu(obj, keyCode, p, toolbar, fromEdit, comp, 0);
    }

    /**
     * Returns the menu id used, or -1. It returns -1 at once while a chart element is selected
     * (index above 0 or -2). Menu state 0 shows the context menu and any instant bar. Menu state 2
     * toggles the finger bar. With no object, action 360 selected and not from an edit, the cell
     * menu opens at the bottom-right corner of the current cell when no chart control is active.
     */
    @Override
    public int popupMenu(Object obj, int keyCode, Point p, boolean toolbar, boolean fromEdit,
                         Component comp, int menuState) {
        ISolidObject so = (ISolidObject) obj;
        int menuId = -1;
        if (so != null) {
            ISolidObject[] os = ShapeObjectUtils.expandGroups(getSelectedObjects());
            if (os != null && os[0] != null && os[0].getObjectType() == 3
                    && os[0].getDataByPointer() instanceof ChartObject) {
                ChartControl chartControl = ((ChartObject) os[0].getDataByPointer()).getChartEditor();
                if (chartControl != null && (chartControl.getSelectedIndex() > 0 || chartControl.getSelectedIndex() == -2)) {
                    return -1;
                }
            }
            // In line-edit mode, key codes 21 to 24 open point-editing menu 18. It is built from
            // whether the line has points, is a curve and is a closed path.
            if (this.view.isLineEdit() && keyCode > 20 && keyCode < 25) {
                LineShape lineShape = (LineShape) so.getShapeByPointer();
                ShapeContextMenu menu = new ShapeContextMenu(this.application, lineShape.hasPoints(), lineShape.isCurve(),
                        lineShape.isClosedPath(), canFormat(os));
                if (menuState == 0) {
                    menu.showAt(18, (Component) this.view, p.x, p.y);
                }
                menuId = 18;
            } else if (os != null && !this.application.getCellStatus().isInputActive()) {
                // index is the object's type only for a single selection, and -1 for several.
                // Types 21, 27, 35, types above 10000 and plug-in objects try the base menu first
                // and use it when it returns a menu.
                int index = so != null && os.length == 1 ? so.getObjectType() : -1;
                if (index == 21 || index == 27 || index > 10000 || index == 35 || so != null && so.getPlugID() > 0) {
                    int superMenu = super.popupMenu(so, keyCode, p, toolbar, fromEdit, this.view.getComponent(), menuState);
                    if (superMenu != -1) {
                        return superMenu;
                    }
                }
                boolean supportFormat = canFormat(os);
                int menuType = 3;
                // Menu 3 is the default. Objects with a node type or JalsaLio objects get menu 87
                // when their shape type is a diagram. Type 35 on OS 0 gets 95.
                if (so != null && (so.getNodeType() != 0 || so.isJalsaLio())) {
                    menuType = CheckBoxUtility.isDiagram(so.getShapeType()) ? 87 : menuType;
                } else if (index == 35 && UIConstants.OS == 0) {
                    menuType = 95;
                }
                ShapeContextMenu menu = new ShapeContextMenu(this.application, this.view.getEditMode() != 0, supportFormat);
                if (menuState == 0) {
                    menu.showAt(menuType, (Component) this.view, p.x, p.y);
                }
                menuId = menuType;
                if (((EmbeddedShapeView) getView()).getParent() instanceof SheetView) {
                    SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
                    int objType = Integer.MAX_VALUE;
                    boolean multiType = false;
                    boolean isLine = false;
                    // For several objects objType stays Integer.MAX_VALUE and isLine notes whether
                    // any is of type 7, 1, 2 or 4. Index 22 takes objType from the first expanded
                    // object, and other single types use index.
                    if (index < 0 && so != null && os.length > 1) {
                        multiType = true;
                        int length = os.length;
                        for (int i = 0; i < length; i++) {
                            int objectType1 = os[i].getObjectType();
                            if (objectType1 == 7 || objectType1 == 1 || objectType1 == 2 || objectType1 == 4) {
                                isLine = true;
                            }
                        }
                    } else if (index == 22) {
                        objType = os[0].getObjectType();
                    } else if (index >= 0) {
                        objType = index;
                    }
                    // Instant bar by kind: type 0 uses bar 30 for index 22 and bar 4 otherwise.
                    // Types 7, 1, 2 and 4 use bar 5. objType 22 uses bar 17. Several objects use
                    // 18 with a line type among them and 19 without. A missing bar returns -1.
                    if (menuState == 0 && this.application.instantBarEnabled) {
                        if (objType == 0) {
                            InstantBar iBar;
                            if (index == 22) {
                                iBar = sv.showInstantBar(30, menu);
                            } else {
                                iBar = sv.showInstantBar(4, menu);
                            }
                            if (iBar == null) {
                                return -1;
                            }
                            iBar.show(sv, 0, 0);
                        } else if (objType != 7 && objType != 1 && objType != 2 && objType != 4) {
                            if (objType == 22) {
                                InstantBar iBar = sv.showInstantBar(17, menu);
                                if (iBar == null) {
                                    return -1;
                                }
                                iBar.show(sv, 0, 0);
                            } else if (multiType) {
                                InstantBar iBar;
                                if (!isLine) {
                                    iBar = sv.showInstantBar(19, menu);
                                } else {
                                    iBar = sv.showInstantBar(18, menu);
                                }
                                if (iBar == null) {
                                    return -1;
                                }
                                iBar.show(sv, 0, 0);
                            }
                        } else {
                            InstantBar iBar = sv.showInstantBar(5, menu);
                            if (iBar == null) {
                                return -1;
                            }
                            iBar.show(sv, 0, 0);
                        }
                    } else if (menuState == 2) {
                        InstantBar iBar = null;
                        int cmdStart = 20;
                        if (objType == 0) {
                            if (!isFingerBarShow()) {
                                iBar = sv.showInstantBar(cmdStart + 9, menu);
                                if (iBar == null) {
                                    return -1;
                                }
                                iBar.show(getView().getComponent(), p.x, p.y);
                                this.setFingerBarShow(true);
                                this.fingerBar = iBar;
                            } else {
                                this.setFingerBarShow(false);
                            }
                        } else if (objType != 7 && objType != 1) {
                            if (objType == 2 || objType == 4) {
                                if (!isFingerBarShow()) {
                                    iBar = sv.showInstantBar(cmdStart + 14, menu);
                                    if (iBar == null) {
                                        return -1;
                                    }
                                    iBar.show(sv, p.x, p.y);
                                    this.setFingerBarShow(true);
                                    this.fingerBar = iBar;
                                } else {
                                    this.setFingerBarShow(false);
                                }
                            }
                        } else if (!isFingerBarShow()) {
                            iBar = sv.showInstantBar(cmdStart + 10, menu);
                            if (iBar == null) {
                                return -1;
                            }
                            iBar.show(sv, p.x, p.y);
                            this.setFingerBarShow(true);
                            this.fingerBar = iBar;
                        } else {
                            this.setFingerBarShow(false);
                        }
                        if (iBar instanceof ContextBar) {
                            ((ContextBar) iBar).setContext(menuType);
                        }
                    }
                }
            }
        } else if (this.application.getActionManager().isSelected(360) && !fromEdit
                && ((EmbeddedShapeView) getView()).getParent() instanceof SheetView) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            if (sv.getChartControl() == null) {
                int row = sv.getColumnStart();
                int column = sv.getColumnCount();
                Rectangle rectangle = sv.getCellBounds(row, column);
                menuId = sv.showCellMenu(row, column, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            }
        }
        return menuId;
    }

    /**
     * Picks the same instant bar as popupMenu for the selection, without opening a context menu,
     * and positions it above the point. It returns -1 for a chart with an element selected or a
     * missing bar, and otherwise the menu id.
     */
    public int popupInstantBar(Object obj, int keyCode, Point p, boolean toolbar, boolean fromEdit,
                               Component comp, int menuState) {
        ISolidObject so = (ISolidObject) obj;
        int menuId = -1;
        if (so != null) {
            ISolidObject[] os = ShapeObjectUtils.expandGroups(getSelectedObjects());
            if (os != null && os[0] != null && os[0].getObjectType() == 3
                    && os[0].getDataByPointer() instanceof ChartObject) {
                ChartControl chartControl = ((ChartObject) os[0].getDataByPointer()).getChartEditor();
                if (chartControl != null && (chartControl.getSelectedIndex() > 0 || chartControl.getSelectedIndex() == -2)) {
                    return -1;
                }
            }
            if (this.view.isLineEdit() && keyCode > 20 && keyCode < 25) {
                menuId = 18;
            } else if (os != null && !this.application.getCellStatus().isInputActive()) {
                int index = so != null && os.length == 1 ? so.getObjectType() : -1;
                if ((index == 21 || index == 27 || index > 10000 || index == 35 || so != null && so.getPlugID() > 0)
                        && menuId != -1) {
                    return menuId;
                }
                int menuType = 3;
                if (so != null && (so.getNodeType() != 0 || so.isJalsaLio())) {
                    menuType = CheckBoxUtility.isDiagram(so.getShapeType()) ? 87 : menuType;
                } else if (index == 35 && UIConstants.OS == 0) {
                    menuType = 95;
                }
                menuId = menuType;
                if (((EmbeddedShapeView) getView()).getParent() instanceof SheetView) {
                    SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
                    int objType = Integer.MAX_VALUE;
                    boolean multiType = false;
                    boolean isLine = false;
                    if (index < 0 && so != null && os.length > 1) {
                        multiType = true;
                        int length = os.length;
                        for (int i = 0; i < length; i++) {
                            int objectType1 = os[i].getObjectType();
                            if (objectType1 == 7 || objectType1 == 1 || objectType1 == 2 || objectType1 == 4) {
                                isLine = true;
                            }
                        }
                    } else if (index == 22) {
                        objType = os[0].getObjectType();
                    } else if (index >= 0) {
                        objType = index;
                    }
                    int x = p.x;
                    int y = p.y;
                    int viewWidth = sv.getRightMargin();
                    int leftInset = sv.getRowHeaderWidth();
                    if (menuState == 0 && this.application.instantBarEnabled) {
                        if (objType == 0) {
                            InstantBar iBar;
                            if (index == 22) {
                                iBar = sv.showInstantBar(23, null);
                            } else {
                                iBar = sv.showInstantBar(9, null);
                            }
                            if (iBar == null) {
                                return -1;
                            }
                            // The bar sits its own height above the point. Near the left edge it
                            // moves to the row header width, near the right edge it is
                            // right-aligned, and near the top it drops to its height. With a 200 ×
                            // 40 bar, point (50, 30) and header width 40 it goes to (40, 40). With
                            // view width 1000, point (900, 300) puts it at (800, 260).
                            int barX = x;
                            int barY = y - iBar.getPreferredSize().height;
                            if (x >= 0 && x <= iBar.getPreferredSize().width) {
                                barX = leftInset;
                            } else if (x >= viewWidth - iBar.getPreferredSize().width && x <= viewWidth) {
                                barX = viewWidth - iBar.getPreferredSize().width;
                            }
                            if (y >= 0 && y <= iBar.getPreferredSize().height) {
                                barY = iBar.getPreferredSize().height;
                            }
                            iBar.show(sv, barX, barY);
                        } else if (objType != 7 && objType != 1 && objType != 2 && objType != 4) {
                            if (objType == 22) {
                                InstantBar iBar;
                                if (index == 22) {
                                    iBar = sv.showInstantBar(24, null);
                                } else {
                                    iBar = sv.showInstantBar(17, null);
                                }
                                if (iBar == null) {
                                    return -1;
                                }
                                int barX = x;
                                int barY = y - iBar.getPreferredSize().height;
                                if (x >= 0 && x <= iBar.getPreferredSize().width) {
                                    barX = leftInset;
                                } else if (x >= viewWidth - iBar.getPreferredSize().width && x <= viewWidth) {
                                    barX = viewWidth - iBar.getPreferredSize().width;
                                }
                                if (y >= 0 && y <= iBar.getPreferredSize().height) {
                                    barY = iBar.getPreferredSize().height;
                                }
                                iBar.show(sv, barX, barY);
                            } else if (multiType) {
                                InstantBar iBar;
                                if (!isLine) {
                                    iBar = sv.showInstantBar(26, null);
                                } else {
                                    iBar = sv.showInstantBar(25, null);
                                }
                                if (iBar == null) {
                                    return -1;
                                }
                                int barX = x;
                                int barY = y - iBar.getPreferredSize().height;
                                if (x >= 0 && x <= iBar.getPreferredSize().width) {
                                    barX = leftInset;
                                } else if (x >= viewWidth - iBar.getPreferredSize().width && x <= viewWidth) {
                                    barX = viewWidth - iBar.getPreferredSize().width;
                                }
                                if (y >= 0 && y <= iBar.getPreferredSize().height) {
                                    barY = iBar.getPreferredSize().height;
                                }
                                iBar.show(sv, barX, barY);
                            }
                        } else {
                            InstantBar iBar;
                            if (index == 22) {
                                iBar = sv.showInstantBar(22, null);
                            } else {
                                iBar = sv.showInstantBar(10, null);
                            }
                            if (iBar == null) {
                                return -1;
                            }
                            int barX = x;
                            int barY = y - iBar.getPreferredSize().height;
                            if (x >= 0 && x <= iBar.getPreferredSize().width) {
                                barX = leftInset;
                            } else if (x >= viewWidth - iBar.getPreferredSize().width && x <= viewWidth) {
                                barX = viewWidth - iBar.getPreferredSize().width;
                            }
                            if (y >= 0 && y <= iBar.getPreferredSize().height) {
                                barY = iBar.getPreferredSize().height;
                            }
                            iBar.show(sv, barX, barY);
                        }
                    }
                }
            }
        }
        return menuId;
    }

    /**
     * For objects with text, the format of the whole text content is copied through
     * BorderUtilHolder (range header 1, 0 followed by start and end). Then the shape's style and
     * style type are stored as the defaults to paste.
     */
    @Override
    protected void onFormatCopied(ISolidObject object) {
        SolidContentInterface sci = object.getDataByPointer();
        if (sci instanceof JalsaLioData) {
            JalsaLioData sad = (JalsaLioData) sci;
            TextEditor ed = sad.getEditor();
            TextRun style = sad.getContent();
            long start = style.getStart(ed.getDocument());
            long end = style.getEnd(ed.getDocument());
            long[] range = new long[]{1, 0, start, end};
            BorderUtilHolder.copyFormat(ed, range, true);
        }
        StyleDefaults.setShapeStyle(AttrStyleApplier.getShapeStyle(object));
        StyleDefaults.setShapeStyleType(object.getShapeStyleType());
    }

    /**
     * Builds one compound edit for every text object in os; the edit class is created by
     * reflection. In paste mode 1, the copied format is applied to each object's whole text;
     * otherwise the text attributes are cleared over the same range. Shape-editor group 2 frames
     * each object's change when a shape editor exists. The layout is updated, the objects repaint
     * and the edit is ended.
     */
    @Override
    protected ActionList createColorEdit(ISolidObject[] os, Color color) {
        CompoundEdit ce = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.z.m.bb", null, os);
        for (int i = 0; i < os.length; i++) {
            SolidContentInterface sci = os[i].getDataByPointer();
            if (sci instanceof JalsaLioData) {
                JalsaLioData sad = (JalsaLioData) sci;
                TextEditor ed = sad.getEditor();
                if (ed.getShapeEditor() != null) {
                    ed.getShapeEditor().beginGroup(2);
                }
                ed.beginUpdate();
                TextRun style = sad.getContent();
                long start = style.getStart(ed.getDocument());
                long end = style.getEnd(ed.getDocument());

                if (ClipHelper.getPasteMode() == 1) {
                    CellRegionHelper.applyFormat(ed, null, start, end, this);
                } else {
                    TextStyleEditor terms = EditorHelper.getStyleEditor();
                    long[] range = new long[]{1, 0, start, end};
                    ce.addEdit(terms.clearAttributes(ed, range, false));
                }

                if (ed.getShapeEditor() != null) {
                    ce.addEdit(ed.getShapeEditor().endGroup(2));
                }
                sad.updateLayout();
                ed.endUpdate();
            }
        }
        this.view.repaint(os, false);
        ce.end();
        return ce;
    }

    @Override
    public DragDropHandler getAutoShapeDrag() {
        return ((SheetView) ((EmbeddedShapeView) getView()).getParent()).getDropSupport().getAutoShapeDrag();
    }

    /**
     * Prepares pasted objects for this sheet. Composites and each member get fresh object ids and
     * the target palette when given. Text content is filled from the clipboard's text nodes in
     * order; a node is used only when one remains. Type-8 controls attach to the object sheet.
     * Each top-level object is then stamped with book, sheet and view ids, has its location point
     * cleared and its anchor updated. All text edits are returned as one edit.
     */
    @Override
    public ActionList processContentAfterClone(ClipItem cb, ISolidObject[] pastedObjects, int targetApp,
                                               ColorPalette paletteTarget, int[] rgbFlag) {
        TextNode[] styles = cb.getTextObjectNodes();
        int styleIndex = 0;
        int length = pastedObjects.length;
        Object pendingNode = null;
        CompoundEdit allEdit = new CompoundEdit();
        for (int i = 0; i < length; i++) {
            boolean isCan = false;
            ISolidObject[] objs;
            if (pastedObjects[i].isComposite()) {
                pastedObjects[i].setObjectID(((ChartModel) this.model).nextObjectId());
                objs = pastedObjects[i].getObjects();
                isCan = pastedObjects[i].isJalsaLioCan();
            } else {
                objs = new ISolidObject[]{pastedObjects[i]};
            }
            DoorData dc = ((ChartModel) getModel()).getSheet().getObjectSheet();
            AppContext2 app = dc.getSheetHost().getWorkbook().getMainControl();
            int j = 0;
            while (j < objs.length) {
                objs[j].setObjectID(((ChartModel) this.model).nextObjectId());
                if (paletteTarget != null) {
                    ClipHelperUtil.applyPalette(objs[j], 1, this, paletteTarget, rgbFlag);
                }
                SolidContentInterface sci = objs[j].getDataByPointer();
                if (sci != null && sci instanceof JalsaLioData) {
                    DocumentFragment fc1 = null;
                    if (styles != null && styleIndex < styles.length && styles[styleIndex] != null) {
                        fc1 = (DocumentFragment) styles[styleIndex++];
                    }
                    ClipSession.ClipHelper.setCrossApplication(cb.getSourceApplicationType() != 0);
                    // JalsaLio mode is set on the text node only for the duration of the paste
                    // into a JalsaLio container's member, then cleared.
                    if (isCan && fc1 != null) {
                        ((ObjectNode) fc1).setJalsaLioMode(true);
                    }
                    CellRegionHelper.pasteText((JalsaLioData) sci, (TextNode) fc1, objs[j],
                            objs[j].getApplicationType() != 0, (SheetView) app.getActiveView(), allEdit, app);
                    if (isCan && fc1 != null) {
                        ((ObjectNode) fc1).setJalsaLioMode(false);
                    }
                    allEdit.addEdit(new SolidObjectCommand(objs[j], (JalsaLioData) sci, this));
                }
                if (sci == null || !(sci instanceof EmbeddedSheetData)) {
                    if (objs[j].getObjectType() == 8) {
                        ((ControlEditor) objs[j].getDataByPointer()).attach(
                                ((ChartModel) getModel()).getSheet().getObjectSheet(), objs[j]);
                    }
                    j++;
                    continue;
                }
                // 嵌入的表格对象以图片形式粘贴
                String tmpFileName = ImageSaver.saveAsPng(ObjectRenderUtil.createObjectsImage(new ISolidObject[]{pastedObjects[i]}, true));
                // The new picture object keeps the pasted object's position and column number and
                // replaces it in pastedObjects. The member loop then stops, so the replacement's
                // stamps below apply to the picture.
                ISolidObject so = getSolidObject(0);
                PictureObject po = new PictureObject(app, tmpFileName);
                po.setSheet(dc);
                so.setDataByPointer(po);
                so.setBounds(0.0F, 0.0F, (float) (double) po.getImageWidth(), (float) (double) po.getImageHeight());
                so.setXY(pastedObjects[i].getX(), pastedObjects[i].getY());
                dc.setValue(49, pastedObjects[i].getColumnNumber(), so);
                so.setColumnNumber(pastedObjects[i].getColumnNumber());
                so.setIsDefaultName(true);
                so.setObjectID(((ChartModel) getModel()).nextObjectId());
                pastedObjects[i] = so;
                ((SheetView) ((EmbeddedShapeView) getView()).getParent()).refreshPictures();
                select(so, false, false, true);
                break;
            }
            IBaseShape sp = pastedObjects[i].getShapeByPointer();
            sp.setBookName(((ChartModel) this.model).getSpreadsheetView().getDocument().getTitle());
            sp.setSheetID(((ChartModel) this.model).getSheet().getIndex());
            sp.setSheetViewID(((ChartModel) this.model).getSpreadsheetView().getViewId());
            pastedObjects[i].clearLocationPoint();
            CurveConverter.updateAnchor(pastedObjects[i]);
        }
        allEdit.end();
        return allEdit;
    }

    /**
     * Simple mode uses the default cursor. With action 360 selected or on a chart sheet the base
     * cursor is used. Outside draw and crop modes the sheet's move cursor is used. Otherwise it is
     * AWT cursor type 1, the crosshair.
     */
    @Override
    public Cursor getOutSizeCursor(Point point) {
        if (AppContext2.simpleMode) {
            return Cursor.getDefaultCursor();
        }
        boolean isChartSheet = false;
        if (this.view.getComponent().getParent() instanceof SheetView) {
            isChartSheet = ((SheetView) this.view.getComponent().getParent())
                    .getSheet().getActiveSheet().isChartSheet();
        }
        if (this.application.getActionManager().isSelected(360) || isChartSheet) {
            return super.getOutSizeCursor(point);
        }
        if (!ObjectRenderUtil.isDrawMode(this.application) && !ObjectRenderUtil.isCropMode(this.view)) {
            return SheetUtil.moveCursor;
        }
        return Cursor.getPredefinedCursor(1);
    }

    /**
     * Actions 343 and 342 go to state -5 when the bean is removed; addBean sets them to 4.
     */
    @Override
    public void removeBean() {
        super.removeBean();
        this.application.getActionManager().setState(343, -5);
        this.application.getActionManager().setState(342, -5);
    }

    /**
     * The states and format pane change only when the base class actually made the bean current.
     */
    @Override
    public void addBean(ISolidObject bean) {
        super.addBean(bean);
        if (getCurrentBean() != null) {
            this.application.getActionManager().setState(343, 4);
            this.application.getActionManager().setState(342, 4);
            this.application.formatPane.refresh(0);
        }
    }

    public ControlEditor getControlEditor() {
        return controlEditor;
    }

    /**
     * Gives a new diagram a size from screen resolution before centering it and adding it as the
     * undo step "插入图示". At 96 dpi the width 11.69 × 96 / 2.54 is about 442 and the height, 5.85 ×
     * 96 / 2.54 halved, about 111.
     */
    @Override
    public void addOrganization(ISolidObject so) {
        so.setSize(
            (float) (11.69 * DlgUtility.screenResolution / 2.54),
            (float) (5.85 * DlgUtility.screenResolution / 2.54 / 2.0));
        placeCommentObject(so);
        fireUndoableEditUpdate(addObject(so), "插入图示");
        select(so, true);
    }

    /**
     * Adds the object straight to the model and returns the edit without firing it, leaving that
     * to the caller. Pending inserts are reset and any chart element selection cleared first. The
     * object is collected in the Yutong vector when its mode is above -1. Only types 1 and 7 that
     * are not ink marks are recorded during macro recording.
     */
    @Override
    public ActionList addJalsaLio(ISolidObject pizza) {
        SheetView sv = (SheetView) ((EmbeddedShapeView) this.view).getParent();
        Dispatch.resetInsertState(this.application, true);
        if (sv.getChartControl() != null) {
            sv.getChartControl().setSelectedIndex(-1);
        }
        if (getYutongMode() > -1) {
            getYutongVector().add(pizza);
        }
        ActionList ue = this.model.addObject(pizza);
        if (this.application.isRecording()
                && (pizza.getObjectType() == 1
                || pizza.getObjectType() == 7)
                && !pizza.isInkMark()) {
            ShapeInsertRecorder.recordAdd(this, pizza);
        }
        this.application.getCommands().refresh(8388608);
        select(pizza, true);
        return ue;
    }

    /**
     * Finger-inserted shapes are a square of 5.13 × resolution / 2.54 per side, about 194 at 96
     * dpi. They are centered, added as "插入图示" and selected.
     */
    @Override
    public void addAutoShapeForFinger(ISolidObject so) {
        so.setSize(
                (float) (5.13 * DlgUtility.screenResolution / 2.54),
                (float) (5.13 * DlgUtility.screenResolution / 2.54));
        placeCommentObject(so);
        fireUndoableEditUpdate(addObject(so), "插入图示");
        select(so, true);
    }

    /**
     * Link id 4 fires a comment event for the object in objects[0]; other ids do nothing and every
     * id returns null.
     */
    @Override
    public Object handleLink(int id, Object... objects) {
        switch (id) {
            case 4:
                notifyCommentChanged((ISolidObject) objects[0]);
                return null;
            default:
                return null;
        }
    }

    /**
     * The event carries this mediator's view and the changed comment through the ChartModel's
     * comment channel, not its state-change channel.
     */
    private void notifyCommentChanged(ISolidObject so) {
        ((ChartModel) getModel()).fireCommentEvent(SelectionEvent.obtainSingle((EmbeddedShapeView) getView(), so));
    }

    /**
     * Marks the finger bar hidden and returns the bar shown last, which may be null.
     */
    @Override
    public InstantBar getInstantBar() {
        this.setFingerBarShow(false);
        return fingerBar;
    }

    @Override
    public ShapeEditor getShapeEditor() {
        return SheetFormulaUtil.getShapeEditor(this.application);
    }

    /**
     * Only on OS 0 outside simple mode: the native view gets status 33. When the active mediator's
     * first selected object is type 35, its OLE edit status is cleared and task panel 67 is
     * refreshed.
     */
    @Override
    public void exitOleCtrlEdit() {
        if (!AppContext2.simpleMode && getView() != null) {
            if (UIConstants.OS == 0) {
                EClient.setStatus(((EmbeddedShapeView) getView()).getNativeHandle(false), 33);
                IShapeMediator mediator = this.application.getActiveMediator();
                ISolidObject[] solidObjects = mediator == null ? null : mediator.getSelectedObjects();
                if (solidObjects != null && solidObjects[0].getObjectType() == 35) {
                    solidObjects[0].setOleEditStatus(false);
                    this.application.taskPanes.refreshPanel(67, 8192, null);
                }
            }
        }
    }

    /**
     * Inserts a camera link for a cell range. An all-zero shape links the single cell under the
     * point, and the point divided by zoom becomes its start and end. Otherwise each of the
     * shape's corners, multiplied by zoom, is turned into a cell: locateCell gives rows,
     * findRowIndexAt gives columns. The link has type 9 and is made by the workbook's factory, or
     * by a new SheetFactoryImpl when entry 31 is missing. It is inserted as "插入对象".
     */
    @Override
    public void insertCameraLinkRangeObject(IBaseShape objectShape, Point point) {
        if (((EmbeddedShapeView) this.view).getParent() instanceof SheetView) {
            SheetView sv = (SheetView) ((EmbeddedShapeView) getView()).getParent();
            if (sv != null) {
                int pane = SheetUtil.getPaneIndex(sv, false,
                        (int) (((EmbeddedShapeView) this.view).getX() + point.getX()),
                        (int) (((EmbeddedShapeView) this.view).getY() + point.getY()));
                int bottom;
                int top;
                int right;
                int left;
                if (objectShape.getStartY() == 0.0F && objectShape.getStartX() == 0.0F
                        && objectShape.getEndY() == 0.0F && objectShape.getEndX() == 0.0F) {
                    top = bottom = sv.locateCell(pane, point.y, false);
                    left = right = sv.findRowIndexAt(pane, point.x, false);
                    objectShape.setStartEnd(point.x / sv.getZoom(), point.y / sv.getZoom(),
                            point.x / sv.getZoom(), point.y / sv.getZoom());
                } else {
                    top = sv.locateCell(pane, (int) (objectShape.getStartY() * sv.getZoom()), false);
                    left = sv.findRowIndexAt(pane, (int) (objectShape.getStartX() * sv.getZoom()), false);
                    bottom = sv.locateCell(pane, (int) (objectShape.getEndY() * sv.getZoom()), false);
                    right = sv.findRowIndexAt(pane, (int) (objectShape.getEndX() * sv.getZoom()), false);
                }
                SpreadsheetView workbook = ((ChartModel) this.model).getSpreadsheetView();
                DoorData sheet = ((ChartModel) this.model).getSheet();
                DoorData objectSheet = sheet.getObjectSheet();
                SheetFactory sf = (SheetFactory) workbook.findEntry(31);
                if (sf == null) {
                    sf = new SheetFactoryImpl(workbook);
                }
                RangeLink link = sf.createLink(workbook.getDocument().getTitle(), sheet.size(),
                        top, left, bottom, right, 9);
                link.setType(9);
                objectSheet.getSheetHost().getObjectControl().insertLinkedObject(objectSheet, this, this, link, -1L,
                        "插入对象", true, objectShape);
            }
        }
    }

    /**
     * Gives a shape that may hold text, and has no content yet, a new text body of type 12; shapes
     * that already have content are left alone. Flag 2 of the document controller is on only
     * during this setup. Text autosize and enabled are on, shrink is off and the direction is 0.
     */
    @Override
    public void addText(ISolidObject so) {
        if (!ShapeObjectUtils.canAddText(so)) {
            return;
        }
        if (so.getDataByPointer() == null) {
            JalsaLioData sad = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", so.getCellObjectSheet(), 12);
            so.setDataByPointer(sad);
            ((DocumentController) getShapeEditor()).setFlag(2, true);
            AttrTable sa = so.getShareAttLib();
            so.setTextAttLib(CellAttributes.setAutoSize(sa, so.getTextAttRow(), so.getTextAttLib(), true));
            so.setTextAttLib(CellAttributes.setEnabled(sa, so.getTextAttRow(), so.getTextAttLib(), true));
            so.setTextAttLib(CellAttributes.setShrinkText(sa, so.getTextAttRow(), so.getTextAttLib(), false));
            so.setTextAttLib(CellAttributes.setTextDirection(sa, so.getTextAttRow(), so.getTextAttLib(), 0));
            RowSpanElement se = sad.getContent();
            TextEditor editor = sad.getEditor();
            DocumentModel data = editor.getDocument();
            CellFormat styleManager = (AttrStyleManager) data.getEditor();
            AttributeSet2 inputAttributes = new AttributeSet2();
            int styleIndex = so.getShapeStyleIndex();
            // The shape's style is applied as (style type << 16) | index, so type 2 with index 5
            // gives 131077.
            if (styleIndex >= 0) {
                styleManager.applyShapeStyle(inputAttributes, so.getShapeStyleType() << 16 | styleIndex);
            }
            sad.setAttributes(inputAttributes);
            boolean isBlankShape = false;
            PresetShape shape = (PresetShape) so.getShapeByPointer();
            // A blank shape (style type 0, shape type 0, not a closed line path) keeps plain
            // defaults. Other shapes take text attributes from style value 11 and the default
            // font, then style value 12 over the whole text. Each step is skipped when its value
            // is -1.
            if (so.getShapeStyleType() == 0 && shape.getType() == 0
                    && (!(shape instanceof LineShape) || !((LineShape) shape).isClosedPath())) {
                isBlankShape = true;
            }
            //应用shape和line样式
            if (!isBlankShape) {
                int[] values = AttrStyleApplier.getStyleData(so).getStyleValues(AttrStyleApplier.getStyleIndex(so));
                if (values != null && values[11] != -1) {
                    sad.setAttributes(new AttributeSet2(sa.getAttrs(67108873, values[11])));
                }
                // 应用字体设置
                sad.setAttributes(EditorHelper.getDefaultFontAttributes(sad.getEditor(), 0));
                // 应用文本样式
                if (values != null && values[12] != -1) {
                    AttributeSet2 textStyle = new AttributeSet2(sa.getAttrs(67108873, values[12]));
                    data.applyAttributes(se.getStart(data), se.getContentEnd(data), textStyle);
                }
            }
            // The text layout is applied, the selection is synchronized and a content resize is
            // requested before the editor is wired up.
            CurveConverter.applyTextLayout(so, sad);
            synchronizeState(so);// 同步属性
            // 调整size大小
            so.setWantResetContentSize();
            // Caret, key handler, edit handler and shape editor are created only when missing. In
            // simple mode the caret comes from the simple caret factory, and the shape editor goes
            // to both the editor and its document.
            if (editor.getCaret() == null) {
                CaretFactory caretFactory = editor.getCaretFactory();
                if (!AppContext2.simpleMode) {
                    caretFactory.createCaret();
                } else {
                    ((SimpleCaretFactory) caretFactory).createSimpleCaret();
                }
            }
            if (editor.getKeyHandler() == null) {
                editor.setKeyHandler(new EditorKeyHandler(editor));
            }
            if (editor.getActionHandler() == null) {
                editor.setEditHandler(new EditHandler(editor.getContext()));
            }
            if (editor.getShapeEditor() == null) {
                editor.setShapeEditor(getShapeEditor());
                editor.getDocument().setShapeEditor(getShapeEditor());
            }
            ((DocumentController) getShapeEditor()).setFlag(2, false);
        }
    }
}
