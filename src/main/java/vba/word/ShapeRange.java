/*
 * Exposes one editor shape (a ShapeObject) to macros as a shape range, turning macro property
 * reads, writes and commands into calls on that shape. Most public methods pass the name of a
 * matching Impl method, its parameter types and its boxed arguments to the inherited invoke, and
 * that Impl method logs the call and then works on macroShape. Along the way the Impl methods
 * convert between point and pixel units, translate numeric codes between macro and internal
 * numbering through switch tables, and report booleans as -1 or 0. FillFormat, ShadowFormat and
 * GroupShapes wrappers are created on first use and kept in fields, while others such as
 * LineFormat and TextFrame are built anew on each call. The constructor records in statusType
 * whether a shape was supplied, and getFillImpl and getTextFrameImpl check that status before use.
 */
package vba.word;

import game.commonkit.UnitConverter;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.EditorHelper;
import app.clipboard.ShapeObject;
import app.doc.model.TextRun;
import tools.graphics.shape.ShapeBase;
import app.model.shape.FrameEdge;
import tools.word.model.Host;
import tools.word.model.DocumentBody;

import java.awt.geom.Point2D;

import vba.office.Adjustments;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * The shape range
 */
public class ShapeRange extends OfficeBaseImpl{
	private static final short clsid = 0xc0;
	/**
	 * The wrapped editor shape, which may be null. getCountImpl and itemImpl test for null, but
	 * most other Impl methods dereference it directly, so they need a non-null shape.
	 */
	private ShapeObject macroShape;
	/**
	 * Constructor of ShapeRange
	 * @param application
	 * @param parent
	 * @param mShape
	 */
	public ShapeRange(Application application ,Object parent, ShapeObject mShape) {
		super(application, parent);
		this.macroShape = mShape;
		// Status 0 marks a range backed by a shape and 1 a range built with null; getFillImpl and
		// getTextFrameImpl consult this through checkObjStatus before they create their wrappers.
		this.statusType = mShape != null ? 0 : 1;
	}
	
	/**
	 * get the editor shape
	 * @return
	 */
	public ShapeObject getShapeRange() {
		// Like the other public getters, this passes the Impl method name with null parameter
		// types and arguments, so the no-argument Impl variant is the one run.
		return (ShapeObject)invoke(this, "getShapeRangeImpl", null, null);
	}
	
	public ShapeObject getShapeRangeImpl() {
		this.writeLog("ShapeRange::getShapeRange");
		return macroShape;
	}
	
	/**
	 * Package-level access to the same wrapped object typed as ShapeBase, reached directly without
	 * invoke or logging.
	 */
	ShapeBase getMShape() {
		return macroShape;
	}
	
	/**
	 * Created lazily by getShadowImpl and then reused, so repeated getShadow calls return the same
	 * ShadowFormat.
	 */
	private ShadowFormat shadowForamt;
	/**
	 * Created lazily by getFillImpl once the range has at least one object, then reused.
	 */
	private FillFormat fill;
	/**
	 * Created lazily by getGroupItemsImpl and reused for later calls.
	 */
	private GroupShapes groupShapes;
	
	/**
	 * get Adjustments
	 * 
	 * @return 
	 */
	public Adjustments getAdjustments() {
		return (Adjustments)invoke(this, "getAdjustmentsImpl", null, null);
	}

	public Adjustments getAdjustmentsImpl() {
		this.writeLog("ShapeRange::getAdjustments");
		return null;
	}

	/**
	 * get alternative text
	 * 
	 * @return
	 */
	public String getAlternativeText() {
		return (String)invoke(this, "getAlternativeTextImpl", null, null);
	}

	public String getAlternativeTextImpl() {
		this.writeLog("ShapeRange::getAlternativeText");
		return macroShape.getAlternativeText();
	}

	/**
	 * get the anchor range
	 * 
	 * @return
	 */
	public Range getAnchor() {
		return (Range)invoke(this, "getAnchorImpl", null, null);
	}

	/**
	 * Finds the text run under the shape's location and returns a Range spanning that whole run.
	 * The stored location is unscaled, so it is multiplied by the editor zoom before viewToModel
	 * turns it into a model offset; for example a location of (100, 50) at zoom 1.5 is looked up
	 * at view point (150, 75).
	 */
	public Range getAnchorImpl() {
		this.writeLog("ShapeRange::getAnchor");
		Point2D point = macroShape.getLocation();
		
		double x = point.getX();
		double y = point.getY();
		// The document body comes from the active document, not from this range's parent, so the
		// anchor is resolved against whichever document is active.
		DocumentBody dBody = ((Application)this.getApplication()).getActiveDocument().getMDocument();
		float scale = EditorHelper.getBorderService().getZoom(dBody.getEditor());
		
		long modelOffset = dBody.getEditor().viewToModel((float)(x * scale), (float)(y * scale));
		
		TextRun run = dBody.getModel().getLeafElement(modelOffset);
		
		// Despite their names, len holds the start offset of the run and width its end offset;
		// both go to createRange as start and end.
		long len = run.getStart(dBody.getModel());
		long width = run.getEnd(dBody.getModel());
		
		Host host = dBody.getEditor().createRange(len, width);
		
		return new Range(this.getApplication(), this.getParent(), host);
	}

	/**
	 * get the auto shape type
	 * @return
	 */
	public int getAutoShapeType() {
		return (Integer)invoke(this, "getAutoShapeTypeImpl", null, null);
	}

