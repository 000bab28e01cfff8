/*
 * Task body that clears the progress, cancel and status fields of SearchState and then runs the
 * search through SearchRunner.
 */
package app.pdf.search;

import app.pdf.task.BackgroundTask;

class SearchStartTask extends BackgroundTask {

	final SearchState state;

	SearchStartTask(SearchState state) {
		this.state = state;
	}

	@Override
	public Object construct() {
		this.state.currentPage = 0;
		this.state.done = false;
		this.state.cancelled = false;
		this.state.statusText = null;
		return new SearchRunner(this.state);
	}

}
