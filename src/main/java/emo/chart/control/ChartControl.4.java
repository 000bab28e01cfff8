package emo.chart.control;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.doors.ObjectGroup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a2.b.BorderUtil;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMediator;
import app.chart.mouse.ChartEditController;
import g.d.b.BarcodeData;
import app.attr.FlagsAttr;
import app.shape.draw.ShapeUtil;
import sheet.edit.UndoManager2;
import app.shape.edit.ShapeUtils;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import g.r.k.a.JalsaLioData;
import g.r.k.c.DocumentModel;
import g.u.c.ChartFrame;
import app.view.control2.OfdExporter;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * 在电子表格中显示图表的组件
 */ 
public class ChartControl extends JComponent implements Runnable, ChartFrame,ShapeEditor, SSAwtInvokeInterface {

	/** The view component  */
	private ChartCanvas cellEditor;

	private Rectangle boundsA;
	private Rectangle altBoundsA;
	private Rectangle boundsB;
	private Rectangle altBoundsB;

	public int chartIndex;
	
	/** 图表所在的数据 */
	public DoorData document;
	
	private int[][] cellFlags;
	
	private int[] columnWidths;
	private int[] rowHeights;

	private double[][] valueGrid;
	private double[][] layoutGrid;
	private String[][] columnLabels;
	private String[][] labelGridA;
	private String[][] labelGridB;
	
	private boolean autoLayoutY = true;
	
	private boolean cacheEnabled = true;
	
	private boolean activeFlag;

	private boolean linkedPreview;

	private int cachedRowCount;
	private int cachedColCount;

	/** The off-screen image for buffered drawing */
	private BufferedImage offscreenImage;

	private float printScale = 1.0f;
	
	private ChartTitle chartState;

	private AuxHandleSet auxHandles;

	private boolean autoLayoutX = true;

	private boolean drawingSuspended;
	
	private ChartControl linkedPanel;
	
	private ChartMediator axisModel;
	
	private ChartEditController editController;

	private boolean compact;
	
	private boolean active;
	
	private boolean batchMode;
	
	private boolean dragActive;
	
	private UndoManager2 chartData;
	
	private int pageOffset;
	
	private boolean autoSize;
	
	private ChartObject chartEdit;

	private AppContext2 appContext;

