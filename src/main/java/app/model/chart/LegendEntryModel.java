package app.model.chart;

/** One entry of a chart legend: the series (or point) it stands for. */
public interface LegendEntryModel {

    /** The key of the series or point the entry shows. */
    int getIndex();
}
