package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 旋转控件布局常量接口
 * 定义旋转控件的尺寸和组件布局
 */
public interface SpinnerLayout
{
	/**
	 * 旋转填充
	 */
	public static final int SPIN_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 旋转宽度
	 */
	public static final int SPIN_WIDTH = UIConstants.DPIAdjust(68) ;

	/**
	 * 旋转高度
	 */
	public static final int SPIN_HEIGHT = UIConstants.DPIAdjust(70) ;

	/**
	 * 字段宽度
	 */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(125) ;

	/**
	 * 字段高度
	 */
	public static final int FIELD_HEIGHT = UIConstants.DPIAdjust(100) ;

	/**
	 * 按钮宽度
	 */
	public static final int BUTTON_WIDTH = UIConstants.DPIAdjust(25) ;

	/**
	 * 按钮间距
	 */
	public static final int BUTTON_GAP = UIConstants.DPIAdjust(5) ;

	/**
	 * 按钮高度
	 */
	public static final int BUTTON_HEIGHT = UIConstants.DPIAdjust(30) ;

	/**
	 * 箭头X坐标
	 */
	public static final int ARROW_X = UIConstants.DPIAdjust(90) ;

	/**
	 * 箭头Y坐标
	 */
	public static final int ARROW_Y = UIConstants.DPIAdjust(125) ;

	/**
	 * 箭头大小
	 */
	public static final int ARROW_SIZE = UIConstants.DPIAdjust(1) ;

	/**
	 * 箭头间距
	 */
	public static final int ARROW_GAP = UIConstants.DPIAdjust(2) ;

	/**
	 * 箭头边框
	 */
	public static final int ARROW_BORDER = UIConstants.DPIAdjust(2) ;

	/**
	 * 箭头填充
	 */
	public static final int ARROW_PAD = UIConstants.DPIAdjust(6) ;
}
