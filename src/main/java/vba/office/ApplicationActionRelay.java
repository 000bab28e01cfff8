/*
 * Forwards every AWT action event unchanged to the owning application's actionPerformed, so the
 * application handles all such events itself.
 */
package vba.office;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplicationActionRelay implements ActionListener{
	final AbstractApplication app;
	
	ApplicationActionRelay(AbstractApplication iapp) {
		app = iapp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		app.actionPerformed(e);
	}

}
