package app.grid.header;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.Scrollable;

/**
 * Sizes and positions the single view inside a SlideScrollPane; components are taken from getView,
 * so add and remove do nothing.
 */
public final class ViewportLayout implements LayoutManager {
    @Override
    public void addLayoutComponent(String name, Component c) {}
    @Override
    public void removeLayoutComponent(Component c) {}

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Component view = ((SlideScrollPane)parent).getView();
        if(view == null) {
            return new Dimension(0, 0);
        } else if(view instanceof Scrollable) {
            return ((Scrollable)view).getPreferredScrollableViewportSize();
        } else {
            return view.getPreferredSize();
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Fixed minimum of 4 by 4 pixels, whatever the view is.
        return new Dimension(4, 4);
    }

    @Override
    public void layoutContainer(Container parent) {
        SlideScrollPane vp = (SlideScrollPane)parent;
        Component view = vp.getView();
        Scrollable sv = null;

        if(view == null) {
            return;
        } else if(view instanceof Scrollable) {
            sv = (Scrollable)view;
        }

        Dimension viewPrefSize = view.getPreferredSize();
        if(viewPrefSize == null) {
            return;
        }
        Dimension vpSize = vp.getSize();
        Dimension extentSize = vp.toViewCoordinates(vpSize);

        /* If the view is tracking the viewports width we don't bother with a
         * horizontal scrollbar, if its tracking the viewports height we don't
         * bother with a vertical scrollbar.
         */
        Dimension viewSize = new Dimension(viewPrefSize);
        // A view that tracks a viewport dimension is made exactly as large as the viewport in that
        // dimension.
        if(sv != null) {
            if(sv.getScrollableTracksViewportWidth()) {
                viewSize.width = vpSize.width;
            }
            if(sv.getScrollableTracksViewportHeight()) {
                viewSize.height = vpSize.height;
            }
        }

        Point viewPosition = vp.getViewPosition();
        /* If the new viewport size would leave empty space to the
         * right of the view, right justify the view or left justify
         * the view when the width of the view is smaller than the vp.
         */
        if (viewPosition.x + extentSize.width > viewSize.width) {
            // The clamp to 0 keeps a view narrower than the extent at the left edge instead of
            // giving a negative position.
            viewPosition.x = Math.max(0, viewSize.width - extentSize.width);
        }
        
        if (viewPosition.y + extentSize.height > viewSize.height)  {
            viewPosition.y = Math.max(0, viewSize.height - extentSize.height);
        }

        /* If we haven't been advised about how the viewports size should
         * be interpreted, we let the view use any available space.
         */
        if (sv == null) {
            // Only a view scrolled to the origin is grown to the viewport, so a scrolled view
            // keeps its preferred size.
            if ((viewPosition.x == 0) && (vpSize.width > viewPrefSize.width)){
                viewSize.width = vpSize.width;
            }
            if ((viewPosition.y == 0) && (vpSize.height > viewPrefSize.height))  {
                viewSize.height = vpSize.height;
            }
        }
        vp.setViewGeometry(viewPosition, viewSize);
    }
 
}
