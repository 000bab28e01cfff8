/*
 * Maps a custom bar menu action id to an OLE command id through ConstantsTransferToolKit. When the
 * mapped id is not -1, it runs that OLE action and sets the event's cancel flag from the result.
 */
package vba.office;

import vba.office.event.CustomBarEvent;
import vba.office.event.CustomBarListener;

class OleMenuListener implements CustomBarListener{
	private final AbstractApplication app;
	
	OleMenuListener(AbstractApplication iapp) {
		app = iapp;
	}
	
	@Override
	public void menuClicked(CustomBarEvent e) {
		int canvasId = -1;
		int actionId = e.getActionID();
		ConstantsTransferToolKit toolKit = ConstantsTransferToolKit.getToolKit();
		int id1 = toolKit.getMSOLECMDIDFromYozo(actionId);
		// A mapped id equal to -1 (held in canvasId) skips the OLE action and leaves the event's
		// cancel flag as it was.
		if (id1 != canvasId) {
			e.setCancel(ApplicationFactory.doOLEAction(app, id1));
		}
	}

}
