package core.ui.ribbon;

import tools.ui.ribbon.NativeRibbonGroups;

/**
 * A tab of the ribbon: its id, its label, whether it shows, and its groups of controls.
 */
public interface TabModel {

    int getId();

    String getText();

    void setText(String text);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * @return the name of the set of context tabs that the tab belongs to, or null
     */
    String getTabSetName();

    NativeRibbonGroups getGroups();

    /**
     * Gives the tab back its label, visibility and groups as the application defines them.
     */
    void reset();

    /**
     * Takes the tab out of the ribbon.
     */
    void delete();
}
