package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 分割面板布局常量接口
 * 定义分割面板的尺寸
 */
public interface SplitLayout
{
	/**
	 * 分隔条大小
	 */
	public static final int DIVIDER_SIZE = UIConstants.DPIAdjust(8) ;

	/**
	 * 面板宽度
	 */
	public static final int PANE_WIDTH = UIConstants.DPIAdjust(250) ;

	/**
	 * 面板最小宽度
	 */
	public static final int PANE_MIN = UIConstants.DPIAdjust(80) ;

	/**
	 * 分隔条边框
	 */
	public static final int DIVIDER_BORDER = UIConstants.DPIAdjust(1) ;

	/**
	 * 抓手大小
	 */
	public static final int GRIP_SIZE = UIConstants.DPIAdjust(7) ;
}
