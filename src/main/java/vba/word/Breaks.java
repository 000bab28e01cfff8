package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The breaks (page, column, line) that end the text on one page, as Page.getBreaks hands them
 * out: built on the page snapshot the Page wraps.
 */
public class Breaks extends OfficeBaseImpl {

	/**
	 * The page snapshot of the Page these breaks belong to.
	 */
	private Object mPage;

	public Breaks(Application app, Object parent, Object page) {
		super(app, parent);
		mPage = page;
	}
}
