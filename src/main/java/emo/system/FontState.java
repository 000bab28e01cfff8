package emo.system;

/**
 * The font attributes a context applies to the next text typed: bold, italic, the underline
 * kind (0 none) and the size in points. The format commands set them as they apply a format.
 */
public class FontState {

    public boolean bold;

    public boolean italic;

    /** The underline kind; 0 is none. */
    public int underline;

    /** The size in points. */
    public float fontSize;
}
