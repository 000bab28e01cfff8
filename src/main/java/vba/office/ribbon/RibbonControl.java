/*
 * Wraps one command-bar control (mControl) so macro code can read and change its visibility, text,
 * enablement, icon, action, order, size and listeners. Each public method calls invoke with the
 * name and parameter types of its Impl twin, which does the work; setAction(int, Action) is the
 * exception and calls its Impl directly. The visible, enable and label fields are cached, so they
 * can be set while no control is attached. Most other Impl methods dereference mControl and need
 * it set. Icons and actions are registered under ids that translateID or registerResourceImpl
 * range-check, and listeners are tracked in a HashMap service keyed by getKey.
 */
package vba.office.ribbon;

import emo.ebeans.UIConstants;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

import java.io.File;
import java.util.HashMap;

import javax.swing.Action;

import vba.misc.plugin.Applications;
import vba.office.AbstractApplication;
import vba.office.CommandBars;
import vba.office.ConstantsTransferToolKit;
import vba.office.IApplication;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.office.event.EmptyAction;

public class RibbonControl extends OfficeBaseImpl implements RibbonComponent
{
	/**
	 * The wrapped control. It may be null, so Impl methods that dereference it without a check
	 * need it set first.
	 */
	protected CommandBarControlInfo mControl;
	public boolean visible;
	public boolean enable;
	/**
	 * Icon size read by createIcon: 1 selects the 32x32 large icon, 0 the 16x16 regular one.
	 */
	private int size;
	public String label;
	/**
	 * Scaled images for iconPath, cached one per size; createIcon clears them when the path
	 * changes.
	 */
	private String regularIcon;
	private String largeIcon;
	private String iconPath;
	private String name;
	private static final short clsid = 10103;
	/**
	 * Handle from Applications.registerListener, set by addListenerImpl and read by
	 * RibbonControlFireEventWork; it stays -1 until a listener is registered.
	 */
	long listenerInfo = -1L;

	public CommandBarControlInfo getMContorl()
	{
		return (CommandBarControlInfo) invoke(this, "getMContorlImpl", null, null);
	}

	public CommandBarControlInfo getMContorlImpl()
	{
		return this.mControl;
	}

	public RibbonControl(Object application, Object parent, CommandBarControlInfo ctrl)
	{
		super(application, parent);
		initialize(ctrl);
	}

	private void initialize(CommandBarControlInfo ctrl)
	{
		this.mControl = ctrl;
		this.visible = true;
		this.enable = true;
		this.label = "";
		this.size = 0;
	}

