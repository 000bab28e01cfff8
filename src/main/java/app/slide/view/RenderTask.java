/*
 * Background task that builds a fresh PageRenderer for the sorter panel's document and installs it
 * on both the editor view and the sorter panel. It fits the renderer to one slide's thumbnail
 * bounds and shows that slide inside the container, then polls every 100 ms until ShapeUtil
 * reports no active session. An exception ends the task without further action.
 */
package app.slide.view;

import app.shape.draw.ShapeUtil;
import app.transition.PageRenderer;

class RenderTask implements Runnable {
	final SlideSorterPanel sliderSortPanel;

	private final SlideEditorPanel view;

	private final int index;
	/**
	 * Holds the container passed to the constructor; the renderer's layout is added to it at index
	 * 0.
	 */
	private final SlideSorterPanel labelWidth;
	private final boolean showWithoutFlag;
	private final boolean showImmediately;

	RenderTask(SlideSorterPanel sliderSortPanel, SlideEditorPanel view, int index, SlideSorterPanel container,
			boolean showWithoutFlag, boolean showImmediately) {
		this.sliderSortPanel = sliderSortPanel;
		this.view = view;
		this.index = index;
		this.labelWidth = container;
		this.showWithoutFlag = showWithoutFlag;
		this.showImmediately = showImmediately;
	}

	@Override
	public void run() {
		try {
			this.sliderSortPanel.pageEditor = null;
			this.sliderSortPanel.pageEditor = new PageRenderer(this.sliderSortPanel.doc, 1);
			this.view.setChartEditor(this.sliderSortPanel.pageEditor);
			this.sliderSortPanel.setPageEditor(this.sliderSortPanel.pageEditor);
			// Scale is thumbnail width over slide width, e.g. 192 / 960 = 0.2. The bounds are
			// shifted one pixel right and down and shrunk by one.
			double imgQuality = (double) this.sliderSortPanel.getSlideBounds(this.index).width
					/ this.sliderSortPanel.doc.getSlideSize().width;
			if (this.sliderSortPanel.pageEditor != null) {
				this.sliderSortPanel.pageEditor.setBoundsAndScale(this.sliderSortPanel.getSlideBounds(this.index).x + 1,
						this.sliderSortPanel.getSlideBounds(this.index).y + 1,
						this.sliderSortPanel.getSlideBounds(this.index).width - 1,
						this.sliderSortPanel.getSlideBounds(this.index).height - 1, imgQuality);
				this.labelWidth.add(this.sliderSortPanel.pageEditor.getLayout(), 0);

				// showWithoutFlag takes precedence over showImmediately; with neither set,
				// showComponentWith receives true.
				if (this.showWithoutFlag) {
					this.sliderSortPanel.pageEditor.showComponentWith(this.index, this.labelWidth, false);
				} else if (showImmediately) {
					this.sliderSortPanel.pageEditor.showComponentNow(this.index, this.labelWidth);
				} else {
					this.sliderSortPanel.pageEditor.showComponentWith(this.index, this.labelWidth, true);
				}

				while (ShapeUtil.isSessionActive())
					Thread.sleep(100l);
			}
		} catch (Exception e) {

		}
	}
}
