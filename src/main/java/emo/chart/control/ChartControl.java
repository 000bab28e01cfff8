package emo.chart.control;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartEditController;
import app.chart.mouse.ChartMediator;
import app.chart.props.BorderStyle;
import app.chart.props.LineStyle;
import chart.render.ChartRenderState;
import doc.edit.ShapeEditor;
import app.jalsalio.JalsaLioData;
import app.draw.core.DrawingContext;
import emo.doors.CellRange;
import app.shape.ObjectShapeView;
import app.shape.ShapeEditState;
import emo.interfaces.graphics.ShapeModel;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.sheet.frame.SheetObjectMediator;
import app.sheet.objects.align.ObjectDuplicator;
import app.api.chart.ChartFrame;
import app.ui.control.ControlEvent;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import game.commonkit.EditHelper;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.ss.ma.SheetCollection;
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
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.edit.ChartBoundsAction;
import chart.render.AbstractCellRenderer;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.doc.util.TextEditor;
import app.view.event.ChartEvent;
import emo.chart.dialog.wizard.WizardSupport;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.graphics.IShapeMediator;
import app.draw.core.DrawContext;
import app.numfmt.FormatHelper;
import app.numfmt.NumberFormatter;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import app.shape.edit.ShapeUtils;
import app.chart.data.ChartFormatUtil;
import chart.render.ChartColors;
import app.editor.input.DocumentPane;
import app.sheet.view.SheetView;
import java.awt.Graphics;
import java.awt.Graphics2D;
import game.commonkit.ObjectRenderUtil;
import emo.doors.ObjectGroup;
import emo.interfaces.graphics.SolidContentInterface;
import app.doc.util.EditorHelper;
import g.a2.b.BorderUtil;
import app.render3.BarcodeData;
import app.attr.FlagsAttr;
import app.shape.draw.ShapeUtil;
import doc.edit.EditController;
import app.doc.model.DocumentModel;
import g.x.b.OfdExporter;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import export.awt.print.graphics.ExportGraphics;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import chart.render.BitFields;
import app.chart.style.ColorPalette;
import app.shape.edit.ImageBuffer;
import app.shape.edit.ShapeEffects;
import app.attrs.StyleUtil;
import java.awt.AlphaComposite;
import java.awt.Paint;
import app.attrs.TextLeaf;
import java.awt.image.WritableRaster;
import app.doors.model.AppOptions;
import app.editor.input.LockedTextHelper;
import app.ui.chart.ChartEditEvent;
import game.commonkit.DlgUtility;

