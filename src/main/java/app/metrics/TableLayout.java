package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 表格布局常量接口
 * 定义表格及其相关组件的布局尺寸
 */
public interface TableLayout
{
	/**
	 * 行高
	 */
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(120) ;

	/**
	 * 标题高度
	 */
	public static final int HEADER_HEIGHT = UIConstants.DPIAdjust(20) ;

	/**
	 * 列宽
	 */
	public static final int COLUMN_WIDTH = UIConstants.DPIAdjust(150) ;

	/**
	 * 单元格填充
	 */
	public static final int CELL_PAD = UIConstants.DPIAdjust(25) ;

	/**
	 * 滚动宽度
	 */
	public static final int SCROLL_WIDTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 滚动间距
	 */
	public static final int SCROLL_GAP = UIConstants.DPIAdjust(20) ;

	/**
	 * 表格宽度
	 */
	public static final int TABLE_WIDTH = UIConstants.DPIAdjust(320) ;

	/**
	 * 表格间距
	 */
	public static final int TABLE_GAP = UIConstants.DPIAdjust(20) ;

	/**
	 * 表格高度
	 */
	public static final int TABLE_HEIGHT = UIConstants.DPIAdjust(260) ;

	/**
	 * 主体宽度
	 */
	public static final int BODY_WIDTH = UIConstants.DPIAdjust(220) ;

	/**
	 * 主体间距
	 */
	public static final int BODY_GAP = UIConstants.DPIAdjust(35) ;

	/**
	 * 行间距
	 */
	public static final int ROW_GAP = UIConstants.DPIAdjust(18) ;

	/**
	 * 网格大小
	 */
	public static final int GRID_SIZE = UIConstants.DPIAdjust(3) ;

	/**
	 * 网格间距
	 */
	public static final int GRID_GAP = UIConstants.DPIAdjust(10) ;

	/**
	 * 线宽
	 */
	public static final int LINE_SIZE = UIConstants.DPIAdjust(3) ;

	/**
	 * 线间距
	 */
	public static final int LINE_GAP = UIConstants.DPIAdjust(4) ;

	/**
	 * 线宽
	 */
	public static final int LINE_WIDTH = UIConstants.DPIAdjust(150) ;
}
