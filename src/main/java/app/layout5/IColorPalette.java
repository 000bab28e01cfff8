package app.layout5;

import java.awt.Color;

/**
 * The colors of a color scheme as the script model reads and changes them, one by one or all at
 * once.
 */
public interface IColorPalette {

    /** Sets the color at the index; false where the index is out of range. */
    boolean setColor(int index, Color color);

    Color getColor(int index);

    Color[] getColors();

    void setColors(Color[] colors);
}
