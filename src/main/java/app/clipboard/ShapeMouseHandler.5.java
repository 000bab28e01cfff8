package app.clipboard;

import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.doc.model.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.contextmenu.CursorManager;
import app.entity.ComponentInput;
import app.format2.PictureObject;
import app.imagecache.ChartSheet;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.list.ListItem;
import app.list.ListItemFinder;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.EditContext;
import app.clipboard.EditModeChecker;
import app.shape.edit.ObjectFilters;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeUtils;
import app.shape.connector.ConnectorShape;
import app.shape.connector.ConnectorShape2;
import app.shape.line.CurveLine;
import app.shape.JalsaLioShape;
import app.slide.view.SlideEditorPanel;
import app.table.selection.SelectionInfo;
import app.text.layout3.LayoutUtils;
import sheet.edit.ActionList;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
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

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
    public ShapeView shapeView;
    public ComponentInput componentInput;
    public long eventTime;
    public boolean active2 = true;
    protected AppContext2 appContext;
    protected int editMode;
    protected Component component;
    protected EditContext context;
    /**
     * Screen point of the previous move event. beginMove rotates from here and then overwrites it.
     */
    protected Point2D anchorPoint3 = new Point2D.Float();
    protected boolean pressed;
    IShapeMediator mediator;
    Timer autoScrollTimer;
    private boolean inlineEditPending;
    private boolean fillEnabled;
    private int hitIndex = -1;
    protected ISolidObject hitObject; // 选中的图元
    protected IBaseShape activeShape;
    protected int[] handleIndices;
    // 选取处理点的索引
    protected int handleIndex = -1;
    protected float pressX;
    protected float pressY;
    protected boolean copying;
    protected Point lastMousePoint;
    protected RotationSnapper alignmentHelper;
    protected boolean constrained;
    /**
     * Starts as an empty result with handle -1, so getHitResult can be read before the first hit
     * test.
     */
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
    protected ISolidObject[] selectedObjects;
    protected boolean suspended;
    public boolean copyMode;
    protected double scaleX = 1;
    protected double scaleY = 1;
    protected Point2D offset;
    protected boolean dragStarted;
    protected boolean ctrlCopy;
    protected ActionList dndCache;
    protected ISolidObject[] originalObjects;
    protected ISolidObject dragObject;
    protected boolean firstDrag = true;
    protected int[] dirtyRegions;
    public boolean active;
    private float lastScale = -1;
    private Rectangle clipBounds;
    private int lastHitIndex = -1;
    protected Point pressPoint;
    private JalsaLioShape anchorGroup;
    private Point2D anchorPoint;
    protected CurveLine brushTracker;
    private ConnectorStateAction dragGroup;
    private Vector pendingEvents;
    protected boolean blocked;
    private ChartSheet hoverComponent;
    /**
     * Drag clones kept parallel to the current selection. anchorObject is the clone of hitObject.
     */
    protected ISolidObject[] auxObjects;
    protected ISolidObject anchorObject;
    private RotationSnapper dragInfo;

    /**
     * Drags an endpoint of a straight connector. Per the comments below, handle 9 moves the end
     * and handle 8 the start. The real shape and the matching clone in auxObjects are updated
     * together.
     */
    protected void dragShape(MouseEvent event, boolean reload) {
        shapeView.setDragState(true);
        if (reload) {
            auxObjects = cloneForDrag(selectedObjects, true);
        }
        if (auxObjects != null) {
            // auxObjects is parallel to selectedObjects, so the clone of hitObject is found by
            // index. If auxObjects is null, anchorObject keeps its value from the previous call.
            for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
                if (hitObject.equals(selectedObjects[i])) {
                    anchorObject = auxObjects[i];
                    break;
                }
            }
        }
        // 移动图形
        ConnectorShape shape = (ConnectorShape) hitObject.getShapeByPointer();
        ConnectorShape clone_shape_if_not_loaded = (ConnectorShape) anchorObject.getShapeByPointer();
        ISolidObject capturedObject = HitTester.findConnectTarget(mediator.getModel(), shapeView, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 8);
        Point2D model = toModelPoint(event.getPoint());
        if (handleIndex == 9) {// 移动终点
            // Objects with layout type 6 are neither attached to the captured target nor
            // highlighted. Only their endpoint is moved.
            if (hitObject.getLayoutType() != 6) {
                shape.attachEnd(hitObject, capturedObject);
                clone_shape_if_not_loaded.attachEnd(anchorObject, capturedObject);
            }
            shape.moveEndpointAndAttach(ObjectFilters.getConnectPoint(model, hitObject, true), 1, true);
            clone_shape_if_not_loaded.moveEndpointAndAttach(ObjectFilters.getConnectPoint(model, anchorObject, true), 1, true);
        } else if (handleIndex == 8) {// 移动起点
            if (hitObject.getLayoutType() != 6) {
                shape.attachStart(hitObject, capturedObject);
                clone_shape_if_not_loaded.attachStart(anchorObject, capturedObject);
            }
            shape.moveEndpointAndAttach(ObjectFilters.getConnectPoint(model, hitObject, true), 0, true);
            clone_shape_if_not_loaded.moveEndpointAndAttach(ObjectFilters.getConnectPoint(model, anchorObject, true), 0, true);
        }
        ShapeUtils.releasePoint(model);
        suspended = true;
        // The rotation is cleared while the outline is built and restored at the end, so the
        // preview outline is computed unrotated. Both paths out of the drawing step must reach the
        // restore below.
        float angle = hitObject.getRotateAngle();
        if (angle != 0) {
            hitObject.setRotateAngle(0);
        }
        if (anchorObject != null) {
            fireSingleStateChange(anchorObject, false);
        } else {
            Shape outline = new GeneralPath(transformShape(hitObject.getFinalShirrShape(), true));
            drawShapes(new Shape[]{outline});
        }
        if (hitObject.getLayoutType() != 6) {
            HitTester.drawHighlight(component, capturedObject, scaleX, scaleY, offset);
        }
        if (angle != 0) {
            hitObject.setRotateAngle(angle);
        }
    }

    /**
     * Drags an endpoint of a routed connector. Handle 1 moves the end and handle 2 the start, as
     * with the real shape and its drag clone. Both are kept in step so the preview and the model
     * agree.
     */
    protected void dragConnector(MouseEvent event, boolean reload) {
        shapeView.setDragState(true);
        if (dragGroup == null) {
            dragGroup = new ConnectorStateAction(new ISolidObject[]{hitObject});
        }
        if (reload) {
            auxObjects = cloneForDrag(selectedObjects, true);
        }
        for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
            if (hitObject.equals(selectedObjects[i])) {
                anchorObject = auxObjects[i];
                break;
            }
        }
        // 移动连接符
        ConnectorShape2 shape = (ConnectorShape2) hitObject.getShapeByPointer();
        ConnectorShape2 cloneForDrag = (ConnectorShape2) anchorObject.getShapeByPointer();
        ISolidObject target = HitTester.findConnectTarget(mediator.getModel(), shapeView, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 2);
        // Dropping onto a JalsaLio target is refused before any state changes, so lastMousePoint
        // and the attachments keep their previous values.
        if (target != null && target.isJalsaLio()) {
            return;
        }
        lastMousePoint = event.getPoint();
        // 备份点坐标
        Point2D temp = ShapeUtils.obtainPoint();
        temp.setLocation(event.getX(), event.getY());
        Point2D p2 = ShapeUtils.transformPoint(temp, scaleX, scaleY, offset, false);
        ISolidObject start2 = shape.getStartAim();   // 开始目标
        ISolidObject end2 = shape.getEndAim();       // 终点目标
        // A connector that lists itself as its own start or end target is detached first, so the
        // attach calls below never bind it to itself.
        if (start2 == hitObject) {
            shape.attachStart(hitObject, null);
        }
        if (end2 == hitObject) {
            shape.attachEnd(hitObject, null);
        }
        if (handleIndex == 1) {  // 移动终点
            shape.attachEnd(hitObject, target);
            cloneForDrag.attachEnd(anchorObject, target);
            // With no target the point is snapped and the handle action is replayed on both the
            // selection and the clones. With a target the endpoint is set straight to the
            // transformed mouse position.
            if (target == null) {
                EditContext.snapPoint(mediator.getModel(), EditContext.toSnapMode(event.getModifiers()), p2, 1.0D);
                applyObjectActionTo(selectedObjects, handleIndex, event.getPoint(), event.getModifiers(), hitObject);
                applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
            } else {
                shape.setEndPoint((float) p2.getX(), (float) p2.getY());
                cloneForDrag.setEndPoint((float) p2.getX(), (float) p2.getY());
            }
            hitObject.changeParentPos();
            shape.updateRoute(hitObject);
        } else if (handleIndex == 2) {  // 移动起点
            shape.attachStart(hitObject, target);
            cloneForDrag.attachStart(anchorObject, target);
            if (target == null) {
                EditContext.snapPoint(mediator.getModel(), EditContext.toSnapMode(event.getModifiers()), p2, 1.0D);
                applyObjectActionTo(selectedObjects, handleIndex, event.getPoint(), event.getModifiers(), hitObject);
                applyObjectActionTo(auxObjects, handleIndex, event.getPoint(), event.getModifiers(), anchorObject);
            } else {
                shape.setStartPoint((float) p2.getX(), (float) p2.getY());
                cloneForDrag.setStartPoint((float) p2.getX(), (float) p2.getY());
            }
            hitObject.changeParentPos();
            shape.updateRoute(hitObject);
        }
        ShapeUtils.releasePoint(p2);
        suspended = true;
        float angle = hitObject.getRotateAngle();
        if (angle != 0) {
            hitObject.setRotateAngle(0);
        }
        if (anchorObject != null) {
            fireSingleStateChange(anchorObject, false);
        } else {
            Shape outline = new GeneralPath(transformShape(hitObject.getFinalShirrShape(), true));
            drawShapes(new Shape[]{outline});
        }
        ISolidObject newTarget = HitTester.findConnectTargetEx(mediator.getModel(), shapeView, scaleX, scaleY, offset, event.getPoint(), hitObject, shape, handleIndex == 2, false);
        HitTester.drawHighlight(component, newTarget, scaleX, scaleY, offset);
        if (angle != 0) {
            hitObject.setRotateAngle(angle);
        }
    }

    /**
     * Runs once per gesture because constrained is set on entry. cloneSelection is reached only
     * when editMode is 3 and the view is not already DnD dragging. In every other mode the flag is
     * set and the method returns.
     */
    protected void startDndDrag() {
        if (constrained || !appContext.getSettings().isFeatureOn(21)
                || shapeView.getAppType() == 2 && shapeView.isPictureClip()) {
            return;
        }
        constrained = true;
        if (editMode != 3) {
            shapeView.setDndDragging(true);
        }
        if (shapeView.isDndDragging()) {
            return;
        }
        cloneSelection();
    }

    /**
     * The first call of a drag builds the action list, the clones and the snapshot copies. Later
     * calls reuse them until firstDrag is set back to true.
     */
    protected void beginMove(MouseEvent event) {
        if (shapeView.isEditing() && handleIndex != -1) {
            shapeView.stopEdit();
        }
        ShapeUtil.refreshSelectionFlag(appContext);
        int[] parts = new int[]{4};
        ISolidObject[] selected = null;
        if (firstDrag) {
            dndCache = ShapeUtils.buildActionList(selectedObjects);
            selected = HitTester.filterSelectable(selectedObjects);
            if (shapeView.getAppType() == 2 && selected != null) {
                for (ISolidObject p : selected) {
                    ShapeUtil.applyLayoutAtt(p, parts);
                }
            }
            auxObjects = cloneForDrag(selected, true);
            originalObjects = copyObjects(selected);
            if (alignmentHelper == null) {
                alignmentHelper = new RotationSnapper();
            }
            alignmentHelper.setTargets(originalObjects, scaleX, scaleY);
            firstDrag = false;
            // originalObjects and auxObjects are parallel to selected. dragObject and anchorObject
            // are the entries at hitObject's index.
            for (int i = 0, arrayLength = originalObjects.length; i < arrayLength; i++) {
                if (hitObject.equals(selected[i])) {
                    dragObject = originalObjects[i];
                    break;
                }
            }
            if (auxObjects != null) {
                if (dragInfo == null) {
                    dragInfo = new RotationSnapper();
                }
                dragInfo.setTargets(auxObjects, scaleX, scaleY);
                for (int i = 0, arrayLength = auxObjects.length; i < arrayLength; i++) {
                    if (hitObject.equals(selected[i])) {
                        anchorObject = auxObjects[i];
                        break;
                    }
                }
            }
            EBeanUtilities.setCursor(shapeView.getComponent(), ShapeCursor.getRotateCursor(true), 3);
        }
        previewMove(originalObjects, event.getPoint(), dragObject);
        Point2D start = toModelPoint(anchorPoint3);
        Point2D end = toModelPoint(event.getPoint());
        if (anchorObject != null) {
            dragInfo.rotate(start, end, anchorObject, shapeView);
        }
        ShapeUtils.releasePoint(start);
        ShapeUtils.releasePoint(end);
        // Rotation is incremental. Each call rotates from the previous event point to the current
        // one, then stores the current point as the next start.
        anchorPoint3 = event.getPoint();
        // selected is only assigned on the first call, so master attribute libraries are synced
        // only then.
        if (shapeView.getAppType() == 2) {
            if ((selected != null) && (selected.length > 0)) {
                for (int i = 0, length = selected.length; i < length; i++) {
                    AttLibUtil.syncMasterAttLibs(selected[i], parts);
                }
            }
        }
        if (auxObjects != null) {
            // endRotate runs only when at least one clone exists and the first clone is non-null.
            if ((auxObjects.length > 0) && (auxObjects[0] != null)) {
                endRotate(event);
            }
        }
    }

    public boolean isChartEditor(MouseEvent event, Component c) {
        if ((c != null) && (c instanceof ShapeEditView)) {
            JComponent cc = ((ShapeEditView) c).getEditor();
            if ((cc != null) && (cc instanceof ChartControl)) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Always false here.
     */
    public boolean shouldIgnoreDrag() {
        return false;
    }

    public void setPassiveState(boolean passive) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // A hovered chart sheet is released when the hit object changes (compared by object ID) or
        // when nothing is hit. Its tooltip listeners are removed and the view repaints.
        ISolidObject temp1 = this.hitResult.getObject();
        if (this.hoverComponent != null && temp1 != null
                && temp1.getObjectID() != this.hoverComponent.getSolidObject().getObjectID()
                || this.hoverComponent != null && temp1 == null) {
            this.hoverComponent.setHoverCell(-1);
            ToolTip.startTip(null, null, 0, event.getX(), event.getY());
            ToolTip.TOOL_TIP.removeMouseListener(this.hoverComponent);
            ToolTip.TOOL_TIP.removeMouseWheelListener(this.hoverComponent);
            this.shapeView.getComponent().repaint();
            this.hoverComponent = null;
        }
        ListItem item = ListItemFinder.findItem(this.appContext);
        // An active list item shows the hand cursor and consumes the event. In ink mode or with
        // flag 1 set, the state is reset to 0 instead.
        if (appContext.hasDocument() && item != null && item.getState() == 1) {
            if (!shapeView.isInkMark() && !ObjectRenderUtil.hasFlag1(appContext)) {
                event.consume();
                shapeView.setCursor(EBeanUtilities.getHandCursor());
            } else {
                appContext.getActiveDocument().getView().setCursor(Cursor.getDefaultCursor());
                item.setState(0);
            }
        } else {
            pressPoint = event.getPoint();
            // Bit 2 is the Ctrl mask. Copy mode is also on when dragging is blocked and copyMode
            // is set.
            ctrlCopy = ((event.getModifiers() & 2) != 0 || appContext.isDragBlocked() && copyMode);
            shapeView.setCtrlCopy(ctrlCopy);
            // Scale and offset are refreshed only when no bit in 0x1f8 is set. Shift (1), Ctrl (2)
            // and bit 4 do not block the refresh.
            if ((event.getModifiers() & 0x1f8) == 0) {
                scaleX = shapeView.getViewScale();
                // The vertical scale is derived from the horizontal one, e.g. view scale 2.0 with
                // a width/height scale of 0.5 gives scaleY 4.0.
                scaleY = scaleX / shapeView.getWHScale();
                offset = shapeView.getViewLocation();
                ShapeCursor.trackPoint(pressPoint);
                if (ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) {
                    context.refresh(mediator.getModel(), shapeView, scaleX, scaleY, offset, false);
                }
            }
            if (!context.tryHandleEvent(this, event, hitObject, componentInput)) {
                if (EditModeChecker.isActive()) {
                    if (shapeView.getAppType() != 1) {
                        hitResult = hitTest(pressPoint);
                    }
                    // 书写
                    if (hitResult.getObject() != null && hitResult.getObject().getDataByPointer() != null && hitResult.getObject().getDataByPointer() instanceof PictureObject) {
                        shapeView.setCursor(ShapeCursor.getInkCursor(true));
                    } else {
                        shapeView.setCursor(ShapeCursor.getInkCursor(false));
                    }
                } else if (appContext.getSettings().isSettingOn(288)
                        && ShapeUtil.pendingCount <= 0 && SheetFormulaUtil.getMode() == 0) {
                    hitResult = hitTest(pressPoint);
                    updateCursor();
                    ISolidObject obj_temp = hitResult.getObject();
                    if (obj_temp != null && hitResult.getHandleType() == 15 && obj_temp.getPlaceHolderType() == 25) {
                        if (!obj_temp.hasContent()) {
                            Rectangle2D p_t = ShapeUtils.getViewRect(obj_temp, scaleX, scaleY, offset);
                            if (obj_temp.getDataByPointer() instanceof ChartSheet) {
                                hoverComponent = (ChartSheet) obj_temp.getDataByPointer();
                                ((ChartSheet) obj_temp.getDataByPointer()).dispatchEvent(event, shapeView.getComponent(), (float) p_t.getX(), (float) p_t.getY(),
                                        (float) p_t.getWidth(), (float) p_t.getHeight(), obj_temp.getTotalAngle(), (float) scaleX, (float) scaleY);
                            }
                        }
                    }
                } else if ((event.getModifiers() & 0x1f8) == 0) {
                    hitResult = hitTest(pressPoint);
                    ISolidObject obj_temp = hitResult.getObject();
                    if (obj_temp != null && hitResult.getHandleType() == 15 && obj_temp.getPlaceHolderType() == 25
                            && !obj_temp.hasContent()) {
                        Rectangle2D p_t = ShapeUtils.getViewRect(obj_temp, scaleX, scaleY, offset);
                        if (obj_temp.getDataByPointer() instanceof ChartSheet) {
                            hoverComponent = (ChartSheet) obj_temp.getDataByPointer();
                            ChartSheet cs = (ChartSheet) obj_temp.getDataByPointer();
                            cs.dispatchEvent(event, shapeView.getComponent(), (float) p_t.getX(), (float) p_t.getY(),
                                    (float) p_t.getWidth(), (float) p_t.getHeight(), obj_temp.getTotalAngle(), (float) scaleX, (float) scaleY);
                            if (cs.getHoverCell() == 0) {
                                shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                            }
                        }
                    } else if ((event.getModifiers() & 2) == 0 && obj_temp != null &&
                            hitResult.getHandleType() == 13 &&
                            ShapeUtil.isInsertType(obj_temp.getPlaceHolderType()) && !obj_temp.hasContent()
                            && !obj_temp.isMasterHolder() && shapeView.getMediator().getModel() instanceof DocumentModel) {
                        SlideEditorPanel observer = ((DocumentModel) shapeView.getMediator().getModel()).getImageObserver();
                        Shape shape = ObjectRenderUtil.transformShape(obj_temp.getShapeByPointer().getShape(), scaleX, scaleY, offset);
                        Image image = SlideUtils.getPlaceholderImage();
                        int wd = image.getWidth(observer);
                        int hd = image.getHeight(observer);
                        // The placeholder icon is centred in the shape and handled only when the
                        // shape is larger than the icon both ways. For example, bounds x=100,
                        // width=300 and an icon 60 wide give an icon x of 100 + 120 = 220.
                        if (shape.getBounds().width > wd && shape.getBounds().height > hd) {
                            int x = shape.getBounds().x + (shape.getBounds().width - wd) / 2;
                            int y = shape.getBounds().y + (shape.getBounds().height - hd) / 2;
                            // Over the icon the default cursor and the insert tooltip show and
                            // autoFitFlag is cleared. Elsewhere in the shape the hit cursor shows
                            // and the flag is set.
                            if (new Rectangle(x, y, wd, hd).contains(event.getX(), event.getY())) {
                                shapeView.setCursor(Cursor.getDefaultCursor());
                                ToolTip.startTip((JComponent) event.getComponent(),
                                        ShapeUtil.getInsertLabel(obj_temp.getPlaceHolderType()), 500, event.getX(), event.getY());
                                ShapeUtil.autoFitFlag = false;
                            } else {
                                shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                                ToolTip.startTip((JComponent) event.getComponent(), null);
                                ShapeUtil.autoFitFlag = true;
                            }
                            mediator.getModel().fireStateChangeEvent(
                                    SelectionEvent.obtainSingleFlagged(shapeView, obj_temp, true));
                        }
                    } else if (hitResult.getObject() != null && mediator.getWord() != null) {
                        boolean b = DocumentViewUtils.isFeatureEnabled(appContext);
                        long id = BorderUtil.getIdOf(mediator.getWord().getDocument(), hitResult.getObject());
                        ShapeElement element = ContentControls.getControlAtPosition(mediator.getWord().getDocument(), id);
                        if (element != null && element.getType() == 3 && !b
                                && element.isFlag8() && element.getLayer() != 2) {
                            Point2D po = ShapeUtils.toModel(pressPoint, scaleX, scaleY, offset);
                            // The preview starts only when the pointer is within 21 model units
                            // times DPIZoom of the object's centre on both axes, e.g. 31.5 units
                            // at a zoom of 1.5.
                            if (Math.abs(hitResult.getObject().getRectBounds(false).getCenterX() - po.getX()) < 21.0 * UIConstants.DPIZoom
                                    && Math.abs(hitResult.getObject().getRectBounds(false).getCenterY() - po.getY()) < 21.0 * UIConstants.DPIZoom) {
                                EditorHelper.getDrawingService().startPreview(shapeView, mediator.getWord(), hitResult.getObject(), pressPoint, id, 100);
                                shapeView.setCursor(shapeView.getMediator().getOutSizeCursor(event.getPoint()));
                                fillEnabled = true;
                            } else {
                                EditorHelper.getDrawingService().stopPreview(20);
                                shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                                fillEnabled = false;
                            }
                        } else {
                            EditorHelper.getDrawingService().stopPreview(20);
                            shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                            fillEnabled = false;
                        }
                    } else if ((event.getModifiers() & 2) != 0
                            && (!appContext.isDragBlocked() || !copyMode) && obj_temp != null) {  // 复制
                        if (obj_temp != null
                                && ((event.getModifiers() & 2) == 0 && (!appContext.isDragBlocked() || !copyMode)
                                || (event.getModifiers() & 2) != 0
                                && (hitResult.getHandleType() != 13 || obj_temp.getObjectType() == 21)
                                || shapeView.getAppType() == 2 && shapeView.isPictureClip())) {
                            shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                        } else {
                            shapeView.setCursor(ShapeCursor.getTextCursor());
                        }
                    } else if (shapeView.getAppType() == 2 &&
                            obj_temp != null && obj_temp.isPGFreeTable() && obj_temp.hasContent() && mediator != null) {
                        TextEditor editor = SelectionUtil.findDocument(mediator.getSelectedObjects());
                        // For a free table with content in app type 2, the cursor comes from the
                        // text editor's caret position when the pointer is inside the editor's
                        // area.
                        if (editor != null && hitTestShape(editor, pressPoint.x, pressPoint.y)) {
                            editor.getEventHandler().mouseMoved(event);
                            int offset = editor.getLayout().getCaret().getOffset();
                            CursorManager cursorManager = (CursorManager) editor.getEventHandler().getActiveHandler();
                            byte code = cursorManager.mapCursorCode(offset);
                            shapeView.setCursor(cursorManager.getCursor(code));
                        } else {
                            shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                        }
                    } else {
                        shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
                    }
                } else {
                    updateCursorForModifiers(event);
                }
            }
            shapeView.drawDashedInRuler(pressPoint.x, pressPoint.y);
            ISolidObject objectTemp = hitResult.getObject();
            ISolidObject objectTemp2 = hitResult.getSecondaryObject();
            // When a group is hit, a JalsaLio secondary object of node type 5 is preferred, so its
            // default picture can be detected.
            if (objectTemp != null && objectTemp.isGroup()) {
                if (objectTemp2 != null && objectTemp2.isJalsaLio() && objectTemp2.getJalsaLio_NodeType() == 5) {
                    objectTemp = objectTemp2;
                }
            }
            if (objectTemp != null && objectTemp.getJalsaLio_NodeType() == 5) {
                if (objectTemp.isSmartShowDefPic() && CellAttributes3.getTextFallback(objectTemp
                        .getShareAttLib(), objectTemp.getFillAttRow(), objectTemp.getPaintFillLib()) == null) {
                    Point2D p_t = ShapeUtils.toModel(pressPoint, scaleX, scaleY, offset);
                    Rectangle2D.Float rect_bounds = objectTemp.getRectBounds(false);
                    // The pointer counts as on the default picture when it is within 10 model
                    // units of the object's centre on both axes. inlineEditPending is reset on
                    // every other path.
                    if (Math.abs(rect_bounds.getCenterX() - p_t.getX()) < 10
                            && Math.abs(rect_bounds.getCenterY() - p_t.getY()) < 10) {
                        shapeView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        inlineEditPending = true;
                    } else inlineEditPending = false;
                } else inlineEditPending = false;
            } else inlineEditPending = false;
            dispatchContentEvent(hitResult.getObject(), event);
            mediator.moveOut(false);
        }
    }

    /**
     * Returns true only when the point lies inside the editor area and option 510 is 1 or 2. A
     * missing bounds rectangle, an empty cell or a null app context gives false.
     */
    private boolean hitTestShape(TextEditor editor, float x, float y) {
        float scale = EditorHelper.getBorderService().getScaleFactor(editor);
        boolean result = false;
        if (editor.getKind() == 14) {
            Rectangle bounds = editor.getBounds();
            if (bounds == null) return false;
            SelectionInfo selectionInfo = editor.getSelectionInfo();
            // When a selection exists, the bounds are moved to the origin, so the test is against
            // the editor's own coordinate space.
            if (selectionInfo != null && selectionInfo.getCount() >= 0)
                bounds.setBounds(0, 0, bounds.width, bounds.height);
            result = bounds.contains(x, y);
        } else {
            Rectangle bounds = new Rectangle();
            // Cell bounds are looked up in unscaled coordinates and scaled back before the test.
            // For example, scale 2 and point (100, 40) query (50, 20).
            bounds = LayoutUtils.getCellBounds(x / scale, y / scale, bounds, editor, 1.0f);
            if (bounds == null || bounds.width <= 0 || bounds.height <= 0) return false;
            bounds.setBounds((int) (bounds.x * scale), (int) (bounds.y * scale), (int) (bounds.width * scale),
                    (int) (bounds.height * scale));
            result = bounds.contains(x, y);
        }
        AppContext2 appContext = editor.getAppContext();
        if (appContext == null) return false;
        int auto = appContext.getSettings().getOption(510);
        return (auto == 1 || auto == 2) && result == true;
    }

    public void updateCursorForModifiers(MouseEvent event) {
        if ((event.getModifiers() & 8) != 0) {
            hitResult = hitTest(pressPoint);
            ISolidObject tmp2 = hitResult.getObject();
            if (tmp2 != null && !tmp2.isEditing()) {
                shapeView.setCursor(hitResult.getCursor(mediator, false, ObjectRenderUtil.hasFlag2(appContext)));
            }
        }
    }

    /**
     * Changes the given shape's start and end points before reading its outline.
     */
    protected Shape getShapeOutline(IBaseShape shape, float startX, float startY, float endX, float endY) {
        shape.setStartPoint(startX, startY);
        shape.setEndPoint(endX, endY);
        return shape.getShirrShape();
    }


    public void drawShapes(Shape[] outlines) {
        ShapeUtils.applyShapeOutline(componentInput, outlines, dirtyRegions, copying, shapeView.isLineEdit(), dragStarted, shapeView);
    }

    protected Point2D toModelPoint(Point2D screenPoint) {
        return ShapeUtils.toModel(screenPoint, scaleX, scaleY, offset);
    }

    protected Point2D toScreenPoint(Point2D modelPoint) {
        return ShapeUtils.toScreen(modelPoint, scaleX, scaleY, offset);
    }

    protected Shape transformShape(Shape shape, boolean transform) {
        // Falls back to the view location when no offset has been recorded yet.
        return ObjectRenderUtil.transformShapeWithFlag(shape, scaleX, scaleY, (offset == null ? shapeView.getViewLocation() : offset), transform);
    }

    /**
     * Converts in place and returns the same rectangle; null passes through. It uses the view's
     * current location rather than the offset field. For example, x 250 with view x 50 and scaleX
     * 2 becomes 100.
     */
    protected Rectangle2D toModelRect(Rectangle2D rect) {
        if (rect != null) {
            rect.setFrame((rect.getX() - shapeView.getViewLocation().getX()) / scaleX,
                    (rect.getY() - shapeView.getViewLocation().getY()) / scaleY,
                    rect.getWidth() / scaleX, rect.getHeight() / scaleY);
        }
        return rect;
    }

    //返回处理句柄和对象类型
    public ShapeCursor getHitResult() {
        return hitResult;
    }

    public ShapeCursor hitTest(Point point) {
        return hitTestRefresh(point, false);
    }

    /**
     * While a handle drag is active, the cached result is returned unless a refresh is forced.
     * Otherwise scaleX, scaleY and offset are refreshed as a side effect.
     */
    public ShapeCursor hitTestRefresh(Point point, boolean forceRefresh) {
        if (active && handleIndex != -1 && !forceRefresh) {
            return hitResult;
        }
        scaleX = shapeView.getViewScale();
        scaleY = scaleX / shapeView.getWHScale();
        onReset();
        offset = shapeView.getViewLocation();
        return HitTester.hitTestObject(mediator, scaleX, scaleY, offset, ObjectRenderUtil.hasFlag2(appContext), ctrlCopy, pressed, hitResult, point);
    }

    /**
     * retain is passed through as forceRefresh.
     */
    public void hitTestObjects(ISolidObject[] objects, Point point, boolean retain) {
        hitTestObjectsEx(objects, point, retain, false);
    }

    public void hitTestObjectsEx(ISolidObject[] objects, Point point, boolean forceRefresh, boolean inSlideChange) {
        dragObjects(objects, point, null, null, forceRefresh, inSlideChange);
    }

}
