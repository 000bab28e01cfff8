package app.shape.edit;

import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.file.ole.OleDisplay;
import emo.system.AppContext2;
import emo.system.ViewState;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeFactory;
import app.shape.ShapeMouseHandler;
import app.shape.ShapeObject;
import app.shape.model.ShapeUtil;
import app.shape.connector.IconStyles;
import app.shape.line.CurveLine;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.layout.BorderUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.sheet.EditorTypes;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextFormatUtils;
import app.slide.view.SlideMouseHandler;
import app.imagecache.ChartSheet;
import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.text.api.data.JalsaLioData;
import app.editor.input.ah;

// Mediates shape creation, styling, selection and mouse handling for shapes on a cell sheet.
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
	protected AppContext2 application;
	protected ShapeView view;
	protected ShapeEditor undoKit;
	private boolean autoFit = true;
	private boolean autoScale = true;
	private int markPenType = 10;
	private transient boolean dirty2;
	private transient short cursorType = -1;
	public boolean allowDrag;
	public boolean allowResize;
    // Selected objects in selection order; selectedObjectArray caches them as an array.
    private LinkedHashSet dirtyItems;
    private ISolidObject[] selectedObjectArray;
    private boolean markActive;
    private ISolidObject clipObject;
    private boolean pendingFlag;
    private boolean dirtyFlag;

    public void copyFile(File source, File target) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            inChannel = input.getChannel();
            outChannel = output.getChannel();
            // The whole source is requested from offset 0.
            inChannel.transferTo(0L, inChannel.size(), outChannel);
        } catch (IOException e) {
            // Failures are printed, not thrown, so the caller cannot tell whether the target was
            // written.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (output != null) {
                    output.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void insertCameraLinkRangeObject(IBaseShape shape, Point point) {
    }

    @Override
    public void startInkMark(int penType, Object texture, int lineStyle) {
        this.markPenType = penType;
        this.setMarkTexture(texture);
        this.setMarkLineStyle(lineStyle);
        this.setMarkPenType(penType);
    }

    protected Set getSelObjSet() {
        // The set is created lazily. A new set drops any cached array so it cannot outlive the
        // set.
        if (this.dirtyItems == null) {
            this.dirtyItems = new LinkedHashSet();
            this.selectedObjectArray = null;
        }

        return this.dirtyItems;
    }

    @Override
    public boolean addSelObj(ISolidObject object) {
        // Removing first and then adding moves an object that is already selected to the end, so
        // re-selecting it makes it the last selected. LinkedHashSet alone keeps the first
        // insertion position of a re-added element.
        this.getSelObjSet().remove(object);
        boolean added = this.getSelObjSet().add(object);
        if (added) {
            this.selectedObjectArray = null;
        }

        return added;
    }

    @Override
    public boolean addAllSelObj(Collection collection) {
        // For an empty collection this returns false and leaves the cache as it is.
        this.getSelObjSet().removeAll(collection);
        boolean added = this.getSelObjSet().addAll(collection);
        if (added) {
            this.selectedObjectArray = null;
        }

        return added;
    }

    @Override
    public boolean removeSelObj(ISolidObject object) {
        boolean removed = this.getSelObjSet().remove(object);
        if (removed) {
            this.selectedObjectArray = null;
        }

        return removed;
    }

    @Override
    public void removeAllSelObj() {
        this.selectedObjectArray = null;
        // The set is dropped entirely, and getSelObjSet creates a new one on next use.
        if (this.dirtyItems != null) {
            this.dirtyItems.clear();
            this.dirtyItems = null;
        }

    }

    @Override
    public ISolidObject[] getSelObjArr() {
        // The cache is reused only when it is non-empty. An empty selection rebuilds and returns a
        // fresh empty array each call, never null. The cached array itself is returned, so writing
        // into it changes what later callers see.
        if (this.selectedObjectArray != null && this.selectedObjectArray.length > 0) {
            return this.selectedObjectArray;
        } else {
            if (this.dirtyItems != null) {
                this.selectedObjectArray = (ISolidObject[])this.dirtyItems.toArray(new ISolidObject[0]);
                if (this.selectedObjectArray != null && this.selectedObjectArray.length > 0) {
                    return this.selectedObjectArray;
                }
            }

            return new ISolidObject[0];
        }
    }

    @Override
    public ISolidObject getLastSelObj() {
        ISolidObject[] selected;
        if ((selected = this.getSelObjArr()) != null && selected.length > 0) {
            // The last array element is the most recently added object, because addSelObj and
            // addAllSelObj move re-added objects to the end. Returns null when nothing is
            // selected.
            return selected[selected.length - 1];
        } else {
            return null;
        }
    }

    public boolean isDrawingEnabled() {
        // The drawing flag is stored in allowResize, and handleMouseEvent toggles it around drags.
        return this.allowResize;
    }

    public void setDrawingEnabled(boolean enabled) {
        this.allowResize = enabled;
    }

    @Override
    public void setMark(boolean mark) {
        this.markActive = mark;
    }

    @Override
    public boolean getMark() {
        return this.markActive;
    }

    @Override
    public ISolidObject createOject(int[] types, List points) {
        int objectType = types[0];
        int shapeType = types[1];
        float x1 = (float)((Point2D.Float)points.get(0)).getX();
        float y1 = (float)((Point2D.Float)points.get(0)).getY();
        // With a single point the object gets a default 96 by 96 extent, so (10, 20) becomes the
        // box from (10, 20) to (106, 116). Elements must be Point2D.Float.
        float x2 = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getX() : x1 + 96.0F;
        float y2 = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getY() : y1 + 96.0F;
        this.application.beginInsert(types);
        IBaseShape shape = ShapeFactory.createShape(this.application, shapeType);
        CompoundEdit edit = new CompoundEdit();
        if (ObjectRenderUtil.isLineShapeType(shapeType)) {
            CurveLine line = (CurveLine)shape;
            if (line.getLineType() == 3) {
                shape.setStartPoint(x1, y1);
                shape.setEndPoint(x2, y2);
            }

            // This reads points.get(1) regardless of list size, so line shapes need at least two
            // points even though the default extent above allows one.
            line.addPoint((Point2D)points.get(1), 4);
        } else if (shapeType == 19) {
            shape.setStartPoint(x1, y1);
            shape.setEndPoint(x2, y2);
        }

        shape.insertFinish(1.0, 1.0, new Point2D.Float(0.0F, 0.0F));
        ISolidObject object = new ShapeObject(this.getActiveCellSheet(), objectType, shape, null, this);
        object.changeParentPos();
        edit.addEdit(Dispatch.createAddEdit(this, object, null));
        AttrTable shareAttLib = object.getShareAttLib();
        int fillAttRow = object.getFillAttRow();
        int fillAttLib = object.getFillAttLib();
        if (object.getObjectType() != 7) {
            // Defaults are written when attribute -233 is absent or the shape reports no fill.
            // Object type 7 skips both fill and line defaults.
            if (!shareAttLib.hasAttribute(fillAttRow, fillAttLib, -233) || !shape.hasFill()) {
                object.setFillAttLib(object.getFillInfo().ensureDefault(shareAttLib, fillAttRow, fillAttLib, shape.hasFill()));
            }

            int lineOtherLib = object.getLineOtherLib();
            if (!shareAttLib.hasAttribute(fillAttRow, lineOtherLib, -233) || !shape.hasStroke()) {
                object.setLineOtherLib(object.getLineInfo().ensureDefault(shareAttLib, fillAttRow, lineOtherLib, shape.hasStroke()));
            }
        }

        int beginTextEdit = 0;
        if (object.getObjectType() == 7 || ShapeUtil.isTextShape(object.getShapeType(), true, false)) {
            if (object.getDataByPointer() == null) {
                object.setDataByPointer((JalsaLioData)ReflectUtil.newInstanceWithArgs("g.a9.c.ah", object.getCellObjectSheet(), 14));
            }

            beginTextEdit = 1;
        }

        if (ObjectRenderUtil.isLineShapeType(shapeType)) {
            shape.getCutLine(object);
        } else if (objectType == 7 || objectType == 1 && object.getLayoutByPointer() != null) {
            object.setTextAttLib(CellAttributes.setChecked(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
            object.setTextAttLib(CellAttributes.setEnabled(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
            object.setTextAttLib(CellAttributes.setSelected(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), false));
        }

        // The bounds action is built before setBounds runs, so it sees the object's bounds from
        // before the new ones are applied.
        edit.addEdit(new ObjectBoundsAction(this, new ISolidObject[]{object}));
        // The corners are normalized, so a drag from (50, 40) to (10, 10) gives bounds x 10, y 10,
        // width 40, height 30.
        object.setBounds(x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2, Math.abs(x2 - x1), Math.abs(y2 - y1));
        object.setSelected(this.view, true);
        this.synchronizeState(object);
        // The compound edit is ended and fired before text editing begins, so the text edit
        // session below is not part of this undo step.
        edit.end();
        this.fireUndoableEditUpdate(edit, ObjectRenderUtil.getEditName(object));
        if (beginTextEdit != 0) {
            if (CellAttributes.isSelected(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())) {
                ShapeUtils.charStylePending(object, this.view);
            }

            if (this.view != null) {
                this.view.beginEdit(object);
                // The cast assumes the data set for text shapes above is an ah.
                ah content = (ah)object.getDataByPointer();
                content.getLayer().getSelection().setPosition(content.getOrCreateModel().resolvePosition(content.getLayer().getPosition()));
                SelectionEvent event = SelectionEvent.obtainSingleFlaggedAtLevel(this.view, object, false, 1);
                this.getModel().fireStateChangeEvent(event);
            }
        }

        this.application.endInsert();
        this.application.refreshView();
        return object;
    }

    @Override
    public void addText(ISolidObject object) {
    }

    @Override
    public CompoundEdit setShapeStyle(ISolidObject[] objects, int style) {
        // A null or empty array returns null and records nothing. The returned edit is already
        // ended but not fired, unlike in createOject.
        if (objects != null && objects.length != 0) {
            CompoundEdit edit = new BarcodeEditCommand(this, objects, objects);
            ShapeSnapshot snapshot = new ShapeSnapshot(this, objects, 10, false, false, true);
            edit.addEdit(snapshot);
            IAutoShapeManager manager = this.application.getAutoShapeManager();
            ViewState viewState = this.application.getViewState();
            // Both the attribute table and the branch choice come from objects[0] only. The other
            // objects are styled as if they shared its table and shape type.
            AttrTable shareAttLib = objects[0].getShareAttLib();
            Color lineColor = null;
            float lineWidth = 0.0F;
            if (objects[0].getShapeType() != 20) {
                // Scheme entries are line color, line width, fill (a Color or a gradient array),
                // text color and shadow, in that order.
                Object[] scheme = IconStyles.getColorSchemeEntry(style);
                lineColor = (Color)scheme[0];
                lineWidth = (Float)scheme[1];
                Object fill = scheme[2];
                Color textColor = (Color)scheme[3];
                Object[] shadow = (Object[])scheme[4];
                ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(objects);
                ShapeView shapeView = this.getView();
                // Line styling is applied only when a color is given and the width is non-zero.
                // The AttributeChangeCommand for each attribute is added before the matching apply
                // call changes it.
                if (lineColor != null && lineWidth != 0.0F) {
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, flatObjects, -200));
                    AttLibUtil.applyLineWidth(this.application, flatObjects, lineWidth);
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, AttLibUtil.filterByContentFlag(flatObjects), -202));
                    AttLibUtil.applyLineShade(this.application, flatObjects, 0);
                    AttLibUtil.applyLineColor(this.application, flatObjects, 0);
                    int lineInfo = manager.objectInfo.getLineInfo();
                    // Shared attributes are unlocked only for the duration of the write and locked
                    // again right after.
                    shareAttLib.setLocked(268435479, lineInfo, false);
                    int colorIndex = shareAttLib.getAttribute(268435479, lineInfo, -529);
                    colorIndex = CellAttributes3.setColor(shareAttLib, 268435479, colorIndex, lineColor);
                    shareAttLib.setLocked(268435479, lineInfo, true);
                    // The line color edit is recorded only when a view exists and is not in ink
                    // mark mode, unless lineColorOverride is set.
                    if (shapeView != null && !shapeView.isInkMark() || AppContext2.lineColorOverride) {
                        ActionList lineEdit = this.setAutoShapeLineColor(colorIndex, false, flatObjects);
                        edit.addEdit(lineEdit);
                    }
                }

                if (fill instanceof Color) {
                    Color fillColor = (Color)fill;
                    // With no selection the fill goes into the view's default fill info, and no
                    // fill edit is recorded.
                    int fillInfo = manager.selectSize > 0 ? manager.objectInfo.getFillInfo() : viewState.defaultFillInfo;
                    shareAttLib.setLocked(268435479, fillInfo, false);
                    int fillIndex = CellAttributes3.setColor(shareAttLib, 268435479, -1, fillColor);
                    shareAttLib.setLocked(268435479, fillInfo, true);
                    if (manager.selectSize > 0) {
                        ActionList fillEdit;
                        // While a shape is being edited, the fill is applied through the mediator
                        // of the document that owns the edited object, not through this
                        // controller.
                        if (shapeView != null && shapeView.isEditing()) {
                            TextEditor editor = SelectionUtil.findDocument(this.getSelectedObjectsAndComment(2));
                            if (editor != null && editor.getMediator().getSelectedObjectsAndComment(2) != null) {
                                fillEdit = ((ShapeController)editor.getMediator()).setAutoShapeFillColor(fillIndex, false);
                                edit.addEdit(fillEdit);
                            }
                        } else {
                            fillEdit = this.setAutoShapeFillColor(fillIndex, false);
                            if (this.application.appMode == 0 && this.application.getOptions().hasFlag(65536)) {
                                this.changeEditorBackground();
                            }

                            edit.addEdit(fillEdit);
                        }
                    }
                }

                if (fill instanceof Object[]) {
                    // gradient[0] holds the stop positions as float[] and gradient[1] holds the
                    // colors as Color[].
                    Object[] gradient = (Object[])fill;
                    int fillInfo = manager.selectSize > 0 ? manager.objectInfo.getFillInfo() : viewState.defaultFillInfo;
                    shareAttLib.setLocked(268435479, fillInfo, false);
                    int kind = 268435479;
                    int gradientIndex = CellAttributes3.setAngle(shareAttLib, kind, -1, 0);
                    gradientIndex = CellAttributes3.setPatternBits(shareAttLib, kind, gradientIndex, new int[3]);
                    gradientIndex = CellAttributes3.setBorderWidth(shareAttLib, kind, gradientIndex, 0);
                    gradientIndex = CellAttributes3.setBorderOffset(shareAttLib, kind, gradientIndex, 90);
                    gradientIndex = CellAttributes3.encodeGradient(shareAttLib, kind, gradientIndex, 2, (Color[])gradient[1], (float[])gradient[0], 0, 0, 0, 0);
                    shareAttLib.setLocked(268435479, fillInfo, true);
                    if (manager.selectSize > 0) {
                        ActionList fillEdit;
                        if (shapeView != null && shapeView.isEditing()) {
                            TextEditor editor = SelectionUtil.findDocument(this.getSelectedObjectsAndComment(2));
                            if (editor != null && editor.getMediator().getSelectedObjectsAndComment(2) != null) {
                                ShapeController controller = (ShapeController)editor.getMediator();
                                fillEdit = controller.setAutoShapeFillColor(gradientIndex, false);
                                edit.addEdit(fillEdit);
                            }
                        } else {
                            fillEdit = this.setAutoShapeFillColor(gradientIndex, false);
                            if (this.application.appMode == 0 && this.application.getOptions().hasFlag(65536)) {
                                this.changeEditorBackground();
                            }

                            edit.addEdit(fillEdit);
                        }
                    }
                }

                if (textColor != null && manager.selectSize > 0) {
                    AttributeSet2 attributes = new AttributeSet2();
                    Component component = BorderUtil.getHostComponent(this.application, this);
                    // The per-object text color is applied only for application type 2. The
                    // attribute host path below runs for any type that has a host.
                    if (this.application.getAppType() == 2) {
                        TextFormatUtils.applyTextColor(component, objects, this, textColor, -1, null, edit);
                    }

                    CellFormat format;
                    if ((format = EditorHelper.getAttributeHost(this.application, this)) != null) {
                        format.setColorAndLineStyle(attributes, -1, null);
                        format.setColorValue(attributes, textColor);
                        CellAttributes3.setFillIndex(attributes, -1);
                        CellAttributes3.setFillColor(attributes, null);
                        CellAttributes3.setLinkTarget(attributes, -1, null);
                        EditorHelper.applyStyleWithUndo(component, objects, attributes, EditorHelper.getPropertyHolder(this.application, this), 0, edit);
                        this.fireChangeEvent(objects, -1);
                    }
                }

                // In this branch a null shadow entry leaves the existing shadow untouched. In the
                // shape type 20 branch below, a null entry removes the shadow instead.
                if (shadow != null) {
                    float[] shadowParams = (float[])shadow[0];
                    Color shadowColor = (Color)shadow[1];
                    if (shadowParams != null && shadowColor != null) {
                        // Only shadowParams[0], [2], [3] and [4] are read into the nine shadow
                        // values. The other slots are fixed at 1 or 0.
                        float[] values = new float[]{1.0F, shadowParams[0], 1.0F, 1.0F, 0.0F, 0.0F, shadowParams[2], shadowParams[3], shadowParams[4]};
                        edit.addEdit(ShadowActions.setShadow(this, new Object[]{1, shadowColor, values}, false));
                    } else {
                        Object[] noShadow = new Object[3];
                        noShadow[0] = 0;
                        noShadow[1] = Color.black;
                        edit.addEdit(ShadowActions.setShadow(this, noShadow, false));
                    }
                }
            } else {
                Object[] lineParams = IconStyles.getLineStyleParams(style);
                lineColor = (Color)lineParams[0];
                lineWidth = (Float)lineParams[1];
                float[] shadowParams = (float[])lineParams[2];
                if (lineColor != null && lineWidth != 0.0F) {
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, objects, -200));
                    AttLibUtil.applyLineWidth(this.application, objects, lineWidth);
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, objects, -202));
                    AttLibUtil.applyLineShade(this.application, objects, 0);
                    AttLibUtil.applyLineColor(this.application, objects, 0);
                    int lineInfo = manager.objectInfo.getLineInfo();
                    shareAttLib.setLocked(268435479, lineInfo, false);
                    int colorIndex = CellAttributes3.setColor(shareAttLib, 268435479, lineInfo, lineColor);
                    shareAttLib.setLocked(268435479, lineInfo, true);
                    ShapeView shapeView = this.getView();
                    if (shapeView != null && !shapeView.isInkMark() || AppContext2.lineColorOverride) {
                        ActionList lineEdit = this.setAutoShapeLineColor(colorIndex, false, objects);
                        edit.addEdit(lineEdit);
                    }
                }

                if (shadowParams != null) {
                    float[] params = shadowParams;
                    Color black = Color.black;
                    if (params != null && black != null) {
                        float[] values = new float[]{1.0F, params[0], 1.0F, 1.0F, 0.0F, 0.0F, params[2], params[3], params[4]};
                        edit.addEdit(ShadowActions.setShadow(this, new Object[]{1, black, values}, false));
                    }
                } else {
                    Object[] noShadow = new Object[3];
                    noShadow[0] = 0;
                    noShadow[1] = Color.black;
                    edit.addEdit(ShadowActions.setShadow(this, noShadow, false));
                }
            }

            // Reflection, glow and soft edges are reset to zero for every style, whichever branch
            // ran.
            edit.addEdit(ShadowActions.setReflection(this, new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F}, false));
            edit.addEdit(ShadowActions.setGlow(this, new Object[]{Color.black, new float[]{0.0F, 0.0F, 0.0F}}, false));
            edit.addEdit(ShadowActions.setSoftEdges(this, new float[]{0.0F, 0.0F}, false));
            if (this.getView() != null) {
                this.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.getView(), objects, false, 147));
            }

            this.synchronizeState(objects);
            edit.end();
            return edit;
        } else {
            return null;
        }
    }

    @Override
    public ISolidObject insertMasterHolder(IBaseShape shape, int type) {
        return null;
    }

    @Override
    public ISolidObject getEditObject() {
        return this.view != null ? this.view.getEditObject() : null;
    }

    // eventId is a MouseEvent id: 503 moved, 501 pressed, 502 released, 506 dragged.
    public boolean handleMouseEvent(MouseEvent event, TextEditor editor, int eventId) {
        // Returns true when the event is consumed here, and false otherwise or when there is no
        // view.
        if (EditorTypes.isShapeEditor(editor.getEditorType()) && this.view != null) {
            ShapeMouseHandler handler = ((ShapeEditView)this.view).getMouseHandler();
            // The event is moved from editor coordinates into view coordinates. A press at (5, 7)
            // in an editor at (100, 200) becomes (105, 207) in the view. The new event keeps the
            // original event id, while the branch below uses eventId.
            int x = event.getX() + editor.getX();
            int y = event.getY() + editor.getY();
            MouseEvent viewEvent = new MouseEvent((Component)this.view, event.getID(), event.getWhen(), event.getModifiers(), x,
                    y, event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(), event.isPopupTrigger(),
                    event.getButton());
            int region = handler.hitTest(viewEvent.getPoint()).getRegion();
            if (eventId == 503) {
                if (handler instanceof SlideMouseHandler && ((SlideMouseHandler)handler).updateHoverTip(viewEvent)) {
                    editor.setCursor(Cursor.getDefaultCursor());
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && !editObject.hasContent() && editObject.getDataByPointer() instanceof ChartSheet) {
                    handler.mouseMoved(viewEvent);
                    // A positive hover cell forces the default cursor. Otherwise the cursor comes
                    // from the hit result.
                    if (((ChartSheet)editObject.getDataByPointer()).getHoverCell() > 0) {
                        if (!editor.getCursor().equals(Cursor.getDefaultCursor())) {
                            editor.setCursor(Cursor.getDefaultCursor());
                        }
                    } else {
                        editor.setCursor(handler.getHitResult().getCursor(this, false, ObjectRenderUtil.getCursorOption(this.application)));
                    }

                    return true;
                }

                // Regions 4 and 5 on an ah edit object are handled by the shape handler, not by
                // the text editor.
                if (editObject != null && editObject.getDataByPointer() instanceof ah && (region == 5 || region == 4)) {
                    editor.setCursor(handler.getHitResult().getCursor(this, false, ObjectRenderUtil.getCursorOption(this.application)));
                    return true;
                }
            } else if (eventId == 501) {
                if (handler instanceof SlideMouseHandler && ((SlideMouseHandler)handler).beginHolderDrag(viewEvent)) {
                    editor.setCursor(Cursor.getDefaultCursor());
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && !editObject.hasContent() && editObject.getDataByPointer() instanceof ChartSheet
                        && ((ChartSheet)editObject.getDataByPointer()).getHoverCell() > 0) {
                    handler.mousePressed(viewEvent);
                    return true;
                }

                if (editObject != null && editObject.getDataByPointer() instanceof ah && (region == 5 || region == 4)) {
                    // A press in those regions only suppresses the handler. The drag then enables
                    // drawing and the release stops editing and disables it again.
                    handler.setSuppressed(true);
                    return true;
                }
            } else if (eventId == 502) {
                if (handler instanceof SlideMouseHandler && ((SlideMouseHandler)handler).finishDrop(viewEvent)) {
                    this.view.stopEdit();
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && editObject.getDataByPointer() instanceof ah && (region == 5 || region == 4)) {
                    // Editing is stopped before the release is forwarded, so the handler receives
                    // it with no edit object active.
                    this.view.stopEdit();
                    handler.mouseReleased(viewEvent);
                    this.setDrawingEnabled(false);
                    return true;
                }
            } else if (eventId == 506) {
                if (handler instanceof SlideMouseHandler && ((SlideMouseHandler)handler).handleContextClick(viewEvent)) {
                    editor.setCursor(ShapeCursor.getCrossCursor(true));
                    this.view.setCursor(ShapeCursor.getCrossCursor(true));
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && editObject.getDataByPointer() instanceof ah && (region == 5 || region == 4)) {
                    this.setDrawingEnabled(true);
                    handler.mouseDragged(viewEvent);
                    return true;
                }
            }
        }

        return false;
    }

    public void setSelectionLocked(boolean locked) {
        // The lock state is stored in allowDrag.
        this.allowDrag = locked;
    }

    public boolean isSelectionLocked() {
        return this.allowDrag;
    }

    @Override
    public CompoundEdit addObjectInChart(ISolidObject[] objects) {
        if (objects != null && objects.length != 0) {
            ISolidObject[] selectedObjects = this.getSelectedObjects();
            // Objects are added only when exactly one object is selected and it holds chart data
            // whose mediator is a ChartMediator. Every other case returns null.
            if (selectedObjects != null && selectedObjects.length == 1
                    && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
                ChartObject chartObject = (ChartObject)selectedObjects[0].getDataByPointer();
                if (chartObject != null) {
                    IShapeMediator mediator = chartObject.getChartEditor().getShapeMediator();
                    if (mediator instanceof ChartMediator) {
                        ShapeController chartController = (ChartMediator)mediator;
                        ChartControl chart = chartObject.getChartEditor();
                        float scale = chart.getScale();
                        CompoundEdit edit = new CompoundEdit();
                        int count = objects.length;

                        for (int index = 0; index < count; ++index) {
                            if (objects[index] != null) {
                                // Sizes are scaled first, and anything larger than the chart is
                                // clamped to 6 less than the chart size. With scale 2, a width of
                                // 100 becomes 200, and in a chart 150 wide it becomes 144.
                                float width = objects[index].getWidth() * scale;
                                float height = objects[index].getHeight() * scale;
                                float chartWidth = chart.getWidth();
                                float chartHeight = chart.getHeight();
                                if (width > chartWidth) {
                                    width = chartWidth - 6.0F;
                                }

                                if (height > chartHeight) {
                                    height = chartHeight - 6.0F;
                                }

                                // Center the object in the chart's visible area, in unscaled coordinates.
                                Rectangle viewPortSize = chartController.getViewPortSize();
                                // With viewport x 0 and width 300, a width of 144 and scale 2,
                                // left is (0 + 78) / 2 = 39.
                                float left = (viewPortSize.x + (viewPortSize.width - width) / 2.0F) / scale;
                                float top = (viewPortSize.y + (viewPortSize.height - height) / 2.0F) / scale;
                                objects[index].setBounds(left, top, width, height);
                                edit.addEdit(chartController.addObject(objects[index]));
                                // Only the first index passes true. If objects[0] is null it is
                                // skipped, and no call passes true.
                                chartController.select(objects[index], index == 0);
                            }
                        }

                        edit.end();
                        return edit;
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public ActionList mergeShape(ISolidObject[] objects, int type) {
        return null;
    }
}
