package tools.script.model;

import app.api.text.ChartStyleLayout;
import app.doc.model.TextRun;

/**
 * A part of a text document held as whole segments, such as one cell of a table
 * (app.bridge.CellRange), with the layout settings kept as its layer.
 */
public interface SegmentHolder {

    /** The segments the part covers. */
    TextRun[] getSegments();

    void setLayer(ChartStyleLayout layer);

    /** The layout settings set with setLayer, or null where none are kept. */
    ChartStyleLayout getLayer();
}
