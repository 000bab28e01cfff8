/*
 * Creates one BorderWidths per document page and stacks the pages top to bottom with a fixed gap.
 * Each page is centred horizontally, and the resulting content width and height are cached for the
 * scrolling view. layout must run after construction before page positions, findPageAt or the
 * content size mean anything; relayout calls it with the viewer's view bounds. paint draws only
 * the pages that report themselves visible, and dispose releases every page and drops the array.
 */
package app.page;

import app.pdf.view.PageView;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PageLayout {
	private PageView viewer;

	private BorderWidths[] pages;

	public int pageGap = 8;

	private float contentWidth;

	private float contentHeight;

	public PageLayout(PageView viewer) {
		this.viewer = viewer;

		createPages();
	}

	private void createPages() {
		int numPages = viewer.getDocument().getNumberOfPages();
		pages = new BorderWidths[numPages];
		BorderWidths p = null;
		for (int i = 0; i < numPages; i++) {

			p = new BorderWidths(viewer, i);

			pages[i] = p;
		}
	}

	public void relayout() {
		Rectangle rect = viewer.getViewBounds();

		layout(rect.width, rect.height);
	}

	public void layout(float minWidth, float minHeight) {

		float maxWidth = 0f;

		float totalHeight = 0f;

		// When the zoom state is dirty, each page is asked to start loading again before it is
		// measured.
		boolean dirty = viewer.getZoomState().isDirty();
		// first calculate the maximum page width
		for (int i = 0; i < pages.length; i++) {
			if (dirty) {
				pages[i].startLoad();
			}
			pages[i].measure();

			// Widths are truncated to int before the maximum is taken, so a page 612.7 wide counts
			// as 612.
			maxWidth = Math.max(maxWidth, (int) pages[i].getWidth());
		}
		// Set the width to be as least that of the viewport width
		maxWidth = Math.max(maxWidth, minWidth);
		this.contentWidth = maxWidth;

		float y = 0;
		float percentageGap = 0;

		// Layout starts one gap down and adds a gap after each page. With gap 8 and two pages of
		// height 100, the total height is 8+100+8+100+8 = 224.
		y += pageGap;
		for (int i = 0; i < pages.length; i++) {
			// center the page in the view
			float x = (contentWidth - pages[i].getWidth()) / 2;

			// For example, content width 800 and page width 612 give x = 94.
			pages[i].setX(x);
			pages[i].setY(y);

			y += pages[i].getHeight();

			y += pageGap;
		}

		totalHeight = y;

		this.contentHeight = totalHeight;
	}

	/**
	 * Only y is used. A page's hit band runs from its top to one gap below its bottom. When no
	 * band contains y, for example y = 4 above the first page, the loop ends with pages.length.
	 */
	public int findPageAt(float x, float y) {

		int index = 0;

		while (index < pages.length) {
			if ((y >= pages[index].getY())
					&& (y <= (pages[index].getY()
							+ pages[index].getHeight() + pageGap))) {
				break;
			}
			// page index increment
			index++;
		}
		return index;
	}

	/**
	 * Returns null for an index outside 0..length-1.
	 */
	public BorderWidths getPage(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < pages.length) {
			return pages[pageIndex];
		}
		return null;
	}

	public int getPageCount() {
		return pages.length;
	}

	public float getContentWidth() {
		return contentWidth;
	}

	public float getContentHeight() {
		return contentHeight;
	}

	public void paint(Graphics g) {
		g.getClipBounds();
		for (BorderWidths page : pages) {
			if (page.isVisible())
				page.paint(g);
		}
	}

	public int getPageGap() {
		return pageGap;
	}

	public void dispose() {
		viewer = null;

		if (pages != null) {
			for (BorderWidths page : pages) {
				page.dispose();
			}

			pages = null;
		}
	}
}
