package app.clipboard;

import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ContentTypeUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.graphics.wintabaccess.PLevelType;
import emo.graphics.wintabaccess.WintabAccess;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.PointerState;
import app.chart.interaction.SheetShapeModel;
import app.editor.input.TextContent;
import app.editor.input.TipPanel;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.EditContext;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeUtils;
import app.shape.JalsaLioShape;
import app.shape.GroupShape2;
import app.shape.line.CurveLine;
import app.view2.ContentView;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class ShapeMouseHandler implements javax.swing.event.MouseInputListener, java.beans.PropertyChangeListener, java.awt.event.KeyListener {

    protected ISolidObject hitObject;
    public ShapeView shapeView;
    public long eventTime;
    boolean pressed2;
    private Point anchorPoint2;
    private long lastClickTime;
    private int lastHitIndex = -1;
    private int hitIndex = -1;
    protected int handleIndex = -1;

    /**
     * Starts as an empty cursor so hit-result reads never meet null.
     */
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
    protected Vector pendingObjects;

    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected Point2D offset;
    protected boolean ctrlCopy;
    protected boolean resizing;

    protected java.awt.Component component;
    protected AppContext2 appContext;

    protected EditContext context;
    protected int editMode;
    IShapeMediator mediator;

    protected CurveLine brushTracker;
    private ISolidObject lockedObject;
    private Rectangle clipBounds;

    // Pen-up position kept from a release, replayed on the next drag; -1 when unset
    private float lastScale = -1.0F;
    private float lastDragY = -1.0F;

    private ISolidObject cachedObject;

    private java.awt.BasicStroke dashStroke;
    private RotationSnapper rotationSnapper;

    protected boolean canShowHandles() {
        if (shapeView != null && shapeView.getAppType() == 0) {
            ShapeModel model = mediator.getModel();
            if (model instanceof SheetShapeModel) {
                SheetModel2 sheetModel = ((SheetShapeModel) model).getSheet();
                // A protected sheet whose protection flags lack bit 0x2000 hides handles;
                // canSelect applies the same test, so keep both in step.
                if (sheetModel.isProtected() && (sheetModel.getProtectionFlags() & 0x2000) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

  private boolean handleButtonEvent(java.awt.event.MouseEvent e, int buttonType) {
        // Every branch needs: editMode not 2, lock bit 4 clear, restriction 288 off, and an active
        // edit index or auto spacing. Ctrl (AWT modifier bit 2) or isInputLocked blocks only
        // buttonType 0. When the guard fails, false means the event was not consumed.
        if (editMode != 2 && (!isInputLocked() && (e.getModifiers() & 2) == 0 || buttonType != 0) && (appContext.getLockFlags() & 4) == 0 && !appContext.getProtection().isRestricted(288) && (appContext.getEditState().activeIndex != -1 || EditorHelper.isAutoSpacing(appContext))) {
            if (buttonType == 0) {
                BorderState borderState = null;
                if (ShapeUtils.isLinkClickable(appContext, hitObject) && EBeanUtilities.isLeftButton(e)) {
                    borderState = (BorderState) hitObject.getHyperLinkByPointer();
                    if (borderState != null) {
                        lockedObject = hitObject;
                    }
                }
                // The secondary object's link is checked after the primary one, so when both have
                // links the secondary object wins and becomes lockedObject.
                if (getHitResult().getSecondaryObject() != null && (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer() != null && ShapeUtils.isLinkClickable(appContext, getHitResult().getSecondaryObject()) && EBeanUtilities.isLeftButton(e)) {
                    borderState = (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer();
                    if (borderState != null) {
                        lockedObject = getHitResult().getSecondaryObject();
                    }
                }
                // A selected object with content of a supported or active kind keeps its own mouse
                // handling, so the event is passed on. The same check opens each button branch.
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (!EBeanUtilities.isLeftButton(e)) {
                    EditorHelper.getDrawingService().hideIfType(6);
                    return false;
                }
                int handleType = getHitResult().getHandleType();
                // A press consumes the event only with the left button, no Ctrl, a link found
                // above, and one of the listed handle types. Types 15, 17 and 19 also require
                // hitObject to be unselected.
                if (EBeanUtilities.isLeftButton(e) && (appContext.getLockFlags() & 4) == 0 && borderState != null && editMode != 2 && ((handleType == 13 || handleType == 12) && (!shapeView.isEditing() || shapeView.isEditing() && appContext.getShapePane().getView().getEditObject() != null) || handleType == 14 || (handleType == 15 || handleType == 17 || handleType == 19) && !hitObject.isSelected()) && (e.getModifiers() & 2) == 0 && (appContext.getEditState().activeIndex != -1 || EditorHelper.isAutoSpacing(appContext))) {
                    ISolidObject target = lockedObject;
                    if (lockedObject.isGroup() && getHitResult().getSecondaryObject() != null) {
                        target = getHitResult().getSecondaryObject();
                    }
                    if (buttonType != 0) {
                        target.setReverseColor(true);
                    }
                    shapeView.getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlaggedAtLevel(shapeView, lockedObject, false, 101));
                    TipPanel tipPanel = EditorHelper.getDrawingService();
                    if (tipPanel != null) {
                        tipPanel.hideIfType(6);
                    }
                    mediator.parentGainFocus(false);
                    return true;
                }
            } else if (buttonType == 1) {
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (lockedObject != null) {
                    // The release is consumed only when hitIndex is 1 or 3; any other value
                    // returns false and leaves lockedObject set.
                    if (hitIndex != 1 && hitIndex != 3) {
                        return false;
                    }
                    ShapeCursor clickResult = hitTestNested(e.getPoint(), true);
                    // Moving off every object, or onto a JalsaLioShape when the pressed object is
                    // not one, clears the reverse colour on the object and every group child.
                    if (clickResult.getObject() == null && clickResult.getSecondaryObject() == null || clickResult.getObject() instanceof JalsaLioShape && !(lockedObject instanceof JalsaLioShape)) {
                        lockedObject.setReverseColor(false);
                        if (lockedObject.isGroup()) {
                            int length = ((GroupShape2) lockedObject).getObjects().length;
                            for (int i = 0; i < length; i++) {
                                ((GroupShape2) lockedObject).getObjects()[i].setReverseColor(false);
                            }
                        }
                        notifyObjectsChanged(new ISolidObject[]{lockedObject}, false);
                    } else if (clickResult.getObject() == lockedObject || clickResult.getSecondaryObject() == lockedObject) {
                        notifyObjectChanged(lockedObject, false);
                    }
                    return true;
                }
            } else if (buttonType == 2) {
                if (lockedObject != null && lockedObject.getDataByPointer() != null && lockedObject.isSelected() && (ShapeObjectUtils.isSupportedObject(lockedObject) || ContentTypeUtil.isActiveContent(lockedObject))) {
                    return false;
                }
                if (lockedObject != null) {
                    BorderState borderState = null;
                    // The link is read again at the release point, so a release over another
                    // linked object uses that object's link. A linked secondary object from the
                    // stored hit result overrides it.
                    ShapeCursor clickResult = hitTest(e.getPoint());
                    if (clickResult.getObject() != null && ShapeUtils.isLinkClickable(appContext, clickResult.getObject())) {
                        borderState = (BorderState) clickResult.getObject().getHyperLinkByPointer();
                    }
                    if (getHitResult().getSecondaryObject() != null && (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer() != null && ShapeUtils.isLinkClickable(appContext, getHitResult().getSecondaryObject())) {
                        borderState = (BorderState) getHitResult().getSecondaryObject().getHyperLinkByPointer();
                    }
                    ISolidObject target = lockedObject;
                    if (lockedObject.isGroup() && clickResult.getSecondaryObject() != null) {
                        target = clickResult.getSecondaryObject();
                    }
                    target.setReverseColor(false);
                    fireObjectStateChange(lockedObject, false, 101);
                    if (borderState != null) {
                        if (!PointerState.isGlobalActive()) {
                            if (appContext.docKind == 1) {
                                TextEditor textEditor = EditorHelper.getActiveEditor(appContext);
                                LinkController controller = (LinkController) textEditor.getDocument().getHandler(4);
                                // In a document of kind 1, the search runs one position either
                                // side of the object's offset to find the enclosing link run. The
                                // link opens only when the object lies outside that run or the run
                                // carries a different link. Otherwise the run's text is selected
                                // instead.
                                long startPosition = textEditor.getDocument().getObjectOffset(clickResult.getObject().getPositionID());
                                long selectionStart = controller.findLinkStart(startPosition - 1L, startPosition + 1L);
                                long selectionEnd = controller.findLinkEnd(startPosition - 1L, startPosition + 1L, selectionStart);
                                DocumentModel document = textEditor.getDocument();
                                TextRun textRun = document.getRunAt(selectionStart);
                                BorderState linkInfo = document.getAttributes().getHyperlink(textRun.getAttributeIndex());
                                if (startPosition < selectionStart || startPosition > selectionEnd || linkInfo != borderState) {
                                    // This reads the hitResult field directly, and handle type 12
                                    // selects the object instead of opening the link.
                                    if (hitResult.getHandleType() != 12) {
                                        ExternalLinks.openLink(borderState);
                                    } else {
                                        selectObject(lockedObject, true, true);
                                    }
                                } else {
                                    // The click lies inside the linked text run: select that run
                                    textEditor.getSelectionController().select(textEditor, selectionStart, selectionEnd);
                                }
                            } else {
                                ExternalLinks.openLink(borderState);
                            }
                        }
                        ISolidObject clickObj = clickResult.getObject();
                        // The tip panel is hidden when the clicked object sits on a different
                        // sheet than the active one. This applies only when both have app type 0.
                        if (clickObj != null && clickObj.getCellObjectSheet() != null && mediator != null && mediator.getActiveCellSheet() != null && clickObj.getApplicationType() == 0 && mediator.getAppType() == clickObj.getApplicationType() && clickObj.getCellObjectSheet().getSheetId() != mediator.getActiveCellSheet().getSheetId()) {
                            EditorHelper.getDrawingService().hideIfType(6);
                        }
                        if (appContext.getShapePane() != null) {
                            appContext.getShapePane().resetCursor();
                        }
                    } else {
                        if (mediator.getSelectedObjects() == null) {
                            mediator.parentGainFocus(true);
                        }
                    }
                    // lockedObject is cleared only here, so it links a buttonType 0 event to the
                    // buttonType 2 event that ends it.
                    lockedObject = null;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean canSelect() {
        boolean selectable = true;
        // Lock bit 2 refuses selection outright. The later checks only clear the flag, so all of
        // them are still evaluated.
        if ((appContext.getLockFlags() & 2) != 0) {
            return false;
        }
        if (shapeView != null && shapeView.getAppType() == 3 && ChartUtils.isRefreshing()) {
            return false;
        }
        if (shapeView != null && shapeView.getAppType() == 1) {
            int hitType = mediator.getWord().getHitType();
            if (hitType == 1 || hitType == 2) {
                selectable = false;
            }
        }
        if (shapeView != null && shapeView.getAppType() == 0) {
            ShapeModel model2 = mediator.getModel();
            if (model2 instanceof SheetShapeModel) {
                SheetModel2 sheetModel2 = ((SheetShapeModel) model2).getSheet();
                if (sheetModel2.isProtected() && (sheetModel2.getProtectionFlags() & 0x2000) == 0) {
                    selectable = false;
                }
            }
        }
        return selectable;
    }

    public long getPointerId() {
        return lastClickTime;
    }

    public ISolidObject getPressedObject() {
        return lockedObject;
    }

    public void setPressedObject(ISolidObject obj) {
        lockedObject = obj;
    }

    public boolean isInputLocked() {
        return ctrlCopy;
    }

    public void setSuppressed(boolean blocked) {
        pressed2 = blocked;
    }

    private boolean isModeActive(int expectedMode) {
        if (handleIndex == 15 && mediator != null && mediator.getView() != null) {
            int viewEditMode = mediator.getView().getEditMode();
            // In tool mode, while the view's edit mode is positive and not 6, only bit 0 of
            // expectedMode counts. For example, expectedMode 2 gives true normally but false here.
            if (viewEditMode > 0 && viewEditMode != 6) {
                if ((expectedMode & 1) != 0) {
                    return true;
                }
                return false;
            }
        }
        if ((expectedMode & 3) != 0) {
            return true;
        }
        return false;
    }

    private void refreshParentPanels() {
        // Only the grandparent and great-grandparent containers have their defer flag cleared; the
        // direct parent is never changed. A null ancestor stops the walk.
        if (shapeView.getAppType() == 3 && shapeView instanceof ShapeEditView) {
            java.awt.Container gp = ((ShapeEditView) shapeView).getParent();
            if (gp == null) {
                return;
            }
            java.awt.Container gpp = gp.getParent();
            if (gpp == null) {
                return;
            }
            if (gpp instanceof ShapeEditView) {
                ((ShapeEditView) gpp).setDeferFlag(false);
            }
            java.awt.Container gppp = gpp.getParent();
            if (gppp instanceof ShapeEditView) {
                ((ShapeEditView) gppp).setDeferFlag(false);
            }
        }
    }

    protected void dispatchContentEvent(ISolidObject obj, java.awt.event.MouseEvent mouseEvent) {
        float angle;
        if (obj != null) {
            SolidContentInterface content = obj.getDataByPointer();
            // Only content type 30 receives raw mouse events. It gets bounds already scaled and
            // offset, plus the object's total rotation angle.
            if (content != null && content.getContentType() == 30) {
                Rectangle2D textRect = ShapeUtils.getContentBounds(obj, scaleX, scaleY, offset);
                angle = obj.getTotalAngle();
                content.dispatchEvent(mouseEvent, shapeView.getComponent(), (float) textRect.getX(), (float) textRect.getY(), (float) textRect.getWidth(), (float) textRect.getHeight(), angle, (float) scaleX, (float) scaleY);
            }
        }
    }

    public void onShapeMove(IBaseShape shape, Point2D point, boolean onShape) {
    }

    public boolean isNotToolMode() {
        return handleIndex != 15;
    }

    private ISolidObject hitTestEditing(ISolidObject obj, Point2D point, boolean onlyEditing) {
        if (ShapeObjectUtils.isSupportedObject(obj)) {
            return obj;
        }
        if (obj != null && obj.isGroup()) {
            ISolidObject[] objects = obj.getObjects();
            // modelPoint is pooled. Each exit that has taken it hands it back to
            // ShapeUtils.recyclePoint once, so it must not be used afterwards.
            Point2D modelPoint = toModelPoint(point);
            // Children are scanned from last to first, so the last matching child wins. In this
            // pass, with onlyEditing, an editing child is returned before any text hit test.
            for (int i = objects.length - 1; i >= 0; i--) {
                if (onlyEditing && objects[i].isEditing()) {
                    ShapeUtils.recyclePoint(modelPoint);
                    return objects[i];
                }
                if (ShapeObjectUtils.isSupportedObject(objects[i]) && objects[i].hasContent()) {
                    boolean usesGlobalFill = CellAttributes3.isGlobalFill(objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getFillAttLib());
                    Shape outline = objects[i].getFinalShape();
                    Shape realTextSize = objects[i].getRealTextSize();
                    // With a global fill the text area is clipped to the outline, so a point
                    // outside the drawn shape does not hit the text.
                    if (usesGlobalFill) {
                        realTextSize = ShapeUtils.clipTextShape(outline, realTextSize);
                    }
                    else if (objects[i].getDataByPointer() != null && objects[i].getDataByPointer() instanceof TextContent) {
                        TextContent textContent = (TextContent) objects[i].getDataByPointer();
                        // Skip objects whose text is empty or a single character
                        if (TextFormatUtils.getTextContent(objects[i].getCellObjectSheet(), textContent).length() <= 1) {
                            continue;
                        }
                    }
                    if (realTextSize != null && realTextSize.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return objects[i];
                    }
                }
            }
            // If no text was hit, any editing child is returned regardless of onlyEditing or where
            // the point lies.
            for (int i = objects.length - 1; i >= 0; i--) {
                if (objects[i].isEditing()) {
                    return objects[i];
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        return null;
    }

    private ISolidObject hitTestTextObject(ISolidObject target, Point2D point) {
        if (target != null && target.isGroup()) {
            ISolidObject[] subObjects = target.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = subObjects.length - 1; i >= 0; i--) {
                // A child of object type 15 must carry a ContentView, or the cast fails. An
                // editing child is returned even when the point lies outside it.
                if (subObjects[i].getObjectType() == 15 && ((ContentView) subObjects[i].getDataByPointer()).getContentModel().isEditableText()) {
                    if (((ContentView) subObjects[i].getDataByPointer()).isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return subObjects[i];
                    }
                    Shape area = subObjects[i].getFinalShape();
                    if (area != null && area.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return subObjects[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (target != null && target.getObjectType() == 15 && ((ContentView) target.getDataByPointer()).getContentModel().isEditableText()) {
            Shape area = target.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (area != null && area.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return target;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private ISolidObject hitTestDataEditable(ISolidObject container, Point2D point) {
        if (container != null && container.isGroup()) {
            ISolidObject[] children = container.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = children.length - 1; i >= 0; i--) {
                // Only content types above 10000 that allow editing are considered; one already
                // editing is returned without a hit test.
                if (children[i].getDataByPointer() != null && children[i].getDataByPointer().getContentType() > 10000 && children[i].getDataByPointer().canEdit()) {
                    if (children[i].getDataByPointer().isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                    Shape outlineArea = children[i].getFinalShape();
                    if (outlineArea != null && outlineArea.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (container != null && container.getDataByPointer() != null && container.getDataByPointer().getContentType() > 10000 && container.getDataByPointer().canEdit()) {
            if (container.getDataByPointer().isEditing()) {
                // This returns before the pooled point is taken, so there is nothing to recycle.
                return container;
            }
            Shape outlineArea = container.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (outlineArea != null && outlineArea.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return container;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private ISolidObject hitTestEmbedded(ISolidObject container, Point2D point) {
        if (container != null && container.isGroup()) {
            ISolidObject[] children = container.getObjects();
            Point2D modelPoint = toModelPoint(point);
            for (int i = children.length - 1; i >= 0; i--) {
                // Same search as hitTestDataEditable, but for content type 30 only.
                if (children[i].getDataByPointer() != null && children[i].getDataByPointer().getContentType() == 30 && children[i].getDataByPointer().canEdit()) {
                    if (children[i].getDataByPointer().isEditing()) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                    Shape outlineArea = children[i].getFinalShape();
                    if (outlineArea != null && outlineArea.contains(modelPoint)) {
                        ShapeUtils.recyclePoint(modelPoint);
                        return children[i];
                    }
                }
            }
            ShapeUtils.recyclePoint(modelPoint);
            return null;
        }
        if (container != null && container.getDataByPointer() != null && container.getDataByPointer().getContentType() == 30 && container.getDataByPointer().canEdit()) {
            if (container.getDataByPointer().isEditing()) {
                return container;
            }
            Shape outlineArea = container.getFinalShape();
            Point2D modelPoint = toModelPoint(point);
            if (outlineArea != null && outlineArea.contains(modelPoint)) {
                ShapeUtils.recyclePoint(modelPoint);
                return container;
            }
            ShapeUtils.recyclePoint(modelPoint);
        }
        return null;
    }

    private void updateComponentTransform() {
        HitTester.updateTransform(component, null, scaleX, scaleY, offset);
    }

    /**
     * Feeds tablet packets into the curve being drawn. Returns true when the
     * tablet data handled the event.
     */
    private boolean handleWintabInput(CurveLine curveLine, int eventType, int brushType, java.awt.event.MouseEvent mouseEvent) {
        WintabAccess expected = WintabAccess.getInstance();
        if (expected != null && expected.isEnabled()) {
            // A point parked at 578 during a type-1 call is sent with zero pressure on the next
            // type-3 call, and both fields go back to -1 so it is sent only once.
            if (eventType == 3 && lastScale != -1.0F && lastDragY != -1.0F) {
                sendPenPoint(lastScale, lastDragY, 0.0F, curveLine, brushType);
                lastScale = -1.0F;
                lastDragY = -1.0F;
                return true;
            }
            if (eventType == 0) {
                captureScreenOrigin();
            }
            // Polls up to three times with 5 ms sleeps (about 15 ms) before falling back to the
            // mouse position. Interruption abandons tablet input and returns false.
            int retry = 0;
            // Wait briefly for the first tablet packet
            while (!expected.nextPacket()) {
                try {
                    if (retry >= 3) {
                        // With no packet on type 0 the caller gets false and keeps its own
                        // handling of the event.
                        if (eventType == 0) {
                            return false;
                        }
                        if (eventType == 1) {
                            ArrayList pathPoints = curveLine.getPendingPoints();
                            if (pathPoints != null && pathPoints.size() > 0) {
                                Double pressure = curveLine.getPressure(pathPoints.size() - 1);
                                if (pressure != null) {
                                    // The mouse position is sent with the pressure of the last
                                    // pending point, then any late packets with non-zero pressure
                                    // are appended.
                                    sendPenPoint(mouseEvent.getX(), mouseEvent.getY(), pressure.floatValue(), curveLine, brushType);
                                    while (expected.nextPacket()) {
                                        // Tablet values are screen coordinates; subtracting
                                        // anchorPoint2 (the component's screen origin from
                                        // captureScreenOrigin) makes them component-relative.
                                        // anchorPoint2 is only set on a type-0 call, so one must
                                        // come first.
                                        float tmpX = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                        float tmpY = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                        // Pressure is scaled by 1023; a reading of 0.5 becomes
                                        // 511.5. A result of exactly 0 is treated as the pen being
                                        // lifted.
                                        float tmpPressure = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                        if (tmpPressure != 0.0F) {
                                            sendPenPoint(tmpX, tmpY, tmpPressure, curveLine, brushType);
                                        }
                                    }
                                    return true;
                                }
                            }
                            return true;
                        }
                        if (eventType == 3) {
                            ArrayList pathPoints = curveLine.getPendingPoints();
                            if (pathPoints != null && pathPoints.size() > 0) {
                                Double pressure = curveLine.getPressure(pathPoints.size() - 1);
                                if (pressure != null) {
                                    float fwdx = mouseEvent.getX();
                                    float fwdy = mouseEvent.getY();
                                    float p = pressure.floatValue();
                                    while (expected.nextPacket()) {
                                        float nx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                        float ny = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                        float np = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                        // Packets repeating the previous position add nothing and
                                        // are skipped.
                                        if (fwdx == nx && fwdy == ny) {
                                            continue;
                                        }
                                        // Points trail one packet behind and are sent as type 2.
                                        // The first zero-pressure packet ends the stroke with the
                                        // caller's brushType, and the remaining zero-pressure
                                        // packets are drained.
                                        if (np == 0.0F) {
                                            sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                            sendPenPoint(nx, ny, np, curveLine, brushType);
                                            while (expected.nextPacket() && expected.getValue(PLevelType.PRESSURE) * 1023.0F == 0.0F) {
                                            }
                                            return true;
                                        }
                                        sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                        fwdx = nx;
                                        fwdy = ny;
                                        p = np;
                                    }
                                    sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                                    return true;
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                    Thread.sleep(5L);
                    ++retry;
                } catch (InterruptedException e) {
                    return false;
                }
            }
            do {
                float fwdx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                float fwdy = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                float p = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                // Ignore packets far from the mouse position while the pen is down on press or drag
                if ((eventType != 0 || p != 0.0F) && (eventType != 0 && eventType != 3
                        || !(Math.sqrt(Math.pow(fwdx - mouseEvent.getX(), 2.0) + Math.pow(fwdy - mouseEvent.getY(), 2.0)) > 60.0)
                        || p == 0.0F)) {
                    if (p == 0.0F) {
                        if (eventType == 3) {
                            sendPenPoint(fwdx, fwdy, 0.0F, curveLine, brushType);
                            return true;
                        }
                        // Only the first zero-pressure position of a drag is kept, until a type-3
                        // call uses it.
                        if (eventType == 1 && lastScale == -1.0F && lastDragY == -1.0F) {
                            lastScale = fwdx;
                            lastDragY = fwdy;
                        }
                    } else {
                        if (eventType == 0) {
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                            // After the first pressed point on type 0, the method returns at once;
                            // later packets wait for the next call.
                            curveLine.setCtrlFromPoint(fwdx, fwdy, scaleX, scaleY, offset);
                            return true;
                        }
                        if (eventType == 1) {
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                        } else if (eventType == 3) {
                            while (expected.nextPacket()) {
                                float nx = expected.getValue(PLevelType.X) - anchorPoint2.x;
                                float ny = expected.getValue(PLevelType.Y) - anchorPoint2.y;
                                float np = expected.getValue(PLevelType.PRESSURE) * 1023.0F;
                                if (fwdx == nx && fwdy == ny) {
                                    continue;
                                }
                                if (np == 0.0F) {
                                    sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                    sendPenPoint(nx, ny, np, curveLine, brushType);
                                    // Unlike the retry path, this drains every queued packet, so
                                    // none carry into the next stroke.
                                    while (expected.nextPacket()) {
                                    }
                                    return true;
                                }
                                sendPenPoint(fwdx, fwdy, p, curveLine, 2);
                                fwdx = nx;
                                fwdy = ny;
                                p = np;
                            }
                            sendPenPoint(fwdx, fwdy, p, curveLine, brushType);
                            return true;
                        }
                    }
                }
            } while (expected.nextPacket());
            // A type-1 call reports the event as handled even when every packet was filtered out.
            // Types 0 and 3 return false, letting the caller use the mouse point.
            if (eventType != 0 && eventType != 3) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void captureScreenOrigin() {
        // The point is reused between presses; resetting it to (0, 0) before conversion leaves
        // exactly the component's screen origin.
        if (anchorPoint2 == null) {
            anchorPoint2 = new Point(0, 0);
        } else {
            anchorPoint2.setLocation(0, 0);
        }
        SwingUtilities.convertPointToScreen(anchorPoint2, shapeView.getComponent());
    }

    private void sendPenPoint(float x, float y, float pressure, CurveLine curveLine, int penType) {
        // A pen type of 1 is added unchanged, even when points are already pending.
        if (penType == 1) {
            curveLine.addPointScaled(x, y, x, y, scaleX, scaleY, pressure, offset, penType);
            return;
        }
        ArrayList pathPoints = curveLine.getPendingPoints();
        if (pathPoints != null && pathPoints.size() != 0) {
            curveLine.addPointScaled(x, y, x, y, scaleX, scaleY, pressure, offset, penType);
        } else {
            // The first point of a stroke always starts a new segment
            curveLine.addPointScaled(x, y, x, y, scaleX, scaleY, pressure, offset, 1);
        }
    }
}
