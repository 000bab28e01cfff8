package app.grid.header;

import app.slide.view.SlideView2;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JViewport;
import javax.swing.event.ChangeListener;

/**
 * The viewport of a slide view's scroll pane: it holds the slide view and shows the part of it
 * that fits, at the scroll position.
 */
public class SlideScrollPane extends JViewport {

    public SlideScrollPane() {
    }

    /** Sets the slide view that this viewport shows. */
    public void setMediator(SlideView2 view) {
        setView(view);
    }

    /** Converts a size in pixels of the viewport to the view's coordinates. */
    public Dimension getExtentSize(Dimension size) {
        return toViewCoordinates(size);
    }

    public void setViewGeometry(Point position, Dimension size) {
        setViewPosition(position);
        setViewSize(size);
    }

    /** The part of the view that is shown, in the view's coordinates. */
    public Rectangle getVisibleArea() {
        return getViewRect();
    }

    public Rectangle getVisibleBounds() {
        return getViewRect();
    }

    /** Lets go of the view and the listeners. */
    public void dispose() {
        for (ChangeListener listener : getChangeListeners()) {
            removeChangeListener(listener);
        }
        setView(null);
        removeAll();
    }
}
