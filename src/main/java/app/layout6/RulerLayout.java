package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 标尺布局常量接口
 * 定义标尺和刻度相关的尺寸和间距
 */
public interface RulerLayout
{
	/**
	 * 标尺长度
	 */
	public static final int RULER_LENGTH = UIConstants.DPIAdjust(321) ;

	/**
	 * 刻度大小
	 */
	public static final int TICK_SIZE = UIConstants.DPIAdjust(5) ;

	/**
	 * 标签宽度
	 */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(32) ;

	/**
	 * 标签间距
	 */
	public static final int LABEL_GAP = UIConstants.DPIAdjust(2) ;

	/**
	 * 主刻度大小
	 */
	public static final int MAJOR_TICK = UIConstants.DPIAdjust(5) ;

	/**
	 * 标签高度
	 */
	public static final int LABEL_HEIGHT = UIConstants.DPIAdjust(17) ;

	/**
	 * 主单位：9*LayoutMetrics.PAD
	 */
	public static final int MAJOR_UNIT = 9 * LayoutMetrics.PAD ;

	/**
	 * 标签偏移：17*LayoutMetrics.PAD + DPIAdjust(10)
	 */
	public static final int LABEL_OFFSET = 17 * LayoutMetrics.PAD + UIConstants.DPIAdjust(10) ;

	/**
	 * 文本X坐标：8*LayoutMetrics.GAP + DPIAdjust(20)
	 */
	public static final int TEXT_X = 8 * LayoutMetrics.GAP + UIConstants.DPIAdjust(20) ;

	/**
	 * 文本宽度
	 */
	public static final int TEXT_WIDTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 文本Y坐标：LayoutMetrics.GAP + DPIAdjust(10)
	 */
	public static final int TEXT_Y = LayoutMetrics.GAP + UIConstants.DPIAdjust(10) ;

	/**
	 * 文本填充
	 */
	public static final int TEXT_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 文本高度
	 */
	public static final int TEXT_HEIGHT = UIConstants.DPIAdjust(75) ;

	/**
	 * 标题Y坐标：LayoutMetrics.GAP + DPIAdjust(20)
	 */
	public static final int CAPTION_Y = LayoutMetrics.GAP + UIConstants.DPIAdjust(20) ;

	/**
	 * 标题宽度
	 */
	public static final int CAPTION_WIDTH = UIConstants.DPIAdjust(129) ;

	/**
	 * 标题高度
	 */
	public static final int CAPTION_HEIGHT = UIConstants.DPIAdjust(98) ;

	/**
	 * 刻度X坐标：TEXT_X - 3*MAJOR_TICK - TEXT_WIDTH - LayoutMetrics.SPACING_X
	 */
	public static final int SCALE_X = TEXT_X - 3 * MAJOR_TICK - TEXT_WIDTH - LayoutMetrics.SPACING_X ;

	/**
	 * 刻度Y坐标：TEXT_X - LayoutMetrics.GAP - 2*MAJOR_TICK - LayoutMetrics.INSET
	 */
	public static final int SCALE_Y = TEXT_X - LayoutMetrics.GAP - 2 * MAJOR_TICK - LayoutMetrics.INSET ;

	/**
	 * 刻度间距：MAJOR_UNIT - 2*LayoutMetrics.PAD - LABEL_HEIGHT
	 */
	public static final int SCALE_GAP = MAJOR_UNIT - 2 * LayoutMetrics.PAD - LABEL_HEIGHT ;

	/**
	 * 刻度长度：65*LayoutMetrics.MARGIN/10
	 */
	public static final int SCALE_LENGTH = 65 * LayoutMetrics.MARGIN / 10 ;

	/**
	 * 刻度高度：31*LayoutMetrics.GAP/10
	 */
	public static final int SCALE_HEIGHT = 31 * LayoutMetrics.GAP / 10 ;

	/**
	 * 刻度步长：3*LayoutMetrics.GAP
	 */
	public static final int SCALE_STEP = 3 * LayoutMetrics.GAP ;

	/**
	 * 刻度起始
	 */
	public static final int SCALE_START = 0 + UIConstants.DPIAdjust(20) ;

	/**
	 * 标尺范围
	 */
	public static final int RULER_EXTENT = UIConstants.DPIAdjust(260) ;

	/**
	 * 标尺偏移：14*LayoutMetrics.MARGIN + LayoutMetrics.PAD/2
	 */
	public static final int RULER_OFFSET = 14 * LayoutMetrics.MARGIN + LayoutMetrics.PAD / 2 ;
}
