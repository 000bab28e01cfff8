/*
 * A Java2D Paint for a multi-colour gradient. It holds a shape type, a cycle method, a bounding
 * rectangle, the colours and one fewer stop fraction, and hands them to GradientPaintContext in
 * createContext. The setters fall back to 0 for out-of-range shape and cycle values and rescale
 * the fractions so they sum to 1. A null or empty rectangle is replaced by a DPI-scaled 50 by 50
 * square.
 */
package emo.dialog.texture;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public final class GradientFillPaint
    implements Paint
{

    /**
     * setShapeType accepts 0 to 5, matching these constants, while setCycleMethod accepts only 0
     * to 3.
     */
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    private int shapeType;
    private int cycleMethod;
    private Rectangle bounds;
    private float fractions[];
    private Color colors[];
    private int transparency;
    private boolean reversed;
    private boolean inverted;

    public GradientFillPaint(int shapeType, int kind, float x, float y, float w, float h, float fractions[],
                             Color colors[])
    {
        this(shapeType, kind, new Rectangle((int)x, (int)y, (int)w, (int)h), fractions, colors);
    }

    public GradientFillPaint(int shapeType, int kind, Rectangle bounds, float fractions[], Color colors[])
    {
        this(shapeType, kind, bounds, fractions, colors, false, false);
    }

    public GradientFillPaint(int shapeType, int kind, Rectangle bounds, float fractions[], Color colors[],
                             boolean reversed, boolean inverted)
    {
        // Rejects null arrays, fewer than two colours, and any fraction count other than colours
        // minus one; for example, three colours need exactly two fractions.
        if(fractions == null || colors == null || fractions.length != colors.length - 1 || colors.length < 2)
        {
            throw new IllegalArgumentException();
        } else
        {
            setBounds(bounds);
            this.shapeType = shapeType;
            setCycleMethod(kind);
            setFractions(fractions);
            setColors(colors);
            this.reversed = reversed;
            this.inverted = inverted;
            return;
        }
    }

    public Color[] getColors()
    {
        return colors;
    }

    /**
     * The array is copied, so later edits by the caller do not change the paint; transparency is
     * always set to 1, Transparency.OPAQUE.
     */
    public void setColors(Color colors[])
    {
        this.colors = new Color[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
        boolean flag = true;
        if(flag)
            transparency = 1;
        else
            transparency = 3;
    }

    public float[] getFractions()
    {
        return fractions;
    }

    /**
     * Each copied fraction is divided by their total so they sum to 1; for example {1, 3} becomes
     * {0.25, 0.75}.
     */
    public void setFractions(float fractions[])
    {
        float afloat[] = new float[fractions.length];
        System.arraycopy(fractions, 0, afloat, 0, fractions.length);
        float afloat1[] = afloat;
        float f = 0.0F;
        int length = afloat1.length;
        for(int i = 0; i < length; i++)
            f += afloat1[i];
        for(int i = 0; i < length; i++)
            afloat1[i] /= f;
        this.fractions = afloat1;
    }

    public int getCycleMethod()
    {
        return cycleMethod;
    }

    /**
     * Values outside 0..3 fall back to 0.
     */
    public void setCycleMethod(int i)
    {
        if(i < 0 || i > 3)
            i = 0;
        cycleMethod = i;
    }

    public int getShapeType()
    {
        return shapeType;
    }

    public void setShapeType(int i)
    {
        if(i < 0 || i > 5)
            i = 0;
        shapeType = i;
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    /**
     * A negative width or height is flipped by moving the origin back; for example x 10 with width
     * -4 becomes x 6 with width 4. The rectangle passed in is stored and adjusted in place.
     */
    public void setBounds(Rectangle rec)
    {
        if(rec == null || rec.width == 0 || rec.height == 0)
            rec = new Rectangle(0, 0, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50));
        bounds = rec;
        if(rec.width < 0)
        {
            rec.x += rec.width;
            rec.width = -rec.width;
        }
        if(rec.height < 0)
        {
            rec.y += rec.height;
            rec.height = -rec.height;
        }
    }

    public void setAll(int shapeType, int kind, Rectangle bounds, float fractions[], Color colors[])
    {
        setAllFlagged(shapeType, kind, bounds, fractions, colors, false);
    }

    /**
     * Goes through the same setters as the constructor and sets reversed from the flag; inverted
     * keeps its value, and no array-length check is made here.
     */
    public void setAllFlagged(int shapeType, int kind, Rectangle bounds, float fractions[], Color colors[], boolean flag)
    {
        setShapeType(shapeType);
        setCycleMethod(kind);
        setBounds(bounds);
        setFractions(fractions);
        setColors(colors);
        reversed = flag;
    }

    public PaintContext createContext(ColorModel colorModel, Rectangle rectangle, Rectangle2D rectangle2D,
                                      AffineTransform affinetransform, RenderingHints renderinghints)
    {
        // Only the transform is forwarded with the stored fields; the colour model, device bounds,
        // user bounds and hints are ignored.
        return new GradientPaintContext(shapeType, cycleMethod, bounds, fractions, colors, affinetransform, reversed, inverted);
    }

    public int getTransparency()
    {
        return transparency;
    }

}
