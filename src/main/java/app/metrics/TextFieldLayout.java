package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 文本字段布局常量接口
 * 定义文本字段的尺寸和间距
 */
public interface TextFieldLayout
{
	/**
	 * 字段宽度
	 */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(400) ;

	/**
	 * 文本宽度
	 */
	public static final int TEXT_WIDTH = UIConstants.DPIAdjust(350) ;

	/**
	 * 弹出宽度
	 */
	public static final int POPUP_WIDTH = UIConstants.DPIAdjust(400) ;

	/**
	 * 弹出高度
	 */
	public static final int POPUP_HEIGHT = UIConstants.DPIAdjust(315) ;

	/**
	 * 边框大小
	 */
	public static final int BORDER_SIZE = UIConstants.DPIAdjust(1) ;

	/**
	 * 焦点大小
	 */
	public static final int FOCUS_SIZE = UIConstants.DPIAdjust(2) ;
}
