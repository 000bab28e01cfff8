/*
 * Panel that paints its image stretched to its full current size, and paints nothing else.
 */
package app.shape.edit;

import emo.ebeans.EPanel;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

class EmptyHintPanel extends EPanel {

    private static final long serialVersionUID = 1L;

    BufferedImage image;
    final PictureInsertDialog dialog;

    public EmptyHintPanel(PictureInsertDialog dialog, BufferedImage image) {
        super();
        this.dialog = dialog;
        this.image = image;
    }

    @Override
    public void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
