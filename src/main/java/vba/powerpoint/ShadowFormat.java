/*
 * Exposes a shape's shadow effect through scripting-style get/set properties. Each public accessor
 * forwards to a matching Impl method, either directly or through the base class's invoke, which
 * takes the method name and parameter types. Each Impl logs its call, then reads or writes the
 * Dispatch taken from the shape at construction. Values are converted between scripting and stored
 * forms: percent to fraction for size, fraction to integer percent for transparency, codes -2 and
 * 21..43 to stored types 0..23, and -1/0 for visibility. Setters clamp out-of-range input rather
 * than reject it, and reading size depends on the current type.
 */
package vba.powerpoint;

import app.clipboard.ShapeObject;
import app.graphics.effect.Dispatch;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ShadowFormat extends OfficeBaseImpl
{
	private static final short clsid = 4159;
	
	private ShapeObject shape;
	/**
	 * Shadow effect fetched once in the constructor; every accessor below reads or writes this
	 * same object.
	 */
	private Dispatch shadow;
	
	/**
	 * The shape must not be null, since its shadow is fetched here.
	 */
	public ShadowFormat(Object application, Object parent, ShapeObject shape)
	{
		super(application, parent);
		this.shape = shape;
		this.shadow = shape.getShadow();
	}

	public float getBlur()
	{
		return getBlurImpl();
	}
	
	public float getBlurImpl()
	{
		writeLog("ShadowFormat::getBlur");
		return shadow.getBlur();
	}
	
	public void setBlur(float blur)
	{
		setBlurImpl(blur);
	}
	
	public void setBlurImpl(float blur)
	{
		writeLog("ShadowFormat::setBlur(" + blur + ")");
		// Out-of-range blur is clamped, not rejected: 0.5 becomes 1 and 150 becomes 100.
		if(blur < 1)blur = 1;
		if(blur > 100)blur = 100;
		shadow.setBlur(blur);
	}
	
	public ColorFormat getForeColor()
	{
		return getForeColorImpl();
	}
	
	public ColorFormat getForeColorImpl()
	{
		writeLog("ShadowFormat::getForeColor");
		return null;
	}
	
	public void setForeColor(ColorFormat format)
	{
		setForeColorImpl(format);
	}
	
	public void setForeColorImpl(ColorFormat format)
	{
		writeLog("ShadowFormat::setForeColor(" + format + ")");
		// Only the RGB value of format is used, passed through Utilities.translateToJavaColor
		// before a Color is built from it; format must not be null, since getRGB is called on it
		// directly.
		shadow.setColor(new Color(Utilities.translateToJavaColor(format.getRGB())), -1);
	}
	
	public int getObscured()
	{
		// The Object that invoke returns is cast to Integer and unboxed to match the Impl's int
		// return.
		return ((Integer)invoke(this, "getObscuredImpl", null, null)).intValue();
	}
	
	public int getObscuredImpl()
	{
		writeLog("ShadowFormat::getObscured");
		return 0;
	}
	
	public void setObscured(int obscured)
	{
		// The int is autoboxed into the argument array, and int.class names the Impl's parameter
		// type for the lookup by name.
		invoke(this, "setObscuredImpl", new Class[]{int.class}, new Object[]{obscured});
	}
	
	public void setObscuredImpl(int obscured)
	{
		writeLog("ShadowFormat::setObscured(" + obscured + ")");
	}
	
	public float getOffsetX()
	{
		return getOffsetXImpl();
	}
	
	public float getOffsetXImpl()
	{
		writeLog("ShadowFormat::getOffsetX");
		return shadow.getOffsetX();
	}
	
	public void setOffsetX(float offsetX)
	{
		setOffsetXImpl(offsetX);
	}
	
	public void setOffsetXImpl(float offsetX)
	{
		writeLog("ShadowFormat::setOffsetX(" + offsetX + ")");
		// The float is truncated toward zero, so 3.7 becomes 3 and -2.5 becomes -2; the current Y
		// offset is read back so only X changes.
		shadow.setOffset((int)offsetX, shadow.getOffsetY());
	}
	
	public float getOffsetY()
	{
		return getOffsetYImpl();
	}
	
	public float getOffsetYImpl()
	{
		writeLog("ShadowFormat::getOffsetY");
		return shadow.getOffsetY();
	}
	
	public void setOffsetY(float offsetY)
	{
		setOffsetYImpl(offsetY);
	}
	
	public void setOffsetYImpl(float offsetY)
	{
		writeLog("ShadowFormat::setOffsetY(" + offsetY + ")");
		// Y is truncated to int the same way, and the stored X offset is kept.
		shadow.setOffset(shadow.getOffsetX(), (int)offsetY);
	}
	
	public int getRotateWithShape()
	{
		return ((Integer)invoke(this, "getRotateWithShapeImpl", null, null)).intValue();
	}
	
	public int getRotateWithShapeImpl()
	{
		writeLog("ShadowFormat::getRotateWithShape");
		return 0;
	}
	
	public void setRotateWithShape(int rotate)
	{
		invoke(this, "setRotateWithShapeImpl", new Class[]{int.class}, new Object[]{rotate});
	}
	
	public void setRotateWithShapeImpl(int rotate)
	{
		writeLog("ShadowFormat::setRotateWithShape(" + rotate + ")");
	}
	
	public float getSize()
	{
		return getSizeImpl();
	}
	
	public float getSizeImpl()
	{
		writeLog("ShadowFormat::getSize");
		// Goes through getType, so the stored shadow type decides the result: type 25 gives 102,
		// type 41 gives 90, and any other type except -2 gives a fixed 100.
		int type = getType();
		if(type == 25)return 102.0f;
		if(type == 41)return 90.0f;
		if(type != -2)return 100.0f;
		// only the default shadow type carries its own size
		float size = shadow.getSize() * 100.0f;
		// The stored value is a fraction, so 0.75 reads as 75; any product below 0.001, zero or
		// negative included, falls back to 100.
		if(size - 0.0f < 0.001)return 100.0f;
		return size;
	}
	
	public void setSize(float size)
	{
		setSizeImpl(size);
	}
	
	public void setSizeImpl(float size)
	{
		writeLog("ShadowFormat::setSize(" + size + ")");
		// Size is kept between 1 and 200 percent and stored as a fraction: 150 is stored as 1.5
		// and reads back through getSize as 150 while the type is -2, and 250 is clamped to 200
		// and stored as 2.0.
		if(size < 1.0f)size = 1.0f;
		if(size > 200.0f)size = 200.0f;
		shadow.setSize(size / 100.0f);
	}
	
	public int getStyle()
	{
		return ((Integer)invoke(this, "getStyleImpl", null, null)).intValue();
	}
	
	/**
	 * Reads the same stored type as getTypeImpl and maps it identically, so style and type report
	 * the same code.
	 */
	public int getStyleImpl()
	{
		writeLog("ShadowFormat::getStyle");
		// internal types 1..23 map to 21..43, anything else to -2
		switch(shadow.getType())
		{
		case 0:
			return -2;
		case 1:
			return 21;
		case 2:
			return 22;
		case 3:
			return 23;
		case 4:
			return 24;
		case 5:
			return 25;
		case 6:
			return 26;
		case 7:
			return 27;
		case 8:
			return 28;
		case 9:
			return 29;
		case 10:
			return 30;
		case 11:
			return 31;
		case 12:
			return 32;
		case 13:
			return 33;
		case 14:
			return 34;
		case 15:
			return 35;
		case 16:
			return 36;
		case 17:
			return 37;
		case 18:
			return 38;
		case 19:
			return 39;
		case 20:
			return 40;
		case 21:
			return 41;
		case 22:
			return 42;
		case 23:
			return 43;
		}
		return -2;
	}
	
	public void setStyle(int style)
	{
		invoke(this, "setStyleImpl", new Class[]{int.class}, new Object[]{style});
	}
	
	/**
	 * Writes the same stored type that setTypeImpl writes, so setting the style also changes what
	 * getType and getSize see; an unlisted code such as 50 stores 0 and reads back as -2.
	 */
	public void setStyleImpl(int value)
	{
		writeLog("ShadowFormat::setStyle(" + value + ")");
		int style = 0;
		switch(value)
		{
		case -2:
			style = 0;
			break;
		case 21:
			style = 1;
			break;
		case 22:
			style = 2;
			break;
		case 23:
			style = 3;
			break;
		case 24:
			style = 4;
			break;
		case 25:
			style = 5;
			break;
		case 26:
			style = 6;
			break;
		case 27:
			style = 7;
			break;
		case 28:
			style = 8;
			break;
		case 29:
			style = 9;
			break;
		case 30:
			style = 10;
			break;
		case 31:
			style = 11;
			break;
		case 32:
			style = 12;
			break;
		case 33:
			style = 13;
			break;
		case 34:
			style = 14;
			break;
		case 35:
			style = 15;
			break;
		case 36:
			style = 16;
			break;
		case 37:
			style = 17;
			break;
		case 38:
			style = 18;
			break;
		case 39:
			style = 19;
			break;
		case 40:
			style = 20;
			break;
		case 41:
			style = 21;
			break;
		case 42:
			style = 22;
			break;
		case 43:
			style = 23;
			break;
		default:
			style = 0;
		}
		shadow.setType(style);
	}
	
	public float getTransparency()
	{
		return getTransparencyImpl();
	}
	
	public float getTransparencyImpl()
	{
		writeLog("ShadowFormat::getTransparency");
		// Stored transparency is an integer percent; -1 is returned as it is rather than divided,
		// so 45 reads as 0.45 but -1 reads as -1.
		int tran = shadow.getTransparency();
		if(tran == -1)return tran;
		float f = (float)tran / 100.0f;
		return f;
	}
	
	public void setTransparency(float transparency)
	{
		setTransparencyImpl(transparency);
	}
	
	public void setTransparencyImpl(float transparency)
	{
		writeLog("ShadowFormat::setTransparency(" + transparency + ")");
		// Clamped to 0..1, then scaled and truncated to a whole percent: 0.456 stores 45, and 1.5
		// clamps to 1 and stores 100.
		if(transparency < 0)transparency = 0;
		if(transparency > 1)transparency = 1;
		shadow.setTransparency((int)(transparency * 100));
	}
	
	public int getType()
	{
		return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
	}
	
	/**
	 * getSizeImpl reads this to pick its size rule; for example, stored 5 reads as 25, for which
	 * getSize reports 102.
	 */
	public int getTypeImpl()
	{
		writeLog("ShadowFormat::getType");
		// internal types 1..23 map to 21..43, anything else to -2
		switch(shadow.getType())
		{
		case 0:
			return -2;
		case 1:
			return 21;
		case 2:
			return 22;
		case 3:
			return 23;
		case 4:
			return 24;
		case 5:
			return 25;
		case 6:
			return 26;
		case 7:
			return 27;
		case 8:
			return 28;
		case 9:
			return 29;
		case 10:
			return 30;
		case 11:
			return 31;
		case 12:
			return 32;
		case 13:
			return 33;
		case 14:
			return 34;
		case 15:
			return 35;
		case 16:
			return 36;
		case 17:
			return 37;
		case 18:
			return 38;
		case 19:
			return 39;
		case 20:
			return 40;
		case 21:
			return 41;
		case 22:
			return 42;
		case 23:
			return 43;
		}
		return -2;
	}
	
	public void setType(int value)
	{
		invoke(this, "setTypeImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	/**
	 * Each code 21..43 stores the code minus 20, so 30 stores 10; -2 and every other value store
	 * 0.
	 */
	public void setTypeImpl(int value)
	{
		writeLog("ShadowFormat::setType(" + value + ")");
		int type = 0;
		switch(value)
		{
		case -2:
			type = 0;
			break;
		case 21:
			type = 1;
			break;
		case 22:
			type = 2;
			break;
		case 23:
			type = 3;
			break;
		case 24:
			type = 4;
			break;
		case 25:
			type = 5;
			break;
		case 26:
			type = 6;
			break;
		case 27:
			type = 7;
			break;
		case 28:
			type = 8;
			break;
		case 29:
			type = 9;
			break;
		case 30:
			type = 10;
			break;
		case 31:
			type = 11;
			break;
		case 32:
			type = 12;
			break;
		case 33:
			type = 13;
			break;
		case 34:
			type = 14;
			break;
		case 35:
			type = 15;
			break;
		case 36:
			type = 16;
			break;
		case 37:
			type = 17;
			break;
		case 38:
			type = 18;
			break;
		case 39:
			type = 19;
			break;
		case 40:
			type = 20;
			break;
		case 41:
			type = 21;
			break;
		case 42:
			type = 22;
			break;
		case 43:
			type = 23;
			break;
		default:
			type = 0;
		}
		shadow.setType(type);
	}
	
	public int getVisible()
	{
		return ((Integer)invoke(this, "getVisibleImpl", null, null)).intValue();
	}
	
	public int getVisibleImpl()
	{
		writeLog("ShadowFormat::getVisible");
		// Visible is reported as -1 and hidden as 0.
		return shadow.isVisible() ? -1 : 0;
	}
	
	public void setVisible(int visible)
	{
		invoke(this, "setVisibleImpl", new Class[]{int.class}, new Object[]{visible});
	}
	
	public void setVisibleImpl(int visible)
	{
		writeLog("ShadowFormat::setVisible(" + visible + ")");
		// The shadow offers only a toggle, so the wanted state is first compared with the current
		// one. Repeating -1 or 0 leaves the state as it is, but any other value matches neither,
		// so each such call toggles.
		if(visible != getVisible())shadow.toggleVisible();
	}

	public void incrementOffsetX(float increment)
	{
		invoke(this, "incrementOffsetXImpl", new Class[]{float.class}, new Object[]{increment});
	}

	public void incrementOffsetXImpl(float increment)
	{
		writeLog("ShadowFormat::incrementOffsetX(" + increment + ")");
		// setOffsetX stores its argument cast to int, but here the increment is first converted
		// from points to pixels by Utilities.pointToPixel, then added to the current X offset
		// while Y is kept.
		int d = Utilities.pointToPixel(increment);
		shadow.setOffset(shadow.getOffsetX() + d, shadow.getOffsetY());
	}

	public void incrementOffsetY(float increment)
	{
		invoke(this, "incrementOffsetYImpl", new Class[]{float.class}, new Object[]{increment});
	}

	public void incrementOffsetYImpl(float increment)
	{
		writeLog("ShadowFormat::incrementOffsetY(" + increment + ")");
		int d = Utilities.pointToPixel(increment);
		// Same conversion as incrementOffsetXImpl, added to the Y offset while X is kept.
		shadow.setOffset(shadow.getOffsetX(), shadow.getOffsetY() + d);
	}
}
