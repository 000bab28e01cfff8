package app.pdf.search;

import emo.ebeans.ETreeNode;

import java.text.MessageFormat;

/**
 * A node of the search result tree: one hit (its text, its page and its index among the page's
 * hits, which the renderer takes to show it) or a page node grouping the hits (page and index -1).
 */
class SearchRange extends ETreeNode {

	/** The label of a page node: {0} the page number, {1} the hits on the page. */
	static final MessageFormat pageFormat = new MessageFormat("第 {0} 页 ({1} 个结果)");

	/** The page of the hit, -1 for a page node or the root. */
	final int page;

	/** The hit's index among the hits of its page, -1 for a page node or the root. */
	final int hitIndex;

	SearchRange(String text, int page, int hitIndex) {
		super(text);
		this.page = page;
		this.hitIndex = hitIndex;
	}
}
