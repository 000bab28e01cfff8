package app.ui.splitpane;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane whose look is always the {@link SplitContainer}: a divider with two small arrow
 * buttons that the slide views drag and click to show or hide their side panels.
 */
public class BasePanel extends JSplitPane {

    /**
     * The location of the divider as last set (by a drag of the divider or by a call of
     * setDividerLocation); subclasses move it about and then set it.
     */
    protected int dividerLocation = -1;

    public BasePanel() {
        this(HORIZONTAL_SPLIT, false, null, null);
    }

    public BasePanel(int orientation, boolean continuousLayout,
                     Component first, Component second) {
        super(orientation, continuousLayout, first, second);
    }

    /**
     * Moves the divider to the location, and keeps the location in {@link #dividerLocation}.
     */
    @Override
    public void setDividerLocation(int location) {
        dividerLocation = location;
        super.setDividerLocation(location);
    }

    /**
     * Installs a {@link SplitContainer} instead of the look-and-feel's split pane UI.
     */
    @Override
    public void updateUI() {
        setUI(new SplitContainer());
        revalidate();
    }

    /**
     * The UI that lays out the two components and the divider.
     */
    public SplitContainer getSplitContainer() {
        return (SplitContainer) getUI();
    }

    /**
     * The location an arrow click brings a collapsed divider back to: the last location, kept
     * within the largest location the components allow.
     */
    public int getMaxDividerLocation() {
        int last = getLastDividerLocation();
        int max = getMaximumDividerLocation();
        return last < 0 ? max : Math.min(last, max);
    }

    /**
     * Takes the two components out, so that a pane that is let go no longer holds the views.
     */
    public void dispose() {
        setLeftComponent(null);
        setRightComponent(null);
    }
}
