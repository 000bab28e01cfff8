/*
 * Wraps one ShapeBase as a macro-facing Shape object. Its properties and methods read or change
 * that shape, and some return helper objects (fill, line, text, range, chart and so on) built on
 * the same shape. Most public members pass the name, parameter types and arguments of a matching
 * ...Impl method to the inherited invoke, and that Impl method logs the call and does the work;
 * some members, such as the rotation, title, top, text-frame, duplicate and setPlacement members,
 * act on the shape directly. Positions and sizes are held on the shape in pixels and are converted
 * to and from points here. Boolean-style values use -1 for true and 0 for false.
 */
package vba.excel;

import game.commonkit.DocumentFileKit;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ErrorLog;

import app.clipboard.ShapeObject;
import app.api.chart.ChartFrame;
import tools.graphics.shape.ShapeBase;

import java.awt.geom.Point2D;
import java.io.File;

import vba.office.Adjustments;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Script;
import vba.office.Utilities;
import vba.word.WPUtil;

public class Shape extends OfficeBaseImpl{
	
	private static final short clsid = 2176;
	
	/**
	 * The shape that every property reads and writes; it is protected so subclasses work on the
	 * same instance. The casts to ShapeObject below throw ClassCastException if it holds some
	 * other ShapeBase subtype.
	 */
	protected ShapeBase mShape;
	
	/**
	 * Kept here as well as being passed to the base constructor; getApplicationImpl, getParentImpl
	 * and the two cell-range getters read these copies.
	 */
	private Application app = null;
	private Object parent = null;
	/**
	 * Built on first use by getOLEFormatImpl and then reused, so repeated OLEFormat reads return
	 * the same object instead of a new one each time.
	 */
	private OLEFormat oleFormat = null;
	
	/**
	 * The shape is stored as given, without a check, so a null aShape makes any member that
	 * touches mShape throw NullPointerException.
	 */
	public Shape(Application app, Object parent, ShapeBase aShape) {
		super( app, parent);
		mShape = aShape;
		this.app = app;
		this.parent = parent;
	}
	
	/**
	 * 返回一个代表 Application 对象的应用程序，该对象与指定对象创建在相同的实例中。
	 * 只读
	 */
	public Application getApplication() {
		
		// The public getter passes the Impl method's name and parameter types as plain values,
		// then casts the result, so renaming an Impl method or changing its signature also
		// requires changing these arguments.
		return (Application)invoke(this, "getApplicationImpl", null, null);
	}
	public Application getApplicationImpl() {
		writeLog("Shape::getApplication");
		return this.app;
	}
	
	/**
	 * 返回指定对象的父对象。
	 * 只读
	 */
	public Object getParent() {
		
		return invoke(this, "getParentImpl", null, null);
	}
	public Object getParentImpl() {
		writeLog("Shape::getParent");
		return this.parent;
	}
	
