package app.clipboard;

import app.chart.mouse.ChartCanvas;
import app.diagram.data.JalsaLioData;
import app.doc.util.HitState;
import app.doc.util.TextEditor;
import sheet.edit.CompoundEdit;
import app.edit.undo.UndoEdit;
import app.format2.DocumentModel;
import app.ink.tool.ItemLocator;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.EditContext;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ResizeAction;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeSwapAction;
import app.shape.edit.ShapeUtils;
import app.shape.connector.ConnectorShape;
import app.shape.line.CurveLine;
import app.shape.model.ShapeGroup;
import app.shape.model.ShapeObject;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioUtil;
import app.shape.draw.ShapeUtil;
import chart.toolbar.ChartMenuRegistry;
import emo.chart.control.ChartControl;
import game.commonkit.ArrayHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.InkEraseUtil;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.event.MouseInputListener;

/**
 * Mouse handling for shapes in a shape view: dragging, resizing, line editing and ink erasing.
 */
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {

    private Rectangle clipBounds;

    private float pendingValue = -1.0F;

    public ShapeView shapeView; // 当前ShapeView

    public DocumentModel componentInput;

    public long eventTime;

    public boolean enabled = true;

    protected AppContext2 appContext;

    protected int editMode;

    protected Component component;

    protected EditContext context;

    protected Point2D anchorPoint3 = new Point2D.Float();

    IShapeMediator mediator;

    boolean pressed2; // 记录鼠标是否按下

    private long lastClickTime;
    boolean dragged;
    int anchorX;
    int anchorY;
    private int hitIndex = -1;
    protected ISolidObject hitObject;
    protected int handleIndex = -1;
    protected float rotation;
    protected boolean copying;
    protected Point lastMousePoint;
    protected RotationSnapper rotationSnapper;
    protected boolean modified;
    protected HitResult hitResult = HitResult.of(null, -1, null);
    protected ISolidObject[] selectedObjects;
    protected boolean moving;
    protected Vector objectList;
    public boolean copyMode;
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected Point2D offset;
    protected boolean forwardDrag;
    protected boolean constrained;
    protected boolean armed;
    protected boolean hitIndexFlag;
    protected boolean resizing;
    protected int aimState;
    protected UndoEdit cursorRenderer;
    private UndoEdit morphEdit;
    protected byte clickFlags;
    protected ISolidObject[] originalObjects;
    protected ISolidObject dragObject;
    protected boolean firstDrag = true;
    private boolean clickArmed;
    public boolean active;
    protected float[] startCoords;
    protected float[] endCoords;
    private int lastHitIndex = -1;
    protected Point pressPoint;
    private UndoEdit moveRegion;
    private static boolean installed;
    BarcodeEditCommand editCommand;
    UndoEdit activeRenderer;
    private Point2D anchorPoint;
    private GeneralPath inkPath;
    private int actionCount;
    private boolean inkMarking;
    private Vector anchorObjects;
    protected boolean blocked;
    protected ISolidObject[] auxObjects;
    protected ISolidObject anchorObject;
    private RotationSnapper lastSnapper;

    @Override
    public void mouseDragged(MouseEvent event) {
        // This is set before any early return, so even a drag that is ignored below still counts
        // as dragged.
        dragged = true;
        if (appContext.isMacPlatform() && blocked) {
            return;
        }
        if (mediator.getMainControl().isMarkEnabled() && shapeView.getMediator().getMarkRubberMode()) {
            ISolidObject[] objs = mediator.getModel().getCurrentObjects();
            if (objs != null) {
                int count = objs.length;
                ShapeModel base = shapeView.getMediator().getModel();
                int eraserType = ItemLocator.of(appContext).getEraserType();
                Vector vector = new Vector();
                // The loop walks from the last object to the first. Removed objects are collected
                // in that order, and the first one collected is the one the state change selects.
                for (int i = count - 1; i >= 0; i--) {
                    ISolidObject solid = objs[i];
                    if (ShapeUtils.isInkObject(solid)) {
                        int penType = CellAttributes3.getPenType(solid.getShareAttLib(), solid.getLineAttRow(), solid.getLineAttLib());
                        // Only ink pen types 100 to 117 are erased stroke by stroke. Type 116 uses
                        // the freeform hit and erase variants.
                        if (penType >= 100 && penType <= 117) {
                            CurveLine gaddapath = (CurveLine) solid.getShapeByPointer();
                            GeneralPath gaddapath2 = gaddapath.getShape();
                            if (gaddapath2 != null) {
                                GeneralPath path = new GeneralPath(gaddapath2);
                                // Eraser type 3 removes any stroke the point hits as a whole.
                                // Other eraser types cut the path and keep what is left.
                                if (eraserType == 3) {
                                    boolean k1;
                                    if (penType == 116) {
                                        k1 = InkEraseUtil.hitsFreeform(path, gaddapath, ShapeUtils.viewToModel(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                    } else {
                                        k1 = InkEraseUtil.hitsPath(path, ShapeUtils.viewToModel(event.getPoint(), scaleX, scaleY, offset), eraserType, penType);
                                    }
                                    if (k1) {
                                        vector.add(solid);
                                    }
                                } else {
                                    GeneralPath path1;
                                    if (penType == 116) {
                                        path1 = InkEraseUtil.eraseFreeform(path, gaddapath, ShapeUtils.viewToModel(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                        // A null freeform result means nothing is left of the
                                        // stroke, so the whole object is removed.
                                        if (path1 == null) {
                                            vector.add(solid);
                                        }
                                    } else {
                                        path1 = InkEraseUtil.erasePath(path, ShapeUtils.viewToModel(event.getPoint(), scaleX, scaleY, offset), eraserType);
                                    }
                                    // A change is detected by identity: any result other than the
                                    // copy passed in counts as erased, even when the geometry is
                                    // the same.
                                    if (path1 != path) {
                                        // For non-freeform pens, a true result from applying the
                                        // cut path means the stroke is removed as a whole. Type
                                        // 116 was already handled through the null check.
                                        if (penType != 116 && InkEraseUtil.applyErasedPath(path1, gaddapath, 1.0d, 1.0d, new Point2D.Float())) {
                                            vector.add(solid);
                                        }
                                        // anchorObjects is created on first use and keeps every
                                        // stroke changed during this drag. Nothing in this method
                                        // clears it.
                                        if (anchorObjects == null) {
                                            anchorObjects = new Vector();
                                        }
                                        anchorObjects.add(solid);
                                    }
                                }
                            }
                        }
                    } else {
                        // Objects that are not ink are erased only by eraser type 3, and only by a
                        // hit on their final shape. Pen type 0 is passed for them.
                        if (eraserType == 3) {
                            GeneralPath form = (GeneralPath) solid.getFinalShape();
                            if (form != null && InkEraseUtil.hitsPath(form, ShapeUtils.viewToModel(event.getPoint(), scaleX, scaleY, offset), eraserType, 0)) {
                                vector.add(solid);
                            }
                        }
                    }
                }
                // All objects erased by one drag event are removed through a single undoable edit,
                // so one undo restores them all.
                if (vector.size() > 0) {
                    int size = vector.size();
                    ISolidObject[] sArr = new ISolidObject[size];
                    for (int k2 = 0; k2 < size; k2++) {
                        sArr[k2] = (ISolidObject) vector.get(k2);
                    }
                    base.fireUndoableEditUpdate(base.removeObjects(sArr, 0), "清除");
                    base.fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeView, (ISolidObject) vector.get(0), true));
                    vector.clear();
                    shapeView.setChanged(true);
                }
                // The view is repainted and the drag ends here whenever the model has any current
                // objects, even if nothing was erased. Only a null object array falls through to
                // normal dragging.
                shapeView.getComponent().repaint();
                return;
            }
        }
        // An empty or null selection leaves result false. A drag is dropped only when every
        // selected object is a JalsaLio node of type 8 with shape type 32 to 40.
        boolean result = selectedObjects != null && selectedObjects.length > 0;
        int selectedCount = selectedObjects == null ? 0 : selectedObjects.length;
        for (int index = 0; index < selectedCount; index++) {
            ISolidObject so = selectedObjects[index];
            if (!so.isJalsaLio() || so.getJalsaLio_NodeType() != 8 || so.getShapeType() < 32 || so.getShapeType() > 40) {
                result = false;
                break;
            }
        }
        if (result) {
            return;
        }
        ISolidObject target = hitResult.getObject();
        // The same node kind under the pointer also blocks the drag, even when it is not selected.
        if (target != null && target.isJalsaLio() && target.getJalsaLio_NodeType() == 8 && target.getShapeType() >= 32 && target.getShapeType() <= 40) {
            return;
        }
        if (selectedObjects != null) {
            boolean flag1 = false;
            int length1 = selectedObjects.length;
            for (int selIdx = 0; selIdx < length1; selIdx++) {
                // Any selected type-8 node whose owning JalsaLio is of type 76 or 77 blocks the
                // whole drag.
                if (selectedObjects[selIdx] != null && selectedObjects[selIdx].isJalsaLio() && selectedObjects[selIdx].getJalsaLio_NodeType() == 8) {
                    ISolidObject owner = JalsaLioUtil.jalsaLioOf(selectedObjects[selIdx]);
                    int jalsaLioType = owner != null ? owner.getJalsaLio_Type() : -1;
                    if (jalsaLioType == 76 || jalsaLioType == 77) {
                        flag1 = true;
                        break;
                    }
                }
            }
            if (flag1) {
                return;
            }
        }
        if (hitResult.getHandle() == 60) {
            // Eight-way drag direction: 0 is up, numbered clockwise.
            int newX = event.getX();
            int newY = event.getY();
            if (newY < anchorY) {
                // The two bounds split the plane into 45° sectors: 1.1780972450961724 is 3π/8
                // (67.5°) and 0.39269908169872414 is π/8 (22.5°). For a pointer 10 px above the
                // anchor, the first bound is 10 / tan(67.5°) ≈ 4.14 and the second is 10 /
                // tan(22.5°) ≈ 24.14.
                double affineTranselationX = ((double) Math.abs(newY - anchorY)) / Math.tan(1.1780972450961724d);
                double affineTranselationY = ((double) Math.abs(newY - anchorY)) / Math.tan(0.39269908169872414d);
                // If |dx| is under the first bound, the drag is within 22.5° of vertical and
                // counts as straight up (0). Between the two bounds it is a diagonal (7 or 1). At
                // or beyond the second bound, hitIndex is left unchanged here.
                if (affineTranselationX > ((double) Math.abs(newX - anchorX))) {
                    hitIndex = 0;
                } else if (affineTranselationX < ((double) Math.abs(newX - anchorX)) && affineTranselationY > ((double) Math.abs(newX - anchorX))) {
                    if (newX < anchorX) {
                        hitIndex = 7;
                    } else {
                        hitIndex = 1;
                    }
                }
            } else {
                double affineTranselationX = ((double) Math.abs(newY - anchorY)) / Math.tan(1.1780972450961724d);
                double affineTranselationY = ((double) Math.abs(newY - anchorY)) / Math.tan(0.39269908169872414d);
                if (affineTranselationX > ((double) Math.abs(newX - anchorX))) {
                    hitIndex = 4;
                } else if (affineTranselationX < ((double) Math.abs(newX - anchorX)) && affineTranselationY > ((double) Math.abs(newX - anchorX))) {
                    if (newX < anchorX) {
                        hitIndex = 5;
                    } else {
                        hitIndex = 3;
                    }
                }
            }
            // The horizontal sectors are tried only when no earlier test has set hitIndex.
            // hitIndex is not reset at the start of this block, so a value left from an earlier
            // event stops 6 and 2 from being chosen.
            if (hitIndex < 0) {
                // |dx| * tan(22.5°) > |dy| means the pointer lies within 22.5° of horizontal. For
                // dx = -30 and dy = 5, 30 * 0.414 ≈ 12.4 > 5, giving 6 (left).
                if (newX < anchorX && Math.abs(newX - anchorX) * Math.tan(0.39269908169872414d) > ((double) Math.abs(newY - anchorY))) {
                    hitIndex = 6;
                } else if (newX > anchorX && Math.abs(newX - anchorX) * Math.tan(0.39269908169872414d) > ((double) Math.abs(newY - anchorY))) {
                    hitIndex = 2;
                }
            }
            // After the direction event is forwarded, dragged is cleared, so a handle-60 drag is
            // never left marked as dragged.
            dispatchMouse(event, 1);
            dragged = false;
            return;
        }
        // dragged is set again because the handle-60 path above clears it.
        dragged = true;
        if (inkMarking) {
            hitResult = hitTestRefresh(event.getPoint(), true);
            handleIndex = hitResult.getHandle();
            shapeView.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.getCursorMode(appContext)));
            return;
        }
        if (appContext.getAppType() == 1 && shapeView.isEditing()) {
            TextEditor word = mediator.getWord();
            if (word != null) {
                ISolidObject shapeObject2 = mediator.getEditObject();
                HitState state = word.getCaret().getHitState();
                if (shapeObject2 != null && (state.getType() == 0 || state.getType() == 14) && (shapeObject2.getDataByPointer() instanceof JalsaLioData)) {
                    active = false;
                    event.consume();
                    return;
                }
            }
        }
        // Without a recorded press, the drag only updates the cursor, and does so only outside ink
        // marking.
        if (!pressed2) {
            event.consume();
            if (!shapeView.isInkMark()) {
                shapeView.setCursor(shapeView.getMediator().getOutSizeCursor(event.getPoint()));
            }
            return;
        }
        pressPoint = event.getPoint();
        // The mouse button is recorded only while lastHitIndex is -1, so later drag events keep
        // the first button.
        if (lastHitIndex == -1) {
            lastHitIndex = CellStyle.getButton(event);
        }
        clickArmed = false;
        active = true;
        boolean isChart = isChartEditor(event, component);
        // Chart drags go to the chart editor only when exactly one object is selected, an editor
        // exists and the view mode is not 1.
        if (isChart && appContext.getViewMode() != 1 && selectedObjects != null && selectedObjects.length == 1 && shapeView.getEditor() != null) {
            MouseEvent event1 = convertMouseEvent(event, 1);
            ((ChartControl) shapeView.getEditor()).prepareMouseEdit();
            ((ChartControl) shapeView.getEditor()).setEditMode(0);
            ((ChartControl) shapeView.getEditor()).processMouseEvent(event1);
            ChartMenuRegistry.forView(((ChartControl) shapeView.getEditor()).getChartView())
                    .fireAction(2, ((ChartControl) shapeView.getEditor()).getChartObject().getSolidObject());
            if (event.isConsumed()) {
                return;
            }
        }
        if (event.getClickCount() == 1 && !shapeView.isEditing()) {
            clickFlags = (byte) (clickFlags | 2);
        }
        boolean isInternalOp = ((ShapeController) appContext.getShapeController()).isInternalOperation();
        // While a text editor is active on a non-chart object, the converted event goes to that
        // editor and shape dragging is skipped.
        if (!isChart && shapeView.isEditing() && editMode != 1 && !(shapeView instanceof ChartCanvas) && shapeView.getEditor() != null && !isInternalOp) {
            MouseEvent event1 = convertMouseEvent(event, 1);
            shapeView.getEditor().dispatchEvent(event1);
            return;
        }
        handleBeanClick(hitObject, event);
        if (handleButtonEvent(event, 1)) {
            return;
        }
        // Line-edit drags use handles 21, 22 and 23. Handle 24 is excluded.
        if (shapeView.isLineEdit() && handleIndex > 20 && handleIndex < 25 && handleIndex != 24) {
            if (hitObject != null) {
                CurveLine gaddapath3 = (CurveLine) hitObject.getShapeByPointer();
                float rotateAngle = 0.0f;
                CompoundEdit compoundEdit = null;
                lastMousePoint = pressPoint;
                // The first drag records undo state before the rotation is cleared. The line is
                // then rotated into unrotated coordinates, so later events pass an angle of 0.
                if (firstDrag) {
                    firstDrag = false;
                    rotateAngle = hitObject.getViewRotateAngle();
                    compoundEdit = new CompoundEdit();
                    compoundEdit.addEdit(new BarcodeEditCommand(mediator, selectedObjects, selectedObjects, true));
                    ShapeGroup barcodeHit = BarcodeUtils.getGroup(hitObject);
                    if (barcodeHit != null) {
                        compoundEdit.addEdit(new ResizeAction(mediator.getMainControl(), barcodeHit, false));
                        compoundEdit.addEdit(BarcodeUtils.createChildEdit(mediator, barcodeHit.getDirectChild()));
                    }
                    compoundEdit.addEdit(new ShapeSwapAction(mediator, hitObject, rotateAngle));
                    compoundEdit.end();
                    if (rotateAngle != 0.0f) {
                        gaddapath3.rotateLine(rotateAngle);
                        hitObject.setRotateAngle(0.0f);
                        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeView, hitObject, true));
                        gaddapath3.dragByPoint(hitObject, pressPoint, mediator);
                    }
                }
                Point2D d2 = toModelPoint(pressPoint);
                gaddapath3.dragEdit(hitObject, d2, scaleX, mediator, rotateAngle);
                // The compound edit exists only on the first drag, so activeRenderer is replaced
                // once per drag.
                if (compoundEdit != null) {
                    activeRenderer = compoundEdit;
                }
                ShapeUtils.releasePoint(d2);
                Shape selectionShape = transformShape(gaddapath3.buildSelectionPath(hitObject), true);
                drawShapes(new Shape[]{selectionShape});
            }
            return;
        }
        if (AbsorbPointTool.hasSelection()) {
            lastMousePoint = pressPoint;
            if (firstDrag) {
                firstDrag = false;
            }
            GeneralPath gaddapath4 = AbsorbPointTool.createDragPath(toModelPoint(pressPoint), scaleX, scaleY, offset);
            componentInput.setDragType(1);
            componentInput.setDragIndex(-1);
            drawShapes(new Shape[]{gaddapath4});
            return;
        }
        if (!shapeView.isInkMark() && !mediator.getMarkRubberMode() || forwardDrag || mediator.isSelectMarkMode()) {
            if (!ObjectRenderUtil.isPainterActive(appContext) && !ObjectRenderUtil.isPainterView(shapeView)) {
                if (!forwardDrag) {
                    // Modifier bit 2 is Ctrl. Ctrl, or copy mode on macOS, on move handles 13 or
                    // 14 shows the copy cursor.
                    if (hitObject != null && ((event.getModifiers() & 2) != 0 || appContext.isMacPlatform() && copyMode) && (handleIndex == 13 || handleIndex == 14)
                            && (shapeView.getAppType() != 2 || !shapeView.isPictureClip())) {
                        shapeView.setCursor(HitResult.copyCursor());
                    } else if (hitObject == null || hitObject.getObjectType() != 3) {
                        if (armed || constrained) {
                            shapeView.setCursor(ShapeUtil.dragCursor);
                        } else if (hitResult.getHandle() == 13) {
                            shapeView.setCursor(HitResult.moveCursor(false));
                        } else {
                            shapeView.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.getCursorMode(appContext)));
                        }
                    }
                }
                handleIndex = hitResult.getHandle();
                // In picture clip mode, handles are offset by 1000. For example, 1003 becomes 3.
                if (shapeView.isPictureClip() && handleIndex >= 1000) {
                    handleIndex -= 1000;
                }
                if (!forwardDrag && allowsSelection(event.getModifiers()) && (hitObject == null || !hitObject.isSelected())) {
                    hitObject = hitResult.getObject();
                    handleIndex = hitResult.getHandle();
                    if (shapeView.isPictureClip() && handleIndex >= 1000) {
                        handleIndex -= 1000;
                    }
                    if (hitObject != null && !hitObject.isSelected()) {
                        if (!canGroupWith(hitObject)) {
                            handleIndex = -1;
                            hitResult = hitTest(pressPoint);
                            hitObject = hitResult.getObject();
                            shapeView.setCursor(hitResult.getCursor(mediator, true, ObjectRenderUtil.getCursorMode(appContext)));
                        } else {
                            ShapeGroup c2 = hitResult.getGroup();
                            boolean sameParent = true;
                            // When more than one object is selected inside group c2, the hit
                            // object is added only if every selected object shares c2 as its
                            // parent.
                            if (c2 != null && selectedObjects != null && selectedObjects.length > 1) {
                                for (int index = selectedObjects.length - 1; index >= 0; index--) {
                                    if (selectedObjects[index].getParentObject() != c2) {
                                        sameParent = false;
                                    }
                                }
                            }
                            if (sameParent) {
                                hitObject.setSelected(shapeView, true);
                                selectedObjects = mediator.getSelectedObjects();
                            }
                        }
                    }
                }
                // A Ctrl drag on a move handle starts drag and drop only if more than 100 ms have
                // passed since lastClickTime.
                if (!forwardDrag && hitObject != null && (event.getModifiers() & 2) != 0 && (handleIndex == 13 || handleIndex == 14) && event.getWhen() - lastClickTime > 100) {
                    startDndDrag();
                }
                if (!forwardDrag && handleIndex != -1) {
                    boolean keepSelection = shouldIgnoreDrag();
                    if (isInternalOp) {
                        selectedObjects = mediator.getSelectedObjects();
                        hitObject = hitResult.getObject();
                        ((ShapeController) appContext.getShapeController()).setInternalOperation(false);
                    }
                    // Handles of 100 or more are morph points, where handleIndex / 100 - 1 is the
                    // point index.
                    if (handleIndex >= 100) {
                        if (firstDrag) {
                            DoorData cellObjectSheet = hitObject.getCellObjectSheet();
                            DoorData cntInfo = cellObjectSheet.getBook().getSheets().getSheet(cellObjectSheet.getSheetIndex());
                            int line = cellObjectSheet.getSheetIndex();
                            cloneForDrag(new ISolidObject[]{hitObject}, false);
                            anchorObject = hitObject.getTempObject();
                            if (anchorObject != null) {
                                // activeHandle is set only around startChangeMorph and then put
                                // back to -1, so the handle affects only the morph setup.
                                shapeView.setDragState(true);
                                ((ShapeObject) anchorObject).activeHandle = handleIndex;
                                anchorObject.getShapeByPointer().startChangeMorph();
                                ((ShapeObject) anchorObject).activeHandle = -1;
                            }
                            dragObject = (ISolidObject) hitObject.clone(cellObjectSheet, cntInfo, line, false);
                            ((ShapeObject) dragObject).activeHandle = handleIndex;
                            dragObject.getShapeByPointer().startChangeMorph();
                            ((ShapeObject) dragObject).activeHandle = -1;
                            int shapeType = hitObject.getShapeType();
                            if (shapeType == 19 && hitObject.getRotateAngle() != 0.0f) {
                                // For a rotated shape of type 19, the anchor is the other end
                                // point. Handle 100 gives point 1, and 200 gives point 0.
                                int pointIndex = handleIndex / 100 - 1 == 0 ? 1 : 0;
                                anchorPoint = ObjectFilters.rotatePoint((Point2D) hitObject.getShapeByPointer().getMorphPoint()[pointIndex].clone(), hitObject, false);
                            }
                            // Types 500 and 501 post their undo edit at once. Other types keep
                            // their snapshots in moveRegion and morphEdit.
                            if (shapeType == 500 || shapeType == 501) {
                                CompoundEdit compoundEdit2 = new CompoundEdit();
                                compoundEdit2.addEdit(new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 6));
                                compoundEdit2.addEdit(new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 0));
                                compoundEdit2.end();
                                if (!compoundEdit2.isEmpty()) {
                                    mediator.fireUndoableEditUpdate(compoundEdit2, "调整对象");
                                }
                            } else {
                                moveRegion = new ShapeSnapshot(mediator, new ISolidObject[]{hitObject}, 6);
                                morphEdit = ShapeUtils.createUndoSnapshot(selectedObjects);
                            }
                            originalObjects = new ISolidObject[]{dragObject};
                            CellStyle.registerPair(ArrayHelper.copy(selectedObjects), ArrayHelper.copy(originalObjects));
                            firstDrag = false;
                            dragObject.getShapeByPointer().setCacheCenter(true);
                        }
                        if (keepSelection) {
                            setPassiveState(true);
                        }
                        // Handle 50 sets up the drag but does not morph either object.
                        if (hitResult.getHandle() != 50) {
                            if (anchorObject != null) {
                                morphObject(anchorObject, handleIndex, pressPoint);
                                endResize2(event);
                            }
                            morphObject(dragObject, handleIndex, pressPoint);
                        }
                    } else if (handleIndex >= 0 && handleIndex <= 9 && selectedObjects != null) {
                        boolean first = firstDrag;
                        if (firstDrag) {
                            firstDrag = false;
                            hitIndexFlag = true;
                            ShapeGroup barcodeHit2 = BarcodeUtils.getGroup(selectedObjects[0]);
                            if (barcodeHit2 != null && hitObject == barcodeHit2) {
                                BarcodeUtils.enterGroup(shapeView, barcodeHit2);
                                selectedObjects = mediator.getSelectedObjects(0);
                            }
                            hitObject.setMouseResize(true);
                            context.prepare(mediator.getModel(), shapeView, scaleX, scaleY, offset, copying);
                            context.begin(handleIndex, hitObject, selectedObjects);
                            aimState = 3;
                            cursorRenderer = ShapeUtils.createUndoSnapshot(selectedObjects);
                            int smartNodeType = hitObject.getJalsaLio_NodeType();
                            // Descendant nodes are all positive node types except 8. Type 8 counts
                            // only when its owning JalsaLio is of type 84.
                            boolean isDescend = smartNodeType > 0 && smartNodeType != 8;
                            if (smartNodeType == 8) {
                                ISolidObject owner = JalsaLioUtil.jalsaLioOf(hitObject);
                                int jalsaLioType2 = owner != null ? owner.getJalsaLio_Type() : -1;
                                isDescend = jalsaLioType2 == 84;
                            }
                            if (isDescend) {
                                ISolidObject jalsaLioHit = JalsaLioUtil.jalsaLioOf(hitObject);
                                DoorData data = hitObject.getCellObjectSheet();
                                // The JalsaLio command runs only when the node and its owner
                                // belong to the same book.
                                if (data != null && jalsaLioHit != null && data.getBook() == jalsaLioHit.getCellObjectSheet().getBook()) {
                                    CommandRunner.getInstance(appContext).getShape().invokeWithArgs(jalsaLioHit, selectedObjects, mediator);
                                }
                            }
                        }
                        // hitObject is dereferenced in the next branch without a null check, so
                        // the resize path needs a hit object.
                        if (hitObject != null && ObjectRenderUtil.isLineShape(hitObject.getShapeType(), false) && hitObject.getLayoutType() != 6) {
                            dragConnector(event, first);
                        } else if (handleIndex > 7 && (hitObject.getShapeByPointer() instanceof ConnectorShape)) {
                            dragShape(event, first);
                        } else {
                            if (keepSelection) {
                                setPassiveState(true);
                            }
                            resizeSelected(event, first);
                            lastMousePoint = pressPoint;
                        }
                    } else if (!copying && handleIndex != 14 && handleIndex != 13 && handleIndex != 12 && handleIndex != 31 && handleIndex != 32 && handleIndex != 18 && handleIndex != 19
                            || shapeView.isPictureClip() && (event.getModifiersEx() & 4096) != 0) {
                        if (handleIndex == 10) {
                            beginMove(event);
                            lastMousePoint = pressPoint;
                        } else if (handleIndex == 33) {
                            dragAdjust(event);
                        }
                    } else {
                        startDrag(event);
                        lastMousePoint = event.getPoint();
                    }
                } else {
                    // && binds tighter than ||, so constrained alone is enough to run the
                    // mouse-move handling.
                    if (hitObject == null && armed || constrained) {
                        handleMouseMove(event, 1);
                    }
                    if (forwardDrag) {
                        dispatchMouse(event, 1);
                    }
                }
                onHover(pressPoint);
                if (shapeView.getMediator().getMainControl().getSettings().showsRulerMarks()) {
                    if ((copying || handleIndex == 14 || handleIndex == 13) && hitObject != null) {
                        Rectangle2D.Float bounds = hitObject.getRectBounds(false);
                        double drX = (double) bounds.x;
                        double drY = (double) bounds.y;
                        // For a rotation treated as sideways, width and height are swapped around
                        // the centre. Bounds of 100×40 centred at (200,100) give a corner at
                        // (180,50).
                        if (ObjectRenderUtil.isSideways(hitObject.getViewRotateAngle())) {
                            drX = bounds.getCenterX() - ((double) (bounds.height / 2.0f));
                            drY = bounds.getCenterY() - ((double) (bounds.width / 2.0f));
                        }
                        // Model to view: x * scale + offset. For example, 180 at scale 2 with
                        // offset 10 gives 370.
                        double affineTranselationX = (drX * scaleX) + offset.getX();
                        double affineTranselationY = (drY * scaleY) + offset.getY();
                        shapeView.drawDashedInRuler((int) affineTranselationX, (int) affineTranselationY);
                    } else {
                        shapeView.drawDashedInRuler(event.getX(), event.getY());
                    }
                }
                return;
            }
            // Ink and rubber modes reach this point only when the painter checks above failed, and
            // they drag only in edit mode 0 or when inserting is allowed.
            if (editMode == 0 || isInsertAllowed(4, hitObject)) {
                if (!EBeanUtilities.isPopupTrigger(event)) {
                    handleDrag(event);
                    shapeView.drawDashedInRuler(event.getX(), event.getY());
                }
            }
            return;
        }
        handleMarkEvent(event, 1);
        if (appContext.isMarkEnabled() && shapeView.isInkMark() && InkEraseUtil.isTracking()) {
            // The first event starts the path at anchorPoint3. Later events add points in view
            // coordinates.
            if (inkPath == null) {
                inkPath = new GeneralPath();
                inkPath.moveTo((float) anchorPoint3.getX(), (float) anchorPoint3.getY());
            } else {
                inkPath.lineTo(event.getX(), event.getY());
            }
        }
    }

    /**
     * Resizes the selection by acting on clone and copy arrays built on the first drag. Both
     * arrays follow the index order of selectedObjects.
     */
    protected void resizeSelected(MouseEvent event, boolean firstDrag) {
        ISolidObject picObj = mediator.getPicObj();
        // Picture-clip handles 1000 to 1007 resize the clipped picture itself, so it replaces the
        // selection.
        if (shapeView.isPictureClip() && picObj != null && hitResult.getHandle() >= 1000 && hitResult.getHandle() <= 1007) {
            selectedObjects = new ISolidObject[]{picObj};
            mediator.setResizePicInClipState(true);
        }
        // The clones are rebuilt on each first drag or when they are missing. anchorObject is the
        // clone at the hit object's index, and if several objects are equal, the last one wins.
        if (firstDrag || auxObjects == null) {
            appContext.setOperationState(8);
            auxObjects = cloneForDrag(selectedObjects, true);
            if (auxObjects != null) {
                int length = selectedObjects.length;
                for (int i = 0; i < length; i++) {
                    // hitObject must not be null here, because equals is called on it for every
                    // selected object.
                    if (hitObject.equals(selectedObjects[i])) {
                        anchorObject = auxObjects[i];
                    }
                }
            }
        }
        if (firstDrag || originalObjects == null) {
            appContext.setOperationState(8);
            originalObjects = copyObjects(selectedObjects);
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                if (hitObject.equals(selectedObjects[i])) {
                    dragObject = originalObjects[i];
                }
                // Each copy ends any resize with content changes turned off, then starts a fresh
                // resize. This gives the drag a clean baseline.
                if (originalObjects[i] != null) {
                    originalObjects[i].setChangeContent(false);
                    originalObjects[i].endResize(mediator);
                    originalObjects[i].setChangeContent(true);
                    originalObjects[i].beginResize();
                    originalObjects[i].getShapeByPointer().setCacheCenter(true);
                }
            }
        }
        shapeView.setDragState(true);
        // The clones are acted on only if the array exists and its first entry is not null. The
        // copies are always acted on.
        if (auxObjects != null && auxObjects.length > 0 && auxObjects[0] != null) {
            applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
        }
        applyObjectActionTo(originalObjects, handleIndex, event.getPoint(), event.getModifiers(), dragObject);
        handleDragEvent(event);
    }
}
