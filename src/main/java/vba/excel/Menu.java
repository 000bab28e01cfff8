package vba.excel;

import vba.office.CommandBar;
import vba.office.CommandBarControls;
import vba.office.OfficeBaseImpl;

/**
 * A menu of a menu bar, or a submenu: the controls of a command bar (or of a popup on it), seen
 * as menu items.
 */
public class Menu extends OfficeBaseImpl {

    private final CommandBar bar;

    private final CommandBarControls controls;

    /**
     * A menu over the whole of a command bar.
     */
    public Menu(Object application, Object parent, CommandBar commandbar) {
        this(application, parent, commandbar, commandbar.getControls());
    }

    /**
     * A submenu: the controls of a popup on the command bar.
     */
    public Menu(Object application, Object parent, CommandBar commandbar, CommandBarControls commandbarcontrols) {
        super(application, parent);
        bar = commandbar;
        controls = commandbarcontrols;
    }

    public MenuItems getMenuItems() {
        return (MenuItems) invoke(this, "getMenuItemsImpl", null, null);
    }

    public MenuItems getMenuItemsImpl() {
        writeLog("Menu::getMenuItems");
        return new MenuItems(getApplication(), this, bar, controls);
    }
}
