package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 选项卡布局常量接口
 * 定义选项卡的尺寸和间距
 */
public interface TabLayout
{
	/**
	 * 选项卡宽度
	 */
	public static final int TAB_WIDTH = UIConstants.DPIAdjust(105) ;

	/**
	 * 选项卡间距
	 */
	public static final int TAB_GAP = UIConstants.DPIAdjust(5) ;

	/**
	 * 选项卡高度
	 */
	public static final int TAB_HEIGHT = UIConstants.DPIAdjust(20) ;

	/**
	 * 内容区域X坐标
	 */
	public static final int CONTENT_X = UIConstants.DPIAdjust(60) ;

	/**
	 * 内容区域Y坐标
	 */
	public static final int CONTENT_Y = UIConstants.DPIAdjust(70) ;

	/**
	 * 标签填充
	 */
	public static final int LABEL_PADDING = UIConstants.DPIAdjust(12) ;

	/**
	 * 图标填充
	 */
	public static final int ICON_PADDING = UIConstants.DPIAdjust(16) ;

	/**
	 * 焦点大小
	 */
	public static final int FOCUS_SIZE = UIConstants.DPIAdjust(1) ;

	/**
	 * 标记大小
	 */
	public static final int MARK_SIZE = UIConstants.DPIAdjust(9) ;
}
