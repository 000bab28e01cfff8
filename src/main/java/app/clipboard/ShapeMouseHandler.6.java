package app.clipboard;

import app.format2.DocumentModel;
import app.macro.support.focus.ControlFocusUtil;
import app.shape.connector.ConnectorBase;
import app.shape.connector.ShapeTextAccess;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.EditContext;
import app.shape.edit.ObjectFilters;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.DndManager;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeMouseHandler implements javax.swing.event.MouseInputListener, PropertyChangeListener, KeyListener {
    private float lastScale = -1;

    public ShapeView shalistener;

    public DocumentModel componentInput;

    public long eventTime;

    protected AppContext2 appContext;

    protected int editMode;

    protected EditContext context;

    protected Point2D anchorPoint3 = new Point2D.Float();

    IShapeMediator mediator;

    protected ISolidObject hitObject;

    protected int[] handleIndices;

    protected int handleIndex = -1;

    protected float pressX;

    protected float pressY;

    protected boolean copying;

    protected java.awt.Point lastMousePoint;

    protected float rotateAngle;

    protected RotationSnapper alignmentHelper;

    protected boolean constrained;

    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);

    protected ISolidObject[] selectedObjects;

    protected boolean suspended;

    protected ISolidObject dataTarget;

    protected Vector pendingObjects;

    public boolean copyMode;

    protected double scaleX = 1;

    protected double scaleY = 1;

    protected Point2D offset;

    protected boolean ctrlCopy;

    protected boolean resizing;

    protected int aimState;

    protected ISolidObject[] originalObjects;

    protected ISolidObject dragObject;

    protected int[] dirtyRegions;

    protected ArrayList pendingObjects2;

    protected ArrayList absorbTargets;

    private int lastHitIndex = -1;

    protected java.awt.Point pressPoint;

    private JalsaLioShape anchorGroup;

    public JalsaLioShape hitTarget;

    private static boolean autoLayoutEnabled = false;

    private static boolean dragEnabled = false;

    public static ArrayList bufferList = new ArrayList(30);

    private int clickCount;

    private boolean eventConsumed;

    protected boolean blocked;

    protected long clickTime;

    protected boolean allowCopy;

    protected ISolidObject anchorObject;

    private RotationSnapper dragInfo;

    public void dragObjects(ISolidObject[] objects, java.awt.Point dragPoint,
                            Point2D startPoint, Point2D endPoint, boolean automatic, boolean force) {
        onFocusChanged(true);
        // Rubber bands are redrawn only after a successful move. objects[0] must exist, must not
        // be a temp object and must have no temp object attached.
        if (objects != null &&  moveObjects(objects, dragPoint,
                startPoint, endPoint, automatic, force) &&
                ((objects != null && !objects[0].isTempObject() && objects[0].getTempObject() == null && !HitTester.hidesRubberBand(this.hitObject)))) {
            updateRubberBandShapes(objects, force);
        }
    }

    public boolean tryDragObjects(ISolidObject[] objects, java.awt.Point dragPoint, boolean automatic) {
        return tryDragObjectsOnce(objects, dragPoint, automatic, true);
    }

    public boolean tryDragObjectsOnce(ISolidObject[] objects, java.awt.Point dragPoint, boolean automatic, boolean force) {
        return moveObjects(objects, dragPoint, null, null, automatic, force);
    }

    public boolean moveObjects(ISolidObject[] objects, java.awt.Point pt,
                               Point2D mousePt1, Point2D mousePt2, boolean isAlt, boolean force) {
        // Both the objects and dragObject must be set. Otherwise nothing moves and false is
        // returned.
        if (objects != null && this.dragObject != null) {
            suspended = true;
            boolean h = false;
            float x, y;
            // During a drag-and-drop drag, the axis constraint comes from bit 0x40 of the press
            // modifiers. Otherwise the previous value of resizing is kept.
            resizing = shalistener.isDndDragging() ? (DndManager.pressModifiers & 0x40) == 0x40 : resizing;
            if (!resizing) {
                // Dividing by the scale converts view pixels to model units. A 40-pixel pointer
                // move at scaleX 2 gives x = 20.
                x = (float) ((pt.getX() - pressX) / scaleX);
                y = (float) ((pt.getY() - pressY) / scaleY);
            } else {
                // constrain the move to the dominant axis
                float dx = (float) ((pt.getX() - anchorPoint3.getX()) / scaleX);
                float dy = (float) ((pt.getY() - anchorPoint3.getY()) / scaleY);
                // Ties go to the horizontal axis. With dx = 30 and dy = 10, y is set to the hit
                // object's offset from the drag object, which holds the vertical position. x then
                // follows the pointer.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    y = hitObject.getY() - dragObject.getY();
                    x = (float) ((pt.getX() - pressX) / scaleX);
                } else {
                    x = hitObject.getX() - dragObject.getX();
                    y = (float) ((pt.getY() - pressY) / scaleY);
                }
            }
            if (pressPoint == null) {
                pressPoint = new java.awt.Point();
            }
            // java.awt.Point stores integers, so setLocation rounds the offset to whole model
            // units here. Every later read of pressPoint returns the rounded value, not the float
            // computed above.
            pressPoint.setLocation(x, y);
            // Absorb points take priority over the snap guide. Setting h skips adjustMoveOffset
            // below, even when no absorb point was found near the offset.
            if (absorbTargets != null && pendingObjects2 != null) {
                pendingObjects2.clear();
                pendingObjects2 = ObjectRenderUtil.collectAbsorbPoints(this.originalObjects,
                        pendingObjects2);
                h = true;
                AbsorbPointTool.drawAbsorbPoints = AbsorbPointTool
                        .findAbsorbPointNear(pendingObjects2, absorbTargets, x, y);
                if (AbsorbPointTool.drawAbsorbPoints != null) {
                    // drawAbsorbPoints holds a source point in elements 0 and 1 and a target point
                    // in elements 2 and 3. The move becomes the vector between them, so {10, 20,
                    // 15, 18} gives x = 5 and y = -2.
                    x = AbsorbPointTool.drawAbsorbPoints[2]
                            - AbsorbPointTool.drawAbsorbPoints[0];
                    y = AbsorbPointTool.drawAbsorbPoints[3]
                            - AbsorbPointTool.drawAbsorbPoints[1];
                    pressPoint.setLocation(x, y);
                }
            } else if (SnapGuide.getInstance() != null
                    && (SnapGuide.getInstance().isEnabled() || copyMode)) {
                double tx = pressPoint.getX();
                double ty = pressPoint.getY();
                pressPoint = SnapGuide.getInstance().snap(shalistener, pressPoint, objects, false);
                // h is set only when the snap actually changed the point. An unchanged result
                // still goes through adjustMoveOffset.
                if (tx != pressPoint.getX() || ty != pressPoint.getY()) {
                    h = true;
                    x = (float) pressPoint.getX();
                    y = (float) pressPoint.getY();
                }
            }
            // adjustMoveOffset uses mode 6 with isAlt and mode 5 without. A false result cancels
            // the whole move before any object is touched.
            if (!h) {
                if (!EditContext.adjustMoveOffset(mediator.getModel(), this.dragObject, isAlt ? 6 : 5,
                        pressPoint)) {
                    return false;
                } else {
                    x = (float) pressPoint.getX();
                    y = (float) pressPoint.getY();
                }
            }
            if (anchorGroup != null) {
                boolean isConstraint = shalistener.isDndDragging() ? (DndManager.pressModifiers & 0x80) == 0x80
                        : isInputLocked();
                // In an organization group with auto layout, the move is refused unless the
                // constraint is held or the drag object's node type is 0.
                if ((!anchorGroup.isOrganization() || !anchorGroup.isAutoLayout())
                        || isConstraint || (dragObject.getNodeType() == 0)) {
                    if (BarcodeUtils.containsPoint(anchorGroup, pt, scaleX, scaleY, offset)) {
                        Point2D.Float delta = BarcodeUtils.limitOffset(anchorGroup,
                                objects, x, y);
                        x = delta.x;
                        y = delta.y;
                        // An offset limited to zero on both axes means nothing may move. Returning
                        // false here skips the moves and leaves pressX and pressY unchanged.
                        if (x == 0 && y == 0)
                            return false;
                    } else {
                        // Outside the group's area, the group limit applies only while dragEnabled
                        // is false.
                        if (!dragEnabled) {
                            Point2D.Float delta = BarcodeUtils.limitOffset(anchorGroup,
                                    objects, x, y);
                            x = delta.x;
                            y = delta.y;
                            if (x == 0 && y == 0)
                                return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            if (!autoLayoutEnabled && dragEnabled) {
                hitTarget = BarcodeUtils.findTarget(mediator.getModel(),
                        pt, scaleX, scaleY, offset);
                // A target that cannot accept the objects is dropped, so hitTarget stays null and
                // no limit is applied.
                if (!BarcodeUtils.canAccept(hitTarget, objects, false))
                    hitTarget = null;
                if (hitTarget != null) {
                    Point2D.Float delta = BarcodeUtils.limitOffset(hitTarget, objects, x, y);
                    x = delta.x;
                    y = delta.y;
                    if (x == 0 && y == 0)
                        return false;
                }
            }
            if (this.editMode == 0) {
                Rectangle2D.Float ar = mediator.getMainControl().getViewManager().getClipBounds(shalistener);
                Point2D.Float delta = BarcodeUtils.limitOffsetToBounds(ar, objects, x, y);
                x = delta.x;
                y = delta.y;
                if (x == 0 && y == 0) {
                    // Even when the bounds clamp leaves nothing to move, the press reference still
                    // shifts by the mouse delta between mousePt1 and mousePt2. x and y are zero
                    // here, so only that delta is added.
                    if (mousePt2 != null && mousePt1 != null) {
                        pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                    }
                    if (mousePt2 != null && mousePt1 != null)
                        pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                    return false;
                }

            }
            // editMode 3 clamps to the rectangle returned by mediator call 8 instead of the view
            // clip bounds used for mode 0.
            if (this.editMode == 3) {
                Rectangle2D.Float ar = (Rectangle2D.Float) shalistener
                        .getMediator().call(
                                8, null);

                Point2D.Float delta = BarcodeUtils.limitOffsetToBounds(ar, objects, x, y);
                x = delta.x;
                y = delta.y;
                if (x == 0 && y == 0) {
                    if (mousePt2 != null && mousePt1 != null) {
                        pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                    }

                    if (mousePt2 != null && mousePt1 != null) {
                        pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                    }
                    return false;
                }
            }

            // The drag object moves first. The loop skips it so it is not moved twice.
            if (dragObject != null)
                dragObject.moveByValue(x, y, x, y, aimState);
            int length = objects.length;
            for (int i = 0; i < length; i++) {
                if (objects[i] != dragObject)
                    objects[i].moveByValue(x, y, x, y,
                            aimState);
                // Objects of type 0x15 do not carry their connectors along. Connector deltas are
                // measured between the drag object and the hit object after the drag object has
                // moved.
                if (hitObject != null && objects[i].getObjectType() != 0x15) {
                    Enumeration enumeration = objects[i].getConnector();
                    while (enumeration.hasMoreElements()) {
                        ISolidObject m = (ISolidObject) enumeration
                                .nextElement();
                        if (ObjectRenderUtil.isHidden(m)) {
                            continue;
                        }
                        ConnectorBase cb = (ConnectorBase) m
                                .getShapeByPointer();
                        if (cb == null)
                            continue;
                        float dx = dragObject.getX() - hitObject.getX();
                        float dy = dragObject.getY() - hitObject.getY();
                        cb.moveWithObject(objects[i], dx, dy,
                                hitResult.getState());
                    }
                }
            }
            // pressX advances by the applied offset in view units, so the next pt - pressX yields
            // only the new movement. For example, x = 20 at scaleX 2 adds 40. Offsets of 0.001 or
            // less leave it unchanged.
            if (Math.abs(x) > 0.001) {
                if (mousePt2 != null && mousePt1 != null) {
                    pressX += (x + (mousePt2.getX() - mousePt1.getX())) * scaleX;
                } else {
                    pressX += x * scaleX;
                }
            }
            if (Math.abs(y) > 0.001) {
                if (mousePt2 != null && mousePt1 != null) {
                    pressY += (y + (mousePt2.getY() - mousePt1.getY())) * scaleY;
                } else {
                    pressY += y * scaleY;
                }
            }
            return true;
        }
        return false;
    }

    protected void rubberBandObjects(ISolidObject[] objects) {
        updateRubberBandShapes(objects, true);
    }

    public void updateRubberBandShapes(ISolidObject[] objects,
                                       boolean paintLines) {
        if (objects == null)
            return;
        if (!HitTester.isBoundsOnly(objects)) {
            int size = objects.length;
            ArrayList cons = null;
            // With bit 0x80 set (copyMode when the app type is 3), objects marked no-rubber are
            // still outlined, but their connectors are not.
            boolean temp = (DndManager.pressModifiers & 0x80) == 0x80;
            if (shalistener.getAppType() == 3) {
                temp = copyMode;
            }
            for (int i = 0; i < size; i++) {
                if (!objects[i].isNoRubber() || temp) {
                    HitTester.addRubberShapes(this.shalistener, bufferList,
                            objects[i], scaleX, scaleY, this.shalistener.getViewLocation());
                    if (!temp) {
                        Enumeration em = objects[i].getConnector();
                        if (em != null) {
                            while (em.hasMoreElements()) {
                                ISolidObject connectorObj = (ISolidObject) em
                                        .nextElement();
                                // cons keeps a connector shared by several selected objects from
                                // being outlined more than once.
                                if ((cons != null && cons.contains(connectorObj))
                                        || ObjectRenderUtil.isHidden(connectorObj)) {
                                    continue;
                                } else {
                                    if (cons == null) {
                                        cons = new java.util.ArrayList();
                                    }
                                    cons.add(connectorObj);
                                }
                                ConnectorBase connectorShape = (ConnectorBase) connectorObj
                                        .getShapeByPointer();
                                if (connectorShape != null) {
                                    GeneralPath connectPath = connectorShape
                                            .getConnectorPath(connectorObj);
                                    if (connectPath != null) {
                                        bufferList
                                                .add(transformShape(connectPath,
                                                        true));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (cons != null)
                cons.clear();
            if (pendingObjects2 != null) {
                pendingObjects2.clear();
                pendingObjects2 = ObjectRenderUtil.collectAbsorbPoints(objects, pendingObjects2);
            }
            // pendingObjects2 is a flat x, y list, so six entries mean three absorb points.
            int osize = pendingObjects2 != null ? pendingObjects2.size() : 0;

            if (osize != 0) {
                componentInput.setAbsorbPointCount(osize / 2);
                Point2D pt = this.shalistener.getViewLocation();

                // With no matched absorb point, no point is active. Otherwise the match at list
                // position i becomes point i / 2, so i = 4 marks point 2. Every point gets the
                // same marker.
                if (AbsorbPointTool.drawAbsorbPoints == null) {
                    componentInput.setActiveAbsorbPoint(-1);
                    for (int i = 0; i < osize; i += 2) {
                        bufferList.add(ObjectRenderUtil.createPointMarker(((Integer) pendingObjects2.get(i))
                                .intValue(), ((Integer) pendingObjects2.get(i + 1))
                                .intValue(), scaleX, scaleY, pt));
                    }
                } else {
                    int d = -1;
                    for (int i = 0; i < osize; i += 2) {
                        if (((Integer) pendingObjects2.get(i)).intValue() == AbsorbPointTool.drawAbsorbPoints[2]
                                && ((Integer) pendingObjects2.get(i + 1))
                                .intValue() == AbsorbPointTool.drawAbsorbPoints[3]) {
                            d = i / 2;
                            componentInput.setActiveAbsorbPoint(d);
                            bufferList.add(ObjectRenderUtil.createPointMarker(((Integer) pendingObjects2
                                    .get(i)).intValue(),
                                    ((Integer) pendingObjects2.get(i + 1))
                                            .intValue(), scaleX, scaleY, pt));
                        } else {
                            bufferList.add(ObjectRenderUtil.createPointMarker(((Integer) pendingObjects2
                                    .get(i)).intValue(),
                                    ((Integer) pendingObjects2.get(i + 1))
                                            .intValue(), scaleX, scaleY, pt));
                        }
                    }
                }
            } else {
                componentInput.setAbsorbPointCount(0);
                componentInput.setActiveAbsorbPoint(-1);
            }
            // bufferList is static and shared, so it is copied and cleared before drawing. That
            // way the next call starts empty.
            Shape[] sps = (Shape[]) bufferList.toArray(new Shape[0]);
            bufferList.clear();
            drawShapes(sps);
        } else {
            // Bounds-only mode paints one rectangle covering all objects. It needs dragObject set
            // and paints a clone of the transformed rectangle.
            Rectangle2D rect = dragObject.getRectBounds(false);
            int i = 0, length = objects.length;
            for (; i < length; i++) {
                if (objects[i] != dragObject)
                    rect.add(objects[i].getRectBounds(false));
            }
            ShapeUtils.paintRubberBand(appContext,
                    componentInput, null, (Shape) ((Rectangle2D) transformShape(
                            rect, false)).clone());
        }
    }

    protected void morphObject(ISolidObject object, int morphMode,
                               Point2D pt) {
        ((ShapeObject) object).connectorId = handleIndex;
        lastMousePoint = pressPoint;
        suspended = true;
        pt = toModelPoint(pt);
        Point2D tar = ObjectFilters.toObjectPoint(pt, object, true);
        int value = -1;
        // The morph point index is morphMode / 100 - 1, so 300 selects index 2. Shape types 500
        // and 501 move their points through ShapeTextAccess instead.
        if (object.getShapeType() != 500 && object.getShapeType() != 501)
            object.getShapeByPointer().setMorphPoint(tar, morphMode / 100 - 1);
        else
            ((ShapeTextAccess) object.getShapeByPointer()).moveMorphPoint(tar, morphMode / 100 - 1, object);
        ControlFocusUtil.notifyMorphPoint(this.appContext, tar, morphMode / 100 - 1);
        ConnectorBase connShape = null;
        ISolidObject startObject = null;
        ISolidObject endObject = null;
        Enumeration enumeration = object.getConnector();
        Shape finalShirrShape = object.getFinalShirrShape();
        GeneralPath gp = new GeneralPath(this.transformShape(finalShirrShape, true));
        ((ShapeObject) object).connectorId = value;

        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                ISolidObject connObject = (ISolidObject) enumeration.nextElement();
                connShape = (ConnectorBase) connObject.getShapeByPointer();
                startObject = connShape.getStartAim();
                endObject = connShape.getEndAim();
                // Connector ends attached to this object are reset before rerouting, so they
                // follow the morphed outline. Each rerouted path joins the preview.
                if (startObject == object) {
                    connShape.resetStart(connObject,
                            null);
                }
                if (endObject == object) {
                    connShape.resetEnd(connObject, null);
                }
                connShape.updateForTarget(object);
                connShape.reroute(connObject, object);
                connShape.refresh();
                gp.append(this.transformShape(connShape
                        .getConnectorPath(connObject), false),
                        false);
            }
        }
        componentInput.setAbsorbPointCount(0);
        componentInput.setActiveAbsorbPoint(-1);
        // The preview is painted only when there is no anchor object. The morph point is updated
        // either way.
        if (anchorObject == null)
            drawShapes(new Shape[]{gp});
        ShapeUtils.updateMorphPoint(tar);

    }

    protected void applyObjectAction(ISolidObject[] objects, int dragMode,
                                     Point2D dragPoint, int flags) {
        applyObjectActionTo(objects, dragMode, dragPoint, flags, this.hitObject);
    }

    protected void applyObjectActionTo(ISolidObject[] objects, int dragMode,
                                       Point2D dragPoint, int flags, ISolidObject hitObject) {
        // Bit 0x0002 means copy. It also applies with sticky keys while copyMode is on. JalsaLio
        // that is not a JalsaLio can always gets the copy bit.
        ctrlCopy = ((flags & 0x0002) != 0)
                || (appContext.isStickyKeys() && this.copyMode);
        if (ctrlCopy
                || (objects[0].isJalsaLio() && !objects[0].isJalsaLioCan())) {
            flags = flags | 0x0002;
        }
        // resizing never resets here: once true it stays true. It is newly set only when not
        // copying, from bit 0x0001 or from sticky keys with allowCopy.
        resizing = resizing
                || (!ctrlCopy && ((flags & 0x0001) != 0 || (appContext
                .isStickyKeys() && this.allowCopy)));
        if (resizing && appContext.isStickyKeys() && this.allowCopy) {
            flags |= 0x0001;
        }
        context.setDirtyRegions(dirtyRegions);
        // Guides from the drag are cleared before the action is applied.
        if (SnapGuide.getInstance() != null && SnapGuide.getInstance().hasGuides())
            SnapGuide.getInstance().clearGuides();
        // A temp hit object during a drag takes the temp action path, without componentInput.
        if (this.shalistener.isDraging() && hitObject.isTempObject()) {
            context.applyTempAction(hitObject, objects, dragPoint, flags);
        } else {
            context.applyAction(hitObject, objects, dragPoint, flags,
                    componentInput);
        }
        suspended = true;
    }

    protected void previewMove(ISolidObject[] objects,
                               java.awt.Point dragPoint, ISolidObject objectType) {
        Point2D pt1 = toModelPoint(anchorPoint3);
        Point2D pt2 = toModelPoint(dragPoint);
        Shape[] paths = alignmentHelper.rotateShapes(pt1,
                pt2, objectType, shalistener);
        // rotateAngle accumulates the helper's delta on every preview call.
        rotateAngle += alignmentHelper.getRotationDelta();
        if (paths != null && anchorObject == null)
            drawShapes(paths);
    }

    public void dropShapeWithSpecial(IBaseShape transferable,
                                     Point2D point, boolean updatePoint) {
        Object obj = appContext.getMainApp().doSpecial(13, 562,
                0, null);
        // The special call's result is used only when it is an ISolidObject array. Otherwise null
        // is passed on.
        dropShape(transferable, point, updatePoint, (obj instanceof ISolidObject[]) ? (ISolidObject[]) obj : null);
    }

    public void dropNewSolidObject(IBaseShape transferable,
                                   Point2D point, boolean updatePoint) {
        Object content =
                appContext.getObject("PluginSolidObject");
        // handleIndices must hold at least one entry. Its first value is passed to content
        // creation.
        Object solidContent = appContext.createContent(276,
                handleIndices[0], null, new Object[]{content});
        ISolidObject[] objects = new ISolidObject[]{
                new ShapeObject(this.mediator.getActiveCellSheet(),
                        (SolidContentInterface) solidContent, 1,
                        mediator.getActiveMasterLibs(),
                        mediator),
        };
        if (solidContent instanceof ISolidContentEvent) {
            ((ISolidContentEvent) solidContent)
                    .addStateChangeListener(mediator);
        }
        // New solid objects are inserted with false, whereas dropShape passes true.
        insertObjects(transferable, point, updatePoint, objects, false);
    }

    public void dropShape(IBaseShape transferable,
                          Point2D point, boolean updatePoint, ISolidObject[] objects) {
        insertObjects(transferable, point, updatePoint, objects, true);
    }
}
