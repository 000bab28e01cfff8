package app.model.chart;

/**
 * The data labels of one chart series as the macro objects (DataLabels, DataLabel) reach them;
 * the series' binder (app.chart.props.BinderImpl) hands itself out as one
 * (CellVisitState.toCheckBoxUtility).
 */
public interface CheckBoxUtility {

    /** The number format of the labels: its text, offset and whether it is linked on. */
    LineChain getLineChain();

    void setLineChain(LineChain chain);
}
