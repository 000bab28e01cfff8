package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 窗口布局常量接口
 * 定义窗口相关的尺寸和位置
 */
public interface WindowLayout
{
	/**
	 * 最大宽度
	 */
	public static final int MAX_WIDTH = UIConstants.DPIAdjust(480) ;

	/**
	 * 最小宽度
	 */
	public static final int MIN_WIDTH = UIConstants.DPIAdjust(580) ;

	/**
	 * 标题栏高度
	 */
	public static final int TITLE_BAR = UIConstants.DPIAdjust(80) ;

	/**
	 * 标题高度
	 */
	public static final int CAPTION_HEIGHT = UIConstants.DPIAdjust(120) ;

	/**
	 * 客户区域X坐标
	 */
	public static final int CLIENT_X = UIConstants.DPIAdjust(100) ;

	/**
	 * 客户区域Y坐标
	 */
	public static final int CLIENT_Y = UIConstants.DPIAdjust(180) ;

	/**
	 * 工具栏高度
	 */
	public static final int TOOLBAR_HEIGHT = UIConstants.DPIAdjust(125) ;

	/**
	 * 状态栏高度
	 */
	public static final int STATUS_HEIGHT = UIConstants.DPIAdjust(115) ;

	/**
	 * 侧边栏宽度
	 */
	public static final int SIDE_WIDTH = UIConstants.DPIAdjust(160) ;

	/**
	 * 框架间距
	 */
	public static final int FRAME_GAP = UIConstants.DPIAdjust(50) ;

	/**
	 * 对话框内容宽度
	 */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(460) ;

	/**
	 * 输入框前标签的宽度
	 */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 行尾复选框的宽度
	 */
	public static final int CHECK_BOX_WIDTH = UIConstants.DPIAdjust(120) ;

	/**
	 * 单选按钮之后的输入框X坐标
	 */
	public static final int FIELD_X = UIConstants.DPIAdjust(170) ;
}
