/*
 * Wraps a native collection of ribbon groups and hands out RibbonGroup wrappers for the groups it
 * adds or finds. Every add method ends in mRibbonGroups.addGroup with an anchor id, the new id, an
 * optional name and a flag that is true in the After variants and false in the Before variants.
 * The index-based variants first turn the index into the id of the group at that position. Lookups
 * build a new wrapper on each call, so two lookups of one group return distinct objects.
 */
package vba.office.ribbon;

import tools.ui.ribbon.NativeRibbonGroup;
import tools.ui.ribbon.NativeRibbonGroups;

import vba.office.OfficeBaseImpl;

public class RibbonGroups extends OfficeBaseImpl
{
	/**
	 * Must be non-null, because every Impl method calls it directly.
	 */
	private NativeRibbonGroups mRibbonGroups;
	private final static short clsid = 10112;

	public RibbonGroups(Object App, Object Parent, NativeRibbonGroups groups) 
	{
		super(App, Parent);
		mRibbonGroups = groups;
	}

	public RibbonGroup addGroupAfterByIndex(int groupIndex, int groupId, String groupName)
	{
		return (RibbonGroup) invoke(this, "addGroupAfterByIndexImpl", new Class[] { Integer.TYPE, Integer.TYPE, String.class },
				new Object[] { Integer.valueOf(groupIndex), Integer.valueOf(groupId), groupName });
	}

	public RibbonGroup addGroupAfterByIndexImpl(int groupIndex, int groupId, String groupName)
	{
		String staticGroupName = null;
		RibbonGroup rg = null;
		// A name is kept only for ids 32512 through 32766 (255 ids), with null turned into an
		// empty string. Outside that range null is passed even when a name was given: id 32600
		// with a null name passes an empty string, while id 100 with "Tools" passes null.
		if (groupId >= 32512 && groupId <= 32766)
		{
			if (groupName == null)
			{
				groupName = "";
			}
			staticGroupName = groupName;
		}
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		// An index in range anchors on that group's native id. Any other index, such as 5 with
		// three groups or -1, appends at the end instead. The ID method applies the same name rule
		// again and gets the same result.
		if (groupIndex >= 0 && groupIndex < groups.length)
		{
			rg = addGroupAfterByID(groups[groupIndex].getId(), groupId, staticGroupName);
		}
		else 
		{
			rg = appendGroup(groupId, staticGroupName);
		}
		return rg;
	}

	public RibbonGroup addGroupBeforeByIndex(int groupIndex, int groupId, String groupName)
	{
		return (RibbonGroup) invoke(this, "addGroupBeforeByIndexImpl", new Class[] { Integer.TYPE, Integer.TYPE, String.class },
				new Object[] { Integer.valueOf(groupIndex), Integer.valueOf(groupId), groupName });
	}

	public RibbonGroup addGroupBeforeByIndexImpl(int groupIndex, int groupId, String groupName)
	{
		String staticGroupName = null;
		RibbonGroup rg = null;
		if (groupId >= 32512 && groupId <= 32766)
		{
			if (groupName == null)
			{
				groupName = "";
			}
			staticGroupName = groupName;
		}
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		// Same index rule as the After variant: an out-of-range index appends at the end rather
		// than inserting anywhere else.
		if (groupIndex >= 0 && groupIndex < groups.length)
		{
			rg = addGroupBeforeByID(groups[groupIndex].getId(), groupId, staticGroupName);
		}
		else 
		{
			rg = appendGroup(groupId, staticGroupName);
		}
		return rg;
	}

	public RibbonGroup addGroupAfterByID(int existingGroupId, int groupId, String groupName)
	{
		return (RibbonGroup) invoke(this, "addGroupAfterByIDImpl", new Class[] { Integer.TYPE, Integer.TYPE, String.class },
				new Object[] { Integer.valueOf(existingGroupId), Integer.valueOf(groupId), groupName });
	}

	public RibbonGroup addGroupAfterByIDImpl(int existingGroupId, int groupId, String groupName)
	{
		String staticGroupName = null;
		RibbonGroup rg = null;
		if (groupId >= 32512 && groupId <= 32766)
		{
			if (groupName == null)
			{
				groupName = "";
			}
			staticGroupName = groupName;
		}
		// The flag true marks the After placement, while the Before variant passes false. A null
		// native result yields a null wrapper.
		NativeRibbonGroup group = mRibbonGroups.addGroup(existingGroupId, groupId, staticGroupName, true);
		if (group != null)
		{
			// The wrapper gets this collection's parent as its parent, not the collection itself.
			rg = new RibbonGroup(getApplication(), getParent(), group);
		}
		return rg;
	}

	public RibbonGroup addGroupBeforeByID(int existingGroupId, int groupId, String groupName)
	{
		return (RibbonGroup) invoke(this, "addGroupBeforeByIDImpl", new Class[] { Integer.TYPE, Integer.TYPE, String.class },
				new Object[] { Integer.valueOf(existingGroupId), Integer.valueOf(groupId), groupName });
	}

