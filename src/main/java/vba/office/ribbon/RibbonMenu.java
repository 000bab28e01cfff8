/*
 * Wraps a ribbon menu that collects child controls both before and after it is created. createImpl
 * adds a native control with type code 8 and fetches the menu's own controls collection. Then
 * initProperties pushes the stored label, visibility, enabled state, image settings and size, and
 * creates every queued child. Only button, checkbox and toggle-button children are created; other
 * controls stay in controlList. Unlike add, remove and create, the property accessors run directly
 * without invoke.
 */
package vba.office.ribbon;

import java.io.File;
import java.util.Vector;

import vba.office.CommandBars;
import vba.office.IApplication;
import vba.office.Utilities;

public class RibbonMenu extends RibbonControl
{
	private int nativeMenu;
	/**
	 * Children in insertion order, replayed by initProperties after creation.
	 */
	private Vector controlList = new Vector(0);
	/**
	 * Collection that children are created into. createImpl sets it from
	 * RibbonControl.getControls.
	 */
	private RibbonControls menuControls;
	private int controlSize;
	private String description;
	private String image;
	private String keyTip;
	private String officeImageId;
	private boolean showImage;
	private final static short clsid = 10114;

	public RibbonMenu(Object App, Object Parent, int nativeControl) 
	{
		super(App, Parent, null);
		this.nativeMenu = nativeControl;
	}

	public void add(Object obj)
	{
		invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { obj });
	}

	public void addImpl(Object obj)
	{
		writeLog("RibbonMenu::add(" + obj + ")");
		if(obj instanceof RibbonControl) 
		{
			RibbonControl control = (RibbonControl) obj;
			controlList.add(control);
			// Before creation the child is only queued. After creation it is also created at once.
			if(mControl != null)
			{
				if (control instanceof RibbonButton)
				{
					RibbonButton button = (RibbonButton) control;
					button.create(menuControls);
				}
				else if (control instanceof RibbonCheckBox)
				{
					RibbonCheckBox checkbox = (RibbonCheckBox) control;
					checkbox.create(menuControls);
				}
				else if (control instanceof RibbonToggleButton)
				{
					RibbonToggleButton tb = (RibbonToggleButton) control;
					tb.create(menuControls);
				}
			}
		}
	}

	public void remove(Object Control)
	{
		invoke(this, "removeImpl", new Class[] { Object.class }, new Object[] { Control });
	}

	public void removeImpl(Object Control)
	{
		writeLog("RibbonMenu::remove(" + Control + ")");
	}

	public void create(RibbonControls Controls)
	{
		invoke(this, "createImpl", new Class[] { RibbonControls.class }, new Object[] { Controls });
	}

	public void createImpl(RibbonControls Controls) 
	{
		writeLog("RibbonMenu::create(" + Controls + ")");
		RibbonControl rc = Controls.addControl(-1, -1, 8, getLabel(), false);
		if(rc != null) 
		{
			mControl = rc.getMContorl();
			if (mControl == null)
			{
				return;
			}
			// Must follow the mControl assignment, since the menu's collection comes from that
			// native control.
			menuControls = super.getControls();
			if (menuControls == null) 
			{
				return;
			}
			// Runs only when both the native control and its collection exist.
			initProperties();
		}
	}

	private void initProperties() 
	{
		// label, visible and enable come from RibbonControl, so values set before creation are
		// replayed here. Text is always shown.
		super.setLabel(label);
		super.setVisible(visible);
		super.setEnabled(enable);
		super.setShowText(true);
		setShowImage(showImage);
		// setControlSize also applies the stored image again after resizing.
		setControlSize(controlSize);
		RibbonControl control;
		for (int i = 0, len = controlList.size(); i < len; i++) 
		{
			control = (RibbonControl) controlList.get(i);	
			if (control instanceof RibbonButton)
			{
				RibbonButton button = (RibbonButton) control;
				button.create(menuControls);
			}
			else if (control instanceof RibbonCheckBox) 
			{
				RibbonCheckBox checkbox = (RibbonCheckBox) control;
				checkbox.create(menuControls);
			}
			else if (control instanceof RibbonToggleButton)
			{
				RibbonToggleButton tb = (RibbonToggleButton) control;
				tb.create(menuControls);
			}
		}
	}

	public int getControlSize() 
	{
		writeLog("RibbonMenu::getControlSize");
		return controlSize;
	}

	public void setControlSize(int size) 
	{
		writeLog("RibbonMenu::setControlSize(" + size + ")");
		controlSize = size;
		// Before creation only the field is set. Once created, the size goes to the control and
		// any stored image path is applied again.
		if(mControl != null) 
		{
			setSize(size);
			if(image != null) 
			{
				setImage(image);
			}
		}
	}

	public String getDescription() 
	{
		writeLog("RibbonMenu::getDescription");
		return description;
	}

	public void setDescription(String Description) 
	{
		writeLog("RibbonMenu::setDescription(" + Description + ")");
		description = Description;
	}

	public String getImage() 
	{
		writeLog("RibbonMenu::getImage");
		return image;
	}

	public void setImage(String Image) 
	{
		writeLog("RibbonMenu::setImage(" + Image + ")");
		image = Image;
		// The path is stored first so a later size change can apply it again. The icon is set only
		// after creation, only if the file exists and Utilities.checkImageFormat returns a path,
		// and it uses an icon id from the application's CommandBars.
		if(mControl != null) 
		{
			CommandBars cbs = ((IApplication)getApplication()).getCommandBars();
			File imageFile = new File(image);
			if(imageFile.exists()) 
			{
				String iconPath = Utilities.checkImageFormat(imageFile);
				writeLog("RibbonMenu::setImage()::iconPath=" + iconPath);
				if(iconPath != null) 
				{
					setIcon(cbs.getIconID(), iconPath);
				}
			}
		}
	}

	public String getKeyTip() 
	{
		writeLog("RibbonMenu::getKeyTip");
		return keyTip;
	}

	public void setKeyTip(String KeyTip) 
	{
		writeLog("RibbonMenu::setKeyTip(" + KeyTip + ")");
		keyTip = KeyTip;
	}

	public String getOfficeImageId()
	{
		writeLog("RibbonMenu::getOfficeImageId");
		return officeImageId;
	}

	public void setOfficeImageId(String officeImageId) 
	{
		writeLog("RibbonMenu::setOfficeImageId(" + officeImageId + ")");
		this.officeImageId = officeImageId;
	}

	public boolean getShowImage() 
	{
		writeLog("RibbonMenu::getShowImage");
		return showImage;
	}

	public void setShowImage(boolean ShowImage) 
	{
		writeLog("RibbonMenu::setShowImage(" + ShowImage + ")");
		showImage = ShowImage;
		// Before creation only the flag is stored, and initProperties forwards it later.
		if(mControl != null) 
		{
			setShowIcon(showImage);
		}
	}
}
