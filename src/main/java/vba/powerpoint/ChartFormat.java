package vba.powerpoint;

import vba.office.Adjustments;
import vba.office.GlowFormat;
import vba.office.OfficeBaseImpl;
import vba.office.SoftEdgeFormat;

/**
 * Contains the formatting properties for a single element in a Chart object.
 */
public class ChartFormat extends OfficeBaseImpl {

	/**
	 * Class id of this wrapper.
	 */
	private static final short clsid = 4033;

	public ChartFormat(Object parent, Object application) {
		super(parent, application);
	}

	/**
	 * @return Returns an object that represents fill formatting. The property
	 *         is read-only.
	 */
	public FillFormat getFill() {
		return (FillFormat) invoke(this, "getFillImpl", null, null);
	}

	/**
	 * @return Returns an object that represents fill formatting. The property
	 *         is read-only.
	 */
	public FillFormat getFillImpl() {
		writeLog("ChartFormat::getFill");
		return null;
	}

	/**
	 * @return Returns an object that represents glow formatting. The property
	 *         is read-only.
	 */
	public GlowFormat getGlow() {
		return (GlowFormat) invoke(this, "getGlowImpl", null, null);
	}

	/**
	 * @return Returns an object that represents glow formatting. The property
	 *         is read-only.
	 */
	public GlowFormat getGlowImpl() {
		writeLog("ChartFormat::getGlow");
		return null;
	}

	/**
	 * @return Returns an object that represents line formatting. The property
	 *         is read-only.
	 */
	public LineFormat getLine() {
		return (LineFormat) invoke(this, "getLineImpl", null, null);
	}

	/**
	 * @return Returns an object that represents line formatting. The property
	 *         is read-only.
	 */
	public LineFormat getLineImpl() {
		writeLog("ChartFormat::getLine");
		return null;
	}

	/**
	 * @return Returns a PictureFormat object that contains picture formatting.
	 */
	public PictureFormat getPictureFormat() {
		return (PictureFormat) invoke(this, "getPictureFormatImpl", null, null);
	}

	/**
	 * @return Returns a PictureFormat object that contains picture formatting.
	 */
	public PictureFormat getPictureFormatImpl() {
		writeLog("ChartFormat::getPictureFormat");
		return null;
	}

	/**
	 * @return Returns a Shadow object that contains shadow formatting.
	 */
	public ShadowFormat getShadow() {
		return (ShadowFormat) invoke(this, "getShadowImpl", null, null);
	}

	/**
	 * @return Returns a Shadow object that contains shadow formatting.
	 */
	public ShadowFormat getShadowImpl() {
		writeLog("ChartFormat::getShadow");
		return null;
	}

	/**
	 * @return Returns an object that represents soft edge formatting. The
	 *         property is read-only.
	 */
	public SoftEdgeFormat getSoftEdge() {
		return (SoftEdgeFormat) invoke(this, "getSoftEdgeImpl", null, null);
	}

	/**
	 * @return Returns an object that represents soft edge formatting. The
	 *         property is read-only.
	 */
	public SoftEdgeFormat getSoftEdgeImpl() {
		writeLog("ChartFormat::getSoftEdge");
		return null;
	}

	/**
	 * @return Returns an object that represents the text properties for the
	 *         Chart object. The property is read-only.
	 */
	public TextFrame2 getTextFrame2() {
		// Calls getTextFrame2Impl directly rather than through invoke, unlike the other accessors
		// here.
		return getTextFrame2Impl();
	}

	/**
	 * @return Returns an object that represents the text properties for the
	 *         Chart object. The property is read-only.
	 */
	public TextFrame2 getTextFrame2Impl() {
		writeLog("ChartFormat::getTextFrame2");
		return null;
	}

	/**
	 * @return Returns an object that contains three-dimensional effect
	 *         formatting. The property is read-only.
	 */
	public ThreeDFormat getThreeD() {
		return (ThreeDFormat) invoke(this, "getThreeDImpl", null, null);
	}

	/**
	 * @return Returns an object that contains three-dimensional effect
	 *         formatting. The property is read-only.
	 */
	public ThreeDFormat getThreeDImpl() {
		writeLog("ChartFormat::getThreeD");
		return null;
	}

	/**
	 * @return Returns an object that represents adjustments to shape geometry.
	 *         The property is read-only.
	 */
	public Adjustments getAdjustments() {
		return (Adjustments) invoke(this, "getAdjustmentsImpl", null, null);
	}

	/**
	 * @return Returns an object that represents adjustments to shape geometry.
	 *         The property is read-only.
	 */
	public Adjustments getAdjustmentsImpl() {
		writeLog("ChartFormat::getAdjustments");
		return null;
	}

	/**
	 * @return Returns an msoAutoShapeType constant that specifies the type of
	 *         subelement in a chart document.
	 */
	public int getAutoShapeType() {
		// The result of invoke is unboxed to int; a null result would throw NullPointerException.
		return (Integer) invoke(this, "getAutoShapeTypeImpl", null, null);
	}

	/**
	 * @return Returns an msoAutoShapeType constant that specifies the type of
	 *         subelement in a chart document.
	 */
	public int getAutoShapeTypeImpl() {
		writeLog("ChartFormat::getAutoShapeType");
		return 0;
	}

	/**
	 * @param type
	 *            An msoAutoShapeType constant that specifies the type of
	 *            subelement in a chart document.
	 */
	public void setAutoShapeType(int type) {
		invoke(this, "setAutoShapeTypeImpl", new Class[] { int.class }, new Object[] { type });
	}

	/**
	 * @param type
	 *            An msoAutoShapeType constant that specifies the type of
	 *            subelement in a chart document.
	 */
	public void setAutoShapeTypeImpl(int type) {
		writeLog("ChartFormat::setAutoShapeType(" + type + ")");
	}
}
