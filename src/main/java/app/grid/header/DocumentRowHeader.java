/*
 * Turns a SlideView of the slides into the row-header scrolling model, with one row per slide and
 * the vertical scroll bar mapped to slide indices. The first constructor builds the scroll pane
 * around the view, makes this object the view's callback and, when header display is on in the
 * options, installs the viewport's rulers and text canvas as column header, row header and corner.
 * The second constructor leaves document unset until attachDocument, which does that header setup,
 * registers the mode listener and hands the document to the view. Scroll callbacks go through
 * setScrollPosition, which moves the document's zoom level to the row, opens it in the text editor
 * in normal view and refreshes sync when enabled.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.ruler.RulerComponent;
import app.shape.draw.TextFormatUtils;
import app.sheet.edit5.EditorHelper;
import app.slide.layout.PresentationSlide;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView;
import app.sync.ItemLocator;

import java.awt.Component;

public class DocumentRowHeader implements RowHeaderModel, EditEventListener {
    private ViewScrollPane helper;
    /**
     * offsetX and offsetY hold the slide area left after rulers and scroll bar are subtracted in
     * setOffset or placeAt, or are set directly by setOffsetValues; offsetY is also the vertical
     * scroll bar's extent.
     */
    private int offsetX;
    private int offsetY;
    private SlideView table;
    private DocumentModel document;
    /**
     * -1 until a row is edited, selected or set through setDocumentRow.
     */
    private int selectedRow = -1;
    private SlideEditorPanel view;

    public DocumentRowHeader(SlideView sheet) {
        this.table = sheet;
        this.document = sheet.getModel3();
        this.view = document.getViewport();
        helper = new ViewScrollPane(table, 2, 0, this);
        sheet.setCallback(this);
        if (document.getSystemContext().getOptions().isShowHeaders()) {
            setCorner("UPPER_LEFT_CORNER", view.getTextCanvas());
            showHorizontalBar();
            showVerticalBar();
            showCorner();
        }
        view.addModeListener(this);
    }

    /**
     * No document is set here, so dispose and every method reading document need attachDocument
     * first.
     */
    public DocumentRowHeader(SlideView sheet, SlideEditorPanel view) {
        this.table = sheet;
        this.view = view;
        helper = new ViewScrollPane(table, 2, 0, this);
        sheet.setCallback(this);
    }

    public void attachDocument(DocumentModel docc) {
        this.document = docc;
        if (document.getSystemContext().getOptions().isShowHeaders()) {
            setCorner("UPPER_LEFT_CORNER", view.getTextCanvas());
            showHorizontalBar();
            showVerticalBar();
            showCorner();
        }
        view.addModeListener(this);
        table.setModel(docc);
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

    /**
     * These getters return the viewport's components whether or not they are installed in the
     * pane.
     */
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

    /**
     * Unlike the two bars, the corner is only made invisible and stays installed.
     */
    public void hideCorner() {
        view.getTextCanvas().setVisible(false);
    }

    public void showHorizontalBar() {
        RulerComponent sp = view.getCurrentCanvas();
        sp.setVisible(true);
        setHorizontalBar(sp);
    }

    public void showVerticalBar() {
        RulerComponent sp = view.getNextCanvas();
        sp.setVisible(true);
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

    /**
     * For x = 800 at a scale where DPIAdjust(16) is 16 and with a 20-pixel-wide vertical ruler
     * showing, offsetX becomes 800 - 16 - 20 = 764; offsetY loses 16 only while the horizontal
     * scroll bar is visible, and the ruler height only while that ruler is showing.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        offsetX -= UIConstants.DPIAdjust(16);
        offsetY -= helper.getHorizontalScrollBar().isVisible() ? UIConstants.DPIAdjust(16) : 0;
        if (getHorizontalBar() != null && getHorizontalBar().isShowing())
            offsetY -= getHorizontalBar().getPreferredSize().height;
        if (getVerticalBar() != null && getVerticalBar().isShowing())
            offsetX -= getVerticalBar().getPreferredSize().width;
        table.setLayoutSize(offsetX,offsetY);
    }

    /**
     * Same subtraction as setOffset except that y gets no scroll-bar allowance, and the result
     * goes to setPageSize instead of setLayoutSize.
     */
    public void placeAt(int x, int y) {
        offsetX = x;
        offsetY = y;
        offsetX -= UIConstants.DPIAdjust(16);
        if (view.getCurrentCanvas() != null && view.getCurrentCanvas().isShowing())
            offsetY -= view.getCurrentCanvas().getPreferredSize().height;
        if (view.getNextCanvas() != null && view.getNextCanvas().isShowing())
            offsetX -= view.getNextCanvas().getPreferredSize().width;
        table.setPageSize(offsetX,offsetY);
    }

    public int getContentHeight() {
        return table.getOverlaySize().height;
    }

    @Override
    public int getViewMode() {
        return 1;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public int convertScrollValue(int v) {
        // A zero maximum returns row 0 instead of dividing by zero.
        int max = helper.getVerticalScrollBar().getMaximum();
        if (max == 0)
            return 0;
        // The scroll value is scaled to a row by float division and truncated: v = 475 with
        // maximum 1000 and 20 rows gives 9.5, so row 9.
        float value = (float) ((float) v * document.getRowCount() / max);
        return (int) value;
    }

    @Override
    public void setScrollPosition(int r) {
        // The document row is set before the row is opened, so openRow sees the new zoom level;
        // sync is refreshed last.
        setDocumentRow(r);
        openRow(r);
        table.revalidate();
        if (document.getSystemContext().isSyncEnabled()) {
            ItemLocator loc = ItemLocator.of(document.getSystemContext());
            loc.refresh();
        }
    }

    @Override
    public int getDocumentRow() {
        return document.getLayerCount();
    }

    @Override
    public int getScrollY() {
        return table.getScrollPosition().y;
    }

    @Override
    public int getRowStart(int r) {
        // Each row spans as many scroll units as the view has slides: if r maps to index 9 and the
        // slide count is 12, the row starts at 108 and getRowEnd gives 120.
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
        // Every row is taken to be one preferred view height: with 600, row 3 starts at 1800 and
        // getPixelBottom gives 2400.
        return table.getPreferredSize().height * y;
    }

    @Override
    public int getPixelBottom(int y) {
        return table.getPreferredSize().height * (y + 1);
    }

    /**
     * Returns the slide table.
     */
    public SlideView getTable() {
        return table;
    }

    public void editRow(int row) {
        // Any active edit is stopped before the row changes; the document row itself is not
        // changed here.
        if (table.isEditing())
            table.stopEdit();
        this.selectedRow = row;
        table.refreshBounds();
        // The scroll bar is set with the row's pixel top as value, offsetY as extent and the
        // content height as maximum.
        helper.getVerticalScrollBar().setValues(getPixelTop(row), offsetY, 0, getContentHeight());
        openRow(row);
        table.revalidate();
    }

    @Override
    public void openRow(int row) {
        // only the normal view (display mode 0) follows the row into the text editor
        if(document.getViewMode() == 0) {
            TextEditor tle = document.getActiveTextEditor();
            PresentationSlide layout = document.getSlide(row);
            if (layout != null && tle != null) {
                SlideUtils.applySlide(document, layout);
                EditorHelper.updateEditorSize(tle, layout.getEditObject());
            }
        }
    }

    @Override
    public String getRowName(int row) {
        // The empty string comes back only for a document with no rows; the row index is not
        // range-checked here.
        return document.getRowCount() > 0 ? document.getSlide(row).getTitleText() : "";
    }

    @Override
    public void setDocumentRow(int row) {
        this.document.setZoomLevel(row);
        // selectedRow is read back from the layer count after the zoom change rather than copied
        // from row.
        selectedRow = document.getLayerCount();
        table.refreshBounds();
    }

    public void dispose() {
        // The mode listener is removed through the document's viewport before document is cleared.
        document.getViewport().removeModeListener(this);
        helper.dispose();
        helper = null;
        table.dispose();
        table = null;
        view = null;
        document = null;
    }

    @Override
    public void handleEvent(EditEvent e) {
        // && binds tighter than ||, so code 2 alone triggers the reset, while kind 1 or 3 also
        // needs a visible view and code 4 or above.
        if (e.getCode() == 2 || (e.getKind() == 1 || e.getKind() == 3) && table.isVisible() && e.getCode() >= 4) {
            // Edit mode 3 disposes the table editor, any other mode refreshes after the edit, and
            // both end with everything deselected.
            if (table.getEditMode() == 3)
                table.getMediator().disposeTableEditor();
            else
                table.refreshAfterEdit();
            table.getMediator().deSelectAll();
        }
    }

    @Override
    public DocumentModel getScrollModel() {
        return this.document;
    }

    public int getSelectedRow() {
        return this.selectedRow;
    }

    public void refreshAfterScroll(int x, int y, int tx, int ty) {
        // A bar moves only when its target lies past the current position; the horizontal value
        // becomes tx with extent offsetX over the view width.
        if (x < tx) {
            helper.getHorizontalScrollBar().setValues(tx, offsetX, 0, table.getSize().width);
            helper.revalidate();
        }
        if (y < ty) {
            int r = document.getLayerCount();
            // The vertical value is the current layer's pixel top plus ty.
            helper.getVerticalScrollBar().setValues(getPixelTop(r) + ty, offsetY, 0, getContentHeight());
            helper.revalidate();
        }
    }

    public void setOffsetValues(int ox, int oy) {
        offsetX = ox;
        offsetY = oy;
    }

    public void selectRow(int row) {
        this.selectedRow = row;
        table.setPageIndex(row);
        int height = getContentHeight();
        // The bar goes to its end: content height 5000 with offsetY 600 gives value 4400, the last
        // position with a 600 extent.
        helper.getVerticalScrollBar().setValues(height - offsetY, offsetY, 0, height);
        helper.revalidate();
    }
}
