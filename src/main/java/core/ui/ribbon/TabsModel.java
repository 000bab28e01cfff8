package core.ui.ribbon;

/**
 * The tabs of the ribbon, in their order.
 */
public interface TabsModel {

    /**
     * @return the tabs that the ribbon shows
     */
    TabModel[] getTabs();

    /**
     * @param all true to have the context tabs and the hidden ones as well
     */
    TabModel[] getTabs(boolean all);

    /**
     * Adds a tab before (or after) the tab of id refId (-1 for the end).
     * @return the tab added
     */
    TabModel addTab(int refId, int id, String label, boolean before);

    /**
     * Gives the ribbon back the tabs the application defines.
     */
    void reset();
}
