package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 状态栏布局常量接口
 * 定义状态栏的尺寸和面板配置
 */
public interface StatusLayout
{
	/**
	 * 状态栏宽度
	 */
	public static final int STATUS_WIDTH = UIConstants.DPIAdjust(320) ;

	/**
	 * 状态栏高度
	 */
	public static final int STATUS_HEIGHT = UIConstants.DPIAdjust(55) ;

	/**
	 * 状态面板宽度
	 */
	public static final int PANE_WIDTH = UIConstants.DPIAdjust(75) ;

	/**
	 * 面板间距
	 */
	public static final int PANE_GAP = UIConstants.DPIAdjust(6) ;

	/**
	 * 文本宽度
	 */
	public static final int TEXT_WIDTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 面板文本X坐标：PANE_WIDTH - DPIAdjust(26)
	 */
	public static final int PANE_TEXT_X = PANE_WIDTH - UIConstants.DPIAdjust(26) ;
}
