package emo.file.io.newbook;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Reads the preview image of a template off the event thread and shows it, scaled to fit, in the
 * preview label of the new-document dialog. The image is shown only while the dialog's threadId
 * is still this loader's id: a newer selection or setNoPreview makes it outdated.
 */
class PreviewLoader extends Thread {

    private final NewDialog dialog;
    private final String file;

    PreviewLoader(NewDialog dialog, String file) {
        this.dialog = dialog;
        this.file = file;
        setDaemon(true);
    }

    @Override
    public void run() {
        Image image = null;
        try {
            BufferedImage read = ImageIO.read(new File(file));
            image = read != null ? read : Toolkit.getDefaultToolkit().createImage(file);
        } catch (Exception e) {
            image = null;
        }
        final Image loaded = image;
        final long id = getId();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (dialog.threadId != id || dialog.label == null) {
                    return;
                }
                ImageIcon icon = loaded == null ? null
                        : NewDialog.customIcon(loaded, dialog.label.getWidth(), dialog.label.getHeight());
                if (icon == null) {
                    dialog.setNoPreview();
                } else {
                    dialog.label.setText("");
                    dialog.label.setIcon(icon);
                }
            }
        });
    }
}
