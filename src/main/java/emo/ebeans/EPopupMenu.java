package emo.ebeans;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.Timer;

/**
 * Popup menu of the kit.
 */
public class EPopupMenu extends JPopupMenu {

	/** Bits the menu's owner keeps with it. */
	public int exFlags;

	public EPopupMenu() {
		if (UIConstants.MENU_BACKCOLOR != null) {
			setBackground(UIConstants.MENU_BACKCOLOR);
		}
	}

	/**
	 * The index of the item under the keys or the mouse, -1 for none.
	 */
	public int getIndex() {
		return getSelectionModel().getSelectedIndex();
	}

	/**
	 * Rolls the items between the roll arrows one step: down shows the next hidden item after
	 * the visible ones and hides the first visible one, up the other way round. Items are then
	 * hidden from the far end until the visible ones fit in height. When nothing is left to show
	 * in that direction the timer stops.
	 *
	 * @param item the roll arrow the mouse rests on
	 * @param down true to roll to the later items
	 * @param index the index of the selected item, -1 for none; a selected item rolled out of
	 *        sight is deselected
	 * @param height the height the menu keeps
	 * @param timer the timer that rolls while the mouse rests on the arrow, or null
	 */
	public void roll(ERollMenuItem item, boolean down, int index, int height, Timer timer) {
		Component[] items = getComponents();
		int first = -1;
		int last = -1;
		for (int i = 0; i < items.length; i++) {
			if (!(items[i] instanceof ERollMenuItem) && items[i].isVisible()) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		int next = -1;
		if (first >= 0) {
			int step = down ? 1 : -1;
			for (int i = (down ? last : first) + step; i >= 0 && i < items.length; i += step) {
				if (!(items[i] instanceof ERollMenuItem)) {
					next = i;
					break;
				}
			}
		}
		if (next < 0) {
			if (timer != null) {
				timer.stop();
			}
			return;
		}
		items[next].setVisible(true);
		items[down ? first : last].setVisible(false);
		// Items are hidden from the far end while the visible ones are taller than the menu.
		Insets insets = getInsets();
		int used = insets.top + insets.bottom;
		for (int i = 0; i < items.length; i++) {
			if (items[i].isVisible()) {
				used += items[i].getPreferredSize().height;
			}
		}
		int far = down ? 0 : items.length - 1;
		while (used > height && far >= 0 && far < items.length && far != next) {
			if (items[far].isVisible() && !(items[far] instanceof ERollMenuItem)) {
				items[far].setVisible(false);
				used -= items[far].getPreferredSize().height;
			}
			far += down ? 1 : -1;
		}
		if (index >= 0 && index < items.length && !items[index].isVisible()) {
			getSelectionModel().clearSelection();
		}
		item.setPath(0);
		revalidate();
	}

	/**
	 * A separator line, horizontal (0, the default) or vertical (1).
	 */
	public static class Separator extends JSeparator {

		public Separator() {
			this(0);
		}

		public Separator(int orientation) {
			super(orientation == 0 ? HORIZONTAL : VERTICAL);
		}

		public Dimension getPreferredSize() {
			return getOrientation() == HORIZONTAL ? new Dimension(0, 1) : new Dimension(1, 0);
		}
	}
}
