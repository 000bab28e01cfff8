package emo.ebeans;

import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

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
