/*
 * Exposes callout-line settings of a shape to macro code by reading and writing properties of an
 * ElbowConnector taken from the shape's first object. When that object is not an ElbowConnector,
 * every setter only writes its log entry and every getter returns false or zero. Most setters pass
 * their Impl method's name and parameter types to invoke, and the Impl method does the logging and
 * the change; getters log and read the connector directly. Macro-style values are translated on
 * the way: -1 means true for the flags, and callout types 1 to 4 map to internal types.
 */
package vba.word;

import emo.interfaces.graphics.IBaseShape;

import app.shape.connector.ElbowConnector;
import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

public class CalloutFormat extends OfficeBaseImpl
{

	private static final short clsid = 22;
	private ShapeObject mShape;
	/**
	 * Null unless the shape's first object is an ElbowConnector; every accessor checks it before
	 * use.
	 */
	private ElbowConnector callout;

	public CalloutFormat(Application app, Object parent, ShapeObject shape)
	{
		super(app, parent);
		mShape = shape;
		// Requires getObjects() to hold at least one element, or array indexing throws.
		IBaseShape baseshape = mShape.getObjects()[0].getShapeByPointer();
		if (baseshape instanceof ElbowConnector)
			callout = (ElbowConnector) baseshape;
	}

	/**
	 * 设置是否显示标注线的强调线（-1 为是）
	 */
	public void setAccent(int accent)
	{
		// The method name string and Class array name setAccentImpl and its int parameter, so
		// renaming that method or changing its parameter type needs the same change here.
		invoke(this, "setAccentImpl", new Class[]
		{ Integer.TYPE }, new Object[]
		{ accent });
	}

	/**
	 * 设置实现，并添加日志
	 */
	public void setAccentImpl(int accent)
	{
		writeLog("CalloutFormat::setAccent(" + accent + ")");
		// Only -1 turns the accent on; 0, 1 or any other value turns it off.
		if (callout != null)
			callout.setExtendEnd(accent == -1);
	}

	public boolean isAccent()
	{
		writeLog("CalloutFormat::isAccent");
		if (callout != null)
			return callout.getExtendEnd();
		return false;
	}

	/**
	 * 设置标注线的角度
	 */
	public void setAngle(int angle)
	{
		invoke(this, "setAngleImpl", new Class[]
		{ Integer.TYPE }, new Object[]
		{ angle });
	}

	public void setAngleImpl(int angle)
	{
		writeLog("CalloutFormat::setAngle(" + angle + ")");
		if (callout != null)
			callout.setBendAngle(angle);
	}

	public int getAngle()
	{
		writeLog("CalloutFormat::getAngle");
		if (callout != null)
			return callout.getBendAngle();
		return 0;
	}

	/**
	 * 获取/设置标注线是否自动附着
	 */
	public void setAutoAttach(boolean autoAttach)
	{
		invoke(this, "setAutoAttachImpl", new Class[]
		{ Boolean.TYPE }, new Object[]
		{ Boolean.valueOf(autoAttach) });
	}

	public void setAutoAttachImpl(boolean autoAttach)
	{
		writeLog("CalloutFormat::setAutoAttach(" + autoAttach + ")");
		// The flag goes to setFixedEnds unchanged, and isAutoAttach reads it back from
		// getFixedEnds.
		if (callout != null)
			callout.setFixedEnds(autoAttach);
	}

	public boolean isAutoAttach()
	{
		writeLog("CalloutFormat::isAutoAttach");
		if (callout != null)
			return callout.getFixedEnds();
		return false;
	}

	/**
	 * 获取标注线是否使用自动长度
	 */
	public boolean isAutoLength()
	{
		writeLog("CalloutFormat::isAutoLength");
		if (callout != null)
			return callout.getExtendEnd();
		return false;
	}

	public void automaticLength()
	{
		invoke(this, "automaticLengthImpl", null, null);
	}

	public void automaticLengthImpl()
	{
		writeLog("CalloutFormat::automaticLength");
	}

	/**
	 * 获取/设置标注边框
	 */
	public void setBorder(int border)
	{
		invoke(this, "setBorderImpl", new Class[]
		{ Integer.TYPE }, new Object[]
		{ border });
	}

