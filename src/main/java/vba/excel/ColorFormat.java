/*
 * Holds one colour as a packed RGB value and, when built with a ShapeObject, writes changes into
 * that shape's fill or line formatting. fillType selects which formatting the RGB and brightness
 * calls touch, and colorType gates the writes for fill types 0 and 1. getRGB and setRGB convert
 * between the macro colour encoding and the Java colour value through Utilities. Scheme colour and
 * tint and shade are only logged, and getType always returns 1.
 */
package vba.excel;

import app.macro.support.FormatAttributes;

import app.clipboard.ShapeObject;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ColorFormat extends OfficeBaseImpl
{

    private static final short clsid = 2034;

    public ColorFormat(Application application, Object parent, ShapeObject macroShape, int fillType, int colorType) {
        super(application, parent);
        this.macroShape = macroShape;
        this.fillType = fillType;
        this.colorType = colorType;
    }

    public ColorFormat(Application application, Object parent, ShapeObject macroShape, int vbRgb, int fillType, int colorType)
    {
        super(application, parent);
        this.macroShape = macroShape;
        this.colorType = colorType;
        this.fillType = fillType;
        rgb = vbRgb;
    }

    /**
     * Built without a shape, setRGB only updates the cached colour.
     */
    public ColorFormat(Application application, Object parent, int vbRgb, int fillType, int colorType)
    {
        super(application, parent);
        this.colorType = colorType;
        this.fillType = fillType;
        rgb = vbRgb;
    }

    public void setRGB(int vbRgb)
    {
        setRGBImpl(vbRgb);
    }

    public void setRGBImpl(int vbRgb)
    {
        writeLog("ColorFormat::setRGB(" + vbRgb + ")");
        // The cache is updated before the shape check, so later getRGB calls for fill types other
        // than 1 return it even when no shape is attached.
        rgb = Utilities.translateToJavaColor(vbRgb);
        if(macroShape == null)
            return;
        FormatAttributes attr = (FormatAttributes)macroShape.getFormatAttributes(fillType);
        // Fill types 0 and 1 write a visible, solid, non-pattern fill only when colorType is 0,
        // and type 0 also resets transparency to -1. Type 3 sets the shape's fill colour, type 4
        // sets its line colour, and any other type changes only the cache.
        if(fillType == 1)
        {
            if(colorType == 0)
            {
                attr.setVisible(true);
                attr.setFillSolid(true);
                attr.setFillPattern(false);
                attr.setFillColor(new Color(rgb));
                macroShape.setFormatAttributes(attr, 1);
            }
        } else
        if(fillType == 0)
        {
            if(colorType == 0)
            {
                attr.setVisible(true);
                attr.setFillSolid(true);
                attr.setFillPattern(false);
                attr.setFillColor(new Color(rgb));
                attr.setTransparency(-1);
                macroShape.setFormatAttributes(attr, fillType);
            }
        } else
        if(fillType == 3)
        {
            macroShape.getFillFormat().setFillColor(new Color(rgb), -1);
        } else
            if(fillType == 4)
            {
                macroShape.getLineFormat().setLineColor(new Color(rgb), -1);
            }
    }

    public int getRGB()
    {
        return getRGBImpl();
    }

    public int getRGBImpl()
    {
        writeLog("ColorFormat::getRGB");
        // Only fill type 1 with colorType 0 reloads the colour from the shape, refreshing the
        // cache; other combinations return the last cached value.
        if(fillType == 1)
        {
            FormatAttributes attr = (FormatAttributes)macroShape.getFormatAttributes(1);
            if(colorType == 0)
                rgb = attr.color.getRGB();
        }
        return Utilities.translateToVBColor(rgb);
    }

    public void setBrightness(float brightness)
    {
        setBrightnessImpl(brightness);
    }

    public void setBrightnessImpl(float brightness)
    {
        writeLog("ColorFormat::setBrightness(" + brightness + ")");
        // Requires a shape, as getBrightness does; there is no cached brightness to fall back on.
        FormatAttributes attr = (FormatAttributes)macroShape.getFormatAttributes(fillType);
        // Brightness outside 0 to 1 is ignored; inside that range it is stored as a whole
        // percentage, e.g. 0.456 becomes 45 because the cast truncates.
        if(0.0F <= brightness && brightness <= 1.0F)
        {
            attr.setBrightnessValue((int)(brightness * 100F));
            macroShape.setFormatAttributes(attr, fillType);
        }
    }

    public float getBrightness()
    {
        return (Float)invoke(this, "getBrightnessImpl", null, null);
    }

    public float getBrightnessImpl()
    {
        writeLog("ColorFormat::getBrightness");
        FormatAttributes attr = (FormatAttributes)macroShape.getFormatAttributes(fillType);
        // Converts the stored percentage back, e.g. 45 gives 0.45.
        return (float)attr.getBrightnessValue() / 100F;
    }

    public void setSchemeColor(int typeindex)
    {
        invoke(this, "setSchemeColorImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(typeindex)
        });
    }

    public void setSchemeColorImpl(int typeindex)
    {
        writeLog("ColorFormat::setSchemeColor(" + typeindex + ")");
    }

    public int getSchemeColor()
    {
        return ((Integer)invoke(this, "getSchemeColorImpl", null, null)).intValue();
    }

    public int getSchemeColorImpl()
    {
        writeLog("ColorFormat::getSchemeColor");
        return 0;
    }

    public void setTintAndShade(double tint)
    {
        invoke(this, "setTintAndShadeImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(tint)
        });
    }

    public void setTintAndShadeImpl(double tint)
    {
        writeLog("ColorFormat::setTintAndShade(" + tint + ")");
    }

    public double getTintAndShade()
    {
        return ((Double)invoke(this, "getTintAndShadeImpl", null, null)).doubleValue();
    }

    public double getTintAndShadeImpl()
    {
        writeLog("ColorFormat::getTintAndShade");
        return 0.0D;
    }

    public int getType()
    {
        return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
    }

    public int getTypeImpl()
    {
        writeLog("ColorFormat::getType");
        return 1;
    }

    private ShapeObject macroShape;
    private int fillType;
    private int colorType;
    /**
     * Cached packed colour, white until a constructor or setRGB sets it.
     */
    private int rgb = Color.WHITE.getRGB();
}
