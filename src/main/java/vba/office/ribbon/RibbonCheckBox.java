/*
 * Ribbon check box that caches its properties and applies them once the underlying control exists.
 * createImpl adds a type 2 control, adopts its mControl, attaches a RibbonButtonAction with
 * controlType 2 and nativeCheckBox as the control id, and replays label, visibility, enabled state
 * and checked state. Description and keyTip are only stored.
 */
package vba.office.ribbon;

import vba.office.AbstractApplication;

public class RibbonCheckBox extends RibbonControl {
    private final static short clsid = 10101;
    private int nativeCheckBox;
    private String description;
    private String keyTip;
    private boolean checked;

    public RibbonCheckBox(Object application, Object document, int nativeCheckBox) {
        super(application, document, null);
        this.nativeCheckBox = nativeCheckBox;
    }

    public void create(RibbonControls ribbonControls) {
        invoke(this, "createImpl", new Class[]{RibbonControls.class}, new Object[]{ribbonControls});
    }

    public void createImpl(RibbonControls ribbonControls) {
        writeLog("RibbonCheckBox::create(" + ribbonControls + ")");
        int addinId = -1;
        // Type 2 matches controlType 2 in the action, so a click syncs the command's selected flag
        // and calls the toggle callback with the pressed state.
        RibbonControl control = ribbonControls.addControl(addinId, -1, 2, getLabel(), false);
        if (control != null) {
            mControl = control.getMContorl();
            if (mControl == null) {
                return;
            }
            int ignoreId = -1;
            AbstractApplication application = (AbstractApplication) getApplication();
            RibbonButtonAction ribbonButtonAction =
                    new RibbonButtonAction(application, ignoreId, nativeCheckBox, null, 2);
            setAction(application.getCommandBars().getActionID(), ribbonButtonAction);
            initProperties();
        }
    }

    private void initProperties() {

        super.setLabel(label);
        super.setVisible(visible);
        super.setEnabled(enable);
        // Pushes the cached checked value to mControl, which now exists.
        setChecked(checked);
    }

    public String getDescription() {
        writeLog("RibbonCheckBox::getDescription");
        return description;
    }

    public void setDescription(String description) {
        writeLog("RibbonCheckBox::setDescription(" + description + ")");
        this.description = description;
    }

    public String getKeyTip() {
        writeLog("RibbonCheckBox::getKeyTip");
        return keyTip;
    }

    public void setKeyTip(String keyTip) {
        writeLog("RibbonCheckBox::setKeyTip(" + keyTip + ")");
        this.keyTip = keyTip;
    }

    public boolean getChecked() {
        writeLog("RibbonCheckBox::getChecked");
        return checked;
    }

    /**
     * Before creation the value is only stored and is applied later by initProperties.
     */
    public void setChecked(boolean checked) {
        writeLog("RibbonCheckBox::setChecked(" + checked + ")");
        this.checked = checked;
        if (mControl != null) {
            mControl.setChecked(checked);
        }
    }
}
