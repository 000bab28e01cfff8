/*
 * Builds a disabled, bold menu item with a DPI-scaled size that shows fixed text, and reinstalls
 * PlaceholderMenuItemUI on every updateUI call so its painting survives look-and-feel changes.
 */
package app.filebrowser;

import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Font;

class PlaceholderMenuItem extends EMenuItem{

	final MenuFactory owner;

	public PlaceholderMenuItem(MenuFactory _owner, String string) {
		super(string, null, 0, 131072);
		owner = _owner;
		setPreferredSize(new Dimension(UIConstants.DPIAdjust(100),
				UIConstants.DPIAdjust(30)));
		String n = getFont().getName();
		setFont(new Font(n, Font.BOLD, UIConstants.DPIAdjust(12)));
		setEnabled(false);
	}

	@Override
	public void updateUI() {
		setUI(new PlaceholderMenuItemUI(owner));
	}
}
