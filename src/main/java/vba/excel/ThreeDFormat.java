/*
 * Exposes a shape's three-dimensional effect settings as integer and double properties, reading
 * and writing the ThreeDInfo taken from the ShapeObject at construction. Each public accessor
 * passes the name of its Impl twin, the parameter types and the arguments to the inherited invoke,
 * then casts the returned Object back to the declared type. The Impl method logs the call and does
 * the work. Boolean model flags are exposed as -1 for true and 0 for false. Several enumerations
 * are renumbered between the model's zero-based indices and the exposed constants.
 */
package vba.excel;

import app.clipboard.ShapeObject;
import tools.model.effect.ThreeDInfo;

import java.awt.Color;

import vba.office.OfficeBaseImpl;

public class ThreeDFormat extends OfficeBaseImpl
{
	private static final short clsid = 2202;

	// 定义三维效果对象
	private ThreeDInfo threeDFormat;

	// 定义形状对象
	private ShapeObject shape;
	
	public ThreeDFormat(Object application, Object parent, ShapeObject shape) 
	{
		super(application, parent);
		this.shape = shape;
		this.threeDFormat = shape.getThreeDInfo();
	}

	/**
	 * 获取三维效果深度的值。
	 * @return
	 */
	public double getDepth() 
	{
		// The Impl returns a float widened to double, so a depth set as 0.1 reads back as about
		// 0.10000000149011612.
		return (Double) this.invoke(this, "getDepthImpl", null, null);
	}

	public double getDepthImpl() 
	{
		this.writeLog("ThreeDFormat::getDepth");
		return threeDFormat.getDepth();
	}

	/**
	 * 设置三维形状的深度值。
	 * @param depth
	 */
	public void setDepth(double depth) 
	{
		this.invoke(this, "setDepthImpl", new Class<?>[] {double.class}, new Object[] {depth});
	}
	
	public void setDepthImpl(double depth) 
	{
		this.writeLog("ThreeDFormat::setDepth(" + depth + ")");
		// Narrowed to float for the model, so precision beyond float is lost.
		threeDFormat.setDepth((float) depth);
	}

	/**
	 * 获取挤压颜色的颜色格式。
	 * @return
	 */
	public ColorFormat getExtrusionColor() 
	{
		return (ColorFormat) this.invoke(this, "getExtrusionColorImpl", null, null);
	}
	
	public ColorFormat getExtrusionColorImpl() 
	{
		this.writeLog("ThreeDFormat::getExtrusionColor");
		// White is the fallback when the model holds no extrusion colour, so the ColorFormat is
		// never built from a null colour.
		int color = Color.white.getRGB();
		Color extrusionColor = threeDFormat.getExtrusionColor();
		if (extrusionColor != null) {
			color = extrusionColor.getRGB();
		}
		// A new ColorFormat is built on every call with the fixed arguments 4 and 0, carrying the
		// colour as the packed ARGB int from getRGB.
		return new ColorFormat((Application) this.getApplication(), this.getParent(), shape, color, 4, 0);
	}

	/**
	 * 获取指定三维形状的挤压颜色的类型。 只读 Integer。
	 * @return
	 */
	public int getExtrusionColorType() 
	{
		return (Integer) this.invoke(this, "getExtrusionColorTypeImpl", null, null);
	}
	
	public int getExtrusionColorTypeImpl() 
	{
		this.writeLog("ThreeDFormat::getExtrusionColorType");
		return 0;
	}

	/**
	 * 设置三维形状的挤压颜色的类型。 可读可写 Integer
	 * @param colorType
	 */
	public void setExtrusionColorType(int colorType) 
	{
		this.invoke(this, "setExtrusionColorTypeImpl", new Class<?>[] {int.class}, new Object[] {colorType});
	}
	
	public void setExtrusionColorTypeImpl(int colorType) 
	{
		this.writeLog("ThreeDFormat::setExtrusionColorType(" + colorType + ")");
	}

