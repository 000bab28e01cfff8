package app.color.picker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The mouse on the floating panel of a ComponentGroup: a press on the panel gives it the focus,
 * so that the arrow and mnemonic keys reach the group.
 */
public class MouseHandler extends MouseAdapter {

	private final JComponent panel;

	public MouseHandler(JComponent panel) {
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (panel.isEnabled() && !panel.hasFocus()) {
			panel.requestFocusInWindow();
		}
	}
}
