/*
 * Exposes a picture's brightness, contrast, transparency, crop and color mode to script callers by
 * reading and writing one PictureFormatModel. Most public methods pass the name, parameter types
 * and boxed arguments of their matching Impl method to the inherited invoke. The crop accessors
 * call their Impl methods directly instead. Each Impl logs the call and then converts between the
 * script-side form (fractions 0..1, -1/0 flags, numbered color types) and the values stored in the
 * model.
 */
package vba.powerpoint;

import engine.model.picture.PictureFormatModel;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class PictureFormat extends OfficeBaseImpl{

	private static final short clsid = 4120;
	
	/**
	 * The model that every read and write in this class goes to; it is set once in the
	 * constructor.
	 */
	private PictureFormatModel mPicFormat;
	
	public PictureFormat(Object app, Object parent, PictureFormatModel picFormat) {
		super(app, parent);
		this.mPicFormat = picFormat;
	}

	public void incrementBrightness(float value) {
		invoke(this,"incrementBrightnessImpl",new Class[]{Float.TYPE},new Object[]{Float.valueOf(value)});
	}
	public void incrementBrightnessImpl(float value) {
		writeLog("PictureFormat::incrementBrightness(" + value + ")");
		// Adds the step, scaled by 100, to the stored brightness and rounds it, e.g. 40 + 0.25*100
		// = 65.
		double d = Math.round(mPicFormat.getBrightnessValue() + value * 100);
		// Only the bound in the direction of the step is enforced: 95 + 0.1*100 = 105 becomes 100,
		// and 5 - 0.1*100 = -5 becomes 0.
		if(value > 0)
		{
			if(d > 100)
				d = 100D;
		} else if(d < 0.0D)
			d = 0.0D;
		mPicFormat.setBrightnessValue((int)d);
	}

	public void incrementContrast(float value) {
		invoke(this,"incrementContrastImpl",new Class[]{Float.TYPE},new Object[]{Float.valueOf(value)});
	}
	
	public void incrementContrastImpl(float value) {
		writeLog("PictureFormat::incrementContrast(" + value + ")");
		// Same scaling and rounding as brightness, e.g. contrast 70 plus step 0.5 gives 120, which
		// the positive branch clamps to 100.
		double d = Math.round(mPicFormat.getContrastValue() + value * 100);
		if(value > 0)
		{
			if(d > 100)
				d = 100D;
		} else
		if(d < 0.0D)
			d = 0.0D;
		mPicFormat.setContrastValue((int)d);
	}
	
	public int getTransparentBackground() {
		return Integer.valueOf(((Integer)invoke(this,"getTransparentBackgroundImpl",null,null)).intValue());
	}
	public int getTransparentBackgroundImpl() {
		writeLog("PictureFormat::getTransparentBackground");
		// Uses the script convention of -1 for true and 0 for false.
		return mPicFormat.isTransparentBackground() ? -1 : 0;
	}
	public void setTransparentBackground(int flag) {
		invoke(this,"setTransparentBackgroundImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(flag)});
	}
	public void setTransparentBackgroundImpl(int flag) {
		writeLog("PictureFormat::setTransparentBackground(" + flag + ")");
		// Only -1 turns the transparent background on; 1 or any other value turns it off.
		mPicFormat.setTransparentBackground(flag == -1);
	}
	
	public int getTransparencyColor() {
		return ((Integer)invoke(this,"getTransparencyColorImpl",null,null)).intValue();
	}
	
	public int getTransparencyColorImpl() {
		writeLog("PictureFormat::getTransparencyColor");
		// The model holds a java.awt.Color, and its RGB int is converted into the script color
		// form; the setter does the reverse.
		return Utilities.translateToVBColor(mPicFormat.getTransparencyColor().getRGB());		
	}
	
	public void setTransparencyColor(int col) {
		invoke(this,"setTransparencyColorImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(col)});
	}
	
	public void setTransparencyColorImpl(int col) {
		writeLog("PictureFormat::setTransparencyColor(" + col + ")");
		mPicFormat.setTransparencyColor(new Color(Utilities.translateToJavaColor(col)));
		
	}

	public float getCropTop() {
		return Float.valueOf(getCropTopImpl());
	}

	public float getCropTopImpl() {
		writeLog("PictureFormat::getCropTop");
		return mPicFormat.getCropTopValue();
	}

	public void setCropTop(float value) {
		setCropTopImpl(value);
	}
	
	public void setCropTopImpl(float value) {
		writeLog("PictureFormat::setCropTop(" + value + ")");
		mPicFormat.setCropTop(value);
	}

	public float getCropRight() {
		return Float.valueOf(getCropRightImpl());
	}

	public float getCropRightImpl() {
		writeLog("PictureFormat::getCropRight");
		return mPicFormat.getCropRightValue();
	}

	public void setCropRight(float value) {
		setCropRightImpl(value);
	}
	public void setCropRightImpl(float value) {
		writeLog("PictureFormat::setCropRight(" + value + ")");
		// Any value below 0.01 is ignored, so 0 and negative values leave the right crop
		// unchanged. setCropTop and setCropBottom have no such check.
		if(value - 0 < 0.01)
			return; 
		mPicFormat.setCropRight(value);
	}

	public float getCropLeft() {
		return Float.valueOf(getCropLeftImpl());
	}

	public float getCropLeftImpl() {
		writeLog("PictureFormat::getCropLeft");
		return mPicFormat.getCropLeftValue();
	}

	public void setCropLeft(float value) {
		setCropLeftImpl(value);
	}

	public void setCropLeftImpl(float value) {
		writeLog("PictureFormat::setCropLeft(" + value + ")");
		// Same lower limit as setCropRightImpl: values below 0.01 are dropped without any change
		// to the model.
		if(value - 0 < 0.01)
			return; 
		mPicFormat.setCropLeft(value);
	}

	public float getCropBottom() {
		return Float.valueOf(getCropBottomImpl());
	}
	
	public float getCropBottomImpl() {
		writeLog("PictureFormat::getCropBottom");
		return mPicFormat.getCropBottomValue();
	}

	public void setCropBottom(float value) {
		setCropBottomImpl(value);
	}
	
	public void setCropBottomImpl(float value) {
		writeLog("PictureFormat::setCropBottom(" + value + ")");
		mPicFormat.setCropBottom(value);
	}
	
	public float getCrop() {
		return ((Float)invoke(this,"getCropImpl",null,null)).floatValue();	
	}
	
	public float getCropImpl() {
		writeLog("PictureFormat::getCrop");
		// Returns 0 whatever the model holds.
		return 0.0F;
	}
	
	public float getContrast() {
		return ((Float)invoke(this,"getContrastImpl",null,null)).floatValue();
	}
	
	public float getContrastImpl() {
		writeLog("PictureFormat::getContrast");
		// Stored contrast is a whole percent, so 45 is reported as 0.45.
		return (float)((double)mPicFormat.getContrastValue() / 100D);
	}
	
	public void setContrast(float contrast) {
		invoke(this,"setContrastImpl",new Class[]{Float.TYPE},new Object[]{Float.valueOf(contrast)});
	}	
	
	public void setContrastImpl(float contrast) {
		writeLog("PictureFormat::setContrast(" + contrast + ")");
		// A contrast equal to Float.MAX_VALUE is replaced by 0.5. Any other value is clamped to
		// 0..1 and stored as a percent, e.g. 1.7 becomes 1.0 and is stored as 100.
		if((double)contrast == 3.4028234663852886E+38D)
			contrast = 0.5F;
		if(contrast < 0.0F)
			contrast = 0.0F;
		if(contrast > 1.0F)
			contrast = 1.0F;
		mPicFormat.setContrastPercent(contrast * 100F);

	}
	
	public int getColorType() {
		return ((Integer)invoke(this,"getColorTypeImpl",null,null)).intValue();	
	}
	
	public int getColorTypeImpl() {
		writeLog("PictureFormat::getColorType");
		// Model color modes 0..3 map to script color types 1..4, and any other mode is reported as
		// 1.
		switch(mPicFormat.getColorMode())
		{
		case 0:
			return 1;

		case 1:
			return 2;

		case 2:
			return 3;

		case 3:
			return 4;
		}
		return 1;
	}
	
	public void setColorType(int type) {
		invoke(this,"setColorTypeImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(type)});
	}	
	
	public void setColorTypeImpl(int type) {
		writeLog("PictureFormat::setColorType(" + type + ")");
		int colorMode = 0;
		// This is the inverse of getColorTypeImpl, so type 3 becomes mode 2. Types 1, 0 and
		// anything unknown become mode 0.
		switch(type){
			case 3:
				colorMode = 2;
				break;

			case 2:
				colorMode = 1;
				break;

			case 4:
				colorMode = 3;
				break;

			case 1: // fall through
			default:
				colorMode = 0;
				break;
			}
		mPicFormat.setColorMode(colorMode);
	}
	
	public float getBrightness() {
		return ((Float)invoke(this,"getBrightnessImpl",null,null)).floatValue();
	}
	
	public float getBrightnessImpl() {
		writeLog("PictureFormat::getBrightness");
		// Stored as a whole percent, so 65 is returned as 0.65.
		return (float)((double)mPicFormat.getBrightnessValue() / 100D);
	}
	
	public void setBrightness(float brightness) {
		invoke(this,"setBrightnessImpl",new Class[]{Float.TYPE},new Object[]{Float.valueOf(brightness)});
	}	
	
	public void setBrightnessImpl(float brightness) {
		writeLog("PictureFormat::setBrightness(" + brightness + ")");
		// Out-of-range values are clamped rather than rejected: -0.2 is stored as 0 and 1.3 as
		// 100.
		if(brightness < 0.0F)
			brightness = 0.0F;
		if(brightness > 1.0F)
			brightness = 1.0F;
		mPicFormat.setBrightnessPercent(brightness * 100F);

	}
	
}
