package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 面板布局常量接口
 * 定义面板的尺寸和内部布局
 */
public interface PanelLayout
{
	/**
	 * 面板宽度
	 */
	public static final int WIDTH = UIConstants.DPIAdjust(305) ;

	/**
	 * 面板高度
	 */
	public static final int HEIGHT = UIConstants.DPIAdjust(276) ;

	/**
	 * 标题区域高度
	 */
	public static final int TITLE_HEIGHT = UIConstants.DPIAdjust(50) ;

	/**
	 * 主内容区域Y坐标
	 */
	public static final int BODY_Y = UIConstants.DPIAdjust(70) ;

	/**
	 * 左侧区域宽度
	 */
	public static final int LEFT_WIDTH = UIConstants.DPIAdjust(250) ;

	/**
	 * 右侧区域宽度
	 */
	public static final int RIGHT_WIDTH = UIConstants.DPIAdjust(250) ;

	/**
	 * 按钮区域宽度
	 */
	public static final int BUTTON_AREA = UIConstants.DPIAdjust(90) ;

	/**
	 * 按钮Y坐标
	 */
	public static final int BUTTON_Y = UIConstants.DPIAdjust(76) ;

	/**
	 * 边距
	 */
	public static final int MARGIN_Y = UIConstants.DPIAdjust(20) ;
}
