package app.clipboard;

import emo.chart.control.ChartAccess;
import game.commonkit.ObjectArrays;
import game.commonkit.ObjectRenderUtil;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.doc.layout.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.StyleDefaults;
import app.input.ComponentInput;
import app.record.action.log.ActionLogger;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.EditContext;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.shape.line.ConnectorShape;
import app.shape.line.CurveLine;
import app.shape.types.ShapeTypes;
import app.shape.JalsaLioShape;
import app.chart.interaction.ChartShapeMouseHandler;
import app.slide.model.SlideModel;
import app.slide.view.SlideEditorPanel;
import chart.toolbar.ChartMenuRegistry;
import sheet.edit.ActionList;
import doc.edit.ShapeEditor;
import app.text.model.core.DocumentModel;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {

    public ShapeView shapeView;
    public ComponentInput componentInput;
    protected AppContext2 appContext;
    protected Component component;
    protected EditContext context;
    protected boolean pressed;
    IShapeMediator mediator;
    boolean timerActive;
    Timer autoScrollTimer;
    private int hitIndex = -1;
    protected ISolidObject hitObject;
    protected IBaseShape activeShape;
    protected int[] handleIndices;
    protected int handleIndex = -1;
    protected boolean copying;
    protected Point lastMousePoint;
    protected float rotateAngle;
    protected RotationSnapper alignmentHelper;
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
    protected ISolidObject[] selectedObjects;
    protected ISolidObject dataTarget;
    public boolean copyMode;
    public boolean suppressSelect;
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected Point2D offsetX;
    protected boolean dragLocked;
    protected boolean dragStarted;
    protected boolean ctrlCopy;
    protected boolean resizing;
    private ActionList cursorRenderer;
    protected byte clickFlags;
    private static boolean debugFlag;
    protected ISolidObject[] originalObjects;
    protected ISolidObject dragObject;
    protected boolean firstDrag = true;
    protected int[] dirtyRegions;
    protected ArrayList pendingObjects2;
    protected boolean actionPending;
    public boolean active;
    protected float[] offsetX2;
    protected float[] endCoords;
    public static boolean globalFlag;
    private int lastHitIndex = -1;
    protected Point pressPoint;
    private ActionList moveRegion;
    ActionList activeRenderer;
    private ISolidObject lockedObject;
    private Point2D anchorPoint;
    private BasicStroke dashStroke;
    private ConnectorStateAction dragGroup;
    private boolean finishSuppressed;
    protected boolean shiftDown;
    public static int NONE = Integer.MIN_VALUE;
    private boolean resetPending;
    protected ISolidObject[] savedObjects;

    protected void onHover(Point point) {
    }

    /**
     * 数据改变时的回调
     **/
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("data") && dataTarget != null) {
            onObjectRelease(dataTarget);
        }
    }

    /**
     * Has two modes. While action 288 is checked and the format painter mode is non-zero, the
     * click adds the object to the selection and applies the stored format. Otherwise the painter
     * mode is reset to 0 and a normal selection is made.
     */
    protected void selectObject(ISolidObject object, boolean multi, boolean toggle) {
        IShapeMediator mediator = this.mediator;
        if (appContext.getActionManager().isChecked(288) && mediator.getFormatPainterMode() != 0) {
            mediator.select(object, true, toggle);
            if (mediator.getAppType() == 2) {
                SlideModel model = (SlideModel) mediator.getModel();
                SlideEditorPanel panel = model.getEditorPanel();
                int mode = model.getViewType();
                // For app type 2, view type 0 switches the panel to mode 2, and view type 5
                // re-applies mode 5.
                if (mode == 0) {
                    panel.setViewMode(2);
                } else if (mode == 5) {
                    panel.setViewMode(5);
                }
            }

            // Groups are selected but receive no format.
            if (!object.isGroup()) {
                mediator.applyFormat(object);
                // Painter mode 1, or a flagged hit object, turns the painter off after this single
                // use, unless a chart handler holds the format lock.
                if (mediator.getFormatPainterMode() == 1 || ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{hitObject})) {
                    if (this instanceof ChartShapeMouseHandler && ((ChartShapeMouseHandler) this).isFormatLocked()) {
                        return;
                    }
                    appContext.getActionManager().setChecked(288, false);
                    mediator.setFormatPainterMode(0);
                }
                return;
            } else {
                return;
            }
        } else {
            mediator.setFormatPainterMode(0);
            // In this path select() is not called. The object is marked selected only when handles
            // can be shown.
            if (!isNotToolMode() && multi && object.getContentLock() != 1 && !suppressSelect) {
                mediator.deSelectAll(object);
                if (canShowHandles()) {
                    object.setSelected(shapeView, true);
                }

                return;
            } else {
                // suppressSelect stays set until a call reaches this branch, and this branch
                // always clears it.
                suppressSelect = false;
                mediator.select(object, multi, toggle);
                return;
            }
        }
    }

    /**
     * Sets scaleX, scaleY and offsetX before context.init, which uses them. scaleY is derived as
     * scaleX / WHScale; for example, a view scale of 1.5 with a WHScale of 1.2 gives 1.25.
     */
    private void prepareHitTest(MouseEvent event, boolean refresh) {
        scaleX = shapeView.getViewScale();
        scaleY = scaleX / shapeView.getWHScale();
        this.offsetX =
                shapeView.getViewLocation();
        context.init(mediator.getModel(), shapeView, scaleX, scaleY, offsetX, false);
        activeShape =
                context.createShape(appContext, handleIndices, event, ObjectRenderUtil.hasFlag1(appContext), componentInput);
    }

    protected void handleDrag(MouseEvent event) {
        context.drag(event, componentInput);
    }

    /**
     * Completes an insert as a mouse release would. When the context has no target yet, it is
     * initialised from the last computed scale and offset. Tool mode is set to -9 afterwards.
     */
    public void handleMouseEvent(MouseEvent event) {
        {
            if (context.getTarget() == null) {
                context.init(mediator.getModel(), shapeView, scaleX, scaleY, offsetX, copying);
            }
            context.release(this, event, hitResult, componentInput);
            appContext.setToolMode(-9);
        }
    }

    protected void updateSelection(boolean enable) {
        // A connector gets the Shift constraint only when no connection target lies under the last
        // mouse point. Handle 2 is passed to the target search as the rotate flag.
        if (this.hitObject != null && ObjectRenderUtil.isConnectorShape(this.hitObject.getShapeType(), false)) {
            ConnectorShape edge = (ConnectorShape) this.hitObject.getShapeByPointer();
            boolean rotate = this.handleIndex == 2;
            if (CellStyle.findConnectionTarget(this.mediator.getModel(), this.shapeView, this.scaleX, this.scaleY, this.offsetX, this.lastMousePoint, this.hitObject, edge, rotate) == null) {
                context.applyShift(enable, this.lastMousePoint, this.hitObject, this.selectedObjects, this.componentInput);
            }
        } else {
            context.applyShift(enable, this.lastMousePoint, this.dragObject, this.originalObjects, this.componentInput);
        }

    }

    /**
     * Re-runs the hit test only when the value changes, so repeated key events do nothing extra.
     */
    void setShiftHeld(boolean value) {
        if (resizing != value) {
            resizing = value;
            hitTestObjects(originalObjects, lastMousePoint, false);
        }
    }

    protected void updateInsertion(boolean enable) {
        context.applyCtrl(enable, lastMousePoint, dragObject, originalObjects, componentInput);
    }

    public byte getModifierMode() {
        return clickFlags;
    }

    /**
     * The flag is static, so it is shared by every handler. finishEditing clears it, and Enter
     * synthesises a release only while it is set.
     */
    public static boolean getKeyEnterPending() {
        return debugFlag;
    }

    public static void setKeyEnterPending(boolean keyEnterPending) {
        ShapeMouseHandler.debugFlag = keyEnterPending;
    }


    /**
     * 键盘事件
     * Ctrl、Shift 改变拖动方式，Esc、Enter 结束当前操作
     */
    @Override
    public void keyPressed(KeyEvent event) {
        // Keys are ignored entirely while the pressed object is in reverse colour.
        if (getPressedObject() != null && getPressedObject().isReverseColor())
            return;
        shiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        ISolidObject[] selection = mediator.getSelectedObjects();

        // A selected chart gets the key first, and handling stops only if its editor consumes the
        // event. A non-null selection is assumed to hold at least one element.
        if (selection != null && selection[0].getDataByPointer() instanceof ChartObject) {
            ChartObject chartData = (ChartObject) selection[0].getDataByPointer();

            chartData.getChartEditor().processKeyEvent(event);
            if (event.isConsumed()) {
                return;
            }
        }

        if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            EditorHelper.getDrawingService().reset(6);
            EditorHelper.getDrawingService().reset(11);
            // Copy mode is enabled only when clickFlags is exactly 1 and the key is not Ctrl
            // itself.
            if ((clickFlags & 0x1) != 0 && event.getKeyCode() != KeyEvent.VK_CONTROL && (activeShape == null || (!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(shapeView))) && clickFlags == 1) {
                copyMode = true;
                return;
            }

            if (appContext.getActionManager().isChecked(288)) {
                copyMode = true;
                return;
            }

            if (!(!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(shapeView)) || hitResult.getObject() == null || hitResult.getObject().getObjectType() == 21 || copyMode || hitResult.getHandleType() != 14 && hitResult.getHandleType() != 13 && hitResult.getHandleType() != 15 || shapeView.getAppType() == 2 && shapeView.isPictureClip()) {
                // ctrlCopy makes sure updateInsertion(true) runs once per Ctrl press. keyReleased
                // clears it and calls updateInsertion(false).
                if (!dragStarted || ctrlCopy) {
                    // In line edit, Ctrl switches handle 22 to 24 and refreshes the cursor;
                    // keyReleased switches it back.
                    if (!ctrlCopy && shapeView.isLineEdit() && hitResult.getHandleType() == 22) {
                        ctrlCopy = true;
                        hitResult.setHandleType(24);
                        shapeView.setCursor(hitResult.getCursor(mediator, true, false));
                    } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) && activeShape != null && !ctrlCopy) {
                        ctrlCopy = true;
                        updateInsertion(true);
                    }
                } else {
                    ctrlCopy = true;
                    updateInsertion(true);
                }
            } else {
                if (component != null && component instanceof TextEditor) {
                    int cellAlignment = EditorHelper.getCellAlignment(((TextEditor) component).getDocument());
                    // Cell alignments 4 and 6 leave Ctrl without effect.
                    if (cellAlignment == 4 || cellAlignment == 6) {
                        return;
                    }
                }

                copyMode = true;
                shapeView.setCursor(ShapeCursor.getTextCursor());
                if (!hitResult.isDragging() && originalObjects != null) {
                    ctrlCopy = true;
                    if (active) {
                        rubberBandObjects(originalObjects);
                    }
                }
            }
        } else if ((event.getModifiers() & InputEvent.SHIFT_MASK) != 0 || appContext.isShiftLocked() && (shiftDown)) {
            if (dragStarted && !resizing) {
                resizing = true;
                updateSelection(true);
            } else if (((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) && activeShape != null) && !resizing && active) {
                resizing = true;
                updateSelection(true);
            } else if (copying && !resizing) {
                setShiftHeld(true);
            }
        }

        // Escape always ends the operation, and Enter ends it only while an insert is pending.
        // Other keys fall through to the Backspace and Enter handling.
        if (event.getKeyCode() != KeyEvent.VK_ESCAPE && (event.getKeyCode() != KeyEvent.VK_ENTER || !isPendingInsert())) {
            if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                if (!appContext.insertMode && (ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) && mediator.removeAutoCanvas()) {
                    event.consume();
                }
            } else if (active && event.getKeyCode() == KeyEvent.VK_ENTER && getKeyEnterPending()) {
                // handleIndices[1] holds the shape type being inserted. Texture shape types are
                // not completed by Enter.
                if (activeShape != null && !ShapeTypes.isTextureShapeType(handleIndices[1])) {
                    if (activeShape.getType() == 202) {
                        globalFlag = true;
                    }

                    if (component != null && component instanceof TextEditor) {
                        TextEditor editor = (TextEditor) component;
                        if (editor.isComposing()) {
                            editor.setComposing(false);
                        }
                    }

                    // The synthetic release uses lastMousePoint, so that point must be set
                    // whenever Enter is pending.
                    this.handleMouseEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, event.getWhen(), event.getModifiers(), lastMousePoint.x, lastMousePoint.y, 1, false));
                }
            }
        } else {
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                boolean consumed = false;
                // An enclosing ShapeEditor may handle Escape itself. finishEditing runs only when
                // it did not.
                if (event.getSource() instanceof TextEditor) {
                    TextEditor editor = (TextEditor) event.getSource();
                    Container parent = editor.getParent();
                    if (parent instanceof ShapeEditor) {
                        consumed = ((ShapeEditor) parent).handleEscape();
                    }
                }

                if (!consumed) {
                    finishEditing(event);
                }
                return;
            }

            // Enter with a pending insert finishes only outside line edit, or while copying.
            if (!shapeView.isLineEdit() || copying) {
                finishEditing(event);
            }
        }
    }

    /**
     * Ends the current insert, drag or mark operation. The event may be null for a call made
     * outside key handling. Stopping the auto-scroll timer comes before the lockedObject check, so
     * a locked object still stops scrolling but skips the rest of the cleanup.
     */
    public void finishEditing(KeyEvent event) {
        if (finishSuppressed) {
            return;
        }

        refreshParentPanels();
        timerActive = false;
        if (autoScrollTimer != null) {
            autoScrollTimer.stop();
            autoScrollTimer = null;
            hitResult.setHandleType(-1);
        }

        if (lockedObject != null) {
            return;
        }
        ObjectRenderUtil.setAssistMode(false);
        AbsorbPointTool.setEditTarget(false, null, null, false);
        AbsorbPointTool.drawAbsorbPoints = null;
        // Outside the editable modes, the key is consumed only when endDrag reports that a drag
        // was actually cancelled.
        if (!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.isEditableView(shapeView)) {
            if (endDrag() && event != null) {
                event.consume();
            }
        } else {
            if (event == null && activeShape == null) {
                return;
            } else {
                if (event != null) {
                    event.consume();
                }

                updateComponentTransform();
                setKeyEnterPending(false);
                JalsaLioShape jalsaLio = context.getJalsaLio();
                // The JalsaLio value is read before context.clear() so it is still there when
                // pickTarget receives it below.
                context.clear();
                if (activeShape != null && appContext.insertMode) {
                    // For curve inserts, handleIndices[2] selects how the curve is closed. Kind 3
                    // needs at least two points, or the auto canvas is removed. Kind 4 is dropped
                    // only when it has fewer than two points and the mouse is not pressed;
                    // otherwise a final point is inserted at pressPoint.
                    if (ObjectRenderUtil.isCurveShape(handleIndices[1]) && (handleIndices[2] >= 3 && handleIndices[2] <= 4)) {
                        if (handleIndices[2] == 3) {
                            if (((CurveLine) activeShape).getSize() >= 2) {
                                this.pickTarget(activeShape, ShapeUtils.configStore(((CurveLine) activeShape).getPoint(((CurveLine) activeShape).getSize() - 1, 0), scaleX, scaleY, offsetX), true, event != null ? EditContext.isToggle(event.getModifiers()) : false, jalsaLio);
                            } else {
                                mediator.removeAutoCanvas();
                            }
                        } else {
                            CurveLine curve = (CurveLine) activeShape;
                            if (curve.getSize() < 2 && !pressed) {
                                mediator.removeAutoCanvas();
                            } else {
                                Point2D point = (Point2D) pressPoint.clone();
                                if (curve.getSize() < 2) {
                                    point.setLocation(pressPoint.getX(), pressPoint.getY());
                                }

                                if (point != null) {
                                    this.activeShape.insert((float) point.getX(), (float) point.getY(), (float) point.getX(), (float) point.getY(), scaleX, scaleY, offsetX, 4);
                                    this.pickTarget(curve, ShapeUtils.configStore(point, scaleX, scaleY, offsetX), true, event != null ? EditContext.isToggle(event.getModifiers()) : false, jalsaLio);
                                }
                            }
                        }
                    }

                    drawShapes(null);
                    this.shapeView.getComponent().repaint();
                } else {
                    if (!shapeView.isInkMark() && !mediator.getMarkRubberMode()) {
                        componentInput.finishInsert(appContext);
                    } else {
                        drawShapes(null);
                    }

                    if (!appContext.insertMode) {
                        // When removeAutoCanvas reports success, the method returns here. That
                        // skips the toolbar reset, the componentInput reset and resetState2.
                        if (mediator.removeAutoCanvas()) {
                            return;
                        }

                        shapeView.getMediator().getMainControl().getToolBar().resetButton();
                    }
                }

                if (componentInput != null) {
                    componentInput.setActive(false);
                    componentInput.setState(0);
                    componentInput.setIndex(-1);
                }

                resetState2();
            }
        }


        if (shapeView.isInkMark() || mediator.getMarkRubberMode()) {
            mediator.endMark();
            // Read before setToolMode(0), so the repaint below depends on the mode in effect when
            // finishing began.
            boolean preFlag = ObjectRenderUtil.hasFlag1(appContext);
            appContext.setToolMode(0);
            // The selection is read before deSelectAll, and the caret is then placed at the first
            // selected object's offset.
            ISolidObject[] selectedObject = mediator.getSelectedObjects();
            mediator.deSelectAll();
            ISolidObject markerObj;
            if (shapeView.getComponent() instanceof TextEditor && selectedObject != null) {
                TextEditor oText = (TextEditor) shapeView.getComponent();
                DocumentModel model = oText.getDocument();
                if (model != null) {
                    oText.getCaret().setVisible(true);
                    markerObj = selectedObject[0];
                    long textId = BorderUtil.getObjectOffset(model, markerObj);
                    oText.getCaret().setPosition(EditorHelper.getTextService().createPosition(model, textId));
                    oText.refresh();
                } else {
                    oText.refresh();
                }
            }

            if (event != null) {
                event.consume();
            }

            if (preFlag) {
                shapeView.getComponent().repaint();
            }
        }

        if (shapeView.getMediator().getYutongMode() > -1 && event != null) {
            shapeView.getMediator().setYutongMode(-1);
            appContext.clearToolState();
        }

        // A finish with no event and no insert mode stops here. Tool state, toolbar buttons and
        // the cursor are left as they are.
        if (event == null && !appContext.insertMode) {
            return;
        }

        appContext.clearToolState();
        appContext.updateToolButtons();
        appContext.insertMode = false;
        if (shapeView.getAppType() == 0 && mediator.getSelectedObjects() == null) {
            shapeView.processEscAction();
        }

        TextEditor oText;
        if (shapeView.getAppType() == 1 && appContext.getActionManager().isEnabled(288) && appContext.getActionManager().isChecked(288)) {
            oText = shapeView.getMediator().getWord();
            if (oText != null) {
                oText.getInputHandler().setMode(0);
                if (EditorHelper.isInputAllowed(oText)) {
                    ActionLogger.record(oText);
                }
            }
        }
        if (shapeView.getAppType() == 2 && appContext.getActionManager().isChecked(321) && StyleDefaults.isSticky()) {
            oText = shapeView.getMediator().getWord();
            if (oText != null) {
                oText.getInputHandler().setStickyStyle(false);
                oText.requestEditFocus();
                if (EditorHelper.isInputAllowed(oText)) {
                    ActionLogger.record(oText);
                }
            } else {
                StyleDefaults.applySticky(appContext, false);
            }
        }

        if (event != null && shapeView.isNeedInsertLink()) {
            shapeView.setNeedInsertLink(false);
            if (shapeView.isEditing()) {
                event.consume();
                if (shapeView.getComponent() instanceof TextEditor) {
                    oText = (TextEditor) shapeView.getComponent();
                    oText.requestEditFocus();
                    oText.setLinkMode(false);
                }
            }
        }
        if (event != null) {
            shapeView.setCursor(hitResult.getCursor(mediator, false, false));
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Computed before any flag below changes. It is true only when a Ctrl copy was active and
        // Ctrl is no longer held in this event.
        boolean pendingInsertRelease = ctrlCopy && ((event.getModifiers() & InputEvent.CTRL_MASK) == 0);
        shiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        if (copyMode) {
            if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0 || (event.getKeyCode() & 0x11) != 0 || appContext.isShiftLocked() && copyMode) {
                copyMode = false;
                shapeView.setCursor(hitResult.getCursor(mediator, false, false));
            }

            ISolidObject hitObject = hitResult.getObject();
            if (hitObject != null && hitObject.getObjectType() == 3) {
                shapeView.setCursor(hitResult.getCursor(mediator, false, false));
            }
        }

        // Reverses the 22 to 24 handle swap made in keyPressed for line edits, so the cursor
        // returns to its non-Ctrl form.
        if (pendingInsertRelease && shapeView.isLineEdit() && hitResult.getHandleType() == 24) {
            hitResult.setHandleType(22);
            shapeView.setCursor(hitResult.getCursor(mediator, true, false));
            ctrlCopy = false;
        }

        if (dragStarted && (pendingInsertRelease)) {
            ctrlCopy = false;
            updateInsertion(false);
            event.consume();
        } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) && activeShape != null && ctrlCopy) {
            ctrlCopy = false;
            updateInsertion(false);
        }

        if (dragStarted && resizing) {
            resizing = false;
            updateSelection(false);
        } else if ((ObjectRenderUtil.hasFlag1(appContext) || ObjectRenderUtil.isEditableView(shapeView)) && activeShape != null && (pendingInsertRelease)) {
            resizing = false;
            updateSelection(false);
            event.consume();
        } else if (copying && resizing) {
            setShiftHeld(false);
        }

        // Arrow-key moves of a single chart object refresh the chart view.
        boolean frefreshChart = event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT;
        ISolidObject[] newSelectedObjects = shapeView.getMediator().getSelectedObjects();
        if (frefreshChart && newSelectedObjects != null && newSelectedObjects.length == 1 && newSelectedObjects[0].getObjectType() == 3 && newSelectedObjects[0].getDataByPointer() instanceof ChartObject) {
            ChartAccess.updateChartView(appContext, true, false, -1, true);
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }


    /**
     * Ends the drag and redraws the shapes.
     */
    public boolean endDrag() {
        return this.endDragOperation(true);
    }


    /**
     * 恢复鼠标按下和拖动时改变的状态变量
     */
    public boolean endDragOperation(boolean discardChanges) {
        if (componentInput != null) {
            componentInput.setActive(false);
        }
        shapeView.setDndDragging(false);
        shapeView.setDragState(false);

        cancelDrag();
        fireObjectsStateChange(selectedObjects, false);

        if (SnapGuide.getInstance() != null) {
            SnapGuide.getInstance().release();
        }
        if (handleIndex == -1 && !dragLocked) {
            return false;
        } else {
            if (dragGroup != null) {
                dragGroup.undo();
                dragGroup.release();
                dragGroup = null;
            }

            // Handle 10 keeps its own undo path through getMovedObjects, and also clears the
            // rotation angle and the alignment helper.
            if (handleIndex == 10) {
                ISolidObject[] objects = CellStyle.getMovedObjects(selectedObjects);
                CellStyle.undoAction(ObjectArrays.toList(originalObjects), ObjectArrays.toList(objects));

                if (this.alignmentHelper != null) {
                    this.alignmentHelper.reset(null, 1.0D, 1.0D);
                }

                this.rotateAngle = 0.0F;
                EBeanUtilities.setCursor(this.shapeView.getComponent(), null, 3);
            } else {
                CellStyle.undoAction(ObjectArrays.toList(originalObjects), ObjectArrays.toList(selectedObjects));
            }

            // Handles at 100 and above with a move region own a temporary dragObject, which is
            // disposed here. Handles 0 to 9 restore the previous selection instead.
            if (this.handleIndex >= 100 && this.moveRegion != null) {
                this.anchorPoint = null;
                this.moveRegion = null;
                this.cursorRenderer = null;
                this.dragObject.dispose(true);
            } else if (this.handleIndex >= 0 && this.handleIndex <= 9 && this.selectedObjects != null) {
                this.context.restoreSelection(this.mediator, this.selectedObjects);
            }

            this.dragObject = null;
            this.updateComponentTransform();
            this.shapeView.setDndDragging(false);
            if (discardChanges) {
                this.drawShapes(null);
            }

            this.resetState();
            if (this.lastMousePoint != null) {
                // The hit result is recomputed at the last mouse point so the cursor set below
                // matches what is now under the pointer.
                this.hitResult = this.hitTest(this.lastMousePoint);
            }

            if (this.shapeView != null && this.shapeView.getAppType() == 2 && this.selectedObjects != null) {
                ShapeView aMediator = this.shapeView;
                ISolidObject[] holders = this.selectedObjects;
                if (aMediator != null && holders != null && holders.length == 1 && holders[0] != null && holders[0].getObjectType() == 3) {
                    if (holders[0].isSelected() && (!holders[0].isEditing() || this.shapeView.getEditObject() != null)) {
                        this.shapeView.beginEdit(holders[0]);
                    }

                    ChartMenuRegistry instance = ChartMenuRegistry.getInstance(this.appContext);
                    instance.handleEvent(0, holders[0]);
                }
            }
            shapeView.getComponent().setCursor(hitResult.getCursor(mediator, false, false));

            // 结束未完成的曲线绘制
            if (this.activeRenderer != null) {
                // An unfinished curve is completed before its renderer is finished and released.
                if (this.hitObject != null && ObjectRenderUtil.isCurveShape(this.hitObject.getShapeType())) {
                    ((CurveLine) this.hitObject.getShapeByPointer()).finishEditing(this.shapeView.getMediator(), null);
                }

                this.activeRenderer.finish();
                this.activeRenderer = null;
            }


            return true;
        }
    }

    public MouseEvent convertMouseEvent(MouseEvent event, int eventType) {
        return SwingUtilities.convertMouseEvent(component, event, shapeView.getEditor());
    }

    /**
     * Returns null for event types other than 0 and 2, so callers must check the result.
     */
    public MouseEvent convertPressEvent(MouseEvent event, int eventType) {
        MouseEvent converted = null;
        if (eventType == 0 || eventType == 2) {
            converted = SwingUtilities.convertMouseEvent(component, event, shapeView.getEditor());
        }

        return converted;
    }
    public void handleMouseMove(MouseEvent event, int eventType) {

    }

    /**
     * True when nothing is hit. Otherwise it is true only for an object of type 21 at handle 13
     * that has no parent.
     */
    protected boolean isParentlessDrag() {
        if (hitObject == null) {
            return true;
        } else {
            return hitObject.getObjectType() == 21 && handleIndex == 13 && hitObject.getParentObject() == null;
        }
    }
}
