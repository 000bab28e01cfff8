/*
 * Runs the initialization of one document page on a worker thread and keeps a running flag under a
 * private lock, so that callers can poll isRunning and isFailed before they submit the task again.
 */
package app.page;

class PageInitTask implements Runnable {

	private boolean initRunning;

	private final Object lock;

	private boolean initFailed;

	final BorderWidths page;

	PageInitTask(BorderWidths page) {
		this.page = page;
		this.lock = new Object();
	}

	public void run() {
		synchronized (lock) {
			initRunning = true;
		}

		try {
			// Any Throwable from init is caught, so the worker thread keeps running. The page's
			// initTask is then marked failed and the method returns at once.
			page.document.getPage(page.pageIndex).init();
		} catch (Throwable e) {
			page.initTask.setFailed(true);
			return;
		}

		synchronized (lock) {
			page.initTask.setFailed(false);
			initRunning = false;
		}

	}

	public boolean isFailed() {
		return initFailed;
	}

	public void setFailed(boolean failed) {
		this.initFailed = failed;
	}

	public boolean isRunning() {
		synchronized (lock) {
			return initRunning;
		}
	}
}
