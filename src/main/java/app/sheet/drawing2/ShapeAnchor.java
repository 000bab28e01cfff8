package app.sheet.drawing2;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.EditState;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.layout.BorderMatcher;

import java.util.Vector;

/**
 * 图形的锚记。
 * <p>
 * 由锚记中的两个锚点表示。
 * <p>
 *
 */
public class ShapeAnchor implements Disposable, ObjectMediatorHub {

	/**
	 * 起始锚点。
	 */
	private int startIndex;

	/**
	 * 结束锚点。
	 */
	private int endIndex;
	
	/**
	 * 图片锚记的宽度。
	 */
	private int width;
	
	/**
	 * 图片锚记的高度。
	 */
	private int height;
	
	/**
	 * 起始锚记相对于起始列左边沿的水平偏移量。
	 */
	private int level;
	
	/**
	 * 结束锚记相对于终点列右边沿的水平偏移量。
	 */
	private int position;
	
	/**
	 * 缩放系数:锚记大小/屏幕大小
	 */
	private float scale;
	
	/**
	 * 总比率:锚记大小/缩放比例
	 */
	private float ratio;
	
	/**
	 * 起始锚记开头相对于起始行上边沿的垂直偏移量。
	 */
	private int top;
	
	/**
	 * 终点锚记结尾相对于结束行下边沿的垂直偏移量。
	 */
	private int bottom;
	
	/**
	 * 单元格范围矩形列表，表示对象所关联的单元格矩形。
	 */
	private Vector rects;
	
	/**
	 * 锚记的类型。
	 */
	private int kind;
	
	private SpreadsheetView host;
	/**
	 * SheetModel2的实例。
	 */
	private SheetModel2 sheet;

	/**
	 * 该锚记所对图形的识别号。
	 */
	private int objectId;
	
	/**
	 * 图形是否可见。
	 */
	private boolean visible;
	
	/**
	 * 构建一个空的ShapeAnchor实例。
	 * <p>
	 * 之后需调用attachTo方法绑定工作表。
	 * @param  type 该锚记的类型。
	 */
	public ShapeAnchor( int type) {
		kind = type;
		rects = new Vector(1);
		// Starts with one empty range so the list is never empty before load or setRects.
		rects.add(new CellRange(0, 0, 0, 0));
	}
	
	/**
	 * 将锚记绑定到工作表。
	 * @param _sheet SheetModel2的实例。
	 */
	public void bind(SheetModel2 _sheet){
		host = _sheet.getSheet();
		sheet = _sheet;
	}
	
	/**
	 * 构建一个新的ShapeAnchor的实例。
	 * @param _sheet SheetModel2的实例。
	 * @param  type 该锚记的类型。
	 */
	protected ShapeAnchor(SheetModel2 _sheet, int type) {
		host = _sheet.getSheet();
		sheet = _sheet;
		kind = type;
		rects = new Vector(1);
		rects.add(new CellRange(0, 0, 0, 0));
	}

	/**
	 * 设置起始锚点
	 * <p>
	 * @param s 起始锚点
	 */
	public void setStartIndex(int s) {
		startIndex = s;
		// Ids of 250 or below are never written to the sheet; the value stays only in this object.
		if(sheet!=null && objectId>250){
			//应用到形状
			sheet.setShapeValue(objectId, 0, startIndex);
		}
	}

	/**
	 * 获取起始锚点
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * 设置结束锚点
	 * <p>
	 * @param e 结束锚点
	 */
	public void setEndIndex(int e) {
		endIndex = e;
		if(sheet!=null && objectId>250){
			//应用到形状
			sheet.setShapeValue(objectId, 1, endIndex);
		}
	}

	/**
	 * 获取结束锚点
	 */
	public int getEndIndex() {
		return endIndex;
	}
	
	public void setRange( int startIndex, int endIndex ){
		setStartIndex( startIndex );
		setEndIndex( endIndex );
	}

	/**
	 * 设置锚记相对于起始列左边沿的水平偏移量。
	 * <p>
	 * @param x 水平偏移量。
	 */
	public void setLevel(int x) {
		level = x;
	}

	/**
	 * 返回锚记相对于起始列左边沿的水平偏移量。
	 * @return 水平偏移量。
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 设置锚记相对于终点列右边沿的水平偏移量。
	 * <p>
	 * @param x 水平偏移量。
	 */
	public void setPosition(int x) {
		position = x;
	}

	/**
	 * 返回锚记相对于终点列右边沿的水平偏移量。
	 * @return 水平偏移量。
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * 更新锚记的大小。
	 * @param level 起始锚记相对于起始列左边沿的水平偏移量。
	 * @param position 结束锚记相对于终点列右边沿的水平偏移量。
	 */
	protected void setLevelAndPosition(int level , int position){
		setLevel( level );
		setPosition( position );
	}
	
	private float getScale(){
		return scale;
	}
	
