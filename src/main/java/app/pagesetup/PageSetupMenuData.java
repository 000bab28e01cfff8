/*
 * Turns a menu element list into Swing menu components and gives every menu item it creates a
 * fixed preferred size. In getCompElements, an Integer element list is resolved to another
 * MenuData in the resource and delegated to. A non-negative flags value builds one EMenuItem per
 * text or icon entry and resolves other entries through the resource. A negative flags value fills
 * a temporary EMenu through actionPerformed and returns its contents. setSize must be called
 * before items are built, because the size field is read for each EMenuItem.
 */
package app.pagesetup;

import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.MenuData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class PageSetupMenuData extends MenuData {

	private Object extra;
	private Dimension size;
	
	public PageSetupMenuData(Object elements) {
		super(elements);
	}

	/**
	 * The roles value always gets bit 0x0008 added before set is called.
	 */
	public static PageSetupMenuData create(int id, int flags, int roles, String text, int mnemonic,
			int c, Object elements) {
		PageSetupMenuData data = new PageSetupMenuData(elements);
		data.set(id, flags, roles | 0x0008, text, mnemonic, c);
		return data;
	}
	
	@Override
    public Object getCompElements(int flags) {
        Object items = getElements();
        if (items != null) {
            if (items instanceof Integer) {
                // The plugin index fills the high 16 bits and the element's low 16 bits the rest;
                // e.g. plugin 2 with element 5 gives (2 << 16) | 5 = 131077.
                int componentId = ((getPluginIndex() << 16) | (char)((Integer)items).intValue());
                Object compData = this.resource.getMenuData(componentId, 0);
                // Delegation is skipped when the lookup returns this object, since calling itself
                // again would repeat the same lookup without end.
                if (compData instanceof MenuData && compData != this) {
                    return ((MenuData)compData).getCompElements(flags);
                }
            }
            // Without bit 0x8000, a zero or negative flags request gets the element list
            // unchanged.
            if (flags <= 0 && (this.flag & 0x8000) == 0) {
                return items;
            }
        }
        if (flags >= 0) {
        	if ((this.flag & 0x8000) != 0 && (items instanceof short[] || items instanceof int[] || items instanceof Object[])) {
                // With bit 0x8000, array elements are expanded through AbstractBarManager, or
                // dropped to null when getElement(-1) is 2 or less.
                items = getElement(-1) <= 2 ? null : AbstractBarManager.expandArray(items, 0, -2);
            }
        	if(flags==0) {
        		return items;
        	}
        	// An empty list, or the Integer -1, falls back to recent compose data and then to
        	// property 6.
        	if (items == null ||(items instanceof Integer && ((Integer)items).intValue()== -1)) {
        		Object data = processRecentCompose(flags&~0x4000|0x0100, 0);
        		items = (data != null) ? data : getProperty(6);
        	}
        	int rFlags = flags;
        	// The resource's flag is carried in the upper 16 bits of rFlags.
        	if(this.resource!=null) rFlags|= (this.resource.getFlag()<<16);
        	Object[] components = null;
        	if (items instanceof Object[]) {
        		components = (Object[])items;
        	} else {
        		components = getComponents(items, this.resource, getPluginIndex(), rFlags&~0x4000|0x0100);
        	}
        	int length = (components != null) ? components.length : 0;
        	// When components is the element array itself, a new array receives the built items so
        	// the element list is not overwritten.
        	Object[] cms = (length!=0&&items==components) ? new Object[length]:components;
        	Action action = null;
        	int vert = 1;
            int tProperty = (this.flag&0x10)==0?0:getValue((char) 4);
            // Value 0 packs two digits: tens is the selection property and units the orientation;
            // e.g. 21 gives property 2 and orientation 1.
            int orient = getValue((char) 0);
            int property = orient/10;
            orient %= 10;
            int subFlags = (rFlags&~3)| 0x4000;
            if(orient==1) subFlags|=3;
            for(int i=0;i<length;i++) {
            	Object component = components[i];
            	Object text = null;
            	Object icon = null;
            	if(component instanceof String) {
            		if(((String)component).length()>0 && ((String)component).charAt(0)>=4) text=component;
            	} else if(component instanceof Object[]) {
            		Object[] o = (Object[])component;
            		// Object pairs are icon then text, as PageSetupMenu supplies them; a string
            		// counts as text only when its first character code is 4 or above.
            		icon = o[0];
            		text = o[1];
            	}
            	if(text instanceof String || text==null && icon instanceof Icon) {
            		int mask = 0x40000000;
        			int rflags = 0;
        			if(tProperty==6||orient==1) {
            			if(text==null || ((String)text).length()==0) mask|=0x0080;
            		} else if(orient==2) {
            			mask=0x440001C8;
            			rflags|=0x20008000;
            		} else {
            			mask=0x44000088;
            			rflags=0x00008000;
            		}
            		if(action==null) action = getAction();
        			if((action instanceof EAction)) {
        				// Bit 0x20 makes the item show selection state, and is set only for
        				// EAction actions with property 1 to 3.
        				if(property>=1&&property<=3) rflags|=0x00000020;
        			}
        			EMenuItem cm = new EMenuItem((String)text,icon,rflags,mask);
        			cm.order = this.menuOrder + i;
    				cm.setAction(action);
    				if((rflags&0x00000020)!=0) {
    					int selectedIndex = ((EAction)action).getSelectedIndex();
        				// Property 2 marks every item when selectedIndex is above 0, property 3
        				// marks the item whose order equals it, and property 1 reads selectedIndex
        				// as a bit mask; e.g. 5 marks orders 0 and 2.
        				if(property==2)cm.setProperty(2,selectedIndex>0); else
        				if(property==3) cm.setProperty(2,selectedIndex == cm.order); else
        					cm.setProperty(2,(selectedIndex&(1<<cm.order))!=0); 
    				}
    				component = cm;
            	} else if(component!=null){
            		// Other entries are resolved through the resource with subFlags, which always
            		// carries 0x4000 and gets the low two bits for orientation 1.
            		component = getComponent(component, this.resource, getPluginIndex(), subFlags, 0);
            	}
        		if(vert>0) {
        			// Every EMenuItem, whether built here or resolved, gets the size given to
        			// setSize.
        			if(component instanceof EMenuItem) ((EMenuItem)component).setPreferredSize(size.width, size.height);
        		}
        		cms[i]=component;
            }
        	return cms;
        }
        // flags < 0: build the popup menu once and return its components
        EMenu menu = new EMenu();
        this.actionPerformed(new ActionEvent(menu, 1, null));
        Container popupMenu = menu.getPopupMenu();
        Container comp = popupMenu;
        Component[] components = comp.getComponents();
        boolean isItem=true;
        // A popup holding a single container that has children is unwrapped, so those children are
        // the ones inspected.
        if(components.length==1 && components[0] instanceof Container) {
        	comp = (Container)components[0];
        	Component[] ls = comp.getComponents();
        	if(ls.length>0) components = ls; else comp = popupMenu;
        }
        for(int i=0,length = components.length;i<length&&isItem;i++) {
        	Component comp2 = components[i];
        	// The result counts as plain items only if every component is an EMenuItem with flag
        	// bit 0x4000.
        	if(!(comp2 instanceof EMenuItem&&(((EMenuItem)comp2).flag&0x4000)!=0)) isItem = false;
        }
        Object result = null;
        if (isItem) {
        	// Plain items are returned as a pair: the container's preferred size, then the
        	// component array.
        	Object[] hArray = new Object[2];
        	hArray[0] = (Object) comp.getPreferredSize();
        	hArray[1] = components;
        	result = hArray;
        } else {
        	if (!(comp instanceof EPanel)) {
        		// Otherwise the container is laid out at its preferred size, and its children are
        		// moved into a new EPanel of that size, which is returned as the single component.
        		Dimension prefDim = comp.getPreferredSize();
        		comp.setSize(prefDim.width, prefDim.height);
        		comp.doLayout();
        		comp = new EPanel();
        		comp.setPreferredSize(prefDim);
        		for (int i=0, length=components.length; i<length; ++i){
        			comp.add(components[i]);
        		}
        	}
        	result = new Component[]{comp};
        }
        // The temporary popup is emptied and the menu recycled only after the result has been
        // collected.
        popupMenu.removeAll();
        menu.recycle();
        return result;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}
}
