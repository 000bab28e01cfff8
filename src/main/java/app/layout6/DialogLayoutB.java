package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 对话框布局常量接口 B
 * 定义对话框的内部布局和复杂对话框的尺寸
 */
public interface DialogLayoutB
{
	/**
	 * 对话框宽度
	 */
	public static final int WIDTH = UIConstants.DPIAdjust(250) ;

	/**
	 * 对话框高度
	 */
	public static final int HEIGHT = UIConstants.DPIAdjust(90) ;

	/**
	 * 边框大小：LayoutMetrics.BORDER
	 */
	public static final int BORDER = LayoutMetrics.BORDER ;

	/**
	 * 分隔线间距：LayoutMetrics.INSET + DPIAdjust(1)
	 */
	public static final int SEPARATOR = LayoutMetrics.INSET + UIConstants.DPIAdjust(1) ;

	/**
	 * 标题区域高度
	 */
	public static final int TITLE_HEIGHT = UIConstants.DPIAdjust(118) ;

	/**
	 * 内边距：LayoutMetrics.INSET
	 */
	public static final int INSET = LayoutMetrics.INSET ;

	/**
	 * 行高
	 */
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(24) ;

	/**
	 * 按钮高度
	 */
	public static final int BUTTON_HEIGHT = UIConstants.DPIAdjust(52) ;

	/**
	 * 图标区域大小
	 */
	public static final int ICON_AREA = UIConstants.DPIAdjust(56) ;

	/**
	 * 标签宽度
	 */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(68) ;

	/**
	 * 图标间距
	 */
	public static final int ICON_GAP = UIConstants.DPIAdjust(11) ;

	/**
	 * 输入框高度
	 */
	public static final int FIELD_HEIGHT = UIConstants.DPIAdjust(53) ;

	/**
	 * 按钮宽度
	 */
	public static final int BUTTON_WIDTH = UIConstants.DPIAdjust(68) ;

	/**
	 * 预览区域宽度
	 */
	public static final int PREVIEW_WIDTH = UIConstants.DPIAdjust(488) ;

	/**
	 * 面板宽度
	 */
	public static final int PANEL_WIDTH = UIConstants.DPIAdjust(440) ;

	/**
	 * 列表宽度
	 */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(230) ;

	/**
	 * 树形控件宽度
	 */
	public static final int TREE_WIDTH = UIConstants.DPIAdjust(120) ;

	/**
	 * 树形控件高度
	 */
	public static final int TREE_HEIGHT = UIConstants.DPIAdjust(130) ;

	/**
	 * 列表高度
	 */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(92) ;

	/**
	 * 头部区域高度
	 */
	public static final int HEADER_HEIGHT = UIConstants.DPIAdjust(86) ;

	/**
	 * 页面高度
	 */
	public static final int PAGE_HEIGHT = UIConstants.DPIAdjust(100) ;

	/**
	 * 完整宽度：PANEL_WIDTH + TREE_WIDTH + LayoutMetrics.GAP_WIDE
	 */
	public static final int FULL_WIDTH = PANEL_WIDTH + TREE_WIDTH + LayoutMetrics.GAP_WIDE ;

	/**
	 * 宽布局宽度：PANEL_WIDTH + TREE_WIDTH + 2*LayoutMetrics.GAP_WIDE
	 */
	public static final int WIDE_WIDTH = PANEL_WIDTH + TREE_WIDTH + 2 * LayoutMetrics.GAP_WIDE ;

	/**
	 * 高布局高度：LIST_WIDTH + TREE_HEIGHT + 3*LayoutMetrics.INSET
	 */
	public static final int TALL_HEIGHT = LIST_WIDTH + TREE_HEIGHT + 3 * LayoutMetrics.INSET ;

	/**
	 * 字段宽度
	 */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(15) ;

	/**
	 * 填充大小
	 */
	public static final int PADDING = UIConstants.DPIAdjust(12) ;

	/**
	 * 小边距
	 */
	public static final int MARGIN_SMALL = UIConstants.DPIAdjust(12) ;

	/**
	 * 小间距
	 */
	public static final int SMALL_GAP = UIConstants.DPIAdjust(9) ;

	/**
	 * 微小间距
	 */
	public static final int TINY_GAP = UIConstants.DPIAdjust(9) ;

	/**
	 * 最小间距
	 */
	public static final int MIN_GAP = UIConstants.DPIAdjust(4) ;

	/**
	 * 区域输入框宽度：3*LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap，与其下的按钮行同宽
	 */
	public static final int rangeWidth = 3 * LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap ;

	/**
	 * 表样式预览中一个单元格的宽度
	 */
	public static final int cellWidth = UIConstants.DPIAdjust(12) ;

	/**
	 * 表样式预览中一个单元格的高度
	 */
	public static final int cellHeight = UIConstants.DPIAdjust(10) ;

	/**
	 * 单元格内文字色块的宽度：左右各留 3
	 */
	public static final int patternWidth = cellWidth - 6 ;

	/**
	 * 单元格内文字色块的高度：上下各留 4
	 */
	public static final int patternHeight = cellHeight - 8 ;
}
