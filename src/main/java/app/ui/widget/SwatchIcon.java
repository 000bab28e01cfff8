package app.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;

/**
 * A rectangle filled with a paint (a colour, gradient or texture) in a grey frame, as the entries
 * of a fill menu show it.
 */
class SwatchIcon implements Icon {

    /** The paint the rectangle is filled with; null leaves it empty. */
    Paint paint;

    private final int width;
    private final int height;

    SwatchIcon(Paint paint, int width, int height) {
        this.paint = paint;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (paint != null) {
                // The paint is anchored at the icon's corner, so a gradient or texture starts there.
                g2.translate(x, y);
                g2.setPaint(paint);
                g2.fillRect(0, 0, width, height);
                g2.translate(-x, -y);
            }
            g2.setColor(Color.GRAY);
            g2.drawRect(x, y, width - 1, height - 1);
        } finally {
            g2.dispose();
        }
    }
}
