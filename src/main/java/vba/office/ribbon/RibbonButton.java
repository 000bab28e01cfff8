/*
 * Ribbon button whose properties are cached in fields and pushed to the underlying control once it
 * exists. createImpl adds a type 0 control, adopts its mControl, attaches a RibbonButtonAction
 * carrying nativeButton as the control id, and then initProperties replays the cached state.
 * Before creation the setters only store values; afterwards setControlSize and setImage also apply
 * them.
 */
package vba.office.ribbon;

import java.io.File;

import vba.office.AbstractApplication;
import vba.office.CommandBars;
import vba.office.IApplication;
import vba.office.Utilities;

public class RibbonButton extends RibbonControl {
    private final static short clsid = 10098;
    private int nativeButton;
    private int controlSize;
    private String description;
    private String image;
    private String keyTip;
    private String officeImageId;

    public RibbonButton(Object application, Object document, int nativeButton) {
        super(application, document, null);
        this.nativeButton = nativeButton;
    }

    public void create(RibbonControls ribbonControls) {
        invoke(this, "createImpl", new Class[]{RibbonControls.class}, new Object[]{ribbonControls});
    }

    /**
     * Nothing is attached when addControl returns null or the new entry has no mControl.
     */
    public void createImpl(RibbonControls ribbonControls) {
        writeLog("RibbonButton::create(" + ribbonControls + ")");
        int addinId = -1;
        RibbonControl control = ribbonControls.addControl(addinId, -1, 0, getLabel(), false);
        if (control != null) {
            mControl = control.getMContorl();
            if (mControl == null) {
                return;
            }
            // The five-argument RibbonButtonAction constructor defaults actionType to 1, and
            // controlType 0 makes a click call COMAddInRibbonOnClick.
            int ignoreId = -1;
            IApplication application = (AbstractApplication) getApplication();
            RibbonButtonAction ribbonButtonAction =
                    new RibbonButtonAction(application, ignoreId, nativeButton, null, 0);
            setAction(application.getCommandBars().getActionID(), ribbonButtonAction);
            initProperties();
        }
    }

    /**
     * label, visible and enable are inherited fields that may have been set before creation; they
     * are replayed here once mControl exists.
     */
    private void initProperties() {

        super.setLabel(label);
        super.setVisible(visible);
        super.setEnabled(enable);
        super.setShowText(true);
        setControlSize(controlSize);
    }

    public int getControlSize() {
        writeLog("RibbonButton::getControlSize");
        return controlSize;
    }

    /**
     * After creation the size is applied and the cached image is set again, so a size change
     * reloads the icon.
     */
    public void setControlSize(int controlSize) {
        writeLog("RibbonButton::setControlSize(" + controlSize + ")");
        this.controlSize = controlSize;
        if (mControl != null) {
            setSize(controlSize);
            if (image != null) {
                setImage(image);
            }
        }
    }

    public String getDescription() {
        writeLog("RibbonButton::getDescription");
        return description;
    }

    public void setDescription(String description) {
        writeLog("RibbonButton::setDescription(" + description + ")");
        this.description = description;
    }

    public String getImage() {
        writeLog("RibbonButton::getImage");
        return image;
    }

    /**
     * After creation the image must not be null, since new File(null) throws NullPointerException.
     * A missing file, or a null result from Utilities.checkImageFormat, leaves the icon unchanged.
     */
    public void setImage(String image) {
        writeLog("RibbonButton::setImage(" + image + ")");
        this.image = image;
        if (mControl != null) {
            IApplication application = (IApplication) getApplication();
            CommandBars commandBars = application.getCommandBars();
            File file = new File(this.image);
            if (file.exists()) {
                String iconPath = Utilities.checkImageFormat(file);
                writeLog("RibbonButton::setImage()::iconPath=" + iconPath);
                if (iconPath != null) {
                    setIcon(commandBars.getIconID(), iconPath);
                }
            }
        }
    }

    public String getKeyTip() {
        writeLog("RibbonButton::getKeyTip");
        return keyTip;
    }

    public void setKeyTip(String keyTip) {
        writeLog("RibbonButton::setKeyTip(" + keyTip + ")");
        this.keyTip = keyTip;
    }

    public String getOfficeImageId() {
        writeLog("RibbonButton::getOfficeImageId");
        return officeImageId;
    }

    /**
     * Only stored; nothing in this class maps it to an icon.
     */
    public void setOfficeImageId(String officeImageId) {
        writeLog("RibbonButton::setOfficeImageId(" + officeImageId + ")");
        this.officeImageId = officeImageId;
    }
}
