/*
 * A Swing view for editing shapes and charts, built on ShapeEditView, with behaviour for chart
 * objects added on top. beginEdit wires the edited object's text editor or content view into the
 * mediator hub, and the stopEdit overloads all reach stopEdit(boolean, boolean), which undoes that
 * wiring. contains caches the last probed point and its result, and it pushes the hit part into
 * the chart's ChartControl. paintObjects draws every shape except the one being edited, then draws
 * that one last in edit mode. processKeyEvent sends keys to the mediator unless a single selected
 * chart is in fill mode, and recalcTextBox rebuilds a text frame from cell attributes and margins.
 */
package app.chart.mouse;

import game.commonkit.DlgUtility;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.Tools;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.doc.util.EzCommonBridge;
import app.doc.util.MathUtil;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.clipboard.HitTester;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;
import app.text.control.EditHost;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.StyleSettings;
import app.view2.ContentView;
import app.view2.TextView;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Several methods share this state: the hit cache (hitResult, lastHitX/Y, hitValid), the one-shot
 * dragActive flag, and viewScale3 and aspectScale, which drive painting, hit testing and the
 * placement of the live text editor.
 */
public class ChartCanvas extends ShapeEditView implements StateListener {

    /**
     * Cursor from the last HitTester run in contains; ensureHitResult hands it back to HitTester
     * as the buffer for the next run.
     */
    private ShapeCursor hitResult;

    private String text;

    /**
     * When this equals Tools.NO_INDEX, each shape's paint mode comes from its object type (1 for
     * type 0, 2 otherwise); any other value goes to every shape unchanged.
     */
    private int paintMode;
    /**
     * Set through setDragState; the next paintObjects call draws nothing and clears it, so each
     * true value skips exactly one paint pass.
     */
    private boolean dragActive;

    /**
     * The context comes from the controller here; setMainControl can replace it later.
     */
    public ChartCanvas(ShapeController controller) {
        super(controller);
        this.mainControl = controller.getMainControl();
        // Turning off focus traversal keys makes Swing deliver Tab as a key event, so the VK_TAB
        // branch of processKeyEvent receives it.
        setFocusTraversalKeysEnabled(false);
        lastPoint = new Point();
        hitResult = ShapeCursor.create(null, -1, null);
        // Both start at -1 with hitValid false, so a probe at (-1,-1) reports no hit before any
        // real test has run.
        lastHitX = -1;
        lastHitY = -1;
        setDndDragging(false);
    }

    @Override
    public void requestFocus() {
        // While the context's focusLocked flag is set, both focus requests are ignored;
        // requestFocusInWindow then reports false, the way Swing reports a refused request.
        if (mainControl.focusLocked) {
            return;
        }
        super.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        if (mainControl.focusLocked) {
            return false;
        }
        return super.requestFocusInWindow();
    }

