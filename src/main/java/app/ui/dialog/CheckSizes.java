/*
 * Check box and check label sizes, each run through UIConstants.DPIAdjust once when the interface
 * initializes.
 */
package app.ui.dialog;

import emo.ebeans.UIConstants;

public interface CheckSizes {

    int checkBoxSize = UIConstants.DPIAdjust(90);
    int checkBoxGap = UIConstants.DPIAdjust(10);
    int checkBoxPad = UIConstants.DPIAdjust(10);
    int checkLabelGap = UIConstants.DPIAdjust(20);
    int checkLabelWidth = UIConstants.DPIAdjust(80);
}
