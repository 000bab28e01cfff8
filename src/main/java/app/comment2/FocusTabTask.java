/*
 * Deferred focus task that gives focus to the chooser's focused component, without checking
 * validity.
 */
package app.comment2;

class FocusTabTask implements Runnable {
	final JalsaLioChooser panel;

	FocusTabTask(JalsaLioChooser h) {
		this.panel = h;
	}

	public synchronized void run() {
		panel.focusedComponent.requestFocus();
	}
}
