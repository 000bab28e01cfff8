package emo.ebeans.data;

import emo.ebeans.EButtonMenu;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;

/**
 * The button at the end of a tool bar that holds the components the bar has no room for: pressing
 * it opens them as a menu below it.
 */
public class MoreButton extends EButtonMenu {

	/** The width (and least height) of the button. */
	public static final int WIDTH = UIConstants.DPIAdjust(14);

	public MoreButton() {
		super("»", null, 0, 0, 0);
		setToolTipText("更多");
	}

	/**
	 * Takes the components out of the menu (they go back to the bar or into the menu anew).
	 */
	public void clear() {
		if (popupMenu != null) {
			popupMenu.removeAll();
		}
	}

	/**
	 * Whether a component lies in the menu.
	 */
	public boolean holds(Component c) {
		return popupMenu != null && c != null && c.getParent() == popupMenu;
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.width = WIDTH;
		if (d.height < WIDTH) {
			d.height = WIDTH;
		}
		return d;
	}
}
