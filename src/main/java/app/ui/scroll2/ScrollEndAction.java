/*
 * Action that moves the source DocumentPanel's viewport so the bottom-right corner of the view is
 * visible; it does nothing without a viewport or a view.
 */
package app.ui.scroll2;

import g.a9.a.menu.ScrollViewport;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>
 * Scrolls to the end of the scrollpane
 */
class ScrollEndAction extends AbstractAction {

    protected ScrollEndAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DocumentPanel jsp = (DocumentPanel) e.getSource();
        ScrollViewport vp = jsp.getViewport();

        if (vp != null) {
            Component view = vp.getViewComponent();
            if (view != null) {
                Rectangle vr = vp.getViewRect();
                Rectangle bounds = view.getBounds();
                // A view of 800x2000 with a 600x500 view rect gives position (200, 1500).
                vp.setViewPosition(new Point(bounds.width - vr.width, bounds.height - vr.height));
            }
        }
    }
}
