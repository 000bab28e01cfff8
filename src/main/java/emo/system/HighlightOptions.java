package emo.system;

import java.awt.Color;

/**
 * How a context's sheets highlight the active cell's row and column: the colour (null for the
 * default), the style (0 to 12) and whether the cross mode (highlight command 202 rather than 201)
 * is chosen.
 */
public class HighlightOptions {

    public Color color;
    public int style;
    public boolean crossMode;
}
