package vba.word;

import game.commonkit.DocumentFileKit;
import emo.system.ErrorLog;

import app.clipboard.ShapeObject;
import tools.graphics.shape.ShapeBase;
import engine.word.shape.FrameEdge;
import engine.word.shape.LineChain;
import app.api.objects.HyperlinkCollection;

import java.io.File;

import vba.office.OfficeBaseImpl;
import vba.office.Script;
import vba.office.Utilities;

/**
 * Represents an inline-level graphical object, such as a picture, that corresponds to a Range object The InlineShape object is
 * an item in the InlineShapes collection The InlineShape collection contains all the graphics in a Range object, such as a
 * section, paragraph, or selection 
 */
public class InlineShape extends OfficeBaseImpl {
	/**
	 * Class id used by the OfficeBaseImpl bridge to identify InlineShape; it must stay distinct
	 * from the ids of sibling classes such as InlineShapes (0x006b) and KeyBinding (0x006c).
	 */
	private static final short clsid 				= 0x006a;
	
	/**
	 * The wrapped engine frame; every call below goes to it, so passing null to the constructor
	 * makes nearly every member throw.
	 */
	private FrameEdge mInlineShape;
	private Borders borders;
	
	public InlineShape(Object parent, Object app, FrameEdge mInlineShape) {
		super (parent, app);
		this.mInlineShape = mInlineShape;
	}
	
	protected FrameEdge getShape () {
		writeLog("InlineShape::getShape");
		return this.mInlineShape;
	}
	
	public void activate() {
		writeLog("InlineShape::activate");
		mInlineShape.setSelected(true);
	}
	
	/**
	 * 设置或返回表示图形对象说明性文字的字符串
	 * @param text - String; 
	 */
	public void setAlternativeText(String text) {
		writeLog("InlineShape::setAlternativeText(" + text + ")");
		mInlineShape.setAlternativeText(text);
	}
	public String getAlternativeText() {
		writeLog("InlineShape::getAlternativeText");
		return mInlineShape.getAlternativeText();
	}
	
	/**
	 * 返回一个 Borders (Word) 对象，该对象表示可应用于图形对象、墙纸或背景的边框。
	 * @return Borders
	 */
	public Borders getBorders() {
		writeLog("InlineShape::getBorders");
		// Borders is built once and then cached, so later changes to the range's border model
		// reach callers only through this same object.
		if (borders == null) {
			Application app = ((Application) getApplication());
			// The border model comes from the one-character range holding the shape in the active
			// document, not from the shape itself.
			borders = new Borders (app, this, getRange().getMRange().getBorderAttribute());
		}
		return borders;
	}
	
	/**
	 * 将内嵌图形对象转换为浮动图形对象 
	 * @return Shape
	 */
	public Shape convertToShape() {
		// Routed through invoke rather than a direct call, like the other mutating or stub
		// members; the Impl method must stay public and keep its exact name and parameter types
		// for the lookup.
		return (Shape)invoke (this, "convertToShapeImpl", null, null);
	}
	public Shape convertToShapeImpl () {
		writeLog("InlineShape::convertToShape");
		// Returns null when the engine cannot convert the frame; that null is passed through to
		// the caller instead of being raised as an error.
		ShapeBase shape = this.mInlineShape.convertToFloating();
		if (shape != null) {
			return new Shape((Application) getApplication(), getParent(), shape);
		}
		return null;
	}
	
	/**
	 * 删除此对象 
	 */
	public void delete() {
		invoke (this, "deleteImpl", null, null);
	}
	public void deleteImpl() {
		writeLog("InlineShape::delete");
		mInlineShape.remove();
	}
	
	/**
	 * 返回与内嵌图形对象关联的 Field (Word) 对象
	 * @return Field
	 */
	public Field getField() {
		Field result = (Field)invoke (this, "getFieldImpl", null, null);
		return result;
	}
	public Field getFieldImpl() {
		writeLog("InlineShape::getField");
		// No field is ever associated, so this always returns null.
		return null;
	}
	
