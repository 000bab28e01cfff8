package app.api.chart;

/**
 * The title of a chart axis as it is read: the index of its entry, its text and whether it is
 * shown (checked).
 */
public interface AxisTitleFormat {

    int getIndex();

    String getTitle();

    boolean isChecked();
}
