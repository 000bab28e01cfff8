/*
 * Places a slide sorter panel, built at 800 by 600 for the document, in a ViewScrollPane and
 * resizes it to the space it is given. Closing releases the panel's resources and the pane, after
 * which the object cannot be used.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import app.imagecache.DocumentModel;
import app.slide.view.SlideSorterPanel;

import javax.swing.JComponent;

public final class PopupView implements ScrollConstants {
    private SlideSorterPanel panel;
    private ViewScrollPane helper;
    private int offsetX;
    private int offsetY;
    private DocumentModel document;

    // ------------------------------ CONSTRUCTION ------------------------------
    public PopupView(DocumentModel doc) {
        document = doc;
        panel = new SlideSorterPanel(800, 600, doc);
        helper = new ViewScrollPane(panel, 0, 1, this);
    }

    public boolean isVisible() {
        return helper.isScrollable();
    }

    public void release() {
        helper.reset();
    }

    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    // ------------------------------ PUBLIC METHODS ------------------------------
    public void setComponent(JComponent cp) {
        helper.attachComponent(cp);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        // Lays out at the full width first; if the content is taller than y, the width loses
        // DPIAdjust(16) for a vertical bar and layout runs again, so 900 becomes 884 when that is
        // 16.
        panel.onResize(offsetX,y);
        boolean adjusted = panel.getPreferredSize().height > y;
        if(adjusted) {
            offsetX -= UIConstants.DPIAdjust(16);
            panel.onResize(offsetX,y);
        }
        panel.updateToolbarState();
        panel.repaint();
    }

    // ------------------------------ INTERFACE METHODS ------------------------------
    @Override
    public int getViewMode() {
        return 3;
    }

    public SlideSorterPanel getPanel() {
        return panel;
    }

    public void close() {
        closeAndRelease(true);
    }

    public void closeAndRelease(boolean close) {
        // The close flag is passed to the panel; the pane and panel are then released.
        panel.releaseResources(close);
        helper.dispose();
        helper = null;
        panel = null;
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }
}
