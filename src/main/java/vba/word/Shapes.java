package vba.word;

import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;
import tools.word.model.DocumentBody;
import app.doc.model.DocumentModel;
import tools.word.model.Host;
import tools.word.model.PageSetupModel;
import app.engine.graphics.ChartPreviewModel;
import app.engine.graphics.FreeformSource;
import tools.graphics.shape.ShapeBase;
import app.bridge.DocumentActions;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import java.util.Base64;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 表示向文档中添加形状
 * */
public class Shapes extends OfficeBaseImpl {
	private static final short clsid = ((short) 0xc1);
	private ChartPreviewModel mShapes;
	private Host[] mRanges;
	private DocumentBody mDoc;
	boolean isDoc;

	/**
	 * 表示向文档中添加形状
	 * */
	public Shapes(Application parent, Object creator, Host[] _range,
			ChartPreviewModel _shapes) {
		// Built on explicit ranges. mDoc is taken from the first range, so with an empty array it
		// stays null.
		super(parent, creator);
		mShapes = _shapes;
		mRanges = _range;
		if (mRanges.length > 0) {
			mDoc = mRanges[0].getTextEditor();
		}
	}

	public Shapes(Application parent, Object creator, DocumentBody doc,
			ChartPreviewModel _shapes) {
		super(parent, creator);
		mShapes = _shapes;
		mDoc = doc;
		// The selection becomes the initial range. isDoc makes later scans cover the whole
		// document instead.
		DocumentModel m = mDoc.getModel();
		Host r = mDoc.getEditor().createRange(mDoc.getEditor().getSelectionStart(), mDoc.getEditor().getSelectionEnd());
		mRanges = new Host[] { r };
		isDoc = true;
	}

	protected ChartPreviewModel getMShapes() {
		return mShapes;
	}

	/**
	 * Each public method dispatches to its Impl counterpart by reflection through invoke, so the
	 * method name and parameter types given there must match the Impl signature exactly.
	 */
	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	/**
	 * 获取集合中指定区域包含的形状个数
	 * 
	 * @return
	 */
	public int getCountImpl() {
		writeLog("Shapes::getCount");
		int count = 0;
		// For a whole-document collection checkDoc() resets mRanges first, so the count reflects
		// the current document length.
		if (mRanges != null) {
			checkDoc();
			for (int i = 0; i < mRanges.length; i++) {
				ShapeBase[] co = mShapes.getShapesIn(mRanges[i]);
				count += co.length;
			}
			return count;
		}
		return count;
	}

	/**
	 * 为文档添加标注形状
	 * 
	 * @param Type
	 *            标注的形状类型，参看 MsoCalloutType
	 * @param d1
	 *            第一点 x 坐标
	 * @param d2
	 *            第一点 y 坐标
	 * @param d3
	 *            宽度
	 * @param d4
	 *            高度
	 * @param anchor
	 *            标注锚的位置
	 * @return
	 */
	public Shape addCallout(int Type, double d1, double d2, double d3,
			double d4, Object anchor) {
		return (Shape) invoke(this, "addCalloutImpl", new Class[] { int.class,
				double.class, double.class, double.class, double.class,
				Object.class }, new Object[] { new Integer(Type),
				new Double(d1), new Double(d2), new Double(d3), new Double(d4),
				anchor });
	}

	/**
	 * 为文档添加标注形状
	 * 
	 * @param Type
	 *            标注的形状类型，参看 MsoCalloutType
	 * @param d1
	 *            第一点 x 坐标
	 * @param d2
	 *            第一点 y 坐标
	 * @param d3
	 *            宽度
	 * @param d4
	 *            高度
	 * @param anchor
	 *            标注锚的位置
	 * @return
	 */
	public Shape addCalloutImpl(int Type, double d1, double d2, double d3,
			double d4, Object anchor) {
		writeLog("Shapes::addCallout(" + Type + "," + d1 + "," + d2 + "," + d3
				+ "," + d4 + "," + anchor + ")");
		// When this feature is disabled the macro gets null instead of an error.
		if (!mShapes.getEditor().getMainObject().isEnabled(364))
			return null;
		// Negative points are rejected before conversion. The shape is then given as two corners:
		// for d1=10, d3=50, the right edge is the pixel value of 10 plus that of 50.
		if (d1 < 0 || d2 < 0 || d3 < 0 || d4 < 0)
			throw new MacroRunException("输入内容已超出范围");
		d1 = Utilities.pointToFloatPixel((float) d1);
		d2 = Utilities.pointToFloatPixel((float) d2);
		d3 = Utilities.pointToFloatPixel((float) d3);
		d4 = Utilities.pointToFloatPixel((float) d4);
		double dx = d1 + d3;
		double dy = d2 + d4;
		int shapeType = 117;
		// Callout types 1 to 4 map to consecutive engine shape types. Any other value keeps the
		// default of type 1.
		switch (Type) {
		case 1:
			shapeType = 117;
			break;
		case 2:
			shapeType = 118;
			break;
		case 3:
			shapeType = 119;
			break;
		case 4:
			shapeType = 120;
			break;
		default:
			break;
		}
		String ro = mShapes.insertShape(shapeType, d1, d2, dx, dy);
		return getShape(ro);
	}

	/**
	 * 为文档添加画布
	 * 
	 * @param d1
	 *            画布的第一点 x 坐标
	 * @param d2
	 *            画布的第一点 y 坐标
	 * @param d3
	 *            画布的宽度
	 * @param d4
	 *            画布的高度
	 * @param anchor
	 *            画布锚的位置
	 * @return
	 */
	public Shape addCanvas(double d1, double d2, double d3, double d4,
			Object anchor) {
		return (Shape) invoke(this, "addCanvasImpl", new Class[] {
				double.class, double.class, double.class, double.class,
				Object.class }, new Object[] { new Double(d1), new Double(d2),
				new Double(d3), new Double(d4), anchor });
	}

