package app.api.main.control;

import emo.system.AppContext2;

/**
 * What a chart reaches of the application: its main control, and the font attributes applied to
 * the selection.
 */
public interface IChartMainControl {

    AppContext2 getIMainControl();

    Object applyFontAttributes(Object cs, int type, int useSelection);
}
