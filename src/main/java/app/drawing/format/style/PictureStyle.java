package app.drawing.format.style;

import java.awt.Color;

/**
 * The border of a picture unit, unpacked from its 32-bit border word: bits 0-7 hold the line
 * width in eighths of a point, bits 8-15 the line style, bits 16-23 the colour index.
 */
public class PictureStyle {

    /** Colours of the border colour index 0-16; index 0 is the automatic colour, drawn black. */
    private static final Color[] INDEX_COLORS = {
        Color.black, Color.black, Color.blue, Color.cyan, Color.green, Color.magenta, Color.red,
        Color.yellow, Color.white, new Color(0, 0, 128), new Color(0, 128, 128),
        new Color(0, 128, 0), new Color(128, 0, 128), new Color(128, 0, 0),
        new Color(128, 128, 0), new Color(128, 128, 128), new Color(192, 192, 192)
    };

    /** Line width in eighths of a point. */
    public int width;
    /** Line style. */
    public int style;
    /** Line colour. */
    public Color color;
    /** Set by the reader when the lowest style bit differs between this word and the next. */
    public boolean flipped;

    public PictureStyle(int border) {
        this.width = border & 0xFF;
        this.style = border >> 8 & 0xFF;
        int index = border >> 16 & 0xFF;
        this.color = index < INDEX_COLORS.length ? INDEX_COLORS[index] : Color.black;
    }
}
