/*
 * Menu item that passes title, user object, code and flag straight to EMenuItem.
 */
package app.chart.mouse;

import emo.ebeans.EMenuItem;

public class SimpleMenuItem extends EMenuItem {

	public SimpleMenuItem(String title, Object userObject, int code, int flag) {
		super(title, userObject, code, flag);
	}
}
