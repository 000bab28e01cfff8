/*
 * Serves the user-customizable toolbar items of a menu owner by building ButtonItem entries over
 * the host's ToolBarManager and menu resource. Names are resolved to command codes through
 * CustomBarActionListener's name tables, then through the toolbar manager's lookups and menu data.
 * Listing, counting and indexed access all walk the same sources in one fixed order. Items made
 * for type 5 are kept in a local list and label map, where deleted ones stay in place to be
 * revived and are skipped when listed. The owner must also be an AppContext2, whose toolBars and
 * menuResource the methods use.
 */
package app.control;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.data.MenuData;
import emo.system.AppContext2;
import emo.system.ToolBarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;

import app.api.frame.AppFrame;
import app.ui.commandbar.CommandBarControlInfo;
import app.ui.command.Entry;
import app.api.frame.ItemManager;
import app.api.frame.Menu;

/**
 * 本类负责处理用户自定义工具栏中的项目,实现<code>ItemManager</code>接口中定义的方法。
 */
public class MenuBarController implements ItemManager {
    
    protected AppContext2 host;
    
    /**
     * Obtained per host from FileBrowser.forContext and passed to every ButtonItem built here.
     */
    protected FileBrowser menuHelper;

    private Menu owner;
    
    /**
     * Items made by createItemEntry for type 5, in creation order; deleted ones stay here so a
     * later label can reuse the slot, and a new code is one above the last entry's code.
     */
    private ArrayList items = new ArrayList(0);
    /**
     * Label to item for the type 5 items; a deleted slot that is revived under a new label is not
     * added here.
     */
    private HashMap itemMap = new HashMap(0);

    /** Whether the menus show only the commands used lately. */
    private boolean adaptiveMenus;
    
    public MenuBarController(Menu owner) {
        this.owner = owner;
        // The owner must also implement AppContext2, or this cast throws ClassCastException.
        host = (AppContext2)owner;
        menuHelper = FileBrowser.forContext(host);
    }

    /**
     * 返回宿主对象。
     */
    public Menu getOwner() {
        return owner;
    }
    
    @Override
    public Entry createKeyItem(int flag, char ch, String label) {
        int code = menuHelper.createKeyCode(flag, label, ch);
        Entry item = new ButtonItem(owner, menuHelper, code, ch, label);
        item.setStyle(0);
        return item;
    }
    
    @Override
    public Entry createItemByName(String name) {
        int code = host.toolBars.getItemCode(name, 1);
        return new ButtonItem(owner, menuHelper, code, name, 1);
    }

    @Override
    public void removeItem(Entry item) {
        // ButtonItem entries delete themselves; only other entries are removed from the toolbar
        // manager by code.
        if (item instanceof ButtonItem) {
            ((ButtonItem)item).delete();
            return;
        }
        int code = item.getCode();
        // For type 0, the host's app bit is cleared from a twelve-bit mask placed in the code's
        // high half; e.g. appIndex 2 gives 1 << 2 = 4, 4 ^ 0xfff = 0xffb, so code | 0xffb0000 is
        // removed.
        if (item.getType() == 0) {
            int shift = host.appIndex;
            int styleFlag = 1 << shift;
            styleFlag ^= 0xfff;
            code |= (styleFlag << 16); 
        }
        host.toolBars.removeCode(code);
    }
    
    @Override
    public void removeItemById(int code) {
        host.toolBars.removeCode(code);
    }
    
    @Override
    public Entry createItemWithId(int flag, int code) {
        return new ButtonItem(owner, menuHelper, code, flag);
    }
        
    @Override
    public Entry[] findItems(int index, String str) {
    	int[] re = resolveId(str);
    	// No match in any lookup gives null rather than an empty array; a match gives one item
    	// that carries index, not the tag from resolveId.
    	if (re[0] == -1)
    		return null;
        ButtonItem[] items = new ButtonItem[1];
        items[0] = new ButtonItem(owner, menuHelper, re[0], str, index);
        return items;
    }
    
    @Override
    public int getItemCount() {
    	// Counts built-in and custom items alike, since getAllItems lists with custom set;
    	// countItems counts only the custom sources.
    	return getAllItems().length;
    }
    
    @Override
    public int[] getCustomIds(){
    	int[] ids = host.toolBars.customItems.ids;
    	int len = ids != null ? ids.length : 0;
    	int count = 0;
    	int[] rc = null;
    	// The result is sized from the first positive id to the end and trimmed afterwards; e.g.
    	// ids {0, 5, -1, 7} allocate 3 slots at i = 1, fill {5, 7} and copy to length 2. Null or
    	// all non-positive ids give an empty array.
    	for (int i=0; i<len; i++) {
    		int id = ids[i];
    		if (id > 0) {
    			if (rc == null)
    				rc = new int[len - i];
    			rc[count++] = id;
    		}
    	}
    	if (rc == null)
    		rc = new int[0];
    	else if (count != rc.length) {
			int[] temp = rc;
			rc = new int[count];
			System.arraycopy(temp, 0, rc, 0, count);
		}
    	return rc;
    }
    
