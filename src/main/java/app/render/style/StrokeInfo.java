package app.render.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Records the pen related information.
 * 
 */
public class StrokeInfo
{
    private ScaleConverter scaler;

    private Stroke stroke;

    private Color color;

    private int styleId;

    private int flags;

    private int lineWidth;

    private int transparent;

    private int[] dashPattern;

    /**
     * Creates a new StrokeInfo with specified ScaleConverter.
     * 
     * @param scaler the ScaleConverter
     */
    public StrokeInfo(ScaleConverter scaler) {
        this.scaler = scaler;
    }

    /**
     * Updates the stroke properties by specified stroke and color.
     * 
     * @param stroke the new stroke
     * @param color the new color
     * @return true if stroke or color is changed; otherwise false
     */
    protected boolean updateStroke(Stroke stroke, Color color) {
        // A null stored stroke or color always counts as a change; otherwise an equal stroke and
        // color return false without assigning a new id.
        if (this.stroke == null || this.color == null || !this.stroke.equals(stroke) || !this.color.equals(color)) {
            this.stroke = stroke;
            this.color = color;
        } else {
            return false;
        }
        recompute();
        return true;
    }

    /**
     * Calculates all the relative properties for pen record.
     */
    private void recompute() {
        BasicStroke basicStroke = null;
        float[] rawDashArray = null;

        // Strokes that are not BasicStroke fall back to default stroke attributes, and a null
        // color to black, so the pen record is always complete.
        if (stroke instanceof BasicStroke) {
            basicStroke = (BasicStroke) stroke;
        } else {
			basicStroke = new BasicStroke(); // default effect 
		}
        if (color == null) {
			color = Color.BLACK; // default effect 
		}

        // Pen record
        styleId = ++IdSource.nextId;

        // flags, GDI pen style values
        flags = 65536; // PS_GEOMETRIC
        switch (basicStroke.getEndCap()) {
            case BasicStroke.CAP_BUTT:
                flags |= 0x200; // PS_ENDCAP_FLAT
                break;
            case BasicStroke.CAP_ROUND:
                flags |= 0; // PS_ENDCAP_ROUND
                break;
            case BasicStroke.CAP_SQUARE:
                flags |= 0x100; // PS_ENDCAP_SQUARE
                break;
			default: break;
        }
        switch (basicStroke.getLineJoin()) {
            case BasicStroke.JOIN_BEVEL:
                flags |= 0x1000; // PS_JOIN_BEVEL
                break;
            case BasicStroke.JOIN_MITER:
                flags |= 0x2000; // PS_JOIN_MITER
                break;
            case BasicStroke.JOIN_ROUND:
                flags |= 0; // PS_JOIN_ROUND
                break;
			default:
		}
        rawDashArray = basicStroke.getDashArray();
        dashPattern = new int[rawDashArray != null ? rawDashArray.length : 0];
        // PS_SOLID or PS_USERSTYLE
        flags |= (dashPattern.length == 0 ? 0 : 7);
        for (int i = 0; i < dashPattern.length; i++) {
            dashPattern[i] = scaler.scaleToInt(rawDashArray[i]);
        }
        // Only a fully transparent color, alpha 0, is flagged; partial transparency is written as
        // opaque.
        transparent = (color.getAlpha() == 0 ? 1 : 0);
        float pixelLineWidth = basicStroke.getLineWidth();
        lineWidth = scaler.scaleToInt(pixelLineWidth);
    }

    /**
     * Gets the style identity
     * 
     * @return the style identity
     */
    protected int getStyleId() {
        return styleId;
    }

    /**
     * Gets the logical flags.
     * 
     * @return the logical flags
     */
    protected int getFlags() {
        return flags;
    }

    /**
     * Gets the line width.
     * 
     * @return the line width
     */
    protected int getLineWidth() {
        return lineWidth;
    }

    /**
     * Gets the flag to indicate whether transparent or not.
     * 
     * @return the flag
     */
    protected int getTransparent() {
        return transparent;
    }

    /**
     * Gets the RGB of color.
     * 
     * @return the RGB color code
     */
    protected int getColorRgb() {
        return color.getRGB();
    }

    /**
     * Gets the user style dash pattern.
     * 
     * @return the dash pattern
     */
    protected int[] getDashPattern() {
        return dashPattern;
    }

}
