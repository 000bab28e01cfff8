/*
 * Holds a pen's visibility, its colour and a BasicStroke built once in the constructor from a
 * style code and width; getStroke and getColor hand these to drawing code.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class WmfPen implements CellVisitState {
    /**
     * False only for style 5; a stroke is still built in that case.
     */
    protected boolean visible;

    protected Color color = Color.BLACK;

    protected float width = 1.0F;

    /**
     * 1 is BasicStroke.CAP_ROUND; the join value 0 below is BasicStroke.JOIN_MITER.
     */
    protected int cap = 1;

    protected int join = 0;

    /**
     * BasicStroke rejects a miter limit below 1 for mitered joins.
     */
    protected float miterLimit = 1.0F;

    /**
     * Null for styles other than 1 to 4, which BasicStroke draws as a solid line.
     */
    protected float[] dashArray;

    protected float dashPhase = 1.0F;

    protected BasicStroke stroke;

    public WmfPen(int style, float penWidth, Color c) {
        dashArray = createDashPattern(style);
        // style 5 is PS_NULL
        visible = (style != 5);
        width = penWidth;

        // Widths at or below 1, including 0, become 1.
        if ((width <= 1.0F)) {
            width = 1.0F;
        }

        this.color = c;
        stroke = new BasicStroke(width, cap, join, miterLimit, dashArray, dashPhase);
    }

    @Override
    public int getObjectType() {
        return 3;
    }

    public BasicStroke getStroke() {
        return stroke;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public WmfPen clone() {
        try {
            return (WmfPen) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void draw(Graphics2D g2d, DelayTimer info) {
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Lengths alternate dash and gap, in user-space units.
     */
    private float[] createDashPattern(int style) {
        float dash[] = null;
        switch (style) {
            case 1: // PS_DASH
                dash = new float[2];
                dash[0] = 10.0F;
                dash[1] = 5.0F;
                break;
            case 2: // PS_DOT
                dash = new float[2];
                dash[0] = 4.0F;
                dash[1] = 4.0F;
                break;
            case 3: // PS_DASHDOT
                dash = new float[4];
                dash[0] = 12.0F;
                dash[1] = 4.0F;
                dash[2] = 3.0F;
                dash[3] = 4.0F;
                break;
            case 4: // PS_DASHDOTDOT
                dash = new float[6];
                dash[0] = 12.0F;
                dash[1] = 4.0F;
                dash[2] = 3.0F;
                dash[3] = 4.0F;
                dash[4] = 3.0F;
                dash[5] = 4.0F;
                break;
            default:
                break;
        }
        return dash;
    }
}
