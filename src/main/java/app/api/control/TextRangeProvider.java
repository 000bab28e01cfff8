package app.api.control;

import app.doc.model.TextRun;
import app.doc.util.TextEditor;

/**
 * What a range of a text document gives to the object model: its segments, its layouts and styles
 * over a range or at a position, the layers of its blocks and lines, its TOC fields, selected and
 * marked text, the fields inserted into it, its layer page, and the shape and column changes applied
 * to it.
 */
public interface TextRangeProvider {

    TextRun[] getSegments();

    LayerSource getBlockLayer(long start, long end, ChartStyleLayout input);

    LayerSpan getLineLayer(long start, long end, ChartStyleLayout input);

    ChartStyleLayout getRangeLayout(long position);

    ChartStyleLayout getRangeStyle(long start, long end);

    ChartStyleLayout getShortLayout(long position);

    ChartStyleLayout getPlainLayout(long start, long end);

    void adjustBounds(long position, int mode, float x1, float y1, float x2, float y2);

    LayerStyle getTocField(long start, long end);

    LayerFormat getSelectedText(long start, long end);

    LayerShape getMarkedText(long start, long end);

    boolean hasMarkedText(long start, long end);

    void updateTocField(long position, LayerStyle style);

    void setSelectedText(long position, LayerFormat format);

    void applyMarkOption(long position, int option, LayerShape shape);

    void insertField(int fieldType, int fieldId, int extra, String value);

    LayerPage getLayerPage();

    void refreshSelection();

    void noOpShape(TextEditor controller, long start, long end, int typeCode, int valueCode);

    void applyStyleChange(ColumnLayout style, long start, long end);
}
