package emo.page.taskpane;

import emo.commonkit.image.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Cell of a thumbnail list that shows the image file at a path (a theme's thumbnail), fitted to
 * the cell size. The image is read through the pane's ThumbnailCache when one is set. A
 * half-transparent gray copy is shown while the cell is disabled, as SlideThumbnail does.
 */
public class ThumbnailCell extends JComponent {
    private final Component list;
    private final String path;
    private ThumbnailCache cache;
    private BufferedImage image;
    private BufferedImage grayImage;
    private int width;
    private int height;

    /**
     * @param list the list the cell is shown in; repainted when the cell changes size
     * @param width the thumbnail width
     * @param height the thumbnail height
     * @param path the full path of the thumbnail image file
     */
    public ThumbnailCell(Component list, int width, int height, String path) {
        setLayout(null);
        this.list = list;
        this.width = width;
        this.height = height;
        this.path = path;
    }

    /** Sets the cache the image is read through. */
    public void setCache(ThumbnailCache cache) {
        this.cache = cache;
    }

    /** Sets the thumbnail size; the image is read again at the new size on the next paint. */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            releaseImage();
            if (list != null) {
                list.repaint();
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        setBackground(isEnabled() ? Color.black : Color.LIGHT_GRAY);

        super.paint(g);
        if (image == null) {
            image = cache != null ? cache.getImage(path, width, height)
                    : ImageUtils.loadThumbnail(path, width, height);
            if (image == null) {
                return;
            }
        }
        if (!isEnabled()) {
            if (grayImage == null) {
                BufferedImage transbaseImage = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0, 1, 0.0, 1.0, null, 0);
                grayImage = ImageUtils.applyAlpha(transbaseImage, 0.5f);
            }
            if (grayImage == null) {
                return;
            }
        }
        Graphics2D g2 = (Graphics2D) g;
        RenderingHints oldHints = g2.getRenderingHints();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        BufferedImage shown = isEnabled() ? image : grayImage;
        // The fitted image keeps its aspect ratio, so it is centred in the cell.
        int x = (getWidth() - shown.getWidth()) / 2;
        int y = (getHeight() - shown.getHeight()) / 2;
        g2.drawImage(shown, x > 0 ? x : 0, y > 0 ? y : 0, null);
        g2.setRenderingHints(oldHints);
    }

    /**
     * Drops the cell's images. The image itself belongs to the cache when one is set, so only the
     * cell's own gray copy (and an image read without a cache) is flushed.
     */
    public void releaseImage() {
        if (image != null && cache == null) {
            image.flush();
        }
        image = null;
        if (grayImage != null) {
            grayImage.flush();
        }
        grayImage = null;
    }
}