	/**
	 * 获取三维形状的透视效果。可读可写 Integer。
	 * @return
	 */
	public int getPerspective() 
	{
		return (Integer) this.invoke(this, "getPerspectiveImpl", null, null);
	}

	public int getPerspectiveImpl() 
	{
		this.writeLog("ThreeDFormat::getPerspective");
		// Maps the model flag to -1 when on and 0 when off.
		return threeDFormat.isPerspective() ? -1 : 0;
	}

	/**
	 * 设置三维形状的透视效果。可读可写 Integer
	 * @param perspective
	 */
	public void setPerspective(int perspective) 
	{
		this.invoke(this, "setPerspectiveImpl", new Class<?>[] {int.class}, new Object[] {perspective});
	}
	
	public void setPerspectiveImpl(int perspective) 
	{
		this.writeLog("ThreeDFormat::setPerspective(" + perspective + ")");
		// Only exactly -1 turns perspective on; any other value, including 1, turns it off.
		threeDFormat.setPerspective(perspective == -1);
	}

	/**
	 * 获取三维形状的照明方向。可读可写 Integer。
	 * @return
	 */
	public int getPresetLightingDirection() 
	{
		return (Integer) this.invoke(this, "getPresetLightingDirectionImpl", null, null);
	}
	
	public int getPresetLightingDirectionImpl() 
	{
		this.writeLog("ThreeDFormat::getPresetLightingDirection");
		// Model directions are zero-based and exposed ones start at 1, so a stored 0 reads as 1
		// and a stored 4 reads as 5.
		return threeDFormat.getLightingDirection() + 1;
	}
	
	/**
	 * 设置三维形状的照明方向。
	 * @param lightingDirection
	 */
	public void setPresetLightingDirection(int lightingDirection) 
	{
		this.invoke(this, "setPresetLightingDirectionImpl", new Class<?>[] {int.class}, new Object[] {lightingDirection});
	}
	
	public void setPresetLightingDirectionImpl(int lightingDirection) 
	{
		this.writeLog("ThreeDFormat::setPresetLightingDirection(" + lightingDirection + ")");
		// Values of 0 or below are ignored and leave the direction unchanged; 3 stores index 2,
		// and larger values are passed on unchecked.
		if (lightingDirection > 0) {
			threeDFormat.setLightingDirection(lightingDirection - 1);
		}
	}

	/**
	 * 获取应用于三维形状的照明柔化的预设程度值。
	 * @return
	 */
	public int getPresetLightingSoftness() 
	{
		return (Integer) this.invoke(this, "getPresetLightingSoftnessImpl", null, null);
	}

	public int getPresetLightingSoftnessImpl() 
	{
		this.writeLog("ThreeDFormat::getPresetLightingSoftness");
		float softness = threeDFormat.getLightingSoftness();
		// Exact float comparisons against the stored softness: 0.4f gives 1, 0.7f gives 2, 1f
		// gives 3, and anything else, such as 0.5f, gives -2.
		if (softness == 0.7f) {
			return 2;
		} else if (softness == 0.4f) {
			return 1;
		} else if (softness == 1f) {
			return 3;
		} else {
			// 混合或未知的柔化程度
			return -2;
		}
	}

	/**
	 * 设置应用于三维形状的照明柔化的预设程度值。
	 * @param softness
	 */
	public void setPresetLightingSoftness(int softness) 
	{
		this.invoke(this, "setPresetLightingSoftnessImpl", new Class<?>[] {int.class}, new Object[] {softness});
	}

	public void setPresetLightingSoftnessImpl(int softness) 
	{
		this.writeLog("ThreeDFormat::setPresetLightingSoftness(" + softness + ")");
		// Writes model values 0, 2 and 1 for the exposed 3, 1 and 2; any other input changes
		// nothing.
		if (softness == 3) {
			threeDFormat.setLightingSoftness(0);
		} else if (softness == 1) {
			threeDFormat.setLightingSoftness(2);
		} else if (softness == 2) {
			threeDFormat.setLightingSoftness(1);
		}
	}

