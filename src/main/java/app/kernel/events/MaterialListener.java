package app.kernel.events;

/**
 * Callbacks of the material library of the navigation pane: the panel is refreshed, the
 * downloaded resource data arrives, the batch tree is rebuilt, and the recent-use and dragged
 * bars are updated with new item info.
 */
public interface MaterialListener {

    /** The material panel is to refresh itself. */
    void onPanelRefresh();

    /** The resource data that a query returned. */
    void applySciepData(Object[] result);

    /** The batch tree is rebuilt from the current material set. */
    void reloadBatchTree();

    /** New item info for the recent-use bar. */
    void updateRecentPanel(Object[] info);

    /** New item info for the bar that was dragged. */
    void updateDraggedPanel(Object[] result);
}
