package app.zoom;

import app.page.BorderWidths;
import app.page.PageManager;
import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JViewport;
import javax.swing.Timer;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;

/**
 * Abstraction class to handle zoom operations
 * 
 */
public class ZoomController implements ActionListener {

	/**
	 * Zooming upper limit
	 */
	public static float maxZoom = 3f;

	/**
	 * Zooming lower limit
	 */
	public static float minZoom = 0.1f;

	/**
	 * Default zoom level
	 */
	public static float defaultZoom = 1f;

	/**
	 * base percent
	 */
	private static int percentBase = 100;

	/**
	 * Default unit for each zoom in/out operation
	 */
	public static final float zoomStep = 1.25f;

	/**
	 * PageView for this controller
	 */
	private PageView viewer;

	/**
	 * Timer to reset drawing after zooming
	 */
	private Timer resetTimer;

	/**
	 * Zoom object
	 */
	private ZoomValue zoomValue;

	/**
	 * Costructor
	 * 
	 * @param viewer
	 */
	public ZoomController(PageView viewer) {
		this.viewer = viewer;
		zoomValue = new ZoomValue(1, defaultZoom);
		resetTimer = new Timer(2000, this);
	}

	/**
	 * Gets the current zoom value
	 * 
	 * @return
	 */
	public float getZoom() {
		return zoomValue.getScaling();
	}

	/**
	 * Zoom-in operation
	 */
	public void zoomIn() {
		// Each step multiplies by 1.25, e.g. 1.0 becomes 1.25 and then 1.5625.
		float target = getZoom() * zoomStep;

		// Clamps to maxZoom only when not already there, so one last step lands exactly on the
		// limit instead of being refused.
		if (target > maxZoom && getZoom() < maxZoom)
			target = maxZoom;

		if (target >= minZoom && target <= maxZoom) {
			// A manual zoom drops any fit mode, so later resizes no longer refit.
			zoomValue.setMode(-1);
			if (PdfRenderer.USE_PDFIUM >= 0) {
				// The native renderer takes a whole percentage, e.g. 1.25 is passed as 125.
				PdfRenderer.zoom(viewer.pdfium.hDoc, (int) (target * 100));
			}
			updateZoom(target);
		}
	}

	/**
	 * Zoom-out operation
	 */
	public void zoomOut() {
		float target = getZoom() / zoomStep;

		// Clamps to minZoom only when still above it, so the last step lands exactly on the limit.
		if (target < minZoom && getZoom() > minZoom)
			target = minZoom;

		if (target >= minZoom && target <= maxZoom) {
			zoomValue.setMode(-1);
			if (PdfRenderer.USE_PDFIUM >= 0) {
				PdfRenderer.zoom(viewer.pdfium.hDoc, (int) (target * 100));
			}
			updateZoom(target);
		}
	}

	/**
	 * Responsive update for zoom operation
	 */
	public void zoomAt(float pageWidth, float pageHeight) {
		// Only fit modes 0 to 2 follow the view size; any other mode keeps the zoom fixed.
		if (zoomValue.getMode() < 0 || zoomValue.getMode() > 2) {
			return;
		}

		float change = this.computeFitZoom(zoomValue.getMode(), pageWidth,
				pageHeight);

		if (change >= minZoom && change <= maxZoom) {
			zoomValue.setScaling(change);
		} else {
			// An out-of-range fit result drops the fit mode rather than storing an invalid zoom.
			zoomValue.setMode(-1);
		}
	}

	/**
	 * Default zoom operation to re-fit
	 * 
	 * @return
	 */
	public boolean refitToMode() {
		if (zoomValue.getMode() >= 0 && zoomValue.getMode() <= 2) {
			// In fit modes the base argument is replaced inside applyZoom, so 1f is only a
			// placeholder.
			return applyZoom(zoomValue.getMode(), 1f);
		}
		return false;
	}

