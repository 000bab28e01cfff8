/*
 * Declares the state of one chart axis: scale, tick labels, title, font and axis line as objects,
 * and scale type, unit type, display unit, orientation, crossing and two codes as plain ints. Most
 * values have a getter and a setter, but the tick label position, the automatic minimum and
 * maximum, the text colour flag and the border flag can only be set, and the scale type, display
 * option and grid display can only be read.
 */
package app.ui.chart;

import app.api.chart.AxisScale;
import app.api.chart.AxisTitleFormat;
import app.api.chart.LineFormat;
import app.api.chart.TickLabelFormat;
import app.text.attrs.FontAttributes;

/**
 * The options of a chart axis: its scale and scale type, display unit and its label, crossing,
 * orientation, tick labels, title, font and line, and its major and minor gridlines.
 */
public interface AxisOptions {

    AxisScale getScale();

    boolean hasDisplayOption();

    boolean isGridDisplayed();

    boolean isEnabled();

    void setEnabled(boolean b);

    int getScaleType();

    int getUnitType();

    boolean hasMinorGridlines();

    boolean isChecked();

    void setChecked(boolean checked);

    /**
     * Two int codes, A and B, each read and written on its own; nothing here bounds their values.
     */
    int getCodeA();

    void setCodeA(int code);

    int getCodeB();

    void setCodeB(int code);

    void setTickLabelPosition(int mode);

    TickLabelFormat getTickLabels();

    void setTickLabels(TickLabelFormat labelStyle);

    int getOrientation();

    void setOrientation(int angle);

    void setMinimumAuto(boolean automatic);

    void setMaximumAuto(boolean automatic);

    int getDisplayUnit();

    void setDisplayUnit(int type);

    boolean hasDisplayUnitLabel();

    void setHasDisplayUnitLabel(boolean minor);

    void setScale(AxisScale tickAttr);

    AxisTitleFormat getTitleFormat();

    void setTitleFormat(AxisTitleFormat gridAttr);

    FontAttributes getFont();

    void setFont(FontAttributes fontStyle);

    LineFormat getAxisLine();

    void setAxisLine(LineFormat lineAttr);

    /**
     * Major and minor gridlines each have an on flag and their own LineFormat.
     */
    void setHasMajorGridlines(boolean majorOn);

    void setHasMinorGridlines(boolean minorOn);

    boolean hasMajorGridlines();

    void setAutoTextColor(boolean autoColor);

    void setShowBorder(boolean border);

    LineFormat getMajorGridlineFormat();

    LineFormat getMinorGridlineFormat();

    void setMajorGridlineFormat(LineFormat lineAttr);

    void setMinorGridlineFormat(LineFormat lineAttr);

    void setCrosses(int position);

    int getCrosses();

    void setUnitType(int type);

    boolean isScaleVisible();

    void setScaleVisible(boolean show);
}
