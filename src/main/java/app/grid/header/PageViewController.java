/*
 * Builds a page view for a document model, places it in a ViewScrollPane, and serves as that
 * pane's row-header model, with pages as rows. The model's viewport supplies the rulers used as
 * the column and row headers, and its text canvas is used as the upper-left corner. Paging runs
 * through scrollToPage: it stops the mediator, moves the model, reads back the current page,
 * refreshes the view, and then sets the vertical bar. setViewOffset should run before any
 * scrolling, because the offsetY it stores is used as the scroll bar extent. After dispose the
 * scroll pane and model are null, so later calls fail.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import java.awt.Component;

import javax.swing.JComponent;

import app.ruler.RulerComponent;
import app.imagecache.DocumentModel;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;
import app.slide.view.SheetPageView;
import app.slide.view.SlideView2;

public final class PageViewController implements RowHeaderModel, EditEventListener {
	private ViewScrollPane scrollPane;
	private SlideView2 view;
	private SheetPageView pageView;
	private int offsetX;
	private int offsetY;
	private DocumentModel model;

	/**
	 * The view is registered with the mediator before the scroll pane is built. The pane receives
	 * this object as its hint, and getViewMode returns 6, so the pane casts the view to SlideView2
	 * and adds a page button bar. The corner is always set; the headers are attached only when the
	 * options show headers.
	 */
	public PageViewController(DocumentModel model) {
		this.model = model;
		pageView = new SheetPageView(model.getMediator());
		view = pageView;
		model.getMediator().registerView(view, true);
		scrollPane = new ViewScrollPane(view, 2, 2, this);

		((SheetPageView) view).setPageHandler(this);

		setCorner("UPPER_LEFT_CORNER",
				this.model.getViewport().getTextCanvas());

		if (this.model.getSystemContext().getOptions().isShowHeaders()) {
			updateColumnHeader();
			updateRowHeader();
			updateUpperLeftCorner();
		}

		this.model.getViewport().addModeListener(this);
	}

	public SheetPageView getPageView() {
		return pageView;
	}

	@Override
	public void handleEvent(EditEvent event) {
		// Only events of type 5 act here; they clear every selection through the view's mediator.
		if (event.getType() == 5)
			view.getMediator().deSelectAll();
	}

	protected void setCorner(String key, Component corner) {
		scrollPane.setCorner(key, corner);
	}

	protected void setColumnHeader(RulerComponent column) {
		scrollPane.addToColumnHeader(column);
	}

	protected void setRowHeader(RulerComponent row) {
		scrollPane.addToRowHeader(row);
	}

	/**
	 * A null component leaves the header viewport in the layout and only sets its view to null.
	 */
	public void clearColumnHeader() {
		setColumnHeader(null);
	}

	public void clearRowHeader() {
		setRowHeader(null);
	}

	public void clearUpperLeftCorner() {
		setCorner("UPPER_LEFT_CORNER", null);
	}

	public RulerComponent getColumnHeader() {
		return model.getViewport().getCurrentCanvas();
	}

	public RulerComponent getRowHeader() {
		return model.getViewport().getNextCanvas();
	}

	public Component getUpperLeftCorner() {
		return model.getViewport().getTextCanvas();
	}

	public void hideColumnHeader() {
		model.getViewport().getCurrentCanvas().setVisible(false);
		setColumnHeader(null);
	}

	public void hideRowHeader() {
		model.getViewport().getNextCanvas().setVisible(false);
		setRowHeader(null);
	}

	public void hideUpperLeftCorner() {
		model.getViewport().getTextCanvas().setVisible(false);
	}

	/**
	 * Makes the ruler visible and reattaches it only when the header viewport is missing, empty or
	 * showing another component, so repeated calls do not add it again.
	 */
	public void updateColumnHeader() {
		RulerComponent ruler = model.getViewport().getCurrentCanvas();
		ruler.setVisible(true);
		SlideScrollPane p = scrollPane.getColumnHeader();
		Component c = null;
		if (p != null)
			c = p.getView();
		if (p == null || c == null || c != ruler)
			setColumnHeader(ruler);
	}

	public void updateRowHeader() {
		RulerComponent ruler = model.getViewport().getNextCanvas();
		ruler.setVisible(true);
		SlideScrollPane p = scrollPane.getRowHeader();
		Component c = null;
		if (p != null)
			c = p.getView();
		if (p == null || c == null || c != ruler)
			setRowHeader(ruler);
	}

	public void updateUpperLeftCorner() {
		Big5FontNameComparator corner = model.getViewport().getTextCanvas();
		corner.setVisible(true);
		setCorner("UPPER_LEFT_CORNER", corner);
	}

	@Override
	public ViewScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Example: with adjusted margin m, width 800 and a showing row header 40 wide give offsetX =
	 * 800 - m - 40. A showing column header's height is taken off offsetY in the same way.
	 */
	public void setViewOffset(int width, int height) {
		offsetX = width - UIConstants.DPIAdjust(16);
		offsetY = height - UIConstants.DPIAdjust(16);

		if (getColumnHeader() != null && getColumnHeader().isShowing())
			offsetY -= getColumnHeader().getPreferredSize().height;
		if (getRowHeader() != null && getRowHeader().isShowing())
			offsetX -= getRowHeader().getPreferredSize().width;

		pageView.setLayoutSize(offsetX, offsetY);
	}

	public int getPageHeight() {
		return pageView.getOverlaySize().height;
	}

	@Override
	public int getViewMode() {
		return 6;
	}

	@Override
	public int getOffsetY() {
		return offsetY;
	}

	@Override
	public int convertScrollValue(int value) {
		// Convert a scroll value to a page index
		int max = scrollPane.getVerticalScrollBar().getMaximum();
		// Guards the division below when the bar has no range.
		if (max == 0) {
			return 0;
		} else {
			// Example: value 50, 10 pages and max 200 give 50 * 10 / 200 = 2.5, which truncates to
			// page 2.
			return (int) (((float) value * getRowCount()) / max);
		}
	}

	@Override
	public void setScrollPosition(int value) {
		scrollToPage(value, false);
		pageView.revalidate();
	}

	@Override
	public int getRowCount() {
		return model.getSlideCount();
	}

	@Override
	public int getDocumentRow() {
		return model.getLayerCount();
	}

	@Override
	public void setDocumentRow(int page) {
		scrollToPage(page, true);
	}

	/**
	 * The bar is set from the page the model reports after gotoPage, not from the requested
	 * argument. Its values are pixel top, extent offsetY, minimum 0 and maximum page height.
	 */
	public void scrollToPage(int page, boolean force) {
		model.getMediator().stopAll();
		model.gotoPage(page, force);

		page = getDocumentRow();

		pageView.refreshPages();

		scrollPane.getVerticalScrollBar().setValues(getPixelTop(page), offsetY, 0, getPageHeight());
	}

	/**
	 * Repositions the bar for the model's current page without moving the model.
	 */
	public void refreshPosition(int value) {
		model.getMediator().stopAll();

		int page = model.getLayerCount();
		pageView.refreshPages();

		scrollPane.getVerticalScrollBar().setValues(getPixelTop(page), offsetY, 0, getPageHeight());
	}

	@Override
	public void openRow(int row) {

	}

	@Override
	public int getScrollY() {
		return pageView.getScrollPosition().y;
	}

	@Override
	public int getRowStart(int row) {
		// Scales the page index from convertScrollValue by the page view's row count.
		return pageView.getRowCount() * convertScrollValue(row);
	}

	@Override
	public int getUnitSize() {
		return pageView.getRowCount();
	}

	@Override
	public int getRowSizeAt(int row) {
		return pageView.getRowCount();
	}

	@Override
	public int getRowEnd(int row) {
		int scrollValue = convertScrollValue(row);
		return pageView.getRowCount() * (scrollValue + 1);
	}

	@Override
	public int getPixelTop(int row) {
		// Pages are stacked at the page view's preferred height; row 3 at height 500 starts at
		// 1500.
		return pageView.getPreferredSize().height * row;
	}

	@Override
	public int getPixelBottom(int row) {
		return pageView.getPreferredSize().height * (row + 1);
	}

	@Override
	public String getRowName(int row) {
		if (getRowCount() > 0)
			return "";
		return "";
	}

	/**
	 * The listener is removed before the model reference is cleared, because removal goes through
	 * the model.
	 */
	public void dispose() {
		model.getViewport().removeModeListener(this);

		scrollPane.dispose();
		scrollPane = null;
		pageView = null;
		model = null;
	}

	@Override
	public DocumentModel getScrollModel() {
		return model;
	}

	public boolean isPageBarVisible() {
		ViewScrollPane pane = scrollPane;
		return pane.isScrollable();
	}

	public void onPageBarShow() {
		ViewScrollPane pane = scrollPane;
		pane.reset();
	}

	public void setPageBarComponent(JComponent button) {
		ViewScrollPane pane = scrollPane;
		pane.attachComponent(button);
	}


}
