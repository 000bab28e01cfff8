/*
 * Menu item that, on an enabled activation, clears the menu selection path and asks
 * InsertMenuHandler to insert the auto-text entry numbered by its order, while keeping the
 * HeaderIcon it displays.
 */
package app.header;

import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.system.AppContext2;

import app.ui.menu2.InsertMenuHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 自定义页眉的菜单项.
 * <p>
 * 自定义了响应事件.
 */
public class HeaderMenuItem extends EMenuItem implements ActionListener {

    private static final long serialVersionUID = 1L;

    private AppContext2 app;

    private int index;

    /**
     * The same HeaderIcon passed to the superclass as this item's icon.
     */
    HeaderIcon icon;

    public HeaderMenuItem(AppContext2 app, String str, HeaderIcon icon, String popupMenu, int order, int width, int height) {
        super(str, icon, width, height);
        this.app = app;
        this.index = order;
        this.icon = icon;
        // Listens to itself, so every activation of this item reaches actionPerformed.
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (obj instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) obj;
            // Disabled items do nothing, not even clearing the selection path.
            if (!item.isEnabled()) {
                return;
            }

            // The path is cleared for every enabled activation, before and regardless of the order
            // check.
            EMenuSelectionManager.clearPath();
            if (index == item.order) {
                // Uses insertAutoText, whereas the footer menu item calls insertAutoTextAlt.
                new InsertMenuHandler(app).insertAutoText(index);
            }

        }
    }
}
