/*
 * A borderless-in-ribbon toggle painted by ToolToggleButtonUI. Each construction overwrites the
 * static width that the UI uses for every instance.
 */
package app.slide.view;

import emo.ebeans.EToggleButton;
import emo.system.AppContext2;

import javax.swing.border.Border;

/**
 * 自定义工具状态按钮组件。
 *
 */
class ToolToggleButton extends EToggleButton {

	AppContext2 context;

	static int buttonWidth;

	ToolToggleButton(AppContext2 context, int width) {
		this.context = context;
		buttonWidth = width;
	}

	public void updateUI() {
		setUI(new ToolToggleButtonUI());
	}

	public Border getBorder() {
		if (context != null && context.ribbonMode)
			return null;
		return super.getBorder();
	}
}
