/*
 * Wraps one native ribbon group and lets controls be queued before that group exists. A group
 * built with the int constructor starts without a native group: add stores controls in
 * controlList, and createImpl later appends a native group through RibbonGroups, builds the
 * RibbonControls collection and creates each queued control in order. Label and visibility are
 * held in fields until initProperties pushes them to the native group. Public methods pass their
 * Impl method's name and parameter types to invoke, and several Impl methods need mRibbonGroup to
 * be set.
 */
package vba.office.ribbon;

import app.ui.commandbar.CommandBarControlInfo;
import tools.ui.ribbon.NativeRibbonGroup;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class RibbonGroup extends OfficeBaseImpl implements RibbonComponent
{
	/**
	 * Native group, null until createImpl adopts one unless it is passed to the first constructor.
	 * Impl methods that read it without a null check may only run after it is set.
	 */
	private NativeRibbonGroup mRibbonGroup;
	/**
	 * Built lazily by getControlsImpl from the native group's controls and reused afterwards.
	 * addImpl creates new controls into it.
	 */
	private RibbonControls controls;
	private int nativeGroup;
	/**
	 * Controls received by add, in insertion order, so createImpl can replay them once the native
	 * group exists.
	 */
	private Vector controlList;
	private String label, name;
	/**
	 * Cached visibility, true by default. isVisibleImpl refreshes it from the native group
	 * whenever there is one.
	 */
	public boolean visible;
	private final static short clsid = 10111;

	public RibbonGroup(Object App, Object Parent, NativeRibbonGroup group) 
	{
		super(App, Parent);
		controlList = new Vector(0);
		mRibbonGroup = group;
		visible = true;
		label = "";
	}

	public RibbonGroup(Object App, Object Parent, int nativeGroup) 
	{
		// Delegates with a null native group, so controlList, visible and label get their
		// defaults. createImpl supplies the native group later.
		this(App, Parent, (NativeRibbonGroup) null);
		this.nativeGroup = nativeGroup;
	}

	public void setVisible(boolean Visible)
	{
		invoke(this, "setVisibleImpl", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(Visible) });
	}

	public void setVisibleImpl(boolean Visible)
	{
		writeLog("RibbonGroup::setVisible(" + Visible + ")");
		this.visible = Visible;
		// Before creation only the field changes, and initProperties pushes it later.
		if(mRibbonGroup != null) 
		{
			mRibbonGroup.setVisible(Visible);
		}
	}

	public boolean isVisible()
	{
		return ((Boolean) invoke(this, "isVisibleImpl", null, null)).booleanValue();
	}

	public boolean isVisibleImpl()
	{
		writeLog("RibbonGroup::isVisible");
		// With no native group the stored flag is returned. Otherwise the native state wins and
		// overwrites the cache.
		if(mRibbonGroup == null) 
		{
			return visible;
		}
		visible = mRibbonGroup.isVisible();
		return visible;
	}

	public void setText(String Text)
	{
		invoke(this, "setTextImpl", new Class[] { String.class }, new Object[] { Text });
	}

	/**
	 * Unlike setLabelImpl, this neither stores the text nor checks for a native group, so it needs
	 * a created group.
	 */
	public void setTextImpl(String Text)
	{
		writeLog("RibbonGroup::setText(" + Text + ")");
		mRibbonGroup.setText(Text);
	}

	public String getText()
	{
		return (String) invoke(this, "getTextImpl", null, null);
	}

	public String getTextImpl()
	{
		return mRibbonGroup.getText();
	}

	public int getID()
	{
		return ((Integer) invoke(this, "getIDImpl", null, null)).intValue();
	}

	public int getIDImpl()
	{
		return mRibbonGroup.getId();
	}

	public RibbonControls getControls()
	{
		return (RibbonControls) invoke(this, "getControlsImpl", null, null);
	}

	public RibbonControls getControlsImpl()
	{
		// Built once, from mRibbonGroup, so the first call must come after the native group is
		// set.
		if(controls == null) 
		{
			controls = new RibbonControls(getApplication(), this, mRibbonGroup.getControls());
		}
		return controls;
	}

	public RibbonControl findControl(String ControlName)
	{
		return (RibbonControl) invoke(this, "findControlImpl", new Class[] { String.class }, new Object[] { ControlName });
	}

	public RibbonControl findControlImpl(String ControlName)
	{
		// Looks the name up on the native group and, on a hit, wraps the info as a RibbonControl
		// through this group's controls collection. A miss yields null.
		CommandBarControlInfo cbci = mRibbonGroup.findControl(ControlName);
		if(cbci != null) 
		{
			return getControls().createControl(this, cbci);
		}
		return null;
	}

	public RibbonControl findControl(int ControlId)
	{
		return (RibbonControl) invoke(this, "findControlImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(ControlId) });
	}

	public RibbonControl findControlImpl(int ControlId)
	{
		CommandBarControlInfo cbci = mRibbonGroup.findControl(ControlId);
		if(cbci != null) 
		{
			return getControls().createControl(this, cbci);
		}
		return null;
	}

	public void reset()
	{
		invoke(this, "resetImpl", null, null);
	}

	public void resetImpl()
	{
		mRibbonGroup.reset();
	}

	public void setLayout(int layout)
	{
		invoke(this, "setLayoutImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(layout) });
	}

	/**
	 * Any value other than 1002 returns without effect and without an error.
	 */
	public void setLayoutImpl(int layout)
	{
		// 暂时只处理1002布局
		if(layout == 1002) 
		{
			mRibbonGroup.setLayout(layout);
		}
	}

	@Override
	public String toString() 
	{
		return (String) invoke(this, "toStringImpl", null, null);
	}

	public String toStringImpl() 
	{
		// The null guard lets the object be printed before creation.
		if(mRibbonGroup == null)
		{
			return "RibbonGroup::mRibbonGroup=null";
		}
		else 
		{
			return "text:" + mRibbonGroup.getText() + "," + "id:"
					+ mRibbonGroup.getId();
		}
	}
	
	public void setAction(int action)
	{
		invoke(this, "setActionImpl", new Class[] { Integer.TYPE },
				new Object[] { Integer.valueOf(action) });
	}

	public void setActionImpl(int action)
	{
		mRibbonGroup.setAction(action);
	}

	public void add(Object obj)
	{
		invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { obj });
	}

	public void addImpl(Object obj)
	{
		writeLog("RibbonGroup::add(" + obj + ")");
		// Arguments that are not a RibbonControl are ignored. Controls are always queued, and they
		// are also created at once only when a native group already exists.
		if(obj instanceof RibbonControl) {
			controlList.add((RibbonControl) obj);
			// Immediate creation targets the controls field, which getControls or createImpl must
			// have built first.
			if (mRibbonGroup != null) 
			{
				if (obj instanceof RibbonButton)
				{
					RibbonButton control = (RibbonButton) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonBox)
				{
					RibbonBox control = (RibbonBox) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonComboBox)
				{
					RibbonComboBox control = (RibbonComboBox) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonCheckBox)
				{
					RibbonCheckBox control = (RibbonCheckBox) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonLabel)
				{
					RibbonLabel control = (RibbonLabel) obj;
					control.create(controls);
				} 
				else if (obj instanceof RibbonMenu)
				{
					RibbonMenu control = (RibbonMenu) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonSeparator)
				{
					RibbonSeparator control = (RibbonSeparator) obj;
					control.create(controls);
				}
				else if (obj instanceof RibbonSplitButton)
				{
					RibbonSplitButton control = (RibbonSplitButton) obj;
					control.create(controls);
				}
			}
		}
	}

	public void create(RibbonGroups groups)
	{
		invoke(this, "createImpl", new Class[] { RibbonGroups.class }, new Object[] { groups });
	}

	public void createImpl(RibbonGroups groups) 
	{
		writeLog("RibbonGroup::create(" + groups + ")");
		// Id 32512 lies in the range where RibbonGroups keeps the given name, so the current label
		// becomes the native group's text. The result is a temporary wrapper whose native group
		// this object takes over.
		RibbonGroup rg = groups.appendGroup(32512, label);
		if (rg != null) 
		{
			mRibbonGroup = rg.getMRibbonGroup();
			if(mRibbonGroup == null) 
			{
				return;
			}
			// Builds the controls collection from the new native group, which the queued controls
			// below need.
			getControls();
			if (controls == null) 
			{
				return;
			}
			RibbonControl control;
			// Creates each queued control in insertion order, so they are created in the order add
			// received them.
			for (int i = 0, len = controlList.size(); i < len; i++) 
			{
				control = (RibbonControl) controlList.get(i);
				if (control instanceof RibbonButton)
				{
					RibbonButton button = (RibbonButton) control;
					button.create(controls);
				} 
				else if (control instanceof RibbonBox)
				{
					RibbonBox box = (RibbonBox) control;
					box.create(controls);
				} 
				else if (control instanceof RibbonComboBox)
				{
					RibbonComboBox combo = (RibbonComboBox) control;
					combo.create(controls);
				} 
				else if (control instanceof RibbonCheckBox)
				{
					RibbonCheckBox checkbox = (RibbonCheckBox) control;
					checkbox.create(controls);
				}
				else if (control instanceof RibbonLabel)
				{
					RibbonLabel label = (RibbonLabel) control;
					label.create(controls);
				}
				else if (control instanceof RibbonMenu)
				{
					RibbonMenu menu = (RibbonMenu) control;
					menu.create(controls);
				}
				else if (control instanceof RibbonSeparator)
				{
					RibbonSeparator sep = (RibbonSeparator) control;
					sep.create(controls);
				}
				else if (control instanceof RibbonSplitButton)
				{
					RibbonSplitButton splitbtn = (RibbonSplitButton) control;
					splitbtn.create(controls);
				}
				else if (control instanceof RibbonToggleButton)
				{
					RibbonToggleButton tb = (RibbonToggleButton) control;
					tb.create(controls);
				}
			}
			// Runs last so that label and visibility reach the native group that now exists.
			initProperties();
		}
	}

	private void initProperties() 
	{
		// Both setters go through invoke. With mRibbonGroup now set, they write to the native
		// group as well as to the fields.
		setLabel(label);
		setVisible(visible);
	}

	/**
	 * Lets createImpl copy the native group out of the wrapper returned by RibbonGroups.
	 */
	public NativeRibbonGroup getMRibbonGroup() 
	{
		return mRibbonGroup;
	}

	public String getLabel()
	{
		return (String) invoke(this, "getLabelImpl", null, null);
	}

	public String getLabelImpl()
	{
		writeLog("RibbonGroup::getLabel");
		return label;
	}

	public void setLabel(String label)
	{
		invoke(this, "setLabelImpl", new Class[] { String.class }, new Object[] { label });
	}

	public void setLabelImpl(String label)
	{
		writeLog("RibbonGroup::setLabel(" + label + ")");
		this.label = label;
		// Before creation the label is only kept. createImpl passes it to appendGroup, and
		// initProperties writes it again.
		if(mRibbonGroup != null) 
		{
			mRibbonGroup.setText(label);
		}
	}
	
	@Override
	public String getName()
	{
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl()
	{
		writeLog("RibbonGroup::getName");
		return name;
	}

	@Override
	public void setName(String name)
	{
		invoke(this, "setNameImpl", new Class[] { String.class }, new Object[] { name });
	}

	public void setNameImpl(String name)
	{
		writeLog("RibbonGroup::setName(" + name + ")");
		this.name = name;
	}

	/**
	 * These RibbonComponent layout hooks only log the call.
	 */
	@Override
	public void resumeLayout() 
	{
		writeLog("RibbonGroup::resumeLayout");
	}

	@Override
	public void performLayout() 
	{
		writeLog("RibbonGroup::performLayout");
	}

	@Override
	public void suspendLayout() 
	{
		writeLog("RibbonGroup::suspendLayout");
	}

	@Override
	public void performDynamicLayout() 
	{
		writeLog("RibbonGroup::performDynamicLayout");
	}

	@Override
	public void resumeLayout(boolean p0) 
	{
		writeLog("RibbonGroup::resumeLayout(" + p0 + ")");
	}
}
