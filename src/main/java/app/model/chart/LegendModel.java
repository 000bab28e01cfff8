package app.model.chart;

import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;

/** A chart legend as the format dialogs and macros see it. */
public interface LegendModel {

    int getFillIndex();

    int getLineIndex();

    boolean isTitleVisible();

    void setTitleVisible(boolean visible);

    /** The side the legend stands on. */
    int getPosition();

    void setPosition(int position);

    LegendStyle getLineStyle();

    void setLineStyle(LegendStyle style);

    AttributeSink getTextFormat();

    void setTextFormat(AttributeSink attr);

    void setFontAttributes(FontAttributes attr);

    FontAttributes getFontAttributes();

    boolean isWrapEnabled();

    void setWrapEnabled(boolean wrap);

    /** The entry of the series or point key, or null. */
    LegendEntryModel findItemById(int seriesIndex);

    void setShowLegend(boolean show);

    boolean isLegendMode();

    double getHeightInPoints();

    void setHeightInPoints(double height);

    double getWidthInPoints();

    void setWidthInPoints(double width);

    double getScaledWidthInPoints();

    void setScaledWidthInPoints(double width);

    double getScaledHeightInPoints();

    void setScaledHeightInPoints(double height);
}
