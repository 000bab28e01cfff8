/*
 * Lays out a ScrollViewport's single view. It sizes the view from its preferred size or from
 * Scrollable tracking, keeps the view position within the view's bounds, and can do a one-time
 * jump toward a requested y position. The caller sets autoScrollPending and scrollTarget before a
 * layout pass.
 */
package g.a9.a.menu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.io.Serializable;

import office.text.layout.element.DocumentElement;

import javax.swing.Scrollable;

public class ViewportLayout implements LayoutManager, Serializable {
    /**
     * One-shot request: the next layout of a DocumentElement view clears it after moving toward
     * scrollTarget.
     */
    public boolean autoScrollPending;
    /**
     * View y coordinate that should end up inside the visible height; 0 or less means no
     * auto-scroll.
     */
    public int scrollTarget;
    public int extra;

    @Override
    public void layoutContainer(final Container container) {
        final ScrollViewport scrollViewport = (ScrollViewport)container;
        final Component view = scrollViewport.getViewComponent();
        if (view == null) {
            return;
        }
        final Scrollable scrollable = (view instanceof Scrollable) ? ((Scrollable)view) : null;
        final Dimension preferredSize = view.getPreferredSize();
        final Dimension size = scrollViewport.getSize();
        // Extent is the visible part of the view, and it is compared against viewSize when keeping
        // the position in range.
        final Dimension extent = scrollViewport.toExtentSize(size);
        final Dimension viewSize = new Dimension(preferredSize);
        if (scrollable != null) {
            if (scrollable.getScrollableTracksViewportWidth()) {
                viewSize.width = size.width;
            }
            if (scrollable.getScrollableTracksViewportHeight()) {
                viewSize.height = size.height;
            }
        }
        final Point position = scrollViewport.getViewLocation();
        // Pulls the position back so the visible part does not run past the view's end; for
        // example, with width 1000, extent 300 and x 900, x becomes 700, and a view smaller than
        // the extent is set to 0.
        if (position.x + extent.width > viewSize.width) {
            position.x = Math.max(0, viewSize.width - extent.width);
        }
        if (position.y + extent.height > viewSize.height) {
            position.y = Math.max(0, viewSize.height - extent.height);
        }
        // A view that is not Scrollable is stretched to fill the viewport, but only while its
        // position on that axis is 0.
        if (scrollable == null) {
            if (position.x == 0 && size.width > preferredSize.width) {
                viewSize.width = size.width;
            }
            if (position.y == 0 && size.height > preferredSize.height) {
                viewSize.height = size.height;
            }
        }

        //auto scroll
        if (view instanceof DocumentElement && this.autoScrollPending && this.scrollTarget > 0 && size.height > 0) {
            this.autoScrollPending = false;
            // Moves down in 32-pixel steps until scrollTarget falls within y..y+height; for
            // example, from y 0 with height 300 and target 400, y stops at 128, since 96+300 = 396
            // is still short of 400.
            while (position.y > this.scrollTarget || this.scrollTarget > position.y + size.height)  {
                position.y += 32;
            }
        }
        scrollViewport.layoutView(position, viewSize);
    }

    @Override
    public void addLayoutComponent(final String s, final Component component) {
    }

    @Override
    public void removeLayoutComponent(final Component component) {
    }

    @Override
    public Dimension preferredLayoutSize(final Container container) {
        // The preferred size is a Scrollable's preferred viewport size, or else the view's own
        // preferred size, and 0 by 0 when there is no view.
        final Component view = ((ScrollViewport)container).getViewComponent();
        if (view == null) {
            return new Dimension(0, 0);
        }
        if (view instanceof Scrollable) {
            return ((Scrollable)view).getPreferredScrollableViewportSize();
        }
        return view.getPreferredSize();
    }

    @Override
    public Dimension minimumLayoutSize(final Container container) {
        return new Dimension(4, 4);
    }
}
