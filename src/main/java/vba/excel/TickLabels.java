/*
 * Presents the tick-mark labels of one chart axis as a scriptable object, backed by the ChartAxis
 * given at construction. Each public accessor routes through the inherited invoke to its Impl
 * twin, which logs the call and then acts. The working properties read and write the axis's number
 * format and text orientation. Setters that change the axis then reload the workbook. The
 * number-format-local pair forwards to the number-format pair, and the Font is created on first
 * request and reused.
 */
package vba.excel;

import emo.spreadsheet.SheetOps;

import tools.model.chart.AxisNumberFormat;
import tools.model.chart.ChartAxis;

import vba.office.OfficeBaseImpl;

public class TickLabels extends OfficeBaseImpl
{
	private static final short clsid = 2203;

	// 定义字体对象
	private Font font;

	/**
	 * The axis whose labels are described. getFontImpl checks it for null, but the number-format
	 * and orientation methods use it directly.
	 */
	private ChartAxis mAxis;
	
	public TickLabels(Object application, Object parent, ChartAxis mAxis) 
	{
		super(application, parent);
		// The axis is stored as given, and no Font is created here.
		this.mAxis = mAxis;
	}
	
	/**
	 * 获取一个值，该值表示应用于指定坐标轴的刻度标志标签的水平对齐方式。可读可写。
	 * @return
	 */
	public int getAlignment() 
	{
		return (Integer) this.invoke(this, "getAlignmentImpl", null, null);
	}

	public int getAlignmentImpl() 
	{
		this.writeLog("TickLabels::getAlignment");
		return 0;
	}
	
	/**
	 * 设置一个值，该值表示应用于指定坐标轴的刻度标志标签的水平对齐方式。可读可写。
	 * @param alignment
	 */
	public void setAlignment(int alignment) 
	{
		this.invoke(this, "setAlignmentImpl", new Class<?>[] {int.class}, new Object[] {alignment});
	}
	
	public void setAlignmentImpl(int alignment) 
	{
		this.writeLog("TickLabels::setAlignment(" + alignment + ")");
	}
	
	/**
	 * 表示图表中的刻度标签文本是否自动调整大小以适应图表。如果为 true，刻度标签文本将自动调整大小以适应图表。读/写 Object 类型。
	 * @return
	 */
	public Object getAutoScaleFont()
	{
		return this.invoke(this, "getAutoScaleFontImpl", null, null);
	}
	
	public Object getAutoScaleFontImpl() 
	{
		this.writeLog("TickLabels::getAutoScaleFont");
		return null;
	}
	
	/**
	 * 设置图表中的刻度标签文本是否自动调整大小以适应图表。如果为 true，刻度标签文本将自动调整大小以适应图表。读/写 Object 类型。
	 * @param autoScaleFont
	 */
	public void setAutoScaleFont(Object autoScaleFont)
	{
		this.invoke(this, "setAutoScaleFontImpl", new Class<?>[] {Object.class}, new Object[] {autoScaleFont});
	}
	
	public void setAutoScaleFontImpl(Object autoScaleFont) 
	{
		this.writeLog("TickLabels::setAutoScaleFont(" + autoScaleFont + ")");
	}
	
	/**
	 * 获取刻度标签的深度。只读。
	 * @return
	 */
	public int getDepth() 
	{
		return (Integer) this.invoke(this, "getDepthImpl", null, null);
	}
	
	public int getDepthImpl() 
	{
		this.writeLog("TickLabels::getDepth");
		return 0;
	}
	
	/**
	 * 获取一个 Font 对象表示 TickLabels 对象指定区域的格式。只读。
	 * @return
	 */
	public Font getFont() 
	{
		return (Font) this.invoke(this, "getFontImpl", null, null);
	}
	
