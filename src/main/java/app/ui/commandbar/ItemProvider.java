package app.ui.commandbar;

/**
 * The items of one menu, tool bar or ribbon group. app.control.MenuItemList implements it.
 */
public interface ItemProvider {
    void updateItem(int p1, int p2);

    void setItemFlags(int p1, int p2, boolean p3, int p4);

    CommandBarControlInfo[] getItems();

    CommandBarControlInfo getItem(int id);

    CommandBarControlInfo findItem(int id);

    int getCount();

    /**
     * Adds an item of the given kind and caption at index (or as the index bits say).
     * @return the new item, or null
     */
    CommandBarControlInfo addItem(int id, int index, int flags, String text, boolean temporary);

    /**
     * @return the item at index, from 0, or null
     */
    default CommandBarControlInfo getControl(int index) {
        CommandBarControlInfo[] items = getItems();
        return items != null && index >= 0 && index < items.length ? items[index] : null;
    }

    default CommandBarControlInfo addControl(int index, int type, int subType, String caption, boolean temporary) {
        return addItem(type, index, subType, caption, temporary);
    }
}
