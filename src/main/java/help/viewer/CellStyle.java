package help.viewer;

import java.awt.AWTEvent;

import javax.swing.JFrame;

/**
 * Base of the help window (FrameEdge), which runs in its own process: HelpShortcutHandler
 * registers it as the frame whose events it forwards, and the main application drives it by
 * commands such as "Show eio", "Show Topic:..." and "Show Again".
 */
public abstract class CellStyle extends JFrame {

	/**
	 * @param title	the window title
	 */
	protected CellStyle(String title) {
		super(title);
	}

	/**
	 * Handles an AWT event that HelpShortcutHandler forwards before its own handling.
	 * @param event	the event
	 */
	public abstract void onAwtEvent(AWTEvent event);

	/**
	 * Carries out one command sent by the main application.
	 * @param cmds	the command text
	 */
	protected abstract void processCommand(String cmds);
}
