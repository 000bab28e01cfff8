/*
 * Supplies PageManager's load executor with named, normal-priority daemon threads, so these
 * workers do not block JVM exit.
 */
package app.page;

import java.util.concurrent.ThreadFactory;

class PageLoadThreadFactory implements ThreadFactory {

	final PageManager owner;

	PageLoadThreadFactory(PageManager manager) {
		owner = manager;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName("PDF-LoadPage");
		t.setPriority(Thread.NORM_PRIORITY);
		t.setDaemon(true);
		return t;
	}
}
