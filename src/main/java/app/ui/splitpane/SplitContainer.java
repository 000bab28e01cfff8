package app.ui.splitpane;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI of a {@link BasePanel}: lays out the two components around a {@link DividerPanel}
 * and keeps the divider at or beyond a minimum location the owner sets.
 */
public class SplitContainer extends BasicSplitPaneUI {
    // Smallest location the divider may take; -1 leaves the components' minimum sizes in charge.
    private int minimumLocation = -1;

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new DividerPanel(this);
    }

    /**
     * The split pane this UI is installed on.
     */
    public BasePanel getBasePanel() {
        return (BasePanel) getSplitPane();
    }

    /**
     * Moves the divider to the given location.
     */
    public void setDividerLocation(int location) {
        JSplitPane pane = getSplitPane();
        if (pane != null) {
            pane.setDividerLocation(location);
        }
    }

    /**
     * Sets the smallest location the divider can be dragged to; a negative value removes the
     * limit.
     */
    public void setMinimumLocation(int location) {
        minimumLocation = location;
    }

    public int getMinimumLocation() {
        return minimumLocation;
    }

    @Override
    public int getMinimumDividerLocation(JSplitPane jc) {
        int min = super.getMinimumDividerLocation(jc);
        return minimumLocation < 0 ? min : Math.max(min, minimumLocation);
    }

    void beginDrag() {
        startDragging();
    }

    void dragTo(int location) {
        dragDividerTo(location);
    }

    void finishAt(int location) {
        finishDraggingTo(location);
    }
}
