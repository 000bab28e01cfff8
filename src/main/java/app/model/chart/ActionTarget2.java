package app.model.chart;

/**
 * The data table of a chart as the macro object model changes it: which of its borders show
 * (one bit an edge: 0x2 horizontal, 0x4 vertical, 0x8 outline), whether its rows show the legend
 * keys, and clearing it off the chart.
 */
public interface ActionTarget2 {

    int getBorderFlags();

    void setBorderFlags(int flags);

    boolean isShowLegendKey();

    void setShowLegendKey(boolean show);

    /** Takes the data table off the chart (the object model passes 0). */
    void clear(int mode);
}
