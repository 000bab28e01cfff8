/*
 * Handles mouse and key input for charts and other shapes drawn in an embedded shape view inside a
 * sheet view, adding sheet rules on top of the inherited shape handler. A press hit-tests the
 * point and checks the shape-selection, protection and hyperlink-mode conditions. It then stores
 * the pane under the pointer in hitType and whether the press fell inside the handle area in
 * pressedInside, lets the base handler select, and forwards the event to the chart control when a
 * single chart is active. Drags reuse that press state to clamp the pointer, scroll the sheet and
 * snap Alt-resizes to the cell grid. Releases finish the gesture and pass blank-area or
 * double-click events on to the sheet view. Because hitResult, offset, pressedInside, isEvtConsume
 * and pendingRightClick carry state from press to drag to release, those calls must arrive in that
 * order.
 */
package app.chart.interaction;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPopupMenu;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.sheet.view.SheetView;
import app.filter.dialog.ChartHost;
import app.sheet.edit.SheetUtil;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.clipboard.ShapeCursor;
import app.clipboard.HitTester;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeMouseHandler;
import app.shape.edit.ShapeUtils;
import app.shape.edit.BarcodeUtils;
import app.clipboard.photo.PhotoObject;
import app.shape.connector.ConnectorShape2;
import app.chart.data.ChartObject;
import app.chart.mouse.ChartCanvas;
import app.render.HandleMetrics;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * 图表形状鼠标处理器
 */
public class ChartShapeMouseHandler extends ShapeMouseHandler {

    /** Whether the Alt key snap was already applied while dragging. */
    private boolean isDragging;
    /** When set, the comment selection is not refreshed on release. */
    private boolean hasHyperlinkClicked;
    /** Whether the mouse press was inside the chart area. */
    private boolean pressedInside;
    // 按下时图表的原始大小
    private double OriW, OriH;
    // 标识鼠标事件是否已转交给工作表视图
    private boolean isEvtConsume;

    /**
     * Pane index taken at the last press through setHitIndex; the bounds, scrolling and snapping
     * code all pass it to the sheet view as the region, so a whole drag works in the pane where
     * the press began.
     */
    private int hitType;
    // whether the object was dragged
    private boolean isDraged;
    /** Whether a release must be forwarded to the sheet view. */
    private boolean pendingRightClick;

    /**
     * Result of updateEditableState for the last accepted press inside the handle area; read
     * through isEditable and left unchanged by presses that return early.
     */
    private boolean editable;

    /**
     * @param sv shape view
     */
    public ChartShapeMouseHandler(final ShapeView sv) {
        // Every method below casts the view to EmbeddedShapeView and, in most cases, its parent to
        // SheetView, so the handler only works for a view placed that way.
        super(sv);
    }

    /**
     * @param bounds drag limits
     */
    public void setDragBounds(final int[] bounds) {
        // The caller's array is stored as is in the inherited field, so later changes the caller
        // makes to its elements are seen by the drag code.
        dragBound = bounds;
    }

    public void clearDragState() {
    }

    /**
     * Works like hitTest, but it passes the given child objects and the current selectedObjects to
     * HitTester.hitTestObjects; the mouse methods use it to drill into a group and find the child
     * under the pointer.
     */
    public ShapeCursor hitTestGroup(Point point, ISolidObject[] objs) {
        scaleX = view.getViewScale();
        // scaleY is the ratio of the view scale to the width/height scale; for example, 1.5 /
        // 1.25 gives 1.2.
        scaleY = scaleX / view.getWHScale();
        // scaleX and scaleY are assigned before resetView, and offset after it, so every hit test
        // in this class works with fresh scale and view-location values.
        resetView();

        // offset is shared state: syncChartWithView, updateEditableState and AlignParams.init read
        // it later, so the last hit test decides where the chart control is placed.
        offset = ((EmbeddedShapeView) view).getViewLocation((SheetView) ((EmbeddedShapeView) view).getParent(), point.x, point.y);
        IShapeMediator sm = view.getMediator();
        return HitTester.hitTestObjects(sm, sm.getModel(), selectedObjects, scaleX, scaleY, offset, ObjectRenderUtil.getHitContext(sm.getMainControl()),
                ctrlCopy, pressed, hitResult, point, objs);
    }

