package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 复选框布局常量接口
 * 定义复选框的尺寸和间距
 */
public interface CheckLayout
{
	/**
	 * 复选框宽度
	 */
	public static final int CHECK_WIDTH = UIConstants.DPIAdjust(245) ;

	/**
	 * 复选框高度
	 */
	public static final int CHECK_HEIGHT = UIConstants.DPIAdjust(195) ;

	/**
	 * 框尺寸
	 */
	public static final int BOX_SIZE = UIConstants.DPIAdjust(10) ;

	/**
	 * 标签宽度
	 */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(90) ;

	/**
	 * 边框大小
	 */
	public static final int BORDER_SIZE = UIConstants.DPIAdjust(1) ;

	/**
	 * 焦点大小
	 */
	public static final int FOCUS_SIZE = UIConstants.DPIAdjust(2) ;

	/**
	 * 标记大小
	 */
	public static final int MARK_SIZE = UIConstants.DPIAdjust(2) ;
}
