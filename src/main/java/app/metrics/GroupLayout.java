package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 分组布局常量接口
 * 定义分组组件的尺寸和间距
 */
public interface GroupLayout
{
	/**
	 * 组内边距
	 */
	public static final int GROUP_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 组宽度
	 */
	public static final int GROUP_WIDTH = UIConstants.DPIAdjust(80) ;

	/**
	 * 组高度
	 */
	public static final int GROUP_HEIGHT = UIConstants.DPIAdjust(120) ;

	/**
	 * 组X坐标
	 */
	public static final int GROUP_X = UIConstants.DPIAdjust(0) ;

	/**
	 * 组Y坐标
	 */
	public static final int GROUP_Y = UIConstants.DPIAdjust(20) ;

	/**
	 * 标题间距
	 */
	public static final int TITLE_GAP = UIConstants.DPIAdjust(20) ;

	/**
	 * 标题边框
	 */
	public static final int TITLE_BORDER = UIConstants.DPIAdjust(1) ;

	/**
	 * 线宽
	 */
	public static final int LINE_SIZE = UIConstants.DPIAdjust(2) ;
}