    @Override
    public Entry findItem(String str) {
    	int[] re = resolveId(str);
    	// The tag from resolveId is passed as the item's last argument.
    	if (re[0] >= 0)
            return new ButtonItem(owner, menuHelper, re[0], str, re[1]);
        return null;
    }
    
    @Override
    public Entry createSpecialItem(int type) {
        // Special items use the same 8192 offset that resolveId adds to SPECIAL_IDS.
        return new ButtonItem(owner, menuHelper,
                8192+type, 1, 5, false);
    }
    
    @Override
    public boolean isLocked() {
    	return host.toolBars.isLocked();
    }
    
    @Override
    public void setLocked(boolean locked) {
    	host.toolBars.setLocked(locked);
    }
    
    @Override
    public void applyItem(int code, int index, Object itemData) {
    	// Code 32 arrives with a MenuItem, whose item data rather than the wrapper is stored as
    	// the override.
    	if (code == 32)
    		itemData = ((MenuItem)itemData).getItemData();
        host.menuResource.putOverride(code, index, itemData);
    }
    
    private int lookupId(String label) {
    	return host.toolBars.findCode(null, null, label, 7);
    }
    
    /**
     * Returns {code, tag}, both -1 when nothing matches. Lookups run in order and stop at the
     * first hit: NAMES (tag 0), TIP_NAMES only at host level 3 or below (tag 1), SPECIAL_NAMES
     * plus 8192 (tag 1), findCode mode 2 (tag 1), menu data entries from 0x6000 up by processed
     * label (tag 0), then findCode mode 4 (tag 1). Name matches ignore case.
     */
    private int[] resolveId(String str) {
        int code = -1;
        int tag = -1;
        boolean has = false;
        int i = 0, j = 0;
        for (; i<CustomBarActionListener.NAMES.length; i++) {
            for (j=0; j<CustomBarActionListener.NAMES[i].length; j++) {
                if (CustomBarActionListener.NAMES[i][j].equalsIgnoreCase(str)) {
                    code = CustomBarActionListener.IDS[i];
                    tag = 0;
                    has = true;
                    break;
                }
            }
            // The has flag carries the inner break out of the outer loop.
            if (has)
                break;
        }
        if (code < 0 && host.getLevel() <= 3) {
            for (i = 0; i<CustomBarActionListener.TIP_NAMES.length; i++) {
                for (j=0; j<CustomBarActionListener.TIP_NAMES[i].length; j++) {
                    if (CustomBarActionListener.TIP_NAMES[i][j].equalsIgnoreCase(str)) {
                        code = CustomBarActionListener.TIP_IDS[i];
                        tag = 1;
                        has = true;
                        break;
                    }
                }
                if (has)
                    break;
            }
        }
        if (code < 0) {
            for (i=0; i<CustomBarActionListener.SPECIAL_NAMES.length; i++) {
                for (j=0; j<CustomBarActionListener.SPECIAL_NAMES[i].length; j++) {
                    if (CustomBarActionListener.SPECIAL_NAMES[i][j].equalsIgnoreCase(str)) {
                        code = CustomBarActionListener.SPECIAL_IDS[i] + 8192;
                        tag = 1;
                        has = true;
                        break;
                    }
                }
                if (has)
                    break;
            }
        }
        ToolBarManager tooler = host.toolBars;
        if (code < 0) {
        	code = tooler.findCode(null, str, str, 2);
        	if (code >= 0) {
        		tag = 1;
        	}
        }
        if (code < 0) {
        	Object data = tooler.getMenuData(0, -1, 1);
        	if (data instanceof Object[]) {
        		Object[] menus = (Object[])data;
        		for (Object menu : menus) {
        			if (menu instanceof MenuData) {
        				MenuData menuData = (MenuData)menu;
        				short id = (short) menuData.id;
        				// The id is narrowed to short first, so only ids whose low 16 bits read as
        				// signed fall from 0x6000 to 0x7fff pass, and code takes that narrowed
        				// value.
        				if (id >= 0x6000) {
        					String label = (String) menuData.getObject(' ');
        					if (label != null)
        						label = EBeanUtilities.processText(label, 7);
        					if (label != null && str.equalsIgnoreCase(label)) {
        						code = id;
        						tag = 0;
        						has = true;
        						break;
        					}
        				}
        			}
        		}
        	}
        }
        if (code < 0) {
        	code = tooler.findCode(null, null, str, 4);
        	if (code >= 0) {
        		tag = 1;
        	}
        }
        return new int[]{code, tag};
    }
    
