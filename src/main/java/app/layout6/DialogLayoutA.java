package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 对话框布局常量接口 A
 * 定义对话框的外部尺寸
 */
public interface DialogLayoutA
{
	/**
	 * 对话框宽度
	 */
	public static final int WIDTH = UIConstants.DPIAdjust(175) ;

	/**
	 * 对话框高度
	 */
	public static final int HEIGHT = UIConstants.DPIAdjust(148) ;

	/**
	 * 总宽度：WIDTH + LayoutMetrics.INSET + LayoutMetrics.GAP
	 */
	public static final int TOTAL_WIDTH = WIDTH + LayoutMetrics.INSET + LayoutMetrics.GAP ;

	/**
	 * 总高度：HEIGHT + LayoutMetrics.MARGIN
	 */
	public static final int TOTAL_HEIGHT = HEIGHT + LayoutMetrics.MARGIN ;
}
