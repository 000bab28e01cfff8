/*
 * Draws one of the divider's two one-touch arrows as a small black triangle over a background
 * fill, sized by the divider size capped at 6 pixels. The triangle's direction depends on the
 * button's direction value and the panel's orientation; nothing is painted while the panel has no
 * basePanel, and the button ignores any border it is given and refuses keyboard focus.
 */
package app.ui.splitpane;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.border.Border;

class DividerArrowButton extends JButton {
    // 0 paints the first arrow, 1 the second one.
    private int direction;
    final DividerPanel panel;

    public DividerArrowButton( DividerPanel panel, int direction ) {
        super();
        this.panel = panel;
        this.direction = direction;
    }

    @Override
    public void setBorder( Border border ) {
    }

    @Override
    public void paint( Graphics g ) {
        if ( panel.basePanel != null ) {
            // With w = 6 the vertical-split triangle spans 12 by 6 pixels with its apex at (6,0),
            // pointing up; the horizontal one spans 6 by 12 with its apex at (0,6), pointing left.
            if ( direction == 0 ) {
                int x[] = new int[3];
                int y[] = new int[3];

                int w = Math.min(panel.getDividerSize(), 6);
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());

                g.setColor(Color.black);
                if ( panel.orientation == DividerConstants.VERTICAL_SPLIT ) {
                    x[0] = w;
                    x[1] = 0;
                    x[2] = w << 1;

                    y[0] = 0;
                    y[2] = w;
                    y[1] = w;
                    g.drawPolygon(x, y, 3);
                }
                else {
                    x[2] = w;
                    x[0] = w;
                    x[1] = 0;

                    y[0] = 0;
                    y[1] = w;
                    y[2] = w << 1;
                }
                g.fillPolygon(x, y, 3);
            }
            else if ( direction == 1 ) {
                int x[] = new int[3];
                int y[] = new int[3];

                int w = Math.min(panel.getDividerSize(), 6);
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());

                // Mirrors the first arrow: pointing down for a vertical split and right for a
                // horizontal one, with the apex at (w,w) in both cases.
                if ( panel.orientation == DividerConstants.VERTICAL_SPLIT ) {
                    x[0] = w;
                    x[1] = w << 1;
                    x[2] = 0;

                    y[0] = w;
                    y[2] = 0;
                    y[1] = 0;
                }
                else {
                    x[2] = 0;
                    x[0] = 0;
                    x[1] = w;

                    y[0] = 0;
                    y[1] = w;
                    y[2] = w << 1;
                }
                g.setColor(Color.black);
                g.fillPolygon(x, y, 3);
            }
        }
    }
    /**
     * The arrow buttons never take keyboard focus.
     */
    @Override
    public boolean isFocusable() {
        return false;
    }
}