	/**
	 * 获取三维形状的预设材质。可读可写。
	 * @return
	 */
	public int getPresetMaterial() 
	{
		return (Integer) this.invoke(this, "getPresetMaterialImpl", null, null);
	}

	public int getPresetMaterialImpl() 
	{
		this.writeLog("ThreeDFormat::getPresetMaterial");
		int material = threeDFormat.getMaterial();
		// Model materials 1 to 3 keep their numbers and model 0 is exposed as 4; any other stored
		// value reads as -2.
		switch (material) {
			case 0:
				return 4;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
		}
		// 混合或未知的材质
		return -2;
	}

	/**
	 * 设置三维形状的预设材质。可读可写。
	 * @param material
	 */
	public void setPresetMaterial(int material) 
	{
		this.invoke(this, "setPresetMaterialImpl", new Class<?>[] {int.class}, new Object[] {material});
	}

	public void setPresetMaterialImpl(int material) 
	{
		this.writeLog("ThreeDFormat::setPresetMaterial(" + material + ")");
		// -1 marks an input outside 1 to 4. This is the inverse of getPresetMaterialImpl, so 4
		// stores 0 and 2 stores 2, while inputs such as 0 or -2 leave the material unchanged.
		int i = -1;
		switch (material) {
			case 1:
				i = 1;
				break;
			case 2:
				i = 2;
				break;
			case 3:
				i = 3;
				break;
			case 4:
				i = 0;
				break;
		}
		if (i != -1) {
			threeDFormat.setMaterial(i);
		}
	}

	/**
	 * 获取对象绕 X 轴的旋转角度的度数。可读可写。
	 * @return
	 */
	public double getRotationX() 
	{
		return (Double) this.invoke(this, "getRotationXImpl", null, null);
	}

	public double getRotationXImpl() 
	{
		this.writeLog("ThreeDFormat::getRotationX");
		return threeDFormat.getRotationX();
	}

	/**
	 * 设置对象绕 X 轴的旋转角度的度数。可读可写。
	 * @param rotation
	 */
	public void setRotationX(double rotation) 
	{
		this.invoke(this, "setRotationXImpl", new Class<?>[] {double.class}, new Object[] {rotation});
	}

	public void setRotationXImpl(double rotation) 
	{
		this.writeLog("ThreeDFormat::setRotationX(" + rotation + ")");
		// The X and Y rotations are kept as float in the model, so, as with depth, a value read
		// back may differ in its last digits from the double that was set.
		threeDFormat.setRotationX((float) rotation);
	}

	/**
	 * 获取对象绕 Y 轴的旋转角度的度数。可读可写。
	 * @return
	 */
	public double getRotationY() 
	{
		return (Double) this.invoke(this, "getRotationYImpl", null, null);
	}

	public double getRotationYImpl() 
	{
		this.writeLog("ThreeDFormat::getRotationY");
		return threeDFormat.getRotationY();
	}

	/**
	 * 设置对象绕 Y 轴的旋转角度的度数。可读可写。
	 * @param rotation
	 */
	public void setRotationY(double rotation) 
	{
		this.invoke(this, "setRotationYImpl", new Class<?>[] {double.class}, new Object[] {rotation});
	}

	public void setRotationYImpl(double rotation) 
	{
		this.writeLog("ThreeDFormat::setRotationY(" + rotation + ")");
		threeDFormat.setRotationY((float) rotation);
	}

	/**
	 * 获取一个值，该值表示三维效果是否可见。可读可写。
	 * @return
	 */
	public int getVisible() 
	{
		return (Integer) this.invoke(this, "getVisibleImpl", null, null);
	}
	
	public int getVisibleImpl() 
	{
		this.writeLog("ThreeDFormat::getVisible");
		// -1 when the effect is shown, 0 when hidden.
		return threeDFormat.isVisible() ? -1 : 0;
	}

	/**
	 * 设置一个值以表示三维效果是否可见。可读可写。
	 * @param visible
	 */
	public void setVisible(int visible) 
	{
		this.invoke(this, "setVisibleImpl", new Class<?>[] {int.class}, new Object[] {visible});
	}
	
