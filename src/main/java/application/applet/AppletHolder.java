package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Queues an AddWorkbookTask on the event thread, then revalidates the application component.
 */
class AppletHolder implements Runnable {
	final BaseApplet		applet;

	private final String	type;

	AppletHolder(final BaseApplet applet, final String type) {
		this.applet = applet;
		this.type = type;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new AddWorkbookTask(this, this.type));
		((JComponent) Application.getInstance()).revalidate();
	}
}
