package app.chart.axis;

/**
 * The owner of a row of LineStyleButtons: told, by pattern number (0 to 5), when the left button
 * is pressed on one of them and when it is released inside it.
 */
public interface defaultFormat {

    /** The left button went down on the button of pattern. */
    void onPress(int pattern);

    /** The left button came up inside the button of pattern, after a press on it. */
    void onRelease(int pattern);
}
