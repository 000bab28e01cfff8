/*
 * Builds a context menu from packed menu resource data and passes its row mode, count and auto
 * setting into the table items it creates. showMenu runs the given action code, fetches the id
 * list for it and hands that list to buildItems. buildItems turns each id into a lookup key,
 * fetches the entry and passes it through resolveItem. When the expand bit is set, nested arrays
 * are spliced into the flat result. Id 105 is read straight from the binary menu table by
 * loadMenuItem while the controller's lastTabValue is below 3.
 */
package app.sheet.menu;

import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;
import emo.system.MenuResource;
import emo.system.ShapeContextMenu;
import emo.system.ToolBarManager;

import app.sheet.view.ObjectStateController;

import java.awt.Component;
import java.util.AbstractList;

public class ResourceContextMenu extends ShapeContextMenu{
    AppContext2 sheet;
    private boolean rowMode;
    private int count;
    private boolean autoValue;
    public ResourceContextMenu(AppContext2 sheet, boolean flag, int type, boolean canPaste, boolean flag2, boolean flag3, boolean r, int c, boolean a){
        super(sheet, flag, type, canPaste, flag2, flag3);
        this.sheet = sheet;
        rowMode = r;
        count = c;
        autoValue = a;
    }
    @Override
    public void showMenu(Object data, Object context, int i, Component component, int x, int y)
	{
		exFlag |= 8;
		ToolBarManager toolBarManager = sheet.toolBars;
		Object items = data == null ? null : sheet.query(16, data, null, context);
		actionCode = i;
		// A non-negative code replaces any queried items; codes above 256 carry menu flags above
		// the low byte, e.g. 0x305 gives menuFlags 3 and action 5.
		if(i >= 0)
		{
			flag |= 0x2000;
			if(i > 256)
			{
				menuFlags = i >> 8;
				i &= 255;
			}
			sheet.getActionManager().perform(i << 16 | 0x3d, null);
            items = buildItems(toolBarManager.getMenuData(i | 0x2000, -1, 1), sheet.menuResource, -1, 0x4003);
		}
		// Nothing is shown unless the items form an array; buildItems returns null for data that
		// is not an int array.
		if(items instanceof Object[])
		{
			add((Object[])items);
			show(component, x, y);
		}
	}

	public Object[] buildItems(Object data, IResource resource, int i, int j)
	{
		if(data instanceof int[])
		{
            AbstractList list = null;
            Object items[] = null;
			int ids[] = (int[])data;
			int length = ids.length;
			Object result[] = new Object[length];
			int filled = 0;
			int resourceFlag = resource != null ? resource.getFlag() : 0;
			// The resource flag moves into the upper 16 bits of j, above the caller's option bits.
			j |= resourceFlag << 16;
			int expand = j & 0x4000;
			int index = 0;
			while(index < length) 
			{
				int hiddenMask = 0, itemState = 0;
				if(ids != null)
				{
                    int itemId = ids[index];
					// Without expansion each id becomes its key: an Integer, or, for positive i
					// and a short id in 0x7000..0x7eff without bit 0x100, a Long with i in the
					// high 32 bits, e.g. i=2 and id 0x7001 give 0x200007001.
					if(expand == 0)
					{
						if((j & 0x100) != 0 || i <= 0 || (short)itemId < 0x7000 || (short)itemId > 0x7eff)
							data = Integer.valueOf(itemId);
						else
							data = new Long((long)i << 32 | (long)itemId & 0xffffffffL);
					} else
					{
						// Ids wider than 16 bits keep flag bits in their upper half; bits 0x3000
						// become hiddenMask, and -1 marks an entry to blank out as the empty
						// string.
						if(itemId != (short)itemId)
						{
							int itemFlags = itemId >> 16;
							hiddenMask = itemFlags & 0x3000;
							if((itemFlags & resourceFlag) != 0 && (i <= 0 || ((j & 0x8000000) == 0 || (itemFlags & 0xfff) != 0xfff && (itemFlags & 0x400) != 0 || resource.getInfo(-1, i & 0x1fff, -1) == null)))
								hiddenMask = -1;
						}
                        // Id 105 is read from the binary menu table and gets itemState 1 while
                        // lastTabValue is below 3; otherwise the resource is asked as for every
                        // other id.
                        if (itemId == 105) {
                            ObjectMediatorHub logger = sheet.getMediatorHub();
                            if (logger != null) {
                                if (((ObjectStateController) logger.invoke(28, null)).lastTabValue < 3) {
                                    itemState = 1;
                                    data = hiddenMask < 0 ? "" : loadMenuItemByIndex(resource, i > 0 ? (i<<16) | (char)itemId : (short)itemId, j);
                                } else {
                                    data = hiddenMask < 0 ? "" : resource.getMenuData(i > 0 ? (i<<16) | (char)itemId : (short)itemId, j);
                                }
                            }
                        } else {
                            data = hiddenMask < 0 ? "" : resource.getMenuData(i > 0 ? (i<<16) | (char)itemId : (short)itemId, j);
                        }
                    }
				}
				else
				if(items != null)
					data = items[index];
				else
					data = list.get(index);
				// Blanked entries stay the empty string and skip resolution.
				if(data != "")
					data = resolveItem(data, resource, i, j, hiddenMask);
				// Sub-arrays are spliced in place: with three ids where the second resolves to
				// four items, result grows from 3 to 6 slots holding 1 + 4 + 1 entries, while an
				// empty sub-array adds nothing.
				if(expand != 0 && (data instanceof Object[]))
				{
					int subLength = ((Object[])(Object[])data).length;
					if(subLength > 1)
					{
						Object grown[] = new Object[result.length + subLength - 1];
						System.arraycopy(result, 0, grown, 0, filled);
						result = grown;
					}
					if(subLength > 0)
					{
						System.arraycopy(data, 0, result, filled, subLength);
						filled += subLength;
					}
				} else
				{
					result[filled++] = data;
				}
				index++;
			}

			if(list != null && (j & 0x400) == 0)
				list.clear();
			// Slots left unfilled, e.g. after an empty sub-array, are padded with empty strings.
			for(index = result.length; filled < index; filled++)
				result[filled] = "";

			return result;
		} else
		{
			return null;
		}
	}

