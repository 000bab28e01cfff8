/*
 * Deferred focus task that returns focus to the chooser's focused component, but only while this
 * thumb is still valid.
 */
package app.comment2;

class ButtonFocusTask implements Runnable {
	final LayoutThumb button;

	ButtonFocusTask(LayoutThumb b) {
		this.button = b;
	}

	public synchronized void run() {
		if (button.isValid()) {
			button.owner.focusedComponent.requestFocus();
		}
	}
}
