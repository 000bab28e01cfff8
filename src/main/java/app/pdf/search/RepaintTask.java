/*
 * Repaints the page view on the event thread once a search has finished.
 */
package app.pdf.search;

class RepaintTask implements Runnable {

	final SearchRunner runner;

	RepaintTask(SearchRunner runner) {

		this.runner = runner;
	}

	public void run() {

		this.runner.state.viewer.repaint();
	}

}
