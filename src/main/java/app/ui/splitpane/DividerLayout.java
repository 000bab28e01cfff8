/*
 * Lays out only the two arrow buttons of a DividerPanel: when the base panel allows one-touch
 * expansion they are placed side by side across the divider's middle, otherwise parked off-screen.
 * It reports zero sizes and keeps no component list, reading the arrows from the panel's fields.
 */
package app.ui.splitpane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class DividerLayout implements LayoutManager {
    final DividerPanel panel;

    protected DividerLayout(DividerPanel panel) {
        this.panel = panel;
    }

    /**
     * Layout the container:
     *
     * Position the two arrow buttons inside the divider region,
     * or move them out of sight when there is no divider.
     * The divider is unaffected.
     */
    public void layoutContainer(Container container)
    {
        // Does nothing until both arrows exist, and only for the panel it was made for.
        if ( (panel.firstArrow != null) &&
             (panel.secondArrow != null) &&
              (container == panel) ) {
            if ( panel.basePanel.isOneTouchExpandable() ) {
                Insets insets = panel.getInsets();
                if ( panel.orientation == DividerConstants.VERTICAL_SPLIT ) {
                    int lx = (insets != null) ? insets.left : 0;
                    int w = panel.getDividerSize();
                    if ( insets != null ) {
                        w -= (insets.top + insets.bottom);
                    }
                    w = Math.min(w, 6);
                    // Example: divider size 10, no insets and panel height 100 give w 6 and y 47,
                    // so the arrows are 12 by 6 at x 2 and 14; the 12-pixel step does not change
                    // with w.
                    int y = (container.getSize().height - w) / 2;

                    panel.firstArrow.setBounds(lx + 2, y, w*2, w);
                    panel.secondArrow.setBounds(lx + 2 + 12, y, w*2, w);
                }
                else {
                    int ty = (insets != null) ? insets.top : 0;
                    int h = panel.getDividerSize();
                    if ( insets != null ) {
                        h -= (insets.left + insets.right);
                    }
                    h = Math.min(h, 6);
                    int x = (container.getSize().width - h) / 2;

                    panel.firstArrow.setBounds(x, ty + 2, h, h*2);
                    panel.secondArrow.setBounds(x, ty + 2 + 12, h, h*2);
                }
            }
            else {
                // A 1 by 1 bound at (-5,-5) keeps the arrows outside the visible area.
                panel.firstArrow.setBounds(-5, -5, 1, 1);
                panel.secondArrow.setBounds(-5, -5, 1, 1);
            }
        }
    }

    public Dimension minimumLayoutSize(Container container)
    {
        return new Dimension(0,0);
    }

    public Dimension preferredLayoutSize(Container container)
    {
        return new Dimension(0,0);
    }

    public void removeLayoutComponent(Component component)
    {
    }

    public void addLayoutComponent(String string, Component component)
    {
    }
}
