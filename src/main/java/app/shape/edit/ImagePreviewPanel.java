/*
 * Shows a picture in a fixed-size preview area, scaled to fit, centered and drawn with bicubic
 * interpolation. A path is loaded only when CachedImageLoader reports parameters for it. Both
 * loadImage and setImage pass through fitImage, which rescales the stored image to the panel's
 * current size and records the size to paint it at; paintComponent then centers that size in the
 * panel.
 */
package app.shape.edit;

import layout.dialog.DialogSizes;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A custom panel for previewing an image with aspect ratio preservation.
 */
class ImagePreviewPanel extends JComponent {

    BufferedImage image;
    String imagePath = "";

    int panelWidth;
    int panelHeight;
    int imageDrawWidth;
    int imageDrawHeight;

    final PictureInsertDialog context;

    public ImagePreviewPanel(PictureInsertDialog self) {
        context = self;
    }

    public String getName() {
        return ".N08";
    }

    protected void loadImage(String path) {
        imagePath = path;
        ImageInfo cached = CachedImageLoader.getService();
        // When no parameters come back, the image becomes null and the panel paints nothing.
        image = cached.loadParams(imagePath) != null ? ImageUtils.loadImageFor(imagePath, false, null, false) : null;
        fitImage();
    }

    protected void setImagePath(String path) {
        loadImage(path);
        repaint();
    }

    protected String getImagePath() {
        return imagePath;
    }

    protected BufferedImage getImage() {
        return image;
    }

    protected void setImage(BufferedImage img) {
        image = img;
        // A null image skips fitImage and keeps the old draw sizes, but paintComponent then draws
        // nothing.
        if (image != null) {
            fitImage();
        }
        repaint();
    }

    // Scale the image to the panel and compute the size it is drawn with.
    private void fitImage() {
        if (image == null) {
            imageDrawWidth = 0;
            imageDrawHeight = 0;
            return;
        }

        panelWidth = getWidth();
        panelHeight = getHeight();

        // The stored image is replaced by the scaled copy, so any later fit starts from that copy
        // rather than from the file.
        image = ImageUtils.scaleImage(image, panelWidth, panelHeight);
        imageDrawWidth = image.getWidth();
        imageDrawHeight = image.getHeight();

        // When the scaled copy is smaller than the panel on both sides, both sizes are divided by
        // the larger ratio so that the closer side fills the panel. For example, a 100x40 image in
        // a 200x100 panel has ratios 0.5 and 0.4 and is drawn at 200x80.
        if (imageDrawWidth < panelWidth && imageDrawHeight < panelHeight) {
            float widthRatio = imageDrawWidth * 1f / panelWidth;
            float heightRatio = imageDrawHeight * 1f / panelHeight;

            if (widthRatio == heightRatio) {
                imageDrawWidth = (int) (imageDrawWidth / widthRatio);
                imageDrawHeight = (int) (imageDrawHeight / heightRatio);
            } else if (widthRatio > heightRatio) {
                imageDrawWidth = (int) (imageDrawWidth / widthRatio);
                imageDrawHeight = (int) (imageDrawHeight / widthRatio);
            } else {
                imageDrawWidth = (int) (imageDrawWidth / heightRatio);
                imageDrawHeight = (int) (imageDrawHeight / heightRatio);
            }
        }

        // Eight pixels of height are added here; paintComponent takes DPIAdjust(10) back off the
        // height and moves the top down by DPIAdjust(5).
        imageDrawHeight += 8;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        if (image != null) {
            RenderingHints oldHints = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, panelWidth / 2 - imageDrawWidth / 2,
                    panelHeight / 2 - imageDrawHeight / 2
                            + UIConstants.DPIAdjust(5),
                    imageDrawWidth,
                    imageDrawHeight - UIConstants.DPIAdjust(10), this);
            // Restoring the hints keeps bicubic interpolation from carrying over to later painting
            // on the same Graphics.
            g2d.setRenderingHints(oldHints);
        }
    }

    /**
     * The minimum, preferred and maximum sizes all equal the preview size, so layouts keep this
     * panel fixed.
     */
    public Dimension getMinimumSize() {
        return new Dimension(DialogSizes.previewWidth, DialogSizes.previewHeight);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMaximumSize() {
        return getMinimumSize();
    }

    public void clearImage() {
        // No repaint happens here, so the old picture stays on screen until the next paint.
        image = null;
    }
}
