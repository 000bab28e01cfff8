/*
 * Paints the frame's image scaled to the full panel when the frame's docLevel is -1 and an image
 * is set. Otherwise it paints a vertical gradient from Theme, indexed by docLevel.
 */
package g.a6.i.start;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.system.AppContext2;

import app.template.ui.Theme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class ImagePanel extends EPanel {

    private Image image;
    private AppContext2 frame;

    public ImagePanel(ImageIcon icon) {
        setOpaque(true);
        setImage(icon != null ? icon.getImage() : null);
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int docLevel = frame.getDocLevel();
        if(docLevel == -1 && image != null) {
            g.drawImage(image, 0, 0, width, height, this);
        } else {
            // The gradient is inset 1 pixel; docLevel is used directly as the index into
            // Theme.gradientColors and Theme.borderColors, so it must lie inside those arrays.
            EBeanUtilities.drawVerticalGradient((Graphics2D)g, 1, 1, width - 2, height - 2, width - 1, Theme.gradientColors[docLevel],  Theme.borderColors[docLevel], null ,null);
        }
    }
}
