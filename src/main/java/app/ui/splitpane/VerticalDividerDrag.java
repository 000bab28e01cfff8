/*
 * Adapts HorizontalDividerDrag to a vertical split by recomputing origin, offset and limits from y
 * positions and heights, and overriding the two position methods to read y. The inherited drag and
 * finish methods then reach these overrides, so the shared flow stays the same.
 */
package app.ui.splitpane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

public class VerticalDividerDrag extends HorizontalDividerDrag {
    final DividerPanel panel2;

    protected VerticalDividerDrag( DividerPanel panel, MouseEvent e ) {
        super( panel, e );
        this.panel2 = panel;

        BasePanel basePanel = panel2.splitContainer.getBasePanel();
        Component firstComponent = basePanel.getLeftComponent();
        Component secondComponent = basePanel.getRightComponent();
        // Replaces the x-based origin, offset and maximum the superclass constructor just stored;
        // minimum is replaced only when the drag is valid, and isDraggable ignores it otherwise.
        origin = panel2.getLocation().y;
        if ( e.getSource() == panel2 ) {
            offset = e.getY();
        }
        else {
            offset = e.getY() - origin;
        }

        // Without both components, or with the press outside the divider,
        // the drag is marked invalid.
        if ( (firstComponent == null) || (secondComponent == null) ||
             (offset < -1 || offset > panel2.getSize().height) ) {
            maximum = -1;
        }
        else {
            int extraY = 0;
            int extraBottom = 0;
            Insets insets = basePanel.getInsets();
            if ( insets != null ) {
                extraY = insets.top;
                extraBottom = insets.bottom;
            }

            if ( firstComponent.isVisible() ) {
                Dimension min = firstComponent.getMinimumSize();
                minimum = min.height+extraY;
            }
            else {
                minimum = 0;
            }
            if ( secondComponent.isVisible() ) {
                Dimension min = secondComponent.getMinimumSize();
                maximum = Math.max(0, (basePanel.getSize().height -
                                 (panel2.getSize().height + extraBottom)) -
                                min.height);
            }
            else {
                maximum = Math.max(0, (basePanel.getSize().height -
                                 (panel2.getSize().height + extraBottom)));
            }

            // Example: base height 400, divider 6, top and bottom insets 2 and minimum heights 50
            // and 80 give minimum 52 and maximum 400 - 8 - 80 = 312.
            if ( maximum < minimum ) {
                maximum = minimum = 0;
            }
        }
    }

    @Override
    protected int positionForPoint( int pX, int pY ) {
        return Math.min(maximum, Math.max(minimum, pY - offset));
    }

    @Override
    protected int positionForEvent( MouseEvent e ) {
        // Divider-relative y is shifted by the divider's y location into the parent's space before
        // the offset is taken away.
        int pY = e.getSource() == panel2 ? (e.getY() +
                                            panel2.getLocation().y) :
                  e.getY();
        return Math.min(maximum, Math.max(minimum, pY - offset));
    }
}