    /**
     * Blanks the item when checkHidden, run with bit 0x20 cleared and 0x10 set, returns a
     * different object, unless j has both 0x100 and 0x200. With 0x100 the raw item is returned
     * after merging the 0x3000 bits of k into its hiddenStyle; otherwise getItem builds the
     * displayed item. Other objects give null.
     */
    public Object resolveItem(Object item, IResource resource, int i, int j, int k) {
		if (item instanceof ResourceMenuItem) {
			ResourceMenuItem resourceMenuItem = (ResourceMenuItem)item;
			if ((j & 0x300) != 768 && resourceMenuItem.checkHidden(resource, j & 0xffffffdf | 0x10) != item)
				return "";
			if ((j & 0x100) != 0) {
				int l;
				if ((l = k & 0x3000) != 0) {
					resourceMenuItem.hiddenStyle |= l;
				}
				return resourceMenuItem;
			} else {
				return resourceMenuItem.getItem(resource, null, j & 0x22f, k);
			}
		}
        if(item instanceof MenuItemData)
        {
            MenuItemData menuItemData = (MenuItemData)item;
            if((j & 0x300) != 768 && menuItemData.checkHidden(resource, j & 0xffffffdf | 0x10) != item)
                return "";
            if((j & 0x100) != 0)
            {
                int l;
                if((l = k & 0x3000) != 0)
                    menuItemData.hiddenStyle |= l;
                return menuItemData;
            } else
            {
                return menuItemData.getItem(resource, null, j & 0x22f, k);
            }
        } else
        {
            return null;
        }
    }

    public Object loadMenuItemByIndex(IResource resource, int i, int k) {
		short tid = (short) i;
		Object item = null;
		// Only short ids below 0x6000, negatives included, are loaded; others give null.
		if (tid < 0x6000) {
			item = loadMenuItem(resource, tid, k);
		}
		return item;
    }

    // 按索引从菜单数据表中读取条目偏移，再构建菜单项
    public Object loadMenuItem(IResource resource, int i, int k) {
		byte menuData[] = (byte[])((MenuResource) resource).readResource(null, "/g/a1/menuData", 8, 0, -1);
		// Bit 0 of the third header byte picks 2-byte entries (shift 1) or 4-byte entries with
		// three bytes read (shift 2); entries follow a 4-byte header, so id 10 is read at 24 or
		// 44.
		int l = (menuData[2] & 1) != 0 ? 1 : 2;
		int entryOffset = (i << l) + 4;
		int dataOffset = (char)(menuData[entryOffset] & 0xff | menuData[entryOffset + 1] << 8);
		if (l > 1) {
            dataOffset |= (menuData[entryOffset + 2] & 0xff) << 16;
        }
		// A zero offset marks an id with no entry, returned as the empty string.
		if (dataOffset == 0) {
			return "";
		} else {
			ResourceMenuItem resourcemenuitem = ResourceMenuItem.fromBytes(sheet,-1, i, menuData, dataOffset, 0, rowMode, count, autoValue);
			resourcemenuitem.resource = resource;
			return resourcemenuitem;
		}
	}
}
