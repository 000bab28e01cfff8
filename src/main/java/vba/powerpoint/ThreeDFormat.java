/*
 * Holds the 3D-format properties and actions of a shape as PowerPoint-style accessors, and each
 * one logs its call and stores nothing. Every Impl getter returns 0 or null after logging, and
 * every Impl setter or action only logs its name and arguments. Float properties and the two
 * ColorFormat getters call their Impl method directly. Int properties, the increment methods,
 * resetRotation and the preset setters pass the Impl method's name, parameter types and boxed
 * arguments to the inherited invoke and cast the Object it returns. Because nothing is kept, a set
 * followed by a get still yields 0.
 */
package vba.powerpoint;

import vba.office.OfficeBaseImpl;

public class ThreeDFormat extends OfficeBaseImpl {

	private static final short clsid = 0x1062;

	public ThreeDFormat(Object shell, Object core) {
		super(shell, core);
	}

	// 垂直方向的斜角的下侧上斜角的磅数
	public float getBevelBottomDepth() {
		return getBevelBottomDepthImpl();
	}

	public float getBevelBottomDepthImpl() {
		// Getters log only the class-qualified name with no parentheses, while setters append the
		// value in parentheses.
		writeLog("ThreeDFormat::getBevelBottomDepth");
		return 0;
	}

	public void setBevelBottomDepth(float value) {
		setBevelBottomDepthImpl(value);
	}

	public void setBevelBottomDepthImpl(float value) {
		// Example: setBevelBottomDepth(2.5f) logs ThreeDFormat::setBevelBottomDepth(2.5), and a
		// later getBevelBottomDepth still returns 0 because no field is written.
		writeLog("ThreeDFormat::setBevelBottomDepth(" + value + ")");
	}

	// 底部斜角的宽度。
	public float getBevelBottomInset() {
		return getBevelBottomInsetImpl();
	}

	public float getBevelBottomInsetImpl() {
		writeLog("ThreeDFormat::getBevelBottomInset");
		return 0;
	}

	public void setBevelBottomInset(float value) {
		setBevelBottomInsetImpl(value);
	}

	public void setBevelBottomInsetImpl(float value) {
		writeLog("ThreeDFormat::setBevelBottomInset(" + value + ")");
	}

	// MsoBevelPresetType
	public int getBevelBottomType() {
		// Int-coded properties go through invoke by name, so this string must match
		// getBevelBottomTypeImpl exactly. The Object result is cast to Integer and unboxed to int.
		return (Integer) invoke(this, "getBevelBottomTypeImpl", null, null);
	}

	public int getBevelBottomTypeImpl() {
		writeLog("ThreeDFormat::getBevelBottomType");
		return 0;
	}

