package emo.file.print;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * The canvas of a print dialog's preview: it paints the page image the dialog rendered at the
 * canvas size. While resizing is set the bounds have changed since that image was made, and it is
 * stretched to the new bounds until the dialog hands in a new one.
 */
public class PreviewCanvas extends JComponent {

    /** True once the bounds have changed after the image was rendered. */
    public boolean resizing;
    private Image image;

    public PreviewCanvas(int width, int height) {
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    /** Shows the page image, rendered at the canvas size. */
    public void setImage(Image image) {
        this.image = image;
        resizing = false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        if (resizing) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        } else {
            g.drawImage(image, 0, 0, this);
        }
    }
}
