package app.gridmenu;

/**
 * What the zoom dialog edits: the zoom of a sheet (type 0), a text document (type 1) or a slide
 * view (type 2), the preset zooms it offers and which of its choices is selected.
 */
public interface FrameEdge {

    /** 0 sheet, 1 text document, 2 slide view. */
    int getType();

    /** The zoom as a fraction, 1.0 for 100%. */
    float getZoom();

    /** Applies the zoom, a fraction; the selected choice says whether it is a fit choice. */
    void setZoom(float zoom);

    /** The preset zooms the dialog lists, as fractions. */
    float[] getScaleFactors();

    /** The width and height the zoom may fit, or null where it has none. */
    int[] getZoomRange();

    /** Whether the view fits its zoom to the window. */
    boolean isFitSelected();

    /** The choice of the dialog that is selected; 3 is fit to the window. */
    void setZoomIndex(int index);
}
