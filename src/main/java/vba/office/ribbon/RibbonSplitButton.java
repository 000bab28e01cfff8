/*
 * Implements a split-button ribbon control that records its label, size, image and child items
 * before it exists natively and replays them when it is created. createImpl adds the native
 * control, takes its menu collection, attaches a RibbonButtonAction, and then calls initProperties
 * to apply the stored state and create the queued children. After creation, setImage,
 * setControlSize and add act on the native control at once. Before creation, they only store
 * values.
 */
package vba.office.ribbon;

import java.io.File;
import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.CommandBars;
import vba.office.IApplication;
import vba.office.Utilities;

public class RibbonSplitButton extends RibbonControl {

	private Vector controlList = new Vector(0);
	private int controlSize;
	private String image;
	private int nativeSplitButton;
	private RibbonControls menuControls;
	private int controlType;
	private static final short clsid = 10117;

	public RibbonSplitButton(Object application, Object parent,
			int nativeSplitButton) {
		super(application, parent, null);
		this.nativeSplitButton = nativeSplitButton;
		// Without an explicit type the control type defaults to 10; the other constructor lets the
		// caller choose it.
		controlType = 10;

	}

	public RibbonSplitButton(Object application, Object parent,
			int nativeSplitButton, int controlType) {
		super(application, parent, null);
		this.nativeSplitButton = nativeSplitButton;
		this.controlType = controlType;
	}

	public String getImage() {
		writeLog("RibbonSplitButton::getImage");
		return image;
	}

	public void setImage(String imagePath) {
		writeLog("RibbonSplitButton::setImage(" + imagePath + ")");
		image = imagePath;
		// The path is always stored. The icon is applied only when a native control exists, the
		// file exists and checkImageFormat returns a path; otherwise the call does nothing more.
		if (mControl != null) {
			CommandBars bars = ((IApplication) getApplication())
					.getCommandBars();

			File icon = new File(image);
			if (icon.exists()) {
				String iconPath = Utilities.checkImageFormat(icon);
				writeLog("RibbonSplitButton::setImage()::iconPath=" + iconPath);
				if (iconPath != null)
					setIcon(bars.getIconID(), iconPath);
			}
		}

	}

	public void create(RibbonControls controls) {
		invoke(this, "createImpl", new Class[] { RibbonControls.class },
				new Object[] { controls });
	}

	public void createImpl(RibbonControls controls) {
		writeLog("RibbonSplitButton::create(" + controls + ")");
		RibbonControl control = controls.addControl(-1, -1, controlType,
				getLabel(), false);

		if (control != null) {
			mControl = control.getMContorl();
			if (mControl == null)
				return;

			menuControls = super.getControls(); // menu controls

			// Without a menu collection, neither the action nor the stored properties are applied,
			// so the queued children are never created.
			if (menuControls == null)
				return;

			AbstractApplication aa = (AbstractApplication) getApplication();

			RibbonButtonAction action = new RibbonButtonAction(aa, -1,
					nativeSplitButton, null, 0);

			CommandBars bars = aa.getCommandBars();
			setAction(bars.getActionID(), action);

			initProperties();
		}
	}

	private void initProperties() {
		super.setLabel(label);
		super.setVisible(visible);
		super.setEnabled(enable);
		super.setShowText(true);
		super.setShowIcon(true);

		// setControlSize also re-applies any stored image, so this is the point where the icon
		// gets set on the new native control.
		setControlSize(controlSize);

		int size = controlList.size();
		RibbonControl item;
		// Only RibbonButton, RibbonCheckBox and RibbonToggleButton items are created in the menu;
		// other RibbonControl types stay in the list without being built.
		for (int i = 0; i < size; i++) {
			item = (RibbonControl) controlList.get(i);

			if (item instanceof RibbonButton)
				((RibbonButton) item).create(menuControls);
			else if (item instanceof RibbonCheckBox)
				((RibbonCheckBox) item).create(menuControls);
			else if (item instanceof RibbonToggleButton)
				((RibbonToggleButton) item).create(menuControls);

		}
	}

	public int getControlSize() {
		writeLog("RibbonSplitButton::getControlSize");
		return controlSize;
	}

	public void setControlSize(int size) {
		writeLog("RibbonSplitButton::setControlSize(" + size + ")");
		controlSize = size;
		if (mControl != null) {
			setSize(size);
			if (image != null)
				setImage(image);
		}
	}

	public void add(Object obj) {
		invoke(this, "addImpl", new Class[] { Object.class },
				new Object[] { obj });
	}

	public void addImpl(Object obj) {
		writeLog("RibbonSplitButton::add(" + obj + ")");
		if (obj instanceof RibbonControl) {
			RibbonControl item = (RibbonControl) obj;
			// Items are queued even before creation so that initProperties can build them later.
			// Objects that are not a RibbonControl are ignored.
			controlList.add(item);
			if (mControl != null) {

				if (item instanceof RibbonButton)
					((RibbonButton) item).create(menuControls);
				else if (item instanceof RibbonCheckBox)
					((RibbonCheckBox) item).create(menuControls);
				else if (item instanceof RibbonToggleButton)
					((RibbonToggleButton) item).create(menuControls);

			}
		}

	}

	public void remove(Object obj) {
		invoke(this, "removeImpl", new Class[] { Object.class },
				new Object[] { obj });
	}

	public void removeImpl(Object obj) {
		// Only logs the call; the control stays in the list.
		writeLog("RibbonSplitButton::remove(" + obj + ")");
	}
}
