package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 按钮布局常量接口
 * 定义按钮的内边距和边框尺寸
 */
public interface ButtonLayout
{
	/**
	 * 按钮内边距
	 */
	public static final int PADDING = UIConstants.DPIAdjust(12) ;

	/**
	 * 边框大小
	 */
	public static final int BORDER_SIZE = UIConstants.DPIAdjust(1) ;
}