    /**
     * 获取图形在当前的点击位置
     *
     * @param point 点
     * @return 点击位置
     */
    @Override
    public ShapeCursor hitTest(Point point) {
        // Same scale computation as hitTestGroup, so a normal hit test and a group hit test made
        // at the same moment measure with identical factors.
        scaleX = view.getViewScale();
        scaleY = scaleX / view.getWHScale();
        resetView();

        offset = ((EmbeddedShapeView) view).getViewLocation((SheetView) ((EmbeddedShapeView) view).getParent(), point.x, point.y);
        // The result is cached in hitResult by the callers; its object and handle type drive the
        // cursor, protection and forwarding decisions in the move, press, drag and release
        // methods.
        return HitTester.hitTest(view.getMediator(), scaleX, scaleY, offset, ObjectRenderUtil.getHitContext(view.getMediator().getMainControl()),
                ctrlCopy, pressed, hitResult, point);
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        // Stored before any early return so that the pane lookup and margin checks below, and any
        // later use, see the newest pointer position even when the view is busy.
        lastMousePoint = e.getPoint();
        EmbeddedShapeView esv = (EmbeddedShapeView)view;
        if(esv.isBusy()){return;}
        SheetView sv = (SheetView)esv.getParent();
        SheetModel2 model = sv.getEditTarget();
        // The point is hit-tested again only when nothing is cached, the pointer moved, or one of
        // the protection, shape-selection or hyperlink modes needs a fresh object; otherwise the
        // cached hitResult is reused.
        if (hitResult == null || !e.getPoint().equals(hitResult.getPoint()) || (model.isShapeSelected() && (model.getFlags() & 0x2000) == 0) ||
                ((SheetView) esv.getParent()).getSheet().isShapeSelectionMode() ||
                sv.getAppContext().getInputState().hyperlinkMode) {
            hitResult = hitTest(e.getPoint());
        }
        ISolidObject obj = hitResult.getObject();

        // In shape-selection mode, only object types 10 and 35 keep a working cursor; an empty
        // point or any other type shows the default arrow.
        if (((SheetView) esv.getParent()).getSheet().isShapeSelectionMode() && (obj == null ||
                (obj.getObjectType() != 10 &&
                        obj.getObjectType() != 35))) {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        boolean hasError = false;
        // hasError marks the protection condition: the model is shape-selected with flag 0x2000
        // clear, the object cannot be selected while protected, and no hyperlink state is active.
        if (obj != null && !obj.isCanSelectInProtect() && model.isShapeSelected() &&
                (model.getFlags() & 0x2000) == 0 && getHyperLinkState() == null) {
            hasError = true;
            // A group is replaced by its child under the pointer, so the type test below reads the
            // real target and not the group itself.
            if (obj != null && obj.isGroup()) {
                hitResult = hitTestGroup(e.getPoint(), obj.getObjects());
                obj = hitResult != null ? hitResult.getObject() : null;
            }
            if (obj != null && (obj.getObjectType() == 8
                    || obj.getObjectType() == 35)) {
                // Types 8 and 35 get a normal cursor under protection only when playback is off on
                // the embedded view.
                if (view instanceof EmbeddedShapeView && !((EmbeddedShapeView) view).isPlaybackEnabled()) {
                    hasError = false;
                }
            }

        }
        // 保护模式下不可选中的对象显示默认光标
        if (hasError) {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        // In hyperlink mode, an object without a hyperlink gets cursor 2505 and stops here, so the
        // chart forwarding further down is skipped.
        if (appContext.getInputState().hyperlinkMode) {
            if (obj != null && obj.isGroup()) { // 组合对象取其子对象
                hitResult = hitTestGroup(e.getPoint(), obj.getObjects());
                obj = hitResult != null ? hitResult.getObject() : null;
            }
            if (obj != null && obj.getHyperLinkByPointer() == null) {
                view.setCursor(ShapeCursor.loadCursor(2505));
                return;
            }
        }

        // While a popup menu invoked from a ChartHost is open, the view copies that component's
        // cursor so the pointer keeps matching the menu's owner.
        EMenuSelectionManager mm = EMenuSelectionManager.manager;
        MenuElement menu = mm.getFirstPopup();
        if (menu != null && menu instanceof EPopupMenu) {
            Component invoker = ((EPopupMenu)menu).getInvoker();
            if (invoker instanceof ChartHost) {
                view.setCursor(invoker.getCursor());
                return;
            }
        }


        // 设置网格偏移量
        int oldRow = sv.getSheetIndex();
        // The current grid offset is saved because it is switched to the pane under the pointer
        // for super.mouseMoved and restored afterwards.
        int oldCol = sv.getGridOffset();
        // The pane index is found from sheet coordinates, which are the embedded view's position
        // plus the pointer point.
        int currentZone = SheetUtil.getPaneIndex(sv, false, esv.getX() + lastMousePoint.x, esv.getY() + lastMousePoint.y);

        // margins holds {width, height, rtlShift} for the region; the two tests below decide
        // whether the pointer lies inside that area.
        int[] margins = getHandleBounds(sv, esv, model, oldRow, currentZone);
        // Left to right, the pointer is outside when x passes the width; for example, a width of
        // 800 and x = 820 gives isBottom = true.
        boolean isBottom = lastMousePoint.x > margins[0];
        // Right to left, the inside span runs from the shift to shift plus width; with shift 100
        // and width 700, x = 50 is outside and x = 400 is inside.
        if (model.isRightToLeft()) {
            isBottom = !(lastMousePoint.x > margins[2] && lastMousePoint.x < margins[2] + margins[0]);
        }
        // Only inside the area (x within the span and y at or above the height) does the move
        // reach the chart code and the base handler; otherwise the cursor falls back to the
        // default at the end.
        if (!isBottom && lastMousePoint.y <= margins[1]) {
            sv.setGridOffset(currentZone);

            // The mediator is cast to CommentShape without a check, so this code expects that
            // mediator type in the embedded view.
            CommentShape shape = (CommentShape) esv.getMediator();

            ISolidObject[] obs = shape.getSelectedObjects();

            if (!(appContext.getStatusBar().isBusy())) {
                // Chart forwarding needs one selected visible object of type 3 holding a
                // ChartObject, with the context edit flag off and the status bar not busy.
                if (obs != null && obs.length == 1 && obs[0].getObjectType() == 3 &&
                        !sv.getAppContext().editFlag && obs[0].getDataByPointer() instanceof ChartObject && obs[0].isVisible()) {
                    ChartObject cob = (ChartObject) obs[0].getDataByPointer();
                    if (cob != null) {
                        ChartControl control = cob.getChartEditor();
                        // The move is forwarded only when the control's fill mode is non-negative
                        // or -2, or its transform has selected objects.
                        if (control.getFillMode() >= 0 || control.getFillMode() == -2
                                || control.getTransform() != null && control.getTransform().getSelectedObjects() != null) {
                            // Text editing starts once, at the pointer's view location, when the
                            // chart is not already editing, so later moves only dispatch events.
                            if (!cob.isEditing()) {
                                Point2D location = esv.getViewLocation((SheetView) esv.getParent(), e.getPoint().x, e.getPoint().y);
                                ChartUtils.beginChartTextEdit(obs[0], cob, esv, location);
                            }
                            MouseEvent mouseEve = SwingUtilities.convertMouseEvent(esv, e, control);
                            int hitIndex = hitResult.getHandleType();
                            // Handle types 0 through 7, the same range the drag code treats as
                            // resizing, block forwarding by hit test, so the base handler keeps
                            // the cursor over those handles.
                            boolean hasHyperLink = hitIndex < 8 && hitIndex >= 0;

                            // The event goes to the control when it is editing and not suspended,
                            // or when the control's own hit test succeeds away from a handle.
                            if (mouseEve != null && (!control.isSuspended() && cob.isEditing() || control.hitTest(mouseEve.getPoint()) && !hasHyperLink)) {
                                control.dispatchEvent(mouseEve);
                            }
                        }
                    }
                }
            }

            // The base handler runs with the grid offset set to the pointer's pane; the saved
            // value is put back right after, so other code sees the sheet's own offset.
            super.mouseMoved(e);
            sv.setGridOffset(oldCol);

            // Tooltips are handled only when the mode flags differ from 1; holding the left button
            // hides them so they do not follow a drag.
            if (sv.getAppContext().getModeFlags() != 1) {
                if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) { // 按下左键时不显示提示信息
                    shape.hideChartToolTip();
                } else {
                    // 更新图表提示信息
                    shape.showChartToolTip(e);
                }
            }
            return;
        }
        // Reached when the pointer is outside the handle area, and the default cursor replaces any
        // shape cursor.
        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * 计算shape边框占位
     *
     * @param sv     工作簿中的shapeview
     * @param esv    独立区的shapeview
     * @param model  sheet表格模型
     * @param row    属性索引
     * @param column 冻结区域
     * @return 宽、高及从右到左显示时的横向偏移
     */
    protected static int[] getHandleBounds(SheetView sv, EmbeddedShapeView esv, SheetModel2 model, int row, int column) {
        // Uses the sheet view's current zoom; computeHandleBounds accepts an explicit zoom for
        // other callers.
        return computeHandleBounds(sv, esv, model, row, column, sv.getZoom());
    }

    /**
     * Starts from the embedded view's size. When the region's column or row position hits the
     * limit value (16383 or 1048575), the right or bottom edge is taken from the anchor's end
     * column or row at the given zoom. Split panes then add the split distance.
     */
    protected static int[] computeHandleBounds(SheetView sv, EmbeddedShapeView esv, SheetModel2 model,
                                               int row, int column,
                                               float zoomP) {

        final int imgRow = sv.getColumnPosition(column);
        // The anchor comes from the attribute table chosen by row and is cast to ShapeAnchor; the
        // pane index picks which anchor is read.
        final ShapeAnchor anchor = (ShapeAnchor) ((AttributeTable) model.getAttributeTable(row)).getPane(column);
        int x = esv.getWidth();
        int y = esv.getHeight();

        if (imgRow == 16383) {
            x = SheetUtils.getColumnPosition(model, anchor.getEndColumn(), imgRow, zoomP);//right
        }
        int irow = sv.getRowPosition(column);
        if (irow == 1048575) {
            y = SheetUtils.getRowPosition(model, anchor.getEndRow(), irow, zoomP);//bottom
        }

        int addOffset = 0;
        // Row flag bit 2 adds the split line width and bit 8 adds one pixel, so the edge lies past
        // the split line; bit 2 wins when both are set.
        int zouzuo = model.getRow(row);
        if ((zouzuo & 2) == 2) {
            addOffset = HandleMetrics.splitLineWidth;
        } else if ((zouzuo & 8) == 8) {
            addOffset = 1;
        }
        // Pane 1 pushes the right edge, pane 2 the bottom edge and pane 3 both; for example, width
        // 600, splitX 250, view x 0 and offset 2 give x = 852. Any other pane keeps the plain
        // size.
        switch (column) {
            case 1: {
                x += sv.getSplitX() - esv.getX() + addOffset;
            }
            break;
            case 2: {
                y += sv.getSplitY() - esv.getY() + addOffset;
            }
            break;
            case 3: {
                x += sv.getSplitX() - esv.getX() + addOffset;
                y += sv.getSplitY() - esv.getY() + addOffset;
            }
            break;
            default:
                break;
        }
        // The third value is non-zero only right to left: the view width minus the computed right
        // edge, which callers use as the start of the inside span.
        int cDiff = 0;
        if (model.isRightToLeft()) {
            cDiff = esv.getWidth() - x;
        }
        return new int[]{x, y, cDiff};

    }

    @Override
    public void mousePressed(final MouseEvent e) {
        AppContext2 appContext = this.appContext;
        Document2 doc = ((SheetView) appContext.getActiveView()).getEditTarget().getBinder();
        // The edit controller can refuse the event for the bound document; in that case nothing
        // else runs, not even the hit test.
        if (!appContext.getEditController().canHandle(doc, e, -1)) {
            return;
        }

        if (appContext.getStatusBar().isBusy()) {
            return;
        }
        SheetFormulaUtil.getMode();
        int exeFlag = e.getModifiersEx();
        // A press with both the left and right buttons down is ignored, so chords never start
        // selection or dragging.
        if((exeFlag & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK))
                == (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) {
            return;
        }

        // This reads hitResult cached by the last move; the fresh hit test at 351 overwrites it
        // later, after the hyperlink gate.
        ISolidObject obj = hitResult.getObject();
        if (appContext.getInputState().hyperlinkMode) {
            if (obj != null && obj.isGroup()) {
                hitResult = hitTestGroup(e.getPoint(), obj.getObjects());
                obj = hitResult != null ? hitResult.getObject() : null;
            }
            if (obj != null && obj.getHyperLinkByPointer() == null) {
                view.setCursor(ShapeCursor.loadCursor(2505));
                return;
            }
        }

        EmbeddedShapeView esv = (EmbeddedShapeView) view;

        if (esv.isBusy()) { // 其它鼠标操作
            return;
        }

        CommentShape shape = (CommentShape) esv.getMediator();
        int x = e.getX();
        int y = e.getY();
        // The hit result and offset are rebuilt at the press point, because the selection,
        // protection and forwarding code below depends on them.
        hitResult = hitTest(e.getPoint());
        offset = ((EmbeddedShapeView) view).getViewLocation((SheetView) ((EmbeddedShapeView) view).getParent(), x, y);
        // Outside read-only mode, a multi-selection event with the selected children is fired
        // before the new press can change the selection.
        if (!ObjectRenderUtil.isReadOnly(appContext)) {
            shape.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, ShapeObjectUtils.getSelectedChildren(shape.getSelectedObjects())));
        }

        ISolidObject click = hitResult.getObject();
        SheetView sv = (SheetView) esv.getParent();
        SheetModel2 model = sv.getEditTarget();
        // Shape-selection mode on a type other than 10 or 35 ends the press, as does the
        // protection condition when action 341 is selected and there is no hyperlink state.
        if ((sv.getSheet().isShapeSelectionMode() && (click == null ||
                (click.getObjectType() != 10 &&
                        click.getObjectType() != 35))) ||
                ((click != null && !click.isCanSelectInProtect()) && (model.isShapeSelected() &&
                        (model.getFlags() & 0x2000) == 0) &&
                        appContext.getActionManager().isSelected(341) &&
                        getHyperLinkState() == null)) {
            return;
        }
        if (!sv.getSelectionModel().canSelect()) {
            return;
        }
        boolean hasError = false;
        // Under the protection condition, the press fails unless the (possibly group-drilled)
        // target is of type 8 or 35 with playback off, or has a hyperlink.
        if (model.isShapeSelected() && (model.getFlags() & 0x2000) == 0) {
            hasError = true; // 设置了保护单元格

            if (click != null && click.isGroup()) { // 组合对象
                hitResult = hitTestGroup(e.getPoint(), click.getObjects());
                click = hitResult != null ? hitResult.getObject() : null;
            }
            if (click != null && ((click.getObjectType() == 8 || click.getObjectType() == 35)
                    && view instanceof EmbeddedShapeView && !((EmbeddedShapeView) view).isPlaybackEnabled()
                    || click.getHyperLinkByPointer() != null)) {
                hasError = false;
            }
        }
        // A failed press also clears action flag 288 and format-painter mode, so a pending
        // format-painter action does not linger on a protected sheet.
        if (hasError) {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            appContext.getActionManager().setSelectedFlag(288, false);
            shape.setFormatPainterMode(0);
            return;
        }

        // On an embedded model, the sheet's chart control is reset to no selected index and state
        // 0 before the new press is handled.
        if (model.isEmbedded()) {
            ChartControl ctrl = sv.getChartControl();
            if (ctrl != null) {
                ctrl.setSelectedIndex(-1);
                ctrl.setState(0);
            }
        }


        int row = sv.getSheetIndex();
        int col = esv.getX() + x;
        // When mirrored, x is measured from the sheet's right edge, so the pane lookup matches the
        // mirrored layout.
        if (sv.isMirrored()) { // 镜像
            col = sv.getWidth() - col;
        }

        int column = SheetUtil.getPaneIndex(sv, false, col, esv.getY() + y);
        // The pane is stored in hitType, and the grid offset set just below uses it so the base
        // handler converts points into that pane's sheet position; the offset is not restored in
        // this method.
        setHitIndex(column);

        // 设置网格偏移量，以便将实际坐标点转化为工作表坐标位置
        sv.setGridOffset(hitType);
        EMenuSelectionManager.skipFocus();

        // chartEditLocked is a static flag on EmbeddedShapeView, so it is shared by all views; the
        // release with no buttons down clears it again.
        if(e.getClickCount() == 1 && (exeFlag & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
            EmbeddedShapeView.chartEditLocked = true;
        }
        // Same inside test as in mouseMoved, except that here x, y are event coordinates and the
        // pane comes from hitType.
        int[] margins = getHandleBounds(sv, esv, model, row, hitType);
        boolean isBottom = x > margins[0];

        if (model.isRightToLeft()) {
            isBottom = !(x > margins[2] && x < margins[2] + margins[0]);
        }

        // pressedInside gates all drag and release work; isEvtConsume is cleared here, so an
        // earlier forwarded double-click does not leak into this gesture.
        if (!isBottom && y <= margins[1]) {
            this.pressedInside = true;
            this.isEvtConsume = false;

            // Ending view editing turns off the handle on type-15 objects, so a press that stops
            // editing does not start a resize.
            if((shape.isEditingView())) {
                shape.stopEditingView();
                if(hitResult.getHandleType() >= 0 && hitResult.getHandleType() <= 7 && hitResult.getObject().getObjectType() == 15) {
                    hitResult.setHandleType(-1);
                }
            }

            hasHyperlinkClicked = false;
            // hasHyperlinkClicked is cleared on every inside press and set only by a double-click
            // on an object whose link row is 79; it then stops the release from refreshing
            // comments.
            if (e.getClickCount() >= 2 && EBeanUtilities.isLeftButton(e)) {

                // With mode flag 4, the edit flag off and an empty point, a double-click fires
                // action 360 and passes a single-click press to the sheet view in its coordinates.
                if ((appContext.getModeFlags() & 4) != 0
                        && !appContext.editFlag
                        && click == null) {
                    appContext.getActionManager().fire(360);
                    appContext.getCommands().doSpecial(11, 360,
                            0, null);
                    Point point = SwingUtilities.convertPoint(esv, e.getX(), e.getY(), sv);
                    sv.dispatchEvent(new MouseEvent(sv, MouseEvent.MOUSE_PRESSED,
                            e.getWhen(), e.getModifiers(), point.x, point.y,
                            1, e.isPopupTrigger()));
                    // pendingRightClick makes the next release send a matching MOUSE_RELEASED to
                    // the sheet view, so the sheet sees a full press-release pair.
                    this.pendingRightClick = true;
                    return;
                } else {
                    if (click != null) {
                        int link = click.getLinkRow();
                        if (link == 79) {
                            this.hasHyperlinkClicked = true;
                        }
                    }
                }
                shape.hideChartToolTip(); // 双击会编辑图表，先隐藏tooltip
                appContext.getControlState().clearState(8388608);
            }
            boolean isCompleted = true;    //保存当前编辑成功与否
            // An open instant bar must commit first; when the commit fails, the press skips focus
            // and base selection.
            if(sv.hasInstantBarOpen()){
                isCompleted =sv.commitEdit();
            }

            if( isCompleted) {

                // Focus moves to the embedded view and any sheet editor is closed;
                // updateEditableState then runs before super.mousePressed, so it reads the chart
                // state from before the base handler acts.
                if (!((EmbeddedShapeView) view).hasFocus()) {
                    ((EmbeddedShapeView) view).requestFocus();
                    sv.tryCloseEditor();
                }

                // 记录图表是否可编辑
                updateEditableState(e, click);
                super.mousePressed(e);
            }
            // A failed commit with no button in the extended modifiers unlocks chart editing and
            // stops; with a button down, the method goes on without base handling.
            if(!isCompleted && (exeFlag & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0){
                EmbeddedShapeView.chartEditLocked = false;
                return;
            }
            // A double-click on empty space that permits editing switches to input mode 0, clears
            // action 360, and sends the press to the sheet view.
            if (ShapeUtils.canEditOnDoubleClick(appContext, hitObject, handleIndex) && e.getClickCount() == 2 && !EBeanUtilities.isPopupTrigger(e) &&
                    hitObject == null && !(appContext.getActionManager().isSelected(360))) {
                appContext.setInputMode(0);
                appContext.getActionManager().setSelectedFlag(360, false);
                //把点击的点转换成sheetview的坐标，分发该事件：
                MouseEvent source = new MouseEvent((Component) view, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), 1,
                        e.isPopupTrigger());
                MouseEvent evt = SwingUtilities.convertMouseEvent((Component) view, source, (SheetView) ((Component) view).getParent());
                ((SheetView) ((Component) view).getParent()).dispatchEvent(evt);
                // isEvtConsume makes mouseReleased send the matching release to the sheet view as
                // well, finishing the gesture there.
                this.isEvtConsume = true;
                e.consume();
                return;
            }
            boolean rsvShift = (e.getModifiers() & MouseEvent.SHIFT_MASK) != 0;

            if (hitObject != null) {
                shape.updateCommentForSelection(shape.getSelectedObjects());
                shape.setLastAddedObject(hitObject);
                // The original size is kept for the percentage shown while resizing; a zero side
                // is replaced by 1.0 so the division at 803 cannot divide by zero.
                this.OriW = hitObject.getWidth();
                this.OriH = hitObject.getHeight();
                OriW = OriW == 0 ? 1.0 : OriW;
                OriH = OriH == 0 ? 1.0 : OriH;
                // Shift-clicking a chart whose control has a negative fill mode, with exactly one
                // object selected, puts the mediator into object-selected mode.
                if (rsvShift && hitObject.getObjectType() == 3 &&
                        hitObject.getDataByPointer() instanceof ChartObject) {
                    ChartControl ctrl = ((ChartObject) hitObject.getDataByPointer()).getChartEditor();
                    if (ctrl != null && ctrl.getFillMode() < 0 && selectedObjects != null &&
                            selectedObjects.length == 1) {
                        shape.setObjectSelected(true);
                    }
                }
                appContext.getStatusBar().setStatusText("");

                // Entering chart editing needs no object-select mode, a hit of type 3, and a
                // single selected object of type 3 in a view that is not read-only.
                if (!shape.isObjectSelect() && (e.getModifiers() & InputEvent.SHIFT_MASK & InputEvent.META_MASK) == 0 &&
                        hitObject.getObjectType() == 3 && selectedObjects != null && selectedObjects.length == 1 &&
                        (selectedObjects[0].getObjectType() != 10 &&
                                selectedObjects[0].getObjectType() == 3 &&
                                !(ObjectRenderUtil.isReadOnly(this.view.getMediator().getMainControl())))) {
                    // Auto-scroll is switched off on every chart among the model's current objects
                    // before the clicked chart starts editing.
                    ISolidObject[] store = shape.getModel().getCurrentObjects();
                    if (store != null) {
                        int count = store.length;
                        for (int index = 0; index < count; index++) {
                            if (store[index] != null && store[index].getObjectType() == 3 && store[index].getDataByPointer() instanceof ChartObject) {
                                ((ChartObject) store[index].getDataByPointer()).setAutoScroll(false);
                            }
                        }
                    }

                    if (hitObject.getDataByPointer() instanceof ChartObject) { // 选中图表时，进入编辑标题状态
                        ChartObject cob = (ChartObject) hitObject.getDataByPointer();
                        if (cob != null) {
                            Rectangle br = new Rectangle();
                            // ChartUtils.tempBounds is read right after beginChartTextEdit, so it
                            // must come from that call; when editing is already active br stays an
                            // empty rectangle at 0, 0.
                            if (!cob.isEditing()) {
                                ChartUtils.beginChartTextEdit(hitObject, cob, view, offset);
                                br = ChartUtils.tempBounds;
                            }
                            ChartControl ctrl = cob.getChartEditor();
                            int hitIndex = hitResult.getHandleType();
                            boolean hasHyperLink = hitIndex < 8 && hitIndex >= 0;

                            ChartCanvas chartView = ctrl.getChartView();
                            // A point inside the chart canvas, shifted by the edit bounds, goes to
                            // the canvas, which is first marked active and pressed; otherwise the
                            // control gets it.
                            if (chartView != null && chartView.contains(e.getPoint().x - br.x, e.getPoint().y - br.y)) { // 调整偏移量
                                MouseEvent mouseEve = SwingUtilities.convertMouseEvent(esv, e, chartView);
                                if (mouseEve != null && (!ctrl.isSuspended() && cob.isEditing() || ctrl.hitTest(mouseEve.getPoint()) && !hasHyperLink)) {
                                    chartView.setActive(true);
                                    chartView.setPressed(true);
                                    chartView.dispatchEvent(mouseEve);
                                }
                            } else {
                                MouseEvent mouseEve = SwingUtilities.convertMouseEvent(esv, e, ctrl);
                                if (mouseEve != null && (!ctrl.isSuspended() && cob.isEditing() || ctrl.hitTest(mouseEve.getPoint()) && !hasHyperLink)) {
                                    ctrl.dispatchEvent(mouseEve);
                                }
                            }
                        }
                    }
                }
                // Pressing a chart cancels any active sheet editor, so cell editing and chart
                // editing do not run together.
                if (hitObject.getObjectType() == 3 && sv.getActiveEditor(-1, null) != null) {
                    sv.cancelEdit();
                }
            }

            // A selected type-10 object marks the input state as shape-selected and, in edit mode
            // 0, disables actions 20 and 21.
            if (hitObject != null && hitObject.isSelected() && hitObject.getObjectType() == 10) {
                if (view.getEditMode() == 0) {
                    appContext.getActionManager().setEnabled3(20, false);
                    appContext.getActionManager().setEnabled3(21, false);
                }
                appContext.getInputState().shapeSelected = true;
            } else {
                // Without mode flag 4, shapeSelected stays true only when it was already true and
                // a selected object other than type 10 was hit; every other case clears it.
                if ((appContext.getModeFlags() & 4) == 0) {
                    if (hitObject != null && hitObject.isSelected() && hitObject.getObjectType() != 10 &&
                            appContext.getInputState().shapeSelected == true) {
                        appContext.getInputState().shapeSelected = true;
                    } else {
                        appContext.getInputState().shapeSelected = false;
                    }
                }

                // The status text depends on state slot 0 being 2, then on a non-zero edit mode,
                // with a third text for the remaining case.
                if (appContext.getStates()[0] == 2) {
                    appContext.getStatusBar().setStatusText("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u63d2\u5165\u4e00\u4e2a\u6587\u672c\u6846\u3002");
                } else if (view.getEditMode() != 0) {
                    appContext.getStatusBar().setStatusText("\u7f16\u8f91");
                } else {
                    appContext.getStatusBar().setStatusText("\u5c31\u7eea");
                }
            }

            shape.setLastAddedObject(hitObject);

        } else {
            // A press outside the handle area clears pressedInside, so later drags and releases of
            // this gesture return early.
            this.pressedInside = false;
        }
    }

    /**
     * MouseMotionListener.mouseDragged.
     *
     * @param e the event
     */
    @Override
    public void mouseDragged(final MouseEvent e) {
        // Drags stop while the status bar is busy; with formula mode above 0 the event is also
        // consumed so nothing else handles it.
        if(appContext.getStatusBar().isBusy()) {
            return;
        }
        if (SheetFormulaUtil.getMode() > 0 ) {
            e.consume();
            return;
        }

        ISolidObject[] selected = view.getMediator().getSelectedObjects();
        SheetView sv = (SheetView) ((EmbeddedShapeView) view).getParent();
        SheetModel2 model = sv.getEditTarget();
        final ISolidObject ob = hitResult.getObject();

        // In shape-selection mode without a single type-10 or type-35 selection, or under the
        // protection condition, the drag only refreshes the cached hit result.
        if (((SheetView) ((EmbeddedShapeView) view).getParent()).getSheet().isShapeSelectionMode()
                && (selected == null || selected.length != 1
                || (selected[0].getObjectType() != 10 &&
                selected[0].getObjectType() != 35))
                || ((model.isShapeSelected() && (model.getFlags() & 0x2000) == 0) &&
                ob != null && !ob.isCanSelectInProtect())) {
            hitResult = hitTest(e.getPoint());
            return;
        }
        if (appContext.getInputState().hyperlinkMode) {
            view.setCursor(ShapeCursor.loadCursor(2505));
            return;
        }

        // Only gestures that began inside the handle area get past this point.
        if (!pressedInside) {
            return;
        }
        int x = e.getX();
        int y = e.getY();
        int row = sv.getSheetIndex();
        // coord starts as the region's right and bottom edge; right to left, the shift is added so
        // coord[0] becomes the absolute right edge.
        int[] coord = getHandleBounds(sv, (EmbeddedShapeView) view, model, row, hitType);
        if(model.isRightToLeft()) {
            coord[0] += coord[2];
        }
        Rectangle2D r2d = getChartBounds(view);
        // On an embedded model, the chart control's area from getChartBounds gives the right and
        // bottom limits instead.
        if(model.isEmbedded() ){
            coord[0] = (int) (r2d.getX() + r2d.getWidth());
            coord[1] = (int) (r2d.getY() + r2d.getHeight());
        }
        // 右边界、下边界判断
        if (sv.getColumnPosition(hitType) == 16383 && x > coord[0]) {
            // The event is translated as well as x, so the base handler and the chart code
            // downstream see the clamped point too.
            e.translatePoint(coord[0] - x, 0);
            x = coord[0];
        }
        if (sv.getRowPosition(hitType) == 1048575 && y > coord[1]) {
            e.translatePoint(0, coord[1] - y);
            y = coord[1];
        }

        // coord is reused for the left and top limits: the chart area's origin when embedded,
        // otherwise 0, 0.
        if(model.isEmbedded() ){
            coord[0] = (int)r2d.getX();
            coord[1] = (int)r2d.getY();
        } else {
            coord[0] = 0;
            coord[1] = 0;
        }

        // Same split-line allowance as computeHandleBounds, taken from the row flags of the sheet
        // index.
        int addOffset = 0;
        int zouzuo = model.getRow(row);
        if ((zouzuo & 2) == 2) {
            addOffset = HandleMetrics.splitLineWidth;
        } else if ((zouzuo & 8) == 8) {
            addOffset = 1;
        }
        int leftLimit = 0;
        int topLimit = 0;
        int rightLimit = sv.getRightMargin();
        int bottomLimit = sv.getBottomMargin();
        // With any row flags set, the pane decides the limits: panes right or below the split
        // start after the split line, and the other panes end at the split. With no flags, the
        // limits are 0 and the sheet margins.
        if (zouzuo != 0) {
            switch (hitType) {
                case 1: {
                    coord[0] = sv.getSplitX() - ((EmbeddedShapeView) view).getX() + addOffset;
                    leftLimit = sv.getSplitX() + addOffset;
                    bottomLimit = sv.getSplitY();
                }
                break;
                case 2: {
                    coord[1] = sv.getSplitY() - ((EmbeddedShapeView) view).getY() + addOffset;
                    topLimit = sv.getSplitY() + addOffset;
                    rightLimit = sv.getSplitX();
                }
                break;
                case 3: {
                    coord[0] = sv.getSplitX() - ((EmbeddedShapeView) view).getX() + addOffset;
                    coord[1] = sv.getSplitY() - ((EmbeddedShapeView) view).getY() + addOffset;
                    leftLimit = sv.getSplitX() + addOffset;
                    topLimit = sv.getSplitY() + addOffset;
                }
                break;
                default:
                    rightLimit = sv.getSplitX();
                    bottomLimit = sv.getSplitY();
                    break;
            }
        }
        // 左边界判断
        if (sv.getRowPadding(hitType) == 0 && x < coord[0]) {
            // Clamps the left edge only when the region's row padding is 0, and the top edge only
            // when its row pixels value is 0, again by translating the event.
            e.translatePoint(coord[0] - x, 0);
            x = coord[0];
        }
        //上边界判断
        if (sv.getRowPixels(hitType) == 0 && y < coord[1]) {
            e.translatePoint(0, coord[1] - y);
            y = coord[1];
        }

        // Line shapes whose state slot 2 is 3, 4 or 5 during editing mark a bar drag; such drags
        // do not scroll the sheet.
        boolean isBarDragTop = false;
        if (sv.getAppContext().editFlag) {
            int[] tempArr = sv.getAppContext().getStates();
            if (ObjectRenderUtil.isLineShapeType(tempArr[1])) {
                if(tempArr[2] == 4 ||
                        tempArr[2] == 3 ||
                        tempArr[2] == 5){
                    isBarDragTop = true;
                }
            }
        }

        // Scrolling happens only outside line editing and bar drags in edit mode 0; the target
        // point is given in sheet coordinates by adding the scroll position.
        if (sv != null && !view.isLineEdit() && !isBarDragTop && view.getEditMode() == 0) {
            int marginRight = x + sv.getScrollX();
            int marginBottom = y + sv.getScrollY();

            int ex = e.getX();
            int ey = e.getY();
            // 拖到可见区域之外时滚动工作表
            if (ex <= leftLimit || ex >= rightLimit || ey <= topLimit || ey >= bottomLimit) {
                // After scrolling, the view location for the pane is read again and stored in
                // offset and in the AlignParams origin, so the shapes keep up with the scrolled
                // sheet.
                ensurePointVisible(sv, hitType, marginRight, marginBottom);
                Point2D location = ((EmbeddedShapeView) view).getViewLocation(sv, model, hitType);
                offset = location;
                AlignParams.updateOrigin(location);
            }
        }
        // A Ctrl-drag of handle 14 on a single type-10 selection is dropped.
        if (selected != null && selected.length == 1 && (selected[0].getObjectType() ==
                10) && (e.getModifiers() &
                InputEvent.CTRL_MASK) != 0 && handleIndex == 14) {
            return;
        }

        // 图表调整宽度和高度的逻辑
        if (hitObject != null && !ObjectRenderUtil.isReadOnly(view.getMediator().getMainControl()) &&
                (this.handleIndex >= 0 && this.handleIndex <= 7)) {
            // Without Alt, the base handler resizes; with Alt, this class snaps the pointer to
            // cell lines and applies the drag itself.
            boolean bfix = (e.getModifiers() & InputEvent.ALT_MASK) != 0;
            if (!bfix) {
                super.mouseDragged(e);
            } else {
                // The first Alt drag prepares the alignment state, switches to drag mode 3, builds
                // the selection frame and snapshots, and finds the hit object's start rectangle.
                if (firstDrag) {

                    firstDrag = false;
                    dirty = true;

                    // A barcode container hit directly is expanded first, and the selection is
                    // read again so the snapshots cover the expanded objects.
                    PhotoObject photo1 = BarcodeUtils.getContainer(selected[0]);

                    if(photo1 != null &&  hitObject == photo1) {
                        BarcodeUtils.expand(view, photo1);
                        selected = view.getMediator().getSelectedObjects(0);
                    }

                    AlignParams.init(view.getMediator().getModel(),
                            view,
                            scaleX,
                            scaleY,
                            offset,
                            dragRecord);
                    // 缩放 Shape 对象
                    AlignParams.prepareResize(handleIndex, hitObject, selected);

                    dragMode = 3;
                    selectionFrame = ShapeUtils.computeFrame(selected);

                    if (selectionHint == null) {
                        selectionHint = createSnapshots(selected);
                    }

                    // initRect must be the hit object's own snapshot, because the percentage and
                    // later key-driven snaps measure against it.
                    for (int i = 0; i < selected.length; i++) {
                        // 只记录当前对象的初始位置
                        if (hitObject.equals(selected[i])) {
                            initRect = selectionHint[i];
                            break;
                        }
                    }
                }

                // 对齐到最近的网格
                int[] neardigi = snapToGrid(e.getX(), e.getY());
                // dragPoint keeps the raw pointer, so keyReleased can go back to the unsnapped
                // position when Alt is let go.
                dragPoint = e.getPoint();
                Point pb = new Point(neardigi[0], neardigi[1]);
                // Subtracting ALT_MASK clears that bit, since the branch only runs when it is set,
                // so applyDrag gets the other modifiers without Alt.
                applyDrag(selectionHint, this.handleIndex, pb, e.getModifiers() - InputEvent.ALT_MASK, initRect);
            }

            // Connector shapes show their current absolute size; other objects show the size of
            // initRect.
            double OffetW = 0.0, OffetH = 0.0;
            if (hitObject.getShapeByPointer() instanceof ConnectorShape2) {
                OffetW = Math.abs(hitObject.getWidth());
                OffetH = Math.abs(hitObject.getHeight());
            } else if (initRect != null) {
                OffetW = Math.abs(initRect.getX2() - initRect.getX());
                OffetH = Math.abs(initRect.getY2() - initRect.getY());
            }

            // The status line shows the percentage of the original size; for example, width 300
            // against OriW 200 reads 150%.
            String des = new StringBuilder().append((int) (OffetW * 100 / OriW)).append("%").append("  X  ").append((int) (OffetH * 100 / OriH)).append("%").toString();
            sv.getAppContext().statusLine.getIndicator().setActive(true);
            sv.getAppContext().statusLine.setText(des);

        } else {
            super.mouseDragged(e);
        }
        // isDraged records movement for the release, which clears it when a selection exists.
        isDraged = true;

        ISolidObject[] selectedOBs = ((CommentShape) view.getMediator()).getSelectedObjects();
        if (!(appContext.getStatusBar().isBusy()) && selectedOBs != null && selectedOBs.length == 1 &&
                selectedOBs[0].getObjectType() == 3 && selectedOBs[0].getDataByPointer() instanceof ChartObject) {
            ChartObject cob = (ChartObject) selectedOBs[0].getDataByPointer();
            if (cob != null) {
                ChartControl ctrl = cob.getChartEditor();
                // After the shape drag, a single chart whose transform has selected objects also
                // gets the drag on its canvas handler, so chart elements move with the pointer.
                if (ctrl.getTransform() != null && ctrl.getTransform().getSelectedObjects() != null) { // 将拖动事件转交给图表
                    MouseEvent mouseEve = SwingUtilities.convertMouseEvent((EmbeddedShapeView) view, e, ctrl.getChartView());
                    ctrl.getChartView().getMouseHandler().mouseDragged(mouseEve);
                }
            }
        }

    }

    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        // isDragging makes repeated key events with Alt held apply the snap only once per Alt
        // press; dragPoint must already exist from an Alt drag.
        if(!isDragging && (e.getModifiers() & InputEvent.ALT_MASK) != 0 && dragPoint != null) {
            isDragging = true;
            int[] neardigi = snapToGrid(dragPoint.x, dragPoint.y);
           // Snapping needs an editable view, or no active bean, plus snapshots, a start rectangle
           // and a handle from 0 to 9.
           if(((!ObjectRenderUtil.isLocked(view) && !ObjectRenderUtil.isReadOnly(view.getMediator().getMainControl())) || activeBean == null)
                   && selectionHint != null && initRect != null && handleIndex >= 0 && handleIndex <= 9) {
               Point pb = new Point(neardigi[0], neardigi[1]);
               applyDrag(selectionHint, this.handleIndex, pb, e.getModifiers() - InputEvent.ALT_MASK, initRect);
           }

        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        // Letting go of Alt reapplies the drag at the raw dragPoint, undoing the snap while
        // keeping the pointer position.
        if(isDragging && (e.getModifiers() & InputEvent.ALT_MASK) == 0 && dragPoint != null) {
            isDragging = false;
            if(((!ObjectRenderUtil.isLocked(view) && !ObjectRenderUtil.isReadOnly(view.getMediator().getMainControl())) || activeBean == null)
                    && this.selectionHint != null && this.initRect != null && handleIndex >= 0 && handleIndex <= 9) {
                applyDrag(selectionHint, this.handleIndex, dragPoint, e.getModifiers() - InputEvent.ALT_MASK, initRect);
            }

        }
    }


    @Override
    protected void translateDragEvent(MouseEvent e) {
        // While Alt is held, the event is moved to the nearest cell line before the base
        // translation, so base moves snap in the same way as resizes.
        if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) {
            // 对齐到最近的网格
            int[] neardigi = snapToGrid(e.getX(), e.getY());
            // 转换鼠标事件坐标到目标坐标上
            e.translatePoint(neardigi[0] - e.getX(), neardigi[1] - e.getY());
        }
        super.translateDragEvent(e);

    }

