/*
 * Runs a full search inside its constructor, which SearchStartTask calls, and updates SearchState
 * as it goes. When PdfRenderer.USE_PDFIUM is non-negative, each page goes through
 * SearchResultTree.search with flags 1 for whole word, 2 for case sensitive, 8 for keep results
 * and 16 for group by page. Otherwise a ViewAdapter collects hits per page, and HitsUpdater posts
 * them to the event thread.
 */
package app.pdf.search;

import java.util.List;

import javax.swing.SwingUtilities;

import app.pdf.control.navigation.ViewAdapter;
import app.pdf.view.PdfRenderer;

import org.icepdf.core.pobjects.Document;

class SearchRunner {

	final SearchState state;

	SearchRunner(SearchState state) {

		this.state = state;

		// Empty or single-space text returns at once, before running or hitCount change.
		if ("".equals(this.state.searchText)
				|| " ".equals(this.state.searchText)) {
			return;
		}

		try {

			state.running = true;

			state.hitCount = 0;

			this.state.currentPage = 0;

			if (PdfRenderer.USE_PDFIUM >= 0) {

				SearchResultTree pdfiumView = this.state.resultTree.pdfiumView;

				int flags = state.wholeWord ? 1 : 0;

				flags |= (state.caseSensitive ? 2 : 0);

				flags |= (state.keepResults ? 8 : 0);

				flags |= (state.groupByPage ? 16 : 0);

				PdfRenderer pdfium = state.viewer.pdfium;

				for (int page = 0; page < this.state.pageCount &&
						!state.cancelled; page++) {

					state.currentPage = page;

					state.hitCount += pdfiumView.search(pdfium,
							page,
							state.searchText,
							flags);

					if (state.progressFormat != null) {

						Object[] status = new Object[]{
								String.valueOf(this.state.currentPage + 1),
								state.pageCount,
								state.pageCount};

						this.state.statusText = state.progressFormat.format(status);
					}
				}

				state.updateStatus();

				state.done = true;

				// Null text tells the tree the run is over and schedules its refresh. Returning
				// here skips the RepaintTask below, while finally still clears running.
				pdfiumView.search(pdfium, 0, null, 0);

				return;
			}

			ViewAdapter adapter = this.state.viewer.getViewController();

			// Unless results are kept, the adapter's earlier hits are cleared.
			if (!this.state.keepResults) {
				adapter.reset();
			}

			adapter.prepare(this.state.searchText,
					this.state.wholeWord,
					this.state.caseSensitive);

			Document document = this.state.viewer.getDocument();

			for (int page = 0; page < document.getNumberOfPages(); page++) {
				// Checked once per page; on cancel, the completion status reflects the last page
				// reached.
				if (this.state.cancelled || this.state.done) {
					this.state.updateStatus();
					break;
				}
				this.state.currentPage = page;
				Object[] status = new Object[]{
						String.valueOf(this.state.currentPage + 1),
						state.pageCount,
						state.pageCount};
				if (this.state.progressFormat != null) {
					this.state.statusText = this.state.progressFormat.format(status);
				}
				List list = adapter.hitsForPage(this.state.currentPage, 6);
				int count = list.size();
				this.state.hitCount += count;
				if (count > 0) {
					Object[] count1 = new Object[]{
							String.valueOf(this.state.currentPage + 1),
							count,
							count};
					if (this.state.noteFormat != null) {
						String title = this.state.noteFormat.format(count1);
						HitsUpdater hitsUpdater = new HitsUpdater(this,
								title,
								page,
								list);
						SwingUtilities.invokeLater(hitsUpdater);
					}
				}
				Thread.yield();
			}

			state.updateStatus();

			state.done = true;

		} finally {

			// running is cleared on every exit, exceptions included.
			state.running = false;
		}

		SwingUtilities.invokeLater(new RepaintTask(this));
	}
}
