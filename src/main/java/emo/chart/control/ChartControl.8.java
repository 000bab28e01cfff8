package emo.chart.control;

import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartMediator;
import app.chart.props.BorderStyle;
import app.chart.props.LineStyle;
import chart.render.AbstractCellRenderer;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import doc.edit.ShapeEditor;
import app.ui.chart.ChartEditEvent;
import app.ui.chart.ChartFrame;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {

    private ChartObject chartEdit;

    public int chartIndex;

    public DoorData document;

    private boolean cacheEnabled = true;
    private float zoomRatio;
    private int editMode = -1;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private boolean dragging;
    private int hitCount;
    private boolean clickConsumed;
    private int activeIndex;
    private double[][] valueGrid;

    private ChartLegend areaElement;

    private ChartTitle axisElement;

    private ChartTitle graphicHandler;

    private ChartTitle axisPart;

    private ChartTitle axisLayer;

    private ChartTitle bottomHandle;

    private ChartTitle chartState;

    private ChartTitle categoryAxisElement;

    private ChartTitle annotationPart;

    private ChartTitle commentD;

    private AuxHandleSet auxHandles;

    private LineStyle lineStyle;

    private BorderStyle borderStyle;

    private long lastClickTime = System.currentTimeMillis();

    private Thread animationThread;

    private int lastClickResult;
    private Point lastPoint;

    private boolean autoLayoutX = true;
    private boolean autoLayoutY = true;

    private String caption;

    private boolean dirty;
    private boolean busy;
    private boolean inverted;
    private boolean layoutDirty;

    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float zoom = 1.0F;

    private boolean changed;

    private int modeFlags;

    private Rectangle clipRect;
    private boolean clipped;
    private boolean paintEnabled = true;
    private Point dragStart;

    private boolean compact;

    private boolean active;

    private boolean batchMode;

    private boolean pending;
    private double[] rangeCache;
    private boolean rangeStale;

    private boolean moving;

    private boolean calculating;
    private boolean action;
    private boolean auxStale;

    private boolean auxHandlesEnabled;

    private int editIndex = -1;

    private boolean dragActive;

    private boolean locked;

    private boolean arcHandleEnabled;

    private ChartHelperManager chartNotifier;

    private AppContext appContext;

    private int selectionCount = 0;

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
            if (EditorHelper.getLayerType(editor.getFlags()) == 3 && !LockedTextHelper.isUnlocked(editor.getFlags())
                    || (EditorHelper.getLayerType(editor.getFlags()) == 4
                    || EditorHelper.getLayerType(editor.getFlags()) == 6
                    || EditorHelper.getLayerType(editor.getFlags()) == 2)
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
                ((IShapeMediator) objhub.getMediator(21, null)).getView().setChartEdit(true);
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
        if (areaElement != null && areaElement.isDisplayed() && areaElement.getBounds(true).contains(p)) {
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

        } else if (axisElement != null && ChartUtil.getElement(document, chartIndex, 786432, 0) != null
                && axisElement.getBounds(true, true).contains(p)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 7;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (graphicHandler != null && ChartUtil.getElement(document, chartIndex, 786432, 1) != null
                && graphicHandler.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 9;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (axisPart != null && ChartUtil.getElement(document, chartIndex, 786432, 2) != null
                && axisPart.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 8;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (bottomHandle != null && ChartUtil.getElement(document, chartIndex, 786432, 4) != null
                && bottomHandle.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 23;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (chartState != null && chartState.isDataLinked()
                && chartState.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 15;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (categoryAxisElement != null && categoryAxisElement.isDataLinked()
                && categoryAxisElement.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 16;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (commentD != null && commentD.isDataLinked()
                && commentD.getBounds(false, true).contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 24;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (annotationPart != null && annotationPart.isDataLinked()
                && annotationPart.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 25;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (axisLayer != null
                && axisLayer.getBounds(false, true)
                .contains(new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()))){
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 34;
            activeIndex = hitIndex;
            fireEvent(new ChartEditEvent(this, 32));
        } else if ((hitIndex = hitTestTables(0, p, event)) != 0) {
            activeIndex = hitIndex;
        } else if ((hitIndex = hitTestObjects(0, p, event)) != 0) {
            activeIndex = hitIndex;
        } else if (auxHandles.getAreaShape(0).isShown()
                && auxHandles.getAreaShape(0).hitTest(0, new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()), scaleX, scaleY)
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
                    p.x -= auxHandles.getOffsetX();
                    p.y -= auxHandles.getOffsetY();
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
        } else if (auxHandles.getBorderShape(0).isShown()
                && auxHandles.getBorderShape(0).hitTest(0, new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()), scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 5;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));
        } else if (auxHandles.getAreaShape(1) != null && auxHandles.getAreaShape(1).isShown()
                && auxHandles.getAreaShape(1).hitTest(0, new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()),
                scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 20;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));

        } else if (auxHandles.getBorderShape(1) != null && auxHandles.getBorderShape(1).isShown()
                && auxHandles.getBorderShape(1).hitTest(0, new Point(p.x - auxHandles.getOffsetX(), p.y - auxHandles.getOffsetY()),
                scaleX, scaleY)) {
            if (editMode < 0) fireEvent(new ChartEditEvent(this, 0));
            editMode = 19;
            activeIndex = 0;
            fireEvent(new ChartEditEvent(this, 32));

        } else {
            // Here too p is shifted in place before the renderer tests and before pick, which both
            // expect offset-adjusted coordinates.
            if (p != null) {
                p.x -= auxHandles.getOffsetX();
                p.y -= auxHandles.getOffsetY();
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
                        && editMode == 13 && renderer != null && renderer.containsPoint(activeIndex, p, scaleX, scaleY)) {
                    auxHandles.setHitMode(2);
                    arcHandleEnabled = true;
                } else {
                    auxHandles.setHitMode(0);
                }
                activeIndex = auxHandles.pick(p, event, false, scaleX, scaleY);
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
                ((IShapeMediator) objhub.getMediator(21, null)).getView().setChartEdit(true);
            } else {
                ((IShapeMediator) objhub.getMediator(21, null)).getView().setChartEdit(false);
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
            if (EditorHelper.getLayerType(editor.getFlags()) == 3 && !LockedTextHelper.isUnlocked(editor.getFlags())
                    || (EditorHelper.getLayerType(editor.getFlags()) == 4
                    || EditorHelper.getLayerType(editor.getFlags()) == 6
                    || EditorHelper.getLayerType(editor.getFlags()) == 2)
                    && !LockedTextHelper.isRangeUnlocked(editor, start, editor.getSelectionEnd() - start)) {
                return;
            }
        }

        ObjectMediatorHub objhub = appContext.getMediatorHub();
        if (objhub != null) {
            SpreadsheetView ssView = (SpreadsheetView) objhub.getMediator(23, null);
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
                ((IShapeMediator) objhub.getMediator(21, null)).getView().setChartEdit(false);
            } else {
                ((IShapeMediator) objhub.getMediator(21, null)).getView().setChartEdit(true);
                // Entering chart editing clears a separate object selection in the shape mediator.
                if (((IShapeMediator) objhub.getMediator(21, null)).isObjectSelect()) {
                    ((IShapeMediator) objhub.getMediator(21, null)).setObjectSelected(false);
                }
            }
        }

        if (forceResetTask) {
            if (mode == -2) {
                ChartHelper.showChartTask(appContext, this);
                document.getModel().getFrame().getActionManager().setActionState(20, -5);
                document.getModel().getFrame().getActionManager().setActionState(21, -5);
            } else if (mode < 0) {
                ChartHelper.clearChart(this);
                ChartHelper.resetTask(appContext);
                document.getModel().getFrame().getActionManager().setActionState(20, -5);
                document.getModel().getFrame().getActionManager().setActionState(21, -5);
            } else if (mode == 0
                    || mode == 1) {
                ChartHelper.showChartTask(appContext, this);
                if (mode == 0) {
                    if (!active) {
                        document.getModel().getFrame().getActionManager().setActionState(20, -5);
                        document.getModel().getFrame().getActionManager().setActionEnabled(20, true);
                    }
                    document.getModel().getFrame().getActionManager().setActionState(21, -5);
                    document.getModel().getFrame().getActionManager().setActionEnabled(21, true);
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
        int width = CommonKit.getIntAttribute(document, chartIndex, 196608, 16197, false);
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
        int height = CommonKit.getIntAttribute(document, chartIndex, 196608, 16198, false);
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
        CommonKit.setIntAttribute(document, chartIndex, 196608, 16197, width);
    }

    public void setChartHeight(int height) {
        CommonKit.setIntAttribute(this.document, this.chartIndex, 196608, 16198, height);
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
        if (!AppContext.silent) {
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
            if (axisElement != null && axisElement.isEditing()
                    && axisElement.getEditor() != null) {
                ve = axisElement.getEditor().getTextEditor();
            } else if (graphicHandler != null && graphicHandler.isEditing()
                    && graphicHandler.getEditor() != null) {
                ve = graphicHandler.getEditor().getTextEditor();
            } else if (axisPart != null && axisPart.isEditing()
                    && axisPart.getEditor() != null) {
                ve = axisPart.getEditor().getTextEditor();
            } else if (chartState != null && chartState.isEditing()
                    && chartState.getEditor() != null) {
                ve = chartState.getEditor().getTextEditor();
            } else if (categoryAxisElement != null
                    && categoryAxisElement.isEditing()
                    && categoryAxisElement.getEditor() != null) {
                ve = categoryAxisElement.getEditor().getTextEditor();
            } else if (bottomHandle != null && bottomHandle.isEditing()
                    && bottomHandle.getEditor() != null) {
                ve = bottomHandle.getEditor().getTextEditor();
            } else if (annotationPart != null && annotationPart.isEditing()
                    && annotationPart.getEditor() != null) {
                ve = annotationPart.getEditor().getTextEditor();
            } else if (commentD != null && commentD.isEditing()
                    && commentD.getEditor() != null) {
                ve = commentD.getEditor().getTextEditor();
            } else if (axisLayer != null && axisLayer.isEditing()
                    && axisLayer.getEditor() != null) {
                ve = axisLayer.getEditor().getTextEditor();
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
                                .getTextEditor();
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
}
