/*
 * Bold, disabled menu item that cannot be chosen, with a fixed DPI-scaled 120 by 30 size, drawn by
 * HeaderMenuItemUI.
 */
package app.filter.menu;

import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Font;

class HeaderMenuItem extends EMenuItem {

	public HeaderMenuItem(String text) {
		super(text, null, 0, 131072);
		this.setPreferredSize(new Dimension(UIConstants.DPIAdjust(120), UIConstants.DPIAdjust(30)));
		this.setFont(new Font(UIConstants.menuFontName, Font.BOLD, 12));
		this.setEnabled(false);
	}

	@Override
	public void updateUI() {
		this.setUI(new HeaderMenuItemUI());
	}
}
