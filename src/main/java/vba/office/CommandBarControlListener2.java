/*
 * Reacts to custom bar menu clicks whose action id matches this control's. It records the control
 * as the command bars' current action control, then either shows a control by its tcid or runs the
 * command on a new thread.
 */
package vba.office;

import vba.office.event.CustomBarEvent;
import vba.office.event.CustomBarListener;

class CommandBarControlListener2 implements CustomBarListener{
	final CommandBarControl control;
	private final AbstractApplication app;
	private final String command;
	
	CommandBarControlListener2(CommandBarControl r, AbstractApplication iapp, String s) {
		control = r;
		app = iapp;
		command = s;
	}
	
	@Override
	public void menuClicked(CustomBarEvent e) {
		// Clicks are ignored until the control has an mControl, and so are clicks carrying any
		// other action id.
		if (this.control.mControl != null) {
			if (e.getActionID() == control.mControl.getActionId()) {
				app.getCommandBars().actionControl = control;
				// With no command, a zero tbid and a tcid above 1 (for example tcid 2), the
				// control is shown and nothing is run.
				if (command == null && control.tbid == 0 && control.tcid > 1) {
					control.showControl(control.tcid);
				} else {
					// Run executes on its own thread, so menuClicked returns without waiting for
					// the command to finish.
					new Thread(new RunCommandTask(this, app, command)).start();
				}
			}
		}
	}
}
