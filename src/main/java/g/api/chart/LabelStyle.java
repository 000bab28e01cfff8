package g.api.chart;

/**
 * The style a chart text element is shown in, as ChartTitle writes it into the title's text
 * record (26): the flag -149, the rotation in degrees (-255), the wrap mode (-148) and the
 * horizontal (-259) and vertical (-258) alignment.
 */
public interface LabelStyle {

    boolean isFlagSet();

    /** The rotation of the text, in degrees. */
    int getRotation();

    int getWrapMode();

    int getHAlign();

    int getVAlign();
}