	public void setBevelBottomType(int value) {
		// The Class array names the primitive int to match setBevelBottomTypeImpl's parameter,
		// while the Object array carries the value autoboxed. Both arrays must keep the same
		// length and order.
		invoke(this, "setBevelBottomTypeImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setBevelBottomTypeImpl(int value) {
		writeLog("ThreeDFormat::setBevelBottomType(" + value + ")");
	}

	// 垂直方向的磅顶部斜角的斜角的数目
	public float getBevelTopDepth() {
		return getBevelTopDepthImpl();
	}

	public float getBevelTopDepthImpl() {
		writeLog("ThreeDFormat::getBevelTopDepth");
		return 0;
	}

	public void setBevelTopDepth(float value) {
		setBevelTopDepthImpl(value);
	}

	public void setBevelTopDepthImpl(float value) {
		writeLog("ThreeDFormat::setBevelTopDepth(" + value + ")");
	}

	// 顶部斜角的宽度。
	public float getBevelTopInset() {
		return getBevelTopInsetImpl();
	}

	public float getBevelTopInsetImpl() {
		writeLog("ThreeDFormat::getBevelTopInset");
		return 0;
	}

	public void setBevelTopInset(float value) {
		setBevelTopInsetImpl(value);
	}

	public void setBevelTopInsetImpl(float value) {
		writeLog("ThreeDFormat::setBevelTopInset(" + value + ")");
	}

	// MsoBevelPresetType
	public int getBevelTopType() {
		// Same name-based routing as getBevelBottomType, so renaming getBevelTopTypeImpl also
		// requires changing this literal.
		return (Integer) invoke(this, "getBevelTopTypeImpl", null, null);
	}

	public int getBevelTopTypeImpl() {
		writeLog("ThreeDFormat::getBevelTopType");
		return 0;
	}

	public void setBevelTopType(int value) {
		invoke(this, "setBevelTopTypeImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setBevelTopTypeImpl(int value) {
		writeLog("ThreeDFormat::setBevelTopType(" + value + ")");
	}

	// 返回对应于三维对象规范元素中的轮廓颜色的 ColorFormat 对象。
	public ColorFormat getContourColor() {
		return getContourColorImpl();
	}

	public ColorFormat getContourColorImpl() {
		writeLog("ThreeDFormat::getContourColor");
		// Returns null, so any caller must check the result before reading a color from it.
		return null;
	}

	// 轮廓的大小（宽度）。
	public float getContourWidth() {
		return getContourWidthImpl();
	}

	public float getContourWidthImpl() {
		writeLog("ThreeDFormat::getContourWidth");
		return 0;
	}

	public void setContourWidth(float value) {
		setContourWidthImpl(value);
	}

	public void setContourWidthImpl(float value) {
		writeLog("ThreeDFormat::setContourWidth(" + value + ")");
	}

	// 三维效果的深度。
	public float getDepth() {
		return getDepthImpl();
	}

	public float getDepthImpl() {
		writeLog("ThreeDFormat::getDepth");
		return 0;
	}

	public void setDepth(float value) {
		setDepthImpl(value);
	}

	public void setDepthImpl(float value) {
		writeLog("ThreeDFormat::setDepth(" + value + ")");
	}

	/**
	 * Resolves to null through a direct Impl call, like getContourColor. Neither color property
	 * has a setter in this class.
	 */
	public ColorFormat getExtrusionColor() {
		return getExtrusionColorImpl();
	}

	public ColorFormat getExtrusionColorImpl() {
		writeLog("ThreeDFormat::getExtrusionColor");
		return null;
	}

	// MsoExtrusionColorType 决定拉伸填充颜色
	public int getExtrusionColorType() {
		return (Integer) invoke(this, "getExtrusionColorTypeImpl", null, null);
	}

	public int getExtrusionColorTypeImpl() {
		writeLog("ThreeDFormat::getExtrusionColorType");
		return 0;
	}

	public void setExtrusionColorType(int value) {
		// The boxed value is passed as Integer against int.class, the same pattern as every int
		// setter here.
		invoke(this, "setExtrusionColorTypeImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setExtrusionColorTypeImpl(int value) {
		writeLog("ThreeDFormat::setExtrusionColorType(" + value + ")");
	}

	public float getFieldOfView() {
		return getFieldOfViewImpl();
	}

	public float getFieldOfViewImpl() {
		writeLog("ThreeDFormat::getFieldOfView");
		return 0;
	}

	/**
	 * No range is checked. Any float, negative or very large, reaches the Impl and is only written
	 * to the log.
	 */
	public void setFieldOfView(float value) {
		setFieldOfViewImpl(value);
	}

	public void setFieldOfViewImpl(float value) {
		writeLog("ThreeDFormat::setFieldOfView(" + value + ")");
	}

	// 光源和屏幕的相应三维对象的位置的表面之间的夹角。
	public float getLightAngle() {
		return getLightAngleImpl();
	}

	public float getLightAngleImpl() {
		writeLog("ThreeDFormat::getLightAngle");
		return 0;
	}

	public void setLightAngle(float value) {
		setLightAngleImpl(value);
	}

	public void setLightAngleImpl(float value) {
		writeLog("ThreeDFormat::setLightAngle(" + value + ")");
	}

	public int getPerspective() {
		return (Integer) invoke(this, "getPerspectiveImpl", null, null);
	}

	public int getPerspectiveImpl() {
		writeLog("ThreeDFormat::getPerspective");
		return 0;
	}

	public void setPerspective(int value) {
		invoke(this, "setPerspectiveImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPerspectiveImpl(int value) {
		writeLog("ThreeDFormat::setPerspective(" + value + ")");
	}

	// MsoPresetCamera
	public int getPresetCamera() {
		// The write side of this property is setPresetCamera further down, which also goes through
		// invoke.
		return (Integer) invoke(this, "getPresetCameraImpl", null, null);
	}

	public int getPresetCameraImpl() {
		writeLog("ThreeDFormat::getPresetCamera");
		return 0;
	}

	// 返回或设置对于对象的深度的拉伸的方向 MsoPresetExtrusionDirection
	public int getPresetExtrusionDirection() {
		// There is no setPresetExtrusionDirection. The matching write is setExtrusionDirection.
		return (Integer) invoke(this, "getPresetExtrusionDirectionImpl", null, null);
	}

	public int getPresetExtrusionDirectionImpl() {
		writeLog("ThreeDFormat::getPresetExtrusionDirection");
		return 0;
	}

	public int getPresetLighting() {
		return (Integer) invoke(this, "getPresetLightingImpl", null, null);
	}

	public int getPresetLightingImpl() {
		writeLog("ThreeDFormat::getPresetLighting");
		return 0;
	}

	public void setPresetLighting(int value) {
		invoke(this, "setPresetLightingImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPresetLightingImpl(int value) {
		writeLog("ThreeDFormat::setPresetLighting(" + value + ")");
	}

	public int getPresetLightingDirection() {
		return (Integer) invoke(this, "getPresetLightingDirectionImpl", null, null);
	}

	public int getPresetLightingDirectionImpl() {
		writeLog("ThreeDFormat::getPresetLightingDirection");
		return 0;
	}

	public void setPresetLightingDirection(int value) {
		invoke(this, "setPresetLightingDirectionImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPresetLightingDirectionImpl(int value) {
		writeLog("ThreeDFormat::setPresetLightingDirection(" + value + ")");
	}

	// PresetLightingSoftness 枚举常量
	public int getPresetLightingSoftness() {
		return (Integer) invoke(this, "getPresetLightingSoftnessImpl", null, null);
	}

	public int getPresetLightingSoftnessImpl() {
		writeLog("ThreeDFormat::getPresetLightingSoftness");
		return 0;
	}

	public void setPresetLightingSoftness(int value) {
		invoke(this, "setPresetLightingSoftnessImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPresetLightingSoftnessImpl(int value) {
		writeLog("ThreeDFormat::setPresetLightingSoftness(" + value + ")");
	}

	// 返回或设置对三维形状 PresetMaterial 枚举常量的材料类型
	public int getPresetMaterial() {
		return (Integer) invoke(this, "getPresetMaterialImpl", null, null);
	}

	public int getPresetMaterialImpl() {
		writeLog("ThreeDFormat::getPresetMaterial");
		return 0;
	}

	public void setPresetMaterial(int value) {
		invoke(this, "setPresetMaterialImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPresetMaterialImpl(int value) {
		writeLog("ThreeDFormat::setPresetMaterial(" + value + ")");
	}

	// MsoPresetThreeDFormat
	public int getPresetThreeDFormat() {
		// Its write side is setThreeDFormat, not a setter with the same property name.
		return (Integer) invoke(this, "getPresetThreeDFormatImpl", null, null);
	}

	public int getPresetThreeDFormatImpl() {
		writeLog("ThreeDFormat::getPresetThreeDFormat");
		return 0;
	}

	// MsoTriState
	public int getProjectText() {
		return (Integer) invoke(this, "getProjectTextImpl", null, null);
	}

	public int getProjectTextImpl() {
		writeLog("ThreeDFormat::getProjectText");
		return 0;
	}

	public void setProjectText(int value) {
		invoke(this, "setProjectTextImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setProjectTextImpl(int value) {
		writeLog("ThreeDFormat::setProjectText(" + value + ")");
	}

	// 沿 x-轴的度数中返回或设置绕三维对象旋转
	public float getRotationX() {
		// The rotation getters and setters pass degrees straight through to their Impl methods.
		return getRotationXImpl();
	}

	public float getRotationXImpl() {
		writeLog("ThreeDFormat::getRotationX");
		return 0;
	}

	public void setRotationX(float value) {
		setRotationXImpl(value);
	}

	/**
	 * Example: setRotationX(30f) logs ThreeDFormat::setRotationX(30.0), and getRotationX still
	 * returns 0 afterwards.
	 */
	public void setRotationXImpl(float value) {
		writeLog("ThreeDFormat::setRotationX(" + value + ")");
	}

	// 沿 y 轴的度数中返回或设置绕三维对象的旋转。
	public float getRotationY() {
		return getRotationYImpl();
	}

	public float getRotationYImpl() {
		writeLog("ThreeDFormat::getRotationY");
		return 0;
	}

	public void setRotationY(float value) {
		setRotationYImpl(value);
	}

	public void setRotationYImpl(float value) {
		writeLog("ThreeDFormat::setRotationY(" + value + ")");
	}

	// 沿 z 轴的度数中返回或设置绕三维对象旋转。
	public float getRotationZ() {
		return getRotationZImpl();
	}

	public float getRotationZImpl() {
		writeLog("ThreeDFormat::getRotationZ");
		return 0;
	}

	public void setRotationZ(float value) {
		setRotationZImpl(value);
	}

	public void setRotationZImpl(float value) {
		writeLog("ThreeDFormat::setRotationZ(" + value + ")");
	}

	// 返回或设置三维效果是否应用到形状
	public int getVisible() {
		// Although the value is an int, it goes through invoke like the other int properties
		// rather than being called directly.
		return (Integer) invoke(this, "getVisibleImpl", null, null);
	}

	public int getVisibleImpl() {
		writeLog("ThreeDFormat::getVisible");
		return 0;
	}

	public void setVisible(int value) {
		invoke(this, "setVisibleImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setVisibleImpl(int value) {
		writeLog("ThreeDFormat::setVisible(" + value + ")");
	}

	// 浮点中返回或设置的位置在 z 轴上所选的对象，与其原始位置相关的
	public float getZ() {
		// Direct delegation like the rotation floats, so the result is always 0.
		return getZImpl();
	}

	public float getZImpl() {
		writeLog("ThreeDFormat::getZ");
		return 0;
	}

	public void setZ(float value) {
		setZImpl(value);
	}

	public void setZImpl(float value) {
		writeLog("ThreeDFormat::setZ(" + value + ")");
	}

	// 如有必要，以水平方向度旋转指定的绕三维对象的度数 (0.1) 值为负值时会顺时针旋转；正值时会逆时针旋转
	public void incrementRotationHorizontal(float incr) {
		// The increment is boxed to Float and paired with float.class. A call with -15 logs
		// incrementRotationHorizontal(-15.0) and rotates nothing.
		invoke(this, "incrementRotationHorizontalImpl", new Class[] { float.class }, new Object[] { incr });
	}

	public void incrementRotationHorizontalImpl(float incr) {
		writeLog("ThreeDFormat::incrementRotationHorizontal(" + incr + ")");
	}

	// 如有必要，以垂直方向度旋转由指定三维对象的度数 (0.1)
	public void incrementRotationVertical(float incr) {
		invoke(this, "incrementRotationVerticalImpl", new Class[] { float.class }, new Object[] { incr });
	}

	public void incrementRotationVerticalImpl(float incr) {
		writeLog("ThreeDFormat::incrementRotationVertical(" + incr + ")");
	}

	// 沿 x-轴根据指定数量的度数 (1.0) 值为负值会将三维形状向下时，向上移到后面，或者将其正值时，向前并向下移到两侧旋转
	public void incrementRotationX(float incr) {
		// Unlike setRotationX, this goes through invoke, so the Impl name string and float.class
		// must match incrementRotationXImpl.
		invoke(this, "incrementRotationXImpl", new Class[] { float.class }, new Object[] { incr });
	}

	public void incrementRotationXImpl(float incr) {
		writeLog("ThreeDFormat::incrementRotationX(" + incr + ")");
	}

	// 沿 y 轴根据指定数量的度数 (1.0) 值为负值会逆时针旋转形状，而正值会顺时针旋转形状
	public void incrementRotationY(float incr) {
		invoke(this, "incrementRotationYImpl", new Class[] { float.class }, new Object[] { incr });
	}

	public void incrementRotationYImpl(float incr) {
		writeLog("ThreeDFormat::incrementRotationY(" + incr + ")");
	}

	// 沿 z 轴根据指定数量的度数 (1.0) 值为负值会逆时针旋转形状，而正值会顺时针旋转形状
	public void incrementRotationZ(float incr) {
		// Example: incrementRotationZ(90f) logs ThreeDFormat::incrementRotationZ(90.0), and
		// getRotationZ stays 0.
		invoke(this, "incrementRotationZImpl", new Class[] { float.class }, new Object[] { incr });
	}

	public void incrementRotationZImpl(float incr) {
		writeLog("ThreeDFormat::incrementRotationZ(" + incr + ")");
	}

	// 将所选的三维对象的所有的旋转恢复为其最新的预设值
	public void resetRotation() {
		// Passes null for both the parameter types and the arguments, the same convention the
		// no-argument getters use with invoke.
		invoke(this, "resetRotationImpl", null, null);
	}

	public void resetRotationImpl() {
		writeLog("ThreeDFormat::resetRotation");
	}

	// 将形状延伸到指定方向的值MsoPresetExtrusionDirection
	public void setExtrusionDirection(int value) {
		// Writes the value that getPresetExtrusionDirection reads back, but both sides only log or
		// return 0.
		invoke(this, "setExtrusionDirectionImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setExtrusionDirectionImpl(int value) {
		writeLog("ThreeDFormat::setExtrusionDirection(" + value + ")");
	}

	// 相机类型设置为指定的相机 MsoPresetCamera
	public void setPresetCamera(int value) {
		// Pairs with getPresetCamera. The value is only logged.
		invoke(this, "setPresetCameraImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPresetCameraImpl(int value) {
		writeLog("ThreeDFormat::setPresetCamera(" + value + ")");
	}

	// MsoPresetThreeDFormat
	public void setThreeDFormat(int value) {
		// Pairs with getPresetThreeDFormat. Given 3, it logs ThreeDFormat::setThreeDFormat(3).
		invoke(this, "setThreeDFormatImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setThreeDFormatImpl(int value) {
		writeLog("ThreeDFormat::setThreeDFormat(" + value + ")");
	}

}
