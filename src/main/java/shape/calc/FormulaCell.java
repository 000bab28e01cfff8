package shape.calc;

import java.util.ArrayList;

/**
 *  表达式对象接口。
 */
public interface FormulaCell{

	/**
	 * 取表达式中的文本内容。
	 *
	 * @return 表达式中的文本内容。
	 */
	public String getText();

	/**
	 * 将字符串消息给表达式控件显示。
	 *
	 * @param msg    消息字符串。
	 * @param index  消息显示的位置。
	 * @param count  消息占有的长度。
	 */
	public void showMessage(String msg, int index, int count);

	/**
	 * 设置表达式的类型。
	 *
	 * @param type 类型。
	 */
	public void setType(byte type);

    /**
     * 取表达式的内容值。
     * @return 表达式的内容值。
     */
	ArrayList getValues();

    /**
     * 取表达式的计算栈。
     *
     * @return 表达式的计算栈。
     */
	 FloatStack getStack();

	/**
	 * Converts one entry of getValues to a number.
	 */
	float toFloat(Object value);

    /**
	 * 取表达式的类型。
	 *
	 * @return 表达式的类型。
	 */
	byte getType();

	/**
	 * 取表达式的计算结果值。
	 *
	 * @return 表达式的计算结果值。
	 */
	float getValue();

	/**
	 * 取表达式的值合法标志。
	 *
	 * @return 表达式的值合法标志。
	 */
	boolean isValid();

	/**
	 * 设置表达式的合法状态。
	 *
	 * @param valid 是否合法。
	 */
	void setValid(boolean valid);

	/**
	 * 克隆该对象。
	 *
	 * @return 复制的表达式对象。
	 */
	FormulaCell clone();


}
