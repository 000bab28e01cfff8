package app.grid.header;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The square in the upper left corner of a view's scroll pane, where the horizontal and the
 * vertical ruler meet: it fills the corner in the panel background and is shown and hidden
 * together with the rulers.
 */
public class Big5FontNameComparator extends JComponent {

    /** The side of the square, the thickness of a ruler. */
    private static final int SIZE = 18;

    public Big5FontNameComparator() {
        setOpaque(true);
        setBackground(UIManager.getColor("Panel.background"));
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(SIZE, SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
