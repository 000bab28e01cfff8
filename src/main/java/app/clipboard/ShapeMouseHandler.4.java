package app.clipboard;

import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.WorkbookDocument;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.ComponentFactory;

import app.doc.util.TextEditor;
import sheet.edit.ActionList;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ObjectFilters;
import app.shape.model.ShapeUtil;
import app.shape.line.CurveLine;
import app.view.layout.DrawObject;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.event.MouseInputListener;

/**
 * Mouse, key and property listener that drives moving, resizing, rotating and copy-dragging of
 * shapes in a ShapeView. The suspended flag is cleared at the start of each end handler and set
 * again at its end.
 */
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
    private Rectangle clipBounds;
    private float lastScale = -1;
    public ShapeView shapeView;
    public long lastEventTime;
    protected AppContext2 appContext;
    protected int editMode;
    protected Point2D anchorPoint3 = new Point2D.Float();
    IShapeMediator mediator;
    protected ISolidObject hitObject;
    protected IBaseShape activeShape;
    protected int handleIndex = -1;
    protected boolean copying;
    protected float rotateAngle;
    protected boolean constrained;
    protected ShapeCursor hitResult = ShapeCursor.create(null,
            -1, null);
    protected ISolidObject[] selectedObjects;
    protected boolean suspended;
    public boolean copyMode;
    protected double scaleX = 1, scaleY = 1;
    protected Point2D offset;
    protected boolean ctrlCopy;
    protected boolean resizing, allowCopy;
    protected int aimState;
    protected ActionList dndCache;
    protected ISolidObject[] auxObjects, originalObjects;
    protected ISolidObject anchorObject, dragObject;
    protected boolean firstDrag = true;
    protected ArrayList pendingObjects2;
    protected ArrayList absorbTargets;
    protected boolean actionPending;
    protected float[] offsetX, endCoords;
    private int lastHitIndex = -1;
    private app.shape.JalsaLioShape anchorGroup;
    private static boolean autoLayoutEnabled, dragEnabled;
    private Point2D anchorPoint;
    public static ArrayList bufferList = new ArrayList(30);
    protected CurveLine brushTracker;
    private BasicStroke dashStroke;
    private WorkbookDocument textEditor;
    protected transient Document2 sheetCache;


    public void endResize2(MouseEvent e) {
        suspended = false;
        shapeView.setDragState(true);

        // Nothing is applied when there is no selection or the mouse was released exactly at the
        // press point. suspended is still cleared and then set again.
        if (selectedObjects == null || (anchorPoint3 != null
                && (e.getX() == anchorPoint3.getX()) && (e.getY() == anchorPoint3.getY()))) {
        } else if (handleIndex >= 100) {
            int shapeType = anchorObject.getShapeType();
            boolean autoLayout = ShapeUtil.checkShapeTypeFlags(
                    shapeType, true, true)
                    || shapeType == 19
                    || ObjectRenderUtil.isConnectorType(shapeType, false)
                    || ShapeUtil.isSpecialShapeType(shapeType);
            // For shape type 19, the object is shifted so that the morph point tied to the grabbed
            // handle lands back on anchorPoint. Handles 100–199 use point 1, others point 0. For
            // example, anchor (50,40) and point (45,38) give a shift of (5,2). anchorPoint is then
            // re-read from the moved object.
            if (shapeType == 19 && anchorPoint != null) {
                anchorObject.getRectBounds();
                boolean first = (handleIndex / 100 - 1 == 0) ? true : false;
                Point2D eventPoint = (Point2D) anchorObject.getShapeByPointer().getMorphPoint()[first ? 1 : 0].clone();
                eventPoint = ObjectFilters.toAbsolutePoint(eventPoint, anchorObject, false);

                float lineWidth1 = (float) (anchorPoint.getX() - eventPoint.getX());
                float lineWidth2 = (float) (anchorPoint.getY() - eventPoint.getY());
                anchorObject.moveByValue(lineWidth1, lineWidth2, lineWidth1, lineWidth2, 0);

                Point2D p = (Point2D) anchorObject.getShapeByPointer().getMorphPoint()[first ? 1 : 0].clone();
                anchorPoint = ObjectFilters.toAbsolutePoint(p, anchorObject, false);
            }
            anchorObject.resetContentSize(mediator);
            fireSingleStateChange(anchorObject, autoLayout);
        }
        suspended = true;
    }

    public void endMove(MouseEvent e) {
        suspended = false;
        shapeView.setDragState(true);
        if (selectedObjects == null || (anchorPoint3 != null
                && (e.getX() == anchorPoint3.getX()) && (e.getY() == anchorPoint3.getY()))) {
        } else if (handleIndex >= 0 && handleIndex <= 9) {
            ISolidObject obj;
            int length = selectedObjects.length;

            for (int i = 0; length > 0 && i < length; ++i) {
                obj = selectedObjects[i].getTempObject();
                // Link data is copied to the temporary copy before the skip below, so even free
                // tables receive it.
                if (obj != null && ObjectRenderUtil.isLinked(selectedObjects[i])) {
                    obj.setLinkData((app.editor.input.TextContent)
                            selectedObjects[i].getDataByPointer());
                }
                if (obj == null || obj.isPGFreeTable())
                    continue;

                // The offset is taken from the first object's temporary copy for every i. The cast
                // truncates toward zero.
                int changedX = (int) (auxObjects[0].getX()
                        - selectedObjects[0].getX());
                int changedY = (int) (auxObjects[0].getY()
                        - selectedObjects[0].getY());
                if (!constrained) {
                    if (shapeView.getAppType() == 1
                            && selectedObjects[i].getLayoutType() == 6
                            && ShapeUtils.isPictureLayout(shapeView, selectedObjects[i])) {
                        ISolidObject picObj = mediator.getPicObj();
                        if (picObj != selectedObjects[i]) {
                            // The picture is shifted by the distance between the holder's location
                            // point and its temporary copy's position.
                            picObj.setXY((float) (picObj.getX()
                                            - obj.getX() + selectedObjects[i].getLocationPoint().getX()),
                                    (float) (picObj.getY()
                                            - obj.getY() + selectedObjects[i].getLocationPoint().getY()), false);
                        }
                    }
                    if (selectedObjects[0].getDataByPointer() instanceof app.shape.ShapeView2) {
                        app.anchor.edit.ItemLocator.forContext(appContext)
                                .setOffset(selectedObjects[0].getDataByPointer(),
                                        changedX, changedY);
                    }
                }

                mediator.updateHolder(selectedObjects, 1);
                if (!copying && selectedObjects[0] != null
                        && (this.editMode == 2)
                        && (mediator != null)
                        && selectedObjects[i].isPGFreeTable()) {
                    ((app.shape.ShapeObject) obj).setFitFreeTable(true);
                }
                if (!HitTester.isFixedSize(obj)) {
                    obj.resetContentSize(mediator);
                }
            }
        }

        // The state change fires whenever temporary copies exist, even if nothing moved.
        if (auxObjects != null && auxObjects.length > 0
                && auxObjects[0] != null) {
            fireObjectsStateChange(auxObjects, true);
        }
        suspended = true;
    }

    public void endRotate(MouseEvent e) {
        suspended = false;
        // A zero angle skips all updates but still resets the cursor below.
        if (rotateAngle != 0) {
            shapeView.setDragState(true);
            ISolidObject[] objs = HitTester.resolveObjects(selectedObjects);
            Rectangle2D.Float region = null;
            // Rotated objects are clamped to a region only in edit modes 0 and 3. In other modes
            // the region is null and no clamping happens.
            if ((this.editMode == 0)) {
                region = mediator.getMainControl().getFrame().getBoundsFor(shapeView);
            } else if ((this.editMode == 3)) {
                region = (Rectangle2D.Float) shapeView.getMediator().call(
                        8, null);
            }
            int length = objs.length;

            for (int i = 0; i < length; ++i) {
                // Objects that cannot move, and groups, are skipped. Groups are left out here
                // while their members are processed.
                if (!ShapeUtils.canMoveObject(objs[i], shapeView)
                        || ShapeUtil.isGroupShapeType(objs[i]
                        .getShapeType()))
                    continue;
                ISolidObject obj = objs[i].getTempObject();
                if (!HitTester.isFixedSize(obj)) {
                    obj.resetContentSize(mediator);
                }
                if (!hitResult.isInContainer() && region != null) {
                    BarcodeUtils.applyRectangle(region, obj);
                    ShapeUtils.refreshObject(obj);
                }
                Enumeration connectorList = obj.getConnector();
                if (connectorList != null) {
                    while (connectorList.hasMoreElements()) {
                        ISolidObject sobj = (ISolidObject) connectorList.nextElement();
                        app.shape.connector.ConnectorBase con = (app.shape.connector.ConnectorBase) sobj
                                .getShapeByPointer();
                        // Attached connectors re-capture their offsets and finish the move, so
                        // they follow the rotated shape.
                        con.captureOffsets(obj);
                        con.finishMove(sobj, obj);
                    }
                }

            }
            mediator.updateHolder(objs, 4);
            if (shapeView.getAppType() == 1) {
                TextEditor tedit = (TextEditor) shapeView.getComponent();
                // In app type 1, the document view is refreshed when painting is blocked at the
                // editor's current index.
                if (tedit.isPaintBlocked(tedit.getCurrentIndex())) {
                    tedit.getDocumentView().refresh();
                }
            }
            fireObjectsStateChange(auxObjects, true);
        }

        EBeanUtilities.setCursor(shapeView.getComponent(), null, 3);
        suspended = true;
    }

    protected void startDrag(MouseEvent e) {
        if (selectedObjects == null) {
            selectedObjects = mediator.getSelectedObjects();
        }

        int type = hitResult.getHandleType();
        ISolidObject pictureObj = mediator.getPicObj();
        // With a picture clip active and handle type 13, only the clipped picture is dragged, in
        // place of the selection.
        if (shapeView.isPictureClip() && pictureObj != null
                && type == 13) {
            selectedObjects = new ISolidObject[]{pictureObj};
            mediator.setMovePicInClipState(true);
        }

        app.draw.DrawUtil.refreshSelectionFlag(appContext);
        // No drag when there is no selection, an action is pending or the format painter is
        // active. The refresh above still runs in these cases, and copying stays unchanged.
        if (selectedObjects == null || actionPending
                || mediator.getFormatPainterMode() != 0) {
            return;
        }
        copying = true;
        // Copy-drag comes from Ctrl, or from drag mode with copyMode set. Resizing likewise comes
        // from Shift, or from drag mode with allowCopy set.
        ctrlCopy = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
                || (appContext.isDragMode() && copyMode);
        shapeView.setCtrlCopy(ctrlCopy);
        resizing = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                || (appContext.isDragMode() && allowCopy);
        // One-time setup for a drag gesture. firstDrag is cleared at the end of this block, so
        // later drag events only hit-test.
        if (firstDrag) {
            if (selectedObjects.length > 0) {
                int length = selectedObjects.length;
                for (int i = 0; i < length; ++i) {
                    int type2 = selectedObjects[i].getJalsaLio_NodeType();
                    if (type2 > 0) {
                        // JalsaLio nodes of type 8 are adjusted only when their JalsaLio is of
                        // type 84 or 52. Other positive node types are always adjusted. Only the
                        // first matching node triggers the adjustment.
                        boolean doAdjust = (type2 != 8);
                        if (type2 == 8) {
                            ISolidObject temp = app.layout4.JalsaLioUtil
                                    .jalsaLioOf(selectedObjects[i]);
                            int drawType = (temp != null) ? temp
                                    .getJalsaLio_Type() : -1;
                            doAdjust = (drawType == 84
                                    || drawType == 52);

                        }
                        if (doAdjust) {
                            app.layout4.CommandRunner cmd = app.layout4.CommandRunner
                                    .getInstance(appContext);
                            app.shape.JalsaLioShape temp = app.layout4.JalsaLioUtil
                                    .jalsaLioOf(selectedObjects[i]);
                            cmd.getHelper().applyDragJalsaLio(temp,
                                    selectedObjects, mediator);
                            break;
                        }
                    }
                }
            }

            app.shape.edit.AbsorbPointTool.drawAbsorbPoints = null;

            if ((this.editMode != 3)
                    && (this.editMode != ComponentFactory.getAppCode("com.evermore.sketch"))) {
                shapeView.setDndDragging(true);
            }

            offsetX = new float[selectedObjects.length];
            endCoords = new float[selectedObjects.length];
            // Pointer position in model units: the view offset is removed and both are divided by
            // the zoom. For example, x=300 with view x=100 and scaleX=2 gives ax=100.
            double ax = e.getPoint().getX() / scaleX
                    - shapeView.getViewLocation().getX() / scaleX;
            double ay = e.getPoint().getY() / scaleY
                    - shapeView.getViewLocation().getY() / scaleY;
            boolean newAbsorb = false;
            boolean isAbsorb = shapeView.isDrawAbsorb();
            if (!isAbsorb) {
                pendingObjects2 = null;
            }
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                // Absorb lists are reset only for the first selected object that has absorb
                // points. After that, newAbsorb stays true for the rest of the loop.
                if (isAbsorb && !newAbsorb) {
                    newAbsorb = ObjectRenderUtil
                            .hasAbsorbPointRecursive(selectedObjects[i]);
                    if (newAbsorb) {
                        if (pendingObjects2 == null) {
                            pendingObjects2 = new ArrayList();
                        } else {
                            pendingObjects2.clear();
                        }
                    }
                }
                if (selectedObjects[i].getWidth() == 0) {
                    offsetX[i] = (float) (ax - selectedObjects[i].getX());
                } else {
                    // The grab point is stored as a fraction of the size, so it still holds if the
                    // shape is resized while dragging. For example, ax=150, x=100, width=200 gives
                    // 0.25. A zero width stores the absolute distance instead, which avoids
                    // dividing by zero. The same applies to heights below.
                    offsetX[i] = (float) (ax - selectedObjects[i].getX())
                            / selectedObjects[i].getWidth();
                }

                if (selectedObjects[i].getHeight() == 0) {
                    endCoords[i] = (float) (ay - selectedObjects[i].getY());
                } else {
                    endCoords[i] = (float) (ay - selectedObjects[i].getY())
                            / selectedObjects[i].getHeight();
                }
            }

            // The undo action list and the clones of the originals are built only when not DnD
            // dragging, or when the context is in drag mode.
            if (!shapeView.isDndDragging() || appContext.isDragMode()) {
                dndCache = ShapeUtils.buildActionList(selectedObjects);
                originalObjects = copyObjects(selectedObjects);
            }

            // Objects with layout type 6 do not get DnD temporary copies.
            if (shapeView.isDndDragging()
                    && selectedObjects[0].getLayoutType() != 6) {
                int count = selectedObjects.length;
                for (int i = 0; i < count; i++) {
                    selectedObjects[i].startDnd();
                }
                auxObjects = cloneForDrag(selectedObjects, false);
            }
            if (newAbsorb) {
                if (absorbTargets == null) {
                    absorbTargets = new ArrayList();
                } else {
                    absorbTargets.clear();
                }

                ISolidObject[] objs = mediator.getModel().getCurrentObjects();
                if (objs != null) {
                    int count = objs.length;
                    for (int i = 0; i < count; i++) {
                        if (!objs[i].isSelected()) {
                            absorbTargets = ObjectRenderUtil.collectAbsorbPointsOf(
                                    objs[i], absorbTargets, false);
                        }
                    }
                }
                app.shape.JalsaLioShape pCalloutShape = BarcodeUtils
                        .findOwnerShape(selectedObjects[0]);
                if (pCalloutShape != null) {
                    absorbTargets = ObjectRenderUtil.collectAbsorbPointsOf(
                            pCalloutShape, absorbTargets, false);
                }
                // An empty target list is dropped to null, so later code needs to test only for
                // null.
                if (absorbTargets.size() == 0) {
                    absorbTargets.clear();
                    absorbTargets = null;
                }
            }

            firstDrag = false;
        }

        // Runs on every drag event. originalObjects may be null here if it was not built during
        // setup.
        hitTestObjects(originalObjects, e.getPoint(),
                (e.getModifiers() & InputEvent.ALT_MASK) != 0);
        mediator.hideChartToolTip();
    }

    protected ISolidObject[] copyObjects(ISolidObject[] objs) {
        return cloneObjects(objs, true);
    }

    protected ISolidObject[] cloneObjects(ISolidObject[] objs,
                                          boolean containerInfo) {
        if (objs != null && objs.length > 0) {
            int id = ObjectRenderUtil.maxMsId;
            int length = objs.length;
            // Assigns the originalObjects field as a side effect. The same array is also the
            // return value, so the caller's assignment and this one refer to the same clones.
            originalObjects = new ISolidObject[length];
            for (int i = 0; i < length; i++) {
                DoorData sourceSheet = objs[i].getCellObjectSheet();
                if (textEditor == null) {
                    textEditor = new WorkbookDocument(appContext);
                }
                DoorData goalSheet = textEditor
                        .getObjectAt(sourceSheet.size());

                int index = sourceSheet.size();

                if (objs[i].isComposite()
                        || objs[i].getObjectType() == 18) {
                    originalObjects[i] = ((ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false));
                } else if (ObjectRenderUtil.isConnectorType(
                        objs[i].getShapeType(), true)) {
                    originalObjects[i] = ((ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false));
                    app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) objs[i]
                            .getShapeByPointer();
                    ISolidObject sObj, eObj, tsObj, teObj;
                    sObj = ps.getStartAim();
                    eObj = ps.getEndAim();
                    // A connector whose start or end aim is itself is detached on the source
                    // connector before its aims are read again below.
                    if (sObj == objs[i]) {
                        ps.attachStart(objs[i], null);
                    }
                    if (eObj == objs[i]) {
                        ps.attachEnd(objs[i], null);
                    }

                    tsObj = ps.getStartAim();
                    teObj = ps.getEndAim();
                    ISolidObject so = tsObj;
                    if (so != null) {
                        while (so.getGroup() != null) {
                            so = (app.shape.GroupShape2) so.getGroup();
                        }
                    }
                    ISolidObject eo = teObj;
                    if (eo != null) {
                        while (eo.getGroup() != null) {
                            eo = (app.shape.GroupShape2) eo.getGroup();
                        }
                    }
                    // A clone is marked no-rubber when either end target, or the topmost group
                    // holding it, is selected, because that end moves together with the selection.
                    if (tsObj != null
                            && (tsObj.isSelected() || so.isSelected())
                            || teObj != null
                            && (teObj.isSelected() || eo.isSelected())) {
                        originalObjects[i].setNoRubber(true);
                    }
                } else if (ObjectRenderUtil.hasContentFlag(objs[i])) {
                    originalObjects[i] = (ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, false);
                } else {
                    // Only plain shapes, meaning not composite, type 18, connectors or
                    // content-flagged, are cloned with the last flag true.
                    originalObjects[i] = (ISolidObject) objs[i].clone(sourceSheet,
                            goalSheet, index, true);
                }

                // Move handles 0–9 make the clones cache their center.
                if (handleIndex >= 0 && handleIndex <= 9) {
                    originalObjects[i].getShapeByPointer()
                            .setCacheCenter(true);
                }
                if (hitObject == null) {
                    hitObject = hitResult.getObject();
                }
                // dragObject becomes the clone of the hit object. If the hit object sits inside a
                // selected owner shape, hitObject is moved up to that owner and dragObject to the
                // owner's clone.
                if (hitObject == objs[i]) {
                    dragObject = originalObjects[i];
                } else if (dragObject == null
                        && BarcodeUtils.findOwnerShape(hitObject) == objs[i]) {
                    hitObject = objs[i];
                    dragObject = originalObjects[i];
                }

                if (ShapeUtil.isLinkedShapeType(originalObjects[i]
                        .getShapeType())
                        && !hitResult.isDragging()) {
                    originalObjects[i].getShapeByPointer()
                            .startChangeMorph();
                }
            }

            // Pre-sizes bufferList for selections under 40 objects. A group counts as its child
            // count, and any other object counts as 1.
            if (length < 40) {
                int count = 0;
                for (int i = 0; i < length; i++) {
                    ISolidObject[] objects = objs[i].getObjects();
                    count += objects != null ? objects.length : 1;
                }
                bufferList.ensureCapacity(count);
            }

            // Restores the id counter saved before cloning, so the temporary copies leave
            // ObjectRenderUtil.maxMsId at the value it had before this call.
            ObjectRenderUtil.maxMsId = id;

            anchorGroup = hitObject.isSelected() ? BarcodeUtils
                    .findOwnerShape(hitObject) : null;
            this.autoLayoutEnabled = BarcodeUtils
                    .allAutoLayout(objs);
            this.dragEnabled = BarcodeUtils.allDraggable(objs);
            // Only when containerInfo is true are links remapped between the flattened originals
            // and their flattened clones.
            if (containerInfo) {
                HitTester.updateLinks(game.commonkit.ShapeObjectUtils.flattenGroupArray(objs),
                        game.commonkit.ShapeObjectUtils.flattenGroupArray(originalObjects));
            }
            SelectionEvent.updatePendingBounds(objs, shapeView);
        }
        updateAbsorb(false);
        return originalObjects;
    }

    protected ISolidObject[] cloneForDrag(ISolidObject[] objs, boolean isImage) {
        ISolidObject[] newObject = null;
        int length;
        ISolidObject current = null;
        length = objs.length;
        newObject = new ISolidObject[length];

        if (objs == null || length == 0) {
            return null;
        }
        ISolidObject parentObject = null;
        // Cached effect images are cleared up the whole parent chain of the first object, unless
        // it has object type 20.
        if (objs[0] != null && objs[0].getObjectType() != 20) {
            parentObject = (ISolidObject) objs[0].getParentObject();
            while (parentObject != null) {
                parentObject.clearEffectImage();
                parentObject = (ISolidObject) parentObject.getParentObject();
            }
        }
        // Chart canvases get no drag copies. This happens after the parent effect images above
        // have already been cleared.
        if (shapeView instanceof app.chart.mouse.ChartCanvas) {
            return null;
        }

        if (sheetCache == null) {
            sheetCache = new WorkbookDocument(appContext);
        }
        shapeView.setLineEdit(false);

        for (int i = 0; i < length; i++) {
            current = objs[i];
            // Objects of type 20 or 10, or with layout type 6, are not cloned. Their slots in the
            // result stay null.
            if (!(current.getObjectType() == 20
                    || current.getLayoutType() == 6 || current
                    .getObjectType() == 10)) {
                if (ShapeUtil.isTextureShapeType(current.getShapeType())) {
                    app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) current
                            .getShapeByPointer();
                    ISolidObject sObj, eObj;
                    sObj = ps.getStartAim();
                    eObj = ps.getEndAim();
                    if (sObj == current) {
                        ps.attachStart(current, null);
                    }
                    if (eObj == current) {
                        ps.attachEnd(current, null);
                    }
                }
                DoorData sourceSheet = current.getCellObjectSheet();

                DoorData goalSheet = sheetCache
                        .cloneObject(sourceSheet, sourceSheet.size());

                DrawObject container = current.getParent();

                // The temporary copy is cloned into the source sheet itself. Only its connectors
                // go into the cached goal sheet.
                newObject[i] = (ISolidObject) current.clone(
                        sourceSheet, sourceSheet, sourceSheet.size(), false);
                newObject[i].setTempStatus(true);
                newObject[i].setParent(container);
                // A master holder's drag copy becomes an ordinary shape: the flag is cleared, its
                // attributes are written out, and its placeholder type is set to 0.
                if (newObject[i].isMasterHolder()) {
                    newObject[i].setIsMasterHolder(false);
                    ShapeUtils.resetMasterHolder(newObject[i],
                            true);
                    app.sheet.edit5.AttrApplier.writeAttrs(
                            newObject[i].getShareAttLib(),
                            app.slide.model.SlideAttrs.getAttrIndexes(newObject[i]),
                            newObject[i].getAttrType(), false);
                    newObject[i].setPlaceHolderType(0);
                }

                current.setTempObject(newObject[i]);

                // Children are linked to their temporary copies by index, which relies on the
                // clone keeping the same child order and count.
                if (current.isGroup()) {
                    ISolidObject[] oobjs = current.getObjects();
                    ISolidObject[] noobjs = newObject[i].getObjects();
                    int length2 = oobjs.length;
                    for (int o = 0; o < length2; ++o) {
                        oobjs[o].setTempObject(noobjs[o]);
                    }
                }
                int docType = 0;
                if (editMode == 2) {
                    docType = ((app.imagecache.DocumentModel) mediator.getModel()).getMode();
                }
                ObjectRenderUtil.paintObject(current, offset, scaleX, scaleY,
                        docType);
                Enumeration connectorList2 = current.getConnector();
                if (connectorList2 != null && connectorList2.hasMoreElements()) {
                    ArrayList connectorArr = new ArrayList();
                    while (connectorList2.hasMoreElements()) {
                        ISolidObject sobj = (ISolidObject) connectorList2
                                .nextElement();
                        // Connectors are deduplicated, and connectors that are themselves
                        // temporary copies are skipped, so each real connector is cloned once.
                        if (!connectorArr.contains(sobj) && !sobj.isTempObject()) {
                            connectorArr.add(sobj);
                        }
                    }

                    ISolidObject[] sobjs = (ISolidObject[]) connectorArr
                            .toArray(new ISolidObject[connectorArr.size()]);
                    for (int o = 0; o < sobjs.length; ++o) {
                        ISolidObject newobj = (ISolidObject) sobjs[o].clone(
                                sourceSheet, goalSheet, sourceSheet.size(), false);
                        newobj.setTempStatus(true);
                        sobjs[o].setTempObject(newobj);
                        app.shape.connector.ConnectorBase ops = (app.shape.connector.ConnectorBase) sobjs[o]
                                .getShapeByPointer();
                        app.shape.connector.ConnectorBase nps = (app.shape.connector.ConnectorBase) newobj
                                .getShapeByPointer();
                        ISolidObject os = ops.getStartAim();
                        ISolidObject oe = ops.getEndAim();
                        // The cloned connector aims at the temporary copy of its target when one
                        // exists. Otherwise it aims at the original target, or at null.
                        if (os != null && os.getTempObject() != null) {
                            nps.attachStartAim(newobj, os.getTempObject(),
                                    false);
                        } else if (os != null && os.getTempObject() == null) {
                            nps.attachStartAim(newobj, os, false);
                        } else {
                            nps.attachStartAim(newobj, os, false);
                        }
                        if (oe != null && oe.getTempObject() != null) {
                            nps.attachEndAim(newobj, oe.getTempObject(),
                                    false);
                        } else if (oe != null && oe.getTempObject() == null) {
                            nps.attachEndAim(newobj, oe, false);
                        } else {
                            nps.attachEndAim(newobj, oe, false);
                        }

                    }
                }

                if (ShapeUtil.isTextureShapeType(current.getShapeType())) {
                    // For handles other than 100 and 14, handle 2 drops the copy's start
                    // attachment and keeps the end. Handle 1 does the reverse.
                    if (handleIndex != 100
                            && handleIndex != 14) {
                        app.shape.connector.ConnectorBase ps = (app.shape.connector.ConnectorBase) current
                                .getShapeByPointer();
                        ISolidObject sObj, eObj;
                        sObj = ps.getStartAim();
                        eObj = ps.getEndAim();
                        app.shape.connector.ConnectorBase nps = (app.shape.connector.ConnectorBase) newObject[i]
                                .getShapeByPointer();
                        if (handleIndex == 2) {
                            if (sObj != null) {
                                nps.attachStartAim(newObject[i], null, false);
                            }
                            if (eObj != null) {
                                nps.attachEndAim(newObject[i], eObj, false);
                            }

                        }
                        if (handleIndex == 1) {
                            if (eObj != null) {
                                nps.attachEndAim(newObject[i], null, false);
                            }
                            if (sObj != null) {
                                nps.attachStartAim(newObject[i], sObj, false);
                            }

                        }
                    }
                }
                if (ShapeUtil.isLinkedShapeType(newObject[i]
                        .getShapeType()) && !hitResult.isDragging()) {
                    newObject[i].getShapeByPointer().startChangeMorph();
                }

            }
        }
        SelectionEvent.updatePendingBounds(objs, shapeView);
        updateAbsorb(false);

        return newObject;
    }

    public void updateAbsorb(boolean forceApply) {
        // Only acts during a copy-drag. forceApply always leaves aimState at 0.
        if (copying) {
            int preState = aimState;
            aimState = 0;
            // aimState 1 is used only for a single, unconstrained selection whose drag object has
            // the flagged shape type and whose hit result is not dragging.
            if (!forceApply && !constrained
                    && selectedObjects.length == 1
                    && dragObject != null
                    && ShapeUtil.checkShapeTypeFlags(dragObject
                    .getShapeType(), true, true)
                    && !hitResult.isDragging()) {
                aimState = 1;
            }
            // dragChange is called only when aimState actually changes, not on every update.
            if (preState != aimState && selectedObjects.length == 1
                    && dragObject != null) {
                dragObject.getShapeByPointer().dragChange(
                        selectedObjects[0].getShapeByPointer(), forceApply);
            }
        }
    }


}
