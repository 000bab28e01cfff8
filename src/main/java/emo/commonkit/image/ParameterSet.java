package emo.commonkit.image;

/**
 * 图片解析器的参数集合。<br>
 * 在注册解析器的时候需要用到此参数集合。
 * 
 */
public interface ParameterSet {

	/**
	 * 参数名：<em>class-name</em>表示解析器的类名，所有解析器都必须设置此值。
	 */
	String CLASS_NAME = "class-name";

	/**
	 * 参数名：<em>insert-dialog-description</em>表示插入图片对话框用的描述。
	 */
	String INSERT_DIALOG_DESCRIPTION = "insert-dialog-description";

	/**
	 * 参数名：<em>save-dialog-description</em>表示另存图片对话框用的描述。
	 */
	String SAVE_DIALOG_DESCRIPTION = "save-dialog-description";

	/**
	 * 参数名：<em>suffix</em>表示图片的扩展名。
	 */
	String SUFFIX = "suffix";

	/**
	 * 设置参数的值。
	 * 
	 * @param name
	 *            要设置的属性名。
	 * @param value
	 *            要设置的属性值。
	 */
	public void setParameter(String name, String value);

	/**
	 * 获得指定属性名的值。
	 * 
	 * @param name
	 *            属性名
	 */
	public String getParameter(String name);

	/**
	 * 清空所有的属性设置。
	 */
	public void clear();
}
