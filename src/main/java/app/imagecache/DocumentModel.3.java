package app.imagecache;

import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;

import app.chart.style.ColorPalette;
import app.chart.style.PlaySettings;
import app.doors.model.ClipUtils;
import app.imagecache.event.ShapeChangeListener;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.select.model.Selectable;
import app.command2.UndoManager2;
import app.sheet.edit5.PlaceholderRenderer;
import app.headerfooter.SlideLayoutPanel;
import app.shape.draw.ArrayUtils2;
import app.view.layout.ShapeRenderer;
import app.view.layout.SheetContext;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;

import java.awt.Color;
import java.util.ArrayList;
import javax.swing.event.EventListenerList;

/**
 * Page and view parameters are held in plain fields. Document-level settings live in the
 * attributes array under numeric keys. Each attribute setter must assign DoorsUtil's result back
 * to attributes. Transient fields are excluded from Java serialization.
 */
public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {

	/**
	 * Page size in internal units. Callers read it through getColumnIndex and getRowCount, which
	 * clamp it.
	 */
	protected int pageWidth = 960000;
	protected int pageHeight = 540000;
	
    /******************************************通用页面参数start *****************************************/
	
	private int editDepth = 0;
	private float zoomScale = 1f;
	private float minZoomRatio = 1f/3;
	private float fitMargin = 1f/6;
	
	private float lineScale = 1f;
	
	private boolean dirtyFlag;
	private int orderValue = 1;
	private int depthLevel;
	
	private int firstVisibleIndex;
	private int refreshInterval;
	private int levelCount;
	private int flushCounter;
	private int gridStep;
	private int groupCount;
	private int counter;
	private boolean autoRefresh;
	private boolean readOnlyFlag;
	
	/**
	 * Reported by getWidth. getDefaultSizeWithMargin adds 10, so 200 becomes 210.
	 */
	private int capacity = 200;
	
	/**
	 * -1 means no single active index, which getSelectedIndexes treats as no selection.
	 */
	private int activeIndex = -1;
	private int activeIndex2 = 0;
	
    private int[] objectIds;
    
    
	protected transient EventListenerList listeners;
	private transient DoorData document;
	
	private transient PlaceholderRenderer shapeRenderer;
	private transient emo.commonkit.image.ImageHolder imageCache;

	private transient int[] boundIds;
	
	private transient boolean hasChanges;
	
	private transient int[] colKeys;
	
	private transient int activeSubIndex = 0;
	
	private transient int[] groupIds;
	private transient int[] colRefs;

	/**
	 * 设置幻灯片在演示中的实际位置并发出事件
	 * @param index 幻灯片在演示中的位置
	 */
	public void applyLevel4(int index) {
		setLevel4(index);
		setActionSink(new SlideEvent(this, 124));
	}

	/**
	 * 设置幻灯片在编辑中的实际位置并发出事件
	 * @param index 幻灯片在编辑中的位置
	 */
	public void applyIndexValue(int index) {
		setIndexValue(index);
		setActionSink(new SlideEvent(this, 126));
	}
	
	/** 分发对象事件，并同步子图表编辑器与修改状态 */
	@Override
	public void setActionSink(SlideEvent event) {
		Object[] list = listeners.getListenerList();
		// EventListenerList stores class/listener pairs in one flat array, so the loop steps by
		// two. Walking backwards notifies the most recently added listener first.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == AnimationPaneListener.class)
				((AnimationPaneListener) list[i + 1]).handleEvent(event);
		}
		AppContext2 appContext = getAppContext();
		int type = event.getType();
		// Type 119 only refreshes the clips of the selected slides and skips the retained-image
		// flush that the other chart branches do.
		if (type == 119) {
			PresentationSlide[] editingShapes = getSelectedShapes();
			if (editingShapes != null) {
				for (int i = 0; i < editingShapes.length; i++) {
					ClipUtils.update(editingShapes[i]);
				}
			}
		} else if (type != 104 && type != 103 && type != 106 && type != 206) {
			if (type != 108 && type != 109 && type != 110 && type != 111) {
				if (type == 105) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					boolean visible = false;
					if (selectedChart != null && selectedChart.getParent() != null) {
						int selectedTabIndex = selectedChart.getParent().getIndex();
						PresentationSlide slide = getCurrentSlide();
						int resideIndex = slide == null ? -1 : slide.getIndex();
						// The sub-chart editor stays visible only when the chart's parent index
						// equals the current slide's index. With no current slide the index is -1,
						// so the editor is hidden.
						visible = selectedTabIndex == resideIndex ? true : false;
					}
					ChartUtils.setSubChartEditorVisible(appContext, visible);
					ImageCache.getInstance().flushRetained();
				} else if (type == 124 && getEditorPanel() != null) {
					// refreshAll runs while undo flag 1 is raised. The flag must be cleared again
					// afterwards so later edits are handled normally.
					UndoManager2 um = getEditorPanel().getUndoManager();
					um.setFlag(1, true);
					refreshAll();
					um.setFlag(1, false);
				}
			} else {
				// Types 108 to 111 always end with the retained-image flush below, including 111,
				// which has no branch of its own.
				if (type == 109) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
						int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:把子图表移到前面
						SheetModel sheet = getCurrentSheet();
						int currentIndex1 = sheet == null? -1 : sheet.getIndex();
						if(index!=currentIndex1)
							ChartUtils.bringChartEditorToFront(appContext);
					}
				}
				if (type == 108) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					if (selectedChart != null && selectedChart.getParent() != null) {//判断当前有子图表编辑
						int selectedTabIndex = selectedChart.getParent().getIndex();//判断图表与当前表不同:关闭图表
						SheetModel sheet = getCurrentSheet();
						int resideIndex = sheet==null ? -1:sheet.getIndex();
						if (selectedTabIndex != resideIndex) {
							ChartUtils.setSubChartEditorVisible(appContext, false);
						}
					}
				} else if (type == 110) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					boolean visible = false;
					if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
						int index = selectedChart.getParent().getIndex();
						SheetModel sheet = getCurrentSheet();
						int currentIndex = sheet==null ? -1 : sheet.getIndex();
						visible = index == currentIndex? true : false;
					}
					ChartUtils.setSubChartEditorVisible(appContext, visible);
				}
				// Flushing happens after the editor visibility is decided, so the next paint
				// reflects the new state.
				ImageCache.getInstance().flushRetained();
			}
		} else {
			if (type == 104) {
				ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
				if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
					int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:把子图表移到前面
					SheetModel sheet = getCurrentSheet();
					int currentIndex1 = sheet == null? -1 : sheet.getIndex();
					if(index!=currentIndex1)
						ChartUtils.bringChartEditorToFront(appContext);
				}
			} else if (type == 103) {
				ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
				if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
					int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:关闭图表
					SheetModel sheet = getCurrentSheet();
					int currentIndex1 = sheet==null?-1:sheet.getIndex();
					if(index!=currentIndex1) {
						ChartUtils.setSubChartEditorVisible(appContext, false);
					}
				}
			}
			ImageCache.getInstance().flushRetained();
			// Flag 512 is set only when setting (0, 6, 21) exists and is Boolean true. Every link
			// in the settings chain is checked for null first.
			if ((type == 103 || type == 206) && document != null && document.getSystem() != null
					&& document.getSystem().getController() != null
					&& document.getSystem().getController().getSettings() != null
					&& document.getSystem().getController().getSettings().getValue(0, 6, 21) != null
					&& (Boolean) document.getSystem().getController().getSettings().getValue(0, 6, 21)) {
				getCurrentSheet().getOwner().getEditorPanel().getApp().flags.set(512, true);
			}
		}
		try {
            // No native data-change notice is sent for types 101 and 102, while the app is
            // suppressed, or while the editor panel is running. Any exception here is ignored, so
            // dispatch to listeners still completes.
            if (type != 101 && type != 102
					&& getEditorPanel().getApp() != null
					&& !getEditorPanel().getApp().suppressed
					&& getEditorPanel() != null
					&& !getEditorPanel().isRunning()) {
                    ENativeMethods.notifyDataChange();
                }
			} catch (Exception e) {
			}
		}

    /**
     * 添加选区事件
     */
	@Override
	public void addShapeEvent(AnimationPaneListener listener){
		if (listeners == null)
			listeners = new EventListenerList();
		listeners.add(AnimationPaneListener.class, listener);
	}
    
    /**
     * 多选还是单选,true:多选
     */
    public void setMultiSelect(boolean hasChanges){
    	// The multi-select flag is kept in hasChanges, and setSelectedIndexes reads it.
    	this.hasChanges = hasChanges;
    }
    
    /**
     * 是否为多选
     */
    public boolean isMultiSelect(){
    	return hasChanges;
    }
	/**删除选区事件 */
	@Override
	public void removeShapeEvent(AnimationPaneListener listener){
		if (listeners != null) {
			listeners.remove(AnimationPaneListener.class, listener);
		}
	}

	public emo.commonkit.image.ImageHolder getImageCache(){
		// Created lazily on first request and kept for later calls.
		if (imageCache == null)
			imageCache = new emo.commonkit.image.ImageHolder();
		return imageCache;
	}
	
	@Override
	public void addShapeListener(DropEvent event){
		if (event == null)
			return;
		Object[] list = listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ShapeChangeListener.class)
				((ShapeChangeListener) list[i + 1]).shapeChanged(event);
		}

		try {
			int type = event.getType();
            // Only these five event types cause a native data-change notice. A null event returns
            // before any listener is called.
            if (type == 200
                    || type == 204
                    || type == 205
                    || type == 201
                    || type == 357) {
                if (getEditorPanel().getApp() != null && !getEditorPanel().getApp().suppressed) {
                        ENativeMethods.notifyDataChange();
                }
            }
		} catch (Exception e) {
		}
	}


	@Override
	public int getRowIndex(){
		return editDepth;
	}
	
	public void setLayerIndex(int layerIndex){
		this.editDepth = layerIndex;
	}

	@Override
	public int getColumnIndex(){
	
		// The stored width is left unchanged; only the reported value is clamped to
		// 72000..4031433. After setPageWidth(50000) this returns 72000 while pageWidth stays
		// 50000.
		if ( pageWidth < 72000)
			return 72000;
		else if (pageWidth > 4031433)
			return 4031433;
		return pageWidth;
	}
	public void setPageWidth(int width) {
		pageWidth = width;
	}
	
	@Override
	public int getRowCount(){
		// The height is clamped to the same 72000..4031433 range as the width.
		if ( pageHeight < 72000)
			return 72000;
		else if (pageHeight > 4031433)
			return 4031433;
		return pageHeight;
	}
	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public boolean isSnapEnabled(){
		return readOnlyFlag;
	}

	public void setSnapEnabled(boolean isArrowHead){
		this.readOnlyFlag = isArrowHead;
	}

	public int getCounter2() {
		return counter;
	}

	public void setCounter(int textWrapFlag) {
		this.counter = textWrapFlag;
	}

	public float getZoomScale() {
		return zoomScale;
	}

	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

	public int getTickCount() {
		return gridStep;
	}

	public void setTickCount(int levelCount) {
		this.gridStep = levelCount;
	}
	
	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int viewLevelCount) {
		this.levelCount = viewLevelCount;
		// A level count above 5 also resets the first visible index to 0.
		if (viewLevelCount > 5)
			setSelectedIndex(0);
	}
	
	public int getStartIndex() {
		return refreshInterval;
	}

	public void setStartIndex(int startViewSlideIndex) {
		this.refreshInterval = startViewSlideIndex;
	}
	
	public boolean isShowGrid() {
		return autoRefresh;
	}

	public void setShowGrid(boolean showViewGrid) {
		this.autoRefresh = showViewGrid;
	}

	public int getRowCount2() {
		return flushCounter;
	}

	public void setRowCount(int viewRowCount) {
		this.flushCounter = viewRowCount;
	}
	
	public float getScaleX() {
		return minZoomRatio;
	}

	public void setScaleX(float viewScaleX) {
		this.minZoomRatio = viewScaleX;
	}
	/******************************************通用页面参数end *****************************************/
	/**
	 * @Description 幻灯片在演示中的实际位置
	 */
	@Override
	public int getSelectionIndex(){
		int v = DoorsUtil.getInt(attributes, 16094);
		// An unset or invalid value reads as 1.
		if(!DoorsUtil.isValid(v))
			v = 1;
		return v;
	}
	/**
	 * @Description 设置幻灯片在演示中的实际位置
	 * @param index 幻灯片在演示中的位置
	 */
	public void setLevel4(int index){
		attributes =DoorsUtil.setInt(attributes, 16094, index,  false);
	}
	/**
	 * @Description 幻灯片在编辑中的实际位置
	 */
	@Override
	public int getSelectionCount(){
		int v = DoorsUtil.getInt(attributes, 16627);
		if(!DoorsUtil.isValid(v)){
			v = 0;
		}
		// When SlideLayoutPanel.enabled is false this returns -1 regardless of the stored value.
		// An unset value counts as 0.
		return isEnabledFlag() ? v : -1;
	}
	/**
	 * @Description 设置幻灯片在编辑中的实际位置
	 * @param index 幻灯片在编辑中的位置
	 */
	public void setIndexValue(int index){
		// When the mode is off, -1 is stored and the given index is ignored.
		int v = isEnabledFlag() ? index : -1;
		attributes =DoorsUtil.setInt(attributes, 16627, v,  false);
	}
	/**
	 * @Description 是否开启全文编辑模式
	 */
	public boolean isEnabledFlag(){
		return SlideLayoutPanel.enabled;
	}
	/**
	 * @Description 获取演示的比例大小
	 */
	public float getTransitionRatio(){
		float v = DoorsUtil.getFloat(attributes, 16049);
		// An invalid stored ratio, or one outside 0.1..5.079, falls back to the PlaySettings
		// default.
		if(!(DoorsUtil.isValidFloat(v)) || v < 0.1F || v > 5.079F){
			v = PlaySettings.getDefaultScale();
		}
		return v;
	}
	/**
	 * @Description 设置演示幻灯片的比例大小
	 * @param size 比例大小
	 */
	public void setTransitionRatio(float size){
		attributes = DoorsUtil.setFloat(attributes, 16049, size, false);
	}
	/**
	 * @Description 获取实时播放时自动适应窗口缩放是否选中
	 */
	public boolean isAutoFit(){
		int v = DoorsUtil.getInt(attributes, 16050);
		if(!DoorsUtil.isValid(v)){
			// An unset value uses the PlaySettings default. Any non-zero stored value reads as
			// true.
			return PlaySettings.isDefaultAutoFit();
		}else
			if(v != 0){
				return true;
			}
			else
				return false;
	}
	/**
	 * @Description 设置实时播放时自动适应窗口缩放是否选中
	 * @param isSelected 是否选中
	 */
	public void setAutoFit2(boolean isSelected){
		attributes = DoorsUtil.setInt(attributes, 16050, isSelected?1:0, false);
	}
	/**
	 * @Description 实时播放时是否显示放映控制栏
	 */
	public boolean isShowBorder(){
		int v = DoorsUtil.getInt(attributes, 16051);
		if(!DoorsUtil.isValid(v)){
			// Unset reads as true here, as in isShadow, isOutline and isGlow. isUnderline and
			// isLocked default to false.
			return true;
		}else {
            if (v != 0)
                return true;
            else
                return false;
        }
	}
	/**
	 * @Description 设置实时播放时是否显示放映控制栏
	 * @param isSelected 是否选中
	 */
	public void setShowBorder(boolean isSelected){
		attributes = DoorsUtil.setInt(attributes, 16051, isSelected?1:0, false);
	}
	
	/**
	 * @Description 获取渐变参数
	 */
	public float[] getColorStops(){
		int v = DoorsUtil.getInt(attributes, 32736);
		return (float[])document.getObject(35, v);
	}
	/**
	 * @Description 设置渐变参数
	 */
	public void setColorStops(float[] placement){
        // The first write adds the array to object table 35 and records the returned id under key
        // 32736. Later writes replace that entry in place. The other three gradient arrays follow
        // the same pattern under their own keys.
        int v = DoorsUtil.getInt(attributes, 32736);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setInt(attributes, 32736, dv,  false);
        }else{
            document.setObject(35, v, placement);
        }
	}
	/**
	 * @Description 获取渐变位置参数
	 */
	public float[] getPositions(){
		int v = DoorsUtil.getInt(attributes, 32737);
		return (float[])document.getObject(35, v);
	}
	/**
	 * @Description 设置渐变位置参数
	 */
	public void setPositions(float[] placement){
        int v = DoorsUtil.getInt(attributes, 32737);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setInt(attributes, 32737, dv,  false);
        }else{
            document.setObject(35, v, placement);
        }
	}
	/**
	 * @Description 获取渐变描边宽度参数
	 */
	public float[] getWeights(){
		int v = DoorsUtil.getInt(attributes, 32738);
		return (float[])document.getObject(35, v);
	}
	/**
	 * @Description 设置渐变描边宽度参数
	 */
	public void setWeights(float[] placement){
        int v = DoorsUtil.getInt(attributes, 32738);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setInt(attributes, 32738, dv,  false);
        }else{
            document.setObject(35, v, placement);
        }
	}
	/**
	 * @Description 获取渐变线性角度参数
	 */
	public float[] getAngles(){
		int v = DoorsUtil.getInt(attributes, 32739);
		return (float[])document.getObject(35, v);
	}
	/**
	 * @Description 设置渐变线性角度参数
	 */
	public void setAngles(float[] placement){
        int v = DoorsUtil.getInt(attributes, 32739);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setInt(attributes, 32739, dv,  false);
        }else{
            document.setObject(35, v, placement);
        }
	}
	/**
	 * @Description 获取水印对齐方式
	 */
	public int getAlignment(){
		int v = DoorsUtil.getInt(attributes, 16052);
		// Values outside 1..9 read back as 6.
		if(!DoorsUtil.isValid(v)||v<1||v>9)
			v = 6;
		return v;
	}
	/**
	 * @Description 设置水印对齐方式
	 * @param position 对齐方式
	 */
	public void setAlignment(int position){
		attributes = DoorsUtil.setInt(attributes, 16052, position, false);
	}
	/**
	 * @Description 获取水印延伸方式
	 * @return 0,不延伸；1延伸到脚注；2延伸到批注；
	 */
	public int getDirection(){
		int v = DoorsUtil.getInt(attributes, 16053);
		// Values outside 0..2 read back as 0.
		if(!DoorsUtil.isValid(v)||v<0||v>2)
			v = 0;
		return v;
	}
	/**
	 * @Description 设置水印延伸方式
	 */
	public void setDirection(int direction){
		attributes = DoorsUtil.setInt(attributes, 16053, direction, false);
	}
	/**
	 * @Description 获取水印下划线是否选中
	 */
	public boolean isUnderline(){
		int v = DoorsUtil.getInt(attributes, 16095);
		if(!DoorsUtil.isValid(v)){
			return false;
		}else
			if(v != 0){
				return true;	
			}
			else
				return false;
	}
	/**
	 * @Description 设置水印下划线是否选中
	 * @param isSelected is选中
	 */
	public void setUnderline(boolean isSelected){
		attributes = DoorsUtil.setInt(attributes, 16095, isSelected?1:0, false);
	}
	/**
	 * @Description 获取阴影是否启用?
	 */
	public boolean isShadow(){
		int v = DoorsUtil.getInt(attributes, 16096);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;
	}
	/**
	 * @Description 设置阴影是否启用
	 * @param enable 设置阴影是否启用
	 */
	public void setShadow(boolean enable){
		attributes = DoorsUtil.setInt(attributes, 16096, enable?1:0, false);
	}
	/**
	 * @Description 获取描边是否启用?
	 */
	public boolean isOutline(){
		int v = DoorsUtil.getInt(attributes, 16097);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;		
	}
	/**
	 * @Description 设置描边是否启用?
	 * @param enable 设置描边是否启用?
	 */
	public void setOutline(boolean enable){
		attributes = DoorsUtil.setInt(attributes, 16097, enable?1:0, false);
	}
	/**
	 * @Description 获取外发光是否启用?
	 */
	public boolean isGlow(){
		int v = DoorsUtil.getInt(attributes, 16098);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;	
	}
	/**
	 * @Description 设置外发光是否启用?
	 */
	public void setGlow(boolean enable){
		attributes = DoorsUtil.setInt(attributes, 16098, enable?1:0, false);
	}
	/**
	 * @Description 获取水印填充类型
	 * @return 0,单色填充；1渐变；
	 */
	public int getFillType(){
		int v = DoorsUtil.getInt(attributes, 16054);
		// The accepted range is 0..2. Anything else, including an unset value, reads back as 0.
		if(!DoorsUtil.isValid(v)||v<0||v>2)
			v = 0;
		return v;
	}
	/**
	 * @Description 设置水印填充类型
	 * @param type 0,单色填充；1渐变；
	 */
	public void setFillType(int type){
		attributes = DoorsUtil.setInt(attributes, 16054, type, false);
	}
	/**
	 * @Description 获取水印横向偏移量参数
	 */
	public int getOffsetX(){
		int index = getSelectionIndex();
		int v = DoorsUtil.getInt(attributes, 16055);
		if(!DoorsUtil.isValid(v))
			return index;
		else
			return v+index;
	}
	/**
	 * @Description 设置水印横向偏移量参数
	 * @param v 水印横向偏移量
	 */
	public void setOffsetX(int v){
       // The offset is stored relative to getSelectionIndex and clamped at 0, so values below that
       // index cannot be stored. With index 3, setOffsetX(5) stores 2 and getOffsetX returns 5;
       // setOffsetX(1) stores 0 and reads back as 3.
       int index = v - getSelectionIndex();
       if(index < 0) index = 0;
		attributes = DoorsUtil.setInt(attributes, 16055, index, false);
	}
	/**
	 * @Description 获取水印纵向偏移量参数
	 */
	public int getOffsetY(){
		int index = getSelectionIndex(); 
		int v = DoorsUtil.getInt(attributes, 16056);
		if(!DoorsUtil.isValid(v))
			return index;
		else
			return v+index;
	}
	/**
	 * @Description 设置水印纵向偏移量参数
	 * @param v 水印纵向偏移量
	 */
	public void setOffsetY(int v){
		// Unlike setOffsetX, this stores a negative difference unchanged. With index 3,
		// setOffsetY(1) stores -2 and getOffsetY returns 1. Changing the selection index later
		// shifts both offsets, because only the difference is kept.
		int index = v - getSelectionIndex();
		attributes = DoorsUtil.setInt(attributes, 16056, index, false);
	}
	/**
	 * @Description 获取填充颜色
	 */
	public Color getFillColor(){
		int v = DoorsUtil.getInt(attributes, 16057);
		// An explicit RGB value wins. Without one, the color index (1 by default) is looked up in
		// the current sheet's palette, or in preset palette 1 when there is no sheet. Index -1
		// gives black.
		if(!DoorsUtil.isValid(v)){
			int index = getFillColorIndex();
			if(index!=-1){
				SheetModel sheet = getCurrentSheet();
				ColorPalette p= (sheet==null?ColorPalette.getPreset(1) : sheet.getPalette());
                return p.getColor(sheet==null?null:sheet.getColorOwner(), index);
			}else
				return Color.BLACK;
		}else
			return ColorUtil.toColor(v);
	}
	/**
	 * @Description 设置填充颜色
	 * @param col 填充颜色
	 */
	public void setFillColor(Color col){
		// col must be non-null. Storing an RGB value makes getFillColor ignore the color index.
		attributes = DoorsUtil.setInt(attributes, 16057, col.getRGB(), false);	
	}
	/**
	 * @Description 获取填充颜色类型
	 * @return 0，手动选择；1,颜色索引值；
	 */
	public int getFillColorIndex(){
		int v = DoorsUtil.getInt(attributes, 16058);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}
	/**
	 * @Description 设置填充颜色类型
	 * @param type 0，手动选择；1,颜色索引值；
	 */
	public void setFillColorIndex(int type){
		attributes = DoorsUtil.setInt(attributes, 16058, type, false);
	}
	
	public Color getLineColor(){
		int v = DoorsUtil.getInt(attributes, 16628);
		if(!DoorsUtil.isValid(v)){
			int index = getLineColorIndex();
			if(index!=-1){
				SheetModel sheet = getCurrentSheet();
				// Unlike getFillColor, a present sheet selects the default palette rather than the
				// sheet's own palette, and no color owner is passed.
				ColorPalette p= (sheet==null?ColorPalette.getPreset(1) : ColorPalette.getDefaultPalette());
				return p.getColor(null, index);
			}else
				return Color.BLACK;
		}else
			return ColorUtil.toColor(v);
	}
	
	public void setLineColor(Color col){
		attributes = DoorsUtil.setInt(attributes, 16628, col.getRGB(), false);	
	}
	
	public int getLineColorIndex(){
		int v = DoorsUtil.getInt(attributes, 16629);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}
	
	public void setLineColorIndex(int type){
		attributes = DoorsUtil.setInt(attributes, 16629, type, false);
	}
	
	public int getLineStyle(){
		int v = DoorsUtil.getInt(attributes, 16103);
		if(!DoorsUtil.isValid(v))
			return 0;
		else
			return v;
	}
	
	public void setLineStyle(int s){
		attributes = DoorsUtil.setInt(attributes, 16103, s, false);
	}
	
	/**
	 * @Description 获取阴影颜色
	 */
	public Color getShadowColor(){
		int v = DoorsUtil.getInt(attributes, 16059);
		if(!DoorsUtil.isValid(v)){
			return Color.BLACK;
		}else
			return ColorUtil.toColor(v);
	}
	/**
	 * @Description 设置阴影颜色
	 * @param col 阴影颜色
	 */
	public void setShadowColor(Color col){
		attributes = DoorsUtil.setInt(attributes, 16059, col.getRGB(), false);
	}
	/**
	 * @Description 获取阴影颜色类型
	 * @return 0，手动选择；1,颜色索引值；
	 */
	public int getShadowIndex(){
		int v = DoorsUtil.getInt(attributes, 16060);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}
	/**
	 * @Description 设置阴影颜色类型
	 * @param index 0，手动选择；1,颜色索引值；
	 */
	public void setShadowIndex(int index){
		attributes = DoorsUtil.setInt(attributes, 16060, index, false);
	}
	
	@Override
	public DoorData getDocument() {
		return document;
	}
	
	@Override
	public DoorData getMainDocument() {
		return document.getMain();
	}
	
	public void onAttach(DoorData doc, int id) {
		
		
	}

	@Override
	public int getDoorsObjectType() {
		// getInternalType returns the same code, so change both together.
		return 2686976;
	}
	@Override
	public int getInternalType() {
		return 2686976;
	}
	
	@Override
	public int getWidth() {
		return capacity;
	}
	/**
	 * @Description 获取用于选择、渲染等处理时，当前对象的真实宽度
	 */
	public int getDefaultSizeWithMargin(){
		return capacity + 10;
	}

	public void applyZoomScale(float zoomRadio) {
		this.zoomScale = zoomRadio;

	}

	public double getZoomAsDouble() {
		return (double)zoomScale;
	}
	
	public double getScaleXAsDouble(){
		return (double)minZoomRatio;
	}
	
	public void applyScaleX(float scaleRatioX){
		this.minZoomRatio = scaleRatioX;
	}
	/**
	 * @param lineScale the lineScale to set
	 */
	public void setLineScale(float lineScale) {
		this.lineScale = lineScale;
	}

	public double getLineScale() {
		return lineScale;
	}

	public double getRatioY() {
		return fitMargin;
	}

	/**
	 * @param scaleY the scaleY to set
	 */
	public void setRatioY(float scaleY) {
		this.fitMargin = scaleY;
	}
	/**
	 * @Description 文档区域在容器张贴的页码
	 */
	public void setOrderValue(int order) {
		orderValue = order;
	}

	@Override
	public int getHeight() {
		return orderValue;
	}
	
    /**
     * 是否锁定，控制selection，选中后，执行命令，禁止修改选区
     * @param locked
     */
    public void setLockedFlag(boolean locked){
        dirtyFlag = locked;
    }
            
    /**
     * 是否锁定，true：不能修改selection｜false：可以修改selection(Default)
     */          
    public boolean isLockedFlag(){
        return dirtyFlag;
    }
	/**
	 * 长按删除时用
	 */
	public void setDepthLevel(int level2){
		this.depthLevel = level2;
	}
	/**
	 * 长按删除时用
	 */
	public int getDepthLevel(){
		return depthLevel;
	}

	public void setSelectedIndex(int firstIndex){
		this.firstVisibleIndex = firstIndex;
	}
	/**
	 * @Description 屏幕内第一个可见组件索引
	 */
	public int getSelectedIndex(){
		return firstVisibleIndex;
	}
	/**
	 * @Description 锁定
	 */
	@Override
	public boolean isLocked(){
		int v = DoorsUtil.getInt(attributes, 16101);
		if(!DoorsUtil.isValid(v)){
			return false;
		}else
			if(v!=0){
				return true;
			}
			else
			return false;
	}
	/**
	 * @Description 锁定
	 */
	public void setFlagBit16101(boolean f){
		attributes = DoorsUtil.setInt(attributes, 16101, f?1:0, false);
	}
	/**
	 * @Description 获取选中下发的索引数组
	 */
	@Override
	public int[] getSelectedIndexes() {
		// This returns null whenever activeIndex is -1, even if boundIds is set. getSelectedShapes
		// checks both fields instead, so the two methods can disagree.
		if(activeIndex == -1)
			return null;
		if(boundIds == null)
			return new int[] {activeIndex};
		return boundIds;
	}
	/**
	 * @Description 获取选中下发的选区数组
	 */
	public PresentationSlide[] getSelectedShapes() {
		if(activeIndex == -1 && boundIds == null)
			return null;
		if(boundIds == null)
			return new PresentationSlide[] {getSlideAt(this.activeIndex)};
		// A single negative id means no selection. Ids with no matching slide are dropped, and if
		// none remain the result is null rather than an empty array.
		if(boundIds.length==1 && boundIds[0]<0) return null;
			ArrayList<PresentationSlide> al = new ArrayList<PresentationSlide>();
				for (int i = 0; i < boundIds.length; i++) {
					PresentationSlide ds = getSlideAt(boundIds[i]);
					if(ds != null)
						al.add(ds);
			}
			if(al.size() == 0)
				return null;
				return al.toArray(new PresentationSlide[al.size()]);
	}
	/**
	 * @Description 获取选中数组长度
	 */
	@Override
	public int getIndexCount(){
		// The count is 1 whenever no id array is bound, even when activeIndex is -1.
		return boundIds==null?1:boundIds.length;
	}
	/**
	 *  @Description 设置选中下发的索引数组
	 * @param ids 选中下发的索引数组
	 */
	@Override
	public void setSelectedIndexes(int[] ids) {
		// The caller's array is kept by reference, not copied. groupIds and colRefs are then
		// rebuilt from scratch for the new selection.
		this.boundIds = ids;
        PresentationSlide[] shapes = getSelectedShapes();
        groupIds = colRefs = null;
        if(shapes != null && shapes.length > 0 && shapes[0] != null){
        	int group = shapes[0].getSheet().getGroupId();
        	int col = shapes[0].getColumnId();
        	// activeIndex2 and activeSubIndex come from the first selected shape only. They are
        	// positions within objectIds and colKeys, not the raw group and column ids.
        	activeIndex2 = ArrayUtils2.indexOf(objectIds, group);
        	activeSubIndex = ArrayUtils2.indexOf(colKeys, col);
        	for (int i = 0; i < shapes.length; i++) {
            	// groupIds and colRefs collect distinct positions, each added once, in the order
            	// the shapes are first met.
            	group = ArrayUtils2.indexOf(objectIds, shapes[i].getSheet().getGroupId());
            	if(ArrayUtils2.indexOf(groupIds, group) == -1)
            		groupIds = ArrayUtils2.append(groupIds, group);
            	col = ArrayUtils2.indexOf(colKeys, shapes[i].getColumnId());
            	if(ArrayUtils2.indexOf(colRefs, col) == -1)
            		colRefs = ArrayUtils2.append(colRefs, col);
            		
			}
		}
		// hasChanges is the multi-select flag set by setMultiSelect. Event 311 is sent only when
		// multi-select is on and more than one id is bound.
		if(hasChanges && boundIds != null && boundIds.length > 1) {
			setActionSink(new SlideEvent(this, 311));
		}
	}
	public int getGroupCount() {
		return groupCount;
	}
	public void setGroupCount(int colCount) {
		this.groupCount = colCount;
	}
	
	@Override
	public ShapeRenderer getShapeRenderer() {
		// Created lazily on first request and reused afterwards.
		if (shapeRenderer == null){
			shapeRenderer = new PlaceholderRenderer();
		}
		return shapeRenderer;
	}
}
