package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The rectangles (text areas, shapes, lines) laid out on one page, as Page.getRectangles hands
 * them out: built on the page snapshot the Page wraps.
 */
public class Rectangles extends OfficeBaseImpl {

	/**
	 * The page snapshot of the Page these rectangles lie on.
	 */
	private Object mPage;

	public Rectangles(Application app, Object parent, Object page) {
		super(app, parent);
		mPage = page;
	}
}