    /**
     * 返回对齐到最近网格线后的坐标
     * @param newX 相对x坐标
     * @param newY 相对y坐标
     * @return 对齐后的相对坐标
     */
    private int[] snapToGrid(int newX, int newY) {
        // Converts to sheet coordinates, finds the cell under the point, and moves to the cell's
        // next line once the point passes half the cell.
        SheetView sv = (SheetView)((EmbeddedShapeView) view).getParent();
        EmbeddedShapeView esv = (EmbeddedShapeView) view;
        // 置换成绝对坐标
        int x = newX + esv.getX();
        int y_mouse = newY + esv.getY();

        // cell0 is located from y and cell1 from x; the names col and row below keep that
        // crossing, so col is the x line and row the y line.
        int cell0 = sv.locateCell(hitType, y_mouse, true);
        int cell1 = sv.findRowIndexAt(hitType, x, true);
        //先获取当前位置所归属的网格为基准
        int col = sv.computeRowScreenY(hitType, cell1, true);
        int row = sv.computeColumnScreenX(hitType, cell0, true);

        // Example: a line at 100 with size 64 and x = 140 exceeds 132, so col becomes 164; at x =
        // 120 it stays 100.
        int y_grid = sv.getRowPixels(cell0);
        int x_grid = sv.getRowHeightPixels(cell1);

        //超过网格一半时取下一个网格
        if (x > col + x_grid / 2) {
            col += x_grid;
        }
        if (y_mouse > row + y_grid / 2) {
            row += y_grid;
        }
        //转换成相对坐标
        int col2 = col - esv.getX();
        int row2 = row - esv.getY();
        return new int[]{col2, row2};
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        // Same busy and formula-mode guards as mouseDragged, so a release does not finish a
        // gesture that the drag ignored.
        if(appContext.getStatusBar().isBusy()) {
            return;
        }
        if (SheetFormulaUtil.getMode() > 0 ) {
            e.consume();
            return;
        }

        SheetView sv;
        // In shape-selection mode, the release counts only when the first selected object is of
        // type 10 or 35.
        if (((SheetView) ((EmbeddedShapeView) view).getParent()).getSheet().isShapeSelectionMode()) {
            ISolidObject[] selected = view.getMediator().getSelectedObjects();
            if (selected == null || (selected.length <= 0 || (selected[0].getObjectType() !=
                    10 && selected[0].getObjectType() !=
                    35))) {
                return;
            }
        }

        ISolidObject ob = hitResult.getObject();
        sv = (SheetView) ((EmbeddedShapeView) view).getParent();
        SheetModel2 model = sv.getEditTarget();
        boolean hasError = false;
        // Same protection check as the press; a blocked release returns before the format-painter
        // reset and hyperlink handling.
        if (model.isShapeSelected() && (model.getFlags() & 0x2000) == 0 &&
                ob != null && !ob.isCanSelectInProtect() && getHyperLinkState() == null) {
            hasError = true; // 设置了保护单元格

            if (ob != null && ob.isGroup()) { // 组合对象
                hitResult = hitTestGroup(e.getPoint(), ob.getObjects());
                ob = hitResult != null ? hitResult.getObject() : null;
            }
            if (ob != null && (ob.getObjectType() == 8 || ob.getObjectType() == 35)
                    && view instanceof EmbeddedShapeView && !((EmbeddedShapeView) view).isPlaybackEnabled()) {
                hasError = false;
            }
        }
        if (hasError) {
            return;
        }
        // An empty sheet selection clears action flag 288 and format-painter mode.
        if (sv.isSelectionEmpty()) {
            appContext.getActionManager().setSelectedFlag(288, false);
            view.getMediator().setFormatPainterMode(0);
        }
        if (appContext.getInputState().hyperlinkMode) {
            if (ob != null && ob.isGroup()) { // 组合对象取其子对象
                hitResult = hitTestGroup(e.getPoint(), ob.getObjects());
                ob = hitResult != null ? hitResult.getObject() : null;
            }
            if (ob != null && ob.getHyperLinkByPointer() == null) {
                view.setCursor(ShapeCursor.loadCursor(2505));
                return;
            }
        }
        // The gesture ends only when no button remains in the extended modifiers; a release with
        // another button still down just goes to the base handler.
        if((e.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
            EmbeddedShapeView.chartEditLocked = false;
            // chartEditLocked is cleared before the pressedInside check, so a press outside the
            // area cannot leave it set.
            if(!this.pressedInside) {
                return;
            }
            ISolidObject obj = hitResult.getObject();
            // The hit object is read before super.mouseReleased, because the base handler may
            // change the selection that is read next.
            super.mouseReleased(e);
            ISolidObject[] selected = view.getMediator().getSelectedObjects();
            if(selected != null) {
                if(isDraged) {
                    isDraged = false;
                }
            } else {
                // With nothing selected, no current bean, an editable view and action 360 off, the
                // sheet starts editing; an empty point outside the protection condition also sends
                // a press to the sheet.
                if (view.getMediator().getCurrentBean() == null &&
                        !ObjectRenderUtil.isReadOnly(view.getMediator().getMainControl()) &&
                        !ObjectRenderUtil.isLocked(view) &&
                        !(sv.getAppContext().getActionManager().isSelected(360))){
                    sv.startEditingWith(true);
                    // 如果点击的是空白位置，则把按下事件转交给工作表
                    if(obj == null && (!model.isShapeSelected() || (model.getFlags() & 0x2000) != 0)) {
                        Point po = SwingUtilities.convertPoint((EmbeddedShapeView) view, e.getX(), e.getY(), sv);
                        MouseEvent evt = new MouseEvent(sv, MouseEvent.MOUSE_PRESSED,
                                e.getWhen(), e.getModifiers(), po.x, po.y,
                                1, e.isPopupTrigger());
                        sv.dispatchEvent(evt);
                    }
                }
            }


            // Comments follow the new selection unless the press double-clicked a link-row-79
            // object.
            if(view.getMediator() instanceof CommentShape && !hasHyperlinkClicked) {
                ((CommentShape) view.getMediator()).updateCommentForSelection(selected);
                appContext.getStatusBar().setStatusText("");
            }

            // isEvtConsume stays set until the next inside press, so each later release in that
            // time is sent to the sheet view again.
            if(isEvtConsume) {
                MouseEvent source = new MouseEvent((Component) view, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), 1,
                        e.isPopupTrigger());
                MouseEvent evt = SwingUtilities.convertMouseEvent((Component) view, source, (SheetView) ((Component) view).getParent());
                ((SheetView) ((Component) view).getParent()).dispatchEvent(evt);
                e.consume();
            } else {
                // Completes the pair started by the double-click press, then clears the flag so
                // only one release is sent.
                if (pendingRightClick) {
                    pendingRightClick = false;
                    Point rp = SwingUtilities.convertPoint(
                            (EmbeddedShapeView) view, e.getX(), e.getY(), sv);
                    sv.dispatchEvent(new MouseEvent(sv,
                            MouseEvent.MOUSE_RELEASED,
                            e.getWhen(), e.getModifiers(),
                            rp.x, rp.y, 1, e.isPopupTrigger()));
                }

                ISolidObject[] selectedOBs = ((CommentShape) view.getMediator()).getSelectedObjects();
                if (!(appContext.getStatusBar().isBusy()) && selectedOBs != null && selectedOBs.length == 1 &&
                        selectedOBs[0].getObjectType() == 3 && selectedOBs[0].getDataByPointer() instanceof ChartObject) {
                    ChartObject cob = (ChartObject) selectedOBs[0].getDataByPointer();
                    if (cob != null) {
                        ChartControl ctrl = cob.getChartEditor();
                        ChartCanvas chartView = ctrl.getChartView();
                        MouseEvent mouseEve = SwingUtilities.convertMouseEvent((EmbeddedShapeView) view, e, ctrl.getChartView());
                        // The chart canvas gets the release when the point lies inside it or when
                        // its transform has selected objects; the chart controls are updated for
                        // every single selected chart.
                        if (chartView != null && chartView.contains(mouseEve.getPoint().x, mouseEve.getPoint().y) || ctrl.getTransform() != null && ctrl.getTransform().getSelectedObjects() != null) {
                            ctrl.getChartView().getMouseHandler().mouseReleased(mouseEve);
                        }
                        ChartAccess.updateControls(appContext);
                    }
                }
            }
        } else{
            super.mouseReleased(e);
            return;
        }
    }

