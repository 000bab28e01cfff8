package emo.ebeans;

import javax.swing.Icon;

/**
 * A menu of the kit: an EButtonMenu that is wholly a menu (pressing it opens its items).
 */
public class EMenu extends EButtonMenu {

	public EMenu() {
		super(0);
		getPopupMenu();
	}

	public EMenu(String text, char mnemonic) {
		this();
		setText(text);
		if (mnemonic != 0) {
			setMnemonic(mnemonic);
		}
	}

	public EMenu(String text, Icon icon, char mnemonic) {
		this(text, mnemonic);
		setIcon(icon);
	}

	public EMenu(String text, int type, int masks, int flag) {
		this();
		setText(text);
		this.type = type;
		this.masks = masks;
		this.flag = flag;
	}

	public boolean isMenu() {
		return true;
	}

	/**
	 * Recycles the items of the array that no menu shows any more (EMenuItem.recycle), and
	 * empties the array.
	 */
	public static void checkRecycle(Object[] items) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof EMenuItem && ((EMenuItem) items[i]).getParent() == null) {
				((EMenuItem) items[i]).recycle();
			}
			items[i] = null;
		}
	}
}
