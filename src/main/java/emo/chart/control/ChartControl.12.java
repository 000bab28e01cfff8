package emo.chart.control;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import game.commonkit.JalsaLioUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppPaths;
import emo.system.AppContext2;
import emo.chart.dialog.wizard.ChartWizard;

import app.doc.util.TextEditor;
import app.text.editor.Utilities;
import app.text.model.TextBuffer;
import emo.chart.control.ChartAccess;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import app.chart.style.ColorPalette;
import app.edit.state.EditContext;
import app.dalsavia.exchange.Edits;
import app.shape.edit.EditableShape;
import doc.edit.ShapeEditor;
import app.shape.jalsalio.JalsaLioData;
import app.ui.chart.ChartFrame;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {

    private boolean locked;
	public DoorData document;	
	private AuxHandleSet auxHandles;	
	private boolean changed;
	private boolean overlapped;
	public int chartIndex;
    private BufferedImage offscreenImage;
    private boolean cacheEnabled = true;	
	private int editMode = -1;	
	private int changeCount;
	private ChartAccess  chartData2;

    private JalsaLioData headerRange;
    private JalsaLioData footerRange;

    private ChartTitle axisElement;
    private ChartTitle graphicHandler;
    private ChartTitle axisPart;
    private ChartTitle axisLayer;
    private ChartTitle bottomHandle;

    private float scaleX = 1;
    private float scaleY = 1;
    private float lastZoomX = 1;
    
    private boolean handleActive;
    
    private int editorPage;
    
    private Rectangle clipRect;
    
	private int activeIndex = -1;
    
	private int editIndex = -1;

	@Override
	public void exportToFile(File file) {
		// A null file is a no-op. Only a solid object that reports a chart type is exported.
		if(file==null) return;
		if(chartEdit!=null && chartEdit.getSolidObject() instanceof ISolidObject){
    		if(((ISolidObject)chartEdit.getSolidObject()).isChartType())
    			Edits.exportObjects(appContext,file, new ISolidObject[]{(ISolidObject)chartEdit.getSolidObject()},null,null);
    	}    	
	}	
	public int getEditorPage() {
		return editorPage;
	}
	
	@Override
	public void onStateChanged(int countPage) {		
		
	}	
	
	public boolean isVisibleFlag(){
		return changed;
	}
	
	@Override
	public void setScale(float scale) {
		// The offscreen cache is re-enabled only when the new zoom differs from the last
		// horizontal zoom. Setting the same value again leaves it untouched.
		if(scale!=lastZoomX)
			cacheEnabled = true;
    	this.scaleX = scale;
    	if(cellEditor!=null){
    		cellEditor.setCanvasScaleX(scale);    		
    	}
    	// Recording the applied zoom lets the next call detect whether it really changed.
    	lastZoomX = scaleX;
    }
    
	@Override
    public void setRotationAngle(float scale) {
    	this.scaleY = scale;
    	if(cellEditor!=null){
    		cellEditor.setCanvasScaleY(scale);   
    	}
    }
	@Override
    public float getScale() {
    	return scaleX;
    }
	@Override
    public float getRotationAngle() {
    	return scaleY;
    }
	
	
	public void setEditorPage(int countPage) {
		editorPage = countPage;
	}	
	
	@Override
	public int getStyleFlags() {
		return CommonKit.getIntProp(document, chartIndex, 0x30000, 0x3A, 0xFFFFFF7B);
	}
	
	@Override
	public void setStyleFlags(int childStatesFlags) {
		CommonKit.setIntProp(document, chartIndex, 0x30000, 0x3A, 0xFFFFFF7B, childStatesFlags);
		// Flushing after each write makes the new flags take effect at once. The alternate setter
		// does the same.
		flush();
	}
	
	@Override
	public int getStyleFlagsAlt() {
		return CommonKit.getIntProp(document, chartIndex, 0x30000, 0x3A, 0xFFFFFDEB);
	}
	
	@Override
	public void setStyleFlagsAlt(int childStatesFlags) {
		CommonKit.setIntProp(document, chartIndex, 0x30000, 0x3A, 0xFFFFFDEB, childStatesFlags);
		flush();
	}
	
	
	
	public Rectangle getDirtyRect() {
		if(clipRect==null) {
			clipRect = new Rectangle();
		}
		return clipRect;
	}
	
	public boolean isPartFlagSet(int index) {
		// True only when exactly one of flag bits 0x7 and 0x8 is set in the part's property. If
		// both or neither are set, the XOR gives false.
		return CommonKit.testFlagBit(CommonKit.getIntPropAt(document, chartIndex, 0x20000, index, 0x1D, 0xFFFFFF74), 0x7) ^
			   CommonKit.testFlagBit(CommonKit.getIntPropAt(document, chartIndex, 0x20000, index, 0x1D, 0xFFFFFF74), 0x8);
	}
    
    public void setSelectedIndex(int ss) {
		activeIndex = ss;
	}
    
    private ISolidObject solidObject;
    public void setSolidObject(ISolidObject object) {
        solidObject = object;
    }
    
    
	@Override
	public void drawAt(DoorData document, int chartIndex) {		
		this.document = document;
	    this.chartIndex = chartIndex;	
		if(headerRange != null){
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getData().getAttrTable());
		}
		if(footerRange != null){
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getData().getAttrTable());
		}
	}
	
	private TextBuffer textBuffer;
	
	public TextBuffer getTextBuffer(){
		if(textBuffer==null){
			textBuffer = new TextBuffer();
			// The buffer is created once, holding a single character, so callers never receive an
			// empty buffer.
			textBuffer.setChars(new char[]{'a'});
		}
		return textBuffer;
	}
	
	public void disposeRenderers() {
		if(headerRange != null){
			headerRange.dispose();
			headerRange = null;			
		}
		if(footerRange != null){
			footerRange.dispose();
			footerRange = null;
		}
		
		// auxHandles must be non-null here. Every handle is detached, and the header and footer
		// renderers have already been disposed and cleared.
		ArrayList list = auxHandles.getHandles();
		if(list!=null) {
			int count = list.size();
			for(int i=0; i<count; i++){
				ChartHandle btn = (ChartHandle)list.get(i);
				btn.detachHandle();
			}
			return;
		}		
	}
	
	public JalsaLioData getRendererA() {
		// && binds tighter than ||. The renderer is rebuilt when it is null, or when it has no
		// data root while its owner has a sheet model and its document body has no root.
		if(headerRange==null || headerRange.getDataRoot()==null && headerRange.getOwnerDocument().getSheetModel()!=null && headerRange.getDocumentBody()!=null && headerRange.getDocumentBody().getBodyRoot()==null){
			headerRange = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getData().getAttrTable());
		}		
		// A cached renderer from an earlier document is re-bound, together with that document's
		// attribute table, before it is returned.
		if(headerRange.getOwnerDocument()!=document){
			headerRange.setDocument(document);
			headerRange.setAttrTable(document.getData().getAttrTable());
		}
		return headerRange;
	}
	
    public JalsaLioData attachRendererA(JalsaLioData render) {		
		// A supplied renderer bound to another document is re-bound here. A null one is replaced
		// by a fresh renderer, so the result is never null on these paths.
		if(render!=null && render.getOwnerDocument()!=document){
			render.setDocument(document);
			render.setAttrTable(document.getData().getAttrTable());
		}else if(render==null){
			render = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			render.setDocument(document);
			render.setAttrTable(document.getData().getAttrTable());
		}
		return render;		
	}
    
    public JalsaLioData checkRenderer(JalsaLioData render) {
		render.getOwnerDocument();
		return render;
	}
	
	public JalsaLioData getRendererB() {
		// The footer renderer is created on first use. Unlike the header, it is not rebuilt when
		// its data root is missing.
		if(footerRange==null){
			footerRange = (JalsaLioData)JalsaLioUtil.getRenderer("g.a9.c.ah", document, 19, true);
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getData().getAttrTable());
		}
		if(footerRange.getOwnerDocument()!=document){
			footerRange.setDocument(document);
			footerRange.setAttrTable(document.getData().getAttrTable());
		}
		return footerRange;
	}
	
	public void setEditIndex(int editIndex) {
		this.editIndex = editIndex;
	}
	
	public int getEditIndex() {
		return editIndex;
	}
	
	
	public BufferedImage getCachedImage() {
		return offscreenImage;
	}
	
	public boolean isStateOpen() {
		// editMode starts at -1, so this is false until the mode is set to 0 or 1.
		if(editMode==0||editMode==1)
			return true;
		return false;
	}
	
	public boolean isDocFlagSet() {
		return CommonKit.testFlagBit(CommonKit.getFlagProp(document, chartIndex, 0x30000, 0xFFFFFF3B), 0x8);		
	}
	
	private AppContext2 appContext;
	
	public void setEventSource(AppContext2 ac) {
		appContext = ac;
	}
	
	private ChartObject chartEdit;	
	
	private EditContext editContext;
	
	public void setEditContext(EditContext context) {
		editContext = context;
	}
	public EditContext getEditContext() {
		return editContext;
	}
	
	private JComponent dragTargetComponent;
	public void setEditorComponent(JComponent comp) {
		dragTargetComponent = comp;
	}
	public JComponent  getEditorComponent() {
		return dragTargetComponent;
	}

	private app.chart.mouse.ChartCanvas cellEditor;
	private app.chart.mouse.ChartMediator axisModel;
	private app.chart.mouse.ChartEditController chartDataRange;
	public void initView() {
		// An existing controller is kept. The mediator and canvas are rebuilt around it on every
		// call, and the canvas is sized to the current component bounds.
		if(chartDataRange==null)
			chartDataRange = new app.chart.mouse.ChartEditController(this);
		axisModel = new app.chart.mouse.ChartMediator(appContext, chartDataRange);
		cellEditor = new app.chart.mouse.ChartCanvas(axisModel);
		cellEditor.setBounds(0, 0, getWidth(), getHeight());
		add(cellEditor);
	}
	
	
	

	@Override
	public ShapeModel getModel() {
		return chartDataRange;
	}
	
	
	public app.chart.mouse.ChartEditController getShapeModel() {
		if(chartDataRange==null)
			chartDataRange = new app.chart.mouse.ChartEditController(this);
		return chartDataRange;
	}
	public void setShapeModel(app.chart.mouse.ChartEditController shapeEdit) {
		chartDataRange = shapeEdit;
	}
	public app.chart.mouse.ChartCanvas getChartView() {
		return cellEditor;
	}
	
	
	@Override
	public IShapeMediator getMediator() {
		return axisModel;
	}
	public void setViews(app.chart.mouse.ChartCanvas cellEditor, app.chart.mouse.ChartMediator editModel, app.chart.mouse.ChartEditController shapeEdit){
		this.cellEditor = cellEditor;
		this.axisModel = editModel;
		this.chartDataRange = shapeEdit;
	}
	
	
	@Override
	public boolean requestFocusInWindow_T() {
		ISolidObject[]  objects = axisModel.getSelectedObjects();
		// Focus goes to the canvas when shapes are selected or it is editing. Otherwise it goes to
		// the text editor when ready, and finally to this component.
		if((objects!=null && objects.length>0) || cellEditor.isEditing()){
			return cellEditor.requestFocusInWindow();
		}else if(isReady()){
			TextEditor ed = getTextEditor();
			if(ed!=null){
				ed.requestEditFocus();
				return true;
			}
		}
		return super.requestFocusInWindow();
	}
	
	
	
	public void clearSelection2(){
		ISolidObject[]  objects = axisModel.getSelectedObjects();
		if(objects!=null){
			// Editing stops before any selection is cleared.
			cellEditor.stopEdit();
			for(int i=0;i<objects.length; i++ ){
				// Deselection needs an active view. Without one, objects stay selected, but group
				// handling below still runs.
				if(appContext.getActiveView()!=null)
					objects[i].setSelected((ShapeView)appContext.getActiveView().getObjectOf(22, null), false);
				// a group object carries its own chart view whose selection is cleared too
				if(objects[i].getObjectType()==3){
					ChartObject g = (ChartObject)objects[i].getDataByPointer();
					ChartControl gd = g.getChartEditor();
		        	// Groups are handled by the nested editor, which is reset before its editing
		        	// stops. The stroke width -1 is passed as it stands.
		        	gd.setStrokeWidth(-1);
		        	
		        	// Edit stopping is only requested while the nested editor is attached to a
		        	// parent.
		        	if(gd.getParent()!=null)                		
                        g.stopEdit((JComponent)gd.getParent());   
		        	
		        	// Nested selections are cleared only when the nested editor has a model.
		        	if(gd.getModel()!=null){
		        		ISolidObject[]  objects2 = gd.getMediator().getSelectedObjects();
		        		if(objects2!=null){
		        			for(int j=0;j<objects2.length; j++ ){
		        				if(appContext.getActiveView()!=null)
		        					objects2[j].setSelected((ShapeView)appContext.getActiveView().getObjectOf(22, null), false);		        				
		        			}		        			
		        		}
		        	}	    
		    	}
			}
		}
	}
	
	private Rectangle bounds;  
	private boolean floating;
	private ChartControl linkedPanel;
	
	private boolean editingFlag;
	
	public void setParentEditor(ChartControl editor) {
		this.linkedPanel = editor;
	}
	
	public void setFloating(boolean flag){
		this.floating=flag;
	}
	public boolean isFloating(){
		return floating;
	}
	public void setBounds2(Rectangle r) {
		bounds = r;
	}
	public Rectangle getBounds2(){
		return bounds;
	}
	
	public void setLocked(boolean flag){
		this.locked=flag;
	}
	
	public boolean isLocked(){
		return locked;
	}
	
	public boolean isStateNine() {
		// True only when getOriginX returns exactly 9.
		if(getOriginX()==9)
			return true;
		return false;
	}
	public void setEditingFlag(boolean flag){
		this.editingFlag=flag;
	}
	
	
	public boolean isOverlapped(){
		return overlapped;
	}
	
	private boolean marked;
	private boolean arcHighlighted;
	
	public boolean isMarked(){
		return marked;
	}
	
	public void setArcHighlighted(boolean flag){
		this.arcHighlighted=flag;
	}
    private Arc2D arc;
	private Arc2D arcEnd;
	private boolean arcDragging;	
	public void setArcStart(Arc2D startArc) {
		this.arc = startArc;
	}
	
	
	@Override
	public String getTemplatesPath() {
		// The templates folder sits directly under application path 7.
		return new StringBuilder().append(AppPaths.getPath(7)).append(File.separator)
			.append("Templates").toString();
	}
	
	public Arc2D getArcStart() {
		return arc;
	}
	
	public int getPartValue(boolean isRow) {
		return CommonKit.getOptionValue(document, chartIndex, 0x30000, isRow?0x4028:0x4029);
	}
	public void setPartValue(boolean b, int movedSlice) {
		// After the option is stored, flag 0x402A is cleared on every point of each matching
		// series. This keeps per-point values from overriding the new setting.
		CommonKit.setOptionValue(document, chartIndex, 0x30000, b?0x4028:0x4029, movedSlice);
		int[] indexes = ChartUtil.findSeriesIndexes(document, chartIndex, b);
		if(indexes!=null){
			for(int i=0; i<indexes.length; i++){
				int[] points = ChartUtil.getSeriesIndexes(document, chartIndex, indexes[i]);
				if(points!=null){					
					for(int p=0; p<points.length; p++){
						ChartUtil.setSeriesFlag(document, chartIndex, 0x50000, points[p], -1, 0x402A, false);
					}
				}
			}
		}
	}
	
	
	public int getCellValue(int row, boolean b) {
		int value = CommonKit.getCellOption(document, chartIndex, 0x50000, row, 0x402A);
		return value;
	}
	public void setCellValue(int row, boolean b, int movedSlice) {
		CommonKit.setCellOption(document, chartIndex, 0x50000, row, 0x402A, movedSlice);		
	}
	
	
	
	
	public void setArcEnd(Arc2D endArc) {
		this.arcEnd = endArc;		
	}
	
	public Arc2D getArcEnd() {
		return arcEnd;
	}
	public void setArcDragging(boolean b) {
		arcDragging = b;
	}
	public boolean isArcDragging() {
		return arcDragging;
	}
	
    private int pageOffset;	
	public void setPageOffset(int offset) {
		pageOffset = offset;
	}	
	public int getPageOffset() {
		return pageOffset;
	}
	
	private boolean autoSize;
	
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}
	
	private int heightUnits;
	
	private int widthUnits;
	
	public void setWidthUnits(int layoutOffsetX1) {
		this.widthUnits = layoutOffsetX1;
	}
	
	
	public int getWidthPixels() {
		// This is the unscaled width after the margin inset. With the inset flag clear, it equals
		// the stored width units.
		return widthUnits-getMarginOffset();
	}
	
	public void setHeightUnits(int layoutOffsetY1) {
		this.heightUnits = layoutOffsetY1;
	}
	public int getHeightPixels() {
		return heightUnits-getMarginOffset();
	}
	@Override
	public int getScaledWidth() {
		return scaleWidth(scaleX);
	}
	
	public int scaleWidth(float zoom) {
		// The margin inset is removed before scaling and the result is truncated. For example, 200
		// width units with the 3-unit inset at zoom 1.5 gives (int)(197 * 1.5) = 295.
		return (int)((widthUnits-getMarginOffset())*zoom);	
	}
	@Override
	public int getScaledHeight() {
		// Height scales by scaleY, which is set through setRotationAngle and not through setScale.
		return scaleHeight(scaleY);
	}
	public int scaleHeight(float zoom) {
		return (int)((heightUnits-getMarginOffset())*zoom);		
	}
	
	// a 3-unit inset applies while bit 1 of the chart's flag property is set
	private int getMarginOffset() {
		if(CommonKit.testFlagBit(CommonKit.getFlagProp(document, chartIndex, 0x30000, 0xFFFFFF39), 0x1))
			return 3;
		return 0;		
	}
	
	
	private int pageCount;
	
    public void setRowIndex(int index) {
		pageCount = index;
	}
    
	private boolean editing2;
	
	public void setEditing2(boolean flag){
		this.editing2=flag;
	}
	
	public boolean isEditing2(){
		return editing2;
	}
    
	
	public void stopAllEdits() {
		 if(auxHandles!=null) {
			// handleActive is cleared only if at least one renderer was interactive. The drawing
			// service is deactivated and the change count is reset regardless.
			for(AbstractCellRenderer btn : (ArrayList<AbstractCellRenderer>)auxHandles.getRenderers()){
				if(btn!=null && btn.isInteractive()){
					btn.setInteractive(false);
					handleActive = false;				
				}
			}
		 }	
		 Utilities.getDrawingService().setActive(false);
		 changeCount = 0;
	}	

	private int[][] cellFlags;
	
	private boolean initialLayout;
	
	private boolean activeFlag;
	
	private ChartCommandHandler commandHandler;
    
    private ColorPalette background;
    private int[] colorIndexes;
	public void setChartPart(ColorPalette part, int[] ids) {
		background = part;
		colorIndexes = ids;
	}
	
	public ColorPalette getChartPart() {
		return background;
	}
	
	public int[] getColorIndexes() {
		return colorIndexes;
	}
	

	@Override
	public String getTopLeftCell() {
		// chartEdit must be non-null. Every failed lookup along the chain yields an empty string
		// rather than null.
		ISolidObject tempShape2 = (ISolidObject)chartEdit.getSolidObject();
		if(tempShape2!=null){
			IBaseShape shape2 = tempShape2.getShapeByPointer();
			if(shape2!=null){
				Document2 doc = document.getData().getWorkbook().getSheets().getBook(shape2.getBookName());
		        if(doc!=null){
		        	SheetModel2 sheet = doc.getSheetSet().getSheetById(shape2.getSheetID());
		        	if(sheet!=null){
		        		// The second bounds entry is passed before the first, and the text names a
		        		// single 1x1 cell at the object's top-left point.
		        		float[] rect = SheetUtils.computeObjectBounds(sheet, tempShape2.getX(), tempShape2.getY(), tempShape2, true);		
		        		return SheetUtils.getRangeText((int)rect[1], (int)rect[0], 1, 1); 
		        	}
		        }
			}			
		}
		return "";
	}

	@Override
	public String getBottomRightCell() {
		ISolidObject tempShape2 = (ISolidObject)chartEdit.getSolidObject();
		if(tempShape2!=null){
			IBaseShape shape2 = tempShape2.getShapeByPointer();
			if(shape2!=null){
				Document2 doc = document.getData().getWorkbook().getSheets().getBook(shape2.getBookName());
		        if(doc!=null){
		        	SheetModel2 sheet = doc.getSheetSet().getSheetById(shape2.getSheetID());
		        	if(sheet!=null){
		        		// This is the same lookup from the object's far corner. The final flag is
		        		// false here, where the top-left lookup passes true.
		        		float[] rect = SheetUtils.computeObjectBounds(sheet, tempShape2.getX2(), tempShape2.getY2(), tempShape2, false);		
		        		return SheetUtils.getRangeText((int)rect[1], (int)rect[0], 1, 1); 
		        	}
		        }
			}			
		}
		return "";
	}

	@Override
	public AppContext2 getAppContext() {
		return appContext;
	}

	@Override
	public EditableShape getEditableShape() {
		return getChartObject();
	}

	@Override
	public void setChartIndex(int chartIndex) {
		this.chartIndex = chartIndex;
	}

	@Override
	public int getChartIndex() {
		return chartIndex;
	}

	@Override
	public DoorData getDocument() {
		return document;
	}

	@Override
	public void setParentMediator(IShapeMediator mediator) {
		// The mediator must exist, via initView or setViews, before this and getParentMediator are
		// called.
		axisModel.setParentMediator(mediator);
	}

	@Override
	public IShapeMediator getParentMediator() {
		return axisModel.getParentMediator();
	}

	@Override
	public AttrTable getAttrTable() {
		return document.getData().getAttrTable();
	}

	@Override
	public void openFormatDialog(boolean flag) {
		ChartDialogs.showFormatDialog(getAppContext(), this, flag);
	}

	@Override
	public void applyFillColor(AppContext2 context, int type, Color color) {
		ChartActions.applyFillColor(context, type, color);
	}

	@Override
	public void applyFont(String name, float size, boolean flag, int style, Color color, int type) {
		ChartActions.applyFont(this, name, size, flag, style, color, type);
	}

	@Override
	public void resetFont() {
		ChartActions.resetFont(this);
	}

	@Override
	public boolean isFirstAxisShown() {
		// Axis 0 and axis 1 are read from the handle set, so both must exist there.
		return getAuxHandleSet().getAxis(0).isShown();
	}

	@Override
	public boolean isSecondAxisShown() {
		return getAuxHandleSet().getAxis(1).isShown();
	}

	@Override
	public String getTipText(MouseEvent event, String text) {
		return ChartActions.getTipText(event, this, text);
	}

	@Override
	public void showWizard(AppContext2 context) {
		ChartWizard.open(context, this);
	}

	@Override
	public boolean applySelection(int[] ids, int from, int to) {
		return ChartActions.applySelection(this, ids, from, to);
	}

	@Override
	public void showOptionsDialog(AppContext2 context) {
		ChartDialogs.showOptionsDialog(context, this);
	}

	@Override
	public int[] getSelectedSeries() {
		return ChartUtil.getSelectedSeries(document, chartIndex);
	}

	@Override
	public int getActiveSeries() {
		return ChartUtil.getActiveSeries(document, chartIndex);
	}

	@Override
	public void setActiveSeries(int series) {
		ChartUtil.setActiveSeries(document, chartIndex, series);
	}

	public boolean isSingleSeries() {
		// True only when exactly one series is selected. A null or empty selection gives false.
		int[] ids = ChartUtil.getSelectedSeries(document, chartIndex);
		if(ids!=null && ids.length==1)
			return true;
		return false;
	}

	public int[] locateCell(int x, int y) {
		// Only the first renderer is hit-tested. Its cell position is shifted by the handle set's
		// offsets before being returned.
		if(auxHandles.getRenderers().size()==0)
			return null;
		int[] pos = ((AbstractCellRenderer)auxHandles.getRenderers().get(0)).locateCell(x, y);
		if(pos!=null){
			pos[0] += auxHandles.getOffsetX();
			pos[1] += auxHandles.getOffsetY();
		}
		return pos;
	}

	@Override
	public void applyLineColor(AppContext2 context, int type, Color color) {
		ChartActions.applyLineColor(context, type, color);
	}

	@Override
	public void performCommand(int command, boolean flag, int value) {
		// Commands are ignored without a handler, and unknown codes fall through to a no-op.
		if(commandHandler==null)
			return;
		switch(command){
			case 0:
				commandHandler.setCurrentSeries(value);
				break;
			case 1:
				commandHandler.selectNextSeries();
				break;
			case 2:
				commandHandler.setCurrentPoint(value);
				break;
			case 3:
				// Clearing the selection is followed by an explicit repaint so the change shows
				// immediately.
				commandHandler.clearSelection();
				commandHandler.repaintChart();
				break;
			case 4:
				commandHandler.setModified(true);
				break;
			case 5:
				commandHandler.setEditable(flag);
				break;
			case 6:
				commandHandler.execute(9, null);
				break;
			case 7:
				commandHandler.setLocked(flag);
				break;
			default:
				break;
		}
	}

	public void createAxisHandles() {
		int[] types = ChartUtil.getAxisTypes(document, chartIndex);
		if(types!=null){
			for(int i=0; i<types.length; i++){
				// Each title kind is created at most once. Repeated or later calls never replace
				// an existing one, and type codes other than 0, 1, 2, 4 and 9 are skipped.
				if(types[i]==0 && axisElement==null){
					axisElement = new ChartTitle(this);
					axisElement.setTitleType(0);
				}else if(types[i]==1 && graphicHandler==null){
					graphicHandler = new ChartTitle(this);
					graphicHandler.setTitleType(1);
				}else if(types[i]==2 && axisPart==null){
					axisPart = new ChartTitle(this);
					axisPart.setTitleType(2);
				}else if(types[i]==4 && bottomHandle==null){
					bottomHandle = new ChartTitle(this);
					bottomHandle.setTitleType(4);
				}else if(types[i]==9 && axisLayer==null){
					axisLayer = new ChartTitle(this);
					axisLayer.setTitleType(9);
				}
			}
		}
	}

}
