package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 间距布局常量接口
 * 定义容器和组件间的间距
 */
public interface SpacingLayout
{
	/**
	 * 间距基准：LayoutMetrics.GAP + DPIAdjust(10)
	 */
	public static final int SPACING_BASE = LayoutMetrics.GAP + UIConstants.DPIAdjust(10) ;

	/**
	 * 间距增量
	 */
	public static final int SPACING_GAP = UIConstants.DPIAdjust(10) ;

	/**
	 * 间距宽度
	 */
	public static final int SPACING_WIDTH = UIConstants.DPIAdjust(135) ;

	/**
	 * 间距高度
	 */
	public static final int SPACING_HEIGHT = UIConstants.DPIAdjust(25) ;

	/**
	 * 最小间距
	 */
	public static final int SPACING_MIN = UIConstants.DPIAdjust(60) ;
}