	/**
	 * 返回一个代表指定形状的调整的集合。 只读。
	 */
	public Adjustments getAdjustments() {
		return (Adjustments)invoke(this, "getAdjustmentsImpl", null, null);
	}
	public Adjustments getAdjustmentsImpl() {
		writeLog("Shape::getAdjustments");
		// Each call builds a new Adjustments around the same shape. The other format getters below
		// follow the same pattern, so unlike OLEFormat these objects are never cached here.
		return new Adjustments(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 返回或设置形状的替换文本。返回值必须是字符串。
	 */
	public String getAlternativeText() {
		
		return (String)invoke(this, "getAlternativeTextImpl", null, null);
	}
	public String getAlternativeTextImpl() {
		writeLog("Shape::getAlternativeText");
		return this.mShape.getAlternativeText();
	}
	public void setAlternativeText(String aAlternativeText) {
		
		invoke(this, "setAlternativeTextImpl", new Class[] {String.class}, new Object[] {aAlternativeText});
	}
	public void setAlternativeTextImpl( String aAlternativeText) {
		writeLog("Shape::setAlternativeText("+aAlternativeText+")");
		this.mShape.setAlternativeText(aAlternativeText);
	}
	
	/**
	 * 返回或设置指定形状的自选图形样式。 可以是以下 MsoAutoShapeType 常量之一。
	 */
	public int getAutoShapeType() {
		
		return (Integer)invoke(this, "getAutoShapeTypeImpl", null, null);
	}
	public int getAutoShapeTypeImpl() {
		writeLog("Shape::getAutoShapeType");
		int aAutoShapeType = mShape.getShapeType();
		// An internal shape type of 0 is reported as -2; any other value passes through unchanged,
		// so 5 stays 5.
		if (aAutoShapeType == 0){ aAutoShapeType = -2; }
		return aAutoShapeType;
	}
	public void setAutoShapeType(int aAutoShapeType) {
		
		invoke(this, "setAutoShapeTypeImpl", new Class[] {int.class}, new Object[] {aAutoShapeType});
	}
	public void setAutoShapeTypeImpl( int aAutoShapeType) {
		writeLog("Shape::setAutoShapeType("+aAutoShapeType+")");
		// The value goes to changeType as given; the getter's 0-to-(-2) substitution is not
		// reversed here.
		mShape.changeType(aAutoShapeType);
	}
	
	/**
	 * 返回或设置形状的黑白模式。可以是以下 MsoBlackWhiteMode 常量之一：
	 */
	public int getBlackWhiteMode() {
		
		return (Integer)invoke(this, "getBlackWhiteModeImpl", null, null);
	}
	public int getBlackWhiteModeImpl() {
		writeLog("Shape::getBlackWhiteMode");
		return 0;
	}
	public void setBlackWhiteMode(int aBlackWhiteMode) {
		
		invoke(this, "setBlackWhiteModeImpl", new Class[] {int.class}, new Object[] {aBlackWhiteMode});
	}
	public void setBlackWhiteModeImpl( int aBlackWhiteMode) {
		writeLog("Shape::setBlackWhiteMode("+aBlackWhiteMode+")");
	}
	
	/**
	 * 返回一个代表占用指定形状最右下边角的单元格单元格的 Range 对象。只读。
	 */
	public Range getBottomRightCell() {
		
		return (Range)invoke(this, "getBottomRightCellImpl", null, null);
	}
	public Range getBottomRightCellImpl() {
		writeLog("Shape::getBottomRightCell");
		// A range can only be built when the parent is a Worksheet and the shape maps to exactly
		// one solid object; zero objects, several objects or another parent all give null.
		if (parent instanceof Worksheet) {
			ISolidObject[] editObjs = ((ShapeObject)this.mShape).getSolidObjects();
			if (editObjs.length == 1) {
				int row = editObjs[0].getEndRow();
				int col = editObjs[0].getEndColumn();
				// Builds a one-cell range from the end row and column; for example, end row 4 and
				// end column 2 give getRange(4, 2, 4, 2).
				return new Range(app, parent, ((Worksheet)parent).getMWorksheet().getRange(row, col, row, col));
			}
		}
		return null;
	}

	/**
	 * 返回指定注释形状的 CalloutFormat 对象。只读。
	 */
	public CalloutFormat getCallout() {
		
		return (CalloutFormat)invoke(this, "getCalloutImpl", null, null);
	}
	public CalloutFormat getCalloutImpl() {
		writeLog("Shape::getCallout");
		return new CalloutFormat(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 如果指定形状是一个子形状（属于组形状），则返回 -1。如果指定形状不是一个子形状则返回 0。只读。
	 */
	public int getChild() {
		
		return (Integer)invoke(this, "getChildImpl", null, null);
	}
	public int getChildImpl() {
		writeLog("Shape::getChild");
		// A shape counts as a child whenever its ShapeBase reports a parent group. getParentGroup
		// builds a new wrapper only to make this null test.
		if (getParentGroup() != null) {
			return -1;
		}
		return 0;
	}

	/**
	 * 返回指定形状上可用的连接点数目。只读。
	 */
	public int getConnectionSiteCount() {
		
		return (Integer)invoke(this, "getConnectionSiteCountImpl", null, null);
	}
	public int getConnectionSiteCountImpl() {
		writeLog("Shape::getConnectionSiteCount");
		return 0;
	}

	/**
	 * 当指定形状是连接线时返回 -1。否则，返回 0。只读
	 */
	public int getConnector() {
		
		return (Integer)invoke(this, "getConnectorImpl", null, null);
	}
	public int getConnectorImpl() {
		writeLog("Shape::getConnector");
		return 0;
	}

	/**
	 * 返回指定形状的 ConnectorFormat 对象。只读。
	 */
	public ConnectorFormat getConnectorFormat() {
		
		return (ConnectorFormat)invoke(this, "getConnectorFormatImpl", null, null);
	}
	public ConnectorFormat getConnectorFormatImpl() {
		writeLog("Shape::getConnectorFormat");
		return new ConnectorFormat(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 返回指定 ActiveX 控件或表单域控件的 ControlFormat 对象。只读。
	 */
	public ControlFormat getControlFormat() {
		
		return (ControlFormat)invoke(this, "getControlFormatImpl", null, null);
	}
	public ControlFormat getControlFormatImpl() {
		writeLog("Shape::getControlFormat");
		return new ControlFormat(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	/**
	 * 返回一个代表一个形状的图表属性。只读。 返回值必须是图表对象。
	 */
	public Chart getChart() {
		return (Chart)invoke(this, "getChartImpl", null, null);
	}
	public Chart getChartImpl() {
		writeLog("Shape::getChart");
		// A shape without a chart frame gives null instead of a Chart.
		ChartFrame aChart = ((ShapeObject)this.mShape).getChartFrame();
		if (aChart != null) {
			return new Chart(getApplication(), this, aChart);
		}
		return null;
	}
	
	/**
	 * 当指定的形状是以 JalsaLio 图形的元素时，返回一个代表指定形状的节点属性 DiagramNode 对象
	 */
	public DiagramNode getDiagramNode() {
		return (DiagramNode)invoke(this, "getDiagramNodeImpl", null, null);
	}
	public DiagramNode getDiagramNodeImpl() {
		writeLog("Shape::getDiagramNode");
		return null;
	}

	/**
	 * 返回指定形状的填充属性。只读。
	 */
	public FillFormat getFill() {
		
		return (FillFormat)invoke(this, "getFillImpl", null, null);
	}
	public FillFormat getFillImpl() {
		writeLog("Shape::getFill");
		return new FillFormat(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 返回表单域窗体控件的类型。只读。
	 */
	public int getFormControlType() {
		
		return (Integer)invoke(this, "getFormControlTypeImpl", null, null);
	}
	public int getFormControlTypeImpl() {
		writeLog("Shape::getFormControlType");
		return 0;
	}
	
	/**
	 * 返回代表一个分组件所包含的形状的 GroupItem 对象。只读。
	 */
	public GroupShapes getGroupItems() {
		
		return (GroupShapes)invoke(this, "getGroupItemsImpl", null, null);
	}
	public GroupShapes getGroupItemsImpl() {
		writeLog("Shape::getGroupItems");
		return new GroupShapes(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 如果指定形状代表一个图表，则返回 -1。否则，返回 0。只读。
	 */
	public int getHasChart() {
		
		return (Integer)invoke(this, "getHasChartImpl", null, null);
	}
	public int getHasChartImpl() {
		writeLog("Shape::getHasChart");
		return (int)this.mShape.getHasChart();
	}
	
	/**
	 * 如果指定形状代表的是 JalsaLio 图形则返回。
	 */
	public int getHasJalsaLio() {
		return (Integer)invoke(this, "getHasJalsaLioImpl", null, null);
	}
	public int getHasJalsaLioImpl() {
		writeLog("Shape::getHasJalsaLio");
		return this.mShape.getHasJalsaLio();
	}

	/**
	 * 返回或设置指定形状的尺寸（以磅为单位）。
	 */
	public double getHeight() {
		
		return (Double)invoke(this, "getHeightImpl", null, null);
	}
	public double getHeightImpl() {
		writeLog("Shape::getHeight");
		// Height is held in pixels: it is converted to points, rounded by WPUtil.round with 2 as
		// the precision argument, then narrowed to float, so the returned double has only float
		// precision.
		return (float) WPUtil.round(Utilities.pixelToPoint((float)mShape.getHeight()), 2);
	}
	public void setHeight(double aHeight) {
		
		invoke(this, "setHeightImpl", new Class[] {double.class}, new Object[] {aHeight});
	}
	public void setHeightImpl( double aHeight) {
		writeLog("Shape::setHeight("+aHeight+")");
		// Points are converted back to float pixels without rounding, so reading the height back
		// after setting it can differ in later decimal places.
		this.mShape.setHeight(Utilities.pointToFloatPixel((float)aHeight));
	}
	
	/**
	 * 如果形状水平翻转则返回 -1。否则，返回 0。只读。
	 */
	public int getHorizontalFlip() {
		
		return (Integer)invoke(this, "getHorizontalFlipImpl", null, null);
	}
	public int getHorizontalFlipImpl() {
		writeLog("Shape::getHorizontalFlip");
		// -1 means the shape is flipped horizontally, 0 means it is not.
		return this.mShape.isFlippedHorizontally() ? -1 : 0;
	}
	
	/**
	 *  返回一个代表指定形状关联超链接的 Hyperlink 对象。只读。
	 */
	public Hyperlink getHyperlink() {
		
		return (Hyperlink)invoke(this, "getHyperlinkImpl", null, null);
	}
	public Hyperlink getHyperlinkImpl() {
		writeLog("Shape::getHyperlink");
		// getHyperlink is read twice; a null link returns null before any Hyperlink is built.
		if( this.mShape.getHyperlink() == null){
			return null;
		}
		return new Hyperlink(getApplication(), this, this.mShape.getHyperlink(), null, this.mShape);
	}
	
	/**
	 * 返回形状的 ID 号。只读。
	 */
	public int getID() {
		
		return (Integer)invoke(this, "getIDImpl", null, null);
	}
	public int getIDImpl() {
		writeLog("Shape::getID");
		return (int)this.mShape.getShapeId();
	}

	/**
	 * 返回或设置形状左边框的位置（以磅为单位）相对于文档左边框的距离。
	 * 形状的位置由形状左上角的位置决定。
	 */
	public double getLeft() {
		
		return (Double)invoke(this, "getLeftImpl", null, null);
	}
	public double getLeftImpl() {
		writeLog("Shape::getLeft");
		// Same conversion as getHeightImpl, applied to the x of the shape's location.
		return (float) WPUtil.round(Utilities.pixelToPoint((float)mShape.getLocation().getX()), 2);
	}
	public void setLeft(double aLeft) {
		
		invoke(this, "setLeftImpl", new Class[] {double.class}, new Object[] {aLeft});
	}
	public void setLeftImpl( double aLeft) {
		writeLog("Shape::setLeft("+aLeft+")");
		// Only the left edge moves. Bounds are rebuilt as left, top, right, bottom, keeping top,
		// width and height; for example, a shape at (100, 50) sized 80 by 40 moved to a left of 30
		// pixels gets bounds (30, 50, 110, 90).
		Point2D pt = mShape.getLocation();
		float left = Utilities.pointToFloatPixel((float) aLeft);
		mShape.setBounds(left, (float)pt.getY(), (float)(left + mShape.getWidth()), (float)(pt.getY() + mShape.getHeight()));
	}

	/**
	 * 返回指定形状的线条格式设置的属性。只读。
	 */
	public LineFormat getLine() {
		
		return (LineFormat)invoke(this, "getLineImpl", null, null);
	}
	public LineFormat getLineImpl() {
		writeLog("Shape::getLine");
		return new LineFormat(getApplication(), this, (ShapeObject)this.mShape);
	}

	/**
	 * 返回一个代表指定对象链接格式的 LinkFormat 对象。只读。
	 */
	public LinkFormat getLinkFormat() {
		
		return (LinkFormat)invoke(this, "getLinkFormatImpl", null, null);
	}
	public LinkFormat getLinkFormatImpl() {
		writeLog("Shape::getLinkFormat");
		return new LinkFormat(getApplication(), this, (ShapeObject)this.mShape);
	}
	/**
	 * 用于获取或设置形状纵横比的状态。当该属性为 True 时，形状纵横比保持不变。
	 * msoTrue 形状纵横比保持不变。msoFalse 形状纵横比发生改变。
	 */
	public int getLockAspectRatio() {
		
		return (Integer)invoke(this, "getLockAspectRatioImpl", null, null);
	}
	public int getLockAspectRatioImpl() {
		writeLog("Shape::getLockAspectRatio");
		// -1 means the aspect ratio is locked, 0 means it is not.
		return mShape.isLockRatio() ? -1 : 0;
	}
	public void setLockAspectRatio(int aLockAspectRatio) {
		
		invoke(this, "setLockAspectRatioImpl", new Class[] {int.class}, new Object[] {aLockAspectRatio});
	}
	public void setLockAspectRatioImpl( int aLockAspectRatio) {
		writeLog("Shape::setLockAspectRatio("+aLockAspectRatio+")");
		// Only -1 locks the ratio; 0, 1 and every other value unlock it.
		mShape.setLockRatio(aLockAspectRatio == -1);
	}
	
	/**
	 * 返回或设置形状的位置是否锁定的状态。
	 */
	public boolean getLocked() {
		
		return (Boolean)invoke(this, "getLockedImpl", null, null);
	}
	public boolean getLockedImpl() {
		writeLog("Shape::getLocked");
		// Unlike most flags here, this returns a Java boolean rather than -1 or 0.
		return this.mShape.isLockLocation();
	}
	public void setLocked(boolean aLocked) {
		
		invoke(this, "setLockedImpl", new Class[] {boolean.class}, new Object[] {aLocked});
	}
	public void setLockedImpl( boolean aLocked) {
		writeLog("Shape::setLocked("+aLocked+")");
		mShape.setLockLocation(aLocked);
	}
	
	/**
	 * 返回形状的名称。只读。
	 */
	public String getName() {
		
		return (String)invoke(this, "getNameImpl", null, null);
	}
	public String getNameImpl() {
		writeLog("Shape::getName");
		String name = this.mShape.getName();
		// These log lines record the position and size; they do not change the returned name.
		writeLog("Shape::getName()::x="+this.mShape.getLocation().getX());
		writeLog("Shape::getName()::y="+this.mShape.getLocation().getY());
		writeLog("Shape::getName()::width="+this.mShape.getWidth());
		writeLog("Shape::getName()::height="+this.mShape.getHeight());
		writeLog("Shape::getName()::name="+name);
		return name;
	}
	public void setName(String aName) {
		invoke(this, "setNameImpl", new Class[]{String.class}, new Object[] {aName});
	}
	public void setNameImpl(String aName) {
		writeLog("Shape::setName("+aName+")");
		// A null, empty or all-whitespace name is ignored and the old name is kept; any other name
		// is stored untrimmed.
		if( aName == null || aName.trim().length() == 0) { return; }
		mShape.setName(aName);
	}
	
	/**
	 * 返回表示自由曲线或多边形的节点集合。只读
	 */
	public ShapeNodes getNodes() {
		return (ShapeNodes)invoke(this, "getNodesImpl", null, null);
	}
	public ShapeNodes getNodesImpl() {
		writeLog("Shape::getNodes");
		return null;
	}

	/**
	 * 返回指定 OLE 对象的 OLEFormat 对象。只读。
	 */
	public OLEFormat getOLEFormat() {
		return (OLEFormat)invoke(this, "getOLEFormatImpl", null, null);
	}
	public OLEFormat getOLEFormatImpl() {
		writeLog("Shape::getOLEFormat");
		// An OLEFormat is created only for type 12, which getTypeImpl reports for object type 0
		// with isOleObject or for object type 35. For other types the field stays null and null is
		// returned. getType goes through invoke, so a shape type that getTypeImpl does not handle
		// makes this call throw.
		if (this.getType() == 12 && this.oleFormat == null) {
			this.oleFormat = new OLEFormat(getApplication(), this, (ShapeObject)this.mShape);
		}
		return this.oleFormat;
	}

	/**
	 * 返回或设置单击时由形状运行的宏。 返回值必须是包含宏名称的字符串。
	 */
	public String getOnAction() {
		return (String)invoke(this, "getOnActionImpl", null, null);
	}
	public String getOnActionImpl() {
		writeLog("Shape::getOnAction");
		return null;
	}
	public void setOnAction(String aOnAction) {
		invoke(this, "setOnActionImpl", new Class[] {String.class}, new Object[] {aOnAction});
	}
	public void setOnActionImpl( String aOnAction) {
		writeLog("Shape::setOnAction("+aOnAction+")");
	}
	
	/**
	 * 如果指定形状是形状组中的子形状，返回父形状。
	 */
	public Shape getParentGroup() {
		// Bypasses invoke. It returns a new wrapper on every call, with this shape's parent as its
		// parent, so two calls never return the same object.
		if (this.mShape.getParentGroup() == null) {
			return null;
		}
		return new Shape(getApplication(), getParent(), this.mShape.getParentGroup());
	}
	
	/**
	 * 返回特定图片格式属性
	 */
	public PictureFormat getPictureFormat() {
		return (PictureFormat)invoke(this, "getPictureFormatImpl", null, null);
	}
	public PictureFormat getPictureFormatImpl() {
		writeLog("Shape::getPictureFormat");
		// The PictureFormat gets this shape's parent, not this shape, as its parent, and it wraps
		// the result of getPicture.
		return new PictureFormat(getApplication(), getParent(), this.mShape.getPicture());
	}
	
    /**
     * 将一个图形仅放置在所处的单元格中，或缩放至单元格，或无论单元格如何，都将其移动或缩放。 
     */
	public int getPlacement() {
		return (Integer)invoke(this, "getPlacementImpl", null, null);
	}
	public int getPlacementImpl() {
		writeLog("Shape::getPlacement");
		// Maps the solid object's cell position 0, 1, 2 to placement 1, 2, 3 and throws
		// MacroRunException for any other position. With zero or several solid objects it returns
		// 0, and the parent is not checked.
		ISolidObject[] editObjs = ((ShapeObject)this.mShape).getSolidObjects();
		if (editObjs.length == 1) {
			int pos= editObjs[0].getCellPosition();
			switch (pos) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			default:
				throw new MacroRunException("not yet implement");
			}
		}
		
		return 0;
	}
	/**
	 * Writes directly without invoke. This is the reverse of getPlacementImpl: placement 1, 2 and
	 * 3 become cell positions 0, 1 and 2, applied only when the shape has exactly one solid
	 * object.
	 */
	public void setPlacement(int aPlacement) {
		writeLog("Shape::setPlacement("+aPlacement+")");
		ISolidObject[] editObjs = ((ShapeObject)this.mShape).getSolidObjects();
		if (editObjs.length == 1) {
			int pos = -1;
			switch (aPlacement) {
			case 1:
				pos = 0;
				break;
			case 2:
				pos = 1;
				break;
			case 3:
				pos = 2;
				break;
			}
			editObjs[0].setCellPosition(pos);
		}
	}
	
	/**
	 * 返回或设置指定形状的旋转角度（以度为单位）。
	 */
	public double getRotation() {
		// The rotation, script, shadow, text, title, 3-D and top members from here on call the
		// shape directly and do not go through invoke.
		writeLog("Shape::getRotation");
		return this.mShape.getRotation();
	}
	public void setRotation(double aRotation) {
		writeLog("Shape::setRotation("+aRotation+")");
		// The angle is stored as given; no range check or wrap-around is applied here.
		this.mShape.setRotation(aRotation);
	}
	
	/**
	 * 返回指定形状的 Script 对象。
	 */
	public Script getScript() {
		writeLog("Shape::getScript");
		return null;
	}
	
	/**
	 * 返回一个代表阴影格式属性的 ShadowFormat 对象。只读。
	 */
	public ShadowFormat getShadow() {
		writeLog("Shape::getShadow");
		return new ShadowFormat(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	/**
	 * 返回一个代表应用于指定艺术字形状的文本效果的 TextEffectFormat 对象。只读。
	 */
	public TextEffectFormat getTextEffect() {
		writeLog("Shape::getTextEffect");
		return new TextEffectFormat(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	    /**
     * 返回指定自选图形形状的 TextFrame 对象，它代表一组属性，用于处理嵌入于自选图形形状中的文本。
     */
	public TextFrame getTextFrame() {
		writeLog("Shape::getTextFrame");
		return new TextFrame(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	/**
	 * 返回指定自选图形形状的 TextFrame2 对象，它代表一组属性，用于处理嵌入于自选图形形状中的文本。只读。
	 */
	public TextFrame2 getTextFrame2() {
		writeLog("Shape::getTextFrame2");
		return new TextFrame2(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	/**
	 * 返回或设置形状的标题。
	 */
	public String getTitle() {		
		writeLog("Shape::getTitle");
		return this.mShape.getTitle();
	}
	public void setTitle(String aTitle) {
		writeLog("Shape::setTitle("+aTitle+")");
		this.mShape.setTitle(aTitle);
	}
	
	/**
	 * 返回一个代表形状三维效果格式属性的 ThreeDFormat 对象。只读。
	 */
	public ThreeDFormat getThreeD() {
		writeLog("Shape::getThreeD");
		return new ThreeDFormat(getApplication(), this, (ShapeObject)this.mShape);
	}
	
	/**
	 * 返回或设置指定形状相对于上边距的垂直位置，度量单位为磅。
	 */
	public double getTop() {
		writeLog("Shape::getTop");
		Point2D pt = mShape.getLocation();
		// Same conversion as getLeftImpl, but for the y of the location. The rounded value is
		// returned as a double without the float narrowing that getLeftImpl applies.
		return WPUtil.round(Utilities.pixelToPoint((float)pt.getY()), 2);
	}
	public void setTop(double aTop) {
		writeLog("Shape::setTop("+aTop+")");
		Point2D pt = mShape.getLocation();
		// Mirror of setLeftImpl: only the top edge moves, and left, width and height are kept.
		float top = Utilities.pointToFloatPixel((float)aTop);
		mShape.setBounds((float)pt.getX(), top, (float)(pt.getX() + mShape.getWidth()), (float)(top + mShape.getHeight()));
	}
	
	/**
	 * 返回一个代表占用指定形状最左上边角的单元格采用 A1 形式表示法的 Range 对象。只读。
	 */
	public Range getTopLeftCell() {
		
		writeLog("Shape::getTopLeftCell");
		// Same rules as getBottomRightCellImpl, but it uses the start row and column; a shape
		// covering rows 2 to 4 and columns 1 to 3 gives the single cell at row 2, column 1.
		if (parent instanceof Worksheet) {
			ISolidObject[] editObjs = ((ShapeObject)this.mShape).getSolidObjects();
			if (editObjs.length == 1) {
				int row = editObjs[0].getStartRow();
				int col = editObjs[0].getStartColumn();
				return new Range(app, parent, ((Worksheet)parent).getMWorksheet().getRange(row, col, row, col));
			}
		}
		return null;
	}
	
	/**
	 * 返回指定形状的形状类型。只读。
     */
	public int getType() {
		return (Integer)invoke(this, "getTypeImpl", null, null);
	}
	public int getTypeImpl() {
		writeLog("Shape::getType");
		// Maps the internal object type to the reported type. Type 0 splits on isOleObject (12 or
		// 13), type 1 splits on isLine (9 or 1), and types 5 and 6 both give 16. Both OLE-flagged
		// type 0 and type 35 give 12, which getOLEFormatImpl depends on.
		int mshapetype = this.mShape.getObjectType();
		switch (mshapetype) {
		case 0:
			if (this.mShape.isOleObject()) {
				return 12;
			}
			return 13;
		case 1:
			if (this.mShape.isLine()) {
				return 9;
			}
			return 1;
		case 2:
			return 15;
		case 3:
			return 3;
		case 4:
			return 21;
		case 5:
		case 6:
			return 16;
		case 7:
			return 17;
		case 10:
			return 4;
		case 17:
			return 10;
		case 20:
			return 5;
		case 21:
			return 20;
		case 22:
			return 6;
		case 35:
			return 12;
		}

		// Any object type not listed, such as 8 or 11, reaches this throw, so callers such as
		// getOLEFormat fail for those shapes as well.
		throw new MacroRunException("not yet implement");
	}
	
	/**
	 * 如果形状垂直翻转则返回 -1。否则，返回 0。只读。
	 */
	public int getVerticalFlip() {
		return (Integer)invoke(this, "getVerticalFlipImpl", null, null);
	}
	public int getVerticalFlipImpl() {
		writeLog("Shape::getVerticalFlip");
		// -1 means the shape is flipped vertically, 0 means it is not.
		return this.mShape.isFlippedVertically() ? -1 : 0;
	}
	
	/**
	 * 返回一个代表顶点坐标集合
	 */
	public Object getVertices() {
		return invoke(this, "getVerticesImpl", null, null);
	}
	public Object getVerticesImpl() {
		writeLog("Shape::getVertices");
		return null;
	}

	/**
	 * 返回或设置对象是否可见。可见时为 -1，否则为 0。
	 */
	public int getVisible() {
		return (Integer)invoke(this, "getVisibleImpl", null, null);
	}
	public int getVisibleImpl() {
		writeLog("Shape::getVisible");
		return this.mShape.isVisible() ? -1 : 0;
	}
	public void setVisible(int aVisible) {
		invoke(this, "setVisibleImpl", new Class[] {int.class}, new Object[] {aVisible});
	}
	public void setVisibleImpl( int aVisible) {
		writeLog("Shape::setVisible("+aVisible+")");
		// Only -1 makes the shape visible; 0, 1 and every other value hide it.
		mShape.setVisible(aVisible == -1);
	}
	
	 /**
     * 返回或设置形状的尺寸（以磅为单位）。
     */
	public double getWidth() {
		return (Double)invoke(this, "getWidthImpl", null, null);
	}
	public double getWidthImpl() {
		writeLog("Shape::getWidth");
		// Same point conversion, rounding and float narrowing as getHeightImpl, applied to the
		// pixel width.
		return (float) WPUtil.round(Utilities.pixelToPoint((float)mShape.getWidth()), 2);
	}
	public void setWidth(double aWidth) {
		invoke(this, "setWidthImpl", new Class[] {double.class}, new Object[] {aWidth});
	}
	public void setWidthImpl( double aWidth) {
		writeLog("Shape::setWidth("+aWidth+")");
		mShape.setWidth(Utilities.pointToFloatPixel((float)aWidth));
	}
	
	/**
     * 返回形状在绘图或绘图画布的 Z 轴位置。只读。
     */
	public int getZOrderPosition() {		
		return (Integer)invoke(this, "getZOrderPositionImpl", null, null);
	}
	public int getZOrderPositionImpl() {
		writeLog("Shape::getZOrderPosition");
		// Layer indexes count from 0, while the reported position counts from 1: layer 0 is
		// position 1 and layer 4 is position 5.
		return this.mShape.getLayerIndex()+1;
	}
	
	/**
     * 将拾取的格式应用于该形状
     */
	public void apply() {
		invoke(this, "applyImpl", null, null);
	}
	public void applyImpl() {
		writeLog("Shape::apply");
		this.mShape.applyFormat();
	}
	
	/**
     * 将形状复制到剪切板
     */
	public void copy() {
		invoke(this, "copyImpl", null, null);
	}
	public void copyImpl() {
		// Goes through invoke a second time, so the clipboard work in copyImplImpl runs as a
		// separate invoked call.
		invoke(this, "copyImplImpl", null, null);
	}
	/**
     * 复制数据到剪切板
     */
	public void copyImplImpl() {
		writeLog("Shape::copy");
		// The previous selection is saved first, because the shape is selected while
		// actionPerformed(21, 24) runs and the data is sent to the system clipboard.
		boolean old = this.mShape.isSelected();
		this.mShape.setSelected(true);
		app.actionPerformed(21, 24);
		app.dataToSysClipboard();
		// The selection is cleared again only if it was off before; a shape that was already
		// selected stays selected.
		if(!old){
			this.mShape.setSelected(false);
		}	
	}
	
	/**
     * 复制形状为图片到剪切板或文件
     */
	public void copyPicture(Object anAppearance, Object aFormat) {
		invoke(this, "copyPictureImpl", new Class[] {Object.class, Object.class}, new Object[] {anAppearance, aFormat});
	}
	public void copyPictureImpl(Object anAppearance, Object aFormat) {
		writeLog("Shape::copyPicture("+anAppearance+","+aFormat+")");
	}
	
	/**
     * 剪切形状到剪切板
     */
	public void cut() {
		invoke(this, "cutImpl", null, null);
	}	
	public void cutImpl() {
		writeLog("Shape::cut");
	}
	
	/**
     * 删除指定形状
     */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}
	public void deleteImpl( ) {
		writeLog("Shape::delete");
		this.mShape.delete();
	}
	
	/**
     * 复制指定形状。返回一个 Shape 对象
     */
	public Shape duplicate() {
		// Bypasses invoke. The copy is placed 15 units right of and below the original's location,
		// in the same units getLocation returns. A null from duplicateAt gives null, and otherwise
		// the new wrapper shares this shape's parent.
		Point2D pt = mShape.getLocation();
		ShapeBase shp = mShape.duplicateAt(pt.getX() + 15, pt.getY() + 15);
		if (shp != null) {
			return new Shape(getApplication(), getParent(), shp);
		}
		return null;
	}
	
	/**
     * 翻转指定形状
     */
	public void flip(int aOrientation) {
		invoke(this, "flipImpl", new Class[] {int.class}, new Object[] {aOrientation});
	}
	public void flipImpl( int aOrientation) {
		writeLog("Shape::flip("+aOrientation+")");
		// 0 flips horizontally and 1 flips vertically; any other orientation throws
		// MacroRunException with the bad value in the message.
		switch (aOrientation) {
		case 0:
			this.mShape.flipHorizontal();
			break;
		case 1:
			this.mShape.flipVertical();
			break;
		default:
			throw new MacroRunException("参数越界: "+aOrientation);
		}
	}
	
	/**
     * 将形状的左边框相对于对象左边框的位置增加(或减少)指定磅值。
     */
	public void incrementLeft(double anIncrement) {
		invoke(this, "incrementLeftImpl", new Class[] {double.class}, new Object[] {anIncrement});
	}
	public void incrementLeftImpl( double anIncrement) {
		writeLog("Shape::incrementLeft("+anIncrement+")");
		// The point increment is converted to pixels before it is added, and width and height are
		// kept. If it converts to 10 pixels, a shape at x 100 with width 80 gets left 110 and
		// right 190; a negative increment moves it left.
		float delta = Utilities.pointToFloatPixel((float)anIncrement);
		Point2D pt = mShape.getLocation();
		float left = (float)(pt.getX() + delta);
		float top = (float)pt.getY();
		mShape.setBounds(left, top, (float)(left + mShape.getWidth()), (float)(top + mShape.getHeight()));
	}
	
	/**
     * 将形状旋转指定角度（以度为单位）。
     */
	public void incrementRotation(double anIncrement) {
		invoke(this, "incrementRotationImpl", new Class[] {double.class}, new Object[] {anIncrement});
	}
	public void incrementRotationImpl( double anIncrement) {
		writeLog("Shape::incrementRotation("+anIncrement+")");
		// Adds to the current angle with no wrap-around in this method, so 350 plus 20 is passed
		// on as 370 after the float cast.
		double rotation = this.mShape.getRotation();
		this.mShape.setRotation((float)(rotation + anIncrement));
	}
	
	/**
     * 将形状的上边框相对于对象上边框的位置增加(或减少)指定磅值。
     */
	public void incrementTop(double anIncrement) {
		invoke(this, "incrementTopImpl", new Class[] {double.class}, new Object[] {anIncrement});
	}
	public void incrementTopImpl( double anIncrement) {
		writeLog("Shape::incrementTop("+anIncrement+")");
		// Same as incrementLeftImpl, but the converted increment is added to y while x, width and
		// height are kept.
		float delta = Utilities.pointToFloatPixel((float)anIncrement);
		Point2D pt = mShape.getLocation();
		float left = (float)pt.getX();
		float top = (float)(pt.getY() + delta);
		mShape.setBounds(left, top, (float)(left + mShape.getWidth()), (float)(top + mShape.getHeight()));
	}
	
	/**
     * 拾取该形状的格式。
     */
	public void pickUp() {
		invoke(this, "pickUpImpl", null, null);
	}
	public void pickUpImpl( ) {
		writeLog("Shape::pickUp");
		this.mShape.pickUpFormat();
	}
	
	/**
     * 最短连接线
     */
	public void rerouteConnections() {
		invoke(this, "rerouteConnectionsImpl", null, null);
	}
	public void rerouteConnectionsImpl( ) {
		writeLog("Shape::rerouteConnections");
	}
	
	public void scaleHeight(double Factor, int RelativeToOriginalSize, Object Scale) {
		invoke(this, "scaleHeightImpl", new Class[] {double.class, int.class, Object.class}, new Object[] {Factor, RelativeToOriginalSize, Scale});
	}
	public void scaleHeightImpl( double Factor, int RelativeToOriginalSize, Object Scale) {
		writeLog("Shape::scaleHeight("+Factor+","+RelativeToOriginalSize+","+Scale+")");
		// Factor becomes a whole percentage by truncation: 1.5 gives 150 and 0.333 gives 33. Only
		// -1 for RelativeToOriginalSize selects scaling from the original size; any other value
		// gives false.
		this.mShape.scaleHeight((int)(Factor*100), RelativeToOriginalSize == -1);
	}
	public void scaleWidth(double Factor, int RelativeToOriginalSize, Object Scale) {
		invoke(this, "scaleWidthImpl", new Class[] {double.class, int.class, Object.class}, new Object[] {Factor, RelativeToOriginalSize, Scale});
	}
	public void scaleWidthImpl( double Factor, int RelativeToOriginalSize, Object Scale) {
		writeLog("Shape::scaleWidth("+Factor+","+RelativeToOriginalSize+","+Scale+")");
		// Same conversion as scaleHeightImpl, applied to the width.
		this.mShape.scaleWidth((int)(Factor*100), RelativeToOriginalSize == -1);
	}
	public void select(Object Replace) {
		invoke(this, "selectImpl", new Class[] {Object.class}, new Object[] {Replace});
	}
	public void selectImpl( Object Replace) {
		writeLog("Shape::select("+Replace+")");
		
		// A missing Replace defaults to true, so select() with no argument selects the shape.
		if (Replace == null) {
			Replace = true;
		}
		// A Boolean selects or deselects this shape; any non-Boolean value is ignored without an
		// error.
		if (Replace instanceof Boolean) {
			this.mShape.setSelected((boolean)Replace);
		}
	}
	
	/**
	 * 返回一个代表指定的形状或形状组件的形状集合。只读。
	 */
	public ShapeRange getShapeRange() {
		
		return (ShapeRange)invoke(this, "getShapeRangeImpl", null, null);
	}
	public ShapeRange getShapeRangeImpl() {
		writeLog("Shape::getShapeRange");
		// Wraps this single shape as a ShapeRange whose parent is this Shape.
		return new ShapeRange(app, this, (ShapeObject)mShape);
	}
	
	/**
	 * 返回或设置指定形状的格式样式。该属性为 MsoShapeStyle 常量之一。
	 */
	public int getShapeStyle() {
		
		return (Integer)invoke(this, "getShapeStyleImpl", null, null);
	}
	public int getShapeStyleImpl() {
		writeLog("Shape::getShapeStyle");
		return -1;
	}
	public void setShapeStyle(int aShapeStyle) {
		
		invoke(this, "setShapeStyleImpl", new Class[] {int.class}, new Object[] {aShapeStyle});
	}
	public void setShapeStyleImpl( int aShapeStyle) {
		writeLog("Shape::setShapeStyle("+aShapeStyle+")");
	}
	
	/**
	 * 使用默认设置创建一个形状。
	 */
	public void setShapesDefaultProperties() {
		invoke(this, "setShapesDefaultPropertiesImpl", null, null);
	}
	public void setShapesDefaultPropertiesImpl( ) {
		writeLog("Shape::setShapesDefaultProperties");
	}
	
	/**
	 * 判断图形是否是墨迹形状。
	 */
	public boolean isIsf() {
		return (Boolean) invoke( this, "isIsfImpl", null, null);
	}
	
	/**
	 * 内部调用  判断图形是否是墨迹形状。
	 */
	public boolean isIsfImpl() {
		writeLog("Shape::isIsf");
		// The ink and signature members below check this flag before they touch the shape.
		return mShape.isInkMark();
	}
	
	/**
	 * 设置墨迹数据。
	 */
	public void setOthersPressValues( double[] values) {
		invoke(this, "setOthersPressValuesImpl", new Class[]{double[].class}, new Object[] {values});
	}
	
	/**
	 * 内部调用 设置墨迹数据。
	 */
	public void setOthersPressValuesImpl( double[] values) {
		writeLog("Shape::setOthersPressValues");
		// Each ink setter does nothing for a non-ink shape, with no error; each matching getter
		// returns null in that case. isIsf goes through invoke as well.
		if( isIsf()){
			mShape.setPressValues(values);
		}
	}
	
	/**
	 * 获得墨迹数据。
	 */
	public double[] getOthersPressValue() {
		return (double[]) invoke( this, "getOthersPressValueImpl", null, null);
	}

	/**
	 * 内部调用 获得墨迹数据。
	 */
	public double[] getOthersPressValueImpl() {
		writeLog("Shape::getOthersPressValue");
		if( isIsf()){
			return mShape.getPressValues();
		}
		return null;
	}
	
	/**
	 * 设置签名姓名。
	 */
	public void setOthersUserName(String value) {
		invoke(this, "setOthersUserNameImpl", new Class[]{String.class}, new Object[] {value});
	}
	
	/**
	 * 内部调用 设置签名姓名。
	 */
	public void setOthersUserNameImpl(String value) {
		writeLog("Shape::setOthersUserName");
		if( isIsf()){
			mShape.setSignUserName(value);
		}
	}
	
	/**
	 * 获得签名姓名。
	 */
	public String getOthersUserName() {
		return (String) invoke( this, "getOthersUserNameImpl", null, null);
	}
	
	/**
	 * 内部调用 获得签名姓名。
	 */
	public String getOthersUserNameImpl() {
		writeLog("Shape::getOthersUserName");
		if( isIsf()){
			return mShape.getSignUserName();
		}
		return null;
	}
	
	/**
	 * 设置签名ID。
	 */
	public void setOthersMarkID( String value) {
		invoke(this, "setOthersMarkIDImpl", new Class[]{String.class}, new Object[] {value});
	}
	
	/**
	 * 内部调用 设置签名ID。
	 */
	public void setOthersMarkIDImpl( String value) {
		writeLog("Shape::setOthersMarkID");
		if( isIsf()){
			mShape.setMarkId(value);
		}
	}
	
	/**
	 * 获得签名ID。。
	 */
	public String getOthersMarkID() {
		return (String) invoke( this, "getOthersMarkIDImpl", null, null);
	}
	
	/**
	 * 内部调用 获得签名ID。。
	 */
	public String getOthersMarkIDImpl() {
		writeLog("Shape::getOthersMarkID");
		if( isIsf()){
			return mShape.getMarkId();
		}
		return null;
	}
	
	/**
	 * 设置签名时间。
	 */
	public void setOthersCreateTime(String value) {
		invoke(this, "setOthersCreateTimeImpl", new Class[]{String.class}, new Object[] {value});
	}
	
	/**
	 * 内部调用 设置签名时间。
	 */
	public void setOthersCreateTimeImpl(String value) {
		writeLog("Shape::setOthersCreateTime");
		if( isIsf()){
			mShape.setCreateTime(value);
		}
	}
	
	/**
	 * 获得签名时间
	 */
	public String getOthersCreateTime() {
		return (String) invoke( this, "getOthersCreateTimeImpl", null, null);
	}
	
	/**
	 * 内部调用 获得签名时间
	 */
	public String getOthersCreateTimeImpl() {
		writeLog("Shape::getOthersCreateTime");
		if( isIsf()){
			return mShape.getCreateTime();
		}
		return null;
	}
	
	/**
	 * 将形状进行解组，并将解组后的形状添加到 ShapeRange 形状区域中。
	 */
	public ShapeRange ungroup() {
		
		return (ShapeRange)invoke(this, "ungroupImpl", null, null);
	}	
	public ShapeRange ungroupImpl() {
		writeLog("Shape::ungroup");
		
		// The ShapeBase returned by ungroup is cast to ShapeObject and wrapped as a ShapeRange
		// whose parent is this Shape.
		ShapeBase gp = this.mShape.ungroup();
		return new ShapeRange(app, this, (ShapeObject)gp);
	}
	
	/**
     * 更改形状的 Z 轴顺序
     */
	public void zOrder(int ZOrderCmd) {
		invoke(this, "zOrderImpl", new Class[] {int.class}, new Object[] {ZOrderCmd});
	}
	public void zOrderImpl( int ZOrderCmd) {
		writeLog("Shape::zOrder("+ZOrderCmd+")");
		
		// Commands 0 to 3 become levels 4, 3, 2 and 1 for changeZOrder. Commands 4 and 5 call
		// moveRelativeToText with 5 and 4 instead and return early. Any other command falls
		// through with the default level 1, so 9 behaves like command 3.
		int zorder = 1;
		switch (ZOrderCmd) {
		case 0:
			zorder = 4;
			break;
		case 1:
			zorder = 3;
			break;
		case 2:
			zorder = 2;
			break;
		case 3:
			zorder = 1;
			break;
		case 4:
			this.mShape.moveRelativeToText(5);
			return;
		case 5:
			this.mShape.moveRelativeToText(4);
			return;
		}
		this.mShape.changeZOrder(zorder);
	}
	
	/**
	 * 内部使用，由于Shape要以参数的形式传递使用，故该方法定义
	 * 获取MShape对象
	 */
	public ShapeBase getMShape() {
		return (ShapeBase) invoke( this, "getMShapeImpl", null, null);
	}
	/**
	 * Returns the wrapped shape itself, so code that receives this Shape as an argument can reach
	 * its ShapeBase.
	 */
	public ShapeBase getMShapeImpl() {
		writeLog("Shape::getMShape");
		return this.mShape;
	}
	
	/**
	 * 另存为
	 */
	public void saveAs(String file) {
		invoke(this, "saveAsImpl", new Class[] {String.class}, new Object[] {file});
	}
	public void saveAsImpl(String file) {
		
		writeLog("Shape::saveAs("+file+")");
		try {
			// A null or empty path returns at once, without saving and without an error.
			if( file == null || file.equals("")) { return; }
			File f = new File(file);
			// A bare file name has no parent directory, so the directory step is skipped and the
			// path is resolved by File against the working directory.
			File dir = f.getParentFile();	
			if (dir != null) {
				if (!dir.exists()) {
					DocumentFileKit.ensureDirectory(dir.getAbsolutePath());
				}
			}
			// An empty file is created before the shape writes to the path, so it exists even if
			// mShape.saveAs then fails.
			if( !f.exists()) {
				f.createNewFile();
			}	
			this.mShape.saveAs(file);
		} catch(Exception e) {
			writeLog("Shape::saveAs()::Exception="+e.getMessage());
			ErrorLog.log(e);
		}
	}
	
	/**
	 * 内部使用
	 * 返回形状对应的图形对象：图片形状返回 Picture，其余返回 Oval
	 */
	public Object getDrawingObject() {
		return invoke(this, "getDrawingObjectImpl", null, null);
	}	
	public Object getDrawingObjectImpl() {
		writeLog("Shape::getDrawingObject()");
		// A shape reporting isPicture becomes a Picture; every other shape becomes an Oval,
		// whatever its actual form.
		if (this.mShape.isPicture()) {
			return new Picture(getApplication(), getParent(), (ShapeBase) this.mShape);
		} 
		return new Oval(getApplication(), getParent(), (ShapeBase) this.mShape);
	}
}
