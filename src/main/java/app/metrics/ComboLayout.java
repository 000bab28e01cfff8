package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 组合框布局常量接口
 * 定义组合框的尺寸和间距
 */
public interface ComboLayout
{
	/**
	 * 箭头宽度
	 */
	public static final int ARROW_WIDTH = UIConstants.DPIAdjust(10) ;

	/**
	 * 组合框宽度
	 */
	public static final int COMBO_WIDTH = UIConstants.DPIAdjust(80) ;

	/**
	 * 组合框高度
	 */
	public static final int COMBO_HEIGHT = UIConstants.DPIAdjust(80) ;
}
