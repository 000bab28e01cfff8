/*
 * Runnable that re-lays out the given popup menu panel when it runs, so a layout pass can be
 * queued for later.
 */
package app.menu2;

/**
 * 延迟刷新
 */
class DeferredRefresh implements Runnable {
	final PopupMenuPanel panel;

	DeferredRefresh(PopupMenuPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		panel.layoutChildren();
	}
}
