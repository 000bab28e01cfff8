package app.api.model;

import app.api.chart.AxisTitleFormat;

/**
 * An entry of a list of named choices: its index, its title and whether it is checked. A chart
 * axis hands its title out as one (AxisTitleFormat).
 */
public interface ITextStyle extends AxisTitleFormat {

    int getIndex();

    void setIndex(int i);

    String getTitle();

    void setTitle(String title);

    boolean isChecked();

    void setChecked(boolean b);
}
