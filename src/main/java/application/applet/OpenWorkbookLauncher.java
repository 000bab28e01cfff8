/*
 * Hands a path or URL and a read-only choice to an OpenWorkbookTask queued on the Swing event
 * thread, then requests revalidation of the application component.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class OpenWorkbookLauncher implements Runnable {
	final BaseApplet		applet;

	private final String	path;

	private final boolean	readOnly;

	OpenWorkbookLauncher(final BaseApplet applet, final String path, final boolean readOnly) {
		this.applet = applet;
		this.path = path;
		this.readOnly = readOnly;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new OpenWorkbookTask(this, this.path, this.readOnly));
		((JComponent) Application.getInstance()).revalidate();
	}
}