	/**
	 * 返回一个 FillFormat 对象，该对象包含形状 、文本框 或文本效果 对象的填充格式属性
	 * @return FillFormat
	 */
	public FillFormat getFill() {
		writeLog ("InlineShape::getFill");
		// The cast assumes every FrameEdge held here is also a ShapeObject; any other frame throws
		// ClassCastException.
		return new FillFormat((Application) getApplication(), getParent(), (ShapeObject)this.mInlineShape);
	}
	
	/**
	 * 设置或返回指定形状的高度
	 */
	public void setHeight(double height) {
		invoke (this, "setHeightImpl", new Class[]{double.class}, new Object[]{Double.valueOf(height)});
	}
	public void setHeightImpl(double height) {
		writeLog("InlineShape::setHeight(" + height +")");
		// Callers give points and the engine stores pixels; getHeight converts back, so a set then
		// get round-trips only to one decimal.
		this.mInlineShape.setHeight(Utilities.pointToFloatPixel((float)height));
	}
	public double getHeight() {
		writeLog("InlineShape::getHeight");
		// points, rounded to one decimal
		return (int)(Utilities.pixelToPoint((float)mInlineShape.getHeight()) * 10.0F + 0.5) / 10.0F;
	}
	
	/**
	 * 返回一个 HorizontalLineFormat 对象，该对象表示水平线的格式。PictureBullet 属性对此对象也有影响。只能用于水平线
	 * @return HorizontalLineFormat
	 */
	public HorizontalLineFormat getHorizontalLineFormat() {
		return (HorizontalLineFormat)invoke (this, "getHorizontalLineFormatImpl", null, null);
	}
	public HorizontalLineFormat getHorizontalLineFormatImpl() {
		writeLog ("InlineShape::getHorizontalLineFormat");
		return null;
	}
	
	/**
	 * 返回一个 Hyperlink 对象
	 * @return Hyperlink
	 */
	public Hyperlink getHyperlink() {
		writeLog ("InlineShape::getHyperlink");
		Application app = (Application)getApplication();
		Document doc =  app.getActiveDocument();
		// The head table is taken from the active document, not from the document owning this
		// shape, so the two can differ when several documents are open.
		HyperlinkCollection hts = doc.getMDocument().getEditor().getHeadTable();
		app.api.link.Hyperlink hyperlink = mInlineShape.getHyperlink();		
		
		return new Hyperlink(app, getParent(), hts, hyperlink);
	}
	
	/**
	 * 判断指定列表中的单条项目符号是否用图片表示
	 */
	public boolean isPictureBullet() {
		return (Boolean)invoke(this, "isPictureBulletImpl", null, null);
	}
	public boolean isPictureBulletImpl() {
		writeLog("InlineShape::isPictureBullet");
		return false;
	}
	
	/**
	 * 返回一个值，该值表示形状是否为 Microsoft Office Excel 图表。只读
	 * @return int
	 */
	public int getHasChart() {
		writeLog("InlineShape::getHasChart");
		return mInlineShape.getHasChart();
	}
	
	/**
	 * 返回一个值，该值表示形状是否包含 JalsaLio 图形。只读
	 * @return int
	 */
	public int getHasJalsaLio() {
		writeLog("InlineShape::getHasJalsaLio");
		return mInlineShape.getHasJalsaLio();
	}
	
	/**
	 * 返回一个 LineFormat 对象，其中包含对象线条的格式属性
	 * @return LineFormat
	 */
	public LineFormat getLine() {
		writeLog("InlineShape::getLine");
		return new LineFormat ((Application) getApplication(), getParent(), (ShapeObject)mInlineShape);
	}
	
	/**
	 * 返回 LinkFormat 对象，该对象包含对形状 、文本框 或文本效果 对象的链接 OLE 对象的链接选项
	 * @return LinkFormat
	 */
	public LinkFormat getLinkFormat() {
		return (LinkFormat)invoke (this, "getLinkFormatImpl", null, null);
	}
	public LinkFormat getLinkFormatImpl() {
		writeLog("InlineShape::getLinkFormat");
		return null;
	}
	
