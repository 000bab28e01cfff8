/*
 * Exposes one drawing shape of a word-processing document to macro scripts as an object with
 * properties and methods. Each public member forwards through the inherited invoke() to a matching
 * ...Impl method, which logs the call and then reads or writes the wrapped ShapeBase. Values are
 * converted between script units and model units along the way: sizes and positions pass through
 * the Utilities point/pixel conversions, flags become -1/0 integers, and model object types are
 * remapped to script shape types. Fill, group, shadow and OLE wrappers are created on first use
 * and cached in fields, while the other format wrappers are rebuilt on each call. Many Impl
 * methods cast the ShapeBase to ShapeObject, so they depend on it being that implementation.
 */
package vba.word;

import game.commonkit.DocumentFileKit;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ErrorLog;

import app.clipboard.ShapeObject;
import tools.model.shape.FrameEdge;
import tools.graphics.shape.ShapeBase;
import tools.word.model.DocumentBody;
import tools.word.model.Host;

import java.awt.geom.Point2D;
import java.io.File;

import vba.office.Adjustments;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Script;
import vba.office.Utilities;

/**
 * Scripting wrapper around one ShapeBase. Each public member routes through invoke() to a matching
 * "...Impl" method found by name, so renaming an Impl method or changing its parameter types
 * without updating the string and Class[] in its wrapper breaks the call at run time rather than
 * at compile time.
 */
public class Shape extends OfficeBaseImpl {

    private static final short clsid = 0x00bd;

    private ShapeBase shape;

    /**
     * Created by getShadowImpl on the first call and returned on every later call, so all callers
     * share one ShadowFormat for this shape.
     */
    private ShadowFormat shadowForamt;

    /**
     * Created lazily by getGroupItemsImpl; once built, the same GroupShapes instance is returned
     * for the life of this Shape.
     */
    private GroupShapes groupShapes;

    /**
     * Set by getFillImpl on its first call. Which constructor built it depends on whether the
     * shape had solid objects at that moment, and that choice is not revisited afterwards.
     */
    private FillFormat fill;

    /**
     * Stays null unless getOLEFormatImpl has run while getType() reported 12.
     */
    private OLEFormat oleFormat;

    /**
     * The ShapeBase is kept as given and never replaced, so every property read and write reaches
     * that same model object.
     */
    public Shape(Application app, Object parent, ShapeBase sape) {
        super(app, parent);
        this.shape = sape;
    }

    public ShapeBase getShape() {
        // Returns the field reference itself, so a caller holding it changes the same model object
        // this wrapper edits.
        return (ShapeBase) invoke(this, "getShapeImpl", null, null);
    }

    public ShapeBase getShapeImpl() {
        writeLog("Shape::getShape");
        return shape;
    }

    public Adjustments getAdjustments() {
        return (Adjustments) invoke(this, "getAdjustmentsImpl", null, null);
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
        return shape.getAlternativeText();
    }

    public Range getAnchor() {
        return (Range) invoke(this, "getAnchorImpl", null, null);
    }

    /**
     * Resolves the document body through the application's active document rather than through
     * this Shape's parent chain, then asks its editor for a range at the shape's anchor position.
     */
    public Range getAnchorImpl() {
        writeLog("Shape::getAnchor");
        Application app = (Application) getApplication();
        Document doc = app.getActiveDocument();
        DocumentBody docBody = doc.getMDocument();
        long start = shape.getAnchorPosition();
        // The range always covers exactly one position after the anchor; for example, anchor 120
        // gives start 120 and end 121.
        long end = start + 1;
        Host host = docBody.getEditor().createRange(start, end);
        Range range = new Range(getApplication(), getParent(), host);
        writeLog("Shape::getAnchor()::anchorRange=" + range);
        return range;
    }

    public int getAutoShapeType() {
        // The boxed Integer from invoke is unboxed here, so a null result would throw
        // NullPointerException at this cast. The other primitive getters share this rule.
        return (Integer) invoke(this, "getAutoShapeTypeImpl", null, null);
    }

    /**
     * A non-zero model shape type is returned unchanged. For zero, object type 7 gives 1, a script
     * type of 5 gives 138, and every other shape gives -2.
     */
    public int getAutoShapeTypeImpl() {
        writeLog("Shape::getAutoShapeType");
        int type = shape.getShapeType();
        if (type == 0) {
            if (shape.getObjectType() == 7) {
                type = 1;
            } else if (getType() == 5) {
                type = 138;
            } else {
                type = -2;
            }
        }
        return type;
    }

    public CalloutFormat getCallout() {
        return (CalloutFormat) invoke(this, "getCalloutImpl", null, null);
    }

    public CalloutFormat getCalloutImpl() {
        writeLog("Shape::getCallout");
        Application app = (Application) getApplication();
        // A new CalloutFormat is built on every call, so two reads return distinct wrappers over
        // the same shape.
        CalloutFormat calloutFormat = new CalloutFormat(app, this, (ShapeObject) shape);
        return calloutFormat;
    }

    public CanvasShapes getCanvasItems() {
        return (CanvasShapes) invoke(this, "getCanvasItemsImpl", null, null);
    }

