/*
 * Exposes a shape's 3-D settings (depth, extrusion colour, perspective, lighting, material,
 * rotation, visibility and preset format) by translating between external numeric codes and the
 * CellRange returned by the shape's getThreeDFormat. Each public accessor passes its Impl method's
 * name, parameter types and boxed arguments to the inherited invoke, and the Impl method logs and
 * does the work. Most settings go straight to that model object. The extrusion colour type is kept
 * only in this wrapper. Booleans use -1 for true and 0 for false, and several preset indexes are
 * one-based outside but zero-based in the model.
 */
package vba.word;

import app.clipboard.ShapeObject;
import app.model.format.CellRange;

import java.awt.Color;

import vba.office.OfficeBaseImpl;

public class ThreeDFormat extends OfficeBaseImpl {
	private static final short clsid = 238;

	/**
	 * Fetched once in the constructor, so every later read and write goes to the format object the
	 * shape held at construction time.
	 */
	private CellRange threeDFormat;
	/**
	 * Held only in this wrapper and never pushed to the model, so it starts at 0 and is lost when
	 * the wrapper is discarded.
	 */
	private int extrusionColorType;
	private ShapeObject shape;

	public ThreeDFormat(Application app, Object parent, ShapeObject shape) {
		super(app, parent);
		this.shape = shape;
		threeDFormat = shape.getThreeDFormat();
	}

	public void setDepth(double dDepth) {
		invoke(this, "setDepthImpl", new Class[] { double.class }, new Object[] { Double.valueOf(dDepth) });
	}

	public void setDepthImpl(double dDepth) {
		writeLog("ThreeDFormat::setDepth(" + dDepth + ")");
		// The model stores depth as a float, so the double is narrowed and may lose precision.
		threeDFormat.setDepth((float) dDepth);
	}

	public double getDepth() {
		return ((Double) invoke(this, "getDepthImpl", null, null)).doubleValue();
	}

	public double getDepthImpl() {
		writeLog("ThreeDFormat::getDepth");
		return threeDFormat.getDepth();
	}

	public ColorFormat getExtrusionColor() {
		return (ColorFormat) invoke(this, "getExtrusionColorImpl", null, null);
	}

	/**
	 * White is the fallback when the model has no extrusion colour. The ARGB value is wrapped in a
	 * new ColorFormat for the same shape each time, with the fixed arguments 4 and 0.
	 */
	public ColorFormat getExtrusionColorImpl() {
		writeLog("ThreeDFormat::getExtrusionColor");
		int argb = Color.white.getRGB();
		Color c = threeDFormat.getExtrusionColor();
		if (c != null) {
			argb = c.getRGB();
		}

		return new ColorFormat((Application) getApplication(), getParent(), shape, argb, 4, 0);
	}