    @Override
    public void finishEditing(KeyEvent e) {
        // After the base handler finishes, comments are refreshed for the selection unless a
        // hyperlink was clicked.
        super.finishEditing(e);
        if (view.getMediator() instanceof CommentShape && !hasHyperlinkClicked) {
            ((CommentShape) view.getMediator()).updateCommentForSelection(selectedObjects);
        }
        if (view instanceof EmbeddedShapeView && ((EmbeddedShapeView) view).getParent() instanceof SheetView) {
            AppContext2 tempApp = ((SheetView) ((EmbeddedShapeView) view).getParent()).getAppContext();
            // The selection state's button is reset only for an unconsumed key event outside edit
            // mode; keyConsumed is then cleared, so the check applies once.
            if (!tempApp.editFlag && e != null && !e.isConsumed() && !keyConsumed) {
                tempApp.getSelectionState().resetButton();
            }
        }
        keyConsumed = false;
    }

    @Override
    public void hitTestObjects(ISolidObject[] selected, java.awt.Point point, boolean hit) {
        // The cast assumes getViewLocation returns a Point2D.Float; the point is shifted by it
        // into object space.
        Point2D.Float pt = (Point2D.Float) view.getViewLocation();

        // When the context is mirrored, the location is zeroed so the point passes through
        // unshifted.
        if (appContext.isMirrored()) { // 镜像
            pt.y = 0;
            pt.x = 0;
        }
        super.hitTestObjects(selected, new Point((int) (point.x - pt.x), (int) (point.y - pt.y)), hit);
    }

