/*
 * Queues an AcceptRevisionsTask on the Swing event thread for the given applet, then asks the
 * application component to revalidate.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class AcceptRevisionsLauncher implements Runnable {
	final BaseApplet applet;

	AcceptRevisionsLauncher(final BaseApplet applet) {
		this.applet = applet;
	}

	@Override
	public void run() {
		// invokeLater never runs the task at once, so the revalidate request below is made before
		// the queued task has run.
		SwingUtilities.invokeLater(new AcceptRevisionsTask(this));
		((JComponent) Application.getInstance()).revalidate();
	}
}
