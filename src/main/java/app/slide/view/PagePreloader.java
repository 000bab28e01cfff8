/*
 * Runs as a background thread that preloads a document's slides, from a start index up to
 * getSelectionCount, pausing 2 ms between slides. The start index comes from the normal panel's
 * first panel when the document is in state 0 and layout mode 1 with more than one page. The
 * editor pair is unlinked for the loop and linked again afterwards, and any exception ends the
 * thread silently.
 */
package app.slide.view;

import app.shape.draw.TextFormatUtils;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.grid.header.SideBar;

public class PagePreloader extends Thread {
	
	DocumentModel slideshow;
	
	/**
	 * Checked once per slide, so the slide being loaded finishes before the loop stops.
	 */
	private boolean cancelled;

	public PagePreloader(DocumentModel slideshow) {
		this.slideshow = slideshow;
	}
	
	@Override
	public void run() {
		try {
			int count = slideshow.getSelectionCount();
			SlideEditorPanel editor = slideshow.getViewport();
			int start = 0;
			if (editor != null) {
				if (slideshow.getState() == 0
						&& slideshow.getLayoutMode() == 1
						&& editor.getNormalPanel() != null) {
					SideBar button = editor.getNormalPanel().getFirstPanel();
					if (button != null && editor.getNormalPanel().getPageCount() > 1) {
						start = button.getIndex();
						if (start < 0)
							start = 0;
					}
				}
			}
			TextFormatUtils.unlinkEditorPair(slideshow);
			for (int i = start; i < count && !cancelled; i++) {
				// Skips the slide whose index equals getLayerCount.
				if (i != slideshow.getLayerCount()) {
					SlideUtils.preload(slideshow.getSlide(i));
					try {
						sleep(2);
					} catch(InterruptedException e) {}
				}
			}
			TextFormatUtils.linkEditorPair(slideshow);
			
		} catch(Exception e) {}
	}
	
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Stops a running loop, wakes any waiter on this thread's monitor and drops the document
	 * reference.
	 */
	public void release() {
		if (isAlive()) {
			cancel();
			synchronized(this) {
				notifyAll();
			}
		}
		
		slideshow = null;
	}
}
