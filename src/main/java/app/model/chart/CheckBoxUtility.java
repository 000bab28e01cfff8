package app.model.chart;

import app.api.model.ITextStyle;

/**
 * The data labels of one chart series as the macro objects (DataLabels, DataLabel) reach them;
 * the series' binder (app.chart.props.BinderImpl) hands itself out as one
 * (CellVisitState.toCheckBoxUtility).
 */
public interface CheckBoxUtility {

    /**
     * The number format of the labels: its text (title), offset (index) and whether it is linked
     * on (checked). BinderImpl hands out its app.chart.props.TextStyle, whose one supertype is
     * ITextStyle.
     */
    ITextStyle getLineChain();

    void setLineChain(ITextStyle chain);
}
