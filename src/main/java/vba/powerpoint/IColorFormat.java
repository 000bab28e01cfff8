package vba.powerpoint;

import java.awt.Color;

/**
 * The owner of a ColorFormat: the object whose color the format reads and writes.
 */
public interface IColorFormat {

    /**
     * @return the color that format stands for
     */
    Color getObjectColor(ColorFormat format);

    /**
     * Sets the color that format stands for to rgb (0xRRGGBB).
     */
    void setObjectColor(ColorFormat format, int rgb);

    /**
     * @return the color that format has before any is set
     */
    Color getDefaultColor(ColorFormat format);
}