	/**
	 * 为文档添加画布
	 * 
	 * @param d1
	 *            画布的第一点 x 坐标
	 * @param d2
	 *            画布的第一点 y 坐标
	 * @param d3
	 *            画布的宽度
	 * @param d4
	 *            画布的高度
	 * @param anchor
	 *            画布锚的位置
	 * @return
	 */
	public Shape addCanvasImpl(double d1, double d2, double d3, double d4,
			Object anchor) {
		writeLog("Shapes::addCanvas(" + d1 + "," + d2 + "," + d3 + "," + d4
				+ "," + anchor + ")");
		if (!mShapes.getEditor().getMainObject().isEnabled(365))
			return null;
		if (d1 < 0 || d2 < 0 || d3 < 0 || d4 < 0)
			throw new MacroRunException("输入内容已超出范围");
		d1 = Utilities.pointToFloatPixel((float) d1);
		d2 = Utilities.pointToFloatPixel((float) d2);
		d3 = Utilities.pointToFloatPixel((float) d3);
		d4 = Utilities.pointToFloatPixel((float) d4);
		double dx = d1 + d3;
		double dy = d2 + d4;
		return getShape(mShapes.insertCanvas(mDoc.getEditor(), (float) d1,
				(float) d2, (float) dx, (float) dy).getName());
	}

	/**
	 * 为文档添加自由曲线
	 * 
	 * @param o1
	 * @param o2
	 * @return
	 */
	public Shape addCurve(Object o1, Object o2) {
		return (Shape) invoke(this, "addCurveImpl", new Class[] { Object.class,
				Object.class }, new Object[] { o1, o2 });
	}

	/**
	 * 为文档添加自由曲线
	 * 
	 * @param o1
	 * @param o2
	 * @return
	 */
	public Shape addCurveImpl(Object o1, Object o2) {
		writeLog("Shapes::addCurve(" + o1 + "," + o2 + ")");
		return null;
	}

	/**
	 * 为文档添加图表
	 * 
	 * @param Type
	 * @param Left
	 * @param Top
	 * @param Width
	 * @param Height
	 * @param anchor
	 * @return
	 */
	public Shape addDiagram(int Type, float Left, float Top, float Width,
			float Height, Object anchor) {
		return (Shape) invoke(this, "addDiagramImpl", new Class[] {
				int.class, float.class, float.class, float.class, float.class,
				Object.class }, new Object[] { new Integer(Type),
				new Float(Left), new Float(Top), new Float(Width),
				new Float(Height), anchor });
	}

	/**
	 * 为文档添加图表
	 * 
	 * @param Type
	 * @param Left
	 * @param Top
	 * @param Width
	 * @param Height
	 * @param anchor
	 * @return
	 */
	public Shape addDiagramImpl(int Type, float Left, float Top, float Width,
			float Height, Object anchor) {
		writeLog("Shapes::addDiagram(" + Type + "," + Left + "," + Top + ","
				+ Width + "," + Height + "," + anchor + ")");
		return null;
	}

	/**
	 * 为文档添加标签形状
	 * 
	 * @param orientation
	 *            TextOrientation 标签 Mso TextOrientation
	 * @param l1
	 *            第一点 x 坐标
	 * @param l2
	 *            第一点 y 坐标
	 * @param l3
	 *            宽度
	 * @param l4
	 *            高度
	 * @param anchor
	 *            标签锚的位置
	 * @return Shape
	 */
	public Shape addLabel(int orientation, double l1, double l2, double l3,
			double l4, Object anchor) {
		return (Shape) invoke(this, "addLabelImpl", new Class[] { int.class,
				double.class, double.class, double.class, double.class,
				Object.class }, new Object[] { new Integer(orientation),
				new Double(l1), new Double(l2), new Double(l3), new Double(l4),
				anchor });
	}

	/**
	 * 为文档添加标签形状
	 * 
	 * @param orientation
	 *            TextOrientation 标签 Mso TextOrientation
	 * @param l1
	 *            第一点 x 坐标
	 * @param l2
	 *            第一点 y 坐标
	 * @param l3
	 *            宽度
	 * @param l4
	 *            高度
	 * @param anchor
	 *            标签锚的位置
	 * @return Shape
	 */
	public Shape addLabelImpl(int orientation, double l1, double l2, double l3,
			double l4, Object anchor) {
		writeLog("Shapes::addLabel(" + orientation + "," + l1 + "," + l2 + ","
				+ l3 + "," + l4 + "," + anchor + ")");
		if (!mShapes.getEditor().getMainObject().isEnabled(364))
			return null;
		if (l1 < 0 || l2 < 0 || l3 < 0 || l4 < 0)
			throw new MacroRunException("输入内容已超出范围");
		l1 = Utilities.pointToFloatPixel((float) l1);
		l2 = Utilities.pointToFloatPixel((float) l2);
		l3 = Utilities.pointToFloatPixel((float) l3);
		l4 = Utilities.pointToFloatPixel((float) l4);
		double dx = l1 + l3;
		double dy = l2 + l4;
		int shapeType = 0;
		// Text orientations 1 and 6 share one engine mode, and so do 4 and 5. Unknown values fall
		// back to mode 0.
		switch (orientation) {
		case 1:
		case 6:
			shapeType = 0;
			break;
		case 2:
			shapeType = 2;
			break;
		case 3:
			shapeType = 3;
			break;
		case 4:
		case 5:
			shapeType = 1;
			break;
		default:
			break;
		}
		String ro = mShapes.insertTextBox(shapeType, l1, l2, dx, dy);
		return getShape(ro);

	}

	/**
	 * 为文档添加线。
	 * 
	 * @param d1
	 *            第一点 x 坐标
	 * @param d2
	 *            第一点 y 坐标
	 * @param d3
	 *            第二点 x 坐标
	 * @param d4
	 *            第二点 y 坐标
	 * @param anchor
	 *            标签锚的位置
	 * @return Shape
	 */
	public Shape addLine(double d1, double d2, double d3, double d4,
			Object anchor) {
		return (Shape) invoke(this, "addLineImpl", new Class[] { double.class,
				double.class, double.class, double.class, Object.class },
				new Object[] { new Double(d1), new Double(d2), new Double(d3),
						new Double(d4), anchor });
	}

