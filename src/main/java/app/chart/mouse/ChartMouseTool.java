/*
 * Routes mouse events on a chart canvas either to the ShapeMouseHandler base behaviour or to the
 * ChartControl that owns the canvas, using SwingUtilities to convert coordinates whenever an event
 * crosses components. Press, release, drag and move each return early when the window is busy, the
 * selection is locked, the sheet reached through the mediator hub is protected, or the edit policy
 * refuses editing. mousePressed records the hit object's size, and mouseDragged divides the
 * current size by it to show a width-by-height percentage on the status bar, so a drag depends on
 * an earlier press on the same object. setContext keeps this class's context and the inherited
 * appContext in step.
 */
package app.chart.mouse;

import app.chart.data.ChartObject;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeMouseHandler;
import app.shape.connector.ConnectorShape;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * 图表画布上的鼠标处理：在图表对象上按下、拖动、移动、抬起时，
 * 将事件转发给图表控件，并在拖动缩放时于状态栏显示缩放比例。
 */
public class ChartMouseTool extends ShapeMouseHandler {

	private AppContext2 context;
	/**
	 * Set in mousePressed from the hit object's size, with zero replaced by 1 so the percentage
	 * division in mouseDragged never divides by zero.
	 */
	private double originalWidth;    //原始宽度
	private double originalHeight; //原始高度

