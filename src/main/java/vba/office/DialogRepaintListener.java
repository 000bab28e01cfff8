/*
 * Repaints the given EDialog whenever any action event reaches this listener, ignoring the event's
 * content; the application reference is only stored.
 */
package vba.office;

import emo.ebeans.EDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogRepaintListener implements ActionListener {
	final AbstractApplication app;
	private final EDialog dialog;

	DialogRepaintListener(AbstractApplication iapp, EDialog dt) {
		app = iapp;
		dialog = dt;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.repaint();
	}
}