	/**
	 * 为文档添加线。
	 * 
	 * @param d1
	 *            第一点 x 坐标
	 * @param d2
	 *            第一点 y 坐标
	 * @param d3
	 *            第二点 x 坐标
	 * @param d4
	 *            第二点 y 坐标
	 * @param anchor
	 *            标签锚的位置
	 * @return Shape
	 */
	public Shape addLineImpl(double d1, double d2, double d3, double d4,
			Object anchor) {
		writeLog("Shapes::addLine(" + d1 + "," + d2 + "," + d3 + "," + d4 + ","
				+ anchor + ")");
		if (!mShapes.getEditor().getMainObject().isEnabled(364))
			return null;
		// Negative line coordinates are clamped to zero instead of being rejected as they are in
		// the other add methods.
		if (d1 < 0)
			d1 = 0;
		if (d2 < 0)
			d2 = 0;
		if (d3 < 0)
			d3 = 0;
		if (d4 < 0)
			d4 = 0;

		if (d1 < 0 || d2 < 0 || d3 < 0 || d4 < 0)
			throw new MacroRunException("输入内容已超出范围");
		d1 = Utilities.pointToFloatPixel((float) d1);
		d2 = Utilities.pointToFloatPixel((float) d2);
		d3 = Utilities.pointToFloatPixel((float) d3);
		d4 = Utilities.pointToFloatPixel((float) d4);
		// Unlike the other shapes, a line takes both endpoints directly, so no width or height is
		// added.
		String ro = mShapes.insertLine(0, d1, d2, d3, d4);
		return getShape(ro);
	}

	/**
	 * Shapes are found by name among those in the wrapped ranges, and the first match wins. A null
	 * or empty name, or a shape that lies outside the ranges, gives null rather than an exception,
	 * so every add method can return null even after the insert succeeded.
	 */
	private Shape getShape(String name) {
		Shape s = null;
		if (name != null && !"".equals(name)) {
			Shape[] sa = getAllShapes();
			for (int i = 0; i < sa.length; i++) {
				if (name.equals(sa[i].getName())) {
					s = sa[i];
					break;
				}
			}
		}
		return s;
	}

	/**
	 * 允许在文档的指定范围内创建 ActiveX 控件
	 * 
	 * @param classType
	 *            OLE 对象的类型.
	 * @param left
	 *            OLE 对象左边缘的距离.
	 * @param top
	 *            OLE 对象顶部的距离.
	 * @param width
	 *            OLE 对象的宽度.
	 * @param height
	 *            OLE 对象的高度
	 * @param anchor
	 *            对象锚定的范围
	 * 
	 * @return 一个表示新的 ActiveX 控件的 Shape 对象。
	 */
	public Shape addOLEControl(Object classType, Object left, Object top,
			Object width, Object height, Object anchor) {
		return (Shape) invoke(this, "addOLEControlImpl", new Class[] {
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class }, new Object[] { classType, left,
				top, width, height, anchor });
	}

	/**
	 * 允许在文档的指定范围内创建 ActiveX 控件 ClassType
	 * 
	 * @param classType
	 *            OLE 对象的类型.
	 * @param left
	 *            OLE 对象左边缘的距离.
	 * @param top
	 *            OLE 对象顶部的距离.
	 * @param width
	 *            OLE 对象的宽度.
	 * @param height
	 *            OLE 对象的高度
	 * @param anchor
	 *            对象锚定的范围
	 * 
	 * @return 一个表示新的 ActiveX 控件的 Shape 对象。
	 */
	public Shape addOLEControlImpl(Object classType, Object left, Object top,
			Object width, Object height, Object anchor) {
		writeLog("Shapes::addOLEControl(" + classType + "," + left + ","
				+ top + "," + width + "," + height + "," + anchor + ")");
		// Only Double values are taken as points. Anything else, including Integer or Float, falls
		// back to 100 pixels for the position and -1 for the size.
		float l = (left instanceof Double) ? Utilities
				.pointToFloatPixel((float) Double.parseDouble(String
						.valueOf(left))) : 100;
		float t = (top instanceof Double) ? Utilities
				.pointToFloatPixel((float) Double.parseDouble(String
						.valueOf(top))) : 100;
		float w = (width instanceof Double) ? Utilities
				.pointToFloatPixel((float) Double.parseDouble(String
						.valueOf(width))) : -1;
		float h = (height instanceof Double) ? Utilities
				.pointToFloatPixel((float) Double.parseDouble(String
						.valueOf(height))) : -1;
		String ro = null;
		// An empty or null class type inserts nothing and returns null.
		if (classType != null && classType.toString().length() > 0) {
			ro = mShapes.insertOleControl(classType.toString(), l, t, w, h, anchor);
			return getShape(ro);
		}
		return null;
	}

	/**
	 * 允许在文档的指定范围内创建 OLE 对象
	 * 
	 * @param o0
	 *            OLE 对象的类型.
	 * @param o1
	 *            新 OLE 对象的文件名
	 * @param o3
	 *            如果为 True，则以图标的形式显示对象.
	 * @param o7
	 *            OLE 对象左边缘的距离.
	 * @param o8
	 *            OLE 对象顶部的距离.
	 * @param o9
	 *            OLE 对象的宽度.
	 * @param o10
	 *            OLE 对象的高度.
	 * 
	 * @return 一个表示新的 OLE 对象的 Shape 对象
	 */
	public Shape addOLEObject(Object o0, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7, Object o8, Object o9,
			Object o10, Object o11) {
		return (Shape) invoke(this, "addOLEObjectImpl", new Class[] {
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class },
				new Object[] { o0, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10,
						o11 });
	}

