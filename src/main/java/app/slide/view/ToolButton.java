/*
 * A button that installs RolloverButtonUI on every UI update and reports no border while the
 * application context is in ribbon mode.
 */
package app.slide.view;

import emo.ebeans.EButton;
import emo.system.AppContext2;

import javax.swing.Icon;
import javax.swing.border.Border;

class ToolButton extends EButton {
	AppContext2 context;

	ToolButton(String label, Icon icon, AppContext2 context) {
		super(label, icon, (char) 0);
		this.context = context;

	}

	public void updateUI() {
		setUI(new RolloverButtonUI());
	}

	public Border getBorder() {
		if (context != null && context.ribbonMode)
			return null;
		return super.getBorder();
	}
}