    /**
     * Clamp <tt>obj</tt> inside its vision zone.
     * @param obj the object to be moved/resized
     */
    @Override
    public void clampToView(ISolidObject obj) {
        // The right and bottom of getChartBounds bound the object, and it is shrunk so its far
        // edges stay inside them.
        float[] borderLine = new float[2];

        // 浮动对象的边界
        java.awt.geom.Rectangle2D.Float r2df = ChartShapeMouseHandler.getChartBounds(view);
        borderLine[0] = r2df.x + r2df.width;
        borderLine[1] = r2df.y + r2df.height;


        float width = obj.getWidth(),
                height = obj.getHeight();

        // Example: border 500 and X2 520 take 20 from the width.
        if (obj.getX2() > borderLine[0]) {
            width -= (obj.getX2() - borderLine[0]);
        }
        if (obj.getY2() > borderLine[1]) {
            height -= (obj.getY2() - borderLine[1]);
        }

        obj.setSize(width, height);
        float x = obj.getX(),
                y = obj.getY();
        // A negative position is moved to 0 and the size reduced by the overflow; x = -10 with
        // width 100 gives x = 0 and width 90.
        if (x < 0 || y < 0) {
            obj.setSize(x < 0 ? width + x : width,
                    y < 0 ? height + y : height);
            obj.setXY(x < 0 ? 0 : x,
                    y < 0 ? 0 : y);
        }

    }