	/**
	 * 允许在文档的指定范围内创建 OLE 对象
	 * 
	 * @param o0
	 *            OLE 对象的类型.
	 * @param o1
	 *            新 OLE 对象的文件名
	 * @param o3
	 *            如果为 True，则以图标的形式显示对象.
	 * @param o7
	 *            OLE 对象左边缘的距离.
	 * @param o8
	 *            OLE 对象顶部的距离.
	 * @param o9
	 *            OLE 对象的宽度.
	 * @param o10
	 *            OLE 对象的高度.
	 * 
	 * @return 一个表示新的 OLE 对象的 Shape 对象
	 */
	public Shape addOLEObjectImpl(Object o0, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7, Object o8, Object o9,
			Object o10, Object o11) {
		writeLog("Shapes::addOLEObject(" + o0 + "," + o1 + "," + o2 + "," + o3
				+ "," + o4 + "," + o5 + "," + o6 + "," + o7 + "," + o8 + ","
				+ o9 + "," + o10 + "," + o11 + ")");
		boolean flag = false;
		flag = mShapes.getEditor().getMainObject().isEnabled(571);
		if (!flag)
			return null;
		// Position and size are read from the toString() of o7 to o10. A null or non-numeric value
		// throws here, before the range check.
		float left = Float.valueOf(o7.toString());
		float top = Float.valueOf(o8.toString());
		float width = Float.valueOf(o9.toString());
		float height = Float.valueOf(o10.toString());
		left = Utilities.pointToFloatPixel(left);
		top = Utilities.pointToFloatPixel(top);
		width = Utilities.pointToFloatPixel(width);
		height = Utilities.pointToFloatPixel(height);
		float right = left + width;
		float bottom = top + height;
		// The check runs after conversion to pixels and on the right and bottom edges. A negative
		// width is accepted as long as left plus width stays non-negative.
		if (left < 0 || top < 0 || right < 0 || bottom < 0)
			throw new MacroRunException("输入内容已超出范围");
		// displayAsIcon defaults to true. Any text other than "true" (ignoring case) gives false.
		boolean displayAsIcon0 = true;
		if (o3 != null) {
			try {
				displayAsIcon0 = Boolean.valueOf(o3.toString()).booleanValue();
			} catch (Exception e) {
			}
		}
		String ro = null;
		// A class type takes precedence over a file name. With neither given, nothing is inserted.
		if (o0 != null && o0.toString().length() > 0) {
			ro = mShapes.insertOleObject(o0.toString(), displayAsIcon0, left, top, right,
					bottom);
			return getShape(ro);
		}
		if (o1 != null && o1.toString().length() > 0) {
			ro = mShapes.insertOleObjectFromFile(o1.toString(), displayAsIcon0, left, top, right,
					bottom);
			return getShape(ro);
		}
		return null;
	}

	/**
	 * 添加图片 name 文件路径 b 是否作为当前文档的链接 c 是否保存到当前文档
	 * 
	 * @return
	 */

	public Shape addPicture(String name, Object b, Object c, Object d1,
			Object d2, Object d3, Object d4, Object anchor) {
		return (Shape) invoke(this, "addPictureImpl", new Class[] {
				String.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class },
				new Object[] { name, b, c, d1, d2, d3, d4, anchor });
	}

