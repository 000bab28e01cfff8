package app.page;

import app.pdf.cache.ImageCache;
import app.pdf.view.PageView;
import app.render2.RenderManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;

/**
 * One page of a PDF view: its place in the page column (set by PageLayout), its size at the zoom
 * of the view, and the image of the page rendered at that zoom. A timer (PageLoadTimerListener)
 * has the page parsed and rendered on the render manager's threads while it is visible; paint
 * draws the last rendered image, or a blank page until there is one.
 */
public class BorderWidths {

	/** Page boundary used for sizes and painting: the crop box. */
	private static final int BOUNDARY = 2;
	/** Render hint used for painting on screen. */
	private static final int RENDER_HINT = 1;
	/** Delay between the timer's looks at the page, in milliseconds. */
	private static final int TIMER_DELAY = 250;

	final PageTree document;
	final int pageIndex;
	final PageView component;
	final RenderManager renderManager;
	final PageInitTask initTask;
	final PageRenderTask renderTask;
	final Timer timer;

	/** 0 before a render, 100 once the image is rendered, -1 when a render failed or was dropped. */
	volatile int progress;
	volatile boolean disposed;

	private float x;
	private float y;
	private float width;
	private float height;
	private float baseWidth;
	private float baseHeight;

	private BufferedImage image;
	private float imageZoom;
	private volatile boolean needsLoad = true;
	private volatile boolean needsPaint = true;
	private volatile boolean refresh;

	public BorderWidths(PageView viewer, int pageIndex) {
		this.component = viewer;
		this.document = viewer.getDocument().getPageTree();
		this.pageIndex = pageIndex;
		this.renderManager = viewer.getZoomState();
		this.initTask = new PageInitTask(this);
		this.renderTask = new PageRenderTask(this);
		this.timer = new Timer(TIMER_DELAY, new PageLoadTimerListener(this));
	}

	/** Reads the size of the page unscaled and at the zoom of the view. */
	public void measure() {
		Page page = document.getPage(pageIndex);
		if (page == null) {
			return;
		}
		PDimension base = page.getSize(BOUNDARY, 0f, 1f);
		baseWidth = (float) base.getWidth();
		baseHeight = (float) base.getHeight();
		float zoom = component.getZoom();
		width = baseWidth * zoom;
		height = baseHeight * zoom;
	}

	/** Has the page rendered again once it is seen: the timer runs while the page is visible. */
	public void startLoad() {
		if (disposed) {
			return;
		}
		needsLoad = true;
		needsPaint = true;
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	/** Renders the page at once on the calling thread (the loader thread) where it needs it. */
	public void startRender() {
		if (disposed || !needsPaint) {
			return;
		}
		Page page = document.getPage(pageIndex);
		if (page != null && !page.isInitiated()) {
			page.init();
		}
		renderPage(renderTask);
	}

	/** Renders the page into a new image at the zoom of the view; run by a PageRenderTask. */
	void renderPage(PageRenderTask task) {
		if (disposed) {
			return;
		}
		Page page = document.getPage(pageIndex);
		if (page == null) {
			progress = -1;
			return;
		}
		progress = 0;
		float zoom = component.getZoom();
		PDimension size = page.getSize(BOUNDARY, 0f, zoom);
		int w = Math.max(1, (int) Math.ceil(size.getWidth()));
		int h = Math.max(1, (int) Math.ceil(size.getHeight()));
		BufferedImage rendered = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rendered.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (task.isStopRequested()) {
				progress = -1;
				return;
			}
			page.paint(g, RENDER_HINT, BOUNDARY, 0f, zoom);
		} finally {
			g.dispose();
		}
		if (task.isStopRequested() || disposed) {
			progress = -1;
			return;
		}
		synchronized (this) {
			image = rendered;
			imageZoom = zoom;
		}
		if (ImageCache.isDiskMode()) {
			ImageCache.getInstance().savePage(pageIndex, rendered);
		}
		needsLoad = false;
		needsPaint = false;
		refresh = false;
		progress = 100;
		if (!disposed) {
			component.repaint();
		}
	}

	/** Draws the page at its place: the rendered image, scaled where the zoom changed since. */
	public void paint(Graphics g) {
		int px = (int) x;
		int py = (int) y;
		int w = (int) width;
		int h = (int) height;
		g.setColor(Color.WHITE);
		g.fillRect(px, py, w, h);
		BufferedImage current;
		float zoom;
		synchronized (this) {
			current = image;
			zoom = imageZoom;
		}
		if (current == null && ImageCache.isDiskMode() && ImageCache.getInstance().hasPageFile(pageIndex)) {
			current = ImageCache.getInstance().loadPage(pageIndex);
		}
		if (current != null) {
			g.drawImage(current, px, py, w, h, null);
		}
		g.setColor(Color.GRAY);
		g.drawRect(px, py, w - 1, h - 1);
		if (zoom != component.getZoom()) {
			needsPaint = true;
		}
		if (needsPaint && !disposed && !timer.isRunning()) {
			timer.start();
		}
	}

	/** Whether the page lies in the visible part of the view. */
	public boolean isVisible() {
		if (disposed) {
			return false;
		}
		Rectangle view = component.getViewBounds();
		return view != null && view.intersects(x, y, width, height);
	}

	/** Whether the rendered image is up to date. */
	public boolean isLoaded() {
		return !needsLoad;
	}

	public void setNeedsLoad(boolean needsLoad) {
		this.needsLoad = needsLoad;
	}

	public boolean needsPaint() {
		return needsPaint;
	}

	public void setNeedsPaint(boolean needsPaint) {
		this.needsPaint = needsPaint;
	}

	/** Whether a refresh was asked for by invalidate; the next render clears it. */
	public boolean needsRefresh() {
		return refresh;
	}

	/** Has the page measured and rendered again (its content or the zoom changed). */
	public void invalidate() {
		measure();
		refresh = true;
		needsPaint = true;
		if (!disposed && !timer.isRunning()) {
			timer.start();
		}
	}

	/** Stops the timer and a running render. */
	public void cancelTasks() {
		timer.stop();
		if (renderTask.isRunning()) {
			renderTask.requestStop();
			progress = -1;
		}
	}

	public void dispose() {
		disposed = true;
		timer.stop();
		synchronized (this) {
			if (image != null) {
				image.flush();
				image = null;
			}
		}
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/** The width of the page at the zoom of the view. */
	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** The width of the page unscaled. */
	public float getBaseWidth() {
		return baseWidth;
	}

	public float getBaseHeight() {
		return baseHeight;
	}
}
