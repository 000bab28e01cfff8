package app.slide.view;

import app.imagecache.DocumentModel;

/**
 * Follows the pastes into a presentation panel: after each one the panel counts as changed, the
 * sorter draws the slide in view again and the panel is laid out anew, so that the pasted content
 * shows in every view.
 */
public class SlidePasteListener {

    private final SlideEditorPanel panel;

    public SlidePasteListener(SlideEditorPanel panel) {
        this.panel = panel;
    }

    /**
     * A paste into the panel has been made.
     *
     * @param source how the paste came (2, paste special)
     * @param format the format the clipboard content was pasted as
     * @param x where it was dropped, or -1 for the current place
     * @param y where it was dropped, or -1 for the current place
     */
    public void pasted(int source, int format, int x, int y) {
        panel.setModified(true);
        DocumentModel document = panel.getDocument();
        SlideSorterPanel sorter = panel.getTextPanel();
        if (sorter != null && document != null) {
            sorter.refreshThumb(document.getLayerCount());
        }
        panel.refreshLayout();
    }
}