    public CanvasShapes getCanvasItemsImpl() {
        writeLog("Shape::getCanvasItems");
        return null;
    }

    public int getChild() {
        return (Integer) invoke(this, "getChildImpl", null, null);
    }

    public int getChildImpl() {
        writeLog("Shape::getChild");
        return 0;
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
        return (FillFormat) invoke(this, "getFillImpl", null, null);
    }

    public FillFormat getFillImpl() {
        writeLog("Shape::getFill");
        // This cast, and the other casts to ShapeObject below, throw ClassCastException if the
        // ShapeBase is of any other implementation.
        ISolidObject[] solidObjects = ((ShapeObject) shape).getSolidObjects();
        // Only the first call decides the form. With zero solid objects the FillFormat wraps the
        // active document's body; otherwise it wraps the shape. A cached fill is returned even if
        // the solid-object count has changed since then.
        if (fill == null) {
            if (solidObjects.length == 0) {
                Application app = (Application) getApplication();
                Document doc = app.getActiveDocument();
                DocumentBody docBody = doc.getMDocument();
                fill = new FillFormat(app, this, docBody);
                return fill;
            }
            fill = new FillFormat((Application) getApplication(), this,
                    (ShapeObject) shape);
            return fill;
        }
        return fill;
    }

    public GroupShapes getGroupItems() {
        return (GroupShapes) invoke(this, "getGroupItemsImpl", null, null);
    }

    public GroupShapes getGroupItemsImpl() {
        writeLog("Shape::getGroupItems");
        // Lazily created on first access; later calls reuse the instance instead of constructing a
        // new wrapper.
        if (groupShapes == null) {
            groupShapes = new GroupShapes((Application) getApplication(), this,
                    (ShapeObject) shape);
        }
        return groupShapes;
    }

    public int getHasDiagram() {
        return (Integer) invoke(this, "getHasDiagramImpl", null, null);
    }

    public int getHasDiagramImpl() {
        writeLog("Shape::getHasDiagram");
        return 0;
    }

    public int getHasDiagramNode() {
        return (Integer) invoke(this, "getHasDiagramNodeImpl", null, null);
    }

    public int getHasDiagramNodeImpl() {
        writeLog("Shape::getHasDiagramNode");
        return 0;
    }

    public double getHeight() {
        return (Double) invoke(this, "getHeightImpl", null, null);
    }

    public double getHeightImpl() {
        writeLog("Shape::getHeight");
        // The model keeps height in pixels; it is widened to float and converted to points before
        // being returned as a double.
        return Utilities.pixelToPoint((float) shape.getHeight());
    }

    public int getHorizontalFlip() {
        return (Integer) invoke(this, "getHorizontalFlipImpl", null, null);
    }

    public int getHorizontalFlipImpl() {
        writeLog("Shape::getHorizontalFlip");
        // Script flags use -1 for true and 0 for false. The lock, flip and visibility getters
        // below follow the same convention.
        return shape.isFlippedHorizontally() ? -1 : 0;
    }

    public Hyperlink getHyperlink() {
        return (Hyperlink) invoke(this, "getHyperlinkImpl", null, null);
    }

    public Hyperlink getHyperlinkImpl() {
        writeLog("Shape::getHyperlink");
        return null;
    }

    public int getID() {
        return (Integer) invoke(this, "getIDImpl", null, null);
    }

    public int getIDImpl() {
        writeLog("Shape::getID");
        return shape.getShapeId();
    }

    public int getLayoutInCell() {
        return (Integer) invoke(this, "getLayoutInCellImpl", null, null);
    }

    public int getLayoutInCellImpl() {
        writeLog("Shape::getLayoutInCell");
        return 0;
    }

    public double getLeft() {
        return (Double) invoke(this, "getLeftImpl", null, null);
    }

    public double getLeftImpl() {
        writeLog("Shape::getLeft");
        // Same pixel-to-point conversion as getHeightImpl, applied to the model's left edge.
        return Utilities.pixelToPoint((float) shape.getLeft());
    }

    public LineFormat getLine() {
        return (LineFormat) invoke(this, "getLineImpl", null, null);
    }

    public LineFormat getLineImpl() {
        writeLog("Shape::getLine");
        Application app = (Application) getApplication();
        // Unlike the shadow and fill wrappers, a fresh LineFormat is built on each call.
        LineFormat lineFormat = new LineFormat(app, this, (ShapeObject) shape);
        return lineFormat;
    }

    public LinkFormat getLinkFormat() {
        return (LinkFormat) invoke(this, "getLinkFormatImpl", null, null);
    }

    public LinkFormat getLinkFormatImpl() {
        writeLog("Shape::getLinkFormat");
        return null;
    }

    public int getLockAnchor() {
        return (Integer) invoke(this, "getLockAnchorImpl", null, null);
    }

    public int getLockAnchorImpl() {
        writeLog("Shape::getLockAnchor");
        return shape.isAnchorLocked() ? -1 : 0;
    }

