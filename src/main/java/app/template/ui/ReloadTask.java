/*
 * Background job that rebuilds the new-document panel's browser.
 */
package app.template.ui;

class ReloadTask implements Runnable {
	final NewDocPanel target;

	ReloadTask(NewDocPanel newDocPanel) {
		target = newDocPanel;
	}

	@Override
	public void run() {
		target.initBrowser();
	}
}
