/*
 * Scroll bar that asks the pane's current viewport for its unit and block increments on every
 * call. Each setter raises its own flag, and from then on the value stored in the superclass is
 * returned instead.
 */
package app.ui.scroll2;

import emo.system.AppContext2;

import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

/**
 * Scroll bar of a {@link DocumentPanel} that takes its increments from the viewport's
 * view unless they were set explicitly.
 */
public class ScrollPaneScrollBarModel extends ScrollBarView implements UIResource {

    final DocumentPanel scrollPane;

    public ScrollPaneScrollBarModel(DocumentPanel scrollPane, int orientation, AppContext2 context) {
        super(orientation, context);
        this.scrollPane = scrollPane;
    }

    @Override
    public void setUnitIncrement(int unitIncrement) {
        unitIncrementSet = true;
        super.setUnitIncrement(unitIncrement);
    }

    /**
     * Never cleared, so one setUnitIncrement call disables the view-based unit increment for good.
     */
    private boolean unitIncrementSet;

    @Override
    public int getUnitIncrement(int direction) {
        ScrollViewport viewport = scrollPane.getViewport();
        // Without a Scrollable view, the unit increment falls back to the stored value.
        if (!unitIncrementSet && viewport != null && (viewport.getViewComponent() instanceof Scrollable)) {
            Scrollable view = (Scrollable) (viewport.getViewComponent());
            return view.getScrollableUnitIncrement(viewport.getViewRect(), getOrientation(), direction);
        } else {
            return super.getUnitIncrement(direction);
        }
    }

    @Override
    public void setBlockIncrement(int blockIncrement) {
        blockIncrementSet = true;
        super.setBlockIncrement(blockIncrement);
    }

    private boolean blockIncrementSet;

    @Override
    public int getBlockIncrement(int direction) {
        ScrollViewport viewport = scrollPane.getViewport();
        if (!blockIncrementSet && viewport != null) {
            if (viewport.getViewComponent() instanceof Scrollable) {
                Scrollable view = (Scrollable) (viewport.getViewComponent());
                return view.getScrollableBlockIncrement(viewport.getViewRect(), getOrientation(), direction);
            } else if (getOrientation() == SwingConstants.VERTICAL) {
                return viewport.getExtentSize().height;
            } else {
                return viewport.getExtentSize().width;
            }
        } else {
            return super.getBlockIncrement(direction);
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void refreshModel() {
        super.refreshModel();
    }
}
