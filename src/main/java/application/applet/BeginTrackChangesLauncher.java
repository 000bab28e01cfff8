/*
 * Queues a BeginTrackChangesTask on the Swing event thread for the applet, then requests
 * revalidation of the application component.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class BeginTrackChangesLauncher implements Runnable {
	final BaseApplet applet;

	BeginTrackChangesLauncher(final BaseApplet applet) {
		this.applet = applet;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new BeginTrackChangesTask(this));
		((JComponent) Application.getInstance()).revalidate();
	}
}
