package app.ruler;

/**
 * The look of a vertical ruler: the rows are measured down from the header, and the left and
 * right markers bound the height of the text.
 */
public class RulerComponent2 extends CanvasState {

    /** The height of the part above the page that the ruler leaves blank. */
    public float headerHeight;
    /** The height of the view the ruler runs beside. */
    public float viewHeight;
    public BaseNode leftMarker;
    public BaseNode rightMarker;
}
