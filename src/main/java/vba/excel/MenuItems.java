/*
 * Exposes the controls of one command bar level as a collection of menu items, backed by the
 * CommandBarControls passed in. Each public method forwards to its Impl counterpart through
 * invoke, and the Impl method logs the call and works on the shared controls field. Controls that
 * are buttons come back as MenuItem objects; popups come back as nested Menu objects that wrap the
 * popup's own controls. Every nested Menu is handed the same CommandBar this object holds.
 */
package vba.excel;

import vba.office.CommandBar;
import vba.office.CommandBarButton;
import vba.office.CommandBarControl;
import vba.office.CommandBarControls;
import vba.office.CommandBarPopup;
import vba.office.OfficeBaseImpl;

public class MenuItems extends OfficeBaseImpl {

    private static final short clsid = 2119;

    /**
     * Command bar passed unchanged to every nested Menu built by itemImpl and addMenuImpl.
     */
    private CommandBar menu;

    /**
     * Collection that count, lookup and both add operations read and change.
     */
    private CommandBarControls controls;

    public MenuItems(Object application, Object parent, CommandBar commandbar, CommandBarControls commandbarcontrols) {
        super(application, parent);
        menu = commandbar;
        controls = commandbarcontrols;
    }

    /**
     * The string and Class array given to invoke name the Impl method and its exact parameter
     * types, so they must change together with that method's signature.
     */
    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("MenuItems::getCount");
        return controls.getCount();
    }

    public Object item(Object index) {
        return invoke(this, "itemImpl", new Class<?>[] { Object.class }, new Object[] { index });
    }

    /**
     * Looks the control up in controls and wraps it according to its runtime type. A missing
     * control and any control that is neither a button nor a popup both give null.
     */
    public Object itemImpl(Object index) {
        writeLog("MenuItems::item(" + index + ")");
        CommandBarControl mLevelData = controls.getItem(index);
        OfficeBaseImpl result = null;
        if (mLevelData == null) {
            return null;
        }
        if (mLevelData instanceof CommandBarButton) {
            result = new MenuItem(getApplication(), this, mLevelData);
        } else if (mLevelData instanceof CommandBarPopup) {
            // A popup becomes a submenu over its own child controls, so items added to the
            // returned Menu go inside the popup rather than beside it.
            result = new Menu(getApplication(), this, menu, mLevelData.getControls());
        }
        return result;
    }

    public MenuItem add(String caption, String onAction, Object shortcutKey, Object before, Object restore, Object statusBar, Object helpFile, Object helpContextId) {
        return (MenuItem) invoke(this, "addImpl", new Class<?>[] { String.class, String.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { caption, onAction, shortcutKey, before,
                        restore, statusBar, helpFile, helpContextId });
    }

    /**
     * Only caption, onAction and before reach the new control; shortcutKey, restore, statusBar,
     * helpFile and helpContextId are only written to the log.
     */
    public MenuItem addImpl(String caption, String onAction, Object shortcutKey, Object before, Object restore, Object statusBar, Object helpFile, Object helpContextId) {
        writeLog("MenuItems::add(" + caption + "," + onAction + "," + shortcutKey + "," + before + "," + restore + "," + statusBar + "," + helpFile + "," + helpContextId + ")");
        MenuItem menuItem = null;
        // a separator caption creates no item
        if ("-".equalsIgnoreCase(caption)) {
            return null;
        }
        // A null result from add2 leaves menuItem null, so the caller gets null rather than an
        // exception.
        CommandBarControl mLevelData = controls.add2(1, -1, null, before, null, 2, caption, onAction);
        if (mLevelData != null) {
            menuItem = new MenuItem(getApplication(), this, mLevelData);
        }
        return menuItem;
    }

    public Menu addMenu(String caption, Object before, Object restore) {
        return (Menu) invoke(this, "addMenuImpl", new Class<?>[] { String.class, Object.class, Object.class }, new Object[] { caption, before, restore });
    }

    /**
     * Same pattern as addImpl but with a different first argument to add2 and no action. The new
     * control's children become the contents of the returned Menu, and restore is only logged.
     */
    public Menu addMenuImpl(String caption, Object before, Object restore) {

        writeLog("MenuItems::addMenu(" + caption + "," + before + "," + restore + ")");
        Menu subMenu = null;
        CommandBarControl mLevelData = controls.add2(10, -1, null, before, null, 2, caption, null);
        if (mLevelData != null) {
            subMenu = new Menu(getApplication(), this, menu, mLevelData.getControls());
        }
        return subMenu;
    }
}