    public int getLockAspectRatio() {
        return (Integer) invoke(this, "getLockAspectRatioImpl", null, null);
    }

    public int getLockAspectRatioImpl() {
        writeLog("Shape::getLockAspectRatio");
        return shape.isLockRatio() ? -1 : 0;
    }

    public String getName() {
        return (String) invoke(this, "getNameImpl", null, null);
    }

    public String getNameImpl() {
        writeLog("Shape::getName");
        return shape.getName();
    }

    public ShapeNodes getNodes() {
        return (ShapeNodes) invoke(this, "getNodesImpl", null, null);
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
        // Only shapes whose script type is 12 (object type 35 in getTypeImpl) get an OLEFormat.
        // For any other type the field is returned as it is, which is null unless an earlier call
        // created it.
        if (getType() == 12
                && oleFormat == null) {
            oleFormat = new OLEFormat((Application) getApplication(), this,
                    (ShapeObject) shape);
        }
        return oleFormat;
    }

    public Shape getParentGroup() {
        return null;
    }

    public PictureFormat getPictureFormat() {
        return (PictureFormat) invoke(this, "getPictureFormatImpl", null, null);
    }

    /**
     * The PictureFormat takes this Shape's parent, not this Shape, as its parent, and wraps the
     * model's picture object rather than the shape.
     */
    public PictureFormat getPictureFormatImpl() {
        writeLog("Shape::getPictureFormat");
        Object parent = getParent();
        Application app = (Application) getApplication();
        PictureFormat pictureFormat = new PictureFormat(app, parent,
                shape.getPicture());
        return pictureFormat;
    }

    public int getRelativeHorizontalPosition() {
        return (Integer) invoke(this, "getRelativeHorizontalPositionImpl",
                null, null);
    }

    public int getRelativeHorizontalPositionImpl() {
        writeLog("Shape::getRelativeHorizontalPosition");
        // The model value is returned with no remapping; the matching setter also passes values
        // straight through.
        return shape.getRelativeHorizontalPosition();
    }

    public int getRelativeVerticalPosition() {
        return (Integer) invoke(this, "getRelativeVerticalPositionImpl", null,
                null);
    }

    public int getRelativeVerticalPositionImpl() {
        writeLog("Shape::getRelativeVerticalPosition");
        return shape.getRelativeVerticalPosition();
    }

    public double getRotation() {
        return (Double) invoke(this, "getRotationImpl", null, null);
    }

    public double getRotationImpl() {
        writeLog("Shape::getRotation");
        return shape.getRotation();
    }

    public Script getScript() {
        return (Script) invoke(this, "getScriptImpl", null, null);
    }

    public Script getScriptImpl() {
        writeLog("Shape::getScript");
        return null;
    }

    public ShadowFormat getShadow() {
        return (ShadowFormat) invoke(this, "getShadowImpl", null, null);
    }

    public ShadowFormat getShadowImpl() {
        writeLog("Shape::getShadow");
        // Checked before casting, so the ShapeObject cast runs only when the wrapper is first
        // built.
        if (shadowForamt == null) {
            shadowForamt = new ShadowFormat((Application) getApplication(),
                    this, (ShapeObject) shape);
        }
        return shadowForamt;
    }

    public TextEffectFormat getTextEffect() {
        return (TextEffectFormat) invoke(this, "getTextEffectImpl", null, null);
    }

    public TextEffectFormat getTextEffectImpl() {
        writeLog("Shape::getTextEffect");
        Application app = (Application) getApplication();
        // Wraps the model's text-effect object in a new wrapper on every call.
        TextEffectFormat textEffectFormat = new TextEffectFormat(app, this,
                shape.getTextEffect());
        return textEffectFormat;
    }

    public TextFrame getTextFrame() {
        return (TextFrame) invoke(this, "getTextFrameImpl", null, null);
    }

    public TextFrame getTextFrameImpl() {
        writeLog("Shape::getTextFrame");
        Application app = (Application) getApplication();
        // A new TextFrame is built on every call over the same ShapeObject.
        TextFrame textFrame = new TextFrame(app, this, (ShapeObject) shape);
        return textFrame;
    }

    public ThreeDFormat getThreeD() {
        return (ThreeDFormat) invoke(this, "getThreeDImpl", null, null);
    }

    public ThreeDFormat getThreeDImpl() {
        writeLog("Shape::getThreeD");
        Application app = (Application) getApplication();
        ThreeDFormat threeDFormat = new ThreeDFormat(app, this,
                (ShapeObject) shape);
        return threeDFormat;
    }

    public double getTop() {
        return (Double) invoke(this, "getTopImpl", null, null);
    }

    public double getTopImpl() {
        writeLog("Shape::getTop");
        // Converts the model's top edge from pixels to points, like getLeftImpl.
        return Utilities.pixelToPoint((float) shape.getTop());
    }

    public int getType() {
        return (Integer) invoke(this, "getTypeImpl", null, null);
    }