    /**
     * 获取对象的包围盒.
     *
     * @param objs 对象
     * @return 对象的边界
     */
    public Rectangle getObjectsBounds(final ISolidObject[] objs) {
        // An empty array gives a zero rectangle; otherwise the result is the union of every
        // transformed object bound.
        int s = objs.length;
        if (s == 0)
            return new Rectangle(0, 0, 0, 0);

        Rectangle bounds = null;
        // The same ratio is used for both axes, view scale over width/height scale, with no
        // offset.
        double ratio = view.getViewScale() / view.getWHScale();
        for (int i = 0; i < s; i++) {
            Rectangle r = ShapeUtils.getTransformedShape(objs[i], ratio, ratio, new Point(0, 0), true).getBounds();
            bounds = (bounds == null ? r : bounds.union(r));
        }
        return bounds;
    }

    /**
     * 按当前视图比例同步图表控件的位置和大小
     *
     * @param e    鼠标事件
     * @param left 目标组件
     */
    @Override
    public void syncChartWithView(MouseEvent e, Component left) {
        // Acts only for a hit type-3 chart whose target is an EmbeddedShapeView; the control is
        // placed over the chart's text bounds at the current scale.
        if (hitObject != null && hitObject.getObjectType() == 3 &&
                left instanceof EmbeddedShapeView &&
                hitObject.getDataByPointer() instanceof ChartObject) { // 判断是否为图表
            ChartControl ctrl = ((ChartObject) hitObject.getDataByPointer()).getChartEditor();
            double scale = view.getViewScale();
            Rectangle2D selectRec = ShapeObjectUtils.isSupportedObject(hitObject) ? ShapeUtils.getTextBounds(hitObject, 1.0, 1.0, null) : hitObject.getShapeByPointer().getTextSize();

            EmbeddedShapeView esv = (EmbeddedShapeView) left;
            // The view stops listening while the bounds change, so its own component handler does
            // not react to the moves.
            ctrl.removeComponentListener(esv); // 设置位置期间不监听图表组件

            // x and width use the plain scale and y and height the ratio, matching scaleX and
            // scaleY in the hit tests.
            float ratio = (float) (scale / view.getWHScale());
            float x = (float) (selectRec.getX() * scale + offset.getX());
            float y = (float) (selectRec.getY() * ratio + offset.getY());
            float width = (float) (selectRec.getWidth() * scale);
            float height = (float) (selectRec.getHeight() * ratio);
            ctrl.setScale((float) scale);
            // The ratio is passed to setRotationAngle as is.
            ctrl.setRotationAngle(ratio);
            ctrl.setBoundsDispatched((int) x, (int) y, (int) width, (int) height, ShapeObjectUtils.getDisplayText(hitObject));

            if (esv.getParent() instanceof SheetView) {
                SheetView sv = (SheetView) esv.getParent();
                esv.positionOverlay(ctrl, sv, null);
                esv.sizeOverlay(ctrl, sv);
            }

            // Listening resumes after positioning; a control dragging with fill mode 0 marks its
            // document modified, resets its state and repaints.
            ctrl.addComponentListener(esv);
            if (ctrl.isDragging() && ctrl.getFillMode() == 0) {
                CommonKit.setModified(ctrl.document, ctrl.chartIndex, true);
                ctrl.resetState();
                ChartAccess.repaintChart(ctrl);
            }
        }
    }

