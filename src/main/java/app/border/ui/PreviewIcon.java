/*
 * An icon that clears its area to the window background and then shows either a numbered preview
 * image or a placeholder text, restoring the previous colour at the end.
 */
package app.border.ui;

import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import app.editor.input.SelectionUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

class PreviewIcon implements Icon {
    private int iconWidth;
    private int iconHeight;
    private int imageIndex;

    PreviewIcon() {
        this(UIConstants.DPIAdjust(117), UIConstants.DPIAdjust(24));
    }

    PreviewIcon(int w) {
        this(w - UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(24));
    }

    PreviewIcon(int w, int h) {
        this.iconWidth = w;
        this.iconHeight = h;
    }

    void setImageIndex(int i) {
        this.imageIndex = i;
    }

    public int getIconWidth() {
        return this.iconWidth;
    }

    public int getIconHeight() {
        return this.iconHeight;
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        Graphics2D gs = (Graphics2D) g;
        Color oldColor = gs.getColor();
        gs.setColor(UIConstants.WINDOW_BACKCOLOR);
        // The clear starts at the graphics origin rather than at x and y, and extends DPIAdjust(5)
        // past the icon width.
        gs.fillRect(0, 0, this.getIconWidth() + UIConstants.DPIAdjust(5), this.getIconHeight());
        if (UIConstants.OS == 1) {
            // Text antialiasing is forced here only on OS 1 when the system description contains
            // that string.
            if (SelectionUtil.isSystemIssueContaining("centOS")) {
                gs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
        }
        // a positive index selects a preview image, zero shows the "none" text
        if (this.imageIndex > 0) {
            // Index 1 maps to image 99001 and index 3 to image 99003; if the image is missing,
            // only the background shows. The image is stretched to fill the icon, leaving a
            // 10-pixel margin on the left and right and using 5 pixels less than the icon height,
            // starting 2 pixels down.
            BufferedImage image = ImageLoader.getBufferedImage(99001 + (this.imageIndex - 1));
            if (image != null) {
                gs.drawImage(image, (int) (float) (x + UIConstants.DPIAdjust(10)),
                             (int) (float) (y + UIConstants.DPIAdjust(2)),
                             (int) (float) (this.iconWidth - UIConstants.DPIAdjust(10)) - UIConstants.DPIAdjust(10),
                             this.iconHeight - UIConstants.DPIAdjust(5), null);
            }
        } else if (this.imageIndex == 0) {
            gs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            gs.setFont(UIConstants.FONT);
            FontMetrics fm = gs.getFontMetrics();
            int lineHeight = fm.getAscent();
            gs.setColor(UIConstants.MESSAGEBOX_FONTCOLOR);
            // The baseline sits at half the icon height plus half the ascent, which roughly
            // centres the text. A negative index draws only the background.
            gs.drawString("(无)", x + UIConstants.DPIAdjust(10), y + this.iconHeight / 2 + lineHeight / 2);
        }

        gs.setColor(oldColor);
    }
}