	public void setVisibleImpl(int visible) 
	{
		this.writeLog("ThreeDFormat::setVisible(" + visible + ")");
		// Flips the effect only when the requested value differs from the current -1/0 state, so
		// setting the current value again changes nothing. A value other than -1 or 0, such as 1,
		// always differs and so always flips. The check goes through the public getVisible and is
		// dispatched and logged on its own.
		if (visible != this.getVisible()) {
			threeDFormat.toggleVisible();
		}
	}

	/**
	 * 将 RotationX 属性的当前值按照指定的量递增。
	 * @param increment
	 */
	public void incrementRotationX(double increment) 
	{
		this.invoke(this, "incrementRotationXImpl", new Class<?>[] {double.class}, new Object[] {increment});
	}

	public void incrementRotationXImpl(double increment) 
	{
		this.writeLog("ThreeDFormat::incrementRotationX(" + increment + ")");
		threeDFormat.incrementRotationX((float) increment);
	}

	/**
	 * 将 RotationY 属性的当前值按照指定的量递增。
	 * @param increment
	 */
	public void incrementRotationY(double increment) 
	{
		this.invoke(this, "incrementRotationYImpl", new Class<?>[] {double.class}, new Object[] {increment});
	}

	public void incrementRotationYImpl(double increment) 
	{
		this.writeLog("ThreeDFormat::incrementRotationY(" + increment + ")");
		threeDFormat.incrementRotationY((float) increment);
	}
	
	/**
	 * 将三维效果重新设置为默认位置。
	 */
	public void resetRotation() 
	{
		this.invoke(this, "resetRotationImpl", null, null);
	}
	
	public void resetRotationImpl() 
	{
		this.writeLog("ThreeDFormat::resetRotation");
		threeDFormat.resetRotation();
	}
	
	/**
	 * 指定三维内部效果方向。
	 * @param direction
	 */
	public void setExtrusionDirection(int direction) 
	{
		this.invoke(this, "setExtrusionDirectionImpl", new Class<?>[] {int.class}, new Object[] {direction});
	}
	
	public void setExtrusionDirectionImpl(int direction) 
	{
		this.writeLog("ThreeDFormat::setExtrusionDirection(" + direction + ")");
	}
	
	/**
	 * 获取三维内部效果的预设方向。
	 * @return
	 */
	public int getPresetExtrusionDirection()  
	{
		return (Integer) this.invoke(this, "getPresetExtrusionDirectionImpl", null, null);
	}
	
	public int getPresetExtrusionDirectionImpl() 
	{
		this.writeLog("ThreeDFormat::getPresetExtrusionDirection");
		return 0;
	}
	
	/**
	 * 设置三维格式的预设样式。
	 * @param presetThreeDFormat
	 */
	public void setPresetThreeDFormat(int presetThreeDFormat) 
	{
		this.invoke(this, "setPresetThreeDFormatImpl", new Class<?>[] {int.class}, new Object[] {presetThreeDFormat});
	}
	
	public void setPresetThreeDFormatImpl(int presetThreeDFormat) 
	{
		this.writeLog("ThreeDFormat::setPresetThreeDFormat(" + presetThreeDFormat + ")");
		// Exposed presets start at 1 and model presets at 0, so preset 1 stores 0; the value is
		// shifted without a range check.
		threeDFormat.setPresetFormat(presetThreeDFormat - 1);
	}
	
	/**
	 * 获取三维格式的预设样式。
	 * @return
	 */
	public int getPresetThreeDFormat() 
	{
		return (Integer) this.invoke(this, "getPresetThreeDFormatImpl", null, null);
	}

	public int getPresetThreeDFormatImpl() 
	{
		this.writeLog("ThreeDFormat::getPresetThreeDFormat");
		// Reverses the shift in setPresetThreeDFormatImpl, so a stored 0 reads as 1.
		return threeDFormat.getPresetFormat() + 1;
	}
	
}
