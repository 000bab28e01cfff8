/*
 * Queues a ModifiedFlagTask carrying the requested modified value onto the Swing event thread,
 * then requests revalidation of the application component.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class ModifiedFlagLauncher implements Runnable {
	final BaseApplet		applet;

	private final boolean	modified;

	ModifiedFlagLauncher(final BaseApplet applet, final boolean modified) {
		this.applet = applet;
		this.modified = modified;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new ModifiedFlagTask(this, this.modified));
		((JComponent) Application.getInstance()).revalidate();
	}
}