    /**
     * Refused while ChartUtils reports refreshing (see setLocked). The hub is read before
     * super.beginEdit, and the content wiring runs only if the base class actually set editObject.
     */
    @Override
    public void beginEdit(ISolidObject obj) {
        if (isEditLocked()) {
            return;
        }
        try {
            if (ObjectRenderUtil.hasFlag1(mediator.getMainControl())) {
                mediator.getMainControl().getSelectionState().resetButton(false);
            }
            // Runs before the base edit starts, so any chart text edit that syncSelection opens is
            // already in place.
            syncSelection();
            ObjectMediatorHub hub = mediator.getMainControl().getMediatorHub();
            super.beginEdit(obj);
            // A null editObject means the base class did not start editing; only synchronizeState
            // and the status text still apply.
            if (editObject != null) {
                SolidContentInterface content = getEditObject().getDataByPointer();
                // For this content, the active editor gets focus, this view as a state listener
                // and the chart-shape toolbar flag; with a hub, it is also attached to its pane's
                // resolved formula target and handed to the hub. stopEdit reverses each of these
                // steps.
                if (content instanceof JalsaLioData) {
                    TextEditor editor = ((JalsaLioData) content).activeEditor();
                    editor.requestFocus();
                    // This listener is removed again in stopEdit when that editor's JalsaLioData
                    // is still the edited content.
                    editor.addStateListener(this);
                    editor.getShapeMediator().getToolbarInfo().setChartShapeSelected(true);
                    if (hub != null) {
                        editor.attach(SheetFormulaUtil.resolve(editor.getTextPane()));
                        hub.invoke(35, editor);
                    }
                    mediator.getMainControl().getRefresher().refresh();
                } else if (content instanceof ContentView) {
                    if (hub != null) {
                        hub.invoke(34, null);
                        JComponent textView = ((ContentView) content).getEditor();
                        if (textView instanceof TextView) {
                            ((TextView) textView).setStyleSheet(
                                    (UndoManager2) hub.invoke(17, null));
                        }
                    }
                    mediator.getMainControl().getRefresher().refresh();
                }
            }
            // Runs whether or not editing started, so the mediator always sees obj.
            mediator.synchronizeState(obj);

            // The status text is set only for supported shapes or editable charts.
            if (ShapeObjectUtils.isSupportedObject(obj) || ObjectRenderUtil.isEditableChart(obj)) {
                mediator.getMainControl().getStatusBar().setStatusText("\u7f16\u8f91");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing without a second mediator. It casts mediator to ChartMediator and the model to
     * ChartEditController; a failed cast or any other exception is caught, and the remaining steps
     * are skipped. If the chart editor exists and neither it nor the chart is inner-editing, its
     * solid object is selected in the hub's view and a chart text edit begins in the second
     * mediator's view.
     */
    public void syncSelection() {
        IShapeMediator cm = ((ChartMediator) mediator).getMediator2();
        if (cm == null) {
            return;
        }
        try {
            ShapeView imv = cm.getView();
            ChartControl cc = ((ChartEditController) mediator.getModel()).getChart();
            ChartObject chartEditor = cc.getChartEditor();
            // The stroke width is changed only while the chart is inner-editing, and this runs
            // before the editing test below.
            if (cc.isInnerEditing()) {
                cc.setStrokeWidth(-2);
            }
            if (chartEditor != null && !chartEditor.isEditing() && !cc.isInnerEditing()) {
                ISolidObject solidObject = (ISolidObject) chartEditor.getSolidObject();
                if (cc.document.getBinder().getApp().getMediatorHub() != null)
                    solidObject.setSelected((ShapeView) cc.document.getBinder().getApp().getMediatorHub()
                            .invoke(22, null), true);
                ChartUtils.beginChartTextEdit(solidObject, chartEditor, imv, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Equivalent to stopEdit(false, false): focus is not kept and the chart is not reloaded.
     */
    @Override
    public void stopEdit() {
        stopEditKeepFocus(false);
    }

    public void stopEditKeepFocus(boolean isKeepFocus) {
        stopEdit(isKeepFocus, false);
    }

    /**
     * The edit object is read before super.stopEdit runs. type records what was detached (-1
     * nothing, 0 JalsaLioData, 1 ContentView), and any value other than -1 forces a final refresh.
     * Any exception ends the method without being reported.
     */
    @Override
    public void stopEdit(boolean isKeepFocus, boolean reload) {
        try {
            ObjectMediatorHub hub = mediator.getMainControl().getMediatorHub();
            int type = -1;
            ISolidObject oldOb = getEditObject();
            if (oldOb != null) {
                SolidContentInterface content = oldOb.getDataByPointer();
                // Undoes the beginEdit wiring: toolbar flag, edit state, listener, hub
                // notification, formula attachment.
                if (content instanceof JalsaLioData) {
                    TextEditor editor = ((JalsaLioData) content).activeEditor();
                    editor.getShapeMediator().getToolbarInfo().setChartShapeSelected(false);
                    editor.resetEditState();
                    editor.removeStateListener(this);
                    if (hub != null) {
                        hub.invoke(49, editor);
                    }
                    editor.detach(SheetFormulaUtil.resolve(editor.getTextPane()));
                    type = 0;
                } else if (content instanceof ContentView) {
                    hub.invoke(52, null);
                    mediator.getMainControl().getRefresher().refresh();
                    type = 1;
                }

            }
            // The order is: end the base edit, refresh selected charts with the keep-focus flag,
            // then auto-fit the old object's text in mode 2.
            super.stopEdit();
            applyEditState(isKeepFocus);
            TextAutoFitter.adjustTextSize(oldOb, this, 2);

            // A reload re-reads the chart through the ChartControl held by the ChartEditController
            // model.
            if (reload) {
                ChartControl control = ((ChartEditController) mediator.getModel()).getChart();
                control.reload();
            }
            if (type != -1) {
                mediator.getMainControl().getRefresher().refresh();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both values default to 1. setViewScale changes the first and setAspectScale the second.
     */
    @Override
    public double getViewScale() {
        return viewScale3;

    }

    /**
     * viewScale3 / aspectScale; for example, 2 / 1.6 gives 1.25. getViewScale()/getWHScale()
     * therefore reduces to aspectScale. An aspect of 0 gives Infinity because this is float
     * division.
     */
    @Override
    public double getWHScale() {
        return viewScale3 / aspectScale;

    }

    public void setViewScale(float scale) {
        viewScale3 = scale;
    }

    public void setAspectScale(float aspect) {
        aspectScale = aspect;
    }

    /**
     * An inactive view also clears dragActive. Shapes are painted in array order, so later ones
     * draw over earlier ones.
     */
    @Override
    public void paintObjects(Graphics2D g, ISolidObject[] shapes, double scale, double wh, Point2D origin, ObjectMediatorHub hub) {
        if (!mainControl.getViewManager().isActive(mainControl) || dragActive) {
            dragActive = false;
            return;
        }

        ISolidObject editObj = null;

        int len = shapes.length;
        for (int k = 0; k < len; k++) {
            // In print mode, only shapes whose print mode is 1 are drawn.
            if (printMode) {
                if (shapes[k].getPrintMode() != 1) {
                    continue;
                }
            }
            // Every shape except the current edit object is drawn here; the edit object is kept
            // aside and painted after the loop so it sits on top.
            if (!isEditing() || shapes[k] != editObject) {
                // The link box and the chart lock last only for this shape's paint call; both are
                // reset after painting even when linkBoxEnabled is false.
                if (linkBoxEnabled) {
                    shapes[k].setLinkBox(true);
                    if (shapes[k].isChartType()
                            && shapes[k].getDataByPointer() instanceof ChartObject) {
                        ((ChartObject) shapes[k]
                                .getDataByPointer()).setLocked(true);
                    }
                }
                // The CA flag is set on the chart editor before each paint and is not cleared in
                // this method.
                if (shapes[k].isChartType()
                        && shapes[k].getDataByPointer() instanceof ChartObject) {
                    ((ChartObject) shapes[k].getDataByPointer())
                            .getChartEditor().setFlagCA(true);

                }
                int currentMode = paintMode;
                if (paintMode == Tools.NO_INDEX) {
                    if (shapes[k].getObjectType() == 0) {
                        currentMode = 1;
                    } else {
                        currentMode = 2;
                    }
                }
                shapes[k].paint(g, scale, wh, origin, false, false, -1,
                        currentMode, labelMode, drawAbsorb);
                shapes[k].setLinkBox(false);
                if (shapes[k].isChartType()
                        && shapes[k].getDataByPointer() instanceof ChartObject) {
                    ((ChartObject) shapes[k].getDataByPointer())
                            .setLocked(false);

                }
            } else {
                editObj = shapes[k];
            }
        }

        // The edit object is drawn only when the edit mode is nonzero; otherwise it is left out of
        // this pass.
        if (getEditMode() != 0 && editObj != null) {
            paintObjectInMode(g, editObj, scale, wh, origin, labelMode);
        }
    }

    @Override
    public boolean isDraging() {
        return dragActive;
    }

    @Override
    public void setDragState(boolean state) {
        dragActive = state;
    }

    /**
     * lastHitX, lastHitY and hitValid cache the last point contains tested and whether it hit. A
     * repeat call at that point returns hitValid without running HitTester again.
     */
    private int lastHitX;

    private int lastHitY;

    private boolean hitValid;

    /**
     * Swing uses contains to pick the component that receives mouse events. The guards run in this
     * order: false with no mediator; false while a shape is selected on an unprotected active
     * sheet; false for an inactive view; false under mode bit 1 with option 926 equal to 1; true
     * for mode bit 4, flag1 or a blocked view; true while data is locked or suspended; false with
     * no current objects. Only after these come the cache, the base bounds check and HitTester.
     */
    @Override
    public boolean contains(int x, int y) {
        if (mediator == null) {
            return false;
        }
        SpreadsheetView view = ((ChartEditController) mediator.getModel()).getChart().document.getBinder().getActiveSheet();
        if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isShapeSelected()
                && (view.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
            return false;
        }
        if (!mainControl.getViewManager().isActive(mainControl)) {
            return false;
        }

        if ((mainControl.getModeFlags() & 1) != 0
                && mainControl.getOptions().getInt(926) == 1) {
            return false;
        }

        // Returning true here claims every point, so this view gets all mouse events while these
        // modes hold.
        if ((mediator.getMainControl().getModeFlags() & 4) != 0 || ObjectRenderUtil.hasFlag1(mediator.getMainControl())
                || ObjectRenderUtil.isViewBlocked(this)) {
            return true;
        }


        if (getEditState().getDataLock() != 0
                || getEditState().suspended)
            return true;

        if (loadCurrentObjects() == null) {
            return false;
        }

        if (lastHitX == x && lastHitY == y)
            return hitValid;
        // A point outside the base bounds is a miss without running HitTester.
        if (!super.contains(x, y)) {

            return (hitValid = false);
        }
        lastHitX = x;
        lastHitY = y;
        hitValid = true;
        lastPoint.x = x;
        lastPoint.y = y;

        // The vertical scale passed here equals aspectScale (for example, 2 / 1.25 = 1.6). The
        // cached cursor is reused as the output buffer.
        hitResult = HitTester.hitTest(mediator, getViewScale(),
                getViewScale() / getWHScale(),
                viewOrigin, ObjectRenderUtil.hasFlag2(mediator.getMainControl()),
                false, false, ensureHitResult(), lastPoint);

        ISolidObject obj = hitResult.getObject();
        if (obj != null) {

            // For a chart object (type 3), the hit part becomes the control's selected index, and
            // the control is bound to this solid object, so later chart actions target the part
            // under the pointer.
            if (obj.getObjectType() == 3
                    && obj.getDataByPointer() instanceof ChartObject) {
                ChartObject cObj = (ChartObject) obj.getDataByPointer();
                ChartControl control = cObj.getChartEditor();
                if (control != null) {
                    control.setSelectedIndex(hitResult.getPart());
                    control.setSolidObject(obj);
                }
            }

        }
        // hitValid ends true only when HitTester returned an object.
        return (hitValid = (obj != null));
    }

    private Point lastPoint;

    /**
     * Recreates the cursor if it is null, so HitTester never receives a null buffer.
     */
    private ShapeCursor ensureHitResult() {
        if (hitResult == null) {
            hitResult = ShapeCursor.create(null, -1, null);
        }
        return hitResult;
    }


    /**
     * processKeyEvent's F11 branch compares the second mediator's app type with 0, not with this
     * value.
     */
    @Override
    public int getAppType() {
        return 3;
    }

    private AppContext2 mainControl;


    /**
     * setMainControl casts mouseHandler to ChartMouseTool, which assumes the handler came from
     * this factory.
     */
    @Override
    protected ChartMouseTool createMouseHandler() {
        return new ChartMouseTool(mediator.getMainControl(), this);
    }

    public String getText() {
        return text;
    }

    /**
     * Re-reads the model on each call; contains calls it on every probe that passes the earlier
     * guards.
     */
    @Override
    public ISolidObject[] loadCurrentObjects() {
        currentObjects = mediator.getModel().getCurrentObjects();
        return currentObjects;
    }

    private boolean linkBoxEnabled;

    /**
     * Read and written only through setPending and isPending.
     */
    private boolean pending;

    public void setPending(boolean b) {
        pending = b;
    }

    public boolean isPending() {
        return pending;
    }


    @Override
    public void stopChartEdit() {
        applyEditState(false);
    }

    /**
     * Calls ChartUtils.refreshSelectedCharts with the flag; stopChartEdit passes false, and
     * stopEdit passes its keep-focus flag.
     */
    public void applyEditState(boolean flag) {
        ChartUtils.refreshSelectedCharts(mediator, flag);
    }


    private float viewScale3 = 1f;

    private float aspectScale = 1f;

    /**
     * The origin stays at (0,0) and only the size changes through setBoundsSize. getBoundsRect
     * returns this same instance, so callers share it.
     */
    private Rectangle boundsRect = new Rectangle(0, 0, 0, 0);

    /**
     * Shortcuts fire only on KEY_PRESSED, and KEY_TYPED goes to inputAction. Any other event ID
     * still deletes on Delete or Backspace. Every path that does not return early ends in
     * super.processKeyEvent.
     */
    @Override
    public void processKeyEvent(java.awt.event.KeyEvent e) {
        int key_code = e.getKeyCode();
        boolean ctrl = (InputEvent.CTRL_MASK & e.getModifiers()) != 0;
        boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        boolean alt = (e.getModifiers() & InputEvent.ALT_MASK) != 0;

        if (e.getID() == KeyEvent.KEY_PRESSED) {

            // With exactly one selected chart whose fill mode is >= 0, an arrow key is dropped
            // entirely and super is skipped. Otherwise nudgeObjects gets direction 1 to 4 (up,
            // down, left, right) and the ctrl state.
            if (key_code == KeyEvent.VK_UP) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3
                        && objs[0].getDataByPointer() instanceof ChartObject
                        && ((ChartObject) objs[0].getDataByPointer()).getChartEditor().getFillMode() >= 0) {
                    return;
                }
                mediator.nudgeObjects(1, ctrl);
            } else if (key_code == KeyEvent.VK_DOWN) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3
                        && objs[0].getDataByPointer() instanceof ChartObject
                        && ((ChartObject) objs[0].getDataByPointer()).getChartEditor().getFillMode() >= 0) {
                    return;
                }
                mediator.nudgeObjects(2, ctrl);
            } else if (key_code == KeyEvent.VK_LEFT) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3
                        && objs[0].getDataByPointer() instanceof ChartObject
                        && ((ChartObject) objs[0].getDataByPointer()).getChartEditor().getFillMode() >= 0) {
                    return;
                }
                mediator.nudgeObjects(3, ctrl);
            } else if (key_code == KeyEvent.VK_RIGHT) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3
                        && objs[0].getDataByPointer() instanceof ChartObject
                        && ((ChartObject) objs[0].getDataByPointer()).getChartEditor().getFillMode() >= 0) {
                    return;
                }
                mediator.nudgeObjects(4, ctrl);
            } else if (key_code == KeyEvent.VK_TAB) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1) {
                    int type = objs[0].getObjectType();
                    if (type == 3) {
                        ChartControl control = ((ChartObject) objs[0]
                                .getDataByPointer()).getChartEditor();
                        if (control.getFillMode() >= 0) {
                            return;
                        }
                    } else if (type == 10) {
                        return;
                    }
                }

                boolean flag = true;
                ObjectMediatorHub hub = mediator.getMainControl().getMediatorHub();
                if (hub != null && hub.invoke(26, null) != null) {
                    EditHost host = (EditHost) hub.invoke(26, null);
                    flag = host.getShapeMediator().getSelectedObjects() != null ? true
                            : false;
                }
                if (flag) {
                    mediator.focusNext(true);
                }
            } else if (key_code == KeyEvent.VK_TAB && shift) {
                mediator.focusNext(false);
            } else if (key_code == KeyEvent.VK_A && ctrl) {
                mediator.selectAll();
            } else if (key_code == KeyEvent.VK_F10 && shift) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3
                        && objs[0].getDataByPointer() instanceof ChartObject) {
                    ChartObject chart = (ChartObject) objs[0].getDataByPointer();
                    ChartControl control = chart.getChartEditor();
                    if (control != null && control.getFillMode() > 0) {
                        if (!chart.isEditing()) {
                            Rectangle2D r = objs[0].getShapeByPointer().getTextSize();
                            double wScale = getViewScale();
                            Rectangle r3 = new Rectangle();
                            Point2D pt = getViewLocation();
                            r3.setFrame(r.getX() * wScale + pt.getX(), r.getY() * wScale / getWHScale() + pt.getY(),
                                    r.getWidth() * wScale, r.getHeight() * wScale / getWHScale());
                            chart.beginEdit(this, r3.x, r3.y, r3.width,
                                    r3.height, 0.0, (float) wScale);
                        }
                        control.prepareEdit();
                        control.dispatchEvent(e);
                        e.consume();
                        return;
                    }
                }
                // Otherwise a popup opens at the selected object with the smallest x, using that
                // same object's y. With no selection, obj is null and the point is (0,0); an empty
                // array leaves Float.MAX_VALUE, which casts to Integer.MAX_VALUE.
                Point2D loc = new Point2D.Float();
                ISolidObject obj = null;
                if (objs != null) {
                    float minx = Float.MAX_VALUE;
                    float miny = Float.MAX_VALUE;
                    for (int i = 0; i < objs.length; i++) {
                        if (objs[i].getX() < minx) {
                            minx = objs[i].getX();
                            miny = objs[i].getY();
                            obj = objs[i];
                        }
                    }
                    loc.setLocation(minx, miny);
                }
                // pt holds model coordinates; the modelToView call below converts only loc, in
                // place.
                Point pt = new Point((int) loc.getX(), (int) loc.getY());
                ShapeCursor ret = ShapeCursor
                        .create(obj, 14, pt);
                ShapeUtils.modelToView(loc,
                        getViewScale(), getViewScale() / getWHScale(),
                        getViewLocation());
                getMediator().popupMenu(ret.getObject(), ret.getPart(), pt,
                        false, false, getComponent());
            } else if ((key_code == KeyEvent.VK_F11 && alt == false && !ctrl && !shift)
                    || (key_code == KeyEvent.VK_F1 && alt && !ctrl && !shift)) {
                if (mediator != null) {
                    IShapeMediator shape = ((ChartMediator) mediator).getMediator2();
                    if (shape.getAppType() == 0) {
                        ShapeView view = shape.getView();
                        if (view != null && view instanceof ShapeEditView) {
                            if (((ShapeEditView) view).isDeferFlag()) {
                                return;
                            }
                        }
                        ChartHelper.runWizardForSelection(shape);
                    }
                }
            } else if (key_code == KeyEvent.VK_ESCAPE) {
                // With a single chart, Escape goes to the chart control in fill mode > 0, or to
                // the chart view while this view's defer flag is set. Otherwise the mediator's
                // Escape action runs and 0 is posted on the event bus.
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3) {
                    if (objs[0].getObjectType() == 3) {
                        ChartControl control = ((ChartObject) objs[0].getDataByPointer()).getChartEditor();
                        if (control.getFillMode() > 0) {
                            control.dispatchEvent(e);
                            e.consume();
                            return;
                        } else if (isDeferFlag()) {
                            control.getChartView().processKeyEvent(e);
                            e.consume();
                            return;
                        }
                    }
                }
                processEscAction();
                mediator.getMainControl().eventBus.post(0);
            } else if (key_code == KeyEvent.VK_ENTER)
                mediator.enterAction(false);
            else if (key_code == KeyEvent.VK_F2)
                mediator.enterAction(true);
            else if ((key_code == KeyEvent.VK_DELETE && shift == false)
                    || key_code == KeyEvent.VK_BACK_SPACE) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                if (objs != null && objs.length == 1
                        && objs[0].getObjectType() == 3) {
                    ChartObject editor = (ChartObject) objs[0].getDataByPointer();
                    ChartControl control = editor.getChartEditor();
                    if (control.isInnerEditing()) {
                        return;
                    }
                }
                mediator.fireUndoableEditUpdate(mediator.deleteSelectObjects(),
                        "\u6e05\u9664");
            } else if (key_code == KeyEvent.VK_D && ctrl) {
                Document2 doc = mainControl.getDocumentManager().getCurrent();
                if(doc == null) {
                    return;
                }

                SpreadsheetView sv = doc.getActiveSheet();

                if(sv == null) {
                    return;
                }

                SheetModel2 model = sv.getActiveSheet();

                if(model == null) {
                    return;
                }

                // The hub is cast to SheetView, so this branch assumes the hub is a SheetView.
                SheetView spreadsheet = (SheetView)mainControl.getMediatorHub();
                Vector sitems = model.getShapeItems();
                int[] focus = sv.getSelectedRange();
                CompoundEdit compoundEdit = new CompoundEdit();
                Point2D.Float point2D = new Point2D.Float();
                ClipItemFactory.pasteItems(ClipItemFactory.copyItems(sv, model,
                        sitems, point2D, 1, false), sv, model, focus, sitems,
                        spreadsheet, ClipItemFactory.lastOffset, point2D, compoundEdit);
                ClipItemFactory.lastOffset = point2D;
                compoundEdit.end();
            }
        } else if (e.getID() == KeyEvent.KEY_TYPED) {
            mediator.inputAction(e);

        } else if ((key_code == KeyEvent.VK_DELETE && shift == false)
                || key_code == KeyEvent.VK_BACK_SPACE) {
            ISolidObject[] objs = mediator.getSelectedObjects();
            if (objs != null && objs.length == 1
                    && objs[0].getObjectType() == 3) {
                return;
            }
            mediator.fireUndoableEditUpdate(mediator.deleteSelectObjects(),
                    "\u6e05\u9664");
        }
        super.processKeyEvent(e);
    }

    /**
     * Delegates to the mediator; processKeyEvent calls it on Escape when no chart takes the key.
     */
    @Override
    public void processEscAction() {
        mediator.escAction();
    }

    public void setLabelMode(boolean labelMode) {
        this.labelMode = labelMode;
    }

    /**
     * Passed to every shape paint and to the edit-object paint.
     */
    private boolean labelMode;

    public void setPaintMode(int mode) {
        this.paintMode = mode;
    }

    /**
     * setLocked and isEditLocked share ChartUtils' refreshing flag through static calls, so the
     * lock applies across instances; beginEdit refuses to start while it is set.
     */
    public void setLocked(boolean b) {
        ChartUtils.setRefreshing(b);
    }

    public boolean isEditLocked() {
        return ChartUtils.isRefreshing();
    }

    public void setLinkBoxEnabled(boolean flag) {
        this.linkBoxEnabled = flag;
    }

    /**
     * These callbacks do nothing; beginEdit registers this view only so the editor has it as a
     * listener, and stopEdit removes it.
     */
    @Override
    public void onStateEnter(TextEvent e) {

    }

    @Override
    public void onStateExit(TextEvent e) {

    }

    @Override
    public void onStateChange(TextEvent e) {

    }

    @Override
    public void onStateReset(TextEvent e) {

    }

    /**
     * Recomputes the text frame of JalsaLioData without link data. It works from the default text
     * rect, the content size, four margins converted to pixels, two alignments and the axis flag
     * v. It may then resize the shape, set or clear the text size, relayout, auto-fit, reposition
     * the live editor and fire a state change.
     */
    @Override
    public void recalcTextBox(ISolidObject solid, int status) {
        if (solid == null) {
            return;
        }
        SolidContentInterface content = solid.getDataByPointer();
        // Only JalsaLioData content with no link data is laid out here.
        if (content == null || !(content instanceof JalsaLioData) || solid.getLinkData() != null) {
            return;
        }
        float width = solid.getWidth(), height = solid.getHeight();
        JalsaLioData data = (JalsaLioData) content;
        int type = solid.getApplicationType();
        AttrTable attr = solid.getShareAttLib();
        int row = solid.getTextAttRow(), col = solid.getTextAttLib();
        // v picks the axis layout follows: when v is set, height adjusts under shrink and y under
        // paragraph alignment; otherwise width and x.
        boolean isSelfSize = CellAttributes.isSelected(attr, row, col);
        int angle = CellAttributes.getMode(attr, row, col);
        boolean v = TextFormatUtils.isSupportedType(angle);
        boolean isShrink = CellAttributes.isEditable(attr, row, col);
        int textBoxStyle = CellAttributes.getStyle(attr, row, col);
        boolean isRestrain = false;
        // For type 1 or object type 10, having neither self-size nor shrink means restrain. The
        // next test then returns only when shrink is set without self-size; for example, type 1
        // with shrink and no self-size returns.
        if ((type == 1 || solid.getObjectType() == 10)
                && !isSelfSize && !isShrink) {
            isRestrain = true;
        }
        if ((type == 1 || solid.getObjectType() == 10)
                && !isSelfSize && !isRestrain) {
            return;
        }
        TextEditor editor = data.activeEditor();
        DocumentModel doc = editor.getDocument();

        Rectangle2D defaultTextR = new Rectangle2D.Float();
        defaultTextR.setFrame(solid.getDefaultTextSize());
        // Type 1 with non-fixed style settings just clears the text size.
        if (type == 1 && data.getStyleSettings() != null && !((StyleSettings) data.getStyleSettings()).isFixed()) {

            solid.setTextSize(null);
            return;
        }

        double tx = 0, ty = 0, tw = 0, th = 0;
        // A free table is always treated as self-sized and never shrunk.
        if (solid.isPGFreeTable()) {
            isSelfSize = true;
            isShrink = false;
        }
        DoorData cellObj = solid.getCellObjectSheet();
        byte flag = data.getLayoutMode();
        boolean isEditing = data.isEditing();
        float[] sizes = data.getContentSize();
        // Content size is used unless type is 2, layout mode is -1 and no edit is running; tw and
        // th then stay 0, and tw becomes 1 below.
        if (type != 2 || flag == -1 || isEditing) {
            tw = sizes[0];
            th = sizes[1];

        }

        // Horizontal padding is right+bottom, with right as the x offset; vertical padding is
        // left+top, with left as the y offset.
        float right = DlgUtility.toPixels(CellAttributes.getRight(attr, row, col));
        float bottom = DlgUtility.toPixels(CellAttributes.getBottom(attr, row, col));
        float left = DlgUtility.toPixels(CellAttributes.getLeft(attr, row, col));
        float top = DlgUtility.toPixels(CellAttributes.getTop(attr, row, col));
        tx = defaultTextR.getX() + right;
        ty = defaultTextR.getY() + left;
        tw = tw == 0 ? 1 : tw;

        int vAlign = CellAttributes.getIndex(attr, row, col);
        // Cases 1 and 4 centre the text across the cell; for example, when v is not set, height
        // 100, th 40, top and left 5 give ty -= -25, so the text starts 30 below the rect top.
        if (type != 1 && solid.getObjectType() != 10
                && !solid.isPGFreeTable()) {
            switch (vAlign) {
                case 1:
                case 4: {
                    if (v) {
                        tx -= ((tw - defaultTextR.getWidth() + right + bottom) / 2);
                    } else {
                        ty -= ((th - defaultTextR.getHeight() + top + left) / 2);
                    }
                    break;
                }
                case 2:
                case 5: {
                    if (v) {
                        if (angle == 2) {
                            tx = defaultTextR.getX() + defaultTextR.getWidth() - tw - bottom;
                        }

                    } else {
                        ty = defaultTextR.getY() + defaultTextR.getHeight() - th - top;
                    }
                    break;
                }
                default:
                    if (v) {
                        if (angle != 2 && angle != 7) {
                            tx = defaultTextR.getX() + defaultTextR.getWidth() - tw - bottom;

                        }
                    }
            }
        }


        // Shrink sets the size along v's axis; for example, when v is not set, width 200, right
        // and bottom 5 and content 150 (150+5 <= 200) give tw = 190.
        if (isShrink) {

            if (v) {
                if (left + sizes[1] > defaultTextR.getHeight()) {
                    th = sizes[1] - top;
                } else {
                    th = defaultTextR.getHeight() - top - left;
                }
            } else {
                if (right + sizes[0] > defaultTextR.getWidth()) {
                    tw = sizes[0] - bottom;
                } else {
                    tw = defaultTextR.getWidth() - right - bottom;
                }
            }
        }

        // When vAlign is below 3, the alignment comes from the attributes of the first run at the
        // content's start row; otherwise it is 1. Object type 10 data is read from duplicate(),
        // other types from copy().
        if (type != 1 && !solid.isPGFreeTable()) {
            int alignMode = 1;
            if (vAlign < 3) {
                RowSpanElement element = data.getContent();
                if (element != null) {
                    int start = element.getStartRow(doc);
                    DoorData data2 = null;
                    if (data.getObjectType() == 10) {
                        data2 = cellObj.duplicate();
                    } else {
                        data2 = cellObj.copy();
                    }
                    TextRun run = CellHelper.getItemAt(data2, start, 0);
                    alignMode = doc.getAttrTable().getAlignment(run.getAttrIndex());
                }

            }
            switch (alignMode) {
                case 0: {
                    if (angle == 2) {
                        ty = defaultTextR.getY() + defaultTextR.getHeight() - top - th;
                    }


                    break;
                }
                // Centres along v's axis; for example, when v is not set, width 200, margins 5 and
                // 5, and tw 100 add 45 to tx.
                case 1: {
                    if (isShrink && vAlign != 0 && vAlign != 1 && vAlign != 2) {
                        break;
                    }
                    if (v) {

                        ty += ((defaultTextR.getHeight() - left - top - th) / 2);

                    } else {
                        tx += ((defaultTextR.getWidth() - right - bottom - tw) / 2);

                    }
                    break;
                }
                case 2: {
                    if (isShrink) break;
                    if (v) {

                        ty = defaultTextR.getY() + defaultTextR.getHeight() - top - th;

                    } else {
                        tx = defaultTextR.getX() + defaultTextR.getWidth() - bottom - tw;

                    }
                    break;
                }
            }

        }




        // Without shrink, type 1 widths are capped at the data's maximum width.
        if (!isShrink && type == 1) {


            float w = data.getMaxWidth();

            if (tw > w) {
                tw = w;
            }

        }

        // Margin offsets are removed from the position and added to the size, so the frame
        // describes the outer text box. Restrain then fixes the other axis to the default rect's
        // size.
        tx = tx - right;
        ty = ty - left;
        tw += (right + bottom);
        th += (left + top);
        if (isRestrain) {

            if (v) {
                tw = defaultTextR.getWidth();
            } else {
                th = defaultTextR.getHeight();
            }
            defaultTextR.setFrame(tx, ty, tw, th);

        } else {
            defaultTextR.setFrame(tx, ty, tw, th);
        }

        // Frames are compared after int truncation, so 10.7 and 10.2 count as equal; status 2
        // always continues.
        Rectangle2D textSize = solid.getTextSize();
        {
            boolean same = status != 2 && (int) (defaultTextR.getX()) == (int) (textSize.getX()) && (int) (defaultTextR.getY()) == (int) (textSize.getY()) && (int) (defaultTextR.getWidth()) == (int) (textSize.getWidth()) && (int) (defaultTextR.getHeight()) == (int) (textSize.getHeight());
            if (same) {

                return;
            }
        }
        // Self-size or restrain resizes the shape to the text and notifies the mediator.
        if (isSelfSize || isRestrain) {
            solid.changeShapeByText((float) tx, (float) ty, (float) tw, (float) th);
            if (getMediator() != null) {
                getMediator().changeTextAction(solid);
            }


        }


        Rectangle2D defaultRect = solid.getDefaultTextSize();
        double ax = defaultRect.getX(), ay = defaultRect.getY(), aw = defaultRect.getWidth(), ah = defaultRect.getHeight();

        // bChanged is true when the truncated text frame extends past the default rect on any
        // side.
        boolean bChanged = !((int) (tx) >= (int) (ax) && (int) (ty) >= (int) (ay) && (int) (tx + tw) <= (int) (ax + aw) && (int) (ty + th) <= (int) (ay + ah));
        if (!bChanged && TextAutoFitter.isWithinDefaultBounds(solid, type) && !isSelfSize && isShrink) {
            return;
        }
        // For styles other than 3, the frame is stored only while editing and when it is either
        // changed or not shrunk. For style 3, outside editing it is always stored; while editing,
        // it is cleared only when unchanged and shrunk.
        if (textBoxStyle != 3) {
            if (!isEditing || !bChanged && isShrink) {
                solid.setTextSize(null);
            } else {
                solid.setTextSize(defaultTextR);

            }
        } else {
            if (isEditing) {
                if (!bChanged && isShrink) {
                    solid.setTextSize(null);

                } else {
                    solid.setTextSize(defaultTextR);
                }
            } else {
                solid.setTextSize(defaultTextR);

            }

        }

        // The layout is refreshed before any auto-fit. Auto-fit runs only for type 2 text that is
        // not self-sized and whose document has auto-fit enabled.
        data.refreshLayout();
        if (!isSelfSize && type == 2 && doc.isAutoFit()) {

            TextFormatUtils.autoFitText(solid, defaultTextR, editor, v);
        }



        // While editing (not type 1), the live editor moves to the unit-scale text bounds, offset
        // by right and left, scaled by viewScale across and aspectScale down, plus the view
        // origin. Style 6 is applied first if none is set. A detached host keeps its bounds.
        if (isEditing && type != 1) {

            Rectangle2D defaultTextRs = ShapeUtils.getTextBounds(solid, 1.0, 1.0, null);
            double textX = (defaultTextRs.getX() + right) * getViewScale();
            double textY = (defaultTextRs.getY() + left) * getViewScale() / getWHScale();
            Point2D origin = getViewLocation();
            if (origin != null) {
                textX = textX + origin.getX();
                textY = textY + origin.getY();
            }
            if (editor.getEditorUI().getStyleHolder().getStyle() == null) {
                editor.getEditorUI().getStyleHolder().setStyle((byte) 6, data.getStyleSettings(), false);
            }
            Dimension dim = editor.getEditorUI().getPreferredSize(editor);
            if (!EzCommonBridge.isDetached(editor.getHostComponent())) {
                editor.setBounds((int) textX, (int) textY, dim.width, dim.height);
            }


        }


        // A state change fires only for a nonzero status with a mediator and events not
        // suppressed; it is skipped during picture export for panes of kind 2. For type 1, it
        // fires only if the width or height differs from the values at entry.
        if (status != 0 && getMediator() != null && !ShapeUtils.suppressEvents) {
            if (!ShapeUtil.inPictureExport || editor.getTextPane().getInfo().kind != 2) {
                if (type != 1 || width != solid.getWidth() || height != solid.getHeight()) {
                    getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(this, new ISolidObject[]{solid}, true));
                }
            }

        }
    }

    /**
     * Returns the shared rectangle itself; setBoundsSize changes it in place.
     */
    public Rectangle getBoundsRect() {
        return boundsRect;
    }

    public void setBoundsSize(int width, int height) {
        boundsRect.setBounds(0, 0, width, height);
    }

    /**
     * Replaces the context used by focus, painting, hit tests and Ctrl+D, then forwards it to the
     * mouse handler, which must be the ChartMouseTool from createMouseHandler.
     */
    public void setMainControl(AppContext2 control) {
        mainControl = control;
        ((ChartMouseTool) mouseHandler).setContext(control);
    }
}
