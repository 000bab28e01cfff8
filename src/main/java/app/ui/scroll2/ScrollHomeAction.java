/*
 * Action that moves the source DocumentPanel's viewport to (0, 0), doing nothing when there is no
 * viewport or the viewport has no view.
 */
package app.ui.scroll2;

import g.a9.a.menu.ScrollViewport;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>
 * Scrolls to the top-left (0,0) of the scrollpane
 */
class ScrollHomeAction extends AbstractAction {

    protected ScrollHomeAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DocumentPanel jsp = (DocumentPanel) e.getSource();
        ScrollViewport vp = jsp.getViewport();

        if (vp != null && vp.getViewComponent() != null) {
            vp.setViewPosition(new Point(0, 0));
        }
    }
}