    /**
	 * 通过缩放因数画ChartView 当前尺寸
	 * @param g Graphics
	 * @param pageIndex boolean 
	 * @param viewMode int 
	 * @param highRes boolean 
	 * @param scaleX float 
	 * @param scaleY float  
	 */
    public void paintScaled(Graphics g, boolean pageIndex, int viewMode, boolean highRes, float scaleX, float scaleY) {
		boolean existFlag = false;
        
		if(g == null){
			return;
		}
       
        if (document != null) {
            Object[] row = null;
            try{
                row = document.getRow(chartIndex);
            }catch(Exception e){
                row = null;
            }
            if (row != null) {
                if (row[0] instanceof FlagsAttr) {
                    existFlag = true;                
                }
            }
        }
        // Painting happens only when the document row at chartIndex starts with a FlagsAttr. Any
        // exception while reading the row is treated as no row.
        if(existFlag == false){
            return;
        }
		
		// 设置打印模式
		if (cellEditor != null) {
			if (pageIndex){
				cellEditor.setPrintMode(true);
			}else{
				cellEditor.setPrintMode(false);
			}
		}
		
		// resetFlags is paired with restoreFlags on every path that paints. The too-small path
		// returns before restoreFlags is called.
		resetFlags();
		Graphics2D g2d = (Graphics2D) g;
		// 保存渲染提示的值
		Object origAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// 调整渲染提示
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// 保存描边
		Stroke origStroke = g2d.getStroke();
		
		int viewWidth = (int) (getWidthPixels() * scaleX);
		int viewHeight = (int) (getHeightPixels() * scaleY);
		Shape oldClip = g.getClip();
		boolean clipChanged = false;
		// 裁剪区域比图表略窄时扩展到整个图表
		if (g.getClipBounds() != null && g.getClipBounds().width < viewWidth) {
			// Widths 313 and 314 are matched as fixed values alongside one pixel short of the
			// scaled chart width. The clip is widened to the full chart only when the view type is
			// 2.
			if ((g.getClipBounds().width == viewWidth-1) || g.getClipBounds().width == 313 || g.getClipBounds().width == 314){
				if(appContext.getViewType() == 2){
					clipChanged = true;
					g.setClip(0, 0, viewWidth, viewHeight);
				}
			}
		}

		// 显示图表
		if (getHeightPixels() > 2 && getWidthPixels() > 2) {
			if (OfdExporter.isOfdGraphics(g2d)) {
				autoLayoutX = true;
				drawingSuspended = true;
				if(chartEdit != null && chartEdit.isEditing()){
					chartEdit.setRepaintEnabled(false);
				}
			}
			// 使用离屏图像缓冲绘制
			if (drawingSuspended || (!SheetFormulaUtil.isPrinting() && !pageIndex && viewWidth <= 1024 && viewHeight <= 1024 && isLargeDataset() && !isReady())) {				
				// The image is rebuilt when it is missing, when caching is enabled, or when
				// autoLayoutX forces a relayout. Otherwise the previously painted image is reused
				// unchanged.
				if (offscreenImage == null || cacheEnabled || autoLayoutX) {
					if (OfdExporter.isOfdGraphics(g2d)) {
						// OFD output gets a transparent ARGB image one pixel larger than the view
						// on each side. No white background is filled for it, so the page shows
						// through.
						offscreenImage = new BufferedImage(viewWidth + 1, viewHeight + 1,
								BufferedImage.TYPE_INT_ARGB);
					} else {
						offscreenImage = createOffscreenImage(viewWidth, viewHeight);
					}
					Graphics og = offscreenImage.getGraphics();
					if (ShapeUtil.hasDocument(document)){
						if(!OfdExporter.isOfdGraphics(g2d)){
							og.setColor(Color.WHITE);
							// The fill covers viewWidth+1 by viewHeight+1, matching the extra row
							// and column that the OFD-sized image allocates.
							og.fillRect(0, 0, viewWidth + 1, viewHeight + 1);
						}
					}
					paintContent(og, viewWidth, viewHeight, pageIndex, viewMode, highRes, scaleX, scaleY);
					og.dispose();
				}
				// Selection decorations are painted directly on top of the cached image, so they
				// never become part of the cache.
				g2d.drawImage(offscreenImage, 0, 0, null);
				if (!pageIndex && !ShapeUtil.isHiddenVisible() && !ShapeUtil.isSessionActive()) {
					paintChartSelection(g);
				}
				paintSelection(g, viewMode, pageIndex);
				// This branch returns early, so it must restore the hints, stroke, flags and clip
				// itself, just as the tail of the method does.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
				g2d.setStroke(origStroke);
				restoreFlags();
				if(OfdExporter.isOfdGraphics(g2d)){
					// OFD export forces a fresh render each time. Clearing the image and the
					// suspend flag stops the export image from being reused for the screen.
					drawingSuspended = false;
					offscreenImage = null;
				}
				if (clipChanged) {
					g.setClip(oldClip);
				}
				return;
			}
			paintContent(g, viewWidth, viewHeight, pageIndex, viewMode, highRes, scaleX, scaleY);
			if (!pageIndex && !ShapeUtil.isHiddenVisible() && !ShapeUtil.isSessionActive()) {
				IShapeMediator shapeMediator = appContext.getShapeMediator();
				// 按所选对象的可见区域裁剪
				if(appContext != null && shapeMediator != null){
					ISolidObject[] selectSet = shapeMediator.getSelectedObjects();
					// The clip is narrowed only when exactly one object is selected, its object
					// type is 3 and its layout type is 6.
					if(selectSet != null && selectSet.length == 1 && selectSet[0] != null
							&& selectSet[0].getObjectType() == 3
							&& selectSet[0].getLayoutType() == 6){
						TextEditor textEdit = EditorHelper.getActiveEditor(appContext);
						if(textEdit != null){
							DocumentModel docModel = (DocumentModel)textEdit.getDocumentModel();
							if(docModel != null){
								if(chartEdit == null){
									chartEdit = (ChartObject) selectSet[0].getDataByPointer();
								}
								// The position ID is resolved through the document's position map
								// before it is used to pick the region type.
								long pos = ((ISolidObject) chartEdit.getSolidObject()).getPositionID();
								pos = docModel.getPositionMap().resolve(pos);
								float scale = textEdit.getZoom();
								Rectangle2D bounds = (Rectangle2D)ShapeUtils.getViewBounds(textEdit, selectSet[0],
										shapeMediator.getViewPortSize());
								// The visible size is the view bounds divided by the zoom, minus
								// the object's own offset, then scaled back by the zoom. For
								// example, bounds 500 wide at zoom 2.0 with x = 40 gives 210, and
								// a clip width of 420.
								float width = (float)(bounds.getWidth()/scale - selectSet[0].getX(false));
								float height = (float)(bounds.getHeight()/scale - selectSet[0].getY(false));
								// For position type 5, the x of the containing region is also
								// subtracted from the width.
								if(EditorHelper.getPositionType(pos) == 5){
									width -= BorderUtil.getRegionBounds(docModel, pos).getX();
								}										
								g.setClip(0, 0, (int)(width*scale), (int)(height*scale));
							}
						}
					}					
				}
				paintChartSelection(g);
			}
			paintSelection(g, viewMode, pageIndex);
		} else {
			// too small to paint
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
			((Graphics2D) g).setStroke(origStroke);
			if (clipChanged) {
				g.setClip(oldClip);
			}
			return;
		}

		// 恢复图形环境
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAntialiasing);
		((Graphics2D) g).setStroke(origStroke);
		restoreFlags();