	public Font getFontImpl() 
	{
		this.writeLog("TickLabels::getFont");
		// Built on the first request and cached in the font field, so later calls return the same
		// Font. While the axis is null, nothing is cached and null is returned.
		if (font == null && mAxis != null) {
			font = new Font((Application) this.getApplication(), this.getParent(), mAxis);
		}
		return font;
	}
	
	/**
	 * 获取此对象的名称。只读。
	 * @return
	 */
	public String getName() 
	{
		return (String) this.invoke(this, "getNameImpl", null, null);
	}
	
	public String getNameImpl() 
	{
		this.writeLog("TickLabels::getName");
		return null;
	}
	
	/**
	 * 获取一个值，该值表示应用于内容的刻度标志标签当前的数字格式。读/写。
	 * @return
	 */
	public String getNumberFormat() 
	{
		return (String) this.invoke(this, "getNumberFormatImpl", null, null);
	}
	
	public String getNumberFormatImpl() 
	{
		this.writeLog("TickLabels::getNumberFormat");
		this.writeLog("TickLabels::getNumberFormat");
		// Reads the format code from the axis's AxisNumberFormat; a null code is reported as
		// General.
		String s = mAxis.getNumberFormat().getFormatCode();
		if (s != null) {
			return s;
		} else {
			return "General";
		}
	}
	
	/**
	 * 设置一个值，该值表示应用于内容的刻度标志标签当前的数字格式。读/写。
	 * @param numberFormat
	 */
	public void setNumberFormat(String numberFormat) 
	{
		this.invoke(this, "setNumberFormatImpl", new Class<?>[] {String.class}, new Object[] {numberFormat});
	}
	
	public void setNumberFormatImpl(String numberFormat) 
	{
		this.writeLog("TickLabels::setNumberFormat(" + numberFormat + ")");
		// The axis's current AxisNumberFormat is modified and then written back to the axis with
		// setNumberFormat.
		AxisNumberFormat format = mAxis.getNumberFormat();
		format.setFormatCode(numberFormat);
		// Category 11 and an unlinked source are written with every code set here, whatever the
		// code is.
		format.setCategory(11);
		format.setSourceLinked(false);
		mAxis.setNumberFormat(format);
		// Reloads the workbook through the application's main control after each change to the
		// axis format; setOrientationImpl does the same.
		SheetOps.reloadWorkbook(((Application) this.getApplication()).getMainControl());
	}
	
	/**
	 * 如果为 true，则表示数字格式链接到单元格。
	 * @return
	 */
	public boolean isNumberFormatLinked() 
	{
		return (Boolean) this.invoke(this, "isNumberFormatLinkedImpl", null, null);
	}
	
	public boolean isNumberFormatLinkedImpl() 
	{
		this.writeLog("TickLabels::isNumberFormatLinked");
		return true;
	}
	
	/**
	 * 设置数字格式链接到单元格。
	 * @param isNumberFormatLinked
	 */
	public void setNumberFormatLinked(boolean isNumberFormatLinked) 
	{
		this.invoke(this, "setNumberFormatLinkedImpl", new Class<?>[] {boolean.class}, new Object[] {isNumberFormatLinked});
	}
	
	public void setNumberFormatLinkedImpl(boolean isNumberFormatLinked) 
	{
		this.writeLog("TickLabels::setNumberFormatLinked(" + isNumberFormatLinked + ")");
	}
	
	/**
	 * 获取当前区域设置中应用于单元格的数字格式代码。可读可写。
	 * @return
	 */
	public Object getNumberFormatLocal() 
	{
		return this.invoke(this, "getNumberFormatLocalImpl", null, null);
	}
	
	public Object getNumberFormatLocalImpl() 
	{
		this.writeLog("TickLabels::getNumberFormatLocal");
		// Delegates to the public getNumberFormat, so the result is the same code with no locale
		// conversion, and the call is dispatched and logged a second time.
		return this.getNumberFormat();
	}
	
