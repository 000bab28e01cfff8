/*
 * Holds one text output record: an origin and raw text bytes, plus, for the extended form, a
 * decoded string, per-character spacing, a clip rectangle and options. apply takes the current
 * font from the context, lets it set itself up on the Graphics2D, builds and scales a Java font
 * for it, and clips when the options call for it. It then hands everything to
 * TextRenderer.drawText and restores the previous clip.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

public class TextOutRecord extends HmtxTable {
    private int originX;
    private int originY;
    byte[] textBytes;
    private int[] charSpacing;
    private String textString;
    private Rectangle clipRect;
    private int options;

    public TextOutRecord(int x, int y, byte[] bytes) {
        originX = x;
        originY = y;
        textBytes = bytes;
    }

    public TextOutRecord(int options, Rectangle rect) {
        this.options = options;
        this.clipRect = rect;
    }

    public TextOutRecord(int x, int y, byte[] bytes, String text, int[] spacing, Rectangle rect) {
        originX = x;
        originY = y;
        textBytes = bytes;
        textString = text;
        charSpacing = spacing;
        clipRect = rect;
    }

    @Override
    public void apply(Graphics2D g2d, DelayTimer config) {
        WmfFont graphicsObject = config.getCurrentFont();
        graphicsObject.draw(g2d, config);
        Font font = graphicsObject.createFont(config.scaleFontHeight(graphicsObject.getHeight()));
        // The final size is the font's logical height scaled by the ratio of device height to
        // logical height. For example, height 20 with device height 600 and logical height 1200
        // gives 10.
        font = TextRenderer.resolveFont(graphicsObject, font).deriveFont((float) (graphicsObject.getHeight() * config.getDeviceBounds().height) / config.getLogicalBounds().height);
        Shape oldClip = g2d.getClip();
        // 选项的最低十六进制位为4时按矩形裁剪
        g2d.setClip(Integer.toHexString(options).endsWith("4") ? clipRect : null);
        TextRenderer.drawText(g2d, config, graphicsObject, font, textBytes, textString, charSpacing, originY, originX);
        // Restoring the saved clip keeps this record's clip rectangle from applying to later
        // drawing.
        g2d.setClip(oldClip);
    }
}
