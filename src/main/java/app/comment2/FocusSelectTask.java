/*
 * Deferred focus task that gives focus to the chooser's focused component, skipped once the
 * chooser is no longer valid.
 */
package app.comment2;

class FocusSelectTask implements Runnable {
	final JalsaLioChooser panel;

	FocusSelectTask(JalsaLioChooser h) {
		this.panel = h;
	}

	public synchronized void run() {
		if (panel.isValid())
			panel.focusedComponent.requestFocus();
	}
}
