package engine.doc.table;

import tools.word.model.BorderAttributes;
import core.document.attribute.ShadingAttribute;

/**
 * The table formatting of a block of cells (rows top to bottom, columns left to right) as the
 * macro table objects read and change it: row heights, column widths, alignment, borders,
 * shading, text wrapping and position of the table. Setters collect the changes; apply (or
 * applyChanges) writes them to the document. Lengths are in pixels.
 */
public interface Selection2 {

    /** Writes the collected changes to the table. */
    void apply();

    void applyChanges();

    void applyAutoFormat(Integer format, Object borders, Object shading, Object font, Object color,
            Object headingRows, Object firstColumn, Object lastRow, Object lastColumn, boolean autoFit);

    // rows
    float getRowHeight(int row);

    void setRowHeight(float height, int row);

    boolean isExactHeight();

    void setExactHeight(boolean exact);

    void setExactHeight(boolean exact, int row);

    void setRowExactHeight(boolean exact, int row);

    boolean isHeadingRow(int row);

    void setHeadingRow(boolean heading, int row);

    void setHeadingFormat(boolean heading, int row);

    boolean isAllowBreakAcrossPages();

    void setAllowBreakAcrossPages(boolean allow);

    void setAllowBreakAcrossPages(boolean allow, int row);

    void setAllowPageBreaks(boolean allow);

    // columns and widths
    boolean isPixelUnit();

    boolean isPixelWidth();

    void setPixelWidth(boolean pixel, int col);

    boolean isPointWidthType(int col);

    void setPointWidthType(boolean point, int col);

    float getColumnWidth(int col);

    void setColumnWidth(float width, int col);

    boolean isAbsoluteWidth();

    void setAbsoluteWidth(boolean absolute);

    float getPreferredWidth();

    void setPreferredWidth(float width);

    float getPreferredWidth(int top, int left, int bottom, int right);

    void setPreferredWidth(float width, int top, int left, int bottom, int right);

    void setWidthRule(boolean rule, int top, int left, int bottom, int right);

    void setAutoFit(boolean autoFit);

    float getSpaceBetweenColumns();

    void setSpaceBetweenColumns(float space);

    // alignment and direction
    int getAlignment();

    void setAlignment(int alignment);

    void setVerticalAlignment(int alignment);

    int getVerticalAlignment(int top, int left, int bottom, int right);

    void setVerticalAlignment(int alignment, int top, int left, int bottom, int right);

    void setDirection(int direction);

    float getLeftIndent();

    void setLeftIndent(float indent);

    // table styles
    void setApplyHeadingRows(boolean apply);

    void setApplyFirstColumn(boolean apply);

    void setApplyLastRow(boolean apply);

    void setApplyLastColumn(boolean apply);

    // borders and shading
    BorderAttributes getBorders();

    BorderAttributes getBorderAttribute();

    void setBorderAttribute(BorderAttributes borders);

    ShadingAttribute getShading();

    ShadingAttribute getShadeAttribute();

    ShadingAttribute getShadingAttribute();

    // text wrapping and position
    int getWrapType();

    void setWrapType(int type);

    void setAllowOverlap(boolean allow);

    float getDistanceTop();

    void setDistanceTop(float distance);

    float getDistanceBottom();

    void setDistanceBottom(float distance);

    float getDistanceLeft();

    void setDistanceLeft(float distance);

    float getDistanceRight();

    void setDistanceRight(float distance);

    float getHorizontalPosition();

    void setHorizontalPosition(float position);

    float getVerticalPosition();

    void setVerticalPosition(float position);

    int getRelativeHorizontalPosition();

    int getRelativeVerticalPosition();

    void setRelativeVerticalPosition(int relativeTo);

    int getVerticalAnchor();

    void setRelativePosition(int horizontal, int vertical);
}
