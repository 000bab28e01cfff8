package emo.system;

import javax.swing.JComponent;

/**
 * A view that stands in for the standard menus and bars of a window (an embedded ribbon, a popup
 * menu panel): it makes the menu items and answers requests by number.
 */
public interface ExtensionManager {

    /** The component that shows the extension. */
    JComponent getComponent();

    /** The menu item of an index, with its text resource and flags. */
    Object createMenuItem(int index, int textResId, int flag);

    /** A request by number with its argument (5: the extension is taken down; 10: paint at the size w | h << 16). */
    Object handleRequest(int id, int param, Object value);

    /** Data of a menu item for an option. */
    default Object getExtraData(int option, int index, Object item) {
        return handleRequest(option, index, item);
    }
}
