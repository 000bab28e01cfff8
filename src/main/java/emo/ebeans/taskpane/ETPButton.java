package emo.ebeans.taskpane;

import java.awt.Dimension;

import javax.swing.Icon;

import emo.ebeans.EButton;

/**
 * A flat button of the task pane with text, tool tip and icon.
 */
public class ETPButton extends EButton {

	public ETPButton(String text, String toolTip, Icon icon) {
		super(text);
		setToolTipText(toolTip);
		setIcon(icon);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setHorizontalAlignment(LEFT);
		setRolloverEnabled(true);
	}

	/**
	 * The preferred size packed: the height in the high 16 bits, the width in the low ones.
	 */
	public int getPreferredInfo() {
		Dimension d = getPreferredSize();
		return (d.height << 16) | (char) d.width;
	}

	protected void paintComponent(java.awt.Graphics g) {
		if (getModel().isRollover() || getModel().isPressed()) {
			java.awt.Color c = getModel().isPressed() ? emo.ebeans.UIConstants.C2019_BUTTON_D_PRESSED
					: emo.ebeans.UIConstants.C2019_BUTTON_ROLLOVER;
			g.setColor(c != null ? c : new java.awt.Color(0xdde8f5));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}
}
