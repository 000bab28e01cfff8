package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 图标布局常量接口
 * 定义图标相关的尺寸和间距
 */
public interface IconLayout
{
	/**
	 * 图标填充大小
	 */
	public static final int ICON_PADDING = UIConstants.DPIAdjust(12) ;
}
