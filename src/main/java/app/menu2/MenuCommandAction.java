/*
 * Routes menu events by the command id fixed at construction. Two ids forward the event to
 * listeners on the application context. Any other id dispatches a command when the source item's
 * order is 0, and otherwise collapses the owning panel.
 */
package app.menu2;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MenuCommandAction extends EAction {
	private int commandId;
	private AppContext2 app;
	private PopupMenuPanel owner;

	public MenuCommandAction(AppContext2 app, PopupMenuPanel menu, int commandId) {
		this.commandId = commandId;
		this.app = app;
		this.owner = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(commandId == 4097) {
			((ActionListener)app.menuListener).actionPerformed(e);
		} else if(commandId == 4098) {
			app.commandListener.actionPerformed(e);
		} else if(((EMenuItem)e.getSource()).order == 0) {
			app.commands.dispatch(280, 360);
		} else {
			owner.setExpanded(false, true);
		}
	}
}
