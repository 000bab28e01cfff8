/*
 * Handles menu method 0x7000 by calling actionPerformed on the first open window of the "pe"
 * component type, or by having the owner open one when there is none; 0x7001 is accepted with no
 * action, and any other method returns false.
 */
package app.filebrowser;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.system.ActionInfo;

public class PeMenuMethods extends Methods{

	private PeMenuBuilder owner;

	PeMenuMethods(PeMenuBuilder _owner) {
		owner = _owner;
	}

	@Override
	public boolean perform(int method, int flags, EMenuItem item, int source,
			int modifiers) {
		switch (method) {
		case 0x7000:
			ActionInfo ac[] = mainControl.getWindowManager().findDocWindows(null,
					PeMenuBuilder.peId, null);
			if (ac.length > 0) {
				ac[0].actionPerformed(null);
			} else {
				owner.showMenu();
			}
			return true;
		case 0x7001:
		
			return true;
		default:
			return false;
		}
	}
	
}
