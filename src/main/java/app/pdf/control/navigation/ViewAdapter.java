package app.pdf.control.navigation;

import java.util.List;

/**
 * The search and selection side of a page view: it takes a search term, finds and highlights the
 * hits page by page, and clears the highlights and the text selection.
 */
public interface ViewAdapter {

	/** Drops the terms and the hits of the searches before. */
	void reset();

	/** Sets the term the next pages are searched for. */
	void prepare(String text, boolean wholeWord, boolean caseSensitive);

	/**
	 * Searches one page for the term, highlights its hits and hands them back, each with the
	 * given number of words around it for the result list.
	 */
	List hitsForPage(int pageIndex, int wordPadding);

	/** Removes the search highlights from every page. */
	void clearHighlights();

	/** Clears the text selection. */
	void clearSelection();
}
