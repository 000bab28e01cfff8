package emo.ebeans.taskpane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import emo.ebeans.EMenu;

/**
 * A drop-down button of the task pane and its panels: it shows an icon and opens a menu of the
 * groups (MenuGroup) added to it below itself. Listening to the focus of its window, it closes
 * its menu when the window loses the focus.
 */
public class ETPMenu extends EMenu implements FocusListener {

	/**
	 * @param icons the Icon of the button, or the data of the icons of its states
	 * @param type the kind of button (4 for a colour button, whose property 9 is its colour)
	 * @param masks the masks of the button
	 * @param flag the flags of the button (0x40000000 for a button of the extended style)
	 */
	public ETPMenu(Object icons, int type, int masks, int flag) {
		super(null, type, masks, flag);
		if (icons != null) {
			setIcons(icons);
		}
	}

	/**
	 * Empties the menu; the groups added next make it anew.
	 */
	public void removeAll() {
		if (popupMenu != null) {
			popupMenu.setVisible(false);
			popupMenu.removeAll();
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		if (!e.isTemporary()) {
			setPopupMenuVisible(false);
		}
	}
}
