/*
 * A disabled, bold menu item with a DPI-scaled preferred size of 120 by 30, painted through
 * TitleMenuItemUI.
 */
package app.filter.dialog;

import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Font;

class TitleMenuItem extends EMenuItem {
	
	public TitleMenuItem(String text) {
		super(text, null, 0, 131072);
		setPreferredSize(new Dimension(UIConstants.DPIAdjust(120), UIConstants.DPIAdjust(30)));
		String fontName = getFont().getName();
		setFont(new Font(fontName, Font.BOLD, UIConstants.DPIAdjust(12)));
		setEnabled(false);
	}

	public void updateUI() {
		setUI(new TitleMenuItemUI());
	}

}
