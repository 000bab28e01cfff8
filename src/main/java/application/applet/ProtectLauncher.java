package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Queues a ProtectTask on the event thread, then revalidates the application component.
 */
class ProtectLauncher implements Runnable {
	final BaseApplet		applet;

	private final boolean	protect;

	ProtectLauncher(final BaseApplet applet, final boolean protect) {
		this.applet = applet;
		this.protect = protect;
	}

	@Override
	public void run() {
		// The task only runs later, after this revalidate call has returned.
		SwingUtilities.invokeLater(new ProtectTask(this, this.protect));
		((JComponent) Application.getInstance()).revalidate();
	}
}
