/*
 * Wraps one pane of a window, held as a SheetPane, behind the object model's Pane API. Each public
 * member hands invoke the name, parameter types and arguments of its Impl method. Every Impl only
 * writes a log line and returns 0, false or null, and none reads mPane, so scroll positions and
 * ranges are not taken from the pane.
 */
package vba.excel;

import tools.model.view.SheetPane;

import vba.office.OfficeBaseImpl;

/** 
 * 用于表示验一个窗口中的一个Pane 对象
 */
public class Pane extends OfficeBaseImpl{
	
	private static final short clsid = 2135;
	private Range range;
	/** 对应的Pane 对象 */
	private SheetPane mPane;
	
	public Pane(Object app, Object parent, SheetPane pane){
		super(app, parent);
		
		mPane = pane;
	}
	/** 返回 Pane 对象在集合中的索引号。 */
	public int getIndex(){
		// The Integer cast unboxes invoke's result, so a null from invoke would throw
		// NullPointerException. The same holds for the int and boolean getters below.
		return (Integer) invoke(this, "getIndexImpl", null, null);
	}
	public int getIndexImpl(){
		writeLog("Pane::getIndex");
		return 0;
	}
	
	/** 返回或设置窗格中滚动到的列。 */
	public int getScrollColumn(){
		return (Integer) invoke(this, "getScrollColumnImpl", null, null);
	}
	public int getScrollColumnImpl(){
		writeLog("Pane::getScrollColumn");
		return 0;
	}
	public void setScrollColumn(int column){
		invoke(this, "setScrollColumnImpl", new Class[]{int.class}, new Object[]{column});
	}
	public void setScrollColumnImpl(int column){
		// The requested column is logged but not applied, so getScrollColumn still reports 0.
		writeLog("Pane::setScrollColumn(" + column + ")");
	}
	
	/** 返回或设置窗格中滚动到的行。*/
	public int getScrollRow(){
		return (Integer) invoke(this, "getScrollRowImpl", null, null);
	}
	public int getScrollRowImpl(){
		writeLog("Pane::getScrollRow");
		return 0;
	}
	public void setScrollRow(int row){
		invoke(this, "setScrollRowImpl", new Class[]{int.class}, new Object[]{row});
	}
	public void setScrollRowImpl(int row){
		writeLog("Pane::setScrollRow(" + row + ")");
	}
	
	/** 返回 Range 对象，该对象表示可见的窗格中最上方、最下方、最左边和最右边的单元格。 */
	public Range getVisibleRange(){
		return (Range) invoke(this, "getVisibleRangeImpl", null, null);
	}
	public Range getVisibleRangeImpl(){
		writeLog("Pane::getVisibleRange");
		return null;
	}
	
	/**	激活 Pane 对象。 */
	public boolean activate(){
		// Reports false through the Boolean unboxing, so callers see the activation as not done.
		return (Boolean) invoke(this, "activateImpl", null, null);
	}
	public boolean activateImpl(){
		writeLog("Pane::activate");
		return false;
	}
	
	/**	大范围滚动Pane 对象。
	 * Down	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的行数。
	 * Up	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的行数。
	 * ToRight	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的列数。
	 * ToLeft	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的列数。*/
	public Object largeScroll(Object Down, Object Up, Object ToRight, Object ToLeft){
		// All four directions are typed Object, so a caller may pass any boxed number, a Boolean
		// or null. The result is returned without a cast, so a null from largeScrollImpl reaches
		// the caller.
		return invoke(this, "largeScrollImpl", new Class[]{Object.class, Object.class, Object.class, Object.class},
				new Object[]{Down, Up, ToRight, ToLeft});
	}
	/**	桩方法：大范围滚动Pane 对象。 */
	public Object largeScrollImpl(Object Down, Object Up, Object ToRight, Object ToLeft){
		// Arguments are joined by string concatenation, so a null direction appears as the text
		// null in the log.
		writeLog("Pane::largeScroll(" + Down + "," + Up + "," + ToRight + "," + ToLeft + ")");
		return null;
	}
	
	/**	显示指定的区域。
	 * Top	指定滚动后某一特定区域应显示的顶部行。
	 * Left	指定滚动后某一特定区域应显示的最左列。
	 * Width	指定区域应显示在窗口中的宽度。
	 * Height	指定区域应显示在窗口中的高度。
	 * Start	指定要显示一个区域中的某一特定区域。
	 * */
	public void scrollIntoView(int Top, int Left, int Width, int Height, Object Start){
		// The Class array mixes int.class for the four primitive bounds with Object.class for
		// Start, matching the signature of scrollIntoViewImpl.
		invoke(this, "scrollIntoViewImpl", new Class[]{int.class, int.class, int.class, int.class, Object.class},
				new Object[]{Top, Left, Width, Height, Start});
	}
	/**	桩方法：显示指定的区域。 */
	public void scrollIntoViewImpl(int Top, int Left, int Width, int Height, Object Start){
		writeLog("Pane::scrollIntoView(" + Top + "," + Left + "," + Width + "," + Height + "," + Start + ")");
		
	}
	
	/**	小范围滚动Pane 对象。
	 * Down	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的行数。
	 * Up	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的行数。
	 * ToRight	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的列数。
	 * ToLeft	如果是下一个参数，则为要滚动的屏数。 如果是 True，则为要滚动的列数。*/
	public Object smallScroll(Object Down, Object Up, Object ToRight, Object ToLeft){
		return invoke(this, "smallScrollImpl", new Class[]{Object.class, Object.class, Object.class, Object.class},
				new Object[]{Down, Up, ToRight, ToLeft});
	}
	/**	桩方法：小范围滚动Pane 对象。 */
	public Object smallScrollImpl(Object Down, Object Up, Object ToRight, Object ToLeft){
		// Logs the four directions and returns null; the pane is not scrolled.
		writeLog("Pane::smallScroll(" + Down + "," + Up + "," + ToRight + "," + ToLeft + ")");
		return null;
	}
}
