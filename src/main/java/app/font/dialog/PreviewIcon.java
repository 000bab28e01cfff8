/*
 * Icon painted inside FontListRenderer cells: in the given color it draws either a line sample
 * through NumberUtils2.drawUnderline, when count is above 1, or the label text otherwise. It
 * reports the width and height the renderer passes in.
 */
package app.font.dialog;

import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import app.chart.style2.NumberUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

class PreviewIcon implements Icon {
    private int width;
    private int height;
    private int count;
    private String label;
    private Color color;
    final FontListRenderer owner;

    public PreviewIcon(FontListRenderer owner, Color color, int width, int height, int count, String label) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.count = count;
        this.label = label;
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color mFore = g.getColor();
        g.setColor(this.color);
        // count above 1 draws the line sample from scaled (3, 6), three scaled pixels short of the
        // icon width, with count passed through as the line style.
        if (this.count > 1) {
            NumberUtils2.drawUnderline(g, UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(6), 1.0F, this.color, this.count, this.width - UIConstants.DPIAdjust(3));
        } else {
            Graphics2D g2d = (Graphics2D) g;
            // Antialiasing uses FontUtils' hint for the text and is set to off once the string is
            // drawn.
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, FontUtils.getTextAntialiasingHint());
            g2d.drawString(this.label, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(13));
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }

        // Restores the color that was current before painting.
        g.setColor(mFore);
    }

    @Override
    public int getIconWidth() {
        return this.width;
    }

    @Override
    public int getIconHeight() {
        return this.height;
    }
}
