package app.doc.layout;

import app.doc.model.DocumentModel;
import app.api.kit.model.ShapeEditHandler;
import app.doc.model.ViewFilter;

/**
 * Base for layer sources that need only some hooks: every method is a no-op, measureRange returns
 * 0, the span getters and getDocument return null, and getPriority is fixed at -2.
 */
public abstract class DefaultLayerSource implements ShapeEditHandler {

    public void reset() {

    }

    @Override
    public long measureRange(long start, long end) {
        return 0;
    }

    @Override
    public void onRangeChanged(long start, long end) {

    }

    @Override
    public int[][] getRowSpans(DocumentModel model, long start, long end, ViewFilter v) {
        return null;
    }

    @Override
    public int[][] getColumnSpans(DocumentModel model, long start, long end, ViewFilter v) {
        return null;
    }

    @Override
    public void applyRange(DocumentModel model, long start, long end, ViewFilter v) {

    }

    public void flush() {

    }

    @Override
    public int getPriority() {
        return -2;
    }

    /**
     * The index the document keeps this plug-in under, the kind DocumentHelper2.createPlugin makes
     * it for (1 comments, 4 links, 5 fields, 7 run layout); -1 where a plug-in does not say.
     */
    public int getKind() {
        return -1;
    }

    /** The plug-in's flags; 0, as MarkManager and CommentManager answer. */
    public int getFlags() {
        return 0;
    }

    @Override
    public void dispose() {

    }

    @Override
    public DocumentModel getDocument() {
        return null;
    }
}