	/**
	 * 添加图片 name 文件路径 b 是否作为当前文档的链接 c 是否保存到当前文档
	 * 
	 * @param name
	 * @param b
	 * @param c
	 * @param d1
	 * @param d2
	 * @param d3
	 * @param d4
	 * @param anchor
	 * @return
	 */
	public Shape addPictureImpl(String name, Object b, Object c, Object d1,
			Object d2, Object d3, Object d4, Object anchor) {
		writeLog("Shapes::addPicture(" + name + "," + b + "," + c + "," + d1
				+ "," + d2 + "," + d3 + "," + d4 + "," + anchor + ")");
		if (name == null || name.equals(""))
			return null;
		// The path is encoded and resolved, honouring the HTTPS option, before insertion. On an
		// IOException the name is kept as it was after the last step that succeeded.
		try {
			boolean b1 = ((Application) getApplication()).getOptions()
					.isGeneralHttps();
			name = ((Application) getApplication()).encodeParam(name);
			name = DocumentActions.resolveImagePath(name, b1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 暂时没用
		boolean linkToFile = false;
		// Boolean or numeric arguments are accepted, and any non-zero number counts as true. Other
		// types keep false.
		if (b instanceof Boolean)
			linkToFile = ((Boolean) b).booleanValue();
		else if (b instanceof Number)
			linkToFile = (((Number) b).intValue() == 0) ? false : true;
		boolean saveWithDocument = false;
		if (c instanceof Boolean)
			saveWithDocument = ((Boolean) c).booleanValue();
		else if (c instanceof Number)
			saveWithDocument = (((Number) c).intValue() == 0) ? false : true;
		// Float.MAX_VALUE marks a position or size the caller did not pass as a number. The steps
		// below tell it apart from a real value.
		float left = (d1 instanceof Number) ? ((Number) d1).floatValue()
				: Float.MAX_VALUE;
		float top = (d2 instanceof Number) ?

		((Number) d2).floatValue() : Float.MAX_VALUE;
		float width = (d3 instanceof Number) ?

		((Number) d3).floatValue() : Float.MAX_VALUE;
		float height = (d4 instanceof Number) ?

		((Number) d4).floatValue() : Float.MAX_VALUE;
		Point pos = null;
		Host r = null;
		// The anchor decides both where the picture goes and which Host it belongs to. If the
		// anchor is in a header or footer, or the selection is, the picture is anchored to the
		// first character of the main body instead, although pos was already taken from the
		// anchor.
		if (anchor instanceof Range) {
			r = ((Range) anchor).getMRange();
			long pos0 = r.getStart();
			pos = mDoc.getModel().getPoint(pos0);
			if (r.getHostType() != 0) {
				r = ((Range) anchor).getDocument().getRange(0L, 1L).getMRange();
			}
		} else if (isDoc) {
			DocumentModel m = mDoc.getModel();
			pos = m.getCaretPoint();
			r = mDoc.getEditor().createRange(mDoc.getEditor().getSelectionStart(), mDoc.getEditor().getSelectionEnd());
			if (r.getHostType() != 0) {
				r = mDoc.getEditor().createRange(0L, 1L);
			}
		} else if (mRanges.length > 0) {
			long pos0 = mRanges[0].getStart();
			pos = mDoc.getModel().getPoint(pos0);
			r = mRanges[0];
		}
		// Positions are relative to the page margins. In a footer (host type 2) the vertical base
		// is the page height minus the footer margin; in a header (host type 1) it is the header
		// margin. If no branch above ran, r is null here and this line throws.
		PageSetupModel page = r.getPageSetupModel();
		float xBase = page.getLeftMargin();
		float yBase = page.getTopMargin();
		if (r.getHostType() == 2) {
			yBase = (float) (page.getPageHeight() - page.getFooterMargin());
		}
		if (r.getHostType() == 1) {
			yBase = (float) page.getHeaderMargin();
		}
		// An omitted left uses the anchor's caret or range point as is, already in pixels; 0 means
		// the margin itself; any other value is an offset in points from the margin. With a
		// 72-point margin and left 36, the picture starts at pointToFloatPixel(108).
		left = (left == Float.MAX_VALUE) ? (float) pos.x
				: (left == 0) ? Utilities.pointToFloatPixel(xBase) : Utilities
						.pointToFloatPixel((float) (xBase + left));
		top = (top == Float.MAX_VALUE) ? (float) pos.y
				: (top == 0) ? Utilities.pointToFloatPixel(yBase) : Utilities
						.pointToFloatPixel((float) (yBase + top));
		// Width and height become absolute right and bottom edges in pixels. An omitted value
		// stays Float.MAX_VALUE, so insertPicture receives that marker rather than a coordinate.
		width = (width == Float.MAX_VALUE) ? width : (left + Utilities
				.pointToFloatPixel(width));
		height = (height == Float.MAX_VALUE) ? height : (top + Utilities
				.pointToFloatPixel(height));
		return getShape(mShapes.insertPicture(name, r.getStart(), left, top, width, height));
	}

	/**
	 * 允许在文档的指定范围内创建 Polyline 对象
	 * 
	 * @param coordinates
	 *            Polyline 对象的顶点坐标.
	 * @param anchor
	 *            对象锚定的范围
	 * 
	 * @return 一个表示新的 Shape 对象。
	 */
	public Shape addPolyline(Object coordinates, Object anchor) {
		return (Shape) invoke(this, "addPolylineImpl", new Class[] {
				Object.class, Object.class }, new Object[] { coordinates,
				anchor });
	}

	/**
	 * 允许在文档的指定范围内创建 Polyline 对象
	 * 
	 * @param coordinates
	 *            Polyline 对象的顶点坐标.
	 * @param anchor
	 *            对象锚定的范围
	 * 
	 * @return 一个表示新的 Shape 对象。
	 */
	public Shape addPolylineImpl(Object coordinates, Object anchor) {
		writeLog("Shapes::addPolyline(" + coordinates + "," + anchor + ")");
		if (coordinates == null)
			return null;
		// Only a float[][] whose first row has exactly two columns (x, y) is accepted. Negative
		// coordinates are clamped to 0 before conversion to pixels. Any other type returns null.
		float[][] safeArrayOfPoints = null;
		if (coordinates instanceof float[][]) {
			float[][] fa = (float[][]) coordinates;
			int row = fa.length;
			if (row < 1)
				return null;
			int col = fa[0].length;
			if (col != 2)
				return null;
			for (int r = 0; r < row; r++) {
				for (int c = 0; c < col; c++) {
					float temp = fa[r][c];
					temp = (temp < 0) ? (float) 0 : temp;
					temp = Utilities.pointToFloatPixel(temp);
					if (safeArrayOfPoints == null)
						safeArrayOfPoints = new float[row][col];
					safeArrayOfPoints[r][c] = temp;
					writeLog("Shapes::addPolyline(safeArrayOfPoints[" + r
							+ "][" + c + "]=" + safeArrayOfPoints[r][c] + ")");
				}
			}
		}
		if (safeArrayOfPoints == null)
			return null;
		Host r = null;
		if (anchor instanceof Range)
			r = ((Range) anchor).getMRange();
		// A null anchor is passed on when no Range was given.
		return getShape(((ShapeObject) mShapes).insertPolyline(safeArrayOfPoints, r));
	}

	/**
	 * 为文档添加形状
	 * 
	 * @param Type
	 *            形状的形状类型
	 * @param left
	 *            第一点 x 坐标
	 * @param top
	 *            第一点 y 坐标
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param anchor
	 *            进行锚定的范围或位置
	 * @return Shape 表示形状的Shape 对象。
	 */
	public Shape addShape(int Type, double left, double top, double width,
			double height, Object anchor) {
		return (Shape) invoke(this, "addShapeImpl", new Class[] { int.class,
				double.class, double.class, double.class, double.class,
				Object.class }, new Object[] { new Integer(Type),
				new Double(left), new Double(top), new Double(width),
				new Double(height), anchor });
	}

	/**
	 * 为文档添加形状
	 * 
	 * @param Type
	 *            形状的形状类型
	 * @param left
	 *            第一点 x 坐标
	 * @param top
	 *            第一点 y 坐标
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param anchor
	 *            进行锚定的范围或位置
	 * @return Shape 表示形状的Shape 对象。
	 */
	public Shape addShapeImpl(int Type, double left, double top, double width,
			double height, Object anchor) {
		writeLog("Shapes::addShape(" + Type + "," + left + "," + top + ","
				+ width + "," + height + "," + anchor + ")");
		// Right and bottom edges are computed in points before conversion. No range check is done
		// here, so negative input reaches insertShape unchanged.
		width = Utilities.pointToFloatPixel((float) (left + width));
		height = Utilities.pointToFloatPixel((float) (top + height));
		left = Utilities.pointToFloatPixel((float) left);
		top = Utilities.pointToFloatPixel((float) top);
		return getShape(mShapes.insertShape(Type, (float) left,
				(float) top, (float) width, (float) height));
	}

	/**
	 * 为文档添加文本框
	 * 
	 * @param orientation
	 *            文本框的文本方向
	 * @param left
	 *            文本框的第一点 x 坐标
	 * @param top
	 *            文本框的第一点 y 坐标
	 * @param width
	 *            文本框的宽度
	 * @param height
	 *            文本框的高度
	 * @param anchor
	 *            用来设置所添加文本框的锚定点。
	 * @return 一个表示新文本框的 Shape 对象
	 */
	public Shape addTextbox(int orientation, double left, double top,
			double width, double height, Object anchor) {
		return (Shape) invoke(this, "addTextboxImpl", new Class[] {
				int.class, double.class, double.class, double.class,
				double.class, Object.class }, new Object[] {
				new Integer(orientation), new Double(left), new Double(top),
				new Double(width), new Double(height), anchor });
	}

	/**
	 * 为文档添加文本框
	 * 
	 * @param orientation
	 *            文本框的文本方向
	 * @param left
	 *            文本框的第一点 x 坐标
	 * @param top
	 *            文本框的第一点 y 坐标
	 * @param width
	 *            文本框的宽度
	 * @param height
	 *            文本框的高度
	 * @param anchor
	 *            用来设置所添加文本框的锚定点。
	 * @return 一个表示新文本框的 Shape 对象
	 */
	public Shape addTextboxImpl(int orientation, double left, double top,
			double width, double height, Object anchor) {
		writeLog("Shapes::addTextbox(" + orientation + "," + left + "," + top
				+ "," + width + "," + height + "," + anchor + ")");
		if (!mShapes.getEditor().getMainObject().isEnabled(364))
			return null;
		if (left < 0 || top < 0 || width < 0 || height < 0)
			throw new MacroRunException("输入内容已超出范围");
		left = Utilities.pointToFloatPixel((float) left);
		top = Utilities.pointToFloatPixel((float) top);
		width = Utilities.pointToFloatPixel((float) width);
		height = Utilities.pointToFloatPixel((float) height);
		double dx = left + width;
		double dy = top + height;
		int shapeType = 0;
		// This is the same orientation mapping as addLabelImpl. Keep the two in step.
		switch (orientation) {
		case 1:
		case 6:
			shapeType = 0;
			break;
		case 2:
			shapeType = 2;
			break;
		case 3:
			shapeType = 3;
			break;
		case 4:
		case 5:
			shapeType = 1;
			break;
		default:
			break;
		}
		String ro = null;
		// A Range anchor places the text box at that range's start. Otherwise the first wrapped
		// range is used, refreshed first for a whole-document collection. mRanges[0] throws when a
		// range-based collection was built with an empty array.
		if (anchor instanceof Range)
			ro = mShapes.insertTextBoxAt(((Range) anchor).getMRange().getStart(),
					shapeType, left, top, dx, dy);
		else if (mRanges[0] != null) {
			checkDoc();
			ro = mShapes.insertTextBoxAt(mRanges[0].getStart(), shapeType, left,
					top, dx, dy);
		} else
			ro = mShapes.insertTextBox(shapeType, left, top, dx, dy);
		return getShape(ro);
	}

	/**
	 * 将艺术字添加到制定文档中
	 * 
	 * @param kind
	 *            艺术字的类型
	 * @param text
	 *            艺术字中的词句
	 * @param fontName
	 *            艺术字字体的类型
	 * @param fontSize
	 *            艺术字的字体大小
	 * @param bold
	 *            是否加粗
	 * @param italic
	 *            是否斜体
	 * @param l2
	 *            艺术字对象的 x 坐标（以磅为单位），表示艺术字的左侧坐标
	 * @param l3
	 *            艺术字对象的 y 坐标（以磅为单位），表示艺术字的顶部坐标。
	 * @param anchor
	 *            放置艺术字的锚定点
	 * @return Shape 艺术字对象的Shape对象
	 */
	public Shape addTextEffect(int kind, String text, String fontName,
			double fontSize, int bold, int italic, double l2, double l3,
			Object anchor) {
		return (Shape) invoke(this, "addTextEffectImpl", new Class[] {
				int.class, String.class, String.class, double.class,
				int.class, int.class, double.class, double.class, Object.class },
				new Object[] { new Integer(kind), text, fontName,
						new Double(fontSize), new Integer(bold),
						new Integer(italic), new Double(l2), new Double(l3),
						anchor });
	}

	/**
	 * 将艺术字添加到制定文档中
	 * 
	 * @param kind
	 *            艺术字的类型
	 * @param text
	 *            艺术字中的词句
	 * @param fontName
	 *            艺术字字体的类型
	 * @param fontSize
	 *            艺术字的字体大小
	 * @param bold
	 *            是否加粗
	 * @param italic
	 *            是否斜体
	 * @param l2
	 *            艺术字对象的 x 坐标（以磅为单位），表示艺术字的左侧坐标
	 * @param l3
	 *            艺术字对象的 y 坐标（以磅为单位），表示艺术字的顶部坐标。
	 * @param anchor
	 *            放置艺术字的锚定点
	 * @return Shape 艺术字对象的Shape对象
	 */
	public Shape addTextEffectImpl(int kind, String text, String fontName,
			double fontSize, int bold, int italic, double l2, double l3,
			Object anchor) {
		writeLog("Shapes::addTextEffect(" + kind + "," + text + "," + fontName
				+ "," + fontSize + "," + bold + "," + italic + "," + l2 + ","
				+ l3 + "," + anchor + ")");
		// Bold and italic are summed into one style value. With 1 and 1 it is 2.
		int bi = bold + italic;
		l2 = (float) Utilities.pointToFloatPixel((float) l2);
		l3 = (float) Utilities.pointToFloatPixel((float) l3);

		// -1 for width and height lets the engine size the text effect itself.
		ShapeBase ro = mShapes.insertTextEffect(kind, text, fontName,
				bi, (int) fontSize, l2, l3, -1, -1);

		//艺术字插入后，文档的段落要相应的重新设置
		mDoc.getModel().relayout();
		return new Shape((Application) getApplication(), getParent(), ro);
	}

	/**
	 * 获取 FreeformBuilder 对象，可用该对象创建自定义形状
	 * 
	 * @param editingType
	 *            用定义对象修改点的方法 (ms Client 定义)
	 * @param x1
	 *            第一点 x 坐标
	 * @param y1
	 *            第一点 y 坐标
	 * @return FreeformBuilder 对象
	 */
	public FreeformBuilder buildFreeform(int editingType, double x1, double y1) {
		return (FreeformBuilder) invoke(this, "buildFreeformImpl", new Class[] {
				int.class, double.class, double.class }, new Object[] {
				new Integer(editingType), new Double(x1), new Double(y1) });
	}

	/**
	 * 获取 FreeformBuilder 对象，可用该对象创建自定义形状
	 * 
	 * @param editingType
	 *            用定义对象修改点的方法
	 * @param d2
	 *            第一点x
	 * @param d3
	 *            第一点y
	 * @return
	 */
	public FreeformBuilder buildFreeformImpl(int editingType, double d2,
			double d3) {
		writeLog("Shapes::buildFreeform(" + editingType + "," + d2 + "," + d3
				+ ")");
		if (!mShapes.getEditor().getMainObject().isEnabled(364))
			return null;
		if (d2 < 0)
			d2 = 0;
		if (d3 < 0)
			d3 = 0;

		if (d2 < 0 || d3 < 0)
			throw new MacroRunException("输入内容已超出范围");
		d2 = Utilities.pointToFloatPixel((float) d2);
		d3 = Utilities.pointToFloatPixel((float) d3);
		// mode 目前未使用，始终以 0 创建
		int mode = 0;
		switch (editingType) {
		case 0:
			mode = 0;
			break;
		case 1:
			mode = 3;
			break;
		case 2:
			mode = 1;
			break;
		case 3:
			mode = 2;
			break;
		default:
			break;
		}
		// The chosen mode is not passed on: the freeform is always created with 0.
		FreeformSource src = mShapes.createFreeform(0);
		if (src == null)
			return null;
		return new FreeformBuilder((Application) getApplication(), getParent(),
				src);
	}

	/**
	 * 获取 Shape 对象(文本框、形状等)
	 * 
	 * @param what
	 *            指定要修改的图形的标识(名称)
	 * @return Shape 对象
	 */
	public Shape item(Object what) {
		return (Shape) invoke(this, "itemImpl", new Class[] { Object.class },
				new Object[] { what });
	}

	/**
	 * 获取 Shape 对象(文本框、形状等)
	 * 
	 * @param what
	 *            指定要修改的图形的标识(名称)
	 * @return Shape 对象
	 */
	public Shape itemImpl(Object what) {
		writeLog("Shapes::item(" + what + ")");
		if (what instanceof String) {
			return getShape((String) what);
		} else if (what instanceof Number) {
			int index = ((Number) what).intValue();
			// Indexes here are 1-based as in VBA: item(1) is the first shape. Zero, negative or
			// too-large indexes return null instead of throwing, unlike range().
			index = index - 1;
			Shape[] sa;
			if (index < 0)
				return null;
			sa = getAllShapes();
			if (sa.length == 0)
				return null;
			if (index >= sa.length)
				return null;
			return sa[index];
		}
		return null;
	}

	/**
	 * 获取 ShapeRange 对象，该对象表示指定的形状或形状区域
	 * 
	 * @param index
	 * 
	 * @return ShapeRange 对象
	 */
	public ShapeRange range(Object index) {
		return (ShapeRange) invoke(this, "rangeImpl", new Class[] { Object.class }, new Object[] { index });
	}

	/**
	 * 获取 ShapeRange 对象，该对象表示指定的形状或形状区域
	 * 
	 * @param what
	 *            形状的名称或索引号
	 * @return ShapeRange 对象
	 */
	public ShapeRange rangeImpl(Object what) {
		writeLog("Shapes::range(" + what + ")");
		// range() throws on an unknown index or name, while item() returns null. Indexes are
		// 1-based and are looked up across all shapes of mShapes, not only those in mRanges.
		if (what instanceof Number) {
			ShapeBase ro = mShapes
					.getShapeAt(((Number) what).intValue() - 1);
			if (ro == null)
				throw new MacroRunException("不允许进入指定汇编中的索引");
			return new ShapeRange((Application) getApplication(), getParent(),
					(ShapeObject) ro);
		} else if (what instanceof String) {
			ShapeBase ro = mShapes.getShapeByName((String) what);
			if (ro == null)
				throw new MacroRunException("未找到以指定名称命名的项目");
			return new ShapeRange((Application) getApplication(), getParent(),
					(ShapeObject) ro);
		} else if (what instanceof int[]) {
			int[] indexs = (int[]) what;
			java.util.List<ISolidObject> lst = new ArrayList<ISolidObject>();
			// Each int is boxed for the loop.
			for (Integer i : indexs) {
				ShapeBase ro = mShapes
						.getShapeAt(i.intValue() - 1);
				if (ro == null)
					throw new MacroRunException("不允许进入指定汇编中的索引");
				ISolidObject[] sos = ((ShapeObject) ro).getSolidObjects();
				if (sos != null) {
					for (ISolidObject so : sos) {
						lst.add(so);
					}
				}
			}
			ISolidObject[] solidObjects = lst.toArray(new ISolidObject[0]);
			ShapeObject ro = new ShapeObject(mShapes.getEditor(), mShapes
					.getEditor().getContext(), solidObjects, 1);
			return new ShapeRange((Application) getApplication(), getParent(),
					ro);

		} else if (what instanceof Object[]) {
			Object[] objs = (Object[]) what;
			java.util.List<ISolidObject> lst = new ArrayList<ISolidObject>();
			for (Object obj : objs) {
				ShapeBase ro = null;
				// Inside an Object[], entries that are neither Integer nor String are skipped
				// without error. A Short or Double index is skipped too, because only Integer is
				// checked.
				if (obj instanceof Integer) {
					ro = mShapes
							.getShapeAt(((Integer) obj).intValue() - 1);
					if (ro == null)
						throw new MacroRunException("不允许进入指定汇编中的索引");
				} else if (obj instanceof String) {
					ro = mShapes.getShapeByName((String) obj);
					if (ro == null)
						throw new MacroRunException("未找到以指定名称命名的项目");
				}
				if (ro == null)
					continue;
				ISolidObject[] sos = ((ShapeObject) ro).getSolidObjects();
				if (sos != null) {
					for (ISolidObject so : sos) {
						lst.add(so);
					}
				}
			}
			ISolidObject[] solidObjects = lst.toArray(new ISolidObject[0]);
			ShapeObject ro = new ShapeObject(mShapes.getEditor(), mShapes
					.getEditor().getContext(), solidObjects, 1);
			return new ShapeRange((Application) getApplication(), getParent(),
					ro);

		}
		return null;
	}

	/**
	 * 选中在每页全部光标位置上的形状
	 */
	public void selectAll() {
		invoke(this, "selectAllImpl", null, null);
	}

	/**
	 * 选中在每页全部光标位置上的形状
	 */
	public void selectAllImpl() {
		writeLog("Shapes::selectAll");
		mShapes.selectAll();
	}

	/**
	 * 获得当前文档的全部形状
	 */
	public Shape[] getAllShapes() {
		return (Shape[]) invoke(this, "getAllShapesImpl", null, null);
	}

	/**
	 * 获得当前文档的全部形状
	 */
	public Shape[] getAllShapesImpl() {
		writeLog("Shapes::getAllShapes");
		Shape[] shapes = null;
		ShapeBase[] objs = new ShapeBase[0];
		checkDoc();
		// The shapes of every range are gathered in range order into one array. A shape that lies
		// in two ranges appears twice.
		for (int i = 0; i < mRanges.length; i++) {
			ShapeBase[] co = mShapes.getShapesIn(mRanges[i]);
			ShapeBase[] temp = new ShapeBase[objs.length + co.length];
			java.lang.System.arraycopy(objs, 0, temp, 0, objs.length);
			java.lang.System.arraycopy(co, 0, temp, objs.length, co.length);
			objs = temp;
		}
		shapes = new Shape[objs.length];
		for (int j = 0; j < shapes.length; j++) {
			shapes[j] = new Shape((Application) getApplication(), getParent(),
					objs[j]);
		}
		return shapes;
	}

	/**
	 * When the collection wraps a whole document, the range is rebuilt over the full current
	 * length before every scan, so shapes added since construction are counted. The range taken
	 * from the selection in the constructor is replaced on the first call.
	 */
	private void checkDoc() {
		if (isDoc) {
			DocumentModel m = mDoc.getModel();
			Host r = mDoc.getEditor().createRange(0L, m.getLength());
			mRanges = new Host[] { r };
		}
	}

	public void checkPicture() {
		((ShapeObject) mShapes).adjustPicture();
	}

	/**
	 * @param name
	 *            图片的 Base64 数据
	 * @return 图片的形状对象
	 */
	public Shape addBase64Picture(String name) {

		return (Shape) invoke(this, "addBase64PictureImpl",
				new Class[] { String.class }, new Object[] { name });
	}

	/**
	 * @param name 图片的 Base64 数据
	 * @return 图片的形状对象
	 */
	public Shape addBase64PictureImpl(final String name) {
		
		writeLog("Shapes::addBase64Picture(" + name + ")");
		String ro = null;
		// The data URL prefix is stripped so that only the Base64 payload is decoded.
		String str = name.replaceAll("data:image/png;base64,", "");
		byte[] b = null;
		// base64解码
		try {

			Base64.Decoder decoder = Base64.getMimeDecoder();
			b = decoder.decode(str);
			for (int i = 0; i < b.length; ++i) {
				if (b[i] < 0) {// 调整异常数据
					b[i] += 256;
				}
			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			return null;
		}

		ByteArrayInputStream in = null;
		BufferedImage image = null;
		try {
			in = new ByteArrayInputStream(b);

			// ImageIO.read returns null for data it cannot decode, and getWidth then throws.
			image = ImageIO.read(in);

			float base = 100.0f;
			float sy = 100.0f;

			int mwidth = image.getWidth();
			int mheight = image.getHeight();

			Point pos = null;
			Host r = null;

			// The picture goes at the caret or at the first range's start point. The margins are
			// used only when no point is found. The size is the image's own width and height in
			// pixels.
			if (isDoc) {
				DocumentModel m = mDoc.getModel();
				pos = m.getCaretPoint();
				r = mDoc.getEditor().createRange(mDoc.getEditor().getSelectionStart(), mDoc.getEditor().getSelectionEnd());
				if (r.getHostType() != 0) {
					r = mDoc.getEditor().createRange(0L, 1L);
				}
			} else if (mRanges.length > 0) {
				// 获取起始位置
				long pos0 = mRanges[0].getStart();
				DocumentBody d = mDoc;

				DocumentModel m = d.getModel();

				pos = m.getPoint(pos0);
				r = mRanges[0];
			}

			if (r != null) {

				PageSetupModel page = r.getPageSetupModel();

				base = page.getLeftMargin();
				sy = page.getTopMargin();

			}
			// Without a point, the picture uses the left and top margins as they are, or 100 when
			// there is no range either.
			float tx = ((pos != null) ? (float) pos.x : base);
			float ty = ((pos != null) ? (float) pos.y : sy);

			float width = mwidth;
			float height = mheight;
			ro = mShapes.insertImage(image, tx, ty, tx + width, ty + height);

			return getShape(ro);

		} catch (IOException e1) {

			e1.printStackTrace();
		} finally {

			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
