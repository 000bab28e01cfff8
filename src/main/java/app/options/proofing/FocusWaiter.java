/*
 * Waits, checking every 100 ms, until the panel is visible or its dialog field is null, then
 * focuses the panel's send-type combo if it exists.
 */
package app.options.proofing;

class FocusWaiter implements Runnable {
	final SaveOptionsPanel dialog;

	FocusWaiter(final SaveOptionsPanel dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			while (!this.dialog.isVisible() && this.dialog.dialog != null) {
				Thread.sleep(100L);
			}
		} catch (final InterruptedException exp) {
			// An interrupt ends the wait early, and the focus request below still runs.
			exp.printStackTrace();
		}
		if (((SaveOptionsPanel) this.dialog).sendTypeCombo != null) {
			((SaveOptionsPanel) this.dialog).sendTypeCombo.requestFocus();
		}
	}
}
