package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 菜单布局常量接口
 * 定义菜单相关的尺寸和间距
 */
public interface MenuLayout
{
	/**
	 * 菜单宽度
	 */
	public static final int MENU_WIDTH = UIConstants.DPIAdjust(180) ;

	/**
	 * 菜单高度
	 */
	public static final int MENU_HEIGHT = UIConstants.DPIAdjust(82) ;

	/**
	 * 菜单项间距
	 */
	public static final int ITEM_GAP = UIConstants.DPIAdjust(6) ;

	/**
	 * 菜单项图标间距
	 */
	public static final int ICON_GAP = UIConstants.DPIAdjust(4) ;

	/**
	 * 子菜单宽度
	 */
	public static final int SUBMENU_WIDTH = UIConstants.DPIAdjust(260) ;

	/**
	 * 快捷键X坐标
	 */
	public static final int SHORTCUT_X = UIConstants.DPIAdjust(190) ;

	/**
	 * 子菜单间距
	 */
	public static final int SUBMENU_GAP = UIConstants.DPIAdjust(120) ;

	/**
	 * 分隔符Y坐标
	 */
	public static final int SEPARATOR_Y = UIConstants.DPIAdjust(100) ;

	/**
	 * 边框大小
	 */
	public static final int BORDER = UIConstants.DPIAdjust(2) ;
}
