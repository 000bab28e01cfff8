/*
 * Queues a StopTrackChangesTask on the Swing event thread for the applet, then requests
 * revalidation of the application component.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class StopTrackChangesLauncher implements Runnable {
	final BaseApplet applet;

	StopTrackChangesLauncher(final BaseApplet applet) {
		this.applet = applet;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new StopTrackChangesTask(this));
		((JComponent) Application.getInstance()).revalidate();
	}
}
