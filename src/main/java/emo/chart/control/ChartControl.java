package emo.chart.control;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartEditController;
import app.chart.mouse.ChartMediator;
import app.chart.props.BorderStyle;
import app.chart.props.LineStyle;
import app.chart.render.AuxiliaryRenderer;
import chart.render.ChartRenderState;
import doc.edit.ShapeEditor;
import app.doc.kit.data.JalsaLioData;
import app.draw.core.DrawingContext;
import app.grid.cell.CellRange;
import app.shape.ObjectShapeView;
import app.shape.ShapeEditState;
import app.shape.ShapeModel;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.sheet.frame.SheetObjectMediator;
import app.sheet.objects.align.ObjectDuplicator;
import app.ui.control.ChartFrame;
import app.ui.control.ControlEvent;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.EditHelper;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCollection;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.ValueResolver;
import emo.system.AppContext2;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * 图表控件
 *
 */
public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {
    private boolean initialized;
    private boolean painting;
    private boolean layoutPending;
    private ISolidObject solidObject;
    private ChartCanvas chartCanvas;
    private ChartMediator chartMediator;
    private ChartEditController editController;
    private JComponent dragTargetComponent;
    private boolean boundsPending;
    private boolean drawingSuspended;
    private Rectangle boundsA;
    private Rectangle boundsB;
    private Rectangle altBoundsA;
    private Rectangle altBoundsB;
    private ChartControl linkedPanel;
    private boolean layoutChanged;
    private Rectangle bounds;
    private boolean sizeChanged;
    private boolean dataChanged;
    private ChartObject chartEdit;
    public int chartIndex;
    public DoorData document;
    private boolean autoRefresh = true;
    private float lastWidth;
    private float lastHeight;
    /**
     * 选择状态：-1 未选中，0 选中图表，大于0 选中图表中的要素
     */
    private int selectionMode = -1;
    private boolean changed;
    private boolean dirty;
    private int pressX;
    private int pressY;
    private int offsetWidth;
    private int offsetHeight;
    private int rotation;
    private boolean tracking;
    private int dragMode;
    private Point dragPoint;
    private CellRange cellRange;
    private JalsaLioData headerRange;
    private JalsaLioData footerRange;
    private boolean pressForwarded;
    /**
     * 选中要素的编码，高16位为序号加1
     */
    private int selectionCode;
    private int lastSelectionCode;
    private int changeCount;
    private int clickCount;
    private float zoom = 1.0F;
    private int seriesCount;
    private int[] seriesIndexes;
    private int[] pointCounts;
    private double[][] cellBounds;
    private double[][] valueGrid;
    private double[][] layoutGrid;
    private String[] labelTexts;
    private String[][] headerLabels;
    private String[][] footerLabels;
    private String[][] sideLabels;
    private String[][] labelGridA;
    private String[][] labelGridB;
    private String[][] columnLabels;
    private ChartLegend legendElement;
    private ChartTitle titleElement;
    private ChartTitle categoryAxisTitle;
    private ChartTitle valueAxisTitle;
    private ChartTitle seriesAxisTitle;
    private ChartTitle secondaryCategoryAxisTitle;
    private ChartTitle secondaryValueAxisTitle;
    private ChartTitle dataTableElement;
    private ChartTitle plotAreaElement;
    private ChartTitle chartAreaElement;
    private AuxHandleSet auxHandles;
    private LineStyle lineStyle;
    private BorderStyle borderStyle;
    private long lastClickTime = System.currentTimeMillis();
    private Thread animationThread;
    private int lastClickResult;
    private int animationStep;
    private Point lastPoint;
    private boolean autoLayoutX = true;
    private boolean autoLayoutY = true;
    private BufferedImage offscreenImage;
    private String caption;
    private boolean imageDirty;
    private boolean busy;
    private boolean showLegend;
    private boolean inverted;
    private boolean axisDirty;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float lastZoom = 1.0F;
    private boolean handleDragging;
    private int modeFlags;
    private Rectangle clipRect;
    private boolean outsideBounds;
    private boolean cursorChanged;
    private boolean gridSnap = true;
    private Point dragStart;
    private int activeIndex = -1;
    private boolean compact;
    private boolean shapeMode;
    private boolean highlighted;
    private boolean rangeStale;
    private double[] rangeCache;
    private boolean moving;
    private boolean auxStale;
    private boolean cursorPending;
    private boolean hasPrimaryFlag;
    private boolean hasSecondaryFlag;
    private boolean framePressed;
    private int hoverIndex = -1;
    private boolean activeFlag;
    private boolean dragging;
    private boolean resizing;
    private boolean[] missingFlags;
    private boolean active;
    private UndoManager2 undoManager;
    private int[][] countsTable;
    private int[][] countsTableAlt;
    private boolean boundsChanged;
    private boolean boundsFlag;
    private Arc2D arc;
    private Arc2D arcEnd;
    private double dragOffsetX;
    private double dragOffsetY;
    private boolean arcDragging;
    private boolean leftButtonOnly;
    private boolean suspended;
    private int editIndex;
    private boolean textEditing;
    private int textStart;
    private int textEnd;
    private ShapeModel shapeModel;
    private boolean selectionHit;
    private int pageCount;
    private DialogConfig chartNotifier;
    private boolean notifying;
    private int seriesLabelCount = 1;
    private EventListenerList controlListeners;
    private AppContext2 appContext;
    private DrawingContext drawingContext;
    private int[] selectedIndexes;
    private int forwardDepth = 0;
    private ChartRenderState dataSource;
    private boolean renderSuspended = false;

    /**
     * 构造函数
     * @param document 文档数据
     * @param chartIndex 图表索引
     */
    public ChartControl(DoorData document, int chartIndex) {
        this.document = document;
        if (this.document != null) {
            if (this.document.getParentModel() instanceof SheetModel2
                    && ((SheetModel2) this.document.getParentModel()).getHost() != null) {
                appContext = ((SheetModel2) this.document.getParentModel()).getHost().getAppContext();
            } else {
                appContext = this.document.getWorkbook().getAppContext();
            }
        }
        this.chartIndex = chartIndex;
        auxHandles = new AuxHandleSet(this);
        initComponents();
    }

    public ChartControl(DoorData document, int chartIndex, ChartObject chartObject) {
        this(document, chartIndex);
        chartEdit = chartObject;
    }

    /**
     * 初始化图表控件
     */
    private void initComponents() {
        initView();
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        chartNotifier = new DialogConfig(this);
        dataSource = new ChartRenderState(this);
    }

    /**
     * Mouse input is dropped while an active dialog is up, and also when only left-button input is
     * accepted and this event is not a left-button event. Neither super.processMouseEvent nor any
     * listener sees it.
     */
    @Override
    public void processMouseEvent(MouseEvent event) {
        if (appContext.getActiveDialog() != null && appContext.getActiveDialog().isActive()) {
            return;
        }
        if (!EBeanUtilities.isLeftButton(event) && leftButtonOnly) {
            return;
        }
        ObjectMediatorHub mediator = appContext.getMediator();
        // Events are handled only when the settings are not locked and the spreadsheet view from
        // the mediator is not busy. Otherwise the event never reaches super.processMouseEvent, so
        // registered mouse listeners are silent too.
        if (!appContext.getSettings().locked
                && (mediator == null || !((SpreadsheetView) mediator.invoke(23, null)).isBusy())) {
            int id = event.getID();
            // The numeric ids are the AWT MouseEvent ids: 500 clicked, 501 pressed, 502 released,
            // 505 exited. Entered (504) is ignored on purpose by the default branch.
            try {
                switch (id) {
                    case 500:
                        handleMouseClicked(event);
                        break;
                    case 501:
                        handleMousePressed(event);
                        break;
                    case 502:
                        handleMouseReleased(event);
                        break;
                    case 505:
                        handleMouseExited();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
            super.processMouseEvent(event);
            return;
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent event) {
        if (appContext.getActiveDialog() != null && appContext.getActiveDialog().isActive()) {
            return;
        }
        ObjectMediatorHub mediator = appContext.getMediator();
        if (!appContext.getSettings().locked
                && (mediator == null || !((SpreadsheetView) mediator.invoke(23, null)).isBusy())) {
            // 503 is MOUSE_MOVED and 506 is MOUSE_DRAGGED. After a move, tracking is cleared only
            // when not view-only and no chart element lies under the pointer. An exception during
            // the lookup skips the clearing.
            switch (event.getID()) {
                case 503:
                    handleMouseMoved(event);
                    if (isViewOnly()) {
                        break;
                    }
                    try {
                        // An edit-flags value of 1 makes a hit count as a miss, so tracking is
                        // cleared even over an element.
                        if (ChartActions.findElement(event, this, null) != null && appContext.getEditFlags() != 1) {
                            if (!isViewOnly()) {
                                chartCanvas.isEditing();
                            }
                            break;
                        }
                        clearTracking();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 506:
                    handleMouseDragged(event);
                    break;
                default:
                    break;
            }
            super.processMouseMotionEvent(event);
            return;
        }
        // When input is locked or the view is busy, the cursor is reset so no edit cursor stays
        // visible over a chart that cannot react.
        setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void processKeyEvent(KeyEvent event) {
        ObjectMediatorHub mediator = appContext.getMediator();
        if (!appContext.getSettings().locked
                && (mediator == null || !((SpreadsheetView) mediator.invoke(23, null)).isBusy())) {
            int keyCode = event.getKeyCode();
            // Any event with modifier bit 0x10 set (BUTTON1_MASK in the old InputEvent flags) is
            // ignored entirely.
            if ((event.getModifiers() & 0x10) != 0) {
                return;
            }
            // The old modifier flags are used: 1 means Shift and 2 means Ctrl.
            int shiftDown = (event.getModifiers() & 1) != 0 ? 1 : 0;
            int ctrlDown = (2 & event.getModifiers()) != 0 ? 1 : 0;
            // Backspace (8) deletes the selected part for every event id, not only on key press.
            // It does nothing while the whole chart is selected (state 0) or when view-only.
            if (keyCode == 8) {
                if (getSelectionState() != 0 && !isViewOnly()) {
                    ChartActions.deleteSelected(this);
                    if (appContext.getViewMode() != 1 || !isViewOnly()) {
                        event.consume();
                    }
                }
                return;
            }
            // 401 is KEY_PRESSED. Everything below runs only on key press, so typed and released
            // events fall through to the final return.
            if (event.getID() == 401) {
                // Delete (127) deletes without the view-only check that Backspace applies.
                if (keyCode == 127) {
                    if (getSelectionState() != 0) {
                        ChartActions.deleteSelected(this);
                        event.consume();
                    }
                    return;
                }
                // Up, down, left and right arrows (38, 40, 37, 39) move the selection only when an
                // element inside the chart is selected, or when view mode is 1.
                if (keyCode == 38 || keyCode == 40 || keyCode == 37 || keyCode == 39) {
                    if (selectionMode > 0 || appContext.getViewMode() == 1) {
                        moveSelection(keyCode);
                        if (appContext.getViewMode() != 1 || !isViewOnly()) {
                            event.consume();
                        }
                    }
                    return;
                }
                ChartElement element = getSelectedElement();
                // Enter (10) starts text editing. It first tries the selected element. Failing
                // that it tries the auxiliary renderer, then the label item matching the encoded
                // selection. Leaving the labelled block continues with the remaining key checks.
                enterKey: {
                    if (keyCode == 10) {
                        if (element != null && !element.isEditing()) {
                            element.startEdit(null);
                        } else {
                            if (selectionMode == 18) {
                                Iterator iterator = auxHandles.getRendererList().iterator();
                                AuxiliaryRenderer renderer;
                                do {
                                    if (!iterator.hasNext()) {
                                        break enterKey;
                                    }
                                    renderer = (AuxiliaryRenderer) iterator.next();
                                } while (renderer.findIndex((selectionCode >> 16) - 1) == -1);
                                SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                                if (sheetView != null && sheetView.getSheetModel() != null
                                        && sheetView.getSheetModel().isProtected()
                                        && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                                    MessageBox.showMessage("w11393");
                                    return;
                                }
                                EditHelper.prepareEdit(document, chartIndex, true);
                                if (shapeMode) {
                                    ((ShapeToolbarState) getAppContext().getAutoShapeManager().objectInfo).refresh();
                                }
                                renderer.startEdit(null, selectionCode);
                                notifyStateChange(1, true, -1);
                                notifyStateChange(0, true, 4);
                                return;
                            }
                            if (selectionMode == 32) {
                                ArrayList list = auxHandles.getLabelItems();
                                if (list != null) {
                                    // The loop runs from the last label down. Only the label at
                                    // the decoded index starts editing, and only if it is shown
                                    // and not already editing. The decoded index must lie inside
                                    // the list, or list.get throws.
                                    for (int idx = auxHandles.getLabelItems().size() - 1; idx >= 0; idx--) {
                                        ChartLabelItem item = (ChartLabelItem) list.get(idx);
                                        int index = (selectionCode >> 16) - 1;
                                        if (item.isShown() && item == list.get(index) && !item.isEditing()) {
                                            SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                                            if (sheetView != null && sheetView.getSheetModel() != null
                                                    && sheetView.getSheetModel().isProtected()
                                                    && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                                                MessageBox.showMessage("w11393");
                                                return;
                                            }
                                            EditHelper.prepareEdit(document, chartIndex, true);
                                            item.startEdit(null, selectionCode);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Shift+F10 (121) or the context-menu key (525) opens the popup at the control
                // origin, unless edit flag bit 4 suppresses it. Drag and tracking state are reset
                // afterwards so no drag resumes.
                if (keyCode == 121 && shiftDown != 0 || keyCode == 525) {
                    if ((appContext.getEditFlags() & 4) == 0) {
                        clearTracking();
                        ChartActions.showPopupMenu(this, 0, 0);
                        dragMode = 0;
                        tracking = false;
                    }
                } else if (keyCode == 27) {
                    if (selectionMode > 0) {
                        selectionMode = 0;
                        ChartStatus.show(appContext, this, ChartStatus.describe(this, selectionMode, selectionCode));
                        ChartHelper.reset(appContext, this);
                        dragMode = 0;
                        setCursor(Cursor.getDefaultCursor());
                        tracking = false;
                        repaint();
                        finishSelection(true);
                    } else if (selectionMode == 0) {
                        if (appContext.getViewMode() != 1) {
                            selectionMode = -1;
                        }
                        if (shapeMode) {
                            notifyStateChange(5, true, -1);
                        }
                        ChartStatus.show(appContext, this, ChartStatus.describe(this, selectionMode, selectionCode));
                        // In normal view, leaving chart selection also gives control back through
                        // mediator command 3 when query 36 reports true.
                        if (appContext.getViewMode() == 0 && mediator != null && (Boolean) mediator.invoke(36, null)) {
                            mediator.invoke(3, null);
                        }
                        if (appContext.statusPanel != null) {
                            appContext.statusPanel.setMode(0);
                        }
                        repaint();
                        fireControlEvent(new ControlEvent(this, 1));
                    } else if (selectionMode == -1 && appContext.isFullScreen()) {
                        appContext.setScreenMode(0);
                    }
                    // The auto-shape toolbar button is reset unless a global flag suppresses it or
                    // the event was already consumed.
                    if (!appContext.suppressReset && event != null && !event.isConsumed()) {
                        appContext.getAutoShapeManager().resetButton();
                    }
                    ChartActions.updateActions(this);
                } else if (keyCode == 68 && ctrlDown != 0) {
                    Document2 activeDocument = appContext.getWorkspace().getActiveDocument();
                    if (activeDocument == null) {
                        return;
                    }
                    SpreadsheetView sheetView = activeDocument.getSpreadsheetView();
                    if (sheetView == null) {
                        return;
                    }
                    SheetModel2 sheetModel = sheetView.getSheetModel();
                    if (sheetModel == null) {
                        return;
                    }
                    if (ObjectDuplicator.skipNext) {
                        ObjectDuplicator.skipNext = false;
                        return;
                    }
                    SheetObjectMediator sheetMediator = (SheetObjectMediator) appContext.getMediator();
                    Vector objects = sheetModel.getObjects();
                    int[] range = sheetView.getSelectedRange();
                    CompoundEdit edit = new CompoundEdit();
                    Point2D.Float offset = new Point2D.Float();
                    // The offset collected for this duplication is stored as lastOffset. A
                    // repeated Ctrl+D can then step further from the previous copy. The compound
                    // edit is closed afterwards so the whole duplication undoes as one step.
                    ObjectDuplicator.duplicate(
                            ObjectDuplicator.collectTargets(sheetView, sheetModel, objects, offset, 1, false),
                            sheetView, sheetModel, range, objects, sheetMediator, ObjectDuplicator.lastOffset, offset,
                            edit);
                    ObjectDuplicator.lastOffset = offset;
                    edit.end();
                }
            }
            return;
        }
    }

    private void handleMousePressed(MouseEvent event) {
        // Every press except the middle button notifies listeners with event 4. A right-button
        // press also sends event 256.
        if (!SwingUtilities.isMiddleMouseButton(event)) {
            fireControlEvent(new ControlEvent(this, 4));
            if (SwingUtilities.isRightMouseButton(event)) {
                fireControlEvent(new ControlEvent(this, 256));
            }
        }
        ObjectMediatorHub mediator = appContext.getMediator();
        // Operator precedence makes this (canvas and mediator exist and query 36 is FALSE) OR not
        // a sheet chart. In either case every chart object is deselected before the press is
        // handled.
        if (chartCanvas != null && mediator != null && mediator.invoke(36, null) == Boolean.FALSE || !isSheetChart()) {
            chartMediator.deSelectAll(false);
            chartMediator.synchronizeState((ISolidObject) null);
        }
        appContext.endEdit();
        int shapeTextEditing = 0;
        ShapeController shapeController = null;
        if (mediator != null) {
            shapeController = (ShapeController) mediator.invoke(21, null);
        }
        if (shapeController != null) {
            ShapeView view = shapeController.getView();
            // An edit state from 0 through 7 on a single selected shape counts as shape text
            // editing, but only while this chart is selected as a whole. Editing then suppresses
            // chart-element editing on this press.
            if (view != null && view.getAppType() == 0 && shapeController.getAppType() == 0) {
                ISolidObject[] selectedObjects = shapeController.getSelectedObjects();
                if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] != null) {
                    ShapeEditState editState = ((ObjectShapeView) view).getController().getEditState();
                    if (selectionMode == 0) {
                        int state = editState.getState();
                        shapeTextEditing = state < 8 && state >= 0 ? 1 : 0;
                    }
                }
            }
        }
        if (mediator != null && appContext.getViewMode() == 0) {
            if (mediator.invoke(36, null) == Boolean.TRUE) {
                ((ValueResolver) mediator.invoke(28, null)).resolve(4170, chartEdit);
            }
            // In normal view the press is dropped until the sheet collection from the mediator
            // reports ready.
            if (!((SheetCollection) mediator.invoke(27, null)).isReady()) {
                return;
            }
        }
        pressX = event.getX();
        pressY = event.getY();
        framePressed = false;
        ChartElement element = null;
        ChartElement activeElement = getActiveElement();
        if (activeElement != null) {
            Point point = event.getPoint();
            // Title and legend bounds are in control coordinates. Other elements use coordinates
            // relative to the auxiliary handle offset, so the point is shifted first.
            if (activeElement != titleElement && activeElement != legendElement) {
                point.x -= auxHandles.getOffsetX();
                point.y -= auxHandles.getOffsetY();
            }
            if (activeElement.getSelectionBounds().contains(point)) {
                selectionHit = true;
            } else {
                selectionHit = false;
            }
        }
        if (shapeTextEditing == 0) {
            // Text editing starts only on a single left click inside the selected element's text
            // bounds while it is not already editing. A press on the frame only sets framePressed,
            // which later blocks a new hit test.
            if (event.getClickCount() == 1) {
                Point point = event.getPoint();
                element = getSelectedElement();
                if (EBeanUtilities.isLeftButton(event) && element != null) {
                    Rectangle rectangle = element.getTextBounds();
                    if (element != titleElement) {
                        point.x -= auxHandles.getOffsetX();
                        point.y -= auxHandles.getOffsetY();
                        rectangle = element.getRelativeTextBounds();
                    }
                    if (hitsFrame(point, element.getFrameBounds(true, true))) {
                        framePressed = true;
                    }
                    if (rectangle.contains(point) && !element.isEditing()) {
                        if (isSheetChart()) {
                            SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                            if (sheetView != null && sheetView.getSheetModel() != null
                                    && sheetView.getSheetModel().isProtected()
                                    && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                                MessageBox.showMessage("w11393");
                                return;
                            }
                        }
                        EditHelper.prepareEdit(document, chartIndex, true);
                        if (shapeMode) {
                            ((ShapeToolbarState) getAppContext().getAutoShapeManager().objectInfo).refresh();
                        }
                        element.startEdit(event);
                        notifyStateChange(0, true, 4);
                        return;
                    }
                }
                if (selectionMode == 18) {
                    ArrayList list = auxHandles.getRendererList();
                    point.x -= auxHandles.getOffsetX();
                    point.y -= auxHandles.getOffsetY();
                    // Each renderer overwrites selectionHit and framePressed, so the last renderer
                    // in the list decides them unless an earlier one starts editing and returns. A
                    // renderer that is already editing is stopped when the click does not start a
                    // new edit.
                    for (AuxiliaryRenderer renderer : (ArrayList<AuxiliaryRenderer>) list) {
                        Rectangle rectangle = renderer.getTextBounds(selectionCode);
                        if (renderer.getSelectionBounds(selectionCode).contains(point)) {
                            selectionHit = true;
                        } else {
                            selectionHit = false;
                        }
                        if (hitsFrame(point, rectangle)) {
                            framePressed = true;
                        }
                        if (EBeanUtilities.isLeftButton(event) && renderer != null
                                && renderer.containsText(selectionCode, point) && !renderer.isEditing()) {
                            SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                            if (sheetView != null && sheetView.getSheetModel() != null
                                    && sheetView.getSheetModel().isProtected()
                                    && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                                MessageBox.showMessage("w11393");
                                return;
                            }
                            EditHelper.prepareEdit(document, chartIndex, true);
                            if (shapeMode) {
                                ((ShapeToolbarState) getAppContext().getAutoShapeManager().objectInfo).refresh();
                            }
                            renderer.startEdit(event, selectionCode);
                            notifyStateChange(1, true, -1);
                            notifyStateChange(0, true, 4);
                            return;
                        }
                        if (renderer.isEditing()) {
                            renderer.stopEdit(selectionCode);
                            notifyStateChange(0, false, 0);
                        }
                    }
                    // The offset is added back so later code sees control coordinates again. The
                    // early returns above skip this, which does no harm because the point is
                    // local.
                    point.x += auxHandles.getOffsetX();
                    point.y += auxHandles.getOffsetY();
                } else if (selectionMode == 32) {
                    ArrayList list = auxHandles.getLabelItems();
                    point.x -= auxHandles.getOffsetX();
                    point.y -= auxHandles.getOffsetY();
                    if (list != null) {
                        for (int idx = auxHandles.getLabelItems().size() - 1; idx >= 0; idx--) {
                            ChartLabelItem item = (ChartLabelItem) list.get(idx);
                            Rectangle rectangle = item.getTextBounds();
                            if (item.getSelectionBounds().contains(point)) {
                                selectionHit = true;
                            } else {
                                selectionHit = false;
                            }
                            if (item.isShown() && rectangle.contains(point)) {
                                framePressed = true;
                            }
                            if (EBeanUtilities.isLeftButton(event) && item.isShown() && rectangle.contains(point)
                                    && !item.isEditing()) {
                                SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                                if (sheetView != null && sheetView.getSheetModel() != null
                                        && sheetView.getSheetModel().isProtected()
                                        && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                                    MessageBox.showMessage("w11393");
                                    return;
                                }
                                EditHelper.prepareEdit(document, chartIndex, true);
                                item.startEdit(event, selectionCode);
                                return;
                            }
                            if (item.isEditing()) {
                                item.stopEdit(true);
                                // Setting idx to -1 ends the loop right after the first label that
                                // was stopped from editing.
                                idx = -1;
                            }
                        }
                        point.x += auxHandles.getOffsetX();
                        point.y += auxHandles.getOffsetY();
                    }
                }
            }
            if (element != null && element.isEditing()) {
                element.setEditing(false);
            }
            // A new element is picked by hit testing only when no drag, handle drag, frame press,
            // selection hit or tracking is in progress. Otherwise the current selection is kept
            // for the drag.
            if (dragMode == 0 && !handleDragging && !framePressed && !selectionHit && !tracking) {
                selectionCode = hitTest(event);
            }
            if (selectionMode >= 0 && mediator != null && mediator.invoke(36, null) == Boolean.FALSE && !shapeMode
                    && chartEdit.getSolidObject() != null && chartMediator.getPeer() != null) {
                chartMediator.getPeer().synchronizeState(new ISolidObject[]{(ISolidObject) chartEdit.getSolidObject()});
            }
            if (!isViewOnly()) {
                if (selectionMode > 0) {
                    if (appContext.getViewMode() != 1) {
                        appContext.getViewMode();
                    }
                } else {
                    if (selectionMode == -2) {
                        document.getWorkbook().getAppContext().getActionStates().setValue(20, 4);
                    } else if (!shapeMode) {
                        document.getWorkbook().getAppContext().getActionStates().setValue(20, -5);
                        document.getWorkbook().getAppContext().getActionStates().setEnabled(20, true);
                    }
                    document.getWorkbook().getAppContext().getActionStates().setValue(21, -5);
                    document.getWorkbook().getAppContext().getActionStates().setEnabled(21, true);
                }
            }
            ChartActions.updateActions(this);
            // A double click made without the right button (modifiers 4) finishes the selection
            // and announces event 128. This is still subject to sheet protection and view-only
            // mode.
            if (event.getModifiers() != 4 && event.getClickCount() == 2) {
                fireControlEvent(new ControlEvent(this, 128));
                SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
                if (sheetView != null && sheetView.getSheetModel() != null && sheetView.getSheetModel().isProtected()
                        && (sheetView.getSheetModel().getProtectionFlags() & 0x2000) == 0) {
                    MessageBox.showMessage("w11393");
                    return;
                }
                clearTracking();
                if (isViewOnly()) {
                    return;
                }
                finishSelection(false);
                return;
            }
        }
        if (tracking) {
            clearTracking();
        }
        // A single click on the chart as a whole is passed to the parent when the chart is not on
        // a sheet. On a sheet it is passed on only when the click falls outside the chart area or
        // shape text is being edited. Then the shape layer handles selection and dragging.
        if (event.getClickCount() == 1 && selectionMode == 0) {
            Container parent = getParent();
            if (!isSheetChart()) {
                pressForwarded = true;
                // forwardDepth guards against re-entry. If the parent dispatches the event back
                // into this control, it is not forwarded a second time.
                if (forwardDepth == 0) {
                    forwardDepth = 1;
                    forwardMouseEvent(parent, event);
                    forwardDepth = 0;
                }
                event.consume();
                return;
            }
            if ((parent != null && parent.getParent() instanceof ShapeView
                    && ((ShapeView) parent.getParent()).getAppType() == 0 || getParent() instanceof ChartCanvas)
                    && (!containsChartPoint(event.getPoint()) || shapeTextEditing != 0)) {
                if (parent instanceof ChartCanvas) {
                    ((ChartCanvas) parent).setActiveClick(true);
                }
                pressForwarded = true;
                if (forwardDepth == 0) {
                    forwardDepth = 1;
                    forwardMouseEvent(parent, event);
                    forwardDepth = 0;
                }
                event.consume();
                return;
            }
        } else {
            pressForwarded = false;
        }
        // On a sheet, a press while another chart is active hands focus to that chart's parent. It
        // also tells the auto-shape manager that a sheet chart (type 32) is selected.
        if (isSheetChart()) {
            SpreadsheetView sheetView = document.getWorkbook().getSpreadsheetView();
            SheetModel2 sheetModel = sheetView.getSheetModel();
            if (sheetModel != null && sheetModel.hasActiveObject()) {
                ChartObject chart = (ChartObject) sheetView.findObject(sheetModel.getActiveObjectKey());
                if (chart != null) {
                    ChartControl control = chart.getChartControl();
                    if (control != null && control.getSelectionState() >= 0) {
                        if (appContext.statusPanel != null) {
                            appContext.statusPanel.setMode(0);
                        }
                        if (control.getParent() != null) {
                            control.getParent().requestFocus();
                        }
                        // shapeController is non-null only when mediator query 21 returned one.
                        // Here it is used without a check.
                        if (shapeController.getAppType() == 0) {
                            shapeController.setObjectSelected(false);
                        }
                        IToolbarInfo info = new ShapeToolbarState(shapeController);
                        info.setSheetChart(true);
                        IAutoShapeManager manager = appContext.getAutoShapeManager();
                        int[] types = new int[1];
                        appContext.getAutoShapeManager();
                        types[0] = 32;
                        manager.setSelectedObject(types, info);
                    }
                }
            }
        }
        // The popup is shown at the press point after all selection work, so it reflects the newly
        // hit element.
        if (EBeanUtilities.isPopupTrigger(event)) {
            clearTracking();
            ChartActions.showPopupMenu(this, pressX, pressY);
        }
    }

    /**
     * 把鼠标事件转交给父容器
     */
    private void forwardMouseEvent(Container container, MouseEvent event) {
        if (container != null && container.getParent() instanceof ShapeView
                && ((ShapeView) container.getParent()).getAppType() == 0) {
            container.getParent().dispatchEvent(SwingUtilities.convertMouseEvent(this, event, container.getParent()));
        } else if (container != null) {
            container.dispatchEvent(SwingUtilities.convertMouseEvent(this, event, container));
        }
    }
}
