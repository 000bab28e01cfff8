/*
 * Posted to the Swing event thread by SearchRunner. It hands one page's hits and their title to
 * the result panel, when one is set, and then repaints the page view.
 */
package app.pdf.search;

import java.util.List;

class HitsUpdater implements Runnable {

	private final String text;

	private final int count;

	private final List hits;

	final SearchRunner runner;

	HitsUpdater(SearchRunner runner, String text, int count, List hits) {

		this.runner = runner;

		this.text = text;

		this.count = count;

		this.hits = hits;
	}

	public void run() {

		if (this.runner.state.resultTree != null) {

			this.runner.state.resultTree.addResults(this.text,
					this.count,
					this.hits,
					this.runner.state.groupByPage);
		}

		this.runner.state.viewer.repaint();
	}
}
