package app.ui.chart;

/**
 * The data of a node of a chart's series outline tree: the series and axis it stands for, its
 * text and value range, its line thickness and marker size, and its visible, locked, selected
 * and checked states.
 */
public interface Binder {

    void setSeriesIndex(int seriesIndex);

    void setAxisIndex(int axisIndex);

    void setText(String text);

    void setLocked(boolean locked);

    void setValue(double value);

    void setVisible(boolean visible);

    void setThickness(int thickness);

    void setMarkerSize(int markerSize);

    void setMaxValue(double maxValue);

    void setMinValue(double minValue);

    int getSeriesIndex();

    int getAxisIndex();

    String getText();

    boolean isLocked();

    double getValue();

    boolean isVisible();

    int getMarkerSize();

    int getThickness();

    double getMaxValue();

    double getMinValue();

    void setChecked(boolean checked);

    boolean isChecked();

    void setSelected(boolean selected);

    boolean isSelected();
}
