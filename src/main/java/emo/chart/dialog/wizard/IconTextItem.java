package emo.chart.dialog.wizard;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * 自定义带有ICON的文本信息
 * 
 */
public class IconTextItem implements Serializable {

	/**
	 * 文本
	 */
	private String text;
	/**
	 * ICON
	 */
	private Icon icon;

	/**
	 * 构造函数
	 * 
	 * @param text
	 *            文本
	 * @param icon
	 *            ICON
	 */
	public IconTextItem(String text, Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	/**
	 * 获得文本信息
	 * 
	 * @return 返回文本信息
	 */
	public String getText() {
		return text;
	}

	/**
	 * 获得ICON
	 * 
	 * @return 返回ICON
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * 返回文本信息
	 * 
	 * @return 返回文本信息
	 */
	@Override
	public String toString() {
		// The result is null when the item was built with null text.
		return text;
	}
}
