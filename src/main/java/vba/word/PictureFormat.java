/*
 * Adapts a shape Config to scriptable picture properties. Every public accessor routes through
 * invoke to a same-named Impl method, and getters cast the result of invoke to Double or Integer.
 * Brightness and contrast are held in the model on a 0–100 scale and exposed as 0.0–1.0. Colour
 * type numbering is shifted by one between macro and model. The transparent background uses -1 for
 * true and 0 for false.
 */
package vba.word;

import core.model.shape.Config;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class PictureFormat extends OfficeBaseImpl {
    
    private final static short clsid = 162;
    private Config mPicFormat;
    
    public PictureFormat(Application appliaction, Object parent, Config config) {
        super(appliaction, parent);
        mPicFormat = config;
    }
    
    public double getBrightness() { 
        return ((Double)invoke(this, "getBrightnessImpl", null, null)).doubleValue();
    }
    
    public double getBrightnessImpl() { 
        writeLog("PictureFormat::getBrightness");
        // Divides the model value by 100 and narrows it to float before widening back to double,
        // so a stored 30 is returned as 0.30000001192092896 rather than exactly 0.3.
        float brightness = (float) (mPicFormat.getBrightness() / 100.0);
        return brightness; 
    }
    public void setBrightness(double brightness) {
        invoke(this, "setBrightnessImpl", new Class[] {double.class}, new Object[] {brightness});
    }
    public void setBrightnessImpl(double brightness) { 
        writeLog("PictureFormat::setBrightness(" + brightness + ")");
        // Clamps to 0.0–1.0 before scaling by 100; for example 1.4 stores 100, -0.2 stores 0 and
        // 0.5 stores 50.
        if (brightness < 0.0f) {
            brightness = 0.0f;
        }
        if (brightness > 1.0f) {
            brightness = 1.0f;
        }
        mPicFormat.setBrightness(brightness * 100);
    }
    
    public int getColorType() { 
        return (Integer)invoke(this, "getColorTypeImpl", null, null);
    }
    public int getColorTypeImpl() { 
        writeLog("PictureFormat::getColorType");
        int colorType = 1;
        int type = mPicFormat.getColorType();
        // Model types 0–3 map to 1–4; any other model value falls through the default and reports
        // 1.
        switch (type) {
        case 0:
            colorType = 1;
            break;
        case 1:
            colorType = 2;
            break;
        case 2:
            colorType = 3;
            break;
        case 3:
            colorType = 4;
            break;
        default:
            break;
        }
        return colorType; 
    }
    public void setColorType(int colorType) {
        invoke(this, "setColorTypeImpl", new Class[] {int.class}, new Object[] {colorType});
    }
    
    public void setColorTypeImpl(int colorType) { 
        writeLog("PictureFormat::setColorType(" + colorType + ")");
        int type = 0;
        // Inverse of getColorTypeImpl: 1–4 become model 0–3, and any other input, such as 0 or 5,
        // stores 0.
        switch (colorType) {
        case 1:
            type = 0;
            break;
        case 2:
            type = 1;
            break;
        case 3:
            type = 2;
            break;
        case 4:
            type = 3;
            break;
        default:
            break;
        }
        mPicFormat.setColorType(type);
    }

    public double getContrast() { 
        return ((Double)invoke(this, "getContrastImpl", null, null)).doubleValue();
    }

    public double getContrastImpl() { 
        writeLog("PictureFormat::getContrast");
        // Uses the same float narrowing as getBrightnessImpl, so contrast returns with float
        // precision on the 0–1 scale.
        float contrast = (float) (mPicFormat.getContrast() / 100.0);
        return contrast; 
    }
    
    public void setContrast(double contrast) { 
        invoke(this, "setContrastImpl", new Class[] {double.class}, new Object[] {contrast});
    }
    public void setContrastImpl(double contrast) { 
        writeLog("PictureFormat::setContrast(" + contrast + ")");
        // An argument equal to Float.MAX_VALUE is replaced by 0.5, giving a stored contrast of 50;
        // other values are then clamped to 0.0–1.0, so 2.0 stores 100.
        if (contrast == Float.MAX_VALUE) {
            contrast = 0.5f;
        }
        if (contrast < 0.0f) {
            contrast = 0.0f;
        }
        if (contrast > 1.0f) {
            contrast = 1.0f;
        }
        mPicFormat.setContrast(contrast * 100);
    }
    
    public double getCropBottom() { 
        return ((Double)invoke(this, "getCropBottomImpl", null, null)).doubleValue();
    }
    public double getCropBottomImpl() { 
        writeLog("PictureFormat::getCropBottom");
        // Crop values pass through unscaled in both directions; the setters narrow them to float.
        return mPicFormat.getCropBottom(); 
    }
    
    public void setCropBottom(double cropBottom) { 
        invoke(this, "setCropBottomImpl", new Class[] {double.class}, new Object[] {cropBottom});
    }
    public void setCropBottomImpl(double cropBottom) {
        writeLog("PictureFormat::setCropBottom(" + cropBottom + ")");
        mPicFormat.setCropBottom((float) cropBottom);
    }

    public double getCropLeft() { 
        return ((Double)invoke(this, "getCropLeftImpl", null, null)).doubleValue();
    }
    public double getCropLeftImpl() { 
        writeLog("PictureFormat::getCropLeft");
        return mPicFormat.getCropLeft(); 
    }
    
    public void setCropLeft(double cropLeft) { 
        invoke(this, "setCropLeftImpl", new Class[] {double.class}, new Object[] {cropLeft});
    }
    public void setCropLeftImpl(double cropLeft) {
        writeLog("PictureFormat::setCropLeft(" + cropLeft + ")");
        // Values under 0.01, including 0 and negatives, return early and leave the existing left
        // crop as it was; 0.5 is narrowed to float and stored.
        if (cropLeft - 0.0f < 0.01) {
            return;
        }
        mPicFormat.setCropLeft((float) cropLeft);
    }

    public double getCropRight() {
        return ((Double)invoke(this, "getCropRightImpl", null, null)).doubleValue();
    }
    public double getCropRightImpl() { 
        writeLog("PictureFormat::getCropRight");
        return mPicFormat.getCropRight(); 
    }
    
    public void setCropRight(double cropRight) { 
        invoke(this, "setCropRightImpl", new Class[] {double.class}, new Object[] {cropRight});
    }
    public void setCropRightImpl(double cropRight) { 
        writeLog("PictureFormat::setCropRight(" + cropRight + ")");
        // Uses the same 0.01 threshold as setCropLeftImpl; crop top and bottom have no such check
        // and store any value, including 0.
        if (cropRight - 0.0f < 0.01) {
            return;
        }
        mPicFormat.setCropRight((float) cropRight);
    }

    public double getCropTop() {
        return ((Double)invoke(this, "getCropTopImpl", null, null)).doubleValue();
    }
    public double getCropTopImpl() { 
        writeLog("PictureFormat::getCropTop");
        return mPicFormat.getCropTop(); 
    }
    
    public void setCropTop(double cropTop) { 
        invoke(this, "setCropTopImpl", new Class[] {double.class}, new Object[] {cropTop});
    }
    public void setCropTopImpl(double cropTop) { 
        writeLog("PictureFormat::setCropTop(" + cropTop + ")");
        mPicFormat.setCropTop((float) cropTop);
    }

    public int getTransparencyColor() { 
        return ((Integer)invoke(this, "getTransparencyColorImpl", null, null)).intValue();
    }
    public int getTransparencyColorImpl() { 
        writeLog("PictureFormat::getTransparencyColor");
        Color color = mPicFormat.getTransparencyColor();
        // Takes the packed ARGB int from getRGB on the model colour and converts it with
        // Utilities.translateToVBColor before returning it to the macro.
        return Utilities.translateToVBColor(color.getRGB()); 
    }
    
    public void setTransparencyColor(int color) { 
        invoke(this, "setTransparencyColorImpl", new Class[] {int.class}, new Object[] {color});
    }
    public void setTransparencyColorImpl(int color) { 
        writeLog("PictureFormat::setTransparencyColor(" + color + ")");
        // The macro integer goes through Utilities.translateToJavaColor, and new Color(int) builds
        // a fully opaque colour from the result, ignoring any alpha bits.
        mPicFormat.setTransparencyColor(new Color(Utilities.translateToJavaColor(color)));
    }

    public int getTransparentBackground() { 
        return ((Integer)invoke(this, "getTransparentBackgroundImpl", null, null)).intValue();
    }

    public int getTransparentBackgroundImpl() { 
        writeLog("PictureFormat::getTransparentBackground");
        int back = mPicFormat.isTransparentBackground() ? -1 : 0;
        return back; 
    }
    
    public void setTransparentBackground(int back) { 
        invoke(this, "setTransparentBackgroundImpl", new Class[] {int.class}, new Object[] {back});
    }
    public void setTransparentBackgroundImpl(int back) { 
        writeLog("PictureFormat::setTransparentBackground(" + back + ")");
        // Only -1 turns the background transparent; 0, 1 or any other value turns it off.
        mPicFormat.setTransparentBackground(back == -1);
    }
    
    public void incrementBrightness(double increment) { 
        invoke(this, "incrementBrightnessImpl", new Class[] {double.class}, new Object[] {increment});
    }

    public void incrementBrightnessImpl(double increment) { 
        writeLog("PictureFormat::incrementBrightness(" + increment + ")");
        // Works on the raw 0–100 model value: the increment is scaled by 100 and the sum rounded,
        // so stored 40 plus 0.25 gives 65, and 40 plus 0.7 gives 110, which is then capped to 100.
        double brightness = mPicFormat.getBrightness();
        brightness += increment * 100;
        brightness = Math.round(brightness);
        // Only the bound in the direction of the increment is enforced: a positive step caps at
        // 100, and a zero or negative step floors at 0.
        if (increment > 0) {
            if (brightness > 100.0) {
                brightness = 100.0;
            }
        } else {
            if (brightness < 0.0) {
                brightness = 0.0f;
            }
        }
        mPicFormat.applyBrightness((int)brightness);
    }

    public void incrementContrast(double increment) { 
        invoke(this, "incrementContrastImpl", new Class[] {double.class}, new Object[] {increment});
    }

    public void incrementContrastImpl(double increment) { 
        writeLog("PictureFormat::incrementContrast(" + increment + ")");
        // Mirrors incrementBrightnessImpl on contrast: stored 50 with increment -0.6 gives -10,
        // which is floored to 0, and the int result goes to applyContrast.
        double contrast = mPicFormat.getContrast();
        contrast += increment * 100;
        contrast = Math.round(contrast);
        if (increment > 0) {
            if (contrast > 100.0) {
                contrast = 100.0;
            }
        } else {
            if (contrast < 0.0) {
                contrast = 0.0f;
            }
        }
        mPicFormat.applyContrast((int)contrast);
    }
}
