package app.ui.commandbar;

import app.api.control.Accelerator;
import app.ui.command.Entry;

import javax.swing.Action;

/**
 * One item of a menu, tool bar or ribbon as the command bars of the macro object model see it:
 * its caption, state, action and place, and the items below it. app.control.MenuItem implements
 * it.
 */
public interface CommandBarControlInfo {
    void fireWithData(int event, int itemId, Object data);

    void update(int num1, int num2, boolean tag, int num3);

    void notifyState(int event, int itemId);

    void applyState();

    int getKind();

    String getText2();

    String getDisplayText();

    int getMenuType();

    void setMenuType(int t);

    boolean isEnabled5();

    boolean isHidden();

    void handleEvent(Entry e, int eventCode);

    void removeItem();

    void setLabel(String label);

    void setLabelId(int id);

    int getActionId();

    int getIconId();

    Action getAction2();

    void setEnabled(boolean enabled);

    void setText(String text);

    void setCaption(String caption);

    void setHelpText(String text);

    String getHelpText();

    void setVisible(boolean visible);

    void setParameter(Object obj);

    void addSeparator();

    void removeSeparator();

    boolean hasSeparator();

    void setMenuOrder(int index);

    int getMenuOrder();

    Accelerator getShortcut();

    Accelerator[] getShortcuts();

    void execute();

    void updateBinding(int type, int id, Object bindVal);

    void setHiddenAll(boolean f);

    void setHiddenPartial(boolean f);

    boolean isChecked();

    void setChecked(boolean state);

    void setPosition(int pos);

    CommandBarControlInfo findControl(Object obj);

    void setHiddenStyle(int state);

    boolean isEnabled();

    int getDefaultWidth();

    int getDefaultHeight();

    default boolean isVisible() {
        return !isHidden();
    }

    /**
     * @return the item's own id
     */
    int getId();

    /**
     * @return the id of the command the item runs
     */
    int getItemId();

    String getTag();

    String getTooltipText();

    /**
     * @return the items of a popup item, or null for an item without any
     */
    ItemProvider getChildren();

    ItemProvider getControls();

    /**
     * Readies the item's state before a wrapper shows it.
     */
    void prepare();

    /**
     * Sets the id of the command the item runs.
     */
    void setActionId(int id);

    void setTooltipText(String text);

    void setTag(String tag);

    /**
     * Sets how the item shows: icon only, caption only, or both.
     */
    void setStyle(int style);

    void setSize(int size);

    void setShowText(boolean show);

    void setShowIcon(boolean show);

    void setIconId(int id);

    default void setIconId(Integer id) {
        setIconId(id.intValue());
    }

    /**
     * Sets the icon from a picture (a path or an image).
     */
    void setIcon(Object icon);

    /**
     * @return the id of the resource (icon) registered for the item
     */
    int getResourceId();

    /**
     * Registers a resource (type 0 an icon) under id for the item.
     */
    void registerResource(int type, int id, Object resource);

    /**
     * @return the id of the built-in item this one was made from
     */
    int getBaseId();

    /**
     * @return the list that holds the item
     */
    ItemProvider getPeer();

    boolean getFilterFlag();

    /**
     * Builds the item's state from its menu data.
     */
    void init();

    /**
     * Puts a built-in item back to its first state.
     */
    void reset();

    int getIndex();

}