    public Entry[] getAllItems() {
        return listItems(true);
    }
    
    @Override
    public Entry[] listItems(boolean custom) {
        // Order is TIP_IDS, then IDS, then, when custom is set, menu data entries from 0x6000 up,
        // positive custom ids with their names, and undeleted local items; getItemAt and
        // findItemById rely on this order.
        Vector items = new Vector();
        for (int i=0; i<CustomBarActionListener.TIP_IDS.length; i++) {
            items.add(new ButtonItem(owner, menuHelper,
                    CustomBarActionListener.TIP_IDS[i], 1));
        }
        for (int i=0; i<CustomBarActionListener.IDS.length; i++) {
            items.add(new ButtonItem(owner, menuHelper,
                    CustomBarActionListener.IDS[i], 0));
        }
        if (custom) {
        	ToolBarManager tooler = host.toolBars;
        	Object data = tooler.getMenuData(0, -1, 1);
        	if (data instanceof Object[]) {
        		Object[] menus = (Object[])data;
        		for (Object menu : menus) {
        			if (menu instanceof MenuData) {
        				short id = (short) ((MenuData)menu).id;
        				if (id >= 0x6000)
        					items.add(new ButtonItem(owner, menuHelper, id, 0));
        			}
        		}
        	}
	        int[] ids = tooler.customItems.ids;
	    	String[] names = tooler.customItems.names;
	    	int len = ids != null ? ids.length : 0;
	    	for (int i=0; i<len; i++) {
	    		int id = ids[i];
	    		if (id > 0) {
	    			items.add(new ButtonItem(owner, menuHelper, id, names[i], 1));
	    		}
	    	}
	    	if (this.items.size() > 0) {
				int size = this.items.size();
				for (int i=0; i<size; i++) {
					ButtonItem item = (ButtonItem)this.items.get(i);
					if (!item.isDeleted()) {
						items.add(item);
					}
				}
			}
        }
        ButtonItem[] array = new ButtonItem[items.size()];
        items.toArray(array);
        return array;
    }
    
    /**
     * Counts the custom sources listItems adds, in the same way, except that menu data ids are
     * compared without narrowing to short.
     */
    public int countItems() {
    	ToolBarManager tooler = host.toolBars;
    	int count = 0;
    	Object data = tooler.getMenuData(0, -1, 1);
    	if (data instanceof Object[]) {
    		Object[] menus = (Object[])data;
    		for (Object menu : menus) {
    			if (menu instanceof MenuData) {
        			if (((MenuData)menu).id >= 0x6000)
        				count++;
    			}
    		}
    	}
    	int[] ids = tooler.customItems.ids;
    	int len = ids != null ? ids.length : 0;
    	for (int i=0; i<len; i++) {
    		if (ids[i] > 0)
    			count++;
    	}
    	if (this.items.size() > 0) {
			int size = this.items.size();
			for (int i=0; i<size; i++) {
				ButtonItem item = (ButtonItem)this.items.get(i);
				if (!item.isDeleted()) {
					count++;
				}
			}
		}
        return count;
    }
    
    /**
     * Names follow countItems' sources in the same order; a menu entry without a label adds null.
     */
    public String[] getItemNames() {
    	Vector items = new Vector();
        ToolBarManager tooler = host.toolBars;
        Object data = tooler.getMenuData(0, -1, 1);
        if (data instanceof Object[]) {
    		Object[] menus = (Object[])data;
    		for (Object menu : menus) {
    			if (menu instanceof MenuData) {
    				MenuData menuData = (MenuData)menu;
        			if (menuData.id >= 0x6000) {
            			String str = (String) menuData.getObject(' ');
            			if (str != null)
            				str = EBeanUtilities.processText(str, 7);
            			items.add(str);
        			}
    			}
    		}
    	}
        int[] ids = tooler.customItems.ids;
    	String[] names = tooler.customItems.names;
    	int len = ids != null ? ids.length : 0;
    	for (int i=0; i<len; i++) {
    		if (ids[i] > 0) {
    			items.add(names[i]);
    		}
    	}
    	if (this.items.size() > 0) {
			int size = this.items.size();
			for (int i=0; i<size; i++) {
				ButtonItem item = (ButtonItem)this.items.get(i);
				if (!item.isDeleted()) {
					items.add(item.getLabel());
				}
			}
		}
        String[] array = new String[items.size()];
        items.toArray(array);
        return array;
    }
    