	/**
	 * 设置当前区域设置中应用于单元格的数字格式代码。可读可写。
	 * @param numberFormatLocal
	 */
	public void setNumberFormatLocal(Object numberFormatLocal) 
	{
		this.invoke(this, "setNumberFormatLocalImpl", new Class<?>[] {Object.class}, new Object[] {numberFormatLocal});
	}
	
	public void setNumberFormatLocalImpl(Object numberFormatLocal) 
	{
		this.writeLog("TickLabels::setNumberFormatLocal(" + numberFormatLocal + ")");
		// Only String values are applied, through the public setNumberFormat; other objects,
		// including null, are logged and ignored.
		if (numberFormatLocal instanceof String) {
			this.setNumberFormat((String) numberFormatLocal);
		}
	}
	
	/**
	 * 读/写一个值，该值表示刻度标志标签与轴的距离。读/写。
	 * @return
	 */
	public int getOffset() 
	{
		return (Integer) this.invoke(this, "getOffsetImpl", null, null);
	}
	
	public int getOffsetImpl() 
	{
		this.writeLog("TickLabels::getOffset");
		return 0;
	}
	
	/**
	 * 读/写一个值，该值表示刻度标志标签与轴的距离。读/写。
	 * @param offset
	 */
	public void setOffset(int offset) 
	{
		this.invoke(this, "setOffsetImpl", new Class<?>[] {int.class}, new Object[] {offset});
	}
	
	public void setOffsetImpl(int offset) 
	{
		this.writeLog("TickLabels::setOffset(" + offset + ")");
	}

	/**
	 * 表示刻度标签的方向。可读可写。
	 * @return
	 */
	public int getOrientation()
	{
		return (Integer) this.invoke(this, "getOrientationImpl", null, null);
	}
	
	public int getOrientationImpl() 
	{
		this.writeLog("TickLabels::getOrientation");
		// Returned exactly as the axis stores it, with no conversion.
		return mAxis.getTextOrientation();
	}
	
	/**
	 * 表示刻度标签的方向。可读可写。
	 * @param orientation
	 */
	public void setOrientation(int orientation)
	{
		this.invoke(this, "setOrientationImpl", new Class<?>[] {int.class}, new Object[] {orientation});
	}
	
	public void setOrientationImpl(int orientation) 
	{
		this.writeLog("TickLabels::setOrientation(" + orientation + ")");
		// Written to the axis unchanged, then the workbook is reloaded as for the number format.
		mAxis.setTextOrientation(orientation);
		SheetOps.reloadWorkbook(((Application) this.getApplication()).getMainControl());
	}

	/**
	 * 阅读或写入指定的界面元素的阅读顺序。
	 * @return
	 */
	public int getReadingOrder() 
	{
		return (Integer) this.invoke(this, "getReadingOrderImpl", null, null);
	}
	
	public int getReadingOrderImpl() 
	{
		this.writeLog("TickLabels::getReadingOrder");
		return 0;
	}
	
	/**
	 * 阅读或写入指定的界面元素的阅读顺序。
	 * @param readingOrder
	 */
	public void setReadingOrder(int readingOrder)
	{
		this.invoke(this, "setReadingOrderImpl", new Class<?>[] {int.class}, new Object[] {readingOrder});
	}
	
	public void setReadingOrderImpl(int readingOrder) 
	{
		this.writeLog("TickLabels::setReadingOrder(" + readingOrder + ")");
	}
	
	/**
	 * 删除刻度标签。
	 * @return
	 */
	public Object delete() 
	{
		return this.invoke(this, "deleteImpl", null, null);
	}
	
	public Object deleteImpl() 
	{
		this.writeLog("TickLabels::delete");
		return null;
	}
	
	/**
	 * 选择指定对象。
	 * @return
	 */
	public Object select() 
	{
		return this.invoke(this, "selectImpl", null, null);
	}
	
	public Object selectImpl() 
	{
		this.writeLog("TickLabels::select");
		return null;
	}
	
}
