package app.player.ui;

import emo.interfaces.graphics.ISolidObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows one region of a page image magnified to the panel's size, with the shapes that lie over
 * the page painted on top at the same magnification.
 */
public class MagnifierPanel extends JComponent {

    private BufferedImage image;
    private boolean highQuality;
    private boolean transparent;
    private ISolidObject[] objects;
    private Rectangle bounds;

    public MagnifierPanel() {
        setOpaque(false);
    }

    /**
     * Takes the page image and the region of it to magnify (the whole image when bounds is null),
     * and repaints. A transparent panel leaves its background unpainted; high quality scales with
     * bicubic interpolation instead of nearest neighbour.
     */
    public void updateImage(BufferedImage image, boolean highQuality, boolean transparent,
                            ISolidObject[] objects, Rectangle bounds) {
        this.image = image;
        this.highQuality = highQuality;
        this.transparent = transparent;
        this.objects = objects;
        this.bounds = bounds == null ? null : new Rectangle(bounds);
        setOpaque(!transparent);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (!transparent) {
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
        }
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        Rectangle r = bounds != null ? bounds : new Rectangle(0, 0, image.getWidth(), image.getHeight());
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, highQuality
                    ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                    : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            if (highQuality) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            g2.drawImage(image, 0, 0, width, height, r.x, r.y, r.x + r.width, r.y + r.height, this);
            if (objects != null) {
                double scaleX = (double) width / r.width;
                double scaleY = (double) height / r.height;
                Point2D origin = new Point2D.Double(-r.x * scaleX, -r.y * scaleY);
                for (ISolidObject object : objects) {
                    if (object != null) {
                        object.paint(g2, scaleX, scaleY, origin);
                    }
                }
            }
        } finally {
            g2.dispose();
        }
    }
}
