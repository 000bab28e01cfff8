package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 列表布局常量接口
 * 定义列表组件的尺寸和间距
 */
public interface ListLayout
{
	/**
	 * 列表宽度
	 */
	public static final int WIDTH = UIConstants.DPIAdjust(80) ;

	/**
	 * 图标间距
	 */
	public static final int ICON_GAP = UIConstants.DPIAdjust(5) ;

	/**
	 * 行高
	 */
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(35) ;
}