	public void setBorderImpl(int border)
	{
		writeLog("CalloutFormat::setBorder(" + border + ")");
		if (callout != null)
			callout.setShowOutline(border == -1);
	}

	public boolean isBorder()
	{
		writeLog("CalloutFormat::isBorder");
		if (callout != null)
			return callout.isShowOutline();
		return false;
	}

	/**
	 * 自定义掉落值，目前只写日志
	 */
	public void customDrop(double drop)
	{
		invoke(this, "customDropImpl", new Class[]
		{ Double.TYPE }, new Object[]
		{ drop });
	}

	public void customDropImpl(double drop)
	{
		writeLog("CalloutFormat::customDrop(" + drop + ")");
	}

	/**
	 * 自定义标注线的长度，目前只写日志
	 */
	public void customLength(double length)
	{
		invoke(this, "customLengthImpl", new Class[]
		{ Double.TYPE }, new Object[]
		{ length });
	}

	public void customLengthImpl(double length)
	{
		writeLog("CalloutFormat::customLength(" + length + ")");
	}

	/**
	 * 获取掉落值
	 */
	public double getDrop()
	{
		writeLog("CalloutFormat::getDrop");
		if (callout != null)
			return callout.getVerticalGap();
		return 0d;
	}

	/**
	 * 获取掉落的附属类型
	 */
	public int getDropType()
	{
		writeLog("CalloutFormat::getDropType");
		if (callout != null)
			return callout.getExtraStyle();
		return 0;
	}

	/**
	 * 获取/设置标注框的左边与线的角点之间的距离
	 */
	public void setGap(double distance)
	{
		invoke(this, "setGapImpl", new Class[]
		{ Double.TYPE }, new Object[]
		{ distance });
	}

	public void setGapImpl(double distance)
	{
		writeLog("CalloutFormat::setGap(" + distance + ")");
		// Narrowed to float, so a value such as 0.1 is stored as the nearest float and getGap may
		// return a slightly different double.
		if (callout != null)
			callout.setHorizontalGap((float) distance);
	}

	public double getGap()
	{
		writeLog("CalloutFormat::getGap");
		if (callout != null)
			return callout.getHorizontalGap();
		return 0d;
	}

	/**
	 * 获取标注框中标注线的长度
	 */
	public double getLength()
	{
		writeLog("CalloutFormat::getLength");
		if (callout != null)
			return callout.getLimitDistance();
		return .0d;
	}

	/**
	 * 设置掉落值的预置位置
	 */
	public void presetDrop(int type)
	{
		invoke(this, "presetDropImpl", new Class[]
		{ Integer.TYPE }, new Object[]
		{ type });
	}

	/**
	 * 设置实现，并添加日志
	 */
	public void presetDropImpl(int type)
	{
		writeLog("CalloutFormat::presetDrop(" + type + ")");
		// The code goes to setExtraStyle unchanged, which is the value getDropType reads back.
		if (callout != null)
			callout.setExtraStyle(type);
	}

	/**
	 * 获取/设置标注框的线型式
	 */
	public void setType(int type)
	{
		writeLog("CalloutFormat::setType(" + type + ")");
		if (callout != null)
		{
			// Starts at 117 so values outside 1 to 4 fall back to the same internal type as 1; for
			// example, 5 stores 117.
			int ntype = 117;
			switch (type)
			{
				case 1:
					ntype = 117;
					break;
				case 2:
					ntype = 118;
					break;
				case 3:
					ntype = 119;
					break;
				case 4:
					ntype = 120;
					break;
			}
			callout.setType(ntype);
		}
	}

	/**
	 * 获取/设置标注框的线型式
	 */
	public int getType()
	{
		// The result of invoke is cast to Integer and unboxed to int.
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl()
	{
		writeLog("CalloutFormat::getType" );
		if (callout != null)
		{
			// Internal types other than 117 to 120 report 1.
			int ntype = 1;
			switch (callout.getType())
			{
				case 117:
					ntype = 1;
					break;
				case 118:
					ntype = 2;
					break;
				case 119:
					ntype = 3;
					break;
				case 120:
					ntype = 4;
					break;
			}
			return ntype;
		}
		// Without a callout the result is 0, which none of the mapped types 1 to 4 produce.
		return 0;
	}
}
