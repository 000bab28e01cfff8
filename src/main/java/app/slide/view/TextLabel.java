/*
 * A label whose every UI update installs CompoundLabelUI, so only its text is painted.
 */
package app.slide.view;

import emo.ebeans.ELabel;

import java.awt.Graphics;

/**
 * 文字标签组件。
 *
 */
class TextLabel extends ELabel {

	/**
	 * 绘制标签的外观和文字。
	 */
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * 安装标签的自定义外观组件。
	 */
	public void updateUI() {
		// 修改标签显示属性
		setUI(new CompoundLabelUI());
	}
}
