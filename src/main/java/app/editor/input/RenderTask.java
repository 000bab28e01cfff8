/*
 * Runnable that hands an editor, a force-refresh flag, an Anchor and a keep-selection flag to the
 * ShapeViewHelper scroll routine for the current settings mode, then refreshes all of the editor's
 * views.
 */
package app.editor.input;

import app.doc.util.TextEditor;
import app.text.layout3.Anchor;

class RenderTask implements Runnable {
    private final TextEditor document;

    private final boolean forceRefresh;

    private final Anchor updateParams;

    /**
     * Filled from the keepCurrentCaret constructor argument.
     */
    private final boolean keepSelection;

    RenderTask(TextEditor document,
            boolean forceRefresh, Anchor updateParams,
            boolean keepCurrentCaret) {
        this.document = document;
        this.forceRefresh = forceRefresh;
        this.updateParams = updateParams;
        this.keepSelection = keepCurrentCaret;
    }

    @Override
    public void run() {
        // Any exception from scrolling or refreshing is swallowed, so the task never fails the
        // thread running it; a scroll failure also skips the refresh.
        try {
            // Settings mode 2 scrolls through scrollSlideView, any other mode through
            // scrollPageView; every view is refreshed afterwards either way.
            if (document.getMainControl().getOptions().mode == 2) {
                ShapeViewHelper.scrollSlideView(document,
                        forceRefresh, updateParams,
                        keepSelection);
                DocumentViewUtils
                        .refreshAllViews(document);
            } else {
                ShapeViewHelper.scrollPageView(document,
                        forceRefresh, updateParams,
                        keepSelection);
                DocumentViewUtils
                        .refreshAllViews(document);
            }
        } catch (Exception e) {
        }
    }
}