    /**
     * Maps the model object type to the script shape type through a fixed table. Object type 1 is
     * split further by geometry, and any object type not listed falls through to 1, the same
     * result as a plain shape. The initial -1 is never returned, because every branch of the
     * switch, including default, overwrites it.
     */
    public int getTypeImpl() {
        writeLog("Shape::getType");
        int type = -1;
        switch (shape.getObjectType()) {
            case 0:
                type = 13;
                break;
            case 1:
                // isLine is tested before isFreeform, so line geometries never report as freeform.
                // For example, geometry 32 gives 9, geometry 0 gives 5, and geometry 1 gives 1.
                if (isLine(shape))
                    type = 9;
                else if (isFreeform(shape))
                    type = 5;
                else
                    type = 1;
                break;
            case 2:
                type = 15;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 21;
                break;
            case 5:
            // Object types 5 and 6 both report 16.
            case 6:
                type = 16;
                break;
            case 7:
                type = 17;
                break;
            case 10:
                type = 4;
                break;
            case 17:
                type = 10;
                break;
            // Object type 20 reports 5, the same value as a freeform of object type 1, so
            // getAutoShapeTypeImpl treats both alike when the shape type is 0.
            case 20:
                type = 5;
                break;
            case 21:
                type = 20;
                break;
            case 22:
                type = 6;
                break;
            case 27:
                type = -2;
                break;
            case 35:
                // This is the only case that yields 12, which getOLEFormatImpl requires before it
                // builds an OLEFormat.
                type = 12;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }

    public int getVerticalFlip() {
        return (Integer) invoke(this, "getVerticalFlipImpl", null, null);
    }

    public int getVerticalFlipImpl() {
        writeLog("Shape::getVerticalFlip");
        return shape.isFlippedVertically() ? -1 : 0;
    }

    public Object getVertices() {
        return invoke(this, "getVerticesImpl", null, null);
    }

    public Object getVerticesImpl() {
        writeLog("Shape::getVertices");
        return null;
    }

    public int getVisible() {
        return (Integer) invoke(this, "getVisibleImpl", null, null);
    }

    public int getVisibleImpl() {
        writeLog("Shape::getVisible");
        return shape.isVisible() ? -1 : 0;
    }

    public float getWidth() {
        // This getter returns float, so the boxed result is cast to Float, not Double. Changing
        // the Impl return type without changing this cast fails only at run time.
        return (Float) invoke(this, "getWidthImpl", null, null);
    }

    public float getWidthImpl() {
        writeLog("Shape::getWidth");
        return Utilities.pixelToPoint((float) shape.getWidth());
    }

    public WrapFormat getWrapFormat() {
        return (WrapFormat) invoke(this, "getWrapFormatImpl", null, null);
    }

    public WrapFormat getWrapFormatImpl() {
        writeLog("Shape::getWrapFormat");
        Application app = (Application) getApplication();
        WrapFormat wrapFormat = new WrapFormat(app, getParent(),
                (ShapeObject) shape);
        return wrapFormat;
    }

    public int getZOrderPosition() {
        return (Integer) invoke(this, "getZOrderPositionImpl", null, null);
    }

    /**
     * The model's layer index starts at 0 and uses -1 for no layer. Scripts get a 1-based position
     * with 0 for the no-layer case, so index 0 becomes 1 and index 4 becomes 5.
     */
    public int getZOrderPositionImpl() {
        writeLog("Shape::getZOrderPosition");
        int acutalPosition = shape.getLayerIndex();
        if (acutalPosition == -1) {
            return 0;
        }
        return acutalPosition + 1;
    }

    public void setAlternativeText(String text) {
        invoke(this, "setAlternativeTextImpl", new Class[] { String.class },
                new Object[] { text });
    }

    public void setAlternativeTextImpl(String text) {
        writeLog("Shape::setAlternativeText(" + text + ")");
        shape.setAlternativeText(text);
    }

    public void setAutoShapeType(int type) {
        invoke(this, "setAutoShapeTypeImpl", new Class[] { int.class },
                new Object[] { type });
    }

    public void setAutoShapeTypeImpl(int type) {
        writeLog("Shape::setAutoShapeType(" + type + ")");
        // The script value reaches the model unmapped. getAutoShapeTypeImpl returns the model type
        // directly only when that type is non-zero.
        shape.changeType(type);
    }

    public void setHeight(double h) {
        invoke(this, "setHeightImpl", new Class[] { double.class },
                new Object[] { h });
    }

    public void setHeightImpl(double h) {
        writeLog("Shape::setHeight(" + h + ")");
        // The double is narrowed to float before the point-to-pixel conversion, so any precision
        // beyond float is lost.
        shape.setHeight(Utilities.pointToFloatPixel((float) h));
    }

    public void setLayoutInCell(int v) {
        invoke(this, "setLayoutInCellImpl", new Class[] { int.class },
                new Object[] { v });
    }

    public void setLayoutInCellImpl(int v) {
        writeLog("Shape::setLayoutInCell(" + v + ")");
    }

    public void setLeft(double v) {
        invoke(this, "setLeftImpl", new Class[] { double.class },
                new Object[] { v });
    }

    /**
     * Does nothing when the position reference is 6. Otherwise the value is truncated to int only
     * to test it against the special codes. A fractional value such as 12.7 takes the default
     * branch, which converts the original, untruncated value.
     */
    public void setLeftImpl(double v) {
        writeLog("Shape::setLeft(" + v + ")");
        // Position reference 6 blocks setLeft and setTop alike; the write is dropped without
        // raising an error.
        if (shape.getPositionReference() == 6) {
            return;
        }

        // Special position values select an alignment instead of an offset
        switch ((int) v) {
            case -999998:
                shape.setHorizontalAlignment(0);
                break;
            case -999995:
                shape.setHorizontalAlignment(1);
                break;
            case -999996:
                shape.setHorizontalAlignment(2);
                break;
            case -999994:
                shape.setHorizontalAlignment(3);
                break;
            case -999993:
                shape.setHorizontalAlignment(4);
                break;
            default:
                // The default branch uses (float) v rather than the truncated int, so fractional
                // points are kept.
                float left = Utilities.pointToFloatPixel((float) v);
                shape.setLeft(left);
                break;
        }
    }

    public void setLockAnchor(int v) {
        invoke(this, "setLockAnchorImpl", new Class[] { int.class },
                new Object[] { v });
    }

    public void setLockAnchorImpl(int v) {
        writeLog("Shape::setLockAnchor(" + v + ")");
        // Any non-zero value locks the anchor, so both -1 and 1 count as true; only 0 unlocks it.
        shape.setAnchorLocked(!(v == 0));
    }

    public void setLockAspectRatio(int v) {
        invoke(this, "setLockAspectRatioImpl", new Class[] { int.class },
                new Object[] { v });
    }

    public void setLockAspectRatioImpl(int v) {
        writeLog("Shape::setLockAspectRatio(" + v + ")");
        // Same non-zero-is-true rule as setLockAnchorImpl.
        shape.setLockRatio(!(v == 0));
    }

    public void setName(String v) {
        invoke(this, "setNameImpl", new Class[] { String.class },
                new Object[] { v });
    }

    public void setNameImpl(String v) {
        writeLog("Shape::setName(" + v + ")");
        // Null, empty and whitespace-only names are ignored and the current name is kept. A name
        // with surrounding spaces is stored as given, untrimmed.
        if (v == null || v.trim().length() == 0) {
            return;
        }
        shape.setName(v);
    }

    public void setRelativeHorizontalPosition(int v) {
        invoke(this, "setRelativeHorizontalPositionImpl",
                new Class[] { int.class }, new Object[] { v });
    }

    public void setRelativeHorizontalPositionImpl(int v) {
        writeLog("Shape::setRelativeHorizontalPosition(" + v + ")");

        int temp_v = v;
        switch (v) {
            case 1:
                temp_v = 1;
                break;
            case 2:
                temp_v = 2;
        }
        shape.setRelativeHorizontalPosition(temp_v);
    }

    public void setRelativeVerticalPosition(int v) {
        invoke(this, "setRelativeVerticalPositionImpl",
                new Class[] { int.class }, new Object[] { v });
    }

    public void setRelativeVerticalPositionImpl(int v) {
        writeLog("Shape::setRelativeVerticalPosition(" + v + ")");

        int temp_v = v;
        switch (v) {
            case 1:
                temp_v = 1;
                break;
            case 2:
                temp_v = 2;
        }
        shape.setRelativeVerticalPosition(temp_v);
    }

    public void setRotation(double v) {
        invoke(this, "setRotationImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void setRotationImpl(double v) {
        writeLog("Shape::setRotation(" + v + ")");
        // The angle is stored as given with no wrapping into a range here, so 400 is passed on as
        // 400.
        shape.setRotation(v);
    }

    public void setTop(double v) {
        invoke(this, "setTopImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void setTopImpl(double v) {
        writeLog("Shape::setTop(" + v + ")");
        // Unlike setLeftImpl, this setter has no special alignment codes; every value is treated
        // as a point offset.
        if (shape.getPositionReference() == 6) {
            return;
        }
        float top = Utilities.pointToFloatPixel((float) v);
        shape.setTop(top);
    }

    public void setVisible(int v) {
        invoke(this, "setVisibleImpl", new Class[] { int.class },
                new Object[] { v });
    }

    public void setVisibleImpl(int v) {
        writeLog("Shape::setVisible(" + v + ")");
        // Any non-zero value shows the shape and 0 hides it.
        shape.setVisible(v != 0);
    }

    public void setWidth(double v) {
        invoke(this, "setWidthImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void setWidthImpl(double v) {
        writeLog("Shape::setWidth(" + v + ")");
        shape.setWidth(Utilities.pointToFloatPixel((float) v));
    }

    public void activate() {
        invoke(this, "activateImpl", null, null);
    }

    public void activateImpl() {
        writeLog("Shape::activate");
        // Activation is implemented as selecting the shape in the model.
        shape.setSelected(true);
    }

    public void apply() {
        invoke(this, "applyImpl", null, null);
    }

    public void applyImpl() {
        writeLog("Shape::apply");
        shape.applyFormat();
    }

    public void canvasCropBottom(double v) {
        invoke(this, "canvasCropBottomImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void canvasCropBottomImpl(double v) {
        writeLog("Shape::canvasCropBottom(" + v + ")");
    }

    public void canvasCropLeft(double v) {
        invoke(this, "canvasCropLeftImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void canvasCropLeftImpl(double v) {
        writeLog("Shape::canvasCropLeft(" + v + ")");
    }

    public void canvasCropRight(double v) {
        invoke(this, "canvasCropRightImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void canvasCropRightImpl(double v) {
        writeLog("Shape::canvasCropRight(" + v + ")");
    }

    public void canvasCropTop(double v) {
        invoke(this, "canvasCropTopImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void canvasCropTopImpl(double v) {
        writeLog("Shape::canvasCropTop(" + v + ")");
    }

    public Frame convertToFrame() {
        return (Frame) invoke(this, "convertToFrameImpl", null, null);
    }

    public Frame convertToFrameImpl() {
        writeLog("Shape::convertToFrame");
        return null;
    }

    public InlineShape convertToInlineShape() {
        return (InlineShape) invoke(this, "convertToInlineShapeImpl", null,
                null);
    }

    /**
     * Throws MacroRunException before converting when the model reports that the shape cannot
     * become inline. On success, the returned InlineShape wraps the FrameEdge from the conversion
     * and takes this Shape's parent as its parent.
     */
    public InlineShape convertToInlineShapeImpl() {
        writeLog("Shape::convertToInlineShape");
        if (!shape.canConvertToInline()) {
            throw new MacroRunException("参数无效");
        }
        FrameEdge frame = shape.convertToInline();
        InlineShape inlineShape = new InlineShape(getApplication(),
                getParent(), frame);
        return inlineShape;
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    public void deleteImpl() {
        writeLog("Shape::delete");
        shape.delete();
    }

    /**
     * Copies the model shape to a spot offset by 15 in each direction in the model's location
     * units, with no point conversion; a shape at (100, 200) is copied to (115, 215). The new
     * wrapper shares this Shape's parent and is independent of it.
     */
    public Shape duplicate() {
        Point2D location = shape.getLocation();
        float offset = 15;
        ShapeBase newShape = shape.copyTo(location.getX() + offset, location.getY()
                + offset);
        Shape duplicatedShape = new Shape((Application) getApplication(),
                getParent(), newShape);
        return duplicatedShape;
    }

    public void flip(int v) {
        invoke(this, "flipImpl", new Class[] { int.class }, new Object[] { v });
    }

    /**
     * Accepts only 0, which flips horizontally, and 1, which flips vertically. Any other value
     * throws MacroRunException before the shape is touched.
     */
    public void flipImpl(int v) {
        writeLog("Shape::flip(" + v + ")");

        switch (v) {
            case 0:
                shape.flipHorizontal();
                break;
            case 1:
                shape.flipVertical();
                break;
            default:
                throw new MacroRunException("参数越界: " + v);
        }
    }

    public void incrementLeft(double v) {
        invoke(this, "incrementLeftImpl", new Class[] { double.class },
                new Object[] { v });
    }

    /**
     * Moves the shape left or right by a point delta converted to pixels while keeping its size:
     * setBounds receives the new left and top plus a right and bottom derived from the current
     * width and height. For example, location (50, 80), width 30, height 20 and a delta of 10 px
     * give bounds (60, 80, 90, 100).
     */
    public void incrementLeftImpl(double v) {
        writeLog("Shape::incrementLeft(" + v + ")");
        float left = Utilities.pointToFloatPixel((float) v);
        Point2D location = shape.getLocation();
        float x = (float) (location.getX() + left);
        float y = (float) location.getY();
        shape.setBounds(x, y, (float) (x + shape.getWidth()), (float) (y + shape.getHeight()));
    }

    public void incrementRotation(double v) {
        invoke(this, "incrementRotationImpl", new Class[] { double.class },
                new Object[] { v });
    }

    public void incrementRotationImpl(double v) {
        writeLog("Shape::incrementRotation(" + v + ")");
        // Adds the delta to the current rotation without wrapping, so 350 plus 20 is passed on as
        // 370.
        shape.setRotation(shape.getRotation() + v);
    }

    public void incrementTop(double v) {
        invoke(this, "incrementTopImpl", new Class[] { double.class },
                new Object[] { v });
    }

    /**
     * Vertical counterpart of incrementLeftImpl: only y moves, and the width and height are kept
     * by recomputing the bottom-right corner.
     */
    public void incrementTopImpl(double v) {
        writeLog("Shape::incrementTop(" + v + ")");
        float top = Utilities.pointToFloatPixel((float) v);
        Point2D location = shape.getLocation();
        float x = (float) location.getX();
        float y = (float) (location.getY() + top);
        shape.setBounds(x, y, (float) (x + shape.getWidth()), (float) (y + shape.getHeight()));
    }

    public void pickUp() {
        invoke(this, "pickUpImpl", null, null);
    }

    public void pickUpImpl() {
        writeLog("Shape::pickUp");
        shape.pickUpFormat();
    }

    public void scaleHeight(double factor, int fRelToShape, int scale) {
        invoke(this, "scaleHeightImpl", new Class[] { double.class, int.class,
                int.class }, new Object[] { factor, fRelToShape, scale });
    }

    public void scaleHeightImpl(double factor, int fRelToShape, int scale) {
        writeLog("Shape::scaleHeight(" + factor + "," + fRelToShape + ","
                + scale + ")");
        // The factor becomes an integer percentage by truncation, so 1.5 gives 150 and 0.333 gives
        // 33. A non-zero fRelToShape is passed as true.
        double size = factor * 100;
        shape.scaleHeight((int) size, fRelToShape != 0);
    }

    public void scaleWidth(double factor, int fRelToShape, int scale) {
        invoke(this, "scaleWidthImpl", new Class[] { double.class, int.class,
                int.class }, new Object[] { factor, fRelToShape, scale });
    }

    public void scaleWidthImpl(double factor, int fRelToShape, int scale) {
        writeLog("Shape::scaleWidth(" + factor + "," + fRelToShape + ","
                + scale + ")");
        // Same truncating percentage rule as scaleHeightImpl, applied to the width.
        double size = factor * 100;
        shape.scaleWidth((int) size, fRelToShape != 0);
    }

    public void select(Object replace) {
        invoke(this, "selectImpl", new Class[] { Object.class },
                new Object[] { replace });
    }

    /**
     * A null argument counts as true, and a Boolean selects or deselects as given. Any other
     * object, such as an Integer -1, deselects the shape.
     */
    public void selectImpl(Object replace) {
        writeLog("Shape::select(" + replace + ")");
        Object select = replace == null ? true : replace;
        if (select instanceof Boolean) {
            shape.setSelected((Boolean) select);
        } else
            shape.setSelected(false);
    }

    public void setShapesDefaultProperties() {
        invoke(this, "setShapesDefaultPropertiesImpl", null, null);
    }

    public void setShapesDefaultPropertiesImpl() {
        writeLog("Shape::setShapesDefaultProperties");
    }

    public ShapeRange ungroup() {
        return (ShapeRange) invoke(this, "ungroupImpl", null, null);
    }

    /**
     * The ShapeBase returned by the model's ungroup is cast to ShapeObject and wrapped in a single
     * ShapeRange whose parent is this Shape.
     */
    public ShapeRange ungroupImpl() {
        writeLog("Shape::ungroup");
        ShapeBase group = shape.ungroup();
        ShapeRange shapeRange = new ShapeRange((Application) getApplication(),
                this, (ShapeObject) group);

        return shapeRange;
    }

    public void zOrder(int zOrder) {
        invoke(this, "zOrderImpl", new Class[] { int.class },
                new Object[] { zOrder });
    }

    /**
     * Script codes 0 to 3 map in reverse order to moveZOrder codes 4 down to 1. Codes 4 and 5
     * instead set the text z-order to 5 and 4 and return without moving. Any other code keeps the
     * default of 1, so zOrder(9) moves the same way as zOrder(3).
     */
    public void zOrderImpl(int zOrder) {
        writeLog("Shape::zOrder(" + zOrder + ")");

        int toAhead = 1;

        switch (zOrder) {
            case 0:
                toAhead = 4;
                break;
            case 1:
                toAhead = 3;
                break;
            case 2:
                toAhead = 2;
                break;
            case 3:
                toAhead = 1;
                break;
            case 4:
                shape.setTextZOrder(5);
                return;
            case 5:
                shape.setTextZOrder(4);
                return;
            default:
                break;
        }
        shape.moveZOrder(toAhead);
    }

    public int hasChart() {
        return (Integer) invoke(this, "hasChartImpl", null, null);
    }

    public int hasChartImpl() {
        writeLog("Shape::hasChart");
        // The model's integer is returned as is, without the -1/0 conversion the flag getters
        // apply.
        return shape.getHasChart();
    }

    public void setTitle(String title) {
        invoke(this, "setTitleImpl", new Class[] { String.class },
                new Object[] { title });
    }

    public void setTitleImpl(String title) {
        writeLog("Shape::setTitle(" + title + ")");
        shape.setTitle(title);
    }

    public String getTitle() {
        return (String) invoke(this, "getTitleImpl", null, null);
    }

    public String getTitleImpl() {
        writeLog("Shape::getTitle");
        return shape.getTitle();
    }

    public boolean isIsf() {
        return (Boolean) invoke(this, "isIsfImpl", null, null);
    }

    /**
     * Gives the same result as isInkMarkImpl but writes a log entry. The Others... accessors below
     * call isIsf() through invoke, so each of them makes a second dispatched, logged call.
     */
    public boolean isIsfImpl() {
        writeLog("Shape::isIsf");
        return shape.isInkMark();
    }

    public boolean isInkMark() {
        return (Boolean) invoke(this, "isInkMarkImpl", null, null);
    }

    public boolean isInkMarkImpl() {
        return shape.isInkMark();
    }

    public void setOthersPressValues(double[] values) {
        invoke(this, "setOthersPressValuesImpl", new Class[] { double[].class },
                new Object[] { values });
    }

    public void setOthersPressValuesImpl(double[] values) {
        writeLog("Shape::setOthersPressValues");
        // Pressure values are written only for ink marks; for any other shape the call returns
        // without changing anything.
        if (isIsf()) {
            shape.setPressValues(values);
        }
    }

    public double[] getOthersPressValue() {
        return (double[]) invoke(this, "getOthersPressValueImpl", null, null);
    }

    public double[] getOthersPressValueImpl() {
        writeLog("Shape::getOthersPressValue");
        // Non-ink shapes get null, not an empty array, so callers must check for null before
        // reading a length.
        if (isIsf()) {
            return shape.getPressValues();
        }
        return null;
    }

    public void setOthersUserName(String name) {
        invoke(this, "setOthersUserNameImpl", new Class[] { String.class },
                new Object[] { name });
    }

    public void setOthersUserNameImpl(String name) {
        writeLog("Shape::setOthersUserName");
        // The signer name is stored only on ink marks; for other shapes the name is silently
        // dropped.
        if (isIsf()) {
            shape.setSignUserName(name);
        }
    }

    public String getOthersUserName() {
        return (String) invoke(this, "getOthersUserNameImpl", null, null);
    }

    public String getOthersUserNameImpl() {
        writeLog("Shape::getOthersUserName");
        // Returns null for non-ink shapes, which callers cannot tell apart from an ink mark whose
        // model holds a null name.
        if (isIsf()) {
            return shape.getSignUserName();
        }
        return null;
    }

    public void setOthersMarkID(String id) {
        invoke(this, "setOthersMarkIDImpl", new Class[] { String.class },
                new Object[] { id });
    }

    public void setOthersMarkIDImpl(String id) {
        writeLog("Shape::setOthersMarkID");
        // Same ink-mark gate as the other Others... setters; the ID passes through unchanged.
        if (isIsf()) {
            shape.setMarkId(id);
        }
    }

    public String getOthersMarkID() {
        return (String) invoke(this, "getOthersMarkIDImpl", null, null);
    }

    public String getOthersMarkIDImpl() {
        writeLog("Shape::getOthersMarkID");
        if (isIsf()) {
            return shape.getMarkId();
        }
        return null;
    }

    public void setOthersCreateTime(String time) {
        invoke(this, "setOthersCreateTimeImpl", new Class[] { String.class },
                new Object[] { time });
    }

    public void setOthersCreateTimeImpl(String time) {
        writeLog("Shape::setOthersCreateTime");
        // The time is stored as a plain string, with no parsing or format check done here.
        if (isIsf()) {
            shape.setCreateTime(time);
        }
    }

    public String getOthersCreateTime() {
        return (String) invoke(this, "getOthersCreateTimeImpl", null, null);
    }

    public String getOthersCreateTimeImpl() {
        writeLog("Shape::getOthersCreateTime");
        // Null for non-ink shapes; otherwise the model's string is returned as stored.
        if (isIsf()) {
            return shape.getCreateTime();
        }
        return null;
    }

    private boolean isFreeform(ShapeBase source) {
        // Geometry type 0 counts as freeform. The cast throws ClassCastException if the ShapeBase
        // is any other implementation.
        if (((ShapeObject) source).getGeometryType() == 0)
            return true;
        return false;
    }

    private boolean isLine(ShapeBase source) {
        // Four geometry codes count as lines; getTypeImpl checks this before isFreeform for object
        // type 1.
        int type = ((ShapeObject) source).getGeometryType();
        if (type == 20 || type == 32 || type == 34 || type == 38) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Reads the name directly rather than through invoke, so printing a Shape writes no log
        // entry. A null name prints as Shape[name=null].
        StringBuffer buffer = new StringBuffer();
        buffer.append("Shape[name=");
        buffer.append(shape.getName());
        buffer.append("]");
        return buffer.toString();
    }

    public void saveAs(String path) {
        invoke(this, "saveAsImpl", new Class[] { String.class },
                new Object[] { path });
    }

    /**
     * A null or empty path returns silently. Otherwise missing parent directories are created and
     * an empty destination file is made before the model writes to the path. Any exception,
     * including I/O errors from createNewFile, is logged and swallowed, so the script sees no
     * error when saving fails.
     */
    public void saveAsImpl(String path) {
        writeLog("Shape::saveAs(" + path + ")");
        try {
            if (path == null || path.equals("")) {
                return;
            }
            File destFile = new File(path);
            // A bare file name has no parent, so getParentFile returns null and directory creation
            // is skipped.
            File parentFile = destFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                DocumentFileKit.ensureDirectory(parentFile.getAbsolutePath());
            }
            if (!destFile.exists()) {
                // The file is created only if absent; an existing file at the path is left for the
                // model's saveAs to write over.
                destFile.createNewFile();
            }
            shape.saveAs(path);
        } catch (Exception e) {
            writeLog("Shape::saveAs()::Exception=" + e.getMessage());
            ErrorLog.log(e);
        }
    }
}
