/*
 * Runnable that renders one page through renderPage, passing itself so the renderer can poll
 * isStopRequested and isCancelled. running and paused are guarded by a private lock. The timer
 * listener sets paused before it submits the task, and run clears paused when a worker picks the
 * task up. Once rendering ends, even after a Throwable that sets the page's progress to -1,
 * running and stopRequested are cleared together.
 */
package app.page;

public class PageRenderTask implements Runnable {

	private boolean running;

	private boolean cancelled;

	private boolean refreshing;

	private boolean stopRequested;

	private final Object lock;

	private boolean paused;

	final BorderWidths page;

	public PageRenderTask(BorderWidths page) {
		this.page = page;
		this.lock = new Object();
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public synchronized void requestStop() {
		stopRequested = true;
		cancelled = true;
	}

	public void run() {
		synchronized (lock) {
			running = true;
			paused = false;
		}

		try {
			page.renderPage(this);
		} catch (Throwable e) {
			page.progress = -1;
			e.printStackTrace();
		}

		synchronized (lock) {
			stopRequested = false;
			running = false;
		}
	}

	public boolean isPaused() {
		synchronized (lock) {
			return paused;
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}
}