	public void setVisible(boolean visible)
	{
		invoke(this, "setVisibleImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(visible) });
	}

	public void setVisibleImpl(boolean visible)
	{
		writeLog("RibbonControl::setVisible(" + visible + ")");
		this.visible = visible;
		if (this.mControl != null)
			this.mControl.setVisible(visible);
	}

	public boolean isVisible()
	{
		return ((Boolean) invoke(this, "isVisibleImpl", null, null)).booleanValue();
	}

	public boolean isVisibleImpl()
	{
		writeLog("RibbonControl::isVisible");
		if (this.mControl == null)
			return this.visible;
		// When a control is attached, its state wins and refreshes the cached field; isEnabledImpl
		// works the same way.
		this.visible = this.mControl.isVisible();
		return this.visible;
	}

	public void setText(String text)
	{
		invoke(this, "setTextImpl", new Class[] { String.class }, new Object[] { text });
	}

	public void setTextImpl(String text)
	{
		writeLog("RibbonControl::setText(" + text + ")");
		// Null becomes an empty string before it reaches the control; mControl must be non-null
		// here.
		if (text == null)
			text = "";
		this.mControl.setText(text);
	}

	public String getText()
	{
		return (String) invoke(this, "getTextImpl", null, null);
	}

	public String getTextImpl()
	{
		return this.mControl.getText2();
	}

	public void setEnabled(boolean enabled)
	{
		invoke(this, "setEnabledImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(enabled) });
	}

	public void setEnabledImpl(boolean enabled)
	{
		writeLog("RibbonControl::setEnabled(" + enabled + ")");
		this.enable = enabled;
		if (this.mControl != null)
			this.mControl.setEnabled(enabled);
	}

	public boolean isEnabled()
	{
		return ((Boolean) invoke(this, "isEnabledImpl", null, null)).booleanValue();
	}

	public boolean isEnabledImpl()
	{
		writeLog("RibbonControl::isEnabled");
		if (this.mControl == null)
			return this.enable;
		this.enable = this.mControl.isEnabled();
		return this.enable;
	}

	public int getID()
	{
		return ((Integer) invoke(this, "getIDImpl", null, null)).intValue();
	}

	public int getIDImpl()
	{
		return this.mControl.getId();
	}

	public void setAction(int actionID)
	{
		invoke(this, "setActionImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(actionID) });
	}

	public void setActionImpl(int actionID)
	{
		// A negative id is ignored and leaves the control's current action in place.
		if (actionID < 0)
			return;
		this.mControl.setActionId(actionID);
	}

	public void setAction(int type, Action action)
	{
		// Calls the Impl directly rather than going through invoke.
		setActionImpl(type, action);
	}

	public void setActionImpl(int type, Action action)
	{
		writeLog("RibbonControl::setAction(" + type + "," + action + ")");
		if (action != null)
		{
			// Validates and shifts type (for example, 3 becomes 32515) and registers the action
			// under it in CommandBars; the id CommandBars returns is the one stored on the
			// control.
			int tid = translateID(type);
			AbstractApplication ab = (AbstractApplication) getApplication();
			int actionID = ab.getCommandBars().registerResource(1, tid, action);
			this.mControl.setActionId(actionID);
		}
	}

	public void setAction(int type, String className)
		throws ClassNotFoundException
	{
		invoke(this, "setActionImpl", new Class[] { Integer.TYPE, String.class }, new Object[] { new Integer(type), className });
	}

	public void setActionImpl(int type, String className)
		throws ClassNotFoundException
	{
		// Loads the class first, so an unknown name throws ClassNotFoundException before anything
		// is registered.
		Class.forName(className);
		int tid = translateID(type);
		AbstractApplication ab = (AbstractApplication) getApplication();
		int actionID = ab.getCommandBars().registerResource(1, tid, className);
		this.mControl.setActionId(actionID);
	}

	public int getActionID()
	{
		return ((Integer) invoke(this, "getActionIDImpl", null, null)).intValue();
	}

	public int getActionIDImpl()
	{
		return this.mControl.getActionId();
	}

	public void setIcon(int type, String path)
	{
		invoke(this, "setIconImpl", new Class[] { Integer.TYPE, String.class }, new Object[] { new Integer(type), path });
	}

	public void setIconImpl(int type, String path)
	{
		writeLog("RibbonControl::setIcon(" + type + "," + path + ")");
		// Throws MacroRunException for a null, blank or nonexistent path before any state changes.
		checkIcon(path);
		// Called only for its range check. The result is unused, and registerResource applies its
		// own stricter check to type below.
		translateID(type);
		String p = path.toLowerCase();
		// The extension test uses the lowercased path, so ICON.PNG takes the raster branch. A path
		// with any other extension passes validation and changes nothing.
		if ((p.endsWith("jpg")) || (p.endsWith("png")) || (p.endsWith("gif")))
		{
			boolean b = false;
			createIcon(path);
			// Registers only if createIcon produced an image for the current size. Any size other
			// than 1 checks regularIcon, which createIcon fills only when size is 0.
			if (this.size == 1)
			{
				if (this.largeIcon != null)
					b = true;
			}
			else if (this.regularIcon != null)
				b = true;
			if (b)
			{
				int id = registerResource(0, type, this.size == 1 ? this.largeIcon : this.regularIcon);
				this.mControl.setIconId(new Integer(id));
			}
		}
		else if ((p.endsWith("svg")) || (p.endsWith("wmf")))
		{
			// Vector formats are registered by path without scaling. The raster caches are dropped
			// so that a later raster call rescales.
			this.iconPath = path;
			this.largeIcon = null;
			this.regularIcon = null;
			int id = registerResource(0, type, path);
			this.mControl.setIconId(new Integer(id));
		}
	}

	private void createIcon(String path)
	{
		String old_iconPath = this.iconPath;
		writeLog("RibbonControl::createIcon()::oldIcon=" + old_iconPath);
		this.iconPath = path;
		writeLog("RibbonControl::createIcon()::path=" + path);
		// Caches reset on first use, or when the path differs from the previous one. The
		// comparison is case-sensitive when UIConstants.OS is 1 and case-insensitive when it is 0;
		// for any other OS value a changed path keeps the old caches.
		if ((old_iconPath == null) || (
		((UIConstants.OS == 1) && (!path.equals(old_iconPath))) || ((UIConstants.OS == 0) && (!path.equalsIgnoreCase(old_iconPath)))))
		{
			this.largeIcon = (this.regularIcon = null);
		}
		writeLog("RibbonControl::createIcon()::old_largeIcon=" + this.largeIcon);
		writeLog("RibbonControl::createIcon()::old_regularIcon=" + this.regularIcon);
		writeLog("RibbonControl::createIcon()::size=" + this.size);
		int format = Utilities.getImageFormat(this.iconPath);
		// Builds only the image for the current size, and only if it is not cached. For example,
		// switching size from 0 to 1 with the same path keeps the 16x16 image and adds a 32x32
		// one.
		if ((this.size == 1) && (this.largeIcon == null))
			this.largeIcon = Utilities.scaleImage(this.iconPath, 32, 32, format);
		else if ((this.size == 0) && (this.regularIcon == null))
			this.regularIcon = Utilities.scaleImage(this.iconPath, 16, 16, format);
		writeLog("RibbonControl::createIcon()::largeIcon=" + this.largeIcon);
		writeLog("RibbonControl::createIcon()::regularIcon=" + this.regularIcon);
	}

	public void setIcon(int type)
	{
		invoke(this, "setIconImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(type) });
	}

	public void setIconImpl(int type)
	{
		writeLog("RibbonControl::setIcon(" + type + ")");
		// Maps the numeric icon type through ConstantsTransferToolKit to the icon id the control
		// uses.
		this.mControl.setIconId(ConstantsTransferToolKit.getToolKit().getYozoIconIDFromMS(type));
	}

	public int getIconID()
	{
		return ((Integer) invoke(this, "getIconIDImpl", null, null)).intValue();
	}

	public int getIconIDImpl()
	{
		return this.mControl.getIconId();
	}

	public String getIconPath()
	{
		return this.iconPath;
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		this.mControl.removeItem();
	}

	public RibbonControls getControls()
	{
		return (RibbonControls) invoke(this, "getControlsImpl", null, null);
	}

	public RibbonControls getControlsImpl()
	{
		RibbonControls rcs = null;
		// Returns null when the control has no child item provider; otherwise each call builds a
		// new wrapper.
		ItemProvider ip = this.mControl.getControls();
		if (ip != null)
			rcs = new RibbonControls(getApplication(), this, ip);
		return rcs;
	}

	public void setOrder(int order)
	{
		invoke(this, "setOrderImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(order) });
	}

	public void setOrderImpl(int order)
	{
		this.mControl.setMenuOrder(order);
	}

	public String toString()
	{
		return (String) invoke(this, "toStringImpl", null, null);
	}

	public String toStringImpl()
	{
		if (this.mControl == null) {
			return "RibbonControl::mControl=null,label=" + this.label + ",name=" + this.name;
		}
		return "text:" + this.mControl.getText2() + ",id:" + this.mControl.getId() + ",name:" + this.name;
	}

	public int getOrder()
	{
		return ((Integer) invoke(this, "getOrderImpl", null, null)).intValue();
	}

	public int getOrderImpl()
	{
		return this.mControl.getMenuOrder();
	}

	public void setGroup(boolean start)
	{
		invoke(this, "setGroupImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(start) });
	}

	public void setGroupImpl(boolean start)
	{
		// true adds a separator on the control; false removes it.
		if (start)
			this.mControl.addSeparator();
		else
			this.mControl.removeSeparator();
	}

	public void execute()
	{
		invoke(this, "executeImpl", null, null);
	}

	public void executeImpl()
	{
		try {
			this.mControl.execute(); // Execute the control
		} catch (Exception e) {
			// Failures during execution are ignored
		}
	}

	public void setSize(int size)
	{
		invoke(this, "setSizeImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(size) });
	}

	public void setSizeImpl(int size)
	{
		writeLog("RibbonControl::setSize(" + size + ")");
		// The size is stored first so that the icon refresh below scales for the new size.
		this.size = size;
		this.mControl.setSize(size);
		// An existing icon path is re-applied through setIcon with an id from
		// CommandBars.getIconID, which re-validates the file and rescales raster images.
		if (this.iconPath != null)
		{
			IApplication ia = (IApplication) getApplication();
			setIcon(ia.getCommandBars().getIconID(), this.iconPath);
		}
	}

	public boolean isSelected()
	{
		return ((Boolean) invoke(this, "isSelectedImpl", null, null)).booleanValue();
	}

	public boolean isSelectedImpl()
	{
		return this.mControl.isChecked();
	}

	public void setSelected(boolean selected)
	{
		invoke(this, "setSelectedImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(selected) });
	}

	public void setSelectedImpl(boolean selected)
	{
		this.mControl.setChecked(selected);
	}

	public int getType()
	{
		return ((Integer) invoke(this, "getTypeImpl", null, null)).intValue();
	}

	public int getTypeImpl()
	{
		return this.mControl.getMenuType();
	}

	public void setShowText(boolean showText)
	{
		invoke(this, "setShowTextImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(showText) });
	}

	public void setShowTextImpl(boolean showText)
	{
		this.mControl.setShowText(showText);
	}

	public void setShowIcon(boolean showIcon)
	{
		invoke(this, "setShowIconImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(showIcon) });
	}

	public void setShowIconImpl(boolean showIcon)
	{
		this.mControl.setShowIcon(showIcon);
	}

	private void checkIcon(String icon)
	{
		MacroRunException me = null;
		// Blank means empty after trimming; the existence check reads the file system through
		// File.exists.
		if ((icon == null) || (icon.trim().equals("")))
		{
			me = new MacroRunException("参数不能为空: ");
			throw me;
		}
		File f = new File(icon);
		if (!f.exists())
		{
			me = new MacroRunException("文件不存在: " + icon);
			throw me;
		}
	}

	private int translateID(int id)
	{
		// Ids 0..254 are shifted into 32512..32766 (for example, 10 becomes 32522). -1 and ids
		// 32512..32766 pass unchanged. Other negatives, 255..32511 and anything above 32766 throw
		// MacroRunException.
		if (id < 32512)
		{
			if ((id >= 0) && (id <= 254))
				id += 32512;
			else if (id != -1)
			{
				MacroRunException me = new MacroRunException("参数必须在 0 ~ 254 范围内有效");
				throw me;
			}
		}
		else if (id > 32766)
		{
			MacroRunException me = new MacroRunException("参数必须在 0x7F00 ~ 32766 范围内有效");
			throw me;
		}
		return id;
	}

	public int registerResource(int type, int id, Object resource)
	{
		return ((Integer) invoke(this, "registerResourceImpl", new Class[] { Integer.TYPE, Integer.TYPE, Object.class }, new Object[] { new Integer(type), new Integer(id), resource })).intValue();
	}

	public int registerResourceImpl(int type, int id, Object resource)
	{
		// Same range rule as translateID except that -1 is rejected too, so every returned id lies
		// in 32512..32766.
		if (id < 32512)
		{
			if ((id >= 0) && (id <= 254))
				id = id + 32512;
			else
			{
				MacroRunException me = new MacroRunException("参数必须在 0 ~ 254 范围内有效");
				throw me;
			}
		}
		else if (id > 32766)
		{
			MacroRunException me = new MacroRunException("参数必须在 0x7F00 ~ 32766 范围内有效");
			throw me;
		}
		// Only resource types 0, 1 and 9 are accepted; any other type throws before mControl is
		// touched.
		switch (type)
		{
		case 1:
		case 0:
			break;
		case 9:
			if ((resource instanceof RibbonControl))
				resource = (CommandBarControlInfo) resource;
			break;
		default:
			MacroRunException me = new MacroRunException("常量不存在: " + type);
			throw me;
		}
		// Requires mControl. The resource is registered on the control under the final shifted id,
		// which is also the return value.
		this.mControl.registerResource(type, id, resource);
		return id;
	}

	public String getName()
	{
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl()
	{
		writeLog("RibbonControl::getName");
		return this.name;
	}

	public void setName(String name)
	{
		invoke(this, "setNameImpl", new Class[] { String.class }, new Object[] { name });
	}

	public void setNameImpl(String name)
	{
		writeLog("RibbonControl::setName(" + name + ")");
		this.name = name;
	}

	public String getLabel()
	{
		return (String) invoke(this, "getLabelImpl", null, null);
	}

	public String getLabelImpl()
	{
		writeLog("RibbonControl::getLabel");
		return this.label;
	}

	public void setLabel(String label)
	{
		invoke(this, "setLabelImpl", new Class[] { String.class }, new Object[] { label });
	}

	public void setLabelImpl(String label)
	{
		writeLog("RibbonControl::setLabel(" + label + ")");
		// Trims, then strips every U+3000 ideographic space, so "  Save" followed by U+3000 and a
		// space becomes "Save". A null label stays null and is passed to the control as is.
		this.label = ((label == null) ? label : label.trim());
		if(this.label != null)
		  this.label = this.label.replaceAll("\u3000","");
		if (this.mControl != null)
			this.mControl.setText(this.label);
	}

	@Override
	public void resumeLayout()
	{
		// The layout hooks only log; this class keeps no layout state.
		writeLog("RibbonControl::resumeLayout");
	}

	@Override
	public void performLayout()
	{
		writeLog("RibbonControl::performLayout");
	}

	@Override
	public void suspendLayout()
	{
		writeLog("RibbonControl::suspendLayout");
	}

	@Override
	public void performDynamicLayout()
	{
		writeLog("RibbonControl::performDynamicLayout");
	}

	@Override
	public void resumeLayout(boolean performLayout)
	{
		writeLog("RibbonControl::resumeLayout(" + performLayout + ")");
	}

	public void addListener(Object obj)
	{
		invoke(this, "addListenerImpl", new Class[] { Object.class }, new Object[] { obj });
	}

	public void addListenerImpl(Object obj)
	{
		writeLog("RibbonControl::addListener(" + obj + ")");
		// The key is computed before any action is assigned below, so it reflects the action id at
		// this moment.
		String key = getKey();
		Object service = Utilities.getService(getApplication());
		HashMap ht = null;
		AbstractApplication app = (AbstractApplication) getApplication();
		// A listener already stored under this key is detached from the application and its entry
		// dropped, so re-adding replaces the old listener rather than stacking a second one.
		if ((service instanceof HashMap))
		{
			ht = (HashMap) service;
			if (ht.containsKey(key))
			{
				Object o = ht.get(key);
				if ((o instanceof Object[]))
				{
					Object[] ol = (Object[]) o;
					app.removeCommandBarControlListener(ol.length == 2 ? ol[1] : null);
				}
				ht.remove(key);
				Utilities.registerService(app, ht);
			}
			// This early return happens only when the service is already a HashMap; otherwise a
			// null obj goes on to be registered.
			if (obj == null)
				return;
		}
		if (this.mControl != null)
		{
			RibbonClickListener listener = new RibbonClickListener(this, app, key);
			this.listenerInfo = Applications.registerListener(app.getStartInfo(), this, obj);
			// A control with no action id (0 or below) gets an EmptyAction, registered in
			// CommandBars and set as its action, before the listener is attached.
			if (getActionID() <= 0)
			{
				CommandBars bars = app.getCommandBars();
				int id = bars.getActionID();
				int actionID = bars.registerResource(1, id, new EmptyAction(app.getMainControl()));
				setAction(actionID);
			}
			app.addCommandBarControlListener(listener, this.mControl);
			if (ht == null)
				ht = new HashMap();
			// The entry holds the listenerInfo handle and the listener; the removal branch above
			// reads the listener back from index 1.
			ht.put(key, new Object[] { new Long(this.listenerInfo), listener });
			Utilities.registerService(getApplication(), ht);
		}
	}

	protected String getKey()
	{
		// Joins text, id and action id with &, for example "Open&12&32520". Without a control,
		// hashCode() as a string is used instead.
		return this.mControl != null ? this.mControl.getText2().concat("&").concat(String.valueOf(this.mControl.getId())).concat("&").concat(String.valueOf(this.mControl.getActionId())) : String.valueOf(hashCode());
	}

	public void removeListener(Object obj)
	{
		invoke(this, "removeListenerImpl", new Class[] { Object.class }, new Object[] { obj });
	}

	public void removeListenerImpl(Object obj)
	{
		writeLog("RibbonControl::removeListener(" + obj + ")");
		AbstractApplication ab = (AbstractApplication) getApplication();
		// Passes obj straight to the application and leaves the HashMap entry for this control's
		// key unchanged.
		ab.removeCommandBarControlListener(obj);
	}
}
