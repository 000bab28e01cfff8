package app.layout6;

import emo.ebeans.UIConstants;

/**
 * 内部边距布局常量接口
 * 定义容器内部边距的尺寸
 */
public interface InsetLayout
{
	/**
	 * 内部边距宽度
	 */
	public static final int INSET_WIDTH = UIConstants.DPIAdjust(290) ;

	/**
	 * 内部边距高度
	 */
	public static final int INSET_HEIGHT = UIConstants.DPIAdjust(110) ;
}
