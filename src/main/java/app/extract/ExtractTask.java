/*
 * Task body that resets a TextExtractor's progress fields and then runs its extraction through
 * ExtractStarter.
 */
package app.extract;

import app.pdf.task.BackgroundTask;

class ExtractTask extends BackgroundTask {

	final TextExtractor extractor;

	ExtractTask(TextExtractor extractor) {
		this.extractor = extractor;
	}

	@Override
	public Object construct() {
		// Clearing these first keeps the progress timer from seeing values left by an earlier run.
		this.extractor.currentPage = 0;
		this.extractor.done = false;
		this.extractor.cancelled = false;
		this.extractor.progressNote = null;
		return new ExtractStarter(this.extractor);
	}
}