	/**
	 * Translates the internal shape type into the macro auto shape number through the switch
	 * below; for example internal 2 becomes 5 and internal 0 becomes 138. The table is not
	 * one-to-one, since internal 63 and 100 both yield 107.
	 */
	public int getAutoShapeTypeImpl() {
		this.writeLog("ShapeRange::getAutoShapeType");
		int type = this.macroShape.getShapeType();
		// A type of -1 means the shape has no shape type, and it is reported as a
		// MacroRunException rather than returned.
		if(type == -1){
			throw new MacroRunException("要求对象");
		}
		
		// Internal types with no case below, such as 14 or 18, fall through and are returned
		// unchanged.
		int result = type;
		
		// internal shape type to the macro auto shape type
		switch(type){
		case 0: result = 138; break;
		case 1: result = 1; break;
		case 2: result = 5; break;
		case 3: result = 9; break;
		case 4: result = 4; break;
		case 5: result = 7; break;
		case 6: result = 8; break;
		case 7: result = 2; break;
		case 8: result = 3; break;
		case 9: result = 10; break;
		case 10: result = 6; break;
		case 11: result = 11; break;
		case 12: result = 92; break;
		case 13: result = 33; break;
		case 15: result = 51; break;
		case 16: result = 14; break;
		case 17: result = 137; break;
		case 19: result = 25; break;
		case 21: result = 28; break;
		case 22: result = 13; break;
		case 23: result = 18; break;
		case 41: result = 117; break;
		case 42: result = 118; break;
		case 43: result = 119; break;
		case 44: result = 113; break;
		case 45: result = 114; break;
		case 46: result = 115; break;
		case 47: result = 109; break;
		case 48: result = 110; break;
		case 49: result = 111; break;
		case 50: result = 121; break;
		case 51: result = 122; break;
		case 52: result = 123; break;
		case 55: result = 52; break;
		case 56: result = 12; break;
		case 57: result = 19; break;
		case 58: result = 93; break;
		case 59: result = 94; break;
		case 60: result = 96; break;
		case 61: result = 105; break;
		case 62: result = 106; break;
		case 63: result = 107; break;
		case 64: result = 103; break;
		case 65: result = 16; break;
		case 66: result = 34; break;
		case 67: result = 36; break;
		case 68: result = 35; break;
		case 69: result = 37; break;
		case 70: result = 38; break;
		case 71: result = 89; break;
		case 72: result = 90; break;
		case 73: result = 22; break;
		case 74: result = 21; break;
		case 76: result = 39; break;
		case 77: result = 54; break;
		case 78: result = 53; break;
		case 79: result = 55; break;
		case 80: result = 56; break;
		case 81: result = 57; break;
		case 82: result = 58; break;
		case 83: result = 59; break;
		case 84: result = 15; break;
		case 85: result = 29; break;
		case 86: result = 30; break;
		case 87: result = 31; break;
		case 88: result = 32; break;
		case 89: result = 43; break;
		case 90: result = 44; break;
		case 91: result = 41; break;
		case 92: result = 95; break;
		case 94: result = 50; break;
		case 95: result = 20; break;
		case 96: result = 17; break;
		case 97: result = 101; break;
		case 98: result = 102; break;
		case 99: result = 60; break;
		case 100: result = 107; break;
		case 101: result = 42; break;
		case 102: result = 45; break;
		case 103: result = 46; break;
		case 104: result = 47; break;
		case 105: result = 48; break;
		case 106: result = 108; break;
		case 109: result = 61; break;
		case 110: result = 63; break;
		case 111: result = 64; break;
		case 112: result = 65; break;
		case 113: result = 66; break;
		case 114: result = 67; break;
		case 115: result = 68; break;
		case 116: result = 69; break;
		case 117: result = 70; break;
		case 118: result = 71; break;
		case 119: result = 72; break;
		case 120: result = 73; break;
		case 121: result = 75; break;
		case 122: result = 76; break;
		case 123: result = 77; break;
		case 124: result = 78; break;
		case 125: result = 79; break;
		case 126: result = 80; break;
		case 127: result = 81; break;
		case 128: result = 82; break;
		case 130: result = 83; break;
		case 132: result = 86; break;
		case 134: result = 88; break;
		case 135: result = 84; break;
		case 177: result = 74; break;
		case 182: result = 40; break;
		case 183: result = 23; break;
		case 184: result = 24; break;
		case 185: result = 26; break;
		case 186: result = 27; break;
		case 187: result = 91; break;
		case 188: result = 104; break;
		case 189: result = 125; break;
		case 190: result = 126; break;
		case 191: result = 127; break;
		case 192: result = 128; break;
		case 193: result = 130; break;
		case 194: result = 129; break;
		case 195: result = 132; break;
		case 196: result = 131; break;
		case 197: result = 133; break;
		case 198: result = 134; break;
		case 199: result = 135; break;
		case 200: result = 136; break;
		}
		return result;
	}

	/**
	 * get the callout format
	 * 
	 * @return
	 */
	public CalloutFormat getCallout() {
		return (CalloutFormat)invoke(this, "getCalloutImpl", null, null);
	}

	public CalloutFormat getCalloutImpl() {
		this.writeLog("ShapeRange::getCallout");
		// A fresh CalloutFormat is built on each call, with this range as its parent.
		return new CalloutFormat((Application)this.getApplication(), this, macroShape);
	}

	/**
	 * get the canvas shapes
	 * 
	 * @return
	 */
	public CanvasShapes getCanvasItems() {
		return (CanvasShapes)invoke(this, "getCanvasItemsImpl", null, null);
	}

	public CanvasShapes getCanvasItemsImpl() {
		this.writeLog("ShapeRange::getCanvasItems");
		return null;
	}

	/**
	 * get the child
	 * 
	 * @return
	 */
	public int getChild() {
		return (Integer)invoke(this, "getChildImpl", null, null);
	}

	public int getChildImpl() {
		this.writeLog("ShapeRange::getChild");
		return 0;
	}