	/**
	 * Gets in-called with pre-defined mode or default zoom value
	 * 
	 * @param mode
	 * @param base
	 * @return
	 */
	public boolean applyZoom(int mode, float base) {
		// Modes 0 to 2 recompute base from the fit; any other mode uses the given base with no
		// alignment.
		int alignment = -1;

		if (mode >= 0 && mode <= 2) {
			alignment = mode;
			if (PdfRenderer.USE_PDFIUM >= 0) {
				// The native renderer returns a percentage, so it is divided by 100.
				base = PdfRenderer.zoom(viewer.pdfium.hDoc, mode) / 100f;
			} else {
				base = fitZoomFor(mode);
			}
		}

		// Only the upper bound is clamped; a base below minZoom is rejected and false is returned.
		if (base > maxZoom) {
			base = maxZoom;
		}

		if (base >= minZoom && base <= maxZoom) {
			zoomValue.setMode(alignment);
			// In fit modes the native renderer has already been set by mode, so only a plain zoom
			// is passed as a percentage.
			if (PdfRenderer.USE_PDFIUM >= 0 && alignment < 0) {
				PdfRenderer.zoom(viewer.pdfium.hDoc, (int) (base * 100));
			}
			return updateZoom(base);
		}

		return false;
	}

	/**
	 * Resets the alignment mode
	 */
	public void resetMode() {
		zoomValue.setMode(-1);
	}

	/**
	 * Do the actual zoom operations
	 * 
	 * @param change
	 * @return
	 */
	private boolean updateZoom(float change) {
		// An unchanged zoom returns false and skips relayout and repaint.
		if (change == zoomValue.getScaling()) {
			return false;
		}

		float prev = zoomValue.getScaling();

		zoomValue.setScaling(change);

		// Done!
		if (PdfRenderer.USE_PDFIUM >= 0) {
			viewer.pdfium.view.recordLayout(false);
			return true;
		}

		viewer.refreshLayout();
		// Scales the scroll position by the zoom ratio, e.g. 1.0 to 2.0 doubles the offsets.
		scaleViewport(change / prev);

		// Reset visual
		viewer.getViewUI().getRenderer().setEnabled(false);
		for (int i = 0; i < viewer.getViewUI().getRenderer().getPageCount(); i++) {
			viewer.getViewUI().getRenderer().getPage(i).setNeedsPaint(true);
		}
		viewer.getViewUI().getRenderer().reset();
		viewer.repaint();

		return true;
	}

	/**
	 * Fix scrollbar after updating for zoom operation
	 * 
	 * @param ratio
	 */
	private void scaleViewport(float ratio) {
		JViewport vp = viewer.getScrollPane().getViewport();

		// Truncates to whole pixels, so repeated zooms can drift slightly.
		vp.setViewPosition(new Point((int) (vp.getViewPosition().x * ratio),
				(int) (vp.getViewPosition().y * ratio)));
	}

	/**
	 * Timer callback
	 */
	public void actionPerformed(ActionEvent event) {
		// Re-enable page loading
		viewer.getViewUI().getRenderer().setEnabled(true);
		resetTimer.stop();
		viewer.getViewUI().getRenderer().reset();
	}

	/**
	 * Getter for zoom object instance
	 * 
	 * @return
	 */
	public ZoomValue getZoomValue() {
		return zoomValue;
	}

	/**
	 * Zoom level for a specific mode
	 * 
	 * @param mode
	 * @return
	 */
	public float fitZoomFor(int mode) {
		// Zero sizes make computeFitZoom use the viewer's visible rectangle.
		return computeFitZoom(mode, 0f, 0f);
	}

	/**
	 * Finds the best working zoom for current page allocated to the content
	 * viewer.
	 * 
	 * @param mode
	 * @param pageWidth
	 * @param pageHeight
	 * @return
	 */
	public float computeFitZoom(int mode, float pageWidth, float pageHeight) {
		float contentWidth;
		float contentHeight;

		if (viewer.getViewUI().getRenderer() != null) {
			BorderWidths ref = getFitPage(mode);
			contentWidth = ref.getBaseWidth();
			// Adds a gap above and below the page, e.g. height 792 with gap 8 gives 808.
			contentHeight = ref.getBaseHeight()
					+ (2 * viewer.getViewUI().getRenderer().getPageGap());
		} else {
			if (PdfRenderer.USE_PDFIUM >= 0) {
				float[] pSize = PdfRenderer.pageSize(viewer.pdfium.hDoc,
						viewer.pdfium.getPageNum(), true);
				contentWidth = pSize[0];
				contentHeight = pSize[1];
			} else {
				Page currentPage = viewer.getDocument().getPageTree()
						.getPage((viewer.getCurrentPage()));
				if (currentPage != null) {
					PDimension sz = currentPage.getSize(2, 0, 1);
					contentWidth = (float) sz.getWidth();
					contentHeight = (float) sz.getHeight();
				} else {
					// A 1x1 size avoids division by zero when the page cannot be read.
					contentWidth = 1;
					contentHeight = 1;
				}
			}
		}

		// A size of zero or less falls back to the visible rectangle.
		if (pageWidth <= 0) {
			pageWidth = (float) viewer.getVisibleRect().getWidth();
		}

		if (pageHeight <= 0) {
			pageHeight = (float) viewer.getVisibleRect().getHeight();
		}

		float xZoom = pageWidth / contentWidth;
		float yZoom = pageHeight / contentHeight;
		float wantedZoom = 1f;
		if (mode == 0) {
			// Fit page takes the smaller ratio so both dimensions fit.
			wantedZoom = xZoom < yZoom ? xZoom : yZoom;
		} else if (mode == 1) {
			wantedZoom = xZoom;
		} else if (mode == 2) {
			wantedZoom = yZoom;

		}
		// Returns the fit converted by removeScaling, the same conversion getScaling applies.
		return zoomValue.getDpi().removeScaling(wantedZoom);
	}

