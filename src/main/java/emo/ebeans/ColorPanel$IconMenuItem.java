package emo.ebeans;

import javax.swing.Icon;

/**
 * A command of a colour menu shown with an icon and text (more colours, the picker, a gradient).
 */
class ColorPanel$IconMenuItem extends EMenuItem {

	ColorPanel$IconMenuItem(String text, Icon icon, int masks, int flag) {
		super(text, icon, masks, flag);
	}

	/**
	 * @param mnemonic the mnemonic character in the low byte (the bits above it are the group)
	 */
	public static ColorPanel$IconMenuItem create(String text, Icon icon, String tip, int mnemonic, int masks, int flag) {
		ColorPanel$IconMenuItem item = new ColorPanel$IconMenuItem(text, icon, masks, flag);
		if ((mnemonic & 0xff) != 0) {
			item.setMnemonic((char) (mnemonic & 0xff));
		}
		if (tip != null) {
			item.setToolTipText(tip);
		}
		return item;
	}
}
