/*
 * Static helpers for command-bar menus. They build MenuData and MenuItemData for custom IDs,
 * change icons or actions on existing items, assign accelerators and read attributes back from
 * EMenuItem objects. The createMenu and createMenuItem overloads fill in defaults and end in one
 * full form each. That form first checks both IDs with getCustomID and returns null when either is
 * out of range. Icon and accelerator changes go to the MenuFactory looked up for
 * AppContext2.current on every call.
 */
package application.commandbars;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import app.control.MenuFactory;

public class MenuUtilities {
    
    public static void modifyMenuIcon(int barID, int cmdID, Object icon){
        // Both IDs get the same upper prefix OR-ed in, so barID 0x7F01 becomes 0xffd7f01; the SS
        // and PG variants below differ only in that prefix.
        getMAUtility().setMenuIcon(0xffd0000 | barID, 0xffd0000|cmdID, null, 0, icon);
    }
    
    public static void modifyMenuIconForSS(int barID, int cmdID, Object icon){
        getMAUtility().setMenuIcon(0xffe0000 | barID, 0xffe0000|cmdID, null, 0, icon);
    }
    
    public static void modifyMenuIconForPG(int barID, int cmdID, Object icon){
        getMAUtility().setMenuIcon(0xffb0000 | barID, 0xffb0000|cmdID, null, 0, icon);
    }
    
    public static void modifyBarIcon(int barID, int cmdID, Object icon){
        // IDs go to setIcon unchanged, unlike the prefixed menu variants above.
        getMAUtility().setIcon(barID, cmdID, null, 0, icon);
    }
    
    public static void modifyPopupMenuIcon(int barID, int cmdID, Object icon){
        // Only barID is marked, with bit 0x2000: barID 3 becomes 0x2003, while cmdID passes
        // through as given.
        getMAUtility().setIcon(0x2000 | barID, cmdID, null, 0, icon);
    }
    
    public static Object createButtonMenu(String accelerator, String text, Object[] icons){
        // Bar and command IDs of -1 always pass getCustomID, so the range check cannot return null
        // here; the icons array is passed as the single icon object.
        MenuData mData = (MenuData)createMenu(-1, -1, -1, 32776, text, (char)0, icons);
        // The accelerator text is applied afterwards, through modify index 0, and only when one is
        // given.
        if(accelerator != null)
            mData.modify(0,accelerator,(char)0);
        return mData;
    }
    
    public static void assignAccelerator(int scope, int visibilityFlag, int cmdID, int defaultKey2, int accelerator){
        int uscope = 0;
        // Scope -1 sets all three low bits (7); scopes 0 to 2 select one bit, so 2 gives 4; any
        // other scope leaves uscope at 0.
        switch(scope){
            case -1:
                uscope = (1<<0) |
                (1<<1) |
                (1<<2);
                break;
            case 0:
            case 1:
            case 2:
                uscope = 1<<scope;
                break;
        }
        getMAUtility().setAccelerator(uscope, visibilityFlag, cmdID, 0, defaultKey2, accelerator, null);
    }
    
    public static void modifyIcon(Object menuItem, Object icon){
        // Objects that are not MenuItemData are ignored silently; index 0 replaces the icon here,
        // and index 1 in modifyAction replaces the action.
        if(menuItem instanceof MenuItemData)
            ((MenuItemData)menuItem).modify(0, icon, (char)0);
    }
    
    public static void modifyAction(Object menuItem, Object action){
        if(menuItem instanceof MenuItemData)
            ((MenuItemData)menuItem).modify(1, action, (char)0);
    }
    
    public static Object createMenu(int id, int barID, int cmdID, int additionalStyle,
    String text, char accelerator, Object icon){
        if(!getCustomID(barID, cmdID)) return null;
        // Each ternary yields barID and cmdID as given, so MenuData.create receives the caller's
        // IDs.
        MenuData mData = MenuData.create(barID==-1?-1:barID,
        cmdID==-1||cmdID==0x7fff||additionalStyle==12?cmdID:cmdID, additionalStyle, text, accelerator, 0, icon);
        mData.setID(id);
        return mData;
    }
    
