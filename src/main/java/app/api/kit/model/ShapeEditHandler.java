package app.api.kit.model;

import app.doc.model.DocumentModel;
import app.doc.model.ViewFilter;

/**
 * A plug-in of a text document that keeps something laid over ranges of its text (marks, fields,
 * content controls, comments): it is told when a range changes, measures a range, hands out the
 * spans it holds in a range for a copy and takes them back on a paste through the filter that
 * goes with the clipboard. Plug-ins are visited in the order of their priority.
 * app.doc.layout.DefaultLayerSource is the base of those that need only some of the hooks.
 */
public interface ShapeEditHandler {

    /** The length the range from start to end takes for this plug-in. */
    long measureRange(long start, long end);

    /** The text from start to end changed. */
    void onRangeChanged(long start, long end);

    /** The row spans this plug-in holds in the range of model, recorded on the filter. */
    int[][] getRowSpans(DocumentModel model, long start, long end, ViewFilter v);

    /** The column spans this plug-in holds in the range of model, recorded on the filter. */
    int[][] getColumnSpans(DocumentModel model, long start, long end, ViewFilter v);

    /** Puts the spans the filter carries back into the range of model. */
    void applyRange(DocumentModel model, long start, long end, ViewFilter v);

    /** The order this plug-in is visited in. */
    int getPriority();

    /** Lets go of the document and what the plug-in holds. */
    void dispose();

    /** The document the plug-in works on. */
    DocumentModel getDocument();
}
