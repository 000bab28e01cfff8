/*
 * Keeps the scroll bar UI in step with three bound properties of its JScrollBar. On a model swap,
 * the shared change listener moves from the old model to the new one, and the bar is repainted and
 * revalidated. An orientation change gives the arrow buttons new directions, and a component
 * orientation change copies the bar's orientation to both arrows. Any other property name is
 * ignored.
 */
package g.a9.a.menu;

import emo.ebeans.EArrowButton;

import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;

/**
 * Reacts to changes of the scroll bar's model, orientation and component
 * orientation.
 */
public class ScrollPropertyListener implements PropertyChangeListener {

    final ScrollBarUI2 scrollBar;

    
    public ScrollPropertyListener(ScrollBarUI2 scrollBar) {
        this.scrollBar = scrollBar;
    }


    public void propertyChange(PropertyChangeEvent event) {
        String str = event.getPropertyName();

        // The listener is moved rather than added, so layout updates follow only the current model
        // and the replaced model stops driving this UI.
        if ("model".equals(str)) {
            BoundedRangeModel boundedRangemodel1 = (BoundedRangeModel)event.getOldValue();
            BoundedRangeModel boundedRangemodel2 = (BoundedRangeModel)event.getNewValue();
            boundedRangemodel1.removeChangeListener(scrollBar.modelListener);
            boundedRangemodel2.addChangeListener(scrollBar.modelListener);
            scrollBar.scrollBar.repaint();
            scrollBar.scrollBar.revalidate();
        } else if ("orientation".equals(str)) {
            // The new orientation arrives boxed and is compared with 0 for each arrow.
            Integer integer = (Integer)event.getNewValue();

            // Orientation 0 (horizontal) uses arrow directions 3 and 7; other orientations use 5
            // and 1. Only EArrowButton instances are updated.
            if (scrollBar.endArrowButton instanceof EArrowButton) {
                ((EArrowButton)scrollBar.endArrowButton).setDirection((integer.intValue() == 0) ? 3 : 5);
            }

            if (scrollBar.startArrowButton instanceof EArrowButton) {
                ((EArrowButton)scrollBar.startArrowButton).setDirection((integer.intValue() == 0) ? 7 : 1);
            }
        } else if ("componentOrientation".equals(str)) {
            // The orientation is read from the bar itself rather than from the event, so both
            // arrows end up matching the bar's current value.
            ComponentOrientation componentOrientation = scrollBar.scrollBar.getComponentOrientation();

            scrollBar.endArrowButton.setComponentOrientation(componentOrientation);
            scrollBar.startArrowButton.setComponentOrientation(componentOrientation);
        }
    }
}
