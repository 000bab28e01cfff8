/*
 * Loads slide thumbnail images on a background thread into SlideIcon objects, then repaints
 * whichever component last painted each icon. The constructor starts the thread itself. Mode 0
 * pairs image file paths gathered by RibbonController with Object[] holders whose first element is
 * the icon. Any other mode renders one thumbnail per SlideIcon through RibbonController.
 */
package app.slide.view;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;

import emo.commonkit.image.ImageUtils;

class ImageLoadTask implements Runnable {

    Object[] holders;
    int mode;
    final RibbonController owner;

    public ImageLoadTask(RibbonController sc, Object[] holders, int mode) {
        this.owner = sc;
        this.holders = holders;
        this.mode = mode;

        // The fields are assigned before start, so the new thread sees them.
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (holders == null || holders.length <= 0) {
            return;
        }
        if (mode == 0) {
            ArrayList imageFilePaths = new ArrayList();

            RibbonController.collectImageFiles(owner.appContext, null, null, imageFilePaths);

            int size = imageFilePaths.size();
            for (int i = 0; i < size; ++i) {
                // The i-th path goes to holders[i].
                Object[] objects = (Object[]) holders[i];
                SlideIcon icon = (SlideIcon) objects[0];
                Image image = Toolkit.getDefaultToolkit().getImage((String) imageFilePaths.get(i));
                icon.setImage(image);
                // ImageIcon.setImage waits for the image to load, so the first call makes its size
                // readable here. The factors map the image onto the icon's fixed size: a 480-wide
                // image in a 120-wide icon scales by 0.25.
                icon.setImage(ImageUtils.scaleImage(image, icon.getIconWidth() * 1.0 / image.getWidth(null), icon.getIconHeight() * 1.0 / image.getHeight(null)));
                if (icon.component != null && icon.component.getParent() != null) {
                    icon.component.repaint();
                    icon.component.getParent().repaint();
                }
                // The reference was recorded by SlideIcon.paintIcon; it is dropped once the new
                // image is shown.
                icon.component = null;
            }

        } else {
            int length = holders.length;
            for (int i = 0; i < length; i++) {
                SlideIcon icon = (SlideIcon) holders[i];

                Image img = RibbonController.renderThumbnail(owner.appContext, icon);

                icon.setImage(img);
                icon.setImage(ImageUtils.scaleImage(img, icon.getIconWidth() * 1.0 / img.getWidth(null), icon.getIconHeight() * 1.0 / img.getHeight(null)));
                if (icon.component != null && icon.component.getParent() != null) {
                    icon.component.repaint();
                    icon.component.getParent().repaint();
                }
                icon.component = null;
            }
        }
    }
}
