package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 图表布局常量接口
 * 定义图表及其相关组件的布局尺寸
 */
public interface ChartLayout
{
	/**
	 * 图表宽度
	 */
	public static final int CHART_WIDTH = UIConstants.DPIAdjust(495) ;

	/**
	 * 图表高度
	 */
	public static final int CHART_HEIGHT = UIConstants.DPIAdjust(180) ;

	/**
	 * 图例宽度
	 */
	public static final int LEGEND_WIDTH = UIConstants.DPIAdjust(120) ;

	/**
	 * 图例高度
	 */
	public static final int LEGEND_HEIGHT = UIConstants.DPIAdjust(45) ;

	/**
	 * 图例间距
	 */
	public static final int LEGEND_GAP = UIConstants.DPIAdjust(20) ;

	/**
	 * 绘图宽度
	 */
	public static final int PLOT_WIDTH = UIConstants.DPIAdjust(160) ;

	/**
	 * 绘图高度
	 */
	public static final int PLOT_HEIGHT = UIConstants.DPIAdjust(230) ;

	/**
	 * 轴宽度
	 */
	public static final int AXIS_WIDTH = UIConstants.DPIAdjust(138) ;

	/**
	 * 轴高度
	 */
	public static final int AXIS_HEIGHT = UIConstants.DPIAdjust(138) ;

	/**
	 * 轴间距
	 */
	public static final int AXIS_GAP = UIConstants.DPIAdjust(10) ;

	/**
	 * 刻度间距
	 */
	public static final int TICK_GAP = UIConstants.DPIAdjust(10) ;

	/**
	 * 标题宽度
	 */
	public static final int TITLE_WIDTH = UIConstants.DPIAdjust(170) ;

	/**
	 * 标题间距
	 */
	public static final int TITLE_GAP = UIConstants.DPIAdjust(10) ;

	/**
	 * 标题填充
	 */
	public static final int TITLE_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 网格间距
	 */
	public static final int GRID_GAP = UIConstants.DPIAdjust(5) ;

	/**
	 * 网格X坐标
	 */
	public static final int GRID_X = UIConstants.DPIAdjust(0) ;

	/**
	 * 网格偏移X坐标
	 */
	public static final int GRID_OFFSET_X = UIConstants.DPIAdjust(-5) ;

	/**
	 * 网格Y坐标
	 */
	public static final int GRID_Y = UIConstants.DPIAdjust(0) ;

	/**
	 * 网格偏移Y坐标
	 */
	public static final int GRID_OFFSET_Y = UIConstants.DPIAdjust(-5) ;

	/**
	 * 线宽
	 */
	public static final int LINE_WIDTH = UIConstants.DPIAdjust(2) ;

	/**
	 * 线间距
	 */
	public static final int LINE_GAP = UIConstants.DPIAdjust(1) ;

	/**
	 * 点尺寸
	 */
	public static final int POINT_SIZE = UIConstants.DPIAdjust(2) ;

	/**
	 * 点间距
	 */
	public static final int POINT_GAP = UIConstants.DPIAdjust(4) ;
}
