package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 进度条布局常量接口
 * 定义进度条的尺寸
 */
public interface ProgressLayout
{
	/**
	 * 进度条宽度
	 */
	public static final int BAR_WIDTH = UIConstants.DPIAdjust(160) ;

	/**
	 * 进度条高度
	 */
	public static final int BAR_HEIGHT = UIConstants.DPIAdjust(60) ;

	/**
	 * 轨道宽度
	 */
	public static final int TRACK_WIDTH = UIConstants.DPIAdjust(162) ;

	/**
	 * 轨道高度
	 */
	public static final int TRACK_HEIGHT = UIConstants.DPIAdjust(162) ;

	/**
	 * 进度条间距
	 */
	public static final int BAR_GAP = UIConstants.DPIAdjust(10) ;
}