	/**
	 * size is ignored; the result is the stored scale times zoom, truncated toward zero.
	 */
	public int toScreen(int size, float zoom){
		return (int)( getScale()*zoom);
	}
	
	/**
	 * 设置缩放系数。
	 * <p>
	 * @param  size 原始尺寸
	 * @param  zoom 缩放比例
	 */
	public void setScaleFrom(int size, float zoom){
		// size / zoom is float division because zoom is a float, for example 100 / 1.25f = 80.0; a
		// zoom of 0 gives infinity or NaN.
		if(getScale()!=size/zoom){
			scale = size/zoom;
		}
	}
	
	private float getRatio(){
		return ratio;
	}
	
	public int toUnits(float zoom){
		// For example, ratio 80.0 at zoom 1.5 gives 120.
		return (int)( getRatio()*zoom);
	}
	
	/**
	 * 设置比率系数。
	 * <p>
	 * @param  size 原始尺寸
	 * @param  zoom 缩放比例
	 */
	public void setRatioFrom(int size, float zoom){
		if(getRatio()!=size/zoom){
			ratio = size/zoom;
		}
	}
	
	/**
	 * 设置起始锚记开头相对于起始行上边沿的垂直偏移量。
	 * <p>
	 * @param  top 垂直偏移量。
	 * @see ShapeAnchor#getTop
	 */
	protected void setTop(int top) {
		this.top = top;
		if(sheet!=null && objectId>250){
			sheet.setShapeValue(objectId, 2, this.top);
		}
	}

	/**
	 * 返回锚记起始锚开头相对于起始行上边沿的垂直偏移量。
	 * @return 垂直偏移量。
	 */
	public int getTop() {
		return top;
	}

	/**
	 * 设置终点锚记结尾相对于结束行下边沿的垂直偏移量。
	 * <p>
	 * @param  y 垂直偏移量。
	 * @see ShapeAnchor#getBottom
	 */
	protected void setBottom(int y) {
		bottom = y;
		if(sheet!=null && objectId>250){
			sheet.setShapeValue(objectId, 3, y);
		}
	}

	/**
	 * 返回锚记终点锚结尾相对于结束行下边沿的垂直偏移量。
	 * @return 垂直偏移量。
	 */
	public int getBottom() {
		return bottom;
	}

	/**
	 * 更新锚记的大小。
	 * @param top 起始锚记开头相对于起始行上边沿的垂直偏移量。
	 * @param bottom 终点锚记结尾相对于结束行下边沿的垂直偏移量。
	 */
	protected void setTopAndBottom(int top , int bottom){
		setTop( top );
		setBottom( bottom );
	}

	/**
	 * 获取单元格范围列表
	 * <p>
	 * @return CellRange列表
	 * <p>
	 */
	public Vector getRects() {
		return rects;
	}

	/**
	 * 设置单元格范围列表
	 * <p>
	 * @param r CellRange列表
	 */
	protected void setRects(Vector r) {
		// A null list becomes an empty list, so later size() calls and the sheet update never see
		// null.
		if (r == null) {
			rects = new Vector(0);
		}else{
			rects = r;
		}
		if(sheet!=null && objectId>250){
			//应用到形状
			sheet.setShapeRanges(objectId, 4, BorderMatcher.toArray(rects));
		}
	}

	/**
	 * 锚记类型
	 * @return 锚记类型
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * 复制一个锚记对象。
	 * <p>
	 * @param  sheet 要进行粘贴的工作表对象
	 * @return 锚记
	 */
	public ShapeAnchor copyFor(SheetModel2 sheet) {
		// Values are copied straight into fields rather than through the setters, so the new
		// anchor writes nothing to the sheet. objectId, width, height, scale, ratio and visible
		// are not carried over.
		ShapeAnchor pt = new ShapeAnchor(sheet, kind);
		pt.level = level;
		pt.position = position;
		pt.endIndex = endIndex;
		pt.startIndex = startIndex;
		pt.bottom = bottom;
		pt.top = top;
		pt.kind = kind;
		CellRange rect = null;
		int size = rects.size();
		pt.rects = new Vector( size );
		for (int i = 0; i < size; i++) {
			// Each range is cloned, so changing the copy's ranges leaves the source unchanged.
			rect = (CellRange)( ((CellRange) rects.get(i)).clone() );
			pt.rects.add(rect);
		}
		return pt;
	}
	
	/**
	 * 设置锚点所属图形的id。
	 * <p>
	 * @param objectId 图形的id
	 */
	public void setObjectId(int objectId){
		this.objectId = objectId;
	}

	/**
	 * 返回锚点所属图形的id。
	 * <p>
	 * @return 图形的id
	 */
	public int getObjectId(){
		return objectId;
	}

