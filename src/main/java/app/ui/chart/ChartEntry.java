package app.ui.chart;

import emo.chart.control.ChartControl;
import emo.doors.DoorData;

/**
 * A chart placed in a sheet as an object: its chart editor, where it is anchored and how it lies
 * in the document (z order, locked, printed), and the look of its frame (border, fill, shadow,
 * flip, text direction and wrapping).
 */
public interface ChartEntry {

    void setObjectPointer(int objectPointer);

    /** The index of the chart's entry in the document's object table. */
    int getObjectPointer();

    /** The editor that shows and edits the chart. */
    ChartControl getChartEditor();

    int getZOrder(DoorData doc);

    boolean isLockedIn(DoorData doc);

    boolean isPrintObject(DoorData doc);

    /** The row of the cell the chart is anchored at. */
    int getAnchorRow(DoorData doc);

    /** The column of the cell the chart is anchored at. */
    int getAnchorColumn(DoorData doc);

    void setZOrder(DoorData doc, int order);

    void setPrintObject(DoorData doc, boolean print, int flag);

    void setLockedIn(DoorData doc, boolean lock);

    /** Sets the document (data table) the chart is kept in; its editor is built on it. */
    void setShape(DoorData doorObject);

    int getBorderStyle();

    void setBorderStyle(int borderStyle);

    void setBorderWidth(int value);

    int getBorderColor();

    void setBorderColor(int color);

    int getFillStyle();

    void setFillStyle(int fillStyle);

    boolean isShadowVisible();

    void setShadowVisible(boolean visible);

    float getShadowOffsetX();

    void setShadowOffsetX(float shadowOffsetX);

    float getShadowOffsetY();

    void setShadowOffsetY(float shadowOffsetY);

    float getShadowBlur();

    void setShadowBlur(float value);

    boolean isFlipped();

    void setFlipped(boolean flipped);

    int getTextDirection();

    void setTextDirection(int direction);

    boolean isWrapText();

    void setWrapText(boolean flag);
}
