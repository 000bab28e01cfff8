package app.api.text;

import app.doc.model.TextRun;

/**
 * A layer of a text document made of whole segments (paragraphs) of it (app.bridge.LayerNode),
 * with the layout settings handed to it as its callback.
 */
public interface LayerSource {

    /** The segments the layer covers. */
    TextRun[] getSegments();

    void setCallback(ChartStyleLayout callback);

    /** The layout settings set with setCallback, or null where none are kept. */
    ChartStyleLayout getCallback();
}
