package app.model.shape;

/**
 * 带有资源的动作：其方式值（声音动作为多媒体资源的标识）
 * 
 */
public interface BinderImpl {

	/**
	 * 设置方式值
	 */
	void setMode(int mode);

	/**
	 * 返回方式值
	 */
	int getMode();
}
