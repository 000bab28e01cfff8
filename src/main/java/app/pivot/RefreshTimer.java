/*
 * Background thread that refreshes a pivot every delayMinutes minutes. It stops for good if the
 * data is marked dirty or after shutdown.
 */
package app.pivot;

public class RefreshTimer extends Thread {
	private FormulaEvaluator sheet;

	private volatile boolean running = true;

	private int delayMinutes;

	private int				resetMinutes;

	RefreshTimer(FormulaEvaluator sheet) {
		this.delayMinutes = ((FormulaEvaluator) sheet).getPivotSettings().getRefreshMinutes();
		this.sheet = sheet;
	}

	@Override
	public void run() {
		while (running) {
			try {
				// The interval is in minutes, so 5 sleeps 300000 ms.
				sleep(60000 * delayMinutes);
				// 如果pivotCahceobject dirty变为true原数据发生变化，不执行refresh
				synchronized (sheet) {
					// A dirty source ends the thread instead of refreshing.
					if (((FormulaEvaluator) sheet).dirty)
						return;
				}
				synchronized (sheet) {
					sheet.refresh();
				}
				// Later intervals come from setDelay; resetMinutes is 0 until setDelay is called.
				delayMinutes = resetMinutes;
			} catch (InterruptedException ie) {
			}
		}
	}

	public synchronized void setDelay(int min) {
		this.delayMinutes = min;
		this.resetMinutes = min;
	}

	public synchronized void shutdown() {
		this.running = false;
	}
}
