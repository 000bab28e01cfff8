/*
 * Wraps a toggle-button ribbon control. Properties set before creation are only stored in fields.
 * createImpl, reached through invoke from create, adds the native control, binds a
 * RibbonButtonAction built from nativeToggleButton, and then pushes the stored values onto it
 * through initProperties. Once mControl exists, setControlSize, setImage, setChecked and
 * setShowImage apply their value at once as well as storing it. Description, keyTip and
 * officeImageId are only stored.
 */
package vba.office.ribbon;

import java.io.File;

import vba.office.AbstractApplication;
import vba.office.CommandBars;
import vba.office.IApplication;
import vba.office.Utilities;

/**
 * A toggle button control on a ribbon.
 */
public class RibbonToggleButton extends RibbonControl {

	private static final short clsid = 10120;
	private int nativeToggleButton;
	private int controlSize;
	private String description;
	private String image;
	private String keyTip;
	private String officeImageId;
	private boolean checked;
	private boolean showImage;

	public RibbonToggleButton(Object parent, Object application, int nativeToggleButton) {
		super(parent, application, null);
		this.nativeToggleButton = nativeToggleButton;
	}

	public void create(RibbonControls controls) {
		invoke(this, "createImpl", new Class[] { RibbonControls.class }, new Object[] { controls });
	}

	public void createImpl(RibbonControls controls) {

		writeLog("RibbonToggleButton::create(" + controls + ")");

		RibbonControl control = controls.addControl(-1, -1,
				2,
				getLabel(),
				false);

		// If addControl returns null, or the returned control has no native control, no action is
		// bound and the stored properties stay unapplied.
		if (control != null) {
			mControl = control.getMContorl();
			if (mControl == null) {
				return;
			}

			AbstractApplication application = (AbstractApplication) getApplication();
			RibbonButtonAction action = new RibbonButtonAction(application, -1, nativeToggleButton, null, 2);
			// The action is registered under the ID returned by getActionID of the application's
			// command bars.
			setAction(application.getCommandBars().getActionID(), action);

			// This must run after mControl is assigned, because the setters it calls skip the
			// native control while mControl is null.
			initProperties();
		}
	}

	/**
	 * Applies the stored properties to the newly created control.
	 */
	private void initProperties() {
		// Reapplies the label, visibility and enabled state held by the superclass, and always
		// shows the text.
		super.setLabel(label);
		super.setVisible(visible);
		super.setEnabled(enable);
		super.setShowText(true);
		setShowImage(showImage);
		setControlSize(controlSize);
		setChecked(checked);
	}

	public int getControlSize() {
		writeLog("RibbonToggleButton::getControlSize");
		return controlSize;
	}

	public void setControlSize(int controlSize) {
		writeLog("RibbonToggleButton::setControlSize(" + controlSize + ")");
		this.controlSize = controlSize;
		if (mControl != null) {
			setSize(controlSize);
			// the size of image is modified
			if (image != null) {
				// Reapplying the stored path makes setImage load the icon again for the new size.
				setImage(image);
			}
		}
	}

	public String getDescription() {
		writeLog("RibbonToggleButton::getDescription");
		return description;
	}

	public void setDescription(String description) {
		writeLog("RibbonToggleButton::setDescription(" + description + ")");
		this.description = description;
	}

	public String getImage() {
		writeLog("RibbonToggleButton::getImage");
		return image;
	}

	public void setImage(String image) {
		writeLog("RibbonToggleButton::setImage(" + image + ")");
		this.image = image;
		if (mControl != null) {
			CommandBars cbs = ((IApplication) getApplication()).getCommandBars();
			// get the icon logo
			File icon = new File(this.image);
			String iconPath = null;
			// A path that does not exist, or that checkImageFormat rejects by returning null,
			// leaves the current icon in place, but the new path is still stored.
			if (icon.exists()) {
				iconPath = Utilities.checkImageFormat(icon);
				writeLog("RibbonToggleButton::setImage()::iconPath=" + iconPath);
				if (iconPath != null) {
					setIcon(cbs.getIconID(), iconPath);
				}
			}
		}
	}

	public String getKeyTip() {
		writeLog("RibbonToggleButton::getKeyTip");
		return keyTip;
	}

	public void setKeyTip(String keyTip) {
		writeLog("RibbonToggleButton::setKeyTip(" + keyTip + ")");
		this.keyTip = keyTip;
	}

	public String getOfficeImageId() {
		writeLog("RibbonToggleButton::getOfficeImageId");
		return officeImageId;
	}

	public void setOfficeImageId(String officeImageId) {
		writeLog("RibbonToggleButton::setOfficeImageId(" + officeImageId + ")");
		this.officeImageId = officeImageId;
	}

	public boolean getChecked() {
		writeLog("RibbonToggleButton::getChecked");
		return checked;
	}

	public void setChecked(boolean checked) {
		writeLog("RibbonToggleButton::setChecked(" + checked + ")");
		this.checked = checked;
		if (mControl != null) {
			mControl.setChecked(checked);
		}
	}

	public boolean getShowImage() {
		writeLog("RibbonToggleButton::getShowImage");
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		writeLog("RibbonToggleButton::setShowImage(" + showImage + ")");
		this.showImage = showImage;
		if (mControl != null) {
			setShowIcon(showImage);
		}
	}
}
