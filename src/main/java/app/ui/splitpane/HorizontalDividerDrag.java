/*
 * Holds the state of one horizontal-split divider drag: the constructor records where on the
 * divider the press landed and the allowed range of divider positions, and the drag and finish
 * methods turn pointer x values into clamped positions for the panel's dragDivider and
 * commitDivider. A maximum of zero or below marks the drag as not draggable.
 */
package app.ui.splitpane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

public class HorizontalDividerDrag {
    int maximum, minimum, offset, origin;
    final DividerPanel panel;

    protected HorizontalDividerDrag( DividerPanel panel, MouseEvent e ) {
        this.panel = panel;

        BasePanel basePanel = panel.splitContainer.getBasePanel();
        Component firstComponent = basePanel.getLeftComponent();
        Component secondComponent = basePanel.getRightComponent();
        origin = panel.getLocation().x;
        if ( e.getSource() == panel ) {
            offset = e.getX();
        }
        else {
            // Events from another source are in the parent's space, so subtracting the divider's x
            // gives the press position within it; offsets from -1 to the divider width count as on
            // it.
            offset = e.getX() - origin;
        }

        // Without both components, or with the press outside the divider,
        // the drag is marked invalid.
        if ( (firstComponent == null) || (secondComponent == null) ||
             (offset < -1 || offset > panel.getSize().width) ) {
            maximum = -1;
        }
        else {
            int extraX = 0;
            int extraRight = 0;
            Insets insets = basePanel.getInsets();
            if ( insets != null ) {
                extraX = insets.left;
                extraRight = insets.right;
            }

            if ( firstComponent.isVisible() ) {
                Dimension min = firstComponent.getMinimumSize();
                minimum = min.width+extraX;
            }
            else {
                minimum = 0;
            }
            if ( secondComponent.isVisible() ) {
                Dimension min = secondComponent.getMinimumSize();
                maximum = Math.max(0, (basePanel.getSize().width -
                                 (panel.getSize().width + extraRight)) -
                                min.width);
            }
            else {
                maximum = Math.max(0, (basePanel.getSize().width -
                                 (panel.getSize().width + extraRight)));
            }

            // Example: base width 600, divider 6, no insets and minimum sizes 100 and 150 give
            // minimum 100 and maximum 444; a crossed range becomes 0..0, which isDraggable
            // rejects.
            if ( maximum < minimum ) {
                maximum = minimum = 0;
            }
        }
    }

    protected boolean isDraggable() {
        if ( maximum <= 0 ) {
            return false;
        }
        return true;
    }

    protected int positionForEvent( MouseEvent e ) {
        int pX = e.getSource() == panel ? (e.getX() +
                                            panel.getLocation().x) :
                  e.getX();
        // With offset 3 and those limits, pointer x 300 gives 297, x 50 gives 100 and x 500 gives
        // 444.
        return Math.min(maximum, Math.max(minimum, pX - offset));
    }

    protected int positionForPoint( int pX, int pY ) {
        return Math.min(maximum, Math.max(minimum, pX - offset));
    }

    protected void dragToPoint( int pX, int pY ) {
        panel.dragDivider(positionForPoint(pX, pY));
    }

    /**
     * Unlike the point methods, the location methods pass the value on without the offset or
     * clamping.
     */
    protected void dragToLocation( int newX ) {
        panel.dragDivider( newX );
    }

    protected void dragToEvent( MouseEvent e ) {
        panel.dragDivider( positionForEvent(e) );
    }

    protected void finishAtPoint( int pX, int pY ) {
        panel.commitDivider( positionForPoint(pX, pY) );
    }

    protected void finishAtLocation( int newX ) {
        panel.commitDivider( newX );
    }
}
