/*
 * Shows a picture file as a preview inside a fixed-size bordered component. loadImage reads the
 * file through CachedImageLoader and ImageUtils and first bounds it with ImageScaler to a
 * DPI-adjusted 1200 by 675 box. scaleImage then fits it to the preview size and works out the
 * drawing size that paintComponent uses. A successful load notifies the owner through two property
 * changes, and a failed one restores the previous image and name and shows a message.
 * setImageAndRefresh and setImage enable the owner's image option control only when owner.fillMode
 * is 0 or 3.
 */
package emo.dialog.texture;

import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageScaler;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EBorder;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import layout.dialog.DialogSizes;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

class ImagePreviewPanel extends JComponent {
    BufferedImage image;

    String imageName = "";

    /**
     * Set from the preferred size on each scaleImage call; paintComponent centres the image in
     * this box, not in the component's current bounds.
     */
    int previewWidth;

    int previewHeight;

    int scaledWidth;

    int scaledHeight;

    final ImagePreviewOwner owner;

    public ImagePreviewPanel(ImagePreviewOwner owner) {
        super();
        this.owner = owner;
        setBorder(EBorder.TEXT_BORDER);
    }

    @Override
    public String getName() {
        return ".N08";
    }

    protected void loadImage(String filename) {
        String oldImageName = imageName;
        BufferedImage oldImage = image;
        imageName = filename;
        image = CachedImageLoader.getService().loadParams(filename) != null
                ? ImageUtils.loadImageFor(filename, false, null, false) : null;
        // When loadParams returns null, the load yields nothing, or the image has no width or
        // height, the previous image and name are restored and the panel keeps showing them.
        if (image != null && image.getWidth(this) > 0 && image.getHeight(this) > 0) {
            image = ImageScaler.scaleImage(image, UIConstants.DPIAdjust(1200), UIConstants.DPIAdjust(675));
            scaleImage();
            owner.firePropertyChange("stateChange", false, true);
            owner.firePropertyChange("FocusChange", false, true);
        } else {
            image = oldImage;
            imageName = oldImageName;
            MessageBox.show("w10418");
        }
    }

    protected void setImageAndRefresh(String imgName) {
        loadImage(imgName);
        owner.imageOptionControl.setEnabled(owner.fillMode == 0 || owner.fillMode == 3);
        repaint();
    }

    protected String getImageName() {
        return imageName;
    }

    protected BufferedImage getImage() {
        return image;
    }

    protected void setImage(BufferedImage image) {
        this.image = image;
        if (image != null) {
            scaleImage();
            owner.imageOptionControl.setEnabled(owner.fillMode == 0 || owner.fillMode == 3);
        }
        repaint();
    }

    private void scaleImage() {
        if (image == null) {
            return;
        }
        previewWidth = getPreferredSize().width;
        previewHeight = getPreferredSize().height;
        image = ImageUtils.scaleImage(image, previewWidth, previewHeight);

        scaledWidth = image.getWidth();
        scaledHeight = image.getHeight();

        // Only an image smaller than the preview on both sides is enlarged, and only in its
        // drawing size. The larger ratio sets the factor, so proportions are kept and one side
        // fills the box. Example: a 200×100 preview and a 100×25 image give ratios 0.5 and 0.25,
        // and dividing both sides by 0.5 gives 200×50.
        if (scaledWidth < previewWidth && scaledHeight < previewHeight) {
            float widthRatio = scaledWidth * 1f / previewWidth;
            float heightRatio = scaledHeight * 1f / previewHeight;

            if (widthRatio == heightRatio) {
                scaledWidth /= widthRatio;
                scaledHeight /= heightRatio;
            } else if (widthRatio > heightRatio) {
                scaledWidth /= widthRatio;
                scaledHeight /= widthRatio;
            } else {
                scaledWidth /= heightRatio;
                scaledHeight /= heightRatio;
            }
        }
    }


    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        if (image != null) {
            RenderingHints rh = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            // Draws centred on the preview box, shifted down by a DPI-adjusted 5 pixels and 10
            // pixels shorter. The saved hints are put back afterwards so the bicubic setting does
            // not carry over to later painting on the same Graphics.
            g.drawImage(image, previewWidth / 2 - scaledWidth / 2,
                    previewHeight / 2 - scaledHeight / 2 + UIConstants.DPIAdjust(5), scaledWidth,
                    scaledHeight - UIConstants.DPIAdjust(10), this);
            g2d.setRenderingHints(rh);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(DialogSizes.previewWidth, DialogSizes.previewHeight);
    }

    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getMinimumSize();
    }

    /**
     * Does not repaint; callers that need the preview emptied on screen must call repaint
     * themselves.
     */
    public void clearImage() {
        image = null;
    }
}
