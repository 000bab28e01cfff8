/*
 * Turns a NotesPageView built from the given ShapeController into the same row-header scrolling
 * model used for slides, one row per slide. The corner is always set to the viewport's text
 * canvas, while rulers and corner are shown only when header display is on in the application
 * options, and showing a bar skips reinstalling it when the header viewport already holds it.
 * Scrolling goes through setScrollPosition to setDocumentRow, which moves the document to the row,
 * clears the selection and moves the vertical scroll bar; openRow does nothing here. dispose
 * detaches the mode listener and releases the pane, the notes view and the document reference.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import app.imagecache.DocumentModel;
import app.ruler.RulerComponent;
import app.shape.edit.ShapeController;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;
import app.slide.view.NotesPageView;
import app.slide.view.SlideEditorPanel;

import java.awt.Component;

public final class SimpleRowHeader implements RowHeaderModel, EditEventListener {
    private ViewScrollPane helper;
    private int offsetX;
    private int offsetY;
    private NotesPageView table;
    private DocumentModel document;
    private int selectedRow = -1;
    /**
     * Package-private viewport supplying the rulers, the corner canvas and the mode listener
     * registration.
     */
    SlideEditorPanel view;

    public SimpleRowHeader(SlideEditorPanel view, ShapeController controller) {
        this.view = view;
        this.document = view.getDocument();
        table = new NotesPageView(controller);
        helper = new ViewScrollPane(table, 2, 2, this);
        setCorner("UPPER_LEFT_CORNER", view.getTextCanvas());
        if (view.getApp().getOptions().isShowHeaders()) {
            showHorizontalBar();
            showVerticalBar();
            showCorner();
        }
        // The header registers itself as the notes view's page handler after the headers are in
        // place.
        table.setPageHandler(this);
        view.addModeListener(this);
    }

    protected void setCorner(String key, Component ch) {
        helper.setCorner(key, ch);
    }

    protected void setHorizontalBar(RulerComponent ch) {
        helper.addToColumnHeader(ch);
    }

    protected void setVerticalBar(RulerComponent ch) {
        helper.addToRowHeader(ch);
    }

    public void clearHorizontalBar() {
        setHorizontalBar(null);
    }

    public void clearVerticalBar() {
        setVerticalBar(null);
    }

    public void clearCorner() {
        setCorner("UPPER_LEFT_CORNER", null);
    }

    public RulerComponent getHorizontalBar() {
        return view.getCurrentCanvas();
    }

    public RulerComponent getVerticalBar() {
        return view.getNextCanvas();
    }

    public Component getCorner() {
        return view.getTextCanvas();
    }

    public void hideHorizontalBar() {
        view.getCurrentCanvas().setVisible(false);
        setHorizontalBar(null);
    }

    public void hideVerticalBar() {
        view.getNextCanvas().setVisible(false);
        setVerticalBar(null);
    }

    public void hideCorner() {
        view.getTextCanvas().setVisible(false);
    }

    public void showHorizontalBar() {
        RulerComponent sp = view.getCurrentCanvas();
        sp.setVisible(true);
        SlideScrollPane scroll = helper.getColumnHeader();
        Component vp = null;
        if (scroll != null)
            vp = scroll.getView();
        // The ruler is installed only when there is no column header, it holds no view, or it
        // holds another component; when the ruler is already there only its visibility changes.
        if (scroll == null || vp == null || vp != sp)
            setHorizontalBar(sp);
    }

    public void showVerticalBar() {
        RulerComponent sp = view.getNextCanvas();
        sp.setVisible(true);
        SlideScrollPane scroll = helper.getRowHeader();
        Component vp = null;
        if (scroll != null)
            vp = scroll.getView();
        // Same reinstall check as the horizontal bar, against the row header.
        if (scroll == null || vp == null || vp != sp)
            setVerticalBar(sp);
    }

    public void showCorner() {
        Big5FontNameComparator tb = view.getTextCanvas();
        tb.setVisible(true);
        setCorner("UPPER_LEFT_CORNER", tb);
    }

    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    public void setOffset(int x, int y) {
        // Non-positive sizes are ignored and the previous offsets are kept.
        if (x <= 0 || y <= 0)
            return;
        offsetX = x;
        offsetY = y;
        offsetX = offsetX - UIConstants.DPIAdjust(16);
        // Both sizes lose DPIAdjust(16) unconditionally: y = 600 with a 20-pixel ruler showing
        // gives 600 - 16 - 20 = 564 at unit scale.
        offsetY = offsetY - UIConstants.DPIAdjust(16);
        if (view.getCurrentCanvas() != null && view.getCurrentCanvas().isShowing())
            offsetY = offsetY - view.getCurrentCanvas().getPreferredSize().height;
        if (view.getNextCanvas() != null && view.getNextCanvas().isShowing())
            offsetX = offsetX - view.getNextCanvas().getPreferredSize().width;
        table.setLayoutSize(offsetX,offsetY);
    }

    @Override
    public int getDocumentRow() {
        return document.getLayerCount();
    }

    public int getContentHeight() {
        return table.getOverlaySize().height;
    }

    @Override
    public int getViewMode() {
        return 4;
    }

    @Override
    public int getOffsetY() {
        // Returns the viewport's current view height, not the offsetY field that setDocumentRow
        // uses as the scroll-bar extent.
        return helper.getViewport().getViewSize().height;
    }

    @Override
    public int convertScrollValue(int v) {
        int max = helper.getVerticalScrollBar().getMaximum();
        if (max == 0)
            return 0;
        // Truncated float scaling: v = 250 with maximum 1000 and 8 rows gives row 2.
        float value = ((float) v * document.getRowCount() / max);
        return (int) value;
    }

    @Override
    public void setScrollPosition(int r) {
        setDocumentRow(r);
        openRow(r);
    }

    @Override
    public void setDocumentRow(int r) {
        // The ordinal lookup runs only for a row in range, while setZoomLevel receives r as given.
        if (r >= 0 && r < document.getRowCount())
            document.getObjectByOrdinal(r);
        document.setZoomLevel(r);
        // Clearing the selected object comes before selectedRow is read back from the layer count.
        document.setSelectedObject(null);
        int row = document.getLayerCount();
        selectedRow = row;
        table.refreshBounds();
        // The scroll bar is moved to that row's pixel top with offsetY as extent.
        helper.getVerticalScrollBar().setValues(getPixelTop(row), offsetY, 0, getContentHeight());
    }

    /**
     * No action for this view, though setScrollPosition still calls it after setDocumentRow.
     */
    @Override
    public void openRow(int row) {
    }

    @Override
    public int getScrollY() {
        return table.getScrollPosition().y;
    }

    @Override
    public int getRowStart(int r) {
        return table.getSlideCount() * this.convertScrollValue(r);
    }

    @Override
    public int getUnitSize() {
        return table.getSlideCount();
    }

    @Override
    public int getRowSizeAt(int r) {
        return table.getSlideCount();
    }

    @Override
    public int getRowEnd(int r) {
        int index = this.convertScrollValue(r);
        return table.getSlideCount() * (index + 1);
    }

    @Override
    public int getRowCount() {
        return document.getRowCount();
    }

    @Override
    public int getPixelTop(int y) {
        // Rows are taken as one preferred view height each, so row y starts at height times y.
        return table.getPreferredSize().height * y;
    }

    @Override
    public int getPixelBottom(int y) {
        return table.getPreferredSize().height * (y + 1);
    }

    @Override
    public String getRowName(int row) {
        // Uses getTitle and has no guard for a document without rows.
        return document.getSlide(row).getTitle();
    }

    public NotesPageView getTable() {
        return table;
    }

    public void dispose() {
        // The listener is removed before view is cleared; the pane and notes view are released
        // only while still set.
        view.removeModeListener(this);
        view = null;
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        if (table != null) {
            table.dispose();
            table = null;
        }
        document = null;
    }

    @Override
    public void handleEvent(EditEvent e) {
        // Only code 9 is handled, and only while the notes view exists, by clearing its selection.
        if (e.getCode() == 9 && table != null) {
            table.getMediator().deSelectAll();
        }
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }

    public int getSelectedRow() {
        return selectedRow;
    }
}
