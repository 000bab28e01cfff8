/*
 * Holds the settings and progress of one search, shared between the UI and the SearchRunner
 * started by startSearch. configure records the options and the page count and, when a result
 * panel is given, takes its three message formats. With no panel the formats stay null, so the
 * runner posts neither status text nor hit notes. The getters let the UI poll the run while it
 * goes on.
 */
package app.pdf.search;

import java.text.MessageFormat;

import app.pdf.task.BackgroundTask;
import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;

public class SearchState {

	int pageCount;

	int currentPage = 0;

	String statusText;

	MessageFormat progressFormat;

	MessageFormat noteFormat;

	private MessageFormat completeFormat;

	boolean done = false;

	boolean cancelled = false;

	int hitCount = 0;

	String searchText = "";

	boolean caseSensitive;

	boolean wholeWord;

	boolean keepResults;

	boolean groupByPage;

	private boolean highlightMatches;

	PageView viewer;

	SearchTaskPanel resultTree;

	boolean running;

	public SearchState(SearchTaskPanel resultTree,
					   PageView viewer,
					   String searchText,
					   boolean caseSensitive,
					   boolean wholeWord,
					   boolean keepResults,
					   boolean groupByPage,
					   boolean highlightMatches) {

		this.configure(resultTree, viewer, searchText,
				caseSensitive,
				wholeWord,
				keepResults,
				groupByPage,
				highlightMatches);
	}

	public void configure(SearchTaskPanel resultTree,
						  PageView viewer,
						  String searchText,
						  boolean caseSensitive,
						  boolean wholeWord,
						  boolean keepResults,
						  boolean groupByPage,
						  boolean highlightMatches) {
		this.viewer = viewer;

		this.searchText = searchText;

		this.resultTree = resultTree;

		// The page count comes from the PdfRenderer handle or from the ICEpdf document, matching
		// the path that SearchRunner will take.
		if (PdfRenderer.USE_PDFIUM >= 0) {

			this.pageCount = PdfRenderer.pageCount(viewer.pdfium.hDoc);
		} else {

			this.pageCount = viewer.getDocument().getNumberOfPages();
		}

		this.caseSensitive = caseSensitive;

		this.wholeWord = wholeWord;

		this.keepResults = keepResults;

		this.groupByPage = groupByPage;

		this.highlightMatches = highlightMatches;

		if (resultTree != null) {

			this.progressFormat = resultTree.createStatusFormat();

			this.noteFormat = resultTree.createPageFormat();

			this.completeFormat = resultTree.createSearchedFormat();
		}
	}

	public void startSearch() {

		BackgroundTask task = new SearchStartTask(this);

		task.setPriority(Thread.NORM_PRIORITY);

		task.start();
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public void cancel() {
		this.cancelled = true;
		this.statusText = null;
	}

	public boolean isDone() {
		return this.done;
	}

	public boolean isRunning() {
		return this.running;
	}

	public String getStatus() {
		return this.statusText;
	}

	/**
	 * Unlike getStatus, this first replaces any progress text with the completion text, when
	 * completeFormat is set.
	 */
	public String getStatusText() {
		this.updateStatus();
		return this.statusText;
	}

	/**
	 * The arguments are the last page reached as text, the same page as a number, and the hit
	 * count: after 10 pages with 4 hits they are "10", 10 and 4.
	 */
	final void updateStatus() {
		if (this.completeFormat == null) {
			return;
		}
		Object[] status = new Object[]{
				String.valueOf(this.currentPage + 1),
				this.currentPage + 1,
				this.hitCount};
		this.statusText = this.completeFormat.format(status);
	}
}
