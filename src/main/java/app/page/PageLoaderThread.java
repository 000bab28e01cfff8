/*
 * Low-priority background loop that asks its PageManager for the next page while pages remain to
 * load, sleeping delay ms after each load. When nothing is left it parks in wait(). wake starts
 * the thread on first use or notifies it while it is parked. shutdown sets the stop flag and
 * notifies, so the loop exits at its next check.
 */
package app.page;

public class PageLoaderThread extends Thread {
	private PageManager manager;

	private boolean stop;
	private boolean wait;
	private boolean loading;
	private boolean finished;
	private long delay = 50;

	public PageLoaderThread(PageManager manager) {
		this.manager = manager;
		stop = false;

		wait = false;

		setPriority(Thread.MIN_PRIORITY);
	}

	public void run() {
		// The outer loop restarts the inner one after any Exception, so a failing load does not
		// end the thread.
		while (true) {
			try {
				while (true) {
					// check to see if the thread's main method should exit.
					if (stop) {
						finished = true;
						return;
					}

					// check to see if we need to load a page.
					if (manager.hasPagesToLoad()) {
						loading = true;
						manager.loadNextPage();
						loading = false;
						try {
							sleep(delay);
						} catch (InterruptedException e) {
						}
						// Each completed load wakes any thread waiting on this loader's monitor.
						synchronized (this) {
							notifyAll();
						}
					} else {
						wait = true;
						synchronized (this) {
							try {
								wait();
							} catch (InterruptedException e) {
							}
						}
						wait = false;
					}
				}
			} catch (Exception e) {
				// keep the loader running on unexpected errors
			}
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public void requestStop() {
		stop = true;
	}

	public void wake() {
		if (!isAlive()) {
			try {
				start();
			} catch (IllegalThreadStateException e) {
			}
		} else if (wait) {
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public void shutdown() {
		if (isAlive()) {
			requestStop();
			if (wait) {
				synchronized (this) {
					notifyAll();
				}
			}
		}

		manager = null;
	}

	public void setDelay(long ms) {
		delay = ms;
	}

	public boolean isFinished() {
		return finished;
	}
}