	/**
	 * 对于指定的图形对象（可以选择性将其包括在组中），确定是否在改变图形对象的大小时保持纵横比 
	 */
	public void setLockAspectRatio(int value) {
		writeLog("InlineShape::setLockAspectRatio(" + value + ")");
		// Follows the VBA convention that -1 means true; any other value, including 1, unlocks the
		// aspect ratio.
		mInlineShape.setLockAspectRatio(value == -1);
	}
	public int getLockAspectRatio() {
		writeLog("InlineShape::getLockAspectRatio");
		// Returns -1 or 0 so that scripts comparing against True and False work.
		return mInlineShape.isLockAspectRatio() ? -1 : 0;
	}
	
	/**
	 * 返回一个 OLEFormat 对象，包含 OLE 对象、ActiveX 控件或 Word 文档的格式属性
	 * @return OLEFormat
	 */
	public OLEFormat getOLEFormat() {
		writeLog("InlineShape::getOLEFormat");
		int type = mInlineShape.getContentType();
		// only content types 17 and 35 get an OLEFormat
		if (type == 17 || type == 35) {
			return new OLEFormat((Application) getApplication(), getParent(), (ShapeObject)mInlineShape);
		}
		return null;
	}
	
	/**
	 * 返回一个 PictureFormat 对象，其中包含图片的特征（包括边框、裁剪、图片主题和柔化边缘）
	 * @return PictureFormat
	 */
	public PictureFormat getPictureFormat() {
		writeLog("InlineShape::getPictureFormat");
				
		return new PictureFormat((Application) getApplication(), getParent(), mInlineShape.getPictureAttributes());
	}
	
	/**
	 * 返回形状占用的命名范围
	 * @return Range
	 */
	public Range getRange() {
		writeLog("InlineShape::getRange");
		Application app = (Application)this.getApplication();
		Document doc = app.getActiveDocument();
		
		// An inline shape occupies exactly one character position, so the range runs from its
		// offset to offset + 1 in the active document.
		return doc.getRange (mInlineShape.getOffset(), mInlineShape.getOffset() + 1);
	}
	
	/**
	 * 将内嵌图形对象重置为其原始大小和方向 
	 */
	public void reset() {
		writeLog("InlineShape::reset");
		mInlineShape.reset();
	}
	
	/**
	 * 设置或返回形状的比例高度 
	 * @param height - Double
	 */
	public void setScaleHeight(double height) {
		invoke (this, "setScaleHeightImpl", new Class[]{double.class}, new Object[]{Double.valueOf(height)});
	}
	public void setScaleHeightImpl(double height) {
		writeLog("InlineShape::setScaleHeight(" + height + ")");
		// A zero scale is ignored rather than passed on, so the shape is never collapsed; any
		// fractional part is dropped by the int cast.
		if (height == 0) {
			return;
		}
		mInlineShape.setScaleHeight((int)height, true);
	}
	public double getScaleHeight() {
		writeLog("InlineShape::getScaleHeight");
		return mInlineShape.getScaleHeight();
	}
	
	/**
	 * 设置或返回形状的比例宽度 
	 */
	public void setScaleWidth(double width) {
		invoke (this, "setScaleWidthImpl", new Class[]{double.class}, new Object[]{Double.valueOf(width)});
	}
	public void setScaleWidthImpl(double width) {
		writeLog("InlineShape::setScaleWidth(" + width + ")");
		// Same rule as setScaleHeightImpl: zero is ignored and fractions are truncated.
		if (width == 0) {
			return;
		}
		mInlineShape.setScaleWidth((int)width, true);
	}
	public double getScaleWidth() {
		writeLog("InlineShape::getScaleWidth");
		return mInlineShape.getScaleWidth();
	}
	
	/**
	 * 返回一个 Script 对象，该对象表示可提供特定语言的上标字符或下标字符格式的一块文档正文
	 * @return Script
	 */
	public Script getScript() {
		return (Script)invoke (this, "getScriptImpl", null, null);
	}
	public Script getScriptImpl() {
		writeLog("InlineShape::getScript");
		return null;
	}
	