    public boolean hasItem(String label) {
    	// Only positive custom ids are searched, by name and ignoring case; built-in names and
    	// local items do not count.
    	if (label == null || "".equals(label))
    		return false;
    	boolean has = false;
        ToolBarManager tooler = host.toolBars;
        int[] ids = tooler.customItems.ids;
    	String[] names = tooler.customItems.names;
    	int len = ids != null ? ids.length : 0;
    	for (int i=0; i<len; i++) {
    		if (ids[i] > 0 && label.equalsIgnoreCase(names[i])) {
    			has = true;
    			break;
    		}
    	}
        return has;
    }

    @Override
    public Entry createItemEntry(String label, int type) {
        int code = -1;
        ButtonItem item = null;
        // Type 5 attaches a fresh EButtonMenu on each call; other types build a plain item from
        // the toolbar code for the label.
        if (type == 5) {
            EButtonMenu menu = new EButtonMenu();
            menu.exFlag = 2;
            // The first local item takes getItemCount() as its code, so it follows every listed
            // item; e.g. with 40 listed the first gets 40 and a later new label 41.
            if (this.itemMap.size() <= 0) {
            	int index = getItemCount();
            	item = new ButtonItem(owner, menuHelper, index, label, 1, type, true, menu);
            	this.itemMap.put(label, item);
            	this.items.add(item);
            } else {
	            if (!this.itemMap.containsKey(label)) {
	            	int size = this.items.size();
	            	boolean has = false;
	    			// A new label revives the first deleted slot in place by renaming it and
	    			// giving it the new menu.
	    			for (int i=0; i<size; i++) {
	    				ButtonItem it = (ButtonItem)this.items.get(i);
	    				if (!it.isDeleted()) {
	    					continue;
	    				}
	    				it.setName(label);
	    				it.setDeleted(false);
	    				it.setMenu(menu);
	    				has = true;
	    				break;
	    			}
	    			if (!has) {
	    				// items cannot be empty here: every itemMap entry was also added to items
	    				// and nothing removes from items.
	    				int index = ((ButtonItem)items.get(size-1)).getCode()+1;
	    				item = new ButtonItem(owner, menuHelper, index, label, 1, type, true, menu);
	                	this.itemMap.put(label, item);
	                	this.items.add(item);
	    			}
	            } else {
	            	// A known label keeps its item and only swaps in the new menu.
	            	item = (ButtonItem)this.itemMap.get(label);
	            	item.setMenu(menu);
	            }
            }
        } else {
        	code = host.toolBars.getItemCode(label, 1);
        	item = new ButtonItem(owner, menuHelper, code, label, 1);
        }
        return item;
    }

    @Override
    public CommandBarControlInfo getParent() {
        return null;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public Entry getItemAt(int index) {
        // Indexes into listItems(true) order; negative or too large indexes give null.
        if (index < 0) return null;
        Entry[] all = getAllItems();
        if (index >= all.length)  return null;
        return all[index];
    }
    
    @Override
    public boolean isAdaptiveMenus() {
        return adaptiveMenus;
    }

    @Override
    public void setAdaptiveMenus(boolean adaptive) {
        adaptiveMenus = adaptive;
    }

    /** The item of the code among all items, or null when none has it. */
    @Override
    public Entry findItemById(int code) {
        Entry[] all = getAllItems();
        // The full list is rebuilt on each call and the first match in listing order wins.
        for (int i = 0; i < all.length; i++) {
            if (all[i].getCode() == code) {
                return all[i];
            }
        }
        return null;
    }

    @Override
    public void setVisibleFlag(boolean b) {
        
    }
    
    /**
     * 切换工具栏,菜单的显示或隐藏状态。 
     */
    @Override
    public void toggleBars() {
    	// Outside frame mode each of bar panels 0 to 3 toggles on its own; in frame mode the frame
    	// flips all toolbars at once. Both paths then notify the main control with -10.
    	if(!host.frameMode){
    		for(int i=0; i<=3; i++){
    			toggleBar(host.barPanels.getPanel(i),i);
    		}
    	}else{
    		AppFrame appFrame = host.getApp();
    		appFrame.setToolBarsVisible(!appFrame.isToolBarsVisible());
    	}
        host.mainControl.notifyChange(-10,false);
    }
    
    private void toggleBar(JPanel bar,int Index){
    	// A missing panel is skipped. The toolbar dock is detached when the panel hides and
    	// reattached when it shows.
    	if(bar==null){
    		return;
    	}
    	ToolBarManager manager = host.toolBars;
    	boolean flag = bar.isVisible();
    	bar.setVisible(!flag);
    	if(flag){
    		bar.remove(manager.getBarDock(Index));
    	}else{
    		bar.add(manager.getBarDock(Index));
    	}
    }

}
