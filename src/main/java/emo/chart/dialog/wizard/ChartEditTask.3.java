package emo.chart.dialog.wizard;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.DoorFrame;
import emo.doors.DoorObject;
import emo.doors.DoorUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.mouse.ChartEditController;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.props.BorderStyle;
import app.chart.style.ChartScript;
import doc.edit.EditController;
import doc.edit.ShapeFactory;
import app.macro.record.chart.MacroRecorder;
import app.office.labels.ChartDialogLabels;
import app.script.record.ScriptContext;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import sheet.edit.ActionList;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class ChartEditTask implements ShapeFactory {
    protected int mode;
    private int chartSubtype;
    protected SheetModel2 sheetView;
    protected SheetModel2 currentObject;

    protected DoorData document;
    public DoorData chartDocument;
    protected int baseIndex = -1;
    public int objectIndex = -1;
    protected int cachedIndex = -1;

    private String sheetName;
    protected int dataType;
    protected int rowIndex;
    protected int subType;
    protected boolean autoFormat = true;

    private String title = "";
    private String subtitle = "";
    private String xAxisTitle = "";
    private String yAxisTitle = "";
    private String zAxisTitle = "";
    private String legendText = "";
    private Object[] items;
    private Object[] cachedFormats;
    private String[] labels;
    private int rowCount;
    private int cachedIndex2;
    private boolean showGrid = true;
    private boolean autoScaleY = true;
    private boolean dirty;
    private boolean italic;
    private boolean allowClear = true;
    private boolean useDefaults = true;
    private boolean changed;
    private boolean bottomBorderOn;
    private boolean borderInner;
    private boolean borderOuter;
    private boolean blank;
    private boolean bottomRightDash;
    private boolean active = true;
    private boolean allowAutoFit;
    private int alignment = 4;
    private boolean busy2;
    private boolean autoFit = true;
    private DoorObject titleObject;
    private DoorObject categoryBinding;
    private int columnCount;
    private int dirtyFlags;
    private String currentFormula;
    private int baseFlags;
    private int[] categoryIndexes;
    private boolean appliedFlag;
    private float minValue = -1.0F;
    private float anchorX = -1.0F;
    private float anchorY = -1.0F;

    protected int selectedIndex = -1;
    private ISolidObject solidObject;
    public int scale = 1;
    private IShapeMediator mediator;

    protected ChartControl chartControl;

    private int axisMode;
    private boolean hasAxis;
    private boolean dirty2;
    private boolean dirtyLayout;
    public AppContext2 settings;
    public int[] leftIndices;
    private boolean busy3;

// Places the chart into the named sheet, wires up its chart control and selection,
// records the macro steps when needed and restores the rendering state afterwards.
protected boolean insertObject(String sheetNameParam)
{
    // Subtype 2 cannot be inserted into a book with the legacy option set. The user is warned and
    // nothing is changed.
    if (chartSubtype == 2 && currentObject.getBook().getOptions().isLegacy()) {
        emo.system.MessageBox.show("w11414");
        return false;
    }
    ChartObject chartObject = null;
    SpreadsheetView spreadsheetView = currentObject.getSpreadsheetView();
    AppContext2 appContext = currentObject.getBook().getAppContext();
    ChartControl chartEditor = null;
    Rectangle targetBounds = new Rectangle();
    SheetModel2 targetSheet = null;
    DoorData targetDoor = null;
    int styleIndex = -1;
    int sheetIndex = 0;
    ISolidObject[] existingObjects = null;
    boolean selectObj = false;

    // When dataType is 0 and the named sheet differs from the current sheet, the chart moves to
    // that sheet. A protected target sheet without option bit 8192 refuses the move. The style
    // attribute is copied so it can be reapplied to the new slot.
    if (!(dataType != 0 || spreadsheetView.getSheetByName(sheetNameParam).getSheetId() == currentObject.getSheetId())) {
        targetSheet = spreadsheetView.getSheetByName(sheetNameParam);
        if (targetSheet != null && targetSheet.isProtected() && (targetSheet.getOptionFlags() & 8192) == 0) {
            MessageBox.show("w11393");
            return false;
        }
        targetDoor = targetSheet.getDoorData();
        styleIndex = DoorUtil.locateAttribute(32703, CommonKit.readAttribute(document, baseIndex, 196608, 32703), document, targetSheet.getDoorData(), 1);
        // When the chart is already linked to the target sheet of the same document, nothing is
        // inserted and the method reports success.
        if (sheetView != null && ChartWizardUtil.isLinked(sheetView) && sheetView.getSheetId() == targetSheet.getSheetId() && sheetView.getBook().getDocumentId() == targetSheet.getBook().getDocumentId()) {
            return true;
        }
    } else if (!(spreadsheetView == null || spreadsheetView.getSheetByName(sheetNameParam) == null || !spreadsheetView.getSheetByName(sheetNameParam).isProtected() || (spreadsheetView.getSheetByName(sheetNameParam).getOptionFlags() & 8192) != 0)) {
        MessageBox.show("w11393");
        return false;
    }
    // This is the same early success for a chart that is already linked to the current sheet of
    // the same document.
    if (sheetView != null && ChartWizardUtil.isLinked(sheetView) && sheetView.getSheetId() == currentObject.getSheetId() && sheetView.getBook().getDocumentId() == currentObject.getBook().getDocumentId()) {
        return true;
    }
    if (mode == 0) {
        if (chartSubtype == 1) {
            chartObject = (ChartObject) currentObject.getCellAt(currentObject.getCurrentRow(), currentObject.getCurrentCol());
        } else if (chartSubtype == 2) {
            chartObject = (ChartObject) spreadsheetView.getObjectAt(currentObject.getActiveSheet().getSheetId());
            existingObjects = CommonKit.getObjectsOf(chartObject.getShape(), chartObject.getMode());
            chartEditor = chartObject.getChartEditor();
            // When every existing object is empty there is nothing to re-home, so the method
            // returns success before any state is changed.
            if (ChartAccess.isAllEmpty(existingObjects)) {
                return true;
            }
            AuxHandleSet auxHandles = chartEditor.getAuxHandles();
            Rectangle auxRect = auxHandles.getRect();
            if (existingObjects != null) {
                selectObj = ChartAccess.hasOverlap(existingObjects, auxHandles.getRowStart(), auxHandles.getRowEnd(), auxHandles.getColStart());
            }
            // When the auxiliary selection has zero area, or it overlaps existing objects, the
            // chart fills the whole editor. Otherwise it uses the auxiliary rectangle shifted by
            // the handle offsets.
            if (auxRect.width * auxRect.height == 0 || selectObj) {
                targetBounds.setBounds(0, 0, chartEditor.getWidthPixels(), chartEditor.getHeightPixels());
            } else {
                targetBounds.setBounds((int) (auxRect.getX() + auxHandles.getOffsetX()), (int) (auxRect.getY() + auxHandles.getOffsetY()), (int) auxRect.getWidth(), (int) auxRect.getHeight());
            }
        } else {
            chartObject = (ChartObject) solidObject.getDataByPointer();
            sheetIndex = solidObject.getCellPosition();
            existingObjects = CommonKit.getObjectsOf(chartObject.getShape(), chartObject.getMode());
        }
    }
    // Rendering is switched off for the whole insertion and restored from this saved value on the
    // last step, so each intermediate change does not trigger its own repaint. Any new early
    // return placed after this line would leave rendering off.
    boolean wasRendering = appContext.isRendering();
    appContext.setRendering(false);
    if (targetDoor == null) {
        targetDoor = document;
    }
    // This allocates the slot that receives the chart data in the target document. styleIndex is
    // -1 unless a move to another sheet was detected above, and only then is the copied style
    // written and linked back to the source.
    int newIndex = DoorUtil.allocateSlot(chartDocument, this.objectIndex, targetDoor, -1, 33554432);
    if (styleIndex != -1) {
        CommonKit.setAttribute(targetDoor, newIndex, 196608, 32703, styleIndex);
        ChartAccess.linkToDoor(document, baseIndex, targetDoor, newIndex);
    }
    ISolidObject[] newObjects = CommonKit.getObjectsFromDoc(targetDoor, newIndex, true);
    // Links existing shapes to the newly created ones so the shapes carry over to the new slot.
    // This is skipped when either side is null.
    if (existingObjects != null && newObjects != null) {
        ShapeUtils.linkObjects(existingObjects, newObjects);
    }
    if (mode == 0) {
        if (chartSubtype == 1) {
            Container parent = chartObject.getChartEditor().getParent();
            if (parent instanceof ObjectMediatorHub) {
                ((ObjectMediatorHub) parent).invoke(46, null);
            }
            // Subtype 1 clears the value of the current cell and refreshes its row once the chart
            // has been placed.
            DoorUtil.writeFlags(document, baseIndex, document.size());
            currentObject.setCellAt(currentObject.getCurrentRow(), currentObject.getCurrentCol(), currentObject.getCellSheet(currentObject.getCurrentRow(), currentObject.getCurrentCol()).setValue(null));
            currentObject.updateRow(currentObject.getCurrentRow(), true, null);
        } else if (chartSubtype == 2) {
            // Subtype 2 narrows the sheet selection to the current sheet. Attribute 19 is then
            // applied when the check returns 1.
            spreadsheetView.getSelectionModel().getSheetSelection().setSheets(new SheetModel2[]{currentObject});
            int[] selectedSheets = {currentObject.getSheetId()};
            spreadsheetView.setRowSelection(selectedSheets);
            if (CommonKit.checkAttribute(targetDoor, newIndex, 196608, 19, -210, false) == 1) {
                ChartUtil.applyAttribute(targetDoor, newIndex, 196608, -1, -1, 19, true);
            }
        } else if (dataType == 0 && currentObject.getSheetId() != spreadsheetView.getSheetByName(sheetNameParam).getSheetId()) {
            if (mediator != null) {
                chartObject.stopEdit((ShapeEditView) mediator.getView());
                mediator.deleteSelectObjects();
            }
            // On a move to another sheet, the flag value gets the 0x2000000 bit, and the data and
            // shape pointers of the old solid object are written into the source document.
            DoorUtil.writeFlags(document, baseIndex, document.size() | 0x2000000);
            DoorUtil.writePointer(document, 48, solidObject.getDataPointer(), document.size());
            DoorUtil.writePointer(document, 26, solidObject.getShapePointer(), document.size());
        } else if (dataType == 0 && currentObject.getSheetId() == spreadsheetView.getSheetByName(sheetNameParam).getSheetId()) {
            DoorUtil.writeFlags(document, baseIndex, document.size());
        } else if (dataType > 0 || currentObject.getSheetId() == spreadsheetView.getSheetByName(sheetNameParam).getSheetId()) {
            DoorUtil.writeFlags(document, baseIndex, document.size());
        }
    }
    // An existing chart object is repointed at the new slot and document. A new one is created
    // only when none was found for this mode.
    if (chartObject == null) {
        chartObject = new ChartObject(targetDoor, newIndex);
    } else {
        chartObject.setMode(newIndex);
        chartObject.setShape(targetDoor);
    }
    ChartControl chartControl = chartObject.getChartEditor();
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        chartControl.setEditMode(0, false);
    }
    chartControl.setDirty(true);
    chartControl.resetState3();
    if (chartEditor != null) {
        chartControl.setFlagBi(selectObj);
        chartControl.setFlagBf(true);
        chartControl.setBounds2(targetBounds);
    }
    ShapeController shapeController = (ShapeController) appContext.getMediatorHub().invoke(21, null);
    ISolidObject[] currentObjects = shapeController.getModel().getCurrentObjects();
    // Auto-scroll is switched off on every chart currently present in the shape model, that is,
    // solid objects of type 3 whose data is a ChartObject. Null entries are skipped.
    if (currentObjects != null) {
        int count = currentObjects.length;
        for (int i = 0; i < count; i++) {
            if (currentObjects[i] != null && currentObjects[i].getObjectType() == 3 && (currentObjects[i].getDataByPointer() instanceof ChartObject)) {
                ((ChartObject) currentObjects[i].getDataByPointer()).setAutoScroll(false);
            }
        }
    }
    SheetModel2 targetActiveSheet = targetSheet != null ? targetSheet : currentObject;
    // For dataType 0 the editor is detached from the selection before the target sheet becomes
    // current.
    if (this.dataType == 0) {
        appContext.getEditor().attachSheet(spreadsheetView.getSelectionModel(), null);
    }
    spreadsheetView.setCurrentRow(targetActiveSheet.getSheetId());
    spreadsheetView.setFlags(new int[]{spreadsheetView.getSheetIndex(targetActiveSheet)}, 1048576L);
    ObjectMediatorHub objectMediatorHub = appContext.getMediatorHub();
    ((JComponent) objectMediatorHub).getLayout().layoutContainer((JComponent) objectMediatorHub);
    ShapeView shapeView = shapeController.getView();
    // A solid object is built only when none exists yet. Floating sheets host the chart inside the
    // active chart tool. Other sheets add it to the object list as an undoable edit.
    if (solidObject == null) {
        int widthPixels = (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
        int heightPixels = (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
        Rectangle bounds = null;
        Point2D point;
        boolean floating = targetActiveSheet.isFloating();
        if (floating) {
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16198, (int) (((float) heightPixels) / DlgUtility.POINT_TO_PIXEL));
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16197, (int) (((float) widthPixels) / DlgUtility.POINT_TO_PIXEL));
            ChartControl chartControl2 = (ChartControl) targetActiveSheet.getActiveEditor().getTool();
            chartControl.applyPageOffset(targetDoor);
            solidObject = shapeController.getSolidObject(chartObject);
            chartControl2.getSelectionModel().deSelectAll();
            if (!appContext.getModeSettings().isEnabledFor(appContext)) {
                solidObject.setSelected((ShapeView) objectMediatorHub.invoke(22, null), true);
            }
            int attribute = CommonKit.readAttribute(targetDoor, chartControl2.chartIndex, 196608, 16198);
            int attribute2 = CommonKit.readAttribute(targetDoor, chartControl2.chartIndex, 196608, 16197);
            // The new chart is centred on the host control's width and height. Its width and
            // height are limited to the stored size attributes. For example, with widthPixels 480
            // and a stored width of 300, the object becomes 300 wide, while the centring offset is
            // still worked out from 480.
            solidObject.setBounds((chartControl2.getWidth() / 2) - (widthPixels / 2), (chartControl2.getHeight() / 2) - (heightPixels / 2), widthPixels > attribute2 ? attribute2 : widthPixels, heightPixels > attribute ? attribute : heightPixels);
            chartControl2.getObjectHandler().addObject(solidObject);
            chartControl2.getSelectionModel().synchronizeState(solidObject);
            chartControl.setScale(1.0f);
            chartControl.setRotationAngle(1.0f);
            chartObject.beginEdit(chartControl2.getChartView(), (chartControl2.getWidth() / 2) - (widthPixels / 2), (chartControl2.getHeight() / 2) - (heightPixels / 2), widthPixels, heightPixels, 0.0d, 1.0f);
            chartControl.setZoomScale(1.0f);
            chartObject.getChartEditor().setMediator(chartControl2.getSelectionModel());
        } else {
            solidObject = ((IShapeMediator) objectMediatorHub.invoke(21, null)).getSolidObject(chartObject);
            solidObject.setCellPosition(sheetIndex);
            ActionList addObject = targetActiveSheet.getObjectList().addObject(solidObject);
            // This registers the addition with undo, using the chart menu label as its name. It
            // relies on mediator being set.
            this.mediator.fireUndoableEditUpdate(addObject, ChartDialogLabels.chartMenuLabels[3]);
            solidObject.setSelected((ShapeView) objectMediatorHub.invoke(22, null), true);
            int intValue = ((Integer) objectMediatorHub.invoke(12, null)).intValue();
            SheetModel2 view = targetDoor.getData().getOptions().getView();
            int direction = view.getDirection(intValue);
            // Only for view app type 0 is the anchor rectangle chosen by the sheet direction. For
            // directions 4, 8 and 12 the view location's absolute offset is added, and for any
            // other direction the two scroll offsets are added. For other app types bounds stays
            // null, and the scaling step below then dereferences it.
            if (shapeView.getAppType() == 0) {
                if (direction == 4) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.keyFor(2));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 2);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else if (direction == 8) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.keyFor(1));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 1);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else if (direction == 12) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.keyFor(3));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 3);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.keyFor(0));
                    bounds.x += ((Integer) objectMediatorHub.invoke(32, ColorUtil.keyFor(0))).intValue();
                    bounds.y += ((Integer) objectMediatorHub.invoke(31, ColorUtil.keyFor(0))).intValue();
                }
            }
            // The default size is capped by the sheet's width and height limits. A negative limit
            // falls back to the full default of 360 by 216 points, converted to pixels.
            widthPixels = targetActiveSheet.getWidthLimit() < 360.0f * DlgUtility.POINT_TO_PIXEL ? targetActiveSheet.getWidthLimit() : (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
            if (widthPixels < 0) {
                widthPixels = (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
            }
            heightPixels = targetActiveSheet.getHeightLimit() < 216.0f * DlgUtility.POINT_TO_PIXEL ? targetActiveSheet.getHeightLimit() : (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
            if (heightPixels < 0) {
                heightPixels = (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
            }
            // Bounds come back in view pixels and are turned into unscaled units. Horizontal
            // values are divided by the view scale. Vertical values are divided by the view scale
            // over the width-to-height scale. For example, with viewScale 2.0, WHScale 0.5 and
            // bounds.y 100, wHScale is 4.0 and y becomes 25.
            double viewScale = shapeView.getViewScale();
            double wHScale = viewScale / shapeView.getWHScale();
            bounds.x = (int) (((double) bounds.x) / viewScale);
            bounds.y = (int) (((double) bounds.y) / wHScale);
            bounds.width = (int) (((double) bounds.width) / viewScale);
            bounds.height = (int) (((double) bounds.height) / wHScale);
            Rectangle2D.Float bounds2 = appContext.getPageLayout().getBounds(shapeView);
            // The chart is placed a DPI-adjusted offset inside the visible area. It is pushed to 1
            // when the result is negative and pulled back left so its right edge stays inside the
            // page layout bounds.
            double x = bounds.getX() + ((double) UIConstants.DPIAdjust(40));
            if (x < 0.0d) {
                x = 1.0d;
            }
            if (((double) widthPixels) + x > ((double) bounds2.width)) {
                x = ((double) bounds2.width) - ((double) widthPixels);
            }
            // The same clamping is applied vertically: the value is raised to 1 when negative and
            // pulled up so the bottom edge stays inside the page height.
            double y = bounds.getY() + ((double) UIConstants.DPIAdjust(26));
            if (y < 0.0d) {
                y = 1.0d;
            }
            if (((double) heightPixels) + y > ((double) bounds2.height)) {
                y = ((double) bounds2.height) - ((double) heightPixels);
            }
            // On a mirrored sheet the x position is measured from the right edge of the width
            // limit, so the chart's right edge lands at x.
            if (targetActiveSheet.isMirrored()) {
                solidObject.setBounds((int) ((((double) targetActiveSheet.getWidthLimit()) - x) - ((double) widthPixels)), (int) y, widthPixels, heightPixels);
            } else {
                solidObject.setBounds((int) x, (int) y, widthPixels, heightPixels);
            }
            // The stored size attributes are kept in points, which is why the pixel sizes are
            // divided back by POINT_TO_PIXEL here.
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16198, (int) (((float) heightPixels) / DlgUtility.POINT_TO_PIXEL));
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16197, (int) (((float) widthPixels) / DlgUtility.POINT_TO_PIXEL));
            chartControl.setWidthUnits(widthPixels);
            chartControl.setHeightUnits(heightPixels);
            // In mode 0 an existing frame for the chart is attached to its handler, and its
            // selection is cleared.
            if (mode == 0) {
                DoorFrame findFrame = CommonKit.findFrame(chartControl.document, chartControl.chartIndex);
                if (findFrame != null) {
                    ((ChartEditController) chartControl.getObjectHandler()).attachFrame(findFrame);
                    chartControl.getSelectionModel().deSelectAll();
                }
            }
            ((IShapeMediator) objectMediatorHub.invoke(21, null)).synchronizeState(solidObject);
            ((IShapeMediator) objectMediatorHub.invoke(21, null)).setObjectSelected(false);
            appContext.getRenderer().setFlags(8388608);
        }
    }
    // Saves the chart against the target document pointer, and then resolves its default
    // attributes before the layout is refreshed.
    chartObject.justSave(targetDoor.getData().getPointer(), solidObject.getCellObjectSheet(), 48, solidObject.getDataPointer(), false, 0);
    CommonKit.defaultGet4k(targetDoor, newIndex, true);
    CommonKit.defaultResolve(targetDoor, newIndex, true);
    targetActiveSheet.getBook().refreshLayout();
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        chartControl.setSnapping(true);
        chartControl.setShowHandles(true);
        chartControl.pack();
        chartControl.setAnimated(false);
        ChartEditUtil.showSurface(appContext, chartControl, "\u56fe\u8868\u533a", false);
    }
    targetActiveSheet.getObjectList().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeView, solidObject, true));
    EditController activeEditor = targetActiveSheet.getActiveEditor();
    if (activeEditor != null) {
        activeEditor.getTool().setStrokeWidth(-1);
    }
    // The select call below runs with previewing switched off, and the saved flag puts previewing
    // back exactly as it was. Previewing is read again later to decide whether macro steps are
    // recorded, so this restore has to happen before that check.
    boolean wasPreviewing = appContext.isPreviewing();
    if (wasPreviewing) {
        appContext.setPreviewing(false);
    }
    // Selection through the shape mediator is skipped when the mode settings apply or the sheet is
    // floating.
    if (!(appContext.getModeSettings().isEnabledFor(appContext) || targetActiveSheet.isFloating())) {
        ((IShapeMediator) objectMediatorHub.invoke(21, null)).select(solidObject, true, true, true);
    }
    if (wasPreviewing) {
        appContext.setPreviewing(true);
    }
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        if (!ObjectRenderUtil.isInsideFrame(solidObject)) {
            chartControl.setEditMode(0, false);
            chartControl.getSelectionModel().deSelectAll(false);
        }
        ChartWizardUtil.refreshLinked(appContext, chartControl);
    }
    appContext.options.setOption(64, true);
    ChartEffectController.getInstance(appContext).updateChartState(chartControl);
    appContext.setCursor(-3);
    ChartHelper.repaintCharts(appContext, spreadsheetView, true);
    // Macro steps are recorded only while previewing, and only in mode 4. Each group below is
    // written only when its bit in dirtyFlags is set.
    if (appContext.isPreviewing() && mode == 4) {
        if (mode == 4) {
            MacroRecorder.recordRange(appContext, this.rowIndex, this.subType, targetActiveSheet.getRowIndex());
        } else if (CommonKit.isEnabled(dirtyFlags, 6)) {
            MacroRecorder.recordCell(appContext, this.rowIndex, this.subType);
        }
        MacroRecorder.recordFormula(appContext, this.currentFormula, autoFormat ? 1 : 2);
        ScriptContext.setScript(ChartScript.takeScript());
        if (CommonKit.isEnabled(dirtyFlags, 0)) {
            MacroRecorder.recordText(appContext, 0, this.title);
            MacroRecorder.recordText(appContext, 1, this.subtitle);
            MacroRecorder.recordText(appContext, 2, this.yAxisTitle);
            MacroRecorder.recordText(appContext, 5, this.zAxisTitle);
        }
        if (CommonKit.isEnabled(dirtyFlags, 1)) {
            MacroRecorder.recordFlag(appContext, 0, showGrid);
            MacroRecorder.recordFlag(appContext, 1, autoScaleY);
        }
        if (CommonKit.isEnabled(dirtyFlags, 2)) {
            MacroRecorder.recordBorder(0, bottomBorderOn);
            MacroRecorder.recordBorder(2, changed);
        }
        if (CommonKit.isEnabled(dirtyFlags, 3)) {
            // Alignment is recorded as 0 when the task is inactive.
            MacroRecorder.recordAlignment(active ? alignment : 0);
        }
        if (CommonKit.isEnabled(dirtyFlags, 4)) {
            MacroRecorder.recordStyle((BorderStyle) chartControl.getBorderData());
        }
        if (CommonKit.isEnabled(dirtyFlags, 5)) {
            // Type code: 0 when busy2 is off, 2 when both busy2 and autoFit are set, and 1
            // otherwise.
            MacroRecorder.recordType(busy2 ? autoFit ? 2 : 1 : 0);
        }
    }
    // Restores the rendering flag saved before the insertion began, which may have been either on
    // or off.
    appContext.setRendering(wasRendering);
    return true;
}

}
