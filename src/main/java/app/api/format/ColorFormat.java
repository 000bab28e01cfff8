package app.api.format;

import app.chart.style2.ShapeStyle;
import app.doc.util.TextEditor;

import java.awt.Color;

/**
 * The shading of text, paragraphs or table cells: what it applies to (width), the pattern (style,
 * -1 none), the pattern colour (foreground) and the fill (background), turned into a ShapeStyle of
 * an editor's document when applied.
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
