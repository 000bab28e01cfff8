/*
 * Owns the page layout, a background loader thread and a small executor for load tasks, and walks
 * pages in order from currentPage up to pageCount. The loader thread calls hasPagesToLoad and
 * loadNextPage. loadNextPage starts a page's render and advances the counter only when ImageCache
 * reports disk mode; otherwise the same page is retried after the loader's delay. reset marks
 * every page as needing load and paint, rewinds to page 0 and wakes the loader. setEnabled(false)
 * pauses loading without losing the position.
 */
package app.page;

import app.pdf.cache.ImageCache;
import app.pdf.view.PageView;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PageManager {

	private PageView viewer;

	// maps pages to x, y coordinates
	private PageLayout layout;

	private int spareCount;

	private PageLoaderThread loaderThread;

	// whether the loader thread may load pages
	private boolean enabled = true;

	private int currentPage = 0;

	private int pageCount;

	private BorderWidths activePage;

	private ThreadPoolExecutor loadExecutor;

	public PageManager(PageView viewer) {

		this.viewer = viewer;

		layout = new PageLayout(viewer);

		pageCount = layout.getPageCount();

		loaderThread = new PageLoaderThread(this);
		
		createLoadExecutor();
	}

	public int findPageAt(float x, float y) {
		return layout.findPageAt(x, y);
	}

	public BorderWidths getPage(int pageIndex) {
		BorderWidths page = null;
		// Checks the index against the cached pageCount. Out of range it returns null, and dispose
		// relies on that null to end its loop.
		if (pageIndex >= 0 && pageIndex < pageCount) {
			page = layout.getPage(pageIndex);
		}
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public float getContentWidth() {
		return layout.getContentWidth();
	}

	public float getContentHeight() {
		return layout.getContentHeight();
	}

	public boolean hasPagesToLoad() {
		if (currentPage < pageCount && enabled) {
			return true;
		}
		return false;
	}

	public void loadNextPage() {
		// linear page loader
		activePage = layout.getPage(currentPage);

		// only render and advance when the cache allows it
		ImageCache.getInstance();
		if (ImageCache.isDiskMode()) {
			activePage.startRender();
			currentPage++;
		}
	}

	public void setCurrentPage(int currentPage) {
		// Clears the active page; the new position is used at the next loadNextPage call.
		activePage = null;
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public BorderWidths getActivePage() {
		return activePage;
	}

	public void setEnabled(boolean state) {
		enabled = state;
	}

	public void wakeLoader() {
		loaderThread.wake();
	}

	public void reset() {

		int pages = layout.getPageCount();
		for (int i = 0; i < pages; i++) {
			BorderWidths pc = getPage(i);
			pc.setNeedsLoad(true);
			pc.setNeedsPaint(true);
		}

		// reset the page counter
		setCurrentPage(0);
		wakeLoader();
	}

	public PageLoaderThread getLoaderThread() {
		return loaderThread;
	}

	public void paint(Graphics g) {
		layout.paint(g);
	}

	public void relayout() {
		layout.relayout();
	}

	public void layoutPages(float width, float height) {
		layout.layout(width, height);
	}

	public int getPageGap() {
		return layout.getPageGap();
	}

	public boolean requestPageLoads() {

		int pages = layout.getPageCount();

		boolean state = false;
		// call the start load method for each page.
		for (int i = 0; i < pages; i++) {
			BorderWidths page = layout.getPage(i);
			// The method returns true if at least one page was not loaded and had startLoad
			// called.
			if (!page.isLoaded()) {
				page.startLoad();
				state = true;
			}
		}

		return state;
	}

	private void createLoadExecutor() {
		// One core thread and at most two. With an unbounded LinkedBlockingQueue,
		// ThreadPoolExecutor adds no threads beyond the core one, so tasks run one at a time in
		// FIFO order.
		loadExecutor = new ThreadPoolExecutor(1, 2, 3L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		loadExecutor.setThreadFactory(new PageLoadThreadFactory(this));
	}
	
	public void submitLoad(Runnable task) throws InterruptedException {
		try {
			loadExecutor.execute(task);
		} catch (RejectedExecutionException ree) {
			// A rejected task is not submitted again; a new executor replaces the old one for
			// later calls.
			createLoadExecutor();
		}
	}
	
	/**
	 * Gets the bounds of a page by its pagenum in the document. Real world size
	 * information should NOT be expected,Result base size is in JAVA 2D pixel
	 * size assuming the page is not rotated.
	 * 
	 * @param pageNumber
	 * @return
	 */
	public Rectangle getPageBounds(int pageNumber) {
		Rectangle bounds = new Rectangle();
		int pages = layout.getPageCount();
		// A pageNumber at or beyond the count, or a negative one (getPage then gives null), yields
		// an empty rectangle at 0,0.
		if (pageNumber < pages) {
			BorderWidths rc = layout.getPage(pageNumber);
			if (rc != null) {
				bounds.setSize((int) rc.getWidth(), (int) rc.getHeight());
				float x = rc.getX();
				float y = rc.getY();

				// Layout coordinates are truncated toward zero, so 94.6 becomes 94.
				bounds.x = (int) x;
				bounds.y = (int) y;
			}
		}
		return bounds;
	}

	public void refreshPages() {
		int pages = layout.getPageCount();
		for (int i = 0; i < pages; i++) {
			BorderWidths page = layout.getPage(i);
			page.invalidate();
		}
	}

	public void dispose() {
		
		// The executor and the loader thread are stopped before page tasks are cancelled and pages
		// are disposed.
		loadExecutor.purge();
		loadExecutor.shutdownNow();
		loadExecutor = null;

		loaderThread.shutdown();

		BorderWidths page = getActivePage();

		if (page != null) {
			page.cancelTasks();
		}

		// clean up the page cache
		int index = 0;
		page = getPage(index++);
		BorderWidths nextPage = null;
		while (page != null) {
			// The next page is fetched before the current one is disposed. The loop ends when
			// getPage returns null one past the last index.
			nextPage = getPage(index++);
			page.cancelTasks();
			page.dispose();

			page = nextPage;
		}
		viewer = null;
		activePage = null;
	}
}
