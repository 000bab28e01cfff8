package app.backup.settings;

class FocusRequester implements Runnable {
	final FileOptionsPanel panel;
	
	FocusRequester(FileOptionsPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		try {
			// Polls every 100 ms until the panel is shown or its dialog reference is cleared, which
			// ends the wait if the panel is released before it becomes visible.
			while (!panel.isVisible() && panel.dialog != null) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (panel.sendTypeCombo != null) {
			panel.sendTypeCombo.requestFocus();
		}
	}
}
