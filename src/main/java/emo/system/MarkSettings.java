package emo.system;

/**
 * The ink mark settings of a context: the colour and the line style of each pen kind (the pen, the
 * highlighter and pens 4, 10 and 11), which the shape controller reads and writes as the user picks
 * them.
 * <p>
 * A colour is an RGB int, or -1 for Boolean.FALSE, -3 for Boolean.TRUE and -2 for the pen kind's
 * default colour. A line style is an index into the controller's width table (0 to 8), or a width
 * in thousandths of a point when above 10.
 */
public class MarkSettings {

    /** The colour value that stands for the pen kind's default colour. */
    public static final int DEFAULT_COLOR = -2;

    private int penColor = DEFAULT_COLOR;
    private int highlighterColor = DEFAULT_COLOR;
    private int pen4Color = DEFAULT_COLOR;
    private int pen10Color = DEFAULT_COLOR;
    private int pen11Color = DEFAULT_COLOR;

    private int penLineStyle;
    private int highlighterLineStyle;
    private int pen4LineStyle;
    private int pen10LineStyle;
    private int pen11LineStyle;

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public int getHighlighterColor() {
        return highlighterColor;
    }

    public void setHighlighterColor(int color) {
        this.highlighterColor = color;
    }

    public int getPen4Color() {
        return pen4Color;
    }

    public void setPen4Color(int color) {
        this.pen4Color = color;
    }

    public int getPen10Color() {
        return pen10Color;
    }

    public void setPen10Color(int color) {
        this.pen10Color = color;
    }

    public int getPen11Color() {
        return pen11Color;
    }

    public void setPen11Color(int color) {
        this.pen11Color = color;
    }

    public int getPenLineStyle() {
        return penLineStyle;
    }

    public void setPenLineStyle(int style) {
        this.penLineStyle = style;
    }

    public int getHighlighterLineStyle() {
        return highlighterLineStyle;
    }

    public void setHighlighterLineStyle(int style) {
        this.highlighterLineStyle = style;
    }

    public int getPen4LineStyle() {
        return pen4LineStyle;
    }

    public void setPen4LineStyle(int style) {
        this.pen4LineStyle = style;
    }

    public int getPen10LineStyle() {
        return pen10LineStyle;
    }

    public void setPen10LineStyle(int style) {
        this.pen10LineStyle = style;
    }

    public int getPen11LineStyle() {
        return pen11LineStyle;
    }

    public void setPen11LineStyle(int style) {
        this.pen11LineStyle = style;
    }
}
