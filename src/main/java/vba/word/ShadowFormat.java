/*
 * Exposes the shadow of one shape to macros. Each public accessor routes through invoke to an Impl
 * method that logs the call and then reads or writes the ShadowAttribute taken from the shape when
 * the object was built. The Impl methods convert units on the way: offsets move between pixels and
 * points, transparency between a 0–100 integer and a 0–1 fraction, size between a ratio and a
 * percentage, and the shadow type between host numbers 0–23 and macro numbers 21–43, with -2 for
 * none. Setters change only the attribute object; nothing here refreshes the shape afterwards.
 */
package vba.word;

import core.document.effect.ShadowAttribute;
import app.clipboard.ShapeObject;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ShadowFormat extends OfficeBaseImpl {
	private static final short clsid = 188;
	private ShadowAttribute shadow;
	private ShapeObject shape;
	
	public ShadowFormat(Application app, Object parent, ShapeObject shape) {
		super(app, parent);
		this.shape = shape;
		this.shadow = shape.getShadow();
	}
	
	public ColorFormat getForeColor() {
		return (ColorFormat) invoke(this, "getForeColorImpl", null, null);
	}

	public ColorFormat getForeColorImpl() {
		writeLog("ShadowFormat::getForeColor");
		// Black is used when the attribute holds no colour.
		int color = Color.BLACK.getRGB();
		Color c = shadow.getColor();
		if(c != null)
			color = c.getRGB();
		// A new ColorFormat is built on each call, so it holds a snapshot of the current colour.
		return new ColorFormat((Application) getApplication(), this, 
				this.shape, color, 3, 0);
	}
	
	public void setForeColor(ColorFormat value) {
		invoke(this, "setForeColorImpl", new Class[] { ColorFormat.class }, new Object[] { value });
	}

	public void setForeColorImpl(ColorFormat value) {
		writeLog("ShadowFormat::setForeColor(" + value + ")");
		shadow.setColor(new Color(Utilities.translateToJavaColor(value.getRGB())), -1);
	}
	
	public int getObscured() {
		return ((Integer) invoke(this, "getObscuredImpl", null, null));
	}
	
	public int getObscuredImpl() {
		writeLog("ShadowFormat::getObscured");
		return 0;
	}
	
	public void setObscured(int value) {
		invoke(this, "setObscuredImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setObscuredImpl(int value) {
		writeLog("ShadowFormat::setObscured(" + value + ")");
	}
	
	public double getOffsetX() {
		return (Double) invoke(this, "getOffsetXImpl", null, null);
	}
	
	public double getOffsetXImpl() {
		writeLog("ShadowFormat::getOffsetX");
		// Offsets are stored in pixels; macros see points.
		int px = shadow.getOffsetX();
		double pt = Utilities.pixelToPoint(px);
		return pt;
	}
	
	public void setOffsetX(double value) {
		invoke(this, "setOffsetXImpl", new Class[] { double.class }, new Object[] { value });
	}

	public void setOffsetXImpl(double value) {
		writeLog("ShadowFormat::setOffsetX(" + value + ")");
		// The point value is cast to float before conversion, and the Y offset is kept as it is.
		int px = Utilities.pointToPixel((float) value);
		shadow.setOffset(px, shadow.getOffsetY());
	}
	
	public double getOffsetY() {
		return (Double) invoke(this, "getOffsetYImpl", null, null);
	}
	
	public double getOffsetYImpl() {
		writeLog("ShadowFormat::getOffsetY");
		int px = shadow.getOffsetY();
		double pt = Utilities.pixelToPoint(px);
		return pt;
	}
	
	public void setOffsetY(double value) {
		invoke(this, "setOffsetYImpl", new Class[] { double.class }, new Object[] { value });
	}

	public void setOffsetYImpl(double value) {
		writeLog("ShadowFormat::setOffsetY(" + value + ")");
		int px = Utilities.pointToPixel((float) value);
		shadow.setOffset(shadow.getOffsetX(), px);
	}
	
	public double getTransparency() {
		return (Double) invoke(this, "getTransparencyImpl", null, null);
	}
	
	public double getTransparencyImpl() {
		writeLog("ShadowFormat::getTransparency");
		int t = shadow.getTransparency();
		// -1 is passed through unscaled. Any other value is divided by 100, so 40 becomes 0.4.
		if(t==-1)return t;
		return t/100f;
	}
	
	public void setTransparency(double value) {
		invoke(this, "setTransparencyImpl", new Class[] { double.class }, new Object[] { value });
	}

	public void setTransparencyImpl(double value) {
		writeLog("ShadowFormat::setTransparency(" + value + ")");
		// Out-of-range input is clamped, not rejected: 1.5 stores 100, and 0.333 stores 33 because
		// the int cast truncates.
		if(value < 0)value = 0;
		if(value > 1)value = 1;
		shadow.setTransparency((int)(100 * value));
	}
	
	public int getType() {
		return ((Integer) invoke(this, "getTypeImpl", null, null));
	}
	
	public int getTypeImpl() {
		writeLog("ShadowFormat::getType");
		int res;
		// Host types 1–23 map to macro types 21–43, which is the host value plus 20; 0 and any
		// unknown host value give -2.
		switch(shadow.getType()) {
		case 0:
			res = -2;
			break;
		case 1:
			res = 21;
			break;
		case 2:
			res = 22;
			break;
		case 3:
			res = 23;
			break;
		case 4:
			res = 24;
			break;
		case 5:
			res = 25;
			break;
		case 6:
			res = 26;
			break;
		case 7:
			res = 27;
			break;
		case 8:
			res = 28;
			break;
		case 9:
			res = 29;
			break;
		case 10:
			res = 30;
			break;
		case 11:
			res = 31;
			break;
		case 12:
			res = 32;
			break;
		case 13:
			res = 33;
			break;
		case 14:
			res = 34;
			break;
		case 15:
			res = 35;
			break;
		case 16:
			res = 36;
			break;
		case 17:
			res = 37;
			break;
		case 18:
			res = 38;
			break;
		case 19:
			res = 39;
			break;
		case 20:
			res = 40;
			break;
		case 21:
			res = 41;
			break;
		case 22:
			res = 42;
			break;
		case 23:
			res = 43;
			break;
		default:
			res = -2;
			break;
		}
		return res;
	}
	
	public void setType(int value) {
		invoke(this, "setTypeImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setTypeImpl(int value) {
		writeLog("ShadowFormat::setType(" + value + ")");
		//设置阴影效果
		int t = 0;
		// The inverse of getTypeImpl. Any value not listed leaves t at 0, so it clears the type
		// just as -2 does.
		switch(value) {
		case -2:
			t = 0;
			break;
		case 21:
			t = 1;
			break;
		case 22:
			t = 2;
			break;
		case 23:
			t = 3;
			break;
		case 24:
			t = 4;
			break;
		case 25:
			t = 5;
			break;
		case 26:
			t = 6;
			break;
		case 27:
			t = 7;
			break;
		case 28:
			t = 8;
			break;
		case 29:
			t = 9;
			break;
		case 30:
			t = 10;
			break;
		case 31:
			t = 11;
			break;
		case 32:
			t = 12;
			break;
		case 33:
			t = 13;
			break;
		case 34:
			t = 14;
			break;
		case 35:
			t = 15;
			break;
		case 36:
			t = 16;
			break;
		case 37:
			t = 17;
			break;
		case 38:
			t = 18;
			break;
		case 39:
			t = 19;
			break;
		case 40:
			t = 20;
			break;
		case 41:
			t = 21;
			break;
		case 42:
			t = 22;
			break;
		case 43:
			t = 23;
			break;
		default:
			break;
		}
		shadow.setType(t);
	}
	
	public int getVisible() {
		return ((Integer) invoke(this, "getVisibleImpl", null, null));
	}
	
	public int getVisibleImpl() {
		writeLog("ShadowFormat::getVisible");
		// Reports -1 for visible and 0 for hidden, the macro True/False convention.
		return shadow.hasShadow() ? -1 : 0;
	}

	public void setVisible(int value) {
		invoke(this, "setVisibleImpl", new Class[] { int.class }, new Object[] { value });
	}
	
	public void setVisibleImpl(int value) {
		writeLog("ShadowFormat::setVisible(" + value + ")");
		// only toggles when the requested state differs from the current one
		if(value != getVisible()) {
			shadow.toggleShadow();
		}
	}

	public void incrementOffsetX(double value) {
		invoke(this, "incrementOffsetXImpl", new Class[] { double.class }, new Object[] { value });
	}
	
	public void incrementOffsetXImpl(double value) {
		writeLog("ShadowFormat::incrementOffsetX(" + value + ")");
		// The step is converted to pixels on its own before it is added, so each call rounds
		// separately.
		int px = Utilities.pointToPixel((float) value);
		int x = px + shadow.getOffsetX();
		int y = shadow.getOffsetY();
		shadow.setOffset(x, y);
	}

	public void incrementOffsetY(double value) {
		invoke(this, "incrementOffsetYImpl", new Class[] { double.class }, new Object[] { value });
	}
	
	public void incrementOffsetYImpl(double value) {
		writeLog("ShadowFormat::incrementOffsetY(" + value + ")");
		int px = Utilities.pointToPixel((float) value);
		int x = shadow.getOffsetX();
		int y = px + shadow.getOffsetY();
		shadow.setOffset(x, y);
	}

	
	public double getBlur() {
		return (Double) invoke(this, "getBlurImpl", null, null);
	}
	
	public double getBlurImpl() {
		writeLog("ShadowFormat::getBlur");
		// Returned as stored, with no unit conversion, unlike the offsets.
		return shadow.getBlur();
	}
	
	public void setBlur(double value) {
		invoke(this, "setBlurImpl", new Class[] { double.class }, new Object[] { value });
	}
	
	public void setBlurImpl(double value) {
		writeLog("ShadowFormat::setBlur(" + value + ")");
		// Clamped to 1–100, so 0 stores 1 and 250 stores 100.
		if(value < 1)
			value = 1;
		if(value > 100)
			value = 100;
		shadow.setBlur((float)value);
	}
	
	public double getSize() {
		return (Double) invoke(this, "getSizeImpl", null, null);
	}
	
	public double getSizeImpl() {
		writeLog("ShadowFormat::getSize");
		// Size depends on the macro type read through getType: 25 gives 102, 41 gives 90, and any
		// other type except -2 gives 100. Only type -2 reads the stored ratio.
		int t = getType();
		if(t == 25)
			return 102;
		if(t == 41)
			return 90;
		if(t != -2)
			return 100;
		// The stored ratio becomes a percentage, so 0.85 gives 85. A result below 0.001, including
		// any negative result, is reported as 100.
		double s = shadow.getSize() * 100;
		if(s-0f < 0.001)
			return 100f;
		return s;
	}

	public void setSize(double value) {
		invoke(this, "setSizeImpl", new Class[] { double.class }, new Object[] { value });
	}
	
	public void setSizeImpl(double value) {
		writeLog("ShadowFormat::setSize(" + value + ")");
		if(value < 1)
			value = 1;
		if(value > 200)
			value = 200;
		// The value is clamped to 1–200 and stored as a ratio, so 150 stores 1.5 and 500 stores
		// 2.0.
		shadow.setSize((float) value / 100.0f);
	}

}
