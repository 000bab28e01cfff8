/*
 * ImageIcon whose reported size comes from the width and height given to it, not from its image,
 * so layout stays fixed while ImageLoadTask fills the image in later. Painting records the
 * component so the loader can repaint it.
 */
package app.slide.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
class SlideIcon extends ImageIcon {

    /**
     * Last component that painted this icon; ImageLoadTask repaints it and then clears it.
     */
    Component component;
    int width;
    int height;
    int index;

    public SlideIcon(RibbonController sc) {
        super();
    }

    public SlideIcon(RibbonController sc, int index, int width, int height) {
        super();
        this.index = index;
        this.width = width;
        this.height = height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        this.component = c;
        Image image = getImage();
        if (image != null) {
            // With no observer set, the painting component observes the image.
            if (getImageObserver() == null) {
                g.drawImage(image, x, y, c);
            } else {
                g.drawImage(image, x, y, getImageObserver());
            }
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIndex() {
        return index;
    }
}
