package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * Every operation here only writes a log entry. The add methods, item, range and buildFreeform
 * return null, and getCount always returns 0.
 */
public class CanvasShapes extends OfficeBaseImpl
{

	
	private static final short clsid=23;
	
	public CanvasShapes(Application app, Object parent)
	{
		super(app, parent);
	}

	/**
	 * 向画布添加指定的形状对象。
	 * @param left				指定的形状在画布内的水平距离
	 * @param top				指定的形状在画布内的垂直距离
	 * @param width				指定的形状的宽
	 * @param height			指定的形状的高
	 */
	public Shape addCallout(int type, double left, double top, double width, double height)
	{
		// invoke resolves the method by name and by this Class array, so both must match the Impl
		// signature. Primitive parameters use Integer.TYPE and Double.TYPE, not the wrapper
		// classes.
		return (Shape) invoke(this, "addCalloutImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ type, left, top, width, height });
	}

	public Shape addCalloutImpl(int type, double left, double top, double width, double height)
	{
		writeLog("CanvasShapes::addCallout(" + type + "," + left + "," + top + "," + width + "," + height + ")" );
		// Callers receive null and must check for it before using the shape.
		return null;
	}

	/**
	 * 向画布添加指定的连接线。
	 * @param beginx			连接线的起始点的在画布内的水平距离
	 * @param beginy			连接线的起始点的在画布内的垂直距离
	 * @param endx				连接线的结束点的在画布内的水平距离
	 * @param endy				连接线的结束点的在画布内的垂直距离
	 */
	public Shape addConnector(int type, double beginx, double beginy, double endx, double endy)
	{
		return (Shape) invoke(this, "addConnectorImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ type, beginx, beginy, endx, endy });
	}

	public Shape addConnectorImpl(int type, double beginx, double beginy, double endx, double endy)
	{
		writeLog("CanvasShapes::addConnector(" + type + "," + beginx + "," + beginy + "," + endx + "," + endy + ")" );
		return null;
	}

	/**
	 * 向画布添加样条曲线的图形。
	 */
	public Shape addCurve(Object points)
	{
		return (Shape) invoke(this, "addCurveImpl", new Class[]
		{ Object.class }, new Object[]
		{ points });
	}

	public Shape addCurveImpl(Object points)
	{
		// The points object is logged through its string form only and is not read as coordinates.
		writeLog("CanvasShapes::addCurve(" + points + ")" );
		return null;
	}

	/**
	 * 向画布添加指定的标签形状对象
	 * @param orientation		指定的标签形状的方向
	 * @param left				指定的形状在画布内的水平距离
	 * @param top				指定的形状在画布内的垂直距离
	 * @param width				指定的形状的宽
	 * @param height			指定的形状的高
	 */
	public Shape addLabel(int orientation, double left, double top, double width, double height)
	{
		return (Shape) invoke(this, "addLabelImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ orientation, left, top, width, height });
	}

	public Shape addLabelImpl(int orientation, double left, double top, double width, double height)
	{
		writeLog("CanvasShapes::addLabel(" + orientation + "," + left + "," + top + "," + width + "," + height + ")" );
		return null;
	}

	/**
	 * 向画布添加直线
	 * @param beginx			直线的起始点的在画布内的水平距离
	 * @param beginy			直线的起始点的在画布内的垂直距离
	 * @param endx				直线的结束点的在画布内的水平距离
	 * @param endy				直线的结束点的在画布内的垂直距离
	 */
	public Shape addLine(double beginx, double beginy, double endx, double endy)
	{
		return (Shape) invoke(this, "addLineImpl", new Class[]
		{ Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ beginx, beginy, endx, endy });
	}

	public Shape addLineImpl(double beginx, double beginy, double endx, double endy)
	{
		writeLog("CanvasShapes::addLine(" + beginx + "," + beginy + "," + endx + "," + endy + ")" );
		return null;
	}

	/**
	 * 向画布添加图片
	 * @param fileName				要插入的图片的文件名与路径
	 * @param linkedToFile			是否链接到指定文件
	 * @param saveWithDocument		是否与文档一起保存
	 * @param left					图形与画布内距左边的距离
	 * @param top					图形与画布内距顶部的距离
	 * @param width					图形的宽
	 * @param height				图形的高
	 */
	public Shape addPicture(String fileName, boolean linkedToFile, boolean saveWithDocument, double left, double top,
			double width, double height)
	{
		// The target name starts with a capital A, matching AddPictureImpl. Renaming either side
		// without the other breaks the reflective lookup.
		return (Shape) invoke(this, "AddPictureImpl", new Class[]
		{ String.class, Boolean.TYPE, Boolean.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ fileName, Boolean.valueOf(linkedToFile), Boolean.valueOf(saveWithDocument), left, top, width, height });
	}

	public Shape AddPictureImpl(String fileName, boolean linkedToFile, boolean saveWithDocument, double left,
			double top, double width, double height)
	{
		writeLog("CanvasShapes::AddPicture(" + fileName + "," + linkedToFile + "," + saveWithDocument + "," + left
				+ "," + top + "," + width + "," + height + ")" );
		return null;
	}

	/**
	 * 向画布添加折线
	 * @param points				顶点坐标
	 */
	public Shape addPolyline(Object points)
	{
		return (Shape) invoke(this, "addPolylineImpl", new Class[]
		{ Object.class }, new Object[]
		{ points });
	}

	public Shape addPolylineImpl(Object points)
	{
		writeLog("CanvasShapes::addPolyline(" + points + ")" );
		return null;
	}

	/**
	 * 向画布添加任意形状对象
	 * @param left					图形与画布内距左边的距离
	 * @param top					图形与画布内距顶部的距离
	 * @param width					图形的宽
	 * @param height				图形的高
	 */
	public Shape addShape(int type, double left, double top, double width, double height)
	{
		return (Shape) invoke(this, "addShapeImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ type, left, top, width, height });
	}

	public Shape addShapeImpl(int type, double left, double top, double width, double height)
	{
		writeLog("CanvasShapes::addShape(" + type + "," + left + "," + top + "," + width + "," + height + ")" );
		return null;
	}

	/**
	 * 向画布添加指定的文本框
	 * @param orientation			文本框中文本的方向
	 * @param left					文本框与画布内距左边的距离
	 * @param top					文本框与画布内距顶部的距离
	 * @param width					文本框的宽
	 * @param height				文本框的高
	 */
	public Shape addTextbox(int orientation, double left, double top, double width, double height)
	{
		return (Shape) invoke(this, "addTextboxImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ orientation, left, top, width, height });
	}

	public Shape addTextboxImpl(int orientation, double left, double top, double width, double height)
	{
		writeLog("CanvasShapes::addTextbox(" + orientation + "," + left + "," + top + "," + width + "," + height
				+ ")" );
		return null;
	}

	/**
	 * 向画布添加指定的文本效果形状
	 * @param presetTextEffect			预设的文本效果
	 * @param text						文本效果形状的文字。
	 * @param fontName					文字的字体名字
	 * @param fontSize					文字的字号
	 * @param fontBold					• msoTrue 时，文本加粗显示。 • msoFalse 时，文字取消加粗显示。
	 * @param fontItalic				• msoTrue 时，文本斜体显示。 • msoFalse 时，文字取消斜体显示。 
	 * @param left						文本效果形状与画布距左边的距离
	 * @param top						文本效果形状与画布距顶部的距离
	 */
	public Shape addTextEffect(int presetTextEffect, String text, String fontName, double fontSize, int fontBold,
			int fontItalic, double left, double top)
	{
		return (Shape) invoke(this, "addTextEffectImpl", new Class[]
		{ Integer.TYPE, String.class, String.class, Double.TYPE, Integer.TYPE, Integer.TYPE, Double.TYPE, Double.TYPE },
				new Object[]
				{ presetTextEffect, text, fontName, fontSize, fontBold, fontItalic, left, top });
	}

	public Shape addTextEffectImpl(int presetTextEffect, String text, String fontName, double fontSize, int fontBold,
			int fontItalic, double left, double top)
	{
		writeLog("CanvasShapes::addTextEffect(" + presetTextEffect + "," + text + "," + fontName + "," + fontSize + ","
				+ fontBold + "," + fontItalic + "," + left + "," + top + ")" );
		return null;
	}

	/**
	 * 生成曲线线条的任意形状
	 */
	public FreeformBuilder buildFreeform(int startX, double left, double top)
	{
		return (FreeformBuilder) invoke(this, "buildFreeformImpl", new Class[]
		{ Integer.TYPE, Double.TYPE, Double.TYPE }, new Object[]
		{ startX, left, top });
	}

	public FreeformBuilder buildFreeformImpl(int startX, double left, double top)
	{
		writeLog("CanvasShapes::buildFreeform(" + startX + "," + left + "," + top + ")" );
		return null;
	}

	public int getCount()
	{
		writeLog("CanvasShapes::getCount" );
		// The canvas is always reported as empty, whatever it contains.
		return 0;
	}

	public Shape item(Object index)
	{
		writeLog("CanvasShapes::item(" + index + ")" );
		return null;
	}

	/**
	 * 获取ShapeRange 对象
	 * @param index				指定的全部或一部分画布图形
	 */
	public ShapeRange range(Object index)
	{
		writeLog("CanvasShapes::range(" + index + ")" );
		return null;
	}

	public void selectAll()
	{
		// Passing null for both the types and the arguments selects the no-argument selectAllImpl.
		invoke(this, "selectAllImpl", null, null);
	}

	public void selectAllImpl()
	{
		writeLog("CanvasShapes::selectAll" );
	}
}
