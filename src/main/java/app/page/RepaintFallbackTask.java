/*
 * Runnable that repaints the page's component only while the page is not disposed.
 */
package app.page;

class RepaintFallbackTask implements Runnable {

	final BorderWidths page;

	RepaintFallbackTask(BorderWidths page) {
		this.page = page;
	}

	public void run() {
		// simple repaint PageComponent
		if (!page.disposed)
			page.component.repaint();
	}
}
