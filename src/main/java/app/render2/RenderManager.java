/*
 * Holds per-viewer rendering state: a ZoomController, a pending zoom with a dirty flag, a lazily
 * created PrintManager, and two thread pools, one for page initialization and one for painting.
 * Tasks enter through submitInitTask and submitPaintTask, and a rejected submission replaces the
 * pool so that later ones can run. dispose releases the zoom controller and the print manager,
 * then purges and shuts down both pools.
 */
package app.render2;

import app.pdf.view.PageView;
import app.print.PrintManager;
import app.zoom.ZoomController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RenderManager {

	private PageView viewer;
	private ZoomController zoomController;
	private PrintManager cache;
	private float pendingZoom;
	private boolean dirty = false;

	protected ThreadPoolExecutor initExecutor;
	
	protected ThreadPoolExecutor paintExecutor;
	
	/**
	 * These static sizes are read only when an executor is created, so a change affects only pools
	 * built afterwards.
	 */
	protected static int paintPoolSize = 2;
	
	protected static int initPoolSize = 2;
	
	private static final long keepAliveSeconds = 3L;

	public RenderManager(PageView viewer) {
		this.viewer = viewer;
		createZoomCache();
	}

	private void createZoomCache() {
		zoomController = new ZoomController(viewer);
		createInitExecutor();
		createPaintExecutor();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setPendingZoom(float change) {
		pendingZoom = change;
		// Setting a pending zoom always marks the state dirty; setDirty(false) clears the flag and
		// leaves pendingZoom unchanged.
		dirty = true;
	}
	
	public float getPendingZoom() {
		return pendingZoom;
	}

	public int getThreadCount() {
		// Returns a constant 2, independent of the configured pool sizes.
		return 2;
	}

	public float getZoom() {
		return zoomController.getZoom();
	}

	public float getBaseZoom() {
		return zoomController.getZoomValue().getStoredScaling();
	}

	public ZoomController getZoomController() {
		return zoomController;
	}

	/**
	 * Holds values if drawing service should continue.
	 * 
	 * @return
	 */
	public boolean isActive() {
		return true;
	}

	public PrintManager getTileCache() {
		// The PrintManager is created on the first call and reused until dispose.
		if (cache == null) {
			cache = new PrintManager(viewer);
		}
		return cache;
	}
	
	public void submitInitTask(Runnable task) throws InterruptedException {
		try {
			initExecutor.execute(task);
		} catch (RejectedExecutionException ree) {
			// The rejected task is not resubmitted; only later submissions go to the new pool.
			createInitExecutor();
		}
	}
	
	public void submitPaintTask(Runnable task) throws InterruptedException {
		try {
			paintExecutor.execute(task);
		} catch (RejectedExecutionException ree) {
			createPaintExecutor();
		}
	}
	
	private void createInitExecutor() {
		// With an unbounded queue the pool stays at its single core thread, and init tasks run in
		// submission order.
		initExecutor = new ThreadPoolExecutor(1, initPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		initExecutor.setThreadFactory(new PageInitializerThreadFactory(this));
	}
	
	private void createPaintExecutor() {
		paintExecutor = new ThreadPoolExecutor(1, paintPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		paintExecutor.setThreadFactory(new PagePainterThreadFactory(this));
	}

	public void dispose() {
		viewer = null;
		if (zoomController != null) {
			zoomController.dispose();
			zoomController = null;
		}
		if (cache != null) {
			cache.dispose();
			cache = null;
		}
		// purge removes cancelled tasks still in the queues. shutdownNow then interrupts the
		// workers and returns the tasks that never started, which are discarded here.
		initExecutor.purge();
		paintExecutor.purge();
		initExecutor.shutdownNow();
		paintExecutor.shutdownNow();
	}
}
