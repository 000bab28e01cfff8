/*
 * Wraps a PageView for one SlideLayout in a ViewScrollPane, using the editor panel's rulers as
 * headers and its text canvas as the corner. selectedRow is taken from the layout's start index
 * and decides how handleEvent reacts. setOffset converts an outer size into the editor's content
 * size and resizes the editor.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import app.imagecache.DocumentModel;
import app.ruler.RulerComponent;
import app.slide.layout.SlideLayout;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;
import app.slide.view.PageView;
import app.slide.view.SlideEditorPanel;

import java.awt.Component;

import javax.swing.JComponent;

public final class ScrollableEditorPanel implements ScrollConstants, EditEventListener {
    private ViewScrollPane helper;
    private PageView editor;
    private int offsetX;
    private int offsetY;
    private int selectedRow = -1;
    private DocumentModel document;
    private SlideEditorPanel view;

    // ------------------------------ CONSTRUCTION ------------------------------
    public ScrollableEditorPanel(SlideLayout p) {
        this.document = p.getDocument();
        this.view = document.getViewport();
        // selectedRow is set only here; handleEvent compares event codes and kinds against it.
        selectedRow = p.getStartIndex();
        editor = new PageView(document, p, true, this);
        helper = new ViewScrollPane(editor, 2, 0, this);
        // The corner is installed even when headers are off, unlike the rulers.
        setCorner("UPPER_LEFT_CORNER", view.getTextCanvas());
        if (document.getSystemContext().getOptions().isShowHeaders()) {
            showHorizontalBar();
            showVerticalBar();
            showCorner();
        }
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

    /**
     * Only detaches the ruler; clearHorizontalBarRef also makes it invisible.
     */
    public void hideHorizontalBar() {
        setHorizontalBar(null);
    }

    public void hideVerticalBar() {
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

    public void clearHorizontalBarRef() {
        view.getCurrentCanvas().setVisible(false);
        setHorizontalBar(null);
    }

    public void clearVerticalBarRef() {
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
        // The ruler is added only when the column header is missing, empty or shows another view,
        // so one already installed stays in place.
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
        if (scroll == null || vp == null || vp != sp)
            setVerticalBar(sp);
    }

    public void showCorner() {
        Big5FontNameComparator tb = view.getTextCanvas();
        tb.setVisible(true);
        setCorner("UPPER_LEFT_CORNER", tb);
    }

    public PageView getEditor() {
        return editor;
    }

    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    public boolean isVisible() {
        return helper.isScrollable();
    }

    public void release() {
        helper.reset();
    }

    // ------------------------------ PUBLIC METHODS ------------------------------
    public void setComponent(JComponent cp) {
        helper.attachComponent(cp);
    }

    public void placeAt(int x, int y) {
        setOffset(x, y, false);
    }

    public void setOffset(int x, int y, boolean maximum) {
        // Sizes of zero or less are ignored, leaving the previous offsets and editor size.
        if (x <= 0 || y <= 0)
            return;
        offsetX = x;
        offsetY = y;
        // The width always loses DPIAdjust(16) for a vertical bar, but the height loses nothing
        // for a horizontal one; rulers that are showing take off their preferred size.
        offsetX = offsetX - UIConstants.DPIAdjust(16);
        if (getHorizontalBar() != null && getHorizontalBar().isShowing()) {
            offsetY = offsetY - getHorizontalBar().getPreferredSize().height;
        }
        if (getVerticalBar() != null && getVerticalBar().isShowing()) {
            offsetX = offsetX - getVerticalBar().getPreferredSize().width;
        }
        // placeAt always passes false for maximum.
        editor.resize(offsetX, offsetY, false, maximum);
    }

    // ------------------------------ INTERFACE METHODS ------------------------------
    @Override
    public int getViewMode() {
        return 5;
    }

    public void dispose() {
        document.getViewport().removeModeListener(this);
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        if (editor != null) {
            editor.dispose();
            editor = null;
        }
        document = null;
        view = null;
    }

    @Override
    public void handleEvent(EditEvent e) {
        // Clears the editor's selection when the code equals selectedRow plus 5, for example code
        // 7 when the start index is 2.
        if (e.getCode() == (selectedRow + 5)) {
            editor.getMediator().deSelectAll();
        }
        // Kind 7 with a start index of 2 asks the action manager to run action 482 with the
        // selected layout's index plus one.
        if (e.getKind() == 7 && selectedRow == 2) {
            SlideLayout ln = document.getSelectedObject3();
            view.getApp().getActionManager().perform(482, ln.getIndex() + 1);
        }
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }

    /**
     * Stores offsets without resizing the editor.
     */
    public void setOffsets(int ox, int oy) {
        offsetX = ox;
        offsetY = oy;
    }
}