		if (clipChanged) {
			g.setClip(oldClip);
		}

	}

    /**
     * 绘制选中的chart
     * @param g Graphics
     * @param viewMode int
     * @param pageIndex boolean
     */
    private void paintSelection(Graphics g, int viewMode, boolean pageIndex) {
    	ChartControl tool = null;
    	// autoLayoutY makes the object-group binding run once. It is cleared after a successful
    	// bind. An empty or missing group returns early and leaves it set, so binding is retried
    	// on the next paint.
    	if(autoLayoutY){
    		// In linked-preview or compact mode the objects come from linkedPanel's document, not
    		// this one, and the edit controller's source is switched to that panel.
    		if((linkedPreview|| compact) && linkedPanel != null){
	    		tool = linkedPanel;
				DoorData data = tool.document;
				
				ObjectGroup evtMgr = CommonKit.getObjectGroup(data,
						tool.chartIndex);
				if(evtMgr == null || evtMgr != null && evtMgr.getItems() != null && evtMgr.getItems().length == 0){
					if(chartEdit!=null && chartEdit.isAutoScroll()){
						axisModel.deSelectAll();
						chartEdit.setAutoScroll(false);
					}
					return;
				}

				editController.setSourceControl(tool);
				editController.setObjectGroup(evtMgr);
	    	}else{
				tool = this;
				DoorData data = document;

				ObjectGroup evtMgr = CommonKit.getObjectGroup(data,	this.chartIndex);
				if(evtMgr == null || evtMgr != null && evtMgr.getItems() != null && evtMgr.getItems().length == 0){
					if(chartEdit!=null && chartEdit.isAutoScroll()){
						axisModel.deSelectAll();
						chartEdit.setAutoScroll(false);
					}
					return;
				}

				editController.setObjectGroup(evtMgr);
	    	}
    		autoLayoutY = false;
    	}

    	// A pending auto-scroll clears the selection on every child shape of the selected chart,
    	// then on the axis model, and ends the auto-scroll. This happens once per request.
    	if(chartEdit!=null && chartEdit.isAutoScroll()){
    		ISolidObject[] objs = axisModel.getSelectedObjects();
    		if(objs != null && objs !=null && objs.length == 1 && objs[0] != null && objs[0].getObjectType() == 3){
    			if(objs[0].getDataByPointer() instanceof ChartObject){
    				ChartObject chartObj = (ChartObject) objs[0].getDataByPointer();
    				ISolidObject[] arr = CommonKit.getSolidObjects(chartObj.getCurrentShape(), chartObj.getMode());
    				if(arr!=null){
    					for(int i=0,len=arr.length;i<len;i++){
    						if(arr[i]!=null && appContext.getMediatorHub()!=null){
    							arr[i].setSelected((ShapeView) appContext.getMediatorHub().lookup(22, null), false);
    						}
    					}
    				}
    			}
    		}

    		axisModel.deSelectAll();
    		chartEdit.setAutoScroll(false);
    	}
    	
        int p_size_ = 0;
        if (document != null) {
            SpreadsheetView p_node_ = document.getWorkbook().getActiveSheet();
            if (p_node_ != null && p_node_.getObjectLayer() != null) {
                p_size_ = p_node_.getObjectLayer().getSelectionCount(p_node_.getActiveIndex());
                ObjectMediatorHub[] _multi = p_node_.getObjectLayer().getMediatorHubs();
                // When the layer has more than one mediator hub, the selection count is forced to
                // 1 so the objects are always painted.
                if(_multi != null && _multi.length>1){
                    p_size_ = 1;
                }
            }
        }
		if (cellEditor != null && (chartEdit!=null && (!chartEdit.isEditing() || ShapeUtil.isHiddenVisible() || !chartEdit.isActivated() || p_size_>0) || compact) || ObjectRenderUtil.forceRender) {
    		// the objects may require printMode rendering
			cellEditor.setPrinting(pageIndex);
			cellEditor.setViewMode(viewMode);
			// 打印、嵌入绘制或绘图会话时不画句柄
			if (pageIndex || batchMode || compact || appContext.getMediatorHub()==null||appContext.getDrawingSession().isActive()|| chartEdit!=null&&chartEdit.isLocked())
				cellEditor.setHandlesVisible(false);

			ObjectMediatorHub _m = appContext.getMediatorHub();
    		boolean restoreHandles = true;
			// Handles are hidden when there is no mediator hub, or when this control is active but
			// is not the hub's lookup(26) entry. In those cases they are also not turned back on
			// at the end.
			if (_m==null || (active && _m.lookup(26,null)!=this)){
				restoreHandles = false;
				cellEditor.setHandlesVisible(false);
			}
    		boolean aspectLocked=false, drawTextBoxFlag=false;
    		ChartControl chartControl = null;
    		float restorePrintScale = 1, scale;
        	// document.setSelected(true) is always undone in the finally block, even if painting
        	// throws.
        	try{
        		document.setSelected(true);
        		boolean flag = AttrOps.isLinkedPainting();
				if(batchMode){
    				// 设置图表子编辑器对象和画它
    				EditController editController = ChartHelper.getLinkedChartData((ISolidObject) chartEdit.getSolidObject());
    				if (editController!=null) {
            			AttrOps.setLinkedPainting(true);
            			chartControl = (ChartControl) editController.getTool();
    					// A linked control with zero area is first sized from its solid object so
    					// that its bounds can be mapped.
    					if(chartControl.getWidthPixels()*chartControl.getHeightPixels() == 0){
    						if(editController.getSolidObject()!=null){
    							ISolidObject sobj = (ISolidObject) editController.getSolidObject();
        						chartControl.setBounds((int)sobj.getX(), (int)sobj.getY(), (int)sobj.getWidth(), (int)sobj.getHeight());
        						chartControl.pack();
    						}
    					}
    					restorePrintScale = chartControl.getZoomScale();
    					ISolidObject[] sobjs = CommonKit.getSolidObjects(chartControl.document, chartControl.chartIndex);
						ISolidObject sobj;
						SolidContentInterface solidContent;
						if(sobjs != null){
							for(int i=0,len = sobjs.length;i<len;i++){
								sobj = sobjs[i];
								solidContent = sobj.getDataByPointer();
								// Inside the batchMode branch this test is always false, so
								// JalsaLio is not rescaled here. Only barcodes are suspended.
								if(batchMode == false && solidContent != null && solidContent.getContentType() == 7){
									JalsaLioData smac = (JalsaLioData)solidContent;
									scale = smac.getScale();
									// JalsaLio is first divided by the linked control's zoom and
									// then multiplied by the target scale. The restore step below
									// applies the inverse in reverse order.
									smac.rescale(scale, (float)(1.0f/restorePrintScale));
									scale = smac.getScale();
									smac.rescale(scale, (float)printScale);
								}
								if(solidContent != null && solidContent.getContentType() == 24){
									BarcodeData codeData = (BarcodeData)solidContent;
									codeData.setSuspended(true);
								}
							}
							// When prepareObjects reports an aspect lock, the full-size alt
							// rectangles are mapped instead of the content bounds.
							aspectLocked = AttrOps.prepareObjects(sobjs, chartControl);
						}
						
	    				Rectangle rect = chartControl.getAuxHandles().getContentBounds();
	    				if(boundsA == null){
	    					boundsA = new Rectangle();
	    				}
	    				if(aspectLocked){
	    					if(altBoundsA == null){
	    						altBoundsA = new Rectangle();
	    					}
	    					altBoundsA.setBounds(0, 0, chartControl.getWidthPixels(), chartControl.getHeightPixels());
	    				}
	    				int[] linedObjIds = ChartUtil.getLinkedObjectIds(document, chartIndex);
	    				if(linedObjIds != null && linedObjIds.length > 0){
	    					boundsA.setBounds((int) (rect.getX() + chartControl.getAuxHandles().getOffsetX()),
	    							(int) (rect.getY() + chartControl.getAuxHandles().getOffsetY()),
		    					(int) rect.getWidth(), (int) rect.getHeight());
		    				// Content bounds with zero area fall back to the whole control, so the
		    				// mapping never targets an empty rectangle.
		    				if(boundsA.getWidth() * boundsA.getHeight() == 0){
		    					boundsA.setBounds(0, 0, 
		    							chartControl.getWidthPixels(), chartControl.getHeightPixels());
		    				}		    				
	    				}else{
	    					boundsA.setBounds(0, 0, chartControl.getWidthPixels(), chartControl.getHeightPixels());
	    				}

	    				rect = auxHandles.getContentBounds();
	    				if(boundsB == null){
	    					boundsB = new Rectangle();
	    				}
	    				if(aspectLocked){
	    					if(altBoundsB == null){
	    						altBoundsB = new Rectangle();
	    					}
	    					altBoundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
	    				}
	    				if(linedObjIds != null && linedObjIds.length > 0){
	    					boundsB.setBounds((int) (rect.getX() + auxHandles.getOffsetX()),
	    							(int) (rect.getY() + auxHandles.getOffsetY()),
	        					(int) rect.getWidth(), (int) rect.getHeight());
		    				if(boundsB.getWidth() * boundsB.getHeight() == 0){
		    					boundsB.setBounds(0, 0, 
		    							getWidthPixels(), getHeightPixels());
		    				}		    				
	    				}else{
	    					boundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
	    				}
	    				if(aspectLocked){
		    				AttrOps.mapBounds(chartControl, altBoundsA, altBoundsB);
	    				}else{
	    				    AttrOps.mapBounds(chartControl, boundsA, boundsB);
	    				}
	    				
	    				drawTextBoxFlag = true;
    				}
    			}
    			if((linkedPreview|| compact) && linkedPanel != null){
            			AttrOps.setLinkedPainting(true);
    					chartControl = this.linkedPanel;
    					restorePrintScale = chartControl.getZoomScale();
    					ISolidObject[] sobjs = CommonKit.getSolidObjects(linkedPanel.document,
    							linkedPanel.chartIndex);
    					ISolidObject sobj;
    					SolidContentInterface solidContent;
    					if(sobjs != null){
    					    if (batchMode == false) {
    							for(int i=0,len = sobjs.length;i<len;i++){
    								sobj = sobjs[i];
    								solidContent = sobj.getDataByPointer();
    								if(solidContent != null && solidContent.getContentType() == 7){
    									JalsaLioData smac = (JalsaLioData)solidContent;
    									scale = smac.getScale();
    									smac.rescale(scale, (float)(1.0f/restorePrintScale));
            							if(linkedPreview){
            								scale = smac.getScale();
            								smac.rescale(scale, (float)printScale);
            							}else{
            								scale = smac.getScale();
            								// Compact mode scales by 0.78125, and the restore step
            								// scales by 1.28. Their product is 1.0, so the two
            								// cancel out.
            								smac.rescale(scale, (float)0.78125);
            							}
    								}
    							}
    					    }
    						aspectLocked = AttrOps.prepareObjects(sobjs, linkedPanel);
    					}
    	    				Rectangle rect = linkedPanel.getAuxHandles().getContentBounds();
    	    				if(boundsA == null){
    	    					boundsA = new Rectangle();
    	    				}
    	    				if(aspectLocked){
    	    					if(altBoundsA == null){
    	    						altBoundsA = new Rectangle();
    	    					}
    	    					altBoundsA.setBounds(0, 0, linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    	    				}
    	    				int[] linedObjIds = ChartUtil.getLinkedObjectIds(document, chartIndex);
    	    				if(linedObjIds != null && linedObjIds.length > 0){
    	    					boundsA.setBounds((int) (rect.getX() + linkedPanel.getAuxHandles().getOffsetX()),
    	    							(int) (rect.getY() + linkedPanel.getAuxHandles().getOffsetY()),
    		    					(int) rect.getWidth(), (int) rect.getHeight());
    		    				if(boundsA.getWidth() * boundsA.getHeight() == 0){
    		    					boundsA.setBounds(0, 0, 
    		    							linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    		    				}		    				
    	    				}else{
    	    					boundsA.setBounds(0, 0, linkedPanel.getWidthPixels(), linkedPanel.getHeightPixels());
    	    				}

    	    				rect = auxHandles.getContentBounds();
    	    				if(boundsB == null){
    	    					boundsB = new Rectangle();
    	    				}
    	    				if(aspectLocked){
    	    					if(altBoundsB == null){
    	    						altBoundsB = new Rectangle();
    	    					}
    	    					altBoundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
    	    				}
    	    				if(linedObjIds != null && linedObjIds.length > 0){
    	    					boundsB.setBounds((int) (rect.getX() + auxHandles.getOffsetX()),
    	    							(int) (rect.getY() + auxHandles.getOffsetY()),
    	        					(int) rect.getWidth(), (int) rect.getHeight());
    		    				if(boundsB.getWidth() * boundsB.getHeight() == 0){
    		    					boundsB.setBounds(0, 0, 
    		    							getWidthPixels(), getHeightPixels());
    		    				}		    				
    	    				}else{
    	    					boundsB.setBounds(0, 0, getWidthPixels(), getHeightPixels());
    	    				}
    	    				if(aspectLocked){
    		    				AttrOps.mapBounds(chartControl, altBoundsA, altBoundsB);
    	    				}else{
    	    				    AttrOps.mapBounds(chartControl, boundsA, boundsB);
    	    				}
    	    				
    	    				drawTextBoxFlag = true;
    	    	}
           	if(pageIndex){
    		cellEditor.setPrintMode(true);
			}else{
				cellEditor.setPrintMode(false);                 
			}
    		if (batchMode) {
    			cellEditor.setEmbedded(true);
    		}
			cellEditor.paintComponent(g);
	    	cellEditor.setEmbedded(false);
    		// Every temporary change is undone in reverse here: JalsaLio scale, barcode
    		// suspension, the bounds mapping from B back to A, and the linked-painting flag.
    		if(drawTextBoxFlag){
    			// 恢复被临时缩放的对象和区域
    			ISolidObject sobj;
    			SolidContentInterface solidContent;
    			ISolidObject[] sobjs = CommonKit.getSolidObjects(chartControl.document, chartControl.chartIndex);
				if(sobjs != null){
    			
					for(int i=0,len = sobjs.length;i<len;i++){
						sobj = sobjs[i];
						solidContent = sobj.getDataByPointer();
					    if (batchMode == false) {
    						if(solidContent != null && solidContent.getContentType() == 7){
    							JalsaLioData smac = (JalsaLioData)solidContent;
    							scale = smac.getScale();
    							// The restore multiplies by the saved zoom and then divides by
    							// printScale, or by the compact factor, which is the inverse of
    							// the forward step.
    							smac.rescale(scale, (float)restorePrintScale);
    							if(compact){
    								scale = smac.getScale();
                                    smac.rescale(scale, (float)1.28);
    							}else{
    								scale = smac.getScale();
    								smac.rescale(scale, (float)(1.0f/printScale));
    							}
    						}
					    }
						if(solidContent != null && solidContent.getContentType() == 24){
							BarcodeData codeData = (BarcodeData)solidContent;
							codeData.setSuspended(false);
						}
					}
				}
    			if(aspectLocked){
    				AttrOps.mapBounds(chartControl, altBoundsB, altBoundsA);
    			}else{
    			    AttrOps.mapBounds(chartControl, boundsB, boundsA);
    			}
                AttrOps.setLinkedPainting(flag);
    		}

        	}finally{
    			document.setSelected(false);
    		}
			// Printing, view mode and handle visibility are reset after every paint, so the next
			// ordinary screen paint starts from defaults.
			cellEditor.setPrinting(false);
			cellEditor.setViewMode(0);
    		if (restoreHandles){
    			cellEditor.setHandlesVisible(true);
    		}
		}
    }
}
