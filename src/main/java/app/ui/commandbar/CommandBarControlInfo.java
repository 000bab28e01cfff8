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

    /**
     * @return the caption as the menus show it
     */
    default String getCaption() {
        return getDisplayText();
    }

    default boolean isVisible() {
        return !isHidden();
    }

    /**
     * @return whether a separator stands before the item
     */
    default boolean isBeginGroup() {
        return hasSeparator();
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
     * Takes the item off its menu or bar.
     */
    default void remove() {
        removeItem();
    }
}
