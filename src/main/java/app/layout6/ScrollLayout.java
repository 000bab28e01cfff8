package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 滚动条布局常量接口
 * 定义滚动条的尺寸
 */
public interface ScrollLayout
{
	/**
	 * 滚动条大小
	 */
	public static final int BAR_SIZE = UIConstants.DPIAdjust(80) ;

	/**
	 * 滚动轨道长度
	 */
	public static final int TRACK_LENGTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 滚动视图宽度
	 */
	public static final int VIEW_WIDTH = UIConstants.DPIAdjust(288) ;

	/**
	 * 滚动视图高度
	 */
	public static final int VIEW_HEIGHT = UIConstants.DPIAdjust(180) ;
}
