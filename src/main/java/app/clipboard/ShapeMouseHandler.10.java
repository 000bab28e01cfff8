package app.clipboard;

import app.chart.mouse.ChartMediator;
import app.content.cell.CellContent;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import app.content.view.jalsalio.JalsaLioData;
import app.content.view.text.TextView;
import app.doc.layout.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.PlaceholderUtil;
import app.editor.input.SelectionUtil;
import app.format2.DocumentModel;
import app.format2.embed.EmbeddedData;
import app.format2.embed.action.EmbeddedDataActions;
import app.macro.support.focus.ControlFocusUtil;
import app.shape.connector.ConnectorBase;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.clipboard.EditModeChecker;
import app.shape.edit.ResizeAction;
import app.shape.edit.RotationSnapper;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.shape.edit.StopEditAction;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorsObject;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Routes mouse, property-change and key events for shapes in one view. It keeps per-gesture state
 * (hit object, handle, rotation angle, copy-drag flag, rubber-band outline) between press, drag
 * and release, and resets that state when a gesture ends.
 */
public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {

    /**
     * ShapeView 对象.
     */
    public ShapeView shapeView;

    /**
     * DocumentModel 对象.
     */
    public DocumentModel componentInput;

    public long eventTime;


    /**
     * AppContext2 对象.
     */
    protected AppContext2 appContext;

    protected int editMode;
    /**
     * 对应操作的组件.
     */
    protected Component component;
    IShapeMediator mediator;
    /**
     * 记录鼠标点的当前x， y坐标.
     */
    int anchorX, anchorY;
    /**
     * -1 means no index is recorded; the same sentinel is used for handleIndex and lastHitIndex.
     */
    private int hitIndex = -1;
    /**
     * 引发拖动修改的对象.
     */
    protected ISolidObject hitObject;
    protected int handleIndex = -1;

    protected float rotateAngle;

    protected RotationSnapper alignmentHelper;
    /**
     * 是否处于复制拖动状态.
     */
    protected boolean constrained;
    /**
     * Starts as a placeholder built from null and -1, so calls such as getHandleType() or
     * getMousePoint() on it work before the first real hit test.
     */
    protected ShapeCursor hitResult = ShapeCursor.create(null, -1, null);
    /**
     * 当前选取对象.
     */
    protected ISolidObject[] selectedObjects;

    /**
     * 复制模式标志,判断当前状态是否为复制模式，是复制则为true,否则为false.
     */
    public boolean copyMode;
    /**
     * 显示比例.
     */
    protected double scaleX = 1, scaleY = 1;
    /**
     * 页面绘制原点偏移量.
     */
    protected Point2D offset;
    /**
     * IBaseShape对象，用于绘制对象轮廓显示可见.
     */
    protected IBaseShape baseShape;

    /**
     * 点中一个对象后,是否已经发生拖动.
     */
    protected boolean dragStarted;
    protected boolean inkMarking;
    protected boolean armed;
    protected int aimState;

    protected ActionList dndCache;
    /**
     * 当前选取图形数组备份.
     */
    protected ISolidObject[] originalObjects;

    protected ISolidObject dragObject;

    //修改区域,在选区拖动过程中,保存上次修改区域,用于刷新.
    protected int[] dirtyRegions;
    protected float[] endCoords;
    private int lastHitIndex = -1;
    protected Point pressPoint;

    private ActionList cursorRenderer;
    private JalsaLioShape anchorGroup;

    private static boolean autoLayoutEnabled;

    private static boolean dragEnabled;
    BarcodeEditCommand activeEdit;
    ActionList activeRenderer;

    private BasicStroke dashStroke;
    private ConnectorStateAction dragGroup;
    protected boolean clickEditable;
    protected boolean blocked;
    protected final int MAX_EXTENT = 800;
    public static int NONE = Integer.MIN_VALUE;
    private RotationSnapper dragInfo;

    /**
     * Runs one step of rubber-band selection. Type 0 handles the press and records the start
     * point, type 1 moves the end point and redraws the outline, and type 2 selects the enclosed
     * objects and resets state. Any other type only clears the input mode and index.
     */
    private void dispatchMouse(final MouseEvent e, int type) {
        // The input mode and index are cleared before the switch, so they are reset even on the
        // early returns below.
        componentInput.setMode(0);
        componentInput.setIndex(-1);

        switch (type) {
            case 0:
                // While edit mode is active, the press is handed to a command and nothing else
                // runs. No outline start point is recorded.
                if (EditModeChecker.isEditModeActive()) {
                    this.appContext.getCommands().execute(386);
                    return;
                }
                if (!this.isModeActive(e.getModifiers())) {
                    ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
                    // A press on an absorb point of a single selected object shows the cross
                    // cursor and ends here. The selection is kept and no rubber band starts.
                    if (selectedObjects != null && selectedObjects.length == 1) {
                        AbsorbPointTool.selectAbsorbPointAt(this.mediator, selectedObjects[0], selectedObjects[0].getAbsorbPointsXY(), e.getPoint(), this.scaleX, this.scaleY, this.offset);
                        if (AbsorbPointTool.hasSelection()) {
                            this.shapeView.setCursor(ShapeCursor.getCrossCursor(true));
                            return;
                        }
                    }

                    if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                        boolean needStop = true;
                        TextEditor contentEditor = this.mediator.getWord();
                        // Editing is not stopped when the caret's absolute offset classifies as 5.
                        // Any other offset, or no text editor, stops editing.
                        if (contentEditor != null && SelectionUtil.classifyOffset(BorderUtil.toAbsoluteOffset(contentEditor.getCaretOffset(), this.hitObject)) == 5) {
                            needStop = false;
                        }

                        if (needStop) {
                            this.shapeView.stopEdit();
                        }
                        // Selects exactly one position at the caret, from position to position +
                        // 1. This happens only in edit state 1, for layout type 6, with no
                        // selection target, and when the button event was not consumed.
                        if (this.appContext.getEditState() == 1 && this.hitObject.getLayoutType() == 6 && this.appContext.getSelectionInfo().target == null && !this.handleButtonEvent(e, 0)) {
                            contentEditor = ((TextView) this.shapeView).getTextEditor();
                            long position = BorderUtil.toAbsoluteOffset(contentEditor.getCaretOffset(), this.hitObject);
                            contentEditor.getSelection().setStart(position);
                            contentEditor.getSelection().setEnd(position + 1L);
                        }

                        if (BarcodeUtils.isBarcodeObject(this.shapeView, this.hitObject)) {
                            // The selection array is replaced only when it is null or its first
                            // entry is not the hit object. Otherwise the existing array is kept as
                            // it is.
                            if (this.selectedObjects == null || this.selectedObjects[0] != this.hitObject) {
                                this.selectedObjects = new ISolidObject[1];
                                this.selectedObjects[0] = this.hitObject;
                            }

                            this.shapeView.setLineEdit(false);
                            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(this.shapeView, this.hitObject, 101));
                            this.mediator.synchronizeState(this.selectedObjects);
                        }
                        if ((this.appContext.getFlags() & 2) != 0) {
                            this.appContext.setPendingAction(-3);
                            this.appContext.getCommands().setState(353, false);
                        }
                        // A multi-click returns before handleMouseMove, so a double click never
                        // starts a rubber band.
                        if (e.getClickCount() > 1) {
                            return;
                        }
                    } else {
                        ControlFocusUtil.releaseFocus(this.appContext);
                        // A chart mediator is deselected without its default behaviour, and its
                        // state is synchronised to null explicitly. Other mediators use plain
                        // deSelectAll().
                        if (this.mediator instanceof ChartMediator) {
                            this.mediator.deSelectAll(false);
                            this.mediator.synchronizeState((ISolidObject) null);
                        } else {
                            this.mediator.deSelectAll();
                        }
                        this.selectedObjects = null;
                    }
                }

                this.handleMouseMove(e, 0);
                // When armed or ink marking, the press stops here and no outline start point is
                // set.
                if (this.armed || this.inkMarking) {
                    break;
                }
                if (ShapeUtils.canBeginDrawing(this.appContext, this.hitObject, this.handleIndex) && EBeanUtilities.isLeftButton(e)) {
                /*
                   标记下是否开始画图,记录起始点.
                 */
                    if (!this.clickEditable) {
                        this.dragStarted = true;
                    }

                    // The outline shape is created lazily in every case. A drag or release can
                    // arrive after a press that returned early and never created it.
                    if (this.baseShape == null) {
                        this.baseShape = ShapeFactory.createTextBoxShape(1);
                    }

                    // Points come from a pool and must be returned with recyclePoint. The point
                    // that comes back from transformPoint is the one recycled.
                    Point2D point = ShapeUtils.obtainPoint();
                    point.setLocation(e.getX(), e.getY());
                    point = ShapeUtils.transformPoint(point, this.scaleX, this.scaleY, this.offset, false);

                    this.baseShape.setStartPoint((float) point.getX(), (float) point.getY());
                    ShapeUtils.recyclePoint(point);
                }
                break;
            case 1:
                Point2D point2D = ShapeUtils.obtainPoint();
                point2D.setLocation(e.getX(), e.getY());
                // The barcode shape is updated with the raw event coordinates. This must happen
                // before point2D is replaced by the transformed point.
                if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                    BarcodeUtils.updateBarcodeShape((JalsaLioShape) this.hitObject, point2D, this.scaleX, this.scaleY, this.offset);
                }

                if (this.baseShape == null) {
                    this.baseShape = ShapeFactory.createTextBoxShape(1);
                }

                point2D = ShapeUtils.transformPoint(point2D, this.scaleX, this.scaleY, this.offset, false);
                this.baseShape.setEndPoint((float) point2D.getX(), (float) point2D.getY());
                Shape shape = this.baseShape.getShape();
                // The outline is built in transformed coordinates and converted back with the same
                // scale and offset before it is drawn.
                shape = ObjectRenderUtil.transformShape(shape, this.scaleX, this.scaleY, this.offset);

                // For handle type 60 the feedback is a straight line from the anchor to the mouse
                // in raw event coordinates, not the outline shape.
                if (this.hitResult.getHandleType() == 60) {
                    this.drawShapes(new Shape[]{new GeneralPath(new Line2D.Float(this.anchorX, this.anchorY, e.getX(), e.getY()))});
                } else {
                    this.drawShapes(new Shape[]{shape});
                }
                ShapeUtils.recyclePoint(point2D);
                break;
            case 2:
                if (this.baseShape == null) {
                    this.baseShape = ShapeFactory.createTextBoxShape(1);
                }
                point2D = ShapeUtils.obtainPoint();
                point2D.setLocation(e.getX(), e.getY());
                point2D = ShapeUtils.transformPoint(point2D, this.scaleX, this.scaleY, this.offset, false);

                this.baseShape.setEndPoint((float) point2D.getX(), (float) point2D.getY());
                ShapeUtils.recyclePoint(point2D);

                Object object = null;
                ShapeModel model = this.mediator.getModel();

                // When the hit object is type 21, the rubber band selects only among that shape's
                // current objects, not the whole model.
                if (this.hitObject != null && this.hitObject.getObjectType() == 21) {
                    model = (JalsaLioShape) this.hitObject;
                }

                ISolidObject[] currentObjects = model.getCurrentObjects();
                boolean flag = false;
                if (currentObjects != null) {
                    shape = this.baseShape.getShape();
                    flag = this.selectObjectsInShape(shape, currentObjects);
                }

                if (flag) {
                    // After a successful selection, the selection is read back from the mediator
                    // rather than derived from the outline.
                    this.selectedObjects = this.mediator.getSelectedObjects();
                    if (this.selectedObjects != null) {
                        int length2 = this.selectedObjects.length;
                        for (int j = 0; j < length2; ++j) {
                            ControlFocusUtil.setFocusItem(this.appContext, this.selectedObjects[j], false);
                        }

                    }

                    this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.shapeView, this.selectedObjects, false, 101));
                    this.mediator.synchronizeState(this.selectedObjects);
                    // When command 288 is unchecked or the painter mode is 0, the mode is forced
                    // to 0. Otherwise the format is applied to the new selection. Mode 1 is
                    // one-shot: it unchecks 288, resets the mode and refreshes both cursors. Any
                    // other mode stays active for the next selection.
                    if (!this.appContext.getCommands().isChecked(288) || this.mediator.getFormatPainterMode() == 0) {
                        this.mediator.setFormatPainterMode(0);
                    } else {
                        this.mediator.applyFormat(this.selectedObjects);
                        if (this.mediator.getFormatPainterMode() == 1) {
                            this.appContext.getCommands().setState(288, false);
                            this.mediator.setFormatPainterMode(0);
                            this.shapeView.getComponent().getParent().setCursor(this.mediator.getOutSizeCursor(e.getPoint()));
                            this.hitResult = this.hitTest(e.getPoint());
                            this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext)));
                        }
                    }
                }

                // Passing null clears the drawn outline. A full repaint follows only if dirty
                // regions were recorded.
                this.drawShapes(null);
                if (this.dirtyRegions != null) {
                    this.component.repaint();
                }
                this.resetState2();
        }
    }

    public boolean acceptsObject(ISolidObject object) {
        return true;
    }

    /**
     * Grouping is restricted only inside an organization smart art that has a selection. Every
     * selected node must match the object on whether its node type is zero. Non-zero nodes must
     * also match on whether the shape type is a texture type. In all other cases, including no
     * selection, the answer is true.
     */
    public boolean canGroupWith(ISolidObject object) {
        JalsaLioShape farther = BarcodeUtils.getJalsaLio(object);
        if (farther != null && farther.isOrganization()) {
            ISolidObject[] sbs = farther.getSelectedObjects();
            if (sbs != null) {
                boolean eq1 = object.getNodeType() != 0;
                boolean texture = ShapeUtil.isTextureShapeType(object.getShapeType());
                for (int i = sbs.length - 1; i >= 0; --i) {
                    if (eq1 != (sbs[i].getNodeType() != 0)) {
                        return false;
                    }
                    if (eq1 && texture != ShapeUtil.isTextureShapeType(sbs[i].getShapeType())) {
                        return false;
                    }
                }

                return true;
            }
        }

        return true;
    }

    public void onMouseDrag(MouseEvent e, int type) {
    }

    /**
     * Acts only for type 0, and only on the first selected object. Type 8 opens its cell content.
     * Type 35 opens its embedded data only when a target is found.
     */
    public void openSelectedContent(MouseEvent e, int type) {
        if (type == 0) {
            this.selectedObjects = this.mediator.getSelectedObjects();
            if (this.selectedObjects != null && this.selectedObjects.length > 0) {
                if (this.selectedObjects[0].getObjectType() == 8) {
                    this.appContext.getCellObjectHandler().open(this.selectedObjects[0].getCellObjectSheet(), (CellContent) this.selectedObjects[0].getDataByPointer());
                } else if (this.selectedObjects[0].getObjectType() == 35 && EmbeddedDataActions.findTarget(this.appContext) != null) {
                    EmbeddedData data = (EmbeddedData) this.selectedObjects[0].getDataByPointer();
                    EmbeddedDataActions.open(this.appContext, this.appContext.getDocument(), data);
                }
            }
        }
    }

    public void onDeactivate() {
    }

    public void beginCopyDrag(MouseEvent e) {
        // Cloning happens at most once per drag. Setting constrained blocks later calls until
        // endCopyDrag clears it.
        if (!this.constrained && this.hitObject != null && ((e.getModifiers() & 2) != 0 || this.appContext.isModifierHeld() && this.copyMode)) {
            if (this.handleIndex == 13 || this.handleIndex == 14) {
                if (this.appContext.getCommands().isAvailable(21)) {
                    if (this.shapeView.getAppType() != 2 || !this.shapeView.isPictureClip()) {
                        boolean flag = false;
                        // The clone is made only once the drag object has moved away from the hit
                        // object. A press with no movement never copies.
                        if (this.dragObject != null && this.dragObject.getShapeByPointer() != null) {
                            flag = this.hitObject.getX() != this.dragObject.getX() || this.hitObject.getY() != this.dragObject.getY();
                        }

                        if (this.selectedObjects != null && this.selectedObjects.length > 0 && flag) {
                            this.constrained = true;
                            this.cloneSelection();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a copy-drag is completed with a non-null selection. Every other path
     * returns false. Only the move-finish path rebuilds the selection and the hit object.
     */
    public boolean endCopyDrag(MouseEvent e) {
        if (this.constrained && (e.getModifiers() & '\u1c00') == 0) {
            if (this.shapeView.getAppType() != 2 || !this.shapeView.isPictureClip()) {
                // Cleared before any other work, so a repeated release cannot complete the same
                // copy twice.
                this.constrained = false;
                if ((e.getModifiers() & 2) != 0 || this.appContext.isModifierHeld() && this.copyMode) {
                    ISolidObject[] objects = this.mediator.getSelectedObjects();
                    boolean bool = false;
                    if (objects == null) {
                        return false;
                    } else {
                        ISolidObject[] copyObj = objects;
                        objects = ShapeUtils.filterSelection(objects, false);
                        if (objects != null) {
                            int count = objects.length;

                            // Filtered objects and selectedObjects are walked by the same index.
                            // selectedObjects must be at least as long as the filtered array.
                            for (int index = 0; index < count; ++index) {
                                objects[index].setSelected(this.shapeView, false);
                                if (objects[index].getObjectType() == 3) {
                                    if (objects[index].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) objects[index].getDataByPointer();
                                        if (controller != null) {
                                            ShapeEditor editor = controller.getTool();
                                            if (controller.isEditing()
                                                    && this.mediator.getView() != null
                                                    && this.mediator.getView().getAppType() == 3) {
                                                controller.setComponent((JComponent) this.mediator.getView(), false);
                                            }

                                            editor.setStrokeWidth(-1);
                                        }
                                    }
                                }
                                this.selectedObjects[index].setSelected(this.shapeView, true);
                                // Any pair that differs by reference marks this release as a real
                                // copy. If all pairs are identical, it is handled as a move.
                                if (objects[index] != this.selectedObjects[index]) {
                                    bool = true;
                                }
                            }
                        }

                        // A single type 10 object in edit mode 0 is always handled as a move.
                        if (this.editMode == 0 && objects.length == 1 && objects[0].getObjectType() == 10) {
                            bool = false;
                        }

                        if (copyObj != null) {
                            int count = copyObj.length;

                            for (int i = 0; i < count; ++i) {
                                if (copyObj[i].getObjectType() != 16) {
                                    copyObj[i].setSelected(this.shapeView, false);
                                }
                                if (copyObj[i].getObjectType() == 3) {
                                    if (this.shapeView != null && this.editMode == 0 && copyObj[i].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) copyObj[i].getDataByPointer();
                                        controller.getTool().setStrokeWidth(-1);
                                        controller.setComponent((JComponent) this.shapeView, false);
                                    }
                                }
                            }
                        }

                        if (this.selectedObjects != null && objects != null && bool) {
                            // Focus is shifted by the offset between the first object in
                            // selectedObjects and the first filtered object.
                            double x = this.selectedObjects[0].getX() - objects[0].getX();
                            double y = this.selectedObjects[0].getY() - objects[0].getY();
                            ControlFocusUtil.adjustFocus(this.appContext, x, y);
                        }

                        CompoundEdit edit;
                        if (bool) {
                            HitTester.recordTargets(ShapeObjectUtils.flattenGroupArray(this.originalObjects), ShapeObjectUtils.flattenGroupArray(this.selectedObjects));
                            float moveDx = 0;
                            float moveDy = 0;
                            if (this.originalObjects != null) {
                                // Example: if originalObjects[0] has x = 100 and the first
                                // filtered object has x = 140, every selected object moves by -40
                                // on x. Without originals the delta is 0.
                                moveDx = this.originalObjects[0].getX() - objects[0].getX();
                                moveDy = this.originalObjects[0].getY() - objects[0].getY();
                            }
                            int length = objects.length;
                            // The loop is bounded by the filtered count but moves selectedObjects
                            // entries. The two arrays must line up.
                            for (int i = 0; i < length; ++i) {
                                ISolidObject solidObject = this.selectedObjects[i];
                                this.aimState = 0;
                                solidObject.moveByValue(moveDx, moveDy, moveDx, moveDy, 0);
                            }
                            edit = new BarcodeEditCommand(this.mediator, objects, this.selectedObjects);
                            int selectedLength = this.selectedObjects.length;

                            for (int i = 0; i < selectedLength; ++i) {
                                ((DoorsObject) this.selectedObjects[i]).blend(this.selectedObjects[i].getCellObjectSheet(), 49, this.mediator.getActiveCellSheet(), 49, this.mediator.getActiveCellSheet().size(), this.mediator.getActiveCellSheet().size());
                            }
                            if (this.selectedObjects[0].getObjectType() == 3) {
                                if (this.selectedObjects[0].getDataByPointer() != null && this.mediator != null && !this.mediator.isObjectSelect()) {
                                    if (this.selectedObjects[0].getDataByPointer() instanceof EditController) {
                                        EditController controller = (EditController) this.selectedObjects[0].getDataByPointer();
                                        if (controller != null) {
                                            ShapeEditor editor = controller.getTool();
                                            if (!controller.isEditing() && this.shapeView != null && this.shapeView.getAppType() == 3) {
                                                ChartUtils.beginChartTextEdit(this.selectedObjects[0], controller, this.mediator.getView(), null);
                                            }
                                            editor.setStrokeWidth(0);
                                        }
                                    }
                                }
                            }
                            // Added objects and the stop-edit action go into the same compound
                            // edit before finish(), so one undo removes the whole copy.
                            edit.addEdit(this.mediator.addObjects(this.selectedObjects));
                            edit.addEdit(new StopEditAction(this.mediator, this.selectedObjects));
                            edit.finish();

                            if (this.selectedObjects != null && this.shapeView.getAppType() == 3) {
                                int selectedCount = this.selectedObjects.length;

                                for (int i = 0; i < selectedCount; ++i) {
                                    SolidContentInterface dos = this.selectedObjects[i].getDataByPointer();
                                    if (dos != null && dos instanceof JalsaLioData) {
                                        EditorHelper.refreshObjectText(this.selectedObjects[i], this.mediator);
                                    } else if (this.selectedObjects[i].getObjectType() == 22) {
                                        ISolidObject[] binds = this.selectedObjects[i].getObjects();
                                        if (binds != null) {
                                            int boundSize = binds.length;

                                            for (int j = 0; j < boundSize; ++j) {
                                                dos = binds[j].getDataByPointer();
                                                if (dos != null && dos instanceof JalsaLioData) {
                                                    EditorHelper.refreshObjectText(binds[j], this.mediator);
                                                }
                                            }
                                        }
                                    } else if (this.selectedObjects[i].getObjectType() == 21) {
                                        ISolidObject[] ots = ((JalsaLioShape) this.selectedObjects[i]).getCurrentObjects();
                                        if (ots != null) {
                                            int otLength = ots.length;

                                            for (int j = 0; j < otLength; ++j) {
                                                dos = ots[j].getDataByPointer();
                                                if (dos != null && dos instanceof JalsaLioData) {
                                                    EditorHelper.refreshObjectText(ots[j], this.mediator);
                                                } else if (ots[j].getObjectType() == 22) {
                                                    ISolidObject[] objs = ots[j].getObjects();
                                                    if (objs != null) {
                                                        int objLength = objs.length;
                                                        for (int k = 0; k < objLength; ++k) {
                                                            dos = objs[k].getDataByPointer();
                                                            if (dos != null && dos instanceof JalsaLioData) {
                                                                EditorHelper.refreshObjectText(objs[k], this.mediator);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            this.mediator.fireUndoableEditUpdate(edit, "复制对象");
                            // The selection is read back after the edit is recorded, so state
                            // events and synchronisation use the mediator's current objects.
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            this.fireObjectsStateChangeAt(this.selectedObjects, true, 1);
                            this.mediator.synchronizeState(this.selectedObjects);
                        } else {
                            this.selectedObjects = this.mediator.getSelectedObjects();
                            if (this.selectedObjects != null) {
                                edit = new BarcodeEditCommand(this.mediator, this.selectedObjects, this.selectedObjects);
                                // Without cached drag edits, the undo entry is fired only for a
                                // non-empty selection. With a cache, the cache is folded into this
                                // edit and cleared so it is not reused.
                                if (this.dndCache == null) {
                                    edit.addEdit(new ShapeSnapshot(this.mediator, this.selectedObjects, 6));
                                    this.fireObjectsStateChangeAt(this.selectedObjects, true, 1);
                                    edit.finish();
                                    if (this.selectedObjects != null && this.selectedObjects.length != 0) {
                                        this.mediator.fireUndoableEditUpdate(edit, "移动对象");
                                    }
                                } else {
                                    edit.addEdit(this.dndCache);
                                    edit.addEdit(new ShapeSnapshot(this.mediator, this.selectedObjects, 6));
                                    edit.finish();
                                    this.mediator.fireUndoableEditUpdate(edit, "移动对象");
                                    this.dndCache = null;
                                }
                            }
                        }
                        //检查鼠标位置是否变化
                        if (hitResult.getMousePoint() != null && (e.getX() != hitResult.getMousePoint().getX() || e.getY() != hitResult.getMousePoint().getY())) {
                            hitResult = this.hitTest(e.getPoint());
                        }
                        this.shapeView.setCursor(this.hitResult.getCursor(this.mediator, false, ObjectRenderUtil.hasFlag2(this.appContext) && this.hitObject != null));
                        this.resetState2();
                        return true;
                    }
                } else {
                    if (this.selectedObjects != null) {
                        int index = -1;
                        int length = this.selectedObjects.length;

                        // Finds the hit object's position in the old selection. Setting i to the
                        // length ends the loop at the first match.
                        for (int i = 0; i < length; ++i) {
                            if (this.selectedObjects[i] == this.hitObject) {
                                index = i;
                                i = this.selectedObjects.length;
                            }
                        }

                        this.selectedObjects = this.mediator.getSelectedObjects();
                        if (index != -1) {
                            // The hit object is re-pointed to the entry at the same index in the
                            // refreshed selection. This assumes the refreshed array is at least
                            // that long.
                            this.hitObject = this.selectedObjects[index];
                        }
                        this.componentInput.refreshSelection(this.appContext);
                        return false;
                    } else
                        return false;
                }
            } else
                return false;
        } else
            return false;
    }

    public void onActivate2() {
    }

    /**
     * 完成旋转后的处理.
     *
     */
    public void finishRotation() {
        // All recording is skipped for a zero angle. The cleanup after this block always runs.
        if (this.rotateAngle != 0.0F) {
            this.shapeView.setDragState(false);
            ISolidObject[] objects = this.selectedObjects;
            ISolidObject[] nexts = HitTester.expandTargets(this.selectedObjects);
            HitTester.recordTargets(ShapeObjectUtils.flattenGroupArray(this.originalObjects), ShapeObjectUtils.flattenGroupArray(nexts));
            CompoundEdit edit = new BarcodeEditCommand(this.mediator, objects, objects, true);
            // Cached drag edits are folded into the rotation edit and dropped, so they are undone
            // together and never added twice.
            if (this.dndCache != null) {
                edit.addEdit(this.dndCache);
                this.dndCache = null;
            }
            ActionList layoutAction;
            // Inside a container, layout is recorded for the container. Otherwise a snapshot of
            // the expanded targets plus placeholders is taken.
            if (this.hitResult.isInContainer())
                layoutAction = BarcodeUtils.createLayoutAction(this.mediator, new ShapeObject[]{this.hitResult.getExtraState()});
            else
                layoutAction = new ShapeSnapshot(this.mediator, PlaceholderUtil.addPlaceholderObjects(this.appContext, nexts), 0, true);

            ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(nexts);
            // The layout action, snapshot and resize action are all built before any angle is
            // changed below. Keep them ahead of the loop.
            ShapeSnapshot snapshot = new ShapeSnapshot(this.mediator, PlaceholderUtil.addPlaceholderObjects(this.appContext, flattened), 10);
            ResizeAction resizeAction = this.hitResult.isInContainer() ? new ResizeAction(this.appContext, this.hitResult.getExtraState(), false) : null;
            ControlFocusUtil.applyRotation(this.appContext, this.rotateAngle);
            Rectangle2D.Float page = null;
            // The page bounds exist only in edit modes 0 and 3. In other modes page stays null and
            // no object is framed to the page.
            if (this.editMode == 0)
                page = this.mediator.getMainControl().getMainFrame().getPageBounds(this.shapeView);
            else if (this.editMode == 3)
                page = (Rectangle2D.Float) this.shapeView.getMediator().call(8, null);
            boolean isRotate = false;
            // Group shapes and non-rotatable objects are skipped. Example: an object at 30 degrees
            // rotated by 45 ends at 75.
            for (int i = 0, len = nexts.length; i < len; ++i) {
                if (ShapeUtils.isRotatable(nexts[i], shapeView) && !ShapeUtil.isGroupShapeType(nexts[i].getShapeType())) {
                    nexts[i].setViewRotateAngle(this.rotateAngle + nexts[i].getViewRotateAngle(), true);
                    nexts[i].resetContentSize(this.mediator);
                    // Framing to the page is skipped inside a container and for type 7 objects in
                    // edit mode 3.
                    if (!this.hitResult.isInContainer() && page != null && (this.editMode != 3 || nexts[i].getObjectType() != 7)) {
                        BarcodeUtils.applyFrame(page, nexts[i]);
                        ShapeUtils.refreshObjectLayout(nexts[i]);
                    }

                    Enumeration enumeration = nexts[i].getConnector();
                    if (enumeration != null)
                        while (enumeration.hasMoreElements()) {
                            ISolidObject cj = (ISolidObject) enumeration.nextElement();
                            ((ConnectorBase) cj.getShapeByPointer()).finishMove(cj, nexts[i]);
                        }
                    isRotate = true;
                }
            }
            AbsorbPointTool.refreshAbsorbPoints(nexts, true);
            edit.addEdit(layoutAction);
            edit.addEdit(snapshot);

            edit.addEdit(resizeAction);

            if (this.hitResult.isInContainer()) {
                edit.addEdit(BarcodeUtils.createUpdateAction(this.mediator, this.hitResult.getExtraState(), nexts));
                if (this.editMode == 0) {
                    // In edit mode 0 the container itself is also framed to the page as part of
                    // the same edit.
                    edit.addEdit(BarcodeUtils.applyFrame(page, this.hitResult.getExtraState()));
                }
            }

            edit.finish();
            this.mediator.updateHolder(nexts, 4);
            this.mediator.fireUndoableEditUpdate(edit, "旋转对象");
            if (this.shapeView.getAppType() == 1) {
                TextEditor textComp = (TextEditor) this.shapeView.getComponent();
                // The text layout is refreshed only when painting is blocked at the caret.
                if (textComp.isPaintBlocked(textComp.getCaretOffset()))
                    textComp.getLayoutHelper().refreshLayout();
            }
            this.fireObjectsStateChange(objects, true);
            this.fireObjectsStateChange(objects, true);
        }
        // The helpers are cleared with unit scale, so no snapping targets survive into the next
        // gesture.
        if (this.alignmentHelper != null)
            this.alignmentHelper.setTargets(null, 1.0D, 1.0D);
        if (this.dragInfo != null)
            this.dragInfo.setTargets(null, 1.0D, 1.0D);
        // Drag state is cancelled and the angle reset even when no rotation was recorded, so the
        // next gesture starts from zero.
        this.cancelDrag();
        this.rotateAngle = 0;
        // With the object task pane shown, a single selection is synchronised as one object and
        // anything else as an array, including null.
        if (this.appContext.panels.getPanel(67) instanceof ObjectTaskPane)
            if (this.selectedObjects != null && this.selectedObjects.length == 1)
                this.mediator.synchronizeState(this.selectedObjects[0]);
            else
                this.mediator.synchronizeState(this.selectedObjects);
        EBeanUtilities.setCursor(this.shapeView.getComponent(), null, 3);
    }




}
