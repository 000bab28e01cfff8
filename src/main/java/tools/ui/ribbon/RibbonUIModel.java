package tools.ui.ribbon;

import core.ui.ribbon.TabsModel;
import tools.ui.commandbar.NativeFileMenu;

/**
 * The ribbon of the application window: its tabs and its file menu, and whether it shows.
 */
public interface RibbonUIModel {

    TabsModel getTabs();

    NativeFileMenu getFileMenu();

    boolean isVisible();

    void setVisible(boolean visible);
}
