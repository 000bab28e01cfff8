/*
 * Hits from one search pass on a page, chained through next; only the head's hitCount holds the
 * page total.
 */
package app.pdf.search;

class HitBlock {

	HitBlock next;

	SearchRange[] hits;

	int hitCount;
}
