package app.metrics;

import emo.ebeans.UIConstants;

/**
 * 缩略图布局常量接口
 * 定义缩略图及其相关组件的布局尺寸
 */
public interface ThumbnailLayout
{
	/**
	 * 缩略图宽度
	 */
	public static final int THUMB_WIDTH = UIConstants.DPIAdjust(275) ;

	/**
	 * 缩略图高度
	 */
	public static final int THUMB_HEIGHT = UIConstants.DPIAdjust(205) ;

	/**
	 * 缩略图预览宽度
	 */
	public static final int THUMB_PREVIEW_WIDTH = UIConstants.DPIAdjust(270) ;

	/**
	 * 缩略图预览高度
	 */
	public static final int THUMB_PREVIEW_HEIGHT = UIConstants.DPIAdjust(175) ;
}
