/*
 * Exposes one drawing-model shape through a VBA-style PowerPoint object model. Each property or
 * method is a pair: a public entry point and a public Impl method that writes a log line and then
 * reads or changes the wrapped ShapeBase. Many entry points pass the Impl method's name, parameter
 * types and boxed arguments to the inherited invoke and unbox what it returns; others call the
 * Impl method directly. Sizes and positions live in pixels on the model and are reported in
 * points, converted through Utilities both ways. Boolean-like properties use -1 for true and 0 for
 * false, and several Impl methods only log and return null, 0 or an empty string.
 */
package vba.powerpoint;

import game.commonkit.DocumentFileKit;
import emo.system.ErrorLog;

import tools.graphics.shape.ShapeBase;

import app.clipboard.ShapeObject;

import java.awt.geom.Point2D;
import java.io.File;

import vba.office.AbstractApplication;
import vba.office.Adjustments;
import vba.office.GlowFormat;
import vba.office.OfficeBaseImpl;
import vba.office.ReflectionFormat;
import vba.office.Script;
import vba.office.JalsaLio;
import vba.office.JalsaLioLayout;
import vba.office.SoftEdgeFormat;
import vba.office.Utilities;

public class Shape extends OfficeBaseImpl {
	/**
	 * Keeps the given model shape as the target of every Impl method that touches the model; app
	 * and parent go to the base class, and the format objects built later receive getApplication()
	 * and this wrapper as their parent.
	 */
	public Shape(Object app, Object parent, ShapeBase c) {
		super(app, parent);
		mShape = c;
	}

	private static final short clsid = 4160;
	/**
	 * Model shape behind this wrapper; the constructor stores it without a check, so a null here
	 * makes every Impl method that uses it throw NullPointerException.
	 */
	private ShapeBase mShape;
	/**
	 * Set by getShadowImpl on first use, so repeated Shadow reads return the same ShadowFormat
	 * object.
	 */
	private ShadowFormat shadowForamt;
	/**
	 * Set by getFillImpl on first use, so repeated Fill reads return the same FillFormat object.
	 */
	private FillFormat fill;
	/**
	 * Set by getTextEffectImpl only once the model reports a text effect; it stays null until
	 * then.
	 */
	private TextEffectFormat textEffectFormat;

	/**
	 * Pattern shared by the invoke-based getters: the Impl method is named as a string, null
	 * parameter types and arguments mean a no-argument call, and the returned Object is cast to
	 * the declared type.
	 */
	public ActionSettings getActionSettings() {
		return (ActionSettings) invoke(this, "getActionSettingsImpl", null,
				null);
	}

	public ActionSettings getActionSettingsImpl() {
		writeLog("Shape::getActionSettings");
		return null;
	}

	/**
	 * Calls the Impl method directly instead of going through invoke, as several other accessors
	 * in this class do.
	 */
	public Adjustments getAdjustments() {
		return getAdjustmentsImpl();
	}

	public Adjustments getAdjustmentsImpl() {
		writeLog("Shape::getAdjustments");
		return null;
	}

	public String getAlternativeText() {
		return (String) invoke(this, "getAlternativeTextImpl", null, null);
	}

	public String getAlternativeTextImpl() {
		writeLog("Shape::getAlternativeText");
		return mShape.getAlternativeText();
	}

	public void setAlternativeText(String altText) {
		invoke(this, "setAlternativeTextImpl", new Class[] { String.class },
				new Object[] { altText });
	}

	/**
	 * The text is concatenated into the log line before it is stored, so a null argument is logged
	 * as the word null and still passed to the model.
	 */
	public void setAlternativeTextImpl(String altText) {
		writeLog("Shape::setAlternativeText(" + altText + ")");
		mShape.setAlternativeText(altText);
	}

	public AnimationSettings getAnimationSettings() {
		return (AnimationSettings) invoke(this, "getAnimationSettingsImpl",
				null, null);
	}

	public AnimationSettings getAnimationSettingsImpl() {
		writeLog("Shape::getAnimationSettings");
		return null;
	}

	public int getAutoShapeType() {
		// The Impl method's int comes back as an Object, which is cast to Integer and unboxed
		// here.
		return ((Integer) invoke(this, "getAutoShapeTypeImpl", null, null))
				.intValue();
	}

	public int getAutoShapeTypeImpl() {
		writeLog("Shape::getAutoShapeType");
		return 0;
	}