	/**
	 * 加载锚记。
	 * <p>
	 * @param d 保存锚记属性的数据。如果为null，则根据objectId从host中加载。
	 */
	public void load(Object[] d) {
		Object[] objs = d;
		if(objs == null) {
			// A null argument needs bind or attachTo to have been called first, because both host
			// and sheet are used.
			objs = host.getDoorValues(sheet.getIndex(), objectId);
		}
		if(objs == null) {
			return;
		}
		
		if (objs[0] instanceof Integer) {
			startIndex = ((Integer) objs[0]).intValue();
			int fixStartCol = 0;
			
			// Kinds 2 and up cannot move the start index below the sheet's minimum; lower kinds
			// can go down to 0.
			if( kind >= 2 ){
				fixStartCol = sheet.getMinStartIndex();
			}
			
			// 将起始锚点向前调整到可移动的最前位置
			for (int r = startIndex - 1; r >= fixStartCol && sheet.canShiftTo(r); r--) {
				startIndex = r;
			}
		}
		if (objs[1] instanceof Integer) {
			endIndex = ((Integer) objs[1]).intValue();
		}
		if (objs[2] instanceof Integer) {
			top = ((Integer) objs[2]).intValue();
		}
		if (objs[3] instanceof Integer) {
			bottom = ((Integer) objs[3]).intValue();
		}
		if (objs[4] instanceof CellRange[]) {
			// Replaces the list only when the slot has a CellRange array; otherwise the previous
			// ranges stay.
			rects = SheetUtils.toVector((CellRange[]) objs[4]);
		}
		if (objs[5] instanceof Integer) {
			kind = ((Integer) objs[5]).intValue();
		}
	}

	/**
	 * 保存锚记。
	 * <p>
	 * @return 保存属性的数据。
	 * <p>
	 * @see ShapeAnchor#load
	 */
	public Object[] save() {
		// The slot order must match load(): start, end, top, bottom, ranges, kind.
		Object[] objs = new Object[6];
		objs[0] = startIndex;
		objs[1] = endIndex;
		objs[2] = top;
		objs[3] = bottom;
		objs[4] = BorderMatcher.toArray(rects);
		objs[5] = kind;
		return objs;
	}

	/**
	 * 该引用将控件绑定到一个SheetModel2实例上。
	 * <p>
	 * @param _sheet SheetModel2的实例。
	 */
	public void attachTo(SheetModel2 _sheet) {
		host = _sheet.getSheet();
		sheet = _sheet;		
	}

	/**
	 * 返回反应数据持久层的实例。
	 * <p>
	 * @return 反应数据持久层
	 */
	public SpreadsheetView getHost() {
		return host;
	}
	
	/**
	 * 返回锚记所属工作表的id。
	 * @return 工作表的id。
	 */
	public int getSheetId(){
		return sheet != null ? sheet.getIndex() : 0;
	}

	/**
	 * 设置锚记的宽度。
	 * <p>
	 * @param  w 宽度。
	 * @see    ShapeAnchor#getWidth
	 */
	public void setWidth(int w) {
		width = w;
	}

	/**
	 * 返回锚记的宽度。
	 * @return 宽度。
	 * @see ShapeAnchor#setWidth
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置锚记的高度。
	 * <p>
	 * @param  h 高度。
	 * @see ShapeAnchor#getHeight
	 */
	public void setHeight(int h) {
		height = h;
	}

	/**
	 * 返回锚记的高度。
	 * @return 高度。
	 * @see ShapeAnchor#setHeight
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * 设置图形的可见性。
	 */
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	/**
	 * 返回图形的可见性。
	 */
	public boolean isVisible(){
		return visible;
	}
	
	/**
	 * 释放该实例占有的资源。
	 */
	public void dispose() {
		// After dispose, rects is null, so copyFor, save and setRects with a sheet throw.
		if (rects != null) {
			rects.clear();
			rects = null;
		}
	}
	
	public void setKind( int kind ){
		// Values outside 0 to 3 are silently ignored here, although the constructors and load()
		// accept any value.
		if( kind < 0 || kind > 3 )
			return;
		this.kind = kind;
	}
	
	
	// ----------------------- 实现ObjectMediatorHub接口--------------------------------------
	
	public void setContext(AppContext2 con) {
	}

	public void update(int tpye) {
		
	}

	public void setCallback(CallbackHandler hand) {
		
	}

	public EditState[][] getEditStates() {
		return null;
	}

	public int getStatus() {
		return 0;
	}

	@Override
	public Object invoke(int type, Object attr) {
		Object value = null;

		// Type 0 gives the start index and type 1 the end index; any other type returns null.
		switch (type) {
		case 0:
			value = ColorUtil.valueOf(getStartIndex());
			break;
			
		case 1:
			value = ColorUtil.valueOf(getEndIndex());
			break;
		}
		return value;
	}
	
	public boolean isUndoable(boolean _contentUndo){
		return false;
	};
	//------------------------------------------------------------------------------------------------
}
