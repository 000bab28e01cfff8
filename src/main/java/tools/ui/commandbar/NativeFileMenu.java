package tools.ui.commandbar;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

/**
 * The file menu of the ribbon: its commands, and whether it shows.
 */
public interface NativeFileMenu {

    void setVisible(boolean visible);

    CommandBarControlInfo findControl(int id);

    /** The command of the menu with the given id text. */
    CommandBarControlInfo findControl(String id);

    /**
     * @return the commands of the menu
     */
    ItemProvider getItemProvider();

    /**
     * Gives the menu back the commands the application defines.
     */
    void reset();
}