import game.commonkit.CellAttributes;
import emo.doors.DoorObject;
import emo.interfaces.spreadsheet.SheetCommands;
import app.shape.JalsaLioShape;
import app.chart.style2.CharacterStyle;
import app.attrs.RowSpanElement;
import app.ui.toolbar.button.ToolButtonUpdater;
import app.binder.doc.open.BinderManager;
import app.clipboard.ShapeObject;
import emo.chart.dialog.wizard.MoveChartDialog;
import app.attr.AdjustAttr;
import app.chart.common.res.ChartLabels;
import app.chart.data.BorderEditor;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.shape.CellPosition;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import app.api.chart.BorderFormat;
import app.api.chart.ChartListener;
import app.api.chart.LineFormat;
import game.commonkit.SheetUtils;
import game.commonkit.JalsaLioUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.system.AppPaths;
import emo.chart.dialog.wizard.ChartWizard;
import app.text.editor.Utilities;
import app.text.model.TextBuffer;
import app.edit.state.EditContext;
import app.dalsavia.exchange.Edits;
import java.io.File;
import game.commonkit.CellAttributes3;
import emo.ebeans.taskpane.ITaskPanel;
import app.chart.base.ChartModel;
import app.fill2.ObjectTaskPane;
import java.util.HashMap;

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
    /** 被编辑的图表对象 */
	private ChartObject chartEdit;
    /**
     * 图标的编号，用于图标的设置查询
     */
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
    // 按下鼠标时的坐标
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
    /** The off-screen image for buffered drawing */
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
    private boolean cursorChanged = false;
    private boolean gridSnap = true;
    private Point dragStart;
    private int activeIndex = -1;
    /** The part found by the last hit test in hit mode 1, and whether it fell on a marker. */
    private int hitPartMode;
    private boolean markerHit;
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
    //是否激活
	private Arc2D arc;
    private Arc2D arcEnd;
    private double dragOffsetX;
    private double dragOffsetY;
    private boolean arcDragging;
    private boolean leftButtonOnly;
    private boolean suspended;
    private int editIndex = -1;
    private boolean textEditing;
    private int textStart;
    private int textEnd;
    private ShapeModel shapeModel;
    private boolean selectionHit;
    private int pageCount;
    private ChartHelperManager chartNotifier;
    private boolean notifying;
    private int seriesLabelCount = 1;
    private EventListenerList controlListeners;
    private AppContext2 appContext;
    private DrawingContext drawingContext;
    private int[] selectedIndexes;
    private int forwardDepth = 0;
    private ChartRenderState dataSource;
    private boolean renderSuspended = false;
	private boolean editing;
	private boolean defaultLabel;
    private app.chart.mouse.ChartCanvas cellEditor;
    private app.chart.mouse.ChartMediator axisModel;
    private app.chart.mouse.ChartEditController chartDataRange;
	private boolean editingFlag;
	private int editMode = -1;
	private boolean dragging2;
	private boolean clickConsumed;
	private int activeIndex2;
	private ChartLegend areaElement;
	private ChartTitle axisElement;
	private ChartTitle categoryAxisElement;
	private boolean dragActive;
	private int[][] cellFlags;
	// 弧线块的活动状态
	private boolean arcHandleActive;
	private boolean arcHandleEnabled;
	private boolean autoSize;
	private int maxOffset;
	private boolean scaled;
	private boolean dragged;
	private boolean painted;
	private boolean printing;
	private int mode;
	private int offsetY;
	private Point lastMousePoint;
	private DrawContext drawContext;
	private boolean resized;
	private int pressButton;
	// 上次绘制参考线时的位置
	private int lastBaseLine;
	private int lastPosY;
	private int lastPosX;
	private ChartTitle chartState;
	private ChartTitle graphicHandler;
	private ChartTitle axisPart;
	private ChartTitle axisLayer;
	private ChartTitle bottomHandle;
	private ChartTitle annotationPart;
	private ChartTitle commentD;
	private int[] columnWidths;
	private int[] rowHeights;
	private boolean cacheEnabled = true;
	private boolean linkedPreview;
	private int cachedRowCount;
	private int cachedColCount;
	private float printScale = 1.0f;
	private boolean batchMode;
	private UndoManager2 chartData;
	private int pageOffset;
	private LineStyle chartData3;
	private boolean dirty3;
	private boolean busy2;
	private int clickLimit = 1;
	private ColorPalette background;
    private boolean dirty2;
    private EventListenerList listenerList;
    private int[] colorIndexes;
	private boolean initialLayout;
    private float zoomRatio;
    private int offsetX;
    private int offsetZ;
    private int hitCount;
    private boolean layoutDirty;
    private boolean clipped;
    private boolean paintEnabled = true;
    private boolean pending;
    private boolean calculating;
    private boolean action;
    private boolean auxHandlesEnabled;
    private boolean locked;
    private int selectionCount = 0;
    private boolean layoutFrozen;
    private boolean restoreBounds;
    private boolean editing2;
    private JalsaLioData elementA;
    private JalsaLioData elementB;
    private BorderStyle auxHolder;
    private boolean sizeDirty;
    private boolean useGroupMediator;
    private int handleIndex;
    private boolean refreshPending;
    //控制图表编辑控件的大小时使用参数
    private int widthUnits;
    private int heightUnits;
    private app.sheet.data.DataReference chartData2;
    private app.doc.api.jalsalio.JalsaLioData secondaryData;
    private boolean dirty4;
    private boolean modified;
    private ShapeObject propertyView;
    private int clickCount2 = 0;
	private int shadowStyle;
	private float lastZoomX = 1;
	private boolean overlapped;
    private boolean handleActive;
    private int editorPage;
	private TextBuffer textBuffer;
	private EditContext editContext;
	private boolean floating;
	private boolean marked;
	private boolean arcHighlighted;
	private ChartCommandHandler commandHandler;
	private ChartModel chartModel;
	private boolean clicked;
	private boolean activate;
	private boolean selected;
	private int[][] vertexHandles;

    /**
     * 构造函数
     * @param document 文档数据
     * @param chartIndex 图表索引
     */
    public ChartControl(DoorData document, int chartIndex) {
        this.document = document;
        if (this.document != null) {
            if (this.document.getOwnerDoor() instanceof SheetModel2
                    && ((SheetModel2) this.document.getOwnerDoor()).getHost() != null) {
                appContext = ((SheetModel2) this.document.getOwnerDoor()).getHost().getAppContext();
            } else {
                appContext = this.document.getBinder().getApp();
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
        chartNotifier = new ChartHelperManager(this);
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
        ObjectMediatorHub mediator = appContext.getMediatorHub();
        // Events are handled only when the settings are not locked and the spreadsheet view from
        // the mediator is not busy. Otherwise the event never reaches super.processMouseEvent, so
        // registered mouse listeners are silent too.
        if (!appContext.getOptions().locked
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
        ObjectMediatorHub mediator = appContext.getMediatorHub();
        if (!appContext.getOptions().locked
                && (mediator == null || !((SpreadsheetView) mediator.invoke(23, null)).isBusy())) {
            // 503 is MOUSE_MOVED and 506 is MOUSE_DRAGGED. After a move, tracking is cleared only
            // when not view-only and no chart element lies under the pointer. An exception during
            // the lookup skips the clearing.
            switch (event.getID()) {
                case 503:
                    handleMouseMoved(event);
                    if (isReadOnly()) {
                        break;
                    }
                    try {
                        // An edit-flags value of 1 makes a hit count as a miss, so tracking is
                        // cleared even over an element.
                        if (ChartActions.findElement(event, this, null) != null && appContext.getEditFlags() != 1) {
                            if (!isReadOnly()) {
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
        ObjectMediatorHub mediator = appContext.getMediatorHub();
        if (!appContext.getOptions().locked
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
                if (getSelectionState() != 0 && !isReadOnly()) {
                    ChartActions.deleteSelected(this);
                    if (appContext.getViewMode() != 1 || !isReadOnly()) {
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
                        if (appContext.getViewMode() != 1 || !isReadOnly()) {
                            event.consume();
                        }
                    }
                    return;
                }
                ChartElement element = getSelectableElement();
                // Enter (10) starts text editing. It first tries the selected element. Failing
                // that it tries the auxiliary renderer, then the label item matching the encoded
                // selection. Leaving the labelled block continues with the remaining key checks.
                enterKey: {
                    if (keyCode == 10) {
                        if (element != null && !element.isMovable()) {
                            element.startEdit(null);
                        } else {
                            if (selectionMode == 18) {
                                Iterator iterator = auxHandles.getRendererList().iterator();
                                AbstractCellRenderer renderer;
                                do {
                                    if (!iterator.hasNext()) {
                                        break enterKey;
                                    }
                                    renderer = (AbstractCellRenderer) iterator.next();
                                } while (renderer.indexOfSeries((selectionCode >> 16) - 1) == -1);
                                SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                                if (sheetView != null && sheetView.getActiveSheet() != null
                                        && sheetView.getActiveSheet().isShapeSelected()
                                        && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                                    MessageBox.show("w11393");
                                    return;
                                }
                                EditHelper.prepareEdit(document, chartIndex, true);
                                if (shapeMode) {
                                    ((ShapeToolbarState) getAppContext().getSelectionState().objectInfo).refresh();
                                }
                                renderer.startEdit(null, selectionCode);
                                performCommand(1, true, -1);
                                performCommand(0, true, 4);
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
                                            SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                                            if (sheetView != null && sheetView.getActiveSheet() != null
                                                    && sheetView.getActiveSheet().isShapeSelected()
                                                    && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                                                MessageBox.show("w11393");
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
                            performCommand(5, true, -1);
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
                        appContext.getSelectionState().resetButton();
                    }
                    ChartActions.updateActions(this);
                } else if (keyCode == 68 && ctrlDown != 0) {
                    Document2 activeDocument = appContext.getWorkspace().getActiveDocument();
                    if (activeDocument == null) {
                        return;
                    }
                    SpreadsheetView sheetView = activeDocument.getActiveSheet();
                    if (sheetView == null) {
                        return;
                    }
                    SheetModel2 sheetModel = sheetView.getActiveSheet();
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
        ObjectMediatorHub mediator = appContext.getMediatorHub();
        // Operator precedence makes this (canvas and mediator exist and query 36 is FALSE) OR not
        // a sheet chart. In either case every chart object is deselected before the press is
        // handled.
        if (chartCanvas != null && mediator != null && mediator.invoke(36, null) == Boolean.FALSE || !isDrawingLayer()) {
            chartMediator.deSelectAll(false);
            chartMediator.synchronizeState((ISolidObject) null);
        }
        appContext.stopEditing();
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
        ChartElement activeElement = getHitElement();
        if (activeElement != null) {
            Point point = event.getPoint();
            // Title and legend bounds are in control coordinates. Other elements use coordinates
            // relative to the auxiliary handle offset, so the point is shifted first.
            if (activeElement != titleElement && activeElement != legendElement) {
                point.x -= auxHandles.getWidth3();
                point.y -= auxHandles.getHeight2();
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
                element = getSelectableElement();
                if (EBeanUtilities.isLeftButton(event) && element != null) {
                    Rectangle rectangle = element.getTextBounds();
                    if (element != titleElement) {
                        point.x -= auxHandles.getWidth3();
                        point.y -= auxHandles.getHeight2();
                        rectangle = element.getRelativeTextBounds();
                    }
                    if (hitsFrame(point, element.getFrameBounds(true, true))) {
                        framePressed = true;
                    }
                    if (rectangle.contains(point) && !element.isMovable()) {
                        if (isDrawingLayer()) {
                            SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                            if (sheetView != null && sheetView.getActiveSheet() != null
                                    && sheetView.getActiveSheet().isShapeSelected()
                                    && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                                MessageBox.show("w11393");
                                return;
                            }
                        }
                        EditHelper.prepareEdit(document, chartIndex, true);
                        if (shapeMode) {
                            ((ShapeToolbarState) getAppContext().getSelectionState().objectInfo).refresh();
                        }
                        element.onMouse(event);
                        performCommand(0, true, 4);
                        return;
                    }
                }
                if (selectionMode == 18) {
                    ArrayList list = auxHandles.getRendererList();
                    point.x -= auxHandles.getWidth3();
                    point.y -= auxHandles.getHeight2();
                    // Each renderer overwrites selectionHit and framePressed, so the last renderer
                    // in the list decides them unless an earlier one starts editing and returns. A
                    // renderer that is already editing is stopped when the click does not start a
                    // new edit.
                    for (AbstractCellRenderer renderer : (ArrayList<AbstractCellRenderer>) list) {
                        Rectangle rectangle = renderer.getEditorBounds(selectionCode);
                        if (renderer.getSelectionBounds(selectionCode).contains(point)) {
                            selectionHit = true;
                        } else {
                            selectionHit = false;
                        }
                        if (hitsFrame(point, rectangle)) {
                            framePressed = true;
                        }
                        if (EBeanUtilities.isLeftButton(event) && renderer != null
                                && renderer.isPointInEditor(selectionCode, point) && !renderer.isEditing()) {
                            SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                            if (sheetView != null && sheetView.getActiveSheet() != null
                                    && sheetView.getActiveSheet().isShapeSelected()
                                    && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                                MessageBox.show("w11393");
                                return;
                            }
                            EditHelper.prepareEdit(document, chartIndex, true);
                            if (shapeMode) {
                                ((ShapeToolbarState) getAppContext().getSelectionState().objectInfo).refresh();
                            }
                            renderer.startEdit(event, selectionCode);
                            performCommand(1, true, -1);
                            performCommand(0, true, 4);
                            return;
                        }
                        if (renderer.isEditing()) {
                            renderer.stopEdit(selectionCode);
                            performCommand(0, false, 0);
                        }
                    }
                    // The offset is added back so later code sees control coordinates again. The
                    // early returns above skip this, which does no harm because the point is
                    // local.
                    point.x += auxHandles.getWidth3();
                    point.y += auxHandles.getHeight2();
                } else if (selectionMode == 32) {
                    ArrayList list = auxHandles.getLabelItems();
                    point.x -= auxHandles.getWidth3();
                    point.y -= auxHandles.getHeight2();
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
                                SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                                if (sheetView != null && sheetView.getActiveSheet() != null
                                        && sheetView.getActiveSheet().isShapeSelected()
                                        && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                                    MessageBox.show("w11393");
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
                        point.x += auxHandles.getWidth3();
                        point.y += auxHandles.getHeight2();
                    }
                }
            }
            if (element != null && element.isMovable()) {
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
            if (!isReadOnly()) {
                if (selectionMode > 0) {
                    if (appContext.getViewMode() != 1) {
                        appContext.getViewMode();
                    }
                } else {
                    if (selectionMode == -2) {
                        document.getBinder().getApp().getActionManager().setState(20, 4);
                    } else if (!shapeMode) {
                        document.getBinder().getApp().getActionManager().setState(20, -5);
                        document.getBinder().getApp().getActionManager().setEnabled3(20, true);
                    }
                    document.getBinder().getApp().getActionManager().setState(21, -5);
                    document.getBinder().getApp().getActionManager().setEnabled3(21, true);
                }
            }
            ChartActions.updateActions(this);
            // A double click made without the right button (modifiers 4) finishes the selection
            // and announces event 128. This is still subject to sheet protection and view-only
            // mode.
            if (event.getModifiers() != 4 && event.getClickCount() == 2) {
                fireControlEvent(new ControlEvent(this, 128));
                SpreadsheetView sheetView = document.getBinder().getActiveSheet();
                if (sheetView != null && sheetView.getActiveSheet() != null && sheetView.getActiveSheet().isShapeSelected()
                        && (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                    MessageBox.show("w11393");
                    return;
                }
                clearTracking();
                if (isReadOnly()) {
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
            if (!isDrawingLayer()) {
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
                    && (!hitTest(event.getPoint()) || shapeTextEditing != 0)) {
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
        if (isDrawingLayer()) {
            SpreadsheetView sheetView = document.getBinder().getActiveSheet();
            SheetModel2 sheetModel = sheetView.getActiveSheet();
            if (sheetModel != null && sheetModel.hasActiveObject()) {
                ChartObject chart = (ChartObject) sheetView.findObject(sheetModel.getActiveObjectKey());
                if (chart != null) {
                    ChartControl control = chart.getChartEditor();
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
                        IAutoShapeManager manager = appContext.getSelectionState();
                        int[] types = new int[1];
                        appContext.getSelectionState();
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

	/**
	 * Returns true only when the point falls in a 2-pixel band just outside one of the four edges;
	 * points strictly inside the rectangle, or exactly on an edge line, return false. Corners are
	 * covered only by the left and right bands, which extend 2 pixels above and below.
	 */
	public boolean hitsFrame(Point point, Rectangle rectangle) {
		if (rectangle == null) {
			return false;
		} else if (point.x < rectangle.x && point.x > rectangle.x - 2
				&& point.y > rectangle.y - 2
				&& point.y < rectangle.y + rectangle.height + 2) {
			return true;
		} else if (point.x > rectangle.x + rectangle.width
				&& point.x < rectangle.x + rectangle.width + 2
				&& point.y > rectangle.y - 2
				&& point.y < rectangle.y + rectangle.height + 2) {
			return true;
		} else if (point.x > rectangle.x
				&& point.x < rectangle.x + rectangle.width
				&& point.y < rectangle.y + rectangle.height + 2
				&& point.y > rectangle.y + rectangle.height) {
			return true;
		} else if (point.x > rectangle.x
				&& point.x < rectangle.x + rectangle.width
				&& point.y > rectangle.y - 2 && point.y < rectangle.y) {
			return true;
		}
		return false;
	}

	// 鼠标事件，主要处理拖动图表内容部分
	private void handleMouseReleased(MouseEvent event) {
		// 还原拖动时改变的鼠标形状
		IShapeMediator mediator = appContext.getMediator();
		if (mediator != null) {
			ShapeView view = mediator.getView();
			if (view != null
					&& ((ShapeEditView) view).getMouseHandler() != null) {
				ShapeCursor cursorHelper = ((ShapeEditView) view)
						.getMouseHandler().getCursorHelper();
				if (cursorHelper != null
						&& (getOwner() != null || getXAxisHandle() != null || getYAxisHandle() != null)
						&& cursorChanged) {
					// Only restores the cursor that the move handler set while hovering a handle,
					// and clears the flag so a later release does not reset it again.
					cursorHelper.setHandleType(14);
					setCursor(cursorHelper.getCursor(mediator, false, false));
					cursorChanged = false;
				}
			}
		}
		if (!SwingUtilities.isMiddleMouseButton(event)) {
			fireEvent(new ChartEvent(this, 16));
		}
		// While the text editor is ready it owns the release, so drag state is cleared and the
		// event is re-targeted into the editor's coordinate space before returning.
		if (isReady()) {
			if (busy)
				busy = false;
			resetDragState();
			TextEditor editor = getTransform();
			editor.dispatchEvent(SwingUtilities.convertMouseEvent(this, event,
					editor));
			return;
		}
		if (clickConsumed && editMode == 0) {
			if (busy)
				busy = false;
			resetDragState();
			forwardMouseEvent(getParent(), event);
			event.consume();
			return;
		}
		// A double click while undo is possible, or in view mode 1 or 2, ends here, so the second
		// release of the pair never moves anything.
		if (event.getClickCount() == 2
				&& (canUndo() || appContext.viewMode == 1 || appContext.viewMode == 2)) {
			return;
		}

		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;

		// A release at the press point with no popup trigger and no pending click counts as a
		// plain click: it updates selection and labels instead of moving anything.
		if ((offsetX == 0) && (offsetY == 0)
				&& !EBeanUtilities.isPopupTrigger(event) && clickCount == 0) {
			if (cursorPending || busy) {
				activeIndex2 = processMousePress(event);
			}
			if (busy)
				busy = false;
			if (areaElement != null && areaElement.isVisible() && !dragActive
					&& areaElement.getAdjustedBounds(true).contains(event.getPoint())) {
				int[] indices = ChartUtil.getSelectedIndices(document, chartIndex);
				if (indices != null && indices.length > 0) {
					areaElement.setPressPoint(event.getPoint());
					// 在区域范围内编辑
					if (editMode == 4 || editMode == 3) {
						String label = ChartEditUtil.getElementName(this,
								editMode, activeIndex2);
						ChartEditUtil.showElementName(appContext, this, label);
						setTaskPanelVisible(true);
						if (!isDrawingLayer()) {
							repaint();
						}
					}
				}
			} else {
				Point point = event.getPoint();
				if (event.getPoint() != null) {
					// The point is shifted into the helper element's own coordinates before hit
					// testing, because the handles are laid out relative to its origin.
					point.x -= auxHandles.getWidth3();
					point.y -= auxHandles.getHeight2();
				}
				if (!changed) {
					// activeIndex2 packs a 1-based series number in its high 16 bits, so (0x30002
					// >> 16) - 1 gives series index 2.
					final int seriesType = getSeriesType((activeIndex2 >> 16) - 1);
					if ((seriesType == 3 || seriesType == 6) && editMode == 13
							&& !arcHandleActive && arcHandleEnabled) {
						auxHandles.resetHits();
						auxHandles.setHitPart(0);
						activeIndex2 = auxHandles.hitTestPoint(point, event, true, scaleX, scaleY);
						setTaskPanelVisible(true);
						String editLabel = ChartEditUtil.getElementName(this,
								getFillMode(), activeIndex2);
						ChartEditUtil.setEditLabel(this, editLabel);
						repaint();
					}
				}
			}
		}
		// A locked active shape without flag 0x2000 blocks every edit below; the earlier selection
		// handling has already run by this point.
		SpreadsheetView sheetView = document.getBinder().getView();
		if (sheetView != null
				&& sheetView.getActiveSheet() != null
				&& sheetView.getActiveSheet().isShapeSelected()
				&& (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
			return;
		}
		if (busy) {
			busy = false;
		}
		ChartAccess.notifyChanged(this);
		changeCount = 0;
		AbstractCellRenderer series = null;
		Iterator iterator = auxHandles.getElements().iterator();
		while (iterator.hasNext()) {
			AbstractCellRenderer candidate = (AbstractCellRenderer) iterator.next();
			// 右键不处理，选线、轴线进行对应系列的移动
			if (candidate != null && !EBeanUtilities.isPopupTrigger(event)
					&& arc != null && arcHandleActive
					&& (editMode == 13 || editMode == 14)
					&& candidate.isSeriesVisible(activeIndex2)) {
				series = candidate;
				break;
			}
		}
		// With no arc drag in progress the release becomes a helper-element move, or a resize when
		// dragging2 is set. This happens only for the left button, and no series offset is
		// touched.
		if (series == null) {
			resetDragState();
			if (EBeanUtilities.isLeftButton(event)) {
				if (dragging2) {
					handleSizeDrag(event);
				} else {
					handleShapeDrag(event);
				}
			}
			return;
		}
		ChartEditAction editAction = ChartActions.createEditAction(this);
		String undoName = "移动";
		if (editMode == 13) {
			// Builds the same packed key as cellKey below, but from getPageOffset: each 1-based
			// half is made 0-based, so page offset 0x00020003 gives key 0x00010002.
			int cellValue = getCellValue(((getPageOffset() >> 16) - 1 << 16)
					+ ((getPageOffset() & 0xFFFF) - 1),
					series.isDefaultMode());
			int kind = series.getKind();
			int partValue = getPartValue(series.isDefaultMode());
			int slot = series.getSlot();
			// 未设置时使用默认值
			if (kind == 6 && slot == 1 && partValue == -1) {
				partValue = 25;
			} else if (kind == 3 && (slot == 3 || slot == 4) && partValue == -1) {
				partValue = 25;
			}
			
			// A per-cell value takes priority over the part-wide value. For example, a part value
			// of 25 with a drag of +10 stores 35.
			double value = (cellValue == -1) ? partValue : cellValue;
			value += dragOffsetX;
			
			// Negative results and autoSize both clamp to 0. The maxOffset cap applies only when
			// hasNoData() is true.
			if (value < 0 || autoSize) {
				value = 0;
			} else if (value > maxOffset && hasNoData()) {
				value = maxOffset;
			}
			// applyMoveStep runs before the value is stored and only checks whether the step is
			// zero, so the chart's layout property switches exactly when the offset crosses to or
			// from 0.
			applyMoveStep((int) value);
			setPartValue(series.isDefaultMode(), (int) value);
		} else {
			int cellKey = (((activeIndex2 >> 16) - 1) << 16)
					+ ((activeIndex2 & 0xFFFF) - 1);
			int cellValue = getCellValue(cellKey, series.isDefaultMode());
			if (cellValue == -1) {
				int kind = series.getKind();
				int partValue = getPartValue(series.isDefaultMode());
				int slot = series.getSlot();
				// 未设置时使用默认值
				if (kind == 6 && slot == 1 && partValue == -1) {
					partValue = 25;
				} else if (kind == 3 && (slot == 3 || slot == 4) && partValue == -1) {
					partValue = 25;
				}
				cellValue = partValue;
			}
			double value = cellValue + dragOffsetX;
			if (value < 0 || autoSize) {
				value = 0;
			}
			setCellValue(cellKey, series.isDefaultMode(), (int) value);
		}
		resetDragState();
		CommonKit.setModified(document, chartIndex, true);
		// Choose the undo channel. An inactive chart inside an object hub commits through its
		// owner object, the drawing layer goes through the sheet formula path, and anything else
		// goes straight to the mediator.
		if (getParent() instanceof ObjectMediatorHub && !active) {
			ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
		} else if (isDrawingLayer()) {
			SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaText(),
					sheetView.getSelectedIndices(), true, true, true);
		} else {
			appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
		}
		ChartHelper.notifyEdited(appContext);
		document.getBinder().commitPending();
	}

	/**
	 * Clears every field of an in-progress arc drag, including autoSize, so the next press starts
	 * from zero offsets.
	 */
	private void resetDragState() {
		if (arc != null) {
			arc = null;
		}
		if (arcEnd != null) {
			arcEnd = null;
		}
		dragOffsetX = 0.0D;
		arcHandleActive = false;
		arcDragging = false;
		dragOffsetY = 0.0D;
		changeCount = 0;
		autoSize = false;
	}

	@Override
	public void applyWizardChange(int kind, int index, int value) {
		if (WizardSupport.isWizardReady(kind)) {
			return;
		}
		if (WizardSupport.isWizardBlocked(kind, index)) {
			return;
		}
		// Return values are discarded; these two getters run only for their side effects before
		// the edit is applied.
		getOriginX();
		getOriginY();
		WizardSupport.applyWizardEdit(document, chartIndex, value, kind, index);
		autoLayoutX = true;
		CommonKit.setModified(document, chartIndex, true);
		flush();
	}

	/**
	 * Switches the series between its offset and non-offset form by rewriting property 16209
	 * (layout mode 1) or per-series 16243. The stored value packs the series type in the high 16
	 * bits and the target subtype in the low bits, so type 3 with subtype 4 gives 0x30004.
	 */
	private void applyMoveStep(int step) {
		int seriesIndex = (activeIndex2 >> 16) - 1;
		final int seriesType = getSeriesType(seriesIndex);
		int subtype = getSeriesSubtype(seriesIndex);
		int layoutMode = CommonKit.getLayoutMode(document, chartIndex);
		if (step == 0) {
			if (seriesType == 3) {
				if (subtype == 4) {
					if (layoutMode == 1) {
						CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 0);
					} else {
						CommonKit.setSubValue(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 0);
					}
				} else if (subtype == 3) {
					if (layoutMode == 1) {
						CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 1);
					} else {
						CommonKit.setSubValue(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 1);
					}
				}
			} else if (seriesType == 6 && subtype == 1) {
				if (layoutMode == 1) {
					CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 0);
				} else {
					// In the non-1 layout mode a type 6 series updates every index in the group
					// listed under 16242, not just the active one.
					int count = CommonKit.read(document, chartIndex, 655360, seriesIndex, 16242);
					int[] indices = ChartUtil.getIndexList(document, chartIndex, count);
					if (indices != null) {
						for (int idx = 0, length = indices.length; idx < length; idx++) {
							CommonKit.setSubValue(document, chartIndex, 655360, indices[idx],
									16243, (seriesType << 16) + 0);
						}
						return;
					}
				}
			}
		} else {
			if (seriesType == 3) {
				if (subtype == 0) {
					if (layoutMode == 1) {
						CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 4);
					} else {
						CommonKit.setSubValue(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 4);
					}
				} else if (subtype == 1) {
					if (layoutMode == 1) {
						CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 3);
					} else {
						CommonKit.setSubValue(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 3);
					}
				}
			} else if (seriesType == 6 && subtype == 0) {
				if (layoutMode == 1) {
					CommonKit.setAttribute(document, chartIndex, 196608, 16209, (seriesType << 16) + 1);
				} else {
					int count = CommonKit.read(document, chartIndex, 655360, seriesIndex, 16242);
					int[] indices = ChartUtil.getIndexList(document, chartIndex, count);
					if (indices != null) {
						for (int idx = 0, length = indices.length; idx < length; idx++) {
							CommonKit.setSubValue(document, chartIndex, 655360, indices[idx],
									16243, (seriesType << 16) + 1);
						}
						return;
					}
				}
			}
		}
	}

	// 移动辅助组件
	private void handleShapeDrag(MouseEvent event) {
		// Moves the hit helper element, or in modes 18 and 32 the selected series items, by the
		// drag delta and records an undoable move. Listed edit modes handle their own dragging and
		// leave here.
		if (CommonKit.getSeriesCount(document, chartIndex) <= 0)
			return;
		if (editMode == 0 || editMode == 3 || editMode == 4 || editMode == 5
				|| editMode == 6 || editMode == 10 || editMode == 11
				|| editMode == 12 || editMode == 13 || editMode == 14
				|| editMode == 19 || editMode == 20 || editMode == 21
				|| editMode == 26 || editMode == 27 || editMode == 30
				|| editMode == 31) {
			return;
		}
		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;
		// Sub-pixel or zero movement is treated as a click, not a move, so no empty undo entry is
		// created.
		if ((Math.abs(offsetX) < 1) && (Math.abs(offsetY) < 1))
			return;
		if (offsetX == 0 && offsetY == 0) {
			return;
		}
		SpreadsheetView sheetView = document.getBinder().getView();
		ChartEditAction editAction = ChartActions.createEditAction(this);
		String undoName = "移动";
		// 停止拖动
		if (chartNotifier != null) {
			chartNotifier.cancelDrag();
		}
		ChartElement element = getHitElement();
		if (element != null) {
			if (element.isMovable()) {
				return;
			}
			// 移动辅助组件的起止位置
			element.setScaleX((element.getWidth3() + offsetX) * 1f / getWidthPixels());
			element.setScaleY((element.getHeight2() + offsetY) * 1f / getHeightPixels());

			if (element instanceof ChartTitle) {
				ChartTitle title = (ChartTitle) element;
				float titleOffsetX = title.getOffsetX();
				// -1 marks an unset title offset, which counts as 0 so the drag moves the title
				// from its current spot.
				if (titleOffsetX == -1.0F) {
					titleOffsetX = 0;
				}
				// 如果是可移动组件，需要在原有的位置基础上进行移动
				((ChartTitle) element).setOffsetX(titleOffsetX + offsetX * 1f
						/ getWidthPixels());
				float titleOffsetY = title.getOffsetY();
				if (titleOffsetY == -1.0F) {
					titleOffsetY = 0;
				}
				((ChartTitle) element).setOffsetY(titleOffsetY + offsetY * 1f
						/ getHeightPixels());
			}

			if (element == auxHandles) {
				element.setWidthRatio(element.getPreferredWidth() * 1f
						/ getWidthPixels());
				element.setHeightRatio(element.getPreferredHeight() * 1f
						/ getHeightPixels());
			}
			if (element != auxHandles && element != axisElement
					&& element != areaElement) {
				// Elements other than the main handle set, axis and area are placed relative to
				// auxHandles. They are clamped to keep a 3-pixel margin inside the chart on every
				// side.
				if (element.getWidth3() + auxHandles.getWidth3()
						+ element.getPreferredWidth() + 3 > getWidthPixels()) {
					element.setScaleX((getWidthPixels() - element
							.getPreferredWidth()
							- auxHandles.getWidth3() - 3)
							* 1f / getWidthPixels());
				}
				if (element.getHeight2() + auxHandles.getHeight2()
						+ element.getPreferredHeight() > getHeightPixels()) {
					element.setScaleY((getHeightPixels() - element
							.getPreferredHeight()
							- auxHandles.getHeight2() - 3)
							* 1f / getHeightPixels());
				}
				if (element.getWidth3() + auxHandles.getWidth3() < 0) {
					element.setScaleX((3f - auxHandles.getWidth3() * 1f)
							/ getWidthPixels());
				}
				if (element.getHeight2() + auxHandles.getHeight2() < 0) {
					element.setScaleY((3f - auxHandles.getHeight2() * 1f)
							/ getHeightPixels());
				}
			} else {
				// Elements measured in chart coordinates are clamped with the same 3-pixel margin,
				// but without the auxHandles origin.
				if (element.getWidth3() + element.getPreferredWidth() + 3 > getWidthPixels()) {
					element.setScaleX((getWidthPixels() - element
							.getPreferredWidth() - 3)
							* 1f / getWidthPixels());
				}
				if (element.getHeight2() + element.getPreferredHeight() > getHeightPixels()) {
					element.setScaleY((getHeightPixels() - element
							.getPreferredHeight() - 3)
							* 1f / getHeightPixels());
				}
				if (element.getWidth3() < 0) {
					element.setScaleX(3f / getWidthPixels());
				}
				if (element.getHeight2() < 0) {
					element.setScaleY(3f / getHeightPixels());
				}
				setTaskPanelVisible(true);
			}

			CommonKit.setModified(document, chartIndex, true);
			if (getParent() instanceof ObjectMediatorHub && !active) {
				ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
			} else {
				if (isDrawingLayer()) {
					SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaText(),
							sheetView.getSelectedIndices(), true, true, true);
				} else {
					appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
				}
			}
		} else {
			if (editMode == 18) {
				for (AbstractCellRenderer series : (ArrayList<AbstractCellRenderer>) auxHandles
						.getElements()) {
					if (!series.isEditing() && series.isSeriesVisible(activeIndex2)) {
						series.ensureSelectionVisible(offsetX, offsetY);
					}
				}
				CommonKit.setModified(document, chartIndex, true);
				if (getParent() instanceof ObjectMediatorHub && !active) {
					ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
				} else {
					if (isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaText(),
								sheetView.getSelectedIndices(), true, true, true);
					} else {
						appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
					}
				}
			} else if (editMode == 32) {
				ArrayList list = auxHandles.getExtraElements();
				if (list != null) {
					// Only the topmost visible, non-fixed extra item moves; the loop runs backward
					// and stops at the first match.
					for (int i = auxHandles.getExtraElements().size() - 1; i >= 0; i--) {
						ChartSeriesItem item = (ChartSeriesItem) list.get(i);
						if (item.isVisible() && !item.isFixed()) {
							item.moveBy(offsetX, offsetY);
							break;
						}
					}
				}
				CommonKit.setModified(document, chartIndex, true);
				if (getParent() instanceof ObjectMediatorHub && !active) {
					ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
				} else {
					if (isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaText(),
								sheetView.getSelectedIndices(), true, true, true);
					} else {
						appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
					}
				}
			}
		}
		document.getBinder().commitPending();
		// Once a move has left the handle set without stored ratios, its current pixel bounds are
		// saved as ratios so later resizes keep them.
		if (!auxHandles.hasScale() && element != null && element == auxHandles) {
			auxHandles.setScaleX(auxHandles.getWidth3() * 1f / getWidthPixels());
			auxHandles.setScaleY(auxHandles.getHeight2() * 1f / getHeightPixels());
			auxHandles.setWidthRatio(auxHandles.getPreferredWidth() * 1f
					/ getWidthPixels());
			auxHandles
					.setHeightRatio(auxHandles.getPreferredHeight() * 1f / getHeightPixels());
		}
		ChartHelper.repaintCharts(appContext, sheetView, false);
	}

	// 拖动改变辅助组件大小
	private void handleSizeDrag(MouseEvent event) {
		if (CommonKit.getSeriesCount(document, chartIndex) <= 0)
			return;
		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;
		if ((Math.abs(offsetX) < 1) && (Math.abs(offsetY) < 1))
			return;
		if (offsetX == 0 && offsetY == 0) {
			return;
		}
		ChartBoundsAction editRecord = null;
		String undoName = "大小";
		boolean flag = false;
		// 停止拖动
		if (chartNotifier != null) {
			chartNotifier.cancelDrag();
		}
		// The flag passed into the edit record is true only when no shapes are selected and undo
		// is not possible.
		if (appContext.getServices() != null
				&& ((IShapeMediator) appContext.getServices().getService(21, null))
						.getSelectedObjects() == null
				&& !canUndo()) {
			flag = true;
		}

		if (editMode == 2) {
			if (auxHandles.hasScale()) {
				editRecord = new ChartBoundsAction(
						this,
						areaElement.getScaleX(),
						areaElement.getScaleY(),
						areaElement.getWidthRatio(),
						areaElement.getHeightRatio(),
						flag);
			} else {
				float storedX = CommonKit.getFloatAttr(document, chartIndex, 262144, 16211);
				float storedY = CommonKit.getFloatAttr(document, chartIndex, 262144, 16212);
				float storedWidth = CommonKit.getFloatAttr(document, chartIndex, 262144, 16213);
				float storedHeight = CommonKit.getFloatAttr(document, chartIndex, 262144, 16214);
				editRecord = new ChartBoundsAction(
						this,
						areaElement.getScaleX(),
						areaElement.getScaleY(),
						areaElement.getWidthRatio(),
						areaElement.getHeightRatio(), storedX, storedY, storedWidth, storedHeight,
						flag);
			}
			int width = getWidthPixels();
			int height = getHeightPixels();
			areaElement.setScaleX(clipRect.x * 1f / width);
			areaElement.setScaleY(clipRect.y * 1f / height);
			// Unit type 0 sizes width and height against the chart area rather than the component.
			// Position stays relative to the component in both cases.
			if (areaElement.getUnitType() == 0) {
				width = getChartWidth();
				height = getChartHeight();
			}
			areaElement.setWidthRatio(clipRect.width * 1f / width);
			areaElement.setHeightRatio(clipRect.height * 1f / height);
			setTaskPanelVisible(true);
		} else if (editMode == 1) {
			editRecord = new ChartBoundsAction(
					this,
					auxHandles.getScaleX(),
					auxHandles.getScaleY(),
					auxHandles.getWidthRatio(),
					auxHandles.getHeightRatio(),
					flag);
			int width = getWidthPixels();
			int height = getHeightPixels();
			auxHandles.setScaleX(clipRect.x * 1f / width);
			auxHandles.setScaleY(clipRect.y * 1f / height);
			if (auxHandles.getUnitType() == 0) {
				width = getChartWidth();
				height = getChartHeight();
			}
			editing = true;
			// For origin types 3, 6 and 7 the box is kept square, using the shorter side: clipRect
			// height when width is larger, clipRect width otherwise.
			if (getOriginX() != 3 && getOriginX() != 6 && getOriginX() != 7) {
				auxHandles.setWidthRatio(clipRect.width * 1f / width);
				auxHandles.setHeightRatio(clipRect.height * 1f / height);
			} else if (width > height) {
				auxHandles.setWidthRatio(clipRect.height * 1f / width);
				auxHandles.setHeightRatio(clipRect.height * 1f / height);
			} else {
				auxHandles.setWidthRatio(clipRect.width * 1f / width);
				auxHandles.setHeightRatio(clipRect.width * 1f / height);
			}
		}
		if (!auxHandles.hasScale()) {
			auxHandles.setScaleX(auxHandles.getWidth3() * 1f / getWidthPixels());
			auxHandles.setScaleY(auxHandles.getHeight2() * 1f / getHeight());
			auxHandles.setWidthRatio(auxHandles.getPreferredWidth() * 1f
					/ getWidthPixels());
			auxHandles
					.setHeightRatio(auxHandles.getPreferredHeight() * 1f / getHeightPixels());
		}

		CommonKit.setModified(document, chartIndex, true);
		SpreadsheetView sheetView = document.getBinder()
				.getView();
		if (getParent() instanceof ObjectMediatorHub && !active) {
			ChartHelper.commitChartEdit(appContext, getOwnerObject(), editRecord, undoName);
		} else {
			if (isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(appContext, editRecord, undoName, sheetView.getFormulaText(),
						sheetView.getSelectedIndices(), true, true, true);
			} else {
				appContext.getMediator().fireUndoableEditUpdate(editRecord, undoName);
			}
		}
		document.getBinder().commitPending();
		ChartHelper.repaintCharts(appContext, sheetView, false);
	}

	private void handleMouseIdle(MouseEvent event) {
	}

	private void repaintIfNeeded() {
		if (!suspended) {
			resetView();
		}
	}

	/**
	 * 使用move事件模拟移动的效果
	 */
	private void handleMouseMoved(MouseEvent event) {

		SpreadsheetView sheetView = document.getBinder().getView();
		if (sheetView != null
				&& sheetView.getActiveSheet() != null
				&& sheetView.getActiveSheet().isShapeSelected()
				&& (sheetView.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
			return;
		}
		if (clickConsumed) {
			forwardMouseEvent(getParent(), event);
			event.consume();
			return;
		}
		if (!EBeanUtilities.isPopupTrigger(event)) {
			dragOverlay(event);
		}
		int y = event.getY();
		int x = event.getX();

		// Points within 3 pixels of the border are ignored for drag updates. outsideBounds is
		// cleared only for interior points.
		if (y >= 3 && x >= 3 && y <= getHeightPixels() - 3
				&& x <= getWidthPixels() - 3) {
			outsideBounds = false;
		} else {
			int clampedY = y < 3 ? 3 : y > getHeightPixels() - 3 ? getHeightPixels() - 3 : y;
			int clampedX = x < 3 ? 3 : x > getWidthPixels() - 3 ? getWidthPixels() - 3 : x;
		}

		if (outsideBounds) {
			return;
		}
		if (!EBeanUtilities.isPopupTrigger(event)) {
			for (AbstractCellRenderer series : (ArrayList<AbstractCellRenderer>) auxHandles
					.getElements()) {
				if (series.isSeriesVisible(activeIndex2) && arc != null
						&& (editMode == 13 || editMode == 14)) {
					dragArc(event.getX(), event.getY());
				}
			}
		}
		resetView();
		IShapeMediator mediator = appContext.getMediator();
		if (mediator != null) {
			ShapeView view = mediator.getView();
			if (view != null
					&& ((ShapeEditView) view).getMouseHandler() != null) {
				ShapeCursor cursorHelper = ((ShapeEditView) view)
						.getMouseHandler().getCursorHelper();

				// The cross cursor appears over the owner bounds, or over either axis handle
				// tested in auxHandles-relative coordinates. cursorChanged then lets the release
				// restore the cursor.
				if (cursorHelper != null
						&& (getOwner() != null && getAuxHandles() != null
								&& getOwner().getBounds().contains(
										event.getPoint()) 
								  || getXAxisHandle() != null
								&& getXAxisHandle().getBounds().contains(
										event.getPoint().x - getAuxHandles().getWidth3(),
										event.getPoint().y - getAuxHandles().getHeight2()) 
								  || getYAxisHandle() != null
								&& getYAxisHandle().getBounds().contains(
										event.getPoint().x - getAuxHandles().getWidth3(),
										event.getPoint().y - getAuxHandles().getHeight2()))) {

					cursorHelper.setHandleType(14);
					setCursor(ShapeCursor.getCrossCursor(true));
					cursorChanged = true;
				}
			}
		}
	}

	/**
	 * Draws an XOR preview of a pie-slice drag and records the explode amount; nothing happens
	 * until the pointer has moved more than 3 pixels from the press point on either axis.
	 */
	private void dragArc(int x1, int y1) {
		int deltaX = x1 - pressX, deltaY = y1 - pressY;
		if(Math.abs(deltaX) > 3 || Math.abs(deltaY) > 3) {
			double angle = arc.getAngleExtent()/2, startAngle = arc.getAngleStart();
			AbstractCellRenderer handler = (AbstractCellRenderer)auxHandles.getRenderers().get(getEditIndex()) ;
			int sx = auxHandles.getWidth3() + handler.getCenterX(), sy = auxHandles.getHeight2()+handler.getCenterY();
			if (arcDragging)
			{
				// Once the slice is already being dragged, the reference point moves from the
				// plain centre to the exploded centre of the same renderer.
				sx = auxHandles.getWidth3() + handler.getExplodedCenterX(); sy = auxHandles.getHeight2()+handler.getExplodedCenterY();
			}
			dragOffsetX = ChartColors.computeExplodeOffset(this, sx, sy, pressX, pressY, x1, y1, arc, editMode == 13, handler.isPrimaryAxis());
			Graphics g = getGraphics();			
			
			// XOR drawing is undone by drawing the same hint again, so the previous hint is
			// redrawn with the old offset before the new one; changeCount of zero means nothing is
			// on screen yet.
			if(changeCount != 0) { // 清除之前的拖拽提示线
				// The hint vector points along the start angle minus half the extent, scaled by
				// the percentage offset times the arc radius; for example, an offset of 50 on an
				// arc 200 high gives 50/100*100 = 50 times the sine.
				double lx = dragOffsetY * 1.0 / 100 * (arc.getHeight()/2) * Math.sin((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
				double ly = dragOffsetY * 1.0 / 100 * (arc.getWidth()/2) * Math.cos((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
				 ChartColors.drawExplodeHint(g, this, dragOffsetY, ly, lx, editMode == 13);
			} double lx = dragOffsetX * 1.0 / 100 * (arc.getHeight()/2) * Math.sin((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
			double ly = dragOffsetX * 1.0 / 100 * (arc.getWidth()/2) * Math.cos((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);		
			if(changeCount == 0) changeCount++;			   
			ChartColors.drawExplodeHint(g, this, dragOffsetX, ly, lx, editMode == 13);
			// The current offset is kept in dragOffsetY so the next call can erase exactly this
			// hint.
			dragOffsetY = dragOffsetX;arcHandleActive = true;		
		}
	}

	/**
	 * 根据图表信息返回对应的格式化后的double数值
	 */
	private String formatValue(int x, int y, double result, int key, int value, boolean second2) {
		if (key ==3 || key == 6) {
			return caption;
		} else {
			float scale = getScale(), rotation = getRotationAngle();
			// The vertical pixel offset is divided by getRotationAngle, while horizontal offsets
			// below are divided by getScale, matching the two factors used in paintChart.
			double rs = auxHandles.getAxis(0).toValue((int)((y-auxHandles.getHeight2())/rotation));
			if (!second2) {
				rs = auxHandles.getAxis(1).toValue((int)((y-auxHandles.getHeight2())/rotation));
			}
			// For these key/value combinations the caller-supplied result wins over the
			// position-derived value.
			if ((key < 3 && value != 0 && value != 3)
					|| (key == 5 && value != 0)) {
				rs = result;
			} else if (!auxHandles.getAxis(0).isVertical() && second2) { 
				rs = auxHandles.getAxis(0).toValue(
						(int) ((x - auxHandles.getWidth3()) / scale));
			}else if(auxHandles.getAxis(1) !=null && !auxHandles.getAxis(1).isVertical() && !second2){
				rs = auxHandles.getAxis(1).toValue(
						(int) ((x - auxHandles.getWidth3()) / scale));
			}
			int tImpreciseNumber = ChartFormatUtil.getDecimalDigits(rs);
			// Rounds to two more decimals than getDecimalDigits reports, for example 3 digits
			// gives rounding to 10^5.
			rs = (double) Math.round(rs * Math.pow(10, tImpreciseNumber + 2))
					/ Math.pow(10, tImpreciseNumber + 2);
			CellStyle2 ps = ChartFormatUtil.getNumberFormat(document, chartIndex, true,
					true);
			int formatId = 0;
			String formatCode = null;
			if ((key >= 3 && key != 5) || (value != 2 && value != 5)) {
				if(ps != null){
					formatId = ps.formatType;
					formatCode = ps.formatCode;
				}
			} else {
				// Percent case: the value is divided by 100 and shown with the built-in "0%"
				// format, so 45 becomes 0.45 and is shown as 45%.
				formatId = 6;
				rs = rs / 100;
				formatCode = "0%";
			}
					
			// Negative values are clamped to 0 for these format ids and format kinds.
			if (rs < 0
					&& (formatId == 4
							|| formatId == 5
							|| (formatId == 11 && formatCode != null && CellTextUtil
									.getFormatType(formatCode) == 4) || CellTextUtil
									.getFormatType(formatCode) == 5)) {
				rs = 0;
			}
			NumberFormatter formater = NumberFormatter.create(
					formatId,
					rs,
					formatCode,
					FormatHelper.getFormatContext(
							(SheetModel2) appContext
									.getActiveView().queryValue(11,
											null),
							ps),
					FormatHelper.getFormatFlags(ps),
					5000, false);
			String value2 = formater.getText();
			return value2;
		}
	}

	/**
	 * 如绘制对象遇到水平的辅助线，则绘出
	 */
	private void drawReferenceLine(int x1, int y1,AbstractCellRenderer handler) {
		int ct = handler.getKind();
		if (ct == 3 || ct == 6 || ct == 5 || ct == 7)
			return;
		AxisDescriptor sData = null;
		if(handler.isPrimaryAxis()){
			sData = auxHandles.getAxis(0);
		}else 
			sData = auxHandles.getAxis(1);
		float scale= sData.isVertical()?getRotationAngle():getScale();
		double result = sData.getBaseValue();
		// The base line is the base value in pixels, scaled and shifted by the plot origin: Y for
		// a vertical axis and X otherwise.
		int baseLine = sData.isVertical() ? (int) (sData.toPixel(result) * scale + auxHandles.getHeight2()) : (int) (sData.toPixel(result) * scale + auxHandles.getWidth3());
		if(ct == 4 || ct == 8){
			// For types 4 and 8 the base line is always taken on the X direction.
			baseLine = handler.isPrimaryAxis() ? (int) (auxHandles.getAxis(0).toPixel(result) * scale + auxHandles.getWidth3()) :
				 (int) (auxHandles.getAxis(1).toPixel(result) * scale+auxHandles.getWidth3()) ;
		}			
		// Erases the previous tick by redrawing it in XOR at the stored position before the new
		// one is drawn.
		if(changeCount!=0){
			if (ct == 1) {
				// Type 1 uses a vertical tick at the pointer X; all other types use a horizontal
				// tick at the pointer Y.
				ChartAccess.drawXorLine(getGraphics(), this, lastPosX, lastBaseLine - 10, lastPosX, lastBaseLine + 10);
			} else {
				ChartAccess.drawXorLine(getGraphics(),this, lastBaseLine - 10, lastPosY,lastBaseLine + 10,lastPosY);
			}
		}
		if(changeCount == 0)
			changeCount++;
		if (ct == 1) {
			ChartAccess.drawXorLine(getGraphics(), this, x1, baseLine - 10, x1, baseLine +10);
		} else {
			ChartAccess.drawXorLine(getGraphics(),this, baseLine - 10, y1,baseLine + 10,y1);
		}
		// These fields must hold exactly what was drawn, or the next erase will leave a trace.
		lastBaseLine = baseLine;
		lastPosY = y1;
		lastPosX = x1;
	}

	/**
	 * Draws the XOR drag feedback for the element chosen by editMode; zero movement is ignored and
	 * fixed elements cannot be dragged.
	 */
	private void dragOverlay(MouseEvent event) {
		int x1 = event.getX();
		int y1 = event.getY();
		int deltaX = x1 - pressX;
		int deltaY = y1 - pressY;
		if ((Math.abs(deltaX) < 1 && Math.abs(deltaY) < 1)) {
			return;
		}
		if ((deltaX != 0 || deltaY != 0)) {
			ChartElement identity = getHitElement();
			if (identity != null) {
				if (identity.isFixed())
					return;
				// In dragging2 mode only a move point is drawn, and the previous one is erased
				// first.
				if (dragging2) {
					if(changeCount!=0)
						ChartAccess.drawResizeFeedback(getGraphics(), lastMousePoint, this, clickCount);
					if(changeCount == 0) changeCount++;
					ChartAccess.drawResizeFeedback(getGraphics(), event.getPoint(), this, clickCount);
					lastMousePoint = event.getPoint();
				} else {
					Graphics g = getGraphics();
					// Every element except the plot handles, the area element and the axis element
					// uses plot-relative coordinates, so the graphics are shifted by the plot
					// origin for the outline and shifted back afterwards.
					if(identity != auxHandles && identity != areaElement && identity != axisElement)
						g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
					ChartAccess.moveWithOffset(g, mode, offsetY, deltaX, deltaY, changeCount, identity.getWidth3(), identity.getHeight2(),
							identity.getPreferredWidth(), identity.getPreferredHeight(), this);
					if(identity != auxHandles && identity != areaElement && identity != axisElement)
						g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
				}
			} else if(editMode == 18){
				ArrayList list = auxHandles.getRenderers();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					AbstractCellRenderer handler = (AbstractCellRenderer) iterator.next();
					if (!handler.isHidden()) {
						Graphics g = getGraphics();
						g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
						handler.drawDragOutline(g, mode, offsetY, deltaX, deltaY, changeCount);
						g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
					}
				}
			} else if (editMode == 32) {
				ArrayList chartlineH = auxHandles.getSeriesItems();
				if (chartlineH != null) {
					for (int i = auxHandles.getSeriesItems().size() - 1; i >= 0; i--) {
						ChartSeriesItem tmpgh = (ChartSeriesItem) chartlineH.get(i);
						if (tmpgh.isSelected() && !tmpgh.isLocked()){
							Graphics g = getGraphics();
							g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
							tmpgh.drawSeriesOutline(g, mode, offsetY, deltaX, deltaY, changeCount);
							g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
							i = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Maps editMode to the element being acted on, or null when no element belongs to that mode.
	 */
	public ChartElement getHitElement() {
		if (editMode == 2)
			return areaElement;
		else if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 1)
			return auxHandles;
		else if (editMode == 15)
			return chartState;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 34)
			return axisLayer;
		else
			return null;
	}

	/**
	 * Same mapping as getHitElement but without modes 1 and 2, so the plot handles and the area
	 * element are never returned.
	 */
	public ChartElement getSelectableElement() {
		if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 15)
			return chartState;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 34)
			return axisLayer;
		else
			return null;
	}

	/**
	 * Includes modes 1 and 2 along with every mode from getSelectableElement.
	 */
	public ChartElement getDraggableElement() {
		if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 15)
			return chartState;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 34)
			return axisLayer;
		else if (editMode == 1)
			return auxHandles;
		else if (editMode == 2)
			return areaElement;
		else
			return null;
	}

	/**
	 * 更新鼠标光标
	 */
	private void updateCursor(MouseEvent e) {
		// The event is fired before any cursor work, whether or not an editor exists.
		fireEvent(new ChartEvent(this, 8));
		IShapeMediator editor = appContext.getShapeMediator();
		if (editor != null && !active) {
		// 当无活动对象时,更改鼠标的光标类型
			ShapeView view = editor.getView();
			if(view!= null){
				ShapeCursor cursor = ((ShapeEditView)view).getEditor().getShapeCursor();
				cursor.setSolidObject(solidObject);
				if(!isDrawingLayer())
					cursor.updateHandle((ISolidObject) chartEdit.getSolidObject(), 13, e.getPoint());
				// A pending cursor type in activeIndex is applied once and then cleared.
				if(activeIndex !=-1){
					cursor.setCursorType(activeIndex);
					activeIndex = -1;
				}
				if(editMode == 0){
					int pos = cursor.getCursorType();
					// Cursor types 0 to 7 count as resize handles, so dragging2 is turned on only
					// for them.
					dragging2 = (pos >= 0 && pos < 8);
					if(appContext.getDocumentManager().getInt(926) != 1) {
						if(appContext.getAttribute("mainChartEditor") != null) {
							AppContext2 control = editor.getMainControl();
							if(control != null) {
								// Flag 0x4000 on the current main control causes this control's
								// context to take over as main control.
								if((control.flags & 0x4000) != 0)
									editor.setMainControl(appContext);
							}
						}
						if(cursor!= null){
							// Cursor type 14 applies when the pointer is over the owner bounds or
							// over either axis handle; axis bounds are tested in plot-relative
							// coordinates.
							if(this.getOwner() != null && this.getAuxHandles() != null 
									&& this.getOwner().getBounds().contains(e.getPoint())
									|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),
											e.getPoint().y - this.getAuxHandles().getHeight2())
									|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),
											e.getPoint().y - this.getAuxHandles().getHeight2())){
								cursor.setCursorType(14);
								this.setCursor(cursor.getCursor(editor, false, false));
							}
							else 
								this.setCursor(cursor.getCursor(editor, false, false));
						} else this.setCursor(cursor.getCursor(editor, false, false));
					}
				}
				else {
					if(cursor!= null){
						if(this.getOwner() != null && this.getAuxHandles() != null 
								&& this.getOwner().getBounds().contains(e.getPoint())
								|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),
										e.getPoint().y - this.getAuxHandles().getHeight2())
								|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),
										e.getPoint().y - this.getAuxHandles().getHeight2())){
							cursor.setCursorType(14);
							this.setCursor(cursor.getCursor(editor, false, false));
						}
						else 
							this.setCursor(Cursor.getDefaultCursor());
					} else this.setCursor(Cursor.getDefaultCursor());
					dragging2 = false;
				}
			} 
		}
		if(editMode != 0)
			 ChartAccess.updateHandleCursor(e.getPoint(), this);
		ArrayList handlerList = auxHandles.getRenderers();
		// While dragging2 is set, renderer selection and cursor are left as they are.
		if (handlerList != null && !dragging2) {
			for (Iterator iterator = handlerList.iterator(); iterator.hasNext();) {
				AbstractCellRenderer handler = (AbstractCellRenderer) iterator.next();
				// Pinned renderers keep their selection; all others are deselected as the pointer
				// moves.
				if (!handler.isPinned()) {
					handler.setSelected(false);
					changed = false;
				}
				if(editor != null){
					ShapeView view = editor.getView();
					if(view != null && ((ShapeEditView) view).getEditor()!= null){
						ShapeCursor cursor = ((ShapeEditView) view).getEditor().getShapeCursor();
						if(cursor != null){
							if (this.getOwner() != null && this.getAuxHandles() != null && this.getOwner().getBounds().contains(e.getPoint())
									|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),e.getPoint().y - this.getAuxHandles().getHeight2())
									|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getWidth3(),e.getPoint().y - this.getAuxHandles().getHeight2())){
								cursor.setCursorType(14);
								this.setCursor(cursor.getCursor(editor, false, false));
							}
							else setCursor(Cursor.getDefaultCursor());
						}
					}
				}
				else if(editor == null && !dragging2)
					setCursor(Cursor.getDefaultCursor());
				// Stops at the first renderer that claims the cursor, so later renderers are not
				// processed.
				if (handler.isCursorTarget())
					return;
			}
		} 
	}

	public int getStyleFlags2() {
		return CommonKit.read(
				document, chartIndex, 196608, 16606) & 0xFFFFFFFF;
	}

	@Override
	public int getOriginX() {
		// Attribute 16209 packs the chart type in the high 16 bits and the subtype in the low 16
		// bits; getOriginY reads the low half.
		return CommonKit.read(document, chartIndex, 196608, 16209) >> 16 & 0x0000FFFF;
	}

	public int getSeriesType(int seriesIndex) {
		// Series attribute layout is the same: type in the high half and subtype in the low half,
		// with an arithmetic shift.
		return CommonKit.getSeriesAttribute(document, chartIndex, seriesIndex) >> 16;
	}

	public int getSeriesSubtype(int seriesIndex) {
		return CommonKit.getSeriesAttribute(document, chartIndex, seriesIndex) & 0x0000FFFF;
	}

	public boolean isStackedSeries(int seriesIndex) {
		int type = getSeriesType(seriesIndex);
		return type == 4 ||
				type == 8;
	}

	public boolean isPieLike() {
		// Only the first series index is checked; with no series the result is false.
		int[] seriesIndexToLongIndexType = ChartUtil.getVisibleIds(document, chartIndex, 0);
		if(seriesIndexToLongIndexType != null && seriesIndexToLongIndexType.length != 0) {
			int type = CommonKit.getSeriesAttribute(document, chartIndex, seriesIndexToLongIndexType[0]) >> 16;
			return type == 3 || type == 6;
		} return false;
	}

	@Override
	public int getOriginY() {
		return CommonKit.read(document, chartIndex, 196608, 16209) & 0x0000FFFF;
	}

	public boolean isBarLike() {
		int type = getOriginX();
		return type == 3 || type == 6 || type == 7;
	}

	public boolean hasNoData() {
		return ChartUtil.isEmptyChart(document, chartIndex);
	}

	public boolean isNumericAxis() {
		int type = getOriginX();
		int subtype = getOriginY();
		return (type < 3 || type == 5) &&
				(subtype == 2 || subtype == 5);
	}

	public boolean isBaseType() {
		int type = getOriginX();
		return type == 0 || type == 1;
	}

	public boolean isSplitBarA() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return chartType == 9 && (chartSubType== 0 || chartSubType == 2);
	}

	public boolean isSplitBarB() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return chartType == 9 && (chartSubType== 1 || chartSubType == 3);
	}

	public boolean isPieChart() {
		return getOriginX() == 9;
	}

	public boolean isRingType() {
		int type = getOriginX();
		return type == 4 || type == 8 ;
	}

	public boolean isBubbleType() {
		return getOriginX() == 7;
	}

	public boolean isComboType() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType == 2 && (chartSubType == 0 || chartSubType == 3)) ||
				chartType == 4 || (chartType == 9 && chartSubType < 2);
	}

	public boolean isInvertedOrder() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType < 3 && chartSubType != 0 && chartSubType != 3) ||
				(chartType == 5 && chartSubType != 0);
	}

	public boolean isInvertedValue() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType < 3 && chartSubType != 0 && chartSubType != 3) ||
				(chartType == 5 && chartSubType != 0);
	}

	public boolean isCircularType() {
		int chartType = getOriginX();
		return chartType == 0 || chartType == 1 || 
			(chartType == 9 && (getOriginY() == 2 || getOriginY() == 3));
	}

	public int getRawChartType() {
		return CommonKit.read(document, chartIndex, 196608, 16209);
	}

	@Override
	public boolean isReadOnly() {
		return ChartUtil.isProtected(document, chartIndex);
	}

	public int getExtraFlags() {
		return CommonKit.read(document, chartIndex, 196608, -197);
	}

	@Override
	public void paintComponent(Graphics g) {
		// Nothing is painted in view mode 1 when the parent is a DocumentPane.
		if(!(appContext.getViewMode() == 1 && getParent() instanceof DocumentPane)){
			Rectangle rect = g.getClipBounds();
			if(getParent() instanceof SheetView && active){
				// When an active chart sits in a SheetView, the clip is cut back so painting does
				// not spill past the display range at the parent's right and bottom edges.
				int displayRange = (Integer)((SheetView)getParent()).invoke(50, (Integer)((SheetView)getParent()).invoke(12, null));
				int maxW = getParent().getWidth()- displayRange;
				int maxH = getParent().getHeight() - displayRange;
				Rectangle elementRect = getBounds();
				rect.width = (elementRect.x + elementRect.width > maxW)?maxW:rect.width;
				rect.height = (elementRect.y + elementRect.height > maxH)?maxH:rect.height;
				g.setClip(rect);
			}
			ShapeView view = (ShapeView) getEditorComponent();
			if(view != null) {
				boolean dragState= view.isDndDragging() || view.isDraging();
				// The chart is skipped while the shape view is dragging, and the canvas is still
				// told the drag state.
				if(!dragState)
					paintChart(g, ShapeUtils.isPreview((Graphics2D) g), pageCount);
				cellEditor.setDragState(dragState);
			}else paintChart(g, ShapeUtils.isPreview((Graphics2D) g), pageCount);
		}
	}

	/**
	 * 图表负责绘制自己
	 * @param g
	 * @param isPreview
	 * @param pagecount 
	 */
	public void paintChart(Graphics g, boolean isPreview, int pagecount) { 
		paintScaled(g, isPreview, pagecount, true, getScale(), getRotationAngle());
	}

    /**
	 * 通过缩放因数画ChartView 当前尺寸
	 * @param g Graphics
	 * @param pageIndex boolean 
	 * @param viewMode int 
	 * @param highRes boolean 
	 * @param scaleX float 
	 * @param scaleY float  
	 */
    public void paintScaled(Graphics g, boolean pageIndex, int viewMode, boolean highRes, float scaleX, float scaleY) {
		boolean existFlag = false;
        
		if(g == null){
			return;
		}
       
        if (document != null) {
            Object[] row = null;
            try{
                row = document.getRow(chartIndex);
            }catch(Exception e){
                row = null;
            }
            if (row != null) {
                if (row[0] instanceof FlagsAttr) {
                    existFlag = true;                
                }
            }
        }
        // Painting happens only when the document row at chartIndex starts with a FlagsAttr. Any
        // exception while reading the row is treated as no row.
        if(existFlag == false){
            return;
        }
		
		// 设置打印模式
		if (cellEditor != null) {
			if (pageIndex){
				cellEditor.setPrintMode(true);
			}else{
				cellEditor.setPrintMode(false);
			}
		}
		
		// resetFlags is paired with restoreFlags on every path that paints. The too-small path
		// returns before restoreFlags is called.
		resetFlags();
		Graphics2D g2d = (Graphics2D) g;
		// 保存渲染提示的值
		Object origAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// 调整渲染提示
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// 保存描边
		Stroke origStroke = g2d.getStroke();
		
		int viewWidth = (int) (getWidthPixels() * scaleX);
		int viewHeight = (int) (getHeightPixels() * scaleY);
		Shape oldClip = g.getClip();
		boolean clipChanged = false;
		// 裁剪区域比图表略窄时扩展到整个图表
		if (g.getClipBounds() != null && g.getClipBounds().width < viewWidth) {
			// Widths 313 and 314 are matched as fixed values alongside one pixel short of the
			// scaled chart width. The clip is widened to the full chart only when the view type is
			// 2.
			if ((g.getClipBounds().width == viewWidth-1) || g.getClipBounds().width == 313 || g.getClipBounds().width == 314){
				if(appContext.getViewType() == 2){
					clipChanged = true;
					g.setClip(0, 0, viewWidth, viewHeight);
				}
			}
		}

		// 显示图表
		if (getHeightPixels() > 2 && getWidthPixels() > 2) {
			if (OfdExporter.isOfdGraphics(g2d)) {
				autoLayoutX = true;
				drawingSuspended = true;
				if(chartEdit != null && chartEdit.isEditing()){
					chartEdit.setRepaintEnabled(false);
				}
			}
			// 使用离屏图像缓冲绘制
			if (drawingSuspended || (!SheetFormulaUtil.isPrinting() && !pageIndex && viewWidth <= 1024 && viewHeight <= 1024 && isLargeDataset() && !isReady())) {				
				// The image is rebuilt when it is missing, when caching is enabled, or when
				// autoLayoutX forces a relayout. Otherwise the previously painted image is reused
				// unchanged.
				if (offscreenImage == null || cacheEnabled || autoLayoutX) {
					if (OfdExporter.isOfdGraphics(g2d)) {
						// OFD output gets a transparent ARGB image one pixel larger than the view
						// on each side. No white background is filled for it, so the page shows
						// through.
						offscreenImage = new BufferedImage(viewWidth + 1, viewHeight + 1,
								BufferedImage.TYPE_INT_ARGB);
					} else {
						offscreenImage = createOffscreenImage(viewWidth, viewHeight);
					}
					Graphics og = offscreenImage.getGraphics();
					if (ShapeUtil.hasDocument(document)){
						if(!OfdExporter.isOfdGraphics(g2d)){
							og.setColor(Color.WHITE);
							// The fill covers viewWidth+1 by viewHeight+1, matching the extra row
							// and column that the OFD-sized image allocates.
							og.fillRect(0, 0, viewWidth + 1, viewHeight + 1);
						}
					}
					paintContent(og, viewWidth, viewHeight, pageIndex, viewMode, highRes, scaleX, scaleY);
					og.dispose();
				}
				// Selection decorations are painted directly on top of the cached image, so they
				// never become part of the cache.
				g2d.drawImage(offscreenImage, 0, 0, null);
				if (!pageIndex && !ShapeUtil.isHiddenVisible() && !ShapeUtil.isSessionActive()) {
					paintChartSelection(g);
				}
				paintSelection(g, viewMode, pageIndex);
				// This branch returns early, so it must restore the hints, stroke, flags and clip
				// itself, just as the tail of the method does.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
				g2d.setStroke(origStroke);
				restoreFlags();
				if(OfdExporter.isOfdGraphics(g2d)){
					// OFD export forces a fresh render each time. Clearing the image and the
					// suspend flag stops the export image from being reused for the screen.
					drawingSuspended = false;
					offscreenImage = null;
				}
				if (clipChanged) {
					g.setClip(oldClip);
				}
				return;
			}
			paintContent(g, viewWidth, viewHeight, pageIndex, viewMode, highRes, scaleX, scaleY);
			if (!pageIndex && !ShapeUtil.isHiddenVisible() && !ShapeUtil.isSessionActive()) {
				IShapeMediator shapeMediator = appContext.getShapeMediator();
				// 按所选对象的可见区域裁剪
				if(appContext != null && shapeMediator != null){
					ISolidObject[] selectSet = shapeMediator.getSelectedObjects();
					// The clip is narrowed only when exactly one object is selected, its object
					// type is 3 and its layout type is 6.
					if(selectSet != null && selectSet.length == 1 && selectSet[0] != null
							&& selectSet[0].getObjectType() == 3
							&& selectSet[0].getLayoutType() == 6){
						TextEditor textEdit = EditorHelper.getActiveEditor(appContext);
						if(textEdit != null){
							DocumentModel docModel = (DocumentModel)textEdit.getDocument();
							if(docModel != null){
								if(chartEdit == null){
									chartEdit = (ChartObject) selectSet[0].getDataByPointer();
								}
								// The position ID is resolved through the document's position map
								// before it is used to pick the region type.
								long pos = ((ISolidObject) chartEdit.getSolidObject()).getPositionID();
								pos = docModel.getLayoutCache().resolve(pos);
								float scale = textEdit.getZoom();
								Rectangle2D bounds = (Rectangle2D)ShapeUtils.getViewBounds(textEdit, selectSet[0],
										shapeMediator.getViewPortSize());
								// The visible size is the view bounds divided by the zoom, minus
								// the object's own offset, then scaled back by the zoom. For
								// example, bounds 500 wide at zoom 2.0 with x = 40 gives 210, and
								// a clip width of 420.
								float width = (float)(bounds.getWidth()/scale - selectSet[0].getX(false));
								float height = (float)(bounds.getHeight()/scale - selectSet[0].getY(false));
								// For position type 5, the x of the containing region is also
								// subtracted from the width.
								if(EditorHelper.getStyleIndex(pos) == 5){
									width -= BorderUtil.getRegionBounds(docModel, pos).getX();
								}										
								g.setClip(0, 0, (int)(width*scale), (int)(height*scale));
							}
						}
					}					
				}
				paintChartSelection(g);
			}
			paintSelection(g, viewMode, pageIndex);
		} else {
			// too small to paint
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
			((Graphics2D) g).setStroke(origStroke);
			if (clipChanged) {
				g.setClip(oldClip);
			}
			return;
		}

		// 恢复图形环境
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
		((Graphics2D) g).setStroke(origStroke);
		restoreFlags();

		if (clipChanged) {
			g.setClip(oldClip);
		}

	}

    /**
     * 绘制选中的chart
     * @param g Graphics
     * @param viewMode int
     * @param pageIndex boolean
     */
    private void paintSelection(Graphics g, int viewMode, boolean pageIndex) {
    	ChartControl tool = null;
    	// autoLayoutY makes the object-group binding run once. It is cleared after a successful
    	// bind. An empty or missing group returns early and leaves it set, so binding is retried
    	// on the next paint.
    	if(autoLayoutY){
    		// In linked-preview or compact mode the objects come from linkedPanel's document, not
    		// this one, and the edit controller's source is switched to that panel.
    		if((linkedPreview|| compact) && linkedPanel != null){
	    		tool = linkedPanel;
				DoorData data = tool.document;
				
				ObjectGroup evtMgr = CommonKit.getObjectGroup(data,
						tool.chartIndex);
				if(evtMgr == null || evtMgr != null && evtMgr.getItems() != null && evtMgr.getItems().length == 0){
					if(chartEdit!=null && chartEdit.isAutoScroll()){
						axisModel.deSelectAll();
						chartEdit.setAutoScroll(false);
					}
					return;
				}

				editController.setSourceControl(tool);
				editController.setObjectGroup(evtMgr);
	    	}else{
				tool = this;
				DoorData data = document;

				ObjectGroup evtMgr = CommonKit.getObjectGroup(data,	this.chartIndex);
				if(evtMgr == null || evtMgr != null && evtMgr.getItems() != null && evtMgr.getItems().length == 0){
					if(chartEdit!=null && chartEdit.isAutoScroll()){
						axisModel.deSelectAll();
						chartEdit.setAutoScroll(false);
					}
					return;
				}

				editController.setObjectGroup(evtMgr);
	    	}
    		autoLayoutY = false;
    	}

    	// A pending auto-scroll clears the selection on every child shape of the selected chart,
    	// then on the axis model, and ends the auto-scroll. This happens once per request.
    	if(chartEdit!=null && chartEdit.isAutoScroll()){
    		ISolidObject[] objs = axisModel.getSelectedObjects();
    		if(objs != null && objs !=null && objs.length == 1 && objs[0] != null && objs[0].getObjectType() == 3){
    			if(objs[0].getDataByPointer() instanceof ChartObject){
    				ChartObject chartObj = (ChartObject) objs[0].getDataByPointer();
    				ISolidObject[] arr = CommonKit.getSolidObjects(chartObj.getCurrentShape(), chartObj.getObjectPointer());
    				if(arr!=null){
    					for(int i=0,len=arr.length;i<len;i++){
    						if(arr[i]!=null && appContext.getMediatorHub()!=null){
    							arr[i].setSelected((ShapeView) appContext.getMediatorHub().invoke(22, null), false);
    						}
    					}
    				}
    			}
    		}

    		axisModel.deSelectAll();
    		chartEdit.setAutoScroll(false);
    	}
    	
        int p_size_ = 0;
        if (document != null) {
            SpreadsheetView p_node_ = document.getBinder().getActiveSheet();
            if (p_node_ != null && p_node_.getObjectLayer() != null) {
                p_size_ = p_node_.getObjectLayer().getSelectionCount(p_node_.getActiveIndex());
                ObjectMediatorHub[] _multi = p_node_.getObjectLayer().getMediatorHubs();
                // When the layer has more than one mediator hub, the selection count is forced to
                // 1 so the objects are always painted.
                if(_multi != null && _multi.length>1){
                    p_size_ = 1;
                }
            }
        }
		if (cellEditor != null && (chartEdit!=null && (!chartEdit.isEditing() || ShapeUtil.isHiddenVisible() || !chartEdit.isActivated() || p_size_>0) || compact) || ObjectRenderUtil.forceRender) {
    		// the objects may require printMode rendering
			cellEditor.setPrintMode(pageIndex);
			cellEditor.setViewMode(viewMode);
			// 打印、嵌入绘制或绘图会话时不画句柄
			if (pageIndex || batchMode || compact || appContext.getMediatorHub()==null||appContext.getDrawingSession().isActive()|| chartEdit!=null&&chartEdit.isLocked())
				cellEditor.setHandlesVisible(false);

			ObjectMediatorHub _m = appContext.getMediatorHub();
    		boolean restoreHandles = true;
			// Handles are hidden when there is no mediator hub, or when this control is active but
			// is not the hub's lookup(26) entry. In those cases they are also not turned back on
			// at the end.
			if (_m==null || (active && _m.invoke(26,null)!=this)){
				restoreHandles = false;
				cellEditor.setHandlesVisible(false);
			}
    		boolean aspectLocked=false, drawTextBoxFlag=false;
    		ChartControl chartControl = null;
    		float restorePrintScale = 1, scale;
        	// document.setSelected(true) is always undone in the finally block, even if painting
        	// throws.
        	try{
        		document.setSelected(true);
        		boolean flag = AttrOps.isLinkedPainting();
				if(batchMode){
    				// 设置图表子编辑器对象和画它
    				EditController editController = ChartHelper.getLinkedChartData((ISolidObject) chartEdit.getSolidObject());
    				if (editController!=null) {
            			AttrOps.setLinkedPainting(true);
            			chartControl = (ChartControl) editController.getTool();
    					// A linked control with zero area is first sized from its solid object so
    					// that its bounds can be mapped.
    					if(chartControl.getWidthPixels()*chartControl.getHeightPixels() == 0){
    						if(editController.getSolidObject()!=null){
    							ISolidObject sobj = (ISolidObject) editController.getSolidObject();
        						chartControl.setBounds((int)sobj.getX(), (int)sobj.getY(), (int)sobj.getWidth(), (int)sobj.getHeight());
        						chartControl.pack();
    						}
    					}
    					restorePrintScale = chartControl.getZoomScale();
    					ISolidObject[] sobjs = CommonKit.getSolidObjects(chartControl.document, chartControl.chartIndex);
						ISolidObject sobj;
						SolidContentInterface solidContent;
						if(sobjs != null){
							for(int i=0,len = sobjs.length;i<len;i++){
								sobj = sobjs[i];
								solidContent = sobj.getDataByPointer();
								// Inside the batchMode branch this test is always false, so
								// JalsaLio is not rescaled here. Only barcodes are suspended.
								if(batchMode == false && solidContent != null && solidContent.getContentType() == 7){
									JalsaLioData smac = (JalsaLioData)solidContent;
									scale = smac.getScale();
									// JalsaLio is first divided by the linked control's zoom and
									// then multiplied by the target scale. The restore step below
									// applies the inverse in reverse order.
									smac.rescale(scale, (float)(1.0f/restorePrintScale));
									scale = smac.getScale();
									smac.rescale(scale, (float)printScale);
								}
								if(solidContent != null && solidContent.getContentType() == 24){
									BarcodeData codeData = (BarcodeData)solidContent;
									codeData.setSuspended(true);
								}
							}
							// When prepareObjects reports an aspect lock, the full-size alt
							// rectangles are mapped instead of the content bounds.
							aspectLocked = ChartAccess.isOutsideView(sobjs, chartControl);
						}
						
	    				Rectangle rect = chartControl.getAuxHandles().getPlotBounds();
	    				if(boundsA == null){
	    					boundsA = new Rectangle();
	    				}
	    				if(aspectLocked){
	    					if(altBoundsA == null){
	    						altBoundsA = new Rectangle();
	    					}
	    					altBoundsA.setBounds(0, 0, chartControl.getWidthPixels(), chartControl.getHeightPixels());
	    				}
	    				int[] linedObjIds = ChartUtil.getLinkedObjectIds(document, chartIndex);
	    				if(linedObjIds != null && linedObjIds.length > 0){
	    					boundsA.setBounds((int) (rect.getX() + chartControl.getAuxHandles().getWidth3()),
	    							(int) (rect.getY() + chartControl.getAuxHandles().getHeight2()),
		    					(int) rect.getWidth(), (int) rect.getHeight());
		    				// Content bounds with zero area fall back to the whole control, so the
		    				// mapping never targets an empty rectangle.
		    				if(boundsA.getWidth() * boundsA.getHeight() == 0){
		    					boundsA.setBounds(0, 0, 
		    							chartControl.getWidthPixels(), chartControl.getHeightPixels());
		    				}		    				
	    				}else{
	    					boundsA.setBounds(0, 0, chartControl.getWidthPixels(), chartControl.getHeightPixels());
	    				}

	    				rect = auxHandles.getPlotBounds();
	    				if(boundsB == null){
	    					boundsB = new Rectangle();
	    				}
	    				if(aspectLocked){
	    					if(altBoundsB == null){
	    						altBoundsB = new Rectangle();
	    					}
	    					altBoundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
	    				}
	    				if(linedObjIds != null && linedObjIds.length > 0){
	    					boundsB.setBounds((int) (rect.getX() + auxHandles.getWidth3()),
	    							(int) (rect.getY() + auxHandles.getHeight2()),
	        					(int) rect.getWidth(), (int) rect.getHeight());
		    				if(boundsB.getWidth() * boundsB.getHeight() == 0){
		    					boundsB.setBounds(0, 0, 
		    							getWidthPixels(), getHeightPixels());
		    				}		    				
	    				}else{
	    					boundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
	    				}
	    				if(aspectLocked){
		    				ChartAccess.scaleObjectsToRect(chartControl, altBoundsA, altBoundsB);
	    				}else{
	    				    ChartAccess.scaleObjectsToRect(chartControl, boundsA, boundsB);
	    				}
	    				
	    				drawTextBoxFlag = true;
    				}
    			}
    			if((linkedPreview|| compact) && linkedPanel != null){
            			AttrOps.setLinkedPainting(true);
    					chartControl = this.linkedPanel;
    					restorePrintScale = chartControl.getZoomScale();
    					ISolidObject[] sobjs = CommonKit.getSolidObjects(linkedPanel.document,
    							linkedPanel.chartIndex);
    					ISolidObject sobj;
    					SolidContentInterface solidContent;
    					if(sobjs != null){
    					    if (batchMode == false) {
    							for(int i=0,len = sobjs.length;i<len;i++){
    								sobj = sobjs[i];
    								solidContent = sobj.getDataByPointer();
    								if(solidContent != null && solidContent.getContentType() == 7){
    									JalsaLioData smac = (JalsaLioData)solidContent;
    									scale = smac.getScale();
    									smac.rescale(scale, (float)(1.0f/restorePrintScale));
            							if(linkedPreview){
            								scale = smac.getScale();
            								smac.rescale(scale, (float)printScale);
            							}else{
            								scale = smac.getScale();
            								// Compact mode scales by 0.78125, and the restore step
            								// scales by 1.28. Their product is 1.0, so the two
            								// cancel out.
            								smac.rescale(scale, (float)0.78125);
            							}
    								}
    							}
    					    }
    						aspectLocked = ChartAccess.isOutsideView(sobjs, linkedPanel);
    					}
    	    				Rectangle rect = linkedPanel.getAuxHandles().getPlotBounds();
    	    				if(boundsA == null){
    	    					boundsA = new Rectangle();
    	    				}
    	    				if(aspectLocked){
    	    					if(altBoundsA == null){
    	    						altBoundsA = new Rectangle();
    	    					}
    	    					altBoundsA.setBounds(0, 0, linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    	    				}
    	    				int[] linedObjIds = ChartUtil.getLinkedObjectIds(document, chartIndex);
    	    				if(linedObjIds != null && linedObjIds.length > 0){
    	    					boundsA.setBounds((int) (rect.getX() + linkedPanel.getAuxHandles().getWidth3()),
    	    							(int) (rect.getY() + linkedPanel.getAuxHandles().getHeight2()),
    		    					(int) rect.getWidth(), (int) rect.getHeight());
    		    				if(boundsA.getWidth() * boundsA.getHeight() == 0){
    		    					boundsA.setBounds(0, 0, 
    		    							linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    		    				}		    				
    	    				}else{
    	    					boundsA.setBounds(0, 0, linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    	    				}

    	    				rect = auxHandles.getPlotBounds();
    	    				if(boundsB == null){
    	    					boundsB = new Rectangle();
    	    				}
    	    				if(aspectLocked){
    	    					if(altBoundsB == null){
    	    						altBoundsB = new Rectangle();
    	    					}
    	    					altBoundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
    	    				}
    	    				if(linedObjIds != null && linedObjIds.length > 0){
    	    					boundsB.setBounds((int) (rect.getX() + auxHandles.getWidth3()),
    	    							(int) (rect.getY() + auxHandles.getHeight2()),
    	        					(int) rect.getWidth(), (int) rect.getHeight());
    		    				if(boundsB.getWidth() * boundsB.getHeight() == 0){
    		    					boundsB.setBounds(0, 0, 
    		    							getWidthPixels(), getHeightPixels());
    		    				}		    				
    	    				}else{
    	    					boundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
    	    				}
    	    				if(aspectLocked){
    		    				ChartAccess.scaleObjectsToRect(chartControl, altBoundsA, altBoundsB);
    	    				}else{
    	    				    ChartAccess.scaleObjectsToRect(chartControl, boundsA, boundsB);
    	    				}
    	    				
    	    				drawTextBoxFlag = true;
    	    	}
           	if(pageIndex){
    		cellEditor.setPrintMode(true);
			}else{
				cellEditor.setPrintMode(false);                 
			}
    		if (batchMode) {
    			cellEditor.setEmbedded(true);
    		}
			cellEditor.paintComponent(g);
	    	cellEditor.setEmbedded(false);
    		// Every temporary change is undone in reverse here: JalsaLio scale, barcode
    		// suspension, the bounds mapping from B back to A, and the linked-painting flag.
    		if(drawTextBoxFlag){
    			// 恢复被临时缩放的对象和区域
    			ISolidObject sobj;
    			SolidContentInterface solidContent;
    			ISolidObject[] sobjs = CommonKit.getSolidObjects(chartControl.document, chartControl.chartIndex);
				if(sobjs != null){
    			
					for(int i=0,len = sobjs.length;i<len;i++){
						sobj = sobjs[i];
						solidContent = sobj.getDataByPointer();
					    if (batchMode == false) {
    						if(solidContent != null && solidContent.getContentType() == 7){
    							JalsaLioData smac = (JalsaLioData)solidContent;
    							scale = smac.getScale();
    							// The restore multiplies by the saved zoom and then divides by
    							// printScale, or by the compact factor, which is the inverse of
    							// the forward step.
    							smac.rescale(scale, (float)restorePrintScale);
    							if(compact){
    								scale = smac.getScale();
                                    smac.rescale(scale, (float)1.28);
    							}else{
    								scale = smac.getScale();
    								smac.rescale(scale, (float)(1.0f/printScale));
    							}
    						}
					    }
						if(solidContent != null && solidContent.getContentType() == 24){
							BarcodeData codeData = (BarcodeData)solidContent;
							codeData.setSuspended(false);
						}
					}
				}
    			if(aspectLocked){
    				ChartAccess.scaleObjectsToRect(chartControl, altBoundsB, altBoundsA);
    			}else{
    			    ChartAccess.scaleObjectsToRect(chartControl, boundsB, boundsA);
    			}
                AttrOps.setLinkedPainting(flag);
    		}

        	}finally{
    			document.setSelected(false);
    		}
			// Printing, view mode and handle visibility are reset after every paint, so the next
			// ordinary screen paint starts from defaults.
			cellEditor.setPrintMode(false);
			cellEditor.setViewMode(0);
    		if (restoreHandles){
    			cellEditor.setHandlesVisible(true);
    		}
		}
    }

	private void paintContent(Graphics g, int width, int height, boolean isPrinting, int fontHintMode, boolean isWrap,
			float scaleX, float scaleY) {
		Shape savedClip = g.getClip();
		Graphics2D g2d = (Graphics2D) g;
		Stroke savedStroke = g2d.getStroke();
		float DPI = 1.0F;
		boolean useDPI = false;
		AttrTable table = this.document.getBinder().getAttrTable();
		// When printing on any OS other than 1, DPI becomes 72 divided by the horizontal editor
		// resolution. At a resolution of 300 that gives 0.24, so a later scale(1/DPI) enlarges
		// drawing about 4.17 times. Every scale(1/DPI) below is paired with a scale(DPI) that
		// undoes it.
		if (isPrinting && UIConstants.OS != 1) {
			DPI = 72.0F / EditorHelper.resolution[0];
			useDPI = true;
		}

		// Font hint mode 2 is treated exactly like mode 1 for everything painted below.
		if (fontHintMode == 2) {
			fontHintMode = 1;
		}

		float scX = scaleX;
		float scY = scaleY;
		if (CommonKit.read(this.document, this.chartIndex, 196608, 16432) >= 0) {
			CommonKit.setAttribute(this.document, this.chartIndex, 196608, 16431, 1);
		}

		if (CommonKit.isBitSet(CommonKit.read(this.document, this.chartIndex, 196608, -199), 1)) {
			// The shadow width follows the vertical scale but never drops below 1 pixel. For
			// example, a scaleY of 0.25 gives 0, which is raised to 1.
			int shadowWidth = (int) (3 * scaleY);
			if (shadowWidth < 1) {
				shadowWidth = 1;
			}

			if (CommonKit.isBitSet(CommonKit.read(this.document, this.chartIndex, 196608, -199), 2)) {
				// The 26 is divided by DPI only when the DPI correction is active, so it keeps the
				// same size on the printed page.
				ChartColors.drawShadow(this.document, g, 0, 0, width, height, useDPI ? (int) (26.0F / DPI) : 26, 2,
						shadowWidth, fontHintMode);
			} else {
				ChartColors.drawShadow(this.document, g, 0, 0, width, height, -1, 2, shadowWidth, fontHintMode);
			}
		}

		if ((CommonKit.read(this.document, this.chartIndex, 196608, -199) >> 2 & 1) == 1) {
			if (useDPI) {
				// From here until the matching scale(DPI), the canvas is enlarged. The scX and scY
				// factors shrink by DPI to compensate, so the rectangle keeps its device size.
				g2d.scale(1.0F / DPI, 1.0F / DPI);
				scX = scaleX * DPI;
				scY = scaleY * DPI;
			}

			ChartColors.roundRect.setRoundRect(0.0, 0.0, (int) ((float) this.getWidthPixels() * scX),
					(int) ((float) this.getHeightPixels() * scY), (double) (31.0F * scX), (double) (31.0F * scY));
			boolean shouldFill = true;
			boolean hasContent = true;
			Paint fillPaint = null;
			int idx = this.getRowCount();
			int fillIdx = CommonKit.getFillStyle(this.document, this.chartIndex);
			int fillId = CommonKit.getFillId(this.document, this.chartIndex);
			int fillPropId = CommonKit.read(this.document, 268435479, idx, -210);
			// A fill paint is built only when a fill id exists and the shared property at -210 is
			// below 1. Otherwise fillPaint stays null.
			if (fillId > 0 && fillPropId < 1) {
				fillPaint = BitFields.createPaint(fillId, 0, new Rectangle(0, 0,
						(int) ((float) this.getWidthPixels() * scX), (int) ((float) this.getHeightPixels() * scY)));
				if (ShapeUtil.hasDocument(this.document) && fillPaint instanceof Color) {
					// When a document is present, a solid pure white fill counts as having no
					// content, so nothing is filled.
					hasContent = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}

				if (this.background != null && fillPaint instanceof Color && ShapeUtil.hasDocument(this.document)) {
					shouldFill = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}
			}

			// A fill style combined with a background palette suppresses the area fill even when a
			// fill paint was built.
			if (fillIdx >= 0 && fillPropId < 1 && idx != -1 && this.background != null) {
				shouldFill = false;
			}

			if (shouldFill && hasContent) {
				ChartColors.fillShape(this.document, -1, this.getRowCount(), g, ChartColors.roundRect, 0, -1, -1,
						-1, fillPaint, null, isPrinting, fontHintMode, false, this.active, -1, null);
			}

			if (useDPI) {
				g2d.scale(DPI, DPI);
			}

			short[] textStops = table.getAttrs(268435487, this.getTickCount());
			// The border is still considered when the fill is skipped, provided the tick
			// attributes carry -151.
			boolean showBorder = shouldFill || StyleUtil.hasKey(textStops, -151);

			if (isWrap && showBorder) {
				boolean printNo = ChartColors.needsScaling(this.document, this.getTickCount(), useDPI);
				float sx = scaleX;
				float sy = scaleY;
				if (printNo) {
					g2d.scale(1.0F / DPI, 1.0F / DPI);
					sx = scaleX * DPI;
					sy = scaleY * DPI;
				}

				int justify = 1;
				int tickId = this.getTickCount();
				Color wm = null;
				int borderPropId = CommonKit.read(this.document, 268435487, tickId, -155);
				// A border colour is chosen only when the shared property at -155 is below 1.
				// Otherwise justify stays 1 and drawBorder runs with a null colour.
				if (borderPropId < 1) {
					if (ShapeUtil.hasDocument(this.document)) {
						justify = 0;
					}

					if (fillId > 0) {
						wm = BitFields.getColor(fillId, 0);
					} else if (CommonKit.getFillStyle(this.document, this.chartIndex) >= 0) {
						wm = ColorUtil.getColor(158, 158, 158);
					} else {
						wm = Color.black;
					}

					if (wm == null) {
						justify = 0;
					}
				}

				if (justify != 0) {
					// The antialiasing hint is saved here and restored right after drawing, so
					// later painting is not affected.
					Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					if ((g instanceof FontConfig && ((FontConfig) g).getTarget() instanceof ExportGraphics
							|| g instanceof ExportGraphics) && UIConstants.OS == 0) {
						ChartColors.drawBorder(this.document, -1, this.getTickCount(), g, 0, 0,
								(int) ((float) this.getWidthPixels() * sx), (int) ((float) this.getHeightPixels() * sy),
								!printNo ? (int) (26.0F / DPI) : 26, -1.0F, -1, wm, -1, 2, 0, isPrinting, fontHintMode,
								sx);
					} else {
						ChartColors.drawBorder(this.document, -1, this.getTickCount(), g, 0, 0,
								(int) ((float) this.getWidthPixels() * sx), (int) ((float) this.getHeightPixels() * sy),
								!printNo ? (int) (26.0F * sx / DPI) : 26, -1.0F, -1, wm, -1, 2, 0, isPrinting,
								fontHintMode, sx);
					}

					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
				}

				if (printNo) {
					g2d.scale(DPI, DPI);
				}
			}
		} else {
			if (useDPI) {
				g2d.scale(1.0F / DPI, 1.0F / DPI);
				scX = scaleX * DPI;
				scY = scaleY * DPI;
			}

			boolean shouldFill = true;
			boolean hasContent = true;
			Paint fillPaint = null;
			int idx = this.getRowCount();
			int fillIdx = CommonKit.getFillStyle(this.document, this.chartIndex);
			int fillId = CommonKit.getFillId(this.document, this.chartIndex);
			int fillPropId = CommonKit.read(this.document, 268435479, idx, -210);
			if (fillId > 0 && fillPropId < 1) {
				fillPaint = BitFields.createPaint(fillId, 0, new Rectangle(0, 0,
						(int) ((float) this.getWidthPixels() * scX), (int) ((float) this.getHeightPixels() * scY)));
				if (ShapeUtil.hasDocument(this.document) && fillPaint instanceof Color) {
					hasContent = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}

				if (this.background != null && fillPaint instanceof Color && ShapeUtil.hasDocument(this.document)) {
					shouldFill = ((Color) fillPaint).getRed() != 255 || ((Color) fillPaint).getGreen() != 255
							|| ((Color) fillPaint).getBlue() != 255;
				}
			}

			if (fillIdx >= 0 && fillPropId < 1 && idx != -1 && this.background != null) {
				shouldFill = false;
			}

			if (shouldFill && hasContent) {
				// Export output without pixel alignment keeps the fractional size. Every other
				// target truncates to whole pixels, like the branch above.
				if ((g instanceof FontConfig && ((FontConfig) g).getTarget() instanceof ExportGraphics
						|| g instanceof ExportGraphics) && !ExportGraphics.isPixelAligned()) {
					ChartColors.roundRect.setRoundRect(0.0, 0.0, (double) ((float) this.getWidthPixels() * scX),
							(double) ((float) this.getHeightPixels() * scY), 0.0D, 0.0D);
				} else {
					ChartColors.roundRect.setRoundRect(0.0, 0.0, (int) ((float) this.getWidthPixels() * scX),
							(int) ((float) this.getHeightPixels() * scY), 0.0D, 0.0D);
				}

				int effectMode = ChartColors.getEffectMode(this);
				if (effectMode == 2) {
					Paint effectPaint = ChartColors.getEffectPaint(this.document, this.hasNoData() ? -12 : -4,
							this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1, -1, fillPaint, null, isPrinting,
							fontHintMode, false, false, -1, -1, -1, -1, null, null);
					if (effectPaint != null) {
						ShapeEffects shadow = new ShapeEffects();
						Object effectSource = null;
						ChartColors.applyEffects(this.appContext, this, shadow, fontHintMode, scaleX);
						ImageBuffer staticPic = shadow.createTexturedShadow(ChartColors.roundRect, effectPaint, scaleX,
								scaleY);
						if (staticPic != null) {
							g2d.drawImage(staticPic,
									(int) (staticPic.getClipLeft() - staticPic.getClipWidth() - staticPic.getScaleX()),
									(int) (staticPic.getClipTop() - staticPic.getClipHeight() - staticPic.getScaleY()),
									null);
						}
					}
				} else if (effectMode == 1 && this.active) {
					ShapeEffects shadow = new ShapeEffects();
					Object effectSource = null;
					ChartColors.applyEffects(this.appContext, this, shadow, fontHintMode, scaleX);
					ImageBuffer embossed;
					// When cacheEnabled is set, the embossed image is always rebuilt and stored.
					// Otherwise the stored image is reused, and it is built only if none exists
					// yet.
					if (this.cacheEnabled) {
						embossed = shadow.createEmbossedImage(ChartColors.roundRect, scaleX, scaleY, false);
						this.dataSource.setState(embossed);
					} else {
						embossed = this.dataSource.getState();
						if (embossed == null) {
							embossed = shadow.createEmbossedImage(ChartColors.roundRect, scaleX, scaleY, false);
							this.dataSource.setState(embossed);
						}
					}

					Shape saved = g.getClip();
					Rectangle compRect = ((JComponent) this.appContext.getView()).getBounds();
					// Each view property falls back to property 12 when it is absent. The results
					// are unboxed, so a null from both would throw.
					int ex = (Integer) this.appContext.getView().getProperty(50,
							(Integer) this.appContext.getView().getProperty(12, null));
					int dw = (Integer) this.appContext.getView().getProperty(32,
							(Integer) this.appContext.getView().getProperty(12, null));
					int dh = (Integer) this.appContext.getView().getProperty(31,
							(Integer) this.appContext.getView().getProperty(12, null));
					Rectangle r1 = this.getBounds();
					// These offsets move the clip into the view's coordinates, using the negated
					// position of this control.
					int offsetY = -r1.y;
					int offsetX = -r1.x;
					int maxWidth = dw + compRect.width - ex;
					int maxHeight = dh + compRect.height - ex;

					if (embossed != null) {
						int gx = (int) (embossed.getClipLeft() - embossed.getClipWidth() - embossed.getScaleX());
						int gy = (int) (embossed.getClipTop() - embossed.getClipHeight() - embossed.getScaleY());
						Graphics2D imageGraphics = (Graphics2D) embossed.getGraphics();
						int clipX = 0;
						int clipY = 0;
						int clipWidth = 0;
						int clipHeight = 0;
						// The left clip edge moves right only when the image offset points inward
						// and stays inside the view. Otherwise the clip starts at the control's
						// own origin.
						if (offsetX < saved.getBounds().getX() + gx && gx > 0 && saved.getBounds().getX() < gx
								|| gx < 0 && r1.x > -gx) {
							clipX = (int) Math.max(saved.getBounds().getX() + gx, offsetX);
						} else {
							clipX = offsetX;
						}

						if (offsetY < saved.getBounds().getY() + gy && gy > 0 && saved.getBounds().getY() < gy
								|| gy < 0 && r1.y > -gy) {
							clipY = (int) Math.max(saved.getBounds().getY() + gy, offsetY);
						} else {
							clipY = offsetY;
						}

						// The clip is widened by the image offset plus twice the clip margin while
						// that fits within the view. Otherwise it is cut off at the view's right
						// edge.
						if (saved.getBounds().getWidth() + gx + embossed.getClipWidth() * 2 < maxWidth) {
							clipWidth = (int) (saved.getBounds().x + saved.getBounds().getWidth() + Math.abs(gx)
									+ embossed.getClipWidth() * 2);
						} else {
							clipWidth = maxWidth - clipX;
						}

						if (saved.getBounds().getHeight() + gy + embossed.getClipHeight() * 2 < maxHeight) {
							clipHeight = (int) (saved.getBounds().y + saved.getBounds().getHeight() + Math.abs(gy)
									+ embossed.getClipHeight() * 2);
						} else {
							clipHeight = maxHeight - clipY;
						}

						Rectangle2D drawClip = new Rectangle2D.Double();
						drawClip.setFrame(clipX, clipY, clipWidth, clipHeight);
						Rectangle2D shapeArea = new Rectangle2D.Double();
						shapeArea.setFrame(ChartColors.roundRect.getX() - gx, ChartColors.roundRect.getY() - gy,
								ChartColors.roundRect.getWidth(), ChartColors.roundRect.getHeight());
						// The area under the shape is cleared from the embossed image, so only the
						// effect around the shape shows and the fill underneath is not covered.
						// The image graphics are disposed immediately afterwards.
						imageGraphics.setComposite(AlphaComposite.Clear);
						imageGraphics.setClip(shapeArea);
						imageGraphics.fill(shapeArea);
						imageGraphics.dispose();
						// The widened clip applies only while the image is drawn. The original
						// clip is restored straight after.
						g2d.setClip(drawClip);
						g2d.drawImage(embossed, gx, gy, null);
						g2d.setClip(saved);
					}
				} else if (UIConstants.OS == 1 && fillPaint instanceof MultiStopGradientPaint) {
					// On OS 1, gradient fills reuse the cached image unless cacheEnabled forces a
					// new image. A freshly rendered image replaces the cached one.
					BufferedImage img = this.dataSource.getImage();
					if (!this.cacheEnabled && img != null) {
						ChartColors.fillShape(this.document, -1, this.getRowCount(), g2d, ChartColors.roundRect, 0, -1,
								-1, -1, fillPaint, null, isPrinting, fontHintMode, false, this.active, 1, img);
					} else {
						BufferedImage newImg = (BufferedImage) ChartColors.fillShape(this.document, -1,
								this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1, -1, fillPaint, null,
								isPrinting, fontHintMode, false, this.active, 1, null);
						this.dataSource.setImage(newImg);
					}
				} else {
					ChartColors.fillShape(this.document, -1, this.getRowCount(), g2d, ChartColors.roundRect, 0, -1, -1,
							-1, fillPaint, null, isPrinting, fontHintMode, false, this.active, -1, null);
				}
			}

			if (useDPI) {
				g2d.scale(DPI, DPI);
			}

			int fontId = this.getTickCount();
			short[] fontSet = table.getAttrs(268435487, fontId);
			// Same rule as the rounded branch: the border is drawn when the area was filled or
			// when the tick attributes carry -151.
			boolean showText = shouldFill || StyleUtil.hasKey(fontSet, -151);
			if (isWrap && showText) {
				boolean printVertical = ChartColors.needsScaling(this.document, this.getTickCount(), useDPI);
				// The names are swapped here. rightY holds the horizontal scale and rightX the
				// vertical one.
				float rightY = scaleX;
				float rightX = scaleY;
				if (printVertical) {
					g2d.scale(1.0F / DPI, 1.0F / DPI);
					rightY = scaleX * DPI;
					rightX = scaleY * DPI;
				}

				int draw = 1;
				Color label = null;
				int borderPropId = CommonKit.read(this.document, 268435487, fontId, -155);
				if (borderPropId < 1) {
					if (ShapeUtil.hasDocument(this.document)) {
						draw = 0;
					}

					if (fillId > 0) {
						label = BitFields.getColor(fillId, 0);
					} else if (CommonKit.getFillStyle(this.document, this.chartIndex) >= 0) {
						label = ColorUtil.adjust(new Color(158, 158, 158));
					} else {
						label = Color.black;
					}

					if (label == null) {
						draw = 0;
					}
				}

				if (draw != 0) {
					ChartColors.drawBorder(this.document, -1, fontId, g, 0, 0,
							(int) ((float) this.getWidthPixels() * rightY),
							(int) ((float) this.getHeightPixels() * rightX), -1, -1.0F, -1, label, -1, 2, 0,
							isPrinting, fontHintMode, rightY);
				}

				if (printVertical) {
					g2d.scale(DPI, DPI);
				}
			}
		}

		g2d.setStroke(savedStroke);
		int[] seriesIds = ChartUtil.getItemIds(this.document, this.chartIndex);
		// Without series, only the aux handles are reset. No chart element is painted, and the
		// data source flags are left as they are.
		if (seriesIds == null || seriesIds.length <= 0) {
			this.auxHandles.reset();
		} else {
			// The clip is narrowed to the chart size for all element painting and restored to
			// savedClip at the end.
			g.clipRect(0, 0, width, height);
			this.pack();
			// The data source stays enabled for this pass only while a reset is pending. Both
			// flags are cleared once all elements are painted.
			this.dataSource.setEnabled(this.dataSource.getResetPending());
			this.busy2 = false;
			this.showLegend = false;
			this.inverted = false;
			this.axisDirty = false;
			this.auxHandles.draw(g, isPrinting, fontHintMode, scaleX, scaleY);

			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 0) != null && this.axisElement != null) {
				this.axisElement.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			// Titles painted between this call and the reverse translate are offset by the aux
			// handle origin. The legend is painted after the translate is undone.
			g.translate(this.auxHandles.getOffsetX(scaleX), this.auxHandles.getOffsetY(scaleY));
			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 1) != null
					&& this.graphicHandler != null) {
				this.graphicHandler.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
				if (this.hasNoData()) {
					this.refreshState();
				}
			}

			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 2) != null && this.axisPart != null) {
				this.axisPart.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
				if (this.hasNoData()) {
					this.refreshState();
				}
			}

			if (this.hasUnfinishedItems() && ChartUtil.getObject(this.document, this.chartIndex, 786432, 4) != null
					&& this.bottomHandle != null && (!this.hasNoData() || this.isElementShown(4))) {
				this.bottomHandle.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 9) != null && this.axisLayer != null) {
				this.axisLayer.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			int[] seriesList = ChartUtil.selectIndices(this.document, this.chartIndex, true, true, false);
			int chartType = -1;
			if (seriesList != null && seriesList.length > 0) {
				// The chart type is the upper 16 bits of the first visible series' info. If there
				// are no such series it stays -1.
				chartType = CommonKit.getSeriesInfo(this.document, this.chartIndex, seriesList[0]) >> 16;
			}

			// The axis title at index 0 is painted only for chart types 4 and 8. The other axis
			// titles are checked for every type.
			if (chartType == 4 || chartType == 8) {
				boolean showTemp = CommonKit.isBitSet(
						CommonKit.read(this.document, this.chartIndex, 131072, 0, 29, -140), 6);
				int lineWidth = CommonKit.read(this.document, this.chartIndex, 131072, 0, 29, -138);
				if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 5) != null && lineWidth > 0
						&& this.chartState != null && showTemp && !this.isNumericAxis()
						&& (!this.hasNoData() || this.isElementShown(0))) {
					this.chartState.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
				}
			}

			boolean showTemp = CommonKit.isBitSet(
					CommonKit.read(this.document, this.chartIndex, 131072, 1, 29, -140), 6);
			int lineWidth = CommonKit.read(this.document, this.chartIndex, 131072, 1, 29, -138);
			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 6) != null && lineWidth > 0
					&& this.categoryAxisElement != null && showTemp && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(1))) {
				this.categoryAxisElement.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			boolean showTemp3 = CommonKit.isBitSet(
					CommonKit.read(this.document, this.chartIndex, 131072, 3, 29, -140), 6);
			int lineWidth3 = CommonKit.read(this.document, this.chartIndex, 131072, 3, 29, -138);
			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 8) != null && lineWidth3 > 0
					&& this.annotationPart != null && showTemp3 && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(3))) {
				this.annotationPart.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			boolean showTemp2 = CommonKit.isBitSet(
					CommonKit.read(this.document, this.chartIndex, 131072, 2, 29, -140), 6);
			int lineWidth2 = CommonKit.read(this.document, this.chartIndex, 131072, 2, 29, -138);
			if (ChartUtil.getObject(this.document, this.chartIndex, 786432, 7) != null && lineWidth2 > 0
					&& this.commentD != null && showTemp2 && !this.isNumericAxis()
					&& (!this.hasNoData() || this.isElementShown(2))) {
				this.commentD.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			g.translate(-this.auxHandles.getOffsetX(scaleX), -this.auxHandles.getOffsetY(scaleY));
			int legendFlags = CommonKit.read(this.document, this.chartIndex, 196608, -197);
			// The legend is painted only when bit 3 of property -197 is set.
			if (this.areaElement != null && (legendFlags >> 3 & 1) == 1) {
				this.areaElement.draw(g, isPrinting, fontHintMode, scaleX, scaleY);
			}

			g.setClip(savedClip);
			this.dataSource.setEnabled(false);
			this.dataSource.setResetPending(false);
		}
	}

	/**
	 * 判断是否有数据系列的渲染器不处于默认模式，或其系列属性不为 1
	 */
	public boolean hasUnfinishedItems() {
		// Renderer i is paired with series i. A series slot that returns null is skipped rather
		// than counted.
		ArrayList dataLabel = this.auxHandles.getRenderers();
		int len = this.auxHandles.getRenderers().size();

		for (int i = 0; i < len; ++i) {
			int[] idObj = ChartUtil.getVisibleIds(this.document, this.chartIndex, i);
			if (idObj != null) {
				int style = CommonKit.read(this.document, this.chartIndex, 655360, idObj[0], -180);
				// A single renderer outside default mode, or a single series whose -180 attribute
				// is not 1, is enough to return true.
				if (!((AbstractCellRenderer) dataLabel.get(i)).isDefaultMode() || style != 1) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void pack() {
		int[] dataIds = ChartUtil.getItemIds(this.document, this.chartIndex);
		if (dataIds != null && dataIds.length > 0) {
			if (this.cacheEnabled) {
				// The division runs only when a grid exists, auto layout is off and clickLimit
				// exceeds 1. In that case maxOffset must be non-zero. For example, 12 columns with
				// maxOffset 4 give 3, which matches a clickLimit of 3.
				if (this.valueGrid == null || this.autoLayoutX
						|| (double) this.clickLimit > 1.0D && this.cachedColCount / this.maxOffset != this.clickLimit) {
					this.loadSeries(dataIds);
				}

				// With cacheEnabled set, the display is updated on every pack. Without it, the
				// display is updated only when auto layout forces a reload.
				this.updateDisplay();
			} else if (this.autoLayoutX) {
				this.loadSeries(dataIds);
				this.updateDisplay();
			}

		}
	}

	/**
	 * Dirty flags from the document are copied onto this control. In batch mode the document flags
	 * stay set and sub editors are not notified, so the change is still seen after the batch.
	 */
	private void propagateFlags() {
		boolean propagateL = CommonKit.isDataDirty(this.document, this.chartIndex);
		boolean propagateS = CommonKit.isLayoutDirty(this.document, this.chartIndex);
		boolean propagateR = CommonKit.isStyleDirty(this.document, this.chartIndex);
		if (propagateL) {
			this.cacheEnabled = true;
			if (!this.batchMode) {
				CommonKit.setModified(this.document, this.chartIndex, false);
			}
		}

		if (propagateS) {
			this.autoLayoutX = true;
			if (!this.batchMode) {
				CommonKit.setModified(this.document, this.chartIndex, false);
			}
		}

		if (propagateR) {
			this.autoLayoutY = true;
			if (!this.batchMode) {
				CommonKit.setModified(this.document, this.chartIndex, false);
			}
		}

		int len = 0;
		ArrayList charts = null;
		if (this.chartEdit != null) {
			charts = this.chartEdit.getSubEditors();
		}

		if (!this.batchMode && charts != null && (len = charts.size()) > 0) {
			for (int i = 0; i < len; ++i) {
				// Every sub editor returned by the chart object must be a ChartControl, or this
				// cast fails.
				ChartControl subEditor = (ChartControl) charts.get(i);
				if (propagateL) {
					subEditor.setSnapping(true);
					subEditor.setBusy(false);
				}

				if (propagateS) {
					subEditor.setShowHandles(true);
					subEditor.setBusy(false);
				}

				if (propagateR) {
					subEditor.setShowGuides(true);
					subEditor.setBusy(false);
				}
			}

		}
	}

	public void setBusy(boolean isBusy) {
	}

	/**
	 * Clears only the cache and horizontal layout flags. autoLayoutY is left untouched.
	 */
	private void resetFlags() {
		this.cacheEnabled = false;
		this.autoLayoutX = false;
	}

    /**
     * Returns a buffer of exactly w x h. When the size matches and neither the clear flag
     * (sub-attribute 19/-210 == 1) nor the ATG bit (bit 2 of -199) is set, the existing image is
     * reused and wiped instead of reallocated.
     */
    public BufferedImage createOffscreenImage(int w, int h) {
        boolean isClear = CommonKit.read(document, chartIndex, 196608, 19, -210) == 1;
        boolean isATG = (CommonKit.read(document, chartIndex, 196608, -199) >> 2 & 1) == 1;
        // Any size change, or either flag, forces a new image, so a flagged chart never reuses the
        // previous frame's pixels.
        if (offscreenImage == null || w != offscreenImage.getWidth()
                || h != offscreenImage.getHeight()
                || isATG || isClear) {
            if (offscreenImage != null) {
                offscreenImage = null;
            }
            // The plain case gets an opaque RGB buffer. The clear or ATG case gets ARGB so
            // untouched pixels stay transparent rather than black.
            if (!isATG && !isClear) {
                offscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            } else {
                offscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            }
        } else {
            // Reuse path: every pixel is set to all-zero samples. For the RGB type used here, that
            // means black with no alpha band.
            WritableRaster raster = offscreenImage.getRaster();
            int width = raster.getWidth();
            int height = raster.getHeight();
            // Four zero samples cover the widest band count this buffer can have. Extra entries
            // are ignored by a three-band raster.
            int[] pixels = new int[4];

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    raster.setPixel(i, j, pixels);
                }
            }
        }
        return offscreenImage;
    }

    /**
     * Counts as large when series count times item size exceeds 400. For example, 21 series at 20
     * items gives 420, which is large, while 20 x 20 = 400 is not. A null or empty series list is
     * never large.
     */
    private boolean isLargeDataset() {
        int[] rowInfo = ChartUtil.getItemIds(document, chartIndex);
        if (rowInfo != null && rowInfo.length > 0) {
            int itemSize = getItemSize();
            if (rowInfo.length * itemSize > 400) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily creates element renderers that the chart attributes now call for and disposes of
     * those the axes no longer show. Existing renderers are never recreated, because every
     * creation is guarded by a null check.
     */
    private void refreshElements() {
        // Check to instantiate the ChartLegend renderer.
        if (((CommonKit.read(document, chartIndex, 196608, -197) >> 3) & 0x01) == 1 && areaElement == null) {
            areaElement = new ChartLegend(this);
        }

        int[] titles = ChartUtil.getNoteIds(document, chartIndex);
        if (titles != null) {
            // Title ids map to fixed renderer slots: 0, 1, 2, 4 and 9. Other ids are ignored here,
            // and a repeated id only creates its renderer once.
            for (int i = 0, n = titles.length; i < n; i++) {
                if (titles[i] == 0 && axisElement == null) {
                    axisElement = new ChartTitle(this);
                    axisElement.setTitleIndex(0);
                } else if (titles[i] == 1 && graphicHandler == null) {
                    graphicHandler = new ChartTitle(this);
                    graphicHandler.setTitleIndex(1);
                } else if (titles[i] == 2 && axisPart == null) {
                    axisPart = new ChartTitle(this);
                    axisPart.setTitleIndex(2);
                } else if (titles[i] == 4 && bottomHandle == null) {
                    bottomHandle = new ChartTitle(this);
                    bottomHandle.setTitleIndex(4);
                } else if (titles[i] == 9 && axisLayer == null) {
                    axisLayer = new ChartTitle(this);
                    axisLayer.setTitleIndex(9);
                }
            }

            // Refresh chart element renderers.
            boolean isLargeDataset = isLargeData();
            // -1 means no category axis was found. It is treated the same as the hidden styles 3,
            // 6 and 7 below.
            int xaxisStyle = -1;

            // if x-axis is hidden, not display title etc
            int[] nrId = ChartUtil.selectIndices(document, chartIndex, true, false, false);
            if (nrId != null && nrId.length > 0) {
                // The axis style is held in the upper half of the axis info word, hence the shift
                // by 16.
                xaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
            }
            if (graphicHandler != null && (ChartUtil.getObject(document, chartIndex, 786432, 1)
                    == null || xaxisStyle == -1 || xaxisStyle == 3 || xaxisStyle == 6 || xaxisStyle == 7)) {
                disposeTitle();
            }
            if (axisPart != null && (ChartUtil.getObject(document, chartIndex, 786432, 2)
                    == null || xaxisStyle == -1 || xaxisStyle == 3 || xaxisStyle == 6 || xaxisStyle == 7)) {
                disposeAxis();
            }
            // if y-axis is hidden, not display axisTick etc
            nrId = ChartUtil.selectIndices(document, chartIndex, false, false, false);
            int yaxisStyle = -1;
            if (nrId != null && nrId.length > 0) {
                yaxisStyle = ChartUtil.getValueAxisInfo(document, chartIndex, nrId[0]) >> 16;
            }
            if (bottomHandle != null && (ChartUtil.getObject(document, chartIndex, 786432, 4)
                    == null || yaxisStyle == -1 || yaxisStyle == 3 || yaxisStyle == 6 || yaxisStyle == 7
                    || (isLargeDataset && !isFlagSet(3)))) {
                disposeTick();
            }
            // The grid renderer is disposed unless this is large-data mode with grid mode 0. That
            // is the only case where it survives.
            if (axisLayer != null && (!isLargeDataset
                    || (isLargeDataset && ChartUtil.getGridMode(document, chartIndex) != 0))) {
                disposeGrid();
            }
        } else {
            disposeLegend();
            disposePlot();
            disposeTitle();
            disposeSeries();
            disposeAxis();
            disposeTick();
            disposeAnnotation();
            disposeGrid();
        }

        // For title element.
        // if x-axis is hidden, not display title etc
        int[] nrId = ChartUtil.selectIndices(document, chartIndex, true, true, false);
        int xaxisStyle = -1;
        if (nrId != null && nrId.length > 0) {
            xaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
        }
        if (xaxisStyle != -1 && xaxisStyle != 3 && xaxisStyle != 6) {
            // Each axis title needs bit 6 of attribute -140 set and a positive reference from
            // -138. Axis slot 0 becomes title 5, slot 1 title 6, slot 3 title 8 and slot 2 title
            // 7.
            boolean bValid1 = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 0, 29, -140), 6);
            int ref1 = CommonKit.read(document, chartIndex, 131072, 0, 29, -138);
            if (ref1 > 0 && chartState == null && bValid1) {
                chartState = new ChartTitle(this);
                chartState.setTitleIndex(5);

                // Default text is seeded only when the document has none, so user-edited title
                // text is never overwritten. Font -1 falls back to the document default.
                if (ChartUtil.getObject(document, chartIndex, 786432, 5) == null) {
                    String s = getPatternName(ref1);
                    int format = CommonKit.read(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 5, fieldValue);
                }
            }

            boolean bValid2 = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 1, 29, -140), 6);
            int ref2 = CommonKit.read(document, chartIndex, 131072, 1, 29, -138);
            if (ref2 > 0 && categoryAxisElement == null && bValid2) {
                categoryAxisElement = new ChartTitle(this);
                categoryAxisElement.setTitleIndex(6);

                if (ChartUtil.getObject(document, chartIndex, 786432, 6) == null) {
                    String s = getPatternName(ref2);
                    int format = CommonKit.read(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 6, fieldValue);
                }
            }
        }
        // For axis tick element.
        // if y-axis is hidden, not display axisTick etc
        nrId = ChartUtil.selectIndices(document, chartIndex, false, true, false);
        int yaxisStyle = -1;
        if (nrId != null && nrId.length > 0) {
            yaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
        }
        if (yaxisStyle != -1 && yaxisStyle != 3 && yaxisStyle != 6) {
            boolean bValid3 = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 3, 29, -140), 6);
            int ref3 = CommonKit.read(document, chartIndex, 131072, 3, 29, -138);
            if (ref3 > 0 && annotationPart == null && bValid3) {
                annotationPart = new ChartTitle(this);
                annotationPart.setTitleIndex(8);

                if (ChartUtil.getObject(document, chartIndex, 786432, 8) == null) {
                    String s = getPatternName(ref3);
                    int format = CommonKit.read(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 8, fieldValue);
                }
            }
        }

        if (yaxisStyle != -1 && yaxisStyle != 3 && yaxisStyle != 6) {
            boolean bValid4 = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 2, 29, -140), 6);
            int ref4 = CommonKit.read(document, chartIndex, 131072, 2, 29, -138);
            if (ref4 > 0 && commentD == null && bValid4) {
                commentD = new ChartTitle(this);
                commentD.setTitleIndex(7);
                if (ChartUtil.getObject(document, chartIndex, 786432, 7) == null) {
                    String s = getPatternName(ref4);
                    int format = CommonKit.read(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 7, fieldValue);
                }
            }
        }
    }

    private int getRowCount() {
        return CommonKit.read(document, chartIndex, 196608, 19);
    }

    protected int getTickCount() {
        return CommonKit.read(document, chartIndex, 196608, 27);
    }

    /**
     * 计算当前字号在指定缩放下的大小
     *
     * @param scale 缩放倍率
     */
    public int computeLength(boolean print, float scale, boolean useATG, int type) {
        float com_scale;
        if (print) {
            com_scale = 1.0f;
        } else {
            com_scale = scale;
        }
        int fontSize = CommonKit.read(document, chartIndex,
                196608, 10);
        if (fontSize == -1) {
            if (!useATG) {
                return fontSize;
            }
            /* ATG */
            int aTGAttrNum = CommonKit.getAtgAttrNumber(document, chartIndex);
            // With no chart font set, the size comes from the ATG attribute number's font fields
            // for the given type, or from the document default when that number is not positive.
            if (aTGAttrNum > 0) {
                fontSize = CommonKit.findFontAttr(document, BitFields.fontNameOf(aTGAttrNum, type), BitFields.fontStyleOf(aTGAttrNum, type),
                        BitFields.fontSizeOf(aTGAttrNum, type), BitFields.fontColorOf(aTGAttrNum, type));
            } else {
                fontSize = CommonKit.getDefaultAttr(document);
            }
        }
        // Compact mode ignores the print flag and uses zoom times 0.78125. For example, a zoom of
        // 1.28 gives a factor of 1.0.
        if (compact) {
            return ChartAccess.scaledStyleIndex(this, (this.getZoomScale() * 0.78125F), fontSize, type);
        }
        int result;
        // getRotation always returns 0 here, so the printScale branch is never taken.
        if (this.getRotation() == 0) {
            result = ChartAccess.scaledStyleIndex(this, com_scale, fontSize, type);
        } else {
            result = ChartAccess.scaledStyleIndex(this, printScale * com_scale, fontSize, type);
        }
        return result;

    }

    public int computeWidthFor(boolean print) {
        return computeHeightFor(print, this.getScale());
    }

    /**
     * 计算指定字号在指定缩放下的大小
     *
     * @param scale 缩放倍率
     */
    public int computeHeightFor(boolean print, float scale) {
        float s;
        if (print) {
            s = 1.0f;
        } else {
            s = scale;
        }
        int fontSize = CommonKit.read(document, chartIndex,
                393216, 10);
        if (fontSize == -1) {
            return computeLength(print, scale, true, 12);
        }

        if (compact) {
            // Compact mode uses printScale here, not zoom, unlike computeLength.
            return ChartAccess.scaledStyleIndex(this, this.printScale * 0.78125F, fontSize, 12);
        }
        int result;
        if (this.getOrientation() == 0) {
            result = ChartAccess.scaledStyleIndex(this, s, fontSize, 12);
        } else {
            result = ChartAccess.scaledStyleIndex(this, getZoomScale() * s, fontSize, 12);
        }
        return result;
    }

    public int getOrientation() {
        return CommonKit.read(document, chartIndex, 393216, -191);
    }

    public int getRotation() {
        return 0;
    }

    private void updateDisplay() {
        // The elements must be refreshed first so the renderers used below exist, or are already
        // disposed, before layout.
        refreshElements();

        if (axisElement != null && ChartUtil.getObject(document, chartIndex,
                786432, 0) != null) {
            axisElement.updateEditorBounds();
        }

        int originX = getOriginX();
        int options = CommonKit.read(document, chartIndex, 196608, -197);

        if (areaElement != null && ((options >> 3) & 0x01) == 1) {
            areaElement.layoutItems();
        }

        // Handles are refreshed after legend layout. When the origin code is 13, the legend is
        // laid out again and the handles refreshed a second time to match it.
        auxHandles.refresh();

        if (originX == 13) {
            if (areaElement != null && ((options >> 3) & 0x01) == 1) {
                areaElement.relayout();
            }

            auxHandles.refresh();
        }

        // The render state is marked for reset and shown only after all layout is done.
        dataSource.setResetPending(true);
        dataSource.setShown(true);
    }

	private void paintChartSelection(Graphics g) {
		int winNumber = document.getSlotCount();
		if (chartEdit != null && chartEdit.isLocked()) {
			return;
		}
		if (isDrawingLayer()) {
			ObjectMediatorHub imwController = appContext.getMediatorHub();
			if( imwController == null )
				return ;
			if( active ) {
				// While active, selection is painted only if this component is the one the hub
				// returns for helper 26.
				if( imwController.invoke(26, null) != this ) 
					return ;
			}
			SpreadsheetView ss = (SpreadsheetView)imwController.invoke(23,null);
			if( ss.isCellEditing() )
				return ;
			
			ShapeController smi = (ShapeController) imwController.invoke(21, null);
			if (smi == null){
				return;
			}
			boolean selecting = smi.getAppType() == 0 && smi.isObjectSelect();
			// Entering edit mode requires exactly one selected object that is neither a group nor
			// inside one, and no object-select mode in app type 0.
			if (chartEdit != null && chartEdit.isEditRequested() && appContext.getSelectionState().selectSize == 1 && !appContext.getSelectionState().groupObject && !appContext.getSelectionState().objectInfo.isInGroup() && !selecting ) {
				// The event with code 0 is fired only on the first entry, while editMode is still
				// negative; the event with code 32 below is fired on every paint that meets the
				// entry conditions.
				if (editMode < 0) {
					fireEvent(new ChartEvent(this, 0));
					
				}
				// The notifier is activated only when editMode was exactly -1 and this is not the
				// initial layout; editMode is then forced to 0, so later paints do not repeat
				// this.
				if (chartNotifier != null && editMode == -1 && !initialLayout) {
					chartNotifier.setActive(true);
				}
				editMode = 0;
				/* 移动改变到选中状态 */
				fireEvent(new ChartEvent(this, 32));
				/* 切换到图表区 */
				emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
				Dispatch.setElementName(appContext, this, "图表区");
				ChartAccess.updateFlagsForSelection(this);
				((IShapeMediator) imwController.invoke(21, null)).getView().setChartEdit(true);
			}
			if (active && imwController == null)
				return;
			if (active && imwController != null) {
				if (chartNotifier != null && editMode >= 0) {
					if (chartNotifier.getPrimaryHelper() == null) {
						chartNotifier.setActive(true);
					}
				} else {
					// A new notifier is created only when the context has no pending work;
					// otherwise the existing one, possibly null, is kept until a later paint.
					if (AppContext2.findContext(null).getPendingCount() == 0) {
						chartNotifier = new ChartHelperManager(this);
						chartNotifier.setActive(true);
						if (editMode >= 0) {
							chartNotifier.reposition();
						}
					}
				}
				// When the parent hub reports painting disabled, drawing stops here, before the
				// colour and clip are changed, so nothing needs restoring.
				if (getParent() != null && getParent() instanceof ObjectMediatorHub) {
					if (!((ShapeEditView) ((ObjectMediatorHub)getParent()).invoke(22, null)).isPaintEnabled())
						return;
				}

			}
		} else if (document != null && (winNumber == 2 || winNumber == 1)) {
			// In a document with one or two slots, an unselected shape paints no handles when the
			// application requires selection.
			if (document.getAppContext().isSelectionRequired()) {
				ISolidObject shape = (ISolidObject) chartEdit.getSolidObject();
				if (shape != null && !shape.isSelected()) {
					return;
				}
			}
		}
		// Everything below runs only once editMode has left -1 and the input state mode is 0; a
		// chart that is not being edited paints no selection at all.
		if (editMode == -1 || appContext.getInputState().mode != 0) {
			return;
		} else if (chartEdit != null) {
			if (!chartEdit.isHandlesVisible()) {
				return;
			}
		}
		// Group selection, a group member, a multi-object selection, batch mode or an active
		// format painter all suppress the handles, matching the single-object rule used when
		// entering edit mode above.
		if (appContext.getSelectionState().groupObject || appContext.getSelectionState().selectSize > 1 || ( appContext.getSelectionState().objectInfo != null && appContext.getSelectionState().objectInfo.isInGroup( ) ) || batchMode || AppOptions.isPainterActive()) {
			return;
		}
		/*
		 * 选中图表边框为黑色
		 */
		Color color2 = g.getColor();
		g.setColor(Color.black);
		Shape clip = g.getClip();
		// The clip is narrowed to the scaled component size, e.g. 200x100 pixels at scale 1.5
		// clips to 300x150, so handles cannot spill outside the chart; the previous clip is saved
		// first and put back at the end.
		g.clipRect(0, 0, (int)(getWidthPixels()*scaleX), (int)(getHeightPixels()*scaleY));
		boolean auxiliaryEditor = auxHandles.isAuxiliaryEditing();
		if (axisElement != null&&editMode==7) {
			// A width of 4 or less is treated like text editing: the frame is drawn around the
			// text instead of resize handles, which would overlap on so narrow an element.
			if (axisElement.isTextEditing() || axisElement.getBounds().width <= 4) {
				Rectangle r=new Rectangle();
				// 文本编辑状态下按编辑框绘制选中框
				JalsaLioData data=axisElement.getEditor();
				if(null!=data){
					TextEditor textEdit=data.activeEditor();
					if(null!=textEdit){
						// The frame is padded 2 pixels above and below the editor, so its height
						// is the editor height plus 4; the elements further down pad only 2 in
						// total.
						r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
						ChartAccess.drawWidenedRect(g, r);
						flush();
					}
				}else{
				// Without text data the frame is built from the element's own text bounds, grown
				// by 2 and moved up by 1.
				r.setBounds(axisElement.getTextX(), axisElement.getTextY()-1,
						axisElement.getTextWidth()+2, axisElement.getTextHeight()+2);
				
				ChartAccess.drawWidenedRect(g, r);
				flush();
				}
				
			} else {
				ChartAccess.drawHandles(g, axisElement.getAdjustedBounds(true));
			}
		} else if (graphicHandler != null&&editMode==9) {
			if(graphicHandler.isTextEditing() || graphicHandler.getBounds().width <= 4){
				if(graphicHandler.isTextEditing()){
					JalsaLioData data=graphicHandler.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
			}else{
				// Handle coordinates are relative to the plot offset, so every translate is paired
				// with an equal negative one to leave the graphics origin unchanged.
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ChartAccess.drawHandles(g, graphicHandler.getSelectionRect());
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
				requestFocusInWindow();
			}
		} else if (axisPart != null&&editMode==8) {
			if (axisPart.isTextEditing() || axisPart.getBounds().width <= 4 ) {
				if(axisPart.isTextEditing()){
					JalsaLioData data=axisPart.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
			}else{
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			ChartAccess.drawHandles(g, axisPart.getSelectionRect());
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			requestFocusInWindow();
			}
		} else if (bottomHandle != null&&editMode==23) {
			if ( bottomHandle.isTextEditing() || bottomHandle.getBounds().width <= 4) {
				if(bottomHandle.isTextEditing()){
					JalsaLioData data=bottomHandle.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
			} else {
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ChartAccess.drawHandles(g, bottomHandle.getSelectionRect());
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			}
		} else if (chartState != null&&editMode==15) {
			if(chartState.isTextEditing() || chartState.getBounds().width <= 4){
				
				if(chartState.isTextEditing()){
					JalsaLioData data=chartState.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
			}else{
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ChartAccess.drawHandles(g, chartState.getSelectionRect());
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			}
		} else if (categoryAxisElement != null&&editMode==16) {
				if (categoryAxisElement.isTextEditing() || categoryAxisElement.getBounds().width <= 4) {
					
				if(categoryAxisElement.isTextEditing()){
					JalsaLioData data=categoryAxisElement.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
				}else {
					g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
					ChartAccess.drawHandles(g, categoryAxisElement.getSelectionRect());
					g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
				}
		} else if (commentD != null&&editMode==24) {
				if ( commentD.isTextEditing() || commentD.getBounds().width <= 4 ) {
					if(commentD.isTextEditing()){
						JalsaLioData data=commentD.getEditor();
						if(null!=data){
							TextEditor textEdit=data.activeEditor();
							if(null!=textEdit){
								Rectangle r=new Rectangle();
								r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
								ChartAccess.drawWidenedRect(g, r);
								flush();
							}
						}
					}
				}else {
					g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
					ChartAccess.drawHandles(g, commentD.getSelectionRect());
					g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
				}
		} else if (annotationPart != null&&editMode==25) {
				if (annotationPart.isTextEditing()||annotationPart.getBounds().width <= 4) {
					if(annotationPart.isTextEditing()){
						JalsaLioData data=annotationPart.getEditor();
						if(null!=data){
							TextEditor textEdit=data.activeEditor();
							if(null!=textEdit){
								Rectangle r=new Rectangle();
								r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
								ChartAccess.drawWidenedRect(g, r);
								flush();
							}
						}
					}
				}else {
					g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
					ChartAccess.drawHandles(g, annotationPart.getSelectionRect());
					g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
				}
		} else if (axisLayer != null&&editMode==34) {
			if ( axisLayer.isTextEditing() ||axisLayer.getBounds().width <= 4) {
				if(axisLayer.isTextEditing()){
					JalsaLioData data=axisLayer.getEditor();
					if(null!=data){
						TextEditor textEdit=data.activeEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
							ChartAccess.drawWidenedRect(g, r);
							flush();
						}
					}
				}
			}else {
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ChartAccess.drawHandles(g, axisLayer.getSelectionRect());
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			}
		} else if (areaElement != null&&editMode==2) {
				ChartAccess.drawRoundHandles(g, areaElement.getAdjustedBounds(true));
		} else if (editMode ==3) {
				// Modes 3 and 4 read areaElement without a null check; they assume the legend
				// exists whenever these modes are set.
				Rectangle area = areaElement.getAdjustedBounds(true);
				g.translate(area.x, area.y);
				// Legend item rectangles are relative to the legend frame, hence the shift by the
				// frame origin.
				ChartAccess.drawHandles(g, areaElement.getItemRect(areaElement.getItem(activeIndex2)));
				g.translate(-area.x, -area.y);
		} else if (editMode==4) {
				Rectangle area = areaElement.getAdjustedBounds(true);
				g.translate(area.x, area.y);
				ChartAccess.drawRoundHandles(g, areaElement.getItemOutline(areaElement.getItem(activeIndex2)));
				g.translate(-area.x, -area.y);
		} else if (auxiliaryEditor) {
			if (editMode == 1) {
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ChartAccess.drawRoundHandles(g, auxHandles.getPlotBox());
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			} else if (editMode == 0) {
				if (chartEdit != null && chartEdit.isWizardPending()) {
					emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
					// The wizard update runs once; clearing the flag stops it repeating on every
					// paint.
					chartEdit.setWizardPending(false);
				}
			} else if (editMode == 12) {
				auxHandles.paintTickLabels(g);
			} else {
				g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
				ArrayList<AbstractCellRenderer> data = (ArrayList<AbstractCellRenderer>) auxHandles.getRenderers();
				Iterator<AbstractCellRenderer> kr = data.iterator();
				AbstractCellRenderer ren;
				while (kr.hasNext()) {
					ren = kr.next();
					// Modes 17 and 18 paint handles for the single item at activeIndex2; other
					// modes paint all handles of each renderer.
					if (editMode == 17
							|| editMode == 18) {
						ren.drawHighlight(g, activeIndex2, scaleX, scaleY);
						requestFocusInWindow();
					} else {
						ren.paintBackground(g, scaleX, scaleY);
					}
				}
				g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			}
		} else if (editMode == 6) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			auxHandles.getCategoryAxis(0).drawHandles(g);
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			requestFocusInWindow();
		} else if (editMode == 5) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			auxHandles.getAxis(0).drawHandles(g);
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			requestFocusInWindow();
		} else if (editMode == 20) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			auxHandles.getCategoryAxis(1).drawHandles(g);
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
			requestFocusInWindow();
		} else if (editMode == 19) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			auxHandles.getAxis(1).drawHandles(g);
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
		} else if (editMode == 11) {
			auxHandles.getCategoryAxis(0).drawGrid(g);
		} else if (editMode == 10) {
			auxHandles.getAxis(0).drawGrid(g);
		} else if (editMode == 31) {
			auxHandles.getCategoryAxis(0).paintTicks(g);
		} else if (editMode == 30) {
			auxHandles.getAxis(0).paintTicks(g);
		} else if (editMode == 46) {
			auxHandles.getCategoryAxis(1).drawGrid(g);
		} else if (editMode == 45) {
			auxHandles.getAxis(1).drawGrid(g);
		} else if (editMode == 48) {
			auxHandles.getCategoryAxis(1).paintTicks(g);
		} else if (editMode == 47) {
			auxHandles.getAxis(1).paintTicks(g);
		} else if (editMode == 21) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			final ArrayList hood = auxHandles.getSeriesItems();
			final int last = hood.size();
			for (int i = 0; i < last; i++) {
				final ChartSeriesItem ae = (ChartSeriesItem) hood.get(i);
				ae.paintHandles(g);
			}
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
		} else if (editMode == 12) {
			auxHandles.paintTickLabels(g);
		} else if (editMode == 1) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			int maxisType = getOriginX();
			int plotType = CommonKit.getPlotType(document, chartIndex);
			// For plot type 1 with axis types 3, 6 or 7 the plot area uses 3D handles; every other
			// combination uses box handles.
			if (plotType == 1 && (
					maxisType == 6
							|| maxisType == 7
							|| maxisType == 3)) {

				ChartAccess.drawCornerHandles(g, auxHandles.getPlotBounds());
			} else {
				ChartAccess.drawRoundHandles(g, auxHandles.getPlotBounds());
			}
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
		} else if (editMode == 0) {
			if (chartEdit != null && chartEdit.isWizardPending()) {
				emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
				chartEdit.setWizardPending(false);
			}
		} else if (editMode == 32) {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			final ArrayList hood = auxHandles.getSeriesItems();
			final int last = hood.size();
			for (int i = 0; i < last; i++) {
				final ChartSeriesItem ae = (ChartSeriesItem) hood.get(i);
				// Only the first selected, visible series item is painted; the loop stops there.
				if (ae.isSelected() && !ae.isHidden()) {
					ae.paintSelection(g);
					break;
				}
			}
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
		} else {
			g.translate(auxHandles.getWidth3(), auxHandles.getHeight2());
			ArrayList<AbstractCellRenderer> data = (ArrayList<AbstractCellRenderer>) auxHandles.getRenderers();
			Iterator<AbstractCellRenderer> kr = data.iterator();
			AbstractCellRenderer ren;
			while (kr.hasNext()) {
				ren = kr.next();
				if (editMode == 17
						|| editMode == 18) {
					ren.drawHighlight(g, activeIndex2, scaleX, scaleY);
					requestFocusInWindow();
				} else if (editMode == 13
						|| editMode == 14
						|| editMode == 26
						|| editMode == 27
						|| editMode == 41
						|| editMode == 44) {
					ren.paintBackground(g, scaleX, scaleY);
				}
			}
			g.translate(-auxHandles.getWidth3(), -auxHandles.getHeight2());
		}
		// editMode cannot be -1 here because of the earlier return, so the border is always drawn
		// at this point.
		if (editMode >= 0) {
			ChartAccess.drawSelectionFrame(g, this);
		}
		// The colour and clip are restored so the caller's later painting is unaffected.
		g.setColor(color2);
		g.setClip(clip);
	}

    /**
     * Resolves a press into an edit mode and an active index, then updates the status text, the
     * task panel and the chart-edit flag. Returns the active index, or 0 when nothing is hit or
     * the press is refused.
     */
    public int processMousePress(MouseEvent event) {
        // Editing inside locked text does not allow chart editing
        if (appContext.getEditStatus() == 1 && !isDrawingLayer()) {
            TextEditor editor = EditorHelper.getActiveEditor(appContext);
            long start = editor.getSelectionStart();
            // The same locked-text test appears in setEditMode. Keep both in step so a press and a
            // mode change are refused in the same cases.
            if (EditorHelper.getStyleIndex(editor.getCaretPosition()) == 3 && !LockedTextHelper.isUnlocked(editor.getCaretPosition())
                    || (EditorHelper.getStyleIndex(editor.getCaretPosition()) == 4
                    || EditorHelper.getStyleIndex(editor.getCaretPosition()) == 6
                    || EditorHelper.getStyleIndex(editor.getCaretPosition()) == 2)
                    && !LockedTextHelper.isRangeUnlocked(editor, start, editor.getSelectionEnd() - start)) {
                return 0;
            }
        }

        // A chart with no objects can only be selected as a whole. It goes straight into mode 0
        // and skips all hit testing below.
        int obj[] = ChartUtil.getChartObjects(document, chartIndex);
        ObjectMediatorHub objhub = appContext.getMediatorHub();

        int oldMode = editMode;
        if (obj == null || obj.length <= 0) {
            // Event 0 fires only when leaving a negative, non-editing mode. This is why every
            // branch checks the old mode before assigning the new one.
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 0;
            ChartStatusHelper.showStatus(appContext, this, "\u56fe\u8868\u533a");

            if (objhub != null) {
                ((IShapeMediator) objhub.invoke(21, null)).getView().setChartEdit(true);
            }
            setTaskPanelVisible(true);
            fireEvent(new ChartEditEvent(this, 32));
            repaint();
            return 0;
        }

        int hitIndex = 0;
        Point p = event.getPoint();
        // MouseEvent.getPoint returns a new Point, but lastPoint shares it with p. The offset
        // subtraction further down therefore shifts lastPoint as well.
        this.lastPoint = p;
        arcHandleEnabled = false;

        // The order of these tests sets the priority when elements overlap. Titles and handles
        // come first, then tables, then series, then area and border shapes, then the general
        // pick.
        if (areaElement != null && areaElement.isDisplayed() && areaElement.getAdjustedBounds(true).contains(p)) {
            // A press inside the legend, outside its inner items, or outside legend modes 2 to 4
            // selects the legend as a whole. A press on an inner item while already in a legend
            // mode keeps the mode.
            if (editMode != 2 && editMode != 3 && editMode != 4 || !areaElement.hitTest(p)) {
                if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
                dragActive = true;
                editMode = 2;
                activeIndex = hitIndex;
                fireEvent(new ChartEditEvent(this, 32));
            } else if (!EBeanUtilities.isPopupTrigger(event) || editMode != 2) {
                dragActive = false;
            }

            if ((editMode == 3 || editMode == 4)
                    && areaElement.hitTest(p)) {
                areaElement.handleClick(p);
            }

        } else if (axisElement != null && ChartUtil.getObject(document, chartIndex, 786432, 0) != null
                && axisElement.getLabelBounds(true, true).contains(p)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 7;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (graphicHandler != null && ChartUtil.getObject(document, chartIndex, 786432, 1) != null
                && graphicHandler.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 9;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (axisPart != null && ChartUtil.getObject(document, chartIndex, 786432, 2) != null
                && axisPart.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 8;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (bottomHandle != null && ChartUtil.getObject(document, chartIndex, 786432, 4) != null
                && bottomHandle.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 23;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (chartState != null && chartState.isDataLinked()
                && chartState.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 15;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (categoryAxisElement != null && categoryAxisElement.isDataLinked()
                && categoryAxisElement.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 16;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (commentD != null && commentD.isDataLinked()
                && commentD.getLabelBounds(false, true).contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 24;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (annotationPart != null && annotationPart.isDataLinked()
                && annotationPart.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 25;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (axisLayer != null
                && axisLayer.getLabelBounds(false, true)
                .contains(new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()))){
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 34;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if ((hitIndex = hitTestTables(0, p, event)) != 0) {
            activeIndex = hitIndex;
        } else if ((hitIndex = hitTestObjects(0, p, event)) != 0) {
            activeIndex = hitIndex;
        } else if (auxHandles.getAreaShape(0).isVisible()
                && auxHandles.getAreaShape(0).hitTest(0, new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()), scaleX, scaleY)
                && !changed) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            // The renderer scan runs only when getOriginX is not 9. Otherwise a hit on the area
            // shape always selects mode 6.
            if (getOriginX() != 9) {
                int count = auxHandles.getRenderers().size();
                AbstractCellRenderer renderer = null;
                if (p != null) {
                    // This changes p in place, so every later use in this method, and lastPoint,
                    // see the offset-adjusted coordinates.
                    p.x -= auxHandles.getWidth3();
                    p.y -= auxHandles.getHeight2();
                }
                for (int i = count - 1; i >= 0; i--) {
                    renderer = (AbstractCellRenderer) auxHandles.getRenderers().get(i);
                    int ret = renderer.hitTestScaled(0, p, scaleX, scaleY);
                    if (ret > 0) {
                        // A nonzero lower 16 bits means a single point was hit (mode 14). Only the
                        // upper half set means a whole series was hit (mode 13).
                        if ((ret & 0xffff) != 0) {
                            editMode = 14;
                        } else {
                            editMode = 13;
                        }
                        setEditIndex(i);
                        activeIndex = ret;
                    } else {
                        editMode = 6;
                        activeIndex = 0;
                    }
                }
            } else {
                editMode = 6;
                activeIndex = 0;
            }
            fireEvent(new ChartEditEvent(this, 32));
        } else if (auxHandles.getBorderShape(0).isVisible()
                && auxHandles.getBorderShape(0).hitTest(0, new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()), scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 5;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (auxHandles.getAreaShape(1) != null && auxHandles.getAreaShape(1).isVisible()
                && auxHandles.getAreaShape(1).hitTest(0, new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()),
                scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 20;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));

        } else if (auxHandles.getBorderShape(1) != null && auxHandles.getBorderShape(1).isVisible()
                && auxHandles.getBorderShape(1).hitTest(0, new Point(p.x - auxHandles.getWidth3(), p.y - auxHandles.getHeight2()),
                scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 19;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));

        } else {
            // Here too p is shifted in place before the renderer tests and before pick, which both
            // expect offset-adjusted coordinates.
            if (p != null) {
                p.x -= auxHandles.getWidth3();
                p.y -= auxHandles.getHeight2();
            }
            // While changed is set, the earlier activeIndex is kept and no new pick happens.
            if (!changed) {
                int count = auxHandles.getRenderers().size();
                AbstractCellRenderer renderer = null;
                for (int i = count - 1; i >= 0; i--) {
                    renderer = (AbstractCellRenderer) auxHandles.getRenderers().get(i);
                    if (renderer.isSeriesVisible(activeIndex)) break;
                }
                // The series number sits one-based in the upper 16 bits of activeIndex, so a value
                // of 0x00030000 gives series index 2.
                int seriesType = getSeriesType((activeIndex >> 16) - 1);
                // Series types 3 and 6 in series mode switch pick to hit mode 2 and enable the arc
                // handle. Other cases reset hit mode to 0.
                if ((seriesType == 3 || seriesType == 6)
                        && editMode == 13 && renderer != null && renderer.hitTest(activeIndex, p, scaleX, scaleY)) {
                    auxHandles.setHitMode(2);
                    arcHandleEnabled = true;
                } else {
                    auxHandles.setHitMode(0);
                }
                activeIndex = auxHandles.hitTestPoint(p, event, false, scaleX, scaleY);
            }

            // When pick finds nothing, the press falls back to selecting the whole chart.
            if (activeIndex == -1) {
                if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
                fireEvent(new ChartEditEvent(this, 32));
                editMode = 0;
                activeIndex = 0;
            }

            IShapeMediator objMediator = appContext.getShapeMediator();

            if (objMediator instanceof ChartMediator) {
                objMediator = ((ChartMediator) objMediator).getTargetMediator();
            }

            // Only an inactive control passes its solid object to the shape mediator. An active
            // one clears the mediator's state.
            if (objMediator != null) {
                if (active) {
                    objMediator.synchronizeState((ISolidObject) null);
                } else {
                    objMediator.synchronizeState((ISolidObject) this.chartEdit.getSolidObject());
                }
            }
        }

        if (objhub != null) {
            // Mode -2 counts as editing for the chart-edit flag, although it is negative.
            if (editMode >= 0 || editMode == -2) {
                ((IShapeMediator) objhub.invoke(21, null)).getView().setChartEdit(true);
            } else {
                ((IShapeMediator) objhub.invoke(21, null)).getView().setChartEdit(false);
            }
        }

        String ttip = ChartStatusHelper.getStatusText(this, editMode, activeIndex);

        ChartStatusHelper.showStatus(appContext, this, ttip);

        if (editMode == 0 || editMode == 1) {
            ChartHelper.showChartTask(appContext, this);
        } else if (editMode == 13
                || editMode == 14) {
            ChartHelper.showSeriesTask(appContext, this, editMode, activeIndex);
        } else {
            ChartHelper.resetTask(appContext);

        }
        // The notifier is told the chart became active only on a move from a non-editing mode into
        // an editing one.
        if (chartNotifier != null && oldMode <= -1 && editMode >= 0) {
            chartNotifier.setChartActive(true);
        }
        repaint();

        // A series update is sent whenever series or point mode is entered or left, so tools tied
        // to the selected series can refresh.
        if (chartNotifier != null && ((oldMode == 13 || editMode == 13) || (oldMode == 14 || editMode == 14))) {
            chartNotifier.notifyUpdate(1);
        }
        setTaskPanelVisible(true);
        return activeIndex;
    }

    /**
     * Hit type 1 is a pure query. It never reads or updates lastClickTime or lastClickResult and
     * starts no thread. Any other type also records the click.
     */
    public int hitTestObjects(int hitType, Point p, MouseEvent event) {
        ArrayList list = auxHandles.getRenderers();
        int size = list.size();
        AbstractCellRenderer handle;
        // A click shortly after the previous one reuses the previous hit
        if (hitType != 1 && (System.currentTimeMillis() - lastClickTime) <= 300L && lastClickResult != 0) {
            lastClickTime = System.currentTimeMillis();
            if (animationThread != null) {
                animationThread.interrupt();
                animationThread = null;
            }

            return lastClickResult;
        }

        for (int i = 0; i < size; i++) {
            if (hitType != 1) {
                lastClickTime = System.currentTimeMillis();
            }

            handle = (AbstractCellRenderer) list.get(i);
            if (hitType == 1) {
                int ret = handle.hitTest(hitType, p);
                if (ret != 0) {
                    if (hitType != 1) {
                        if ((ret & 0xffff) != 0) {
                            setStrokeWidth(18);
                        } else {
                            setStrokeWidth(17);
                        }
                    }
                    return ret;
                }
            } else if (editMode == 17 && handle.isPointInCell(lastClickResult, p)) {
                if (EBeanUtilities.isPopupTrigger(event)) {
                    return lastClickResult;
                }

                if (animationThread == null) {
                    editIndex = i;
                    animationThread = new Thread(this);
                    animationThread.start();
                }
                if (lastClickResult != 0) {
                    return lastClickResult;
                }
            } else {
                // A press elsewhere stops any thread started by an earlier press before testing
                // this renderer.
                if (animationThread != null) {
                    animationThread.interrupt();
                    animationThread = null;
                }

                int ret = handle.hitTest(hitType, p);
                if (ret > 0) {
                    if (hitType != 1) {
                        if ((ret & 0xffff) != 0) {
                            setStrokeWidth(18);
                        } else {
                            setStrokeWidth(17);
                        }
                    }

                    editIndex = i;
                    // The result is kept so a quick follow-up press can reuse it.
                    lastClickResult = ret;
                    return lastClickResult;
                }
            }
        }

        // A miss clears the stored result, so the next quick press is tested normally.
        if (hitType != 1) {
            lastClickResult = 0;
        }
        return 0;
    }

    /**
     * Tables are tested from last to first, so the one added later wins where tables overlap.
     * Locked aux handles disable table hits.
     */
    protected int hitTestTables(int type, Point p, MouseEvent event) {
        if (auxHandles.isLocked()) {
            return 0;
        }

        ArrayList tables = auxHandles.getTables();
        if (tables != null) {
            int count = tables.size();
            for (int i = count - 1; i >= 0; i--) {
                int ret = ((ChartSeriesItem) tables.get(i)).hitTest(type, p);
                if (ret != 0) {
                    return ret;
                }
            }
        } else {
            return 0;
        }
        return 0;
    }

    @Override
    public int getFillMode() {
        return editMode;
    }

    /**
     * Switches to the given edit mode. Negative modes leave editing, and -2 still keeps the
     * chart-edit flag on. forceResetTask also refreshes the task panel and action states to match
     * the mode.
     */
    public void setEditMode(int mode, boolean forceResetTask) {
        // Editing inside locked text does not allow chart editing
        if (appContext.editStatus == 1 && mode > 0) {
            TextEditor editor = EditorHelper.getActiveEditor(appContext);
            long start = editor.getSelectionStart();
            if (EditorHelper.getStyleIndex(editor.getCaretPosition()) == 3 && !LockedTextHelper.isUnlocked(editor.getCaretPosition())
                    || (EditorHelper.getStyleIndex(editor.getCaretPosition()) == 4
                    || EditorHelper.getStyleIndex(editor.getCaretPosition()) == 6
                    || EditorHelper.getStyleIndex(editor.getCaretPosition()) == 2)
                    && !LockedTextHelper.isRangeUnlocked(editor, start, editor.getSelectionEnd() - start)) {
                return;
            }
        }

        ObjectMediatorHub objhub = appContext.getMediatorHub();
        if (objhub != null) {
            SpreadsheetView ssView = (SpreadsheetView) objhub.invoke(23, null);
            // Mode changes are ignored while a spreadsheet cell is being edited.
            if (ssView.isCellEditing())
                return;
        }

        if (mode < 0) {
            fireEvent(new ChartEditEvent(this, 1));
        } else {
            fireEvent(new ChartEditEvent(this, 32));
        }
        if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));

        // This runs before editMode is overwritten, so it sees both the old and the new mode.
        if (chartNotifier != null && (editMode == 13 || (mode == 13)
                || (editMode == 14) || (mode == 14))
                && ChartUtil.getCurrentElement(document, chartIndex, false) != null) {
            chartNotifier.notifyUpdate(1);
        }

        editMode = mode;
        // Leaving editing with -1 also ends any drag.
        if (mode == -1) {
            dragging = false;
        }

        if (objhub != null) {
            if (mode < 0 && mode != -2) {
                ((IShapeMediator) objhub.invoke(21, null)).getView().setChartEdit(false);
            } else {
                ((IShapeMediator) objhub.invoke(21, null)).getView().setChartEdit(true);
                // Entering chart editing clears a separate object selection in the shape mediator.
                if (((IShapeMediator) objhub.invoke(21, null)).isObjectSelect()) {
                    ((IShapeMediator) objhub.invoke(21, null)).setObjectSelected(false);
                }
            }
        }

        if (forceResetTask) {
            if (mode == -2) {
                ChartHelper.showChartTask(appContext, this);
                document.getBinder().getApp().getActionManager().setEnabledState(20, -5);
                document.getBinder().getApp().getActionManager().setEnabledState(21, -5);
            } else if (mode < 0) {
                ChartHelper.clearChart(this);
                ChartHelper.resetTask(appContext);
                document.getBinder().getApp().getActionManager().setEnabledState(20, -5);
                document.getBinder().getApp().getActionManager().setEnabledState(21, -5);
            } else if (mode == 0
                    || mode == 1) {
                ChartHelper.showChartTask(appContext, this);
                if (mode == 0) {
                    if (!active) {
                        document.getBinder().getApp().getActionManager().setEnabledState(20, -5);
                        document.getBinder().getApp().getActionManager().setEnabled3(20, true);
                    }
                    document.getBinder().getApp().getActionManager().setEnabledState(21, -5);
                    document.getBinder().getApp().getActionManager().setEnabled3(21, true);
                }
            } else if (mode == 13
                    || mode == 14) {
                ChartHelper.showSeriesTask(appContext, this, mode, activeIndex);
            } else {
                ChartHelper.resetTask(appContext);
            }
        }
    }

    @Override
    public void setStrokeWidth(int strokewidth) {
        // Used by hit testing with modes 17 and 18, always with a forced task reset.
        setEditMode(strokewidth, true);
    }

    @Override
    public ChartLegend getHeaderHandle() {
        return areaElement;
    }

    @Override
    public ChartTitle getOwner() {
        return axisElement;
    }

    @Override
    public void ensureTitleHandle() {
        if (axisElement == null) {
            axisElement = new ChartTitle(this);
        }
    }

    @Override
    public ChartTitle getXAxisHandle() {
        return graphicHandler;
    }

    @Override
    public ChartTitle getYAxisHandle() {
        return axisPart;
    }

    public ChartTitle getPlotHandle() {
        return bottomHandle;
    }

    @Override
    public ChartTitle getSeriesHandle() {
        return chartState;
    }

    @Override
    public ChartTitle getLabelHandle() {
        return categoryAxisElement;
    }

    public ChartTitle getLegendHandle() {
        return axisLayer;
    }

    public ChartTitle getAxisHandle() {
        return annotationPart;
    }

    public ChartTitle getGridHandle() {
        return commentD;
    }

    @Override
    public AuxHandleSet getAuxHandles() {
        return auxHandles;
    }

    public boolean isAutoScale() {
        return false;
    }

    /**
     * Width is stored in points. Integer.MAX_VALUE means unset and yields a default of 360 points.
     * A negative value is rebuilt from the component width.
     */
    public int getChartWidth() {
        int width = CommonKit.getStyleValueWithOption(document, chartIndex, 196608, 16197, false);
        if (width == Integer.MAX_VALUE) {
            return (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
        } else if (width < 0) {
            // Example: with getWidth 600 and scaleX 2.0, t is 300 pixels. That is stored back as
            // 300 / POINT_TO_PIXEL points, and 300 is returned.
            float t = getWidth() / scaleX;
            setChartWidth((int) (t / DlgUtility.POINT_TO_PIXEL));
            return (int) t;
        }
        return (int) (width * DlgUtility.POINT_TO_PIXEL);
    }

    public int getChartHeight() {
        // Same rules as getChartWidth, with a default of 216 points and the vertical scale.
        int height = CommonKit.getStyleValueWithOption(document, chartIndex, 196608, 16198, false);
        if (height == Integer.MAX_VALUE) {
            return (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
        } else if (height < 0) {
            float t = getHeight() / scaleY;
            setChartHeight((int) (t / DlgUtility.POINT_TO_PIXEL));
            return (int) t;
        }
        return (int) (height * DlgUtility.POINT_TO_PIXEL);
    }

    public void setChartWidth(int width) {
        CommonKit.setStyleAttr(document, chartIndex, 196608, 16197, width);
    }

    public void setChartHeight(int height) {
        CommonKit.setStyleAttr(this.document, this.chartIndex, 196608, 16198, height);
    }

    public void setHitCount(int count) {
        this.hitCount = count;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    public void resetState() {
    }

    @Override
    public void setSnapping(boolean snapping) {
        this.cacheEnabled = snapping;
    }

    public boolean isSelectable() {
        return cacheEnabled;
    }

    public boolean isAutoLayoutX() {
        return autoLayoutX;
    }

    @Override
    public void setShowHandles(boolean show) {
        this.autoLayoutX = show;
    }

    public boolean isAutoLayoutY() {
        return autoLayoutY;
    }

    @Override
    public void setShowGuides(boolean show) {
        this.autoLayoutY = show;
    }

    @Override
    public void setAnimated(boolean animated) {
    }

    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    public void setOffsetZ(int offset) {
        this.offsetZ = offset;
    }

    public boolean isSuspended() {
        return clickConsumed;
    }

    public void setSuspended(boolean suspended) {
        clickConsumed = suspended;
    }

    @Override
    public int getHandleSize() {
        return this.activeIndex;
    }

    @Override
    public void setHandleSize(int size) {
        this.activeIndex = size;
    }

    public void setLastClickResult(int result) {
        this.lastClickResult = result;
    }

    @Override
    public void resetView() {
        if (!AppContext2.silent) {
            EditorHelper.getDialogFactory().refresh();
        }
    }

    /**
     * Returns the text editor of whichever title, series label or table is being edited, checked
     * in this fixed order. Returns null if none is editing; any exception during the search also
     * gives null.
     */
    @Override
    public TextEditor getTransform() {
        TextEditor ve = null;
        try {
            if (axisElement != null && axisElement.isMovable()
                    && axisElement.getEditor() != null) {
                ve = axisElement.getEditor().activeEditor();
            } else if (graphicHandler != null && graphicHandler.isMovable()
                    && graphicHandler.getEditor() != null) {
                ve = graphicHandler.getEditor().activeEditor();
            } else if (axisPart != null && axisPart.isMovable()
                    && axisPart.getEditor() != null) {
                ve = axisPart.getEditor().activeEditor();
            } else if (chartState != null && chartState.isMovable()
                    && chartState.getEditor() != null) {
                ve = chartState.getEditor().activeEditor();
            } else if (categoryAxisElement != null
                    && categoryAxisElement.isMovable()
                    && categoryAxisElement.getEditor() != null) {
                ve = categoryAxisElement.getEditor().activeEditor();
            } else if (bottomHandle != null && bottomHandle.isMovable()
                    && bottomHandle.getEditor() != null) {
                ve = bottomHandle.getEditor().activeEditor();
            } else if (annotationPart != null && annotationPart.isMovable()
                    && annotationPart.getEditor() != null) {
                ve = annotationPart.getEditor().activeEditor();
            } else if (commentD != null && commentD.isMovable()
                    && commentD.getEditor() != null) {
                ve = commentD.getEditor().activeEditor();
            } else if (axisLayer != null && axisLayer.isMovable()
                    && axisLayer.getEditor() != null) {
                ve = axisLayer.getEditor().activeEditor();
            } else {
                for (AbstractCellRenderer r : (ArrayList<AbstractCellRenderer>) auxHandles.getRenderers()) {
                    if (r != null && r.getEditingIndex() != -1) {
                        // Series and point numbers are stored one-based in the upper and lower half
                        int code = this.getHandleSize();
                        // Example: a code of 0x00020003 gives group 1 and item 2, which are
                        // rebuilt as the zero-based key 0x00010002 for getEditTarget.
                        int group = (code >> 16) - 1;
                        int item = (code & 0xffff) - 1;
                        ve = r.getEditTarget((group << 16) + item)
                                .activeEditor();
                    }
                }
                // Tables are searched only when no renderer supplied an editor.
                if (ve == null) {
                    for (ChartSeriesItem item : (ArrayList<ChartSeriesItem>) auxHandles.getTables()) {
                        if (item.isEditing() && item.getEditor() != null) {
                            ve = item.getEditor().getTextEditor();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return ve;
    }

    /**
     * The titles are checked in a fixed order, and the first movable one that has an editor
     * decides the result. That title's lock state is returned without looking at the others.
     */
    public boolean hasUnlockedSelection() {
        if (axisElement != null && axisElement.isMovable() && axisElement.getEditor() != null) {
            return !axisElement.getEditor().isReadOnly();
        } else if (graphicHandler != null && graphicHandler.isMovable() && graphicHandler.getEditor() != null) {
            return !graphicHandler.getEditor().isReadOnly();
        } else if (axisPart != null && axisPart.isMovable() && axisPart.getEditor() != null) {
            return !axisPart.getEditor().isReadOnly();
        } else if (chartState != null && chartState.isMovable() && chartState.getEditor() != null) {
            return !chartState.getEditor().isReadOnly();
        } else if (categoryAxisElement != null && categoryAxisElement.isMovable() && categoryAxisElement.getEditor() != null) {
            return !categoryAxisElement.getEditor().isReadOnly();
        } else if (bottomHandle != null && bottomHandle.isMovable() && bottomHandle.getEditor() != null) {
            return !bottomHandle.getEditor().isReadOnly();
        } else if (annotationPart != null && annotationPart.isMovable() && annotationPart.getEditor() != null) {
            return !annotationPart.getEditor().isReadOnly();
        } else if (commentD != null && commentD.isMovable() && commentD.getEditor() != null) {
            return !commentD.getEditor().isReadOnly();
        } else if (axisLayer != null && axisLayer.isMovable() && axisLayer.getEditor() != null) {
            return !axisLayer.getEditor().isReadOnly();
        } else {
            // None of the titles is movable with an editor, so the answer comes from the auxiliary
            // renderers. This needs auxHandles to be non-null.
            Iterator iterator = auxHandles.getRenderers().iterator();

            AbstractCellRenderer n1;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                n1 = (AbstractCellRenderer)iterator.next();
            } while(n1 == null || - 1 == n1.getEditingIndex());

            int ak1 = getHandleSize();
            // Only the first renderer with a non-negative editing index is checked. The packed
            // handle value keeps one number in the high 16 bits and another in the low 16 bits,
            // and each half is reduced by one before being packed again. For example, 0x00030005
            // becomes 0x00020004.
            return !n1.getEditTarget(((ak1 >> 16) - 1 << 16) + ((ak1 & 0xffff) - 1)).isReadOnly();
        }
    }

    /**
     * This returns the character style of the part that is being edited, or null when nothing is.
     * The title order here differs from commitEdit and hasActiveEdit for some entries, so the same
     * state can pick a different part.
     */
    public CharacterStyle getSelectionContent() {
        CharacterStyle ac = null;
        AttrTable attrTable = this.document.getBinder().getAttrTable();
        int index = -1;
        // This is the default lookup category for the titles. It changes only when an editing
        // renderer is chosen below.
        int flags = 786432;
        JalsaLioData alt = null;
        if (null != this.axisElement && this.axisElement.isMovable() && null != (alt = this.axisElement.getEditor())) {
            index = 0;
        } else if (null != this.graphicHandler && this.graphicHandler.isMovable() && null != (alt = this.graphicHandler.getEditor())) {
            index = 1;
        } else if (null != this.axisPart && this.axisPart.isMovable() && null != (alt = this.axisPart.getEditor())) {
            index = 2;
        } else if (null != this.chartState && this.chartState.isMovable() && null != (alt = this.chartState.getEditor())) {
            index = 5;
        } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable() && null != (alt = this.categoryAxisElement.getEditor())) {
            index = 6;
        } else if (null != this.bottomHandle && this.bottomHandle.isMovable() && null != (alt = this.bottomHandle.getEditor())) {
            index = 4;
        } else if (null != this.annotationPart && this.annotationPart.isMovable() && null != (alt = this.annotationPart.getEditor())) {
            index = 8;
        } else if (null != this.commentD && this.commentD.isMovable() && null != (alt = this.commentD.getEditor())) {
            index = 7;
        } else if (null != this.axisLayer && this.axisLayer.isMovable() && null != (alt = this.axisLayer.getEditor())) {
            index = 9;
        } else {
            Iterator iterator = this.auxHandles.getRenderers().iterator();

            while(iterator.hasNext()) {
                AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                if (n1 != null && n1.getEditingIndex() != -1) {
                    int ak1 = this.getHandleSize();
                    // The index is packed the same way as in hasUnlockedSelection, with both
                    // 16-bit halves reduced by one. Because the loop does not stop at the first
                    // match, the last editing renderer wins.
                    index = ((ak1 >> 16) - 1 << 16) + ((ak1 & 0xffff) - 1);
                    // A renderer selection also changes the lookup category. The title indices
                    // above are used with the default flags value instead.
                    flags = 327680;
                }
            }
        }

        if (index != -1) {
            // The result of findDoorObject is used without a null check.
            DoorObject alc = ChartUtil.getObject(this.document, this.chartIndex, flags, index);
            // For this object type the style is read from an attribute slot. When the per-object
            // slot is missing (-1), the chart-level slot is used instead.
            if (alc.getDoorsObjectType() == 4325376) {
                int flag = CommonKit.read(this.document, this.chartIndex, flags, index, 10);
                if (flag == -1) {
                    flag = CommonKit.read(this.document, this.chartIndex, 196608, 10);
                }

                ac = StyleUtil.createStyledNode(flag, attrTable, ChartAccess.borderInfo);
            } else {
                // For other types the door object is cast to JalsaLioData without a type check.
                // Its style range is then passed to the editor that was found above.
                RowSpanElement range = ((JalsaLioData)alc).getContent();
                ac = alt.collectStyles(null, new RowSpanElement[]{range});
            }
        }

        return ac;
    }

    /**
     * This commits the first movable title. When no title is movable, it selects every editing
     * renderer; if none is editing, it falls back to the series items. Any exception is swallowed,
     * so a failure leaves the edit state as it is.
     */
    public void commitEdit() {
        try {
            if (this.axisElement != null && this.axisElement.isMovable()) {
                this.axisElement.select();
            } else if (null != this.graphicHandler && this.graphicHandler.isMovable()) {
                this.graphicHandler.select();
            } else if (null != this.axisPart && this.axisPart.isMovable()) {
                this.axisPart.select();
            } else if (null != this.chartState && this.chartState.isMovable()) {
                this.chartState.select();
            } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable()) {
                this.categoryAxisElement.select();
            } else if (null != this.bottomHandle && this.bottomHandle.isMovable()) {
                this.bottomHandle.select();
            } else if (null != this.annotationPart && this.annotationPart.isMovable()) {
                this.annotationPart.select();
            } else if (null != this.commentD && this.commentD.isMovable()) {
                this.commentD.select();
            } else if (null != this.axisLayer && this.axisLayer.isMovable()) {
                this.axisLayer.select();
            } else {
                boolean flag = false;
                Iterator iterator = this.auxHandles.getRenderers().iterator();

                while(iterator.hasNext()) {
                    AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                    // Unlike hasUnlockedSelection, this loop does not skip null renderers. A null
                    // entry throws and ends the method silently.
                    if (n1.isEditing() && n1.getEditingIndex() != -1) {
                        n1.select(this.getHandleSize());
                        flag = true;
                    }
                }

                // The series items are used only when no renderer took the selection.
                if (!flag) {
                    ArrayList arrayList = this.auxHandles.getSeriesItems();
                    if (arrayList != null) {
                        int len = arrayList.size();

                        for(int i = 0; i < len; ++i) {
                            ChartSeriesItem x1 = (ChartSeriesItem)arrayList.get(i);
                            if (x1.isSelected()) {
                                x1.setSelected(true);
                                // Setting i to len stops the loop after the first selected series
                                // item.
                                i = len;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void endEdit() {
        // The steps run in order: commit, reset the click count, restore the cursor, then report
        // the edit state. An exception in any step skips the ones after it.
        try {
            this.commitEdit();
            this.clickCount = 0;
            this.setCursor(Cursor.getDefaultCursor());
            ChartAccess.setEditable(this, this.chartEdit.isEditing());
        } catch (Exception ignored) {

        }
    }

    /**
     * 该是完成对图表内容编辑完成，如编辑文本对象，编辑图形对象等
     */
    @Override
    public void stopEditing() {
        // The edit is committed first, so that the update message sent below describes the
        // finished state.
        this.endEdit();
        if (this.appContext.getMode() == 0) {
            //编辑文本对象后发送更新消息
            ObjectMediatorHub multiVoiceWrappers = this.appContext.getMediatorHub();
            // The update is sent only when the hub answers Boolean.TRUE to query 36 and an edit
            // mode is set (editMode >= 0). Identity comparison with Boolean.TRUE means that any
            // other true value does not count.
            if (multiVoiceWrappers != null && multiVoiceWrappers.invoke(36, null) == Boolean.TRUE && this.editMode >= 0) {
                ((ValueResolver)multiVoiceWrappers.invoke(28, null)).resolve(4170, this.chartEdit);
            }
        }

        // The helper is hidden and told to finish only when a fill mode is active.
        if (this.chartNotifier != null && this.getFillMode() != -1) {
            this.chartNotifier.setHelperVisible(false);
            this.chartNotifier.handleCommand(4, null);
        }

        if (this.cellEditor != null) {
            this.cellEditor.stopEdit();
        }
    }

    /**
     * This reports whether a title, an editing renderer or a selected series item is active.
     * Titles count when movable, even without an editor. The series list must be non-null here,
     * while commitEdit checks it for null.
     */
    @Override
    public boolean hasActiveEdit() {
        boolean flag = false;
        if (this.axisElement != null && this.axisElement.isMovable()) {
            flag = true;
        } else if (null != this.graphicHandler && this.graphicHandler.isMovable()) {
            flag = true;
        } else if (null != this.axisPart && this.axisPart.isMovable()) {
            flag = true;
        } else if (null != this.chartState && this.chartState.isMovable()) {
            flag = true;
        } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable()) {
            flag = true;
        } else if (null != this.annotationPart && this.annotationPart.isMovable()) {
            flag = true;
        } else if (null != this.commentD && this.commentD.isMovable()) {
            flag = true;
        } else if (null != this.bottomHandle && this.bottomHandle.isMovable()) {
            flag = true;
        } else if (null != this.axisLayer && this.axisLayer.isMovable()) {
            flag = true;
        } else {
            Iterator iterator = this.auxHandles.getRenderers().iterator();

            while(iterator.hasNext()) {
                AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                if (n1.isEditing()) {
                    flag = true;
                }
            }

            if (!flag) {
                iterator = this.auxHandles.getSeriesItems().iterator();

                while(iterator.hasNext()) {
                    ChartSeriesItem item = (ChartSeriesItem)iterator.next();
                    if (item.isSelected()) {
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * 本质时设置图表编辑控件的大小
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        setBoundsDispatched(x, y, width, height, null);
    }

    /**
     * This applies new pixel bounds and keeps the chart contents in step with them. Sizes are
     * divided by scaleX and scaleY into chart units; for example, a width of 300 at scaleX 1.5
     * gives 200 units. A zero or negative width or height only clears sizeDirty.
     */
    public void setBounds_T(int x, int y, int width, int height, String text) {
        super.setBounds(x, y, width, height);
        if (width > 0 && height > 0) {
            this.resizeEditor(width, height);
            this.widthUnits = (int)((float) width / scaleX);
            this.heightUnits = (int)((float) height / scaleY);
            // A zero area for the last size marks this as the first layout. A later restore of
            // saved bounds uses this flag.
            if (this.lastWidth * this.lastHeight == 0.0F) {
                this.initialLayout = true;
            } else {
                this.initialLayout = false;
            }

            if (!this.compact && !this.batchMode) {
                this.refreshContentObjects();
            }

            if (this.compact) {
                this.printScale = 1.0F;
            }

            // Changes under 2 units in both directions count as no resize. In that case the method
            // returns before any layout work, events or cursor changes.
            if (Math.abs((float) width / scaleX - this.lastWidth) < 2.0F && Math.abs((float) height / scaleY - this.lastHeight) < 2.0F) {
                this.sizeDirty = false;
                return;
            }

            this.sizeDirty = false;
            SheetCommands commands = this.appContext.sheetCommands;
            if (text != null && commands != null) {
                commands.setDisplayText(text);
            }

            if (!this.compact && !this.sizeDirty) {
                this.scaleContent(this.lastWidth, this.lastHeight, width, height, false);
            }

            this.boundsChanged = false;
            ISolidObject[] shapes = CommonKit.getSelectedObjects(this.document, this.chartIndex);
            // Contents are flagged for relayout only when there was a previous size and one side
            // changed by more than 1 unit.
            if (this.lastWidth * this.lastHeight != 0.0F && (Math.abs(this.lastWidth - (float) width / scaleX) > 1.0F || Math.abs(this.lastHeight - (float) height / scaleY) > 1.0F)) {
                this.boundsPending = true;
                this.boundsChanged = ChartAccess.isOutsideRect(shapes, auxHandles.getWidth3(), auxHandles.getHeight2(), auxHandles.getViewBounds());

            }

            // A pending edit always forces a bounds application, using editing2 as the relayout
            // decision.
            if (this.editingFlag) {
                this.boundsPending = true;
                this.boundsChanged = this.editing2;
            }

            // The edit state is captured before the blocks below clear editingFlag. This stops the
            // initial-layout restore from running after an edit.
            boolean editingBefore = this.editingFlag;
            if (this.boundsPending && this.boundsChanged && !this.batchMode && !this.compact && !this.layoutFrozen) {
                if (this.boundsA == null) {
                    this.boundsA = new Rectangle();
                }

                // While editing, the saved bounds are used as the source rectangle. Otherwise the
                // last size is used.
                if (this.editingFlag && this.bounds != null) {
                    this.boundsA.setBounds(this.bounds);
                } else {
                    this.boundsA.setBounds(0, 0, (int)this.lastWidth, (int)this.lastHeight);
                }

                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                ChartAccess.scaleObjectsToRect(this, this.boundsA, this.boundsB);
                this.bounds = null;
                this.boundsPending = false;
                this.editingFlag = false;
            }

            int[] parentIndices = ChartUtil.getItemIds(this.document, this.chartIndex);
            // The second application runs only for charts with no child ids. It handles pending
            // bounds that the first block did not apply.
            if (this.boundsPending && (parentIndices == null || parentIndices.length <= 0) && !this.batchMode && !this.compact && !this.layoutFrozen) {
                if (this.boundsA == null) {
                    this.boundsA = new Rectangle();
                }

                if (this.editingFlag && this.bounds != null) {
                    this.boundsA.setBounds(0, 0, this.bounds.width, this.bounds.height);
                    this.editingFlag = false;
                    this.bounds = null;
                } else {
                    this.boundsA.setBounds(0, 0, (int)this.lastWidth, (int)this.lastHeight);
                }

                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                ChartAccess.scaleObjectsToRect(this, this.boundsA, this.boundsB);
                this.boundsPending = false;
            }

            // Restoring saved bounds has priority over the initial-layout path. Both paths clear
            // the saved bounds afterwards, so each one applies only once.
            if (this.restoreBounds && this.bounds != null && (parentIndices == null || parentIndices.length <= 0)) {
                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                ChartAccess.scaleObjectsToRect(this, this.bounds, this.boundsB);
                this.setRestoreBounds(false);
                this.setBounds2((Rectangle)null);
            } else if (this.initialLayout && this.bounds != null && !editingBefore) {
                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                ChartAccess.scaleObjectsToRect(this, this.bounds, this.boundsB);
                // Passing true resets printScale to 1 instead of deriving it from the new size.
                this.scaleContent(this.bounds.width, this.bounds.height, width, height, true);
                this.setBounds2((Rectangle)null);
            }

            if (shapes != null && (parentIndices == null || parentIndices.length <= 0) && !this.batchMode && !this.compact && !this.layoutFrozen) {
                Rectangle2D area = ObjectRenderUtil.getBoundsOfObjects(shapes);
                double minX = area.getX();
                double minY = area.getY();
                double width2 = area.getWidth();
                double height2 = area.getHeight();
                // If the selected objects lie entirely outside the new chart area, a relayout is
                // requested so they are brought back into view.
                if (minX > (double)this.widthUnits || minY > (double)this.heightUnits || minX + width2 < 0.0 || minY + height2 < 0.0) {
                    ChartAccess.highlightObjects(this);
                }
            }

            AttrOps.finishLayout(this);
            this.sizeDirty = false;
            // The last size is stored only after all comparisons are done, because the logic above
            // needs the old values.
            this.lastWidth = (float) width / scaleX;
            this.lastHeight = (float) height / scaleY;
            this.cacheEnabled = true;
            if (this.cellEditor != null) {
                this.cellEditor.stopEdit();
            }

            if (this.chartNotifier != null && this.editMode != -1) {
                this.applyMode(0, false, 0);
                if (ShapeUtil.hasDocument(this.document) && this.appContext.getMode() == 2) {
                    ToolButtonUpdater.forContext(this.appContext).setToolButtonStatus(0, this.chartEdit.getSolidObject());
                }
            }

            // Listeners get the resize event only when the size really changed.
            this.fireEvent(new ChartEvent(this, 2));
            return;
        }

        this.sizeDirty = false;
    }

    public boolean isBoundsPending() {
        return this.boundsPending;
    }

    public void setBoundsPending(boolean flag) {
        this.boundsPending = flag;
    }

    public void setResizeSuppressed(boolean flag) {
        this.drawingSuspended = flag;
    }

    /**
     * This refreshes every JalsaLio content at the top level and inside containers, with nesting
     * of type 21 handled two levels deep. Exceptions are swallowed, so a single bad object stops
     * the rest from being refreshed.
     */
    private void refreshContentObjects() {
        try {
            if (this.cellEditor != null) {
                ISolidObject[] solidObjects = this.chartDataRange.getCurrentObjects();
                if (solidObjects != null) {
                    int shapeLen = solidObjects.length;
                    for (int index = 0; index < shapeLen; ++index) {
                        SolidContentInterface content = solidObjects[index].getDataByPointer();
                        if (content != null && content.getContentType() == 7) {
                            ((JalsaLioData)content).refresh();
                        } else if (solidObjects[index].getObjectType() == 22) {
                            ISolidObject[] objects = solidObjects[index].getObjects();
                            if (objects != null) {
                                for (ISolidObject object : objects) {
                                    SolidContentInterface bb1 = object.getDataByPointer();
                                    if (bb1 != null && bb1.getContentType() == 7) {
                                        ((JalsaLioData) bb1).refresh();
                                    }
                                }
                            }
                        } else if (solidObjects[index].getObjectType() == 21) {
                            ISolidObject[] groupObjects = ((JalsaLioShape) solidObjects[index]).getCurrentObjects();
                            if (groupObjects != null) {
                                int len = groupObjects.length;

                                for (int i = 0; i < len; ++i) {
                                    SolidContentInterface bb1 = groupObjects[i].getDataByPointer();
                                    if (bb1 != null && bb1.getContentType() == 7) {
                                        ((JalsaLioData) bb1).refresh();
                                    } else if (groupObjects[i].getObjectType() == 22) {
                                        ISolidObject[] children = groupObjects[i].getObjects();
                                        if (children != null) {
                                            for (ISolidObject object : children) {
                                                SolidContentInterface innerContent = object.getDataByPointer();
                                                if (innerContent != null && innerContent.getContentType() == 7) {
                                                    ((JalsaLioData) innerContent).refresh();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void resizeEditor(int width, int height) {
        if (this.cellEditor != null) {
            //更新图表编辑控件的边界
            this.cellEditor.setBounds(0, 0, width, height);
            //设置表格的大小
            this.cellEditor.setBoundsSize(width, height);
            // When the chart is active but not in the document that is currently held, the
            // mediator is left unchanged after the editor is resized.
            if (this.active && this.document.getBinder() != this.appContext.getDocumentHolder().getDocument()) {
                return;
            }

            Object mediator = null;
            ObjectMediatorHub mediatorHub = this.appContext.getMediatorHub();
            if (mediatorHub != null && !this.batchMode && !this.compact && this.appContext.viewMode == 0) {
                ShapeEditor editor = (ShapeEditor)mediatorHub.invoke(26, (Object)null);
                // A fill mode, or the group flag, makes the current editor's mediator the target.
                // Otherwise the hub's shape mediator is used.
                if (editor != null && (editor.getFillMode() != -1 || this.useGroupMediator)) {
                    mediator = editor.getMediator();
                } else {
                    mediator = (IShapeMediator)mediatorHub.invoke(21, (Object)null);
                }
                this.axisModel.setTargetMediator((IShapeMediator)mediator);
            } else if (!this.isDrawingLayer() && !this.batchMode && !this.compact) {
                this.axisModel.setTargetMediator(this.getAppContext().getShapeMediator());
            }
        }

    }

    /**
     * Unlike resizeEditor, this needs cellEditor to be non-null. It tests the app mode instead of
     * viewMode, and it uses the opposite fill-mode test (< 0).
     */
    public void resizeEditorSimple(int width, int height) {
        this.cellEditor.setBoundsSize(width, height);
        Object mediator = null;
        ObjectMediatorHub mediatorHub = this.appContext.getMediatorHub();
        if (mediatorHub != null && !this.batchMode && !this.compact && this.appContext.getMode() == 0) {
            ShapeEditor editor = (ShapeEditor)mediatorHub.invoke(26, (Object)null);
            if (editor != null && (editor.getFillMode() < 0 || this.useGroupMediator)) {
                mediator = editor.getMediator();
            } else {
                mediator = (IShapeMediator)mediatorHub.invoke(21, (Object)null);
            }
            this.axisModel.setTargetMediator((IShapeMediator)mediator);
        } else if (!this.isDrawingLayer()) {
            this.axisModel.setTargetMediator(appContext.getSelectedShape());
        }
    }

    /**
     * printScale becomes the smaller of the width and height ratios between the target size and
     * the current chart pixel size. For example, going from 400x300 to 200x240 gives min(0.5, 0.8)
     * = 0.5. A zero result returns early and leaves printScale unchanged. Sizes within 2 pixels,
     * or an initial layout, reset the scale to 1.
     */
    private void scaleContent(float fromWidth, float fromHeight, int toWidth, int toHeight, boolean init) {
        int currentWidth = (int)((float) this.getChartWidth() * scaleX);
        int currentHeight = (int)((float) this.getChartHeight() * scaleY);
        if (Math.abs(toWidth - currentWidth) < 2 && Math.abs(toHeight - currentHeight) < 2) {
            this.printScale = 1.0F;
        } else if (init) {
            this.printScale = 1.0F;
        } else {
            float vScale = (float)toWidth * 1.0F / (float)currentWidth;
            float hScale = (float)toHeight * 1.0F / (float)currentHeight;
            float minScale = vScale < hScale ? vScale : hScale;
            if (minScale == 0.0F) {
                return;
            }

            this.printScale = minScale;
        }


        if (fromWidth * fromHeight != 0.0F && (fromWidth != (float)toWidth || fromHeight != (float) toHeight) && !this.batchMode && !this.compact) {
            // Only title slots 0 through 8 are scaled here, so slot 9 is not included in this
            // loop.
            for(int i = 0; i < 9; ++i) {
                JalsaLioData alt = this.getObjectAt(i);
                if (alt != null) {
                    this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                }
            }

            int[] seriesIds = ChartUtil.getItemIds(this.document, this.chartIndex);
            if (seriesIds != null) {
                int seriesCount = seriesIds.length;

                for(int i = 0; i < seriesCount; ++i) {
                    DoorObject alc = ChartUtil.getObject(this.document, this.chartIndex, 327680, seriesIds[i]);
                    if (alc != null && alc.getDoorsObjectType() == 3670016) {
                        this.scaleObject((JalsaLioData)alc, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                    }
                }
            }

            int[] labelIds = ChartUtil.getLabelIndices(this.document, this.chartIndex);
            if (labelIds != null) {
                int labelCount = labelIds.length;

                for(int i = 0; i < labelCount; ++i) {
                    DoorObject alc = ChartUtil.getObject(this.document, this.chartIndex, 851968, labelIds[i]);
                    if (alc != null && alc.getDoorsObjectType() == 3670016) {
                        this.scaleObject((JalsaLioData)alc, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                    }
                }
            }

            ISolidObject[] objects = CommonKit.getSelectedObjects(this.document, this.chartIndex);
            // Setting restoreBounds to false inside this branch has no effect, because the branch
            // runs only when it is already false.
            if (objects != null && !this.restoreBounds) {
                this.restoreBounds = false;
                int objectCount = objects.length;

                for(int i = 0; i < objectCount; ++i) {
                    SolidContentInterface bb1 = objects[i].getDataByPointer();
                    if (bb1 != null && bb1.getContentType() == 7) {
                        JalsaLioData alt = (JalsaLioData)bb1;
                        // Selected objects keep the chart's own size as their target, except
                        // during an initial layout. All other objects are scaled to the new size
                        // in chart units.
                        if (CellAttributes.isSelected(objects[i].getShareAttLib(), objects[i].getTextAttRow(), objects[i].getTextAttLib())
                                && !init) {
                            this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                        } else {
                            this.scaleObject(alt, fromWidth, fromHeight, (int)((float) toWidth / scaleX), (int)((float) toHeight / scaleY), this.printScale);
                        }
                    }

                    if (objects[i].getObjectType() == 22) {
                        ISolidObject[] children = objects[i].getObjects();
                        if (children != null) {
                            int childCount = children.length;

                            for(int j = 0; j < childCount; ++j) {
                                SolidContentInterface childContent = children[j].getDataByPointer();
                                if (childContent != null && childContent.getContentType() == 7) {
                                    JalsaLioData alt = (JalsaLioData)childContent;
                                    if (CellAttributes.isSelected(children[j].getShareAttLib(), children[j].getTextAttRow(), children[j].getTextAttLib())
                                            && !init) {
                                        this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                                    } else {
                                        this.scaleObject(alt, fromWidth, fromHeight, (int)((float) toWidth / scaleX), (int)((float) toHeight / scaleY), this.printScale);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * First the old-to-new ratio is undone, using the smaller axis ratio. For example, going from
     * 400x300 to 200x200 gives a ratio of 1.5 and a factor of about 0.667. The given scale is then
     * always applied on top.
     */
    private void scaleObject(JalsaLioData alt, float fromWidth, float fromHeight, int width, int height, float scale) {
        if (fromWidth != 0.0F && fromHeight != 0.0F && (fromWidth != (float)width || fromHeight != (float)height)) {
            double ratioX = fromWidth * scaleX / (width * scaleX);
            double ratioY = fromHeight * scaleY / (height * scaleY);
            double ratio = ratioX < ratioY ? ratioX : ratioY;
            alt.applyScale(alt.getContent(), 1.0D / ratio);
        }

        alt.applyScale(alt.getContent(), scale);
    }

    public void clearLastSize() {
        this.lastWidth = 0.0F;
        this.lastHeight = 0.0F;
    }

    private JalsaLioData getObjectAt(int index) {
        DoorObject alc = ChartUtil.getObject(this.document, this.chartIndex, 786432, index);
        // A slot value of 0 marks the title as absent, even when a door object exists.
        if (CommonKit.read(this.document, this.chartIndex, 786432, index, -186) == 0) {
            return null;
        } else {
            return alc != null && alc.getDoorsObjectType() == 3670016 ? (JalsaLioData)alc : null;
        }
    }

    /**
     * The JalsaLio elements that are kept are moved over to the new document and its root
     * attribute table.
     */
    @Override
    public void setDocument(DoorData document) {
        this.document = document;
        if (this.elementA != null) {
            this.elementA.setDocument(document);
            this.elementA.setAttrTable(document.getBinder().getRoot());
        }

        if (this.elementB != null) {
            this.elementB.setDocument(document);
            this.elementB.setAttrTable(document.getBinder().getRoot());
        }

    }

    public float getZoomScale() {
        return this.printScale;
    }

    public void setZoomScale(float scale) {
        this.printScale = scale;
    }

    /**
     * This throws if the legend is already null. Callers check for null first, as dispose does.
     */
    public void disposeStyle() {
        areaElement.dispose();
        areaElement = null;
    }

    public void disposeLegend() {
        if (axisElement != null) {
            axisElement.release();
            axisElement = null;
        }

    }

    public void disposeTitle() {
        if (graphicHandler != null) {
            graphicHandler.release();
            graphicHandler = null;
        }

    }

    public void disposeAxis() {
        if (axisPart != null) {
            axisPart.release();
            axisPart = null;
        }

    }

    public void disposePlot() {
        if (chartState != null) {
            chartState.release();
            chartState = null;
        }

    }

    public void disposeSeries() {
        if (categoryAxisElement != null) {
            categoryAxisElement.release();
            categoryAxisElement = null;
        }

    }

    public void disposeAnnotation() {
        if (annotationPart != null) {
            annotationPart.release();
            annotationPart = null;
        }

    }

    public void disposeMarker() {
        if (commentD != null) {
            commentD.release();
            commentD = null;
        }

    }

    public void disposeTick() {
        if (bottomHandle != null) {
            bottomHandle.release();
            bottomHandle = null;
        }

    }

    public void disposeGrid() {
        if (axisLayer != null) {
            axisLayer.release();
            axisLayer = null;
        }

    }

    /**
     * This releases owned parts and drops references. The legend style part is released only when
     * present, because disposeStyle does not check for null itself.
     */
    public void dispose() {
        this.chartData2 = null;
        if (this.headerRange != null) {
            this.headerRange.dispose();
            this.headerRange = null;
        }

        if (this.secondaryData != null) {
            this.secondaryData.dispose();
            this.secondaryData = null;
        }

        if (this.areaElement != null) {
            this.disposeStyle();
        }

        this.disposeLegend();
        this.disposeTitle();
        this.disposeAxis();
        this.disposePlot();
        this.disposeSeries();
        this.disposeAnnotation();
        this.disposeMarker();
        this.disposeTick();
        this.disposeGrid();
        if (this.auxHandles != null) {
            this.auxHandles.destroy();
            this.auxHandles = null;
        }

        this.document = null;
        this.rowHeights = null;
        this.cellBounds = null;
        this.valueGrid = null;
        this.layoutGrid = null;
        this.labelTexts = null;
        this.columnLabels = null;
        this.headerLabels = null;
        this.labelGridA = null;
        this.labelGridB = null;
        this.footerLabels = null;
        this.sideLabels = null;
        this.rangeCache = null;
        this.missingFlags = null;
        this.lastMousePoint = null;
        this.animationThread = null;
        this.lastPoint = null;
        if (this.chartNotifier != null) {
            this.chartNotifier.dispose();
            this.chartNotifier = null;
        }

        this.chartEdit = null;
        if (this.cellEditor != null) {
            this.cellEditor.dispose();
            this.cellEditor = null;
        }

        if (this.axisModel != null) {
            this.axisModel.dispose();
            this.axisModel = null;
        }

        if (this.chartDataRange != null) {
            this.chartDataRange.release();
            this.chartDataRange = null;
        }

        if (this.dataSource != null) {
            this.dataSource.release();
            this.dataSource = null;
        }

        this.listenerList = null;
        this.dragTargetComponent = null;
    }

    public String getSeriesLabel(int series) {
        return this.getSeriesLabel(series, 0);
    }

    public String getSeriesLabel(int series, int mode) {
        return this.getSeriesLabel(series, mode, false);
    }

    /**
     * The trimmed argument is ignored here; both trim flags are always passed as false.
     */
    public String getSeriesLabel(int series, int mode, boolean trimmed) {
        return this.formatSeriesLabel(series, mode, false, false);
    }

    /**
     * Both trim flags lead to the same result, so either one drops the trailing space from the
     * default prefix. A null label falls back by mode: 1 gives the 1-based number, 2 gives a
     * dialog label, 3 gives the prefixed number, and any other mode gives "". A series missing
     * from the cache returns null.
     */
    public String formatSeriesLabel(int series, int mode, boolean trimmed, boolean trimmedAlt) {
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String label = this.labelTexts[index];
            if (label == null) {
                if (mode == 1) {
                    return String.valueOf(series + 1);
                } else if (mode == 2) {
                    return app.office.labels.ChartDialogLabels.labels[9];
                } else {
                    return mode == 3 ? "\u7cfb\u5217 ".concat(String.valueOf(series + 1)) : "";
                }
            } else if (label.length() == 0) {
                if (trimmed) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
                } else if (trimmedAlt) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
                } else {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".concat(String.valueOf(series + 1));
                }
            } else {
                return this.labelTexts[index];
            }
        } else {
            return null;
        }
    }

    /**
     * This reloads every series name and rebuilds rowHeights, replacing the name cache before the
     * lookup. For example, series 2 with an empty name and mode 3 returns the prefix followed by
     * "3".
     */
    public String loadSeriesLabel(int series, int mode, boolean keepSpace) {
        int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
        int count = seriesIndexes.length;
        String[] names = new String[count];
        this.rowHeights = new int[count];

        for (int i = 0; i < count; ++i) {
            this.rowHeights[i] = seriesIndexes[i];
            names[i] = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, seriesIndexes[i], 9);
        }

        this.labelTexts = names;
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String label = this.labelTexts[index];
            if (label == null) {
                if (mode == 1) {
                    return String.valueOf(series + 1);
                } else if (mode == 2) {
                    return app.office.labels.ChartDialogLabels.labels[9];
                } else {
                    return mode == 3 ? "\u7cfb\u5217 ".concat(String.valueOf(series + 1)) : "";
                }
            } else if (label.length() == 0) {
                if (keepSpace) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".concat(String.valueOf(series + 1));
                }
                return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
            } else {
                return this.labelTexts[index];
            }
        } else {
            return null;
        }
    }

    /**
     * A title is returned only for a cached series. The name is looked up by series number, with
     * "S" plus the 1-based number as the fallback, so series 0 gives "S1".
     */
    public String getSeriesTitle(int series) {
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String title = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, series, 4);
            if (title == null) {
                title = new StringBuilder("S").append(series + 1).toString();
            }

            return title;
        } else {
            return null;
        }
    }

    public double[][] getNumericTable() {
        return this.valueGrid;
    }

    @Override
    public double[] getCoordinates(int series) {
        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.valueGrid.length ? this.valueGrid[index] : null;
    }

    /**
     * X values are rebuilt when they are absent or when the dragging flag marks them stale. The
     * flag is cleared after the rebuild.
     */
    public double[] getValues(int series) {
        if (this.cellBounds == null || this.dragging) {
            int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
            int count = seriesIndexes.length;
            this.cellBounds = new double[count][];

            for (int i = 0; i < count; ++i) {
                this.cellBounds[i] = app.chart.data.BorderEditor.getCategoryValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

            this.dragging = false;
        }

        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.cellBounds.length ? this.cellBounds[index] : null;
    }

    public double[] getTargetValues(int series) {
        if (this.layoutGrid == null || this.dirty) {
            this.loadTargetValues();
            this.dirty = false;
        }

        if (this.layoutGrid != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.layoutGrid.length) {
                return this.layoutGrid[index];
            }
        }

        return null;
    }

    public boolean hasMissingValue(int series) {
        if (this.missingFlags == null || this.activeFlag) {
            int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
            int count = seriesIndexes.length;
            this.missingFlags = new boolean[count];

            for (int i = 0; i < count; ++i) {
                this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

            this.activeFlag = false;
        }

        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.missingFlags.length ? this.missingFlags[index] : false;
    }

    public boolean hasPrimaryFlag() {
        return this.hasPrimaryFlag;
    }

    public boolean hasSecondaryFlag() {
        return this.hasSecondaryFlag;
    }

    /**
     * The range falls back to the default for the current point count when the document yields
     * none, so the result is never null unless the default is null.
     */
    public double[] getRange() {
        if (this.rangeCache == null || this.rangeStale) {
            this.rangeCache = app.chart.data.BorderEditor.getRange(this.document, this.chartIndex, this.cachedColCount);
            if (this.rangeCache == null) {
                this.rangeCache = app.chart.data.BorderEditor.createSequenceOffset(this.getHitIndex(), false);
            }

            this.rangeStale = false;
        }

        return this.rangeCache;
    }

    protected void resetRange() {
        this.rangeCache = app.chart.data.BorderEditor.createSequenceOffset(this.getHitIndex(), false);
        this.rangeStale = false;
    }

    protected void clearRange() {
        this.rangeCache = null;
    }

    public String[][] getTextTable() {
        // One moving flag marks both category tables stale. Whichever getter runs first clears it,
        // so the other table keeps its old data until it becomes null.
        if (this.labelGridA == null || this.moving) {
            this.labelGridA = app.chart.data.BorderEditor.getCategoryLabels(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
            this.moving = false;
        }

        return this.labelGridA;
    }

    public String[][] getTextTableAlt() {
        if (this.labelGridB == null || this.moving) {
            this.labelGridB = app.chart.data.BorderEditor.getCategoryLabels(this.document, this.chartIndex, this.cachedColCount, true, this.clickLimit);
            this.moving = false;
        }

        return this.labelGridB;
    }

    public String[] getLabels(int series) {
        if (this.columnLabels == null || this.dragged) {
            this.loadLabels(false);
            this.dragged = false;
        }

        if (this.columnLabels != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.columnLabels.length) {
                return this.columnLabels[index];
            }
        }

        return null;
    }

    public String[] getLabelsAlt(int series) {
        if (this.headerLabels == null || this.initialized) {
            this.loadLabels(true);
            this.initialized = false;
        }

        if (this.headerLabels != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.headerLabels.length) {
                return this.headerLabels[index];
            }
        }

        return null;
    }

    public String[][] getTextTableAux() {
        if (this.footerLabels == null || this.auxStale) {
            this.footerLabels = app.chart.data.BorderEditor.getLevelTexts(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
            this.auxStale = false;
        }

        return this.footerLabels;
    }

    /**
     * This never clears auxStale, so it reloads on every call until getTextTableAux clears the
     * flag.
     */
    public String[][] getTextTableAux2() {
        if (this.sideLabels == null || this.auxStale) {
            this.sideLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, true, this.clickLimit);
        }

        return this.sideLabels;
    }

    /**
     * This shares the initialized flag and the loader with getLabelsAlt, so either call refreshes
     * both the value texts and the counts.
     */
    public int[] getCounts(int series) {
        if (this.cellFlags == null || this.initialized) {
            this.loadLabels(true);
            this.initialized = false;
        }

        if (this.cellFlags != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.cellFlags.length) {
                return this.cellFlags[index];
            }
        }

        return null;
    }

    public int[] getCountsAlt(int series) {
        if (this.countsTableAlt == null || this.dragged) {
            this.loadLabels(false);
            this.dragged = false;
        }

        if (this.countsTableAlt != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.countsTableAlt.length) {
                return this.countsTableAlt[index];
            }
        }

        return null;
    }

    @Override
    public int getHitIndex() {
        return this.cachedColCount;
    }

    /**
     * Index 0 is chosen when the argument is true. The argument must not be null, and columnWidths
     * must already be set by loadSeries.
     */
    public int getIndexFor(Boolean first) {
        return first.booleanValue() ? this.columnWidths[0] : this.columnWidths[1];
    }

    // Position of the given series number in the cached arrays, or -1.
    private int indexOfSeries(int series) {
        if (this.rowHeights != null) {
            int count = this.rowHeights.length;

            for (int i = 0; i < count; ++i) {
                if (this.rowHeights[i] == series) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * This method rebuilds every per-series cache from the document for the given series numbers.
     * It first nulls the lazily loaded tables so that their getters reload them against the new
     * dimensions. rowHeights holds the series numbers, and indexOfSeries maps a series number to
     * its slot in every array.
     */
    private void loadSeries(int[] seriesIndexes) {
        this.fireEvent(new ChartEvent(this, 64));
        int chartType = this.getOriginX();
        int count = seriesIndexes.length;
        this.hasPrimaryFlag = false;
        this.missingFlags = null;
        this.cellBounds = null;
        this.layoutGrid = null;
        this.rangeCache = null;
        this.columnLabels = null;
        this.headerLabels = null;
        this.labelGridA = null;
        this.labelGridB = null;
        this.footerLabels = null;
        this.sideLabels = null;
        this.labelTexts = new String[count];
        this.valueGrid = new double[count][];
        this.rowHeights = new int[count];
        // cachedColCount is the larger of the two dimensions, and every later load uses it as the
        // point count. Type 3 asks for dimensions in its alternate orientation.
        this.columnWidths = app.chart.data.BorderEditor.getDimensions(this.document, this.chartIndex, chartType == 3);
        this.cachedColCount = Math.max(this.columnWidths[0], this.columnWidths[1]);
        // Sampling applies only when the widest dimension exceeds both five times maxOffset and
        // 10000 points; clickLimit then becomes the step. For example, 50000 points with maxOffset
        // 1000 gives a step of 50. Otherwise every point is kept with a step of 1. A maxOffset of
        // 0 passes the first test for any positive count, so the division would throw.
        if (this.cachedColCount > this.maxOffset * 5 && this.cachedColCount > 10000) {
            this.clickLimit = this.cachedColCount / this.maxOffset;
        } else {
            this.clickLimit = 1;
        }

        String sourceName = CommonKit.getAttrString(this.document, this.chartIndex, 196608, 16698);
        Document2 openedDocument = null;
        Document2 sourceDocument = this.document.getBinder().getApp().getDocumentManager().findBinder(sourceName);
        // The source document is looked up first in this app's document manager. If a
        // "subChartEditor" context is registered, the lookup is repeated in that context instead.
        // Finding a document whose name matches clears dirty2, so the source is not opened again
        // below.
        if (this.dirty2 && sourceName != null && !"".equals(sourceName)) {
            Object subEditor = this.document.getBinder().getApp().getAttribute("subChartEditor");
            if (subEditor != null) {
                sourceDocument = ((AppContext2)subEditor).getDocumentManager().findBinder(sourceName);
            }

            if (sourceDocument != null && sourceName.equals(sourceDocument.getTitle())) {
                this.dirty2 = false;
            }
        }

        // The source is opened only when dirty2 is still set, this control's own context has no
        // "subChartEditor", and a non-empty source name exists. Clearing dirty2 before opening
        // means a failed or repeated call never opens it twice. The document is closed again at
        // the end of this method.
        if (this.dirty2 && this.appContext.getAttribute("subChartEditor") == null && sourceName != null && !"".equals(sourceName)) {
            this.dirty2 = false;
            openedDocument = BinderManager.openDocument(this.document.getBinder().getApp(), sourceName);
        }

        // Cached values are read only for an external chart object that has no live data source.
        // In every other case the values come from the document cells.
        boolean useCache = this.chartEdit != null && this.chartEdit.isExternal() && this.chartEdit.getDataSource() == null;
        // Chart kind 1 is the only path that fills X or Z arrays and missing flags. All other
        // kinds load only names and Y values, and they set the primary and secondary flags from
        // isFlagSet.
        if (CommonKit.getChartKind(this.document, this.chartIndex) == 1) {
            // Type 7 with fewer than two points always reads cached labels for a fixed width of 2,
            // whatever the real count is.
            if (this.cachedColCount < 2 && chartType == 7) {
                this.labelGridA = app.chart.data.BorderEditor.getCachedLabels(this.document, this.chartIndex, 2, this.clickLimit);
                this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, 2, false, this.clickLimit);
                this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, 2);
            } else if (chartType != 4 && chartType != 8) {
                if (this.chartEdit != null && useCache) {
                    this.labelGridA = app.chart.data.BorderEditor.getCachedLabels(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
                    this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
                    this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, this.cachedColCount);
                } else {
                    this.labelGridA = app.chart.data.BorderEditor.getLabels(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
                    this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
                    this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, this.cachedColCount);
                }
            } else if (chartType == 4) {
                this.cellBounds = new double[count][];
                this.missingFlags = new boolean[count];
            } else {
                this.cellBounds = new double[count][];
                this.layoutGrid = new double[count][];
                this.missingFlags = new boolean[count];
            }

            if (chartType != 4 && chartType != 8) {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                    } else {
                        // Name format 10 is used when there is exactly one series, and format 9
                        // when there are several.
                        this.labelTexts[i] = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getSeriesValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            } else if (chartType == 4) {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.cellBounds[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 0);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                        // Missing flags are always true for cached data, because cached values
                        // carry no emptiness information.
                        this.missingFlags[i] = true;
                    } else {
                        this.labelTexts[i] = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.cellBounds[i] = app.chart.data.BorderEditor.computeCategoryValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, true);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getSeriesValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.cellBounds[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 0);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                        this.layoutGrid[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 2);
                        this.missingFlags[i] = true;
                    } else {
                        this.labelTexts[i] = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.cellBounds[i] = app.chart.data.BorderEditor.computeCategoryValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, true);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getSeriesValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.layoutGrid[i] = app.chart.data.BorderEditor.getSizeValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            }
        } else {
            this.hasPrimaryFlag = app.chart.data.BorderEditor.isFlagSet(this.document, this.chartIndex, this.cachedColCount, false);
            this.hasSecondaryFlag = app.chart.data.BorderEditor.isFlagSet(this.document, this.chartIndex, this.cachedColCount, true);

            for (int i = 0; i < count; ++i) {
                this.rowHeights[i] = seriesIndexes[i];
                if (this.chartEdit != null && useCache) {
                    this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                    this.valueGrid[i] = app.chart.data.BorderEditor.getNumericValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                } else {
                    this.labelTexts[i] = app.chart.data.BorderEditor.formatLabel(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                    this.valueGrid[i] = app.chart.data.BorderEditor.getSeriesValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                }
            }
        }

        // Close the source document again if it was opened only to read the data.
        if (openedDocument != null && openedDocument.isOpen()) {
            openedDocument.close();
            this.appContext.getDocumentManager().refresh();
        }

    }

    /**
     * When values is true, this fills the value texts and the per-series int arrays, but only if
     * valueGrid is loaded. When values is false, it fills the category texts, but only if
     * cellBounds is loaded. Nothing happens when there are no series.
     */
    private void loadLabels(boolean values) {
        if (!values || this.valueGrid != null) {
            if (values || this.cellBounds != null) {
                int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
                if (seriesIndexes != null && seriesIndexes.length > 0) {
                    if (values) {
                        // When the attribute is 1, empty value texts are replaced with "0" after
                        // formatting.
                        int emptyAsZero = CommonKit.read(this.document, this.chartIndex, 196608, -196);
                        this.headerLabels = new String[seriesIndexes.length][];
                        this.cellFlags = new int[seriesIndexes.length][];
                        ArrayList list = new ArrayList();
                        int count = seriesIndexes.length;

                        for (int i = 0; i < count; ++i) {
                            list.clear();
                            this.headerLabels[i] = app.chart.data.BorderEditor.getAltStringArrayWithFlag(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, list, this.clickLimit, emptyAsZero == 1);
                            if (emptyAsZero == 1 && this.headerLabels[i] != null && this.headerLabels[i].length > 0) {
                                int textCount = this.headerLabels[i].length;

                                for (int j = 0; j < textCount; ++j) {
                                    if (this.headerLabels[i][j].isEmpty()) {
                                        this.headerLabels[i][j] = String.valueOf(0);
                                    }
                                }
                            }

                            // The formatter may return an int array through the list as its first
                            // entry. Without one, that series' counts stay null.
                            if (list.size() > 0) {
                                this.cellFlags[i] = (int[])list.get(0);
                            }
                        }

                    } else {
                        this.columnLabels = new String[seriesIndexes.length][];
                        this.countsTableAlt = new int[seriesIndexes.length][];
                        ArrayList list = new ArrayList();
                        int count = seriesIndexes.length;

                        for (int i = 0; i < count; ++i) {
                            list.clear();
                            this.columnLabels[i] = app.chart.data.BorderEditor.getStringArray(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, list, this.clickLimit);
                            if (list.size() > 0) {
                                this.countsTableAlt[i] = (int[])list.get(0);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * This writes into rowHeights without resizing it. It assumes rowHeights already holds at
     * least as many slots as there are series, as set by loadSeries.
     */
    private void loadTargetValues() {
        int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            int count = seriesIndexes.length;
            this.layoutGrid = new double[count][];

            for (int i = 0; i < count; ++i) {
                this.rowHeights[i] = seriesIndexes[i];
                this.layoutGrid[i] = app.chart.data.BorderEditor.getSizeValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

        }
    }

    public void setReady(boolean compact) {
        this.compact = compact;
    }

    /**
     * Whether the chart is drawn in compact mode, where text sizes are scaled by 0.78125 (the
     * flag setReady sets).
     */
    public boolean isRetinaScale() {
        return compact;
    }

    /**
     * A hit is searched for only when the chart has at least one series. The fixed parts are
     * tested before the auxiliary handle set.
     */
    public boolean hitTest(Point point) {
        int[] seriesIndexes = app.chart.data.ChartUtil.getItemIds(this.document, this.chartIndex);
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            if (this.areaElement != null && this.areaElement.getBounds().contains(point)) {
                return true;
            } else if (this.axisElement != null && this.axisElement.getBounds().contains(point)) {
                return true;
            } else if (this.graphicHandler != null && this.graphicHandler.getBounds().contains(point)) {
                return true;
            } else if (this.axisPart != null && this.axisPart.getBounds().contains(point)) {
                return true;
            } else if (this.chartState != null && this.chartState.getBounds().contains(point)) {
                return true;
            } else if (this.categoryAxisElement != null && this.categoryAxisElement.getBounds().contains(point)) {
                return true;
            } else if (this.bottomHandle != null && this.bottomHandle.getBounds().contains(point)) {
                return true;
            } else if (this.annotationPart != null && this.annotationPart.getBounds().contains(point)) {
                return true;
            } else if (this.axisLayer != null && this.axisLayer.getBounds().contains(point)) {
                return true;
            } else {
                if (this.getAuxHandles().getBounds().contains(point)) {
                    // Test in the handle set's own coordinates, then restore the point.
                    point.x -= this.auxHandles.getWidth3();
                    point.y -= this.auxHandles.getHeight2();
                    if (this.auxHandles.getPlotBounds().contains(point)) {
                        point.x += this.auxHandles.getWidth3();
                        point.y += this.auxHandles.getHeight2();
                        return true;
                    }

                    if (this.auxHandles.getPrimaryPart(0).hitTest(0, point, this.scaleX, this.scaleY)) {
                        point.x += this.auxHandles.getWidth3();
                        point.y += this.auxHandles.getHeight2();
                        return true;
                    }

                    if (this.auxHandles.getSecondaryPart(0).hitTest(0, point, this.scaleX, this.scaleY)) {
                        point.x += this.auxHandles.getWidth3();
                        point.y += this.auxHandles.getHeight2();
                        return true;
                    }

                    if (this.auxHandles.getInnerPlotBounds().contains(point)) {
                        point.x += this.auxHandles.getWidth3();
                        point.y += this.auxHandles.getHeight2();
                        return true;
                    }

                    point.x += this.auxHandles.getWidth3();
                    point.y += this.auxHandles.getHeight2();
                }

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300L);
            // The 300 ms delay lets a following click interrupt this thread through stopAnimation
            // before the hit is resolved. An interrupt ends the thread silently. The locate result
            // is a bit set where 0 means nothing was hit.
            this.lastClickResult = ((AbstractCellRenderer)this.auxHandles.getElements().get(this.editIndex)).locate(0, this.lastPoint);
            this.activeIndex2 = this.lastClickResult;
            if (this.lastClickResult == 0) {
                return;
            }

            // Any set bit in the low 16 bits selects an editable element: stroke width 18, the
            // task panel, and the resolved edit action. A hit with only high bits set gets stroke
            // width 17 and no edit.
            if ((this.lastClickResult & 0xffff) != 0) {
                this.setStrokeWidth(18);
                this.setTaskPanelVisible(true);
                ChartEditUtil.apply(this, ChartEditUtil.getElementName(this, this.editMode, this.lastClickResult));
            } else {
                this.setStrokeWidth(17);
            }

            this.repaint();
        } catch (InterruptedException e) {
        }
    }

    public void stopAnimation() {
        if (this.animationThread != null) {
            this.animationThread.interrupt();
            this.animationThread = null;
        }

    }

    public Point getPressPoint() {
        return this.lastPoint;
    }

    /**
     * While the chart is not being edited on the drawing layer, the shape view from mediator 21 is
     * also repainted, but only when its app type is 0.
     */
    @Override
    public void repaint() {
        super.repaint();
        if (this.chartEdit != null && !this.chartEdit.isEditing() && this.isDrawingLayer()) {
            ObjectMediatorHub hub = this.appContext.getMediatorHub();
            if (hub != null && hub.invoke(21, null) != null) {
                ShapeView view = ((IShapeMediator)hub.invoke(21, null)).getView();
                if (view != null && view.getAppType() == 0) {
                    ((JComponent)view).repaint();
                }
            }

        }
    }

    public ChartObject getChartEditor() {
        return this.chartEdit;
    }

    @Override
    public boolean canUndo() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelecting() {
        return this.batchMode;
    }

    @Override
    public void setConstrained(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setDirty(boolean dirty4) {
        this.dirty4 = dirty4;
    }

    /**
     * Whether the chart was changed through this editor since it was last reset (a style or
     * format applied to it); finishing the edit marks the book changed and posts the undo only
     * then.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

	public String getCaption() {
		return caption;
	}

	public void setShowAxes(boolean b) {
		dirty3 = b;
	}

	public boolean isShowAxes() {
		return dirty3;
	}

	public void setShowGrid(boolean b) {
		busy2 = b;
	}

	public boolean isShowGrid() {
		return busy2;
	}

	public void setShowLegend(boolean b) {
		showLegend = b;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowTitle(boolean b) {
		inverted = b;
	}

	public boolean isShowTitle() {
		return inverted;
	}

	public void setShowLabels(boolean b) {
		axisDirty = b;
	}

	public boolean isShowLabels() {
		return axisDirty;
	}

	public void setShadowStyle(int i) {
		shadowStyle = i;
	}

	public int getShadowStyle() {
		return shadowStyle;
	}

	// the index is clamped to 0..9
	private String labelAt(int i) {
		String label = "";
		if (i > 9) {
			i = 9;
		} else if (i < 0) {
			i = 0;
		}
		return ChartLabels.names[i];
	}

	@Override
	public void setChartFont(FontAttributes fontAttr) {
		// Only CharacterStyle instances can be mapped into the style table; any other
		// FontAttributes is ignored and nothing is flushed.
		if(!(fontAttr instanceof CharacterStyle))
			return;

		int style = StyleUtil.measureText((CharacterStyle) fontAttr, document.getBinder().getAttrTable());
		CommonKit.setAttribute(document, chartIndex, 196608, 10, style);
		flush();
	}

	@Override
	public FontAttributes getChartFont() {
		int fontIndex = CommonKit.read(document, chartIndex, 196608, 10);

		// A stored index of -1 means no font was set on this chart, so the document default font
		// stands in.
		if (fontIndex == -1)
			fontIndex = CommonKit.getDefaultAttr(document);

		return StyleUtil.toFont(fontIndex, document.getBinder().getAttrTable(), ChartAccess.fontScope);
	}

	@Override
	public LineFormat getLineFormat() {
		if (chartData3 == null)
			chartData3 = new LineStyle();

		// All four line properties are read from attribute 27 of the same record, so one LineStyle
		// instance is reused and refilled on every call; callers holding an earlier result see it
		// change.
		chartData3.setPattern(CommonKit.read(document, chartIndex, 196608,
				27, -155));
		chartData3.setLineType(CommonKit.read(document, chartIndex, 196608,
				27,
				-154));
		chartData3.setLineWidth(CommonKit.read(document, chartIndex, 196608,
				27, -153));
		chartData3.setColor(ColorUtil.getColor(CommonKit.read(document, chartIndex, 196608,
				27, -151)));

		return chartData3;
	}

	@Override
	public void setLineFormat(LineFormat data) {
		if (data == null)
			return;

		CommonKit.setSubValue(document, chartIndex, 196608, 27,
				-155, data.getPattern());
		CommonKit.setSubValue(document, chartIndex, 196608, 27,
				-154, data.getLineType());
		CommonKit.setSubValue(document, chartIndex, 196608, 27,
				-153, data.getLineWidth());
		// The colour is stored as a packed RGB int, and getLineFormat turns it back into a colour
		// with ColorUtil.toColor.
		CommonKit.setSubValue(document, chartIndex, 196608, 27,
				-151, data.getColor().getRGB());

		flush();
	}

	@Override
	public AttributeSink getTextStyle() {
		int index = CommonKit.read(document, chartIndex, 196608, 19);

		return StyleUtils.readDefaultStyle(document.getBinder().getAttrTable(), index);
	}

	public AttributeSink getDefaultStyle(FormatAttributes fa) {
		int defaultIndex = CommonKit.read(document, chartIndex, 196608,
				19);
		return StyleUtils.readStyleInto(document.getBinder().getAttrTable(), 268435479, defaultIndex, null, fa, 2);
	}

	@Override
	public void setTextStyle(AttributeSink sa) {
		if (!(sa instanceof FormatAttributes))
			return;

		int styleIndex = StyleUtils.applyDefaultStyle((FormatAttributes) sa, document.getBinder().getAttrTable());

		CommonKit.setAttribute(document, chartIndex, 196608, 19, styleIndex);

		flush();
	}

	@Override
	public BorderFormat getBorderFormat() {
		// One BorderStyle instance is reused and overwritten on every call, like the line format.
		if (auxHolder == null)
			auxHolder = new BorderStyle();

		int index = CommonKit.read(document, chartIndex, 196608,
				31, -134);

		// Bits 0 to 5 of the sub-attribute hold left, top, right, bottom, diagonal down and
		// diagonal up in that order; setBorderFormat writes the same bit positions.
		auxHolder.setLeft(CommonKit.isBitSet(index, 0));
		auxHolder.setTop(CommonKit.isBitSet(index, 1));
		auxHolder.setRight(CommonKit.isBitSet(index, 2));
		auxHolder.setBottom(CommonKit.isBitSet(index, 3));
		auxHolder.setDiagonalDown(CommonKit.isBitSet(index, 4));
		auxHolder.setDiagonalUp(CommonKit.isBitSet(index, 5));

		auxHolder.setMiddleColor(CommonKit.read(document, chartIndex, 196608,
				31,
				125));

		auxHolder.setUseBlockColor(CommonKit.read(document, chartIndex, 196608,
				16422) == 1 ? true : false);

		return auxHolder;
	}

	@Override
	public void setBorderFormat(BorderFormat data) {
		if (data == null)
			return;

		// The current bit mask is read first so that bits above 5 are kept when only the six
		// border bits are rewritten.
		int index = CommonKit.read(document, chartIndex, 196608,
				31, -134);

		index = CommonKit.setBit(index, data.isLeft(),
				0);
		index = CommonKit.setBit(index, data.isTop(),
				1);
		index = CommonKit.setBit(index, data.isRight(),
				2);
		index = CommonKit.setBit(index, data.isBottom(),
				3);
		index = CommonKit.setBit(index, data.isDiagonalDown(),
				4);
		index = CommonKit.setBit(index, data.isDiagonalUp(),
				5);

		CommonKit.setSubValue(document, chartIndex, 196608,
				31, -134, index);

		CommonKit.setSubEntry(document, chartIndex, 196608,
				31,
				125, data.getMiddleColor());

		// Stored as 1 or 0; getBorderFormat treats only exactly 1 as true.
		CommonKit.setAttribute(document, chartIndex, 196608,
				16422, data.isUseBlockColor() ? 1 : 0);

		flush();
	}

	@Override
	public void setAreaBit1(boolean b) {
		// Attribute -199 is a bit field; only bit 1 is changed here, so the other bits survive the
		// read, modify and write.
		int index = CommonKit.read(document, chartIndex, 196608, -199);

		index = CommonKit.setBit(index, b, 1);

		CommonKit.setAttribute(document, chartIndex, 196608, -199, index);

		flush();
	}

	@Override
	public boolean isAreaBit1() {
		int index = CommonKit.read(document, chartIndex, 196608, -199);

		if (((index >> 1) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setAreaBit2(boolean b) {
		// Same bit field as setAreaBit1, but bit 2.
		int index = CommonKit.read(document, chartIndex, 196608, -199);

		index = CommonKit.setBit(index, b, 2);

		CommonKit.setAttribute(document, chartIndex, 196608, -199, index);

		flush();
	}

	@Override
	public boolean isAreaBit2() {
		int index = CommonKit.read(document, chartIndex, 196608, -199);

		if (((index >> 2) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public AuxHandleSet getSettings() {
		return auxHandles;
	}

	@Override
	public void setChartType(int dataRow, int seriesCount) {
		// Types or subtypes the helper rejects leave the chart untouched and are not flushed.
		if (ChartHelper.isUnsupportedType(dataRow) || ChartHelper.isUnsupportedSubType(dataRow, seriesCount)) {
			return;
		}

		// The origin values are read before applyChartType runs, so the value written below is the
		// one from before the change.
		int caret = getOriginX();
		int px = getOriginY();

		int seriesType = ChartHelper.applyChartType(this,
				dataRow, seriesCount, getChartEditor().getSheetRow());

		if (seriesType == -2
				|| seriesType == 1) {

			// Packs the two values into one int, high 16 bits and low 16 bits; for example 3 and 2
			// give 3 * 65536 + 2 = 196610. isEditableAt unpacks attribute 16209 the same way with
			// style >> 16 and style & 0xFFFF, so the second value must fit in 16 bits.
			caret = (caret << 16) + px;
			CommonKit.setAttribute(document, chartIndex, 196608, 16209, caret);
		}

		// Setting autoLayoutX and the data-changed flag before flush makes the next pack redo the
		// layout from the new data.
		autoLayoutX = true;
		CommonKit.setModified(document, chartIndex, true);
		flush();
	}

	@Override
	public int setDataSource(String dataRange, int seriesCount) {

		boolean b = ChartHelper.applyDataRange(document, chartIndex,
				getChartEditor().getSheetRow(), dataRange, seriesCount, getOriginX(), getOriginY());

		// 数据源信息
		FlagsAttr aa = (FlagsAttr) document.getRow(chartIndex)[0];
		// The flags record in column 0 of the chart row is saved even when applyDataRange failed.
		aa.justSave(document.getBinder().getAppState(), document, chartIndex, 0, false, 0);

		autoLayoutX = true;
		CommonKit.setModified(document, chartIndex, true);
		flush();
		// Returns 0 on success and -1 on failure.
		return b ? 0 : -1;
	}

	@Override
	public String getDataSource() {
		return ChartHelper.getDataRange(document, chartIndex,
				getChartEditor().getSheetRow());
	}

	@Override
	public void setSeriesOption(boolean b) {
		Dispatch.applyOption(appContext, b);
		autoLayoutX = true;
		CommonKit.setModified(document, chartIndex, true);
		flush();
	}

	@Override
	public int getSeriesOrientation() {
		// With no series the orientation is 0; otherwise bit 8 of attribute -197 chooses 1 when
		// set and 2 when clear.
		int seriesCount = CommonKit.getSeriesCount(document, chartIndex);
		if (seriesCount <= 0) {
			return 0;
		}

		int index = CommonKit.read(document, chartIndex, 196608, -197);
		return CommonKit.isBitSet(index, 8) ? 1 : 2;
	}

	@Override
	public void setTitle(int chartElementType, String captionText) {
		int axisIndex;
		// 标题索引
		switch (chartElementType) {
		case 0:
			axisIndex = 0;
			if (axisElement == null) {
				axisElement = new ChartTitle(this);
				axisElement.setTitleIndex(axisIndex);
			}
			int auxLabel = CommonKit.read(document, chartIndex, 786432, 0,
					-187);
			// For the main title, bit 0 of item attribute -187 is cleared before the text is
			// written.
			auxLabel = CommonKit.setBit(auxLabel, false, 0);

			CommonKit.setSubValue(document, chartIndex, 786432, 0,
					-187, auxLabel);

			break;
		case 1:
			axisIndex = 1;
			if (graphicHandler == null) {
				graphicHandler = new ChartTitle(this);
				graphicHandler.setTitleIndex(axisIndex);
			}
			break;
		case 2:
			axisIndex = 2;
			if (axisPart == null) {
				axisPart = new ChartTitle(this);
				axisPart.setTitleIndex(axisIndex);
			}
			break;
		case 3:
			axisIndex = 5;
			if (chartState == null) {
				chartState = new ChartTitle(this);
				chartState.setTitleIndex(axisIndex);
			}
			break;
		case 4:
			axisIndex = 6;
			if (categoryAxisElement == null) {
				categoryAxisElement = new ChartTitle(this);
				categoryAxisElement.setTitleIndex(axisIndex);
			}
			break;
		case 5:
			axisIndex = 4;
			if (bottomHandle == null) {
				bottomHandle = new ChartTitle(this);
				bottomHandle.setTitleIndex(axisIndex);
			}
			break;
		case 6:
			axisIndex = 8;
			if (annotationPart == null) {
				annotationPart = new ChartTitle(this);
				annotationPart.setTitleIndex(axisIndex);
			}
			break;
		default:
			return;
		}

		// A null or empty caption removes the title instead of storing an empty one.
		if (captionText == null || captionText.length() == 0) {
			ChartUtil.clearTitle(document, chartIndex, 786432, axisIndex);
		} else { // Y轴标题竖排

			// The Y-axis titles, types 2 and 5, get a rotation of 90 unless the origin X value is
			// 1.
			if (chartElementType == 2 && getOriginX() != 1) {
				CommonKit.setSubAttr(document, chartIndex, 786432, 2,
						26, -255, 90);

			} else if (chartElementType == 5 && getOriginX() != 1) {
				CommonKit.setSubAttr(document, chartIndex, 786432, 4, 26,
						-255, 90);

			}
			// The title text gets a trailing newline and takes the chart's font index from
			// attribute 10.
			TextLeaf string = new TextLeaf(CommonKit.read(document, chartIndex, 196608, 10),
					(captionText + '\n').toCharArray(), document);

			ChartUtil.putTitle(document, chartIndex, 786432, axisIndex, string);
		}

		flush();
	}

	@Override
	public AuxHandleSet getOutline() {
		return auxHandles;
	}

	@Override
	public void setDisplayBit2(boolean b) {
		int options = CommonKit.read(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 2);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public boolean isDisplayBit3() {
		int options = CommonKit.read(document, chartIndex, 196608, -197);

		if (((options >> 3) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setDisplayBit3(boolean b) {
		int options = CommonKit.read(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 3);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public boolean isDisplayOption(int enum_) {
		// Indexes 0 to 3 read bits 4 to 7; index 4 reads bit 9, not bit 8, because bit 8 holds the
		// series orientation.
		if (enum_ < 0 || enum_ > 4) {
			return false;
		}

		int traffic1 = CommonKit.read(document, chartIndex, 196608, -197);

		if (enum_ == 0) {
			return CommonKit.isBitSet(traffic1, 4);
		} else if (enum_ == 1) {
			return CommonKit.isBitSet(traffic1, 5);
		} else if (enum_ == 2) {
			return CommonKit.isBitSet(traffic1, 6);
		} else if (enum_ == 3) {
			return CommonKit.isBitSet(traffic1, 7);
		} else if (enum_ == 4) {
			return CommonKit.isBitSet(traffic1, 9);
		}

		return false;
	}

	@Override
	public void setDisplayOption(int enum_, boolean b) {
		// Only indexes 0 and 1 can be set, which are bits 4 and 5; indexes 2 to 4 are read-only
		// here.
		if (enum_ < 0 || enum_ > 1) {
			return;
		}

		int options = CommonKit.read(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 4 + enum_);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public AuxHandleSet getFlags() {
		return auxHandles;
	}

	@Override
	public void flush() {
		// flush marks the chart modified, repacks and repaints, then tells other parts of the
		// application unless the edit mode is one of the listed ones.
		cacheEnabled = true;
		CommonKit.setModified(document, chartIndex, true);

		this.pack();
		this.repaint();

		// edit modes for which the change is not dispatched
		boolean isRight = (editMode == 7
				|| editMode == 9
				|| editMode == 8
				|| editMode == 15
				|| editMode == 16
				|| editMode == 22
				|| editMode == 23
				|| editMode == 24
				|| editMode == 25
				|| editMode == 34)
		;

		// A negative editMode, which is the initial value, never dispatches.
		if (editMode >= 0 && !isRight) {
			Dispatch.notifyChanged(appContext, this);
		}
		// Charts on the drawing layer also need the sheet's shape view refreshed, or the shapes
		// there keep showing the old picture.
		if (isDrawingLayer()) {
			((SheetModel2) this.document.getOwnerDoor()).getShapeView().refreshShapes();
		}
	}

	/**
	 * Like flush, but without repaint, change dispatch or shape refresh.
	 */
	public void markDirty() {
		cacheEnabled = true;
		CommonKit.setModified(document, chartIndex, true);

		pack();
	}

	@Override
	public void setFillEnabled(boolean b) {
		// Turning fill off stores a stroke width of -1 and turning it on stores 0; activeIndex2 is
		// reset either way.
		if (!b) {
			setStrokeWidth(-1);
		} else {
			setStrokeWidth(0);
		}
		activeIndex2 = 0;
		flush();
	}

	@Override
	public boolean isFillEnabled() {
		if (getFillMode() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void resetData() {
		ChartAccess.reset(this, false);
		flush();
	}

	@Override
	public ShapeObject getShapeHandle() {
		if (propertyView == null) {
			propertyView = new ShapeObject(appContext, axisModel, null, 0);
		}

		return propertyView;
	}

	/**
	 * Finds the chart to move. flag is 2 when a sheet is being edited and no selected chart
	 * qualifies, 0 when a selected chart was found, and 1 when the chart comes from the active
	 * cell. Returns null when no chart is found.
	 */
	private MoveChartDialog createChartWizard() {
		ChartControl ctrl = null;
		ISolidObject solid = null;
		IShapeMediator mediator = null;
		int flag = -1;

		SpreadsheetView sheetView = document.getBinder().getApp().getFrame().getWorkbook().getSheetView();
		SheetModel2 sheetDoc = sheetView.getActiveSheet();

		if (sheetDoc.isEditing()) {
			EditController editor = sheetView.getGraphicAt(sheetDoc.getIndex());

			if (editor instanceof EditController) {

				ctrl = ((ChartObject) editor).getChartEditor();
				flag = 2;
				// Stops at the first selected chart whose fill mode is not -1, and ends that
				// chart's edit session before the dialog opens.
				ISolidObject[] solidarray = ctrl.getMediator().getSelectedObjects();
				if (solidarray != null) {
					int len = solidarray.length;

					for (int i = 0; i < len; i++) {
						if (solidarray[i].isSelected()) {
							if (solidarray[i].getDataByPointer() instanceof ChartObject) {
								ChartControl temp = ((ChartObject) solidarray[i]
										.getDataByPointer()).getChartEditor();
								if (temp != null && temp.getFillMode() != -1) {
									flag = 0;
									solid = solidarray[i];
									mediator = ctrl.getMediator();
									ctrl = temp;
									((ChartObject) solidarray[i]
											.getDataByPointer()).stopEdit((ShapeEditView) mediator
											.getView());
									break;

								}
							}
						}
					}
				}
			}
		} else {
			ISolidObject[] solid1 = (ISolidObject[]) sheetDoc.getShapeCommands()
					.call(8, null);
			if (solid1 != null && solid1.length == 1) {
				if (solid1[0].getDataByPointer() != null
						&& solid1[0].getDataByPointer() instanceof ChartObject) {
					ChartControl temp = ((ChartObject) solid1[0]
							.getDataByPointer()).getChartEditor();
					if (temp != null && temp.getFillMode() != -1) {
						flag = 0;
						solid = solid1[0];
						mediator = (IShapeMediator) appContext
								.getServices().query(
										21, null);
						ctrl = temp;
						((ChartObject) solid1[0].getDataByPointer()).stopEdit((ShapeEditView) mediator
								.getView());
					}
				} else if (solid1[0].isGroup()) {
					// A group selection clears ctrl, but the active-cell lookup below can still
					// set it.
					ctrl = null;
				} else if (solid1[0] instanceof JalsaLioShape) {
					ISolidObject[] array = ((JalsaLioShape) solid1[0])
							.getCurrentObjects();
					if (array != null) {
						JComponent comp = (JComponent) ((IShapeMediator) appContext
								.getServices().query(
										21, null)).getView();
						for (int j = 0; j < array.length; j++) {
							SolidContentInterface data = array[j]
									.getDataByPointer();
							if (data != null && data instanceof ChartObject) {
								solid = array[j];
								mediator = (IShapeMediator) appContext
										.getServices().query(
												21, null);
								((ChartObject) data).stopEdit(comp);
								ctrl = ((ChartObject) data).getChartEditor();
								flag = 0;
							}

						}
					}
				}
			}
			// Falls back to the chart at the active cell only when no selected chart was taken.
			if (flag != 0) {
				Object obj = sheetDoc.getObjectAt(sheetDoc.getActiveRow(),
						sheetDoc.getActiveColumn());
				if (obj instanceof ChartObject) {
					ctrl = ((ChartObject) obj).getChartEditor();
					flag = 1;
				}
			}
		}

		if (ctrl != null) {
			// Undo is switched off while the dialog is being built and switched back on only if it
			// was on before.
			boolean isUR = appContext.isUndoEnabled();

			if (isUR) {
				appContext.setUndoEnabled(false);
			}

			MoveChartDialog dialog = new MoveChartDialog(
					appContext
							.getMainFrame(),
					flag, ctrl, solid, mediator, appContext.getParentComponent());

			if (isUR) {
				appContext.setUndoEnabled(true);
			}

			return dialog;
		}

		return null;
	}

	//根据名字查找工作表
	private SheetModel2 findShapeByName(String chartName) {
		Vector shapeDocs;
		if (chartName == null
				|| chartName.length() == 0
				|| (shapeDocs = document.getBinder().getApp()
						.getFrame().getWorkbook().getSheetView().getSheets()) == null) {
			return null;
		}

		for (int i = 0, size = shapeDocs.size(); i < size; i++) {
			SheetModel2 shapeDoc = (SheetModel2) shapeDocs
					.elementAt(i);
			if (chartName.equals(shapeDoc.getName())) {
				return shapeDoc;
			}
		}

		return null;
	}

	@Override
	public void moveToCell(String chartName, int row, int col) {
		// Rows 0 to 1048575 and columns 0 to 16383 are accepted; anything outside that range is
		// ignored.
		if (row < 0 || row > 1048575 || col < 0
				|| col > 16383)
			return;

		SheetModel2 shapeDoc = findShapeByName(chartName);
		if (shapeDoc == null)
			return;

		// createChartWizard can return null when it finds no chart.
		MoveChartDialog dialog = createChartWizard();

		CellPosition pos = new CellPosition();
		pos.setSheet(shapeDoc.getIndex());
		pos.setRow(row);
		pos.setColumn(col);

		dialog.placeAtCell(pos);
	}

	@Override
	public void moveToSheet(String chartName) {
		SheetModel2 shapeDoc = findShapeByName(chartName);
		if (shapeDoc == null)
			return;

		MoveChartDialog dialog = createChartWizard();
		dialog.placeOnSheet(chartName);
	}

	@Override
	public void moveToNewSheet(String chartName) {
		SheetModel2 shapeDoc = findShapeByName(chartName);
		// Moving to a new sheet is only done when no sheet with that name already exists.
		if (shapeDoc != null)
			return;

		MoveChartDialog dialog = createChartWizard();
		dialog.placeOnNewSheet(chartName);
	}

	@Override
	public void loadTemplate(String filePath) {
		Document2 doc;
		doc = BinderManager.openDocument(appContext, filePath);
		if (doc == null) {
			return;
		}

		DoorData data = doc.getDoorData(1);

		int max = data.getRowCount();
		// Template charts are looked for from row 250 up. Only the first row that has a flags
		// record and passes isEditableAt is copied, and then the loop stops.
		for (int i = 250; i < max; i++) {
			if (!(data.getValue(i, 0) instanceof FlagsAttr))// 没有有效格式
			{
				continue;
			}

			if (!isEditableAt(data, i))
				continue;

			ChartUtil.copyChart(data, i, document, chartIndex);
			// 设置更新事件
			CommonKit.setModified(document, chartIndex, true);
			CommonKit.setModified(document, chartIndex, true);
			autoLayoutX = true;
			cacheEnabled = true;

			flush();

			break;
		}

		// The template document is closed whether or not a chart was copied.
		doc.close();
	}

	// checks the chart at idx of the given data against the series of this chart
	private boolean isEditableAt(DoorData data, int idx) {
		Object[] attrs = ChartUtil.getObjects(document, chartIndex, 720896);
		int style = CommonKit.read(data, idx, 196608, 16209);
			 
		int chartType = style >> 16;
		int subChartType = (style & 0x0000FFFF);

		int flag = 0;
		boolean containsNothing = allItemsHidden(attrs);

		if (chartType == 9 && !containsNothing) {
			int len = attrs.length;

			if (!((subChartType == 0 && len == 3)
					|| ((subChartType == 1 || subChartType == 2) && len == 4)
					|| (subChartType == 3 && len == 5))) { // 判断不合法
				flag = 3;
			}
		} else if (attrs != null && chartType == 8 && attrs.length == 1
				&& ChartHelper.getValues(document, (AdjustAttr) attrs[0], 32761) == null
				&& ChartHelper.getRefAttr((AdjustAttr) attrs[0], 16239,
						document, chartIndex) == null) {
			flag = containsNothing ? -1 : 1;
		} else {
			flag = containsNothing ? -1 : 0;
		}

		if (flag > 0 || (flag < 0 && (chartType == 8 || chartType == 9)))
			return false;

		return true;
	}

	/**
	 * A null array or an array in which every item is hidden counts as all hidden; an empty array
	 * also returns true.
	 */
	private boolean allItemsHidden(Object[] items) {
		if (items == null)
			return true;

		int len = items.length;
		int edibleCount = len;
		for (int i = 0; i < len; i++) {
			AdjustAttr attr = (AdjustAttr) items[i];
			if(BorderEditor.isHidden(document, chartIndex, attr)) {
				edibleCount--;
			}
		}

		if (edibleCount == 0)
			return true;
		return false;
	}

	@Override
	public void addChartListener(ChartListener lis) {
		if (listenerList == null)
			listenerList = new EventListenerList();

		if (lis != null)
			listenerList.add(ChartListener.class, lis);

	}

	@Override
	public void removeChartListener(ChartListener lis) {
		if (listenerList == null)
			return;

		if (lis != null)
			listenerList.remove(ChartListener.class, lis);
	}

	private void fireEvent(ChartEvent evt) {
		if (listenerList == null)
			return;
		Object[] listenerArray = listenerList.getListenerList();
		// EventListenerList stores pairs of class and listener, so the walk goes back two slots at
		// a time, and listeners added last are notified first.
		for (int i = listenerArray.length - 2; i >= 0; i -= 2) {
			if (listenerArray[i] == ChartListener.class) {
				((ChartListener) listenerArray[i + 1]).chartChanged(evt);
			}
		}
	}

	@Override
	public void saveTemplate(String templateName) {
		if (templateName == null || templateName.length() == 0) {
			return;
		}

		// A template is only saved when the edited object is a chart-type solid; empty names are
		// ignored.
		if (chartEdit != null && chartEdit.getSolidObject() instanceof ISolidObject
				&& ((ISolidObject) chartEdit.getSolidObject()).isChartType()) {
			ChartHelper.saveChartTemplate(appContext, templateName);
		}
	}

	@Override
	public void exportToFile(File file) {
		// A null file is a no-op. Only a solid object that reports a chart type is exported.
		if(file==null) return;
		if(chartEdit!=null && chartEdit.getSolidObject() instanceof ISolidObject){
    		if(((ISolidObject)chartEdit.getSolidObject()).isChartType())
    			Edits.exportObjects(appContext,file, new ISolidObject[]{(ISolidObject)chartEdit.getSolidObject()},null,null);
    	}    	
	}

	public int getEditorPage() {
		return editorPage;
	}

	@Override
	public void onStateChanged(int countPage) {		
		
	}

	public boolean isVisibleFlag(){
		return changed;
	}

	@Override
	public void setScale(float scale) {
		// The offscreen cache is re-enabled only when the new zoom differs from the last
		// horizontal zoom. Setting the same value again leaves it untouched.
		if(scale!=lastZoomX)
			cacheEnabled = true;
    	this.scaleX = scale;
    	if(cellEditor!=null){
    		cellEditor.setCanvasScaleX(scale);    		
    	}
    	// Recording the applied zoom lets the next call detect whether it really changed.
    	lastZoomX = scaleX;
    }

	@Override
    public void setRotationAngle(float scale) {
    	this.scaleY = scale;
    	if(cellEditor!=null){
    		cellEditor.setCanvasScaleY(scale);   
    	}
    }

	@Override
    public float getScale() {
    	return scaleX;
    }

	@Override
    public float getRotationAngle() {
    	return scaleY;
    }

	public void setEditorPage(int countPage) {
		editorPage = countPage;
	}

	@Override
	public int getStyleFlags() {
		return CommonKit.read(document, chartIndex, 0x30000, 0x3A, 0xFFFFFF7B);
	}

	@Override
	public void setStyleFlags(int childStatesFlags) {
		CommonKit.setSubValue(document, chartIndex, 0x30000, 0x3A, 0xFFFFFF7B, childStatesFlags);
		// Flushing after each write makes the new flags take effect at once. The alternate setter
		// does the same.
		flush();
	}

	@Override
	public int getStyleFlagsAlt() {
		return CommonKit.read(document, chartIndex, 0x30000, 0x3A, 0xFFFFFDEB);
	}

	@Override
	public void setStyleFlagsAlt(int childStatesFlags) {
		CommonKit.setSubValue(document, chartIndex, 0x30000, 0x3A, 0xFFFFFDEB, childStatesFlags);
		flush();
	}

	public Rectangle getDirtyRect() {
		if(clipRect==null) {
			clipRect = new Rectangle();
		}
		return clipRect;
	}

	public boolean isPartFlagSet(int index) {
		// True only when exactly one of flag bits 0x7 and 0x8 is set in the part's property. If
		// both or neither are set, the XOR gives false.
		return CommonKit.isBitSet(CommonKit.read(document, chartIndex, 0x20000, index, 0x1D, 0xFFFFFF74), 0x7) ^
			   CommonKit.isBitSet(CommonKit.read(document, chartIndex, 0x20000, index, 0x1D, 0xFFFFFF74), 0x8);
	}

    public void setSelectedIndex(int ss) {
		activeIndex = ss;
	}

    public void setSolidObject(ISolidObject object) {
        solidObject = object;
    }

    /** The shape that holds the chart, or null for a chart not in a shape. */
    public ISolidObject getSolidObject() {
        return solidObject;
    }

	@Override
	public void drawAt(DoorData document, int chartIndex) {		
		this.document = document;
	    this.chartIndex = chartIndex;	
		if(headerRange != null){
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getBinder().getAttrTable());
		}
		if(footerRange != null){
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getBinder().getAttrTable());
		}
	}

	public TextBuffer getTextBuffer(){
		if(textBuffer==null){
			textBuffer = new TextBuffer();
			// The buffer is created once, holding a single character, so callers never receive an
			// empty buffer.
			textBuffer.setChars(new char[]{'a'});
		}
		return textBuffer;
	}

	public void disposeRenderers() {
		if(headerRange != null){
			headerRange.dispose();
			headerRange = null;			
		}
		if(footerRange != null){
			footerRange.dispose();
			footerRange = null;
		}
		
		// auxHandles must be non-null here. Every handle is detached, and the header and footer
		// renderers have already been disposed and cleared.
		ArrayList list = auxHandles.getHandles();
		if(list!=null) {
			int count = list.size();
			for(int i=0; i<count; i++){
				ChartHandle btn = (ChartHandle)list.get(i);
				btn.detachHandle();
			}
			return;
		}		
	}

	public JalsaLioData getRendererA() {
		// && binds tighter than ||. The renderer is rebuilt when it is null, or when it has no
		// data root while its owner has a sheet model and its document body has no root.
		if(headerRange==null || headerRange.getDataRoot()==null && headerRange.getOwnerDocument().getSheetModel()!=null && headerRange.getDocumentBody()!=null && headerRange.getDocumentBody().getBodyRoot()==null){
			headerRange = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getBinder().getAttrTable());
		}		
		// A cached renderer from an earlier document is re-bound, together with that document's
		// attribute table, before it is returned.
		if(headerRange.getOwnerDocument()!=document){
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getBinder().getAttrTable());
		}
		return headerRange;
	}

    public JalsaLioData attachRendererA(JalsaLioData render) {		
		// A supplied renderer bound to another document is re-bound here. A null one is replaced
		// by a fresh renderer, so the result is never null on these paths.
		if(render!=null && render.getOwnerDocument()!=document){
			render.setDocument(document);
			render.setAttrTable(document.getBinder().getAttrTable());
		}else if(render==null){
			render = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			render.setDocument(document);
			render.setAttrTable(document.getBinder().getAttrTable());
		}
		return render;		
	}

    public JalsaLioData checkRenderer(JalsaLioData render) {
		render.getOwnerDocument();
		return render;
	}

	public JalsaLioData getRendererB() {
		// The footer renderer is created on first use. Unlike the header, it is not rebuilt when
		// its data root is missing.
		if(footerRange==null){
			footerRange = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getBinder().getAttrTable());
		}
		if(footerRange.getOwnerDocument()!=document){
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getBinder().getAttrTable());
		}
		return footerRange;
	}

	public void setEditIndex(int editIndex) {
		this.editIndex = editIndex;
	}

	public int getEditIndex() {
		return editIndex;
	}

	public BufferedImage getCachedImage() {
		return offscreenImage;
	}

	public boolean isStateOpen() {
		// editMode starts at -1, so this is false until the mode is set to 0 or 1.
		if(editMode==0||editMode==1)
			return true;
		return false;
	}

	public boolean isDocFlagSet() {
		return CommonKit.isBitSet(CommonKit.read(document, chartIndex, 0x30000, 0xFFFFFF3B), 0x8);		
	}

	public void setEventSource(AppContext2 ac) {
		appContext = ac;
	}

	public void setEditContext(EditContext context) {
		editContext = context;
	}

	public EditContext getEditContext() {
		return editContext;
	}

	public void setEditorComponent(JComponent comp) {
		dragTargetComponent = comp;
	}

	public JComponent  getEditorComponent() {
		return dragTargetComponent;
	}

	public void initView() {
		// An existing controller is kept. The mediator and canvas are rebuilt around it on every
		// call, and the canvas is sized to the current component bounds.
		if(chartDataRange==null)
			chartDataRange = new app.chart.mouse.ChartEditController(this);
		axisModel = new app.chart.mouse.ChartMediator(appContext, chartDataRange);
		cellEditor = new app.chart.mouse.ChartCanvas(axisModel);
		cellEditor.setBounds(0, 0, getWidth(), getHeight());
		add(cellEditor);
	}

	@Override
	public ShapeModel getModel() {
		return chartDataRange;
	}

	public app.chart.mouse.ChartEditController getShapeModel() {
		if(chartDataRange==null)
			chartDataRange = new app.chart.mouse.ChartEditController(this);
		return chartDataRange;
	}

	public void setShapeModel(app.chart.mouse.ChartEditController shapeEdit) {
		chartDataRange = shapeEdit;
	}

	public app.chart.mouse.ChartCanvas getChartView() {
		return cellEditor;
	}

	@Override
	public IShapeMediator getMediator() {
		return axisModel;
	}

	public void setViews(app.chart.mouse.ChartCanvas cellEditor, app.chart.mouse.ChartMediator editModel, app.chart.mouse.ChartEditController shapeEdit){
		this.cellEditor = cellEditor;
		this.axisModel = editModel;
		this.chartDataRange = shapeEdit;
	}

	@Override
	public boolean requestFocusInWindow_T() {
		ISolidObject[]  objects = axisModel.getSelectedObjects();
		// Focus goes to the canvas when shapes are selected or it is editing. Otherwise it goes to
		// the text editor when ready, and finally to this component.
		if((objects!=null && objects.length>0) || cellEditor.isEditing()){
			return cellEditor.requestFocusInWindow();
		}else if(isReady()){
			TextEditor ed = getTransform();
			if(ed!=null){
				ed.requestFocus();
				return true;
			}
		}
		return super.requestFocusInWindow();
	}

	public void clearSelection2(){
		ISolidObject[]  objects = axisModel.getSelectedObjects();
		if(objects!=null){
			// Editing stops before any selection is cleared.
			cellEditor.stopEdit();
			for(int i=0;i<objects.length; i++ ){
				// Deselection needs an active view. Without one, objects stay selected, but group
				// handling below still runs.
				if(appContext.getActiveView()!=null)
					objects[i].setSelected((ShapeView)appContext.getActiveView().queryValue(22, null), false);
				// a group object carries its own chart view whose selection is cleared too
				if(objects[i].getObjectType()==3){
					ChartObject g = (ChartObject)objects[i].getDataByPointer();
					ChartControl gd = g.getChartEditor();
		        	// Groups are handled by the nested editor, which is reset before its editing
		        	// stops. The stroke width -1 is passed as it stands.
		        	gd.setStrokeWidth(-1);
		        	
		        	// Edit stopping is only requested while the nested editor is attached to a
		        	// parent.
		        	if(gd.getParent()!=null)                		
                        g.stopEdit((JComponent)gd.getParent());   
		        	
		        	// Nested selections are cleared only when the nested editor has a model.
		        	if(gd.getModel()!=null){
		        		ISolidObject[]  objects2 = gd.getMediator().getSelectedObjects();
		        		if(objects2!=null){
		        			for(int j=0;j<objects2.length; j++ ){
		        				if(appContext.getActiveView()!=null)
		        					objects2[j].setSelected((ShapeView)appContext.getActiveView().queryValue(22, null), false);		        				
		        			}		        			
		        		}
		        	}	    
		    	}
			}
		}
	}

	public void setParentEditor(ChartControl editor) {
		this.linkedPanel = editor;
	}

	/**
	 * Marks this editor as the editor of a linked chart: while a parent editor is set, painting
	 * then takes the objects from the parent editor's document.
	 */
	public void setLinked(boolean linked) {
		this.linkedPreview = linked;
	}

	public void setFloating(boolean flag){
		this.floating=flag;
	}

	public boolean isFloating(){
		return floating;
	}

	public void setBounds2(Rectangle r) {
		bounds = r;
	}

	public Rectangle getBounds2(){
		return bounds;
	}

	public void setLocked(boolean flag){
		this.locked=flag;
	}

	public boolean isLocked() {
		return editing;
	}

	public boolean isStateNine() {
		// True only when getOriginX returns exactly 9.
		if(getOriginX()==9)
			return true;
		return false;
	}

	public void setEditingFlag(boolean flag){
		this.editingFlag=flag;
	}

	public boolean isOverlapped(){
		return overlapped;
	}

	public boolean isMarked(){
		return marked;
	}

	public void setArcHighlighted(boolean flag){
		this.arcHighlighted=flag;
	}

	public void setArcStart(Arc2D startArc) {
		this.arc = startArc;
	}

	@Override
	public String getTemplatesPath() {
		// The templates folder sits directly under application path 7.
		return new StringBuilder().append(AppPaths.getPath(7)).append(File.separator)
			.append("Templates").toString();
	}

	public Arc2D getArcStart() {
		return arc;
	}

	public int getPartValue(boolean isRow) {
		return CommonKit.read(document, chartIndex, 0x30000, isRow?0x4028:0x4029);
	}

	public void setPartValue(boolean b, int movedSlice) {
		// After the option is stored, flag 0x402A is cleared on every point of each matching
		// series. This keeps per-point values from overriding the new setting.
		CommonKit.setAttribute(document, chartIndex, 0x30000, b?0x4028:0x4029, movedSlice);
		int[] indexes = ChartUtil.findSeriesIndexes(document, chartIndex, b);
		if(indexes!=null){
			for(int i=0; i<indexes.length; i++){
				int[] points = ChartUtil.getIdsByLevel(document, chartIndex, indexes[i]);
				if(points!=null){					
					for(int p=0; p<points.length; p++){
						ChartUtil.applyTypedAction(document, chartIndex, 0x50000, points[p], -1, 0x402A, false);
					}
				}
			}
		}
	}

	public int getCellValue(int row, boolean b) {
		int value = CommonKit.read(document, chartIndex, 0x50000, row, 0x402A);
		return value;
	}

	public void setCellValue(int row, boolean b, int movedSlice) {
		CommonKit.setSubValue(document, chartIndex, 0x50000, row, 0x402A, movedSlice);		
	}

	public void setArcEnd(Arc2D endArc) {
		this.arcEnd = endArc;		
	}

	public Arc2D getArcEnd() {
		return arcEnd;
	}

	public void setArcDragging(boolean b) {
		arcDragging = b;
	}

	public boolean isArcDragging() {
		return arcDragging;
	}

	public void setPageOffset(int offset) {
		pageOffset = offset;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setWidthUnits(int layoutOffsetX1) {
		this.widthUnits = layoutOffsetX1;
	}

	public int getWidthPixels() {
		// This is the unscaled width after the margin inset. With the inset flag clear, it equals
		// the stored width units.
		return widthUnits-getMarginOffset();
	}

	public void setHeightUnits(int layoutOffsetY1) {
		this.heightUnits = layoutOffsetY1;
	}

	public int getHeightPixels() {
		return heightUnits-getMarginOffset();
	}

	@Override
	public int getScaledWidth() {
		return scaleWidth(scaleX);
	}

	public int scaleWidth(float zoom) {
		// The margin inset is removed before scaling and the result is truncated. For example, 200
		// width units with the 3-unit inset at zoom 1.5 gives (int)(197 * 1.5) = 295.
		return (int)((widthUnits-getMarginOffset())*zoom);	
	}

	@Override
	public int getScaledHeight() {
		// Height scales by scaleY, which is set through setRotationAngle and not through setScale.
		return scaleHeight(scaleY);
	}

	public int scaleHeight(float zoom) {
		return (int)((heightUnits-getMarginOffset())*zoom);		
	}

	// a 3-unit inset applies while bit 1 of the chart's flag property is set
	private int getMarginOffset() {
		if(CommonKit.isBitSet(CommonKit.read(document, chartIndex, 0x30000, 0xFFFFFF39), 0x1))
			return 3;
		return 0;		
	}

    public void setRowIndex(int index) {
		pageCount = index;
	}

	public void setEditing2(boolean flag){
		this.editing2=flag;
	}

	public boolean isEditing2(){
		return editing2;
	}

	public void stopAllEdits() {
		 if(auxHandles!=null) {
			// handleActive is cleared only if at least one renderer was interactive. The drawing
			// service is deactivated and the change count is reset regardless.
			for(AbstractCellRenderer btn : (ArrayList<AbstractCellRenderer>)auxHandles.getRenderers()){
				if(btn!=null && btn.isInteractive()){
					btn.setInteractive(false);
					handleActive = false;				
				}
			}
		 }	
		 Utilities.getDrawingService().setActive(false);
		 changeCount = 0;
	}

	public void setChartPart(ColorPalette part, int[] ids) {
		background = part;
		colorIndexes = ids;
	}

	public ColorPalette getChartPart() {
		return background;
	}

	public int[] getColorIndexes() {
		return colorIndexes;
	}

	@Override
	public String getTopLeftCell() {
		// chartEdit must be non-null. Every failed lookup along the chain yields an empty string
		// rather than null.
		ISolidObject tempShape2 = (ISolidObject)chartEdit.getSolidObject();
		if(tempShape2!=null){
			IBaseShape shape2 = tempShape2.getShapeByPointer();
			if(shape2!=null){
				Document2 doc = document.getBinder().getActiveSheet().getSheets().getBook(shape2.getBookName());
		        if(doc!=null){
		        	SheetModel2 sheet = doc.getSheetSet().getSheetById(shape2.getSheetID());
		        	if(sheet!=null){
		        		// The second bounds entry is passed before the first, and the text names a
		        		// single 1x1 cell at the object's top-left point.
		        		float[] rect = SheetUtils.computeObjectBounds(sheet, tempShape2.getX(), tempShape2.getY(), tempShape2, true);		
		        		return SheetUtils.getRangeText((int)rect[1], (int)rect[0], 1, 1); 
		        	}
		        }
			}			
		}
		return "";
	}

	@Override
	public String getBottomRightCell() {
		ISolidObject tempShape2 = (ISolidObject)chartEdit.getSolidObject();
		if(tempShape2!=null){
			IBaseShape shape2 = tempShape2.getShapeByPointer();
			if(shape2!=null){
				Document2 doc = document.getBinder().getActiveSheet().getSheets().getBook(shape2.getBookName());
		        if(doc!=null){
		        	SheetModel2 sheet = doc.getSheetSet().getSheetById(shape2.getSheetID());
		        	if(sheet!=null){
		        		// This is the same lookup from the object's far corner. The final flag is
		        		// false here, where the top-left lookup passes true.
		        		float[] rect = SheetUtils.computeObjectBounds(sheet, tempShape2.getX2(), tempShape2.getY2(), tempShape2, false);		
		        		return SheetUtils.getRangeText((int)rect[1], (int)rect[0], 1, 1); 
		        	}
		        }
			}			
		}
		return "";
	}

	@Override
	public AppContext2 getAppContext() {
		return appContext;
	}

	/** The application the chart is shown in. */
	public AppContext2 getSurface() {
		return appContext;
	}

	/**
	 * Shows text in the status bar of the application the chart is shown in (the renderers tell
	 * the percentage of the slice under the pointer this way); nothing is shown without a bar.
	 */
	public void setStatusText(String text) {
		if (appContext != null && appContext.statusBar != null) {
			appContext.statusBar.setStatusText(text);
		}
	}

	/** The component's width, which the painters read before painting and set back afterwards. */
	public int getDragMode() {
		return getWidth();
	}

	/** The component's height, which the painters read before painting and set back afterwards. */
	public int getSnapMode() {
		return getHeight();
	}

	public int getSelectedIndex() {
		return activeIndex;
	}

	/** The horizontal zoom the chart is drawn at. */
	public float getScaleX() {
		return scaleX;
	}

	/** The vertical zoom the chart is drawn at. */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Sets the element kind a renderer's hit test found in hit mode 0 (26 up bars, 27 down bars,
	 * 41 high-low lines, 44 drop lines), read back through getFillMode.
	 */
	public void setHitKind(int kind) {
		editMode = kind;
	}

	/**
	 * Sets the part a renderer's hit test found in hit mode 1 (1 up bar, 2 down bar, 3 high-low
	 * line, 4 drop line), 0 when none.
	 */
	public void setHitMode(int mode) {
		hitPartMode = mode;
	}

	/** Sets whether the last hit fell on a point's marker rather than on its series line. */
	public void setHitFlag(boolean onMarker) {
		markerHit = onMarker;
	}

	// The ShapeEditor members, under the names this class holds them.

	/** The chart object being edited, which is the chart's edit controller. */
	@Override
	public EditController getPainterState() {
		return getChartEditor();
	}

	@Override
	public void setFillModeValue(int mode) {
		setEditMode(mode);
	}

	/** The index of the chart in its document. */
	@Override
	public int getDrawState() {
		return chartIndex;
	}

	/** The document that holds the chart. */
	@Override
	public DoorData getSelectedShape() {
		return document;
	}

	@Override
	public void setMultiSelect(boolean multiSelect) {
		setConstrained(multiSelect);
	}

	@Override
	public AttrTable getGeometry() {
		return getAttrTable();
	}

	@Override
	public void commitState() {
		commitEdit();
	}

	@Override
	public void setLockedState(boolean locked) {
		setLocked(locked);
	}

	@Override
	public void setMediator(IShapeMediator mediator) {
		setParentMediator(mediator);
	}

	@Override
	public IShapeMediator getPreviewMediator() {
		return getParentMediator();
	}

	/** True while a title or label of the chart is in text editing. */
	@Override
	public boolean isReady() {
		return hasActiveEdit();
	}

	@Override
	public void paintBackground(AppContext2 context, int index, Color color) {
		applyFillColor(context, index, color);
	}

	@Override
	public void paintForeground(AppContext2 context, int index, Color color) {
		applyLineColor(context, index, color);
	}

	@Override
	public void drawText(String text, float size, boolean bold, int style, Color color, int align) {
		applyFont(text, size, bold, style, color, align);
	}

	@Override
	public void clearSelection() {
		clearSelection2();
	}

	@Override
	public boolean hasSelection() {
		return hasUnlockedSelection();
	}

	/**
	 * Whether more than one object is selected in the surface, the case in which the chart's
	 * handles are not drawn.
	 */
	public boolean hasMultipleSelection() {
		return appContext.getSelectionState().selectSize > 1;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public String describeEvent(MouseEvent event, String text) {
		return getTipText(event, text);
	}

	@Override
	public void attach(AppContext2 context) {
		setEventSource(context);
	}

	/** Applies the selection of the given ids from one index to another, as applySelection. */
	@Override
	public boolean hitTest(int[] points, int x, int y) {
		return applySelection(points, x, y);
	}

	@Override
	public void detach(AppContext2 context) {
		if (appContext == context) {
			appContext = null;
		}
	}

	@Override
	public void applyMode(int mode, boolean flag, int value) {
		performCommand(mode, flag, value);
	}

	@Override
	public int[] getSelectionIndices() {
		return getSelectedSeries();
	}

	@Override
	public int getSelectionCount() {
		int[] ids = getSelectedSeries();
		return ids == null ? 0 : ids.length;
	}

	@Override
	public void selectIndex(int index) {
		setActiveSeries(index);
	}

	// The chart's undo history, edit and selection state, and the mediator of its shapes.

	/** The undo history of the chart's own edits, made when first asked for. */
	public UndoManager2 getOwnerObject() {
		if (undoManager == null) {
			undoManager = new UndoManager2();
		}
		return undoManager;
	}

	public int[] getPartIndexes() {
		return colorIndexes;
	}

	/** The edit mode: negative when the chart is not being edited. */
	public int getEditState() {
		return editMode;
	}

	public boolean isEditing() {
		return editMode >= 0;
	}

	/** -1 when nothing is selected, 0 for the whole chart, above 0 for a part of it. */
	public int getSelectionState() {
		return selectionMode;
	}

	public boolean isEditable() {
		return !isReadOnly();
	}

	public boolean isActive() {
		return active;
	}

	public void clearTracking() {
		tracking = false;
	}

	/** The mediator of the shapes drawn on the chart. */
	public IShapeMediator getShapeMediator() {
		return axisModel;
	}

	public void setEditMode(int mode) {
		setEditMode(mode, false);
	}

	@Override
	public void setChartIndex(int chartIndex) {
		this.chartIndex = chartIndex;
	}

	@Override
	public int getChartIndex() {
		return chartIndex;
	}

	@Override
	public DoorData getDocument() {
		return document;
	}

	/**
	 * The number of items (categories) of the chart's data.
	 */
	public int getItemCount() {
		return CommonKit.getSeriesCount(document, chartIndex);
	}

	@Override
	public void setParentMediator(IShapeMediator mediator) {
		// The mediator must exist, via initView or setViews, before this and getParentMediator are
		// called.
		axisModel.setParentMediator(mediator);
	}

	@Override
	public IShapeMediator getParentMediator() {
		return axisModel.getParentMediator();
	}

	@Override
	public AttrTable getAttrTable() {
		return document.getBinder().getAttrTable();
	}

	@Override
	public void openFormatDialog(boolean flag) {
		ChartDialogs.showFormatDialog(getAppContext(), this, flag);
	}

	@Override
	public void applyFillColor(AppContext2 context, int type, Color color) {
		ChartActions.applyFillColor(context, type, color);
	}

	@Override
	public void applyFont(String name, float size, boolean flag, int style, Color color, int type) {
		ChartActions.applyFont(this, name, size, flag, style, color, type);
	}

	@Override
	public void resetFont() {
		ChartActions.resetFont(this);
	}

	@Override
	public boolean isFirstAxisShown() {
		// Axis 0 and axis 1 are read from the handle set, so both must exist there.
		return getAuxHandles().getAxis(0).isVisible();
	}

	@Override
	public boolean isSecondAxisShown() {
		return getAuxHandles().getAxis(1).isVisible();
	}

	@Override
	public String getTipText(MouseEvent event, String text) {
		return ChartActions.getTipText(event, this, text);
	}

	@Override
	public void showWizard(AppContext2 context) {
		ChartWizard.open(context, this);
	}

	@Override
	public boolean applySelection(int[] ids, int from, int to) {
		return ChartActions.applySelection(this, ids, from, to);
	}

	@Override
	public void showOptionsDialog(AppContext2 context) {
		ChartDialogs.showOptionsDialog(context, this);
	}

	@Override
	public int[] getSelectedSeries() {
		return ChartUtil.getSelectedSeries(document, chartIndex);
	}

	@Override
	public int getActiveSeries() {
		return ChartUtil.getActiveSeries(document, chartIndex);
	}

	@Override
	public void setActiveSeries(int series) {
		ChartUtil.setActiveSeries(document, chartIndex, series);
	}

	public boolean isSingleSeries() {
		// True only when exactly one series is selected. A null or empty selection gives false.
		int[] ids = ChartUtil.getSelectedSeries(document, chartIndex);
		if(ids!=null && ids.length==1)
			return true;
		return false;
	}

	public int[] locateCell(int x, int y) {
		// Only the first renderer is hit-tested. Its cell position is shifted by the handle set's
		// offsets before being returned.
		if(auxHandles.getRenderers().size()==0)
			return null;
		int[] pos = ((AbstractCellRenderer)auxHandles.getRenderers().get(0)).locateCell(x, y);
		if(pos!=null){
			pos[0] += auxHandles.getWidth3();
			pos[1] += auxHandles.getHeight2();
		}
		return pos;
	}

	@Override
	public void applyLineColor(AppContext2 context, int type, Color color) {
		ChartActions.applyLineColor(context, type, color);
	}

	@Override
	public void performCommand(int command, boolean flag, int value) {
		// Commands are ignored without a handler, and unknown codes fall through to a no-op.
		if(commandHandler==null)
			return;
		switch(command){
			case 0:
				commandHandler.setCurrentSeries(value);
				break;
			case 1:
				commandHandler.selectNextSeries();
				break;
			case 2:
				commandHandler.setCurrentPoint(value);
				break;
			case 3:
				// Clearing the selection is followed by an explicit repaint so the change shows
				// immediately.
				commandHandler.clearSelection();
				commandHandler.repaintChart();
				break;
			case 4:
				commandHandler.setModified(true);
				break;
			case 5:
				commandHandler.setEditable(flag);
				break;
			case 6:
				commandHandler.execute(9, null);
				break;
			case 7:
				commandHandler.setLocked(flag);
				break;
			default:
				break;
		}
	}

	/**
	 * The name of the display unit with the given index (attribute -138 of a value axis), which
	 * the unit label of that axis shows; indices beyond the ten units are clamped as in the scale
	 * panel.
	 */
	private String getPatternName(int unitIndex) {
		String[] units = app.chart.axis.AxisScalePanel.CHINESE_UNITS_FULL;
		return units[Math.max(0, Math.min(unitIndex, units.length - 1))];
	}

	public void createAxisHandles() {
		int[] types = ChartUtil.getNoteIds(document, chartIndex);
		if(types!=null){
			for(int i=0; i<types.length; i++){
				// Each title kind is created at most once. Repeated or later calls never replace
				// an existing one, and type codes other than 0, 1, 2, 4 and 9 are skipped.
				if(types[i]==0 && axisElement==null){
					axisElement = new ChartTitle(this);
					axisElement.setTitleIndex(0);
				}else if(types[i]==1 && graphicHandler==null){
					graphicHandler = new ChartTitle(this);
					graphicHandler.setTitleIndex(1);
				}else if(types[i]==2 && axisPart==null){
					axisPart = new ChartTitle(this);
					axisPart.setTitleIndex(2);
				}else if(types[i]==4 && bottomHandle==null){
					bottomHandle = new ChartTitle(this);
					bottomHandle.setTitleIndex(4);
				}else if(types[i]==9 && axisLayer==null){
					axisLayer = new ChartTitle(this);
					axisLayer.setTitleIndex(9);
				}
			}
		}
	}

	public void prepareTextItems(int category) {
		if (category == 6 || category == 5) {
			int[] chartIds = ChartUtil.selectIndices(document, chartIndex, true, true, false);
			int groupId = -1;
			if (chartIds != null && (chartIds.length > 0)) {
				groupId = ChartUtil.getEffectiveType(document, chartIndex, chartIds[0]);
				// The chart type info keeps the group in its high 16 bits; for example 0x00040002
				// >> 16 gives group 4. Groups 3 and 6 and an empty id list (-1) get no text items.
				groupId = groupId >> 16;
			}
			if (groupId != -1 && groupId != 3 && groupId != 6) {
				// Category 6 reads axis index 0 and uses item id 5; category 5 reads axis index 1
				// and uses item id 6. The text is created only when bit 6 of attribute -140 is set
				// and format id -138 is positive.
				if (category == 6) {
					boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 0, 29, -140),
							6);
					int formatId = CommonKit.read(document, chartIndex, 131072, 0, 29, -138);
					if (formatId > 0 && chartState == null && on) {
						chartState = new ChartTitle(this);
						// The item is registered whenever the field was null, even if the document
						// already holds a text item; the text is only created when none exists, so
						// an existing label keeps its content.
						chartState.setTitleIndex(5);
						if (ChartUtil.getObject(document, chartIndex, 786432, 5) == null) {
							String patternName = getPatternName(formatId);
							int colorIndex = CommonKit.read(document, chartIndex, 196608, 10);
							if (colorIndex == -1) {
								colorIndex = CommonKit.getDefaultAttr(document);
							}
							// The label text always ends in a newline; the colour falls back to
							// the document default when the chart attribute 10 gives -1.
							TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
							app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 5, textObject0);
						}
					}
				}
				if (category == 5) {
					boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 1, 29, -140), 6);
					int formatId = CommonKit.read(document, chartIndex, 131072, 1, 29, -138);
					if (formatId > 0 && categoryAxisElement == null && on) {
						categoryAxisElement = new ChartTitle(this);
						// 对象需要修改ID
						categoryAxisElement.setTitleIndex(6);
						if (ChartUtil.getObject(document, chartIndex, 786432, 6) == null) {
							String patternName = getPatternName(formatId);
							int colorIndex = CommonKit.read(document, chartIndex, 196608, 10);
							if (colorIndex == -1) {
								colorIndex = CommonKit.getDefaultAttr(document);
							}
							TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
							app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 6, textObject0);
						}
					}
				}
			}
		}
		if (category == 19 || category == 20) {
			// Unlike the first lookup, the first boolean flag is false here, so groups for
			// categories 19 and 20 may come from a different set of chart ids.
			int[] chartIds = ChartUtil.selectIndices(document, chartIndex, false, true, false);
			int groupId = -1;
			if (chartIds != null && (chartIds.length > 0)) {
				groupId = ChartUtil.getEffectiveType(document, chartIndex, chartIds[0]);
				groupId = groupId >> 16;
			}
			// Category 19 reads axis index 3 with item id 8, and category 20 reads axis index 2
			// with item id 7; the pairing is crossed, so keep it in step with collectItemViews.
			if (groupId != -1 && groupId != 3 && groupId != 6
					&& category == 19) {
				boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 3, 29, -140),
						6);
				int formatId = CommonKit.read(document, chartIndex, 131072, 3, 29, -138);

				if (formatId > 0 && annotationPart == null && on) {
					annotationPart = new ChartTitle(this);
					// 对象需要修改ID
					annotationPart.setTitleIndex(8);
					if (ChartUtil.getObject(document, chartIndex, 786432, 8) == null) {
						String patternName = getPatternName(formatId);
						int colorIndex = CommonKit.read(document, chartIndex, 196608, 10);
						if (colorIndex == -1) {
							colorIndex = CommonKit.getDefaultAttr(document);
						}
						TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
						app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 8, textObject0);
					}
				}
			}
			if (groupId != -1 && groupId != 3 && groupId != 6
					&& category == 20) {
				boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 2, 29, -140),
						6);
				int formatId = CommonKit.read(document, chartIndex, 131072, 2, 29, -138);

				if (formatId > 0 && commentD == null && on) {
					commentD = new ChartTitle(this);
					// 对象需要修改ID
					commentD.setTitleIndex(7);
					if (ChartUtil.getObject(document, chartIndex, 786432, 7) == null) {
						String patternName = getPatternName(formatId);
						int colorIndex = CommonKit.read(document, chartIndex, 196608, 10);
						if (colorIndex == -1) {
							colorIndex = CommonKit.getDefaultAttr(document);
						}
						TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
						app.chart.data.BinderImpl.setObjectValue(document, chartIndex, 786432, 7, textObject0);
					}
				}
			}
		}
	}

	public void setTaskPanelVisible(boolean b) {
		ITaskPanel taskPanel = appContext.getTaskPaneManager().getTaskPanel(67);
		if (b) {
			if (taskPanel instanceof ObjectTaskPane) {
				((ObjectTaskPane) taskPanel).rebuildPanels();
			}
		} else {
			// The second test is always true once taskPanel is null, so the pane is shown only
			// when panel 67 does not yet exist.
			if ((taskPanel == null) && (!(taskPanel instanceof ObjectTaskPane))) {
				// 显示对象任务窗格
				appContext.getTaskPaneManager().showLeft(67, true);
			}
		}
	}

	public ChartHelperManager getLayoutManager() {
		return chartNotifier;
	}

	public boolean isDrawingLayer() {
		return document.duplicate() instanceof SheetModel2;
	}

	/**
	 * Types 1, 2, 7 and 8 depend only on whether the element exists; types 6 and 5 also need the
	 * first or second handle at index 0 to be enabled. Any other type gives false.
	 */
	public boolean hasItem(int type) {
		if (auxHandles != null && type == 1) {
			return true;
		}
		if (areaElement != null && type == 2) {
			return true;
		}
		if (auxHandles != null && auxHandles.getFirstHandle(0) != null && auxHandles.getFirstHandle(0).isEnabled()
				&& type == 6) {
			return true;
		}
		if (auxHandles != null && auxHandles.getSecondHandle(0) != null && auxHandles.getSecondHandle(0).isEnabled()
				&& type == 5) {
			return true;
		}
		if (axisElement != null && type == 7) {
			return true;
		}
		if (axisPart != null && type == 8) {
			return true;
		}
		return false;
	}

	/**
	 * Up and Right move to the next existing item up to 9, wrapping to 0; Down and Left move to
	 * the previous one down to -1, then wrap from 8. Modes 13 and 14 step through sub-items
	 * instead.
	 */
	public void handleKeyMove(int code) {
		if (isReady()) {
			return;
		}
		int[] selectIds = getSelectionIndices();
		// 向上
		if (code == KeyEvent.VK_UP) {
			if (editMode == 13 || editMode == 14) {
				// activeIndex2 packs a group number in the high 16 bits and a 1-based point in the
				// low 16 bits. Here the group grows by one with the point reset to 0; for example
				// 0x00020003 becomes 0x00030000.
				setHandleSize((2 + (activeIndex2 >> 16) - 1) << 16);
				if (selectIds != null && selectIds.length == (activeIndex2 >> 16) - 1) {
					setStrokeWidth(0);
				}
			} else {
				for (int i = editMode + 1; i <= 9; i++) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == 9) {
						setStrokeWidth(0);
					}
				}
			}
		}
		// 向下
		if (code == KeyEvent.VK_DOWN) {
			if (editMode == 13 || editMode == 14) {
				setHandleSize(((activeIndex2 >> 16) - 1) << 16);
				// When the group falls below zero, leave sub-item mode and select the highest
				// existing item from 8 down.
				if ((activeIndex2 >> 16) - 1 == -1) {
					setStrokeWidth(0);
					for (int i = 8; i >= 0; i--) {
						if (hasItem(i)) {
							setStrokeWidth(i);
							break;
						}
					}
				}
			} else {
				for (int i = editMode - 1; i >= -1; i--) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == -1) {
						for (int i2 = 8; i2 >= 0; i2--) {
							if (hasItem(i2)) {
								setStrokeWidth(i2);
								break;
							}
						}
					}
				}
			}
		}
		int dotSize = getItemCount();

		if (code == KeyEvent.VK_LEFT) {
			if (editMode == 13) {
				setStrokeWidth(14);
				// Entering point mode from mode 13 moves to the last point of the current group:
				// the low part grows by the item count less one.
				setHandleSize(activeIndex2 + dotSize - 1);

			} else if (editMode == 14) {
				if ((activeIndex2 & 0xffff) > 1) {
					setHandleSize(activeIndex2 - 1);

				} else {
					// Left on point 1 of group 1 ends sub-item mode; on any other group it goes
					// back to the previous group in mode 13.
					if ((activeIndex2 >> 16) - 1 == 0 && (activeIndex2 & 0xffff) == 1) {
						setStrokeWidth(0);
					} else {
						setStrokeWidth(13);
						setHandleSize(((activeIndex2 >> 16) - 1) << 16);
					}
				}

			} else {
				for (int i = editMode - 1; i >= -1; i--) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == -1) {
						for (int i2 = 8; i2 >= 0; i2--) {
							if (hasItem(i2)) {
								setStrokeWidth(i2);
								break;
							}
						}
					}
				}
			}

		}
		if (code == KeyEvent.VK_RIGHT) {
			if (editMode == 13 || editMode == 14) {
				if ((activeIndex2 & 0xffff) < dotSize) {
					setHandleSize(activeIndex2 + 1);
				} else {
					// Right past the last point of the last selected group leaves sub-item mode;
					// otherwise it moves on to the next group.
					if (selectIds != null && selectIds.length == (activeIndex2 >> 16) && (activeIndex2 & 0xffff) == dotSize) {
						setStrokeWidth(0);
					} else {
						setHandleSize((2 + (activeIndex2 >> 16) - 1) << 16);
					}
				}
			} else {
				for (int i = editMode + 1; i <= 9; i++) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == 9) {
						setStrokeWidth(0);
					}
				}
			}

		}
		// The task pane is rebuilt and the view flushed after every key, even when no selection
		// changed.
		setTaskPanelVisible(true);
		flush();
	}

	public void setReadOnly2(boolean b) {
		dirty2 = b;
	}

	public int getScale2(){
		return clickLimit;
	}

	public boolean isLargeData() {
		// More than 100000 cells in columns times rows counts as large; the product is int, so
		// very large grids can overflow.
		if (valueGrid != null && cachedColCount * valueGrid.length > 100000) {
			return true;
		}
		return false;
	}

	public ChartRenderState getRenderer() {
		return dataSource;
	}

	@Override
	public void setTolerance(float v) {
		lastWidth = v;
	}

	@Override
	public float getTolerance() {
		return lastWidth;
	}

	@Override
	public void setPrecision(float v) {
		lastHeight = v;
	}

	@Override
	public float getPrecisionValue() {
		return lastHeight;
	}

	public HashMap buildStyleMap() {
		HashMap model = new HashMap();
		model.put("x", 0);
		model.put("y", 0);
		model.put("width", getWidthPixels());
		model.put("height", getHeightPixels());
		int radii = 0;
		// Bit 2 of chart attribute -199 turns on rounded corners with a radius of 26.
		if ((((CommonKit.read(document, chartIndex, 196608, -199)) >> 2) & 0x1) == 1)
			radii = 26;
		model.put("r", radii);

		int transparency = CommonKit.getTransparency(document, chartIndex);
		int alpha = CommonKit.getAlpha(document, chartIndex);
		AttrTable attr = document.getBinder().getAttrTable();
		HashMap attrs = new HashMap();
		HashMap fo = null;
		HashMap lo = null;
		int rowIndex = getRowCount();
		int foType = CommonKit.read(document, 268435479, rowIndex, -210);
		int colIndex = getTickCount();
		int styleType = CommonKit.read(document, 268435487, colIndex, -155);
		int pattern = -1;
		Paint obj = null;
		Color c = null;
		float width = 0;
		boolean fillValid = true;
		switch (foType) {
			case 1:
				break;
			case 2:
				obj = CellAttributes3.resolveTexturedPaint(attr, 268435479, rowIndex,
						new Rectangle(0, 0, getWidthPixels(), getHeightPixels()), false, null, 0, null);
				break;
			default:
				if (alpha > 0) {
					obj = BitFields.createPaint(alpha, 0, new Rectangle(0, 0, getWidthPixels(), getHeightPixels()));
					// A pure white fill over a background image is dropped so the image shows
					// through; any set transparency does the same.
					if (background != null && obj instanceof Color && ShapeUtil.hasDocument(document)) {
						if (((Color) obj).getRed() == 255 && ((Color) obj).getGreen() == 255
								&& ((Color) obj).getBlue() == 255)
							fillValid = false;
						else
							fillValid = true;
					}
				}
				if (transparency >= 0 && background != null) {
					fillValid = false;
				}
				// When the fill stays valid but no colour was found, the window background colour
				// is used.
				if (fillValid) {
					if (obj == null) {
						obj = UIConstants.WINDOW_BACKCOLOR;
					}
				} else {
					obj = null;
				}

		}
		if (obj != null) {
			fo = new HashMap();
			if (obj instanceof Color) {
				fo.put("pureColor", new int[] { ((Color) obj).getRed(), ((Color) obj).getGreen(), ((Color) obj).getBlue() });
			} else {
				fo.put("others", "others");
			}

		}
		attrs.put("fill", fo);
		// The border is only described when the fill stays valid. A style below 1 means automatic:
		// a 1-wide solid line in the fill colour, grey when transparent, else black. Style 1 gives
		// no line.
		if (fillValid) {
			if (styleType < 1) {// 自动，未设置
				pattern = 1;
				if (alpha > 0) {
					c = BitFields.getFillColor(alpha, 0);
				} else {
					if (transparency >= 0) {
						c = ColorUtil.getColor(158, 158, 158);
					} else {
						c = Color.black;
					}
				}
				width = 1;
			} else if (styleType > 1) {
				pattern = CommonKit.read(document, 268435487, colIndex, -154);
				c = ChartColors.getLineColor(document, -1, colIndex, styleType, -1, -1, -1, -1);
				width = ChartColors.getLineWidth(document, -1, colIndex);
			}
			if (c != null) {
				lo = new HashMap();
				lo.put("pattern", pattern);
				lo.put("color", new int[] { c.getRed(), c.getGreen(), c.getBlue() });
				// The width is doubled in the map, so a 1-wide automatic border is reported as 2.
				lo.put("width", width * 2);
			}
		}
		attrs.put("line", lo);
		model.put("style", attrs);
		return model;
	}

	public ArrayList collectItemViews() {
		ArrayList result = new ArrayList();
		if (ChartUtil.getObject(document, chartIndex, 786432, 0) != null && getOwner() != null) {
			result.add(getOwner().getItemView());
		}
		if (ChartUtil.getObject(document, chartIndex, 786432, 1) != null && getXAxisHandle() != null) {
			result.add(getXAxisHandle().getItemView());
		}
		if (ChartUtil.getObject(document, chartIndex, 786432, 2) != null && getYAxisHandle() != null) {
			result.add(getYAxisHandle().getItemView());
		}
		if (ChartUtil.getObject(document, chartIndex, 786432, 4) != null && getPlotHandle() != null) {
			result.add(getPlotHandle().getItemView());
		}
		int[] chartIds = ChartUtil.selectIndices(document, chartIndex, true, true, false);
		int groupId = -1;
		if (chartIds != null && (chartIds.length > 0)) {
			groupId = ChartUtil.getEffectiveType(document, chartIndex, chartIds[0]);
			groupId = groupId >> 16;
		}
		// The item with id 5 is listed only for groups 4 and 8, while the other axis labels are
		// listed for any group.
		if (groupId == 4 || groupId == 8) {
			boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 0, 29, -140),
					6);
			int formatId = CommonKit.read(document, chartIndex, 131072, 0, 29, -138);
			if (ChartUtil.getObject(document, chartIndex, 786432, 5) != null && formatId > 0 && getSeriesHandle() != null && on
					&& !isNumericAxis()) {
				result.add(getSeriesHandle().getItemView());
			}
		}
		boolean on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 1, 29, -140),
				6);
		int formatId = CommonKit.read(document, chartIndex, 131072, 1, 29, -138);
		// Each label view needs the document item, a handle, the visible bit and a positive format
		// id, and is skipped on a numeric axis.
		if (ChartUtil.getObject(document, chartIndex, 786432, 6) != null && formatId > 0 && getLabelHandle() != null && on && !isNumericAxis()) {
			result.add(getLabelHandle().getItemView());
		}
		on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 3, 29, -140),
				6);
		formatId = CommonKit.read(document, chartIndex, 131072, 3, 29, -138);
		if (ChartUtil.getObject(document, chartIndex, 786432, 8) != null && formatId > 0 && getAxisHandle() != null && on && !isNumericAxis()) {
			result.add(getAxisHandle().getItemView());
		}
		on = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 131072, 2, 29, -140),
				6);
		formatId = CommonKit.read(document, chartIndex, 131072, 2, 29, -138);
		if (ChartUtil.getObject(document, chartIndex, 786432, 7) != null && formatId > 0 && getGridHandle() != null && on && !isNumericAxis()) {
			result.add(getGridHandle().getItemView());
		}
		return result;
	}

	@Override
	public void repaint_T(long tm, int x, int y, int width, int height) {
		super.repaint(tm, x, y, width, height);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {

		// Painting is sent through the async dispatcher to repaint_T, which calls the Swing
		// method; calling super.repaint here directly would skip that dispatch.
		SheetFormulaUtil.invokeMethodAsync(this, "repaint_T",
				new Class[] { long.class, int.class, int.class, int.class, int.class },
				new Object[] { tm, x, y, width, height },
				true, -1, true);

	}

	@Override
	public void validate_T() {
		super.validate();
	}

	@Override
	public void validate() {

		SheetFormulaUtil.invokeMethodAsync(this, "validate_T",
				null,
				null,
				true, -1, true);

	}

	@Override
	public void revalidate_T() {
		super.revalidate();
	}

	@Override
	public void revalidate() {

		SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T",
				null,
				null,
				true, -1, true);

	}

	public void setBoundsDispatched(int x, int y, int width, int height, String bOnDispatched) {

		SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T",
				new Class[] { int.class, int.class, int.class, int.class, String.class },
				new Object[] { x, y, width, height, bOnDispatched },
				true, -1, true);

	}

	/**
	 * The body is empty, so bounds sent through setBoundsDispatched never change the component.
	 */
	@Override
	public void setBounds_T(int x, int y, int width, int height) {
	}

	@Override
	public void requestFocus_T() {
		super.requestFocus();
	}

	@Override
	public void requestFocus() {
		SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T",
				null,
				null,
				true, -1, true);
	}

	@Override
	public boolean requestFocusInWindow() {
		// Unlike the other overrides, this call waits for its result and unboxes it; a null result
		// would throw.
		return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T",
				null,
				null,
				true, -1, true);
	}
}
