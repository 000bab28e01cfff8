package emo.chart.control;

import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.clipboard.ShapeEditView;
import app.chart.data.ChartObject;
import chart.render.AbstractCellRenderer;
import app.doors.model.AppOptions;
import doc.edit.ShapeEditor;
import app.editor.art.model.JalsaLioData;
import app.ui.chart.ChartEvent;
import app.ui.chart.ChartFrame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * 图表组件
 * 
 */
public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {

	/** 编辑标志 */
	private int editMode = -1;
	private boolean active;
	/** 系列项（数据元素）索引 */
	private int activeIndex2;
	private boolean batchMode;
	/** 缩放比例参数 */
	private float scaleX = 1F, scaleY = 1F;

	private DoorData document;
	public int chartIndex;
	/** 被编辑的图表对象 */
	private ChartObject chartEdit;
	private boolean initialLayout;
	private boolean activeFlag;
	private boolean editingFlag;
	/** 图表编辑元素 */
	private ChartLegend areaElement;
	private ChartTitle axisElement, graphicHandler, axisPart, axisLayer, bottomHandle, chartState, categoryAxisElement, annotationPart, commentD;
	private AuxHandleSet auxHandles;
	/** 侦听类 */
	private ChartHelperManager chartNotifier;
	private AppContext2 appContext;

	private void paintChartSelection(Graphics g) {
		int winNumber = document.getSlotCount();
		if (chartEdit != null && chartEdit.isLocked()) {
			return;
		}
		if (isDrawingLayer()) {
			ObjectMediatorHub imwController = appContext.getMediatorHub();
			if( imwController == null )
				return ;
			if( active ) {
				// While active, selection is painted only if this component is the one the hub
				// returns for helper 26.
				if( imwController.getHelper(26, null) != this ) 
					return ;
			}
			SpreadsheetView ss = (SpreadsheetView)imwController.getHelper(23,null);
			if( ss.isCellEditing() )
				return ;
			
			ShapeController smi = (ShapeController) imwController.getHelper(21, null);
			if (smi == null){
				return;
			}
			boolean selecting = smi.getAppType() == 0 && smi.isObjectSelect();
			// Entering edit mode requires exactly one selected object that is neither a group nor
			// inside one, and no object-select mode in app type 0.
			if (chartEdit != null && chartEdit.isEditRequested() && appContext.getSelectionInfo().selectSize == 1 && !appContext.getSelectionInfo().groupObject && !appContext.getSelectionInfo().objectInfo.isInGroup() && !selecting ) {
				// The event with code 0 is fired only on the first entry, while editMode is still
				// negative; the event with code 32 below is fired on every paint that meets the
				// entry conditions.
				if (editMode < 0) {
					fireEvent(new ChartEvent(this, 0));
					
				}
				// The notifier is activated only when editMode was exactly -1 and this is not the
				// initial layout; editMode is then forced to 0, so later paints do not repeat
				// this.
				if (chartNotifier != null && editMode == -1 && !initialLayout) {
					chartNotifier.setActive(true);
				}
				editMode = 0;
				/* 移动改变到选中状态 */
				fireEvent(new ChartEvent(this, 32));
				/* 切换到图表区 */
				emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
				Dispatch.setElementName(appContext, this, "图表区");
				AttrOps.attach(this);
				((IShapeMediator) imwController.getHelper(21, null)).getView().setChartEdit(true);
			}
			if (active && imwController == null)
				return;
			if (active && imwController != null) {
				if (chartNotifier != null && editMode >= 0) {
					if (chartNotifier.getPrimaryHelper() == null) {
						chartNotifier.setActive(true);
					}
				} else {
					// A new notifier is created only when the context has no pending work;
					// otherwise the existing one, possibly null, is kept until a later paint.
					if (AppContext2.getInstance(null).getPendingCount() == 0) {
						chartNotifier = new ChartHelperManager(this);
						chartNotifier.setActive(true);
						if (editMode >= 0) {
							chartNotifier.reposition();
						}
					}
				}
				// When the parent hub reports painting disabled, drawing stops here, before the
				// colour and clip are changed, so nothing needs restoring.
				if (getParent() != null && getParent() instanceof ObjectMediatorHub) {
					if (!((ShapeEditView) ((ObjectMediatorHub)getParent()).getHelper(22, null)).isPaintEnabled())
						return;
				}

			}
		} else if (document != null && (winNumber == 2 || winNumber == 1)) {
			// In a document with one or two slots, an unselected shape paints no handles when the
			// application requires selection.
			if (document.getApp().isSelectionRequired()) {
				ISolidObject shape = (ISolidObject) chartEdit.getSolidObject();
				if (shape != null && !shape.isSelected()) {
					return;
				}
			}
		}
		// Everything below runs only once editMode has left -1 and the input state mode is 0; a
		// chart that is not being edited paints no selection at all.
		if (editMode == -1 || appContext.getInputState().mode != 0) {
			return;
		} else if (chartEdit != null) {
			if (!chartEdit.isHandlesVisible()) {
				return;
			}
		}
		// Group selection, a group member, a multi-object selection, batch mode or an active
		// format painter all suppress the handles, matching the single-object rule used when
		// entering edit mode above.
		if (appContext.getSelectionInfo().groupObject || appContext.getSelectionInfo().selectSize > 1 || ( appContext.getSelectionInfo().objectInfo != null && appContext.getSelectionInfo().objectInfo.isInGroup( ) ) || batchMode || AppOptions.isPainterActive()) {
			return;
		}
		/*
		 * 选中图表边框为黑色
		 */
		Color color2 = g.getColor();
		g.setColor(Color.black);
		Shape clip = g.getClip();
		// The clip is narrowed to the scaled component size, e.g. 200x100 pixels at scale 1.5
		// clips to 300x150, so handles cannot spill outside the chart; the previous clip is saved
		// first and put back at the end.
		g.clipRect(0, 0, (int)(getWidthPixels()*scaleX), (int)(getHeightPixels()*scaleY));
		boolean auxiliaryEditor = auxHandles.isAuxiliaryEditing();
		if (axisElement != null&&editMode==7) {
			// A width of 4 or less is treated like text editing: the frame is drawn around the
			// text instead of resize handles, which would overlap on so narrow an element.
			if (axisElement.isTextEditing() || axisElement.getArea().width <= 4) {
				Rectangle r=new Rectangle();
				// 文本编辑状态下按编辑框绘制选中框
				JalsaLioData data=axisElement.getTextData();
				if(null!=data){
					TextEditor textEdit=data.getTextEditor();
					if(null!=textEdit){
						// The frame is padded 2 pixels above and below the editor, so its height
						// is the editor height plus 4; the elements further down pad only 2 in
						// total.
						r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
						AttrOps.drawTextFrame(g, r);
						flush();
					}
				}else{
				// Without text data the frame is built from the element's own text bounds, grown
				// by 2 and moved up by 1.
				r.setBounds(axisElement.getTextX(), axisElement.getTextY()-1,
						axisElement.getTextWidth()+2, axisElement.getTextHeight()+2);
				
				AttrOps.drawTextFrame(g, r);
				flush();
				}
				
			} else {
				AttrOps.drawHandles(g, axisElement.getFrame(true));
			}
		} else if (graphicHandler != null&&editMode==9) {
			if(graphicHandler.isTextEditing() || graphicHandler.getArea().width <= 4){
				if(graphicHandler.isTextEditing()){
					JalsaLioData data=graphicHandler.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
			}else{
				// Handle coordinates are relative to the plot offset, so every translate is paired
				// with an equal negative one to leave the graphics origin unchanged.
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				AttrOps.drawHandles(g, graphicHandler.getSelectionRect());
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
				requestFocusInWindow();
			}
		} else if (axisPart != null&&editMode==8) {
			if (axisPart.isTextEditing() || axisPart.getArea().width <= 4 ) {
				if(axisPart.isTextEditing()){
					JalsaLioData data=axisPart.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
			}else{
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			AttrOps.drawHandles(g, axisPart.getSelectionRect());
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			requestFocusInWindow();
			}
		} else if (bottomHandle != null&&editMode==23) {
			if ( bottomHandle.isTextEditing() || bottomHandle.getArea().width <= 4) {
				if(bottomHandle.isTextEditing()){
					JalsaLioData data=bottomHandle.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
			} else {
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				AttrOps.drawHandles(g, bottomHandle.getSelectionRect());
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			}
		} else if (chartState != null&&editMode==15) {
			if(chartState.isTextEditing() || chartState.getArea().width <= 4){
				
				if(chartState.isTextEditing()){
					JalsaLioData data=chartState.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+4);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
			}else{
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				AttrOps.drawHandles(g, chartState.getSelectionRect());
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			}
		} else if (categoryAxisElement != null&&editMode==16) {
				if (categoryAxisElement.isTextEditing() || categoryAxisElement.getArea().width <= 4) {
					
				if(categoryAxisElement.isTextEditing()){
					JalsaLioData data=categoryAxisElement.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
				}else {
					g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
					AttrOps.drawHandles(g, categoryAxisElement.getSelectionRect());
					g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
				}
		} else if (commentD != null&&editMode==24) {
				if ( commentD.isTextEditing() || commentD.getArea().width <= 4 ) {
					if(commentD.isTextEditing()){
						JalsaLioData data=commentD.getTextData();
						if(null!=data){
							TextEditor textEdit=data.getTextEditor();
							if(null!=textEdit){
								Rectangle r=new Rectangle();
								r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
								AttrOps.drawTextFrame(g, r);
								flush();
							}
						}
					}
				}else {
					g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
					AttrOps.drawHandles(g, commentD.getSelectionRect());
					g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
				}
		} else if (annotationPart != null&&editMode==25) {
				if (annotationPart.isTextEditing()||annotationPart.getArea().width <= 4) {
					if(annotationPart.isTextEditing()){
						JalsaLioData data=annotationPart.getTextData();
						if(null!=data){
							TextEditor textEdit=data.getTextEditor();
							if(null!=textEdit){
								Rectangle r=new Rectangle();
								r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
								AttrOps.drawTextFrame(g, r);
								flush();
							}
						}
					}
				}else {
					g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
					AttrOps.drawHandles(g, annotationPart.getSelectionRect());
					g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
				}
		} else if (axisLayer != null&&editMode==34) {
			if ( axisLayer.isTextEditing() ||axisLayer.getArea().width <= 4) {
				if(axisLayer.isTextEditing()){
					JalsaLioData data=axisLayer.getTextData();
					if(null!=data){
						TextEditor textEdit=data.getTextEditor();
						if(null!=textEdit){
							Rectangle r=new Rectangle();
							r.setBounds(textEdit.getX(), textEdit.getY()-2, textEdit.getWidth(), textEdit.getHeight()+2);
							AttrOps.drawTextFrame(g, r);
							flush();
						}
					}
				}
			}else {
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				AttrOps.drawHandles(g, axisLayer.getSelectionRect());
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			}
		} else if (areaElement != null&&editMode==2) {
				AttrOps.drawBoxHandles(g, areaElement.getFrame(true));
		} else if (editMode ==3) {
				// Modes 3 and 4 read areaElement without a null check; they assume the legend
				// exists whenever these modes are set.
				Rectangle area = areaElement.getFrame(true);
				g.translate(area.x, area.y);
				// Legend item rectangles are relative to the legend frame, hence the shift by the
				// frame origin.
				AttrOps.drawHandles(g, areaElement.getItemRect(areaElement.getItem(activeIndex2)));
				g.translate(-area.x, -area.y);
		} else if (editMode==4) {
				Rectangle area = areaElement.getFrame(true);
				g.translate(area.x, area.y);
				AttrOps.drawBoxHandles(g, areaElement.getItemOutline(areaElement.getItem(activeIndex2)));
				g.translate(-area.x, -area.y);
		} else if (auxiliaryEditor) {
			if (editMode == 1) {
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				AttrOps.drawBoxHandles(g, auxHandles.getPlotBox());
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			} else if (editMode == 0) {
				if (chartEdit != null && chartEdit.isWizardPending()) {
					emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
					// The wizard update runs once; clearing the flag stops it repeating on every
					// paint.
					chartEdit.setWizardPending(false);
				}
			} else if (editMode == 12) {
				auxHandles.paintTickLabels(g);
			} else {
				g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
				ArrayList<AbstractCellRenderer> data = (ArrayList<AbstractCellRenderer>) auxHandles.getRenderers();
				Iterator<AbstractCellRenderer> kr = data.iterator();
				AbstractCellRenderer ren;
				while (kr.hasNext()) {
					ren = kr.next();
					// Modes 17 and 18 paint handles for the single item at activeIndex2; other
					// modes paint all handles of each renderer.
					if (editMode == 17
							|| editMode == 18) {
						ren.paintItemHandles(g, activeIndex2, scaleX, scaleY);
						requestFocusInWindow();
					} else {
						ren.paintHandles(g, scaleX, scaleY);
					}
				}
				g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			}
		} else if (editMode == 6) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			auxHandles.getAxisEditor(0).paintFrame(g);
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			requestFocusInWindow();
		} else if (editMode == 5) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			auxHandles.getScaleEditor(0).paintOutline(g);
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			requestFocusInWindow();
		} else if (editMode == 20) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			auxHandles.getAxisEditor(1).paintOutline(g);
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
			requestFocusInWindow();
		} else if (editMode == 19) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			auxHandles.getScaleEditor(1).paintOutline(g);
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
		} else if (editMode == 11) {
			auxHandles.getAxisEditor(0).paintTitle(g);
		} else if (editMode == 10) {
			auxHandles.getScaleEditor(0).paintTitle(g);
		} else if (editMode == 31) {
			auxHandles.getAxisEditor(0).paintLabels(g);
		} else if (editMode == 30) {
			auxHandles.getScaleEditor(0).paintLabels(g);
		} else if (editMode == 46) {
			auxHandles.getAxisEditor(1).paintTitle(g);
		} else if (editMode == 45) {
			auxHandles.getScaleEditor(1).paintTitle(g);
		} else if (editMode == 48) {
			auxHandles.getAxisEditor(1).paintLabels(g);
		} else if (editMode == 47) {
			auxHandles.getScaleEditor(1).paintLabels(g);
		} else if (editMode == 21) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			final ArrayList hood = auxHandles.getSeriesItems();
			final int last = hood.size();
			for (int i = 0; i < last; i++) {
				final ChartSeriesItem ae = (ChartSeriesItem) hood.get(i);
				ae.paintHandles(g);
			}
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
		} else if (editMode == 12) {
			auxHandles.paintTickLabels(g);
		} else if (editMode == 1) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			int maxisType = getOriginX();
			int plotType = CommonKit.getPlotType(document, chartIndex);
			// For plot type 1 with axis types 3, 6 or 7 the plot area uses 3D handles; every other
			// combination uses box handles.
			if (plotType == 1 && (
					maxisType == 6
							|| maxisType == 7
							|| maxisType == 3)) {

				AttrOps.draw3DHandles(g, auxHandles.getAxisBounds());
			} else {
				AttrOps.drawBoxHandles(g, auxHandles.getAxisBounds());
			}
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
		} else if (editMode == 0) {
			if (chartEdit != null && chartEdit.isWizardPending()) {
				emo.chart.dialog.wizard.ChartHelper.updateWizard(appContext, this);
				chartEdit.setWizardPending(false);
			}
		} else if (editMode == 32) {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			final ArrayList hood = auxHandles.getSeriesItems();
			final int last = hood.size();
			for (int i = 0; i < last; i++) {
				final ChartSeriesItem ae = (ChartSeriesItem) hood.get(i);
				// Only the first selected, visible series item is painted; the loop stops there.
				if (ae.isSelected() && !ae.isHidden()) {
					ae.paintSelection(g);
					break;
				}
			}
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
		} else {
			g.translate(auxHandles.getOffsetX(), auxHandles.getOffsetY());
			ArrayList<AbstractCellRenderer> data = (ArrayList<AbstractCellRenderer>) auxHandles.getRenderers();
			Iterator<AbstractCellRenderer> kr = data.iterator();
			AbstractCellRenderer ren;
			while (kr.hasNext()) {
				ren = kr.next();
				if (editMode == 17
						|| editMode == 18) {
					ren.paintItemHandles(g, activeIndex2, scaleX, scaleY);
					requestFocusInWindow();
				} else if (editMode == 13
						|| editMode == 14
						|| editMode == 26
						|| editMode == 27
						|| editMode == 41
						|| editMode == 44) {
					ren.paintHandles(g, scaleX, scaleY);
				}
			}
			g.translate(-auxHandles.getOffsetX(), -auxHandles.getOffsetY());
		}
		// editMode cannot be -1 here because of the earlier return, so the border is always drawn
		// at this point.
		if (editMode >= 0) {
			AttrOps.drawBorder(g, this);
		}
		// The colour and clip are restored so the caller's later painting is unaffected.
		g.setColor(color2);
		g.setClip(clip);
	}
}
