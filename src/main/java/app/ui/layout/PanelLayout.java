/*
 * Panel sizes scaled by DPIAdjust; panelTotal adds ten scaled units to panelWidth.
 */
package app.ui.layout;

import emo.ebeans.UIConstants;

public interface PanelLayout {
    int panelMargin = UIConstants.DPIAdjust(5);

    int panelPadding = UIConstants.DPIAdjust(180);

    int panelWidth = UIConstants.DPIAdjust(260);
    int panelTotal = panelWidth + UIConstants.DPIAdjust(10);
}
