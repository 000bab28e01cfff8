/*
 * Action for the login dialog's back button: action code 0 reloads the owning dialog's current
 * page, and any other code does nothing.
 */
package app.cloud.account;

import emo.ebeans.EAction;

import java.awt.event.ActionEvent;

class BackAction extends EAction {
	int actionCode;
	int param;
	LoginDialog owner;

	public BackAction(int action, int param, LoginDialog dlg) {
		this.param = param;
		this.actionCode = action;
		this.owner = dlg;
	}

	public void actionPerformed(ActionEvent e) {
		switch (this.actionCode) {
		case 0:
			this.owner.reloadPage();
		}
	}
}
