package app.dialog.tabs;

/**
 * A tab page that brings itself up to date each time its tab is selected; the tabbed pane leaves
 * the focus to such a page.
 */
public interface ChartModel {

    /**
     * Brings what the page shows up to date.
     */
    void refresh();
}