	/**
	 * get the count
	 * 
	 * @return
	 */
	public int getCount() {
		return (Integer)invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl() {
		this.writeLog("ShapeRange::getCount");
		// The count is the number of solid objects in the shape; a null shape or a null array both
		// give 0, so this is safe to call on an empty range.
		ISolidObject[] mObjects = macroShape == null ? null : macroShape.getSolidObjects();
		return mObjects == null ? 0 : mObjects.length;
	}

	/**
	 * get the diagram
	 * 
	 * @return
	 */
	public Diagram getDiagram() {
		return (Diagram)invoke(this, "getDiagramImpl", null, null);
	}

	public Diagram getDiagramImpl() {
		this.writeLog("ShapeRange::getDiagram");
		return null;
	}

	/**
	 * get the diagram node
	 * 
	 * @return
	 */
	public DiagramNode getDiagramNode() {
		return (DiagramNode)invoke(this, "getDiagramNodeImpl", null, null);
	}

	public DiagramNode getDiagramNodeImpl() {
		this.writeLog("ShapeRange::getDiagramNode");
		return null;
	}

	/**
	 * get the fill format
	 * 
	 * @return
	 */
	public FillFormat getFill() {
		return (FillFormat)invoke(this, "getFillImpl", null, null);
	}

	public FillFormat getFillImpl() {
		this.writeLog("ShapeRange::getFill");
		// Fails first when the range was built without a shape, before any count or cache check.
		if(!this.checkObjStatus()){
			throw new MacroRunException("对象不存在:  ShapeRange::getFillImpl");
		}
		// getCount goes back through invoke, so this logs a second entry; an empty range yields
		// null and leaves the cache unset.
		if(this.getCount() == 0) return null;
		if(this.fill == null){
			this.fill = new FillFormat((Application)this.getApplication(), this, macroShape);
		}
		return this.fill;
	}

	/**
	 * get the group shapes
	 * 
	 * @return
	 */
	public GroupShapes getGroupItems() {
		return (GroupShapes)invoke(this, "getGroupItemsImpl", null, null);
	}

	public GroupShapes getGroupItemsImpl() {
		this.writeLog("ShapeRange::getGroupItems");
		// Unlike getFillImpl, no status or count check is made, so the cached GroupShapes can wrap
		// a null shape.
		if(this.groupShapes == null){
			this.groupShapes = new GroupShapes((Application)this.getApplication(), this, macroShape);
		}
		return this.groupShapes;
	}

	/**
	 * get has diagram
	 * 
	 * @return
	 */
	public int getHasDiagram() {
		return (Integer)invoke(this, "getHasDiagramImpl", null, null);
	}

	public int getHasDiagramImpl() {
		this.writeLog("ShapeRange::getHasDiagram");
		return 0;
	}

	/**
	 * get has diagram node
	 * 
	 * @return
	 */
	public int getHasDiagramNode() {
		return (Integer)invoke(this, "getHasDiagramNodeImpl", null, null);
	}

	public int getHasDiagramNodeImpl() {
		this.writeLog("ShapeRange::getHasDiagramNode");
		return 0;
	}

	/**
	 * get the height
	 * 
	 * @return
	 */
	public double getHeight() {
		return (Double)invoke(this, "getHeightImpl", null, null);
	}

	public double getHeightImpl() {
		this.writeLog("ShapeRange::getHeight");
		// The stored height is converted through UnitConverter.normalizeUnit with unit code 3
		// before it is returned.
		return UnitConverter.normalizeUnit(3, (float)this.macroShape.getHeight());
	}

	/**
	 * get horizontal flip
	 * 
	 * @return
	 */
	public int getHorizontalFlip() {
		return (Integer)invoke(this, "getHorizontalFlipImpl", null, null);
	}

	public int getHorizontalFlipImpl() {
		this.writeLog("ShapeRange::getHorizontalFlip");
		// True is reported as -1 and false as 0, the same encoding used by getLockAnchorImpl,
		// getLockAspectRatioImpl and getVisibleImpl.
		return this.macroShape.isFlippedHorizontally() ? -1 : 0;
	}

	/**
	 * get the hyper link
	 * 
	 * @return
	 */
	public Hyperlink getHyperlink() {
		return (Hyperlink)invoke(this, "getHyperlinkImpl", null, null);
	}

	public Hyperlink getHyperlinkImpl() {
		this.writeLog("ShapeRange::getHyperlink");
		return null;
	}

	public int getID() {
		return (Integer)invoke(this, "getIDImpl", null, null);
	}

	public int getIDImpl() {
		this.writeLog("ShapeRange::getID");
		return this.macroShape.getShapeId();
	}

	public int getLayoutInCell() {
		return (Integer)invoke(this, "getLayoutInCellImpl", null, null);
	}

	public int getLayoutInCellImpl() {
		this.writeLog("ShapeRange::getLayoutInCell");
		return -1;
	}

	public double getLeft() {
		return (Double)invoke(this, "getLeftImpl", null, null);
	}

	public double getLeftImpl() {
		this.writeLog("ShapeRange::getLeft");
		// The stored left edge is in pixels and is converted to points for the macro.
		return Utilities.pixelToPoint((float)this.macroShape.getLeft());
	}

	public LineFormat getLine() {
		return (LineFormat)invoke(this, "getLineImpl", null, null);
	}

	public LineFormat getLineImpl() {
		this.writeLog("ShapeRange::getLine");
		// Returns null for an empty range; otherwise a new LineFormat is built each call, parented
		// to this range's parent rather than to the range itself.
		if(this.getCount() == 0) return null;
		
		return new LineFormat((Application)this.getApplication(), this.getParent(), macroShape);
	}

	public int getLockAnchor() {
		return (Integer)invoke(this, "getLockAnchorImpl", null, null);
	}

	public int getLockAnchorImpl() {
		this.writeLog("ShapeRange::getLockAnchor");
		boolean isLock = this.macroShape.isAnchorLocked();
		return isLock ? -1 : 0;
	}

	public int getLockAspectRatio() {
		return (Integer)invoke(this, "getLockAspectRatioImpl", null, null);
	}

	public int getLockAspectRatioImpl() {
		this.writeLog("ShapeRange::getLockAspectRatio");
		return this.macroShape.isLockRatio() ? -1 : 0;
	}

	public String getName() {
		return (String)invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		this.writeLog("ShapeRange::getName");
		return this.macroShape.getName();
	}

	public ShapeNodes getNodes() {
		return (ShapeNodes)invoke(this, "getNodesImpl", null, null);
	}

	public ShapeNodes getNodesImpl() {
		this.writeLog("ShapeRange::getNodes");
		return null;
	}

	public Shape getParentGroup() {
		return (Shape)invoke(this, "getParentGroupImpl", null, null);
	}

	public Shape getParentGroupImpl() {
		this.writeLog("ShapeRange::getParentGroup");
		return null;
	}

	public PictureFormat getPictureFormat() {
		return (PictureFormat)invoke(this, "getPictureFormatImpl", null, null);
	}

	public PictureFormat getPictureFormatImpl() {
		this.writeLog("ShapeRange::getPictureFormat");
		if(this.getCount() == 0) return null;
		
		// The picture format wraps the shape's picture style, and an empty range gives null.
		return new PictureFormat((Application)this.getApplication(), this.getParent(), this.macroShape.getPictureStyle());
	}

	public int getRelativeHorizontalPosition() {
		return (Integer)invoke(this, "getRelativeHorizontalPositionImpl", null, null);
	}

	public int getRelativeHorizontalPositionImpl() {
		this.writeLog("ShapeRange::getRelativeHorizontalPosition");
		// The internal relative position value is returned as is, without a mapping table.
		return this.macroShape.getRelativeHorizontalPosition();
	}

	public int getRelativeVerticalPosition() {
		return (Integer)invoke(this, "getRelativeVerticalPositionImpl", null, null);
	}

	public int getRelativeVerticalPositionImpl() {
		this.writeLog("ShapeRange::getRelativeVerticalPosition");
		return this.macroShape.getRelativeVerticalPosition();
	}

	public double getRotation() {
		return (Double)invoke(this, "getRotationImpl", null, null);
	}

	public double getRotationImpl() {
		this.writeLog("ShapeRange::getRotation");
		return this.macroShape.getRotation();
	}

	public ShadowFormat getShadow() {
		return (ShadowFormat)invoke(this, "getShadowImpl", null, null);
	}

	public ShadowFormat getShadowImpl() {
		this.writeLog("ShapeRange::getShadow");
		// Built once on first request and then returned from the field on later calls.
		if(this.shadowForamt == null){
			this.shadowForamt = new ShadowFormat((Application)this.getApplication(), this, macroShape);
		}
		return shadowForamt;
	}

	public TextEffectFormat getTextEffect() {
		return (TextEffectFormat)invoke(this, "getTextEffectImpl", null, null);
	}

	public TextEffectFormat getTextEffectImpl() {
		this.writeLog("ShapeRange::getTextEffect");
		// A new TextEffectFormat is built each call around the shape's current text effect object.
		return new TextEffectFormat((Application)this.getApplication(), this, macroShape.getTextEffect());
	}

	public TextFrame getTextFrame() {
		return (TextFrame)invoke(this, "getTextFrameImpl", null, null);
	}

	public TextFrame getTextFrameImpl() {
		this.writeLog("ShapeRange::getTextFrame");
		// Throws when the range has no shape; otherwise a new TextFrame is built around it.
		if(!this.checkObjStatus()){
			throw new MacroRunException("对象不存在: ShapeRange");
		}
		return new TextFrame((Application)this.getApplication(), this, macroShape);
	}

	public ThreeDFormat getThreeD() {
		return (ThreeDFormat)invoke(this, "getThreeDImpl", null, null);
	}

	public ThreeDFormat getThreeDImpl() {
		this.writeLog("ShapeRange::getThreeD");
		return new ThreeDFormat((Application)this.getApplication(), this, macroShape);
	}

	public double getTop() {
		return (Double)invoke(this, "getTopImpl", null, null);
	}

	public double getTopImpl() {
		this.writeLog("ShapeRange::getTop");
		// The top comes from the Y of the shape's location, converted from pixels to points.
		return Utilities.pixelToPoint((float)this.macroShape.getLocation().getY());
	}

	public int getType() {
		return (Integer)invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl() {
		this.writeLog("ShapeRange::getType");
		// Maps the internal object type to the macro shape type; for example internal 10 returns
		// 4, and internal 5 and 6 both return 16. Any type without a case throws a
		// MacroRunException.
		int type = this.macroShape.getObjectType();
		// internal object type to the macro shape type
		switch(type){
		case 0: return 13;
		case 1: return 1;
		case 2: return 15;
		case 3: return 3;
		case 4: return 21;
		case 5:
		case 6: return 16;
		case 7: return 17;
		case 10: return 4;
		case 17: return 10;
		case 20: return 5;
		case 21: return 20;
		case 22: return 6;
		default:
			throw new MacroRunException("not yet implement");
		}
	}

	public int getVerticalFlip() {
		return (Integer)invoke(this, "getVerticalFlipImpl", null, null);
	}

	public int getVerticalFlipImpl() {
		this.writeLog("ShapeRange::getVerticalFlip");
		return 0;
	}

	public Object getVertices() {
		return invoke(this, "getVerticesImpl", null, null);
	}

	public Object getVerticesImpl() {
		this.writeLog("ShapeRange::getVertices");
		return null;
	}

	public int getVisible() {
		return (Integer)invoke(this, "getVisibleImpl", null, null);
	}

	public int getVisibleImpl() {
		this.writeLog("ShapeRange::getVisible");
		boolean isVisible = this.macroShape.isVisible();
		return isVisible ? -1 : 0;
	}

	public double getWidth() {
		return (Double)invoke(this, "getWidthImpl", null, null);
	}

	public double getWidthImpl() {
		this.writeLog("ShapeRange::getWidth");
		return UnitConverter.normalizeUnit(3, (float)this.macroShape.getWidth());
	}

	public WrapFormat getWrapFormat() {
		return (WrapFormat)invoke(this, "getWrapFormatImpl", null, null);
	}

	public WrapFormat getWrapFormatImpl() {
		this.writeLog("ShapeRange::getWrapFormat");
		// An empty range still gets a WrapFormat, but one wrapping null; a non-empty range passes
		// the shape fetched through getShapeRange, which logs again.
		if(this.getCount() == 0){
			return new WrapFormat((Application)this.getApplication(), this.getParent(), null);
		}else{
			return new WrapFormat((Application)this.getApplication(), this.getParent(), (ShapeObject)this.getShapeRange());
		}
	}

	public int getZOrderPosition() {
		return (Integer)invoke(this, "getZOrderPositionImpl", null, null);
	}

	/**
	 * Layers 5 and 4 are checked first and reported as 4 and 5; otherwise internal z-orders 1 to 4
	 * are reversed to 3 down to 0, and -1 or any other value gives 0. This mirrors zOrderImpl, so
	 * setting 1 stores z-order 3, which reads back as 1.
	 */
	public int getZOrderPositionImpl() {
		this.writeLog("ShapeRange::getZOrderPosition");
		
		ShapeObject drawShape = this.macroShape;
		int layer = drawShape.getLayer();
		if(layer == 5){
			return 4;
		}else if(layer == 4){
			return 5;
		}
		
		int zorder = drawShape.getZOrder();
		if(zorder == -1) return 0;
		
		int result = 0;
		switch(zorder){
		case 1: result = 3;break;
		case 2: result = 2;break;
		case 3: result = 1;break;
		case 4: result = 0;break;
		default:
			result = 0;
		}
		return result;
	}

	public void setAlternativeText(String arg0) {
		invoke(this, "setAlternativeTextImpl", new Class[]{String.class}, new Object[]{arg0});
	}

	public void setAlternativeTextImpl(String arg0) {
		// The text is stored on the shape without checks; null is passed through as given.
		this.writeLog("ShapeRange::setAlternativeText("+arg0+")");
		this.macroShape.setAlternativeText(arg0);
	}

	public void setAutoShapeType(int arg0) {
		invoke(this, "setAutoShapeTypeImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	/**
	 * Translates a macro auto shape number into the internal shape type and applies it with
	 * changeType. Unlisted values pass through unchanged, and some macro values collapse together,
	 * such as 61 and 62 to 109 or 112, 119 and 120 to 43. A read-back can therefore differ from
	 * what was set: 112 stores 43, which getAutoShapeTypeImpl reports as 119, while 2 stores 7 and
	 * reads back as 2.
	 */
	public void setAutoShapeTypeImpl(int arg0) {
		this.writeLog("ShapeRange::setAutoShapeType("+arg0+")");
		// A value of -2 leaves the shape type unchanged.
		if(arg0 == -2) return;
		int type = arg0;
		
		// macro auto shape type to the internal shape type
		switch(arg0){
		case 1: type = 1; break;
		case 2: type = 7; break;
		case 3: type = 8; break;
		case 4: type = 4; break;
		case 5: type = 2; break;
		case 6: type = 10; break;
		case 7: type = 5; break;
		case 8: type = 6; break;
		case 9: type = 3; break;
		case 10: type = 9; break;
		case 11: type = 11; break;
		case 12: type = 56; break;
		case 13: type = 22; break;
		case 14: type = 16; break;
		case 15: type = 84; break;
		case 16: type = 65; break;
		case 17: type = 96; break;
		case 18: type = 23; break;
		case 19: type = 57; break;
		case 20: type = 95; break;
		case 21: type = 74; break;
		case 22: type = 73; break;
		case 23: type = 183; break;
		case 24: type = 184; break;
		case 25: type = 19; break;
		case 26: type = 185; break;
		case 27: type = 186; break;
		case 28: type = 21; break;
		case 29: type = 85; break;
		case 30: type = 86; break;
		case 31: type = 87; break;
		case 32: type = 88; break;
		case 33: type = 13; break;
		case 34: type = 66; break;
		case 35: type = 68; break;
		case 36: type = 67; break;
		case 37: type = 69; break;
		case 38: type = 70; break;
		case 39: type = 76; break;
		case 40: type = 182; break;
		case 41: type = 91; break;
		case 42: type = 101; break;
		case 43: type = 89; break;
		case 44: type = 90; break;
		case 45: type = 102; break;
		case 46: type = 103; break;
		case 47: type = 104; break;
		case 48: type = 105; break;
		case 50: type = 94; break;
		case 51: type = 15; break;
		case 52: type = 55; break;
		case 53: type = 78; break;
		case 54: type = 77; break;
		case 55: type = 79; break;
		case 56: type = 80; break;
		case 57: type = 81; break;
		case 58: type = 82; break;
		case 59: type = 83; break;
		case 60: type = 99; break;
		case 61: type = 109; break;
		case 62: type = 109; break;
		case 63: type = 110; break;
		case 64: type = 111; break;
		case 65: type = 112; break;
		case 66: type = 113; break;
		case 67: type = 114; break;
		case 68: type = 115; break;
		case 69: type = 116; break;
		case 70: type = 117; break;
		case 71: type = 118; break;
		case 72: type = 119; break;
		case 73: type = 120; break;
		case 74: type = 177; break;
		case 75: type = 122; break;
		case 76: type = 122; break;
		case 77: type = 123; break;
		case 78: type = 124; break;
		case 79: type = 125; break;
		case 80: type = 126; break;
		case 81: type = 127; break;
		case 82: type = 128; break;
		case 83: type = 130; break;
		case 84: type = 135; break;
		case 86: type = 132; break;
		case 88: type = 134; break;
		case 89: type = 71; break;
		case 90: type = 72; break;
		case 91: type = 187; break;
		case 92: type = 12; break;
		case 93: type = 58; break;
		case 94: type = 59; break;
		case 95: type = 92; break;
		case 96: type = 60; break;
		case 99: type = 108; break;
		case 100: type = 107; break;
		case 101: type = 97; break;
		case 102: type = 98; break;
		case 103: type = 64; break;
		case 104: type = 188; break;
		case 105: type = 61; break;
		case 106: type = 62; break;
		case 107: type = 63; break;
		case 108: type = 106; break;
		case 109: type = 47; break;
		case 110: type = 48; break;
		case 111: type = 49; break;
		case 112: type = 43; break;
		case 113: type = 44; break;
		case 114: type = 45; break;
		case 115: type = 46; break;
		case 116: type = 46; break;
		case 117: type = 41; break;
		case 118: type = 42; break;
		case 119: type = 43; break;
		case 120: type = 43; break;
		case 121: type = 50; break;
		case 122: type = 51; break;
		case 123: type = 52; break;
		case 124: type = 52; break;
		case 125: type = 189; break;
		case 126: type = 190; break;
		case 127: type = 191; break;
		case 128: type = 192; break;
		case 129: type = 194; break;
		case 130: type = 193; break;
		case 131: type = 196; break;
		case 132: type = 195; break;
		case 133: type = 197; break;
		case 134: type = 198; break;
		case 135: type = 199; break;
		case 136: type = 200; break;
		case 137: type = 17; break;
		case 138: type = 0; break;
			}
		
		this.macroShape.changeType(type); 
	}

	public void setHeight(double arg0) {
		invoke(this, "setHeightImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void setHeightImpl(double arg0) {
		this.writeLog("ShapeRange::setHeight(" + arg0+")");
		// Macro sizes are in points and the shape stores pixels, so the value is converted before
		// it is stored.
		float heightPixel = Utilities.pointToFloatPixel((float)arg0);
		this.macroShape.setHeight(heightPixel);
	}

	public void setLayoutInCell(int arg0) {
		invoke(this, "setLayoutInCellImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setLayoutInCellImpl(int arg0) {
		this.writeLog("ShapeRange::setLayoutInCell("+arg0+")");
	}

	public void setLeft(double arg0) {
		invoke(this, "setLeftImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	/**
	 * Shapes on layer 6 ignore the request. Values matching the five sentinels after truncation to
	 * int set a horizontal alignment instead of a position, so -999998.5 also selects alignment 0.
	 * Any other value is converted from points to pixels and stored as the left edge.
	 */
	public void setLeftImpl(double arg0) {
		this.writeLog("ShapeRange::setLeft("+arg0+")");
		// shapes on layer 6 keep their position
		if(this.macroShape.getLayer() == 6) return;
		// special position values select a horizontal alignment
		switch((int)arg0){
		case -999998 :  this.macroShape.setHorizontalAlignment(0); return;
		case -999996 : this.macroShape.setHorizontalAlignment(2);return;
		case -999995 : this.macroShape.setHorizontalAlignment(1);return;
		case -999994: this.macroShape.setHorizontalAlignment(3);return;
		case -999993: this.macroShape.setHorizontalAlignment(4);return;
		}
		float leftPixel = Utilities.pointToFloatPixel((float)arg0);
		this.macroShape.setLeft(leftPixel);
	}

	public void setLockAnchor(int arg0) {
		invoke(this, "setLockAnchorImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setLockAnchorImpl(int arg0) {
		this.writeLog("ShapeRange::setLockAnchor("+arg0+")");
		// Any nonzero value locks the anchor, unlike setLockAspectRatioImpl, which accepts only -1
		// or 1.
		this.macroShape.setAnchorLocked(arg0 != 0);
	}

	public void setLockAspectRatio(int arg0) {
		invoke(this, "setLockAspectRatioImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setLockAspectRatioImpl(int arg0) {
		this.writeLog("ShapeRange::setLockAspectRatio("+arg0+")");
		// Only -1 and 1 lock the ratio; any other value, including 2, unlocks it.
		boolean lock = (arg0 == -1 || arg0 == 1);
		this.macroShape.setLockRatio(lock);
	}

	public void setName(String arg0) {
		invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{arg0});
	}

	public void setNameImpl(String arg0) {
		this.writeLog("ShapeRange::setName("+arg0+")");
		this.macroShape.setName(arg0);
	}

	public void setRelativeHorizontalPosition(int arg0) {
		invoke(this, "setRelativeHorizontalPositionImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setRelativeHorizontalPositionImpl(int arg0) {
		this.writeLog("ShapeRange::setRelativeHorizontalPosition("+arg0+")");
		// Values 0 to 3 pass through unchanged, and any other value is stored as 0.
		int relative = 0;
		switch(arg0){
		case 0 : relative = 0; break;
		case 1 : relative = 1; break;
		case 2 : relative = 2; break;
		case 3 : relative = 3; break;
			}
		this.macroShape.setRelativeHorizontalPosition(relative);
	}

	public void setRelativeVerticalPosition(int arg0) {
		invoke(this, "setRelativeVerticalPositionImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setRelativeVerticalPositionImpl(int arg0) {
		this.writeLog("ShapeRange::setRelativeVerticalPosition("+arg0+")");
		// As in the horizontal setter, 0 to 3 are kept and anything else becomes 0.
		int relative = 0;
		switch(arg0){
		case 0 : relative = 0; break;
		case 1 : relative = 1; break;
		case 2 : relative = 2; break;
		case 3: relative = 3; break;
			}
		this.macroShape.setRelativeVerticalPosition(relative);
	}

	public void setRotation(double arg0) {
		invoke(this, "setRotationImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void setRotationImpl(double arg0) {
		this.writeLog("ShapeRange::setRotation("+arg0+")");
		this.macroShape.setRotation(arg0);
	}

	public void setTop(double arg0) {
		invoke(this, "setTopImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	/**
	 * Works like setLeftImpl for the vertical axis. The vertical sentinels are -999999 and
	 * -999997, where the horizontal ones are -999998 and -999996, while -999995, -999994 and
	 * -999993 are shared by both setters.
	 */
	public void setTopImpl(double arg0) {
		this.writeLog("ShapeRange::setTop("+arg0+")");
		// shapes on layer 6 keep their position
		if(this.macroShape.getLayer() == 6) return;
		// special position values select a vertical alignment
		switch((int)arg0){
		case -999999: this.macroShape.setVerticalAlignment(0);return;
		case -999997: this.macroShape.setVerticalAlignment(2);return;
		case -999995: this.macroShape.setVerticalAlignment(1);return;
		case -999994: this.macroShape.setVerticalAlignment(3);return;
		case -999993: this.macroShape.setVerticalAlignment(4);return;
		default:
			float topPixel = Utilities.pointToFloatPixel((float)arg0);
			this.macroShape.setTop(topPixel);
		}
	}

	public void setVisible(int arg0) {
		invoke(this, "setVisibleImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void setVisibleImpl(int arg0) {
		this.writeLog("ShapeRange::setVisible("+arg0+")");
		// Any nonzero value shows the shape, and 0 hides it.
		this.macroShape.setVisible(arg0 != 0);
	}

	public void setWidth(double arg0) {
		invoke(this, "setWidthImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void setWidthImpl(double arg0) {
		this.writeLog("ShapeRange::setWidth("+arg0+")");
		float widthPixel = Utilities.pointToFloatPixel((float)arg0);
		this.macroShape.setWidth(widthPixel);
	}

	public void activate() {
		invoke(this, "activateImpl", null, null);
	}

	public void activateImpl() {
		this.writeLog("ShapeRange::activate");
		// Activating the range marks the shape as selected.
		this.macroShape.setSelected(true);
	}

	public void align(int arg0, int arg1) {
		invoke(this, "alignImpl", new Class[]{Integer.TYPE, Integer.TYPE}, new Object[]{new Integer(arg0), new Integer(arg1)});
	}

	public void alignImpl(int arg0, int arg1) {
		this.writeLog("ShapeRange::align("+arg0 +","+arg1+")");
		// Codes 0 to 5 choose one of the six align operations on the shape; any other code does
		// nothing.
		switch(arg0){
		case 0: this.macroShape.alignLefts();break;
		case 1: this.macroShape.alignCenters();break;
		case 2: this.macroShape.alignRights();break;
		case 3 : this.macroShape.alignTops();break;
		case 4 : this.macroShape.alignMiddles();break;
		case 5: this.macroShape.alignBottoms();break;
			}
	}

	public void apply() {
		invoke(this, "applyImpl", null, null);
	}

	public void applyImpl() {
		this.writeLog("ShapeRange::apply");
		this.macroShape.apply();
	}

	public void canvasCropBottom(double arg0) {
		invoke(this, "canvasCropBottomImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void canvasCropBottomImpl(double arg0) {
		this.writeLog("ShapeRange::canvasCropBottom("+arg0+")");
	}

	public void canvasCropLeft(double arg0) {
		invoke(this, "canvasCropLeftImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void canvasCropLeftImpl(double arg0) {
		this.writeLog("ShapeRange::canvasCropLeft("+arg0+")");
	}

	public void canvasCropRight(double arg0) {
		invoke(this, "canvasCropRightImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void canvasCropRightImpl(double arg0) {
		this.writeLog("ShapeRange::canvasCropRight("+arg0+")");
	}

	public void canvasCropTop(double arg0) {
		invoke(this, "canvasCropTopImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void canvasCropTopImpl(double arg0) {
		this.writeLog("ShapeRange::canvasCropTop("+arg0+")");
	}

	public Frame convertToFrame() {
		return (Frame)invoke(this, "convertToFrameImpl", null, null);
	}

	public Frame convertToFrameImpl() {
		this.writeLog("ShapeRange::convertToFrame");
		return null;
	}

	public InlineShape convertToInlineShape() {
		return (InlineShape)invoke(this, "convertToInlineShapeImpl", null, null);
	}

	public InlineShape convertToInlineShapeImpl() {
		this.writeLog("ShapeRange::convertToInlineShape");
		// Throws when the shape cannot become inline; otherwise the FrameEdge from the conversion
		// is wrapped in an InlineShape with this range's parent.
		if(!this.macroShape.canConvertToInline()) throw new MacroRunException("参数无效");
		
		FrameEdge inlineShapeObject = this.macroShape.convertToInlineShape();
		
		return new InlineShape(getApplication(), getParent(), inlineShapeObject);
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		this.writeLog("ShapeRange::delete");
		this.macroShape.delete();
	}

	public void distribute(int arg0, int arg1) {
		invoke(this, "distributeImpl", new Class[]{Integer.TYPE, Integer.TYPE}, new Object[]{new Integer(arg0), new Integer(arg1)});
	}

	public void distributeImpl(int arg0, int arg1) {
		this.writeLog("ShapeRange::distribute("+arg0 +","+arg1+")");
	}

	public ShapeRange duplicate() {
		return null;
	}

	public void flip(int arg0) {
		invoke(this, "flipImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	public void flipImpl(int arg0) {
		this.writeLog("ShapeRange::flip("+arg0+")");
		// Code 0 flips horizontally and 1 vertically; any other code throws an exception that
		// carries the value.
		switch(arg0){
		case 0: this.macroShape.flipHorizontal();break;
		case 1: this.macroShape.flipVertical();break;
		default:
			throw new MacroRunException("参数越界: " + arg0);
		}
	}

	public Shape group() {
		return (Shape)invoke(this, "groupImpl", null, null);
	}

	public Shape groupImpl() {
		this.writeLog("ShapeRange::group");
		
		// The grouped result is cast to ShapeObject and wrapped in a Shape whose parent is this
		// range.
		ShapeObject groupShape = (ShapeObject)this.macroShape.group();
		
		return new Shape((Application)this.getApplication(), this, groupShape);
	}

	public void incrementLeft(double arg0) {
		invoke(this, "incrementLeftImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	/**
	 * The point offset is converted to pixels once, then each child is moved by rebuilding its
	 * bounds with unchanged width and height. For example, a 30 by 40 child at (10, 20) moved by 5
	 * pixels gets bounds from (15, 20) to (45, 60).
	 */
	public void incrementLeftImpl(double arg0) {
		this.writeLog("ShapeRange::incrementLeft("+arg0+")");
		arg0 = Utilities.pointToFloatPixel((float)arg0);
		ShapeBase[] childShapes = this.macroShape.getShapes();
		for(int i = 0; i < childShapes.length; i++){
			Point2D point = childShapes[i].getLocation();
			float left = (float)(point.getX() + arg0);
			float top = (float)point.getY();
			childShapes[i].setBounds(left, top, (float)(left + childShapes[i].getWidth()),
					(float)(top + childShapes[i].getHeight()));
		}
	}

	public void incrementRotation(double arg0) {
		invoke(this, "incrementRotationImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	public void incrementRotationImpl(double arg0) {
		this.writeLog("ShapeRange::incrementRotation("+arg0+")");
		// The increment is handed to each child shape in turn rather than to the range as a whole.
		ShapeBase[] childShapes = this.macroShape.getShapes();
		for(int i = 0; i < childShapes.length; i++){
			childShapes[i].incrementRotation(arg0);
		}
	}

	public void incrementTop(double arg0) {
		invoke(this, "incrementTopImpl", new Class[]{Double.TYPE}, new Object[]{new Double(arg0)});
	}

	/**
	 * Same as incrementLeftImpl, but the pixel offset is added to each child's Y while X stays.
	 */
	public void incrementTopImpl(double arg0) {
		this.writeLog("ShapeRange::incrementTop("+arg0+")");
		arg0 = Utilities.pointToFloatPixel((float)arg0);
		ShapeBase[] childShapes = this.macroShape.getShapes();
		for(int i = 0; i < childShapes.length; i++){
			Point2D point = childShapes[i].getLocation();
			float left = (float)point.getX();
			float top = (float)(point.getY() + arg0);
			childShapes[i].setBounds(left, top, (float)(left + childShapes[i].getWidth()),
					(float)(top + childShapes[i].getHeight()));
		}
	}

	public Shape item(Object arg0) {
		return (Shape)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{arg0});
	}

	/**
	 * A number selects a child by 1-based position, truncated by intValue, so with three children
	 * item(1) gives the first, 2.7 gives the second and 4 gives null. A string returns the first
	 * child whose name equals it, and other types, null or a missing shape give null. Each
	 * returned Shape is parented to the active document.
	 */
	public Shape itemImpl(Object arg0) {
		this.writeLog("ShapeRange::item("+arg0+")");
		if(arg0 == null || this.macroShape == null) return null;
		
		Document currentDoc = ((Application)this.getApplication()).getActiveDocument();
		
		ShapeBase[] childShapes = this.macroShape.getItems();
		
		if(arg0 instanceof Number){
			int id = ((Number)arg0).intValue();
			if(id < 1 || id > childShapes.length) return null;
			return new Shape((Application)this.getApplication(), currentDoc, childShapes[id - 1]);
		}else if(arg0 instanceof String){
			String shapeName = (String)arg0;
			for(int i = 0; i < childShapes.length; i++){
				if(shapeName.equals(childShapes[i].getName())){
					return new Shape((Application)this.getApplication(), currentDoc, childShapes[i]);
				}
			}
			return null;
		}else{
			return null;
		}
	}

	public void pickUp() {
		invoke(this, "pickUpImpl", null, null);
	}

	public void pickUpImpl() {
		this.writeLog("ShapeRange::pickUp");
	}

	public Shape regroup() {
		return (Shape)invoke(this, "regroupImpl", null, null);
	}

	public Shape regroupImpl() {
		this.writeLog("ShapeRange::regroup");
		// The regrouped result is wrapped in a Shape parented to this range, as in groupImpl.
		ShapeObject groupShape = (ShapeObject)this.macroShape.regroup();
		return new Shape((Application)this.getApplication(), this, groupShape);
	}

	public void scaleHeight(double arg0, int arg1, int arg2) {
		invoke(this, "scaleHeightImpl", new Class[]{Double.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{new Double(arg0), new Integer(arg1), new Integer(arg2)});
	}

	public void scaleHeightImpl(double arg0, int arg1, int arg2) {
		this.writeLog("ShapeRange::scaleHeight(" + arg0 +","+arg1+","+arg2+")");
		// The factor is scaled by 100 and truncated, so 1.5 becomes 150 and 0.333 becomes 33; any
		// nonzero second argument sets the flag here, whereas scaleWidthImpl sets it only for -1.
		this.macroShape.scaleHeight((int)(arg0 * 100),  arg1 != 0);
	}

	public void scaleWidth(double arg0, int arg1, int arg2) {
		invoke(this, "scaleWidthImpl", new Class[]{Double.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{new Double(arg0), new Integer(arg1), new Integer(arg2)});
	}

	public void scaleWidthImpl(double arg0, int arg1, int arg2) {
		this.writeLog("ShapeRange::scaleWidth(" + arg0 +","+arg1+","+arg2+")");
		// Only -1 in the second argument sets the flag, so 1 counts as false here but as true in
		// scaleHeightImpl.
		this.macroShape.scaleWidth((int)(arg0 * 100),  arg1 == -1);
	}

	public void select(Object arg0) {
		invoke(this, "selectImpl", new Class[]{Object.class}, new Object[]{arg0});
	}

	public void selectImpl(Object arg0) {
		this.writeLog("ShapeRange::select("+arg0 +")");
		// A Boolean sets the selection to its value, and any other argument, including null,
		// deselects the shape.
		if(arg0 instanceof Boolean){
			this.macroShape.setSelected((Boolean)arg0);
		}else{
			this.macroShape.setSelected(false);
		}
	}

	public void setShapesDefaultProperties() {
		invoke(this, "setShapesDefaultPropertiesImpl", null, null);
	}

	public void setShapesDefaultPropertiesImpl() {
		this.writeLog("ShapeRange::setShapesDefaultProperties");
	}

	public ShapeRange ungroup() {
		// Ungrouping calls the shape directly instead of going through invoke, and the result is
		// wrapped in a new ShapeRange parented to this range.
		ShapeObject mShape = (ShapeObject)this.macroShape.ungroup();
		return new ShapeRange((Application)getApplication(), this, mShape);
	}

	public void zOrder(int arg0) {
		invoke(this, "zOrderImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(arg0)});
	}

	/**
	 * Macro values 0 to 3 become internal z-orders 4 down to 1, and unknown values keep the
	 * default of 1. Values 4 and 5 set layer 5 or 4 and return early, skipping both setZOrder and
	 * the deselection that follows.
	 */
	public void zOrderImpl(int arg0) {
		this.writeLog("ShapeRange::zOrder("+arg0+")");
		ShapeObject drawShape = this.macroShape;
		int zorder = 1;
		switch(arg0){
		case 0 : zorder = 4; break;
		case 1 : zorder = 3; break;
		case 2: zorder = 2; break;
		case 3: zorder = 1; break;
		case 4: 
			drawShape.setLayer(5); return;
		case 5: 
			drawShape.setLayer(4); return;
			}
		
		drawShape.setZOrder(zorder);
		this.macroShape.setSelected(false);
	}
	
	public void setTitle(String title){
		invoke(this, "setTitleImpl", new Class[]{String.class}, new Object[]{title});
	}

	public void setTitleImpl(String title){
		this.writeLog("ShapeRange::setTitle(" + title + ")");
		// The title is passed to the shape as given.
		macroShape.setTitle(title);
	}

	public String getTitle(){
		return (String)invoke(this, "getTitleImpl", null, null);	
	}

	public String getTitleImpl(){
		this.writeLog("ShapeRange::getTitle");
		return macroShape.getTitle();
	}
}
