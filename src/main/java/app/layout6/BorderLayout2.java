package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 边界布局常量接口
 * 定义边框的大小和内部补白
 */
public interface BorderLayout2
{
	/**
	 * 边框大小
	 */
	public static final int BORDER_SIZE = UIConstants.DPIAdjust(12) ;

	/**
	 * 内部补白
	 */
	public static final int BORDER_INNER = UIConstants.DPIAdjust(7) ;
}