	/**
	 * Finds a matching BorderWidths for current fit-mode and page
	 * 
	 * @param mode
	 * @return
	 */
	private BorderWidths getFitPage(int mode) {
		PageManager pl = viewer.getViewUI().getRenderer();

		BorderWidths current = pl.getPage(viewer.getCurrentPage());

		BorderWidths ref = current;
		// Width and height fits use the widest or tallest page, starting from the current page;
		// fit page uses only the current page.
		if (mode != 0) {
			int numberOfPages = pl.getPageCount();

			float prevWidth = current.getWidth();
			float prevHeight = current.getHeight();
			for (int i = 0; i < numberOfPages; i++) {
				BorderWidths p = pl.getPage(i);
				if (mode == 1) {
					float currentWidth = p.getWidth();
					if (prevWidth < currentWidth) {
						prevWidth = currentWidth;
						ref = p;
					}
				} else if (mode == 2) {
					float currentHeight = p.getHeight();
					if (prevHeight < currentHeight) {
						prevHeight = currentHeight;
						ref = p;
					}
				}
			}
		}
		return ref;
	}

	/**
	 * Convert string input to valid zoom value for selected page
	 * 
	 * @param viewer
	 * @param input
	 * @param loadFrom
	 * @return
	 */
	public static float parseZoom(PageView viewer, String input,
			ZoomValue loadFrom) {
		if (input == null) {
			return -1f;
		}

		if (input.equals("适合页面")) {
			loadFrom.setMode(0);
			loadFrom.setScaling(viewer.getZoomState().getZoomController()
					.fitZoomFor(0));
			return loadFrom.getScaling();
		}

		if (input.equals("适合宽度")) {
			loadFrom.setMode(1);
			loadFrom.setScaling(viewer.getZoomState().getZoomController()
					.fitZoomFor(1));
			return loadFrom.getScaling();
		}

		if (input.equals("适合高度")) {
			loadFrom.setMode(2);
			loadFrom.setScaling(viewer.getZoomState().getZoomController()
					.fitZoomFor(2));
			return loadFrom.getScaling();
		}

		float percentSignIndexOf;
		// Strips one trailing percent sign, so "150%" and "150" both parse; input with several
		// signs keeps them and fails to parse.
		if ((percentSignIndexOf = input.indexOf("%")) >= 0
				&& input.endsWith("%")
				&& percentSignIndexOf == input.lastIndexOf("%")) {
			input = input.substring(0, input.indexOf("%")).trim();
		}

		try {
			// Input is a percentage, e.g. "150" becomes 1.5.
			float parsedZoom = Float.parseFloat(input) / percentBase;

			if (parsedZoom < minZoom || parsedZoom > maxZoom) {
				return -1f;
			}

			loadFrom.setMode(-1);
			loadFrom.setScaling(parsedZoom);

			return parsedZoom;
		} catch (NumberFormatException exception) {
			// NOP
		}
		// -1 means the input was rejected; loadFrom is left unchanged in that case.
		return -1f;
	}

	/**
	 * Releases objects
	 */
	public void dispose() {
		viewer = null;

		resetTimer.stop();
		resetTimer = null;

		zoomValue = null;
	}
}