	/**
	 * 选择此图形对象 
	 */
	public void select() {
		writeLog("InlineShape::select");
		mInlineShape.setSelected(true);
	}

	/**
	 * 返回一个 TextEffectFormat 对象，该对象包含形状、文本框或文本效果对象的文本效果属性
	 * @return TextEffectFormat
	 */
	public TextEffectFormat getTextEffect() {
		writeLog("InlineShape::getTextEffect");
		LineChain effect = mInlineShape.getTextEffect();
		
		// Returns null when the engine has no text effect for this shape.
		return effect == null ? null : new TextEffectFormat ((Application) getApplication(), getParent(), effect);
	}
	
	/**
	 * 返回一个 ShadowFormat 对象，该对象包含形状、文本框或文本效果对象的阴影格式属性
	 * @return ShadowFormat
	 */
	public ShadowFormat getShadow() {
		writeLog("InlineShape::getShadow");
		return new ShadowFormat ((Application) getApplication(), getParent(), (ShapeObject)mInlineShape);
	}
	
	/**
	 * 返回一个 GroupShapes 对象，该对象表示组中的所有形状
	 * @return shape in the Shapes
	 */
	public GroupShapes getGroupItems () {
		writeLog("InlineShape::getGroupItems");
		return new GroupShapes((Application) getApplication(), getParent(), (ShapeObject)mInlineShape);
	}

	/**
	 * 返回用来定义指定图形对象类型的常数
	 * @return a WdInlineShapeType constant
	 */
	public int getType() {
		writeLog("InlineShape::getType");
		int type = 0;
		ShapeObject shape = (ShapeObject)mInlineShape;
		// only shape type 75 is mapped (to 3); every other type reports 0
		switch (shape.getShapeType()) {
			case 75:
				type = 3;
				break;
		}
		
		return type;
	}
	
	/**
	 * 设置或返回指定图形对象的长度
	 * @param width - Double
	 */
	public void setWidth(double width) {
		invoke (this, "setWidthImpl", new Class[]{double.class}, new Object[]{Double.valueOf(width)});
	}
	public void setWidthImpl(double width) {
		writeLog("InlineShape::setWidth(" + width + ")");
		this.mInlineShape.setWidth(Utilities.pointToFloatPixel((float)width));
	}
	public double getWidth() {
		writeLog("InlineShape::getWidth");
		// points, rounded to one decimal
		return (int)(Utilities.pixelToPoint((float)mInlineShape.getWidth()) * 10.0F + 0.5) / 10.0F;
	}
	
	/**
	 * 设置或返回表示图形对象标题的字符串
	 * @param title - String
	 */
	public void setTitle(String title) {
		writeLog("InlineShape::setTitle(" + title +")");
		mInlineShape.setTitle(title);
	}
	public String getTitle () {
		writeLog("InlineShape::getTitle");
		return mInlineShape.getTitle();
	}
	
	/**
	 * 只读
	 * @return name
	 */
	public String getName() {
		writeLog("InlineShape::getName");
		return mInlineShape.getName();
	}
	
	/**
	 * 将图形对象保存到指定路径 
	 */
	public void saveAs (String path) {
		invoke (this, "saveAsImpl", new Class[]{String.class}, new Object[]{path});
	}
	public void saveAsImpl (String path) {
		writeLog("InlineShape::saveAs(" + path + ")");
		try {
			// A null or empty path is a silent no-op.
			if (path == null || path.equals("")) {
				return;
			}
			File f = new File (path);
			File fp = f.getParentFile();
			// A bare file name has no parent, so the directory step is skipped for it.
			if (fp != null) {
				if (!fp.exists()) {
					DocumentFileKit.ensureDirectory(fp.getAbsolutePath());
				}
			}
			if (!f.exists()) {
				// The target file is created before the engine writes to it. Any failure is logged
				// and swallowed, so the caller cannot tell whether the save succeeded.
				f.createNewFile();
			}
			mInlineShape.saveAs(path);
		}
		catch(Exception e) {
			writeLog("InlineShape::saveAs()::Exception=" + e.getMessage());
			ErrorLog.log(e);
		}
	}
}
