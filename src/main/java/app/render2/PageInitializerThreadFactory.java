/*
 * Creates named, normal-priority daemon threads for RenderManager's page-initialization executor,
 * so those workers do not block JVM exit.
 */
package app.render2;

import java.util.concurrent.ThreadFactory;

class PageInitializerThreadFactory implements ThreadFactory {

	final RenderManager owner;

	PageInitializerThreadFactory(RenderManager manager) {
		owner = manager;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName("YozoPDF-pageInitializer");
		t.setPriority(Thread.NORM_PRIORITY);
		t.setDaemon(true);
		return t;
	}
}