    public static Object createMenu(int id, int barID, int cmdID, int additionalStyle,
    String text, Object icon){
        return createMenu(id,barID,cmdID,additionalStyle,text, (char)0, icon);
    }
    
    public static Object createMenu(int id, int barID, int cmdID, int additionalStyle,
    String text){
        return createMenu(id,barID,cmdID,additionalStyle,text, (char)0, null);
    }
    
    public static Object createMenu(int id, int additionalStyle,
    String text, char accelerator, Object icon){
        // Forms without bar and command IDs pass -1 for both, which the range check accepts.
        return createMenu(id,-1,-1,additionalStyle,text, accelerator, icon);
    }
    
    public static Object createMenu(int id, int additionalStyle,
    String text, Object icon){
        return createMenu(id,additionalStyle,text, (char)0, icon);
    }
    
    /**
     * create a menu item; returns null if the bar or command ID is outside
     * the custom range.
     */
    public static Object createMenuItem(int id, int barID, int cmdID, int style,
    String text, int additionalStyle, char accelerator){
        if(!getCustomID(barID, cmdID)) return null;
        MenuItemData itemData = MenuItemData.create(barID==-1?-1:barID,
        cmdID==-1?-1:cmdID, style, text,
        (char)((additionalStyle<<8)+accelerator), 0);
        itemData.setID(id);
        return itemData;
    }
    
    /**
     * create a menu item.
     * This is an alias method.
     */
    public static Object createMenuItem(int id, int barID, int cmdID, int style,
    String text, int additionalStyle){
        return createMenuItem(id,barID,cmdID,style,text, additionalStyle, (char)0);
    }
    
    public static Object createMenuItem(String defaultAction, char accelerator){
        return createMenuItem(-1, -1, -1, 0, defaultAction, 0, accelerator);
    }
    
    public static Object createMenuItem(String defaultAction){
        return createMenuItem(-1, -1, -1, 0, defaultAction, 0, (char)0);
    }
    
    public static Object createMenuItem(int id, int barID, int cmdID, int style,
    String text, char accelerator){
        return createMenuItem(id,barID,cmdID,style,text,0,accelerator);
    }
    
    /**
     * create a menu item.
     * This is an alias method.
     */
    public static Object createMenuItem(int id, int barID, int cmdID, int style,
    String text){
        return createMenuItem(id,barID,cmdID,style,text,0,(char)0);
    }
    
    /**
     * get a menu attribute from the EMenuItem object.
     */
    public static Object getMenuAttribute(Object menuItem, int attribute){
        // Any argument that is not an EMenuItem yields null.
        if(menuItem instanceof EMenuItem){
            return ((EMenuItem)menuItem).getProperty(attribute);
        }
        return null;
    }
    
    public static Object getMenuOrder(Object menuItem){
        int order = 0;
        if(menuItem instanceof EMenuItem){
            order = ((EMenuItem)menuItem).order;
            // Orders in 0x7F00..0x7FFE become relative, so 0x7F05 returns 5; 0x7FFF and all other
            // values return as stored, and a non-EMenuItem returns 0 rather than null.
            if(order >= 0x7F00 && order < 0x7FFF) order -= 0x7F00;
        }
        return order;
    }
    
    /**
     * get the menu data ID of a menu item.
     */
    public static Object getMenuID(Object menuItem){
        if(menuItem instanceof EMenuItem){
            // Reads the id of the item's menuData, boxed; arguments that are not an EMenuItem
            // yield null.
            return new Integer(((EMenuItem)menuItem).menuData.id);
        }
        return null;
    }
    
    // Both IDs must be -1 or in the custom range 0x7F00..0x7FFE; cmdID may also be 0x7FFF.
    private static boolean getCustomID(int barID, int cmdID){
        // For example barID -1 with cmdID 0x7FFF passes, while barID 0x7FFF fails because bar IDs
        // stop at 0x7FFE.
        if((barID == -1 || (barID <= 0x7FFE && barID >= 0x7F00)) &&
        (cmdID == -1 || (cmdID <= 0x7FFE && cmdID >= 0x7F00) || cmdID==0x7fff))
            return true;
        return false;
    }
    
    private static MenuFactory getMAUtility(){
        return MenuFactory.getInstance(AppContext2.current);
    }
    
}
