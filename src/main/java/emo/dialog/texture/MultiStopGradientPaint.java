/*
 * Like GradientFillPaint, it copies colours on set and replaces empty bounds with a 50 by 50
 * square. It differs in three ways: fractions are clamped into 0..1 instead of rescaled, the
 * fraction and colour counts must be equal, and the shape type is stored without range checks.
 * createContext passes every stored field, including the index table and start and end indices, to
 * GradientPaintContext2.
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

/**
 * A gradient whose stop positions match its colours one to one, with start/end indices and a
 * per-stop index table handed to GradientPaintContext2.
 */
public class MultiStopGradientPaint implements Paint {

	/**
	 * setShapeType stores any value; these constants do not limit it.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	
	private int shapeType;//形状的类型
	private Rectangle bounds; //矩形的边界
	private float fractions[];  //小数部分
	private Color colors[];    //颜色
	/**
	 * The constructor keeps the caller's array by reference, while setIndices stores a copy.
	 */
	private int indices[];
	private int startIndex; //起始索引
	private int endIndex; //结束索引
	private int transparency;
	private boolean reversed;
	private boolean inverted;
	
	public MultiStopGradientPaint(int type, float f, float f1, float f2, float f3,
			float[] afloat, Color acolor[], int indices[], int start, int end) {
		
		this(type,new Rectangle((int)f, (int)f1, (int)f2, (int)f3), afloat, acolor, indices, start, end);
	} 
	
	public MultiStopGradientPaint(int type, Rectangle rectangle, float fractions[], Color color[], int indices[], int start, int end)
    {
        this(type, rectangle, fractions, color, indices, false, false, start, end);
    }

    public MultiStopGradientPaint(int type, Rectangle rectangle, float fractions[], Color colors[], int indices[], boolean flag, boolean flag2, int start, int end)
    {
        // Needs at least two colours and exactly one fraction per colour; for example, three
        // colours need three fractions.
        if(fractions == null || colors == null || fractions.length != colors.length || colors.length < 2)
        {
            throw new IllegalArgumentException();
        } else
        {
            setBounds(rectangle);
            shapeType = type;
            setFractions(fractions);
            setColors(colors);
            startIndex = start;
            endIndex = end;
            this.indices = indices;
            reversed = flag;
            inverted = flag2;
            return;
        }
    }
    
    public Color[] getColors()
    {
        return colors;
    }
    /**
     * Copies the array; transparency is always set to 1, Transparency.OPAQUE.
     */
    public void setColors(Color acolor[])
    {
        colors = new Color[acolor.length];
        System.arraycopy(acolor, 0, colors, 0, acolor.length);
        boolean flag = true;
        if(flag)
            transparency = 1;
        else
            transparency = 3;
    }

    public int[] getIndices()
    {
        return indices;
    }
    
    /**
     * Copies the array; a null argument throws NullPointerException when its length is read.
     */
    public void setIndices(int indexs[])
    {
        indices = new int[indexs.length];
        System.arraycopy(indexs, 0, indices, 0, indexs.length);
    }
    public float[] getFractions()
    {
        return fractions;
    }
    /**
     * Copies and clamps each value into 0..1 without rescaling; for example {-0.2, 0.5, 1.3}
     * becomes {0, 0.5, 1}.
     */
    public void setFractions(float af[])
    {
        float af1[] = new float[af.length];
        System.arraycopy(af, 0, af1, 0, af.length);
        float af2[] = af1;
        int i = 0;
        for(int j = af2.length; i < j; i++) {
			if(af2[i] < 0.0f) {
				af2[i] = 0.0f;
			} else if(af2[i] > 1.0f) {
				af2[i] = 1.0f;
			}
		}
        fractions = af2;
    }
    public int getShapeType()
    {
        return shapeType;
    }
    public void setShapeType(int i)
    {
        shapeType = i;
    }
    public Rectangle getBounds()
    {
        return bounds;
    }
    /**
     * Negative sizes are flipped by moving the origin back, and the rectangle passed in is
     * adjusted in place.
     */
    public void setBounds(Rectangle rectangle)
    {
        if(rectangle == null || rectangle.width == 0 || rectangle.height == 0)
            rectangle = new Rectangle(0, 0, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50));
        bounds = rectangle;
        if(rectangle.width < 0)
        {
            rectangle.x += rectangle.width;
            rectangle.width = -rectangle.width;
        }
        if(rectangle.height < 0)
        {
            rectangle.y += rectangle.height;
            rectangle.height = -rectangle.height;
        }
    }
    
    public int getStartIndex()
    {
        return startIndex;
    }
    public void setStartIndex(int index)
    {
        startIndex = index;
    }
    
    public void setAll(int type, Rectangle rectangle, float afloat[], Color acolor[], int indices[])
    {
        setAllFlagged(type, rectangle, afloat, acolor, indices, false);
    }

    /**
     * Replaces shape, bounds, fractions, colours and indices, and sets reversed from the flag;
     * start, end and inverted keep their values.
     */
    public void setAllFlagged(int type, Rectangle rectangle, float afloat[], Color color[], int indices[], boolean flag)
    {
        setShapeType(type);
        setBounds(rectangle);
        setFractions(afloat);
        setColors(color);
        setIndices(indices);
        reversed = flag;
    }
    
    public int getEndIndex()
    {
        return endIndex;
    }
    
    /**
     * Only the transform is forwarded, together with all stored fields; the other arguments are
     * ignored.
     */
    public PaintContext createContext(ColorModel colormodel, Rectangle rectangle, Rectangle2D rectangle2d, AffineTransform affinetransform, RenderingHints renderinghints)
    {
        return new GradientPaintContext2(shapeType, bounds, startIndex, endIndex, fractions, colors, indices, affinetransform, reversed, inverted);
    }

    public int getTransparency()
    {
        return transparency;
    }

    public boolean isReversed()
    {
        return reversed;
    }

    public boolean isInverted()
    {
        return inverted;
    }
	
}