    /**
     * 判断鼠标事件是否交由图表处理
     *
     * @param e    传入的鼠标事件
     * @param left 目标组件
     * @return 图表处于编辑状态或为右键事件时为true
     */
    @Override
    public boolean isChartEditor(final MouseEvent e, Component left) {
        // With action 360 selected on the sheet, the event is never handed to the chart.
        if (((view instanceof EmbeddedShapeView) &&
                ((EmbeddedShapeView)view).getParent() instanceof SheetView &&
                ((SheetView)((EmbeddedShapeView)view).getParent()).
                        getAppContext().getActionManager().isSelected(360))) {
            return false;
        }
        IShapeMediator mediator = this.view.getMediator();
        ISolidObject[] selectedOBS = mediator.getSelectedObjects();
        boolean bret = false;
        // A CommentShape in object-select mode keeps the event for shape handling.
        if (mediator instanceof CommentShape) {
            if(mediator.isObjectSelect()) {
                return bret;
            }
        }

        if (selectedOBS != null) {
            if (selectedOBS.length == 1 && selectedOBS[0].getObjectType() == 3 && selectedOBS[0].getDataByPointer() instanceof ChartObject) {
                ChartObject cob = (ChartObject) selectedOBS[0].getDataByPointer();
                ChartControl ctrl = cob.getChartEditor();
                // The state is refreshed before reading the fill mode; fill mode 0 means the shape
                // handler keeps the event.
                ctrl.refreshState();
                bret = ctrl.getFillMode() != 0;
                // A left click at fill mode 0 switches the control to mode 5 and then back to mode
                // 0 with argument 4.
                if (!bret && EBeanUtilities.isLeftButton(e)) {
                    ctrl.applyMode(5, true, -1);
                    ctrl.applyMode(0, false, 4);
                }
                // A popup trigger is always handed to the chart, so right-clicking never drags it.
                if (EBeanUtilities.isPopupTrigger(e)) { // 右键点击时，不拖动图表
                    bret = true;
                }
            }
            // With several objects selected, the chart tooltip is hidden whatever the result.
            if (selectedOBS.length > 1) { // 选中多个对象，需要隐藏掉提示
               mediator.hideChartToolTip();
            }
        }
        return bret;
    }

    /**
     * 是否可以选择某个对象
     *
     * @param object 对象
     * @return true, 能够选择对象
     */
    @Override
    public boolean acceptsObject(ISolidObject object) {
        boolean canSelect = super.acceptsObject(object);
        // Type-10 objects are exclusive: with one object selected, a type-10 object on either side
        // blocks adding a different one.
        ISolidObject[] selected = view.getMediator().getSelectedObjects();
        // 图表不能与其他对象同时选中
        if (selected != null && selected.length == 1 && selected[0] != object &&
                (selected[0].getObjectType() == 10 ||
                        object.getObjectType() == 10)) {
            canSelect = false;
            ChartEditUtil.showRightPanel(((SheetView) ((EmbeddedShapeView) view).getParent()).getAppContext(), null);
            view.getMediator().setObjectSelected(true);
        } else if (selected != null && selected.length > 1 &&
                object.getObjectType() == 10) {
            // With several selected, a type-10 object cannot join; both refusals open the right
            // panel with no argument and set object-selected mode.
            canSelect = false;
            ChartEditUtil.showRightPanel(((SheetView) ((EmbeddedShapeView) view).getParent()).getAppContext(), null);
            view.getMediator().setObjectSelected(true);
        }
        return canSelect;
    }

