package app.clipboard;

import game.commonkit.InkMarkUtil;
import game.commonkit.ObjectRenderUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ToolTip;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import sheet.edit.ActionList;
import app.doc.border.BorderUtil;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.barcode.ShapeEditor;
import app.format2.DocumentModel;
import app.navigate.item.ItemLocator;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.EditContext;
import app.shape.edit.ObjectFilters;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;
import app.imagecache.ChartSheet;
import app.slide.view.EditMediator;
import app.view.control.ControlEditor;
import doc.edit.EditController;
import app.doc.model.ShapeEditHandler;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

/**
 * Mouse, key and property-change listener for a shape view. mouseReleased finishes whatever the
 * press and drags began, then clears per-gesture state so the next press starts clean.
 */
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
    private Rectangle clipBounds;
    private float lastScale = -1.0F;
    public ShapeView shapeView;
    public DocumentModel componentInput;
    public long eventTime;
    protected AppContext2 appContext;
    protected int editMode;
    protected Component component;
    protected EditContext context;
    protected Point2D anchorPoint3 = new Point2D.Float();
    protected boolean pressed;
    protected boolean doubleClick;
    protected CurveLine currentMark;
    IShapeMediator mediator;
    boolean pressed2;
    private long lastClickTime;
    Timer autoScrollTimer;
    boolean dragged;
    private int hitIndex = -1;
    protected ISolidObject hitObject;
    protected int[] handleIndices;
    protected int handleIndex = -1;
    protected float pressX;
    protected float pressY;
    protected boolean copying;
    protected float rotateAngle;
    protected RotationSnapper alignmentHelper;
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
    protected ISolidObject[] selectedObjects;
    protected boolean suspended;
    public boolean canDrag;
    protected double scaleX = 1.0D;
    protected double scaleY = 1.0D;
    protected Point2D offset;
    protected boolean dragStarted;
    protected boolean inkMarking;
    protected boolean armed;
    protected boolean dragLocked;
    protected boolean ctrlCopy;
    protected boolean resizing;
    protected int aimState;
    protected ActionList dndCache;
    private ActionList pendingAction;
    protected byte clickFlags;
    private boolean clickPending;
    protected boolean firstDrag = true;
    protected ArrayList pendingObjects2;
    private boolean clickArmed;
    protected boolean actionPending;
    public boolean active;
    protected float[] endCoords;
    private int lastHitIndex = -1;
    protected Point pressPoint;
    private JalsaLioShape anchorGroup;
    private static boolean autoLayoutEnabled;
    private static boolean dragEnabled;
    BarcodeEditCommand activeEdit;
    ActionList activeRenderer;
    private Point2D anchorPoint;
    private Component hostComponent;
    protected CurveLine brushTracker;
    private ISolidObject cachedObject;
    private ConnectorStateAction dragGroup;
    private GeneralPath inkPath;
    private boolean dragging;
    private int clickCount;
    private int cursorType;
    private boolean eventConsumed;
    private Vector pendingEvents;
    protected boolean clickEditable;
    protected boolean blocked;
    protected long clickTime;
    public static int lastButtonMask = Integer.MIN_VALUE;
    public static int NONE = Integer.MIN_VALUE;
    private ChartSheet hoverComponent;
    private boolean dragging2;
    protected ISolidObject[] auxObjects;
    private RotationSnapper dragInfo;

    @Override
    public void mouseReleased(MouseEvent event) {
        // The finger bar comes back only after a real drag. dragged is cleared before any early
        // return, so exit and the next release never see a stale drag.
        if (this.dragged) {
            this.mediator.setFingerBarShow(true);
        }

        this.dragged = false;
        this.clickEditable = false;
        this.blocked = false;
        // The pivot is nulled after release, so a later release cannot release it a second time.
        if (this.alignmentHelper != null && this.alignmentHelper.rotationPivot != null) {
            ShapeUtils.releasePivot(this.alignmentHelper.rotationPivot);
            this.alignmentHelper.rotationPivot = null;
        }

        if (this.hitResult.getHandleType() == 60) {
            this.mediator.resetCursor();
            this.drawShapes(null);
        }

        // Both statics return to Integer.MIN_VALUE on every release, before any early return, so a
        // button mask never outlives its gesture.
        lastButtonMask = Integer.MIN_VALUE;
        NONE = Integer.MIN_VALUE;
        // The timer is stopped here and checked again below. Nulling it makes the second check do
        // nothing.
        if (this.autoScrollTimer != null) {
            this.autoScrollTimer.stop();
            this.autoScrollTimer = null;
        }

        // A popup-trigger release over a chart cell numbered above 0 stops here. The drag flag and
        // handle index are cleared so the next gesture does not inherit them. A cell of 0 or less
        // falls through to normal handling.
        if (EBeanUtilities.isPopupTrigger(event)) {
            if (this.hitObject != null && this.hitObject.getApplicationType() == 2) {
                SolidContentInterface content = this.hitObject.getDataByPointer();
                if (content != null && content instanceof ChartSheet) {
                    ChartSheet chartSheet = (ChartSheet) content;
                    int cell = chartSheet.cellAt(event.getX(), event.getY());
                    if (cell > 0) {
                        this.dragged = false;
                        this.handleIndex = -1;
                        return;
                    }
                }
            }
        }

        if (this.hitResult.getHandleType() == 35) {
            this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.isPickMode(this.appContext)));
        } else {
            this.hitResult.setHandleType(-1);
            // A non-negative hitIndex means the press hit a locator item. The release activates
            // that item instead of doing shape handling, and the reset to -1 limits it to one
            // activation.
            if (this.hitIndex >= 0) {
                this.pressed2 = false;
                ItemLocator.getInstance(this.appContext).activate(this.hitIndex);
                this.hitIndex = -1;
            } else {
                // A release already consumed elsewhere only refreshes the cursor. eventConsumed is
                // cleared so it affects a single release.
                if (this.eventConsumed || event.isConsumed()) {
                    this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.isPickMode(this.appContext)));
                    this.eventConsumed = false;
                    return;
                }

                // MouseEvent.BUTTON2, the middle button, skips all remaining release handling.
                if (event.getButton() != 2) {
                    if (this.dragGroup != null) {
                        this.dragGroup.finish();
                        this.dragGroup = null;
                    }

                    // The release goes to the component that took the press, converted into its
                    // coordinates. The reference is then dropped so later releases are not
                    // forwarded.
                    if (this.hostComponent != null) {
                        this.hostComponent.dispatchEvent(SwingUtilities.convertMouseEvent(this.shapeView.getComponent(), event, this.hostComponent));
                        this.hostComponent = null;
                    }

                    if (!this.active && !this.pressed && !this.dragStarted && !this.actionPending) {
                        return;
                    }

                    // 1024 is InputEvent.BUTTON1_DOWN_MASK. In insert mode, a release while the
                    // left button is still down drops the handle index.
                    if (ObjectRenderUtil.isInsertMode(this.appContext) && (event.getModifiersEx() & 1024) != 0) {
                        this.handleIndex = -1;
                    }

                    // pressed2 lets one press be finished only once. It is cleared right below,
                    // before any other work.
                    if (!this.pressed2) {
                        return;
                    }

                    this.pressed2 = false;
                    if (this.autoScrollTimer != null) {
                        this.autoScrollTimer.stop();
                        this.autoScrollTimer = null;
                    }

                    this.lastHitIndex = -1;
                    // Handle 33 keeps firstDrag as it is, so the handle-33 branch below can tell
                    // whether a drag happened.
                    if (this.handleIndex != 33) {
                        this.firstDrag = true;
                    }

                    this.pressed = false;
                    // The cast to CurveLine relies on isLineShape. Points gathered during the drag
                    // in activeRenderer are applied, then the renderer is dropped so the next edit
                    // starts a fresh one.
                    if (this.shapeView.isLineEdit() && this.hitResult.getObject() != null && this.hitObject != null && ObjectRenderUtil.isLineShape(this.hitObject.getShapeType())) {
                        CurveLine line = (CurveLine) this.hitObject.getShapeByPointer();
                        if (this.active) {
                            line.applyPoints(this.mediator, this.activeRenderer);
                            this.hitObject.setPointIsChanged(true);
                            this.activeRenderer = null;
                            // Shape type 20 is kept only for line type 3. Any other line type
                            // becomes shape type 0 with both flips cleared.
                            if (this.hitObject.getShapeType() == 20 && line.getLineType() != 3) {
                                this.hitObject.setShapeType(0);
                                this.hitObject.setHorizontalFlip(false);
                                this.hitObject.setVerticalFlip(false);
                            }

                            // The cache is marked dirty so it is rebuilt from the new points.
                            if (ObjectFilters.hasShapeCache(this.hitObject)) {
                                ((ShapeObject) this.hitObject).getShapeCache().setDirty(true);
                            }

                            BarcodeUtils.commitLineEdit(this.mediator, this.anchorGroup, this.hitObject);
                            this.hitObject.setShapeChanged(0);
                            this.hitObject.setRecalPath(true);
                            this.hitObject.changeParentPos();
                        } else if (EBeanUtilities.isPopupTrigger(event) && line.getEditState() == 3) {
                            this.shapeView.setLineEdit(false);
                        }

                        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.create(this.shapeView, this.hitObject, true));
                    }

                    if (this.active && AbsorbPointTool.isActive()) {
                        AbsorbPointTool.absorb(this.toModelPoint(event.getPoint()));
                    }

                    this.active = false;
                    // A release within 300 ms of lastClickTime, with clickArmed set, a hit object
                    // and the mode modifiers, counts as a quick click. For example, with
                    // lastClickTime at 1000 ms, a release at 1299 ms qualifies and one at 1300 ms
                    // does not.
                    if (this.clickArmed && event.getWhen() - this.lastClickTime < 300L && this.hitObject != null && this.isModeActive(event.getModifiers())) {
                        if (!this.acceptsObject(this.hitObject)) {
                            return;
                        }

                        // On a single, non-popup click on a selected object at handle 14 or 15, or
                        // handle 13 unless the object type is 21, one object is deselected. A
                        // secondary object under a single selection is selected if not yet
                        // selected, or is the one deselected. If the first selected object's
                        // parent is the hit object, nothing is deselected.
                        if (event.getClickCount() < 2 && !EBeanUtilities.isPopupTrigger(event) && this.hitObject.isSelected() && (this.handleIndex == 13 && this.hitObject.getObjectType() != 21 || this.handleIndex == 15 || this.handleIndex == 14)) {
                            ISolidObject toDeselect = this.hitObject;
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.hitResult.getSecondaryObject() != null && this.selectedObjects != null && this.selectedObjects.length == 1) {
                                if (!this.hitResult.getSecondaryObject().isSelected()) {
                                    this.selectObject(this.hitResult.getSecondaryObject(), false, false);
                                    this.mediator.synchronizeState(this.selectedObjects);
                                    toDeselect = null;
                                } else {
                                    toDeselect = this.hitResult.getSecondaryObject();
                                }
                            } else if (this.selectedObjects != null && this.selectedObjects[0].getParentObject() == this.hitObject) {
                                toDeselect = null;
                            }

                            if (toDeselect != null) {
                                this.mediator.deSelect(toDeselect);
                            }

                            this.clickPending = false;
                        }
                    }

                    this.clickArmed = false;
                    // A release accepted as a drop ends here, before the copy and resize flags
                    // below are cleared.
                    if (this.acceptsDrop(event.getX(), event.getY(), 2)) {
                        return;
                    }

                    // Copy and resize state is cleared, and ctrlCopy is pushed to the view, before
                    // editors and button handling see the event.
                    this.clickFlags = 0;
                    this.dragLocked = false;
                    this.ctrlCopy = false;
                    this.shapeView.setCtrlCopy(this.ctrlCopy);
                    this.resizing = false;
                    this.openSelectedEditor(event, 2);
                    boolean handled = this.handleButtonEvent(event, 2);
                    // Handle 17 only resets state; none of the later release handling applies.
                    if (this.handleIndex == 17) {
                        this.resetState2();
                        return;
                    }

                    ISolidObject editObject = this.mediator.getEditObject();
                    // Text objects (type 3), whether being edited or hit, are not forwarded to the
                    // view's editor.
                    boolean textObject = editObject != null && editObject.getObjectType() == 3 || this.hitObject != null && this.hitObject.getObjectType() == 3;
                    // The converted release goes to the editor, then the hit test is redone for
                    // the cursor. In edit mode 2, handling stops unless the new hit is marking.
                    if (this.shapeView.isEditing() && !textObject && this.editMode != 1) {
                        MouseEvent converted = this.convertMouseEvent(event, 2);
                        this.shapeView.getEditor().dispatchEvent(converted);
                        this.hitResult = this.hitTest(event.getPoint());
                        // Flag 288 with no pending ShapeUtil work uses updateCursor. Otherwise the
                        // cursor comes from the hit result.
                        if (this.appContext.getFlags().getFlag(288) && ShapeUtil.pendingCount <= 0) {
                            this.updateCursor();
                        } else {
                            this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.isPickMode(this.appContext) && this.hitObject != null));
                        }

                        if (this.editMode == 2 && !this.hitResult.isMarking()) {
                            return;
                        }
                    }

                    this.dispatchContentEvent(this.hitObject, event);
                    this.onDeactivate();
                    // Armed or ink-marking gestures end through the move handler. A started drag
                    // ends in its own branch and returns.
                    if (this.armed || this.inkMarking) {
                        this.handleMouseMove(event, 2);
                    } else if (this.dragStarted) {
                        if (this.hitObject != null && this.hitObject.getObjectType() == 21 && this.hitObject.getSelectedObjects() == null && EBeanUtilities.isLeftButton(event) && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.shapeView.isPictureClip() && (!this.appContext.isTouchMode() || !EBeanUtilities.isLeftButton(event)) && this.mediator instanceof ShapeEditor) {
                            ((ShapeEditor) this.mediator).queryPopupAction(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent(), 0);
                        }

                        // The release is dispatched only once the left button is no longer down.
                        if ((event.getModifiersEx() & 1024) == 0) {
                            this.dispatchMouse(event, 2);
                        }

                        this.updateHit(event);
                        return;
                    }

                    this.updateComponentTransform();
                    if (!ObjectRenderUtil.isInsertMode(this.appContext) && !ObjectRenderUtil.isDrawingMode(this.shapeView)) {
                        // Rubber mode deselects everything. In tablet mode, the queued objects are
                        // deleted in one call and the queue is cleared so none is deleted twice.
                        if (this.mediator.getMarkRubberMode()) {
                            this.mediator.deSelectAll(true);
                            if (this.mediator.getMainControl().isTabletMode() && this.pendingEvents != null && this.pendingEvents.size() > 0) {
                                int size = this.pendingEvents.size();
                                ISolidObject[] objects = new ISolidObject[size];

                                for (int index = 0; index < size; ++index) {
                                    objects[index] = (ISolidObject) this.pendingEvents.get(index);
                                }

                                this.deleteObjects(objects);
                                this.pendingEvents.clear();
                            }
                        }

                        ShapeUtils.refreshView(this.appContext, this.componentInput, null, null);
                        this.beginCopyDrag(event);
                        // When a copy drag finishes here, selected text objects with an
                        // EditController in edit mode 0 get their tool state reset to 0.
                        if (this.endCopyDrag(event)) {
                            this.updateHit(event);
                            this.suspended = false;
                            this.shapeView.setDndDragging(false);
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.selectedObjects != null) {
                                int length = this.selectedObjects.length;

                                for (int index = 0; index < length; ++index) {
                                    if (this.selectedObjects[index] != null && this.selectedObjects[index].getObjectType() == 3 && this.shapeView != null && this.editMode == 0 && this.selectedObjects[index].getDataByPointer() instanceof EditController) {
                                        ((EditController) this.selectedObjects[index].getDataByPointer()).getTool().setState(0);
                                    }
                                }
                            }

                            return;
                        }

                        boolean deselected = false;
                        // A release on empty space clears flag 353 in pick mode, and clears the
                        // app state unless rubber mode is on.
                        if (this.hitObject == null) {
                            if (ObjectRenderUtil.isPickMode(this.appContext)) {
                                this.appContext.getFlags().setFlag(353, false);
                            }

                            if (!this.mediator.getMarkRubberMode()) {
                                this.appContext.clearState();
                            }
                        } else if (this.isModeActive(event.getModifiers()) && this.anchorPoint3 != null && event.getX() == this.anchorPoint3.getX() && event.getY() == this.anchorPoint3.getY() && this.hitObject.isSelected() && this.handleIndex != 13 && this.handleIndex != 14 && this.handleIndex != 15 && this.handleIndex != 10 && (this.handleIndex < 21 || this.handleIndex > 24) && (this.handleIndex < 31 || this.handleIndex > 34) && this.handleIndex != -1) {
                            this.mediator.deSelect(this.hitObject);
                            if (this.hitObject.getLayoutType() == 6 && this.mediator instanceof ShapeEditHandler) {
                                TextEditor word = this.mediator.getWord();
                                if (word != null) {
                                    word.getSelection().update(BorderUtil.locate(word.getDocument(), this.hitObject));
                                }
                            }

                            deselected = true;
                            this.mediator.synchronizeState(this.mediator.getSelectedObjects());
                        }

                        this.onActivate2();
                        // Handle 10 ends a rotation. Handle 33 records an undo edit only when a
                        // drag moved it (firstDrag is false), then re-arms firstDrag, so one drag
                        // yields one edit.
                        if (this.handleIndex == 10) {
                            this.finishRotation();
                        } else if (this.handleIndex == 33) {
                            if (!this.firstDrag) {
                                this.fireSingleStateChange(this.hitObject, false);
                                this.mediator.fireUndoableEditUpdate(this.activeEdit, "\u79fb\u52a8\u539f\u70b9\u4f4d\u7f6e");
                                this.firstDrag = true;
                            }
                        } else if (this.suspended) {
                            if (this.copying && this.shapeView.isDndDragging()) {
                                this.shapeView.setDndDragging(false);
                                if (this.appContext.isTouchMode()) {
                                    this.dispatchDrag(event);
                                }
                            } else {
                                this.dispatchDrag(event);
                            }
                        } else if (!this.appContext.getFlags().getFlag(288)) {
                            this.shapeView.setCursor(this.shapeView.getMediator().getOutSizeCursor(event.getPoint()));
                        }

                        // The hit test is redone unless copying, or unless released over a type-8
                        // control whose component is the current bean. Read-only always redoes it.
                        if (!this.copying && (this.hitResult.getObject() == null || this.hitResult.getObject().getDataByPointer() == null || this.hitResult.getObject().getObjectType() != 8 || ((ControlEditor) this.hitResult.getObject().getDataByPointer()).getComponent2() != this.mediator.getCurrentBean()) || ObjectRenderUtil.isReadOnly(this.mediator.getMainControl())) {
                            this.hitResult = this.hitTest(event.getPoint());
                            // A popup trigger on an unselected type-26 secondary object selects it
                            // first, so the menu applies to it.
                            if (EBeanUtilities.isPopupTrigger(event) && this.hitResult.getHandleType() != this.handleIndex && this.hitResult.getSecondaryObject() != null && this.hitResult.getSecondaryObject().getObjectType() == 26 && !this.hitResult.getSecondaryObject().isSelected()) {
                                this.selectObject(this.hitResult.getSecondaryObject(), true, true);
                            }

                            if (this.appContext.getFlags().getFlag(288) && ShapeUtil.pendingCount <= 0) {
                                this.updateCursor();
                            } else {
                                this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.isPickMode(this.appContext) && this.hitObject != null));
                            }
                        }

                        // In tablet mode, a left release on handle 50 without copying opens the
                        // popup menu directly.
                        if (this.appContext.isTabletMode() && EBeanUtilities.isLeftButton(event) && this.hitObject != null && (event.getModifiersEx() & 1024) == 0 && !this.copying && this.handleIndex == 50) {
                            this.mediator.hideChartToolTip();
                            this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent());
                        }

                        boolean touchPopup = this.appContext.isTouchMode() && EBeanUtilities.isLeftButton(event);
                        // A touch release opens the menu only after a long press.
                        boolean longPress = System.currentTimeMillis() - this.clickTime >= 800L;

                        // The menu opens for a popup trigger with InputEvent.BUTTON1_DOWN_MASK
                        // clear, outside read-only and picture clip, or for a touch long press
                        // outside read-only. It is then withheld over an insert mark, in rubber
                        // mode, right after a deselect, and in edit mode 1 on type 16.
                        if (EBeanUtilities.isPopupTrigger(event) && (event.getModifiersEx() & 1024) == 0 && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.shapeView.isPictureClip() || touchPopup && longPress && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl())) {
                            if (!this.shapeView.isEditing()) {
                                this.mediator.synchronizeState(this.mediator.getSelectedObjects());
                            }

                            if (this.hitResult.getObject() == null) {
                                this.mediator.deSelectAll();
                            }

                            if (!this.shapeView.isInsertMark() && !this.mediator.getMarkRubberMode() && !deselected) {
                                this.mediator.hideChartToolTip();
                                if (this.editMode != 1 || this.hitObject == null || this.hitObject.getObjectType() != 16) {
                                    if (touchPopup) {
                                        this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent(), 2);
                                    } else {
                                        this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent());
                                    }
                                }
                            }
                        }

                        // A non-touch left release lets each mediator type show its own menu.
                        // ShapeEditor skips type 17.
                        if (EBeanUtilities.isLeftButton(event) && !ObjectRenderUtil.isReadOnly(this.mediator.getMainControl()) && !this.shapeView.isPictureClip() && !touchPopup) {
                            if (this.mediator instanceof CommentShape) {
                                ((CommentShape) this.mediator).showCommentPopup(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent(), 0);
                            } else if (this.mediator instanceof EditMediator) {
                                ((EditMediator) this.mediator).showContextMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent(), 0);
                            } else if (this.mediator instanceof ShapeEditor && (this.hitObject == null || this.hitObject.getObjectType() != 17)) {
                                ((ShapeEditor) this.mediator).queryPopupAction(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent(), 0);
                            }
                        }

                        // If the chart consumes the release, moveOut, the release notice and the
                        // state reset are all skipped.
                        this.forwardChartMouse(event, this.component);
                        if (event.isConsumed()) {
                            return;
                        }

                        if (this.hitObject != null && this.hitObject.isSelected()) {
                            this.mediator.moveOut(false, this.hitObject, this.hitObject);
                            this.mediator.moveOutForMedia(false, this.hitObject, this.hitObject);
                        }

                        this.updateHit(event);
                        // The mediator hears of the release only if handleButtonEvent did not
                        // handle it.
                        if (!handled) {
                            this.mediator.mouseRelease();
                        }

                        if (this.shapeView.isDndDragging()) {
                            this.endDrag2();
                        }

                        // The reset runs last, so every step above still sees this gesture's
                        // state.
                        this.resetState2();
                        return;
                    }

                    if (!this.shapeView.isInkMark() && !this.mediator.getMarkRubberMode()) {
                        // Insert handling stops unless isInsertAllowed accepts mode 4 for the hit
                        // object.
                        if (!this.isInsertAllowed(4, this.hitObject)) {
                            return;
                        }

                        // Inserting a line, judged by insert shape type index 1, gets no popup
                        // menu after the insert.
                        boolean lineInsert = ObjectRenderUtil.isInsertMode(this.appContext) && (ObjectRenderUtil.isLineShape(this.appContext.getInsertShapeTypes()[1]) || ObjectRenderUtil.isLineLikeShape(this.appContext.getInsertShapeTypes()[1], false));
                        this.handleMouseEvent(event);
                        this.refreshBeans();
                        if (this.appContext.getActiveView() != null) {
                            // This cast assumes the active view is a SheetView. Its editor window
                            // is closed after an insert.
                            SheetView sheetView = (SheetView) this.appContext.getActiveView();
                            if (sheetView.getSheet().getEditorWindow() != null && sheetView.getSheet().getEditorWindow().isShowing()) {
                                sheetView.getSheet().getEditorWindow().dispose();
                            }
                        }

                        this.updateHit(event);
                        if (EBeanUtilities.isPopupTrigger(event)) {
                            ISolidObject[] selected = this.mediator.getSelectedObjects();
                            if (selected != null && selected.length > 0) {
                                // The popup targets the first selected object.
                                this.hitResult.setObject(selected[0]);
                            }

                            if (!lineInsert) {
                                this.mediator.popupMenu(this.hitResult.getObject(), this.hitResult.getHandleType(), event.getPoint(), true, true, this.shapeView.getComponent());
                            }
                        }

                        return;
                    }

                    if (EBeanUtilities.isLeftButton(event)) {
                        boolean inkShape = this.appContext.isTabletMode() && this.shapeView.isInkMark() && InkMarkUtil.isEnabled();
                        if (inkShape) {
                            this.doubleClick = false;
                        }

                        this.handleMarkEvent(event, 3);
                        if (inkShape) {
                            this.dragging = false;
                            // Without a path, no ink shape is made. dragging has already been
                            // cleared.
                            if (this.inkPath == null) {
                                return;
                            }

                            // From here on, clickCount and cursorType hold the release x and y.
                            this.clickCount = event.getX();
                            this.cursorType = event.getY();
                            // Close the ink path when the release point is near the press point.
                            if (Math.sqrt((this.anchorPoint3.getX() - this.clickCount) * (this.anchorPoint3.getX() - this.clickCount) + (this.anchorPoint3.getY() - this.cursorType) * (this.anchorPoint3.getY() - this.cursorType)) < 20.0) {
                                this.inkPath.closePath();
                                this.dragging = true;
                            }

                            // The dragging flag is passed in as the closed state. The mark is
                            // deactivated and inkPath is dropped afterwards, so the next stroke
                            // starts a new path.
                            InkMarkUtil.createInkShape(this.appContext, this.inkPath, (int) this.anchorPoint3.getX(), (int) this.anchorPoint3.getY(), this.clickCount, this.cursorType, this.dragging, this.cachedObject.getCellObjectSheet(), this.currentMark, this.cachedObject, this.scaleX, this.scaleY, this.offset);
                            this.currentMark.setActive(false);
                            this.inkPath = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // An entry is handled as a move, unless a press is active or the hit object is type 3.
        if (!this.active && (this.hitObject == null || this.hitObject.getObjectType() != 3)) {
            this.mouseMoved(event);
        }
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // A pending ink mark is inserted on exit unless a drag was under way. moveOut runs only
        // when the hit result is not dragging.
        if (!this.dragged) {
            this.mediator.getView().insertInkMarkNow();
        }

        this.dragged = false;
        if (!this.getHitResult().isDragging()) {
            this.mediator.moveOut(true);
        }

        this.mediator.hideChartToolTip();
        // The type-36 chart sheet's mouse and wheel listeners are removed from the shared tooltip,
        // then the tip is restarted on the view's component.
        if (ToolTip.TOOL_TIP.getMouseListeners().length > 0) {
            ISolidObject object = this.getHitResult().getObject();
            if (object != null && object.getObjectType() == 36) {
                SolidContentInterface content = object.getDataByPointer();
                if (content instanceof ChartSheet) {
                    ToolTip.TOOL_TIP.removeMouseListener((ChartSheet) content);
                    ToolTip.TOOL_TIP.removeMouseWheelListener((ChartSheet) content);
                    ToolTip.startTip(this.shapeView.getComponent(), null, 500, 0, 0);
                }
            }
        }
    }
}
