/*
 * Keyboard scrolling action for a DocumentPanel. It shifts the viewport's view rectangle along one
 * axis, clamps it into the view's size and sets the new view position. The step comes from the
 * view's Scrollable increments when the view implements Scrollable. Otherwise a block is the
 * visible extent and a unit is 10 pixels.
 */
package app.ui.scroll2;

import g.a9.a.menu.ScrollViewport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * <p>
 * Handles scrolling by one unit or one block up/down/left/right
 */
class ScrollAction extends AbstractAction {

    /**
     * SwingConstants.VERTICAL (1) or HORIZONTAL (0); direction is -1 toward the start and 1 toward
     * the end.
     */
    protected int orientation;
    protected int direction;
    private boolean block;

    protected ScrollAction(String name, int orientation, int direction, boolean block) {
        super(name);
        this.orientation = orientation;
        this.direction = direction;
        this.block = block;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DocumentPanel jsp = (DocumentPanel) e.getSource();
        ScrollViewport vp = jsp.getViewport();

        if (vp != null) {
            Component comp = vp.getViewComponent();
            if (comp != null) {
                Rectangle vr = vp.getViewRect();
                Dimension vs = comp.getSize();
                int amount;

                if (comp instanceof Scrollable) {
                    Scrollable scrollComp = (Scrollable) comp;
                    if (block) {
                        amount = scrollComp.getScrollableBlockIncrement(
                                vr,
                                orientation,
                                direction);
                    } else {
                        amount = scrollComp.getScrollableUnitIncrement(
                                vr,
                                orientation,
                                direction);
                    }
                } else {
                    if (block) {
                        amount = orientation == SwingConstants.VERTICAL ? vr.height
                                : vr.width;
                    } else {
                        amount = 10;
                    }
                }

                // Clamps into the view: view height 1000, viewport height 300, y 600 and a block
                // step of 300 give 900, past the end, so y becomes 700; a view shorter than the
                // viewport gives 0.
                if (orientation == SwingConstants.VERTICAL) {
                    vr.y += (amount * direction);
                    if (vr.y + vr.height > vs.height) {
                        vr.y = Math.max(0, vs.height - vr.height);
                    } else if (vr.y < 0) {
                        vr.y = 0;
                    }
                } else {
                    vr.x += (amount * direction);
                    if (vr.x + vr.width > vs.width) {
                        vr.x = Math.max(0, vs.width - vr.width);
                    } else if (vr.x < 0) {
                        vr.x = 0;
                    }
                }

                vp.setViewPosition(vr.getLocation());
            }
        }
    }
}