	public ChartMouseTool(AppContext2 context, ShapeView view) {
		super(view);
		this.context = context;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		// The busy check comes first, so a busy window changes no handler state at all.
		if(context.getWindowState().isBusy()) {
			return;
		}
		ObjectMediatorHub mediatorHub = context.getMediatorHub();
		// 锁定或工作表受保护时不处理
		if(!context.getSelectionState().locked
		    && (mediatorHub == null || !((SpreadsheetView)mediatorHub.invoke(23, null)).isProtected())){
			// Handling goes on only when the selection is unlocked, the sheet is unprotected (a
			// null hub counts as unprotected) and the policy allows editing; every other
			// combination returns.
			if(!context.getPolicy().allowsEdit(context)){
				return;
			}
		} else {
			return;
		}
		ChartCanvas canvas = (ChartCanvas)view;
		if (canvas.isBusy() )
			return ;
		if( canvas.isTextEditing() ) {
            // Recomputes hitResult at this press point before leaving text-edit mode, so
            // handleType below describes this press and not the earlier hit.
            hitResult = hitTest(e.getPoint());
            canvas.setTextEditing(false);
		}
		int handleType = this.hitResult.getHandleType();

		ChartControl chart = (ChartControl)canvas.getParent();
		if(!chart.isDrawingLayer())
			return;

		// A press that hits no handle (negative type), with no insertion in progress and edit-mode
		// bit 4 clear, goes whole to the chart control in its own coordinates, and the base press
		// is skipped.
		if(handleType < 0 && !ObjectRenderUtil.isInsertingObject(context) && (context.getEditMode() & 4) == 0){
			chart.dispatchEvent(SwingUtilities.convertMouseEvent(canvas, e, chart));
			return ;
		}
		// Pending chart edits are committed before the base press runs; a double click with any
		// modifier set other than exactly the right button also resets the chart view.
		chart.commitEdit();
        if (e.getModifiers() != InputEvent.BUTTON3_MASK) {
            if( e.getClickCount() >= 2 )
                chart.resetView();
        }

		// hitObject and selectedObjects are only read after the base press has run.
		super.mousePressed(e);

		// 嵌套编辑时通知外层编辑视图
		if(context.nestedEdit) {
            // Walks at most two containers above the canvas's parent and marks each ShapeEditView
            // found there as deferred.
            Container parent = canvas.getParent();
            if(parent != null) {
                Container grandParent = parent.getParent();
                if(grandParent != null) {
                    if(grandParent instanceof ShapeEditView)
                        ((ShapeEditView)grandParent).setDeferred(true);
                    Container ggp = grandParent.getParent();
                    if(ggp != null && ggp instanceof ShapeEditView)
                        ((ShapeEditView)ggp).setDeferred(true);
                }
            }
		}
    	canvas.setCapturing(false);
        if( hitObject != null) {
            originalWidth = hitObject.getWidth();
            originalHeight = hitObject.getHeight();
            // Example: a zero-width object gets 1 as its original width, so a later drag to width
            // 50 reports 5000%.
            originalWidth = originalWidth == 0 ? 1 : originalWidth;
            originalHeight = originalHeight == 0 ? 1 : originalHeight;
        }

    	// The forwarding below needs both the hit object and the only selected object to be of
    	// object type 3.
    	if( hitObject != null && (e.getModifiers() & 1 & 4) == 0 && hitObject.getObjectType() == 3 && selectedObjects != null
		    && selectedObjects.length == 1 && selectedObjects[0].getObjectType() != 10 && selectedObjects[0].getObjectType() == 3 ) {
    		Object object = hitObject.getDataByPointer();
    		if( object instanceof ChartObject ) {
                ChartObject chartObject = (ChartObject)object;
                if(chartObject == null)
                    return ;
                // Shift with a chart whose fill mode is negative puts the mediator into
                // object-select mode, and the next check then returns, leaving the press to base
                // handling.
                if((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                    ChartControl chartControl = chartObject.getChartEditor();
                    if(chartControl != null && chartControl.getFillMode() < 0 && this.selectedObjects != null && this.selectedObjects.length == 1)
                        this.view.getMediator().setObjectSelected(true);
                }
                if(this.view.getMediator().isObjectSelect())
                    return;
				// Stays at the origin when the chart is already editing, so the containment test
				// below uses the raw press point.
				Rectangle feTextBoundsRect= new Rectangle() ;
				if (!chartObject.isEditing()) {
					// beginChartTextEdit publishes its bounds through the static
					// ChartUtils.result, which must be read right after the call.
					ChartUtils.beginChartTextEdit(hitObject, chartObject, view, offset);
					feTextBoundsRect= ChartUtils.result;
				}
                ChartControl chartControl = chartObject.getChartEditor();
                if(chartControl.isSuspended())
                    return;
                ChartCanvas chartCanvas=chartControl.getChartView();
                //要将鼠标点击事件进行传递
				if(chartCanvas != null && chartCanvas.contains(e.getPoint().x- feTextBoundsRect.x, e.getPoint().y- feTextBoundsRect.y)){
                    MouseEvent newEvent=SwingUtilities.convertMouseEvent((ChartCanvas)this.view, e, chartCanvas);
                    if(newEvent != null){
                        chartCanvas.setTextEditing(true);
                        chartCanvas.dispatchEvent(newEvent);
					}
				}else{
					chartControl.dispatchEvent(SwingUtilities.convertMouseEvent((ChartCanvas)this.view, e, chartControl));
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {	
		if(context.getWindowState().isBusy()) {
			return;
		}
		ObjectMediatorHub mediatorHub = context.getMediatorHub();
		if(!context.getSelectionState().locked
		    && (mediatorHub == null || !((SpreadsheetView)mediatorHub.invoke(23, null)).isProtected())){
			if(!context.getPolicy().allowsEdit(context)){
				return;
			}
		} else {
			return;
		}
		// The base release always runs before anything is forwarded to the chart.
		super.mouseReleased(e);
		ChartMediator mediator = (ChartMediator) view.getMediator();
		ISolidObject[] chartCanvas = ((ChartMediator)mediator).getSelectedObjects();
        // Resets the status bar mode to 0 unless edit-mode bit 4 is set and nothing is selected.
        if((context.getEditMode()&4)==0||chartCanvas!=null)
            if(context.statusBar != null)
                context.statusBar.setMode(0);
		if (context.getWindowState().isBusy()) {
			return;
		}
		if (chartCanvas != null && chartCanvas.length == 1&&chartCanvas[0].getObjectType()==3
		    && chartCanvas[0].getDataByPointer() instanceof ChartObject) {
			ChartObject chartObject = (ChartObject) chartCanvas[0].getDataByPointer() ;
			if (chartObject != null) {
				ChartControl chartControl = chartObject.getChartEditor();
				ChartCanvas chartPanel = chartControl.getChartView();
				//要将鼠标抬起事件进行传递
				MouseEvent newEvent = SwingUtilities.convertMouseEvent((ChartCanvas) view, e, chartControl.getChartView());
				// Calls the inner view's mouse handler directly instead of dispatching. A release
				// outside the inner view still reaches it while the chart's shape mediator has a
				// selection.
				if( (chartPanel!=null && chartPanel.contains(newEvent.getPoint().x, newEvent.getPoint().y))
				    || (chartControl.getShapeMediator()!=null && chartControl.getShapeMediator().getSelectedObjects() !=null)){
					chartControl.getChartView().getMouseHandler().mouseReleased(newEvent);
				}
			}
		}
	}

	@Override
	public void fitTextObject(MouseEvent e, Component canvas) {
		// Acts only on a hit object of object type 3 and application type 3 whose data is a
		// ChartObject.
		if( hitObject != null && hitObject.getObjectType() == 3 && hitObject.getApplicationType() == 3
		    && hitObject.getDataByPointer() instanceof ChartObject ) {
            Object object = hitObject.getDataByPointer();
            ChartObject chartObject = (ChartObject)object;
            ChartControl chartControl = chartObject.getChartEditor();
            Rectangle2D rectangle = hitObject.getShapeByPointer().getTextSize();
            double wh = view.getViewScale();
            double absWHScale = view.getWHScale();
            // Horizontal values use the view scale and vertical ones use view scale divided by the
            // WH scale. Example: scale 2, WH scale 0.5 and text rect (10,5,30,20) with zero offset
            // give bounds (20,20,60,80).
            float hScale = (float)(wh / absWHScale);
            float scaledX = (float)(wh * rectangle.getX() + offset.getX());
            float scaledY = (float)(hScale * rectangle.getY() + offset.getY());
            float finalW =  (float)(wh *  rectangle.getWidth());
            float finalH =  (float)(hScale *  rectangle.getHeight());
            String text = ShapeObjectUtils.getDisplayText(hitObject);
            // The int casts truncate toward zero, so fractional pixels are dropped.
            chartControl.setBoundsDispatched((int)scaledX, (int)scaledY, (int)finalW, (int)finalH, text);
            ChartAccess.updateChartView(context, true, true, 0, true);
            // A read-only chart with fill mode 0 also has snapping switched on and shows a
            // message.
            if(chartControl.isReadOnly() && chartControl.getFillMode() == 0) {
                chartControl.setSnapping(true);
                ChartEditUtil.showMessage(context, "图表区");
            }
		}
	}

	@Override
	public boolean isChartEditor(MouseEvent event, Component canvas) {
		// Returns false at once while key 360 is down, or when a chart mediator is in
		// object-select mode.
		if (context.getKeyState().isDown(360)) {
			return false;
		}
        IShapeMediator mediator = this.view.getMediator();
        ISolidObject[] selectedObjects = mediator.getSelectedObjects();
        boolean bReferenceArea = false;
        if(mediator instanceof ChartMediator && mediator.isObjectSelect()) {
            return bReferenceArea;
        }
        if( selectedObjects != null ) {
            if( selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3 && selectedObjects[0].getDataByPointer() instanceof ChartObject )
            {
                // For a single chart selection the view is always reset; the result becomes true
                // when the fill mode is nonzero or the event is a popup trigger.
                ChartControl chartControl = ((ChartObject)selectedObjects[0].getDataByPointer()).getChartEditor();
                chartControl.resetView();
                if(chartControl.getFillMode() != 0) {
                    bReferenceArea = true;
                }
				// 左键点击时切换图表的选择状态
				if(!bReferenceArea && EBeanUtilities.isLeftButton(event)) {
					chartControl.applyMode(5,true,-1);
					chartControl.applyMode(0,false,4);
				}
                if(EBeanUtilities.isPopupTrigger(event)) {
					bReferenceArea = true;
				}
			}
            // The tooltip is hidden for any multi-selection, whatever value is returned.
            if(selectedObjects.length > 1) { // close tip window while multi-select
                mediator.hideChartToolTip();
            }
        }
        return bReferenceArea;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if(context.getWindowState().isBusy()) {
			return;
		}
		ObjectMediatorHub mediatorHub = context.getMediatorHub();
		if(!context.getSelectionState().locked
		    && (mediatorHub == null || !((SpreadsheetView)mediatorHub.invoke(23, null)).isProtected())){
			if(!context.getPolicy().allowsEdit(context)){
				return;
			}
		} else {
			return;
		}
		ChartControl chartControl = (ChartControl) ((ChartCanvas) this.view).getParent();
		int x,y;
		x = e.getX();
		y = e.getY();
		// 将拖动位置限制在图表控件范围内
		if(x < 0){
			e.translatePoint(-x, 0);
		}
		if(y < 0){
			e.translatePoint(0, -y);
		}
		if(x > chartControl.getWidth()){
			e.translatePoint(chartControl.getWidth() - x, 0);
		}
		if(y > chartControl.getHeight()){
			e.translatePoint(0, chartControl.getHeight() - y);
		}
		super.mouseDragged(e);
		// Only handle indices 0 to 7 report a percentage. Connectors use their own size, other
		// shapes the drag line's extent, and with neither the result is 0%.
		if (hitObject != null && !ObjectRenderUtil.isInsertingObject(context) && this.handleIndex >= 0 && this.handleIndex <= 7) {
			double width = 0.0D;
			double height = 0.0D;
			if( hitObject.getShapeByPointer() instanceof ConnectorShape ) {
				width = Math.abs(hitObject.getWidth());
				height = Math.abs(hitObject.getHeight());
			} else if( dragLine != null ){
				width = Math.abs(dragLine.getX2() - dragLine.getX());
				height = Math.abs(dragLine.getY2() - dragLine.getY());
			}
			// Example: original 200x100 dragged to 300x50 shows "150%  X  50%"; the int casts
			// truncate the fractions.
			String percent = (int) (width * 100.0D / originalWidth) + "%" + "  X  " + (int) (height * 100.0D / originalHeight) + "%";
			context.statusBar.setStatusText(percent);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (context.getWindowState().isBusy()) {        // if busy, return
			return;
		}
		// A locked selection still gets a fixed cursor before returning, which the other handlers
		// do not set.
		if (context.getSelectionState().locked) {
			this.view.setCursor(ShapeCursor.loadCursor(2505));
			return ;
		}
		ObjectMediatorHub mediatorHub = context.getMediatorHub();
		if(mediatorHub != null && ((SpreadsheetView)mediatorHub.invoke(23, null)).isProtected()){
			return;
		}else if(!context.getPolicy().allowsEdit(context)){  //if forbidden , return
			return;
		}

		ChartCanvas chartCanvas = (ChartCanvas) this.view;
		ChartControl chartControl = (ChartControl)chartCanvas.getParent();
		if(!chartControl.isDrawingLayer())
			return;
		if (chartCanvas.isBusy()) {        // return if busy
			return;
		}
		IShapeMediator mediator = chartCanvas.getMediator();
		ISolidObject[] chartItemSelection = mediator.getSelectedObjects();
		// Moves are forwarded only for a single chart selection and outside nested editing.
		if (!context.getWindowState().isBusy() && chartItemSelection != null && chartItemSelection.length == 1 && chartItemSelection[0].getObjectType() == 3
		    && !context.nestedEdit && chartItemSelection[0].getDataByPointer() instanceof ChartObject) {
			ChartObject chartObject2 = (ChartObject) chartItemSelection[0].getDataByPointer();
			if (chartObject2 != null ) {
				chartControl = chartObject2.getChartEditor();
				// Forwarding also needs a fill mode of at least 0 or exactly -2, or a chart shape
				// selection; text editing is started if it is not already running.
				if(chartControl.getFillMode() >= 0 || chartControl.getFillMode() == -2 || (chartControl.getShapeMediator() !=null && chartControl.getShapeMediator().getSelectedObjects() !=null)){
					if(!chartObject2.isEditing()) {
						ChartUtils.beginChartTextEdit(chartItemSelection[0], chartObject2, chartCanvas, offset);
					}
					MouseEvent newEvent = SwingUtilities.convertMouseEvent(chartCanvas, e, chartControl);
					int handleType = hitResult.getHandleType();
					boolean isPointInHandle = false;
					// Handle types 0 to 7 count as on a handle; hitResult holds whatever the last
					// hit test stored.
					if(handleType < 8 && handleType >= 0){
						isPointInHandle = true;
					}
					// The chart gets the event when it is editing and not suspended, or when its
					// own hit test succeeds away from a handle.
					if(newEvent != null && ((!chartControl.isSuspended() && chartObject2.isEditing()) || ( chartControl.hitTest(newEvent.getPoint()) && !isPointInHandle))){
						chartControl.dispatchEvent(newEvent);
					}
				}
			}
		}
		// The base move always runs after any forwarding, and the chart tooltip is shown unless
		// the edit mode is exactly 1.
		super.mouseMoved(e);
		if( context.getEditMode() != 1 )
            mediator.showChartToolTip(e);
	}


	/**
	 * This delegates to ChartUtils.getChartEditModeRect for the given view.
	 */
	public static Rectangle2D.Float computeBounds(ShapeView view) {
		return ChartUtils.getChartEditModeRect(view);
	}

    /** 同时更新父类使用的上下文 */
    public void setContext(AppContext2 context) {
        this.context = context;
        // The superclass reads appContext, so both fields must change together.
        this.appContext = context;
    }
}