    @Override
    public void dragObjects(ISolidObject[] objs, Point startPoint, java.awt.geom.Point2D point, java.awt.geom.Point2D point1, boolean hit, boolean select) {
        // Inside a sheet view, only a single type-10 object is moved; any other set passes the
        // start check without moving.
        boolean isOneChart = false;
        if(view instanceof EmbeddedShapeView && ((EmbeddedShapeView)view).getParent() instanceof SheetView) {
            setDragEnabled(true);
            if(objs != null && canStartDrag(objs, startPoint, point, point1, hit, select)) {
                SheetView sv = (SheetView)((EmbeddedShapeView)view).getParent();
                int row = sv.getGridOffset();
                // The grid offset is set to the frozen region at the start point, in bottom-pane
                // coordinates, and restored after the move.
                sv.setGridOffset(SheetUtil.getFrozenRegion(sv, false, sv.getBottomPane().getX() + startPoint.x, sv.getBottomPane().getY() + startPoint.y));
                if (objs != null) {
                    if (objs.length == 1 && objs[0].getObjectType() == 10) {
                        isOneChart = true;
                    }
                }
                if (isOneChart) {
                    moveObjects(objs, select);
                }
                sv.setGridOffset(row);
            }
        } else {
            super.dragObjects(objs, startPoint, point, point1, hit, select);
        }

    }

    /**
     * Used by mousePressed; every later use of hitType reads the value stored here.
     */
    protected void setHitIndex(int sIndex) {
        this.hitType = sIndex;
    }

    /**
     * 获取图表的可用区域
     *
     * @param v 绑定到的视图
     * @return 图表区域，视图不在工作表中时为null
     */
    public static Rectangle2D.Float getChartBounds(ShapeView v) {
        // Returns null outside a sheet view; for an embedded model it uses the chart control
        // bounds shifted by pane 0, or the component size, and otherwise the page size.
        JComponent comp = v.getComponent();
        if (comp instanceof EmbeddedShapeView) {
            Container container = ((EmbeddedShapeView) comp).getParent();
            if (container instanceof SheetView) {
                SheetModel2 model = ((SheetView) container).getEditTarget();
                if (model.isEmbedded()) {
                    if (((SheetView) container).getChartControl() != null) {
                        Rectangle bs = ((SheetView) container).getChartControl().getBounds();
                        return new Rectangle2D.Float(bs.x + ((SheetView) container).getPaneLeft(0), bs.y + ((SheetView) container).getPaneTop(0), bs.width, bs.height);
                    } else {
                        return new Rectangle2D.Float(0, 0, comp.getWidth(), comp.getHeight());
                    }
                } else {
                    return new Rectangle2D.Float(0, 0, model.getPageWidth(), model.getPageHeight());
                }
            }
        }
        return null;
    }

    /**
     * 滚动工作表使拖动点可见
     * @param sv  工作表视图
     * @param row 冻结区域
     * @param x   x坐标
     * @param y   y坐标
     */
    public static void ensurePointVisible(SheetView sv, int row, int x, int y) {
        // Embedded sheets never scroll; the active cell is moved to the cell under the drag point,
        // pushed one cell further near an edge.
        if (sv == null || sv.getSheet().getOptions().isEmbedded()) {
            return;
        }
        int offsetR = 0, offsetC = 0;

        // Mirrored sheets measure x from the right edge, as in mousePressed.
        if (sv.isMirrored()) {
            x = sv.getWidth() - x;
        }

        int[] arrange = getCellRegion(sv, row, x, y);
        Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
        // Past the region bottom, or within 3 pixels of the screen bottom, the point is pushed by
        // one row height while the position is below 1048575.
        if (y > arrange[3]
                || screenSize.height - y < 3) {
            int column = sv.getRowPosition(row);
            if (column < 1048575) {
                offsetR = sv.getRowPixels(column);
            }
        }
        if (x > arrange[2]
                || screenSize.width - x < 3) {
            // The horizontal push adds one column width when the position is below 254.
            int r = sv.getColumnPosition(row);
            if (r < 254) {
                offsetC = sv.getRowHeightPixels(r);
            }
        }

        int idx = sv.findRowIndexAt(row, x + offsetC, true);
        int jdx = sv.locateCell(row, y + offsetR, true);

        // Making the pushed cell active is what makes the sheet scroll.
        sv.setActiveCell(row, jdx, idx);
    }


    /**
     * 获取坐标所在冻结区域的可见范围
     *
     * @param sv the SheetView
     * @param lastRow  未使用
     * @param x         鼠标移动的时候x方向的点
     * @param y         鼠标移动的时候y方向的点
     * @return          区域的左、上、右、下边界
     */
    private static int[] getCellRegion(SheetView sv, int lastRow, int x, int y) {
        SheetModel2 model = sv.getEditTarget();
        // Any of the two low zoom-level bits adds the split line width to the split edges.
        int addOffset = (sv.getZoomLevel() & 3) != 0 ? HandleMetrics.splitLineWidth : 0;
        // The layout is refreshed first so the pane sizes read below are current.
        model.refreshLayout();

        int region = SheetUtil.getPaneIndex(sv, false, x, y);
        int[] result = new int[4];
        // Returns left, top, right and bottom for the pane under the point; pane 0 is bound by the
        // headers, and the split panes start after the split line.
        switch (region) {
            case 0: {
                int gapx = sv.getPaneLeft(region);
                int gapy = sv.getPaneTop(region);
                result[0] = sv.getRowHeaderWidth();
                result[1] = sv.getColumnHeaderHeight();
                result[2] = result[0] + sv.getRowSize(region) - gapx;
                result[3] = result[1] + sv.getColumnSize(region) - gapy;
            }
            break;
            case 1: {
                int gapy = sv.getPaneTop(region);
                result[0] = sv.getSplitX() + addOffset;
                result[1] = sv.getColumnHeaderHeight();
                result[2] = sv.getRightMargin() + sv.getRowHeaderWidth();
                result[3] = result[1] + sv.getColumnSize(region) - gapy;
            }
            break;
            case 2: {
                int gapx = sv.getPaneLeft(region);
                result[0] = sv.getRowHeaderWidth();
                result[1] = sv.getSplitY() + addOffset;
                result[2] = result[0] + sv.getRowSize(region) - gapx;
                result[3] = sv.getBottomMargin() + sv.getColumnHeaderHeight();
            }
            break;
            case 3: {
                result[0] = sv.getSplitX() + addOffset;
                result[1] = sv.getSplitY() + addOffset;
                result[2] = sv.getRightMargin() + sv.getRowHeaderWidth();
                result[3] = sv.getBottomMargin() + sv.getColumnHeaderHeight();
            }
            break;
            // Any other pane value gives all zeros, so a point there is always past the bottom and
            // right.
            default:
                break;
        }
        return result;
    }

    /**
     * 记录鼠标是否落在可编辑的图表区域
     * @param e MouseEvent
     * @param clickable ISolidObject
     */
    private void updateEditableState(MouseEvent e, ISolidObject clickable) {
        // Outside an embedded view, or for a click that is not a chart, the flag becomes false.
        if (!(view instanceof EmbeddedShapeView) || clickable == null
                || !(clickable.getDataByPointer() instanceof ChartObject)) {
            editable = false;
            return;
        }
        EmbeddedShapeView esv = (EmbeddedShapeView) view;
        ChartObject cob = (ChartObject) clickable.getDataByPointer();
        if (cob == null) {
            editable = false;
            return;
        }
        // When the chart is not editing, the point is shifted by the chart's text origin at the
        // current scale, using offset from the last hit test.
        int OffsetW = 0, OffsetH = 0;
        if (!cob.isEditing()) {
            double scale = esv.getViewScale();
            Rectangle2D selectRec = ShapeObjectUtils.isSupportedObject(clickable) ? ShapeUtils.getTextBounds(clickable, 1.0, 1.0, null) : clickable.getShapeByPointer().getTextSize();
            float ratio = (float) (scale / esv.getWHScale());
            OffsetW = (int) (selectRec.getX() * scale + offset.getX());
            OffsetH = (int) (selectRec.getY() * ratio + offset.getY());
        }

        ChartControl ctrl = cob.getChartEditor();
        // With no hit result, the handle is taken as -1, so the handle exception does not apply.
        int hitIndex = hitResult != null ? hitResult.getHandleType() : -1;
        boolean hasHyperLink = hitIndex < 8 && hitIndex >= 0;
        ChartCanvas chartView = ctrl != null ? ctrl.getChartView() : null;
        // The same canvas-or-control choice as mousePressed; the flag is true when the control is
        // not suspended, or when it hits the point away from handles 0 to 7.
        if (chartView != null && chartView.contains(e.getPoint().x - OffsetW,
                e.getPoint().y - OffsetH)) {
            MouseEvent mouseEve = SwingUtilities.convertMouseEvent(esv, e, chartView);
            if (mouseEve != null && (ctrl != null && !ctrl.isSuspended() ||
                    ctrl.hitTest(mouseEve.getPoint()) && !hasHyperLink)) {
                editable = true;
                return;
            }
        } else {
            MouseEvent mouseEve = SwingUtilities.convertMouseEvent(esv, e, ctrl);
            if (mouseEve != null && (ctrl != null && !ctrl.isSuspended() ||
                    ctrl.hitTest(mouseEve.getPoint()) && !hasHyperLink)) {
                editable = true;
                return;
            }
        }
        editable = false;
    }

    /**
     * Reflects the last inside press accepted by updateEditableState; presses that return earlier
     * leave the old value.
     */
    public boolean isEditable() {
        return editable;
    }
}
