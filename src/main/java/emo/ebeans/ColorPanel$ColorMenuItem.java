package emo.ebeans;

import javax.swing.Icon;

/**
 * A swatch of a colour menu: an item whose icon is the colour (or the line or fill style) it
 * applies.
 */
class ColorPanel$ColorMenuItem extends EMenuItem {

	ColorPanel$ColorMenuItem(String text, Icon icon, int masks, int flag) {
		super(text, icon, masks, flag);
	}

	/**
	 * @param code the swatch's index in its palette in the low byte, the palette's type above it
	 */
	public static ColorPanel$ColorMenuItem create(String text, Icon icon, String tip, int code, int masks, int flag) {
		ColorPanel$ColorMenuItem item = new ColorPanel$ColorMenuItem(text, icon, masks, flag);
		if (tip != null) {
			item.setToolTipText(tip);
		}
		return item;
	}
}
