package app.render.style;

/**
 * Converts a length of the drawing (a font size, a pen width, a dash) into the whole units that
 * the font and pen records hold.
 */
public interface ScaleConverter
{
    /**
     * Converts the length and rounds it to a whole unit.
     * 
     * @param value the length in drawing units
     * @return the length in record units
     */
    int scaleToInt(double value);
}
