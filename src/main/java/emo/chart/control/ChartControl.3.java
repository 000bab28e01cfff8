package emo.chart.control;

import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import app.draw.core.DrawContext;
import app.numfmt.FormatHelper;
import app.numfmt.NumberFormatter;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import app.shape.edit.ShapeUtils;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.data.ChartFormatUtil;
import chart.render.ChartColors;
import chart.render.AbstractCellRenderer;
import app.chart.mouse.ChartCanvas;
import app.editor.input.DocumentPane;
import app.sheet.view.SheetView;
import doc.edit.ShapeEditor;
import app.doc.api.jalsalio.JalsaLioData;
import app.event.chart.ChartEvent;
import app.event.chart.ChartFrame;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * 图表视图类
 */
public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {	
	private ISolidObject solidObject;
	private ChartCanvas cellEditor;
	private Rectangle bounds;
	private ChartControl linkedPanel;
	private boolean scaled;
	private Rectangle clipRect;
	private boolean dragged;
	private boolean clickConsumed;
	private ChartObject chartEdit;
	public int chartIndex;//图表对象的索引位置
	public DoorData document;
	private float lastWidth, lastHeight;
	private int editMode = -1;
	private boolean painted;
	private boolean printing;
	
	// 按下鼠标时的坐标
	private int pressX;
	private int pressY;
	
	private int mode;
	private int offsetY;
	private int changeCount;
	private boolean dragging2;
	private int clickCount;
	private Point lastMousePoint;
	private DrawContext drawContext;
	private JalsaLioData headerRange;
	private JalsaLioData footerRange;
	private boolean resized;
	private int pressButton;
	
	// 上次绘制参考线时的位置
	private int lastBaseLine;
	private int lastPosY;
	private int lastPosX;
	
	private float zoom = 1.0F;
	private int chartState;
	private CellVisitState areaElement;
	private ActionTarget2 axisElement;
	private ActionTarget2 graphicHandler;
	private ActionTarget2 axisPart;
	private ActionTarget2 axisLayer;
	private ActionTarget2 bottomHandle;
	private ActionTarget2 chartState2;
	private ActionTarget2 categoryAxisElement;
	private ActionTarget2 annotationPart;
	private ActionTarget2 commentD;
	private LineChain auxHandles;
	private String caption;
	private boolean changed;
	private int activeIndex = -1;
	private boolean active;//是否激活
	private Arc2D arc;
	private double dragOffsetX;
	private double dragOffsetY;
	private boolean arcDragging;
	private boolean arcHandleActive;
	private int pageCount;
	private AppContext2 appContext;

	/**
	 * Draws an XOR preview of a pie-slice drag and records the explode amount; nothing happens
	 * until the pointer has moved more than 3 pixels from the press point on either axis.
	 */
	private void dragArc(int x1, int y1) {
		int deltaX = x1 - pressX, deltaY = y1 - pressY;
		if(Math.abs(deltaX) > 3 || Math.abs(deltaY) > 3) {
			double angle = arc.getAngleExtent()/2, startAngle = arc.getAngleStart();
			AbstractCellRenderer handler = (AbstractCellRenderer)auxHandles.getRenderers().get(getEditIndex()) ;
			int sx = auxHandles.getX() + handler.getCenterX(), sy = auxHandles.getY()+handler.getCenterY();
			if (arcDragging)
			{
				// Once the slice is already being dragged, the reference point moves from the
				// plain centre to the exploded centre of the same renderer.
				sx = auxHandles.getX() + handler.getExplodedCenterX(); sy = auxHandles.getY()+handler.getExplodedCenterY();
			}
			dragOffsetX = ChartColors.computeExplodeOffset(this, sx, sy, pressX, pressY, x1, y1, arc, editMode == 13, handler.isPrimaryAxis());
			Graphics g = getGraphics();			
			
			// XOR drawing is undone by drawing the same hint again, so the previous hint is
			// redrawn with the old offset before the new one; changeCount of zero means nothing is
			// on screen yet.
			if(changeCount != 0) { // 清除之前的拖拽提示线
				// The hint vector points along the start angle minus half the extent, scaled by
				// the percentage offset times the arc radius; for example, an offset of 50 on an
				// arc 200 high gives 50/100*100 = 50 times the sine.
				double lx = dragOffsetY * 1.0 / 100 * (arc.getHeight()/2) * Math.sin((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
				double ly = dragOffsetY * 1.0 / 100 * (arc.getWidth()/2) * Math.cos((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
				 ChartColors.drawExplodeHint(g, this, dragOffsetY, ly, lx, editMode == 13);
			} double lx = dragOffsetX * 1.0 / 100 * (arc.getHeight()/2) * Math.sin((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);
			double ly = dragOffsetX * 1.0 / 100 * (arc.getWidth()/2) * Math.cos((startAngle - Math.abs(angle)) * Math.PI / 180 * 1);		
			if(changeCount == 0) changeCount++;			   
			ChartColors.drawExplodeHint(g, this, dragOffsetX, ly, lx, editMode == 13);
			// The current offset is kept in dragOffsetY so the next call can erase exactly this
			// hint.
			dragOffsetY = dragOffsetX;arcHandleActive = true;		
		}
	}

	/**
	 * 根据图表信息返回对应的格式化后的double数值
	 */
	private String formatValue(int x, int y, double result, int key, int value, boolean second2) {
		if (key ==3 || key == 6) {
			return caption;
		} else {
			float scale = getScale(), rotation = getRotationAngle();
			// The vertical pixel offset is divided by getRotationAngle, while horizontal offsets
			// below are divided by getScale, matching the two factors used in paintChart.
			double rs = auxHandles.getValueAxis(0).toValue((int)((y-auxHandles.getY())/rotation));
			if (!second2) {
				rs = auxHandles.getValueAxis(1).toValue((int)((y-auxHandles.getY())/rotation));
			}
			// For these key/value combinations the caller-supplied result wins over the
			// position-derived value.
			if ((key < 3 && value != 0 && value != 3)
					|| (key == 5 && value != 0)) {
				rs = result;
			} else if (!auxHandles.getValueAxis(0).isVertical() && second2) { 
				rs = auxHandles.getValueAxis(0).toValue(
						(int) ((x - auxHandles.getX()) / scale));
			}else if(auxHandles.getValueAxis(1) !=null && !auxHandles.getValueAxis(1).isVertical() && !second2){
				rs = auxHandles.getValueAxis(1).toValue(
						(int) ((x - auxHandles.getX()) / scale));
			}
			int tImpreciseNumber = ChartFormatUtil.getDecimalDigits(rs);
			// Rounds to two more decimals than getDecimalDigits reports, for example 3 digits
			// gives rounding to 10^5.
			rs = (double) Math.round(rs * Math.pow(10, tImpreciseNumber + 2))
					/ Math.pow(10, tImpreciseNumber + 2);
			CellStyle2 ps = ChartFormatUtil.getNumberFormat(document, chartIndex, true,
					true);
			int formatId = 0;
			String formatCode = null;
			if ((key >= 3 && key != 5) || (value != 2 && value != 5)) {
				if(ps != null){
					formatId = ps.formatType;
					formatCode = ps.formatCode;
				}
			} else {
				// Percent case: the value is divided by 100 and shown with the built-in "0%"
				// format, so 45 becomes 0.45 and is shown as 45%.
				formatId = 6;
				rs = rs / 100;
				formatCode = "0%";
			}
					
			// Negative values are clamped to 0 for these format ids and format kinds.
			if (rs < 0
					&& (formatId == 4
							|| formatId == 5
							|| (formatId == 11 && formatCode != null && CellTextUtil
									.getFormatKind(formatCode) == 4) || CellTextUtil
									.getFormatKind(formatCode) == 5)) {
				rs = 0;
			}
			NumberFormatter formater = NumberFormatter.create(
					formatId,
					rs,
					formatCode,
					FormatHelper.getFormatContext(
							(SheetModel2) appContext
									.getActiveView().query(11,
											null),
							ps),
					FormatHelper.getFormatFlags(ps),
					5000, false);
			String value2 = formater.getText();
			return value2;
		}
	}
	
	/**
	 * 如绘制对象遇到水平的辅助线，则绘出
	 */
	private void drawReferenceLine(int x1, int y1,AbstractCellRenderer handler) {
		int ct = handler.getChartType();
		if (ct == 3 || ct == 6 || ct == 5 || ct == 7)
			return;
		PreviewSerieData sData = null;
		if(handler.isPrimaryAxis()){
			sData = auxHandles.getAxis(0);
		}else 
			sData = auxHandles.getAxis(1);
		float scale= sData.isVertical()?getRotationAngle():getScale();
		double result = sData.getBaseValue();
		// The base line is the base value in pixels, scaled and shifted by the plot origin: Y for
		// a vertical axis and X otherwise.
		int baseLine = sData.isVertical() ? (int) (sData.toPixel(result) * scale + auxHandles.getY()) : (int) (sData.toPixel(result) * scale + auxHandles.getX());
		if(ct == 4 || ct == 8){
			// For types 4 and 8 the base line is always taken on the X direction.
			baseLine = handler.isPrimaryAxis() ? (int) (auxHandles.getAxis(0).toPixel(result) * scale + auxHandles.getX()) :
				 (int) (auxHandles.getAxis(1).toPixel(result) * scale+auxHandles.getX()) ;
		}			
		// Erases the previous tick by redrawing it in XOR at the stored position before the new
		// one is drawn.
		if(changeCount!=0){
			if (ct == 1) {
				// Type 1 uses a vertical tick at the pointer X; all other types use a horizontal
				// tick at the pointer Y.
				AttrOps.drawXorLine(getGraphics(), this, lastPosX, lastBaseLine - 10, lastPosX, lastBaseLine + 10);
			} else {
				AttrOps.drawXorLine(getGraphics(),this, lastBaseLine - 10, lastPosY,lastBaseLine + 10,lastPosY);
			}
		}
		if(changeCount == 0)
			changeCount++;
		if (ct == 1) {
			AttrOps.drawXorLine(getGraphics(), this, x1, baseLine - 10, x1, baseLine +10);
		} else {
			AttrOps.drawXorLine(getGraphics(),this, baseLine - 10, y1,baseLine + 10,y1);
		}
		// These fields must hold exactly what was drawn, or the next erase will leave a trace.
		lastBaseLine = baseLine;
		lastPosY = y1;
		lastPosX = x1;
	}

	/**
	 * Draws the XOR drag feedback for the element chosen by editMode; zero movement is ignored and
	 * fixed elements cannot be dragged.
	 */
	private void dragOverlay(MouseEvent event) {
		int x1 = event.getX();
		int y1 = event.getY();
		int deltaX = x1 - pressX;
		int deltaY = y1 - pressY;
		if ((Math.abs(deltaX) < 1 && Math.abs(deltaY) < 1)) {
			return;
		}
		if ((deltaX != 0 || deltaY != 0)) {
			ChartElement identity = getHitElement();
			if (identity != null) {
				if (identity.isFixed())
					return;
				// In dragging2 mode only a move point is drawn, and the previous one is erased
				// first.
				if (dragging2) {
					if(changeCount!=0)
						AttrOps.drawMovePoint(getGraphics(), lastMousePoint, this, clickCount);
					if(changeCount == 0) changeCount++;
					AttrOps.drawMovePoint(getGraphics(), event.getPoint(), this, clickCount);
					lastMousePoint = event.getPoint();
				} else {
					Graphics g = getGraphics();
					// Every element except the plot handles, the area element and the axis element
					// uses plot-relative coordinates, so the graphics are shifted by the plot
					// origin for the outline and shifted back afterwards.
					if(identity != auxHandles && identity != areaElement && identity != axisElement)
						g.translate(auxHandles.getX(), auxHandles.getY());
					AttrOps.drawDragBounds(g, mode, offsetY, deltaX, deltaY, changeCount, identity.getX(), identity.getY(),
							identity.getWidth(), identity.getHeight(), this);
					if(identity != auxHandles && identity != areaElement && identity != axisElement)
						g.translate(-auxHandles.getX(), -auxHandles.getY());
				}
			} else if(editMode == 18){
				ArrayList list = auxHandles.getRenderers();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					AbstractCellRenderer handler = (AbstractCellRenderer) iterator.next();
					if (!handler.isHidden()) {
						Graphics g = getGraphics();
						g.translate(auxHandles.getX(), auxHandles.getY());
						handler.drawDragOutline(g, mode, offsetY, deltaX, deltaY, changeCount);
						g.translate(-auxHandles.getX(), -auxHandles.getY());
					}
				}
			} else if (editMode == 32) {
				ArrayList chartlineH = auxHandles.getSeriesItems();
				if (chartlineH != null) {
					for (int i = auxHandles.getSeriesItems().size() - 1; i >= 0; i--) {
						ChartSeriesItem tmpgh = (ChartSeriesItem) chartlineH.get(i);
						if (tmpgh.isSelected() && !tmpgh.isLocked()){
							Graphics g = getGraphics();
							g.translate(auxHandles.getX(), auxHandles.getY());
							tmpgh.drawSeriesOutline(g, mode, offsetY, deltaX, deltaY, changeCount);
							g.translate(-auxHandles.getX(), -auxHandles.getY());
							i = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Maps editMode to the element being acted on, or null when no element belongs to that mode.
	 */
	public ChartElement getHitElement() {
		if (editMode == 2)
			return areaElement;
		else if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 1)
			return auxHandles;
		else if (editMode == 15)
			return chartState2;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 34)
			return axisLayer;
		else
			return null;
	}

	/**
	 * Same mapping as getHitElement but without modes 1 and 2, so the plot handles and the area
	 * element are never returned.
	 */
	public ChartElement getSelectableElement() {
		if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 15)
			return chartState2;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 34)
			return axisLayer;
		else
			return null;
	}

	/**
	 * Includes modes 1 and 2 along with every mode from getSelectableElement.
	 */
	public ChartElement getDraggableElement() {
		if (editMode == 7)
			return axisElement;
		else if (editMode == 9)
			return graphicHandler;
		else if (editMode == 8)
			return axisPart;
		else if (editMode == 15)
			return chartState2;
		else if (editMode == 16)
			return categoryAxisElement;
		else if (editMode == 23)
			return bottomHandle;
		else if (editMode == 25)
			return annotationPart;
		else if (editMode == 24)
			return commentD;
		else if (editMode == 34)
			return axisLayer;
		else if (editMode == 1)
			return auxHandles;
		else if (editMode == 2)
			return areaElement;
		else
			return null;
	}

	/**
	 * 更新鼠标光标
	 */
	private void updateCursor(MouseEvent e) {
		// The event is fired before any cursor work, whether or not an editor exists.
		fireEvent(new ChartEvent(this, 8));
		IShapeMediator editor = appContext.getShapeMediator();
		if (editor != null && !active) {
		// 当无活动对象时,更改鼠标的光标类型
			ShapeView view = editor.getView();
			if(view!= null){
				ShapeCursor cursor = ((ShapeEditView)view).getEditor().getShapeCursor();
				cursor.setSolidObject(solidObject);
				if(!isDrawingLayer())
					cursor.updateHandle((ISolidObject) chartEdit.getSolidObject(), 13, e.getPoint());
				// A pending cursor type in activeIndex is applied once and then cleared.
				if(activeIndex !=-1){
					cursor.setCursorType(activeIndex);
					activeIndex = -1;
				}
				if(editMode == 0){
					int pos = cursor.getCursorType();
					// Cursor types 0 to 7 count as resize handles, so dragging2 is turned on only
					// for them.
					dragging2 = (pos >= 0 && pos < 8);
					if(appContext.getConfig().getInt(926) != 1) {
						if(appContext.getObject("mainChartEditor") != null) {
							AppContext2 control = editor.getMainControl();
							if(control != null) {
								// Flag 0x4000 on the current main control causes this control's
								// context to take over as main control.
								if((control.flags & 0x4000) != 0)
									editor.setMainControl(appContext);
							}
						}
						if(cursor!= null){
							// Cursor type 14 applies when the pointer is over the owner bounds or
							// over either axis handle; axis bounds are tested in plot-relative
							// coordinates.
							if(this.getOwner() != null && this.getAuxHandles() != null 
									&& this.getOwner().getBounds().contains(e.getPoint())
									|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),
											e.getPoint().y - this.getAuxHandles().getY())
									|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),
											e.getPoint().y - this.getAuxHandles().getY())){
								cursor.setCursorType(14);
								this.setCursor(cursor.getCursor(editor, false, false));
							}
							else 
								this.setCursor(cursor.getCursor(editor, false, false));
						} else this.setCursor(cursor.getCursor(editor, false, false));
					}
				}
				else {
					if(cursor!= null){
						if(this.getOwner() != null && this.getAuxHandles() != null 
								&& this.getOwner().getBounds().contains(e.getPoint())
								|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),
										e.getPoint().y - this.getAuxHandles().getY())
								|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),
										e.getPoint().y - this.getAuxHandles().getY())){
							cursor.setCursorType(14);
							this.setCursor(cursor.getCursor(editor, false, false));
						}
						else 
							this.setCursor(Cursor.getDefaultCursor());
					} else this.setCursor(Cursor.getDefaultCursor());
					dragging2 = false;
				}
			} 
		}
		if(editMode != 0)
			 AttrOps.updateHover(e.getPoint(), this);
		ArrayList handlerList = auxHandles.getRenderers();
		// While dragging2 is set, renderer selection and cursor are left as they are.
		if (handlerList != null && !dragging2) {
			for (Iterator iterator = handlerList.iterator(); iterator.hasNext();) {
				AbstractCellRenderer handler = (AbstractCellRenderer) iterator.next();
				// Pinned renderers keep their selection; all others are deselected as the pointer
				// moves.
				if (!handler.isPinned()) {
					handler.setSelected(false);
					changed = false;
				}
				if(editor != null){
					ShapeView view = editor.getView();
					if(view != null && ((ShapeEditView) view).getEditor()!= null){
						ShapeCursor cursor = ((ShapeEditView) view).getEditor().getShapeCursor();
						if(cursor != null){
							if (this.getOwner() != null && this.getAuxHandles() != null && this.getOwner().getBounds().contains(e.getPoint())
									|| this.getXAxisHandle() != null && this.getXAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),e.getPoint().y - this.getAuxHandles().getY())
									|| this.getYAxisHandle() != null && this.getYAxisHandle().getBounds().contains(e.getPoint().x - this.getAuxHandles().getX(),e.getPoint().y - this.getAuxHandles().getY())){
								cursor.setCursorType(14);
								this.setCursor(cursor.getCursor(editor, false, false));
							}
							else setCursor(Cursor.getDefaultCursor());
						}
					}
				}
				else if(editor == null && !dragging2)
					setCursor(Cursor.getDefaultCursor());
				// Stops at the first renderer that claims the cursor, so later renderers are not
				// processed.
				if (handler.isCursorTarget())
					return;
			}
		} 
	}

	public int getStyleFlags2() {
		return CommonKit.getChartAttribute(
				document, chartIndex, 196608, 16606) & 0xFFFFFFFF;
	}
	
	@Override
	public int getOriginX() {
		// Attribute 16209 packs the chart type in the high 16 bits and the subtype in the low 16
		// bits; getOriginY reads the low half.
		return CommonKit.getChartAttribute(document, chartIndex, 196608, 16209) >> 16 & 0x0000FFFF;
	}
	
	public int getSeriesType(int seriesIndex) {
		// Series attribute layout is the same: type in the high half and subtype in the low half,
		// with an arithmetic shift.
		return CommonKit.getSeriesAttribute(document, chartIndex, seriesIndex) >> 16;
	}
	
	public int getSeriesSubtype(int seriesIndex) {
		return CommonKit.getSeriesAttribute(document, chartIndex, seriesIndex) & 0x0000FFFF;
	}
	
	public boolean isStackedSeries(int seriesIndex) {
		int type = getSeriesType(seriesIndex);
		return type == 4 ||
				type == 8;
	}
	
	public boolean isPieLike() {
		// Only the first series index is checked; with no series the result is false.
		int[] seriesIndexToLongIndexType = ChartUtil.getSeriesIndexes(document, chartIndex, 0);
		if(seriesIndexToLongIndexType != null && seriesIndexToLongIndexType.length != 0) {
			int type = CommonKit.getSeriesAttribute(document, chartIndex, seriesIndexToLongIndexType[0]) >> 16;
			return type == 3 || type == 6;
		} return false;
	}
	
	@Override
	public int getOriginY() {
		return CommonKit.getChartAttribute(document, chartIndex, 196608, 16209) & 0x0000FFFF;
	}
	
	public boolean isBarLike() {
		int type = getOriginX();
		return type == 3 || type == 6 || type == 7;
	}
	
	public boolean hasNoData() {
		return ChartUtil.isEmptyChart(document, chartIndex);
	}
	
	public boolean isNumericAxis() {
		int type = getOriginX();
		int subtype = getOriginY();
		return (type < 3 || type == 5) &&
				(subtype == 2 || subtype == 5);
	}
	
	public boolean isBaseType() {
		int type = getOriginX();
		return type == 0 || type == 1;
	}
	
	public boolean isSplitBarA() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return chartType == 9 && (chartSubType== 0 || chartSubType == 2);
	}
	
	public boolean isSplitBarB() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return chartType == 9 && (chartSubType== 1 || chartSubType == 3);
	}
	
	public boolean isPieChart() {
		return getOriginX() == 9;
	}
	
	public boolean isRingType() {
		int type = getOriginX();
		return type == 4 || type == 8 ;
	}
	
	public boolean isBubbleType() {
		return getOriginX() == 7;
	}
	
	public boolean isComboType() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType == 2 && (chartSubType == 0 || chartSubType == 3)) ||
				chartType == 4 || (chartType == 9 && chartSubType < 2);
	}
	
	public boolean isInvertedOrder() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType < 3 && chartSubType != 0 && chartSubType != 3) ||
				(chartType == 5 && chartSubType != 0);
	}
	
	public boolean isInvertedValue() {
		int chartType = getOriginX();
		int chartSubType = getOriginY();
		return (chartType < 3 && chartSubType != 0 && chartSubType != 3) ||
				(chartType == 5 && chartSubType != 0);
	}
	
	public boolean isCircularType() {
		int chartType = getOriginX();
		return chartType == 0 || chartType == 1 || 
			(chartType == 9 && (getOriginY() == 2 || getOriginY() == 3));
	}

	public int getRawChartType() {
		return CommonKit.getChartAttribute(document, chartIndex, 196608, 16209);
	}
	
	@Override
	public boolean isReadOnly() {
		return AttrOps.isProtected(document, chartIndex);
	}
	
	public int getExtraFlags() {
		return CommonKit.getChartFlag(document, chartIndex, 196608, -197);
	}

	@Override
	public void paintComponent(Graphics g) {
		// Nothing is painted in view mode 1 when the parent is a DocumentPane.
		if(!(appContext.getViewMode() == 1 && getParent() instanceof DocumentPane)){
			Rectangle rect = g.getClipBounds();
			if(getParent() instanceof SheetView && active){
				// When an active chart sits in a SheetView, the clip is cut back so painting does
				// not spill past the display range at the parent's right and bottom edges.
				int displayRange = (Integer)((SheetView)getParent()).query(50, (Integer)((SheetView)getParent()).query(12, null));
				int maxW = getParent().getWidth()- displayRange;
				int maxH = getParent().getHeight() - displayRange;
				Rectangle elementRect = getBounds();
				rect.width = (elementRect.x + elementRect.width > maxW)?maxW:rect.width;
				rect.height = (elementRect.y + elementRect.height > maxH)?maxH:rect.height;
				g.setClip(rect);
			}
			ShapeView view = (ShapeView) getEditorComponent();
			if(view != null) {
				boolean dragState= view.isDndDragging() || view.isDraging();
				// The chart is skipped while the shape view is dragging, and the canvas is still
				// told the drag state.
				if(!dragState)
					paintChart(g, ShapeUtils.isPreview((Graphics2D) g), pageCount);
				cellEditor.setDragState(dragState);
			}else paintChart(g, ShapeUtils.isPreview((Graphics2D) g), pageCount);
		}
	}
	
	/**
	 * 图表负责绘制自己
	 * @param g
	 * @param isPreview
	 * @param pagecount 
	 */
	public void paintChart(Graphics g, boolean isPreview, int pagecount) { 
		paintScaled(g, isPreview, pagecount, true, getScale(), getRotationAngle());
	}

}
