package app.page;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.icepdf.core.pobjects.Page;

/**
 * Runs on the page timer: cancels work for hidden pages, else submits init and paint tasks.
 */
class PageLoadTimerListener implements ActionListener {

	final BorderWidths page;

	PageLoadTimerListener(BorderWidths page) {
		this.page = page;
	}

	public void actionPerformed(ActionEvent e) {

		// Reset page when visibility is completely lost.
		if (page.disposed || !page.isVisible()) {
			page.timer.stop();

			// Cancel the rendering task if running
			PageRenderTask renderTask = page.renderTask;
			// Progress -1 marks the render as abandoned.
			if (renderTask.isRunning()) {
				renderTask.requestStop();
				page.progress = -1;
			}
			return;
		}

		if (!page.disposed) {

			// Read if the demanded page is ready, which is required for
			// creating rendering tasks
			Page reference = page.document.getPage(page.pageIndex);

			if ((reference != null) && !reference.isInitiated() && !page.initTask.isRunning() && !page.initTask.isFailed()) {

				// start parsing the page so we can get its dimentions
				try {
					// The failed flag is set before submitting so the next tick does not resubmit
					// while queued; run clears it on success.
					page.initTask.setFailed(true);
					page.renderManager.submitInitTask(page.initTask);
				} catch (InterruptedException ie) {
					page.initTask.setFailed(false);
				}
				
			}

			// check for any waiting page refreshes requests and check to
			// see if the pages image needs to be refreshed.
			boolean refreshCall = page.needsRefresh();

			if (reference != null && !page.initTask.isRunning() && !page.renderTask.isRunning() && !page.renderTask.isPaused()) {

				if (reference.isInitiated() && (page.needsPaint() || refreshCall)) {
					// submit a new paint task
					try {
						// Paused marks the task queued, blocking a second submit until run clears
						// it.
						page.renderTask.setPaused(true);
						page.renderTask.setRefreshing(refreshCall);
						page.renderManager.submitPaintTask(page.renderTask);
					} catch (InterruptedException ie) {
						page.renderTask.setPaused(false);
					}
				}
			}
			// Stop a running render when the page needs to be painted again
			if (reference != null && !page.initTask.isRunning() && reference.isInitiated() && !page.renderTask.isPaused()) {
				// A running render that needs another paint is stopped so a fresh one can be
				// submitted.
				if (page.renderTask.isRunning() && page.needsPaint()) {
					page.renderTask.requestStop();
				}
			}
		}
	}

}
