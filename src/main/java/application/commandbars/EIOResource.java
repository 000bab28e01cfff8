package application.commandbars;

import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuItemData;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * The resource center for Command Bars. Derive a subclass and implement the
 * create methods to supply icons, actions, menus and attributes for command IDs.
 */

/*

本类主要提供动态创建菜单的接口。

*/

public abstract class EIOResource implements IResource {
    
    /**
     * Actions stay cached for the lifetime of this resource, since entries are never removed.
     */
    private Hashtable hashActions = new Hashtable();
    
    /**
     *获得该菜单项的显示图标
     */
    @Override
    public final Icon getIcon(int cmdID) {
        // Icons are not cached, so createIcon runs on every call.
        return createIcon(cmdID);
    }
    
    /**
     * Get the Action object for a command ID. Created actions are cached by
     * command ID.
     */
    @Override
    public final Action getAction(int cmdID) {
        Integer hashKey = new Integer(cmdID);
        Action action = (Action) hashActions.get(hashKey);
        if (action == null) {
            // Hashtable rejects null values, so createAction must not return null, or put throws
            // NullPointerException.
            hashActions.put(hashKey, action = createAction(cmdID));
        }
        return action;
    }
    
    /**
     * Not Used.
     */
    @Override
    public final Object getAccelerator(int cmdID, int index) {
        return null;
    }
    
    /**
     * Not Used.
     */
    @Override
    public final boolean getSelected(int cmdID, int type, int barType) {
        return false;
    }
    
    /**
     * 获得菜单数据，由createMenu提供
     */
    @Override
    public final Object getMenuData(int cmdID, int isRibbonBar) {
        // Menu data is not cached, so createMenu runs on every request.
        return createMenu(cmdID);
    }
    
    /**
     * Not Used.
     */
    @Override
    public final void process(EMenu mMenu, Object owner, int barType) {
    }
    
    /**
     * Not Used.
     */
    public final Object getComponents(int cmdID, int barType) {
        return null;
    }
    
    /**
     * Not Used.
     */
    @Override
    public final Component getCustomItem(int cmdID, Object pMenuData, String text, Icon image, Action action, int isRibbonBar) {
        return null;
    }
    
    /**
     * Not Used.
     */
    @Override
    public final void setProperty(EMenuItem item, int index, int value, int type, int barType) {
    }
    
    /**
     * 获得菜单项的状态
     */
    @Override
    public final Object getProperty(MenuItemData menuData, int index, int cmdID, int barID, int barType) {
        // menuData is ignored. barID reaches getAttribute as group, and barType as bar.
        return getAttribute(index, cmdID, barID, barType);
    }
    
    /**
     * Always returns 0.
     */
    @Override
    public final int getFlag() {
        return 0;
    }
    
    /**
     * Not Used.
     */
    @Override
    public final Object getInfo(int cmdID, Object pMenuData, int barType) {
        return null;
    }
    
    /**
     * Return other informations required by an application.
     */
    @Override
    public Object getAppInfo(int p1, Object p2, int p3, int p4, int p5, Object p6) {
        // Unlike the final methods, this one may be overridden. The default is null.
        return null;
    }
    
    /**
     * 动态获得菜单项图标
     * Implemented by subclasses only. Will be called by getIcon method.
     */
    public abstract Icon createIcon(int cmdID);
    
    /**
     * 动态获得菜单项的Action对象
     * Implemented by subclasses only. Will be called by getAction method
     */
    public abstract Action createAction(int cmdID);
    
    /**
     * 动态获取菜单数据
     * Implemented by subclasses only. Will be called by getMenuData method
     */
    public abstract Object createMenu(int cmdID);
    
    /**
     * Returns an attribute of a menu item.
     * Implemented by subclasses only. Will be called by getProperty method.
     */
    public abstract Object getAttribute(int index, int cmdID, int group, int bar);
    
}
