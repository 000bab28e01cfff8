/*
 * A non-opaque toggle button whose painting is done by PageToggleButtonUI.
 */
package app.grid.header;

import emo.ebeans.EToggleButton;

class PageToggleButton extends EToggleButton
{
	public PageToggleButton()
	{
		super();
		setOpaque(false);
		setUI(new PageToggleButtonUI());
	}
}
