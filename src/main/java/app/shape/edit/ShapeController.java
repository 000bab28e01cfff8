package app.shape.edit;

import app.doc.shape.BorderUtil;
import app.doc.util.TextEditor;
import app.doc.util.TextFormatHandler;
import app.format.range.RangeHelper;
import app.macro.control.support.AutoLinkHelper;
import app.macro.control.support.ControlFocusUtil;
import app.shape.ole.OleObject2;
import app.fendetro.OleViewHelper;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.shape.line.CurveLine;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.chart.interaction.SheetShapeModel;
import app.slide.view.EditMediator;
import app.view.control.ControlEditor;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;
import javax.swing.Timer;

public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 application;
    protected ShapeModel model;
    protected ShapeView view;
    protected ArrayList extraViews = new ArrayList();
    protected UndoEditKit undoEditKit;
    protected IToolbarInfo toolbarInfo;
    protected ControlEditor beanData;
    public ArrayList selectionBuffer = new ArrayList();
    private boolean autoFit = true;
    private boolean autoScale = true;
    private Component currentBean;
    private ISolidObject lastMediaObject;
    private ISolidObject activeObject;
    private ISolidObject previousObject;
    private ISolidObject linkedObject;
    private int copiedSheetId = -1;
    private int endIndex = -1;
    private Vector pendingObjects;
    private ISolidObject animatedObject;
    private Timer animationTimer;
    private int animationStep;
    private int animationLimit;
    private int groupAnimationStep = -1;
    private boolean inkMarking;
    private int markPenType = 10;
    private boolean lineEditing;
    private Object color = Color.BLACK;
    private int lineWidth = 3;
    private boolean suspended;
    private transient boolean dirty2;
    private boolean editing;
    private transient short cursorType = -1;
    public boolean allowDrag;
    public boolean allowResize;
    private LinkedHashSet selObjSet;
    private ISolidObject[] selObjArr;
    private boolean selChanged;
    private ISolidObject clipObject;
    private boolean pendingFlag;
    private boolean dirtyFlag;

    public ShapeController(ShapeModel model, final AppContext2 app) {
        this.model = model;
        this.application = app;

        this.toolbarInfo = new ShapeToolbarState(this);
        this.setCustomAttr();

        // Only the first controller created for a toolbar manager installs the default object
        // info. Later controllers leave it in place.
        if (app != null && app.getToolbarManager() != null
                && app.getToolbarManager().getDefaultObjectInfo() == null) {
            app.getToolbarManager().setDefaultObjectInfo(new ShapeToolbarState(app, this));
        }
    }

    @Override
    public void formatAutoShape() {
        this.formatAutoShape(false);
    }

    @Override
    public void setShapeMode(int type, int modifier) {
        // For type 1, modifier bit 2 clears action state 353 and ends editing. Edit modes 0 and 6
        // only leave line editing. Other modes drop the objects BorderUtil marks and stop the
        // edit. Rubber-mark mode is always turned off afterwards.
        if (type == 1) {
            if ((modifier & 2) != 0) {
                this.application.getActionStates().setState(353, false);
                this.changeEditMode();
            } else if (this.getView().getEditMode() == 0 || this.getView().getEditMode() == 6) {
                if (this.getView().isLineEdit()) {
                    this.getView().setLineEdit(false);
                    this.fireChangeEvent();
                }
            } else {
                ISolidObject[] v = this.getSelectedObjects(4);
                if (v != null && v.length > 0) {
                    int i = 0;
                    for (int n = v.length; i < n; i++) {
                        if (BorderUtil.shouldDeselect(v[i])) {
                            this.deSelect(v[i]);
                        }
                    }
                }
                this.getView().stopEdit();
            }

            if (this.getMarkRubberMode()) {
                this.setMarkRubberMode(false);
            }
        } else if (type == 4) {
            this.setMarkRubberMode(false, false);
        } else if (type == 0) {
            if (this.getView() != null) {
                this.getView().setCursor(this.getOutSizeCursor(null));
            }
        }
    }

    @Override
    public void resetShapeMode(int flags) {
        if ((flags & 2) != 0) {
            this.changeEditMode();
        }
    }

    @Override
    public void setShapeType(int shapeType) {
        // Shape types 18 and 27, and any ink-mark view, never create a canvas. For type 7, a
        // canvas is added only when converting text to a text box fails.
        if (shapeType != 18 && shapeType != 27 && this.view != null && !this.view.isInkMark()) {
            if (shapeType == 7) {
                if (!this.text2TextBox()) {
                    this.addCanvas(true);
                }
            } else {
                this.addCanvas(true);
            }
        }
    }

    @Override
    public void changeEditMode() {
        if (this.view != null) {
            // Editing stops before the event fires, so listeners see the finished state.
            this.view.stopEdit();
            SelectionEvent evt = SelectionEvent.obtainMultiFlagged(this.view, this.getSelectedObjects(), false);
            this.getModel().fireStateChangeEvent(evt);
        }
    }

    @Override
    public DoorData getActiveCellSheet() {
        // A sheet copy is returned only in sheet mode. There, the model is assumed to be a
        // SheetShapeModel.
        return !AppContext2.sheetMode || this.model == null || ((SheetShapeModel) this.model).getSheet() == null
                ? null
                : ((SheetShapeModel) this.model).getSheet().copy();
    }

    @Override
    public int[] getActiveMasterLibs() {
        return null;
    }

    @Override
    public ActionList addObject(ISolidObject type) {
        return this.addObject(type, false);
    }

    @Override
    public ActionList addObject(int type) {
        return null;
    }

    @Override
    public ActionList addObject(int type, boolean copy) {
        return this.addObject(type);
    }

    @Override
    public ActionList addObjects(ISolidObject[] objs) {
        // Any running edit is stopped first. objs must not be null, and the undo records no prior
        // selection.
        this.stopAll();
        CompoundEdit undo = new BarcodeEditCommand(this, (ISolidObject[]) null, objs);
        int i = 0;

        for (int n = objs.length; i < n; i++) {
            // While a yutong mode is active (any value above -1), every added object is also
            // recorded in the yutong vector.
            if (this.getYutongMode() > -1) {
                this.getYutongVector().add(objs[i]);
            }

            undo.addEdit(this.model.addObject(objs[i]));
        }

        undo.end();
        return undo;
    }

    @Override
    public ActionList addObject(ISolidObject obj, boolean quiet) {
        // The undo is built before the object is added, so it records the current selection as its
        // starting state. Ink marks, and a yutong mode above 0, record no new selection.
        CompoundEdit undo = new BarcodeEditCommand(this,
                this.getSelectedObjects(),
                !obj.isInkMark() && this.getYutongMode() <= 0 ? new ISolidObject[]{obj} : null);
        if (this.getYutongMode() > -1) {
            this.getYutongVector().add(obj);
        }

        undo.addEdit(this.model.addObject(obj));
        if (this.application.getAppKind() == 1) {
            TextEditor worder = this.getWord();
            if (worder != null) {
                CaretState hound = worder.getCaretState();
                if (hound != null) {
                    hound.beginEdit(2);
                }

                DocumentModel wordDoc = worder.getDocument();
                // The object is anchored at one document position. The range entries at that
                // position and at the following one are fixed up and refreshed so the range table
                // stays consistent with the inserted anchor.
                long pos = wordDoc.getPositionTable().getOffset(obj.getPositionID());
                int start = wordDoc.getRangeTable().indexOf(pos, false);
                int end = wordDoc.getRangeTable().indexOf(1L + pos, false);
                RangeHelper.fixRangeEdges(wordDoc, start, end);
                wordDoc.getRangeTable().update(start);
                wordDoc.getRangeTable().update(end);
                CompoundEdit edit = null;
                if (hound != null) {
                    edit = hound.endEdit(2);
                }

                // The caret edit joins the compound undo only while the document is recording
                // undo.
                if (wordDoc.isRecordingUndo() && edit != null) {
                    undo.addEdit(edit);
                }
            }
        }

        // The compound edit is closed only after the document-side edit has been added.
        undo.end();
        if (this.application.isMacroEnabled()) {
            int type = obj.getObjectType();
            // Automatic linking applies only to types 1 and 7, never to ink marks, and is
            // suppressed when quiet is true.
            if ((type == 1 || type == 7) && !quiet && !obj.isInkMark()) {
                AutoLinkHelper.attach(this, obj);
            }
        }

        return undo;
    }

    @Override
    public ActionList removeObject(int type) {
        return null;
    }

    @Override
    public ActionList deleteSelectObjects() {
        return this.deleteSelectObjects(false);
    }

    @Override
    public ActionList deleteSelectObjects(boolean b) {
        // A read-only application deletes nothing and returns no undo.
        if (this.application.readOnly) {
            return null;
        } else {
            if (!AppContext2.sheetMode) {
                this.moveOut(true);
            }

            this.hideChartToolTip();
            ControlFocusUtil.resetFocus(this.application);
            ActionList undo = this.getUndoEditKit().deleteObjects(this.model, false, b);
            // The selection is read after the deletion, so the toolbar is resynchronized with what
            // remains selected.
            ISolidObject[] objs = this.getSelectedObjects();
            if (this.view != null && this.view.isLineEdit()) {
                this.view.setLineEdit(false);
            }

            this.synchronizeState(objs);
            return undo;
        }
    }

    @Override
    public ISolidObject[] deleteLinkAction(Vector vector, CompoundEdit undo) {
        ISolidObject[] objs = BorderUtil.deleteLinks(vector, undo);
        // This closes the caller's compound edit, so nothing may be added to it afterwards.
        undo.end();
        return objs;
    }

    @Override
    public void fireChangeEvent() {
        this.model
                .fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(this.getView(), this.getSelectedObjects(), false));
    }

    @Override
    public void fireChangeEvent(ISolidObject object) {
        this.model.fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.getView(), object, false));
    }

    @Override
    public void fireChangeEvent(ISolidObject[] obj, int mask) {
        this.fireChangeEvent(obj, false, mask);
    }

    @Override
    public void fireChangeEvent(ISolidObject[] obj, boolean stateChanged, int mask) {
        // A JalsaLio canvas selected on its own is reported through its direct children.
        if (obj != null && obj.length == 1 && obj[0].isJalsaLioCan() && obj[0].getDirectChild() != null) {
            obj = obj[0].getDirectChild();
        }

        int len = obj == null ? 0 : obj.length;

        for (int i = 0; i < len; i++) {
            ISolidObject[] tmp = null;
            ISolidObject toResetBorder = null;
            // Groups are flattened so that glow and shadow effects are released on every leaf
            // shape. The event itself is fired only when a view exists.
            if (obj[i].isGroup()) {
                tmp = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{obj[i]});
                int j = 0;

                for (int length = tmp.length; j < length; j++) {
                    if (tmp[j] != null) {
                        ShapeEffects.releaseOuterGlow(tmp[j]);
                        ShapeEffects.releaseInnerShadow(tmp[j]);
                        ShapeEffects.releaseDropShadow(tmp[j]);
                    }
                }
            } else {
                toResetBorder = obj[i];
                if (toResetBorder != null) {
                    ShapeEffects.releaseOuterGlow(toResetBorder);
                    ShapeEffects.releaseInnerShadow(toResetBorder);
                    ShapeEffects.releaseDropShadow(toResetBorder);
                }
            }
        }

        if (this.getView() != null) {
            SelectionEvent evt = SelectionEvent.obtainMultiFlaggedAtLevel(this.getView(), obj, stateChanged, mask);
            this.model.fireStateChangeEvent(evt);
        }
    }

    private void handleSelectionEvent(SelectionEvent evt, boolean handledFlag) {}

    @Override
    public void fireUndoableEditUpdate(ActionList e, String name) {
        // A null edit is not reported.
        if (e != null) {
            this.model.fireUndoableEditUpdate(e, name);
        }
    }

    @Override
    public void stateChanged(ISolidEvent evt) {
        if (evt.getData() != null && (evt.getData() instanceof SolidContentInterface)) {
            SolidContentInterface data = (SolidContentInterface) evt.getData();
            ISolidObject obj = (ISolidObject) data.getSolidObject();
            if (obj == null) {
                return;
            }

            int type = evt.getEventType();
            // Event types 1 and 2 leave the object's size alone. Any other type resizes the object
            // to the event's width and height and keeps its position.
            if (type != 1 && type != 2) {
                obj.setBounds(obj.getX(), obj.getY(), evt.getWidth(), evt.getHeight());
            }

            // Content types above 10000 are reported with level 10001 and skip the per-type
            // handling below.
            if (obj.getDataByPointer() != null && obj.getDataByPointer().getContentType() > 10000) {
                SelectionEvent evt1 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 10001);
                this.getModel().fireStateChangeEvent(evt1);
            } else {
                if (this.getView() == null) {
                    return;
                }

                SelectionEvent evt2;
                if (type == 1) {
                    evt2 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 144);
                    this.handleSelectionEvent(evt2, false);
                } else if (type == 2) {
                    evt2 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 146);
                    this.handleSelectionEvent(evt2, false);
                } else if (type == 0) {
                    evt2 = SelectionEvent.obtainSingleFlagged(this.getView(), obj, false);
                    this.model.fireStateChangeEvent(evt2);
                }
            }

            // Keep the in-place editor aligned with the object's bounds
            if (obj.isEditing() && this.view.getEditor() != null) {
                double scale;
                double yscale;
                Point2D trans = this.view.getViewLocation();
                scale = this.view.getViewScale();
                // The vertical scale is the view scale divided by the width/height ratio. For
                // example, scale 2 with a ratio of 1.25 gives 1.6.
                yscale = scale / this.view.getWHScale();
                Rectangle2D rect = ShapeUtils.getViewBounds(obj, scale, yscale, trans);
                Point2D p = data.getEditorOffset();
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel. For example, x 10.2 plus an offset of 3 at scale 1.5 gives 10.2 + 4.5 +
                // 0.5 = 15.2, which becomes 15.
                int x = (int) (rect.getX() + p.getX() * scale + 0.5D);
                int y = (int) (rect.getY() + p.getY() * yscale + 0.5D);
                this.view.getEditor().setLocation(x, y);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.animationTimer) {
            if (!this.animatedObject.isGroup()) {
                if (this.animatedObject.getShapeByPointer() instanceof CurveLine) {
                    // For a single curve, one tick reveals one more step of the path, and the
                    // shape stays locked while it draws. Once the step passes animationLimit, the
                    // lock is released and the timer is stopped.
                    ++this.animationStep;
                    if (this.animationStep > this.animationLimit) {
                        ((CurveLine) this.animatedObject.getShapeByPointer()).setShapeLocked(false);
                        this.stopAnimation();
                        return;
                    }

                    ((CurveLine) this.animatedObject.getShapeByPointer()).buildPathUpTo(this.animationStep);
                    ((CurveLine) this.animatedObject.getShapeByPointer()).setShapeLocked(true);
                }
            } else {
                GroupShape2 groupObject = (GroupShape2) this.animatedObject;
                ++this.animationStep;
                if (this.animationStep > this.animationLimit) {
                    // stopAnimation clears animatedObject, so the unlock loop below has to use the
                    // local groupObject reference.
                    this.stopAnimation();
                    int i = 0;

                    for (int length = groupObject.getObjects().length; i < length; i++) {
                        if (groupObject.getObjects()[i].getShapeByPointer() instanceof CurveLine) {
                            ((CurveLine) groupObject.getObjects()[i].getShapeByPointer()).setShapeLocked(false);
                        }
                    }

                    return;
                }

                // animationStep starts counting from 1 for the first child. animationLimit must
                // therefore not exceed the group's child count, or this index runs past the array.
                ISolidObject object = groupObject.getObjects()[this.animationStep - 1];
                object.setHide(0);
                IBaseShape drawShape = object.getShapeByPointer();
                if (drawShape != null && drawShape instanceof CurveLine) {
                    // For a curve child, each tick draws one more point. Stepping animationStep
                    // back keeps the same child until groupAnimationStep reaches the curve's size,
                    // then the counter resets to -1 for the next child.
                    ++this.groupAnimationStep;
                    if (this.groupAnimationStep < ((CurveLine) drawShape).getSize()) {
                        --this.animationStep;
                        ((CurveLine) drawShape).buildPathUpTo(this.groupAnimationStep);
                    } else {
                        this.groupAnimationStep = -1;
                    }

                    ((CurveLine) drawShape).setShapeLocked(true);
                }
            }

            // Failures while repainting a frame are swallowed so that one bad tick does not break
            // the timer callback.
            try {
                this.getModel()
                        .fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.view, this.animatedObject, false));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This must only run while an animation is active, because it dereferences both animationTimer
     * and animatedObject. Every animated child is made visible again before the reference is
     * dropped.
     */
    private void stopAnimation() {
        this.animationTimer.stop();
        this.animationTimer = null;
        if (this.animatedObject.isGroup()) {
            GroupShape2 groupObject = (GroupShape2) this.animatedObject;
            int i = 0;

            for (int length = groupObject.getObjects().length; i < length; i++) {
                groupObject.getObjects()[i].setHide(0);
            }
        } else {
            this.animatedObject.setHide(0);
        }

        this.animatedObject = null;
        ((ShapeEditView) this.getView()).repaint();
    }

    @Override
    public void synchronizeState(ISolidObject[] objs) {
        this.synchronizeState(objs, null);
    }

    @Override
    public void synchronizeState(ISolidObject[] objs, ISolidObject currentTextBox) {
        // In ink-mark mode a null argument means the current selection.
        if (this.view != null && this.view.isInkMark() && objs == null) {
            objs = this.getSelectedObjects();
        }

        ISolidObject[] objTemp = ShapeObjectUtils.getSelectedChildren(objs);
        // Children are ignored when nothing is currently selected. In that case a given text box
        // becomes the sole object.
        if (objTemp != null && this.getSelectedObjects() == null) {
            objTemp = null;
        }

        boolean TextBoxSelected = false;
        ISolidObject currentTextBoxTemp = null;
        if (objTemp != null && currentTextBox != null) {
            TextBoxSelected = true;
        }

        boolean bSSPGTextBoxEditing = false;
        if (objTemp == null && currentTextBox != null) {
            currentTextBoxTemp = currentTextBox;
            objTemp = new ISolidObject[]{currentTextBoxTemp};
            bSSPGTextBoxEditing = true;
        }

        this.toolbarInfo.setIsSSPGTextBoxEditing(bSSPGTextBoxEditing);
        this.toolbarInfo.setInTextBox(TextBoxSelected);
        // The full refresh runs unless an edit or text-box edit is in progress. It also runs
        // whenever there is nothing to show.
        if ((this.view == null || !this.view.isEditing()) && !bSSPGTextBoxEditing || objTemp == null) {
            if (objTemp != null) {
                // Control-toolbox and OLE handling look only at the first object's type.
                int type = objTemp[0].getObjectType();
                if (objTemp.length == 1 && type == 8 && this.application.getActionStates().getState(341)
                        && this.application.isControlToolboxOpen()) {
                    this.application.getControlToolbox().setSelection(objTemp[0].getCellObjectSheet(),
                            (ControlEditor) objTemp[0].getDataByPointer());
                } else if (this.application.isControlToolboxOpen()) {
                    this.application.getControlToolbox().setSelection(objTemp[0].getCellObjectSheet(), null);
                }

                if (type == 35 && OleViewHelper.getPane(this.application) != null) {
                    OleObject2 sr = (OleObject2) objTemp[0].getDataByPointer();
                    OleViewHelper.refresh(this.application, this.application.getFrame(), sr);
                }

                this.toolbarInfo.setSelectedObject(objTemp);
                int[] illustrationMode = new int[objTemp.length];
                if (this.view != null && this.view.isPictureClip()) {
                    // Picture clipping survives only for a single ungrouped object of type 0. In
                    // silent mode it is never switched off here.
                    if (!this.application.silentMode && (objTemp.length > 1
                            || type == 21 || objTemp[0].isGroup() || type != 0)) {
                        this.view.setPictureClip(false);
                    }
                }

                int i = 0;

                for (int length = illustrationMode.length; i < length; i++) {
                    illustrationMode[i] = ShapeToolbarState.getObjectCategoryFlags(this.application, objTemp[i]);
                }

                this.application.getToolbarManager().setSelectedObject(illustrationMode, this.toolbarInfo);
            } else {
                if (this.application.isControlToolboxOpen() && this.view.getAppType() == 2) {
                    this.application.getControlToolbox()
                            .setSelection((DoorData) this.getMainControl().getProperty(15, null), null);
                } else if (this.application.isControlToolboxOpen() && (this.application.appMode == 1
                        || this.application.appMode == 3)) {
                    this.application.getControlToolbox()
                            .setSelection((DoorData) this.getMainControl().getProperty(15, null), null);
                }

                this.toolbarInfo.setSelectedObject(null);
                this.application.getToolbarManager().setSelectedObject(null, null);
                if (this.view != null && this.view.isPictureClip() && !this.application.silentMode) {
                    this.view.setPictureClip(false);
                }
            }

            if (this.view != null
                    && (this.view.getAppType() == 2 || this.view.getAppType() == 0
                            || this.view.getAppType() == 3)
                    && this.getView().getEditMode() != 2) {
                // Text formatting follows the flattened selection for application types 0, 2 and
                // 3, except in edit mode 2.
                TextFormatHandler.getSharedInstance(this.application)
                        .updateSelection(ShapeObjectUtils.flattenGroupArray(objTemp));
            }

            if (!this.application.silentMode) {
                ITaskPanel panel = this.application.getTaskPaneManager().getPanel(67);
                if (panel instanceof ObjectTaskPane) {
                    if (((ObjectTaskPane) panel).getContentPanel() != null
                            && ((ObjectTaskPane) panel).getContentPanel().getTarget() != null) {
                        ((ObjectTaskPane) panel).getContentPanel().getEditor().refresh();
                    }
                }
            }
        } else {
            // Editing text: only the first object drives the toolbar state
            this.toolbarInfo.setSelectedObject(objTemp);
            // While editing text, only the first object's category flags are sent to the toolbar
            // manager.
            int[] illustrationMode = new int[1];
            illustrationMode[0] = ShapeToolbarState.getObjectCategoryFlags(this.application, objTemp[0]);
            this.application.getToolbarManager().setSelectedObject(illustrationMode, this.toolbarInfo);
            if (this.view != null && this.view.isPictureClip() && this.view.getAppType() == 0) {
                this.view.setPictureClip(false);
            }
        }
    }

    @Override
    public void synchronizeState(ISolidObject obj) {
        this.synchronizeState(obj != null ? new ISolidObject[]{obj} : null);
    }

    @Override
    public void synchronizeState(ISolidObject object1, ISolidObject object2) {
        this.synchronizeState(object1 != null ? new ISolidObject[]{object1} : null, object2);
    }

    @Override
    public void resetCursor() {
        // The cursor is left unchanged while input is busy.
        if (!this.application.getInputState().isBusy()) {
            if (this.view != null) {
                ShapeCursor hnCursor = ((ShapeEditView) this.view).getMouseHandler().getCurrentHandle();
                // After a mouse position is known, the handle is hit-tested again at that point,
                // so the cursor reflects what is under the mouse.
                if (hnCursor.getMousePoint() != null) {
                    hnCursor = ((ShapeEditView) this.view).getMouseHandler()
                            .getHandleAt(hnCursor.getMousePoint());
                }

                if (hnCursor.getHandleType() == 13 && ((ShapeEditView) this.view)
                        .getMouseHandler().textCursorActive) {
                    this.view.setCursor(ShapeCursor.getTextCursor());
                } else {
                    Cursor cursor = hnCursor.getCursor(this, false, false);
                    if (cursor != null) {
                        this.view.setCursor(cursor);
                        // Type 12 is Cursor.HAND_CURSOR. Showing it also completes a pending mouse
                        // release.
                        if (cursor.getType() == 12) {
                            this.mouseRelease();
                        }
                    }
                }
            }
        }
    }

    @Override
    public ISolidObject[] getSelectedObjects() {
        // By default mask bit 2 is set, so a selected JalsaLio of type 21 yields its selected
        // children.
        return this.getSelectedObjects(2);
    }

    @Override
    public ISolidObject[] getSelectedObjectsByType(int ObjectType) {
        if (this.model == null) {
            return null;
        } else {
            ISolidObject[] objs = this.model.getCurrentObjects();
            ISolidObject[] returnObjs = null;
            synchronized (this.selectionBuffer) {
                if (objs != null) {
                    int k = 0;

                    int m;
                    for (m = objs.length; k < m; ++k) {
                        if (objs[k].isSelected() && objs[k].getObjectType() == ObjectType) {
                            this.selectionBuffer.add(objs[k]);
                        }
                    }

                    if (this.selectionBuffer.size() > 0 && returnObjs == null) {
                        returnObjs = new ISolidObject[this.selectionBuffer.size()];
                        this.selectionBuffer.toArray(returnObjs);
                    }
                }

                this.selectionBuffer.clear();
                return returnObjs;
            }
        }
    }

    @Override
    public ISolidObject[] getSelectedObjects(int mask) {
        // Controllers that are EditMediator instances pass type bit 1, which lets the cached
        // selection array be returned.
        return this.getSelectedObjects(mask, this instanceof EditMediator ? 1 : 0);
    }

    @Override
    public ISolidObject[] getSelectedObjects(int mask, int type) {
        if (this.model == null) {
            return null;
        } else {
            ISolidObject[] objs = this.model.getCurrentObjects();
            ISolidObject[] returnObjs = null;
            boolean isto = (mask & 1) != 0;
            // selectionBuffer is a shared scratch list, so it is filled and cleared under its own
            // lock. It must be empty again on every exit, or the next caller would see stale
            // entries.
            synchronized (this.selectionBuffer) {
                int count = 0;
                if (objs != null) {
                    int k = 0;

                    int m;
                    for (m = objs.length; k < m; ++k) {
                        // Mask bit 1 leaves objects of type 16 out. Every other selected object
                        // counts.
                        if (objs[k].isSelected() && (!isto || objs[k].getObjectType() != 16)) {
                            ++count;
                            this.selectionBuffer.add(objs[k]);
                            // Only the first 1000 selected objects keep their selection border.
                            // Every later match has border painting switched off, but it is still
                            // returned.
                            if (count > 1000) {
                                objs[k].setPaintBorder(false);
                            }
                        }
                    }

                    // For application type 2, when no top-level object is selected, the selected
                    // objects reachable through each object's animation paths are collected
                    // instead.
                    if (m > 0 && objs[0].getApplicationType() == 2 && this.selectionBuffer.size() == 0) {
                        k = 0;

                        for (m = objs.length; k < m; ++k) {
                            int[] shapePath = objs[k].getAnimationPathByPointer();
                            if (shapePath != null) {
                                int m1 = 0;

                                for (int m2 = shapePath.length; m1 < m2; ++m1) {
                                    ISolidObject smart = objs[k].getAnimationPath(shapePath[m1]);
                                    if (smart != null && smart.isSelected()) {
                                        this.selectionBuffer.add(smart);
                                    }
                                }
                            }
                        }
                    }

                    if (this.selectionBuffer.size() > 0) {
                        // Mask bit 2 lets a lone selected object of type 21 be replaced by its own
                        // selected children. A null result falls through to the plain copy below.
                        if ((mask & 2) != 0) {
                            returnObjs = this.expandGroupSelection(this.selectionBuffer);
                        }

                        if (returnObjs == null) {
                            // The cached array is reused only when the cached set and the buffer
                            // hold the same members, checked by containment in both directions.
                            // Order and duplicates in the buffer are not compared.
                            if ((type & 1) != 0 && this.getSelObjSet() != null
                                    && !this.getSelObjSet().isEmpty()
                                    && this.getSelObjSet().containsAll(this.selectionBuffer)
                                    && this.selectionBuffer.containsAll(this.getSelObjSet())) {
                                returnObjs = this.getSelObjArr();
                            } else {
                                returnObjs = new ISolidObject[this.selectionBuffer.size()];
                                this.selectionBuffer.toArray(returnObjs);
                            }
                        }
                    }
                }

                this.selectionBuffer.clear();
            }

            return returnObjs;
        }
    }

    /**
     * This acts only when exactly one object of type 21 is selected and it has selected children.
     * The JalsaLio is swapped out of the selection set for those children, and the children are
     * returned. Null means no expansion happened.
     */
    protected ISolidObject[] expandGroupSelection(ArrayList selectionBuffer) {
        if (selectionBuffer.size() == 1 && ((ISolidObject) selectionBuffer.get(0)).getObjectType() == 21) {
            JalsaLioShape jalsaLio = (JalsaLioShape) selectionBuffer.get(0);
            ISolidObject[] selected = jalsaLio.getSelectedObjects();
            if (selected != null && selected.length > 0) {
                this.removeSelObj(jalsaLio);
                ISolidObject[] children = selected;
                int count = selected.length;

                for (int index = 0; index < count; ++index) {
                    ISolidObject obj = children[index];
                    this.addSelObj(obj);
                }

                return selected;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public ISolidObject[] getSelectedObjectsAndComment(int mask) {
        return this.getSelectedObjects(mask);
    }
}
