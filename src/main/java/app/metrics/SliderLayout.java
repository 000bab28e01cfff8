package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 滑块布局常量接口
 * 定义滑块及其相关组件的布局尺寸
 */
public interface SliderLayout
{
	/**
	 * 轨道填充
	 */
	public static final int TRACK_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 轨道宽度
	 */
	public static final int TRACK_WIDTH = UIConstants.DPIAdjust(75) ;

	/**
	 * 轨道高度
	 */
	public static final int TRACK_HEIGHT = UIConstants.DPIAdjust(75) ;

	/**
	 * 滑块大小
	 */
	public static final int THUMB_SIZE = UIConstants.DPIAdjust(40) ;

	/**
	 * 边框大小
	 */
	public static final int BORDER_SIZE = UIConstants.DPIAdjust(1) ;

	/**
	 * 刻度大小
	 */
	public static final int TICK_SIZE = UIConstants.DPIAdjust(2) ;

	/**
	 * 刻度间距
	 */
	public static final int TICK_GAP = UIConstants.DPIAdjust(2) ;

	/**
	 * 标签间距
	 */
	public static final int LABEL_GAP = UIConstants.DPIAdjust(3) ;

	/**
	 * 标签大小
	 */
	public static final int LABEL_SIZE = UIConstants.DPIAdjust(4) ;

	/**
	 * 标记间距
	 */
	public static final int MARK_GAP = UIConstants.DPIAdjust(3) ;

	/**
	 * 标记大小
	 */
	public static final int MARK_SIZE = UIConstants.DPIAdjust(4) ;

	/**
	 * 滑块宽度
	 */
	public static final int SLIDER_WIDTH = UIConstants.DPIAdjust(220) ;

	/**
	 * 滑块高度
	 */
	public static final int SLIDER_HEIGHT = UIConstants.DPIAdjust(271) ;
}
