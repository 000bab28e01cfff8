/*
 * Carries an author name to the event thread by queuing an AuthorTask, then revalidates the
 * application component, which must be a JComponent for the cast to succeed.
 */
package application.applet;

import application.Application;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class AuthorLauncher implements Runnable {
	final BaseApplet	applet;

	private final String	author;

	AuthorLauncher(final BaseApplet applet, final String author) {
		this.applet = applet;
		this.author = author;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new AuthorTask(this, this.author));
		((JComponent) Application.getInstance()).revalidate();
	}
}
