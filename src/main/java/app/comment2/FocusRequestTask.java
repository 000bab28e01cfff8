package app.comment2;

/**
 * Deferred task that gives keyboard focus to the chooser's focused component once the dialog has
 * been laid out. The chooser sets that component only when a thumbnail is selected, so with none
 * nothing is focused.
 */
class FocusRequestTask implements Runnable {
	final JalsaLioChooser panel;

	FocusRequestTask(JalsaLioChooser h) {
		this.panel = h;
	}

	public synchronized void run() {
		if (panel.focusedComponent != null)
			panel.focusedComponent.requestFocus();
	}
}
