package core.view.ribbon;

/**
 * A ribbon tab that can be selected: activating it brings it to the front of the ribbon and shows
 * its groups.
 */
public interface TabSelector {

    /**
     * Makes the tab the ribbon's selected tab.
     */
    void activate();
}
