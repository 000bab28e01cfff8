package emo.commonkit.image;

/**
 * Settings of an image layer: blend mode, style, scale, opacity, lock and hidden state, level and
 * bit flags.
 */
public interface ImageOptions {

	/**
	 * 得到图片混合的模式
	 * 
	 * @return 图片混合的模式
	 */
	public int getMode();

	public void setMode(int mode);

	/**
	 * 得到图片混合的类型
	 * 
	 * @return 图片混合的类型
	 */
	public int getStyle();

	/**
	 * 设置图片混合类型
	 * 
	 * @param type
	 *            混合类型
	 */
	public void setStyle(int type);

	/**
	 * 得到图片混合时允许的比例
	 * 
	 * @return 得到的比例
	 */
	public float getScale();

	/**
	 * 设置图片混合比例
	 * 
	 * @param scale
	 *            混合比例
	 */
	public void setScale(float scale);

	/**
	 * 页面透明度
	 */
	public float getOpacity();

	/**
	 * 页面透明度
	 */
	public void setOpacity(float opacity);

	/**
	 * 得到渐变颜色名称表
	 * 
	 * @return 渐变颜色名称表
	 */
	public String[] getNames();

	/**
	 * 是否用此渐变效果
	 * 
	 * @return 是否用此渐变效果
	 */
	public boolean isEnabled();

	
	/**
	 * Separate from isHidden; the interface does not tie the two together.
	 */
	public boolean isVisible();
	
	/**
	 * 获取填充效果
	 * 
	 * @return
	 */
	public int getIndex();

	/**
	 * 获取拖动改变值
	 * 
	 * @return 拖动改变值
	 */
	public int getLevel();

	/**
	 * 设置拖动改变值
	 * 
	 * @param level
	 *            拖动改变值
	 */
	public void setLevel(int level);

	/**
	 * 是否锁定
	 * 
	 * @return 是否锁定
	 */
	public boolean isLocked();

	/**
	 * 设置锁定
	 * 
	 * @param lk
	 *            是否锁定
	 */
	public void setLocked(boolean lk);

	/**
	 * 是否隐藏图层
	 * 
	 * @return 是否隐藏
	 */
	public boolean isHidden();

	/**
	 * 设置隐藏图层
	 * 
	 * @param hidden
	 *            是否隐藏图层
	 */
	public void setHidden(boolean hidden);

	/**
	 * 设置标志
	 * 
	 * @param flag
	 *            用二进制表示 最后一位表示是否选中，
	 */
	public boolean setFlagAt(int index,boolean flag) ;

	/**
	 * @param flag
	 *            用二进制表示 最后一位表示是否选中，
	 */
	public boolean isFlagSet(int flag);
}
