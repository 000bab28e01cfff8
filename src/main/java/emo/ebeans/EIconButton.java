package emo.ebeans;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A flat button that shows only its icon (an action set on it gives its icon and tool tip, not
 * its text); the tool tip says what it does.
 */
public class EIconButton extends EButton {

	public EIconButton(Icon icon) {
		super(icon);
		setHideActionText(true);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setMargin(new Insets(0, 0, 0, 0));
	}

	public EIconButton(Icon icon, String toolTip) {
		this(icon);
		setToolTipText(toolTip);
	}

	/**
	 * Takes the action, keeping the icon the button had where the action has none.
	 */
	public void setAction(Action a) {
		Icon icon = getIcon();
		super.setAction(a);
		if (getIcon() == null) {
			setIcon(icon);
		}
	}
}