	public void setExtrusionColorType(int iExtrusionColorType) {
		invoke(this, "setExtrusionColorTypeImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(iExtrusionColorType) });
	}

	public void setExtrusionColorTypeImpl(int iExtrusionColorType) {
		writeLog("ThreeDFormat::setExtrusionColorType(" + iExtrusionColorType + ")");
		extrusionColorType = iExtrusionColorType;
	}

	public int getExtrusionColorType() {
		return ((Integer) invoke(this, "getExtrusionColorTypeImpl", null, null)).intValue();
	}

	public int getExtrusionColorTypeImpl() {
		writeLog("ThreeDFormat::getExtrusionColorType");
		return extrusionColorType;
	}

	public void setPerspective(int iPerspective) {
		invoke(this, "setPerspectiveImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(iPerspective) });
	}

	public void setPerspectiveImpl(int iPerspective) {
		writeLog("ThreeDFormat::setPerspective(" + iPerspective + ")");
		// Only -1 turns perspective on. Every other value, including 1, turns it off.
		threeDFormat.setPerspective(iPerspective == -1);
	}

	public int getPerspective() {
		return ((Integer) invoke(this, "getPerspectiveImpl", null, null)).intValue();
	}

	public int getPerspectiveImpl() {
		writeLog("ThreeDFormat::getPerspective");
		return threeDFormat.isPerspective() ? -1 : 0;
	}

	public void setPresetExtrusionDirection(int idx) {
		invoke(this, "setPresetExtrusionDirectionImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(idx) });
	}

	public void setPresetExtrusionDirectionImpl(int nIdx) {
		writeLog("ThreeDFormat::setPresetExtrusionDirection(" + nIdx + ")");
	}

	public int getPresetExtrusionDirection() {
		return ((Integer) invoke(this, "getPresetExtrusionDirectionImpl", null, null)).intValue();
	}

	public int getPresetExtrusionDirectionImpl() {
		writeLog("ThreeDFormat::getPresetExtrusionDirection");
		return 0;
	}

	public void setPresetLightingDirection(int idx) {
		invoke(this, "setPresetLightingDirectionImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(idx) });
	}

	/**
	 * External index n is stored as n-1, so 1 becomes 0. Zero or negative input is ignored and the
	 * current direction stays.
	 */
	public void setPresetLightingDirectionImpl(int nIdx) {
		writeLog("ThreeDFormat::setPresetLightingDirection(" + nIdx + ")");
		if (nIdx > 0) {
			threeDFormat.setLightingDirection(nIdx - 1);
		}
	}

	public int getPresetLightingDirection() {
		return ((Integer) invoke(this, "getPresetLightingDirectionImpl", null, null)).intValue();
	}

	public int getPresetLightingDirectionImpl() {
		writeLog("ThreeDFormat::getPresetLightingDirection");

		// Adds one to undo the shift made by the setter, so a stored 2 reports 3.
		return threeDFormat.getLightingDirection() + 1;
	}

	public void setPresetLightingSoftness(int idx) {
		invoke(this, "setPresetLightingSoftnessImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(idx) });
	}

	/**
	 * Maps 3→0, 1→2 and 2→1. Any other index leaves the softness unchanged.
	 */
	public void setPresetLightingSoftnessImpl(int nIdx) {
		writeLog("ThreeDFormat::setPresetLightingSoftness(" + nIdx + ")");
		if (nIdx == 3) {
			threeDFormat.setLightingSoftness(0);
		} else if (nIdx == 1) {
			threeDFormat.setLightingSoftness(2);
		} else if (nIdx == 2) {
			threeDFormat.setLightingSoftness(1);
		}
	}

	public int getPresetLightingSoftness() {
		return ((Integer) invoke(this, "getPresetLightingSoftnessImpl", null, null)).intValue();
	}

	/**
	 * The float from the model is compared exactly against 0.7, 0.4 and 1.0, giving 2, 1 and 3.
	 * Any other value yields -2.
	 */
	public int getPresetLightingSoftnessImpl() {
		writeLog("ThreeDFormat::getPresetLightingSoftness");
		final float preLightingSoft = threeDFormat.getLightingSoftness();
		if (preLightingSoft == 0.7f) {
			return 2;
		} else if (preLightingSoft == 0.4f) {
			return 1;
		} else if (preLightingSoft == 1.0f) {
			return 3;
		}

		return -2;
	}

	public void setPresetMaterial(int idx) {
		invoke(this, "setPresetMaterialImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(idx) });
	}

	/**
	 * Indexes 1 to 3 pass through unchanged and 4 becomes 0. Any other index leaves materialType
	 * at -1, and the material is not touched.
	 */
	public void setPresetMaterialImpl(int nIdx) {
		writeLog("ThreeDFormat::setPresetMaterial(" + nIdx + ")");
		int materialType = -1;
		switch (nIdx) {
		case 1:
			materialType = 1;
			break;
		case 2:
			materialType = 2;
			break;
		case 3:
			materialType = 3;
			break;
		case 4:
			materialType = 0;
			break;
		default:
			break;
		}

		if (materialType != -1) {
			threeDFormat.setMaterial(materialType);
		}
	}

	public int getPresetMaterial() {
		return ((Integer) invoke(this, "getPresetMaterialImpl", null, null)).intValue();
	}

	/**
	 * Reverses the setter's table: 0→4 and 1 to 3 unchanged. An unknown model value yields -2.
	 */
	public int getPresetMaterialImpl() {
		writeLog("ThreeDFormat::getPresetMaterial");
		final int materialType = threeDFormat.getMaterial();
		int result = -2;
		switch (materialType) {
		case 0:
			result = 4;
			break;
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		case 3:
			result = 3;
			break;
		default:
			break;
		}
		return result;
	}

	public void setRotationX(double dRotationX) {
		invoke(this, "setRotationXImpl", new Class[] { double.class }, new Object[] { Double.valueOf(dRotationX) });
	}

	public void setRotationXImpl(double dRotationX) {
		writeLog("ThreeDFormat::setRotationX(" + dRotationX + ")");
		// The angle is narrowed from double to float before it is stored.
		threeDFormat.setRotationX((float) dRotationX);
	}

	public double getRotationX() {
		return ((Double) invoke(this, "getRotationXImpl", null, null)).doubleValue();
	}

	public double getRotationXImpl() {
		writeLog("ThreeDFormat::getRotationX");
		return threeDFormat.getRotationX();
	}

	public void setRotationY(double dRotationY) {
		invoke(this, "setRotationYImpl", new Class[] { double.class }, new Object[] { Double.valueOf(dRotationY) });
	}

	public void setRotationYImpl(double dRotationY) {
		writeLog("ThreeDFormat::setRotationY(" + dRotationY + ")");
		threeDFormat.setRotationY((float) dRotationY);
	}

	public double getRotationY() {
		return ((Double) invoke(this, "getRotationYImpl", null, null)).doubleValue();
	}

	public double getRotationYImpl() {
		writeLog("ThreeDFormat::getRotationY");
		return threeDFormat.getRotationY();
	}

	public void setVisible(int iThreeD) {
		invoke(this, "setVisibleImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(iThreeD) });
	}

	/**
	 * The model only offers a toggle, so the current state (via getVisible, -1 or 0) is compared
	 * first. For example, if the shape is visible and 0 is passed, it toggles once; if -1 is
	 * passed, nothing happens. Any value other than the current one causes a toggle.
	 */
	public void setVisibleImpl(int iThreeD) {
		writeLog("ThreeDFormat::setVisible(" + iThreeD + ")");
		if (iThreeD != getVisible()) {
			threeDFormat.toggleVisible();
		}
	}

	public int getVisible() {
		return ((Integer) invoke(this, "getVisibleImpl", null, null)).intValue();
	}

	public int getVisibleImpl() {
		writeLog("ThreeDFormat::getVisible");
		return threeDFormat.isVisible() ? -1 : 0;
	}

	public void incrementRotationX(float fX) {
		invoke(this, "incrementRotationXImpl", new Class[] { float.class }, new Object[] { Float.valueOf(fX) });
	}

	public void incrementRotationXImpl(float fX) {
		writeLog("ThreeDFormat::incrementRotationX(" + fX + ")");
		threeDFormat.incrementRotationX(fX);
	}

	public void incrementRotationY(float fY) {
		invoke(this, "incrementRotationYImpl", new Class[] { float.class }, new Object[] { Float.valueOf(fY) });
	}

	public void incrementRotationYImpl(float fY) {
		writeLog("ThreeDFormat::incrementRotationY(" + fY + ")");
		threeDFormat.incrementRotationY(fY);
	}

	public void resetRotation() {
		invoke(this, "resetRotationImpl", null, null);
	}

	public void resetRotationImpl() {
		writeLog("ThreeDFormat::resetRotation");
		threeDFormat.resetRotation();
	}

	public void SetExtrusionDirection(int nofSecs) {
		invoke(this, "SetExtrusionDirectionImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(nofSecs) });
	}

	public void SetExtrusionDirectionImpl(int nofSecs) {
		writeLog("ThreeDFormat::SetExtrusionDirection(" + nofSecs + ")");
	}

	public void setThreeDFormat(int nofSecs) {
		invoke(this, "setThreeDFormatImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(nofSecs) });
	}

	public void setThreeDFormatImpl(int nofSecs) {
		writeLog("ThreeDFormat::setThreeDFormat(" + nofSecs + ")");
		// The external preset is one-based and the model's is zero-based, so 1 is stored as 0.
		threeDFormat.setPresetFormat(nofSecs - 1);
	}

	public int getPresetThreeDFormat() {
		return ((Integer) invoke(this, "getPresetThreeDFormatImpl", null, null)).intValue();
	}

	public int getPresetThreeDFormatImpl() {
		writeLog("ThreeDFormat::getPresetThreeDFormat");
		int result = threeDFormat.getPresetFormat() + 1;
		return result;
	}

}
