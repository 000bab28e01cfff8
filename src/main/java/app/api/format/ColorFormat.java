package app.api.format;

import app.chart.style2.ShapeStyle;
import app.doc.util.TextEditor;

import java.awt.Color;

/**
 * Line and fill settings of a shape or of a block of table cells: a width, a style, a foreground
 * and a background colour, turned into a ShapeStyle of an editor's document when applied.
 */
public interface ColorFormat {
    void setWidth(int width);

    int getWidth();

    void setStyle(int style);

    int getStyle();

    void setForeground(Color foreground);

    Color getForeground();

    void setBackground(Color background);

    Color getBackground();

    /**
     * @return a ShapeStyle of the editor's document holding these settings
     */
    ShapeStyle toShapeStyle(TextEditor editor);
}
