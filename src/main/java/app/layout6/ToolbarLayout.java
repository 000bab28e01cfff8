package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 工具栏布局常量接口
 * 定义工具栏及其相关组件的布局尺寸
 */
public interface ToolbarLayout
{
	/**
	 * 工具栏宽度
	 */
	public static final int TOOLBAR_WIDTH = UIConstants.DPIAdjust(500) ;

	/**
	 * 工具栏高度
	 */
	public static final int TOOLBAR_HEIGHT = UIConstants.DPIAdjust(280) ;

	/**
	 * 按钮位置X坐标：TOOLBAR_WIDTH - DPIAdjust(95)
	 */
	public static final int BUTTON_X = TOOLBAR_WIDTH - UIConstants.DPIAdjust(95) ;

	/**
	 * 按钮位置Y坐标：TOOLBAR_HEIGHT - DPIAdjust(130)
	 */
	public static final int BUTTON_Y = TOOLBAR_HEIGHT - UIConstants.DPIAdjust(130) ;

	/**
	 * 夹持点宽度
	 */
	public static final int GRIP_WIDTH = UIConstants.DPIAdjust(175) ;

	/**
	 * 夹持点高度
	 */
	public static final int GRIP_HEIGHT = UIConstants.DPIAdjust(85) ;

	/**
	 * 夹持点间距
	 */
	public static final int GRIP_GAP = UIConstants.DPIAdjust(20) ;

	/**
	 * 夹持点偏移：BUTTON_X - GRIP_HEIGHT
	 */
	public static final int GRIP_OFFSET = BUTTON_X - GRIP_HEIGHT ;

	/**
	 * 小图标尺寸
	 */
	public static final int ICON_SIZE_SMALL = UIConstants.DPIAdjust(17) ;

	/**
	 * 字段位置X坐标：TOOLBAR_WIDTH - DPIAdjust(180)
	 */
	public static final int FIELD_X = TOOLBAR_WIDTH - UIConstants.DPIAdjust(180) ;

	/**
	 * 字段位置Y坐标：TOOLBAR_HEIGHT - DPIAdjust(25)
	 */
	public static final int FIELD_Y = TOOLBAR_HEIGHT - UIConstants.DPIAdjust(25) ;

	/**
	 * 停靠区域宽度
	 */
	public static final int DOCK_WIDTH = UIConstants.DPIAdjust(330) ;

	/**
	 * 停靠区域高度
	 */
	public static final int DOCK_HEIGHT = UIConstants.DPIAdjust(200) ;

	/**
	 * 调色板宽度
	 */
	public static final int PALETTE_WIDTH = UIConstants.DPIAdjust(230) ;

	/**
	 * 调色板高度
	 */
	public static final int PALETTE_HEIGHT = UIConstants.DPIAdjust(222) ;

	/**
	 * 项目宽度
	 */
	public static final int ITEM_WIDTH = UIConstants.DPIAdjust(70) ;

	/**
	 * 项目高度
	 */
	public static final int ITEM_HEIGHT = UIConstants.DPIAdjust(100) ;

	/**
	 * 工具插槽宽度
	 */
	public static final int SLOT_WIDTH = UIConstants.DPIAdjust(235) ;

	/**
	 * 工具插槽高度
	 */
	public static final int SLOT_HEIGHT = UIConstants.DPIAdjust(75) ;

	/**
	 * 工具插槽间距
	 */
	public static final int SLOT_GAP = UIConstants.DPIAdjust(75) ;

	/**
	 * 插槽填充
	 */
	public static final int SLOT_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 箭头尺寸
	 */
	public static final int ARROW_SIZE = UIConstants.DPIAdjust(17) ;

	/**
	 * 列表宽度
	 */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(220) ;

	/**
	 * 列表高度
	 */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(90) ;

	/**
	 * 标题宽度
	 */
	public static final int HEADER_WIDTH = UIConstants.DPIAdjust(250) ;

	/**
	 * 标题高度
	 */
	public static final int HEADER_HEIGHT = UIConstants.DPIAdjust(48) ;

	/**
	 * 标题间距
	 */
	public static final int HEADER_GAP = UIConstants.DPIAdjust(5) ;

	/**
	 * 底部区域宽度
	 */
	public static final int FOOTER_WIDTH = UIConstants.DPIAdjust(150) ;

	/**
	 * 底部区域高度
	 */
	public static final int FOOTER_HEIGHT = UIConstants.DPIAdjust(320) ;

	/**
	 * 选择性粘贴对话框宽度
	 */
	public static final int PASTE_DIALOG_WIDTH = UIConstants.DPIAdjust(420) ;

	/**
	 * 选择性粘贴对话框高度
	 */
	public static final int PASTE_DIALOG_HEIGHT = UIConstants.DPIAdjust(250) ;

	/**
	 * 源名称截断时留出的宽度（"源:"标签及边距）
	 */
	public static final int PASTE_SOURCE_INSET = UIConstants.DPIAdjust(40) ;

	/**
	 * 结果分组宽度
	 */
	public static final int PASTE_RESULT_WIDTH = UIConstants.DPIAdjust(330) ;

	/**
	 * 结果分组高度
	 */
	public static final int PASTE_RESULT_HEIGHT = UIConstants.DPIAdjust(100) ;

	/**
	 * 结果分组相对“粘贴”单选按钮的Y偏移，位于形式列表之下
	 */
	public static final int PASTE_RESULT_Y = UIConstants.DPIAdjust(96) ;

	/**
	 * 说明文字在结果分组中的X坐标
	 */
	public static final int PASTE_TEXT_X = UIConstants.DPIAdjust(10) ;

	/**
	 * 说明文字在结果分组中的Y坐标（标题之下）
	 */
	public static final int PASTE_TEXT_Y = UIConstants.DPIAdjust(22) ;

	/**
	 * 说明文字宽度：PASTE_RESULT_WIDTH - 2 * PASTE_TEXT_X
	 */
	public static final int PASTE_TEXT_WIDTH = PASTE_RESULT_WIDTH - 2 * PASTE_TEXT_X ;

	/**
	 * 说明文字高度
	 */
	public static final int PASTE_TEXT_HEIGHT = UIConstants.DPIAdjust(70) ;
}