	public RibbonGroup addGroupBeforeByIDImpl(int existingGroupId, int groupId, String groupName)
	{
		String staticGroupName = null;
		RibbonGroup rg = null;
		if (groupId >= 32512 && groupId <= 32766)
		{
			if (groupName == null)
			{
				groupName = "";
			}
			staticGroupName = groupName;
		}
		NativeRibbonGroup group = mRibbonGroups.addGroup(existingGroupId, groupId, staticGroupName, false);
		if (group != null)
		{
			rg = new RibbonGroup(getApplication(), getParent(), group);
		}
		return rg;
	}

	public RibbonGroup appendGroup(int groupId, String groupName)
	{
		return (RibbonGroup) invoke(this, "appendGroupImpl", new Class[] { Integer.TYPE, String.class },
				new Object[] { Integer.valueOf(groupId), groupName });
	}

	public RibbonGroup appendGroupImpl(int groupId, String groupName)
	{
		String staticGroupName = null;
		RibbonGroup rg = null;
		if (groupId >= 32512 && groupId <= 32766)
		{
			if (groupName == null)
			{
				groupName = "";
			}
			staticGroupName = groupName;
		}
		// Uses anchor id -1 with the After flag. RibbonGroup.createImpl reaches this path with id
		// 32512 and its label.
		NativeRibbonGroup group = mRibbonGroups.addGroup(-1, groupId, staticGroupName, true);
		if (group != null)
		{
			rg = new RibbonGroup(getApplication(), getParent(), group);
		}
		return rg;
	}

	public RibbonGroup appendGroup(int groupId) 
	{
		return (RibbonGroup) invoke(this, "appendGroupImpl", new Class[] { Integer.TYPE },
				new Object[] { Integer.valueOf(groupId) });
	}

	public RibbonGroup appendGroupImpl(int groupId) 
	{
		// Passes a null name, which becomes an empty string for ids 32512 to 32766 and stays null
		// otherwise.
		return appendGroup(groupId, null);
	}

	public RibbonGroup[] getAllGroups() 
	{
		return (RibbonGroup[]) invoke(this, "getAllGroupsImpl", null, null);
	}

	public RibbonGroup[] getAllGroupsImpl() 
	{
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		// A null native array yields an empty result. Otherwise each entry gets a new wrapper.
		if (groups == null)
		{
			return new RibbonGroup[0];
		}
		RibbonGroup[] rgs = new RibbonGroup[groups.length];
		for (int i = 0; i < groups.length; i++)
		{
			rgs[i] = new RibbonGroup(getApplication(), getParent(), groups[i]);
		}
		return rgs;
	}

	public int getCount() 
	{
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() 
	{
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		if (groups == null)
		{
			return 0;
		}
		return groups.length;
	}

	public RibbonGroup getGroup(String groupName)
	{
		return (RibbonGroup) invoke(this, "getGroupImpl", new Class[] { String.class },
				new Object[] { groupName });
	}

	public RibbonGroup getGroupImpl(String groupName)
	{
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		for (int i = 0; i < groups.length; i++)
		{
			String strName = groups[i].getText();
			// Case-insensitive prefix match that returns the first hit in native order, so "fo"
			// finds a group whose text is "Font". It needs a non-null name and non-null group
			// texts.
			if (strName.toLowerCase().startsWith(groupName.toLowerCase()))
			{
				return new RibbonGroup(getApplication(), getParent(), groups[i]);
			}
		}
		return null;
	}

	public RibbonGroup getGroup(int groupId) 
	{
		return (RibbonGroup) invoke(this, "getGroupImpl", new Class[] { Integer.TYPE },
				new Object[] { Integer.valueOf(groupId) });
	}

	public RibbonGroup getGroupImpl(int groupId) 
	{
		NativeRibbonGroup[] groups = mRibbonGroups.getGroups();
		for (int i = 0; i < groups.length; i++)
		{
			int id = groups[i].getId();
			// Compares against the id's low 16 bits, read both unsigned and signed. For native id
			// 65535, a groupId of 65535 or -1 matches. Native id 0x12345 matches 9029 (0x2345) but
			// not 0x12345 itself.
			if (groupId == (char) id || groupId == (short) id)
			{
				return new RibbonGroup(getApplication(), getParent(), groups[i]);
			}
		}
		return null;
	}

	protected RibbonControl findControl(Object obj)
	{
		RibbonControl rc = null;
		// Searches every group in native order and returns the first match. A String searches by
		// name and a Number by its intValue. Any other type finds nothing and returns null.
		RibbonGroup[] groups = getAllGroups();
		for (int i = 0; i < groups.length; i++) 
		{
			if (obj instanceof String)
			{
				rc = groups[i].findControl((String) obj);
			}
			else if (obj instanceof Number)
			{
				rc = groups[i].findControl(((Number) obj).intValue());
			}
			if (rc != null)
			{
				return rc;
			}
		}
		return rc;
	}
}
