/*
 * Wizard text field that passes a limit to setLimit; the two-argument constructor uses
 * UIConstants.DPIAdjust(128) as that limit.
 */
package emo.chart.dialog.wizard;

import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

public class WizardTextField extends ETextField {

    public WizardTextField(String keyString, int type) {
        this(keyString,type, UIConstants.DPIAdjust(128));
    }

    public WizardTextField(String keyString,int type, int limit) {
        super(keyString,type);
        setLimit(limit);
    }
}
