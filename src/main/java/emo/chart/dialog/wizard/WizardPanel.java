/*
 * White, opaque panel with no layout manager, so every child must be given explicit bounds. Its
 * preferred size is the wizard size plus a DPI-adjusted 8 on each dimension.
 */
package emo.chart.dialog.wizard;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;

public class WizardPanel extends EPanel {

    /** Creates a new instance of WizardPanel. */
    public WizardPanel(){
        super();
        setLayout(null);
        setOpaque(true);
        setBackground(Color.WHITE);
        setPreferredSize(
            new Dimension(
                WizardConstants.WIZARD_WIDTH+UIConstants.DPIAdjust(8),
                WizardConstants.WIZARD_HEIGHT+UIConstants.DPIAdjust(8)));
    }

}