	public void setAutoShapeType(int autoShapeType) {
		// The argument is boxed, but the parameter type is given as int.class, so the declared
		// signature matches setAutoShapeTypeImpl(int) and not a method taking Integer.
		invoke(this, "setAutoShapeTypeImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(autoShapeType) });
	}

	public void setAutoShapeTypeImpl(int autoShapeType) {
		// Only logs; the model's shape is left unchanged.
		writeLog("Shape::setAutoShapeType(" + autoShapeType + ")");
	}

	public int getBackgroundStyle() {
		return ((Integer) invoke(this, "getBackgroundStyleImpl", null, null))
				.intValue();
	}

	public int getBackgroundStyleImpl() {
		writeLog("Shape::getBackgroundStyle");
		return 0;
	}

	public void setBackgroundStyle(int backgroundStyle) {
		invoke(this, "setBackgroundStyleImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(backgroundStyle) });
	}

	public void setBackgroundStyleImpl(int backgroundStyle) {
		writeLog("Shape::setBackgroundStyle(" + backgroundStyle + ")");
	}

	public int getBlackWhiteMode() {
		return ((Integer) invoke(this, "getBlackWhiteModeImpl", null, null))
				.intValue();
	}

	public int getBlackWhiteModeImpl() {
		writeLog("Shape::getBlackWhiteMode");
		return 0;
	}

	public void setBlackWhiteMode(int blackAndWhiteMode) {
		invoke(this, "setBlackWhiteModeImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(blackAndWhiteMode) });
	}

	public void setBlackWhiteModeImpl(int blackAndWhiteMode) {
		writeLog("Shape::setBlackWhiteMode(" + blackAndWhiteMode + ")");
	}

	public CalloutFormat getCallout() {
		return (CalloutFormat) invoke(this, "getCalloutImpl", null, null);
	}

	public CalloutFormat getCalloutImpl() {
		writeLog("Shape::getCallout");
		return null;
	}

	public CanvasShapes getCanvasItems() {
		return (CanvasShapes) invoke(this, "getCanvasItemsImpl", null, null);
	}

	public CanvasShapes getCanvasItemsImpl() {
		writeLog("Shape::getCanvasItems");
		return null;
	}

	public Chart getChart() {
		return getChartImpl();
	}

	public Chart getChartImpl() {
		writeLog("Shape::getChart");
		return null;
	}

	public int getChild() {
		return ((Integer) invoke(this, "getChildImpl", null, null)).intValue();
	}

	public int getChildImpl() {
		writeLog("Shape::getChild");
		return 0;
	}

	public int getConnectionSiteCount() {
		return ((Integer) invoke(this, "getConnectionSiteCountImpl", null, null))
				.intValue();
	}

	public int getConnectionSiteCountImpl() {
		writeLog("Shape::getConnectionSiteCount");
		return 0;
	}

	public int getConnector() {
		return ((Integer) invoke(this, "getConnectorImpl", null, null))
				.intValue();
	}

	public int getConnectorImpl() {
		writeLog("Shape::getConnector");
		return 0;
	}

	public ConnectorFormat getConnectorFormat() {
		return (ConnectorFormat) invoke(this, "getConnectorFormatImpl", null,
				null);
	}

	public ConnectorFormat getConnectorFormatImpl() {
		writeLog("Shape::getConnectorFormat");
		return null;
	}

	public CustomerData getCustomerData() {
		return (CustomerData) invoke(this, "getCustomerDataImpl", null, null);
	}

	public CustomerData getCustomerDataImpl() {
		writeLog("Shape::getCustomerData");
		return null;
	}

	public Diagram getDiagram() {
		return (Diagram) invoke(this, "getDiagramImpl", null, null);
	}

	public Diagram getDiagramImpl() {
		writeLog("Shape::getDiagram");
		return null;
	}

	public DiagramNode getDiagramNode() {
		return (DiagramNode) invoke(this, "getDiagramNodeImpl", null, null);
	}

	public DiagramNode getDiagramNodeImpl() {
		writeLog("Shape::getDiagramNode");
		return null;
	}

	public FillFormat getFill() {
		return getFillImpl();
	}

	public FillFormat getFillImpl() {
		writeLog("Shape::getFill");
		// Built on first request from the model cast to ShapeObject, then reused, so state held by
		// the FillFormat survives between reads. The cast throws ClassCastException if the wrapped
		// ShapeBase is not a ShapeObject.
		if (fill == null)
			fill = new FillFormat(getApplication(), this, (ShapeObject) mShape);
		return fill;
	}

	public GlowFormat getGlow() {
		return (GlowFormat) invoke(this, "getGlowImpl", null, null);
	}

	public GlowFormat getGlowImpl() {
		writeLog("Shape::getGlow");
		return null;
	}

	public GroupShapes getGroupItems() {
		return (GroupShapes) invoke(this, "getGroupItemsImpl", null, null);
	}

	public GroupShapes getGroupItemsImpl() {
		writeLog("Shape::getGroupItems");
		return null;
	}

	public int getHasChart() {
		return ((Integer) invoke(this, "getHasChartImpl", null, null))
				.intValue();
	}

	public int getHasChartImpl() {
		writeLog("Shape::getHasChart");
		// Passes the model's value through as is, without the -1/0 mapping that getHasTableImpl
		// applies.
		return mShape.getHasChart();
	}

	public int getHasDiagram() {
		return ((Integer) invoke(this, "getHasDiagramImpl", null, null))
				.intValue();
	}

	public int getHasDiagramImpl() {
		writeLog("Shape::getHasDiagram");
		return 0;
	}

	public int getHasDiagramNode() {
		return ((Integer) invoke(this, "getHasDiagramNodeImpl", null, null))
				.intValue();
	}

	public int getHasDiagramNodeImpl() {
		writeLog("Shape::getHasDiagramNode");
		return 0;
	}

	public int getHasJalsaLio() {
		return ((Integer) invoke(this, "getHasJalsaLioImpl", null, null))
				.intValue();
	}

	public int getHasJalsaLioImpl() {
		writeLog("Shape::getHasJalsaLio");
		return 0;
	}

	public int getHasTable() {
		return ((Integer) invoke(this, "getHasTableImpl", null, null))
				.intValue();
	}

	public int getHasTableImpl() {
		writeLog("Shape::getHasTable");
		// Maps the model's boolean to the VBA convention: true becomes -1 and false becomes 0.
		return ((ShapeObject) mShape).hasTable() == true ? -1 : 0;
	}

	public int getHasTextFrame() {
		return getHasTextFrameImpl();
	}

	public int getHasTextFrameImpl() {
		writeLog("Shape::getHasTextFrame");
		return 0;
	}

	public float getHeight() {
		return ((Float) invoke(this, "getHeightImpl", null, null)).floatValue();
	}

	public float getHeightImpl() {
		writeLog("Shape::getHeight");
		// The model holds height in pixels; the value is cast to float and converted to points for
		// the caller.
		return Utilities.pixelToPoint((float) mShape.getHeight());
	}

	public void setHeight(float height) {
		invoke(this, "setHeightImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(height) });
	}

	public void setHeightImpl(float height) {
		writeLog("Shape::setHeight(" + height + ")");
		// Inverse of getHeightImpl: the point value is converted to a float pixel count before it
		// reaches the model. A set followed by a get returns the same number only as far as the
		// two conversions round-trip.
		mShape.setHeight(Utilities.pointToFloatPixel(height));
	}

	public int getHorizontalFlip() {
		return ((Integer) invoke(this, "getHorizontalFlipImpl", null, null))
				.intValue();
	}

	public int getHorizontalFlipImpl() {
		writeLog("Shape::getHorizontalFlip");
		return 0;
	}

	public int getId() {
		return ((Integer) invoke(this, "getIdImpl", null, null)).intValue();
	}

	public int getIdImpl() {
		writeLog("Shape::getId");
		return 0;
	}

	public float getLeft() {
		return getLeftImpl();
	}

	public float getLeftImpl() {
		writeLog("Shape::getLeft");
		// Same pixel-to-point conversion as getHeightImpl, applied to the model's left edge.
		return Utilities.pixelToPoint((float) mShape.getLeft());
	}

	public void setLeft(float left) {
		setLeftImpl(left);
	}

	public void setLeftImpl(float left) {
		writeLog("Shape::setLeft(" + left + ")");
		// objects of type 6 keep their horizontal position
		if (mShape.getObjectType() != 6) {
			// Only the conversion and the write happen inside the branch, so for type 6 the call
			// logs and leaves the model untouched.
			float i = Utilities.pointToFloatPixel(left);
			mShape.setLeft(i);
		}
	}

	public LineFormat getLine() {
		return getLineImpl();
	}

	public LineFormat getLineImpl() {
		writeLog("Shape::getLine");
		// A new LineFormat is built on every call, unlike Fill and Shadow, so two reads give two
		// distinct objects over the same model shape. It needs the same ShapeObject cast.
		return new LineFormat(getApplication(), this, (ShapeObject) mShape);
	}

	public LinkFormat getLinkFormat() {
		return (LinkFormat) invoke(this, "getLinkFormatImpl", null, null);
	}

	public LinkFormat getLinkFormatImpl() {
		writeLog("Shape::getLinkFormat");
		return null;
	}

	public int getLockAspectRatio() {
		return getLockAspectRatioImpl();
	}

	public int getLockAspectRatioImpl() {
		writeLog("Shape::getLockAspectRatio");
		// Returns -1 when the model locks its aspect ratio and 0 otherwise.
		return mShape.isLockRatio() ? -1 : 0;
	}

	public void setLockAspectRatio(int lockAspectRatio) {
		setLockAspectRatioImpl(lockAspectRatio);
	}

	public void setLockAspectRatioImpl(int lockAspectRatio) {
		writeLog("Shape::setLockAspectRatio(" + lockAspectRatio + ")");
		// Only -1 locks the ratio; 0, 1 or any other value unlocks it.
		mShape.setLockRatio(lockAspectRatio == -1);
	}

	public MediaFormat getMediaFormat() {
		return (MediaFormat) invoke(this, "getMediaFormatImpl", null, null);
	}

	public MediaFormat getMediaFormatImpl() {
		writeLog("Shape::getMediaFormat");
		return null;
	}

	public int getMediaType() {
		return ((Integer) invoke(this, "getMediaTypeImpl", null, null))
				.intValue();
	}

	public int getMediaTypeImpl() {
		writeLog("Shape::getMediaType");
		return 0;
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("Shape::getName");
		// A model name of null is turned into an empty string, so callers never receive null from
		// this getter.
		String a = mShape.getName();
		a = (a == null ? "" : a);
		return a;
	}

	public void setName(String name) {
		invoke(this, "setNameImpl", new Class[] { String.class },
				new Object[] { name });
	}

	public void setNameImpl(String name) {
		writeLog("Shape::setName(" + name + ")");
		// Null, empty and whitespace-only names are ignored and the current name stays; any other
		// name is stored exactly as given, without trimming.
		if (name == null || name.trim().length() == 0)
			return;
		mShape.setName(name);
	}

	public ShapeNodes getNodes() {
		return getNodesImpl();
	}

	public ShapeNodes getNodesImpl() {
		writeLog("Shape::getNodes");
		return null;
	}

	public OLEFormat getOLEFormat() {
		return (OLEFormat) invoke(this, "getOLEFormatImpl", null, null);
	}

	public OLEFormat getOLEFormatImpl() {
		writeLog("Shape::getOLEFormat");
		return null;
	}

	/**
	 * Returns null directly, with no log line and no invoke, unlike the other accessors.
	 */
	public Shape getParentGroup() {
		return null;
	}

	public PictureFormat getPictureFormat() {
		return getPictureFormatImpl();
	}

	public PictureFormat getPictureFormatImpl() {
		writeLog("Shape::getPictureFormat");
		// Wraps whatever object the model returns from getPicture in a new PictureFormat on each
		// call.
		return new PictureFormat(getApplication(), this, mShape.getPicture());
	}

	public PlaceholderFormat getPlaceholderFormat() {
		return (PlaceholderFormat) invoke(this, "getPlaceholderFormatImpl",
				null, null);
	}

	public PlaceholderFormat getPlaceholderFormatImpl() {
		writeLog("Shape::getPlaceholderFormat");
		return null;
	}

	public ReflectionFormat getReflection() {
		return getReflectionImpl();
	}

	public ReflectionFormat getReflectionImpl() {
		writeLog("Shape::getReflection");
		return null;
	}

	public float getRotation() {
		return getRotationImpl();
	}

	public float getRotationImpl() {
		writeLog("Shape::getRotation");
		// The long literal 0L widens to the float 0.0, so rotation always reads as zero.
		return 0L;
	}

	public String getRTF() {
		return (String) invoke(this, "getRTFImpl", null, null);
	}

	public String getRTFImpl() {
		writeLog("Shape::getRTF");
		return "";
	}

	public void setRTF(String generalRTF) {
		invoke(this, "setRTFImpl", new Class[] { String.class },
				new Object[] { generalRTF });
	}

	public void setRTFImpl(String generalRTF) {
		writeLog("Shape::setRTF(" + generalRTF + ")");
	}

	public Script getScript() {
		return (Script) invoke(this, "getScriptImpl", null, null);
	}

	public Script getScriptImpl() {
		writeLog("Shape::getScript");
		return null;
	}

	public void setRotation(float rotation) {
		setRotationImpl(rotation);
	}

	public void setRotationImpl(float rotation) {
		// Only logs; nothing is stored, so getRotation keeps returning zero after this call.
		writeLog("Shape::setRotation(" + rotation + ")");
	}

	public ShadowFormat getShadow() {
		return getShadowImpl();
	}

	public ShadowFormat getShadowImpl() {
		writeLog("Shape::getShadow");
		// Same lazy caching as getFillImpl, including the ShapeObject cast.
		if (shadowForamt == null)
			shadowForamt = new ShadowFormat(getApplication(), this,
					(ShapeObject) mShape);
		return shadowForamt;
	}

	public int getShapeStyle() {
		return ((Integer) invoke(this, "getShapeStyleImpl", null, null))
				.intValue();
	}

	public int getShapeStyleImpl() {
		writeLog("Shape::getShapeStyle");
		return 0;
	}

	public void setShapeStyle(int shapeStyle) {
		invoke(this, "setShapeStyleImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(shapeStyle) });
	}

	public void setShapeStyleImpl(int shapeStyle) {
		writeLog("Shape::setShapeStyle(" + shapeStyle + ")");
	}

	public JalsaLio getJalsaLio() {
		return (JalsaLio) invoke(this, "getJalsaLioImpl", null, null);
	}

	public JalsaLio getJalsaLioImpl() {
		writeLog("Shape::getJalsaLio");
		return null;
	}

	public SoftEdgeFormat getSoftEdge() {
		return getSoftEdgeImpl();
	}

	public SoftEdgeFormat getSoftEdgeImpl() {
		writeLog("Shape::getSoftEdge");
		return null;
	}

	public SoundFormat getSoundFormat() {
		return (SoundFormat) invoke(this, "getSoundFormatImpl", null, null);
	}

	public SoundFormat getSoundFormatImpl() {
		writeLog("Shape::getSoundFormat");
		return null;
	}

	public Table getTable() {
		return getTableImpl();
	}

	public Table getTableImpl() {
		writeLog("Shape::getTable");
		return null;
	}

	public Tags getTags() {
		return (Tags) invoke(this, "getTagsImpl", null, null);
	}

	public Tags getTagsImpl() {
		writeLog("Shape::getTags");
		return null;
	}

	public TextEffectFormat getTextEffect() {
		return (TextEffectFormat) invoke(this, "getTextEffectImpl", null, null);
	}

	public TextEffectFormat getTextEffectImpl() {
		writeLog("Shape::getTextEffect");
		// The format object is created only when the model reports a text effect. Until then this
		// returns null; once created, it is reused even if a later call finds no text effect.
		if (mShape.hasTextEffect() && textEffectFormat == null)
			textEffectFormat = new TextEffectFormat(getApplication(), this,
					mShape.getTextEffect());
		return textEffectFormat;
	}

	public TextFrame getTextFrame() {
		return getTextFrameImpl();
	}

	public TextFrame getTextFrameImpl() {
		writeLog("Shape::getTextFrame");
		// Casts the application to this package's Application and the model to ShapeObject; either
		// cast throws ClassCastException if the runtime type differs. A new TextFrame is built on
		// each call.
		return new TextFrame((Application) getApplication(), this, (ShapeObject) mShape);
	}

	public TextFrame2 getTextFrame2() {
		return getTextFrame2Impl();
	}

	public TextFrame2 getTextFrame2Impl() {
		writeLog("Shape::getTextFrame2");
		return null;
	}

	public ThreeDFormat getThreeD() {
		return getThreeDImpl();
	}

	public ThreeDFormat getThreeDImpl() {
		writeLog("Shape::getThreeD");
		return null;
	}

	public String getTitle() {
		return (String) invoke(this, "getTitleImpl", null, null);
	}

	public String getTitleImpl() {
		writeLog("Shape::getTitle");
		return "";
	}

	public void setTitle(String title) {
		invoke(this, "setTitleImpl", new Class[] { String.class },
				new Object[] { title });
	}

	public void setTitleImpl(String title) {
		writeLog("Shape::setTitle(" + title + ")");
	}

	public float getTop() {
		return getTopImpl();
	}

	public float getTopImpl() {
		writeLog("Shape::getTop");
		// Same pixel-to-point conversion as the other position getters, applied to the model's top
		// edge.
		return Utilities.pixelToPoint((float) mShape.getTop());
	}

	public void setTop(float top) {
		setTopImpl(top);
	}

	public void setTopImpl(float top) {
		// Only logs; the top position is not written to the model, whereas setLeftImpl and
		// incrementTopImpl do move the shape.
		writeLog("Shape::setTop(" + top + ")");
	}

	public int getType() {
		return getTypeImpl();
	}

	public int getTypeImpl() {
		writeLog("Shape::getType");
		return 0;
	}

	public int getVerticalFlip() {
		return ((Integer) invoke(this, "getVerticalFlipImpl", null, null))
				.intValue();
	}

	public int getVerticalFlipImpl() {
		writeLog("Shape::getVerticalFlip");
		return 0;
	}

	public Object getVertices() {
		return invoke(this, "getVerticesImpl", null, null);
	}

	public Object getVerticesImpl() {
		writeLog("Shape::getVertices");
		return null;
	}

	public int getVisible() {
		return ((Integer) invoke(this, "getVisibleImpl", null, null)).intValue();
	}

	public int getVisibleImpl() {
		writeLog("Shape::getVisible");
		// Returns -1 when the model shape is visible and 0 when it is hidden.
		return mShape.isVisible() == true ? -1 : 0;
	}

	public void setVisible(int visible) {
		invoke(this, "setVisibleImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(visible) });
	}

	public void setVisibleImpl(int visible) {
		writeLog("Shape::setVisible(" + visible + ")");
		// Only -1 shows the shape; any other value hides it.
		mShape.setVisible(visible == -1);
	}

	public float getWidth() {
		return getWidthImpl();
	}

	public float getWidthImpl() {
		writeLog("Shape::getWidth");
		return Utilities.pixelToPoint((float) mShape.getWidth());
	}

	public void setWidth(float width) {
		setWidthImpl(width);
	}

	public void setWidthImpl(float width) {
		writeLog("Shape::setWidth(" + width + ")");
		// Converts points to float pixels before writing, mirroring getWidthImpl.
		mShape.setWidth(Utilities.pointToFloatPixel(width));
	}

	public int getZOrderPosition() {
		return getZOrderPositionImpl();
	}

	public int getZOrderPositionImpl() {
		writeLog("Shape::getZOrderPosition");
		return 0;
	}

	public void apply() {
		applyImpl();
	}

	public void applyImpl() {
		writeLog("Shape::apply");
		// Counterpart of pickUpImpl: delegates to the model's applyFormat.
		mShape.applyFormat();
	}

	public void applyAnimation() {
		invoke(this, "applyAnimationImpl", null, null);
	}

	public void applyAnimationImpl() {
		writeLog("Shape::applyAnimation");
	}

	public void canvasCropBottom(float increment) {
		invoke(this, "canvasCropBottomImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void canvasCropBottomImpl(float increment) {
		writeLog("Shape::canvasCropBottom(" + increment + ")");
	}

	public void canvasCropLeft(float increment) {
		invoke(this, "canvasCropLeftImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void canvasCropLeftImpl(float increment) {
		writeLog("Shape::canvasCropLeft(" + increment + ")");
	}

	public void canvasCropRight(float increment) {
		invoke(this, "canvasCropRightImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void canvasCropRightImpl(float increment) {
		writeLog("Shape::canvasCropRight(" + increment + ")");
	}

	public void canvasCropTop(float increment) {
		invoke(this, "canvasCropTopImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void canvasCropTopImpl(float increment) {
		writeLog("Shape::canvasCropTop(" + increment + ")");
	}

	public void convertTextToJalsaLio(JalsaLioLayout Layout) {
		invoke(this, "convertTextToJalsaLioImpl",
				new Class[] { JalsaLioLayout.class }, new Object[] { Layout });
	}

	public void convertTextToJalsaLioImpl(JalsaLioLayout Layout) {
		writeLog("Shape::convertTextToJalsaLio(" + Layout + ")");
	}

	public void copy() {
		copyImpl();
	}

	public void copyImpl() {
		writeLog("Shape::copy");
		// Selects this shape first, so the application action that follows runs with it selected.
		// The shape is not deselected afterwards.
		select(-1);
		((Application) getApplication()).actionPerformed(21, 24);
	}

	public void cut() {
		invoke(this, "cutImpl", null, null);
	}

	public void cutImpl() {
		writeLog("Shape::cut");
		// Same order as copyImpl: select this shape, then trigger the application action with a
		// different pair of codes.
		select(-1);
		((Application) getApplication()).actionPerformed(20, 23);
	}

	public void delete() {
		deleteImpl();
	}

	public void deleteImpl() {
		writeLog("Shape::delete");
		// Delegates removal to the model. This wrapper and its cached format objects are not
		// cleared and still refer to the same model shape.
		mShape.delete();
	}

	public ShapeRange duplicate() {
		return (ShapeRange) invoke(this, "duplicateImpl", null, null);
	}

	public ShapeRange duplicateImpl() {
		writeLog("Shape::duplicate");
		return null;
	}

	public void export(String path, int filterName, int dpi, int interlaced,
			int transparent) {
		// The five arguments are boxed in the same order as the Class array, so the declared types
		// line up with exportImpl's signature.
		invoke(this, "exportImpl", new Class[] { String.class, int.class,
				int.class, int.class, int.class }, new Object[] { path,
				Integer.valueOf(filterName), Integer.valueOf(dpi),
				Integer.valueOf(interlaced), Integer.valueOf(transparent) });
	}

	public void exportImpl(String path, int filterName, int dpi,
			int interlaced, int transparent) {
		writeLog("Shape::export(" + path + "," + filterName + "," + dpi + ","
				+ interlaced + "," + transparent + ")");
	}

	public void flip(int flipCmd) {
		invoke(this, "flipImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(flipCmd) });
	}

	public void flipImpl(int flipCmd) {
		writeLog("Shape::flip(" + flipCmd + ")");
	}

	public void incrementLeft(float increment) {
		invoke(this, "incrementLeftImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void incrementLeftImpl(float increment) {
		writeLog("Shape::incrementLeft(" + increment + ")");
		// The increment is converted from points to pixels and added to the current x; y, width
		// and height stay as they are. setBounds receives the right and bottom edges, computed
		// from the new origin. For example, location (100, 50), width 40, height 20 and a
		// converted increment of 10 pixels give bounds 110, 50, 150, 70.
		float i = Utilities.pointToFloatPixel(increment);
		Point2D p = mShape.getLocation();
		float fx = (float) (p.getX() + i);
		float fy = (float) p.getY();
		mShape.setBounds(fx, fy, (float) (fx + mShape.getWidth()),
				(float) (fy + mShape.getHeight()));
	}

	public void incrementRotation(float increment) {
		invoke(this, "incrementRotationImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void incrementRotationImpl(float increment) {
		writeLog("Shape::incrementRotation(" + increment + ")");
	}

	public void incrementTop(float increment) {
		invoke(this, "incrementTopImpl", new Class[] { float.class },
				new Object[] { Float.valueOf(increment) });
	}

	public void incrementTopImpl(float increment) {
		writeLog("Shape::incrementTop(" + increment + ")");
		// Same as incrementLeftImpl but on y: with location (100, 50), size 40 by 20 and a
		// converted increment of -5 pixels, the bounds become 100, 45, 140, 65.
		float i = Utilities.pointToFloatPixel(increment);
		Point2D p = mShape.getLocation();
		float fx = (float) p.getX();
		float fy = (float) (p.getY() + i);
		mShape.setBounds(fx, fy, (float) (fx + mShape.getWidth()),
				(float) (fy + mShape.getHeight()));
	}

	public void pickUp() {
		pickUpImpl();
	}

	public void pickUpImpl() {
		writeLog("Shape::pickUp");
		// Delegates to the model's pickUpFormat; applyImpl calls the matching applyFormat.
		mShape.pickUpFormat();
	}

	public void pickupAnimation() {
		invoke(this, "pickupAnimationImpl", null, null);
	}

	public void pickupAnimationImpl() {
		writeLog("Shape::pickupAnimation");
	}

	public void rerouteConnections() {
		invoke(this, "rerouteConnectionsImpl", null, null);
	}

	public void rerouteConnectionsImpl() {
		writeLog("Shape::rerouteConnections");
	}

	public void scaleHeight(float factor, int relativeToOriginalSize,
			int scale) {
		// Float and int arguments are boxed, but their primitive classes are listed, so the
		// declared types match scaleHeightImpl.
		invoke(this, "scaleHeightImpl", new Class[] { float.class, int.class,
				int.class }, new Object[] { Float.valueOf(factor),
				Integer.valueOf(relativeToOriginalSize), Integer.valueOf(scale) });
	}

	public void scaleHeightImpl(float factor, int relativeToOriginalSize,
			int scale) {
		writeLog("Shape::scaleHeight(" + factor + ","
				+ relativeToOriginalSize + "," + scale + ")");
	}

	public void scaleWidth(float factor, int relativeToOriginalSize, int scale) {
		invoke(this, "scaleWidthImpl", new Class[] { float.class, int.class,
				int.class }, new Object[] { Float.valueOf(factor),
				Integer.valueOf(relativeToOriginalSize), Integer.valueOf(scale) });
	}

	public void scaleWidthImpl(float factor, int relativeToOriginalSize,
			int scale) {
		writeLog("Shape::scaleWidth(" + factor + ","
				+ relativeToOriginalSize + "," + scale + ")");
	}

	public void select(int replace) {
		selectImpl(replace);
	}

	public void selectImpl(int replace) {
		writeLog("Shape::select(" + replace + ")");
		// A replace value of -1 selects this shape, and any other value clears its selected flag.
		// The status refresh follows so the application reflects the new selection state; it needs
		// the application to be an AbstractApplication.
		mShape.setSelected(replace == -1);
		((AbstractApplication) getApplication()).refreshStatus();
	}

	public void setShapesDefaultProperties() {
		invoke(this, "setShapesDefaultPropertiesImpl", null, null);
	}

	public void setShapesDefaultPropertiesImpl() {
		writeLog("Shape::setShapesDefaultProperties");
	}

	public ShapeRange ungroup() {
		return ungroupImpl();
	}

	public ShapeRange ungroupImpl() {
		writeLog("Shape::ungroup");
		// The model's ungroup result is wrapped in a ShapeRange whose parent is this shape's
		// parent, not this Shape.
		ShapeBase style = mShape.ungroup();
		ShapeRange shapeRange = new ShapeRange(getApplication(), getParent(),
				style);
		return shapeRange;
	}

	public void upgradeMedia() {
		invoke(this, "upgradeMediaImpl", null, null);
	}

	public void upgradeMediaImpl() {
		writeLog("Shape::upgradeMedia");
	}

	public void zOrder(int zOrderCmd) {
		zOrderImpl(zOrderCmd);
	}

	public void zOrderImpl(int zOrderCmd) {
		writeLog("Shape::zOrder(" + zOrderCmd + ")");
	}

    public void setLockAnchor(int aValue) {
        invoke(this, "setLockAnchorImpl", new Class[] { int.class },
                new Object[] { Integer.valueOf(aValue) });
    }

    public void setLockAnchorImpl(int aValue) {
		writeLog("Shape::setLockAnchor(" + aValue + ")");
		// Only -1 locks the anchor; any other value unlocks it.
		mShape.setAnchorLocked(aValue == -1);
	}
    
    public int getLockAnchor() {
		return ((Integer)invoke(this, "getLockAnchorImpl", null, null)).intValue();
	}
    
    public int getLockAnchorImpl() {
		writeLog("Shape::getLockAnchor");
		// Returns -1 when the model's anchor is locked and 0 otherwise.
		return mShape.isAnchorLocked() == true ? -1 : 0;
	}

    /**
	 *  保存形状
	 * @param path 保存路径
	 */
	public void saveAs(String path){
		invoke(this,"saveAsImpl",new Class[]{String.class},new Object[]{path});
	}

	public void saveAsImpl(String s){
		writeLog("Shape::saveAs("+s+")");
		try {
			// A null or empty path returns at once, writing nothing and creating no directories.
			if(s==null||s.equals("")){
				return;
			}
			File f=new File(s);
			File parent=f.getParentFile();
			// A path with no parent component, such as a bare file name, skips directory creation
			// and resolves against the working directory.
			if(null!=parent){
				if(!parent.exists()){
					DocumentFileKit.ensureDirectory(parent.getAbsolutePath());
				}
			}
			// An empty file is created before the model writes to the path; an existing file is
			// left in place for the model's saveAs.
			if(!f.exists()){
				f.createNewFile();
			}
			mShape.saveAs(s);
		}catch (Exception e){
			// Any exception, including an IOException from directory or file creation, is logged
			// and reported but not rethrown, so the caller returns normally either way.
			writeLog("Shape::saveAs()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
		}
	}
}
