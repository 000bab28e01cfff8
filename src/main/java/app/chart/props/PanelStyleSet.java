package app.chart.props;

import app.model.attr.AttributeSink;
import app.model.chart.LegendStyle;
import app.model.chart.SettingsStore;

/**
 * The data labels of one chart series as the macro objects (DataLabels, DataLabel) reach them:
 * the settings of the series' labels as a whole and those of the label of one point.
 * BinderImpl is it.
 */
public interface PanelStyleSet {

	SettingsStore getSettings();

	void setSettings(SettingsStore settings);

	/** The settings of the label of the point. */
	SettingsStore getLabelSettings(int point);

	/** Applies the settings, line and text format given (null where unchanged) to the label of the point. */
	void applySettings(int point, SettingsStore settings, LegendStyle surface, AttributeSink attributes, boolean flag);
}
