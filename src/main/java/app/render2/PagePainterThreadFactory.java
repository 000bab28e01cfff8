/*
 * Creates named, normal-priority daemon threads for RenderManager's painting executor, so those
 * workers do not block JVM exit.
 */
package app.render2;

import java.util.concurrent.ThreadFactory;

class PagePainterThreadFactory implements ThreadFactory {

	final RenderManager owner;

	PagePainterThreadFactory(RenderManager manager) {
		owner = manager;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName("YozoPDF-pagePainter");
		t.setPriority(Thread.NORM_PRIORITY);
		t.setDaemon(true);
		return t;
	}
}
