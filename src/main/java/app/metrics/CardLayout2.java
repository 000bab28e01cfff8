package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 卡片布局常量接口 2
 * 定义卡片及其相关组件的布局尺寸
 */
public interface CardLayout2
{
	/**
	 * 卡片宽度
	 */
	public static final int CARD_WIDTH = UIConstants.DPIAdjust(150) ;

	/**
	 * 卡片高度
	 */
	public static final int CARD_HEIGHT = UIConstants.DPIAdjust(95) ;

	/**
	 * 卡片右侧坐标：CARD_WIDTH + DPIAdjust(30)
	 */
	public static final int CARD_RIGHT = CARD_WIDTH + UIConstants.DPIAdjust(30) ;

	/**
	 * 卡片内边距
	 */
	public static final int CARD_PAD = UIConstants.DPIAdjust(30) ;

	/**
	 * 卡片主体宽度
	 */
	public static final int CARD_BODY_WIDTH = UIConstants.DPIAdjust(385) ;

	/**
	 * 卡片主体高度
	 */
	public static final int CARD_BODY_HEIGHT = UIConstants.DPIAdjust(184) ;

	/**
	 * 卡片底部Y坐标
	 */
	public static final int CARD_FOOTER_Y = UIConstants.DPIAdjust(88) ;

	/**
	 * 卡片底部高度
	 */
	public static final int CARD_FOOTER_HEIGHT = UIConstants.DPIAdjust(125) ;

	/**
	 * 卡片侧边大小
	 */
	public static final int CARD_SIDE = UIConstants.DPIAdjust(285) ;

	/**
	 * 卡片边框
	 */
	public static final int CARD_BORDER = UIConstants.DPIAdjust(2) ;

	/**
	 * 卡片图标
	 */
	public static final int CARD_ICON = UIConstants.DPIAdjust(10) ;

	/**
	 * 卡片图标间距
	 */
	public static final int CARD_ICON_GAP = UIConstants.DPIAdjust(60) ;

	/**
	 * 卡片图标尺寸
	 */
	public static final int CARD_ICON_SIZE = UIConstants.DPIAdjust(36) ;

	/**
	 * 卡片标记
	 */
	public static final int CARD_MARK = UIConstants.DPIAdjust(6) ;

	/**
	 * 卡片标记间距
	 */
	public static final int CARD_MARK_GAP = UIConstants.DPIAdjust(17) ;

	/**
	 * 卡片标记尺寸
	 */
	public static final int CARD_MARK_SIZE = UIConstants.DPIAdjust(13) ;

	/**
	 * 卡片标签
	 */
	public static final int CARD_TAB = UIConstants.DPIAdjust(60) ;

	/**
	 * 卡片标签间距
	 */
	public static final int CARD_TAB_GAP = UIConstants.DPIAdjust(70) ;

	/**
	 * 卡片标签宽度
	 */
	public static final int CARD_TAB_WIDTH = UIConstants.DPIAdjust(80) ;
}
