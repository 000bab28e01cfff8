package app.grid.header;

import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideSorterPanel2;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Scroll model for the side bar of slide thumbnails beside the slide: a slide list in a pane
 * whose vertical bar shows as needed and which never scrolls sideways.
 */
public final class SideBar implements ScrollConstants {
    /** The view mode of the side bar's pane, after those of the other panes of this package. */
    public static final int VIEW_MODE = 7;

    private SlideSorterPanel2 sorter;
    private ViewScrollPane helper;
    private DocumentModel document;

    // ------------------------------ CONSTRUCTION ------------------------------
    /**
     * A side bar over a document's slides; master is true for the list of the slide masters and
     * their layouts.
     */
    public SideBar(DocumentModel d, boolean master) {
        document = d;
        sorter = new SlideSorterPanel2(d, master);
        helper = new ViewScrollPane(sorter, AS_NEEDED, NEVER, this);
    }

    /** A side bar over the slides of the document an editor panel shows. */
    public SideBar(SlideEditorPanel panel) {
        document = panel.getDocument();
        sorter = new SlideSorterPanel2(panel);
        helper = new ViewScrollPane(sorter, AS_NEEDED, NEVER, this);
    }

    /** Binds the slide list to another document. */
    public void attachDocument(DocumentModel d) {
        document = d;
        sorter.bindModel(d);
    }

    // ------------------------------ PUBLIC METHODS ------------------------------
    /** The slide list. */
    public SlideSorterPanel2 getSlideSorter() {
        return sorter;
    }

    /** The component that stands in the split: the scroll pane of the slide list. */
    public Component getBody() {
        return helper;
    }

    /** The first selected slide, or -1 when none is selected. */
    public int getIndex() {
        return sorter.getMinSelectedIndex();
    }

    public boolean isShowing() {
        return helper.isScrollable();
    }

    public boolean isOpen() {
        return helper.isVisible();
    }

    /** Hides the side bar. */
    public void close() {
        helper.setVisible(false);
    }

    /** Sizes the side bar's pane to the given width and height. */
    public void setPanelSize(int width, int height) {
        Dimension size = new Dimension(Math.max(0, width), Math.max(0, height));
        helper.setPreferredSize(size);
        helper.setSize(size);
        helper.revalidate();
    }

    public void release() {
        helper.reset();
    }

    public void dispose() {
        if (sorter != null) {
            sorter.restoreFocus();
            sorter = null;
        }
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        document = null;
    }

    // ------------------------------ INTERFACE METHODS ------------------------------
    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }

    @Override
    public int getViewMode() {
        return VIEW_MODE;
    }
}
