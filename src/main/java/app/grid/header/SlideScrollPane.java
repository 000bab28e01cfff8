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

    public void setViewGeometry(Point position, Dimension size) {
        setViewPosition(position);
        setViewSize(size);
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
