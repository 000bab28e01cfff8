package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 页面布局常量接口
 * 定义页面组件的复杂布局和尺寸
 */
public interface PageLayout
{
	/**
	 * 页面宽度，OS 为 1 时额外加宽
	 */
	public static final int PAGE_WIDTH = UIConstants.DPIAdjust(560) + UIConstants.DPIAdjust(20) + UIConstants.DPIAdjust(UIConstants.OS == 1 ? 50 : 0) ;

	/**
	 * 页面内边距
	 */
	public static final int PAGE_PAD = UIConstants.DPIAdjust(5) ;

	/**
	 * 页面边距
	 */
	public static final int PAGE_MARGIN = UIConstants.DPIAdjust(20) ;

	/**
	 * 页面间距
	 */
	public static final int PAGE_GAP = UIConstants.DPIAdjust(15) ;

	/**
	 * 页面边框
	 */
	public static final int PAGE_BORDER = UIConstants.DPIAdjust(5) ;

	/**
	 * 标签边距
	 */
	public static final int PAGE_TAB = UIConstants.DPIAdjust(8) ;

	/**
	 * 页头高度
	 */
	public static final int PAGE_HEADER = UIConstants.DPIAdjust(80) ;

	/**
	 * 页体宽度
	 */
	public static final int PAGE_BODY_WIDTH = UIConstants.DPIAdjust(185) ;

	/**
	 * 页体高度
	 */
	public static final int PAGE_BODY_HEIGHT = UIConstants.DPIAdjust(120) ;

	/**
	 * 页脚Y坐标
	 */
	public static final int PAGE_FOOTER_Y = UIConstants.DPIAdjust(260) ;

	/**
	 * 页面内容宽度：PAGE_WIDTH - PAGE_FOOTER_Y
	 */
	public static final int PAGE_CONTENT_WIDTH = PAGE_WIDTH - PAGE_FOOTER_Y ;

	/**
	 * 页面内容间距
	 */
	public static final int PAGE_CONTENT_GAP = UIConstants.DPIAdjust(70) ;

	/**
	 * 页面底部：PAGE_BODY_HEIGHT + LayoutMetrics.MARGIN + LayoutMetrics.PAD + 2*LayoutMetrics.INSET + LayoutMetrics.EDGE
	 */
	public static final int PAGE_BOTTOM = PAGE_BODY_HEIGHT + LayoutMetrics.MARGIN + LayoutMetrics.PAD + 2 * LayoutMetrics.INSET + LayoutMetrics.EDGE ;

	/**
	 * 页面内部高度：PAGE_BOTTOM - LayoutMetrics.PAD - LayoutMetrics.EDGE
	 */
	public static final int PAGE_INNER_HEIGHT = PAGE_BOTTOM - LayoutMetrics.PAD - LayoutMetrics.EDGE ;

	/**
	 * 页脚顶部：PAGE_INNER_HEIGHT + LayoutMetrics.MARGIN + LayoutMetrics.ROW_SPACING + LayoutMetrics.BORDER
	 */
	public static final int PAGE_FOOTER_TOP = PAGE_INNER_HEIGHT + LayoutMetrics.MARGIN + LayoutMetrics.ROW_SPACING + LayoutMetrics.BORDER ;

	/**
	 * 页面侧边宽度
	 */
	public static final int PAGE_SIDE_WIDTH = UIConstants.DPIAdjust(265) ;

	/**
	 * 页面侧边高度
	 */
	public static final int PAGE_SIDE_HEIGHT = UIConstants.DPIAdjust(160) ;

	/**
	 * 页面总高度：PAGE_BOTTOM + 2*LayoutMetrics.MARGIN + 3*LayoutMetrics.STEP + LayoutMetrics.INSET + LayoutMetrics.PAD + LayoutMetrics.ROW_SPACING + LayoutMetrics.BORDER
	 */
	public static final int PAGE_TOTAL_HEIGHT = PAGE_BOTTOM + 2 * LayoutMetrics.MARGIN + 3 * LayoutMetrics.STEP + LayoutMetrics.INSET + LayoutMetrics.PAD + LayoutMetrics.ROW_SPACING + LayoutMetrics.BORDER ;
}
